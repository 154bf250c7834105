/*
 * Serializable record of a question a user answered wrongly: user ID, category, the user's answer,
 * creation time, a flag and attached QuestionInfo and MultiQuestionEx objects, each read and
 * written through plain accessors.
 */
package cn.jalnotia.bean;

import java.io.Serializable;

public class ErrorQuestions implements Serializable {

	/**
	 * Stream version for Java serialization; stored records deserialize only while this value
	 * stays unchanged.
	 */
	private static final long serialVersionUID = 7746152169505916122L;

	/**
	 * ID is a primitive int reading 0 when unset, whereas the Integer and Long fields read null
	 * until set.
	 */
	private int ID;
	private Integer Category;
	private Integer UserID;
	private String MyAnswer;
	private Long CreatedTime;
	private Integer Flag;
	/**
	 * The single-question and multi-question references are independent setters; the class does
	 * not require either one or prevent both being set.
	 */
	private QuestionInfo TheQuestion;
	private MultiQuestionEx TheMultiQuestion;
	
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public Integer getCategory() {
		return Category;
	}

	public void setCategory(Integer category) {
		Category = category;
	}

	public Integer getUserID() {
		return UserID;
	}

	public void setUserID(Integer userID) {
		UserID = userID;
	}

	public String getMyAnswer() {
		return MyAnswer;
	}

	public void setMyAnswer(String myAnswer) {
		MyAnswer = myAnswer;
	}

	public Long getCreatedTime() {
		return CreatedTime;
	}

	public void setCreatedTime(Long createdTime) {
		CreatedTime = createdTime;
	}

	public Integer getFlag() {
		return Flag;
	}
	
	public void setFlag(Integer flag) {
		Flag = flag;
	}

	public QuestionInfo getTheQuestion() { 
		return TheQuestion;
	}
	public MultiQuestionEx getTheMultiQuestion() {
		return TheMultiQuestion;
	}

	public void setTheMultiQuestion(MultiQuestionEx theMultiQuestion) {
		TheMultiQuestion = theMultiQuestion;
	}
	
	public void setTheQuestion(QuestionInfo theQuestion) {
		TheQuestion = theQuestion;
	} 
	
}
