/*
 * Stand-in for the game's backend (part of StandInBackend): the official account calls
 * /official/user/<name> of com.valrovan.official.logic.UserManager, answered from the Accounts
 * store. Logins answer {account, union_uid, login_token, password (guests only), account_type,
 * is_bind_email, is_guest, is_new}; the other calls answer what they stored.
 */
package standin.backend;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountRoutes {

    public static final String PREFIX = "/official/user/";

    // error codes
    public static final int BAD_CODE = 71001;
    public static final int ACCOUNT_EXISTS = 71002;
    public static final int BAD_LOGIN_TOKEN = 71003;
    public static final int MISSING = 71004;
    public static final int EMAIL_USED = 71005;
    public static final int PHONE_USED = 71006;
    public static final int NOT_REGISTERED = 71007;
    public static final int BAD_THIRD_TOKEN = 71008;
    /** Unknown account or wrong password: the client then offers registration. */
    public static final int ACCOUNT_OR_PASSWORD = 71009;

    // code_type of sendSms
    public static final String SMS_REGISTER = "2";
    public static final String SMS_RESET = "3";
    // code_type of sendEmailCode
    public static final String EMAIL_RESET = "2";
    public static final String EMAIL_BIND = "3";
    public static final String EMAIL_REGISTER = "4";

    private AccountRoutes() {
    }

    public static void install(StandInBackend backend) {
        backend.route(PREFIX + "login", new StandInBackend.Route() {
            @Override
            public JSONObject answer(StandInBackend.Call call) throws StandInBackend.Failure, JSONException {
                String name = required(call, "account");
                String password = call.get("password");
                Accounts.Account a = Accounts.find(name);
                if (a == null || a.password.isEmpty() || !a.password.equals(password)) {
                    throw new StandInBackend.Failure(ACCOUNT_OR_PASSWORD, "Wrong account or password");
                }
                return loginAnswer(a);
            }
        });
        backend.route(PREFIX + "guestLogin", new StandInBackend.Route() {
            @Override
            public JSONObject answer(StandInBackend.Call call) throws StandInBackend.Failure, JSONException {
                String device = call.get("device_id");
                Accounts.Account a = Accounts.guestOfDevice(device);
                if (a == null) {
                    a = Accounts.createGuest(device);
                }
                return loginAnswer(a);
            }
        });
        backend.route(PREFIX + "autoLogin", new StandInBackend.Route() {
            @Override
            public JSONObject answer(StandInBackend.Call call) throws StandInBackend.Failure, JSONException {
                Accounts.Account a = Accounts.byLoginToken(required(call, "login_token"));
                String name = call.get("account");
                if (a == null || (!name.isEmpty() && !name.equals(a.account))) {
                    throw new StandInBackend.Failure(BAD_LOGIN_TOKEN, "Login expired, please log in again");
                }
                return loginAnswer(a);
            }
        });
        backend.route(PREFIX + "emailLogin", new StandInBackend.Route() {
            @Override
            public JSONObject answer(StandInBackend.Call call) throws StandInBackend.Failure, JSONException {
                String email = required(call, "email");
                checkCode(email, required(call, "code"));
                Accounts.Account a = Accounts.byEmail(email);
                if (a == null) {
                    // 邮箱一键登录：首次登录即注册邮箱账号
                    a = createEmailAccount(email, "");
                }
                return loginAnswer(a);
            }
        });
        backend.route(PREFIX + "smsLogin", new StandInBackend.Route() {
            @Override
            public JSONObject answer(StandInBackend.Call call) throws StandInBackend.Failure, JSONException {
                String phone = required(call, "phone");
                checkCode(phone, required(call, "code"));
                Accounts.Account a = Accounts.byPhone(phone);
                if (a == null) {
                    a = createPhoneAccount(phone, "");
                }
                return loginAnswer(a);
            }
        });
        backend.route(PREFIX + "googleLogin", new StandInBackend.Route() {
            @Override
            public JSONObject answer(StandInBackend.Call call) throws StandInBackend.Failure, JSONException {
                String idToken = call.get("id_token");
                if (idToken.isEmpty()) {
                    throw new StandInBackend.Failure(BAD_THIRD_TOKEN, "Google sign-in failed: no id token");
                }
                String googleId = call.get("google_id");
                String key = googleId.isEmpty() ? idToken : googleId;
                Accounts.Account a = Accounts.byGoogleId(key);
                if (a == null) {
                    String suffix = googleId.isEmpty() ? StandInBackend.md5(idToken).substring(0, 10) : googleId;
                    a = Accounts.create(freeName("google_" + suffix), "", Accounts.TYPE_GOOGLE);
                    Accounts.setGoogleId(a, key);
                }
                return loginAnswer(a);
            }
        });
        backend.route(PREFIX + "facebookLogin", new StandInBackend.Route() {
            @Override
            public JSONObject answer(StandInBackend.Call call) throws StandInBackend.Failure, JSONException {
                String token = call.get("fb_token");
                if (token.isEmpty()) {
                    throw new StandInBackend.Failure(BAD_THIRD_TOKEN, "Facebook login failed: no access token");
                }
                Accounts.Account a = Accounts.byFacebookToken(token);
                if (a == null) {
                    a = Accounts.create(freeName("fb_" + StandInBackend.md5(token).substring(0, 10)), "", Accounts.TYPE_FACEBOOK);
                    Accounts.setFacebookToken(a, token);
                }
                return loginAnswer(a);
            }
        });
        backend.route(PREFIX + "register", new StandInBackend.Route() {
            @Override
            public JSONObject answer(StandInBackend.Call call) throws StandInBackend.Failure, JSONException {
                String name = required(call, "account");
                String password = required(call, "password");
                if (Accounts.find(name) != null) {
                    throw new StandInBackend.Failure(ACCOUNT_EXISTS, "This account already exists");
                }
                return registerAnswer(Accounts.create(name, password, Accounts.TYPE_ACCOUNT));
            }
        });
        backend.route(PREFIX + "mobileRegister", new StandInBackend.Route() {
            @Override
            public JSONObject answer(StandInBackend.Call call) throws StandInBackend.Failure, JSONException {
                String phone = required(call, "phone");
                String password = required(call, "password");
                if (Accounts.find(phone) != null) {
                    throw new StandInBackend.Failure(PHONE_USED, "This phone number is already registered");
                }
                checkCode(phone, required(call, "code"));
                return registerAnswer(createPhoneAccount(phone, password));
            }
        });
        backend.route(PREFIX + "emailRegister", new StandInBackend.Route() {
            @Override
            public JSONObject answer(StandInBackend.Call call) throws StandInBackend.Failure, JSONException {
                String email = required(call, "email");
                String password = required(call, "password");
                if (Accounts.find(email) != null) {
                    throw new StandInBackend.Failure(EMAIL_USED, "This email is already registered");
                }
                checkCode(email, required(call, "code"));
                return registerAnswer(createEmailAccount(email, password));
            }
        });
        backend.route(PREFIX + "sendSms", new StandInBackend.Route() {
            @Override
            public JSONObject answer(StandInBackend.Call call) throws StandInBackend.Failure, JSONException {
                String phone = required(call, "phone");
                String type = call.get("code_type");
                if (SMS_REGISTER.equals(type) && Accounts.find(phone) != null) {
                    throw new StandInBackend.Failure(PHONE_USED, "This phone number is already registered");
                }
                if (SMS_RESET.equals(type) && Accounts.byPhone(phone) == null) {
                    throw new StandInBackend.Failure(NOT_REGISTERED, "This phone number is not registered");
                }
                Accounts.sendCode(phone, type);
                return new JSONObject().put("phone", phone).put("code_type", type);
            }
        });
        backend.route(PREFIX + "sendEmailCode", new StandInBackend.Route() {
            @Override
            public JSONObject answer(StandInBackend.Call call) throws StandInBackend.Failure, JSONException {
                String email = required(call, "email");
                if (!email.contains("@")) {
                    throw new StandInBackend.Failure(MISSING, "Please enter a valid email");
                }
                String type = call.get("code_type");
                if (EMAIL_REGISTER.equals(type) && Accounts.find(email) != null) {
                    throw new StandInBackend.Failure(EMAIL_USED, "This email is already registered");
                }
                if (EMAIL_BIND.equals(type) && Accounts.byEmail(email) != null) {
                    throw new StandInBackend.Failure(EMAIL_USED, "This email is already bound to another account");
                }
                if (EMAIL_RESET.equals(type) && Accounts.byEmail(email) == null) {
                    throw new StandInBackend.Failure(NOT_REGISTERED, "This email is not registered");
                }
                Accounts.sendCode(email, type);
                return new JSONObject().put("email", email).put("code_type", type);
            }
        });
        backend.route(PREFIX + "bindEmail", new StandInBackend.Route() {
            @Override
            public JSONObject answer(StandInBackend.Call call) throws StandInBackend.Failure, JSONException {
                Accounts.Account a = Accounts.byLoginToken(required(call, "login_token"));
                if (a == null) {
                    throw new StandInBackend.Failure(BAD_LOGIN_TOKEN, "Login expired, please log in again");
                }
                String email = required(call, "email");
                Accounts.Account owner = Accounts.byEmail(email);
                if (owner != null && owner != a) {
                    throw new StandInBackend.Failure(EMAIL_USED, "This email is already bound to another account");
                }
                checkCode(email, required(call, "code"));
                Accounts.setEmail(a, email);
                return new JSONObject().put("account", a.account).put("email", email).put("is_bind_email", "1");
            }
        });
        backend.route(PREFIX + "forgotPassword", new StandInBackend.Route() {
            @Override
            public JSONObject answer(StandInBackend.Call call) throws StandInBackend.Failure, JSONException {
                String phone = required(call, "phone");
                String password = required(call, "password");
                Accounts.Account a = Accounts.byPhone(phone);
                if (a == null) {
                    throw new StandInBackend.Failure(NOT_REGISTERED, "This phone number is not registered");
                }
                checkCode(phone, required(call, "code"));
                a.password = password;
                return new JSONObject().put("account", a.account);
            }
        });
        backend.route(PREFIX + "emailFindPassword", new StandInBackend.Route() {
            @Override
            public JSONObject answer(StandInBackend.Call call) throws StandInBackend.Failure, JSONException {
                String email = required(call, "email");
                String password = required(call, "password");
                Accounts.Account a = Accounts.byEmail(email);
                if (a == null) {
                    throw new StandInBackend.Failure(NOT_REGISTERED, "This email is not registered");
                }
                checkCode(email, required(call, "code"));
                a.password = password;
                return new JSONObject().put("account", a.account);
            }
        });
    }

    static JSONObject loginAnswer(Accounts.Account a) throws JSONException {
        String token = Accounts.login(a);
        JSONObject data = new JSONObject();
        data.put("account", a.account);
        data.put("union_uid", a.unionUid);
        data.put("login_token", token);
        // 只有游客需要看到（并保存）自己的密码
        data.put("password", a.isGuest() ? a.password : "");
        data.put("account_type", String.valueOf(a.accountType));
        data.put("is_bind_email", a.isBindEmail() ? "1" : "0");
        data.put("is_guest", a.isGuest() ? "1" : "0");
        data.put("is_new", a.isNew ? "1" : "0");
        return data;
    }

    static JSONObject registerAnswer(Accounts.Account a) throws JSONException {
        return new JSONObject().put("account", a.account).put("union_uid", a.unionUid)
                .put("account_type", String.valueOf(a.accountType));
    }

    static Accounts.Account createEmailAccount(String email, String password) {
        Accounts.Account a = Accounts.create(email.trim(), password, Accounts.TYPE_EMAIL);
        Accounts.setEmail(a, email);
        return a;
    }

    static Accounts.Account createPhoneAccount(String phone, String password) {
        Accounts.Account a = Accounts.create(phone.trim(), password, Accounts.TYPE_PHONE);
        Accounts.setPhone(a, phone);
        return a;
    }

    static String required(StandInBackend.Call call, String key) throws StandInBackend.Failure {
        String value = call.get(key).trim();
        if (value.isEmpty()) {
            throw new StandInBackend.Failure(MISSING, key + " is required");
        }
        return value;
    }

    static void checkCode(String target, String code) throws StandInBackend.Failure {
        if (!Accounts.useCode(target, code)) {
            throw new StandInBackend.Failure(BAD_CODE, "Wrong or expired verification code");
        }
    }

    /** name, or name_2, name_3 ... if taken. */
    static String freeName(String name) {
        String candidate = name;
        for (int i = 2; Accounts.byName(candidate) != null; i++) {
            candidate = name + "_" + i;
        }
        return candidate;
    }
}
