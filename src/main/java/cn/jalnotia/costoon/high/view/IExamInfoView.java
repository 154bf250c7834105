/*
 * View callback that receives an exam special and whether to set data.
 */
package cn.jalnotia.costoon.high.view;

import cn.jalnotia.bean.ExamSpecial;
import cn.jalnotia.common.view.ICodeView;

public interface IExamInfoView extends ICodeView {
    void onExamInfoChanged(ExamSpecial mSpecial, boolean isSetData);
}
