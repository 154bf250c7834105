package cn.jalnotia.costoon.system.bean;

import cn.jalnotia.common.entity.Entity;
import cn.jalnotia.costoon.main.entry.VersionInfo;

import java.util.List;

/**
 * Answer of getAppInfo: the subjects of the left menu and the newest version. Cached as JSON in
 * the "categorylist" preference.
 */
public class AppInfo extends Entity {

	private List<Subject> subjectList;
	private VersionInfo versionInfo;

	public List<Subject> getSubjectList() {
		return subjectList;
	}

	public VersionInfo getVersionInfo() {
		return versionInfo;
	}
}
