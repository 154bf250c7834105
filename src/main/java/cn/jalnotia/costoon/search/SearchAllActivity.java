/*
 * Runs a combined book and video search from one text box and shows a small preview of each
 * section. While the box is edited, a text watcher looks up stored keywords that start with the
 * input and shows them as a history list. A search starts from the search button, the keyboard
 * search or enter key, a history tap or the loading view's reload. Each of these calls the
 * presenter's loadSearch, which reports back through showLoadProgress, getSearchList or
 * showLoadFailMsg. mLastSearchKey carries the latest keyword to the two "see all" rows, and
 * mIsDisplayHistory turns off history suggestions once the first load starts.
 */
package cn.jalnotia.costoon.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalnotia.bean.BookInfo;
import cn.jalnotia.bean.MultiVideo;
import cn.jalnotia.common.BaseActivity;
import cn.jalnotia.costoon.book.BookDetailsActivity;
import cn.jalnotia.costoon.search.adapter.SearchAdapter;
import cn.jalnotia.costoon.search.entity.SearchBean;
import cn.jalnotia.costoon.search.presenter.SearchAllPresenter;
import cn.jalnotia.costoon.search.presenter.impl.SearchAllPresenterImpl;
import cn.jalnotia.costoon.search.view.SearchAllView;
import cn.jalnotia.costoon.video.VideoDetailsActivity;
import cn.jalnotia.costoon.view.BookItemView;
import cn.jalnotia.costoon.view.OnlineLoadingView;
import cn.jalnotia.costoon.view.VideoItemView;
import cn.jalnotia.database.SearchHistoryInfoDBTask;
import cn.jalnotia.guokao.R;
import cn.jalnotia.utils.DensityUtil;
import cn.jalnotia.utils.MessageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局搜索类
 */
