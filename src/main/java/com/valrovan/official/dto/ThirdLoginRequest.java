/*
 * Builds the key map for a third-party login by adding the Google id, the ID token and the
 * Facebook token to the common time and access_token map.
 */
package com.valrovan.official.dto;

import java.util.TreeMap;

/**
 * 第三方登录的请求：/official/user/googleLogin（google_id+id_token）, facebookLogin（fb_token）.
 */
public class ThirdLoginRequest extends UserBaseRequest {

    // Google账号id
    private String google_id;
    // Google ID token
    private String id_token;
    // Facebook access token
    private String fb_token;

    @Override
    public TreeMap<String, String> makeUpKeyValueMap() {
        TreeMap<String, String> keyValueMap = makeUpCommonMap();
        // All three keys are always present. A Google login in UserManager sets only google_id and
        // id_token and leaves fb_token null, and a Facebook login does the reverse.
        keyValueMap.put("google_id", this.google_id);
        keyValueMap.put("id_token", this.id_token);
        keyValueMap.put("fb_token", this.fb_token);
        return keyValueMap;
    }

    public void setFb_token(String fb_token) {
        this.fb_token = fb_token;
    }

    public void setGoogle_id(String google_id) {
        this.google_id = google_id;
    }

    public void setId_token(String id_token) {
        this.id_token = id_token;
    }
}
