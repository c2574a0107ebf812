/*
 * A dialog with a text field and cancel and confirm buttons that reports its outcome through
 * IdeaConfirmListener. Cancel tells the listener and closes. Confirm hands over the trimmed text,
 * which may be empty, and leaves the dialog open, so closing after a confirm is up to the
 * listener. Focusing the field asks for the soft keyboard to stay visible, and each dismiss clears
 * the text.
 */
package com.mivovex.creativebutton.view.customview;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.view.activity.BaseActivity;

public class IdeaHoldDialog extends CustomDialog implements View.OnClickListener{

    private EditText et_ideaHold_think_content;
    private TextView tv_ideaHold_cancle,tv_ideaHold_sure;
    private IdeaConfirmListener ideaConfirmListener;

    /**
     * This constructor skips CustomDialog's init, so initView never runs and the views stay null.
     */
    protected IdeaHoldDialog(Context context) {
        super(context);
    }

    /**
     * The listener is stored after super returns and after initView has run; it is first needed in
     * onClick.
     */
    public IdeaHoldDialog(BaseActivity activity, int theme, IdeaConfirmListener ideaConfirmListener) {
        super(activity, theme);
            this.ideaConfirmListener=ideaConfirmListener;
    }


    @Override
    protected void initView() {
        setContentView(R.layout.dialog_idea_hold);
        et_ideaHold_think_content= (EditText) findViewById(R.id.dialog_idea_hold_talk);
        tv_ideaHold_cancle= (TextView) findViewById(R.id.dialog_idea_hold_cancel);
        tv_ideaHold_sure= (TextView) findViewById(R.id.dialog_idea_hold_sure);
        tv_ideaHold_sure.setOnClickListener(this);
        tv_ideaHold_cancle.setOnClickListener(this);
        et_ideaHold_think_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus does not change the mode back, so the mode set on first focus stays
                // on the window.
                if (hasFocus){
                    //获得焦点时始终显示软键盘
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dialog_idea_hold_cancel:
                // The listener hears about the cancel before the dialog closes.
                ideaConfirmListener.cancelHold();
                dismiss();
                break;
            case R.id.dialog_idea_hold_sure:
                    String str = et_ideaHold_think_content.getText().toString().trim();
                    // No length check is made here, and the dialog is not dismissed.
                    ideaConfirmListener.confirmHold(str);
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The text is cleared after closing, so the next show starts empty.
        et_ideaHold_think_content.setText("");
    }

    public interface IdeaConfirmListener {
        void confirmHold(String string);

        void cancelHold();
    }
}
