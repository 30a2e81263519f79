package com.valrovan.official.util;

import android.util.Log;

import java.util.Map;

/**
 * SDK 日志工具。
 * <p>
 * {@link Info}: always-on info / error lines; {@link Network}: request and answer lines;
 * {@link Data}: payload dumps, written only while {@link Data#DEBUG} is on (callers build their maps
 * only then). The fusion layer's LogUtil extends this class, so both layers share one switch.
 */
public class LogUtil {
    /** Prefix of every tag, so the SDK's lines can be filtered with one logcat tag pattern. */
    public static final String TAG_PREFIX = "lnsdk-";

    protected LogUtil() {
    }

    private static String tag(String tag) {
        // A null tag leaves just the prefix, "lnsdk-".
        return TAG_PREFIX + (tag == null ? "" : tag);
    }

    private static String text(String msg) {
        // android.util.Log refuses a null message
        return msg == null ? "null" : msg;
    }

    public static void i(String tag, String msg) {
        // i and e always write; only d checks Data.DEBUG.
        Log.i(tag(tag), text(msg));
    }

    public static void d(String tag, String msg) {
        if (Data.DEBUG) {
            Log.d(tag(tag), text(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag(tag), text(msg));
    }

    /** 常规信息日志，始终输出 */
    public static class Info {
        public static void i(String tag, String msg) {
            LogUtil.i(tag, msg);
        }

        public static void d(String tag, String msg) {
            LogUtil.d(tag, msg);
        }

        public static void e(String tag, String msg) {
            LogUtil.e(tag, msg);
        }
    }

    /** 网络请求日志 */
    public static class Network {
        public static void i(String tag, String msg) {
            // Tags become "lnsdk-net-" plus the tag, for example "lnsdk-net-Api".
            LogUtil.i("net-" + (tag == null ? "" : tag), msg);
        }

        public static void e(String tag, String msg) {
            LogUtil.e("net-" + (tag == null ? "" : tag), msg);
        }
    }

    /** 数据日志，仅在 DEBUG 打开时输出 */
    public static class Data {
        /** Payload logging switch; off by default, turned on by init when the server asks for logs. */
        public static boolean DEBUG = false;

        /**
         * Data lines are written at info level under "lnsdk-data-", not at debug level.
         */
        public static void i(String tag, String msg) {
            if (DEBUG) {
                LogUtil.i("data-" + (tag == null ? "" : tag), msg);
            }
        }

        public static void iKeyValue(String tag, String key, String value) {
            if (DEBUG) {
                LogUtil.i("data-" + (tag == null ? "" : tag), key + " = " + value);
            }
        }

        public static void iMap(String tag, String title, Map<String, String> map) {
            // Checked first, so nothing is built while logging is off.
            if (!DEBUG) {
                return;
            }
            StringBuilder builder = new StringBuilder();
            builder.append(title).append(": {");
            if (map != null) {
                boolean first = true;
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    if (!first) {
                        builder.append(", ");
                    }
                    // Entries follow the map's iteration order; a null value prints as "null".
                    builder.append(entry.getKey()).append('=').append(entry.getValue());
                    first = false;
                }
            }
            builder.append('}');
            LogUtil.i("data-" + (tag == null ? "" : tag), builder.toString());
        }
    }
}
