/*
 * Maps a page of orders: page, page_size and total as ints, and each order with its ids, name,
 * amount in fen, paid status and time in seconds, all as strings.
 */
package com.valrovan.official.dto;

import java.util.List;

/**
 * 订单列表应答
 */
public class OrderListResponse extends BaseResponse {
    public Data data;

    public static class Data {
        public int page;
        public int page_size;
        public int total;
        public List<Order> list;
    }

    public static class Order {
        public String order_id;
        public String cp_order_id;
        public String order_name;
        // 金额（分）
        public String amount;
        // 0 待支付, 1 已支付
        public String status;
        // 下单时间（秒）
        public String time;
    }
}
