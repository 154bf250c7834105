// Stand-in for com.photoselector.ui.AlbumAdapter of the PhotoSelector library (served by no
// registry): the rows of AlbumActivity's album list.
package com.photoselector.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalnotia.guokao.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.photoselector.model.AlbumModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per album: its newest image as the cover, its name and its image count.
 */
public class AlbumAdapter extends BaseAdapter {

	private Context mContext;
	private List<AlbumModel> mAlbums;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions;

	public AlbumAdapter(Context context, List<AlbumModel> albums) {
		mContext = context;
		mAlbums = albums;
		mOptions = new DisplayImageOptions.Builder().considerExifParams(true)
				.showImageOnLoading(R.drawable.ic_picture_loading)
				.showImageOnFail(R.drawable.ic_picture_loading)
				.cacheInMemory(true).cacheOnDisk(false).build();
	}

	/**
	 * Replaces the rows with the given albums.
	 */
	public void update(List<AlbumModel> albums) {
		mAlbums = new ArrayList<AlbumModel>(albums);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mAlbums.size();
	}

	@Override
	public Object getItem(int position) {
		return mAlbums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.photoselector_album_item, parent, false);
			holder = new ViewHolder();
			holder.imgCover = (ImageView) convertView.findViewById(R.id.iv_album_cover);
			holder.txtName = (TextView) convertView.findViewById(R.id.tv_album_name);
			holder.txtCount = (TextView) convertView.findViewById(R.id.tv_album_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AlbumModel album = mAlbums.get(position);
		holder.txtName.setText(album.getName());
		holder.txtCount.setText("(" + album.getCount() + ")");
		if (album.getRecent() != null) {
			mImageLoader.displayImage("file://" + album.getRecent(), holder.imgCover, mOptions);
		} else {
			holder.imgCover.setImageResource(R.drawable.ic_picture_loading);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView imgCover;
		TextView txtName;
		TextView txtCount;
	}
}
