/*
 * Serializable bean for one note record tied to an item and a user. It holds the note's type,
 * colour, location strings, content, remarks, timestamps and two sync-state flags, with only
 * getters and setters.
 */
package cn.jalnotia.bean;

import java.io.Serializable;

public class Notes implements Serializable{

	private static final long serialVersionUID = 7746152169515916122L;
	/**
	 * Primitive int, so an unset ID reads 0, while the other numeric fields are boxed and start
	 * null.
	 */
	private int ID;
	private Integer ItemID;
	private Integer NotesType;
	private Integer NotesTypeStr;
	private Integer NotesColor;
	private String NotesIdRef;
	private String NotesCfi;
	private String NotesCfiPercentY;
	private Integer Type;
	private String NotesContents;
	private String NotesRemarks;
	private Long CreateTime;
	private Long UpdateTime;
	/**
	 * TheUserInfo and UserId are stored independently, and nothing here keeps them consistent.
	 */
	private UserInfo TheUserInfo;
	private Integer UserId;
	private Integer SyncFlag;// 0-初始 1-已经处理过了
	private Integer OpreateFlag;// 0-同步完成、1-更新、2-删除
	
	/**
	 * Returns int from a boxed Integer field, so the value is unboxed and the call throws
	 * NullPointerException if the flag was never set. Call it only after setOpreateFlag, or after
	 * the object was filled with a value.
	 */
	public int getOpreateFlag() {
		return OpreateFlag;
	}
	/**
	 * Takes a primitive, so this setter can store any int but can never set the flag back to null.
	 */
	public void setOpreateFlag(int OpreateFlag) {
		this.OpreateFlag = OpreateFlag;
	}
	/**
	 * Same unboxing rule as getOpreateFlag: a null SyncFlag makes this call throw
	 * NullPointerException.
	 */
	public int getSyncFlag() {
		return SyncFlag;
	}
	public void setSyncFlag(int syncFlag) {
		SyncFlag = syncFlag;
	}
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public Integer getItemID() {
		return ItemID;
	}
	public void setItemID(Integer itemID) {
		ItemID = itemID;
	}
	public Integer getType() {
		return Type;
	}
	public void setType(Integer type) {
		Type = type;
	}
	public Integer getNotesType() {
		return NotesType;
	}
	public void setNotesType(Integer notesType) {
		NotesType = notesType;
	}
	
	public Integer getNotesTypeStr() {
		return NotesTypeStr;
	}
	public void setNotesTypeStr(Integer notesTypeStr) {
		NotesTypeStr = notesTypeStr;
	}
	public Integer getNotesColor() {
		return NotesColor;
	}
	public void setNotesColor(Integer notesColor) {
		NotesColor = notesColor;
	}
	public String getNotesIdRef() {
		return NotesIdRef;
	}
	public void setNotesIdRef(String notesIdRef) {
		NotesIdRef = notesIdRef;
	}
	public String getNotesCfi() {
		return NotesCfi;
	}
	public void setNotesCfi(String notesCfi) {
		NotesCfi = notesCfi;
	}
	public String getNotesCfiPercentY() {
		return NotesCfiPercentY;
	}
	public void setNotesCfiPercentY(String notesCfiPercentY) {
		NotesCfiPercentY = notesCfiPercentY;
	}
	public String getNotesContents() {
		return NotesContents;
	}
	public void setNotesContents(String notesContents) {
		NotesContents = notesContents;
	}
	public String getNotesRemarks() {
		return NotesRemarks;
	}
	public void setNotesRemarks(String notesRemarks) {
		NotesRemarks = notesRemarks;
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
	public UserInfo getTheUserInfo() {
		return TheUserInfo;
	}
	public void setTheUserInfo(UserInfo theUserInfo) {
		TheUserInfo = theUserInfo;
	}
	public Integer getUserId() {
		return UserId;
	}
	public void setUserId(Integer userId) {
		UserId = userId;
	}
}
