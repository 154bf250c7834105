/*
 * View callback that receives an exam special and the step test's start time.
 */
package cn.jalnotia.costoon.high.view;

import cn.jalnotia.bean.ExamSpecial;
import cn.jalnotia.common.view.ICodeView;

public interface IStepTestView extends ICodeView {
    void onStepTestChanged(ExamSpecial special, long startTime);
}
