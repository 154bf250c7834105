/*
 * Shows the report screen after a practice round. The question and answer lists are loaded from
 * PracticeHelper and AnswerSheetHelper using keys passed in the intent. Objective questions are
 * scored, and the screen shows counts, used and recommended time, and an answer sheet. The answers
 * are posted to the server once, as soon as the screen opens. From here the user can open the
 * analysis screen for wrong, all or a single question, or fetch a new practice set of the same
 * size, which replaces this screen. Advert results arrive through the IAdvertView callbacks, and
 * onDestroy removes both keyed lists from the helpers.
 */
package cn.jalnotia.costoon.exam;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jalnotia.bean.Adsense;
import cn.jalnotia.bean.PracticeData;
import cn.jalnotia.common.BaseActivity;
import cn.jalnotia.costoon.adverttask.adapter.ExAdvertViewPagerAdapter;
import cn.jalnotia.costoon.adverttask.presenter.impl.AdvertPresenterImpl;
import cn.jalnotia.costoon.adverttask.view.ExAdvertView;
import cn.jalnotia.costoon.adverttask.view.IAdvertView;
import cn.jalnotia.costoon.exam.adapter.PracticeAnswersheetAdapter;
import cn.jalnotia.costoon.view.ExamCircleProgressView;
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
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 答题报告v2
 * */

