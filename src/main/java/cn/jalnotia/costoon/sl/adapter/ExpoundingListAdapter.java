/*
 * Lists questions and also serves as its own empty state. When there are no questions it reports
 * one row, marks it disabled, and draws a placeholder with two optional lines of text and an
 * optional image. Questions arrive through addQuestionList, and the updateEmpty overloads set the
 * placeholder content. getView chooses a layout from isEnabled and reuses a recycled view only
 * when its tag holds the matching holder type.
 */
package cn.jalnotia.costoon.sl.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalnotia.bean.Question;
import cn.jalnotia.guokao.R;

import java.util.List;

public class ExpoundingListAdapter extends BaseAdapter {
	private final Context mContext;
	private List<Question> mQuestionList;
	/**
	 * Used as the prefix of each row label. For example, tags "Q" at position 2 gives "Q(3)".
	 */
	private String mTags;
	private LayoutInflater mInflater;
	/**
	 * Stored after mutate(), so changes such as running an animation do not touch the state shared
	 * with other users of the same drawable resource.
	 */
	private Drawable mEmptyDrawable;
	private String mEmptyString1;
	private String mEmptyString2;

	public ExpoundingListAdapter(Context context, String tags) {
		mContext = context;
		mTags = tags;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * The first call adopts the caller's list object itself, and later calls append into that same
	 * object. A null list on the first call leaves the adapter empty.
	 */
	public void addQuestionList(List<Question> list) {
		if (mQuestionList != null) {
			mQuestionList.addAll(list);
		} else {
			mQuestionList = list;
		}
		notifyDataSetChanged();
	}

	/**
	 * mQuestionList stays null until addQuestionList has run, so call this only after that.
	 */
	public void clear() {
		mQuestionList.clear();
		notifyDataSetChanged();
	}

	/**
	 * A null image makes mutate() throw; the exception is caught and the placeholder image is then
	 * hidden.
	 */
	public void updateEmpty(String empty1, String empty2, Drawable emptyImage) {
		mEmptyString1 = empty1;
		mEmptyString2 = empty2;
		try {
			mEmptyDrawable = emptyImage.mutate();
		} catch (Exception e) {
			mEmptyDrawable = null;
		}
		notifyDataSetChanged();
	}

	/**
	 * An invalid resource id throws inside the try, which leaves no image rather than crashing.
	 */
	public void updateEmpty(String empty1, String empty2, int emptyImage) {
		mEmptyString1 = empty1;
		mEmptyString2 = empty2;
		try {
			mEmptyDrawable = mContext.getResources().getDrawable(emptyImage)
					.mutate();
		} catch (Exception e) {
			mEmptyDrawable = null;
		}
		notifyDataSetChanged();
	}

	/**
	 * Each lookup is guarded separately, so a bad id hides only its own line or the image, not the
	 * whole placeholder.
	 */
	public void updateEmpty(int empty1, int empty2, int emptyImage) {
		try {
			mEmptyString1 = mContext.getString(empty1);
		} catch (Exception e) {
			mEmptyString1 = null;
		}
		try {
			mEmptyString2 = mContext.getString(empty2);
		} catch (Exception e) {
			mEmptyString2 = null;
		}
		try {
			mEmptyDrawable = mContext.getResources().getDrawable(emptyImage)
					.mutate();
		} catch (Exception e) {
			mEmptyDrawable = null;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		if (mQuestionList != null) {
			count = mQuestionList.size();
		}
		// Returns 1 for a null or empty list so the placeholder row exists. For example, 0
		// questions gives 1, and 5 questions gives 5.
		return (count <= 0) ? 1 : count;
	}

	@Override
	public Object getItem(int position) {
		// With an empty list, placeholder position 0 returns null here.
		return (mQuestionList != null && position < mQuestionList.size()) ? mQuestionList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// isEnabled is false at every position exactly when the list is empty, so this branch
		// draws only the placeholder.
		if (!isEnabled(position)) {
			EmptyViewHolder holder;
			// Both row kinds come from this adapter, so a recycled view may carry the other holder
			// type. The instanceof check makes such a view get inflated fresh.
			if (convertView != null && convertView.getTag() != null
					&& convertView.getTag() instanceof EmptyViewHolder) {
				holder = (EmptyViewHolder) convertView.getTag();
			} else {
				holder = new EmptyViewHolder();
				convertView = mInflater.inflate(R.layout.empty_view, parent,
						false);
				holder.textShow1 = (TextView) convertView
						.findViewById(R.id.textview_show1);
				holder.textShow2 = (TextView) convertView
						.findViewById(R.id.textview_show2);
				holder.imgEmoji = (ImageView) convertView
						.findViewById(R.id.imageview_emoji);
				convertView.setTag(holder);
			}
			if (TextUtils.isEmpty(mEmptyString1)) {
				holder.textShow1.setVisibility(View.GONE);
			} else {
				holder.textShow1.setVisibility(View.VISIBLE);
				holder.textShow1.setText(mEmptyString1);
			}
			if (TextUtils.isEmpty(mEmptyString2)) {
				holder.textShow2.setVisibility(View.GONE);
			} else {
				holder.textShow2.setVisibility(View.VISIBLE);
				holder.textShow2.setText(mEmptyString2);
			}
			if (mEmptyDrawable == null) {
				holder.imgEmoji.setVisibility(View.GONE);
			} else {
				holder.imgEmoji.setVisibility(View.VISIBLE);
				final Drawable drawable = mEmptyDrawable;
				holder.imgEmoji.setImageDrawable(drawable);
				// Starting is deferred with post until after getView returns and the image view
				// has its drawable.
				if (drawable != null && drawable instanceof AnimationDrawable) {
					holder.imgEmoji.post(new Runnable() {
						@Override
						public void run() {
							((AnimationDrawable) drawable).start();
						}
					});
				}
			}
		} else {
			ViewHolder holder;
			if (convertView != null && convertView.getTag() != null
					&& convertView.getTag() instanceof ViewHolder) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.expounding_list_item,
						parent, false);
				holder.imgPractice = (ImageView) convertView
						.findViewById(R.id.img_practice);
				holder.textName = (TextView) convertView
						.findViewById(R.id.textview_name);
				holder.textTitle = (TextView) convertView
						.findViewById(R.id.textview_title);
				convertView.setTag(holder);
			}
			// A missing paper or display name clears the title, so a recycled row does not keep an
			// old title.
			if (mQuestionList.get(position).getPaper() != null
					&& mQuestionList.get(position).getPaper().getDisplayName() != null) {
				holder.textTitle.setText(mQuestionList.get(position).getPaper()
						.getDisplayName());
			} else {
				holder.textTitle.setText(null);
			}
			holder.textName.setText(mTags + "(" + (position + 1) + ")");
		}
		return convertView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// The result depends only on the list and not on the position: every row is enabled, or
		// the single placeholder is not.
		return (mQuestionList != null && !mQuestionList.isEmpty());
	}

	class EmptyViewHolder {
		ImageView imgEmoji;
		TextView textShow1;
		TextView textShow2;
	}

	class ViewHolder {
		ImageView imgPractice;
		TextView textName;
		TextView textTitle;
	}
}
