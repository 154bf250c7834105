package cn.jalnotia.epub;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalnotia.bean.BookInfo;
import cn.jalnotia.bean.VideoInfo;
import cn.jalnotia.common.BaseActivity;
import cn.jalnotia.costoon.exam.QuestionActivityV2;
import cn.jalnotia.costoon.video.FullScreenVideoView;
import cn.jalnotia.database.BookInfoDBTask;
import cn.jalnotia.database.VideoInfoDBTask;
import cn.jalnotia.epub.model.Bookmark;
import cn.jalnotia.epub.model.BookmarkDatabase;
import cn.jalnotia.epub.model.OpenPageRequest;
import cn.jalnotia.epub.model.ReadiumJSApi;
import cn.jalnotia.epub.model.ViewerSettings;
import cn.jalnotia.guokao.R;
import cn.jalnotia.network.Request;
import cn.jalnotia.network.StringRequest;
import cn.jalnotia.service.DownLoadService;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.utils.AlertDialogUtils;
import cn.jalnotia.utils.DirectoryUtil;
import cn.jalnotia.utils.EcryptDecrypt;
import cn.jalnotia.utils.MessageUtil;
import cn.jalnotia.utils.PracticeHelper;
import cn.jalnotia.utils.StringUtils;
import cn.jalnotia.utils.UrlHelper;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.readium.sdk.android.Container;
import org.readium.sdk.android.EPub3;
import org.readium.sdk.android.components.navigation.NavigationElement;
import org.readium.sdk.android.components.navigation.NavigationPoint;
import org.readium.sdk.android.components.navigation.NavigationTable;

public class EpubReaderActivity extends BaseActivity {

    private MyWebView mWebview;

    private View mProgressOverlay;
    private Drawable drawable;

    private ImageView mImgRun;

    private Container mContainer;
    private org.readium.sdk.android.Package mPackage;



    private ViewerSettings mViewerSettings;

    private String mStartIdref;
    private String mStartCfi;
    private OpenPageRequest mOpenPageRequestData;

    private int mCurrentMediaType;
    private MediaPlayer mAudioPlayer;
    private FullScreenVideoView mVideoPlayer;
    private MediaUrlTask mMediaUrlTask;



    private TextView mTitle;


    private Boolean mFavoriteState;// 是否收藏


    private ReadiumJSApi mReadiumJSApi;

    private boolean mFromQR;

    private int mBookID;

    private ImageView mBattery;


    private FrameLayout mOverlay;


    private AlertDialog progress;
    private FlipImageView mCacheOverlay;
    private boolean mIsExercising;
    private View mBackgroundOverlay;


    class ProgressAsyncTask extends AsyncTask<Void, Void, Container> {
        String url;
        int id;

        public ProgressAsyncTask(String url, int id) {
            super();
            this.url = url;
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            if (mOverlay.indexOfChild(mProgressOverlay) == -1) {
                if (drawable != null && drawable instanceof AnimationDrawable) {
                    mImgRun.post(new Runnable() {
                        @Override
                        public void run() {
                            mImgRun.setImageDrawable(drawable);
                            ((AnimationDrawable) drawable).stop();
                            ((AnimationDrawable) drawable).start();
                        }
                    });
                }
                mOverlay.removeView(mBackgroundOverlay);
                mOverlay.removeView(mProgressOverlay);
                mOverlay.removeView(mCacheOverlay);
                mOverlay.addView(mBackgroundOverlay);
                mOverlay.addView(mProgressOverlay);
                mOverlay.addView(mCacheOverlay);

                mProgressOverlay.setAlpha(0f);
                mProgressOverlay.animate().alpha(1f).setDuration(400).setInterpolator(new AccelerateDecelerateInterpolator());
            }
        }

