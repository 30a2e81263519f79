/*
 * Single entry point for payment and order network calls. Every request method first calls
 * checkInitSucc, which reports NotInitException to the callback and stops the call unless SDK init
 * succeeded. Otherwise the method builds its request with NetMsgHandler and hands it to an
 * OkHttpAsyncTask, typed with the response class to parse. The AP, UP and web order calls all send
 * the same web order request and differ only in that class. checkMoneyValid turns a decimal amount
 * string into a whole number of 分, and getPayChannelList converts the channel response to a
 * PayChannel before the caller sees it.
 */
package com.valrovan.official.logic;

import android.content.Context;
import android.util.Pair;

import com.valrovan.official.common.Constant;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.dto.APOrderResponse;
import com.valrovan.official.dto.BaseRequest;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.dto.OrderListResponse;
import com.valrovan.official.dto.PayChannelListResponse;
import com.valrovan.official.dto.UPPayOrderResponse;
import com.valrovan.official.dto.WebOrderResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.exception.NotInitException;
import com.valrovan.official.oknet.NetMsgHandler;
import com.valrovan.official.oknet.OkHttpAsyncTask;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.vo.PayChannel;

public class PayManager {
    private static PayManager sInstance;

    /**
     * Each order-list request asks for ten orders per page.
     */
    private static final int PAGE_SIZE = 10;

    private PayManager() {

    }

    public synchronized static PayManager getInstance() {
        if (sInstance == null) {
            sInstance = new PayManager();
        }
        return sInstance;
    }

    /**
     * 检查初始化接口是否成功
     * */
    public boolean checkInitSucc(IResponse<?> response) {
        // A null callback still yields false, just silently, so callers must not proceed either
        // way.
        if(ValroVanContext.initStatus != ValroVanContext.INIT_SUCCESS) {
            if(response != null) {
                response.onError(new NotInitException(Constant.Code.NOT_INIT));
            }
            return false;
        }
        return true;
    }

    /**
     * 检测传入的支付金额对象是否合法
     *
     * @param amount
     *            支付金额对象。*
     * @return Pair<true, money> money为传入的金额字符串,单位为分<br>
     *         Pair<false, message> message为该方发生错误的原因。
     * */
    public Pair<Boolean, String> checkMoneyValid(String amount) {
        try {
            // Any parse failure, including a null amount, is caught below and reported as invalid.
            // For example, 12.5 gives 1250, while 0.004 rounds to 0 and is rejected as not
            // positive.
            double money = Double.parseDouble(amount);
            // Rounding instead of truncating absorbs binary fraction error: 0.29 times 100 is
            // slightly below 29 but still gives 29.
            long realMoney = Math.round(money * 100);
            if (realMoney <= 0) {
                return new Pair<Boolean, String>(Boolean.FALSE, Constant.Message.PAY_AMOUNT_NEGATIVE);
            }
            return new Pair<Boolean, String>(Boolean.TRUE, String.valueOf(realMoney));
        } catch (Exception e) {
            e.printStackTrace();
            return new Pair<Boolean, String>(Boolean.FALSE, Constant.Message.PAY_AMOUNT_INVALID);
        }
    }

    /**
     * 向服务器发送AP支付订单请求
     *
     * @param context
     *            上下文
     * @param gorder
     *            游戏的订单号
     * @param gname
     *            游戏名称
     * @param money
     *            游戏金额，单位为分
     * @param ext1
     *            CP商订单扩展参数1.可为空
     * @param roleId
     *            角色id
     * @param roleName
     *            角色名称
     * @param roleGrade
     *            等级描述
     * @param gserver
     *            游戏服务器id
     * @param serverName
     *            游戏服务器名称
     * @param ext2
     *            CP商订单扩展参数2.可为空
     * @param response
     *            AP支付订单响应内容接口。
     * */
    public void doAliPayOrderRequest(final Context context, String gorder,
                                  String gname, final long money, String ext1,
                                  String roleId, String roleName, String roleGrade,
                                  String gserver, String serverName, String ext2,
                                  final IResponse<APOrderResponse> response) {
        // Only the response class differs from the UP order call, and both end in
        // doCommonPayOrderRequest.
        doCommonPayOrderRequest(context, gorder, gname, money, ext1, roleId,
                roleName, roleGrade, gserver, serverName, ext2, response, APOrderResponse.class);
    }

