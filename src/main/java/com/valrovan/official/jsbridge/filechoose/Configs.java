/*
 * Gives the FileProvider authority for the app's file URIs, built only from the context's package
 * name.
 */
package com.valrovan.official.jsbridge.filechoose;

import android.content.Context;

/**
 * 文件选择配置
 */
public class Configs {

    // FileProvider authority后缀，清单中的provider须声明 ${applicationId}.fileprovider
    public static final String FILE_PROVIDER_SUFFIX = ".fileprovider";

    /**
     * FileProvider的authority：包名 + ".fileprovider"
     */
    public static String getFileProvider(Context context) {
        // For example, package a.b yields a.b.fileprovider.
        return context.getPackageName() + FILE_PROVIDER_SUFFIX;
    }
}
