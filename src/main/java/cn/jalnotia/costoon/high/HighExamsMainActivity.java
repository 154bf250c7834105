/*
 * Lists a course's stage exam papers and starts a new attempt, a continued attempt or a review of
 * one. onCreate reads the course id, registers a receiver for level updates and loads the papers
 * through HighExamsPresenterImpl, with this activity as its view. Tapping a paper either starts a
 * new attempt or opens a status dialog. The chosen action goes into mSelectAction, and
 * StepTestPresenterImpl prepares the questions, after which onStepTestChanged opens the exam or
 * the report screen. A later broadcast updates the paper at mSelectPosition.
 */
package cn.jalnotia.costoon.high;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;

import cn.jalnotia.bean.ExamSpecial;
import cn.jalnotia.common.CustomActionBarActivityV2;
import cn.jalnotia.common.weiget.TengFrameLayout;
import cn.jalnotia.costoon.exam.QuestionExamineActivityV2;
import cn.jalnotia.costoon.exam.QuestionExamineReportActivityV2;
import cn.jalnotia.costoon.high.entity.HighExam;
import cn.jalnotia.costoon.high.presenter.impl.HighExamsPresenterImpl;
import cn.jalnotia.costoon.high.presenter.impl.impl.StepTestPresenterImpl;
import cn.jalnotia.costoon.high.view.ExamsStatusDialog;
import cn.jalnotia.costoon.high.view.IHighExamsView;
import cn.jalnotia.costoon.high.view.IStepTestView;
import cn.jalnotia.costoon.high.view.adapter.HighExamsAdapter;
import cn.jalnotia.costoon.view.OnlineLoadingView;
import cn.jalnotia.guokao.R;
import cn.jalnotia.support.bean.AnswerSheetBean;
import cn.jalnotia.support.bean.QuestionInfoBean;
import cn.jalnotia.utils.AlertDialogUtils;
import cn.jalnotia.utils.AnswerSheetHelper;
import cn.jalnotia.utils.ExamineHelper;
import cn.jalnotia.utils.MessageUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * High阶段考试主页面
 */
public class HighExamsMainActivity extends CustomActionBarActivityV2 implements IHighExamsView, IStepTestView {
    /**
     * Values of mSelectAction: review opens the report screen, and the other two open the exam
     * screen.
     */
    public static final int ACTION_CONTINUE = 0;
    public static final int ACTION_AGAIN = 1;
    public static final int ACTION_REVIEW = 2;


    TengFrameLayout v2_high_exams_container;
    ScrollView v2_high_exams_scroll;
    private ImageButton v2_high_exams_back;
    int mCourseId;
    HighExamsAdapter mHighExamsAdapter;
    private ExamsStatusDialog dialog;
    HighReceiver mReceiver;
    /**
     * Adapter index of the last tapped paper; broadcasts update the paper at this index.
     */
    int mSelectPosition;

    /**
     * Stays -1 until an exam action is chosen; onCode uses it to tell a list-load error from an
     * exam-start error. Nothing sets it back to -1, so once an action is chosen, every later error
     * takes the toast path.
     */
    int mSelectAction = -1;
    private OnlineLoadingView online_loading_ctrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarVisibility(false);
        setContentView(R.layout.v2_activity_high_exams);
        v2_high_exams_scroll = (ScrollView) findViewById(R.id.v2_high_exams_scroll);
        v2_high_exams_container = (TengFrameLayout) findViewById(R.id.v2_high_exams_container);
        v2_high_exams_back = (ImageButton) findViewById(R.id.v2_high_exams_back);
        online_loading_ctrl = (OnlineLoadingView) findViewById(R.id.online_loading_ctrl);

        // Defaults to -1 when the extra is missing and is passed to the presenter unchecked.
        mCourseId = getIntent().getIntExtra(getString(R.string.key_course_id), -1);
        mReceiver = new HighReceiver(this);

