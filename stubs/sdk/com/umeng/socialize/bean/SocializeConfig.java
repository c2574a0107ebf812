package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Stand-in for Umeng social's SocializeConfig: no toasts, listeners or SSO logins, so
 * getSsoHandler finds none.
 */
public class SocializeConfig {
    public void setSsoHandler(UMSsoHandler handler) {
    }

    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }

    public void setSinaCallbackUrl(String url) {
    }

    public void closeToast() {
    }

    public void cleanListeners() {
    }
}
