package cn.jalnotia.costoon.exam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The list kept by the paper hub's adapters: pages of rows are added as they load, and cleared
 * on a reload. Subclasses draw the rows.
 */
abstract class ExamListAdapter<T> extends BaseAdapter {
	protected LayoutInflater mInflater;
	private List<T> mList = new ArrayList<T>();

	ExamListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void clear() {
		mList.clear();
		notifyDataSetChanged();
	}

	public void addList(List<T> list) {
		mList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
