/*
 * Overseas login screen that signs a player in by email code, account and password, Facebook,
 * Google or as a guest. Each attempt goes to a login presenter; email codes go to a separate email
 * presenter. onCreate reads the switch flag and UI language, builds both presenters, inflates the
 * layout, binds views, attaches the shared click handler, registers the Facebook callback and
 * initializes Google, in that order, because each step uses what earlier steps made. Presenters
 * answer through the View callbacks here: a successful login checks certification and closes the
 * screen, and back press reports a cancelled login.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.EmailRegistContract;
import com.valrovan.official.contract.LoginContract;
import com.valrovan.official.contract.impl.EmailRegistPresenter;
import com.valrovan.official.contract.impl.LoginPresenter;
import com.valrovan.official.google.GoogleLoginManager;
import com.valrovan.official.google.ReportGameLogManager;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.util.AndroidUtil;
import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.official.vo.UserBean;

import java.util.Arrays;
import java.util.Locale;

public class OverSeaLoginActivity extends BaseActivity implements EmailRegistContract.View, LoginContract.View {

	private static final String TAG = "OverSeaLoginActivity";
	/**
	 * Tab buttons, the two form containers and the third-party login entries; setupViews binds
	 * them by resource name, so they are null until onCreate has run it.
	 */
	private RelativeLayout email_login, account_login, facebook_btn,guest_btn,email_login_layout,account_login_layout,google_btn;
	private RelativeLayout ln_ovs_go_to_register;
	/**
	 * Markers under the selected tab, toggled together with the form layouts so only one tab shows
	 * as selected.
	 */
	private View  email_select, account_select;
	private EditText email_edit, code_edit, account_edit, psw_edit;
	private Button code_btn, email_register_btn,
			email_forget_psw_btn, account_register_btn,
			account_forget_psw_btn,
			account_login_btn,email_login_btn;
	private CallbackManager callbackManager;//fackbook 回调管理器
	private Activity mActivity;
	private RelativeLayout ln_ovs_login_bg;
	/**
	 * Set to "facebook" on a successful Facebook login.
	 */
	private String channal;//facebook渠道
	private RelativeLayout mPswSeeBtn;
	private ImageView mPswSeeView,ln_ovs_guest_login_btn;
	/**
	 * True when the screen was opened to switch accounts; read from the intent before setupViews,
	 * which uses it to preselect the account tab and prefill the form. Any edit of the account
	 * field sets it to false, which turns off the stored-token shortcut in doAccountLogin.
	 */
	private Boolean mIsSwitch;
	private Locale locale;
	/**
	 * Language code that setupViews uses to pick the guest button image, so it must be set before
	 * setupViews runs.
	 */
	private String localeLanguage;

	//登录presenter
	private LoginContract.Presenter mLoginPresenter = null;
	/**
	 * Sends email codes and is refreshed after an email login succeeds.
	 */
	private EmailRegistContract.Presenter mEmailPres = null;
	/**
	 * One listener instance serves every clickable view and dispatches on view id.
	 */
	private OvsLoginActivityEvent mEvent = new OvsLoginActivityEvent();
	/**
	 * Current visibility of the password text; each tap of the eye button flips it.
	 */
	private Boolean isPswCanSee = false;//密码是否可以被看见
	private AccessToken fbAccessToken;

	/**
	 * Registers one callback with the Facebook LoginManager. Results reach it only when
	 * onActivityResult forwards them to callbackManager, which setupViews creates, so this must
	 * run after setupViews. Each outcome makes the Facebook button clickable again after the click
	 * handler disabled it.
	 */
	private void fb_register() {
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						ReportGameLogManager.getInstance().report(51,ReportGameLogManager.ReportLog.FACEBOOK_LOGIN_SUCCESS);
						String accessToken = loginResult.getAccessToken()
								.getToken();
						// The token string goes to the presenter for the server login, which
						// answers through onLoginSuccess or onLoginFailure.
						fbAccessToken = loginResult.getAccessToken();
						channal = "facebook";
						facebook_btn.setClickable(true);
						mLoginPresenter.doFaceBookLogin(OverSeaLoginActivity.this,accessToken);
						Log.e(TAG, "fb-login-success");
					}

					@Override
					public void onCancel() {
						facebook_btn.setClickable(true);
						Toast.makeText(OverSeaLoginActivity.this,
								ResourcesUtil.get().getString("ln_ovs_fb_login_cancel"),
								Toast.LENGTH_SHORT).show();
						Log.e(TAG, "fb-login-cancel");
						ReportGameLogManager.getInstance().report(50,ReportGameLogManager.ReportLog.FACEBOOK_LOGIN_FAILED + ",msg: fb-login-cancel");
					}

					@Override
					public void onError(FacebookException error) {
						facebook_btn.setClickable(true);
						// An authorization error logs out any cached Facebook session and clicks
						// the button again, which reruns the whole click branch, including its log
						// report and online check.
						if (error instanceof FacebookAuthorizationException) {
							if (AccessToken.getCurrentAccessToken() != null) {
								LoginManager.getInstance().logOut();
							}
							// 重新授权
							facebook_btn.performClick();
						} else {
							// Any other error shows a toast with the error text after the
							// localized message, and is reported.
							Toast.makeText(OverSeaLoginActivity.this,
									new StringBuilder()
											.append(ResourcesUtil.get().getString("ln_ovs_fb_login_error"))
											.append("-").append(error.toString())
											.toString(), Toast.LENGTH_SHORT)
									.show();
							Log.e(TAG, "fb-login-error" + error.toString());
							ReportGameLogManager.getInstance().report(50,ReportGameLogManager.ReportLog.FACEBOOK_LOGIN_FAILED + ",msg:"+ error.toString());
						}
					}
				});
	}

	/**
	 * google初始化
	 */
	private void googleInit(){
		// Reads the server client id from the manifest meta-data key google_server_client_id and
		// passes it to GoogleLoginManager. If the package lookup fails, only the stack trace is
		// printed and init is skipped.
		try {
			ApplicationInfo appInfo = getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			String value = appInfo.metaData.getString("google_server_client_id");
			//注册Google
			GoogleLoginManager.getInstance().init(this,value);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 监听初始化
	 */
	private void setListener() {
		// Every clickable view shares mEvent, so a new button needs both a listener here and a
		// branch in its onClick.
		email_login.setOnClickListener(mEvent);
		account_login.setOnClickListener(mEvent);
		code_btn.setOnClickListener(mEvent);
		mPswSeeBtn.setOnClickListener(mEvent);
		email_register_btn.setOnClickListener(mEvent);
		email_forget_psw_btn.setOnClickListener(mEvent);
		account_register_btn.setOnClickListener(mEvent);
		account_forget_psw_btn.setOnClickListener(mEvent);
		facebook_btn.setOnClickListener(mEvent);
		google_btn.setOnClickListener(mEvent);
		guest_btn.setOnClickListener(mEvent);
		ln_ovs_go_to_register.setOnClickListener(mEvent);
		email_login_btn.setOnClickListener(mEvent);
		account_login_btn.setOnClickListener(mEvent);
		//初始化起来密码框不显示
		mPswSeeBtn.setVisibility(View.INVISIBLE);

        // A change to the account text ends switch mode and clears a non-empty password, so a
        // prefilled password is not sent with another account name. The prefill in setupViews runs
        // before this watcher is added, so it does not trigger it.
        account_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                mIsSwitch = false;
                // The register link is hidden only when a password was actually cleared.
                if (!psw_edit.getText().toString().isEmpty() ){
                    psw_edit.setText("");
                    ln_ovs_go_to_register.setVisibility(View.GONE);
                }
            }
        });

		//密码输入监听
		psw_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				// The eye button appears at the first change to the password text; it starts
				// invisible.
				mPswSeeBtn.setVisibility(View.VISIBLE);
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

	}

	/**
	 * Compares the clicked view's id against each bound view in turn; the first match decides the
	 * action.
	 */
	private class OvsLoginActivityEvent implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Tab switch: shows one form and its marker and hides the other pair.
			if (v.getId() == email_login.getId()) {
				email_select.setVisibility(View.VISIBLE);
				email_login_layout.setVisibility(View.VISIBLE);
				account_select.setVisibility(View.GONE);
				account_login_layout.setVisibility(View.GONE);
			} else if (v.getId() == account_login.getId()) {
				email_select.setVisibility(View.GONE);
				email_login_layout.setVisibility(View.GONE);
				account_select.setVisibility(View.VISIBLE);
				account_login_layout.setVisibility(View.VISIBLE);
			} else if (v.getId() == code_btn.getId()) {
				// 邮箱验证码
				sendCode();
			} else if (v.getId() == email_login_btn.getId()) {
				//邮箱一键登录
				doEmailCodeLogin();
			} else if (v.getId() == email_forget_psw_btn.getId()
					|| v.getId() == account_forget_psw_btn.getId()) {
				// 忘记密码
				OverSeaForgetPswActivity.startForgetPsw(OverSeaLoginActivity.this);
			} else if (v.getId() == email_register_btn.getId()) {
				// 邮箱注册
				OverSeaEmailRegisterActivity.startEmailRegister(OverSeaLoginActivity.this);
			} else if (v.getId() == account_register_btn.getId()
					|| v.getId() == ln_ovs_go_to_register.getId()) {
				// 账号注册
				AccountRegistActivity.startAccountRegist(OverSeaLoginActivity.this);
			} else if (v.getId() == mPswSeeBtn.getId()) {
				//密码显示或隐藏
				psw_can_see_or_no();
			}else if (v.getId() == account_login_btn.getId()) {
				//账号登录
				doAccountLogin();
			}else if (v.getId() == facebook_btn.getId()) {
				//facebook登录
				ReportGameLogManager.getInstance().report(5,ReportGameLogManager.ReportLog.FACEBOOK_LOGIN);
				// The button stays disabled until the Facebook callback responds. When the server
				// init result marks Facebook offline, a protocol dialog with login_notice is shown
				// instead of the SDK login.
				facebook_btn.setClickable(false);
				if(!ValroVanContext.initResultBean.faceBookOnline){
					ProtocolActivity.showProtocolDialog(mActivity,string("ln_ovs_other_login"),ValroVanContext.initResultBean.login_notice);
					return;
				}
				// Requests the public_profile and gaming_profile read permissions. The result
				// comes back through onActivityResult to callbackManager and then to the callback
				// from fb_register.
				LoginManager.getInstance().logInWithReadPermissions(
						OverSeaLoginActivity.this,
						Arrays.asList("public_profile","gaming_profile"));
			}else if (v.getId() == google_btn.getId()) {
				//google登录
				ReportGameLogManager.getInstance().report(4,ReportGameLogManager.ReportLog.GOOGLE_LOGIN);
				// Uses the same online check as Facebook, but the Google button is not disabled
				// while the login runs.
				if(!ValroVanContext.initResultBean.googleOnline){
					ProtocolActivity.showProtocolDialog(mActivity,string("ln_ovs_other_login"),ValroVanContext.initResultBean.login_notice);
					return;
				}
				mLoginPresenter.doGoogleLogin(OverSeaLoginActivity.this);
			}else if (v.getId() == guest_btn.getId()) {
				//游客登录
				ReportGameLogManager.getInstance().report(1,ReportGameLogManager.ReportLog.GUEST_LOGIN);
				// Guest login needs no form input.
				mLoginPresenter.doGuestLogin();
			}
		}

		/**
		 * 发送邮箱验证码
		 */
		void sendCode(){
			// An empty email field only shows a toast. Otherwise the address and "1" go to the
			// email presenter, and the countdown arrives through refeshCodeCountDown.
			if (email_edit.getText().toString().equals("")) {
				Toast.makeText(
						OverSeaLoginActivity.this,
						ResourcesUtil.get().getString("ln_ovs_email_no_empty"),
						Toast.LENGTH_SHORT).show();
			} else {
				mEmailPres.sendCodeCode(
						email_edit.getText().toString(),
						"1");
			}
		}
		/**
		 * 执行选择账号登录
		 */
		void doAccountLogin(){
			// In switch mode, Google and Facebook accounts skip the form and log in with the stored
			// user's token. Other types fall through to the form check, where the prefilled fields
			// are used.
			if(mIsSwitch){
				// Last stored user; Google and Facebook accounts log in with its token and skip
				// the form checks below.
				UserBean userBean = mLoginPresenter.getLastUser();
				if(userBean.getAccount_type() == UserBean.GOOGLE_ACCOUNT_TYPE || userBean.getAccount_type() == UserBean.FACEBOOK_ACCOUNT_TYPE){
					//自动token登录
					ReportGameLogManager.getInstance().report(7,ReportGameLogManager.ReportLog.TOKEN_LOGIN);
					mLoginPresenter.doTokenLogin(userBean);
					return ;
				}
			}
			// Checks the account first, then the password, and stops at the first empty one.
			// Example: account "abc" and password "" shows the password toast and sends no
			// request.
			if (account_edit.getText().toString().equals("")) {
				Toast.makeText(
						OverSeaLoginActivity.this,
						ResourcesUtil.get().getString(
								"ln_ovs_email_account_no_empty"),
						Toast.LENGTH_SHORT)
						.show();
			} else if (psw_edit.getText().toString().equals("")) {
				Toast.makeText(
						OverSeaLoginActivity.this,
						ResourcesUtil.get().getString("ln_ovs_upass_no_empty"),
						Toast.LENGTH_SHORT).show();
			} else {
				// The bean carries only the account and password typed into the form.
				UserBean bean = new UserBean();
				bean.setAccount(account_edit.getText().toString());
				bean.setPassword(psw_edit.getText().toString());
				ReportGameLogManager.getInstance().report(6,ReportGameLogManager.ReportLog.ACCOUNT_LOGIN);
				mLoginPresenter.doLogin(bean);
			}
		}

		void doEmailCodeLogin(){
			// Reported before validation, so empty submissions are logged too.
			ReportGameLogManager.getInstance().report(3,ReportGameLogManager.ReportLog.EMAIL_LOGIN);
			if (email_edit.getText().toString().equals("")) {
				Toast.makeText(
						OverSeaLoginActivity.this,
						ResourcesUtil.get().getString("ln_ovs_email_no_empty"),
						Toast.LENGTH_SHORT).show();
			} else if (code_edit.getText().toString().equals("")) {
				Toast.makeText(
						OverSeaLoginActivity.this,
						ResourcesUtil.get().getString("ln_ovs_code_no_empty"),
						Toast.LENGTH_SHORT).show();
			} else {
				mLoginPresenter.doEmailCodeLogin(
						email_edit.getText().toString(),
						code_edit.getText().toString());
			}
		}

		/**
		 * 密码是否显示
		 */
		void psw_can_see_or_no() {
			// PasswordTransformationMethod masks the text and HideReturnsTransformationMethod
			// shows it plainly. Example: from hidden (false), a tap sets true and shows the text
			// with the "can see" icon.
			if (isPswCanSee) {
				//看不见
				isPswCanSee = false;
				psw_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				mPswSeeView.setBackgroundResource(drawable("ln5_psw_no_see"));
			} else {
				//看得见
				isPswCanSee = true;
				psw_edit.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				mPswSeeView.setBackgroundResource(drawable("ln5_psw_can_see"));
			}
		}

	}

	/**
	 * 初始化views
	 */
	private void setupViews() {
		// Binds views through id() names, so it must run after setContentView and after mIsSwitch,
		// localeLanguage and mLoginPresenter are set.
		email_login = findViewById(id("ln_ovs_email_login_btn"));
		email_select = findViewById(id("ln_ovs_email_select"));
		email_login_layout = findViewById(id("ln_ovs_email_login_layout"));
		account_login = findViewById(id("ln_ovs_account_login_btn"));
		account_select = findViewById(id("ln_ovs_account_select"));
		account_login_layout = findViewById(id("ln_ovs_account_login_layout"));
		email_edit = findViewById(id("ln_ovs_login_email_edt"));
		code_edit = findViewById(id("ln_ovs_login_email_code_edt"));
		code_btn = findViewById(id("ln_ovs_send_email_code_btn"));
		// The send-code button text is shrunk to size 8 when the Accept-Language code is "vi" or
		// "in".
		if ( "vi".equals(AndroidUtil.getHttpAcceptLanguage()) ||
				"in".equals(AndroidUtil.getHttpAcceptLanguage())){
			code_btn.setTextSize(8);
		}
		account_edit = findViewById(id("ln_ovs_login_account_edt"));
		psw_edit = findViewById(id("ln_ovs_login_account_psw_edt"));
		mPswSeeView = findViewById(id("ln_ovs_login_account_password_see_btn"));
		mPswSeeBtn = findViewById(id("ln_ovs_login_account_password_see"));
		email_register_btn = findViewById(id("ln_ovs_email_register_btn"));
		email_forget_psw_btn = findViewById(id("ln_ovs_email_forget_psw_btn"));
		account_register_btn = findViewById(id("ln_ovs_account_register_btn"));
		account_forget_psw_btn = findViewById(id("ln_ovs_account_forget_psw_btn"));
		facebook_btn = findViewById(id("ln_ovs_fb_layout"));
		google_btn = findViewById(id("ln_ovs_google_layout"));
		guest_btn = findViewById(id("ln_ovs_guest_layout"));
		ln_ovs_guest_login_btn = findViewById(id("ln_ovs_guest_login_btn"));
		// Chinese gets its own guest button image; every other language uses the default one.
		if(localeLanguage.equals("zh")) {
			ln_ovs_guest_login_btn.setBackgroundResource(ResourcesUtil.get().getDrawable("ln_ovs_guest_zh_btn"));
		}else{
			ln_ovs_guest_login_btn.setBackgroundResource(ResourcesUtil.get().getDrawable("ln_ovs_guest_btn"));
		}
		ln_ovs_go_to_register = findViewById(id("ln_ovs_go_to_register"));
		email_login_btn = findViewById(id("ln_ovs_email_login_submit_btn"));
		account_login_btn = findViewById(id("ln_ovs_account_login_submit_btn"));
		// callbackManager is created here, so fb_register and onActivityResult depend on this
		// method having run.
		callbackManager = CallbackManager.Factory.create();
		// Sets the default typeface on the password field.
		psw_edit.setTypeface(Typeface.DEFAULT);//修改密码输入框
		//判断是有显示邮箱输入框
		if(ValroVanContext.is_mail.equals("1")){
			// The email tab shows only when ValroVanContext.is_mail equals "1"; any other value
			// hides it.
			email_login.setVisibility(View.VISIBLE);
		}else{
			email_login.setVisibility(View.GONE);
		}
		//1.判断显示什么登录模式
		if(mIsSwitch){
			// Switch mode always opens on the account tab.
			email_select.setVisibility(View.GONE);
			email_login_layout.setVisibility(View.GONE);
			account_select.setVisibility(View.VISIBLE);
			account_login_layout.setVisibility(View.VISIBLE);
			UserBean userBean = mLoginPresenter.getLastUser();
			// Google, Facebook and email accounts get no prefill. Only Google and Facebook are token logins.
			if(userBean.getAccount_type() != UserBean.GOOGLE_ACCOUNT_TYPE &&
					userBean.getAccount_type() != UserBean.FACEBOOK_ACCOUNT_TYPE &&
					userBean.getAccount_type() != UserBean.EMAIL_ACCOUNT_TYPE){
				// Plain accounts get the stored account and password prefilled, and the eye button
				// stays hidden even though the password field now has text.
				account_edit.setText(userBean.getAccount());
				mPswSeeBtn.setVisibility(View.INVISIBLE);
				psw_edit.setText(userBean.getPassword());
			}
		}
		// The register link starts hidden; onLoginFailure reveals it.
		ln_ovs_go_to_register.setVisibility(View.GONE);
	}

	/**
	 * 启动海外登录页
	 */
	public static void startOvsLogin(Activity context,Boolean showBtn,boolean isSwitch) {
		// Flags are passed as intent extras, so they take effect only when the new activity's
		// onCreate reads them.
		Intent intent = new Intent(context, OverSeaLoginActivity.class);
		// IS_SWITCH is read in onCreate. "showbtn" is not read in this class.
		intent.putExtra("showbtn", showBtn);
		intent.putExtra(IS_SWITCH,isSwitch);
		context.startActivity(intent);
	}

	@Override
	public void refeshCodeCountDown(int second) {
		// Shows the seconds left on the code button; for example 42 becomes "42s".
		code_btn.setText(second + "s");
	}

	@Override
	public void codeCountDownFinish() {
		//计时更新
		code_btn.setText(string("ln_ovs_email_register_send_code_btn"));
		// Restores the label and makes the button clickable again when the countdown ends.
		code_btn.setEnabled(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to both the Facebook callback manager and the Google manager before
		// the default handling.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		//处理google activity回调
		GoogleLoginManager.getInstance().activityForResult(requestCode,resultCode,data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling closes the screen, the host is told the login failed
		// with code -102 and "login cancel.".
		CallbackHelper.onLoginFailure(-102, "login cancel.");
	}
	@Override
	public void sendCodeSucc(String email, boolean isSendable) {
		// true means a new code was sent; false shows the "already sent" message instead.
		if (isSendable) {
			Toast.makeText(OverSeaLoginActivity.this,
					string("ln_ovs_sms_send_success"),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(OverSeaLoginActivity.this,
					string("ln_ovs_sms_send_success_already"),
					Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public boolean isAgreeProto() {
		// Always reports agreement, so presenter checks of the protocol pass on this screen.
		return true;
	}

	@Override
	public void onEmailLoginSuccess(UserBean userBean) {
		// Runs the certification check, resets the email presenter's code state, then closes the
		// screen.
		BaseActivity.checkCert(userBean);
		mEmailPres.refreshCode();
		finish();
	}

	@Override
	public void onLoginFailure() {
		// A failed login reveals the shortcut to account registration.
		ln_ovs_go_to_register.setVisibility(View.VISIBLE);
	}

	@Override
	public void regEmailSucc(String usr, String psw) {

	}

	@Override
	public void onLoginSuccess(UserBean bean) {
		// Runs the certification check before closing the screen.
		BaseActivity.checkCert(bean);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		// The language code is captured before setupViews, which reads it.
		locale = this.getResources().getConfiguration().locale;
		localeLanguage = locale.getLanguage();
		Log.e("lnsdk", "获取语言" + localeLanguage);

		mLoginPresenter = new LoginPresenter(this,this);
		mEmailPres = new EmailRegistPresenter(this,this);
		Intent intent = getIntent();
		// Defaults to false when the extra is missing, so a plain launch shows the normal login
		// mode.
		mIsSwitch = intent.getBooleanExtra(IS_SWITCH, false);
		setContentView(layout("ln_ovs_login"));
		setupViews();
		setListener();
		fb_register();
		googleInit();
	}

	@Override
	protected void onResume() {
		// Does nothing beyond the default behavior.
		super.onResume();
	}

}
