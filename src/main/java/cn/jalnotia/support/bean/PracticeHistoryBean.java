/*
 * Mutable, Java-serializable record of one practice answer: the question id, the answer text and
 * the time used, each with its own getter and setter.
 */
package cn.jalnotia.support.bean;

import java.io.Serializable;

public class PracticeHistoryBean implements Serializable {
	/**
	 * An explicit serialVersionUID keeps the stream version fixed across compatible class changes.
	 */
	private static final long serialVersionUID = 5412238213529991226L;
	private int UsedTime;
	private int QID;
	private String Answer;
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public int getUsedTime() {
		return UsedTime;
	}
	public void setUsedTime(int usedTime) {
		UsedTime = usedTime;
	}
	public int getQid() {
		return QID;
	}
	public void setQID(int qid) {
		QID = qid;
	}
	public String getAnswer() {
		return Answer;
	}
	public void setAnswer(String answer) {
		Answer = answer;
	}

}
