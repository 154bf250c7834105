/*
 * Shows a reader's side panel with four tabs over one sticky-header list: the book's table of
 * contents, saved bookmarks, saved notes, and the audio and video embedded in the book. Picking a
 * contents entry, a bookmark or a note encodes an OpenPageRequest as JSON under
 * "openPageRequestData", sets result code 1 and closes the screen. At start a hidden WebView loads
 * the spine items one at a time. A script run after each load reports that page's media ids back
 * through a JavaScript bridge, which requests each item's details and then moves on to the next
 * spine item. The fetched details fill shared sparse arrays keyed by video id; the download tab,
 * the download buttons and three once-a-second polling handlers read these arrays while
 * DownLoadService does the transfers.
 */
package cn.jalnotia.epub;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import cn.jalnotia.bean.ApiBean;
import cn.jalnotia.bean.Notes;
import cn.jalnotia.bean.VideoInfo;
import cn.jalnotia.common.BaseActivity;
import cn.jalnotia.costoon.video.AudioPlayActivity;
import cn.jalnotia.costoon.video.VideoPlayActivity;
import cn.jalnotia.database.NotesDBTask;
import cn.jalnotia.database.VideoInfoDBTask;
import cn.jalnotia.epub.model.MediaContent;
import cn.jalnotia.epub.model.OpenPageRequest;
import cn.jalnotia.epub.util.HTMLUtil;
import cn.jalnotia.guokao.R;
import cn.jalnotia.network.Request;
import cn.jalnotia.network.StringRequest;
import cn.jalnotia.service.DownLoadService;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.utils.DirectoryUtil;
import cn.jalnotia.utils.MessageUtil;
import cn.jalnotia.utils.StringUtils;
import cn.jalnotia.utils.UrlHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.readium.sdk.android.Container;
import org.readium.sdk.android.SpineItem;
import org.readium.sdk.android.components.navigation.NavigationElement;
import org.readium.sdk.android.components.navigation.NavigationPoint;
import org.readium.sdk.android.components.navigation.NavigationTable;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Abstract so that subclasses choose which navigation table the contents tab shows. As the
 * adapter's download listener, it receives the per-row and per-header start or cancel taps from
 * the media list.
 */
public abstract class NavigationTableActivity extends BaseActivity implements MediaListAdapter.MediaDownloadListener {
    private static final String TAG = "NavigationTableActivity";

    /**
     * Base URL for every spine item loaded into the search WebView, so relative references inside
     * the page resolve against the bundled readium-shared-js assets instead of the document's own
     * location.
     */
    private static final String ASSET_PREFIX = "file:///android_asset/readium-shared-js/";

    /**
     * Default package of the opened container; its spine gives the search order and its getContent
     * supplies the bytes of each item.
     */
    protected org.readium.sdk.android.Package pckg;

    /**
     * Key used to fetch the container from ContainerHolder; it is also handed to the bookmark and
     * note adapters.
     */
    protected long containerId;

    private Context context;

    /**
     * Spine items in reading order; mSearchIndex walks this list, and the search ends once the
     * index reaches its size.
     */
    private List<SpineItem> mSpineList;

    private TextView mTxtToc;
    private TextView mTxtBookmark;
    private TextView mTxtNote;
    private TextView mTxtDownLoad;

    /**
     * Hidden WebView used only to scan pages for media. It is created lazily and destroyed and set
     * to null in onDestroy, which stops the search chain because each step checks for null first.
     */
    private WebView mSearchWebview;
    /**
     * Index of the next spine item to load; it is incremented once per item, whether the item
     * loads or fails.
     */
    private int mSearchIndex;
    /**
     * True while a scan is running, so a second call to search does nothing.
     */
    private boolean mSearching;
    /**
     * Set once every spine item has been scanned. The polling handlers and MediaSourceTask check
     * it before enabling the download controls or reporting completion to the adapter.
     */
    private boolean mSearchComplete;

    /**
     * One adapter, reused each time the download tab is shown, so search results, fetched details
     * and progress survive tab switches.
     */
    private MediaListAdapter mSearchAdapter;

    /**
     * Every fetched media item, keyed by its video id. The bottom download button, row lookups and
     * the first polling handler all work on this whole set.
     */
    private SparseArrayCompat<VideoInfo> mMediaInfos;
    /**
     * Subset of mMediaInfos fetched as video. A tapped media id found here opens the video player;
     * any other id opens the audio player.
     */
    private SparseArrayCompat<VideoInfo> mVideoInfos;
    /**
     * Subset of mMediaInfos fetched as audio; the audio header's toggle and mHandler2 work only on
     * these.
     */
    private SparseArrayCompat<VideoInfo> mAudioInfos;
    /**
     * Maps a media id to true while its detail request is in flight and to false once it answers
     * or fails. The download controls stay disabled while any value is true.
     */
    private SparseBooleanArray mLoading;

    /**
     * Media found on the most recent page only; both lists are cleared at the start of each bridge
     * callback.
     */
    private List<MediaContent> mAudioList;
    private List<MediaContent> mVideoList;

    /**
     * Href of the page being read, compared as a prefix against contents entries to pick the
     * highlighted row.
     */
    private String mHref;

    /**
     * Book id used together with the current user id to fetch bookmarks and notes.
     */
    private int mBookID;

    /**
     * Last progress map read from DownLoadService by any polling handler. A null or empty map
     * means nothing is queued, and the download buttons use that test to decide between starting
     * and cancelling.
     */
    private Map<String,Long> mDownloadProgress;
    private Map<String,Long> mVideoDownloadProgress;
    private Map<String,Long> mAudioDownloadProgress;

    /**
     * Read from the launching intent; it picks the night or the day theme.
     */
    private boolean isNight = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // setTheme has to run before setContentView inflates the layout, or the chosen theme's
         // attributes would not reach the inflated views.
         isNight=getIntent().getBooleanExtra("isNight",false);
        if(isNight){
            setTheme(R.style.NavigationTheme_Night);
        }else{
            setTheme(R.style.NavigationTheme_Day);
        }
        setContentView(R.layout.table_of_contents);
        // These are created before any tab, button or request can read them, since MediaSourceTask
        // and the handlers index them directly.
        mMediaInfos=new SparseArrayCompat<VideoInfo>();
        mVideoInfos=new SparseArrayCompat<VideoInfo>();
        mAudioInfos=new SparseArrayCompat<VideoInfo>();
        mLoading=new SparseBooleanArray();
        ActionBar actionbar=getSupportActionBar();
        // The support action bar is hidden, and the back row wired below serves as the way out,
        // using the same exit animation as onBackPressed.
        actionbar.hide();

