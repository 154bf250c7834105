package cn.jalnotia.costoon.exam.presenter;

/**
 * 类名	cn.jalnotia.costoon.exam.presenter.AuthentAllPresenter
 */
public interface AuthentAllPresenter {
	/**
	 * 加载动向试题或每日一考列表
	 * @param isExpounding	动向试题为true,每日一考为false
	 */
	void loadAuthentAllList(boolean isExpounding);
}
