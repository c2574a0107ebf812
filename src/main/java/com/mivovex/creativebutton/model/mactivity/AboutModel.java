/*
 * Asks the shared OKClient instance for version data and hands its reply to the caller's OkHttp
 * Callback.
 */
package com.mivovex.creativebutton.model.mactivity;

import com.mivovex.creativebutton.presenters.net.OKClient;

import okhttp3.Callback;

public class AboutModel {

    /**
     * 获取版本信息
     */
    public void getUpdateUrl(Callback callback) {
        OKClient.getInstance().getVersion(callback);
    }
}
