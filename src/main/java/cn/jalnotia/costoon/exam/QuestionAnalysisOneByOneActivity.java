/*
 * Shows the analysis of a set of already answered questions one page at a time. A stem pager for
 * shared passages sits above an analysis pager, and a drag handle between them resizes the split.
 * The question, stem and answer lists are fetched through long keys passed in the intent.
 * Selecting a page in either pager moves the other to the matching page: a stem matches a question
 * by its multi id when the stem is multi, and by its qid otherwise. Favorite status is cached per
 * qid and filled by network requests, which are kept in mTasks. Removing a wrong question rebuilds
 * the lists, stores them under new keys and relaunches this screen.
 */
package cn.jalnotia.costoon.exam;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalnotia.common.BaseActivity;
import cn.jalnotia.costoon.exam.adapter.PracticeAnswersheetAdapter;
import cn.jalnotia.costoon.exam.adapter.QuestionAnalysisOneByOnePagerAdapter;
import cn.jalnotia.costoon.exam.adapter.QuestionStemPagerAdapter;
import cn.jalnotia.costoon.exam.entity.HeightEntity;
import cn.jalnotia.costoon.view.PaintView;
import cn.jalnotia.guokao.R;
import cn.jalnotia.network.Request;
import cn.jalnotia.network.StringRequest;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.support.bean.AnswerOneByOneBean;
import cn.jalnotia.support.bean.QuestionInfoBean;
import cn.jalnotia.support.bean.QuestionStemBean;
import cn.jalnotia.utils.AlertDialogUtils;
import cn.jalnotia.utils.AnswerOneByOneHelper;
import cn.jalnotia.utils.MessageUtil;
import cn.jalnotia.utils.PracticeHelper;
import cn.jalnotia.utils.UrlHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionAnalysisOneByOneActivity extends BaseActivity implements PracticeAnswersheetAdapter.AnswersheetListener,
        QuestionAnalysisOneByOneFragment.OnFragmentInteractionListener,
        QuestionAnalysisOneByOnePagerAdapter.GetPagerHeightCallBack {

    public static final String TAG = "QuestionAnalysisOneByOneActivity";

	/**
	 * Intent extra names. QUESTION_KEY and ANSWER_KEY carry long handles into PracticeHelper and
	 * AnswerOneByOneHelper, not the lists themselves. ERROR and FAVORITE toggle buttons for the
	 * mode, and FIRST_INDEX picks the analysis page shown first.
	 */
	public static final String CATEGORY_NAME = "CategoryName";
	public static final String QUESTION_KEY = "QuestionKey";
    public static final String ANSWER_KEY = "AnswerKey";
    public static final String ERROR = "Error";
	public static final String FAVORITE = "Favorite";
	public static final String FIRST_INDEX = "FirstIndex";
	private ImageView mBack;
	private TextView mType, mIndex;
    private ImageView mRemove;
    /**
     * Each request started by this screen is added here so onDestroy can cancel it.
     */
    private List<Request<?>> mTasks;
    private String mCategoryName;
    /**
     * mError shows the remove-wrong-question button, mFavorite hides the answer sheet button, and
     * mIsRemoving blocks a second removal while one is running.
     */
    private boolean mError, mFavorite, mIsRemoving;
    private List<QuestionInfoBean> mInfoList;
    private List<QuestionStemBean> mStemList;
    /**
     * Kept parallel to mInfoList: the answer at index i belongs to question i, and null marks a
     * question with no stored answer.
     */
    private List<AnswerOneByOneBean> mAnswerList;
	private ImageButton mDraftClose, mDraftClear;
	private CheckBox mDraftErase;
	/**
	 * True while the draft overlay is showing; onBackPressed and the draft close button read it.
	 */
	private boolean mDraft;
	private View mQuestion, mDrag;
	private ViewPager mPagerStem;
    private ViewPager mPagerAnalysis;
	/**
	 * Both arrays are keyed by qid. A qid missing from mFavoriteState means its status is unknown,
	 * and a stored value of true means it is favorited. mFavoriteLoading is true while a check
	 * request for that qid is running; get returns false for absent keys.
	 */
	private SparseBooleanArray mFavoriteState, mFavoriteLoading;

    private SoundPool mSound;
    private int mSoundId;
	private AnimationDrawable mRemoveDrawable;

    private QuestionAnalysisOneByOnePagerAdapter mQuestionAnalysisOneByOnePagerAdapter;

    private int mFirstIndex;

    /**
     * Runs the delayed progress dialog and toast runnables. onDestroy clears it so none of them
     * fires after the screen is gone.
     */
    Handler mHandler = new Handler();

    /**
     * Called by the analysis adapter with the content height of a page. The report is used only
     * for the page currently shown. The stem pager gets the remaining height, but never less than
     * a third of the container. With a 900 px container, an analysis of 400 leaves 500, which is
     * above 300, so 500 is used; an analysis of 800 leaves 100, so the floor of 300 is used.
     */
    @Override
    public void getHeightCallback(int position, int height) {
        if (mPagerAnalysis.getCurrentItem() == position) {
            android.view.ViewGroup.LayoutParams params = mPagerStem.getLayoutParams();
            params.height = mQuestion.getHeight() - height > mQuestion.getHeight() / 3?
                    mQuestion.getHeight() - height : mQuestion.getHeight() / 3;
            mPagerStem.setLayoutParams(params);
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

            setTheme(R.style.V2_Exam_Question_Option);
            setContentView(R.layout.activity_question_analysis_one_by_one);

            mFavoriteState = new SparseBooleanArray();
            mFavoriteLoading = new SparseBooleanArray();
            mAnswerList = new ArrayList<AnswerOneByOneBean>();
            mTasks = new ArrayList<Request<?>>();

            Intent intent = getIntent();
            mCategoryName = intent.getStringExtra(CATEGORY_NAME);
            long key = intent.getLongExtra(QUESTION_KEY, 0);
            mStemList = PracticeHelper.getStem(key);
            mInfoList = PracticeHelper.getInfo(key);
            // Without both lists the method returns before any view is bound or any listener is
            // attached.
            if (mStemList == null || mInfoList == null) {
                return;
            }

            mError = intent.getBooleanExtra(ERROR, false);
            mFavorite = intent.getBooleanExtra(FAVORITE, false);

            long answerKey = intent.getLongExtra(ANSWER_KEY, 0);
            // Answers follow the same handover; a missing entry leaves every answer slot
            // null.
            List<AnswerOneByOneBean> list = AnswerOneByOneHelper.getAnswer(answerKey);

            // The index i is shared by both loops. Stored answers are copied up to the number of
            // questions, and the rest are padded with null. With 5 questions and 3 answers, 3 are
            // copied and 2 nulls are added; with 7 answers, only the first 5 are copied.
            int i = 0;
            if (list != null) {
                int size = list.size();
                for (; i < size; i++) {
                    if (i >= mInfoList.size()) {
                        break;
                    }
                    mAnswerList.add(list.get(i));
                }
            }
            for (; i < mInfoList.size(); i++) {
                mAnswerList.add(null);
            }

            LayoutInflater inflater = getLayoutInflater();
            // Both custom action bars are inflated once. The draft toggle swaps between them using
            // the same layout params.
            final View actionbar = inflater.inflate(R.layout.actionbar_question, null);
            final View draftActionbar = inflater.inflate(R.layout.actionbar_question_draft, null);
            final ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            final ActionBar supportActionBar = getSupportActionBar();
            supportActionBar.setDisplayShowHomeEnabled(false);
            supportActionBar.setDisplayShowTitleEnabled(false);
            supportActionBar.setDisplayShowCustomEnabled(true);
            supportActionBar.setCustomView(actionbar, params);

            mBack = (ImageView)actionbar.findViewById(R.id.imagebutton_back);
            mType = (TextView)actionbar.findViewById(R.id.question_type);
            mIndex = (TextView)actionbar.findViewById(R.id.question_index);
            mQuestion = findViewById(R.id.question);
            mPagerStem = (ViewPager)findViewById(R.id.pager_stem);
            mPagerAnalysis = (ViewPager)findViewById(R.id.pager_analysis);
            mDrag = findViewById(R.id.drag);
            mDraftClose = (ImageButton)draftActionbar.findViewById(R.id.question_draft_close);
            mDraftErase = (CheckBox)draftActionbar.findViewById(R.id.question_draft_erase);
            mDraftClear = (ImageButton)draftActionbar.findViewById(R.id.question_draft_clear);

            mBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // On down, records the raw Y and the current stem pager height. Each move sets the
            // height to the start height plus the finger travel, clamped between the drag handle
            // height and the container height. For example, a start of 400 dragged down 120 px
            // gives 520. Returning true consumes the whole gesture.
            mDrag.setOnTouchListener(new View.OnTouchListener() {
                private float startY;
                private int startHeight;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startY = event.getRawY();
                            ViewGroup.LayoutParams params = mPagerStem.getLayoutParams();
                            startHeight = params.height;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int height = mDrag.getHeight();
                            int maxHeight = mQuestion.getHeight();
                            float endY = event.getRawY();
                            ViewGroup.LayoutParams lp = mPagerStem.getLayoutParams();
                            lp.height = (int) (startHeight + endY - startY);
                            if (lp.height < height) {
                                lp.height = height;
                            } else if (lp.height > maxHeight) {
                                lp.height = maxHeight;
                            }
                            mPagerStem.setLayoutParams(lp);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            height = mDrag.getHeight();
                            maxHeight = mQuestion.getHeight();
                            endY = event.getRawY();
                            lp = mPagerStem.getLayoutParams();
                            lp.height = (int) (startHeight + endY - startY);
                            if (lp.height < height) {
                                lp.height = height;
                            } else if (lp.height > maxHeight) {
                                lp.height = maxHeight;
                            }
                            mPagerStem.setLayoutParams(lp);
                            // On release, the final split is stored in the adapter for the current
                            // page as the remaining analysis height. Returning to that page
                            // restores this split instead of recomputing it.
                            mQuestionAnalysisOneByOnePagerAdapter.updateQuestionHeight(mPagerAnalysis.getCurrentItem(),
                                    mQuestion.getHeight() - lp.height);
                            break;
                    }
                    return true;
                }
            });

            final View draft = findViewById(R.id.draft);
            final PaintView paint = (PaintView)findViewById(R.id.paint);

            // Acts only while the draft is open. It reuses the draft button's click, so closing
            // always goes through the single toggle below.
            mDraftClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDraft) {
                        findViewById(R.id.button_draft).performClick();
                    }
                }
            });

            // Toggles draft mode. Opening shows the overlay, swaps in the draft action bar and
            // hides the bottom bar; INVISIBLE keeps the bar's space in the layout. Closing
            // reverses this and unchecks erase, so the next draft starts in paint mode.
            findViewById(R.id.button_draft).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDraft) {
                        mDraft = false;
                        draft.setVisibility(View.GONE);
                        ((Button)v).setText(R.string.action_question_draft);
                        supportActionBar.setCustomView(actionbar, params);
                        mDraftErase.setChecked(false);
                        findViewById(R.id.bottom).setVisibility(View.VISIBLE);
                    } else {
                        mDraft = true;
                        draft.setVisibility(View.VISIBLE);
                        ((Button)v).setText(R.string.action_question_answer);
                        supportActionBar.setCustomView(draftActionbar, params);
                        findViewById(R.id.bottom).setVisibility(View.INVISIBLE);
                    }
                }
            });

            mDraftErase.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // 1 erases, 0 paints
                    paint.setMode(isChecked ? 1 : 0);
                }
            });

            // Clearing the drawing needs confirmation: only the positive button clears, and the
            // negative one just dismisses. The theme is applied after show() because that call is
            // what creates the dialog.
            mDraftClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(QuestionAnalysisOneByOneActivity.this);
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
                    AlertDialog dialog = builder.show();
                    AlertDialogUtils.updateDialogTheme(dialog);
                }
            });

            mPagerStem.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                // Moves the analysis pager to the first question that belongs to the newly
                // selected stem, then shows or hides the stem area depending on whether the stem
                // has text.
                @Override
                public void onPageSelected(int selected) {
                    QuestionStemBean stem = mStemList.get(selected);
                    int stemId = stem.getId();
                    boolean isMulti = stem.isMulti();
                    int infoCount = mInfoList.size();
                    QuestionInfoBean current = mInfoList.get(mPagerAnalysis.getCurrentItem());
                    // If the current question already belongs to this stem, nothing is done, and
                    // that includes the visibility update. This check also stops the two page
                    // listeners from calling each other endlessly: setting the analysis page fires
                    // its listener, which finds its stem already current and returns.
                    if (stemId == (isMulti ? current.getMultiId() : current.getQid())) {
                        return;
                    }
                    for (int i = 0; i < infoCount; i++) {
                        QuestionInfoBean model = mInfoList.get(i);
                        int id = (isMulti ? model.getMultiId()
                                : model.getQid());
                        if (stemId == id) {
                            mPagerAnalysis.setCurrentItem(i);
                            break;
                        }
                    }
                    if (stem == null || TextUtils.isEmpty(stem.getStem())) {
                        mPagerStem.setVisibility(View.GONE);
                        mDrag.setVisibility(View.GONE);
                        mPagerAnalysis.setBackgroundColor(0x00000000);
                    } else {
                        mPagerStem.setVisibility(View.VISIBLE);
                        mDrag.setVisibility(View.VISIBLE);
                        mPagerAnalysis.setBackgroundColor(getResources().getColor(R.color.background_white));
                    }
                }
            });
            // Applies the page's stored split, header, favorite button and matching stem whenever
            // an analysis page is selected.
            mPagerAnalysis.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    HeightEntity currentAnalysisHeight = mQuestionAnalysisOneByOnePagerAdapter.getQuestionHeight(position);

                    if (currentAnalysisHeight != null) {
                        android.view.ViewGroup.LayoutParams params = mPagerStem.getLayoutParams();
                        // A split the user dragged (isChanged) is restored exactly. Otherwise the
                        // one-third floor applies. With a 900 px container and a stored height of
                        // 750, a dragged split gives 150, while an undragged one gives 300.
                        params.height = currentAnalysisHeight.isChanged() ? mQuestion.getHeight() - currentAnalysisHeight.getHeight() :
                                (mQuestion.getHeight() - currentAnalysisHeight.getHeight() > mQuestion.getHeight() / 3 ?
                                mQuestion.getHeight() - currentAnalysisHeight.getHeight() : mQuestion.getHeight() / 3);
                        mPagerStem.setLayoutParams(params);
                    }

                    int type = getType(mInfoList.get((position)).getType());
                    mType.setText(type);
                    // Position is zero-based, so the third of ten questions shows "3/10".
                    mIndex.setText((position + 1) + "/" + mInfoList.size());

                    QuestionInfoBean currentQuestionInfo = mInfoList.get(position);
                    QuestionStemBean currentQuestionStem = mStemList.get(mPagerStem.getCurrentItem());

                    Button putInFavorite = (Button) findViewById(R.id.button_favorite);
                    // While the status is unknown, the button shows the favorite label and a check
                    // starts, unless one is already running for this qid. This keeps repeated
                    // swipes from starting duplicate checks.
                    if (mFavoriteState.indexOfKey(currentQuestionInfo.getQid()) < 0) {
                        putInFavorite.setText(R.string.action_question_favorite);
                        putInFavorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.exam_practice_favorite_day, 0, 0);
                        if (!mFavoriteLoading.get(currentQuestionInfo.getQid())) {
                            CheckFavoriteTask task = new CheckFavoriteTask(currentQuestionInfo.getQid(), currentQuestionInfo.getCategoryId20());
                            task.execute();
                            mTasks.add(task);
                        }
                    } else {
                        if (mFavoriteState.get(currentQuestionInfo.getQid())) {
                            putInFavorite.setText(R.string.action_question_unfavorite);
                            putInFavorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.exam_practice_unfavorite, 0, 0);
                        } else {
                            putInFavorite.setText(R.string.action_question_favorite);
                            putInFavorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.exam_practice_favorite_day, 0, 0);
                        }
                    }

                    QuestionStemBean stem = currentQuestionStem;

                    int stemId = stem.getId();
                    boolean isMulti = stem.isMulti();
                    // If the stem already matches the question, the method returns without
                    // touching stem visibility.
                    if (stemId == (isMulti ? currentQuestionInfo.getMultiId() : currentQuestionInfo.getQid())) {
                        return;
                    }
                    int infoCount = mStemList.size();
                    for (int i = 0; i < infoCount; i++) {
                        QuestionStemBean model = mStemList.get(i);
                        int id = model.getId();
                        boolean isMultiTmp = model.isMulti();
                        if (id == (isMultiTmp ? currentQuestionInfo.getMultiId() : currentQuestionInfo.getQid())) {
                            stem = model;
                            // Scrolls smoothly only while the stem pager is visible; a hidden
                            // pager jumps straight to the page.
                            mPagerStem.setCurrentItem(i, mPagerStem.getVisibility() != View.GONE);
                            break;
                        }
                    }
                    // If no stem matched, stem still refers to the stem that was current, and
                    // visibility follows that stem.
                    if (TextUtils.isEmpty(stem.getStem())) {
                        mPagerStem.setVisibility(View.GONE);
                        mDrag.setVisibility(View.GONE);
                        mPagerAnalysis.setBackgroundColor(0x00000000);
                    } else {
                        mPagerStem.setVisibility(View.VISIBLE);
                        mDrag.setVisibility(View.VISIBLE);
                        mPagerAnalysis.setBackgroundColor(getResources().getColor(R.color.background_white));
                    }
                }
            });

            // Status unknown: shows a toast that favorites are unavailable right now. Favorited:
            // sends an unfavorite request. Otherwise: sends a favorite request. The cache and
            // button change only when the reply arrives.
            findViewById(R.id.button_favorite).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QuestionInfoBean questionInfo = mInfoList.get(mPagerAnalysis.getCurrentItem());
                    if (questionInfo != null) {
                        if (mFavoriteState.indexOfKey(questionInfo.getQid()) < 0) {
                            MessageUtil.showToastTextOnly(QuestionAnalysisOneByOneActivity.this, "当前无法使用收藏功能");
                        } else if (mFavoriteState.get(questionInfo.getQid())) {
                            findViewById(R.id.button_favorite).setEnabled(true);
                            UnfavoriteTask task = new UnfavoriteTask(questionInfo.getQid());
                            task.execute();
                            mTasks.add(task);
                        } else {
                            findViewById(R.id.button_favorite).setEnabled(true);
                            FavoriteTask task = new FavoriteTask(questionInfo.getQid(), questionInfo.getCategoryId20());
                            task.execute();
                            mTasks.add(task);
                        }
                    }
                }
            });

            ((CheckBox)findViewById(R.id.button_answersheet)).setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // The answer sheet overlay is shown exactly while this checkbox is
                            // checked.
                            if (isChecked) {
                                findViewById(R.id.answersheet_layout).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.answersheet_layout).setVisibility(View.GONE);
                            }
                        }
                    }
            );
            // Tapping the overlay background unchecks the box, which hides the overlay through the
            // listener above.
            findViewById(R.id.answersheet_layout).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((CheckBox)findViewById(R.id.button_answersheet)).setChecked(false);
                        }
                    }
            );

            // One sound is loaded once for the removal effect, and the pool allows up to 5
            // streams. onDestroy releases it.
            mSound = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
            mSoundId = mSound.load(this, R.raw.remove, 1);

            mRemove = (ImageView)findViewById(R.id.img_remove_error);
            // mutate() gives this screen its own drawable state, so running the animation does not
            // affect other users of the same resource. One-shot means it plays once and stops.
            mRemoveDrawable = (AnimationDrawable)getResources().getDrawable(R.drawable.remove_anim).mutate();
            mRemoveDrawable.setOneShot(true);

            // The first tap sets mIsRemoving and disables the button. It then queues the sound and
            // animation on the image view and sends the removal for the current question. Both
            // guards are cleared only on the failure paths of RemoveErrorTask; on success the
            // screen is replaced.
            findViewById(R.id.button_remove_error).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!mIsRemoving) {
                                mIsRemoving = true;
                                findViewById(R.id.button_remove_error).setEnabled(false);
                                mRemove.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The sound plays only if the application setting allows
                                        // it. Calling stop() before start() makes the one-shot
                                        // animation restart from its first frame on each removal.
                                        if (MotoonApplication.getInstance().getIsPlaySound()) {
                                            mSound.play(mSoundId, 1, 1, 1, 0, 1.0f);
                                        }
                                        mRemove.setImageDrawable(mRemoveDrawable);
                                        mRemoveDrawable.stop();
                                        mRemoveDrawable.start();
                                    }
                                });
                                QuestionInfoBean questionInfo = mInfoList.get(mPagerAnalysis.getCurrentItem());
                                RemoveErrorTask task = new RemoveErrorTask(questionInfo.getQid());
                                task.execute();
                                mTasks.add(task);
                            }
                        }
                    }
            );


            // The analysis adapter shares mInfoList and mAnswerList with this activity, and this
            // activity receives its height reports.
            mQuestionAnalysisOneByOnePagerAdapter = new QuestionAnalysisOneByOnePagerAdapter(
                    getSupportFragmentManager(), mInfoList, mAnswerList);
            mQuestionAnalysisOneByOnePagerAdapter.setGetHeightCallback(this);
            mPagerStem.setAdapter(new QuestionStemPagerAdapter(getSupportFragmentManager(), mStemList));
            mPagerAnalysis.setAdapter(mQuestionAnalysisOneByOnePagerAdapter);
            mPagerAnalysis.setVisibility(View.VISIBLE);

            // The first stem sets the initial visibility, so mStemList must not be empty here;
            // get(0) throws on an empty list.
            QuestionStemBean stem = (mStemList.get(0));
            if (stem == null || TextUtils.isEmpty(stem.getStem())) {
                mPagerStem.setVisibility(View.GONE);
                mDrag.setVisibility(View.GONE);
                mPagerAnalysis.setBackgroundColor(0x00000000);
            } else {
                mPagerStem.setVisibility(View.VISIBLE);
                mDrag.setVisibility(View.VISIBLE);
                mPagerAnalysis.setBackgroundColor(getResources().getColor(R.color.background_white));
            }

            // Fills the header for the first question directly; the page listener only updates it
            // when a page is selected.
            QuestionInfoBean info = mInfoList.get(0);
            int type = getType(info.getType());
            mType.setText(type);
            mIndex.setText("1/" + mInfoList.size());

            ((ListView)findViewById(R.id.answersheet)).setDivider(null);
            ((ListView)findViewById(R.id.answersheet)).setAdapter(
                    new PracticeAnswersheetAdapter(this, mInfoList, null, true, this)
            );

            // Starts the favorite check for the first question. The cache is empty at this point,
            // so the else branch only runs if state was already filled.
            Button putInFavorite = (Button)findViewById(R.id.button_favorite);
            if (mFavoriteState.indexOfKey(info.getQid()) < 0) {
                if (!mFavoriteLoading.get(info.getQid())) {
                    CheckFavoriteTask task = new CheckFavoriteTask(info.getQid(), info.getCategoryId20());
                    task.execute();
                    mTasks.add(task);
                }
            } else {
                if (mFavoriteState.get(info.getQid())) {
                    putInFavorite.setText(R.string.action_question_unfavorite);
                    putInFavorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.exam_practice_unfavorite_normal, 0, 0);
                } else {
                    putInFavorite.setText(R.string.action_question_favorite);
                    putInFavorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.exam_practice_favorite_day, 0, 0);
                }
            }

            // Removing wrong questions is offered only in error mode, and the answer sheet is
            // hidden in favorites mode.
            if (!mError) {
                findViewById(R.id.button_remove_error).setVisibility(View.GONE);
            }
            if (mFavorite) {
                findViewById(R.id.button_answersheet).setVisibility(View.GONE);
            }

            // Jumps without animation. RemoveErrorTask passes the index the user was on; after a
            // removal, that index holds the question that followed the removed one.
            mPagerAnalysis.setCurrentItem(getIntent().getIntExtra(FIRST_INDEX, 0), false);
	}

	@Override
	protected void onDestroy() {
        if (mSound != null) {
            mSound.release();
            mSound = null;
        }
		super.onDestroy();
		for (Request<?> task : mTasks) {
			task.cancel();
		}
        mHandler.removeCallbacksAndMessages(null);
        // The entries are dropped only when the screen closes, so a screen recreated with the same
        // intent (as on rotation) reads them again. RemoveErrorTask stores fresh lists under new
        // keys before relaunching.
        if (isFinishing()) {
            PracticeHelper.remove(getIntent().getLongExtra(QUESTION_KEY, 0));
            AnswerOneByOneHelper.remove(getIntent().getLongExtra(ANSWER_KEY, 0));
        }
	}

	/**
	 * Maps the question type codes 0 to 5 to their label strings. Any other code falls back to the
	 * single-choice label.
	 */
	private int getType(int type) {
		int name = R.string.question_type_single;
		switch (type) {
		case 0:
			name = R.string.question_type_single;
			break;
		case 1:
			name = R.string.question_type_multi;
			break;
		case 2:
			name = R.string.question_type_judge;
			break;
		case 3:
			name = R.string.question_type_indefinite;
			break;
		case 4:
			name = R.string.question_type_comprehensive;
			break;
		case 5:
			name = R.string.question_type_case;
			break;
		}
		return name;
	}

	@Override
	public void onBackPressed() {
		if (mDraft) {
			mDraftClose.performClick();
		} else if (((CheckBox)findViewById(R.id.button_answersheet)).isChecked()) {
			((CheckBox)findViewById(R.id.button_answersheet)).setChecked(false);
		} else {
            int key = mInfoList.get(mPagerAnalysis.getCurrentItem()).getQid();
            // Result code 1 is set when the current question is not known to be favorited. Because
            // get returns false for absent keys, this includes a status that was never checked.
            if (!mFavoriteState.get(key)) {
                setResult(1);
            }
			finish();
		}
	}

	@Override
	public void onAnswerClicked(int index) {
		((CheckBox)findViewById(R.id.button_answersheet)).setChecked(false);
        mPagerAnalysis.setCurrentItem(index);
	}

    /**
     * Sends the current qid to remove it from the wrong-question list. If the request is still
     * running after 500 ms, a progress dialog appears, so fast replies never show one.
     */
    private class RemoveErrorTask extends StringRequest {

        int id;

        public RemoveErrorTask(int id) {
            super(String.class);

            this.id = id;
            String url = UrlHelper.getApiUrl("api20/errorQuestions/deleteError");

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("QID", String.valueOf(id));

            setRequest(Request.Method.POST, url, params);
        }

        @Override
        protected void onPreExecute() {
            mHandler.postDelayed(mRemoveRunnable, 500);
        }

        @Override
        protected void onPostExecute(String result) {
            if (progress != null) {
                progress.dismiss();
            }
            mHandler.removeCallbacks(mRemoveRunnable);
            // Only a "true" reply counts as success. If the qid is no longer in the list, the code
            // falls through and re-enables the button, just as it does on failure.
            if ("true".equalsIgnoreCase(result)) {
                QuestionInfoBean info = null;
                int size = mInfoList.size();
                for (int i = 0; i < size; i++) {
                    QuestionInfoBean model = mInfoList.get(i);
                    if (model.getQid() == id) {
                        info = model;
                        mInfoList.remove(i);
                        // The answer is removed at the same index as the question so the two lists
                        // stay aligned.
                        mAnswerList.remove(i);
                        break;
                    }
                }
                if (info != null) {
                    // Removing the last question closes the screen, since there is nothing left to
                    // show.
                    if (mInfoList.isEmpty()) {
                        finish();
                        return;
                    }
                    // A shared stem stays while any remaining question still uses its multi id. If
                    // two sub-questions share multi id 7 and one is removed, stem 7 remains;
                    // removing the second one drops it.
                    boolean needRemove = true;
                    if (info.getMultiId() != 0) {
                        for (QuestionInfoBean model : mInfoList) {
                            if (model.getMultiId() == info.getMultiId()) {
                                needRemove = false;
                                break;
                            }
                        }
                    }
                    if (needRemove) {
                        int stemSize = mStemList.size();
                        for (int i = 0; i < stemSize; i++) {
                            QuestionStemBean model = mStemList.get(i);
                            // A plain question matches a non-multi stem by qid. A sub-question
                            // matches a multi stem by multi id. Only the first stem that matches
                            // is removed.
                            boolean single = info.getMultiId() == 0 && !model.isMulti() && info.getQid() == model.getId();
                            boolean multi = info.getMultiId() != 0 && model.isMulti() && info.getMultiId() == model.getId();
                            if (!single && !multi) {
                                continue;
                            }
                            mStemList.remove(i);
                            break;
                        }
                    }
                    // The trimmed lists get fresh keys. The old entries are released by onDestroy
                    // once this instance finishes.
                    long key = PracticeHelper.put(mStemList, mInfoList);
                    long answerKey = AnswerOneByOneHelper.put(mAnswerList);

                    // Relaunches this screen in error mode at the same index, with no transition
                    // animation, so the removal looks like it happened in place.
                    Intent intent = new Intent(QuestionAnalysisOneByOneActivity.this, QuestionAnalysisOneByOneActivity.class);
                    intent.putExtra(CATEGORY_NAME, mCategoryName);
                    intent.putExtra(QUESTION_KEY, key);
                    intent.putExtra(ERROR, true);
                    intent.putExtra(FIRST_INDEX, mPagerAnalysis.getCurrentItem());
                    intent.putExtra(ANSWER_KEY, answerKey);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // This early return leaves the button disabled and mIsRemoving set, because
                    // this instance is being replaced.
                    return;
                }
            } else {
                MessageUtil.showToastWithPicture(QuestionAnalysisOneByOneActivity.this,
                        R.string.message_c00005, R.drawable.img_notice);
            }
            findViewById(R.id.button_remove_error).setEnabled(true);
            mIsRemoving = false;
        }

        @Override
        protected void onError(String error) {
            if (progress != null) {
                progress.dismiss();
            }
            mHandler.removeCallbacks(mRemoveRunnable);
            findViewById(R.id.button_remove_error).setEnabled(true);
            mIsRemoving = false;
            MessageUtil.error(QuestionAnalysisOneByOneActivity.this, error);
        }

    }

    /**
     * Set only by mRemoveRunnable, which means it is non-null only once a removal has lasted
     * longer than 500 ms.
     */
    private AlertDialog progress;

    private Runnable mRemoveRunnable = new Runnable() {

        @Override
        public void run() {
            progress = AlertDialogUtils.showProgress(QuestionAnalysisOneByOneActivity.this, "正在移除错题...");
        }
    };

	/**
	 * Removes the question from favorites. On "true", the cache records it as not favorited, and
	 * the button is relabeled only if the user is still on that question. A null reply shows the
	 * general error, and any other reply shows the unfavorite failure message.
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
			mHandler.postDelayed(mUnfavoriteRunnable, 500);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				if ("true".equalsIgnoreCase(result)) {
					mFavoriteState.put(id, false);
					Button putInFavorite = (Button) findViewById(R.id.button_favorite);
					QuestionInfoBean info = mInfoList.get(mPagerAnalysis.getCurrentItem());
					if (info.getQid() == id) {
						putInFavorite.setText(R.string.action_question_favorite);
						putInFavorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.exam_practice_favorite_day, 0, 0);
					}
				} else {
					MessageUtil.showToastWithPicture(QuestionAnalysisOneByOneActivity.this,
							"取消收藏失败", R.drawable.img_notice);
				}
			} else {
				MessageUtil.showToastWithPicture(QuestionAnalysisOneByOneActivity.this,
						R.string.message_c00005, R.drawable.img_notice);
			}
			// Cancels the delayed "in progress" toast if it has not shown yet, whatever the
			// outcome.
			mHandler.removeCallbacks(mUnfavoriteRunnable);
			findViewById(R.id.button_favorite).setEnabled(true);
		}

		@Override
		protected void onError(String error) {
			MessageUtil.error(QuestionAnalysisOneByOneActivity.this, error, "取消收藏失败");
			mHandler.removeCallbacks(mUnfavoriteRunnable);
			findViewById(R.id.button_favorite).setEnabled(true);
		}

	}

	/**
	 * Posted with a 500 ms delay so the progress toast appears only when the request is slow.
	 */
	private Runnable mUnfavoriteRunnable = new Runnable() {

		@Override
		public void run() {
			MessageUtil.showToastTextOnly(QuestionAnalysisOneByOneActivity.this, "正在取消收藏…");
		}
	};

	/**
	 * Adds the question to favorites under its category. On "true", the cache records it as
	 * favorited, and the button changes only if that question is still current. A null reply shows
	 * the general error, and any other reply shows the favorite failure message.
	 */
	private class FavoriteTask extends StringRequest {

		int id, categoryID;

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
			mHandler.postDelayed(mFavoriteRunnable, 500);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				if ("true".equalsIgnoreCase(result)) {
					mFavoriteState.put(id, true);
					Button putInFavorite = (Button) findViewById(R.id.button_favorite);
					QuestionInfoBean info = mInfoList.get(mPagerAnalysis.getCurrentItem());
					if (info.getQid() == id) {
						putInFavorite.setText(R.string.action_question_unfavorite);
						putInFavorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.exam_practice_unfavorite, 0, 0);
					}
				} else {
					MessageUtil.showToastWithPicture(QuestionAnalysisOneByOneActivity.this,
							"收藏失败", R.drawable.img_notice);
				}
			} else {
				MessageUtil.showToastWithPicture(QuestionAnalysisOneByOneActivity.this,
						R.string.message_c00005, R.drawable.img_notice);
			}
			mHandler.removeCallbacks(mFavoriteRunnable);
			findViewById(R.id.button_favorite).setEnabled(true);
		}

		@Override
		protected void onError(String error) {
			MessageUtil.error(QuestionAnalysisOneByOneActivity.this, error, "收藏失败");
			mHandler.removeCallbacks(mFavoriteRunnable);
			findViewById(R.id.button_favorite).setEnabled(true);
		}

	}

	/**
	 * Delayed progress toast for FavoriteTask, posted and removed the same way as for
	 * unfavoriting.
	 */
	private Runnable mFavoriteRunnable = new Runnable() {

		@Override
		public void run() {
			MessageUtil.showToastTextOnly(QuestionAnalysisOneByOneActivity.this, "正在收藏…");
		}
	};

	/**
	 * Asks whether the question is favorited. The loading flag is set before sending so page
	 * changes do not start duplicate checks. A reply of "1" means favorited, and any other
	 * non-null reply means not favorited. A null reply leaves the status unknown, so the next
	 * visit to the page checks again.
	 */
	private class CheckFavoriteTask extends StringRequest {

		int id, categoryID;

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
			mFavoriteLoading.put(id, false);
			if (result != null) {
				mFavoriteState.put(id, "1".equalsIgnoreCase(result));
			}
			Button putInFavorite = (Button) findViewById(R.id.button_favorite);
			QuestionInfoBean info = mInfoList.get(mPagerAnalysis.getCurrentItem());
			// The button is updated only if the user is still on the question that was checked. A
			// reply other than "1", including null, shows the favorite label.
			if (info.getQid() == id) {
				if ("1".equalsIgnoreCase(result)) {
					putInFavorite.setText(R.string.action_question_unfavorite);
					putInFavorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.exam_practice_unfavorite, 0, 0);
				} else {
					putInFavorite.setText(R.string.action_question_favorite);
					putInFavorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.exam_practice_favorite_day, 0, 0);
				}
			}
		}

		@Override
		protected void onError(String error) {
			mFavoriteLoading.put(id, false);
		}

	}

    @Override
    public void onQuestionAnswered(String answer, boolean isChecked) {
        if (!mAnswerList.isEmpty()) {
            mAnswerList.set(mPagerAnalysis.getCurrentItem(), new AnswerOneByOneBean(answer, isChecked));
        }
    }

}
