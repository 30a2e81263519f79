/*
 * Holds the SDK's fixed values: its version, the Android device code, backend paths, client-side
 * error codes and user-facing messages. Code and Message entries pair up by name, so a failure can
 * carry both, as BaseRequest does with HTTP_ERROR.
 */
package com.valrovan.official.common;

/**
 * 常量
 */
public class Constant {
    /** 官方 SDK 版本 */
    public static final String SDK_VERSION = "4.0.0";
    /** device: 0 = Android */
    public static final String DEVICE_ANDROID = "0";

    /** Paths of the official backend, joined to AppInfo.host. */
    public static class Api {
        /**
         * Relative paths that each start with a slash; getHost() trims trailing slashes from the
         * host, so a host ending in "/" still joins with a single slash.
         */
        public static final String INIT = "/official/app/init";
        public static final String ROLE_REPORT = "/official/role/report";
        public static final String REPORT_BUG = "/official/report/bug";
        public static final String PAY_ORDER = "/official/pay/order";
        public static final String PAY_ORDER_LIST = "/official/pay/orderList";
        public static final String PAY_CHANNELS = "/official/pay/channels";
        public static final String REBATE_GET = "/official/rebate/get";
    }

    /** Client-side error codes. */
    public static class Code {
        /**
         * All negative, so none of them equals 0, the code BaseResponse treats as success.
         */
        public static final int HTTP_CONNECT_ERROR = -103;
        public static final int NOT_INIT = -104;
        public static final int PAY_FAILED = -105;
        public static final int PARSE_JSON_ERROR = -301;
        public static final int HTTP_ERROR = -302;
    }

    /** 提示信息 (shown to the user, and the exceptions' messages) */
    public static class Message {
        /**
         * The wording asks for more than 0, so this message also covers a zero amount.
         */
        public static final String PAY_AMOUNT_NEGATIVE = "The payment amount must be greater than 0.";
        public static final String PAY_AMOUNT_INVALID = "The payment amount is invalid.";
        public static final String HTTP_CONNECT_ERROR = "Network connection failed, please check your network and try again.";
        public static final String HTTP_ERROR = "Failed to build the request.";
        public static final String PARSE_JSON_ERROR = "The server answer could not be read.";
        public static final String NOT_INIT = "The SDK is not initialized.";
        public static final String PAY_FAILED = "Payment failed.";
        public static final String NOT_LOGIN = "Please log in first.";
    }
}
