/*
 * A dialog that asks for one custom entry. Confirm with non-blank input passes the trimmed text to
 * the listener and closes, confirm with blank input shows a toast and stays open, and cancel
 * closes. The input is cleared after every button tap and again on each dismiss, so the dialog
 * reopens empty.
 */
package com.mivovex.creativebutton.view.customview;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.view.activity.BaseActivity;

/**
 * 自定义元素dialog
 */
public class IdeaCustomDialog extends CustomDialog implements View.OnClickListener{
    private EditText et;
    private TextView tv_cancel,tv_affirm;
    protected onIdeaCustomDialogAffirmClickListener listener;
    /**
     * Holds the same activity as CustomDialog's protected field, but is only assigned after super
     * returns, so onClick can use it and initView cannot.
     */
    private BaseActivity activity;

    public IdeaCustomDialog(BaseActivity activity, int theme, onIdeaCustomDialogAffirmClickListener listener) {
        super(activity, theme);
        this.activity=activity;
        // Assigned after CustomDialog has already run initView, which does not need it.
        this.listener=listener;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dialog_idea_custom);
        et= (EditText) findViewById(R.id.idea_custom_edittext);
        tv_cancel= (TextView) findViewById(R.id.idea_custom_cancel);
        tv_affirm= (TextView) findViewById(R.id.idea_custom_affirm);
        tv_cancel.setOnClickListener(this);
        tv_affirm.setOnClickListener(this);
    }


    @Override
    public void show() {
        super.show();

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing after super.dismiss resets the field for the next time the dialog is shown.
        et.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.idea_custom_cancel:
                // Dialog.cancel also dismisses, so this reaches the overridden dismiss and clears
                // the input.
                cancel();
                break;
            case R.id.idea_custom_affirm:
                String customValue = et.getText().toString().trim();
                // Whitespace alone counts as empty: "  " trims to length 0 and shows the prompt
                // instead of calling the listener.
                if (customValue.length()==0){
                    ToastUtils.show(activity,"请输入自定义元素",0);
                }else{
                    listener.onAffirmClick(customValue);//回传
                    cancel();
                }
                break;
        }
        // This runs after every tap, including a rejected blank entry.
        et.setText("");
    }


    /**
     * Sets the hint shown while the field is empty; any typed text is left alone.
     */
    public void setEditText(String string) {
        et.setHint(string);
    }

    public interface onIdeaCustomDialogAffirmClickListener {
        public void onAffirmClick(String customValue);
    }
}
