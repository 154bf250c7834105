/*
 * Shows the signed-in user's downloaded books in a grid. A tapped book opens in the EPUB reader
 * when its file already exists under the user's book directory; otherwise the tap pauses a running
 * FileDownloader task for it or asks the presenter for a download, whose result arrives in
 * downLoadResult and starts a task. Paths and task ids are all built from bookDir plus
 * StringUtils.parseSuffix of the book URL, so opening, status checks, downloading and deleting
 * find the same file and task. One shared listener refreshes the adapter on download state
 * changes. An edit mode, entered from the action bar and left through onBackPressed, shows check
 * boxes and a delete bar whose dialog clears the chosen tasks, removes their rows and reloads the
 * list.
 */
package cn.jalnotia.costoon.mydatabase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.jalnotia.common.BaseDownLoadListener;
import cn.jalnotia.common.CustomActionBarActivityV2;
import cn.jalnotia.costoon.mydatabase.adapter.BookDownLoadListAdapter;
import cn.jalnotia.costoon.mydatabase.presenter.DownLoadPresenter;
import cn.jalnotia.costoon.mydatabase.presenter.impl.DownLoadPresenterImpl;
import cn.jalnotia.costoon.mydatabase.view.DownLoadView;
import cn.jalnotia.costoon.mydatabase.view.MyDatabaseDeleteDialog;
import cn.jalnotia.costoon.view.OnlineLoadingView;
import cn.jalnotia.database.DownloadBookDBTask;
import cn.jalnotia.epub.EpubReaderActivity;
import cn.jalnotia.guokao.R;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.support.bean.DownloadBookBean;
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

import java.io.File;
import java.util.List;

/**
 * Implements DownLoadView so the presenter built at the end of onCreate can report back through
 * downLoadResult and downLoadFailMsg.
 */
