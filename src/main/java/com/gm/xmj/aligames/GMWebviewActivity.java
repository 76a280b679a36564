/*
 * Shows a web page inside the app: onCreate inflates the layout, reads the "url" extra from the
 * launching intent and calls initWebView, which turns on JavaScript and loads that address.
 */
package com.gm.xmj.aligames;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;

public class GMWebviewActivity extends BaseActivity {

    private WebView mWebView;
    private String mUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        mWebView = findViewById(R.id.webview_wv);
        mUrl = getIntent().getStringExtra("url");
        initWebView();
    }

    /**
     * This must run after the view lookup in onCreate, because it uses mWebView.
     */
    private void initWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mUrl = getIntent().getStringExtra("url");
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }
}
