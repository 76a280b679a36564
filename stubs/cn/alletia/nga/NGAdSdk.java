// Stand-in for the NGA ad SDK (an ad service that can't be had here): init needs an app id, start
// makes it ready; callbacks come on the main thread.
package cn.alletia.nga;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.alletia.nga.ad.NGAdBase;
import cn.alletia.nga.config.NGAdConfig;

public class NGAdSdk {
    public static final int ERROR_NO_APP_ID = 4001;
    public static final int ERROR_NOT_INITIALIZED = 4002;

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static class AdManager {
        public NGAdBase createAdNative(Activity activity) {
            return new NGAdBase(activity);
        }
    }

    private static final AdManager sAdManager = new AdManager();
    private static boolean sInitialized;
    private static boolean sReady;

    public static void init(Context context, final NGAdConfig config, final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(config.getAppId())) {
                    callback.fail(ERROR_NO_APP_ID, "app id is missing");
                    return;
                }
                sInitialized = true;
                callback.success();
            }
        });
    }

    public static void start(final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!sInitialized) {
                    callback.fail(ERROR_NOT_INITIALIZED, "sdk is not initialized");
                    return;
                }
                sReady = true;
                callback.success();
            }
        });
    }

    public static boolean isSdkReady() {
        return sReady;
    }

    public static AdManager getAdManager() {
        return sAdManager;
    }
}
