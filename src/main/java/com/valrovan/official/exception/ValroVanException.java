/*
 * Checked exception carrying an integer error code and, when built from a cause, that cause's
 * stack trace as text. The constructors taking a Throwable write the combined message to the info
 * log. When initialization has succeeded and the init result enables all-logging, they also pass
 * it to CollectInfoManager.saveBugInfo with the current time in milliseconds and the network type.
 * The four-argument form adds a user message and the session access token to the saved text.
 */
package com.valrovan.official.exception;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.logic.CollectInfoManager;
import com.valrovan.official.util.AndroidUtil;
import com.valrovan.official.util.LogUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ValroVanException extends Exception {
    private static final long serialVersionUID = 7464984620424861154L;
    private static final String TAG = ValroVanException.class.getSimpleName();

    protected int mErrorCode;
    protected String mStackTraceMsg = "";

    public ValroVanException(int errorCode, String message) {
        super(message);

        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getStackTraceMsg() {
        return mStackTraceMsg;
    }

    /**
     * Produces two lines; for example, code 3 with message "timeout" gives "errorCode:3" and then
     * "errorMessage:timeout".
     */
    @Override
    public String toString() {
        return "errorCode:" + mErrorCode + "\nerrorMessage:" + getMessage();
    }

    /**
     * Prints the whole trace, including causes, into a StringWriter and returns it as a string; a
     * null argument fails with a NullPointerException at printStackTrace.
     */
    public String getStackTraceMsg(Throwable ex) {
        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        ex.printStackTrace(pw);

        return writer.toString();
    }


    public ValroVanException(int errorCode, String message, Throwable throwable) {
        super(message);

        mErrorCode = errorCode;
        mStackTraceMsg = getStackTraceMsg(throwable);
        String errorMessage = "errorCode:" + errorCode + ", " + message + ", " + mStackTraceMsg;
        LogUtil.Info.i(TAG, errorMessage);

        // isInitSucc is checked first so initResultBean is only read after initialization
        // succeeded.
        if (ValroVanContext.isInitSucc()) {
            if (ValroVanContext.initResultBean.is_all_log) {
                CollectInfoManager.getInstance().saveBugInfo(ValroVanContext.context, errorMessage, String.valueOf(System.currentTimeMillis()), String.valueOf(AndroidUtil.getNetWorkType(ValroVanContext.context)), false);
            }
        }
    }

    public ValroVanException(int errorCode, String message, String userMessage, Throwable throwable) {
        super(message);

        mErrorCode = errorCode;
        mStackTraceMsg = getStackTraceMsg(throwable);
        // The token starts empty, and the read is wrapped so that any failure, such as
        // initResultBean not yet being set, leaves it empty instead of aborting the constructor.
        String accessToken = "";
        try {
            accessToken = ValroVanContext.initResultBean.access_token;
        } catch (Exception e) {
            e.printStackTrace();
        }
        String errorMessage = "errorCode:" + errorCode + ", " + message + ", " + userMessage + ", " + accessToken + ", " + mStackTraceMsg;
        // the local log leaves out the access token
        LogUtil.Info.i(TAG, "errorCode:" + errorCode + ", " + message + ", " + userMessage + ", " + mStackTraceMsg);

        if (ValroVanContext.isInitSucc()) {
            if (ValroVanContext.initResultBean.is_all_log) {
                CollectInfoManager.getInstance().saveBugInfo(ValroVanContext.context, errorMessage, String.valueOf(System.currentTimeMillis()), String.valueOf(AndroidUtil.getNetWorkType(ValroVanContext.context)), false);
            }
        }
    }


}
