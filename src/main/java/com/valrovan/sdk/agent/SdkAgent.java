/*
 * Acts as the single entry point a game calls for SDK work and decides, for each call, whether it
 * goes to the default platform, the third-party platform or both. The constructor reads channel
 * and version properties from assets, with patch assets taking precedence, and copies them into
 * FusionSdkContext statics. Finding both property files sets the static isRepackage flag, and most
 * methods branch on that flag. In repackaged mode, init fetches an InitResult whose login and pay
 * switches choose the platforms to initialise, log in with and charge through. Charges place an
 * order first, and the order response's check_pay value then picks the paying platform.
 */
package com.valrovan.sdk.agent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.valrovan.activity.FloatWebViewActivity;
import com.valrovan.activity.FusionNoticeDialogActivity;
import com.valrovan.activity.RequestPermissionActivity;
import com.valrovan.fix.LnPatchContext;
import com.valrovan.official.activity.CertActivity;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.vo.CertResult;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.common.ThridPartyPlatform;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.dto.OrderResponse;
import com.valrovan.sdk.dto.RediretUrlResponse;
import com.valrovan.sdk.dto.UploadOnlineResponse;
import com.valrovan.sdk.dto.VerifyQrCodeResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.logic.AppCompatUpdateManager;
import com.valrovan.sdk.logic.AssistSdkManager;
import com.valrovan.sdk.logic.CollectInfoManager;
import com.valrovan.sdk.logic.InitialManager;
import com.valrovan.sdk.logic.OnlineTimeManager;
import com.valrovan.sdk.logic.OnlineTimeTask;
import com.valrovan.sdk.logic.PayManager;
import com.valrovan.sdk.logic.QrManager;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.platform.PlatformCreater;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.NicePermissionUtils;
import com.valrovan.sdk.util.StringUtils;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.InitResult;
import com.valrovan.sdk.vo.PayResult;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 乐牛SDK的代理类，负责接收所有SDK请求并分发到各个具体实现类中
 * 
 * 1.默认采用Properties来获取相关值
 * 
 * 2.注意初始化问题
 * 
 * 3.从assets中提取配置文件,优先提取热更新的assets
 * 
 * 4.从CP方获取的appid和key也写入到Properties中
 * 
 * 5.通过InitResult来判断渠道是否在初始化，登陆，支付时同时调用正版，融合和三方，还是只调用正版或三方或融合
 *
 */
public class SdkAgent {
	/**
	 * Log tag shared by every LogUtil and Log call in this class and its inner listeners.
	 */
	private static final String TAG = "ValroVanSdk";

	 /**
	 * 判断是否是融合接入
	 */
	private static boolean isRepackage = false;

	/**
	 * 资源文件
	 */
	Properties mParamProperties = new Properties();

	/**
	 * Set by OnInitResponseListener and its platform callbacks. valroVanLogin reads them together
	 * with the need-init flags to decide whether init must run again before logging in. They are
	 * volatile so writes made in those callbacks are visible to later calls on other threads.
	 */
	private volatile boolean mValroVanInitSucc = false;
	private volatile boolean mThridPartInitSucc = false;

	/**
	 * Cleared only when InitResult marks that platform as unneeded. valroVanLogin re-runs init while
	 * a needed platform has not succeeded.
	 */
	private volatile boolean mValroVanNeedInit = true;
	/**
	 * Cleared only when InitResult shows neither login nor pay is opened. In that case the
	 * third-party platform is skipped during init and is initialised later only if an order asks
	 * for it.
	 */
	private volatile boolean mThridPartyNeedInit = true;

	// 自有正版
	private ThridPartyPlatform mDefaultPlatform;

	// 融合
	private ThridPartyPlatform mThridPartyPlatform;

	/**
	 * Holds the server id from the last non-null role given to setRoleData. valroVanCharge uses it
	 * in place of its own serverNo argument whenever it is not blank.
	 */
	private String mServerId = "";

	/**
	 * Request code for RequestPermissionActivity. getDataForResult accepts a scan result only when
	 * onActivityResult passes back this same code.
	 */
	private static final int JUMP_TO_PERMISSION_ACTIVITY_CODE = 10086;

	/**
	 * Game extension string saved by scan and sent with the QR verification once a result arrives.
	 * null is sent as "".
	 */
	private String mGameExt;

	/**
	 * Rebuilt for every scan result and holds the fusion version, app key and app id sent with the
	 * QR verification.
	 */
	private JSONObject mSdkExt;
	/**
	 * True only when onCreate set up NicePermissionUtils. onStart, onRequestPermissionsResult and
	 * onDestroy use that helper only in that case.
	 */
	private boolean mIsRequest;
	/**
	 * Stays at 23 when the package lookup in onCreate fails, so the runtime permission flow then
	 * never starts.
	 */
	private int mTargetSdkVersion = 23;

