/*
 * Requests version update data from the shared OKClient instance and passes the reply on to the
 * caller's OkHttp Callback.
 */
package com.mivovex.creativebutton.model.mactivity;

import com.mivovex.creativebutton.presenters.net.OKClient;

import okhttp3.Callback;

public class IndexModel {
    /**
     * 获取版本更新的信息
     */

    public void getVersionInformation(Callback callback) {
        OKClient.getInstance().getVersion(callback);
    }

}
