package com.mivovex.creativebutton.view.activity;

/**
 * Callbacks the index presenter uses to drive the home screen.
 */
public interface IndexView {
    public void showEnquiryDialog(boolean isMandatory,String serverVersionName);
    public void showDownloadDialog(String DownloadUrl, boolean isMandatory);
    public void setNoticeCircle(int count);
}
