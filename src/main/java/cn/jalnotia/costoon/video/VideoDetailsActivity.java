package cn.jalnotia.costoon.video;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalnotia.bean.MultiVideo;
import cn.jalnotia.bean.VideoInfo;
import cn.jalnotia.bean.VideoReadHistory;
import cn.jalnotia.common.BaseActivity;
import cn.jalnotia.common.FragmentViewPagerAdapter;
import cn.jalnotia.costoon.video.entry.MultiVideoAndSubVideos;
import cn.jalnotia.costoon.video.presenter.VideoDetailsPresenter;
import cn.jalnotia.costoon.video.presenter.impl.VideoDetailsPresenterImpl;
import cn.jalnotia.costoon.video.view.VideoDetailsView;
import cn.jalnotia.database.VideoHistoryInfoDBTask;
import cn.jalnotia.guokao.R;
import cn.jalnotia.network.Request;
import cn.jalnotia.network.StringRequest;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.utils.AlertDialogUtils;
import cn.jalnotia.utils.DirectoryUtil;
import cn.jalnotia.utils.MessageUtil;
import cn.jalnotia.utils.QiNiuImageUtils;
import cn.jalnotia.utils.StringUtils;
import cn.jalnotia.utils.UrlHelper;

import com.astuetz.PagerSlidingTabStrip;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 课程详情: the course with its lessons (课程安排) and related courses in tabs, and a player on top
 * that plays the lesson selected in the lesson list.
 */
public class VideoDetailsActivity extends BaseActivity implements VideoDetailsView, ClassArrangeFragment.VideoInfoListener {

	/**
	 * The details screen shown last; the lesson list registers its progress listener here.
	 */
	private static VideoDetailsActivity instance;

	public static VideoDetailsActivity getInstance() {
		return instance;
	}

	/**
	 * Gets the watch history of the course's lessons, keyed by video id, each time it changes.
	 */
	public interface OnProgressListener {
		void onProgress(HashMap<Integer, VideoReadHistory> map_downloadprogress);
	}

	private static final int MSG_PROGRESS = 1;
	private static final String[] title = {"课程安排", "相关课程"};

	private int mMultiVideoID;
	private int mCourseId;
	private MultiVideoAndSubVideos mMultiVideo;
	private VideoDetailsPresenter mPresenter;
	private OnProgressListener mOnProgressListener;

	/** 课程列表当前选中的课时 **/
	private VideoInfo mVideoInfo;
	/** 播放器里的课时 **/
	private VideoInfo mPlayingVideo;
	/** The player holds a prepared lesson. **/
	private boolean mPrepared;
	/** The next lesson the list reports is loaded into the player. **/
	private boolean mLoadRequested;

	private View mVideoLayout;
	private FullScreenVideoView mVideoPlayer;
	private ImageView mImgCover;
	private ImageView mImgPlayCenter;
	private ProgressBar mProgressLoading;
	private View mBottomLayout;
	private ImageView mImgPlay;
	private TextView mTxtPlayTime, mTxtDurationTime;
	private SeekBar mSeekBar;
	private TextView mTxtName, mTxtTeacher, mTxtPlayTimes;

