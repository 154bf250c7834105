/*
 * Immutable question-stem record of an id, the stem text and a compound flag, made Parcelable so
 * it can be passed between Android components; writeToParcel and CREATOR handle the three values
 * in the same order, and toString prints them all.
 */
package cn.jalnotia.support.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 答题界面题干信息类
 * 
 * 
 */
public class QuestionStemBean implements Parcelable {

	private final int id;
	private final String stem;
	private final boolean multi;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// 注意，此处的写值顺序应该与下面CREATOR中的读值顺序一致
		parcel.writeInt(id); // 试题ID
		parcel.writeString(stem);// 题干
		// The boolean travels as an int, 1 for true and 0 for false.
		parcel.writeInt(multi ? 1 : 0); // 是否是复合型的
	}

	// 实例化静态内部对象CREATOR实现接口Parcelable.Creator
	public static final Creator<QuestionStemBean> CREATOR = new Creator<QuestionStemBean>() {

		@Override
		public QuestionStemBean[] newArray(int size) {
			return new QuestionStemBean[size];
		}

		// 将Parcel对象反序列化为QuestionStemBean
		@Override
		public QuestionStemBean createFromParcel(Parcel in) {
			int id = in.readInt(); // 试题ID
			String stem = in.readString(); // 题干
			// Any nonzero int reads back as true, so only 0 yields false.
			boolean multi = in.readInt() != 0; // 是否是复合型的

			return new QuestionStemBean(id, stem, multi);
		}
	};

	// 构造函数
	public QuestionStemBean(int id, String stem, boolean multi) {
		this.id = id;
		this.stem = stem;
		this.multi = multi;
	}

	public int getId() {
		return id;
	}

	public String getStem() {
		return stem;
	}

	public boolean isMulti() {
		return multi;
	}

	@Override
	public String toString() {
		return "QuestionStemBean{" + "id=" + id + ", stem='" + stem + '\''
				+ ", multi=" + multi + '}';
	}

}
