/*
 * Keeps the splash and game activity instances in static fields so other code can reach them
 * through static getters; each field stays null until its setter runs.
 */
package com.gm.xmj.aligames;

import android.app.Activity;

public class BaseActivity extends Activity {
    /**
     * Set by OverSeaFaceActivity in its onCreate and never cleared here.
     */
    private static OverSeaFaceActivity faceActivity;
    private static OverSeaGameActivity gameActivity;
    public BaseActivity() {
    }

    private static void doFinish(Activity activity) {
        activity.finish();
    }

    public static OverSeaFaceActivity getFaceActivity() {
        return faceActivity;
    }

    public static void setFaceActivity(OverSeaFaceActivity faceActivity) {
        BaseActivity.faceActivity = faceActivity;
    }

    public static OverSeaGameActivity getGameActivity() {
        return gameActivity;
    }

    public static void setGameActivity(OverSeaGameActivity gameActivity) {
        BaseActivity.gameActivity = gameActivity;
    }
}
