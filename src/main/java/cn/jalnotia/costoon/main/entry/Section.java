package cn.jalnotia.costoon.main.entry;

import cn.jalnotia.common.entity.Entity;

import java.util.List;

/**
 * One section of the home page (题库, 图书, 课程 ...) with its modules, as getIndexSections sends it
 * and as it is cached in the "entry" preference.
 */
public class Section extends Entity {

	private String sectionName;
	private List<Module> modules;

	public String getSectionName() {
		return sectionName;
	}

	public List<Module> getModules() {
		return modules;
	}
}