        @Override
        protected Container doInBackground(Void... params) {
            File bookDirectory = mFromQR ? new File(DirectoryUtil.getCacheDir(EpubReaderActivity.this, true), StringUtils.parseSuffix(url)) : new File(DirectoryUtil.getBookDir(EpubReaderActivity.this, MotoonApplication.getInstance().getUserID()), StringUtils.parseSuffix(url));
            String oldPath = bookDirectory.getAbsolutePath();
            logi("EpubReaderActivity", "path =" + oldPath + " exist?" + bookDirectory.exists());
            // the decryption key is the file name without its extension
            String key = bookDirectory.getName();
            int index = key.lastIndexOf(".");
            if (index != -1) {
                key = key.substring(0, index);
            }
            logi("EpubReaderActivity", "key=" + key);
            try {
                File tmp = DirectoryUtil.getTmpDir(EpubReaderActivity.this);
                tmp.mkdirs();
                File[] tmpFiles = tmp.listFiles();
                if (tmpFiles != null) {
                    for (File file : tmpFiles) {
                        file.delete();
                    }
                }
                File newBookDirectory = new File(tmp, id + ".epub");
                if (EcryptDecrypt.decrypt(bookDirectory, newBookDirectory, key)) {
                    //加解密成功
                } else {
                    throw new Exception("decrypt file failed");
                }
                String newPath = newBookDirectory.getAbsolutePath();
                if (EPub3.isEpub3Book(newPath)) {
                    Container container = EPub3.openBook(newPath);
                    ContainerHolder.getInstance().put(container.getNativePtr(), container);

                    // 获得上次阅读的位置
                    Bookmark history = BookmarkDatabase.getInstance().getHistory(MotoonApplication.getInstance().getUserID(), container.getName());
                    if (history != null) {
                        mStartCfi = history.getContentCfi();
                        mStartIdref = history.getIdref();
                        mOpenPageRequestData = OpenPageRequest.fromIdrefAndCfi(mStartIdref, mStartCfi);
                    } else {
                        org.readium.sdk.android.Package aPackage = container.getDefaultPackage();
                        NavigationTable navigationTable = aPackage.getTableOfContents();
                        if (navigationTable == null)
                            navigationTable = new NavigationTable("toc", "", "");
                        List<NavigationElement> list = flatNavigationTable(navigationTable, new ArrayList<NavigationElement>());
                        // 上次阅读位置为空，打开目录中的第一项
                        if (!list.isEmpty()) {
                            for (NavigationElement element : list) {
                                if (element instanceof NavigationPoint) {
                                    NavigationPoint navigationPoint = (NavigationPoint) element;
                                    String url = navigationPoint.getContent();
                                    mOpenPageRequestData = OpenPageRequest.fromContentUrl(url, navigationTable.getSourceHref());
                                    break;

                                }
                            }
                        }
                    }
                    return container;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Container container) {
            if (container == null) {
                Toast.makeText(getApplicationContext(), "打开失败...", Toast.LENGTH_LONG).show();
                finish();
            } else {
                if (isFinishing()) {
                    String path = container.getPath();
                    container.close();
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                } else {
                    mContainer = container;
                    mPackage = mContainer.getDefaultPackage();
                    BookInfo book = BookInfoDBTask.fetchBook(mBookID);
                    if (book != null && book.getBookName() != null) {
                        mTitle.setText(book.getBookName());
                    } else {
                        mTitle.setText(mPackage.getTitle());
                    }

                    mWebview.loadUrl("file:///android_asset/readium-shared-js/reader.html");

                    // 已加载完epub格式文件后即进行判断收藏状态
                    CheckBookshelfTask checkBookshelf = new CheckBookshelfTask();
                    checkBookshelf.execute();
                }
            }
        }
    }

    class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int current = intent.getIntExtra("level", -1);
            int total = intent.getIntExtra("scale", -1);
            if (current >= 0 && total > 0) {
                int show;
                switch (current * 10 / total) {
                    case 0:
                        show = R.drawable.icon_battery1;
                        break;
                    case 1:
                        show = R.drawable.icon_battery2;
                        break;
                    case 2:
                        show = R.drawable.icon_battery3;
                        break;
                    case 3:
                        show = R.drawable.icon_battery4;
                        break;
                    case 4:
                        show = R.drawable.icon_battery5;
                        break;
                    case 5:
                        show = R.drawable.icon_battery6;
                        break;
                    case 6:
                        show = R.drawable.icon_battery7;
                        break;
                    case 7:
                        show = R.drawable.icon_battery8;
                        break;
                    case 8:
                        show = R.drawable.icon_battery9;
                        break;
                    case 9:
                        show = R.drawable.icon_battery10;
                        break;
                    default:
                        show = R.drawable.icon_battery10;
                        break;
                }
                mBattery.setImageResource(show);
            }
        }
    }

    public class EpubInterface {
        private Runnable reloadRunnable = new Runnable() {
            @Override
            public void run() {
                mReadiumJSApi.openBook(mPackage, mViewerSettings, mOpenPageRequestData);
            }
        };

    }

    private class FragmentationQuestionTask extends StringRequest {
        String name;

        public FragmentationQuestionTask(String name, String ids, String count) {
            super(String.class);
            this.name = name;
            String url = UrlHelper.getApiUrl("api20/practice_new/getQeustionsForMedia");
            Map<String, Object> args = new HashMap<>();
            args.put("CategoryName", name);
            args.put("QuestionIDS", ids);
            args.put("Count", count);
            setRequest(Method.POST, url, args);
        }

        @Override
        protected void onPreExecute() {
            progress = AlertDialogUtils.showProgress(EpubReaderActivity.this, "智能出题中…");
        }

