package com.mivovex.creativebutton.model.bean;

import java.io.Serializable;

/**
 * The app's OAuth tokens as Tokentime saves them to a file; expiry times in epoch seconds.
 */
public class TokenInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String accessToken;
	private String tokenType;
	private long accessTokenExpires;
	private String refreshToken;
	private long refreshTokenExpires;

	public TokenInfo() {
	}

	public TokenInfo(String accessToken, String tokenType, long accessTokenExpires,
			String refreshToken, long refreshTokenExpires) {
		this.accessToken = accessToken;
		this.tokenType = tokenType;
		this.accessTokenExpires = accessTokenExpires;
		this.refreshToken = refreshToken;
		this.refreshTokenExpires = refreshTokenExpires;
	}
}
