package com.valrovan.sdk.dto;

/**
 * 领取返利的响应: data.code "0" = claimed; data.msg is shown; data.next_target, when not empty, is
 * the next goal.
 */
public class RedBateGetResponse extends BaseResponse {

    public Data data;

    public static class Data {
        /**
         * This inner code is a string and is separate from the envelope code, which is always 0 by
         * the time a response is delivered.
         */
        private String code;
        private String msg;
        private String next_target;

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public String getNext_target() {
            return next_target;
        }
    }
}
