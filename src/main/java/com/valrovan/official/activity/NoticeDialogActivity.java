/*
 * Shows a dialog-style screen in one of two modes: a title and text from showNoticeDialog, or a
 * web page with JavaScript enabled from showWebDialog. Each show stores its listener in one static
 * field, so only the latest listener is kept. close is reached from the close button or from back;
 * it clears that field, finishes the screen and then calls the listener. onCreate picks the mode
 * by whether the URL extra is present.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.valrovan.official.util.StringUtils;

/**
 * 公告对话框：显示标题和文字，或显示一个网页，关闭时回调
 */
public class NoticeDialogActivity extends BaseActivity {
    /**
     * Intent extra keys, written by the two show methods and read back in onCreate.
     */
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_CONTENT = "extra_content";
    private static final String EXTRA_URL = "extra_url";

    // 每次显示替换上一次的监听
    private static OnCloseListener sOnCloseListener;

    public interface OnCloseListener {
        void onClose();
    }

    /**
     * context 不是Activity时（如游戏传入的Application）以新任务启动
     */
    public static void showNoticeDialog(Context context, String title, String content, OnCloseListener onCloseListener) {
        sOnCloseListener = onCloseListener;
        Intent intent = new Intent(context, NoticeDialogActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        // A non-Activity context has no task of its own, so Android requires
        // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Takes an Activity, so no new-task flag is needed, and the listener may be null, as
     * FloatManager passes it.
     */
    public static void showWebDialog(Activity activity, String url, OnCloseListener onCloseListener) {
        sOnCloseListener = onCloseListener;
        Intent intent = new Intent(activity, NoticeDialogActivity.class);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("ln4_notice_dialog"));
        TextView titleTxt = (TextView) findViewById(id("ln4_notice_title_txt"));
        TextView contentTxt = (TextView) findViewById(id("ln4_notice_content_txt"));
        WebView webView = (WebView) findViewById(id("ln4_notice_web"));
        String url = getIntent().getStringExtra(EXTRA_URL);
        // A missing or empty URL selects text mode and hides only the web view; in web mode only
        // the two text views are hidden, and the title and content extras are ignored.
        if (StringUtils.isEmpty(url)) {
            webView.setVisibility(View.GONE);
            titleTxt.setText(getIntent().getStringExtra(EXTRA_TITLE));
            contentTxt.setText(getIntent().getStringExtra(EXTRA_CONTENT));
        } else {
            titleTxt.setVisibility(View.GONE);
            contentTxt.setVisibility(View.GONE);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(url);
        }
        findViewById(id("ln4_notice_close_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        // The listener is read and the static field cleared before finishing, so a second close
        // during finishing finds null and the listener runs at most once per show.
        OnCloseListener listener = sOnCloseListener;
        sOnCloseListener = null;
        finish();
        if (listener != null) {
            listener.onClose();
        }
    }
}
