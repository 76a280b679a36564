package com.gm88.gmcore;

import android.content.Context;

import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.UCommUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings in assets/GMConfig (JSON by section), read once on the first call, from the
 * application context; later calls may pass a null context.
 */
public class SDKConfigManager {
	private static final String TAG = SDKConfigManager.class.toString();
	private static final String CONFIG_FILE = "GMConfig";
	private static SDKConfigManager mInstance;

	private JSONObject mConfig = new JSONObject();

	private SDKConfigManager(Context context) {
		try {
			mConfig = new JSONObject(UCommUtil.readText(context.getAssets().open(CONFIG_FILE)));
		} catch (IOException e) {
			SDKLog.e(TAG, "read " + CONFIG_FILE + " failed", e);
		} catch (JSONException e) {
			SDKLog.e(TAG, CONFIG_FILE + " is not valid JSON", e);
		}
	}

	public static synchronized SDKConfigManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SDKConfigManager(context.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * The value of key in section; "" when either is missing.
	 */
	public String getValue(String section, String key) {
		JSONObject values = mConfig.optJSONObject(section);
		return values == null ? "" : values.optString(key);
	}

	public String getAppId() {
		return getValue("gameinfo", "gameId");
	}

	public String getAppKey() {
		return getValue("gameinfo", "appKey");
	}

	public String getChannelId() {
		return getValue("gameinfo", "channelId");
	}

	public String getThirdSdkId() {
		return getValue("sdkinfo", "thirdSdkId");
	}

	public String getApiUrl() {
		return getValue("sdkinfo", "apiUrl");
	}

	public String getCreatOrderApiUrl() {
		return getValue("sdkinfo", "createOrderApiUrl");
	}

	public String getMiliSdkVersionName() {
		return getValue("sdkinfo", "versionName");
	}

	/**
	 * Class names of the modules whose static init(Context) SDKInit calls.
	 */
	public List<String> readMiliModels() {
		JSONArray modules = mConfig.optJSONArray("modules");
		if (modules == null) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < modules.length(); i++) {
			list.add(modules.optString(i));
		}
		return list;
	}
}
