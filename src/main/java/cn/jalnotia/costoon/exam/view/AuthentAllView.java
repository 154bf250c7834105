/*
 * Callback contract for a loader: show progress, then hand over the exam list or a failure
 * message.
 */
package cn.jalnotia.costoon.exam.view;

import cn.jalnotia.costoon.exam.entity.ExamAuthentList;

import java.util.List;

/**
 * 认证考试主页面布局列表
 */
public interface AuthentAllView {
    void handleAuthentAllList(List<ExamAuthentList> authentList);

    void showLoadFailMsg(String msg);

    void showProgress();
}
