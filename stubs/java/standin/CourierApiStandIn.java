/*
 * Stand-in for the two courier APIs the bundled templates call (로젠택배, 한진택배), which can't be had here.
 * A small HTTP server on 127.0.0.1 (port 18081 by default) serving exactly the steps of
 * assets/templates/Logen/logen_5inch.json and assets/templates/Hanjin/hanjin_5inch.json:
 *   POST logen/auth/token      userId + custCd + secretKey checked against /standin-courier-keys.json;
 *                              issues an access token for that customer
 *   POST logen/waybill/issue   needs "Authorization: Bearer <token>" of the same custCd; issues an
 *                              11-digit slip number with its routing (sort code, terminal, area, branches, fare)
 *   POST hanjin/v1/waybills    "x-api-key" header + client_id + contract_no checked; issues a 12-digit
 *                              waybill number with its routing (terminal, hub, centre, delivery area)
 * Business failures answer HTTP 200 in the fields the templates read (Logen resultCd/resultMsg, Hanjin
 * result_code/result_msg), e.g. wrong keys or a request without a receiver address. Routing comes from
 * the region of the 5-digit post code (its first two digits), else from the province the address starts
 * with. Numbers count up from 1 per run; their last digit is the serial number mod 7.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class CourierApiStandIn extends HttpStandIn {

    public static final int DEFAULT_PORT = 18081;

    /** Post code regions: highest two-digit prefix, short name, terminal code, name as a full address starts. */
    private static final String[][] REGIONS = {
            {"09", "서울", "11", "서울"}, {"20", "경기", "12", "경기"}, {"23", "인천", "13", "인천"},
            {"26", "강원", "14", "강원"}, {"29", "충북", "15", "충청북도"}, {"30", "세종", "16", "세종"},
            {"33", "충남", "17", "충청남도"}, {"35", "대전", "18", "대전"}, {"40", "경북", "19", "경상북도"},
            {"43", "대구", "20", "대구"}, {"45", "울산", "21", "울산"}, {"49", "부산", "22", "부산"},
            {"53", "경남", "23", "경상남도"}, {"56", "전북", "24", "전라북도"}, {"60", "전남", "25", "전라남도"},
            {"62", "광주", "26", "광주"}, {"63", "제주", "27", "제주"}};
    private static final String[] UNROUTED = {"99", "미분류", "99", ""};
    private static final String[] SECTORS = {"중앙", "동부", "서부", "남부", "북부"};
    private static final int BASE_FARE = 2500;
    private static final int JEJU_EXTRA_FARE = 3000;

    /** Where an address is delivered from: its region row, a 5-digit sort key and the sector name. */
    private static final class Route {
        final String[] region;
        final String key;
        final String sector;

        Route(String zip, String address) {
            String digits = zip.replaceAll("[^0-9]", "");
            String[] found = null;
            if (digits.length() == 5) {
                int prefix = Integer.parseInt(digits.substring(0, 2));
                for (String[] r : REGIONS) if (found == null && prefix <= Integer.parseInt(r[0])) found = r;
            } else {
                // 우편번호가 없으면 주소 앞의 시/도 이름으로 지역을, 주소 자체로 분류 위치를 정함
                for (String[] r : REGIONS) if (found == null && (address.startsWith(r[1]) || address.startsWith(r[3]))) found = r;
                digits = String.format("%05d", Math.floorMod(address.hashCode(), 100000));
            }
            region = found != null ? found : UNROUTED;
            key = digits;
            sector = SECTORS[(key.charAt(2) - '0') % SECTORS.length];
        }

        String terminalName() { return region[1] + sector; }
        String terminalCode() { return region[2] + key.charAt(2); }
    }

    private final Gson gson = new Gson();
    private final JsonObject keys = loadKeys();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final AtomicLong logenCount = new AtomicLong();
    private final AtomicLong hanjinCount = new AtomicLong();

    private CourierApiStandIn() {}

    /** Starts the stand-in on 127.0.0.1:port (0 = any free port) with the keys of the data file. */
    public static CourierApiStandIn start(int port) throws IOException {
        CourierApiStandIn s = new CourierApiStandIn();
        s.listen(port);
        return s;
    }

    @Override
    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean logen = path.startsWith("/logen/");
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, result(logen, "METHOD_ERROR", "POST만 지원합니다."));
                return;
            }
            JsonObject req;
            try (Reader r = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
                req = JsonParser.parseReader(r).getAsJsonObject();
            } catch (RuntimeException e) {
                send(ex, 400, result(logen, "PARAM_ERROR", "요청 본문이 JSON 객체가 아닙니다."));
                return;
            }
            switch (path) {
                case "/logen/auth/token": send(ex, 200, logenToken(req)); break;
                case "/logen/waybill/issue": send(ex, 200, logenIssue(ex.getRequestHeaders().getFirst("Authorization"), req)); break;
                case "/hanjin/v1/waybills": send(ex, 200, hanjinIssue(ex.getRequestHeaders().getFirst("x-api-key"), req)); break;
                default: send(ex, 404, result(logen, "NOT_FOUND_ERROR", "없는 API 경로입니다: " + path));
            }
        } finally {
            ex.close();
        }
    }

    // ── 로젠택배 ──────────────────────────────────────────────────────────────
    private JsonObject logenToken(JsonObject req) {
        JsonObject k = keys.getAsJsonObject("logen");
        if (!str(k, "userId").equals(str(req, "userId")) || !str(k, "custCd").equals(str(req, "custCd"))
                || !str(k, "secretKey").equals(str(req, "secretKey"))) {
            return result(true, "AUTH_FAIL", "인증 정보가 올바르지 않습니다. (userId / custCd / secretKey)");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, str(req, "custCd"));
        JsonObject res = result(true, "0000", "정상 처리되었습니다.");
        JsonObject data = new JsonObject();
        data.addProperty("accessToken", token);
        data.addProperty("tokenType", "Bearer");
        res.add("data", data);
        return res;
    }

    private JsonObject logenIssue(String authorization, JsonObject req) {
        String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : "";
        String custCd = tokens.get(token);
        if (custCd == null) return result(true, "TOKEN_FAIL", "인증 토큰이 없거나 유효하지 않습니다.");
        if (!custCd.equals(str(req, "custCd"))) return result(true, "AUTH_FAIL", "토큰의 고객코드와 요청 고객코드가 다릅니다.");
        String address = str(req, "rcvAddr1");
        if (address.isEmpty()) return result(true, "PARAM_ERROR", "받는분 주소(rcvAddr1)가 없습니다.");

        Route to = new Route(str(req, "rcvZip"), address);
        Route from = new Route(str(req, "sndrZip"), str(req, "sndrAddr"));
        String fareTy = str(req, "fareTy").matches("0[123]0") ? str(req, "fareTy") : "030";
        int extraFare = "제주".equals(to.region[1]) ? JEJU_EXTRA_FARE : 0;
        String takeDt = str(req, "takeDt").isEmpty() ? LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) : str(req, "takeDt");

        JsonObject data = new JsonObject();
        data.addProperty("slipNo", withCheckDigit(3_000_000_000L + logenCount.incrementAndGet()));
        // 분류코드: 지역코드 + 구역 문자 + "-" + 우편번호 끝 두 자리 (예: 11B-59)
        data.addProperty("classCd", to.region[2] + (char) ('A' + to.key.charAt(2) - '0') + "-" + to.key.substring(3));
        data.addProperty("terminalNm", to.terminalName());
        data.addProperty("dongNm", area(address));
        data.addProperty("sndBranNm", from.terminalName() + "지점");
        data.addProperty("pickupBranNm", from.terminalName() + "집하");
        data.addProperty("fareTy", fareTy);
        data.addProperty("dlvFare", String.valueOf(BASE_FARE));
        data.addProperty("extraFare", String.valueOf(extraFare));
        data.addProperty("totFare", String.valueOf(BASE_FARE + extraFare));
        data.addProperty("takeDt", takeDt);
        JsonObject res = result(true, "0000", "정상 처리되었습니다.");
        res.add("data", data);
        return res;
    }

    // ── 한진택배 ──────────────────────────────────────────────────────────────
    private JsonObject hanjinIssue(String apiKey, JsonObject req) {
        JsonObject k = keys.getAsJsonObject("hanjin");
        if (!str(k, "apiKey").equals(apiKey == null ? "" : apiKey)) {
            return result(false, "ERROR_AUTH", "API 키(x-api-key)가 올바르지 않습니다.");
        }
        if (!str(k, "clientId").equals(str(req, "client_id")) || !str(k, "contractNo").equals(str(req, "contract_no"))) {
            return result(false, "ERROR_AUTH", "고객 ID 또는 계약번호가 올바르지 않습니다.");
        }
        JsonObject receiver = obj(req, "receiver");
        JsonObject sender = obj(req, "sender");
        String address = str(receiver, "address");
        if (address.isEmpty()) return result(false, "ERROR_PARAM", "받는분 주소(receiver.address)가 없습니다.");

        Route to = new Route(str(receiver, "zip"), address);
        Route from = new Route(str(sender, "zip"), str(sender, "address"));
        String esCod = "" + (char) ('A' + to.key.charAt(3) - '0') + (char) ('A' + to.key.charAt(4) - '0') + "-" + to.key.substring(2);

        JsonObject data = new JsonObject();
        data.addProperty("wbl_num", withCheckDigit(41_000_000_000L + hanjinCount.incrementAndGet()));
        data.addProperty("tml_cod", to.terminalCode());
        data.addProperty("tml_nam", to.terminalName());
        data.addProperty("tml_bar", to.terminalCode() + to.key);
        data.addProperty("hub_cod", to.region[2]);
        data.addProperty("dom_rgn", to.region[1]);
        data.addProperty("cen_cod", to.terminalCode() + to.key.charAt(3));
        data.addProperty("cen_nam", area(address) + "센터");
        data.addProperty("es_cod", esCod);
        data.addProperty("es_nam", "담당" + esCod);
        data.addProperty("s_tml_cod", from.terminalCode());
        data.addProperty("s_tml_nam", from.terminalName());
        JsonObject res = result(false, "OK", "정상 처리되었습니다.");
        res.add("data", data);
        return res;
    }

    // ── 공통 ──────────────────────────────────────────────────────────────────
    /** Serial number followed by its mod-7 check digit, as courier slip numbers are written. */
    private static String withCheckDigit(long serial) {
        return serial + String.valueOf(serial % 7);
    }

    /** The delivery area of an address: its last 동/읍/면/가/리 word, else its last 구/군/시 word. */
    private static String area(String address) {
        String[] words = address.trim().split("\\s+");
        for (int i = words.length - 1; i >= 0; i--) if (words[i].matches(".+[동읍면가리]")) return words[i];
        for (int i = words.length - 1; i >= 0; i--) if (words[i].matches(".+[구군시]")) return words[i];
        return words[0];
    }

    private static JsonObject result(boolean logen, String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty(logen ? "resultCd" : "result_code", code);
        o.addProperty(logen ? "resultMsg" : "result_msg", message);
        return o;
    }

    private static JsonObject obj(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonPrimitive() ? e.getAsString().trim() : "";
    }

    private void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        reply(ex, status, "application/json", gson.toJson(body));
    }

    private static JsonObject loadKeys() {
        InputStream in = CourierApiStandIn.class.getResourceAsStream("/standin-courier-keys.json");
        if (in == null) throw new IllegalStateException("standin-courier-keys.json is not on the classpath");
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
