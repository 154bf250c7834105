/*
 * Lists e-books for one tag, paged through a presenter, with pull-down refresh and automatic
 * load-more. The tag comes from the launching intent's "Tag" extra and is also the title, and
 * onCreate asks for page 1 at once. The refresh listener and the presenter callbacks share
 * mIsRefreshing, mIsLoadingMore and mPage: a request sets a flag, and bookTagList or loadFailMsg
 * clears it and completes the matching gesture. Replies for a page no longer expected are dropped,
 * and the total count decides whether more pages remain. Row taps open a book's detail screen, and
 * the adapter's download callback starts the download service.
 */
package cn.jalnotia.costoon.book;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jalnotia.bean.BookInfo;
import cn.jalnotia.common.CustomActionBarActivityV2;
import cn.jalnotia.costoon.book.adapter.BookTagsListAdapter;
import cn.jalnotia.costoon.book.presenter.BookTagListPresenter;
import cn.jalnotia.costoon.book.presenter.impl.BookTagListPresenterImpl;
import cn.jalnotia.costoon.book.view.BookTagListView;
import cn.jalnotia.costoon.mydatabase.entity.BookPageBean;
import cn.jalnotia.costoon.view.OnlineLoadingView;
import cn.jalnotia.costoon.view.PullDownListView;
import cn.jalnotia.guokao.R;
import cn.jalnotia.service.DownLoadService;
import cn.jalnotia.utils.MessageUtil;

/**
 * 此类描述的是：根据电子书标签获取电子书列表
 */
