/*
 * Shows the installed version and offers three actions: going back, opening the agreement page in
 * RedirectActivity, and checking for an update through AboutPresenters. As the AboutView, it
 * answers the presenter in four ways: a toast when already up to date, an enquiry dialog, hand-off
 * to UpdateManager for the download, or a loading spinner. Every click, including the two
 * enquiry-dialog buttons, goes through one OnDoubleClickListener. The dialog field is shared
 * between showEnquiryDialog, which creates it, and that listener, which dismisses it.
 */
package com.mivovex.creativebutton.view.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.lisenter.OnDoubleClickListener;
import com.mivovex.creativebutton.model.constant.URLName;
import com.mivovex.creativebutton.presenters.pactivity.AboutPresenters;
import com.mivovex.creativebutton.util.DialogUtils;
import com.mivovex.creativebutton.util.UpdateManager;
import com.mivovex.creativebutton.util.V;

public class AboutActivity extends BaseActivity implements AboutView {

    private AboutPresenters aboutPresenters;
    private ImageView titlebar_left_IV;
    private TextView agreement_TV;
    private TextView versions_update_TV;
    private TextView versions_num_TV;
    /**
     * Filled once in initView from getVersion(); the update check calls getVersion() again instead
     * of reading this field.
     */
    private String versions_code;
    private TextView update_next_TV;
    private TextView update_now_TV;
    /**
     * Null until showEnquiryDialog runs; the listener's dialog cases only fire after that, because
     * their buttons live in the dialog's layout.
     */
    private Dialog dialog;
    private ImageView imageView;
    //防重复点击监听
    private OnDoubleClickListener onDoubleClickListener = new OnDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            // Ids from both the activity layout and the update dialog layout are handled here, so
            // this one listener can serve both.
            switch (v.getId()) {
                case R.id.about_return:
                    finish();
                    break;
                case R.id.versions_update:
                    // Passes the installed version string to the presenter's update check.
                    aboutPresenters.queryCanUpload(getVersion());
                    break;
                case R.id.about_agreement:
                    startToAcitivity(RedirectActivity.class, "url", URLName.getAgreementUrl());
                    break;
                case R.id.versions_update_dialog_next:
                    dialog.dismiss();
                    break;
                case R.id.versions_update_dialog_now:
                    // The enquiry dialog is dismissed before the presenter starts the update, so
                    // it does not stay on top of the download step.
                    dialog.dismiss();
                    aboutPresenters.upload();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // This activity is passed twice: as the context and as the AboutView implementation the
        // presenter can call back.
        aboutPresenters = new AboutPresenters(this, this);
        initView();
    }

    public void initView() {
        titlebar_left_IV = (ImageView) findViewById(R.id.about_return);
        agreement_TV = (TextView) findViewById(R.id.about_agreement);
        versions_update_TV = (TextView) findViewById(R.id.versions_update);
        versions_num_TV = (TextView) findViewById(R.id.versions_num);
        imageView = V.f(this,R.id.progress_about);
        versions_code = getVersion();
        // For example, if getVersion() returns 1.2.0 the label reads 当前版本号：V1.2.0.
        versions_num_TV.setText("当前版本号：V" + versions_code);
        // The dialog buttons are not wired here; showEnquiryDialog attaches them each time it
        // builds the dialog.
        setListener();
    }

    public void setListener() {
        versions_update_TV.setOnClickListener(onDoubleClickListener);
        titlebar_left_IV.setOnClickListener(onDoubleClickListener);
        agreement_TV.setOnClickListener(onDoubleClickListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.about, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes on back, then still lets the default key handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showDownloadDialog(String DownloadUrl, boolean isMandatory) {
        // Both paths hang off external storage plus the package name. For example, root
        // /storage/emulated/0 and package p give folder /storage/emulated/0/p and file
        // /storage/emulated/0/p/Button4Creative.apk.
        UpdateManager manager = new UpdateManager(this, DownloadUrl, Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getPackageName(), Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getPackageName() + "/" + "Button4Creative.apk");
        manager.showDownloadDialog(isMandatory);
    }

    @Override
    public void showEnquiryDialog(boolean isMandatory, String serverVersionName) {
        dialog = DialogUtils.getDialog(this, R.layout.layout_versions_update_dialog);
        update_next_TV = (TextView) dialog.findViewById(R.id.versions_update_dialog_next);
        update_now_TV = (TextView) dialog.findViewById(R.id.versions_update_dialog_now);
        TextView update_hint = (TextView) dialog.findViewById(R.id.versions_update_dialog_hint);
        TextView line = (TextView) dialog.findViewById(R.id.versions_update_dialog_line);
        // A mandatory update hides the "next time" button and its divider and makes the dialog
        // non-cancelable, so the only way out is updating. The hint ends with must_update instead
        // of please_update.
        if (isMandatory) {
            update_next_TV.setVisibility(View.GONE);
            dialog.setCancelable(false);
            line.setVisibility(View.GONE);
            update_hint.setText(getResources().getString(R.string.button_creative_update_to) + serverVersionName + getResources().getString(R.string.must_update));
        } else {
            update_hint.setText(getResources().getString(R.string.button_creative_update_to) + serverVersionName + getResources().getString(R.string.please_update));
        }
        dialog.show();
        // The listeners are attached after show(); both buttons route to the shared listener's
        // dialog cases.
        update_next_TV.setOnClickListener(onDoubleClickListener);
        update_now_TV.setOnClickListener(onDoubleClickListener);
    }

    @Override
    public void showToast() {
        Toast.makeText(this, getResources().getString(R.string.versions_is_newest), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoadCircle() {
        // Uses the base class spinner helper on the progress_about image.
        progressShow(imageView);
    }

    @Override
    public void canclLoadCircle() {
        progressCancle(imageView);
    }
}
