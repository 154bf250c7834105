/*
 * Shows one book's detail screen and handles downloading and opening its full edition and its free
 * sample. onCreate wires the views and click handlers, then asks the presenter for the book. The
 * presenter answers through the BookDetailsView methods: loadBookDetails fills the header, builds
 * two tabs and calls initStatus to set the download button. Downloads are requested through the
 * presenter and started in bookDownload with FileDownloader, using the result it receives as the
 * address. Each task carries an integer tag, 0 for the full book and 1 for the sample, and the
 * shared listener reads that tag to decide whether to redraw the download button or open the
 * finished sample in EpubReaderActivity.
 */
package cn.jalnotia.costoon.book;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalnotia.bean.BookInfo;
import cn.jalnotia.common.BaseDownLoadListener;
import cn.jalnotia.common.CustomActionBarActivityV2;
import cn.jalnotia.common.FragmentViewPagerAdapter;
import cn.jalnotia.costoon.book.presenter.BookDetailsPresenter;
import cn.jalnotia.costoon.book.presenter.impl.BookDetailsPresenterImpl;
import cn.jalnotia.costoon.book.view.BookDetailsView;
import cn.jalnotia.database.BookInfoDBTask;
import cn.jalnotia.database.DownloadBookDBTask;
import cn.jalnotia.epub.EpubReaderActivity;
import cn.jalnotia.guokao.R;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.utils.AlertDialogUtils;
import cn.jalnotia.utils.DirectoryUtil;
import cn.jalnotia.utils.MessageUtil;
import cn.jalnotia.utils.NetUtil;
import cn.jalnotia.utils.QiNiuImageUtils;
import cn.jalnotia.utils.StringUtils;
import cn.jalnotia.utils.UserInfoUtils;

