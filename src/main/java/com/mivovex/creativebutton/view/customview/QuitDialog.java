/*
 * Asks the user to confirm quitting: affirm calls the listener's AffirmClick and then dismisses,
 * while cancel only dismisses. The listener comes from setOnQuitDialogClickListener and must be
 * set before affirm is tapped, since it is called without a null check.
 */
package com.mivovex.creativebutton.view.customview;

import android.view.View;
import android.widget.TextView;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.view.activity.BaseActivity;

public class QuitDialog extends CustomDialog {

    private TextView affirm_TV;
    private TextView cancel_TV;

    private onQuitDialogClickListener quitDialogClickListener;

    public QuitDialog(BaseActivity activity, int theme) {
        super(activity, theme);
    }

    public void setOnQuitDialogClickListener(
            onQuitDialogClickListener quitDialogClickListener) {
        this.quitDialogClickListener = quitDialogClickListener;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.layout_quit_dialog);
        affirm_TV = (TextView) findViewById(R.id.quit_dialog_affirm);
        cancel_TV = (TextView) findViewById(R.id.quit_dialog_cancel);

        affirm_TV.setOnClickListener(new QuitDialogAffirmClickListener());
        cancel_TV.setOnClickListener(new QuitDialogCancelClickListener());
    }

    public interface onQuitDialogClickListener {
        public void AffirmClick();
    }

    private class QuitDialogAffirmClickListener implements
            View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            // The callback runs before dismiss, so it sees the dialog still showing.
            quitDialogClickListener.AffirmClick();
            dismiss();
        }

    }

    private class QuitDialogCancelClickListener implements
            View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            // No listener call here, so the caller learns nothing of a cancel through
            // onQuitDialogClickListener.
            dismiss();
        }

    }

}
