/*
 * Stand-in for the game's backend (a server that can't be had here): a small HTTP server on this
 * machine that answers the fusion and official SDK calls from what it is sent and what it keeps.
 * Signed calls arrive as "mode=0&data=<json>" (see com.valrovan.sdk.dto.BaseRequest); the server
 * checks the sign with the app's secret, found by "appid" or by an access token it issued, and
 * answers {"code":0,"msg":"success","data":{...}}, or a non-zero code and a message.
 * Each part of the protocol registers its own routes (FusionRoutes, OfficialRoutes, ...).
 */
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StandInBackend {
    public static final int BAD_SIGN = 1001;
    public static final int UNKNOWN_APP = 1002;
    public static final int BAD_TOKEN = 1003;
    public static final int BAD_REQUEST = 1004;
    public static final int NOT_FOUND = 1404;

    /** A signed call, its values decoded. */
    public static class Call {
        public final String path;
        public final Map<String, String> params;
        public final String appId;

        Call(String path, Map<String, String> params, String appId) {
            this.path = path;
            this.params = params;
            this.appId = appId;
        }

        public String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }
    }

    /** An answer with a non-zero code. */
    public static class Failure extends Exception {
        public final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public interface Route {
        /** Returns the answer's data object. */
        JSONObject answer(Call call) throws Failure, JSONException;
    }

    private static StandInBackend running;

    private final HttpServer server;
    private final Map<String, String> appSecrets = new ConcurrentHashMap<>();
    private final Map<String, String> tokenApps = new ConcurrentHashMap<>();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** Every signed call it answered, oldest first, as "path params". */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private StandInBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    /** Starts the server on the port (0: any free port), or returns the one already running on it. */
    public static synchronized StandInBackend start(int port) throws IOException {
        if (running != null && (port == 0 || running.port() == port)) {
            return running;
        }
        if (running != null) {
            running.stop();
        }
        running = new StandInBackend(port);
        return running;
    }

    public static synchronized StandInBackend running() {
        return running;
    }

    public synchronized void stop() {
        server.stop(0);
        if (running == this) {
            running = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void registerApp(String appId, String secret) {
        appSecrets.put(appId, secret);
    }

    /** Issues an access token for the app; later calls that carry it are signed with that app's secret. */
    public String issueToken(String appId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokenApps.put(token, appId);
        return token;
    }

    public String appOfToken(String token) {
        return token == null ? null : tokenApps.get(token);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** A plain handler, for what is not a signed call (downloads, the log centre, pages). */
    public void handle(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject answer = new JSONObject();
        try {
            Route route = routes.get(path);
            if (route == null) {
                throw new Failure(NOT_FOUND, "no such call: " + path);
            }
            Call call = parse(path, readBody(exchange.getRequestBody()));
            calls.add(path + " " + call.params);
            JSONObject data = route.answer(call);
            answer.put("code", 0);
            answer.put("msg", "success");
            answer.put("data", data == null ? new JSONObject() : data);
        } catch (Failure failure) {
            put(answer, "code", failure.code);
            put(answer, "msg", failure.getMessage());
        } catch (JSONException e) {
            put(answer, "code", BAD_REQUEST);
            put(answer, "msg", "bad request: " + e.getMessage());
        }
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Call parse(String path, String body) throws Failure, JSONException {
        int at = body.indexOf("data=");
        if (at < 0) {
            throw new Failure(BAD_REQUEST, "no data");
        }
        String raw = body.substring(at + 5);
        if (!raw.startsWith("{")) {
            raw = decode(raw);
        }
        JSONObject data = new JSONObject(raw);
        TreeMap<String, String> encoded = new TreeMap<>();
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!"sign".equals(key)) {
                encoded.put(key, data.optString(key));
            }
        }
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, String> entry : encoded.entrySet()) {
            params.put(entry.getKey(), decode(entry.getValue()));
        }
        String appId = params.get("appid");
        if (appId == null || appId.isEmpty()) {
            appId = appOfToken(params.get("access_token"));
            if (appId == null) {
                throw new Failure(BAD_TOKEN, "unknown access token");
            }
        }
        String secret = appSecrets.get(appId);
        if (secret == null) {
            throw new Failure(UNKNOWN_APP, "unknown app: " + appId);
        }
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> entry : encoded.entrySet()) {
            if (signed.length() > 0) {
                signed.append('&');
            }
            signed.append(entry.getKey()).append('=').append(entry.getValue());
        }
        signed.append('&').append(secret);
        if (!md5(signed.toString()).equalsIgnoreCase(data.optString("sign"))) {
            throw new Failure(BAD_SIGN, "sign error");
        }
        return new Call(path, params, appId);
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    public static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException ignored) {
        }
    }
}
