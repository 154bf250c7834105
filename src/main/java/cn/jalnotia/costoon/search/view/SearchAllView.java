/*
 * Callbacks for the combined search screen: progress, failure text and both result pages.
 */
package cn.jalnotia.costoon.search.view;

import cn.jalnotia.costoon.search.entity.SearchBean;

public interface SearchAllView {

    void getSearchList(SearchBean pageBean);

    void showLoadFailMsg(String msg);

    void showLoadProgress();


}
