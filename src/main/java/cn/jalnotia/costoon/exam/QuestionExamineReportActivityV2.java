/*
 * Builds the result report for a finished exam paper. It reads question stems, question info and
 * the answer sheet from helper caches using keys passed in the intent, counts correct objective
 * answers, and shows the counts, an accuracy ring and the time used. Unless justReport is set, it
 * submits the paper through SubmitExamineTask, whose reply fills in the score view. The answer
 * sheet rows and the error and all buttons open the analysis screen with the same keys. onDestroy
 * cancels the submit and removes both cached entries from their helpers. When isHigh is set, an
 * alternative header is shown and the integer accuracy is broadcast.
 */
package cn.jalnotia.costoon.exam;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jalnotia.bean.Adsense;
import cn.jalnotia.bean.ExamSpecial;
import cn.jalnotia.bean.ExamineHistory;
import cn.jalnotia.common.BaseActivity;
import cn.jalnotia.costoon.adverttask.adapter.ExAdvertViewPagerAdapter;
import cn.jalnotia.costoon.adverttask.presenter.impl.AdvertPresenterImpl;
import cn.jalnotia.costoon.adverttask.view.ExAdvertView;
import cn.jalnotia.costoon.adverttask.view.IAdvertView;
import cn.jalnotia.costoon.exam.adapter.ExamAnswersheetAdapter;
import cn.jalnotia.costoon.high.view.HighReviewHeader;
import cn.jalnotia.costoon.main.EntryActivity;
import cn.jalnotia.costoon.view.ExamCircleProgressView;
import cn.jalnotia.guokao.R;
import cn.jalnotia.network.Request;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.support.bean.AnswerSheetBean;
import cn.jalnotia.support.bean.QuestionInfoBean;
import cn.jalnotia.support.bean.QuestionStemBean;
import cn.jalnotia.utils.AnswerSheetHelper;
import cn.jalnotia.utils.ExamineHelper;
import cn.jalnotia.utils.MessageUtil;
import cn.jalnotia.utils.UrlHelper;
import cn.jalnotia.utils.UserInfoUtils;

