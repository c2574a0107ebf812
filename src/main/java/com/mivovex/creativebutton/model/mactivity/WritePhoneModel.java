/*
 * Requests a verification passcode through the caller's Client for the given phone number and
 * index, and returns the Client's text reply unchanged.
 */
package com.mivovex.creativebutton.model.mactivity;

import com.mivovex.creativebutton.presenters.net.Client;
import com.mivovex.creativebutton.view.activity.BaseActivity;

public class WritePhoneModel {

    /**
     * 获取验证码
     *
     * @param client 用来请求网络的客户端
     */
    public String getMessage(Client client, BaseActivity activity,
                             String phoneNum, int index) {
        return client.getPasscode(activity, phoneNum, index);
    }
}
