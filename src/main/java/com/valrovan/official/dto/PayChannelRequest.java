/*
 * Builds the signed request for the pay channels offered to the current user for one amount, sent
 * in fen as a string.
 */
package com.valrovan.official.dto;

import java.util.TreeMap;

/**
 * Request DTO for the pay channels offered for an amount.
 */
public class PayChannelRequest extends BaseRequest {

    // 时间（秒）
    private String time;
    // access_token
    private String access_token;
    // 当前用户编号
    private String union_uid;
    // 金额（分）
    private String amount;

    @Override
    public TreeMap<String, String> makeUpKeyValueMap() {
        // Signed in key order access_token, amount, time, union_uid; e.g. amount "600" means 6.00
        // in yuan.
        TreeMap<String, String> keyValueMap = new TreeMap<>();
        keyValueMap.put("time", this.time);
        keyValueMap.put("access_token", this.access_token);
        keyValueMap.put("union_uid", this.union_uid);
        keyValueMap.put("amount", this.amount);
        return keyValueMap;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setUnion_uid(String union_uid) {
        this.union_uid = union_uid;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
