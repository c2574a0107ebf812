/*
 * Reloads the screens when a broadcast with action "reload" arrives, compared ignoring case. It
 * fetches the activity list from SysApplication and calls reload on each activity in that list
 * that is not null.
 */
package com.mivovex.creativebutton.view.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mivovex.creativebutton.util.SysApplication;
import com.mivovex.creativebutton.view.activity.BaseActivity;

import java.util.List;

public class LoginReceiver extends BroadcastReceiver {
    public static final String ACTION_RELOAD = "reload";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equalsIgnoreCase(ACTION_RELOAD)) {
            intent.getBooleanExtra("islogin", false);
            intent.getIntExtra("fragment", -1);
            List<Activity> activityList = SysApplication.getInstance().findActivityList();
            for (Activity activity : activityList) {
                Log.d("LoginReceiver", "Activtiy类型 : " + activity);
                if (activity != null) {
                    // The cast sits inside the try. An activity that is not a BaseActivity, or
                    // whose reload throws, only prints a stack trace, and the loop goes on to the
                    // rest of the list.
                    try {
                        ((BaseActivity) activity).reload();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
