package com.gm.xmj.aligames;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;

import backend.GameBackend;
import cn.alletia.nga.NGAdSdk;
import cn.uc.gamesdk.UCGameSdk;
import com.gm88.gmcore.GM;
import com.gm88.thirdskeleton.SDKUser;
import com.gm88.thirdskeleton.aligamesRewardVideo;

import java.io.IOException;
import java.net.BindException;
import java.util.function.BooleanSupplier;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Shared steps: a new "process" per test, the back end, waiting on the main looper. */
final class AppTestSupport {
    private static GameBackend backend;

    private AppTestSupport() {
    }

    /** Static state lives as long as the process; a test is a fresh process. */
    static void newProcess() {
        ReflectionHelpers.setStaticField(GM.class, "mFlagHasInit", false);
        ReflectionHelpers.setStaticField(UCGameSdk.class, "sDefaultSdk", null);
        newAdSdk();
        SDKUser.getInstance().setUserInfo(null);
        ReflectionHelpers.setField(SDKUser.getInstance(), "mIsLogin", false);
        ShadowLog.clear();
    }

    /** The ad SDK and the reward video as before their first use. */
    static void newAdSdk() {
        ReflectionHelpers.setStaticField(NGAdSdk.class, "sInitialized", false);
        ReflectionHelpers.setStaticField(NGAdSdk.class, "sReady", false);
        aligamesRewardVideo.mInstance = null;
    }

    static synchronized void startBackend() throws IOException {
        if (backend == null) {
            try {
                backend = new GameBackend(GameBackend.DEFAULT_PORT);
                backend.start();
            } catch (BindException alreadyRunning) {
                backend = null;
            }
        }
    }

    static synchronized void stopBackend() {
        if (backend != null) {
            backend.stop();
            backend = null;
        }
    }

    /** The device reports OpenGL ES 2.0, as phones do. */
    static void deviceWithGlEs2() {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    static OverSeaGameActivity startGame() {
        deviceWithGlEs2();
        return Robolectric.buildActivity(OverSeaGameActivity.class).setup().get();
    }

    /** Starts the game screen and waits for the login to load the game's address. */
    static OverSeaGameActivity startLoggedIn() throws Exception {
        startBackend();
        OverSeaGameActivity activity = startGame();
        waitFor(() -> String.valueOf(engine(activity).getUrl()).contains("accessToken="));
        return activity;
    }

    /** With the back end down the login fails (201) and the launch image stays for another try. */
    static OverSeaGameActivity startWithFailedLogin() throws Exception {
        stopBackend();
        OverSeaGameActivity activity = startGame();
        waitFor(() -> logged("login verify error"));
        assertFalse(SDKUser.getInstance().isLogin());
        return activity;
    }

    static EgretNativeAndroid engine(OverSeaGameActivity activity) {
        return ReflectionHelpers.getField(activity, "nativeAndroid");
    }

    static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
    }

    /** Runs the main looper until the condition holds; background work is given time. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int round = 0; round < 500; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Turns System.exit into an exception, for the paths that end the process. */
    static final class ExitTrap extends SecurityManager {
        static final class Exit extends SecurityException {
        }

        @Override
        public void checkPermission(java.security.Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            throw new Exit();
        }
    }
}
