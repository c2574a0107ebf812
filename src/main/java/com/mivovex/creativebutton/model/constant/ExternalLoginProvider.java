/*
 * Integer codes 1 to 3 telling apart which third-party sign-in service is used.
 */
package com.mivovex.creativebutton.model.constant;

public class ExternalLoginProvider {
	/** QQ(应用中心)登陆 */
	public static final int QQ_CONNECT = 1;
	/** 微信登陆 */
	public static final int WECHAT = 2;
	/** 新浪微博登陆 */
	public static final int SINA_WEIBO = 3;
}
