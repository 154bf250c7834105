/*
 * Shows the review of a finished exam as two linked pagers: an upper pager of question stems
 * (shared reading material) and a lower pager of per-question analysis. It loads stems, question
 * infos and the user's answers from helpers, using keys passed in the intent, and keeps the loaded
 * data as originals. It also makes working copies; in error mode these are filtered down to
 * wrongly answered questions and their stems. The two pagers follow each other by matching a stem
 * id against a question's multiId or qid. Favorite state is cached per question id and fetched or
 * changed through network requests, which are cancelled when the activity is destroyed.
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

import cn.jalnotia.bean.ExamSpecial;
import cn.jalnotia.common.BaseActivity;
import cn.jalnotia.costoon.exam.adapter.ExamAnswersheetAdapter;
import cn.jalnotia.costoon.exam.adapter.QuestionExamAnalysisPagerAdapter;
import cn.jalnotia.costoon.exam.adapter.QuestionExamStemPagerAdapter;
import cn.jalnotia.guokao.R;
import cn.jalnotia.network.Request;
import cn.jalnotia.network.StringRequest;
import cn.jalnotia.support.bean.AnswerSheetBean;
import cn.jalnotia.support.bean.QuestionInfoBean;
import cn.jalnotia.support.bean.QuestionStemBean;
import cn.jalnotia.utils.AnswerSheetHelper;
import cn.jalnotia.utils.ExamineHelper;
import cn.jalnotia.utils.MessageUtil;
import cn.jalnotia.utils.UrlHelper;
import cn.jalnotia.utils.ViewPagerUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Also receives answer-sheet taps through AnswersheetListener and turns them into analysis-page
 * jumps.
 */
public class QuestionExamineAnalysisActivity extends BaseActivity implements ExamAnswersheetAdapter.AnswersheetListener {

    private static final String SETTING_PREF = "settingpref";

    public static final String TAG = "QuestionExamineAnalysisActivity";
    public static final String PAPER = "Paper";
    public static final String TYPE = "Type";
    public static final String ERROR = "Error";
    public static final String QUESTION_KEY = "QuestionKey";
    public static final String ANSWER_KEY = "AnswerKey";
    public static final String INDEX = "Index";

    private ExamSpecial mPaper;
    private int mExamType;
    private boolean mError;
    private int mAnalysisIndex;

    /**
     * Unfiltered data exactly as loaded; the answer-sheet adapter is built from these, so it still
     * lists every question even in error mode.
     */
    private Map<String, List<QuestionStemBean>> mOrigStemMap;
    private List<QuestionStemBean> mOrigStemList;

    private Map<String, List<QuestionInfoBean>> mOrigInfoMap;
    private List<QuestionInfoBean> mOrigInfoList;

    private List<AnswerSheetBean> mOrigAnswerList;

    /**
     * Working copies that the pagers display; error mode removes entries from these and leaves the
     * originals untouched.
     */
    private Map<String, List<QuestionStemBean>> mStemMap;
    private List<QuestionStemBean> mStemList;

    private Map<String, List<QuestionInfoBean>> mInfoMap;
    private List<QuestionInfoBean> mInfoList;

    private List<AnswerSheetBean> mAnswerList;

    /**
     * Maps a position in the filtered mInfoList to that question's index in the full paper, e.g.
     * if error mode keeps questions 2, 4 and 7 the list is [2, 4, 7] and page 1 shows "5/total".
     */
    private List<Integer> mIndexList;

    /**
     * Favorite state keyed by qid; a missing key means the state is still unknown, not that the
     * question is unfavorited.
     */
    private SparseBooleanArray mFavorite;
    /**
     * Marks qids whose favorite check is in flight, so reselecting a page does not start a second
     * check for the same question.
     */
    private SparseBooleanArray mFavoriteLoading;

    private ImageView mBack;
    private TextView mType;
    private TextView mIndex;
    private ImageButton mImgbtnShare;

    private ViewPager mPagerStem;
    private ViewPager mPagerAnalysis;

    private View mQuestion;
    private View mDrag;

    /**
     * Size of the unfiltered question list, so the header counts against the whole paper rather
     * than the filtered set.
     */
    private int mTotalCount;

    /**
     * Every request started here is kept so onDestroy can cancel it and no callback touches views
     * after the activity is gone.
     */
    private List<Request<?>> mTasks;

    private boolean isNight;

