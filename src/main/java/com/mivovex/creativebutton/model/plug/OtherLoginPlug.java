/*
 * Declares third-party login handles, a Tencent instance and an IWXAPI, and an otherLogin entry
 * point that takes a login type, the activity and an OtherLoginlistener.
 */
package com.mivovex.creativebutton.model.plug;

import com.mivovex.creativebutton.view.activity.BaseActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

/**
 * 第三方登录
 */
public class OtherLoginPlug {

    /**
     * QQ登录
     */
    private Tencent mTencent;
    /**
     * 微信登录
     */
    private IWXAPI wx_api;


    public OtherLoginPlug() {

    }

    public void otherLogin(int type, BaseActivity activity, OtherLoginlistener listener) {
    }
}
