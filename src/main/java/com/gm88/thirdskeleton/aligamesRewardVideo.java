/*
 * Shows a rewarded video ad through the NGA ad SDK and reports the outcome to SDKCentral as a JSON
 * string. A caller gets the singleton and calls showAd, which stores the request's extra data and
 * activity, then waits in ensureSdkReady. There the SDK is first initialised with NGAdSdk.init and
 * then started with NGAdSdk.start, while callbacks that arrive in the meantime wait in a shared
 * list guarded by its own lock. Once the SDK is ready, loadRewardVideo requests an ad, and the
 * load listener stores it, binds the interaction listener and shows it when the mediation layer
 * reports it ready. Rewards are sent with callback code 701 and failures with 702.
 */
package com.gm88.thirdskeleton;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import cn.alletia.nga.NGAdSdk;
import cn.alletia.nga.ad.NGAdBase;
import cn.alletia.nga.ad.NGRewardVideoAd;
import cn.alletia.nga.config.AdPlacement;
import cn.alletia.nga.config.NGAdConfig;

import com.gm88.gmutils.SDKLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * aligames reward video implementation on top of the NGA ad SDK.
 */
public class aligamesRewardVideo {

    private static final String TAG = "aligamesRewardVideo";
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String REWARD_CODE_ID = "YOUR_REWARD_CODE_ID";

    /**
     * Raw data string from the latest showAd call, echoed back in failure results as-is and in
     * reward results after resolveH5Extra.
     */
    private String extra = "";
    /**
     * JSON summary of the latest showAd request, rebuilt on each call and used only in log lines.
     */
    private String lastRequestSummary = "";
    /**
     * Activity the ad is shown on; tryShowRewardVideo does nothing while this is null.
     */
    private Activity mShowActivity;

    /**
     * Currently loaded ad, or null; destroyRewardVideo clears it.
     */
    private NGRewardVideoAd mRewardVideoAd;
    /**
     * Set just before showRewardVideoAd so that the load and cached callbacks, which can both fire
     * for one ad, show it only once; destroyRewardVideo clears it.
     */
    private boolean mHasShownCurrentAd;
    /**
     * True once NGAdSdk.init has succeeded or the SDK was found ready, so later passes skip init
     * and only call start.
     */
    private boolean mInitFinished;
    /**
     * In-flight flags, changed under the mPendingSdkCallbacks lock, that keep a second caller from
     * launching another init or start.
     */
    private boolean mIsInitializing;
    private boolean mIsStarting;

    /**
     * Callbacks waiting for the SDK to become ready; each is notified once and then removed. The
     * list is also the lock object for the flags above.
     */
    private final List<NGAdSdk.Callback> mPendingSdkCallbacks = new ArrayList<>();

    private NGAdBase.RewardVideoAdListener mRewardLoadListener;
    private NGRewardVideoAd.RewardAdInteractionListener mRewardInteractionListener;

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    public static volatile aligamesRewardVideo mInstance;

    /**
     * The outer null check avoids locking after creation; the inner one stops two threads that
     * both saw null from creating two instances.
     */
    public static aligamesRewardVideo getInstance() {
        if (mInstance == null) {
            synchronized (aligamesRewardVideo.class) {
                if (mInstance == null) {
                    mInstance = new aligamesRewardVideo();
                }
            }
        }
        return mInstance;
    }

    /**
     * Lets a host warm up the SDK early; its callback joins the same pending list as showAd's, so
     * an init started here is shared rather than repeated.
     */
    public void initSDK(final Activity activity, final NGAdSdk.Callback callback) {
        SDKLog.d(TAG, "initSDK called");
        ensureSdkReady(activity, callback);
    }

