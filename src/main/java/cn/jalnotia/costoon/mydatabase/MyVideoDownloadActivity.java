/*
 * Lists the videos of one multi-video (its id comes from the intent) and lets the user download,
 * pause, open or delete them. onResume reads the saved rows and the viewing history on a
 * background thread, then fills the adapter on the UI thread. A tap on an item goes to
 * onVideoDownLoad, which either opens the details screen, pauses a running task or asks the
 * presenter to download. The presenter answers through downLoadResult, which starts a
 * FileDownloader task that uses the shared listener, so every progress event redraws the list. The
 * mEditMode flag, switched by setEdit and onBackPressed, decides whether a tap toggles a checkbox,
 * and showTop swaps the action bar buttons to match.
 */
package cn.jalnotia.costoon.mydatabase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalnotia.bean.VideoReadHistory;
import cn.jalnotia.common.BaseDownLoadListener;
import cn.jalnotia.common.CustomActionBarActivityV2;
import cn.jalnotia.costoon.mydatabase.adapter.MyVideoDownLoadListAdapter;
import cn.jalnotia.costoon.mydatabase.presenter.DownLoadPresenter;
import cn.jalnotia.costoon.mydatabase.presenter.impl.DownLoadPresenterImpl;
import cn.jalnotia.costoon.mydatabase.view.DownLoadView;
import cn.jalnotia.costoon.mydatabase.view.MyDatabaseDeleteDialog;
import cn.jalnotia.costoon.video.VideoDetailsActivity;
import cn.jalnotia.database.DownloadVideoDBTask;
import cn.jalnotia.database.VideoHistoryInfoDBTask;
import cn.jalnotia.guokao.R;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.support.bean.DownloadVideoBean;
import cn.jalnotia.utils.AlertDialogUtils;
import cn.jalnotia.utils.DirectoryUtil;
import cn.jalnotia.utils.MessageUtil;
import cn.jalnotia.utils.NetUtil;
import cn.jalnotia.utils.StringUtils;
import cn.jalnotia.utils.UserInfoUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the presenter's DownLoadView, so the results of download requests come back to
 * downLoadResult and downLoadFailMsg.
 */
