/*
 * Shows the current user's downloaded videos as groups, reloading them from the database on a
 * background thread each time the screen resumes, and driving a loading view through a handler for
 * the loading, shown and empty states. Tapping a group opens the per-group screen for its
 * downloaded videos. The action-bar edit button cancels running downloads for every listed video,
 * then shows checkboxes. The delete button confirms through a dialog, clears each checked group's
 * files through FileDownloader, removes the video rows and then the group rows, and reloads the
 * list. Back leaves edit mode before it finishes the activity.
 */
package cn.jalnotia.costoon.mydatabase;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalnotia.common.CustomActionBarActivityV2;
import cn.jalnotia.costoon.mydatabase.adapter.MyMultiVideoDownloadListAdapter;
import cn.jalnotia.costoon.mydatabase.view.MyDatabaseDeleteDialog;
import cn.jalnotia.costoon.view.OnlineLoadingView;
import cn.jalnotia.database.DownloadMultiVideoDBTask;
import cn.jalnotia.database.DownloadVideoDBTask;
import cn.jalnotia.guokao.R;
import cn.jalnotia.service.DownLoadService;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.support.bean.DownloadMultiVideoBean;
import cn.jalnotia.support.bean.DownloadVideoBean;
import cn.jalnotia.utils.DirectoryUtil;
import cn.jalnotia.utils.StringUtils;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.util.List;

/**
 * 已下载的视频列表，分组显示
 */
public class MyMulitVideoDownloadActivity extends CustomActionBarActivityV2 implements AdapterView.OnItemClickListener {
	
