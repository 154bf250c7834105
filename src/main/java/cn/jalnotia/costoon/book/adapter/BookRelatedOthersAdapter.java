/*
 * Shows one list of related books followed by related videos, both taken from a
 * BookAndMultiVideoList passed to updateForm, which swaps in both lists and triggers a redraw.
 * getCount, getItem and getView all map a row position the same way: every book comes first, then
 * every video. getView reuses ViewHolder rows and sizes the thumbnail for the item kind. It shows
 * a section header on the first row of each section and routes taps on the download area to
 * BookDownLoadListener, as onDownLoadClick for a book or onPlayClick for a video. Thumbnails load
 * through the shared ImageLoader with a placeholder for each kind, fading in only the first time a
 * URI completes.
 */
package cn.jalnotia.costoon.book.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.jalnotia.bean.BookAndMultiVideoList;
import cn.jalnotia.bean.BookInfo;
import cn.jalnotia.bean.MultiVideo;
import cn.jalnotia.guokao.R;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.utils.DensityUtil;
import cn.jalnotia.utils.QiNiuImageUtils;

import com.makeramen.RoundedImageView;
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
 * @Description: 相关图书ListView适配器
 *
 */
public class BookRelatedOthersAdapter extends BaseAdapter{

	/**
	 * Book section, shown first; null until updateForm and then counted as empty by every lookup.
	 */
	private List<BookInfo> mBookInfoList;
	/**
	 * Video section, whose positions start right after the last book.
	 */
	private List<MultiVideo> mMultiVideoInfoList;
	private final Context mContext;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	/**
	 * The book and video options differ only in the placeholder drawable used while loading, for
	 * an empty URI and on failure; both decode RGB_565 and cache in memory and on disk.
	 */
	private DisplayImageOptions mOptionsBook;
	private DisplayImageOptions mOptionsVideo;
	/**
	 * One listener instance serves every row; the set of URIs it has animated is static, so it is
	 * shared by all instances of this adapter.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Receives row taps; it may be null, so both click handlers check it before calling.
	 */
	private BookDownLoadListener mBookDownLoadListener;
	
