/*
 * Robolectric tests of the game screen, each starting from a fresh simulated process with the
 * local back end running. The screen first shows a bootstrap engine page under a launch image. A
 * successful login replaces that engine with a new one that loads the game URL carrying the access
 * token, and logout or an account switch goes back to the bootstrap page. The tests drive the
 * engine with callFromGame messages and check its URL, exit state and replies, the loading dialog,
 * the logs and the toasts.
 */
package com.gm.xmj.aligames;

import static com.gm.xmj.aligames.AppTestSupport.engine;
import static com.gm.xmj.aligames.AppTestSupport.logged;
import static com.gm.xmj.aligames.AppTestSupport.startGame;
import static com.gm.xmj.aligames.AppTestSupport.startLoggedIn;
import static com.gm.xmj.aligames.AppTestSupport.startWithFailedLogin;
import static com.gm.xmj.aligames.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gm88.gmcore.GM;
import com.gm88.gmpush.SDKNativeNotificationDroadcast;
import com.gm88.thirdskeleton.SDKCentral;
import com.gm88.thirdskeleton.SDKUser;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    /**
     * After logout or a switch, the engine returns to exactly this bootstrap page.
     */
    private static final String BOOTSTRAP_URL = "https://www.game-studio.example/blank.html";

    @Before
    public void setUp() throws Exception {
        // Resets static flags and singletons so that each test starts with an uninitialized SDK
        // and no logged-in user, since static state would otherwise carry over from earlier tests.
        AppTestSupport.newProcess();
        AppTestSupport.startBackend();
    }

    /**
     * Restarts the back end that startWithFailedLogin stopped, taps the launch image to retry the
     * login, and waits until the engine URL carries an access token.
     */
    private static void tapLaunchImageWithBackendUp(OverSeaGameActivity activity) throws Exception {
        AppTestSupport.startBackend();
        ((ImageView) ReflectionHelpers.getField(activity, "launchScreenImageView")).performClick();
        waitFor(() -> engine(activity).getUrl().contains("accessToken="));
    }

    @Test
    public void startShowsTheBootstrapPageAndATapOnItLogsInToTheGame() throws Exception {
        // Starting with the back end down keeps the bootstrap page and the launch image on screen,
        // which the first half of the test inspects.
        OverSeaGameActivity activity = startWithFailedLogin();
        EgretNativeAndroid bootstrap = engine(activity);
        assertEquals(BOOTSTRAP_URL, bootstrap.getUrl());
        ImageView launch = ReflectionHelpers.getField(activity, "launchScreenImageView");
        assertSame(bootstrap.getRootFrameLayout(), launch.getParent());
        assertEquals(R.drawable.web_background, shadowOf(launch.getDrawable()).getCreatedFromResId());
        assertEquals(SDKNativeNotificationDroadcast.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(logged("initSdk gameId=700001"));
        // Reward-video setup finishes in the background, so the test waits for it instead of
        // asserting at once.
        waitFor(() -> logged("initRewardVideoSdk success"));

        tapLaunchImageWithBackendUp(activity);
        // Login ends the bootstrap engine and creates a new one rather than navigating the old
        // one.
        assertNotSame(bootstrap, engine(activity));
        assertTrue("the bootstrap engine is ended", bootstrap.isExited());
        assertFalse(engine(activity).isExited());
        String token = SDKUser.getInstance().getUserInfo().getToken();
        // The game URL holds the verified token from SDKUser and a logo flag; the launch image is
        // cleared afterwards and the loading dialog is up.
        assertEquals("http://127.0.0.1:38917/game/index.html?accessToken=" + token + "&logo=false", engine(activity).getUrl());
        assertNull(ReflectionHelpers.getField(activity, "launchScreenImageView"));
        assertTrue(((CustomProgressDialog) ReflectionHelpers.getField(activity, "dialog")).isShowing());
        assertEquals(SDKUser.getInstance().getUserInfo().getUid(), SDKCentral.getInstance().getUserId());
    }

    @Test
    public void loginBeforeTheSdkIsInitializedReportsFailure() throws Exception {
        // Login with no prior init must reach the listener as code 201, the same failure code seen
        // when the back end is down.
        List<Integer> callbacks = new ArrayList<>();
        GM.setListener(msg -> callbacks.add(msg.what));
        GM.login();
        waitFor(() -> callbacks.contains(201));
    }

    @Test
    public void restartBeforeLoginToastsAndAfterLoginReloadsTheGame() throws Exception {
        OverSeaGameActivity activity = startWithFailedLogin();
        // The dialog is opened through the private showLoading, so the restart button can be tried
        // before any login.
        ReflectionHelpers.callInstanceMethod(activity, "showLoading");
        CustomProgressDialog dialog = ReflectionHelpers.getField(activity, "dialog");
        dialog.findViewById(R.id.progress_dialog_restart).performClick();
        // Before login, the restart button answers with this toast.
        assertEquals("请关闭游戏重新进入", ShadowToast.getTextOfLatestToast());

        tapLaunchImageWithBackendUp(activity);
        ProgressBar bar = dialog.findViewById(R.id.progress_bar);
        // Waiting for progress above 3 makes sure loading has begun, so the reset to 0% after
        // restart is observable.
        waitFor(() -> bar.getProgress() > 3);
        EgretNativeAndroid game = engine(activity);
        dialog.findViewById(R.id.progress_dialog_restart).performClick();
        assertEquals("0%", ((TextView) dialog.findViewById(R.id.loadingTv)).getText().toString());
        // Restart after login builds a fresh engine on the same game URL and ends the old one.
        assertNotSame(game, engine(activity));
        assertTrue(game.isExited());
        assertEquals(game.getUrl(), engine(activity).getUrl());

        // Progress climbs to 99 and stays there: after another 200 ms and one more looper pass it
        // still reads 99, not 100.
        waitFor(() -> bar.getProgress() == 99);
        Thread.sleep(200);
        waitFor(() -> true);
        assertEquals("progress stops at 99", 99, bar.getProgress());
    }

    @Test
    public void gameGetsItsTokenAndCancelsTheLoadingAfterOneSecond() throws Exception {
        OverSeaGameActivity activity = startLoggedIn();
        EgretNativeAndroid game = engine(activity);
        // doGetToken is answered synchronously with one message, doGetTokenDone: followed by the
        // current token.
        game.callFromGame("doGetToken", "");
        assertEquals(Collections.singletonList("doGetTokenDone:" + SDKUser.getInstance().getUserInfo().getToken()),
                game.getMessagesToGame());

        CustomProgressDialog dialog = ReflectionHelpers.getField(activity, "dialog");
        game.callFromGame("doCancelLoading", "");
        // Looper time is advanced in steps: at 900 ms the dialog is still up and at 1000 ms it is
        // gone, so the dismissal comes one second after doCancelLoading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backQuitsThroughTheSdkAndDoExitGameFinishesAtOnce() throws Exception {
        OverSeaGameActivity activity = startLoggedIn();
        // Back is consumed but does not finish the screen at once; the quit goes through the SDK,
        // and finishing happens later on the main looper.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
        waitFor(activity::isFinishing);

        // A second screen finishes synchronously on doExitGame.
        OverSeaGameActivity second = startGame();
        engine(second).callFromGame("doExitGame", "");
        assertTrue(second.isFinishing());
    }

    @Test
    public void logoutAndSwitchRebuildTheBootstrapEngineAndLogInAgain() throws Exception {
        OverSeaGameActivity activity = startLoggedIn();
        for (boolean switchAccount : new boolean[]{false, true}) {
            String oldToken = SDKUser.getInstance().getUserInfo().getToken();
            EgretNativeAndroid game = engine(activity);
            if (switchAccount) {
                SDKUser.getInstance().loginSwitch();
            } else {
                SDKUser.getInstance().logout();
            }
            // Logout and switch each return at once to the bootstrap page, ending the game engine
            // and bringing back the launch image, then log in again by themselves while the back
            // end is up.
            assertEquals(BOOTSTRAP_URL, engine(activity).getUrl());
            assertTrue(game.isExited());
            assertNotNull(ReflectionHelpers.getField(activity, "launchScreenImageView"));
            waitFor(() -> engine(activity).getUrl().contains("accessToken="));
            // The new login must give a new token, so the old token may not appear in the new URL.
            assertFalse(engine(activity).getUrl().contains(oldToken));
        }
    }

    @Test
    public void otherMessagesAreLoggedAndLifecycleReachesSdkAndEngine() throws Exception {
        // The controller is kept so that pause and resume can be driven later; GL ES 2 is reported
        // first, as startGame does.
        AppTestSupport.deviceWithGlEs2();
        ActivityController<OverSeaGameActivity> controller = Robolectric.buildActivity(OverSeaGameActivity.class).setup();
        OverSeaGameActivity activity = controller.get();
        waitFor(() -> engine(activity).getUrl().contains("accessToken="));
        EgretNativeAndroid game = engine(activity);
        // Each row is a message name, its payload and a text its handler must log; @onState and
        // @onError are engine events rather than game calls.
        String[][] calls = {
                {"share", "{\"shareID\":\"7\",\"shareName\":\"invite\"}", "share: {\"shareID\":\"7\""},
                {"doQuery", "", "查询绑定"},
                {"doLanguage", "zh", "doLanguage ---> "},
                {"doEventInfo", "{}", "doEventInfo ---> "},
                {"openURL", "https://www.studio.example/", "openURL ---> https://www.studio.example/"},
                {"@onState", "{\"state\":\"running\"}", "stateEngineRunning"},
                {"@onError", "{\"error\":\"texture lost\"}", "texture lost"}};
        for (String[] call : calls) {
            game.callFromGame(call[0], call[1]);
            assertTrue(call[0], logged(call[2]));
        }
        // doBind has no log check; any exception it throws fails the test.
        game.callFromGame("doBind", "{}");

        // Lifecycle calls reach both the engine, checked through isPaused, and SDKCentral, which
        // logs each event name under its class-name tag.
        controller.pause();
        assertTrue(game.isPaused());
        controller.resume();
        assertFalse(game.isPaused());
        String sdk = SDKCentral.class.toString();
        assertTrue(ShadowLog.getLogsForTag(sdk).stream().anyMatch(item -> item.msg.equals("onPause")));
        assertTrue(ShadowLog.getLogsForTag(sdk).stream().anyMatch(item -> item.msg.equals("onResume")));
    }

    @Test
    public void staleRuntimeCacheIsDeletedAndAMatchingOneKept() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File cached = new File(app.getFilesDir(), "runtime-dex.jar");
        // A three-byte file differs from the bundled asset, so starting a logged-in game must
        // delete it.
        Files.write(cached.toPath(), new byte[]{1, 2, 3});
        startLoggedIn();
        assertFalse(cached.exists());

        try (InputStream asset = app.getAssets().open("runtime-dex.jar")) {
            // An exact copy of the asset counts as a match and survives a second start.
            Files.copy(asset, cached.toPath());
        }
        startGame();
        assertTrue(cached.exists());
    }
}
