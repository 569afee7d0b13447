/*
 * Sends a player's accumulated online time for a role, server and channel to the backend through
 * an asynchronous network task. A lazily created single instance builds the task, and its callback
 * passes completion and errors on to the caller's listener, skipping a null listener. The nested
 * listener type is how a time counter reports elapsed counts.
 */
package com.valrovan.sdk.logic;

import android.content.Context;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.UploadOnlineResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;

public class OnlineTimeManager {
	private static final int CONST_TYPE = 4;
	
	private static OnlineTimeManager sInstance;

	public static OnlineTimeManager getInstance() {
		if (sInstance == null)
			sInstance = new OnlineTimeManager();
		return sInstance;
	}

	private OnlineTimeManager() {
		super();
	}

	public void upload(final Context context,
			final IResponse<UploadOnlineResponse> responseListener,
			String roleid, String serverId, String channel, long onlineTime) {
		// If SDK init has not succeeded, nothing is sent and responseListener is never called, not
		// even onError.
		if (FusionSdkContext.isInitSucc()) {
			OkHttpAsyncTask<UploadOnlineResponse> uploadOnlineTask = new OkHttpAsyncTask<UploadOnlineResponse>(
					new IResponse<UploadOnlineResponse>() {
						@Override
						public void onStart() {
						}

						@Override
						public void onComplete(UploadOnlineResponse t) {
							if(responseListener != null) {
								responseListener.onComplete(t);
							}
						}

						@Override
						public void onError(ValroVanFusionException e) {
							if(responseListener != null) {
								responseListener.onError(e);
							}
						}
			}, UploadOnlineResponse.class, context, false);
			uploadOnlineTask.setCancelAble(false);
			uploadOnlineTask.execute(NetMsgHandler.createUploadOnlineRequest(roleid, serverId, channel, onlineTime, CONST_TYPE));
		}
	}

	/**
	 * OnlineTimeTask calls this with 1 on start, with each interval's foreground seconds, and with
	 * the partial count when it exits.
	 */
	public interface TimeoutListener {
		public void uploadTime(long onlineTime);
	}
	
	
}
