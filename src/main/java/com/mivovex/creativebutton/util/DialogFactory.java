/*
 * Creates the app's custom dialogs: a layout resource id selects the CustomDialog subclass, each
 * built with the camera style. Every dialog except the share one is shown before it is returned,
 * so callers get a visible dialog. Confirm dialogs take a title and message instead of a layout id
 * and are also shown at once. Each new dialog replaces the one kept in the shared field.
 */
package com.mivovex.creativebutton.util;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.view.activity.BaseActivity;
import com.mivovex.creativebutton.view.customview.CityDialog;
import com.mivovex.creativebutton.view.customview.ConfirmDialog;
import com.mivovex.creativebutton.view.customview.CustomDialog;
import com.mivovex.creativebutton.view.customview.MessageDialog;
import com.mivovex.creativebutton.view.customview.PictureDialog;
import com.mivovex.creativebutton.view.customview.QuitDialog;
import com.mivovex.creativebutton.view.customview.SexDialog;
import com.mivovex.creativebutton.view.customview.ShareDialog;
import com.mivovex.creativebutton.view.customview.SimpleDialog;

/**
 * 获得各种Dialog
 *
 */
public class DialogFactory {
    private BaseActivity activity;
    /**
     * Holds only the latest dialog made by this factory; every call overwrites it.
     */
    private CustomDialog Customdialog;
    public final static int NOSHSRE = 1;
    public final static int SHSRE = 1;                                                             /* 含有分享体Dialog */
    public DialogFactory(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * LayoutId is compared with layout resources only to choose a class; the layout is not
     * inflated here.
     */
    public CustomDialog getCustomDialog(int LayoutId) {

        switch (LayoutId) {
            case R.layout.layout_quit_dialog:
                Customdialog = new QuitDialog(activity, R.style.camera);
                break;
            case R.layout.layout_camera_dialog:
                Customdialog = new PictureDialog(activity, R.style.camera);
                break;
            case R.layout.layout_share:                                                            /* 分享Dialog */
                Customdialog = new ShareDialog(activity, R.style.camera);
                break;
            case R.layout.layout_adress_dialog:
                Customdialog = new CityDialog(activity, R.style.camera);
                break;
            case R.layout.dialog_message:
                Customdialog = new MessageDialog(activity, R.style.camera);
                break;
            case R.layout.layout_sex_dialog:
                Customdialog = new SexDialog(activity, R.style.camera);
                break;
            case R.layout.simple_dialog:
                Customdialog = new SimpleDialog(activity, R.style.camera);
                break;
            // For an unlisted id no new dialog is made, so the field keeps whatever an earlier
            // call stored, and that is what gets shown and returned.
            default:
                break;
        }
        // The share dialog comes back unshown; the caller must call show on it.
        if (LayoutId != R.layout.layout_share) {                                                   /* 排除含有分享的三方体Dialog做其他操作 */
            Customdialog.show();
        }
        return Customdialog;
    }

    public CustomDialog getConfirmDialog(String msg) {
        // Delegates with an empty title.
        return getConfirmDialog("", msg);
    }

    public CustomDialog getConfirmDialog(String title, String msg) {
        Customdialog = new ConfirmDialog(activity, title, msg);
        Customdialog.show();
        return Customdialog;
    }
}
