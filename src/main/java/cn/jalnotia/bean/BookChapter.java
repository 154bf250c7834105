/*
 * Serializable record for one book chapter: book and chapter IDs, a chapter name, a question
 * count, a QIDs string, and Flag, ParentID, Level and Path fields, all reached through plain
 * getters and setters with no checks or derived values.
 */
package cn.jalnotia.bean;

import java.io.Serializable;

public class BookChapter implements Serializable {

	/**
	 * Fixed stream version: Java serialization reads a stored instance only when this value
	 * matches, so changing it makes earlier serialized chapters unreadable.
	 */
	private static final long serialVersionUID = 7746152169515916122L;
 
    /**
     * ID is a primitive int and reads 0 until set, while every other numeric field here is an
     * Integer and reads null until set.
     */
    private int ID;
	private Integer BookID;
	private Integer ChapterID;
	private String ChapterName;
	private Integer QuestionAmt;
	private String QIDs;
	private Integer Flag;
	private Integer ParentID;
	private Integer Level;
	private String Path;
	/**
	 * Static, so it exposes the serialization constant without needing an instance.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public Integer getBookID() {
		return BookID;
	}
	public void setBookID(Integer bookID) {
		BookID = bookID;
	}
	public Integer getChapterID() {
		return ChapterID;
	}
	public void setChapterID(Integer chapterID) {
		ChapterID = chapterID;
	}
	public String getChapterName() {
		return ChapterName;
	}
	public void setChapterName(String chapterName) {
		ChapterName = chapterName;
	}
	public Integer getQuestionAmt() {
		return QuestionAmt;
	}
	public void setQuestionAmt(Integer questionAmt) {
		QuestionAmt = questionAmt;
	}
	public String getQIDs() {
		return QIDs;
	}
	public void setQIDs(String qIDs) {
		QIDs = qIDs;
	}
	public Integer getFlag() {
		return Flag;
	}
	public void setFlag(Integer flag) {
		Flag = flag;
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
	
 	 
}
