package com.mivovex.creativebutton;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.mivovex.creativebutton.model.constant.URLName;
import com.mivovex.creativebutton.presenters.net.HttpEngine;
import com.mivovex.creativebutton.presenters.net.OKClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;
import org.json.JSONException;

import io.rong.imkit.RongIM;

/**
 * The application: sets up the image loader, the chat client and the shared notice state.
 */
public class App extends Application {

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CreativeContext.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // the chat client lives in the main process only
        if (getPackageName().equals(getCurProcessName(this))) {
            RongIM.init(this);
        }
    }

    /**
     * Asks the server for the unread notices of each type and keeps their sum in CreativeContext,
     * which IndexActivity's timer shows as the badge. Logged out there is nothing to ask.
     */
    public static void loadNoticeStatus() {
        if (instance == null || HttpEngine.getInstance().getAccess_Token(instance).length() == 0) {
            return;
        }
        OKClient.getInstance().getRequest(URLName.getNoticeTypesApiUrl(), instance, new OKClient.RequestCallback() {
            @Override
            public void Success(String result) {
                try {
                    JSONArray types = new JSONArray(result);
                    int unread = 0;
                    for (int i = 0; i < types.length(); i++) {
                        unread += types.getJSONObject(i).getInt("Count");
                    }
                    CreativeContext.setInternalUnreadNotice(unread);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void MessageError(String err) {}

            @Override
            public void Error() {}

            @Override
            public void Invalid() {}
        });
    }

    /**
     * The name of the process this code runs in, or null when it is not found.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }
}
