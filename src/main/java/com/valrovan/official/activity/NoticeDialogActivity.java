/*
 * Shows a web page in its own screen and tells an optional listener when that screen goes away.
 * The listener cannot be put in an intent, so showWebDialog parks it in a static field and passes
 * only the URL as an extra. onCreate then moves the listener into the instance and clears the
 * static. The WebView's two clients keep navigation inside the view and drive the progress bar and
 * title. onDestroy calls close() and destroys the WebView.
 */
package com.valrovan.official.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrovan.official.view.LnWebViewDialog;

/**
 * 网页提示框：在页面里显示一个网址（注册页的用户协议 initResultBean.protocalUrl）。
 * Links stay inside the page; the page's title replaces "Notice" once loaded. Close and back
 * end it, and the optional listener hears close() then.
 */
public class NoticeDialogActivity extends BaseActivity {

	public static final String EXTRA_URL = "url";

	/** the close listener of the dialog being shown (cannot travel in the intent) */
	private static LnWebViewDialog.LnWebListener sPendingListener;

	private LnWebViewDialog.LnWebListener mListener;
	private WebView mWebView;
	private ProgressBar mProgressBar;
	private TextView mTitleTxt;
	private Button mCloseBtn;

	/**
	 * @param listener told when the dialog closes; may be null
	 */
	public static void showWebDialog(Activity activity, String url, LnWebViewDialog.LnWebListener listener) {
		// This is set before startActivity so it is in place when the new screen's onCreate reads
		// it. A second call made before that screen is created replaces the first listener.
		sPendingListener = listener;
		Intent intent = new Intent(activity, NoticeDialogActivity.class);
		intent.putExtra(EXTRA_URL, url);
		activity.startActivity(intent);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Taking the listener and then clearing the static gives it to this screen alone, so the
		// static no longer holds it once this screen has it.
		mListener = sPendingListener;
		sPendingListener = null;
		setContentView(layout("ln_notice_dialog"));
		mTitleTxt = findViewById(id("ln_notice_dialog_title_txt"));
		mCloseBtn = findViewById(id("ln_notice_dialog_close_btn"));
		mProgressBar = findViewById(id("ln_notice_dialog_progress"));
		mWebView = findViewById(id("ln_notice_dialog_webview"));

		mCloseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Returning true reports the load as handled here, after it has been started in
				// this same view.
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
				// The bar hides at 100 and shows again below that, so following a link brings it
				// back. For example, 40 shows it and 100 hides it.
				mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// An empty or null title keeps the text already shown, which is the layout's
				// default or the previous page's title.
				if (!TextUtils.isEmpty(title)) {
					mTitleTxt.setText(title);
				}
				super.onReceivedTitle(view, title);
			}
		});

		String url = getIntent().getStringExtra(EXTRA_URL);
		// With no URL extra the page stays blank, and the close button and back still work.
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first steps through the pages visited inside the WebView, and ends the screen only
		// when there is no page to go back to.
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// The listener is nulled after close() so it cannot be called twice.
		if (mListener != null) {
			mListener.close();
			mListener = null;
		}
		if (mWebView != null) {
			// Loading is stopped before destroy so no page load is still running on a destroyed
			// view.
			mWebView.stopLoading();
			mWebView.destroy();
		}
		super.onDestroy();
	}
}
