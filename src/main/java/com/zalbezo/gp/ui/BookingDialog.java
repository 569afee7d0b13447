/*
 * Shows a web page in a dialog for a given server, role and user. showDialog builds the dialog and
 * sets up the WebView. It then encrypts a JSON payload of those ids plus the caller's text with
 * AesEncryptor, and loads bookingUrl with the URL-encoded ciphertext appended. Back walks the page
 * history before it closes the dialog, and links open in the same WebView. Page script can close
 * the dialog through BookingJsBridge, under the name android. The static open method is a shortcut
 * for the constructor, which shows the dialog at once.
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

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BookingDialog {
	private WebView webView;
	private WebSettings webSettings;
	private Dialog dialog;
	private Activity activity;

	private String gameId;
	private String uid;
	private String roleId;
	private String serverId;
	private String ctext;

	public BookingDialog(Activity activity, String serverId, String roleId,
			String uid, String Ctext) {
		this.activity = activity;
		gameId = GameConfig.getInstance(activity).gameId;
		this.uid = uid;
		this.roleId = roleId;
		this.serverId = serverId;
		this.ctext = Ctext;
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
		// The layout has to contain a WebView with id web_molpay, which is looked up after show.
		dialog.setContentView(MResource.getIdByName(activity, "layout",
				"dialog_mygift"));
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Repeats from a held Back key are ignored. Back acts on key-up: it first walks the
				// WebView history, and only closes the dialog when there is no page to go back to.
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
				// Every other event, including the key-up that dismisses, returns false and goes
				// on to the dialog's default handling.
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

		webView.requestFocusFromTouch();
		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Page script reaches BookingJsBridge as the global object android.
		webView.addJavascriptInterface(new BookingJsBridge(), "android");
		webSettings.setBuiltInZoomControls(true);// 支持缩放

		webView.setBackgroundColor(0); // 背景透明
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Any load error, including one from a link followed inside the page, only shows a
				// toast; the load is not retried.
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

		// The payload always sends ctype and OS as "1", and Ctext as the caller's text.
		Map<String, String> params = new HashMap<String, String>();
		params.put("gameid", gameId);
		params.put("serverid", serverId);
		params.put("uid", uid);
		params.put("roleid", roleId);
		params.put("ctype", "1");
		params.put("Ctext", ctext);
		params.put("OS", "1");

		JSONObject jsonObject = new JSONObject(params);

		LogUtil.d("secret:" + jsonObject.toString());
		// This log line calls encryptSecret separately on the trimmed JSON; the URL below uses its
		// own call.
		LogUtil.d("secret:" + encryptSecret(jsonObject.toString().trim()));

		// The ciphertext is appended directly after bookingUrl with no key or separator, so the
		// configured bookingUrl has to carry any query key itself. If encryption throws, nothing
		// is appended.
		String url = GameConfig.getInstance(activity).bookingUrl
				+ URLEncoder
						.encode(encryptSecret(jsonObject.toString()).trim());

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
	 * The new instance is not kept here; the shown dialog still reaches it through its listeners,
	 * which are inner classes.
	 */
	public static void open(Activity activity, String serverId, String roleId,
			String uid, String Ctext) {
		new BookingDialog(activity, serverId, roleId, uid, Ctext);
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
	 * Called from page script on a WebView thread; closeJs only closes the dialog.
	 */
	final class BookingJsBridge {
		@JavascriptInterface
		public void closeJs() {
			dismiss();
		}
	}
}
