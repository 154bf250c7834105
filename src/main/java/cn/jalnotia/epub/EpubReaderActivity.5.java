package cn.jalnotia.epub;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import cn.jalnotia.common.BaseActivity;
import cn.jalnotia.costoon.video.FullScreenVideoView;
import cn.jalnotia.guokao.R;
import cn.jalnotia.utils.DensityUtil;
import java.text.DateFormat;

public class EpubReaderActivity extends BaseActivity {

	/**
	 * LAYOUT_STABLE and LAYOUT_FULLSCREEN appear in both flag sets, so content keeps its layout
	 * when the bars toggle. Sticky immersive and navigation hiding are only used from KitKat on.
	 */
	private static final int HIDE_FLAG = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
	: View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_FULLSCREEN;

	private static final int SHOW_FLAG = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	: View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

	private Drawable drawable;
	private FullScreenVideoView mVideoPlayer;
	private FrameLayout mLayout;
	private TextView mAudioTitle, mVideoTitle;
	private ImageView mVideoPlay, mVideoScreen, mVideoBack, mVideoSpeed,
			mVideoVolume;

	private ImageView mImgAudio;

	private ProgressBar mAudioProgressBar;
	private TextView mAudioDurationTime;
	private TextView mVideoPlayTime;
	private TextView mVideoDurationTime;
	private SeekBar mVideoSeekBar;
	private AlertDialog progress;

	private boolean mPrepared;

	private final Handler mHandler = new Handler();
	private final Runnable mHideControlRunnable = new Runnable() {

		@Override
		public void run() {
			// Drops any other queued copy of this runnable before hiding.
			mHandler.removeCallbacks(this);
			hideSystemUi();
		}
	};

	private MediaPlayer mAudioPlayer;
	private int mCurrentMediaId;
	private DateFormat mDateFormat;
	private GestureDetectorCompat mAudioGesture;
	private AnimationDrawable mAudioAnim, mAudioAnimReverse;
	private View mVideoBottom;
	private View mVideoTop;
	private int mBackgroundResId;

	private int mTempVideoTime;

	private View mVideoLayout;
	private View mAudioLayout;

	private View mReader;
	private View mBackgroundOverlay;

	private View mAudioContent;

	private boolean mLoading;
	
