package cn.jalnotia.costoon.exam.entity;

/**
 * One row of the "all" exam list (examSpecial/getHotExamListByType): a category whose papers the
 * exam paper screen opens.
 */
public class ExamAuthentList {
	private int categoryId;// 二级分类ID
	private String title;// 显示名称

	public int getCategoryId() {
		return categoryId;
	}

	public String getTitle() {
		return title;
	}
}
