package cn.jalnotia.costoon.exam.presenter;

/**
 * 类名	cn.jalnotia.costoon.exam.presenter.ExamAuthentPresenter
 */
public interface ExamAuthentPresenter {
	/**
	 * 加载模块列表数据类
	 * @param mCategory2	模块ID
	 * @param getExam		是否是动向试题模块
	 */
	void loadExamAuthentTabs(int mCategory2, boolean getExam);
}
