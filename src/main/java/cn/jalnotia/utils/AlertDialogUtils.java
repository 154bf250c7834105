/*
 * Restyles framework alert dialogs and builds loading dialogs. The three update methods find the
 * dialog's internal title, divider, content and message views by their android ids, then recolor,
 * resize and pad them. Each wraps everything in one try block, so the first missing view throws,
 * the stack trace is printed and the remaining changes are skipped. The two showProgress variants
 * inflate a custom layout over a shown builder dialog and size its window. Then they start a
 * mutated loading animation once the view's message queue runs.
 */
package cn.jalnotia.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalnotia.guokao.R;

public class AlertDialogUtils {
	
	/**
	 * Shared by all progress dialogs. Each showProgress call replaces it, while the Runnable posted
	 * by each dialog restarts that dialog's own drawable.
	 */
	static AnimationDrawable anim;
	
	/**
	 * Applies the theme color to the title and divider and pads the message 24 dp above and below.
	 * Call it after the dialog has been shown, since the views it looks up are built when the
	 * dialog is created.
	 */
	public static void updateDialogTheme(AlertDialog dialog) {
		try {
			Resources resources = dialog.getContext().getResources();
			int theme_color = resources.getColor(R.color.theme);
			// update title
			int alertTitleId = resources.getIdentifier("alertTitle", "id",
					"android");
			// A name the platform lacks gives id 0, so no view is found, and the null makes the
			// next line throw into the catch block.
			TextView alertTitle = (TextView) dialog.getWindow()
					.getDecorView().findViewById(alertTitleId);
			alertTitle.setTextColor(theme_color);
			// update divider
			int titleDividerId = resources.getIdentifier("titleDivider", "id",
					"android");
			View titleDivider = dialog.getWindow().getDecorView()
					.findViewById(titleDividerId);
			titleDivider.setBackgroundColor(theme_color);
			// update content
			int alertContentId = resources.getIdentifier("contentPanel", "id",
					"android");
			// The content panel is read only for its minimum height, which the message adopts
			// below.
			View content = dialog.getWindow()
					.getDecorView().findViewById(alertContentId);
			// update content text
			TextView messageText = (TextView) dialog.getWindow().getDecorView()
					.findViewById(android.R.id.message);
			messageText.setGravity(Gravity.CENTER_VERTICAL);
			// center vertical
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// View.getMinimumHeight exists only from API 16, hence the version check; older
				// devices skip the height match.
				messageText.setMinHeight(content.getMinimumHeight());
			}
			// Keeps the existing side padding and replaces only the top and bottom, 24 dp each.
			messageText.setPadding(messageText.getPaddingLeft(),
					DensityUtil.dip2px(dialog.getContext(), 24),
					messageText.getPaddingRight(),
					DensityUtil.dip2px(dialog.getContext(), 24));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Variant with a title bar at least 48 dp tall, a 16 sp title, 17 sp themed buttons, and a
	 * centered dark gray 16 sp message padded 46 dp top and bottom.
	 */
	public static void updateFreeBookDialogTheme(AlertDialog dialog) {
		try {
			Resources resources = dialog.getContext().getResources();
			// update title
			int alertTitleId = resources.getIdentifier("alertTitle", "id",
					"android");
			TextView alertTitle = (TextView) dialog.getWindow()
					.getDecorView().findViewById(alertTitleId);
			alertTitle.setTextColor(resources.getColor(R.color.theme));
			alertTitle.setTextSize(16f);
			
			int titleTemplateId = resources.getIdentifier("title_template", "id",
					"android");
			View titleTemplate = dialog.getWindow()
					.getDecorView().findViewById(titleTemplateId);
			titleTemplate.setMinimumHeight(DensityUtil.dip2px(dialog.getContext(), 48));
			
			// update divider
			int titleDividerId = resources.getIdentifier("titleDivider", "id",
					"android");
			View titleDivider = dialog.getWindow().getDecorView()
					.findViewById(titleDividerId);
			titleDivider.setBackgroundColor(resources.getColor(R.color.theme));
			// update content
			int alertContentId = resources.getIdentifier("contentPanel", "id",
					"android");
			View content = dialog.getWindow()
					.getDecorView().findViewById(alertContentId);
			// update btn text
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(resources.getColor(R.color.theme));
			// getButton returns null until the dialog has been created, so these button lines
			// throw into the catch block if it has not been shown yet.
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(17f);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.theme));
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(17f);
			// update content text
			TextView messageText = (TextView) dialog.getWindow().getDecorView()
					.findViewById(android.R.id.message);
			// CENTER centers on both axes, unlike the CENTER_VERTICAL used by the other two
			// methods.
			messageText.setGravity(Gravity.CENTER);
			messageText.setTextColor(resources.getColor(R.color.text_dark_gray));
			messageText.setTextSize(16f);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				messageText.setMinHeight(content.getMinimumHeight());
			}
			messageText.setPadding(messageText.getPaddingLeft(),
					DensityUtil.dip2px(dialog.getContext(), 46),
					messageText.getPaddingRight(),
					DensityUtil.dip2px(dialog.getContext(), 46));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Variant with a light gray negative button, a white-on-theme positive button and an 18 sp
	 * dark gray message padded 24 dp above and below.
	 */
	public static void updateCheckDialogTheme(AlertDialog dialog) {
		try {
			Resources resources = dialog.getContext().getResources();
			// update title
			int alertTitleId = resources.getIdentifier("alertTitle", "id",
					"android");
			TextView alertTitle = (TextView) dialog.getWindow()
					.getDecorView().findViewById(alertTitleId);
			alertTitle.setTextColor(resources.getColor(R.color.theme));
			alertTitle.setTextSize(16f);
			
			int titleTemplateId = resources.getIdentifier("title_template", "id",
					"android");
			View titleTemplate = dialog.getWindow()
					.getDecorView().findViewById(titleTemplateId);
			titleTemplate.setMinimumHeight(DensityUtil.dip2px(dialog.getContext(), 48));
			
			// update divider
			int titleDividerId = resources.getIdentifier("titleDivider", "id",
					"android");
			View titleDivider = dialog.getWindow().getDecorView()
					.findViewById(titleDividerId);
			titleDivider.setBackgroundColor(resources.getColor(R.color.theme));
			// update content
			int alertContentId = resources.getIdentifier("contentPanel", "id",
					"android");
			View content = dialog.getWindow()
					.getDecorView().findViewById(alertContentId);
			// update btn text
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(resources.getColor(R.color.text_light_gray));
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.text_white));
			// setBackgroundColor replaces the button's whole background drawable with a flat theme
			// color.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(resources.getColor(R.color.theme));
			// update content text
			TextView messageText = (TextView) dialog.getWindow().getDecorView()
					.findViewById(android.R.id.message);
			messageText.setGravity(Gravity.CENTER_VERTICAL);
			messageText.setTextColor(resources.getColor(R.color.text_dark_gray));
			messageText.setTextSize(18f);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				messageText.setMinHeight(content.getMinimumHeight());
			}
			messageText.setPadding(messageText.getPaddingLeft(),
					DensityUtil.dip2px(dialog.getContext(), 24),
					messageText.getPaddingRight(),
					DensityUtil.dip2px(dialog.getContext(), 24));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Resolves the string resource and delegates; isShow becomes the dialog's cancelable flag.
	 */
	public static AlertDialog showProgress(Context mContext,int message,boolean isShow){
		return showProgress(mContext,mContext.getString(message),isShow);
	}
	
	/**
	 * Unlike the two-argument form, closing by the back key is left to the cancelable flag rather
	 * than to a key listener.
	 */
	public static AlertDialog showProgress(Context mContext,String message,boolean isShow){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
				R.style.DialogStyle);
		builder.setCancelable(false);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.progress_dialog, null);
		// mutate() gives this drawable its own state, so starting or stopping it does not affect
		// other drawables loaded from the same resource.
		anim = (AnimationDrawable) mContext.getApplicationContext()
				.getResources().getDrawable(R.drawable.loading_run_anim)
				.mutate();
		// This later call overrides the setCancelable(false) above, because the builder keeps the
		// last value set.
		builder.setCancelable(isShow);
		((ImageView) view.findViewById(R.id.progress)).setImageDrawable(anim);
		((TextView) view.findViewById(R.id.message)).setText(message);
		// show() creates and displays the dialog first. setContentView then swaps in the inflated
		// layout, and the size is applied to the live window afterwards.
		AlertDialog dlg = builder.show();
		dlg.setContentView(view);
		WindowManager.LayoutParams params = dlg.getWindow()
				.getAttributes();
		// The window is 250 by 180 dp, converted to pixels by DensityUtil.dip2px.
		params.width = DensityUtil.dip2px(mContext, 250);
		params.height =DensityUtil.dip2px(mContext, 180);
		dlg.getWindow().setAttributes(params);
		// The local freezes the shared field's current value for the Runnable below.
		final AnimationDrawable dialogAnim = anim;
		// Deferred to the view's message queue so it runs after the view is attached. stop() comes
		// first because start() does nothing on an animation that is already running, so the
		// animation always restarts from the first frame.
		view.post(new Runnable() {
			@Override
			public void run() {
				dialogAnim.stop();
				dialogAnim.start();
			}
		});
		
		return dlg;
	} 
	

	
	/**
	 * Resolves the string resource and delegates to the String form.
	 */
	public static AlertDialog showProgress(Context mContext,int message){
		return showProgress(mContext,mContext.getString(message));
	}
	
	/**
	 * The builder makes this dialog non-cancelable, so the key listener below is its only way to
	 * close from the keyboard.
	 */
	public static AlertDialog showProgress(Context mContext,String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
				R.style.DialogStyle);
		builder.setCancelable(false);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.progress_dialog, null);
		anim = (AnimationDrawable) mContext.getApplicationContext()
				.getResources().getDrawable(R.drawable.loading_run_anim)
				.mutate();
		((ImageView) view.findViewById(R.id.progress)).setImageDrawable(anim);
		((TextView) view.findViewById(R.id.message)).setText(message);
		AlertDialog dlg = builder.show();
		dlg.setContentView(view);
		WindowManager.LayoutParams params = dlg.getWindow()
				.getAttributes();
		params.width = DensityUtil.dip2px(mContext, 250);
		params.height =DensityUtil.dip2px(mContext, 180);
		dlg.getWindow().setAttributes(params);
		// Checks only the key code, not the action, so it runs on both press and release; cancel()
		// notifies any cancel listener before dismiss().
		dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// 处理特殊按键，关闭对话框
				if (KeyEvent.KEYCODE_BACK == keyCode
						|| KeyEvent.KEYCODE_BACKSLASH == keyCode) {
					dialog.cancel();
					dialog.dismiss();
				}
				// Returning false leaves the event unconsumed, so the dialog's normal key handling
				// still sees it.
				return false;
			} 
		});
		final AnimationDrawable dialogAnim = anim;
		view.post(new Runnable() {
			@Override
			public void run() {
				dialogAnim.stop();
				dialogAnim.start();
			}
		});
		return dlg;
	} 
}
