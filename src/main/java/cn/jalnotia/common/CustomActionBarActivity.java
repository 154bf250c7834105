/*
 * Activity base that swaps the support action bar's title area for an inflated layout with back
 * and home image buttons, a centre title and a right-hand text item. onCreate runs
 * setupActionBarMain after the superclass, which finds the four views and stores them in fields.
 * The protected setters then change their visibility, text and listeners, so subclasses must call
 * them only after super.onCreate has returned. The back button calls onBackPressed by default, and
 * the home button opens the entry screen and closes this one.
 */
package cn.jalnotia.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jalnotia.costoon.main.EntryActivity;
import cn.jalnotia.guokao.R;

public class CustomActionBarActivity extends BaseActivity {
	
	private ImageButton imagebutton_back;
	private ImageButton imagebutton_home;
	private TextView textview_center;
	private TextView textview_right;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupActionBarMain();
	}
	/**
	 * Turns off the title and home icon and turns on the custom view, so only the inflated layout
	 * shows; the MATCH_PARENT parameters stretch it across the whole bar.
	 */
	public void setupActionBarMain() {
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowCustomEnabled(true);
		
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        View actionbarLayout = LayoutInflater.from(this).inflate(
                R.layout.action_bar_course_detail, null, false);
        actionbar.setCustomView(actionbarLayout, lp);
        
        imagebutton_back = (ImageButton)actionbarLayout.findViewById(R.id.imagebutton_back);
        textview_center = (TextView)actionbarLayout.findViewById(R.id.textview_center);
        textview_right = (TextView)actionbarLayout.findViewById(R.id.textview_right);
        imagebutton_home = (ImageButton)actionbarLayout.findViewById(R.id.imagebutton_home);
        // The home button starts hidden and is shown with setActionBarHome, which keeps the
        // default listener below unless it is given a non-null one.
        imagebutton_home.setVisibility(View.GONE);
        imagebutton_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CustomActionBarActivity.this.onBackPressed();
			}
		});
        imagebutton_home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				skipToAndFinish(EntryActivity.class);
			}
		});
	}
	
	protected void setActionBarTitle(String title){
		setActionBarTitle(true, title);
	}
	
	/**
	 * A null or empty title leaves the previous text in place, so setActionBarTitle(false, null)
	 * only hides the centre text.
	 */
	protected void setActionBarTitle(boolean isVisibility, String title){
		textview_center.setVisibility(isVisibility?View.VISIBLE:View.GONE);
		if(!TextUtils.isEmpty(title))
		textview_center.setText(title);
	}
	/**
	 * Changes only the text; the visibility and any earlier click listener stay as they were.
	 */
	protected void setActionBarHelper(String s){
		textview_right.setText(s);
	}
	protected void setActionBarHelper(String s, View.OnClickListener listener){
		setActionBarHelper(true, s, listener);
	}
	protected void setActionBarHelper(boolean isVisibility, String s, View.OnClickListener listener){
		textview_right.setVisibility(isVisibility?View.VISIBLE:View.GONE);
		textview_right.setText(s);
		textview_right.setOnClickListener(listener);
	}
	
	/**
	 * Passing a null listener keeps the current one, which by default calls onBackPressed.
	 */
	protected void setActionBarBack(boolean isVisibility, View.OnClickListener listener){
		imagebutton_back.setVisibility(isVisibility?View.VISIBLE:View.GONE);
		if(listener!=null)
			imagebutton_back.setOnClickListener(listener);
	}
	
	protected void setActionBarHome(boolean isVisibility, View.OnClickListener listener){
		imagebutton_home.setVisibility(isVisibility?View.VISIBLE:View.GONE);
		if(listener!=null)
			imagebutton_home.setOnClickListener(listener);
	}
	
	/**
	 * Does nothing when the activity has no support action bar.
	 */
	protected void setActionBarVisibility(boolean isVisibility){
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			if (isVisibility) {
				actionBar.show();
			} else {
				actionBar.hide();
			}
		}
	}
	
	protected void skipTo(Class<? extends Activity> clazz){
		Intent intent = new Intent(this, clazz);
		startActivity(intent);
	}
	/**
	 * The activity is finished after the new one is started, so pressing back on the new screen
	 * does not return here.
	 */
	protected void skipToAndFinish(Class<? extends Activity> clazz){
		Intent intent = new Intent(this, clazz);
		startActivity(intent);
		finish();
	}
}
