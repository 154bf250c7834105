package cn.jalnotia.costoon.system.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalnotia.costoon.system.bean.Subject;
import cn.jalnotia.guokao.R;

import java.util.List;

/**
 * Subjects of the left menu, one row each. The selected row shows its mark and theme-coloured
 * text on a light background.
 */
public class CategoryListAdapter extends BaseAdapter {

	private List<Subject> mList;
	private final Context mContext;
	private LayoutInflater mInflater;
	// Index in the subject list, not in the ListView (which has a header row); -1 selects none.
	private int mSelectItem = -1;

	public CategoryListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	// 更新列表
	public void updateList(List<Subject> list) {
		mList = list;
		notifyDataSetChanged();
	}

	/**
	 * Only stores the index; the caller redraws the list.
	 */
	public void setSelectItem(int selectItem) {
		mSelectItem = selectItem;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.category_list_item, parent, false);
			holder.viewMark = convertView.findViewById(R.id.view_subject_mark);
			holder.textName = (TextView) convertView.findViewById(R.id.text_subject);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.textName.setText(mList.get(position).getSubjectName());
		// Recycled rows are set both ways, so only the selected row keeps the marked look.
		if (position == mSelectItem) {
			holder.viewMark.setVisibility(View.VISIBLE);
			holder.textName.setTextColor(mContext.getResources().getColor(R.color.theme));
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.color_f4f4f4));
		} else {
			holder.viewMark.setVisibility(View.INVISIBLE);
			holder.textName.setTextColor(mContext.getResources().getColor(R.color.text_dark_gray));
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		}
		return convertView;
	}

	class ViewHolder {
		View viewMark;
		TextView textName;
	}
}
