// Stand-in for the SDK's cloud server (count, token, coin init and exchange services), which
// can't be had here: a small HTTP server on 127.0.0.1 that checks what the client sends and
// answers from what it has recorded, always as JSON {code, msg, data}, code 200 on success.
package cloudserver;

import com.dravator.client.count.Md5Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CloudServer {
    private final Map<String, String> transferKeys;
    private final Map<String, String> userSecrets;
    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Set<String> tokens = new HashSet<>();
    private final Set<String> exchanged = new HashSet<>();
    private final Map<String, Integer> counts = new HashMap<>();
    /** Every event accepted, as the client sent it (decrypted). */
    public final List<Map<String, String>> events = new ArrayList<>();

    /**
     * @param transferKeys app key -> its transfer key
     * @param userSecrets  user id -> the user's secret
     */
    public CloudServer(Map<String, String> transferKeys, Map<String, String> userSecrets) throws IOException {
        this.transferKeys = transferKeys;
        this.userSecrets = userSecrets;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object[] answer;
            synchronized (this) {
                answer = answer(exchange, body);
            }
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("code", answer[0]);
            json.put("msg", answer[1]);
            json.put("data", answer[2]);
            byte[] bytes = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    /** The base URL, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private Object[] answer(HttpExchange exchange, String body) {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        if (path.endsWith("/coinLog/sdk/log/acceptLog")) return acceptLog("log", body);
        if (path.endsWith("/coinLog/sdk/log/shop/acceptLog")) return acceptLog("shop log", body);
        if (path.endsWith("/token/api/token/getTokenInfo")) {
            if (!form(body).containsKey("timeStamp")) return new Object[]{400, "timeStamp missing", null};
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            return new Object[]{200, "token issued", token};
        }
        if (path.endsWith("/coinApi/clapi/sdk/init")) {
            String token = exchange.getRequestHeaders().getFirst("token");
            Map<String, String> params = json(body);
            if (!tokens.contains(token)) return new Object[]{401, "invalid token", null};
            return new Object[]{200, "coin ready for " + params.get("deviceId"), new HashMap<>()};
        }
        String key = path.contains("/lotteryapi/noLogin/exchangePrize/") ? query.get("exchangeCode")
                : path.endsWith("/shopdoaction/thirdapi/verifier/verifyGoods") ? query.get("orderId")
                : path.endsWith("/entryapi/third/verifier/verifyEntry") ? query.get("entryId") : null;
        if (key == null) return new Object[]{404, "no such service: " + path, null};
        String what = path.substring(0, path.lastIndexOf('/') + 1) + key;
        if (!exchanged.add(what)) return new Object[]{409, key + " already exchanged", null};
        return new Object[]{200, key + " exchanged", json(body)};
    }

    private Object[] acceptLog(String log, String body) {
        Map<String, String> request = json(body);
        String transferKey = transferKeys.get(request.get("appKey"));
        if (transferKey == null) return new Object[]{401, "unknown app key", null};
        Map<String, String> event;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(transferKey.getBytes(StandardCharsets.UTF_8), "AES"));
            event = json(new String(cipher.doFinal(Base64.getDecoder().decode(request.get("data"))), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new Object[]{400, "data does not decrypt", null};
        }
        String userId = event.get("userId");
        String secret = userSecrets.get(userId);
        List<String> values = new ArrayList<>();
        event.forEach((name, value) -> {
            if (!name.equals("signature")) values.add(value);
        });
        values.add(secret);
        values.sort(null);
        if (secret == null || !Md5Util.INSTANCE.md5(String.join("", values)).equals(event.get("signature"))) {
            return new Object[]{403, "wrong signature", null};
        }
        events.add(event);
        int count = counts.merge(log + " " + userId, 1, Integer::sum);
        return new Object[]{200, event.get("eventCode") + " recorded for " + userId + ", " + log + " event " + count, count};
    }

    private Map<String, String> json(String text) {
        Map<String, String> map = gson.fromJson(text, new TypeToken<Map<String, String>>() {}.getType());
        return map == null ? new HashMap<>() : map;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            String[] parts = pair.split("=", 2);
            map.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }
}