	private void buildMediaPlayers() {
		mVideoLayout = getLayoutInflater().inflate(
				R.layout.book_video_player, (ViewGroup) mVideoLayout, false);

		mVideoTitle = (TextView) mVideoLayout.findViewById(R.id.video_title);
		mVideoPlayer = (FullScreenVideoView) mVideoLayout
				.findViewById(R.id.videoview);
		mVideoPlayTime = (TextView) mVideoLayout.findViewById(R.id.play_time);
		mVideoDurationTime = (TextView) mVideoLayout
				.findViewById(R.id.total_time);
		mVideoPlay = (ImageView) mVideoLayout.findViewById(R.id.play_btn);
		mVideoSeekBar = (SeekBar) mVideoLayout.findViewById(R.id.seekbar);
		mVideoScreen = (ImageView) mVideoLayout.findViewById(R.id.play_screen);

		mVideoBack = (ImageView) mVideoLayout.findViewById(R.id.play_back);
		mVideoSpeed = (ImageView) mVideoLayout.findViewById(R.id.play_speed);
		mVideoVolume = (ImageView) mVideoLayout.findViewById(R.id.play_volume);
		

		mVideoTop = mVideoLayout
				.findViewById(R.id.top_layout);
		mVideoBottom = mVideoLayout
				.findViewById(R.id.bottom_layout);

		mVideoPlayer.setOnTouchListener(new View.OnTouchListener() {
			float mLastMotionX;
			float mLastMotionY;
			float threshold = DensityUtil.dip2px(EpubReaderActivity.this, 18);
			private AudioManager mAudioManager;
			{
				mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			}
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Removing before sending keeps at most one message 4 queued per touch.
				mMediaHandler.removeMessages(4);
				mMediaHandler.sendEmptyMessage(4);
				final float x = event.getX();
				final float y = event.getY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mLastMotionX = x;
					mLastMotionY = y;
					break;
				case MotionEvent.ACTION_MOVE:
					boolean volume = false;
					final float deltaX = x - mLastMotionX;
					final float deltaY = y - mLastMotionY;
					final float absDeltaX = Math.abs(deltaX);
					final float absDeltaY = Math.abs(deltaY);
					// Movements under the threshold on both axes return early without updating the
					// last position, so slow drags build up until they cross 18dp. A move over the
					// threshold on both axes is treated as a volume swipe only when it is more
					// vertical than horizontal.
					if (absDeltaX > threshold && absDeltaY > threshold) {
						if (absDeltaX < absDeltaY) {
							volume = true;
						} else {
							volume = false;
						}
					} else if (absDeltaX < threshold && absDeltaY > threshold) {
						volume = true;
					} else if (absDeltaX > threshold && absDeltaY < threshold) {
						volume = false;
					} else {
						return true;
					}

					// vertical swipes on the right half adjust the volume
					if (volume) {
						// Only the right half of the video layout reacts. Drags elsewhere, or
						// horizontal drags, only move the reference point.
						if ((x) > (mVideoLayout.getWidth() / 2)) {
							if (deltaY > 0) {
								volumeDown(absDeltaY);
							} else if (deltaY < 0) {
								volumeUp(absDeltaY);
							}
						}
					}
					mLastMotionX = x;
					mLastMotionY = y;
					break;
				case MotionEvent.ACTION_UP:
					mLastMotionX = 0;
					mLastMotionY = 0;
					break;
				}
				return true;
			}
			private void volumeDown(float delatY) {
				int max = mAudioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				int current = mAudioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				// The change is scaled to the drag's share of the layout height, times three. For
				// example, a 40px drag on a 600px layout with a max of 15 gives 40/600*15*3 = 3
				// steps. The cast truncates, so short drags change nothing, and the result is
				// clamped to the range 0..max.
				int down = (int) (delatY / mVideoLayout.getHeight() * max * 3);
				int volume = Math.max(current - down, 0);
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						volume, 0);
			}
			
