/*
 * Renders the sub-videos of one MultiVideoAndSubVideos. Each row shows the name, teacher, duration
 * and size, a paid badge, the watched percent from the history map, and a download state. The
 * download state comes from the FileDownloader status for the row's target file, and then from the
 * files on disk. setMultiVideo supplies the data without a repaint. ItemClicked marks the playing
 * row and triggers a repaint; while drawing, that row reports itself through onVideoInfo. A tap on
 * a row's progress bar reports the row through onVideoDownLoad.
 */
package cn.jalnotia.costoon.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jalnotia.bean.VideoInfo;
import cn.jalnotia.bean.VideoReadHistory;
import cn.jalnotia.common.BaseDownLoadListener;
import cn.jalnotia.costoon.video.entry.MultiVideoAndSubVideos;
import cn.jalnotia.guokao.R;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.utils.DirectoryUtil;
import cn.jalnotia.utils.StringUtils;

import com.liulishuo.filedownloader.FileDownloadList;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadModelHelper;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassArrangeListAdapter extends BaseAdapter {
	
	/**
	 * Attached to a running download task whenever its row is drawn in the progress state, so that
	 * task's callbacks reach this listener.
	 */
	BaseDownLoadListener downloadlistener;
	
	private List<VideoReadHistory> mHistoryList;
	private MultiVideoAndSubVideos mMultiVideo;
	/**
	 * setProgress(Map) moves the current snapshot into mDownloadProgressPrev before copying the
	 * new map in.
	 */
	private Map<String, Long> mDownloadProgress = new HashMap<>();
	private Map<String, Long> mDownloadProgressPrev = new HashMap<>();
	
	/**
	 * Keyed by video ID; the watch time and total time of each entry give that row's watched
	 * percent.
	 */
	Map<Integer, VideoReadHistory> mPlayloadProgress = new HashMap<>();
	
	VideoDownLoadListener mListener;
	
	/**
	 * -1 until ItemClicked is called; a row is highlighted only when its video ID equals this
	 * value.
	 */
	private int mPlayVideoID = -1;
	
	/**
	 * Holds the last view drawn for each position; notifyDataSetChanged and
	 * notifyDataSetInvalidated clear it.
	 */
	private Map<Integer, View> mMapPositionView = new HashMap<Integer, View>();
	private Map<Integer, ViewGroup> mMapPositionParent = new HashMap<Integer, ViewGroup>();
	
	/**
	 * When false, no row shows the paid badge, whatever its price.
	 */
	private boolean isNeedPay = true;
	

	private final Context mContext;

	private LayoutInflater mInflater;
	
	public interface VideoDownLoadListener {
		public void onVideoDownLoad(VideoInfo video,int position);
		public void onVideoInfo(VideoInfo video,int position);
	}

	public ClassArrangeListAdapter(Context context,Map<Integer, VideoReadHistory> historylist,
			VideoDownLoadListener listener,BaseDownLoadListener downloadlistener) {
		mContext = context;
		this.downloadlistener = downloadlistener;
		mInflater = LayoutInflater.from(context);
		mPlayloadProgress = historylist;
		mListener = listener;
	}
	
	
	/**
	 * The matching row calls onVideoInfo each time it is drawn, so one click can lead to several
	 * callbacks.
	 */
	public void ItemClicked(int videoid){
		mPlayVideoID = videoid;
		notifyDataSetChanged();
	}
	
	/**
	 * Does not repaint; a caller must notify afterwards for new rows to show.
	 */
	public void setMultiVideo(MultiVideoAndSubVideos multivideo) {
		mMultiVideo = multivideo;
	}
	
	/**
	 * Copies the entries so later changes to the caller's map do not show here; no repaint happens
	 * until setProgress() is called.
	 */
	public void setProgress(Map<String, Long> map_downloadprogress) {
		mDownloadProgressPrev.clear();
		mDownloadProgressPrev.putAll(mDownloadProgress);
		mDownloadProgress.clear();
		mDownloadProgress.putAll(map_downloadprogress);

	}
	
	public void setProgress() {
		notifyDataSetChanged();
	}
	
	/**
	 * Keeps the caller's map itself, not a copy, and repaints at once.
	 */
	public void setPlayProgress(HashMap<Integer, VideoReadHistory> map_downloadprogress) {
		mPlayloadProgress = map_downloadprogress;
		notifyDataSetChanged();
	}
	
	public void setIsNeedPay(boolean isNeedPay) {
		this.isNeedPay = isNeedPay;
	}

	@Override
	public int getCount() {
		return mMultiVideo != null && mMultiVideo.getVideoList() != null ? mMultiVideo
				.getVideoList().size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Expects setMultiVideo to have been called; the list only asks for positions below
		// getCount.
		return mMultiVideo.getVideoList().get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.class_arrange_list_item_new,
					parent, false);
			holder.mTxtName = (TextView) convertView
					.findViewById(R.id.text_name);
			holder.mTxtTeacher = (TextView) convertView
					.findViewById(R.id.text_teacher);
			holder.mTxtTeacherName = (TextView) convertView
					.findViewById(R.id.text_teacher_name);
			holder.mTxtDuration = (TextView) convertView
					.findViewById(R.id.text_duration);
			holder.mTxtDownLoad = (TextView) convertView
					.findViewById(R.id.text_download);
			holder.mTxtStudyProgress = (TextView) convertView
					.findViewById(R.id.text_study_progress);
			holder.pgDownLoad = (ProgressBar) convertView.findViewById(R.id.downloadbar);
			holder.mTxtStatus = (TextView) convertView
					.findViewById(R.id.text_status);
			holder.mLinearItem = (LinearLayout) convertView.findViewById(R.id.linearlayout_item);
			holder.imgNeedpay = (ImageView) convertView.findViewById(R.id.img_needpay);
			holder.mRelativeDownload = convertView.findViewById(R.id.relative_download);
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A recycled row may carry icons and text from another video, so these are reset before
		// the branches below set only some of them.
		holder.mTxtStatus.setCompoundDrawablesWithIntrinsicBounds(null, null,
				null, null);
		holder.mTxtStudyProgress.setText("0%");
		
	    if (mMultiVideo != null) {
	    	// A null entry leaves the row with just the reset status and 0% progress.
	    	if(mMultiVideo.getVideoList().get(position) != null){
				final VideoInfo mVideoInfo = (VideoInfo) mMultiVideo.getVideoList()
	    				.get(position);
	            final int mPosition = position;
	            mMapPositionView.put(position, convertView);
	            mMapPositionParent.put(position, parent);

	            // The number shown starts at 1: position 0 is shown as video 1.
	            holder.mTxtName
						.setText(mVideoInfo.getVideoName() != null ? String.format(mContext.getResources().getString(R.string.textview_video_name), (position + 1), mVideoInfo.getVideoName()) : "");

	            if (mVideoInfo.getTeacherName() != null) {
	            	holder.mTxtTeacher.setText(mVideoInfo.getTeacherName());
	            	holder.mTxtTeacherName.setVisibility(View.VISIBLE);
	            }

	            holder.mTxtDuration.setText("");
	            if (mVideoInfo.getVideoTime() != null) {
					DecimalFormat df = new DecimalFormat("0.0");
					// The duration is shown only when the size is also known. The size is read as
					// bytes, so 52428800 / 1024 / 1024 = 50.0 is shown as "50.0M".
					if (mVideoInfo.getSize() != 0){
						double sizeMAll = mVideoInfo.getSize() / 1024.0 / 1024.0;	
						holder.mTxtDuration.setText(secToTime(mVideoInfo.getVideoTime()) + "    " + df.format(sizeMAll) + "M");
					}
				}

	            // BigDecimal.compareTo returns 1 only for a price above zero; a paid row hides the
	            // download area.
	            if(isNeedPay && mVideoInfo.getPrice() != null && mVideoInfo.getPrice().compareTo(BigDecimal.ZERO) == 1){
	            	holder.imgNeedpay.setVisibility(View.VISIBLE);
	            	holder.mRelativeDownload.setVisibility(View.GONE);
	            }else{
	            	holder.imgNeedpay.setVisibility(View.GONE);
	            	holder.mRelativeDownload.setVisibility(View.VISIBLE);
	            }
	            
	            if(mPlayVideoID == mVideoInfo.getVideoID()){
					holder.mLinearItem.setBackgroundResource(R.drawable.item_corners_background_checked);
					mListener.onVideoInfo((VideoInfo) mMultiVideo.getVideoList()
		    				.get(mPosition), mPosition);
				}else{
					holder.mLinearItem.setBackgroundResource(R.drawable.item_corners_background);
				}
				// Default background and white text for every row; the downloaded branches below
				// replace them.
				holder.pgDownLoad.setBackgroundResource(R.drawable.downloading_progress_background);
				holder.mTxtStatus.setTextColor(mContext.getResources().getColor(R.color.white));
				
				if (mPlayloadProgress!=null && mPlayloadProgress.size()!=0 && mPlayloadProgress.containsKey(mVideoInfo.getVideoID()))
				{
					// Integer percent that rounds down: watching 90 of 360 gives 9000 / 360 = 25,
					// shown as "25%". A total of zero or less shows 0%.
					int currentTime = mPlayloadProgress.get(mVideoInfo.getVideoID()).getWatchTime();
					int totalTime = mPlayloadProgress.get(mVideoInfo.getVideoID()).getTotalTime();
					
					if (totalTime > 0)
					{
						long playprogress = (currentTime * 100) / totalTime;
						holder.mTxtStudyProgress.setText(String.valueOf(playprogress) + "%");
					}
					else
					{
						holder.mTxtStudyProgress.setText("0%");
					}
					
				}

				// The target file sits in the current user's media directory, under the name that
				// parseSuffix takes from the video path.
				final File file = new File(DirectoryUtil.getMediaDir(mContext,MotoonApplication.getInstance().getUserID()),
						StringUtils.parseSuffix(mVideoInfo.getPath()));
				// The partial file that FileDownloader writes next to the target while the
				// download is unfinished.
				final File fileTemp = new File(FileDownloadUtils.getTempPath(file.getAbsolutePath()));
				
				// The ID comes from the target path alone (the app's id generator), so it finds the
				// task that downloads to this file.
				final int downloadId = FileDownloadUtils.generateId(StringUtils.parseSuffix(mVideoInfo.getPath()), file.getAbsolutePath());
				final byte status = FileDownloader.getImpl().getStatus(downloadId, file.getAbsolutePath());
				
			
				// The library status is checked first and the disk only after it. A finished file
				// with no library record therefore still shows as downloaded, and a bare temp file
				// shows as paused.
				if(status == FileDownloadStatus.pending || status == FileDownloadStatus.connected || status == FileDownloadStatus.started){
					
					holder.mTxtStatus.setText("等待");
					
				}else if(status == FileDownloadStatus.completed){
					holder.pgDownLoad.setProgress(0);
					holder.mTxtStatus.setText("已下载");
					holder.mTxtStatus.setCompoundDrawablesWithIntrinsicBounds(null, null,null, null);
					holder.pgDownLoad.setBackgroundResource(R.drawable.download_progress_background);
					holder.mTxtStatus.setTextColor(mContext.getResources().getColor(R.color.color_5c5e5e));
				}
				else if(status == FileDownloadStatus.progress){
					
					int progress = 0;
					// Checking total > 0 avoids dividing by zero while the size is unknown. For
					// example, 30 MB of 120 MB gives 3000 / 120 = 25.
					if(FileDownloader.getImpl().getTotal(downloadId) > 0){
						progress =	(int)(FileDownloader.getImpl().getSoFar(downloadId)*100 / FileDownloader.getImpl().getTotal(downloadId));
					}
					 
					holder.pgDownLoad.setProgress(progress);
					holder.mTxtStatus.setText(String.valueOf(progress) + "%");
					holder.mTxtStatus.setCompoundDrawablesWithIntrinsicBounds(null, null,null, null);
					
					// Rebinds the live task to this adapter's listener, so progress keeps reaching
					// it after rows are rebuilt.
					BaseDownloadTask.IRunningTask running = FileDownloadList.getImpl().get(downloadId);
					if (running != null) {
						running.getOrigin().setListener(downloadlistener);
					}
				}
				else if(status == FileDownloadStatus.paused){
					
					int progress = 0;
					if(FileDownloader.getImpl().getTotal(downloadId) > 0){
						progress =	(int)(FileDownloader.getImpl().getSoFar(downloadId)*100 / FileDownloader.getImpl().getTotal(downloadId));
					}
					 
					holder.pgDownLoad.setProgress(progress);
					holder.mTxtStatus.setText("暂停中");
					holder.mTxtStatus.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.item_details_download_pause), null,null, null);
					
				}
				else if(file.exists()){
					holder.pgDownLoad.setProgress(0);
					holder.mTxtStatus.setText("已下载");
					holder.mTxtStatus.setCompoundDrawablesWithIntrinsicBounds(null, null,null, null);
					holder.pgDownLoad.setBackgroundResource(R.drawable.download_progress_background);
					holder.mTxtStatus.setTextColor(mContext.getResources().getColor(R.color.color_5c5e5e));
				}
				
				else if(fileTemp.exists()){
					// With no active task, the progress is read from the library's stored model
					// for this ID.
					holder.pgDownLoad.setProgress(FileDownloadModelHelper.getProgress(downloadId));
					holder.mTxtStatus.setText("暂停中");
					holder.mTxtStatus.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.item_details_download_pause), null,null, null);	
				}
				else if(!fileTemp.exists() && !file.exists()){
					holder.pgDownLoad.setProgress(0);
					holder.mTxtStatus.setText("下载");
					holder.mTxtStatus.setCompoundDrawablesWithIntrinsicBounds(null, null,null, null);	
					holder.pgDownLoad.setBackgroundResource(R.drawable.undownload_progress_background);
				}

				// The listener captures this row's position, so a tap reports the item at that
				// position at the moment of the tap.
				holder.pgDownLoad.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mMultiVideo != null) {
							mListener.onVideoDownLoad((VideoInfo) mMultiVideo.getVideoList()
				    				.get(mPosition), mPosition);
						}
					}
				});

				
			}
	    }

		return convertView;
	}
	
	/**
	 * Negative input counts as 0. Under an hour it gives minutes and seconds. Otherwise, 3725
	 * gives 62 minutes, which becomes 1 hour and 2 minutes, and 3725 - 3600 - 120 = 5 seconds.
	 * Anything of 100 hours or more returns the fixed cap.
	 */
	public static String secToTime(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (time <= 0)
            time = 0;
        minute = time / 60;
        if (minute < 60) {
            second = time % 60;
            timeStr = minute + "分" + second + "秒";
        } else {
            hour = minute / 60;
            if (hour > 99)
                return "99小时59分59秒";
            minute = minute % 60;
            second = time - hour * 3600 - minute * 60;
            timeStr = hour + "小时" + minute + "分" + second + "秒";
        }
        return timeStr;
    }
	

	/**
	 * Caches one row's views in the row's tag, so findViewById runs only when a row is inflated.
	 */
	class ViewHolder {
		ImageView imgAvatar;
		TextView mTxtName;
		TextView mTxtTeacher;
		TextView mTxtTeacherName;
		TextView mTxtDuration;
		TextView mTxtDownLoad;
		TextView mTxtStudyProgress;
		TextView mTxtStatus;
		
		LinearLayout mLinearItem;
		
		ProgressBar pgDownLoad;
		
		ImageView imgNeedpay;
		View mRelativeDownload;
		
	}
	
	
	@Override
	public void notifyDataSetChanged() {
		// After a repaint, positions may be drawn into different views, so the position-to-view
		// cache is emptied; the parent map is kept.
		this.mMapPositionView.clear();
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		this.mMapPositionView.clear();
		super.notifyDataSetInvalidated();
	}

	
}
