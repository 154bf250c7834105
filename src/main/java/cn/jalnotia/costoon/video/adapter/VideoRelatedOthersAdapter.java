/*
 * Backs a list of MultiVideo courses: the caller hands over the list with updateList and empties
 * it with clear, and getView binds each row's thumbnail, name, play count and star rating.
 * Thumbnails load through the Universal Image Loader singleton with one shared set of options and
 * fade in only the first time a given URI is shown. A tap on a row's download area passes that
 * row's MultiVideo to the VideoPlayListener given to the constructor.
 */
package cn.jalnotia.costoon.video.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.jalnotia.bean.MultiVideo;
import cn.jalnotia.guokao.R;
import cn.jalnotia.utils.QiNiuImageUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * "其他培训课程"列表适配器
 */
public class VideoRelatedOthersAdapter extends BaseAdapter {

    /**
     * 课程清单
     */
    private List<MultiVideo> mMultiVideo;
    /**
     * Used both to read the play-count format string and to build thumbnail URLs.
     */
    private final Context mContext;

    Map<String, Long> mDownloadProgress;

    private LayoutInflater mInflater;

    /**
     * Receives the row's MultiVideo when its download area is clicked, and is called on every such
     * click.
     */
    VideoPlayListener mListener;

    /**
     * Shared by every row: RGB_565 uses 2 bytes per pixel instead of 4, the same default drawable
     * covers loading, empty URI and failure, and images are cached in memory and on disk.
     */
    DisplayImageOptions options;

    /**
     * 显示图片的加载
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    protected ImageLoader imageLoader;

    public VideoRelatedOthersAdapter(Context context, VideoPlayListener listener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mListener = listener;

        imageLoader = ImageLoader.getInstance();

        options = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.default_video_background)
                .showImageForEmptyUri(R.drawable.default_video_background)
                .showImageOnFail(R.drawable.default_video_background)
                .cacheInMemory(true).cacheOnDisk(true)
                .build();
    }

    /**
     * Keeps the caller's list reference as is, so later changes the caller makes to that list show
     * up on the next redraw.
     */
    public void updateList(List<MultiVideo> multivideo) {
        mMultiVideo = multivideo;
        notifyDataSetChanged();
    }

    public void setProgress(Map<String, Long> downloadProgress) {
        mDownloadProgress = downloadProgress;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, which is the state before the first updateList and after
        // clear.
        return (null == mMultiVideo) ? 0 : mMultiVideo.size();
    }

    @Override
    public Object getItem(int position) {
        return mMultiVideo.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever items are inserted or removed.
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each position instead of assuming every
        // row is enabled.
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // A recycled view is reused only when its tag is a ViewHolder; anything else gets a
        // freshly inflated row.
        if (null == convertView || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
            // this a new view we inflate the new layout
            holder = new ViewHolder();
            // Passing false with the parent gives the row the parent's layout params without
            // attaching it, which the list does itself.
            convertView = mInflater.inflate(R.layout.video_related_others_list_item, parent, false);
            holder.imgAvatar = (ImageView) convertView.findViewById(R.id.img_avatar);
            holder.textName = (TextView) convertView.findViewById(R.id.text_name);
            holder.textReadTimes = (TextView) convertView.findViewById(R.id.text_readtimes);
            holder.textStar = (TextView) convertView.findViewById(R.id.text_star);
            holder.ratingBarStar = (RatingBar) convertView.findViewById(R.id.ratingbar_star);
            holder.download = (View) convertView.findViewById(R.id.layout_download);
            holder.btnDownLoad = (TextView) convertView.findViewById(R.id.button_download);
            holder.textDownLoad = (TextView) convertView.findViewById(R.id.text_download);

            holder.mImgPlay = (ImageView) convertView.findViewById(R.id.imagebutton_play);
            // Storing the holder on the view lets later recycles skip every findViewById lookup.
            convertView.setTag(holder);
        } else {
            // we recycle a view
            holder = (ViewHolder) convertView.getTag();
        }

        //先取消掉正在加载的任务
        imageLoader.cancelDisplayTask(holder.imgAvatar);

        // A null entry returns the row with its reused content unchanged, apart from the image
        // task cancelled just above.
        if (null == mMultiVideo.get(position)) {
            return convertView;
        }

        final MultiVideo multivideo = mMultiVideo.get(position);
        if (multivideo.getImgPath() != null) {
            // The thumbnail URL is derived from the image path by QiNiuImageUtils, and the
            // listener decides whether this display fades in.
            imageLoader.displayImage(QiNiuImageUtils.getThumbnailUrl(mContext, multivideo.getImgPath(), 2), holder.imgAvatar, options, animateFirstListener);
        } else {
            // With no image path the default drawable is set directly and no loader task starts.
            holder.imgAvatar.setImageResource(R.drawable.default_video_background);
        }

        // A null name becomes empty text, so a recycled row never keeps the previous item's name.
        holder.textName.setText(null != multivideo.getMultiVideoName() ? multivideo.getMultiVideoName() : "");
        holder.textReadTimes.setText(String.format(mContext.getResources().getString(R.string.textview_playtimes), multivideo.getDownCount()));
        holder.ratingBarStar.setRating(Float.valueOf(multivideo.getStar()));

        // A new listener is attached on each bind and captures this position's item, so a recycled
        // row reports the item it currently shows.
        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onVideoPlayClick(multivideo);
            }
        });

        return convertView;
    }

    /**
     * Holds the child views found once per inflated row so rebinding does no lookups.
     */
    class ViewHolder {
        ImageView imgAvatar;
        TextView textName;
        TextView textReadTimes;
        TextView textStar;
        RatingBar ratingBarStar;

        View download;
        TextView btnDownLoad;
        TextView textDownLoad;
        ImageView mImgPlay;
    }

    /**
     * 图片异步加载完成显示动画
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so the record of URIs already shown is shared by every adapter instance, and
         * each contains and add call is synchronized on the list.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A failed or empty load has no bitmap, so nothing is animated.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // The fade lasts 500 ms. Because the URI is then recorded, scrolling back to
                    // the same image shows it without animation.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * 清空列表
     */
    public void clear() {
        // With the list gone, getCount returns 0 and the list redraws empty.
        mMultiVideo = null;
        notifyDataSetChanged();
    }

    /**
     * Implemented by the screen that owns the list to react when a course row is chosen.
     */
    public interface VideoPlayListener {
        void onVideoPlayClick(MultiVideo mv);
    }

}
