/*
 * Runs the init request and, only after it succeeds, the compat update check. The game's listener
 * hears onComplete once that check finishes, whether the check passed or failed. A failed init
 * skips the check and reports the error at once. The optional loading dialog is dismissed on both
 * paths before the listener runs. activate posts the device report with no listener.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.dto.InitResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.vo.InitResult;

/**
 * 融合初始化: /sdk/app/initialize gives the InitResult (kept in FusionSdkContext) and the compat
 * update check follows it before the listener hears of it. Activation (/sdk/app/logo) reports the
 * device on each start.
 */
public class InitialManager {

	private static InitialManager sInstance;

	private InitialManager() {
	}

	/**
	 * context is unused. All callers share one instance.
	 */
	public static synchronized InitialManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new InitialManager();
		}
		return sInstance;
	}

	public void init(Activity activity, IResponse<InitResult> listener) {
		init(activity, listener, null);
	}

	/**
	 * The same, behind a loading dialog that the player cannot dismiss.
	 */
	public void initWithLoadingUi(Activity activity, IResponse<InitResult> listener) {
		ProgressDialog loading = new ProgressDialog(activity);
		loading.setCancelable(false);
		loading.show();
		init(activity, listener, loading);
	}

	/**
	 * loading is null on the plain init path, and dismiss copes with that.
	 */
	private void init(final Activity activity, final IResponse<InitResult> listener, final ProgressDialog loading) {
		OkHttpAsyncTask<InitResponse> task = new OkHttpAsyncTask<InitResponse>(new IResponse<InitResponse>() {
			@Override
			public void onStart() {
				listener.onStart();
			}

			@Override
			public void onComplete(InitResponse t) {
				// Stored before the update check starts, so FusionSdkContext already holds the
				// result when the listener is told.
				FusionSdkContext.initResult = new InitResult(t.data);
				// check runs this Runnable on both its success and its error path, so a successful
				// init always reaches listener.onComplete, even when the update check fails.
				AppCompatUpdateManager.getInstance().check(activity, new Runnable() {
					@Override
					public void run() {
						dismiss(loading);
						listener.onComplete(FusionSdkContext.initResult);
					}
				});
			}

			@Override
			public void onError(ValroVanFusionException e) {
				dismiss(loading);
				listener.onError(e);
			}
		}, InitResponse.class, activity, true);
		// The task was built with isDoContinue true. When no host can be reached and the context
		// is a live Activity, a retry dialog appears, and onError, with the loading dismissal,
		// comes only if the player cancels. Because the task is not cancellable, stopAllHttpTask
		// cannot abort init.
		task.setCancelAble(false);
		task.execute(NetMsgHandler.createInitRequest(activity));
	}

	private static void dismiss(ProgressDialog loading) {
		// Checks isShowing so a dialog that is already closed is not dismissed again.
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
	}

	public void activate(Activity activity) {
		// There is no listener, so the activation's success and errors are only logged by
		// OkHttpAsyncTask.
		OkHttpAsyncTask<BaseResponse> task = new OkHttpAsyncTask<BaseResponse>(null, BaseResponse.class, activity);
		task.setCancelAble(false);
		task.execute(NetMsgHandler.createActivateRequest(activity));
	}
}
