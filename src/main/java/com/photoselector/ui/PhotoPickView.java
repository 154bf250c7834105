/*
 * A horizontal strip of picked-photo thumbnails ending in a blank placeholder tile, plus a send
 * button whose label shows the count, such as "(3/9)". imagesPath and the children of llContent
 * are kept in step by position: thumbnail i shows imagesPath entry i, and the placeholder stays
 * last. Adding inserts before the placeholder. Removing, by view, by index or by original path,
 * updates both together and refreshes the button. Clicking a thumbnail removes it and reports its
 * index to the remove listener. Clicking send hands over the current list.
 */
package com.photoselector.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jalnotia.guokao.R;
import cn.jalnotia.utils.DensityUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.photoselector.model.PhotoModel;

import java.util.ArrayList;

public class PhotoPickView extends RelativeLayout implements View.OnClickListener {
	/**
	 * Positions match llContent's children, leaving out the placeholder at the end.
	 */
	private ArrayList<PhotoModel> imagesPath=new ArrayList<>();
	
	private LinearLayout.LayoutParams imageParams;
	private DisplayImageOptions options ;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private RemovePhotoPickListener mRemoveListener;
	private SendOnClickListener mSendListener;
	private LinearLayout llContent;
	private Context mContext;
	private ImageView blankImage;
	private Button mSend;
	private HorizontalScrollView hsv;
	/**
	 * Caps how many photos addImage accepts, and is shown as the denominator on the send button.
	 */
	private int maxImageCount=9;
	
	public PhotoPickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		LayoutInflater.from(mContext).inflate(
				R.layout.custom_photos_pick_content, this);
		llContent = (LinearLayout) findViewById(R.id.ll_content);
		hsv = (HorizontalScrollView) findViewById(R.id.hsv);
		options  = new DisplayImageOptions.Builder().considerExifParams(true).resetViewBeforeLoading(true) .showImageOnLoading(R.drawable.ic_picture_loading)
		.showImageOnFail(R.drawable.ic_picture_loading).delayBeforeLoading(0)
		.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(false).build();
		// Thumbnails are square, 38 dp on each side, with 5 dp margins on the left and right and 8
		// dp on the top and bottom.
		imageParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 38),DensityUtil.dip2px(mContext, 38));
		imageParams.setMargins(DensityUtil.dip2px(mContext, 5), DensityUtil.dip2px(mContext, 8), DensityUtil.dip2px(mContext, 5), DensityUtil.dip2px(mContext, 8));
		blankImage = new ImageView(mContext);
		blankImage.setBackgroundResource(R.drawable.img_select_blank);
		// The placeholder is added first, and addImage always inserts before it, so it stays the
		// last child.
		llContent.addView(blankImage, imageParams);
		mSend = (Button) findViewById(R.id.send);
		mSend.setOnClickListener(this);
	}
	
	@Override
	public void removeView(View view) {
		// This replaces RelativeLayout's version, so it acts on the thumbnail strip and not on
		// this layout's own children. Null or untagged views are ignored.
		if(view != null && view.getTag() != null){
			removeViewAt(getIndexOf(view));
		}
	}
	
	@Override
	public void removeViewAt(int index) {
		// A negative index, such as the -1 from a failed lookup, leaves everything unchanged.
		if(index >= 0){
			llContent.removeViewAt(index);
			imagesPath.remove(index);
			changeSendState(imagesPath.size());
		}
	}
	
	/**
	 * Compares original paths and removes only the first match. If nothing matches, the index
	 * stays -1 and nothing is removed.
	 */
	public void removeView(String tag) {
		int index = -1;
		for (int i=0; i<imagesPath.size(); i++) {
			if(imagesPath.get(i).getOriginalPath().equals(tag)){
				index = i;
				break;
			}
		}
		removeViewAt(index);
	}
	
	public void removeAllView() {
		imagesPath.clear();
		int count = llContent.getChildCount();
		// Runs one fewer time than the child count, always removing index 0, so the placeholder
		// survives. For example, 3 thumbnails plus the placeholder is 4 children, and 3 removals
		// leave only the placeholder.
		for(int i=0; i<count-1; i++){
			llContent.removeViewAt(0);
		}
	}

	@Override
	public void onClick(View v) {
		// Neither listener is checked for null, so both must be set before the user can click.
		if(v.getId() == R.id.send){
			mSendListener.send(getImagesPath());
		}else{
			// The index is taken before the removal, so the listener gets the position the photo
			// had.
			final int index = getIndexOf(v);
			removeViewAt(index);
			mRemoveListener.removePick(index);
		}
	}
	
	public int getIndexOf(View view){
		for (int i=0; i<llContent.getChildCount(); i++) {
			if(llContent.getChildAt(i) == view) return i;
		}
		return -1;
	}
	
	public void addImages(ArrayList<PhotoModel> files) {
		// An empty list only refreshes the button, leaving it disabled and showing 0.
		if(files.isEmpty()){
			changeSendState(0);
		}else {
			for (PhotoModel file : files) {
				addImage(file);
			}
		}
	}
	
	public void addImage(PhotoModel file) {
		// Once the list reaches the maximum, further images are silently skipped, including the
		// rest of an addImages batch.
		if (imagesPath.size()!=maxImageCount) {
			// insert before the trailing blank placeholder
			int index=llContent.getChildCount()>1?llContent.getChildCount()-1:0;
			ImageView image = new ImageView(mContext);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			llContent.addView(image,index, imageParams);
			imageLoader.displayImage("file://"+file.getOriginalPath(), image, options);
			image.setOnClickListener(this);
			imagesPath.add(index,file);
			changeSendState(imagesPath.size());
			// Scrolls to the right end so the newest thumbnail is visible.
			hsv.fullScroll(View.FOCUS_RIGHT);
		}
	}
	
	public void setMaxImageCount(int maxMageCount) {
		this.maxImageCount = maxMageCount;
	}

	public void changeSendState(int size){
		// The placeholder is hidden only when the count is exactly the maximum.
		if(size == maxImageCount){
			blankImage.setVisibility(View.GONE);
		}else{
			if(blankImage.getVisibility() != View.VISIBLE) blankImage.setVisibility(View.VISIBLE);
		}
		if(size < 1){
			mSend.setEnabled(false);
		}else{
			mSend.setEnabled(true);
		}
		// A count below 1 is shown as 0, so the label reads, for example, "(0/9)".
		mSend.setText(mContext.getString(R.string.v2_string_finish)+"("+(size<1 ? 0 : size)+"/"+maxImageCount+")");
	}
	
	public interface RemovePhotoPickListener{
		void removePick(int index);
	}
	
	public interface SendOnClickListener{
		void send(ArrayList<PhotoModel> files);
	}

	public ArrayList<PhotoModel> getImagesPath() {
		// Returns the internal list itself, so changes made by the caller also change this view's
		// list.
		return imagesPath == null ? null : imagesPath;
	}
	
	public void setmRemoveListener(RemovePhotoPickListener mRemove) {
		this.mRemoveListener = mRemove;
	}
	
	public void setmSendListener(SendOnClickListener mRemove) {
		this.mSendListener = mRemove;
	}

}
