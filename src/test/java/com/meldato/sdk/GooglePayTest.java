/*
 * Tests the Google pay delegate by starting a local HttpServer on a free port, which records each
 * form POST sent to the order's notifyUrl. @Before starts the server so order() can read its port,
 * and @After stops it. Each test sends a G2P_PAY request and checks the recorded posts, the pay
 * results sent to the game and the GoogleDelegate log.
 */
package com.meldato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.meldato.AppTestBase;
import com.meldato.third.jni.ThirdJNI;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class GooglePayTest extends AppTestBase {

    private HttpServer server;
    /**
     * Synchronized because the server's handler adds to this list on its own thread while the test
     * thread reads it.
     */
    private final List<Map<String, String>> posts = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void payServer() throws Exception {
        // Port 0 lets the system choose a free port; a backlog of 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/notify", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            Map<String, String> form = new HashMap<>();
            // Parses the url-encoded body: a split with limit 2 keeps any '=' inside a value, and
            // only values are URL-decoded.
            for (String pair : body.toString("UTF-8").split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
            }
            posts.add(form);
            // Every notify gets a 200 with body "success", whatever the form holds.
            byte[] answer = "success".getBytes();
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    private String pay(String order) {
        // The order JSON is embedded raw, so it must already be valid JSON.
        return "{\"sdkName\":\"google\",\"payType\":\"1\",\"order\":" + order + "}";
    }

    private String order(String code) {
        // A null code leaves the "code" key out entirely, as orderWithoutCodeFails needs;
        // notifyUrl points at this test's server, so the server must be started first.
        return "{" + (code == null ? "" : "\"code\":\"" + code + "\",") + "\"orderID\":\"A1001\",\"notifyUrl\":\"http://127.0.0.1:"
                + server.getAddress().getPort() + "/notify\"}";
    }

    @Test
    public void unpaidPurchasePostsNothing() {
        launch();
        // Without payNextPurchase the purchase is not paid. Idling, sleeping 300 ms and idling
        // again gives background and posted work time to act before the test checks that nothing
        // was posted.
        ThirdJNI.onG2PEventJNI(ThirdJNI.G2P_PAY, pay(order("gem_60")));
        idle();
        sleep(300);
        idle();
        assertTrue(posts.isEmpty());
        assertTrue(received("onP2GEventJNI", ThirdJNI.P2G_PAY_RESULT).isEmpty());
    }

    @Test
    public void paidPurchaseIsConsumedAndPostedOnce() throws Exception {
        launch();
        // Makes the next purchase complete as paid; this test expects that to lead to consumption
        // and one notify post.
        BillingClient.payNextPurchase();
        ThirdJNI.onG2PEventJNI(ThirdJNI.G2P_PAY, pay(order("gem_60")));
        // Polls for up to 5 s, idling the main looper every 20 ms, because the post arrives only
        // after work spread across threads.
        long end = System.currentTimeMillis() + 5000;
        while (posts.isEmpty() && System.currentTimeMillis() < end) {
            idle();
            sleep(20);
        }
        // The extra 300 ms and idle let any duplicate post arrive, so a size of 1 proves the order
        // was posted once.
        sleep(300);
        idle();
        assertEquals(1, posts.size());
        Map<String, String> post = posts.get(0);
        assertEquals("A1001", post.get("orderId"));
        // The form keys are spelled as the delegate sends them; the purchase data is JSON whose
        // productId is the order's code.
        assertEquals("gem_60", new JSONObject(post.get("purcharse_data")).getString("productId"));
        assertTrue(post.get("purcharse_sign").length() > 0);
        boolean consumed = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleDelegate")) {
            consumed |= item.msg.startsWith("consume success");
        }
        assertTrue(consumed);
    }

    @Test
    public void orderWithoutCodeFails() throws Exception {
        launch();
        ThirdJNI.onG2PEventJNI(ThirdJNI.G2P_PAY, pay(order(null)));
        JSONObject result = new JSONObject(await("onP2GEventJNI", ThirdJNI.P2G_PAY_RESULT, 1000).data);
        // A missing code fails at once with result 2 and this message, without any billing step.
        assertEquals(2, result.getInt("result"));
        assertEquals("站点支付参数错误", result.getString("msg"));
    }
}
