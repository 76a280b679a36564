/*
 * Implements the user half of the platform bridge. Login and logout go through UCGameSdk, and
 * verification is two asynchronous server requests made in sequence. loginVerify sends the access
 * token held in mUserInfo to the configured API. On success it fills mUserInfo and calls getUrl,
 * whose game.info answer is reported to the game as code 200 with down_url through
 * SDKCentral.makeCallBack. Rejections and exceptions report 201, and logout clears the cached user
 * and reports 300. mUserInfo and mIsLogin are shared by these callbacks and read through
 * getUserInfo and isLogin.
 */
package com.gm88.thirdskeleton;

import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.uc.gamesdk.UCGameSdk;

import com.gm88.gmcore.SDKConfigManager;
import com.gm88.gmcore.SDKUserInfo;
import com.gm88.gmcore.core.ISDKUser;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.UCommUtil;
import com.gm88.gmutils.http.HttpInvoker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKUser implements ISDKUser {

	private static final String TAG = SDKUser.class.getName();

	/**
	 * Created on the first getInstance call and reused after that, so every caller shares one
	 * login state.
	 */
	private static SDKUser mInstance;
	
	/**
	 * Holds the platform access token before verification, and the server's token, uid, session id
	 * and nickname after it. It is null again after logout.
	 */
	private SDKUserInfo mUserInfo = null;

	/**
	 * Becomes true in both verification responses and false on rejection, exception or logout.
	 */
	private boolean mIsLogin = false;
	
	private SDKUser() {}
	
	public static SDKUser getInstance() {
		if(mInstance == null) {
			mInstance = new SDKUser();
		}
		return mInstance;
	}

	@Override
	public void login() {
		SDKLog.d(TAG, "start login...!!!");

		try {
			// Only starts the platform login. An uninitialized SDK is reported to the game as 201,
			// while a missing activity is only printed.
			UCGameSdk.defaultSdk().login(SDKCentral.getActivity(), null);
		} catch (AliNotInitException e) {
			SDKLog.e(TAG, "login failed: sdk not initialized", e);
			SDKCentral.makeCallBack(201, "登录失败:sdk not initialized");
		}catch (AliLackActivityException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void logout() {
		SDKLog.d(TAG, "logout...");
		try {
			UCGameSdk.defaultSdk().logout(SDKCentral.getActivity(), null);
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		} catch (AliNotInitException e) {
			e.printStackTrace();
		}
		// Reached even when the UC logout call threw, so local state is cleared and 300 is
		// reported in every case.
		clearUserInfo();
		SDKCentral.makeCallBack(300, "退出登录成功");
	}

	@Override
	public void loginSwitch() {
		SDKLog.d(TAG, "loginSwitch...");
		SDKCentral.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Logout runs first so the cached user and flag are cleared before the new login
				// begins. Both run on the UI thread.
				logout();
				login();
			}
		});
	}

	@Override
	public boolean isLogin() {
		return mIsLogin;
	}
	
	@Override
	public void creatRole() {
	}

	@Override
	public void showUserCenter() {
		SDKLog.d(TAG, "showUserCenter... ");
		SDKCentral.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	@Override
	public SDKUserInfo getUserInfo() {
		return mUserInfo;
	}
	
	@Override
	public void setUserInfo(SDKUserInfo userInfo){
		this.mUserInfo = userInfo;
	}
	
	private void clearUserInfo() {
		this.mUserInfo = null;
		this.mIsLogin = false;
	}
	
	@Override
	public void registRealName() {
		SDKLog.d(TAG, "registRealName...");
	}
	
	@Override
	public void antiAddiction() {
		SDKLog.d(TAG, "antiAddiction...");
	}

	@Override
	public void showToolBar() {
		SDKLog.d(TAG, "showToolBar...");
		SDKCentral.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	@Override
	public void overBeginnerGuide() {
		
	}
	
	@Override
	public void hideToolBar() {
		SDKLog.d(TAG, "hideToolBar...");
		SDKCentral.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});

	}
	
	@Override
	public void loginVerify() {
		SDKLog.d(TAG, "loginVerify ... start");
		SDKConfigManager sdkConfigManager = SDKConfigManager.getInstance(SDKCentral.getActivity());
		String loginCheckUrl = sdkConfigManager.getApiUrl();
		SDKLog.d(TAG, "loginVerify ... loginCheckUrl : " + loginCheckUrl);
		Map<String , String> params = new HashMap<String, String>();
		params.put("action", "user.login_by_third_token");
		// The game id sent here is the configured app id; see resolveGmLoginVerifyGameId.
		params.put("game_id", resolveGmLoginVerifyGameId(sdkConfigManager));
		params.put("promote", resolvePromoteId(sdkConfigManager));

		JSONObject json = new JSONObject();
		try {
			// Requires setUserInfo to have stored a user carrying the platform access token. The
			// catch covers only JSONException.
			json.put("sid", getInstance().getUserInfo().getAccessToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("validate_info", json.toString());
		params.put("platformid", sdkConfigManager.getThirdSdkId());
		params.put("platfromid", sdkConfigManager.getThirdSdkId());
		UCommUtil.testMapInfo(params);
		SDKLog.d(TAG, "loginVerify url:" + UCommUtil.buildUrl(loginCheckUrl, params));
		HttpInvoker invoker = new HttpInvoker();
		invoker.getAsync(loginCheckUrl, params, new HttpInvoker.OnResponsetListener() {
			@Override
			public void OnResponse(String result) {
				try {
					SDKLog.d(TAG, "loginVerify result：" +result);
					JSONObject json = new JSONObject(result);
					// The status is compared as the string "true". Any other value reports 201,
					// and a missing key throws and is handled by the catch below.
					if(json.getString("status").equals("true")) {
					    SDKLog.d(TAG, "login verify success");
						// An existing object is updated in place, so a reference already obtained
						// from getUserInfo sees the new fields.
						if (mUserInfo == null) {
							mUserInfo = new SDKUserInfo();
						}
						mUserInfo.setToken(json.getString("token"));
						mUserInfo.setUid(json.getString("uid"));
						mUserInfo.setSeesionId(json.getString("sid"));
						mUserInfo.setUserName(json.getString("nickname"));
						// The game is not notified here. The 200 callback is sent only when
						// getUrl's game.info request succeeds.
						getUrl(json.getString("token"));

						// Set before game.info answers. If that request fails, getUrl resets the
						// flag to false.
						mIsLogin = true;
                        // the token value itself is not written to the log
                        SDKLog.d(TAG,"[mUserInfo.setToken]...  " +(mUserInfo.getToken() != null ? "***" : null));
                        SDKLog.d(TAG,"[SDKUser.Token]...  " +(SDKUser.getInstance().getUserInfo().getToken() != null ? "***" : null));
                        SDKLog.d(TAG,"[mUserInfo.setUid]...  " +mUserInfo.getUid());
                        SDKLog.d(TAG,"[SDKUser.Uid]...  " +SDKUser.getInstance().getUserInfo().getUid());
                        SDKLog.d(TAG,"[mUserInfo.setSeesionId]...  " +mUserInfo.getSeesionId());
                        SDKLog.d(TAG,"[SDKUser.SeesionId]...  " +SDKUser.getInstance().getUserInfo().getSeesionId());
                        SDKLog.d(TAG,"[mUserInfo.setUserName]...  " +mUserInfo.getUserName());
                        SDKLog.d(TAG,"[SDKUser.UserName]...  " +SDKUser.getInstance().getUserInfo().getUserName());

					} else {
						mIsLogin = false;
						SDKLog.e(TAG, "login verify failed...");
						SDKCentral.makeCallBack( 201, "登陆验证失败");
					}
				} catch (Exception e) {
					SDKLog.e(TAG, "login verify error...", e);
					mIsLogin = false;
					SDKCentral.makeCallBack( 201, "登陆验证异常");
				}

			}

		});
	}

	/**
	 * Tries the channel id first, then the "gssBid" value in the "gameinfo" config section, and
	 * finally "0". An empty value or "-1" counts as unset at each step. For example, channel "-1"
	 * and gssBid "" give "0".
	 */
	private String resolvePromoteId(SDKConfigManager sdkConfigManager) {
		String rawPromoteId = sdkConfigManager.getChannelId();
		if (!UCommUtil.isStrEmpty(rawPromoteId) && !"-1".equals(rawPromoteId)) {
			return rawPromoteId;
		}
		String fallbackPromoteId = sdkConfigManager.getValue("gameinfo", "gssBid");
		if (!UCommUtil.isStrEmpty(fallbackPromoteId) && !"-1".equals(fallbackPromoteId)) {
			SDKLog.w(TAG, "Use GMConfig gssBid as promote: " + fallbackPromoteId);
			return fallbackPromoteId;
		}
		SDKLog.w(TAG, "Promote id missing, fallback to 0 for jiuyou login verify");
		return "0";
	}

	/**
	 * Returns the app id unchanged and only logs it at warning level.
	 */
	private String resolveGmLoginVerifyGameId(SDKConfigManager sdkConfigManager) {
		String gameId = sdkConfigManager.getAppId();
		SDKLog.w(TAG, "Use GM game id for login verify: " + gameId);
		return gameId;
	}

	/**
	 * 请求游戏信息，成功时将 down_url 回调给游戏
	 * @param token
	 */
	private void getUrl(String token){

		SDKConfigManager sdkConfigManager = SDKConfigManager.getInstance(SDKCentral.getActivity());
		String getUrl = sdkConfigManager.getApiUrl();
		Map<String , String> params = new HashMap<String, String>();
		params.put("action", "game.info");
		params.put("token", token);
		params.put("id", SDKConfigManager.getInstance(SDKCentral.getActivity()).getAppId());
		// A fixed "2.0.0" is sent whatever SDK is actually bundled.
		params.put("sdkversion", "2.0.0");
		HttpInvoker invoker = new HttpInvoker();
		invoker.getAsync(getUrl, params, new HttpInvoker.OnResponsetListener() {
			@Override
			public void OnResponse(String result) {
				try {
					SDKLog.d(TAG, "getUrlresult：" +result);
					JSONObject json = new JSONObject(result);
					if(json.getString("status").equals("true")) {
						SDKLog.d(TAG, "login verify success");
						mIsLogin = true;
						// The message of the success callback is the down_url field from the
						// game.info answer, not a text.
						SDKCentral.makeCallBack( 200, json.getString("down_url"));

					} else {
						mIsLogin = false;
						SDKLog.e(TAG, "login verify failed...");
						SDKCentral.makeCallBack( 201, "登陆验证失败");
					}
				} catch (Exception e) {
					SDKLog.e(TAG, "login verify error...", e);
					mIsLogin = false;
					SDKCentral.makeCallBack( 201, "登陆验证异常");
				}

			}

		});
	}

}