    /**
     * extra and mShowActivity are stored before waiting for the SDK so that the later load, show
     * and result steps use this request's values. If the SDK cannot be made ready, the host gets a
     * 702 result carrying the SDK's code and message.
     */
    public void showAd(final Activity activity, String data) {
        lastRequestSummary = buildRequestSummary(activity, data);
        SDKLog.d(TAG, "showAd called " + lastRequestSummary);
        extra = data;
        mShowActivity = activity;
        ensureSdkReady(activity, new NGAdSdk.Callback() {
            @Override
            public void success() {
                loadRewardVideo(activity);
            }

            @Override
            public void fail(int code, String msg) {
                notifyAdFailed(code, msg);
            }
        });
    }

    /**
     * Queues the callback and runs init and/or start once; all queued callbacks
     * are notified when the SDK becomes ready or fails.
     */
    private void ensureSdkReady(final Activity activity, final NGAdSdk.Callback callback) {
        SDKLog.d(TAG, "ensureSdkReady isReady=" + NGAdSdk.isSdkReady()
                + " initFinished=" + mInitFinished
                + " initializing=" + mIsInitializing
                + " starting=" + mIsStarting);
        if (activity == null) {
            if (callback != null) {
                callback.fail(-1, "activity is null");
            }
            return;
        }
        // Fast path: when the SDK is already ready, answer at once without queuing. Setting
        // mInitFinished here keeps a later not-ready pass from running init again.
        if (NGAdSdk.isSdkReady()) {
            mInitFinished = true;
            if (callback != null) {
                callback.success();
            }
            return;
        }

        boolean shouldInit;
        boolean shouldStart;
        synchronized (mPendingSdkCallbacks) {
            if (callback != null) {
                mPendingSdkCallbacks.add(callback);
            }
            // Readiness is checked again under the lock because it may have been reached after the
            // unlocked check; dispatching here also flushes any callbacks already waiting.
            if (NGAdSdk.isSdkReady()) {
                dispatchPendingSuccessLocked();
                return;
            }
            // An init or start is already in flight, and its completion will notify the callback
            // just queued.
            if (mIsInitializing || mIsStarting) {
                return;
            }
            // Exactly one of the two is true: if init never succeeded, init runs and then chains
            // into start; otherwise only start is retried, for example after an earlier start
            // failure.
            shouldInit = !mInitFinished;
            shouldStart = mInitFinished;
            if (shouldInit) {
                mIsInitializing = true;
            } else {
                mIsStarting = true;
            }
        }

        // The SDK calls are made outside the synchronized block.
        if (shouldStart) {
            SDKLog.d(TAG, "ensureSdkReady startSdk directly");
            startSdk();
            return;
        }

        SDKLog.d(TAG, "NGAdSdk.init begin");
        NGAdSdk.init(activity, buildConfig(activity), new NGAdSdk.Callback() {
            @Override
            public void success() {
                SDKLog.d(TAG, "NGAdSdk.init success");
                synchronized (mPendingSdkCallbacks) {
                    mInitFinished = true;
                    mIsInitializing = false;
                    // Init alone may already leave the SDK ready, and in that case start is
                    // skipped.
                    if (NGAdSdk.isSdkReady()) {
                        dispatchPendingSuccessLocked();
                        return;
                    }
                    // Keeps start from being launched twice.
                    if (mIsStarting) {
                        return;
                    }
                    mIsStarting = true;
                }
                startSdk();
            }

            @Override
            public void fail(int code, String msg) {
                SDKLog.d(TAG, "NGAdSdk.init fail code=" + code + " msg=" + msg);
                // mInitFinished stays false here, so the next request retries init from the
                // beginning.
                synchronized (mPendingSdkCallbacks) {
                    mIsInitializing = false;
                    dispatchPendingFailLocked(code, msg);
                }
            }
        });
    }

    /**
     * Both outcomes clear mIsStarting and flush the whole pending list, so each waiting callback
     * gets exactly one result. A failed start leaves mInitFinished true, so the next request goes
     * straight to start.
     */
    private void startSdk() {
        SDKLog.d(TAG, "NGAdSdk.start begin");
        NGAdSdk.start(new NGAdSdk.Callback() {
            @Override
            public void success() {
                SDKLog.d(TAG, "NGAdSdk.start success");
                synchronized (mPendingSdkCallbacks) {
                    mIsStarting = false;
                    dispatchPendingSuccessLocked();
                }
            }

            @Override
            public void fail(int code, String msg) {
                SDKLog.d(TAG, "NGAdSdk.start fail code=" + code + " msg=" + msg);
                synchronized (mPendingSdkCallbacks) {
                    mIsStarting = false;
                    dispatchPendingFailLocked(code, msg);
                }
            }
        });
    }

