/*
 * Callbacks for the about screen's update-check results and its loading spinner.
 */
package com.mivovex.creativebutton.view.activity;

public interface AboutView {
    void showToast();

    void showDownloadDialog(String DownloadUrl, boolean isMandatory);

    void showEnquiryDialog(boolean isMandatory, String serverVersionName);

    void showLoadCircle();

    void canclLoadCircle();
}
