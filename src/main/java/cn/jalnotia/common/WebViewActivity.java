/*
 * Shows the page whose URL arrives in the "WebView" intent extra inside a WebView, beneath the V2
 * custom action bar with a fixed title. onCreate turns on JavaScript and wide-viewport overview
 * scaling, loads the URL and installs a client that intercepts navigation. The WebView's pause,
 * resume and destroy calls follow the activity lifecycle. The back key moves back through the
 * WebView's history while the current page differs from the starting URL.
 */
package cn.jalnotia.common;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jalnotia.guokao.R;

import com.nostra13.universalimageloader.core.ImageLoader;

public class WebViewActivity extends CustomActionBarActivityV2 {

    private WebView myWebView;
    private ProgressDialog mUpdateDialog;
    private String mUrl;

    private static final String SETTING_PREF = "settingpref";
    protected ImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setActionBarTitle("关于我们");
        // Finishes directly instead of calling onBackPressed, so this button never moves back
        // through the WebView's history.
        setActionBarBack(true, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        // Null when the extra is missing; the same value is reloaded whenever navigation is
        // intercepted.
        mUrl = getIntent().getStringExtra("WebView");

        myWebView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        //使用WebViewClient这个WebView不会调用系统自带的浏览器

        myWebView.loadUrl(mUrl);
        myWebView.setWebViewClient(new MyWebViewClient());
        myWebView.setWebChromeClient(new WebChromeClient());

    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 防止Webview内部跳转到普通浏览器
            view.loadUrl("about:blank");
            // Returning true cancels each link the page tries to follow and reloads the original
            // URL instead, so the view stays on mUrl.
            view.loadUrl(mUrl);
            return true;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; the WebView must not be used once it is destroyed.
        myWebView.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        myWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        myWebView.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
            // When the current page already equals mUrl, back falls through to the default
            // handling and closes the activity, even if the WebView still has history.
            if (!TextUtils.equals(mUrl, myWebView.getUrl())) {
                myWebView.goBack();// 返回前一个页面
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