import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionExamineReportActivityV2 extends BaseActivity implements ExamAnswersheetAdapter.AnswersheetListener, IAdvertView {
    public static final String TAG = "QuestionExamineReportActivity";

    /**
     * Intent extra keys read in onCreate; PAPER, QUESTION_KEY and ANSWER_KEY are also forwarded to
     * the analysis screen.
     */
    public static final String PAPER = "Paper";

    public static final String QUESTION_KEY = "QuestionKey";

    public static final String ANSWER_KEY = "AnswerKey";

    public static final String PAPERSCORE = "paperScore";

    public static final String TYPE = "Type";

    public static final String BEGIN_TIME = "BeginTime";
    public static final String END_TIME = "EndTime";
    public static final String USED_TIME = "UsedTime";
    public static final String ISSHOWCHONGCI = "isShowChongCi";
    public static final String SUGGUEST = "sugguest";

    /**
     * true,只显示报告，不提交试卷
     */
    public static final String JUSTREPORT = "justReport";

    private ExamSpecial mPaper;

    /**
     * Key into the ExamineHelper cache for stems and question info; the entry is removed in
     * onDestroy.
     */
    private long mQuestionKey;

    /**
     * Key into the AnswerSheetHelper cache; its list is matched to question info by position.
     */
    private long mAnswerKey;

    private int mExamType;

    private Map<String, List<QuestionStemBean>> mStemMap;

    private Map<String, List<QuestionInfoBean>> mInfoMap;

    private List<AnswerSheetBean> mAnswerList;

    private long mBeginTime;

    private long mEndTime;

    /**
     * Time used in milliseconds, rounded up to whole seconds both for display and for submission.
     */
    private long mUsedTime;

    private double paperScore;

    private boolean isShowChongCi;

    /**
     * true,只显示报告，不提交试卷
     */
    private boolean justReport;
    private SubmitExamineTask mTask;

    private ListViewUtils mListViewUtils;

    private ImageView mBack;

    private Handler mHandler = new Handler();
    private ExAdvertView adsense;// 广告

    /**
     * Count of objective questions answered correctly; textQuestionCount counts answered questions
     * whose type is outside 0..3, which are left out of the total.
     */
    int correctCount = 0;
    int textQuestionCount = 0;
    private float percent;
    List<QuestionInfoBean> infoList;
    /**
     * Starts as the number of questions and, once text questions are subtracted, becomes the
     * scored total used for the counts and the percentage.
     */
    int size;
    ExamCircleProgressView circleProgress;
    boolean isHigh;

    HighReviewHeader v2_examine_report_header1;
    LinearLayout v2_examine_report_header2, v2_examine_report_layout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_examine_report);

        // On this path the intent extras are not read, so the keys and flags keep their default
        // values.
        if (savedInstanceState != null) {
            // 从保存状态重建时，回到入口页
            Intent intent = new Intent(this, EntryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            Intent intent = getIntent();
            mPaper = (ExamSpecial) intent.getSerializableExtra(PAPER);
            mQuestionKey = intent.getLongExtra(QUESTION_KEY, 0);
            mAnswerKey = intent.getLongExtra(ANSWER_KEY, 0);
            paperScore = intent.getDoubleExtra(PAPERSCORE, 0);
            isShowChongCi = intent.getBooleanExtra(ISSHOWCHONGCI, false);
            mExamType = intent.getIntExtra(TYPE, 0);
            justReport = intent.getBooleanExtra(JUSTREPORT, false);
            mBeginTime = intent.getLongExtra(BEGIN_TIME, 0);
            mEndTime = intent.getLongExtra(END_TIME, 0);
            mUsedTime = intent.getLongExtra(USED_TIME, 0);
            isHigh = intent.getBooleanExtra(getString(R.string.key_is_high), false);
        }

        // If either cache has no entry for the key, onCreate stops here, before any views are
        // bound or the submit task starts.
        mStemMap = ExamineHelper.getStem(mQuestionKey);
        if (mStemMap == null) {
            return;
        }

        mInfoMap = ExamineHelper.getInfo(mQuestionKey);
        if (mInfoMap == null) {
            return;
        }

        adsense = (ExAdvertView) findViewById(R.id.v2_course_ad);// 广告
        mAnswerList = AnswerSheetHelper.getAnswer(mAnswerKey);

        List<QuestionStemBean> stemList = new ArrayList<QuestionStemBean>();
        if (mStemMap != null) {
            for (List<QuestionStemBean> l : mStemMap.values()) {
                stemList.addAll(l);
            }
        }

        // The info lists are flattened in the map's iteration order, and position i here is
        // compared with answer i of the sheet.
        infoList = new ArrayList<QuestionInfoBean>();
        if (mInfoMap != null) {
            for (List<QuestionInfoBean> l : mInfoMap.values()) {
                infoList.addAll(l);
            }
        }

        mListViewUtils = new ListViewUtils();
        View customView = getLayoutInflater().inflate(R.layout.action_bar_share, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ActionBar actionbar = getSupportActionBar();
        // 自定义actionbar,actionbar 居中显示
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setCustomView(customView, params);

        v2_examine_report_header1 = (HighReviewHeader) findViewById(R.id.v2_examine_report_header1);
        v2_examine_report_header2 = (LinearLayout) findViewById(R.id.v2_examine_report_header2);
        v2_examine_report_layout = (LinearLayout) findViewById(R.id.v2_examine_report_layout);
        mBack = (ImageView) customView.findViewById(R.id.imagebutton_back);
        TextView textView = (TextView) customView.findViewById(R.id.textview_center);
        textView.setText(R.string.v2_string_test_answer);
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        size = infoList.size();
        for (int i = 0; i < size; i++) {
            QuestionInfoBean info = infoList.get(i);
            // A question beyond the end of the answer list is neither scored correct nor excluded.
            // For example, with 10 questions and 8 answers, the last 2 stay in the total as wrong.
            if (mAnswerList != null && mAnswerList.size() > i) {
                int type = info.getType();
                // Types 0 to 3 are checked by exact answer match; any other type is treated as a
                // text question and skipped.
                if (type < 0 || type > 3) {
                    textQuestionCount++;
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
                // Only the correct answer is trimmed before the character-by-character compare.
                // For example, "AB " matches "AB", but "AB" does not match "BA".
                char[] realAnswerChars = realAnswer.trim().toCharArray();
                char[] myAnswerChars = myAnswer.toCharArray();
                if (Arrays.equals(realAnswerChars, myAnswerChars)) {
                    correctCount++;
                }
            }
        }
        if (mTask != null) {
            mTask.cancel();
        }
        // In report-only mode nothing is submitted, so the score view keeps whatever the layout
        // shows.
        if (!justReport) {
            mTask = new SubmitExamineTask();
            mTask.execute();
        }
        size -= textQuestionCount;
        // Percentage of scored questions answered correctly. For example, 20 questions with 2 text
        // questions and 9 correct give size 18 and percent 50.
        percent = correctCount * 100f / size;
        ((TextView) findViewById(R.id.type)).setText(mPaper.getPaperName());
        ((TextView) findViewById(R.id.correct_count)).setText(correctCount + " 道/");
        ((TextView) findViewById(R.id.total_count)).setText(size + " 道");
        DecimalFormat df1 = new DecimalFormat("##0.#");
        circleProgress = (ExamCircleProgressView) findViewById(R.id.progress_rate);
        // A 0..1 fraction for the ring, forced to 0 when there is no scored question; the
        // animation starts one second later.
        final float rate = size == 0 ? 0f : (correctCount / ((float) size));
        ((TextView) findViewById(R.id.text_name)).setText("正确率:");
        circleProgress.setVisibility(View.VISIBLE);
        circleProgress.postDelayed(new Runnable() {

            @Override
            public void run() {
                circleProgress.start(rate);
            }
        }, 1000);// 延迟1000毫秒执行加载动画
        // Rounds up to whole seconds before splitting. For example, 61500 ms gives 62 s, shown as
        // 1 minute 2 seconds.
        int min = (int) ((mUsedTime + 999) / 1000 / 60);
        int sec = (int) ((mUsedTime + 999) / 1000 % 60);
        ((TextView) findViewById(R.id.time_used)).setText("实际用时: " + min + " 分 " + sec + " 秒");
        ((TextView) findViewById(R.id.time_total)).setText("规定用时: " + mPaper.getTotalTime() + " 分钟");

        // The error button is hidden when every scored question is correct, which also covers a
        // total of zero.
        if (correctCount == size) {
            findViewById(R.id.error).setVisibility(View.GONE);
        }

        findViewById(R.id.error).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The analysis screen opens only for a logged-in user; otherwise the tap does
                // nothing.
                if (UserInfoUtils.isLoggedInUser()) {
                    Intent intent = new Intent(QuestionExamineReportActivityV2.this, QuestionExamineAnalysisActivity.class);
                    intent.putExtra(PAPER, mPaper);
                    intent.putExtra(QUESTION_KEY, mQuestionKey);
                    intent.putExtra(ANSWER_KEY, mAnswerKey);
                    // Differs from the all button below only in the Error extra.
                    intent.putExtra("Error", true);
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.all).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (UserInfoUtils.isLoggedInUser()) {
                    Intent intent = new Intent(QuestionExamineReportActivityV2.this, QuestionExamineAnalysisActivity.class);
                    intent.putExtra(PAPER, mPaper);
                    intent.putExtra(QUESTION_KEY, mQuestionKey);
                    intent.putExtra(ANSWER_KEY, mAnswerKey);
                    intent.putExtra("Error", false);
                    startActivity(intent);
                }
            }
        });

        final ListView list = (ListView) findViewById(R.id.answersheet);
        list.setDivider(null);
        ExamAnswersheetAdapter adapter = new ExamAnswersheetAdapter(this, mInfoMap, mAnswerList, true, this);
        list.setAdapter(adapter);
        // The list is measured after a delay so it has a width. It is then stretched to its full
        // height inside the scroll view, and the scroll view is reset to the top.
        list.postDelayed(new Runnable() {

            @Override
            public void run() {
                mListViewUtils.setListViewHeightBasedOnChildren(list);
                final ScrollView scroll = (ScrollView) findViewById(R.id.scroll);
                scroll.post(new Runnable() {
                    @Override
                    public void run() {
                        scroll.setScrollY(0);
                    }
                });
            }
        }, 1000);

        if (isHigh) {
            v2_examine_report_header1.setVisibility(View.VISIBLE);
            v2_examine_report_header2.setVisibility(View.GONE);
            v2_examine_report_layout.setBackgroundResource(R.color.translucent);
            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) v2_examine_report_layout.getLayoutParams();
            params1.leftMargin = 0;
            params1.rightMargin = 0;
            params1.topMargin = 0;
            // The header gets the percentage truncated to an int, so 66.7 becomes 66.
            v2_examine_report_header1.setScore((int) percent, correctCount, size);
            v2_examine_report_header1.setUseTime(mUsedTime, mPaper.getTotalTime());
            ((TextView) findViewById(R.id.v2_examine_report_tip1)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            sendEcamsScore((int) percent);
        }
        // 请求广告
        new AdvertPresenterImpl(this).get(903, MotoonApplication.getCategory(), 0);
    }

    private void sendEcamsScore(int score) {
        if (isHigh) {
            // The broadcast carries the truncated score and a status of 1.
            Intent intent = new Intent("cn.motoon.v2.reader.high.HighExamsMainActivity.LEVEL");
            intent.putExtra(getString(R.string.key_exams_score), score);
            intent.putExtra(getString(R.string.key_exams_status), 1);
            sendBroadcast(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mTask != null) {
            mTask.cancel();
        }

        // The cached question data and answer sheet are dropped when this screen goes away.
        ExamineHelper.remove(mQuestionKey);

        AnswerSheetHelper.remove(mAnswerKey);

        mHandler.removeCallbacksAndMessages(null);

        if (adsense != null) {
            adsense.removeHandler();
        }
    }

    @Override
    public void onAnswerClicked(int index) {
        if (UserInfoUtils.isLoggedInUser()) {
            Intent intent = new Intent(this, QuestionExamineAnalysisActivity.class);
            intent.putExtra(PAPER, mPaper);
            intent.putExtra(QUESTION_KEY, mQuestionKey);
            intent.putExtra(ANSWER_KEY, mAnswerKey);
            intent.putExtra("Index", index);
            intent.putExtra("Error", false);
            startActivity(intent);
        }

    }

    /**
     * Sizes a ListView to the total height of its rows so it can sit inside the ScrollView without
     * scrolling on its own.
     */
    class ListViewUtils {
        public void setListViewHeightBasedOnChildren(ListView listView) {
            // 获取listView的适配器
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter == null) {
                return;
            }
            int totalHeight = 0;
            View listItem = null;
            // One row view is reused as the convert view for every position. Each row is measured
            // with the list's width as its upper bound and an unconstrained height.
            for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
                // listAdapter.getCount()返回数据项的数目
                listItem = listAdapter.getView(i, listItem, listView);
                listItem.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
                int height = listItem.getMeasuredHeight();
                totalHeight += height;
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // 设置高度
            params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);

            listView.setLayoutParams(params);

        }

    }

    /**
     * 提交试卷
     */
    private class SubmitExamineTask extends Request<ExamineHistory> {

        public SubmitExamineTask() {
            super(ExamineHistory.class);
            // The request is a POST of the form built below to the paper submission endpoint.
            String url = UrlHelper.getApiUrl("api20/examSpecial/submitExamPaper");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("Type", mExamType);
            params.put("BeginTime", mBeginTime);
            params.put("EndTime", mEndTime);
            // The time is sent as seconds, rounded up, the same way it is displayed.
            params.put("UsedTime", (mUsedTime + 999) / 1000);
            params.put("PaperID", mPaper.getPaperID());
            params.put("Status", 1);// 0挂起，1完成
            Gson gson = new Gson();
            // The whole answer sheet is sent as one JSON string.
            params.put("Qinfo", gson.toJson(mAnswerList));
            // Both the done count and the total are the full question count, text questions
            // included.
            params.put("DoneIndex", infoList.size());// 已经做完的题目数量
            params.put("totalQuestionNum", infoList.size());// 试卷的总题数量
            setRequest(Request.Method.POST, url, params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ExamineHistory result) {
            // The score is shown with at most one decimal, so 87.36 becomes "87.4" and 90.0
            // becomes "90".
            if (result != null && result.getScore() != null) {
                List<QuestionInfoBean> mOrigInfoList = new ArrayList<QuestionInfoBean>();
                if (mInfoMap != null) {
                    for (List<QuestionInfoBean> l : mInfoMap.values()) {
                        mOrigInfoList.addAll(l);
                    }
                }
                {
                    float score = result.getScore().floatValue();

                    DecimalFormat df = new DecimalFormat("##0.#");
                    double rate = score;
                    ((TextView) findViewById(R.id.score)).setText("" + df.format(rate));
                }
            } else {
                ((TextView) findViewById(R.id.score)).setText("0");
                MessageUtil.showToastWithPicture(QuestionExamineReportActivityV2.this, R.string.message_c00005, R.drawable.img_notice);
            }
        }

        @Override
        protected void onError(String error) {
            ((TextView) findViewById(R.id.score)).setText("0");
            MessageUtil.error(QuestionExamineReportActivityV2.this, error);
        }

    }

    @Override
    public void onCode(String code) {

    }

    @Override
    public void getAdsense(List<Adsense> list) {
        // With a single ad, the pager indicator is hidden.
        if (list.size() == 1) {
            adsense.setIndicatorVisibile(false);
        }
        adsense.setAdapter(new ExAdvertViewPagerAdapter(getSupportFragmentManager(), list, 0));

    }
}
