/*
 * Runs the official account calls and keeps the local login record. Each login variant fills a
 * UserBaseRequest subclass and hands it to login. login checks init, stamps time and access_token
 * through setCommon and, on a reply with a login_token, builds a UserBean with toUserBean, saves
 * it and updates ValroVanContext. Non-login calls go through send, which makes the same checks and
 * passes the raw BaseResponse on. The record lives in one preferences file keyed by account, and
 * findAllUser's newest-first sort decides which user counts as last and as auto-login.
 */
package com.valrovan.official.logic;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.valrovan.official.common.Constant;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.dto.BindEmailRequest;
import com.valrovan.official.dto.CodeLoginRequest;
import com.valrovan.official.dto.ResetPasswordRequest;
import com.valrovan.official.dto.SendCodeRequest;
import com.valrovan.official.dto.ThirdLoginRequest;
import com.valrovan.official.dto.UserLoginRequest;
import com.valrovan.official.dto.UserBaseRequest;
import com.valrovan.official.dto.UserLoginResponse;
import com.valrovan.official.dto.UserRegisterRequest;
import com.valrovan.official.exception.NotInitException;
import com.valrovan.official.exception.ParseJsonException;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.oknet.OkHttpAsyncTask;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.util.PreferencesHelper;
import com.valrovan.official.vo.UserBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 官方账号：登录、注册、验证码、绑定邮箱、找回密码，以及本机的登录记录。
 * Every network call reports through IResponse (onStart, then onComplete or onError on the main
 * thread). A login that succeeds is saved in the login record (one JSON string per account, see
 * UserBean.toJSONString) and becomes ValroVanContext.currentUser before onComplete.
 */
public class UserManager {

    // 接口路径
    public static final String URL_LOGIN = "/official/user/login";
    public static final String URL_GUEST_LOGIN = "/official/user/guestLogin";
    public static final String URL_AUTO_LOGIN = "/official/user/autoLogin";
    public static final String URL_EMAIL_LOGIN = "/official/user/emailLogin";
    public static final String URL_SMS_LOGIN = "/official/user/smsLogin";
    public static final String URL_GOOGLE_LOGIN = "/official/user/googleLogin";
    public static final String URL_FACEBOOK_LOGIN = "/official/user/facebookLogin";
    public static final String URL_REGISTER = "/official/user/register";
    public static final String URL_MOBILE_REGISTER = "/official/user/mobileRegister";
    public static final String URL_EMAIL_REGISTER = "/official/user/emailRegister";
    public static final String URL_SEND_SMS = "/official/user/sendSms";
    public static final String URL_SEND_EMAIL_CODE = "/official/user/sendEmailCode";
    public static final String URL_BIND_EMAIL = "/official/user/bindEmail";
    public static final String URL_FORGOT_PASSWORD = "/official/user/forgotPassword";
    public static final String URL_EMAIL_FIND_PASSWORD = "/official/user/emailFindPassword";

    // 短信验证码类型
    public static final String SMS_CODE_LOGIN = "1";
    public static final String SMS_CODE_REG = "2";
    public static final String SMS_CODE_FORGOT = "3";
    // 邮件验证码类型（登录页传 "1"，邮箱注册 4）
    public static final String EMAIL_CODE_FORGOT = "2";
    public static final String EMAIL_CODE_BIND = "3";
    public static final String EMAIL_CODE_REG = "4";

    /** 未登录时绑定邮箱 */
    public static final int CODE_NOT_LOGIN = -107;

    // 登录记录文件：key 为账号，value 为 UserBean.toJSONString()
    private static final String PREF_USERS = "valrovan_login_users";
    // 本机标识（游客账号按设备区分）
    private static final String PREF_DEVICE = "valrovan_device";
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * The phone number is an optional leading + and then 6 to 15 digits. For example, +12345678
     * passes, while 123-456 fails because of the dash.
     */
    private static final Pattern PHONE = Pattern.compile("^\\+?[0-9]{6,15}$");
    /**
     * The code must be 4 to 8 digits only, tested after trimming.
     */
    private static final Pattern AUTH_CODE = Pattern.compile("^[0-9]{4,8}$");
    /**
     * Both bounds are inclusive: 6 and 20 characters pass, 5 and 21 fail.
     */
    private static final int PASSWORD_MIN = 6;
    private static final int PASSWORD_MAX = 20;

    /**
     * Replaced whenever a different Application object arrives, so it refers to the latest
     * application context seen.
     */
    private static UserManager sInstance;

