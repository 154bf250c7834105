/*
 * Presenter contract for loading the exam list of one course ID and passing it to an
 * IHighExamsView.
 */
package cn.jalnotia.costoon.high.presenter;

import cn.jalnotia.common.presenter.AbsViewPresenter;
import cn.jalnotia.costoon.high.view.IHighExamsView;

public abstract class IHighExamsPresenter extends AbsViewPresenter<IHighExamsView> {
    public IHighExamsPresenter(IHighExamsView view) {
        super(view);
    }

    public abstract void get(int courseId);
}
