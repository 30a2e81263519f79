/*
 * Stand-in for the game's backend (part of StandInBackend): the official account store. It keeps
 * the accounts it is told about (by account name, phone, email, Google id, Facebook token, guest
 * device), their passwords, the login tokens it issued, and the codes it "sent" by email or SMS,
 * which tests read with lastCode(...). AccountRoutes answers the client's /official/user/... calls
 * from it; the fusion login route checks official login tokens with byLoginToken(...).
 */
package standin.backend;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Accounts {

    // account_type values of com.valrovan.official.vo.UserBean
    public static final int TYPE_GUEST = 1;
    public static final int TYPE_ACCOUNT = 2;
    public static final int TYPE_PHONE = 3;
    public static final int TYPE_EMAIL = 4;
    public static final int TYPE_GOOGLE = 5;
    public static final int TYPE_FACEBOOK = 6;

    /** How long a sent code can be used, ms. */
    public static final long CODE_LIFETIME = 10 * 60 * 1000L;

    public static class Account {
        public String account;
        /** "" when the account has no password (Google, Facebook, code logins). */
        public String password = "";
        public String unionUid;
        /** The token of the latest login ("" before the first). */
        public String loginToken = "";
        public int accountType;
        /** Bound (or registering) email, null if none. */
        public String email;
        public String phone;
        public String googleId;
        public String facebookToken;
        public String deviceId;
        /** True for the answer of the first login of this account. */
        public boolean isNew = true;
        public int logins;

        public boolean isGuest() {
            return accountType == TYPE_GUEST;
        }

        public boolean isBindEmail() {
            return email != null && !email.isEmpty();
        }
    }

    public static class Code {
        public final String code;
        public final String type;
        public final long time;

        Code(String code, String type, long time) {
            this.code = code;
            this.type = type;
            this.time = time;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Account> BY_NAME = new HashMap<>();
    private static final Map<String, Account> BY_PHONE = new HashMap<>();
    private static final Map<String, Account> BY_EMAIL = new HashMap<>();
    private static final Map<String, Account> BY_GOOGLE = new HashMap<>();
    private static final Map<String, Account> BY_FACEBOOK = new HashMap<>();
    private static final Map<String, Account> BY_DEVICE = new HashMap<>();
    private static final Map<String, Account> BY_TOKEN = new HashMap<>();
    private static final Map<String, Code> CODES = new HashMap<>();
    private static int nextUid = 100001;

    private Accounts() {
    }

    /** Forgets everything (for tests). */
    public static synchronized void clear() {
        BY_NAME.clear();
        BY_PHONE.clear();
        BY_EMAIL.clear();
        BY_GOOGLE.clear();
        BY_FACEBOOK.clear();
        BY_DEVICE.clear();
        BY_TOKEN.clear();
        CODES.clear();
    }

    /** The account a login token was issued to, or null. */
    public static synchronized Account byLoginToken(String token) {
        return token == null || token.isEmpty() ? null : BY_TOKEN.get(token);
    }

    /** The last code sent to this email or phone (still unused), or null. */
    public static synchronized String lastCode(String emailOrPhone) {
        Code code = CODES.get(key(emailOrPhone));
        return code == null ? null : code.code;
    }

    public static synchronized Account byName(String account) {
        return account == null ? null : BY_NAME.get(account);
    }

    public static synchronized Account byEmail(String email) {
        return email == null ? null : BY_EMAIL.get(key(email));
    }

    public static synchronized Account byPhone(String phone) {
        return phone == null ? null : BY_PHONE.get(phone.trim());
    }

    public static synchronized Account byGoogleId(String googleId) {
        return googleId == null ? null : BY_GOOGLE.get(googleId);
    }

    public static synchronized Account byFacebookToken(String token) {
        return token == null ? null : BY_FACEBOOK.get(token);
    }

    public static synchronized Account guestOfDevice(String deviceId) {
        return deviceId == null ? null : BY_DEVICE.get(deviceId);
    }

    /** Account name, then bound email, then phone. */
    public static synchronized Account find(String nameEmailOrPhone) {
        Account found = byName(nameEmailOrPhone);
        if (found == null) {
            found = byEmail(nameEmailOrPhone);
        }
        if (found == null) {
            found = byPhone(nameEmailOrPhone);
        }
        return found;
    }

    /** Creates an account; the caller checked the name is free. */
    public static synchronized Account create(String name, String password, int accountType) {
        Account a = new Account();
        a.account = name;
        a.password = password == null ? "" : password;
        a.accountType = accountType;
        a.unionUid = String.valueOf(nextUid++);
        BY_NAME.put(name, a);
        return a;
    }

    public static synchronized Account createGuest(String deviceId) {
        String name;
        do {
            name = "guest" + (10000000 + RANDOM.nextInt(90000000));
        } while (BY_NAME.containsKey(name));
        Account a = create(name, randomPassword(), TYPE_GUEST);
        if (deviceId != null && !deviceId.isEmpty()) {
            a.deviceId = deviceId;
            BY_DEVICE.put(deviceId, a);
        }
        return a;
    }

    public static synchronized void setEmail(Account a, String email) {
        if (a.email != null) {
            BY_EMAIL.remove(key(a.email));
        }
        a.email = email;
        BY_EMAIL.put(key(email), a);
    }

    public static synchronized void setPhone(Account a, String phone) {
        a.phone = phone.trim();
        BY_PHONE.put(a.phone, a);
    }

    public static synchronized void setGoogleId(Account a, String googleId) {
        a.googleId = googleId;
        BY_GOOGLE.put(googleId, a);
    }

    public static synchronized void setFacebookToken(Account a, String token) {
        a.facebookToken = token;
        BY_FACEBOOK.put(token, a);
    }

    /** A login: issues a new login token (older ones stay valid) and counts the login. */
    public static synchronized String login(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        a.loginToken = token;
        a.isNew = a.logins == 0;
        a.logins++;
        BY_TOKEN.put(token, a);
        return token;
    }

    /** "Sends" a 6-digit code to the email or phone; it replaces the one sent before. */
    public static synchronized String sendCode(String emailOrPhone, String type) {
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        CODES.put(key(emailOrPhone), new Code(code, type, System.currentTimeMillis()));
        return code;
    }

    /** True (and the code is used up) when it is the last code sent there and not too old. */
    public static synchronized boolean useCode(String emailOrPhone, String code) {
        Code sent = CODES.get(key(emailOrPhone));
        if (sent == null || code == null || !sent.code.equals(code.trim())
                || System.currentTimeMillis() - sent.time > CODE_LIFETIME) {
            return false;
        }
        CODES.remove(key(emailOrPhone));
        return true;
    }

    static String randomPassword() {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static String key(String emailOrPhone) {
        return emailOrPhone == null ? "" : emailOrPhone.trim().toLowerCase();
    }
}
