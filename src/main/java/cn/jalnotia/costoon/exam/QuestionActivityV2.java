/*
 * Runs a timed practice session over questions that PracticeHelper holds under a key from the
 * launching intent, with stems in one ViewPager and question bodies in another kept in step.
 * Answers and per-question elapsed milliseconds build up in sparse arrays indexed by position, and
 * buildAnswerSheet packs them into AnswerSheetBeans for the report screen, for a restart through
 * reFresh, or for the upload sent on quit. A Handler drives the clock text and a rest reminder,
 * and the pause button's click handler, which other paths invoke with performClick, freezes both
 * and charges time to the current question. Display settings live in a SharedPreferences file, and
 * applying most of them restarts the activity with answers, elapsed time, index and brightness
 * carried in the new intent. Favorite state per question id is read and changed by POST requests
 * whose callbacks relabel the button only if it still shows that question.
 */
package cn.jalnotia.costoon.exam;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import cn.jalnotia.common.BaseActivity;
import cn.jalnotia.costoon.exam.adapter.PracticeAnswersheetAdapter;
import cn.jalnotia.costoon.exam.adapter.QuestionPagerAdapter;
import cn.jalnotia.costoon.exam.adapter.QuestionStemPagerAdapter;
import cn.jalnotia.costoon.exam.entity.HeightEntity;
import cn.jalnotia.costoon.view.PaintView;
import cn.jalnotia.guokao.R;
import cn.jalnotia.network.Request;
import cn.jalnotia.network.StringRequest;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.support.bean.AnswerSheetBean;
import cn.jalnotia.support.bean.QuestionInfoBean;
import cn.jalnotia.support.bean.QuestionStemBean;
import cn.jalnotia.utils.AlertDialogUtils;
import cn.jalnotia.utils.AnswerSheetHelper;
import cn.jalnotia.utils.MessageUtil;
import cn.jalnotia.utils.PracticeHelper;
import cn.jalnotia.utils.UrlHelper;
import cn.jalnotia.utils.UserInfoUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the listener for answers from question fragments, taps in the answer sheet,
 * page-height reports from the question adapter, clicks on the background picker buttons and
 * touches on the touch layer.
 */
