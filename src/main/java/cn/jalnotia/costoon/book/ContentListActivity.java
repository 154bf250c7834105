/*
 * Full-screen chapter list for one e-book, closed with its own close icon because the action bar
 * is hidden. onCreate reads "BookID" from the intent, binds the adapter and asks a presenter for
 * the chapters once. The presenter reports back through showProgress, addBookChapter or
 * showLoadFailMsg, which drive the loading view.
 */
package cn.jalnotia.costoon.book;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.jalnotia.bean.BookChapter;
import cn.jalnotia.common.BaseActivity;
import cn.jalnotia.costoon.book.adapter.ContentListAdapter;
import cn.jalnotia.costoon.book.presenter.impl.ContentListPresenterImpl;
import cn.jalnotia.costoon.book.view.ContentListView;
import cn.jalnotia.costoon.view.OnlineLoadingView;
import cn.jalnotia.guokao.R;

import java.util.List;

/**
 * 此类描述的是：电子书的 章节列表 视图
 */
public class ContentListActivity extends BaseActivity
  implements ContentListView {

  private ImageView mImgClose;

  private ListView mListView;

  private ContentListAdapter mAdapter;

  private int mBookID;

  private OnlineLoadingView mLoadingView;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_book_content_new);
    mLoadingView = (OnlineLoadingView) findViewById(R.id.online_loading_ctrl);
    // Starts hidden; showProgress and the result callbacks then drive it.
    mLoadingView.setVisibility(View.GONE);
    ActionBar actionbar = this.getSupportActionBar();
    actionbar.hide();
    // Falls back to 0 when the intent has no "BookID" extra, and that 0 is still sent to the
    // presenter.
    mBookID = getIntent().getIntExtra("BookID", 0);
    mListView = (ListView) findViewById(R.id.listview_tag);
    mImgClose = (ImageView) findViewById(R.id.imgeview_close);
    mImgClose.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
    if (mAdapter == null) {
      mAdapter = new ContentListAdapter(this);
    }
    mListView.setAdapter(mAdapter);
    // The presenter is not stored, since it serves only this single request.
    new ContentListPresenterImpl(this).getBookChapterList(mBookID);
  }

  @Override protected void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void showProgress() {
    mLoadingView.loading();
  }

  @Override
  public void addBookChapter(List<BookChapter> result) {
    // A null or empty chapter list shows the error code instead of an empty list.
    if (result != null && result.size() > 0) {
      mAdapter.updateList(result);
      mLoadingView.finish();
    } else {
      mLoadingView.error("I00199");
    }
  }

  @Override
  public void showLoadFailMsg(String msg) {
    mLoadingView.error(msg);
  }
}
