/*
 * Opens a dialog hosting a WebView that loads the gift page at GameConfig's giftWebUrl. Game,
 * server, user and role ids are packed into a JSON object, encrypted with AesEncryptor,
 * URL-encoded and appended as a "secret" query parameter. The constructor builds, shows and loads
 * in one step, and open is a static shortcut to it. The page can close the dialog through the
 * JavaScript bridge named "android". The back key steps back through page history before it closes
 * the dialog.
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

public class GiftWebDialog {

    private Activity activity;

    private WebView webView;

    private WebSettings webSettings;

    private Dialog dialog;

    private String gameId;

    private String uid;

    private String roleId;

    private String serverId;

    private String payText;

    public GiftWebDialog(Activity activity,String serverId,String roleId,String uid,String payText) {
        this.activity = activity;
        // gameId is read before loadPage because loadPage puts it into the request parameters.
        gameId= GameConfig.getInstance(activity).gameId;
        this.uid = uid;
        this.roleId = roleId;
        this.serverId = serverId;
        this.payText=payText;
        loadPage();
    }

    public void loadPage() {
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "custom_dialog"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        // Only the hidden-keyboard state is set here, without the resize mode the other dialogs
        // use.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_mygift"));


        // Back acts on the release alone, so the press does nothing. It walks the WebView history
        // first and consumes the key only in that case. With no history it closes the dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    if (webView != null && webView.canGoBack() && event.getAction() == KeyEvent.ACTION_UP) {
                        webView.goBack();
                        // Returning true consumes the key only when a history step was taken. In
                        // every other case false lets the event continue.
                        return true;
                    } else {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            LogUtil.d("postCountPayTask");
                            dismissDialog();
                        }
                    }
                }
                return false;
            }
        });
        // The dialog is shown before the WebView is set up. The content view is already set, so
        // findViewById still finds the WebView.
        dialog.show();

        webView = (WebView) dialog.findViewById(MResource.getIdByName(activity, "id", "web_molpay"));

        // Before KitKat, images are held back until onPageFinished turns auto-loading on, so text
        // renders first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }
        webView.requestFocusFromTouch();

        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Page script sees this object as window.android. On API 17 and above, only
        // @JavascriptInterface methods such as closeJs can be called from it.
        webView.addJavascriptInterface(new JsBridge(), "android");

        webSettings.setBuiltInZoomControls(true);

        // Colour 0 is fully transparent, so the dialog's own background shows behind the page.
        webView.setBackgroundColor(0);


        // A fixed 100 percent text zoom keeps the page from following the system font scale.
        webView.getSettings().setTextZoom(100);

        webView.setWebViewClient(new WebViewClient() {
            //加载页面出现错误时调用。
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only a toast is shown; the dialog stays open on whatever the WebView displays
                // for the error.
                Toast.makeText(activity,
                        MResource.getIdByName(activity, "string", "loading_error"), Toast.LENGTH_SHORT)
                        .show();

                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            //在页面加载结束时调用。
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            //在页面开始加载时调用。
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link opens inside this same WebView rather than another app. Returning
                // true marks the load as handled.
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

        // The "secret=" parameter is appended directly, so giftWebUrl must already end with "?" or
        // "&".
        String URL = GameConfig.getInstance(activity).giftWebUrl;


        HashMap<String,String> paramMap=new HashMap<>();
        paramMap.put("gameid", gameId);
        paramMap.put("serverid", serverId);
        paramMap.put("uid", uid);
        paramMap.put("roleid", roleId);
        paramMap.put("ctype", "1");
        paramMap.put("Ctext", "");
        paramMap.put("OS", "1");
        // HashMap does not fix key order, so the JSON field order can vary between runs.
        JSONObject jsonObject=new JSONObject(paramMap);

        LogUtil.d("secret:"+jsonObject.toString());
        LogUtil.d("secret:"+encrypt(jsonObject.toString().trim()));


        // Encoding escapes characters such as '+', '/' and '=' so the ciphertext survives as a
        // query value. If encrypt fails, the parameter is sent empty.
        String paramsUrl = "secret="+URLEncoder.encode(encrypt(jsonObject.toString()).trim());

        String totalUrl = URL+paramsUrl;

        LogUtil.d(totalUrl);
        // This desktop browser user-agent string is sent with every request made by this WebView.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.143 Safari/537.36");
        webView.loadUrl(totalUrl);
    }

    public static void open(Activity context,String serverId,String roleId,String uid,String payText) {
        new GiftWebDialog(context,serverId,roleId,uid,payText);
    }

    /**
     * Its methods are called by page script on a WebView thread, not the UI thread.
     */
    final class JsBridge{

        @JavascriptInterface
        public void closeJs(){
            dismissDialog();
        }

    }
    /**
     * The null check covers a call before loadPage has created the dialog.
     */
    public void dismissDialog(){
        if(dialog!=null){
            dialog.dismiss();
        }
    }

    /**
     * encrypt
     *
     * @param data
     * @return encrypted text, or an empty string on failure
     */
    private String encrypt(String data) {
        // Starts empty, so a failure at any step returns "".
        String encrypted = "";

        try {
            AesEncryptor encryptor = new AesEncryptor();

            encrypted = encryptor.encrypt(data);
            // trim removes surrounding whitespace, such as line breaks, from the ciphertext.
            encrypted = encrypted.trim();

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from creating the encryptor or encrypting is printed, and an empty
            // string is returned instead of being thrown.
            encrypted = "";
        }

        return encrypted;
    }
}