			private void volumeUp(float delatY) {
				int max = mAudioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				int current = mAudioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				int up = (int) (delatY / mVideoLayout.getHeight() * max * 3);
				int volume = Math.min(current + up, max);
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						volume, 0);
			}
		});

		View.OnClickListener videoClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.play_btn:
					if (mVideoPlayer.isPlaying()) {
						mVideoPlayer.pause();
						mVideoPlay.setImageResource(R.drawable.selector_img_play_full);
						mMediaHandler.removeMessages(2);
					} else {
						mVideoPlayer.start();
						mVideoPlay.setImageResource(R.drawable.selector_img_pause_full);
						mMediaHandler.removeMessages(2);
						mMediaHandler.sendEmptyMessageDelayed(
								2, 1000);
					}
					mMediaHandler.removeMessages(4);
					mMediaHandler.sendEmptyMessage(4);
					break;
				case R.id.play_back:
					// A nonzero mTempVideoTime is stepped from instead of the player position.
					// Zero means the current position is read.
					if (mTempVideoTime != 0) {
						mTempVideoTime = mTempVideoTime - 10 * 1000;
					} else {
						mTempVideoTime = mVideoPlayer.getCurrentPosition() - 10
								* 1000;
					}
					if (mTempVideoTime < 0) {
						mTempVideoTime = 0;
					}
					mVideoPlayer.seekTo(mTempVideoTime);
					// Same scale as the seek bar. For example, 30,000 ms of 250,000 ms with a max
					// of 100 gives 12.
					mVideoSeekBar.setProgress(mTempVideoTime
							* mVideoSeekBar.getMax()
							/ mVideoPlayer.getDuration());
					mMediaHandler.removeMessages(2);
					mMediaHandler.sendEmptyMessageDelayed(
							2, 1000);
					mMediaHandler.removeMessages(4);
					mMediaHandler.sendEmptyMessage(4);
					break;
				case R.id.play_speed:
					if (mTempVideoTime != 0) {
						mTempVideoTime = mTempVideoTime + 10 * 1000;
					} else {
						mTempVideoTime = mVideoPlayer.getCurrentPosition() + 10
								* 1000;
					}
					if (mTempVideoTime > mVideoPlayer.getDuration()) {
						mTempVideoTime = mVideoPlayer.getDuration();
					}
					mVideoPlayer.seekTo(mTempVideoTime);
					mVideoSeekBar.setProgress(mTempVideoTime
							* mVideoSeekBar.getMax()
							/ mVideoPlayer.getDuration());
					mMediaHandler.removeMessages(2);
					mMediaHandler.sendEmptyMessageDelayed(
							2, 1000);
					mMediaHandler.removeMessages(4);
					mMediaHandler.sendEmptyMessage(4);
					break;
					
				case R.id.play_volume:
					mMediaHandler.removeMessages(4);
					mMediaHandler.sendEmptyMessage(4);
					break;
				}
			}
		};

		mVideoPlay.setOnClickListener(videoClickListener);
		mVideoScreen.setOnClickListener(videoClickListener);
		mVideoBack.setOnClickListener(videoClickListener);
		mVideoSpeed.setOnClickListener(videoClickListener);
		mVideoVolume.setOnClickListener(videoClickListener);
		mVideoSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Only user drags seek. The programmatic setProgress calls from the skip
						// buttons and completion come through here with fromUser false and are
						// ignored.
						if (!fromUser) {
						} else {
							// Converts bar position back to milliseconds. For example, with a max
							// of 100 and a duration of 250,000 ms, a progress of 12 seeks to
							// 30,000 ms.
							int time = mVideoPlayer.getDuration() * progress
									/ mVideoSeekBar.getMax();
							mVideoPlayer.seekTo(time);
							mMediaHandler
									.removeMessages(2);
							mMediaHandler.sendEmptyMessageDelayed(
									2, 1000);
							mMediaHandler.removeMessages(4);
							mMediaHandler.sendEmptyMessage(4);
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}
				});

		int resid = R.drawable.video_loading_background;
		mVideoLayout.setBackgroundResource(resid);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.BOTTOM;

		// keep the video area at a 16:9 aspect ratio
		mVideoPlayer.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int width = mVideoPlayer.getWidth();
						int height = mVideoPlayer.getHeight();

						// Integer math, so a width of 1080 gives a height of 607. The check avoids
						// setting layout params again when the height already matches, since this
						// listener runs on every layout pass.
						if (height != width * 9 / 16) {
							height = width * 9 / 16;
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mVideoPlayer
									.getLayoutParams();
							lp.height = height;
							mVideoPlayer.setLayoutParams(lp);
							FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) mVideoLayout
									.findViewById(R.id.video_content)
									.getLayoutParams();
							lp2.height = height;
							mVideoLayout.findViewById(R.id.video_content)
									.setLayoutParams(lp2);

						}
					}
				});

		mAudioLayout = getLayoutInflater().inflate(
				R.layout.book_audio_player_new, (ViewGroup) mAudioLayout,
				false);

		mImgAudio = (ImageView) mAudioLayout.findViewById(R.id.audio_player);
		// mutate() gives this screen its own animation state instead of one shared with other uses
		// of the same resource.
		mAudioAnim = (AnimationDrawable) getResources()
				.getDrawable(R.drawable.audio_play_anim).mutate();
		// One-shot, so the frames stop on the last one instead of looping.
		mAudioAnim.setOneShot(true);
		mImgAudio.setImageDrawable(mAudioAnim);
		mAudioAnim.stop();

		mAudioAnimReverse = (AnimationDrawable) getResources()
				.getDrawable(R.drawable.audio_play_anim_reverse).mutate();
		mAudioAnimReverse.setOneShot(true);
		mImgAudio.setEnabled(false);

		mAudioTitle = (TextView) mAudioLayout.findViewById(R.id.audio_title);
		mAudioDurationTime = (TextView) mAudioLayout
				.findViewById(R.id.total_time);
		mAudioProgressBar = (ProgressBar) mAudioLayout
				.findViewById(R.id.progressbar);

		mAudioContent = mAudioLayout.findViewById(R.id.audio_content);

		mImgAudio.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// All touches on the audio image go to the gesture detector and are consumed here.
				mAudioGesture.onTouchEvent(event);
				return true;
			}
		});

		mVideoLayout.setClickable(true);
		mAudioLayout.setClickable(true);
	}

	private void stopMedia() {
		// Pending messages 1 and 2 are cleared before the players are stopped.
		mMediaHandler.removeMessages(1);
		mMediaHandler.removeMessages(2);

		mCurrentMediaId = 0;
		mVideoPlayer.stopPlayback();
		if (mAudioPlayer != null) {
			mAudioPlayer.stop();
			mAudioPlayer.release();
			// Cleared after release so later null checks skip the released player.
			mAudioPlayer = null;
		}

		mAudioProgressBar.setProgress(0);

		mVideoPlayTime.setText("00:00");
		mVideoSeekBar.setProgress(0);

		mLayout.removeView(mAudioLayout);
		mLayout.removeView(mVideoLayout);
	}

	private void updateBackground(int resid) {
		// The resource is kept and applied to the reader, the container and the overlay so all
		// three match.
		mBackgroundResId = resid;
		mReader.setBackgroundResource(resid);
		mLayout.setBackgroundResource(resid);
		mBackgroundOverlay.setBackgroundResource(resid);
	}
	
	private boolean isShowFont=false;
	private boolean isShowBackground=false;
	private boolean isShowBrightness=false;

	private void delayHide(long delayed){
		// Restarts the countdown, so only the latest request's delay applies.
		mHandler.removeCallbacks(mHideControlRunnable);
		mHandler.postDelayed(mHideControlRunnable, delayed);
	}
	/**
	 * The argument is only logged. The result reflects whether the action bar is showing.
	 */
	private boolean isSystemUiVisible(int vis) {
		logi("EpubReaderActivity", "isSystemUiVisible " + vis + ": "
				+ getSupportActionBar().isShowing());
		return getSupportActionBar().isShowing();
	}

	private void hideSystemUi() {
		logi("EpubReaderActivity", "hideSystemUi");
		getWindow().getDecorView().setSystemUiVisibility(HIDE_FLAG);
		setControlViewVisible(false);
	}

	private void showSystemUi() {
		logi("EpubReaderActivity", "showSystemUi");
		getWindow().getDecorView().setSystemUiVisibility(SHOW_FLAG);
		setControlViewVisible(true);
	}

	private void setControlViewVisible(boolean show) {
		ActionBar actionBar = getSupportActionBar();
		// While loading, the action bar and bottom bar are hidden even when show is requested. The
		// auto-hide is still scheduled below.
		if (show && !mLoading) {
			actionBar.show();
		} else {
			actionBar.hide();
		}
		final int shortAnimTime = getResources().getInteger(
				android.R.integer.config_shortAnimTime);
		final View bottombar = findViewById(R.id.bottombar);
		// Made visible before animating so showing can fade it in. Hiding sets it GONE only after
		// the animation ends.
		bottombar.setVisibility(View.VISIBLE);
		int bottombarHeight = bottombar.getHeight();
		ViewPropertyAnimator bottombarAnim = bottombar.animate()
				.alpha(show && !mLoading ? 1 : 0)
				.translationY(show && !mLoading ? 0 : bottombarHeight)
				.setDuration(shortAnimTime);
		final View bottombrightness = findViewById(R.id.bottombrightness);
		final View bottombackground = findViewById(R.id.bottombackground);
		final View bottomfont = findViewById(R.id.bottomfont);
		if (!show) {
			final Runnable endRunnable = new Runnable() {
				@Override
				public void run() {
					bottombar.setVisibility(View.GONE);
					bottombrightness.setVisibility(View.GONE);
					bottombackground.setVisibility(View.GONE);
					bottomfont.setVisibility(View.GONE);
					// Resetting the flags here keeps the font, background and brightness panels
					// closed the next time the bar appears.
					initBottomBar();
					isShowFont = false;
					isShowBackground = false;
					isShowBrightness = false;

				}
			};
			// withEndAction exists from Jelly Bean on. Older versions use an animator listener
			// instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				bottombarAnim.withEndAction(endRunnable);
			} else {
				bottombarAnim.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						endRunnable.run();
					}
				});
			}
		}
		

		if(show){
			// hide the controls after a while
			delayHide(3000L);
		}
	}

	private void playAudio() {
		// Stays false until onPrepared runs. This method only attaches listeners and does nothing
		// when mAudioPlayer is null.
		mPrepared = false;
		if (mAudioPlayer != null) {
			mAudioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mPrepared = true;
					mAudioPlayer.start();

					mAudioDurationTime.setText(mDateFormat
							.format(mAudioPlayer.getDuration()));
					mAudioProgressBar
					.setMax((mAudioPlayer.getDuration() + 999) / 1000);
					mMediaHandler.sendEmptyMessageDelayed(
							1, 1000);
					mMediaHandler.removeMessages(3);
					mMediaHandler.sendEmptyMessage(3);
				}
			});
			mAudioPlayer
			.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mAudioProgressBar.setProgress(0);
					mMediaHandler.removeMessages(1);

					mAudioContent.setVisibility(View.GONE);

					mImgAudio.setImageDrawable(mAudioAnimReverse);
					mAudioAnimReverse.stop();
					mAudioAnimReverse.start();
					mMediaHandler.sendEmptyMessageDelayed(8, 280);
				}
			});
			mAudioPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Toast.makeText(EpubReaderActivity.this, "播放失败",
							Toast.LENGTH_SHORT).show();
					// Returning true marks the error handled, so MediaPlayer does not also call
					// the completion listener.
					return true;
				}
			});
		}
	}

	private void playVideo() {
		mPrepared = false;
		mVideoPlayer.requestFocus();
		mVideoPlayer
		.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				mVideoPlayer.setVideoWidth(mp.getVideoWidth());
				mVideoPlayer.setVideoHeight(mp.getVideoHeight());

				mVideoPlay
				.setImageResource(R.drawable.selector_img_pause_full);

				mVideoPlayer.start();

				mVideoDurationTime.setText(mDateFormat
						.format(mVideoPlayer.getDuration()));
				// The seek bar counts whole seconds, rounded up and capped at 100. For example,
				// 45,500 ms gives 46, while 250,000 ms gives 250 and is capped to 100.
				mVideoSeekBar.setMax(Math
						.min((mVideoPlayer.getDuration() + 999) / 1000,
								100));
				mMediaHandler.sendEmptyMessageDelayed(
						2, 1000);

				mMediaHandler.removeMessages(4);
				mMediaHandler.sendEmptyMessage(4);

			}
		});
		mVideoPlayer
		.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mVideoPlay
				.setImageResource(R.drawable.selector_img_play_full);

				mVideoPlayTime.setText("00:00");
				mVideoSeekBar.setProgress(0);
				mMediaHandler.removeMessages(2);
			}
		});
		mVideoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(EpubReaderActivity.this, "播放失败",
						Toast.LENGTH_SHORT).show();
				return true;
			}
		});
	}

}
