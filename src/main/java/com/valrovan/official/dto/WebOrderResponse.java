/*
 * Reply for a web payment order. The data payload gives the order id, the page URL to open and the
 * hackjs script through getters.
 */
package com.valrovan.official.dto;

/**
 * 网页支付（及官方充值）下单应答
 */
public class WebOrderResponse extends BaseResponse {
    public Data data;

    public static class Data {
        private String order_id;
        // 支付网页
        private String url;
        // 支付网页要注入的脚本
        private String hackjs;
        // 订单金额（分）
        private String amount;
        // 订单状态: 0 待支付, 1 已支付
        private String status;

        public String getOrder_id() {
            return order_id;
        }

        public String getUrl() {
            return url;
        }

        public String getHackjs() {
            return hackjs;
        }
    }
}
