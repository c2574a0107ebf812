/*
 * Splash screen that starts push and analytics services, stores the push device token in shared
 * preferences, and runs a presenter countdown. When the countdown ends, the OpenAppView callback
 * opens LinkPageActivity and closes this screen. If the user is logged in but no user is cached,
 * it also fetches and caches the user's profile in the background.
 */
package com.mivovex.creativebutton.view.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.bean.UserInfo;
import com.mivovex.creativebutton.presenters.net.OKClient;
import com.mivovex.creativebutton.presenters.pactivity.OpenAppPresenters;
import com.mivovex.creativebutton.util.SharedpreferencesUtils;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

/**
 *  开屏页面
 */
public class OpenAppActivity extends BaseActivity implements OpenAppView {

    private OpenAppPresenters openAppPresenters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The push token is read after the push agent is enabled and is then stored under
        // "Device_token" for later use.
        PushAgent.getInstance(this).onAppStart();
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();
        String device_token = UmengRegistrar.getRegistrationId(this);
        SharedpreferencesUtils.depsit(this, "Device_token", device_token);
        setContentView(R.layout.activity_open_app);
        MobclickAgent.updateOnlineConfig(this);
        AnalyticsConfig.enableEncrypt(true);
        openAppPresenters = new OpenAppPresenters(this);
        // Starts the presenter's countdown, which ends by calling setCountDownFinish on this view.
        openAppPresenters.countDown(2000, 1000, true);

        // check login
        if (!needLogin() && getCurrentUser() == null) {
            // Fetches the profile only when logged in with no cached user; failures are ignored,
            // so the splash goes ahead either way.
            OKClient.getInstance().getMyInfo(this, new OKClient.RequestCallback() {
                @Override
                public void Error() {}

                @Override
                public void Invalid() {}

                @Override
                public void Success(String response) {
                    // The profile's dates are parsed in year-month-day form.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                    UserInfo user = gson.fromJson(response, UserInfo.class);
                    setCurrentUser(user);
                }

                @Override
                public void MessageError(String message) {}
            });
        }
    }

    @Override
    public void setCountDownFinish() {
        // Moves on to the next screen and finishes so that back does not return to the splash.
        startToAcitivity(LinkPageActivity.class);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the splash cannot be left early.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        //取消定时器
        openAppPresenters.countDown(0,0,false);
        super.onDestroy();
    }
}
