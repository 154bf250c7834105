/*
 * Callback contract for a screen fed by three separate loads: the practice list, the exposition
 * list and practice progress. Each load has its own progress, data and failure callback.
 */
package cn.jalnotia.costoon.exam.view;

import cn.jalnotia.bean.Category;
import cn.jalnotia.bean.PracticeData;

import java.util.ArrayList;

public interface ExamPracticeView {
    /*练习列表*/
    void showPracticeListProgress();//显示加载loading动画

    void addPracticeList(ArrayList<Category> practiceList);//添加练习列表

    void showPracticeListFailMsg(String msg);//显示访问接口失败的信息
    /*解读列表*/
    void showExpoundingListProgress();//显示加载loading动画

    void addExpoundingList(ArrayList<Category> expoundingList);//添加解读列表

    void showExpoundingListFailMsg(String msg);//显示访问接口失败的信息
    /*练习进度*/
    void showPracticeDataProgress();//显示加载loading动画

    void handlePracticeData(PracticeData practiceData);//处理练习进度

    void showPracticeDataFailMsg(String msg);//显示访问接口失败的信息

}
