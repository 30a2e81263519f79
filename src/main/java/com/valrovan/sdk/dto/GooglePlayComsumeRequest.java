/*
 * Carries the five fields of a Google Play purchase notification and hands them over as a
 * key/value map; the setters fill the fields and makeUpKeyValueMap copies them out unchanged.
 */
package com.valrovan.sdk.dto;

import java.util.TreeMap;

/**
 * 谷歌支付通知 (/sdk/google/notify): the purchase token and product of a Google Play purchase, and
 * the fusion order id it pays (ext).
 */
public class GooglePlayComsumeRequest extends BaseRequest {
    private String access_token;
    private String pay_token;
    private String product_id;
    private String ext;
    private String time;  // milliseconds

    @Override
    public TreeMap<String, String> makeUpKeyValueMap() {
        // A TreeMap returns its keys sorted, here access_token, ext, pay_token, product_id, time;
        // a field never set goes in as null.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("access_token", access_token);
        params.put("pay_token", pay_token);
        params.put("product_id", product_id);
        params.put("ext", ext);
        params.put("time", time);
        return params;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setPay_token(String pay_token) {
        this.pay_token = pay_token;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
