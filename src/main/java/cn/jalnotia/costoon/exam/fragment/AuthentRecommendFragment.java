/*
 * Shows a pull-to-refresh list of exam papers, either practice papers or expounding papers
 * depending on the isExpounding argument, with an advert strip and, when isMock is set, a mock
 * header above the rows. initData asks the presenter for a list, and results come back through the
 * AuthentRecommendView methods, which fill the matching adapter and the loading view. Tapping a
 * row asks the presenter for that paper's questions. The data callbacks then open the answering or
 * report activity, or the expounding screen after a timed or untimed choice. initView must run
 * before initData, because it creates the presenter and the adapters.
 */
package cn.jalnotia.costoon.exam.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jalnotia.bean.Adsense;
import cn.jalnotia.bean.ExamPaper;
import cn.jalnotia.bean.ExamSpecial;
import cn.jalnotia.bean.ExpoundingData;
import cn.jalnotia.costoon.adverttask.adapter.ExAdvertViewPagerAdapter;
import cn.jalnotia.costoon.adverttask.presenter.impl.AdvertPresenterImpl;
import cn.jalnotia.costoon.adverttask.view.ExAdvertView;
import cn.jalnotia.costoon.adverttask.view.IAdvertView;
import cn.jalnotia.costoon.exam.QuestionExamineActivityV2;
import cn.jalnotia.costoon.exam.QuestionExamineReportActivityV2;
import cn.jalnotia.costoon.exam.adapter.AuthentRecomendExpoundingListAdapter;
import cn.jalnotia.costoon.exam.adapter.AuthentRecomendListAdapter;
import cn.jalnotia.costoon.exam.entity.ExamSL;
import cn.jalnotia.costoon.exam.presenter.AuthentRecommendPresenter;
import cn.jalnotia.costoon.exam.presenter.impl.AuthentRecommendPresenterImpl;
import cn.jalnotia.costoon.exam.view.AuthentRecommendView;
import cn.jalnotia.costoon.exam.view.MockRecordDialog;
import cn.jalnotia.costoon.sl.ExamAuthenticExpoundingDataActivity;
import cn.jalnotia.costoon.view.OnlineLoadingView;
import cn.jalnotia.costoon.view.PullDownListView;
import cn.jalnotia.guokao.R;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.support.bean.AnswerSheetBean;
import cn.jalnotia.support.bean.QuestionInfoBean;
import cn.jalnotia.utils.AlertDialogUtils;
import cn.jalnotia.utils.AnswerSheetHelper;
import cn.jalnotia.utils.CustomAlertDialog;
import cn.jalnotia.utils.DensityUtil;
import cn.jalnotia.utils.ExamPaperHelper;
import cn.jalnotia.utils.ExamineHelper;
import cn.jalnotia.utils.MessageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AuthentRecommendFragment extends AuthentFragment implements AdapterView.OnItemClickListener, MockRecordDialog.BtnOnclickListener, AuthentRecommendView, IAdvertView {
    /**
     * mCategory2 selects the category for list loads and for the advert adapter. mType is read
     * from the "type" argument and is only forwarded as the "Type" extra to the answering and
     * report activities.
     */
    private int mCategory2, mType;
    private PullDownListView mRefreshLayout;
    /**
     * True only between a pull-down refresh and the next list result. While it is set, the
     * progress callbacks skip the full-screen loading view, and initRefreshLayout knows to close
     * the pull header.
     */
    private boolean mIsRefreshing;
    /**
     * Cleared by the first list result, whether it succeeds or fails. Until then pull-to-refresh
     * stays disabled and the host listener has not been told.
     */
    private boolean isFirstLoad = true;
    private ListView mList;
    private AuthentRecomendListAdapter mAdapter;
    private OnlineLoadingView mLoadingView;
    private AuthentRecommendPresenter mPresenter;
    /**
     * The expounding paper tapped last. The dialog in showExpoundingData reads its name, id and
     * time limit when a button is pressed.
     */
    ExamPaper examPaper;
    private View mHeader;
    private boolean isMock;
    private ExAdvertView adsense;
    private MockRecordDialog dialog;
    /**
     * The practice paper tapped last, read again by btnClick and showExamineData after the dialog
     * or the network round trip.
     */
    ExamSpecial currentExamS;
    /**
     * Progress dialog shared by both question-loading paths; each data or failure callback
     * dismisses it.
     */
    private AlertDialog progress;

    private static final int REQUESTQUESTION = 0;
    private OnFirstCompleteListener firstListener;

    /**
     * Implemented by a host activity that wants to know when the first list load has finished;
     * onAttach picks it up.
     */
    public interface OnFirstCompleteListener {
        void requestComplete();
    }

    /**
     * Pull-down reloads the whole list. Load-more is turned off in initView, so onLoadMore does
     * nothing.
     */
    PullDownListView.OnRefreshListioner mOnRefreshListener = new PullDownListView.OnRefreshListioner() {
        @Override
        public void onRefresh() {
            mIsRefreshing = true;
            initData();
        }

        @Override
        public void onLoadMore() {

        }
    };

    /**
     * Holds the "mType" argument (expoundType in newInstance). This is the value both list loads
     * send to the presenter, unlike mType above.
     */
    private int type;
    private AuthentRecomendExpoundingListAdapter mAdapter1;
    private boolean isExpounding;

    /**
     * The argument keys cross over: the type parameter is stored under "type" and read into mType,
     * while expoundType is stored under "mType" and read into type.
     */
    public static AuthentRecommendFragment newInstance(int category, int type, int expoundType, boolean isExpoundning) {
        AuthentRecommendFragment f = new AuthentRecommendFragment();
        Bundle bdl = new Bundle();
        bdl.putInt("category2", category);
        bdl.putInt("type", type);
        bdl.putInt("mType", expoundType);
        bdl.putBoolean("isExpounding", isExpoundning);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCategory2 = getArguments().getInt("category2");
        mType = getArguments().getInt("type");
        type = getArguments().getInt("mType");
        isExpounding = getArguments().getBoolean("isExpounding", false);
        // Only ExamMockServantActivity's arguments set "isMock", which adds the mock header;
        // newInstance leaves it false.
        isMock = getArguments().getBoolean("isMock");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only hosts that implement the interface get the first-load callback; for any other host
        // firstListener stays null.
        if (activity instanceof OnFirstCompleteListener) {
            firstListener = (OnFirstCompleteListener) activity;
        }
    }

    @Override
    public View inflater(LayoutInflater inflater, ViewGroup container) {
        // The mock header is inflated without a parent so initView can add it as a list header; it
        // is attached only when isMock is set.
        mHeader = inflater.inflate(R.layout.header_exam_mock, null);
        return inflater.inflate(R.layout.fragment_exam_authent, container, false);
    }

    @Override
    public void initView(View view) {
        mRefreshLayout = (PullDownListView) view.findViewById(R.id.refresh_layout);
        mRefreshLayout.setMore(false);
        mRefreshLayout.setHasMore(false);
        mRefreshLayout.setAutoLoadMore(false);
        mRefreshLayout.setRefreshListioner(mOnRefreshListener);
        mList = (ListView) view.findViewById(R.id.list);
        mList.setOnItemClickListener(this);
        mList.setSelector(android.R.color.transparent);
        mList.setDivider(null);
        mLoadingView = (OnlineLoadingView) view.findViewById(R.id.online_loading_ctrl);
        mLoadingView.setReloadOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                initData();
            }
        });

        // 广告
        adsense = new ExAdvertView(getActivity());
        // The advert header starts one pixel tall, so a strip with no adverts takes no space;
        // getAdsense resizes it once adverts arrive.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1);
        adsense.setLayoutParams(params);
        // Headers are added before setAdapter, so the list wraps the adapter with its headers; the
        // advert strip sits above the mock header.
        mList.addHeaderView(adsense);
        if (isMock) {
            mList.addHeaderView(mHeader);
        }
        if (isExpounding) {
            mAdapter1 = new AuthentRecomendExpoundingListAdapter(mContext);
            mList.setAdapter(mAdapter1);
        } else {
            mAdapter = new AuthentRecomendListAdapter(mContext);
            mList.setAdapter(mAdapter);
        }

        AdvertPresenterImpl impl = new AdvertPresenterImpl(this);
        // Adverts are requested with 902, the application's category and 0; the results come back
        // through getAdsense.
        impl.get(902, MotoonApplication.getCategory(), 0);

        mPresenter = new AuthentRecommendPresenterImpl(this);
    }

    @Override
    public void initData() {
        // Both branches pass type, the expound-type argument, not mType.
        if (isExpounding) {
            mPresenter.loadExpoundingLists(mCategory2, type);
        } else
            mPresenter.loadExamineLists(mCategory2, type);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the advert view's handler when the fragment is destroyed; adsense is always
        // created in initView.
        adsense.removeHandler();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isExpounding) {
            // parent.getAdapter() is the header-wrapping adapter, so positions count the headers
            // and a tapped header yields a null item, which the null checks skip.
            examPaper = (ExamPaper) parent.getAdapter().getItem(position);
            if (examPaper != null) {
                mPresenter.doExpounding(examPaper.getId());
            }

        } else {
            currentExamS = (ExamSpecial) parent.getAdapter().getItem(position);
            if (currentExamS != null) {
                // A non-null, non-negative status opens the record dialog, and btnClick handles
                // the user's choice. A null or negative status starts a fresh attempt at once with
                // mode 0.
                if (currentExamS.getStatus() != null && currentExamS.getStatus() >= 0) {
                    dialog = new MockRecordDialog(mContext, R.style.dialog);
                    dialog.show();
                    dialog.setStatus(currentExamS.getStatus());
                    dialog.setmListener(this);
                } else {
                    mPresenter.doExamine(currentExamS.getPaperID(), 0);
                }
            }
        }
    }

    @Override
    public void btnClick(int id) {
        // btn_1 requests mode 1, which showExamineData turns into a report view when the status is
        // 1. btn_2 requests mode 0, a normal attempt.
        if (id == R.id.btn_1) {
            if (mPresenter != null)
                mPresenter.doExamine(currentExamS.getPaperID(), 1);
        } else if (id == R.id.btn_2) {
            if (mPresenter != null)
                mPresenter.doExamine(currentExamS.getPaperID(), 0);
        }
    }

    /**
     * Runs on every list result or failure. It notifies the host once, on the first result,
     * re-enables the pull-to-refresh that the progress callbacks disabled, and closes the pull
     * header only if a pull started this load.
     */
    private void initRefreshLayout() {
        if (isFirstLoad) {
            if (firstListener != null) {
                firstListener.requestComplete();
            }
            isFirstLoad = false;
        }

        mRefreshLayout.setEnabled(true);
        mRefreshLayout.sethasBottomBar(false);
        if (mIsRefreshing) {
            mIsRefreshing = false;
            mRefreshLayout.onRefreshComplete();
        }
    }

    @Override
    public void showExpoundingListProgress() {
        if (isFirstLoad) {
            mRefreshLayout.setEnabled(false);
        }

        // During a pull refresh the pull header already shows progress, so the loading view is
        // left alone.
        if (!mIsRefreshing) {
            mLoadingView.setData("正在努力加载…", R.drawable.loading_run_anim, false);
        }

    }

    @Override
    public void addExpoundingLists(List<ExamSL> result) {
        initRefreshLayout();
        if (result != null && result.size() > 0 ) {
            // Each ExamSL becomes an ExamPaper holding only its id, name and total time, which is
            // all the row tap and the start dialog read.
            List<ExamPaper> paperlist = new ArrayList<>();
            for (int i = 0; i < result.size(); i++) {
                ExamPaper paper = new ExamPaper();
                paper.setId(Integer.valueOf(result.get(i).getId()));
                paper.setDisplayName(result.get(i).getDisplayName());
                paper.setTotalTime(result.get(i).getTotalTime());
                paperlist.add(paper);
            }
            // The adapter is cleared first so a refresh replaces the rows instead of appending to
            // them. A null or empty result leaves the old rows and shows the not-found view.
            mAdapter1.clear();
            mAdapter1.addList(paperlist);
            mLoadingView.hideAllView();
        } else {
            mLoadingView.setData(R.string.message_not_found, R.drawable.img_notice, false);
        }

    }

    @Override
    public void showExpoundingListsFailMsg(String error) {
        initRefreshLayout();
        mLoadingView.error(error);
    }

    @Override
    public void showExamineListProgress() {
        if (isFirstLoad) {
            mRefreshLayout.setEnabled(false);
        }

        if (!mIsRefreshing) {
            mLoadingView.setData("正在努力加载…", R.drawable.loading_run_anim, false);
        }
    }

    @Override
    public void addExamineLists(List<ExamSpecial> result) {
        initRefreshLayout();
        if (result != null && result.size() > 0) {
            mAdapter.clear();
            mAdapter.addList(result);
            mLoadingView.hideAllView();
        } else {
            mLoadingView.setData(R.string.message_not_found, R.drawable.img_notice, false);
        }
    }

    @Override
    public void showExamineListsFailMsg(String error) {
            initRefreshLayout();
            mLoadingView.error(error);
    }

    @Override
    public void showExpoundingDataProgress() {
        // A dialog left over from an earlier tap is dismissed before a new one replaces the
        // reference.
        if (progress != null) {
            progress.dismiss();
        }
        progress = AlertDialogUtils.showProgress(getActivity(), "正在出题…");
    }

    @Override
    public void showExpoundingData(final ExpoundingData result) {
        if (progress != null)
            progress.dismiss();
        if (result == null) {
            MessageUtil.showToastWithPicture(getActivity(), R.string.message_c00005, R.drawable.img_notice);
        } else {
            // Both lists must hold at least one item, because the expounding screen receives them
            // as extras.
            if (result.getMateriaList() == null || result.getQuestionList() == null || result.getMateriaList().size() < 1 || result.getQuestionList().size() < 1) {
                MessageUtil.showToastWithPicture(getActivity(), "数据不正确", R.drawable.img_notice);
                return;
            }
            // Both buttons start the same screen with type 2. The OK button also adds "limit" true
            // and the paper's total time; the cancel button starts it with no limit.
            CustomAlertDialog dialog = new CustomAlertDialog(getActivity()) {
                @Override
                public void buttonCancel() {
                    Intent intent = new Intent(getActivity(), ExamAuthenticExpoundingDataActivity.class);
                    intent.putExtra("name", examPaper.getDisplayName());
                    intent.putExtra("question", result.getQuestionList());
                    intent.putExtra("materia", result.getMateriaList());
                    intent.putExtra("type", 2);
                    intent.putExtra("examPaperId", examPaper.getId());
                    startActivity(intent);
                    cancel();
                }

                @Override
                public void buttonOK() {
                    Intent intent = new Intent(getActivity(), ExamAuthenticExpoundingDataActivity.class);
                    intent.putExtra("name", examPaper.getDisplayName());
                    intent.putExtra("question", result.getQuestionList());
                    intent.putExtra("materia", result.getMateriaList());
                    intent.putExtra("type", 2);
                    intent.putExtra("limit", true);
                    intent.putExtra("time", examPaper.getTotalTime());
                    intent.putExtra("examPaperId", examPaper.getId());
                    startActivity(intent);
                    cancel();
                }

                @Override
                public void onCancel() {
                    cancel();
                }
            };
            dialog.show();
            // The message shows the paper's total time as minutes; a total of 120 reads as a
            // 120-minute limit.
            dialog.setMessage("作答正式开始，\n您是否要按考试规定时限作答?\n本套试卷限时" + examPaper.getTotalTime() + "分钟");
            dialog.setButtonCancel("不限时作答");
            dialog.setButtonOK("限时作答");
            dialog.setGravityLeft(true);
        }
    }

    @Override
    public void showExpoundingDataFailMsg(String error) {
        if (progress != null)
            progress.dismiss();
        MessageUtil.error(getActivity(), error);
    }

    @Override
    public void showExamineDataProgress() {
        // Closes the record dialog that led to this request before showing progress.
        if (dialog != null) {
            dialog.dismiss();
        }
        progress = AlertDialogUtils.showProgress(mContext, "正在出题…");
    }

    @Override
    public void showExamineData(String result, int type) {
        if (progress != null)
            progress.dismiss();

        if (result == null) {
            MessageUtil.showToastWithPicture(mContext, R.string.message_c00005, R.drawable.img_notice);
        } else {
            // The raw result is parsed. The returned key identifies the parsed questions for
            // ExamineHelper and for the started activity; null means there are no usable
            // questions.
            Long mQuestionKey = ExamineHelper.parseExamineAuthenticV2(result);
            if (mQuestionKey == null) {
                MessageUtil.showToastWithPicture(mContext, "该题库正在整理中，敬请期待!", R.drawable.img_notice);
            } else if (type == 1 && currentExamS.getStatus() == 1) {
                List<AnswerSheetBean> list = buildAnswerSheet(mQuestionKey);
                long answerKey = AnswerSheetHelper.put(list);
                Intent intent = new Intent(mContext, QuestionExamineReportActivityV2.class);
                intent.putExtra("Paper", currentExamS);
                intent.putExtra("QuestionKey", mQuestionKey);
                intent.putExtra("AnswerKey", answerKey);
                // The total used time is multiplied by a long 1000, so 3600 becomes 3600000 and
                // large totals cannot overflow int arithmetic.
                intent.putExtra("UsedTime", ExamineHelper.getTotalUsedTime() * 1000l);
                intent.putExtra("Type", mType);
                intent.putExtra("justReport",true);
                startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, QuestionExamineActivityV2.class);
                intent.putExtra("Paper", currentExamS);
                intent.putExtra("QuestionKey", mQuestionKey);
                intent.putExtra("Smart", false);
                intent.putExtra("Type", mType);
                // Started for a result so that onActivityResult can reload the list when the
                // screen finishes with RESULT_OK. The raw result is then cached under the paper
                // ID.
                startActivityForResult(intent, REQUESTQUESTION);
                ExamPaperHelper.put(currentExamS.getPaperID(), result);
            }
        }
    }

    @Override
    public void showExamineDataFailMsg(String error) {
        if (progress != null)
            progress.dismiss();
        MessageUtil.error(getActivity(), error);
    }

    /**
     * Flattens every question list in ExamineHelper's info map for the key into one list, in the
     * map's value order. Each question becomes an answer-sheet entry with its id, the user's
     * answer and the used time. A missing map gives an empty sheet.
     */
    private ArrayList<AnswerSheetBean> buildAnswerSheet(Long mQuestionKey) {
        Map<String, List<QuestionInfoBean>> mInfoMap = ExamineHelper.getInfo(mQuestionKey);
        List<QuestionInfoBean> mInfoList = new ArrayList<>();
        if (mInfoMap != null) {
            for (List<QuestionInfoBean> l : mInfoMap.values()) {
                mInfoList.addAll(l);
            }
        }
        if (null == mInfoList)
            return null;
        int size = mInfoList.size();
        ArrayList<AnswerSheetBean> list = new ArrayList<>(size);
        //转换成答案解析需要的数据格式
        for (int i = 0; i < size; i++) {
            QuestionInfoBean info = mInfoList.get(i);
            AnswerSheetBean bean = new AnswerSheetBean();
            bean.setQid(info.getQid());
            bean.setAnswer(info.getMyAnswer());
            Integer time = info.getUsedTime();
            // A question with no recorded time counts as 0.
            if (time == null) {
                bean.setUsedTime(0);
            } else {
                // The server keeps the seconds the exam sent.
                bean.setUsedTime(time.intValue());
            }
            list.add(bean);
        }
        return list;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the answering screen reloads the list; backing out leaves
        // the list as it is.
        if (REQUESTQUESTION == requestCode && Activity.RESULT_OK == resultCode) {
            initData();
        }
    }

    @Override
    public void getAdsense(List<Adsense> list) {
        // The strip grows from its one-pixel placeholder to 112dp, converted to pixels for this
        // screen.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getActivity(), 112));
        adsense.setLayoutParams(params);
        // With exactly one advert there is nothing to page through, so the indicator is hidden.
        if (list.size() == 1) {
            adsense.setIndicatorVisibile(false);
        }
        // The pager uses the child fragment manager, so the advert pages belong to this fragment.
        adsense.setAdapter(new ExAdvertViewPagerAdapter(super.getChildFragmentManager(), list, mCategory2));
    }

    @Override
    public void onCode(String code) {

    }
}
