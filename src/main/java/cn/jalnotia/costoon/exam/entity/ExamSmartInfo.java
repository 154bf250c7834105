/*
 * Serializable paper summary holding the recommended time, paper ID and display name; its getters
 * substitute defaults for missing values.
 */
package cn.jalnotia.costoon.exam.entity;

import java.io.Serializable;

public class ExamSmartInfo implements Serializable
{
	private Integer RecommendTime;//总体推荐耗时
	private Integer PaperID;//试卷ID
	private String DisplayName;

	public Integer getTotalTime()
	{
		// A missing recommended time reads as 120. The getter and setter are named TotalTime, but
		// both use RecommendTime.
		return RecommendTime!=null?RecommendTime:120;
	}
	public void setTotalTime(Integer recommendTime)
	{
		this.RecommendTime = recommendTime;
	}
	public Integer getPaperID() {
		return PaperID;
	}

	public void setPaperID(Integer paperID) {
		PaperID = paperID;
	}

	public String getDisplayName()
	{
		// A missing name reads as an empty string, so callers never get null.
		return DisplayName!=null?DisplayName:"";
	}
	public void setDisplayName(String displayName)
	{
		DisplayName = displayName;
	}
	
}
