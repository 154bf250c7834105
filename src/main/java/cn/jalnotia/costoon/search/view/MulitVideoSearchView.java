/*
 * Callbacks a multi-video search screen receives: progress, failure message and the result page.
 */
package cn.jalnotia.costoon.search.view;

import cn.jalnotia.costoon.mydatabase.entity.MultiVideoPageBean;

public interface MulitVideoSearchView {

    void getSearchList(MultiVideoPageBean pageBean);

    void showLoadFailMsg(String msg);

    void showLoadProgress();


}
