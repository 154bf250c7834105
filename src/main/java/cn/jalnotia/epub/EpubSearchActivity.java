/*
 * Searches each spine item of an EPUB package for a keyword, lists the matches, and returns the
 * keyword, the results and, on a click, a page to open. onCreate fetches the Container by the ID
 * in the Intent, then restores earlier results or calls search. searchNext loads one item into an
 * offscreen WebView; onPageFinished runs a script that reports matches to
 * SearchInterface.onSearchComplete, which stores them and calls searchNext again, so items are
 * searched one at a time in spine order. A new search during a pass sets mSearchCancel, and the
 * pass restarts from the first item.
 */
package cn.jalnotia.epub;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jalnotia.common.BaseActivity;
import cn.jalnotia.epub.model.OpenPageRequest;
import cn.jalnotia.epub.model.SearchResult;
import cn.jalnotia.epub.util.HTMLUtil;
import cn.jalnotia.guokao.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.readium.sdk.android.Container;
import org.readium.sdk.android.SpineItem;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class EpubSearchActivity extends BaseActivity {

    private static final String TAG = "SearchActivity";

    /**
     * Used as the base URL for each loaded spine item, so relative URLs in the page resolve under
     * this asset folder.
     */
    private static final String ASSET_PREFIX =
            "file:///android_asset/readium-shared-js/";

    /**
     * Read once from the isNight extra in onCreate to choose the day or night theme.
     */
    private boolean isNight = false;

    private Container mContainer;

    private org.readium.sdk.android.Package mPackage;

    /**
     * Spine order is search order; mSearchIndex indexes into this list.
     */
    private List<SpineItem> mSpineList;

    /**
     * Shows the results and is also the source of the result list handed back to the caller in
     * both exit paths.
     */
    private SearchResultAdapter mSearchAdapter;

    /**
     * Scratch list for one spine item's matches; it is cleared at the start of each
     * onSearchComplete before the new matches are added.
     */
    private List<SearchResult> mSearchList;

    /**
     * Created on the first search and never added to the layout; searchNext and onSearchComplete
     * both stop when it is null, which is how onDestroy ends a running pass.
     */
    private WebView mSearchWebview;

    private String mSearchKeyword;

    /**
     * Index of the next spine item to load; it is advanced right after a load is started, before
     * that page reports back.
     */
    private int mSearchIndex;

    /**
     * Idref and title of the item being searched, set by searchNext and attached to each
     * SearchResult built in onSearchComplete.
     */
    private String mSearchIdref;

    private String mSearchTitle;

    /**
     * True from the start of a pass until the last item is done; search checks it so a second pass
     * is never started alongside the first.
     */
    private boolean mSearching;

    /**
     * Set when a new keyword arrives mid-pass. Example: a search for "a" is at item 3 and "b" is
     * entered; the callback for item 3 drops its matches, sets the index to 0, and the pass goes
     * on from item 0 with "b".
     */
    private boolean mSearchCancel;
    private Button mBtnSearch;
    private EditText mEdtSearch;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isNight = getIntent().getBooleanExtra("isNight", false);
        // The theme is set before setContentView so the layout inflates with the day or night
        // styles.
        if (isNight) {
            setTheme(R.style.SearchTheme_Night);
        } else {
            setTheme(R.style.SearchTheme_Day);
        }
        setContentView(R.layout.activity_epub_search);

        getSupportActionBar().hide();
        // 容器
        Bundle extra = getIntent().getExtras();
        // Only the container ID travels in the Intent; ContainerHolder maps it back to the open
        // Container, so the caller must have registered it there first.
        long containerId = extra.getLong(Constants.CONTAINER_ID);
        mContainer = ContainerHolder.getInstance().get(containerId);

        mPackage = mContainer.getDefaultPackage();
        mSpineList = mPackage.getSpineItems();

        mSearchList = new ArrayList<>();

        mSearchAdapter = new SearchResultAdapter(this);

        StickyListHeadersListView listView = (StickyListHeadersListView) findViewById(R.id.list_search);
        listView.setAdapter(mSearchAdapter);
        // The empty view is shown while the adapter has no rows, and updateEmpty sets its message
        // and image.
        listView.setEmptyView(findViewById(R.id.empty));
        listView.setDivider(null);
        listView.setSelector(android.R.color.transparent);
        final ImageView clear = (ImageView) findViewById(R.id.clear);

        final EditText edit = (EditText) findViewById(R.id.edit);

        // Emptying the field also fires afterTextChanged, which switches the button label to 取消.
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit.setText(null);
            }
        });

        // A SearchKeyword extra means an earlier search is being reopened: with saved results the
        // list is refilled without searching, and without them the keyword is searched again.
        if (extra.containsKey("SearchKeyword")) {
            mSearchKeyword = extra.getString("SearchKeyword");
            mSearchAdapter.setKeyword(mSearchKeyword);

            if (!TextUtils.isEmpty(mSearchKeyword)) {
                edit.setText(mSearchKeyword);
            }

            ArrayList<SearchResult> results = extra.getParcelableArrayList("SearchResult");
            if (results != null) {
                mSearchAdapter.reset();
                mSearchAdapter.addResult(results);
                // No pass runs in this branch, so the adapter is marked complete right away.
                mSearchAdapter.setComplete(true);

                // An adapter that reports row 0 not enabled is treated as having no results, as at
                // the end of searchNext, and the not-found message appears after 500 ms.
                if (!mSearchAdapter.isEnabled(0)) {
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSearchAdapter.updateEmpty(R.string.message_i00019, 0, R.drawable.img_notice);
                        }
                    }, 500);
                }
            } else {
                // The repeated search starts 500 ms later on the UI thread, through the list's
                // handler.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        search(mSearchKeyword);
                    }
                }, 500);
            }
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mBtnSearch = (Button) findViewById(R.id.button_search);
        // mEdtSearch and edit refer to the same R.id.edit view.
        mEdtSearch = (EditText) findViewById(R.id.edit);
        mEdtSearch.addTextChangedListener(txtwatcher);
        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button searches or goes back based on the trimmed text: "  " trims to "" and
                // calls onBackPressed, while " ab " passes the check and searches the untrimmed "
                // ab " read below.
                String search = mEdtSearch.getText().toString().trim();
                if (search.length() > 0) {
                    InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    final String keyword = edit.getText().toString();
                    if (!TextUtils.isEmpty(keyword)) {
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                search(keyword);
                            }
                        }, 500);
                    }
                } else {
                    onBackPressed();
                }
            }
        });

        ((StickyListHeadersListView) findViewById(R.id.list_search)).setOnItemClickListener(new AdapterView
                .OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked result's idref and CFI become the page to open; the keyword and all
                // results go back too, so the caller can reopen this screen with them.
                SearchResult result = (SearchResult) parent.getItemAtPosition(position);
                OpenPageRequest openPageRequest = OpenPageRequest.fromIdrefAndCfi(result.getIdref(), result.getCfi());

                // 添加返回数据
                Intent data = new Intent();

                if (!TextUtils.isEmpty(mSearchKeyword)) {
                    data.putExtra("SearchKeyword", mSearchKeyword);
                }

                ArrayList<SearchResult> results = mSearchAdapter.getData();
                if (results != null) {
                    data.putParcelableArrayListExtra("SearchResult", results);
                }

                // If toJSON fails, the result is still returned, just without a page request.
                try {
                    data.putExtra("openPageRequestData", openPageRequest.toJSON().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Result code 1 marks a picked result; onBackPressed returns 0 with the same
                // keyword and results.
                setResult(1, data);
                finish();
            }
        });
        ((StickyListHeadersListView) findViewById(R.id.list_search)).setOnScrollListener(new AbsListView
                .OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滑动时收起软键盘
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Destroying and nulling the WebView makes any pending searchNext or onSearchComplete return
     * without doing anything.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mSearchWebview != null) {
            mSearchWebview.destroy();
            mSearchWebview = null;
        }
    }

    /**
     * The keyword and results are returned even when leaving without a pick, so the caller can
     * pass them back on the next open.
     */
    @Override
    public void onBackPressed() {

        // 添加返回数据
        Intent data = new Intent();

        if (!TextUtils.isEmpty(mSearchKeyword)) {
            data.putExtra("SearchKeyword", mSearchKeyword);
        }

        ArrayList<SearchResult> results = mSearchAdapter.getData();
        if (results != null) {
            data.putParcelableArrayListExtra("SearchResult", results);
        }

        setResult(0, data);

        super.onBackPressed();
    }

    /**
     * The WebView is built only once; JavaScript is on because the search script runs in the page,
     * file URL access is turned off, and SearchInterface is exposed as window.search, the name the
     * injected script calls.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initSearchWebView() {

        if (mSearchWebview == null) {
            mSearchWebview = new WebView(this);
            mSearchWebview.getSettings().setJavaScriptEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mSearchWebview.getSettings().setAllowUniversalAccessFromFileURLs(false);
                mSearchWebview.getSettings().setAllowFileAccessFromFileURLs(false);
            }

            mSearchWebview.setWebViewClient(new SearchWebViewClient());
            mSearchWebview.addJavascriptInterface(new SearchInterface(), "search");
        }
    }

    /**
     * May be called while a pass is running; the state is reset in either case, but a running pass
     * is only marked for cancel, not restarted here.
     */
    private void search(String keyword) {
        Log.i(TAG, "search start");

        // 初始化Webview
        initSearchWebView();

        mSearchIdref = null;
        mSearchTitle = null;
        mSearchKeyword = keyword;
        mSearchAdapter.reset();
        mSearchAdapter.setComplete(false);
        // The empty view shows the loading message and animation until results arrive or the pass
        // ends.
        mSearchAdapter.updateEmpty(R.string.message_i00070, 0, R.drawable.loading_run_anim);
        mSearchAdapter.setKeyword(mSearchKeyword);

        if (mSearching) {
            mSearchCancel = true;
        } else {
            mSearchIndex = 0;
            mSearching = true;
            searchNext();
        }
    }

    /**
     * Runs on the UI thread when called from search and on the WebView's JavaScript bridge thread
     * when called from onSearchComplete, so every UI change inside goes through runOnUiThread.
     */
    private void searchNext() {

        if (mSearchWebview != null) {
            // Past the last item the pass ends: mSearching is cleared so the next search starts a
            // new pass, and the not-found message shows if no row was added.
            if (mSearchIndex >= mSpineList.size()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSearching = false;
                        mSearchAdapter.setComplete(true);

                        if (!mSearchAdapter.isEnabled(0)) {
                            mSearchAdapter.updateEmpty(R.string.message_i00019, 0, R.drawable.img_notice);
                        }
                    }
                });

                Log.i(TAG, "search finished");
            } else {
                // Idref and title are stored before the load so the callback for this page can tag
                // its matches.
                SpineItem spine = mSpineList.get(mSearchIndex);
                mSearchIdref = spine.getIdRef();
                mSearchTitle = spine.getTitle();

                // The package gives the whole item, or null when it can't be read; an unreadable
                // item is skipped and the search goes on with the next.
                byte[] binary = mPackage.getContent(spine.getHref());
                if (binary != null) {
                    String string = new String(binary);
                    // The script run in onPageFinished uses jQuery's $ and EPUBcfi, so both must
                    // be defined in the page loaded here.
                    final String html = HTMLUtil.insertSearchScripts(string);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mSearchWebview != null) {
                                // The page loads as XHTML with the asset folder as its base, and
                                // onPageFinished fires when it is done.
                                mSearchWebview.loadDataWithBaseURL(ASSET_PREFIX, html,
                                        "application/xhtml+xml", "utf-8", null);
                            }
                        }
                    });
                }

                // When the item was loaded, the pass continues only from onSearchComplete; when
                // nothing was loaded, no page will report back, so searchNext is called again here
                // directly.
                mSearchIndex++;
                if (binary == null) {
                    searchNext();
                }
            }
        }
    }

    public final class SearchWebViewClient extends WebViewClient {

        /**
         * Runs after each item loads and reads mSearchKeyword at that moment, so after a cancel
         * the restarted pass uses the new keyword. Example: keyword "Cat" in the node "The cat
         * sat." gives idx 4, so the CFI spans characters 4 to 7.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // Only non-blank text nodes outside iframes are checked, and only the first match in
            // each node counts. The node text and the keyword are both lower-cased, so case is
            // ignored. The CFI spans just the keyword, while the shown text is
            // the sentence around it. JSONObject.quote turns the keyword into a JavaScript string
            // literal.
            Log.d(TAG, "onPageFinished: " + url);
            // 在页面的文本节点中查找关键字，结果回传给 SearchInterface
            String script =
                    "javascript: (function(keyword) {" +
                            "var $elements = $(document.body).find(\":not(iframe)\").contents()" +
                            ".filter(function () {" +
                            "if (this.nodeType === Node.TEXT_NODE) {" +
                            "var nodeText = this.nodeValue.replace(/\\n/g, \"\");" +
                            "nodeText = nodeText.replace(/ /g, \"\");" +
                            "return nodeText.length > 0;" +
                            "}" +
                            "return false;" +
                            "});" +
                            "var rangelist = [];" +
                            "$.each($elements, function() {" +
                            "var value = this.data;" +
                            "var idx = value.toLowerCase().indexOf(keyword.toLowerCase());" +
                            "if (idx>=0){" +
                            "var range = document.createRange();" +
                            "range.setStart(this, idx);" +
                            "range.setEnd(this, idx+keyword.length);" +
                            "range.expand(\"sentence\");" +
                            "var cfi = EPUBcfi.Generator.generateCharOffsetRangeComponent(this,idx,this,idx+keyword" +
                            ".length);" +
                            "var result = {};" +
                            "result.cfi = cfi;" +
                            "result.data = range.toString();" +
                            "rangelist.push(result);" +
                            "}" +
                            "});" +
                            "window.search.onSearchComplete(JSON.stringify(rangelist));" +
                            "}(" +
                            JSONObject.quote(mSearchKeyword) +
                            ")" +
                            ");";
            // Loading a javascript: URL runs the script inside the page that just finished
            // loading.
            view.loadUrl(script);
        }
    }

    public class SearchInterface {

        /**
         * Called from page JavaScript on a WebView background thread, not the UI thread, which is
         * why the adapter update is posted with runOnUiThread.
         */
        @JavascriptInterface
        public void onSearchComplete(String result) {
            if (mSearchWebview != null) {
                try {
                    // A canceled pass drops this item's matches and resets the index to 0;
                    // mSearching stays true, so the searchNext call below starts the new pass.
                    if (mSearchCancel) {
                        mSearchCancel = false;
                        mSearchIndex = 0;
                        Log.i(TAG, "search canceled");
                    } else {
                        mSearchList.clear();
                        JSONArray array = new JSONArray(result);

                        for (int i = 0, size = array.length(); i < size; i++) {
                            JSONObject obj = array.getJSONObject(i);
                            // The idref and title come from the item searchNext loaded last, which
                            // is the page reporting back here.
                            SearchResult sr = SearchResult.fromJSON(mSearchIdref, mSearchTitle, obj);
                            mSearchList.add(sr);
                        }

                        if (!mSearchList.isEmpty()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mSearchAdapter.addResult(mSearchList);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    // Malformed result JSON skips this item's matches, but the pass still goes on
                    // to the next item.
                    e.printStackTrace();
                }

                // Continues the one-item-at-a-time chain; without this call the pass would stop
                // after the first loaded item.
                searchNext();
            }
        }
    }

    // 根据输入内容切换按钮文字（搜索/取消）
    TextWatcher txtwatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // An empty or blank field labels the button 取消, matching its click handler, which then
        // goes back instead of searching.
        @Override
        public void afterTextChanged(Editable s) {
            String search = mEdtSearch.getText().toString().trim();
            if (search.length() > 0) {
                mBtnSearch.setText("搜索");
            } else {
                mBtnSearch.setText("取消");
            }
        }

    };
}
