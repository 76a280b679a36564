// Stand-in for the Egret engine (a renderer that can't be had here): it draws nothing; it keeps the
// page it was started on, the native functions the app registers and what the app sends the game.
package org.egret.egretnativeandroid;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {
    private static final String TAG = "EgretNativeAndroid";

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
    }

    public final Config config = new Config();

    private final Context mContext;
    private final FrameLayout mRootLayout;
    private final Map<String, INativePlayer.INativeInterface> mInterfaces =
            new HashMap<String, INativePlayer.INativeInterface>();
    private final List<String> mMessagesToGame = new ArrayList<String>();
    private String mUrl;
    private boolean mPaused;
    private boolean mExited;

    public EgretNativeAndroid(Context context) {
        mContext = context;
        mRootLayout = new FrameLayout(context);
    }

    /**
     * Whether the device offers OpenGL ES 2.0 or later.
     */
    public boolean checkGlEsVersion() {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        return manager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    public FrameLayout getRootFrameLayout() {
        return mRootLayout;
    }

    /**
     * Starts the game page; false for an empty address.
     */
    public boolean initialize(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        mUrl = url;
        Log.d(TAG, "initialize " + url);
        return true;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        mInterfaces.put(name, callback);
    }

    /**
     * What the native side sends the game's script.
     */
    public void callExternalInterface(String name, String message) {
        mMessagesToGame.add(name + ":" + message);
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
    }

    /**
     * Ends the game; the engine is done with.
     */
    public void exitGame() {
        mExited = true;
        Log.d(TAG, "exitGame " + mUrl);
    }

    /**
     * The game's script calls the native function registered under name.
     */
    public void callFromGame(String name, String message) {
        INativePlayer.INativeInterface callback = mInterfaces.get(name);
        if (callback == null) {
            Log.w(TAG, "no native function " + name);
            return;
        }
        callback.callback(message);
    }

    public String getUrl() {
        return mUrl;
    }

    public List<String> getMessagesToGame() {
        return mMessagesToGame;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public boolean isExited() {
        return mExited;
    }
}
