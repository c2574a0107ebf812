/*
 * Callbacks the phone-entry presenter uses to report validation, loading and request results.
 */
package com.mivovex.creativebutton.view.activity;

public interface WritePhoneView {

    void phoneIsNull();

    void closeInPut();

    void phoneIsWrong();

    void runLoading();

    void closeLoading();

    void requestSuccess(int index);

    void requestFail(String str);

}
