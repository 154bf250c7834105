/*
 * Plays a full-screen rest screen: it vibrates for 500 ms, grows a coffee animation from scale 0
 * to 1 before the first frame, then shows the close button and starts the frame animation. The
 * close button and the back key share one exit path that hides the button, shrinks the image to 0
 * and finishes without a window transition, and onDestroy stops any remaining vibration.
 */
package cn.jalnotia.costoon.exam;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import cn.jalnotia.common.BaseActivity;
import cn.jalnotia.guokao.R;

public class RestActivity extends BaseActivity{
	
	private ImageView mAnim;
	private ImageView mClose;
	
	private Vibrator mVibrator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		mVibrator.vibrate(500);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_rest);
		mAnim = (ImageView) findViewById(R.id.anim);
		mClose = (ImageView) findViewById(R.id.close);
		
		final AnimationDrawable drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.rest_coffie_anim);
		mAnim.setImageDrawable(drawable);
		mClose.setVisibility(View.GONE);
		// Setting scale to 0 just before the first draw keeps the image from flashing at full
		// size; the listener removes itself so the pop-in runs only once.
		mAnim.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				mAnim.setScaleX(0.f);
				mAnim.setScaleY(0.f);
				
				ViewPropertyAnimator animator = mAnim.animate()
				.scaleX(1.f).scaleY(1.f)
				.setDuration(300)
				.setInterpolator(new AccelerateDecelerateInterpolator());
				
				// withEndAction is only available from API 16, so older versions reach the same
				// end step through an animator listener.
				if(Build.VERSION.SDK_INT >= 16) {
					animator.withEndAction(new Runnable() {
						
						@Override
						public void run() {
							mClose.setVisibility(View.VISIBLE);
							drawable.start();
						}
					});
				} else {
					animator.setListener(new AnimatorListenerAdapter() {
						
						@Override
						public void onAnimationEnd(Animator animation) {
							mClose.setVisibility(View.VISIBLE);
							drawable.start();
						}
					});
				}
				
				mAnim.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});
		
		mClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	/**
	 * Set on the first back press so further presses or close taps do not start the exit animation
	 * again; it is never reset because the activity finishes.
	 */
	private boolean mIsBackPressed;
	
	@Override
	public void onBackPressed() {
		if(!mIsBackPressed) {
			mIsBackPressed = true;
			
			// Posting runs the exit animation from the view's message queue rather than inside the
			// key or click handling.
			mAnim.post(new Runnable() {
				
				@Override
				public void run() {
					mClose.setVisibility(View.GONE);
					ViewPropertyAnimator animator = mAnim.animate()
					.scaleX(0.f).scaleY(0.f)
					.setDuration(300)
					.setInterpolator(new AccelerateDecelerateInterpolator());
					
					if(Build.VERSION.SDK_INT >= 16) {
						animator.withEndAction(new Runnable() {
							
							@Override
							public void run() {
								finish();
								// The window transition is suppressed because the shrink animation
								// has already played the exit.
								overridePendingTransition(0, 0);
							}
						});
					} else {
						animator.setListener(new AnimatorListenerAdapter() {
							
							@Override
							public void onAnimationEnd(Animator animation) {
								finish();
								overridePendingTransition(0, 0);
							}
						});
					}
				}
			});
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the vibration if the screen closes before the 500 ms have passed.
		mVibrator.cancel();
	}
}
