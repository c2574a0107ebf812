/*
 * Handles Rong push events. When a notification arrives it refreshes the notice status through
 * App. When a notification is tapped it opens IndexActivity with 2 as the second argument. Both
 * callbacks return false.
 */
package com.mivovex.creativebutton.view.receiver;

import android.content.Context;

import com.mivovex.creativebutton.App;
import com.mivovex.creativebutton.view.activity.IndexActivity;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

public class RongNotificationReceiver extends PushMessageReceiver {
    @Override
    public boolean onNotificationMessageArrived(Context context, PushNotificationMessage pushNotificationMessage) {
        //收到状态消息提示
        App.loadNoticeStatus();

        return false;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushNotificationMessage pushNotificationMessage) {
        IndexActivity.start(context, 2);
        return false;
    }
}
