/*
 * Feeds a sticky-header list with keyword search results and highlights each keyword match in a
 * result's text. Callers push state through reset, addResult, setKeyword, setComplete and
 * updateEmpty, and each of these refreshes the list. getCount, isEnabled and getView then choose
 * between real result rows and a single placeholder row. The placeholder appears only when no
 * results are held and a keyword is set, and it shows the strings and icon last passed to
 * updateEmpty. One shared header reports progress or the final count, and getData hands out a copy
 * of the results only after completion.
 */
package cn.jalnotia.epub;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalnotia.epub.model.SearchResult;
import cn.jalnotia.guokao.R;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class SearchResultAdapter extends BaseAdapter implements
		StickyListHeadersAdapter {
	private final Context context;
	private final List<SearchResult> mData;
	private LayoutInflater mInflater;

	/**
	 * Placeholder row content; a null or empty value hides the matching view in that row.
	 */
	private Drawable mEmptyDrawable;
	private String mEmptyString1, mEmptyString2;

	/**
	 * A null or empty keyword means no placeholder row and no highlighting.
	 */
	private String mKeyword;
	/**
	 * Chooses the header text and decides whether getData returns anything.
	 */
	private boolean mComplete;

	public SearchResultAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.context = context;

		mData = new ArrayList<SearchResult>();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// The layout root is cast to TextView below, so the header layout must be a TextView.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.epub_search_header, parent, false);
		}
		// An empty result list hides the header in both states, including while the placeholder
		// row is showing.
		if (mComplete) {
			if (mData.size() > 0) {
				((TextView) convertView).setVisibility(View.VISIBLE);
				((TextView) convertView)
						.setText(context.getString(
								R.string.epub_search_result_complete,
								mData.size()));
			} else {
				((TextView) convertView).setVisibility(View.GONE);
			}
		} else {
			if (mData.size() > 0) {
				((TextView) convertView).setVisibility(View.VISIBLE);
				((TextView) convertView)
						.setText(R.string.message_i00070);
			} else {
				((TextView) convertView).setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Every position shares id 0, so the list draws one sticky header above all rows.
		return 0;
	}

	public final class ViewHolder {
		public TextView title, data;
	}

	public void reset() {
		mData.clear();
		notifyDataSetChanged();
	}

	/**
	 * Appends without de-duplication, so results can arrive in several batches while a search
	 * runs.
	 */
	public void addResult(List<SearchResult> list) {
		mData.addAll(list);
		notifyDataSetChanged();
	}

	public void setKeyword(String keyword) {
		mKeyword = keyword;
		notifyDataSetChanged();
	}

	public void setComplete(boolean complete) {
		mComplete = complete;
		notifyDataSetChanged();
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False makes the list ask isEnabled for each row, which keeps the placeholder row from
		// acting like a result.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only real result positions are enabled; getView uses this same test to pick the
		// placeholder layout.
		if (position >= 0 && position < mData.size()) {
			return true;
		}
		return false;
	}

	@Override
	public int getCount() {
		int count = mData.size();
		// Example: no results with a keyword set gives 1, the placeholder at position 0; no
		// results and no keyword gives 0.
		if (count == 0) {
			if (!TextUtils.isEmpty(mKeyword)) {
				count = 1;
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		if (position >= 0 && position < mData.size()) {
			return mData.get(position);
		}
		// The placeholder position returns null instead of throwing.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class EmptyViewHolder {
		TextView textShow1, textShow2;
		ImageView imgEmoji;
	}

	public void updateEmpty(String s1, String s2, Drawable d) {
		mEmptyString1 = s1;
		mEmptyString2 = s2;
		try {
			// mutate gives this adapter its own drawable state, so starting an animation does not
			// affect other users of the same resource; a null drawable throws here and leaves the
			// image hidden.
			mEmptyDrawable = d.mutate();
		} catch (Exception e) {
			mEmptyDrawable = null;
		}
		notifyDataSetChanged();
	}

	public void updateEmpty(String s1, String s2, int iconRes) {
		mEmptyString1 = s1;
		mEmptyString2 = s2;
		try {
			// A missing resource id throws and is treated as no icon.
			mEmptyDrawable = context.getResources().getDrawable(iconRes)
					.mutate();
		} catch (Exception e) {
			mEmptyDrawable = null;
		}
		notifyDataSetChanged();
	}

	public void updateEmpty(int res1, int res2, int iconRes) {
		// Each resource is resolved separately, so one bad id blanks only its own part.
		try {
			mEmptyString1 = context.getString(res1);
		} catch (Exception e) {
			mEmptyString1 = null;
		}
		try {
			mEmptyString2 = context.getString(res2);
		} catch (Exception e) {
			mEmptyString2 = null;
		}
		try {
			mEmptyDrawable = context.getResources().getDrawable(iconRes)
					.mutate();
		} catch (Exception e) {
			mEmptyDrawable = null;
		}
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (!isEnabled(position)) {
			EmptyViewHolder holder;
			// No view types are declared, so a recycled view may hold either layout; the tag's
			// class decides whether the view is reused or a new one is inflated.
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
				if (drawable != null && drawable instanceof AnimationDrawable) {
					// Starting is posted to the view's queue so it runs after the drawable has
					// been set on the image view.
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

				convertView = LayoutInflater.from(context).inflate(
						R.layout.epub_search_item, parent, false);

				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.data = (TextView) convertView.findViewById(R.id.data);

				convertView.setTag(holder);
			}

			if (position >= 0 && position < mData.size()) {
				SearchResult sr = mData.get(position);

				holder.title.setText(sr.getTitle());

				String rawData = sr.getData();
				if (rawData == null) {
					rawData = "";
				}
				SpannableStringBuilder builder = new SpannableStringBuilder(
						rawData);
				if (!TextUtils.isEmpty(mKeyword)) {
					int next = 0, index;
					// Lowercased copies make matching case-insensitive while spans go on the
					// original text; for example, data "Apple apple" with keyword "app" gives
					// spans 0–3 and 6–9.
					String text = rawData.toLowerCase(), keyword = mKeyword.toLowerCase();
					while ((index = text.indexOf(keyword, next)) != -1) {
						builder.setSpan(
								new ForegroundColorSpan(
										getColorFromAttr(R.attr.epub_searched_item_text)),
								index, index + mKeyword.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						// The search resumes after each match, so overlapping matches are skipped:
						// "aa" in "aaaa" marks 0–2 and 2–4, not 1–3.
						next = index + mKeyword.length();
					}
				}
				holder.data.setText(builder);
			} else {
				holder.title.setText(null);
				holder.data.setText(null);
			}
		}
		return convertView;
	}

	private int getColorFromAttr(int resid) {
		int[] attrs = new int[] { resid };
		// Resolves the attribute against the context's theme and falls back to the theme color
		// resource when it is unset; the TypedArray must be recycled after reading.
		TypedArray ta = context.obtainStyledAttributes(attrs);
		int color = ta.getColor(0, context.getResources().getColor(R.color.theme));
		ta.recycle();
		return color;
	}

	public ArrayList<SearchResult> getData() {
		ArrayList<SearchResult> list;
		if (!mComplete) {
			// 搜索未完成时不返回数据
			list = null;
		} else {
			// Returns a copy, so callers cannot change the adapter's own list.
			list = new ArrayList<SearchResult>();
			list.addAll(mData);
		}
		return list;
	}
}