    // Application（或尚未attach的页面，用到时再取它的Application）
    private final Context mContext;

    private UserManager(Context context) {
        mContext = context;
    }

    /**
     * 每个应用一个实例。Presenters are also built in activity field initializers, before the
     * activity is attached; such a call gets an instance that finds the Application when it is used.
     */
    public static synchronized UserManager getInstance(Context context) {
        // If no application context can be found, for example for an Activity not yet attached, a
        // new instance holding the given context is returned and not cached. A later call with an
        // attached context still creates the shared one.
        Context app = appContextOf(context);
        if (app == null) {
            return new UserManager(context);
        }
        // This is an identity comparison: a different Application object replaces the cached
        // instance.
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new UserManager(app);
        }
        return sInstance;
    }

    private static Context appContextOf(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return context.getApplicationContext();
        } catch (RuntimeException e) {
            // ContextWrapper without a base context yet
            return null;
        }
    }

    private PreferencesHelper prefs(String name) {
        // The Application is looked up at use time, so an instance created before attach reads the
        // shared preferences once attached. Until then it falls back to the stored context.
        Context app = appContextOf(mContext);
        return new PreferencesHelper(app != null ? app : mContext, name);
    }

    /**
     * Returns (true, trimmed number) on success or (false, message for the user) otherwise, so the
     * caller uses second either as the value to send or as the text to show.
     */
    public Pair<Boolean, String> checkPhoneNo(String phone) {
        // TextUtils.isEmpty handles null, and the trim check catches input that is only spaces.
        if (TextUtils.isEmpty(phone) || phone.trim().isEmpty()) {
            return new Pair<>(Boolean.FALSE, "Please enter your phone number.");
        }
        // The match runs on the trimmed value. For example, " +12345678 " gives "+12345678", while
        // "12345" fails with only 5 digits.
        if (!PHONE.matcher(phone.trim()).matches()) {
            return new Pair<>(Boolean.FALSE, "Please enter a valid phone number.");
        }
        return new Pair<>(Boolean.TRUE, phone.trim());
    }

    /**
     * Phone and email codes follow the same rule in checkAuthCode.
     */
    public Pair<Boolean, String> checkPhoneAuthCode(String code) {
        return checkAuthCode(code);
    }

    public Pair<Boolean, String> checkEmailAuthCode(String code) {
        return checkAuthCode(code);
    }

    /**
     * Unlike the phone and code checks, the password is not trimmed. A leading or trailing space
     * makes it fail the whitespace test instead of being dropped.
     */
    public Pair<Boolean, String> checkPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return new Pair<>(Boolean.FALSE, "Please enter a password.");
        }
        // Length is counted in Java chars, so a character outside the Basic Multilingual Plane
        // counts as two.
        if (password.length() < PASSWORD_MIN || password.length() > PASSWORD_MAX) {
            return new Pair<>(Boolean.FALSE, "The password must be " + PASSWORD_MIN + "-" + PASSWORD_MAX + " characters.");
        }
        for (int i = 0; i < password.length(); i++) {
            if (Character.isWhitespace(password.charAt(i))) {
                return new Pair<>(Boolean.FALSE, "The password must not contain spaces.");
            }
        }
        return new Pair<>(Boolean.TRUE, password);
    }

    /**
     * For example, " 1234 " returns "1234", and "123" fails as too short.
     */
    private Pair<Boolean, String> checkAuthCode(String code) {
        if (TextUtils.isEmpty(code) || code.trim().isEmpty()) {
            return new Pair<>(Boolean.FALSE, "Please enter the verification code.");
        }
        if (!AUTH_CODE.matcher(code.trim()).matches()) {
            return new Pair<>(Boolean.FALSE, "The verification code is invalid.");
        }
        return new Pair<>(Boolean.TRUE, code.trim());
    }

    /**
     * 账号（或已绑定的邮箱、手机号）+ 密码登录
     */
    public void doLogin(Context context, UserBean user, IResponse<UserBean> response) {
        UserLoginRequest request = new UserLoginRequest();
        request.setAccount(user.getAccount());
        request.setPassword(user.getPassword());
        // A user with no type set is recorded as SIMPLE_LOGIN. A set type is kept, so an
        // auto-login that falls back here saves the record with its original type.
        int type = user.getType() != UserBean.UNKNOWN_TYPE ? user.getType() : UserBean.SIMPLE_LOGIN;
        login(context, request, URL_LOGIN, type, user.getPassword(), response);
    }

    /**
     * 游客登录：本机第一次登录时服务器生成账号和密码，之后同一台设备登录同一个游客账号
     */
    public void doGuestLogin(Context context, IResponse<UserBean> response) {
        UserLoginRequest request = new UserLoginRequest();
        // getDeviceId creates and stores a random id on first use, so repeated guest logins from
        // this install send the same id.
        request.setDevice_id(getDeviceId());
        login(context, request, URL_GUEST_LOGIN, UserBean.GUEST_LOGIN, null, response);
    }

    /**
     * 邮箱+验证码登录（邮箱未注册时服务器直接注册）
     */
    public void doEmailCodeLogin(Context context, String email, String code, IResponse<UserBean> response) {
        CodeLoginRequest request = new CodeLoginRequest();
        request.setEmail(email);
        request.setCode(code);
        login(context, request, URL_EMAIL_LOGIN, UserBean.EMAIL_CODE_LOGIN, null, response);
    }

    /**
     * 手机号+短信验证码登录：user.account 为手机号，user.sms_code 为验证码
     */
    public void doSmsLogin(Context context, UserBean user, IResponse<UserBean> response) {
        CodeLoginRequest request = new CodeLoginRequest();
        request.setPhone(user.getAccount());
        request.setCode(user.getSms_code());
        login(context, request, URL_SMS_LOGIN, UserBean.SMS_LOGIN, null, response);
    }

    /**
     * 用保存的登录凭证（login_token）登录；凭证失效而记录里有密码时改用密码登录
     */
    public void doAutoLogin(final Context context, final UserBean user, final IResponse<UserBean> response) {
        // Without an account there is nothing to log in with. The caller gets CODE_NOT_LOGIN at
        // once, with no onStart before it.
        if (user == null || TextUtils.isEmpty(user.getAccount())) {
            response.onError(new ValroVanException(CODE_NOT_LOGIN, Constant.Message.NOT_LOGIN));
            return;
        }
        // A record without a token goes straight to the password login, and doLogin reuses the
        // record's type and password.
        if (TextUtils.isEmpty(user.getLogin_token())) {
            doLogin(context, user, response);
            return;
        }
        UserLoginRequest request = new UserLoginRequest();
        request.setAccount(user.getAccount());
        request.setLogin_token(user.getLogin_token());
        // The stored type is used as it is, even UNKNOWN_TYPE, unlike doLogin, which falls back to
        // SIMPLE_LOGIN.
        final int type = user.getType();
        login(context, request, URL_AUTO_LOGIN, type, user.getPassword(), new IResponse<UserBean>() {
            @Override
            public void onStart() {
                response.onStart();
            }

            @Override
            public void onError(ValroVanException e) {
                // 凭证失效：有密码的账号再用密码登录一次
                if (!TextUtils.isEmpty(user.getPassword()) && e.getErrorCode() > 0) {
                    // This retry runs only for a positive error code when a password was saved.
                    // Codes of zero or below, such as the -103 connect failure, go straight to the
                    // caller. passwordRequest sends only account and password; type is carried so
                    // the new record keeps the original login type.
                    UserBean byPassword = new UserBean();
                    byPassword.setAccount(user.getAccount());
                    byPassword.setPassword(user.getPassword());
                    byPassword.setType(type);
                    // silent drops the second onStart, so the caller sees one onStart from the
                    // token attempt and then one final result.
                    login(context, passwordRequest(byPassword), URL_LOGIN, type, user.getPassword(), silent(response));
                } else {
                    response.onError(e);
                }
            }

            @Override
            public void onComplete(UserBean userBean) {
                response.onComplete(userBean);
            }
        });
    }

    public void doGoogleLogin(Context context, String googleId, String idToken, IResponse<UserBean> response) {
        ThirdLoginRequest request = new ThirdLoginRequest();
        request.setGoogle_id(googleId);
        request.setId_token(idToken);
        login(context, request, URL_GOOGLE_LOGIN, UserBean.GOOGLE_TYPE, null, response);
    }

    public void doFaceBookLogin(Activity activity, String fbAccessToken, IResponse<UserBean> response) {
        ThirdLoginRequest request = new ThirdLoginRequest();
        request.setFb_token(fbAccessToken);
        // The Activity serves only as the task's Context here.
        login(activity, request, URL_FACEBOOK_LOGIN, UserBean.FACEBOOK_TYPE, null, response);
    }

    private UserLoginRequest passwordRequest(UserBean user) {
        UserLoginRequest request = new UserLoginRequest();
        request.setAccount(user.getAccount());
        request.setPassword(user.getPassword());
        return request;
    }

    /** Passes on the result only (onStart was already sent). */
    private static IResponse<UserBean> silent(final IResponse<UserBean> response) {
        return new IResponse<UserBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(ValroVanException e) {
                response.onError(e);
            }

            @Override
            public void onComplete(UserBean userBean) {
                response.onComplete(userBean);
            }
        };
    }

    private void login(Context context, UserBaseRequest request, String apiUrl, final int loginType,
                       final String typedPassword, final IResponse<UserBean> response) {
        // A failed init check reports a NotInitException through onError without onStart, and no
        // request is made.
        if (!checkInitSucc(response)) {
            return;
        }
        request.setApiUrl(apiUrl);
        // Stamps the current second and the access token just before the task runs.
        setCommon(request);
        new OkHttpAsyncTask<UserLoginResponse>(new IResponse<UserLoginResponse>() {
            @Override
            public void onStart() {
                response.onStart();
            }

            @Override
            public void onError(ValroVanException e) {
                response.onError(e);
            }

            @Override
            public void onComplete(UserLoginResponse rsp) {
                // A reply without a login_token is treated as unreadable even if the server
                // reported success. Nothing is saved and currentUser is left unchanged.
                if (rsp == null || rsp.data == null || TextUtils.isEmpty(rsp.data.login_token)) {
                    response.onError(new ParseJsonException(Constant.Code.PARSE_JSON_ERROR, Constant.Message.PARSE_JSON_ERROR));
                    return;
                }
                UserBean user = toUserBean(rsp.data, loginType, typedPassword);
                // The record is written before currentUser is set and onComplete runs. Unless the
                // reply had no account, a listener calling getLastLoginUser already sees this
                // login first.
                saveUser(user);
                ValroVanContext.currentUser = user;
                // Kept in the same "1"/"0" string form the server used.
                ValroVanContext.is_bind_email = user.isBindEmail() ? "1" : "0";
                response.onComplete(user);
            }
        }, UserLoginResponse.class, context).execute(request);
    }

    private static UserBean toUserBean(UserLoginResponse.Data data, int loginType, String typedPassword) {
        UserBean user = new UserBean();
        user.setAccount(data.account);
        user.setUnion_uid(data.union_uid);
        user.setLogin_token(data.login_token);
        // 游客密码由服务器下发；其他账号记住输入的密码（切换账号时预填）
        if (!TextUtils.isEmpty(data.password)) {
            user.setPassword(data.password);
        } else {
            user.setPassword(typedPassword == null ? "" : typedPassword);
        }
        // A missing or non-numeric account_type becomes 0 through parseInt.
        user.setAccount_type(parseInt(data.account_type));
        // The three bind flags get the same value, and bindEmail sets all three again, so they
        // stay in step.
        boolean bound = "1".equals(data.is_bind_email);
        user.setBindEmail(bound);
        user.setEmailBind(bound);
        user.setBind(bound);
        user.setGuest("1".equals(data.is_guest));
        // type records which kind of login request was made, separately from the server's
        // account_type.
        user.setType(loginType);
        return user;
    }

    private static int parseInt(String value) {
        try {
            // A null value throws on trim and is caught like a bad number. For example, " 5 "
            // gives 5, while "abc" or null gives 0.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 账号+密码注册（注册后由页面再登录）
     */
    public void doAccountRegister(Context context, String account, String psw, IResponse<BaseResponse> response) {
        UserRegisterRequest request = new UserRegisterRequest();
        request.setAccount(account);
        request.setPassword(psw);
        send(context, request, URL_REGISTER, response);
    }

    public void doMobileReg(Context context, String phone, String authCode, String psw, IResponse<BaseResponse> response) {
        UserRegisterRequest request = new UserRegisterRequest();
        request.setPhone(phone);
        request.setCode(authCode);
        request.setPassword(psw);
        send(context, request, URL_MOBILE_REGISTER, response);
    }

    public void doEmailRegister(Context context, String email, String code, String psw, IResponse<BaseResponse> response) {
        UserRegisterRequest request = new UserRegisterRequest();
        request.setEmail(email);
        request.setCode(code);
        request.setPassword(psw);
        send(context, request, URL_EMAIL_REGISTER, response);
    }

    public void sendSmsCodeForReg(Context context, String phone, IResponse<BaseResponse> response) {
        sendSms(context, phone, SMS_CODE_REG, response);
    }

    public void sendSmsCodeForLogin(Context context, String phone, IResponse<BaseResponse> response) {
        sendSms(context, phone, SMS_CODE_LOGIN, response);
    }

    public void sendForgotSmsCode(Context context, String phone, IResponse<BaseResponse> response) {
        sendSms(context, phone, SMS_CODE_FORGOT, response);
    }

    /**
     * The three SMS senders differ only in code_type; for example, sendForgotSmsCode sends "3".
     */
    private void sendSms(Context context, String phone, String codeType, IResponse<BaseResponse> response) {
        SendCodeRequest request = new SendCodeRequest();
        request.setPhone(phone);
        request.setCode_type(codeType);
        send(context, request, URL_SEND_SMS, response);
    }

    /**
     * @param codeType EMAIL_CODE_*（登录页传 "1"）
     */
    public void sendEmailCode(Context context, String email, String codeType, IResponse<BaseResponse> response) {
        // Unlike sendSms, the code type comes from the caller and is sent unchanged, even if it is
        // not one of the EMAIL_CODE_* values.
        SendCodeRequest request = new SendCodeRequest();
        request.setEmail(email);
        request.setCode_type(codeType);
        send(context, request, URL_SEND_EMAIL_CODE, response);
    }

    public void sendEmailCodeForBind(Context context, String email, IResponse<BaseResponse> response) {
        sendEmailCode(context, email, EMAIL_CODE_BIND, response);
    }

    /**
     * 为当前登录用户（ValroVanContext.currentUser）绑定邮箱
     */
    public void bindEmail(Context context, String email, String code, final IResponse<BaseResponse> response) {
        // Read once, so the flags below are set on this same object even if currentUser changes
        // while the request runs.
        final UserBean user = ValroVanContext.currentUser;
        // Rejected before onStart and without calling the server.
        if (user == null || TextUtils.isEmpty(user.getLogin_token())) {
            response.onError(new ValroVanException(CODE_NOT_LOGIN, Constant.Message.NOT_LOGIN));
            return;
        }
        BindEmailRequest request = new BindEmailRequest();
        request.setLogin_token(user.getLogin_token());
        request.setEmail(email);
        request.setCode(code);
        send(context, request, URL_BIND_EMAIL, new IResponse<BaseResponse>() {
            @Override
            public void onStart() {
                response.onStart();
            }

            @Override
            public void onError(ValroVanException e) {
                response.onError(e);
            }

            @Override
            public void onComplete(BaseResponse baseResponse) {
                // Only the in-memory user changes. The saved login record keeps its old bind flags
                // until a later login rewrites it.
                user.setBindEmail(true);
                user.setEmailBind(true);
                user.setBind(true);
                response.onComplete(baseResponse);
            }
        });
    }

    /**
     * 手机号+短信验证码重置密码
     */
    public void doForgotPassword(Context context, String phone, String code, String newPwd, IResponse<BaseResponse> response) {
        ResetPasswordRequest request = new ResetPasswordRequest();
        request.setPhone(phone);
        request.setCode(code);
        request.setPassword(newPwd);
        send(context, request, URL_FORGOT_PASSWORD, response);
    }

    /**
     * 邮箱+验证码重置密码
     */
    public void doEmailFindPsw(Context context, String email, String code, String newPwd, IResponse<BaseResponse> response) {
        ResetPasswordRequest request = new ResetPasswordRequest();
        request.setEmail(email);
        request.setCode(code);
        request.setPassword(newPwd);
        send(context, request, URL_EMAIL_FIND_PASSWORD, response);
    }

    /**
     * The caller's IResponse goes straight to the task, so it receives the task's onStart, onError
     * and onComplete unchanged.
     */
    private void send(Context context, UserBaseRequest request, String apiUrl, IResponse<BaseResponse> response) {
        if (!checkInitSucc(response)) {
            return;
        }
        request.setApiUrl(apiUrl);
        setCommon(request);
        new OkHttpAsyncTask<BaseResponse>(response, BaseResponse.class, context).execute(request);
    }

    private static boolean checkInitSucc(IResponse<?> response) {
        // Both a finished init and a non-empty access token are required, because setCommon puts
        // the token into every request.
        if (!ValroVanContext.isInitSucc() || TextUtils.isEmpty(ValroVanContext.accessToken)) {
            response.onError(new NotInitException(Constant.Code.NOT_INIT));
            return false;
        }
        return true;
    }

    /**
     * 每个请求都带 time（秒）与初始化下发的 access_token
     */
    private static void setCommon(UserBaseRequest request) {
        // Whole seconds since the epoch, with the fraction dropped; for example, 12,345 ms gives
        // "12".
        request.setTime(String.valueOf(System.currentTimeMillis() / 1000));
        request.setAccess_token(ValroVanContext.accessToken);
    }

    private String getDeviceId() {
        PreferencesHelper prefs = prefs(PREF_DEVICE);
        String id = prefs.getString(KEY_DEVICE_ID, "");
        if (TextUtils.isEmpty(id)) {
            // A random UUID with the dashes removed, 32 hex characters, stored so that later calls
            // reuse it.
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.setString(KEY_DEVICE_ID, id);
        }
        return id;
    }

    /**
     * 保存（或更新）一条登录记录，last_time 为本次登录时间
     */
    private void saveUser(UserBean user) {
        // The account is the preferences key, so a login without one is not recorded.
        if (TextUtils.isEmpty(user.getAccount())) {
            return;
        }
        // The class lock is shared with findAllUser and delUser, so reading the last time and
        // writing this record happen without another save in between.
        synchronized (UserManager.class) {
            saveUserLocked(user);
        }
    }

    private void saveUserLocked(UserBean user) {
        long now = System.currentTimeMillis();
        UserBean last = getLastLoginUser(mContext);
        // 同一毫秒内的两次登录也保持先后次序
        if (last != null && last.getLast_time() >= now) {
            // For example, if the last record has 1000 and now is also 1000, this login gets 1001
            // and sorts first.
            now = last.getLast_time() + 1;
        }
        user.setLast_time(now);
        // Null fields are replaced with empty strings before the JSON is written, and findAllUser
        // skips any parsed record whose password is null.
        if (user.getPassword() == null) {
            user.setPassword("");
        }
        if (user.getLogin_token() == null) {
            user.setLogin_token("");
        }
        // There is one key per account, so logging in again with the same account overwrites its
        // record instead of adding another.
        prefs(PREF_USERS).setString(user.getAccount(), user.toJSONString());
    }

    /**
     * 最近一次登录的用户，没有则为null
     */
    public UserBean getLastLoginUser(Context context) {
        // Each call reads and sorts the whole record, and the first entry has the largest
        // last_time.
        List<UserBean> users = findAllUser();
        return users.isEmpty() ? null : users.get(0);
    }

    /**
     * 全部登录记录，最近登录的在前
     */
    public List<UserBean> findAllUser() {
        List<UserBean> users = new ArrayList<>();
        Map<String, ?> all;
        // Only the read is locked; parsing and sorting run after it.
        synchronized (UserManager.class) {
            all = prefs(PREF_USERS).getAll();
        }
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            // Non-string values, entries that parse to null, entries without an account and
            // entries with a null password are skipped. A damaged entry is left out instead of
            // breaking the list.
            if (!(entry.getValue() instanceof String)) {
                continue;
            }
            UserBean user = UserBean.parseJSONString((String) entry.getValue());
            if (user != null && !TextUtils.isEmpty(user.getAccount()) && user.getPassword() != null) {
                users.add(user);
            }
        }
        Collections.sort(users, new Comparator<UserBean>() {
            @Override
            public int compare(UserBean a, UserBean b) {
                // Comparing b to a sorts newest first: last_time values 300, 100 and 200 come out
                // as 300, 200, 100.
                return Long.compare(b.getLast_time(), a.getLast_time());
            }
        });
        return users;
    }

    /**
     * 删除一条登录记录
     */
    public void delUser(String account) {
        // A null account is ignored.
        if (account != null) {
            synchronized (UserManager.class) {
                prefs(PREF_USERS).removeKey(account);
            }
        }
    }

    /**
     * 可静默登录的用户：最近一次登录且有登录凭证的用户，没有则为null
     */
    public UserBean getAutoLoginUser(Context context) {
        UserBean last = getLastLoginUser(context);
        // Only the latest record counts. If it has no token, null is returned even when an older
        // record has one.
        if (last == null || TextUtils.isEmpty(last.getLogin_token())) {
            return null;
        }
        return last;
    }

    /**
     * 初始化开启了自动登录（is_autologin）且有可静默登录的用户
     */
    public boolean isAutoLogin(Context context) {
        // Both the init flag and a usable record are needed, and a null initResultBean gives
        // false.
        return ValroVanContext.initResultBean != null && ValroVanContext.initResultBean.is_autologin
                && getAutoLoginUser(context) != null;
    }
}
