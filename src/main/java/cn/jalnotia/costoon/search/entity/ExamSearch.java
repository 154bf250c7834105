/*
 * Plain data holder for one category record: numeric id, parent id, level, type and flag, plus
 * name, type name, path and image path strings. Each field is read and written through its own
 * getter and setter, with no checks or defaults beyond Java's zero and null.
 */
package cn.jalnotia.costoon.search.entity;

public class ExamSearch {
	/**
	 * Fields are spelled in PascalCase while accessors use a lower-case tail such as
	 * setCategoryid, so mapping by field name and bean-style property lookup see different
	 * spellings.
	 */
	private int CategoryID;
	private String CategoryName;
	private int Flag;
	private String ImgPath;
	private int Level;
	private int ParentID;
	private String Path;
	private int Type;
	private String TypeName;

	public void setCategoryid(int categoryid) {
		this.CategoryID = categoryid;
	}

	public int getCategoryid() {
		return this.CategoryID;
	}

	public void setType(int type) {
		this.Type = type;
	}

	public int getType() {
		return this.Type;
	}

	public void setTypename(String typename) {
		this.TypeName = typename;
	}

	public String getTypename() {
		return this.TypeName;
	}

	public void setParentid(int parentid) {
		this.ParentID = parentid;
	}

	public int getParentid() {
		return this.ParentID;
	}

	public void setLevel(int level) {
		this.Level = level;
	}

	public int getLevel() {
		return this.Level;
	}

	public void setPath(String path) {
		this.Path = path;
	}

	public String getPath() {
		return this.Path;
	}

	public void setFlag(int flag) {
		this.Flag = flag;
	}

	public int getFlag() {
		return this.Flag;
	}

	public void setCategoryname(String categoryname) {
		this.CategoryName = categoryname;
	}

	public String getCategoryname() {
		return this.CategoryName;
	}

	public void setImgpath(String imgpath) {
		this.ImgPath = imgpath;
	}

	public String getImgpath() {
		return this.ImgPath;
	}

}
