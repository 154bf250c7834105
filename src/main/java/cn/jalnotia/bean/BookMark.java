/*
 * Serializable record of a user's bookmark: user, type, item and parent item IDs, a folder name
 * and creation and update times. It also carries paging values (PageSize, Page) and category
 * filters (CategoryID, CategoryIds), plus attached QuestionInfo, MultiQuestionEx and MyQA objects.
 * All values pass through getters and setters unchanged.
 */
package cn.jalnotia.bean;

import java.io.Serializable;

public class BookMark implements Serializable{
	
	
	
	/**
	 * Stream version for Java serialization; a stored bookmark only deserializes when this value
	 * matches, so it must stay fixed once data has been written.
	 */
	private static final long serialVersionUID = 7746152169515916122L;

	/**
	 * Only ID is a primitive int, reading 0 when unset; every other numeric field is a wrapper and
	 * stays null until set.
	 */
	private int ID;
	private Integer UserID;// 用户ID
	private Integer Type;// 类型
	private Integer ItemID;// 题ID／群ID
	private Integer ParentItemID;// 父题ID／群ID
	private String Folder;// 文件夹
	private Long CreateTime;// 创建时间
	private Long UpdateTime;// 更新时间

	/**
	 * Page size, page number and category filters sit beside the bookmark data in the same object;
	 * this class applies no defaults or bounds to them, so a null page or page size stays null.
	 */
	private Integer PageSize;// 每页数目
	private Integer Page;// 页码
	private Integer CategoryID;// 分类ID
	
	/**
	 * The single-question and multi-question references are set independently, and nothing here
	 * requires exactly one of them to be present.
	 */
	private QuestionInfo TheQuestion;
	private MultiQuestionEx TheMultiQuestion;//试题
	
	private MyQA TheMyQA;//试题答案
	/**
	 * CategoryIds is a String kept separate from the Integer CategoryID; neither is derived from
	 * the other.
	 */
	private String CategoryIds;
	
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public Integer getUserID() {
		return UserID;
	}

	public void setUserID(Integer userID) {
		UserID = userID;
	}

	public Integer getType() {
		return Type;
	}

	public void setType(Integer type) {
		Type = type;
	}

	public Integer getItemID() {
		return ItemID;
	}

	public void setItemID(Integer itemID) {
		ItemID = itemID;
	}

	public Integer getParentItemID() {
		return ParentItemID;
	}

	public void setParentItemID(Integer parentItemID) {
		ParentItemID = parentItemID;
	}

	public String getFolder() {
		return Folder;
	}

	public void setFolder(String folder) {
		Folder = folder;
	}

	public Long getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(Long createTime) {
		CreateTime = createTime;
	}

	public Long getUpdateTime() {
		return UpdateTime;
	}

	public void setUpdateTime(Long updateTime) {
		UpdateTime = updateTime;
	}

	public Integer getPageSize() {
		return PageSize;
	}

	public void setPageSize(Integer pageSize) {
		PageSize = pageSize;
	}

	public Integer getPage() {
		return Page;
	}

	public void setPage(Integer page) {
		Page = page;
	}

	public Integer getCategoryID() {
		return CategoryID;
	}

	public void setCategoryID(Integer categoryID) {
		CategoryID = categoryID;
	}

	public QuestionInfo getTheQuestion() {
		return TheQuestion;
	}

	public void setTheQuestion(QuestionInfo theQuestion) {
		TheQuestion = theQuestion;
	}

	public MultiQuestionEx getTheMultiQuestion() {
		return TheMultiQuestion;
	}

	public void setTheMultiQuestion(MultiQuestionEx theMultiQuestion) {
		TheMultiQuestion = theMultiQuestion;
	}

	public MyQA getTheMyQA() {
		return TheMyQA;
	}

	public void setTheMyQA(MyQA theMyQA) {
		TheMyQA = theMyQA;
	}

	public String getCategoryIds() {
		return CategoryIds;
	}

	public void setCategoryIds(String categoryIds) {
		CategoryIds = categoryIds;
	}
	 
}
