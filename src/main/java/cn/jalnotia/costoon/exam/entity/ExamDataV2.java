/*
 * Serializable container for one category of a paper: its name, its items as raw Gson JSON trees,
 * and the total time used.
 */
package cn.jalnotia.costoon.exam.entity;

import com.google.gson.JsonElement;

import java.io.Serializable;
import java.util.ArrayList;

public class ExamDataV2 implements Serializable {
	private static final long serialVersionUID = -7332850591584201034L;
	private String categoryName;
	/**
	 * Items stay as generic JsonElement values, so this class fixes no shape for them; whoever
	 * reads them must interpret each tree.
	 */
	private ArrayList<JsonElement> items;
	private Integer totalUsedTime;

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public Integer getTotalUsedTime() {
		return totalUsedTime;
	}

	public void setTotalUsedTime(Integer totalUsedTime) {
		this.totalUsedTime = totalUsedTime;
	}


	public ArrayList<JsonElement> getItems() {
		return items;
	}
	
	public void setItems(ArrayList<JsonElement> items) {
		this.items = items;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	
}
