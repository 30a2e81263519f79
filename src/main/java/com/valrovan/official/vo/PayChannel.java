/*
 * Builds a pay-channel view from the server's channel-list answer: parse copies the coin name,
 * turns the coin count into a long and keeps one Channel per item that has an id. A null response
 * or null data yields an object with a null coin name, a count of 0 and an empty list.
 */
package com.valrovan.official.vo;

import android.content.Context;

import com.valrovan.official.dto.PayChannelListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付方式列表及游戏币信息（from the pay channel answer).
 */
public class PayChannel {
    // 游戏币名称
    private String coinName;
    // 可得游戏币数量
    private long coinCount;
    /**
     * Filled only by parse; the getter returns this live list, so a caller's changes show in this
     * object.
     */
    private final List<Channel> channelList = new ArrayList<>();

    /** 一种支付方式 */
    public static class Channel {
        private String name;
        // web / ap / up (PayPresenter: placeNewOrder / placeAliPayOrder / placeUPPayOrder)
        private String type;

        public Channel(String name, String type) {
            this.name = name;
            this.type = type;
        }

        public String getType() {
            return type;
        }

        /**
         * Returns the name so the channel can be shown directly wherever an object's text is used.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    public static PayChannel parse(Context context, PayChannelListResponse response) {
        PayChannel payChannel = new PayChannel();
        if (response == null || response.data == null) {
            return payChannel;
        }
        PayChannelListResponse.Data data = response.data;
        payChannel.coinName = data.coin_name;
        payChannel.coinCount = parseLong(data.coin_count);
        if (data.channels != null) {
            for (PayChannelListResponse.Item item : data.channels) {
                // Items without an id are skipped, although only the name and type are kept.
                if (item == null || item.id == null) {
                    continue;
                }
                payChannel.channelList.add(new Channel(item.name, item.type));
            }
        }
        return payChannel;
    }

    /**
     * Any failure gives 0: a null value, "12.5", "abc" or a number past the long range all return
     * 0L.
     */
    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return 0L;
        }
    }

    public String getCoinName() {
        return coinName;
    }

    public long getCoinCount() {
        return coinCount;
    }

    public List<Channel> getChannelList() {
        return channelList;
    }
}
