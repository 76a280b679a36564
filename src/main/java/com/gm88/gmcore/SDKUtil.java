package com.gm88.gmcore;

import com.gm88.gmutils.SDKLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the pay bean from the keys that the game's doPay puts.
 */
public class SDKUtil {
	private static final String TAG = SDKUtil.class.toString();

	public static SDKPayInfoBean buildSDKPayInfoBean(Map<String, String> map) {
		SDKPayInfoBean bean = new SDKPayInfoBean();
		bean.setProductName(map.get("productName"));
		bean.setProductPrice(map.get("productPrice"));
		bean.setZoneId(map.get("zoneId"));
		bean.setRoleId(map.get("roleId"));
		bean.setGameReceipts(map.get("gameReceipts"));
		bean.setEXT(map.get("ext"));
		return bean;
	}

	public static SDKPayInfoBean buildSDKPayInfoBean(String json) {
		SDKPayInfoBean bean = new SDKPayInfoBean();
		try {
			JSONObject object = new JSONObject(json);
			bean.setProductName(object.optString("productName"));
			bean.setProductPrice(object.optString("productPrice"));
			bean.setZoneId(object.optString("zoneId"));
			bean.setRoleId(object.optString("roleId"));
			bean.setGameReceipts(object.optString("gameReceipts"));
			bean.setEXT(object.optString("ext"));
		} catch (JSONException e) {
			SDKLog.e(TAG, "pay json error", e);
		}
		return bean;
	}
}
