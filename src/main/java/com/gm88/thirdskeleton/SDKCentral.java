/*
 * Connects the game-facing ISDKCentral interface to the UC game SDK through one shared instance
 * that holds the game listener, the current activity and the SDK event receiver. The game must set
 * a GmListener before init; init then stores the activity, reads launch data from its intent,
 * starts SDKInit and registers a receiver. That receiver turns UC SDK events into numeric Message
 * callbacks through makeCallBack. Payments and user queries go to SDKPay and SDKUser, while role
 * data and exit go straight to UCGameSdk. The lifecycle hooks mostly log, except onDestroy, which
 * removes the receiver.
 */
package com.gm88.thirdskeleton;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.gm88.gmcore.GmListener;
import com.gm88.gmcore.SDKConfigManager;
import com.gm88.gmcore.SDKPayInfoBean;
import com.gm88.gmcore.SDKUserInfo;
import com.gm88.gmcore.SDKUtil;
import com.gm88.gmcore.core.ISDKCentral;
import com.gm88.gmutils.SDKLog;

import java.util.Map;

public class SDKCentral implements ISDKCentral {
	/**
	 * Created lazily by getInstance on first use; every static helper, including getActivity and
	 * makeCallBack, reads state through it.
	 */
	private static SDKCentral mInstance = null;
	private static final String TAG = SDKCentral.class.toString();

	/**
	 * Required before init runs; while it is null, makeCallBack drops every result with a warning.
	 */
	private GmListener mListener;
	/**
	 * Set by setActivity or init, and read through the static getActivity by SDKInit, SDKPay, the
	 * config getters, role submission and quit.
	 */
	private Activity mActivity;
	/**
	 * Created in init and unregistered in onDestroy, so onDestroy relies on init having run first.
	 */
	private SDKEventReceiver eventReceiver;
	/**
	 * When true, the lifecycle hooks log one extra line and onDestroy keeps the event receiver
	 * registered.
	 */
	public boolean mRepeatCreate = false;

	private SDKCentral() {
	}

	public static SDKCentral getInstance() {
		if (mInstance == null) {
			mInstance = new SDKCentral();
		}
		return mInstance;
	}

	/**
	 * Returns null until setActivity or init has stored an activity.
	 */
	public static Activity getActivity() {
		return getInstance().mActivity;
	}

	@Override
	public void setListener(GmListener listener) {
		// A null listener is rejected with a log, and any listener set earlier stays in place.
		if (listener == null) {
			SDKLog.d(TAG, "回调不能为空，请设置listener");
			return;
		}
		mListener = listener;
	}

	@Override
	public void setActivity(Activity activity){
		// A null activity is ignored, so the previously stored activity stays in use.
		if (activity == null) {
			SDKLog.d(TAG, "[setActivity]  activity is null");
			return;
		}
		this.mActivity = activity;
	}

	protected GmListener getListener() {
		return mListener;
	}

	public void attachBaseContext(Context base) {

	}

	public void initApp(Context context) {

	}

	public void initGM(Context context) {

	}

	@Override
	public void initApplication(Context context) {
		SDKLog.d(TAG, "start to init MiliSdk. versionName："
				+ SDKConfigManager.getInstance(context).getMiliSdkVersionName());
		SDKLog.d(TAG, "init Application ... ");
		SDKInit.initApplication(context);

	}

