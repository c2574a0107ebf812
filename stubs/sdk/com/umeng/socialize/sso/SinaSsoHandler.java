package com.umeng.socialize.sso;

/**
 * Stand-in for Umeng social's SinaSsoHandler: Sina Weibo SSO, which does nothing here.
 */
public class SinaSsoHandler extends UMSsoHandler {
}
