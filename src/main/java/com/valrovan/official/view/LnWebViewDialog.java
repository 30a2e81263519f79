/*
 * Shows one URL in a dialog-hosted WebView that takes the left part of the screen in landscape or
 * the bottom half in portrait. onCreate inflates the layout, hands the dialog to the bound
 * listener, then initDialog sizes the window, configures and focuses the WebView and starts the
 * load. LnWebChromeClient feeds load progress to the progress bar. LnWebViewClient watches every
 * request and opens one fixed address in an external viewer when the page requests it. show() then
 * lets page inputs raise the soft keyboard.
 */
package com.valrovan.official.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.valrovan.official.util.AndroidUtil;
import com.valrovan.official.util.ResourcesUtil;

/**
 * Dialog that loads one URL in a WebView, sized by orientation and exposed to page scripts as
 * "valrovanJS". setDialogViewListener must be called before show(), since onCreate calls the listener
 * with no null check.
 */
public class LnWebViewDialog extends AlertDialog {
    public static final int REBATE_WEB_DEFAULT_WIDTH = 840;
    public static final int REBATE_WEB_DEFAULT_HEIGHT = 1008;
    private Context mContext;
    private String mUrl;
    private DialogViewListener mDialogListener;
    private boolean mCancel = true;
    private ProgressBar mProgressBar;

    /**
     * The URL is only stored here; nothing is fetched until initDialog runs during onCreate.
     */
    public LnWebViewDialog(Context context, String url) {
        super(context);
        this.mUrl = url;
        this.mContext = context;
    }

    /**
     * Runs from onCreate after setContentView and the listener callback, so findViewById finds the
     * inflated views and any settings the listener made are already in place. Window attributes
     * are read, edited and written back in a single setAttributes call.
     */
    private void initDialog() {
        getWindow().setBackgroundDrawableResource(ResourcesUtil.get().getDrawable("ln5_bg_webview_view"));
        setCanceledOnTouchOutside(mCancel);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

        // Only landscape and portrait are handled; any other value keeps the window's default size
        // and gravity. Example: a 2400 px wide landscape screen gives a 1248 px wide panel (2400 ×
        // 0.52) at full height, anchored top-left; a 1080 × 2400 portrait screen gives a 1080 ×
        // 1200 panel at the bottom.
        int screenOrientation = mContext.getResources().getConfiguration().orientation;
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.gravity = Gravity.START | Gravity.TOP;
            lp.width = (int) (AndroidUtil.getScreenPixWidth(mContext) * 0.52);
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        } else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            lp.gravity = Gravity.START | Gravity.BOTTOM;
            lp.width = AndroidUtil.getScreenPixWidth(mContext);
            lp.height = (int) (AndroidUtil.getScreenPixHeight(mContext) * 0.5);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            lp.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }

        getWindow().setAttributes(lp);
        // Both ids are resolved by name at run time, so they must exist in the inflated layout; a
        // missing WebView id makes getSettings below fail.
        WebView mWebView = findViewById(ResourcesUtil.get().getId("ln_webview_webview"));
        mProgressBar = findViewById(ResourcesUtil.get().getId("ln_webview_progress"));
        WebSettings webSettings = mWebView.getSettings();
        //设置适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // With the wide viewport on and overview mode below, the page is laid out at the width its
        // viewport meta tag asks for and then scaled down to fit the panel.
        webSettings.setUseWideViewPort(true);
        //启用支持javascript
        webSettings.setJavaScriptEnabled(true);
        //广泛的视窗
        webSettings.setLoadWithOverviewMode(true);
        //不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //开启本地DOM存储
        webSettings.setDomStorageEnabled(true);
        //禁用放缩
        webSettings.setSupportZoom(false);
        //禁用内置缩放控件
        webSettings.setBuiltInZoomControls(false);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//多窗口
        // Page scripts reach this dialog object under the name "valrovanJS"; renaming it breaks any
        // page that calls it. Before Android 4.2 a page could reach every public method through
        // reflection, so the object is bridged only from 4.2 on, where @JavascriptInterface limits it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebView.addJavascriptInterface(this, "valrovanJS");
        }
        //获取触摸焦点
        mWebView.requestFocus();
        //覆盖WebChromeClient类处理解析
        mWebView.setWebChromeClient(new LnWebChromeClient());
        // This client only observes requests and returns the default response, so navigation and
        // loading stay inside the WebView.
        mWebView.setWebViewClient(new LnWebViewClient());
        mWebView.setDrawingCacheEnabled(false);
        //载入URL
        mWebView.loadUrl(mUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(mContext).inflate(ResourcesUtil.get().getLayout("ln_webview"), null);
        setContentView(contentView);
        mDialogListener.bindViewListener(this);
        initDialog();
    }

    /**
     * Applies the flag at once and also stores it, because initDialog sets it again when the
     * dialog is created; false keeps taps outside the panel from closing it.
     */
    public LnWebViewDialog setCancel(boolean cancel) {
        mCancel = cancel;
        setCanceledOnTouchOutside(cancel);
        return this;
    }

    public LnWebViewDialog setDialogViewListener(DialogViewListener listener) {
        this.mDialogListener = listener;
        return this;
    }

    public interface DialogViewListener {
        void bindViewListener(LnWebViewDialog dialog);
    }

    @Override
    public void show() {
        super.show();
        // Done after super.show() so the window exists; clearing these flags lets text fields in
        // the page take focus and bring up the soft keyboard, which STATE_VISIBLE then requests.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public interface LnWebListener {
        void close();
    }

    //显示页面加载进度
    class LnWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // mProgressBar stays null if the progress id is missing from the layout; the load then
            // still proceeds with no bar drawn.
            if (mProgressBar != null) {
                mProgressBar.setProgress(newProgress);
                // Each new load starts again below 100, so the bar reappears for every page and
                // hides when a load reports 100.
                mProgressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    class LnWebViewClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // shouldInterceptRequest runs on a WebView background thread for every resource, not
            // only top-level pages. The match is exact string equality, so a different query
            // string or a trailing slash does not match. On a match the URL is also sent out
            // through ACTION_VIEW, but the method still returns the default response, so the
            // WebView keeps loading that request too.
            if ("https://tb.53kf.com/code/client/YOUR_53KF_CLIENT_ID/1?custom_channel=hongbao".equals(request.getUrl().toString())) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(request.getUrl());
                mContext.startActivity(intent);
            }
            return super.shouldInterceptRequest(view, request);
        }
    }
}
