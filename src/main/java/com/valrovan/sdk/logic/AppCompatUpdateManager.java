/*
 * Checks with the server for a newer app build, downloads it with resume support into the app's
 * private update folder, verifies it by MD5 and prompts install or restart through
 * CompatUpdateDialogActivity. checkUpdate fetches or reuses the response cached in
 * FusionSdkContext and hands it to parseUpdate, which fills the single DownloadTask and either
 * offers an already verified package or starts or confirms a download. The download listener
 * writes the received byte offset to a record file, and on completion complate checks the MD5 and
 * runs the matching InstallTask step. changeState records each step, and that state gates
 * checkUpdate and drives checkState.
 */
package com.valrovan.sdk.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.valrovan.activity.CompatUpdateDialogActivity;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.CheckCompatUpdateResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.oknet.OkHttpDownloader;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.so.PatchUtil;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.Md5Util;
import com.valrovan.sdk.util.ResourcesUtil;
import com.valrovan.sdk.vo.InitResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import org.json.JSONObject;

@SuppressLint("SdCardPath")
public class AppCompatUpdateManager {
    private static final String TAG = "AppCompatUpdateManager";
    /**
     * Codes 1 to 10 mark a flow that is in progress or finished, while the three-digit codes and
     * 999 mark failures; checkUpdate relies on that split.
     */
    public static final int STATE_ERROR = 999;
    public static final int STATE_CHECKING = 1;
    public static final int STATE_CHECK_FAIL = 101;
    public static final int STATE_CONFIRM = 2;
    public static final int STATE_INSTALL = 3;
    public static final int STATE_UPDATING = 4;
    public static final int STATE_DOWNLOAD_FAIL = 401;
    public static final int STATE_PAUSE = 5;
    public static final int STATE_LOADING = 6;
    public static final int STATE_LOAD_FAIL = 603;
    public static final int STATE_MD5_FAIL = 602;
    public static final int STATE_COMPLATE = 10;

    /**
     * Values of the server's update_type; NO_UPDATE is also compared with is_force and is_confirm.
     */
    public static final String NO_UPDATE = "0";
    public static final String PATCH_UPDATE = "1";
    public static final String DIFF_UPDATE = "2";
    public static final String FULL_UPDATE = "3";
    public static final String BROWSER_UPDATE = "4";
    /**
     * Bytes taken off a stored resume offset, so the last 10240 bytes before an interruption are
     * fetched again.
     */
    private static final long BREAK_POINT_LAGS = 10 * 1024L;
    /**
     * 3MB
     */
    private static final int DIFF_CONFIRM = 3 * 1024 * 1024;

    /**
     * Written from download callbacks as well as callers, hence volatile; 0 means no flow has
     * started yet.
     */
    private volatile int mUpdateState = 0;
    private static AppCompatUpdateManager sInstance;
    /**
     * Replaced on each parseUpdate; checkState reads its title, remark, md5 and fullUrl for the
     * dialogs it reopens.
     */
    private DownloadTask mDownloader;
    private CompatUpdateListener mUpdateListener;

    private AppCompatUpdateManager() {
    }

    /**
     * Returns md5.downloading, creating it empty when absent; it holds the 8-byte resume offset
     * that getBreakPoint reads. A failed create is only printed and the File is still returned.
     */
    private File getCacheFile(String fileName) {
        File file = getSavePathFile(fileName + ".downloading");

        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file;
    }

