/*
 * A password-reset screen: the user types a new password twice and taps the reset button, and the
 * two trimmed values go to a presenter. That presenter is built with this activity as its
 * ResetPasswordView, so results come back through the callbacks below. Those callbacks show short
 * toasts, hide the keyboard, start or stop a loading animation on an ImageView, or, on success,
 * open the login screen and close this one.
 */
package com.mivovex.creativebutton.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.presenters.pactivity.ResetPasswordPresenters;
import com.mivovex.creativebutton.util.SoftKeyboardUtils;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.V;

/**
 * 密碼重置
 *
 */

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener, ResetPasswordView {


    private ImageView IV_return, IV_btn, imageView;
    private EditText ET_first_password, ET_second_password;
    private String newPassword;
    private String confirmPassword;
    private ResetPasswordPresenters resetPasswordPresenters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        initView();
        // The presenter is created after initView, so the fields it reports on through the
        // callbacks already exist.
        resetPasswordPresenters = new ResetPasswordPresenters(this);


    }

    /**
     * 宣告
     */
    private void initView() {
        IV_return = (ImageView) findViewById(R.id.reset_return);
        IV_btn = (ImageView) findViewById(R.id.reset_btn);
        // This image view hosts the loading animation that runLoading starts and closeLoading
        // stops.
        imageView = V.f(this, R.id.progress_reset_password);
        ET_first_password = (EditText) findViewById(R.id.first_password);
        ET_second_password = (EditText) findViewById(R.id.second_password);

        IV_btn.setOnClickListener(this);
        IV_return.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_return:
                finish();
                break;
            case R.id.reset_btn:
                // Leading and trailing spaces are dropped before the presenter sees the values, so
                // " abc " and "abc" are passed the same way.
                newPassword = ET_first_password.getText().toString().trim();
                confirmPassword = ET_second_password.getText().toString().trim();
                resetPasswordPresenters.resetPassword(this, newPassword, confirmPassword);

                break;
        }
    }

    @Override
    public void closeInPut() {
        // Hides the soft keyboard first. Each field is then made unfocusable, which drops its
        // focus, and made focusable again so the user can tap back into it.
        SoftKeyboardUtils.closeInPut(this, INPUT_METHOD_SERVICE);
        ET_first_password.setFocusable(false);
        ET_first_password.setFocusableInTouchMode(false);
        ET_second_password.setFocusable(false);
        ET_second_password.setFocusableInTouchMode(false);
        ET_first_password.setFocusable(true);
        ET_first_password.setFocusableInTouchMode(true);
        ET_second_password.setFocusable(true);
        ET_second_password.setFocusableInTouchMode(true);
    }

    @Override
    public void notEnough() {
        ToastUtils.show(this, getString(R.string.common_pwd_too_short), Toast.LENGTH_SHORT);
    }

    @Override
    public void notSame() {
        ToastUtils.show(this, getString(R.string.error_pwds_not_equal), Toast.LENGTH_SHORT);
    }

    @Override
    public void runLoading() {
        //loading動畫啟動
        progressShow(imageView);
    }

    @Override
    public void closeLoading() {
        // Stops the animation that runLoading started on the same image view.
        progressCancle(imageView);
    }

    @Override
    public void request_success() {

        // This activity is finished, so it does not stay on the back stack under the login screen,
        // which gets the "reset" flag.
        ToastUtils.show(this, "重置成功", Toast.LENGTH_SHORT);
        startActivity(new Intent(this, LoginActivity.class).putExtra("reset", true));
        finish();
    }

    @Override
    public void request_fail(String responseStr) {

        // The failure text is shown as given, with no local wording added.
        ToastUtils.show(this, responseStr, Toast.LENGTH_SHORT);
    }

    /**
     * 新密碼空白
     *
     * @param message
     */
    @Override
    public void newPasswordEmpty(String message) {
        ToastUtils.show(this, message, Toast.LENGTH_SHORT);
    }
}
