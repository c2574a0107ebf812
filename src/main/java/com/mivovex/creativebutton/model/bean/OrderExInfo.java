package com.mivovex.creativebutton.model.bean;

/**
 * An order as created by the server (POST api/Orders), with the WeChat prepay fields that
 * WxAPiUtil.sendPayReq copies into a PayReq. PrepayID and Type come from OrderInfo.
 */
public class OrderExInfo extends OrderInfo {
	private String AppID;
	private String PartnerID;
	private String Package;
	private String NonceStr;
	private String Timestamp;
	private String Sign;

	public String getAppID() {
		return AppID;
	}

	public String getPartnerID() {
		return PartnerID;
	}

	public String getPackage() {
		return Package;
	}

	public String getNonceStr() {
		return NonceStr;
	}

	public String getTimestamp() {
		return Timestamp;
	}

	public String getSign() {
		return Sign;
	}
}
