package com.gm.xmj.aligames.permission.request;

import android.app.Activity;

public interface IRequestPermissions {
    /**
     * True when all are granted already; else asks for the missing ones and returns false.
     */
    boolean requestPermissions(Activity activity, String[] permissions, int resultCode);
}
