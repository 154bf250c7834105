/*
 * Shows a paged list of books found for a tag and category read from the launching intent, and
 * opens a book's details when a row is tapped. Requests go through the presenter, which answers
 * through getSearchList or showLoadFailMsg. The flags mIsRefreshing and mIsLoadingMore, together
 * with mPage, decide which page is asked for and how a reply is merged into the list. A separate
 * loop of roughly one second, started by update(), copies download progress from DownLoadService
 * into the adapter.
 */
package cn.jalnotia.costoon.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jalnotia.bean.BookInfo;
import cn.jalnotia.common.CustomActionBarActivityV2;
import cn.jalnotia.costoon.book.BookDetailsActivity;
import cn.jalnotia.costoon.mydatabase.entity.BookPageBean;
import cn.jalnotia.costoon.search.adapter.BookSearchListAdapter;
import cn.jalnotia.costoon.search.presenter.BookSearchPresenter;
import cn.jalnotia.costoon.search.presenter.impl.BookSearchPresenterImpl;
import cn.jalnotia.costoon.search.view.BookSearchView;
import cn.jalnotia.costoon.view.OnlineLoadingView;
import cn.jalnotia.costoon.view.PullDownListView;
import cn.jalnotia.guokao.R;
import cn.jalnotia.service.DownLoadService;

import java.util.HashMap;
import java.util.Map;

