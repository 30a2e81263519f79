/*
 * Wraps a native patch routine: createPatch() loads ApkPatchLibrary on first use, then passes the
 * three file paths and returns the native int result.
 */
package com.valrovan.sdk.so;

import com.valrovan.sdk.util.plugin.NotProguard;

@NotProguard
public class PatchUtil {

    @NotProguard
    private static native int patch(String oldFile, String newFile, String patchFile);

    private static boolean isLoaded = false;//避免重复加载

    public static int createPatch(String oldFile, String newFile, String patchFile) {
        if (!isLoaded) {
            System.loadLibrary("ApkPatchLibrary");
            isLoaded = true;
        }
        return patch(oldFile, newFile, patchFile);
    }
}
