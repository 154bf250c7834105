/*
 * Callbacks the sections presenter drives: progress, loaded Sections, or failure text.
 */
package cn.jalnotia.costoon.main.view;

import cn.jalnotia.costoon.main.entry.Section;

import java.util.List;

public interface EntryView {

	public void showProgress();

	public void getEntryList(List<Section> data);

	public void showLoadFailMsg(String error);
}
