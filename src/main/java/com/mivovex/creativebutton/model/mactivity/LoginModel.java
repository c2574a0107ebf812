/*
 * Groups login-related network calls for one activity. login and getPasscode each build a fresh
 * Client and pass it the stored activity, returning that Client's result unchanged. The
 * third-party login listener is created on first request and then reused.
 */
package com.mivovex.creativebutton.model.mactivity;

import com.mivovex.creativebutton.model.bean.ServerReturnInfo;
import com.mivovex.creativebutton.model.plug.OtherLoginlistener;
import com.mivovex.creativebutton.presenters.net.Client;
import com.mivovex.creativebutton.view.activity.BaseActivity;

public class LoginModel {
    private BaseActivity activity;
    private OtherLoginlistener listener;

    public LoginModel(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * 发送登录请求
     */

    public ServerReturnInfo login(String data) {

        Client client = new Client();
        return client.warrant(data, activity);
    }

    /**
     * 获取验证码
     */
    public String getPasscode(String phoneNum, int verifyTag) {
        Client client = new Client();
        String result = client.getPasscode(activity, phoneNum, verifyTag);
        return result;
    }

    /**
     * The first call builds an OtherLoginlistener for the stored activity, and later calls return
     * that same instance.
     */
    public OtherLoginlistener getIUiListener() {
        if (listener == null) {
            listener = new OtherLoginlistener(activity);
        }
        return listener;
    }
}
