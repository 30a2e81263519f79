/*
 * Adds no state and forwards every constructor to the base exception. Only the variants with a
 * cause log, and only they may save a bug record.
 */
package com.valrovan.sdk.exception;

public class ParseJsonException extends ValroVanFusionException {

	private static final long serialVersionUID = -400296763676399103L;

	public ParseJsonException(int errorCode, String errorMsg) {
		super(errorCode, errorMsg);
		
	}
	
	/**
	 * Gives the same text as the base class: the code and message on two lines, with no stack
	 * trace.
	 */
	public String toString() {
		return "errorCode:" + mErrorCode + "\nerrorMessage:" + this.getMessage();
		
	}

	
	
	public ParseJsonException(int errorCode, String errorMsg, Throwable cause) {
		super(errorCode, errorMsg, cause);
		
		
	}
	
	public ParseJsonException(int errorCode, String errorMsg, String url, Throwable cause) {
		super(errorCode, errorMsg, url, cause);
		
		
	}
}
