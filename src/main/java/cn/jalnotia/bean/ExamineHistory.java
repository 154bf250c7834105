/*
 * Holds one examination record as a serializable bean: its identity, status, timing, score and
 * rank, links to the user and the exam special, and paging and filter values. Every field is
 * reached only through its own getter and setter pair. Nothing is validated, so values pass
 * through exactly as set, and any mix of nulls is allowed.
 */
package cn.jalnotia.bean;

import java.io.Serializable;

public class ExamineHistory implements Serializable {
	/**
	 * Fixed stream identifier; if it changes, instances serialized earlier fail to deserialize
	 * with an InvalidClassException.
	 */
	private static final long serialVersionUID = 7746152169505916122L;
	/**
	 * Primitive, so it reads 0 until set, while every other field here is a wrapper type and reads
	 * null.
	 */
	private int ID;
	private Integer Status;
	private Integer UsedTime;
	private ExamSpecial theExamSpecial;
	private Integer SyncFlag;
	private Double Score;
	/**
	 * BeginTime and BeginTimeLong are separate fields; setting one leaves the other unchanged, and
	 * the same holds for EndTime and EndTimeLong.
	 */
	private Long BeginTime;
	private Long BeginTimeLong;
	private Long EndTime;
	private Long EndTimeLong;
	private UserInfo TheUserInfo;
	/**
	 * Page and PageSize are plain values kept beside the record; no method here computes anything
	 * from them.
	 */
	private Integer Page;
	private Integer PageSize;
	private Integer ExamineType;
	private Integer UserId;
	private Integer PaperId;
    private Integer ScoreRank;

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}


	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public Integer getStatus() {
		return Status;
	}
	public void setStatus(Integer status) {
		Status = status;
	}
	public Integer getUsedTime() {
		return UsedTime;
	}
	public void setUsedTime(Integer usedTime) {
		UsedTime = usedTime;
	}
	public ExamSpecial getTheExamSpecial() {
		return theExamSpecial;
	}
	public void setTheExamSpecial(ExamSpecial theExamSpecial) {
		this.theExamSpecial = theExamSpecial;
	}
	public Integer getSyncFlag() {
		return SyncFlag;
	}
	public void setSyncFlag(Integer syncFlag) {
		SyncFlag = syncFlag;
	}
	public Double getScore() {
		return Score;
	}
	public void setScore(Double score) {
		Score = score;
	}
	public Long getBeginTime() {
		return BeginTime;
	}
	public void setBeginTime(Long beginTime) {
		BeginTime = beginTime;
	}
	
	public Long getBeginTimeLong() {
		return BeginTimeLong;
	}
	public void setBeginTimeLong(Long beginTimeLong) {
		BeginTimeLong = beginTimeLong;
	}
	public Long getEndTime() {
		return EndTime;
	}
	public void setEndTime(Long endTime) {
		EndTime = endTime;
	}
	
	public Long getEndTimeLong() {
		return EndTimeLong;
	}
	public void setEndTimeLong(Long endTimeLong) {
		EndTimeLong = endTimeLong;
	}
	public UserInfo getTheUserInfo() {
		return TheUserInfo;
	}
	public void setTheUserInfo(UserInfo theUserInfo) {
		TheUserInfo = theUserInfo;
	}


	public Integer getPage() {
		return Page;
	}


	public void setPage(Integer page) {
		Page = page;
	}


	public Integer getPageSize() {
		return PageSize;
	}


	public void setPageSize(Integer pageSize) {
		PageSize = pageSize;
	}


	public Integer getExamineType() {
		return ExamineType;
	}


	public void setExamineType(Integer examineType) {
		ExamineType = examineType;
	}


	public Integer getUserId() {
		return UserId;
	}


	public void setUserId(Integer userId) {
		UserId = userId;
	}


	public Integer getPaperId() {
		return PaperId;
	}


	public void setPaperId(Integer paperId) {
		PaperId = paperId;
	}


	public Integer getScoreRank() {
		return ScoreRank;
	}


	public void setScoreRank(Integer scoreRank) {
		ScoreRank = scoreRank;
	}

}
