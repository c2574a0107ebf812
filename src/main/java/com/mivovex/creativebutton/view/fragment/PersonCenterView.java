/*
 * Callbacks through which a presenter updates a person-center screen: login state, profile,
 * avatar, quit dialog and progress indicator.
 */
package com.mivovex.creativebutton.view.fragment;

import android.graphics.Bitmap;

import com.mivovex.creativebutton.model.bean.UserInfo;

public interface PersonCenterView {
    void notLoginViewState();
    void outloginRefresh();
    void noHead();
    void setPersonInfo(UserInfo u);
    void setPicture(Bitmap bitmap);
    void showQuitDialog();
    void showProgress();
    void progressDismiss();
}
