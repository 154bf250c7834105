/*
 * Contract for starting a paged book search filtered by category and keyword.
 */
package cn.jalnotia.costoon.search.presenter;

public interface BookSearchPresenter {

    void loadBookSearch(int page, int pagesize, int categoryID, String key);
}
