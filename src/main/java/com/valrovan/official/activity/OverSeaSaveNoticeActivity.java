package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrovan.official.agent.ApiAgent;
import com.valrovan.official.vo.UserBean;

import java.io.File;

/**
 * 游客账号保存提示：游客登录后（不要求绑定邮箱时）显示游客的账号和密码，可保存截图，然后进入游戏。
 * "Save screenshot and play" saves the account card as a picture (BaseActivity's screenshot
 * helpers: the album on Android 10+, a file in Pictures before) and goes on; "Play" and back go on
 * without saving. Going on is what a login success does: checkCert when the login screen opened
 * this notice, the login success view on the game's activity after an auto login (isAuto).
 */
public class OverSeaSaveNoticeActivity extends BaseActivity {

	public static final String EXTRA_ACCOUNT = "account";
	public static final String EXTRA_PASSWORD = "password";
	public static final String EXTRA_UNION_UID = "union_uid";
	public static final String EXTRA_LOGIN_TOKEN = "login_token";
	public static final String EXTRA_IS_AUTO = "is_auto";

	private TextView mAccountTxt;
	private TextView mPasswordTxt;
	private View mCard;
	private Button mSaveBtn;
	private Button mPlayBtn;
	private UserBean mUser;
	private boolean mIsAuto;
	private boolean mDone;

	public static void showSaveAccountNotice(Activity activity, String account, String password,
			String unionUid, String loginToken, boolean isAuto) {
		Intent intent = new Intent(activity, OverSeaSaveNoticeActivity.class);
		intent.putExtra(EXTRA_ACCOUNT, account);
		intent.putExtra(EXTRA_PASSWORD, password);
		intent.putExtra(EXTRA_UNION_UID, unionUid);
		intent.putExtra(EXTRA_LOGIN_TOKEN, loginToken);
		intent.putExtra(EXTRA_IS_AUTO, isAuto);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mUser = new UserBean();
		mUser.setAccount(intent.getStringExtra(EXTRA_ACCOUNT));
		mUser.setPassword(intent.getStringExtra(EXTRA_PASSWORD));
		mUser.setUnion_uid(intent.getStringExtra(EXTRA_UNION_UID));
		mUser.setLogin_token(intent.getStringExtra(EXTRA_LOGIN_TOKEN));
		// The extras carry only these four values; the guest fields are fixed here since this
		// notice is only for guest accounts.
		mUser.setGuest(true);
		mUser.setAccount_type(UserBean.GUEST_TYPE);
		mUser.setType(UserBean.GUEST_LOGIN);
		mIsAuto = intent.getBooleanExtra(EXTRA_IS_AUTO, false);

		setContentView(layout("ln_ovs_save_notice"));
		mCard = findViewById(id("ln_ovs_save_notice_card"));
		mAccountTxt = findViewById(id("ln_ovs_save_notice_account_txt"));
		mPasswordTxt = findViewById(id("ln_ovs_save_notice_password_txt"));
		mSaveBtn = findViewById(id("ln_ovs_save_notice_save_btn"));
		mPlayBtn = findViewById(id("ln_ovs_save_notice_play_btn"));
		mAccountTxt.setText(mUser.getAccount());
		mPasswordTxt.setText(mUser.getPassword());

		mSaveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveScreenshot();
				goOn();
			}
		});
		mPlayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goOn();
			}
		});
	}

	/**
	 * 保存账号截图。The helpers toast through ApiAgent.curActivity, so this screen stands in when
	 * none is set.
	 */
	void saveScreenshot() {
		// ApiAgent.curActivity is only set, and later cleared, when it was null; an activity
		// already there is left untouched.
		Activity previous = ApiAgent.curActivity;
		if (previous == null) {
			ApiAgent.curActivity = this;
		}
		try {
			// The millisecond time keeps each saved picture's name unique when the same account
			// saves more than once.
			String name = "account_" + mUser.getAccount() + "_" + System.currentTimeMillis();
			// On Android 10 (Q) and later the picture goes through MediaStore as JPEG; before it
			// is a PNG file in the public Pictures folder.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// 系统相册（MediaStore），不需要存储权限
				addPictureToAlbum(this, name + ".jpg", mCard);
			} else {
				File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				// systemScreenshot writes to the path it is given and makes its parent directories
				systemScreenshot(new File(dir, name + ".png"), mCard);
			}
		} finally {
			if (previous == null) {
				ApiAgent.curActivity = null;
			}
		}
	}

	/**
	 * 进入游戏，与登录成功相同
	 */
	void goOn() {
		// mDone lets going on happen once. Otherwise back after Save, or a second tap, would run
		// checkCert or the login success again and finish twice.
		if (mDone) {
			return;
		}
		mDone = true;
		CodeFormActivity.goOnToGame(this, mUser, mIsAuto);
	}

	@Override
	public void onBackPressed() {
		// the guest is logged in already: back goes on to the game as well
		goOn();
	}
}
