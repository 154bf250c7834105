/*
 * Central Android application object: it holds a static reference to itself, sets up a shared
 * thread pool, the file downloader, image loader, crash reporting and e-book databases, and keeps
 * user, reading and start-page settings loaded from the "settingpref" preferences. onCreate runs
 * first and publishes the instance; initialize() must then be called to load most fields, and
 * getUserID() calls it again whenever the user ID is still 0. The class also keeps its own stack
 * of live activities. When another login is reported, it uses that stack to show a tip and then
 * finish every page and reopen SplashActivity.
 */
package cn.jalnotia.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.jalnotia.bean.Adsense;
import cn.jalnotia.bean.Start;
import cn.jalnotia.bean.Version;
import cn.jalnotia.costoon.system.SplashActivity;
import cn.jalnotia.epub.model.BookmarkDatabase;
import cn.jalnotia.epub.model.ReaderSettingsDatabase;
import cn.jalnotia.guokao.R;
import cn.jalnotia.utils.CrashManager;
import cn.jalnotia.utils.DirectoryUtil;
import cn.jalnotia.utils.MD5Util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.DefaultIdGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.readium.sdk.android.EPub3;

public class MotoonApplication extends Application {

    /**
     * 应用使用的uuid
     */
    public final static String KEY_UUID = "uuid";

    /**
     * 存储配置项的文件名
     */
    private static final String SETTING_PREF = "settingpref";

    /**
     * Returns whatever list was last set through setAnalysisAdsense; nothing in this class fills
     * it, so it stays null until then.
     */
    public List<Adsense> getAnalysisAdsense() {
        return analysisAdsense;
    }

    public void setAnalysisAdsense(List<Adsense> analysisAdsense) {
        this.analysisAdsense = analysisAdsense;
    }

    private List<Adsense> analysisAdsense;

    /**
     * Activities in the order they were added; the last entry is treated as the top page by
     * getTopActivity and startSplash.
     */
    private List<Activity> activityList = new LinkedList<Activity>();

    /**
     * Static set that initialize() adds "0" to; since it is a set, repeated initialize() calls
     * leave one entry.
     */
    private static Set<String> defalutList = new HashSet<String>();
    private static int appid = 101;
    private static int category = 26200;

    /**
     * Set in onCreate and cleared in onTerminate, so getInstance() returns null before onCreate
     * has run.
     */
    private static MotoonApplication sInstance;

    //以下常量，线程池将使用到
    private static final int CORE_POOL_SIZE = 100;
    /**
     * With this queue holding up to Integer.MAX_VALUE tasks, a ThreadPoolExecutor starts threads
     * past the 100 core ones only when the queue is full, so extra tasks wait in the queue instead
     * of getting new threads.
     */
    private static final int MAXIMUM_POOL_SIZE = Integer.MAX_VALUE;
    /**
     * Seconds that threads above the core size may sit idle before they end; it is paired with
     * TimeUnit.SECONDS below.
     */
    private static final int KEEP_ALIVE = 1;

    /**
     * Names the pool's threads "AsyncTask #1", "AsyncTask #2" and so on, counting up from 1 for
     * the life of the process.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
        }
    };
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(Integer.MAX_VALUE);

    /**
     * An  {@link Executor} that can be used to execute tasks in parallel.
     */
    public static final Executor THREAD_POOL_EXECUTOR;

    static {
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
                TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
        THREAD_POOL_EXECUTOR = threadPoolExecutor;
    }

    /**
     * 返回应用ID
     *
     * @return 应用ID
     */
    public static int getAppid() {
        return appid;
    }

    /**
     * 返回应用的分类Category
     *
     * @return 应用的分类Category
     */
    public static int getCategory() {
        return category;
    }

    public static MotoonApplication getInstance() {
        return sInstance;
    }

