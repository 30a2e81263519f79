package com.valrovan.official.vo;

import android.content.Context;

import com.valrovan.official.dto.PayChannelListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付方式列表及游戏币信息（from the pay channel answer).
 */
public class PayChannel {
    /** Kinds of order a channel places (PayPresenter: placeNewOrder / placeAliPayOrder / placeUPPayOrder). */
    public static final String TYPE_WEB = "web";
    public static final String TYPE_AP = "ap";
    public static final String TYPE_UP = "up";

    // 支付金额，单位为分
    private long amount;
    // 游戏币名称
    private String coinName;
    // 可得游戏币数量
    private long coinCount;
    private final List<Channel> channelList = new ArrayList<>();

    /** 一种支付方式 */
    public static class Channel {
        private String id;
        private String name;
        // web / ap / up
        private String type;
        private String icon;

        public Channel(String id, String name, String type, String icon) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.icon = icon;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getIcon() {
            return icon;
        }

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
        payChannel.amount = parseLong(data.amount);
        payChannel.coinName = data.coin_name;
        payChannel.coinCount = parseLong(data.coin_count);
        if (data.channels != null) {
            for (PayChannelListResponse.Item item : data.channels) {
                if (item == null || item.id == null) {
                    continue;
                }
                payChannel.channelList.add(new Channel(item.id, item.name, item.type, item.icon));
            }
        }
        return payChannel;
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return 0L;
        }
    }

    public long getAmount() {
        return amount;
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
