/*
 * A Fragment that shows one exam question after it has been answered: the stem, the options, the
 * reference analysis, the knowledge point and the recommended time, plus an optional analysis
 * video and an advert carousel. newInstance packs the question and the user's answer sheet into
 * arguments, and onCreate reads them back. onViewCreated fills the layout, grades the user's
 * answer into mState and colours the option markers and the summary line to match. Inline images
 * in HTML text load asynchronously into placeholder drawables that are resized once the hosting
 * view is laid out. Tapping the video cover posts a request for the video address; a successful
 * reply calls playVideo, and mHandler then drives the progress readout and the auto-hide of the
 * controls.
 */
package cn.jalnotia.costoon.exam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalnotia.bean.Adsense;
import cn.jalnotia.costoon.adverttask.adapter.ExAdvertViewPagerAdapter;
import cn.jalnotia.costoon.adverttask.presenter.impl.AdvertPresenterImpl;
import cn.jalnotia.costoon.adverttask.view.ExAdvertView;
import cn.jalnotia.costoon.adverttask.view.IAdvertView;
import cn.jalnotia.costoon.video.FullScreenVideoView;
import cn.jalnotia.costoon.view.VerticalSeekBar;
import cn.jalnotia.guokao.R;
import cn.jalnotia.network.Request;
import cn.jalnotia.network.StringRequest;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.support.bean.AnswerSheetBean;
import cn.jalnotia.support.bean.QuestionInfoBean;
import cn.jalnotia.utils.DensityUtil;
import cn.jalnotia.utils.DetectHtml;
import cn.jalnotia.utils.MessageUtil;
import cn.jalnotia.utils.UrlHelper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class QuestionAnalysisFragment extends Fragment implements IAdvertView {
    
	private static final String TAG = QuestionAnalysisFragment.class.getSimpleName();
    private static final String QUESTION = "question";
    private static final String ANSWER = "answer";
    private static final String SETTING_PREF = "settingpref";
    /**
     * Advert carousel; its adapter comes either from the application-wide cache or from getAdsense
     * once the presenter replies.
     */
    private ExAdvertView adsense;
    
    /**
     * Grading outcome: CORRECT when the user gave no answer (only the key is shown), RIGHT when a
     * choice answer matched, WRONG otherwise.
     */
    public enum AnswerState {
        CORRECT,
        RIGHT,
        WRONG
    }

    /**
     * Delay in milliseconds before a pending message 2 toggles the bottom control bar.
     */
    private static final int HIDE_TIME = 5000;

    private FullScreenVideoView mVideo;
    private TextView mPlayTime;
    private TextView mDurationTime;
    private ImageView mPlay;
    private ImageView mPlay1;
    private SeekBar mSeekBar;
    private int playTime;

    private View mBottomView;

    private View mBottomViewControl;

    private ImageView mScreen;

    private ImageView mBack;

    private ImageView mSpeed;

    private ImageView mVolume;
    
    private TextView mTxtFeedBack;

    private VerticalSeekBar mSeekBarVolume;

    /**
     * Maximum finger travel in pixels (18dp, set in onActivityCreated) for a touch on the video to
     * still count as a tap.
     */
    private int threshold;

    private QuestionInfoBean mQuestion;

    private int type;

    private boolean isChoice;

    private AnswerSheetBean mAnswer;

    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    /**
     * Every NonViewAware handed to the image loader, kept so onDestroy can cancel the loads that
     * are still pending.
     */
    private List<ImageAware> mLoadList;

    private boolean isNight;

    /**
     * Written by onViewCreated while grading and read when the summary line is built.
     */
    public AnswerState mState;
    ImageView imgPlay;
    View background;
    /**
     * Mutated copy of the loading animation, so starting and stopping it does not affect other
     * users of the same resource.
     */
    private AnimationDrawable mProgressDrawable;

    /**
     * Message 1 is a self-repeating one-second tick that refreshes the position text and the seek
     * bar; message 2 toggles the control bar through showOrHide.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (mVideo.getCurrentPosition() > 0) {
                        mPlayTime.setText(formatTime(mVideo.getCurrentPosition()));
                        // Percentage of the clip played, e.g. 30000 ms of a 120000 ms clip gives
                        // 25.
                        int progress = mVideo.getCurrentPosition() * 100 / mVideo.getDuration();
                        mSeekBar.setProgress(progress);
                        // Within the last 100 ms the readout is reset to zero ahead of the
                        // completion callback.
                        if (mVideo.getCurrentPosition() > mVideo.getDuration() - 100) {
                            mPlayTime.setText("00:00");
                            mSeekBar.setProgress(0);
                        }
                        mSeekBar.setSecondaryProgress(mVideo.getBufferPercentage());
                    } else {
                        mPlayTime.setText("00:00");
                        mSeekBar.setProgress(0);
                    }
                    // Reschedules itself, so the tick runs until onDestroy removes all messages.
                    sendEmptyMessageDelayed(1, 1000);
                    break;
                case 2:
                    showOrHide();
                    break;
            }
        };
    };
    /**
     * Target position of the last skip-back or skip-forward tap, in milliseconds.
     */
    private int mTempVideoTime;

    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Dragging holds the control bar on screen; releasing restarts the HIDE_TIME
            // countdown.
            mHandler.removeMessages(2);
            mHandler.sendEmptyMessageDelayed(2, HIDE_TIME);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mHandler.removeMessages(2);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Maps the 0–100 bar value back to milliseconds: progress 50 on a 200000 ms clip
                // seeks to 100000.
                int time = mVideo.getDuration() * progress / 100;
                mVideo.seekTo(time);
            }
        }
    };
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.play_btn:
                case R.id.play_btn1:
                    if (mVideo.isPlaying()) {
                        mVideo.pause();
                        mPlay.setImageResource(R.drawable.selector_img_play_full);
                        mPlay1.setImageResource(R.drawable.selector_img_play);
                    } else {
                        mVideo.start();
                        mPlay.setImageResource(R.drawable.selector_img_pause_full);
                        mPlay1.setImageResource(R.drawable.selector_img_pause);
                    }
                    break;
                case R.id.play_back:
                	// Each jump steps from the current playback position. From 45000 ms, a tap
                	// gives 35000.
                	mTempVideoTime = mVideo.getCurrentPosition() - 10000;
                	// Clamped at 0.
                	if(mTempVideoTime < 0) {
                		mTempVideoTime = 0;
                	}
                	mVideo.seekTo(mTempVideoTime);
                	// Keeps the seek bar in step at once instead of waiting for the next tick;
                	// 35000 ms of 140000 ms with max 100 gives 25.
                	mSeekBar.setProgress(mTempVideoTime * mSeekBar.getMax() / mVideo.getDuration());
                    break;
                case R.id.play_speed:
                	// Steps 10 s forward from the current position, clamped to the duration: from
                	// 115000 ms of a 120000 ms clip it lands on 120000.
                	mTempVideoTime = mVideo.getCurrentPosition() + 10000;
                	if(mTempVideoTime > mVideo.getDuration()) {
                		mTempVideoTime = mVideo.getDuration();
                	}
                	mVideo.seekTo(mTempVideoTime);
                	mSeekBar.setProgress(mTempVideoTime * mSeekBar.getMax() / mVideo.getDuration());
                    break;
            }
        }
    };

    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {

        private float startX;
        private float startY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any touch on the video restarts the auto-hide countdown.
            mHandler.removeMessages(2);
            mHandler.sendEmptyMessageDelayed(2, HIDE_TIME);
            float currentX = event.getX();
            float currentY = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = (int) currentX;
                    startY = (int) currentY;
                    break;
                case MotionEvent.ACTION_UP:
                    boolean flag = true;
                    // A release within threshold pixels of the press on both axes counts as a tap
                    // and toggles the bar; a larger move is ignored.
                    if (Math.abs(currentX - startX) > threshold
                            || Math.abs(currentY - startY) > threshold) {
                        flag = false;
                    }
                    startX = 0;
                    if (flag) {
                        showOrHide();
                    }
                    break;
            }
            // 消费掉事件
            return true;
        }
    };
    
    @Override
	public void onCode(String code) {
	}

	@Override
	public void getAdsense(List<Adsense> adsense) {
		// Caches the list in the application so later instances of this fragment can skip the
		// request.
		MotoonApplication.getInstance().setAnalysisAdsense(adsense);
		// A single advert needs no page indicator.
		if (adsense.size() == 1)
			this.adsense.setIndicatorVisibile(false);
		this.adsense.setAdapter(new ExAdvertViewPagerAdapter(super.getChildFragmentManager(), adsense, 0));
	}
    

    /**
     * Arguments survive fragment re-creation, so the question and answer reach onCreate through
     * the Bundle rather than through fields.
     */
    public static QuestionAnalysisFragment newInstance(QuestionInfoBean question, AnswerSheetBean answer) {
        QuestionAnalysisFragment fragment = new QuestionAnalysisFragment();
        Bundle args = new Bundle();
        args.putParcelable(QUESTION, question);
        args.putParcelable(ANSWER, answer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getSharedPreferences(SETTING_PREF, 0);
        // With isNight set to false just above, the day theme is applied and every later colour
        // choice takes its day branch.
        isNight = false;
        if (isNight) {
            getActivity().setTheme(R.style.V2_ExamAnalysisTheme_Night);
        } else {
            getActivity().setTheme(R.style.V2_ExamAnalysisTheme_Day);
        }
        if (getArguments() != null) {
            mQuestion = (QuestionInfoBean) this.getArguments().getParcelable(QUESTION);
            mAnswer = (AnswerSheetBean) this.getArguments().getParcelable(ANSWER);
        }
        mImageLoader = ImageLoader.getInstance();
        // Images embedded in question HTML are cached in memory and on disk and honour EXIF
        // rotation.
        mOptions = new DisplayImageOptions.Builder().considerExifParams(true)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question_analysis, container, false);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Converts 18dp to pixels for the tap test in mTouchListener.
        threshold = DensityUtil.dip2px(MotoonApplication.getInstance(), 18);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Resources hand out drawables that share state; mutate() lets this fragment animate its
        // own copy.
        mProgressDrawable = (AnimationDrawable) this.getResources().getDrawable(R.drawable.video_loading_anim).mutate();
        adsense = (ExAdvertView)view.findViewById(R.id.v2_course_ad);
        mVideo = (FullScreenVideoView) view.findViewById(R.id.videoview);
        mPlayTime = (TextView) view.findViewById(R.id.play_time1);
        mDurationTime = (TextView) view.findViewById(R.id.total_time1);
        mPlay = (ImageView) view.findViewById(R.id.play_btn);
        mPlay1 = (ImageView) view.findViewById(R.id.play_btn1);
        mSeekBar = (SeekBar) view.findViewById(R.id.seekbar1);
        mBottomView = view.findViewById(R.id.bottom_layout);

        mBottomViewControl = view.findViewById(R.id.bottom_layout_control);
        mScreen = (ImageView) view.findViewById(R.id.play_screen);
        mBack = (ImageView) view.findViewById(R.id.play_back);
        mSpeed = (ImageView) view.findViewById(R.id.play_speed);
        mVolume = (ImageView) view.findViewById(R.id.play_volume);
        mSeekBarVolume = (VerticalSeekBar) view.findViewById(R.id.progressbar_volume);
        mTxtFeedBack = (TextView)view.findViewById(R.id.feedback);
        mTxtFeedBack.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTxtFeedBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), QuestionFeedbackActivity.class);
                intent.putExtra("questionid", mQuestion.getQid());
                intent.putExtra("categoryid", mQuestion.getCategoryId20());
                intent.putExtra("categoryname", mQuestion.getKnowledgePoint());
                // Reports a video only when the analysis-video string is non-null and non-empty.
                intent.putExtra("hasvideo", mQuestion.getAnalysisVideo() != null && !(mQuestion.getAnalysisVideo().isEmpty()));
                startActivity(intent);
				
			}
		});
        // Must exist before the fromHtml calls below, because their image getter adds to it.
        mLoadList = new ArrayList<ImageAware>();

        type = mQuestion.getType();
        // Types 0 to 3 inclusive are graded letter by letter; any other type shows free text for
        // both answers.
        isChoice = (type >= 0 && type <= 3) ? true : false;
        String content = mQuestion.getContent();
        String option1 = mQuestion.getOption1();
        String option2 = mQuestion.getOption2();
        String option3 = mQuestion.getOption3();
        String option4 = mQuestion.getOption4();
        String option5 = mQuestion.getOption5();
        String option6 = mQuestion.getOption6();
        String analysis = mQuestion.getAnalysis();
        TextView content6 = (TextView) view.findViewById(R.id.content);
        content6.setText(this.fromHtml(content, view.findViewById(R.id.content)));
        
        // An option that is empty or holds the literal marker checked by isEmpty has its whole row
        // hidden.
        if(this.isEmpty(option1)){
            view.findViewById(R.id.option1).setVisibility(View.GONE);
        }else{
            TextView option1t=(TextView)view.findViewById(R.id.option1t);
            option1t.setText(this.fromHtml(option1, view.findViewById(R.id.option1t)));
        }
        
        if(this.isEmpty(option2)){
            view.findViewById(R.id.option2).setVisibility(View.GONE);
        }else{
            TextView option2t=(TextView)view.findViewById(R.id.option2t);
            option2t.setText(this.fromHtml(option2, view.findViewById(R.id.option2t)));
        }
        
        if(this.isEmpty(option3)){
            view.findViewById(R.id.option3).setVisibility(View.GONE);
        }else{
            TextView option3t=(TextView)view.findViewById(R.id.option3t);
            option3t.setText(this.fromHtml(option3, view.findViewById(R.id.option3t)));
        }
        
        if(this.isEmpty(option4)){
            view.findViewById(R.id.option4).setVisibility(View.GONE);
        }else{
            TextView option4t=(TextView)view.findViewById(R.id.option4t);
            option4t.setText(this.fromHtml(option4, view.findViewById(R.id.option4t)));
        }
        
        if(this.isEmpty(option5)){
            view.findViewById(R.id.option5).setVisibility(View.GONE);
        }else{
            TextView option5t=(TextView)view.findViewById(R.id.option5t);
            option5t.setText(this.fromHtml(option5, view.findViewById(R.id.option5t)));
        }
        
        if(this.isEmpty(option6)){
            view.findViewById(R.id.option6).setVisibility(View.GONE);
        }else{
            TextView option6t=(TextView)view.findViewById(R.id.option6t);
            option6t.setText(this.fromHtml(option6, view.findViewById(R.id.option6t)));
        }

        // The analysis text is set only when present; otherwise the layout's own content stays.
        if (!TextUtils.isEmpty(analysis)) {
            TextView textAnalysis = (TextView) view.findViewById(R.id.analysis);
            textAnalysis.setText(this.fromHtml(analysis, view.findViewById(R.id.analysis)));
        }

        TextView checkPoint = (TextView) view.findViewById(R.id.checkpoint);
        checkPoint.setText(mQuestion.getKnowledgePoint());
        TextView recommendTime = (TextView) view.findViewById(R.id.time_recommend);
        recommendTime.setText(getString(R.string.question_analysis_time_recommend, mQuestion.getRecommendTimeFormat()));
        // The video area and its control listeners are set up only when the analysis-video string
        // is non-blank after trimming; otherwise the area is hidden.
        if ((mQuestion.getAnalysisVideo() != null) && !TextUtils.isEmpty(mQuestion.getAnalysisVideo().trim())) {
            view.findViewById(R.id.video_layout).setVisibility(View.VISIBLE);
            imgPlay = (ImageView)view.findViewById(R.id.video_play);
            background = view.findViewById(R.id.video_background);
            final View player = view.findViewById(R.id.relativelayout_videoview);
            // 16:9 video area
            player.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					// Keeps the player at 16:9 of its width, e.g. 1280 px wide gives 720 px high;
					// writing params only when the height differs stops each layout pass from
					// triggering another.
					ViewGroup.LayoutParams params = player.getLayoutParams();
					int height = player.getWidth() * 9 / 16;
					if (params.height != height) {
						params.height = height;
						player.setLayoutParams(params);
					}
				}
			});
            
            imgPlay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The cover icon becomes the loading spinner until the video is prepared or
					// the request fails.
					imgPlay.setImageDrawable(mProgressDrawable);
					// Posted so the animation starts after the drawable is attached; stop() first
					// makes start() restart from the first frame.
					imgPlay.post(new Runnable() {
						@Override
						public void run() {
							mProgressDrawable.stop();
							mProgressDrawable.start();
						}
					});
					// A new tap cancels any request still in flight so only the latest reply
					// starts playback.
					if(mVideoTask != null) {
						mVideoTask.cancel();
					}
					mVideoTask = new VideoURLTask();
					mVideoTask.execute();
					
				}
			});
            
            // Control listeners are attached only when a video exists, since only then are these
            // controls shown.
            mPlay.setOnClickListener(mClickListener);
            mPlay1.setOnClickListener(mClickListener);
            mScreen.setOnClickListener(mClickListener);
            mBack.setOnClickListener(mClickListener);
            mSpeed.setOnClickListener(mClickListener);
            mVolume.setOnClickListener(mClickListener);
            mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
            
        } else {
            view.findViewById(R.id.video_layout).setVisibility(View.GONE);
        }


        // The answer key; for choice questions each character is an option letter, such as "AC".
        String answer = mQuestion.getAnswer().trim();
        String answerByUser = null;
        // A user answer counts only if it is non-null and non-blank after trimming; otherwise the
        // state is CORRECT and only the key is shown.
        if ((mAnswer != null) && (mAnswer.getAnswer()) != null && !TextUtils.isEmpty(mAnswer.getAnswer().trim())) {
            answerByUser = mAnswer.getAnswer().trim();
            // Starts as RIGHT and can only move to WRONG below.
            mState = AnswerState.RIGHT;
            if (!isChoice) {
                TextView userAnswerText = (TextView) view.findViewById(R.id.answer);
                userAnswerText.setText("作答：\n" + answerByUser);
            } else {
                // Choice answers appear as coloured option markers, so the free-text answer view
                // is hidden.
                view.findViewById(R.id.answer).setVisibility(View.GONE);
                for (char c : answerByUser.toCharArray()) {
                    // Each chosen letter missing from the key gets a wrong-style marker and makes
                    // the answer WRONG.
                    if (answer.indexOf(c) == -1) {
                        TextView textView = getTextViewByAnswer(c);
                        if (textView != null) {
                            textView.setBackgroundResource(R.drawable.circle_question_option_wrong);
                            textView.setTextColor(getResources().getColor(R.color.text_white));
                        }
                        if (mState != AnswerState.WRONG) {
                            mState = AnswerState.WRONG;
                        }
                    }
                }
                // Catches partial answers: key "ABC" and user "AB" pass the letter test, yet 2 ≠ 3
                // makes the answer WRONG. Order is not checked, so "BA" against "AB" stays RIGHT.
                if ((mState == AnswerState.RIGHT) && (answer.length() != answerByUser.length())) {
                    mState = AnswerState.WRONG;
                }
            }
            // Time used is shown only when the user answered.
            view.findViewById(R.id.time_used).setVisibility(View.VISIBLE);
            int time_used = mAnswer.getUsedTime();
            TextView usedTime = (TextView) view.findViewById(R.id.time_used);
            usedTime.setText(getString(R.string.question_analysis_time_used, time_used));
        } else {
            view.findViewById(R.id.time_used).setVisibility(View.GONE);
            mState = AnswerState.CORRECT;
        }


        // Free-text questions show the key as (possibly HTML) text and hide the options and
        // analysis sections.
        if (!isChoice) {
            TextView referenceAnswer = (TextView) view.findViewById(R.id.reference_answer);
            referenceAnswer.setText(TextUtils.concat("参考答案为：\n", this.fromHtml(answer, referenceAnswer)));
            view.findViewById(R.id.options).setVisibility(View.GONE);
            view.findViewById(R.id.analysis).setVisibility(View.GONE);
            view.findViewById(R.id.text_analysis).setVisibility(View.GONE);
        } else {
            // Key letters get the right-style marker, which replaces any wrong-style marker from
            // the loop above on the same letter.
            for (char c : answer.toCharArray()) {
                TextView textView = getTextViewByAnswer(c);
                if (textView != null) {
                    textView.setTextColor(getResources().getColor(R.color.text_white));
                    textView.setBackgroundResource(R.drawable.circle_question_option_right);
                }
            }
            answer = (answer == null) ? " " : answer;
            if (mState == AnswerState.RIGHT) {
                // The prefix "正确答案为" is five characters, so the key occupies [5, 5 + key length)
                // and is coloured there.
                Spannable ans = new SpannableString("正确答案为" + answer + "，恭喜你回答正确。");
                ans.setSpan(new ForegroundColorSpan(getResources().getColor(
                        isNight ? R.color.blue_4a7e88 : R.color.color_2ad093)), 5,
                        answer.length() + 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                TextView txt = (TextView) view.findViewById(R.id.reference_answer);
                txt.setText(ans);
            } else if (mState == AnswerState.WRONG) {
                // After the key comes "，你的答案为" (six characters), so the user's answer starts at
                // key length + 11; key "AC" and answer "B" colour 5–7 green and 13–14 red.
                Spannable ans = new SpannableString("正确答案为" + answer + "，你的答案为" + answerByUser + "，回答错误。");
                ans.setSpan(new ForegroundColorSpan(getResources().getColor(
                        isNight ? R.color.blue_4a7e88 : R.color.color_2ad093)), 5,
                        answer.length() + 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                ans.setSpan(new ForegroundColorSpan(getResources().getColor(
                        R.color.color_ff5f5f)), answer.length() + 11, answer.length() + 11
                        + answerByUser.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                TextView txt = (TextView) view.findViewById(R.id.reference_answer);
                txt.setText(ans);
            } else {
                Spannable ans = new SpannableString("正确答案为" + answer + "。");
                ans.setSpan(new ForegroundColorSpan(getResources().getColor(
                        isNight ? R.color.blue_4a7e88 : R.color.color_2ad093)), 5,
                        answer.length() + 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                TextView txt = (TextView) view.findViewById(R.id.reference_answer);
                txt.setText(ans);
            }
        }
        // Reuses the cached adverts when there are any; otherwise asks the presenter, whose reply
        // arrives in getAdsense.
        if(MotoonApplication.getInstance().getAnalysisAdsense() != null && MotoonApplication.getInstance().getAnalysisAdsense().size() > 0) {
        	if (MotoonApplication.getInstance().getAnalysisAdsense().size() == 1)
        		this.adsense.setIndicatorVisibile(false);
        	this.adsense.setAdapter(new ExAdvertViewPagerAdapter(super.getChildFragmentManager(), MotoonApplication.getInstance().getAnalysisAdsense(), 0));
		}else{
			new AdvertPresenterImpl(this).get(904, MotoonApplication.getCategory(), 0);
		}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    	// Stops the carousel's own timer.
    	adsense.removeHandler();
        // Clears both the one-second tick and any pending hide, so no callback reaches the video
        // view after destruction.
        mHandler.removeCallbacksAndMessages(null);
        // Cancels image loads that have not finished, so their listeners do not run against a
        // destroyed fragment.
        if(mLoadList != null && mLoadList.size() > 0) {
            for(ImageAware imageAware : mLoadList) {
                mImageLoader.cancelDisplayTask(imageAware);
            }
        }
        // Cancels a pending video request so its reply cannot start playback.
        if(mVideoTask != null) {
        	mVideoTask.cancel();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Turns question text into displayable text, loading any inline images into the given view.
     */
    private CharSequence fromHtml(String content, View view) {
        CharSequence cs = content;
        // Plain text skips the HTML parser and keeps its characters as they are.
        if(DetectHtml.isHtml(content)) {
            cs = Html.fromHtml(content, new QuestionImageGetter(view), null);
        }
        // 去掉尾部的换行符
        int end = cs.length();
        // Html.fromHtml ends paragraphs with newlines; trimming them turns "abc\n\n" into "abc"
        // and leaves empty input empty.
        while(end > 0 && cs.charAt(end - 1) == '\n') {
            end--;
        }
        return cs.subSequence(0, end);
    }

    private boolean isEmpty(CharSequence content) {
        // Treats the literal "{%NULL%}" the same as an empty string.
        return (TextUtils.isEmpty(content) || "{%NULL%}".equals(content.toString()));
    }

    private TextView getTextViewByAnswer(char c) {
        // Looks the marker up in the inflated layout, so it is only valid once the view exists;
        // any letter outside A–F returns null, which every caller skips.
        View view = this.getView();
        switch (c) {
            case 'A':
                return (TextView) view.findViewById(R.id.option1m);
            case 'B':
                return (TextView) view.findViewById(R.id.option2m);
            case 'C':
                return (TextView) view.findViewById(R.id.option3m);
            case 'D':
                return (TextView) view.findViewById(R.id.option4m);
            case 'E':
                return (TextView) view.findViewById(R.id.option5m);
            case 'F':
                return (TextView) view.findViewById(R.id.option6m);
            default:
                return null;
        }
    }
    
    /**
     * Exposes the question this page was built from.
     */
    public QuestionInfoBean getQuestion() {
    	return mQuestion;
    }

    /**
     * Supplies placeholder drawables to Html.fromHtml, which needs one per image at once; the real
     * bitmap is filled in when the image loader finishes.
     */
    private class QuestionImageGetter implements Html.ImageGetter {

        private View container;

        public QuestionImageGetter(View container) {
            this.container = container;
        }

        @Override
        public Drawable getDrawable(String source) {
            // A view-less target with no size constraint, so the loader decodes the image at full
            // size and the listener scales it.
            NonViewAware imageAware = new NonViewAware(new ImageSize(0, 0), ViewScaleType.CROP);
            // Recorded so onDestroy can cancel this load.
            mLoadList.add(imageAware);
            URLDrawable urlDrawable = new URLDrawable();
            mImageLoader.displayImage(source, imageAware, mOptions, new QuestionImageLoaderListener(urlDrawable, container));
            return urlDrawable;
        }
    }

    /**
     * Puts a loaded bitmap into its placeholder and resizes it to fit the hosting view's text
     * width.
     */
    private class QuestionImageLoaderListener extends SimpleImageLoadingListener {

        private URLDrawable drawable;
        private View container;

        public QuestionImageLoaderListener(URLDrawable drawable, View container) {
            this.drawable = drawable;
            this.container = container;
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            Log.i("", "onLoadingFailed");
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            Log.i("", "onLoadingComplete");
            // A detached fragment has no usable context, so the result is dropped.
            if(QuestionAnalysisFragment.this.isDetached()) {
                return;
            }
            // Sizing waits for a layout pass because the container's width is 0 before it is laid
            // out; the callback runs after this method has stored the bitmap below.
            container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    Drawable drawables = drawable.drawable;
                    int containerWidth = container.getWidth();
                    int paddingLeft = 0;
                    int paddingRight = 0;
                    if(container instanceof TextView) {
                        paddingLeft = ((TextView) container).getCompoundPaddingLeft();
                    } else {
                        paddingLeft = container.getPaddingLeft();
                    }
                    if(container instanceof TextView) {
                        paddingRight = ((TextView) container).getCompoundPaddingRight();
                    } else {
                        paddingRight = container.getPaddingRight();
                    }
                    // Scale is the smaller of screen density and available width over image width:
                    // density 3, width 1080 with padding 30 + 30 and a 600 px image gives min(3,
                    // 1.7) = 1.7.
                    float scale = Math.min(getResources().getDisplayMetrics().density, (1.0f * (containerWidth - paddingLeft - paddingRight))
                            / drawables.getIntrinsicWidth());
                    // A non-positive scale means the view is not yet laid out, so the listener
                    // stays registered for the next pass.
                    if(scale > 0) {
                        container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        drawables.setBounds(0, 0, (int) (drawables.getIntrinsicWidth() * scale),
                                (int) (drawables.getIntrinsicHeight() * scale));
                        // Both the inner bitmap and the placeholder get the same bounds, since the
                        // text layout measures the placeholder while drawing goes to the inner
                        // one; setting the text again makes the TextView re-measure the image
                        // span.
                        drawable.setBounds(0, 0, (int) (drawables.getIntrinsicWidth() * scale),
                                (int) (drawables.getIntrinsicHeight() * scale));
                        if(container instanceof TextView) {
                            ((TextView) container).setText(((TextView) container).getText());
                        }
                    }
                }
            });
            // Without an activity there are no resources to wrap the bitmap with, so no drawable
            // is stored.
            BitmapDrawable result = null;
            if(QuestionAnalysisFragment.this.getActivity() != null) {
                result = new BitmapDrawable(QuestionAnalysisFragment.this.getActivity().getResources(), loadedImage);
            }
            // Storing the bitmap and requesting layout triggers the sizing callback registered
            // above.
            drawable.drawable = result;
            container.requestLayout();
        }
    }

    /**
     * Placeholder handed to the text layout; it draws nothing until the loader stores the real
     * drawable, then delegates to it.
     */
    private class URLDrawable extends BitmapDrawable {

        protected Drawable drawable;

        @SuppressLint("NewApi")
        @Override
        public void draw(Canvas canvas) {
            if(drawable != null) {
                drawable.draw(canvas);
            }
        }
    }

    /**
     * Keeps the cover and spinner visible while the path set by VideoURLTask prepares, then wires
     * the playback callbacks.
     */
    private void playVideo() {
        mVideo.requestFocus();
        background.setVisibility(View.VISIBLE);
        imgPlay.setVisibility(View.VISIBLE);
        mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Once prepared, the cover goes away, the controls appear and playback starts at
                // 0.
                background.setVisibility(View.GONE);
                imgPlay.setVisibility(View.GONE);
                imgPlay.post(new Runnable() {
					@Override
					public void run() {
						mProgressDrawable.stop();
					}
				});
                mBottomViewControl.setVisibility(View.VISIBLE);
                mVideo.start();
                playTime = 0;
                mVideo.seekTo(playTime);
                mHandler.removeMessages(2);
                mHandler.sendEmptyMessageDelayed(2, HIDE_TIME);
                mDurationTime.setText(formatTime(mVideo.getDuration()));
                mPlay.setImageResource(R.drawable.selector_img_pause_full);
                mPlay1.setImageResource(R.drawable.selector_img_pause);
                // Starts the one-second progress tick.
                mHandler.sendEmptyMessage(1);
            }
        });

        // At the end the icons return to play and the readout returns to zero; the tick keeps
        // running.
        mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mPlay.setImageResource(R.drawable.selector_img_play_full);
                mPlay1.setImageResource(R.drawable.selector_img_play);
                mPlayTime.setText("00:00");
                mSeekBar.setProgress(0);
            }
        });

        // Shows a failure toast and puts the play icon back so the user can retry.
        mVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(getActivity(), "播放失败", Toast.LENGTH_SHORT).show();
                imgPlay.post(new Runnable() {
					@Override
					public void run() {
						mProgressDrawable.stop();
					}
				});
                imgPlay.setImageResource(R.drawable.question_analysis_video_play);
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
        // Taps on the video toggle the control bar.
        mVideo.setOnTouchListener(mTouchListener);
    }

    /**
     * Formats milliseconds as minutes and seconds in UTC, so the local time zone cannot shift the
     * value: 125000 gives "02:05", and the hour is not shown.
     */
    @SuppressLint("SimpleDateFormat")
    private String formatTime(long time) {
        DateFormat formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(new Date(time));
    }

    /**
     * Slides the control bar out and hides it when it is visible; otherwise shows it, slides it in
     * and schedules the next hide after HIDE_TIME.
     */
    private void showOrHide() {
        if (mBottomView.getVisibility() == View.VISIBLE) {
            mBottomView.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.option_leave_from_bottom);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mBottomView.setVisibility(View.GONE);
                }
            });
            mBottomView.startAnimation(animation);
        } else {
            mBottomView.setVisibility(View.VISIBLE);
            mBottomView.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.option_entry_from_bottom);
            mBottomView.startAnimation(animation);
            mHandler.removeMessages(2);
            mHandler.sendEmptyMessageDelayed(2, HIDE_TIME);
        }
    }
    
    /**
     * Stops playback from outside and returns the player to its cover with the play icon; it does
     * nothing before the view exists.
     */
    public void stopVideo() {
        if (getView() != null) {
	        View imgPlay = getView().findViewById(R.id.video_background);
			mBottomViewControl.setVisibility(View.GONE);
			imgPlay.setVisibility(View.VISIBLE);
			mVideo.stopPlayback();
			if (this.imgPlay != null) {
				this.imgPlay.setImageResource(R.drawable.question_analysis_video_play);
				this.imgPlay.setVisibility(View.VISIBLE);
			}
        }
    }
    
    private VideoURLTask mVideoTask;

    /**
     * Returns the cover from the loading spinner to the play icon after a failed or empty reply.
     */
    private void restorePlayIcon() {
        mProgressDrawable.stop();
        imgPlay.setImageResource(R.drawable.question_analysis_video_play);
    }
    
    /**
     * Asks the server for the playable address of this question's analysis video; the reply goes
     * to playVideo, and errors go back to the play icon.
     */
    class VideoURLTask extends StringRequest {
		public VideoURLTask() {
			super(String.class);
			
			// POST body carries the question id as itemId and a fixed type of 4.
			String url = UrlHelper.getApiUrl("api20/costoon/download");
			Map<String, Object> body = new HashMap<String, Object>();
			body.put("itemId", mQuestion.getQid());
			body.put("type", 4);
			setRequest(Request.Method.POST, url, body);
		}

		
		@Override
		protected void onPostExecute(String result) {
			// A null result stops the spinner and does not start playback.
			if(result != null) {
				mVideo.setVideoPath(result);
		        playVideo();
			} else {
				restorePlayIcon();
			}
		}
		
		@Override
		protected void onError(String error) {
			// Shows the server's error message, then lets the user tap play again.
			MessageUtil.error(getActivity(), error);
			restorePlayIcon();
		}
	}
}
