/*
 * Plays one video, identified by the "mediaID" extra, in a full-screen activity with touch
 * controls. onCreate starts MediaSourceTask to fetch the video's info. If a file named from the
 * path's suffix exists in the user's media directory, that file is played. Otherwise MediaUrlTask
 * posts to the download API and uses the returned string as the data source. mMediaHandler runs a
 * one-second progress loop (message 2 for video, 1 for audio) and the delayed hiding of overlays
 * (messages 6, 7, 8). Horizontal drags seek, vertical drags move the volume bar, whose listener
 * writes the system music volume. A single tap toggles the top and bottom bars, and a double tap
 * toggles play and pause.
 */
package cn.jalnotia.costoon.video;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalnotia.bean.ApiBean;
import cn.jalnotia.bean.VideoInfo;
import cn.jalnotia.common.BaseActivity;
import cn.jalnotia.costoon.view.VerticalSeekBar;
import cn.jalnotia.guokao.R;
import cn.jalnotia.network.Request;
import cn.jalnotia.network.StringRequest;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.utils.DensityUtil;
import cn.jalnotia.utils.DirectoryUtil;
import cn.jalnotia.utils.MessageUtil;
import cn.jalnotia.utils.StringUtils;
import cn.jalnotia.utils.UrlHelper;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Serves as the click listener for the back, full-screen, rewind, play and fast-forward buttons,
 * all routed through onClick.
 */
public class VideoPlayActivity extends BaseActivity implements View.OnClickListener{

	

	/**
	 * Delay in milliseconds before the overlays hide on their own. Both the hideRunnable posts and
	 * the delayed message 6 use it.
	 */
	private static final int HIDE_TIME = 3000 ;
	
	private static final String TAG = "VideoPlayActivity";
	private FullScreenVideoView mVideoPlayer;// 视频播放器
	private View mPlayController;//播放按钮控件
	private View mVideoTop,mVideoBottom, mVideoMiddle ,mBottomBar;

	/** 视频与音频公用的播放时间 **/
	private TextView mAudioPlayTime, mVideoPlayTime, mAudioDurationTime,mVideoDurationTime;
	/** 视频与音频公用的播放按钮 **/
	private ImageView mAudioPlay, mVideoPlay;
	private SeekBar mAudioSeekBar, mVideoSeekBar;
	/** 视频界面的标题 **/
	private String mVideoName;
	
	/**
	 * Pending seek target in milliseconds for the rewind and fast-forward buttons. Each message-2
	 * tick resets it to 0, so several taps within one second add up from the stored value instead
	 * of re-reading the player position.
	 */
	private int mTempAudioTime, mTempVideoTime;
	private String mCurrentMediaSrc;
	/** 0表示无，1表示音频，2表示视频 **/
	private int mCurrentMediaType;
	/**
	 * Set back to 0 by stopMedia.
	 */
	private int mCurrentMediaId;
	private DateFormat mDateFormat;
	/** 当前播放对象 **/
	private MediaPlayer mAudioPlayer;
	private MediaController mediaco;
	/**
	 * False until the player's onPrepared runs. Message 4 uses it to keep the bottom bar
	 * invisible, still holding its layout space, while nothing can be played yet.
	 */
	private boolean mPrepared;