import com.astuetz.PagerSlidingTabStrip;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadList;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.services.FileDownloadModelHelper;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookDetailsActivity extends CustomActionBarActivityV2 implements BookDetailsView
{
    private TextView mtxtName;
    private TextView mtxtAuthor;
    private TextView mtxtReadTimes;
    private ImageView mImgCover;
    private TextView mbtnDownLoad;
    private TextView mbtnFreeDownLoad;
    private ImageView mImgDownLoad;
    private View mLinearDownLoad;

    private BookDetailsPresenter mPresenter;
    /**
     * Read from the "BookID" intent extra and passed to every presenter call; it is 0 when the
     * extra is absent.
     */
    private int mBookID;
    /**
     * Stays null until loadBookDetails receives a non-null result, so the click handlers and
     * initStatus check it before use.
     */
    private BookInfo mBookInfo = null;
    /**
     * Set in onDestroy; the download listener checks it first because download callbacks can still
     * arrive after the activity is gone.
     */
    private boolean mDestroyed = false;
    /**
     * Holds whichever progress dialog is showing, either the delayed loading dialog or the
     * "opening book" dialog, so each callback can dismiss it before going on.
     */
    private AlertDialog progress;
    protected ImageLoader imageLoader;
    private BookDetailCommentsFragment mBookDetailCommentsFragment;
    /**
     * Per-user directory that holds both editions; each path is built as bookDir plus
     * StringUtils.parseSuffix(url), so the existence checks and the download target point at the
     * same file.
     */
    File bookDir;
    DisplayImageOptions options;
    BaseDownLoadListener listener;
    /**
     * Tab captions in the same order as the fragments added in loadBookDetails: comments first,
     * related items second.
     */
    private static final String[] title = {"详情评论", "相关图书及课程"};
    public List<Fragment> fragments = new ArrayList<Fragment>();
    FragmentViewPagerAdapter adapter;
    PagerSlidingTabStrip tabs;
    private ViewPager viewPager;
    Handler mhandler=new Handler();
    /**
     * Posted with a 500 ms delay by showBookDetailProgress; a fast load removes it first, so the
     * dialog never flashes. The isFinishing check keeps it from opening over an activity that is
     * closing.
     */
    Runnable runable=new Runnable() {
        @Override
        public void run() {
            if(!isFinishing()) {
                progress = AlertDialogUtils.showProgress(BookDetailsActivity.this, R.string.message_c00004, false);
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_book_details_new);
        // bookDir must be set before any click handler or initStatus builds a file path from it.
        bookDir = DirectoryUtil.getBookDir(this, MotoonApplication.getInstance().getUserID());
        imageLoader = ImageLoader.getInstance();
        // ImageLoader configuration
        options =
                new DisplayImageOptions.Builder()
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .showImageOnLoading(R.drawable.default_book_background)
                        .showImageForEmptyUri(R.drawable.default_book_background)
                        .showImageOnFail(R.drawable.default_book_background)
                        .cacheInMemory(true)
                        .cacheOnDisk(true).build();

        // 0 is used when the caller supplies no "BookID" extra.
        mBookID = getIntent().getIntExtra("BookID", 0);

        mtxtName = (TextView)findViewById(R.id.textview_name);
        mtxtAuthor = (TextView)findViewById(R.id.textview_author);
        mtxtReadTimes = (TextView)findViewById(R.id.textview_readtimes);
        mImgCover = (ImageView)findViewById(R.id.ImageViewCover);
        // The action bar back arrow takes the same route as the hardware back key, so any open
        // dialog is dismissed first.
        setActionBarBack(true, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        setActionBarTitle(getResources().getString(R.string.actionbar_book));
        mbtnFreeDownLoad = (TextView)findViewById(R.id.button_free);
        // Sample button: opens the sample if it is already on disk; otherwise downloads it with
        // tag 1, and the listener's completed callback then opens it.
        mbtnFreeDownLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBookInfo != null)
                {
                    final String url = mBookInfo.getFreeBookPath();
                    // A null or empty sample path means this book has no sample; the user is told
                    // to download the whole book instead.
                    if(url==null||url.length()==0){
                        Toast.makeText(getApplicationContext(),"还没有试读本，您可以下载全书哦！",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    final File file = new File(bookDir, StringUtils.parseSuffix(url));
                    if (file.exists())
                    {
                        mLinearDownLoad.setClickable(true);
                        final Intent intent = new Intent(BookDetailsActivity.this, EpubReaderActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("ID", mBookInfo.getBookID());
                        // The reader gets free=true plus the sample path so it opens the sample,
                        // not the full edition.
                        intent.putExtra("free",true);
                        intent.putExtra("URL", url);
                        BookDetailsActivity.this.startActivity(intent);
                    }
                    else
                    {

                        // When the book-protect setting is on and Wi-Fi is down, the download
                        // waits for the user to accept mobile data; Cancel just closes the dialog.
                        if (MotoonApplication.getInstance().getBookProtect() && !NetUtil.isWifiConnected(BookDetailsActivity.this)) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(BookDetailsActivity.this);
                            builder.setMessage("wifi关闭，是否用移动网络下载？");
                            builder.setTitle(R.string.dialog_title);
                            builder.setIcon(android.R.drawable.ic_dialog_alert);
                            builder.setPositiveButton(R.string.dialog_buttonOK, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // mBookInfo is checked again because the dialog answer arrives
                                    // later than the click that opened it.
                                    if (mBookInfo != null)
                                    {
                                        mPresenter.bookDownload(url, 1,mBookID);
                                    }


                                }
                            });
                            builder.setNegativeButton(R.string.dialog_buttonCancel, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            });
                            final AlertDialog dlg = builder.show();
                            AlertDialogUtils.updateDialogTheme(dlg);
                        } else {
                            mPresenter.bookDownload(url, 1, mBookID);
                        }
                    }
                }
            }
        });
        mbtnDownLoad = (TextView)findViewById(R.id.button_download);
        mImgDownLoad = (ImageView) findViewById(R.id.imageview_download);
        mLinearDownLoad = findViewById(R.id.linearlayout_download);
        mLinearDownLoad.setClickable(false);
        // Full-book button, with three outcomes: open the book if the file exists, pause an active
        // download, or start or resume one.
        mLinearDownLoad.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Visitors who are not logged in get no response from this button.
                if (UserInfoUtils.isLoggedInUser())
                {
                    if (mBookInfo != null)
                    {
                        final String url = mBookInfo.getBookPath();
                        // A null or empty full-book path makes the click do nothing.
                        if (url != null && url.length() != 0)
                        {
                            final File file = new File(bookDir, StringUtils.parseSuffix(url));
                            if (file.exists())
                            {
                                final Intent intent = new Intent(BookDetailsActivity.this, EpubReaderActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("ID", mBookInfo.getBookID());
                                intent.putExtra("free",false);
                                intent.putExtra("URL", url);
                                BookDetailsActivity.this.startActivity(intent);
                            }
                            else
                            {
                                // The id is built from the same path as in initStatus, so
                                // both places query the same task.
                                int downloadId = FileDownloadUtils.generateId(
                                        StringUtils.parseSuffix(url), file.getAbsolutePath());
                                // The downloader is asked about this exact id and path, so only
                                // the task for this book's full edition counts.
                                byte status = FileDownloader.getImpl().getStatus(downloadId, file.getAbsolutePath());
                                // Any active state (pending, started, connected or progress) is
                                // paused. The button is switched to "continue" here at once
                                // instead of waiting for the listener's paused callback.
                                if (status == FileDownloadStatus.progress  || status == FileDownloadStatus.pending
                                        || status == FileDownloadStatus.started || status == FileDownloadStatus.connected)
                                {
                                    FileDownloader.getImpl().pause(downloadId);
                                    mLinearDownLoad.setBackgroundResource(R.drawable.book_download_progress_background);
                                    mbtnDownLoad.setText("继续");
                                    mImgDownLoad.setImageResource(R.drawable.img_details_download_pause);
                                }
                                else
                                {
                                    if (MotoonApplication.getInstance().getBookProtect() && !NetUtil.isWifiConnected(BookDetailsActivity.this)) {
                                        final AlertDialog.Builder builder = new AlertDialog.Builder(BookDetailsActivity.this);
                                        builder.setMessage("wifi关闭，是否用移动网络下载？");
                                        builder.setTitle(R.string.dialog_title);
                                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                                        builder.setPositiveButton(R.string.dialog_buttonOK, new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                // Before the download starts, the book is recorded
                                                // in the download table for the current user; the
                                                // same call is made on the Wi-Fi branch below.
                                                DownloadBookDBTask.addBook(mBookInfo, MotoonApplication.getInstance().getUserID());
                                                // Tag 0 marks this as a full-book download, so the
                                                // listener updates the button instead of opening the
                                                // reader.
                                                mPresenter.bookDownload(url, 0, mBookID);
                                            }
                                        });
                                        builder.setNegativeButton(R.string.dialog_buttonCancel, new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                dialog.dismiss();
                                            }
                                        });
                                        final AlertDialog dlg = builder.show();
                                        AlertDialogUtils.updateDialogTheme(dlg);
                                    } else {
                                        DownloadBookDBTask.addBook(mBookInfo, MotoonApplication.getInstance().getUserID());
                                        mPresenter.bookDownload(url, 0, mBookID);
                                    }
                                }
                            }
                        }
                    }
                }
            }

        });
        // One listener is shared by every task this screen starts or re-attaches. The tag set on
        // each task decides what a callback does: 0 drives the full-book button, 1 is for the
        // sample.
        listener = new BaseDownLoadListener()
        {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes)
            {
                // Callbacks after onDestroy return at once so they never touch views of a
                // destroyed activity.
                if (mDestroyed) return;
                // The tag is an Integer set by bookDownload or initStatus and is unboxed here;
                // only tag 0 redraws the full-book button while the download is waiting.
                if (((int)task.getTag()) == 0)
                {
                    mbtnDownLoad.setText("等待");
                    mImgDownLoad.setImageResource(R.drawable.img_details_download_wait);
                }
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes)
            {
                if (mDestroyed) return;
                if (((int)task.getTag()) == 0)
                {
                    // The level is percent times 100, to fit a drawable level range of 0 to 10000.
                    // Example: 512 of 2048 bytes gives 51200/2048 = 25, so level 2500 and the
                    // label "25%".
                    int progress = (int)(soFarBytes * 100L / totalBytes) * 100;
                    mLinearDownLoad.setBackgroundResource(R.drawable.book_download_progress_background);
                    // The progress background's level shows how far the download has got; the
                    // background is set again first so the level goes to the progress drawable.
                    mLinearDownLoad.getBackground().setLevel(progress);
                    mbtnDownLoad.setText(progress / 100 + "%");
                    mImgDownLoad.setImageResource(R.drawable.img_details_downloading);
                }
            }

            @Override
            protected void completed(BaseDownloadTask task)
            {
                if (mDestroyed) return;
                if (((int)task.getTag()) == 0)
                {
                    // A finished full-book download turns the button into "read the whole book",
                    // and a later click opens the file because it now exists.
                    mbtnDownLoad.setText("全书阅读");
                    mLinearDownLoad.setClickable(true);
                    mLinearDownLoad.setBackgroundResource(R.drawable.button_read_background);
                    mImgDownLoad.setImageResource(R.drawable.img_book_read);
                }
                else if (((int)task.getTag()) == 1)
                {
                    final Intent intent = new Intent(BookDetailsActivity.this, EpubReaderActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("ID", mBookInfo.getBookID());
                    intent.putExtra("free", true);
                    intent.putExtra("URL", mBookInfo.getFreeBookPath());
                    BookDetailsActivity.this.startActivity(intent);
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes)
            {
                if (mDestroyed) return;
                // Only full-book tasks redraw the button as "continue" with the pause icon when
                // paused.
                if (((int)task.getTag()) == 0)
                {
                    mLinearDownLoad.setBackgroundResource(R.drawable.book_download_progress_background);
                    mbtnDownLoad.setText("继续");
                    mImgDownLoad.setImageResource(R.drawable.img_details_download_pause);
                }
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e)
            {

            }

            @Override
            protected void warn(BaseDownloadTask task)
            {

            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {}
        };
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        mPresenter = new BookDetailsPresenterImpl(this);
        // The presenter is created and called last, after the views and the listener exist,
        // because its callbacks into this view use both.
        mPresenter.getBookDetails(mBookID);
    }

    /**
     * Sets the full-book button in two passes. The first uses the files on disk: finished file,
     * partial temp file, or neither. The second lets the downloader's live status for the same id
     * override that, so a running or queued download in this session wins over what the disk
     * shows.
     */
    private void initStatus()
    {
        if (mBookInfo != null && mBookInfo.getBookPath() != null)
        {
            final String url = mBookInfo.getBookPath();
            File file = new File(bookDir, StringUtils.parseSuffix(url));
            // FileDownloader writes partial data to this temp path, so its presence means an
            // unfinished download exists even after the app restarts.
            File tempFile = new File(FileDownloadUtils.getTempPath(file.getAbsolutePath()));
            // The id comes from the same name and path as in the click handler, so both query the
            // same task.
            int downloadId = FileDownloadUtils.generateId(
                    StringUtils.parseSuffix(url), file.getAbsolutePath());
            if (file.exists())
            {
                mbtnDownLoad.setText("全书阅读");
                mLinearDownLoad.setClickable(true);
                mLinearDownLoad.setBackgroundResource(R.drawable.button_read_background);
                mImgDownLoad.setImageResource(R.drawable.img_book_read);
            }
            else if (tempFile.exists())
            {
                mLinearDownLoad.setBackgroundResource(R.drawable.book_download_progress_background);
                // The saved progress for this id sets the bar level so a partly downloaded book
                // shows how much is done.
                int progress = FileDownloadModelHelper.getProgress(downloadId);
                mLinearDownLoad.getBackground().setLevel(progress);
                mbtnDownLoad.setText("继续");
                mImgDownLoad.setImageResource(R.drawable.img_details_download_pause);
            }else if (!tempFile.exists()&&!file.exists()){
                mbtnDownLoad.setText("全书下载");
                mLinearDownLoad.setClickable(true);
                mLinearDownLoad.setBackgroundResource(R.drawable.button_read_background);
                mImgDownLoad.setImageResource(R.drawable.img_download_top);
            }

            byte status = FileDownloader.getImpl().getStatus(downloadId, file.getAbsolutePath());
            // Queued or connecting downloads show "waiting", matching what the listener's pending
            // callback shows.
            if (status == FileDownloadStatus.started || status == FileDownloadStatus.connected || status == FileDownloadStatus.pending)
            {
                mLinearDownLoad.setBackgroundResource(R.drawable.button_read_background);
                mbtnDownLoad.setText( "等待");
                mLinearDownLoad.setClickable(true);
                mImgDownLoad.setImageResource(R.drawable.img_details_download_wait);
            }
            else if (status == FileDownloadStatus.completed)
            {
                mbtnDownLoad.setText("全书阅读");
                mLinearDownLoad.setClickable(true);
                mLinearDownLoad.setBackgroundResource(R.drawable.button_read_background);
                mImgDownLoad.setImageResource(R.drawable.img_book_read);
            }
            else if (status == FileDownloadStatus.progress)
            {
                // A download already running, for example one started from an earlier instance of
                // this screen, gets tag 0 and this listener again, so its progress redraws this
                // screen's button.
                BaseDownloadTask.IRunningTask running = FileDownloadList.getImpl().get(downloadId);
                if (running != null) {
                    running.getOrigin().setTag(Integer.valueOf(0)).setListener(listener);
                }
            }
            else if (status == FileDownloadStatus.paused )
            {
                int progress=0;
                long total=FileDownloader.getImpl().getTotal(downloadId);
                // The total can be 0 when the size is not yet known; the level then stays 0
                // instead of dividing by zero. Example: 300 of 1200 bytes gives 25, so level 2500.
                if (total > 0)
                {
                    progress=(int)(FileDownloader.getImpl().getSoFar(downloadId)*100L/total)*100;
                }
                mLinearDownLoad.setBackgroundResource(R.drawable.book_download_progress_background);
                mLinearDownLoad.getBackground().setLevel(progress);
                mbtnDownLoad.setText("继续");
                mImgDownLoad.setImageResource(R.drawable.img_details_download_pause);
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Any open progress dialog is dismissed before finishing so it is not left showing over a
     * closing activity.
     */
    @Override
    public void onBackPressed()
    {
        if (progress != null)
        {
            progress.dismiss();
        }
        finish();
    }

    @Override
    public void onDestroy()
    {
        mDestroyed = true;
        super.onDestroy();
    }

    @Override
    public void showBookDetailProgress()
    {
        // The loading dialog appears only if the details take longer than 500 ms; loadBookDetails
        // and loadBookDetailsFailMsg remove the pending runnable.
        mhandler.postDelayed(runable,500);
    }

    @Override
    public void loadBookDetails(BookInfo result)
    {
        // The loading dialog is closed and the delayed runnable removed, whether or not a result
        // came back.
        if (progress != null)
        {
            progress.dismiss();
        }
        mhandler.removeCallbacks(runable);
        // A null result leaves the screen empty with no message; only a non-null one is saved with
        // BookInfoDBTask, kept and shown.
        if (result != null)
        {
            BookInfoDBTask.add(result);
            mBookInfo = result;

            // The sample button is made visible only when a sample path exists; the click handler
            // checks again for the same case.
            if(mBookInfo.getFreeBookPath()!=null&&mBookInfo.getFreeBookPath().length()>0){
                mbtnFreeDownLoad.setVisibility(View.VISIBLE);
            }
            mtxtName.setText(mBookInfo.getBookName());
            String teachername = mBookInfo.getTeacherName();
            mtxtAuthor.setText(teachername);
            mtxtReadTimes.setText(String.format(getResources().getString(R.string.textview_all_times), mBookInfo.getDownCount()));
            imageLoader.displayImage(QiNiuImageUtils.getThumbnailUrl(this,mBookInfo.getImgPath01(),1), mImgCover, options);

            mBookDetailCommentsFragment = BookDetailCommentsFragment.newInstance(mBookInfo);
            // Fragments are added in the same order as the title array, so index 0 is comments and
            // index 1 is related items.
            fragments.add(mBookDetailCommentsFragment);
            fragments.add(BookRelatedOthersFragment.newInstance(mBookInfo));
            adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), viewPager,fragments, title);
            viewPager.setAdapter(adapter);
            tabs.setTextColorResource(R.color.color_5c5e5e);
            tabs.setBackgroundResource(R.color.text_white);
            tabs.setSelectedTextColorResource(R.color.theme);
            tabs.setIndicatorColor(getResources().getColor(R.color.theme));
            tabs.setDividerColor(0);
            tabs.setViewPager(viewPager);
            tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Selecting the related tab asks that fragment to reload its data; the
                    // comments tab gets no refresh on selection.
                    if(fragments.get(position)!=null&&fragments.get(position) instanceof BookRelatedOthersFragment){
                        ((BookRelatedOthersFragment)fragments.get(position)).freshData();
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // initStatus runs last because it needs mBookInfo, which is set above.
            initStatus();
        }

    }

    @Override
    public void loadBookDetailsFailMsg(String error)
    {
        if (progress != null)
        {
            progress.dismiss();
        }
        // A failed load also removes the delayed runnable, so the loading dialog cannot appear
        // after the error message.
        mhandler.removeCallbacks(runable);
        MessageUtil.error(this, error);
    }

    @Override
    public void showDownloadProgress(int tag)
    {
        // Only sample downloads (tag 1) show a cancelable "opening the book" dialog, because the
        // reader opens on their own once finished. bookDownload dismisses the dialog again.
        if (tag == 1)
        {
            if (progress != null)
            {
                progress.dismiss();
            }
            progress = AlertDialogUtils.showProgress(this, "正在努力为您打开书…", true);
        }
    }

    @Override
    public void bookDownload(String result, int tag, String url)
    {
        if (progress != null)
        {
            progress.dismiss();
        }
        // A null result means no download address came back; a failure toast is shown and no task
        // is started.
        if (result != null)
        {
            if (tag == 0)
            {
                // Only full-book downloads (tag 0) show the toast that the download has begun.
                MessageUtil.showToastTextOnly(this, R.string.message_I00021);
            }
            File file = new File(bookDir, StringUtils.parseSuffix(url));
            String path = file.getAbsolutePath();
            // The task saves to the same bookDir path the existence checks use and carries the tag
            // the listener reads, so completion can be told apart between full book and sample.
            FileDownloader.getImpl().create(result).setPath(path).setTag(Integer.valueOf(tag)).setListener(listener).start();
        }
        else
        {
            MessageUtil.showToastWithPicture(this, R.string.message_c00005, R.drawable.img_notice);
        }
    }

    @Override
    public void loadFailMsg(String error)
    {
        // Download-side failures dismiss any open dialog and show the error, leaving the button as
        // it was.
        if (progress != null)
        {
            progress.dismiss();
        }
        MessageUtil.error(this, error);
    }
}
