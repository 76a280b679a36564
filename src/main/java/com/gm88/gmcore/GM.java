/*
 * Static entry point for the game: login goes to the SDKUser singleton, while the listener, pay,
 * role info, quit and every activity lifecycle, result and intent callback go to the SDKCentral
 * singleton. Both singletons are fetched once, when the class loads. init hands over the current
 * activity on every call but runs the central init only while the flag is still clear.
 */
package com.gm88.gmcore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.gm88.gmcore.core.ISDKCentral;
import com.gm88.gmcore.core.ISDKUser;
import com.gm88.thirdskeleton.SDKCentral;
import com.gm88.thirdskeleton.SDKUser;

import java.util.Map;

/**
 * The game's entry to the SDK.
 */
public class GM {
	/**
	 * SDKCentral.init runs once per process; OverSeaGameActivity.onDestroy resets this by
	 * reflection.
	 */
	private static boolean mFlagHasInit = false;
	private static ISDKCentral mCentral = SDKCentral.getInstance();
	private static ISDKUser mUser = SDKUser.getInstance();

	public static void initApplication(Context context) {
		mCentral.initApplication(context);
	}

	public static void setListener(GmListener listener) {
		mCentral.setListener(listener);
	}

	public static void init(Activity activity) {
		// The activity is replaced even on repeat calls, so a recreated activity becomes the one
		// the central object works with.
		mCentral.setActivity(activity);
		if (!mFlagHasInit) {
			mFlagHasInit = true;
			mCentral.init(activity);
		}
	}

	public static void login() {
		mUser.login();
	}

	public static void pay(Map<String, String> map) {
		mCentral.pay(map);
	}

	public static void submitRoleInfo(Map<String, String> map) {
		mCentral.submitRoleInfo(map);
	}

	public static void quit() {
		mCentral.quit();
	}

	public static void onStart() {
		mCentral.onStart();
	}

	public static void onResume() {
		mCentral.onResume();
	}

	public static void onRestart() {
		mCentral.onRestart();
	}

	public static void onPause() {
		mCentral.onPause();
	}

	public static void onStop() {
		mCentral.onStop();
	}

	public static void onDestroy() {
		mCentral.onDestroy();
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		mCentral.onActivityResult(requestCode, resultCode, data);
	}

	public static void onNewIntent(Intent intent) {
		mCentral.onNewIntent(intent);
	}
}