    /**
     * Any previous ad is destroyed first, which resets mHasShownCurrentAd so the new ad can be
     * shown, and the listeners are rebuilt for every load.
     */
    private void loadRewardVideo(Activity activity) {
        if (activity == null) {
            notifyAdFailed(-1, "activity is null");
            return;
        }

        destroyRewardVideo();
        initRewardListeners();

        // Orientation 1 is also written into buildRequestSummary's log output, so change both
        // together.
        AdPlacement adPlacement = new AdPlacement.Builder()
                .setCodeId(REWARD_CODE_ID)
                .setOrientation(1)
                .build();
        // A fresh native ad loader is created for each load, bound to the requesting activity.
        NGAdBase adBase = NGAdSdk.getAdManager().createAdNative(activity);
        SDKLog.d(TAG, "loadRewardVideoAd " + lastRequestSummary);
        adBase.loadRewardVideoAd(adPlacement, mRewardLoadListener);
    }

    private void initRewardListeners() {
        mRewardLoadListener = new NGAdBase.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                SDKLog.d(TAG, "reward load error code=" + code + " msg=" + message
                        + " request=" + lastRequestSummary);
                destroyRewardVideo();
                notifyAdFailed(code, message);
            }

            // Load and cached may both arrive for one ad. Both store it and try to show it: if the
            // first arrives before the mediation layer is ready, the second gets another chance,
            // and once the ad is showing the second call does nothing.
            @Override
            public void onRewardVideoAdLoad(NGRewardVideoAd ad) {
                SDKLog.d(TAG, "onRewardVideoAdLoad");
                mRewardVideoAd = ad;
                bindInteractionListener();
                tryShowRewardVideo();
            }

