/*
 * Lets the user pick a sex from two rows; each row calls its matching onSexDialogClickListener
 * method and then dismisses. Only the (BaseActivity, int) constructor is public; the other two are
 * protected and pass straight to the superclass.
 */
package com.mivovex.creativebutton.view.customview;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.view.activity.BaseActivity;

public class SexDialog extends CustomDialog {

    private LinearLayout man_LL;
    private LinearLayout woman_LL;

    private onSexDialogClickListener dialogClickListener;

    protected SexDialog(Context context) {
        super(context);
    }

    public SexDialog(BaseActivity activity, int theme) {
        super(activity, theme);
    }

    protected SexDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Set this before either row can be tapped, since both click handlers call it without a null
     * check.
     */
    public void setOnSexDialogClickListener(onSexDialogClickListener dialogClickListener) {
        this.dialogClickListener = dialogClickListener;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.layout_sex_dialog);
        man_LL = (LinearLayout) findViewById(R.id.man);
        woman_LL = (LinearLayout) findViewById(R.id.woman);

        man_LL.setOnClickListener(new onSexDialogManClickListener());
        woman_LL.setOnClickListener(new onSexDialogWomanClick());
    }

    public interface onSexDialogClickListener {
        public void onManClick();

        public void onWomanClick();
    }

    private class onSexDialogManClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            // The callback runs first and then the dialog closes; the woman row follows the same
            // order.
            dialogClickListener.onManClick();
            dismiss();
        }

    }

    private class onSexDialogWomanClick implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            dialogClickListener.onWomanClick();
            dismiss();
        }

    }

}
