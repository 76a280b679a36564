/*
 * Contract of the SDK's user side: login, logout and account switching, the login state, and the
 * current SDKUserInfo.
 */
package com.gm88.gmcore.core;

import com.gm88.gmcore.SDKUserInfo;

public interface ISDKUser {
	void login();

	void logout();

	void loginSwitch();

	boolean isLogin();

	void creatRole();

	void showUserCenter();

	SDKUserInfo getUserInfo();

	void setUserInfo(SDKUserInfo userInfo);

	void registRealName();

	void antiAddiction();

	void showToolBar();

	void overBeginnerGuide();

	void hideToolBar();

	void loginVerify();
}
