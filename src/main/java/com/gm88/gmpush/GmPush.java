/*
 * Gives the app a static front for local notifications, which the SDKNativeNotificationDroadcast
 * service carries out. init must run first: it keeps the context that each later call passes to
 * the running-service check, and it starts the service, whose onCreate builds the static mHandler.
 * Each other method checks that the service runs and then posts one message code to that handler,
 * so the work itself happens later on the handler's thread. When the service is not running, a
 * call only logs.
 */
package com.gm88.gmpush;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.UCommUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * 本地推送类
 * 
 */
public class GmPush {
	private static final String TAG = GmPush.class.toString();
	/**
	 * Set only by init; every other method passes it to the running-service check.
	 */
	private static Context mContext;
	
	/**
	 * 初始化push组件
	 * @param context
	 */
	public static void init(Context context) {
		SDKLog.d(TAG, "push module init ...");
		mContext = context;
		//后台开启push服务SDKNativeNotificationDroadcast
		Intent intent = new Intent(context,
				SDKNativeNotificationDroadcast.class);
		// Starting the service runs its onCreate, which creates the handler that the other methods
		// post to.
		context.startService(intent);
	}

	/**
	 * 开始推送
	 * @param map
	 */
	public static void startPush(Map<String, String> map) {
		// 检查push服务SDKNativeNotificationDroadcast是否在运行
		boolean running = UCommUtil.isServiceRunning(mContext, SDKNativeNotificationDroadcast.class.toString());
		// A running service has been through onCreate, so mHandler exists before anything is
		// posted to it.
		if (running) {
			// A missing or non-numeric "time", "intervalTimer" or "id" entry makes Long.valueOf or
			// Integer.valueOf throw NumberFormatException, which is not caught here. A missing
			// text entry just becomes null.
			SDKNotificationInfo info = new SDKNotificationInfo();

			/**
			 * "time"推送的时间，以毫秒为单位
			 * "intervalTimer"推送的间隔时间，以毫秒为单位
			 * "id" 推送ID
			 * "title"推送title
			 * "content"推送内容
			 * "subContent"推送子标题
			 * "icon" 推送icon
			 */
			info.setTime(Long.valueOf(map.get("time"))).setIntervalTimer(Long.valueOf(map.get("intervalTimer")))
					.setId(Integer.valueOf(map.get("id"))).setTitle(map.get("title")).setContent(map.get("content"))
					.setSubContent(map.get("subContent")).setIcon(map.get("icon"));
			Message msg = new Message();
			msg.what = SDKNativeNotificationDroadcast.ADD_NOTIFICATION;
			msg.obj = info;
			// The service stores the push, then cancels its alarm and re-arms it for the earliest
			// stored push.
			SDKNativeNotificationDroadcast.mHandler.sendMessage(msg);
		} else {
			SDKLog.d(TAG, "SDKNativeNotificationDroadcast服务未运行，推送功能暂不能用");
		}

	}

	/**
	 * 开始推送
	 * @param json
	 */
	public static void startPush(String json) {
		// 检查push服务SDKNativeNotificationDroadcast是否在运行
		boolean running = UCommUtil.isServiceRunning(mContext, SDKNativeNotificationDroadcast.class.toString());
		if (running) {
			try {
				// Every key, the text ones included, must be present, because getLong, getInt and
				// getString throw JSONException on a missing key. The catch below then logs and
				// posts nothing.
				JSONObject object = new JSONObject(json);
				SDKNotificationInfo info = new SDKNotificationInfo();

				/**
				 * "time"推送的时间，以毫秒为单位
				 * "intervalTimer"推送的间隔时间，以毫秒为单位
				 * "id" 推送ID
				 * "title"推送title
				 * "content"推送内容
				 * "subContent"推送子标题
				 * "icon" 推送icon
				 */
				info.setTime(object.getLong("time")).setIntervalTimer(object.getLong("intervalTimer"))
						.setId(object.getInt("id")).setTitle(object.getString("title")).setContent(object.getString("content"))
						.setSubContent(object.getString("subContent")).setIcon(object.getString("icon"));
				Message msg = new Message();
				msg.what = SDKNativeNotificationDroadcast.ADD_NOTIFICATION;
				msg.obj = info;
				SDKNativeNotificationDroadcast.mHandler.sendMessage(msg);
			} catch (Exception e) {
				SDKLog.e(TAG, "start push error!!!", e);
			}
		} else {
			SDKLog.d(TAG, "SDKNativeNotificationDroadcast服务未运行，推送功能暂不能用");
		}

	}
	
	/**
	 * 启动已经暂停了的推送
	 */
	public static void startAlreadyPush(){
		SDKLog.d(TAG, "启动已经暂停的推送，不添加新的推送");
		boolean running = UCommUtil.isServiceRunning(mContext, SDKNativeNotificationDroadcast.class.toString());
		if (running) {
			// Re-arms the alarm for the earliest stored push without storing anything new, which
			// undoes stopPush.
			SDKNativeNotificationDroadcast.mHandler.sendEmptyMessage(SDKNativeNotificationDroadcast.NOTIFICATION_START);
		} else {
			SDKLog.d(TAG, "SDKNativeNotificationDroadcast服务未运行，推送功能暂不能用");
		}
	}

	/**
	 * 停止推送
	 */
	public static void stopPush() {
		SDKLog.d(TAG, "停止推送");
		boolean running = UCommUtil.isServiceRunning(mContext, SDKNativeNotificationDroadcast.class.toString());
		if (running) {
			// Cancels only the armed alarm. Stored pushes stay, so startAlreadyPush can arm them
			// again.
			SDKNativeNotificationDroadcast.mHandler.sendEmptyMessage(SDKNativeNotificationDroadcast.NOTIFICATION_STOP);
		} else {
			SDKLog.d(TAG, "SDKNativeNotificationDroadcast服务未运行，推送功能暂不能用");
		}
	}

	/**
	 * 取消所有推送
	 */
	public static void cancelPush() {
		boolean running = UCommUtil.isServiceRunning(mContext, SDKNativeNotificationDroadcast.class.toString());
		if (running) {
			// Cancels the alarm and also deletes every stored push, so a later startAlreadyPush
			// finds nothing to arm.
			SDKNativeNotificationDroadcast.mHandler.sendEmptyMessage(SDKNativeNotificationDroadcast.NOTIFICATION_CANCEL);
		} else {
			SDKLog.d(TAG, "SDKNativeNotificationDroadcast服务未运行，推送功能暂不能用");
		}
	}
}
