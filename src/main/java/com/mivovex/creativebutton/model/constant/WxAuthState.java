/*
 * Three distinct string values marking why a WeChat authorization was started: login, bind, or
 * bind only.
 */
package com.mivovex.creativebutton.model.constant;

public class WxAuthState {
	public static final String LOGIN = "wechat_auth_for_login";
	public static final String BIND = "wechat_auth_for_bind";
	public static final String BIND_ONLY = "wechat_auth_for_bind_only";
}
