/*
 * Collects error reports on one exam question. Each checked box adds a numbered category to a map,
 * the user may type free text, and the action bar's commit button sends both through the
 * presenter. The question id, the video flag, and the category id and name come from intent
 * extras, and the video box is hidden unless the flag is set. The presenter reports back through
 * onSuccess, which closes the screen, or onCode, which only shows a failure toast. The presenter
 * is created in setup and is cancelled and released in onDestroy.
 */
package cn.jalnotia.costoon.exam;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.jalnotia.common.CustomActionBarActivityV2;
import cn.jalnotia.common.J;
import cn.jalnotia.common.log.EasyLog;
import cn.jalnotia.costoon.exam.presenter.QuestionFeedbackPresenter;
import cn.jalnotia.costoon.exam.presenter.impl.QuestionFeedbackPresenterImpl;
import cn.jalnotia.costoon.exam.view.QuestionFeedbackView;
import cn.jalnotia.guokao.R;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 在做题页面，用户可以对题目进行反馈
 * 
 */
public class QuestionFeedbackActivity extends CustomActionBarActivityV2
		implements QuestionFeedbackView, CompoundButton.OnCheckedChangeListener {

	/** 用户反馈类别 **/
	private CheckBox mChkVideo;
	private CheckBox mChkQuestion;
	private CheckBox mChkOption;
	private CheckBox mChkAnswer;
	private CheckBox mChkPoint;
	private CheckBox mChkUnknow;
	private CheckBox mChkOther;

	private TextView v2_feedback_text;

	/** 被反馈的题目 **/
	private int mQuestionId;
	/** 题目是否有视频，决定是否显示视频错误选项 **/
	private boolean hasVideo;

	private int categoryId;
	
	private String categoryName;
	
	private QuestionFeedbackPresenter presenter;

	public static final String QUESTIONID = "questionid";
	public static final String HASVIDEO = "hasvideo";

	public static final String CATEGORYID = "categoryid";
	
	public static final String CATEGORYNAME = "categoryname";
	
	/** 已选的错误类型，编号 -> 描述 **/
	private Map<String, String> feedBackMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_feedback);
		v2_feedback_text = (TextView) findViewById(R.id.v2_feedback_text);
		mChkVideo = (CheckBox) findViewById(R.id.video_error);
		mChkQuestion = (CheckBox) findViewById(R.id.question_error);
		mChkOption = (CheckBox) findViewById(R.id.option_error);
		mChkAnswer = (CheckBox) findViewById(R.id.answer_error);
		mChkPoint = (CheckBox) findViewById(R.id.point_error);
		mChkUnknow = (CheckBox) findViewById(R.id.unknow_error);
		mChkOther = (CheckBox) findViewById(R.id.other_error);
		
		mChkVideo.setOnCheckedChangeListener(this);
		mChkQuestion.setOnCheckedChangeListener(this);
		mChkOption.setOnCheckedChangeListener(this);
		mChkAnswer.setOnCheckedChangeListener(this);
		mChkPoint.setOnCheckedChangeListener(this);
		mChkUnknow.setOnCheckedChangeListener(this);
		mChkOther.setOnCheckedChangeListener(this);
		
		// Missing extras fall back to -1 for the question, false for video and 0 for the category;
		// categoryName is null if absent.
		mQuestionId = getIntent().getIntExtra(QUESTIONID, -1);
		hasVideo = getIntent().getBooleanExtra(HASVIDEO, false);
		categoryId = getIntent().getIntExtra(CATEGORYID, 0);
		categoryName = getIntent().getStringExtra(CATEGORYNAME);
		// With the video box gone the user cannot check it, so key 1 reaches the map only for
		// questions flagged as having video.
		if(hasVideo){
			mChkVideo.setVisibility(View.VISIBLE);
		}else{
			mChkVideo.setVisibility(View.GONE);
		}
		feedBackMap = new HashMap<String, String>();
		
		setup();
	}
	
	private void setup() {
		setActionBarTitle(getString(R.string.v2_string_feedback));
		setActionBarHelper(getString(R.string.v2_string_commit), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				commitFeedback();
			}
		});
		presenter = new QuestionFeedbackPresenterImpl(this);
	}

	@Override
	protected void onDestroy() {
		if(null != presenter){
			try {
				// cancel may throw IOException; it is only logged so that super.onDestroy still
				// runs.
				presenter.cancel();
			} catch (IOException e) {
				EasyLog.w(e.toString());
			}
			presenter = null;
		}
		super.onDestroy();
	}
	
	/** 提交反馈 */
	private void commitFeedback() {
		String feedback = v2_feedback_text.getText().toString();
		Gson gson = new Gson();
		// At least one category must be checked; free text alone sends nothing.
		if(feedBackMap.isEmpty()){
			J.toast("请选择错误类型");
			return;
		}
		// Copies the selection so the category keys never enter feedBackMap. For example, checking
		// the question and answer boxes with category 12 gives
		// {"2":"题目错误","4":"答案错误","categoryId":"12","categoryName":…}, which Gson turns into the
		// debug string.
		Map<String, String> info = new HashMap<String, String>(feedBackMap);
		info.put("categoryId", String.valueOf(categoryId));
		info.put("categoryName", categoryName);
		String debugInfo = gson.toJson(info);
		presenter.commit(mQuestionId, feedback, debugInfo);
	}

	@Override
	public void onSuccess() {
		J.toast("提交成功，感谢您的反馈");
		finish();
	}

	@Override
	public void onCode(String code) {
		J.toast(getString(R.string.v2_tip_feedback_fail));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each box has a fixed numbered key. Checking adds the key and unchecking removes the same
		// key, so toggling a box twice leaves the map as it was.
		String id = "";
		String feedback = "";
		switch (buttonView.getId()) {
		case R.id.video_error:
			id = "1";
			feedback = "视频错误";
			break;
		case R.id.question_error:
			id = "2";
			feedback = "题目错误";
			break;
		case R.id.option_error:
			id = "3";
			feedback = "选项错误";
			break;
		case R.id.answer_error:
			id = "4";
			feedback = "答案错误";
			break;
		case R.id.point_error:
			id = "5";
			feedback = "考点错误";
			break;
		case R.id.unknow_error:
			id = "6";
			feedback = "文字解析错误/无法理解";
			break;
		case R.id.other_error:
			id = "7";
			feedback = "其他";
			break;
		}
		if(isChecked){
			feedBackMap.put(id, feedback);
		}else{
			feedBackMap.remove(id);
		}
	}
}
