/*
 * Shows a paged list of multi-video results for a tag and category from the launching intent, and
 * opens a video's details on tap. The presenter is asked for pages of 10 and answers through
 * getSearchList or showLoadFailMsg, while mIsRefreshing, mIsLoadingMore and mPage track which
 * request is out. Replies are merged without comparing their page number to mPage, and a failed
 * refresh empties the list.
 */
package cn.jalnotia.costoon.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jalnotia.bean.MultiVideo;
import cn.jalnotia.common.CustomActionBarActivityV2;
import cn.jalnotia.costoon.mydatabase.entity.MultiVideoPageBean;
import cn.jalnotia.costoon.search.adapter.MulitVideoSearchListAdapter;
import cn.jalnotia.costoon.search.presenter.MulitVideoSearchPresenter;
import cn.jalnotia.costoon.search.presenter.impl.MulitVideoSearchPresenterImpl;
import cn.jalnotia.costoon.search.view.MulitVideoSearchView;
import cn.jalnotia.costoon.video.VideoDetailsActivity;
import cn.jalnotia.costoon.view.OnlineLoadingView;
import cn.jalnotia.costoon.view.PullDownListView;
import cn.jalnotia.guokao.R;

import com.nostra13.universalimageloader.core.ImageLoader;

public class MulitVideoSearchListActivity extends CustomActionBarActivityV2
        implements AdapterView.OnItemClickListener, MulitVideoSearchView {

    private ListView stickyList;
    private String mTags;
    private MulitVideoSearchListAdapter mAdapter;
    private MulitVideoSearchPresenter mPresenter;
    private int mCategory;
    private boolean mIsRefreshing, mIsLoadingMore;
    private PullDownListView mRefreshLayout;
    private OnlineLoadingView mLoadingView;
    protected ImageLoader imageLoader;

    private static final int PAGESIZE = 10;

    private int mPage = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mulvideo_tag_new);

        Intent intent = getIntent();
        mTags = intent.getStringExtra("Tag");
        // Category is read from the "Category" extra and is 0 when the extra is absent.
        mCategory = intent.getIntExtra("Category", 0);

        mLoadingView = (OnlineLoadingView) findViewById(R.id.online_loading_ctrl);
        mLoadingView.setReloadOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry goes through onRefresh, which starts a new load only when no load-more is
                // pending.
                mOnRefreshListener.onRefresh();
            }
        });
        mRefreshLayout = (PullDownListView) findViewById(R.id.refresh_layout);
        // Load-more starts off and is switched on only by a reply that shows more records remain.
        mRefreshLayout.setMore(false);
        mRefreshLayout.setHasMore(false);
        mRefreshLayout.setAutoLoadMore(true);
        mRefreshLayout.setRefreshListioner(mOnRefreshListener);

        stickyList = (ListView) findViewById(R.id.list);
        stickyList.setOnItemClickListener(this);
        stickyList.setSelector(android.R.color.transparent);

        if (mAdapter == null) {
            mAdapter = new MulitVideoSearchListAdapter(this);
        }

        stickyList.setAdapter(mAdapter);

        setActionBarTitle(mTags);
        setActionBarBack(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MulitVideoSearchListActivity.this.finish();
            }
        });



        mPresenter = new MulitVideoSearchPresenterImpl(MulitVideoSearchListActivity.this);
        mPresenter.loadMulitVideoSearch(mPage, PAGESIZE, mCategory, mTags);

    }




    PullDownListView.OnRefreshListioner mOnRefreshListener = new PullDownListView.OnRefreshListioner() {

        @Override
        public void onRefresh() {
            // When a load-more is pending, this call only closes its indicator and clears its
            // flag. No refresh is sent and mPage keeps its advanced value, so a second pull is
            // needed to reload page 1. The load-more's reply, if it still arrives, is appended by
            // getSearchList.
            if (!mIsRefreshing) {
                if (mIsLoadingMore) {
                    mRefreshLayout.onLoadMoreComplete();
                    mIsLoadingMore = false;
                } else {
                    mPage = 1;
                    mIsRefreshing = true;
                    mPresenter.loadMulitVideoSearch(mPage, PAGESIZE, mCategory, mTags);
                }
            }

        }

        @Override
        public void onLoadMore() {
            // Only one request runs at a time. mPage advances before the request and is stepped
            // back by showLoadFailMsg if the request fails.
            if (!mIsRefreshing && !mIsLoadingMore) {
                mIsLoadingMore = true;
                mPage = mPage + 1;
                mPresenter.loadMulitVideoSearch(mPage, PAGESIZE, mCategory, mTags);
            }
        }

    };


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    public void showLoadProgress() {
        // The full-screen loading view is used only when neither pull action is showing its own
        // indicator.
        if (!mIsRefreshing && !mIsLoadingMore) {
            mLoadingView.loading();
        }
    }

    @Override
    public void getSearchList(MultiVideoPageBean result) {
        // Any reply ends whichever request is marked pending. A refresh reply first empties the
        // list.
        if (mIsRefreshing) {
            mAdapter.clear();
            mIsRefreshing = false;
            mRefreshLayout.onRefreshComplete();
        }
        if (mIsLoadingMore) {
            mIsLoadingMore = false;
            mRefreshLayout.onLoadMoreComplete();
        }

        // Rows are passed to updateList. A null or empty reply shows the error view with the fixed
        // code.
        if (result != null && result.getRecords() != null && result.getRecords().size() > 0) {
               mAdapter.updateList(result.getRecords());
               mLoadingView.finish();

            // More pages remain while total > pageNo × pageSize. For example, total 10, page 1 and
            // size 10 give 10 > 10, which is false, so load-more turns off.
            mRefreshLayout.setHasMore(result.getTotal() > result.getPageNo() * result.getPageSize());
            mRefreshLayout.setMore(result.getTotal() > result.getPageNo() * result.getPageSize());

        } else {
            mLoadingView.error("I00199");
        }

    }

    @Override
    public void showLoadFailMsg(String error) {
        // A failed refresh empties the list before showing the error. A failed load-more steps
        // mPage back so the same page is requested again.
        if (mIsRefreshing) {
            mAdapter.clear();
            mIsRefreshing = false;
            mRefreshLayout.onRefreshComplete();
        }
        if (mIsLoadingMore) {
            mIsLoadingMore = false;
            mPage = mPage - 1;
            mRefreshLayout.onLoadMoreComplete();
        }
        mLoadingView.error(error);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the video's ID is passed on, under "MultiVideoID".
        MultiVideo bean = (MultiVideo) parent.getItemAtPosition(position);
        if (bean != null) {
            Intent intent = new Intent(this, VideoDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("MultiVideoID", bean.getID());
            intent.putExtras(bundle);
            startActivity(intent);
        }

    }

}
