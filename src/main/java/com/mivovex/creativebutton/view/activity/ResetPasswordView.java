/*
 * Callbacks a reset-password screen implements so its presenter can report validation messages,
 * keyboard dismissal, loading start and stop, and success or failure.
 */
package com.mivovex.creativebutton.view.activity;

public interface ResetPasswordView {


    void closeInPut();

    /**
     * 密碼太短
     */
    void notEnough();

    /**
     * 密碼不同
     */
    void notSame();

    /**
     * loading動畫啟動
     */
    void runLoading();

    void closeLoading();

    /**
     * 請求成功
     */
    void request_success();

    /**
     * 請求失敗
     *
     * @param responseStr
     */
    void request_fail(String responseStr);

    /**
     * 新密碼空白
     *
     * @param message
     */
   void newPasswordEmpty(String message);
}
