package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
 * 海外账号注册（登录页的“注册”按钮和 ln_ovs_go_to_register 打开）。
 * Account, password twice and the agreement box; after the account is registered the game gets
 * onRegisterSuccess and the new account logs in (type 11), as on AccountRegistActivity.
 */
public class OverSeaAccountRegisterActivity extends BaseActivity implements
		AccountRegContract.View, LoginContract.View {

	private boolean isPswCanSee = false;
	private RelativeLayout mBackBtn; // 返回
	private EditText mAccountEdt; // 帐号
	private EditText mPswEdt; // 密码
	private RelativeLayout mPswSee; // 密码可见按钮
	private ImageView mPswSeeView; // 密码可见图标
	private EditText mPswAgainEdt; // 确认密码
	private CheckBox mProtocolChk; // 同意用户协议
	private TextView mProtocolTxt; // 查看用户协议
	private Button mSubmitBtn; // 提交

	private AccountRegContract.Presenter mPresenter = new AccountRegPresenter(this, this);
	private LoginContract.Presenter mLoginPresenter = new LoginPresenter(this, this);

	public static void startAccountRegister(Activity context) {
		context.startActivity(new Intent(context, OverSeaAccountRegisterActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout("ln_ovs_account_register"));
		setupViews();
	}

	private void setupViews() {
		mBackBtn = (RelativeLayout) findViewById(id("ln_ovs_account_register_back_btn"));
		mAccountEdt = (EditText) findViewById(id("ln_ovs_account_register_account_edt"));
		mPswEdt = (EditText) findViewById(id("ln_ovs_account_register_psw_edt"));
		mPswSee = (RelativeLayout) findViewById(id("ln_ovs_account_register_psw_see"));
		mPswSeeView = (ImageView) findViewById(id("ln_ovs_account_register_psw_see_btn"));
		mPswAgainEdt = (EditText) findViewById(id("ln_ovs_account_register_psw_again_edt"));
		mProtocolChk = (CheckBox) findViewById(id("ln_ovs_account_register_protocol_chk"));
		mProtocolTxt = (TextView) findViewById(id("ln_ovs_account_register_protocol_txt"));
		mSubmitBtn = (Button) findViewById(id("ln_ovs_account_register_submit_btn"));

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == mBackBtn) {
					finish();
				} else if (v == mPswSee) {
					pswCanSeeOrNo();
				} else if (v == mProtocolTxt) {
					readProtocol();
				} else if (v == mSubmitBtn) {
					submit();
				}
			}
		};
		mBackBtn.setOnClickListener(listener);
		mPswSee.setOnClickListener(listener);
		mProtocolTxt.setOnClickListener(listener);
		mSubmitBtn.setOnClickListener(listener);
	}

	private void readProtocol() {
		if (ValroVanContext.isInitSucc()) {
			NoticeDialogActivity.showWebDialog(this, ValroVanContext.initResultBean.protocalUrl, null);
		} else {
			toast(string("ln4_account_regist_protocol_fail"));
		}
	}

	/**
	 * 检查输入后提交注册；不合格的输入在本页提示，不发请求
	 */
	private void submit() {
		String account = mAccountEdt.getText().toString().trim();
		String psw = mPswEdt.getText().toString();
		String pswAgain = mPswAgainEdt.getText().toString();
		if (account.isEmpty()) {
			toast(string("ln_regist_account_empty"));
		} else if (psw.isEmpty()) {
			toast(string("ln_ovs_upass_no_empty"));
		} else if (pswAgain.isEmpty()) {
			toast(string("ln_regist_password_again_empty"));
		} else if (!psw.equals(pswAgain)) {
			toast(string("ln_regist_password_mismatch"));
		} else if (!mProtocolChk.isChecked()) {
			toast(string("ln_ovs_regist_protocol_check"));
		} else {
			showProgressDialog();
			mPresenter.regAccount(account, psw);
		}
	}

	private void pswCanSeeOrNo() {
		isPswCanSee = !isPswCanSee;
		if (isPswCanSee) {
			mPswEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			mPswAgainEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			mPswSeeView.setBackgroundResource(drawable("ln5_psw_can_see"));
		} else {
			mPswEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
			mPswAgainEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
			mPswSeeView.setBackgroundResource(drawable("ln5_psw_no_see"));
		}
	}

	private void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean isAgreeProto() {
		return mProtocolChk.isChecked();
	}

	@Override
	public void regAccountSucc(String account, String psw) {
		hideProgressDialog();
		toast(string("ln_regist_success"));
		JSONObject info = new JSONObject();
		try {
			info.put("type", "account");
			info.put("is_update", "true");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CallbackHelper.onRegisterSuccess(account, info);
		// 注册成功后自动登录
		UserBean userBean = new UserBean();
		userBean.setAccount(account);
		userBean.setPassword(psw);
		userBean.setType(UserBean.SIMPLE_LOGIN);
		mLoginPresenter.doLogin(userBean);
	}

	@Override
	public void onLoginSuccess(UserBean user) {
		checkCert(user);
		finish();
	}

	@Override
	public void onEmailLoginSuccess(UserBean user) {
		onLoginSuccess(user);
	}

	@Override
	public void onLoginFailure() {
	}

	@Override
	public void showError(String error) {
		hideProgressDialog();
		super.showError(error);
	}
}
