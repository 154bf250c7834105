/*
 * Shows a launch screen and makes sure the app has a user id and token before it opens
 * EntryActivity. Once the window is ready, mRunnable reads the stored "userID" from the
 * "settingpref" preferences. If there is no positive id, it builds an encrypted ticket and asks
 * the presenter to log in; the presenter answers through loginData or loginFail. On success,
 * initInfo saves the id and token in the preferences and in the application object. If an id is
 * already stored, gotoSplash shows the start-page image. Both paths open EntryActivity after a
 * 2000 ms delay and then finish this activity.
 */
package cn.jalnotia.costoon.system;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import cn.jalnotia.bean.Start;
import cn.jalnotia.bean.UserInfo;
import cn.jalnotia.common.BaseActivity;
import cn.jalnotia.costoon.main.EntryActivity;
import cn.jalnotia.costoon.system.presenter.GuidePresenter;
import cn.jalnotia.costoon.system.presenter.impl.GuidePresenterImpl;
import cn.jalnotia.costoon.system.view.GuideView;
import cn.jalnotia.guokao.R;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.utils.EcryptDecrypt;
import cn.jalnotia.utils.MessageUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class SplashActivity extends BaseActivity implements GuideView {

	/**
	 * Sends the login request and reports the result back through the GuideView callbacks on this
	 * activity.
	 */
	private GuidePresenter mPresenter;

	private static final String SETTING_PREF = "settingpref";
	SharedPreferences settings;
	
	/**
	 * Zero or less means no user has logged in yet on this device, because 0 is the default when
	 * the preference is absent.
	 */
	private int visitorId;
	private String key = "YOUR_TICKET_KEY";
	private Handler mHandler = new Handler();
	/**
	 * Chooses between the login path and the splash-image path. It runs on the main thread through
	 * mHandler, so the presenter call and gotoSplash both start on the UI thread.
	 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			visitorId = settings.getInt("userID", 0);
			if (visitorId <= 0){
				// Seconds since the epoch, narrowed to int; for example, 1234567 ms gives ts 1234.
				int ts = (int) (System.currentTimeMillis() / 1000L);
        		// The plain ticket has the form "appid|uuid|ts", so each request carries its own
        		// time value.
        		String content = MotoonApplication.getAppid()+"|"+MotoonApplication.getInstance().getUUID()+"|"+ts;
                byte[] encrypt = EcryptDecrypt.encrypt(content, key);
                // NO_WRAP keeps the Base64 text on one line, with no line breaks in the ticket.
                String ticket = Base64.encodeToString(encrypt, Base64.NO_WRAP);
		        // Replaces Base64's '+', '/' and '=' with '*', '-' and '_' so the ticket needs no
		        // URL escaping; for example, "ab+/=" becomes "ab*-_".
		        ticket = ticket.replace('+', '*').replace('/', '-').replace('=', '_');
				
				// 登录
				mPresenter.login(ticket);
			} else {
				gotoSplash();
			}
		}
		
	};
	
	private int mBgColor;
	private Bitmap mBitmap;
	private String mUrl;
	private ImageLoader mImageLoader;
	private ImageView mImageSplash;
	private View mContainer;
	private View mBackground;
	private ImageAware mImageAware;
	private DisplayImageOptions mOptions;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionbar = getSupportActionBar();
		actionbar.hide();
		
		setContentView(R.layout.activity_splash);
		
		// The same preference file is written by initInfo, so a successful login here is what
		// makes the next launch skip straight to gotoSplash.
		settings = getSharedPreferences(SETTING_PREF, Context.MODE_PRIVATE);
		MotoonApplication.getInstance().initialize();
		
		// 启动图
		mBackground = findViewById(R.id.background);
		mContainer = findViewById(R.id.container);
		mImageSplash = (ImageView) findViewById(R.id.imageview_splash);
		
		mPresenter = new GuidePresenterImpl(this);
		
		// Posting to the decor view delays the login check until the view hierarchy is attached,
		// and the inner post queues it once more on mHandler.
		getWindow().getDecorView().post(new Runnable() {
			
			@Override
			public void run() {
				
				mHandler.post(mRunnable);
			}
		});
		
	}
	
	/**
	 * Loads the first start-page entry's image and background color, falling back to the bundled
	 * pattern and theme color, then schedules the move to EntryActivity.
	 */
	private void gotoSplash(){
		// A NonViewAware of size 0x0 lets ImageLoader decode the image without binding it to a
		// view, so each listener callback has to set the bitmap on mImageSplash by hand.
		mImageAware = new NonViewAware(new ImageSize(0, 0), ViewScaleType.CROP);
		mImageLoader = ImageLoader.getInstance();
		mOptions = new DisplayImageOptions.Builder()
			.considerExifParams(true)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
		
		// 更新图片的ScaleType
		mContainer.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					
					updateScaleType();
				}
			});
		List<Start> listStartPage = MotoonApplication.getInstance().getStartPage();
		mUrl = null;
		mBgColor = getResources().getColor(R.color.theme);
		if (listStartPage != null) {
			// Only the first entry is used, because the loop breaks after one pass; a color string
			// that cannot be parsed falls back to the theme color.
			for (Start start : listStartPage) {
				mUrl = start.getImgURL();
				try {
					mBgColor = Color.parseColor(start.getBgColor());
				} catch (Exception e) {
					mBgColor = getResources().getColor(R.color.theme);
				}
				break;
			}
		}
		// A null or empty URL means there is no usable start page, so the bundled pattern and
		// theme color are shown at once.
		if (TextUtils.isEmpty(mUrl)) {
			mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_splash_pattern);
			updateScaleType();
			mImageSplash.setImageResource(R.drawable.img_splash_pattern);
			mBackground.setBackgroundColor(getResources().getColor(R.color.theme));
		} else {
			mImageLoader.displayImage(mUrl, mImageAware, mOptions, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
					// The bundled pattern stays on screen while the remote image loads, and
					// onLoadingComplete then replaces it with the loaded bitmap and the start
					// page's color.
					mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_splash_pattern);
					updateScaleType();
					mImageSplash.setImageBitmap(mBitmap);
					mBackground.setBackgroundColor(getResources().getColor(R.color.theme));
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					
					mBitmap = loadedImage;
					updateScaleType();
					mImageSplash.setImageBitmap(mBitmap);
					mBackground.setBackgroundColor(mBgColor);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
		}
		
		// The 2000 ms timer starts whether or not the remote image has arrived, so a slow download
		// is simply never shown.
		new Handler().postDelayed(new Runnable(){  
				
			@Override  
			public void run() {  
				Intent mainIntent = new Intent(SplashActivity.this, EntryActivity.class);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				SplashActivity.this.startActivity(mainIntent);  
				  
				// Finishing removes the splash from the back stack, so Back in EntryActivity does
				// not return here.
				SplashActivity.this.finish();  
				
			}   
			
		}, 2000);
		
	}
	
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
		// Back on the splash screen also tells the application object to exit, not just this
		// activity.
		MotoonApplication.getInstance().exit();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a pending download so its listener cannot update views after the activity is
		// gone.
		if (mImageLoader != null && mImageAware != null) {
			mImageLoader.cancelDisplayTask(mImageAware);
		}
	}

	/**
	 * Switches to FIT_CENTER only when a live bitmap and the laid-out container both have positive
	 * sizes; otherwise the scale type is left as it is.
	 */
	private void updateScaleType() {
		
		if (mImageSplash != null 
				&& mContainer != null 
				&& mBitmap != null
				&& !mBitmap.isRecycled()
				&& mBitmap.getWidth() > 0
				&& mBitmap.getHeight() > 0
				&& mContainer.getWidth() > 0
				&& mContainer.getHeight() > 0) {
			mImageSplash.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
	}
	
	@Override
	public void loginProgress() {
	}

	@Override
	public void loginData(UserInfo result) {
		// A null result is handled the same way as a failed login: a network-error toast, and the
		// activity finishes without opening EntryActivity.
		if (result != null) {
			initInfo(result);
		} else {
			MessageUtil.showToastTextOnly(this, "网络异常");
			finish();
		}
	}

	@Override
	public void loginFail(String error) {
		MessageUtil.showToastTextOnly(this, "网络异常");
		finish();
	}
	
	private void initInfo(UserInfo result) {
		
		//string  (必填) 校验串
		String token = result.getToken();
		//	int   (必填) appid user接口会返回一个userid
		int userId = result.getUserId();
		
		SharedPreferences.Editor editor = settings.edit();
        editor.putInt("userID", userId);
        editor.putString("token", token);
        // apply() writes in the background, and the saved positive userID sends the next launch
        // down the gotoSplash path.
        editor.apply();
        
        // Also keeps the id and token in memory for the running process, since later screens may
        // read them before the preferences are read again.
        MotoonApplication.getInstance().setUserID(result.getUserId());
        MotoonApplication.getInstance().setToken(token);

		new Handler().postDelayed(new Runnable(){
				
			@Override  
			public void run() {
				Intent mainIntent = new Intent(SplashActivity.this, EntryActivity.class);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				SplashActivity.this.startActivity(mainIntent);

				SplashActivity.this.finish();  
		        
			}   
			
		}, 2000);
	}
}
