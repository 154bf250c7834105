/*
 * Shows a paged list of books for one point or subject, with an advert header, pull-to-refresh and
 * automatic load-more. onCreate reads the category and types from the Intent and asks the
 * presenter for page 1; replies arrive in getBooksPageById or showLoadFailMsg. mPage together with
 * the mIsRefreshing and mIsLoadingMore flags tracks the request in flight, so stale pages are
 * dropped and a failed load-more rolls the page back. A separate Handler loop copies download
 * progress from DownLoadService into the adapter every second.
 */
package cn.jalnotia.costoon.mydatabase;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jalnotia.bean.Adsense;
import cn.jalnotia.bean.BookInfo;
import cn.jalnotia.common.CustomActionBarActivityV2;
import cn.jalnotia.costoon.adverttask.adapter.ExAdvertViewPagerAdapter;
import cn.jalnotia.costoon.adverttask.presenter.impl.AdvertPresenterImpl;
import cn.jalnotia.costoon.adverttask.view.ExAdvertView;
import cn.jalnotia.costoon.adverttask.view.IAdvertView;
import cn.jalnotia.costoon.book.BookDetailsActivity;
import cn.jalnotia.costoon.mydatabase.adapter.BookDatabaseListAdapter;
import cn.jalnotia.costoon.mydatabase.entity.BookPageBean;
import cn.jalnotia.costoon.mydatabase.presenter.BookDatabasePresenter;
import cn.jalnotia.costoon.mydatabase.presenter.impl.BookDatabasePresenterImpl;
import cn.jalnotia.costoon.mydatabase.view.BookDatabaseView;
import cn.jalnotia.costoon.view.OnlineLoadingView;
import cn.jalnotia.costoon.view.PullDownListView;
import cn.jalnotia.guokao.R;
import cn.jalnotia.service.DownLoadService;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.utils.DensityUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookDatabaseListActivity extends CustomActionBarActivityV2
		implements AdapterView.OnItemClickListener, IAdvertView , BookDatabaseView{

	private ExAdvertView mAdView;
	public static final String CATEGORY = "category";
	public static final String CATEGORYNAME = "categoryName";
	public static final String BOOKTYPE = "bookType";
	public static final String TYPE = "type";
	/**
	 * TYPE selects the presenter call: POINT loads by point id and SUBJECT by subject id. Any
	 * other value sends no request.
	 */
	public static final int POINT = 0;
	public static final int SUBJECT = 1;
	public static final int PAGESIZE = 10;
	private int mCategory;
	private String mCategoryName;
	private ListView stickyList;
	private PullDownListView mRefreshLayout;
	private BookDatabaseListAdapter mAdapter;
	private OnlineLoadingView online_loading_ctrl;
	private int mType;
	private BookDatabasePresenter mPresenter;
	/**
	 * Set while a page-1 reload or a next-page fetch is in flight. They suppress the full-screen
	 * loader and decide how a reply is merged.
	 */
	private boolean mIsRefreshing;
	private boolean mIsLoadingMore;
	private int mPage = 1;
	private int mBookType;

    /**
     * Replaced wholesale by the service's map on each poll, not merged.
     */
    private Map<String,Long> mDownloadProgress = new HashMap<String, Long>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_list);
		mCategory = getIntent().getIntExtra(CATEGORY, 0);
		// The title is read under the key held in R.string.key_course_name.
		mCategoryName = getIntent().getStringExtra(
				getString(R.string.key_course_name));
		mType = getIntent().getIntExtra(TYPE, POINT);
		mBookType = getIntent().getIntExtra(BOOKTYPE, 0);

		online_loading_ctrl = (OnlineLoadingView) findViewById(R.id.online_loading_ctrl);
		online_loading_ctrl.setReloadOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mOnRefreshListener.onRefresh();
			}
		});
		mRefreshLayout = (PullDownListView) findViewById(R.id.refresh_layout);
		// No load-more is offered until the first page reports its total.
		mRefreshLayout.setHasMore(false);
		mRefreshLayout.setAutoLoadMore(true);
		mRefreshLayout.setRefreshListioner(mOnRefreshListener);

		mAdView = new ExAdvertView(this);
		// The header starts 1 pixel tall. getAdsense enlarges it to 112dp once adverts arrive.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 1);
		mAdView.setLayoutParams(params);
		stickyList = (ListView) findViewById(R.id.list);
		stickyList.addHeaderView(mAdView);
		stickyList.setOnItemClickListener(this);
		stickyList.setDivider(null);
		stickyList.setSelector(android.R.color.transparent);
		if (mAdapter == null) {
			mAdapter = new BookDatabaseListAdapter(this);
		}
		stickyList.setAdapter(mAdapter);
		// The adverts come back through getAdsense.
		new AdvertPresenterImpl(this).get(905,
				MotoonApplication.getCategory(), 0);
		initActionBar();

		mPresenter = new BookDatabasePresenterImpl(this);
		if(mType == POINT){
			mPresenter.getBooksPageByPointId(mCategory, mBookType, PAGESIZE, mPage);
		}else if(mType == SUBJECT){
			mPresenter.getBooksPageBySubjectId(mCategory, mBookType, PAGESIZE, mPage);
		}
	}

	private void initActionBar() {
		setActionBarTitle(mCategoryName);
		setActionBarHelper(false, null, null);
		setActionBarBack(true, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BookDatabaseListActivity.this.finish();
			}
		});
	}

	PullDownListView.OnRefreshListioner mOnRefreshListener = new PullDownListView.OnRefreshListioner() {

		@Override
		public void onRefresh() {
			// Repeated pulls are ignored while a refresh is pending. A pending load-more is ended
			// so its reply gets discarded by the page check.
			if (!mIsRefreshing) {
				if (mIsLoadingMore) {
					mRefreshLayout.onLoadMoreComplete();
					mIsLoadingMore = false;
				}
				mPage = 1;
				mIsRefreshing = true;
				if(mType == POINT){
					mPresenter.getBooksPageByPointId(mCategory, mBookType, PAGESIZE, mPage);
				}else if(mType == SUBJECT){
					mPresenter.getBooksPageBySubjectId(mCategory, mBookType, PAGESIZE, mPage);
				}
			}
		}

		@Override
		public void onLoadMore() {
			// mPage is raised before the request, e.g. from 2 to 3. showLoadFailMsg lowers it back
			// to 2 if that fetch fails.
			if (!mIsRefreshing && ! mIsLoadingMore) {
				mIsLoadingMore = true;
				mPage++;
				if(mType == POINT){
					mPresenter.getBooksPageByPointId(mCategory, mBookType, PAGESIZE, mPage);
				}else if(mType == SUBJECT){
					mPresenter.getBooksPageBySubjectId(mCategory, mBookType, PAGESIZE, mPage);
				}
			}
		}
	};

    // Polls the download service for progress; the handler reschedules it every second
    public Runnable update = new Runnable() {
        @Override
        public void run() {
            // When no service instance exists, the list is only redrawn.
            if(DownLoadService.getInstance() != null){
                if(DownLoadService.getInstance().getProgressMap() != null)
                    mDownloadProgress = DownLoadService.getInstance().getProgressMap();
            }else {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
            // Each run triggers handleMessage, which schedules the next run a second later, so the
            // loop keeps itself going.
            handler.sendEmptyMessage(0);
        }
    };

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(mDownloadProgress.size() != 0 && mAdapter != null){
                mAdapter.setProgress(mDownloadProgress);
            }
            handler.postDelayed(update, 1000);
        }
    };

    /**
     * Pending runs are removed first, so only one polling loop ever exists.
     */
    public void update(){
        handler.removeCallbacks(update);
        handler.post(update);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		mAdView.removeHandler();
        // Passing null removes both the pending runnable and queued messages, ending the loop.
        handler.removeCallbacksAndMessages(null);
	}

    @Override
    protected void onPause() {
        super.onPause();
        // The loop stops here and restarts only when update() is called again.
        handler.removeCallbacks(update);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
	public void onCode(String code) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap on the advert header yields null here, so only real book rows open details.
		BookInfo bean = (BookInfo) parent.getItemAtPosition(position);
		if (bean != null) {
			Intent intent = new Intent(BookDatabaseListActivity.this,
					BookDetailsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("BookID", bean.getBookID());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public void getAdsense(List<Adsense> list) {
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 112));
		mAdView.setLayoutParams(params);
		// A single advert hides the page indicator.
		if(list.size() == 1){
			mAdView.setIndicatorVisibile(false);
		}
		ExAdvertViewPagerAdapter adapter = new ExAdvertViewPagerAdapter(
				getSupportFragmentManager(), list, mCategory);
		mAdView.setAdapter(adapter);
	}

	@Override
	public void showProgress() {
		// The full-screen loader appears only when neither the refresh nor the load-more flag is
		// set.
		if (!mIsRefreshing && !mIsLoadingMore) {
			online_loading_ctrl.loading();
		}
	}
	
	@Override
	public void getBooksPageById(BookPageBean result) {
		// A reply for a page other than the one now expected belongs to an abandoned request.
		if (result != null && result.getPageNo() != mPage) {
			return;
		}
		if (mIsRefreshing) {
			// A refresh replaces the list, so old rows are cleared before page 1 is added.
			mAdapter.clear();
			mIsRefreshing = false;
			mRefreshLayout.onRefreshComplete();
		}
		if (mIsLoadingMore) {
			mIsLoadingMore = false;
			mRefreshLayout.onLoadMoreComplete();
		}
		if (result != null
				&& result.getRecords() != null
				&& result.getRecords().size() > 0) {
			online_loading_ctrl.finish();
			mAdapter.addBookList(result.getRecords());
			// More pages exist while total exceeds pageNo × pageSize. With total 25 and size 10,
			// page 2 gives 25 > 20 (more) and page 3 gives 25 > 30 (none).
			mRefreshLayout.setHasMore(result.getTotal() > result
					.getPageNo()
					* result.getPageSize());
			mRefreshLayout.setMore(result.getTotal() <= result.getPageNo()
					* result.getPageSize() ? false : true);
		} else {
			// A null or empty page switches the loader to its error state, even during load-more.
			online_loading_ctrl.error("I00199");
		}
		
	}
	
	@Override
	public void showLoadFailMsg(String error) {
		if (mIsRefreshing) {
			mIsRefreshing = false;
			mRefreshLayout.onRefreshComplete();
		}
		if (mIsLoadingMore) {
			mIsLoadingMore = false;
			// Undoes the increment made in onLoadMore, so the next attempt requests the same page.
			mPage--;
			mRefreshLayout.onLoadMoreComplete();
		}
		online_loading_ctrl.error(error);
	}

}
