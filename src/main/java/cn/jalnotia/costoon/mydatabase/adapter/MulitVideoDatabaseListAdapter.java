/*
 * Binds a list of MultiVideo items to multivideo_database_list_item rows, each showing a cover
 * image, a name, a formatted play count and a star rating. Items arrive through updateList or
 * addMultiVideoList, which append to one growing list, and clear empties it. Covers go through the
 * shared Universal Image Loader singleton with placeholder drawables and memory and disk caching.
 * A static listener fades an image URI in only the first time it loads. Rows reuse their child
 * views through a ViewHolder kept in the view's tag.
 */
package cn.jalnotia.costoon.mydatabase.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.jalnotia.bean.MultiVideo;
import cn.jalnotia.guokao.R;
import cn.jalnotia.utils.QiNiuImageUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 数据管理专用的微m版适配器。
 * 
 */
public class MulitVideoDatabaseListAdapter extends BaseAdapter {
	Map<String,Long> mDownloadProgress;
	private final Context mContext;
	private LayoutInflater mInflater;
	private List<MultiVideo> mMultiVideo;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	

	public MulitVideoDatabaseListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// Every state without a real bitmap (loading, empty URI, failure) shows
		// default_video_background. RGB_565 uses two bytes per pixel instead of the four of
		// ARGB_8888, which halves bitmap memory.
		options = new DisplayImageOptions.Builder().considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.default_video_background)
				.showImageForEmptyUri(R.drawable.default_video_background)
				.showImageOnFail(R.drawable.default_video_background).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}
	/**
	 * Appends to the current list, or keeps the given list object itself when none is held yet, so
	 * later appends and clear() change the caller's list. It does not call notifyDataSetChanged,
	 * so the rows refresh only on the next notification.
	 */
	public void updateList(List<MultiVideo> multivideo) {
		if (mMultiVideo != null) {
			mMultiVideo.addAll(multivideo);
		}else
		mMultiVideo = multivideo;
	}
	/**
	 * Merges the same way as updateList, then notifies so the list view redraws at once.
	 */
	public void addMultiVideoList(List<MultiVideo> list) {
		if (mMultiVideo != null) {
			mMultiVideo.addAll(list);
		}else
			mMultiVideo = list;
		notifyDataSetChanged();
	}
	public void setProgress(Map<String,Long> map_downloadprogress){
		this.mDownloadProgress=map_downloadprogress;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = (mMultiVideo == null ? 0 : mMultiVideo.size());
		return count <= 0 ? 0 : count;
	}

	@Override
	public Object getItem(int position) {
		return mMultiVideo == null ? null
				: mMultiVideo.get(position) == null ? null : mMultiVideo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A fresh row is inflated when there is no view to recycle or its tag is not a ViewHolder;
		// otherwise the cached child views are reused.
		if (convertView == null || convertView.getTag() == null
				|| !(convertView.getTag() instanceof ViewHolder)) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.multivideo_database_list_item, parent, false);
			holder.imgAvatar = (ImageView) convertView.findViewById(R.id.img_avatar);
			holder.textName = (TextView) convertView.findViewById(R.id.text_name);
			holder.textReadTimes = (TextView) convertView.findViewById(R.id.text_readtimes);
			holder.textStar = (TextView) convertView.findViewById(R.id.text_star);
			holder.ratingBarStar = (RatingBar) convertView.findViewById(R.id.ratingbar_star);
			holder.download = convertView.findViewById(R.id.layout_download);
			holder.btnDownLoad = (TextView) convertView.findViewById(R.id.button_download);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		imageLoader.cancelDisplayTask(holder.imgAvatar);// 改变滚动过程中图片出错的问题。
		if (mMultiVideo.get(position) != null && mMultiVideo != null) {
			MultiVideo multivideo = mMultiVideo.get(position);
			// A null image path skips the loader and sets the default drawable directly, which
			// also replaces a cover left on a recycled row. Otherwise the path is first turned
			// into a thumbnail URL by QiNiuImageUtils.
			if (multivideo.getImgPath() != null) {
				imageLoader.displayImage(QiNiuImageUtils.getThumbnailUrl(mContext, multivideo.getImgPath(),2),
					holder.imgAvatar, options, animateFirstListener);
			} else {
				holder.imgAvatar.setImageResource(R.drawable.default_video_background);
			}
			// The name falls back from display name to multi-video name. The empty-string branch
			// clears text that a recycled row may still carry.
			if (multivideo.getDisplayName() != null) {
				holder.textName.setText(multivideo.getDisplayName());
			} else if (multivideo.getMultiVideoName()!= null) {
				holder.textName.setText(multivideo.getMultiVideoName());
			} else 
				holder.textName.setText("");
			holder.textReadTimes.setText(String.format(mContext.getResources().getString(R.string.textview_playtimes),
					multivideo.getDownCount()));
			holder.ratingBarStar.setRating(multivideo.getStar());
			}
		return convertView;
	}

	class ViewHolder {
		View download;
		ImageView imgAvatar;
		TextView textName;
		TextView textReadTimes;
		TextView textStar;
		RatingBar ratingBarStar;
		TextView btnDownLoad;
	}

	/**
	 * Records each URI after its first successful load and fades that image in over 500 ms. The
	 * list is static and synchronized, so all adapter instances share it, and a URI shown again
	 * later appears without animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Empties the held list in place and notifies only when it had items, so clearing an empty or
	 * null list causes no redraw.
	 */
	public void clear() {
		if (mMultiVideo != null && mMultiVideo.size() > 0) {
			mMultiVideo.clear();
			notifyDataSetChanged();
		}
	}

}
