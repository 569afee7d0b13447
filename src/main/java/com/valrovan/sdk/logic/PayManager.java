/*
 * Creates a payment order on the backend. One async task is built up front, and its callback
 * forwards start, completion and error to the caller's listener, also showing each error message
 * as a toast. isPayOrder picks which of two request builders makes the request. If the init result
 * carries a pay notice, the request is held back until the user closes the notice dialog.
 * Otherwise it is sent at once.
 */
package com.valrovan.sdk.logic;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.valrovan.activity.FusionNoticeDialogActivity;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.OrderResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.StringUtils;

/**
 * 实现支付类
 * 
 *
 */
public class PayManager{
	private static PayManager sInstance;

	private PayManager() {
		super();
	}

	/**
	 * Synchronized, so concurrent first calls share one instance; the ctx argument is not used.
	 */
	public static synchronized PayManager getInstance(Context ctx) {
		if (sInstance == null)
			sInstance = new PayManager();
		return sInstance;
	}
	
	/**
	 * 发起支付请求
	 */
	public void order(final Context context, final long amount, final String ext, final String level, final String orderNo,
			final String productName, final String roleId, final String roleName, final String serverNo,
			final String notifyUrl, final String flag, final IResponse<OrderResponse> responseListener, final boolean isPayOrder, final String channel_adver) {
			 // Declared final so the notice dialog's close callback can execute this same task
			 // later.
			 final OkHttpAsyncTask<OrderResponse> orderTask = new OkHttpAsyncTask<OrderResponse>(
						new IResponse<OrderResponse>() {
							@Override
							public void onStart() {
								if(responseListener != null) {
									responseListener.onStart();
								}
								
							}
				
							@Override
							public void onComplete(OrderResponse t) {
								if(responseListener != null) {
									responseListener.onComplete(t);
								}
							}
				
							@Override
							public void onError(ValroVanFusionException e) {
								// The toast is shown even when responseListener is null, before
								// the error is forwarded.
								Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
								if(responseListener != null){
									responseListener.onError(e);
								}
							}
				}, OrderResponse.class, context, true);
				orderTask.setCancelAble(true);
				
				// With a non-empty pay notice, nothing is sent until onClose runs; if the dialog
				// is never closed, no order request is made.
				if(!StringUtils.isEmpty(FusionSdkContext.initResult.getPayNotice())) {
					FusionNoticeDialogActivity.showNoticeDialog(context, Constant.Message.GLOBAL_NOTICE, FusionSdkContext.initResult.getPayNotice(), new FusionNoticeDialogActivity.OnNoticeListener(){

						@Override
						public void onClose() {
							// isPayOrder selects the ValroVan request, which leaves out
							// channel_adver. In both branches the amount is sent as a decimal
							// string.
							if(isPayOrder) {
								orderTask.execute(NetMsgHandler.createValroVanOrderRequest(String.valueOf(amount), ext, level, orderNo, productName, roleId, roleName, serverNo, notifyUrl, flag));
							}else{
								orderTask.execute(NetMsgHandler.createOrderRequest(String.valueOf(amount), ext, level, orderNo, productName, roleId, roleName, serverNo,channel_adver, notifyUrl, flag));
							}
						}
					});
				}else if(isPayOrder){
					Log.e("充值调用","paymanager-PayManager1-start");
					// Same request as the onClose branch for isPayOrder, but sent at once because
					// there is no notice to show.
					orderTask.execute(NetMsgHandler.createValroVanOrderRequest(String.valueOf(amount), ext, level, orderNo, productName, roleId, roleName, serverNo, notifyUrl, flag));
					Log.e("充值调用","paymanager-PayManager1-end");
				}else{
					Log.e("充值调用","paymanager-PayManager1-start");
					orderTask.execute(NetMsgHandler.createOrderRequest(String.valueOf(amount), ext, level, orderNo, productName, roleId, roleName, serverNo,channel_adver, notifyUrl, flag));
					Log.e("充值调用","paymanager-PayManager1-end");
				}
	}
}
