/*
 * Serializable top-level paper holding its ID, its name and a list of ExamDataV2 categories, each
 * of which carries raw JSON items.
 */
package cn.jalnotia.costoon.exam.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ExamSmartV2 implements Serializable {
	private Integer PaperID;
	private String PaperName;
	private ArrayList<ExamDataV2> returnList;
	public Integer getPaperID() {
		return PaperID;
	}
	public void setPaperID(Integer paperID) {
		PaperID = paperID;
	}
	public String getPaperName() {
		return PaperName;
	}
	public void setPaperName(String paperName) {
		PaperName = paperName;
	}
	/**
	 * Returns the stored list itself, so changes made through it show up in this object.
	 */
	public ArrayList<ExamDataV2> getReturnList()
	{
		return returnList;
	}
	public void setReturnList(ArrayList<ExamDataV2> returnList) {
		this.returnList = returnList;
	}
	
}
