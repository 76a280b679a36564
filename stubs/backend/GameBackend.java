// Stand-in for the game's back-end server (which can't be had here): a small HTTP server on this
// machine that verifies sign-ins, gives the game's address and creates orders, from what it gets.
// Runs alone too: java -cp target/classes backend.GameBackend [port]
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class GameBackend implements HttpHandler {
    /** The port that GMConfig's addresses name. */
    public static final int DEFAULT_PORT = 38917;

    private final HttpServer mServer;
    private final Map<String, String> mUidByToken = new ConcurrentHashMap<String, String>();
    private final AtomicLong mNextUid = new AtomicLong(10001);
    private final AtomicLong mNextOrder = new AtomicLong(1);

    public GameBackend(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new GameBackend(port).start();
        System.out.println("game back end on http://127.0.0.1:" + port);
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/game/")) {
                reply(exchange, "text/html", "<html><body><h1>Game</h1></body></html>");
                return;
            }
            if (path.equals("/pay.html")) {
                reply(exchange, "text/html", "<html><body><h1>Pay</h1>"
                        + "<button onclick='GMPayResult.paySucc()'>Pay</button>"
                        + "<button onclick='GMPayResult.payFailed()'>Fail</button>"
                        + "<button onclick='GMPayResult.payCancel()'>Cancel</button></body></html>");
                return;
            }
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(new String(readAll(exchange.getRequestBody()), "UTF-8")));
            String action = String.valueOf(params.get("action"));
            JSONObject answer;
            if (action.equals("user.login_by_third_token")) {
                answer = login(params);
            } else if (action.equals("game.info")) {
                answer = gameInfo(params, baseUrl(exchange));
            } else if (action.equals("order.create")) {
                answer = createOrder(params, baseUrl(exchange));
            } else {
                answer = new JSONObject().put("status", "false").put("message", "unknown action " + action);
            }
            reply(exchange, "application/json", answer.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** validate_info holds the channel's sid; a non-empty one gets a new token and uid. */
    private JSONObject login(Map<String, String> params) throws JSONException {
        String sid = "";
        try {
            sid = new JSONObject(String.valueOf(params.get("validate_info"))).optString("sid");
        } catch (JSONException e) {
            // not JSON: no sid
        }
        if (sid.isEmpty()) {
            return new JSONObject().put("status", "false");
        }
        String uid = String.valueOf(mNextUid.getAndIncrement());
        String token = UUID.randomUUID().toString().replace("-", "");
        mUidByToken.put(token, uid);
        return new JSONObject().put("status", "true").put("token", token).put("uid", uid)
                .put("sid", sid).put("nickname", "player" + uid);
    }

    private JSONObject gameInfo(Map<String, String> params, String baseUrl) throws JSONException {
        String token = params.get("token");
        if (token == null || !mUidByToken.containsKey(token)) {
            return new JSONObject().put("status", "false");
        }
        return new JSONObject().put("status", "true")
                .put("down_url", baseUrl + "/game/index.html?accessToken=" + encode(token));
    }

    /**
     * A known token and a positive amount get an order and the pay SDK's parameters; a known token
     * with another amount gets order "0" and the H5 pay page; an unknown token order "0" alone.
     */
    private JSONObject createOrder(Map<String, String> params, String baseUrl) throws JSONException {
        String token = params.get("token");
        String uid = token == null ? null : mUidByToken.get(token);
        if (uid == null) {
            return new JSONObject().put("order_id", "0");
        }
        String amount = params.get("coins");
        if (!isPositive(amount)) {
            return new JSONObject().put("order_id", "0")
                    .put("message", baseUrl + "/pay.html?token=" + encode(token));
        }
        String orderId = String.valueOf(mNextOrder.getAndIncrement());
        String callbackInfo = params.containsKey("developerinfo") ? params.get("developerinfo") : "";
        String notifyUrl = params.containsKey("notify_url") ? params.get("notify_url") : "";
        String sign = md5("accountId=" + uid + "amount=" + amount + "callbackInfo=" + callbackInfo
                + "cpOrderId=" + orderId + "notifyUrl=" + notifyUrl);
        JSONObject sdkParams = new JSONObject().put("amount", amount).put("cpOrderId", orderId)
                .put("accountId", uid).put("signType", "MD5").put("sign", sign)
                .put("callbackInfo", callbackInfo).put("notifyUrl", notifyUrl);
        return new JSONObject().put("order_id", orderId).put("sdk_params", sdkParams);
    }

    private static boolean isPositive(String amount) {
        try {
            return amount != null && Double.parseDouble(amount) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private String baseUrl(HttpExchange exchange) {
        return "http://" + exchange.getLocalAddress().getAddress().getHostAddress() + ":"
                + mServer.getAddress().getPort();
    }

    private static Map<String, String> parse(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, length);
        }
        return bytes.toByteArray();
    }

    private static void reply(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
