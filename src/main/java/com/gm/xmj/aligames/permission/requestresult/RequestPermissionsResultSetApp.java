/*
 * Judges the outcome of a permission request: true only when at least one result came back and
 * every result is a grant; the shared instance is created lazily on first use.
 */
package com.gm.xmj.aligames.permission.requestresult;

import android.app.Activity;
import android.content.pm.PackageManager;

public class RequestPermissionsResultSetApp implements IRequestPermissionsResult {
    private static RequestPermissionsResultSetApp requestPermissionsResult;

    public static RequestPermissionsResultSetApp getInstance() {
        if (requestPermissionsResult == null) {
            requestPermissionsResult = new RequestPermissionsResultSetApp();
        }
        return requestPermissionsResult;
    }

    @Override
    public boolean doRequestPermissionsResult(Activity activity, String[] permissions, int[] grantResults) {
        // An interrupted request comes back empty, which is no grant.
        if (grantResults.length == 0) {
            return false;
        }
        // A single denial is enough, so results {granted, denied} give false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
