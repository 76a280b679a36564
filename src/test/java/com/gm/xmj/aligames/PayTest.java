/*
 * Exercises the payment path from the game's doPay call, through the backend started for each
 * test, to the SDK pay screen, the H5 fallback page and the GM listener. Each test starts a fresh
 * process and backend and logs in. It records the what code of every listener message into
 * callbacks. Outcomes are checked through those codes, toasts, and log lines matched by logged.
 * The H5 bridge results paySucc, payFailed and payCancel map to 400, 401 and 402. An SDK screen
 * closed unpaid gives 402, and a rejected token or incomplete SDK parameters give 401.
 */
package com.gm.xmj.aligames;

import static com.gm.xmj.aligames.AppTestSupport.engine;
import static com.gm.xmj.aligames.AppTestSupport.logged;
import static com.gm.xmj.aligames.AppTestSupport.startLoggedIn;
import static com.gm.xmj.aligames.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gm88.gmcore.GM;
import com.gm88.thirdskeleton.SDKPay;
import com.gm88.thirdskeleton.SDKUser;
import com.gm88.thirdskeleton.WebViewActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /** An order with the second spelling of each key that has two. */
    private static final String ORDER = "{\"productId\":\"gems60\",\"productName\":\"60 gems\",\"price\":\"6\","
            + "\"roleId\":\"r1\",\"roleName\":\"Ann\",\"serverId\":\"s1\",\"serverName\":\"One\","
            + "\"extra\":\"receipt-1\",\"notifyUrl\":\"https://pay.studio.example/notify\"}";
    /**
     * Listener codes in arrival order. The exact-list assertions depend on nothing else being
     * added.
     */
    private final List<Integer> callbacks = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.newProcess();
        AppTestSupport.startBackend();
    }

    /**
     * The listener is set only after startLoggedIn returns, so callbacks holds only what happens
     * afterwards.
     */
    private OverSeaGameActivity loggedInAndRecording() throws Exception {
        OverSeaGameActivity activity = startLoggedIn();
        GM.setListener(msg -> callbacks.add(msg.what));
        return activity;
    }

    @Test
    public void payBeforeLoginOnlyToasts() throws Exception {
        OverSeaGameActivity activity = AppTestSupport.startWithFailedLogin();
        // With login failed, doPay is expected to stop at the toast, so the "do pay" log line
        // never appears.
        engine(activity).callFromGame("doPay", ORDER);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertFalse(logged("do pay"));
    }

    @Test
    public void orderGoesThroughTheBackEndToTheSdkPayScreenWhichClosesUnpaid() throws Exception {
        OverSeaGameActivity activity = loggedInAndRecording();
        engine(activity).callFromGame("doPay", ORDER);
        waitFor(() -> callbacks.contains(402));
        // Exactly one code is expected: the unpaid close reports 402 and nothing else.
        assertEquals(Collections.singletonList(402), callbacks);
        // Each line pairs an ORDER field with the name it is sent under. The mappings are price to
        // coins, serverId to serverid, roleId to roleid and productName to item_name. The extra
        // field goes to both developerinfo and callbackInfo, and notifyUrl goes to notify_url. The
        // logged-in uid is sent as accountId.
        for (String sent : new String[]{"coins = 6", "serverid = s1", "roleid = r1", "item_name = 60 gems",
                "developerinfo = receipt-1", "notify_url = https://pay.studio.example/notify",
                "callbackInfo=receipt-1", "accountId=" + SDKUser.getInstance().getUserInfo().getUid()}) {
            assertTrue(sent, logged(sent));
        }
    }

    @Test
    public void ordersMissingARequiredKeyStartNoPayment() throws Exception {
        OverSeaGameActivity activity = loggedInAndRecording();
        // Each order lacks one key, and all three are sent before the check, so none of them may
        // start a payment.
        for (String key : new String[]{"productId", "roleName", "price"}) {
            JSONObject order = new JSONObject(ORDER);
            order.remove(key);
            engine(activity).callFromGame("doPay", order.toString());
        }
        assertFalse(logged("do pay"));
    }

    @Test
    public void refusedOrderWithMessageOpensTheH5PageWhoseResultsReachTheGame() throws Exception {
        OverSeaGameActivity activity = loggedInAndRecording();
        JSONObject order = new JSONObject(ORDER);
        // Adds the other spelling of each key. The log checks below show these values win over
        // ORDER's: coins 0, serverid z2 and developerinfo g2. The expected outcome is a started
        // WebViewActivity rather than a listener code.
        order.put("productPrice", "0").put("zoneId", "z2").put("gameReceipts", "g2").put("notifyURL", "https://n.example/");
        engine(activity).callFromGame("doPay", order.toString());
        Intent[] opened = new Intent[1];
        // The one-element array lets the lambda keep the intent it found.
        waitFor(() -> (opened[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertTrue(logged("coins = 0") && logged("serverid = z2") && logged("developerinfo = g2"));
        assertEquals(WebViewActivity.class.getName(), opened[0].getComponent().getClassName());
        // The page url is expected on a fixed loopback port.
        assertTrue(opened[0].getStringExtra("url").startsWith("http://127.0.0.1:38917/pay.html"));
        assertTrue(callbacks.isEmpty());

        String[] results = {"paySucc", "payFailed", "payCancel"};
        for (int i = 0; i < results.length; i++) {
            // A fresh page is built for each result, because each bridge call is expected to
            // finish its page.
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, opened[0]).setup().get();
            WebView webView = ReflectionHelpers.getField(page, "mWebView");
            assertEquals(opened[0].getStringExtra("url"), shadowOf(webView).getLastLoadedUrl());
            // The GMPayResult bridge is taken from the WebView, and its method is invoked by name
            // as the page's script would invoke it.
            Object bridge = shadowOf(webView).getJavascriptInterface("GMPayResult");
            bridge.getClass().getMethod(results[i]).invoke(bridge);
            // i = 0, 1, 2 gives paySucc 400, payFailed 401 and payCancel 402.
            assertEquals(400 + i, (int) callbacks.get(i));
            assertTrue(page.isFinishing());
        }

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, opened[0]).setup().get();
        WebView webView = ReflectionHelpers.getField(page, "mWebView");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A url on the page's own origin stays in the WebView (false). Another origin returns true
        // and is handed to an ACTION_VIEW intent instead.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1:38917/pay.html?step=2"));
        assertTrue("another origin is not loaded beside the bridge",
                client.shouldOverrideUrlLoading(webView, "https://elsewhere.example/pay"));
        Intent outside = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://elsewhere.example/pay", outside.getDataString());
    }

    @Test
    public void unknownTokenAndIncompleteSdkParamsReport401() throws Exception {
        OverSeaGameActivity activity = loggedInAndRecording();
        // A token the backend never issued, so the order request is expected to come back as 401.
        SDKUser.getInstance().getUserInfo().setToken("never-issued");
        engine(activity).callFromGame("doPay", ORDER);
        waitFor(() -> callbacks.contains(401));

        // startPay is reached through reflection. This JSON carries only amount and cpOrderId and
        // is also expected to report 401, so callbacks ends as two 401s.
        Object pay = ReflectionHelpers.callStaticMethod(SDKPay.class, "getInstance");
        ReflectionHelpers.callInstanceMethod(pay, "startPay",
                ClassParameter.from(JSONObject.class, new JSONObject("{\"amount\":\"6\",\"cpOrderId\":\"9\"}")));
        assertEquals(List.of(401, 401), callbacks);
    }
}
