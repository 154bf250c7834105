/*
 * Presents a full-screen choice between continuing and submitting, with the action bar hidden, and
 * reports the choice to the caller through the result code. Submitting returns RESULT_OK;
 * continuing, closing, back, or a touch outside the buttons returns RESULT_CANCELED. Each exit
 * calls overridePendingTransition(0, 0) after finish so the screen disappears without animation.
 */
package cn.jalnotia.costoon.exam;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.jalnotia.common.BaseActivity;
import cn.jalnotia.guokao.R;

public class QuestionExpiredActivity extends BaseActivity {

	private Button mBtnContinue;
	private Button mBtnSubmit;
	private ImageView mClose;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_question_expire);
		mBtnContinue = (Button) findViewById(R.id.continue_exam);
		mBtnSubmit = (Button) findViewById(R.id.submit_exam);
		mClose = (ImageView) findViewById(R.id.close);
		mBtnContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The continue button, the close icon and a background touch all set this same
				// result, so the caller cannot tell them apart.
				setResult(Activity.RESULT_CANCELED);
				finish();
				overridePendingTransition(0, 0);
			}
		});
		mBtnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This is the only exit that reports RESULT_OK.
				setResult(Activity.RESULT_OK);
				finish();
				overridePendingTransition(0, 0);
			}
		});
		mClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
				overridePendingTransition(0, 0);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// The default back handling finishes with RESULT_CANCELED, since no result was set.
		super.onBackPressed();
		overridePendingTransition(0, 0);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only gets touches that no child view consumed, so a press outside
		// the buttons and close icon cancels on ACTION_DOWN, before the finger lifts.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setResult(Activity.RESULT_CANCELED);
			finish();
			overridePendingTransition(0, 0);
			break;
		}
		return super.onTouchEvent(event);
	}
}
