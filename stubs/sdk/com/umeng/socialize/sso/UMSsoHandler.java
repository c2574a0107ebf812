package com.umeng.socialize.sso;

import android.content.Intent;

/**
 * Stand-in for Umeng social's UMSsoHandler: no SSO login is ever started, so there is nothing to complete.
 */
public abstract class UMSsoHandler {
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
