package com.valrovan.sdk.dao;

/**
 * 设备唯一标识的存取
 */
public interface IUuidDao {
    boolean delUuid(String uuid);

    /** The saved uuid, "" when none is saved. */
    String getUuid();

    boolean saveOrUpdateUUid(String uuid);
}