	public BookRelatedOthersAdapter(Context context, BookDownLoadListener listener) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mBookDownLoadListener = listener;
		//imageloader
		mImageLoader = ImageLoader.getInstance();
		mOptionsBook = new DisplayImageOptions.Builder()
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageOnLoading(R.drawable.default_book_background)
		.showImageForEmptyUri(R.drawable.default_book_background)
		.showImageOnFail(R.drawable.default_book_background)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
		mOptionsVideo = new DisplayImageOptions.Builder()
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageOnLoading(R.drawable.default_video_background)
		.showImageForEmptyUri(R.drawable.default_video_background)
		.showImageOnFail(R.drawable.default_video_background)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
		
	}

	// 更新列表
	public void updateForm(BookAndMultiVideoList form) {
		// Both references are replaced together, and a null list from the form counts as an empty
		// section.
		mBookInfoList = form.getTheBookInfos();
		mMultiVideoInfoList = form.getTheMultiVideos();
		notifyDataSetChanged();
	}
	
	/**
	 * Callback for the row action: books report onDownLoadClick and videos report onPlayClick.
	 */
	public interface BookDownLoadListener{
		public void onDownLoadClick(BookInfo bookinfo);
		public void onPlayClick(MultiVideo multivideo);
	}
	

	// 设置进度
	public void setProgress(Map<String, Long> map_downloadprogress) {
		// Only asks the list to redraw, so visible rows are rebound through getView from the
		// current lists.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Total of both sections; for example, 3 books and 2 videos give 5 rows.
		int num = 0;
		if(mBookInfoList != null){
			num += mBookInfoList.size();
		}
		if(mMultiVideoInfoList != null){
			num += mMultiVideoInfoList.size();
		}
		return num;
	}

	@Override
	public Object getItem(int position) {
		// sum is the running end of the sections seen so far, so position - sum + size is the
		// index inside the matched section. With 3 books and 2 videos, position 4 passes the books
		// (sum 3), stops at videos (sum 5), and yields index 4 - 5 + 2 = 1, the second video.
		// Positions past the end return null.
		int sum = 0;
		if(mBookInfoList != null){
			int booknum = mBookInfoList.size();
			sum += booknum;
			if(sum > position){
				return mBookInfoList.get(position - sum + booknum);
			}
		}
		if(mMultiVideoInfoList != null){
			int videonum = mMultiVideoInfoList.size();
			sum += videonum;
			if(sum > position){
				return mMultiVideoInfoList.get(position - sum + videonum);
			}
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Stays 0 when getItem returns null, that is, when the position is out of range.
		long id = 0;
		Object object = getItem(position);
		if(object != null){
			if(object instanceof BookInfo){
				BookInfo bookinfo = (BookInfo) getItem(position);
				id = bookinfo.getBookID();
			}else if(object instanceof MultiVideo){
				MultiVideo multivideo = (MultiVideo) getItem(position);
				id = multivideo.getID();
			}
		}
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates a new row only when there is nothing to recycle or the recycled view's tag is
		// not a ViewHolder.
		if (convertView == null || convertView.getTag() == null
				|| !(convertView.getTag() instanceof ViewHolder)) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.book_relatedothers_list_item_new, parent,
					false);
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
			holder.download = (View) convertView
					.findViewById(R.id.layout_download);
			holder.btnDownLoad = (TextView)convertView
					.findViewById(R.id.button_download);
			holder.lineBookInfo = (LinearLayout)convertView
					.findViewById(R.id.linearlayout_bookinfo);
			holder.lineDownLoad = (LinearLayout)convertView
					.findViewById(R.id.linearlayout_download);
			holder.pgDownLoad = (ProgressBar)convertView
					.findViewById(R.id.progressbar_download);
			holder.textDownLoad = (TextView)convertView
					.findViewById(R.id.text_download);
			holder.textSpeed = (TextView)convertView
					.findViewById(R.id.text_speed);
			holder.lineTop = (LinearLayout)convertView
					.findViewById(R.id.top);
			holder.textTitle = (TextView)convertView
					.findViewById(R.id.textview_title);
			holder.imgPlay = (ImageView) convertView
					.findViewById(R.id.imagebutton_play);
			holder.lineContent = (LinearLayout)convertView
					.findViewById(R.id.content);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Cancels any load still pending for this recycled image view, so an image requested by
		// the row's previous item cannot land after rebinding.
		mImageLoader.cancelDisplayTask(holder.imgAvatar);
		
		int sum = 0;
		BookInfo bookinfo = null;
		MultiVideo multivideo = null;
		// Hidden on every bind, and neither branch below makes it visible again.
		holder.download.setVisibility(View.GONE);		//隐藏
		// Same section mapping as getItem; bookinfo is set only when the position falls inside the
		// book section.
		if(mBookInfoList != null){
			int booknum = mBookInfoList.size();
			sum += booknum;
			if(sum > position){
				bookinfo = mBookInfoList.get(position - sum + booknum);
				// Index 0 in the section is the first book, so it carries the "相关图书" header. Other
				// rows hide the header so that a recycled first row does not keep it.
				if((position - sum + booknum) == 0){
					holder.lineTop.setVisibility(View.VISIBLE);
					holder.textTitle.setText("相关图书");
				}else{
					holder.lineTop.setVisibility(View.GONE);
				}
			}
		}
		// Checked only when no book matched, which continues the running sum into the video
		// section.
		if(bookinfo == null && mMultiVideoInfoList != null){
			int videonum = mMultiVideoInfoList.size();
			sum += videonum;
			if(sum > position){
				multivideo = mMultiVideoInfoList.get(position - sum + videonum);
				if((position - sum + videonum) == 0){
					holder.lineTop.setVisibility(View.VISIBLE);
					holder.textTitle.setText("相关课程");
				}else{
					holder.lineTop.setVisibility(View.GONE);
				}
			}
		}
		if(null != bookinfo){
			mImageLoader.displayImage(
					QiNiuImageUtils.getThumbnailUrl(mContext, bookinfo.getImgPath01(), 1),
					holder.imgAvatar, mOptionsBook,
					animateFirstListener);
			
	        // The cover is set to 72x96 dp with square corners on every bind, because a recycled
	        // row may still have the video size and rounding.
	        ViewGroup.LayoutParams paramsImgAvatar = holder.imgAvatar.getLayoutParams();
	        // Changes the height and width to the specified *pixels*
	        paramsImgAvatar.width = DensityUtil.dip2px(MotoonApplication.getInstance(), 72);
	        paramsImgAvatar.height = DensityUtil.dip2px(MotoonApplication.getInstance(), 96);
	        holder.imgAvatar.setLayoutParams(paramsImgAvatar);
	        ((RoundedImageView)holder.imgAvatar).setCornerRadius(0f);
			holder.textName.setText(bookinfo.getBookName());
			holder.textName.setIncludeFontPadding(true);
			holder.textReadTimes.setText(String.format(mContext
					.getResources().getString(R.string.textview_readtimes),
					bookinfo.getDownCount()));
			holder.ratingBarStar.setRating(Float.valueOf(bookinfo.getStar()));
			
			// visible
			holder.lineDownLoad.setVisibility(View.INVISIBLE);
			holder.lineBookInfo.setVisibility(View.VISIBLE);
			//隐藏播放按钮
			holder.imgPlay.setVisibility(View.GONE);
			
			// Final copy so that the anonymous click handler captures this row's book.
			final BookInfo mbookinfo = bookinfo;
			holder.download.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(mBookDownLoadListener != null){
						mBookDownLoadListener.onDownLoadClick(mbookinfo);
					}
				}
				
			});
			// Background set in both branches, so each recycled row gets the same background.
			holder.lineContent.setBackgroundResource(R.drawable.item_background);		//正常
		}else if(null != multivideo){
			final MultiVideo multiVideo = multivideo;
			mImageLoader.displayImage(
					QiNiuImageUtils.getThumbnailUrl(mContext, multivideo.getImgPath(), 2),
					holder.imgAvatar, mOptionsVideo,
					animateFirstListener);
	        // The video thumbnail is set to 104x72 dp with a 4 dp corner radius, which overrides
	        // any cover sizing left on a recycled row.
	        ViewGroup.LayoutParams paramsImgAvatar = holder.imgAvatar.getLayoutParams();
	        // Changes the height and width to the specified *pixels*
	        paramsImgAvatar.width = DensityUtil.dip2px(MotoonApplication.getInstance(), 104);
	        paramsImgAvatar.height = DensityUtil.dip2px(MotoonApplication.getInstance(), 72);
	        holder.imgAvatar.setLayoutParams(paramsImgAvatar);
	        ((RoundedImageView)holder.imgAvatar).setCornerRadius((float) DensityUtil.dip2px(MotoonApplication.getInstance(), 4));
			holder.textName.setText(multivideo.getMultiVideoName());
			// Font padding is off for videos and on for books, so each branch sets it explicitly.
			holder.textName.setIncludeFontPadding(false);
			holder.textReadTimes.setText(String.format(mContext
					.getResources().getString(R.string.textview_playtimes),
					multivideo.getDownCount()));
			holder.ratingBarStar.setRating(Float.valueOf(multivideo.getStar()));
			
			// visible
			holder.lineDownLoad.setVisibility(View.INVISIBLE);
			holder.lineBookInfo.setVisibility(View.VISIBLE);
			//显示播放按钮
			holder.imgPlay.setVisibility(View.VISIBLE);
			//按钮文字
			holder.btnDownLoad.setText("播放");
			// A fresh handler on each bind, so the tap reports the video now shown rather than an
			// earlier occupant of the row.
			holder.download.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(mBookDownLoadListener != null){
						mBookDownLoadListener.onPlayClick(multiVideo);
					}
				}
				
			});
			holder.lineContent.setBackgroundResource(R.drawable.item_background);		//正常
		}
		return convertView;
	}
	
	/**
	 * Fades an image in over 500 ms the first time its URI completes, and later loads of that URI
	 * appear without animation. The synchronized static list records each URI once and grows with
	 * every new one.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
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
	 * Views looked up once per inflated row and kept in the row's tag, so that recycling skips
	 * repeated findViewById calls.
	 */
	class ViewHolder {
		public ImageView imgAvatar;
		public TextView textName;
		public TextView textReadTimes;
		TextView textStar;
		RatingBar ratingBarStar;
		View download;
		TextView btnDownLoad;
		LinearLayout lineBookInfo;
		LinearLayout lineDownLoad;
		ProgressBar pgDownLoad;
		TextView textDownLoad;
		TextView textSpeed;
		LinearLayout lineTop;
		TextView textTitle;
		ImageView imgPlay;
		LinearLayout lineContent;
	}
	

}
