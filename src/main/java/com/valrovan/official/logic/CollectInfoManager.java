package com.valrovan.official.logic;

import android.content.Context;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.oknet.NetMsgHandler;
import com.valrovan.official.oknet.OkHttpAsyncTask;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.util.AndroidUtil;
import com.valrovan.official.util.LogUtil;
import com.valrovan.official.util.PreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 错误信息收集: ValroVanException saves a bug record (message, time in ms, network type) when init
 * asked for all logs (is_log "2"); the records are kept in preferences and sent to the report/bug
 * call, and a record is removed once the server took it. Records that could not be sent go again
 * with the next one (or {@link #sendSavedBugInfo}).
 */
public class CollectInfoManager {
    private static final String TAG = "CollectInfoManager";
    private static final String PREFS = "ln_bug_info";
    private static final String KEY_RECORDS = "records";
    /** At most this many unsent records are kept; the oldest go first. */
    private static final int MAX_RECORDS = 50;

    private static CollectInfoManager sInstance;

    /** Record ids on their way to the server (so one is not sent twice at once). */
    private final java.util.Set<String> mSending = new java.util.HashSet<>();

    private CollectInfoManager() {
    }

    public static synchronized CollectInfoManager getInstance() {
        if (sInstance == null) {
            sInstance = new CollectInfoManager();
        }
        return sInstance;
    }

    /**
     * Saves a bug record and sends what is saved.
     *
     * @param message    the error text
     * @param timeMillis when it happened (ms)
     * @param netType    network type
     * @param onlySave   true: keep it for a later send
     */
    public void saveBugInfo(Context context, String message, String timeMillis, String netType, boolean onlySave) {
        // Without a context there are no preferences to write, so the record is only logged and
        // dropped.
        if (context == null) {
            LogUtil.Info.e(TAG, "saveBugInfo without a context: " + message);
            return;
        }
        // Load, append, trim and store run under one lock, so two threads saving at once do not
        // overwrite each other's record.
        synchronized (this) {
            try {
                JSONArray records = load(context);
                JSONObject record = new JSONObject();
                // Example: time "5000" and a message hash 0x1f give "5000-1f". The same message at
                // the same time gives the same id, and remove then deletes both records.
                // String.valueOf turns a null message into "null", so hashing never fails.
                record.put("id", timeMillis + "-" + Integer.toHexString(String.valueOf(message).hashCode()));
                record.put("content", message == null ? "" : message);
                record.put("accident_time", timeMillis);
                record.put("network", netType);
                records.put(record);
                // Keeps the newest MAX_RECORDS. Adding a 51st record drops index 0, the oldest.
                while (records.length() > MAX_RECORDS) {
                    records.remove(0);
                }
                store(context, records);
            } catch (JSONException e) {
                // On a JSON failure nothing is stored and nothing is sent, not even older records.
                LogUtil.Info.e(TAG, "saveBugInfo: " + e);
                return;
            }
        }
        // Sending happens outside the lock above and takes the lock again per record.
        if (!onlySave) {
            sendSavedBugInfo(context);
        }
    }

    /** Sends every saved record that is not already on its way (needs a finished init). */
    public void sendSavedBugInfo(final Context context) {
        // Before init has succeeded, records stay saved for a later call.
        if (!ValroVanContext.isInitSucc()) {
            return;
        }
        JSONArray records;
        synchronized (this) {
            // This works on a snapshot, so records saved during the loop wait for the next send.
            records = load(context);
        }
        for (int i = 0; i < records.length(); i++) {
            final JSONObject record = records.optJSONObject(i);
            if (record == null) {
                continue;
            }
            final String id = record.optString("id");
            synchronized (this) {
                // add returns false when this id is already in flight, so overlapping calls send
                // each record once.
                if (!mSending.add(id)) {
                    continue;
                }
            }
            OkHttpAsyncTask<BaseResponse> task = new OkHttpAsyncTask<>(new IResponse<BaseResponse>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onError(ValroVanException e) {
                    synchronized (CollectInfoManager.this) {
                        // Only the in-flight mark is cleared, so the record stays saved for the
                        // next attempt.
                        mSending.remove(id);
                    }
                    LogUtil.Info.i(TAG, "bug report not sent, kept: " + e.getMessage());
                }

                @Override
                public void onComplete(BaseResponse response) {
                    synchronized (CollectInfoManager.this) {
                        mSending.remove(id);
                        // remove reloads from preferences under the same lock saveBugInfo uses, so
                        // records saved meanwhile are kept.
                        remove(context, id);
                    }
                }
            }, BaseResponse.class, context, false);
            // Device info is read now, at send time, not when the record was saved.
            task.execute(NetMsgHandler.createReportBugRequest(record.optString("content"),
                    record.optString("accident_time"), record.optString("network"), AndroidUtil.getDeviceInfo()));
        }
    }

    private JSONArray load(Context context) {
        // A missing preference reads as "[]". A corrupt value gives an empty list, and the next
        // store overwrites it.
        String text = new PreferencesHelper(context, PREFS).getString(KEY_RECORDS, "[]");
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private void store(Context context, JSONArray records) {
        new PreferencesHelper(context, PREFS).setString(KEY_RECORDS, records.toString());
    }

    /**
     * Callers hold the lock. This rebuilds the array without every record whose id matches.
     */
    private void remove(Context context, String id) {
        JSONArray records = load(context);
        JSONArray kept = new JSONArray();
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            if (record != null && !id.equals(record.optString("id"))) {
                kept.put(record);
            }
        }
        store(context, kept);
    }
}
