/*
 * Binds a list of BookInfo rows to a book list item that shows a cover thumbnail, name, read count
 * and star rating, and swaps to a download panel while a book is being fetched. Callers feed rows
 * through addBookList and push a path-to-bytes map through setProgress, and each push triggers a
 * redraw. getView reads that map together with DownLoadService and the book files on disk to
 * decide which panel a row shows. Download speed is worked out between redraws from per-path byte
 * and time baselines kept in maps that outlive individual rows.
 */
package cn.jalnotia.costoon.mydatabase.adapter;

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

public class BookDatabaseListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private final Context mContext;
	private List<BookInfo> mBookList;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	/**
	 * Shared by every cover load, so a cover fades in only the first time its URL finishes
	 * loading.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Keyed by book path, with values in bytes received; a negative value takes the paused branch
	 * in getView. It stays null until setProgress is first called, and until then no row shows the
	 * download panel.
	 */
	private Map<String, Long> mDownloadProgress;

	/**
	 * These three maps hold, per book path, the byte baseline, the time baseline in ms and the
	 * last formatted speed text. Entries are only added or overwritten in this class, never
	 * removed.
	 */
	private Map<String, Long> mBeforeDownLoadSize = new HashMap<String, Long>();
	private Map<String, Long> mBeforeTime = new HashMap<String, Long>();
	private Map<String, String> mSpeedText = new HashMap<String, String>();

	public BookDatabaseListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mImageLoader = ImageLoader.getInstance();
		// The same placeholder covers loading, an empty URI and failure, so a row never shows a
		// blank cover. RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, and memory plus
		// disk caching avoids refetching while scrolling.
		mOptions = new DisplayImageOptions.Builder()
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.default_book_background)
				.showImageForEmptyUri(R.drawable.default_book_background)
				.showImageOnFail(R.drawable.default_book_background)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * The first list is kept by reference, so later additions and clear() act on the caller's
	 * list. Later lists are appended in order, and duplicates are not filtered.
	 */
	public void addBookList(List<BookInfo> list) {
		if (mBookList != null) {
			mBookList.addAll(list);
		} else {
			mBookList = list;
		}
		notifyDataSetChanged();
	}

	/**
	 * Skips the redraw when there is nothing to remove.
	 */
	public void clear() {
		if (mBookList != null && mBookList.size() > 0) {
			mBookList.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Replaces the whole progress map by reference and redraws; this is what refreshes the
	 * download panel and the speed text.
	 */
	public void setProgress(final Map<String, Long> map_downloadprogress) {
		this.mDownloadProgress = map_downloadprogress;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		int count = 0;
		if (mBookList != null) {
			count = mBookList.size();
		}
		if (count <= 0) {
			count = 0;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null entry; an out-of-range position throws from List.get.
		if (mBookList != null && mBookList.get(position) != null) {
			return mBookList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		if (mBookList != null && mBookList.get(position) != null) {
			// The book's ID serves as the row ID.
			return mBookList.get(position).getBookID();
		}
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A recycled view is reused only if its tag is a ViewHolder. Otherwise a fresh item is
		// inflated and wired up, the same as when there is no view to recycle.
		if (convertView != null && convertView.getTag() != null) {
			if (convertView.getTag() instanceof ViewHolder) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.book_database_list_item, parent, false);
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
				holder.lineBookInfoV2 = (LinearLayout) convertView
						.findViewById(R.id.linearlayout_bookinfo);
				holder.lineDownLoad = (LinearLayout) convertView
						.findViewById(R.id.linearlayout_download);
				holder.pgDownLoad = (ProgressBar) convertView
						.findViewById(R.id.progressbar_download);
				holder.textDownLoad = (TextView) convertView
						.findViewById(R.id.text_download);
				holder.textSpeed = (TextView) convertView
						.findViewById(R.id.text_speed);
				holder.lineContent = (LinearLayout) convertView
						.findViewById(R.id.content);
				convertView.setTag(holder);
			}
		} else {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.book_database_list_item,
					parent, false);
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
			holder.lineBookInfoV2 = (LinearLayout) convertView
					.findViewById(R.id.linearlayout_bookinfo);
			holder.lineDownLoad = (LinearLayout) convertView
					.findViewById(R.id.linearlayout_download);
			holder.pgDownLoad = (ProgressBar) convertView
					.findViewById(R.id.progressbar_download);
			holder.textDownLoad = (TextView) convertView
					.findViewById(R.id.text_download);
			holder.textSpeed = (TextView) convertView
					.findViewById(R.id.text_speed);
			holder.lineContent = (LinearLayout) convertView
					.findViewById(R.id.content);
			convertView.setTag(holder);
		}

		// Stops a cover still loading for the book this recycled view showed before, so it cannot
		// land on the current row.
		mImageLoader.cancelDisplayTask(holder.imgAvatar);

		final BookInfo bookInfoV2 = mBookList.get(position);

		// A null cover path sets the placeholder directly instead of going through the loader.
		if (bookInfoV2.getImgPath01() != null) {
			mImageLoader.displayImage(
					QiNiuImageUtils.getThumbnailUrl(mContext,
							bookInfoV2.getImgPath01(), 1),
					holder.imgAvatar, mOptions, animateFirstListener);
		} else {
			holder.imgAvatar.setImageResource(R.drawable.default_book_background);
		}

		// The name falls back from display name to book name to empty text, so a recycled row
		// never keeps the previous book's name.
		if (bookInfoV2.getDisplayName() != null) {
			holder.textName.setText(bookInfoV2.getDisplayName());
		} else if (bookInfoV2.getBookName() != null) {
			holder.textName.setText(bookInfoV2.getBookName());
		} else {
			holder.textName.setText("");
		}
		// Fills the read-count format string with the book's download count.
		holder.textReadTimes.setText(String.format(mContext.getResources()
				.getString(R.string.textview_readtimes),
				bookInfoV2.getDownCount()));
		holder.ratingBarStar.setRating((float) bookInfoV2.getStar());

		/** 为下载显示控件赋值 */

		holder.lineDownLoad.setVisibility(View.INVISIBLE);
		// Resets to the info panel every time, because the view may be recycled from a row that
		// showed download progress. The branches below switch it back only for books present in
		// the progress map.
		holder.lineBookInfoV2.setVisibility(View.VISIBLE);

		// The finished book and its ".tmp" partial file are both resolved in the current user's
		// book directory, named by StringUtils.parseSuffix of the book path.
		File file = new File(DirectoryUtil.getBookDir(mContext,
				MotoonApplication.getInstance().getUserID()), StringUtils
				.parseSuffix(bookInfoV2.getBookPath()));
		File tempFile = new File(DirectoryUtil.getBookDir(mContext,
				MotoonApplication.getInstance().getUserID()),
				StringUtils.parseSuffix(bookInfoV2.getBookPath()) + ".tmp");
		if (mDownloadProgress != null
				&& !mDownloadProgress.containsKey(bookInfoV2.getBookPath())) {

		}
		// The download panel is considered only when this path is in the progress map, its final
		// file is absent and DownLoadService has an instance.
		if (mDownloadProgress != null && mDownloadProgress.size() != 0
				&& mDownloadProgress.containsKey(bookInfoV2.getBookPath())) {
			Long tmp = mDownloadProgress.get(bookInfoV2.getBookPath());
			long downloadsize = 0;
			// A null map value leaves downloadsize at 0.
			if (tmp != null) {
				downloadsize = mDownloadProgress.get(bookInfoV2.getBookPath());
			}

			long progress = 0;
			if (bookInfoV2.getSize() == 0) {
				progress = 0;
			} else {
				// Gives an integer percent; for example, 5242880 of 10485760 bytes gives 50. A
				// size of 0 gives 0 instead of dividing by zero.
				progress = downloadsize * 100 / bookInfoV2.getSize();
			}

			if (TextUtils.isEmpty(file.getAbsolutePath()) || !file.exists()) {// file不存在
				if (DownLoadService.getInstance() != null) {

					// A negative byte count shows an empty bar and the paused text. The size line
					// is reset only when no .tmp file exists and the size is known; for example, a
					// 10485760-byte book reads "0.00M/10.00M".
					if (downloadsize < 0) {// 暂停
						if (!tempFile.exists()) {// idel状态
							DecimalFormat df = new DecimalFormat("0.00");// 格式化小数
							if (bookInfoV2.getSize() != 0) {
								double sizeMAll = (double) bookInfoV2.getSize()
										/ (double) 1024 / (double) 1024;

								holder.textDownLoad.setText(df.format(0) + "M/"
										+ df.format(sizeMAll) + "M");
							}
						}
						holder.lineDownLoad.setVisibility(View.VISIBLE);
						holder.lineBookInfoV2.setVisibility(View.INVISIBLE);
						holder.pgDownLoad.setProgress(0);
						holder.textSpeed.setText("暂停中");

					} else {
						// 正在下载
						holder.lineDownLoad.setVisibility(View.VISIBLE);
						holder.lineBookInfoV2.setVisibility(View.INVISIBLE);

						// The panel is already visible at this point even if nothing updates it.
						// The condition as written reduces to isDownLoading(path), so the bar,
						// size text and speed change only while the service reports this path as
						// active.
						if ((DownLoadService.getInstance().isDownLoading(
								bookInfoV2.getBookPath())
								|| !tempFile.exists())
								&& DownLoadService.getInstance().isDownLoading(
										bookInfoV2.getBookPath())) {// 当前bookpath下载信息
							// progress is a long between 0 and 100 here, so the string round trip
							// just narrows it to int.
							holder.pgDownLoad.setProgress(Integer
									.parseInt(String.valueOf(progress)));

							// Converts bytes to MB with two decimals; for example, 3145728 bytes
							// reads "3.00M".
							double sizeM = downloadsize / (double) 1024
									/ (double) 1024;
							DecimalFormat df = new DecimalFormat("0.00");// 格式化小数
							if (bookInfoV2.getSize() != 0) {
								double sizeMAll = (double) bookInfoV2.getSize()
										/ (double) 1024 / (double) 1024;
								holder.textDownLoad.setText(df.format(sizeM)
										+ "M/" + df.format(sizeMAll) + "M");
							}
							Long prevSize = mBeforeDownLoadSize.get(bookInfoV2
									.getBookPath());
							Long prevTime = mBeforeTime.get(bookInfoV2
									.getBookPath());
							// On the first pass for a path both baselines are missing. The speed
							// text is blanked and the current bytes and time are stored, so
							// deltaSize below is 0 and no speed is shown yet.
							if (prevSize == null) {
								holder.textSpeed.setText(null);
								prevSize = 0L;
							}
							if (prevTime == null) {
								holder.textSpeed.setText(null);
								prevTime = System.currentTimeMillis();
								prevSize = downloadsize;
								mBeforeTime.put(bookInfoV2.getBookPath(), prevTime);
								mBeforeDownLoadSize.put(bookInfoV2.getBookPath(), prevSize);
							}
							long mCurrentTime = System.currentTimeMillis();
							long deltaSize = downloadsize - prevSize;
							long deltaTime = mCurrentTime - prevTime;

							// refresh the speed only after at least 10 KB more
							if (deltaSize >= 10240L) {
								// Speed is in KB per second, e.g. 20480 bytes more over 2000 ms
								// gives 20480 / 2000 * 1000 / 1024 = 10.0 "K/S". The first pass
								// for a path only records the baselines.
								double mDownLoadSpeed = ((double) (deltaSize)
										/ (double) deltaTime * 1000)
										/ (double) 1024;
								// A zero speed keeps the old byte baseline, while the time
								// baseline below still moves forward.
								if (mDownLoadSpeed != 0) {
									DecimalFormat speedFormat = new DecimalFormat(
											"0.0");
									String speedText = speedFormat
											.format(mDownLoadSpeed) + "K/S";
									holder.textSpeed.setText(speedText);
									mSpeedText.put(bookInfoV2.getBookPath(),
											speedText);
									mBeforeDownLoadSize.put(
											bookInfoV2.getBookPath(),
											downloadsize);
								}
								mBeforeTime.put(bookInfoV2.getBookPath(),
										mCurrentTime);
							} else {
								// With less than 10 KB of new data, the last speed text stored for
								// this same path is shown again. This keeps a recycled row from
								// showing another book's speed.
								holder.textSpeed.setText(mSpeedText
										.get(bookInfoV2.getBookPath()));
							}
						}

					}

				}
			}
		}

		return convertView;
	}

	/**
	 * Caches an item's child views on the item's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView imgAvatar;
		TextView textName;
		TextView textReadTimes;
		TextView textStar;
		RatingBar ratingBarStar;// 星星控件
		LinearLayout lineContent;// 点击时，背景变灰区域

		/** 为了显示下载界面临时存放的控件 start */
		LinearLayout lineBookInfoV2;// 非下载控件线性布局
		LinearLayout lineDownLoad;// 下载进度控件线性布局
		ProgressBar pgDownLoad;// 进度条
		TextView textDownLoad;// 显示下载文件大小
		TextView textSpeed;// 显示下载速度
		/** 为了显示下载界面临时存放的控件 end */

	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so the URLs that have already faded in are shared by every instance of this
		 * listener and kept for the life of the process; the list is wrapped for synchronized
		 * access.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A load with no bitmap gets no animation. The view is cast to ImageView because only
			// ImageViews are passed to displayImage in this class.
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

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the ListView ask isEnabled for each position, and this class uses
		// the inherited isEnabled.
		return false;
	}
}
