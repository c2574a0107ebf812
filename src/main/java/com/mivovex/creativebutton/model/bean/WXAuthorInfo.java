/*
 * Holds one WeChat OAuth token reply, filled field by field through the setters, plus two absolute
 * expiry times. accessTokenExpired and refreshTokenExpired compare those times with the current
 * clock. The whole object is stored and restored by Java serialization.
 */
package com.mivovex.creativebutton.model.bean;

import java.io.Serializable;

/**
 * A WeChat OAuth token, saved to a file by Tokentime. The expiry times are epoch seconds, so an
 * empty one (0) reports both tokens expired.
 */
public class WXAuthorInfo implements Serializable {
	/**
	 * Fixed at 1 so a copy stored earlier still deserializes after compatible field changes;
	 * changing it makes every stored copy unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String accessToken;
	/**
	 * A lifetime counted from when the token was issued, unlike accessTokenExpires, which is an
	 * absolute time; nothing here converts one into the other.
	 */
	private int expiresIn;// 秒
	private String refreshToken;
	private String openid;
	private String scope;
	private String unionid;
	private String state;
	private long accessTokenExpires;
	private long refreshTokenExpires;

	public boolean accessTokenExpired() {
		// Integer division drops the milliseconds, e.g. 12345678 ms becomes 12345 s; the token
		// already counts as expired during its expiry second.
		return System.currentTimeMillis() / 1000 >= accessTokenExpires;
	}

	public boolean refreshTokenExpired() {
		return System.currentTimeMillis() / 1000 >= refreshTokenExpires;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public int getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(int expiresIn) {
		this.expiresIn = expiresIn;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getUnionid() {
		return unionid;
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setAccessTokenExpires(long accessTokenExpires) {
		this.accessTokenExpires = accessTokenExpires;
	}

	public void setRefreshTokenExpires(long refreshTokenExpires) {
		this.refreshTokenExpires = refreshTokenExpires;
	}
}
