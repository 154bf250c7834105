package cn.jalnotia.costoon.main.entry;

import cn.jalnotia.common.entity.Entity;

/**
 * Newest version of the app as getAppInfo sends it. upgradeMode 0 means up to date, 1 an upgrade is
 * offered, 2 the upgrade is forced; downloadUrl is the absolute address of the APK.
 */
public class VersionInfo extends Entity {

	private int upgradeMode;
	private String versionName;
	private String description;
	private String downloadUrl;

	public int getUpgradeMode() {
		return upgradeMode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getDescription() {
		return description;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
