/*
 * Init error whose message is always Constant.Message.NOT_INIT; only the error code varies.
 */
package com.valrovan.official.exception;

import com.valrovan.official.common.Constant;

/**
 * 初始化未成功 (-104)
 */
public class NotInitException extends ValroVanException {
    private static final long serialVersionUID = 1L;

    public NotInitException(int errorCode) {
        super(errorCode, Constant.Message.NOT_INIT);
    }
}
