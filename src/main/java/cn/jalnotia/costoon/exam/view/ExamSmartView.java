/*
 * Callback contract for the smart mock exam flow: loading the exam list, starting an exam and
 * continuing one. Each step has its own progress and failure callback.
 */
package cn.jalnotia.costoon.exam.view;

import cn.jalnotia.bean.ApiBean;
import cn.jalnotia.costoon.exam.entity.ExamSmartInfo;
import cn.jalnotia.costoon.exam.entity.ExamSmartList;

import java.util.List;

public interface ExamSmartView {
    /*考试列表*/
    void showExamListProgress();//显示智能模拟考试列表加载loading动画

    void showExamListsFailMsg(String msg);//显示智能模拟考试列表访问接口失败的信息

    void getExamLists(List<ExamSmartList> smartList);//获取智能模拟考试列表

    /*开始考试*/
    void showExamStartProgress();//显示开始智能考试加载loading动画

    void showExamStartFailMsg(String msg);//显示开始智能考试访问接口失败的信息

    void startExamSmart(ApiBean<ExamSmartInfo> smartInfo);//开始智能考试

    /*继续考试*/
    void showExamContinueProgress();//显示继续智能考试加载loading动画

    void showExamContinueFailMsg(String msg);//显示继续智能考试访问接口失败的信息

    /**
     * Unlike startExamSmart, this receives an unparsed string plus an int type.
     */
    void continueExamSmart(String result, int type);//继续智能考试
}