public class MyBookDownloadActivity extends CustomActionBarActivityV2
        implements AdapterView.OnItemClickListener, DownLoadView {
    private static final String CATEGORY = "category";
    private static final String CATEGORY_NAME = "categoryname";
    public static final String TYPE = "type";
    public static final String CATEGORYNAME = "categoryName";
    private GridView mListView;

    private BookDownLoadListAdapter mBookAdapter;

    private TextView mTxtDelete;

    private View mBottom, mDelete;

    /**
     * True while check boxes and the bottom delete bar are shown; item taps then toggle selection
     * instead of opening or downloading.
     */
    private boolean mEditMode;

    /**
     * Per-user book directory set in onCreate; every book file path in this class is this
     * directory plus parseSuffix of the book URL.
     */
    File bookDir;

    /**
     * Last database query result, written by onResume and by the reload after a delete; setEdit
     * reads it to refuse edit mode when there are no books.
     */
    List<DownloadBookBean> list;

    private OnlineLoadingView mLoadingView;

    BaseDownLoadListener listener;
    /**
     * Remembered on each tap because the Wi-Fi dialog's OK button runs later and must download the
     * book that was tapped.
     */
    private DownloadBookBean mDownloadBookBean;

    /**
     * 下载等待页面与下载失败页面 mHandler
     */
    private Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 1 is sent by onResume before its query, code 2 when books were found and code 3
            // when none were found or a delete emptied the list.
            switch (msg.what) {
                case 1:
                    // 显示进度条
                    mLoadingView.loading();
                    break;
                case 2:
                    // 隐藏所有控件
                    mLoadingView.hideAllView();
                    break;
                case 3:
                    // 显示失败界面
                    mLoadingView.setData(
                            "你还没有图书哦，快去下载吧", R.drawable.img_notice, false);
                    break;
            }
        }
    };
    /**
     * Download requests go out with a first argument of 1 and the book id; replies come back
     * through the DownLoadView methods.
     */
    private DownLoadPresenter mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_book_download);
        // FileDownloader's clear() below deletes the files only once its service is connected.
        FileDownloader.getImpl().bindService();
        // The directory depends on the current user id, so another signed-in user sees and deletes
        // only their own files.
        bookDir = DirectoryUtil.getBookDir(this,
                MotoonApplication.getInstance().getUserID());

        // Sets the title and the Edit and back buttons; showTop(true) later puts back the same
        // pair when edit mode ends.
        showActionBar();

        mLoadingView = (OnlineLoadingView) findViewById(R.id.online_loading_ctrl);
        mListView = (GridView) findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
        mListView.setSelector(android.R.color.transparent);
        mTxtDelete = (TextView) findViewById(R.id.text_delete);
        mBottom = findViewById(R.id.bottom);
        mDelete = findViewById(R.id.delete);

        // Every state callback that changes the shown status refreshes the whole list; block
        // completion and warning leave it as is.
        listener = new BaseDownLoadListener() {
            @Override
            protected void blockComplete(BaseDownloadTask task) {
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                if (mBookAdapter != null) {
                    mBookAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // Besides the toast, the list is refreshed so the failed row stops showing
                // progress.
                MessageUtil.showToastTextOnly(MyBookDownloadActivity.this, "下载失败");
                if (mBookAdapter != null) {
                    mBookAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void warn(BaseDownloadTask task) {
            }

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                if (mBookAdapter != null) {
                    mBookAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void started(BaseDownloadTask task) {
                if (mBookAdapter != null) {
                    mBookAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                if (mBookAdapter != null) {
                    mBookAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                if (mBookAdapter != null) {
                    mBookAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                if (mBookAdapter != null) {
                    mBookAdapter.notifyDataSetChanged();
                }
            }
        };
        // The adapter gets the same listener that downLoadResult attaches to new tasks.
        if (mBookAdapter == null) {
            mBookAdapter = new BookDownLoadListAdapter(this, listener);
        }
        // The screen starts outside edit mode, so check boxes stay hidden until setEdit.
        mBookAdapter.showCheck(false);
        mListView.setAdapter(mBookAdapter);
        mDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyDatabaseDeleteDialog dialog = new MyDatabaseDeleteDialog(MyBookDownloadActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<DownloadBookBean> checkedList = mBookAdapter.getCheckedList();
                        int size = checkedList.size();
                        int downloadId = 0;
                        for (int i = 0; i < size; i++) {
                            DownloadBookBean bean = checkedList.get(i);
                            // Each book is stored under bookDir by the name parseSuffix gives for
                            // its URL, the same rule used by downLoadResult when saving.
                            File file = new File(bookDir, StringUtils.parseSuffix(bean.getBookUrl()));
                            // The id is derived from the absolute path (the app's id generator) the same way
                            // as in onDownLoadClick, so both must stay in step or clearing and
                            // pausing target a different task.
                            downloadId = FileDownloadUtils.generateId(StringUtils.parseSuffix(bean.getBookUrl()), file.getAbsolutePath());
                            FileDownloader.getImpl().clear(downloadId, file.getAbsolutePath());
                        }
                        FileDownloader.getImpl().pause(downloadId);
                        // The rows are removed on the main thread before the reload thread below
                        // starts, so its query no longer returns them.
                        DownloadBookDBTask.deleteBook(MotoonApplication.getInstance().getUserID(), checkedList);
                        // The query runs on a new thread and the adapter is touched only inside
                        // runOnUiThread, keeping view updates on the main thread.
                        new Thread() {
                            public void run() {
                                list = DownloadBookDBTask.queryBook(MotoonApplication.getInstance().getUserID());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // With books left, the grid shows them and the counter
                                        // reads zero; with none left, the empty notice appears and
                                        // onBackPressed, with mEditMode still true, only leaves
                                        // edit mode instead of finishing.
                                        if (list != null && list.size() > 0) {
                                            mBookAdapter.updateList(list);
                                            mTxtDelete.setText("删除（0）");
                                        } else {
                                            mBookAdapter.clear();
                                            viewHandler.sendEmptyMessage(3);
                                            onBackPressed();
                                        }
                                    }
                                });
                            }

                        }.start();
                    }
                });
                // The count comes from the adapter's checked set, so with 3 books ticked the
                // message reads 您选择了3本教材.
                dialog.setMessage(String.format("您选择了%d本教材，确定删除下载文件？", mBookAdapter.getCheckedCount()));
                dialog.setButtonText("删除文件");
                dialog.show();
            }
        });
        mPresenter = new DownLoadPresenterImpl(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Emptying the adapter first keeps rows from a previous visit off screen during the 100 ms
        // wait.
        mBookAdapter.clear();
        // This Handler is made on the main thread, so the query below runs there; messages 1 and 2
        // are only queued, so the spinner and the hide both run after this runnable returns, in
        // that order.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                viewHandler.sendEmptyMessage(1);
                list = DownloadBookDBTask.queryBook(MotoonApplication
                        .getInstance().getUserID());
                if (list != null && list.size() > 0) {
                    viewHandler.sendEmptyMessage(2);
                    mBookAdapter.updateList(list);
                } else {
                    mBookAdapter.clear();
                    viewHandler.sendEmptyMessage(3);
                }
            }
        }, 100);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Any item that is null or not a DownloadBookBean is ignored.
        Object obj = parent.getItemAtPosition(position);
        if (obj != null && (obj instanceof DownloadBookBean)) {
            // Selection is keyed by book id; with 2 books ticked the delete button is enabled and
            // reads 删除（2）, with 0 it is disabled.
            if (mEditMode) {
                mBookAdapter.toggleCheck(((DownloadBookBean) obj).getBookId());
                mDelete.setEnabled(mBookAdapter.getCheckedCount() > 0);
                mTxtDelete.setText("删除（" + mBookAdapter.getCheckedCount() + "）");
            } else {
                onDownLoadClick((DownloadBookBean) obj);
            }
        }
    }

    //点击了下载
    public void onDownLoadClick(DownloadBookBean bookinfo) {
        // 如果书已下载，直接跳转到EpubReaderActivity,进行阅读
        if (UserInfoUtils.isLoggedInUser() && bookinfo != null) {
            // Stored before the URL check, so even a book with no URL replaces the remembered one.
            mDownloadBookBean = bookinfo;
            String url = bookinfo.getBookUrl();
            // A book with a null or empty URL does nothing on tap, with no message.
            if (url == null || url.length() == 0) {
                return;
            }
            File file = new File(bookDir, StringUtils.parseSuffix(url));
            // A file already under bookDir counts as downloaded and opens in the reader instead of
            // downloading.
            if (file.exists()) {
                // 启动浏览界面
                Intent it = new Intent(this, EpubReaderActivity.class);

                // The reader gets the book id, free set to false and the URL under the keys ID,
                // free and URL.
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.putExtra("ID", bookinfo.getBookId());
                it.putExtra("free", false);
                it.putExtra("URL", url);
                startActivity(it);
            } else {
                int downloadId = FileDownloadUtils.generateId(StringUtils.parseSuffix(url), file.getAbsolutePath());
                byte status2 = FileDownloader.getImpl().getStatus(downloadId, file.getAbsolutePath());
                // Only the progress, pending, started and connected states count as running and
                // are paused; any other status, such as paused, error or no task at all, falls
                // through to a new download request.
                if (status2 == FileDownloadStatus.progress || status2 == FileDownloadStatus.pending ||
                        status2 == FileDownloadStatus.started || status2 == FileDownloadStatus.connected) {
                    FileDownloader.getImpl().pause(downloadId);
                } else {
                    // When the book-protect setting is on and Wi-Fi is not connected, the user
                    // must confirm downloading over the mobile network first.
                    if (MotoonApplication.getInstance().getBookProtect()
                            && !NetUtil.isWifiConnected(this)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                this);
                        builder.setMessage("wifi关闭，是否用移动网络下载？");
                        builder.setTitle(R.string.dialog_title);
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.setPositiveButton(R.string.dialog_buttonOK,
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        // Confirming turns the protect flag off before the
                                        // request, so the check above no longer stops a later tap
                                        // while it stays off.
                                        MotoonApplication.getInstance()
                                                .setBookProtect(false);
                                        mPresenter.download(1, mDownloadBookBean.getBookId());
                                    }
                                });
                        builder.setNegativeButton(
                                R.string.dialog_buttonCancel,
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        // The dialog is shown first and then passed to the theming helper.
                        AlertDialogUtils.updateDialogTheme(builder.show());
                    } else {
                        // The presenter's answer is handled in downLoadResult or downLoadFailMsg.
                        mPresenter.download(1, mDownloadBookBean.getBookId());
                    }
                }
            }
        }
    }

    /**
     * Does nothing while the list is null or empty; called again during edit mode, it leaves edit
     * mode the same way as the back button.
     */
    public void setEdit() {
        if (list != null && list.size() > 0) {
            if (mEditMode) {
                onBackPressed();
            } else {
                mEditMode = true;
                mBottom.setVisibility(View.VISIBLE);
                mBookAdapter.showCheck(true);
                // The delete button starts enabled only if the adapter already reports checked
                // books.
                mDelete.setEnabled(mBookAdapter.getCheckedCount() > 0);
                showTop(false);
            }
        }
    }

    /**
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // In edit mode, back only restores the normal grid, counter and action bar; the activity
        // finishes only from the normal mode.
        if (mEditMode) {
            mEditMode = false;
            mBottom.setVisibility(View.GONE);
            mBookAdapter.showCheck(false);
            mTxtDelete.setText("删除（0）");
            showTop(true);
        } else {
            finish();
        }
    }

    /**
     * @Description actionBar 显示
     */
    private void showActionBar() {
        // The helper button opens edit mode and the back arrow goes through onBackPressed, so edit
        // mode is left before finishing.
        setActionBarTitle(getString(R.string.mydatabase_book));
        setActionBarHelper(getString(R.string.v2_string_editor),
                new View.OnClickListener() {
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
     * @Description 显示编辑按钮，或在编辑模式下显示全选与完成按钮
     */
    public void showTop(boolean isshow) {
        // True restores Edit and a plain back arrow; false swaps in Select all and a Finish
        // button, and Finish ends edit mode through onBackPressed.
        if (isshow) {
            setActionBarHelper(getString(R.string.v2_string_editor),
                    new View.OnClickListener() {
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
            setActionBarHelper(
                    getString(R.string.v2_string_select_all),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // After selecting all, the counter and the delete button's enabled
                            // state are refreshed from the adapter's new checked count.
                            mBookAdapter.selectAll();
                            mTxtDelete.setText("删除（"
                                    + mBookAdapter.getCheckedCount()
                                    + "）");
                            mDelete.setEnabled(mBookAdapter
                                    .getCheckedCount() > 0);
                        }
                    });
            setActionBarBack(true,
                    getString(R.string.v2_string_finish),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });
        }
    }

    @Override
    public void downLoadResult(String result) {
        // A non-null result is used as the download URL and saved as bookDir plus parseSuffix of
        // it, the name onDownLoadClick looks for, so once finished the next tap opens the reader.
        if (result != null) {
            String path = new File(bookDir, StringUtils.parseSuffix(result)).getAbsolutePath();
            // The shared listener is attached so each state change of this task refreshes the
            // grid.
            FileDownloader.getImpl().create(result)
                    .setPath(path)
                    .setListener(listener)
                    .start();
        } else {
            // A null result shows a picture toast and starts nothing.
            MessageUtil.showToastWithPicture(this, R.string.message_c00005, R.drawable.img_notice);
        }
    }

    @Override
    public void downLoadFailMsg(String error) {
        // Failure text from the presenter is shown as given.
        MessageUtil.error(this, error);
    }
}
