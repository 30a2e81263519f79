/*
 * Stand-in for the game's backend (part of StandInBackend): the official SDK's own calls (init,
 * role report, bug report, orders, order list, pay channels, rebate claim) of
 * com.valrovan.official.open.Api / logic.PayManager / logic.CollectInfoManager / view.RedBateGetDialog.
 * It keeps what it is sent in the static fields below and answers from it; tests read them, and may
 * change the init answer through INIT_FLAGS (e.g. OfficialRoutes.INIT_FLAGS.put("is_email", "1")).
 */
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.valrovan.official.util.MCrypt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class OfficialRoutes {
    public static final String INIT = "/official/app/init";
    public static final String ROLE_REPORT = "/official/role/report";
    public static final String REPORT_BUG = "/official/report/bug";
    public static final String PAY_ORDER = "/official/pay/order";
    public static final String PAY_ORDER_LIST = "/official/pay/orderList";
    public static final String PAY_CHANNELS = "/official/pay/channels";
    public static final String REBATE_GET = "/official/rebate/get";
    /** Plain pages the init answer and the web order point at. */
    public static final String PROTOCOL_PAGE = "/official/page/protocol";
    public static final String PAY_PAGE = "/official/page/pay";

    // error codes
    public static final int BAD_AMOUNT = 72001;
    public static final int NO_ORDER = 72002;
    public static final int BAD_PURCHASE = 72003;
    public static final int MISSING = 72004;

    /** Partner values of the AP order, sent encrypted with MCrypt. */
    public static final String AP_PARTNER = "2088000000000001";
    public static final String AP_SELLER_EMAIL = "pay@valrovan.example";
    public static final String AP_PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAstandin";

    /** The init answer's fields (all strings; skin is sent as a number). Tests may change them. */
    public static final Map<String, String> INIT_FLAGS = new ConcurrentHashMap<>();

    /** Orders by official order id, oldest first. */
    public static final Map<String, Order> ORDERS = Collections.synchronizedMap(new LinkedHashMap<String, Order>());
    /** Every role report (its params), oldest first. */
    public static final List<Map<String, String>> ROLE_REPORTS = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Every bug report (its params), oldest first. */
    public static final List<Map<String, String>> BUG_REPORTS = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Rebate tk values already claimed. */
    public static final Set<String> CLAIMED_TKS = Collections.synchronizedSet(new HashSet<String>());

    private static final AtomicLong ORDER_SEQ = new AtomicLong(1000);

    static {
        resetInitFlags();
    }

    public static class Order {
        public String orderId;
        public String appId;
        public String cpOrderId;
        public String orderName;
        public long amount;
        public String paytype;
        public String serverNo;
        public String roleId;
        public String roleName;
        public String level;
        public String extension;
        public long time;
        /** "0" waiting for payment, "1" paid */
        public String status = "0";
        public String purchaseToken = "";
        public String sku = "";

        JSONObject toJson() throws JSONException {
            JSONObject o = new JSONObject();
            o.put("order_id", orderId);
            o.put("cp_order_id", cpOrderId);
            o.put("order_name", orderName);
            o.put("amount", String.valueOf(amount));
            o.put("status", status);
            o.put("time", String.valueOf(time));
            return o;
        }
    }

    private OfficialRoutes() {
    }

    /** Puts the default init answer back. */
    public static void resetInitFlags() {
        INIT_FLAGS.clear();
        INIT_FLAGS.put("name", "ValroVan Game");
        INIT_FLAGS.put("barrage_content", "");
        INIT_FLAGS.put("bbs_url", "");
        INIT_FLAGS.put("customer_url", "");
        INIT_FLAGS.put("user_url", "");
        INIT_FLAGS.put("is_autoreg", "0");
        INIT_FLAGS.put("is_barrage", "0");
        INIT_FLAGS.put("is_bbs", "0");
        INIT_FLAGS.put("is_customer", "0");
        INIT_FLAGS.put("is_float", "0");
        INIT_FLAGS.put("is_user", "0");
        INIT_FLAGS.put("is_log", "1");
        INIT_FLAGS.put("is_login", "1");
        INIT_FLAGS.put("is_pay", "1");
        INIT_FLAGS.put("is_share", "1");
        INIT_FLAGS.put("is_update", "0");
        INIT_FLAGS.put("is_autologin", "1");
        INIT_FLAGS.put("login_notice", "Login with this account type is unavailable for now.");
        INIT_FLAGS.put("login_sec", "3");
        INIT_FLAGS.put("bind_sec", "0");
        INIT_FLAGS.put("pos", "4");
        INIT_FLAGS.put("is_red", "00000");
        INIT_FLAGS.put("txt_qq", "");
        INIT_FLAGS.put("qq", "");
        INIT_FLAGS.put("txt_weixin", "");
        INIT_FLAGS.put("weixin", "");
        INIT_FLAGS.put("txt_phone", "");
        INIT_FLAGS.put("phone", "");
        INIT_FLAGS.put("notice", "");
        INIT_FLAGS.put("pay_notice", "Payment is under maintenance, please try again later.");
        INIT_FLAGS.put("reg_type", "1");
        INIT_FLAGS.put("protocal_version", "1");
        INIT_FLAGS.put("is_valrovan", "1");
        INIT_FLAGS.put("is_guest", "1");
        INIT_FLAGS.put("is_email", "0");
        INIT_FLAGS.put("is_bind", "1");
        INIT_FLAGS.put("facebook_online", "1");
        INIT_FLAGS.put("google_online", "1");
        INIT_FLAGS.put("skin", "1");
        INIT_FLAGS.put("float_url", "");
        INIT_FLAGS.put("is_mail", "1");
        // protocal_url: filled by install() with this server's page unless a test sets one
    }

    /** Forgets every order, report and claim, and puts the default init answer back. */
    public static void reset() {
        resetInitFlags();
        ORDERS.clear();
        ROLE_REPORTS.clear();
        BUG_REPORTS.clear();
        CLAIMED_TKS.clear();
    }

    public static List<Order> orders() {
        synchronized (ORDERS) {
            return new ArrayList<>(ORDERS.values());
        }
    }

    public static void install(final StandInBackend backend) {
        final String base = backend.url();

        backend.route(INIT, new StandInBackend.Route() {
            @Override
            public JSONObject answer(StandInBackend.Call call) throws StandInBackend.Failure, JSONException {
                if (call.get("appid").isEmpty()) {
                    throw new StandInBackend.Failure(MISSING, "appid missing");
                }
                String token = backend.issueToken(call.appId);
                JSONObject data = new JSONObject();
                for (Map.Entry<String, String> flag : INIT_FLAGS.entrySet()) {
                    if ("skin".equals(flag.getKey())) {
                        data.put("skin", toInt(flag.getValue()));
                    } else {
                        data.put(flag.getKey(), flag.getValue());
                    }
                }
                if (!INIT_FLAGS.containsKey("protocal_url")) {
                    data.put("protocal_url", base + PROTOCOL_PAGE);
                }
                data.put("access_token", token);
                data.put("current_time", String.valueOf(System.currentTimeMillis() / 1000));
                return data;
            }
        });

        backend.route(ROLE_REPORT, new StandInBackend.Route() {
            @Override
            public JSONObject answer(StandInBackend.Call call) throws StandInBackend.Failure, JSONException {
                String type = call.get("type");
                if (!"1".equals(type) && !"2".equals(type) && !"3".equals(type)) {
                    throw new StandInBackend.Failure(MISSING, "bad role report type: " + type);
                }
                required(call, "roleid");
                ROLE_REPORTS.add(new HashMap<>(call.params));
                return new JSONObject();
            }
        });

        backend.route(REPORT_BUG, new StandInBackend.Route() {
            @Override
            public JSONObject answer(StandInBackend.Call call) throws StandInBackend.Failure, JSONException {
                required(call, "content");
                BUG_REPORTS.add(new HashMap<>(call.params));
                return new JSONObject();
            }
        });

        backend.route(PAY_ORDER, new StandInBackend.Route() {
            @Override
            public JSONObject answer(StandInBackend.Call call) throws StandInBackend.Failure, JSONException {
                if ("2".equals(call.get("type"))) {
                    return notifyPurchase(call);
                }
                return placeOrder(call, base);
            }
        });

        backend.route(PAY_ORDER_LIST, new StandInBackend.Route() {
            @Override
            public JSONObject answer(StandInBackend.Call call) throws StandInBackend.Failure, JSONException {
                int page = Math.max(1, toInt(call.get("page")));
                int size = toInt(call.get("page_size"));
                if (size <= 0) {
                    size = 10;
                }
                List<Order> mine = new ArrayList<>();
                for (Order order : orders()) {
                    if (order.appId.equals(call.appId)) {
                        mine.add(order);
                    }
                }
                Collections.reverse(mine);
                JSONArray list = new JSONArray();
                for (int i = (page - 1) * size; i < mine.size() && i < page * size; i++) {
                    list.put(mine.get(i).toJson());
                }
                JSONObject data = new JSONObject();
                data.put("page", page);
                data.put("page_size", size);
                data.put("total", mine.size());
                data.put("list", list);
                return data;
            }
        });

        backend.route(PAY_CHANNELS, new StandInBackend.Route() {
            @Override
            public JSONObject answer(StandInBackend.Call call) throws StandInBackend.Failure, JSONException {
                long amount = toLong(call.get("amount"));
                if (amount <= 0) {
                    throw new StandInBackend.Failure(BAD_AMOUNT, "The payment amount is invalid.");
                }
                JSONObject data = new JSONObject();
                data.put("amount", String.valueOf(amount));
                data.put("coin_name", "Gold");
                // 10 gold per 1.00
                data.put("coin_count", String.valueOf(amount / 10));
                JSONArray channels = new JSONArray();
                channels.put(channel("1", "Web pay", "web"));
                channels.put(channel("2", "AP pay", "ap"));
                channels.put(channel("3", "UP pay", "up"));
                data.put("channels", channels);
                return data;
            }
        });

        backend.route(REBATE_GET, new StandInBackend.Route() {
            @Override
            public JSONObject answer(StandInBackend.Call call) throws StandInBackend.Failure, JSONException {
                String tk = call.get("tk");
                JSONObject data = new JSONObject();
                if (tk.isEmpty()) {
                    data.put("code", "2");
                    data.put("msg", "This rebate is not valid.");
                    data.put("next_target", "");
                } else if (!CLAIMED_TKS.add(tk)) {
                    data.put("code", "1");
                    data.put("msg", "This rebate was already claimed.");
                    data.put("next_target", "");
                } else {
                    data.put("code", "0");
                    data.put("msg", "Rebate claimed, the reward is on its way to " + call.get("role_name") + ".");
                    data.put("next_target", "Check your in-game mail.");
                }
                return data;
            }
        });

        backend.handle(PROTOCOL_PAGE, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                page(exchange, "<html><body><h3>User agreement</h3><p>Stand-in agreement page.</p></body></html>");
            }
        });
        backend.handle(PAY_PAGE, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getQuery();
                String id = query != null && query.startsWith("order_id=") ? StandInBackend.decode(query.substring(9)) : "";
                Order order = ORDERS.get(id);
                String body = order == null ? "<html><body>No such order.</body></html>"
                        : "<html><body><h3>" + escape(order.orderName) + "</h3><p>Order " + escape(order.orderId)
                        + ", amount " + order.amount + ", status " + order.status + "</p></body></html>";
                page(exchange, body);
            }
        });
    }

    private static JSONObject placeOrder(StandInBackend.Call call, String base) throws StandInBackend.Failure, JSONException {
        String cpOrderId = required(call, "cp_order_id");
        long amount = toLong(call.get("amount"));
        if (amount <= 0) {
            throw new StandInBackend.Failure(BAD_AMOUNT, "The payment amount is invalid.");
        }
        Order order = new Order();
        order.orderId = "LN" + System.currentTimeMillis() / 1000 + ORDER_SEQ.incrementAndGet();
        order.appId = call.appId;
        order.cpOrderId = cpOrderId;
        order.orderName = call.get("order_name");
        order.amount = amount;
        order.paytype = call.get("paytype");
        order.serverNo = call.get("server_no");
        order.roleId = call.get("roleid");
        order.roleName = call.get("rolename");
        order.level = call.get("level");
        order.extension = call.get("extension");
        order.time = System.currentTimeMillis() / 1000;
        ORDERS.put(order.orderId, order);

        JSONObject data = new JSONObject();
        data.put("order_id", order.orderId);
        data.put("amount", String.valueOf(amount));
        data.put("status", order.status);
        // web
        data.put("url", base + PAY_PAGE + "?order_id=" + order.orderId);
        data.put("hackjs", "");
        // AP: the three partner values are encrypted with the client's MCrypt scheme
        try {
            data.put("partner", MCrypt.encrypt(AP_PARTNER));
            data.put("seller_email", MCrypt.encrypt(AP_SELLER_EMAIL));
            data.put("private_key", MCrypt.encrypt(AP_PRIVATE_KEY));
        } catch (Exception e) {
            throw new StandInBackend.Failure(StandInBackend.BAD_REQUEST, "encrypt failed: " + e);
        }
        data.put("notify_url", base + PAY_PAGE + "/notify");
        data.put("callback_url", base + PAY_PAGE + "/return");
        // UP
        data.put("tn", "TN" + order.orderId);
        data.put("serverMode", "01");
        return data;
    }

    /** type "2": the client reports the purchase (token) of an order it placed. */
    private static JSONObject notifyPurchase(StandInBackend.Call call) throws StandInBackend.Failure, JSONException {
        String orderId = required(call, "cp_order_id");
        String token = required(call, "token");
        Order order = ORDERS.get(orderId);
        if (order == null || !order.appId.equals(call.appId)) {
            throw new StandInBackend.Failure(NO_ORDER, "No such order: " + orderId);
        }
        synchronized (order) {
            if ("1".equals(order.status)) {
                // a report of the same purchase again (the client retries until it hears success)
                if (!order.purchaseToken.equals(token)) {
                    throw new StandInBackend.Failure(BAD_PURCHASE, "The order was paid by another purchase.");
                }
            } else {
                order.status = "1";
                order.purchaseToken = token;
                order.sku = call.get("sku");
            }
        }
        JSONObject data = new JSONObject();
        data.put("order_id", order.orderId);
        data.put("amount", String.valueOf(order.amount));
        data.put("status", order.status);
        return data;
    }

    private static JSONObject channel(String id, String name, String type) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", id);
        o.put("name", name);
        o.put("type", type);
        o.put("icon", "");
        return o;
    }

    private static String required(StandInBackend.Call call, String key) throws StandInBackend.Failure {
        String value = call.get(key);
        if (value.isEmpty()) {
            throw new StandInBackend.Failure(MISSING, key + " missing");
        }
        return value;
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static long toLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void page(HttpExchange exchange, String html) throws IOException {
        StandInBackend.send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
