/*
 * Listener contract with three steps: onStart first, then onComplete or onError.
 */
package com.valrovan.official.rx;

import com.valrovan.official.exception.ValroVanException;

/**
 * 异步请求的回调，均在主线程回调
 */
public interface IResponse<T> {
    void onStart();

    void onComplete(T t);

    void onError(ValroVanException e);
}
