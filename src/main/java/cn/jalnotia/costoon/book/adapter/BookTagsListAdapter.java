/*
 * Lists books for a tag, page by page: addBookList appends each batch and clear empties the list,
 * and both trigger a redraw. getView reuses ViewHolder rows, binds the cover, name, read count and
 * rating, and forwards taps on the download area to BookDownLoadListener. Covers load through the
 * shared ImageLoader with one placeholder and fade in only the first time a URI completes.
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

import cn.jalnotia.bean.BookInfo;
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

/**
 * @Description: 标签图书ListView适配器
 *
 */
public class BookTagsListAdapter extends BaseAdapter{

	/**
	 * Null until the first addBookList. After that, the list passed first is kept as is and later
	 * batches are appended into it.
	 */
	private List<BookInfo> mBookList;
	private final Context mContext;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	/**
	 * Shared by all rows, with its record of animated URIs held statically in
	 * AnimateFirstDisplayListener.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private BookDownLoadListener mBookDownLoadListener;
	
	public BookTagsListAdapter(Context context, BookDownLoadListener listener) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mBookDownLoadListener = listener;
		//imageloader
		mImageLoader = ImageLoader.getInstance();
		mOptions = new DisplayImageOptions.Builder()
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageOnLoading(R.drawable.default_book_background)
		.showImageForEmptyUri(R.drawable.default_book_background)
		.showImageOnFail(R.drawable.default_book_background)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
		
	}

	// 添加列表
	public void addBookList(List<BookInfo> mTagsBookList) {
		// The first call adopts the argument as the backing list and later calls append to it; for
		// example, two batches of 10 give a count of 20.
		if(mBookList != null){
			mBookList.addAll(mTagsBookList);
		}else{
			mBookList = mTagsBookList;
		}
		notifyDataSetChanged();
	}
	
	public interface BookDownLoadListener{
		public void onDownLoadClick(BookInfo bookinfo);
	}
	

	/**
	 * Empties the list object and keeps it for later appends; before the first add it does nothing
	 * and sends no redraw.
	 */
	public void clear(){
		if(mBookList != null){
			mBookList.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		int count = 0;
		if(mBookList != null){
			count = mBookList.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end give null, and getItemId then returns 0.
		if(mBookList != null && position < mBookList.size()){
			return mBookList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		long id = 0;
		BookInfo bookinfo = (BookInfo) getItem(position);
		if(bookinfo != null)
			id = bookinfo.getBookID();
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null || convertView.getTag() == null
				|| !(convertView.getTag() instanceof ViewHolder)) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.book_tags_list_item_new, parent,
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
			holder.lineContent = (LinearLayout)convertView
					.findViewById(R.id.content);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Stops a pending cover load for this recycled image view before it is rebound to another
		// book.
		mImageLoader.cancelDisplayTask(holder.imgAvatar);
		// Read directly from the list, so the position must be below getCount.
		final BookInfo bookinfo = mBookList.get(position);
		
		if(null != bookinfo){
			// Without an image path, the placeholder is set at once and no load is started.
			if(bookinfo.getImgPath01() != null){
				mImageLoader.displayImage(
					QiNiuImageUtils.getThumbnailUrl(mContext, bookinfo.getImgPath01(), 1),
					holder.imgAvatar, mOptions,
					animateFirstListener);
			}else{
				holder.imgAvatar.setImageResource(R.drawable.default_book_background);
			}
			holder.textName.setText(bookinfo.getBookName());
			holder.textReadTimes.setText(String.format(mContext
					.getResources().getString(R.string.textview_readtimes),
					bookinfo.getDownCount()));
			holder.ratingBarStar.setRating(Float.valueOf(bookinfo.getStar()));
			
			// visible
			holder.lineDownLoad.setVisibility(View.INVISIBLE);
			holder.lineBookInfo.setVisibility(View.VISIBLE);
			
			// The handler is replaced on each bind and captures the final bookinfo of the row now
			// shown.
			holder.download.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mBookDownLoadListener.onDownLoadClick(bookinfo);
				}
				
			});
			holder.lineContent.setBackgroundResource(R.drawable.item_background);		//普通
		}
		return convertView;
	}
	
	/**
	 * The same fade-in-once logic, but its static URI list belongs to this class alone.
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
	 * Views looked up once per inflated row and stored in its tag for reuse.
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
		LinearLayout lineContent;
	}
	

}
