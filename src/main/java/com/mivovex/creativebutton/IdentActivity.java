/*
 * Verification-code screen. It shows the phone number in three groups, runs a 60-second countdown
 * before a new SMS may be requested, and submits the six-digit code as a password grant. A
 * ContentObserver on the SMS provider, registered in onCreate and unregistered in onDestroy, fills
 * in the code box. A Timer thread posts ticks to the handler, which updates the label on the UI
 * thread; once it ends, the label becomes the resend text that onClick checks before requesting a
 * new SMS. The network calls run on background threads, and the "index" extra decides where a
 * successful login goes.
 */
package com.mivovex.creativebutton;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivovex.creativebutton.local.SmsContent;
import com.mivovex.creativebutton.net.Client;
import com.mivovex.creativebutton.util.SoftKeyboardUtils;
import com.mivovex.creativebutton.util.SysApplication;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.V;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class IdentActivity extends BaseActivity implements View.OnClickListener{
	private EditText ET_ident;
	private TextView TV_phone_start,TV_phone_mid,TV_phone_end,TV_countDown,TV_get_message,TV_get_min;
	private ImageView IV_go,IV_return,imageView;
	private String phoneNum,phone_start,phone_mid,phone_end,ident,return_message,userName;
	private int index,time;
	private SmsContent content;
	private Client client;
	private Timer t;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addRActivity(this);
		setContentView(R.layout.activity_ident);
		client = new Client();
		//获得跳转过来携带的信息,phoneNum为手机号码，index为具体的功能
		Intent intent = getIntent();
		phoneNum = intent.getStringExtra("phone");
		userName = intent.getStringExtra("userName");
		// index picks the destination after a successful code check: 2 or 3, with 0 when absent.
		index = intent.getIntExtra("index", 0);
		IV_return = (ImageView) findViewById(R.id.write_phone_return);
		
		TV_phone_start = (TextView) findViewById(R.id.start_phone);
		TV_phone_mid  = (TextView) findViewById(R.id.mid);
		TV_phone_end = (TextView) findViewById(R.id.end_phone_num);
		TV_countDown = (TextView) findViewById(R.id.r_get_time);
		IV_go = (ImageView) findViewById(R.id.write_phone_btn);
		TV_get_message = (TextView) findViewById(R.id.r_get_message);
		TV_get_min = (TextView) findViewById(R.id.r_get_min);
		
		ET_ident = (EditText) findViewById(R.id.ident_message);
		imageView = (ImageView) V.f(this, R.id.progress_indent);


		
		//分段显示手机号码
		settingPhoneNum();
        //获取短信的倒计时实现
		getMessageCountDown();
		
		IV_go.setOnClickListener(this);
		IV_return.setOnClickListener(this);
		TV_countDown.setOnClickListener(this);
        		

		//内容观察载，实现短信自动填写
		content = new SmsContent(this, new Handler(), ET_ident);
		// notifyForDescendants is true, so changes anywhere under the sms URI reach the observer.
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
	}

	@Override
	protected void onDestroy() {
		getContentResolver().unregisterContentObserver(content);
		super.onDestroy();
	}

	
	/**
	 * Message 1 shows the remaining seconds carried in obj. Message 2 turns the label into
	 * underlined resend text and hides the surrounding text views.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int time = (Integer)msg.obj;
				TV_countDown.setText(String.valueOf(time));
				break;
			case 2:
				TV_countDown.setText("重新获取短信");
				TV_countDown.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				TV_countDown.getPaint().setAntiAlias(true);//抗锯齿
				TV_get_message.setVisibility(View.GONE);
				TV_get_min.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}		
	};
	
	private void settingPhoneNum(){
		// phoneNum must have at least 11 characters. An 11-digit number splits 3-4-4, and
		// substring throws on shorter strings.
		phone_start = phoneNum.substring(0, 3);
		phone_mid = phoneNum.substring(3, 7);
		phone_end = phoneNum.substring(7, 11);
		TV_phone_start.setText(phone_start);
		TV_phone_mid.setText(phone_mid);
		TV_phone_end.setText(phone_end);
	}

	/**
	 * The first run is immediate and then one runs every 1000 ms. Each tick sends time and then
	 * decrements it, so the label shows 60 down to 0 over 61 ticks. After 0 is sent, time becomes
	 * -1, the timer is cancelled and message 2 follows. Each call stores a new Timer in t.
	 */
	private void getMessageCountDown(){
		time = 60;
		t = new Timer();
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				Message m = Message.obtain();
				m.what = 1;
				m.obj = time;
				handler.sendMessage(m);
				time--;
				if (time == -1) {
					t.cancel();
					handler.sendEmptyMessage(2);
				}
			}
		}, 0, 1000);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.write_phone_return:
			finish();
			return;
		// This case breaks out of the switch to reach the resend logic below. Every other case
		// returns.
		case R.id.r_get_time:
			break;
		case R.id.write_phone_btn:
			if (Client.isNetworkConnected(IdentActivity.this)) {
				ident = ET_ident.getText().toString().trim();
				SoftKeyboardUtils.closeInPut(IdentActivity.this, Context.INPUT_METHOD_SERVICE);
				// Only codes of exactly six characters are submitted. Anything else gets a toast.
				if (ident.length() == 6) {
					progressShow(imageView);
					// Builds the form body grant_type=password&username=<phone>&password=<code>.
					final StringBuffer sb = new StringBuffer();
					sb.append("grant_type=");
					sb.append("password");
					sb.append("&");
					sb.append("username=");
					sb.append(phoneNum);
					sb.append("&");
					sb.append("password=");
					sb.append(ident);
					new Thread(new Runnable() {
						@Override
						public void run() {
							return_message = client.phoneWarrant(sb.toString(), IdentActivity.this);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progressCancle(imageView);
									// phoneWarrant returns "1" on success. Index 2 opens
									// UserInfoActivity with whereGo 1, index 3 opens
									// ResetPasswordActivity, and other indexes do nothing. The
									// not-registered message opens PefertInfoActivity, passing
									// userName when one was given. Any other message is shown as a
									// toast.
									if (return_message.equals("1")) {
										switch (index) {
										case 2:
											startToAcitivity(UserInfoActivity.class, "whereGo" ,1);
											break;
										case 3:
											startToAcitivity(ResetPasswordActivity.class);
											break;
										}
									}
									else {
										if (return_message.equals("手机号未注册")) {
											if (userName != null) {
												startToAcitivity(PefertInfoActivity.class, "userName", userName, "phoneNum", phoneNum);
											}
											else {
												startToAcitivity(PefertInfoActivity.class, "phoneNum", phoneNum);
											}
										}
										else {
											ToastUtils.show(IdentActivity.this, return_message, Toast.LENGTH_SHORT);
										}
									}
								}
							});
						}
					}).start();
				}
				else {
					ToastUtils.show(IdentActivity.this, "请输入6位验证码", Toast.LENGTH_SHORT);
				}
			}
			return;
		default:
			return;
		}
		// A tap on the countdown does something only when online and after the countdown has
		// ended. While the seconds are showing, the label text does not match and the tap is
		// ignored.
		if (!Client.isNetworkConnected(this)) {
			return;
		}
		if (TV_countDown.getText().equals("重新获取短信")) {
			//当处在连接网络且显示为重新获取短信时，获得短信
			TV_get_message.setVisibility(View.VISIBLE);
			TV_get_min.setVisibility(View.VISIBLE);
			// Clears the underline and restarts the countdown before requesting the new SMS. Any
			// result other than "200" is shown as a toast.
			TV_countDown.getPaint().setFlags(0);
			TV_countDown.setText("60");
			getMessageCountDown();
			progressShow(imageView);
			//向服务器发送获取短信的请求
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					return_message = client.getMessage(IdentActivity.this,phoneNum,true);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							progressCancle(imageView);
							if (!return_message.equals("200")) {
								ToastUtils.show(IdentActivity.this, return_message, Toast.LENGTH_SHORT);
							}
						}
					});
				}
			}).start();
		}
		
	}

}
