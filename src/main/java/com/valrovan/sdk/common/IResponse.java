package com.valrovan.sdk.common;

import com.valrovan.sdk.exception.ValroVanFusionException;

/**
 * 网络请求回调: onStart on the calling thread before the request; onComplete or onError on the main
 * thread.
 */
public interface IResponse<T> {
    void onStart();

    void onComplete(T response);

    /**
     * This may come without onStart, as when the login parameters cannot be built.
     */
    void onError(ValroVanFusionException e);
}