	public void init(final Activity activity) {
		// Without a listener, init returns after a warning and the UC SDK is never started, so the
		// game must call setListener first.
		if (!hasSetListener()) {
			return;
		}

		SDKLog.d(TAG, "start to init MiliSdk. versionName："
				+ SDKConfigManager.getInstance(activity).getMiliSdkVersionName());
		SDKLog.d(TAG, "init ... ");
		mActivity = activity;

		// Prefers the intent's data URI string; if that is null or empty, it falls back to the
		// "data" string extra, which may itself be null.
		Intent intent = activity.getIntent();
		String data = intent.getDataString();
		if (TextUtils.isEmpty(data)) {
			data = intent.getStringExtra("data");
		}

		SDKInit.init(data);

		// Each @Subscribe handler is bound to a UC event id, and most of them forward a numeric
		// result code to the game listener through makeCallBack.
		eventReceiver = new SDKEventReceiver() {
			@Subscribe(event = 1)
			private void onInitSucc() {
				SDKLog.d(TAG, "初始化成功");
				makeCallBack(100,
						"初始化成功");
			}

			@Subscribe(event = 2)
			private void onInitFailed(String message) {
				SDKLog.d(TAG, "初始化失败" + ":" + message);
				makeCallBack(101,
						"初始化失败");
			}

			/**
			 * 订单生成回调
			 */
			@Subscribe(event = 7)
			private void onCreateOrderSucc(OrderInfo orderInfo) {
				// Only logs the order details; it sends no callback to the game, and a null
				// orderInfo produces nothing at all.
				if (orderInfo != null) {
					StringBuilder args = new StringBuilder();
					args.append(String.format("'orderId':'%s'",
							orderInfo.getOrderId()));
					args.append(String.format("'orderAmount':'%s'",
							orderInfo.getOrderAmount()));
					args.append(String.format("'payWay':'%s'",
							orderInfo.getPayWay()));
					args.append(String.format("'payWayName':'%s'",
							orderInfo.getPayWayName()));

					SDKLog.d(
							TAG,
							"此处为订单生成回调，客户端无支付成功回调，"
									+ "订单是否成功以服务端回调为准"
									+ ": callback orderInfo = "
									+ args.toString());
				}
			}

			/**
			 * 支付界面关闭回调
			 */
			@Subscribe(event = 8)
			private void onPayUserExit(OrderInfo orderInfo) {

				// Reports code 402 in both branches, appending orderId, amount and pay way to the
				// message only when orderInfo is present.
				if (orderInfo != null) {
					StringBuilder args = new StringBuilder();
					args.append(String.format("'orderId':'%s'",
							orderInfo.getOrderId()));
					args.append(String.format("'orderAmount':'%s'",
							orderInfo.getOrderAmount()));
					args.append(String.format("'payWay':'%s'",
							orderInfo.getPayWay()));
					args.append(String.format("'payWayName':'%s'",
							orderInfo.getPayWayName()));

					SDKLog.d(TAG, "支付界面关闭: callback orderInfo = "
							+ args.toString());
					makeCallBack(402,
							"支付界面关闭,取消 :" + args.toString());

				} else {
					SDKLog.d(TAG, "支付界面关闭: callback orderInfo is null");
					makeCallBack(402, "支付界面关闭,取消");
				}
			}

			// 登录成功时回调
			@Subscribe(event = 4)
			private void onLoginSucc(String sid) {
				SDKLog.d(TAG, "登录成功");
				// Creates and stores a fresh SDKUserInfo when none exists yet, so the sid always
				// has a holder before loginVerify runs.
				SDKUserInfo userInfo = SDKUser.getInstance().getUserInfo();
				if(userInfo == null) {
					userInfo = new SDKUserInfo();
					SDKUser.getInstance().setUserInfo(userInfo);
				}
				userInfo.setAccessToken(sid);
				// Logs only "empty" or "***", so the session id itself never reaches the log.
				SDKLog.d(TAG, "保存的sid:" +
						(TextUtils.isEmpty(SDKUser.getInstance().getUserInfo().getAccessToken()) ? "empty" : "***"));
				//登录验证
                SDKUser.getInstance().loginVerify();
			}

			// 登录失败时回调
			@Subscribe(event = 5)
			private void onLoginFailed(String message) {
				SDKLog.d(TAG, "登录失败:" + message);
				makeCallBack(201, "登录失败:" + message);
			}

			// 退出账号时回调
			@Subscribe(event = 13)
			private void onLogoutSucc() {
				SDKLog.d(TAG, "退出账号成功");
				makeCallBack(300, "退出账号成功");
			}

			@Subscribe(event = 14)
			private void onLogoutFailed() {
				SDKLog.d(TAG, "退出账号失败");
				makeCallBack(301, "退出账号失败");
			}

			// 退出时回调
			@Subscribe(event = 15)
			private void onExitSucc() {
				SDKLog.d(TAG, "SDK退出");

				makeCallBack(500, "SDK退出");
			}

			// 放弃退出时回调
			@Subscribe(event = 16)
			private void onExitCanceled() {
				// Only logs; unlike the exit handler, it sends no callback.
				SDKLog.d(TAG, "放弃退出，继续游戏");
			}
		};

		UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);
	}

	@Override
	public String getAppId() {
		// Like the two getters below, this reads config through the current activity, so it
		// depends on an activity having been stored.
		return SDKConfigManager.getInstance(getActivity()).getAppId();
	}

	@Override
	public String getAppKey() {
		return SDKConfigManager.getInstance(getActivity()).getAppKey();
	}

	@Override
	public String getChannelId() {
		return SDKConfigManager.getInstance(getActivity()).getChannelId();
	}

	@Override
	public String getUserId() {
		// Returns "" when the user is not logged in or has no user info; otherwise it returns the
		// stored account.
		if (!SDKUser.getInstance().isLogin()) {
			SDKLog.w(TAG, "user is not on login success status");
			return "";
		}
		SDKUserInfo info = SDKUser.getInstance().getUserInfo();
		if (info == null) {
			SDKLog.w(TAG, "userInfo is null");
			return "";
		}
		return info.getAccount();
	}

	private boolean hasSetListener() {
		if (mListener == null) {
			SDKLog.w(TAG, "did not set the listener. init failed");
			return false;
		}
		return true;
	}

	public void pay(Map<String, String> map) {
		SDKLog.d(TAG, "pay with map params...");
		SDKPayInfoBean bean = SDKUtil.buildSDKPayInfoBean(map);
		SDKPay.getInstance().pay(bean);
	}

	public void pay(String data) {
		SDKLog.d(TAG, "pay with json params...");
		SDKPayInfoBean bean = SDKUtil.buildSDKPayInfoBean(data);
		SDKPay.getInstance().pay(bean);
	}

	public void submitRoleInfo(String json) {

	}

	public void submitRoleInfo(Map<String, String> map) {
		// Each of the four text fields falls back to "default" when its key is missing or empty;
		// for example, a map without "serverName" submits zoneName "default".
		String roleId = TextUtils.isEmpty(map.get("roleId")) ? "default"
				: map.get("roleId");
		String roleName = TextUtils.isEmpty(map.get("roleName")) ? "default"
				: map.get("roleName");
		String zoneId = TextUtils.isEmpty(map.get("serverId")) ? "default"
				: map.get("serverId");
		String zoneName = TextUtils.isEmpty(map.get("serverName")) ? "default"
				: map.get("serverName");
		String upLevel = map.get("roleLevel");
		// A level of "12" becomes 12; an absent or non-numeric value such as "abc" leaves it at 0,
		// with the stack trace printed.
		int roleLevel = 0;
		if (upLevel != null) {
			try {
				roleLevel = Integer.parseInt(upLevel);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		SDKParams params = new SDKParams();
		params.put("roleId", roleId);
		params.put("roleName", roleName);
		params.put("roleLevel", roleLevel);
		// The role creation time is always sent as 0.
		params.put("roleCTime", 0);
		params.put("zoneId", zoneId);
		params.put("zoneName", zoneName);

		// The SDK's exceptions are printed and swallowed, so the caller gets no signal when
		// submission fails.
		try {
			UCGameSdk.defaultSdk().submitRoleData(getActivity(), params);
		} catch (AliNotInitException e) {
			e.printStackTrace();
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		}
	}

	public void onStart() {
		SDKLog.d(TAG, "onStart");
		if (mRepeatCreate) {
			Log.i(TAG, "onStart is repeat activity!");
		}
	}

	public void onResume() {
		SDKLog.d(TAG, "onResume");
		if (mRepeatCreate) {
			Log.i("onResume", "is repeatactivity!");
		}
	}

	public void onRestart() {
		SDKLog.d(TAG, "onRestart");
		if (mRepeatCreate) {
			Log.i(TAG, "onRestart is repeat activity!");
		}
	}

	public void onAttachedToWindow() {
		SDKLog.d(TAG, "onAttachedToWindow");
	}

	public void onPause() {
		SDKLog.d(TAG, "onPause");
		if (mRepeatCreate) {
			Log.i(TAG, "AppActivity:onPause is repeat activity!");
		}
	}

	public void onStop() {
		SDKLog.d(TAG, "onStop");
		if (mRepeatCreate) {
			Log.i(TAG, "onStop is repeat activity!");
		}
	}

	public void onDestroy() {
		SDKLog.d(TAG, "onDestroy");
		if (mRepeatCreate) {
			Log.i(TAG, "onDestroy is repeatactivity!");
		} else {
			// Removes the receiver registered in init; after this, UC events no longer reach the
			// game listener.
			UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver); // 移除SDK事件监听器
		}
	}

	public void onNewIntent(Intent intent) {
		SDKLog.d(TAG, "onNewIntent");
		if (mRepeatCreate) {
			Log.i(TAG, "onNewIntent is repeat activity!");
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SDKLog.d(TAG, "onActivityResult");
		if (mRepeatCreate) {
			Log.i(TAG, "onActivityResult is repeat activity!");
		}
	}

	public void onBackPressed() {
		SDKLog.d(TAG, "onBackPressed");
		// The back key never closes the activity directly; it opens the UC exit flow, whose
		// outcome arrives through the exit event handlers.
		quit();
	}

	public void quit() {
		// Needs mActivity to be set; the exit call is posted to that activity's UI thread, and its
		// exceptions are only printed.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					UCGameSdk.defaultSdk().exit(getActivity(), null);
				} catch (AliLackActivityException e) {
					e.printStackTrace();
				} catch (AliNotInitException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Packs the code into Message.what and the payload into Message.obj, then calls onCallBack on
	 * the calling thread, with no switch to the UI thread.
	 */
	protected static void makeCallBack(int msgId, Object result) {
		if (getInstance().getListener() == null) {
			SDKLog.w(TAG, "game did not set the listener...");
			return;
		}
		Message msg = new Message();
		msg.what = msgId;
		msg.obj = result;
		getInstance().getListener().onCallBack(msg);
	}
}
