/*
 * Shows the sub-videos of one multi-video course as a list, keeps one row selected, and drives
 * playback and downloads from those rows. newInstance packs the course, a starting video id and a
 * local flag into arguments, and onCreate unpacks them and resolves the per-user media directory.
 * onViewCreated then builds the download listener, the history map and the adapter. Row taps and
 * the adapter callbacks apply the same paid-video check before passing the chosen VideoInfo to the
 * host activity through VideoInfoListener. Downloads go through FileDownloader into the media
 * directory, either straight from a URL or after a POST that returns one. Playback progress pushed
 * by VideoDetailsActivity reaches the adapter through handler1.
 */
package cn.jalnotia.costoon.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jalnotia.bean.VideoInfo;
import cn.jalnotia.bean.VideoReadHistory;
import cn.jalnotia.common.BaseDownLoadListener;
import cn.jalnotia.costoon.video.adapter.ClassArrangeListAdapter;
import cn.jalnotia.costoon.video.entry.MultiVideoAndSubVideos;
import cn.jalnotia.costoon.video.entry.VideoUrl;
import cn.jalnotia.database.DownloadMultiVideoDBTask;
import cn.jalnotia.database.DownloadVideoDBTask;
import cn.jalnotia.database.VideoHistoryInfoDBTask;
import cn.jalnotia.guokao.R;
import cn.jalnotia.network.Request;
import cn.jalnotia.network.StringRequest;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.utils.AlertDialogUtils;
import cn.jalnotia.utils.DirectoryUtil;
import cn.jalnotia.utils.MessageUtil;
import cn.jalnotia.utils.NetUtil;
import cn.jalnotia.utils.StringUtils;
import cn.jalnotia.utils.UrlHelper;
import cn.jalnotia.utils.UserInfoUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程安排页面
 * 
 */
public class ClassArrangeFragment extends Fragment implements ClassArrangeListAdapter.VideoDownLoadListener {

	/**
	 * Bundle keys that newInstance writes and onCreate reads back.
	 */
	private static final String MULTIVIDEO = "multiVideo";
	private static final String VIDEOID = "VideoId";
	private static final String CATEGORY = "category";
	private static final String ISLOCATION = "isLocation";

	/**
	 * Id of the video to select first; a value of 0 or less falls back to the first video in the
	 * list.
	 */
	private int mVideoId;
	private Context context;
	/**
	 * -1 means neither setPosition nor a row tap has set a position, so onViewCreated selects by
	 * video id instead.
	 */
	private int mPositon = -1;
	/**
	 * While true, any video whose price is above zero is blocked both from row taps and from
	 * onVideoInfo.
	 */
	private boolean isNeedPay = true;
	/**
	 * Number of rows before the target video; the one-time scroll uses it as an offset. isFisrt
	 * limits that scroll to the first layout pass that needs it.
	 */
	private int mItemPosition = 0;
	private boolean isFisrt = true;
	private boolean isLoaction;

	/**
	 * Read-progress records, first loaded from the database in onViewCreated and later replaced
	 * wholesale by onProgress.
	 */
	HashMap<Integer, VideoReadHistory> mHistoryList;
	BaseDownLoadListener listener;
	/**
	 * Per-user media directory set in onCreate; every download path is built inside it.
	 */
	File dir;

