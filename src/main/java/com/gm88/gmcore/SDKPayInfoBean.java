/*
 * Plain holder for one purchase, filled by SDKUtil from the game's pay map and of the type
 * ISDKPay.pay takes; every field is a String, the price included, and unset fields stay null.
 */
package com.gm88.gmcore;

public class SDKPayInfoBean {
	private String productName;
	private String productPrice;
	private String zoneId;
	private String roleId;
	private String gameReceipts;
	/**
	 * Filled from the map key "ext" in lower case.
	 */
	private String EXT;

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}

	public String getZoneId() {
		return zoneId;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getGameReceipts() {
		return gameReceipts;
	}

	public void setGameReceipts(String gameReceipts) {
		this.gameReceipts = gameReceipts;
	}

	public String getEXT() {
		return EXT;
	}

	public void setEXT(String EXT) {
		this.EXT = EXT;
	}
}
