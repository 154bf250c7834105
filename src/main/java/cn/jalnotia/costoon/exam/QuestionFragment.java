/*
 * Shows one exam question, its text and up to six options or a free-text box, and reports the
 * answer to the hosting activity. newInstance packs the question, any earlier answer, the font and
 * the size into the arguments; onCreate reads them back; onViewCreated builds the whole screen
 * from them. Each option tap toggles a checkbox, the shared checkbox listener rebuilds the letter
 * answer and passes it to OnFragmentInteractionListener, and the submit button sends it again with
 * the next flag set. Images inside HTML text load in the background through ImageLoader into
 * placeholder drawables that are resized once the bitmap arrives. onDestroy cancels any image
 * loads still pending.
 */
package cn.jalnotia.costoon.exam;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalnotia.guokao.R;
import cn.jalnotia.support.MotoonApplication;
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

/**
 * A simple {@link Fragment} subclass. Activities that contain this fragment must
 * implement the {@link OnFragmentInteractionListener} interface to handle
 * interaction events. Use the {@link QuestionFragment#newInstance} factory
 * method to create an instance of this fragment.
 *
 */
public class QuestionFragment extends Fragment {
    /**
     * Argument keys written by the newInstance overloads and read back in onCreate; the first
     * overload writes no ANSWER, so mAnswer starts out null there.
     */
    private static final String QUESTION = "question";
    private static final String ANSWER = "answer";
    private static final String TEXTFONT = "font";
    private static final String TEXTSIZE = "size";
    private static final String FONTPATH = "readium-shared-js/fonts/";
    /**
     * A value of 2 selects the bundled ANDROID typeface; 1 and every other value, including the 0
     * read back when the argument is absent, fall to DEFAULT.
     */
    private int font = 1;
    /**
     * Text size in sp, applied to the question text and to each option that is shown.
     */
    private float size = 16;

    private static final Typeface DEFAULT = Typeface.defaultFromStyle(Typeface.NORMAL);
    /**
     * Built once when the class is initialised, from the application singleton's assets, so that
     * instance must already exist the first time this class is touched.
     */
    private static final Typeface ANDROID = Typeface.createFromAsset(MotoonApplication.getInstance().getAssets(), FONTPATH + "DroidSansFallback.ttf");

    private QuestionInfoBean mQuestion;
    /**
     * For choice types this holds the checked letters in A to F order, such as "AC"; for typed
     * answers it holds the raw, untrimmed text of the edit box.
     */
    private String mAnswer;
    /**
     * Question type from the bean; 0 and 2 are single choice with no submit button, 1 and 3 are
     * multiple choice with submit, and any other value uses the free-text box.
     */
    private int type;
    private int mPosition;
    private EditText mEditAnswer;
    private boolean isChoice;
    private OnFragmentInteractionListener mListener;
    private LinearLayout mContent;
    /**
     * Measured height of the question content, filled by the one-shot layout listener in
     * onViewCreated.
     */
    private int contentHeight;

    /**
     * Must be set before the first layout pass, because the layout listener reads this callback
     * only once and then removes itself.
     */
    public void setPagerStemCallback(PagerStemCallback pagerStemCallback) {
        this.pagerStemCallback = pagerStemCallback;
    }

