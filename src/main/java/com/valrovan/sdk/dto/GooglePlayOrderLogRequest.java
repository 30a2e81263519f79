/*
 * Carries one order log entry (order id, uuid, log type and text) for a signed request.
 * makeUpKeyValueMap maps all seven fields, and BaseRequest encodes and signs them.
 */
package com.valrovan.sdk.dto;

import java.util.TreeMap;

/**
 * Google订单日志上报的请求参数
 */
public class GooglePlayOrderLogRequest extends BaseRequest {
    private String time;
    private String access_token;
    private String app_id;  //应用Id
    private String order_id;  //订单id
    private String uuid;
    private String type; //日志类型
    private String msg;  //日志内容

    @Override
    public TreeMap<String, String> makeUpKeyValueMap() {
        TreeMap<String, String> params = new TreeMap<String, String>();

        params.put("access_token", access_token);
        // The key is appid, not app_id, so the field name and the sent name differ. The sorted
        // sign string runs access_token, appid, msg, order_id, time, type, uuid.
        params.put("appid", app_id);
        params.put("time", time);
        params.put("order_id", order_id);
        params.put("uuid", uuid);
        params.put("type", type);
        // msg is URL-encoded before signing, so free text such as "a b" travels as "a+b" in both
        // data and the sign.
        params.put("msg", msg);

        return params;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