public class QuestionReportActivityV2 extends BaseActivity implements
		PracticeAnswersheetAdapter.AnswersheetListener,IAdvertView
{
	public static final String TAG = QuestionReportActivityV2.class
			.getSimpleName();

	public static final String FOOT_MARK = "footMark";

	/**
	 * Intent extra names, used both to read this screen's input and to pass keys and categories to
	 * the analysis and practice screens started from here.
	 */
	public static final String ANSWER_KEY = "AnswerKey";
	public static final String QUESTION_KEY = "QuestionKey";
	public static final String CATEGORY_NAME = "CategoryName";
	public static final String MBOOKID = "mBookId";
	public static final String CATEGORY_ID1 = "CategoryID1";
	public static final String CATEGORY_ID2 = "CategoryID2";
	public static final String CATEGORY_ID2S = "CategoryID2s";
	public static final String COUNT = "Count";
	public static final String TYPE = "type";
	public static final String ERROR = "error";
	public static final String TIME = "Time";
	public static final String PRACTICEPAPERID = "PracticePaperID";
	public static final String GROUPPAPERNAME = "grouppapername";

	/**
	 * Inside onCreate's scoring loop this field is hidden by a local of the same name that holds
	 * each question's type.
	 */
	private int type;
	/**
	 * Keys into the PracticeHelper and AnswerSheetHelper stores; they are forwarded to the
	 * analysis screen and passed to remove in onDestroy.
	 */
	private long mQuestionKey;
	private long mAnswerKey;
	private List<QuestionInfoBean> mInfoList;
	private List<QuestionStemBean> mStemList;
	private String mCategoryName;
	private ImageButton mBack;
	private boolean mFootMark;
	private SubmitPracticeTask mTask;
	/**
	 * Scored by position: entry i is the user's answer to mInfoList entry i; it may be null or
	 * shorter than mInfoList.
	 */
	private List<AnswerSheetBean> mAnswerList;
	private int mBookId;
	private int mCategoryID1,mCategoryID2;
	/**
	 * Size of a new practice round; zero or less hides the retry button.
	 */
	private int mCount;
	/**
	 * Blocks repeated retry taps while a PracticeTask is running; both its callbacks clear it.
	 */
	private boolean mIsExercising;
	private String mGroupPaperName;
	private AlertDialog progress;
	private ListViewUtils mListViewUtils;
	private ExAdvertView adsense;
	/**
	 * Share of objective questions answered correctly, from 0 to 100.
	 */
	private float percent;
	private String mCategoryID2s;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_report);
		Intent intent = getIntent();
		mFootMark = getIntent().getBooleanExtra(FOOT_MARK, false);
		type = intent.getIntExtra(TYPE, 0);
		mCategoryName = intent.getStringExtra(CATEGORY_NAME);
		mQuestionKey = intent.getLongExtra(QUESTION_KEY, 0);
		mInfoList = PracticeHelper.getInfo(mQuestionKey);
		mAnswerKey = intent.getLongExtra(ANSWER_KEY, 0);
		mAnswerList = AnswerSheetHelper.getAnswer(mAnswerKey);
		mBookId = intent.getIntExtra(MBOOKID, 0);
		mCategoryID1 = intent.getIntExtra(CATEGORY_ID1, 0);
		mCategoryID2 = intent.getIntExtra(CATEGORY_ID2, 0);
		mCategoryID2s = intent.getStringExtra(CATEGORY_ID2S);
		mCount = intent.getIntExtra(COUNT, 0);
		// Elapsed time in milliseconds, as the minute and second split below treats it.
		long time=intent.getLongExtra(TIME, 0);
		mGroupPaperName = intent.getStringExtra(GROUPPAPERNAME);
		
		mListViewUtils = new ListViewUtils();
		adsense = (ExAdvertView) findViewById(R.id.v2_course_ad);
		
		if (mTask != null)
			mTask.cancel();
		// The request serialises mAnswerList in its constructor, so it has to be created after the
		// list is loaded above.
		mTask = new SubmitPracticeTask();
		mTask.execute();
				
		// 设置ActionBar
		View actionbarView = getLayoutInflater().inflate(
				R.layout.action_bar_share, null);
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setCustomView(actionbarView, params);

		mBack = (ImageButton) actionbarView
				.findViewById(R.id.imagebutton_back);
		TextView textView = (TextView) actionbarView
				.findViewById(R.id.textview_center);
		textView.setText("测评报告");
		mBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		
		int correctCount = 0;
		//推荐用时
		int recommendTime = 0;
		// A missing question list counts as zero questions, so every count below stays at 0.
		int len = mInfoList == null ? 0 : mInfoList.size();
		int haveTxet=0;
		for (int i=0;i<len;i++)
		{
			QuestionInfoBean info= mInfoList.get(i);
			recommendTime+= info.getRecommendTime();
			// Questions with no answer entry are neither scored nor counted as subjective, so they
			// stay in the total and count as wrong.
			if(mAnswerList != null && mAnswerList.size()>i){
				int type = info.getType();
				// Only types 0 to 3 are scored; other questions are counted in haveTxet and later
				// removed from the total.
				if (type>=0 && type<=3) //去主观题
				{
					AnswerSheetBean answer = mAnswerList.get(i);
					String answer1 = info.getAnswer();
					String answer2 = answer.getAnswer();
	
					if (answer1 == null)
						answer1 = "";
					if (answer2 == null)
						answer2 = "";
	
					// Only the stored key is trimmed, and the comparison is exact and order
					// sensitive, so "AB" matches "AB" but not "BA" or " AB". A null value on
					// either side becomes "", so a blank answer matches a blank key.
					char[] c1 = answer1.trim().toCharArray();
					char[] c2 = answer2.toCharArray();
	
					if (Arrays.equals(c1, c2))
					{
						correctCount++;
					}
				}
				else haveTxet++;
			}
		}
		// For example, 10 questions with 2 subjective and 6 correct give len 8 and percent 75.
		len = len - haveTxet;
		percent = len > 0 ? correctCount * 100.f / len : 0;
		
		((TextView) findViewById(R.id.type)).setText(mCategoryName);
		if (!TextUtils.isEmpty(mGroupPaperName))
			((TextView) findViewById(R.id.type)).setText(mGroupPaperName);
		((TextView) findViewById(R.id.correct_count)).setText(correctCount
				+ "道/");
		((TextView) findViewById(R.id.total_count)).setText(len + "道");
		final ExamCircleProgressView circleProgress = (ExamCircleProgressView) findViewById(R.id.progress_rate);
		// A fraction from 0 to 1 for the circle view, or 0 when there is no objective question,
		// which avoids dividing by zero.
		final float rate = len > 0 ? (float)correctCount / len : 0;
		
		// The ring animation starts half a second after setup.
		circleProgress.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				circleProgress.start(rate);
			}
		},500);
		
		// Rounds up to the next whole second: 61500 ms becomes 62499 / 1000 = 62 s, shown as 1 min
		// 2 s.
		int time0 = (int) ((time + 999) / 1000 / 60);
		int time1 = (int) ((time + 999) / 1000 % 60);
		((TextView) findViewById(R.id.time_used)).setText("实际用时: "
				+ time0 + " 分 " +time1 + " 秒");
		
		// recommendTime is a sum of seconds, so 150 shows as 2 min 30 s.
		int rt0 = recommendTime / 60;
		int rt1 = recommendTime % 60;
		((TextView) findViewById(R.id.time_recommend)).setText("推荐用时: "+ 
				rt0 + " 分 " + rt1 + " 秒");
		
		// 全对不显示，查看错题
		if (correctCount == len)
		{
			// This also runs when len is 0, because correctCount is then 0 as well.
			findViewById(R.id.error).setVisibility(View.GONE);
		}

		findViewById(R.id.error).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				
				// Taps do nothing for users who are not logged in.
				if(UserInfoUtils.isLoggedInUser()){
					Intent intent = new Intent(QuestionReportActivityV2.this,
							QuestionAnalysisActivity.class);
					intent.putExtra(CATEGORY_NAME, mCategoryName);
					intent.putExtra(QUESTION_KEY, mQuestionKey);
					intent.putExtra(ANSWER_KEY, mAnswerKey);
					// The only difference from the view-all handler below is ERROR set to true
					// instead of false.
					intent.putExtra(ERROR, true);
					startActivity(intent);
				}

			}
		});

		// 查看全部
		findViewById(R.id.all).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				
				if(UserInfoUtils.isLoggedInUser()){
					Intent intent = new Intent(QuestionReportActivityV2.this,
							QuestionAnalysisActivity.class);
					intent.putExtra(CATEGORY_NAME, mCategoryName);
					intent.putExtra(QUESTION_KEY, mQuestionKey);
					intent.putExtra(ANSWER_KEY, mAnswerKey);
					intent.putExtra(ERROR, false);
					startActivity(intent);
				}
			}
		});

		final ListView list = (ListView) findViewById(R.id.answersheet);
		list.setDivider(null);
		PracticeAnswersheetAdapter adapter = new PracticeAnswersheetAdapter(
				this, mInfoList, mAnswerList, true, this);
		list.setAdapter(adapter);
		// 动态设置ListView的高度
		list.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						list.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						// The list sits inside a ScrollView, so it gets the full height of its
						// content and does not scroll on its own.
						mListViewUtils
								.setListViewHeightBasedOnChildren(list);

						// Posted so that the reset to the top runs after the layout caused by the
						// new height.
						final ScrollView scroll = (ScrollView) findViewById(R.id.scroll);
						scroll.post(new Runnable()
						{

							@Override
							public void run()
							{
								scroll.setScrollY(0);
							}
						});
					}
				});

		Button mBtnagain = (Button) findViewById(R.id.button_test_again);

		if (mCount <= 0)
		{
			mBtnagain.setVisibility(View.GONE);
		}
		else
		{
			mBtnagain.setVisibility(View.VISIBLE);
			mBtnagain.setText("再来" + mCount + "题");
			mBtnagain.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					// The flag is set before the request starts, so a second tap during loading is
					// ignored.
					if (!mIsExercising)
					{
						mIsExercising = true;
						PracticeTask task = new PracticeTask(mCategoryName, mCategoryID1, mCategoryID2, mCount);
						task.execute();
					}
				}
			});
		}


		// Requests adverts for slot 903 in the current category; the results come back in
		// getAdsense.
		new AdvertPresenterImpl(this).get(903, MotoonApplication.getCategory(), 0);
		
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops the answer submission if it is still pending, then releases the stored lists for
		// both keys.
		if (mTask != null)
			mTask.cancel();

		PracticeHelper.remove(mQuestionKey);
		AnswerSheetHelper.remove(mAnswerKey);
	}

	@Override
	public void onAnswerClicked(int index)
	{
		
		if(UserInfoUtils.isLoggedInUser()){

			Intent intent = new Intent(this, QuestionAnalysisActivity.class);
			intent.putExtra(CATEGORY_NAME, mCategoryName);
			intent.putExtra(QUESTION_KEY, mQuestionKey);
			intent.putExtra(ANSWER_KEY, mAnswerKey);
			// "Index" tells the analysis screen which answer-sheet entry was tapped.
			intent.putExtra("Index", index);
			intent.putExtra(ERROR, false);
			startActivity(intent);
		}
	}

	/**
	 * 提交随机练习
	 * */

	private class SubmitPracticeTask extends StringRequest
	{

		/**
		 * Builds a POST with the whole answer list as JSON in Qinfo, the paper id held by
		 * PracticeHelper and the second-level category id.
		 */
		public SubmitPracticeTask()
		{
			super(String.class);

			String url = UrlHelper
					.getApiUrl("api20/questionInfo/submitPractice");
			Map<String, Object> params = new HashMap<String, Object>();

			Gson gson = new Gson();

			params.put("Qinfo", gson.toJson(mAnswerList));
			params.put("PaperID", PracticeHelper.getPaperID());
			params.put("CategoryID", mCategoryID2);
			setRequest(Request.Method.POST, url, params);
		}

		@Override
		protected void onPostExecute(String result)
		{
			// A null result shows a generic notice; a "true" reply and any other text are left
			// without action.
			if (result == null)
			{
				MessageUtil.showToastWithPicture(
						QuestionReportActivityV2.this,
						R.string.message_c00005, R.drawable.img_notice);
			}
			else if ("true".equalsIgnoreCase(result))
			{

			}
		}

		@Override
		protected void onError(String error)
		{
			MessageUtil.error(QuestionReportActivityV2.this, error);
		}
	}

	/**
	 * 按分类重新获取练习题
	 * */

	private class PracticeTask extends Request<PracticeData>
	{
		/**
		 * Kept so that onPostExecute can pass the same category and count to the next practice
		 * screen.
		 */
		int categoryId1;
		int categoryId;
		String name;
		int count;

		public PracticeTask(String name, int categoryId1,int categoryId, int count)
		{
			super(new TypeToken<PracticeData>()
			{
			}.getType());
			this.categoryId1= categoryId1;
			this.categoryId = categoryId;
			this.name = name;
			this.count = count;

			String url = UrlHelper.getApiUrl("api20/examSpecial/getPractice");

			Map<String, Object> params = new HashMap<String, Object>();

			params.put("CategoryId1", categoryId1);
			params.put("CategoryId", categoryId);
			params.put("QuestionCount", count);

			setRequest(Request.Method.POST, url, params);
		}

		@Override
		protected void onPreExecute()
		{
			// Stored in the activity field so that both onPostExecute and onError can dismiss it.
			progress = AlertDialogUtils.showProgress(
					QuestionReportActivityV2.this, "正在出题…");
		}

		@Override
		protected void onPostExecute(PracticeData result)
		{
			if (progress != null)
				progress.dismiss();
			mIsExercising = false;

			if (result == null)
			{
				MessageUtil.showToastWithPicture(
						QuestionReportActivityV2.this, R.string.message_c00005,
						R.drawable.img_notice);
			}
			else
			{
				// A null key means no questions could be parsed, and it is reported as a question
				// bank still being prepared.
				Long key = PracticeHelper.parsePracticeV2(result);

				if (key==null)
				{
					MessageUtil.showToastWithPicture(
							QuestionReportActivityV2.this,
							"该题库正在整理中，敬请期待!",
							R.drawable.img_notice);
				}
				else
				{
					// 开始练习
					Intent intent = new Intent(QuestionReportActivityV2.this,
							QuestionActivityV2.class);
					intent.putExtra(CATEGORY_NAME, name);
					intent.putExtra(QUESTION_KEY, key);
					intent.putExtra(CATEGORY_ID1, categoryId1);
					intent.putExtra(CATEGORY_ID2, categoryId);
					intent.putExtra(COUNT, count);
					startActivity(intent);
					// The report closes after the new round starts, and its onDestroy then
					// releases this report's stored lists.
					finish();
				}
			}
		}

		@Override
		protected void onError(String error)
		{
			if (progress != null)
				progress.dismiss();
			mIsExercising = false;

			MessageUtil.error(QuestionReportActivityV2.this, error);
		}
	}

	class ListViewUtils
	{

		/**
		 * 根据ListView的子项的数量动态设置ListView的高度
		 * 
		 * @param listView
		 */
		public void setListViewHeightBasedOnChildren(ListView listView)
		{
			// Without an adapter the list keeps its current height.
			ListAdapter listAdapter = listView.getAdapter();
			if (listAdapter == null)
			{
				return;
			}
			int totalHeight = 0;
			View listItem = null;
			for (int i = 0, len = listAdapter.getCount(); i < len; i++)
			{
				// The previous row view is passed back as the convert view, so one view is reused
				// just to measure every row.
				listItem = listAdapter.getView(i, listItem, listView);
				// 计算子项View 的宽高
				listItem.measure(
						View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
								View.MeasureSpec.AT_MOST),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				// 统计所有子项的总高度
				int height = listItem.getMeasuredHeight();
				totalHeight += height;
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Adds one divider between each pair of rows; this list's divider was set to null, so
			// the term is 0 here.
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
		}
	}

	/**
	 * Part of IAdvertView; the code passed in is ignored.
	 */
	@Override
	public void onCode(String code) {
	
	}

	@Override
	public void getAdsense(List<Adsense> list) {
		
		// With only one advert there is nothing to page through, so the indicator is hidden.
		if(list.size() == 1){
			adsense.setIndicatorVisibile(false);
		}
		adsense.setAdapter(new ExAdvertViewPagerAdapter(getSupportFragmentManager(),list,0));
	
	}
}
