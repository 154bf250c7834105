package cn.jalnotia.common;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cn.jalnotia.support.MotoonApplication;

/**
 * Base of the app's screens: an AppCompat activity that keeps itself in the application's list of
 * open activities, which exit() and the forced logout walk.
 */
public class BaseActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MotoonApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		MotoonApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
