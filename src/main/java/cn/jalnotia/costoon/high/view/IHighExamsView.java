/*
 * View callback that receives the list of high exams to display.
 */
package cn.jalnotia.costoon.high.view;

import cn.jalnotia.common.view.ICodeView;
import cn.jalnotia.costoon.high.entity.HighExam;

import java.util.List;

public interface IHighExamsView extends ICodeView {
    void setHighExamsChanged(List<HighExam> list);
}
