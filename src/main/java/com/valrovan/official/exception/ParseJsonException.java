/*
 * Error for a server reply that could not be read. UserManager.login also raises it when a login
 * reply lacks data or a login_token.
 */
package com.valrovan.official.exception;

/**
 * 服务器应答解析异常 (-301).
 */
public class ParseJsonException extends ValroVanException {
    private static final long serialVersionUID = 1L;

    public ParseJsonException(int errorCode, String message) {
        super(errorCode, message);
    }

    public ParseJsonException(int errorCode, String message, String userMessage, Throwable throwable) {
        super(errorCode, message, userMessage, throwable);
    }
}
