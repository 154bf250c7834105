/*
 * Callbacks the resources presenter drives: progress, loaded ModuleResources, or failure text.
 */
package cn.jalnotia.costoon.main.view;

import cn.jalnotia.costoon.main.entry.ModuleResources;

import java.util.List;

public interface EntryListView {

	public void showProgress();

	public void getEntryList(List<ModuleResources> data);

	public void showLoadFailMsg(String error);
}
