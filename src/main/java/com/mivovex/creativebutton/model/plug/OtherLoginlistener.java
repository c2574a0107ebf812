/*
 * Receives the result of a Tencent login through IUiListener. On completion it uses the session
 * token held by its own Tencent instance to request the user's profile, then logs that profile.
 */
package com.mivovex.creativebutton.model.plug;

import android.util.Log;

import com.mivovex.creativebutton.util.ShareUtils;
import com.mivovex.creativebutton.view.activity.BaseActivity;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * 登录回调
 */
public class OtherLoginlistener implements IUiListener {

    /**
     * QQ登录
     */
    private Tencent mTencent;
    private BaseActivity activity;

    public OtherLoginlistener(BaseActivity activity) {
        this.activity = activity;
        // Built once per listener from ShareUtils.QQ_APPID; onComplete reads the session token
        // from this instance.
        mTencent = Tencent.createInstance(ShareUtils.QQ_APPID, activity);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onComplete(Object response) {
        // the login response carries the access token, so it is not logged
        Log.d("waixingren", "login complete");
        // The profile result arrives in the nested listener. Only a completed profile request is
        // logged; its error and cancel callbacks do nothing.
        UserInfo mInfo = new UserInfo(activity, mTencent.getQQToken());
        mInfo.getUserInfo(new IUiListener() {

            @Override
            public void onError(UiError error) {

            }

            @Override
            public void onComplete(Object userInfo) {
                Log.d("waixingren", userInfo.toString());
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void onError(UiError error) {
    }
}
