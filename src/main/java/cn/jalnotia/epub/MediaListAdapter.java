/*
 * Feeds a sticky-header list of media: all audio items first, then all video items, under two
 * headers. Each row gets its status from the shown code in this order. A row shows a wait state
 * until a VideoInfo with a path is known. After that it checks for a ".tmp" file or a finished
 * file in the user's media directory. The download progress map then overrides that status. Clicks
 * on a row's progress bar and on header buttons go to MediaDownloadListener. Clicks on the play
 * button open the audio or video player. Header button state comes from integer codes that callers
 * set, and callers must then refresh the list themselves.
 */
package cn.jalnotia.epub;

import android.content.Context;
import android.content.Intent;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jalnotia.bean.VideoInfo;
import cn.jalnotia.costoon.video.AudioPlayActivity;
import cn.jalnotia.costoon.video.VideoPlayActivity;
import cn.jalnotia.epub.model.MediaContent;
import cn.jalnotia.guokao.R;
import cn.jalnotia.service.DownLoadService;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.utils.DirectoryUtil;
import cn.jalnotia.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class MediaListAdapter extends BaseAdapter implements StickyListHeadersAdapter{
    private static final String TAG = MediaListAdapter.class.getSimpleName();
    private final Context mContext;
    private final List<MediaContent> mAudio;
    private final List<MediaContent> mVideo;
    private final MediaDownloadListener mListener;
    /**
     * Bytes downloaded per media URL, replaced as a whole by updateDownloadProgress; a negative
     * value makes the row show the waiting text.
     */
    private final Map<String, Long> mDownloadProgress;
    /**
     * VideoInfo keyed by video ID and matched against MediaContent.getId() in getView. reset()
     * leaves these entries in place.
     */
    private final SparseArrayCompat<VideoInfo> mMediaInfos;
    
	private boolean enabled;
	private boolean completed;
	/**
	 * Header state codes start at -1. Like any value outside 0–4, -1 leaves the header button's
	 * text and look unchanged.
	 */
	private int mAudioState = -1;
	private int mVideoState = -1;
    public MediaListAdapter(Context context, MediaDownloadListener listener) {
        mContext = context;
        mListener = listener;
        mAudio = new ArrayList<MediaContent>();
        mVideo = new ArrayList<MediaContent>();
        mDownloadProgress = new HashMap<String, Long>();
        mMediaInfos = new SparseArrayCompat<VideoInfo>();
    }
    
    /**
     * Clears both media lists and the progress map and refreshes the list; media infos stay.
     */
    public void reset() {
        mAudio.clear();
        mVideo.clear();
        mDownloadProgress.clear();
        notifyDataSetChanged();
    }
    
    public void addResult(List<MediaContent> audio, List<MediaContent> video) {
        mAudio.addAll(audio);
        mVideo.addAll(video);
        notifyDataSetChanged();
    }
    
    public void updateMediaInfo(VideoInfo info) {
        if (info != null) {
        	mMediaInfos.put(info.getVideoID(), info);
            notifyDataSetChanged();
        }
    }
    
    public void updateDownloadProgress(Map<String, Long> progress) {
        // The old progress is always dropped; a null map leaves no progress at all.
        mDownloadProgress.clear();
        
        if (progress != null) {
            for (Map.Entry<String, Long> entry : progress.entrySet()) {
                mDownloadProgress.put(entry.getKey(), entry.getValue());
            }
        }
        
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return mAudio.size() + mVideo.size();
    }

    @Override
    public Object getItem(int position) {
        // Audio fills positions 0..audioSize-1 and video follows. With 3 audio and 2 video items,
        // position 4 gives video index 1, and positions outside 0..4 give null.
        return (position >= 0 && position < getCount()) ? (position < mAudio.size() ? mAudio.get(position) : mVideo.get(position - mAudio.size())) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        
        // Standard view recycling: the child views are looked up once per inflated row and kept in
        // the tag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.epub_media_item, parent, false);
            
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.pgDownLoad = (ProgressBar) convertView.findViewById(R.id.downloadbar);
            holder.imgStatus = (ImageView) convertView.findViewById(R.id.img_status);
            holder.textStatus = (TextView) convertView.findViewById(R.id.text_status);
            holder.mBtnPlay = (Button) convertView.findViewById(R.id.play_btn);
            
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
    	
        if (position >= 0 && position < getCount()) {
        	MediaContent media = (MediaContent) getItem(position);
        	String url = null;
        	
        	holder.name.setText(media.getName());
        	
        	VideoInfo info = mMediaInfos.get(media.getId());
        	
        	// Without a VideoInfo, url stays null, the id stays -1 and the name stays null, so the
        	// row falls into the wait branch below and play does nothing.
        	url = (null == info) ? null : info.getPath();
	    	final int mMediaId= (null == info) ? -1 : info.getVideoID();
	    	final String mMediaName = (null == info) ? null : info.getVideoName();
        	final int mMediaType;
	    	// Type 0 marks audio and type 1 marks video; the type picks the player activity on
	    	// click.
	    	if (position < mAudio.size() && position >= 0) {
	    		//音频
	    		mMediaType = 0;
	    	} else {
	    		//视频
	    		mMediaType = 1;
	    	}
	    	
	    	// No path yet: the row shows the wait text with no click action on the progress bar.
	    	if (TextUtils.isEmpty(url)) {
	    		holder.textStatus.setText("请稍候");
            	holder.pgDownLoad.setVisibility(View.VISIBLE);
            	holder.mBtnPlay.setVisibility(View.GONE);
            	holder.pgDownLoad.setOnClickListener(null);
	    	} else {
	    		//检测是否已经下载
				File file = new File(DirectoryUtil.getMediaDir(mContext, MotoonApplication.getInstance().getUserID()),StringUtils.parseSuffix(url));
				file.getAbsolutePath();
				
				//检测是否是暂停下载
				File fileTmp = new File(DirectoryUtil.getMediaDir(mContext, MotoonApplication.getInstance().getUserID()), StringUtils.parseSuffix(url) + ".tmp");
				fileTmp.getAbsolutePath();
				// A leftover ".tmp" file wins over a finished file, so the row shows paused even
				// if both exist.
				if (fileTmp.exists()) {
					holder.pgDownLoad.setProgress(0);
					holder.textStatus.setText("暂停");
					holder.pgDownLoad.setVisibility(View.VISIBLE);
					holder.mBtnPlay.setVisibility(View.GONE);
				} else {
					if (file.exists()) {
						holder.pgDownLoad.setProgress(100);
						holder.textStatus.setText("播放");
						holder.pgDownLoad.setVisibility(View.GONE);
						holder.mBtnPlay.setVisibility(View.VISIBLE);
					} else {
						holder.pgDownLoad.setProgress(0);
						holder.textStatus.setText("下载");
						holder.pgDownLoad.setVisibility(View.VISIBLE);
						holder.mBtnPlay.setVisibility(View.GONE);
					}
				}
				
				// Opens the video or audio player with the media ID and name, only once the
				// VideoInfo has supplied both.
				holder.mBtnPlay.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (mMediaType==1 && mMediaId!=-1 && mMediaName!=null) {
							Intent intent = new Intent(mContext,VideoPlayActivity.class);
							intent.putExtra("mediaID", mMediaId);
							intent.putExtra("videoName",mMediaName);
							mContext.startActivity(intent);
						} else if(mMediaType==0 && mMediaId!=-1 && mMediaName!=null){
							Intent intent = new Intent(mContext,AudioPlayActivity.class);
							intent.putExtra("mediaID", mMediaId);
							intent.putExtra("videoName",mMediaName);
							mContext.startActivity(intent);
						}
					}
				});
				
            	final String mediaUrl = url;
	    		// Tapping the progress bar hands the URL to the listener to start or stop its
	    		// download.
	    		holder.pgDownLoad.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (mListener != null) {
		                    mListener.toggleDownload(mediaUrl);
		                }
					}
				});
	    		
	    		// Progress reported for this URL overrides the file-based status set above.
	    		if (mDownloadProgress != null && !mDownloadProgress.isEmpty() && mDownloadProgress.containsKey(url)) {
	    			Long savedPro = mDownloadProgress.get(url);
	    			long  downloadsize = 0;
	    			if(savedPro != null){
	    				downloadsize = mDownloadProgress.get(url);
		            }
	            	
	            	// Percent of info's size, e.g. 512 of 2048 bytes gives 25.
	            	int progress = (int)(downloadsize * 100 / info.getSize().intValue());
	            	
	            	holder.pgDownLoad.setProgress(progress);
	            	
	            	// A finished file shows play whatever the reported progress is.
	            	if (file.exists()) {
						holder.pgDownLoad.setProgress(100);
						holder.textStatus.setText("播放");
						holder.pgDownLoad.setVisibility(View.GONE);
						holder.mBtnPlay.setVisibility(View.VISIBLE);
					}else{
						// With no DownLoadService instance, only the bar's progress changes and
						// the file-based text stays.
						if (DownLoadService.getInstance() != null) {
							if (downloadsize < 0) {
								holder.textStatus.setText("等待");
								holder.pgDownLoad.setVisibility(View.VISIBLE);
								holder.mBtnPlay.setVisibility(View.GONE);
							} else {
								if (progress == 100) {
									holder.pgDownLoad.setProgress(100);
									holder.textStatus.setText("播放");
									holder.pgDownLoad.setVisibility(View.GONE);
									holder.mBtnPlay.setVisibility(View.VISIBLE);
								} else {
									// Not downloading with a ".tmp" file shows paused; an active
									// download shows the percent; otherwise the earlier text
									// stays.
									if (!DownLoadService.getInstance().isDownLoading(url) && fileTmp.exists()) {
										holder.textStatus.setText("暂停");
										holder.pgDownLoad.setVisibility(View.VISIBLE);
										holder.mBtnPlay.setVisibility(View.GONE);
									} else if (DownLoadService.getInstance().isDownLoading(url)) {
										holder.textStatus.setText(String.valueOf(progress) + "%");
									}
								}
							}
						}
					}
	            	
	    		}
	    	}
        } else {
        	// Out-of-range positions only clear the name; the other child views keep what they
        	// showed before.
        	holder.name.setText(null);
        }
        
        return convertView;
    }
    
    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
    	ViewHolderHeader holder;
        if(convertView == null){
            holder = new ViewHolderHeader();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.epub_media_header, parent, false);
            
            holder.name = (TextView) convertView.findViewById(R.id.text);
            holder.mTopLine = convertView.findViewById(R.id.header_top_line);
            holder.mBtnDownload = (Button) convertView.findViewById(R.id.btn_header_download);
            // A new header starts with its button disabled; later code only ever turns it on.
            holder.mBtnDownload.setEnabled(false);
            
            convertView.setTag(holder);
        }else{
            holder = (ViewHolderHeader) convertView.getTag();
        }
        
        // Header id 0 is the audio section and 1 is the video section.
        holder.name.setText(((getHeaderId(position) == 0) ? "音频"  : "视频"));
        if(enabled){
        	holder.mBtnDownload.setEnabled(enabled);	
        }
        // Reports the section id, 0 for audio and 1 for video, to the listener.
        holder.mBtnDownload.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View view) {
				mListener.headerToggleDownload((int) getHeaderId(position));
			}
		});
        if(getHeaderId(position)==0){
        	// The completed flag hides the audio header's top line; the video header always shows
        	// its line.
        	if(completed){
        		holder.mTopLine.setVisibility(View.GONE);
        	}
        	// Codes: 0 download, 1 pause download, 2 downloading, 3 waiting to download, 4 button
        	// hidden.
        	switch (mAudioState) {
			case 0:
				holder.mBtnDownload.setText("下载");
				holder.mBtnDownload.setVisibility(View.VISIBLE);
				holder.mBtnDownload.setBackgroundResource(R.drawable.button_download_header_background);
				break;
			case 1:
				holder.mBtnDownload.setText("暂停下载");
				holder.mBtnDownload.setVisibility(View.VISIBLE);
				holder.mBtnDownload.setBackgroundResource(R.drawable.button_downloading_header_background);
				break;
			case 2:
				holder.mBtnDownload.setText("下载中");
				holder.mBtnDownload.setVisibility(View.VISIBLE);
				holder.mBtnDownload.setBackgroundResource(R.drawable.button_downloading_header_background);
				break;
			case 3:
				holder.mBtnDownload.setText("等待下载");
				holder.mBtnDownload.setVisibility(View.VISIBLE);
				holder.mBtnDownload.setBackgroundResource(R.drawable.button_downloading_header_background);
				break;
			case 4:
				holder.mBtnDownload.setVisibility(View.GONE);
				break;
			default:
				break;
			}
        }else{
        	holder.mTopLine.setVisibility(View.VISIBLE);
        	switch (mVideoState) {
			case 0:
				holder.mBtnDownload.setText("下载");
				holder.mBtnDownload.setVisibility(View.VISIBLE);
				holder.mBtnDownload.setBackgroundResource(R.drawable.button_download_header_background);
				break;
			case 1:
				holder.mBtnDownload.setText("暂停下载");
				holder.mBtnDownload.setVisibility(View.VISIBLE);
				holder.mBtnDownload.setBackgroundResource(R.drawable.button_downloading_header_background);
				break;
			case 2:
				holder.mBtnDownload.setText("下载中");
				holder.mBtnDownload.setVisibility(View.VISIBLE);
				holder.mBtnDownload.setBackgroundResource(R.drawable.button_downloading_header_background);
				break;
			case 3:
				holder.mBtnDownload.setText("等待下载");
				holder.mBtnDownload.setVisibility(View.VISIBLE);
				holder.mBtnDownload.setBackgroundResource(R.drawable.button_downloading_header_background);
				break;
			case 4:
				holder.mBtnDownload.setVisibility(View.GONE);
				break;
			default:
				break;
			}
        }
        
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // With 3 audio items, positions 0–2 get header 0 and every later position gets header 1.
        return position < mAudio.size() ? 0 : 1;
    }
    
	/**
	 * This setter and the notify* setters below only store the value; the header changes after the
	 * caller refreshes the list.
	 */
	public void setHeaderDownloadEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void notifyAudioChanged(int mAudioState) {
		this.mAudioState = mAudioState;
	}

	public void notifyVideoChanged(int mVideoState) {
		this.mVideoState = mVideoState;
	}

	public void notifyDownloadComplete(boolean completed) {
		this.completed = completed;
	}
    
    public final class ViewHolder{
        public TextView name;
        public ImageView imgStatus;
        public TextView textStatus;
        public ProgressBar pgDownLoad;
        public Button mBtnPlay;
    }
    
    public final class ViewHolderHeader{
    	public View mTopLine;
        public TextView name;
        public Button mBtnDownload;
    }
    
    /**
     * toggleDownload takes one media URL; headerToggleDownload takes a section id, 0 for audio and
     * 1 for video.
     */
    public interface MediaDownloadListener {
        void toggleDownload(String url);
        void headerToggleDownload(int type);
    }
}
