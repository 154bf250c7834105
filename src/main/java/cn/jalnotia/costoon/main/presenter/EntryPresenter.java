/*
 * Contract for requesting the entry sections of one category.
 */
package cn.jalnotia.costoon.main.presenter;

public interface EntryPresenter {

	public void getEntryList(int category);
}
