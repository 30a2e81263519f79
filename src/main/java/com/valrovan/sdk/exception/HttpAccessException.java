/*
 * Passes the error code, message, url and cause straight to the base exception, so its logging and
 * bug-saving rules apply unchanged.
 */
package com.valrovan.sdk.exception;

public class HttpAccessException extends ValroVanFusionException {

	private static final long serialVersionUID = -4677002177777447479L;

	public HttpAccessException(int errorCode, String msg) {
		super(errorCode, msg);

	}
	
	public String toString() {
		return "errorCode:" + mErrorCode + "\nerrorMessage:" + this.getMessage();
	}
	
	public HttpAccessException(int errorCode, String msg, Throwable t) {
		super(errorCode, msg, t);

	}
	
	/**
	 * With a url, saving the bug record also goes through the base class's url filters.
	 */
	public HttpAccessException(int errorCode, String msg, String url, Throwable t) {
		super(errorCode, msg, url, t);

	}
	
	
	
}
