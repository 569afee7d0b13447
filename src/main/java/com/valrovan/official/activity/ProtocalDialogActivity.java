/*
 * Asks for agreement to a protocol page at most once per account, showing it in a WebView with
 * agree and cancel buttons. showProtocalDialog stores the listener in a static field. It then
 * calls onAgree at once, without showing anything, when is_barrage is off or the account's flag in
 * the PROTOCOL preferences is already true. Otherwise it starts this activity with the URL and
 * account as extras. Agree saves true under the account name and calls onAgree, while cancel and
 * back call onClose. Because the listener is static, a later call replaces the one an open screen
 * will report to.
 */
package com.valrovan.official.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.valrovan.official.common.Constant;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.util.PreferencesHelper;
import com.valrovan.official.util.StringUtils;

public class ProtocalDialogActivity extends BaseActivity {

    /**
     * Intent extra keys shared by showProtocalDialog, which writes them, and onCreate, which reads
     * them.
     */
    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_ACCOUNT = "extra_account";

    public static void showProtocalDialog(Context context, String username, String noticeUrl, OnCloseListener onCloseListener) {
        // The listener is stored before the shortcut check, so even a skipped dialog leaves it as
        // the current static listener.
        sOnCloseListener = onCloseListener;
        PreferencesHelper pHelper = new PreferencesHelper(context, Constant.Persistence.PROTOCOL);
        // Example: is_barrage true and the account already agreed gives (false || true) and a
        // listener is present, so onAgree fires and no screen opens. With a null listener the
        // shortcut is never taken and the screen opens.
        if ((!ValroVanContext.initResultBean.is_barrage || pHelper.getBoolean(username, false)) && onCloseListener != null) {
            onCloseListener.onAgree();
            return;
        }
        Intent intent = new Intent(context, ProtocalDialogActivity.class);
        intent.putExtra(EXTRA_URL, noticeUrl);
        intent.putExtra(EXTRA_ACCOUNT, username);
        context.startActivity(intent);
    }

    /**
     * A single static slot shared by every instance; it is never cleared here, so it keeps the
     * last listener passed in.
     */
    private static OnCloseListener sOnCloseListener;

    // 公告的webView
    private WebView mWebView;
    private Button mAgreeButton;
    private Button mCancelButton;


    /**
     * onAgree means the user accepted (or was skipped); onClose means the user left without
     * accepting.
     */
    public interface OnCloseListener {
        void onClose();
        void onAgree();
    }

    @Override
    public void onBackPressed() {
        // Back counts as declining: it reports onClose and then closes normally.
        if (sOnCloseListener != null) {
            sOnCloseListener.onClose();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("ln_protocal_layout"));
        mWebView = (WebView) findViewById(id("ln_notice_content_web"));
        mAgreeButton = (Button) findViewById(id("ln4_protocal_agree"));
        mCancelButton = (Button) findViewById(id("ln4_protocal_cancel"));
        // The WebView stays hidden unless a URL was passed.
        mWebView.setVisibility(View.GONE);
        // 获取url
        String url = getIntent().getStringExtra(EXTRA_URL);
        // Final so the agree listener below can store the flag under this account.
        final String account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        // 显示公告网页
        if (!StringUtils.isEmpty(url)) {
            mWebView.setVisibility(View.VISIBLE);
            WebSettings settings = mWebView.getSettings();
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            // enable javascript
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setAppCacheEnabled(true);
            // Web app cache files go in a private app directory named "database".
            settings.setAppCachePath(this.getApplicationContext()
                    .getDir("database", Context.MODE_PRIVATE).getPath());
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setSupportZoom(false);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setBuiltInZoomControls(false);
            mWebView.requestFocus();

            // The progress callback only calls super, so it adds no behaviour.
            mWebView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                }
            });
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The default WebViewClient result keeps link navigation inside this WebView
                    // instead of handing it to a browser.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
            mWebView.setDrawingCacheEnabled(false);
            mWebView.loadUrl(url);
            // The buttons get listeners only inside this branch; with an empty URL they do nothing
            // and only back reports, through onClose.
            mAgreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferencesHelper pHelper = new PreferencesHelper(ProtocalDialogActivity.this, Constant.Persistence.PROTOCOL);
                    // The flag is keyed by account name and read in showProtocalDialog, so later
                    // calls for this account skip the screen.
                    pHelper.setBoolean(account, true);
                    if (sOnCloseListener != null) {
                        sOnCloseListener.onAgree();
                    }
                    finish();
                }
            });
            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel does not store anything, so the screen appears again on the next call
                    // for this account.
                    if (sOnCloseListener != null) {
                        sOnCloseListener.onClose();
                    }
                    finish();
                }
            });
        }
    }
}
