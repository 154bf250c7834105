/*
 * Presenter contract for loading one exam paper's details by paper ID and reporting them to an
 * IExamInfoView.
 */
package cn.jalnotia.costoon.high.presenter;

import cn.jalnotia.common.presenter.AbsViewPresenter;
import cn.jalnotia.costoon.high.view.IExamInfoView;

public abstract class IExamInfoPresenter extends AbsViewPresenter<IExamInfoView> {
    public IExamInfoPresenter(IExamInfoView view) {
        super(view);
    }
    public abstract void get(int paperID);
}