	/**
	 * onProgress only stores the new map and posts an empty message; the adapter is updated here,
	 * on the looper of the thread that created the fragment.
	 */
	private Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			mAdapter.setPlayProgress(mHistoryList);
		}
	};

	public static ClassArrangeFragment newInstance(MultiVideoAndSubVideos multiVideo, int courseId, boolean isLocation) {
		ClassArrangeFragment fragment = new ClassArrangeFragment();
		Bundle args = new Bundle();
		args.putSerializable(MULTIVIDEO, multiVideo);
		args.putInt(VIDEOID, courseId);
		args.putBoolean(ISLOCATION, isLocation);

		fragment.setArguments(args);
		return fragment;
	}

	private MultiVideoAndSubVideos mMultiVideo;
	private ClassArrangeListAdapter mAdapter;
	private VideoInfoListener mListener;

	/**
	 * Before the view exists the value is only stored, and onViewCreated applies it when it builds
	 * the adapter; after that it goes to the adapter at once.
	 */
	public void setPosition(int position) {
		this.mPositon = position;
		if (mAdapter != null) {
			mAdapter.ItemClicked(position);
		}
	}

	/**
	 * 视频列表,切换表格
	 * 
	 * @param multiVideo
	 */
	public void Refresh(MultiVideoAndSubVideos multiVideo, int courseId) {
		this.mVideoId = courseId;
		this.mMultiVideo = multiVideo;
		mAdapter.setMultiVideo(mMultiVideo);
		// Needs onViewCreated to have run, because mAdapter and mListView are used, and needs a
		// non-empty list because of get(0). Example: video ids [11, 12, 13] with courseId 13 stop
		// the loop after two increments, so row 2 is scrolled into view.
		int mCourseId = mMultiVideo.getVideoList().get(0).getVideoID();
		if (mVideoId > 0) {
			mCourseId = mVideoId;
			List<VideoInfo> mList = mMultiVideo.getVideoList();
			for (int i = 0; i < mList.size(); i++) {
				if ((mList.get(i).getVideoID()) == (mVideoId)) {
					break;
				}
				mItemPosition++;
			}
			// The scroll is deferred to a global layout pass. An offset of 0 needs no scroll, and
			// isFisrt stops later layouts from moving the list again.
			mListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (mItemPosition > 0 && isFisrt) {
						mListView.setSelection(mItemPosition);
						isFisrt = false;
					}
				}
			});
		}
		mAdapter.ItemClicked(mCourseId);
		freshAdapter();
	}

	public ClassArrangeFragment() {
	}

	private VideoDownLoadNewTask mDownLoadTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Resolved per user id, so each user's downloads land in a separate directory.
		dir = DirectoryUtil.getMediaDir(getActivity(), MotoonApplication.getInstance().getUserID());

		// Arguments are absent when the public constructor is used directly; the fields then keep
		// their defaults.
		if (getArguments() != null) {
			mMultiVideo = (MultiVideoAndSubVideos) getArguments().getSerializable(MULTIVIDEO);
			mVideoId = getArguments().getInt(VIDEOID);
			isLoaction = getArguments().getBoolean(ISLOCATION, false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_class_arrange_new, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement VideoInfoListener, otherwise attaching fails with a
			// ClassCastException.
			mListener = (VideoInfoListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement VideoPathsListener");
		}
	}

	public interface VideoInfoListener {
		public void getVideoInfo(VideoInfo videoInfo, int positon);
	}

	/**
	 * Each URL becomes a file in dir named by parseSuffix, is bound to the shared listener and is
	 * queued with ready(); start(listener, false) then launches the queued tasks of that listener
	 * in parallel rather than serially.
	 */
	public void downLoadAll(List<VideoUrl> result) {
		for (int i = 0; i < result.size(); i++) {

			String path = new File(dir, StringUtils.parseSuffix(result.get(i).getVideoPath())).getAbsolutePath();

			FileDownloader.getImpl().create(result.get(i).getVideoPath()).setPath(path).setListener(listener).ready();

			FileDownloader.getImpl().start(listener, false);

		}
	}

	/**
	 * result is the URL string returned by VideoDownLoadNewTask; nothing starts once the activity
	 * is gone or finishing.
	 */
	public void downLoadSingle(String result) {
		if (getActivity() != null && !getActivity().isFinishing()) {
			String path = new File(dir, StringUtils.parseSuffix(result)).getAbsolutePath();

			FileDownloader.getImpl().create(result).setPath(path).setListener(listener).start();
		}
	}

	private ListView mListView;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = getActivity();

		mListView = ((ListView) view.findViewById(R.id.list));
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPositon = position;
				if (mMultiVideo != null && mMultiVideo.getVideoList() != null) {
					VideoInfo videoInfo = mMultiVideo.getVideoList().get(position);
					// compareTo returning 1 means the price is above zero: a price of 0.00 plays,
					// while 9.90 shows the toast when isNeedPay is set. The return also skips
					// setPrepared below.
					if (isNeedPay && videoInfo.getPrice() != null && videoInfo.getPrice().compareTo(BigDecimal.ZERO) == 1) {
						MessageUtil.showToastTextOnly(getActivity(), "本视频需付费购买");
						return;
					}
					if (mAdapter != null) {
						mAdapter.ItemClicked(videoInfo.getVideoID());
						mAdapter.setIsNeedPay(isNeedPay);
					}
				}
				if (getActivity() instanceof VideoDetailsActivity) {
					((VideoDetailsActivity) getActivity()).setPrepared(false);
				}
			}

		});

		// Needs mMultiVideo and its course info here; history is looked up by user id and course
		// id.
		mHistoryList = VideoHistoryInfoDBTask.fetchVideoReadHistory(String.valueOf(MotoonApplication.getInstance().getUserID()), mMultiVideo
				.getMultiVideoInfo().getID());

		// Every download state except blockComplete and warn redraws the adapter so rows show
		// fresh status; an error also shows a toast while the fragment is attached.
		listener = new BaseDownLoadListener() {
			@Override
			protected void blockComplete(BaseDownloadTask task) {

			}

			@Override
			protected void completed(BaseDownloadTask task) {
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			protected void error(BaseDownloadTask task, Throwable e) {
				if (getActivity() != null) {
					MessageUtil.showToastTextOnly(getActivity(), "下载失败");
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			protected void warn(BaseDownloadTask task) {

			}

			@Override
			protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}

		};

		// The adapter is created only once and only for a non-empty list, so a later onViewCreated
		// reuses it with its existing selection.
		if (mMultiVideo != null && mMultiVideo.getVideoList() != null && mMultiVideo.getVideoList().size() != 0) {
			if (mAdapter == null) {
				mAdapter = new ClassArrangeListAdapter(context, mHistoryList, this, listener);
				mAdapter.setMultiVideo(mMultiVideo);
				mAdapter.setIsNeedPay(isNeedPay);
				int mCourseId = mMultiVideo.getVideoList().get(0).getVideoID();
				if (mVideoId > 0) {
					mCourseId = mVideoId;
					// In local mode the target video is still selected but is not scrolled into
					// view.
					if (!isLoaction) {
						List<VideoInfo> mList = mMultiVideo.getVideoList();
						for (int i = 0; i < mList.size(); i++) {
							if ((mList.get(i).getVideoID()) == (mVideoId)) {
								break;
							}
							mItemPosition++;
						}
						mListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								if (mItemPosition > 0 && isFisrt) {
									mListView.setSelection(mItemPosition);
									isFisrt = false;
								}
							}
						});
					}
				}
				if (mPositon == -1) {
					mAdapter.ItemClicked(mCourseId);
				} else {
					mAdapter.ItemClicked(mPositon);
				}
			}
		}

		// With no adapter built (empty list) both sides are null and the list is left without an
		// adapter.
		if (mListView.getAdapter() != mAdapter) {
			mListView.setAdapter(mAdapter);
		}
		// Registers through the activity's static instance.
		VideoDetailsActivity.getInstance().setOnProgressListener(new VideoDetailsActivity.OnProgressListener() {
			@Override
			public void onProgress(HashMap<Integer, VideoReadHistory> map_downloadprogress) {
				mHistoryList = map_downloadprogress;
				handler1.sendEmptyMessage(0);
			}
		});
	}

	public void freshAdapter() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Also pushes the new flag into the adapter and redraws it, so paid rows update at once.
	 */
	public void setIsNeedPay(boolean isNeedPay) {
		this.isNeedPay = isNeedPay;
		if (mAdapter != null) {
			mAdapter.setIsNeedPay(isNeedPay);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Cancels the download-address request if one was started, so its callbacks do not run after
	 * destroy.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mDownLoadTask != null) {
			mDownLoadTask.cancel();
		}
	}

	/**
	 * Runs only for logged-in users. The broadcast and both database records are written before
	 * the download status is checked, so they happen on every tap, even pause or play. The
	 * download id comes from the file name and the full path.
	 */
	@Override
	public void onVideoDownLoad(final VideoInfo videoinfo, final int position) {
		if (UserInfoUtils.isLoggedInUser()) {
			Intent data = new Intent();
			data.putExtra(getString(R.string.key_add_downlad), 1);
			data.setAction("cn.motoon.v2.reader.study.user.changed");
			getActivity().sendBroadcast(data);
			DownloadMultiVideoDBTask.addMultiVideo(mMultiVideo, MotoonApplication.getInstance().getUserID());
			DownloadVideoDBTask.addVideo(videoinfo, mMultiVideo.getMultiVideoInfo().getID(), MotoonApplication.getInstance().getUserID());

			File file = new File(dir, StringUtils.parseSuffix(videoinfo.getPath()));
			int downloadId = FileDownloadUtils.generateId(StringUtils.parseSuffix(videoinfo.getPath()), file.getAbsolutePath());
			// A finished file plays at once, and a running download is paused by the tap.
			byte status = FileDownloader.getImpl().getStatus(downloadId, file.getAbsolutePath());
			if (status == FileDownloadStatus.completed) {
				// 已下载完成，直接播放: selected and loaded as a row tap is
				mAdapter.ItemClicked(videoinfo.getVideoID());
				((VideoDetailsActivity) getActivity()).setPrepared(false);
				// The video is taken from the list by position, not from the videoinfo argument.
				mListener.getVideoInfo(mMultiVideo.getVideoList().get(position), position);
			} else if (status == FileDownloadStatus.progress) {// 暂停
				FileDownloader.getImpl().pause(downloadId);
			} else {
				// 判断网路是否开启
				if (MotoonApplication.getInstance().getVideoProtect() && !NetUtil.isWifiConnected(getActivity())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage("wifi关闭，是否用移动网络下载？");
					builder.setTitle(R.string.dialog_title);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setPositiveButton(R.string.dialog_buttonOK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mDownLoadTask = new VideoDownLoadNewTask(videoinfo);
							mDownLoadTask.execute();
						}
					});
					builder.setNegativeButton(R.string.dialog_buttonCancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialogUtils.updateDialogTheme(builder.show());
				} else {
					mDownLoadTask = new VideoDownLoadNewTask(videoinfo);
					mDownLoadTask.execute();
				}

			}
		}

	}

	@Override
	public void onVideoInfo(VideoInfo videoinfo, int position) {
		// Uses the same price rule as a row tap, inverted, but blocked videos are ignored silently
		// with no toast.
		if (!isNeedPay || videoinfo.getPrice() == null || videoinfo.getPrice().compareTo(BigDecimal.ZERO) != 1) {
			mListener.getVideoInfo(videoinfo, position);
		}
	}

	/**
	 * POSTs the video id with type 3 to the download API; the string it returns is used as the
	 * file URL in downLoadSingle.
	 */
	class VideoDownLoadNewTask extends StringRequest {
		private VideoInfo mVideoInfo;

		private VideoDownLoadNewTask(VideoInfo videoinfo) {
			super(String.class);
			mVideoInfo = videoinfo;
			String url = UrlHelper.getApiUrl("api20/costoon/download");
			Map<String, Object> params = new HashMap<>();
			params.put("itemId", mVideoInfo.getVideoID());
			params.put("type", 3);
			setRequest(Request.Method.POST, url, params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			downLoadSingle(result);
		}

		@Override
		protected void onError(String error) {
			MessageUtil.error(getActivity(), error);
		}
	}

}