    /**
     * Used only to post and remove the delayed "in progress" toasts of the favorite requests.
     */
    Handler mHandler = new Handler();

    private QuestionExamStemPagerAdapter mStemAdapter;
    private QuestionExamAnalysisPagerAdapter mAnalysisAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSharedPreferences(SETTING_PREF, 0);    //0：私有，只允许者自己调用
        // Night mode is currently always off
        isNight = false;

        if (isNight) {
            setTheme(R.style.V2_ExamAnalysisTheme_Night);
        } else {
            setTheme(R.style.V2_ExamAnalysisTheme_Day);
        }
        setContentView(R.layout.activity_question_examine_analysis);

        mFavorite = new SparseBooleanArray();
        mFavoriteLoading = new SparseBooleanArray();

        mTasks = new ArrayList<Request<?>>();

        mStemList = new ArrayList<QuestionStemBean>();

        Intent intent = getIntent();
        mPaper = (ExamSpecial) intent.getSerializableExtra(PAPER);
        mExamType = intent.getIntExtra(TYPE, 0);
        mError = intent.getBooleanExtra(ERROR, false);

        long questionKey = intent.getLongExtra(QUESTION_KEY, 0);

        // If any of the three lookups returns null, onCreate stops after setContentView, leaving
        // the layout on screen with no adapters or click handlers attached.
        mOrigStemMap = ExamineHelper.getStem(questionKey);
        if (mOrigStemMap == null) {
            return;
        }

        mOrigInfoMap = ExamineHelper.getInfo(questionKey);
        if (mOrigInfoMap == null) {
            return;
        }

        long answerKey = intent.getLongExtra(ANSWER_KEY, 0);
        mOrigAnswerList = AnswerSheetHelper.getAnswer(answerKey);
        if (mOrigAnswerList == null) {
            return;
        }

        // Flattens the map values in the map's iteration order; this flat order is the index space
        // that pager positions, mIndexList and the removeQuestion*FromMap helpers all share.
        mOrigStemList = new ArrayList<QuestionStemBean>();
        if (mOrigStemMap != null) {
            for (List<QuestionStemBean> l : mOrigStemMap.values()) {
                mOrigStemList.addAll(l);
            }
        }

        mOrigInfoList = new ArrayList<QuestionInfoBean>();
        if (mOrigInfoMap != null) {
            for (List<QuestionInfoBean> l : mOrigInfoMap.values()) {
                mOrigInfoList.addAll(l);
            }
        }