    /**
     * T decides how OkHttpAsyncTask parses the reply, so the same web order request can serve the
     * AP and UP callers.
     */
    public <T extends BaseResponse> void doCommonPayOrderRequest(final Context context, String gorder,
                                                                 String gname, final long money, String ext1,
                                                                 String roleId, String roleName, String roleGrade,
                                                                 String gserver, String serverName, String ext2,
                                                                 final IResponse<T> response, Class<T> tClass) {
        if(!checkInitSucc(response)) {
            return;
        }

        // ext1 is accepted but not forwarded to the web order request.
        new OkHttpAsyncTask<T>(response, tClass, context)
                .execute(NetMsgHandler.createWebOrderRequest(gorder, gname, money, roleId,
                roleGrade, roleName, gserver, serverName, ext2));
    }

    /**
     * 向服务器发送UP支付订单请求
     *
     * @param context
     *            上下文
     * @param gorder
     *            游戏的订单号
     * @param gname
     *            游戏名称
     * @param money
     *            游戏金额，单位为分
     * @param ext1
     *            CP商订单扩展参数1.可为空
     * @param roleId
     *            角色id
     * @param roleName
     *            角色名称
     * @param roleGrade
     *            等级描述
     * @param gserver
     *            游戏服务器id
     * @param serverName
     *            游戏服务器名称
     * @param ext2
     *            CP商订单扩展参数2.可为空
     * @param response
     *            UP支付订单响应内容接口。
     * */
    public void doUPPayOrderRequest(final Context context, String gorder,
                                  String gname, final long money, String ext1,
                                  String roleId, String roleName, String roleGrade,
                                  String gserver, String serverName, String ext2,
                                  final IResponse<UPPayOrderResponse> response) {
        doCommonPayOrderRequest(context, gorder, gname, money, ext1, roleId,
                roleName, roleGrade, gserver, serverName, ext2, response, UPPayOrderResponse.class);
    }

    /**
     * 向服务器发送Web订单请求
     *
     * @param context
     *            上下文
     * @param gorder
     *            游戏订单号
     * @param gname
     *            游戏名称
     * @param money
     *            游戏金额 单位为分
     * @param roleId
     *            角色标识
     * @param roleName
     *            角色名称
     * @param roleGrade
     *            角色等级
     * @param gserver
     *            游戏服务器标示
     * @param serverName
     *            游戏服务器名称
     * @param ext2
     *            CP商订单扩展参数2.可为空
     * @param response
     *            下单回调。
     * */
    public void doWebOrderRequest(final Context context, String gorder, String gname,
                                  final long money, String roleId, String roleName,
                                  String roleGrade, String gserver, String serverName, String ext2,
                                  final IResponse<WebOrderResponse> response) {
        if(!checkInitSucc(response)) {
            return;
        }

        // This is the same request doCommonPayOrderRequest sends, parsed here as a
        // WebOrderResponse.
        new OkHttpAsyncTask<WebOrderResponse>(response, WebOrderResponse.class, context)
                .execute(NetMsgHandler.createWebOrderRequest(gorder, gname, money,
                roleId, roleGrade, roleName, gserver, serverName, ext2));
    }

    /**
     * 获取订单列表
     *
     * @param page
     *            当前页面
     * @param listener
     *            订单列表对象
     * */
    public void getOrderList(final Context context, int page,
                             final IResponse<OrderListResponse> listener) {
        if(!checkInitSucc(listener)) {
            return;
        }

        new OkHttpAsyncTask<OrderListResponse>(
                listener, OrderListResponse.class, context)
                .execute(NetMsgHandler.createGetOrderListRequest(page, PAGE_SIZE));
    }

    /**
     * 获取支付方式
     * @param context 上下文
     * @param amount 支付金额
     * @param listener 支付方式返回接口
     */
    public void getPayChannelList(final Context context, final long amount, final IResponse<PayChannel> listener) {
        if(!checkInitSucc(listener)) {
            return;
        }

        // The inner callback adapts the raw response. Only errors and completions reach listener,
        // and its onStart is never called.
        OkHttpAsyncTask<PayChannelListResponse> payChannelListTask
                = new OkHttpAsyncTask<>(new IResponse<PayChannelListResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(ValroVanException exception) {
                if(listener != null) {
                    listener.onError(exception);
                }
            }

            @Override
            public void onComplete(PayChannelListResponse response) {
                if(listener != null) {
                    // PayChannel.parse turns the list response into the single PayChannel the
                    // caller receives, using the context captured by the outer method.
                    listener.onComplete(PayChannel.parse(context, response));
                }
            }
        }, PayChannelListResponse.class, context);
        // The amount is sent as given, so it is expected in the same unit checkMoneyValid
        // produces.
        payChannelListTask.execute(NetMsgHandler.createGetPayChannelRequest(amount));
    }
}