public class BookTagsListActivity extends CustomActionBarActivityV2
    implements AdapterView.OnItemClickListener, BookTagsListAdapter.BookDownLoadListener, BookTagListView {
  private static final int PAGE_SIZE = 5;

  /**
   * Set from a refresh request until its reply or failure; while set, load-more is refused and
   * only a page-1 reply is accepted.
   */
  private boolean mIsRefreshing;
  /**
   * Set from a load-more request until its reply or failure, or until a refresh cancels it.
   */
  private boolean mIsLoadingMore;
  private PullDownListView mRefreshLayout;
  private BookTagsListAdapter mAdapter;
  private OnlineLoadingView mLoadingView;
  private BookTagListPresenter mPresenter;
  private ListView stickyList;
  /**
   * 当前页数
   */
  private int mPage = 1;
  /**
   * Used both as the query for every request and as the action bar title.
   */
  private String mTags;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_book_tag);
    mLoadingView = (OnlineLoadingView) findViewById(R.id.online_loading_ctrl);
    mLoadingView.setVisibility(View.GONE);
    mTags = getIntent().getStringExtra("Tag");

    mRefreshLayout = (PullDownListView) findViewById(R.id.refresh_layout);
    // Both more flags start off and are switched on only when a returned page shows that the total
    // exceeds the rows loaded so far.
    mRefreshLayout.setMore(false);
    mRefreshLayout.setHasMore(false);
    mRefreshLayout.setAutoLoadMore(true);
    mRefreshLayout.setRefreshListioner(mOnRefreshListener);

    stickyList = (ListView) findViewById(R.id.list);
    stickyList.setOnItemClickListener(this);
    stickyList.setDivider(null);
    stickyList.setSelector(android.R.color.transparent);
    if (mAdapter == null) {
      mAdapter = new BookTagsListAdapter(this, this);
    }
    stickyList.setAdapter(mAdapter);

    setActionBarBack(true, new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });

    setActionBarTitle(mTags);
    mPresenter = new BookTagListPresenterImpl(this);
    // The first load uses mPage, which is still 1 here.
    mPresenter.bookTagList(mTags, mPage, PAGE_SIZE);
  }

  @Override public void onDestroy() {
    super.onDestroy();
  }

  @Override protected void onPause() {
    super.onPause();
  }

  @Override protected void onResume() {
    super.onResume();
  }

  @Override public void onDownLoadClick(BookInfo bookInfo) {
  }

  //下拉刷新监听
  PullDownListView.OnRefreshListioner mOnRefreshListener =
      new PullDownListView.OnRefreshListioner() {
        @Override public void onRefresh() {
          if (!mIsRefreshing) {
            /**如果加载更多正在进行中就停止加载更多 **/
            if (mIsLoadingMore) {
              // A refresh takes over from a pending load-more: its footer is closed and its flag
              // cleared, so its late reply no longer matches the expected page and is dropped,
              // while mPage keeps its increment until the refresh reply resets it to 1.
              mRefreshLayout.onLoadMoreComplete();
              mIsLoadingMore = false;
            }
            mIsRefreshing = true;
            // Page 1 is passed directly because mPage is reset only when the reply arrives, so a
            // failed refresh leaves the page count as it was.
            mPresenter.bookTagList(mTags, 1, PAGE_SIZE);
          }
        }

        @Override public void onLoadMore() {
          if (!mIsRefreshing && !mIsLoadingMore) {
            mIsLoadingMore = true;
            // The page is advanced before the request, e.g. from 2 to 3; loadFailMsg steps it back
            // if the request fails.
            mPage = mPage + 1;
            mPresenter.bookTagList(mTags, mPage, PAGE_SIZE);
          }
        }
      };

  @Override public void showProgress() {
    // The full-screen loader shows only for the initial load, since both gestures have their own
    // indicators.
    if (!mIsRefreshing && !mIsLoadingMore) {
      mLoadingView.loading();
    }
  }

  @Override public void bookTagList(BookPageBean result) {
    // A reply for a page other than the one now expected belongs to an abandoned request.
    if (result != null && result.getPageNo() != (mIsRefreshing ? 1 : mPage)) {
      return;
    }
    // Past the check, the reply is wanted; e.g. with mPage at 3 after two load-mores, a refresh
    // expects page 1, so a late page-3 reply returned early above while a page-1 reply clears the
    // list and resets mPage here.
    if (mIsRefreshing) {
      mAdapter.clear();
      mPage = 1;
      mIsRefreshing = false;
      mRefreshLayout.onRefreshComplete();
    }
    if (mIsLoadingMore) {
      mIsLoadingMore = false;
      mRefreshLayout.onLoadMoreComplete();
    }
    if (result != null && result.getRecords() != null && result.getRecords().size() > 0) {
      mAdapter.addBookList(result.getRecords());
      mLoadingView.finish();
      // With 12 books and a page size of 5, page 2 covers 10 < 12, so more remains; page 3 covers
      // 15, which is not below 12, so loading stops.
      mRefreshLayout.setHasMore(result.getTotal() > result.getPageNo() * result.getPageSize() ? true : false);
      mRefreshLayout.setMore(result.getTotal() > result.getPageNo() * result.getPageSize() ? true : false);
    } else {
      // A null or empty page shows the error code; rows already in the adapter stay, except after
      // a refresh, which cleared them above.
      mLoadingView.error("I00199");
    }
  }

  /**
   * Same download start as the book screens elsewhere: a non-null key sends the book's id, size
   * and name with the url and tag to the download service, and a null key shows a toast.
   */
  @Override public void bookDownload(String result, String url, int tag, BookInfo mBookInfo) {
    if (result != null) {
      Intent intent = new Intent(this, DownLoadService.class);
      if (String.valueOf(mBookInfo.getBookID()) != null
          && mBookInfo.getBookName() != null
          && mBookInfo.getBookPath() != null) {
        intent.putExtra("id", mBookInfo.getBookID());
        intent.putExtra("URL", url);
        intent.putExtra("key", result);
        intent.putExtra("Size", mBookInfo.getSize());
        intent.putExtra("name", mBookInfo.getBookName());
        intent.putExtra("tag", tag);
        Log.i("download", "mBookInfo.getBookPath()=" + mBookInfo.getBookPath());
        startService(intent);
      }
    } else {
      MessageUtil.showToastWithPicture(this, R.string.message_c00005, R.drawable.img_notice);
    }
  }

  @Override public void loadFailMsg(String msg) {
    if (mIsRefreshing) {
      mIsRefreshing = false;
      mRefreshLayout.onRefreshComplete();
    }
    if (mIsLoadingMore) {
      mIsLoadingMore = false;
      // Undoes the increment from onLoadMore, e.g. a failed page-3 request returns mPage to 2 so
      // the next load-more asks for page 3 again.
      mPage = mPage - 1;
      mRefreshLayout.onLoadMoreComplete();
    }
    mLoadingView.error(msg);
  }

  @Override public void downloadFailMsg(String msg) {
    MessageUtil.error(this, msg);
  }

  @Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    // The cast assumes every item the adapter returns is a BookInfo; a null item opens nothing.
    BookInfo bean = (BookInfo) adapterView.getItemAtPosition(position);
    if (bean != null) {
      Intent intent = new Intent(this, BookDetailsActivity.class);
      Bundle bundle = new Bundle();
      bundle.putInt("BookID", bean.getBookID());
      intent.putExtras(bundle);
      startActivity(intent);
    }
  }
}
