/*
 * Presenter contract for starting a step test on a paper ID and reporting it to an IStepTestView.
 */
package cn.jalnotia.costoon.high.presenter;

import cn.jalnotia.common.presenter.AbsViewPresenter;
import cn.jalnotia.costoon.high.view.IStepTestView;

public abstract class IStepTestPresenter extends AbsViewPresenter<IStepTestView> {
    public IStepTestPresenter(IStepTestView view) {
        super(view);
    }
    public abstract void get(int paperID);
}
