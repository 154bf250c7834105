/*
 * Callbacks a book search screen implements: progress, failure text and the result page.
 */
package cn.jalnotia.costoon.search.view;

import cn.jalnotia.costoon.mydatabase.entity.BookPageBean;

public interface BookSearchView {

    void getSearchList(BookPageBean pageBean);

    void showLoadFailMsg(String msg);

    void showLoadProgress();


}
