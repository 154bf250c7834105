/*
 * Runs one timed exam session. Question stems and per-question answer pages are shown in two
 * ViewPagers that keep each other in step. Answers and the time spent on each question are stored
 * in sparse arrays keyed by page index, and a Handler-driven countdown measures active time as now
 * minus mAdjustStart, which moves forward by the length of every pause. Many paths (alerts, rest,
 * the answer sheet, leaving the screen, going back) stop and restart the clock by clicking the
 * pause button in code. Submitting hands the answer sheet to a report screen, and quitting posts
 * the unfinished paper. A font, size or theme change restarts the activity with its state carried
 * in intent extras and a history key.
 */
package cn.jalnotia.costoon.exam;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.jalnotia.bean.ExamSpecial;
import cn.jalnotia.bean.ExamineHistory;
import cn.jalnotia.common.BaseActivity;
import cn.jalnotia.costoon.exam.adapter.ExamAnswersheetAdapter;
import cn.jalnotia.costoon.exam.adapter.QuestionExamPagerAdapter;
import cn.jalnotia.costoon.exam.adapter.QuestionExamStemPagerAdapter;
import cn.jalnotia.costoon.exam.entity.HeightEntity;
import cn.jalnotia.costoon.view.PaintView;
import cn.jalnotia.guokao.R;
import cn.jalnotia.network.Request;
import cn.jalnotia.network.StringRequest;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.support.bean.AnswerSheetBean;
import cn.jalnotia.support.bean.PracticeHistoryBean;
import cn.jalnotia.support.bean.QuestionInfoBean;
import cn.jalnotia.support.bean.QuestionStemBean;
import cn.jalnotia.utils.AlertDialogUtils;
import cn.jalnotia.utils.AnswerSheetHelper;
import cn.jalnotia.utils.DensityUtil;
import cn.jalnotia.utils.ExamHistoryHelper;
import cn.jalnotia.utils.ExamineHelper;
import cn.jalnotia.utils.MessageUtil;
import cn.jalnotia.utils.UrlHelper;
import cn.jalnotia.utils.UserInfoUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Receives callbacks from four sources: question fragments report answers, the answer sheet
 * adapter reports taps on an entry, the reading-settings buttons and the content area report
 * clicks and touches, and the info pager adapter reports the height each page needs.
 */
public class QuestionExamineActivityV2 extends BaseActivity implements QuestionFragment.OnFragmentInteractionListener, ExamAnswersheetAdapter.AnswersheetListener, View.OnClickListener,View.OnTouchListener,QuestionExamPagerAdapter.GetPagerHeightCallBack {
    @Override
    public void getHeightCallback(int current, int height) {
        if(mPagerInfo.getCurrentItem() == current){
            ViewGroup.LayoutParams params = mPagerStem.getLayoutParams();
            params.height= (mQuestion.getHeight() - height)>mQuestion.getHeight()/3?(mQuestion.getHeight() - height):mQuestion.getHeight()/3;
            mPagerStem.setLayoutParams(params);
        }
    }

    /**
     * Asks the server whether question id is bookmarked. While the request runs, mFavoriteLoading
     * marks the id so page changes don't start a second query for it.
     */
    private class CheckFavoriteTask extends StringRequest {

        int id;
        int categoryID;

        public CheckFavoriteTask(int id, int categoryID) {
            super(String.class);
            this.id = id;
            this.categoryID = categoryID;

            String url = UrlHelper.getApiUrl("api20/bookMark/getIsCollected");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("CategoryID", categoryID);
            params.put("Type", 1);
            params.put("ItemID", id);

            setRequest(Method.POST, url, params);
        }

        @Override
        protected void onPreExecute() {
            // Marked before sending, so a page swipe during the request sees the query as in
            // flight and starts no duplicate.
            mFavoriteLoading.put(id, true);
        }