	private AudioManager mAudioManager;
	private VerticalSeekBar mSeekBarVolume;
	private View mVolumeView;
	private int mediaID;
	private TextView mVideoTitle;
	private ImageView mImgBack;
	private ImageView mVideoBack,mVideoSpeed ;
	private ImageView mVideoScreen;//全屏按钮

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_play);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 除去statebar
		this.getSupportActionBar().hide();
		// Defaults to -1 when the extra is missing; that value is still sent to the server as
		// "videoId".
		mediaID = getIntent().getIntExtra("mediaID", -1);// 接收传进来的视频id
		mVideoName = getIntent().getStringExtra("videoName");// 视频名字

		
		mVideoPlayer = (FullScreenVideoView) findViewById(R.id.videoview);
		mVideoPlay = (ImageView) findViewById(R.id.play_btn);
		mVideoBack = (ImageView)findViewById(R.id.play_back);
		mVideoSpeed = (ImageView)findViewById(R.id.play_speed);
		mVideoDurationTime = (TextView) findViewById(R.id.total_time);
		mVideoPlayTime = (TextView) findViewById(R.id.play_time);
		mVideoScreen = (ImageView)findViewById(R.id.play_screen);
		
	    mVideoTop = findViewById(R.id.top_layout);	    
	    mVideoBottom = findViewById(R.id.bottom_layout);
	    mBottomBar = findViewById(R.id.bottom_layout2);
	    mVideoMiddle = findViewById(R.id.bottom_layout1);
	    mPlayController = findViewById(R.id.linearlayout_play);
	    
		mVideoSeekBar = (SeekBar) findViewById(R.id.seekbar);	
		
		mSeekBarVolume = (VerticalSeekBar) findViewById(R.id.progressbar_volume);// 左侧音量条
		mVolumeView = findViewById(R.id.volume_layout);// 左侧音量条压入view
		mVideoTitle =(TextView)findViewById(R.id.video_title);
		mImgBack = (ImageView)findViewById(R.id.imageview_back);
		mVideoTitle.setText(mVideoName);
		
		
		mImgBack.setOnClickListener(this);
		mVideoPlay.setOnClickListener(this);
		mVideoScreen.setOnClickListener(this);
		mVideoBack.setOnClickListener(this);
		mVideoSpeed.setOnClickListener(this);
		mVideoPlayer.setOnTouchListener(mTouchListener);
        mSeekBarVolume.setOnSeekBarChangeListener(mSeekBarVolumeChangeListener);
		// Screen size in pixels. Drag distances are divided by these so that a swipe across the
		// full width or height maps to a fixed fraction of the duration or volume.
		height = DensityUtil.getHeightInPx(this);
		width = DensityUtil.getWidthInPx(this);
		//识别触摸动作断点 只有当滑动距离大于这个断点才算
		threshold =  DensityUtil.dip2px(this, 18);
		//获取音量管理对象
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The volume bar uses the stream's own index range, 0 to max, so its progress can be
		// passed straight to setStreamVolume.
		int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		
		//设置音量brar的最大值
		mSeekBarVolume.setMax(maxVolume);
		//设置音量brar的当前值
		mSeekBarVolume.setProgress(currentVolume);
        mGesture = new GestureDetector(this, new GestureListener());
		// 播放时间的单位格式
		mDateFormat = new SimpleDateFormat("mm:ss");
		// UTC keeps a millisecond count formatting as an elapsed time, so 125000 ms shows as
		// "02:05". Hours are not part of the pattern, so 3725000 ms also shows "02:05".
		mDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		// No other code in this class assigns the media type, so the video branches are the ones
		// reached from here.
		mCurrentMediaType = 2;
		// The request runs asynchronously. Playback is set up later, in
		// MediaSourceTask.onPostExecute or MediaUrlTask.onPostExecute.
		mMediaSrcTask = new MediaSourceTask(mediaID);
		mMediaSrcTask.execute();
		mVideoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags seek; programmatic setProgress calls from the tick loop come
				// through here with fromUser false. Example: a duration of 250000 ms gives max
				// 100, so progress 40 seeks to 250000*40/100 = 100000 ms. Message 2 is then
				// restarted after one second and the menu is shown at once.
				if (fromUser) {
					//SeekBar当前滑动的百分比乘以视频总时间整数
					int time = (mVideoPlayer.getDuration() * progress / mVideoSeekBar.getMax());
					//对视频的当前播放时间进行设置
					mVideoPlayer.seekTo(time);
					//重新开始刷新进度并显示菜单
					mMediaHandler.removeMessages(2);
					mMediaHandler.sendEmptyMessageDelayed(2, 1000);
					mMediaHandler.removeMessages(4);
					mMediaHandler.sendEmptyMessage(4);
				}
			}
		});
	

	}
	private float height;
	private float width;
	private GestureDetector mGesture;
	private int threshold;//触摸断点 断点之内不算是滑动

	/**
	 * 后退
	 * @param delataX
	 */
	 private void backward(float delataX){
		// While paused, the drag moves only the seek bar, in progress units: a 54 px drag on a
		// 1080 px screen moves 54*100/1080 = 5 units. mSeekToTime is clamped at 0. While playing,
		// the same drag seeks by 5% of the duration, and the bar is set as a percentage.
		if (!mVideoPlayer.isPlaying()) {
			int mCurrent = (int)(delataX * 100 / width);
			mSeekToTime -= mCurrent;
			if(mSeekToTime<0){
				mSeekToTime = 0;
			}
			mVideoSeekBar.setProgress(mSeekToTime);
		} else {
			int current = mVideoPlayer.getCurrentPosition();
			int backwardTime = (int) ((delataX / width) * mVideoPlayer.getDuration());
			int currentTime = current - backwardTime;
			mVideoPlayer.seekTo(currentTime);
			mVideoSeekBar.setProgress(currentTime * 100 / mVideoPlayer.getDuration());
			mVideoPlayTime.setText(formatTime(currentTime));
			
		}
	}
	/**
	 * Seek bar position accumulated from drags while playback is paused.
	 */
	private int mSeekToTime = 0;
	private boolean isClick = true;
	/**
	 *	前进
	 * @param delataX
	 */
	private void forward(float delataX){
		Log.i(TAG, "forward............."+delataX);
		// Same scaling as backward, but with no clamp here. Example while playing: a 54 px drag on
		// 1080 px with a 200000 ms duration seeks 10000 ms ahead.
		if (!mVideoPlayer.isPlaying()) {
			int mCurrent = (int)(delataX * 100 / width);
			mSeekToTime += mCurrent;
			mVideoSeekBar.setProgress(mSeekToTime);
		} else {
			Log.i(TAG, "forward222222222222222"+delataX);
			int current = mVideoPlayer.getCurrentPosition();
			int forwardTime = (int) ((delataX / width) * mVideoPlayer.getDuration());
			int currentTime = current + forwardTime;
			mVideoPlayer.seekTo(currentTime);
			mVideoSeekBar.setProgress(currentTime * 100 / mVideoPlayer.getDuration());
			mVideoPlayTime.setText(formatTime(currentTime));
			
		}
	}

	/**
	 * 降低音量
	 * @param delatY 滑动的距离。
	 */
	private void volumeDown(float delatY){
		int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//获取系统最大音量
		int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC); //获取当前值
		// Example: a 64 px drag on a 1920 px screen with max 15 gives (64/1920)*15*3 = 1.5,
		// truncated to 1 step. The new value reaches AudioManager only through the volume bar's
		// change listener.
		int down = (int)((delatY / height) * max * 3);
		int volume = Math.max(current - down, 0);
		mSeekBarVolume.setProgress(volume);
	}
	
	private  void volumeUp(float delatY){
		int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//获取系统最大音量
		int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC); //获取当前值
		// Mirrors volumeDown but clamps at the stream maximum instead of 0.
		int up = (int)((delatY / height) * max * 3);
		int volume = Math.min(current + up, max);
		mSeekBarVolume.setProgress(volume);
	}

	/**
	 * 将毫秒转为00:00:00格式。
	 * @param time 毫秒
	 * @return 00:00:00
	 */
	@SuppressLint("SimpleDateFormat")
	private String formatTime(long time){
		  // A fresh formatter on each call, with hours included. With the GMT zone, 125000 ms
		  // gives "00:02:05".
		  DateFormat formatter = new SimpleDateFormat("HH:mm:ss"); 
		  formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		  return formatter.format(new Date(time));
	}

	
	/******************* 视频触控操作  *************start********/
    //上一次Touch事件记录的X坐标
    private float mLastMotionX;
    //上一次Touch事件记录的Y坐标
    private float mLastMotionY;
	private int startX;
	private int startY;
	
	
    
	private  View.OnTouchListener mTouchListener = new View.OnTouchListener(){

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            
        	// The gesture detector sees every event before the drag logic, so taps and double taps
        	// are recognized alongside swipes.
        	mGesture.onTouchEvent(event);
            float x = event.getX();
            float y = event.getY();
            
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                	mLastMotionX = x;
                	mLastMotionY = y;
                	startX =(int) x;
                	startY = (int)y;
                	break;

                }
                case MotionEvent.ACTION_UP:
                {
            		// After a drag ends, the volume bar hides after 300 ms. The bottom bar also
            		// hides if a horizontal drag opened it. A confirmed single tap cancels these
            		// and hides them at once.
            		mMediaHandler.sendEmptyMessageDelayed(7, 300);
            		if(mBottomState){
            			mMediaHandler.sendEmptyMessageDelayed(8, 300);
            		}
                	mLastMotionX = 0;
                	mLastMotionY= 0;
                	startX =  0;
                	break;
                }
                case MotionEvent.ACTION_MOVE: {
                	boolean isAdjustAudio = false;
                	float deltaX = x - mLastMotionX;
                	float deltaY = y - mLastMotionY;
                	float absDeltaX = Math.abs(deltaX);
                	float absDeltaY = Math.abs(deltaY);
                	// Chooses the axis. If both deltas pass the threshold, the larger one wins. If
                	// only one passes, that axis is used.
                	if (absDeltaX > threshold && absDeltaY > threshold) {    
		            	if (absDeltaX < absDeltaY) {    
		            		isAdjustAudio = true;
                    	} else {    
                    		isAdjustAudio = false;
                    	}    
		            } else if (absDeltaX < threshold && absDeltaY > threshold) {       
		            	isAdjustAudio = true;    
                    } else if (absDeltaX > threshold && absDeltaY < threshold) {    
                    	isAdjustAudio = false;    
                    } else {    
                    	// Neither delta passed the threshold, or one equals it exactly. The last
                    	// position is left unchanged, so small moves add up until they cross the
                    	// threshold.
                    	break;	
                    }  
                	if(isAdjustAudio){
                		//上下滑动调节音量
                		showVolumnBar();
                		
                	    // Screen Y grows downward, so a positive deltaY (finger moving down)
                	    // lowers the volume.
                	    if(deltaY > 0){
                	    	volumeDown(absDeltaY);
                	    }else if(deltaY < 0) {
                	    	volumeUp(absDeltaY);
                	    }
                	}else{
                		showBottomBar();
                		if(deltaX > 0){
                			forward(absDeltaX);
                		}else if(deltaX < 0){
                			backward(absDeltaX);
                		}
                	}
                    
                	// Saved only after a move has been handled, so the next delta is measured from
                	// here.
                	mLastMotionX = x;
                	mLastMotionY= y;
                }
            }          
            // Consuming the event keeps the following MOVE and UP events coming to this listener.
            return true;
        }
        
    };
    /******************* 视频触控操作  *************end********/
 
	/**
	 * 手势识别类
	 */
	class GestureListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent){
           
            // Drops the pending 300 ms hides and hides those bars now, so they do not interfere
            // with the menu toggle that follows.
            if (mMediaHandler.hasMessages(7)){
        		mMediaHandler.removeMessages(7);
                hideVolumnBar();

        	}
            if (mMediaHandler.hasMessages(8)){
        		mMediaHandler.removeMessages(8);
                hideBottomBar();

        	}
            showOrHide();
            
            return false;
        }
 
        @Override
        public boolean onDoubleTap(MotionEvent motionEvent){
        	// Same play and pause toggle as the play button, without showing the menu. The
        	// progress loop stops on pause and restarts one second after resuming.
        	if(mVideoPlayer.isPlaying()){
				mVideoPlayer.pause();
				mVideoPlay.setImageResource(R.drawable.selector_img_play_full);
				mMediaHandler.removeMessages(2);
			}else{
				mVideoPlayer.start();
				mVideoPlay.setImageResource(R.drawable.selector_img_pause_full);
				mMediaHandler.removeMessages(2);
				mMediaHandler.sendEmptyMessageDelayed(2, 1000);
			}
            return false;
        }
    }

	
	/**
	 * 控制 隐藏和显示。
	 */
	private  void showOrHide(){
		// The bottom bar's visibility decides the direction. On hide, the views become GONE only
		// when their leave animations end, so the animation stays visible. On show, they become
		// VISIBLE before the entry animation starts.
		if(mVideoBottom .getVisibility() == View.VISIBLE){
			
			mVideoTop.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.option_leave_from_top);
			animation.setAnimationListener(new AnimationImp() {
				@Override
				public void onAnimationEnd(Animation animation) {
					super.onAnimationEnd(animation);
					mVideoTop.setVisibility(View.GONE);
				}
			});
			mVideoTop.startAnimation(animation);
			
			
			mVideoBottom.clearAnimation();
			Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.option_leave_from_bottom);
			animation1.setAnimationListener(new AnimationImp(){
				@Override
				public void onAnimationEnd(Animation animation) {
					super.onAnimationEnd(animation);
					mVideoBottom.setVisibility(View.GONE);
					
				}
				
			});
			mVideoBottom.startAnimation(animation1);
			// Cancels a pending automatic hide, which would otherwise toggle the menu back on.
			mHandler.removeCallbacks(hideRunnable);
		}else{
			
			//top 动画
			mVideoTop.setVisibility(View.VISIBLE);
			mVideoTop.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.option_entry_from_top);
			mVideoTop.startAnimation(animation);
			
			//bottom动画
			
			mVideoBottom.setVisibility(View.VISIBLE);
			mVideoBottom.clearAnimation();
			Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.option_entry_from_bottom);
			mVideoBottom.startAnimation(animation1);
			
			
			mHandler.removeCallbacks(hideRunnable);
			// Restarts the auto-hide timer, so the menu hides HIDE_TIME ms after the latest show.
			mHandler.postDelayed(hideRunnable, HIDE_TIME);
			//获取当前音量
			int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	        // Syncs the volume bar with the stream's current level before it can be seen.
	        mSeekBarVolume.setProgress(current);
		}
	}
	private void showVolumnBar(){
		mVolumeView.setVisibility(View.VISIBLE);
	}
	private void hideVolumnBar(){
		mVolumeView.setVisibility(View.GONE);
	}
	private boolean mBottomState;
	private void showBottomBar(){
		// Acts only when the bottom bar is GONE, so repeated MOVE events don't re-run this.
		// mBottomState records that the drag opened it, for ACTION_UP.
		if(mVideoBottom.getVisibility() == View.GONE ){

			mVideoBottom.setVisibility(View.VISIBLE);
			mVideoTop.setVisibility(View.INVISIBLE);
			mPlayController.setVisibility(View.INVISIBLE);
			mBottomState = true;
		}
	}
	private void hideBottomBar(){
		mVideoBottom.setVisibility(View.GONE);
		mVideoTop.setVisibility(View.GONE);
		mPlayController.setVisibility(View.VISIBLE);
		mBottomState = false;
	}
	private Handler mHandler = new Handler();
	private SeekBar.OnSeekBarChangeListener mSeekBarVolumeChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // While the user drags the volume bar, auto-hide is suspended; it is rescheduled when
            // the finger lifts.
            mHandler.postDelayed(hideRunnable, HIDE_TIME);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mHandler.removeCallbacks(hideRunnable);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Runs on user drags and on programmatic setProgress alike. This is how volumeUp,
            // volumeDown and the sync in showOrHide reach the system volume. Flag 0 shows no
            // system volume UI.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
        }
    };
	 int mAllTime = 0;
	/**
	 * 切换菜单的显示与隐藏
	 **/
	private  Runnable hideRunnable = new Runnable(){
		@Override
		public void run() {
			VideoPlayActivity.this.showOrHide();
			
		}
	};
	
	//动画事件回调方法。
	private class AnimationImp implements Animation.AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {
			
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		
		}
		@Override
		public void onAnimationStart(Animation animation) {
		
		}
	}


	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		
		case R.id.imageview_back://back,play_screen
		// The full-screen button also closes the activity.
		case R.id.play_screen:
			this.finish();
			break;
			
		case R.id.play_back:
			// Rewinds 10 s. Example: position 25000 gives 15000; a second tap before the next tick
			// gives 5000; a third gives -5000, clamped to 0.
			if(mTempVideoTime!=0){
				mTempVideoTime-=10*1000;
			}
			else{
				mTempVideoTime=mVideoPlayer.getCurrentPosition()-10*1000;
			}
			if(mTempVideoTime<0){
				mTempVideoTime=0;
			}
			mVideoPlayer.seekTo(mTempVideoTime);
			// Maps milliseconds to bar units. Example: 15000 ms with max 100 and a 250000 ms
			// duration gives 6.
			mVideoSeekBar.setProgress(mTempVideoTime*mVideoSeekBar.getMax()/mVideoPlayer.getDuration());
			mMediaHandler.removeMessages(2);
			mMediaHandler.sendEmptyMessageDelayed(2, 1000);
			mMediaHandler.removeMessages(4);
			mMediaHandler.sendEmptyMessage(4);
			break;
		case R.id.play_btn:
			if(mVideoPlayer.isPlaying()){
				mVideoPlayer.pause();
				mVideoPlay.setImageResource(R.drawable.selector_img_play_full);
				mMediaHandler.removeMessages(2);
			}else{
				mVideoPlayer.start();
				mVideoPlay.setImageResource(R.drawable.selector_img_pause_full);
				mMediaHandler.removeMessages(2);
				mMediaHandler.sendEmptyMessageDelayed(2, 1000);
			}
			// Every play button press shows the menu again and restarts its auto-hide timer
			// through message 4.
			mMediaHandler.removeMessages(4);
			mMediaHandler.sendEmptyMessage(4);
			break;
		case R.id.play_speed:
			if(mTempVideoTime!=0){
				mTempVideoTime+=10*1000;
			}
			else{
				mTempVideoTime=mVideoPlayer.getCurrentPosition()+10*1000;
			}
			// Fast-forward clamps at the duration instead of at 0.
			if(mTempVideoTime>mVideoPlayer.getDuration()){
				mTempVideoTime=mVideoPlayer.getDuration();
			}
			mVideoPlayer.seekTo(mTempVideoTime);
			mVideoSeekBar.setProgress(mTempVideoTime*mVideoSeekBar.getMax()/mVideoPlayer.getDuration());
			mMediaHandler.removeMessages(2);
			mMediaHandler.sendEmptyMessageDelayed(2, 1000);
			mMediaHandler.removeMessages(4);
			mMediaHandler.sendEmptyMessage(4);
			break;
		}
	}

	/**
	 * 设置音频播放监听.
	 */
	private void playAudio() {
		// Only attaches listeners, and only when an audio player exists. Playback itself starts in
		// onPrepared.
		mPrepared = false;
		if (mAudioPlayer != null) {
			mAudioPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						public void onPrepared(MediaPlayer mp) {
							mPrepared = true;
							mAudioPlayer.start();
							mAudioPlay.setImageResource(R.drawable.selector_img_pause_full);
							mAudioDurationTime.setText(mDateFormat
									.format(mAudioPlayer.getDuration()));// 总时长
							// Bar units are whole seconds rounded up: 61500 ms gives 62.
							mAudioSeekBar
									.setMax((mAudioPlayer.getDuration() + 999) / 1000);
							// Starts the one-second audio progress loop handled by message 1.
							mMediaHandler.sendEmptyMessageDelayed(1, 1000);
							mMediaHandler.removeMessages(3);
							mMediaHandler.sendEmptyMessage(3);
						}
					});
			// 播放完毕监听 --音频
			mAudioPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							mAudioPlay.setImageResource(R.drawable.selector_img_play_full);
							mAudioPlayTime.setText("00:00");
							mAudioSeekBar.setProgress(0);
							mMediaHandler.removeMessages(1);
						}
					});
			mAudioPlayer
					.setOnErrorListener(new MediaPlayer.OnErrorListener() {

						public boolean onError(MediaPlayer mp, int what,
								int extra) {
							Toast.makeText(VideoPlayActivity.this, "播放失败", 0)
									.show();
							// Returning true marks the error as handled, so MediaPlayer does not
							// also call the completion listener.
							return true;
						}
					});
		}
	}

	/**
	 * 停止播放。
	 */
	private void stopMedia() {
		// Stops both progress loops before the players go away, so no tick reads a stopped player.
		mMediaHandler.removeMessages(1);
		mMediaHandler.removeMessages(2);
		mCurrentMediaId = 0;
		mCurrentMediaSrc = null;
		mVideoPlayer.stopPlayback();
		if (mAudioPlayer != null) {
			mAudioPlayer.stop();
			mAudioPlayer.release();
			// Cleared so message 1 skips audio updates and a later run makes a new player.
			mAudioPlayer = null;
		}
	}

	/**
	 * 开始播放
	 */
	private void playVideo() {
		mPrepared = false;
		mVideoPlayer.requestFocus();
		mVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				mVideoPlay.setImageResource(R.drawable.selector_img_pause_full);
				mVideoPlayer.start();
				mVideoDurationTime.setText(mDateFormat.format(mVideoPlayer.getDuration()));// 总时长
				// The bar has one unit per second, capped at 100 units. Example: 45000 ms gives
				// max 45, and 250000 ms gives 100.
				mVideoSeekBar.setMax(Math.min((mVideoPlayer.getDuration() + 999) / 1000, 100));
				// Starts the one-second video progress loop, and message 4 shows the menu now that
				// playback is ready.
				mMediaHandler.sendEmptyMessageDelayed(2, 1000);
				mMediaHandler.removeMessages(4);// 显示菜单
				mMediaHandler.sendEmptyMessage(4);
			}
		});
		// 播放完毕监听 --视频
		mVideoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mVideoPlay.setImageResource(R.drawable.selector_img_play_full);
				mVideoPlayTime.setText("00:00");
				mVideoSeekBar.setProgress(0);
				mMediaHandler.removeMessages(2);
			}
		});
		mVideoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(VideoPlayActivity.this, "播放失败", 0).show();
				return true;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops all queued progress and hide messages before the players are stopped, so no
		// handler case runs on a destroyed screen.
		mMediaHandler.removeCallbacksAndMessages(null);
		stopMedia();
	}

	class MediaUrlTask extends StringRequest {

		VideoInfo info;

		public MediaUrlTask(VideoInfo info) {
			super(VideoInfo.class);
			this.info = info;
			// Asks the download endpoint for a playable address for this item. The type value 3 is
			// sent as is.
			String url = UrlHelper.getApiUrl("api20/costoon/download");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("itemId", info.getVideoID());
			params.put("type", 3);
			setRequest(Request.Method.POST, url, params);
		}
		@Override
		protected void onPostExecute(String result) {
			// The response string itself is the media source. info.getPath() is only logged.
			if (result != null) {
				String url = info.getPath();
				Log.i(TAG, "src=" + url + "?" + result);
				if (mCurrentMediaType == 1) {
					try {
						mAudioPlayer = new MediaPlayer();
						mAudioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						// Same audio setup as in MediaSourceTask, but the data source is the
						// fetched address instead of a local path.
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
				} else if (mCurrentMediaType == 2) {
					// Streaming path: the video view loads the returned address, and playVideo
					// attaches the listeners.
					mVideoPlayer.setVideoPath(result);
					playVideo();
				}
			}
		}

		@Override
		protected void onError(String error) {
			MessageUtil.error(VideoPlayActivity.this, error);
			stopMedia();
		}
	}

	private  MediaUrlTask mMediaUrlTask;
	private MediaSourceTask mMediaSrcTask;

	class MediaSourceTask extends Request<ApiBean<VideoInfo>> {

		public MediaSourceTask(int id) {
			// The anonymous TypeToken subclass keeps the generic type ApiBean<VideoInfo> for Gson,
			// which a plain class literal would lose.
			super(new TypeToken<ApiBean<VideoInfo>>() {
			}.getType());
			String url = UrlHelper.getApiUrl("api30/video/multi_video_service/getVideoInfoById");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("videoId", id);
			setRequest(Request.Method.POST, url, params);
		}

		@Override
		protected void onPostExecute(ApiBean<VideoInfo> result) {

			if (result != null) {
				// A code of 0 or above counts as success. A null result or a negative code leaves
				// the screen without a source and shows no message.
				if (result.getCode() >= 0) {
					String path = result.getData().getPath();
					mCurrentMediaSrc = path;
					// The local copy is looked up under the current user's media directory, using
					// the name StringUtils.parseSuffix derives from the path.
					File file = new File(DirectoryUtil.getMediaDir(
							VideoPlayActivity.this, MotoonApplication
									.getInstance().getUserID()),
							StringUtils.parseSuffix(path));
					if (file.exists()) {
						if (mCurrentMediaType == 1) {
							try {
								mAudioPlayer = new MediaPlayer();
								mAudioPlayer
										.setAudioStreamType(AudioManager.STREAM_MUSIC);
								mAudioPlayer.setDataSource(file
										.getAbsolutePath());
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
						} else if (mCurrentMediaType == 2) {

							mVideoPlayer.setVideoPath(file.getAbsolutePath());
							playVideo();
						}
					} else {

						// Cancels any earlier URL request first, so only the newest one can set
						// the source.
						if (mMediaUrlTask != null) {
							mMediaUrlTask.cancel();
						}
						mMediaUrlTask = new MediaUrlTask(result.getData());
						mMediaUrlTask.execute();

					}
				}
			}
		}
		@Override
		protected void onError(String error) {
			MessageUtil.error(VideoPlayActivity.this, error);
			stopMedia();
		}
	}
	
	private  final Handler mMediaHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 6: {
				// false隐藏菜单
				mVideoTop.setVisibility(View.GONE);
				mVideoBottom .setVisibility(View.GONE);
			}
				break;
			// Shows the menu and re-arms message 6, so it hides HIDE_TIME ms after the last show,
			// without animation.
			case 4: {
				// true显示菜单
				mVideoTop.setVisibility(View.VISIBLE);
				// Before preparation the bottom bar is INVISIBLE rather than GONE, so the layout
				// keeps its space.
				if (mPrepared) {
					mVideoBottom .setVisibility(View.VISIBLE);
				} else {
					mVideoBottom .setVisibility(View.INVISIBLE);
				}
				mMediaHandler.removeMessages(6);
				mMediaHandler.sendEmptyMessageDelayed(6, HIDE_TIME);
			}
				break;
			case 1: {
				// 音频
				if (mAudioPlayer != null) {
					mTempAudioTime = 0;
					// A position of 0 or one within 100 ms of the end shows as "00:00" with an
					// empty bar. Otherwise the bar is position*max/duration, e.g. 30500 ms of
					// 61500 with max 62 gives 30.
					if (mAudioPlayer.getCurrentPosition() > 0) {
						if (mAudioPlayer.getCurrentPosition() >= mAudioPlayer
								.getDuration() - 100) {
							mAudioPlayTime.setText("00:00");
							mAudioSeekBar.setProgress(0);
						} else {
							mAudioPlayTime.setText(mDateFormat
									.format(mAudioPlayer.getCurrentPosition()));
							int progress = mAudioPlayer.getCurrentPosition()
									* mAudioSeekBar.getMax()
									/ mAudioPlayer.getDuration();
							mAudioSeekBar.setProgress(progress);
						}
					} else {
						mAudioPlayTime.setText("00:00");
						mAudioSeekBar.setProgress(0);
					}
				}
				// The loop re-arms itself every second even when there is no audio player, until
				// stopMedia or onDestroy removes message 1.
				mMediaHandler.removeMessages(1);
				mMediaHandler.sendEmptyMessageDelayed(1, 1000);
			}
				break;
			case 2: {
				// 视频
				mTempVideoTime = 0;
				if (mVideoPlayer.getCurrentPosition() > 0) {
					// Positions within 100 ms of the end reset the display, the same rule as the
					// audio branch.
					if (mVideoPlayer.getCurrentPosition() >= mVideoPlayer
							.getDuration() - 100) {
						mVideoPlayTime.setText("00:00");
						mVideoSeekBar.setProgress(0);
					} else {
						mVideoPlayTime.setText(mDateFormat
								.format(mVideoPlayer.getCurrentPosition()));
						int progress = mVideoPlayer.getCurrentPosition()
								* mVideoSeekBar.getMax()
								/ mVideoPlayer.getDuration();
						mVideoSeekBar.setProgress(progress);
						// Buffered percent scaled to bar units: 50% with max 45 gives 22.
						mVideoSeekBar.setSecondaryProgress(mVideoPlayer.getBufferPercentage()*mVideoSeekBar.getMax()/100);
					}
				} else {
					mVideoPlayTime.setText("00:00");
					mVideoSeekBar.setProgress(0);
				}
				mMediaHandler.removeMessages(2);
				// Re-arms the one-second refresh. Pausing and completion stop it by removing
				// message 2.
				mMediaHandler.sendEmptyMessageDelayed(2, 1000);
				
			}
				break;
			case 7: {
				// false隐藏声音
				hideVolumnBar();
			}
				break;
			case 8: {
				// false隐藏底部进度栏
				hideBottomBar();
			}
				break;
			}
		}
	};
	

}
