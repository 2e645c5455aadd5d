/*
 * Stand-in for the LogiMaster server (the app's own back end), which can't be had here.
 * A small in-memory HTTP server on 127.0.0.1 that serves the paths of LogiMasterApiService:
 *   POST api/auth/login        checks mall id + password from /standin-accounts.json, issues a token
 *   GET  api/quota             availableTokens / totalUsedCount of the account
 *   POST api/quota/deduct      takes one token and counts one use; 402 when none is left
 *   GET  api/waybills          the account's orders filtered by text, order date range, courier code
 *   POST api/waybills/sync     adds new orders (keyed by order number), updates known ones
 *   GET/POST api/agent-settings  the account's stored agent settings (GET adds "userId")
 * Every call but login needs "Authorization: Bearer <token>". State lives for one run only.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public class LogiMasterApiStandIn extends HttpStandIn {

    public static final int DEFAULT_PORT = 18080;

    /** One account of the data file plus its state for this run. */
    private static class Account {
        long userId;
        String mallId, password, role, nickname, loginMethod;
        int available, used;
        final List<JsonObject> waybills = new ArrayList<>();
        JsonObject agentSettings;
    }

    private final Gson gson = new Gson();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private long nextWaybillId = 1;
    /** Test hook: gets each search's query text before the search is answered, e.g. to hold a slow one. */
    public volatile Consumer<String> beforeSearch = text -> { };

    private LogiMasterApiStandIn() {}

    /** Starts the stand-in on 127.0.0.1:port (0 = any free port) with the accounts of the data file. */
    public static LogiMasterApiStandIn start(int port) throws IOException {
        LogiMasterApiStandIn s = new LogiMasterApiStandIn();
        s.loadAccounts();
        s.listen(port);
        return s;
    }

    // ── 테스트용 조회/준비 ────────────────────────────────────────────────────
    public synchronized int availableTokens(String mallId) { return account(mallId).available; }
    public synchronized void setQuota(String mallId, int available) { account(mallId).available = available; }

    private synchronized String issueToken(String mallId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, account(mallId));
        return token;
    }

    /** Copies of the account's stored waybill rows, oldest first. */
    public synchronized List<JsonObject> waybills(String mallId) {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject w : account(mallId).waybills) copy.add(w.deepCopy());
        return copy;
    }

    /** Copy of the account's stored agent settings, or null when none were saved. */
    public synchronized JsonObject agentSettings(String mallId) {
        JsonObject s = account(mallId).agentSettings;
        return s == null ? null : s.deepCopy();
    }

    /** Adds or updates the account's orders as POST api/waybills/sync does; returns {"added", "updated"}. */
    public synchronized JsonObject sync(String mallId, JsonArray rows) {
        Account acc = account(mallId);
        int added = 0, updated = 0;
        for (JsonElement el : rows) {
            JsonObject row = el.getAsJsonObject();
            String orderNo = str(row, "orderNumber");
            JsonObject known = null;
            for (JsonObject w : acc.waybills) {
                if (!orderNo.isEmpty() && orderNo.equals(str(w, "orderNumber"))) known = w;
            }
            boolean printed = "Printed".equalsIgnoreCase(str(row, "status"));
            if (known == null) {
                JsonObject w = row.deepCopy();
                w.addProperty("id", nextWaybillId++);
                if (!printed) w.remove("printedAt");
                acc.waybills.add(w);
                added++;
            } else {
                // 이미 있는 주문: 상태, 송장번호, 출력 시각만 갱신 (주문일은 처음 값 유지)
                if (!str(row, "status").isEmpty()) known.addProperty("status", str(row, "status"));
                if (!str(row, "waybillNumber").isEmpty()) known.addProperty("waybillNumber", str(row, "waybillNumber"));
                if (printed && !str(row, "printedAt").isEmpty()) known.addProperty("printedAt", str(row, "printedAt"));
                updated++;
            }
        }
        JsonObject res = new JsonObject();
        res.addProperty("added", added);
        res.addProperty("updated", updated);
        return res;
    }

    // ── HTTP ─────────────────────────────────────────────────────────────────
    @Override
    void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
            if (path.equals("/api/auth/login") && method.equals("POST")) {
                login(ex);
                return;
            }
            Account acc = authorize(ex);
            if (acc == null) {
                send(ex, 401, message("인증이 필요합니다."));
            } else if (path.equals("/api/quota") && method.equals("GET")) {
                send(ex, 200, quota(acc));
            } else if (path.equals("/api/quota/deduct") && method.equals("POST")) {
                deduct(ex, acc);
            } else if (path.equals("/api/waybills") && method.equals("GET")) {
                Map<String, String> q = query(ex);
                beforeSearch.accept(q.getOrDefault("query", ""));
                send(ex, 200, search(acc, q));
            } else if (path.equals("/api/waybills/sync") && method.equals("POST")) {
                send(ex, 200, sync(acc.mallId, body(ex).getAsJsonArray()));
            } else if (path.equals("/api/agent-settings") && method.equals("GET")) {
                send(ex, 200, getSettings(acc));
            } else if (path.equals("/api/agent-settings") && method.equals("POST")) {
                JsonObject in = body(ex).getAsJsonObject();
                in.remove("userId");
                synchronized (this) { acc.agentSettings = in; }
                send(ex, 200, getSettings(acc));
            } else {
                send(ex, 404, message("없는 경로입니다: " + method + " " + path));
            }
        } catch (RuntimeException e) {
            // 잘못된 JSON 등 요청 형식 오류
            send(ex, 400, message("잘못된 요청: " + e.getMessage()));
        }
    }

    private void login(HttpExchange ex) throws IOException {
        JsonObject in = body(ex).getAsJsonObject();
        Account acc;
        synchronized (this) { acc = accounts.get(str(in, "mallId")); }
        if (acc == null || !acc.password.equals(str(in, "password"))) {
            send(ex, 401, message("몰 아이디 또는 비밀번호가 올바르지 않습니다."));
            return;
        }
        JsonObject res = new JsonObject();
        res.addProperty("token", issueToken(acc.mallId));
        res.addProperty("mallId", acc.mallId);
        res.addProperty("role", acc.role);
        res.addProperty("nickname", acc.nickname);
        res.addProperty("loginMethod", acc.loginMethod);
        send(ex, 200, res);
    }

    private synchronized Account authorize(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) return null;
        return tokens.get(auth.substring("Bearer ".length()).trim());
    }

    private synchronized JsonObject quota(Account acc) {
        JsonObject res = new JsonObject();
        res.addProperty("availableTokens", acc.available);
        res.addProperty("totalUsedCount", acc.used);
        return res;
    }

    private void deduct(HttpExchange ex, Account acc) throws IOException {
        JsonObject res = null;
        synchronized (this) {
            if (acc.available > 0) {
                acc.available--;
                acc.used++;
                res = quota(acc);
            }
        }
        if (res == null) send(ex, 402, message("잔여 토큰이 없습니다."));
        else send(ex, 200, res);
    }

    private synchronized JsonArray search(Account acc, Map<String, String> q) {
        String text = q.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
        String start = q.getOrDefault("startDate", "").trim();
        String end = q.getOrDefault("endDate", "").trim();
        String courier = q.getOrDefault("courierCode", "").trim();
        JsonArray out = new JsonArray();
        // 최신 등록 순
        for (int i = acc.waybills.size() - 1; i >= 0; i--) {
            JsonObject w = acc.waybills.get(i);
            if (!text.isEmpty() && !(contains(w, "receiverName", text) || contains(w, "receiverPhone", text)
                    || contains(w, "orderNumber", text) || contains(w, "waybillNumber", text))) continue;
            String day = localDate(str(w, "orderDate"));
            if (!start.isEmpty() && day.compareTo(start) < 0) continue;
            if (!end.isEmpty() && day.compareTo(end) > 0) continue;
            if (!courier.isEmpty() && !courier.equalsIgnoreCase(str(w, "courierCode"))) continue;
            out.add(w.deepCopy());
        }
        return out;
    }

    private synchronized JsonObject getSettings(Account acc) {
        JsonObject res = acc.agentSettings == null ? new JsonObject() : acc.agentSettings.deepCopy();
        res.addProperty("userId", acc.userId);
        return res;
    }

    // ── helpers ──────────────────────────────────────────────────────────────
    private void loadAccounts() throws IOException {
        InputStream in = LogiMasterApiStandIn.class.getResourceAsStream("/standin-accounts.json");
        if (in == null) throw new IOException("/standin-accounts.json not on the classpath");
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            for (JsonElement el : JsonParser.parseReader(r).getAsJsonArray()) {
                Account a = gson.fromJson(el, Account.class);
                a.available = el.getAsJsonObject().get("quota").getAsInt();
                a.userId = accounts.size() + 1;
                accounts.put(a.mallId, a);
            }
        }
    }

    private Account account(String mallId) {
        Account a = accounts.get(mallId);
        if (a == null) throw new IllegalArgumentException("unknown account " + mallId);
        return a;
    }

    /** The order date as a local calendar day (yyyy-MM-dd); the app sends UTC instants like 2024-01-05T09:00:00Z. */
    private static String localDate(String date) {
        try {
            return LocalDate.ofInstant(Instant.parse(date), ZoneId.systemDefault()).toString();
        } catch (RuntimeException e) {
            return date.length() >= 10 ? date.substring(0, 10) : date;
        }
    }

    private static boolean contains(JsonObject w, String key, String text) {
        return str(w, key).toLowerCase(Locale.ROOT).contains(text);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    private static JsonElement body(HttpExchange ex) throws IOException {
        try (Reader r = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private void send(HttpExchange ex, int code, JsonElement body) throws IOException {
        reply(ex, code, "application/json", gson.toJson(body));
    }
}