	/**
	 * CP调用
	 * 
	 * @param activity
	 */
	public SdkAgent(Activity activity) {
		// Runs before any property is read, so the assist manager singleton exists before init and
		// the lifecycle forwarding use it.
		AssistSdkManager.getInstance(activity);
		// Stored statically so callbacks that receive no activity, such as onNewIntent and
		// onActivityResult, can still reach one.
		FusionSdkContext.initContext = activity;
		// Kept for foreExit, which builds its anti-addiction dialog on this activity rather than
		// on the context given to setRoleData.
		mActivity = activity;
		try {
			// Later loads replace keys already present, so a key in ln_version.properties
			// overrides the same key in channel.properties.
			InputStream is = activity.getAssets().open("channel.properties");
			mParamProperties.load(is);
			is.close();

			is = activity.getAssets().open("ln_version.properties");
			mParamProperties.load(is);
			is.close();
			// Reached only when both files open. If either one is missing, the catch clears the
			// flag and the instance runs in non-repackaged mode. The flag is static, so the last
			// constructed agent decides it for every caller.
			isRepackage = true;
		} catch (IOException e) {
			e.printStackTrace();
			isRepackage = false;
		}

		String patchVersion = LnPatchContext.getVersion();
        // Patch assets are read only for a real patch version, meaning anything other than "" or
        // "base". Their ln_version.properties then overrides the values loaded from the installed
        // assets.
        if (!"".equals(patchVersion) && !"base".equals(patchVersion)) {
        	try {
        		InputStream is = LnPatchContext.getResources(activity).getAssets().open("ln_version.properties");
            	mParamProperties.load(is);
            	is.close();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        }
        // Replaces ln_fusion_ver with the value FusionVerReader returns, passing the current
        // property as the fallback argument. Every read below therefore sees the final value.
        mParamProperties.put("ln_fusion_ver", FusionVerReader.getFusionVerFromComment(activity, mParamProperties.getProperty("ln_fusion_ver", "")));


		// Each static falls back to a fixed default when its key is absent. For example, a missing
		// ln_host gives "cn" and a missing ln_channel gives "valrovan".
		FusionSdkContext.host = this.mParamProperties.getProperty("ln_host", "cn");
         FusionSdkContext.language = this.mParamProperties.getProperty("ln_lang", "");
		FusionSdkContext.channel = this.mParamProperties.getProperty("ln_channel", "valrovan");
		FusionSdkContext.source = this.mParamProperties.getProperty("ln_source", "");
		FusionSdkContext.fusionAppKey = this.mParamProperties.getProperty("ln_fusion_appkey", "");
		FusionSdkContext.fusionAppId = this.mParamProperties.getProperty("ln_fusion_appid", "");
		FusionSdkContext.fusionVer = this.mParamProperties.getProperty("ln_fusion_ver", "");
		FusionSdkContext.fusionAdVer = this.mParamProperties.getProperty("ln_fusion_ad_ver", "");

		FusionSdkContext.lnVerGame = this.mParamProperties.getProperty("ln_ver_game", "");
		FusionSdkContext.lnVerFusion = this.mParamProperties.getProperty("ln_ver_fusion", "");
		FusionSdkContext.lnVerOfficial = this.mParamProperties.getProperty("ln_ver_official", "");
		FusionSdkContext.lnVerPush = this.mParamProperties.getProperty("ln_ver_push", "");
		FusionSdkContext.lnVerChannel = this.mParamProperties.getProperty("ln_ver_channel", "");

		// The date and time properties are joined with no separator. For example, date "D" and
		// time "T" give "DT", and both missing gives "".
		FusionSdkContext.lnVerPackageTime = String.format("%s%s", this.mParamProperties.getProperty("ln_ver_package_date", ""), this.mParamProperties.getProperty("ln_ver_package_time", ""));
		// The patch time is trimmed, unlike the package time, so a date and time made only of
		// spaces collapse to "".
		FusionSdkContext.lnVerPatchTime = String.format("%s%s", this.mParamProperties.getProperty("ln_ver_patch_date", ""), this.mParamProperties.getProperty("ln_ver_patch_time", "")).trim();
		FusionSdkContext.lnSourceMd5 = this.mParamProperties.getProperty("ln_source_md5", "");
		
		// Runs after the host and language statics are set. Message init is placed after those
		// assignments.
		Constant.Message.init();

		// 乐牛官方默认版本
		mDefaultPlatform = PlatformCreater.createDefaultPlatform();

		if (isRepackage) {
			// Without repackaging this field stays null. Every other use of it sits behind an
			// isRepackage check or runs only on the repackaged init and charge paths.
			mThridPartyPlatform = PlatformCreater.createPlatform();
		}
	}

	/**
	 * Returns the static flag decided by the most recent constructor run.
	 */
	public static boolean isRepackage() {
		return isRepackage;
	}
	/**
	 * 初始化SDK
	 * @param activity
	 * @param appInfo appid、appkey等的配置信息
	 * @param listener
	 */
	public void valroVanInit(Activity activity, AppInfo appInfo,
			CallbackHandler.OnInitListener listener) {
		// Sends the game's init to one of two paths. In repackaged mode InitialManager fetches an
		// InitResult, and OnInitResponseListener initialises the platforms it names. Otherwise the
		// game's app id and secret go into mParamProperties and only the default platform is
		// initialised.
		LogUtil.Info.i(TAG, "valroVanInit");
		// Replaces the context saved by the constructor, so activity-less callbacks later use this
		// activity.
		FusionSdkContext.initContext = activity;

		if (isRepackage) {
			InitialManager.getInstance(activity).init(activity,
					new OnInitResponseListener(activity, listener));
		} else {
			mParamProperties.put("ln_appid", appInfo.getAppId());
			mParamProperties.put("ln_appkey", appInfo.getAppSeceret());
			// Without repackaging, ln_fusion_ver is blanked before the default platform reads the
			// properties.
			mParamProperties.put("ln_fusion_ver", "");
			mDefaultPlatform.init(activity, mParamProperties, listener);
		}

		// Runs right after whichever branch was taken and receives the same properties, including
		// any app id and key just added.
		AssistSdkManager.getInstance(activity).init(activity, mParamProperties);
	}

	/**
	 * Same as valroVanInit except that InitialManager shows a loading UI and
	 * FusionSdkContext.initContext is not updated. valroVanLogin calls it with a null appInfo, and
	 * appInfo is read only in the non-repackaged branch.
	 */
	private void valroVanInitWithLoadingUi(Activity activity, AppInfo appInfo,
			CallbackHandler.OnInitListener listener) {
		LogUtil.Info.i(TAG, "valroVanInitWithLoadingUi");
		if (isRepackage) {
			InitialManager
					.getInstance(activity)
					.initWithLoadingUi(activity,
							new OnInitResponseListener(activity, listener));
		} else {
			mParamProperties.put("ln_appid", appInfo.getAppId());
			mParamProperties.put("ln_appkey", appInfo.getAppSeceret());
			mParamProperties.put("ln_fusion_ver", "");
			mDefaultPlatform.init(activity, mParamProperties, listener);
		}

		AssistSdkManager.getInstance(activity).init(activity, mParamProperties);
	}

	/**
	 * Turns one InitResult into up to two platform inits and reports to the game once. The finish
	 * flags are per listener, while the success flags belong to the agent. Whichever platform init
	 * finishes second fires initListener, and a platform marked as not needed counts as already
	 * finished.
	 */
	private class OnInitResponseListener implements IResponse<InitResult> {

		Activity activity;
		CallbackHandler.OnInitListener initListener;

		public OnInitResponseListener(Activity activity,
				CallbackHandler.OnInitListener initListener) {
			this.activity = activity;
			this.initListener = initListener;
		}

		/**
		 * Holds the most recent failure from either platform. If both fail, the second failure
		 * overwrites the first before it is reported.
		 */
		private int mErrorCode;
		private String mErrorMsg;
		private volatile boolean mValroVanInitFinish = false;
		private volatile boolean mThridPartInitFinish = false;

		@Override
		public void onStart() {
		}

		@Override
		public void onError(ValroVanFusionException e) {
			// Reports an InitResult request failure directly. No platform init is attempted in
			// that case.
			if (initListener != null) {
				initListener.onFailure(e.getErrorCode(), e.getMessage());
			}
		}

		@Override
		public void onComplete(InitResult t) {
			/*
			 * A platform that is not needed for login and pay is marked as
			 * initialised and does not need init.
			 */
			if (t.isOpenLogin() && t.isOpenPay()) {

				mValroVanInitSucc = true;
				mValroVanInitFinish = true;

				// A skipped platform is marked both finished and successful, so the other
				// platform's callback can report success alone.
				mValroVanNeedInit = false;
			}

			if (!t.isOpenLogin() && !t.isOpenPay()) {

				mThridPartInitSucc = true;
				mThridPartInitFinish = true;

				mThridPartyNeedInit = false;
			}

			if (!t.isOpenLogin() || !t.isOpenPay()) {
				mDefaultPlatform.init(activity, mParamProperties,
						new CallbackHandler.OnInitListener() {

							@Override
							public void onSuccess() {

								mValroVanInitFinish = true;
								mValroVanInitSucc = true;

								// Reports only once the third party has finished. If it has not
								// finished yet, its own callback sees this success and reports
								// instead.
								if (mThridPartInitFinish && mThridPartInitSucc) {
									initListener.onSuccess();
								} else if (mThridPartInitFinish && !mThridPartInitSucc) {
									// The third party finished earlier and failed, so its stored
									// error is reported even though this platform succeeded.
									initListener.onFailure(mErrorCode,
											mErrorMsg);
								}
							}

							@Override
							public void onFailure(int errorCode, String errorMsg) {

								mErrorCode = errorCode;
								mErrorMsg = errorMsg;
								mValroVanInitSucc = false;

								mValroVanInitFinish = true;

								// Reports only if the third party has finished. Otherwise its
								// callback sees mValroVanInitSucc false and reports the stored
								// error.
								if (mThridPartInitFinish) {
									initListener.onFailure(mErrorCode,
											mErrorMsg);
								}
							}
						});
			}

			if (t.isOpenLogin() || t.isOpenPay()) {
				mThridPartyPlatform.init(activity, mParamProperties,
						new CallbackHandler.OnInitListener() {

							@Override
							public void onSuccess() {
								mThridPartInitSucc = true;
								mThridPartInitFinish = true;
								// Mirrors the default-platform callback. It reports success only
								// when both have succeeded, or the stored error when the default
								// platform has already failed.
								if (mValroVanInitFinish && mValroVanInitSucc) {
									initListener.onSuccess();
								} else if (mValroVanInitFinish && !mValroVanInitSucc) {
									initListener.onFailure(mErrorCode,
											mErrorMsg);
								}
							}

							@Override
							public void onFailure(int errorCode, String errorMsg) {
								mErrorCode = errorCode; 
								mErrorMsg = errorMsg;
								mThridPartInitSucc = false;
								mThridPartInitFinish = true;
								// The failure is reported only after both inits have finished, so
								// the game gets a single callback.
								if (mValroVanInitFinish) {
									initListener.onFailure(mErrorCode,
											mErrorMsg);
								}
							}
						});
			}
		}
	}

	/**
	 * Opens RequestPermissionActivity for a result. The scanned text comes back through
	 * onActivityResult to getDataForResult, which verifies it with the saved ext.
	 */
	public void scan(Activity activity, String ext) {
		mGameExt = ext;
		Intent intent = new Intent(activity, RequestPermissionActivity.class);
		activity.startActivityForResult(intent, JUMP_TO_PERMISSION_ACTIVITY_CODE);
	}

	/**
	 * The resultCode is not checked. Any returned intent with the matching request code and a
	 * scan_result extra is verified. A missing extra shows a toast instead, and a null intent is
	 * ignored.
	 */
	private void getDataForResult(final Activity activity, int requestCode, int resultCode, Intent intent) {
		if (requestCode == JUMP_TO_PERMISSION_ACTIVITY_CODE && intent != null) {
			String result = intent.getStringExtra("scan_result");
			if (result != null) {


				mSdkExt = new JSONObject();
				try {
					// A JSONException only skips the remaining keys. The QR request is still sent
					// with whatever fields were added.
					mSdkExt.put("fusion_ver", FusionSdkContext.fusionVer);
					mSdkExt.put("fusion_app_key", FusionSdkContext.fusionAppKey);
					mSdkExt.put("fusion_app_id", FusionSdkContext.fusionAppId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Both the verification message and any error message are shown to the user as a
				// short toast. Nothing is reported back to the game.
				QrManager.getInstance(activity).verifyQrCode(activity, result, mGameExt == null ? "" : mGameExt, mSdkExt, new IResponse<VerifyQrCodeResponse>() {
					@Override
					public void onStart() {

					}

					@Override
					public void onComplete(VerifyQrCodeResponse verifyQrCodeResponse) {
						Toast.makeText(activity, verifyQrCodeResponse.msg, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onError(ValroVanFusionException e) {
						Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				Toast.makeText(activity, "二维码为空", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void onCreate(final Activity activity) {
		try {
			// Reads the app's own target SDK, since the permission helper is used only when both
			// the device and the target are N or above.
			mTargetSdkVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0)
					.applicationInfo.targetSdkVersion;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// For example, an N device running an app that targets 23 skips the helper, so onStart
		// activates InitialManager without asking for READ_PHONE_STATE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && mTargetSdkVersion >= Build.VERSION_CODES.N) {
			NicePermissionUtils.getInstance().init(activity, true, false);
			mIsRequest = true;
		}

		LogUtil.Info.i(TAG, "onCreate");

		// Lifecycle forwarding pattern used by every callback below: the default platform always
		// receives the call, and the third-party platform receives it only in repackaged mode.
		if (isRepackage) {
			mDefaultPlatform.onCreate(activity);
			mThridPartyPlatform.onCreate(activity);
		} else {
			mDefaultPlatform.onCreate(activity);
		}

		AssistSdkManager.getInstance(activity).onCreate(activity);
		FusionSdkContext.onCreate(activity);
		// Runs on every onCreate after the platforms and the assist manager have been notified.
		AndroidUtil.getAndSaveOaid(activity);
	}

	public void onStop(Activity activity) {
		LogUtil.Info.i(TAG, "onStop");

		if (isRepackage) {
			mDefaultPlatform.onStop(activity);
			mThridPartyPlatform.onStop(activity);
		} else {
			mDefaultPlatform.onStop(activity);
		}

		// Stopping the activity cancels every pending HTTP task and pauses the online-time
		// counter. onStart resumes the counter.
		OkHttpAsyncTask.stopAllHttpTask();
		OnlineTimeTask.pause();
		AssistSdkManager.getInstance(activity).onStop(activity);
	}

	public void onDestroy(Activity activity) {
		LogUtil.Info.i(TAG, "onDestroy");
		// Clears the logged-in user, so bind-phone and similar checks treat the session as ended.
		FusionSdkContext.curUserId = null;
		if (isRepackage) {
			mDefaultPlatform.onDestroy(activity);
			mThridPartyPlatform.onDestroy(activity);
		} else {
			mDefaultPlatform.onDestroy(activity);
		}

		OnlineTimeTask.exit();
		AssistSdkManager.getInstance(activity).onDestroy(activity);
		// onExit is sent to the assist manager immediately after onDestroy, in that order.
		AssistSdkManager.getInstance(activity).onExit(activity);

		// Destroys only a permission helper that onCreate actually set up.
		if (mIsRequest) {
			NicePermissionUtils.getInstance().destroy();
		}

		FusionSdkContext.onDestroy(activity);
	}

	public void onResume(Activity activity) {
		LogUtil.Info.i(TAG, "onResume");

		if (isRepackage) {
			mDefaultPlatform.onResume(activity);
			mThridPartyPlatform.onResume(activity);
		} else {
			mDefaultPlatform.onResume(activity);
		}

		AssistSdkManager.getInstance(activity).onResume(activity);
	}

	public void onPause(Activity activity) {
		LogUtil.Info.i(TAG, "onPause");

		if (isRepackage) {
			mDefaultPlatform.onPause(activity);
			mThridPartyPlatform.onPause(activity);
		} else {
			mDefaultPlatform.onPause(activity);
		}

		AssistSdkManager.getInstance(activity).onPause(activity);
	}

	public void onStart(final Activity activity) {
		LogUtil.Info.i(TAG, "onStart");

		// With the helper active, InitialManager is activated only once READ_PHONE_STATE appears
		// among the granted permissions. A denial does nothing, so activation waits for a later
		// onStart that gets the grant.
		if (mIsRequest) {
			NicePermissionUtils.getInstance().requestPermissions(new String[]{"android.permission.READ_PHONE_STATE"}, new NicePermissionUtils.PermissionCallBack() {
				@Override
				public void success(ArrayList<String> grantedPermissions) {
					StringBuilder sb = new StringBuilder("grantedPermissions:\n");
					for (String per: grantedPermissions) {
						sb.append(per).append("\n");
					}
					Log.d("pipa", sb.toString());
					if (grantedPermissions.contains("android.permission.READ_PHONE_STATE")) {
						InitialManager.getInstance(activity).activate(activity);
					}
				}

				@Override
				public void fail(ArrayList<String> deniedPermissions) {

				}
			});
		} else {
			// Without the runtime permission flow, activation happens on every onStart.
			InitialManager.getInstance(activity).activate(activity);
		}

		if (isRepackage) {
			mDefaultPlatform.onStart(activity);
			mThridPartyPlatform.onStart(activity);
		} else {
			mDefaultPlatform.onStart(activity);
		}

		// Resumes the online-time counter paused in onStop.
		OnlineTimeTask.resume();
		AssistSdkManager.getInstance(activity).onStart(activity);
	}

	public void onRestart(Activity activity) {
		LogUtil.Info.i(TAG, "onRestart");

		if (isRepackage) {
			mDefaultPlatform.onRestart(activity);
			mThridPartyPlatform.onRestart(activity);
		} else {
			mDefaultPlatform.onRestart(activity);
		}

		AssistSdkManager.getInstance(activity).onRestart(activity);
	}

	public void onNewIntent(Intent intent) {
		LogUtil.Info.i(TAG, "onNewIntent");

		if (isRepackage) {
			mDefaultPlatform.onNewIntent(intent);
			mThridPartyPlatform.onNewIntent(intent);
		} else {
			mDefaultPlatform.onNewIntent(intent);
		}

		// No activity is passed here, so these calls use FusionSdkContext.initContext, the
		// activity last given to the constructor or valroVanInit.
		AssistSdkManager.getInstance(FusionSdkContext.initContext).onNewIntent(
				intent);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.Info.i(TAG, "onActivityResult");

		if (isRepackage) {
			mDefaultPlatform.onActivityResult(requestCode, resultCode, data);
			mThridPartyPlatform.onActivityResult(requestCode, resultCode, data);
		} else {
			mDefaultPlatform.onActivityResult(requestCode, resultCode, data);
		}

		// Uses the stored initContext because this callback carries no activity.
		AssistSdkManager.getInstance(FusionSdkContext.initContext)
				.onActivityResult(requestCode, resultCode, data);
		// Also checks every activity result for a scan result from the activity that scan opened.
		getDataForResult(FusionSdkContext.initContext, requestCode, resultCode, data);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		LogUtil.Info.i(TAG, "onRequestPermissionsResult");
		if (isRepackage) {
			mDefaultPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
			mThridPartyPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
		} else {
			mDefaultPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

		if (mIsRequest) {
			// Lets NicePermissionUtils resolve the request started in onStart, which may then
			// activate InitialManager.
			NicePermissionUtils.getInstance().handleRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		AssistSdkManager.getInstance(FusionSdkContext.initContext).onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

    /**
     * Only the third-party platform receives configuration changes. The default platform is not
     * notified.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (isRepackage) {
            mThridPartyPlatform.onConfigurationChanged(newConfig);
        }
    }

    public void onSaveInstanceState(Bundle saveInstanceState) {
        if (isRepackage) {
            mThridPartyPlatform.onSaveInstanceState(saveInstanceState);
        }
    }

	/**
	 * In repackaged mode, login waits until FusionSdkContext reports a successful init and every
	 * needed platform has succeeded. Otherwise it runs init with a loading UI and retries. An init
	 * failure is reported as login failure -104.
	 */
	public void valroVanLogin(final Activity activity) {
		LogUtil.Info.i(TAG, "valroVanLogin");

		/*
		 * 融合渠道未完成初始化时，先初始化，完成后再登录
		 */
		if (isRepackage && (!FusionSdkContext.isInitSucc()
				|| (mThridPartyNeedInit && !mThridPartInitSucc)
				|| (mValroVanNeedInit && !mValroVanInitSucc))) {
			// appInfo may be null here because it is read only when not repackaged, and this
			// branch runs only when repackaged. After init succeeds, valroVanLogin runs again and
			// repeats the same check.
			valroVanInitWithLoadingUi(activity, null,
					new CallbackHandler.OnInitListener() {

						@Override
						public void onSuccess() {
							valroVanLogin(activity);
						}

						@Override
						public void onFailure(int errorCode, String errorMsg) {

							CallbackHandler.onLoginFailure(-104,
									Constant.Message.NOT_INIT + "(" + errorMsg
											+ ")");
						}
					});
			return;
		}

		if (isRepackage) {
			// Login runs only when AppCompatUpdateManager's check returns true for this activity.
			if (AppCompatUpdateManager.getInstance().checkState(activity)) {
				login(activity);
			}
		} else {
			mDefaultPlatform.login(activity);
		}
	}

	/**
	 * Shows a login notice first when InitResult carries one and logs in when it closes. An open
	 * login switch sends login to the third-party platform, and otherwise the default platform
	 * handles it.
	 */
	private void login(final Activity activity) {
		/*
		 * 登陆公告
		 */
		if (!StringUtils.isEmpty(FusionSdkContext.initResult.getLoginNotice())) {
			FusionNoticeDialogActivity.showNoticeDialog(activity,
					Constant.Message.GLOBAL_NOTICE,
					FusionSdkContext.initResult.getLoginNotice(),
					new FusionNoticeDialogActivity.OnNoticeListener() {

						@Override
						public void onClose() {
							if (FusionSdkContext.initResult.isOpenLogin()) {
								mThridPartyPlatform.login(activity);
							} else {
								mDefaultPlatform.login(activity);
							}
						}
					});
		} else {
			if (FusionSdkContext.initResult.isOpenLogin()) {
				mThridPartyPlatform.login(activity);
			} else {
				mDefaultPlatform.login(activity);
			}
		}
	}

	/**
	 * Without repackaging, logout always goes to the default platform. In repackaged mode nothing
	 * happens until init has succeeded. The user id is cleared and the online timer stopped only
	 * when a logout was actually dispatched.
	 */
	public void valroVanLogout(Activity activity) {
		LogUtil.Info.i(TAG, "valroVanLogout");
		if (!isRepackage || FusionSdkContext.isInitSucc()) {
			if (isRepackage && FusionSdkContext.initResult.isOpenLogin()) {
				mThridPartyPlatform.logout(activity);
			} else {
				mDefaultPlatform.logout(activity);
			}
			FusionSdkContext.curUserId = null;
			OnlineTimeTask.exit();
		}
	}

	/**
	 * Last role given to setRoleData, which may be null. valroVanCharge takes the role id from it.
	 */
	private GameRoleBean mGameRole;

	/**
	 * 提交board信息 登录完成后，要及时调用，方便生成订单信息
	 * 
	 * @param context
	 * @param data
	 *            角色信息
	 */
	public void setRoleData(final Context context, GameRoleBean data) {
		// Stores the role and forwards it in the active mode. In repackaged mode it is also
		// collected, passed to the third party and, for type "3", starts online-time reporting. A
		// repackaged call before InitResult exists reports login failure -104 instead.
		LogUtil.Info.i(TAG, "setRoleData, type = " + (data == null ? null : data.getType()));
		if (data != null) {
			// Remembered for valroVanCharge, which prefers it over the server number passed there.
			mServerId = data.getServer_id();
		}

		mGameRole = data;

		if (FusionSdkContext.initResult == null && isRepackage) {
			CallbackHandler.onLoginFailure(-104, Constant.Message.NOT_INIT);
		} else {
			if (isRepackage) {
				CollectInfoManager.getInstance().collectGameRoleInfo(context,
						data, null);

				mThridPartyPlatform.setRoleData(context, data);

				// Type "3" starts the timer with InitResult's alive value. Each timeout uploads
				// the elapsed time with the role, server and channel, and the response may force
				// the player offline.
				if("3".equals(data.getType())){// 开始在线时长上报
					// The context is cast to Activity here, so role type "3" in repackaged mode
					// needs an Activity context.
					OnlineTimeTask.start((Activity) context, FusionSdkContext.initResult.getAlive(), new OnlineTimeManager.TimeoutListener() {
						@Override
						public void uploadTime(long time) {
							OnlineTimeManager.getInstance().upload(context, new IResponse<UploadOnlineResponse>() {
								@Override
								public void onStart() {

								}

								@Override
								public void onComplete(UploadOnlineResponse t) {
									Log.i(TAG, "t.data.current_time = " + t.data.current_time);
									Log.i(TAG, "t.data.online_time = " + t.data.online_time);
									Log.i(TAG, "t.data.limit_time = " + t.data.limit_time);
									Log.i(TAG, "t.data.is_allow_online = " + t.data.is_allow_online);
									Log.i(TAG, "t.data.cert_msg = " + t.data.cert_msg);
									Log.i(TAG, "t.data.expire_time = " + t.data.expire_time);
									Log.i(TAG, "t.data.type = " + t.data.type);
									// The cert message and expiry are stored only when
									// anti-addiction is enabled. valroVanCharge later passes them
									// to the cert UI.
									if (FusionSdkContext.initResult.isAntiAddiction()) { // 仅在开启防沉迷时处理
										FusionSdkContext.certMsg = t.data.cert_msg;
										FusionSdkContext.expireTime = t.data.expire_time;
										// Response table: allow 0 with type 1 shows the
										// forced-exit dialog. Allow 0 with type 2 shows the cert
										// UI with true as its fifth argument. Allow 1 with type 2
										// shows it with false. Any other combination only updates
										// the stored message and expiry.
										if (t.data.is_allow_online == 0) {
											if (t.data.type == 1) {
												foreExit(t.data.cert_msg);
											} else if (t.data.type == 2) {
												CertResult.setCertCallback(new CertResult.CertCallback() {
													@Override
													public void onClose(boolean isSuccess, boolean isForce, boolean isAllowOnline, String certMsg) {
														// Forces exit only when the cert screen closes
														// successfully and the player is still not allowed
														// online.
														if (!isAllowOnline) {
															if (isSuccess) {
																foreExit(certMsg);
															}
														}
													}
												});
												CertActivity.showCertUI(context, t.data.cert_msg, t.data.current_time, t.data.expire_time,true, true);
											}
										} else if (t.data.is_allow_online == 1) {
											if (t.data.type == 2) {
												CertResult.setCertCallback(new CertResult.CertCallback() {
													@Override
													public void onClose(boolean isSuccess, boolean isForce, boolean isAllowOnline, String certMsg) {
														if (!isAllowOnline) {
															if (isSuccess) {
																foreExit(certMsg);
															}
														}
													}
												});
												CertActivity.showCertUI(context, t.data.cert_msg, t.data.current_time, t.data.expire_time, false, true);
											}
										}
									}

								}

								@Override
								public void onError(ValroVanFusionException e) {

								}
							}, data.getRoleid(), data.getServer_id(), data.getChannel(), time);
						}
					});
				}
			} else {
				mDefaultPlatform.setRoleData(context, data);
			}

			// The event JSON is sent to the assist manager in both modes. Any exception, including
			// a non-Activity context in the cast, is only printed.
			try {
				JSONObject json = new JSONObject();
				json.put("event", data.getType());
				json.put("roleid", data.getRoleid());
				json.put("level", data.getLevel());
				json.put("server_id", data.getServer_id());
				json.put("roleCreateTime", data.getRoleCreateTime());
				json.put("ext", data.getExt());
				AssistSdkManager.getInstance(context).onCollectData((Activity) context, json);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private Activity mActivity;

	/**
	 * Shows a dialog that cannot be cancelled, whose only button finishes mActivity and ends the
	 * process with System.exit(0).
	 */
	private void foreExit(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("防沉迷系统");
		builder.setMessage(msg);
		builder.setPositiveButton("下线", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mActivity.finish();
				System.exit(0);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	public void valroVanExit(Activity activity,
			CallbackHandler.OnExitListener onExitListener) {
		LogUtil.Info.i(TAG, "ValroVanExit");

		// In repackaged mode exit goes only to the third-party platform.
		if (isRepackage) {
			mThridPartyPlatform.exit(activity, onExitListener);
		} else {
			mDefaultPlatform.exit(activity, onExitListener);
		}

	}

	public void valroVanCharge(Context context, String orderId, String goodName,
			long amount, String serverNo, String roleName, String rolelevel,
			boolean isFixed, String extension, String flag,
			String notifyUrl,
			CallbackHandler.OnChargeListener onChargeListener) {
		LogUtil.Info.i(TAG, "valrovanCharge");

		// Every charge argument is logged before any mode check, including when init has not
		// happened.
		Map<String, String> log = new HashMap<String, String>();
        log.put("orderId", orderId);
        log.put("goodName", goodName);
        log.put("amount", String.valueOf(amount));
        log.put("serverNo", serverNo);
        log.put("roleName", roleName);
        log.put("roleLevel", rolelevel);
        log.put("isFixed", String.valueOf(isFixed));
        log.put("extension", extension);
        log.put("notifyUrl", notifyUrl);
        log.put("flag", flag);
        LogUtil.Data.iMap(TAG, "charge", log);
		LogUtil.Info.i(TAG, log.toString());
		LogUtil.Info.i(TAG, amount + "");

		// Repackaged mode needs an InitResult. Without one the charge fails with -104 and no order
		// is requested.
		if (FusionSdkContext.initResult == null && isRepackage) {
			if (onChargeListener != null) {
				onChargeListener.onFailure(-104, Constant.Message.NOT_INIT);
			}
			LogUtil.Info.i(TAG,
					"FusionSdkContext.initResult == null && mIsRepackage");
		} else if (isRepackage) {
			try {
				 
				 // A non-Activity context in repackaged mode places no order and calls no
				 // listener.
				 if(context instanceof Activity){
					 String serverStr = "";
					 // Prefers the server id from setRoleData. For example, mServerId "  " trims
					 // to empty, so serverNo is used.
					 if(mServerId != null && !"".equals(mServerId.trim()) ){
						 serverStr = mServerId;
					 }else{
						 serverStr = serverNo;
					 }
					 
					 String roleId = "";
					 // Without a prior setRoleData the role id sent with the order is "".
					 if(mGameRole == null ){
					 }else{
						 roleId = mGameRole.getRoleid();
					 }

					String channel_adver = mThridPartyPlatform.getChannelAdver();
					Log.e("pipa","channel" + channel_adver);

					// When the cert status is 0 and fusion anti-addiction is on, the order is
					// placed only after the cert UI closes successfully. Closing it unsuccessfully
					// places no order and calls no listener.
					if(ValroVanContext.certResult.getForce_cert_status() == 0 &&
							FusionSdkContext.initResult.isAntiAddiction()) { //开启融合防沉迷，才检查实名后台支付

						// Copies the role id and server into finals so the callback can use them.
						final String capturedRoleId = roleId;
						final String capturedServerStr = serverStr;
						CertResult.setCertCallback(new CertResult.CertCallback() {
							@Override
							public void onClose(boolean isSuccess, boolean isForce, boolean isAllowOnline, String certMsg) {
								if (isSuccess) {
									PayManager.getInstance(context).order(context, amount, extension, rolelevel, orderId, goodName, capturedRoleId, roleName, capturedServerStr, notifyUrl, flag,
											new OnOrderResponseListener(context, orderId, goodName, amount, serverNo, roleName, rolelevel, isFixed, extension, onChargeListener),
											FusionSdkContext.forceDefaultPlatformPay, channel_adver);
								}
							}
						});
						// Reuses the cert message and expiry stored by the last online-time
						// upload, with the current time converted to seconds.
						CertActivity.showCertUI(context, FusionSdkContext.certMsg, System.currentTimeMillis()/1000, FusionSdkContext.expireTime, false, true);
					 } else {
						// Both order paths pass the same OnOrderResponseListener, which picks the
						// paying platform from the server's check_pay value.
						PayManager.getInstance(context).order(context, amount, extension, rolelevel, orderId, goodName, roleId, roleName,  serverStr, notifyUrl, flag,
								new OnOrderResponseListener(context, orderId, goodName, amount,  serverNo, roleName, rolelevel, isFixed, extension, onChargeListener),
								FusionSdkContext.forceDefaultPlatformPay, channel_adver);
					}
				 } 
				 
			} catch (Exception e) {
				e.printStackTrace();
				ValroVanFusionException valrovanFusionE = new ValroVanFusionException(
						-106,
						Constant.Message.PAY_REQUEST_FAIL,
						"valroVanCharge, orderId = " + orderId + ", goodName = "
								+ goodName + ", amount = " + amount
								+ ", serverNo = " + serverNo + ", roleName = "
								+ roleName + ", roleLevel = " + rolelevel
								+ ", isFixed = " + isFixed + ", extendsion = "
								+ extension + ", notifyUrl = " + notifyUrl, e);

				if (onChargeListener != null) {
					onChargeListener.onFailure(valrovanFusionE.getErrorCode(),
							valrovanFusionE.getMessage());
				}
			}
		} else {
			 // Without repackaging no order request is made. The charge arguments go straight to
			 // the default platform as JSON, with null strings replaced by "", gold set to the
			 // amount and order_id copied from the game's order id.
			 JsonObject jsonObject = new JsonObject();
			 jsonObject.addProperty("cp_orderId", orderId== null ? "" : orderId);
			 jsonObject.addProperty("cp_goodName", goodName == null ? "" : goodName);
			 jsonObject.addProperty("cp_amount", amount);
			 jsonObject.addProperty("cp_serverNo", serverNo == null ? "" : serverNo);
			 jsonObject.addProperty("cp_roleName", roleName== null ? "" : roleName);
			 jsonObject.addProperty("cp_rolelevel", rolelevel== null ? "" : rolelevel);
			 jsonObject.addProperty("cp_isFixed", isFixed);
			 jsonObject.addProperty("gold", amount);
			 jsonObject.addProperty("ext", extension == null ? "" : extension);
			 jsonObject.addProperty("order_id", orderId == null ? "" : orderId);
			 mDefaultPlatform.orderAndPay(context, jsonObject, onChargeListener);
		}
	}


	/**
	 * Handles a fixed set of method names locally. Several return at once. bindPhone,
	 * setNotification, getAndroid_ID, getChannelParm and getDeviceUUID run their work and then
	 * fall through. Every name that does not return early reaches the assist manager and then the
	 * active platform, whose result is returned, or null after an exception.
	 */
	public Object valroVanInvokeMethod(Activity activity, String methodName, String params) {
		LogUtil.Info.i(TAG, "invokeMethod=" + methodName);
		LogUtil.Data.i(TAG, "invokeMethodParam=" + params);
		if("getChannelLabel".equals(methodName)) {
			// The label is sent to the game through compatCallback and also returned.
			CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, null);
			return getChannelLabel(activity);
		}
		if("getVertifyKey".equals(methodName)) {
			LogUtil.Data.i(TAG, "getVertifyKey=" + getVerifyKey());
			return getVerifyKey();
		}
		if("isVertify".equals(methodName)) {
			LogUtil.Data.i(TAG, "isVertify=" + isVerify());
			return isVerify();
		}
		if("getH5Url".equals(methodName)) {
			return getH5Url();
		}
		if("bindPhone".equals(methodName)) {
			valroVanBindPhone(activity);
		}

        if("isNotchScreen".equals(methodName)) {
            return isNotchScreen(activity);
        }
        if("isEmulator".equals(methodName)) {
        	JSONObject jsonObject = new JSONObject();
        	try {
				jsonObject.put("isEmulator", isEmulator(activity));
				CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
            return isEmulator(activity);
        }
        // Returns the same value as isEmulator without sending a callback.
        if("isEmulatorSpec".equals(methodName)) {
            return isEmulator(activity);
        }
		if("getAdId".equals(methodName)) {
			JSONObject jsonObject = new JSONObject();
        	try {
				// Returns FusionSdkContext.fusionVer under the getAdId key, as coded.
				jsonObject.put("getAdId", FusionSdkContext.fusionVer);
				CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
            return FusionSdkContext.fusionVer;
        }
        
        
        //本地消息推送
		if("setNotification".equals(methodName)){
			LogUtil.Info.i(TAG, "本地消息推送---时间段定点推送");
			try {
				// params must be a JSON object with title, content, startTime, endTime and
				// pushTime. The two dates are converted with the yyyy-MM-dd pattern. Bad JSON is
				// only logged.
				JSONObject jsonObject = new JSONObject(params);
				String title = String.valueOf(jsonObject.get("title"));
				String content = String.valueOf(jsonObject.get("content"));
				String startTime = String.valueOf(jsonObject.get("startTime"));
				String endTime = String.valueOf(jsonObject.get("endTime"));
				String pushTime = String.valueOf(jsonObject.get("pushTime"));
				LogUtil.Info.i(TAG, "本地消息推送---json获取成功---title："+title+"/content："+content+"/startTime："+startTime+"timeChange->"+AndroidUtil.changeDataToMs(startTime, "yyyy-MM-dd")+"/endTime："+endTime+"timeChange->"+AndroidUtil.changeDataToMs(endTime, "yyyy-MM-dd")+"/pushTime："+pushTime+"timeChange->"+AndroidUtil.changeTimeToMs(pushTime));
				AndroidUtil.setNotification(activity, title, content, AndroidUtil.changeDataToMs(startTime, "yyyy-MM-dd"), AndroidUtil.changeDataToMs(endTime, "yyyy-MM-dd"), AndroidUtil.changeTimeToMs(pushTime));
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.Info.i(TAG, "本地消息推送---json转化错误---"+e.toString());
			}
		}
        
        if("getAndroid_ID".equals(methodName)){
        	JSONObject jsonObject = new JSONObject();
        	try {
				jsonObject.put("androidId", AndroidUtil.getAndroid_ID(activity));
				CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        
        if("getChannelParm".equals(methodName)){
        	try {
            	InputStream is = activity.getAssets().open("channel.properties");
                // Reloads channel.properties over mParamProperties, so its keys replace earlier
                // values. That includes an ln_fusion_ver rewritten by the constructor or init, and
                // app id and key written by non-repackaged init.
                mParamProperties.load(is);
                
                JSONObject data = new JSONObject();
                try {
                 data.put("ln_fusion_ad_ver", mParamProperties.getProperty("ln_fusion_ad_ver"));
                 data.put("ln_appid", mParamProperties.getProperty("ln_appid"));
                 data.put("ln_fusion_ver", mParamProperties.getProperty("ln_fusion_ver"));
                 data.put("ln_fusion_appkey",mParamProperties.getProperty("ln_fusion_appkey") );
                 data.put("ln_appkey", mParamProperties.getProperty("ln_appkey"));
                 data.put("ln_fusion_appid", mParamProperties.getProperty("ln_fusion_appid"));
                 data.put("ln_channel",mParamProperties.getProperty("ln_channel"));
                 LogUtil.Info.i(TAG,"getChannelParm, ln_channel=" + mParamProperties.getProperty("ln_channel"));
                 CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
                
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

		if ("getDeviceUUID".equals(methodName)) {
			JSONObject data = new JSONObject();
			try {
				data.put("uuid", AndroidUtil.getUniqueID(activity));
				CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Returns the unique id directly, where getDeviceUUID only delivers it through
		// compatCallback.
		if ("getDeviceUUIDSpec".equals(methodName)) {
			return AndroidUtil.getUniqueID(activity);
		}

		try {
			// The assist manager sees each call before the platform does. Its result is ignored.
			AssistSdkManager.getInstance(activity).invokeMethod(activity, methodName, params);
			if (isRepackage) {
				return mThridPartyPlatform.invokeMethod(activity, methodName, params);
			} else {
				return mDefaultPlatform.invokeMethod(activity, methodName, params);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Routes mobile verification to the active platform, and exceptions are only printed.
	 */
	public void valroVanVerifiMobile(Context context,CallbackHandler.OnVerifiMobileListener onVerifiMobileListener){
		try{
			if (isRepackage) {
				mThridPartyPlatform.verifiMobile(context, onVerifiMobileListener);
			} else {
				mDefaultPlatform.verifiMobile(context, onVerifiMobileListener);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	

	/**
	 * 手机绑定
	 */
	public void valroVanBindPhone(Activity activity) {
		// Does nothing without repackaging. Otherwise it needs a logged-in user and opens the bind
		// page through valrovanOpenWeb, so the special URL is resolved by the server when init has
		// succeeded.
		if (isRepackage) {
			if (FusionSdkContext.curUserId == null) {
				LogUtil.Info.i(TAG, "Invalid login token");
			} else {
				valrovanOpenWeb(activity, "lnSdkUrl://uc/user/bind");
			}
		}
	}

	public void valrovanOpenWeb(final Activity activity, final String url) {
		if (isRepackage) {
			// After a successful init, the url is first resolved by the server. On a request error
			// a toast is shown and the url is opened as given. Before init, or without
			// repackaging, it opens directly.
			if (FusionSdkContext.isInitSucc()) {
				OkHttpAsyncTask<RediretUrlResponse> task = new OkHttpAsyncTask<RediretUrlResponse>(
						new IResponse<RediretUrlResponse>() {

							@Override
							public void onStart() {
							}

							@Override
							public void onComplete(RediretUrlResponse t) {
								FloatWebViewActivity.start(activity,
										t.data.getUrl());
							}

							@Override
							public void onError(ValroVanFusionException e) {
								// 尝试直接打开url
								Toast.makeText(activity,
										Constant.Message.HTTP_CONNECT_ERROR, Toast.LENGTH_SHORT)
										.show();
								FloatWebViewActivity.start(activity, url);
							}
						}, RediretUrlResponse.class, activity);
				// Sends a single redirect request built from the given url. The resolved URL from
				// the response is what opens.
				task.execute(new BaseRequest[]{NetMsgHandler.createRedirectUrlRequest(url)});
			} else {
				FloatWebViewActivity.start(activity, url);
			}
		} else {
			FloatWebViewActivity.start(activity, url);
		}
	}

	/**
	 * Without repackaging the label is always "valrovan", whatever ln_channel says.
	 */
	public String getChannelLabel(Activity activity) {
		// In repackaged mode the label is the channel from ln_channel, or "valrovan" when that key
		// is absent.
		if (isRepackage) {
			return FusionSdkContext.channel;
		} else {
			return "valrovan";
		}
	}

	@SuppressWarnings("deprecation")
	public boolean isNotchScreen(Activity activity) {
		return DisplayAdapter.hasNotch(activity);
	}

	public boolean isEmulator(Activity activity) {
		return AndroidUtil.isEmulator(activity);
	}

	/**
	 * Returns "" before InitResult exists, rather than null.
	 */
	public String getVerifyKey(){
		return FusionSdkContext.initResult == null ? "" : FusionSdkContext.initResult.getVertifyKey();
	}

	public boolean isVerify() {
		// Returns false until InitResult exists.
		return FusionSdkContext.initResult != null && FusionSdkContext.initResult.isVertify();
	}

	public String getH5Url(){
		return FusionSdkContext.initResult == null ? "" : FusionSdkContext.initResult.getH5Url();
	}


	/**
	 * Carries the original charge arguments so the server's order data can be enriched and then
	 * paid through the platform that check_pay selects.
	 */
	private class OnOrderResponseListener implements IResponse<OrderResponse> {

		Context context;
		String orderId;
		String goodName;
		long amount;
		String serverNo;
		String roleName;
		String rolelevel;
		boolean isFixed;
		String extension;
		CallbackHandler.OnChargeListener onChargeListener;

		public OnOrderResponseListener(Context context, String orderId,
				String goodName, long amount, String serverNo,
				String roleName, String rolelevel, boolean isFixed,
				String extension,
				CallbackHandler.OnChargeListener onChargeListener) {
			this.context = context;
			this.orderId = orderId;
			this.goodName = goodName;
			this.amount = amount;
			this.serverNo = serverNo;
			this.roleName = roleName;
			this.rolelevel = rolelevel;
			this.isFixed = isFixed;
			this.extension = extension;
			this.onChargeListener = onChargeListener;

		}
		@Override
		public void onStart() {

		}

		@Override
		public void onComplete(OrderResponse t) {

			// The server's data object is modified in place. The cp_ fields are added beside its
			// own fields before being handed to a platform.
			JsonObject jsonObject = t.getData();
			jsonObject.addProperty("cp_orderId", orderId == null ? "" : orderId);
			jsonObject.addProperty("cp_goodName", goodName == null ? "" : goodName);
			jsonObject.addProperty("cp_amount", amount);
			jsonObject.addProperty("cp_serverNo", serverNo == null ? "" : serverNo);
			jsonObject.addProperty("cp_roleName", roleName == null ? "" : roleName);
			jsonObject.addProperty("cp_rolelevel", rolelevel == null ? "" : rolelevel);
			jsonObject.addProperty("cp_isFixed", isFixed);
			jsonObject.addProperty("cp_extension", extension == null ? "" : extension);

			final boolean isThridPartyPay;

			// Only check_pay "1" selects third-party payment. Any other string selects the default
			// platform, and a missing key throws here.
			String direct = jsonObject.get("check_pay").getAsString();
			if ("1".equals(direct)) {
				isThridPartyPay = true;
			} else {
				isThridPartyPay = false;
			}

			final CallbackHandler.OnChargeListener gameListener = onChargeListener;
			// The game's listener is wrapped so a successful payment is also reported to
			// AssistSdkManager after the game callback. gameListener holds the original because the field is
			// overwritten here, and failures pass through unchanged. context must be an Activity
			// for the onPay cast, and errors there are only logged.
			onChargeListener = new CallbackHandler.OnChargeListener() {
				@Override
				public void onSuccess(PayResult payResult) {
					if (gameListener != null) {
						gameListener.onSuccess(payResult);
					}

					try {
						JSONObject data = new JSONObject();
						data.put("order_id", jsonObject.get("order_id").getAsString());
						data.put("amount", jsonObject.get("cp_amount").getAsString());
						AssistSdkManager.getInstance(context).onPay((Activity)context, data);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int errorCode, String errorMsg) {
					if (gameListener != null) {
						gameListener.onFailure(errorCode, errorMsg);
					}
				}
			};

			// Routing table: check_pay 1 with login or pay open pays through the third party.
			// check_pay 1 with both closed first initialises the skipped third party. Other
			// check_pay values with either switch closed pay by default. Other values with both
			// open first initialise the skipped default platform. For example, check_pay "0" with
			// openLogin true and openPay false pays through the default platform directly.
			if (isThridPartyPay && (FusionSdkContext.initResult.isOpenLogin() || FusionSdkContext.initResult.isOpenPay())) {
				LogUtil.Info.i(TAG, "mThridPartyPlatform.charge");
				mThridPartyPlatform.orderAndPay(context, jsonObject, onChargeListener);
			} else if (isThridPartyPay && (!FusionSdkContext.initResult.isOpenLogin() && !FusionSdkContext.initResult.isOpenPay())) {
				LogUtil.Info.i(TAG, "mThridPartyPlatform.init and charge");
				// The third party was skipped at init time, so it is initialised now with the
				// shared properties. An init failure fails the charge.
				mThridPartyPlatform.init((Activity) context, mParamProperties,
						new CallbackHandler.OnInitListener() {

							@Override
							public void onSuccess() {
								mThridPartyPlatform.orderAndPay(context, jsonObject,
										onChargeListener);
							}

							@Override
							public void onFailure(int errorCode, String errorMsg) {
								if (onChargeListener != null) {
									onChargeListener.onFailure(errorCode,
											errorMsg);
								}
							}
						});
			} else if (!isThridPartyPay && (!FusionSdkContext.initResult.isOpenLogin() || !FusionSdkContext.initResult.isOpenPay())) {
				LogUtil.Info.i(TAG, "mValroVanPlatform.charge");

				mDefaultPlatform.orderAndPay(context, jsonObject, onChargeListener);
			} else if (!isThridPartyPay && FusionSdkContext.initResult.isOpenLogin() && FusionSdkContext.initResult.isOpenPay()) {
				LogUtil.Info.i(TAG, "mValroVanPlatform.init and charge");

				// The default platform was skipped at init time, since both switches were open. It
				// is initialised here before paying.
				mDefaultPlatform.init((Activity) context, mParamProperties,
						new CallbackHandler.OnInitListener() {

							@Override
							public void onSuccess() {
								mDefaultPlatform.orderAndPay(context, jsonObject,
										onChargeListener);
							}

							@Override
							public void onFailure(int errorCode, String errorMsg) {
								if (onChargeListener != null) {
									onChargeListener.onFailure(errorCode,
											errorMsg);
								}
							}
						});
			} else {
				LogUtil.Info.i(TAG, Constant.Message.NO_PAYMENT);
				if (onChargeListener != null) {
					onChargeListener.onFailure(
							-103,
							Constant.Message.NO_PAYMENT);
				}
			}
		}

		@Override
		public void onError(ValroVanFusionException e) {
			// An order request error goes straight to the game's listener, since the wrapping
			// listener is created only in onComplete.
			if (onChargeListener != null) {
				onChargeListener.onFailure(e.getErrorCode(), e.getMessage());
			}
		}
	}
}
