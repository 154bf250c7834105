/*
 * Plain data holder that groups a list of BookInfo and a list of MultiVideo with several integer
 * ids, a name and a tag. Every field has a getter and setter with no checks. The setters store the
 * passed references directly, so a caller that later changes a list it handed in also changes what
 * this object returns.
 */
package cn.jalnotia.costoon.main.entry;

import cn.jalnotia.bean.BookInfo;
import cn.jalnotia.bean.MultiVideo;
import cn.jalnotia.common.entity.Entity;

import java.util.List;

public class Module extends Entity {

	/**
	 * Both lists and the strings stay null until set. The int ids, type and programId default to
	 * 0.
	 */
	private List<BookInfo> bookInfos;
	private List<MultiVideo> multiVideos;
	private int knowledgeId;
	private String moduleName;
	private int subjectId;
	private int resourceType;
	private String tag;
	private int programId;

	public int getProgramId() {
		return programId;
	}

	public void setProgramId(int programId) {
		this.programId = programId;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getKnowledgeId() {
		return knowledgeId;
	}

	public void setKnowledgeId(int knowledgeId) {
		this.knowledgeId = knowledgeId;
	}

	public List<BookInfo> getBookInfos() {
		return bookInfos;
	}

	public void setBookInfos(List<BookInfo> bookInfos) {
		this.bookInfos = bookInfos;
	}

	public List<MultiVideo> getMultiVideos() {
		return multiVideos;
	}

	public void setMultiVideos(List<MultiVideo> multiVideos) {
		this.multiVideos = multiVideos;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

}
