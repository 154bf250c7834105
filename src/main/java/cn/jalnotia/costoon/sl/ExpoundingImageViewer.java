package cn.jalnotia.costoon.sl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalnotia.common.BaseActivity;
import cn.jalnotia.guokao.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 阐释图片预览. Shows the answer photo at extra "url" (a file URI). "删除" returns RESULT_OK with the
 * slot in extra "postion"; the answer page then deletes the file and moves later photos down. Back
 * returns RESULT_CANCELED.
 */
public class ExpoundingImageViewer extends BaseActivity {

	private ImageButton mImgButtonBack;
	private TextView mtxtTitle, mtxtRight;
	private ImageView mImgPhoto;
	private int mPostion;
	private String mUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expounding_image_viewer);
		mPostion = getIntent().getIntExtra("postion", 0);
		mUrl = getIntent().getStringExtra("url");

		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowCustomEnabled(true);
		View actionbarLayout = LayoutInflater.from(this).inflate(
				R.layout.action_bar_expounding, null);
		actionbar.setCustomView(actionbarLayout, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		mImgButtonBack = (ImageButton) actionbarLayout.findViewById(R.id.imagebutton_back);
		mtxtTitle = (TextView) actionbarLayout.findViewById(R.id.textview_center);
		mtxtRight = (TextView) actionbarLayout.findViewById(R.id.textview_right);
		mtxtTitle.setText("照片" + (mPostion + 1));
		mImgButtonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mtxtRight.setText("删除");
		mtxtRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("postion", mPostion);
				setResult(RESULT_OK, data);
				finish();
			}
		});

		mImgPhoto = (ImageView) findViewById(R.id.imageview_viewer_photo);
		// No caching: a slot file rewritten under the same name must show its new contents.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.considerExifParams(true).cacheInMemory(false).cacheOnDisk(false).build();
		ImageLoader.getInstance().displayImage(mUrl, mImgPhoto, options);
	}
}
