package com.valrovan.official.dto;

/**
 * Response DTO whose public data field holds a nested result made of a code, a message and a
 * next_target string.
 */
public class RedBateGetResponse extends BaseResponse {
    public Data data;

    /**
     * Data is a non-static inner class, so creating one with new needs an enclosing
     * RedBateGetResponse instance.
     */
    public class Data{
        private String code;//  返回码
        private String msg;//  提示信息
        private String next_target;// 提示后进入的界面

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public String getNext_target() {
            return next_target;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setNext_target(String next_target) {
            this.next_target = next_target;
        }
    }
}
