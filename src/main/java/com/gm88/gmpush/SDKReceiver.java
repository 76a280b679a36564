/*
 * Handles two broadcasts. At boot it starts the notification service. When an armed alarm fires,
 * it checks that the push is still stored and forwards it to the service's handler as
 * NOTIFICATION_BACK. The stored-set check means an alarm for a push that has since been removed or
 * cancelled does nothing.
 */
package com.gm88.gmpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广播接收器
 * 
 * 
 */
public class SDKReceiver extends BroadcastReceiver {
	private static final String TAG = SDKReceiver.class.toString();

	@Override
	public void onReceive(Context context, Intent intent) {


		if (intent.getAction()
				.equals("android.intent.action.BOOT_COMPLETED")) {
			Intent serviceIntent = new Intent(context,
					SDKNativeNotificationDroadcast.class);
			context.startService(serviceIntent);
			
		}

		if (intent.getAction().equals(SDKNativeNotificationDroadcast.ACTION)) {
			Log.d(TAG, "接收到广播了");
			String json = intent.getStringExtra("json");
			// Drops an alarm whose push was deleted in the meantime, and one without the "json"
			// extra.
			if (!isStoredPush(context, json)) {
				Log.d(TAG, "推送数据不存在");
				return;
			}
			try {
				JSONObject jo = new JSONObject(json);
				Log.d(TAG, "接收到广播了");
				SDKNotificationInfo info = new SDKNotificationInfo();
				info.JsonTothis(jo);
				Log.d(TAG, info.getContent());
				Log.d(TAG, "id:" + info.getId());
				Log.d(TAG, "getupdateTimer:" + info.getIntervalTimer());
				Message msg = new Message();
				msg.what = SDKNativeNotificationDroadcast.NOTIFICATION_BACK;
				msg.obj = info;
				// The service shows the push, removes or reschedules it, and arms the next one.
				SDKNativeNotificationDroadcast.mHandler.sendMessage(msg);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	private static boolean isStoredPush(Context context, String json) {
		if (json == null) {
			return false;
		}
		Set<String> idSet = context.getSharedPreferences("milisdkpush",
				Context.MODE_PRIVATE).getStringSet("PushData", null);
		// Exact string match against the stored set, the same comparison that delPushData relies
		// on.
		return idSet != null && idSet.contains(json);
	}
}
