package com.tencent.tauth;

import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

/**
 * Stand-in for the QQ SDK's Tencent (compile-only): no QQ login is ever started, so there is no
 * login data to handle.
 */
public class Tencent {
    private final QQToken token = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void handleLoginData(Intent data, IUiListener listener) {
    }

    public QQToken getQQToken() {
        return token;
    }
}
