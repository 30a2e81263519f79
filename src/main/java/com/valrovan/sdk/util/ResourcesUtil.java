package com.valrovan.sdk.util;

import android.content.Context;

import com.valrovan.sdk.common.FusionSdkContext;

/**
 * 按名称查找资源: the official ResourcesUtil under this package's name (same context and language).
 * Before anything set it up, it looks in the fusion SDK's activity.
 */
public class ResourcesUtil extends com.valrovan.official.util.ResourcesUtil {
    private static ResourcesUtil sInstance;

    protected ResourcesUtil() {
    }

    /**
     * Synchronized so two threads cannot each create an instance.
     */
    public static synchronized ResourcesUtil get() {
        if (sInstance == null) {
            sInstance = new ResourcesUtil();
        }
        return sInstance;
    }

    @Override
    protected Context context() {
        // Set up lazily only while no context exists; a context set earlier is never replaced.
        if (sContext == null && FusionSdkContext.initContext != null) {
            init(FusionSdkContext.initContext);
        }
        return super.context();
    }
}
