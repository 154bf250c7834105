/*
 * Lists MultiVideo items, each with a thumbnail loaded through Universal Image Loader, a name, a
 * play count and a star rating. The play button and the download area both send the row's item to
 * onVideoPlayClick. updateList appends pages to one list and clear empties it; each call triggers
 * a repaint. Each thumbnail fades in only the first time its URL finishes loading in the process.
 */
package cn.jalnotia.costoon.video.adapter;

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

public class MulitVideoTagsListAdapter extends BaseAdapter {

	private List<MultiVideo> mMultiVideo;

	VideoPlayListener mListener;

	protected ImageLoader imageLoader;

	DisplayImageOptions options;

	private final Context mContext;

	private LayoutInflater mInflater;

	public interface VideoPlayListener {
		public void onVideoPlayClick(MultiVideo video);
	}

	public MulitVideoTagsListAdapter(Context context, VideoPlayListener listener) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mListener = listener;

		imageLoader = ImageLoader.getInstance();

		// RGB_565 uses two bytes per pixel and keeps no alpha. The same placeholder shows while
		// loading, for an empty URI and on failure. Results are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.default_video_background)
				.showImageForEmptyUri(R.drawable.default_video_background)
				.showImageOnFail(R.drawable.default_video_background)
				.cacheInMemory(true).cacheOnDisk(true).build();

	}

	/**
	 * The first call adopts the caller's list itself; each later call adds to that same list, so
	 * pages build up in order.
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
		return mMultiVideo == null ? 0 : mMultiVideo.size();
	}

	@Override
	public Object getItem(int position) {
		return mMultiVideo.get(position);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A view is reused only if its tag is this adapter's ViewHolder; any other view is
		// replaced by a fresh inflate.
		if (convertView != null && convertView.getTag() != null
				&& convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.video_related_others_list_item, parent, false);
			holder.imgAvatar = (ImageView) convertView
					.findViewById(R.id.img_avatar);
			holder.textName = (TextView) convertView
					.findViewById(R.id.text_name);
			holder.textReadTimes = (TextView) convertView
					.findViewById(R.id.text_readtimes);
			holder.textStar = (TextView) convertView
					.findViewById(R.id.text_star);
			holder.ratingBarStar = (RatingBar) convertView
					.findViewById(R.id.ratingbar_star);
			holder.download = convertView.findViewById(R.id.layout_download);
			holder.btnDownLoad = (TextView) convertView
					.findViewById(R.id.button_download);
			holder.mImgPlay = (ImageView) convertView
					.findViewById(R.id.imagebutton_play);

			convertView.setTag(holder);
		}
		
		// Cancels any pending load for this recycled ImageView, so an image requested for an
		// earlier row cannot land in this one.
		imageLoader.cancelDisplayTask(holder.imgAvatar);

		// Runs only for positions below getCount, which is 0 while the list is null, so the list
		// is set here.
		if (mMultiVideo.get(position) != null) {
			final MultiVideo multivideo = mMultiVideo.get(position);

			if (multivideo.getImgPath() != null) {
				// A path is turned into a thumbnail URL; with no path, the placeholder is set
				// directly and no load starts.
				imageLoader.displayImage(QiNiuImageUtils.getThumbnailUrl(mContext,multivideo.getImgPath(),2), holder.imgAvatar,
						options, animateFirstListener);
			} else {
				holder.imgAvatar.setImageResource(R.drawable.default_video_background);
			}

			holder.textName.setText(multivideo.getMultiVideoName() != null ? multivideo
					.getMultiVideoName() : "");
			
			holder.textReadTimes.setText(String.format(mContext.getResources().getString(R.string.textview_playtimes), multivideo.getDownCount()));
			

			holder.ratingBarStar.setRating(Float.valueOf(multivideo.getStar()));
                
			holder.mImgPlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onVideoPlayClick(multivideo);
				}
			});
			
			// The download area calls the same callback as the play button, with the same item.
			holder.download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onVideoPlayClick(multivideo);
				}
			});
		}

		return convertView;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every adapter instance and grows with each new URI for the
		 * life of the process; synchronizedList guards each add and contains call.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades the image in over 500 ms, then records the URI so that later loads of
					// it show without the animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * One listener instance serves every row; the URI it receives tells the rows apart.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	class ViewHolder {
		ImageView imgAvatar;
		TextView textName;
		TextView textReadTimes;
		TextView textStar;
		RatingBar ratingBarStar;
		View download;
		TextView btnDownLoad;
		ImageView mImgPlay;

	}

	public void clear() {
		// The list stays null until the first updateList, so there is nothing to empty before
		// then. It also empties the list passed to the first updateList.
		if (mMultiVideo != null) {
			mMultiVideo.clear();
		}
		notifyDataSetChanged();
	}

}
