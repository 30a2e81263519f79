package com.valrovan.sdk.util;

/**
 * 融合SDK日志: the official LogUtil under this package's name (Info, Data, Network and the switch
 * Data.DEBUG are shared by both layers).
 */
public class LogUtil extends com.valrovan.official.util.LogUtil {

    /**
     * Protected: the shared static members are reached through this name.
     */
    protected LogUtil() {
    }
}