        @Override
        protected void onPostExecute(String response) {
            if (progress != null) {
                progress.dismiss();
            }
            if (response != null) {
                Long key = PracticeHelper.parsePractice(response);
                if (key != null) {
                    Intent intent = new Intent(EpubReaderActivity.this, QuestionActivityV2.class);

                    BookInfo book = BookInfoDBTask.fetchBook(mBookID);
                    if (book != null)
                        intent.putExtra("CategoryID1", book.getCategoryID());
                    intent.putExtra("CategoryName", name);
                    intent.putExtra("QuestionKey", key);
                    startActivityForResult(intent, 6);
                } else {
                    mIsExercising = false;
                    MessageUtil.showToastTextOnly(EpubReaderActivity.this, "题库正在整理中，敬请期待！");
                }
            }
        }

        @Override
        protected void onError(String msg) {
            mIsExercising = false;
            if (progress != null) {
                progress.dismiss();
            }
            MessageUtil.error(EpubReaderActivity.this, msg);
        }
    }

    class CheckBookshelfTask extends StringRequest {

        public CheckBookshelfTask() {
            super(String.class);
            String url = UrlHelper.getApiUrl("api20/bookShelf/checkBookExist");
            Map<String, Object> args = new HashMap<>();
            args.put("ObjID", mBookID);
            setRequest(Method.POST, url, args);
        }

        @Override
        protected void onPostExecute(String response) {
            mFavoriteState = "y".equalsIgnoreCase(response);
        }

        @Override
        protected void onError(String msg) {
        }
    }


    class BookDownLoadTask extends StringRequest {

        public BookDownLoadTask() {
            super(String.class);
            String url = UrlHelper.getApiUrl("api20/costoon/download");
            Map<String, Object> args = new HashMap<>();
            args.put("itemId", mBookID);
            args.put("type", 1);
            setRequest(Method.POST, url, args);
        }

        @Override
        protected void onPostExecute(String response) {
            if (response != null) {
                BookInfo book = BookInfoDBTask.fetchBook(mBookID);
                Intent intent = new Intent(EpubReaderActivity.this, DownLoadService.class);
                if (book != null && String.valueOf(book.getBookID()) != null && book.getBookName() != null && book.getBookPath() != null) {
                    intent.putExtra("id", book.getBookID());
                    intent.putExtra("name", book.getBookName());
                    intent.putExtra("URL", book.getBookPath());
                    intent.putExtra("key", response);
                    intent.putExtra("Size", book.getSize());
                    startService(intent);
                }
            }
        }

        @Override
        protected void onError(String msg) {
            MessageUtil.error(EpubReaderActivity.this, msg);
        }
    }

    class MediaUrlTask extends StringRequest {
        VideoInfo info;

        public MediaUrlTask(VideoInfo info) {
            super(VideoInfo.class);
            String url = UrlHelper.getApiUrl("api20/costoon/download");
            Map<String, Object> args = new HashMap<>();
            args.put("itemId", info.getVideoID());
            args.put("type", 3);
            setRequest(Method.POST, url, args);
        }

        @Override
        protected void onPostExecute(String response) {
            if (response != null) {
                if (mCurrentMediaType == 1) {
                    try {
                        mAudioPlayer = new MediaPlayer();
                        mAudioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mAudioPlayer.setDataSource(response);
                        mAudioPlayer.prepareAsync();
                        playAudio();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (mCurrentMediaType == 2) {
                    mVideoPlayer.setVideoPath(response);
                    playVideo();
                }
            }
        }

        @Override
        protected void onError(String msg) {
            MessageUtil.error(EpubReaderActivity.this, msg);
            stopMedia();
        }
    }

    class MediaSourceTask extends Request<VideoInfo> {

        public MediaSourceTask(int videoId) {
            super(VideoInfo.class);
            String url = UrlHelper.getApiUrl("api30/video/multi_video_service/getVideoInfoById");
            Map<String, Object> args = new HashMap<>();
            args.put("videoId", videoId);
            setRequest(Method.POST, url, args);
        }

        @Override
        protected void onPostExecute(VideoInfo info) {
            if (info != null) {
                VideoInfoDBTask.add(info);
                String path = info.getPath();
                File file = new File(DirectoryUtil.getMediaDir(EpubReaderActivity.this, MotoonApplication.getInstance().getUserID()), StringUtils.parseSuffix(path));
                if (file.exists()) {
                    if (mCurrentMediaType == 1) {
                        try {
                            mAudioPlayer = new MediaPlayer();
                            mAudioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mAudioPlayer.setDataSource(file.getAbsolutePath());
                            mAudioPlayer.prepareAsync();
                            playAudio();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (mCurrentMediaType == 2) {
                        mVideoPlayer.setVideoPath(file.getAbsolutePath());
                        playVideo();
                    }
                } else {
                    // no local copy: fetch the media URL from the server
                    if (mMediaUrlTask != null) {
                        mMediaUrlTask.cancel();
                    }
                    mMediaUrlTask = new MediaUrlTask(info);
                    mMediaUrlTask.execute();
                }
            }
        }

        @Override
        protected void onError(String msg) {
            MessageUtil.error(EpubReaderActivity.this, msg);
            stopMedia();
        }
    }

}
