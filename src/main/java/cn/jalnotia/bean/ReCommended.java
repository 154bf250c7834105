/*
 * Holds one recommendation entry as plain mutable state set and read through getters and setters,
 * with no logic between them. Besides entry fields such as type, reason, item ID and sort orders,
 * it carries fields named for paging (TotalCount, PageSize, Page) and three nested objects
 * (MultiVideo, BookInfo, VideoInfo). Nothing ties these together, so any mix of them may be set or
 * left null. Because it is Serializable, field names and types form part of its serialized shape.
 */
package cn.jalnotia.bean;

import java.io.Serializable;

/**
 * 页面推荐
 * 
 */
public class ReCommended  implements Serializable {
	
	/**
	 * Uses the same value as Start and VideoReadHistory; changing it breaks deserializing data
	 * written with the old value.
	 */
	private static final long serialVersionUID = 7746152169515916122L;
	
	/**
	 * Static accessor, so it shows up as a class-level method and not as a bean property of
	 * instances.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	/**
	 * Primitive int, so an unset ID reads as 0, while the Integer and Long fields below read as
	 * null.
	 */
	private int ID;
	private Integer Type;
	private String TypeName;
	private Integer SubType;
	private Integer TotalCount;
	private Integer PageSize;
	private Integer Page;
	private String Reason;
	private Integer ItemID;
	private Integer SortOrder;
	private Integer TypeOrder;
	private Integer CategoryID;
	private Long CreateTime;
	private String TypeStr;
	private String OrderType;
	private String ColumnName;
	/**
	 * Also primitive: defaults to 0 and cannot tell "unset" from an explicit 0.
	 */
	private int Flag;
	/**
	 * Each nested object is independent and may be null; callers must check the one they need
	 * before use.
	 */
	private MultiVideo TheMultiVideoInfo;
	private BookInfo TheBookInfo;
	private VideoInfo TheVideoInfo;
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public Integer getType() {
		return Type;
	}
	public void setType(Integer type) {
		Type = type;
	}
	public Integer getSubType() {
		return SubType;
	}
	public void setSubType(Integer subType) {
		SubType = subType;
	}
	public String getReason() {
		return Reason;
	}
	public void setReason(String reason) {
		Reason = reason;
	}
	public Integer getItemID() {
		return ItemID;
	}
	public void setItemID(Integer itemID) {
		ItemID = itemID;
	}
	public Integer getSortOrder() {
		return SortOrder;
	}
	public void setSortOrder(Integer sortOrder) {
		SortOrder = sortOrder;
	}
	public Integer getTypeOrder() {
		return TypeOrder;
	}
	public void setTypeOrder(Integer typeOrder) {
		TypeOrder = typeOrder;
	}
	public int getFlag() {
		return Flag;
	}
	public void setFlag(int flag) {
		Flag = flag;
	}
	public BookInfo getTheBookInfo() {
		return TheBookInfo;
	}
	public void setTheBookInfo(BookInfo theBookInfo) {
		TheBookInfo = theBookInfo;
	}
	public VideoInfo getTheVideoInfo() {
		return TheVideoInfo;
	}
	public void setTheVideoInfo(VideoInfo theVideoInfo) {
		TheVideoInfo = theVideoInfo;
	}
	public Integer getCategoryID() {
		return CategoryID;
	}
	public void setCategoryID(Integer categoryID) {
		CategoryID = categoryID;
	}
	public Long getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(Long createTime) {
		CreateTime = createTime;
	}
	public String getTypeStr() {
		return TypeStr;
	}
	public void setTypeStr(String typeStr) {
		TypeStr = typeStr;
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
	public String getTypeName() {
		return TypeName;
	}
	public void setTypeName(String typeName) {
		TypeName = typeName;
	}
	public String getOrderType() {
		return OrderType;
	}
	public void setOrderType(String orderType) {
		OrderType = orderType;
	}
	public String getColumnName() {
		return ColumnName;
	}
	public void setColumnName(String columnName) {
		ColumnName = columnName;
	}
	public MultiVideo getTheMultiVideoInfo() {
		return TheMultiVideoInfo;
	}
	public void setTheMultiVideoInfo(MultiVideo theMultiVideoInfo) {
		TheMultiVideoInfo = theMultiVideoInfo;
	}
	public Integer getTotalCount() {
		return TotalCount;
	}
	public void setTotalCount(Integer totalCount) {
		TotalCount = totalCount;
	}
}
