/*
 * Shows the answer analysis for a finished practice set. Two linked ViewPagers are kept in step by
 * their page-change listeners: one holds question stems (shared passages), the other holds one
 * analysis page per question. An answer-sheet overlay and a favorite button sit below them.
 * onCreate loads the stem, info and answer lists through the Intent keys, can narrow them to
 * wrongly answered questions, then attaches the adapters and sets up the first page by hand.
 * Favorite state is cached per question id and filled or changed by the three request classes,
 * whose instances are collected so onDestroy can cancel them.
 */
package cn.jalnotia.costoon.exam;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalnotia.common.BaseActivity;
import cn.jalnotia.costoon.exam.adapter.PracticeAnswersheetAdapter;
import cn.jalnotia.costoon.exam.adapter.QuestionAnalysisPagerAdapter;
import cn.jalnotia.costoon.exam.adapter.QuestionStemPagerAdapter;
import cn.jalnotia.guokao.R;
import cn.jalnotia.network.Request;
import cn.jalnotia.network.StringRequest;
import cn.jalnotia.support.bean.AnswerSheetBean;
import cn.jalnotia.support.bean.QuestionInfoBean;
import cn.jalnotia.support.bean.QuestionStemBean;
import cn.jalnotia.utils.AnswerSheetHelper;
import cn.jalnotia.utils.MessageUtil;
import cn.jalnotia.utils.PracticeHelper;
import cn.jalnotia.utils.UrlHelper;
import cn.jalnotia.utils.ViewPagerUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the answer-sheet listener so the sheet adapter, which is built on the unfiltered
 * lists, can report a tapped question by its index in the full list through onAnswerClicked.
 */
