/*
 * Logs in with a mobile number and a verification code. Both buttons first check the number
 * against the same pattern. The code button starts a 60-second countdown that blocks resending,
 * then asks LoginPresenters for a code. The login button also requires a 6-character code before
 * calling login. The countdown is cancelled when the view is destroyed.
 */
package com.mivovex.creativebutton.view.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.presenters.pactivity.LoginPresenters;
import com.mivovex.creativebutton.util.SoftKeyboardUtils;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.V;

public class LoginMobileFragment extends BaseFragment implements View.OnClickListener {
	TextView tvMobileTxt, tvVerifyCode, btnVerifyCode, btnLoginMobile;
	LoginPresenters mLoginPresenters;
	private CountDownTimer timer;

	@SuppressLint("ValidFragment")
	public LoginMobileFragment(LoginPresenters model) {
		// The presenter is supplied only through this constructor; onClick uses it for both
		// requesting a code and logging in.
		mLoginPresenters = model;
	}

	public LoginMobileFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_login_mobile, null);
		tvMobileTxt = V.f(view, R.id.tv_login_mobile_txt);
		tvVerifyCode = V.f(view, R.id.tv_login_mobile_code);
		btnVerifyCode = V.f(view, R.id.login_mobile_code_btn);
		btnLoginMobile = V.f(view, R.id.tv_login_mobile_btn);
		btnVerifyCode.setOnClickListener(this);
		btnLoginMobile.setOnClickListener(this);
		return view;
	}

	@Override
	public void onDestroyView() {
		// Stops ticks from touching the button after the view is gone. Setting timer to null lets
		// startTimer create a fresh one later.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// Read once and used by both buttons.
		String mobile = tvMobileTxt.getText().toString();
		switch (v.getId()) {
			case R.id.login_mobile_code_btn:
				SoftKeyboardUtils.closeInPut(activity, Context.INPUT_METHOD_SERVICE);
				// The pattern needs exactly 11 digits: a 1, then a digit from 3 to 8, then nine
				// more digits. String.matches compares the whole string.
				if (mobile.matches("^1[3-8][0-9]{9}")) {
					// The countdown starts and the button is disabled before the request is made,
					// so repeated taps cannot send another request within 60 seconds.
					startTimer();
					btnVerifyCode.setClickable(false);
					// A non-empty returned string is shown to the user as a toast.
					String ret = mLoginPresenters.getPasscode(mobile, 5);
					if (!"".equals(ret)){
						ToastUtils.show(activity, ret, Toast.LENGTH_SHORT);
					}
				} else {
					ToastUtils.show(activity, activity.getString(R.string.common_error_mobile), Toast.LENGTH_SHORT);
				}
				break;
	
			case R.id.tv_login_mobile_btn:
				if (mobile.matches("^1[3-8][0-9]{9}")) {
					String code = tvVerifyCode.getText().toString();
					// The code is checked only for a length of exactly 6 characters.
					if (code.length() == 6)
						mLoginPresenters.login(mobile, code);
					else
						ToastUtils.show(activity, activity.getString(R.string.common_error_captcha), Toast.LENGTH_SHORT);
				} else
					ToastUtils.show(activity, activity.getString(R.string.common_error_mobile), Toast.LENGTH_SHORT);
				break;
			default:
				break;
		}
	}

	private void startTimer() {
		if (timer == null) {
			// The text is dimmed while the countdown runs and restored to red in
			// resetBtnVerifyCode.
			btnVerifyCode.setTextColor(activity.getResources().getColor(R.color.white_40a));
			// Runs for 60000 ms and ticks every 1000 ms. Integer division truncates the label, so
			// 59400 ms left shows "59秒后重发".
			timer = new CountDownTimer(60000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					btnVerifyCode.setText(millisUntilFinished / 1000 + "秒后重发");
				}

				@Override
				public void onFinish() {
					// The button becomes clickable again, and timer is cleared so the next valid
					// tap can start a new countdown.
					resetBtnVerifyCode();
					timer.cancel();
					timer = null;
				}
			};
			timer.start();
		}
	}

	private void resetBtnVerifyCode() {
		btnVerifyCode.setText(activity.getString(R.string.login_mobile_code_btn_txt));
		btnVerifyCode.setTextColor(activity.getResources().getColor(R.color.red));
		btnVerifyCode.setClickable(true);
	}
}
