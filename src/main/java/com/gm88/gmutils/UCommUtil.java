package com.gm88.gmutils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class UCommUtil {
	private static final String TAG = UCommUtil.class.toString();

	public static boolean isStrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Logs each entry of the map.
	 */
	public static void testMapInfo(Map<String, String> map) {
		for (Map.Entry<String, String> entry : map.entrySet()) {
			SDKLog.d(TAG, entry.getKey() + " = " + entry.getValue());
		}
	}

	/**
	 * The params as a URL-encoded query behind the url.
	 */
	public static String buildUrl(String url, Map<String, String> params) {
		String query = buildQuery(params);
		if (isStrEmpty(query)) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + query;
	}

	public static String buildQuery(Map<String, String> params) {
		StringBuilder query = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (query.length() > 0) {
					query.append('&');
				}
				String value = entry.getValue() == null ? "" : entry.getValue();
				query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return query.toString();
	}

	/**
	 * The rest of the stream as UTF-8 text; the stream is closed.
	 */
	public static String readText(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, length);
			}
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * A resource id by name in the app's package; 0 when there is none.
	 */
	public static int readResources(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static boolean getIsLandScape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Whether the service runs; name is its class name, or its class's toString() form
	 * ("class a.b.C").
	 */
	public static boolean isServiceRunning(Context context, String name) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
		String className = name.startsWith("class ") ? name.substring("class ".length()) : name;
		for (ActivityManager.RunningServiceInfo info : services) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}
}
