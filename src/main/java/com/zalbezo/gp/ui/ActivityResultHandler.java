package com.zalbezo.gp.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zalbezo.gp.account.GameConfig;
import com.zalbezo.gp.utils.LogUtil;

/**
 * Customer-service chat: start() opens the chat page with the IM token. A file the page asks for
 * is picked by another activity; its result comes back through EyouSDK.onActivityResult, which
 * hands an OK result to onActivityResult and a cancel to reset(). The pending upload is static
 * because a new handler is made for each result.
 */
public class ActivityResultHandler {

    static final int FILE_CHOOSER_REQUEST = 1201;

    private static ValueCallback<Uri[]> pendingFiles;

    /** The activity is the one the chat page was opened on; the pending upload is kept statically. */
    public ActivityResultHandler(Activity activity) {
    }

    public static void start(final Activity activity, String serverId, String roleId, String uid, String token, String extra) {
        WebView webView = MorePayDialog.showPage(activity, null);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
                reset();
                pendingFiles = filePathCallback;
                try {
                    activity.startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST);
                } catch (ActivityNotFoundException e) {
                    // Answering false leaves the request to the WebView: the callback is not ours to call.
                    pendingFiles = null;
                    return false;
                }
                return true;
            }
        });
        String url = Uri.parse(GameConfig.getInstance(activity).imChatUrl).buildUpon()
                .appendQueryParameter("gameid", GameConfig.getInstance(activity).gameId)
                .appendQueryParameter("serverid", serverId)
                .appendQueryParameter("roleid", roleId)
                .appendQueryParameter("userid", uid)
                .appendQueryParameter("token", token)
                .appendQueryParameter("extra", extra)
                .build().toString();
        LogUtil.d(url);
        webView.loadUrl(url);
    }

    /** Hands the picked files to the chat page that asked for them. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_REQUEST && pendingFiles != null) {
            Uri picked = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
            pendingFiles.onReceiveValue(picked == null ? null : new Uri[]{picked});
            pendingFiles = null;
        }
    }

    /** The pick was cancelled: the page gets no file and may ask again. */
    public static void reset() {
        if (pendingFiles != null) {
            pendingFiles.onReceiveValue(null);
            pendingFiles = null;
        }
    }
}
