/*
 * Callback contract for a screen fed by four separate loads: the special mock exam list, its
 * progress, the exposition list and the exposition progress. Each load has its own progress, data
 * and failure callback.
 */
package cn.jalnotia.costoon.exam.view;

import cn.jalnotia.bean.ExamSpecial;
import cn.jalnotia.bean.ExpoundingData;
import cn.jalnotia.costoon.exam.entity.ExamSL;

import java.util.List;

/**
 * 执业推荐
 */
public interface AuthentRecommendView {
    /*专项模拟考试列表*/
    void showExamineListProgress();//显示专项模拟考试列表加载loading动画

    void showExamineListsFailMsg(String msg);//显示专项模拟考试列表访问接口失败的信息

    void addExamineLists(List<ExamSpecial> examList);//添加专项模拟考试列表

    /*专项模拟考试进度*/
    void showExamineDataProgress();//显示专项模拟考试进度的加载loading动画

    /**
     * Receives the progress as an unparsed string plus an int type, unlike the lists, which arrive
     * already parsed.
     */
    void showExamineData(String result, int type);//显示专项模拟考试进度

    void showExamineDataFailMsg(String msg);//显示专项模拟考试进度访问接口失败的信息

    /*法考解读列表*/
    void showExpoundingListProgress();//显示法考解读列表加载loading动画

    void showExpoundingListsFailMsg(String msg);//显示法考解读列表访问接口失败的信息

    void addExpoundingLists(List<ExamSL> examList);//添加法考解读列表

    /*解读进度*/
    void showExpoundingDataProgress();//显示解读进度的加载loading动画

    void showExpoundingData(ExpoundingData result);//显示解读进度

    void showExpoundingDataFailMsg(String msg);//显示解读进度访问接口失败的信息

}
