/*
 * Immutable note record: the constructor stores all thirteen values once and each getter hands one
 * back as is, with no setters, checks or conversions, so null strings or out-of-range numbers pass
 * straight through to callers.
 */
package cn.jalnotia.support.bean;

/**
 * 笔记信息类
 * 
 * 
 */
public class NoteBean {

	/**
	 * All fields are final, so a changed note needs a new instance built with every value supplied
	 * again.
	 */
	private final int id;
	private final int userId;
	private final int type;
	private final int itemId;
	private final int notesType;
	private final int notesColor;
	private final String notesIdRef;
	private final String notesCfi;
	private final String notesCfiPercentY;
	private final String notesContents;
	private final String notesRemarks;
	private final long createTime;
	private final long updateTime;

	/**
	 * Arguments are positional and many share a type (six ints, then five Strings, then two
	 * longs), so swapping two of the same type compiles and silently stores a value in the wrong
	 * field.
	 */
	public NoteBean(int id, int userId, int type, int itemId, int notesType,
			int notesColor, String notesIdRef, String notesCfi,
			String notesCfiPercentY, String notesContents, String notesRemarks,
			long createTime, long updateTime) {
		super();
		this.id = id;
		this.userId = userId;
		this.type = type;
		this.itemId = itemId;
		this.notesType = notesType;
		this.notesColor = notesColor;
		this.notesIdRef = notesIdRef;
		this.notesCfi = notesCfi;
		this.notesCfiPercentY = notesCfiPercentY;
		this.notesContents = notesContents;
		this.notesRemarks = notesRemarks;
		this.createTime = createTime;
		this.updateTime = updateTime;
	}

	public int getId() {
		return id;
	}

	public int getUserId() {
		return userId;
	}

	public int getType() {
		return type;
	}

	public int getItemId() {
		return itemId;
	}

	public int getNotesType() {
		return notesType;
	}

	public int getNotesColor() {
		return notesColor;
	}

	public String getNotesIdRef() {
		return notesIdRef;
	}

	public String getNotesCfi() {
		return notesCfi;
	}

	public String getNotesCfiPercentY() {
		return notesCfiPercentY;
	}

	public String getNotesContents() {
		return notesContents;
	}

	public String getNotesRemarks() {
		return notesRemarks;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

}
