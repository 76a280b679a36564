/*
 * Application class that initializes the GM SDK in onCreate, before any activity is created;
 * attachBaseContext only defers to the superclass.
 */
package com.gm.xmj.aligames;

import android.app.Application;
import android.content.Context;

import com.gm88.gmcore.GM;

public class OverSeaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        GM.initApplication(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
