/*
 * Shows books and videos related to one e-book in a list, loaded once through a presenter the
 * first time freshData is called. newInstance stores the BookInfo in the arguments, onCreate reads
 * it back, and onViewCreated builds the list, its adapter and the presenter, so freshData works
 * only after the view exists. The presenter reports back through showProgress, bookRelatedOthers
 * or loadFailMsg, which drive the shared loading view. The adapter reports through bookDownload or
 * onPlayClick, and a tapped row opens the book or video detail screen depending on the item's
 * type.
 */
package cn.jalnotia.costoon.book;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jalnotia.bean.BookAndMultiVideoList;
import cn.jalnotia.bean.BookInfo;
import cn.jalnotia.bean.MultiVideo;
import cn.jalnotia.costoon.book.adapter.BookRelatedOthersAdapter;
import cn.jalnotia.costoon.book.presenter.BookRelatedOthersPresenter;
import cn.jalnotia.costoon.book.presenter.impl.BookRelatedOthersPresenterImpl;
import cn.jalnotia.costoon.book.view.BookRelatedOthersView;
import cn.jalnotia.costoon.video.VideoDetailsActivity;
import cn.jalnotia.costoon.view.OnlineLoadingView;
import cn.jalnotia.guokao.R;
import cn.jalnotia.service.DownLoadService;
import cn.jalnotia.utils.MessageUtil;

