/*
 * Shows a recommended-paper fragment for the second-level category from the intent and, when the
 * smart view is clicked, fetches a random exam paper and opens it. Each click cancels any pending
 * ExamineSmartTask and starts a new one. The task shows a progress dialog kept in the activity's
 * progress field, posts the category to the server, and on success turns the response into a
 * question key and launches QuestionExamineActivityV2.
 */
package cn.jalnotia.costoon.exam;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.jalnotia.bean.ExamSpecial;
import cn.jalnotia.common.CustomActionBarActivityV2;
import cn.jalnotia.costoon.exam.entity.ExamSmartV2;
import cn.jalnotia.costoon.exam.fragment.AuthentRecommendFragment;
import cn.jalnotia.guokao.R;
import cn.jalnotia.network.Request;
import cn.jalnotia.utils.AlertDialogUtils;
import cn.jalnotia.utils.ExamineHelper;
import cn.jalnotia.utils.MessageUtil;
import cn.jalnotia.utils.UrlHelper;

import java.util.HashMap;
import java.util.Map;

public class ExamMockServantActivity extends CustomActionBarActivityV2 implements View.OnClickListener {

	private final String CATEGORY = "category";
	private final String CATEGORY2 = "category2";
	private final String ISEXPOUNDING = "isExpounding";
	private final String TYPE = "type";
	private final int mType = 2;
	private int mCategory2;
	private RelativeLayout mRelativeSmart;
	private boolean isExpounding;
	private View mButton;
	private ExamineSmartTask mTask;
	private AlertDialog progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_mock_servant);

		mRelativeSmart = (RelativeLayout) findViewById(R.id.view_smart);
		mCategory2 = getIntent().getIntExtra(CATEGORY2, 0);
		isExpounding = getIntent().getBooleanExtra(ISEXPOUNDING, false);
		if (isExpounding) {
			mRelativeSmart.setVisibility(View.GONE);
		} else {
			mRelativeSmart.setVisibility(View.GONE);
		}

		setActionBarBack(true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setActionBarTitle(getString(R.string.exam_mock));
		// Same view id as mRelativeSmart, so clicks on that view reach onClick.
		mButton = findViewById(R.id.view_smart);
		mButton.setOnClickListener(this);
		// The fragment is configured through raw arguments: "type" gets mType (2), a separate
		// "mType" key gets 3, and isMock is set to true.
		AuthentRecommendFragment mFragment = new AuthentRecommendFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(CATEGORY2, mCategory2);
		bundle.putInt(TYPE, mType);
		bundle.putInt("mType", 3);
		bundle.putBoolean("isMock", true);
		bundle.putBoolean(ISEXPOUNDING, isExpounding);
		mFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, mFragment).commit();
	}

	@Override
	public void onClick(View v) {
		// Any earlier task is cancelled before a new one for the same category replaces it in
		// mTask.
		if (mTask != null) {
			mTask.cancel();
		}
		mTask = new ExamineSmartTask(mCategory2);
		mTask.execute();
	}

	/**
	 * 随机获取一套试卷
	 */
	private class ExamineSmartTask extends Request<ExamSmartV2> {

		int mCategory;

		private ExamineSmartTask(int categoryId) {
			super(ExamSmartV2.class);
			this.mCategory = categoryId;
			// The POST body carries the category under CategoryID.
			String url = UrlHelper.getApiUrl("api20/examSpecial/getRandomExamPaper");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("CategoryID", mCategory);
			setRequest(Method.POST, url, params);
		}

		@Override
		protected void onPreExecute() {
			// The dialog is stored in the outer field so both onPostExecute and onError can
			// dismiss it.
			progress = AlertDialogUtils.showProgress(ExamMockServantActivity.this, "智能出题中");
		}

		@Override
		protected void onPostExecute(ExamSmartV2 result) {

			if (progress != null) {
				progress.dismiss();
			}
			// Three outcomes: a null result shows the generic c00005 toast, a result ExamineHelper
			// turns into no key shows a toast saying the question bank is still being prepared,
			// and otherwise the paper is opened.
			if (result == null) {
				MessageUtil.showToastWithPicture(ExamMockServantActivity.this, R.string.message_c00005,
						R.drawable.img_notice);
			} else {

				Long key = ExamineHelper.parseExamineAuthentic(result.getReturnList());
				if (key == null) {
					MessageUtil.showToastWithPicture(ExamMockServantActivity.this, "该题库正在整理中，敬请期待!",
							R.drawable.img_notice);
				} else {
					// Only the paper's id and name come from the response; Smart=true and Type 2
					// are passed alongside the question key.
					ExamSpecial paper = new ExamSpecial();
					paper.setPaperID(result.getPaperID());
					paper.setPaperName(result.getPaperName());
					// 固定为120分钟
					paper.setTotalTime(120);
					Intent intent = new Intent(ExamMockServantActivity.this, QuestionExamineActivityV2.class);
					intent.putExtra("Paper", paper);
					intent.putExtra("QuestionKey", key);
					intent.putExtra("Smart", true);
					intent.putExtra("Type", 2);
					startActivity(intent);
				}
			}
		}

		@Override
		protected void onError(String msg) {
			// The dialog is dismissed on the error path too, and then the message is shown through
			// MessageUtil.error.
			if (progress != null) {
				progress.dismiss();
			}
			MessageUtil.error(ExamMockServantActivity.this, msg);
		}

	}

}
