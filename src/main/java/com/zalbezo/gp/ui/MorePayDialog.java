/*
 * The constructor opens a web page dialog through showPage() and loads morePayUrl with the
 * encrypted role parameters appended. Closing the dialog fires the dismiss listener, which
 * forwards onClose() only if a listener has been set by then. showPage() is shared with the chat
 * page, so changes to it affect both.
 */
package com.zalbezo.gp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalbezo.gp.account.GameConfig;
import com.zalbezo.gp.listener.OnMorePayListener;
import com.zalbezo.gp.utils.AesEncryptor;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Page of the other payment channels, opened with the role's encrypted "secret". Back, or the
 * page's android.closeJs(), closes it, and the listener then gets onClose().
 */
public class MorePayDialog {

    /**
     * The field is read when the dialog is dismissed, not when the page is built, so setListener
     * after construction still takes effect. open() never sets it, so it gets no onClose.
     */
    private OnMorePayListener listener;

    public MorePayDialog(Activity activity, String serverId, String roleId, String uid, String ctext) {
        WebView webView = showPage(activity, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        Map<String, String> params = new HashMap<String, String>();
        params.put("gameid", GameConfig.getInstance(activity).gameId);
        params.put("serverid", serverId);
        params.put("uid", uid);
        params.put("roleid", roleId);
        params.put("ctype", "1");
        params.put("Ctext", ctext);
        params.put("OS", "1");
        // If encryption fails, the secret stays empty and the base URL is loaded with nothing
        // appended.
        String secret = "";
        try {
            // The map is serialised to a JSON object, and HashMap gives no fixed key order.
            secret = new AesEncryptor().encrypt(new JSONObject(params).toString()).trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The secret is URL-encoded because Base64 text can contain '+', '/' and '='.
        String url = GameConfig.getInstance(activity).morePayUrl + URLEncoder.encode(secret);
        LogUtil.d(url);
        webView.loadUrl(url);
    }

    /**
     * Shows a web page dialog and gives its view, which runs the page's script; the page's
     * android.closeJs() closes the dialog. The chat page of ActivityResultHandler is one too.
     */
    @SuppressLint("SetJavaScriptEnabled")
    static WebView showPage(Activity activity, DialogInterface.OnDismissListener onDismiss) {
        final Dialog dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "custom_dialog"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_mygift"));
        // The dismiss listener may be null; the chat page passes null.
        dialog.setOnDismissListener(onDismiss);
        dialog.show();

        WebView webView = (WebView) dialog.findViewById(MResource.getIdByName(activity, "id", "web_molpay"));
        webView.getSettings().setJavaScriptEnabled(true);
        // The page sees this object as the global "android", so its script can call closeJs() to
        // dismiss the dialog.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void closeJs() {
                dialog.dismiss();
            }
        }, "android");
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        return webView;
    }

    public void setListener(OnMorePayListener listener) {
        this.listener = listener;
    }

    public static void open(Activity activity, String serverId, String roleId, String uid, String ctext) {
        new MorePayDialog(activity, serverId, roleId, uid, ctext);
    }
}
