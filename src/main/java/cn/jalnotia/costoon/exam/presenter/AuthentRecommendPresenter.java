package cn.jalnotia.costoon.exam.presenter;

/**
 * 类名	cn.jalnotia.costoon.exam.presenter.AuthentRecommendPresenter
 */
public interface AuthentRecommendPresenter {
	/**
	 * 加载动向试题列表
	 * @param categoryId 分类ID
	 * @param type 试题类型
	 */
	void loadExpoundingLists(int categoryId, int type);

	/**
	 * 加载测一测列表
	 * @param categoryId 分类ID
	 * @param type 试题类型
	 */
	void loadExamineLists(int categoryId,int type);
	/**
	 * 解析一下
	 * @param examPaperId 试题ID
	 */
	void doExpounding(int examPaperId);

	/**
	 * 开始或继续测试
	 * @param PaperID  试题ID
	 * @param IsContinue 是否继续答题
	 */
	void doExamine(int PaperID,int IsContinue);
}
