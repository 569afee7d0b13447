/*
 * Shows a web page inside a dialog for one game, server, role and user. The constructor stores
 * those ids and calls showDialog at once. showDialog builds the dialog, sets up a WebView, packs
 * the ids into a JSON object and encrypts it with AesEncryptor. It then loads bbsUrl plus the game
 * id, with the URL-encoded ciphertext as the secret query value. Back walks the page history
 * before it closes the dialog. Page script can call BbsJsBridge, under the name android, to close
 * the dialog or to store a next-midnight timestamp in preferences.
 */
package com.zalbezo.gp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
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
import com.zalbezo.gp.utils.PrefUtil;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BbsDialog {
	private WebView webView;
	private WebSettings webSettings;
	private Dialog dialog;
	private Activity activity;

	private String gameId;
	private String uid;
	private String roleId;
	private String serverId;
	private String displayForce;

	/**
	 * Ctext is accepted but not stored; the payload built in showDialog sends that key with an
	 * empty value.
	 */
	public BbsDialog(Activity activity, String serverId, String roleId,
			String uid, String display_force, String Ctext) {
		this.activity = activity;
		gameId = GameConfig.getInstance(activity).gameId;
		this.uid = uid;
		this.roleId = roleId;
		this.serverId = serverId;
		this.displayForce = display_force;
		showDialog();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void showDialog() {
		// Each call creates a new Dialog and overwrites the field, so dismiss only reaches the
		// most recent one.
		dialog = new Dialog(activity, MResource.getIdByName(activity, "style",
				"custom_dialog"));
		WindowManager.LayoutParams layoutParams = dialog.getWindow()
				.getAttributes();
		layoutParams.windowAnimations = MResource.getIdByName(activity, "style",
				"dialogAnim");
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(MResource.getIdByName(activity, "layout",
				"dialog_bbs"));
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back acts on key-up: it first walks the WebView history, and only closes the
				// dialog when there is no history left. Repeats from a held key are ignored.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					if (webView != null && webView.canGoBack() && event.getAction() == KeyEvent.ACTION_UP) {
						webView.goBack();
						return true;
					} else if (event.getAction() == KeyEvent.ACTION_UP) {
						LogUtil.d("postCountPayTask");
						dismiss();
					}
				}
				// Every other event, including the Back key-up that dismisses, returns false and
				// goes on to the dialog's default handling.
				return false;
			}
		});
		dialog.show();
		webView = (WebView) dialog.findViewById(MResource.getIdByName(activity,
				"id", "web_molpay"));
		// Before KitKat, images stay off while the page loads and onPageFinished turns them on;
		// from KitKat on they load with the page.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			webView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			webView.getSettings().setLoadsImagesAutomatically(false);
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			// From Lollipop on, this lets an https page load http subresources.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}

		webView.requestFocusFromTouch();
		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Page script reaches BbsJsBridge as the global object android.
		webView.addJavascriptInterface(new BbsJsBridge(), "android");
		webSettings.setBuiltInZoomControls(true);// 支持缩放

		webView.setBackgroundColor(0); // 背景透明
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(
						activity,
						MResource.getIdByName(activity, "string",
								"loading_error"), Toast.LENGTH_SHORT).show();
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

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);// 使用自己的WebView组件来响应Url加载事件，而不是使用默认浏览器器加载页面
				return true;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});

		// The payload has eight keys: ctype and OS are fixed to "1", Ctext is empty, and
		// display_force carries the constructor's value.
		Map<String, String> params = new HashMap<String, String>();
		params.put("gameid", gameId);
		params.put("serverid", serverId);
		params.put("uid", uid);
		params.put("roleid", roleId);
		params.put("ctype", "1");
		params.put("Ctext", "");
		params.put("OS", "1");
		params.put("display_force",displayForce);

		JSONObject jsonObject = new JSONObject(params);

		// If encryption throws, encryptSecret returns an empty string and the page is still
		// requested with an empty secret.
		String aes = encryptSecret(jsonObject.toString()).trim();
		LogUtil.d("aes" + aes);

		// No separator is added between bbsUrl and the game id. For example, bbsUrl "B/" and game
		// id 7 give B/7/bbs?secret= followed by the encoded ciphertext. Encoding keeps reserved
		// characters in the ciphertext from breaking the query string.
		String url = GameConfig.getInstance(activity).bbsUrl + gameId
				+ "/bbs?secret=" + URLEncoder.encode(aes);

		LogUtil.d(url);

		final String USER_AGENT = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_1) "
				+ "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.143 "
				+ "Safari/537.36";

		// A fixed user-agent string replaces the WebView default for this page and for any link
		// followed inside it.
		webView.getSettings().setUserAgentString(USER_AGENT);

		webView.loadUrl(url);
	}

	/**
	 * Does nothing when showDialog has not built a dialog yet.
	 */
	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	// 加密secret参数，失败时返回空串
	private String encryptSecret(String data){
		try{
			return new AesEncryptor().encrypt(data).trim();
		}catch(Exception e){
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * Only methods marked JavascriptInterface are callable from page script, and WebView invokes
	 * them on its own thread, not the UI thread.
	 */
	final class BbsJsBridge {
		@JavascriptInterface
		public void closeJs() {
			dismiss();
			LogUtil.d("BbsDialog Close");
		}
		@JavascriptInterface
		public void androidDayClose() {
			// Stores the next local midnight as epoch milliseconds under dayClosetime. Setting
			// HOUR_OF_DAY to 24 rolls the lenient Calendar into the following day. A call at
			// 15:30:12.345 gives 00:00:00.345 of the next day, because milliseconds are not reset.
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, 24);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			PrefUtil.put(activity, "dayClosetime",calendar.getTimeInMillis());
			LogUtil.d("BbsDialog androidDayClose");
		}
	}
}
