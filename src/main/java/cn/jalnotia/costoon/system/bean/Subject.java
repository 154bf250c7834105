package cn.jalnotia.costoon.system.bean;

import cn.jalnotia.common.entity.Entity;

/**
 * One subject of the left menu. displayMode picks the home page: 0 the section page, 1 the module
 * list.
 */
public class Subject extends Entity {

	private int subjectId;
	private String subjectName;
	private int displayMode;

	public int getSubjectId() {
		return subjectId;
	}

	public String getSubjectName() {
		return subjectName;
	}

	// Named like a boolean getter but returns the int mode.
	public int isDisplayMode() {
		return displayMode;
	}
}
