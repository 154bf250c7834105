package cn.jalnotia.costoon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jalnotia.guokao.R;

/**
 * Wraps the child ListView (id list) with pull-to-refresh and load-more. Pulling down while the
 * list is at its top and releasing past the threshold starts onRefresh. The footer bar under the
 * list starts onLoadMore when tapped, or by itself (auto load-more) when the list is scrolled to
 * its end. Each stays busy until onRefreshComplete / onLoadMoreComplete.
 */
public class PullDownListView extends LinearLayout {

	public interface OnRefreshListioner {
		void onRefresh();

		void onLoadMore();
	}

	private static final String TEXT_PULL = "下拉刷新";
	private static final String TEXT_RELEASE = "松开刷新";
	private static final String TEXT_REFRESHING = "正在刷新…";
	private static final String TEXT_MORE = "点击加载更多";
	private static final String TEXT_LOADING = "正在加载…";

	private ListView mListView;
	private OnRefreshListioner mListener;

	private LinearLayout mHeader;
	private TextView mHeaderText;
	private ProgressBar mHeaderProgress;

	/** Added to the list as a footer; holds mFooterBar, which is hidden when there is no bar. */
	private LinearLayout mFooter;
	private LinearLayout mFooterBar;
	private TextView mFooterText;
	private ProgressBar mFooterProgress;

	/** Footer bar shown (setMore). */
	private boolean mMore = false;
	/** More pages to load (setHasMore); load-more starts only while true. */
	private boolean mHasMore = false;
	private boolean mAutoLoadMore = true;
	private boolean mHasBottomBar = true;

	private boolean mRefreshing = false;
	private boolean mLoadingMore = false;

	/** Item count when load-more last started by itself, so one list size triggers it only once. */
	private int mAutoLoadCount = -1;

	private final int mThreshold;
	private final int mTouchSlop;
	private float mDownY;
	private boolean mPulling = false;

	public PullDownListView(Context context) {
		this(context, null);
	}

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mThreshold = dp(60);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		createHeader(context);
		createFooter(context);
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	private void createHeader(Context context) {
		mHeader = new LinearLayout(context);
		mHeader.setOrientation(HORIZONTAL);
		mHeader.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		mHeader.addView(mHeaderProgress);
		mHeaderText = new TextView(context);
		mHeaderText.setText(TEXT_PULL);
		mHeaderText.setPadding(dp(8), 0, 0, 0);
		mHeader.addView(mHeaderText);
	}

	private void createFooter(Context context) {
		mFooter = new LinearLayout(context);
		mFooter.setOrientation(VERTICAL);
		mFooterBar = new LinearLayout(context);
		mFooterBar.setOrientation(HORIZONTAL);
		mFooterBar.setGravity(Gravity.CENTER);
		mFooterBar.setMinimumHeight(dp(48));
		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterProgress.setVisibility(View.GONE);
		mFooterBar.addView(mFooterProgress);
		mFooterText = new TextView(context);
		mFooterText.setText(TEXT_MORE);
		mFooterText.setPadding(dp(8), 0, 0, 0);
		mFooterBar.addView(mFooterText);
		mFooter.addView(mFooterBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		mFooterBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		updateFooter();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The header goes above the list at height 0 and grows while the user pulls.
		addView(mHeader, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mListView = (ListView) findViewById(R.id.list);
		// Not selectable, so item clicks never report the footer as a row.
		mListView.addFooterView(mFooter, null, false);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				int extra = mListView.getHeaderViewsCount() + mListView.getFooterViewsCount();
				boolean atEnd = firstVisibleItem + visibleItemCount >= totalItemCount;
				// Layout passes call this too, so a failed load is not retried until the list
				// changes size; the footer can still be tapped.
				if (mAutoLoadMore && atEnd && totalItemCount > extra && totalItemCount != mAutoLoadCount
						&& mHasMore && !mLoadingMore && !mRefreshing) {
					mAutoLoadCount = totalItemCount;
					startLoadMore();
				}
			}
		});
	}

	public void setRefreshListioner(OnRefreshListioner listener) {
		mListener = listener;
	}

	public void setMore(boolean more) {
		mMore = more;
		updateFooter();
	}

	public void setHasMore(boolean hasMore) {
		mHasMore = hasMore;
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		mAutoLoadMore = autoLoadMore;
	}

	public void sethasBottomBar(boolean hasBottomBar) {
		mHasBottomBar = hasBottomBar;
		updateFooter();
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mAutoLoadCount = -1;
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText(TEXT_PULL);
		setHeaderHeight(0);
	}

	public void onLoadMoreComplete() {
		mLoadingMore = false;
		updateFooter();
	}

	private void startLoadMore() {
		if (mListener != null && mHasMore && !mLoadingMore && !mRefreshing) {
			mLoadingMore = true;
			updateFooter();
			mListener.onLoadMore();
		}
	}

	private void startRefresh() {
		mRefreshing = true;
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderText.setText(TEXT_REFRESHING);
		setHeaderHeight(mThreshold);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void updateFooter() {
		mFooterBar.setVisibility(mHasBottomBar && mMore ? View.VISIBLE : View.GONE);
		mFooterProgress.setVisibility(mLoadingMore ? View.VISIBLE : View.GONE);
		mFooterText.setText(mLoadingMore ? TEXT_LOADING : TEXT_MORE);
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHeader.getLayoutParams();
		if (params != null) {
			params.height = height;
			mHeader.setLayoutParams(params);
		}
	}

	private boolean isListAtTop() {
		if (mListView.getChildCount() == 0) {
			return true;
		}
		return mListView.getFirstVisiblePosition() == 0
				&& mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
	}

	private boolean canPull() {
		return isEnabled() && mListener != null && !mRefreshing;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!canPull()) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// A downward drag from the list's top belongs to the pull; everything else to the list.
			if (ev.getY() - mDownY > mTouchSlop && isListAtTop()) {
				mPulling = true;
			}
			break;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!canPull()) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mPulling && ev.getY() - mDownY > mTouchSlop && isListAtTop()) {
				mPulling = true;
			}
			if (mPulling) {
				// Half the finger distance, so the header lags behind the finger.
				int height = (int) Math.max(0, (ev.getY() - mDownY) / 2);
				setHeaderHeight(height);
				mHeaderText.setText(height >= mThreshold ? TEXT_RELEASE : TEXT_PULL);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				if (ev.getAction() == MotionEvent.ACTION_UP && (ev.getY() - mDownY) / 2 >= mThreshold) {
					startRefresh();
				} else {
					setHeaderHeight(0);
					mHeaderText.setText(TEXT_PULL);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