            @Override
            public void onRewardVideoCached(NGRewardVideoAd ad) {
                SDKLog.d(TAG, "onRewardVideoCached");
                mRewardVideoAd = ad;
                bindInteractionListener();
                tryShowRewardVideo();
            }
        };

        mRewardInteractionListener = new NGRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                SDKLog.d(TAG, "onAdShow");
            }

            @Override
            public void onAdVideoBarClick() {
                SDKLog.d(TAG, "onAdVideoBarClick");
            }

            // Closing sends nothing to the host; the reward result comes only from
            // onRewardArrived.
            @Override
            public void onAdClose() {
                SDKLog.d(TAG, "onAdClose");
                destroyRewardVideo();
            }

            @Override
            public void onVideoComplete() {
                SDKLog.d(TAG, "onVideoComplete");
            }

            @Override
            public void onVideoError() {
                SDKLog.d(TAG, "onVideoError");
                destroyRewardVideo();
                notifyAdFailed(-1, "reward video play error");
            }

            // An invalid reward is reported as a failure, with its code and message taken from the
            // extra bundle when present; with no bundle the result is code -1 and "reward validate
            // failed".
            @Override
            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                SDKLog.d(TAG, "onRewardArrived isRewardValid=" + isRewardValid
                        + " rewardType=" + rewardType);
                if (!isRewardValid) {
                    int rewardErrorCode = -1;
                    String rewardErrorMsg = null;
                    if (extraInfo != null) {
                        rewardErrorCode = getBundleInt(
                                extraInfo,
                                "reward_extra_key_error_code",
                                -1);
                        rewardErrorMsg = extraInfo.getString("reward_extra_key_error_msg");
                    }
                    notifyAdFailed(
                            rewardErrorCode,
                            TextUtils.isEmpty(rewardErrorMsg) ? "reward validate failed" : rewardErrorMsg);
                    return;
                }
                notifyRewardSuccess(rewardType, extraInfo);
            }

            // Skipping only logs; no result is sent here.
            @Override
            public void onSkippedVideo() {
                SDKLog.d(TAG, "onSkippedVideo");
            }
        };
    }

    private void bindInteractionListener() {
        if (mRewardVideoAd != null && mRewardInteractionListener != null) {
            mRewardVideoAd.setRewardAdInteractionListener(mRewardInteractionListener);
        }
    }

    /**
     * Returns quietly when the ad was already shown, nothing is loaded, there is no activity or
     * the ad is not ready. No timer retries, so a not-ready ad is shown only if a later load or
     * cached callback calls this again.
     */
    private void tryShowRewardVideo() {
        if (mHasShownCurrentAd || mRewardVideoAd == null || mShowActivity == null) {
            return;
        }
        if (!isRewardVideoReady(mRewardVideoAd)) {
            SDKLog.d(TAG, "reward video not ready yet");
            return;
        }
        // The flag is set before the show call so that any later call for this ad returns early.
        mHasShownCurrentAd = true;
        SDKLog.d(TAG, "showRewardVideoAd");
        mRewardVideoAd.showRewardVideoAd(mShowActivity);
    }

    /**
     * An ad without a mediation manager counts as ready; when one exists, its isReady decides.
     */
    private boolean isRewardVideoReady(NGRewardVideoAd rewardVideoAd) {
        return rewardVideoAd != null
                && (rewardVideoAd.getMediationManager() == null || rewardVideoAd.getMediationManager().isReady());
    }

    private NGAdConfig buildConfig(Activity activity) {
        return new NGAdConfig.Builder()
                .setAppId(APP_ID)
                .setAppName(resolveAppName(activity))
                .setDebug(false)
                .build();
    }

    /**
     * A rawExtra that parses as a JSON object is nested under parsedExtra as an object, so
     * '{"a":1}' gives parsedExtra {"a":1} while 'abc' gives the plain string "abc". An empty extra
     * omits parsedExtra, and if the JSON build fails a flat key=value string is returned instead.
     */
    private String buildRequestSummary(Activity activity, String rawExtra) {
        JSONObject summary = new JSONObject();
        try {
            summary.put("appId", APP_ID);
            summary.put("rewardCodeId", REWARD_CODE_ID);
            summary.put("orientation", 1);
            summary.put("packageName", activity != null ? activity.getPackageName() : "");
            summary.put("appName", resolveAppName(activity));
            summary.put("rawExtra", rawExtra);
            if (!TextUtils.isEmpty(rawExtra)) {
                try {
                    summary.put("parsedExtra", new JSONObject(rawExtra));
                } catch (JSONException e) {
                    summary.put("parsedExtra", rawExtra);
                }
            }
        } catch (JSONException e) {
            SDKLog.e(TAG, "buildRequestSummary json error", e);
            return "appId=" + APP_ID + ", rewardCodeId=" + REWARD_CODE_ID + ", rawExtra=" + rawExtra;
        }
        return summary.toString();
    }

    /**
     * Prefers the application label. An empty label or any throwable falls back to the package
     * name, and a null activity gives an empty string.
     */
    private String resolveAppName(Activity activity) {
        if (activity == null) {
            return "";
        }
        try {
            CharSequence label = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
            if (!TextUtils.isEmpty(label)) {
                return label.toString();
            }
        } catch (Throwable t) {
            SDKLog.w(TAG, "resolveAppName failed", t);
        }
        return activity.getPackageName();
    }

    /**
     * Sends status "1" plus the extra from resolveH5Extra with code 701; for example, extra
     * '{"extra":"abc"}' yields {"status":"1","extra":"abc"}.
     */
    private void notifyRewardSuccess(int rewardType, Bundle extraInfo) {
        JSONObject result = new JSONObject();
        try {
            result.put("status", "1");
            result.put("extra", resolveH5Extra(extra));
        } catch (JSONException e) {
            SDKLog.e(TAG, "notifyRewardSuccess json error", e);
        }
        SDKLog.e(TAG, "reward success " + result.toString());
        SDKCentral.makeCallBack(701, result.toString());
    }

    /**
     * Sent with code 702. An empty message becomes "reward ad failed", and extra is the raw showAd
     * string rather than resolveH5Extra's result.
     */
    private void notifyAdFailed(int code, String message) {
        JSONObject result = new JSONObject();
        try {
            result.put("status", "-1");
            result.put("code", code);
            result.put("msg", TextUtils.isEmpty(message) ? "reward ad failed" : message);
            result.put("extra", extra);
        } catch (JSONException e) {
            SDKLog.e(TAG, "notifyAdFailed json error", e);
        }
        SDKCentral.makeCallBack(702, result.toString());
    }

    /**
     * Accepts numbers or numeric strings. Strings are parsed as float and then truncated toward
     * zero, so "3.9" gives 3 and "-2.5" gives -2; a missing key, an empty key or any other type
     * gives the default.
     */
    private int getBundleInt(Bundle bundle, String key, int defaultValue) {
        if (bundle == null || TextUtils.isEmpty(key) || !bundle.containsKey(key)) {
            return defaultValue;
        }
        Object value = bundle.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return (int) Float.parseFloat((String) value);
            } catch (NumberFormatException ignored) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Follows the same rules as getBundleInt but keeps the fraction, so "3.9" gives 3.9.
     */
    private float getBundleFloat(Bundle bundle, String key, float defaultValue) {
        if (bundle == null || TextUtils.isEmpty(key) || !bundle.containsKey(key)) {
            return defaultValue;
        }
        Object value = bundle.get(key);
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        if (value instanceof String) {
            try {
                return Float.parseFloat((String) value);
            } catch (NumberFormatException ignored) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * If rawExtra is a JSON object with a non-empty "extra" field, that field is returned;
     * otherwise rawExtra itself is returned. So '{"extra":"x"}' gives "x", '{"a":1}' and 'abc'
     * come back unchanged, and empty gives "".
     */
    private String resolveH5Extra(String rawExtra) {
        if (TextUtils.isEmpty(rawExtra)) {
            return "";
        }
        try {
            JSONObject object = new JSONObject(rawExtra);
            String nestedExtra = object.optString("extra");
            if (!TextUtils.isEmpty(nestedExtra)) {
                return nestedExtra;
            }
        } catch (JSONException e) {
            SDKLog.w(TAG, "resolveH5Extra parse failed, fallback to raw extra", e);
        }
        return rawExtra;
    }

    /**
     * Also resets mHasShownCurrentAd so the next loaded ad can be shown.
     */
    private void destroyRewardVideo() {
        if (mRewardVideoAd != null && mRewardVideoAd.getMediationManager() != null) {
            mRewardVideoAd.getMediationManager().destroy();
        }
        mRewardVideoAd = null;
        mHasShownCurrentAd = false;
    }

    /**
     * Callers hold the mPendingSdkCallbacks lock. The list is copied and cleared before any
     * callback runs, so a callback that queues again on the same thread adds to the emptied list
     * instead of changing the list being iterated.
     */
    private void dispatchPendingSuccessLocked() {
        List<NGAdSdk.Callback> callbacks = new ArrayList<>(mPendingSdkCallbacks);
        mPendingSdkCallbacks.clear();
        for (NGAdSdk.Callback item : callbacks) {
            if (item != null) {
                item.success();
            }
        }
    }

    /**
     * Uses the same copy-then-clear pattern for failure, so every waiting callback receives the
     * same code and message.
     */
    private void dispatchPendingFailLocked(int code, String msg) {
        List<NGAdSdk.Callback> callbacks = new ArrayList<>(mPendingSdkCallbacks);
        mPendingSdkCallbacks.clear();
        for (NGAdSdk.Callback item : callbacks) {
            if (item != null) {
                item.fail(code, msg);
            }
        }
    }
}