public class SearchAllActivity extends BaseActivity implements SearchAdapter.DeleteListener, SearchAllView {
	private static final String TAG = "SearchAllActivity";
	// 分类ID
	public static final String CATEGORY = "CategoryId";
	/**
	 * Intent extra key; its value is read into type in onCreate.
	 */
	private static final String TYPE = "Type";
	private EditText mEditSearch;
	private TextView mBtnSearch;
	private ImageView mImgClear;
	private ListView mSearchHistoryLv;// 显示历史列表
	private LinearLayout mLinearBook;
	private LinearLayout mLinearBookAll;
	private LinearLayout mLinearVideo;
	private LinearLayout mLinearVideoAll;
	private LinearLayout mLinearVideoBottom;
	private LinearLayout mLinearBookBottom;
	/**
	 * Rebuilt for each result, sized to that section's record count.
	 */
	BookItemView[] mBookView;
	VideoItemView[] mVideoView;
	private List<String> mHistoryList = new ArrayList<String>();
	private SearchAdapter mSearchAdapter;// 历史列表适配器
	private TextView mTextFoot;// 历史列表尾
	/**
	 * Taken from the launching intent and used only as the input hint; it is never searched by
	 * itself.
	 */
	private String mKeyWord;
	private SearchAllPresenter mPresenter;
	/**
	 * Keyword of the most recent request, passed as "Tag" by both "see all" rows; it stays null
	 * until a search is requested.
	 */
	private String mLastSearchKey;
	private OnlineLoadingView mLoadingView;
	private int type = 0;
	/**
	 * Record count of the last non-empty book result.
	 */
	private int bookSize = 0; // 图书数量
	/**
	 * Every preview request asks for page 1 with page size 2; the full lists open through the
	 * bottom rows.
	 */
	private static final int PAGE = 1;// 默认为1
	private static final int PAGESIZE = 2;
	private int mCategory;// 分类ID
	/**
	 * Starts true and is set false only in showLoadProgress, so after the first load, typing
	 * changes only the button label and no longer shows suggestions.
	 */
	private boolean mIsDisplayHistory = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_all);
		// 获得传来的参数
		mCategory = getIntent().getIntExtra(CATEGORY, 0);
		mKeyWord = getIntent().getStringExtra("KeyWord");
		type = getIntent().getIntExtra(TYPE, 0);
		getSupportActionBar().hide();

		mLoadingView = (OnlineLoadingView) findViewById(R.id.online_loading_ctrl);
		mLoadingView.setData(R.string.search_notice, R.drawable.img_notice, false);
		// Retries with the current input rather than mLastSearchKey, and skips the clearing and
		// history saving that performSearch does.
		mLoadingView.setReloadOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyWord = mEditSearch.getText().toString().trim();
				if (!keyWord.isEmpty()) {
					mLastSearchKey = keyWord;
					mPresenter.loadSearch(PAGE, PAGESIZE, mCategory, keyWord);
				} else {
					MessageUtil.showToastTextOnly(SearchAllActivity.this, R.string.search_notice);
				}
			}
		});
		mLinearBook = (LinearLayout) findViewById(R.id.linear_book);
		mLinearBookAll = (LinearLayout) findViewById(R.id.linear_book_all);
		mLinearBookBottom = (LinearLayout) findViewById(R.id.bottom_book);
		mLinearBookBottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchAllActivity.this, BookSearchListActivity.class);
				// Each list activity reads the category under its own extra key:
				// "CategoryChoiceBean" here, "Category" for videos.
				intent.putExtra("CategoryChoiceBean", mCategory);
				intent.putExtra("Tag", mLastSearchKey);
				startActivity(intent);
			}
		});
		mLinearVideo = (LinearLayout) findViewById(R.id.linear_video);
		mLinearVideoAll = (LinearLayout) findViewById(R.id.linear_video_all);
		mLinearVideoBottom = (LinearLayout) findViewById(R.id.bottom_video);
		mLinearVideoBottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchAllActivity.this, MulitVideoSearchListActivity.class);
				intent.putExtra("Category", mCategory);
				intent.putExtra("Tag", mLastSearchKey);
				startActivity(intent);
			}
		});

		mSearchHistoryLv = (ListView) findViewById(R.id.search_history_list);
		mEditSearch = (EditText) findViewById(R.id.search_edit_text);
		mEditSearch.setHint(mKeyWord);
		mBtnSearch = (TextView) findViewById(R.id.buttonOK);
		mImgClear = (ImageView) findViewById(R.id.clear);

		// Hidden until the watcher finds stored keywords matching the input.
		mSearchHistoryLv.setVisibility(View.GONE);

		// 查询列表监听
		mSearchAdapter = new SearchAdapter(this, this, mHistoryList);
		mSearchHistoryLv.setFooterDividersEnabled(true);
		// The footer is added before setAdapter, which older ListView versions require.
		addFoot();
		mSearchHistoryLv.setOnItemClickListener(mHistoryItemClickListener);
		mSearchHistoryLv.setAdapter(mSearchAdapter);

		// 清空搜索输入框文本
		mImgClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditSearch.setText("");
			}
		});

		// 取消 或 搜索
		mBtnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The button's label is the mode flag: performSearch and the watcher set it to
				// "取消" (cancel) or "搜索" (search), and the label decides between closing and
				// searching.
				if ("取消".equals(mBtnSearch.getText().toString().trim())) {
					finish();
					// Passing 0, 0 turns off the close animation.
					overridePendingTransition(0, 0);
				} else {
					performSearch();
				}
			}
		});

		// 键盘「搜索」监听
		mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 3 为输入法搜索键 ID
				// 0 为回车等其他输入
				// A hardware enter calls this on key down and again on key up; only the down searches.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
					// An empty box is ignored here without a toast; whitespace-only input passes
					// this check and then gets the toast from performSearch.
					if (mEditSearch.getText().length() > 0) {
						performSearch();
					}
				}
				// Always returns true, so the editor's default handling of every action, including
				// Done or Next, is consumed.
				return true;
			}
		});

		// 输入框变化监听
		mEditSearch.addTextChangedListener(mSearchWatcher);

		mPresenter = new SearchAllPresenterImpl(this);
	}

	/**
	 * 搜索
	 */
	private void performSearch() {
		String keyWord = mEditSearch.getText().toString().trim();
		if (keyWord.isEmpty()) {
			MessageUtil.showToastTextOnly(SearchAllActivity.this, R.string.search_notice);
		} else {
			// getSearchList only appends item views, so the old results must be removed before a
			// new request.
			mLinearBook.removeAllViews();
			mLinearBookAll.setVisibility(View.GONE);

			mLinearVideo.removeAllViews();
			mLinearVideoAll.setVisibility(View.GONE);

			// 保存搜索记录
			SearchHistoryInfoDBTask.add(keyWord);
			// Setting the button's text does not fire the input watcher, so the button now closes
			// the page until the input changes again.
			mBtnSearch.setText("取消");

			// 隐藏键盘
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(mEditSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			mLastSearchKey = keyWord;
			mPresenter.loadSearch(PAGE, PAGESIZE, mCategory, keyWord);
		}
	}

	/**
	 * 搜索记录列表尾
	 */
	private void addFoot() {
		mTextFoot = new TextView(this);
		// The HTML underline makes the footer look like a link.
		mTextFoot.setText(Html.fromHtml("<u>清空搜索历史</u>"));
		mTextFoot.setTextSize(12);
		mTextFoot.setTextColor(0xFFD3D3D3);
		// 30 dp converted to pixels for the screen density.
		mTextFoot.setHeight(DensityUtil.dip2px(this, 30F));
		mTextFoot.setGravity(Gravity.CENTER);
		mTextFoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clears both the stored history and the in-memory list the adapter shows.
				SearchHistoryInfoDBTask.deleteAll();
				mHistoryList.clear();
				mSearchAdapter.notifyDataSetChanged();
				mSearchHistoryLv.setVisibility(View.GONE);
			}
		});
		mSearchHistoryLv.addFooterView(mTextFoot);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 清空某条历史记录
	 */
	@Override
	public void deleteHistoryItem(int position) {
		// 获得删除项
		String item = mHistoryList.get(position);
		// 删除表记录
		SearchHistoryInfoDBTask.deleteItem(item);
		// 内存移除
		mHistoryList.remove(position);
		// mHistoryList is the same list the adapter was built with, so removing by position and
		// notifying keeps the rows in sync.
		mSearchAdapter.notifyDataSetChanged();
		if (mHistoryList.isEmpty()) {
			mSearchHistoryLv.setVisibility(View.GONE);
		}
	}

	/**
	 * 输入框内容变化监听<br>
	 * 输入框为空时，列表不显示
	 */
	TextWatcher mSearchWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
			// Reads from the field rather than s, which holds the same text.
			String keyWord = mEditSearch.getText().toString().trim();
			if (mIsDisplayHistory) {
				if (keyWord.isEmpty()) {
					mSearchHistoryLv.setVisibility(View.GONE);
					mBtnSearch.setText("取消");
				} else {
					// Prefix lookup of stored keywords: typing "ja" could list saved entries such
					// as "java" and "jam".
					List<String> list = SearchHistoryInfoDBTask.startWith(keyWord);
					if (list.isEmpty()) {
						mHistoryList.clear();
						mSearchAdapter.notifyDataSetChanged();
						mSearchHistoryLv.setVisibility(View.GONE);
					} else {
						mHistoryList.clear();
						mHistoryList.addAll(list);
						mSearchAdapter.notifyDataSetChanged();
						mSearchHistoryLv.setVisibility(View.VISIBLE);
						// Dismisses the notice or loading view so the list is not hidden behind
						// it.
						mLoadingView.finish();
					}
					mBtnSearch.setText("搜索");
				}
			} else {
				if (keyWord.isEmpty()) {
					mBtnSearch.setText("取消");
				} else {
					mBtnSearch.setText("搜索");
				}
			}
		}
	};

	/**
	 * 历史列表监听
	 */
	AdapterView.OnItemClickListener mHistoryItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String history = mHistoryList.get(position);
			// setText fires the watcher, which may show the history list again until
			// showLoadProgress hides it; this path neither clears the result containers nor saves
			// the keyword again.
			mEditSearch.setText(history);

			// 隐藏键盘
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(mEditSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			mLastSearchKey = history;
			mPresenter.loadSearch(PAGE, PAGESIZE, mCategory, history);
		}
	};

	@Override
	public void showLoadProgress() {
		// Hiding the list and clearing mIsDisplayHistory here stops later edits from bringing back
		// suggestions over the results.
		mLoadingView.loading();
		mSearchHistoryLv.setVisibility(View.GONE);
		mIsDisplayHistory = false;
	}

	@Override
	public void getSearchList(SearchBean result) {
		// A null result leaves the loading view and earlier content as they are and only shows a
		// toast.
		if (result != null) {
			mLoadingView.finish();
			// 添加图书部分模块的子控件
			if (result.getBooks() != null && result.getBooks().getRecords() != null
					&& result.getBooks().getRecords().size() > 0) {
				// For example, 2 returned records give bookSize 2, an array of 2 views, and 2 rows
				// added under mLinearBook.
				bookSize = result.getBooks().getRecords().size();
				mLinearBookAll.setVisibility(View.VISIBLE);
				mBookView = new BookItemView[result.getBooks().getRecords().size()];
				for (int i = 0; i < result.getBooks().getRecords().size(); i++) {
					mBookView[i] = new BookItemView(this);
					mBookView[i].setData(result.getBooks().getRecords().get(i));
					mLinearBook.addView(mBookView[i]);
					// A final copy per iteration, so each row's listener opens its own book.
					final BookInfo info = result.getBooks().getRecords().get(i);

					mBookView[i].setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (info != null) {
								Intent intent = new Intent(SearchAllActivity.this, BookDetailsActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("BookID", info.getBookID());
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}
					});
				}
			} else {
				mLinearBookAll.setVisibility(View.GONE);
			}

			// 添加视频部分模块的子控件
			if (result.getMultiVideos() != null && result.getMultiVideos().getRecords() != null
					&& result.getMultiVideos().getRecords().size() > 0) {
				// The video section is filled the same way as books, and each row opens playback
				// directly.
				mLinearVideoAll.setVisibility(View.VISIBLE);
				mVideoView = new VideoItemView[result.getMultiVideos().getRecords().size()];
				for (int i = 0; i < result.getMultiVideos().getRecords().size(); i++) {
					mVideoView[i] = new VideoItemView(this);
					mVideoView[i].setData(result.getMultiVideos().getRecords().get(i));
					mLinearVideo.addView(mVideoView[i]);
					final MultiVideo bean = result.getMultiVideos().getRecords().get(i);

					mVideoView[i].setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (bean != null) {
								Intent intent = new Intent(SearchAllActivity.this, VideoDetailsActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("MultiVideoID", bean.getID());
								bundle.putBoolean("PlayVideo", true);
								// The details page is told type 0 for videos opened from search.
								bundle.putInt("Type", 0);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}
					});
				}
			} else {
				mLinearVideoAll.setVisibility(View.GONE);
			}
		} else {
			MessageUtil.showToastWithPicture(this, R.string.message_c00005, R.drawable.img_notice);
		}
	}

	@Override
	public void showLoadFailMsg(String error) {
		// The failure message goes to the loading view, whose reload button retries the search.
		mLoadingView.error(error);
	}

	/**
	 * 返回键关闭页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the page without animation; the event is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, 0);
		}
		return super.onKeyDown(keyCode, event);
	}

}
