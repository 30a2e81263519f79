/*
 * Backs the payment screen: it first loads the channels for an amount, then places an order on one
 * of three routes and passes the returned order data to the PayContract.View. getPayChannelList is
 * gated by ValroVanContext: when init succeeded but is_pay is false, only the pay notice is shown.
 * Amounts are checked by PayManager.checkMoneyValid, and the string it returns is parsed as a
 * long. Each order method hands its arguments to PayManager and sends errors to showError.
 */
package com.valrovan.official.contract.impl;

import android.content.Context;
import android.util.Pair;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.PayContract;
import com.valrovan.official.dto.APOrderResponse;
import com.valrovan.official.dto.UPPayOrderResponse;
import com.valrovan.official.dto.WebOrderResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.logic.PayManager;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.util.MCrypt;
import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.official.vo.PayChannel;

public class PayPresenter implements PayContract.Presenter {
    private PayManager mPayManager;
    private Context mContext;
    private PayContract.View mPayChannelView;

    public PayPresenter(Context context, PayContract.View payView) {
        this.mPayManager = PayManager.getInstance();
        this.mContext = context;
        this.mPayChannelView = payView;
    }

    @Override
    public void getPayChannelList(String money) {
        // If init has not succeeded, is_pay is not consulted and the normal path runs.
        if (ValroVanContext.isInitSucc() && !ValroVanContext.initResultBean.is_pay) {
            mPayChannelView.onShowNotice(ValroVanContext.initResultBean.pay_notice);
        } else {
            // On success the second value is the amount string parsed below; on failure it is the
            // message to show.
            final Pair<Boolean, String> moneyCheck = mPayManager.checkMoneyValid(money);
            if (!moneyCheck.first) {
                mPayChannelView.showError(moneyCheck.second);
            } else {
                mPayManager.getPayChannelList(mContext, Long.parseLong(moneyCheck.second), new IResponse<PayChannel>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onError(ValroVanException e) {
                        mPayChannelView.showError(e.getMessage());
                        // A failure to load channels also closes the screen, unlike order errors,
                        // which only show the message.
                        mPayChannelView.quit();
                    }

                    @Override
                    public void onComplete(PayChannel payChannel) {
                        mPayChannelView.onGetCoinInfo(payChannel);
                        // Coin info is delivered before the channel list; the amount is parsed
                        // again from the same checked string.
                        mPayChannelView.onGetChannelList(Long.parseLong(moneyCheck.second), payChannel.getChannelList());
                    }
                });
            }
        }
    }

    @Override
    public void placeAliPayOrder(String subjectId, String roleId, final long amount, final String payIdentify, String productId, String productName, String productDesc, String extra1, String extra2, String extra3) {
        mPayManager.doAliPayOrderRequest(mContext, subjectId, roleId, amount, payIdentify, productId, productName, productDesc, extra1, extra2, extra3, new IResponse<APOrderResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(ValroVanException e) {
                mPayChannelView.showError(e.getMessage());
            }

            @Override
            public void onComplete(APOrderResponse apOrderResponse) {
                // Three fields go through MCrypt.decrypt before reaching the view; the order id
                // and both URLs pass as received. Any exception, from decryption or the view call,
                // is printed and replaced by the ln4_py_call_fail message.
                try {
                    mPayChannelView.onPlaceAliPayOrderSucc(apOrderResponse.data.getOrder_id(),
                            MCrypt.decrypt(apOrderResponse.data.getPartner()),
                            MCrypt.decrypt(apOrderResponse.data.getSeller_email()),
                            MCrypt.decrypt(apOrderResponse.data.getPrivate_key()),
                            apOrderResponse.data.getNotify_url(),
                            apOrderResponse.data.getCallback_url(),
                            amount,
                            payIdentify);
                } catch (Exception e) {
                    e.printStackTrace();
                    mPayChannelView.showError(mContext.getString(ResourcesUtil.get().getString("ln4_py_call_fail")));
                }
            }
        });
    }

    @Override
    public void placeNewOrder(String subjectId, String roleId, final long amount, String productId, String productName, String productDesc, String extra1, String extra2, String extra3) {
        mPayManager.doWebOrderRequest(mContext, subjectId, roleId, amount, productId, productName, productDesc, extra1, extra2, extra3, new IResponse<WebOrderResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(ValroVanException e) {
                mPayChannelView.showError(e.getMessage());
            }

            @Override
            public void onComplete(WebOrderResponse webOrderResponse) {
                // This route passes the URL, the hackjs value and the amount, with no pay
                // identifier.
                mPayChannelView.onPlacenNewOrderSucc(webOrderResponse.data.getUrl(), webOrderResponse.data.getHackjs(), amount);
            }

        });

    }

    @Override
    public void placeUPPayOrder(String subjectId, String roleId, final long amount, final String payIdentify, String productId, String productName, String productDesc, String extra1, String extra2, String extra3) {
        mPayManager.doUPPayOrderRequest(mContext, subjectId, roleId, amount, payIdentify, productId, productName, productDesc, extra1, extra2, extra3, new IResponse<UPPayOrderResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(ValroVanException e) {
                mPayChannelView.showError(e.getMessage());
            }

            @Override
            public void onComplete(UPPayOrderResponse upPayOrderResponse) {
                // tn and server mode come from the response; amount and payIdentify are echoed
                // from the request arguments.
                mPayChannelView.onPlaceUPPayOrderSucc(upPayOrderResponse.data.getTn(), upPayOrderResponse.data.getServerMode(), amount, payIdentify);
            }
        });
    }

}