public class BookSearchListActivity extends CustomActionBarActivityV2
        implements AdapterView.OnItemClickListener, BookSearchView {

    private ListView stickyList;
    private BookSearchListAdapter mAdapter;
    private BookSearchPresenter mPresenter;
    /**
     * Search text from the "Tag" extra, also shown as the action bar title.
     */
    private String mTags;
    private int mCategory;
    /**
     * At most one of these is true while a request is out, and each is cleared by whichever
     * callback answers it.
     */
    private boolean mIsRefreshing, mIsLoadingMore;
    private PullDownListView mRefreshLayout;
    private OnlineLoadingView mLoadingView;
    /**
     * Progress values keyed by string. Each poll replaces this with the service's own map, and it
     * is pushed to the adapter only when it is non-empty.
     */
    private Map<String, Long> mDownloadProgress = new HashMap<>();

    private static final int PAGESIZE = 10;

    /**
     * One-based number of the page last requested. onLoadMore moves it ahead before the reply
     * arrives.
     */
    private int mPage = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_book_tag);

        Intent intent = getIntent();
        mTags = intent.getStringExtra("Tag");
        // Category defaults to 0 when the extra is missing.
        mCategory = intent.getIntExtra("CategoryChoiceBean", 0);

        mLoadingView = (OnlineLoadingView) findViewById(R.id.online_loading_ctrl);
        // Retry in the error view runs the same path as a pull-down refresh and restarts from page
        // 1. The listener field already exists because instance fields are set before onCreate
        // runs.
        mLoadingView.setReloadOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mOnRefreshListener.onRefresh();
            }
        });
        mRefreshLayout = (PullDownListView) findViewById(R.id.refresh_layout);
        // Load-more stays off until a reply shows that more records remain beyond the pages
        // loaded.
        mRefreshLayout.setMore(false);
        mRefreshLayout.setHasMore(false);
        mRefreshLayout.setAutoLoadMore(true);
        mRefreshLayout.setRefreshListioner(mOnRefreshListener);

        stickyList = (ListView) findViewById(R.id.list);
        stickyList.setOnItemClickListener(this);
        stickyList.setDivider(null);
        stickyList.setSelector(android.R.color.transparent);

        if (mAdapter == null) {
            mAdapter = new BookSearchListAdapter(this);
        }

        stickyList.setAdapter(mAdapter);

        setActionBarTitle(mTags);
        setActionBarBack(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookSearchListActivity.this.finish();
            }
        });



        mPresenter = new BookSearchPresenterImpl(BookSearchListActivity.this);
        // Initial load of page 1. With neither flag set, showLoadProgress shows the full-screen
        // loading view for it.
        mPresenter.loadBookSearch(mPage, PAGESIZE, mCategory, mTags);

    }


    PullDownListView.OnRefreshListioner mOnRefreshListener = new PullDownListView.OnRefreshListioner() {

        @Override
        public void onRefresh() {
            // A refresh that arrives while a load-more is pending drops the load-more. Its
            // indicator is closed and mPage is reset to 1, so the page check in getSearchList
            // discards the load-more's late reply.
            if (!mIsRefreshing) {
                if (mIsLoadingMore) {
                    mRefreshLayout.onLoadMoreComplete();
                    mIsLoadingMore = false;
                }
                mPage = 1;
                mIsRefreshing = true;
                mPresenter.loadBookSearch(mPage, PAGESIZE, mCategory, mTags);
            }



        }

        @Override
        public void onLoadMore() {
            // Only one request runs at a time. The page is advanced before the request, and a
            // failed load-more steps mPage back so the same page is requested again.
            if (!mIsRefreshing && !mIsLoadingMore) {
                mIsLoadingMore = true;
                mPage = mPage + 1;
                mPresenter.loadBookSearch(mPage, PAGESIZE, mCategory, mTags);
            }
        }

    };

    /**
     * One poll step. It takes the service's progress map when both the service and the map exist,
     * otherwise it only redraws the list, and then hands off to the handler.
     */
    public Runnable update = new Runnable() {

        @Override
        public void run() {
            if(DownLoadService.getInstance()!=null){
                if (DownLoadService.getInstance().getProgressMap() != null) {
                    mDownloadProgress = DownLoadService.getInstance().getProgressMap();
                }
            }else {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
            handler.sendEmptyMessage(0);

        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Empty maps are skipped. The next poll is then scheduled in 1000 ms, so the loop
            // repeats until its callbacks are removed.
            if (mDownloadProgress.size() != 0 && mAdapter!=null) {
                mAdapter.setProgress(mDownloadProgress);
            }

            handler.postDelayed(update, 1000);

        }
    };

    /**
     * Drops any pending delayed run before posting an immediate one.
     */
    public void update(){
        handler.removeCallbacks(update);
        handler.post(update);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending runnable and message on this handler, which ends the
        // poll loop.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //处理handler等
        handler.removeCallbacks(update);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * The full-screen loading view is used only when no pull refresh or load-more is under way,
     * because those show their own indicators.
     */
    @Override
    public void showLoadProgress() {
        if (!mIsRefreshing && !mIsLoadingMore) {
            mLoadingView.loading();
        }
    }

    @Override
    public void getSearchList(BookPageBean result) {
        // A reply for a page other than the one now expected belongs to an abandoned request.
        if (result != null && result.getPageNo() != mPage) {
            return;
        }
        // A refresh reply replaces the list, so the old rows are cleared before the new ones are
        // added.
        if (mIsRefreshing) {
            mAdapter.clear();
            mIsRefreshing = false;
            mRefreshLayout.onRefreshComplete();
        }
        if (mIsLoadingMore) {
            mIsLoadingMore = false;
            mRefreshLayout.onLoadMoreComplete();
        }

        // A null or empty reply, even for a later page, shows the error view with the fixed code.
        if (result != null && result.getRecords() != null && result.getRecords().size() > 0) {
            mAdapter.addBookList(result.getRecords());
            mLoadingView.finish();
            // More pages remain while total exceeds the rows covered so far. For example, total
            // 23, page 2 and size 10 give 23 > 20, so load-more stays on; page 3 gives 23 > 30,
            // which is false.
            mRefreshLayout.setHasMore(result.getTotal() > result.getPageNo()*result.getPageSize());
            mRefreshLayout.setMore(result.getTotal() > result.getPageNo()*result.getPageSize());
        } else {
            mLoadingView.error("I00199");
        }

    }

    @Override
    public void showLoadFailMsg(String error) {
        // A failed refresh leaves the rows already shown in place.
        if (mIsRefreshing) {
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
        // Rows hold BookInfo, and only the book's ID is passed on, under "BookID".
        BookInfo bean = (BookInfo) parent.getItemAtPosition(position);
        if (bean != null) {
            Intent intent = new Intent(this, BookDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("BookID", bean.getBookID());
            intent.putExtras(bundle);
            startActivity(intent);
        }

    }

}
