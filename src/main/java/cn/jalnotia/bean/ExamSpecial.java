/*
 * Serializable record of an exam practice set: ID, creation time, display name, question IDs,
 * category and two-level category IDs, source year and area, timing, question count, price, owner,
 * participant count, score rank, linked paper and practice paper IDs, plus a score and done count.
 * Most accessors pass values through unchanged; getCreateTime and getDisplayName supply a fallback
 * when the stored value is null.
 */
package cn.jalnotia.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class ExamSpecial implements Serializable {
	
	/**
	 * Stream version for Java serialization; stored instances deserialize only while this value
	 * matches.
	 */
	private static final long serialVersionUID = 7746152160515916122L;
	 
	/**
	 * PID is a primitive int reading 0 when unset, while the other numeric fields are wrappers
	 * that read null until set.
	 */
	private int PID; // ID
	private Long CreateTime;// 创建时间
	private String DisplayName;// 显示名称
	private String QIDs;// 题ID
	/**
	 * Category, CategoryId1 and CategoryId2 are three independent fields; nothing here derives one
	 * from another.
	 */
	private Integer Category;// 分类ID
	private Integer Flag;// 标识
	private Integer Status;// 状态
	private Integer CategoryId1;// 一级分类ID
	private Integer CategoryId2;// 二级分类ID
	/**
	 * The year is held as a String, so it is stored and compared as text, not as a number.
	 */
	private String SourceYear;// 年份
	private Integer SourceArea;// 地区
	private Integer TotalTime;// 总时间
	private Integer TotalNum;// 总个数
	/**
	 * BigDecimal keeps the price as an exact decimal, so a value such as 9.90 is kept without
	 * binary rounding.
	 */
	private BigDecimal Price;// 售价
	private Integer UserId;// 用户ID
	private Integer PeopleCount;// 参与人数
	private Integer ScoreRank;// 评分
	/**
	 * PaperID and PracticePaperID are separate IDs, each set independently.
	 */
	private Integer PaperID;// 试卷ID
	private String PaperName;// 名称
	private Integer PracticePaperID;// 模拟考试ID
	private float score;
	private Integer doneCount;
	 
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public Integer getDoneCount() {
		return doneCount;
	}

	public void setDoneCount(Integer doneCount) {
	}

	public float getScore() {
		return score; 
	}

	public void setScore(Integer score) {
	}

	public Integer getPracticePaperID() {
		return PracticePaperID;
	}

	public void setPracticePaperID(Integer practicePaperID) {
		PracticePaperID = practicePaperID;
	}

	public Integer getCategory() {
		return Category;
	}

	public void setCategory(Integer category) {
		Category = category;
	}

	public int getPID() {
		return PID;
	}

	public void setPID(int pID) {
		PID = pID;
	}

	public String getQIDs() {
		return QIDs;
	}

	public void setQIDs(String qIDs) {
		QIDs = qIDs;
	}

	public Integer getFlag() {
		return Flag;
	}

	public Long getCreateTime() {
		// A null creation time reads as 0, so callers never receive null; the conditional unboxes
		// the field to long and the result is boxed back to Long.
		return CreateTime != null ? CreateTime : 0;
	}

	public void setCreateTime(Long createTime) {
		CreateTime = createTime;
	}

	public void setFlag(Integer flag) {
		Flag = flag;
	}

	public Integer getStatus() {
		return Status;
	}

	public void setStatus(Integer status) {
		Status = status;
	}

	public Integer getCategoryId1() {
		return CategoryId1;
	}

	public void setCategoryId1(Integer categoryId1) {
		CategoryId1 = categoryId1;
	}

	public Integer getCategoryId2() {
		return CategoryId2;
	}

	public void setCategoryId2(Integer categoryId2) {
		CategoryId2 = categoryId2;
	}

	public String getSourceYear() {
		return SourceYear;
	}

	public void setSourceYear(String sourceYear) {
		SourceYear = sourceYear;
	}

	public Integer getSourceArea() {
		return SourceArea;
	}

	public void setSourceArea(Integer sourceArea) {
		SourceArea = sourceArea;
	}

	public Integer getTotalTime() {
		return TotalTime;
	}

	public void setTotalTime(Integer totalTime) {
		TotalTime = totalTime;
	}

	public Integer getTotalNum() {
		return TotalNum;
	}

	public void setTotalNum(Integer totalNum) {
		TotalNum = totalNum;
	}

	public BigDecimal getPrice() {
		return Price;
	}

	public void setPrice(BigDecimal price) {
		Price = price;
	}

	public Integer getUserId() {
		return UserId;
	}

	public void setUserId(Integer userId) {
		UserId = userId;
	}

	public Integer getPeopleCount() {
		return PeopleCount;
	}

	public void setPeopleCount(Integer peopleCount) {
		PeopleCount = peopleCount;
	}

	public Integer getScoreRank() {
		return ScoreRank;
	}

	public void setScoreRank(Integer scoreRank) {
		ScoreRank = scoreRank;
	}


	/**
	 * @return the paperID
	 */
	public Integer getPaperID() {
		return PaperID;
	}

	/**
	 * @param paperID
	 *            the paperID to set
	 */
	public void setPaperID(Integer paperID) {
		PaperID = paperID;
	}
	
	/**
	 * @return the paperName
	 */
	public String getPaperName() {
		return PaperName;
	}
	
	/**
	 * @param paperName 
	 * 			  the paperName to set
	 */
	public void setPaperName(String paperName) {
		PaperName = paperName;
	}
	
	/**
	 * @return the displayName
	 */
	public String getDisplayName() {
		// A null display name reads as an empty string, so callers can concatenate or measure it
		// without a null check.
		return DisplayName != null ? DisplayName : "";
	}

	/**
	 * @param displayName
	 *            the displayName to set
	 */
	public void setDisplayName(String displayName) {
		DisplayName = displayName;
	}
}
