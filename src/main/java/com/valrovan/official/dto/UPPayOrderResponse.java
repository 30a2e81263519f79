/*
 * Reply body for a UP payment order. Its data payload exposes the transaction number and the
 * server mode through getters.
 */
package com.valrovan.official.dto;

/**
 * UP 支付下单应答
 */
public class UPPayOrderResponse extends BaseResponse {
    public Data data;

    public static class Data {
        private String order_id;
        // 交易流水号
        private String tn;
        // "00" 正式环境, "01" 测试环境
        private String serverMode;

        public String getTn() {
            return tn;
        }

        public String getServerMode() {
            return serverMode;
        }
    }
}
