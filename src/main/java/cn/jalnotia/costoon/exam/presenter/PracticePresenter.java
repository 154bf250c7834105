package cn.jalnotia.costoon.exam.presenter;

/**
 * 类名	cn.jalnotia.costoon.exam.presenter.PracticePresenter
 */
public interface PracticePresenter {
	/**
	 * 获取列表数据
	 */
	void getListData(int id);
	/**
	 * 获取练习数据
	 */
	void getPracticeData(int id);
}