    /**
     * Lazily created without any locking.
     */
    public static AppCompatUpdateManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppCompatUpdateManager();
        }

        return sInstance;
    }

    /**
     * Builds name.suffix in the update folder and creates it empty if missing; for example ("abc",
     * "patch") gives abc.patch.
     */
    private File getSaveFile(String fileName, String suffix) {
        File file = getSavePathFile(fileName + "." + suffix);

        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file;
    }

    private File getSavePath() {
        //valrovan/update, in the app's own files: no other app can change a package there
        File file = new File(FusionSdkContext.initContext.getFilesDir(), "valrovan/update");
        file.mkdirs();
        return file;
    }

    /**
     * getName drops any directory part of name, so a value such as "../x.apk" still resolves to
     * x.apk inside the update folder.
     */
    private File getSavePathFile(String name) {
        return new File(getSavePath(), new File(name).getName());
    }

    /**
     * Moves to CONFIRM, copies the response into a new DownloadTask, reports is_update and
     * is_force through CallbackHandler, then branches on update_type.
     */
    private void parseUpdate(Context context, CheckCompatUpdateResponse rsp) {
        changeState(STATE_CONFIRM);

        mDownloader = new DownloadTask();
        mDownloader.context = context;
        mDownloader.md5 = rsp.data.getMd5();
        mDownloader.url = rsp.data.getUrl();
        mDownloader.length = rsp.data.getLength();
        mDownloader.title = rsp.data.getTitle();
        mDownloader.remark = rsp.data.getRemark();
        mDownloader.fullUrl = rsp.data.getFull_url();
        mDownloader.fullMd5 = rsp.data.getFull_md5();

        String updateType = rsp.data.getUpdate_type();
        // Only the exact string "1" makes the prompts forced.
        boolean forceUpdate = "1".equals(rsp.data.getIs_force()) ? true : false;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("is_update", "1");
            jsonObject.put("is_force", rsp.data.getIs_force());
            LogUtil.i(TAG, "CheckUpdate=" + jsonObject.toString());
            CallbackHandler.compatCallback("valrovan", "CheckUpdate", "checkUpdate", jsonObject);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //复用Task
        InstallTask task = new InstallTask();
        // md5.apk is the final installable file; for diff updates it is named after the patch md5
        // but holds the rebuilt package, which is why that branch checks it against fullMd5.
        task.context = context;
        task.file = getSavePathFile(mDownloader.md5 + ".apk");

        if (PATCH_UPDATE.equals(updateType)) {
            //下载资源包并安装
            mDownloader.patchUpdate();
        } else if (DIFF_UPDATE.equals(updateType)) {
            //若存在安装包且未损坏
            if (task.file.exists()) {
                if (task.checkMd5(mDownloader.fullMd5)) {
                    changeState(STATE_INSTALL);
                    CompatUpdateDialogActivity.showInstallDialog(context,
                            mDownloader.title,
                            mDownloader.remark,
                            forceUpdate,
                            task.file.getAbsolutePath());
                    return;
                } else {
                    // A stale or corrupt package is deleted and the flow goes on to a fresh
                    // download.
                    changeState(STATE_MD5_FAIL);
                    task.file.delete();
                }
            }

            //弹框询问是否使用流量更新
            if (mDownloader.length >= DIFF_CONFIRM
                    && !NO_UPDATE.equals(rsp.data.getIs_confirm())) {
                CompatUpdateDialogActivity.showConfirmDialog(context,
                        DIFF_UPDATE,
                        mDownloader.title,
                        mDownloader.remark,
                        forceUpdate,
                        mDownloader.fullUrl);
            } else {
                mDownloader.diffUpdate();
            }
        } else if (FULL_UPDATE.equals(updateType)) {
            //下载安装包并安装
            //若存在安装包且未损坏
            if (task.file.exists()) {
                if (task.checkMd5(mDownloader.md5)) {
                    changeState(STATE_INSTALL);
                    CompatUpdateDialogActivity.showInstallDialog(context,
                            mDownloader.title,
                            mDownloader.remark,
                            forceUpdate,
                            task.file.getAbsolutePath());
                    return;
                } else {
                    changeState(STATE_MD5_FAIL);
                    task.file.delete();
                }
            }

            // Full packages ask for confirmation whenever is_confirm is not "0", whatever their
            // size.
            if (!NO_UPDATE.equals(rsp.data.getIs_confirm())) {
                //询问是否使用流量更新
                CompatUpdateDialogActivity.showConfirmDialog(context,
                        FULL_UPDATE,
                        mDownloader.title,
                        mDownloader.remark,
                        forceUpdate,
                        mDownloader.fullUrl);
            } else {
                //直接更新
                mDownloader.fullUpdate();
            }
        } else if (BROWSER_UPDATE.equals(updateType)) {
            // Browser updates start no download here; the dialog receives the full URL.
            CompatUpdateDialogActivity.showConfirmDialog(context,
                    BROWSER_UPDATE,
                    mDownloader.title,
                    mDownloader.remark,
                    forceUpdate,
                    mDownloader.fullUrl);
        } else {
            //不更新
            FusionSdkContext.checkCompatUpdateRsp.data.setIs_force(NO_UPDATE);
        }
    }

    /**
     * The listener is called synchronously on the thread that changed the state, including from
     * download callbacks.
     */
    public void changeState(int state) {
        mUpdateState = state;
        LogUtil.Info.i(TAG, "changeState=" + mUpdateState);

        if (mUpdateListener != null) {
            mUpdateListener.onStateChanged(mUpdateState);
        }
    }

    /**
     * 强制更新时按当前状态重新提示, 返回true表示可继续
     */
    public boolean checkState(final Context context) {
        // Returns true when no response is cached or is_force is "0". Otherwise it reopens the
        // dialog that fits the state and update type, always as forced, and returns false even
        // when no dialog fits, as in CONFIRM or PAUSE.
        if (FusionSdkContext.checkCompatUpdateRsp != null
                && !FusionSdkContext.checkCompatUpdateRsp.data.getIs_force().equals(NO_UPDATE)) {
            String updateType = FusionSdkContext.checkCompatUpdateRsp.data.getUpdate_type();

            if (mUpdateState == STATE_COMPLATE) {
                if (PATCH_UPDATE.equals(updateType)) {
                    Toast.makeText(context,
                            ResourcesUtil.get().getResources()
                                    .getString(ResourcesUtil.get().getString("lnfusion_update_restart")),
                            Toast.LENGTH_SHORT).show();
                    // new Handler() binds to the calling thread's Looper, so this path needs a
                    // Looper thread such as the main one; the restart follows the toast after 2000
                    // ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AndroidUtil.restartSelf(context);
                        }
                    }, 2000L);
                } else if (DIFF_UPDATE.equals(updateType)) {
                    // Diff and full updates both end in md5.apk, so both reopen the install dialog
                    // for that file.
                    CompatUpdateDialogActivity.showInstallDialog(context,
                            mDownloader.title,
                            mDownloader.remark,
                            true,
                            getSaveFile(mDownloader.md5, "apk").getAbsolutePath());
                } else if (FULL_UPDATE.equals(updateType)) {
                    CompatUpdateDialogActivity.showInstallDialog(context,
                            mDownloader.title,
                            mDownloader.remark,
                            true,
                            getSaveFile(mDownloader.md5, "apk").getAbsolutePath());
                } else if (BROWSER_UPDATE.equals(updateType)) {
                    CompatUpdateDialogActivity.showConfirmDialog(context,
                            BROWSER_UPDATE,
                            mDownloader.title,
                            mDownloader.remark,
                            true,
                            mDownloader.fullUrl);
                }
            } else if (mUpdateState == STATE_UPDATING
                    || mUpdateState == STATE_DOWNLOAD_FAIL
                    || mUpdateState == STATE_LOADING
                    || mUpdateState == STATE_LOAD_FAIL
                    || mUpdateState == STATE_MD5_FAIL
                    || mUpdateState == STATE_ERROR) {
                // Any unfinished or failed download reopens the update dialog with force set.
                CompatUpdateDialogActivity.showUpdateDialog(context,
                        updateType,
                        mDownloader.title,
                        mDownloader.remark,
                        true,
                        mDownloader.fullUrl);
            }
            return false;
        }
        return true;
    }

    /**
     * 检查更新
     */
    @SuppressWarnings("deprecation")
    public void checkUpdate(final Context context) {
        // Does nothing before init has produced a result, or when init reports no update.
        if (FusionSdkContext.initResult == null) {
            return;
        }

        if (!FusionSdkContext.initResult.isUpdate()) {
            return;
        }

        //拦截状态
        if (mUpdateState > 0 && mUpdateState <= 10) {
            return;
        }

        // A response cached by an earlier check is parsed again instead of asking the server.
        if (FusionSdkContext.checkCompatUpdateRsp != null) {
            parseUpdate(context, FusionSdkContext.checkCompatUpdateRsp);
        } else {
            OkHttpAsyncTask<CheckCompatUpdateResponse> asyncTask = new OkHttpAsyncTask<>(new IResponse<CheckCompatUpdateResponse>() {
                @Override
                public void onStart() {
                    changeState(STATE_CHECKING);
                }

                @Override
                public void onError(ValroVanFusionException error) {
                    changeState(STATE_CHECK_FAIL);
                }

                @Override
                public void onComplete(CheckCompatUpdateResponse rsp) {
                    // Cached before parsing so checkState and later checkUpdate calls see it.
                    FusionSdkContext.checkCompatUpdateRsp = rsp;
                    parseUpdate(context, rsp);
                }
            }, CheckCompatUpdateResponse.class, context);
            asyncTask.setCancelAble(false);
            // The request carries the current network type.
            asyncTask.execute(NetMsgHandler.createAppCompatUpdateCheckRequest(context,
                    AndroidUtil.getNetWorkType(context)));
        }
    }

    public DownloadTask getDownloader() {
        return mDownloader;
    }

    public int getState() {
        return mUpdateState;
    }

    public void setUpdateListener(CompatUpdateListener mUpdateListener) {
        this.mUpdateListener = mUpdateListener;
    }

    class InstallTask {
        Context context;
        File file;

        public boolean checkMd5(String md5) {
            // True only when Md5Util finds that the file's MD5 matches md5.
            return Md5Util.checkMd5(file, md5);
        }

        /**
         * Combines the installed app's source package and the downloaded patch file into md5.apk
         * through PatchUtil, treating 0 as success, then verifies the result against the
         * full-package md5 it is given.
         */
        public void loadDiff(String md5) {
            changeState(STATE_LOADING);

            String oldFilePath = AndroidUtil.getSourceDir(context);
            String fileName = file.getName();
            String name = fileName.substring(0, fileName.lastIndexOf("."));
            File newFile = getSaveFile(name, "apk");
            String newFilePath = newFile.getAbsolutePath();
            String patchFilePath = file.getAbsolutePath();

            int result = PatchUtil.createPatch(oldFilePath, newFilePath, patchFilePath);

            if (result != 0 || !newFile.exists()) {
                changeState(STATE_LOAD_FAIL);
                newFile.delete();
            } else {
                if (Md5Util.checkMd5(newFile, md5)) {
                    changeState(STATE_COMPLATE);
                } else {
                    changeState(STATE_MD5_FAIL);
                    newFile.delete();
                }
            }

            // The patch file is removed on success and on failure alike, so a failure means
            // downloading it again.
            file.delete();
        }

        /**
         * Renames md5.source to md5.apk, the file name the install dialogs use.
         */
        public void loadFull() {
            changeState(STATE_LOADING);

            String fileName = file.getName();
            String name = fileName.substring(0, fileName.lastIndexOf("."));
            File newFile = getSaveFile(name, "apk");
            file.renameTo(newFile);

            changeState(STATE_COMPLATE);
            file.delete();
        }

        /**
         * Nothing is rebuilt for patch updates: the state goes straight through LOADING to
         * COMPLATE and the downloaded file is removed, after which checkState offers a restart.
         */
        public void loadPatch() {
            changeState(STATE_LOADING);
            changeState(STATE_COMPLATE);
            file.delete();
        }
    }

    public class DownloadTask {
        Context context;
        String url;
        String title;
        String remark;
        String md5;
        String fullUrl;
        String fullMd5;
        long length;
        OkHttpDownloader.ProgressDownloader downloader;

        /**
         * Reads the first 8 bytes of the record as a long and steps back BREAK_POINT_LAGS.
         * Example: 50000 gives 39760, 4000 gives 0, and an empty or unreadable record also gives
         * 0.
         */
        private long getBreakPoint(File record) {
            long point = 0;
            FileInputStream is = null;
            try {
                is = new FileInputStream(record);
                int length = (int) record.length();
                byte[] buffer = new byte[length];
                is.read(buffer);
                ByteBuffer bb = ByteBuffer.allocate(length);
                bb.put(buffer);
                bb.flip();
                point = bb.getLong();
                point -= BREAK_POINT_LAGS;
                if (point < 0) {
                    point = 0;
                }
            } catch (Exception e) {
                point = 0;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }

            return point;
        }

        /**
         * Builds the listener that keeps md5.downloading updated with the absolute byte count and
         * finishes through complate.
         */
        private OkHttpDownloader.ProgressListener getDefaultProgressListener(final File save,
                                                                             final String updateType,
                                                                             final long breakPoint) {
            return new OkHttpDownloader.ProgressListener() {
                private RandomAccessFile cRandomFile;

                private void writeBreakpoint(long value) {
                    try {
                        cRandomFile.seek(0);
                        cRandomFile.writeLong(value);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                private void closeBreakpoint() {
                    try {
                        if (cRandomFile != null) {
                            cRandomFile.close();
                        }
                    } catch (Exception ex) {
                    }
                }

                @Override
                public void onPreExecute(long contentLength) {
                    try {
                        if (cRandomFile == null) {
                            File cacheFile = AppCompatUpdateManager.this.getCacheFile(DownloadTask.this.md5);
                            // "rwd" makes each offset write reach storage synchronously, so an
                            // interrupted process leaves the last written offset behind.
                            cRandomFile = new RandomAccessFile(cacheFile, "rwd");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void update(long bytesRead, boolean done) {
                    // bytesRead counts from the resume point, so adding breakPoint gives the
                    // position in the whole file; for example 1000 bytes read after a resume at
                    // 39760 reports 40760.
                    long value = bytesRead + breakPoint;

                    if (done) {
                        // The record is closed before complate deletes it.
                        closeBreakpoint();
                        DownloadTask.this.complate(updateType, save);
                    } else {
                        if (AppCompatUpdateManager.this.mUpdateListener != null) {
                            AppCompatUpdateManager.this.mUpdateListener.onDownloadProgress(value, DownloadTask.this.length);
                        }

                        writeBreakpoint(value);
                    }

                    LogUtil.Data.i("AppCompatUpdateManager", "downloading: " + value);
                }

                @Override
                public void onError(String error) {
                    AppCompatUpdateManager.this.changeState(STATE_DOWNLOAD_FAIL);
                    closeBreakpoint();
                }
            };
        }

        /**
         * Deletes the resume record first, so a later download of the same md5 starts from 0. It
         * then verifies save against md5 and hands it to the install step for its type; a mismatch
         * sets MD5_FAIL and deletes save.
         */
        public void complate(String updateType, File save) {
            AppCompatUpdateManager.this.getCacheFile(md5).delete();

            //安装逻辑
            InstallTask task = new InstallTask();
            task.context = context;
            task.file = save;

            if (task.checkMd5(md5)) {
                if (FULL_UPDATE.equals(updateType)) {
                    task.loadFull();
                } else if (DIFF_UPDATE.equals(updateType)) {
                    task.loadDiff(fullMd5);
                } else if (PATCH_UPDATE.equals(updateType)) {
                    task.loadPatch();
                }
            } else {
                changeState(STATE_MD5_FAIL);
                save.delete();
            }
        }

        public void diffUpdate() {
            changeState(STATE_UPDATING);

            // Patch data is saved as md5.patch, and the download resumes at the recorded offset.
            File saveFile = getSaveFile(md5, "patch");
            long breakPoint = getBreakPoint(getCacheFile(md5));
            OkHttpDownloader.ProgressListener listener = getDefaultProgressListener(saveFile, DIFF_UPDATE, breakPoint);
            downloader = new OkHttpDownloader.ProgressDownloader(url, saveFile, listener);

            if (saveFile.length() == length
                    && !AppCompatUpdateManager.this.getCacheFile(md5).exists()) {
                complate(DIFF_UPDATE, saveFile);
            } else {
                downloader.download(breakPoint);
            }
        }

        public void fullUpdate() {
            changeState(STATE_UPDATING);

            // The .source suffix keeps a downloaded full package apart from the md5.apk that
            // loadFull renames it to.
            File saveFile = getSaveFile(md5, "source");
            long breakPoint = getBreakPoint(getCacheFile(md5));
            OkHttpDownloader.ProgressListener listener = getDefaultProgressListener(saveFile, FULL_UPDATE, breakPoint);
            downloader = new OkHttpDownloader.ProgressDownloader(url, saveFile, listener);

            if (saveFile.length() == length
                    && !AppCompatUpdateManager.this.getCacheFile(md5).exists()) {
                complate(FULL_UPDATE, saveFile);
            } else {
                downloader.download(breakPoint);
            }
        }

        public void patchUpdate() {
            changeState(STATE_UPDATING);

            // Resource packages for patch updates are saved directly as md5.apk.
            File saveFile = getSaveFile(md5, "apk");
            long breakPoint = getBreakPoint(getCacheFile(md5));
            OkHttpDownloader.ProgressListener listener = getDefaultProgressListener(saveFile, PATCH_UPDATE, breakPoint);
            downloader = new OkHttpDownloader.ProgressDownloader(url, saveFile, listener);

            if (saveFile.length() == length
                    && !AppCompatUpdateManager.this.getCacheFile(md5).exists()) {
                complate(PATCH_UPDATE, saveFile);
            } else {
                downloader.download(breakPoint);
            }
        }

        public void browserUpdate(String url) {
            // Opens url in a viewer app through an ACTION_VIEW intent started from the task's
            // context.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }

        public void pause() {
            // Stops the current transfer and sets PAUSE; the record keeps the last offset, so
            // calling an update method again resumes from it less 10240 bytes.
            downloader.pause();
            AppCompatUpdateManager.this.changeState(STATE_PAUSE);
        }
    }

    /**
     * current includes the resumed offset, and total is the length the server reported.
     */
    public interface CompatUpdateListener {
        void onDownloadProgress(long current, long total);

        void onStateChanged(int state);
    }
}
