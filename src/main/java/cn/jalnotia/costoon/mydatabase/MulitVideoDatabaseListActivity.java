/*
 * Shows a paged list of multi-videos for one category id, with an advert pager as the list header;
 * the TYPE extra picks a point query or a subject query. onCreate reads the extras, wires the
 * views, requests the adverts and asks the presenter for page 1. The pull-down listener then asks
 * for page 1 again or for the next page. The presenter answers through getMultiVideosPageById or
 * showLoadFailMsg, which read mPage and the two flags to decide whether to clear, append or drop a
 * reply. Tapping a row opens VideoDetailsActivity for that video.
 */
package cn.jalnotia.costoon.mydatabase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jalnotia.bean.Adsense;
import cn.jalnotia.bean.MultiVideo;
import cn.jalnotia.common.CustomActionBarActivityV2;
import cn.jalnotia.costoon.adverttask.adapter.ExAdvertViewPagerAdapter;
import cn.jalnotia.costoon.adverttask.presenter.impl.AdvertPresenterImpl;
import cn.jalnotia.costoon.adverttask.view.ExAdvertView;
import cn.jalnotia.costoon.adverttask.view.IAdvertView;
import cn.jalnotia.costoon.mydatabase.adapter.MulitVideoDatabaseListAdapter;
import cn.jalnotia.costoon.mydatabase.entity.MultiVideoPageBean;
import cn.jalnotia.costoon.mydatabase.presenter.MultiVideoDatabasePresenter;
import cn.jalnotia.costoon.mydatabase.presenter.impl.MultiVideoDatabasePresenterImpl;
import cn.jalnotia.costoon.mydatabase.view.MulitVideoDatabaseView;
import cn.jalnotia.costoon.video.VideoDetailsActivity;
import cn.jalnotia.costoon.view.OnlineLoadingView;
import cn.jalnotia.costoon.view.PullDownListView;
import cn.jalnotia.guokao.R;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.utils.DensityUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 视频资料库  视频列表
 */
public class MulitVideoDatabaseListActivity extends CustomActionBarActivityV2 implements AdapterView.OnItemClickListener, IAdvertView, MulitVideoDatabaseView {

