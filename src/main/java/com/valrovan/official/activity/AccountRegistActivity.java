/*
 * Registration screen: the user enters an account, a password and its confirmation, ticks the
 * agreement box and submits. The fields are checked locally, then sent to the registration
 * presenter. When the presenter reports success through regAccountSucc, the activity fires the
 * register callback and logs in with the same credentials through the login presenter.
 * onLoginSuccess then completes the login and closes the screen. Two eye buttons switch each
 * password field between masked and plain text on their own.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.AccountRegContract;
import com.valrovan.official.contract.LoginContract;
import com.valrovan.official.contract.impl.AccountRegPresenter;
import com.valrovan.official.contract.impl.LoginPresenter;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.vo.UserBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帐号注册
 * 
 */
public class AccountRegistActivity extends BaseActivity implements
		AccountRegContract.View, LoginContract.View {

	/**
	 * Each flag records whether its password field now shows plain text; both start false, so the
	 * first tap on an eye button reveals the text.
	 */
	private Boolean isPswCanSee = false;
	private Boolean isPswSureCanSee = false;
	private RelativeLayout mBackIbtn; // 返回按钮
	private RelativeLayout mCloseBtn; // 关闭按钮
	private EditText mAccountEdt; // 帐号编辑
	private EditText mPswEdt; // 密码编辑
	private RelativeLayout mPswSee; // 密码可见按钮
	private ImageView mPswSeeView; // 密码可见图标
	private EditText mPswSureEdt; // 确认密码编辑
	private RelativeLayout mPswSureSee; // 确认密码可见按钮
	private ImageView mPswSureSeeView; // 确认密码可见图标
	private Button mSubmitBtn; // 提交按钮
	private CheckBox mProtocalChk; // 同意用户协议
	private TextView mProtocalTxt; // 查看用户协议入口
	private TextView mUserTxt; // 查看协议入口
	/**
	 * One listener instance serves every clickable view and tells them apart by view id.
	 */
	private AccountRegistEvent mEvent = new AccountRegistEvent();
	/**
	 * Both presenters answer through the View callbacks this class implements: regAccountSucc for
	 * registration and onLoginSuccess for login.
	 */
	private AccountRegContract.Presenter mPresenter = new AccountRegPresenter(this,this);
	private LoginContract.Presenter mLoginPresenter = new LoginPresenter(this,this);

	/**
	 * 查找各ui组件，并绑定事件
	 */
	private void setupViews() {
		// Views are looked up through id(), which resolves the id by its resource name through
		// ResourcesUtil.
		mBackIbtn = findViewById(id("ln5_account_regist_back_ibtn"));
		mCloseBtn = findViewById(id("ln5_account_regist_close_ibtn"));
		mAccountEdt = findViewById(id("ln5_account_regist_accout_edt"));
		mPswEdt = findViewById(id("ln5_account_regist_psw_edt"));
		mPswSee = findViewById(id("ln5_account_regist_password_see"));
		mPswSeeView = findViewById(id("ln5_account_regist_password_see_btn"));
		mPswSureEdt = findViewById(id("ln5_account_regist_sure_psw_edt"));
		mPswSureSee = findViewById(id("ln5_account_regist_sure_password_see"));
		mPswSureSeeView = findViewById(id("ln5_account_regist_sure_password_see_btn"));
		mSubmitBtn = findViewById(id("ln5_account_regist_submit_btn"));
		mProtocalChk = findViewById(id("ln5_account_regist_protocal_chk"));
		mUserTxt = findViewById(id("ln5_account_regist_user_txt"));
		mProtocalTxt = findViewById(id("ln5_account_regist_protocal_txt"));

		// Seven views share mEvent; the agreement checkbox gets no listener here and is only read
		// when submit is pressed.
		mBackIbtn.setOnClickListener(mEvent);
		mCloseBtn.setOnClickListener(mEvent);
		mPswSee.setOnClickListener(mEvent);
		mPswSureSee.setOnClickListener(mEvent);
		mProtocalTxt.setOnClickListener(mEvent);
		mUserTxt.setOnClickListener(mEvent);
		mSubmitBtn.setOnClickListener(mEvent);

		// Underlines the two agreement links so they read as links.
		mUserTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mProtocalTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		// For ValroVan builds the agreement box always starts unchecked, so the user has to tick it
		// before submit() will run.
		if (ValroVanContext.initResultBean.isValroVan) {
			mProtocalChk.setChecked(false);
		}

	}

	/**
	 * Plain launcher with no extras; the screen needs nothing from its caller.
	 */
	public static void startAccountRegist(Activity context) {
		Intent intent = new Intent(context, AccountRegistActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Click handler for the whole screen, plus the validation and submit steps it triggers.
	 */
	private class AccountRegistEvent implements OnClickListener,
			OnCheckedChangeListener {

		@Override
		public void onClick(View v) {
			// Ids are compared in order and the first match wins; a click from any other view does
			// nothing.
			if (v.getId() == mBackIbtn.getId()) {
				back();
			} else if (v.getId() == mCloseBtn.getId()) {
				finish();
			} else if (v.getId() == mProtocalTxt.getId()
					|| v.getId() == mUserTxt.getId()) {
				readProtocal();
			} else if (v.getId() == mSubmitBtn.getId()) {
				// Registration runs only with the agreement box ticked; otherwise a toast asks the
				// user to tick it and no request is sent.
				if (mProtocalChk.isChecked()) {
					submit();
				} else {
					Toast.makeText(AccountRegistActivity.this, "请勾选同意用户协议及隐私协议", Toast.LENGTH_SHORT).show();
				}
			} else if (v.getId() == mPswSee.getId()) {
				psw_can_see_or_no();
			} else if (v.getId() == mPswSureSee.getId()) {
				psw_sure_can_see_or_no();
			}
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		}

		/**
		 * Shared by the back button and onBackPressed, so both just finish this screen.
		 */
		void back() {
			finish();
		}

		/**
		 * The agreement page opens only after init has succeeded, because its URL comes from the
		 * init result; otherwise a failure toast is shown.
		 */
		void readProtocal() {
			if (ValroVanContext.isInitSucc()) {
				NoticeDialogActivity.showWebDialog(AccountRegistActivity.this,
						ValroVanContext.initResultBean.protocalUrl, null);
			} else {
				Toast.makeText(AccountRegistActivity.this,
						string("ln4_account_regist_protocol_fail"),
						Toast.LENGTH_SHORT).show();
			}

		}

		/**
		 * Checks run in a fixed order (account, password, confirmation, match), and the first
		 * failure shows one toast and returns. For example, account "a", password "x1" and
		 * confirmation "x2" pass the first three checks and stop at the mismatch, so no request is
		 * sent.
		 */
		void submit() {
			if (mAccountEdt.getText().toString().equals("")
					|| mAccountEdt.getText().toString()
							.equals(string("ln4_account_regist_account_hint"))) {
				Toast.makeText(AccountRegistActivity.this, "账号不能为空", Toast.LENGTH_SHORT).show();
				return;
			}

			if (mPswEdt.getText().toString().equals("")
					|| mPswEdt.getText().toString().equals("请输入登录密码")) {
				Toast.makeText(AccountRegistActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}

			if (mPswSureEdt.getText().toString().equals("")
					|| mPswSureEdt.getText().toString().equals("请再次输入您的登录密码")) {
				Toast.makeText(AccountRegistActivity.this, "再次确认密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}

			if (!mPswEdt.getText().toString()
					.equals(mPswSureEdt.getText().toString())) {
				Toast.makeText(AccountRegistActivity.this, "两次输入的密码不一致，请检查",Toast.LENGTH_SHORT).show();
				return;
			}

			// 提交注册
			mPresenter.regAccount(mAccountEdt.getText().toString(),mPswEdt.getText().toString());
		}

		/**
		 * Starts a guest login through the login presenter; its result would also arrive at
		 * onLoginSuccess.
		 */
		void guestLogin() {
			mLoginPresenter.doGuestLogin();
		}
	}

	/**
	 * Lets the presenter read the agreement checkbox through the View contract.
	 */
	@Override
	public boolean isAgreeProto() {
		return mProtocalChk.isChecked();
	}

	/**
	 * Hardware back takes the same path as the back button.
	 */
	@Override
	public void onBackPressed() {
		mEvent.back();
	}

	/**
	 * The layout must be set before setupViews, because findViewById returns null until it is
	 * inflated and the setOnClickListener calls would then fail.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout("ln5_account_regist"));
		setupViews();
	}

	/**
	 * checkCert fires the login callback, closes the tracked SDK activities and marks the session
	 * as logged in; finish then closes this screen as well.
	 */
	@Override
	public void onLoginSuccess(UserBean user) {
		checkCert(user);
		finish();
	}


	/**
	 * Flips the password field: when it is plain it goes back to masked and shows the "can see"
	 * icon, otherwise the text is revealed and the icon swaps.
	 */
	void psw_can_see_or_no() {

		if(isPswCanSee){
			isPswCanSee = false;
			//密码不可见
			mPswEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
			mPswSeeView.setBackgroundResource(drawable("ln5_psw_can_see"));
		}else{
			//密码可见
			isPswCanSee = true;
			mPswEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			mPswSeeView.setBackgroundResource(drawable("ln5_psw_no_see"));
		}
	}

	/**
	 * Same toggle for the confirmation field, with its own flag, so the two fields can differ.
	 */
	void psw_sure_can_see_or_no() {

		if(isPswSureCanSee){
			isPswSureCanSee = false;
			//密码不可见
			mPswSureEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
			mPswSureSeeView.setBackgroundResource(drawable("ln5_psw_can_see"));
		}else{
			//密码可见
			isPswSureCanSee = true;
			mPswSureEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			mPswSureSeeView.setBackgroundResource(drawable("ln5_psw_no_see"));
		}
	}

	/**
	 * Turns a successful registration into a login. The register callback gets the account and the
	 * event data {"type":"account","is_update":"true"} before doLogin starts, and the login result
	 * then comes back through onLoginSuccess.
	 */
	@Override
	public void regAccountSucc(String account, String psw) {

		// 注册成功后自动登录
		UserBean userBean = new UserBean();
		userBean.setAccount(account);
		userBean.setPassword(psw);
		// The account login type (11) is set for logins that follow an account registration.
		userBean.setType(UserBean.SIMPLE_LOGIN);
		//上报
		JSONObject eventDataJson = new JSONObject();
		// A JSONException is only logged, and the callback still fires with whatever was put.
		try {
			eventDataJson.put("type", "account");
			eventDataJson.put("is_update", "true");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CallbackHelper.onRegisterSuccess(account,eventDataJson);
		mLoginPresenter.doLogin(userBean);
	}

	@Override
	public void onLoginFailure() {

	}

	@Override
	public void onEmailLoginSuccess(UserBean user) {

	}
}
