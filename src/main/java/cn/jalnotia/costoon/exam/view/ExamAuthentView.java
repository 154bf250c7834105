/*
 * Callback contract for a tabbed screen: show progress, then deliver the tab list or a failure
 * message.
 */
package cn.jalnotia.costoon.exam.view;

import cn.jalnotia.costoon.exam.entity.ExamAuthentTab;

import java.util.ArrayList;

public interface ExamAuthentView {
    void showProgress();//显示加载loading动画

    void handleTabs(ArrayList<ExamAuthentTab> authentTabList);//tab页

    void showLoadFailMsg(String msg);//显示访问接口失败的信息

}
