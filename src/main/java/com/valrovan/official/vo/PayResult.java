/*
 * An immutable pair of a paid amount and an order identifier, set once in the constructor and only
 * read afterwards.
 */
package com.valrovan.official.vo;

/**
 * 支付结果
 */
public class PayResult {
    // 支付金额（与下单金额同一单位）
    private long amount;
    // 支付标识（官方订单号）
    private String payIdentify;

    public PayResult(long amount, String payIdentify) {
        this.amount = amount;
        this.payIdentify = payIdentify;
    }

    public long getAmount() {
        return amount;
    }

    public String getPayIdentify() {
        return payIdentify;
    }
}
