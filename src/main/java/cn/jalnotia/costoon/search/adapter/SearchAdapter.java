package cn.jalnotia.costoon.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalnotia.guokao.R;

import java.util.List;

/**
 * Search history rows: the keyword and a delete icon. The list is the caller's own, so the caller
 * changes it and calls notifyDataSetChanged; a tap on the icon is handed to the DeleteListener with
 * the row's position.
 */
public class SearchAdapter extends BaseAdapter {

	/**
	 * Told which history row's delete icon was tapped.
	 */
	public interface DeleteListener {
		void deleteHistoryItem(int position);
	}

	private final DeleteListener mDeleteListener;
	private final List<String> mList;
	private LayoutInflater mInflater;

	public SearchAdapter(Context context, DeleteListener listener, List<String> list) {
		mDeleteListener = listener;
		mList = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.search_history_item, parent, false);
			holder.textHistory = (TextView) convertView.findViewById(R.id.text_history);
			holder.imgDelete = (ImageView) convertView.findViewById(R.id.image_delete_history);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.textHistory.setText(mList.get(position));
		// Set on every bind, because a recycled row now stands for another position.
		holder.imgDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDeleteListener != null) {
					mDeleteListener.deleteHistoryItem(position);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView textHistory;
		ImageView imgDelete;
	}
}
