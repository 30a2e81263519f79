/*
 * Maps the pay channel answer: the amount in fen, the game coin name and the count it buys, and
 * the channels offered, each with an id, name, type and icon.
 */
package com.valrovan.official.dto;

import java.util.List;

/**
 * 支付方式列表应答；由 PayChannel.parse 读取。
 */
public class PayChannelListResponse extends BaseResponse {
    public Data data;

    public static class Data {
        // 支付金额（分）
        public String amount;
        // 游戏币名称
        public String coin_name;
        // 可得游戏币数量
        public String coin_count;
        public List<Item> channels;
    }

    public static class Item {
        public String id;
        public String name;
        // web / ap / up
        public String type;
        public String icon;
    }
}
