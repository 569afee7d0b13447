/*
 * Shows the terms page from termUrl in a dialog and tells a TermInfoDismissListener when the
 * dialog closes. It closes either on Back or when page script calls closeJs. The constructor
 * requires the listener: with null it logs and returns before it stores the activity or builds
 * anything. Links inside the page are dropped, so the dialog only ever shows the configured page.
 * TermsDialog uses the callback to show itself again.
 */
package com.zalbezo.gp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalbezo.gp.account.GameConfig;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;

public class TermInfoDialog implements View.OnClickListener{
    private Activity activity;
    private Dialog dialog;
    private WebView webView;
    private WebSettings webSettings;
    /**
     * Non-null whenever a dialog exists, because the constructor stops early without it.
     */
    private TermInfoDialog.TermInfoDismissListener callback;
    public TermInfoDialog(Activity activity,TermInfoDialog.TermInfoDismissListener policyListener) {
        this.callback=policyListener;
        if(callback==null){
            LogUtil.d("onPriavcyTermInfoListenerFail");
            return;
        }
        this.activity=activity;
        showDialog();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void showDialog() {

        // The dialog is rebuilt on every call, and the field keeps only the newest one.
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style","custom_dialog"));
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.windowAnimations = MResource.getIdByName(activity, "style","dialogAnim");
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout","dialog_term_agreement_info_layout"));

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Only the up event of a press acts, so the listener is called once per Back.
                if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
                    //检测到了按下back键盘后的动作
                    TermInfoDialog.this.dialog.dismiss();
                    callback.onDismissed();
                }
                return false;
            }
        });
        dialog.show();

        webView = (WebView) dialog.findViewById(MResource.getIdByName(activity, "id", "web_term"));
        // Before KitKat, images stay off while the page loads and onPageFinished turns them on;
        // from KitKat on they load with the page.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }

        webView.requestFocusFromTouch();
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Page script reaches TermInfoJsBridge as the global object android.
        webView.addJavascriptInterface(new TermInfoJsBridge(), "android");
        webSettings.setBuiltInZoomControls(true);// 支持缩放

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                Toast.makeText(activity,
                        MResource.getIdByName(activity, "string", "loading_error"),
                        Toast.LENGTH_SHORT).show();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            // Returning true without loading the URL drops the request, so a tapped link opens
            // neither here nor in another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 不跳转到其他页面
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        // termUrl is loaded as it is, with no user or game parameters and the WebView default user
        // agent.
        String url = GameConfig.getInstance(activity).termUrl;
        LogUtil.d(url);
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Called once per close, after the dialog has been dismissed.
     */
    public interface TermInfoDismissListener {
        public void onDismissed();
    }

    final class TermInfoJsBridge {
        @JavascriptInterface
        public void closeJs() {
            // Script calls arrive on a WebView thread, so the dismiss and the callback are posted
            // to the UI thread.
            activity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    dialog.dismiss();
                    callback.onDismissed();

                }
            });
        }
    }
}
