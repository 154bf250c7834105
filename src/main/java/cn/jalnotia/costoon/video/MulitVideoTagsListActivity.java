/*
 * Lists the multi-video courses that share one tag, paging ten at a time, with pull-to-refresh and
 * automatic load-more. The activity acts as the view of a VideoTagPresenterImpl: it asks for a
 * page through getVideoLists and gets the answer in loadVideoLists or loadVideoListsFailMsg.
 * mPage, mIsRefreshing and mIsLoadingMore record which request is outstanding, and those callbacks
 * clear the flags. A row tap opens VideoDetailsActivity for that course, and the play control also
 * asks it to start playing.
 */
package cn.jalnotia.costoon.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jalnotia.bean.MultiVideo;
import cn.jalnotia.common.CustomActionBarActivityV2;
import cn.jalnotia.costoon.mydatabase.entity.MultiVideoPageBean;
import cn.jalnotia.costoon.video.adapter.MulitVideoTagsListAdapter;
import cn.jalnotia.costoon.video.presenter.VideoTagPresenter;
import cn.jalnotia.costoon.video.presenter.impl.VideoTagPresenterImpl;
import cn.jalnotia.costoon.video.view.VideoTagView;
import cn.jalnotia.costoon.view.OnlineLoadingView;
import cn.jalnotia.costoon.view.PullDownListView;
import cn.jalnotia.guokao.R;

import com.nostra13.universalimageloader.core.ImageLoader;

public class MulitVideoTagsListActivity extends CustomActionBarActivityV2 implements AdapterView.OnItemClickListener, MulitVideoTagsListAdapter.VideoPlayListener, VideoTagView {
	
	private static final int PAGESIZE = 10;
	
	protected ImageLoader imageLoader;
	
	private OnlineLoadingView mLoadingView;
	private ListView stickyList;
	private MulitVideoTagsListAdapter mAdapter;
	
	private VideoTagPresenter mPresenter;
	
	private PullDownListView mRefreshLayout;
	
	private boolean mIsRefreshing;
	private boolean mIsLoadingMore;
	/**
	 * One-based number of the page last requested.
	 */
	private int mPage = 1;
	private String mTags;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mulvideo_tag_new);

		// The tag extra is both the query and the action bar title.
		mTags = getIntent().getStringExtra("Tag");
		mLoadingView = (OnlineLoadingView) findViewById(R.id.online_loading_ctrl);
		mLoadingView.setVisibility(View.GONE);

		mRefreshLayout = (PullDownListView) findViewById(R.id.refresh_layout);
		// Load-more stays off until a loaded page reports that more records exist.
		mRefreshLayout.setMore(false);
		mRefreshLayout.setHasMore(false);
		mRefreshLayout.setAutoLoadMore(true);
		mRefreshLayout.setRefreshListioner(mOnRefreshListener);
		
		stickyList = (ListView) findViewById(R.id.list);
		stickyList.setOnItemClickListener(this);
		stickyList.setSelector(android.R.color.transparent);
		
		if (mAdapter == null) {
			mAdapter = new MulitVideoTagsListAdapter(this, this);
		}
		stickyList.setAdapter(mAdapter);
		
		setActionBarBack(true, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		setActionBarTitle(mTags);
		
		mPresenter = new VideoTagPresenterImpl(this);
		mPresenter.getVideoLists(mTags, mPage, PAGESIZE);
	}
	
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
	public void showVideoListProgress() {
		// The full-screen loader shows only for the first load; pull gestures show their own
		// indicator.
		if (!mIsRefreshing && !mIsLoadingMore)
			mLoadingView.loading();
	}
	
	@Override
	public void loadVideoLists(MultiVideoPageBean result) {
		// The old rows are cleared only when the refresh answer arrives, so they stay visible
		// while it loads.
		// A reply for a page other than the one now expected belongs to an abandoned request.
		if (result != null && result.getPageNo() != mPage) {
			return;
		}
		if (mIsRefreshing) {
			mAdapter.clear();
			mIsRefreshing = false;
			mRefreshLayout.onRefreshComplete();
		}
		if (mIsLoadingMore) {
			mIsLoadingMore = false;
			mRefreshLayout.onLoadMoreComplete();
		}
		
		if (result == null || result.getRecords() == null || result.getRecords().size() <= 0) {
			mLoadingView.error("I00199");
		} else {
			mAdapter.updateList(result.getRecords());
			mLoadingView.finish();
			
			// Example: total 25 with page size 10 gives more after page 2 (25 > 20) and none after
			// page 3 (25 > 30 is false).
			mRefreshLayout.setHasMore(result.getTotal() > (result.getPageNo() * result.getPageSize()));
			mRefreshLayout.setMore(result.getTotal() > (result.getPageNo() * result.getPageSize()));
		}
	}
	
	@Override
	public void loadVideoListsFailMsg(String error) {
		// A failed refresh still clears the old rows.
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
	
	PullDownListView.OnRefreshListioner mOnRefreshListener = new PullDownListView.OnRefreshListioner() {
		@Override
		public void onRefresh() {
			// A load-more in flight is dropped from the UI; since mPage returns to 1, its late
			// reply fails the page check in loadVideoLists.
			if (mIsRefreshing) {
				return;
			}

			if (mIsLoadingMore) {
				mRefreshLayout.onLoadMoreComplete();
				mIsLoadingMore = false;
			}
			
			mPage = 1;
			mIsRefreshing = true;
			mPresenter.getVideoLists(mTags, mPage, PAGESIZE);
		}
		
		@Override
		public void onLoadMore() {
			// Only one request runs at a time, so a load-more is ignored during a refresh or
			// another load-more.
			if (mIsRefreshing || mIsLoadingMore) {
				return;
			}
			mIsLoadingMore = true;
			// mPage advances before the request is sent and steps back if the request fails.
			mPage = mPage + 1;
			mPresenter.getVideoLists(mTags, mPage, PAGESIZE);
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows hold MultiVideo items; only the course id is passed on.
		MultiVideo bean = (MultiVideo) parent.getItemAtPosition(position);
		Intent intent = new Intent(this, VideoDetailsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("MultiVideoID", bean.getID());
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	@Override
	public void onVideoPlayClick(MultiVideo multivideo) {
		Intent intent = new Intent(this, VideoDetailsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("MultiVideoID", multivideo.getID());
		// The extra flag asks the details screen to start playback as it opens.
		bundle.putBoolean("PlayVideo", true);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