	public static final String TYPE = "type";
	public static final String CATEGORYNAME = "categoryName";
	private static final String CATEGORY_NAME="categoryname";
	private static final String CATEGORY="category";
	private ListView mListView;
	private MyMultiVideoDownloadListAdapter mVideoAdapter;
	/**
	 * Last group query result, written by the loader threads; setEdit reads it to decide whether
	 * edit mode may start at all.
	 */
	List<DownloadMultiVideoBean> list;
	private View mDelete;
	private TextView mTxtDelete;
	/**
	 * True while checkboxes are shown; it switches what item taps, the delete button and back do.
	 */
	private boolean mEditMode;
	private View mBottom;
	private OnlineLoadingView mLoadingView;
	/**
	 * Created during field initialisation on the main thread, so the no-argument Handler runs its
	 * messages there; worker threads post 1 (loading), 2 (hide all) or 3 (empty notice) to it.
	 */
	private Handler viewHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1:
				mLoadingView.loading();
				break;
			case 2:
				mLoadingView.hideAllView();
				break;
			case 3:
				mLoadingView.setData("你还没有视频哦，快去下载吧", R.drawable.img_notice, false);
				break;
				default:
					break;
			}
			
		};
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_mulitvideo_download);
		// FileDownloader's clear() below deletes the files only once its service is connected.
		FileDownloader.getImpl().bindService();
		showActionBar();
		mLoadingView=(OnlineLoadingView)findViewById(R.id.online_loading_ctrl);
		mLoadingView.setBackgroundNull();
		mListView = (ListView) findViewById(R.id.list);
		mListView.setOnItemClickListener(this);
		mListView.setDivider(null);
		// 取消点击颜色
		mListView.setSelector(android.R.color.transparent);

		mTxtDelete = (TextView) findViewById(R.id.text_delete);
		mBottom = findViewById(R.id.bottom);
		mDelete = findViewById(R.id.delete);
		if (mVideoAdapter == null)
			mVideoAdapter = new MyMultiVideoDownloadListAdapter(this);
		// The list starts in browse mode with checkboxes hidden.
		mVideoAdapter.showCheck(false);
		mListView.setAdapter(mVideoAdapter);
		mDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mEditMode) {
					MyDatabaseDeleteDialog dialog = new MyDatabaseDeleteDialog(
							MyMulitVideoDownloadActivity.this,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Runs after the user confirms; every video of every checked
									// group has its download file cleared before any database row
									// is removed.
									List<DownloadMultiVideoBean> checkedList=mVideoAdapter.getCheckedList();
									int size=checkedList.size();
									for (int i = 0; i < size; i++) {
										DownloadMultiVideoBean bean=checkedList.get(i);
										List<DownloadVideoBean> list=DownloadVideoDBTask.queryVideo(MotoonApplication.getInstance().getUserID(), bean.getMultiVideoId());
										int videoInfoSize=list.size();
										for (int j = 0; j < videoInfoSize; j++) {
											DownloadVideoBean videoBean=list.get(j);
	
											// The file sits in the current user's media directory
											// and is named by the URL suffix. Its path alone gives
											// the download id below (the app's id generator).
											final File file = new File(DirectoryUtil.getMediaDir(MyMulitVideoDownloadActivity.this,
													MotoonApplication.getInstance()
															.getUserID()), StringUtils
													.parseSuffix(videoBean.getVideoUrl()));
											int downloadId = FileDownloadUtils
													.generateId(
															StringUtils.parseSuffix(videoBean
																	.getVideoUrl()),
															file.getAbsolutePath());
											final FileDownloader downloader = FileDownloader
													.getImpl();
											downloader.clear(downloadId,
													file.getAbsolutePath());
										}
									}									
									// Video rows are removed by group, then the group rows, e.g.
									// two checked groups of three videos each give six clear calls
									// and then these two deletes.
									DownloadVideoDBTask.deleteVideoByMulti(MotoonApplication.getInstance().getUserID(),checkedList);
									DownloadMultiVideoDBTask.deleteMultiVideoList(MotoonApplication.getInstance().getUserID(),checkedList);										
									
									// The list is re-queried off the main thread, and the adapter
									// is updated back on the UI thread.
									new Thread(){
										@Override
										public void run() {
											list=DownloadMultiVideoDBTask.queryMutli(MotoonApplication.getInstance().getUserID());
											if(this!=null){
												runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
														if(list!=null&&list.size()>0){															
															mVideoAdapter.updateList(list);
															mTxtDelete.setText("删除（0）");
														}else{
															// mEditMode is still true here, so onBackPressed
															// only leaves edit mode after the empty notice is
															// shown; it does not finish the activity.
															mVideoAdapter.clear();
															viewHandler.sendEmptyMessage(3);
															onBackPressed();
														}
													}
												});
											}
										};
									}.start();
								}
							});
					// The count fills %d, e.g. three checked groups give "您选择了3个视频，确定删除下载文件？".
					dialog.setMessage(String.format("您选择了%d个视频，确定删除下载文件？",
							mVideoAdapter.getCheckedCount()));
					dialog.setButtonText("删除文件");
					dialog.show();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onResume() {
		super.onResume();		
			// Emptying first means the old rows vanish while the query runs; returning from the
			// per-group screen also lands here, so deletions made there show up.
			mVideoAdapter.clear();
			new Thread(){
				@Override
				public void run() {
					// Sent from the worker thread, but handled on the main thread where the
					// loading view lives.
					viewHandler.sendEmptyMessage(1);
					list=DownloadMultiVideoDBTask.queryMutli(MotoonApplication.getInstance().getUserID());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(list!=null&&list.size()>0){		
								viewHandler.sendEmptyMessage(2);
								mVideoAdapter.updateList(list);
							}else{
								mVideoAdapter.clear();
								viewHandler.sendEmptyMessage(3);
							}
						}
					});
				};
			}.start();
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Object obj = mVideoAdapter.getItem(position);
		// Only group beans react to taps; a null or other item is ignored.
		if (obj != null && obj instanceof DownloadMultiVideoBean) {
			final DownloadMultiVideoBean item = (DownloadMultiVideoBean) obj;
			if (mEditMode) {
				mVideoAdapter.toggleCheck(item);
				// Delete is enabled only with at least one check, and the label tracks the count,
				// e.g. 2 checks give "删除（2）".
				mDelete.setEnabled(mVideoAdapter.getCheckedCount() > 0);
				mTxtDelete.setText("删除（" + mVideoAdapter.getCheckedCount() + "）");
			} else {
				// 根据MultiVideoId启动 已下载的子集
				Intent intent = new Intent(this,
						MyVideoDownloadActivity.class);
				// The extras identify the group, and the target screen shows that group's
				// downloaded videos.
				intent.putExtra("MultiVideoId", item.getMultiVideoId());
				intent.putExtra("MultiName", item.getMultiName());
				intent.putExtra("ImageUrl", item.getImageUrl());
				startActivityForResult(intent, REQUEST);
			}
		}
	}
	private static final int REQUEST=100;
	/**
	 * Does nothing while the list is empty or not yet loaded; when already editing, it acts like
	 * back.
	 */
	public void setEdit() {
		if(list!=null&&list.size()>0){
			if (mEditMode) {
				onBackPressed();
			} else {
				// Downloads are cancelled only when the download service instance exists; each
				// group's videos are looked up by group id and cancelled by URL.
				if (DownLoadService.getInstance() != null) {
					List<DownloadMultiVideoBean> allList=mVideoAdapter.getAllList();
					for (int i = 0; i < allList.size(); i++) {
						List<DownloadVideoBean> list=DownloadVideoDBTask.queryVideo(MotoonApplication.getInstance().getUserID(), allList.get(i).getMultiVideoId());
						for (int j = 0; j < list.size(); j++) {
							DownLoadService.getInstance().cancelDownload(list.get(j).getVideoUrl());
						}
					}
				}
				// Checkbox mode begins only after those downloads have been cancelled.
				mEditMode = true;
				mBottom.setVisibility(View.VISIBLE);
				mVideoAdapter.showCheck(true);
				mDelete.setEnabled(mVideoAdapter.getCheckedCount() > 0);
				// The action bar switches to select-all and finish buttons for edit mode.
				showTop(false);
			}
		}

	}

	@Override
	public void onBackPressed() {
		// In edit mode back restores browse mode, resetting the bottom bar, checkboxes, label and
		// action bar, and does not close the screen.
		if (mEditMode) {
			mEditMode = false;
			mBottom.setVisibility(View.GONE);
			mVideoAdapter.showCheck(false);
			mTxtDelete.setText("删除（0）");
			showTop(true);
		} else {
			finish();
		}
	}
	/**
	 * Sets the title and the browse-mode edit and back buttons; showTop(true) later restores the
	 * same pair.
	 */
	private void showActionBar(){
		setActionBarTitle(getString(R.string.mydatabase_video));	
		setActionBarHelper(getString(R.string.v2_string_editor), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEdit();
			}
		});
	
		setActionBarBack(true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});				
	}
	/**
	 * Both branches route the back button to onBackPressed, so "finish" in edit mode and back in
	 * browse mode share one exit path.
	 */
	public void showTop(boolean isshow){
		if(isshow){
			setActionBarHelper(getString(R.string.v2_string_editor), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setEdit();
				}
			});
		
			setActionBarBack(true, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});	
		}else{
			
			setActionBarHelper(getString(R.string.v2_string_select_all), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// After selecting every group, the label and enable state are refreshed from
					// the adapter's new checked count.
					mVideoAdapter.selectAll();
					mTxtDelete.setText("删除（" + mVideoAdapter.getCheckedCount() + "）");
					mDelete.setEnabled(mVideoAdapter.getCheckedCount() > 0);
				}
			});				
			setActionBarBack(true, getString(R.string.v2_string_finish), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});			
		}
	}
}
