/*
 * Shows a full-screen pause prompt with the action bar hidden. It returns RESULT_CANCELED for
 * continue and RESULT_OK for exit, with transitions suppressed. The CAN_SAVE extra only switches
 * the exit button's label between save-and-exit and exit; what the OK result does is up to the
 * caller. If the pause image is an AnimationDrawable, it plays while the screen is open and is
 * stopped in onDestroy.
 */
package cn.jalnotia.costoon.exam;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.jalnotia.common.BaseActivity;
import cn.jalnotia.guokao.R;

public class QuestionPauseActivity extends BaseActivity {

	private Button mBtnContinue;
	private Button mBtnExit;
	private ImageView mPauseImg;

	private Drawable mPauseDrawable;

	private boolean mCanSave;

	public static final String CAN_SAVE = "cansave";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_question_pause);
		mCanSave = getIntent().getBooleanExtra(CAN_SAVE, false);
		mBtnContinue = (Button) findViewById(R.id.continue_exam);
		mBtnExit = (Button) findViewById(R.id.exit_exam);
		if (mCanSave) {
			mBtnExit.setText("保存并退出");
		} else {
			mBtnExit.setText("退出");
		}
		mBtnContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
				overridePendingTransition(0, 0);
			}
		});
		mBtnExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_OK);
				finish();
				overridePendingTransition(0, 0);
			}
		});
		mPauseImg = (ImageView) findViewById(R.id.pause_exam);
		// mutate gives this image its own drawable state, so starting and stopping the animation
		// does not affect other users of the same resource.
		mPauseDrawable = mPauseImg.getDrawable().mutate();
		if (null != mPauseDrawable
				&& mPauseDrawable instanceof AnimationDrawable) {
			// Starting is posted to the view's message queue so that it runs after layout rather
			// than inside onCreate.
			mPauseImg.post(new Runnable() {
				@Override
				public void run() {
					if ((null != mPauseDrawable)
							&& mPauseDrawable instanceof AnimationDrawable) {
						((AnimationDrawable) mPauseDrawable).start();
					}
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((AnimationDrawable) mPauseDrawable).stop();
		mPauseDrawable = null;
	}
}
