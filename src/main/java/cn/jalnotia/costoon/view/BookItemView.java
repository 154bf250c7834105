/*
 * A list row that shows one BookInfo: a cover image loaded through Universal Image Loader with a
 * placeholder, the title, a formatted read count and a star rating. init inflates the row layout
 * into this view once, looks up its children and builds the image options. setData swaps the bound
 * book and refreshes, while setProgress looks up the book's size in a download-progress map keyed
 * by book path. Both paths end in updateData, which needs init to have run first.
 */
package cn.jalnotia.costoon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.jalnotia.bean.BookInfo;
import cn.jalnotia.guokao.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class BookItemView extends LinearLayout {
	/**
	 * Guards init so inflation and view lookup happen only once.
	 */
	private boolean isInited;
	private ImageView imgAvatar,imgMedia;
	private TextView txtName;
	private View linearInfo;
	private RatingBar ratingStar;
	private TextView txtTimes;
	private View linearDownload;
	private TextView txtDownload;
	private TextView txtSpeed;
	private ProgressBar pbDownload;
	private BookInfo bookInfo;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;	
	
	/**
	 * Download-tracking values; setData clears all three when the book changes.
	 */
	private Long currSize;
	private Long prevTime;
	private Long prevSize;
	
	public BookItemView(Context context) {
		super(context);
		init(context);
	}
	public BookItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	public BookItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	void init(Context context){
		if(!isInited){
			isInited=true;
			this.context=context;
			imageLoader=ImageLoader.getInstance();
			// The placeholder drawable is shown while loading, for an empty URI and on failure;
			// images are cached in memory and on disk and turned according to their EXIF data.
			options = new DisplayImageOptions.Builder().considerExifParams(true)
																								 .showImageOnLoading(R.drawable.default_book_background)
																								 .showImageForEmptyUri(R.drawable.default_book_background)
																								 .showImageOnFail(R.drawable.default_book_background)
																								 .cacheInMemory(true)
																								 .cacheOnDisk(true)
																								 .build();		
			
			
			// attachToRoot true makes the inflated children children of this view, which is why
			// findViewById on this works below.
			LayoutInflater.from(context).inflate(R.layout.book_list_item_base, this,true); 
			
			
			imgAvatar= (ImageView) findViewById(R.id.img_avatar);
			txtName=(TextView) findViewById(R.id.text_name);
			linearInfo=findViewById(R.id.linearlayout_bookinfo);
			txtTimes=(TextView) findViewById(R.id.text_readtimes);
			ratingStar=(RatingBar) findViewById(R.id.ratingbar_star);
			
			
			linearDownload=findViewById(R.id.linearlayout_download);
			txtDownload=(TextView) findViewById(R.id.text_download);
			txtSpeed=(TextView) findViewById(R.id.text_speed);
			pbDownload=(ProgressBar) findViewById(R.id.progressbar_download);
			updateData();
			
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	void updateData(){
		// With no book bound nothing changes, so the layout's own contents stay.
		if(bookInfo!=null){
			imageLoader.displayImage(bookInfo.getImgPath01(), imgAvatar,options);
			txtName.setText(bookInfo.getBookName()!=null?bookInfo.getBookName():"");
			// The read-times string resource is a format pattern filled with the download count.
			txtTimes.setText(String.format(context.getResources().getString(R.string.textview_readtimes), bookInfo.getDownCount()));
			ratingStar.setRating(Float.valueOf(bookInfo.getStar()));
			
			// INVISIBLE hides the download row but keeps its space in the layout.
			linearDownload.setVisibility(View.INVISIBLE);
			linearInfo.setVisibility(View.VISIBLE);
			setBackgroundResource(R.drawable.item_background);
		}
	}
	
	public void setData(BookInfo book){
		// Compared by reference, so passing the same object again neither resets the counters nor
		// refreshes.
		if(book!=bookInfo){
			this.prevTime=null;
			this.prevSize=null;
			this.currSize=null;
			bookInfo=book;
			updateData();
		}
	}
	
	public void setProgress(Map<String, Long> map_downloadprogress){
		if(bookInfo!=null){
			// currSize is null when the map has no entry for this book's path.
			currSize=map_downloadprogress.get(bookInfo.getBookPath());
			updateData();
		}
		
	}

}
