/*
 * Builds signed form bodies. Each subclass supplies its parameters as a TreeMap, and
 * getHttpPostContent URL-encodes every value, signs the encoded map and returns the body. The
 * signature is an MD5 over the key=value pairs in ascending key order with appsecret appended, so
 * the order in which subclasses put keys has no effect. appsecret must be set before signing, or
 * the text null is appended in its place.
 */
package com.valrovan.sdk.dto;

import android.util.Log;

import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.exception.HttpAccessException;
import com.valrovan.sdk.util.Md5Util;

import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Http请求的数据封装；并也有数据签名的方法</br>
 * 每个接口一个类型，详见子类
 */
public abstract class BaseRequest {
    private final static String TAG = "BaseRequest";

    // 接口url
    private String apiUrl;
    // 签名秘钥
    private String appsecret;

    public abstract TreeMap<String, String> makeUpKeyValueMap();

    /**
     * 参数值URL编码后连同签名组成 mode=0&data=json 的请求体
     *
     * @return 请求体
     * @throws HttpAccessException
     */
    public String getHttpPostContent() throws HttpAccessException {
        try {
            String mode = "0";
            TreeMap<String, String> treeMap = makeUpKeyValueMap();
            for (String key : treeMap.keySet()) {
                // A null value is sent as an empty string. Replacing the value of an existing key
                // does not change the map's structure, so updating inside this loop is allowed.
                String value = treeMap.get(key) != null ? treeMap.get(key) : "";
                treeMap.put(key, URLEncoder.encode(value, "UTF-8"));
            }
            JSONObject jsonObject = new JSONObject(treeMap);

            jsonObject.put("sign", getSignStr(treeMap));
            return "mode=" + mode + "&data=" + jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including in encoding or hashing, surfaces as HttpAccessException with
            // code -302.
            throw new HttpAccessException(-302, Constant.Message.HTTP_ERROR, e);
        }
    }

    private String getSignStr(TreeMap<String, String> treeMap) throws HttpAccessException {
        return Md5Util.getMd5(makeUpParamsForSign(treeMap));
    }

    /**
     * 将map结构转换为url,求MD5 SIGN所用
     *
     * @param map
     * @return
     */
    private String makeUpParamsForSign(TreeMap<String, String> map) {
        StringBuffer params = new StringBuffer();
        if (map != null && map.size() != 0) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (entry.getValue() != null) {
                    params.append(entry.getKey())
                            .append("=")
                            .append(entry.getValue()).append("&");
                }
            }

            final int length = params.length();
            if (length >= 1) {
                params.deleteCharAt(length - 1);
            }
        }
        Log.e("lnsdk-融合sdk调用输出", params.toString());
        // Example: with {a="1", b="x+y"} and appsecret s, the loop builds "a=1&b=x+y&", the last &
        // is dropped, and the result is "a=1&b=x+y&s". An empty map yields "&s".
        return params.toString() + "&" + appsecret;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getAppsecret() {
        return appsecret;
    }

    public void setAppsecret(String appsecret) {
        this.appsecret = appsecret;
    }
}
