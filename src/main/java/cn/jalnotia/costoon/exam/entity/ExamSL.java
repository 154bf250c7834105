package cn.jalnotia.costoon.exam.entity;

/**
 * An essay paper of examPaper/getSLExamInfoByCategoryId. The id is sent as a string holding a
 * number.
 */
public class ExamSL {
	private String id;// 试卷ID
	private String displayName;// 显示名称
	private int totalTime;// 总时间(分钟)

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public int getTotalTime() {
		return totalTime;
	}
}
