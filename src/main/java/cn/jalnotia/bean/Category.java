/*
 * Serializable category node: ID, type, name fields, parent ID, level, path, ordering,
 * abbreviation, image path, share type, practice and done counts and a score. The children list
 * holds further Category objects, so a whole category tree can be built and serialized from one
 * root. All values pass through getters and setters unchanged.
 */
package cn.jalnotia.bean;

import java.io.Serializable;
import java.util.List;

public class Category implements Serializable {
 
	/**
	 * Stream version for Java serialization; it must stay the same for previously stored
	 * categories to deserialize.
	 */
	private static final long serialVersionUID = 7746152169515916122L;
	/**
	 * Stored as a primitive int, so getCategoryID boxes it into an Integer that is never null and
	 * reads 0 when unset, and setCategoryID accepts only int.
	 */
	private int CategoryID;// 分类ID
	private Integer Type;// 类型
	private String TypeName;// 类型名
	private Integer ParentID;// 父ID
	private Integer Level;// 级别
	private String Path;// 路径
	/**
	 * A String kept apart from children; this class does not update it when the children list is
	 * set or changed, so the two can disagree.
	 */
	private String IsHaveChilds;// 是否有子分类
	private String DisplayName;// 显示名称
	private Integer Flag;// 标识
	private String CategoryName;// 分类名称
	/**
	 * CategoryName holds one name and CategoryNames another String; each is stored as given and
	 * neither is built from the other here.
	 */
	private String CategoryNames;// 分类全路径
	private Integer SortOrder;// 排序
	private String AbbrName;// 缩写
	private String ImgPath;// 图片路径
	private String ShareType;// 分享类型
	/**
	 * Nested Category nodes; getChildren returns null until setChildren is called, and setChildren
	 * keeps the list reference it is given, so later changes to that list show through this node.
	 */
	private List<Category> children;
	/**
	 * PracticeCount and DoneCount are Longs that stay null until set; this class does not compare
	 * them or compute any ratio from them.
	 */
	private Long PracticeCount;// 练习题目总数
	private Long DoneCount;// 已做数量
	private Double score;

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public Double getScore() {
		return score;
	}

	public void setScore(Double score) {
		this.score = score;
	}

	public Long getDoneCount() {
		return DoneCount;
	}

	public void setDoneCount(Long doneCount) {
		DoneCount = doneCount;
	}

	public Integer getCategoryID() {
		return CategoryID;
	}

	public void setCategoryID(int categoryID) {
		CategoryID = categoryID;
	}

	public Integer getType() {
		return Type;
	}

	public void setType(Integer type) {
		Type = type;
	}

	public String getTypeName() {
		return TypeName;
	}

	public void setTypeName(String typeName) {
		TypeName = typeName;
	}

	public Integer getParentID() {
		return ParentID;
	}

	public void setParentID(Integer parentID) {
		ParentID = parentID;
	}

	public Integer getLevel() {
		return Level;
	}

	public void setLevel(Integer level) {
		Level = level;
	}

	public String getPath() {
		return Path;
	}

	public void setPath(String path) {
		Path = path;
	}

	public String getIsHaveChilds() {
		return IsHaveChilds;
	}

	public void setIsHaveChilds(String isHaveChilds) {
		IsHaveChilds = isHaveChilds;
	}

	public String getDisplayName() {
		return DisplayName;
	}

	public void setDisplayName(String displayName) {
		DisplayName = displayName;
	}

	public Integer getFlag() {
		return Flag;
	}

	public void setFlag(Integer flag) {
		Flag = flag;
	}

	public String getCategoryName() {
		return CategoryName;
	}

	public void setCategoryName(String categoryName) {
		CategoryName = categoryName;
	}

	public String getCategoryNames() {
		return CategoryNames;
	}

	public void setCategoryNames(String categoryNames) {
		CategoryNames = categoryNames;
	}

	public Integer getSortOrder() {
		return SortOrder;
	}

	public void setSortOrder(Integer sortOrder) {
		SortOrder = sortOrder;
	}

	public String getAbbrName() {
		return AbbrName;
	}

	public void setAbbrName(String abbrName) {
		AbbrName = abbrName;
	}

	public String getImgPath() {
		return ImgPath;
	}

	public void setImgPath(String imgPath) {
		ImgPath = imgPath;
	}

	public String getShareType() {
		return ShareType;
	}

	public void setShareType(String shareType) {
		ShareType = shareType;
	}

	public List<Category> getChildren() {
		return children;
	}

	public void setChildren(List<Category> children) {
		this.children = children;
	}

	public Long getPracticeCount() {
		return PracticeCount;
	}

	public void setPracticeCount(Long practiceCount) {
		PracticeCount = practiceCount;
	}
	
}
