/*
 * Robolectric tests of application start and of the id fallbacks. The application must be an
 * OverSeaApplication that logs the SDK version from GMConfig, and the public getters must answer
 * from GMConfig, with an empty user id before login. Two private resolvers are driven by
 * reflection with hand-made gameinfo sections.
 */
package com.gm.xmj.aligames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.gm88.gmcore.SDKConfigManager;
import com.gm88.thirdskeleton.SDKCentral;
import com.gm88.thirdskeleton.SDKInit;
import com.gm88.thirdskeleton.SDKUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void rereadGMConfig() {
        // SDKConfigManager keeps one instance per process; clearing it after each test makes the
        // next test read the asset again instead of a config that gameinfo() overwrote.
        ReflectionHelpers.setStaticField(SDKConfigManager.class, "mInstance", null);
    }

    @Test
    public void applicationStartLogsTheSdkVersionFromGMConfig() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof OverSeaApplication);
        assertTrue(AppTestSupport.logged("start to init MiliSdk. versionName：2.0.0"));
    }

    @Test
    public void publicCallsAnswerFromGMConfigAndNoUserBeforeLogin() {
        AppTestSupport.newProcess();
        SDKCentral central = SDKCentral.getInstance();
        assertEquals("700001", central.getAppId());
        assertEquals("a148faa8d76b100a", central.getAppKey());
        assertEquals("1001", central.getChannelId());
        assertEquals("", central.getUserId());
    }

    private static SDKConfigManager gameinfo(String json) throws Exception {
        SDKConfigManager config = SDKConfigManager.getInstance(RuntimeEnvironment.getApplication());
        // Replaces the whole parsed config with a single gameinfo section, so every other section
        // reads as missing.
        ReflectionHelpers.setField(config, "mConfig", new JSONObject().put("gameinfo", new JSONObject(json)));
        return config;
    }

    private static int gameId(String gameinfo) throws Exception {
        gameinfo(gameinfo);
        return ReflectionHelpers.callStaticMethod(SDKInit.class, "resolveJiuyouGameId",
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));
    }

    private static String promote(String gameinfo) throws Exception {
        return ReflectionHelpers.callInstanceMethod(SDKUser.getInstance(), "resolvePromoteId",
                ClassParameter.from(SDKConfigManager.class, gameinfo(gameinfo)));
    }

    @Test
    public void channelGameIdFallsBackFromAligameidToGameIdToTheBuiltInOne() throws Exception {
        // In order: a numeric aligameid wins over gameId; without it, gameId is parsed; an empty
        // aligameid with a non-numeric gameId, or no keys at all, gives the built-in id 617074.
        assertEquals(555, gameId("{\"aligameid\":\"555\",\"gameId\":\"700001\"}"));
        assertEquals(700001, gameId("{\"gameId\":\"700001\"}"));
        assertEquals(617074, gameId("{\"aligameid\":\"\",\"gameId\":\"abc\"}"));
        assertEquals(617074, gameId("{}"));
    }

    @Test
    public void promoteFallsBackFromChannelIdToGssBidToZero() throws Exception {
        // -1 counts as unset: channelId is used unless it is missing or -1, then gssBid is judged
        // the same way, and "0" comes back when neither holds a value.
        assertEquals("1001", promote("{\"channelId\":\"1001\",\"gssBid\":\"2002\"}"));
        assertEquals("2002", promote("{\"channelId\":\"-1\",\"gssBid\":\"2002\"}"));
        assertEquals("2002", promote("{\"gssBid\":\"2002\"}"));
        assertEquals("0", promote("{\"channelId\":\"-1\",\"gssBid\":\"-1\"}"));
    }
}
