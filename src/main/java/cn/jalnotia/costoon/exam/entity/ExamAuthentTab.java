package cn.jalnotia.costoon.exam.entity;

/**
 * One tab of the exam paper screen, as sent by examConf/startExamTab/v2. Its title is the page
 * title in the tab strip.
 */
public class ExamAuthentTab {
	private String title;// 标签名称

	public String getTitle() {
		return title;
	}
}
