/*
 * Serializable holder for a map from String keys to Gson JsonElement values, read and written as
 * one map, alongside an int tempzmID.
 */
package cn.jalnotia.bean;

import com.google.gson.JsonElement;

import java.io.Serializable;
import java.util.Map;

public class ExamineData implements Serializable {

	private static final long serialVersionUID = -7332850591584401034L;

	/**
	 * The setter keeps the given map reference, so later changes to that map show through
	 * getMapList.
	 */
	private Map<String, JsonElement> items;
	private int tempzmID;

	public int gettempzmID() {
		return tempzmID;
	}

	public void settempzmID(int tempzmID) {
		this.tempzmID = tempzmID;
	}

	public Map<String, JsonElement> getMapList() {
		return items;
	}

	public void setMapList(Map<String, JsonElement> items) {
		this.items = items;
	}

}
