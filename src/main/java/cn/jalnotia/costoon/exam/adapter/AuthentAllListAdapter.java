package cn.jalnotia.costoon.exam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalnotia.costoon.exam.entity.ExamAuthentList;
import cn.jalnotia.guokao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the "all" exam list: one category title per row.
 */
public class AuthentAllListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ExamAuthentList> mList = new ArrayList<ExamAuthentList>();

	public AuthentAllListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void clear() {
		mList.clear();
		notifyDataSetChanged();
	}

	public void addList(List<ExamAuthentList> list) {
		mList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ExamAuthentList getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_exam_authent_all, parent, false);
			holder = new ViewHolder();
			holder.textTitle = (TextView) convertView.findViewById(R.id.text_authent_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textTitle.setText(getItem(position).getTitle());
		return convertView;
	}

	class ViewHolder {
		TextView textTitle;
	}
}
