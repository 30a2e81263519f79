/*
 * Builds the signed body every request subclass sends. A subclass supplies its fields through
 * makeUpKeyValueMap; getHttpPostContent encodes each value, signs the encoded map with the app
 * secret and wraps it as JSON. Because the map is a TreeMap, the sign string depends only on the
 * keys and values, not on the order a subclass put them in.
 */
package com.valrovan.official.dto;

import com.valrovan.official.common.Constant;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.exception.HttpAccessException;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Http请求的数据封装及签名（与融合 SDK 的 BaseRequest 同一规则）: each value URL-encoded, sign = MD5 of
 * "k1=v1&k2=v2...&appsecret" over the encoded values in key order, body "mode=0&data=<json>".
 * 每个接口一个子类。
 */
public abstract class BaseRequest {
    // 接口url（相对路径，如 /official/app/init）
    private String apiUrl;
    // 签名秘钥；为空时用 AppInfo 的秘钥
    private String appsecret;

    /**
     * Every request field under its wire key; null values go out as empty strings.
     */
    public abstract TreeMap<String, String> makeUpKeyValueMap();

    /**
     * 参数值URL编码后连同签名组成 mode=0&data=json 的请求体
     */
    public String getHttpPostContent() throws HttpAccessException {
        try {
            TreeMap<String, String> treeMap = makeUpKeyValueMap();
            for (String key : treeMap.keySet()) {
                // Null becomes "" before encoding. put on a key that already exists only replaces
                // its value, so changing entries while looping over keySet is allowed.
                String value = treeMap.get(key) != null ? treeMap.get(key) : "";
                treeMap.put(key, URLEncoder.encode(value, "UTF-8"));
            }
            // The JSON holds the encoded values, the same strings that were signed; e.g. "a b"
            // goes out as "a+b".
            JSONObject jsonObject = new JSONObject(treeMap);
            // sign is added after the sign string is built, so it is never part of its own input.
            jsonObject.put("sign", md5(makeUpParamsForSign(treeMap)));
            return "mode=0&data=" + jsonObject.toString();
        } catch (Exception e) {
            // Any failure, from encoding, JSON or MD5, becomes one HTTP_ERROR exception for the
            // caller.
            throw new HttpAccessException(Constant.Code.HTTP_ERROR, Constant.Message.HTTP_ERROR);
        }
    }

    private String makeUpParamsForSign(TreeMap<String, String> map) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        // The secret goes after the pairs; e.g. {a=1, b=2} with secret s signs "a=1&b=2&s", and an
        // empty map signs "&s".
        return builder.toString() + "&" + getAppsecret();
    }

    /** MD5 of the UTF-8 bytes, 32 lower-case hex chars. */
    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // High nibble then low nibble per byte, each masked with 0xf so negative bytes do not
            // sign-extend; byte -1 gives "ff".
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getAppsecret() {
        // A secret set on this request takes precedence; without one, the app's secret is read
        // each time this is called.
        if (appsecret == null && ValroVanContext.appInfo != null) {
            return ValroVanContext.appInfo.getAppSeceret();
        }
        return appsecret;
    }

    public void setAppsecret(String appsecret) {
        this.appsecret = appsecret;
    }
}
