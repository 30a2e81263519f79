/*
 * Holds a payment's amount as a long and its payIdentify string, and prints both in toString for
 * logs.
 */
package com.valrovan.sdk.vo;

/**
 * 支付结果
 */
public class PayResult {
    /**
     * Stays 0 until set, because the class gives it no other default.
     */
    private long amount;
    private String payIdentify;

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public String getPayIdentify() {
        return payIdentify;
    }

    public void setPayIdentify(String payIdentify) {
        this.payIdentify = payIdentify;
    }

    @Override
    public String toString() {
        return "PayResult{amount=" + amount + ", payIdentify=" + payIdentify + "}";
    }
}
