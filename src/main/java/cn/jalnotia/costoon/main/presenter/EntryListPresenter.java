/*
 * Contract for requesting the entry list of one category.
 */
package cn.jalnotia.costoon.main.presenter;

public interface EntryListPresenter {

	public void getEntryList(int category);
}
