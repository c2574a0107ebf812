/*
 * Offers two choices, by self or by user, and reports the chosen one through the
 * ChoiceModelLisenter given to the constructor. Both layout rows share one click handler that
 * calls the matching callback and then dismisses the dialog.
 */
package com.mivovex.creativebutton.view.customview;

import android.view.View;
import android.widget.LinearLayout;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.view.activity.BaseActivity;

public class ProductModeDialog extends CustomDialog implements View.OnClickListener {

    private LinearLayout tv_model_by_self;
    private LinearLayout tv_model_by_user;

    private ChoiceModelLisenter choiceModelLisenter;
    
    public ProductModeDialog(BaseActivity activity, int theme,
                             ChoiceModelLisenter choiceModelLisenter) {
        super(activity, theme);
        // The listener is required at construction and is used without a null check in onClick.
        this.choiceModelLisenter = choiceModelLisenter;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.layout_product_mode_dialog);

        tv_model_by_self = (LinearLayout) findViewById(R.id.model_by_self);
        tv_model_by_user = (LinearLayout) findViewById(R.id.model_by_user);

        tv_model_by_self.setOnClickListener(this);
        tv_model_by_user.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; any other id is ignored and leaves the dialog open.
        switch (v.getId()) {
            case R.id.model_by_self:
                choiceModelLisenter.ChoiceBySelf();
                dismiss();
                break;

            case R.id.model_by_user:
                choiceModelLisenter.ChoiceByUser();
                dismiss();
                break;

            default:
                break;
        }
    }

    public interface ChoiceModelLisenter {
        public void ChoiceBySelf();

        public void ChoiceByUser();
    }
}
