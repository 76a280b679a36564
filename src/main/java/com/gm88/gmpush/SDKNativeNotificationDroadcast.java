/*
 * Keeps the pending local notifications and times them with a single alarm. Pushes are stored as
 * JSON strings in the "PushData" string set of the "milisdkpush" preferences. Only the earliest of
 * them is armed at a time, as a broadcast to SDKReceiver. All requests arrive as messages on the
 * static mHandler, either from GmPush or from SDKReceiver when an alarm fires. Each change to the
 * store ends by re-arming the earliest remaining push, and a shown push is removed or, if it
 * repeats, stored again one interval later.
 */
package com.gm88.gmpush;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.gm88.gmutils.UCommUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKNativeNotificationDroadcast extends Service {
	private static final String TAG = SDKNativeNotificationDroadcast.class
			.toString();
	/**
	 * PendingIntent of the last armed alarm; it stays null until setBroadcast first runs in this
	 * service instance.
	 */
	private PendingIntent sender = null;
	public AlarmManager mAlarmManager;
	/**
	 * Holds the id of the last armed push. SDKReceiver handles a broadcast only when its action
	 * equals this value.
	 */
	protected static String ACTION;

	/**
	 * Static so that GmPush and SDKReceiver can post to it, and null until onCreate has run.
	 */
	public static Handler mHandler;

	/**
	 * Codes for msg.what. SDKReceiver sends NOTIFICATION_BACK when an alarm fires; GmPush sends
	 * the others.
	 */
	public static final int ADD_NOTIFICATION = 1;
	public static final int NOTIFICATION_BACK = 2;
	public static final int NOTIFICATION_STOP = 3;
	public static final int NOTIFICATION_CANCEL = 4;
	public static final int NOTIFICATION_START = 5;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// Created on the thread that runs onCreate, so the cases below run one message at a time
		// on that thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ADD_NOTIFICATION:
					addNotificationInfo((SDKNotificationInfo) msg.obj);// 添加通知
					break;
				case NOTIFICATION_BACK:
					showDuePush((SDKNotificationInfo) msg.obj);// 返回已到通知
					break;
				case NOTIFICATION_STOP:
					stopBroadcast();// 暂停推送
					break;
				case NOTIFICATION_START:
					armNearestPush();//启动已经暂停了的推送
					break;
				case NOTIFICATION_CANCEL:
					cancelBroadcast();// 取消所有推送
					break;
				default:
					break;
				}
			}
		};

	}

	/**
	 * 开始广播
	 * 
	 */
	protected void setBroadcast(SDKNotificationInfo info) {
		Intent intent = new Intent(this.getBaseContext(), SDKReceiver.class);
		// The push id becomes the intent action, and the static ACTION keeps it for SDKReceiver's
		// comparison.
		SDKNativeNotificationDroadcast.ACTION = String.valueOf(info.getId());
		intent.setAction(SDKNativeNotificationDroadcast.ACTION);
		intent.putExtra("json", info.toJson().toString());
		// Calling set on the same PendingIntent replaces its earlier alarm, and the update flag
		// gives it this push's json. sender keeps the one that stop and cancel act on.
		sender = PendingIntent.getBroadcast(this.getBaseContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		long currentTime = info.getTime();
		// A time that has already passed is armed for now, so an overdue push fires at once, for
		// example a repeat whose next time has also gone by.
		if (currentTime > System.currentTimeMillis()) {
			mAlarmManager.set(AlarmManager.RTC_WAKEUP, currentTime, sender);
		} else {
			mAlarmManager.set(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis(), sender);
		}

	}

	/**
	 * 停止广播
	 * 
	 */
	private void stopBroadcast() {
		AlarmManager mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Before this service sets its first alarm there is none of its own to cancel.
		if (sender != null)
			mAlarmManager.cancel(sender);
	}

	/**
	 * 取消广播
	 * 
	 */
	private void cancelBroadcast() {
		AlarmManager mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		if (sender != null)
			mAlarmManager.cancel(sender);
		// Unlike stopBroadcast, this also wipes the store, so nothing is left to arm again.
		delAllPushData();
	}

	/**
	 * 增加推送
	 * 
	 */
	private void addNotificationInfo(SDKNotificationInfo info) {
		// Stores first, then cancels and re-arms, because the new push may come before the armed
		// one. With an alarm at 5000 and a new push at 3000, the re-arm picks 3000.
		setPushData(info);
		stopBroadcast();
		armNearestPush();
	}

	/**
	 * 显示推送数据并且从数据库删除推送数据 计算下次推送
	 * 
	 */
	private void showDuePush(SDKNotificationInfo info) {
		pushNotification(info);
		// Removal needs the exact stored string. It matches because info was parsed from that
		// string and toJson rebuilds the same keys in the same order.
		delPushData(info);

		// 启动重复推送
		if (0 != info.getIntervalTimer()) {
			// The next time counts from the scheduled time, not from now: time 1000 with interval
			// 60000 is stored again as 61000. A push with interval 0 is simply dropped.
			info.setTime(info.getTime() + info.getIntervalTimer());
			setPushData(info);
		}

		// 寻找最近的广播进行计时
		armNearestPush();
	}

	/**
	 * 推送通知
	 * 
	 */
	private void pushNotification(SDKNotificationInfo info) {
		// 点击通知时的Intent
		// Opens the app as its launcher icon does.
		Intent notificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		PendingIntent contentIntent = PendingIntent.getActivity(
				getBaseContext(), 0, notificationIntent, 0);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				getBaseContext());
		// The icon text is a resource name, and UCommUtil.readResources turns it into the drawable
		// resource id that setSmallIcon needs.
		mBuilder.setSmallIcon(UCommUtil.readResources(getBaseContext(), info.getIcon(),
				"drawable"));
		mBuilder.setContentIntent(contentIntent);
		mBuilder.setAutoCancel(true);// 自动删除
		mBuilder.setLargeIcon(getIcon());
		mBuilder.setContentTitle(info.getTitle());
		mBuilder.setContentText(info.getContent());
		mBuilder.setSubText(info.getSubContent());

		NotificationManager manager = (NotificationManager) getBaseContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		String tag = "notification";
		// Tag plus id identify the notification, so a later push with the same id replaces one
		// that is still shown instead of adding a second.
		manager.notify(tag, info.getId(), mBuilder.build());
	}

	/**
	 * 是否有推送，有广播进行计时
	 * 
	 */
	private void armNearestPush() {
		// 寻找最近的广播进行计时
		Set<String> idSet = getPushData();
		// getPushData gives null when nothing was ever stored or after the preferences were
		// cleared, and then no alarm is armed.
		if (null == idSet || idSet.size() == 0) {
			Log.d(TAG, "已经没有推送内容");
		} else {
			// Each stored string is parsed back into an object. The set's order does not matter,
			// since the array is sorted next.
			SDKNotificationInfo[] infos = new SDKNotificationInfo[idSet.size()];
			Iterator<String> it = idSet.iterator();
			for (int i = 0; it.hasNext(); i++) {
				try {
					JSONObject jo = new JSONObject(it.next());
					infos[i] = new SDKNotificationInfo();
					infos[i].JsonTothis(jo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// 排序，取最近的一项
			setBroadcast(sortByTime(infos)[0]);
		}
	}

	/**
	 * 比较时间排序
	 * 
	 */
	private SDKNotificationInfo[] sortByTime(SDKNotificationInfo[] infos) {
		// Copies the array and exchange-sorts the copy by ascending time, so element 0 is the
		// earliest push and the input is left unchanged. For example, times 300, 100, 200 become
		// 100, 300, 200 after the first pass and 100, 200, 300 after the second.
		int end = infos.length;
		SDKNotificationInfo[] sorted = new SDKNotificationInfo[end];

		for (int i = 0; i < infos.length; i++) {
			sorted[i] = infos[i];
		}

		for (int i = 0; i < end - 1; i++) {
			for (int j = i + 1; j < end; j++) {
				if (sorted[i].getTime() > sorted[j].getTime()) {
					SDKNotificationInfo info1 = sorted[i];

					sorted[i] = sorted[j];
					sorted[j] = info1;
				}
			}
		}

		return sorted;

	}

	/**
	 * 获得程序的图标
	 * 
	 */
	private Bitmap getIcon() {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = getBaseContext().getApplicationContext()
					.getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(
					getBaseContext().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// Without the app's package info there is no large icon, and setLargeIcon receives
			// null.
			return null;
		}
		// An icon that is no bitmap, such as an adaptive one, leaves the notification without a
		// large icon.
		Drawable icon = packageManager.getApplicationIcon(applicationInfo);
		return icon instanceof BitmapDrawable ? ((BitmapDrawable) icon).getBitmap() : null;
	}

	/**
	 * 存储数据
	 * 
	 */
	protected void setPushData(SDKNotificationInfo info) {
		// Entries are whole JSON strings. Adding an identical push again leaves a single entry,
		// while two pushes with the same id but other fields are kept as two.
		Set<String> idSet = getPushData();
		if (idSet == null) {
			idSet = new HashSet<String>();
		} else {
			// 复制一份，getStringSet返回的实例不能直接修改
			idSet = new HashSet<String>(idSet);
		}

		idSet.add(info.toJson().toString());
		SharedPreferences setting = this.getBaseContext().getSharedPreferences(
				"milisdkpush", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = setting.edit();
		mEditor.putStringSet("PushData", idSet);
		// commit writes before returning, so the receiver's stored-set check already sees this
		// entry.
		mEditor.commit();
	}

	/**
	 * 获取存储的数据
	 * 
	 */
	protected Set<String> getPushData() {
		SharedPreferences setting = this.getBaseContext().getSharedPreferences(
				"milisdkpush", Context.MODE_PRIVATE);

		// Callers must not change the returned set, which is why setPushData and delPushData copy
		// it first.
		return setting.getStringSet("PushData", null);
	}

	/**
	 * 删除某一项推送
	 * 
	 */
	private void delPushData(SDKNotificationInfo info) {
		Set<String> idSet = getPushData();
		if (idSet == null) {
			Log.d(TAG, "已经没有保存的数据了");
		} else {
			// 复制一份，getStringSet返回的实例不能直接修改
			idSet = new HashSet<String>(idSet);
			idSet.remove(info.toJson().toString());
			SharedPreferences setting = this.getBaseContext()
					.getSharedPreferences("milisdkpush", Context.MODE_PRIVATE);
			SharedPreferences.Editor mEditor = setting.edit();
			if (idSet.size() != 0) {
				mEditor.putStringSet("PushData", idSet);
			} else {
				// Removing the last entry clears the whole preferences file, so getPushData then
				// returns null rather than an empty set.
				mEditor.clear();
			}
			mEditor.commit();
		}
	}

	/**
	 * 清空推送
	 * 
	 */
	private void delAllPushData() {
		SharedPreferences setting = this.getBaseContext().getSharedPreferences(
				"milisdkpush", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = setting.edit();
		// Clears every key in "milisdkpush"; in this code PushData is the only one.
		mEditor.clear();
		mEditor.commit();
	}

}