        LayoutInflater inflater = getLayoutInflater();
        // A custom action-bar view carries the back button, type title, position text and share
        // button in place of the default title.
        View actionbarView = inflater.inflate(R.layout.actionbar_question_new, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setCustomView(actionbarView, params);

        mBack = (ImageView) actionbarView.findViewById(R.id.imagebutton_back);
        mType = (TextView) actionbarView.findViewById(R.id.question_type);
        mIndex = (TextView) actionbarView.findViewById(R.id.question_index);
        mImgbtnShare = (ImageButton) actionbarView.findViewById(R.id.imagebutton_share);

        mImgbtnShare.setVisibility(View.VISIBLE);
        mImgbtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                QuestionInfoBean info = mInfoList.get(mPagerAnalysis.getCurrentItem());
            }
        });

        mQuestion = findViewById(R.id.question);
        mPagerStem = (ViewPager) findViewById(R.id.pager_stem);
        mPagerAnalysis = (ViewPager) findViewById(R.id.pager_analysis);
        mDrag = findViewById(R.id.drag);

        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Resizes the stem pager by dragging the handle: new height = starting height + vertical
        // finger travel, clamped between the handle's own height and the question container's
        // height.
        mDrag.setOnTouchListener(new View.OnTouchListener() {

            private float startY;
            private int startHeight;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                // Records where the drag began; the pager's height is read from its layout params,
                // which the global-layout listener below has already set to a pixel value.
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
                    // Example: start height 400, finger moves from y 600 to 750, giving 550; with
                    // a 500 px container this is clamped to 500, and with a 60 px handle no drag
                    // can make it shorter than 60.
                    params.height = (int) (startHeight + y - startY);
                    if (params.height < minHeight) {
                        params.height = minHeight;
                    } else if (params.height > maxHeight) {
                        params.height = maxHeight;
                    }
                    mPagerStem.setLayoutParams(params);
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
                default:
                    break;
                }
                // Consuming every event keeps the MOVE and UP events coming to this listener for
                // the rest of the gesture.
                return true;
            }
        });

        // After the first layout pass the container's height is known, so the stem pager starts at
        // half of it.
        mQuestion.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself at once; left in place, every later layout pass
                // would reset the height the user dragged.
                mQuestion.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                ViewGroup.LayoutParams params = mPagerStem.getLayoutParams();
                params.height = mQuestion.getHeight() / 2;
                mPagerStem.setLayoutParams(params);
            }
        });

        // When the user swipes stems, the analysis pager jumps to the first question belonging to
        // that stem.
        mPagerStem.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                int stemIndex = position;
                int infoIndex = mPagerAnalysis.getCurrentItem();

                QuestionStemBean stem = mStemList.get(stemIndex);
                int id = stem.getId();
                boolean multi = stem.isMulti();

                int size = mInfoList.size();
                // If the analysis page already shows a question of this stem, nothing moves; e.g.
                // on the third sub-question of a shared stem it stays there instead of jumping
                // back to the first. This early return also skips the visibility update below.
                if (infoIndex >= 0) {
                    QuestionInfoBean current = mInfoList.get(infoIndex);
                    // A multi stem is matched through the question's multiId, a single one through
                    // its qid.
                    if (id == (multi ? current.getMultiId() : current.getQid())) {
                        return;
                    }
                }

                for (int i = 0; i < size; i++) {
                    QuestionInfoBean info = mInfoList.get(i);
                    if (id == (multi ? info.getMultiId() : info.getQid())) {
                        mPagerAnalysis.setCurrentItem(i);

                        break;
                    }
                }

                // A stem with no text hides the stem pager and drag handle and gives the analysis
                // pager a transparent background so it fills the view.
                if (stem != null && !TextUtils.isEmpty(stem.getStem())) {
                    mPagerStem.setVisibility(View.VISIBLE);
                    mDrag.setVisibility(View.VISIBLE);
                    mPagerAnalysis.setBackgroundColor(getResources().getColor(R.color.background_white));
                } else {
                    mPagerStem.setVisibility(View.GONE);
                    mDrag.setVisibility(View.GONE);
                    mPagerAnalysis.setBackgroundColor(0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mPagerAnalysis.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // When the analysis page changes, the header, favorite button and stem pager are
            // updated to the new question.
            @Override
            public void onPageSelected(int position) {
                // Stops the video of the page being left.
                Fragment fragment = ViewPagerUtils.findFragment(getSupportFragmentManager(), mPagerAnalysis,
                        mAnalysisIndex);
                if (fragment != null && fragment instanceof QuestionAnalysisFragment) {
                    ((QuestionAnalysisFragment) fragment).stopVideo();
                }
                // mAnalysisIndex still held the previous page when the fragment was looked up
                // above; updating it here lets the next change stop the right video.
                mAnalysisIndex = position;

                int stemIndex = mPagerStem.getCurrentItem();
                int infoIndex = position;

               // Error mode shows a fixed title; otherwise the question's type code picks a title
               // string, and any code not listed falls back to the single-choice title.
               if (mError) {
                   mType.setText("错题解析");
               } else {
                   int questionType = mInfoList.get(infoIndex).getType();
                   int questionTypeID = R.string.question_type_single;
                   switch (questionType) {
                       case 0:
                           questionTypeID = R.string.question_type_single;
                           break;
                       case 1:
                           questionTypeID = R.string.question_type_multi;
                           break;
                       case 2:
                           questionTypeID = R.string.question_type_judge;
                           break;
                       case 3:
                           questionTypeID = R.string.question_type_indefinite;
                           break;
                       case 4:
                           questionTypeID = R.string.question_type_comprehensive;
                           break;
                       case 5:
                           questionTypeID = R.string.question_type_case;
                           break;
                       case 13:
                           questionTypeID = R.string.question_type_short_answer;
                           break;
                       case 15:
                           questionTypeID = R.string.question_type_design;
                           break;
                       case 16:
                           questionTypeID = R.string.question_type_writing;
                           break;
                       case 17:
                           questionTypeID = R.string.question_type_comprehensive_analysis;
                           break;
                       default:
                           break;
                   }
               mType.setText(questionTypeID);
               }

                // Example: page 0 of a filtered list whose first entry has original index 4, with
                // 20 questions in all, shows "5/20".
                mIndex.setText((mIndexList.get(infoIndex) + 1) + "/" + mTotalCount);

                QuestionStemBean stem = null;
                QuestionInfoBean current = mInfoList.get(infoIndex);
                final Button favorite = (Button) findViewById(R.id.button_favorite);
                // Unknown state starts a check unless one is already running; a known state is
                // drawn on the button straight away.
                if (mFavorite.indexOfKey(current.getQid()) < 0) {
                    if (!mFavoriteLoading.get(current.getQid())) {
                        CheckFavoriteTask task = new CheckFavoriteTask(current.getQid(), current.getCategoryId20());
                        task.execute();
                        mTasks.add(task);
                    }
                } else {
                    boolean fav = mFavorite.get(current.getQid());
                    if (fav) {
                        favorite.setText(R.string.action_question_unfavorite_new);
                        if(isNight) {
                            favorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.exam_practice_unfavorite_dark, 0, 0);
                        } else {
                            favorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.exam_practice_unfavorite_normal, 0, 0);
                        }
                    } else {
                        favorite.setText(R.string.action_question_favorite);
                        favorite.setCompoundDrawablesWithIntrinsicBounds(null,
                                getDrawableFromAttr(R.attr.exam_practice_favorite), null, null);
                    }
                }

                // If the stem pager already shows this question's stem, nothing more is done, so
                // the stem visibility is left as it was.
                if (stemIndex >= 0 && stemIndex < mStemList.size()) {
                    stem = mStemList.get(stemIndex);
                    int id = stem.getId();
                    boolean multi = stem.isMulti();
                    if (id == (multi ? current.getMultiId() : current.getQid())) {
                        return;
                    }
                }

                // Otherwise the first stem whose id matches the question (multiId for multi stems,
                // qid for single) is searched for; if none matches, stem stays null and the stem
                // pager is hidden below.
                int size = mStemList.size();
                for (int i = 0; i < size; i++) {
                    QuestionStemBean temp = mStemList.get(i);
                    int id = temp.getId();
                    boolean multi = temp.isMulti();
                    if (id == (multi ? current.getMultiId() : current.getQid())) {
                        stem = temp;

                        // The jump is animated only while the stem pager is visible; a hidden
                        // pager jumps straight to the page.
                        mPagerStem.setCurrentItem(i, mPagerStem.getVisibility() != View.GONE);
                        break;
                    }
                }

                if (stem != null && !TextUtils.isEmpty(stem.getStem())) {
                    mPagerStem.setVisibility(View.VISIBLE);
                    mDrag.setVisibility(View.VISIBLE);
                    mPagerAnalysis.setBackgroundColor(getResources().getColor(R.color.background_white));
                } else {
                    mPagerStem.setVisibility(View.GONE);
                    mDrag.setVisibility(View.GONE);
                    mPagerAnalysis.setBackgroundColor(0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // LinkedHashMap keeps keys in the order they are copied, which is the original maps'
        // iteration order, so the per-key lists line up with the flat lists built earlier.
        mStemMap = new LinkedHashMap<String, List<QuestionStemBean>>();
        mInfoMap = new LinkedHashMap<String, List<QuestionInfoBean>>();

        if (mOrigStemList != null) {
            mStemList.addAll(mOrigStemList);
        }
        // New lists hold the same beans, so removing entries from these lists leaves the original
        // lists whole.
        mInfoList = new ArrayList<QuestionInfoBean>();
        if (mOrigInfoList != null) {
            mInfoList.addAll(mOrigInfoList);
        }
        mAnswerList = new ArrayList<AnswerSheetBean>();
        if (mOrigAnswerList != null) {
            mAnswerList.addAll(mOrigAnswerList);
        }

        // Each key gets its own list copy, so removeQuestionStemFromMap and
        // removeQuestionInfoFromMap can shrink these lists without changing mOrigStemMap or
        // mOrigInfoMap.
        for (Map.Entry<String, List<QuestionStemBean>> entry : mOrigStemMap.entrySet()) {
            final String key = entry.getKey();

            List<QuestionStemBean> list = new ArrayList<QuestionStemBean>();
            if (entry.getValue() != null) {
                list.addAll(entry.getValue());
            }

            mStemMap.put(key, list);
        }

        for (Map.Entry<String, List<QuestionInfoBean>> entry : mOrigInfoMap.entrySet()) {
            final String key = entry.getKey();

            List<QuestionInfoBean> list = new ArrayList<QuestionInfoBean>();
            if (entry.getValue() != null) {
                list.addAll(entry.getValue());
            }

            mInfoMap.put(key, list);
        }

        // Counted before any filtering, and mIndexList starts as the identity mapping 0..n-1.
        mTotalCount = mInfoList.size();
        mIndexList = new ArrayList<Integer>();
        for (int i = 0; i < mTotalCount; i++) {
            mIndexList.add(i);
        }

        // In error mode keep only wrongly answered questions and their stems
        if (mError) {
            // Collects the stems still needed: key is the stem id (multiId, or qid for a
            // standalone question), value is whether that stem is multi.
            SparseBooleanArray stems = new SparseBooleanArray();
            for (int i = 0; i < mInfoList.size(); i++) {
                QuestionInfoBean info = mInfoList.get(i);
                // A question with no answer entry at its position is kept, not treated as wrong.
                if (mAnswerList == null || mAnswerList.size() <= i) {
                    continue;
                }

                AnswerSheetBean answer = mAnswerList.get(i);

                String realAnswer = info.getAnswer();
                String myAnswer = answer.getAnswer();

                if (realAnswer == null) {
                    realAnswer = "";
                }

                if (myAnswer == null) {
                    myAnswer = "";
                }

                // Only the correct answer is trimmed; the comparison is exact by character, so
                // "AB" against "BA", or an answer with a stray space, counts as wrong.
                char[] realAnswerChars = realAnswer.trim().toCharArray();
                char[] myAnswerChars = myAnswer.toCharArray();
                if (Arrays.equals(realAnswerChars, myAnswerChars)) {
                    // A correct question is removed at the same index from all four structures so
                    // they stay aligned; i-- rechecks the element that slid into slot i.
                    mInfoList.remove(i);
                    mAnswerList.remove(i);
                    mIndexList.remove(i);
                    removeQuestionInfoFromMap(i);
                    i--;
                } else {
                    int myStem;
                    // A multiId of 0 marks a standalone question, whose stem is keyed by its own
                    // qid.
                    if (info.getMultiId() == 0) {
                        myStem = info.getQid();
                    } else {
                        myStem = info.getMultiId();
                    }
                    stems.put(myStem, info.getMultiId() != 0);
                }
            }

            for (int i = 0; i < mStemList.size(); i++) {
                QuestionStemBean stem = mStemList.get(i);
                // A stem survives only if its id is needed and its multi flag agrees, since a
                // multi stem and a standalone question can share the same number.
                if (stems.indexOfKey(stem.getId()) < 0 || stems.get(stem.getId()) != stem.isMulti()) {
                    mStemList.remove(i);
                    removeQuestionStemFromMap(i);
                    i--;
                }
            }

        }

        ((ListView)findViewById(R.id.answersheet)).setDivider(null);
        ((ListView) findViewById(R.id.answersheet)).setAdapter(new ExamAnswersheetAdapter(this,
                mOrigInfoMap,
                mOrigAnswerList,
                true,
                mError,
                this));

        // Both pager adapters get the filtered per-key maps, and the analysis adapter gets the
        // filtered answers that stay index-aligned with mInfoList.
        mStemAdapter = new QuestionExamStemPagerAdapter(getSupportFragmentManager(), mStemMap);
        mAnalysisAdapter = new QuestionExamAnalysisPagerAdapter(getSupportFragmentManager(), mInfoMap, mAnswerList);

        mPagerStem.setAdapter(mStemAdapter);
        mPagerAnalysis.setAdapter(mAnalysisAdapter);
        mPagerAnalysis.setVisibility(View.VISIBLE);

        // With no questions left, such as error mode where every answer was right, the header,
        // favorite button, bottom bar and answer-sheet toggle are never set up.
        if (mInfoList.isEmpty()) {
            return;
        }
        // Setting the first page's header by hand is needed because page 0 is already current, so
        // onPageSelected is not called for it at start.
        QuestionInfoBean info = mInfoList.get(0);
        if (mError) {
            mType.setText("错题解析");
        } else {
            int questionType = info.getType();
            int questionTypeID = R.string.question_type_single;
            switch (questionType) {
                case 0:
                    questionTypeID = R.string.question_type_single;
                    break;
                case 1:
                    questionTypeID = R.string.question_type_multi;
                    break;
                case 2:
                    questionTypeID = R.string.question_type_judge;
                    break;
                case 3:
                    questionTypeID = R.string.question_type_indefinite;
                    break;
                case 4:
                    questionTypeID = R.string.question_type_comprehensive;
                    break;
                case 5:
                    questionTypeID = R.string.question_type_case;
                    break;
                case 13:
                    questionTypeID = R.string.question_type_short_answer;
                    break;
                case 15:
                    questionTypeID = R.string.question_type_design;
                    break;
                case 16:
                    questionTypeID = R.string.question_type_writing;
                    break;
                case 17:
                    questionTypeID = R.string.question_type_comprehensive_analysis;
                    break;
                default:
                    break;
            }
            mType.setText(questionTypeID);
        }
        mIndex.setText((mIndexList.get(0) + 1) + "/" + mTotalCount);

        // Same favorite logic as in onPageSelected, for the first question.
        Button favorite = (Button) findViewById(R.id.button_favorite);
        if (mFavorite.indexOfKey(info.getQid()) < 0) {
            if (!mFavoriteLoading.get(info.getQid())) {
                CheckFavoriteTask task = new CheckFavoriteTask(info.getQid(), info.getCategoryId20());
                task.execute();
                mTasks.add(task);
            }
        } else {
            if (mFavorite.get(info.getQid())) {
                favorite.setText(R.string.action_question_unfavorite);
                favorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.exam_practice_favorite_press, 0, 0);
            } else {
                favorite.setText(R.string.action_question_favorite);
                favorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.exam_practice_favorite_normal, 0, 0);
            }
        }

        // The first stem decides whether the stem pager starts visible.
        QuestionStemBean stem = null;
        if (mStemList.size() > 0) {
            stem = mStemList.get(0);
        }

        if (stem != null && !TextUtils.isEmpty(stem.getStem())) {
            mPagerStem.setVisibility(View.VISIBLE);
            mDrag.setVisibility(View.VISIBLE);
            mPagerAnalysis.setBackgroundColor(getResources().getColor(R.color.background_white));
        } else {
            mPagerStem.setVisibility(View.GONE);
            mDrag.setVisibility(View.GONE);
            mPagerAnalysis.setBackgroundColor(0);
        }

        findViewById(R.id.bottom).setVisibility(View.VISIBLE);
        findViewById(R.id.view_bottom_line).setVisibility(isNight ? View.INVISIBLE : View.VISIBLE);

        // Tapping favorite acts on the current analysis page; with the state unknown (check
        // pending or failed) only a toast is shown.
        findViewById(R.id.button_favorite).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int infoIndex = mPagerAnalysis.getCurrentItem();
                QuestionInfoBean info = mInfoList.get(infoIndex);
                if (mFavorite.indexOfKey(info.getQid()) < 0) {

                    MessageUtil.showToastTextOnly(QuestionExamineAnalysisActivity.this, "当前无法使用收藏功能");

                } else if (mFavorite.get(info.getQid())) {

                    // The button stays disabled until the request's onPostExecute or onError
                    // enables it again, so repeated taps cannot stack requests.
                    findViewById(R.id.button_favorite).setEnabled(false);
                    UnfavoriteTask task = new UnfavoriteTask(info.getQid());
                    task.execute();
                    mTasks.add(task);

                } else {

                    findViewById(R.id.button_favorite).setEnabled(false);
                    FavoriteTask task = new FavoriteTask(info.getQid(), info.getCategoryId20());
                    task.execute();
                    mTasks.add(task);

                }
            }
        });

        ((CheckBox) findViewById(R.id.button_answersheet)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The answer sheet is an overlay shown while the toggle is checked.
                    findViewById(R.id.answersheet_layout).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.answersheet_layout).setVisibility(View.GONE);
                }
            }
        });

        // Tapping the dimmed area around the sheet unchecks the toggle, which hides the overlay
        // through the listener above.
        findViewById(R.id.answersheet_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((CheckBox) findViewById(R.id.button_answersheet)).setChecked(false);
            }
        });

        // Setting any click listener, even null, makes the view clickable, so taps on the sheet
        // itself are consumed and do not reach the dismissing parent.
        findViewById(R.id.answersheet_view).setOnClickListener(null);
        // The start index is a position in the filtered list; "Index" is the same key as INDEX.
        mPagerAnalysis.setCurrentItem(getIntent().getIntExtra("Index", 0));

        if (!TextUtils.isEmpty(mPaper.getDisplayName())) {
            ((TextView) findViewById(R.id.answersheet_title)).setText(mPaper.getDisplayName());
        }

    }

    /**
     * Resolves a drawable from an attribute of the current theme, so the day or night theme
     * chooses the icon; the TypedArray is recycled after reading.
     */
    private Drawable getDrawableFromAttr(int resid) {
        int[] attrs = new int[]{resid};
        TypedArray ta = obtainStyledAttributes(attrs);
        Drawable drawableFromTheme = ta.getDrawable(0);
        ta.recycle();
        return drawableFromTheme;
    }

    /**
     * Cancels every tracked request and drops pending toasts so no callback runs against a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (Request<?> task : mTasks) {
            task.cancel();
        }

        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Back first closes the answer sheet if it is open, and leaves the screen only on the next
     * press.
     */
    @Override
    public void onBackPressed() {
        if (((CheckBox) findViewById(R.id.button_answersheet)).isChecked()) {
            ((CheckBox) findViewById(R.id.button_answersheet)).setChecked(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The answer sheet reports an index in the full paper; indexOf maps it to a filtered page,
     * e.g. with mIndexList [2, 4, 7] a tap on 4 opens page 1 and a tap on 3 returns -1 and is
     * ignored.
     */
    @Override
    public void onAnswerClicked(int index) {
        int newIndex = mIndexList.indexOf(index);
        if (newIndex >= 0) {
            ((CheckBox) findViewById(R.id.button_answersheet)).setChecked(false);

            mPagerAnalysis.setCurrentItem(newIndex);
        }
    }

    /**
     * Removes the entry at a flat index from the per-key lists: fast counts entries in earlier
     * lists, and the entry is removed at index - fast from the list it falls in. Example: list
     * sizes 3 and 2, index 4, gives fast 3 and removal at 1 of the second list. The index must
     * refer to mInfoList before its own removal, since both shrink in step; a negative index
     * breaks out at once.
     */
    private void removeQuestionInfoFromMap(int index) {
        int fast = 0;
        for (List<QuestionInfoBean> list : mInfoMap.values()) {
            if (index < fast) {
                break;
            }

            int size = list.size();
            if (index < fast + size) {
                list.remove(index - fast);
                break;
            }
            fast += size;
        }
    }

    /**
     * Same walk as removeQuestionInfoFromMap, over the stem lists, with the index taken from
     * mStemList.
     */
    private void removeQuestionStemFromMap(int index) {
        int fast = 0;
        for (List<QuestionStemBean> list : mStemMap.values()) {
            if (index < fast) {
                break;
            }

            int size = list.size();
            if (index < fast + size) {
                list.remove(index - fast);
                break;
            }
            fast += size;
        }
    }

    /**
     * Removes one question from the user's favorites by POST; the question id is sent under
     * ItemIds with Type 1.
     */
    private class UnfavoriteTask extends StringRequest {

        int id;

        public UnfavoriteTask(int id) {
            super(String.class);
            this.id = id;

            String url = UrlHelper.getApiUrl("api20/bookMark/cancelCollection");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("Type", 1);
            params.put("ItemIds", id);

            setRequest(Request.Method.POST, url, params);
        }

        @Override
        protected void onPreExecute() {
            // The "in progress" toast shows only if no reply arrives within 500 ms; every callback
            // removes it.
            mHandler.postDelayed(mUnfavoriteRunnable, 500);
        }

        @Override
        protected void onPostExecute(String result) {
            // A reply of "true" in any case means success; any other text shows a failure toast,
            // and a null reply shows the generic message.
            if (result != null) {
                if (Boolean.TRUE.toString().equalsIgnoreCase(result)) {

                    mFavorite.put(id, false);
                    final Button favorite = (Button) findViewById(R.id.button_favorite);
                    QuestionInfoBean current = mInfoList.get(mPagerAnalysis.getCurrentItem());
                    // The cache is always updated, but the button is redrawn only if the user is
                    // still on the same question.
                    if (current.getQid() == id) {
                        favorite.setText(R.string.action_question_favorite);
                        if(isNight) {
                            favorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.exam_practice_favorite_dark, 0, 0);
                        } else {
                            favorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.exam_practice_favorite_normal, 0, 0);
                        }
                    }

                } else {
                    MessageUtil.showToastWithPicture(QuestionExamineAnalysisActivity.this, " 取消收藏失败",
                            R.drawable.img_notice);
                }
            } else {
                MessageUtil.showToastWithPicture(QuestionExamineAnalysisActivity.this, R.string.message_c00005,
                        R.drawable.img_notice);
            }
            mHandler.removeCallbacks(mUnfavoriteRunnable);
            // Re-enabled on every outcome to undo the disabling done in the click handler.
            findViewById(R.id.button_favorite).setEnabled(true);
        }

        @Override
        protected void onError(String error) {
            MessageUtil.error(QuestionExamineAnalysisActivity.this, error);
            mHandler.removeCallbacks(mUnfavoriteRunnable);
            findViewById(R.id.button_favorite).setEnabled(true);
        }

    }

    /**
     * Adds one question to favorites by POST, sending its category, Type 1 and the item id.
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
            // Same delayed-toast scheme as UnfavoriteTask: a reply within 500 ms shows no toast.
            mHandler.postDelayed(mFavoriteRunnable, 500);
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null) {
                // Success, judged by a case-insensitive "true", marks the qid favorited and
                // redraws the button only if that question is still on screen.
                if (Boolean.TRUE.toString().equalsIgnoreCase(result)) {

                    mFavorite.put(id, true);
                    final Button favorite = (Button) findViewById(R.id.button_favorite);
                    QuestionInfoBean current = mInfoList.get(mPagerAnalysis.getCurrentItem());
                    if (current.getQid() == id) {
                        favorite.setText(R.string.action_question_unfavorite_new);
                        if(isNight) {
                            favorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.exam_practice_unfavorite_dark, 0, 0);
                        } else {
                            favorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.exam_practice_unfavorite_normal, 0, 0);
                        }
                    }

                } else {
                    MessageUtil.showToastWithPicture(QuestionExamineAnalysisActivity.this, "收藏失败",
                            R.drawable.img_notice);
                }
            } else {
                MessageUtil.showToastWithPicture(QuestionExamineAnalysisActivity.this, R.string.message_c00005,
                        R.drawable.img_notice);
            }
            mHandler.removeCallbacks(mFavoriteRunnable);
            findViewById(R.id.button_favorite).setEnabled(true);
        }

        @Override
        protected void onError(String error) {
            MessageUtil.error(QuestionExamineAnalysisActivity.this, error);
            mHandler.removeCallbacks(mFavoriteRunnable);
            findViewById(R.id.button_favorite).setEnabled(true);
        }

    }

    /**
     * Delayed "in progress" toasts posted by the favorite and unfavorite requests and removed when
     * they finish.
     */
    private Runnable mFavoriteRunnable = new Runnable() {

        @Override
        public void run() {
            MessageUtil.showToastTextOnly(QuestionExamineAnalysisActivity.this, "正在收藏…");
        }
    };

    private Runnable mUnfavoriteRunnable = new Runnable() {

        @Override
        public void run() {
            MessageUtil.showToastTextOnly(QuestionExamineAnalysisActivity.this, "正在取消收藏…");
        }
    };

    /**
     * Asks whether one question is already favorited and fills the mFavorite cache.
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
            // Marking the qid as loading before the request goes out keeps page changes from
            // starting a duplicate check.
            mFavoriteLoading.put(id, true);
        }

        @Override
        protected void onPostExecute(String result) {
            mFavoriteLoading.put(id, false);

            if (result != null) {
                // "1" means favorited and any other text means not; a null result leaves the state
                // unknown, so a later page selection starts a new check.
                mFavorite.put(id, "1".equalsIgnoreCase(result));
            }

            final Button favorite = (Button) findViewById(R.id.button_favorite);
            // The reply may arrive after the user has moved on, so the button is redrawn only when
            // the current page's qid matches.
            final int infoIndex = mPagerAnalysis.getCurrentItem();
            if (infoIndex >= 0) {
                QuestionInfoBean current = mInfoList.get(infoIndex);
                if (current.getQid() == id) {
                    if ("1".equalsIgnoreCase(result)) {
                        favorite.setText(R.string.action_question_unfavorite_new);
                        if(isNight) {
                            favorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.exam_practice_unfavorite_dark, 0, 0);
                        } else {
                            favorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.exam_practice_unfavorite_normal, 0, 0);
                        }

                    } else {
                        favorite.setText(R.string.action_question_favorite);
                        favorite.setCompoundDrawablesWithIntrinsicBounds(null,
                                getDrawableFromAttr(R.attr.exam_practice_favorite), null, null);

                    }
                }
            }
        }

        @Override
        protected void onError(String error) {
            // On error only the loading mark is cleared; the state stays unknown, so the favorite
            // button shows its toast and the next page selection checks again.
            mFavoriteLoading.put(id, false);
        }

    }

}
