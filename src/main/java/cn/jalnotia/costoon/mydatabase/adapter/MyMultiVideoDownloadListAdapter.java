/*
 * Lists downloaded multi-video series in download_video_list_item rows, each showing the series
 * name, a cover and how many of its lessons are on disk. For each bound row, getView asks
 * DownloadVideoDBTask for the series' videos and counts those whose file exists in the user's
 * media directory. That directory is resolved once in the constructor. Calling showCheck switches
 * a selection mode that shows a check image per row. toggleCheck and selectAll edit mCheckedList
 * only while that mode is on, and each switch of the mode clears the selection.
 */
package cn.jalnotia.costoon.mydatabase.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalnotia.database.DownloadVideoDBTask;
import cn.jalnotia.guokao.R;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.support.bean.DownloadMultiVideoBean;
import cn.jalnotia.support.bean.DownloadVideoBean;
import cn.jalnotia.utils.DirectoryUtil;
import cn.jalnotia.utils.QiNiuImageUtils;
import cn.jalnotia.utils.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyMultiVideoDownloadListAdapter extends BaseAdapter {

	private final Context mContext;
	private LayoutInflater mInflater;
	private List<DownloadMultiVideoBean> mList;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private boolean mShowCheck;
	private List<DownloadMultiVideoBean> mCheckedList;
	private File dir;

	public MyMultiVideoDownloadListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = new ArrayList<DownloadMultiVideoBean>();
		mCheckedList = new ArrayList<DownloadMultiVideoBean>();
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.default_book_background)
				.showImageForEmptyUri(R.drawable.default_book_background)
				.showImageOnFail(R.drawable.default_book_background)
				.cacheInMemory(true).cacheOnDisk(true).build();
		// The media directory is fixed at construction from the user ID current at that time and
		// is not resolved again when rows are bound.
		dir = DirectoryUtil.getMediaDir(mContext, MotoonApplication
				.getInstance().getUserID());
	}

	/**
	 * Replaces the list reference without copying and leaves mCheckedList as it is, so beans
	 * checked from the old list stay in it.
	 */
	public void updateList(List<DownloadMultiVideoBean> list) {
		mList = list;
		notifyDataSetChanged();

	}


	/**
	 * Acts only on a real change of mode. Each switch drops the previous selection, so the new
	 * mode starts with nothing checked.
	 */
	public void showCheck(boolean showCheck) {
		if (this.mShowCheck != showCheck) {
			this.mShowCheck = showCheck;
			this.mCheckedList.clear();
			notifyDataSetChanged();
		}
	}

	public List<DownloadMultiVideoBean> getAllList() {
		return mList;
	}

	/**
	 * Membership is tested with the bean's equals. Outside selection mode nothing changes, but the
	 * view is still redrawn.
	 */
	public void toggleCheck(DownloadMultiVideoBean bean) {
		if (mShowCheck) {
			if (mCheckedList.contains(bean)) {
				mCheckedList.remove(bean);
			} else {
				mCheckedList.add(bean);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Copies only the items present now, so items that a later updateList brings in start
	 * unchecked.
	 */
	public void selectAll() {
		if (mShowCheck) {
			mCheckedList.clear();
			mCheckedList.addAll(mList);
		}
		notifyDataSetChanged();
	}
	public void deselectAll() {
		if (mShowCheck) {
			mCheckedList.clear();
		}
		notifyDataSetChanged();
	}
	public void clear() {
		if (mList != null && mList.size() > 0) {
			mList.clear();
			notifyDataSetChanged();
		}
	}
	public List<DownloadMultiVideoBean> getCheckedList() {
		return mCheckedList;
	}

	public int getCheckedCount() {
		return mCheckedList.size();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.size() == 0 ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null || convertView.getTag() == null
				|| !(convertView.getTag() instanceof ViewHolder)) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.download_video_list_item, parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.text_name);
			holder.time = (TextView) convertView.findViewById(R.id.text_time);
			holder.cover = (ImageView) convertView
					.findViewById(R.id.img_avatar);
			holder.imgCheck = (ImageView) convertView.findViewById(R.id.check);
			holder.mLinearContent = (LinearLayout) convertView
					.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DownloadMultiVideoBean bean = mList.get(position);
		if (mShowCheck) {
			holder.imgCheck.setVisibility(View.VISIBLE);
			boolean isChecked = mCheckedList.contains(bean);
			if (isChecked) {
				holder.imgCheck.setImageResource(R.drawable.img_checked);
			} else {
				holder.imgCheck.setImageResource(R.drawable.img_unchecked);
			}
		} else {
			holder.imgCheck.setVisibility(View.GONE);
		}
		holder.name.setText(bean.getMultiName());
		// Counts the lessons already downloaded: each video's file name is parsed from its URL by
		// StringUtils.parseSuffix and looked up in dir. For example, with a total of 10 and 3
		// matching files, the row reads 共10课时/已下载3课时.
		int i = 0;
		List<DownloadVideoBean> list = DownloadVideoDBTask.queryVideo(
				MotoonApplication.getInstance().getUserID(), bean.getMultiVideoId());
		for (int j = 0; j < list.size(); j++) {
			String url = list.get(j).getVideoUrl();
			String fileName = StringUtils.parseSuffix(url);
			File file = new File(dir, fileName);
			if (file.exists()) {
				i++;
			}
		}
		holder.time.setText("共" + bean.getTotleCount() + "课时/已下载" + i + "课时");
		// Cancelling any pending load on the recycled cover first keeps an older row's image from
		// landing after this row is bound.
		imageLoader.cancelDisplayTask(holder.cover);
		imageLoader.displayImage(QiNiuImageUtils.getThumbnailUrl(mContext,bean.getImageUrl(),2),
				holder.cover, options);
		return convertView;
	}

	class ViewHolder {
		TextView time;
		TextView name;
		ImageView cover;
		ImageView imgCheck;
		LinearLayout mLinearContent;
	}

}
