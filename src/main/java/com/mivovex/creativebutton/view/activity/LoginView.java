/*
 * Callbacks the login presenter uses to drive the screen: the keyboard, the loading indicator,
 * messages, and navigation after a login succeeds or fails.
 */
package com.mivovex.creativebutton.view.activity;

/**
 * 登录界面的接口
 */
public interface LoginView {
    void closeInPut();//关闭键盘
    public void showErrorMsg(String msg);
    public void runLoading();
    public void closeLoading();
    public void request_success();
    public void request_fail();
    public void request_fail(String msg);
    public void goIndex();
    void toastPerfection();
    public void gotoIdent(String phone);
    public void gotoWritePhone();


}
