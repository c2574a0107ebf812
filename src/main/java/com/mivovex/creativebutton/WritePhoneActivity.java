/*
 * Collects a phone number for registration, phone binding or verification, as chosen by the
 * integer "where" extra, and asks the server to send an SMS code to it. When the go button is
 * pressed, the input is checked locally and the request runs on a worker thread. On a "200" reply,
 * IdentActivity is opened with the number and the mode index, plus the userName passed in when
 * registering.
 */
package com.mivovex.creativebutton;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivovex.creativebutton.net.Client;
import com.mivovex.creativebutton.util.SoftKeyboardUtils;
import com.mivovex.creativebutton.util.SysApplication;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.V;

/**
 * 
 *手机号
 */
public class WritePhoneActivity extends BaseActivity implements OnClickListener {
	private EditText ET_phone;
	private Client client;
	private ImageView IV_go,IV_return,imageView;
	private TextView TV_title;
	private String return_message,phoneNum,username;
	private int code;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addRActivity(WritePhoneActivity.this);
		setContentView(R.layout.activity_write_phone);
		client = new Client();
		//获取页面加载代码
		Intent intent = getIntent();
		// Is -1 when the extra is missing; that leaves the layout's default title and hint and
		// makes the go button do nothing.
		code = intent.getIntExtra("where", -1);
		IV_go = (ImageView) findViewById(R.id.write_phone_btn);
		IV_return = (ImageView) findViewById(R.id.write_phone_return);
		TV_title = (TextView) findViewById(R.id.write_phone_title);
		ET_phone = (EditText) findViewById(R.id.write_phone_num);
		//初始化加载框
		imageView = (ImageView)V.f(this, R.id.progress_write_phone);
		IV_go.setOnClickListener(this);
		IV_return.setOnClickListener(this);
		//页面title填充部分
		switch (code) {
		//注册
		case 1:
			TV_title.setText("注册");
			ET_phone.setHint("输入手机号码");
			//获取上一个页面传递过来的userName
			username = intent.getStringExtra("userName");
			break;
		//绑定手机
		case 2:
			TV_title.setText("绑定手机");
			ET_phone.setHint("输入手机号码，获取全新体验");
			break;
		//验证手机
		case 3:
			TV_title.setText("验证手机");
			ET_phone.setHint("输入绑定的手机号码");
			break;
		default:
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
			switch (code) {
			//注册
			case 1:
				// Only registration passes true; Client.getMessage receives this flag.
				getMessage(1,true);
				break;
			//验证手机
			case 3:
				getMessage(3,false);
				break;
			//绑定手机
			case 2:
				getMessage(2,false);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
	/*** 
	 * 校验用户填入的手机号并请求短信验证码
	 */
	private void getMessage(final int index,final  boolean flag) {
		// Does nothing, and shows no toast, when offline.
		if(Client.isNetworkConnected(WritePhoneActivity.this)){
			//获取手机号
			phoneNum= ET_phone.getText().toString().trim();
			//关闭虚拟键盘
			SoftKeyboardUtils.closeInPut(this,Context.INPUT_METHOD_SERVICE);
			if (phoneNum.length() == 0) {
				ToastUtils.show(this, "请输入手机号码",0);
			}else if (!phoneNum.matches("^1[3-8][0-9]{9}")){
				ToastUtils.show(this, "你输入的手机号看起来不对劲呢",0);
			}else{
				progressShow(imageView);
				new Thread(new Runnable() {
					@Override
					public void run() {
						//请求短信验证码,传递手机号与是否为注册
						return_message = client.getMessage(WritePhoneActivity.this,phoneNum,flag);
						runOnUiThread(new Runnable() {
							public void run() {
								progressCancle(imageView);
								// Any reply other than "200" is shown to the user as the toast
								// text.
								if (return_message.equals("200")) {
									if (username != null) {
										startToAcitivity(IdentActivity.class, "phone",phoneNum,"userName", username, "index",index);
									} else {
										startToAcitivity(IdentActivity.class, "phone",phoneNum, "index",index);
									}
								} else {
									ToastUtils.show(WritePhoneActivity.this,return_message,0);
								}
							}
						});
						
					}
				}).start();
			}
		}
	}
}
