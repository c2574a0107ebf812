/*
 * Lets a user set a new password that is typed twice. A tap on the reset button trims both fields,
 * requires both to be at least 6 characters and equal, then calls client.resetpassword off the UI
 * thread when a network is available. A "200" reply shows a success toast and opens IndexActivity
 * with islogin true; any other reply text is shown as a toast. The return button closes the
 * screen.
 */
package com.mivovex.creativebutton;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.mivovex.creativebutton.net.Client;
import com.mivovex.creativebutton.util.SoftKeyboardUtils;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.V;

/**
 * 修改密码类
 */
public class ResetPasswordActivity extends BaseActivity implements
		OnClickListener {

	private EditText ET_first_password, ET_second_password;

	private ImageView IV_btn, IV_return;

	private Client client;

	private ImageView imageView;

	/**
	 * return_message is written by the worker thread and read in the UI runnable it posts.
	 */
	private String newPassword, confirmPassword, return_message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		client = new Client();
		IV_return = (ImageView) findViewById(R.id.reset_return);
		IV_btn = (ImageView) findViewById(R.id.reset_btn);
		imageView = (ImageView) V.f(this, R.id.progress_reset_password);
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
			newPassword = ET_first_password.getText().toString().trim();
			confirmPassword = ET_second_password.getText().toString().trim();
			SoftKeyboardUtils.closeInPut(this, Context.INPUT_METHOD_SERVICE);
			// Both entries need at least 6 characters ("12345" fails and falls through to the
			// toast below); equality is checked only after that.
			if (newPassword.length() >= 6 && confirmPassword.length() >= 6) {
				if (!newPassword.equals(confirmPassword)) {
					ToastUtils.show(this, "请保持两次密码一致", Toast.LENGTH_SHORT);
					break;
				}
				// Without a network connection nothing is sent and no message is shown.
				if (Client.isNetworkConnected(this)) {
					progressShow(imageView);
					new Thread(new Runnable() {

						@Override
						public void run() {
							return_message = client.resetpassword(
									ResetPasswordActivity.this, newPassword,
									confirmPassword);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									progressCancle(imageView);
									// Only "200" counts as success; any other reply text is shown
									// as the error.
									if (return_message.equals("200")) {
										boolean islogin = true;
										ToastUtils.show(
												ResetPasswordActivity.this,
												"修改成功", Toast.LENGTH_SHORT);
										startActivity(new Intent(
												ResetPasswordActivity.this,
												IndexActivity.class).putExtra(
												"islogin", islogin));
									} else {
										ToastUtils.show(
												ResetPasswordActivity.this,
												return_message,
												Toast.LENGTH_SHORT);
									}
								}
							});
						}
					}).start();
				}
				break;
			}
			ToastUtils.show(this, "请设置6位以上密码", Toast.LENGTH_SHORT);

			break;
		default:
			break;
		}
	}

}
