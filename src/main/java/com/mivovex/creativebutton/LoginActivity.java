/*
 * Collects a user name and password, sends them as an OAuth2 password-grant body through Client on
 * a worker thread, and handles the reply on the UI thread. On success it finishes with a result
 * code for the caller; otherwise it either routes to WritePhoneActivity or shows an error. The
 * caller's intent drives the result: an int "fragment" extra and the boolean extras "click",
 * "agreemrnt" and "details" decide between codes 300, 400 and 500. Fields s and return_message are
 * written on worker threads and read only inside runOnUiThread callbacks.
 */
package com.mivovex.creativebutton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivovex.creativebutton.entity.ServerReturnInfo;
import com.mivovex.creativebutton.net.Client;
import com.mivovex.creativebutton.util.SoftKeyboardUtils;
import com.mivovex.creativebutton.util.SysApplication;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.V;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private TextView go_register;// 注册
	private ImageView IV_dispaly_password, IV_return, IV_login;
	private TextView TV_forget_password;// 忘记密码
	private EditText ET_login_name;// 用户名
	private EditText ET_login_password;// 密码
	private String user_name;
	private String user_password;// 密码
	private ServerReturnInfo s;
	private ImageView imageView;// 进度条
	private String return_message;
	/**
	 * Tracks which input type the password field has; it starts false to match a masked password.
	 */
	private boolean passwordIsVisible = false;
	private Client client;
	/**
	 * Stays -1 when the starting intent has no "fragment" extra, and that value is checked after a
	 * successful login.
	 */
	private int fragment;// 区分是从哪个fragment传来的
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加Activity到堆栈
		SysApplication.getInstance().addRActivity(this);
		setContentView(R.layout.activity_login);
		fragment = getIntent().getIntExtra("fragment", -1);
		client = new Client();
		findViewById();
		setonclick();
	}

	private void setonclick() {
		IV_return.setOnClickListener(this);
		IV_login.setOnClickListener(this);
		TV_forget_password.setOnClickListener(this);
		IV_dispaly_password.setOnClickListener(this);
		go_register.setOnClickListener(this);
	}

	private void findViewById() {
		IV_return = (ImageView) findViewById(R.id.register_return);
		IV_login = (ImageView) findViewById(R.id.login_btn);
		ET_login_name = (EditText) findViewById(R.id.login_name);
		ET_login_password = (EditText) findViewById(R.id.login_password);
		TV_forget_password = (TextView) findViewById(R.id.login_forget_password);
		IV_dispaly_password = (ImageView) findViewById(R.id.display_password);
		imageView = (ImageView) V.f(this, R.id.progress_login);
		go_register = (TextView) V.f(this, R.id.go_register);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Result 400 goes back when any of the three flags is set; otherwise 500 carries the
			// fragment value. The key event still reaches super after finish.
			if (getIntent().getBooleanExtra("click", false)||getIntent().getBooleanExtra("agreemrnt", false)||getIntent().getBooleanExtra("details", false)) {
				setResult(400);
			}else {
				Intent intent = new Intent();
				intent.putExtra("fragment", fragment);
				setResult(500,intent);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_return:
			// Same result choice as the back key, so the return button and the hardware back key
			// end the screen the same way.
			if (getIntent().getBooleanExtra("click", false)||getIntent().getBooleanExtra("agreemrnt", false)||getIntent().getBooleanExtra("details", false)) {
				setResult(400);
			}else {
				Intent intent = new Intent();
				intent.putExtra("fragment", fragment);
				setResult(500,intent);
			}
			finish();
			break;
		case R.id.display_password:
			// The flag must flip together with the input type, or the next tap would repeat the
			// same state.
			if (passwordIsVisible == false) {
				ET_login_password
						.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				passwordIsVisible = true;
			} else {
				ET_login_password
						.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				passwordIsVisible = false;
			}
			IV_dispaly_password.setOnClickListener(this);
			break;
		case R.id.login_btn:
			// When Client.isNetworkConnected reports no connection, the tap does nothing here.
			if (Client.isNetworkConnected(this)) {
				user_name = ET_login_name.getText().toString().trim();
				user_password = ET_login_password.getText().toString().trim();
				SoftKeyboardUtils.closeInPut(this, "input_method");
				// Both fields were trimmed, so a name of only spaces counts as empty. A password
				// like "abc12" (5 characters) is rejected before any request.
				if (user_name.getBytes().length == 0) {
					ToastUtils.show(this, "请输入手机号/用户名", 0);
				} else if (user_password.length() < 6) {
					ToastUtils.show(this, "密码不能小于6位", 0);
				} else {
					progressShow(imageView);
					// Body of an OAuth2 password grant. Both values are form-encoded.
					final StringBuffer sb = new StringBuffer();
					// Encoding stops a reserved character from splitting fields: the password a&b
					// is sent as a%26b.
					sb.append("grant_type=password&username=" + encodeFormValue(user_name)
							+ "&password=" + encodeFormValue(user_password));
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Runs on the worker thread; s is read back only inside runOnUiThread.
							s = client.warrant(sb.toString(),
									LoginActivity.this);
							System.out.println("Login : "+String.valueOf(s));
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progressCancle(imageView);
									// Complete "1" means success. Each setResult overwrites the
									// one before, so the last call before finish wins. With
									// fragment 2 and "click" true, the caller gets 500 without the
									// fragment extra, not 300.
									if (s.getComplete() != null && s.getComplete().equals("1")) {
										if (fragment != -1) {
											Intent intent = new Intent();
											intent.putExtra("fragment",
													fragment);
											setResult(300, intent);
										}
										if (getIntent().getBooleanExtra(
												"click", false)) {
											setResult(500);
										}
										if (getIntent().getBooleanExtra(
												"agreemrnt", false)) {
											setResult(500);
										}
										if (getIntent().getBooleanExtra(
												"details", false)) {
											setResult(500);
										}
										finish();
									} else {
										// Complete "0" sends the user to enter a phone number,
										// with where set to 2.
										if (s.getComplete() != null && s.getComplete().equals("0")) {
											ToastUtils.show(LoginActivity.this, "请完善手机号码", 0);
											startToAcitivity(WritePhoneActivity.class, "where", 2);
										} else {
											if (s.getError() != null && s.getError().equals("1")) {
												Log.d("waixingren", "我在A");
												ToastUtils.show(LoginActivity.this, s.getError_description(),0);
											}else {
												// When there is no error field, the message of the
												// exception held by s is shown instead.
												if (s.getError() != null) {
													ToastUtils.show(LoginActivity.this, s.getError_description(),0);
												}else {
													ToastUtils.show(LoginActivity.this, s.getE().getMessage(),0);
												}
											}
										}
									}
								}
							});
						}
					}).start();
				}
			}
			break;
		case R.id.login_forget_password:
			// where is 3 for a forgotten password and 1 for registration, which also passes an
			// empty userName.
			startToAcitivity(WritePhoneActivity.class, "where", 3);
			break;
		case R.id.go_register:
			startToAcitivity(WritePhoneActivity.class, "userName", "", "where", 1);
			break;
		default:
			break;
		}
	}

	/**
	 * UTF-8 is a required charset on the platform, so the fallback that returns the raw value is
	 * not expected to run.
	 */
	private static String encodeFormValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	private void goToLogin() {
		// Only 11-digit numbers that start with 1 and have a second digit of 3 to 8 count as
		// phones. 13812345678 requests a code with index 1, while "alice" goes to registration
		// prefilled with that name.
		if (user_name.matches("^1[3-8][0-9]{9}")) {
			getMessage(1, true);
		} else {
			startToAcitivity(WritePhoneActivity.class, "userName", user_name, "where", 1);
		}
	}

	/**
	 * index goes unchanged to IdentActivity, and flag goes to client.getMessage. The reply "200"
	 * means success; any other string is shown as the error text.
	 */
	private void getMessage(final int index, final boolean flag) {
		if (Client.isNetworkConnected(this)) {
			progressShow(imageView);
			new Thread(new Runnable() {
				@Override
				public void run() {
					return_message = client.getMessage(LoginActivity.this, user_name,flag);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressCancle(imageView);
							if (return_message.equals("200")) {
								startToAcitivity(IdentActivity.class, "phone", user_name, "index", index);
							} else {
								ToastUtils.show(LoginActivity.this, return_message, 0);
							}
						}
					});
				}
			}).start();
		}
	}

}
