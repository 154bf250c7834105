/*
 * Flattens a list of modules, each holding its own resource list, into one run of list rows.
 * getCount adds up the resource list sizes. getItem and getView map a flat position to a module
 * and an index by walking the modules with a running offset, skipping any module whose resource
 * list is null. The first row of each module shows the module title, and rows of modules marked
 * hasMore show a link that calls back MoreListener. The module's resource type picks the row
 * style: types 10 to 14 show book covers and types 15 to 18 show video thumbnails.
 */
package cn.jalnotia.costoon.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.jalnotia.costoon.main.entry.Module;
import cn.jalnotia.costoon.main.entry.ModuleResources;
import cn.jalnotia.costoon.main.entry.Resource;
import cn.jalnotia.guokao.R;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.utils.DensityUtil;
import cn.jalnotia.utils.QiNiuImageUtils;

import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntryListAdapter extends BaseAdapter {

	private final Context mContext;

	private LayoutInflater mInflater;

	/**
	 * Starts empty so getCount is 0 before the first updateForm. updateForm swaps in the caller's
	 * list by reference; it must not be null, because getCount calls size on it.
	 */
	private List<ModuleResources> mList;

	/**
	 * Receives "more" taps; the fragment passes itself here.
	 */
	private MoreListener mMoreListener;

	// 保存所有Item的下载进度
	private Map<String, Long> mDownloadProgress;

	// 上一次的文件总量
	private Map<String, Long> mBeforeDownLoadSize = new HashMap<String, Long>();

	// 上一次的下载时间long
	private Map<String, Long> mBeforeTime = new HashMap<String, Long>();

	private ImageLoader mImageLoader;

	private DisplayImageOptions mOptionsBook;

	private DisplayImageOptions mOptionsVideo;

	public EntryListAdapter(Context context,MoreListener listener) {
		mContext = context;
		mInflater = LayoutInflater.from(context);

		mList = new ArrayList<ModuleResources>();

		mImageLoader = ImageLoader.getInstance();

		mMoreListener= listener;
		// The book and video options differ only in their placeholder drawable. RGB_565 uses half
		// the memory per pixel of ARGB_8888.
		mOptionsBook = new DisplayImageOptions.Builder().considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.default_book_background) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_book_background) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_book_background) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.build(); // 构建完成

		mOptionsVideo = new DisplayImageOptions.Builder().considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.default_video_background) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_video_background) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_video_background) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.build(); // 构建完成
	}

	public void updateForm(List<ModuleResources> models) {

		mList = models;

		notifyDataSetChanged();
	}

	public void setProgress(Map<String, Long> map_downloadprogress) {
		this.mDownloadProgress = map_downloadprogress;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// For example, modules with 3 resources, a null list and 2 resources give 5 rows.
		int count = 0;
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).getResourceList() != null) {
				count += mList.get(i).getResourceList().size();
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Walks the modules with a running offset. With sizes 3 and 2, position 4 fails 0+3>4,
		// sets fast to 3, passes 3+2>4 and returns index 1 of the second module. Positions past
		// the end return null.
		int fast = 0;
		int sizeBook = 0;
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).getResourceList() != null) {
				sizeBook = mList.get(i).getResourceList().size();
				if ((fast + sizeBook) > position)
					return mList.get(i).getResourceList().get(position - fast);
				fast += sizeBook;
			}
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public interface MoreListener{
		public void onMoreClick(Module model);
	}
	
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder holder = null;
		// Reuses the row only when its tag is a ViewHolder; any other view is replaced by a new
		// inflation.
		if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.entry_list_item_new, parent, false);

			holder.imgAvatar = (ImageView) convertView.findViewById(R.id.img_avatar);// 课程图片

			holder.textName = (TextView) convertView.findViewById(R.id.text_name);// 课程名称

			holder.textReadTimes = (TextView) convertView.findViewById(R.id.text_readtimes);// 课程阅读量

			holder.textStar = (TextView) convertView.findViewById(R.id.text_star);

			holder.ratingBarStar = (RatingBar) convertView.findViewById(R.id.ratingbar_star);// 课程星级

			holder.lineBookInfo = (LinearLayout) convertView.findViewById(R.id.linearlayout_bookinfo);

			holder.lineDownLoad = (LinearLayout) convertView.findViewById(R.id.linearlayout_download);

			holder.pgDownLoad = (ProgressBar) convertView.findViewById(R.id.progressbar_download);

			holder.textDownLoad = (TextView) convertView.findViewById(R.id.text_download);

			holder.textSpeed = (TextView) convertView.findViewById(R.id.text_speed);
			
			holder.lineTop = (LinearLayout) convertView.findViewById(R.id.top);
			
			holder.textTitle = (TextView) convertView.findViewById(R.id.textview_title);
			
			holder.imgPlay = (ImageView) convertView.findViewById(R.id.imagebutton_play);
			
			holder.lineContent = (LinearLayout) convertView.findViewById(R.id.content);
			
			holder.textMore = (TextView) convertView.findViewById(R.id.text_more);

			convertView.setTag(holder);
		}

		// Cancels any image load still pending on a recycled ImageView, so an earlier row's
		// picture cannot land in this row.
		mImageLoader.cancelDisplayTask(holder.imgAvatar);

		Resource object = null;

		String title = "";

		boolean hasMore = false;

		int resourceType = 0;

		int rank = -1;

		ModuleResources mConfEntryList = null;

		int fast = 0;
		int sizeBook = 0;
		// Uses the same walk as getItem, but also keeps the row's rank within its module and the
		// module's title, type and hasMore flag.
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).getResourceList() != null) {
				sizeBook = mList.get(i).getResourceList().size();
				if ((fast + sizeBook) > position) {
					object = (Resource) mList.get(i).getResourceList().get(position - fast);
					rank = position - fast;
					title = mList.get(i).getModule().getModuleName();
					resourceType = mList.get(i).getModule().getResourceType();
					hasMore = mList.get(i).isHasMore();
					mConfEntryList = mList.get(i);
					break;
				}
				fast += sizeBook;
			}
		}

		// Rank 0 is a module's first row. In the sizes 3 and 2 example, position 3 is rank 0 of
		// the second module, so it shows the title bar.
		if (rank == 0) {
			holder.lineTop.setVisibility(View.VISIBLE);
			holder.textTitle.setText(title);
		} else {
			holder.lineTop.setVisibility(View.GONE);
		}
		
		// Relies on position being below getCount, so the walk above has found a module.
		final Module model= mConfEntryList.getModule();
		
		// The link is shown on every row of a hasMore module, not only the first. The listener is
		// set again on each bind because a recycled row may have belonged to another module; the
		// closure holds this row's module.
		if(hasMore){
			holder.textMore.setVisibility(View.VISIBLE);
			holder.textMore.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					if (model != null) {
						mMoreListener.onMoreClick(model);
					}
				}
			});
		}else{
			holder.textMore.setVisibility(View.GONE);
		}
		
		// Book rows use a 72 by 96 dp portrait cover with square corners, thumbnail variant 1 and
		// a read-count label. A type outside 10 to 18 matches neither branch, so only the title
		// bar and "more" link are updated.
		if (resourceType == 10 || resourceType == 11
				|| resourceType == 12
				|| resourceType == 13
				|| resourceType == 14) {

			mImageLoader.displayImage(QiNiuImageUtils.getThumbnailUrl(mContext, object.getImgPath(), 1),
					holder.imgAvatar, mOptionsBook);
			ViewGroup.LayoutParams params = holder.imgAvatar.getLayoutParams();
			params.width = DensityUtil.dip2px(MotoonApplication.getInstance(), 72f);
			params.height = DensityUtil.dip2px(MotoonApplication.getInstance(), 96f);
			holder.imgAvatar.setLayoutParams(params);

			((RoundedImageView) holder.imgAvatar).setCornerRadius(0f);

			holder.textName.setText(object.getBookName());

			// Font padding is on for book rows and off for video rows.
			holder.textName.setIncludeFontPadding(true);

			holder.textReadTimes.setText(String.format(mContext.getResources().getString(R.string.textview_readtimes),
					object.getDownCount()));// 课程阅读量
			holder.ratingBarStar.setRating(Float.valueOf(object.getStar()));
			holder.lineDownLoad.setVisibility(View.INVISIBLE);
			holder.lineBookInfo.setVisibility(View.VISIBLE);
			holder.imgPlay.setVisibility(View.GONE);

		}
		// Video rows use a 104 by 72 dp landscape thumbnail with 4 dp corners, thumbnail variant
		// 2, a play-count label, the play icon and the item_background drawable.
		if (resourceType == 15
				|| resourceType == 16
				|| resourceType == 17
				|| resourceType == 18) {

			mImageLoader.displayImage(QiNiuImageUtils.getThumbnailUrl(mContext, object.getImgPath(), 2),
					holder.imgAvatar, mOptionsVideo);
			ViewGroup.LayoutParams params = holder.imgAvatar.getLayoutParams();
			params.width = DensityUtil.dip2px(MotoonApplication.getInstance(), 104f);
			params.height = DensityUtil.dip2px(MotoonApplication.getInstance(), 72f);
			holder.imgAvatar.setLayoutParams(params);

			((RoundedImageView) holder.imgAvatar)
					.setCornerRadius((float) DensityUtil.dip2px(MotoonApplication.getInstance(), 4f));

			// The display name is preferred. If both names are null, the text keeps whatever the
			// recycled view held.
			if (object.getDisplayName() != null) {
				holder.textName.setText(object.getDisplayName());
			} else if (object.getMultiVideoName() != null) {
				holder.textName.setText(object.getMultiVideoName());
			}

			holder.textName.setIncludeFontPadding(false);

			holder.textReadTimes.setText(String.format(mContext.getResources().getString(R.string.textview_playtimes),
					object.getDownCount()));// 课程播放量
			holder.ratingBarStar.setRating(Float.valueOf(object.getStar()));
			holder.lineDownLoad.setVisibility(View.INVISIBLE);
			holder.lineBookInfo.setVisibility(View.VISIBLE);
			holder.imgPlay.setVisibility(View.VISIBLE);
			holder.lineContent.setBackgroundResource(R.drawable.item_background);
		}

		return convertView;
	}

	/**
	 * Holds the child views found once at inflation and stored as the row's tag, so rebinding
	 * skips findViewById.
	 */
	class ViewHolder {

		TextView textName;

		TextView textReadTimes;

		TextView textStar;

		ImageView imgAvatar;

		ImageView imgPlay;

		RatingBar ratingBarStar;

		LinearLayout lineBookInfo;

		LinearLayout lineDownLoad;

		LinearLayout lineTop;

		ProgressBar pgDownLoad;

		TextView textDownLoad;

		TextView textSpeed;

		TextView textTitle;
		
		TextView textMore;

		LinearLayout lineContent;
	}
}
