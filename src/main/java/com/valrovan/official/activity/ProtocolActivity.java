/*
 * Shows a title and an HTML-rendered text passed as intent extras, closed by its OK button.
 * showProtocolDialog packs both strings into the intent, and onCreate fills the views once from
 * them.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 文本提示框：标题 + 内容 + 确定（登录页在 Google / Facebook 登录下线时显示 initResultBean.login_notice）。
 * The content may carry simple HTML (links work); OK and back close it.
 */
public class ProtocolActivity extends BaseActivity {

	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_CONTENT = "content";

	private TextView mTitleTxt;
	private TextView mContentTxt;
	private Button mOkBtn;

	public static void showProtocolDialog(Activity activity, String title, String content) {
		Intent intent = new Intent(activity, ProtocolActivity.class);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_CONTENT, content);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout("ln_ovs_protocol"));
		mTitleTxt = findViewById(id("ln_ovs_protocol_title_txt"));
		mContentTxt = findViewById(id("ln_ovs_protocol_content_txt"));
		mOkBtn = findViewById(id("ln_ovs_protocol_ok_btn"));

		String title = getIntent().getStringExtra(EXTRA_TITLE);
		String content = getIntent().getStringExtra(EXTRA_CONTENT);
		// A missing or empty title falls back to the ln_notice_title string.
		mTitleTxt.setText(TextUtils.isEmpty(title) ? string("ln_notice_title") : title);
		// A missing content extra becomes an empty string, so the body is simply empty.
		if (content == null) {
			content = "";
		}
		// Html.FROM_HTML_MODE_LEGACY exists from API 24 (N); older versions use the one-argument
		// fromHtml.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			mContentTxt.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY));
		} else {
			mContentTxt.setText(Html.fromHtml(content));
		}
		// LinkMovementMethod makes links in the rendered HTML respond to taps.
		mContentTxt.setMovementMethod(LinkMovementMethod.getInstance());

		mOkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
