/*
 * Tests the game's doSpot and doAdShow calls on a logged-in OverSeaGameActivity. Spot types 1, 3
 * and 4 submit role data, with empty or non-numeric fields replaced by defaults; types 2 and 5
 * submit nothing. Ad requests answer the game through its message list. When the ad SDK is not yet
 * ready, they wait for it first.
 */
package com.gm.xmj.aligames;

import static com.gm.xmj.aligames.AppTestSupport.engine;
import static com.gm.xmj.aligames.AppTestSupport.logged;
import static com.gm.xmj.aligames.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.alletia.nga.NGAdSdk;
import com.gm88.thirdskeleton.aligamesRewardVideo;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SpotAndAdTest {
    private OverSeaGameActivity activity;
    private EgretNativeAndroid game;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.newProcess();
        activity = AppTestSupport.startLoggedIn();
        game = engine(activity);
    }

    @Test
    public void spotTypes134ReportTheRoleWithFallbacksAndOthersAreIgnored() throws Exception {
        // An empty roleName becomes default, roleLevel 12a becomes 0, and the missing create time
        // becomes 0. roleServer fills both zoneId and zoneName.
        String extra = "{\"roleName\":\"\",\"roleServer\":\"s9\",\"roleLevel\":\"12a\",\"roleId\":\"r1\"}";
        for (int type = 1; type <= 5; type++) {
            // Clearing the log for each type keeps one type's submit line from satisfying another
            // type's check.
            ShadowLog.clear();
            game.callFromGame("doSpot", new JSONObject().put("spotType", String.valueOf(type)).put("extra", extra).toString());
            boolean reported = type == 1 || type == 3 || type == 4;
            assertEquals("spot " + type, reported, logged("submitRoleData"));
            if (reported) {
                for (String sent : new String[]{"roleId=r1", "roleName=default", "roleLevel=0", "roleCTime=0",
                        "zoneId=s9", "zoneName=s9"}) {
                    assertTrue(sent, logged(sent));
                }
            }
        }
    }

    @Test
    public void adAskedBeforeTheSdkIsReadyWaitsForItThenRewardsWith701() throws Exception {
        AppTestSupport.newAdSdk();
        // Two requests are made before the SDK is ready. Only the later one's answer, for chest-4,
        // is waited for.
        game.callFromGame("doAdShow", "{\"extra\":\"chest-3\"}");
        game.callFromGame("doAdShow", "{\"extra\":\"chest-4\"}");
        assertFalse(NGAdSdk.isSdkReady());
        waitFor(() -> game.getMessagesToGame().contains("doAdShowDone:{\"status\":\"1\",\"extra\":\"chest-4\"}"));
        assertTrue(NGAdSdk.isSdkReady());

        game.getMessagesToGame().clear();
        // An argument that is not JSON is passed back whole as extra.
        game.callFromGame("doAdShow", "plain");
        waitFor(() -> game.getMessagesToGame().contains("doAdShowDone:{\"status\":\"1\",\"extra\":\"plain\"}"));
    }

    @Test
    public void adThatCannotShowAnswers702() throws Exception {
        // A null activity gets an answer at once, with status -1, code -1 and the whole argument
        // string, escaped, as extra.
        aligamesRewardVideo.getInstance().showAd(null, "{\"extra\":\"x\"}");
        assertEquals("doAdShowDone:{\"status\":\"-1\",\"code\":-1,\"msg\":\"activity is null\",\"extra\":\"{\\\"extra\\\":\\\"x\\\"}\"}",
                game.getMessagesToGame().get(0));
    }
}
