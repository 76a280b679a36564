/*
 * Starts the UC game SDK for the activity held by SDKCentral. init fails fast with code 101 when
 * there is no activity, loads the optional modules listed in config by reflection, and then, on
 * the UI thread, builds ParamInfo from the resolved game id and orientation and calls initSdk. The
 * outcome of initSdk arrives later as events on SDKCentral's receiver.
 */
package com.gm88.thirdskeleton;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.gm88.gmcore.SDKConfigManager;
import com.gm88.gmutils.SDKLog;

import java.lang.reflect.Method;
import java.util.List;

public class SDKInit {
    private static final String TAG = SDKInit.class.toString();

    protected static void init(final String data) {
        final Activity activity = SDKCentral.getActivity();

        // With no activity, the game gets code 101 before any module loading or SDK call.
        if (activity == null) {
            String msg = "init failed, context is null !!!";
            SDKLog.e(TAG, msg);
            SDKCentral.makeCallBack(101, msg);
            return;
        }

        //初始化米粒SDK发行包
        initMiliModels(activity);

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ParamInfo gameParamInfo = new ParamInfo();
                gameParamInfo.setGameId(resolveJiuyouGameId(activity)); // 合作申请接入的游戏ID
                gameParamInfo
                        .setOrientation(UCSdkConfig.mUCOrientation);
                SDKParams sdkParams = new SDKParams();
                sdkParams.put("gameParams", gameParamInfo);
                // A missing-activity exception is only printed here and sends no callback to the
                // game.
                try {
                    UCGameSdk.defaultSdk().initSdk(activity, sdkParams);
                } catch (AliLackActivityException ale) {
                    ale.printStackTrace();
                }
            }
        });


    }

    /**
     * Each config entry must name a class with a static init(Context) method, which is found by
     * reflection and invoked; a failing entry is logged and the loop moves on, and a null list
     * loads nothing.
     */
    private static void initMiliModels(Context context) {
        List<String> list = SDKConfigManager.getInstance(context).readMiliModels();
        if (list == null) {
            return;
        }

        for (String str : list) {
            try {
                Class<?> clazz = Class.forName(str);
                Method init = clazz.getDeclaredMethod("init", Context.class);
                init.invoke(clazz, context);
            } catch (Exception e) {
                SDKLog.e(TAG, "init modle error， model name:" + str, e);
            }
        }
    }

    /**
     * Reads gameinfo/aligameid first, then gameinfo/gameId, and parses the first non-empty one;
     * for example, aligameid "" with gameId "123" returns 123. A non-numeric value is logged and
     * the fixed constant below is returned.
     */
    private static int resolveJiuyouGameId(Context context) {
        SDKConfigManager config = SDKConfigManager.getInstance(context);
        String gameId = config.getValue("gameinfo", "aligameid");
        if (TextUtils.isEmpty(gameId)) {
            gameId = config.getValue("gameinfo", "gameId");
        }

        if (!TextUtils.isEmpty(gameId)) {
            try {
                return Integer.parseInt(gameId);
            } catch (NumberFormatException e) {
                SDKLog.w(TAG, "Invalid jiuyou game id in GMConfig, fallback to UCSdkConfig.gameId: " + gameId);
            }
        }
        return 617074;
    }


    protected static void initApplication(Context context) {

    }
}
