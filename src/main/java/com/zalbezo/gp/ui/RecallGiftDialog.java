/*
 * Opens a dialog holding a WebView that loads a recall-gift page for the given game, server, role
 * and user. The constructor collects these values, taking the game id from GameConfig. initWebView
 * then builds the dialog and configures the WebView. It packs the values into JSON, encrypts it
 * with AesEncryptor, URL-encodes the result and appends it to the configured recallGiftUrl. The
 * page closes the dialog by calling closeJs through the JavaScript bridge, and Back walks page
 * history before closing.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalbezo.gp.account.GameConfig;
import com.zalbezo.gp.utils.AesEncryptor;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class RecallGiftDialog {

    private Activity activity;

    private Dialog dialog;
    private WebView webView;
    private WebSettings webSettings;

    private String gameId;
    private String serverId;
    private String userId;
    private String roleId;
    private String chargeText;

    /**
     * The arguments come in the order server, role, user; open passes them through in the same
     * order.
     */
    public RecallGiftDialog(Activity activity,String serverId,String roleId,String userId, String chargeText) {
        this.activity = activity;
        this.gameId = GameConfig.getInstance(activity).gameId;
        this.userId = userId;
        this.roleId = roleId;
        this.serverId = serverId;
        this.chargeText = chargeText;
        initWebView();
    }

    /**
     * 初始化WebView
     */
    public void initWebView() {
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style","custom_dialog"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity,"style", "dialogAnim");
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_recallgift"));
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    // On ACTION_UP, Back first walks the WebView history and consumes the key.
                    // Only when there is no history left does it close the dialog.
                    if (webView != null && webView.canGoBack() && event.getAction() == KeyEvent.ACTION_UP) {
                        webView.goBack();   //后退
                        return true;    //已处理
                    }
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        LogUtil.d("postCountPayTask");
                        RecallGiftDialog.this.dismiss();
                    }
                }
                return false;
            }
        });
        // Shown before the WebView lookup; setContentView has already inflated the layout, so
        // findViewById still finds the view.
        dialog.show();
        webView = (WebView) dialog.findViewById(MResource.getIdByName(activity, "id","web_molpay"));
        // Before Android 4.4, images are held back until onPageFinished turns loading on, so text
        // appears first; newer systems load images right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }
        webView.requestFocusFromTouch();
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); //支持js
        // Exposes JsBridge to page scripts as window.android, which needs JavaScript enabled; only
        // methods marked @JavascriptInterface are callable from the page.
        webView.addJavascriptInterface(new JsBridge(), "android");
        webSettings.setBuiltInZoomControls(true);
        // Color 0 is fully transparent, letting the dialog's own background show behind the page.
        webView.setBackgroundColor(0);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Tells the user with a short toast; the superclass call keeps the default error
                // handling.
                Toast.makeText(activity, MResource.getIdByName(activity, "string", "loading_error"), Toast.LENGTH_SHORT).show();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Turns image loading on after the first page finishes, on systems where it began
                // off; later pages then load images at once.
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded inside this WebView, and returning true stops the system
                // from opening it elsewhere. Navigation therefore stays in the dialog and builds
                // the history that Back walks.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        // ctype and OS are the constant "1" on every request; the other values come from the
        // constructor and GameConfig.
        HashMap map = new HashMap<>();
        map.put("gameid", gameId);
        map.put("serverid", serverId);
        map.put("uid", userId);
        map.put("roleid", roleId);
        map.put("ctype", "1");
        map.put("Ctext", chargeText);
        map.put("OS", "1");
        JSONObject jsonObject = new JSONObject(map);
        LogUtil.d("secret:" + jsonObject.toString());
        LogUtil.d("secret:" + encrypt(jsonObject.toString().trim()));
        // The ciphertext is trimmed and URL-encoded so it can sit in the query string; if
        // encryption throws, encrypt returns an empty string and the base address is loaded with
        // nothing appended.
        String urlstr = GameConfig.getInstance(activity).recallGiftUrl + URLEncoder.encode(encrypt(jsonObject.toString()).trim());
        LogUtil.d(urlstr);
        // Every request carries this fixed desktop browser user agent instead of the WebView
        // default.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.143 Safari/537.36");
        webView.loadUrl(urlstr);
    }

    /**
     * The instance is not returned, so its dialog is closed only through Back or closeJs.
     */
    public static void open(Activity activity,String serverId,String roleId,String userId, String chargeText ){
        new RecallGiftDialog(activity,serverId,roleId,userId,chargeText);
    }

    public void dismiss() {
        LogUtil.d("1111111111");
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }

    /**
     * Page script calls android.closeJs() to close the dialog.
     */
    final class JsBridge {
        @JavascriptInterface
        public void closeJs() {
            RecallGiftDialog.this.dismiss();
        }
    }

    /**
     * Exceptions are printed and swallowed, returning an empty string so the caller always gets a
     * string back.
     */
    private String encrypt(String str) {
        String encrypt = "";
        try {
            encrypt = new AesEncryptor().encrypt(str).trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypt;
    }

}
