/*
 * Holds version and settings data as serializable mutable state: an ID, a type, an object name,
 * maximum and minimum version numbers, content, a URL, a crash-report value and a set of per-area
 * version counters. It has only plain accessors with no checks between fields, such as whether
 * MiniVersion is at most MaxVersion.
 */
package cn.jalnotia.bean;

import java.io.Serializable;

public class Version implements Serializable {
	
	/**
	 * Changing this value makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 3043061756483062146L;
	
	/**
	 * Explicit no-argument constructor lets tools create the bean before calling setters.
	 */
	public Version(){
	}
	/**
	 * The only field in lower camel case; its accessors still give the bean property name
	 * reportCrash, like the others.
	 */
	private int reportCrash;
	/**
	 * These int fields default to 0 when never set, so 0 cannot be told apart from "not sent".
	 */
	private int ID;
	private int Type;
	private String ObjName;
	private int MaxVersion;
	private int MiniVersion;
	private String Content;
	private int Flag;
	/**
	 * Long, unlike the int fields, so these times can be null.
	 */
	private Long CreateTime;
	private Long ModifyTime;
	private String URL;
	/**
	 * The counters from here down are independent ints with no shared rule; each defaults to 0.
	 */
	private int CategoryVer;
	private int AreaVer;
	private int MsgVer;
	private int AdsVer;
	private int NewsVer;
	private int ImgVer;
	private int KeyWordVer;
	
	public int getReportCrash() {
		return reportCrash;
	}

	public void setReportCrash(int reportCrash) {
		this.reportCrash = reportCrash;
	}
	
	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public String getObjName() {
		return ObjName;
	}

	public void setObjName(String objName) {
		ObjName = objName;
	}

	public int getMaxVersion() {
		return MaxVersion;
	}

	public void setMaxVersion(int maxVersion) {
		MaxVersion = maxVersion;
	}

	public int getMiniVersion() {
		return MiniVersion;
	}

	public void setMiniVersion(int miniVersion) {
		MiniVersion = miniVersion;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public int getFlag() {
		return Flag;
	}

	public void setFlag(int flag) {
		Flag = flag;
	}

	public Long getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(Long createTime) {
		CreateTime = createTime;
	}

	public Long getModifyTime() {
		return ModifyTime;
	}

	public void setModifyTime(Long modifyTime) {
		ModifyTime = modifyTime;
	}

	public String getURL() {
		return URL;
	}

	/**
	 * Property name is URL; the parameter's lower-case name does not change it.
	 */
	public void setURL(String url) {
		URL = url;
	}

	public int getCategoryVer() {
		return CategoryVer;
	}

	public void setCategoryVer(int categoryVer) {
		CategoryVer = categoryVer;
	}

	public int getAreaVer() {
		return AreaVer;
	}

	public void setAreaVer(int areaVer) {
		AreaVer = areaVer;
	}

	public int getMsgVer() {
		return MsgVer;
	}

	public void setMsgVer(int msgVer) {
		MsgVer = msgVer;
	}

	public int getAdsVer() {
		return AdsVer;
	}

	public void setAdsVer(int adsVer) {
		AdsVer = adsVer;
	}

	public int getNewsVer() {
		return NewsVer;
	}

	public void setNewsVer(int newsVer) {
		NewsVer = newsVer;
	}

	public int getImgVer() {
		return ImgVer;
	}

	public void setImgVer(int imgVer) {
		ImgVer = imgVer;
	}

	public int getKeyWordVer() {
		return KeyWordVer;
	}

	public void setKeyWordVer(int keyWordVer) {
		KeyWordVer = keyWordVer;
	}

}
