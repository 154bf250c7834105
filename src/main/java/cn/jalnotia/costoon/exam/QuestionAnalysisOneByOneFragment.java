/*
 * Renders one exam question as a page: the stem, up to six options as checkboxes, and an analysis
 * panel with the grade. The question, any saved answer and the flags come in through the argument
 * Bundle, which onCreate reads before onViewCreated builds the page. Answer letters gather in
 * mAnswer through the checkbox listener. onQuestionAnswered grades them or shows the reference
 * answer and reports to the host Activity through OnFragmentInteractionListener. HTML images load
 * asynchronously into placeholder drawables; their pending tasks are kept in mLoadList and
 * cancelled in onDestroy.
 */
package cn.jalnotia.costoon.exam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalnotia.common._C;
import cn.jalnotia.guokao.R;
import cn.jalnotia.support.bean.QuestionInfoBean;
import cn.jalnotia.utils.DetectHtml;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class QuestionAnalysisOneByOneFragment extends Fragment {

	private static final String QUESTION = "question";
	private static final String ANSWER = "answer";
	private static final String ISSHOWANALYSIS = "isShowAnalysis";
	private static final String ANSWERED = "confirmed";

	private QuestionInfoBean mQuestion;
	/**
	 * Letters of the currently ticked options in A–F order, such as "AC"; it is null until the
	 * user picks something or a saved answer is passed in.
	 */
	private String mAnswer;
	/**
	 * Once true, row clicks and checkbox changes are ignored, so the graded state cannot be
	 * edited.
	 */
	private boolean mAnswered;
	private boolean isShowAnalysis;

	private LinearLayout mContent;
	private OnFragmentInteractionListener mListener;

	private TextView mTxtFeedBack;

	private LinearLayout one_edit;
	private EditText one_answer;
	private Button submit;
	private LinearLayout analysis_layout;

	private TextView mRefrenceAnswer;

	/**
	 * Sent back to pagerStemCallback together with the measured stem height so the receiver can
	 * tell which page reported.
	 */
	private int mPosition;

	public void setPosition(int mPosition) {
		this.mPosition = mPosition;
	}

	private PagerStemCallback pagerStemCallback;

	public void setPagerStemCallback(PagerStemCallback pagerStemCallback) {
		this.pagerStemCallback = pagerStemCallback;
	}

	/**
	 * Carries no answer and no analysis flag, so onCreate falls back to showing the analysis and
	 * the question starts unanswered.
	 */
	public static QuestionAnalysisOneByOneFragment newInstance(
			QuestionInfoBean question) {
		QuestionAnalysisOneByOneFragment fragment = new QuestionAnalysisOneByOneFragment();
		Bundle args = new Bundle();
		args.putParcelable(QUESTION, question);
		fragment.setArguments(args);
		return fragment;
	}

	public static QuestionAnalysisOneByOneFragment newInstance(
			QuestionInfoBean question, boolean isShowAnalysis) {
		QuestionAnalysisOneByOneFragment fragment = new QuestionAnalysisOneByOneFragment();
		Bundle args = new Bundle();
		args.putParcelable(QUESTION, question);
		args.putBoolean(ISSHOWANALYSIS, isShowAnalysis);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Restores an earlier answer; when confirmed is true, onViewCreated grades it at once instead
	 * of waiting for input.
	 */
	public static QuestionAnalysisOneByOneFragment newInstance(
			QuestionInfoBean question, String answer, boolean confirmed) {
		QuestionAnalysisOneByOneFragment fragment = new QuestionAnalysisOneByOneFragment();
		Bundle args = new Bundle();
		args.putParcelable(QUESTION, question);
		args.putString(ANSWER, answer);
		args.putBoolean(ANSWERED, confirmed);
		fragment.setArguments(args);
		return fragment;
	}

	public QuestionAnalysisOneByOneFragment() {
		// Required empty public constructor
	}

	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mQuestion = getArguments().getParcelable(QUESTION);
			mAnswer = getArguments().getString(ANSWER);
			mAnswered = getArguments().getBoolean(ANSWERED);
			// The default of true makes the first and third factories show the analysis after
			// grading; only the second factory can turn it off.
			isShowAnalysis = getArguments().getBoolean(ISSHOWANALYSIS, true);
		}

		mImageLoader = ImageLoader.getInstance();

		// Options are built once here and shared by every image that the HTML getter loads for
		// this page.
		mOptions = new DisplayImageOptions.Builder().considerExifParams(true)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_question_analysis_one_by_one, container,
				false);
		return view;
	}

	/**
	 * Set when the fragment is constructed and reset each time the page becomes visible, so the
	 * "time used" figure counts from the last time the user saw it.
	 */
	private long starTime = System.currentTimeMillis();

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);// 当这个fragment页面对用户可见时调用
		if (isVisibleToUser) {
			starTime = System.currentTimeMillis();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host Activity must implement the callback; otherwise attaching fails with a
			// ClassCastException naming the Activity.
			mListener = (OnFragmentInteractionListener) activity;

		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	private List<ImageAware> mLoadList;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Must exist before the fromHtml calls below, because QuestionImageGetter adds every image
		// task to this list while the HTML is parsed.
		mLoadList = new ArrayList<ImageAware>();

		String content = mQuestion.getContent();
		String option1 = mQuestion.getOption1();
		String option2 = mQuestion.getOption2();
		String option3 = mQuestion.getOption3();
		String option4 = mQuestion.getOption4();
		String option5 = mQuestion.getOption5();
		String option6 = mQuestion.getOption6();

		one_edit = (LinearLayout) view.findViewById(R.id.one_edit);
		one_answer = (EditText) view.findViewById(R.id.one_answer);
		submit = (Button) view.findViewById(R.id.submit);
		analysis_layout = (LinearLayout) view.findViewById(R.id.analysis_layout);

		mTxtFeedBack = (TextView) view.findViewById(R.id.feedback);
		// Keeps the existing paint flags apart from UNDERLINE_TEXT_FLAG, because setFlags replaces
		// all of them; this gives the feedback label its underline.
		mTxtFeedBack.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mTxtFeedBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						QuestionAnalysisOneByOneFragment.this.getActivity(),
						QuestionFeedbackActivity.class);
				intent.putExtra(
						"questionid",
						QuestionAnalysisOneByOneFragment.this.mQuestion
								.getQid());
				intent.putExtra(
						"categoryid",
						QuestionAnalysisOneByOneFragment.this.mQuestion
								.getCategoryId20());
				intent.putExtra(
						"categoryname",
						QuestionAnalysisOneByOneFragment.this.mQuestion
								.getKnowledgePoint()
								);
				// getAnalysisVideo() must not be null here, or the click throws.
				intent.putExtra("hasvideo",
						!QuestionAnalysisOneByOneFragment.this.mQuestion
								.getAnalysisVideo().isEmpty());
				startActivity(intent);
			}
		});

		mContent = (LinearLayout) view.findViewById(R.id.ll_question_content);
		// Measures the stem container after its first layout so the height can be reported to the
		// pager callback.
		mContent.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						// Removing the listener first makes this run only once per view, even
						// though global layout fires on every layout pass.
						QuestionAnalysisOneByOneFragment.this.mContent
								.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						// contentHeight is an instance field that survives view recreation, so a
						// height is reported at most once per fragment instance.
						if (contentHeight == 0) {
							contentHeight = mContent.getHeight();
							if (pagerStemCallback != null) {
								pagerStemCallback.stemCallback(mPosition,
										contentHeight);
							}
						}
					}
				});

		mRefrenceAnswer = (TextView) view.findViewById(R.id.reference_answer);

		// Content
		TextView tv = (TextView) view.findViewById(R.id.content);
		tv.setText(fromHtml(content, view.findViewById(R.id.content)));


		// Options that are null, empty or the "{%NULL%}" marker hide their whole row, so a
		// four-option question shows only rows A–D.
		if (isEmpty(option1)) {
			view.findViewById(R.id.option1).setVisibility(View.GONE);
		} else {
			TextView option1t = (TextView) view.findViewById(R.id.option1t);
			option1t.setText(fromHtml(option1, view.findViewById(R.id.option1t)));
		}

		if (isEmpty(option2)) {
			view.findViewById(R.id.option2).setVisibility(View.GONE);
		} else {
			TextView option2t = (TextView) view.findViewById(R.id.option2t);
			option2t.setText(fromHtml(option2, view.findViewById(R.id.option2t)));
		}

		if (isEmpty(option3)) {
			view.findViewById(R.id.option3).setVisibility(View.GONE);
		} else {
			TextView option3t = (TextView) view.findViewById(R.id.option3t);
			option3t.setText(fromHtml(option3, view.findViewById(R.id.option3t)));
		}

		if (isEmpty(option4)) {
			view.findViewById(R.id.option4).setVisibility(View.GONE);
		} else {
			TextView option4t = (TextView) view.findViewById(R.id.option4t);
			option4t.setText(fromHtml(option4, view.findViewById(R.id.option4t)));
		}

		if (isEmpty(option5)) {
			view.findViewById(R.id.option5).setVisibility(View.GONE);
		} else {
			TextView option5t = (TextView) view.findViewById(R.id.option5t);
			option5t.setText(fromHtml(option5, view.findViewById(R.id.option5t)));
		}

		if (isEmpty(option6)) {
			view.findViewById(R.id.option6).setVisibility(View.GONE);
		} else {
			TextView option6t = (TextView) view.findViewById(R.id.option6t);
			option6t.setText(fromHtml(option6, view.findViewById(R.id.option6t)));
		}

		View.OnClickListener textListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the row text toggles its checkbox, and that toggle goes through
				// multiListener below. For types other than 0 and 2 it also enables the submit
				// button.
				if (!mAnswered) {
					if (v == view.findViewById(R.id.option1)) {
						((CheckBox) view.findViewById(R.id.option1m)).toggle();
					} else if (v == view.findViewById(R.id.option2)) {
						((CheckBox) view.findViewById(R.id.option2m)).toggle();
					} else if (v == view.findViewById(R.id.option3)) {
						((CheckBox) view.findViewById(R.id.option3m)).toggle();
					} else if (v == view.findViewById(R.id.option4)) {
						((CheckBox) view.findViewById(R.id.option4m)).toggle();
					} else if (v == view.findViewById(R.id.option5)) {
						((CheckBox) view.findViewById(R.id.option5m)).toggle();
					} else if (v == view.findViewById(R.id.option6)) {
						((CheckBox) view.findViewById(R.id.option6m)).toggle();
					}
					if (mQuestion.getType() != 0
							&& mQuestion.getType() != 2) {
						view.findViewById(R.id.submit).setEnabled(true);
					}
				}
			}
		};

		// Rebuilds the answer from all six checkboxes on every change. For types 0 and 2 it allows
		// only one tick and grades as soon as one is picked.
		CompoundButton.OnCheckedChangeListener multiListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (mAnswered) {
					return;
				}
				String answer = "";
				CheckBox cb;
				// Types 0 and 2 are treated as single-answer; every other type allows several
				// ticks and needs the submit button.
				boolean single = false;
				if (mQuestion.getType() == 0
						|| mQuestion.getType() == 2) {
					single = true;
				}
				View view = getView();
				cb = (CheckBox) view.findViewById(R.id.option1m);
				if (cb.isChecked()) {
					// In single mode, a newly ticked box keeps only itself and unticks the others.
					// Example: with A ticked, ticking B unticks A, which calls this listener again
					// with isChecked false, so "B" is stored and graded in that nested call.
					if (!single || !isChecked || cb == buttonView) {
						answer += "A";
					} else {
						cb.setChecked(false);
					}
				}

				cb = (CheckBox) view.findViewById(R.id.option2m);
				if (cb.isChecked()) {
					if (!single || !isChecked || cb == buttonView) {
						answer += "B";
					} else {
						cb.setChecked(false);
					}
				}

				cb = (CheckBox) view.findViewById(R.id.option3m);
				if (cb.isChecked()) {
					if (!single || !isChecked || cb == buttonView) {
						answer += "C";
					} else {
						cb.setChecked(false);
					}
				}

				cb = (CheckBox) view.findViewById(R.id.option4m);
				if (cb.isChecked()) {
					if (!single || !isChecked || cb == buttonView) {
						answer += "D";
					} else {
						cb.setChecked(false);
					}
				}

				cb = (CheckBox) view.findViewById(R.id.option5m);
				if (cb.isChecked()) {
					if (!single || !isChecked || cb == buttonView) {
						answer += "E";
					} else {
						cb.setChecked(false);
					}
				}

				cb = (CheckBox) view.findViewById(R.id.option6m);
				if (cb.isChecked()) {
					if (!single || !isChecked || cb == buttonView) {
						answer += "F";
					} else {
						cb.setChecked(false);
					}
				}

				// Acts only on a real change, so the nested calls caused by setChecked(false) do
				// not report or grade the same answer twice.
				if (!answer.equals(mAnswer)) {
					mAnswer = answer;
					// Multi-answer changes and an emptied single answer are reported as not yet
					// answered; a non-empty single answer is graded immediately.
					if (!single || TextUtils.isEmpty(mAnswer)) {
						if (mListener != null) {
							mListener.onQuestionAnswered(mAnswer, false);
						}
					} else {
						onQuestionAnswered();
					}
				}
			}
		};
		((CheckBox) view.findViewById(R.id.option1m))
				.setOnCheckedChangeListener(multiListener);
		((CheckBox) view.findViewById(R.id.option2m))
				.setOnCheckedChangeListener(multiListener);
		((CheckBox) view.findViewById(R.id.option3m))
				.setOnCheckedChangeListener(multiListener);
		((CheckBox) view.findViewById(R.id.option4m))
				.setOnCheckedChangeListener(multiListener);
		((CheckBox) view.findViewById(R.id.option5m))
				.setOnCheckedChangeListener(multiListener);
		((CheckBox) view.findViewById(R.id.option6m))
				.setOnCheckedChangeListener(multiListener);

		view.findViewById(R.id.option1).setOnClickListener(textListener);
		view.findViewById(R.id.option2).setOnClickListener(textListener);
		view.findViewById(R.id.option3).setOnClickListener(textListener);
		view.findViewById(R.id.option4).setOnClickListener(textListener);
		view.findViewById(R.id.option5).setOnClickListener(textListener);
		view.findViewById(R.id.option6).setOnClickListener(textListener);

		// Single-answer types hide the submit button because the checkbox listener grades them.
		// Other types grade only when submit is pressed.
		if (mQuestion.getType() == 0
				|| mQuestion.getType() == 2) {
			view.findViewById(R.id.submit).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.submit).setVisibility(View.VISIBLE);
			((Button) view.findViewById(R.id.submit))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onQuestionAnswered();
						}
					});
		}

		// Before each frame, an option row is scaled to 108% while it is pressed and back to 100%
		// otherwise, which gives a press effect. Each listener goes through mPreDrawListeners.keep
		// so that onDestroyView can hand the view to removeFrom.
		view.findViewById(R.id.option1).getViewTreeObserver()
				.addOnPreDrawListener(mPreDrawListeners.keep(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						if (view.findViewById(R.id.option1).isPressed()) {
							view.findViewById(R.id.option1).setScaleX(1.08f);
							view.findViewById(R.id.option1).setScaleY(1.08f);
						} else {
							view.findViewById(R.id.option1).setScaleX(1.0f);
							view.findViewById(R.id.option1).setScaleY(1.0f);
						}
						return true;
					}
				}));
		view.findViewById(R.id.option2).getViewTreeObserver()
				.addOnPreDrawListener(mPreDrawListeners.keep(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						if (view.findViewById(R.id.option2).isPressed()) {
							view.findViewById(R.id.option2).setScaleX(1.08f);
							view.findViewById(R.id.option2).setScaleY(1.08f);
						} else {
							view.findViewById(R.id.option2).setScaleX(1.0f);
							view.findViewById(R.id.option2).setScaleY(1.0f);
						}
						return true;
					}
				}));
		view.findViewById(R.id.option3).getViewTreeObserver()
				.addOnPreDrawListener(mPreDrawListeners.keep(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						if (view.findViewById(R.id.option3).isPressed()) {
							view.findViewById(R.id.option3).setScaleX(1.08f);
							view.findViewById(R.id.option3).setScaleY(1.08f);
						} else {
							view.findViewById(R.id.option3).setScaleX(1.0f);
							view.findViewById(R.id.option3).setScaleY(1.0f);
						}
						return true;
					}
				}));
		view.findViewById(R.id.option4).getViewTreeObserver()
				.addOnPreDrawListener(mPreDrawListeners.keep(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						if (view.findViewById(R.id.option4).isPressed()) {
							view.findViewById(R.id.option4).setScaleX(1.08f);
							view.findViewById(R.id.option4).setScaleY(1.08f);
						} else {
							view.findViewById(R.id.option4).setScaleX(1.0f);
							view.findViewById(R.id.option4).setScaleY(1.0f);
						}
						return true;
					}
				}));
		view.findViewById(R.id.option5).getViewTreeObserver()
				.addOnPreDrawListener(mPreDrawListeners.keep(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						if (view.findViewById(R.id.option5).isPressed()) {
							view.findViewById(R.id.option5).setScaleX(1.08f);
							view.findViewById(R.id.option5).setScaleY(1.08f);
						} else {
							view.findViewById(R.id.option5).setScaleX(1.0f);
							view.findViewById(R.id.option5).setScaleY(1.0f);
						}
						return true;
					}
				}));
		view.findViewById(R.id.option6).getViewTreeObserver()
				.addOnPreDrawListener(mPreDrawListeners.keep(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						if (view.findViewById(R.id.option6).isPressed()) {
							view.findViewById(R.id.option6).setScaleX(1.08f);
							view.findViewById(R.id.option6).setScaleY(1.08f);
						} else {
							view.findViewById(R.id.option6).setScaleX(1.0f);
							view.findViewById(R.id.option6).setScaleY(1.0f);
						}
						return true;
					}
				}));

		// A restored confirmed answer is graded after all listeners and views are set up, because
		// grading reads and disables those views.
		if (mAnswered) {
			onQuestionAnswered();
		}

		// 填空题的输入框
		if (!_C.QUESTION_TYPE.isChoiceType(mQuestion.getType())) {
			one_edit.setVisibility(View.VISIBLE);
			submit.setEnabled(!mAnswered);

		}

	}

	private final PreDrawListeners mPreDrawListeners = new PreDrawListeners();

	@Override
	public void onDestroyView() {
		// Runs before super so that getView() still returns the root view passed to removeFrom.
		mPreDrawListeners.removeFrom(getView());
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels pending image loads for this page so that their listeners do not try to update a
		// fragment that is gone.
		if (mLoadList != null && mLoadList.size() > 0) {
			for (ImageAware imageAware : mLoadList) {
				mImageLoader.cancelDisplayTask(imageAware);
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	public interface OnFragmentInteractionListener {
		void onQuestionAnswered(String answer, boolean isAnswered);
	}

	/**
	 * Parses content as HTML only when DetectHtml reports markup, using an image getter bound to v
	 * so that loaded images resize against that view. Plain text is kept as it is.
	 */
	private CharSequence fromHtml(String content, View v) {
		CharSequence spanned = content;
		if (DetectHtml.isHtml(content)) {
			spanned = Html.fromHtml(content, new QuestionImageGetter(v), null);
		}
		// strip trailing line breaks
		int len = spanned.length();
		// Trailing newlines are trimmed so that block tags do not leave blank space under the
		// text, e.g. "abc\n\n" becomes "abc". An all-newline value becomes empty.
		while (len > 0 && spanned.charAt(len - 1) == '\n') {
			len--;
		}
		return spanned.subSequence(0, len);
	}
	
	/**
	 * Treats the literal "{%NULL%}" the same as null or empty text.
	 */
	private boolean isEmpty(CharSequence cs) {		
		return TextUtils.isEmpty(cs) || "{%NULL%}".equals(cs.toString());
	}


	/**
	 * Html.fromHtml calls getDrawable once per image tag and needs a Drawable back at once, so an
	 * empty placeholder is returned and filled in when the load finishes.
	 */
	private class QuestionImageGetter implements Html.ImageGetter {
		private View container;

		public QuestionImageGetter(View v) {
			container = v;
		}

		@Override
		public Drawable getDrawable(String source) {
			// A NonViewAware is used because there is no ImageView to bind. It is recorded in
			// mLoadList so that onDestroy can cancel it.
			final ImageAware imageAware = new NonViewAware(new ImageSize(0, 0),
					ViewScaleType.CROP);
			mLoadList.add(imageAware);
			final URLDrawable urlDrawable = new URLDrawable();
			mImageLoader.displayImage(source, imageAware, mOptions,
					new QuestionImageLoaderListener(urlDrawable, container));
			return urlDrawable;
		}
	}

	/**
	 * When a load finishes, it puts the bitmap into the placeholder, scales it to fit the
	 * container width, and makes the TextView lay out again. Failures are only logged.
	 */
	private class QuestionImageLoaderListener extends SimpleImageLoadingListener {
		private URLDrawable drawable;
		private View container;

		public QuestionImageLoaderListener(URLDrawable drawable, View v) {
			this.drawable = drawable;
			container = v;
		}

		// 图片加载出错
		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			Log.i("", "onLoadingFailed");
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			Log.i("", "onLoadingComplete");

			// Skips the update once the fragment is detached, since getResources() below needs an
			// attached fragment.
			if (isDetached()) {
				return;
			}

			// Scaling waits for a layout pass because the container width is only known after
			// layout. The requestLayout at the end triggers that pass.
			container.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@SuppressWarnings("deprecation")
						@Override
						public void onGlobalLayout() {
							Drawable d = drawable.drawable;
							int containerWidth = container.getWidth();
							int paddingLeft;
							if (container instanceof TextView) {
								paddingLeft = ((TextView) container)
										.getCompoundPaddingLeft();
							} else {
								paddingLeft = container.getPaddingLeft();
							}
							int paddingRight;
							if (container instanceof TextView) {
								paddingRight = ((TextView) container)
										.getCompoundPaddingRight();
							} else {
								paddingRight = container.getPaddingRight();
							}
							float ratio;
							float density = getResources()
									.getDisplayMetrics().density;
							// Scales the image to fit the text width, but never above the screen
							// density. Example: density 3, width 1080, paddings 40 and 40, image
							// width 500 give min(3, 1000/500) = 2, so the bounds become 1000 by
							// twice the image height.
							ratio = Math.min(density, (containerWidth - paddingLeft - paddingRight) * 1f / d.getIntrinsicWidth());

							// Before the first layout the width is 0, so the ratio is zero or
							// negative; the listener then stays registered and tries again on the
							// next layout.
							if (ratio > 0) {
								container.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
								d.setBounds(0, 0,
										(int) (d.getIntrinsicWidth() * ratio),
										(int) (d.getIntrinsicHeight() * ratio));
								drawable.setBounds(0, 0, (int) (d
										.getIntrinsicWidth() * ratio),
										(int) (d.getIntrinsicHeight() * ratio));
								// Setting the same text again makes the TextView measure the spans
								// again, so the new placeholder bounds take effect.
								if (container instanceof TextView) {
									((TextView) container)
											.setText(((TextView) container)
													.getText());
								}
							}
						}
					});

			// Assigned after the listener is registered but before requestLayout, so the bitmap is
			// set when the triggered layout pass runs the callback.
			Drawable d = new BitmapDrawable(getResources(), loadedImage);
			drawable.drawable = d;
			container.requestLayout();
		}
	}

	/**
	 * Placeholder returned to Html.fromHtml. Its bounds start empty and are set in
	 * onLoadingComplete. It draws nothing until the loaded bitmap is attached.
	 */
	private class URLDrawable extends BitmapDrawable {
		protected Drawable drawable;

		@Override
		public void draw(Canvas canvas) {
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}
	}

	/**
	 * Grades or reveals the current question. Non-choice types only show the reference answer and
	 * analysis. Choice types lock the inputs, mark the right and wrong letters, write the verdict,
	 * and notify the host.
	 */
	void onQuestionAnswered() {
		// This early-return branch leaves mAnswered unchanged and does not call the listener; it
		// only fills in the analysis panel.
		if (!_C.QUESTION_TYPE.isChoiceType(mQuestion.getType())
				) {
			analysis_layout.setVisibility(View.VISIBLE);
			mRefrenceAnswer.setText("\u53c2\u8003\u7b54\u6848\u4e3a\uff1a\r\n" + mQuestion.getAnswer());
			submit.setEnabled(false);
			// 解析
			((TextView) getView().findViewById(R.id.analysis))
					.setText(fromHtml(mQuestion.getAnalysis(), getView()
							.findViewById(R.id.analysis)));
			((TextView) getView().findViewById(R.id.checkpoint))
					.setText(mQuestion.getKnowledgePoint());
			getView().findViewById(R.id.icon_analysis).setVisibility(
					View.GONE);

			((TextView) getView().findViewById(R.id.time_usered))
					.setText(getString(
							R.string.question_analysis_time_used,
							(System.currentTimeMillis() - starTime + 999) / 1000));
			((TextView) getView().findViewById(R.id.time_recommend))
					.setText(getString(
							R.string.question_analysis_time_recommend,
							mQuestion.getRecommendTimeFormat()));
			// Hides the soft keyboard that was opened for the text answer, using the submit
			// button's window token.
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(submit.getWindowToken(), 0);
			return;
		}

		{
			// Set first so that setChecked calls made while grading cannot pass the guard in
			// multiListener.
			mAnswered = true;
			// 选择题
			((CheckBox) getView().findViewById(R.id.option1m)).setEnabled(false);
			((CheckBox) getView().findViewById(R.id.option2m)).setEnabled(false);
			((CheckBox) getView().findViewById(R.id.option3m)).setEnabled(false);
			((CheckBox) getView().findViewById(R.id.option4m)).setEnabled(false);
			((CheckBox) getView().findViewById(R.id.option5m)).setEnabled(false);
			((CheckBox) getView().findViewById(R.id.option6m)).setEnabled(false);

			// Row clicks are turned off as well, because textListener toggles checkboxes through
			// the rows and not through the disabled boxes.
			getView().findViewById(R.id.option1).setClickable(false);
			getView().findViewById(R.id.option2).setClickable(false);
			getView().findViewById(R.id.option3).setClickable(false);
			getView().findViewById(R.id.option4).setClickable(false);
			getView().findViewById(R.id.option5).setClickable(false);
			getView().findViewById(R.id.option6).setClickable(false);
			getView().findViewById(R.id.submit).setVisibility(View.GONE);

			// The time used is rounded up to whole seconds by adding 999 before dividing: 1500 ms
			// shows 2, 1000 ms shows 1 and 0 ms shows 0.
			if (isShowAnalysis) {
				getView().findViewById(R.id.analysis_layout).setVisibility(
						View.VISIBLE);
				// 解析
				((TextView) getView().findViewById(R.id.analysis))
						.setText(fromHtml(mQuestion.getAnalysis(), getView()
								.findViewById(R.id.analysis)));
				((TextView) getView().findViewById(R.id.checkpoint))
						.setText(mQuestion.getKnowledgePoint());
				((TextView) getView().findViewById(R.id.time_usered))
						.setText(getString(
								R.string.question_analysis_time_used,
								(System.currentTimeMillis() - starTime + 999) / 1000));
				((TextView) getView().findViewById(R.id.time_recommend))
						.setText(getString(
								R.string.question_analysis_time_recommend,
								mQuestion.getRecommendTimeFormat()));
			} else {
				getView().findViewById(R.id.analysis_layout).setVisibility(
						View.GONE);
			}

			// Trimmed so that spaces in the stored answer are not counted by the length comparison
			// below.
			String realAnswer = mQuestion.getAnswer();
			realAnswer = realAnswer.trim();
			TextView textView;
			// Each letter of the correct answer marks its checkbox as right; characters outside
			// A–F are skipped because getTextViewByAnswer returns null for them.
			for (char answer : realAnswer.toCharArray()) {
				textView = getTextViewByAnswer(answer);
				if (textView != null) {
					textView.setBackgroundResource(
							R.drawable.circle_question_option_right);
					textView.setTextColor(getResources().getColor(
							R.color.text_white));
				}
			}// 勾选正确答案
			// Right means a non-empty answer whose letters all appear in the real answer and whose
			// length matches. Example: real "ACD", chosen "AC" has no wrong letter but 2 ≠ 3, so
			// it counts as wrong.
			boolean isRight = true;
			if (!TextUtils.isEmpty(mAnswer)) {
				mAnswer = mAnswer.trim();
				for (char answer : mAnswer.toCharArray()) {
					if (realAnswer.indexOf(answer) == -1) {
						isRight = false;
						textView = getTextViewByAnswer(answer);
						if (textView != null) {
							textView.setBackgroundResource(
									R.drawable.circle_question_option_wrong);
							textView.setTextColor(getResources().getColor(
									R.color.text_white));
						}
					}
				}// 勾选错误答案
				if (mAnswer.length() != realAnswer.length()) {
					isRight = false;
				}// 没答对

			} else {
				isRight = false;
			} // 没答

			if ((realAnswer == null)) {
				realAnswer = " ";
			}
			// The green span starts at index 5, the length of the fixed prefix before realAnswer;
			// for "AC" it covers indices 5 to 7.
			if (isRight) {
				String str = "\u6b63\u786e\u7b54\u6848\u4e3a" + realAnswer + "\uff0c" + "\u606d\u559c\u4f60\u56de\u7b54\u6b63\u786e\u3002";
				Spannable span = new SpannableString(str);
				span.setSpan(
						new ForegroundColorSpan(getResources().getColor(
								R.color.color_2ad093)), 5, 5 + realAnswer
								.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				mRefrenceAnswer.setText(span);
			} else {
				// A null answer (never answered) prints as empty, and its red span then has zero
				// length.
				String yourAnswer = mAnswer == null ? "" : mAnswer;
				String str = "\u6b63\u786e\u7b54\u6848\u4e3a" + realAnswer + "\uff0c" + "\u4f60\u7684\u7b54\u6848\u4e3a" + yourAnswer
						+ "\uff0c\u56de\u7b54\u9519\u8bef\u3002";
				Spannable span = new SpannableString(str);
				span.setSpan(
						new ForegroundColorSpan(getResources().getColor(
								R.color.color_2ad093)), 5, 5 + realAnswer
								.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				// The red span skips the real answer plus the six fixed characters before the
				// user's answer. For real "AC" and answer "AB", it covers indices 13 to 15.
				span.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.color_ff5f5f)), 5 + realAnswer.length() + 6,
						5 + realAnswer.length() + 6 + yourAnswer.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				mRefrenceAnswer.setText(span);
			}

			// Reports the trimmed answer with mAnswered, which is true on this path.
			if (mListener != null) {
				mListener.onQuestionAnswered(mAnswer, mAnswered);
			}

		}
	}

	/**
	 * Maps the letters A–F to the checkboxes option1m–option6m, which are TextViews, so their
	 * background and text colour can be restyled. Any other character, including lowercase,
	 * returns null.
	 */
	private TextView getTextViewByAnswer(char answer) {
		TextView textView = null;
		View contentView = getView();
		switch (answer) {
		case 'A':
			textView = (TextView) contentView.findViewById(R.id.option1m);
			break;
		case 'B':
			textView = (TextView) contentView.findViewById(R.id.option2m);
			break;
		case 'C':
			textView = (TextView) contentView.findViewById(R.id.option3m);
			break;
		case 'D':
			textView = (TextView) contentView.findViewById(R.id.option4m);
			break;
		case 'E':
			textView = (TextView) contentView.findViewById(R.id.option5m);
			break;
		case 'F':
			textView = (TextView) contentView.findViewById(R.id.option6m);
			break;
		}
		return textView;
	}

	/**
	 * Zero until the first global layout of the stem container; it acts as the "already reported"
	 * flag for pagerStemCallback.
	 */
	private int contentHeight;

	/**
	 * Receives the page position and the measured stem height in pixels once per fragment
	 * instance, and only if a callback was set before the first layout.
	 */
	public interface PagerStemCallback {
		public void stemCallback(int position, int contentHeight);
	}
}
