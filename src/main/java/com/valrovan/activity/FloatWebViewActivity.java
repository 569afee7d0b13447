/*
 * Shows the page whose URL start() put in the intent, in a full-screen WebView with JavaScript on.
 * Back first steps back through the page's history and only closes the screen when there is none
 * left.
 */
package com.valrovan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * In-game web page (bind phone, customer service...), over the game. Back goes back in the page's
 * history, then closes it.
 */
public class FloatWebViewActivity extends Activity {

    private static final String EXTRA_URL = "url";

    private WebView mWebView;

    public static void start(Activity activity, String url) {
        activity.startActivity(new Intent(activity, FloatWebViewActivity.class).putExtra(EXTRA_URL, url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link clicks loading inside this WebView instead of handing
        // them to another app.
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
