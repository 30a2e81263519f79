/*
 * Pairs the payment screen with its presenter. getPayChannelList takes a yuan string and the view
 * receives the amount in fen with the channels; the chosen channel then goes through one of three
 * order methods, each answering its own success callback with what that channel needs.
 */
package com.valrovan.official.contract;

import com.valrovan.official.vo.PayChannel;

import java.util.List;

/**
 * 官方支付：页面与presenter。金额单位均为分。
 */
public interface PayContract {

    interface View extends IBaseView {
        /**
         * 暂停支付时显示的公告（initResultBean.pay_notice）
         */
        void onShowNotice(String notice);

        void onGetCoinInfo(PayChannel payChannel);

        /**
         * amount is in fen, e.g. money "6.00" arrives here as 600.
         */
        void onGetChannelList(long amount, List<PayChannel.Channel> channelList);

        /**
         * The AP path: the arguments follow APOrderResponse.Data, plus the amount and payIdentify.
         */
        void onPlaceAliPayOrderSucc(String orderId, String partner, String sellerEmail, String privateKey,
                                    String notifyUrl, String callbackUrl, long amount, String payIdentify);

        void onPlacenNewOrderSucc(String url, String hackjs, long amount);

        void onPlaceUPPayOrderSucc(String tn, String serverMode, long amount, String payIdentify);
    }

    interface Presenter extends IBasePresenter {
        /**
         * @param money 金额（元），由 PayManager.checkMoneyValid 换算为分
         */
        void getPayChannelList(String money);

        void placeAliPayOrder(String subjectId, String roleId, long amount, String payIdentify, String productId,
                              String productName, String productDesc, String extra1, String extra2, String extra3);

        void placeNewOrder(String subjectId, String roleId, long amount, String productId, String productName,
                           String productDesc, String extra1, String extra2, String extra3);

        void placeUPPayOrder(String subjectId, String roleId, long amount, String payIdentify, String productId,
                             String productName, String productDesc, String extra1, String extra2, String extra3);
    }
}
