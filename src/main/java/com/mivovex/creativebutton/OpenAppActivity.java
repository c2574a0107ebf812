/*
 * Shows a splash layout and refreshes the analytics online settings with encryption on. After two
 * seconds it opens LinkPageActivity and finishes.
 */
package com.mivovex.creativebutton;

import android.os.Bundle;
import android.view.KeyEvent;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动时最先打开的页面，2秒后进入LinkPageActivity
 */
public class OpenAppActivity extends BaseActivity {

	private Timer t;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_app);
		// 更新友盟在线参数
		MobclickAgent.updateOnlineConfig(this);
		AnalyticsConfig.enableEncrypt(true);
		t = new Timer();
		// The task runs on the Timer's own thread, 2000 ms after creation.
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				startToAcitivity(LinkPageActivity.class);
				// 关闭当前页面
				finish();
			}
		}, 2000);

	}

	@Override
	protected void onDestroy() {
		// Cancelling keeps a destroyed splash from launching the next screen later.
		if (t != null) {
			t.cancel();
			t = null;
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming back stops the user from leaving the splash before the timer fires.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
