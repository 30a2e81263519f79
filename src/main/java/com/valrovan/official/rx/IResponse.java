/*
 * Callback that OkHttpAsyncTask requests report through, for init, orders, purchase reports and
 * role reports.
 */
package com.valrovan.official.rx;

import com.valrovan.official.exception.ValroVanException;

/**
 * 网络请求回调；onStart 在请求发出前调用，onError / onComplete 在主线程调用。
 */
public interface IResponse<T> {
    void onStart();

    void onError(ValroVanException e);

    void onComplete(T t);
}
