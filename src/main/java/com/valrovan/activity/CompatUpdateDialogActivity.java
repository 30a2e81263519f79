/*
 * Shows an app-update dialog in one of three modes, confirm, download progress or install, picked
 * by a dialog-type extra that the static show...Dialog launchers set. onCreate copies the extras
 * into fields, renders the title and content as HTML, and hands off to showConfirm, showUpdate or
 * showInstall, which set up the two buttons. In update mode a listener is registered on the
 * AppCompatUpdateManager singleton. Its state callbacks are posted to the UI thread and routed by
 * update type to selectPatchState, selectDiffState or selectFullState. Each of those first lets
 * selectCommonState handle failure states. The force-update flag blocks the back key and turns the
 * negative button into exiting the app.
 */
package com.valrovan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrovan.sdk.logic.AppCompatUpdateManager;
import com.valrovan.sdk.logic.AppCompatUpdateManager.CompatUpdateListener;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.StringUtils;

/**
 * One activity whose layout is switched between the confirm, progress and install screens; each
 * launcher starts it with a fresh Intent, so all of its setup comes from extras read once in
 * onCreate.
 */
public class CompatUpdateDialogActivity extends BaseActivity {

    /**
     * Intent extra keys shared by the launchers and onCreate; EXTRA_PATH is set only by
     * showInstallDialog and EXTRA_UPDATE_TYPE only by the confirm and update launchers, so the
     * other modes read null for them.
     */
    private static final String EXTRA_DIALOG_TYPE = "extra_dialog_type", EXTRA_UPDATE_TYPE = "extra_update_type", EXTRA_TITLE = "extra_title",
            EXTRA_CONTENT = "extra_content", EXTRA_PATH = "extra_path", EXTRA_URL = "extra_url", EXTRA_FORCE_UPDATE = "force_update";
    private TextView mTitleTxt, mContentTxt, mProgressTxt, mNoticeTxt;
    private WebView mContentWeb;
    private LinearLayout mControlLayout;
    private ProgressBar mProgressBar;
    private Button mNoBtn, mYesBtn;
    private AppCompatUpdateManager mManager;
    /**
     * Copies of the launch extras; mUpdateType is compared with the manager's type constants to
     * choose both the state handler and the downloader method a button calls.
     */
    private String mDialogType, mUpdateType, mTitle, mContent, mPath, mBrowserUrl;
    private boolean mForceUpdate;

