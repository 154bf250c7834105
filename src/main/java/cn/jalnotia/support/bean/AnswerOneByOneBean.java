/*
 * Parcelable value holding one answer string and whether it was answered; writeToParcel and
 * CREATOR must keep the same field order, string first and then the flag.
 */
package cn.jalnotia.support.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AnswerOneByOneBean implements Parcelable {
	private final String answer;
	private final boolean answered;
	
	public AnswerOneByOneBean(String answer, boolean answered) {
		super();
		this.answer = answer;
		this.answered = answered;
	}
	public String getAnswer() {
		return answer;
	}
	public boolean isAnswered() {
		return answered;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(answer);
		// The boolean is written as 1 or 0; the reader treats any non-zero int as true.
		dest.writeInt(answered ? 1 : 0);
	}
	
	public static final Creator<AnswerOneByOneBean> CREATOR = new Creator<AnswerOneByOneBean>() {
		
		@Override
		public AnswerOneByOneBean[] newArray(int size) {
			return new AnswerOneByOneBean[size];
		}
		
		@Override
		public AnswerOneByOneBean createFromParcel(Parcel parcel) {
			String answer = parcel.readString();
			boolean answered = (parcel.readInt() != 0);
			AnswerOneByOneBean bean = new AnswerOneByOneBean(answer, answered);
			return bean;
		}
	};
	
}