public class QuestionActivityV2 extends BaseActivity implements
		QuestionFragment.OnFragmentInteractionListener, OnClickListener,
		PracticeAnswersheetAdapter.AnswersheetListener, OnTouchListener,
		QuestionPagerAdapter.GetPagerHeightCallBack {

	public final static String TAG = "QuestionActivityV2";
	/**
	 * Intent extra keys, read in onCreate and written by doSubmit for QuestionReportActivityV2 and
	 * by reFresh for the restarted instance.
	 */
	public final static String COUNT = "Count";
	public final static String QUESTION_KEY = "QuestionKey";
	public final static String PRACTICEPAPERID = "PracticePaperID";
	public final static String ANSWER_KEY = "AnswerKey";
	public final static String CATEGORY_NAME = "CategoryName";
	public final static String CATEGORY_ID1 = "CategoryID1";
	public final static String CATEGORY_ID2 = "CategoryID2";
	public final static String TIME = "Time";
	public final static String CURRENTINDEX = "CURRENTINDEX";
	public final static String ISFRESH = "ISFRESH";
	public final static String TYPE = "type";
	public final static String BRIGHTNESS = "Brightness";
	/**
	 * Preferences file holding the Mode, BackGround, TextFont and TextSize entries that onCreate
	 * reads and the settings controls write.
	 */
	private static final String SETTING_PREF = "settingpref";
	private static final String FONTPATH = "readium-shared-js/fonts/";
	private static final Typeface DEFAULT = Typeface.defaultFromStyle(Typeface.NORMAL);
	/**
	 * Built once when the class is initialised, from the application's assets; here it only styles
	 * the second font radio button so the option previews itself.
	 */
	private static final Typeface ANDROID = Typeface.createFromAsset(MotoonApplication.getInstance().getAssets(),
			FONTPATH + "DroidSansFallback.ttf");

	private CheckBox mDraftErase;
	private ViewPager mPagerStem;
	private ViewPager mPagerInfo;
	private TextView mType;
	private TextView mIndex;
	private TextView mTime;
	private View mContent;
	/**
	 * Wall-clock start, moved back by time already used and forward by each paused span, so now
	 * minus this value is the active elapsed time.
	 */
	private long mStartTime;
	/**
	 * Zero until doSubmit runs; once set, most controls and onQuestionAnswered return early and
	 * per-question timing stops.
	 */
	private long mEndTime;
	/**
	 * Moment the current pause began, or 0 while the session is running; the clock runnable and
	 * many handlers branch on this.
	 */
	private long mPauseTime;
	/**
	 * Start of the slice of time not yet charged to mCurrentIndex in mUsedTime; reset on page
	 * change and on resume.
	 */
	private long mCurrentStart;
	/**
	 * Requests started by this activity, kept so onDestroy can cancel them.
	 */
	private List<Request<?>> mTasks;
	private List<QuestionInfoBean> mInfoList;
	private List<QuestionStemBean> mStemList;
	private List<AnswerSheetBean> mAnswerList;
	/**
	 * Known favorite state keyed by question id; a missing key means it has not been fetched yet,
	 * which is different from false.
	 */
	private SparseBooleanArray mFavorite;
	/**
	 * True while the draft overlay is shown.
	 */
	private boolean mDraft;
	/**
	 * True from the launch of the rest screen until its result arrives, which keeps the pause
	 * handler from also opening the pause screen.
	 */
	private boolean mRest;
	/**
	 * Set when quitting from onBackPressed so the pause it triggers does not open the pause
	 * screen.
	 */
	private boolean mQuit;
	/**
	 * Cleared in onResume; when true, onPause skips the automatic pause.
	 */
	private boolean mShare;
	/**
	 * True while the answer sheet overlay is open.
	 */
	private boolean mAnswersheet;
	/**
	 * Answer text keyed by position in mInfoList, not by question id.
	 */
	private SparseArrayCompat<String> mAnswer;
	/**
	 * Milliseconds spent on each question, keyed by position in mInfoList.
	 */
	private SparseArrayCompat<Long> mUsedTime;
	private AlertDialog progress;
	private long mQuestionKey;
	private String mCategoryName;
	private int mCategoryID1;
	private int mCategoryID2;
	private int mCount;
	private int mPracticePaperID;
	private int mCurrentIndex;
	private ImageView mBack;
	private View mQuestion;
	private ImageButton mDraftClose;
	private ImageButton mDraftClear;
	private View mDrag;
	private LinearLayout mLinearTouch;
	/**
	 * Question ids with a favorite check in flight, so repeated page changes do not start
	 * duplicate requests.
	 */
	private SparseBooleanArray mFavoriteLoading;
	private int backgroundId;
	/**
	 * 1 for the default font, 2 for the asset font; the initial value is overwritten from
	 * preferences in onCreate.
	 */
	private int mTextFont = 2;
	private ImageView mTraggle;
	private LinearLayout mLinearPop;
	private PopupWindow pop;
	/**
	 * Overwritten in onCreate with a stored value defaulting to 16; the size buttons keep it
	 * between 12 and 20 in steps of 2.
	 */
	private float mTextSize = 25;
	private int mStatus;
	/**
	 * Last brightness slider progress from 0 to 99, or -1 if never set; passed to the restarted
	 * instance by reFresh.
	 */
	private int mBrightness = -1;
	private SeekBar brightnessSeek;
	private int mDragPos = -1;
	private Handler mHandler = new Handler();
	private QuestionPagerAdapter mQuestionPagerAdapter;
	private QuestionStemPagerAdapter mQuestionStemPagerAdapter;

	/**
	 * Stays true only when a favorite tap found no logged-in user; the next onPause then skips the
	 * automatic pause once and clears it.
	 */
	private boolean isFavoriteClick = false;

	private boolean isNight;

	/**
	 * Resizes the stem pager only for the page being shown, giving it the space left by the
	 * question page but never less than a third of mQuestion. With mQuestion 900 px and a 700 px
	 * page, 200 is below 300 so the stem gets 300; with a 400 px page it gets 500.
	 */
	@Override
	public void getHeightCallback(int postion, int height) {
		if (mPagerInfo.getCurrentItem() == postion) {
			ViewGroup.LayoutParams params = mPagerStem.getLayoutParams();
			params.height = mQuestion.getHeight() - height > mQuestion
					.getHeight() / 3 ? mQuestion.getHeight() - height : mQuestion
					.getHeight() / 3;
			mPagerStem.setLayoutParams(params);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme has to be chosen before setContentView for the inflated layout to use it.
		SharedPreferences sp = getSharedPreferences(SETTING_PREF, MODE_PRIVATE);
		isNight = sp.getBoolean("Mode", false);
		if (isNight) {
			this.setTheme(R.style.V2_ExamTheme_Night);
		} else {
			this.setTheme(R.style.V2_ExamTheme_Day);
		}
		setContentView(R.layout.activity_question);
		mTraggle = (ImageView) findViewById(R.id.imageview_traggle);
		mLinearPop = (LinearLayout) findViewById(R.id.linaerlayout_pop);
		// Stored settings replace the field defaults: background 0, font 1, size 16.
		backgroundId = sp.getInt("BackGround", 0);
		mTextFont = sp.getInt("TextFont", 1);
		mTextSize = sp.getFloat("TextSize", 16);
		// The saved font's radio button is checked before its listener is attached further down,
		// so restoring it does not trigger a restart.
		if (mTextFont == 1) {
			((RadioButton) findViewById(R.id.button_font_default))
					.setChecked(true);
		} else if (mTextFont == 2) {
			((RadioButton) findViewById(R.id.button_font_android))
					.setChecked(true);
		}
		((RadioButton) findViewById(R.id.button_font_default))
				.setTypeface(DEFAULT);
		((RadioButton) findViewById(R.id.button_font_android))
				.setTypeface(ANDROID);

		Intent intent = getIntent();
		mCategoryName = intent.getStringExtra(CATEGORY_NAME);
		mCategoryID1 = intent.getIntExtra(CATEGORY_ID1, 0);
		mCategoryID2 = intent.getIntExtra(CATEGORY_ID2, 0);
		mCount = intent.getIntExtra(COUNT, 0);
		mQuestionKey = intent.getLongExtra(QUESTION_KEY, 0);
		// Both lists come from PracticeHelper under the intent's key; if either is absent,
		// onCreate stops here with the layout shown but no controls wired.
		mStemList = PracticeHelper.getStem(mQuestionKey);
		if (mStemList == null) {
			return;
		}
		mInfoList = PracticeHelper.getInfo(mQuestionKey);
		if (mInfoList == null) {
			return;
		}
		mPracticePaperID = intent.getIntExtra(PRACTICEPAPERID, 0);
		mAnswer = new SparseArrayCompat<String>(mInfoList == null ? 0
				: mInfoList.size());
		mUsedTime = new SparseArrayCompat<Long>(mInfoList == null ? 0
				: mInfoList.size());
		// TIME holds milliseconds already used, so backdating the start makes the clock continue;
		// for example TIME 90000 shows 00:01:30 straight away.
		long usedTime = getIntent().getLongExtra(TIME,
				0);
		mStartTime = System.currentTimeMillis() - usedTime;
		mCurrentStart = System.currentTimeMillis();
		// Starts the once-a-second clock loop in mTimeRunnable.
		mHandler.post(mTimeRunnable);
		mCurrentIndex = getIntent().getIntExtra(CURRENTINDEX, 0);
		boolean isFresh = getIntent().getBooleanExtra(ISFRESH, false);
		// ISFRESH marks a restart from reFresh: the settings popup is reopened, and the saved
		// answers, times and brightness are restored.
		if (isFresh) {
			mTraggle.setVisibility(View.VISIBLE);
			mLinearPop.setVisibility(View.VISIBLE);
			((CheckBox) findViewById(R.id.button_background)).setChecked(true);
			mCurrentIndex = getIntent().getIntExtra(CURRENTINDEX, 0);
			Long answerKey = intent.getLongExtra(ANSWER_KEY, 0);
			mAnswerList = AnswerSheetHelper.getAnswer(answerKey);
			// The stored sheet is taken out of AnswerSheetHelper once read, so each saved key is
			// used once.
			AnswerSheetHelper.remove(answerKey);
			splitAnswerSheet(mAnswerList);
			mBrightness = getIntent().getIntExtra(BRIGHTNESS, -1);
		}
		mContent = findViewById(R.id.content);

		mContent.setDrawingCacheEnabled(true);

		// Background images apply only in day mode; night mode keeps the night theme's own
		// background. Ids 0 to 3 map to the same resources as the picker buttons in onClick, and
		// unknown ids fall back to white.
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
			((ImageButton) findViewById(R.id.btn_bgicon_theme_light))
					.setImageResource(R.drawable.exam_bgicon_theme_light);

		} else {
			((ImageButton) findViewById(R.id.btn_bgicon_theme_light))
					.setImageResource(R.drawable.exam_bgicon_theme_night);
		}
		mLinearTouch = (LinearLayout) findViewById(R.id.linearlayout_touch);
		mLinearTouch.setOnTouchListener(this);

		brightnessSeek = (SeekBar) findViewById(R.id.seekbar);
		// A maximum of 99 gives 100 steps, and progress + 1 over 100 yields window brightness from
		// 0.01 to 1.0, so the slider never sets 0; progress 49 gives 0.5.
		brightnessSeek.setMax(99);
		brightnessSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				Window window = getWindow();
				WindowManager.LayoutParams layoutpars = window.getAttributes();
				layoutpars.screenBrightness = (float) (seekBar.getProgress() + 1)
						/ (seekBar.getMax() + 1);
				mBrightness = seekBar.getProgress();
				window.setAttributes(layoutpars);
			}
		});
		// System brightness is on a 0 to 255 scale, with 255 used if the setting cannot be read.
		int currentBrightness = android.provider.Settings.System.getInt(
				getContentResolver(),
				android.provider.Settings.System.SCREEN_BRIGHTNESS, 255);
		int mode = -1;
		try {
			mode = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}
		if (mode == 0) { // 手动调节模式
			// In manual mode the slider mirrors the system level scaled to 0 to 99, e.g. 128 * 99
			// / 255 = 49. Changing progress also runs the listener above, which applies that
			// brightness to this window.
			brightnessSeek.setProgress(currentBrightness * 99 / 255);
		} else {
			// In automatic mode only a value restored through reFresh is applied, and only if
			// above 0.
			if (mBrightness > 0) {
				brightnessSeek.setProgress(mBrightness);
			}
		}

		// Requests added here are cancelled in onDestroy.
		mTasks = new ArrayList<Request<?>>();

		mFavorite = new SparseBooleanArray();
		mFavoriteLoading = new SparseBooleanArray();

		LayoutInflater inflater = getLayoutInflater();

		// Three custom action bar views are swapped in place: the practice bar, the draft bar and
		// the answer sheet bar.
		View actionbarView = inflater.inflate(
				R.layout.actionbar_question_practice, null);
		View actionbarDraft = inflater.inflate(R.layout.actionbar_question_draft,
				null);
		View actionbarAnswersheet = inflater.inflate(
				R.layout.actionbar_with_back, null);
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setCustomView(actionbarView, params);

		((TextView) actionbarAnswersheet.findViewById(R.id.textview_center))
				.setText(R.string.action_question_answersheet);

		mBack = (ImageView) actionbarView.findViewById(R.id.imagebutton_back);
		mType = (TextView) actionbarView.findViewById(R.id.question_type);
		mIndex = (TextView) actionbarView.findViewById(R.id.question_index);
		mTime = (TextView) actionbarView.findViewById(R.id.question_time);

		mDraftClose = (ImageButton) actionbarDraft
				.findViewById(R.id.question_draft_close);
		mDraftErase = (CheckBox) actionbarDraft
				.findViewById(R.id.question_draft_erase);
		mDraftClear = (ImageButton) actionbarDraft
				.findViewById(R.id.question_draft_clear);

		mQuestion = findViewById(R.id.question);
		mPagerStem = (ViewPager) findViewById(R.id.pager_stem);
		mPagerInfo = (ViewPager) findViewById(R.id.pager_info);
		mDrag = findViewById(R.id.drag);

		findViewById(R.id.btn_bgicon_parchment).setOnClickListener(this);
		findViewById(R.id.btn_bgicon_green).setOnClickListener(this);
		findViewById(R.id.btn_bgicon_theme_light).setOnClickListener(this);
		findViewById(R.id.btn_bgicon_ink).setOnClickListener(this);
		findViewById(R.id.btn_bgicon_scrub).setOnClickListener(this);
		findViewById(R.id.button_share).setOnClickListener(this);

		mBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		actionbarAnswersheet.findViewById(R.id.imagebutton_back)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		// The drag handle resizes the stem pager by the finger's vertical travel since touch-down,
		// clamped between the handle's height and mQuestion's height. For example, start 300 px
		// and drag 120 px down, and the pager becomes 420 px.
		mDrag.setOnTouchListener(new OnTouchListener() {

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
					int minHeight = mDrag.getHeight();
					int maxHeight = mQuestion.getHeight();
					float y = event.getRawY();
					params = mPagerStem.getLayoutParams();
					params.height = (int) (startHeight + y - startY);
					if (params.height < minHeight) {
						params.height = minHeight;
					} else if (params.height > maxHeight) {
						params.height = maxHeight;
					}
					mPagerStem.setLayoutParams(params);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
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
					// On release the height left for the question (mQuestion height minus the stem
					// height, e.g. 900 - 420 = 480) is stored for the current page, and
					// setStemParams reads it back on later visits.
					mQuestionPagerAdapter.updateQuestionHeight(
							mPagerInfo.getCurrentItem(), mQuestion.getHeight()
									- params.height);
					break;
				}
				return true;
			}
		});

		final View draft = findViewById(R.id.draft);
		final PaintView paint = (PaintView) findViewById(R.id.paint);

		mDraftClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDraft) {
					// Closing goes through the draft button so the icon, action bar and erase box
					// are reset in one place.
					findViewById(R.id.button_draft).performClick();
				}
			}
		});

		mDraftErase
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked puts the paint view in mode 1 and unchecked in mode 0.
						paint.setMode(isChecked ? 1 : 0);
					}
				});

		mDraftClear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Builder builder = new Builder(QuestionActivityV2.this);
				builder.setMessage("您确定要清除全部草稿吗？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								paint.clear();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				AlertDialogUtils.updateDialogTheme(builder.show());
			}
		});

		// Keeps the question pager on a question belonging to the stem the user swiped to.
		mPagerStem.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				QuestionStemBean stem = mStemList.get(position);
				int id = stem.getId();
				boolean multi = stem.isMulti();
				int size = mInfoList.size();
				QuestionInfoBean current = mInfoList.get(mPagerInfo
						.getCurrentItem());
				// A multi stem matches questions by getMultiId, any other stem by getQid; if the
				// current question already matches, the method returns before changing visibility.
				if (id != (multi ? current.getMultiId() : current.getQid())) {
					for (int i = 0; i < size; ++i) {
						QuestionInfoBean info = mInfoList.get(i);
						if (id == (multi ? info.getMultiId() : info.getQid())) {
							// Jumps to the first matching question; this fires the question
							// pager's listener, which does the timing and favorite work.
							mPagerInfo.setCurrentItem(i);
							break;
						}
					}
				} else {
					return;
				}

				if (stem == null || TextUtils.isEmpty(stem.getStem())) {
					mPagerStem.setVisibility(View.GONE);
					mDrag.setVisibility(View.GONE);
					mPagerInfo.setBackgroundColor(Color.TRANSPARENT);
				} else {
					mPagerStem.setVisibility(View.VISIBLE);
					mDrag.setVisibility(View.VISIBLE);
					if (isNight) {
						mPagerInfo.setBackgroundColor(getResources().getColor(
								R.color.background_light_dark));
					} else {
						mPagerInfo.setBackgroundColor(getResources().getColor(
								R.color.background_white_transparent));
					}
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
		// Runs on every question change: restores the stem height, charges time, updates the
		// header and favorite button, then syncs the stem pager.
		mPagerInfo.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setStemParams(position);
				// Before submission, time since mCurrentStart is added to the question being left,
				// then the new page becomes current. For example, 40 s on position 3, which
				// already had 10000 ms, makes its entry 50000.
				if (mEndTime == 0) {
					long now = System.currentTimeMillis();
					long used = now - mCurrentStart;
					Long time = mUsedTime.get(mCurrentIndex);
					if (time == null) {
						mUsedTime.put(mCurrentIndex, used);
					} else {
						mUsedTime.put(mCurrentIndex, time + used);
					}
					mCurrentStart = now;
					mCurrentIndex = position;
				}
				int typeResId;
				// Maps the type code to a header label; codes with no case, such as 6 to 12, show
				// the single-choice label.
				switch (mInfoList.get(position).getType()) {
				case 0:
					typeResId = R.string.question_type_single;
					break;
				case 1:
					typeResId = R.string.question_type_multi;
					break;
				case 2:
					typeResId = R.string.question_type_judge;
					break;
				case 3:
					typeResId = R.string.question_type_indefinite;
					break;
				case 4:
					typeResId = R.string.question_type_comprehensive;
					break;
				case 5:
					typeResId = R.string.question_type_case;
					break;
				case 13:
					typeResId = R.string.question_type_short_answer;
					break;
				case 14:
					typeResId = R.string.question_type_fill_blank;
					break;
				case 15:
					typeResId = R.string.question_type_design;
					break;
				case 16:
					typeResId = R.string.question_type_writing;
					break;
				case 17:
					typeResId = R.string.question_type_comprehensive_analysis;
					break;
				default:
					typeResId = R.string.question_type_single;
					break;
				}
				mType.setText(typeResId);
				// The header shows a 1-based position, e.g. 3/20.
				mIndex.setText((position + 1) + "/" + mInfoList.size());
				// Draft drawings are not kept per question; each page change wipes them.
				paint.clear();
				QuestionInfoBean current = mInfoList.get(position);
				QuestionStemBean stem = mStemList.get(mPagerStem
						.getCurrentItem());
				Button favorite = (Button) findViewById(R.id.favorite);
				int qid = current.getQid();
				// With the state unknown, a check is started unless one is already running, and
				// the button keeps its previous label until the result arrives.
				if (mFavorite.indexOfKey(qid) < 0) {
					if (!mFavoriteLoading.get(qid)) {
						CheckFavoriteTask task = new CheckFavoriteTask(qid,
								current.getCategoryId20());
						task.execute();
						mTasks.add(task);
					}
				} else {
					boolean state = mFavorite.get(qid);
					if (state) {
						favorite.setText(R.string.action_question_unfavorite_new);
						if (isNight) {
							favorite.setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.exam_practice_unfavorite_dark,
									0, 0);
						} else {
							favorite.setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.exam_practice_unfavorite_normal,
									0, 0);
						}
					} else {
						favorite.setText(R.string.action_question_favorite);
						favorite.setCompoundDrawablesWithIntrinsicBounds(null,
								getDrawableFromAttr(R.attr.exam_practice_favorite),
								null, null);
					}
				}
				int id = stem.getId();
				boolean multi = stem.isMulti();
				// Moves the stem pager to the stem matching this question, animating only when the
				// stem pager is visible, then shows or hides the stem area for that stem. If the
				// current stem already matches, the method returns and the visibility stays as it
				// is.
				if (id != (multi ? current.getMultiId() : current.getQid())) {
					int size = mStemList.size();
					for (int i = 0; i < size; ++i) {
						QuestionStemBean temp = mStemList.get(i);
						int tid = temp.getId();
						boolean tmulti = temp.isMulti();
						if (tid == (tmulti ? current.getMultiId() : current
								.getQid())) {
							stem = temp;
							mPagerStem.setCurrentItem(i,
									mPagerStem.getVisibility() != View.GONE);
							break;
						}
					}
				} else {
					return;
				}
				if (stem == null || TextUtils.isEmpty(stem.getStem())) {
					mPagerStem.setVisibility(View.GONE);
					mDrag.setVisibility(View.GONE);
					mPagerInfo.setBackgroundColor(Color.TRANSPARENT);
				} else {
					mPagerStem.setVisibility(View.VISIBLE);
					mDrag.setVisibility(View.VISIBLE);
					if (isNight) {
						mPagerInfo.setBackgroundColor(getResources().getColor(
								R.color.background_light_dark));
					} else {
						mPagerInfo.setBackgroundColor(getResources().getColor(
								R.color.background_white_transparent));
					}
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

		// Toggles the answer sheet overlay. Opening pauses the timer if it is running, and closing
		// resumes it if it is paused; each swaps the action bar.
		findViewById(R.id.button_submit).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mLinearPop.getVisibility() == View.VISIBLE) {
							((CheckBox) findViewById(R.id.button_background))
									.setChecked(false);
						}
						if (mEndTime != 0) {
							return;
						}
						if (mAnswersheet) {
							// The flag is cleared before the resume click and set before the pause
							// click, so the pause handler never opens the pause screen for the
							// answer sheet.
							mAnswersheet = false;
							findViewById(R.id.answersheet_layout)
									.setVisibility(View.GONE);
							if (mPauseTime != 0) {
								findViewById(R.id.button_pause).performClick();
							}
							actionbar.setCustomView(actionbarView, params);
						} else {
							mAnswersheet = true;

							((TextView) findViewById(R.id.type))
									.setText("专项练习 (" + mCategoryName + ")");
							// Rebuilt on every opening, so it shows current answers and times.
							List<AnswerSheetBean> list = buildAnswerSheet();
							((ListView) findViewById(R.id.answersheet))
									.setDivider(null);
							((ListView) findViewById(R.id.answersheet))
									.setAdapter(new PracticeAnswersheetAdapter(
											QuestionActivityV2.this, mInfoList,
											list, false,
											QuestionActivityV2.this));

							findViewById(R.id.answersheet_layout)
									.setVisibility(View.VISIBLE);
							if (mPauseTime == 0) {
								findViewById(R.id.button_pause).performClick();
							}
							actionbar.setCustomView(actionbarAnswersheet,
									params);
						}
					}
				});

		// Final submission: with any unanswered question the count is shown and confirmed first,
		// otherwise it submits straight away.
		findViewById(R.id.button_submit2).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mEndTime != 0) {
							return;
						}
						int empty = getEmptyCount();
						if (empty == 0) {
							doSubmit();
						} else {
							Builder builder = new Builder(
									QuestionActivityV2.this);
							builder.setMessage("您还有" + empty + "题未答, 确定要交卷吗?");
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											doSubmit();
										}
									});
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									});
							AlertDialogUtils.updateDialogTheme(builder.show());
						}
					}
				});

		// Toggles pause; ignored once submitted.
		findViewById(R.id.button_pause).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mLinearPop.getVisibility() == View.VISIBLE) {
							((CheckBox) findViewById(R.id.button_background))
									.setChecked(false);
						}
						if (mEndTime != 0) {
							return;
						}
						if (mPauseTime != 0) {
							if (isNight) {
								((Button) v)
										.setCompoundDrawablesWithIntrinsicBounds(
												0,
												R.drawable.question_pause_night,
												0, 0);
							} else {
								((Button) v)
										.setCompoundDrawablesWithIntrinsicBounds(
												0,
												R.drawable.question_pause_day,
												0, 0);
							}
							// Resuming moves mStartTime forward by the paused span so the clock
							// skips it. For example, a 20000 ms pause adds 20000. The clock loop
							// is posted again because it stops itself while paused.
							long now = System.currentTimeMillis();
							long temp = now - mPauseTime;
							mCurrentStart = now;
							mPauseTime = 0;
							if (mStartTime != 0) {
								mStartTime += temp;
								mHandler.post(mTimeRunnable);
							}
							mHandler.removeCallbacks(mRestRunnable);
							// The rest reminder is rescheduled from now, with getRestTime treated
							// as minutes (60000 ms each); 0 or less disables it.
							if (MotoonApplication.getInstance().getRestTime() > 0) {
								mHandler.postDelayed(
										mRestRunnable,
										60000L * MotoonApplication.getInstance()
												.getRestTime());
							}
						} else {
							if (isNight) {

								((Button) v)
										.setCompoundDrawablesWithIntrinsicBounds(
												0,
												R.drawable.question_pause_dark_pressed,
												0, 0);
							} else {
								((Button) v)
										.setCompoundDrawablesWithIntrinsicBounds(
												0,
												R.drawable.question_pause_pressed,
												0, 0);
							}
							// Pausing first charges the running slice to the current question, so
							// time spent paused is never counted against a question.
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
							mPauseTime = now;
							// The pause screen's reply arrives in onActivityResult as request 1;
							// it is not opened under the answer sheet, during rest or while
							// quitting.
							if (!mAnswersheet && !mRest && !mQuit) {
								Intent intent = new Intent(
										QuestionActivityV2.this,
										QuestionPauseActivity.class);
								intent.putExtra("cansave", false);
								intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
								startActivityForResult(intent, 1);
							}
							// The rest reminder is cancelled while paused and restarted in full on
							// resume.
							mHandler.removeCallbacks(mRestRunnable);
						}
					}
				});

		findViewById(R.id.button_draft).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mLinearPop.getVisibility() == View.VISIBLE) {
							((CheckBox) findViewById(R.id.button_background))
									.setChecked(false);
						}
						// The draft toggle does nothing while paused.
						if (mPauseTime != 0) {
							return;
						}
						if (!mDraft) {
							if (isNight) {
								((Button) v)
										.setCompoundDrawablesWithIntrinsicBounds(
												0,
												R.drawable.question_draft_dark_pressed,
												0, 0);
							} else {
								((Button) v)
										.setCompoundDrawablesWithIntrinsicBounds(
												0,
												R.drawable.question_draft_pressed,
												0, 0);
							}
							mDraft = true;
							draft.setVisibility(View.VISIBLE);
							actionbar
									.setCustomView(actionbarDraft, params);
						} else {
							if (isNight) {
								((Button) v)
										.setCompoundDrawablesWithIntrinsicBounds(
												0,
												R.drawable.question_draft_night,
												0, 0);
							} else {
								((Button) v)
										.setCompoundDrawablesWithIntrinsicBounds(
												0,
												R.drawable.question_draft_day,
												0, 0);
							}
							mDraft = false;
							draft.setVisibility(View.GONE);
							actionbar.setCustomView(actionbarView, params);
							mDraftErase.setChecked(false);
						}
					}
				});

		findViewById(R.id.favorite).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is left set only when the user is not logged in, and it suppresses the
				// next automatic pause in onPause.
				isFavoriteClick = true;
				if (!UserInfoUtils.isLoggedInUser()) {
					return;
				}
				isFavoriteClick = false;
				if (mLinearPop.getVisibility() == View.VISIBLE) {
					((CheckBox) findViewById(R.id.button_background))
							.setChecked(false);
				}
				QuestionInfoBean info = mInfoList.get(mPagerInfo
						.getCurrentItem());
				if (info != null) {
					// With the state still unknown no request is sent; otherwise the button stays
					// disabled until the add or remove request completes, which prevents
					// overlapping requests.
					if (mFavorite.indexOfKey(info.getQid()) < 0) {
						MessageUtil
								.showToastTextOnly(QuestionActivityV2.this, "当前无法使用收藏功能");
					} else if (mFavorite.get(info.getQid())) {
						findViewById(R.id.favorite).setEnabled(false);
						UnfavoriteTask task = new UnfavoriteTask(
								info.getQid());
						task.execute();
						mTasks.add(task);
					} else {
						findViewById(R.id.favorite).setEnabled(false);
						FavoriteTask task = new FavoriteTask(info.getQid(),
								info.getCategoryId20());
						task.execute();
						mTasks.add(task);
					}
				}
			}
		});
		((CheckBox) findViewById(R.id.button_background))
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					// Shows or hides the settings popup and mTraggle together; many controls
					// uncheck this box to close the popup.
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							mTraggle.setVisibility(View.VISIBLE);
							mLinearPop.setVisibility(View.VISIBLE);
						} else {
							mTraggle.setVisibility(View.INVISIBLE);
							mLinearPop.setVisibility(View.INVISIBLE);
						}

					}
				});
		findViewById(R.id.button_size_plus).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only grows while below 20, so from the default 16 it goes 18, then 20,
						// then stops. Saved values are applied through reFresh.
						if (mTextSize < 20) {

							SharedPreferences sp = getSharedPreferences(
									SETTING_PREF, MODE_PRIVATE);
							mTextSize = mTextSize + 2;
							Editor editor = sp.edit();
							editor.putFloat("TextSize", mTextSize);
							editor.commit();
							reFresh();
						}
					}

				});
		findViewById(R.id.button_size_minus).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only shrinks while above 12: 16, 14, 12, then stops.
						if (mTextSize > 12) {
							SharedPreferences sp = getSharedPreferences(
									SETTING_PREF, MODE_PRIVATE);
							mTextSize = mTextSize - 2;
							Editor editor = sp.edit();
							editor.putFloat("TextSize", mTextSize);
							editor.commit();
							reFresh();
						}
					}

				});

		((RadioButton) findViewById(R.id.button_font_default))
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							SharedPreferences sp = getSharedPreferences(
									SETTING_PREF, MODE_PRIVATE);
							Editor editor = sp.edit();
							// Saving the font choice and calling reFresh makes the restarted
							// instance pass it to the pager adapters.
							editor.putInt("TextFont", 1);
							editor.commit();
							reFresh();
						}
					}
				});
		((RadioButton) findViewById(R.id.button_font_android))
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							SharedPreferences sp = getSharedPreferences(
									SETTING_PREF, MODE_PRIVATE);
							Editor editor = sp.edit();
							editor.putInt("TextFont", 2);
							editor.commit();
							reFresh();
						}
					}
				});

		// Font and size reach the adapters only through these constructors, so changes to them are
		// applied by restarting through reFresh.
		mQuestionStemPagerAdapter = new QuestionStemPagerAdapter(
				getSupportFragmentManager(), mStemList, mTextFont, mTextSize);
		mQuestionPagerAdapter = new QuestionPagerAdapter(
				getSupportFragmentManager(), mInfoList, mAnswer, mTextFont,
				mTextSize);
		mQuestionPagerAdapter.setGetHeightCallback(this);
		mPagerStem.setAdapter(mQuestionStemPagerAdapter);
		mPagerInfo.setAdapter(mQuestionPagerAdapter);
		mPagerInfo.setVisibility(View.VISIBLE);

		// Page 0 is set up directly here; the page listeners only run if setCurrentItem at the end
		// moves to a different page.
		QuestionStemBean stem = mStemList.get(0);

		if (stem == null || TextUtils.isEmpty(stem.getStem())) {
			mPagerStem.setVisibility(View.GONE);
			mDrag.setVisibility(View.GONE);
			mPagerInfo.setBackgroundColor(Color.TRANSPARENT);
		} else {
			mPagerStem.setVisibility(View.VISIBLE);
			mDrag.setVisibility(View.VISIBLE);
			if (isNight) {
				mPagerInfo.setBackgroundColor(getResources().getColor(
						R.color.background_light_dark));
			} else {
				mPagerInfo.setBackgroundColor(getResources().getColor(
						R.color.background_white_transparent));
			}
			setStemParams(0);
		}

		QuestionInfoBean info = mInfoList.get(0);
		int typeResId;
		switch (info.getType()) {
		case 0:
			typeResId = R.string.question_type_single;
			break;
		case 1:
			typeResId = R.string.question_type_multi;
			break;
		case 2:
			typeResId = R.string.question_type_judge;
			break;
		case 3:
			typeResId = R.string.question_type_indefinite;
			break;
		case 4:
			typeResId = R.string.question_type_comprehensive;
			break;
		case 5:
			typeResId = R.string.question_type_case;
			break;
		case 13:
			typeResId = R.string.question_type_short_answer;
			break;
		case 14:
			typeResId = R.string.question_type_fill_blank;
			break;
		case 15:
			typeResId = R.string.question_type_design;
			break;
		case 16:
			typeResId = R.string.question_type_writing;
			break;
		case 17:
			typeResId = R.string.question_type_comprehensive_analysis;
			break;
		default:
			typeResId = R.string.question_type_single;
			break;
		}
		mType.setText(typeResId);
		mIndex.setText(1 + "/" + mInfoList.size());
		Button favorite = (Button) findViewById(R.id.favorite);
		if (mFavorite.indexOfKey(info.getQid()) < 0) {
			if (!mFavoriteLoading.get(info.getQid())) {
				CheckFavoriteTask task = new CheckFavoriteTask(
						info.getQid(), info.getCategoryId20());
				task.execute();
				mTasks.add(task);
			}
		} else {
			if (mFavorite.get(info.getQid())) {
				favorite.setText(R.string.action_question_unfavorite_new);
				if (isNight) {
					favorite.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.exam_practice_unfavorite_dark, 0, 0);
				} else {
					favorite.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.exam_practice_unfavorite_normal, 0, 0);
				}
			} else {
				favorite.setText(R.string.action_question_favorite);
				favorite.setCompoundDrawablesWithIntrinsicBounds(null,
						getDrawableFromAttr(R.attr.exam_practice_favorite),
						null, null);
			}
		}

		findViewById(R.id.bottom).setVisibility(View.VISIBLE);

		// Starts the rest reminder countdown if a rest time is configured.
		mHandler.removeCallbacks(mRestRunnable);
		if (MotoonApplication.getInstance().getRestTime() > 0) {
			mHandler.postDelayed(mRestRunnable,
					60000L * MotoonApplication.getInstance().getRestTime());
		}

		// Restores the position saved by reFresh; for a nonzero index this fires the question
		// pager listener, which charges the time so far to that same index.
		mPagerInfo.setCurrentItem(mCurrentIndex);
	}

	/**
	 * Applies a stored question height for a page. A height set by dragging is used exactly;
	 * otherwise the stem gets the remaining space with a floor of a third of mQuestion, as in
	 * getHeightCallback. Pages without a stored height keep the current layout.
	 */
	private void setStemParams(int position) {
		HeightEntity heightEntity = mQuestionPagerAdapter
				.getQuestionHeight(position);
		if (heightEntity != null) {
			ViewGroup.LayoutParams params = mPagerStem.getLayoutParams();
			params.height = heightEntity.isChanged() ? mQuestion.getHeight()
					- heightEntity.getHeight() : (mQuestion.getHeight()
					- heightEntity.getHeight() > mQuestion.getHeight() / 3 ? mQuestion
					.getHeight() - heightEntity.getHeight() : mQuestion
					.getHeight() / 3);
			mPagerStem.setLayoutParams(params);
		}
	}

	/**
	 * Resolves a theme attribute to a drawable so the favorite icon follows the day or night
	 * theme; the TypedArray is recycled after reading.
	 */
	private Drawable getDrawableFromAttr(int resid) {
		int[] attrs = new int[] { resid };
		TypedArray ta = obtainStyledAttributes(attrs);
		Drawable drawableFromTheme = ta.getDrawable(0);
		ta.recycle();
		return drawableFromTheme;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes every pending runnable on mHandler (clock, rest, toasts) and cancels tracked
		// requests. The submit request started on quit and the report delay in doSubmit use other
		// paths and are not touched here.
		mHandler.removeCallbacksAndMessages(null);
		if (mTasks != null && mTasks.size() > 0) {
			for (Request<?> task : mTasks) {
				task.cancel();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Leaving the screen pauses automatically unless the session is submitted, already paused,
		// finishing or sharing. Opening the pause screen also triggers onPause, but mPauseTime is
		// already set then, so it does not loop.
		if (mEndTime == 0 && mPauseTime == 0 && !isFinishing() && !mShare) {
			if (!isFavoriteClick) {
				findViewById(R.id.button_pause).performClick();
			} else {
				isFavoriteClick = false;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the sharing flag each time the activity returns.
		mShare = false;
	}

	@Override
	public void onBackPressed() {
		// Back first closes the settings popup, then the draft unless the answer sheet is open over
		// it, then the answer sheet. Only after those does it quit the practice.
		if (((CheckBox) findViewById(R.id.button_background)).isChecked()) {
			((CheckBox) findViewById(R.id.button_background)).setChecked(false);
		} else if (mDraft && !mAnswersheet) {
			mDraftClose.performClick();
		} else if (mAnswersheet) {
			findViewById(R.id.button_submit).performClick();
		} else {
			// Quitting pauses to charge the last slice, drops the stored questions, sends the
			// answers in the background and closes without the report.
			mQuit = true;
			if (mPauseTime == 0) {
				findViewById(R.id.button_pause).performClick();
			}
			PracticeHelper.remove(mQuestionKey);
			mStatus = 0;
			SubmitPracticeTask mTask = new SubmitPracticeTask();
			mTask.execute();
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the pause screen: cancel resumes the session, OK discards it and closes
		// without submitting. Request 2 is the rest screen: any result clears mRest and resumes.
		if (requestCode == 1) {
			if (resultCode == RESULT_CANCELED) {
				if (mPauseTime != 0) {
					findViewById(R.id.button_pause).performClick();
				}
			} else if (resultCode == RESULT_OK) {
				PracticeHelper.remove(mQuestionKey);
				finish();
			}
		} else if (requestCode == 2) {
			mRest = false;
			if (mPauseTime != 0) {
				findViewById(R.id.button_pause).performClick();
			}
		}
	}

	@Override
	public void onQuestionAnswered(String answer, boolean force) {
		if (mEndTime != 0 || mPagerInfo == null) {
			return;
		}
		QuestionInfoBean info = mInfoList.get(mPagerInfo.getCurrentItem());
		// The answer is stored at the current position before deciding whether to advance.
		mAnswer.put(mPagerInfo.getCurrentItem(), answer);
		// Since && binds tighter than ||, single-choice (0) and judge (2) questions advance on a
		// non-empty answer, and any type advances when force is true.
		if ((info.getType() == 0 || info.getType() == 2)
				&& !TextUtils.isEmpty(answer) || force) {
			int page = mPagerInfo.getCurrentItem();
			int max = mPagerInfo.getAdapter().getCount();
			// On the last page, instead of advancing, the answer sheet opens unless it is already
			// open.
			if (page >= max - 1) {
				if (!mAnswersheet) {
					findViewById(R.id.button_submit).performClick();
				}
			} else {
				mPagerInfo.setCurrentItem(Math.min(page + 1, max - 1), true);
			}
		}
	}

	/**
	 * Builds one bean per question in mInfoList order, with a missing answer as an empty string.
	 * Milliseconds are rounded up to whole seconds: 1 ms gives 1, 2000 gives 2, 2001 gives 3.
	 * Returns null if mInfoList is null.
	 */
	private ArrayList<AnswerSheetBean> buildAnswerSheet() {
		ArrayList<AnswerSheetBean> list = null;
		if (mInfoList != null) {
			int size = mInfoList.size();
			list = new ArrayList<AnswerSheetBean>(size);
			for (int i = 0; i < size; ++i) {
				QuestionInfoBean info = mInfoList.get(i);
				AnswerSheetBean bean = new AnswerSheetBean();
				bean.setQid(info.getQid());
				bean.setAnswer(mAnswer.get(i, ""));
				bean.setCategoryId20(info.getCategoryId20());
				Long time = mUsedTime.get(i);
				if (time == null) {
					bean.setUsedTime(0);
				} else {
					bean.setUsedTime((int) ((time + 999) / 1000));
				}
				list.add(bean);
			}
		}
		return list;
	}

	/**
	 * Reverses buildAnswerSheet by list index, so the list must be in mInfoList order; seconds
	 * become milliseconds, e.g. 2 becomes 2000.
	 */
	private void splitAnswerSheet(List<AnswerSheetBean> mlist) {
		if (mlist != null) {
			int size = mlist.size();
			for (int i = 0; i < size; i++) {
				mAnswer.put(i, mlist.get(i).getAnswer());
				mUsedTime.put(i, mlist.get(i).getUsedTime() * 1000L);
			}
		}
	}

	/**
	 * Counts positions whose answer is null or empty, including those never answered.
	 */
	private int getEmptyCount() {
		int empty;
		if (mInfoList == null) {
			empty = 0;
		} else {
			empty = 0;
			int size = mInfoList.size();
			for (int i = 0; i < size; ++i) {
				if (TextUtils.isEmpty(mAnswer.get(i, ""))) {
					++empty;
				}
			}
		}
		return empty;
	}

	private void doSubmit() {
		// When paused, the end is the pause moment and the slice was already charged on pausing;
		// otherwise the running slice is charged now.
		long now = mPauseTime != 0 ? mPauseTime : System.currentTimeMillis();
		if (mUsedTime != null && mPauseTime == 0) {
			long used = now - mCurrentStart;
			Long time = mUsedTime.get(mCurrentIndex);
			if (time == null) {
				mUsedTime.put(mCurrentIndex, used);
			} else {
				mUsedTime.put(mCurrentIndex, time + used);
			}
		}
		// Setting mEndTime locks out further answering, pausing and page timing.
		mEndTime = now;
		mHandler.removeCallbacks(mTimeRunnable);

		mAnswerList = buildAnswerSheet();
		// The answers go to the report through AnswerSheetHelper under the returned key, along
		// with active elapsed time as mEndTime minus mStartTime.
		long answerKey = AnswerSheetHelper.put(mAnswerList);
		final Intent intent = new Intent(this, QuestionReportActivityV2.class);
		intent.putExtra(CATEGORY_NAME, mCategoryName);
		intent.putExtra(CATEGORY_ID1, mCategoryID1);
		intent.putExtra(CATEGORY_ID2, mCategoryID2);
		intent.putExtra(COUNT, mCount);
		intent.putExtra(QUESTION_KEY, mQuestionKey);
		intent.putExtra(ANSWER_KEY, answerKey);
		intent.putExtra(PRACTICEPAPERID, mPracticePaperID);
		intent.putExtra(TIME, mEndTime - mStartTime);
		progress = AlertDialogUtils.showProgress(this, "正在阅卷…");
		progress.show();
		// Shows the progress dialog for 500 ms before opening the report and finishing. This uses
		// a new Handler, so onDestroy's cleanup of mHandler does not cancel it.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (progress != null) {
					progress.dismiss();
				}
				startActivity(intent);
				finish();
			}
		}, 500);
	}

	@Override
	public void onAnswerClicked(int index) {
		// Closes the sheet first, which also resumes the timer if paused, then jumps to the chosen
		// question.
		if (mAnswersheet) {
			findViewById(R.id.button_submit).performClick();
		}
		mPagerInfo.setCurrentItem(index);
	}

	@Override
	public void onClick(View v) {
		// Picker buttons map to backgroundId 0 to 3, using the same resources as onCreate's
		// switch.
		SharedPreferences sp = getSharedPreferences(SETTING_PREF, MODE_PRIVATE);
		Editor editor = sp.edit();
		switch (v.getId()) {
		case R.id.btn_bgicon_parchment:
			backgroundId = 0;
			// In day mode the background changes in place; in night mode Mode is switched to day
			// and the activity restarts, so picking a background also leaves night mode.
			if (!isNight) {
				mContent.setBackgroundResource(R.color.white);
				editor.putInt("BackGround", backgroundId);
				editor.commit();
			} else {
				editor.putBoolean("Mode", !isNight);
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
				editor.putBoolean("Mode", !isNight);
				editor.putInt("BackGround", backgroundId);
				editor.commit();
				reFresh();
			}
			break;
		case R.id.btn_bgicon_theme_light:
			// Flips day and night and restarts, keeping the stored background.
			editor.putBoolean("Mode", !isNight);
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
				editor.putBoolean("Mode", !isNight);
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
				editor.putBoolean("Mode", !isNight);
				editor.putInt("BackGround", backgroundId);
				editor.commit();
				reFresh();
			}
			break;
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch on the touch layer closes the settings popup; returning false leaves the touch
		// to other handlers.
		if (mLinearPop.getVisibility() == View.VISIBLE) {
			((CheckBox) findViewById(R.id.button_background)).setChecked(false);
		}
		return false;
	}

	/**
	 * Restarts this activity with the same session: answers and times go through
	 * AnswerSheetHelper, and TIME is wall time since mStartTime. ISFRESH tells the new instance to
	 * restore them. overridePendingTransition(0, 0) removes the transition so the restart appears
	 * in place.
	 */
	private void reFresh() {
		mAnswerList = buildAnswerSheet();
		long answerKey = AnswerSheetHelper.put(mAnswerList);
		Intent intent = new Intent(this, QuestionActivityV2.class);
		intent.putExtra(CATEGORY_NAME, mCategoryName);
		intent.putExtra(QUESTION_KEY, mQuestionKey);
		intent.putExtra(CURRENTINDEX, mCurrentIndex);
		intent.putExtra(PRACTICEPAPERID, mPracticePaperID);
		intent.putExtra(CATEGORY_ID1, mCategoryID1);
		intent.putExtra(CATEGORY_ID2, mCategoryID2);
		intent.putExtra(COUNT, mCount);
		intent.putExtra(ANSWER_KEY, answerKey);
		intent.putExtra(TIME,
				System.currentTimeMillis() - mStartTime);
		intent.putExtra(BRIGHTNESS, mBrightness);
		intent.putExtra(ISFRESH, true);
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Shows active elapsed time as hh:mm:ss and reschedules itself at the next whole-second
	 * boundary: at 12345 ms it waits 655 ms. While paused it does not repost, and the resume path
	 * posts it again.
	 */
	final Runnable mTimeRunnable = new Runnable() {

		@Override
		public void run() {
			if (mPauseTime == 0) {
				long now = System.currentTimeMillis();
				long time = now - mStartTime;
				long h = time / 1000 / 60 / 60;
				long m = time / 1000 / 60 % 60;
				long s = time / 1000 % 60;
				mTime.setText(String.format("%02d:%02d:%02d", h, m, s));
				mHandler.postDelayed(this, 1000 - time % 1000);
			}
		}
	};

	/**
	 * Opens the rest screen as request 2. Setting mRest first means the automatic pause in onPause
	 * does not also open the pause screen.
	 */
	final Runnable mRestRunnable = new Runnable() {

		@Override
		public void run() {
			mRest = true;
			Intent intent = new Intent(QuestionActivityV2.this,
					RestActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(intent, 2);
		}
	};

	/**
	 * Posted with a 500 ms delay when a favorite request starts and removed when it ends, so the
	 * toast shows only for slower requests.
	 */
	private Runnable mFavoriteRunnable = new Runnable() {

		@Override
		public void run() {
			MessageUtil.showToastTextOnly(QuestionActivityV2.this, "正在收藏…");
		}
	};

	private Runnable mUnfavoriteRunnable = new Runnable() {

		@Override
		public void run() {
			MessageUtil.showToastTextOnly(QuestionActivityV2.this, "正在取消收藏…");
		}
	};

	/**
	 * Asks the server whether question id is favorited (Type 1, CategoryID, ItemID), using
	 * mFavoriteLoading to mark the request as running.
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
			mFavoriteLoading.put(id, false);
			if (result != null) {
				// A result of "1" means favorited. A null result leaves the state unknown, so a
				// later visit to the page checks again.
				mFavorite.put(id, "1".equalsIgnoreCase(result));
			}
			Button favorite = (Button) findViewById(R.id.favorite);
			QuestionInfoBean current = mInfoList.get(mPagerInfo
					.getCurrentItem());
			// The user may have moved on, so the button changes only if it still shows this
			// question.
			if (current.getQid() == id) {
				if ("1".equalsIgnoreCase(result)) {
					favorite.setText(R.string.action_question_unfavorite_new);
					if (isNight) {
						favorite.setCompoundDrawablesWithIntrinsicBounds(0,
								R.drawable.exam_practice_unfavorite_dark, 0, 0);
					} else {
						favorite.setCompoundDrawablesWithIntrinsicBounds(0,
								R.drawable.exam_practice_unfavorite_normal, 0,
								0);
					}
				} else {
					favorite.setText(R.string.action_question_favorite);
					favorite.setCompoundDrawablesWithIntrinsicBounds(
							null,
							getDrawableFromAttr(R.attr.exam_practice_favorite),
							null, null);
				}
			}
		}

		@Override
		protected void onError(String error) {
			// Clearing the loading flag allows a retry on the next page change.
			mFavoriteLoading.put(id, false);
		}
	}

	/**
	 * Adds question id to favorites; the server signals success with the text "true".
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
			mHandler.postDelayed(mFavoriteRunnable, 500);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				if ("true".equalsIgnoreCase(result)) {
					mFavorite.put(id, true);
					Button favorite = (Button) findViewById(R.id.favorite);
					QuestionInfoBean current = mInfoList.get(mPagerInfo
							.getCurrentItem());
					if (current.getQid() == id) {
						favorite.setText(R.string.action_question_unfavorite_new);
						if (isNight) {
							favorite.setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.exam_practice_unfavorite_dark,
									0, 0);
						} else {
							favorite.setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.exam_practice_unfavorite_normal,
									0, 0);
						}
					}
				} else {
					MessageUtil.showToastWithPicture(QuestionActivityV2.this,
							"收藏失败", R.drawable.img_notice);
				}
			}
			// Every outcome removes the pending toast and re-enables the button disabled by the
			// tap.
			mHandler.removeCallbacks(mFavoriteRunnable);
			findViewById(R.id.favorite).setEnabled(true);
		}

		@Override
		protected void onError(String error) {
			MessageUtil.error(QuestionActivityV2.this, error);
			mHandler.removeCallbacks(mFavoriteRunnable);
			findViewById(R.id.favorite).setEnabled(true);
		}
	}

	/**
	 * Removes question id from favorites, sending it under ItemIds with no category; "true" means
	 * success.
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
					mFavorite.put(id, false);
					Button favorite = (Button) findViewById(R.id.favorite);
					QuestionInfoBean current = mInfoList.get(mPagerInfo
							.getCurrentItem());
					if (current.getQid() == id) {
						favorite.setText(R.string.action_question_favorite);
						if (isNight) {
							favorite.setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.exam_practice_favorite_dark, 0, 0);
						} else {
							favorite.setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.exam_practice_favorite_normal, 0, 0);
						}
					}
				} else {
					MessageUtil.showToastWithPicture(QuestionActivityV2.this,
							"取消收藏失败", R.drawable.img_notice);
				}
			} else {
				// A null result shows the generic message resource.
				MessageUtil.showToastWithPicture(QuestionActivityV2.this,
						R.string.message_c00005, R.drawable.img_notice);
			}
			mHandler.removeCallbacks(mUnfavoriteRunnable);
			findViewById(R.id.favorite).setEnabled(true);
		}

		@Override
		protected void onError(String error) {
			MessageUtil.error(QuestionActivityV2.this, error);
			mHandler.removeCallbacks(mUnfavoriteRunnable);
			findViewById(R.id.favorite).setEnabled(true);
		}
	}

	/**
	 * Uploads the answer sheet as JSON under Qinfo with PracticeHelper's paper id. The sheet is
	 * built when the object is constructed, so it captures answers and times as of the quit.
	 */
	private class SubmitPracticeTask extends StringRequest {

		public SubmitPracticeTask() {
			super(String.class);

			String url = UrlHelper.getApiUrl("api20/questionInfo/submitPractice");
			Map<String, Object> params = new HashMap<String, Object>();
			Gson gson = new Gson();
			params.put("Qinfo", gson.toJson(buildAnswerSheet()));
			params.put("PaperID", PracticeHelper.getPaperID());
			setRequest(Request.Method.POST, url, params);
		}

		@Override
		protected void onPostExecute(String result) {
			// Only a null result is reported; errors are ignored, since the activity has already
			// finished by then.
			if (result == null) {
				MessageUtil.showToastWithPicture(QuestionActivityV2.this,
						R.string.message_c00005, R.drawable.img_notice);
			}
		}

		@Override
		protected void onError(String error) {
		}
	}

}