        @Override
        protected void onPostExecute(String result) {
            mFavoriteLoading.put(id, false);

            // A "1" reply records true and any other non-null reply records false. A null reply
            // leaves mFavorite without the id, so the next visit to the page queries again.
            if (result != null) {
                mFavorite.put(id, "1".equalsIgnoreCase(result));
            }

            Button favorite = (Button) findViewById(R.id.favorite);

            int infoIndex = mPagerInfo.getCurrentItem();

            // The user may have swiped away while the request ran, so the button is only restyled
            // when the visible page still shows this question.
            if (infoIndex >= 0) {
                QuestionInfoBean current = mInfoList.get(infoIndex);

                if (current.getQid() == id) {
                    if ("1".equalsIgnoreCase(result)) {
                        favorite.setText(R.string.action_question_unfavorite_new);
                        if(isNight){
                            favorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.exam_practice_unfavorite_dark, 0, 0);
                        }else{
                            favorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.exam_practice_favorite_press, 0, 0);
                        }
                    } else {
                        favorite.setText(R.string.action_question_favorite);
                        favorite.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableFromAttr(R.attr.exam_practice_favorite), null, null);
                    }
                }
            }
        }

        @Override
        protected void onError(String error) {
            // mFavorite stays without this id, so tapping favorite reports the feature as
            // unavailable until a later page visit queries again.
            mFavoriteLoading.put(id, false);
        }

    }

    /**
     * Adds question id to the bookmarks. The click handler disables the favorite button before
     * this runs, and both completion paths enable it again.
     */
    private class FavoriteTask extends StringRequest {

        int id;
        int categoryID;

        public FavoriteTask(int id, int categoryID) {
            super(String.class);
            this.id = id;
            this.categoryID = categoryID;

            String url = UrlHelper.getApiUrl("api20/bookMark/addCollection");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("CategoryID", categoryID);
            params.put("Type", 1);
            params.put("ItemID", id);

            setRequest(Method.POST, url, params);
        }

        @Override
        protected void onPreExecute() {
            // The "in progress" toast appears only if the request takes longer than 500 ms; both
            // completion paths cancel it before it can show.
            mHandler.postDelayed(mFavoriteRunnable, 500L);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                // A "true" reply means the bookmark was added; any other text shows a failure
                // toast, and a null reply shows the generic message.
                if ("true".equalsIgnoreCase(result)) {
                    mFavorite.put(id, true);

                    Button favorite = (Button) findViewById(R.id.favorite);

                    int infoIndex = mPagerInfo.getCurrentItem();

                    if (infoIndex < 0) {
                        return;
                    }

                    QuestionInfoBean current = mInfoList.get(infoIndex);

                    if (current.getQid() == id) {
                        favorite.setText(R.string.action_question_unfavorite_new);
                        if(isNight){
                            favorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.exam_practice_unfavorite_dark, 0, 0);
                        }else{
                            favorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.exam_practice_favorite_press, 0, 0);
                        }
                    }
                } else {
                    MessageUtil.showToastWithPicture(QuestionExamineActivityV2.this, "收藏失败", R.drawable.img_notice);
                }
            } else {
                MessageUtil.showToastWithPicture(QuestionExamineActivityV2.this, R.string.message_c00005, R.drawable.img_notice);
            }

            mHandler.removeCallbacks(mFavoriteRunnable);

            findViewById(R.id.favorite).setEnabled(true);
        }

        @Override
        protected void onError(String error) {
            MessageUtil.error(QuestionExamineActivityV2.this, error);

            mHandler.removeCallbacks(mFavoriteRunnable);

            findViewById(R.id.favorite).setEnabled(true);
        }

    }

    /**
     * Removes question id from the bookmarks. It mirrors FavoriteTask: a delayed progress toast,
     * and the button is disabled by the click handler and enabled again when the request ends.
     */
    private class UnfavoriteTask extends StringRequest {

        int id;

        public UnfavoriteTask(int id) {
            super(Boolean.class);
            this.id = id;

            String url = UrlHelper.getApiUrl("api20/bookMark/cancelCollection");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("Type", 1);
            params.put("ItemIds", id);

            setRequest(Method.POST, url, params);
        }

        @Override
        protected void onPreExecute() {
            mHandler.postDelayed(mUnfavoriteRunnable, 500L);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                // Only a "true" reply clears the local flag; on other replies the cached state
                // stays as it was, so the button keeps showing the question as bookmarked.
                if ("true".equalsIgnoreCase(result)) {
                    mFavorite.put(id, false);

                    Button favorite = (Button) findViewById(R.id.favorite);

                    int infoIndex = mPagerInfo.getCurrentItem();

                    if (infoIndex < 0) {
                        return;
                    }

                    QuestionInfoBean current = mInfoList.get(infoIndex);

                    if (current.getQid() == id) {
                        favorite.setText(R.string.action_question_favorite);
                        favorite.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableFromAttr(R.attr.exam_practice_favorite), null, null);
                    }
                } else {
                    MessageUtil.showToastWithPicture(QuestionExamineActivityV2.this, "取消收藏失败", R.drawable.img_notice);
                }
            } else {
                MessageUtil.showToastWithPicture(QuestionExamineActivityV2.this, R.string.message_c00005, R.drawable.img_notice);
            }

            mHandler.removeCallbacks(mUnfavoriteRunnable);

            findViewById(R.id.favorite).setEnabled(true);
        }

        @Override
        protected void onError(String error) {
            MessageUtil.error(QuestionExamineActivityV2.this, error, "取消收藏失败");

            mHandler.removeCallbacks(mUnfavoriteRunnable);

            findViewById(R.id.favorite).setEnabled(true);
        }

    }

    /**
     * 考生中途退出模拟考试时，提交未完成的试卷信息
     */
    private class SubmitUnfinishedExamineTask extends Request<ExamineHistory> {
        int status;

        /**
         * All request parameters are computed here, at construction, so the values sent reflect
         * the moment the user quit, not the moment the request runs.
         */
        public SubmitUnfinishedExamineTask(int status) {
            super(ExamineHistory.class);
            this.status = status;
            // Set before the params are built, so EndTime and UsedTime are sent as of now. It also
            // blocks further answers, pauses and submits while the record is sent.
            mEndTime = System.currentTimeMillis();

            String url = UrlHelper.getApiUrl("api20/examSpecial/submitExamPaper");

            Map<String, Object> params = new HashMap<>();
            params.put("Type", mExamType);
            params.put("BeginTime", mBeginTime);
            params.put("EndTime", mEndTime);
            // Active time leaves out the pause that is still running. For example, with
            // mAdjustStart 1,000,000, a pause begun at 1,600,000 and an end at 1,700,000,
            // adjustStart becomes 1,100,000 and UsedTime is 600 seconds.
            long adjustStart = mAdjustStart;
            if (mPauseTime != 0L) {
                adjustStart += (mEndTime - mPauseTime);
            }
            params.put("UsedTime", (mEndTime - adjustStart) / 1000);
            params.put("PaperID", mPaper.getPaperID());

            if (-1 < mStepId) {
            }
            params.put("Status", 0);

            Gson gson = new Gson();
            // Qinfo carries each question's answer and its time rounded up to whole seconds.
            // DoneIndex is the page the user was on, which lets a later session continue from that
            // point.
            List<AnswerSheetBean> answerList = buildAnswerSheet();
            params.put("Qinfo", gson.toJson(answerList));
            params.put("DoneIndex", mCurrentIndex);
            params.put("totalQuestionNum", mInfoList.size());
            setRequest(Method.POST, url, params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog stays up until the request completes or fails; both callbacks
            // dismiss it.
            progress = AlertDialogUtils.showProgress(QuestionExamineActivityV2.this, "记录中");
        }

        @Override
        protected void onPostExecute(ExamineHistory result) {
            if (progress != null) {
                progress.dismiss();
            }

            if (result == null) {
                MessageUtil.showToastWithPicture(QuestionExamineActivityV2.this, R.string.message_c00005, R.drawable.img_notice);
            }

            setResult(RESULT_OK);
            finish();
        }

        @Override
        protected void onError(String error) {
            if (progress != null) {
                progress.dismiss();
            }
            MessageUtil.error(QuestionExamineActivityV2.this, error);

            // On failure, the cached question data for this session is dropped and the screen
            // closes without setting a result.
            ExamineHelper.remove(mQuestionKey);

            finish();
        }

    }

    private static final String TAG = "QuestionExamineActivity";
    private static final String FONTPATH = "readium-shared-js/fonts/";

    /**
     * Both typefaces are created once, when the class is first loaded. They style the two font
     * radio buttons so each one previews its own font.
     */
    private static final Typeface DEFAULT = Typeface.defaultFromStyle(Typeface.NORMAL);
    private static final Typeface ANDROID = Typeface.createFromAsset(MotoonApplication.getInstance().getAssets(), FONTPATH + "DroidSansFallback.ttf");
    private static final String SETTING_PREF = "settingpref";

    /**
     * 1 selects the default font and 2 the bundled fallback font. onCreate overwrites both initial
     * values from preferences.
     */
    private int mTextFont = 2;
    private float mTextSize = 25;
    private boolean isNight;
    private int backgroundId;

    private View mContent;

    private Handler mHandler = new Handler();

    /**
     * Intent extra keys. They are shared with the screens that start this one and with the
     * self-restart in reFresh.
     */
    public static final String PAPER = "Paper";
    public static final String QUESTION_KEY = "QuestionKey";
    public static final String HISTORY_KEY = "HistoryKey";
    public static final String USEDTIME = "UsedTime";
    public static final String SMART = "Smart";
    public static final String BEGINTIME = "BeginTime";
    public static final String TEMPZMID = "TempzmID";
    public static final String TYPE = "Type";
    public static final String MBOOKID = "mBookId";
    public static final String CURRENTPLAN = "CurrentPlan";
    public static final String FROMPLAN = "FromPlan";

    public static final String CURRENTINDEX = "CURRENTINDEX";
    public static final String ISFRESH = "ISFRESH";
    public static final String ANSWER_KEY = "AnswerKey";
    public static final String STAGEEVALUATION = "StageEvaluation";
    public static final String BRIGHTNESS = "Brightness";
    public static final String FOOT_MARK = "footMark";
    public static final String ISSHOWCHONGCI = "isShowChongCi";

    public static final String OTHER = "Other";

    /**
     * True when reFresh started this instance, so state is rebuilt from the extras and the history
     * key, not from a saved exam.
     */
    private boolean mIsFresh;
    private ExamineHistory mExamineHistory;
    private List<PracticeHistoryBean> mPracticeHistory;

    private View mQuestion;
    private ViewPager mPagerStem;
    private ViewPager mPagerInfo;

    private QuestionExamStemPagerAdapter mStemAdapter;
    private QuestionExamPagerAdapter mInfoAdapter;

    private ExamSpecial mPaper;
    private int mExamType;
    private boolean mSmart;
    private Button[] mCategoryButtons;

    private List<QuestionInfoBean> mInfoList;
    /**
     * Category title to its questions. The iteration order of this map fixes the page order in
     * mInfoList and the order of the category buttons, so both must come from the same map.
     */
    private Map<String, List<QuestionInfoBean>> mInfoMap;

    private List<QuestionStemBean> mStemList;
    private Map<String, List<QuestionStemBean>> mStemMap;

    /**
     * Both arrays are keyed by page index in mInfoList, not by question id. mAnswer holds the
     * answer text; mUsedTime holds milliseconds spent on each question.
     */
    private SparseArrayCompat<String> mAnswer;
    private SparseArrayCompat<Long> mUsedTime;
    private long mQuestionKey;

    /**
     * mTotalTime is the allowed time in ms. mEndTime is 0 while the exam runs; once it is set,
     * answering, pausing and submitting are ignored.
     */
    private long mBeginTime;
    private long mTotalTime;
    private long mEndTime;

    private int mCurrentIndex;

    private ImageView mBack;

    private TextView mType;
    private TextView mIndex;
    private TextView mTime;

    private ImageButton mDraftClose;
    private CheckBox mDraftErase;
    private ImageButton mDraftClear;
    private List<Request<?>> mTasks;
    private View mDrag;
    private ImageView mHandle;
    private ImageView mTraggle;
    private LinearLayout mLinearPop;

    private LinearLayout mLinearTouch;

    private boolean mAnswersheet;
    private boolean mDraft;

    /**
     * mCurrentStart is when timing of the current question began. mAdjustStart is a virtual start,
     * pushed forward by each finished pause, so now minus mAdjustStart is the active exam time.
     * mPauseTime is 0 while running, otherwise the moment the pause began.
     */
    private long mCurrentStart;
    private long mAdjustStart;
    private long mPauseTime;

    /**
     * Reasons a pause is already being handled. While any of them is set, the pause click does not
     * open the pause screen.
     */
    private boolean mQuit;
    private boolean mAlert;
    private boolean mExpire;
    private boolean mRest;

    /**
     * mAlertTime is how much remaining time triggers the reminder. mAlerted and mExpired make the
     * reminder and the expiry screen fire only once.
     */
    private long mAlertTime;
    private boolean mAlerted;
    private boolean mExpired;

    // 判断当前是不是新高端模拟考试
    boolean isHigh;

    /**
     * mFavorite maps a question id to its bookmark state; a missing key means the state is
     * unknown. mFavoriteLoading maps an id to whether a state query is in flight.
     */
    private SparseBooleanArray mFavorite;
    private SparseBooleanArray mFavoriteLoading;
    private PopupWindow pop;
    private SeekBar brightnessSeek;
    /**
     * -1 means no brightness was chosen. Otherwise it holds the seek bar progress, 0 to 99.
     */
    private int mBrightness=-1;

    private AlertDialog progress;
    private Runnable mFavoriteRunnable = new Runnable() {
        @Override
        public void run() {
            MessageUtil.showToastTextOnly(QuestionExamineActivityV2.this, "正在收藏…");
        }

    };

    private Runnable mUnfavoriteRunnable = new Runnable() {
        @Override
        public void run() {
            MessageUtil.showToastTextOnly(QuestionExamineActivityV2.this, "正在取消收藏…");
        }

    };
    /**
     * -1 when the intent carries no step id. The time reminder only runs in that case.
     */
    int mStepId;
    int mPackageId;
    /**
     * Clock tick. It shows remaining time, fires the low-time reminder and the expiry screen, and
     * reschedules itself once a second.
     */
    final Runnable mTimeRunnable = new Runnable() {

        @Override
        public void run() {
            // While paused the tick stops and doesn't reschedule; resuming posts it again.
            if (mPauseTime != 0L) {
                return;
            }

            long now = System.currentTimeMillis();
            long used = now - mAdjustStart;

            // The clock is paused before the dialog is shown, and both ways of closing the dialog
            // clear mAlert and resume. mAlert being set keeps the pause click from also opening
            // the pause screen.
            if (mTotalTime - used < mAlertTime && !mAlerted
                    && -1 == mStepId) {
                mAlerted = true;
                mAlert = true;

                if (mPauseTime == 0L) {
                    findViewById(R.id.button_pause).performClick();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(QuestionExamineActivityV2.this);
                builder.setTitle("时间提醒");
                builder.setMessage(String.format("只剩 %d 分钟喽！", mAlertTime / 1000 / 60));
                builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mAlert = false;
                        if (mPauseTime != 0L) {
                            findViewById(R.id.button_pause).performClick();
                        }
                    }

                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mAlert = false;
                        if (mPauseTime != 0L) {
                            findViewById(R.id.button_pause).performClick();
                        }
                    }

                });

                AlertDialogUtils.updateDialogTheme(builder.show());
            }

            // Before the limit the display counts down. After it, the display counts overtime
            // upward in the expired colour, and the expiry screen is opened once with request code
            // 3.
            if (used < mTotalTime) {
                used = mTotalTime - used;
                mTime.setTextColor(getResources().getColor(isNight?R.color.list_text_gray:R.color.text_white));
            } else {
                if (!mExpired) {
                    mExpired = true;
                    mExpire = true;

                    Intent intent = new Intent(QuestionExamineActivityV2.this, QuestionExpiredActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivityForResult(intent, 3);
                }

                used -= mTotalTime;
                mTime.setTextColor(getResources().getColor(R.color.exam_time_expired));
            }

            // For example, 3,725,000 ms is shown as 01:02:05.
            long hour = used / 1000 / 60 / 60;
            long minute = used / 1000 / 60 % 60;
            long second = used / 1000 % 60;

            mTime.setText(String.format("%02d:%02d:%02d", hour, minute, second));

            // align the next tick with the elapsed time, not the displayed one
            mHandler.postDelayed(this, 1000L - ((now - mAdjustStart) % 1000));
        }
    };

    /**
     * Opens the rest screen with request code 2 after the configured rest interval. mRest is set
     * first, so the pause that onPause triggers when the rest screen covers this one does not also
     * open the pause screen.
     */
    final Runnable mRestRunnable = new Runnable() {

        @Override
        public void run() {
            mRest = true;

            Intent intent = new Intent(QuestionExamineActivityV2.this, RestActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent, 2);
        }

    };

    /**
     * The theme must be chosen before the content view is inflated, because Android applies a
     * theme only to views created after setTheme.
     */
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        SharedPreferences sp = getSharedPreferences(SETTING_PREF, MODE_PRIVATE);
        isNight = sp.getBoolean("Mode",false);
		if (!isNight) {
            setTheme(R.style.V2_ExamTheme_Day);
        } else {
            setTheme(R.style.V2_ExamTheme_Night);
        }
        setContentView(R.layout.activity_question);
        mQuestion = findViewById(R.id.question);
        mPagerStem = (ViewPager) findViewById(R.id.pager_stem);
        mPagerInfo = (ViewPager) findViewById(R.id.pager_info);
        mDrag = findViewById(R.id.drag);
        mTraggle = (ImageView) findViewById(R.id.imageview_traggle);
        mLinearPop = (LinearLayout)findViewById(R.id.linaerlayout_pop);

        // Stored reading settings; the defaults are background 0, font 1 and size 16.
        backgroundId = sp.getInt("BackGround", 0);
        mTextFont = sp.getInt("TextFont", 1);
        mTextSize = sp.getFloat("TextSize", 16);

        // The font radio is checked before its listener is attached further down, so restoring it
        // does not trigger a restart.
        if(mTextFont==1){
            ((RadioButton) findViewById(R.id.button_font_default)).setChecked(true);
        } else if(mTextFont==2){
            ((RadioButton) findViewById(R.id.button_font_android)).setChecked(true);
        }

        ((RadioButton) findViewById(R.id.button_font_default)).setTypeface(DEFAULT);
        ((RadioButton) findViewById(R.id.button_font_android)).setTypeface(ANDROID);

        mCurrentIndex = 0;
        mIsFresh = getIntent().getBooleanExtra(ISFRESH, false);

        Intent intent = getIntent();
        mStepId = intent.getIntExtra(getString(R.string.key_step_id), -1);
        mPackageId = intent.getIntExtra(getString(R.string.key_plan_package_id), -1);
        isHigh = intent.getBooleanExtra(getString(R.string.key_is_high), false);

        mPaper = (ExamSpecial) intent.getSerializableExtra(PAPER);
        mExamType = intent.getIntExtra(TYPE, 0);
        mSmart = intent.getBooleanExtra(SMART, false);
        mQuestionKey = intent.getLongExtra(QUESTION_KEY, 0);

        // If either cached map is missing, setup stops here and only the layout is shown.
        mStemMap = ExamineHelper.getStem(mQuestionKey); //获取试题信息

        if (mStemMap == null) {
            return;
        }

        mInfoMap = ExamineHelper.getInfo(mQuestionKey); //获取试题答案解析

        if (mInfoMap == null) {
            return;
        }

        // Both maps are flattened in their iteration order. Stem pages and info pages are then
        // matched by id, not by position.
        mStemList = new ArrayList<>();

        for (List<QuestionStemBean> l : mStemMap.values()) {
            mStemList.addAll(l);
        }

        mInfoList = new ArrayList<>();

        for (List<QuestionInfoBean> l : mInfoMap.values()) {
            mInfoList.addAll(l);
        }

        int size = mInfoList.size();
        mAnswer = new SparseArrayCompat<String>(size);
        mUsedTime = new SparseArrayCompat<Long>(size);

        // Restarted by reFresh: the stored history is read and its entry removed, so each key is
        // used only once. The settings panel is reopened because the restart came from it.
        if (mIsFresh) {
            long historyKey = intent.getLongExtra(HISTORY_KEY, 0);

            mPracticeHistory = ExamHistoryHelper.getPracticeHistory(historyKey);
            mExamineHistory = ExamHistoryHelper.getExamineHistory(historyKey);
            ExamHistoryHelper.remove(historyKey);

            mLinearPop.setVisibility(View.VISIBLE);
            ((CheckBox) findViewById(R.id.button_background)).setChecked(true);

            splitPracticeHistory(mPracticeHistory);

            // Brightness chosen in the previous instance, applied below when the device brightness
            // is not in manual mode.
            mBrightness = getIntent().getIntExtra(BRIGHTNESS,-1);
        } else if (ExamineHelper.getTotalUsedTime() != null && ExamineHelper.getTotalUsedTime() > 0) {
            mExamineHistory = new ExamineHistory();
            mExamineHistory.setUsedTime(ExamineHelper.getTotalUsedTime());
            mExamineHistory.setBeginTime(System.currentTimeMillis());

            mPracticeHistory = new ArrayList<PracticeHistoryBean>();
            for (QuestionInfoBean info : mInfoList) {
                PracticeHistoryBean historyBean = new PracticeHistoryBean();
                historyBean.setQID(info.getQid());
                historyBean.setAnswer(info.getMyAnswer());
                historyBean.setUsedTime(info.getUsedTime());
                mPracticeHistory.add(historyBean);
            }
        }
        mLinearTouch = (LinearLayout) findViewById(R.id.linearlayout_touch);
        mLinearTouch.setOnTouchListener(this);

        brightnessSeek =(SeekBar) findViewById(R.id.seekbar);
        brightnessSeek.setMax(99);
        brightnessSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 to 99 maps to a window brightness of (p+1)/100, so the screen never
                // goes fully dark: p=0 gives 0.01 and p=99 gives 1.0.
                Window window = getWindow();
                WindowManager.LayoutParams layoutpars = window.getAttributes();
                layoutpars.screenBrightness = (float) (seekBar.getProgress()+1) /(seekBar.getMax()+1);
                mBrightness = seekBar.getProgress();
                window.setAttributes(layoutpars);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // When the system brightness mode is manual (0), the bar starts at the system level scaled
        // from 0–255 to 0–99; 128 gives 49. Setting the progress fires the listener above, which
        // applies it to the window.
        int normal = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        int screenMode = -1;
        try {
            screenMode = Settings.System.getInt(getContentResolver(), "screen_brightness_mode");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        if (screenMode == 0) {
            brightnessSeek.setProgress(normal * 99 / 255);
        } else if (mBrightness>0){
            brightnessSeek.setProgress(mBrightness);
        }

        mContent=findViewById(R.id.content);
        mContent.setDrawingCacheEnabled(true);
        // A custom background applies only in day mode; in night mode the theme's background
        // stays.
        if (!isNight) {
            int resId = R.color.white;
            switch (backgroundId) {
                case 0:
                    resId = R.color.white;
                    break;
                case 1:
                    resId = R.drawable.epub_bg_parchment;
                    break;
                case 2:
                    resId = R.drawable.epub_bg_green;
                    break;
                case 3:
                    resId = R.drawable.epub_bg_cyan;
                    break;
            }
            mContent.setBackgroundResource(resId);
            ((ImageButton) findViewById(R.id.btn_bgicon_theme_light)).setImageResource(R.drawable.exam_bgicon_theme_light);
        }else{
            ((ImageButton) findViewById(R.id.btn_bgicon_theme_light)).setImageResource(R.drawable.exam_bgicon_theme_night);
        }

        mFavorite = new SparseBooleanArray();
        mFavoriteLoading = new SparseBooleanArray();

        mTasks = new ArrayList<>();

        LayoutInflater inflater = getLayoutInflater();

        // Three custom action bars: the normal one with the clock, one for the draft pad, and one
        // for the answer sheet. The handlers below swap them with setCustomView.
        View actionbarView = inflater.inflate(R.layout.actionbar_question_practice, null);
        View actionbarDraft = inflater.inflate(R.layout.actionbar_question_draft, null);
        View actionbarAnswersheet = inflater.inflate(R.layout.actionbar_with_back, null);

        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setCustomView(actionbarView, params);


        ((TextView) actionbarAnswersheet.findViewById(R.id.textview_center)).setText(R.string.action_question_answersheet);

        mBack = (ImageView) actionbarView.findViewById(R.id.imagebutton_back);

        mType = (TextView) actionbarView.findViewById(R.id.question_type);
        mIndex = (TextView) actionbarView.findViewById(R.id.question_index);
        mTime = (TextView) actionbarView.findViewById(R.id.question_time);
        mHandle = (ImageView) actionbarView.findViewById(R.id.handle);

        mDraftClose = (ImageButton) actionbarDraft.findViewById(R.id.question_draft_close);
        mDraftErase = (CheckBox) actionbarDraft.findViewById(R.id.question_draft_erase);
        mDraftClear = (ImageButton) actionbarDraft.findViewById(R.id.question_draft_clear);

        findViewById(R.id.btn_bgicon_parchment).setOnClickListener(this);
        findViewById(R.id.btn_bgicon_green).setOnClickListener(this);
        findViewById(R.id.btn_bgicon_theme_light).setOnClickListener(this);
        findViewById(R.id.btn_bgicon_ink).setOnClickListener(this);
        findViewById(R.id.btn_bgicon_scrub).setOnClickListener(this);

        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });

        actionbarAnswersheet.findViewById(R.id.imagebutton_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });

        // Dragging resizes the stem pager, clamped between the drag handle's height and the whole
        // question area. On release, the info adapter learns the remaining height for the current
        // page, so setStemParams restores this split when the page is shown again.
        mDrag.setOnTouchListener(new View.OnTouchListener() {
            private float startY;
            private int startHeight;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i(TAG, "onTouch");

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startY = event.getRawY();

                        ViewGroup.LayoutParams params = mPagerStem.getLayoutParams();
                        startHeight = params.height;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        int minHeight = mDrag.getHeight();
                        int maxHeight = mQuestion.getHeight();

                        float y = event.getRawY();

                        params = mPagerStem.getLayoutParams();

                        // Height follows the finger from where the drag began. Starting at 300 px
                        // and moving down 120 px gives 420 px before clamping.
                        params.height = (int) (startHeight + y - startY);

                        if (params.height < minHeight) {
                            params.height = minHeight;
                        } else if (params.height > maxHeight) {
                            params.height = maxHeight;
                        }

                        mPagerStem.setLayoutParams(params);

                        mInfoAdapter.updateQuestionHeight(mPagerInfo.getCurrentItem(),mQuestion.getHeight() - params.height);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        minHeight = mDrag.getHeight();
                        maxHeight = mQuestion.getHeight();

                        y = event.getRawY();

                        params = mPagerStem.getLayoutParams();

                        params.height = (int) (startHeight + y - startY);

                        if (params.height < minHeight) {
                            params.height = minHeight;
                        } else if (params.height > maxHeight) {
                            params.height = maxHeight;
                        }

                        mPagerStem.setLayoutParams(params);
                        break;
                }

                return true;
            }

        });

        final View draft = findViewById(R.id.draft);
        final PaintView paint = (PaintView) findViewById(R.id.paint);

        mDraftClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing goes through the draft button so the icon, visibility and action bar
                // change together.
                if (mDraft) {
                    findViewById(R.id.button_draft).performClick();
                }
            }

        });

        mDraftErase.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mode 1 erases and mode 0 draws.
                paint.setMode(isChecked ? 1 : 0);
            }

        });

        mDraftClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(QuestionExamineActivityV2.this);
                builder.setMessage("您确定要清除全部草稿吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        paint.clear();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                AlertDialogUtils.updateDialogTheme(builder.show());
            }
        });

        mPagerStem.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The first info page whose id matches this stem is selected. A multi-question
                // stem matches on the shared multi id, any other stem on the question id.
                int index = position;
                int current = mPagerInfo.getCurrentItem();

                QuestionStemBean bean = mStemList.get(index);

                int id = bean.getId();
                boolean isMulti = bean.isMulti();

                int size = mInfoList.size();

                // If the visible info page already belongs to this stem, nothing moves. This stops
                // the two page listeners from selecting each other back and forth.
                if (current >= 0) {
                    QuestionInfoBean info = mInfoList.get(current);

                    if (id == (isMulti ? info.getMultiId() : info.getQid())) {
                        return;
                    }
                }

                for (int i = 0; i < size; i++) {
                    QuestionInfoBean info = mInfoList.get(i);

                    if (id == (isMulti ? info.getMultiId() : info.getQid())) {
                        mPagerInfo.setCurrentItem(i);
                        break;
                    }
                }

                // Stem text is optional; without it the stem pager and drag handle are hidden and
                // the info pager loses its tinted backdrop.
                if (bean != null && !TextUtils.isEmpty(bean.getStem())) {
                    mPagerStem.setVisibility(View.VISIBLE);
                    mDrag.setVisibility(View.VISIBLE);
                    if (isNight) {
                        mPagerInfo.setBackgroundColor(getResources().getColor(R.color.background_light_dark));
                    } else {
                        mPagerInfo.setBackgroundColor(getResources().getColor(R.color.background_white_transparent));
                    }
                } else {
                    mPagerStem.setVisibility(View.GONE);
                    mDrag.setVisibility(View.GONE);
                    mPagerInfo.setBackgroundColor(0x00000000);
                }
            }

        });

        mPagerInfo.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Applies any height saved for this page before the rest of the page switch.
                setStemParams(position);

                long now = System.currentTimeMillis();

                // Time since mCurrentStart is added to the page being left. Staying 40 s on page
                // 3, which already held 25,000 ms, leaves 65,000 ms there. After submission
                // (mEndTime set) no more time is added.
                if (mEndTime == 0L && mCurrentIndex >= 0) {
                    long used = now - mCurrentStart;

                    Long time = mUsedTime.get(mCurrentIndex);

                    if (time == null) {
                        mUsedTime.put(mCurrentIndex, used);
                    } else {
                        mUsedTime.put(mCurrentIndex, time + used);
                    }
                }

                int index = mPagerStem.getCurrentItem();
                int current = position;

                mCurrentIndex = current;

                updateCategoryButtons();

                // The draft canvas is cleared per question, so notes don't carry over to the next
                // page.
                paint.clear();

                mCurrentStart = now;

                int resId;

                // Unknown type codes fall through to the single-choice label.
                switch (mInfoList.get(current).getType()) {
                    default:
                    case 0:
                        resId = R.string.question_type_single;
                        break;
                    case 1:
                        resId = R.string.question_type_multi;
                        break;
                    case 2:
                        resId = R.string.question_type_judge;
                        break;
                    case 3:
                        resId = R.string.question_type_indefinite;
                        break;
                    case 4:
                        resId = R.string.question_type_comprehensive;
                        break;
                    case 5:
                        resId = R.string.question_type_case;
                        break;
                    case 13:
                        resId = R.string.question_type_short_answer;
                        break;
                    case 14:
                        resId = R.string.question_type_fill_blank;
                        break;
                    case 15:
                        resId = R.string.question_type_design;
                        break;
                    case 16:
                        resId = R.string.question_type_writing;
                        break;
                    case 17:
                        resId = R.string.question_type_comprehensive_analysis;
                        break;
                }

                mType.setText(resId);
                mIndex.setText((current + 1) + "/" + mInfoList.size());

                QuestionInfoBean info = mInfoList.get(current);

                Button favorite = (Button) findViewById(R.id.favorite);

                int id = info.getQid();

                // Unknown state starts a query unless one is already in flight for this id; known
                // state restyles the button at once.
                if (mFavorite.indexOfKey(id) < 0) {
                    if (!mFavoriteLoading.get(id)) {
                        CheckFavoriteTask task = new CheckFavoriteTask(id, info.getCategoryId20());
                        task.execute();
                        mTasks.add(task);
                    }
                } else {
                    if (mFavorite.get(id)) {
                        favorite.setText(R.string.action_question_unfavorite_new);

                        if(isNight){
                            favorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.exam_practice_unfavorite_dark, 0, 0);
                        }else{
                            favorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.exam_practice_favorite_press, 0, 0);
                        }
                    } else {
                        favorite.setText(R.string.action_question_favorite);
                        favorite.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableFromAttr(R.attr.exam_practice_favorite), null, null);
                    }
                }

                QuestionStemBean bean = null;

                // If the stem pager already shows this question's stem, nothing else changes.
                // Otherwise the matching stem is searched for, and the move is animated only while
                // the stem pager is visible.
                if (index >= 0) {
                    bean = mStemList.get(index);

                    id = bean.getId();
                    boolean isMulti = bean.isMulti();

                    if (id == (isMulti ? info.getMultiId() : info.getQid())) {
                        return;
                    }
                }

                int size = mStemList.size();

                for (int i = 0; i < size; i++) {
                    QuestionStemBean temp = mStemList.get(i);

                    id = temp.getId();
                    boolean isMulti = temp.isMulti();

                    if (id == (isMulti ? info.getMultiId() : info.getQid())) {
                        bean = temp;
                        mPagerStem.setCurrentItem(i, mPagerStem.getVisibility() != View.GONE);
                        break;
                    }
                }

                // Stem visibility is worked out again for the newly shown stem, the same way as in
                // the stem pager listener.
                if (TextUtils.isEmpty(bean.getStem())) {
                    mPagerStem.setVisibility(View.GONE);
                    mDrag.setVisibility(View.GONE);
                    mPagerInfo.setBackgroundColor(0x00000000);
                } else {
                    mPagerStem.setVisibility(View.VISIBLE);
                    mDrag.setVisibility(View.VISIBLE);
                    if (isNight) {
                        mPagerInfo.setBackgroundColor(getResources().getColor(R.color.background_light_dark));
                    } else {
                        mPagerInfo.setBackgroundColor(getResources().getColor(R.color.background_white_transparent));
                    }
                }
            }

        });

        // Shows or hides the answer sheet. Opening it pauses the clock; mAnswersheet is set first,
        // so the pause doesn't open the pause screen. Closing it resumes if paused.
        findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mLinearPop.getVisibility() == View.VISIBLE) {
                    ((CheckBox) findViewById(R.id.button_background)).setChecked(false);
                }

                // Once a submission has begun, the sheet no longer opens or closes.
                if (mEndTime != 0L) {
                    return;
                }

                if (mAnswersheet) {
                    mAnswersheet = false;

                    findViewById(R.id.answersheet_layout).setVisibility(View.GONE);
                    if (mPauseTime != 0L) {
                        findViewById(R.id.button_pause).performClick();
                    }

                    actionbar.setCustomView(actionbarView, params);

                } else {
                    mAnswersheet = true;
                    ((TextView) findViewById(R.id.type)).setText(mPaper.getPaperName());

                    // The sheet is rebuilt from current answers every time it opens, so it always
                    // matches the latest state.
                    ArrayList<AnswerSheetBean> list = buildAnswerSheet();
                    ((ListView) findViewById(R.id.answersheet)).setDivider(null);
                    ((ListView) findViewById(R.id.answersheet)).setAdapter(new ExamAnswersheetAdapter(QuestionExamineActivityV2.this, mInfoMap, list,false,QuestionExamineActivityV2.this));

                    findViewById(R.id.answersheet_layout).setVisibility(View.VISIBLE);
                    if (mPauseTime == 0L) {
                        findViewById(R.id.button_pause).performClick();
                    }

                    actionbar.setCustomView(actionbarAnswersheet, params);
                }
            }

        });

        // Final submission. It asks for confirmation when some questions have no answer and
        // submits at once when all are answered.
        findViewById(R.id.button_submit2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mEndTime != 0L) {
                    return;
                }

                int count = getEmptyCount();

                if (count == 0) {
                    doSubmit();

                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(QuestionExamineActivityV2.this);
                builder.setMessage("还有" + count + "道没做, 是否提交?");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doSubmit();
                    }

                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }

                });

                AlertDialogUtils.updateDialogTheme(builder.show());
            }

        });

        // Toggles the pause state. Every pause and resume, whether the user tapped it or code
        // triggered it, goes through this handler.
        findViewById(R.id.button_pause).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mLinearPop.getVisibility() == View.VISIBLE) {
                    ((CheckBox) findViewById(R.id.button_background)).setChecked(false);
                }

                if (mEndTime != 0L) {
                    return;
                }

                // Resuming pushes mAdjustStart forward by the pause length; a 30 s pause adds
                // 30,000 ms. The current question's timing restarts now, and the rest reminder is
                // rescheduled for a full interval.
                if (mPauseTime != 0L) {
                    long now = System.currentTimeMillis();

                    long time = now - mPauseTime;

                    mCurrentStart = now;

                    mPauseTime = 0L;

                    if (mAdjustStart != 0L) {
                        mAdjustStart += time;

                        mHandler.post(mTimeRunnable);
                    }

                    mHandler.removeCallbacks(mRestRunnable);

                    if (MotoonApplication.getInstance().getRestTime() > 0) {
                        mHandler.postDelayed(mRestRunnable, MotoonApplication.getInstance().getRestTime() * 60L * 1000L);
                    }
                } else {
                    // Pausing first adds the current question's time, so time spent paused is
                    // never charged to a question.
                    long now = System.currentTimeMillis();

                    if (mUsedTime != null ) {
                        long used = now - mCurrentStart;
                        Long time = mUsedTime.get(mCurrentIndex);

                        if (time == null) {
                            mUsedTime.put(mCurrentIndex, used);
                        } else {
                            mUsedTime.put(mCurrentIndex, time + used);
                        }
                    }

                    mPauseTime = now;

                    // The pause screen opens only for a plain pause, not when another screen or
                    // dialog is already the reason for pausing.
                    if (!mAnswersheet && !mRest && !mAlert && !mExpire && !mQuit) {
                        Intent intent = new Intent(QuestionExamineActivityV2.this, QuestionPauseActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivityForResult(intent, 1);
                    }

                    mHandler.removeCallbacks(mRestRunnable);
                }
            }

        });

        findViewById(R.id.favorite).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag stays set only when the user isn't logged in. The next onPause then
                // consumes it once and skips the automatic pause.
                isFavoriteClick=true;
                if (!UserInfoUtils.isLoggedInUser()) {
                    return;
                }
                isFavoriteClick=false;

                if (mLinearPop.getVisibility() == View.VISIBLE) {
                    ((CheckBox) findViewById(R.id.button_background)).setChecked(false);
                }

                int index = mPagerInfo.getCurrentItem();

                if (index >= 0) {
                    QuestionInfoBean info = mInfoList.get(index);

                    // Without a known state the bookmark can't be toggled, so only a notice is
                    // shown. Otherwise the button is disabled until the request ends, which
                    // prevents a second toggle while one is in flight.
                    if (mFavorite.indexOfKey(info.getQid()) < 0) {
                        MessageUtil.showToastTextOnly(QuestionExamineActivityV2.this, "当前无法使用收藏功能");
                    } else if (mFavorite.get(info.getQid())) {
                        findViewById(R.id.favorite).setEnabled(false);

                        UnfavoriteTask task = new UnfavoriteTask(info.getQid());
                        task.execute();
                        mTasks.add(task);
                    } else {
                        findViewById(R.id.favorite).setEnabled(false);

                        FavoriteTask task = new FavoriteTask(info.getQid(), info.getCategoryId20());
                        task.execute();
                        mTasks.add(task);
                    }
                }
            }

        });

        ((CheckBox) findViewById(R.id.button_background)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            // Hiding the settings panel also hides the marker image shown with it.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mLinearPop.setVisibility(View.VISIBLE);
                } else {
                    mTraggle.setVisibility(View.INVISIBLE);
                    mLinearPop.setVisibility(View.INVISIBLE);
                }
            }

        });

        findViewById(R.id.button_size_plus).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // The size grows in steps of 2 while below 20, so from the default 16 it goes 18
                // then 20 and stops. Each change is saved and the screen restarts so the adapters
                // pick it up.
                if (mTextSize<20){
                    SharedPreferences sp = getSharedPreferences(SETTING_PREF, MODE_PRIVATE);
                    mTextSize +=2.0f;
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putFloat("TextSize", mTextSize);
                    editor.commit();
                    reFresh();
                }

            }
        });

        findViewById(R.id.button_size_minus).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // The size shrinks in steps of 2 while above 12, with 12 as the lowest value.
                if (mTextSize>12){
                    SharedPreferences sp = getSharedPreferences(SETTING_PREF, MODE_PRIVATE);
                    mTextSize -=2.0f;
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putFloat("TextSize", mTextSize);
                    editor.commit();
                    reFresh();
                }
            }
        });

        ((RadioButton) findViewById(R.id.button_font_default)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the newly checked button acts; the one being unchecked also fires but is
                // ignored. The choice is saved and the screen restarts.
                if (isChecked) {
                    SharedPreferences sp = getSharedPreferences(SETTING_PREF, MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("TextFont", 1);
                    editor.commit();
                    reFresh();
                }
            }

        });

        ((RadioButton) findViewById(R.id.button_font_android)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SharedPreferences sp = getSharedPreferences(SETTING_PREF, MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("TextFont", 2);
                    editor.commit();
                    reFresh();
                }
            }

        });

        findViewById(R.id.button_draft).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mLinearPop.getVisibility() == View.VISIBLE) {
                    ((CheckBox) findViewById(R.id.button_background)).setChecked(false);
                }

                // The draft pad can't be toggled while the exam is paused.
                if (mPauseTime != 0L) {
                    return;
                }

                if (mDraft) {
                    if(isNight){
                        ((Button) v).setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.question_draft_night,0,0);
                    }else{
                        ((Button) v).setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.question_draft_day,0,0);
                    }
                    mDraft = false;

                    draft.setVisibility(View.GONE);

                    actionbar.setCustomView(actionbarView, params);
                } else {
                    if(isNight){
                        ((Button) v).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.question_draft_dark_press, 0, 0);
                    }else{
                        ((Button) v).setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.question_draft_pressed,0,0);
                    }
                    mDraft = true;

                    draft.setVisibility(View.VISIBLE);

                    actionbar.setCustomView(actionbarDraft, params);
                }
            }

        });

        // Font and size are passed in at construction, which is why changing either needs a
        // restart. The info adapter also gets the practice history and reports page heights back
        // through getHeightCallback.
        mStemAdapter = new QuestionExamStemPagerAdapter(getSupportFragmentManager(), mStemMap,mTextFont,mTextSize);
        mInfoAdapter = new QuestionExamPagerAdapter(getSupportFragmentManager(), mInfoMap, mPracticeHistory,mTextFont,mTextSize);
        mInfoAdapter.setGetHeightCallback(this);

        mPagerStem.setAdapter(mStemAdapter);
        mPagerInfo.setAdapter(mInfoAdapter);
        mPagerInfo.setVisibility(View.VISIBLE);

        mPagerInfo.setVisibility(View.VISIBLE);

        // ViewPager doesn't report its first page through onPageSelected, so the stem, type label
        // and favorite state for page 0 are set up here by hand.
        QuestionStemBean qs = mStemList.get(0);
        if (qs != null && !TextUtils.isEmpty(qs.getStem())) {
            mPagerStem.setVisibility(View.VISIBLE);
            mDrag.setVisibility(View.VISIBLE);
            if (isNight) {
                mPagerInfo.setBackgroundColor(getResources().getColor(R.color.background_light_dark));
            } else {
                mPagerInfo.setBackgroundColor(getResources().getColor(R.color.background_white_transparent));
            }
            setStemParams(0);
        } else {
            mPagerStem.setVisibility(View.GONE);
            mDrag.setVisibility(View.GONE);
            mPagerInfo.setBackgroundColor(0x00000000);
        }

        QuestionInfoBean info = mInfoList.get(0);

        int resId;

        switch (info.getType()) {
            default:
            case 0:
                resId = R.string.question_type_single;
                break;
            case 1:
                resId = R.string.question_type_multi;
                break;
            case 2:
                resId = R.string.question_type_judge;
                break;
            case 3:
                resId = R.string.question_type_indefinite;
                break;
            case 4:
                resId = R.string.question_type_comprehensive;
                break;
            case 5:
                resId = R.string.question_type_case;
                break;
            case 13:
                resId = R.string.question_type_short_answer;
                break;
            case 14:
                resId = R.string.question_type_fill_blank;
                break;
            case 15:
                resId = R.string.question_type_design;
                break;
            case 16:
                resId = R.string.question_type_writing;
                break;
            case 17:
                resId = R.string.question_type_comprehensive_analysis;
                break;
        }

        mType.setText(resId);
        mIndex.setText((mCurrentIndex + 1) + "/" + mInfoList.size());

        Button favorite = (Button) findViewById(R.id.favorite);

        int id = info.getQid();

        if (mFavorite.indexOfKey(id) < 0) {
            if (!mFavoriteLoading.get(id)) {
                CheckFavoriteTask task = new CheckFavoriteTask(info.getQid(), info.getCategoryId20());
                task.execute();
                mTasks.add(task);
            }
        } else {
            if (mFavorite.get(id)) {
                favorite.setText(R.string.action_question_unfavorite_new);
                if(isNight){
                    favorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.exam_practice_unfavorite_dark, 0, 0);
                }else{
                    favorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.exam_practice_favorite_press, 0, 0);
                }
            } else {
                favorite.setText(R.string.action_question_favorite);
                favorite.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableFromAttr(R.attr.exam_practice_favorite), null, null);
            }
        }

        QuestionStemBean stem = mStemList.get(0);

        if (stem != null && !TextUtils.isEmpty(stem.getStem())) {
            mPagerStem.setVisibility(View.VISIBLE);
            mDrag.setVisibility(View.VISIBLE);
            if (isNight) {
                mPagerInfo.setBackgroundColor(getResources().getColor(R.color.background_light_dark));
            } else {
                mPagerInfo.setBackgroundColor(getResources().getColor(R.color.background_white_transparent));
            }
        } else {
            mPagerStem.setVisibility(View.GONE);
            mDrag.setVisibility(View.GONE);
            mPagerInfo.setBackgroundColor(0x00000000);
        }

        // Sets mBeginTime, mAdjustStart and mCurrentStart, and may move to the saved page. This
        // has to happen before the elapsed time is used below.
        restoreFromHistory();

        // The reminder threshold depends on the total: more than 60 minutes gives 30, more than 30
        // gives 10, otherwise 5. A 90-minute paper reminds at 30 minutes left. Both flags start
        // from the restored elapsed time, so a resumed session doesn't repeat a reminder or the
        // expiry screen that has already passed.
        if (mPaper.getTotalTime() != null) {
            mTotalTime = mPaper.getTotalTime() * 60L * 1000L;

            if (mTotalTime > 60 * 60 * 1000) {
                mAlertTime = 30 * 60 * 1000;
            } else if (mTotalTime > 30 * 60 * 1000) {
                mAlertTime = 10 * 60 * 1000;
            } else {
                mAlertTime = 5 * 60 * 1000;
            }

            long now = System.currentTimeMillis();
            long used = now - mAdjustStart;

            mAlerted = mTotalTime - used < mAlertTime;

            mExpired = used > mTotalTime;
        }

        // Starts the clock and the rest reminder, then builds the category buttons and disables
        // the one for the current page.
        mHandler.post(mTimeRunnable);

        findViewById(R.id.bottom).setVisibility(View.VISIBLE);

        mHandler.removeCallbacks(mRestRunnable);

        if (MotoonApplication.getInstance().getRestTime() > 0) {
            mHandler.postDelayed(mRestRunnable, MotoonApplication.getInstance().getRestTime() * 60L * 1000L);
        }

        buildCategory();
        updateCategoryButtons();
    }

    /**
     * Uses the height the info adapter stored for this page. If the user dragged the divider, the
     * stored split is used exactly; otherwise the stem gets at least a third of the question area,
     * as in getHeightCallback.
     */
    private void setStemParams(int pos) {
        HeightEntity heightEntity  = mInfoAdapter.getQuestionHeight(pos);
        if (heightEntity != null) {
            ViewGroup.LayoutParams stemParams = mPagerStem.getLayoutParams();
            stemParams.height = heightEntity.isChanged()? (mQuestion.getHeight() - heightEntity.getHeight()): (mQuestion.getHeight() - heightEntity.getHeight() > mQuestion.getHeight() / 3 ? (mQuestion.getHeight() - heightEntity.getHeight()) : (mQuestion.getHeight() / 3));
            mPagerStem.setLayoutParams(stemParams);
        }
    }

    /**
     * 初始化答题信息
     *
     * @param mlist
     */
    private void splitPracticeHistory(List<PracticeHistoryBean> mlist) {
        // Fills answers and times by list position, which matches how buildPracticeHistory writes
        // them. Stored seconds become milliseconds.
        if (mlist != null) {
            int size = mlist.size();
            for (int i = 0; i < size; i++) {
                mAnswer.put(i, mlist.get(i).getAnswer());
                Log.i("splitAnswerSheet", "getAnswer= " + mlist.get(i).getAnswer());
                mUsedTime.put(i, mlist.get(i).getUsedTime() * 1000L);
            }
        }
    }

    /**
     * Resolves a drawable from the current theme, so day and night themes can give the favorite
     * icon different images.
     */
    private Drawable getDrawableFromAttr(int resid) {
        int[] attrs = new int[]{resid};
        TypedArray ta = obtainStyledAttributes(attrs);
        Drawable drawableFromTheme = ta.getDrawable(0);
        ta.recycle();
        return drawableFromTheme;
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled and every posted tick, reminder and toast is removed, so
        // none of them runs against a destroyed screen.
        super.onDestroy();

        if (mTasks != null && mTasks.size() > 0) {
            for (Request<?> task : mTasks) {
                task.cancel();
            }
        }

        mHandler.removeCallbacksAndMessages(null);
    }
    private boolean isFavoriteClick=false;
    /**
     * Leaving the screen, for example to another app, pauses the exam unless it is already paused
     * or finishing. The one exception is the flag set by a favorite tap from a user who isn't
     * logged in.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mPauseTime==0L&&!isFinishing()) {
            if(!isFavoriteClick)
              findViewById(R.id.button_pause).performClick();
            else
                isFavoriteClick=false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes whatever overlay is open, in order: settings panel, category list,
        // draft pad, answer sheet. Only when none is open does it quit the exam.
        if (((CheckBox) findViewById(R.id.button_background)).isChecked()) {
            ((CheckBox) findViewById(R.id.button_background)).setChecked(false);
            return;
        }

        if (findViewById(R.id.category_view).getVisibility() == View.VISIBLE) {
            mHandle.performClick();

            return;
        }

        if (mDraft) {
            mDraftClose.performClick();

            return;
        }

        if (mAnswersheet) {
            findViewById(R.id.button_submit).performClick();

            return;
        }

        // mQuit is set before pausing so the pause screen does not open on the way out.
        mQuit = true;

        if (mPauseTime == 0L) {
            findViewById(R.id.button_pause).performClick();
        }

        sendEcamsStatus(0);

        // A normal exam records the unfinished paper on the server, which then closes the screen.
        // A smart exam just drops its cached questions and closes.
        if (!mSmart) {
            SubmitUnfinishedExamineTask task = new SubmitUnfinishedExamineTask(0);
            task.execute();
            mTasks.add(task);
        } else {
            ExamineHelper.remove(mQuestionKey);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Pause screen (1): cancel resumes, OK quits the same way back does. Rest screen (2):
        // always resumes. Expiry screen (3): cancel resumes, OK opens the answer sheet, which
        // leaves the clock paused.
        if (requestCode == 1) {
            if (resultCode == RESULT_CANCELED) {
                if (mPauseTime != 0L) {
                    findViewById(R.id.button_pause).performClick();
                }
            } else if (resultCode == RESULT_OK) {
                if (!mSmart) {
                    SubmitUnfinishedExamineTask task = new SubmitUnfinishedExamineTask(0);
                    task.execute();
                    mTasks.add(task);
                } else {
                    ExamineHelper.remove(mQuestionKey);
                    finish();
                }
            }
        } else if (requestCode == 2) {
            mRest = false;

            if (mPauseTime != 0L) {
                findViewById(R.id.button_pause).performClick();
            }
        } else if (requestCode == 3) {
            mExpire = false;

            if (resultCode == RESULT_CANCELED) {
                if (mPauseTime != 0L) {
                    findViewById(R.id.button_pause).performClick();
                }
            } else if (resultCode == RESULT_OK) {
                if (!mAnswersheet) {
                    findViewById(R.id.button_submit).performClick();
                }
            }
        }
    }

    @Override
    public void onQuestionAnswered(String answer, boolean force) {

        // Answers are ignored after submission began or before a page is current.
        if (mEndTime != 0L || mPagerInfo == null || mCurrentIndex < 0) {
            return;
        }

        QuestionInfoBean info = mInfoList.get(mCurrentIndex);

        Log.i("", "qid=" + info.getQid() + ", answer=" + answer + ", realanswer=" + info.getAnswer());
        mAnswer.put(mCurrentIndex, answer);
        // Single-choice (0) and true/false (2) questions advance by themselves once a non-empty
        // answer is given; other types advance only when force is set. On the last page the answer
        // sheet opens instead.
        if ((info.getType() == 0 || info.getType() == 2) && !TextUtils.isEmpty(answer) || force) {
            int page = mPagerInfo.getCurrentItem();
            int max = mPagerInfo.getAdapter().getCount();

            if(page>=max-1) {
                Log.i(TAG,"last answered");
                if (!mAnswersheet) {
                  findViewById(R.id.button_submit).performClick();
                }
            }else {
                mPagerInfo.setCurrentItem(Math.min(page + 1, max - 1), true);
            }
        }
    }

    private ArrayList<AnswerSheetBean> buildAnswerSheet() {
        return buildAnswerSheet(true);
    }

    /**
     * Seconds are rounded up when ceil is set, otherwise down. 1,001 ms gives 2 s rounded up or 1
     * s rounded down, and a question never visited gets 0. The answer is "" when none was given.
     */
    private ArrayList<AnswerSheetBean> buildAnswerSheet(boolean ceil) {
        if (mInfoList == null) {
            return null;
        }

        int size = mInfoList.size();
        ArrayList<AnswerSheetBean> list = new ArrayList<>(size);

        for (int i = 0; i < size; i++) {
            QuestionInfoBean info = mInfoList.get(i);

            AnswerSheetBean bean = new AnswerSheetBean();

            bean.setQid(info.getQid());
            bean.setAnswer(mAnswer.get(i, ""));
            bean.setCategoryId20(info.getCategoryId20());

            Long time = mUsedTime.get(i);

            if (time == null) {
                bean.setUsedTime(0);
            } else if (ceil) {
                bean.setUsedTime((int) ((time + 999) / 1000));
            } else {
                bean.setUsedTime((int) (time / 1000));
            }

            list.add(bean);
        }

        return list;
    }

    @Override
    public void onAnswerClicked(int position) {
        // Closing the sheet resumes the clock before jumping to the chosen question.
        if (mAnswersheet) {
            findViewById(R.id.button_submit).performClick();
        }

        mPagerInfo.setCurrentItem(position);
    }

    private int getEmptyCount() {
        if (mInfoList == null) {
            return 0;
        }

        int count = 0;
        int size = mInfoList.size();

        for (int i = 0; i < size; i++) {
            // A missing entry counts as unanswered, the same as an empty string.
            if (TextUtils.isEmpty(mAnswer.get(i, ""))) {
                count += 1;
            }
        }

        return count;
    }

    private void doSubmit() {
        long now = System.currentTimeMillis();

        // Time on the current question is added unless paused, since pausing already added it.
        if (mUsedTime != null && mPauseTime == 0L) {
            long used = now - mCurrentStart;

            Long time = mUsedTime.get(mCurrentIndex);

            if (time == null) {
                mUsedTime.put(mCurrentIndex, used);
            } else {
                mUsedTime.put(mCurrentIndex, time + used);
            }
        }

        // Setting mEndTime freezes answering and the buttons. The tick is removed so the display
        // stops.
        mEndTime = now;

        mHandler.removeCallbacks(mTimeRunnable);

        List<AnswerSheetBean> list = buildAnswerSheet();
        // The sheet is handed over through AnswerSheetHelper, and only its key goes in the intent.
        long answerKey = AnswerSheetHelper.put(list);

        Intent intent = new Intent(QuestionExamineActivityV2.this,  QuestionExamineReportActivityV2.class);
        intent.putExtra(PAPER, mPaper);
        intent.putExtra(QUESTION_KEY, mQuestionKey);
        intent.putExtra(ANSWER_KEY, answerKey);
        intent.putExtra(BEGINTIME, mBeginTime);
        intent.putExtra("EndTime", mEndTime);
        intent.putExtra(getString(R.string.key_step_id), mStepId);
        intent.putExtra(getString(R.string.key_is_high), isHigh);
        intent.putExtra(TYPE, mExamType);

        // The reported used time excludes any pause still in progress, as in the unfinished
        // submission.
        long adjustStart = mAdjustStart;

        if (mPauseTime != 0L) {
            adjustStart += (now - mPauseTime);
        }
        intent.putExtra(USEDTIME, (mEndTime - adjustStart));
        progress = AlertDialogUtils.showProgress(QuestionExamineActivityV2.this, "正在阅卷…");
        progress.show();
        // The report opens after a 500 ms progress dialog; this screen then finishes with
        // RESULT_OK.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (progress != null) {
                    progress.dismiss();
                }
                startActivity(intent);
                setResult(RESULT_OK);
                finish();
            }
        }, 500);
    }

    /**
     * Has three paths. After a restart it continues from the extras. When resuming a saved exam it
     * continues from mExamineHistory. A new exam starts every timestamp at now.
     */
    void restoreFromHistory() {
        long now = System.currentTimeMillis();

        if (mExamineHistory == null) {
            if (mIsFresh) {
                mBeginTime = getIntent().getLongExtra(BEGINTIME, now);

                long usedTime = getIntent().getLongExtra(USEDTIME, 0L);
                // Backdating mAdjustStart by the elapsed time makes the clock continue where it
                // stopped. After 600,000 ms used, mAdjustStart becomes now minus 600,000.
                mAdjustStart = now - usedTime;

                int currentIndex = getIntent().getIntExtra(CURRENTINDEX, 0);

                if (mPracticeHistory != null) {
                    int size = mInfoList.size();

                    for (int i = 0; i < size; i++) {
                        QuestionInfoBean info = mInfoList.get(i);

                        // Answers and times are matched by question id here and overwrite what
                        // splitPracticeHistory filled in by position.
                        for (PracticeHistoryBean history : mPracticeHistory) {
                            if (info.getQid() == history.getQid()) {
                                mUsedTime.put(i, history.getUsedTime() * 1000L);
                                mAnswer.put(i, history.getAnswer());

                                break;
                            }
                        }
                    }
                }

                if (currentIndex <= 0) {
                    mCurrentStart = now;
                } else {
                    mCurrentStart = now;

                    // Selecting the saved page fires the info listener. Since mCurrentStart was
                    // just set, the time added to page 0 there is close to zero.
                    mPagerInfo.setCurrentItem(currentIndex);
                }
            } else {
                mBeginTime = now;
                mAdjustStart = now;

                mCurrentStart = now;
            }
        } else {
            mBeginTime = mExamineHistory.getBeginTime();

            // The stored used time is in seconds.
            long usedTime = mExamineHistory.getUsedTime() * 1000L;
            mAdjustStart = now - usedTime;

            int lastDone = -1;
            int size = mInfoList.size();

            if (mPracticeHistory == null) {
                mCurrentStart = now;
            } else {
                for (int i = 0; i < size; i++) {
                    QuestionInfoBean info = mInfoList.get(i);

                    boolean done = false;

                    for (PracticeHistoryBean history : mPracticeHistory) {
                        if (info.getQid() == history.getQid()) {
                            mUsedTime.put(i, history.getUsedTime() * 1000L);
                            mAnswer.put(i, history.getAnswer());

                            done = !TextUtils.isEmpty(history.getAnswer());

                            break;
                        }
                    }

                    // lastDone ends as the highest index with a non-empty answer, not the count of
                    // answered questions.
                    if (done) {
                        lastDone = i;
                    }
                }

                if (lastDone < 0) {
                    mCurrentStart = now;
                } else {
                    mCurrentStart = now;

                    // The session reopens one past the last answered question, clamped to the last
                    // page. With 10 questions and index 9 answered, it stays on index 9.
                    int index = lastDone + 1;

                    if (index >= size) {
                        index = size - 1;
                    }

                    mPagerInfo.setCurrentItem(index);
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A tap on the content closes the settings panel, or else the category list. Returning
        // false lets the tap still reach the views underneath.
        if (mLinearPop.getVisibility() == View.VISIBLE) {
            ((CheckBox) findViewById(R.id.button_background)).setChecked(false);
        }else if (findViewById(R.id.category_view).getVisibility() == View.VISIBLE) {
            mHandle.performClick();
        }
        return false;
    }

    /**
     * Background buttons save a background index from 0 to 3 that matches the switch in onCreate.
     * In day mode the background changes in place. In night mode any background choice also
     * switches to day mode and restarts. The theme button only flips the mode and restarts.
     */
    public void onClick(View view) {
        SharedPreferences sp = getSharedPreferences(SETTING_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        switch (view.getId()) {
            case R.id.btn_bgicon_parchment:
                backgroundId = 0;
                if (!isNight) {
                    mContent.setBackgroundResource(R.color.white);
                    editor.putInt("BackGround", backgroundId);
                    editor.commit();
                } else {
                    editor.putBoolean("Mode", isNight ? false : true);
                    editor.putInt("BackGround", backgroundId);
                    editor.commit();
                    reFresh();
                }
                break;
            case R.id.btn_bgicon_green:
                backgroundId = 1;
                if (!isNight) {
                    mContent.setBackgroundResource(R.drawable.epub_bg_parchment);
                    editor.putInt("BackGround", backgroundId);
                    editor.commit();
                } else {
                    editor.putBoolean("Mode", isNight ? false : true);
                    editor.putInt("BackGround", backgroundId);
                    editor.commit();
                    reFresh();
                }
                break;
            case R.id.btn_bgicon_theme_light:
                editor.putBoolean("Mode", isNight ? false : true);
                editor.commit();
                reFresh();
                break;
            case R.id.btn_bgicon_ink:
                backgroundId = 2;
                if (!isNight) {
                    mContent.setBackgroundResource(R.drawable.epub_bg_green);
                    editor.putInt("BackGround", backgroundId);
                    editor.commit();
                } else {
                    editor.putBoolean("Mode", isNight ? false : true);
                    editor.putInt("BackGround", backgroundId);
                    editor.commit();
                    reFresh();
                }
                break;
            case R.id.btn_bgicon_scrub:
                backgroundId = 3;
                if (!isNight) {
                    mContent.setBackgroundResource(R.drawable.epub_bg_cyan);
                    editor.putInt("BackGround", backgroundId);
                    editor.commit();
                } else {
                    editor.putBoolean("Mode", isNight ? false : true);
                    editor.putInt("BackGround", backgroundId);
                    editor.commit();
                    reFresh();
                }
                break;
        }
    }

    private ArrayList<PracticeHistoryBean> buildPracticeHistory() {
        return buildPracticeHistory(true);
    }

    /**
     * Builds the same per-question data as buildAnswerSheet, with the same rounding, but in the
     * form reFresh stores and the restarted instance reads back.
     */
    private ArrayList<PracticeHistoryBean> buildPracticeHistory(boolean ceil) {
        if (mInfoList == null) {
            return null;
        }

        int size = mInfoList.size();
        ArrayList<PracticeHistoryBean> list = new ArrayList<>(size);

        for (int i = 0; i < size; i++) {
            QuestionInfoBean info = mInfoList.get(i);

            PracticeHistoryBean bean = new PracticeHistoryBean();

            bean.setQID(info.getQid());
            bean.setAnswer(mAnswer.get(i, ""));

            Long time = mUsedTime.get(i);

            if (time == null) {
                bean.setUsedTime(0);
            } else if (ceil) {
                bean.setUsedTime((int) ((time + 999) / 1000));
            } else {
                bean.setUsedTime((int) (time / 1000));
            }

            list.add(bean);
        }

        return list;
    }

    /**
     * 重新刷新页面，更新样式
     */
    private void reFresh() {
        // The tick is stopped and the current question's time added before the state is stored,
        // because this instance finishes right after.
        mHandler.removeCallbacks(mTimeRunnable);

        long now = System.currentTimeMillis();

        if (mUsedTime != null) {
            long used = now - mCurrentStart;
            Long time = mUsedTime.get(mCurrentIndex);

            if (time == null) {
                mUsedTime.put(mCurrentIndex, used);
            } else {
                mUsedTime.put(mCurrentIndex, time + used);
            }
        }

        ArrayList<PracticeHistoryBean> mlist = buildPracticeHistory();
        // The history goes through ExamHistoryHelper; the new instance reads it by key and removes
        // it.
        long historyKey = ExamHistoryHelper.put(null, mlist);

        Intent intent = new Intent(QuestionExamineActivityV2.this, QuestionExamineActivityV2.class);
        intent.putExtra(PAPER, mPaper);
        intent.putExtra(QUESTION_KEY, mQuestionKey);
        intent.putExtra(HISTORY_KEY, historyKey);
        intent.putExtra(SMART, mSmart);
        intent.putExtra(CURRENTINDEX, mCurrentIndex);
        intent.putExtra(TYPE, mExamType);
        intent.putExtra(ISFRESH, true);
        intent.putExtra(BEGINTIME, mBeginTime);
        intent.putExtra(BRIGHTNESS,mBrightness);
        intent.putExtra(getString(R.string.key_step_id), mStepId);
        intent.putExtra(getString(R.string.key_is_high), isHigh);

        // The elapsed time is passed so the new instance can backdate its mAdjustStart and keep
        // the clock running.
        intent.putExtra(USEDTIME, System.currentTimeMillis() - mAdjustStart);
        startActivity(intent);
        finish();
        // Called after finish so neither the closing nor the opening screen animates, and the
        // restart looks like an in-place refresh.
        overridePendingTransition(0, 0);
    }

    void buildCategory() {
        final LinearLayout group = (LinearLayout) findViewById(R.id.category_view);
        group.removeAllViews();

        Set<Entry<String, List<QuestionInfoBean>>> categorys = mInfoMap.entrySet();
        int size = categorys.size();
        int columnCount = 0;
        // More than 4 categories use 3 columns, otherwise 4. The row count is rounded up: 5
        // categories give 3 columns and 2 rows, and the last row gets one invisible filler.
        if (size > 4) {
            columnCount = 3;
        } else {
            columnCount = 4;
        }
        int rowCount = (size + columnCount - 1) / columnCount;

        int index = 0;
        int count = 0;

        LinearLayout[] rows = new LinearLayout[rowCount];
        mCategoryButtons = new Button[size];

        for (int i = 0; i < rowCount; i++) {
            rows[i] = new LinearLayout(this);
            rows[i].setOrientation(LinearLayout.HORIZONTAL);
            rows[i].setWeightSum(columnCount);

            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            if (i == 0) {
                params.setMargins(DensityUtil.dip2px(this, 8), DensityUtil.dip2px(this, 8), DensityUtil.dip2px(this, 8), 0);
            } else if (i == (rowCount - 1)) {
                params.setMargins(DensityUtil.dip2px(this, 8), 0, DensityUtil.dip2px(this, 8), DensityUtil.dip2px(this, 8));
            } else {
                params.setMargins(DensityUtil.dip2px(this, 8), 0, DensityUtil.dip2px(this, 8), 0);
            }

            group.addView(rows[i], params);
        }

        for (Entry<String, List<QuestionInfoBean>> entry : categorys) {
            String title = entry.getKey();
            final List<QuestionInfoBean> list = entry.getValue();

            // Each button jumps to the first page of its category, found by adding up the sizes of
            // the earlier categories in map order. With sizes 5 and 8, the second button goes to
            // page 5.
            final int fastIndex = count;

            count += list.size();

            int row = index / columnCount;
            int column = index % columnCount;

            mCategoryButtons[index] = new Button(this);
            mCategoryButtons[index].setText(title);
            mCategoryButtons[index].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mCategoryButtons[index].setTextColor(getResources().getColorStateList(R.color.question_exam_category));
            mCategoryButtons[index].setBackgroundResource(R.drawable.question_exam_category);
            mCategoryButtons[index].setSingleLine();
            mCategoryButtons[index].setEllipsize(TruncateAt.END);

            mCategoryButtons[index].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mPagerInfo.setCurrentItem(fastIndex);
                }

            });

            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F);
            params.setMargins(DensityUtil.dip2px(this, 8), DensityUtil.dip2px(this, 8), DensityUtil.dip2px(this, 8), DensityUtil.dip2px(this, 8));

            rows[row].addView(mCategoryButtons[index], params);

            index++;
        }

        int childCount = rows[rowCount - 1].getChildCount();

        // pad the last row with invisible buttons so the columns keep their width
        for (int i = childCount; i < columnCount; i++) {
            new Button(this);
            Button view = new Button(this);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            view.setTextColor(getResources().getColorStateList(R.color.question_exam_category));
            view.setBackgroundResource(R.drawable.question_exam_category);
            view.setSingleLine();
            view.setEllipsize(TruncateAt.END);

            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F);
            params.setMargins(DensityUtil.dip2px(this, 8), DensityUtil.dip2px(this, 8), DensityUtil.dip2px(this, 8), DensityUtil.dip2px(this, 8));

            rows[rowCount - 1].addView(view, params);
            view.setVisibility(View.INVISIBLE);
        }

        // The handle in the action bar shows and hides the category list and swaps its icon to
        // match.
        mHandle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (group.getVisibility() != View.VISIBLE) {
                    group.setVisibility(View.VISIBLE);
                    mHandle.setImageResource(R.drawable.exam_expand);
                } else {
                    group.setVisibility(View.GONE);
                    mHandle.setImageResource(R.drawable.exam_collaspe);
                }
            }
        });
    }

    /**
     * The button for the category that holds the current page is disabled and all others enabled.
     * With sizes 5 and 8 and the user on page 6, the first is enabled and the second disabled.
     */
    void updateCategoryButtons() {
        if (mCategoryButtons != null) {
            Set<Entry<String, List<QuestionInfoBean>>> categorys = mInfoMap.entrySet();
            int index = 0;
            int count = 0;

            for (Entry<String, List<QuestionInfoBean>> entry : categorys) {

                List<QuestionInfoBean> list = entry.getValue();
                int size = list.size();

                mCategoryButtons[index].setEnabled(mCurrentIndex < count || mCurrentIndex >= count + size);

                count += size;
                index += 1;
            }
        }
    }

    private void sendEcamsStatus(int status) {
        // The status broadcast is sent only for high-level exams; other exams send nothing.
        if (isHigh) {
            Intent intent = new Intent("cn.motoon.v2.reader.high.HighExamsMainActivity.LEVEL");
            intent.putExtra(getString(R.string.key_exams_status), status);
            sendBroadcast(intent);
        }
    }

}
