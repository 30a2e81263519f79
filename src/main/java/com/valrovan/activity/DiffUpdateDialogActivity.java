/*
 * Shows a patch-based update prompt. A static launcher puts the new APK's md5, the patch URL,
 * remark text and a force flag into extras, and onCreate builds the dialog from them. The update
 * button toggles between starting AppUpdateManager.downloadAndMerge and cancelling a running
 * download. Download callbacks become Messages for mHandler, which moves the progress bar, reports
 * failures, locks the button once the download ends and opens the installer when the merge yields
 * the new APK. Force update blocks the back key and makes exit leave the app.
 */
package com.valrovan.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.sdk.logic.AppUpdateManager;
import com.valrovan.sdk.logic.AppUpdateManager.ApkDownloadCallback;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.StringUtils;

/**
 * Drives the AppUpdateManager singleton directly; the only state kept here besides views is the
 * force flag, and download state lives in the manager.
 */
@Deprecated
public class DiffUpdateDialogActivity extends BaseActivity {
    private static final String TAG = DiffUpdateDialogActivity.class.getSimpleName();
    private static final String NEW_APK_MD5 = "new_apk_md5", REMARK = "remark", PATCH_URL = "patch_url", FORCE_UPDATE = "force_update";
    /**
     * The message kind travels in arg1 rather than what; arg2 carries a progress value and obj an
     * error text or APK path.
     */
    private static final int MSG_UPDATE_PROGRESS = 1, MSG_DOWNLOAD_FAIL = 2, MSG_DOWNLOAD_SUCC = 3, MSG_MERGE_SUCC = 4;
    private TextView mTitleTxt, mContentTxt;
    private Button mExitBtn, mUpdateBtn;
    private ProgressBar mProgressBar;
    private boolean mForceUpdate;

    @Override
    public void onBackPressed() {
        if (mForceUpdate) {
        } else {
            super.onBackPressed();
        }
    }

    public static void showDiffUpdateDialog(Context ctx, String newApkMD5, String patchUrl,
                                            String remarks, boolean forceUpdate) {
        Intent intent = new Intent(ctx, DiffUpdateDialogActivity.class);
        intent.putExtra(NEW_APK_MD5, newApkMD5);
        intent.putExtra(PATCH_URL, patchUrl);
        intent.putExtra(REMARK, remarks);
        intent.putExtra(FORCE_UPDATE, forceUpdate);
        ctx.startActivity(intent);
    }

    /**
     * Stops the shared download and restores the submit label, so the next tap starts
     * downloadAndMerge again; the bar's visibility is left as it is.
     */
    private void hideUpdateProgress() {
        AppUpdateManager.getInstance().cancelDownload();
        mUpdateBtn.setText(string("lnfusion_update_submit"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("lnfusion_update_layout"));
        mTitleTxt = findViewById(id("lnfusion_diffupdate_title_txt"));
        mContentTxt = findViewById(id("lnfusion_diffupdate_content_txt"));
        mExitBtn = findViewById(id("lnfusion_diffupdate_exit_btn"));
        mUpdateBtn = findViewById(id("lnfusion_diffupdate_ok_btn"));
        mProgressBar = findViewById(id("lnfusion_diffupdate_progressbar"));
        final String newApkMd5 = getIntent().getStringExtra(NEW_APK_MD5);
        final String patchUrl = getIntent().getStringExtra(PATCH_URL);
        String remark = getIntent().getStringExtra(REMARK);
        mForceUpdate = getIntent().getBooleanExtra(FORCE_UPDATE, false);
        mContentTxt.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        // The title always comes from the notice resource, and the launcher's remark text goes
        // into the content view.
        String title = string("lnfusion_update_notice");
        mTitleTxt.setText(title);
        if (!StringUtils.isEmpty(remark)) {
            mContentTxt.setMovementMethod(LinkMovementMethod.getInstance());
            mContentTxt.setVisibility(View.VISIBLE);
            mContentTxt.setText(Html.fromHtml(remark));
        }
        if (!StringUtils.isEmpty(title)) {
            mTitleTxt.setMovementMethod(LinkMovementMethod.getInstance());
            mTitleTxt.setText(Html.fromHtml(title));
        }
        mExitBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mForceUpdate) {
                    // On API levels above ECLAIR_MR1 the app is sent to the home screen and the
                    // process ends through System.exit; older levels use
                    // ActivityManager.restartPackage instead.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        System.exit(0);
                    } else {
                        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                        am.restartPackage(getPackageName());
                    }
                } else {
                    finish();
                }
            }
        });
        mUpdateBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The bar is shown before the running check, so it stays visible after a pause tap
                // too.
                mProgressBar.setVisibility(View.VISIBLE);
                // A tap during a running download acts as pause, cancelling it and returning
                // without starting a new one.
                if (AppUpdateManager.getInstance().isDownloading()) {
                    hideUpdateProgress();
                    return;
                }
                mUpdateBtn.setText(string("lnfusion_update_pause"));
                AppUpdateManager.getInstance().downloadAndMerge(
                        DiffUpdateDialogActivity.this,
                        patchUrl,
                        newApkMd5,
                        new ApkDownloadCallback() {
                            @Override
                            public void onProgress(int progress) {
                                // Callbacks only post Messages to mHandler and never touch views,
                                // so they can run on the download thread.
                                Message msg = new Message();
                                msg.arg1 = MSG_UPDATE_PROGRESS;
                                msg.arg2 = progress;
                                mHandler.sendMessage(msg);
                            }

                            @Override
                            public void onFailure(String error) {
                                Message msg = new Message();
                                msg.arg1 = MSG_DOWNLOAD_FAIL;
                                msg.obj = error;
                                mHandler.sendMessage(msg);
                            }

                            @Override
                            public void onDownloadSuccess() {
                                Message msg = new Message();
                                msg.arg1 = MSG_DOWNLOAD_SUCC;
                                mHandler.sendMessage(msg);
                            }

                            @Override
                            public void onMergeSuccess(String apkPath) {
                                Message msg = new Message();
                                msg.arg1 = MSG_MERGE_SUCC;
                                msg.obj = apkPath;
                                mHandler.sendMessage(msg);
                            }
                        });
            }
        });
    }

    /**
     * The handler is built during construction on the main thread, so the no-argument Handler
     * binds to the main looper and every message runs on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case MSG_UPDATE_PROGRESS:
                    int progress = msg.arg2;
                    if (mProgressBar != null) {
                        mProgressBar.setProgress(progress);
                    }
                    break;
                case MSG_DOWNLOAD_FAIL:
                    // A failure cancels the download, resets the button and shows the error text
                    // passed to onFailure.
                    hideUpdateProgress();
                    Toast.makeText(DiffUpdateDialogActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_DOWNLOAD_SUCC:
                    // Between download and merge, the button's listener is replaced by one that
                    // only shows a notice, which removes the pause action.
                    mUpdateBtn.setText(string("lnfusion_update_prepare_title"));
                    mUpdateBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(DiffUpdateDialogActivity.this, string("lnfusion_update_prepare"), Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
                case MSG_MERGE_SUCC:
                    final String newApkPath = (String) msg.obj;
                    // The installer opens as soon as the merge yields the APK path, and the button
                    // is relabeled to reopen it with that same path.
                    AndroidUtil.installApk(DiffUpdateDialogActivity.this, newApkPath);
                    mUpdateBtn.setText(string("lnfusion_update_start"));
                    mUpdateBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AndroidUtil.installApk(DiffUpdateDialogActivity.this, newApkPath);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

}
