/*
 * Backs a sticky-header list in which every row shares header id 0, so a single empty View serves
 * as the header for the whole list. Rows are inflated once and reused through a ViewHolder. The
 * holder keeps the title view and its original text colours, which getView restores on every row
 * other than the selected index, so a recycled view never carries the highlight onto another
 * entry.
 */
package cn.jalnotia.epub;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalnotia.guokao.R;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The table of contents as a flat list of titles under a single empty header. The entry of the
 * page being read (selectedIndex, -1 for none) is shown in the theme colour.
 */
public class BookListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private final Context context;
    private final List<String> mData;
    /**
     * Compared with list positions; -1, or any index past the end, highlights nothing.
     */
    private final int mSelectedIndex;

    public BookListAdapter(Context context, List<String> list, int selectedIndex) {
        this.context = context;
        mData = list;
        mSelectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        return (position >= 0 && position < mData.size()) ? mData.get(position) : null;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.epub_toc_item, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.toc_title);
            // The colours from the layout and theme, put back on rows that are not selected.
            holder.colors = holder.title.getTextColors();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(mData.get(position));
        if (position == mSelectedIndex) {
            holder.title.setTextColor(context.getResources().getColor(R.color.theme));
        } else {
            // Restoring is needed because a recycled row may have been the highlighted one.
            holder.title.setTextColor(holder.colors);
        }
        return convertView;
    }

    public final class ViewHolder {
        public TextView title;
        public ColorStateList colors;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // A bare View with no content, reused when one is offered, so the shared header shows
        // nothing.
        return convertView == null ? new View(context) : convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // One id for every position, so the list never switches to a new header.
        return 0;
    }
}
