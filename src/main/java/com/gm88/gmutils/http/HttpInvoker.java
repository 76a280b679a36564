/*
 * getAsync puts the params into the URL and postAsync puts them into a form body. Both go through
 * request, which starts one new thread per call, and send, which does the HttpURLConnection
 * exchange and reads the whole reply as UTF-8. The listener is called once per request.
 */
package com.gm88.gmutils.http;

import android.os.Handler;
import android.os.Looper;

import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.UCommUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP calls off the main thread; the listener gets the body on the main thread, and an empty
 * body after a network error.
 */
public class HttpInvoker {
	private static final String TAG = HttpInvoker.class.toString();
	/**
	 * Milliseconds, used for both the connect timeout and the read timeout, so a stalled call
	 * gives up after 15 s at either stage.
	 */
	private static final int TIMEOUT = 15000;

	public interface OnResponsetListener {
		void OnResponse(String result);
	}

	/**
	 * GET with the params in the query.
	 */
	public void getAsync(String url, Map<String, String> params, OnResponsetListener listener) {
		request("GET", UCommUtil.buildUrl(url, params), null, listener);
	}

	/**
	 * POST with the params as a form-encoded body.
	 */
	public void postAsync(String url, Map<String, String> params, OnResponsetListener listener) {
		request("POST", url, UCommUtil.buildQuery(params), listener);
	}

	private void request(final String method, final String url, final String body,
			final OnResponsetListener listener) {
		// The handler is created on the calling thread but bound to the main looper, so the
		// callback runs on the main thread whichever thread called.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = "";
				try {
					result = send(method, url, body);
				} catch (IOException e) {
					SDKLog.e(TAG, method + " request failed", e);
				}
				final String response = result;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.OnResponse(response);
					}
				});
			}
		}).start();
	}

	private String send(String method, String url, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod(method);
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			// A null body marks a GET; POST always passes a body, which is empty when there are no
			// params.
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			return UCommUtil.readText(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}
}
