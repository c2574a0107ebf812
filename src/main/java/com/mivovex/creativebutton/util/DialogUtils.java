/*
 * Builds dialogs without a title bar, 80% of the screen width and with a transparent window
 * background. An instance manages a share panel in a fixed order: the constructor builds the
 * dialog from a layout id, initShareDiaLog finds the share icons and wires clicks, setData creates
 * the ShareUtils used by those clicks, and show or dismiss toggle it. onClick passes the tapped
 * icon's id to ShareUtils and then closes the dialog. The static getDialog builds the same kind of
 * dialog for other layouts.
 */
package com.mivovex.creativebutton.util;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.bean.ShareInfo;
import com.mivovex.creativebutton.view.activity.BaseActivity;

/**
 * 生成自定义Dialog管理类(暂时只有分享Dialog)
 */
public class DialogUtils implements View.OnClickListener {
    /**
     * Set by initShareDiaLog, not by the constructor, so setData and onClick depend on that call
     * coming first.
     */
    private BaseActivity activity;
    /**
     * Per instance, so each DialogUtils shows and dismisses only its own dialog.
     */
    private Dialog share_dialog;
    private ImageView wetchat_IV, friend_IV, qqzone_IV, iv_Sina;
    private LinearLayout main_share_LL;
    private ShareUtils shareUtils;
    SharedPreferences preferences;


    /**
     * id is the layout resource set as the dialog's content.
     */
    public DialogUtils(BaseActivity activity, int id) {
        share_dialog = new Dialog(activity, R.style.camera);
        initDialog(activity, share_dialog, id);
    }

    public void initShareDiaLog(BaseActivity activity) {
        this.activity = activity;
        // Lookups work only because the constructor already set the content view; the layout must
        // contain main_share, friend, wetchat and sina.
        main_share_LL = (LinearLayout) share_dialog.findViewById(R.id.main_share);
        friend_IV = (ImageView) main_share_LL.findViewById(R.id.friend);
        wetchat_IV = (ImageView) main_share_LL.findViewById(R.id.wetchat);
        iv_Sina = V.f(main_share_LL, R.id.sina);

        friend_IV.setOnClickListener(this);
        wetchat_IV.setOnClickListener(this);
        iv_Sina.setOnClickListener(this);
    }

    public void show(int id, int style) {
        share_dialog.show();
    }

    /**
     * 分享数据设置
     * @param shareInfo 分享信息
     */
    public void setData(ShareInfo shareInfo) {
        // Must run before any icon is tapped, because onClick calls shareInit on this object.
        shareUtils = new ShareUtils(activity, shareInfo);
    }

    public void dismiss() {
        share_dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wetchat:
                shareUtils.shareInit(activity, R.id.wetchat);
                break;
            case R.id.friend:
                shareUtils.shareInit(activity, R.id.friend);
                break;
            case R.id.sina:
                shareUtils.shareInit(activity, R.id.sina);
                break;
        }
        // Runs after every click, so the panel closes even for an id not listed above.
        share_dialog.dismiss();
    }

    /**
     * Returns the dialog unshown; the caller shows it.
     */
    public static Dialog getDialog(BaseActivity activity, int resId) {
        Dialog dialog = new Dialog(activity, R.style.camera);
        initDialog(activity, dialog, resId);
        return dialog;
    }

    private static void initDialog(BaseActivity activity, Dialog dialog, int resId) {
        // Android requires the no-title feature to be requested before setContentView, so these
        // two calls must stay in this order.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(resId);
        Window dialogWindow = dialog.getWindow();
        WindowManager m = activity.getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Example: a display 1080 px wide gives a dialog width of (int) 864.0 = 864 px; the height
        // is left unchanged.
        p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        dialogWindow.setAttributes(p);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
}
