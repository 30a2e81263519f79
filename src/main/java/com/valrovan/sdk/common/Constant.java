package com.valrovan.sdk.common;

/**
 * 常量
 */
public class Constant {

    /** 提示信息 (the messages of the exceptions the transport throws) */
    public static class Message {
        /**
         * A compile-time constant, so callers get this text inlined and must be rebuilt if it
         * changes.
         */
        public static final String HTTP_ERROR = "Failed to build the request.";
    }
}
