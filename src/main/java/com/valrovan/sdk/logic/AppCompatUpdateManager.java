package com.valrovan.sdk.logic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.valrovan.fix.LnPatch;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.CheckCompatUpdateResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.Md5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 兼容更新: after init the server says whether this build has a new APK or a patch
 * (/sdk/check/compatupdate). Before login checkState offers it: a new APK is downloaded and handed
 * to the installer, a patch is downloaded to LnPatch's file and the game restarts on it. A forced
 * update stops login; an optional one is offered once and login goes on.
 */
public class AppCompatUpdateManager {

	private static final String TAG = "AppCompatUpdateManager";

	private static AppCompatUpdateManager sInstance;

	private AppCompatUpdateManager() {
	}

	public static synchronized AppCompatUpdateManager getInstance() {
		if (sInstance == null) {
			sInstance = new AppCompatUpdateManager();
		}
		return sInstance;
	}

	/**
	 * Asks the server and keeps its answer in FusionSdkContext.checkCompatUpdateRsp (none when the
	 * check fails), then runs done.
	 */
	public void check(Context context, final Runnable done) {
		OkHttpAsyncTask<CheckCompatUpdateResponse> task = new OkHttpAsyncTask<CheckCompatUpdateResponse>(
				new IResponse<CheckCompatUpdateResponse>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(CheckCompatUpdateResponse t) {
						FusionSdkContext.checkCompatUpdateRsp = t;
						done.run();
					}

					@Override
					public void onError(ValroVanFusionException e) {
						LogUtil.i(TAG, Constant.Message.UPDATE_CHECK_FAIL + ": " + e.getMessage());
						FusionSdkContext.checkCompatUpdateRsp = null;
						done.run();
					}
				}, CheckCompatUpdateResponse.class, context, false);
		task.setCancelAble(false);
		task.execute(NetMsgHandler.createAppCompatUpdateCheckRequest(context, AndroidUtil.getNetWorkType(context)));
	}

	/**
	 * @return whether login may go on
	 */
	public boolean checkState(Activity activity) {
		CheckCompatUpdateResponse rsp = FusionSdkContext.checkCompatUpdateRsp;
		if (rsp == null || rsp.data == null || !("1".equals(rsp.data.type) || "2".equals(rsp.data.type))) {
			return true;
		}
		boolean force = "1".equals(rsp.data.is_force);
		if (!force) {
			FusionSdkContext.checkCompatUpdateRsp = null;
		}
		offer(activity, rsp.data, force);
		return !force;
	}

	private void offer(final Activity activity, final CheckCompatUpdateResponse.Data update, boolean force) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(force ? Constant.Message.FORCE_UPDATE : update.version)
				.setMessage(update.content)
				.setCancelable(!force)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(activity, update);
					}
				});
		if (!force) {
			builder.setNegativeButton(android.R.string.cancel, null);
		}
		builder.show();
	}

	private void download(final Activity activity, final CheckCompatUpdateResponse.Data update) {
		final boolean isPatch = "2".equals(update.type);
		final File target = isPatch ? LnPatch.getPatchFile(activity)
				: new File(activity.getCacheDir(), Constant.Persistence.CACHE_FOLDER + "/update.apk");
		final ProgressDialog progress = new ProgressDialog(activity);
		progress.setCancelable(false);
		progress.setMessage(isPatch ? Constant.Message.UPDATE_PATCHING : update.version);
		progress.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String error = fetch(update, target);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progress.dismiss();
						if (error != null) {
							Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
						} else if (isPatch) {
							AndroidUtil.restartSelf(activity);
						} else {
							AndroidUtil.installApk(activity, target.getAbsolutePath());
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Downloads to a side file and moves it into place once its MD5 matches; returns the error
	 * message, or null.
	 */
	private String fetch(CheckCompatUpdateResponse.Data update, File target) {
		File part = new File(target.getPath() + ".part");
		part.getParentFile().mkdirs();
		try (Response response = new OkHttpClient().newCall(new Request.Builder().url(update.url).build()).execute()) {
			if (!response.isSuccessful()) {
				return Constant.Message.HTTP_DOWNLOAD_ERROR;
			}
			byte[] bytes = response.body().bytes();
			if (!Md5Util.getMd5(bytes).equalsIgnoreCase(update.md5)) {
				return Constant.Message.UPDATE_VERIFY_FAIL;
			}
			OutputStream out = new FileOutputStream(part);
			out.write(bytes);
			out.close();
		} catch (IOException e) {
			LogUtil.i(TAG, e.toString());
			return Constant.Message.HTTP_DOWNLOAD_ERROR;
		}
		if (!part.renameTo(target)) {
			return Constant.Message.UPDATE_PATCH_FAIL;
		}
		return null;
	}
}
