/*
 * Fetches the signed-in user's profile and avatar and handles logout, handing the network work to
 * Client. quit checks connectivity first and reports false when offline. getPicture downloads the
 * avatar and crops it to an oval.
 */
package com.mivovex.creativebutton.model.mfragment;

import android.graphics.Bitmap;

import com.mivovex.creativebutton.model.bean.ResponseInfo;
import com.mivovex.creativebutton.presenters.net.Client;
import com.mivovex.creativebutton.util.ImageUtils;
import com.mivovex.creativebutton.view.activity.BaseActivity;

/**
 * 个人中心Model
 */
public class PersonCenterModel {

    private Client client;
    private BaseActivity activity;

    public PersonCenterModel(BaseActivity activity) {
        this.activity = activity;
        client = new Client();
    }

    /**
     * 退出登录
     */
    public boolean quit() {
        // Offline, goOut is never called and the logout counts as failed.
        if (Client.isNetworkConnected(activity)) {// 有网络时
            return Client.goOut(activity);
        }
        return false;
    }

    /**
     * 获取用户的信息
     */
    public ResponseInfo getPersonInfo() {
        ResponseInfo responseInfo = client.getUserInfo(activity);
        return responseInfo;
    }
    /**
     * 获取用户头像
     */
    public Bitmap getPicture(String user_head) {
        Bitmap bitmap;
        bitmap = client.getHttpBitmap(user_head);
        // A null download returns null without cropping.
        if (bitmap != null) {// 网络请求成功
            Bitmap roundBitmap = ImageUtils
                    .toOvalBiemap(bitmap);
            return roundBitmap;
        }
        return null;
    }
}
