/*
 * Contract for starting a purchase from a filled SDKPayInfoBean.
 */
package com.gm88.gmcore.core;

import com.gm88.gmcore.SDKPayInfoBean;

public interface ISDKPay {
	void pay(SDKPayInfoBean bean);
}
