// Stand-in for the UC game SDK (a sign-in and billing service that can't be had here): no screens;
// results reach the registered receivers as events on the main thread, after the call returns.
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every login succeeds at once with a random session id made on the device, and every pay call
 * ends with the pay screen closing unpaid. In the real SDK, the player signs in on the SDK's own
 * screens and the session comes from its service, and a payment can complete.
 */
public class UCGameSdk {
    private static final String TAG = "UCGameSdk";
    private static UCGameSdk sDefaultSdk;

    private final List<SDKEventReceiver> mReceivers = new CopyOnWriteArrayList<SDKEventReceiver>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mInitialized;
    private boolean mLoggedIn;
    /** A login is under way until its event is delivered; another login call meanwhile is the same one. */
    private boolean mLoginShowing;

    public static synchronized UCGameSdk defaultSdk() {
        if (sDefaultSdk == null) {
            sDefaultSdk = new UCGameSdk();
        }
        return sDefaultSdk;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (receiver != null && !mReceivers.contains(receiver)) {
            mReceivers.add(receiver);
        }
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        mReceivers.remove(receiver);
    }

    /**
     * Event 1 for a "gameParams" ParamInfo with a positive game id, else event 2 with a message.
     */
    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        Object gameParams = params == null ? null : params.get("gameParams");
        if (gameParams instanceof ParamInfo && ((ParamInfo) gameParams).getGameId() > 0) {
            Log.d(TAG, "initSdk gameId=" + ((ParamInfo) gameParams).getGameId());
            mInitialized = true;
            post(1, null);
        } else {
            post(2, "gameParams has no valid game id");
        }
    }

    /**
     * Event 4 with a new session id.
     */
    public void login(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        if (mLoginShowing) {
            Log.d(TAG, "login is already under way");
            return;
        }
        mLoginShowing = true;
        final String sid = UUID.randomUUID().toString().replace("-", "");
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoginShowing = false;
                mLoggedIn = true;
                dispatch(4, sid);
            }
        });
    }

    /**
     * Event 13 when logged in, else 14.
     */
    public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        if (mLoggedIn) {
            mLoggedIn = false;
            post(13, null);
        } else {
            post(14, null);
        }
    }

    /**
     * The player confirms the exit: event 15.
     */
    public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        post(15, null);
    }

    public void submitRoleData(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        Log.d(TAG, "submitRoleData " + params);
    }

    /**
     * Event 7 with the order, then event 8: the pay screen closes unpaid.
     */
    public void pay(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        for (String key : new String[]{"amount", "cpOrderId", "sign"}) {
            if (TextUtils.isEmpty((String) params.get(key))) {
                throw new IllegalArgumentException(key + " is missing");
            }
        }
        OrderInfo order = new OrderInfo("UC" + params.get("cpOrderId"), (String) params.get("amount"), 0, "");
        Log.d(TAG, "pay " + params);
        post(7, order);
        post(8, order);
    }

    private void check(Activity activity) throws AliNotInitException, AliLackActivityException {
        if (!mInitialized) {
            throw new AliNotInitException();
        }
        if (activity == null) {
            throw new AliLackActivityException();
        }
    }

    private void post(final int event, final Object arg) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(event, arg);
            }
        });
    }

    /**
     * Calls each receiver's methods marked @Subscribe(event = event), with arg when they take one.
     */
    private void dispatch(int event, Object arg) {
        for (SDKEventReceiver receiver : mReceivers) {
            for (Method method : receiver.getClass().getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe == null || subscribe.event() != event) {
                    continue;
                }
                method.setAccessible(true);
                try {
                    if (method.getParameterTypes().length == 0) {
                        method.invoke(receiver);
                    } else {
                        method.invoke(receiver, arg);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                }
            }
        }
    }
}
