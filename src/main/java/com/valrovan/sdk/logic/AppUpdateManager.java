/*
 * Runs a diff update through one process-wide instance: downloadAndMerge reuses an APK already
 * built for the expected MD5, otherwise resumes the patch download, and when the download ends
 * merges the patch with the installed APK on the downloader's worker thread. mDownloading blocks a
 * second download while one runs and is cleared on success, on error or by cancelDownload;
 * mDownloader holds the running download so cancelDownload can pause it.
 */
package com.valrovan.sdk.logic;

import android.content.Context;

import com.valrovan.sdk.oknet.OkHttpDownloader;
import com.valrovan.sdk.so.PatchUtil;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.Md5Util;

import java.io.File;

/**
 * 差分更新（旧）: downloads a patch (resuming a broken download), builds the new APK from the
 * installed one with PatchUtil (bspatch), and checks the new APK's MD5. Callbacks come on a worker
 * thread.
 */
public class AppUpdateManager {
    private static final String TAG = "AppUpdateManager";
    private static AppUpdateManager sInstance;

    private volatile boolean mDownloading = false;
    private OkHttpDownloader.ProgressDownloader mDownloader;

    public interface ApkDownloadCallback {
        /** 0..100 */
        void onProgress(int progress);

        void onFailure(String msg);

        void onDownloadSuccess();

        void onMergeSuccess(String apkPath);
    }

    private AppUpdateManager() {
    }

    public static synchronized AppUpdateManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppUpdateManager();
        }
        return sInstance;
    }

    public boolean isDownloading() {
        return mDownloading;
    }

    /** Stops the download; what came so far stays, and the next download goes on from there. */
    public synchronized void cancelDownload() {
        if (mDownloader != null) {
            mDownloader.pause();
            mDownloader = null;
        }
        mDownloading = false;
    }

    /**
     * Prefers the app's external files dir, which is null when external storage is unavailable,
     * and falls back to the internal files dir; the folder is created if missing.
     */
    private static File updateDir(Context context) {
        File dir = context.getExternalFilesDir("update");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "update");
        }
        dir.mkdirs();
        return dir;
    }

    public synchronized void downloadAndMerge(final Context context, String patchUrl, final String newApkMd5,
                                              final ApkDownloadCallback callback) {
        if (mDownloading) {
            return;
        }
        File dir = updateDir(context);
        // The patch is named after the MD5 of its URL, so the same URL finds the same partial file
        // to resume; the APK is named after its expected MD5.
        final File patchFile = new File(dir, Md5Util.getMd5(patchUrl) + ".patch");
        final File newApk = new File(dir, newApkMd5 + ".apk");
        // An APK that already matches the expected MD5 is reported as both downloaded and merged
        // without any network call.
        if (Md5Util.checkMd5(newApk, newApkMd5)) {
            callback.onDownloadSuccess();
            callback.onMergeSuccess(newApk.getAbsolutePath());
            return;
        }
        // a patch file left by a broken download holds the bytes that came so far
        final long start = patchFile.isFile() ? patchFile.length() : 0;
        mDownloading = true;
        mDownloader = new OkHttpDownloader.ProgressDownloader(patchUrl, patchFile, new OkHttpDownloader.ProgressListener() {
            private long mTotal = -1;
            private int mLastProgress = -1;

            @Override
            public void onPreExecute(long contentLength) {
                // The total is the bytes already kept plus the bytes still to come, e.g. 1000 kept
                // and 3000 announced give 4000; an unknown length leaves -1 and no progress is
                // reported.
                mTotal = contentLength < 0 ? -1 : start + contentLength;
            }

            @Override
            public void update(long bytesRead, boolean done) {
                if (mTotal > 0) {
                    // With start 1000 and total 4000, 1000 new bytes give (1000 + 1000) * 100 /
                    // 4000 = 50; only a changed percentage reaches the callback.
                    int progress = (int) ((start + bytesRead) * 100 / mTotal);
                    if (progress != mLastProgress) {
                        mLastProgress = progress;
                        callback.onProgress(progress);
                    }
                }
                if (done) {
                    mDownloading = false;
                    callback.onDownloadSuccess();
                    merge(context, patchFile, newApk, newApkMd5, callback);
                }
            }

            @Override
            public void onError(String error) {
                mDownloading = false;
                callback.onFailure(error);
            }
        });
        mDownloader.download(start);
    }

    private void merge(Context context, File patchFile, File newApk, String newApkMd5, ApkDownloadCallback callback) {
        int result;
        try {
            result = PatchUtil.createPatch(AndroidUtil.getSourceDir(context), newApk.getAbsolutePath(),
                    patchFile.getAbsolutePath());
        } catch (Throwable e) {
            LogUtil.Info.e(TAG, "patch: " + e);
            result = -1;
        }
        // The patch is removed whether or not the merge worked, so a failed merge downloads the
        // whole patch again; a result of 0 still needs the MD5 check, and a mismatching APK is
        // deleted.
        patchFile.delete();
        if (result == 0 && Md5Util.checkMd5(newApk, newApkMd5)) {
            callback.onMergeSuccess(newApk.getAbsolutePath());
        } else {
            newApk.delete();
            callback.onFailure(result == 0 ? "md5 of the new apk does not match" : "patch failed: " + result);
        }
    }
}
