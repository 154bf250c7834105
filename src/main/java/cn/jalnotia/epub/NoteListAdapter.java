/*
 * Shows a list of notes, newest order reversed from the given list, under one empty sticky header.
 * Each row shows a colour indicator, the title of the book section the note points to, a relative
 * creation time, the highlighted text and an optional note line. The EPUB package used for titles
 * is looked up once, from ContainerHolder, by container id.
 */
package cn.jalnotia.epub;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalnotia.bean.Notes;
import cn.jalnotia.guokao.R;
import cn.jalnotia.utils.SimpleDateUtils;

import java.util.Collections;
import java.util.List;

import org.readium.sdk.android.Container;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class NoteListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private final Context context;
    private final List<Notes> mData;
    private org.readium.sdk.android.Package mPackage;
    /**
     * Reverses the caller's list in place and keeps that same list, so later changes to it show up
     * here.
     */
    public NoteListAdapter(Context context, List<Notes> list,long containerId) {
        this.context = context;
        Collections.reverse(list);
        mData = list;
        Container container = ContainerHolder.getInstance().get(containerId);
        // With no container for this id, mPackage stays null and every row's title is blank.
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
        
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.epub_note_item, parent, false);
            
            holder.indicator = (ImageView) convertView.findViewById(R.id.indicator);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.data = (TextView) convertView.findViewById(R.id.data);
            holder.note = (TextView) convertView.findViewById(R.id.note);
            
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        
        if (position >= 0 && position < mData.size()) {
            Notes bookmark = mData.get(position);
	    		// Colour codes 1–5 pick red, yellow, green, blue or purple; any other code shows
	    		// yellow.
	    		switch (bookmark.getNotesColor()) {
				case 1:
					holder.indicator.setImageResource(R.drawable.epub_note_red_small);
					break;
				case 2:
					holder.indicator.setImageResource(R.drawable.epub_note_yellow_small);
					break;
				case 3:
					holder.indicator.setImageResource(R.drawable.epub_note_green_small);
					break;
				case 4:
					holder.indicator.setImageResource(R.drawable.epub_note_blue_small);
					break;
				case 5:
					holder.indicator.setImageResource(R.drawable.epub_note_purple_small);
					break;
				default:
					holder.indicator.setImageResource(R.drawable.epub_note_yellow_small);
					break;
				}

            // The title comes from the spine item whose idref the note stores.
            holder.title.setText(mPackage != null ? mPackage.getSpineItem(bookmark.getNotesIdRef()).getTitle() : null);
            holder.date.setText(SimpleDateUtils.JudgeTimeForBefore(bookmark.getCreateTime()));
            holder.data.setText(bookmark.getNotesRemarks());
            // The note line appears only when the note has content, prefixed with a note label.
            if (TextUtils.isEmpty(bookmark.getNotesContents())) {
            	holder.note.setVisibility(View.GONE);
			} else {
				holder.note.setText("笔记: "+bookmark.getNotesContents());
				holder.note.setVisibility(View.VISIBLE);
			}
        } else {
        	holder.indicator.setImageDrawable(null);
            holder.title.setText(null);
            holder.date.setText(null);
            holder.data.setText(null);
        }
        
        return convertView;
    }
    
    public final class ViewHolder{
        public ImageView indicator;
        public TextView title;
        public TextView date;
        public TextView data;
        public TextView note;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // An empty View is used as the header, since every row shares header id 0.
        return convertView == null ? new View(context) : convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // All rows fall into a single header group.
        return 0;
    }

}
