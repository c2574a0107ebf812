/*
 * Shows a dialog for entering an SMS verification code for a displayed phone number, with a
 * 60-second resend countdown. initView inflates the layout, wires the three buttons and registers
 * an SMS content observer that is given the code field, then shows the dialog and starts the
 * timer. The replay button only acts once the countdown has finished; it then restarts the
 * countdown and asks the listener to resend. The affirm button hands the trigger view id, phone
 * and code to the listener, and dismissing releases the timer and observer.
 */
package com.mivovex.creativebutton.view.customview;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.util.SmsContent;
import com.mivovex.creativebutton.view.activity.BaseActivity;

public class MessageDialog extends CustomDialog {

    private TextView dialog_message_phone;
    private EditText dialog_message_edit;
    private TextView dialog_message_replay;
    private TextView dialog_message_affirm;
    private TextView dialog_message_cancel;

    /**
     * The running countdown, or null when none is running; onFinish, the cancel button and dismiss
     * all reset it to null.
     */
    private CountDownTimer count;

    /**
     * Observer on the SMS provider, kept so the dismiss listener can unregister the same instance
     * it registered.
     */
    private SmsContent content;

    private onMessageDialogClickListener messageDialogClickListener;

    public EditText getDialog_message_edit() {
        return dialog_message_edit;
    }

    public MessageDialog(BaseActivity activity, int theme) {
        super(activity, theme);
    }

    public void setOnMessageDialogClickListener(
            onMessageDialogClickListener messageDialogClickListener) {
        this.messageDialogClickListener = messageDialogClickListener;
    }

    /**
     * Call only after initView, since the phone TextView is looked up there.
     */
    public void setPhoneNum(String user_phone) {
        dialog_message_phone.setText(user_phone);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dialog_message);
        dialog_message_phone = (TextView) findViewById(R.id.dialog_message_phone);
        dialog_message_edit = (EditText) findViewById(R.id.dialog_messgae_edit);
        dialog_message_replay = (TextView) findViewById(R.id.dialog_message_replay);
        dialog_message_affirm = (TextView) findViewById(R.id.dialog_message_sure);
        dialog_message_cancel = (TextView) findViewById(R.id.dialog_message_cancel);

        dialog_message_replay.setOnClickListener(new MessageDialogReplayClick());
        dialog_message_cancel.setOnClickListener(new MessageDialogCancelClick());
        dialog_message_affirm.setOnClickListener(new MessageDialogAffirmClick());

        // Runs on every dismiss, whichever button or back press caused it, so neither the timer
        // nor the observer keeps running for a closed dialog.
        setOnDismissListener(new OnDismissListener() {// 注册dialog的dismiss监听

            @Override
            public void onDismiss(DialogInterface arg0) {
                if (count != null) {
                    count.cancel();
                    count = null;
                }
                if (content != null) {
                    activity.getContentResolver().unregisterContentObserver(content);
                    content = null;
                }
            }
        });

        content = new SmsContent(activity, new Handler(),dialog_message_edit);
        // notifyForDescendants is true, so changes under any child URI of the SMS provider also
        // reach the observer.
        activity.getContentResolver().registerContentObserver(
                Uri.parse("content://sms/"), true, content);

        // The dialog shows itself at the end of initView, and the countdown starts right after.
        show();
        startTimer();
    }

    private void startTimer() {
        // Ticks once a second for 60 seconds; 42300 ms left shows 42 because of integer division.
        count = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                dialog_message_replay.setText("重新接收短信大概需要"
                        + millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {

                // The replay click compares against this exact text, so changing it here means
                // changing it there too.
                dialog_message_replay.setText("重新获取短信");
                count.cancel();
                count = null;
            }
        };
        count.start();
    }

    public interface onMessageDialogClickListener {
        public void ReplayClick(String phone);

        public void AffirmClick(int trigger_view_id, String phone, String code);
    }

    /**
     * Calls the listener with no null check, so setOnMessageDialogClickListener must come before
     * the user can tap.
     */
    private class MessageDialogAffirmClick implements android.view.View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            messageDialogClickListener.AffirmClick(MessageDialog.this.trigger_view_id,
                    dialog_message_phone.getText().toString().trim(),
                    dialog_message_edit.getText().toString().trim());
        }
    }

    private class MessageDialogCancelClick implements android.view.View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            if (count != null) {
                count.cancel();
                count = null;
            }
            dismiss();
        }
    }

    private class MessageDialogReplayClick implements android.view.View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            // While the countdown runs, the label shows the remaining seconds, so taps during that
            // time do nothing.
            if (dialog_message_replay.getText().equals("重新获取短信")) {
                startTimer();
                messageDialogClickListener.ReplayClick(dialog_message_phone.getText().toString()
                        .trim());
            }
        }

    }
}
