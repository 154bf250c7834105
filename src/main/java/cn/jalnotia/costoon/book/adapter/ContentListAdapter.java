/*
 * Lists book chapters as single text rows whose font size shrinks as the chapter level deepens.
 * updateList swaps in a new chapter list, clear drops it, and restore redraws whatever list is
 * held.
 */
package cn.jalnotia.costoon.book.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalnotia.bean.BookChapter;
import cn.jalnotia.guokao.R;

import java.util.List;

public class ContentListAdapter extends BaseAdapter {

	/**
	 * A null list means an empty view.
	 */
	private List<BookChapter> mChapterList;
	private final Context mContext;
	private LayoutInflater mInflater;
	
	public ContentListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	// 更新列表
	public void updateList(List<BookChapter> chapterlist) {
		mChapterList = chapterlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mChapterList == null ? 0 : mChapterList.size();
	}

	@Override
	public Object getItem(int position) {
		return mChapterList != null ? mChapterList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null || convertView.getTag() == null
				|| !(convertView.getTag() instanceof ViewHolder)) {
			holder = new ViewHolder();
			// The inflated root is itself the TextView, so the holder wraps that root view
			// directly.
			convertView = mInflater.inflate(R.layout.book_content_item, parent, false);
			holder.textName = (TextView) convertView;
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		BookChapter selected = mChapterList.get(position);
		holder.textName.setText(selected.getChapterName());
		// smaller text for deeper chapter levels
		switch(selected.getLevel()){
		case 0:
			holder.textName.setTextSize(18);
			break;
		case 1:
			holder.textName.setTextSize(16);
			break;
		case 2:
			holder.textName.setTextSize(15);
			break;
		default:
			holder.textName.setTextSize(13);
			break;
		}
		return convertView;
	}

	class ViewHolder {
		TextView textName;
	}
	
	/**
	 * @Description: 清空adapter需要显示的数据
	 */
	public void clear() {
		// Dropping the reference makes getCount return 0.
		mChapterList = null;
		notifyDataSetChanged();
	}
	
	/**
	 * @Description: 重新加载listview数据
	 */
	public void restore() {
		// Redraws without changing the data, so after clear the list stays empty until updateList.
		notifyDataSetChanged();
	}
}
