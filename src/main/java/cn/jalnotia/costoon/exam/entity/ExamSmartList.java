/*
 * Serializable record for one practice paper in a list. It carries the category IDs, source year
 * and area, recommended time, question count, price and participation figures, plus this user's
 * status, done count and score. Most members are plain accessors. getCreateTime and getDisplayName
 * substitute 0 and an empty string for missing values.
 */
package cn.jalnotia.costoon.exam.entity;

import java.io.Serializable;
import java.math.BigDecimal;

public class ExamSmartList implements Serializable
{
	private static final long serialVersionUID = 7746152160515916122L;
	private Integer Category;
	private Integer PracticePaperID;
	/**
	 * A primitive int, so an absent value is 0 rather than null, unlike the Integer fields beside
	 * it.
	 */
	private int PID;	//练习卷ID
	/**
	 * Kept as one string exactly as it arrives; no splitting happens in this class.
	 */
	private String  QIDs;
	private Integer status;
	private Integer doneCount;
	/**
	 * Stored as a float, but written through an Integer setter.
	 */
	private float score;
	private Integer CategoryId1;//大分类ID,如公务员
	private Integer CategoryId2;//小分类ID,如国家
	private String SourceYear;//来源年份
	private Integer SourceArea;//来源省份或地区
	private Integer TotalTime;//总推荐耗时
	private Integer TotalNum;
	private BigDecimal Price;//原价
	/**
	 * Boxed, so it can be null; getCreateTime maps null to 0.
	 */
	private Long CreateTime;
	private Integer userID;
	private Integer PeopleCount;//参与用户数
	private Integer ScoreRank;//得分排名
	private Integer PaperID;//试卷ID
	private String PaperName;
	private String DisplayName;//卷标题
	/**
	 * Only stored and returned here; no flag values are interpreted in this class.
	 */
	private Integer flag;//试卷是否是模拟卷

	public static long getSerialVersionUID()
	{
		return serialVersionUID;
	}

	public Integer getDoneCount()
	{
		return doneCount;
	}

	public void setDoneCount(Integer doneCount)
	{
		this.doneCount = doneCount;
	}

	public float getScore()
	{
		return score;
	}

	/**
	 * The Integer is unboxed and widened, so setScore(85) stores 85.0f, and passing null throws
	 * NullPointerException.
	 */
	public void setScore(Integer score)
	{
		this.score = score;
	}

	public Integer getPracticePaperID() {
		return PracticePaperID;
	}

	public void setPracticePaperID(Integer practicePaperID) {
		PracticePaperID = practicePaperID;
	}
	
	public Integer getCategory()
	{
		return Category;
	}

	public void setCategory(Integer category)
	{
		Category = category;
	}

	public int getPID()
	{
		return PID;
	}

	public void setPID(int pID)
	{
		PID = pID;
	}

	public String getQIDs()
	{
		return QIDs;
	}

	public void setQIDs(String qIDs)
	{
		QIDs = qIDs;
	}

	public Integer getFlag() {
		return flag;
	}

	public Long getCreateTime()
	{
		// The conditional mixes Long and int, so it evaluates as long: a missing time reads as 0L,
		// and otherwise the stored value is returned.
		return CreateTime!=null?CreateTime:0;
	}
	public void setCreateTime(Long createTime)
	{
		CreateTime =createTime ;
	}
	
	public void setFlag(Integer flag) {
		this.flag = flag;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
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

	/**
	 * The accessor is named UserId while the field is userID; both setUserId and getUserId use
	 * that field.
	 */
	public Integer getUserId() {
		return userID;
	}

	public void setUserId(Integer userId) {
		this.userID = userId;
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

	public Integer getPaperID()
	{
		return PaperID;
	}

	public void setPaperID(Integer paperID)
	{
		PaperID = paperID;
	}

	public String getPaperName()
	{
		return PaperName;
	}

	public void setPaperName(String paperName)
	{
		this.PaperName = paperName;
	}
	
	public String getDisplayName()
	{
		// A missing title reads as an empty string, so callers never get null.
		return DisplayName!=null?DisplayName:"";
	}
	public void setDisplayName(String displayName)
	{
		DisplayName = displayName;
	}
	
}
