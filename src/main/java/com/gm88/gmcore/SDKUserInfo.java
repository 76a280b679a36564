package com.gm88.gmcore;

/**
 * The signed-in user: the channel's session id as accessToken, then what the back end verified.
 */
public class SDKUserInfo {
	private String accessToken;
	private String token;
	private String uid;
	private String seesionId;
	private String userName;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * The account is the verified uid.
	 */
	public String getAccount() {
		return uid;
	}

	public String getSeesionId() {
		return seesionId;
	}

	public void setSeesionId(String seesionId) {
		this.seesionId = seesionId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