/**
 * 此类描述的是：相关的内生推荐视图的类
 * Use the {@link BookRelatedOthersFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BookRelatedOthersFragment extends Fragment
    implements AdapterView.OnItemClickListener,
    BookRelatedOthersAdapter.BookDownLoadListener,
    BookRelatedOthersView {

  /**
   * Number of related items asked for in the single load; this fragment fetches no further pages.
   */
  private static final int PAGE_SIZE = 5;

  /**
   * Argument key under which newInstance stores the book and onCreate reads it back.
   */
  private static final String BOOKINFO = "bookinfo";

  private Context context;

  private BookRelatedOthersAdapter mAdapter;

  private ListView stickyList;

  /**
   * True until freshData has started a load; nothing sets it back, so later calls never reload,
   * even after a failed load.
   */
  private boolean mFirst = true;

  /**
   * Stays null when the fragment has no arguments, so freshData needs a fragment built through
   * newInstance.
   */
  private BookInfo mBookInfo;

  private OnlineLoadingView online_loading_ctrl;

  private BookRelatedOthersPresenter mPresenter;

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @param bookinfo 当前的电子书信息
   * @return A new instance of fragment BookRelatedOthersFragment.
   */
  public static BookRelatedOthersFragment newInstance(BookInfo bookinfo) {
    BookRelatedOthersFragment fragment = new BookRelatedOthersFragment();
    Bundle bundle = new Bundle();
    // Passing the book through setArguments lets the platform hand it back when it recreates the
    // fragment through the empty constructor.
    bundle.putSerializable(BOOKINFO, bookinfo);
    fragment.setArguments(bundle);
    return fragment;
  }

  public BookRelatedOthersFragment() {
    // Required empty public constructor
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      mBookInfo = (BookInfo) getArguments().getSerializable(BOOKINFO);
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_book_related_others, container, false);
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Taken here because the fragment is attached to its activity by the time its view exists; the
    // adapter is built with it just below.
    context = getActivity();
    //显示加载进度
    online_loading_ctrl = (OnlineLoadingView) view.findViewById(R.id.online_loading_ctrl);
    stickyList = (ListView) view.findViewById(R.id.list);
    stickyList.setOnItemClickListener(this);
    // The empty view shows whenever the adapter has no rows, including before the first load has
    // returned.
    stickyList.setEmptyView(view.findViewById(R.id.empty));
    stickyList.setDivider(null);
    stickyList.setSelector(android.R.color.transparent);
    mAdapter = new BookRelatedOthersAdapter(context, this);
    stickyList.setAdapter(mAdapter);
    // Built last so that the views its callbacks update already exist.
    mPresenter = new BookRelatedOthersPresenterImpl(this);
  }

  @Override public void onDetach() {
    super.onDetach();
  }

  @Override public void onPause() {
    super.onPause();
  }

  @Override public void onResume() {
    super.onResume();
  }

  @Override public void onDestroy() {
    super.onDestroy();
  }

  /**
   * ListView的IteMClick事件的响应
   */
  @Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
    // A row whose item is neither a BookInfo nor a MultiVideo fails both instanceof checks and is
    // ignored.
    Object itemObject = adapterView.getItemAtPosition(position);
    if (itemObject instanceof cn.jalnotia.bean.BookInfo) {
      Intent intent = new Intent(getActivity(), BookDetailsActivity.class);
      Bundle bundle = new Bundle();
      // The book detail screen is opened with only the id, under the extra "BookID".
      bundle.putInt("BookID", ((cn.jalnotia.bean.BookInfo) itemObject).getBookID());
      intent.putExtras(bundle);
      startActivity(intent);
    } else if (itemObject instanceof MultiVideo) {
      Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
      Bundle bundle = new Bundle();
      bundle.putInt("MultiVideoID", ((MultiVideo) itemObject).getID());
      intent.putExtras(bundle);
      startActivity(intent);
    }
  }

  /**
   * Loads the related data on the first call only.
   */
  public void freshData() {
    // The first call clears the flag and starts the request for PAGE_SIZE items of this book;
    // every later call returns at once.
    if (mFirst) {
      mFirst = false;
      mPresenter.bookRelatedOthers(mBookInfo.getBookID(), PAGE_SIZE);
    }
  }

  @Override public void showProgress() {
    //显示正在加载
    online_loading_ctrl.loading();
  }

  /**
   * A null result shows the notice text and image through setData instead of finishing the loading
   * view, and the adapter is left untouched.
   */
  @Override public void bookRelatedOthers(BookAndMultiVideoList result) {
    if (result != null) {
      //隐藏正在加载
      mAdapter.updateForm(result);
      online_loading_ctrl.finish();
    } else {
      online_loading_ctrl.setData(R.string.message_c00005, R.drawable.img_notice, false);
    }
  }

  @Override public void onDownLoadClick(BookInfo bookInfo) {

  }

  /**
   * A non-null result is passed to the download service under "key" together with the url, the
   * book's id, size and name, and the tag; a null result only shows a toast.
   */
  @Override public void bookDownload(String result, String url, int tag, BookInfo bookinfo) {
    if (result != null) {
      Intent intent = new Intent(getActivity(), DownLoadService.class);
      if (String.valueOf(bookinfo.getBookID()) != null
          && bookinfo.getBookName() != null
          && bookinfo.getBookPath() != null) {
        intent.putExtra("id", bookinfo.getBookID());
        intent.putExtra("URL", url);
        intent.putExtra("key", result);
        intent.putExtra("Size", bookinfo.getSize());
        intent.putExtra("name", bookinfo.getBookName());
        intent.putExtra("tag", tag);
        Log.i("download", "bookinfo.getBookPath()=" + bookinfo.getBookPath());
        // Started through the hosting activity, so the fragment must still be attached when this
        // callback runs.
        getActivity().startService(intent);
      }
    } else {
      MessageUtil.showToastWithPicture(getActivity(), R.string.message_c00005, R.drawable.img_notice);
    }
  }

  @Override public void loadFailMsg(String msg) {
    // Load failures appear inside the loading view, whereas download failures below use
    // MessageUtil over the activity.
    online_loading_ctrl.error(msg);
  }

  @Override public void downloadFailMsg(String msg) {
    MessageUtil.error(getActivity(), msg);
  }

  @Override public void onPlayClick(MultiVideo video) {
    // Uses the same "MultiVideoID" extra as the video branch of onItemClick, so the play button
    // and a row tap open the same screen.
    Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
    Bundle bundle = new Bundle();
    bundle.putInt("MultiVideoID", video.getID());
    intent.putExtras(bundle);
    startActivity(intent);
  }
}
