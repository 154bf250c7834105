/*
 * Backs a list of downloaded books in which each DownloadBookBean row shows a cover, a name, an
 * optional chapter, a selection check in edit mode and a download-status badge. Selection lives in
 * a SparseBooleanArray keyed by book ID rather than position, and is read back through
 * getCheckedList and getCheckedCount. getView asks FileDownloader for the status of the book's
 * file in a directory fixed at construction, and falls back to the final and temp files on disk.
 * Running tasks are handed the listener given to the constructor, so their progress reaches the
 * caller.
 */
package cn.jalnotia.costoon.mydatabase.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalnotia.common.BaseDownLoadListener;
import cn.jalnotia.guokao.R;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.support.bean.DownloadBookBean;
import cn.jalnotia.utils.DirectoryUtil;
import cn.jalnotia.utils.QiNiuImageUtils;
import cn.jalnotia.utils.StringUtils;

import com.liulishuo.filedownloader.FileDownloadList;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadModelHelper;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 书架适配器
 */

public class BookDownLoadListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ImageLoader imageLoader;

	private final Context mContext;
	private List<DownloadBookBean> mBookShelf;
	/**
	 * Edit-mode flag; checks are drawn and toggled only while it is true.
	 */
	private boolean mShowCheck;
	/**
	 * Maps book ID to checked state; an ID never put reads as false.
	 */
	private SparseBooleanArray mCheckedList;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options;

	/**
	 * Resolved once in the constructor for the user logged in at that moment.
	 */
	File dir;
	BaseDownLoadListener listener;

	public BookDownLoadListAdapter(Context context, BaseDownLoadListener listener) {
		mContext = context;
		this.listener = listener;
		mInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.default_book_background)
				.showImageForEmptyUri(R.drawable.default_book_background)
				.showImageOnFail(R.drawable.default_book_background)
				.cacheInMemory(true).cacheOnDisk(true).build();

		mCheckedList = new SparseBooleanArray();

		dir = DirectoryUtil.getBookDir(mContext, MotoonApplication
				.getInstance().getUserID());
	}

	/**
	 * Changing the mode either way drops all selections. Setting the same mode again keeps them
	 * and skips the redraw.
	 */
	public void showCheck(final boolean check) {
		if (mShowCheck != check) {
			mShowCheck = check;
			mCheckedList.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Takes a book ID, not a list position. Outside edit mode nothing is toggled, but the list
	 * still redraws.
	 */
	public void toggleCheck(int id) {
		if (mShowCheck) {
			boolean oldCheck = mCheckedList.get(id);
			mCheckedList.put(id, !oldCheck);
		}
		notifyDataSetChanged();
	}

	/**
	 * Marks every book currently on the shelf, and leaves entries for IDs no longer listed as they
	 * were.
	 */
	public void selectAll() {
		if (mShowCheck && mBookShelf != null) {
			for (DownloadBookBean bean : mBookShelf) {
				mCheckedList.put(bean.getBookId(), true);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Writes false for each listed book instead of clearing the array, which has the same effect
	 * on getCheckedList and getCheckedCount.
	 */
	public void deselectAll() {
		if (mShowCheck && mBookShelf != null) {
			for (DownloadBookBean bean : mBookShelf) {
				mCheckedList.put(bean.getBookId(), false);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Walks the shelf, so the result keeps shelf order and skips IDs of books no longer listed. It
	 * returns an empty list, never null.
	 */
	public List<DownloadBookBean> getCheckedList() {
		List<DownloadBookBean> checkedList = new ArrayList<DownloadBookBean>();
		if (mBookShelf != null) {
			for (DownloadBookBean bean : mBookShelf) {
				if (mCheckedList.get(bean.getBookId())) {
					checkedList.add(bean);
				}
			}
		}
		return checkedList;
	}
	
	/**
	 * Returns the adapter's own list, not a copy; it is null before updateList.
	 */
	public List<DownloadBookBean> getAllList() {
		return mBookShelf;
	}

	/**
	 * Counts the same way getCheckedList collects; for example, three books with two of their IDs
	 * checked gives 2.
	 */
	public int getCheckedCount() {
		int result = 0;
		if (mBookShelf != null) {
			for (DownloadBookBean bean : mBookShelf) {
				if (mCheckedList.get(bean.getBookId())) {
					result++;
				}
			}
		}
		return result;
	}


	/**
	 * Keeps the caller's list by reference. Selections are not reset, so IDs still present in the
	 * new list stay checked.
	 */
	public void updateList(List<DownloadBookBean> bean) {
		this.mBookShelf = bean;
		notifyDataSetChanged();
	}

	/**
	 * Empties the list object in place, which is the same object passed to updateList.
	 */
	public void clear() {
		if (mBookShelf != null && mBookShelf.size() > 0) {
			mBookShelf.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Removes by position. The book's selection entry stays in the array but is no longer counted,
	 * because counting walks the shelf.
	 */
	public void deleteItem(int position) {
		mBookShelf.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mBookShelf == null ? 0 : mBookShelf.size();
	}

	@Override
	public Object getItem(int position) {
		// An empty or null list returns null instead of calling get.
		return (mBookShelf != null && !mBookShelf.isEmpty()) ? mBookShelf
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row is enabled exactly when the list is non-empty.
		return (mBookShelf != null && !mBookShelf.isEmpty());
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view is reused only when its tag is a ViewHolder; any other view is replaced
		// by a freshly inflated item.
		if (convertView != null && convertView.getTag() != null) {
			if (convertView.getTag() instanceof ViewHolder) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.my_book_download_list_item, parent, false);
				holder.imgAvatar = (ImageView) convertView
						.findViewById(R.id.img_avatar);
				holder.textProgress = (TextView) convertView
						.findViewById(R.id.text_progress);
				holder.textName = (TextView) convertView
						.findViewById(R.id.text_name);
				holder.textChapter = (TextView) convertView
						.findViewById(R.id.text_chapter);
				holder.imgCheck = (ImageView) convertView
						.findViewById(R.id.check);
				holder.mLinearContent = (LinearLayout) convertView
						.findViewById(R.id.content);
				holder.mLinearStatus = (LinearLayout) convertView
						.findViewById(R.id.linear_status);
				holder.imgStatus = (ImageView) convertView
						.findViewById(R.id.imageview_status);
				convertView.setTag(holder);
			}
		} else {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.my_book_download_list_item, parent, false);
			holder.imgAvatar = (ImageView) convertView
					.findViewById(R.id.img_avatar);
			holder.textProgress = (TextView) convertView
					.findViewById(R.id.text_progress);
			holder.textName = (TextView) convertView
					.findViewById(R.id.text_name);
			holder.textChapter = (TextView) convertView
					.findViewById(R.id.text_chapter);
			holder.imgCheck = (ImageView) convertView.findViewById(R.id.check);
			holder.mLinearContent = (LinearLayout) convertView
					.findViewById(R.id.content);
			holder.mLinearStatus = (LinearLayout) convertView
					.findViewById(R.id.linear_status);
			holder.imgStatus = (ImageView) convertView
					.findViewById(R.id.imageview_status);
			convertView.setTag(holder);
		}
		// A null entry leaves the recycled view's previous content in place.
		if (mBookShelf.get(position) != null) {
			DownloadBookBean bean = mBookShelf.get(position);
			// With no cover URL, any pending load for this recycled view is cancelled so it cannot
			// overwrite the placeholder later.
			if (bean.getImageUrl() != null) {
				imageLoader.displayImage(QiNiuImageUtils.getThumbnailUrl(
						mContext, bean.getImageUrl(), 1),
						holder.imgAvatar, options, animateFirstListener);
			} else {
				imageLoader.cancelDisplayTask(holder.imgAvatar);
				holder.imgAvatar.setImageResource(R.drawable.default_book_background);
			}
			String bookname = bean.getBookName();
			if (bookname == null) {
				bookname = "";
			}
			holder.textName.setText(bookname);

			// A missing chapter collapses its line with GONE rather than leaving a blank gap.
			if (bean.getChapter() != null) {
				holder.textChapter.setVisibility(View.VISIBLE);
				holder.textChapter.setText(bean.getChapter());
			} else {
				holder.textChapter.setVisibility(View.GONE);
			}

			if (mShowCheck) {
				holder.imgCheck.setVisibility(View.VISIBLE);
				boolean checked = mCheckedList.get(bean.getBookId());
				if (checked) {
					holder.imgCheck.setImageResource(R.drawable.img_checked);
				} else {
					holder.imgCheck.setImageResource(R.drawable.img_unchecked);
				}
			} else {
				holder.imgCheck.setVisibility(View.GONE);
			}

			if (bean != null) {
				// Without a book URL, the status badge keeps whatever state the recycled view had.
				if (bean.getBookUrl() != null) {
					String url = bean.getBookUrl();
					// The local file is named from the URL through parseSuffix, and tempFile is
					// the download library's temp path for that file.
					File file = new File(dir, StringUtils.parseSuffix(url));
					File tempFile = new File(FileDownloadUtils
							.getTempPath(file.getAbsolutePath()));
					// The task is looked up by an ID generated from the full path alone (the app's
					// id generator), so the status here is that of the download to this file.
					final int downloadId = FileDownloadUtils.generateId(
							StringUtils.parseSuffix(url), file.getAbsolutePath());
					// A status other than those named below falls to the file check.
					byte status = FileDownloader.getImpl().getStatus(
							downloadId, file.getAbsolutePath());
					// A completed download shows no badge.
					if (status == FileDownloadStatus.completed) {
						holder.mLinearStatus.setVisibility(View.GONE);
					} else if(status == FileDownloadStatus.progress){
						int progress = 0;
						// The percent is soFar * 100 / total; for example, 3000000 of 12000000
						// bytes gives 25. A total of 0 or less shows 0%.
						if(FileDownloader.getImpl().getTotal(downloadId) > 0)
							progress = (int) (FileDownloader.getImpl().getSoFar(
								downloadId) * 100 / FileDownloader.getImpl().getTotal(
								downloadId));
						holder.mLinearStatus.setVisibility(View.VISIBLE);
						holder.imgStatus.setImageResource(R.drawable.img_v2_downloading);
						holder.textProgress.setText(String.valueOf(progress) + "%");
						// Attaching the constructor's listener to the running task sends the
						// task's later callbacks to the caller, wherever the task was started.
						BaseDownloadTask.IRunningTask running = FileDownloadList.getImpl().get(downloadId);
						if (running != null) {
							running.getOrigin().setListener(listener);
						}
					} else if(status == FileDownloadStatus.paused){
						int progress = 0;
						if( FileDownloader.getImpl().getTotal(downloadId) > 0)
							progress = (int) (FileDownloader
									.getImpl().getSoFar(downloadId)
									* 100 / FileDownloader
									.getImpl().getTotal(downloadId));
						holder.mLinearStatus.setVisibility(View.VISIBLE);
						// A paused download shows the stop icon, with the percent worked out the
						// same way.
						holder.imgStatus.setImageResource(R.drawable.img_v2_download_stop);
						holder.textProgress.setText(progress + "%");
					} else if(status != FileDownloadStatus.pending && status != FileDownloadStatus.started && status != FileDownloadStatus.connected){
						if(file.exists()){
							holder.mLinearStatus.setVisibility(View.GONE);
						} else {
							if(tempFile.exists()) {
								holder.mLinearStatus.setVisibility(View.VISIBLE);
								holder.imgStatus.setImageResource(R.drawable.img_v2_downloading);	
								holder.textProgress.setText(String.valueOf(FileDownloadModelHelper.getProgress(downloadId))+"%");
							} else {
								holder.mLinearStatus.setVisibility(View.GONE);
							}
						}
					} else {
						// Pending, started and connected show the downloading icon with the
						// waiting label and no percent.
						holder.mLinearStatus.setVisibility(View.VISIBLE);
						holder.imgStatus.setImageResource(R.drawable.img_v2_downloading);
						holder.textProgress.setText("等待");
					}
				}
			}
			
		}

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
	}

	/**
	 * Holds the item's child views on its tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView imgAvatar;
		TextView textChapter;
		TextView textName;
		TextView textProgress;
		ImageView imgCheck;
		LinearLayout mLinearContent;
		LinearLayout mLinearStatus;
		ImageView imgStatus;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so the URLs that have already faded in are shared by every instance of this
		 * listener and kept for the life of the process.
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
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
