/*
 * Mutable Parcelable record for a downloaded book: user, book, two category IDs, type, size,
 * creation time, image and folder URLs, file name, author, reading progress and chapter. The
 * Parcel constructor must read values in exactly the order writeToParcel writes them, so adding a
 * field means changing both in step.
 */
package cn.jalnotia.support.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadBookBean implements Parcelable{
	/**
	 * The number and time fields are boxed, so a bean built with the empty constructor holds nulls
	 * until each setter is called.
	 */
	Integer userId;
	Integer bookId;
	Integer categoryId1;
	Integer categoryId2;
	Integer type;
	Long bookSize;
	Long createTime;
	String imageUrl;
	String bookUrl;//保存的文件夹的Url
	String bookName;//文件名字或者文件夹名字
	String author;
	String readingProgress;
	String chapter; //阅读进度章节

	public String getChapter() {
		return chapter;
	}

	public void setChapter(String chapter) {
		this.chapter = chapter;
	}

	public DownloadBookBean(){}
	/**
	 * Reads seven numbers and then six strings, matching writeToParcel's order; a mismatch would
	 * shift every later value.
	 */
	public DownloadBookBean(Parcel source){
		userId = source.readInt();
		bookId = source.readInt();
		categoryId1=source.readInt();
		categoryId2=source.readInt();
		type=source.readInt();
		bookSize=source.readLong();
		createTime=source.readLong();
		imageUrl=source.readString();
		bookUrl=source.readString();
		bookName=source.readString();
		author=source.readString();
		readingProgress=source.readString();
		chapter=source.readString();

	}



	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getReadingProgress() {
		return readingProgress;
	}

	public void setReadingProgress(String readingProgress) {
		this.readingProgress = readingProgress;
	}

	public Integer getBookId() {
		return bookId;
	}
	public void setBookId(Integer bookId) {
		this.bookId = bookId;
	}
	public Integer getCategoryId1() {
		return categoryId1;
	}
	public void setCategoryId1(Integer categoryId) {
		this.categoryId1 = categoryId;
	}
	public Integer getCategoryId2() {
		return categoryId2;
	}
	public void setCategoryId2(Integer categoryId) {
		this.categoryId2 = categoryId;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getBookUrl() {
		return bookUrl;
	}
	public void setBookUrl(String bookUrl) {
		this.bookUrl = bookUrl;
	}
	public String getBookName() {
		return bookName;
	}
	public void setBookName(String bookName) {
		this.bookName = bookName;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public Long getBookSize() {
		return bookSize;
	}
	public void setBookSize(Long bookSize) {
		this.bookSize = bookSize;
	}
	public Long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeInt and writeLong unbox these fields, so any of the seven number fields still null
		// throws NullPointerException here; all must be set before parceling.
		dest.writeInt(userId);
		dest.writeInt(bookId);
		dest.writeInt(categoryId1);
		dest.writeInt(categoryId2);
		dest.writeInt(type);
		dest.writeLong(bookSize);
		dest.writeLong(createTime);
		dest.writeString(imageUrl);
		dest.writeString(bookUrl);
		dest.writeString(bookName);
		dest.writeString(author);
		dest.writeString(readingProgress);
		dest.writeString(chapter);
	}

	/**
	 * Rebuilds beans through the Parcel constructor, which is how receivers get a copy from an
	 * Intent or Bundle.
	 */
	public static final Creator<DownloadBookBean> CREATOR =new Creator<DownloadBookBean>() {
		@Override
		public DownloadBookBean createFromParcel(Parcel source) {
			return new DownloadBookBean(source);
		}

		@Override
		public DownloadBookBean[] newArray(int size) {
			return new DownloadBookBean[size];
		}
	};
}
