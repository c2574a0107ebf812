package com.umeng.socialize.weixin.controller;

import android.content.Context;

/**
 * Stand-in for Umeng social's UMWXHandler: registering WeChat as a share platform does nothing.
 */
public class UMWXHandler {
    public UMWXHandler(Context context, String appId, String appSecret) {
    }

    public void setToCircle(boolean toCircle) {
    }

    public void addToSocialSDK() {
    }
}