    public static final String TYPE = "type";
    public static final String BOOKTYPE = "bookType";
    public static final String CATEGORY = "category";
    public static final String CATEGORYNAME = "categoryName";
    /**
     * The two values mType can take; each selects which presenter query is sent.
     */
    public static final int SUBJECT = 1;
    public static final int POINT = 0;
    /**
     * Sent with every request; the more-pages test uses the page size the reply reports.
     */
    public static final int PAGESIZE = 10;
    protected ImageLoader imageLoader;
    private ListView stickyList;
    private int mCategory;
    private ExAdvertView mAdView;
    private MulitVideoDatabaseListAdapter mAdapter;
    private OnlineLoadingView online_loading_ctrl;
    private PullDownListView mRefreshLayout;
    /**
     * One-based number of the page now expected; replies for any other page are dropped.
     */
    private int mPage = 1;
    private String mCategoryName = "";
    private int mType; //0知识点 1专题
    /**
     * Set while page 1 is reloaded; the matching reply clears the adapter before appending.
     */
    private boolean mIsRefreshing;
    /**
     * Set while a further page is loading; the matching reply or failure clears it.
     */
    private boolean mIsLoadingMore;
    private MultiVideoDatabasePresenter multiVideoDatabasePresenter;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mulitvideo_list);
        // Defaults to 0 if the extra is absent.
        mCategory = getIntent().getIntExtra(CATEGORY, 0);
        mCategoryName = getIntent().getStringExtra(getString(R.string.key_course_name));
        // Defaults to POINT when no type is passed.
        mType = getIntent().getIntExtra(TYPE, POINT);
        online_loading_ctrl = (OnlineLoadingView) findViewById(R.id.online_loading_ctrl);
        online_loading_ctrl.setReloadOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reload goes through onRefresh, so it sets mIsRefreshing and resets mPage to 1
                // like a pull.
                mOnRefreshListener.onRefresh();
            }
        });
        mRefreshLayout = (PullDownListView) findViewById(R.id.refresh_layout);
        // Load-more stays off until a reply shows there are more records.
        mRefreshLayout.setHasMore(false);
        mRefreshLayout.setAutoLoadMore(true);
        mRefreshLayout.setRefreshListioner(mOnRefreshListener);
        mAdView = new ExAdvertView(this);
        // The header starts 1 px high so it takes almost no space until getAdsense enlarges it.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1);
        mAdView.setLayoutParams(params);
        stickyList = (ListView) findViewById(R.id.list);
        stickyList.addHeaderView(mAdView);
        stickyList.setOnItemClickListener(this);
        stickyList.setDivider(null);
        stickyList.setSelector(android.R.color.transparent);



        if (mAdapter == null) {
            mAdapter = new MulitVideoDatabaseListAdapter(this);
        }
        stickyList.setAdapter(mAdapter);
        //请求广告
        new AdvertPresenterImpl(this).get(906,MotoonApplication.getCategory(),0);
        //初始化标题
        initActionBar();
        // Must exist before the first request below and before any refresh or reload uses it.
        multiVideoDatabasePresenter=new MultiVideoDatabasePresenterImpl(this);

        // This first load sets neither flag, so showProgress shows the full-screen loader and the
        // reply is simply appended; an mType other than 0 or 1 sends no request.
        if (mType == POINT) {
            multiVideoDatabasePresenter.getMultiVideosPageByPointId(mCategory, PAGESIZE, mPage);
        } else if (mType == SUBJECT) {
            multiVideoDatabasePresenter.getMultiVideosPageBySubjectId(mCategory, PAGESIZE,mPage);
        }
    }

    /**
     * 初始化标题
     */
    private void initActionBar() {
        setActionBarTitle(mCategoryName);
        setActionBarHelper(false, null, null);
        setActionBarBack(true, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    PullDownListView.OnRefreshListioner mOnRefreshListener = new PullDownListView.OnRefreshListioner() {

        @Override
        public void onRefresh() {
            // A refresh is ignored while another is running. It also ends any pending load-more,
            // whose late result is then dropped.
            if (!mIsRefreshing) {
                if (mIsLoadingMore) {
                    mRefreshLayout.onLoadMoreComplete();
                    mIsLoadingMore = false;
                }
                // Resetting the page before the request lets the page-1 reply pass the page check
                // in getMultiVideosPageById.
                mPage = 1;
                mIsRefreshing = true;
                if (mType == POINT) {
                    multiVideoDatabasePresenter.getMultiVideosPageByPointId(mCategory, PAGESIZE, mPage);
                } else if (mType == SUBJECT) {
                    multiVideoDatabasePresenter.getMultiVideosPageBySubjectId(mCategory, PAGESIZE,mPage);
                }

            }
        }

        @Override
        public void onLoadMore() {
            // Ignored while a refresh or another load-more is running, so only one further page is
            // fetched at a time.
            if (!mIsRefreshing && !mIsLoadingMore) {
                mIsLoadingMore = true;
                // Incremented before the request so the reply's page number matches;
                // showLoadFailMsg rolls it back on failure.
                mPage++;
                if (mType == POINT) {
                    multiVideoDatabasePresenter.getMultiVideosPageByPointId(mCategory, PAGESIZE,mPage);
                } else if (mType == SUBJECT) {
                    multiVideoDatabasePresenter.getMultiVideosPageBySubjectId(mCategory, PAGESIZE,mPage);
                }
            }
        }
    };


    @Override
    public void getAdsense(List<Adsense> adverts) {
        // The header grows from 1 px to 112 dp once adverts exist.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 112));
        mAdView.setLayoutParams(params);
        // A single advert needs no page indicator.
        if(adverts.size()==1){
            mAdView.setIndicatorVisibile(false);
        }
        ExAdvertViewPagerAdapter adapter = new ExAdvertViewPagerAdapter(getSupportFragmentManager(), adverts, mCategory);
        mAdView.setAdapter(adapter);


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pager's handler so it does not keep running after the activity is destroyed.
        mAdView.removeHandler();
    }

    @Override
    public void onCode(String code) {

    }

    @Override
    public void showProgress() {
        // The full-screen loader appears only when no refresh or load-more is running; pulls and
        // reloads show their own progress.
        if (!mIsRefreshing && !mIsLoadingMore) {
            online_loading_ctrl.loading();
        }
    }

    @Override
    public void getMultiVideosPageById(MultiVideoPageBean result) {
        // A reply for a page other than the one now expected belongs to an abandoned request.
        if (result != null && result.getPageNo() != mPage) {
            return;
        }
        // Old rows are cleared only when the new first page arrives, so they stay visible during a
        // refresh.
        if (mIsRefreshing) {
            mAdapter.clear();
            mIsRefreshing = false;
            mRefreshLayout.onRefreshComplete();
        }
        if (mIsLoadingMore) {
            mIsLoadingMore = false;
            mRefreshLayout.onLoadMoreComplete();
        }

        // A null or empty page, on load-more as well, puts the loader into the error state with
        // this code and leaves hasMore as it was.
        if (result != null && result.getRecords() != null && result.getRecords().size() > 0) {
            online_loading_ctrl.finish();
            mAdapter.addMultiVideoList(result.getRecords());
            // More pages exist while total exceeds the rows up to this page: total 25, page 2,
            // size 10 gives 25 > 20, so more; page 3 gives 25 > 30, so none.
            mRefreshLayout.setHasMore(result.getTotal() > result.getPageNo()*result.getPageSize());
            mRefreshLayout.setMore(result.getTotal() > result.getPageNo()*result.getPageSize());
        } else {
            online_loading_ctrl.error("I00199");
        }
    }

    @Override
    public void showLoadFailMsg(String msg) {
        // A failed refresh keeps the old rows, since the adapter is cleared only on success.
        if (mIsRefreshing) {
            mIsRefreshing = false;
            mRefreshLayout.onRefreshComplete();
        }
        if (mIsLoadingMore) {
            mIsLoadingMore = false;
            // Rolls the page back so the next load-more asks for the same page again.
            mPage--;
            mRefreshLayout.onLoadMoreComplete();
        }
        online_loading_ctrl.error(msg);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count the ad header; a ListView header added without data yields null here, so
        // the check below ignores taps on it.
        MultiVideo bean = (MultiVideo) parent.getItemAtPosition(position);
        if (bean != null) {
            Intent intent = new Intent(MulitVideoDatabaseListActivity.this, VideoDetailsActivity.class);
            Bundle bundle = new Bundle();
            // The details screen receives the video id and the category name under the same
            // course-name key used on entry.
            bundle.putInt("MultiVideoID", bean.getID());
            bundle.putString(getString(R.string.key_course_name), mCategoryName);
            intent.putExtras(bundle);
            startActivity(intent);
        }

    }

}