        setup();
    }

    private void setup() {
        v2_high_exams_container.setBackgroundResource(R.drawable.v2_high_exams_bg);
        v2_high_exams_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        IntentFilter filter = new IntentFilter("cn.motoon.v2.reader.high.HighExamsMainActivity.LEVEL");
        // Registered once here and unregistered in onDestroy.
        registerReceiver(mReceiver, filter);

        online_loading_ctrl.setReloadOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoad();
            }
        });
        onLoad();
    }

    private void onLoad() {
        online_loading_ctrl.setBackgroundNull();
        online_loading_ctrl.loading();
        // A new presenter is created for each load, including loads from the reload button.
        new HighExamsPresenterImpl(this).get(mCourseId);
    }

    @Override
    protected void onDestroy() {
        if(mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        // The progress dialog is only hidden after a result, so it is dismissed here.
        if (mExamsDialog != null) {
            mExamsDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void setHighExamsChanged(List<HighExam> exams) {
        online_loading_ctrl.finish();
        // The adapter is rebuilt on each load, so item positions refer to the latest list.
        mHighExamsAdapter = new HighExamsAdapter(this, exams);
        mHighExamsAdapter.setOnItemClickListener(new HighExamsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                skipToHighExam(position);
            }
        });
        v2_high_exams_container.setAdapter(mHighExamsAdapter);
        // new Handler() binds to this thread's looper, so scrolling to the bottom and revealing
        // the container run 200 ms later on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                v2_high_exams_scroll.fullScroll(ScrollView.FOCUS_DOWN);
                v2_high_exams_container.setVisibility(View.VISIBLE);
            }
        }, 200);

    }

    private void skipToHighExam(int position) {
        final HighExam exam = mHighExamsAdapter.getItem(position);
        mSelectPosition = position;
        // A status above -1, such as 0, opens the status dialog; -1 or below starts a new attempt
        // directly.
        if( - 1 < exam.getStatus()) {
            againValidate(exam);
        } else {
            gotoStudy(exam, false);
        }
    }

    /**
     * 显示试卷考试状态
     * @param exam
     */
    private void againValidate(final HighExam exam) {
        dialog = new ExamsStatusDialog(this);
        dialog.show();
        // Only the cancel listener makes the container visible again; the again, review and
        // continue paths leave it hidden.
        v2_high_exams_container.setVisibility(View.INVISIBLE);
        dialog.setTitle(exam.getDisplayName());
        dialog.setStatus(exam.getStatus(), exam.getScore());
        dialog.setOnAgainListener(new ExamsStatusDialog.OnAgainListener() {
            @Override
            public void onAgain() {
                gotoStudy(exam, false);
            }
        });
        dialog.setOnCancelListener(new ExamsStatusDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                v2_high_exams_container.setVisibility(View.VISIBLE);
            }
        });
        dialog.setOnReviewListener(new ExamsStatusDialog.OnReviewListener() {
            @Override
            public void onReview() {
                gotoReview(exam);
            }
        });
        dialog.setOnContinueListener(new ExamsStatusDialog.OnContinueListener() {
            @Override
            public void onContinue() {
                gotoStudy(exam, true);
            }
        });
    }

    private void gotoStudy(HighExam exam, boolean isContinue) {
        // Continue maps to ACTION_CONTINUE and anything else to ACTION_AGAIN; review is set in
        // gotoReview.
        mSelectAction = isContinue ? ACTION_CONTINUE : ACTION_AGAIN;
        ExamSpecial special = new ExamSpecial();
        special.setPaperID(exam.getPaperID());
        special.setPaperName(exam.getPaperName());
        special.setTotalTime(exam.getTotalTime());
        onStudyOrReview(isContinue, special, getString(R.string.v2_exams_loading));
    }

    private void gotoReview(HighExam exam) {
        mSelectAction = ACTION_REVIEW;
        ExamSpecial special = new ExamSpecial();
        special.setPaperID(exam.getPaperID());
        special.setPaperName(exam.getPaperName());
        special.setTotalTime(exam.getTotalTime());
        // Review calls the presenter with isContinue true, the same flag as a continued attempt,
        // but shows a different progress message.
        onStudyOrReview(true, special, getString(R.string.message_c00004));
    }

    private void onStudyOrReview(boolean isContinue, ExamSpecial special, String tip) {
        // Drops any earlier progress dialog so that only one is on screen.
        if(mExamsDialog != null) {
            mExamsDialog.dismiss();
        }
        mExamsDialog = AlertDialogUtils.showProgress(this, tip);
        new StepTestPresenterImpl(this).onExamInfoChanged(special, isContinue);
    }

    private AlertDialog mExamsDialog;
    @Override
    public void onStepTestChanged(ExamSpecial special, long key) {
        // Hidden, not dismissed; the dialog is dismissed on the next request or in onDestroy.
        mExamsDialog.hide();
        if(ACTION_REVIEW == mSelectAction) {//回看
            List<AnswerSheetBean> list = buildAnswerSheet(key);
            // The answer sheet is built from the cached question info for key and stored, and the
            // returned key is passed in the intent as AnswerKey.
            long answerKey = AnswerSheetHelper.put(list);
            Intent intent = new Intent(this, QuestionExamineReportActivityV2.class);
            intent.putExtra("Paper", special);
            intent.putExtra("QuestionKey", key);
            intent.putExtra("AnswerKey", answerKey);
            // The total used time is cut to an int and scaled by 1000 into a long; for example, 90
            // becomes 90000.
            intent.putExtra("UsedTime", ExamineHelper.getTotalUsedTime().intValue() * 1000L);
            intent.putExtra("Type", 3);
            intent.putExtra(getString(R.string.key_is_high), true);
            intent.putExtra("justReport", true);
            startActivity(intent);
        } else {//继续或重新考试
            Intent intent = new Intent(this, QuestionExamineActivityV2.class );
            intent.putExtra("Paper", special);
            intent.putExtra("QuestionKey", key);
            intent.putExtra("Smart",false);
            intent.putExtra("Type", 3);
            intent.putExtra(getString(R.string.key_is_high), true);
            startActivity(intent);
        }
    }

    @Override
    public void onCode(String errorCode) {
        // Once an exam action has been chosen, the error is toasted and the progress dialog
        // hidden; before that, the error goes to the loading view.
        if(-1 < mSelectAction) {
            mExamsDialog.hide();
            MessageUtil.makeErrorToast(errorCode);
        } else {
            online_loading_ctrl.error(errorCode);
        }
    }

    /**
     * 收到广播后更新当前选中试卷的等级和状态
     * @param currentLevel
     */
    public void setCurrentLevel(int currentLevel, int status) {
        // Relies on mSelectPosition still indexing the same paper in the current adapter; the
        // converted level replaces the paper's score.
        final HighExam exam = mHighExamsAdapter.getItem(mSelectPosition);
        exam.setScore(currentLevel);
        exam.setStatus(status);
        mHighExamsAdapter.notifyDataSetChanged();
    }

    static class HighReceiver extends BroadcastReceiver {
        /**
         * A weak reference, so the registered receiver does not keep the activity reachable.
         */
        private WeakReference<Activity> activityWeakReference;

        public HighReceiver(Activity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            HighExamsMainActivity activity = (HighExamsMainActivity) activityWeakReference.get();
            if (activity != null && !activity.isFinishing()) {
                // Missing extras read as -1; HighExamsPresenterImpl.getLevel turns the score into
                // a level before it is stored.
                int score = intent.getIntExtra(context.getString(R.string.key_exams_score), -1);
                int status = intent.getIntExtra(context.getString(R.string.key_exams_status), -1);
                activity.setCurrentLevel(HighExamsPresenterImpl.getLevel(score), status);
            }
        }
    }

    /**
     * 构造交卷信息
     */
    private ArrayList<AnswerSheetBean> buildAnswerSheet(Long mQuestionKey) {
        Map<String, List<QuestionInfoBean>> mInfoMap = ExamineHelper.getInfo(mQuestionKey);
        List<QuestionInfoBean> mInfoList = new ArrayList<>();
        // All per-group lists are joined in the map's iteration order; a null or empty map yields
        // an empty sheet.
        if (mInfoMap != null && !mInfoMap.isEmpty()) {
            for (List<QuestionInfoBean> l : mInfoMap.values()) {
                mInfoList.addAll(l);
            }
        }
        int size = mInfoList.size();
        ArrayList<AnswerSheetBean> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            QuestionInfoBean info = mInfoList.get(i);
            AnswerSheetBean bean = new AnswerSheetBean();
            bean.setQid(info.getQid());
            bean.setAnswer(info.getMyAnswer());
            Integer time = info.getUsedTime();
            // The server keeps the seconds the exam sent.
            bean.setUsedTime(time);
            list.add(bean);
        }
        return list;
    }
}
