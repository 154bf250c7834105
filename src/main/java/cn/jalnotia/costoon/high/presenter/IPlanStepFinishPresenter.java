/*
 * Contract for submitting one or several finished steps of a plan, with cancellation.
 */
package cn.jalnotia.costoon.high.presenter;

import cn.jalnotia.common.presenter.Cancel;

public interface IPlanStepFinishPresenter extends Cancel {
    void commit(int PlanID, int StepID);
    void commitAll(int planID, int... stepIDs);
}
