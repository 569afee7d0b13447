/*
 * Verifies a QR code token with the backend through an asynchronous network task. The result or
 * error is passed to the caller's listener when it is non-null, while the start event is dropped.
 */
package com.valrovan.sdk.logic;

import android.content.Context;

import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.VerifyQrCodeResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;

import org.json.JSONObject;

/**
 * 移动二维码实现类
 * 
 *
 */
public class QrManager {

	private static QrManager sInstance;
	
	/**
	 * Synchronized lazy creation gives every caller the same instance; the context argument is not
	 * used.
	 */
	public static synchronized QrManager getInstance(Context context){
		if(sInstance == null){
			sInstance = new QrManager();
		}
		return sInstance;
	}
	
	private QrManager(){
		super();
	}
	
	public void verifyQrCode(final Context context, String qrCodeToken, String ext,JSONObject sdkExt, final IResponse<VerifyQrCodeResponse> responseListener){
		OkHttpAsyncTask<VerifyQrCodeResponse> verifyQrCodeTask = new OkHttpAsyncTask<VerifyQrCodeResponse>(
				new IResponse<VerifyQrCodeResponse> () {
					@Override
					public void onStart() {
						
					}
					@Override
					public void onComplete(VerifyQrCodeResponse t) {
						if(responseListener != null){
							responseListener.onComplete(t);
						}
					}

					@Override
					public void onError(ValroVanFusionException e) {
						if(responseListener != null){
							responseListener.onError(e);
						}
					}
				}, VerifyQrCodeResponse.class, context, false);
		verifyQrCodeTask.setCancelAble(false);
		
		// The token, ext and sdkExt are all passed to the request builder, and this same task is
		// executed right away.
		verifyQrCodeTask.execute(NetMsgHandler.createQrCodeVerifyRequest(qrCodeToken, ext, sdkExt));
	}
}
