/*
 * Builds a dialog with no title bar in code: a centred message above a row of two equal-width
 * buttons, with 16 dp of padding. Clicks and cancels go to the three abstract methods. The base
 * class never dismisses on a button click, so each subclass decides that.
 */
package cn.jalnotia.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with two buttons. Subclasses say what each button and a cancel (Back, tap outside)
 * do; message and button texts may be set after show().
 */
public abstract class CustomAlertDialog extends Dialog {

	private TextView mMessage;
	private Button mButtonCancel;
	private Button mButtonOK;

	public CustomAlertDialog(Context context) {
		super(context);
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16 dp in pixels for this screen, used around the layout and between the message and the
		// buttons.
		int padding = DensityUtil.dip2px(context, 16);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(padding, padding, padding, padding);
		mMessage = new TextView(context);
		mMessage.setGravity(Gravity.CENTER);
		mMessage.setPadding(0, 0, 0, padding);
		root.addView(mMessage);
		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		mButtonCancel = new Button(context);
		mButtonOK = new Button(context);
		// Width 0 with weight 1 each, so the two buttons split the row evenly whatever their
		// texts.
		buttons.addView(mButtonCancel, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(mButtonOK, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		setContentView(root);

		// The platform's Cancel and OK texts, until setButtonCancel or setButtonOK replace them.
		mButtonCancel.setText(android.R.string.cancel);
		mButtonOK.setText(android.R.string.ok);
		mButtonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonCancel();
			}
		});
		mButtonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonOK();
			}
		});
		// Fires when the dialog is cancelled, e.g. by Back. The buttons do not cancel it, so they
		// never reach onCancel.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				CustomAlertDialog.this.onCancel();
			}
		});
	}

	public abstract void buttonCancel();

	public abstract void buttonOK();

	public abstract void onCancel();

	public void setMessage(String message) {
		mMessage.setText(message);
	}

	public void setButtonCancel(String text) {
		mButtonCancel.setText(text);
	}

	public void setButtonOK(String text) {
		mButtonOK.setText(text);
	}

	/**
	 * Left-aligns the message, for texts of several lines.
	 */
	public void setGravityLeft(boolean left) {
		mMessage.setGravity(left ? Gravity.LEFT : Gravity.CENTER);
	}
}
