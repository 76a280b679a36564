/*
 * Two routes lead to the same bean: a JSON object is flattened into a String map, which the map
 * overload then reads key by key.
 */
package com.gm88.gmcore;

import com.gm88.gmutils.SDKLog;

import java.util.HashMap;
import java.util.Iterator;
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
		// A key missing from the map leaves its field null.
		bean.setEXT(map.get("ext"));
		return bean;
	}

	public static SDKPayInfoBean buildSDKPayInfoBean(String json) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject object = new JSONObject(json);
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// optString turns numbers into text, so {"productPrice":6} becomes "6".
				map.put(key, object.optString(key));
			}
		} catch (JSONException e) {
			// Bad JSON is only logged; the bean is then built from an empty map, so every field is
			// null.
			SDKLog.e(TAG, "pay json error", e);
		}
		return buildSDKPayInfoBean(map);
	}
}