    @Override
    public void attachBaseContext(Context base) {
        MultiDex.install(base);
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The screens look a task up by FileDownloadUtils.generateId(file name, path), while tasks
        // are created from the download address, so a task's id comes from its path alone.
        FileDownloader.setupOnApplicationOnCreate(this).idGenerator(new DefaultIdGenerator() {
            @Override
            public int generateId(String url, String path, boolean pathAsDirectory) {
                // Passing an empty address makes two tasks with the same path and the same
                // pathAsDirectory flag get the same id.
                return super.generateId("", path, pathAsDirectory);
            }
        }).commit();
        // Published only after the downloader is set up, so code reached through getInstance()
        // finds it ready.
        sInstance = this;
    }

    /**
     * 加载自登录信息
     */
    void initLite() {
        // A missing token reads as the empty string and a missing user ID as 0, which getUserID
        // treats as not loaded yet.
        SharedPreferences settings = getSharedPreferences(SETTING_PREF, 0);
        token = settings.getString("token", "");
        userID = settings.getInt("userID", 0);
    }

    /**
     * 完成程序的初始化工作。
     */
    public void initialize() {
        // The token and user ID are read first, so they are already set by the time the libraries
        // below start.
        initLite();
        Gson gson = new Gson();
        CrashManager.registerHandler();

        // Both reader databases are created here; code that uses them must run after initialize().
        BookmarkDatabase.initInstance(this);
        ReaderSettingsDatabase.initInstance(this);

        // Points the EPub3 cache at the app's temporary directory, before any book is opened.
        EPub3.setCachePath(DirectoryUtil.getTmpDir(this).getAbsolutePath());

        ImageLoader imageLoader = ImageLoader.getInstance();
        // Every image shown through ImageLoader uses these defaults unless a call passes its own
        // options: EXIF rotation applied, and results cached in memory and on disk.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .considerExifParams(true) /*是否考虑JPEG图像EXIF参数（旋转，翻转）*/
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build(); /*构建完成*/
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        imageLoader.init(configuration);

        SharedPreferences settings = getSharedPreferences(SETTING_PREF, 0);


        // 获得用户是否选择了保护视力
        isProtect = settings.getBoolean("protect", true);

        // One stored "protect" flag, true when absent, seeds all four protection flags; only the
        // book flag can later be changed on its own through setBookProtect.
        isBookProtect = isProtect;
        isVideoProtect = isProtect;
        isPlayProtect = isProtect;
        isFileProtect = isProtect;

        // 获得用户是否选择了播放提示音
        isPlaySound = settings.getBoolean("sound", false);

        // 获得启动页配置信息
        startJson = settings.getString("startjson", "");

        // Rest time defaults to 0 when it was never saved.
        restTime = settings.getInt("resttime", 0);

        // 获得最新版本信息
        String latestVersionJson = settings.getString("version", null);
        // Absent or unparsable version JSON leaves mLatestVersion null, so getVersion() callers
        // must handle null.
        if (latestVersionJson != null) {
            try {
                mLatestVersion = gson.fromJson(latestVersionJson, Version.class);
            } catch (Exception e) {
                mLatestVersion = null;
            }
        }

        // 图片版本
        imgVer = settings.getInt("imgVer", 0);

        defalutList.add("0");

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    private boolean isProtect;
    private boolean isBookProtect;
    private boolean isVideoProtect;
    private boolean isPlayProtect;
    private boolean isFileProtect;
    private boolean isPlaySound;
    private String startJson;
    private int restTime;
    private Version mLatestVersion;
    private int imgVer;
    private boolean checked;
    private String token;
    private int userID;

    /**
     * get userID
     *
     * @return 用户ID
     */
    public int getUserID() {
        // While the ID is 0 each call reruns the whole initialize(), which rereads every setting
        // and sets the libraries up again, and still returns 0 if no user ID was saved.
        if (userID == 0) {
            initialize();
        }
        return userID;
    }


    /**
     * 获取应用唯一的UUID。
     *
     * @return 应用的UUID
     */
    public String getUUID() {
        // Every call writes the chosen value back, so a generated UUID is stored on first use and
        // returned unchanged from then on.
        SharedPreferences sp = getSharedPreferences(SETTING_PREF, 0);
        String uuid = sp.getString(KEY_UUID, null);
        // A stored UUID is returned unchanged. Otherwise one is built from an MD5 of the IMEI,
        // prefixed "I-", falling back to the MAC address and then a random UUID.
        if (TextUtils.isEmpty(uuid)) {
            // 应用UUID为空，重新生成
            // 首先尝试使用IMEI
            String deviceId = getDeviceId_2();
            if (!TextUtils.isEmpty(deviceId)) {
                // For example a device ID "123" gives "I-" followed by the MD5 text of "123"; the
                // prefix records which source was used.
                uuid = "I-" + MD5Util.getMD5(deviceId);
            }
        }
        if (TextUtils.isEmpty(uuid)) {
            // 仍然为空，尝试采用MAC地址
            String mac = getMacAddress();
            // Android 6 and later report this same placeholder MAC on every device.
            if (!TextUtils.isEmpty(mac) && !"02:00:00:00:00:00".equals(mac)) {
                uuid ="M-" + MD5Util.getMD5(mac);
            }
        }

        // Last resort: a random UUID, hashed and prefixed "U-", which differs on each device and
        // install because it is only kept in preferences.
        if (TextUtils.isEmpty(uuid)) {
            // 仍然为空，使用系统的UUID
            uuid ="U-" + MD5Util.getMD5(UUID.randomUUID().toString());
        }

        sp.edit().putString(KEY_UUID, uuid).apply();
        return uuid;
    }


    // 获取IMEI的方法
    public String getDeviceId_2() {
        // Reads the IMEI from the telephony service; the result may be null, which getUUID treats
        // like an empty string.
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    // 获取MAC地址的方法
    public String getMacAddress() {
        // Reads the MAC from the current Wi-Fi connection info; getUUID rejects an empty value and
        // the fixed placeholder.
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    /**
     * 根据设置生成HttpClient对象，供所有的网络服务使用。
     *
     * @return 生成的HttpClient对象
     */
    public HttpClient getHttpClient() {

        // Builds a new client on every call, so settings changed here take effect for the next
        // request only.
        DefaultHttpClient httpclient = new DefaultHttpClient();
        // Zero retries and no resend of requests already sent, so a failed request fails at once.
        httpclient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
        // Ten seconds to connect, then twenty seconds of socket silence before a read fails.
        httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
        httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);

        HttpProtocolParams.setVersion(httpclient.getParams(), HttpVersion.HTTP_1_1);

        // Both overrides call the default handler and return its answer unchanged, so redirects
        // follow the library's normal rules.
        httpclient.setRedirectHandler(new DefaultRedirectHandler() {
            @Override
            public boolean isRedirectRequested(HttpResponse response, HttpContext context) {

                boolean ret = super.isRedirectRequested(response, context);

                return ret;
            }

            @Override
            public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {

                URI ret = super.getLocationURI(response, context);

                return ret;
            }

        });

        return httpclient;
    }

    /**
     * 获取token
     */
    public String getToken() {
        return token;
    }

    /**
     * 返回是否开启书籍的阅读保护
     */
    public boolean getBookProtect() {
        return isBookProtect;
    }

    /**
     * 返回是否开启视频播放保护
     */
    public boolean getVideoProtect() {
        return isVideoProtect;
    }

    /**
     * 返回是否开启歌曲播放保护
     */
    public boolean getPlayProtect() {
        return isPlayProtect;
    }


    /**
     * 获得最新版本信息
     */
    public Version getVersion() {
        return mLatestVersion;
    }

    /**
     * 是否已经检查过版本
     */
    public boolean isChecked() {
        return checked;
    }

    /**
     * 获得休息时间
     */
    public int getRestTime() {
        return restTime;
    }

    /**
     * 设定用户ID
     */
    public void setUserID(int userid) {
        this.userID = userid;
    }

    /**
     * 设定书籍保护
     */
    public void setBookProtect(boolean protect) {
        this.isBookProtect = protect;
    }

    /**
     * 设定sessionId
     */
    public void setToken(String sessionid) {
        token = sessionid;
    }


    /**
     * 设定最新版本信息
     */
    public void setVersion(Version version) {
        this.mLatestVersion = version;
    }

    /**
     * 设定配置信息String
     */
    public void setStartJson(String startJson) {
        this.startJson = startJson;
    }

    /**
     * 获得配置信息
     */
    public List<Start> getStartPage() {
        // Returns only start pages that are active now, or null when startJson cannot be parsed.
        List<Start> list = null;
        try {
            Type type = new TypeToken<List<Start>>() {
            }.getType();
            Gson gson = new Gson();
            // An empty or missing startJson makes Gson return null; the iterator call below then
            // throws, the catch turns that into a null result.
            list = gson.fromJson(startJson, type);
            long now = System.currentTimeMillis();
            for (Iterator<Start> iter = list.iterator(); iter.hasNext(); ) {
                Start s = iter.next();
                // Only status 1 stays. For example, with now=1000, an entry with start 500 and end
                // 2000 stays, while start 1500 or end 900 is removed; a null start or end leaves
                // that side open.
                if (Integer.valueOf(1).equals(s.getStatus())) {
                    if (s.getStartTime() != null && s.getStartTime() > now) {
                        iter.remove();
                    } else if (s.getEndTime() != null && s.getEndTime() < now) {
                        iter.remove();
                    }
                } else {
                    iter.remove();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns null rather than a partly filtered list.
            list = null;
        }
        return list;
    }

    /**
     * 设定版本检查标志
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * 设定图片版本
     */
    public void setImgVer(int imgVer) {
        this.imgVer = imgVer;
    }

    /**
     * 返回是否开启书籍播放音效
     */
    public boolean getIsPlaySound() {
        return isPlaySound;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Only clears the static reference if it still points at this instance.
        if (sInstance == this)
            sInstance = null;
    }

    /**
     * 向Activity列表中添加一个Activity
     */
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * 从Activity向列表中移除一个Activity
     */
    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 获取位于最顶部的Activity 即当前Activity
     */
    public Activity getTopActivity() {
        if (activityList != null && !activityList.isEmpty()) {
            // The most recently added activity that has not been removed.
            return activityList.get(activityList.size() - 1);
        } else {
            return null;
        }
    }

    /**
     * 关闭所有Activity
     */
    public void exit() {
        // Finishes every tracked activity but leaves them in the list; removal happens when each
        // page calls removeActivity.
        for (Activity activity : activityList) {
            activity.finish();
        }
    }

    /**
     * 账号在其他地方登陆后，退出应用
     */
    public void onUserLogin() {
        // The tip shows on the top page, once however many requests answer so.
        Activity top = getTopActivity();
        // The dialog field is static and stays set while shown, so repeated calls show one dialog
        // only; nothing is shown if no activity is tracked.
        if (mTipDialog == null && top != null) {
            mTipDialog = new AlertDialog.Builder(top).setTitle(R.string.dialog_title)
                    .setMessage(R.string.message_user_login).setCancelable(false).show();
        }
        // The Handler binds to the calling thread's looper, so this must be called on a thread
        // that has one, normally the main thread. After three seconds the first runnable to find
        // the dialog still showing dismisses it and opens the splash page; later runnables find
        // the field null and do nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mTipDialog != null && mTipDialog.isShowing()) {
                    // 隐藏dialog，关闭所有页面，跳转到启动页面
                    try {
                        mTipDialog.dismiss();
                        mTipDialog = null;
                    } catch (Exception e) {
                    }
                    startSplash();
                }
            }
        }, 3000);
    }

    private void startSplash() {
        Intent intent = new Intent(getInstance(),
                SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Activity activity = null;
        // Pops activities from the top down and finishes each one once the next is popped. With
        // [A, B, C] it finishes C, then B, and keeps A to launch the splash page before finishing
        // it, so the list ends empty.
        while (getInstance().getTopActivity() != null) {
            if (activity != null) {
                activity.finish();
            }
            activity = getInstance().getTopActivity();
            getInstance().removeActivity(activity);
        }
        if (activity != null) {
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Shared by onUserLogin and its delayed runnable; it is reset to null once the dialog is
     * dismissed.
     */
    private static AlertDialog mTipDialog = null;

}
