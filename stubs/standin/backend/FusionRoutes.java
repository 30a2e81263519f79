/*
 * Stand-in for the game's backend (part of StandInBackend): the fusion SDK's calls under /sdk/
 * (com.valrovan.sdk.*) and the log centre at /log. Each call answers from what earlier calls
 * stored: init issues the access token and remembers the device uuids, login checks the official
 * login token against Accounts, orders are kept and Google notifies are checked against them.
 * State lives in static fields that tests read and set; reset() brings the defaults back.
 */
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class FusionRoutes {

    // error codes
    public static final int BAD_LOGIN_TOKEN = 2001;
    public static final int UNKNOWN_USER = 2002;
    public static final int NO_MOBILE = 2003;
    public static final int BAD_ORDER = 3001;
    public static final int UNKNOWN_ORDER = 3002;
    public static final int PRODUCT_MISMATCH = 3003;
    public static final int ORDER_PAID = 3004;
    public static final int BAD_REBATE = 4001;
    public static final int SERVER_BUSY = 5000;

    /** Log-centre key: the same as log_key in assets/channel.properties. */
    public static final String LOG_KEY = "valrovan-log-key-10001";
    public static final String FILES_PATH = "/sdk/files/";

    /** A user of the fusion login. */
    public static class FusionUser {
        public final String userId;
        public final String account;
        public final String unionUid;
        public final Accounts.Account officialAccount;
        public String loginToken;
        public int logins;

        FusionUser(String userId, Accounts.Account officialAccount) {
            this.userId = userId;
            this.account = officialAccount.account;
            this.unionUid = officialAccount.unionUid;
            this.officialAccount = officialAccount;
        }
    }

    /** A fusion order (/sdk/pay/request). */
    public static class Order {
        public final String orderId;
        public final String appId;
        public final String cpOrderId;
        public final long amount;
        public final String sku;
        public final String ext;
        /** The purchase token that paid it (null while unpaid). */
        public String payToken;
        public int notifies;

        Order(String orderId, String appId, String cpOrderId, long amount, String sku, String ext) {
            this.orderId = orderId;
            this.appId = appId;
            this.cpOrderId = cpOrderId;
            this.amount = amount;
            this.sku = sku;
            this.ext = ext;
        }
    }

    /** Init answer flags (strings; "alive" is sent as a number). Tests may change them. */
    public static final Map<String, String> INIT_FLAGS = new ConcurrentHashMap<>();
    /** Update-check answer (/sdk/app/checkUpdate); "length" is sent as a number. */
    public static final Map<String, String> UPDATE = new ConcurrentHashMap<>();
    /** Rebate activity (/sdk/rebate/act) and the text a claim answers as next target. */
    public static final Map<String, String> REBATE = new ConcurrentHashMap<>();

    /** Every init's {uuid, foreign_uuid}, oldest first. */
    public static final List<String[]> UUIDS = Collections.synchronizedList(new ArrayList<String[]>());
    /** Fusion users by user id, and by union uid. */
    public static final Map<String, FusionUser> USERS = new ConcurrentHashMap<>();
    private static final Map<String, FusionUser> USERS_BY_UNION = new ConcurrentHashMap<>();
    /** Every successful fusion login's user id, oldest first. */
    public static final List<String> LOGINS = Collections.synchronizedList(new ArrayList<String>());
    /** Orders by fusion order id. */
    public static final Map<String, Order> ORDERS = new ConcurrentHashMap<>();
    /** Paid notifies {order_id, product_id, pay_token}, oldest first (a repeated notify is not added). */
    public static final List<String[]> PURCHASES = Collections.synchronizedList(new ArrayList<String[]>());
    /** The next n Google notifies answer SERVER_BUSY (to test the client's saved-order replay). */
    public static final AtomicInteger FAIL_NEXT_NOTIFIES = new AtomicInteger();
    public static final List<Map<String, String>> ROLE_REPORTS = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public static final List<Map<String, String>> SDK_LOGS = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public static final List<Map<String, String>> BUGS = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public static final List<String> PUSH_TOKENS = Collections.synchronizedList(new ArrayList<String>());
    public static final List<Map<String, String>> UPDATE_CHECKS = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Rebate claims {user_id, tk}, oldest first. */
    public static final List<String[]> REBATE_CLAIMS = Collections.synchronizedList(new ArrayList<String[]>());
    /** Log-centre reports whose sign was right, and those refused. */
    public static final List<Map<String, String>> LOGS = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public static final List<Map<String, String>> BAD_LOGS = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Files served under /sdk/files/ (Range requests are answered with 206). */
    public static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    private static final AtomicLong SEQ = new AtomicLong(1000);

    static {
        reset();
    }

    private FusionRoutes() {
    }

    /** Forgets what the calls stored and sets the answers back to their defaults. */
    public static synchronized void reset() {
        INIT_FLAGS.clear();
        String[][] flags = {
                {"is_barrage", "0"}, {"barrage_content", ""}, {"is_log", "0"}, {"is_sdk_log", "0"},
                {"login_notice", ""}, {"notice", ""}, {"pay_notice", ""}, {"check_login", "1"},
                {"check_pay", "1"}, {"alive", "300"}, {"is_push", "1"}, {"is_ota", "0"},
                {"is_autologin", "1"}, {"is_pay_failover", "0"}, {"is_vertify", "0"},
                {"is_silent_login", "0"}, {"is_update", "0"}, {"vertify_key", ""}, {"h5_url", ""},
                {"is_anti_addiction", "0"}, {"protocal_url", ""}, {"protocal_version", "1"},
                {"protocal_update", "0"}, {"config", "{}"}, {"is_mail", "0"},
        };
        for (String[] flag : flags) {
            INIT_FLAGS.put(flag[0], flag[1]);
        }
        UPDATE.clear();
        String[][] update = {
                {"update_type", "0"}, {"is_force", "0"}, {"is_confirm", "1"}, {"md5", ""}, {"url", ""},
                {"length", "0"}, {"full_url", ""}, {"full_md5", ""}, {"title", ""}, {"remark", ""},
        };
        for (String[] value : update) {
            UPDATE.put(value[0], value[1]);
        }
        REBATE.clear();
        String[][] rebate = {
                {"is_cp_rebate", "0"}, {"url", ""}, {"tk", ""}, {"open", "0"}, {"reg_content", ""},
                {"is_red", "0"}, {"next_target", ""},
        };
        for (String[] value : rebate) {
            REBATE.put(value[0], value[1]);
        }
        UUIDS.clear();
        USERS.clear();
        USERS_BY_UNION.clear();
        LOGINS.clear();
        ORDERS.clear();
        PURCHASES.clear();
        FAIL_NEXT_NOTIFIES.set(0);
        ROLE_REPORTS.clear();
        SDK_LOGS.clear();
        BUGS.clear();
        PUSH_TOKENS.clear();
        UPDATE_CHECKS.clear();
        REBATE_CLAIMS.clear();
        LOGS.clear();
        BAD_LOGS.clear();
        FILES.clear();
    }

    /** Serves bytes at /sdk/files/<name> of the running backend and returns the URL. */
    public static String serveFile(StandInBackend backend, String name, byte[] bytes) {
        FILES.put(name, bytes);
        return backend.url() + FILES_PATH + name;
    }

    public static void install(StandInBackend backend) {
        final StandInBackend server = backend;

        backend.route("/sdk/app/initialize", new StandInBackend.Route() {
            @Override
            public JSONObject answer(StandInBackend.Call call) throws StandInBackend.Failure, JSONException {
                UUIDS.add(new String[]{call.get("uuid"), call.get("foreign_uuid")});
                JSONObject data = new JSONObject();
                for (Map.Entry<String, String> flag : INIT_FLAGS.entrySet()) {
                    data.put(flag.getKey(), flag.getValue());
                }
                data.put("alive", parseLong(INIT_FLAGS.get("alive"), 0));
                data.put("access_token", server.issueToken(call.appId));
                data.put("current_time", String.valueOf(System.currentTimeMillis() / 1000));
                return data;
            }
        });

        backend.route("/sdk/user/login", new StandInBackend.Route() {
            @Override
            public JSONObject answer(StandInBackend.Call call) throws StandInBackend.Failure, JSONException {
                JSONObject info;
                try {
                    info = new JSONObject(call.get("info"));
                } catch (JSONException e) {
                    throw new StandInBackend.Failure(StandInBackend.BAD_REQUEST, "info is not JSON");
                }
                Accounts.Account official = Accounts.byLoginToken(info.optString("login_token"));
                if (official == null || !official.unionUid.equals(info.optString("union_uid"))) {
                    throw new StandInBackend.Failure(BAD_LOGIN_TOKEN, "login token invalid");
                }
                FusionUser user;
                synchronized (FusionRoutes.class) {
                    user = USERS_BY_UNION.get(official.unionUid);
                    if (user == null) {
                        user = new FusionUser(String.valueOf(SEQ.incrementAndGet()), official);
                        USERS_BY_UNION.put(user.unionUid, user);
                        USERS.put(user.userId, user);
                    }
                    user.logins++;
                    user.loginToken = server.issueToken(call.appId);
                }
                LOGINS.add(user.userId);
                JSONObject ext = new JSONObject();
                ext.put("login_channel", call.get("login_channel"));
                JSONObject data = new JSONObject();
                data.put("access_token", call.get("access_token"));
                data.put("channel_uid", user.unionUid);
                data.put("account", user.account);
                data.put("union_uid", user.unionUid);
                data.put("uid", user.userId);
                data.put("user_id", user.userId);
                data.put("user_name", user.account);
                data.put("token", user.loginToken);
                data.put("login_token", user.loginToken);
                data.put("is_new_user", user.logins == 1 ? 1 : 0);
                data.put("ext", encode(ext.toString()));
                data.put("ip_area", "");
                data.put("ip_info", "");
                data.put("ip_iso", "");
                return data;
            }
        });

        backend.route("/sdk/user/verifyMobile", new StandInBackend.Route() {
            @Override
            public JSONObject answer(StandInBackend.Call call) throws StandInBackend.Failure, JSONException {
                FusionUser user = USERS.get(call.get("user_id"));
                if (user == null) {
                    throw new StandInBackend.Failure(UNKNOWN_USER, "unknown user");
                }
                if (!call.get("vertify_key").equals(INIT_FLAGS.get("vertify_key"))) {
                    throw new StandInBackend.Failure(StandInBackend.BAD_REQUEST, "bad vertify_key");
                }
                if (user.officialAccount.phone == null || user.officialAccount.phone.isEmpty()) {
                    throw new StandInBackend.Failure(NO_MOBILE, "no mobile bound");
                }
                JSONObject data = new JSONObject();
                data.put("mobile", user.officialAccount.phone);
                return data;
            }
        });

        backend.route("/sdk/pay/request", new StandInBackend.Route() {
            @Override
            public JSONObject answer(StandInBackend.Call call) throws StandInBackend.Failure, JSONException {
                long amount = parseLong(call.get("amount"), -1);
                if (amount <= 0) {
                    throw new StandInBackend.Failure(BAD_ORDER, "bad amount");
                }
                if (call.get("order_id").isEmpty()) {
                    throw new StandInBackend.Failure(BAD_ORDER, "no order id");
                }
                String sku = "gold_" + amount;
                String orderId = "F" + SEQ.incrementAndGet();
                Order order = new Order(orderId, call.appId, call.get("order_id"), amount, sku, call.get("ext"));
                ORDERS.put(orderId, order);
                JSONObject config = new JSONObject();
                config.put("sku", sku);
                JSONObject data = new JSONObject();
                data.put("order_id", orderId);
                data.put("ext", order.ext);
                data.put("gold", amount);
                data.put("config", config);
                return data;
            }
        });

        backend.route("/sdk/google/notify", new StandInBackend.Route() {
            @Override
            public JSONObject answer(StandInBackend.Call call) throws StandInBackend.Failure, JSONException {
                int left = FAIL_NEXT_NOTIFIES.get();
                while (left > 0 && !FAIL_NEXT_NOTIFIES.compareAndSet(left, left - 1)) {
                    left = FAIL_NEXT_NOTIFIES.get();
                }
                if (left > 0) {
                    throw new StandInBackend.Failure(SERVER_BUSY, "server busy");
                }
                String payToken = call.get("pay_token");
                Order order = ORDERS.get(call.get("ext"));
                if (order == null || !order.appId.equals(call.appId)) {
                    throw new StandInBackend.Failure(UNKNOWN_ORDER, "unknown order");
                }
                if (!order.sku.equals(call.get("product_id"))) {
                    throw new StandInBackend.Failure(PRODUCT_MISMATCH, "product does not match the order");
                }
                if (payToken.isEmpty()) {
                    throw new StandInBackend.Failure(StandInBackend.BAD_REQUEST, "no pay token");
                }
                synchronized (order) {
                    order.notifies++;
                    if (order.payToken == null) {
                        order.payToken = payToken;
                        PURCHASES.add(new String[]{order.orderId, order.sku, payToken});
                    } else if (!order.payToken.equals(payToken)) {
                        throw new StandInBackend.Failure(ORDER_PAID, "order already paid");
                    }
                }
                JSONObject data = new JSONObject();
                data.put("order_id", order.orderId);
                data.put("cp_order_id", order.cpOrderId);
                return data;
            }
        });

        backend.route("/sdk/android/sdkLog", recorder(SDK_LOGS));
        backend.route("/sdk/report/bug", recorder(BUGS));
        backend.route("/sdk/role/report", recorder(ROLE_REPORTS));

        backend.route("/sdk/push/token", new StandInBackend.Route() {
            @Override
            public JSONObject answer(StandInBackend.Call call) throws StandInBackend.Failure, JSONException {
                if (call.get("token").isEmpty()) {
                    throw new StandInBackend.Failure(StandInBackend.BAD_REQUEST, "no token");
                }
                PUSH_TOKENS.add(call.get("token"));
                return new JSONObject();
            }
        });

        backend.route("/sdk/app/checkUpdate", new StandInBackend.Route() {
            @Override
            public JSONObject answer(StandInBackend.Call call) throws StandInBackend.Failure, JSONException {
                UPDATE_CHECKS.add(new HashMap<>(call.params));
                JSONObject data = new JSONObject();
                for (Map.Entry<String, String> value : UPDATE.entrySet()) {
                    data.put(value.getKey(), value.getValue());
                }
                data.put("length", parseLong(UPDATE.get("length"), 0));
                return data;
            }
        });

        backend.route("/sdk/rebate/act", new StandInBackend.Route() {
            @Override
            public JSONObject answer(StandInBackend.Call call) throws StandInBackend.Failure, JSONException {
                JSONObject data = new JSONObject();
                for (String key : new String[]{"is_cp_rebate", "url", "tk", "open", "reg_content", "is_red"}) {
                    data.put(key, REBATE.get(key));
                }
                return data;
            }
        });

        backend.route("/sdk/rebate/get", new StandInBackend.Route() {
            @Override
            public JSONObject answer(StandInBackend.Call call) throws StandInBackend.Failure, JSONException {
                String tk = call.get("tk");
                String userId = call.get("user_id");
                if (tk.isEmpty() || !tk.equals(REBATE.get("tk"))) {
                    throw new StandInBackend.Failure(BAD_REBATE, "no such rebate");
                }
                JSONObject data = new JSONObject();
                synchronized (REBATE_CLAIMS) {
                    for (String[] claim : REBATE_CLAIMS) {
                        if (claim[0].equals(userId) && claim[1].equals(tk)) {
                            data.put("code", "1");
                            data.put("msg", "Already claimed");
                            data.put("next_target", "");
                            return data;
                        }
                    }
                    REBATE_CLAIMS.add(new String[]{userId, tk});
                }
                data.put("code", "0");
                data.put("msg", "Claimed");
                data.put("next_target", REBATE.get("next_target"));
                return data;
            }
        });

        backend.handle("/log", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = parseForm(StandInBackend.readBody(exchange.getRequestBody()));
                String expected = StandInBackend.md5("time=" + form.get("time") + "&key=" + LOG_KEY);
                JSONObject answer = new JSONObject();
                try {
                    if (form.get("sign") != null && expected.equalsIgnoreCase(form.get("sign"))) {
                        LOGS.add(form);
                        answer.put("code", 0);
                        answer.put("msg", "success");
                    } else {
                        BAD_LOGS.add(form);
                        answer.put("code", StandInBackend.BAD_SIGN);
                        answer.put("msg", "sign error");
                    }
                } catch (JSONException ignored) {
                }
                StandInBackend.send(exchange, 200, "application/json",
                        answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        });

        backend.handle(FILES_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring(FILES_PATH.length());
                byte[] bytes = FILES.get(name);
                if (bytes == null) {
                    StandInBackend.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String range = exchange.getRequestHeaders().getFirst("Range");
                long start = 0;
                if (range != null && range.startsWith("bytes=")) {
                    String from = range.substring(6);
                    int dash = from.indexOf('-');
                    start = parseLong(dash < 0 ? from : from.substring(0, dash), 0);
                }
                if (start > 0 && start >= bytes.length) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                    StandInBackend.send(exchange, 416, "text/plain", new byte[0]);
                    return;
                }
                byte[] part = bytes;
                int status = 200;
                if (start > 0) {
                    part = new byte[bytes.length - (int) start];
                    System.arraycopy(bytes, (int) start, part, 0, part.length);
                    status = 206;
                    exchange.getResponseHeaders().set("Content-Range",
                            "bytes " + start + "-" + (bytes.length - 1) + "/" + bytes.length);
                }
                exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
                StandInBackend.send(exchange, status, "application/octet-stream", part);
            }
        });
    }

    /** A route that keeps the call's values and answers an empty data object. */
    private static StandInBackend.Route recorder(final List<Map<String, String>> into) {
        return new StandInBackend.Route() {
            @Override
            public JSONObject answer(StandInBackend.Call call) {
                into.add(new HashMap<>(call.params));
                return new JSONObject();
            }
        };
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        if (body == null || body.isEmpty()) {
            return form;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String key = StandInBackend.decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : StandInBackend.decode(pair.substring(eq + 1));
            form.put(key, value);
        }
        return form;
    }

    private static long parseLong(String text, long def) {
        try {
            return Long.parseLong(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }
}
