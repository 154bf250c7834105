/*
 * List item view for one video. The constructor inflates the item layout into this LinearLayout,
 * finds its children and prepares Universal Image Loader options. setData then fills the cover
 * image, name, play count and star rating from a MultiVideo. It first cancels any image load still
 * pending for this image view, so the same view can be reused for another item.
 */
package cn.jalnotia.costoon.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.jalnotia.bean.MultiVideo;
import cn.jalnotia.guokao.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * @Description: 视频列表 - Item 视图
 * @FileName:VideoItemView.java
 */
public class VideoItemView extends LinearLayout {
	private final static String TAG = "TestView";
	private Context mContext;

	ImageView imgAvatar;
	TextView textName;
	TextView textReadTimes;
	TextView textPrice;
	RatingBar ratingBarStar;
	TextView textStar;
	protected ImageLoader imageLoader ;
	ImageView mImgPlay;

	DisplayImageOptions options;

	public VideoItemView(Context context) {
		super(context);
		mContext = context;
		// attachToRoot true places the layout's children inside this view, which init needs for
		// its findViewById calls.
		LayoutInflater.from(context).inflate(R.layout.video_list_item_base,
											 this,
											 true);
		imageLoader = ImageLoader.getInstance();
		// The same placeholder is shown while loading, for an empty URI and on failure. Loaded
		// images are cached both in memory and on disk, and considerExifParams makes the loader
		// honour the image's EXIF orientation.
		options = new DisplayImageOptions.Builder()
        .considerExifParams(true)
        .showImageOnLoading(R.drawable.default_video_background)
        .showImageForEmptyUri(R.drawable.default_video_background)
        .showImageOnFail(R.drawable.default_video_background)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build();

		init();
	}

	private void init() {
		imgAvatar = (ImageView) findViewById(R.id.img_avatar);
		textName = (TextView) findViewById(R.id.text_name);
		textReadTimes = (TextView) findViewById(R.id.text_readtimes);
		textPrice = (TextView) findViewById(R.id.text_price);
		textStar = (TextView) findViewById(R.id.text_star);
		ratingBarStar = (RatingBar) findViewById(R.id.ratingbar_star);
		mImgPlay = (ImageView) findViewById(R.id.imagebutton_play);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * Returns without touching any child view for null data, so a reused item keeps whatever it
	 * showed before.
	 */
	public void setData(MultiVideo data){
		if( data == null){
			return ;
		}
		imageLoader=ImageLoader.getInstance();
	    options = new DisplayImageOptions.Builder()
        .considerExifParams(true)
        .showImageOnLoading(R.drawable.default_video_background)
        .showImageForEmptyUri(R.drawable.default_video_background)
        .showImageOnFail(R.drawable.default_video_background)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build();
	    // A reused item may still have a load running for its previous video; cancelling it keeps
	    // that older image from replacing the new one.
	    imageLoader.cancelDisplayTask(imgAvatar);
		String avatar = data.getImgPath();
		imageLoader.displayImage(avatar, imgAvatar, options);
		// A null name is turned into an empty string before it reaches the text view.
		String name = data.getMultiVideoName() != null ? data.getMultiVideoName() : "";
		textName.setText(name);
		// The play-count string resource is a format pattern, filled in with the video's download
		// count.
		textReadTimes.setText(String.format(mContext.getResources().getString(R.string.textview_playtimes), data.getDownCount()));
		// Converts the star value to a Float for the rating bar.
		ratingBarStar.setRating(Float.valueOf(data.getStar()));
	}
}