public class QuestionAnalysisActivity extends BaseActivity implements
        PracticeAnswersheetAdapter.AnswersheetListener {

    /**
     * Name of the private preference file opened at the start of onCreate.
     */
    private static final String SETTING_PREF = "settingpref";

    public static final String TAG = QuestionAnalysisActivity.class
            .getSimpleName();
    /**
     * Intent extra keys read in onCreate: the category name, the long keys passed to
     * PracticeHelper and AnswerSheetHelper, the starting analysis page, and the flag that turns on
     * the wrong-answers-only filter.
     */
    public static final String CATEGORY_NAME = "CategoryName";
    public static final String QUESTION_KEY = "QuestionKey";
    public static final String ANSWER_KEY = "AnswerKey";
    public static final String INDEX = "Index";
    public static final String ERROR = "error";

    private String mCategoryName;

    /**
     * Lists the pagers display. They start as copies of the mOrig lists and are filtered in place
     * when mError is set, so they can be shorter than the originals.
     */
    private List<QuestionStemBean> mStemList;
    private List<QuestionInfoBean> mInfoList;
    private List<AnswerSheetBean> mAnswerList;

    /**
     * For each position in mInfoList, the index of that question in mOrigInfoList. It is kept
     * parallel to mInfoList and mAnswerList through the error filter. Example: five questions with
     * the ones at 1 and 3 answered correctly gives [0, 2, 4], so analysis page 1 shows "3/5".
     */
    private List<Integer> mIndexList;
    private boolean mError;
    /**
     * Size of the info list before any filtering; used as the denominator of the index label, so
     * error mode still shows positions out of the full set.
     */
    private int mTotalCount;

    /**
     * Unfiltered lists as loaded; only the answer sheet uses them, so it always lists every
     * question of the set.
     */
    private List<QuestionStemBean> mOrigStemList;
    private List<QuestionInfoBean> mOrigInfoList;
    private List<AnswerSheetBean> mOrigAnswerList;

    private View mQuestion;
    private ViewPager mPagerStem;
    private ViewPager mPagerAnalysis;
    private View mDrag;

    private ImageView mBack;
    private TextView mType;
    private TextView mIndex;
    private ImageButton mImgbtnShare;

    /**
     * Every request started by this screen is added here and never removed, so onDestroy can
     * cancel all of them.
     */
    private List<Request<?>> mTasks;
    /**
     * Known favorite state by question id; a missing key means the state is unknown, and the
     * favorite button then refuses to act. mFavoriteLoading marks ids whose check request is still
     * running, so flipping pages does not start duplicate checks.
     */
    private SparseBooleanArray mFavorite;
    private SparseBooleanArray mFavoriteLoading;

    private boolean isNight;

    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * UI thread; used only for the delayed progress toasts.
     */
    Handler mHandler = new Handler();

    /**
     * Posted with a 500 ms delay when a favorite request starts and removed when it ends, so the
     * progress toast appears only for requests slower than that.
     */
    private Runnable mFavoriteRunnable = new Runnable() {

        @Override
        public void run() {
            MessageUtil.showToastTextOnly(QuestionAnalysisActivity.this,
                    "正在收藏…");
        }

    };

    /**
     * Same delayed progress toast for removing a favorite, managed by UnfavoriteTask.
     */
    private Runnable mUnfavoriteRunnable = new Runnable() {

        @Override
        public void run() {
            MessageUtil.showToastTextOnly(QuestionAnalysisActivity.this,
                    "正在取消收藏…");
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSharedPreferences(SETTING_PREF, MODE_PRIVATE);
        isNight = false;

        // The theme must be set before setContentView, because it only affects views inflated
        // after the call.
        if (isNight) {
            setTheme(R.style.V2_ExamAnalysisTheme_Night);
        } else {
            setTheme(R.style.V2_ExamAnalysisTheme_Day);
        }

        setContentView(R.layout.activity_question_analysis);

        // These are created before the early returns below, so onDestroy can loop over mTasks even
        // when loading fails and the rest of setup is skipped.
        mFavorite = new SparseBooleanArray();
        mFavoriteLoading = new SparseBooleanArray();
        mTasks = new ArrayList<Request<?>>();

        Intent intent = getIntent();

        mCategoryName = intent.getStringExtra(CATEGORY_NAME);
        // A missing extra gives key 0, which is handed to PracticeHelper unchanged.
        long questionKey = intent.getLongExtra(QUESTION_KEY, 0);

        mOrigStemList = PracticeHelper.getStem(questionKey);

        // If the stem or info list cannot be loaded, setup stops here; no listeners or adapters
        // are attached and the layout stays empty.
        if (mOrigStemList == null) {
            return;
        }

        mOrigInfoList = PracticeHelper.getInfo(questionKey);

        if (mOrigInfoList == null) {
            return;
        }

        // A null answer list is not checked until after the listeners are attached, where it stops
        // setup before any adapter is set.
        long answerKey = intent.getLongExtra(ANSWER_KEY, 0);
        mOrigAnswerList = AnswerSheetHelper.getAnswer(answerKey);

        mError = intent.getBooleanExtra(ERROR, false);

        LayoutInflater inflater = getLayoutInflater();

        View actionbarView = inflater.inflate(
                R.layout.actionbar_question_new, null);

        // MATCH_PARENT params with the home icon and title hidden make the custom view the only
        // content, filling the whole action bar.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setCustomView(actionbarView, params);

        mBack = (ImageView) actionbarView.findViewById(R.id.imagebutton_back);
        mType = (TextView) actionbarView.findViewById(R.id.question_type);
        mIndex = (TextView) actionbarView.findViewById(R.id.question_index);
        mImgbtnShare = (ImageButton) actionbarView
                .findViewById(R.id.imagebutton_share);
        mImgbtnShare.setVisibility(View.GONE);

        mImgbtnShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                QuestionInfoBean info = mInfoList.get(mPagerAnalysis
                        .getCurrentItem());
            }
        });

        mQuestion = findViewById(R.id.question);

        mPagerStem = (ViewPager) findViewById(R.id.pager_stem);

        mPagerAnalysis = (ViewPager) findViewById(R.id.pager_analysis);

        mDrag = findViewById(R.id.drag);

        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                QuestionAnalysisActivity.this.onBackPressed();
            }
        });

        // The drag handle resizes the stem pager with the finger. ACTION_DOWN records the starting
        // raw Y and pager height. Every later event sets the height to startHeight plus the
        // finger's travel, clamped between the handle's height and the question container's
        // height. Example: start 400 px, finger moves 150 px down, container 500 px: 550 is
        // clamped to 500.
        mDrag.setOnTouchListener(new View.OnTouchListener() {

            private int startHeight;

            private float startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Raw screen coordinates are used so the distance moved does not depend on
                        // where the touched view itself sits while the pager resizes.
                        startY = event.getRawY();
                        ViewGroup.LayoutParams params = mPagerStem.getLayoutParams();
                        startHeight = params.height;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        int minHeight = mDrag.getHeight();
                        int maxHeight = mQuestion.getHeight();

                        float y = event.getRawY();

                        ViewGroup.LayoutParams params = mPagerStem.getLayoutParams();
                        params.height = (int) (startHeight + y - startY);

                        if (params.height < minHeight) {
                            params.height = minHeight;
                        } else if (params.height > maxHeight) {
                            params.height = maxHeight;
                        }

                        mPagerStem.setLayoutParams(params);
                        break;
                    }
                    // CANCEL and UP apply the same clamped height as the last move, so lifting or
                    // losing the gesture keeps the size the finger reached.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        int minHeight = mDrag.getHeight();
                        int maxHeight = mQuestion.getHeight();

                        float y = event.getRawY();

                        ViewGroup.LayoutParams params = mPagerStem.getLayoutParams();
                        params.height = (int) (startHeight + y - startY);

                        if (params.height < minHeight) {
                            params.height = minHeight;
                        } else if (params.height > maxHeight) {
                            params.height = maxHeight;
                        }

                        mPagerStem.setLayoutParams(params);
                        break;
                    }
                }

                // Consuming every event, DOWN included, is what keeps the following MOVE and UP
                // events coming to this listener.
                return true;
            }
        });

        // Runs once the question container has been measured and sets the stem pager to half its
        // height, e.g. 1200 px gives 600 px. The listener removes itself first, so later layouts,
        // including the one setLayoutParams triggers, do not undo a drag.
        mQuestion.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        mQuestion.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);

                        ViewGroup.LayoutParams params = mPagerStem.getLayoutParams();

                        params.height = mQuestion.getHeight() / 2;

                        mPagerStem.setLayoutParams(params);

                    }
                });

        // When the user swipes to another stem, the analysis pager jumps to the first question of
        // that stem. A multi stem matches a question through its multi id; a single stem matches
        // through its qid.
        mPagerStem.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                QuestionStemBean stem = mStemList.get(position);

                int id = stem.getId();
                boolean multi = stem.isMulti();

                int size = mInfoList.size();

                QuestionInfoBean current = mInfoList.get(mPagerAnalysis
                        .getCurrentItem());

                // Nothing happens if the current analysis page already belongs to this stem. This
                // also ends the loop when the analysis listener moves the stem pager, since its
                // question then already matches.
                if (id == (multi ? current.getMultiId() : current.getQid())) {
                    return;
                }

                // Linear search from the start, so for a stem shared by several questions the
                // first of them is chosen.
                for (int i = 0; i < size; i++) {
                    QuestionInfoBean info = mInfoList.get(i);

                    if (id == (multi ? info.getMultiId() : info.getQid())) {
                        mPagerAnalysis.setCurrentItem(i);
                        break;
                    }
                }

                // With no stem text, the stem pager and drag handle are hidden and the analysis
                // background is cleared, so the analysis takes the whole area.
                if (stem == null || TextUtils.isEmpty(stem.getStem())) {
                    mPagerStem.setVisibility(View.GONE);

                    mDrag.setVisibility(View.GONE);

                    mPagerAnalysis.setBackgroundColor(0);
                } else {
                    mPagerStem.setVisibility(View.VISIBLE);

                    mDrag.setVisibility(View.VISIBLE);

                    mPagerAnalysis.setBackgroundColor(getResources().getColor(
                            R.color.background_white));
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // When the user reaches a new analysis page, this stops video on the page just left,
        // updates the title, index label and favorite button, then moves the stem pager to the
        // stem of the new question.
        mPagerAnalysis.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            private int lastPosition;

            @Override
            public void onPageSelected(int position) {
                // The fragment of the previous page must be looked up before lastPosition is
                // overwritten. lastPosition starts at 0, the page shown first.
                Fragment fragment = ViewPagerUtils.findFragment(
                        getSupportFragmentManager(), mPagerAnalysis,
                        lastPosition);
                lastPosition = position;

                if (fragment != null
                        && fragment instanceof QuestionAnalysisFragment) {
                    ((QuestionAnalysisFragment) fragment).stopVideo();
                }

                // In error mode the title is a fixed label instead of the question type.
                if (mError) {
                    mType.setText("错题解析");
                } else {
                    mType.setText(typeName(mInfoList.get(position).getType()));
                }

                // The filtered position is mapped back through mIndexList and made 1-based, so the
                // label counts within the full set.
                mIndex.setText((mIndexList.get(position) + 1) + "/" + mTotalCount);

                QuestionInfoBean current = mInfoList.get(position);

                QuestionStemBean stem = mStemList.get(mPagerStem
                        .getCurrentItem());

                Button favorite = (Button) findViewById(R.id.button_favorite);

                // 有特殊情况:有些数据未缓存的情况
                if (mFavorite.indexOfKey(current.getQid()) < 0) {
                    // When the state is unknown and no check is running, a check request starts
                    // and the button keeps its previous look until CheckFavoriteTask.onPostExecute
                    // updates it.
                    if (!mFavoriteLoading.get(current.getQid())) {
                        CheckFavoriteTask task = new CheckFavoriteTask(
                                current.getQid(), current.getCategoryId20());
                        task.execute();
                        mTasks.add(task);
                    }
                } else {
                    boolean state = mFavorite.get(current.getQid());

                    // A favorited question offers the remove action; otherwise the add icon is
                    // read from the current theme's attribute.
                    if (state) {
                        favorite.setText(R.string.action_question_unfavorite);

                        if (isNight) {
                            favorite.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.exam_practice_unfavorite_dark,0,0);
                        } else {
                            favorite.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.exam_practice_unfavorite_normal,0,0);
                        }
                    } else {
                        favorite.setText(R.string.action_question_favorite);

                        favorite.setCompoundDrawablesWithIntrinsicBounds(null,getDrawableFromAttr(R.attr.exam_practice_favorite),null,null);
                    }
                }

                int id = stem.getId();
                boolean multi = stem.isMulti();
                // If the current stem already belongs to this question, the method returns here,
                // leaving the stem pager and its visibility as they are.
                if (id == (multi ? current.getMultiId() : current.getQid())) {
                    return;
                }

                int size = mStemList.size();

                // Finds the stem of the new question and pages to it. The move is animated only
                // while the stem pager is visible.
                for (int i = 0; i < size; i++) {
                    QuestionStemBean temp = mStemList.get(i);
                    int tid = temp.getId();
                    boolean tmulti = temp.isMulti();

                    if (tid == (tmulti ? current.getMultiId() : current
                            .getQid())) {
                        stem = temp;
                        mPagerStem.setCurrentItem(i,mPagerStem.getVisibility() != View.GONE);
                        break;
                    }
                }

                // Visibility follows the stem found above; if no stem matched, the previously
                // current stem decides.
                if (TextUtils.isEmpty(stem.getStem())) {
                    mPagerStem.setVisibility(View.GONE);
                    mDrag.setVisibility(View.GONE);
                    mPagerAnalysis.setBackgroundColor(0);
                } else {
                    mPagerStem.setVisibility(View.VISIBLE);
                    mDrag.setVisibility(View.VISIBLE);
                    mPagerAnalysis.setBackgroundColor(getResources().getColor(R.color.background_white));
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Working copies, so the error filter below never changes the mOrig lists the answer sheet
        // is built from.
        mInfoList = new ArrayList<QuestionInfoBean>();

        if (mOrigInfoList != null) {
            mInfoList.addAll(mOrigInfoList);
        }

        mStemList = new ArrayList<QuestionStemBean>();

        if (mOrigStemList != null) {
            mStemList.addAll(mOrigStemList);
        }

        mAnswerList = new ArrayList<AnswerSheetBean>();

        // Without an answer list the pagers never get adapters and the bottom bar stays hidden.
        if (mOrigAnswerList == null) {
            return;
        }

        mAnswerList.addAll(mOrigAnswerList);

        // Counted before filtering, so mIndexList starts as 0..n-1 and the label shows positions
        // out of the full set.
        mTotalCount = mInfoList.size();

        mIndexList = new ArrayList<Integer>();

        for (int i = 0; i < mTotalCount; i++) {
            mIndexList.add(i);
        }

        // Error mode keeps only wrongly answered questions. Each correct answer, trimmed, is
        // compared character by character with the user's answer. On a match, the entry is removed
        // from all three parallel lists and i is decremented to revisit the shifted slot. Example:
        // correct " AB" becomes "AB"; user "AB" is removed, user "BA" is kept because order
        // counts. A null answer on either side counts as "".
        if (mError) {
            SparseBooleanArray stems = new SparseBooleanArray();

            for (int i = 0; i < mInfoList.size(); i++) {
                QuestionInfoBean info = mInfoList.get(i);

                // Questions with no answer entry at the same index stay in the list, but their
                // stem is not recorded, so the stem filter below drops that stem.
                if (mAnswerList != null && mAnswerList.size() > i) {
                    AnswerSheetBean answer = mAnswerList.get(i);

                    String realAnswer = info.getAnswer();
                    String myAnswer = answer.getAnswer();

                    if (realAnswer == null) {
                        realAnswer = "";
                    }
                    if (myAnswer == null) {
                        myAnswer = "";
                    }

                    realAnswer = realAnswer.trim();

                    char[] realAnswerChars = realAnswer.toCharArray();
                    char[] myAnswerChars = myAnswer.toCharArray();

                    if (Arrays.equals(realAnswerChars, myAnswerChars)) {
                        mInfoList.remove(i);
                        mAnswerList.remove(i);
                        mIndexList.remove(i);
                        i--;
                    } else {
                        int myStem;
                        // A multi id of 0 marks a stand-alone question, whose stem is keyed by its
                        // qid; otherwise the stem is keyed by the group id. The stored flag keeps
                        // a group id and an equal qid from matching each other's stem.
                        if (info.getMultiId() == 0) {
                            myStem = info.getQid();
                        } else {
                            myStem = info.getMultiId();
                        }

                        stems.put(myStem, info.getMultiId() != 0);
                    }
                }
            }

            // A stem is kept only if some wrong question recorded both its id and its multi flag;
            // the index is decremented after a removal, as above.
            for (int i = 0; i < mStemList.size(); i++) {
                QuestionStemBean stem = mStemList.get(i);

                if (stems.indexOfKey(stem.getId()) < 0
                        || stems.get(stem.getId()) != stem.isMulti()) {
                    mStemList.remove(i);
                    i--;
                }
            }
        }

        ((ListView) findViewById(R.id.answersheet)).setDivider(null);
        ((ListView) findViewById(R.id.answersheet))
                .setAdapter(new PracticeAnswersheetAdapter(this, mOrigInfoList,
                        mOrigAnswerList, true, mError, this));

        // Both pagers get the filtered lists. mAnswerList stays index-aligned with mInfoList, so
        // the analysis adapter pairs each question with its own answer.
        mPagerStem.setAdapter(new QuestionStemPagerAdapter(
                getSupportFragmentManager(), mStemList));
        mPagerAnalysis.setAdapter(new QuestionAnalysisPagerAdapter(
                getSupportFragmentManager(), mInfoList, mAnswerList));

        mPagerAnalysis.setVisibility(View.VISIBLE);

        // Page listeners do not fire for the first page, so its stem visibility, title, index and
        // favorite state are set here by hand.
        if (mInfoList.isEmpty() || mStemList.isEmpty()) {
            return;
        }

        // Visibility here uses the first remaining stem, as the stem listener would for page 0.
        QuestionStemBean stem = mStemList.get(0);

        if (stem == null || TextUtils.isEmpty(stem.getStem())) {
            mPagerStem.setVisibility(View.GONE);
            mDrag.setVisibility(View.GONE);
            mPagerAnalysis.setBackgroundColor(0);
        } else {
            mPagerStem.setVisibility(View.VISIBLE);
            mDrag.setVisibility(View.VISIBLE);
            mPagerAnalysis.setBackgroundColor(getResources().getColor(
                    R.color.background_white));
        }

        QuestionInfoBean info = mInfoList.get(0);

        if (mError) {
            mType.setText("错题解析");
        } else {
            mType.setText(typeName(info.getType()));
        }

        // Position 0 of the filtered list maps to its index in the full set, e.g. [2, 4] with five
        // questions shows "3/5".
        mIndex.setText((mIndexList.get(0) + 1) + "/" + mTotalCount);

        Button favorite = (Button) findViewById(R.id.button_favorite);

        // 有特殊情况:有些数据未缓存的情况
        if (mFavorite.indexOfKey(info.getQid()) < 0) {
            if (!mFavoriteLoading.get(info.getQid())) {
                CheckFavoriteTask task = new CheckFavoriteTask(info.getQid(),
                        info.getCategoryId20());
                task.execute();
                mTasks.add(task);
            }
        } else {
            boolean state = mFavorite.get(info.getQid());

            if (state) {
                favorite.setText(R.string.action_question_unfavorite);
                favorite.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.exam_practice_unfavorite_normal,0,0);
            } else {
                favorite.setText(R.string.action_question_favorite);
                favorite.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.exam_practice_favorite_day,0,0);
            }
        }

        // The bottom bar appears only after loading succeeds; its top line is hidden in night
        // mode.
        findViewById(R.id.bottom).setVisibility(View.VISIBLE);
        findViewById(R.id.view_bottom_line).setVisibility(
                isNight ? View.INVISIBLE : View.VISIBLE);

        // Acts on the question of the current analysis page. With unknown state it only shows a
        // toast. Otherwise it disables the button and starts the opposite request; the request's
        // onPostExecute or onError enables it again, so a second tap cannot start a parallel
        // request.
        findViewById(R.id.button_favorite).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        QuestionInfoBean info = mInfoList.get(mPagerAnalysis
                                .getCurrentItem());

                        if (info != null) {
                            if (mFavorite.indexOfKey(info.getQid()) < 0) {
                                MessageUtil
                                        .showToastTextOnly(
                                                QuestionAnalysisActivity.this,
                                                "当前无法使用收藏功能");
                            } else if (mFavorite.get(info.getQid())) {
                                findViewById(R.id.button_favorite)
                                        .setEnabled(false);

                                UnfavoriteTask task = new UnfavoriteTask(
                                        info.getQid());

                                task.execute();

                                mTasks.add(task);
                            } else {
                                findViewById(R.id.button_favorite)
                                        .setEnabled(false);

                                FavoriteTask task = new FavoriteTask(
                                        info.getQid(), info.getCategoryId20());

                                task.execute();

                                mTasks.add(task);
                            }
                        }
                    }
                });

        ((CheckBox) findViewById(R.id.button_answersheet))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    // The check box only controls whether the answer-sheet overlay is shown; the
                    // sheet's contents were set when the adapter was created.
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            findViewById(R.id.answersheet_layout)
                                    .setVisibility(View.VISIBLE);

                        } else {
                            findViewById(R.id.answersheet_layout)
                                    .setVisibility(View.GONE);
                        }
                    }
                });

        // A tap on the overlay outside the list clears the check box, and the listener above then
        // hides the overlay.
        findViewById(R.id.answersheet_layout).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((CheckBox) findViewById(R.id.button_answersheet))
                                .setChecked(false);
                    }
                });

        // The INDEX extra is used directly as a position in the possibly filtered mInfoList. A
        // nonzero value fires onPageSelected; position 0 is already current and fires nothing,
        // which is why the first page was set up by hand above.
        mPagerAnalysis.setCurrentItem(getIntent().getIntExtra(INDEX, 0));
    }

    /**
     * The label of a question type; types not listed are single choice.
     */
    private static int typeName(int type) {
        // Returns a string resource id, not text; the callers pass it to setText(int), which
        // resolves it.
        int id = R.string.question_type_single;

        switch (type) {
            case 0:
                id = R.string.question_type_single;
                break;
            case 1:
                id = R.string.question_type_multi;
                break;
            case 2:
                id = R.string.question_type_judge;
                break;
            case 3:
                id = R.string.question_type_indefinite;
                break;
            case 4:
                id = R.string.question_type_comprehensive;
                break;
            case 5:
                id = R.string.question_type_case;
                break;
            case 13:
                id = R.string.question_type_short_answer;
                break;
            case 15:
                id = R.string.question_type_design;
                break;
            case 16:
                id = R.string.question_type_writing;
                break;
            case 17:
                id = R.string.question_type_comprehensive_analysis;
                break;
        }
        return id;
    }

    @SuppressWarnings("deprecation")
    private Drawable getDrawableFromAttr(int resid) {

        // Resolves a drawable from an attribute of the current theme, so the day and night themes
        // can supply different icons; the TypedArray is recycled once the drawable is read.
        int[] attrs = new int[]{resid};

        TypedArray ta = obtainStyledAttributes(attrs);

        Drawable drawableFromTheme = ta.getDrawable(0);

        ta.recycle();

        return drawableFromTheme;
    }

    @Override
    protected void onDestroy() {
        // Cancelling every request keeps late callbacks from touching this activity's views after
        // it is destroyed.
        super.onDestroy();

        for (Request<?> task : mTasks) {
            task.cancel();
        }

        // A null token removes every pending runnable and message, including any delayed progress
        // toast.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open answer sheet; only a second press finishes the activity.
        if (((CheckBox) findViewById(R.id.button_answersheet)).isChecked()) {
            ((CheckBox) findViewById(R.id.button_answersheet)).setChecked(false);
        } else {
            finish();
        }
    }

    /**
     * Asks the server whether a question is favorited; a response of "1" means yes. onPreExecute
     * marks the id as loading, and onPostExecute caches the answer and updates the button only if
     * the user is still on that question.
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

            setRequest(Request.Method.POST, url, params);
        }

        @Override
        protected void onPreExecute() {
            mFavoriteLoading.put(id, true);
        }

        @Override
        protected void onPostExecute(String result) {
            // Loading is cleared before anything else so a later visit can retry. A null result
            // leaves the id unknown, so the next visit to that page checks again.
            mFavoriteLoading.put(id, false);

            if (result != null) {
                mFavorite.put(id, "1".equalsIgnoreCase(result));
            }

            Button favorite = (Button) findViewById(R.id.button_favorite);

            QuestionInfoBean current = mInfoList.get(mPagerAnalysis
                    .getCurrentItem());

            // If the user has moved on, only the cache is updated; the analysis listener applies
            // it when the page is shown again.
            if (current.getQid() == id) {
                if ("1".equalsIgnoreCase(result)) {
                    favorite.setText(R.string.action_question_unfavorite);

                    if (isNight) {
                        favorite.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.exam_practice_unfavorite_dark,0,0);
                    } else {
                        favorite.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.exam_practice_unfavorite_normal,0,0);
                    }
                } else {
                    favorite.setText(R.string.action_question_favorite);

                    favorite.setCompoundDrawablesWithIntrinsicBounds(null,getDrawableFromAttr(R.attr.exam_practice_favorite),null,null);
                }
            }
        }

        @Override
        protected void onError(String error) {
            // On error the id stays unknown and is no longer marked as loading, so the next visit
            // to the page starts a new check.
            mFavoriteLoading.put(id, false);
        }

    }

    /**
     * Adds the question to the favorites. Only a response of "true" counts as success and caches
     * the state as favorited; any other text shows a failure toast, and a null result shows a
     * general message.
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

            setRequest(Request.Method.POST, url, params);
        }

        @Override
        protected void onPreExecute() {
            // The progress toast shows only if this request takes longer than 500 ms.
            mHandler.postDelayed(mFavoriteRunnable, 500);
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null) {
                if ("true".equalsIgnoreCase(result)) {
                    mFavorite.put(id, true);

                    Button favorite = (Button) findViewById(R.id.button_favorite);

                    QuestionInfoBean current = mInfoList.get(mPagerAnalysis
                            .getCurrentItem());

                    if (current.getQid() == id) {
                        favorite.setText(R.string.action_question_unfavorite);

                        if (isNight) {
                            favorite.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.exam_practice_unfavorite_dark,0,0);                            
                        } else {
                            favorite.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.exam_practice_unfavorite_normal,0,0);
                        }
                    }
                } else {
                    MessageUtil.showToastWithPicture(
                            QuestionAnalysisActivity.this, "收藏失败",
                            R.drawable.img_notice);
                }
            } else {
                MessageUtil.showToastWithPicture(
                        QuestionAnalysisActivity.this, R.string.message_c00005,
                        R.drawable.img_notice);
            }

            // Every outcome, success or failure, removes the pending toast and enables the button
            // again, undoing what the click handler and onPreExecute set up.
            mHandler.removeCallbacks(mFavoriteRunnable);

            findViewById(R.id.button_favorite).setEnabled(true);
        }

        @Override
        protected void onError(String error) {
            MessageUtil.error(QuestionAnalysisActivity.this, error);

            mHandler.removeCallbacks(mFavoriteRunnable);

            findViewById(R.id.button_favorite).setEnabled(true);
        }

    }

    /**
     * Removes the question from the favorites, following the same flow as FavoriteTask: "true"
     * caches the state as not favorited, and every outcome removes the toast and enables the
     * button again.
     */
    private class UnfavoriteTask extends StringRequest {

        int id;

        public UnfavoriteTask(int id) {
            super(String.class);

            this.id = id;

            String url = UrlHelper
                    .getApiUrl("api20/bookMark/cancelCollection");

            Map<String, Object> params = new HashMap<String, Object>();

            params.put("Type", 1);
            // The id is sent under a plural parameter name, unlike the single ItemID used by the
            // other two requests.
            params.put("ItemIds", id);

            setRequest(Request.Method.POST, url, params);

        }

        @Override
        protected void onPreExecute() {
            mHandler.postDelayed(mUnfavoriteRunnable, 500);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {

                if ("true".equalsIgnoreCase(result)) {

                    mFavorite.put(id, false);

                    Button favorite = (Button) findViewById(R.id.button_favorite);

                    QuestionInfoBean current = mInfoList.get(mPagerAnalysis
                            .getCurrentItem());

                    // The button changes only when the request's question is still on screen; the
                    // cache above is updated either way.
                    if (current.getQid() == id) {
                        favorite.setText(R.string.action_question_favorite);

                        if (isNight) {
                            favorite.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.exam_practice_favorite_dark,0,0);
                        } else {
                            favorite.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.exam_practice_favorite_normal,0,0);
                        }
                    }
                } else {
                    MessageUtil.showToastWithPicture(
                            QuestionAnalysisActivity.this, " 取消收藏失败",
                            R.drawable.img_notice);
                }
            } else {
                MessageUtil.showToastWithPicture(
                        QuestionAnalysisActivity.this, R.string.message_c00005,
                        R.drawable.img_notice);
            }

            mHandler.removeCallbacks(mUnfavoriteRunnable);

            findViewById(R.id.button_favorite).setEnabled(true);
        }

        @Override
        protected void onError(String error) {
            MessageUtil.error(QuestionAnalysisActivity.this, error);

            mHandler.removeCallbacks(mUnfavoriteRunnable);

            findViewById(R.id.button_favorite).setEnabled(true);
        }

    }

    /**
     * The sheet reports an index in the full list, which indexOf maps to a page of the filtered
     * list. Example: with mIndexList [0, 2, 4], tapping 2 opens page 1. Tapping 1, a question
     * filtered out in error mode, gives -1, so nothing happens and the sheet stays open.
     */
    @Override
    public void onAnswerClicked(int index) {
        int newIndex = mIndexList.indexOf(index);

        if (newIndex >= 0) {
            ((CheckBox) findViewById(R.id.button_answersheet))
                    .setChecked(false);

            mPagerAnalysis.setCurrentItem(newIndex);
        }
    }
}
