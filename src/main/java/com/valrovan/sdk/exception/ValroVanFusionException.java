/*
 * Defines a checked exception that carries an int error code. When built with a cause, it keeps
 * that cause's stack trace as text, logs it, and may save a bug record through CollectInfoManager
 * with a timestamp and the network type. The cause is never handed to the superclass, so
 * getCause() stays null and mStackTraceMsg is the only trace kept. Saving happens only after SDK
 * init has succeeded and full logging is on. The url variant also drops some failures by url.
 */
package com.valrovan.sdk.exception;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.logic.CollectInfoManager;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.LogUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ValroVanFusionException extends Exception {
	private static final long serialVersionUID = 7464984620424861154L;

	protected int mErrorCode;
	
	/**
	 * Stays empty unless a constructor that takes a cause has run.
	 */
	protected String mStackTraceMsg = "";
	
	
	public ValroVanFusionException(int errorCode, String errorMsg) {
		super(errorMsg);
		
		this.mErrorCode = errorCode;
	   
	}
	
	public int getErrorCode() {
		return mErrorCode;
	}
	

	public String getStackTraceMsg() {
		return mStackTraceMsg;
		
	}
	
	public String toString() {
		return "errorCode:" + mErrorCode + "\nerrorMessage:" + this.getMessage();
		
	}
	
	/**
	 * Writes the full trace into a StringWriter through a PrintWriter. A null cause throws
	 * NullPointerException here, so both cause constructors need a non-null cause.
	 */
	public String getStackTraceMsg(Throwable cause) {
		StringWriter writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		cause.printStackTrace(pw);
		return writer.toString();
	}
	
	
	private static final String TAG = "ValroVanFusionException";
	/**
	 * Logs code, message and trace at error level.
	 */
	public ValroVanFusionException(int errorCode, String errorMsg, Throwable cause) {
		super(errorMsg);
	
		this.mErrorCode = errorCode;
		
		this.mStackTraceMsg = getStackTraceMsg(cause);
		
		String bug = "errorCode:" + errorCode + ", " + errorMsg + ", " + mStackTraceMsg;
		LogUtil.Info.e(TAG, bug);
		
		// && short-circuits, so isAllLog is not called when init has not succeeded.
		if(FusionSdkContext.isInitSucc() && FusionSdkContext.initResult.isAllLog()) {
			CollectInfoManager.getInstance().saveBugInfo(
					FusionSdkContext.initContext,
				 bug,
				 String.valueOf(System.currentTimeMillis()), 
				 String.valueOf(AndroidUtil.getNetWorkType(FusionSdkContext.initContext)));
		} 
		
		
	}
	
	/**
	 * Logs at info level and includes the url; the current access token goes only into the bug
	 * record. It applies the same saving rules as the other constructor, plus the url filters below.
	 */
	public ValroVanFusionException(int errorCode, String errorMsg, String url, Throwable cause) {
		super(errorMsg);
		
		// Starts empty so the record can still be built when the token cannot be read.
		String accessToken = "";
		
		this.mErrorCode = errorCode;
		
		this.mStackTraceMsg = getStackTraceMsg(cause);
		
		try {
			// If this throws, for example because initResult is null, the trace is printed and the
			// record keeps an empty token.
			accessToken = FusionSdkContext.initResult.getAccessToken();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// A null url shows up as "null" in this text. The url.contains checks below would throw on
		// it, though only once the logging gate passes.
		String bug = "errorCode:" + errorCode + ", " + errorMsg + ", " + url + ", " + accessToken + ", " + mStackTraceMsg;
		// the device log leaves out the access token
		LogUtil.Info.i(TAG, "errorCode:" + errorCode + ", " + errorMsg + ", " + url + ", " + mStackTraceMsg);
		
		if(FusionSdkContext.isInitSucc() && FusionSdkContext.initResult.isAllLog()) {
			/**
			 * -103 错误只记录初始化、login、pay/request 和 ysdk/notify 的访问失败，
			 * 其他接口请求失败的日志不记录
			 */
			if(errorCode == OkHttpAsyncTask.CODE_HTTP_ACCESS) {
				// The empty branch means "keep going" for the four listed paths.
				if( (url.contains("/sdk/app/initialize") ||
						url.contains("/sdk/user/login") ||
						url.contains("/sdk/pay/request")||
						url.contains("/sdk/ysdk/notify")
						) ) {
					
				} else {
					return ;
				}
			}
			// This check applies to every error code, not just the HTTP access one.
			if(url.contains("/sdk/report/bug")) {
				//上报日志失败，就不在记录了
				return ;
			}
			
			CollectInfoManager.getInstance().saveBugInfo(
					FusionSdkContext.initContext,
				 bug,
				 String.valueOf(System.currentTimeMillis()),
				 String.valueOf(AndroidUtil.getNetWorkType(FusionSdkContext.initContext)));
		} 
	}
	
	
	
}
