package com.gm88.gmcore;

import android.os.Message;

/**
 * Receives the SDK's results: msg.what is the code, msg.obj the text.
 */
public interface GmListener {
	void onCallBack(Message msg);
}
