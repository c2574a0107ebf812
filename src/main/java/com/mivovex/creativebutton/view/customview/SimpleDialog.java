/*
 * Input dialog with a title, one edit field, cancel and confirm buttons, an eye toggle for
 * password visibility and two clear buttons. initView binds the views and listeners, and the
 * dialog watches its own edit field to show the clear button that fits the current mode. Confirm
 * hands the trimmed text and trigger_view_id to the registered listener, while cancel dismisses
 * the dialog.
 */
package com.mivovex.creativebutton.view.customview;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.view.activity.BaseActivity;

public class SimpleDialog extends CustomDialog implements TextWatcher {

    private TextView dialog_title, dialog_cancel, dialog_affirm;
    private EditText dialog_edit;
    private ImageView dialog_eye, dialog_clear, dialog_clear_password;
    /**
     * Tracks the eye toggle; it starts false, so the first tap reveals the text.
     */
    private boolean passwordIsVisible = false;

    /**
     * May stay null, in which case the confirm button does nothing.
     */
    protected onSimpleDialogAffirmClickListener dialogAffirmClickListener;

    protected SimpleDialog(Context context) {
        super(context);
    }

    protected SimpleDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public SimpleDialog(BaseActivity context, int trigger_view_id) {
        super(context, trigger_view_id);
    }

    /**
     * Every view field stays null until this runs, so the getters, setDialogTitle and
     * setEditFilters all depend on it having run first.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.simple_dialog);

        dialog_title = (TextView) findViewById(R.id.dialog_title);
        dialog_edit = (EditText) findViewById(R.id.dialog_edit);
        dialog_cancel = (TextView) findViewById(R.id.dialog_cancel);
        dialog_affirm = (TextView) findViewById(R.id.dialog_affirm);
        dialog_eye = (ImageView) findViewById(R.id.user_info_ispassword);
        dialog_clear = (ImageView) findViewById(R.id.user_info_clear);
        dialog_clear_password = (ImageView) findViewById(R.id.user_info_clear_password);

        dialog_cancel.setOnClickListener(new DialogCancelClick());
        dialog_affirm.setOnClickListener(new DialogAffirmClick());
        dialog_eye.setOnClickListener(new DialogEyeClick());
        // Both clear buttons share one behaviour: emptying the edit field.
        dialog_clear.setOnClickListener(new DialogClearClick());
        dialog_clear_password.setOnClickListener(new DialogClearClick());
        // Registering the dialog as watcher makes afterTextChanged run on every edit, including
        // the empty text set by a clear button.
        dialog_edit.addTextChangedListener(this);

    }

    public ImageView getDialog_eye() {
        return dialog_eye;
    }

    public ImageView getDialog_clear() {
        return dialog_clear;
    }

    public TextView getDialog_title() {
        return dialog_title;
    }

    public EditText getDialog_edit() {
        return dialog_edit;
    }

    public TextView getDialog_cancel() {
        return dialog_cancel;
    }

    public TextView getDialog_affirm() {
        return dialog_affirm;
    }


    @Override
    public void setDialogTitle(String title) {
        dialog_title.setText(title);
    }

    public void setEditFilters(InputFilter[] filters) {
        dialog_edit.setFilters(filters);
    }

    public String getData() {
        return null;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    /**
     * A visible eye icon means password mode, so the password-styled clear button is used;
     * otherwise the plain one is. Example: a focused field holding "ab" with the eye hidden shows
     * dialog_clear, and clearing it to "" hides that button again. Only the button for the current
     * mode is changed; the other keeps its visibility.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        // The clear button needs both non-empty text and focus, and this is only rechecked on text
        // changes, not on focus changes.
        if (dialog_edit.getText().length() != 0 && dialog_edit.hasFocus()) {
            if (dialog_eye.getVisibility() == View.VISIBLE) {
                dialog_clear_password.setVisibility(View.VISIBLE);
            } else
                dialog_clear.setVisibility(View.VISIBLE);
        } else {
            if (dialog_eye.getVisibility() == View.VISIBLE) {
                dialog_clear_password.setVisibility(View.GONE);
            } else
                dialog_clear.setVisibility(View.GONE);
        }
    }

    private class DialogCancelClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    }

    /**
     * The dialog stays open after confirm unless something else dismisses it.
     */
    private class DialogAffirmClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if(dialogAffirmClickListener != null){
                // Surrounding spaces are trimmed, so "  abc " arrives as "abc" and all-space input
                // arrives as "".
                dialogAffirmClickListener.onAffirmClick(trigger_view_id, dialog_edit.getText().toString().trim());
            }
        }
    }

    private class DialogEyeClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!passwordIsVisible) {
                // The visible-password variation shows the characters as plain text.
                dialog_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                dialog_eye.setImageResource(R.drawable.eye);
                passwordIsVisible = true;
                // Changing the input type can reset the cursor, so it is put back at the end of
                // the text.
                dialog_edit.setSelection(dialog_edit.getText().length());
            } else {
                dialog_eye.setImageResource(R.drawable.eye_close);
                // Hiding uses the text class combined with the password variation; the visible
                // branch combines it with the visible-password variation.
                dialog_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordIsVisible = false;
                dialog_edit.setSelection(dialog_edit.getText().length());
            }
            dialog_eye.setOnClickListener(new DialogEyeClick());
        }
    }

    private class DialogClearClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Setting empty text triggers afterTextChanged, which hides the clear button for the
            // current mode.
            dialog_edit.setText("");
        }
    }

    public void setOnSimpleDialogAffirmClickListener(onSimpleDialogAffirmClickListener dialogAffirmClickListener){
        this.dialogAffirmClickListener = dialogAffirmClickListener;
    }

    /**
     * Callback for the confirm button; it receives the dialog's trigger_view_id and the trimmed
     * field text.
     */
    public interface onSimpleDialogAffirmClickListener{
        void onAffirmClick(int trigger_view_id, String data);
    }
}
