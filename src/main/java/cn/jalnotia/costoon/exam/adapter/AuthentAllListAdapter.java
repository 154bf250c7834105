/*
 * The base adapter holds the rows. getView inflates a row only when there is none to recycle,
 * keeps its title view in a ViewHolder tag, and shows the title of the item at the position.
 */
package cn.jalnotia.costoon.exam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jalnotia.costoon.exam.entity.ExamAuthentList;
import cn.jalnotia.guokao.R;

/**
 * Rows of the "all" exam list: one category title per row.
 */
public class AuthentAllListAdapter extends ExamListAdapter<ExamAuthentList> {

	public AuthentAllListAdapter(Context context) {
		super(context);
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
		// Set on every bind, because a recycled row still shows the title of the item it last
		// held.
		holder.textTitle.setText(getItem(position).getTitle());
		return convertView;
	}

	class ViewHolder {
		TextView textTitle;
	}
}
