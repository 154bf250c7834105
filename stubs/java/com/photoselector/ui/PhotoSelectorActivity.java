// Stand-in for com.photoselector.ui.PhotoSelectorActivity of the PhotoSelector library (served by
// no registry): a grid of the device's images to pick from, returned as the "photos" extra.
package com.photoselector.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalnotia.common.BaseActivity;
import cn.jalnotia.guokao.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.photoselector.domain.PhotoSelectorDomain;
import com.photoselector.model.PhotoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片选择activity. Extras in: "Mode" (2 = pick several, otherwise a tap returns that one photo),
 * "Size" (most photos to pick), "Photo" (album shown first, "最近照片" for every image). Result:
 * RESULT_OK with the picked photos as ArrayList&lt;PhotoModel&gt; under "photos"; back and cancel
 * return RESULT_CANCELED.
 */
public class PhotoSelectorActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PhotoPickView.RemovePhotoPickListener,
		PhotoPickView.SendOnClickListener {

	private static final String MODE = "Mode";
	private static final String SIZE = "Size";
	private static final String PHOTO = "Photo";
	public static final String PHOTOS = "photos";
	private static final int MODE_MULTI = 2;
	private static final int REQUEST_ALBUM = 1;
	private static final int RESULT_ALBUM = 3;

	private GridView gvPhotos;
	private TextView tvAlbum;
	private PhotoPickView pickView;
	private PhotoAdapter photoAdapter;
	private PhotoSelectorDomain photoSelectorDomain;
	private int mode;
	private int maxSize;
	/**
	 * The picked photos, in the order the pick strip shows them.
	 */
	private ArrayList<PhotoModel> selected = new ArrayList<PhotoModel>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoselector);
		mode = getIntent().getIntExtra(MODE, MODE_MULTI);
		maxSize = getIntent().getIntExtra(SIZE, 9);
		String album = getIntent().getStringExtra(PHOTO);
		gvPhotos = (GridView) findViewById(R.id.gv_photos_ar);
		tvAlbum = (TextView) findViewById(R.id.tv_album_ar);
		pickView = (PhotoPickView) findViewById(R.id.pick_view_ar);
		photoAdapter = new PhotoAdapter(this);
		gvPhotos.setAdapter(photoAdapter);
		gvPhotos.setOnItemClickListener(this);
		pickView.setmRemoveListener(this);
		pickView.setmSendListener(this);
		pickView.setMaxImageCount(maxSize);
		pickView.changeSendState(0);
		// The pick strip is only for picking several.
		pickView.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
		tvAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhotoSelectorActivity.this, AlbumActivity.class);
				intent.putExtra(MODE, mode);
				startActivityForResult(intent, REQUEST_ALBUM);
			}
		});
		photoSelectorDomain = new PhotoSelectorDomain(getApplicationContext());
		showActionBar();
		showAlbum(album != null ? album : AlbumActivity.RECCENT_PHOTO);
	}

	private void showActionBar() {
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowCustomEnabled(true);
		View actionbarLayout = LayoutInflater.from(this).inflate(
				R.layout.actionbar_album_select, null);
		actionbar.setCustomView(actionbarLayout, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		((TextView) actionbarLayout.findViewById(R.id.textview_center)).setText("选择照片");
		actionbarLayout.findViewById(R.id.textview_right).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * Loads an album into the grid; photos picked in other albums stay picked.
	 */
	private void showAlbum(String name) {
		tvAlbum.setText(name);
		if (AlbumActivity.RECCENT_PHOTO.equals(name)) {
			photoSelectorDomain.getReccent(reccentListener);
		} else {
			photoSelectorDomain.getAlbum(name, reccentListener);
		}
	}

	private OnLocalReccentListener reccentListener = new OnLocalReccentListener() {
		@Override
		public void onPhotoLoaded(List<PhotoModel> photos) {
			for (PhotoModel photo : photos) {
				photo.setChecked(indexOfSelected(photo.getOriginalPath()) >= 0);
			}
			photoAdapter.update(photos);
			gvPhotos.smoothScrollToPosition(0);
		}
	};

	public interface OnLocalReccentListener {
		void onPhotoLoaded(List<PhotoModel> photos);
	}

	private int indexOfSelected(String path) {
		for (int i = 0; i < selected.size(); i++) {
			if (selected.get(i).getOriginalPath().equals(path)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PhotoModel photo = (PhotoModel) parent.getItemAtPosition(position);
		if (mode != MODE_MULTI) {
			ArrayList<PhotoModel> one = new ArrayList<PhotoModel>();
			one.add(photo);
			send(one);
			return;
		}
		if (photo.isChecked()) {
			photo.setChecked(false);
			selected.remove(indexOfSelected(photo.getOriginalPath()));
			pickView.removeView(photo.getOriginalPath());
		} else {
			if (selected.size() >= maxSize) {
				Toast.makeText(this, "最多只能选择" + maxSize + "张照片", Toast.LENGTH_SHORT).show();
				return;
			}
			photo.setChecked(true);
			selected.add(photo);
			pickView.addImage(photo);
		}
		photoAdapter.notifyDataSetChanged();
	}

	/**
	 * A thumbnail tapped in the pick strip: the strip has already dropped it.
	 */
	@Override
	public void removePick(int index) {
		String path = selected.remove(index).getOriginalPath();
		for (int i = 0; i < photoAdapter.getCount(); i++) {
			PhotoModel photo = (PhotoModel) photoAdapter.getItem(i);
			if (photo.getOriginalPath().equals(path)) {
				photo.setChecked(false);
			}
		}
		photoAdapter.notifyDataSetChanged();
	}

	@Override
	public void send(ArrayList<PhotoModel> files) {
		Intent data = new Intent();
		data.putExtra(PHOTOS, new ArrayList<PhotoModel>(files));
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ALBUM && resultCode == RESULT_ALBUM && data != null) {
			showAlbum(data.getStringExtra(PHOTO));
		}
	}

	private static class PhotoAdapter extends BaseAdapter {

		private Context mContext;
		private List<PhotoModel> mPhotos = new ArrayList<PhotoModel>();
		private ImageLoader mImageLoader = ImageLoader.getInstance();
		private DisplayImageOptions mOptions;

		PhotoAdapter(Context context) {
			mContext = context;
			mOptions = new DisplayImageOptions.Builder().considerExifParams(true)
					.showImageOnLoading(R.drawable.ic_picture_loading)
					.showImageOnFail(R.drawable.ic_picture_loading)
					.cacheInMemory(true).cacheOnDisk(false).build();
		}

		void update(List<PhotoModel> photos) {
			mPhotos = photos;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mPhotos.size();
		}

		@Override
		public Object getItem(int position) {
			return mPhotos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.photoselector_photo_item, parent, false);
			}
			PhotoModel photo = mPhotos.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.iv_photo_item);
			CheckBox check = (CheckBox) convertView.findViewById(R.id.cb_photo_item);
			check.setChecked(photo.isChecked());
			mImageLoader.displayImage("file://" + photo.getOriginalPath(), image, mOptions);
			return convertView;
		}
	}
}
