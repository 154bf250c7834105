/*
 * Looks up a media record by the id passed in the launching intent, then plays it from a local
 * file in the user's media directory or, when that file is missing, from the location returned by
 * a second download request. MediaSourceTask is started from onCreate; on success it either plays
 * the cached file or starts MediaUrlTask, and both tasks hand the source to the MediaPlayer path
 * or the full-screen video view path depending on mCurrentMediaType, which onCreate sets to video.
 * One Handler drives a once-per-second refresh of the elapsed time and progress bar for the active
 * player. stopMedia and onDestroy cancel pending ticks and requests and release the players.
 */
package cn.jalnotia.costoon.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalnotia.bean.ApiBean;
import cn.jalnotia.bean.VideoInfo;
import cn.jalnotia.common.BaseActivity;
import cn.jalnotia.costoon.view.ArcProgressBar;
import cn.jalnotia.database.VideoInfoDBTask;
import cn.jalnotia.guokao.R;
import cn.jalnotia.network.Request;
import cn.jalnotia.network.StringRequest;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.utils.DirectoryUtil;
import cn.jalnotia.utils.MessageUtil;
import cn.jalnotia.utils.StringUtils;
import cn.jalnotia.utils.UrlHelper;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class AudioPlayActivity extends BaseActivity {
	private static final String TAG = "AudioPlayActivity";
	
	private View mVolumeView;
	private ImageView mAudioPlay;
	private TextView mVideoDurationTime,mVideoPlayTime,mTxtVideoName;
	private TextView mAudioDurationTime,mAudioPlayTime;
	private SeekBar mAudioSeekBar;
	private FullScreenVideoView mVideoPlayer;
	private String mCurrentMediaSrc,mVideoName;
	private AudioManager mAudioManager;
	private MediaPlayer mAudioPlayer;
	/**
	 * Chooses between MEDIA_TYPE_SPEAKLISTEN, played through mAudioPlayer, and MEDIA_TYPE_VIDEO,
	 * played through mVideoPlayer; both request callbacks branch on it when a source arrives.
	 */
	private int mCurrentMediaType;
	/**
	 * Cleared when a play method installs its listeners and set again only in the matching
	 * onPrepared callback.
	 */
	private boolean mPrepared;
	private DateFormat mDateFormat;
	private ImageButton mImgBtnPlay;
	private MediaSourceTask mMediaSrcTask;
	private MediaUrlTask mMediaUrlTask;
	private MediaController mediaco;
	private int mCurrentMediaId;
	private int mTempAudioTime,mediaID;
	private ArcProgressBar mArcProgressBar;
	private static final int MSG_MEDIA_AUDIO = 1;
	private static final int MSG_MEDIA_VIDEO = 2;
	private static final int MSG_DO_ADD_VOLUME_CONTROL = 3;
	private static final int MSG_HIDE_VOLUME_CONTROL = 7;
	private static final int MEDIA_TYPE_SPEAKLISTEN = 1;
	private static final int MEDIA_TYPE_VIDEO = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_play);
		// Hides the status bar so the video view and the arc progress overlay fill the screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getSupportActionBar().hide();
		// Defaults to -1 when the extra is absent, and that value is still sent as videoId by
		// MediaSourceTask.
		mediaID = getIntent().getIntExtra("mediaID", -1);
		mVideoName = getIntent().getStringExtra("videoName");
		mTxtVideoName = (TextView)findViewById(R.id.video_name);
		mTxtVideoName.setText(mVideoName);
		mVideoPlayer = (FullScreenVideoView) findViewById(R.id.audioview);
		mVideoDurationTime = (TextView) findViewById(R.id.total_time);
		mVideoPlayTime = (TextView) findViewById(R.id.play_time);
		mVolumeView = findViewById(R.id.volume_layout);
		mVolumeView.setVisibility(View.GONE);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Durations and positions are in milliseconds, so formatting them as a date in UTC gives
		// elapsed time with no local offset added: 95000 ms shows "01:35". The minutes field wraps
		// past an hour, so 3700000 ms shows "01:40".
		mDateFormat = new SimpleDateFormat("mm:ss");
		mDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		mCurrentMediaType = MEDIA_TYPE_VIDEO;
		
		// The request runs asynchronously, and its result arrives after the remaining views below
		// are bound.
		mMediaSrcTask = new MediaSourceTask(mediaID);
		mMediaSrcTask.execute();
		
		mImgBtnPlay = (ImageButton)findViewById(R.id.audio_play);
		// Pausing removes the pending tick so the time and arc freeze; starting removes any
		// pending tick before queuing a new one, so only one tick chain runs at a time.
		mImgBtnPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoPlayer.isPlaying()) {
                    mVideoPlayer.pause();
                    mImgBtnPlay.setBackgroundResource(R.drawable.audio_play);     
                    mMediaHandler.removeMessages(MSG_MEDIA_VIDEO);
                }
                else {
                    mVideoPlayer.start();
                    mImgBtnPlay.setBackgroundResource(R.drawable.activity_audio_pause);
                    mMediaHandler.removeMessages(MSG_MEDIA_VIDEO);
                    mMediaHandler.sendEmptyMessageDelayed(MSG_MEDIA_VIDEO, 1000);
                }
            }
        });
		
		mArcProgressBar = (ArcProgressBar) findViewById(R.id.arc_progressbar);
	}

	private void hideVolumnBar() {
		mVolumeView.setVisibility(View.GONE);
	}

	/**
	 * Built with the no-argument constructor, so it delivers on the looper of the thread that
	 * constructs the activity, where all view updates in handleMessage take place.
	 */
	private final Handler mMediaHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
				// Audio tick: a position within 100 ms of the duration is treated as the end and
				// resets the display to "00:00" and zero progress.
				case MSG_MEDIA_AUDIO:
					if (mAudioPlayer != null) {
						mTempAudioTime = 0;
						if (mAudioPlayer.getCurrentPosition() > 0) {
							if (mAudioPlayer.getCurrentPosition() >= mAudioPlayer.getDuration() - 100) {
								mAudioPlayTime.setText("00:00");
								mAudioSeekBar.setProgress(0);
							}
							else {
								mAudioPlayTime.setText(mDateFormat.format(mAudioPlayer.getCurrentPosition()));						
								// The seek bar max is the duration in whole seconds, so for 125000
								// ms the max is 125, and at 50000 ms this gives 50000 * 125 /
								// 125000 = 50.
								int position = mAudioPlayer.getCurrentPosition() * mAudioSeekBar.getMax() / mAudioPlayer.getDuration();
								mAudioSeekBar.setProgress(position);
							}
						}
						else {
							mAudioPlayTime.setText("00:00");
							mAudioSeekBar.setProgress(0);
						}
					}
					// Removing before resending keeps exactly one pending tick; the tick is
					// requeued even while mAudioPlayer is null.
					mMediaHandler.removeMessages(MSG_MEDIA_AUDIO);
					mMediaHandler.sendEmptyMessageDelayed(MSG_MEDIA_AUDIO, 1000);
					break;
				case MSG_MEDIA_VIDEO:
					  // Video tick, with the same near-end rule as the audio case, scaled to the
					  // arc bar.
					  if (mVideoPlayer.getCurrentPosition() > 0) {
	                        if (mVideoPlayer.getCurrentPosition() >= mVideoPlayer.getDuration() - 100) {
	                            mVideoPlayTime.setText("00:00");
	                            mArcProgressBar.setProgress(0);
	                        }
	                        else {
	                            mVideoPlayTime.setText(mDateFormat.format(mVideoPlayer.getCurrentPosition()));                      
	                            // With a 250000 ms video the arc max is capped at 100, so at
	                            // 125000 ms this gives 125000 * 100 / 250000 = 50.
	                            int position = mVideoPlayer.getCurrentPosition() * mArcProgressBar.getMax() / mVideoPlayer.getDuration();
	                            mArcProgressBar.setProgress(position);
	                        }
	                    }
	                    else {
	                        mVideoPlayTime.setText("00:00");
	                        mArcProgressBar.setProgress(0);
	                    }
	                    mMediaHandler.removeMessages(MSG_MEDIA_VIDEO);
	                    mMediaHandler.sendEmptyMessageDelayed(MSG_MEDIA_VIDEO, 1000);
					break;
				case MSG_HIDE_VOLUME_CONTROL:
					hideVolumnBar();
					break;
			}
		}
	};

	/**
	 * Only attaches listeners; the callers have already set the data source and called
	 * prepareAsync on mAudioPlayer, and playback starts in onPrepared.
	 */
	private void playAudio() {
		mPrepared = false;
		if (mAudioPlayer != null) {
			mAudioPlayer.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mPrepared = true;
					mAudioPlayer.start();
					mAudioPlay.setImageResource(R.drawable.selector_img_pause_full);
					mAudioDurationTime.setText(mDateFormat.format(mAudioPlayer.getDuration()));
					// Rounds the duration up to whole seconds: 125400 ms gives (125400 + 999) /
					// 1000 = 126.
					mAudioSeekBar.setMax((mAudioPlayer.getDuration() + 999) / 1000);
					mMediaHandler.sendEmptyMessageDelayed(MSG_MEDIA_AUDIO, 1000);
					mMediaHandler.removeMessages(MSG_DO_ADD_VOLUME_CONTROL);
					mMediaHandler.sendEmptyMessage(MSG_DO_ADD_VOLUME_CONTROL);
				}
			});
			
			mAudioPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// On completion the display resets and the tick chain stops until playback is
					// started again.
					mAudioPlay.setImageResource(R.drawable.selector_img_play_full);
					mAudioPlayTime.setText("00:00");
					mAudioSeekBar.setProgress(0);
					mMediaHandler.removeMessages(MSG_MEDIA_AUDIO);
				}
			});
			
			mAudioPlayer.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Returning true marks the error as handled, so MediaPlayer does not go on to
					// call the completion listener.
					Toast.makeText(AudioPlayActivity.this, "播放失败", Toast.LENGTH_SHORT).show();
					return true;
				}
			});
		}
	}

	/**
	 * Clears both tick chains and the current source, stops the video view, and releases the audio
	 * player, nulling it so later ticks and calls skip it; only the video time and arc are reset
	 * on screen.
	 */
	private void stopMedia() {
		mMediaHandler.removeMessages(MSG_MEDIA_AUDIO);
		mMediaHandler.removeMessages(MSG_MEDIA_VIDEO);
		mCurrentMediaId = 0;
		mCurrentMediaSrc = null;
		mVideoPlayer.stopPlayback();
		if (mAudioPlayer != null) {
			mAudioPlayer.stop();
			mAudioPlayer.release();
			mAudioPlayer = null;
		}		
		mVideoPlayTime.setText("00:00");
		mArcProgressBar.setProgress(0);
	}
	
	/**
	 * The callers set the path with setVideoPath first; starting and the first tick wait for the
	 * prepared callback.
	 */
	private void playVideo() {
		mPrepared = false;
		mVideoPlayer.requestFocus();
		mVideoPlayer.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				mVideoPlayer.start();
				mVideoDurationTime.setText(mDateFormat.format(mVideoPlayer.getDuration()));
				// The arc max is the duration in seconds rounded up, capped at 100: a 60500 ms
				// video gives 61, a 250000 ms video gives 100.
				mArcProgressBar.setMax(Math.min((mVideoPlayer.getDuration() + 999) / 1000,100));
				mMediaHandler.sendEmptyMessageDelayed(MSG_MEDIA_VIDEO, 1000);
			}
		});
		
		mVideoPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mImgBtnPlay.setBackgroundResource(R.drawable.audio_play); 
				mVideoPlayTime.setText("00:00");
				mArcProgressBar.setProgress(0);
				mMediaHandler.removeMessages(MSG_MEDIA_VIDEO);
			}
		});
		
		// Returning true consumes the error, so the completion listener is not invoked and the
		// play button image is left as it was.
		mVideoPlayer.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(AudioPlayActivity.this, "播放失败", Toast.LENGTH_SHORT).show();
				return true;
			}
		});
	}
	
	/**
	 * Posts the record's video id with type 3 to the download endpoint; the returned string is
	 * used directly as the MediaPlayer data source or video path.
	 */
	class MediaUrlTask extends StringRequest{
		VideoInfo info;
		public MediaUrlTask(VideoInfo info) {
			super(VideoInfo.class);
			this.info=info;
			String url = UrlHelper.getApiUrl("api20/costoon/download");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("itemId", info.getVideoID());
			params.put("type", 3);
			setRequest(Request.Method.POST, url, params);
		}
		
		@Override
		protected void onPostExecute(String result){
			// A null result leaves playback untouched; the branches below mirror the local-file
			// branches in MediaSourceTask.
			if(result!=null){
				info.getPath();
				if (mCurrentMediaType == MEDIA_TYPE_SPEAKLISTEN) {
					try {
						mAudioPlayer = new MediaPlayer();
						mAudioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mAudioPlayer.setDataSource(result);
						mAudioPlayer.prepareAsync();
						playAudio();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				else if (mCurrentMediaType == MEDIA_TYPE_VIDEO) {		
					mVideoPlayer.setVideoPath(result);		
					playVideo();
				}
			}
		}

		/**
		 * Request failure shows the error and runs stopMedia, which also clears the stored source.
		 */
		@Override
		protected void onError(String error) {
			MessageUtil.error(AudioPlayActivity.this, error);
			stopMedia();
		}
	}
	
	/**
	 * Fetches the video record for the intent's id and decides whether it can be played from the
	 * local media directory or needs a download location.
	 */
	class MediaSourceTask extends Request<ApiBean<VideoInfo>>{
		public MediaSourceTask(int mid) {
			super(new TypeToken<ApiBean<VideoInfo>>() {
			}.getType());
			String url = UrlHelper.getApiUrl("api30/video/multi_video_service/getVideoInfoById");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("videoId", mid);
			setRequest(Method.POST, url, params);
		}
		
		@Override
		protected void onPostExecute(ApiBean<VideoInfo> result){
			// The answer comes in the api30 envelope, as in VideoPlayActivity; a negative code
			// plays nothing.
			VideoInfo video = result != null && result.getCode() >= 0 ? result.getData() : null;
			if(video!=null){
				// The record is stored locally before any playback starts.
				VideoInfoDBTask.add(video);
				String mediaID=video.getPath();
				mCurrentMediaSrc=mediaID;
				// The local file name is derived from the record's path by
				// StringUtils.parseSuffix, inside the media directory for the current user id.
				File file=new File(DirectoryUtil.getMediaDir(AudioPlayActivity.this,MotoonApplication.getInstance().getUserID()), StringUtils.parseSuffix(mediaID));
				if (file.exists()) {
					if (mCurrentMediaType == MEDIA_TYPE_SPEAKLISTEN) {
						try {
							mAudioPlayer = new MediaPlayer();
							mAudioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
							mAudioPlayer.setDataSource(file.getAbsolutePath());
							mAudioPlayer.prepareAsync();
							playAudio();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					else if (mCurrentMediaType == MEDIA_TYPE_VIDEO) {		
						mVideoPlayer.setVideoPath(file.getAbsolutePath());		
						playVideo();
					}
				}else{
					// Cancels any earlier URL request so only one can deliver a source.
					if(mMediaUrlTask!=null){
						mMediaUrlTask.cancel();
					}
					mMediaUrlTask=new MediaUrlTask(video);
					mMediaUrlTask.execute();
				}
			}
		}

		@Override
		protected void onError(String error) {
			MessageUtil.error(AudioPlayActivity.this, error);
			stopMedia();
		}
	}

	@Override
	protected void onDestroy() {
		// Removing all messages first stops ticks touching views after destruction; both requests
		// are then cancelled so neither callback starts playback, and stopMedia releases the
		// players.
		super.onDestroy();
		mMediaHandler.removeCallbacksAndMessages(null);
		if (mMediaSrcTask != null) {
			mMediaSrcTask.cancel();
		}
		if (mMediaUrlTask != null) {
			mMediaUrlTask.cancel();
		}
		stopMedia();
	}
}
