/*
 * Passes a new password to the caller-supplied Client together with the activity, and returns that
 * Client's text reply unchanged.
 */
package com.mivovex.creativebutton.model.mactivity;

import com.mivovex.creativebutton.presenters.net.Client;
import com.mivovex.creativebutton.view.activity.BaseActivity;

public class ResetPasswordModel {

    /**
     * 重置密码
     */
    public String resetPassword(BaseActivity activity,Client client,String password) {
        return client.resetPassword(activity, password);
    }
}
