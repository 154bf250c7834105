package cn.jalnotia.epub;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.jalnotia.bean.Notes;
import cn.jalnotia.guokao.R;

import java.util.List;

/**
 * Shows the bookmarks, newest first, under a single empty header: chapter title, time and the
 * text at the start of the bookmarked page. The rows are NoteListAdapter's without the colour mark
 * and the note line.
 */
public class BookmarkListAdapter extends NoteListAdapter {

    public BookmarkListAdapter(Context context, List<Notes> list, long containerId) {
        super(context, list, containerId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        row.findViewById(R.id.indicator).setVisibility(View.GONE);
        row.findViewById(R.id.note).setVisibility(View.GONE);
        return row;
    }
}
