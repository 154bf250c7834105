/*
 * Shows a paged list of practice questions for one category and opens a tapped question in a
 * detail screen. onCreate reads the category name and id from the intent, sets up the list, the
 * pull-down listener and a custom action bar, then starts ExpoundingListTask for page 1. The
 * refresh and load-more callbacks set mPage and the mIsRefreshing/mIsLoadingMore flags before
 * creating a new task, and that task's callbacks clear the flags and switch paging on or off. A
 * row tap stores the question and title in fields and starts ExamExpoundingTask, whose reply is
 * passed on with them to ExamAuthenticExpoundingDataActivity. The activity is registered with
 * CacheUtils under "practice" while it lives.
 */
package cn.jalnotia.costoon.exam;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalnotia.bean.ExpoundingPracticeData;
import cn.jalnotia.bean.Question;
import cn.jalnotia.bean.QuestionData;
import cn.jalnotia.common.BaseActivity;
import cn.jalnotia.costoon.sl.ExamAuthenticExpoundingDataActivity;
import cn.jalnotia.costoon.sl.adapter.ExpoundingListAdapter;
import cn.jalnotia.costoon.view.OnlineLoadingView;
import cn.jalnotia.costoon.view.PullDownListView;
import cn.jalnotia.guokao.R;
import cn.jalnotia.network.Request;
import cn.jalnotia.utils.AlertDialogUtils;
import cn.jalnotia.utils.CacheUtils;
import cn.jalnotia.utils.MessageUtil;
import cn.jalnotia.utils.UrlHelper;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ExpoundingListActivityV2 extends BaseActivity implements
        AdapterView.OnItemClickListener {
    /**
     * Rows asked for per request; a reply with fewer rows than this turns paging off.
     */
    private static final int PAGESIZE = 10;
    private OnlineLoadingView mLoadingView;
    private String mTags;
    private int mCategoryId;
    private ListView stickyList;
    private PullDownListView mRefreshLayout;
    /**
     * 1-based page number sent as "page": onRefresh resets it to 1, onLoadMore raises it before
     * the request, and a failed load-more lowers it again.
     */
    private int mPage = 1;
    private boolean mIsLoadingMore;
    /**
     * While true, the next task answer clears the adapter before adding rows, so the list is
     * replaced rather than appended to.
     */
    private boolean mIsRefreshing;
    private ExpoundingListAdapter mAdapter;
    private ExpoundingListTask mTask;

    private AlertDialog progress;
    private ActionBar.LayoutParams lp;

    private View actionbarLayout;
    private ImageButton mImgButtonBack;
    private ImageButton mImgButtonHome;
    private TextView mtxtCenter;
    private ExamExpoundingTask mExamExpoundingTask;
    Question bean;
    String mTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_book_tag);
        // onDestroy removes the same "practice" key.
        CacheUtils.setExpoundingActivity("practice", this);
        Intent intent = getIntent();
        mTags = intent.getStringExtra("name");
        // Defaults to 0 when the extra is absent; sent as categoryId in every list request.
        mCategoryId = intent.getIntExtra("categoryId", 0);
        mLoadingView = (OnlineLoadingView) findViewById(R.id.online_loading_ctrl);
        mLoadingView.setReloadOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A retry from the loading view reuses mPage and both flags as they stand.
                mTask = new ExpoundingListTask();
                mTask.execute();
            }
        });
        mRefreshLayout = (PullDownListView) findViewById(R.id.refresh_layout);
        // Paging stays off until a page arrives with at least PAGESIZE rows.
        mRefreshLayout.setHasMore(false);
        mRefreshLayout.setAutoLoadMore(true);
        mRefreshLayout.setRefreshListioner(mOnRefreshListener);
        stickyList = (ListView) findViewById(R.id.list);
        stickyList.setOnItemClickListener(this);
        stickyList.setDivider(null);
        stickyList.setSelector(android.R.color.transparent);
        if (mAdapter == null) {
            mAdapter = new ExpoundingListAdapter(this, mTags);
        }
        stickyList.setAdapter(mAdapter);

        final ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayShowCustomEnabled(true);
        actionbarLayout = LayoutInflater.from(this).inflate(
                R.layout.action_bar_new, null);

        lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,
                ActionBar.LayoutParams.FILL_PARENT);
        actionbar.setCustomView(actionbarLayout, lp);
        mImgButtonBack = (ImageButton) actionbarLayout.findViewById(R.id.imagebutton_back);
        mImgButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mImgButtonHome = (ImageButton) actionbarLayout.findViewById(R.id.imagebutton_home);
        mImgButtonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mtxtCenter = (TextView) actionbarLayout.findViewById(R.id.textview_center);
        mtxtCenter.setText(mTags);
        mTask = new ExpoundingListTask();
        mTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTask != null) {
            mTask.cancel();
        }
        if(mExamExpoundingTask != null){
            mExamExpoundingTask.cancel();
        }
        CacheUtils.removeExpoundingActivity("practice");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Request parameters are read from mCategoryId and mPage in the constructor, so mPage must be
     * set before the task is created.
     */
    class ExpoundingListTask extends Request<QuestionData> {

        public ExpoundingListTask() {
            super(new TypeToken<QuestionData>() {
            }.getType());
            String url = UrlHelper.getApiUrl("api20/sl/getPracticeListV1");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("source", 1);
            params.put("categoryId", mCategoryId);
            params.put("page", mPage);
            params.put("pageSize", PAGESIZE);
            setRequest(Request.Method.POST, url, params);
        }

        @Override
        protected void onPreExecute() {
            mLoadingView.setData("正在努力加载…", R.drawable.loading_run_anim, false, mPage);
        }

        @Override
        protected void onPostExecute(QuestionData result) {
            // The adapter is cleared only once the refresh answer is in, so the old rows stay
            // visible while page 1 loads.
            if (mIsRefreshing) {
                mAdapter.clear();
                mIsRefreshing = false;
                mRefreshLayout.onRefreshComplete();
            }
            if (mIsLoadingMore) {
                mIsLoadingMore = false;
                mRefreshLayout.onLoadMoreComplete();
            }
            // A null or empty page ends paging; the not-found view shows only when no rows are
            // loaded.
            if (result == null || result.getQuestionList().size() <= 0) {
                mRefreshLayout.setHasMore(false);
                mRefreshLayout.setMore(false);
                // The adapter counts an empty list as one placeholder row, whose item is null.
                if (mAdapter.getItem(0) == null) {
                    mLoadingView.setData(R.string.message_not_found, R.drawable.img_notice, false,
                            mPage);
                } else {
                    mLoadingView.hideAllView();
                }
            } else {
                mAdapter.addQuestionList(result.getQuestionList());
                mLoadingView.hideAllView();
                // Example: 10 rows keep paging on and allow another onLoadMore; 7 rows, fewer than
                // PAGESIZE, turn it off.
                mRefreshLayout.setHasMore(result.getQuestionList().size() >= PAGESIZE);
                mRefreshLayout.setMore(result.getQuestionList().size() >= PAGESIZE);
            }

        }

        @Override
        protected void onError(String error) {
            // A failed refresh still empties the list. A failed load-more lowers mPage, so if page
            // 3 fails, mPage goes back to 2 and the next load-more asks for page 3 again.
            if (mIsRefreshing) {
                mAdapter.clear();
                mIsRefreshing = false;
                mRefreshLayout.onRefreshComplete();
            }
            if (mIsLoadingMore) {
                mIsLoadingMore = false;
                mPage -= 1;
                mRefreshLayout.onLoadMoreComplete();
            }
            MessageUtil.error(ExpoundingListActivityV2.this, error);
        }
    }

    /**
     * Both callbacks cancel any running list task before starting a new one.
     */
    PullDownListView.OnRefreshListioner mOnRefreshListener = new PullDownListView.OnRefreshListioner() {
        @Override
        public void onRefresh() {
            // Ignored during a refresh. A load-more in progress is ended first, so its flag cannot
            // make the page-1 answer run the load-more branch.
            if (!mIsRefreshing) {
                if (mIsLoadingMore) {
                    mRefreshLayout.onLoadMoreComplete();
                    mIsLoadingMore = false;
                }
                mPage = 1;
                mIsRefreshing = true;
                if (mTask != null) {
                    mTask.cancel();
                }
                mTask = new ExpoundingListTask();
                mTask.execute();
            }
        }

        @Override
        public void onLoadMore() {
            // Ignored during a refresh or another load-more, so mPage rises only once per request.
            if (!mIsRefreshing && !mIsLoadingMore) {
                mIsLoadingMore = true;
                mPage += 1;
                if (mTask != null) {
                    mTask.cancel();
                }
                mTask = new ExpoundingListTask();
                mTask.execute();
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // bean and mTitle are kept in fields because the detail task's onPostExecute reads them. A
        // second tap before the answer overwrites both. The number is the row's own 1-based one:
        // mTags "A" and position 3 give "A (4)".
        bean = (Question) parent.getItemAtPosition(position);
        mTitle = mTags + " (" + String.valueOf(position + 1) + ")";
        if (bean != null) {
            mExamExpoundingTask = new ExamExpoundingTask(bean.getId());
            mExamExpoundingTask.execute();
        }


    }

    /**
     * Loads one question's detail by id; the reply must hold a question and at least one material
     * before the detail screen opens.
     */
    private class ExamExpoundingTask extends Request<ExpoundingPracticeData> {
        int questionId;
        public ExamExpoundingTask(int questionId) {
            super(new TypeToken<ExpoundingPracticeData>() {
            }.getType());
            this.questionId = questionId;
            String url = UrlHelper.getApiUrl("api20/sl/getPracticeDetail");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("questionId", questionId);
            params.put("source", 1);
            setRequest(Request.Method.POST, url, params);
        }

        @Override
        protected void onPreExecute() {
            // The dialog is kept in a field so that both onPostExecute and onError can dismiss it.
            progress = AlertDialogUtils.showProgress(ExpoundingListActivityV2.this, "正在出题…");
        }

        @Override
        protected void onPostExecute(ExpoundingPracticeData result) {
            if (progress != null) {
                progress.dismiss();
            }
            if (result == null) {
                MessageUtil.showToastWithPicture(ExpoundingListActivityV2.this, R.string.message_c00005, R.drawable.img_notice);
            } else {
                // A null material list, a null question and an empty material list all lead to the
                // same error toast.
                if (result.getMateriaList() == null || result.getQuestion() == null
                        || result.getMateriaList().size() < 1) {
                    MessageUtil.showToastWithPicture(ExpoundingListActivityV2.this, "数据不正确", R.drawable.img_notice);
                } else {
                    ArrayList<Question> mList = new ArrayList<Question>();
                    mList.add(result.getQuestion());
                    Intent intent = new Intent(ExpoundingListActivityV2.this, ExamAuthenticExpoundingDataActivity.class);
                    // bean is the row tapped last; its paper's display name becomes the top title.
                    intent.putExtra("name", bean.getPaper().getDisplayName()); // 一级标题
                    intent.putExtra("title", mTitle); // 二级标题
                    intent.putExtra("question", mList);// 当前题目
                    intent.putExtra("materia", result.getMateriaList());// 材料
                    intent.putExtra("type", result.getQuestion().getSlType()); // 类别
                    // Carries the list row's question id, the same value sent as questionId.
                    intent.putExtra("examPaperId",bean.getId());
                    startActivity(intent);
                }
            }
        }

        @Override
        protected void onError(String error) {
            if (progress != null) {
                progress.dismiss();
            }
            MessageUtil.error(ExpoundingListActivityV2.this, error);
        }
    }
}
