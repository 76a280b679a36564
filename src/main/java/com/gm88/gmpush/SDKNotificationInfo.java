/*
 * Holds one local push: its time, repeat interval, id and texts. Setters return the object so
 * calls can be chained. For a past time or empty text they only log a warning and still keep the
 * value. toJson and JsonTothis convert to and from the JSON string that serves both as the stored
 * entry and as the alarm's extra, so the two must keep the same keys.
 */
package com.gm88.gmpush;

import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.UCommUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKNotificationInfo {
	private static final String TAG = SDKNotificationInfo.class.toString();
	/**
	 * Milliseconds on the System.currentTimeMillis scale; 0 until set.
	 */
	private long time;
	/**
	 * 0 means the push is shown once. Any other value is added to time after each showing.
	 */
	private long intervalTimer = 0;
	private int id = 0;
	private String title = "";
	private String content = "";
	private String subContent = "";
	private String icon = "";

	/**
	 * 设置推送时间
	 * 
	 */
	public SDKNotificationInfo setTime(long time) {
		// A past time is still stored, and the service then fires that push at once.
		if (time < System.currentTimeMillis()) {
			SDKLog.d(TAG, "推送时间必须大于当前时间");
		}
		this.time = time;
		return this;
	}

	public long getTime() {
		return time;
	}

	/**
	 * 设置推送ID
	 * 
	 */
	public SDKNotificationInfo setId(int id) {
		this.id = id;
		return this;
	}

	public int getId() {
		return id;
	}

	/**
	 * 设置重复推送间隔时间
	 * 
	 */
	public SDKNotificationInfo setIntervalTimer(long intervalTimer) {
		this.intervalTimer = intervalTimer;
		return this;
	}

	public long getIntervalTimer() {
		return intervalTimer;
	}

	/**
	 * 设置title
	 * 
	 */
	public SDKNotificationInfo setTitle(String title) {
		if (UCommUtil.isStrEmpty(title)) {
			SDKLog.d(TAG, "mTitleText是空的");
		}
		this.title = title;
		return this;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * 设置内容
	 * 
	 */
	public SDKNotificationInfo setContent(String content) {
		if (UCommUtil.isStrEmpty(content)) {
			SDKLog.d(TAG, "mText是空的");
		}
		this.content = content;
		return this;
	}

	public String getContent() {
		return content;
	}

	/**
	 * 设置子内容
	 * 
	 */
	public SDKNotificationInfo setSubContent(String subContent) {
		if (UCommUtil.isStrEmpty(subContent)) {
			SDKLog.d(TAG, "subContent是空的");
		}
		this.subContent = subContent;
		return this;
	}

	public String getSubContent() {
		return subContent;
	}

	/**
	 * 设置icon
	 * 
	 */
	public SDKNotificationInfo setIcon(String icon) {
		if (UCommUtil.isStrEmpty(icon)) {
			SDKLog.d(TAG, "icon是空的");
		}
		this.icon = icon;
		return this;
	}

	public String getIcon() {
		return icon;
	}

	public JSONObject toJson() {
		JSONObject jo = new JSONObject();
		try {
			// Keys go in a fixed order, so equal field values always give the same string, which
			// the store and SDKReceiver compare exactly.
			jo.put("id", id);
			jo.put("time", time);
			jo.put("intervalTimer", intervalTimer);
			jo.put("title", title);
			jo.put("content", content);
			jo.put("subContent", subContent);
			jo.put("icon", icon);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	public SDKNotificationInfo JsonTothis(JSONObject jo) {
		
		try {
			// A text left out by toJson, because it was null, is read back as null, so the object
			// gives the same JSON again. A missing number stops the parse.
			time = jo.getLong("time");
			intervalTimer = jo.getLong("intervalTimer");
			title = jo.optString("title", null);
			content = jo.optString("content", null);
			subContent = jo.optString("subContent", null);
			icon = jo.optString("icon", null);
			// id is read last, so a missing or bad id leaves it unchanged (0 on a new object)
			// while the other fields are already filled. Any JSONException is logged and the
			// object is returned as it stands.
			id = jo.getInt("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}
}
