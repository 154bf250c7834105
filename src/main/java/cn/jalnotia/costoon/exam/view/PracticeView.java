/*
 * Callback contract for a practice screen: the main list load with progress, a raw result, parsed
 * list data and failure, plus progress and failure for starting practice.
 */
package cn.jalnotia.costoon.exam.view;

import cn.jalnotia.bean.Category;

import java.util.ArrayList;

public interface PracticeView {
    void showMainProgress();//显示加载loading动画

    void getPractice(String result);//获取练习列表

    void addListData(ArrayList<Category> currentCategory);//添加列表数据

    void showMainFailMsg(String msg);//显示访问接口失败的信息

    /*练习考试*/
    void showPracticeProgress();//显示加载loading动画

    void showPracticeFailMsg(String msg);//显示访问接口失败的信息
}
