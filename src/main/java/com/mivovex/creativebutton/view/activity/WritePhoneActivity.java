/*
 * Screen where the user enters a phone number for one of three flows, chosen by the int extra
 * "where": 1 registers, 2 verifies a bound phone, and 3 binds a phone. Each flow sets its own
 * title and hint; any other value, including the default of -1, keeps the layout's defaults. The
 * go button sends the trimmed number and the code to WritePhonePresents. The presenter answers
 * through the WritePhoneView callbacks: validation toasts, keyboard closing, the loading spinner,
 * and success or failure. On success the stored number is forwarded to IdentActivity.
 */
package com.mivovex.creativebutton.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.presenters.pactivity.WritePhonePresents;
import com.mivovex.creativebutton.util.SoftKeyboardUtils;
import com.mivovex.creativebutton.util.SysApplication;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.V;

public class WritePhoneActivity extends BaseActivity implements View.OnClickListener,WritePhoneView{

	private ImageView IV_go;
	private ImageView IV_return;
	private TextView TV_title;
	private EditText ET_phone;
	private String phoneNum;
	private WritePhonePresents writePhonePresents;
	private ImageView imageView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addRActivity(this);
		setContentView(R.layout.activity_write_phone);
		// The presenter gets this activity both as Context and as the view it reports back to.
		writePhonePresents = new WritePhonePresents(this, this);
		initView();
	}

	/**
	 * Flow selector read from the launching intent; it is forwarded to the presenter with every
	 * request.
	 */
	private int code;

	private void initView() {
		code = getIntent().getIntExtra("where", -1);
		IV_go = (ImageView) findViewById(R.id.write_phone_btn);
		IV_return = (ImageView) findViewById(R.id.write_phone_return);
		TV_title = (TextView) findViewById(R.id.write_phone_title);
		ET_phone = (EditText) findViewById(R.id.write_phone_num);
		imageView = V.f(this,R.id.progress_write_phone);
		IV_go.setOnClickListener(this);
		IV_return.setOnClickListener(this);
		switch (code) {
		case 1:
			TV_title.setText(getString(R.string.register));
			ET_phone.setHint(getString(R.string.write_phone));
			break;
		case 2:
			TV_title.setText(getString(R.string.phone_ident));
			ET_phone.setHint("输入绑定的手机号码");
			break;
		case 3:
			TV_title.setText("绑定手机");
			ET_phone.setHint("输入手机号码，获取全新体验");
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.write_phone_return:
			finish();
			break;
		case R.id.write_phone_btn:
			// Kept in a field because requestSuccess, which runs later, needs the same number to
			// pass on.
			phoneNum = ET_phone.getText().toString().trim();
			writePhonePresents.getMessage(phoneNum, code);
			break;
		}
	}
	@Override
	public void phoneIsNull() {
		ToastUtils.show(this, "请输入手机号码", Toast.LENGTH_SHORT);
	}
	@Override
	public void closeInPut() {
		SoftKeyboardUtils.closeInPut(this,Context.INPUT_METHOD_SERVICE);
		// Turning focusability off and then on again drops the field's focus and cursor while
		// leaving it editable.
		ET_phone.setFocusable(false);
		ET_phone.setFocusableInTouchMode(false);
		ET_phone.setFocusable(true);
		ET_phone.setFocusableInTouchMode(true);
	}

	@Override
	public void phoneIsWrong() {
		ToastUtils.show(this, getString(R.string.common_error_mobile),
				Toast.LENGTH_SHORT);
	}
	@Override
	public void runLoading() {
		// Loading is shown on the dedicated progress ImageView rather than in a dialog.
		progressShow(imageView);
	}
	@Override
	public void closeLoading() {
		progressCancle(imageView);
	}
	@Override
	public void requestSuccess(int index) {
		// Passes the phone number and the presenter-supplied index on as extras "phone" and
		// "index".
		startToAcitivity(IdentActivity.class, "phone", phoneNum,
				"index", index);
	}
	@Override
	public void requestFail(String str) {
		ToastUtils.show(this, str, Toast.LENGTH_SHORT);
	}

}
