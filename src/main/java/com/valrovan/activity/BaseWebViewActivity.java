/*
 * Web page screen that loads the URL passed in the SdkAgent.EXTRA_URL extra and lets page scripts
 * call it through a bridge named valrovanJS. Alongside the WebView it keeps its own list of
 * visited URLs: every load adds an entry, back presses remove one, and the clearHistory bridge
 * call cuts it to the latest page. Bridge calls arrive off the main thread, so those that touch
 * views or the list post their work to the shared main handler. Back navigation inside the page
 * works only after a subclass calls setCanGoBack(true); otherwise back closes the screen.
 */
package com.valrovan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.common.WebViewJS;
import com.valrovan.sdk.util.plugin.NotProguard;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class BaseWebViewActivity extends BaseActivity implements WebViewJS.UI {

    protected ImageButton mBackIbtn;
    protected ImageButton mCloseIbtn;
    protected ProgressBar mProgressBar;
    protected TextView mTitleTxt;
    protected WebView mWebView;

    /**
     * Set in finish so that back presses arriving after it do nothing.
     */
    private boolean mFinished = false;
    private boolean mCanGoBack = false;
    private boolean mProgressEnable = true;
    /**
     * URLs in load order; the last entry is the current page.
     */
    private List<String> mHistory = new ArrayList<>();

    public boolean canGoBack() {
        return mCanGoBack;
    }


    @JavascriptInterface
    @NotProguard
    @Override
    public void clearHistory() {
        // JS bridge calls arrive on a background thread; mHistory belongs to the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mHistory.isEmpty()) return;
                // Keeps only the current page, so the next back press closes the screen. Example:
                // [a, b, c] becomes [c], size 1, and onBackPressed calls finish.
                String last = mHistory.get(mHistory.size() - 1);
                mHistory.clear();
                mHistory.add(last);
            }
        });
    }


    @JavascriptInterface
    @NotProguard
    @Override
    public void close() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }


    @JavascriptInterface
    @NotProguard
    @Override
    public void exit() {
        // Delegates to logout, which is empty here, so exit does nothing unless a subclass
        // overrides logout.
        logout();
    }


    @JavascriptInterface
    @NotProguard
    @Override
    public void logout() {

    }

    @Override
    public void finish() {
        mFinished = true;
        super.finish();
    }

    public boolean isFinished() {
        return mFinished;
    }

    @Override
    public void onBackPressed() {
        if (isFinished()) return;
        // Needs both the flag and more than one entry. Example: history [a, b] drops b and goes
        // back to a; the next press sees size 1 and finishes.
        if (canGoBack() && mHistory.size() > 1) {
            mHistory.remove(mHistory.size() - 1);
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Undoes the full-screen flag set by BaseActivity, so this screen keeps the status bar.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(layout("lnfusion_webview"));

        mWebView = findViewById(id("lnsdk_webview_webview"));

        mTitleTxt = findViewById(id("lnsdk_webview_title_txt"));
        mBackIbtn = findViewById(id("lnsdk_webview_back_ibtn"));
        mCloseIbtn = findViewById(id("lnsdk_webview_close_ibtn"));
        mProgressBar = findViewById(id("lnsdk_webview_progress"));

        mBackIbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mCloseIbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        WebSettings settings = mWebView.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        String appCachePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setAppCachePath(appCachePath);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setSupportZoom(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBuiltInZoomControls(false);

        // Exposes this activity to page scripts as "valrovanJS"; every method marked
        // JavascriptInterface can be called from the page.
        mWebView.addJavascriptInterface(this, "valrovanJS");
        mWebView.requestFocus();
        mWebView.setWebChromeClient(new BaseWebChromeClient());
        mWebView.setWebViewClient(new BaseWebViewClient());

        mWebView.setDrawingCacheEnabled(false);

        // Hides the back button; it must run after the views are found, because setCanGoBack
        // touches mBackIbtn.
        setCanGoBack(false);
        String url = getIntent().getStringExtra(SdkAgent.EXTRA_URL);
        // Without the extra, nothing loads and the history stays empty.
        if (url != null) {
            mHistory.add(url);
            mWebView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.clearHistory();
            mWebView.clearCache(true);
            // Detaches the WebView from its parent before destroying it.
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        // Runs even when mWebView is already null.
        mHistory.clear();
        super.onDestroy();
    }

    protected void setCanGoBack(boolean canGoBack) {
        mCanGoBack = canGoBack;
        mBackIbtn.setVisibility(canGoBack ? View.VISIBLE : View.GONE);
    }

    protected void setProgressEnable(boolean progressEnable) {
        // Read on each progress update; when false the bar stays hidden.
        mProgressEnable = progressEnable;
    }

    @JavascriptInterface
    @NotProguard
    @Override
    public void setTitle(final String title) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mTitleTxt.setText(title);
                // A page title is shown only after a script sets one.
                mTitleTxt.setVisibility(View.VISIBLE);
            }
        });

    }

    @JavascriptInterface
    @NotProguard
    @Override
    public void showToast(final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    class BaseWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress runs from 0 to 100; the bar hides on reaching 100 or whenever progress
            // display is off.
            mProgressBar.setProgress(newProgress);
            if (mProgressEnable) {
                mProgressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    class BaseWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each link the page follows is added to mHistory, which is what back presses walk.
            mHistory.add(url);
            view.loadUrl(url);
            // Returns true: the URL is loaded above, so the WebView does not load it again.
            return true;
        }
    }
}
