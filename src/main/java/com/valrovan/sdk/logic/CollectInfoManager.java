/*
 * Keeps bug reports in a preferences file, one JSON record per key, and posts them to the backend
 * with one request each. saveBugInfo writes and trims under the instance lock, then calls
 * sendSaved, which skips keys already in flight in mSending and frees each key again when its
 * request ends. The request callbacks come on the main thread through OkHttpAsyncTask.
 */
package com.valrovan.sdk.logic;

import android.content.Context;

import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.PreferencesHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 错误信息收集: saveBugInfo keeps a bug record (preferences "fusion_bug_info") and sends every kept
 * record to /sdk/report/bug; a record is removed once the server took it, so one that could not be
 * sent goes with the next.
 */
public class CollectInfoManager {
    private static final String TAG = "CollectInfoManager";
    private static final String PREFS = "fusion_bug_info";
    private static final int MAX_RECORDS = 50;
    private static CollectInfoManager sInstance;

    /**
     * Keys whose request is still running; guarded by the instance lock so the same record is not
     * posted twice at once.
     */
    private final Set<String> mSending = new HashSet<>();
    private int mSeq = 0;

    private CollectInfoManager() {
    }

    public static synchronized CollectInfoManager getInstance() {
        if (sInstance == null) {
            sInstance = new CollectInfoManager();
        }
        return sInstance;
    }

    /**
     * @param bug        the error text
     * @param timeMillis when it happened (ms)
     * @param netType    the network type then
     */
    public void saveBugInfo(Context ctx, String bug, String timeMillis, String netType) {
        if (ctx == null) {
            return;
        }
        PreferencesHelper prefs = new PreferencesHelper(ctx, PREFS);
        synchronized (this) {
            try {
                JSONObject record = new JSONObject();
                record.put("content", bug == null ? "" : bug);
                record.put("accident_time", timeMillis == null ? "" : timeMillis);
                record.put("network", netType == null ? "" : netType);
                // The key is the time text plus a four-digit counter that wraps at 10000, so two
                // bugs with the same time keep separate records, e.g. "5000_0007"; a null time
                // gives "null_0007".
                String key = String.format("%s_%04d", timeMillis, (mSeq++) % 10000);
                prefs.setString(key, record.toString());
            } catch (Exception e) {
                LogUtil.Info.e(TAG, "save bug: " + e);
                return;
            }
            trim(prefs);
        }
        sendSaved(ctx);
    }

    /**
     * With 53 records the three keys that sort first are removed; as keys start with the time
     * text, these are the oldest while the times have the same number of digits.
     */
    private void trim(PreferencesHelper prefs) {
        Map<String, ?> all = prefs.getAll();
        if (all.size() <= MAX_RECORDS) {
            return;
        }
        List<String> keys = new ArrayList<>(all.keySet());
        Collections.sort(keys);
        for (int i = 0; i < keys.size() - MAX_RECORDS; i++) {
            prefs.removeKey(keys.get(i));
        }
    }

    /** Sends every kept record that is not on its way already. */
    public void sendSaved(Context ctx) {
        final PreferencesHelper prefs = new PreferencesHelper(ctx, PREFS);
        Map<String, ?> all = prefs.getAll();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            final String key = entry.getKey();
            synchronized (this) {
                if (!mSending.add(key)) {
                    continue;
                }
            }
            JSONObject record;
            try {
                // A stored value that is not JSON can never be sent, so it is dropped rather than
                // retried.
                record = new JSONObject(String.valueOf(entry.getValue()));
            } catch (Exception e) {
                prefs.removeKey(key);
                done(key);
                continue;
            }
            OkHttpAsyncTask<BaseResponse> task = new OkHttpAsyncTask<BaseResponse>(new IResponse<BaseResponse>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onComplete(BaseResponse response) {
                    // Only a completed request deletes the record; onError just frees the key,
                    // leaving the record for the next sendSaved.
                    prefs.removeKey(key);
                    done(key);
                }

                @Override
                public void onError(ValroVanFusionException e) {
                    done(key);
                }
            }, BaseResponse.class, ctx);
            task.setCancelAble(false);
            // The request is rebuilt from the stored fields, with missing ones as "", plus the SDK
            // version read from the config key ln_fusion_ver.
            task.execute(NetMsgHandler.createReportBugRequest(record.optString("content"),
                    record.optString("accident_time"), record.optString("network"),
                    SdkAgent.getConfig("ln_fusion_ver")));
        }
    }

    private synchronized void done(String key) {
        mSending.remove(key);
    }
}
