package com.valrovan.sdk.common;

import com.valrovan.sdk.exception.ValroVanFusionException;

/**
 * Listener of one request: onStart before it is sent, then onComplete with the answer or onError,
 * on the UI thread.
 */
public interface IResponse<T> {

	void onStart();

	void onComplete(T t);

	void onError(ValroVanFusionException e);
}
