/*
 * View callback that the WeChat login presenter uses to report a failed request.
 */
package com.mivovex.creativebutton.wxapi;

public interface WXEntryView {

    public void requestFail();
}
