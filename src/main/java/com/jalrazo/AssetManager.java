/*
 * Lists the entries under an APK asset path as a JSON array of names, returning null instead of
 * throwing when the listing fails.
 */
package com.jalrazo;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;

public class AssetManager {
    public static JSONArray list(String path) {
        try
        {
            String[] res = Cocos2dxActivity.getContext().getAssets().list(path);

            JSONArray jarr = new JSONArray();
            for (int i = 0; i < res.length; i++) {
                jarr.put(res[i]);
            }
            return jarr;
        }
        catch (Throwable tb) {
            tb.printStackTrace();
            return null;
        }
    }
}
