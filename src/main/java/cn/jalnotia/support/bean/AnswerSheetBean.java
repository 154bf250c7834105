package cn.jalnotia.support.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One answer of a submitted sheet. Sent as JSON (Gson, the field names are the keys) in Qinfo, and
 * passed to the analysis pages as a Parcelable. UsedTime is in seconds.
 */
public class AnswerSheetBean implements Parcelable {
	private int QID;
	private String Answer;
	private int UsedTime;
	private int categoryId20;

	public AnswerSheetBean() {
	}

	protected AnswerSheetBean(Parcel in) {
		QID = in.readInt();
		Answer = in.readString();
		UsedTime = in.readInt();
		categoryId20 = in.readInt();
	}

	public void setQid(int qid) {
		QID = qid;
	}

	public String getAnswer() {
		return Answer;
	}

	public void setAnswer(String answer) {
		Answer = answer;
	}

	public int getUsedTime() {
		return UsedTime;
	}

	public void setUsedTime(int usedTime) {
		UsedTime = usedTime;
	}

	public void setCategoryId20(int categoryId20) {
		this.categoryId20 = categoryId20;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(QID);
		dest.writeString(Answer);
		dest.writeInt(UsedTime);
		dest.writeInt(categoryId20);
	}

	public static final Creator<AnswerSheetBean> CREATOR = new Creator<AnswerSheetBean>() {
		@Override
		public AnswerSheetBean createFromParcel(Parcel in) {
			return new AnswerSheetBean(in);
		}

		@Override
		public AnswerSheetBean[] newArray(int size) {
			return new AnswerSheetBean[size];
		}
	};
}