    private PagerStemCallback pagerStemCallback;
    /**
     * Position passed back with the measured height, so the receiver can tell which page reported
     * it; like the callback it must be set before the first layout.
     */
    public void setPosition(int position) {
        mPosition = position;
    }
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param question the question to show.
     * @param font     the font choice.
     * @param size     the text size in sp.
     * @return A new instance of fragment QuestionFragment.
     */
    public static QuestionFragment newInstance(QuestionInfoBean question, int font, float size) {
        // Each overload must carry a question, because onViewCreated reads mQuestion without
        // checking for null.
        QuestionFragment fragment = new QuestionFragment();
        Bundle args = new Bundle();
        args.putParcelable(QUESTION, question);
        args.putInt(TEXTFONT, font);
        args.putFloat(TEXTSIZE, size);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param question the question to show.
     * @param answer   the answer given so far.
     * @param font     the font choice.
     * @param size     the text size in sp.
     * @return A new instance of fragment QuestionFragment.
     */
    public static QuestionFragment newInstance(QuestionInfoBean question, String answer, int font, float size) {
        QuestionFragment fragment = new QuestionFragment();
        Bundle args = new Bundle();
        args.putParcelable(QUESTION, question);
        args.putString(ANSWER, answer);
        args.putInt(TEXTFONT, font);
        args.putFloat(TEXTSIZE, size);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Creates a fragment without font or size arguments, so onCreate keeps the default size and
     * reads the font back as 0.
     */
    public static QuestionFragment newInstance(QuestionInfoBean question, String answer) {
        QuestionFragment fragment = new QuestionFragment();
        Bundle args = new Bundle();
        args.putParcelable(QUESTION, question);
        args.putString(ANSWER, answer);
        fragment.setArguments(args);
        return fragment;
    }

    public QuestionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mQuestion = (QuestionInfoBean) getArguments().getParcelable(QUESTION);
            mAnswer = getArguments().getString(ANSWER);
            // The font getter returns 0 and the size keeps its default when a key is absent, as
            // with the newInstance overload that takes no font or size.
            font = getArguments().getInt(TEXTFONT);
            size = getArguments().getFloat(TEXTSIZE, size);
        }
        // Images found in HTML text are loaded through this shared loader with caching in memory
        // and on disk, and with EXIF orientation applied.
        mImageLoader = ImageLoader.getInstance();
        mOptions = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_question, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener; any other activity makes this cast
            // fail, and the rethrown exception names that activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContent = (LinearLayout) view.findViewById(R.id.ll_question_content);
        // Reports the content height once, after the first layout, when the views built below have
        // been measured.
        mContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Removed first so that later layouts, such as those after an image arrives, do
                // not report the height again.
                mContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                contentHeight = mContent.getMeasuredHeight();
                if(pagerStemCallback!=null)
                    pagerStemCallback.stemCallback(mPosition, contentHeight);
            }
        });

        // Must exist before any fromHtml call below, because QuestionImageGetter adds each image
        // target to this list.
        mLoadList = new ArrayList<ImageAware>();
        String question = mQuestion.getContent();
        String option1 = mQuestion.getOption1();
        String option2 = mQuestion.getOption2();
        String option3 = mQuestion.getOption3();
        String option4 = mQuestion.getOption4();
        String option5 = mQuestion.getOption5();
        String option6 = mQuestion.getOption6();

        type = mQuestion.getType();

        // types 0 to 3 are answered by picking options
        isChoice = (type >= 0 && type <= 3);
        // Keeps the keyboard hidden when the page opens; for typed answers it appears only when
        // the user taps the edit area.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ((TextView)view.findViewById(R.id.content)).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        // The same font choice is repeated for each option text below.
        if(font == 1){
            ((TextView)view.findViewById(R.id.content)).setTypeface(DEFAULT);
        } else if(font == 2){
            ((TextView)view.findViewById(R.id.content)).setTypeface(ANDROID);
        } else {
            ((TextView)view.findViewById(R.id.content)).setTypeface(DEFAULT);
        }
        // Text is only set while the fragment is attached, since fromHtml may start image loads
        // that use the fragment's resources.
        if (QuestionFragment.this.isAdded()) {
            ((TextView) view.findViewById(R.id.content)).setText(fromHtml(question,
                    view.findViewById(R.id.content)));
        }

        // An option that is null, empty or the sentinel string counts as absent, and its whole row
        // is hidden; the same holds for options 2 to 6.
        if (isEmpty(option1)) {
            view.findViewById(R.id.option1).setVisibility(View.GONE);
        } else {
            ((TextView)view.findViewById(R.id.option1t)).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            if(font == 1){
                ((TextView)view.findViewById(R.id.option1t)).setTypeface(DEFAULT);
            } else if(font == 2){
                ((TextView)view.findViewById(R.id.option1t)).setTypeface(ANDROID);
            } else {
                ((TextView)view.findViewById(R.id.option1t)).setTypeface(DEFAULT);
            }
            ((TextView) view.findViewById(R.id.option1t)).setText(fromHtml(option1,
                    view.findViewById(R.id.option1t)));
        }
        if (isEmpty(option2)) {
            view.findViewById(R.id.option2).setVisibility(View.GONE);
        } else {
            ((TextView)view.findViewById(R.id.option2t)).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            if(font == 1){
                ((TextView)view.findViewById(R.id.option2t)).setTypeface(DEFAULT);
            } else if(font == 2){
                ((TextView)view.findViewById(R.id.option2t)).setTypeface(ANDROID);
            } else {
                ((TextView)view.findViewById(R.id.option2t)).setTypeface(DEFAULT);
            }
            ((TextView) view.findViewById(R.id.option2t)).setText(fromHtml(option2,
                    view.findViewById(R.id.option2t)));
        }
        if (isEmpty(option3)) {
            view.findViewById(R.id.option3).setVisibility(View.GONE);
        } else {
            ((TextView)view.findViewById(R.id.option3t)).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            if(font == 1){
                ((TextView)view.findViewById(R.id.option3t)).setTypeface(DEFAULT);
            } else if(font == 2){
                ((TextView)view.findViewById(R.id.option3t)).setTypeface(ANDROID);
            } else {
                ((TextView)view.findViewById(R.id.option3t)).setTypeface(DEFAULT);
            }
            ((TextView) view.findViewById(R.id.option3t)).setText(fromHtml(option3,
                    view.findViewById(R.id.option3t)));
        }
        if (isEmpty(option4)) {
            view.findViewById(R.id.option4).setVisibility(View.GONE);
        } else {
            ((TextView)view.findViewById(R.id.option4t)).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            if(font == 1){
                ((TextView)view.findViewById(R.id.option4t)).setTypeface(DEFAULT);
            } else if(font == 2){
                ((TextView)view.findViewById(R.id.option4t)).setTypeface(ANDROID);
            } else {
                ((TextView)view.findViewById(R.id.option4t)).setTypeface(DEFAULT);
            }
            ((TextView) view.findViewById(R.id.option4t)).setText(fromHtml(option4,
                    view.findViewById(R.id.option4t)));
        }
        if (isEmpty(option5)) {
            view.findViewById(R.id.option5).setVisibility(View.GONE);
        } else {
            ((TextView)view.findViewById(R.id.option5t)).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            if(font == 1){
                ((TextView)view.findViewById(R.id.option5t)).setTypeface(DEFAULT);
            } else if(font == 2){
                ((TextView)view.findViewById(R.id.option5t)).setTypeface(ANDROID);
            } else {
                ((TextView)view.findViewById(R.id.option5t)).setTypeface(DEFAULT);
            }
            ((TextView) view.findViewById(R.id.option5t)).setText(fromHtml(option5,
                    view.findViewById(R.id.option5t)));
        }
        if (isEmpty(option6)) {
            view.findViewById(R.id.option6).setVisibility(View.GONE);
        } else {
            ((TextView)view.findViewById(R.id.option6t)).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            if(font == 1){
                ((TextView)view.findViewById(R.id.option6t)).setTypeface(DEFAULT);
            } else if(font == 2){
                ((TextView)view.findViewById(R.id.option6t)).setTypeface(ANDROID);
            } else {
                ((TextView)view.findViewById(R.id.option6t)).setTypeface(DEFAULT);
            }
            ((TextView) view.findViewById(R.id.option6t)).setText(fromHtml(option6,
                    view.findViewById(R.id.option6t)));
        }

        // Restores an earlier answer by letter position, so "AC" checks the first and third boxes.
        // This runs before the checkbox listeners are attached, so restoring sends no answer back
        // to the activity.
        if (!TextUtils.isEmpty(mAnswer)) {
            ((CheckBox) view.findViewById(R.id.option1m)).setChecked(mAnswer.indexOf('A') >= 0);
            ((CheckBox) view.findViewById(R.id.option2m)).setChecked(mAnswer.indexOf('B') >= 0);
            ((CheckBox) view.findViewById(R.id.option3m)).setChecked(mAnswer.indexOf('C') >= 0);
            ((CheckBox) view.findViewById(R.id.option4m)).setChecked(mAnswer.indexOf('D') >= 0);
            ((CheckBox) view.findViewById(R.id.option5m)).setChecked(mAnswer.indexOf('E') >= 0);
            ((CheckBox) view.findViewById(R.id.option6m)).setChecked(mAnswer.indexOf('F') >= 0);

            // Only the types with a submit button, every type but 0 and 2, enable it for a
            // restored non-empty answer.
            if (type != 0) {
                if (type != 2) {
                    view.findViewById(R.id.submit).setEnabled(true);
                }
            }
        }

        // A tap anywhere on an option row toggles that row's checkbox, which in turn triggers
        // multiListener.
        View.OnClickListener textListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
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
            }
        };

        // Rebuilds the answer from all six boxes after any change. In single mode, checking a box
        // unchecks the others, and each of those setChecked(false) calls re-enters this listener.
        // Example with type 0 and A checked, tapping C: the outer call unchecks A, the nested call
        // builds "C" and reports it, and the outer call then also builds "C", which matches
        // mAnswer, so nothing is reported twice.
        CompoundButton.OnCheckedChangeListener multiListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // types 0 and 2 allow only one checked option
                boolean single = (type == 0 || type == 2);
                String answer = "";

                // Uses the fragment's current root view, which hides the captured view parameter
                // inside this listener.
                View view = getView();

                CheckBox c1 = (CheckBox) view.findViewById(R.id.option1m);
                if (c1.isChecked()) {
                    if (single && isChecked && c1 != buttonView) {
                        c1.setChecked(false);
                    } else {
                        answer += "A";
                    }
                }
                CheckBox c2 = (CheckBox) view.findViewById(R.id.option2m);
                if (c2.isChecked()) {
                    if (single && isChecked && c2 != buttonView) {
                        c2.setChecked(false);
                    } else {
                        answer += "B";
                    }
                }
                CheckBox c3 = (CheckBox) view.findViewById(R.id.option3m);
                if (c3.isChecked()) {
                    if (single && isChecked && c3 != buttonView) {
                        c3.setChecked(false);
                    } else {
                        answer += "C";
                    }
                }
                CheckBox c4 = (CheckBox) view.findViewById(R.id.option4m);
                if (c4.isChecked()) {
                    if (single && isChecked && c4 != buttonView) {
                        c4.setChecked(false);
                    } else {
                        answer += "D";
                    }
                }
                CheckBox c5 = (CheckBox) view.findViewById(R.id.option5m);
                if (c5.isChecked()) {
                    if (single && isChecked && c5 != buttonView) {
                        c5.setChecked(false);
                    } else {
                        answer += "E";
                    }
                }
                CheckBox c6 = (CheckBox) view.findViewById(R.id.option6m);
                if (c6.isChecked()) {
                    if (single && isChecked && c6 != buttonView) {
                        c6.setChecked(false);
                    } else {
                        answer += "F";
                    }
                }
                // Only a changed answer is stored and reported; this stops the nested single-mode
                // calls from sending the same answer twice.
                if (!answer.equals(mAnswer)) {
                    mAnswer = answer;

                    if (type != 0) {
                        if (type != 2) {
                            // For multiple-choice types, submit is enabled only while at least one
                            // letter is checked.
                            view.findViewById(R.id.submit).setEnabled(!TextUtils.isEmpty(mAnswer));
                        }
                    }
                    // The false flag sends the answer on each change without moving on; only the
                    // submit click sends true.
                    mListener.onQuestionAnswered(answer, false);
                }
            }
        };
        ((CheckBox) view.findViewById(R.id.option1m)).setOnCheckedChangeListener(multiListener);
        ((CheckBox) view.findViewById(R.id.option2m)).setOnCheckedChangeListener(multiListener);
        ((CheckBox) view.findViewById(R.id.option3m)).setOnCheckedChangeListener(multiListener);
        ((CheckBox) view.findViewById(R.id.option4m)).setOnCheckedChangeListener(multiListener);
        ((CheckBox) view.findViewById(R.id.option5m)).setOnCheckedChangeListener(multiListener);
        ((CheckBox) view.findViewById(R.id.option6m)).setOnCheckedChangeListener(multiListener);

        view.findViewById(R.id.option1).setOnClickListener(textListener);
        view.findViewById(R.id.option2).setOnClickListener(textListener);
        view.findViewById(R.id.option3).setOnClickListener(textListener);
        view.findViewById(R.id.option4).setOnClickListener(textListener);
        view.findViewById(R.id.option5).setOnClickListener(textListener);
        view.findViewById(R.id.option6).setOnClickListener(textListener);

        // Single-choice types hide the submit button and rely on the change reports above; the
        // other types send the current answer with the next flag set.
        if (type == 0 || type == 2) {
            view.findViewById(R.id.submit).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.submit).setVisibility(View.VISIBLE);
            ((Button) view.findViewById(R.id.submit)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onQuestionAnswered(mAnswer, true);
                }
            });
        }

        // Free-text types swap the option list for the edit box and take focus, but the keyboard
        // stays hidden until the edit area is tapped.
        if (!isChoice) {
            mEditAnswer = (EditText) view.findViewById(R.id.answer);
            mEditAnswer.setFocusable(true);
            mEditAnswer.setFocusableInTouchMode(true);
            mEditAnswer.requestFocus();
            view.findViewById(R.id.submit).setVisibility(View.VISIBLE);
            // Starts disabled here even if a restored answer enabled it above; the text watcher
            // enables it once the box has any text.
            view.findViewById(R.id.submit).setEnabled(false);
            view.findViewById(R.id.options).setVisibility(View.GONE);
            view.findViewById(R.id.edit).setVisibility(View.VISIBLE);

            view.findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Places the cursor at the length of the trimmed text, then asks the input
                    // method to show the keyboard for the edit box.
                    mEditAnswer.setSelection(mEditAnswer.getText().toString().trim().length());
                    InputMethodManager im = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.showSoftInput(mEditAnswer, 0);
                }
            });
            // type 14 expects several words separated by spaces
            if (type == 14) {
                mEditAnswer.setHint("请在输入框内输入答案，词组之间请使用空格");
            } else {
                mEditAnswer.setHint("请在输入框内输入答案");
            }
            mEditAnswer.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Any text, even spaces only, enables submit; mAnswer is only updated here and
                    // is sent to the activity only by the submit click.
                    view.findViewById(R.id.submit).setEnabled(s.length() > 0);
                    mAnswer = s.toString();
                }
            });
        } else {
            view.findViewById(R.id.edit).setVisibility(View.GONE);
        }
        // These listeners run before every draw of the tree and scale a pressed option row to 108
        // percent, returning it to full size otherwise; returning true lets each draw go ahead.
        // Each one passes through mPreDrawListeners.keep before it is registered.
        view.findViewById(R.id.option1).getViewTreeObserver().addOnPreDrawListener(mPreDrawListeners.keep(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (view.findViewById(R.id.option1).isPressed()) {
                    view.findViewById(R.id.option1).setScaleX(1.08F);
                    view.findViewById(R.id.option1).setScaleY(1.08F);
                } else {
                    view.findViewById(R.id.option1).setScaleX(1F);
                    view.findViewById(R.id.option1).setScaleY(1F);
                }
                return true;
            }
        }));
        view.findViewById(R.id.option2).getViewTreeObserver().addOnPreDrawListener(mPreDrawListeners.keep(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (view.findViewById(R.id.option2).isPressed()) {
                    view.findViewById(R.id.option2).setScaleX(1.08F);
                    view.findViewById(R.id.option2).setScaleY(1.08F);
                } else {
                    view.findViewById(R.id.option2).setScaleX(1F);
                    view.findViewById(R.id.option2).setScaleY(1F);
                }
                return true;
            }
        }));
        view.findViewById(R.id.option3).getViewTreeObserver().addOnPreDrawListener(mPreDrawListeners.keep(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (view.findViewById(R.id.option3).isPressed()) {
                    view.findViewById(R.id.option3).setScaleX(1.08F);
                    view.findViewById(R.id.option3).setScaleY(1.08F);
                } else {
                    view.findViewById(R.id.option3).setScaleX(1F);
                    view.findViewById(R.id.option3).setScaleY(1F);
                }
                return true;
            }
        }));
        view.findViewById(R.id.option4).getViewTreeObserver().addOnPreDrawListener(mPreDrawListeners.keep(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (view.findViewById(R.id.option4).isPressed()) {
                    view.findViewById(R.id.option4).setScaleX(1.08F);
                    view.findViewById(R.id.option4).setScaleY(1.08F);
                } else {
                    view.findViewById(R.id.option4).setScaleX(1F);
                    view.findViewById(R.id.option4).setScaleY(1F);
                }
                return true;
            }
        }));
        view.findViewById(R.id.option5).getViewTreeObserver().addOnPreDrawListener(mPreDrawListeners.keep(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (view.findViewById(R.id.option5).isPressed()) {
                    view.findViewById(R.id.option5).setScaleX(1.08F);
                    view.findViewById(R.id.option5).setScaleY(1.08F);
                } else {
                    view.findViewById(R.id.option5).setScaleX(1F);
                    view.findViewById(R.id.option5).setScaleY(1F);
                }
                return true;
            }
        }));
        view.findViewById(R.id.option6).getViewTreeObserver().addOnPreDrawListener(mPreDrawListeners.keep(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (view.findViewById(R.id.option6).isPressed()) {
                    view.findViewById(R.id.option6).setScaleX(1.08F);
                    view.findViewById(R.id.option6).setScaleY(1.08F);
                } else {
                    view.findViewById(R.id.option6).setScaleX(1F);
                    view.findViewById(R.id.option6).setScaleY(1F);
                }
                return true;
            }
        }));
    }

    /**
     * Holds the pre-draw listeners registered in onViewCreated so that onDestroyView can hand them
     * back for removal.
     */
    private final PreDrawListeners mPreDrawListeners = new PreDrawListeners();

    @Override
    public void onDestroyView() {
        // Runs before super, while getView still returns the root whose observer the listeners
        // were added to.
        mPreDrawListeners.removeFrom(getView());
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels each image load started by QuestionImageGetter so that no completion arrives for
        // a destroyed fragment.
        if (mLoadList != null && mLoadList.size() > 0) {
            for (ImageAware view : mLoadList) {
                mImageLoader.cancelDisplayTask(view);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface OnFragmentInteractionListener {
        public void onQuestionAnswered(String answer, boolean isNext);
    }

    private ImageLoader mImageLoader;
    private List<ImageAware> mLoadList;
    private DisplayImageOptions mOptions;

    /**
     * Parses the text as HTML only when DetectHtml says it is HTML, with images resolved against
     * the given view; plain text passes through unchanged.
     */
    private CharSequence fromHtml(String str, View view) {
        CharSequence cs = str;
        if (DetectHtml.isHtml(str)) {
            cs = Html.fromHtml(str, new QuestionImageGetter(view), null);
        }
        // Drops trailing newlines, such as those Html.fromHtml leaves after a closing paragraph:
        // "abc\n\n" has length 5 and is cut to "abc" at length 3, and a string of only newlines
        // becomes empty.
        int len = cs.length();
        while (len > 0 && cs.charAt(len - 1) == '\n') {
            len--;
        }
        return cs.subSequence(0, len);
    }

    /**
     * Resolves each image tag for Html.fromHtml to a placeholder drawable that is filled later,
     * once the loader delivers the bitmap.
     */
    private class QuestionImageGetter implements Html.ImageGetter {

        private View container;

        public QuestionImageGetter(View view) {
            container = view;
        }

        public Drawable getDrawable(String source) {
            // A view-less target with zero size, kept in mLoadList so onDestroy can cancel it.
            ImageAware view = new NonViewAware(new ImageSize(0, 0), ViewScaleType.CROP);
            mLoadList.add(view);
            URLDrawable urlDrawable = new URLDrawable();
            mImageLoader.displayImage(source, view, mOptions,
                    new QuestionImageLoaderListener(urlDrawable, container));
            // Returned empty with zero bounds, so the image takes no room until the listener sizes
            // it.
            return urlDrawable;
        }

    }

    /**
     * Placeholder handed to the text; it draws nothing until the listener stores the loaded bitmap
     * in the inner drawable.
     */
    @SuppressWarnings("deprecation")
    private class URLDrawable extends BitmapDrawable {
        // the drawable that you need to set, you could set the initial drawing
        // with the loading image if you need to
        protected Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            // draws the loaded image once it is set
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }

    /**
     * Fills the placeholder once the bitmap arrives and resizes it to fit its container view.
     */
    private class QuestionImageLoaderListener extends SimpleImageLoadingListener {
        private URLDrawable drawable;
        private View container;

        public QuestionImageLoaderListener(URLDrawable drawable, View container) {
            this.drawable = drawable;
            this.container = container;
        }

        /**
         * On failure the placeholder stays empty with zero bounds.
         */
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedBitmap) {
            // Ignores bitmaps that arrive after the fragment has left its activity, since
            // getResources and the container could no longer be used.
            if (!QuestionFragment.this.isDetached() && QuestionFragment.this.isAdded()) {
                container.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {

                            @SuppressWarnings("deprecation")
                            @Override
                            public void onGlobalLayout() {
                                // The inner drawable is assigned below before this listener runs,
                                // because it only runs on the layout pass that requestLayout
                                // triggers.
                                Drawable d = drawable.drawable;
                                int containerWidth = container.getWidth();
                                int l;
                                if (container instanceof TextView)
                                    l = ((TextView) container).getCompoundPaddingLeft();
                                else
                                    l = container.getPaddingLeft();

                                int r;
                                if (container instanceof TextView)
                                    r = ((TextView) container).getCompoundPaddingRight();
                                else
                                    r = container.getPaddingRight();

                                // fit the image into the container width, never above screen density
                                float scale =
                                        Math.min(getResources().getDisplayMetrics().density, 1.f * (containerWidth - l - r) / d.getIntrinsicWidth());
                                // Scales to the width inside the padding but never above the
                                // screen density. Example: density 3, width 1080, padding 40 on
                                // each side and an intrinsic width of 500 give min(3, 1000 / 500)
                                // = 2, so 500 wide becomes 1000. A container not yet laid out
                                // gives zero or less, and the listener stays registered to try
                                // again on the next layout.
                                if (scale > 0F) {
                                    container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    d.setBounds(
                                            0, 0,
                                            (int) (d.getIntrinsicWidth() * scale),
                                            (int) (d.getIntrinsicHeight() * scale)
                                    );
                                    // The placeholder's bounds decide how much room the text gives
                                    // the image, while the inner drawable's bounds decide where it
                                    // paints, so both must match.
                                    drawable.setBounds(
                                            0, 0,
                                            (int) (d.getIntrinsicWidth() * scale),
                                            (int) (d.getIntrinsicHeight() * scale)
                                    );

                                    // Setting the same text again makes the TextView measure its
                                    // image spans again with the new bounds.
                                    if (container instanceof TextView)
                                        ((TextView) container).setText(((TextView) container).getText());
                                }
                            }
                        }
                );

                // Stored before requestLayout, so the layout listener above finds the bitmap when
                // it runs.
                BitmapDrawable loadedDrawable = new BitmapDrawable(getResources(), loadedBitmap);
                drawable.drawable = loadedDrawable;
                container.requestLayout();
            }
        }
    }

    /**
     * Treats null, empty text and the literal "{%NULL%}" sentinel alike as absent.
     */
    private boolean isEmpty(CharSequence str) {
        return TextUtils.isEmpty(str) || "{%NULL%}".equals(str.toString());
    }

    /**
     * Receives the page position and the measured content height once per created view.
     */
    public interface PagerStemCallback{
        void stemCallback(int position, int stem_height);
    }
}
