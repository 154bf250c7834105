package cn.jalnotia.epub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalnotia.bean.Notes;
import cn.jalnotia.guokao.R;
import cn.jalnotia.utils.SimpleDateUtils;

import java.util.Collections;
import java.util.List;

import org.readium.sdk.android.Container;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Shows the bookmarks, newest first, under a single empty header: chapter title, time and the
 * text at the start of the bookmarked page. Rows use the note row layout without the colour mark
 * and the note line.
 */
public class BookmarkListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private final Context context;
    private final List<Notes> mData;
    private org.readium.sdk.android.Package mPackage;

    public BookmarkListAdapter(Context context, List<Notes> list, long containerId) {
        this.context = context;
        // Reversed in place, as NoteListAdapter does, so the caller's list keeps matching the rows.
        Collections.reverse(list);
        mData = list;
        Container container = ContainerHolder.getInstance().get(containerId);
        if (container != null) {
            mPackage = container.getDefaultPackage();
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.epub_note_item, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.data = (TextView) convertView.findViewById(R.id.data);
            convertView.findViewById(R.id.indicator).setVisibility(View.GONE);
            convertView.findViewById(R.id.note).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Notes bookmark = mData.get(position);
        // The title comes from the spine item named by the bookmark's idref.
        holder.title.setText(mPackage.getSpineItem(bookmark.getNotesIdRef()).getTitle());
        holder.date.setText(SimpleDateUtils.JudgeTimeForBefore(bookmark.getCreateTime()));
        holder.data.setText(bookmark.getNotesRemarks());
        return convertView;
    }

    public final class ViewHolder {
        public TextView title;
        public TextView date;
        public TextView data;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        return convertView == null ? new View(context) : convertView;
    }

    @Override
    public long getHeaderId(int position) {
        return 0;
    }
}