        mTxtToc=(TextView)findViewById(R.id.text_toc);
        mTxtBookmark=(TextView)findViewById(R.id.text_bookmark);
        mTxtNote=(TextView)findViewById(R.id.text_note);
        mTxtDownLoad=(TextView)findViewById(R.id.text_download);
        findViewById(R.id.linearlayout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        RadioGroup radioGroup=(RadioGroup)findViewById(R.id.radiogroup_nav);

        context = this;
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            bundle.getString("bookname");
            containerId = bundle.getLong("container_id");
            mHref=bundle.getString("href");
            mBookID=bundle.getInt("bookid");
            // If no container is held under this id, the screen ends at once. Returning here also
            // skips the tab setup and the rest of onCreate, including the media scan.
            Container container = ContainerHolder.getInstance().get(containerId);
            if (container == null) {
                finish();
                overridePendingTransition(0, R.anim.out_from_left);
                return;
            }
            pckg=container.getDefaultPackage();
            mSpineList=pckg.getSpineItems();

            // One list serves all four tabs. Each setListViewContent method swaps in its own
            // adapter and item click listener, and the empty view shows whatever icon and text
            // that method set.
            final StickyListHeadersListView items=(StickyListHeadersListView)findViewById(R.id.tableOfContents);
            items.setEmptyView(findViewById(R.id.empty));
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    // Each case shows only the chosen tab's indicator. The download indicator
                    // becomes INVISIBLE while the download tab itself is visible, which keeps its
                    // space, and GONE while that tab is hidden.
                    switch (i){
                        case R.id.radio_toc:
                            mTxtToc.setVisibility(View.VISIBLE);
                            mTxtBookmark.setVisibility(View.INVISIBLE);
                            mTxtNote.setVisibility(View.INVISIBLE);
                            if(findViewById(R.id.radio_download).getVisibility()==View.VISIBLE){
                                mTxtDownLoad.setVisibility(View.INVISIBLE);
                            }else{
                                mTxtDownLoad.setVisibility(View.GONE);
                            }
                            setListViewContentToc(items, getNavigationTable(), mHref);
                            break;
                        case R.id.radio_bookmark:
                            mTxtToc.setVisibility(View.INVISIBLE);
                            mTxtBookmark.setVisibility(View.VISIBLE);
                            mTxtNote.setVisibility(View.INVISIBLE);
                            if(findViewById(R.id.radio_download).getVisibility()==View.VISIBLE){
                                mTxtDownLoad.setVisibility(View.INVISIBLE);
                            }else{
                                mTxtDownLoad.setVisibility(View.GONE);
                            }
                            // Bookmarks are read again from the database each time the tab is
                            // chosen, for the current user and this book, so entries added
                            // elsewhere appear.
                            List<Notes> bookmarks= NotesDBTask.fetchBookMark(MotoonApplication.getInstance().getUserID(),mBookID);
                            setListViewContentBookmark(items, bookmarks);
                            break;
                        case R.id.radio_note:
                            mTxtToc.setVisibility(View.INVISIBLE);
                            mTxtBookmark.setVisibility(View.INVISIBLE);
                            mTxtNote.setVisibility(View.VISIBLE);
                            if(findViewById(R.id.radio_download).getVisibility()==View.VISIBLE){
                                mTxtDownLoad.setVisibility(View.INVISIBLE);
                            }else{
                                mTxtDownLoad.setVisibility(View.GONE);
                            }
                            // Notes are likewise reread from the database on each selection.
                            List<Notes> notes=NotesDBTask.fetchNotes(MotoonApplication.getInstance().getUserID(),mBookID);
                            setListViewContentNote(items, notes);
                            break;
                        case R.id.radio_download:
                            mTxtToc.setVisibility(View.INVISIBLE);
                            mTxtBookmark.setVisibility(View.INVISIBLE);
                            mTxtNote.setVisibility(View.INVISIBLE);
                            mTxtDownLoad.setVisibility(View.VISIBLE);
                            // Choosing this tab starts the progress polling; every other tab's
                            // setter stops it.
                            setListViewContentDownload(items);
                            break;
                    }
                }
            });
            // Checking the contents tab fires the listener above, so the contents list is the
            // first one filled.
            radioGroup.check(R.id.radio_toc);
        }
        // The download tab and its indicator start hidden; the search bridge shows the tab once a
        // page reports audio or video.
        findViewById(R.id.radio_download).setVisibility(View.GONE);
        mTxtDownLoad.setVisibility(View.GONE);
        // The adapter receives this activity twice, as its context and as its download listener.
        mSearchAdapter = new MediaListAdapter(this, this);
        mAudioList = new ArrayList<MediaContent>();
        mVideoList = new ArrayList<MediaContent>();
        findViewById(R.id.button_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no progress entries, every known media item is queued; otherwise every one
                // is cancelled, so the same button both starts and stops the whole set. Each start
                // is posted from the UI thread with the same 200 ms delay, so the requests go out
                // together rather than one after another.
                if((mDownloadProgress==null)||(mDownloadProgress.size()==0)){
                    int size = mMediaInfos.size();
                    for(int i=0;i<size;i++){
                        VideoInfo info = mMediaInfos.valueAt(i);
                        if(info == null){
                            continue;
                        }
                        final VideoInfo videoInfo = info;
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MediaUrlTask downloadTask = new MediaUrlTask(videoInfo);
                                downloadTask.execute();
                            }
                        },200);
                    }
                }else {
                    int size = mMediaInfos.size();
                    for(int i=0;i<size;i++){
                        VideoInfo info = mMediaInfos.valueAt(i);
                        String path = info.getPath();
                        if(DownLoadService.getInstance() != null){
                            DownLoadService.getInstance().cancelDownload(path);
                        }
                    }
                }
            }
        });
        // Looks through the pages for the book's audio and video; the download tab shows once some are found.
        search();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The home item behaves like back; any other item goes to the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // The back key, the back row, the home item and each list pick all end with this finish
        // and slide-out pair; the list click handlers repeat it after setting the result.
        finish();
        overridePendingTransition(0, R.anim.out_from_left);
    }

    /**
     * Subclasses return the table shown in the contents tab; its getSourceHref is the base against
     * which a picked entry's content url is resolved.
     */
    protected abstract NavigationTable getNavigationTable();




    /**
     * Both flattenings walk the table in the same depth-first order, so row i of the title adapter
     * is element i of navigationElements. That match is what lets a row click find its entry.
     */
    protected void setListViewContentToc(final StickyListHeadersListView view, final NavigationTable table,String href){
        ((ImageView)findViewById(R.id.icon)).setImageDrawable(null);
        ((TextView)findViewById(R.id.text1)).setText(null);
        ((TextView)findViewById(R.id.text2)).setText(null);
        // The contents tab has no download button, and its empty view gets no icon or text.
        findViewById(R.id.button_download).setVisibility(View.GONE);
        List<String> list = flatNavigationTableSimple(table, new ArrayList<String>());
        final List<NavigationElement> navigationElements = flatNavigationTable(table, new ArrayList<NavigationElement>());
        // Highlights the first navigation point whose content starts with href, or no row when
        // none does. For example, href chapter2.xhtml matches content chapter2.xhtml#sec1, and the
        // loop stops at that first match even if later rows match too.
        int index=-1;
        for(int i=0;i<navigationElements.size();i++){
            NavigationElement element=navigationElements.get(i);
            if(element instanceof NavigationPoint){
                NavigationPoint point = (NavigationPoint) element;
                if(point.getContent().startsWith(href)){
                    index = i;
                    break;
                }
            }
        }
        // The adapter receives the index of the row to mark as current, or -1 when nothing
        // matched.
        BookListAdapter bookListAdapter = new BookListAdapter(this,list,index);
        view.setAdapter(bookListAdapter);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // Elements that are not navigation points do nothing when tapped.
                NavigationElement element = navigationElements.get(index);
                if(element instanceof NavigationPoint){
                    NavigationPoint point = (NavigationPoint) element;
                    Log.i(TAG, "Open webview at : " + point.getContent());
                    // The content url becomes a page request relative to the table's source href
                    // and is sent back as JSON with result code 1. If toJSON throws, the result is
                    // still set, just without that extra.
                    OpenPageRequest openPageRequest = OpenPageRequest.fromContentUrl(point.getContent(), table.getSourceHref());
                    Intent data = new Intent();
                    try {
                        data.putExtra("openPageRequestData", openPageRequest.toJSON().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    setResult(1, data);
                    finish();
                    overridePendingTransition(0, R.anim.out_from_left);
				}
            }
        });
        // The contents tab shows no progress, so the polling loops are stopped.
        stopUpdateDownloadProgress();
    }

    private List<String> flatNavigationTable(NavigationElement parent, List<String> list, String shift) {
        String newShift = shift + "   ";
        for (NavigationElement ne : parent.getChildren()) {
            list.add(shift + ne.getTitle() + " (" + ne.getChildren().size() + ")");
            flatNavigationTable(ne, list, newShift);
        }
        return list;
    }

    /**
     * Collects titles in preorder, each parent before its children, and leaves out the root
     * itself. For a table with Part 1 holding Ch 1 and Ch 2, followed by Part 2, the list is Part
     * 1, Ch 1, Ch 2, Part 2.
     */
    private List<String> flatNavigationTableSimple(NavigationElement parent, List<String> list) {
        for (NavigationElement ne : parent.getChildren()) {
            list.add(ne.getTitle());
            flatNavigationTableSimple(ne, list);
        }
        return list;
    }

    /**
     * Same walk as flatNavigationTableSimple but keeping the elements themselves. The two must
     * stay in the same order, or a row click opens the wrong entry.
     */
    private List<NavigationElement> flatNavigationTable(NavigationElement parent, List<NavigationElement> list) {
        for (NavigationElement ne : parent.getChildren()) {
            list.add(ne);
            flatNavigationTable(ne, list);
        }
        return list;
    }

    /**
     * Shows bookmarks with their own empty-state icon and hint. A tap reopens the book at the
     * bookmark's idref and CFI, using the same result code and extra as the contents tab.
     */
    protected void setListViewContentBookmark(StickyListHeadersListView view, final List<Notes> list){
        ((ImageView)findViewById(R.id.icon)).setImageResource(R.drawable.epub_empty_bookmark);
        ((TextView)findViewById(R.id.text1)).setText("暂无书签");
        ((TextView)findViewById(R.id.text2)).setText("在阅读时点击书签图标添加书签");
        findViewById(R.id.button_download).setVisibility(View.GONE);
        BookmarkListAdapter bookmarkListAdapter = new BookmarkListAdapter(this,list,containerId);
        view.setAdapter(bookmarkListAdapter);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // The row position indexes the same list the adapter was built from.
                Notes notes = list.get(index);
                OpenPageRequest openPageRequest=OpenPageRequest.fromIdrefAndCfi(notes.getNotesIdRef(), notes.getNotesCfi());
                Intent data = new Intent();
                try {
                    data.putExtra("openPageRequestData", openPageRequest.toJSON().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setResult(1, data);
                finish();
                overridePendingTransition(0, R.anim.out_from_left);
            }
        });
        // Stops progress polling, as every tab except download does.
        stopUpdateDownloadProgress();
    }

    /**
     * Same flow as bookmarks but over notes, with the notes empty-state icon and hint.
     */
    protected void setListViewContentNote(StickyListHeadersListView view, final List<Notes> notes){
        ((ImageView)findViewById(R.id.icon)).setImageResource(R.drawable.epub_empty_note);
        ((TextView)findViewById(R.id.text1)).setText("暂无笔记");
        ((TextView)findViewById(R.id.text2)).setText("在阅读时长按文字添加笔记");
        findViewById(R.id.button_download).setVisibility(View.GONE);
        NoteListAdapter noteListAdapter = new NoteListAdapter(this,notes,containerId);
        view.setAdapter(noteListAdapter);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // As with bookmarks, the tapped position indexes the list given to the adapter.
                Notes note = notes.get(index);
                OpenPageRequest openPageRequest=OpenPageRequest.fromIdrefAndCfi(note.getNotesIdRef(), note.getNotesCfi());
                Intent data = new Intent();
                try {
                    data.putExtra("openPageRequestData", openPageRequest.toJSON().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setResult(1, data);
                finish();
                overridePendingTransition(0, R.anim.out_from_left);

            }
        });
        stopUpdateDownloadProgress();
    }

    /**
     * Turns the shared list into the media list: no empty-view icon or text, the download button
     * shown, non-sticky headers and a one-pixel gray divider. Tapping a row opens a player once
     * that row's details have been fetched.
     */
    protected void setListViewContentDownload(final StickyListHeadersListView view) {
        ((ImageView) findViewById(R.id.icon)).setImageDrawable(null);
        ((TextView) findViewById(R.id.text1)).setText(null);
        ((TextView) findViewById(R.id.text2)).setText(null);
        findViewById(R.id.button_download).setVisibility(View.VISIBLE);
        view.setAreHeadersSticky(false);
        view.setDivider(new ColorDrawable(getResources().getColor(R.color.tab1_gray)));
        view.setDividerHeight(1);
        view.setAdapter(mSearchAdapter);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int index, long id) {
                // The row's media id finds its fetched details. A row whose detail request failed
                // or has not answered yet has none, so the tap does nothing.
                MediaContent content = (MediaContent) view.getItemAtPosition(index);
                int mediaID = content.getId();
                VideoInfo info = getVideoInfo(mediaID);
                if (info != null) {
                    // Membership in mVideoInfos decides the player: video ids go to
                    // VideoPlayActivity and all others to AudioPlayActivity, each receiving the id
                    // and name as extras.
                    if(mVideoInfos.get(info.getVideoID(), null)!=null){
                        Intent intent = new Intent(NavigationTableActivity.this, VideoPlayActivity.class);
                        intent.putExtra("mediaID", info.getVideoID());
                        intent.putExtra("videoName", info.getVideoName());
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(NavigationTableActivity.this, AudioPlayActivity.class);
                        intent.putExtra("mediaID", info.getVideoID());
                        intent.putExtra("videoName", info.getVideoName());
                        startActivity(intent);
                    }

                    return;
                }
            }
        });
        // Restarts all three polling loops, so the tab shows the current state at once.
        startUpdateDownloadProgress();
    }

    /**
     * Creates the search WebView only once. JavaScript is on because the inserted scripts and the
     * bridge need it, and file-URL cross access is turned off on API 16 and up, where those
     * settings exist. The bridge is registered under the name search, which the script in
     * SearchWebViewClient calls as window.search.
     */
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

    @Override
    protected void onDestroy() {
        // Polling stops first, so the handlers no longer touch views or the adapter after this
        // screen ends.
        super.onDestroy();
        stopUpdateDownloadProgress();
        if (mSearchWebview != null) {
            // Nulling the field after destroy ends the scan, because searchNext, the posted load
            // and the bridge callback each skip their work when it is null.
            mSearchWebview.destroy();
            mSearchWebview = null;
        }
    }

    /**
     * Starts the page-by-page scan from the first spine item with the adapter cleared; while a
     * scan is already running, the call is ignored.
     */
    private void search() {
        if (!mSearching) {
            Log.i(TAG, "search start");
            initSearchWebView();
            mSearchIndex = 0;
            mSearchAdapter.reset();
            mSearching = true;
            // Only the first item is loaded here; each later item is loaded from the bridge
            // callback after the previous page has reported its media.
            searchNext();
        }
    }

    /**
     * Loads the next spine item into the search WebView, or finishes the scan. It is first called
     * on the UI thread from search and later from the JavaScript bridge, which runs off the UI
     * thread, so every view change here is posted with runOnUiThread.
     */
    private void searchNext() {
        if (mSearchWebview != null) {
            Log.i(TAG, "search next");
            // Past the last item, the scan is marked complete. The download controls are enabled
            // here only if no detail request is still loading; otherwise the last MediaSourceTask
            // to answer enables them.
            if (mSearchIndex >= mSpineList.size()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSearching = false;
                        mSearchComplete = true;
                        if (mLoading.indexOfValue(true) < 0) {
                            mSearchAdapter.setHeaderDownloadEnabled(true);
                            findViewById(R.id.button_download).setEnabled(true);
                        }
                    }
                });
                Log.i(TAG, "search finished");
            } else {
                SpineItem spine = mSpineList.get(mSearchIndex);
                // The whole item as the package holds it.
                byte[] binary = pckg.getContent(spine.getHref());
                try {

                    // The bytes are decoded with the platform default charset, and the search
                    // scripts are inserted into the markup before loading.
                    final String string = new String(binary);
                    final String html = HTMLUtil.insertSearchScripts(string);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mSearchWebview != null) {
                                // The page is loaded as XHTML against ASSET_PREFIX. When the load
                                // finishes, SearchWebViewClient runs its script, which calls the
                                // bridge, which calls searchNext again.
                                mSearchWebview.loadDataWithBaseURL(ASSET_PREFIX, html, "application/xhtml+xml",
                                        "utf-8", null);
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "" + e.getMessage(), e);
                    mSearchIndex++;
                    searchNext();
                    return;
                }
                // The index advances after the load is posted, so the bridge's next call to
                // searchNext reads the following item.
                mSearchIndex++;
            }
        }
    }

    /**
     * Polls once a second while the download tab is open and sets the bottom button's label,
     * background and visibility from the state of all fetched media. A file counts as downloaded
     * when its name, from StringUtils.parseSuffix of the path, exists in the user's media
     * directory. It counts as in progress when only that name plus .tmp exists.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int count = mMediaInfos.size();
            int downloadedCount = 0;
            int downloadingCount = 0;
            if(DownLoadService.getInstance() != null){

                mDownloadProgress = DownLoadService.getInstance().getProgressMap();
                // Hands the service's progress map to the adapter for per-row progress; only this
                // handler does so.
                mSearchAdapter.updateDownloadProgress(mDownloadProgress);
                // With nothing queued, the button follows the files on disk alone. No files shows
                // the not-started label. Only .tmp files shows the partial label. Every file
                // finished hides the button and, once the scan is complete, tells the adapter. A
                // mix shows the partial label if any .tmp file remains, else the not-started
                // label.
                if((mDownloadProgress == null)||(mDownloadProgress.isEmpty())){
                    for(int i=0;i<count;i++){
                        VideoInfo info = mMediaInfos.valueAt(i);
                        String path = info.getPath();
                        File file = new File(DirectoryUtil.getMediaDir(NavigationTableActivity.this, MotoonApplication.getInstance().getUserID()), StringUtils.parseSuffix(path));
                        File filetmp = new File(DirectoryUtil.getMediaDir(NavigationTableActivity.this, MotoonApplication.getInstance().getUserID()), StringUtils.parseSuffix(path) + ".tmp");
                        if(file.exists()){
                            downloadedCount = downloadedCount + 1;
                        }else if(filetmp.exists()){
                            downloadingCount = downloadingCount + 1;
                        }
                    }
                    // For example, 3 media with 1 finished file and 1 .tmp file give
                    // downloadedCount 1 and downloadingCount 1, which selects the partial label
                    // with the downloading background. With no media at all, both counts are 0 and
                    // the not-started label shows.
                    if(downloadedCount == 0){
                        if(downloadingCount == 0){
                            ((Button)findViewById(R.id.button_download)).setText("一键下载");
                            ((Button) findViewById(R.id.button_download)).setVisibility(View.VISIBLE);
                            ((Button)findViewById(R.id.button_download)).setBackgroundResource(R.drawable.button_video_download_background_content);
                        }else{
                            ((Button) findViewById(R.id.button_download)).setText("暂停下载");
                            ((Button) findViewById(R.id.button_download)).setVisibility(View.VISIBLE);
                            ((Button)findViewById(R.id.button_download)).setBackgroundResource(R.drawable.button_video_downloading_background);
                        }
                    }else{
                        if(downloadedCount == count){
                            ((Button) findViewById(R.id.button_download)).setText("下载完成");
                            ((Button) findViewById(R.id.button_download)).setVisibility(View.GONE);
                            if(mSearchComplete){
                                mSearchAdapter.notifyDownloadComplete(true);
                            }
                        }else{
                            if(downloadingCount == 0){
                                ((Button) findViewById(R.id.button_download)).setText("一键下载");
                                ((Button) findViewById(R.id.button_download)).setVisibility(View.VISIBLE);
                                ((Button)findViewById(R.id.button_download)).setBackgroundResource(R.drawable.button_video_download_background_content);
                            }else{
                                ((Button) findViewById(R.id.button_download)).setText("暂停下载");
                                ((Button) findViewById(R.id.button_download)).setVisibility(View.VISIBLE);
                                ((Button)findViewById(R.id.button_download)).setBackgroundResource(R.drawable.button_video_downloading_background);
                            }
                        }
                    }
                }else{
                    // With entries queued, a path whose progress is -1 counts as waiting and any
                    // other value as active. An active transfer outranks everything, then waiting
                    // ones, then the same file-based rules as above.
                    int waitingCount=0;
                    int downloadCount=0;
                    for(int i=0;i<count;i++){
                        VideoInfo info = mMediaInfos.valueAt(i);
                        String path = info.getPath();
                        File file = new File(DirectoryUtil.getMediaDir(NavigationTableActivity.this, MotoonApplication.getInstance().getUserID()), StringUtils.parseSuffix(path));
                        File filetmp = new File(DirectoryUtil.getMediaDir(NavigationTableActivity.this, MotoonApplication.getInstance().getUserID()), StringUtils.parseSuffix(path) + ".tmp");
                        if(file.exists()){
                            downloadedCount = downloadedCount + 1;
                        }else if(filetmp.exists()){
                            downloadingCount = downloadingCount + 1;
                        }
                        // Only the paths of fetched media are looked up, so map entries for other
                        // paths do not count here.
                        if (mDownloadProgress.containsKey(path)) {
                            Long progress = mDownloadProgress.get(path);
                            if (progress.intValue() == -1) {
                                waitingCount = waitingCount + 1;
                            } else {
                                downloadCount = downloadCount + 1;
                            }
                        }
                    }
                    // Two media, one at progress 40 and one at -1, give downloadCount 1 and
                    // waitingCount 1, so the active label wins.
                    if(downloadCount > 0){
                        ((Button)findViewById(R.id.button_download)).setText("下载中");
                        ((Button)findViewById(R.id.button_download)).setVisibility(View.VISIBLE);
                        ((Button)findViewById(R.id.button_download)).setBackgroundResource(R.drawable.button_video_downloading_background);
                    }else{
                        if(downloadCount == 0 && waitingCount > 0){
                            ((Button)findViewById(R.id.button_download)).setText("等待下载");
                            ((Button)findViewById(R.id.button_download)).setVisibility(View.VISIBLE);
                            ((Button)findViewById(R.id.button_download)).setBackgroundResource(R.drawable.button_video_downloading_background);
                        }else{
                            if(downloadedCount == 0){
                                if(downloadingCount == 0){
                                    ((Button)findViewById(R.id.button_download)).setText("一键下载");
                                    ((Button)findViewById(R.id.button_download)).setVisibility(View.VISIBLE);
                                    ((Button)findViewById(R.id.button_download)).setBackgroundResource(R.drawable.button_video_download_background_content);
                                }else{
                                    ((Button)findViewById(R.id.button_download)).setText("暂停下载");
                                    ((Button)findViewById(R.id.button_download)).setVisibility(View.VISIBLE);
                                    ((Button)findViewById(R.id.button_download)).setBackgroundResource(R.drawable.button_video_downloading_background);
                                }
                            }else{
                                if(downloadedCount == count){
                                    ((Button)findViewById(R.id.button_download)).setText("下载完成");
                                    ((Button)findViewById(R.id.button_download)).setVisibility(View.GONE);
                                    if(mSearchComplete){
                                        mSearchAdapter.notifyDownloadComplete(true);
                                    }
                                }else{
                                    if(downloadingCount == 0){
                                        ((Button)findViewById(R.id.button_download)).setText("一键下载");
                                        ((Button)findViewById(R.id.button_download)).setVisibility(View.VISIBLE);
                                        ((Button)findViewById(R.id.button_download)).setBackgroundResource(R.drawable.button_video_download_background_content);
                                    }else{
                                        ((Button)findViewById(R.id.button_download)).setText("暂停下载");
                                        ((Button)findViewById(R.id.button_download)).setVisibility(View.VISIBLE);
                                        ((Button)findViewById(R.id.button_download)).setBackgroundResource(R.drawable.button_video_downloading_background);
                                    }
                                }
                            }
                        }
                    }

                }
            }else{
                // Without a service instance there is no progress map, so the adapter is refreshed
                // and the button follows the file-based rules alone.
                mSearchAdapter.notifyDataSetChanged();
                for(int i=0;i<count;i++){
                    VideoInfo info = mMediaInfos.valueAt(i);
                    String path = info.getPath();
                    File file = new File(DirectoryUtil.getMediaDir(NavigationTableActivity.this, MotoonApplication.getInstance().getUserID()), StringUtils.parseSuffix(path));
                    File filetmp = new File(DirectoryUtil.getMediaDir(NavigationTableActivity.this, MotoonApplication.getInstance().getUserID()), StringUtils.parseSuffix(path) + ".tmp");
                    if(file.exists()){
                        downloadedCount = downloadedCount + 1;
                    }else if(filetmp.exists()){
                        downloadingCount = downloadingCount + 1;
                    }
                }
                if(downloadedCount == 0){
                    if(downloadingCount == 0){
                        ((Button)findViewById(R.id.button_download)).setText("一键下载");
                        ((Button)findViewById(R.id.button_download)).setVisibility(View.VISIBLE);
                        ((Button)findViewById(R.id.button_download)).setBackgroundResource(R.drawable.button_video_download_background_content);
                    }else{
                        ((Button)findViewById(R.id.button_download)).setText("暂停下载");
                        ((Button)findViewById(R.id.button_download)).setVisibility(View.VISIBLE);
                        ((Button)findViewById(R.id.button_download)).setBackgroundResource(R.drawable.button_video_downloading_background);
                    }
                }else{
                    if(downloadedCount == count){
                        ((Button)findViewById(R.id.button_download)).setText("下载完成");
                        ((Button)findViewById(R.id.button_download)).setVisibility(View.GONE);
                        if(mSearchComplete){
                            mSearchAdapter.notifyDownloadComplete(true);
                        }
                    }else{
                        if(downloadingCount == 0){
                            ((Button)findViewById(R.id.button_download)).setText("一键下载");
                            ((Button)findViewById(R.id.button_download)).setVisibility(View.VISIBLE);
                            ((Button)findViewById(R.id.button_download)).setBackgroundResource(R.drawable.button_video_download_background_content);
                        }else{
                            ((Button)findViewById(R.id.button_download)).setText("暂停下载");
                            ((Button)findViewById(R.id.button_download)).setVisibility(View.VISIBLE);
                            ((Button)findViewById(R.id.button_download)).setBackgroundResource(R.drawable.button_video_downloading_background);
                        }
                    }
                }
            }
            // Reschedules itself; the loop ends only when stopUpdateDownloadProgress removes the
            // pending message.
            mHandler.sendEmptyMessageDelayed(0, 1000);
        }
    };

    /**
     * Audio counterpart of mHandler. It counts only mAudioInfos and, instead of touching the
     * button, passes a state code to the adapter's audio header. The code is 2 if any audio path
     * is actively transferring, 3 if only waiting ones exist, 4 when every audio file exists, 1
     * when some .tmp file remains and 0 otherwise. It also refreshes mDownloadProgress but does
     * not hand it to the adapter.
     */
    private Handler mHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int count = mAudioInfos.size();
            int downloadedCount = 0;
            int downloadingCount = 0;
            if(DownLoadService.getInstance() != null){
                mDownloadProgress = DownLoadService.getInstance().getProgressMap();
                if((mDownloadProgress == null)||(mDownloadProgress.isEmpty())){
                    for(int i=0;i<count;i++){
                        VideoInfo info = mAudioInfos.valueAt(i);
                        String path = info.getPath();
                        File file = new File(DirectoryUtil.getMediaDir(NavigationTableActivity.this, MotoonApplication.getInstance().getUserID()), StringUtils.parseSuffix(path));
                        File filetmp = new File(DirectoryUtil.getMediaDir(NavigationTableActivity.this, MotoonApplication.getInstance().getUserID()), StringUtils.parseSuffix(path) + ".tmp");
                        if(file.exists()){
                            downloadedCount = downloadedCount + 1;
                        }else if(filetmp.exists()){
                            downloadingCount = downloadingCount + 1;
                        }
                    }
                    if(downloadedCount == 0){
                        if(downloadingCount == 0){
                            mSearchAdapter.notifyAudioChanged(0);
                        }else{
                            mSearchAdapter.notifyAudioChanged(1);
                        }
                    }else{
                        // For 2 audio items with both files present, downloadedCount equals count
                        // and the code is 4. With one file present and no .tmp file, the code
                        // falls back to 0. With no audio at all the code is 0, not 4.
                        if(downloadedCount == count){
                            mSearchAdapter.notifyAudioChanged(4);
                        }else{
                            if(downloadingCount == 0){
                                mSearchAdapter.notifyAudioChanged(0);
                            }else{
                                mSearchAdapter.notifyAudioChanged(1);
                            }
                        }

                    }
                }else{
                    // Waiting and active states come from the same progress map as in mHandler,
                    // limited here to audio paths.
                    int waitingCount=0;
                    int downloadCount=0;
                    for(int i=0;i<count;i++){
                        VideoInfo info = mAudioInfos.valueAt(i);
                        String path = info.getPath();
                        File file = new File(DirectoryUtil.getMediaDir(NavigationTableActivity.this, MotoonApplication.getInstance().getUserID()), StringUtils.parseSuffix(path));
                        File filetmp = new File(DirectoryUtil.getMediaDir(NavigationTableActivity.this, MotoonApplication.getInstance().getUserID()), StringUtils.parseSuffix(path) + ".tmp");
                        if(file.exists()){
                            downloadedCount = downloadedCount + 1;
                        }else if(filetmp.exists()){
                            downloadingCount = downloadingCount + 1;
                        }
                        if (mDownloadProgress.containsKey(path)) {
                            Long progress = mDownloadProgress.get(path);
                            if (progress.intValue() == -1) {
                                waitingCount = waitingCount + 1;
                            } else {
                                downloadCount = downloadCount + 1;
                            }
                        }
                    }
                    if(downloadCount > 0){
                        mSearchAdapter.notifyAudioChanged(2);
                    }else{
                        if(downloadCount == 0 && waitingCount > 0){
                            mSearchAdapter.notifyAudioChanged(3);
                        }else{
                            if(downloadedCount == 0){
                                if(downloadingCount == 0){
                                    mSearchAdapter.notifyAudioChanged(0);
                                }else{
                                    mSearchAdapter.notifyAudioChanged(1);
                                }
                            }else{
                                if(downloadedCount == count){
                                    mSearchAdapter.notifyAudioChanged(4);
                                }else{
                                    if(downloadingCount == 0){
                                        mSearchAdapter.notifyAudioChanged(0);
                                    }else{
                                        mSearchAdapter.notifyAudioChanged(1);
                                    }
                                }
                            }
                        }
                    }

                }
            }else{
                // With no service instance, the file checks alone decide the code.
                mSearchAdapter.notifyDataSetChanged();
                for(int i=0;i<count;i++){
                    VideoInfo info = mAudioInfos.valueAt(i);
                    String path = info.getPath();
                    File file = new File(DirectoryUtil.getMediaDir(NavigationTableActivity.this, MotoonApplication.getInstance().getUserID()), StringUtils.parseSuffix(path));
                    File filetmp = new File(DirectoryUtil.getMediaDir(NavigationTableActivity.this, MotoonApplication.getInstance().getUserID()), StringUtils.parseSuffix(path) + ".tmp");
                    if(file.exists()){
                        downloadedCount = downloadedCount + 1;
                    }else if(filetmp.exists()){
                        downloadingCount = downloadingCount + 1;
                    }
                }
                if(downloadedCount == 0){
                    if(downloadingCount == 0){
                        mSearchAdapter.notifyAudioChanged(0);
                    }else{
                        mSearchAdapter.notifyAudioChanged(1);
                    }
                }else{
                    if(downloadedCount == count){
                        mSearchAdapter.notifyAudioChanged(4);
                    }else{
                        if(downloadingCount == 0){
                            mSearchAdapter.notifyAudioChanged(0);
                        }else{
                            mSearchAdapter.notifyAudioChanged(1);
                        }
                    }
                }
            }
            // Reschedules itself until stopUpdateDownloadProgress removes the pending message.
            mHandler2.sendEmptyMessageDelayed(0, 1000);
        }
    };

    /**
     * Video counterpart of mHandler2, with the same counting and the same codes 0 to 4, but over
     * mVideoInfos and reported through notifyVideoChanged.
     */
    private Handler mHandler3= new Handler(){
        @Override
        public void handleMessage(Message msg){
            int count=mVideoInfos.size();
            int downloadedCount=0;
            int downloadingCount=0;
            if(DownLoadService.getInstance()!=null){
                mDownloadProgress=DownLoadService.getInstance().getProgressMap();
                if((mDownloadProgress==null)||(mDownloadProgress.isEmpty())){
                    for(int i=0;i<count;i++){
                        VideoInfo info=mVideoInfos.valueAt(i);
                        String path=info.getPath();
                        File file=new File(DirectoryUtil.getMediaDir(NavigationTableActivity.this, MotoonApplication.getInstance().getUserID()), StringUtils.parseSuffix(path));
                        File filetmp=new File(DirectoryUtil.getMediaDir(NavigationTableActivity.this, MotoonApplication.getInstance().getUserID()), StringUtils.parseSuffix(path) + ".tmp");
                        if(file.exists()){
                            downloadedCount+=1;
                        }else if(filetmp.exists()){
                            downloadingCount+=1;
                        }
                    }
                    if(downloadedCount==0){
                        if(downloadingCount==0){
                            mSearchAdapter.notifyVideoChanged(0);
                        }else{
                            mSearchAdapter.notifyVideoChanged(1);
                        }
                    }else{
                        if(downloadedCount==count){
                            mSearchAdapter.notifyVideoChanged(4);
                        }else{
                            if(downloadingCount==0){
                                mSearchAdapter.notifyVideoChanged(0);
                            }else{
                                mSearchAdapter.notifyVideoChanged(1);
                            }
                        }
                    }
                }else{
                    int waitingCount=0;
                    int downloadCount=0;
                    for(int i=0;i<count;i++){
                        VideoInfo info=mVideoInfos.valueAt(i);
                        String path=info.getPath();
                        File file = new File(DirectoryUtil.getMediaDir(NavigationTableActivity.this, MotoonApplication.getInstance().getUserID()), StringUtils.parseSuffix(path));
                        File filetmp = new File(DirectoryUtil.getMediaDir(NavigationTableActivity.this, MotoonApplication.getInstance().getUserID()), StringUtils.parseSuffix(path) + ".tmp");
                        if(file.exists()){
                            downloadedCount+=1;
                        }else if(filetmp.exists()){
                            downloadingCount+=1;
                        }
                        if(mDownloadProgress.containsKey(path)){
                            Long progress=mDownloadProgress.get(path);
                            if(progress.intValue()==-1){
                                waitingCount+=1;
                            }else{
                                downloadCount+=1;
                            }
                        }
                    }
                    // Active transfers outrank waiting ones, and both outrank the file-based
                    // codes, as for audio.
                    if(downloadCount>0){
                        mSearchAdapter.notifyVideoChanged(2);
                    }else{
                        if(downloadCount==0&&waitingCount>0){
                            mSearchAdapter.notifyVideoChanged(3);
                        }else{
                            if(downloadedCount==0){
                                if(downloadingCount==0){
                                    mSearchAdapter.notifyVideoChanged(0);
                                }else{
                                    mSearchAdapter.notifyVideoChanged(1);
                                }
                            }else{
                                if(downloadedCount==count){
                                    mSearchAdapter.notifyVideoChanged(4);
                                }else{
                                    if(downloadingCount==0){
                                        mSearchAdapter.notifyVideoChanged(0);
                                    }else{
                                        mSearchAdapter.notifyVideoChanged(1);
                                    }
                                }
                            }
                        }
                    }
                }
            }else{
                // With no service instance, the video code comes from the file checks alone.
                mSearchAdapter.notifyDataSetChanged();
                for(int i=0;i<count;i++){
                    VideoInfo info=mVideoInfos.valueAt(i);
                    String path=info.getPath();
                    File file=new File(DirectoryUtil.getMediaDir(NavigationTableActivity.this, MotoonApplication.getInstance().getUserID()), StringUtils.parseSuffix(path));
                    File filetmp=new File(DirectoryUtil.getMediaDir(NavigationTableActivity.this, MotoonApplication.getInstance().getUserID()), StringUtils.parseSuffix(path) + ".tmp");
                    if(file.exists()){
                        downloadedCount+=1;
                    }else if(filetmp.exists()){
                        downloadingCount+=1;
                    }
                }
                if(downloadedCount==0){
                    if(downloadingCount==0){
                        mSearchAdapter.notifyVideoChanged(0);
                    }else{
                        mSearchAdapter.notifyVideoChanged(1);
                    }
                }else{
                    if(downloadedCount==count){
                        mSearchAdapter.notifyVideoChanged(4);
                    }else{
                        if(downloadingCount==0){
                            mSearchAdapter.notifyVideoChanged(0);
                        }else{
                            mSearchAdapter.notifyVideoChanged(1);
                        }
                    }
                }
            }
            // Reschedules itself, like the other two loops.
            mHandler3.sendEmptyMessageDelayed(0, 1000);
        }
    };

    /**
     * Bridge object exposed to the search page; its single method receives the media found on the
     * page just loaded and drives the scan forward.
     */
    public class SearchInterface {
        @JavascriptInterface
        public void onSearchComplete(String audio, String video) {
            Log.i(TAG, "onSearchComplete audio=" + audio + ",video=" + video);
            if (mSearchWebview != null) {
                Log.i(TAG, "onSearchComplete1");
                try {
                    // Cleared on each call, so the lists hold only this page's media when they are
                    // handed to the adapter.
                    mAudioList.clear();
                    JSONArray audioJSONArray = new JSONArray(audio);
                    final int dataSize = audioJSONArray.length();
                    Log.i(TAG, "onSearchComplete1 size=" + dataSize);
                    for (int i = 0; i < dataSize; i++) {
                        Log.i(TAG, "onSearchComplete1.01");
                        JSONObject audioJSON = audioJSONArray.getJSONObject(i);
                        // A malformed array or element throws JSONException, which drops this
                        // page's results but does not stop the scan.
                        MediaContent audioContent = MediaContent.fromJSON(audioJSON);
                        mAudioList.add(audioContent);
                    }

                    Log.i(TAG, "onSearchComplete1.1");
                    mVideoList.clear();
                    JSONArray videoJSONArray = new JSONArray(video);
                    final int videoSize = videoJSONArray.length();
                    Log.i(TAG, "onSearchComplete1.1 size=" + videoSize);
                    for (int i = 0; i < videoSize; i++) {
                        Log.i(TAG, "onSearchComplete1.11");
                        JSONObject videoJSON = videoJSONArray.getJSONObject(i);
                        MediaContent videoContent = MediaContent.fromJSON(videoJSON);
                        mVideoList.add(videoContent);
                    }

                    Log.i(TAG, "onSearchComplete1.2");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Results go to the shared adapter, and the download tab is revealed
                            // as soon as any page contributes audio or video.
                            mSearchAdapter.addResult(mAudioList, mVideoList);
                            if (!mAudioList.isEmpty() || !mVideoList.isEmpty()) {
                                findViewById(R.id.radio_download).setVisibility(View.VISIBLE);
                            }

                            // One detail request is sent per found id; type 0 files the answer as
                            // audio and type 1 as video. An id found on several pages is requested
                            // each time, and a later answer replaces the earlier entry under the
                            // same video id.
                            for (MediaContent content : mAudioList) {
                                int id = content.getId();
                                MediaSourceTask task = new MediaSourceTask(id,0);
                                task.execute();
                            }

                            for (MediaContent content : mVideoList) {
                                int id = content.getId();
                                MediaSourceTask task = new MediaSourceTask(id,1);
                                task.execute();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.i(TAG, "onSearchComplete2");
                // Continues with the next spine item even after a JSON error, so one malformed
                // page does not end the scan.
                searchNext();
            }
        }
    }

    /**
     * Runs the media-collecting script each time a search page finishes loading.
     */
    public final class SearchWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished: " + url);
            String js = "javascript: "
                    + "(function() {console.debug('hello1');var audiolist = [];$('img.FragmentationAudio', $(document.body)).each(function(){console.debug('hello1.5');var $elem = $(this);var audio = {};audio.id = $elem.data('id');audio.name = $elem.data('name');audiolist.push(audio);});console.debug('hello2');var videolist = [];$('img.FragmentationVideo', $(document.body)).each(function(){console.debug('hello2.5');var $elem = $(this);var video = {};video.id = $elem.data('id');video.name = $elem.data('name');videolist.push(video);});console.debug('hello3');window.search.onSearchComplete(JSON.stringify(audiolist), JSON.stringify(videolist));}());";
            view.loadUrl(js);
        }
    }

    /**
     * Each handler's pending message is removed before a new one is sent, so reopening the
     * download tab never runs two loops of the same handler.
     */
    private void startUpdateDownloadProgress() {
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessage(0);
        mHandler2.removeMessages(0);
        mHandler2.sendEmptyMessage(0);
        mHandler3.removeMessages(0);
        mHandler3.sendEmptyMessage(0);
    }

    /**
     * Removing the pending tick ends each loop, since a tick reschedules only from inside
     * handleMessage on this same thread.
     */
    private void stopUpdateDownloadProgress() {
        mHandler.removeMessages(0);
        mHandler2.removeMessages(0);
        mHandler3.removeMessages(0);
    }

    @Override
    public void toggleDownload(String mediaPath) {
        if (DownLoadService.getInstance() != null) {
            if (DownLoadService.getInstance().isDownLoading(mediaPath)) {
                DownLoadService.getInstance().cancelDownload(mediaPath);
            } else {
                VideoInfo info = getVideoInfo(mediaPath);
                if (info == null) {
                    return;
                }
                MediaUrlTask downLoadTask= new MediaUrlTask(info);
                downLoadTask.execute();
            }
        } else {
            VideoInfo info = getVideoInfo(mediaPath);
            if (info == null) {
                return;
            }
            MediaUrlTask downloadTask = new MediaUrlTask(info);
            downloadTask.execute();
        }
    }

    @Override
    public void headerToggleDownload(int type) {
        if(type==0){
            if((mDownloadProgress==null)||(mDownloadProgress.size()==0)){
                int size = mAudioInfos.size();
                for(int i=0;i<size;i++){
                    VideoInfo info = mAudioInfos.valueAt(i);
                    if(info == null){
                        continue;
                    }
                    final VideoInfo videoInfo = info;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MediaUrlTask downloadTask = new MediaUrlTask(videoInfo);
                            downloadTask.execute();
                        }
                    },200);
                }
            }else {
                int size = mAudioInfos.size();
                for(int i=0;i<size;i++){
                    VideoInfo info = mAudioInfos.valueAt(i);
                    String path = info.getPath();
                    if(DownLoadService.getInstance() != null){
                        DownLoadService.getInstance().cancelDownload(path);
                    }
                }
            }
        } else if(type==1){
            if((mDownloadProgress == null)||(mDownloadProgress.size() == 0)){
                int size = mVideoInfos.size();
                for(int i=0;i<size;i++){
                    VideoInfo info = mVideoInfos.valueAt(i);
                    if(info == null){
                        continue;
                    }
                    final VideoInfo videoInfo = info;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MediaUrlTask downloadTask = new MediaUrlTask(videoInfo);
                            downloadTask.execute();
                        }
                    },200);
                }
            }else {
                int size = mVideoInfos.size();
                for(int i=0;i<size;i++){
                    VideoInfo info = mVideoInfos.valueAt(i);
                    String path = info.getPath();
                    if(DownLoadService.getInstance() != null){
                        DownLoadService.getInstance().cancelDownload(path);
                    }
                }
            }
        }
    }

    /**
     * Scans mMediaInfos linearly for the first entry whose path equals mediaPath; it returns null
     * for a null path or when nothing matches.
     */
    private VideoInfo getVideoInfo(String mediaPath) {
        if (mediaPath == null) {
            return null;
        }
        if (mMediaInfos != null) {
            final int size = mMediaInfos.size();
            VideoInfo info = null;
            for (int index = 0; index < size; index++) {
                info = mMediaInfos.valueAt(index);
                if (info != null && mediaPath.equals(info.getPath())) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Looks up an entry directly by video id; SparseArrayCompat.get returns null for an id that
     * was never fetched.
     */
    private VideoInfo getVideoInfo(int mediaID) {
        if (mMediaInfos == null) {
            return null;
        }
        return mMediaInfos.get(mediaID);
    }

    /**
     * Asks the server for a download key for one media item, then hands the item to
     * DownLoadService.
     */
    class MediaUrlTask extends StringRequest {
        private VideoInfo info;

        public MediaUrlTask(VideoInfo info) {
            super(VideoInfo.class);
            this.info = info;
            // POSTs the video id as itemId, with type 3, to the download endpoint.
            String url = UrlHelper.getApiUrl("api20/costoon/download");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("itemId", info.getVideoID());
            params.put("type", 3);
            setRequest(Request.Method.POST, url, params);
        }

        @Override
        protected void onPostExecute(String path) {
            // An empty answer starts nothing. Otherwise the service receives the id, the name, the
            // media path under URL, tag 2, the returned key and the size.
            if (!TextUtils.isEmpty(path)) {
                Intent intent = new Intent(NavigationTableActivity.this, DownLoadService.class);
                if(String.valueOf(info.getVideoID()) != null){
                    if(info.getVideoName() != null){
                        if(info.getPath() != null){
                            intent.putExtra("id", info.getVideoID());
                            intent.putExtra("name", info.getVideoName());
                            intent.putExtra("URL", info.getPath());
                            intent.putExtra("tag", 2);
                            intent.putExtra("key", path);
                            intent.putExtra("Size", Long.valueOf(info.getSize().intValue()));
                            startService(intent);
                        }
                    }
                }
            }
        }

        @Override
        protected void onError(String errorMsg) {
            // Request errors are shown to the user, and no download starts.
            MessageUtil.error(NavigationTableActivity.this, errorMsg);
        }
    }

    /**
     * Fetches the details of one media id found by the scan and files them under audio or video.
     * It also keeps mLoading current, so the download controls stay disabled until every request
     * has answered.
     */
    class MediaSourceTask extends Request<ApiBean<VideoInfo>> {
        int id;
        int mMediaType;

        /**
         * type is 0 for audio and 1 for video, as passed from the bridge; the id is posted as
         * videoId.
         */
        public MediaSourceTask(int id,int type) {
            super(new TypeToken<ApiBean<VideoInfo>>() {
            }.getType());
            this.id = id;
            this.mMediaType=type;
            String url = UrlHelper.getApiUrl("api30/video/multi_video_service/getVideoInfoById");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("videoId", id);
            setRequest(Request.Method.POST, url, params);
        }

        @Override
        protected void onPreExecute() {
            // Marks this id as loading and disables the bottom button before the request goes out.
            mLoading.put(id, true);
            findViewById(R.id.button_download).setEnabled(false);
        }

        @Override
        protected void onPostExecute(ApiBean<VideoInfo> result) {
            // The answer comes in the api30 envelope, as in VideoPlayActivity; a negative code stores nothing.
            VideoInfo info = result != null && result.getCode() >= 0 ? result.getData() : null;
            // Cleared even when the answer carries no data, so a lookup that yields nothing never
            // keeps the controls disabled.
            mLoading.put(id, false);
            int size = mLoading.size();
            // Enables the header toggles and the bottom button only when the scan is finished and
            // no id is still loading. For example, with ids 5 and 9 in flight, the answer for 5
            // leaves {5: false, 9: true} and changes nothing. The answer for 9 makes both false
            // and enables them. If the scan ends after all answers, searchNext does the enabling
            // instead.
            if (mSearchComplete) {
                boolean allLoaded = true;
                for (int i = 0; i < size; i++) {
                    if (mLoading.valueAt(i)) {
                        allLoaded = false;
                        break;
                    }
                }
                if (allLoaded) {
                    mSearchAdapter.setHeaderDownloadEnabled(true);
                    findViewById(R.id.button_download).setEnabled(true);
                }
            }

            // The details are stored in the database and in mMediaInfos under the video id from
            // the answer, then in the audio or video map by type. The adapter is then told, so the
            // matching row can use them.
            if (info != null) {
                VideoInfoDBTask.add(info);
                mMediaInfos.put(info.getVideoID(), info);
                if(mMediaType==0){
                    mAudioInfos.put(info.getVideoID(),info);
                }else if(mMediaType==1){
                    mVideoInfos.put(info.getVideoID(),info);
                }
                mSearchAdapter.updateMediaInfo(info);
            }
        }

        @Override
        protected void onError(String errorMsg) {
            mLoading.put(id, false);
            int size = mLoading.size();
            if (mSearchComplete) {
                boolean allLoaded = true;
                for (int i = 0; i < size; i++) {
                    if (mLoading.valueAt(i)) {
                        allLoaded = false;
                        break;
                    }
                }
                if (allLoaded) {
                    mSearchAdapter.setHeaderDownloadEnabled(true);
                    findViewById(R.id.button_download).setEnabled(true);
                }
            }

        }
    }

}
