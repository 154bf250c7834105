/*
 * Mutable Parcelable record for a downloaded multi-part video: user, video ID, two category IDs,
 * type, creation time, image URL, name and total count. writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
package cn.jalnotia.support.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadMultiVideoBean implements Parcelable{
	Integer userId;
	Integer multiVideoId;
	Integer categoryId1;
	Integer categoryId2;
	Integer type;
	Long createTime;
	String imageUrl;
	String multiName;
	/**
	 * A primitive int, unlike the boxed fields, so it starts at 0 and can never be null.
	 */
	int totleCount;

	public int getTotleCount() {
		return totleCount;
	}
	public void setTotleCount(int totleCount) {
		this.totleCount = totleCount;
	}
	public DownloadMultiVideoBean(){}
	/**
	 * Reads five ints, a long, two strings and a final int, the same order writeToParcel uses.
	 */
	public DownloadMultiVideoBean(Parcel source){
		userId = source.readInt();
		multiVideoId = source.readInt();
		categoryId1=source.readInt();
		categoryId2=source.readInt();
		type=source.readInt();
		createTime=source.readLong();
		imageUrl=source.readString();
		multiName=source.readString();
		totleCount = source.readInt();
	}

	public Integer getUserId() {
		return userId;
	}
	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Integer getMultiVideoId() {
		return multiVideoId;
	}
	public void setMultiVideoId(Integer multiVideoId) {
		this.multiVideoId = multiVideoId;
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
	public String getMultiName() {
		return multiName;
	}
	public void setMultiName(String multiName) {
		this.multiName = multiName;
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
		// The boxed number fields are unboxed here, so each must be set beforehand or writing
		// throws NullPointerException.
		dest.writeInt(userId);
		dest.writeInt(multiVideoId);
		dest.writeInt(categoryId1);
		dest.writeInt(categoryId2);
		dest.writeInt(type);
		dest.writeLong(createTime);
		dest.writeString(imageUrl);
		dest.writeString(multiName);
		dest.writeInt(totleCount);
	}

	public static final Creator<DownloadMultiVideoBean> CREATOR =new Creator<DownloadMultiVideoBean>() {
		@Override
		public DownloadMultiVideoBean createFromParcel(Parcel source) {
			return new DownloadMultiVideoBean(source);
		}

		@Override
		public DownloadMultiVideoBean[] newArray(int size) {
			return new DownloadMultiVideoBean[size];
		}
	};

}
