/*
 * Binds MultiVideo records to ListView rows showing a thumbnail, name, play count and star rating.
 * Data arrives through updateList and is removed through clear, and each call is followed by
 * notifyDataSetChanged. getView reuses rows through a ViewHolder tag, cancels any pending
 * thumbnail load on the reused image view, then loads the new thumbnail through the shared
 * ImageLoader with default-video placeholders. A static listener fades each thumbnail URI in only
 * on its first successful load.
 */
package cn.jalnotia.costoon.search.adapter;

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

public class MulitVideoSearchListAdapter extends BaseAdapter{
	/**
	 * Shared by every row of this adapter; its URI list is separate from the book adapter's, since
	 * each nested class has its own static field.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private LayoutInflater mInflater;
	private final Context mContext;
	private List<MultiVideo> mMultiVideo;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	public MulitVideoSearchListAdapter(Context context){
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
    	imageLoader = ImageLoader.getInstance();
    	// Loading, empty-URI and failure states all show the default video image, and results are
    	// cached in memory and on disk.
    	options = new DisplayImageOptions.Builder().considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.default_video_background)
                .showImageForEmptyUri(R.drawable.default_video_background)
                .showImageOnFail(R.drawable.default_video_background)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
	}
	
	/**
	 * The first list is adopted by reference, and later batches are appended into it.
	 */
	public void updateList(List<MultiVideo> multivideo) {
		if (mMultiVideo != null) {
			mMultiVideo.addAll(multivideo);
		} else {
			mMultiVideo = multivideo;
		}
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// An adapter with no list yet reports zero rows.
		return mMultiVideo == null ? 0 : mMultiVideo.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this guards only a missing list; a position past the end goes straight
		// to List.get.
		return mMultiVideo != null ? mMultiVideo.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Row IDs are positions, so an item's ID changes when earlier items are removed.
		return position;
	}
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Reuses a row only when its tag is this adapter's ViewHolder; otherwise inflates
		// video_list_item_base and caches its child views.
		if (convertView != null && convertView.getTag() != null
				&& convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.video_list_item_base, parent, false);
			holder.imgAvatar = (ImageView) convertView.findViewById(R.id.img_avatar);
			holder.textName = (TextView) convertView.findViewById(R.id.text_name);
			holder.textReadTimes = (TextView) convertView.findViewById(R.id.text_readtimes);
			holder.textStar = (TextView) convertView.findViewById(R.id.text_star);
			holder.ratingBarStar = (RatingBar) convertView.findViewById(R.id.ratingbar_star);
			holder.mImgPlay = (ImageView) convertView.findViewById(R.id.imagebutton_play);
			convertView.setTag(holder);
		}

		// The reused image view may still have a load pending for the row it showed before, and
		// cancelling stops that image from landing in this row.
		imageLoader.cancelDisplayTask(holder.imgAvatar);
		// 防止数据为空导致的错误
		if (mMultiVideo.get(position) != null) {
			final MultiVideo multivideo = mMultiVideo.get(position);
			
			// The thumbnail URL comes from QiNiuImageUtils with argument 5; a null path shows the
			// default image without starting a load.
			if (multivideo.getImgPath() != null) {
				imageLoader.displayImage(QiNiuImageUtils.getThumbnailUrl(mContext, multivideo.getImgPath(), 5),
						holder.imgAvatar, options, animateFirstListener);
			} else {
				holder.imgAvatar.setImageResource(R.drawable.default_video_background);
			}
			// A null name becomes an empty string.
			holder.textName.setText(multivideo.getMultiVideoName() != null ? multivideo.getMultiVideoName() : "");// 课程名
			// The play count is formatted into the textview_playtimes string resource.
			holder.textReadTimes.setText(String.format(mContext.getResources().getString(R.string.textview_playtimes),
							Integer.valueOf(multivideo.getDownCount())));// 播放次数
			holder.ratingBarStar.setRating(Float.valueOf(multivideo.getStar()));// 分数

		}
		return convertView;
	}
	
	/**
	 * Empties the list in place, keeping the same object so later updateList calls append to it;
	 * it notifies even when no list exists.
	 */
	public void clear() {
		if (mMultiVideo != null) {
			mMultiVideo.clear();
		}
		notifyDataSetChanged();
	}

	/**
	 * Holds child view lookups on the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView imgAvatar;
		TextView textName;
		TextView textReadTimes;
		TextView textStar;
		ImageView mImgPlay;
		RatingBar ratingBarStar;
	}
	/**
	 * Fades a thumbnail in over 500 ms only the first time its URI loads successfully; null
	 * bitmaps are not recorded, so a later success still fades.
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
}