	private File mediaDir;
	private MediaUrlTask mMediaUrlTask;
	private AlertDialog progress;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	public List<Fragment> fragments = new ArrayList<Fragment>();
	FragmentViewPagerAdapter adapter;
	PagerSlidingTabStrip tabs;
	private ViewPager viewPager;
	private DateFormat mDateFormat;
	Handler mhandler = new Handler();
	/**
	 * Shown only if the details request is still running after the delay set in
	 * showVideoDetailProgress.
	 */
	Runnable runable = new Runnable() {
		@Override
		public void run() {
			if (!isFinishing()) {
				progress = AlertDialogUtils.showProgress(VideoDetailsActivity.this, R.string.message_c00004, false);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_details);
		instance = this;
		mediaDir = DirectoryUtil.getMediaDir(this, MotoonApplication.getInstance().getUserID());
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.default_video_background)
				.showImageForEmptyUri(R.drawable.default_video_background)
				.showImageOnFail(R.drawable.default_video_background)
				.cacheInMemory(true)
				.cacheOnDisk(true).build();

		// Without the extra the course id falls back to 0, which is still requested.
		mMultiVideoID = getIntent().getIntExtra("MultiVideoID", 0);
		// A lesson id (from the downloads screen) selects that lesson and plays it; PlayVideo
		// plays the selected lesson at once.
		mCourseId = getIntent().getIntExtra("courseId", 0);
		mLoadRequested = getIntent().getBooleanExtra("PlayVideo", false) || mCourseId > 0;
		String courseName = getIntent().getStringExtra(getString(R.string.key_course_name));
		if (courseName != null) {
			setTitle(courseName);
		}
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		mVideoLayout = findViewById(R.id.relativelayout_videoview);
		// 16:9 player area
		ViewGroup.LayoutParams params = mVideoLayout.getLayoutParams();
		params.height = getResources().getDisplayMetrics().widthPixels * 9 / 16;
		mVideoLayout.setLayoutParams(params);

		mVideoPlayer = (FullScreenVideoView) findViewById(R.id.videoview);
		mImgCover = (ImageView) findViewById(R.id.img_cover);
		mImgPlayCenter = (ImageView) findViewById(R.id.video_play);
		mProgressLoading = (ProgressBar) findViewById(R.id.progress);
		mBottomLayout = findViewById(R.id.bottom_layout);
		mImgPlay = (ImageView) findViewById(R.id.play_btn);
		mTxtPlayTime = (TextView) findViewById(R.id.play_time);
		mTxtDurationTime = (TextView) findViewById(R.id.total_time);
		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		mTxtName = (TextView) findViewById(R.id.text_name);
		mTxtTeacher = (TextView) findViewById(R.id.text_teacher);
		mTxtPlayTimes = (TextView) findViewById(R.id.text_readtimes);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		mDateFormat = new SimpleDateFormat("HH:mm:ss");
		mDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

		// The big play button plays the lesson selected in the list; nothing is selected while
		// the list is empty or its first lesson is paid.
		mImgPlayCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mVideoInfo != null) {
					playVideo(mVideoInfo);
				}
			}
		});
		mImgPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mPrepared) {
					return;
				}
				if (mVideoPlayer.isPlaying()) {
					pauseVideo();
				} else {
					mVideoPlayer.start();
					mImgPlay.setImageResource(R.drawable.selector_img_pause_full);
					mMediaHandler.removeMessages(MSG_PROGRESS);
					mMediaHandler.sendEmptyMessageDelayed(MSG_PROGRESS, 1000);
				}
			}
		});
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The bar counts milliseconds, so a drag seeks straight to its value.
				if (fromUser && mPrepared) {
					mVideoPlayer.seekTo(progress);
					mTxtPlayTime.setText(mDateFormat.format(new Date(progress)));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		mVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				mProgressLoading.setVisibility(View.GONE);
				mBottomLayout.setVisibility(View.VISIBLE);
				mVideoPlayer.start();
				mImgPlay.setImageResource(R.drawable.selector_img_pause_full);
				mSeekBar.setMax(Math.max(mVideoPlayer.getDuration(), 0));
				mTxtDurationTime.setText(mDateFormat.format(new Date(Math.max(mVideoPlayer.getDuration(), 0))));
				mMediaHandler.removeMessages(MSG_PROGRESS);
				mMediaHandler.sendEmptyMessageDelayed(MSG_PROGRESS, 1000);
			}
		});
		mVideoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mMediaHandler.removeMessages(MSG_PROGRESS);
				// The whole lesson counts as watched.
				saveHistory(mVideoPlayer.getDuration());
				mImgPlay.setImageResource(R.drawable.selector_img_play_full);
				mSeekBar.setProgress(0);
				mTxtPlayTime.setText(mDateFormat.format(new Date(0)));
			}
		});
		mVideoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mProgressLoading.setVisibility(View.GONE);
				Toast.makeText(VideoDetailsActivity.this, "播放失败", Toast.LENGTH_SHORT).show();
				// Handled here, so the completion listener is not called as well.
				return true;
			}
		});

		mPresenter = new VideoDetailsPresenterImpl(this);
		mPresenter.getVideoDetails(mMultiVideoID);
	}

	public void setOnProgressListener(OnProgressListener listener) {
		mOnProgressListener = listener;
	}

	/**
	 * The lesson list calls this with false when a row is tapped, just before it reports the
	 * tapped lesson: that lesson is then loaded even if it is the one already selected.
	 */
	public void setPrepared(boolean prepared) {
		mPrepared = prepared;
		if (!prepared) {
			mLoadRequested = true;
		}
	}

	/**
	 * The lesson list reports its selected lesson each time the row is drawn, paid lessons
	 * excepted. Only a lesson asked for (by a tap, the PlayVideo or courseId extra) is played;
	 * the reports of every redraw change nothing.
	 */
	@Override
	public void getVideoInfo(VideoInfo videoInfo, int positon) {
		mVideoInfo = videoInfo;
		if (mLoadRequested) {
			mLoadRequested = false;
			playVideo(videoInfo);
		}
	}

	/**
	 * A lesson already in the user's media directory plays from there; otherwise its address is
	 * asked for first.
	 */
	private void playVideo(VideoInfo videoInfo) {
		// The lesson being left keeps how far it was watched (the position is 0 when nothing
		// played).
		if (mVideoPlayer.getCurrentPosition() > 0) {
			saveHistory(mVideoPlayer.getCurrentPosition());
		}
		mMediaHandler.removeMessages(MSG_PROGRESS);
		mPrepared = false;
		mPlayingVideo = videoInfo;
		mVideoPlayer.stopPlayback();
		mImgCover.setVisibility(View.GONE);
		mImgPlayCenter.setVisibility(View.GONE);
		mBottomLayout.setVisibility(View.INVISIBLE);
		mProgressLoading.setVisibility(View.VISIBLE);
		mSeekBar.setProgress(0);
		mTxtPlayTime.setText(mDateFormat.format(new Date(0)));

		if (mMediaUrlTask != null) {
			mMediaUrlTask.cancel();
			mMediaUrlTask = null;
		}
		File file = new File(mediaDir, StringUtils.parseSuffix(videoInfo.getPath()));
		if (file.exists()) {
			mVideoPlayer.setVideoPath(file.getAbsolutePath());
			mVideoPlayer.requestFocus();
		} else {
			mMediaUrlTask = new MediaUrlTask(videoInfo);
			mMediaUrlTask.execute();
		}
	}

	private void pauseVideo() {
		mVideoPlayer.pause();
		mImgPlay.setImageResource(R.drawable.selector_img_play_full);
		mMediaHandler.removeMessages(MSG_PROGRESS);
		saveHistory(mVideoPlayer.getCurrentPosition());
	}

	/**
	 * Stores how far the playing lesson was watched (seconds) in video_history_info and hands the
	 * course's refreshed history to the progress listener.
	 */
	private void saveHistory(int position) {
		if (mPlayingVideo == null || mMultiVideo == null || mMultiVideo.getMultiVideoInfo() == null) {
			return;
		}
		int userId = MotoonApplication.getInstance().getUserID();
		int multiVideoId = mMultiVideo.getMultiVideoInfo().getID();
		VideoReadHistory history = new VideoReadHistory();
		history.setUserID(userId);
		history.setMultiVideoID(multiVideoId);
		history.setVideoID(mPlayingVideo.getVideoID());
		history.setTotalTime(Math.max(mVideoPlayer.getDuration(), 0) / 1000);
		history.setWatchTime(Math.max(position, 0) / 1000);
		history.setCreateTime(System.currentTimeMillis());
		VideoHistoryInfoDBTask.add(history);
		if (mOnProgressListener != null) {
			mOnProgressListener.onProgress(VideoHistoryInfoDBTask.fetchVideoReadHistory(String.valueOf(userId), multiVideoId));
		}
	}

	/**
	 * Message MSG_PROGRESS: the 1 s tick that moves the play time and the bar while playing.
	 */
	private final Handler mMediaHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_PROGRESS && mPrepared) {
				int position = mVideoPlayer.getCurrentPosition();
				mTxtPlayTime.setText(mDateFormat.format(new Date(Math.max(position, 0))));
				mSeekBar.setProgress(position);
				mSeekBar.setSecondaryProgress(mVideoPlayer.getBufferPercentage() * mSeekBar.getMax() / 100);
				mMediaHandler.removeMessages(MSG_PROGRESS);
				mMediaHandler.sendEmptyMessageDelayed(MSG_PROGRESS, 1000);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Back from a course opened in front of this one.
		instance = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mPrepared && mVideoPlayer.isPlaying()) {
			pauseVideo();
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	@Override
	public void onBackPressed() {
		if (progress != null) {
			progress.dismiss();
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		mhandler.removeCallbacks(runable);
		mMediaHandler.removeCallbacksAndMessages(null);
		if (mMediaUrlTask != null) {
			mMediaUrlTask.cancel();
		}
		mVideoPlayer.stopPlayback();
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void showVideoDetailProgress() {
		// A fast answer removes this before it runs, so short loads never flash the dialog.
		mhandler.postDelayed(runable, 500);
	}

	@Override
	public void loadVideoDetails(MultiVideoAndSubVideos details) {
		if (progress != null) {
			progress.dismiss();
		}
		mhandler.removeCallbacks(runable);
		if (details != null && details.getMultiVideoInfo() != null) {
			mMultiVideo = details;
			MultiVideo multiVideo = details.getMultiVideoInfo();
			mTxtName.setText(multiVideo.getMultiVideoName());
			mTxtTeacher.setText(multiVideo.getTeacherName());
			mTxtPlayTimes.setText(String.format(getResources().getString(R.string.textview_playtimes), multiVideo.getDownCount()));
			if (getIntent().getStringExtra(getString(R.string.key_course_name)) == null) {
				setTitle(multiVideo.getMultiVideoName());
			}
			imageLoader.displayImage(QiNiuImageUtils.getThumbnailUrl(this, multiVideo.getImgPath(), 2), mImgCover, options);

			// Fragment order must match the title array: lessons first, then related courses.
			fragments.add(ClassArrangeFragment.newInstance(details, mCourseId, false));
			fragments.add(VideoRelatedOthersFragment.newInstance(multiVideo));
			adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), viewPager, fragments, title);
			viewPager.setAdapter(adapter);
			tabs.setTextColorResource(R.color.color_5c5e5e);
			tabs.setBackgroundResource(R.color.text_white);
			tabs.setIndicatorColor(getResources().getColor(R.color.theme));
			tabs.setDividerColor(0);
			tabs.setViewPager(viewPager);
			tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					// The related courses load the first time their tab is shown.
					if (fragments.get(position) instanceof VideoRelatedOthersFragment) {
						((VideoRelatedOthersFragment) fragments.get(position)).freshData();
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		}
	}

	@Override
	public void loadVideoDetailsFailMsg(String msg) {
		if (progress != null) {
			progress.dismiss();
		}
		mhandler.removeCallbacks(runable);
		MessageUtil.error(this, msg);
	}

	/**
	 * POSTs the lesson id with type 3; the answer body is the address to play.
	 */
	class MediaUrlTask extends StringRequest {

		public MediaUrlTask(VideoInfo info) {
			super(String.class);
			String url = UrlHelper.getApiUrl("api20/costoon/download");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("itemId", info.getVideoID());
			params.put("type", 3);
			setRequest(Request.Method.POST, url, params);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				mVideoPlayer.setVideoPath(result);
				mVideoPlayer.requestFocus();
			}
		}

		@Override
		protected void onError(String error) {
			mProgressLoading.setVisibility(View.GONE);
			MessageUtil.error(VideoDetailsActivity.this, error);
		}
	}
}
