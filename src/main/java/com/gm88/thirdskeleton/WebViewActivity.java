/*
 * Shows a full-screen WebView that loads the URL given to startH5 and lets that page report
 * payment results back to the game. Page script calls the GMPayResult bridge, which sends code
 * 400, 401 or 402 through SDKCentral.makeCallBack and closes the activity. The WebViewClient keeps
 * navigation inside the view only for links with the start page's scheme, host and port. Wallet
 * schemes and other origins are handed to external apps.
 */
package com.gm88.thirdskeleton;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gm88.gmutils.SDKLog;

/**
 * 简单的WebViewActivity
 */

public class WebViewActivity extends Activity {

    private static final String TAG = WebViewActivity.class.getName();
    private static final String INTENT_URL = "url";
    private WebView mWebView;

    private String mUrl;

    /**
     * The URL travels under the "url" extra and is read back in onCreate.
     */
    public static void startH5(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(INTENT_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView);
        // Settings and the JavaScript bridge are applied before loadUrl, so the first page already
        // has them.
        doWebViewSetting();
        // Kept because shouldOverrideUrlLoading compares every navigation with this URL's origin.
        mUrl = getIntent().getStringExtra(INTENT_URL);
        mWebView.loadUrl(mUrl);
    }


    private void doWebViewSetting() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setLoadWithOverviewMode(false);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                SDKLog.d(TAG, "override url:" + url);
                // Returning false lets the WebView handle a null URL itself.
                if (url == null) {
                    return false;
                }
                try {
                    // These URLs open in whichever installed app handles the scheme, and the
                    // WebView does not load them.
                    if (url.startsWith("weixin://") //微信
                            || url.startsWith("alipays://")) {//支付宝
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                    return false;
                }
                // Other origins open outside, so only the pay page's origin reaches GMPayResult.
                Uri target = Uri.parse(url), page = Uri.parse(mUrl);
                if (!TextUtils.equals(target.getScheme(), page.getScheme())
                        || !TextUtils.equals(target.getHost(), page.getHost()) || target.getPort() != page.getPort()) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, target));
                    } catch (Exception e) { // no app takes it; it stays unloaded here too
                    }
                    return true;
                }
                // A same-origin link returns false, so the WebView loads it in place.
                return false;
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError e) {
                // 证书校验失败时不继续加载
                handler.cancel();
            }
        };
        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(new WebChromeClient());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The cache mode is set only on KitKat and later.
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        // Page scripts reach the bridge by this name, for example window.GMPayResult.paySucc().
        mWebView.addJavascriptInterface(new GMPayResult(), "GMPayResult");
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history and closes the activity only from the first page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Its methods are called from page script, not from the UI thread. Each one reports its own
     * code to the game and then finishes the activity.
     */
    public class GMPayResult {
        @JavascriptInterface
        public void paySucc() {
            SDKLog.d(TAG, "get pay result succ");
            SDKCentral.makeCallBack(400, "pay success...");
            finish();
        }

        @JavascriptInterface
        public void payFailed() {
            SDKLog.d(TAG, "get pay result failed");
            SDKCentral.makeCallBack(401, "pay failed...");
            finish();
        }

        @JavascriptInterface
        public void payCancel() {
            SDKLog.d(TAG, "get pay result cancel");
            SDKCentral.makeCallBack(402, "pay cancel...");
            finish();
        }
    }
}
