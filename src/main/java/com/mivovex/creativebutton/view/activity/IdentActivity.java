package com.mivovex.creativebutton.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.presenters.pactivity.IdentPresenters;
import com.mivovex.creativebutton.util.SmsContent;
import com.mivovex.creativebutton.util.SoftKeyboardUtils;
import com.mivovex.creativebutton.util.SysApplication;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.V;

@SuppressLint("HandlerLeak")
public class IdentActivity extends BaseActivity implements OnClickListener,
		IdentView {
	private ImageView IV_return;
	private TextView TV_phone_start;
	private TextView TV_phone_mid;
	private TextView TV_phone_end;
	private TextView TV_countDown;
	private TextView TV_get_message;
	private TextView TV_get_min;
	private ImageView IV_go;
	private EditText ET_ident;

	private String phoneNum;
	private int index;
	private IdentPresenters identPresenters;
	private ImageView imageView;
	private String ident;
	private SmsContent content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addRActivity(this);
		setContentView(R.layout.activity_ident);
		initView();
		identPresenters = new IdentPresenters(this, this);
		// initView must run first, because it reads phoneNum from the intent and the presenter
		// receives it here.
		identPresenters.setPhoneNum(phoneNum);
		// The arguments are 60000 ms and 1000 ms, a one-minute countdown in one-second steps; the
		// flag is true here and false in onDestroy.
		identPresenters.countDown(60000, 1000, true);
		// The observer receives the code input field and a Handler created on the main thread.
		content = new SmsContent(this, new Handler(), ET_ident);
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, content);
	}

	private void initView() {
		Intent intent = getIntent();
		phoneNum = intent.getStringExtra("phone");
		// index defaults to 0 when the extra is absent, and it is only forwarded to the presenter.
		index = intent.getIntExtra("index", 0);
		IV_return = (ImageView) findViewById(R.id.write_phone_return);
		TV_phone_start = (TextView) findViewById(R.id.start_phone);
		TV_phone_mid = (TextView) findViewById(R.id.mid);
		TV_phone_end = (TextView) findViewById(R.id.end_phone_num);
		TV_countDown = (TextView) findViewById(R.id.r_get_time);
		IV_go = (ImageView) findViewById(R.id.write_phone_btn);
		TV_get_message = (TextView) findViewById(R.id.r_get_message);
		TV_get_min = (TextView) findViewById(R.id.r_get_min);
		ET_ident = (EditText) findViewById(R.id.ident_message);
		imageView = V.f(this, R.id.progress_indent);
		IV_go.setOnClickListener(this);
		IV_return.setOnClickListener(this);
		TV_countDown.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.write_phone_return:
			finish();
			break;
		case R.id.r_get_time:
			// The presenter receives the label exactly as shown, either countdown text or resend
			// text, rather than a flag.
			String countDown_str = TV_countDown.getText().toString().trim();
			identPresenters.reGetMessage(countDown_str, phoneNum, index);
			break;
		case R.id.write_phone_btn:
			// The trimmed code is checked by the presenter together with the phone number and
			// index.
			ident = ET_ident.getText().toString().trim();
			identPresenters.checkMessage(ident, phoneNum, index);
			break;
		default:
			break;
		}
	}

	@Override
	public void setPhoneNum(String start, String mid, String end) {
		TV_phone_start.setText(start);
		TV_phone_mid.setText(mid);
		TV_phone_end.setText(end);
	}

	@Override
	public void setCountDown(String time) {
		TV_countDown.setText(time);
	}

	@Override
	public void setCountDownFinish() {
		// Turns the countdown label into an underlined resend link; 8 is View.GONE, which hides
		// the two helper labels until changeCountDownText shows them again.
		TV_countDown.setText("重新获取短信");
		TV_countDown.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		TV_countDown.getPaint().setAntiAlias(true);
		TV_get_message.setVisibility(8);
		TV_get_min.setVisibility(8);
	}

	@Override
	public void notEnough() {
		ToastUtils.show(this, getString(R.string.common_error_captcha),
				Toast.LENGTH_SHORT);

	}

	@Override
	public void closeInPut() {
		SoftKeyboardUtils.closeInPut(this, Context.INPUT_METHOD_SERVICE);
		// Switching focusability off and back on removes focus from the field while leaving it
		// tappable.
		ET_ident.setFocusable(false);
		ET_ident.setFocusableInTouchMode(false);
		ET_ident.setFocusable(true);
		ET_ident.setFocusableInTouchMode(true);
	}

	@Override
	public void runLoading() {
		progressShow(imageView);
	}

	@Override
	public void closeLoading() {
		progressCancle(imageView);
	}

	@Override
	public void completePhone() {
		startToAcitivity(UserInfoActivity.class, "whereGo", 1);
	}

	@Override
	public void resetPassword() {
		startToAcitivity(ResetPasswordActivity.class);
	}

	@Override
	public void pefertInfo() {
		startToAcitivity(PefertInfoActivity.class, "phoneNum", phoneNum);
	}

	@Override
	public void requestError(String message) {
		ToastUtils.show(this, message, Toast.LENGTH_SHORT);
	}

	@Override
	public void changeCountDownText() {
		TV_get_message.setVisibility(View.VISIBLE);
		TV_get_min.setVisibility(View.VISIBLE);
		// Clearing the paint flags removes the underline that setCountDownFinish set.
		TV_countDown.getPaint().setFlags(0);
	}

	@Override
	protected void onDestroy() {
		// Undoes both setups from onCreate: the countdown call with false, and the observer
		// registration.
		identPresenters.countDown(0, 0, false);
		getContentResolver().unregisterContentObserver(content);
		super.onDestroy();
	}
}
