package com.gm88.gmcore.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.gm88.gmcore.GmListener;

import java.util.Map;

/**
 * Contract of the central SDK object that GM forwards to: setup (listener, activity, application
 * and activity init), the configured ids, pay and role reports, quit, and the activity callbacks.
 */
public interface ISDKCentral {
	void setListener(GmListener listener);

	void setActivity(Activity activity);

	void initApplication(Context context);

	void init(Activity activity);

	String getAppId();

	String getAppKey();

	String getChannelId();

	String getUserId();

	void pay(Map<String, String> map);

	void submitRoleInfo(Map<String, String> map);

	void quit();

	void onStart();

	void onResume();

	void onRestart();

	void onPause();

	void onStop();

	void onDestroy();

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onNewIntent(Intent intent);
}
