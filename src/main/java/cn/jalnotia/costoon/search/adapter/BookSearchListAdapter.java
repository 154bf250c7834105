/*
 * Binds a list of BookInfo records to ListView rows showing each book's cover thumbnail, name,
 * read count and star rating. Books named in a progress map also get a download panel with size,
 * percentage and speed. Callers feed data through addBookList, clear and setProgress, and each of
 * these calls notifyDataSetChanged so the list runs getView again. getView shares two maps keyed
 * by book path that remember the last size and time seen, so speed comes from the change between
 * successive redraws. Covers load through the shared ImageLoader, and a static listener fades each
 * URI in only once.
 */
package cn.jalnotia.costoon.search.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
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
import cn.jalnotia.service.DownLoadService;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.utils.DirectoryUtil;
import cn.jalnotia.utils.QiNiuImageUtils;
import cn.jalnotia.utils.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BookSearchListAdapter extends BaseAdapter{  
	/**
	 * One listener instance handles every cover load from this adapter; its URI list is static, so
	 * the fade-once memory spans all adapters of this class.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private final Context mContext;
	private List<BookInfo> mBookList;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	/**
	 * Bytes downloaded per book path, supplied by setProgress; while it is null no row shows the
	 * download panel.
	 */
	private Map<String, Long> mDownloadProgress;
	/**
	 * Last size recorded per book path for the speed figure; clear() leaves this map and
	 * mBeforeTime untouched.
	 */
	private Map<String,Long> mBeforeDownLoadSize = new HashMap<String,Long>();
	/**
	 * Millisecond time of the last speed sample per book path.
	 */
	private Map<String,Long> mBeforeTime = new HashMap<String,Long>();
    public BookSearchListAdapter(Context context){
    	mContext = context;
    	mInflater = LayoutInflater.from(context);
        mImageLoader = ImageLoader.getInstance();
    	// Loading, empty-URI and failure states all use the same default cover, and RGB_565 stores
    	// two bytes per pixel instead of four, with no alpha.
    	mOptions = new DisplayImageOptions.Builder().considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.default_book_background)
                .showImageForEmptyUri(R.drawable.default_book_background)
                .showImageOnFail(R.drawable.default_book_background)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
    
    /**
     * The first list is kept by reference, so later batches are appended into the caller's own
     * list object.
     */
    public void addBookList(List<BookInfo> list){
    	if(mBookList != null){
    		mBookList.addAll(list);
    	}else{
    		mBookList = list;
    	}
    	notifyDataSetChanged();
    }
    
    /**
     * Notifies only when a list exists, since with no list there is nothing drawn to refresh.
     */
    public void clear(){
    	if(mBookList != null){
    		mBookList.clear();
    		notifyDataSetChanged();
    	}
    }
    
    /**
     * Stores the map reference itself, so later changes to that map appear on the next redraw
     * without another call.
     */
    public void setProgress(Map<String,Long> map_downloadprogress){
    	mDownloadProgress = map_downloadprogress;
    	notifyDataSetChanged();
    }
    
    /**
     * Caches child view lookups on the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder{
    	ImageView imgAvatar;
    	TextView textName;
    	TextView textReadTimes;
    	TextView textStar;
    	LinearLayout lineBookInfo;
    	LinearLayout lineDownLoad;
    	LinearLayout lineContent;
    	ProgressBar pgDownLoad;
    	RatingBar ratingBarStar;
    	TextView textDownLoad;
    	TextView textSpeed;
    }
    
	@Override
	public int getCount() {
		return mBookList == null ? 0 : mBookList.size();
	}

	@Override
	public Object getItem(int position) {
		// A missing list, or a position at or past the end, yields null rather than throwing.
		return mBookList != null && position < mBookList.size() ? mBookList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		BookInfo bookinfo = (BookInfo) getItem(position);
		// Uses the book's ID as the row ID, and falls back to 0 when getItem returns null.
		return bookinfo != null ? bookinfo.getBookID() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row is reused only if its tag is this adapter's ViewHolder; otherwise a fresh
		// row is inflated and its children cached.
		if(convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ViewHolder){
			holder = (ViewHolder) convertView.getTag();
		}else{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.book_list_item_base, parent, false);
			holder.imgAvatar = (ImageView) convertView.findViewById(R.id.img_avatar);
			holder.textName = (TextView) convertView.findViewById(R.id.text_name);
			holder.textReadTimes = (TextView) convertView.findViewById(R.id.text_readtimes);
			holder.textStar = (TextView) convertView.findViewById(R.id.text_star);
			holder.ratingBarStar = (RatingBar) convertView.findViewById(R.id.ratingbar_star);
			holder.lineBookInfo = (LinearLayout) convertView.findViewById(R.id.linearlayout_bookinfo);
			holder.pgDownLoad = (ProgressBar) convertView.findViewById(R.id.progressbar_download);
			holder.textDownLoad = (TextView) convertView.findViewById(R.id.text_download);
			holder.textSpeed = (TextView) convertView.findViewById(R.id.text_speed);
			holder.lineContent = (LinearLayout) convertView.findViewById(R.id.content);
			holder.lineDownLoad = (LinearLayout) convertView.findViewById(R.id.linearlayout_download);
			convertView.setTag(holder);
		}
		// 取消之前的图片加载
		mImageLoader.cancelDisplayTask(holder.imgAvatar);
		final BookInfo bookinfo = (BookInfo) mBookList.get(position);
		// A null image path skips the loader and shows the default cover directly.
		if (bookinfo.getImgPath01() != null) {
			mImageLoader.displayImage(
					QiNiuImageUtils.getThumbnailUrl(mContext, bookinfo.getImgPath01(), 1),
					holder.imgAvatar, mOptions, animateFirstListener);
		} else {
			holder.imgAvatar.setImageResource(R.drawable.default_book_background);
		}
		holder.textName.setText(bookinfo.getBookName());
		holder.textReadTimes.setText(String.format(
				mContext.getResources().getString(R.string.textview_readtimes),
				Integer.valueOf(bookinfo.getDownCount())));
		holder.ratingBarStar.setRating(Float.valueOf(bookinfo.getStar()));
		// Rows are recycled, so every bind resets the default state (info visible, download panel
		// hidden) before the progress checks may flip it.
		holder.lineDownLoad.setVisibility(View.INVISIBLE);
		holder.lineBookInfo.setVisibility(View.VISIBLE);
		// The finished book file and its .tmp partial both sit in the current user's book
		// directory, named from parseSuffix of the book path.
		File file = new File(DirectoryUtil.getBookDir(mContext, MotoonApplication.getInstance().getUserID()),
				StringUtils.parseSuffix(bookinfo.getBookPath()));
		File file1 = new File(DirectoryUtil.getBookDir(mContext, MotoonApplication.getInstance().getUserID()),
				StringUtils.parseSuffix(bookinfo.getBookPath())+".tmp");
		if (mDownloadProgress != null) {
			if (!mDownloadProgress.containsKey(bookinfo.getBookPath())) {
			}
		}
		// The download panel is considered only when the progress map is non-empty and contains
		// this book's path.
		if(mDownloadProgress != null && mDownloadProgress.size() != 0){
			if (mDownloadProgress.containsKey(bookinfo.getBookPath())) {
				Long tmp = mDownloadProgress.get(bookinfo.getBookPath());
				long downloadsize = 0;
				if(tmp != null){
				    // A null entry leaves downloadsize at 0.
				    downloadsize = mDownloadProgress.get(bookinfo.getBookPath());
				}
				// Gives an integer percentage; e.g. 512000 of 2048000 bytes gives 25, and a size
				// of 0 yields 0 instead of dividing by zero.
				long progress= bookinfo.getSize() == 0 ? 0 : (100*downloadsize / bookinfo.getSize());
				// The panel is shown only while the finished file is absent and the download
				// service instance exists.
				if (!(!TextUtils.isEmpty(file.getAbsolutePath()) && file.exists())
						&& (DownLoadService.getInstance() != null)) {
					// A negative size shows the panel at 0% with a fixed status text and clears
					// the speed tag, so the next active bind starts its speed text afresh.
					if (downloadsize < 0) {
						// With no .tmp file and a known size, the size text reads zero over the
						// total; e.g. 3145728 bytes gives 0.00M/3.00M.
						if (!file1.exists()) {
							DecimalFormat df = new DecimalFormat("0.00");
							if (bookinfo.getSize() != 0) {
								double sizeMAll = ((double) bookinfo
										.getSize() / 1024 / 1024);
								holder.textDownLoad.setText(df.format(0) + "M/"
										+ df.format(sizeMAll) + "M");
							}
						}
						holder.lineBookInfo.setVisibility(View.INVISIBLE);
						holder.lineDownLoad.setVisibility(View.VISIBLE);
						holder.pgDownLoad.setProgress(0);
						holder.textSpeed.setText("\u6682\u505c\u4e2d");
						holder.textSpeed.setTag(null);
					} else {
						holder.lineBookInfo.setVisibility(View.INVISIBLE);
						holder.lineDownLoad.setVisibility(View.VISIBLE);
						// Live figures are written only when the service reports this path as
						// downloading; otherwise the panel is shown without its bar or texts being
						// updated.
						if ((DownLoadService.getInstance().isDownLoading(bookinfo.getBookPath()) || !file1.exists())
								&& DownLoadService.getInstance().isDownLoading(bookinfo.getBookPath())) {
							// Converts the long percentage to int through its decimal string.
							holder.pgDownLoad.setProgress(Integer.parseInt(String.valueOf(progress)));
							double sizeM = ((double) downloadsize / 1024 / 1024);
							DecimalFormat df = new DecimalFormat("0.00");
							if (bookinfo.getSize() != 0) {
								double sizeMAll = ((double) bookinfo
										.getSize() / 1024 / 1024);
								holder.textDownLoad.setText(df.format(sizeM)
										+ "M/" + df.format(sizeMAll) + "M");
							}
							// The speed view's tag records which book its text belongs to, so a
							// recycled row that last showed another book has its old speed wiped.
							if (!(holder.textSpeed.getTag() != null
									&& holder.textSpeed.getTag().equals(bookinfo.getBookPath()))) {
								holder.textSpeed.setText(null);
							}
							holder.textSpeed.setTag(bookinfo.getBookPath());
							Long prevSize = mBeforeDownLoadSize.get(bookinfo.getBookPath());
							Long prevTime = mBeforeTime.get(bookinfo.getBookPath());
							// With no stored size, the speed text is blanked and the baseline is
							// treated as 0.
							if(prevSize == null) {
								holder.textSpeed.setText(null);
								prevSize = 0l;
							}
							// On the first sample for a path, both maps are seeded with now and
							// the current size, so deltaSize is 0 and no speed appears until a
							// later redraw.
							if(prevTime == null) {
								holder.textSpeed.setText(null);
								prevTime = System.currentTimeMillis();
								prevSize = downloadsize;
								mBeforeTime.put(bookinfo.getBookPath(), prevTime);
								mBeforeDownLoadSize.put(bookinfo.getBookPath(), downloadsize);
							}
							long mCurrentTime = System.currentTimeMillis();
							long deltaSize = downloadsize - prevSize;
							long deltaTime = mCurrentTime - prevTime;
							// Speed is recomputed only after at least 10240 more bytes have
							// arrived; smaller gains keep the previous text and both baselines.
							if(deltaSize >= 10*1024){
							// Bytes per millisecond times 1000, divided by 1024, gives KB per
							// second; e.g. 20480 bytes over 2000 ms gives 10.0K/S.
							double mDownLoadSpeed = 1000*((double)(deltaSize) / (double)deltaTime )/ 1024;
							if(mDownLoadSpeed != 0) {
								DecimalFormat df1 = new DecimalFormat("0.0");
								holder.textSpeed.setText(df1.format(mDownLoadSpeed)+ "K/S");
								// The size baseline moves only when a non-zero speed is shown,
								// while the time baseline below moves whenever the threshold is
								// met.
								mBeforeDownLoadSize.put(bookinfo.getBookPath(),downloadsize);
							}
							mBeforeTime.put(bookinfo.getBookPath(),mCurrentTime);
							}
						}
					}
				}
			}
		}
		// The row background is set on every bind, whichever branch ran.
		holder.lineContent.setBackgroundResource(R.drawable.item_background);
		return convertView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled per position, which this class leaves at
		// the base default.
		return false;
	}
	
	/**
	 * Fades a cover in over 500 ms only the first time its URI finishes loading; the static
	 * synchronized list keeps every URI already shown and only grows.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Failed or empty loads are not recorded, so a later successful load still fades in.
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
