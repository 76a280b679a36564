/*
 * Runs HttpInvoker against a loopback HTTP server started inside the test, then checks both what
 * reaches the server and what reaches the listener. The server handler records each request's
 * method, raw query, body and Content-Type into seen and answers "ok". The listener from
 * onMainThread records each result into answers. A GET and a POST are sent one after the other,
 * and each is awaited through the size of answers. A third GET is sent after the server has
 * stopped, to check the failure result.
 */
package com.gm.xmj.aligames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.gm88.gmutils.http.HttpInvoker;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpInvokerTest {
    /**
     * Filled by the server's handler, one line per request in arrival order.
     */
    private final List<String> seen = new ArrayList<>();
    private final List<String> answers = new ArrayList<>();

    /**
     * Each result is checked to arrive on the main looper; a delivery on another thread throws
     * before the result is recorded.
     */
    private HttpInvoker.OnResponsetListener onMainThread() {
        return result -> {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            answers.add(result);
        };
    }

    @Test
    public void getSendsAQueryPostAFormBodyAndANetworkErrorGivesAnEmptyBody() throws Exception {
        // Port 0 lets the OS choose a free port, which is read back from getAddress when the url
        // is built.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A missing part prints as null. A GET with no body therefore ends in two spaces then
            // null, and a POST has null where the query would be.
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + body
                    + " " + exchange.getRequestHeaders().getFirst("Content-Type"));
            byte[] answer = "ok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
        Map<String, String> params = new LinkedHashMap<>();
        params.put("action", "game.info");
        // The value holds braces, quotes, a colon, a space and an ampersand, so the expected
        // encoding covers each of these characters.
        params.put("info", "{\"sid\":\"a b&c\"}");
        try {
            new HttpInvoker().getAsync(url, params, onMainThread());
            // Waiting for each answer before the next call fixes the order of the entries in seen.
            AppTestSupport.waitFor(() -> answers.size() == 1);
            new HttpInvoker().postAsync(url, params, onMainThread());
            AppTestSupport.waitFor(() -> answers.size() == 2);
        } finally {
            // Stopped in finally so that a failed wait does not leave the port bound.
            server.stop(0);
        }
        // Form encoding turns { into %7B, a quote into %22, : into %3A, a space into + and & into
        // %26. The same string is expected as the GET query and as the POST body.
        String encoded = "action=game.info&info=%7B%22sid%22%3A%22a+b%26c%22%7D";
        assertEquals("GET " + encoded + "  null", seen.get(0));
        assertEquals("POST null " + encoded + " application/x-www-form-urlencoded; charset=UTF-8", seen.get(1));
        assertEquals(List.of("ok", "ok"), answers);

        // The server is stopped now, so this request fails, and the listener is expected to
        // receive an empty string, still on the main thread.
        new HttpInvoker().getAsync(url, params, onMainThread());
        AppTestSupport.waitFor(() -> answers.size() == 3);
        assertEquals("", answers.get(2));
    }
}
