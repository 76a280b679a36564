package com.gm.xmj.aligames.permission.requestresult;

import android.app.Activity;

public interface IRequestPermissionsResult {
    /**
     * True when all the asked permissions were granted.
     */
    boolean doRequestPermissionsResult(Activity activity, String[] permissions, int[] grantResults);
}
