package com.tencent.connect.auth;

/**
 * Stand-in for the QQ SDK's QQToken (compile-only): the session handed from Tencent to UserInfo.
 */
public class QQToken {
}
