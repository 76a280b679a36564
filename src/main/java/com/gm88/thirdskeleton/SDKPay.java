/*
 * Runs a payment in two stages. pay checks login, then getOrderID posts an order-creation request
 * to the server asynchronously. When an order id comes back, startPay passes the server's
 * sdk_params to UCGameSdk.pay. Failures reach the game as code 401 through
 * SDKCentral.makeCallBack, except that a server message is shown in WebViewActivity instead.
 */
package com.gm88.thirdskeleton;

import android.text.TextUtils;

import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.gm88.gmcore.SDKConfigManager;
import com.gm88.gmcore.SDKPayInfoBean;
import com.gm88.gmcore.core.ISDKPay;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.ToastHelper;
import com.gm88.gmutils.UCommUtil;
import com.gm88.gmutils.http.HttpInvoker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKPay implements ISDKPay {
	private static SDKPay mInstance = null;
	private static final String TAG = SDKPay.class.toString();
	private static final String URL_PAY_CALLBACK = "/gss/payment/callback";
	private static final int RATIO = 10;

	private SDKPay() {

	}

	protected static SDKPay getInstance() {
		if (mInstance == null) {
			mInstance = new SDKPay();
		}
		return mInstance;
	}

	public void pay(SDKPayInfoBean bean) {
		// Without a login, only a toast and a log are produced; the game receives no callback.
		if (!SDKUser.getInstance().isLogin()) {
			ToastHelper.toast(SDKCentral.getActivity(), "请先登录");
			SDKLog.w(TAG, "user is not login ...");
			return;
		}

		SDKLog.d(TAG, "do pay");
		getOrderID(bean);
	}

	private void callServer(SDKPayInfoBean bean) {

	}

	private void getOrderID(SDKPayInfoBean bean) {
		// The request carries the session, the token, the bean's price, zone, role and item
		// details, and the app and third-party SDK ids from config; it assumes SDKUser already
		// holds user info.
		Map params = new HashMap();
		params.put("action", "order.create");
		params.put("sid", SDKUser.getInstance().getUserInfo().getSeesionId());
		params.put("token", SDKUser.getInstance().getUserInfo().getToken());
		params.put("coins", bean.getProductPrice());
		params.put("game_id", SDKConfigManager.getInstance(SDKCentral.getActivity()).getAppId());
		params.put("serverid", bean.getZoneId());
		params.put("roleid", bean.getRoleId());
		params.put("item_name", bean.getProductName());
		params.put("developerinfo", bean.getGameReceipts());
		params.put("notify_url", bean.getEXT());
		params.put("platfromid", SDKConfigManager.getInstance(SDKCentral.getActivity()).getThirdSdkId());

		// amount and signType "MD5" are filled here and the other fields are sent empty; a
		// JSONException is only printed, so a partly filled object would still be sent.
		JSONObject extraJson = new JSONObject();
		try {
			extraJson.put("callbackInfo", "");
			extraJson.put("notifyUrl", "");
			extraJson.put("cpOrderId", "");
			extraJson.put("amount", bean.getProductPrice());
			extraJson.put("accountId", "");
			extraJson.put("signType", "MD5");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		params.put("extra", extraJson.toString());

		UCommUtil.testMapInfo(params);

		String url = SDKConfigManager.getInstance(SDKCentral.getActivity()).getCreatOrderApiUrl();
		SDKLog.d(TAG, "getOrderID   url  : " + url);
		// The response is handled in the HttpInvoker callback, so everything below runs after this
		// method has returned.
		new HttpInvoker().postAsync(url, params, new HttpInvoker.OnResponsetListener() {
			@Override
			public void OnResponse(String response) {
				try {
					SDKLog.d(TAG, "get order info:" + response);
					JSONObject resJson = new JSONObject(response);
					// An order_id of "0" means failure, anything else means success; a missing
					// order_id makes getString throw, which the catch below turns into code 401.
					if (!resJson.getString("order_id").equals("0")) {
						JSONObject sdkParams = resJson.getJSONObject("sdk_params");
						startPay(sdkParams);
					} else {
						String message = "";
						if (resJson.has("message")) {
							message = resJson.getString("message");
						}
						String orderId = "";
						if (resJson.has("order_id")) {
							orderId = resJson.getString("order_id");
						}

						if (!TextUtils.isEmpty(message)) {
							// A non-empty server message is shown as an H5 page and no 401 is
							// sent; only an empty message yields the 401 callback.
							WebViewActivity.startH5(SDKCentral.getActivity(), message);
						} else {
							SDKLog.w(TAG, "orderid :" + orderId + "    message is null:" + message);
							SDKCentral.makeCallBack(401,
								"pay failed, order_id is " + orderId + "   and message is null:" + message);
						}
					}

				} catch (Exception ex) {
					// Catches malformed JSON, a missing sdk_params and any failure thrown inside
					// startPay's parameter handling, and reports it as code 401.
					SDKLog.e(TAG, "get orderId error", ex);
					SDKCentral.makeCallBack(401, "get orderId error");
				}
			}
		});
	}

	/**
	 * All seven keys must be present in sdk_params; if any is missing, getString throws, 401 is
	 * reported, and UCGameSdk.pay is never called.
	 */
	private void startPay(JSONObject sdkParams) {
		SDKParams params = new SDKParams();

		try {
			params.put("amount", sdkParams.getString("amount"));
			params.put("cpOrderId", sdkParams.getString("cpOrderId"));
			params.put("accountId", sdkParams.getString("accountId"));
			params.put("signType", sdkParams.getString("signType"));
			params.put("sign", sdkParams.getString("sign"));
			params.put("callbackInfo", sdkParams.getString("callbackInfo"));
			params.put("notifyUrl", sdkParams.getString("notifyUrl"));
		} catch (JSONException e) {
			SDKLog.e(TAG, "startPay build sdk params error", e);
			SDKCentral.makeCallBack(401, "startPay build sdk params error");
			return;
		}

		// Each UC failure gets its own 401 message, and the final Throwable catch also absorbs
		// Errors, so no exception escapes to the HTTP callback.
		try {
			UCGameSdk.defaultSdk().pay(SDKCentral.getActivity(), params);
		} catch (IllegalArgumentException iea) {
			SDKLog.e(TAG, "startPay IllegalArgumentException", iea);
			SDKCentral.makeCallBack(401, "pay failed: invalid sdk params");
		} catch (AliNotInitException anie) {
			SDKLog.e(TAG, "startPay AliNotInitException", anie);
			SDKCentral.makeCallBack(401, "pay failed: sdk not initialized");
		} catch (AliLackActivityException alae) {
			SDKLog.e(TAG, "startPay AliLackActivityException", alae);
			SDKCentral.makeCallBack(401, "pay failed: activity is null");
		} catch (Throwable ex) {
			SDKLog.e(TAG, "startPay unexpected error", ex);
			SDKCentral.makeCallBack(401, "pay failed: unexpected error");
		}
	}
}
