/*
 * Turns a flat list of Category records into a three-level expandable tree for a ListView. Every
 * record received is kept, in order, in mRawDataList. rebuildData filters it into mDataList, the
 * rows actually shown: level-1 items, plus items whose parent id is flagged in mExpandedList.
 * Children arrive lazily through appendChildren, which inserts them right after their parent and
 * flags the parent in mLoadedList. getView styles each row from its level and its neighbours, and
 * the action icon passes the row to the Callback.
 */
package cn.jalnotia.costoon.exam.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jalnotia.bean.Category;
import cn.jalnotia.guokao.R;
import cn.jalnotia.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class ExamPracticeListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;

	private int mCatagory;
	/**
	 * Picks between two row layouts: a title with the count in parentheses, or separate count and
	 * progress-bar widgets.
	 */
	private boolean isExpounding;
	private List<Category> mDataList;
	/**
	 * Holds parents followed by their loaded children; mDataList is rebuilt from it on every state
	 * change.
	 */
	private List<Category> mRawDataList;

	/**
	 * Both maps are keyed by category id; an absent key reads as false, so unseen ids count as
	 * collapsed and not loaded.
	 */
	private SparseBooleanArray mExpandedList;
	private SparseBooleanArray mLoadedList;
	private Callback mListener;
	private int mActionResId;

	public ExamPracticeListAdapter(Context context, Callback listener,
			int ecategory, boolean isSl) {
		this.mContext = context;
		this.mCatagory = ecategory;
		this.mRawDataList = new ArrayList<Category>();
		this.isExpounding = isSl;
		this.mExpandedList = new SparseBooleanArray();
		this.mLoadedList = new SparseBooleanArray();
		this.mInflater = LayoutInflater.from(context);
		this.mListener = listener;
		this.mActionResId = R.drawable.exam_practice_try_new;
		rebuildData();
	}

	/**
	 * Receives the row's parent id, its category id as the second argument, and its name.
	 */
	public interface Callback {
		void startExam(int parentId, int category, String name);
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null outside the range rather than throwing; getView relies on this when it asks
		// for the row before the first or after the last.
		return position < 0 || position >= mDataList.size() ? null
				: mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		Category bean = mDataList.get(position);
		return bean.getCategoryID();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.category_tree_item_new,
					parent, false);
		}
		final Category bean = (Category) getItem(position);
		final Category prev = (Category) getItem(position - 1);
		final Category next = (Category) getItem(position + 1);
		View upper = convertView.findViewById(R.id.upper_line);
		View lower = convertView.findViewById(R.id.lower_line);
		View corners = convertView.findViewById(R.id.view_corners);
		View line = convertView.findViewById(R.id.line);
		View content = convertView.findViewById(R.id.content);

		View bottom = convertView.findViewById(R.id.bottom);
		View bottom_line = convertView.findViewById(R.id.bottom_line);

		TextView view = (TextView) convertView
				.findViewById(R.id.textview_title);
		TextView all = (TextView) convertView.findViewById(R.id.textview_all);
		TextView done = (TextView) convertView.findViewById(R.id.textview_done);
		ProgressBar progressbarDone = (ProgressBar) convertView
				.findViewById(R.id.progressbar_done);
		TextView text = (TextView) convertView.findViewById(R.id.text);

		// A null practice count is treated as zero throughout the row.
		long count = bean.getPracticeCount() == null ? 0 : bean
				.getPracticeCount();

		text.setText(bean.getCategoryName());
		all.setText(String.valueOf(count));
		done.setText((bean.getDoneCount() != null ? bean.getDoneCount().intValue() : 0)
				+ "/");
		// Integer percentage of done over total; for example, 7 done of 20 gives 700 / 20 = 35.
		// The count check avoids dividing by zero.
		if (count > 0)
			progressbarDone
					.setProgress((int) (((bean.getDoneCount() != null ? bean
							.getDoneCount().intValue() * 100 : 0)) / count));
		else
			progressbarDone.setProgress(0);

		// In this mode the title carries the count, e.g. "Name (12)", and the count and progress
		// widgets are removed from the layout.
		if (isExpounding) {
			if (count < 0)
				text.setText(bean.getCategoryName());
			else
				text.setText(bean.getCategoryName() + " (" + count + ")");
			all.setVisibility(View.GONE);
			done.setVisibility(View.GONE);
			progressbarDone.setVisibility(View.GONE);
		} else {
			text.setText(bean.getCategoryName());
			all.setText(String.valueOf(count));
			done.setText((bean.getDoneCount() != null ? bean.getDoneCount().intValue() : 0)
					+ "/");
			if (count > 0)
				progressbarDone
						.setProgress((int) (((bean.getDoneCount() != null ? bean
								.getDoneCount().intValue() * 100 : 0)) / count));
			else
				progressbarDone.setProgress(0);
		}

		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		ImageView enter = (ImageView) convertView.findViewById(R.id.enter);
		enter.setImageResource(mActionResId);
		// Read per bind because recycled views carry no state of their own.
		boolean expanded = mExpandedList.get(bean.getCategoryID());

		// The divider is hidden under the last row; level checks below may also hide it.
		if (position == mDataList.size() - 1)
			line.setVisibility(View.INVISIBLE);
		else
			line.setVisibility(View.VISIBLE);
		// A null level is styled as top-level here, though rebuildData never adds null-level
		// records to the visible list.
		int level = bean.getLevel() == null ? 1 : bean.getLevel();
		if (level == 1) {
			content.setBackgroundResource(R.drawable.item_background);
			content.setPadding(0, 0, 0, 0);
			corners.setVisibility(View.GONE);
			// A top-level row directly followed by its first child drops its divider, so parent
			// and children read as one block.
			if (position < mDataList.size() - 1
					&& mDataList.get(position + 1).getLevel() == 2) {
				line.setVisibility(View.INVISIBLE);
			}
			text.setTextSize(16);
			if (expanded) {
				icon.setImageResource(R.drawable.img_practice_leaf1_press);
			} else {
				// The string "0" from getIsHaveChilds selects the icon for a parent without
				// children.
				if ("0".equals(bean.getIsHaveChilds()))
					icon.setImageResource(R.drawable.img_practice_leaf1_normal);
				else
					icon.setImageResource(R.drawable.img_practice_leaf1);
			}
			upper.setVisibility(View.INVISIBLE);
			lower.setVisibility(View.INVISIBLE);
		} else if (level == 2) {
			corners.setVisibility(View.VISIBLE);
			content.setBackgroundColor(mContext.getResources().getColor(
					R.color.color_EFEFF4));
			// Child rows are indented by 17dp, converted to pixels for the current density.
			content.setPadding(DensityUtil.dip2px(mContext, 17), 0, 0, 0);

			if (position < mDataList.size() - 1
					&& mDataList.get(position + 1).getLevel() == 1) {
				line.setVisibility(View.INVISIBLE);
			}
			// The corner decoration shows only on a level-2 row sitting directly under a level-1
			// row, or on the first row.
			if (position > 0 && mDataList.get(position - 1).getLevel() != 1) {
				corners.setVisibility(View.INVISIBLE);
			} else
				corners.setVisibility(View.VISIBLE);
			text.setTextSize(15);
			if (expanded) {
				icon.setImageResource(R.drawable.img_practice_leaf2_press);
			} else {
				if ("0".equals(bean.getIsHaveChilds())) {
					icon.setImageResource(R.drawable.img_practice_leaf2_no_expand);
				} else {
					icon.setImageResource(R.drawable.img_practice_leaf2);
				}
			}
			if (next == null || next.getLevel() == 1) {
				lower.setVisibility(View.VISIBLE);
			} else {
				lower.setVisibility(View.VISIBLE);
			}
			if (prev == null || prev.getLevel() == 1) {
				upper.setVisibility(View.VISIBLE);
			} else {
				upper.setVisibility(View.VISIBLE);
			}
		} else {
			// Covers level 3 and any deeper level.
			if (position < mDataList.size() - 1
					&& mDataList.get(position + 1).getLevel() == 1) {
				line.setVisibility(View.INVISIBLE);
			}
			corners.setVisibility(View.GONE);
			content.setBackgroundColor(mContext.getResources().getColor(
					R.color.color_e0e0e4));
			content.setPadding(DensityUtil.dip2px(mContext, 17), 0, 0, 0);
			text.setTextSize(15);
			if (next == null || next.getLevel() == 1) {
				icon.setImageResource(R.drawable.img_practice_leaf3);
				lower.setVisibility(View.VISIBLE);
			} else {
				icon.setImageResource(R.drawable.img_practice_leaf3);
				lower.setVisibility(View.VISIBLE);
			}
			// The upper connector is hidden when there is no previous row or the previous row is
			// top-level.
			if (prev == null || prev.getLevel() == 1) {
				upper.setVisibility(View.INVISIBLE);
			} else {
				upper.setVisibility(View.VISIBLE);
			}
		}

		// The bottom area appears for an expanded row whose children have not yet arrived through
		// appendChildren. Its padding matches the row's own indentation.
		if (expanded && !mLoadedList.get(bean.getCategoryID())) {
			if (level == 1) {
				bottom.setPadding(0, 0, 0, 0);
			} else if (level == 2) {
				bottom.setPadding(DensityUtil.dip2px(mContext, 17), 0, 0, 0);
			} else if (level == 3) {
				bottom.setPadding(DensityUtil.dip2px(mContext, 17), 0, 0, 0);
			}
			bottom.setVisibility(View.VISIBLE);
			// The bottom line is dropped for top-level rows and when the next row is top-level or
			// absent.
			if (level == 1 || next == null || next.getLevel() == 1) {
				bottom_line.setVisibility(View.GONE);
			} else
				bottom_line.setVisibility(View.VISIBLE);
		} else {
			bottom.setVisibility(View.GONE);
		}

		// A new listener is set on every bind so it captures this row's bean and not the one the
		// recycled view last showed.
		enter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.startExam(bean.getParentID(),
							bean.getCategoryID(), bean.getCategoryName());
				}
			}
		});
		return convertView;
	}

	/**
	 * Replaces all records and resets both expansion and loaded flags, so every row starts
	 * collapsed and unloaded.
	 */
	public void setData(ArrayList<Category> data) {
		mRawDataList.clear();
		mLoadedList.clear();
		mExpandedList.clear();
		mRawDataList.addAll(data);
		rebuildData();
		notifyDataSetChanged();
	}

	/**
	 * Empties both lists but keeps the expansion and loaded flags.
	 */
	public void clear() {
		mRawDataList.clear();
		mDataList.clear();
		notifyDataSetChanged();
	}
	/**
	 * Also clears the loaded flag for id, so a later appendChildren for that id is accepted again.
	 */
	public void clear(int id) {
		mRawDataList.clear();
		mDataList.clear();
		if(mLoadedList.get(id)){
			mLoadedList.put(id, false);
		}
		notifyDataSetChanged();
	}
	/**
	 * Ignores null and ids already loaded; an empty list still marks the id loaded. Children go
	 * right after the parent, e.g. raw [A(5), B(9)] with appendChildren(5, [c1, c2]) gives [A, c1,
	 * c2, B]. If the parent is not found, the index stays 0 and the children go to the front. They
	 * become visible only once the parent is expanded.
	 */
	public void appendChildren(int id, List<Category> list) {
		if (list == null || mLoadedList.get(id)) {
			return;
		}
		mLoadedList.put(id, true);
		if (list.isEmpty()) {
			return;
		}
		int index = 0;
		int size = mRawDataList.size();
		for (int i = 0; i < size; i++) {
			if (mRawDataList.get(i).getCategoryID() == id) {
				index = i + 1;
				break;
			}
		}
		mRawDataList.addAll(index, list);
		rebuildData();
	}

	/**
	 * Returns early when nothing changes, so no rebuild or redraw happens.
	 */
	public void expand(int id) {
		if (mExpandedList.get(id)) {
			return;
		}
		mExpandedList.put(id, true);
		rebuildData();
	}

	public void collapse(int id) {
		if (!mExpandedList.get(id)) {
			return;
		}
		mExpandedList.put(id, false);
		rebuildData();
	}

	/**
	 * Always flips the flag and rebuilds, unlike expand and collapse.
	 */
	public void toggle(int id) {
		boolean value = mExpandedList.get(id);
		mExpandedList.put(id, !value);
		rebuildData();
	}

	// Visible rows are top-level items and children of expanded parents;
	// items under a collapsed parent get collapsed as well.
	private void rebuildData() {
		// The same list object is reused, so getCount and getItem always read the current rows.
		if (mDataList == null) {
			mDataList = new ArrayList<Category>();
		} else {
			mDataList.clear();
		}
		for (Category category : mRawDataList) {
			int parentid = category.getParentID();
			// A deeper record is shown only when its direct parent is flagged expanded; records
			// with a null level are never shown.
			if (category.getLevel() != null
					&& (category.getLevel() == 1 || mExpandedList
							.get(parentid))) {
				// collapse below can re-enter rebuildData, which refills mDataList before this
				// loop resumes. This check keeps the resumed pass from adding rows twice.
				if (!mDataList.contains(category)) {
					mDataList.add(category);
				}
			} else if (category.getLevel() != null) {
				if (!mExpandedList.get(parentid)) {
					collapse(category.getCategoryID());
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Swaps the drawable on every row's action icon and redraws.
	 */
	public void updateAction(int resId) {
		this.mActionResId = resId;
		notifyDataSetChanged();
	}

}
