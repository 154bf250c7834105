package cn.jalnotia.bean;

import java.io.Serializable;

/**
 * One ad of a position (901 to 906). type decides what a tap opens; objId is the book, course,
 * category or paper it names, targetUrl the page of a link ad.
 */
public class Adsense implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer type;
	private Integer objId;
	private String imgUrl;
	private String targetUrl;
	private String adsDesc;
	private int totalTime;

	public Integer getType() {
		return type;
	}

	public Integer getObjId() {
		return objId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public String getAdsDesc() {
		return adsDesc;
	}

	public int getTotalTime() {
		return totalTime;
	}
}
