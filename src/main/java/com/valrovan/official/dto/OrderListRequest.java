/*
 * Builds the signed request for one page of the current user's orders: time, access token, user
 * id, page number and page size, all as strings. OrderListResponse carries the page that comes
 * back.
 */
package com.valrovan.official.dto;

import java.util.TreeMap;

/**
 * Request DTO for a page of the user's orders.
 */
public class OrderListRequest extends BaseRequest {

    // 时间（秒）
    private String time;
    // access_token
    private String access_token;
    // 当前用户编号
    private String union_uid;
    // 页码，从 1 开始
    private String page;
    // 每页条数
    private String page_size;

    @Override
    public TreeMap<String, String> makeUpKeyValueMap() {
        // Signed in key order access_token, page, page_size, time, union_uid, whatever order they
        // are put in; unset values go out as empty strings.
        TreeMap<String, String> keyValueMap = new TreeMap<>();
        keyValueMap.put("time", this.time);
        keyValueMap.put("access_token", this.access_token);
        keyValueMap.put("union_uid", this.union_uid);
        keyValueMap.put("page", this.page);
        keyValueMap.put("page_size", this.page_size);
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

    public void setPage(String page) {
        this.page = page;
    }

    public void setPage_size(String page_size) {
        this.page_size = page_size;
    }
}
