/*
 * Network error type that only forwards its arguments to ValroVanException. The four-argument form
 * also carries a message for the user and the underlying cause.
 */
package com.valrovan.official.exception;

/**
 * 网络访问异常 (connect failure -103, request build failure -302).
 */
public class HttpAccessException extends ValroVanException {
    private static final long serialVersionUID = 1L;

    public HttpAccessException(int errorCode, String message) {
        super(errorCode, message);
    }

    public HttpAccessException(int errorCode, String message, String userMessage, Throwable throwable) {
        super(errorCode, message, userMessage, throwable);
    }
}
