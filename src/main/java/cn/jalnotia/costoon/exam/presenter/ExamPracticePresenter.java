package cn.jalnotia.costoon.exam.presenter;

/**
 * 类名	cn.jalnotia.costoon.exam.presenter.ExamPracticePresenter
 */
public interface ExamPracticePresenter {
	/**
	 * 加载动向试题列表
	 */
	void loadExpoundingList(int categoryId2);
	/**
	 * 加载每日一考列表
	 */
	void loadPracticeList(int mCategory);
	/**
	 * 加载练习数据
	 * @param name
	 * @param categoryId1
	 * @param categoryId
	 * @param count	题目数量
	 */
	void loadPracticeData(String name, int categoryId1, int categoryId, int count);
}