public class MyVideoDownloadActivity extends CustomActionBarActivityV2 implements AdapterView.OnItemClickListener,DownLoadView{
    private ListView mList;
    private MyVideoDownLoadListAdapter mAdapter;
    /**
     * True while checkboxes are shown; setEdit sets it and onBackPressed clears it, and both item
     * clicks and the delete button branch on it.
     */
    private boolean mEditMode;
    private View mBottom, mDelete;
    private TextView mTxtDelete;
    /**
     * Read from the intent in onCreate and defaults to 0 when the extra is absent; it is the key
     * for both database queries and is passed to VideoDetailsActivity.
     */
    private int multiVideoId;
    private String multiName,multiUrl;
    private LinearLayout mLinearTop;
    private DownLoadPresenter mPresenter;
    /**
     * Intent extra keys that callers use to pass the title, the header image URL and the
     * multi-video id.
     */
    public static final String MULTINAME = "MultiName";
    public static final String IMAGEURL = "ImageUrl";
    public static final String MULTIVIDEOID = "MultiVideoId";
    /**
     * Holds the item last handed to onVideoDownLoad; the Wi-Fi dialog's OK handler reads it when
     * the user confirms, not when the dialog opens.
     */
    private DownloadVideoBean mDownloadVideoBean;
    /**
     * One listener is shared by the adapter and by every task started in downLoadResult, so all
     * downloads report to the same redraw logic.
     */
    BaseDownLoadListener listener ;
    /**
     * A per-user directory; each video's local file is this directory plus StringUtils.parseSuffix
     * of its URL.
     */
    File mediaDir;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_video_download);
        // FileDownloader's clear() below deletes the files only once its service is connected.
        FileDownloader.getImpl().bindService();
        // Resolved once, from the user id current at creation time.
        mediaDir = DirectoryUtil.getMediaDir(this, MotoonApplication.getInstance().getUserID());
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Every placeholder case (loading, empty URI, failure) shows the same default background,
        // and images are cached in memory and on disk.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.default_video_background)
                .showImageForEmptyUri(R.drawable.default_video_background)
                .showImageOnFail(R.drawable.default_video_background)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();//构建完成
        multiVideoId = getIntent().getIntExtra(MULTIVIDEOID, 0);
        multiName = getIntent().getStringExtra(MULTINAME);
        multiUrl = getIntent().getStringExtra(IMAGEURL);
        showActionBar();
        mTxtDelete = (TextView) findViewById(R.id.text_delete);
        mList = (ListView) findViewById(R.id.list);
        ImageView mImgAvatar = (ImageView) findViewById(R.id.img_avatar);
        imageLoader.displayImage(multiUrl, mImgAvatar, defaultOptions);
        listener = new BaseDownLoadListener() {
            @Override
            protected void blockComplete(BaseDownloadTask task) {

            }

            @Override
            protected void completed(BaseDownloadTask task) {
                // The listener is created before mAdapter is assigned, so every callback checks
                // for null. Each event redraws the whole list; warn does not redraw it.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void started(BaseDownloadTask task) {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                MessageUtil.showToastTextOnly(MyVideoDownloadActivity.this, "下载失败");
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void warn(BaseDownloadTask task) {

            }

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        };
        // The adapter is created after the listener, so callbacks fired in between find mAdapter
        // still null.
        mAdapter = new MyVideoDownLoadListAdapter(getApplicationContext(),listener);
        mList.setDivider(null);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        mBottom = findViewById(R.id.bottom);
        mDelete = findViewById(R.id.delete);
        TextView mTxtName = (TextView) findViewById(R.id.text_name);
        TextView mTxtDetail = (TextView) findViewById(R.id.text_detail);
        mTxtDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyVideoDownloadActivity.this,VideoDetailsActivity.class);
                intent.putExtra("MultiVideoID",multiVideoId);
                startActivity(intent);
            }
        });
        mTxtName.setText(multiName);

        mLinearTop = (LinearLayout) findViewById(R.id.linear_header);
        // Clicks do nothing outside edit mode; in edit mode they open a confirmation dialog before
        // anything is deleted.
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mEditMode) {
                    final MyDatabaseDeleteDialog dialog = new MyDatabaseDeleteDialog(MyVideoDownloadActivity.this,new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            List<DownloadVideoBean> checkedList = mAdapter.getCheckedList();
                            // For each checked item, the same file path and download id used when
                            // it was downloaded are rebuilt, so clear() targets that task and its
                            // file.
                            for (int i = 0, N = checkedList.size(); i < N; i++) {
                                DownloadVideoBean dbook = checkedList.get(i);
                                File file = new File(mediaDir, StringUtils.parseSuffix(dbook.getVideoUrl()));
                                int downloadId = FileDownloadUtils.generateId(StringUtils.parseSuffix(dbook.getVideoUrl()), file.getAbsolutePath());
                                FileDownloader.getImpl().clear(downloadId, file.getAbsolutePath());
                            }
                            // Database rows are removed on the UI thread right after the files are
                            // cleared; only the re-query runs in the background.
                            DownloadVideoDBTask.deleteVideo(MotoonApplication.getInstance().getUserID(), checkedList);
                            new Thread() {
                                @Override
                                public void run() {
                                    final List<DownloadVideoBean> list = DownloadVideoDBTask.queryVideo(MotoonApplication.getInstance().getUserID(), multiVideoId);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // If rows remain, the list is refreshed and the
                                            // counter reset; if none remain, the adapter is
                                            // emptied and onBackPressed runs, which leaves edit
                                            // mode because mEditMode is still true.
                                            if (list != null && list.size() > 0) {
                                                mAdapter.updateList(list);
                                                mTxtDelete.setText("删除（0）");
                                            } else {
                                                mAdapter.clear();
                                                MyVideoDownloadActivity.this.onBackPressed();
                                            }
                                        }
                                    });
                                }
                            }.start();

                        }
                    });
                    // The count in the message is read before the user confirms, e.g. "您选择了2个视频"
                    // when two items are checked.
                    dialog.setMessage(String.format("您选择了%d个视频，确定删除下载文件？", mAdapter.getCheckedCount()));
                    dialog.setButtonText("删除文件");
                    dialog.show();
                }
            }
        });
        // The presenter is created last, so onVideoDownLoad depends on onCreate having finished.
        mPresenter = new DownLoadPresenterImpl(this);
    }
    @Override
    public void onResume(){
        super.onResume();
        // Emptying the adapter first removes stale rows while the fresh query runs; the list
        // reappears once the background thread posts the result.
        mAdapter.clear();
        new Thread(){
            @Override
            public void run() {
                try {
                    // Waits 200 ms before querying; if the thread is interrupted, the exception is
                    // only printed and the query still runs.
                    sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                final List<DownloadVideoBean> list = DownloadVideoDBTask.queryVideo(MotoonApplication.getInstance().getUserID(), multiVideoId);
                // The history keyed by Integer is fetched with the user id turned into a String,
                // unlike the download query, which takes it as is.
                HashMap<Integer, VideoReadHistory> hashMap = VideoHistoryInfoDBTask.fetchVideoReadHistory(String.valueOf(MotoonApplication.getInstance().getUserID()), multiVideoId);
                // The history is set on the background thread before updateList is posted, so it
                // is already in place when the adapter redraws with the new list.
                mAdapter.setHistory(hashMap);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.updateList(list);
                    }
                });

            }
        }.start();
    }
    /**
     * Works as a toggle: a second press while editing leaves edit mode through onBackPressed
     * instead of re-entering it.
     */
    public void setEdit() {
        if (mEditMode) {
            onBackPressed();
        } else {
            mEditMode = true;
            mBottom.setVisibility(View.VISIBLE);
            mLinearTop.setVisibility(View.GONE);
            mAdapter.showCheck(true);
            // Delete starts enabled only if items are already checked, e.g. items kept checked
            // from earlier.
            mDelete.setEnabled(mAdapter.getCheckedCount() > 0);
            showTop(false);
        }
    }

    /**
     * Hardware back and the action bar back button both come here; in edit mode they restore the
     * normal view and only outside it do they close the screen.
     */
    @Override
    public void onBackPressed() {
        if (mEditMode) {
            mEditMode = false;
            mBottom.setVisibility(View.GONE);
            mLinearTop.setVisibility(View.VISIBLE);
            mAdapter.showCheck(false);
            mTxtDelete.setText("删除（0）");
            showTop(true);
        } else {
            finish();
        }
    }
    /**
     * Sets the title plus the same edit and back buttons that showTop(true) installs.
     */
    private void showActionBar() {
        setActionBarTitle(getString(R.string.mydatabase_video_detail));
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
     * true installs the normal edit and back buttons; false installs select-all and a back button
     * labelled finish, whose click still runs onBackPressed.
     */
    public void showTop(boolean isshow) {
        if (isshow) {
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
        } else {
            setActionBarHelper(getString(R.string.v2_string_select_all), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After selecting all, the counter text and the delete button's enabled state
                    // are refreshed from the adapter's new count.
                    mAdapter.selectAll();
                    mTxtDelete.setText("删除（" + mAdapter.getCheckedCount() + "）");
                    mDelete.setEnabled(mAdapter.getCheckedCount() > 0);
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
    /**
     * Does nothing for users who are not logged in, and otherwise follows three cases: the local
     * file exists, a task is running, or a new download is needed.
     */
    public void onVideoDownLoad(DownloadVideoBean videoinfo, int position) {
        if (UserInfoUtils.isLoggedInUser()) {
            mDownloadVideoBean = videoinfo;
            String url = videoinfo.getVideoUrl();
            File file = new File(mediaDir, StringUtils.parseSuffix(videoinfo.getVideoUrl()));
            // An existing file counts as downloaded, so the details screen opens with the item's
            // video id as courseId.
            if (file.exists()) {
                Intent intent = new Intent(MyVideoDownloadActivity.this,VideoDetailsActivity.class);
                intent.putExtra("MultiVideoID",multiVideoId);
                intent.putExtra("courseId",videoinfo.getVideoId());
                startActivity(intent);
            } else {
                int downloadId = FileDownloadUtils.generateId(StringUtils.parseSuffix(url), file.getAbsolutePath());
                byte status = FileDownloader.getImpl().getStatus(downloadId, file.getAbsolutePath());
                // Only these four states count as running and are paused; any other state, such as
                // paused or error, falls to the else branch, so a second tap resumes the download.
                if (status == FileDownloadStatus.pending || status == FileDownloadStatus.started || status == FileDownloadStatus.progress || status == FileDownloadStatus.connected) {
                    FileDownloader.getImpl().pause(downloadId);
                } else {
                    // The mobile-data prompt appears only when video protection is on and Wi-Fi is
                    // not connected; otherwise the download request is sent at once.
                    if (MotoonApplication.getInstance().getVideoProtect() && !NetUtil.isWifiConnected(this)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("wifi关闭，是否用移动网络下载？");
                        builder.setTitle(R.string.dialog_title);
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.setPositiveButton(R.string.dialog_buttonOK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mPresenter.download(3, mDownloadVideoBean.getVideoId());
                            }
                        });
                        builder.setNegativeButton(R.string.dialog_buttonCancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // The dialog is shown first and then passed on for theming.
                        AlertDialogUtils.updateDialogTheme(builder.show());
                    } else {
                        mPresenter.download(3, mDownloadVideoBean.getVideoId());
                    }
                }
            }
        }
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // A null item is ignored, so taps on rows without data do nothing.
        DownloadVideoBean item = (DownloadVideoBean) mAdapter.getItem(i);
        if (item != null) {
            if (mEditMode) {
                // Checks are toggled by video id rather than by row position, and the counter text
                // and delete button are refreshed after each toggle.
                mAdapter.toggleCheck(item.getVideoId());
                mDelete.setEnabled(mAdapter.getCheckedCount() > 0);
                mTxtDelete.setText("删除（" + mAdapter.getCheckedCount() + "）");
            } else {
                onVideoDownLoad(item,i);
            }
        }
    }

    @Override
    public void downLoadResult(String url) {
        String path = new File(mediaDir, StringUtils.parseSuffix(url)).getAbsolutePath();
        FileDownloader.getImpl().create(url)
                .setPath(path)
                .setListener(listener)
                .start();
    }

    @Override
    public void downLoadFailMsg(String msg) {
        // The presenter's failure text is shown as an error message and nothing else changes.
        MessageUtil.error(MyVideoDownloadActivity.this, msg);
    }
}