    @Override
    public void onBackPressed() {
        if (mForceUpdate) {
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handles the failure states shared by every update type and returns true when it took the
     * state, so the per-type handler stops there; false leaves progress and completion states to
     * the caller.
     */
    private boolean selectCommonState(int state) {
        // 602: md5 check failed, 603: install failed
        if (state == AppCompatUpdateManager.STATE_LOAD_FAIL
                || state == AppCompatUpdateManager.STATE_MD5_FAIL) {
            mProgressBar.setVisibility(View.GONE);
            mProgressTxt.setVisibility(View.GONE);
            mNoticeTxt.setVisibility(View.VISIBLE);
            // STATE_MD5_FAIL shows the md5 notice, and STATE_LOAD_FAIL falls through to the
            // install-failure text.
            mNoticeTxt.setText(string(state == AppCompatUpdateManager.STATE_MD5_FAIL ? "lnfusion_update_md5_fail" : "lnfusion_update_install_fail"));
            mYesBtn.setVisibility(View.VISIBLE);
            mYesBtn.setText(string("lnfusion_update_retry"));
            mYesBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This retry starts again from a fresh update check rather than reissuing the
                    // download.
                    mManager.checkUpdate(CompatUpdateDialogActivity.this);
                }
            });
            mNoBtn.setVisibility(View.VISIBLE);
            mNoBtn.setText(string("lnfusion_update_ok"));
            mNoBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AndroidUtil.exitApp(CompatUpdateDialogActivity.this);
                }
            });
            return true;
        } else if (state == AppCompatUpdateManager.STATE_DOWNLOAD_FAIL
                || state == AppCompatUpdateManager.STATE_ERROR) {
            // network failure states
            mNoticeTxt.setVisibility(View.VISIBLE);
            mNoticeTxt.setText(string("lnfusion_update_network_fail"));
            mProgressBar.setVisibility(View.GONE);
            mProgressTxt.setVisibility(View.GONE);
            mYesBtn.setVisibility(View.VISIBLE);
            mYesBtn.setText(string("lnfusion_update_retry"));
            mYesBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The network retry reissues the same kind of download the dialog was opened
                    // for; an update type that matches none of the three constants makes the
                    // button do nothing.
                    if (mUpdateType.equals(AppCompatUpdateManager.PATCH_UPDATE)) {
                        mManager.getDownloader().patchUpdate();
                    } else if (mUpdateType.equals(AppCompatUpdateManager.DIFF_UPDATE)) {
                        mManager.getDownloader().diffUpdate();
                    } else if (mUpdateType.equals(AppCompatUpdateManager.FULL_UPDATE)) {
                        mManager.getDownloader().fullUpdate();
                    }
                }
            });
            mNoBtn.setVisibility(View.VISIBLE);
            mNoBtn.setText(string("lnfusion_update_exit"));
            mNoBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AndroidUtil.exitApp(CompatUpdateDialogActivity.this);
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Renders non-failure states for a diff update: the bar and percentage stay visible and the
     * negative button always exits. While the download runs, the yes button offers a browser
     * download when a URL was passed.
     */
    private void selectDiffState(int state) {
        if (selectCommonState(state)) {
            return;
        }
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressTxt.setVisibility(View.VISIBLE);
        mNoticeTxt.setVisibility(View.GONE);
        mNoBtn.setVisibility(View.VISIBLE);
        mNoBtn.setText(string("lnfusion_update_exit"));
        mNoBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtil.exitApp(CompatUpdateDialogActivity.this);
            }
        });
        if (state == AppCompatUpdateManager.STATE_UPDATING || state == AppCompatUpdateManager.STATE_LOADING) {
            // A null or empty URL hides the browser fallback, because browserUpdate would have
            // nothing to open.
            if (StringUtils.isEmpty(mBrowserUrl)) {
                mYesBtn.setVisibility(View.GONE);
            } else {
                mYesBtn.setVisibility(View.VISIBLE);
                mYesBtn.setText(string("lnfusion_update_downloadfull"));
                mYesBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mManager.getDownloader().browserUpdate(mBrowserUrl);
                    }
                });
            }
        } else if (state == AppCompatUpdateManager.STATE_COMPLATE) {
            // On completion the manager re-evaluates its state before the dialog closes, which
            // hands control back to the update flow.
            mManager.checkState(this);
            finish();
        }
    }

    /**
     * Mirrors selectDiffState for full updates and uses the browser-download label for the
     * fallback button.
     */
    private void selectFullState(int state) {
        if (selectCommonState(state)) {
            return;
        }
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressTxt.setVisibility(View.VISIBLE);
        mNoticeTxt.setVisibility(View.GONE);
        mYesBtn.setVisibility(View.VISIBLE);
        mNoBtn.setVisibility(View.VISIBLE);
        mNoBtn.setText(string("lnfusion_update_exit"));
        mNoBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtil.exitApp(CompatUpdateDialogActivity.this);
            }
        });
        if (state == AppCompatUpdateManager.STATE_UPDATING || state == AppCompatUpdateManager.STATE_LOADING) {
            if (StringUtils.isEmpty(mBrowserUrl)) {
                mYesBtn.setVisibility(View.GONE);
            } else {
                mYesBtn.setVisibility(View.VISIBLE);
                mYesBtn.setText(string("lnfusion_update_downloadBrowser"));
                mYesBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mManager.getDownloader().browserUpdate(mBrowserUrl);
                    }
                });
            }
        } else if (state == AppCompatUpdateManager.STATE_COMPLATE) {
            mManager.checkState(this);
            finish();
        }
    }

    /**
     * While a patch runs, both buttons are hidden and only a notice and progress are shown, so the
     * screen changes again only on a failure or completion state.
     */
    private void selectPatchState(int state) {
        if (selectCommonState(state)) {
            return;
        }
        if (state == AppCompatUpdateManager.STATE_UPDATING || state == AppCompatUpdateManager.STATE_LOADING) {
            mYesBtn.setVisibility(View.GONE);
            mNoBtn.setVisibility(View.GONE);
            mNoticeTxt.setVisibility(View.VISIBLE);
            mNoticeTxt.setText(string("lnfusion_update_updating"));
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressTxt.setVisibility(View.VISIBLE);
        } else if (state == AppCompatUpdateManager.STATE_COMPLATE) {
            // Re-evaluates the manager state with the application context, then closes the dialog.
            mManager.checkState(getApplicationContext());
            finish();
        }
    }

    /**
     * Asks whether to start the update; nothing is downloading yet, so progress and notice are
     * hidden.
     */
    private void showConfirm() {
        mProgressBar.setVisibility(View.GONE);
        mProgressTxt.setVisibility(View.GONE);
        mNoticeTxt.setVisibility(View.GONE);
        mYesBtn.setVisibility(View.VISIBLE);
        mNoBtn.setVisibility(View.VISIBLE);
        mYesBtn.setText(string("lnfusion_update_submit"));
        // Force update turns the negative button into exit; otherwise cancel marks the manager's
        // state complete and closes, so the flow goes on without updating.
        mNoBtn.setText(string(mForceUpdate ? "lnfusion_update_exit" : "lnfusion_update_cancel"));
        mNoBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mForceUpdate) {
                    AndroidUtil.exitApp(getApplicationContext());
                } else {
                    mManager.changeState(AppCompatUpdateManager.STATE_COMPLATE);
                    finish();
                }
            }
        });
        mYesBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Diff and full updates start the download and close this dialog, while a browser
                // update hands the URL to the downloader and leaves the dialog open.
                if (mUpdateType.equals(AppCompatUpdateManager.DIFF_UPDATE)) {
                    mManager.getDownloader().diffUpdate();
                    finish();
                } else if (mUpdateType.equals(AppCompatUpdateManager.FULL_UPDATE)) {
                    mManager.getDownloader().fullUpdate();
                    finish();
                    // finish() only schedules destruction, so this activity is still usable as the
                    // context for re-checking the manager's state.
                    AppCompatUpdateManager.getInstance().checkState(CompatUpdateDialogActivity.this);
                } else if (mUpdateType.equals(AppCompatUpdateManager.BROWSER_UPDATE)) {
                    mManager.getDownloader().browserUpdate(mBrowserUrl);
                }
            }
        });
    }

    /**
     * Opens the confirm screen; url is used by the browser-update branch of the yes button.
     */
    public static void showConfirmDialog(Context ctx, String updateType, String title, String content, boolean forceUpdate, String url) {
        Intent intent = new Intent(ctx, CompatUpdateDialogActivity.class);
        intent.putExtra(EXTRA_DIALOG_TYPE, "confirm");
        intent.putExtra(EXTRA_UPDATE_TYPE, updateType);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_FORCE_UPDATE, forceUpdate);
        intent.putExtra(EXTRA_URL, url);
        ctx.startActivity(intent);
    }

    /**
     * Install screen for a package already at mPath; the yes button can be tapped again to reopen
     * the installer with the same path.
     */
    private void showInstall() {
        mProgressBar.setVisibility(View.GONE);
        mProgressTxt.setVisibility(View.GONE);
        mNoticeTxt.setVisibility(View.GONE);
        mYesBtn.setVisibility(View.VISIBLE);
        mYesBtn.setText(string("lnfusion_update_install"));
        mYesBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtil.installApk(CompatUpdateDialogActivity.this, mPath);
            }
        });
        mNoBtn.setVisibility(View.VISIBLE);
        mNoBtn.setText(string(mForceUpdate ? "lnfusion_update_exit" : "lnfusion_update_cancel"));
        mNoBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mForceUpdate) {
                    AndroidUtil.exitApp(getApplicationContext());
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Opens the install screen; path is passed unchanged to AndroidUtil.installApk when yes is
     * tapped.
     */
    public static void showInstallDialog(Context ctx, String title, String content, boolean forceUpdate, String path) {
        Intent intent = new Intent(ctx, CompatUpdateDialogActivity.class);
        intent.putExtra(EXTRA_DIALOG_TYPE, "install");
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_FORCE_UPDATE, forceUpdate);
        intent.putExtra(EXTRA_PATH, path);
        ctx.startActivity(intent);
    }

    /**
     * Subscribes to the shared manager so that download progress and state changes drive this
     * screen.
     */
    private void showUpdate() {
        CompatUpdateListener listener = new CompatUpdateListener() {
            @Override
            public void onDownloadProgress(final long progress, final long totle) {
                // Each callback is posted to the UI thread before it touches views, so the
                // listener can be called from any thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Progress is scaled to thousandths for the bar and hundredths for the
                        // label; for example 512 of 2048 bytes gives 250 and "25%". The bar fills
                        // completely only if its maximum is 1000.
                        mProgressBar.setProgress((int) ((float) progress / totle * 1000.0f));
                        mProgressTxt.setText((int) ((float) progress / totle * 100.0f) + "%");
                    }
                });
            }

            @Override
            public void onStateChanged(final int state) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Routes by the type given at launch; an unknown type ignores the state.
                        if (mUpdateType.equals(AppCompatUpdateManager.PATCH_UPDATE)) {
                            selectPatchState(state);
                        } else if (mUpdateType.equals(AppCompatUpdateManager.DIFF_UPDATE)) {
                            selectDiffState(state);
                        } else if (mUpdateType.equals(AppCompatUpdateManager.FULL_UPDATE)) {
                            selectFullState(state);
                        }
                    }
                });
            }
        };
        mManager.setUpdateListener(listener);
        // Replays the manager's current state at once, so the screen shows progress or a failure
        // reached before the dialog opened instead of waiting for the next change.
        listener.onStateChanged(mManager.getState());
    }

    public static void showUpdateDialog(Context ctx, String updateType, String title, String content, boolean forceUpdate, String url) {
        Intent intent = new Intent(ctx, CompatUpdateDialogActivity.class);
        intent.putExtra(EXTRA_DIALOG_TYPE, "update");
        intent.putExtra(EXTRA_UPDATE_TYPE, updateType);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_FORCE_UPDATE, forceUpdate);
        intent.putExtra(EXTRA_URL, url);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("lnfusion_compatupdate_layout"));
        mTitleTxt = findViewById(id("lnfusion_update_title_txt"));
        mContentWeb = findViewById(id("lnfusion_update_content_web"));
        mContentTxt = findViewById(id("lnfusion_update_content_txt"));
        mProgressBar = findViewById(id("lnfusion_update_progressbar"));
        mProgressTxt = findViewById(id("lnfusion_update_progress_txt"));
        mControlLayout = findViewById(id("lnfusion_update_control_layout"));
        mNoBtn = findViewById(id("lnfusion_update_no_btn"));
        mYesBtn = findViewById(id("lnfusion_update_yes_btn"));
        mNoticeTxt = findViewById(id("lnfusion_update_notice_txt"));
        // Starts from a neutral layout. This class never shows the web view, and the mode handlers
        // turn progress and notice on.
        mContentWeb.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mProgressTxt.setVisibility(View.GONE);
        mControlLayout.setVisibility(View.VISIBLE);
        mNoticeTxt.setVisibility(View.GONE);
        mDialogType = getIntent().getStringExtra(EXTRA_DIALOG_TYPE);
        mUpdateType = getIntent().getStringExtra(EXTRA_UPDATE_TYPE);
        mTitle = getIntent().getStringExtra(EXTRA_TITLE);
        mContent = getIntent().getStringExtra(EXTRA_CONTENT);
        mForceUpdate = getIntent().getBooleanExtra(EXTRA_FORCE_UPDATE, false);
        mBrowserUrl = getIntent().getStringExtra(EXTRA_URL);
        mPath = getIntent().getStringExtra(EXTRA_PATH);
        mManager = AppCompatUpdateManager.getInstance();
        // Title and content are rendered as HTML with clickable links. An empty title falls back
        // to the default title resource, while empty content leaves the text view as the layout
        // defines it.
        if (!StringUtils.isEmpty(mTitle)) {
            mTitleTxt.setMovementMethod(LinkMovementMethod.getInstance());
            mTitleTxt.setText(Html.fromHtml(mTitle));
        } else {
            mTitleTxt.setText(string("lnfusion_update_title"));
        }
        if (!StringUtils.isEmpty(mContent)) {
            mContentTxt.setMovementMethod(LinkMovementMethod.getInstance());
            mContentTxt.setText(Html.fromHtml(mContent));
        }

        // A missing or unrecognized dialog type leaves just the title and content, with buttons
        // that have no listeners set here.
        if ("confirm".equals(mDialogType)) {
            showConfirm();
        } else if ("update".equals(mDialogType)) {
            showUpdate();
        } else if ("install".equals(mDialogType)) {
            showInstall();
        }
    }

}
