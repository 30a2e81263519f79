/*
 * Keeps a single device uuid in preferences, opened through PreferencesHelper with the name
 * deviceId, under the key fusion_ln_uuid, using the same one-instance pattern as the database
 * variant. Saving replaces the stored value. Reading passes "" as the default. delUuid ignores its
 * argument and removes the key. Each boolean comes straight from the helper.
 */
package com.valrovan.sdk.dao;

import android.content.Context;

import com.valrovan.sdk.util.PreferencesHelper;

/**
 * 配置文件读取uuid
 */
public class UuidDaoPrefImpl implements IUuidDao {
    private Context mContext;
    private static IUuidDao sInstance;
    private PreferencesHelper mPreferencesHelper;
    private String keyUuid = "fusion_ln_uuid";

    private UuidDaoPrefImpl(Context context) {
        mContext = context;
        mPreferencesHelper = new PreferencesHelper(mContext, "deviceId");
    }

    public synchronized static IUuidDao getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UuidDaoPrefImpl(context);
        }

        return sInstance;
    }

    @Override
    public boolean delUuid(String uuid) {
        return mPreferencesHelper.removeKey(keyUuid);
    }

    @Override
    public String getUuid() {
        return mPreferencesHelper.getString(keyUuid, "");
    }

    @Override
    public boolean saveOrUpdateUUid(String uuid) {
        return mPreferencesHelper.setString(keyUuid, uuid);
    }
}
