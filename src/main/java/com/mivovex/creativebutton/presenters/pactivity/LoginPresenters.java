/*
 * Drives the login screen: it checks the credentials, builds a form-encoded password-grant body,
 * runs the model's login on a worker thread, and hands the outcome to a main-thread Handler
 * through the shared login_result field. When the completion code is "1" or "0", it then fetches
 * the user's profile through OKClient and stores it on the activity. From there it opens account
 * binding for new users, the index for "1", or a completion prompt for "0"; any other code goes to
 * request_fail. It also sends WeChat auth requests and passes one QQ activity result to the
 * Tencent SDK.
 */
package com.mivovex.creativebutton.presenters.pactivity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.bean.ServerReturnInfo;
import com.mivovex.creativebutton.model.bean.UserInfo;
import com.mivovex.creativebutton.model.mactivity.LoginModel;
import com.mivovex.creativebutton.model.plug.OtherLoginPlug;
import com.mivovex.creativebutton.model.plug.OtherLoginlistener;
import com.mivovex.creativebutton.presenters.net.OKClient;
import com.mivovex.creativebutton.util.ShareUtils;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.view.activity.AccountBindActivity;
import com.mivovex.creativebutton.view.activity.BaseActivity;
import com.mivovex.creativebutton.view.activity.LoginView;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

public class LoginPresenters {

	private LoginView loginView;
	private LoginModel loginModel;
	private ServerReturnInfo login_result;
	private static final int LOGIN_RESULT = 501;
	private BaseActivity activity;

	public LoginPresenters(LoginView loginView, BaseActivity activity) {
		this.loginView = loginView;
		loginModel = new LoginModel(activity);
		this.activity = activity;

	}

	/**
	 * 
	 * @param mobile
	 * @param passcodeFor
	 * @return the passcode result from the model
	 */
	public String getPasscode(String mobile, int passcodeFor) {
		return loginModel.getPasscode(mobile, passcodeFor);
	}

	public void verifyPasscode() {

	}

	/**
	 * 
	 * @param userNameOrMobile
	 * @param passwordOrPasscode
	 */
	public void login(String userNameOrMobile, String passwordOrPasscode) {

		// An empty username (checked by byte length) or an empty password shows the required-field
		// message, and no request is sent; null inputs would throw here.
		if (userNameOrMobile.getBytes().length == 0
				|| passwordOrPasscode.length() == 0) {
			loginView.showErrorMsg(activity.getString(R.string.login_require));
		} else {
			// The body is form-urlencoded so that reserved characters cannot split fields, e.g.
			// user "a b" with password "p&q" gives
			// grant_type=password&username=a+b&password=p%26q.
			final StringBuffer data = new StringBuffer();
			data.append("grant_type=password&username=");
			data.append(encodeFormValue(userNameOrMobile));
			data.append("&password=");
			data.append(encodeFormValue(passwordOrPasscode));
			loginView.runLoading();

			new Thread(new Runnable() {// 子线程登录

						public void run() {
							// login_result is written on this worker thread and read again by
							// handler; msg.obj carries the same object, but handleMessage reads
							// the field instead.
							login_result = loginModel.login(data.toString());
							Log.d("zxz", "login_result: " + login_result.getComplete());
							Message msg = new Message();
							msg.obj = login_result;
							msg.what = LOGIN_RESULT;
							handler.sendMessage(msg);
						}

					}).start();
		}
	}

	/**
	 * Every Java platform must support UTF-8, so the checked exception cannot occur in practice
	 * and is rethrown unchecked.
	 */
	private static String encodeFormValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this presenter, so
	 * handleMessage and its view calls run there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Loading is closed for every message, before the what code is checked.
			loginView.closeLoading();
			if (msg.what == LOGIN_RESULT) {
				final String result = login_result.getComplete();
				// Both "1" and "0" count as a successful login; they are only told apart after the
				// profile has been fetched.
				if (result.equals("1") || result.equals("0")) {

					OKClient.getInstance().getMyInfo(activity,
							new OKClient.RequestCallback() {

								@Override
								public void Success(String info) {
									// Dates in the profile JSON are parsed with the yyyy-MM-dd
									// pattern.
									final Gson gson = new GsonBuilder()
											.setDateFormat("yyyy-MM-dd")
											.create();
									UserInfo userInfo = gson.fromJson(info,
											UserInfo.class);
									Log.d("Login", userInfo.getID() + " : "
											+ userInfo.getUserName());
									activity.setCurrentUser(userInfo);
									// New accounts always go to binding with request code 1004,
									// whether the code was "1" or "0".
									if (login_result.getIsNew()) {
										AccountBindActivity.startForResult(
												activity, false, true, 1004);
									} else {
										if (result.equals("1")) {
											loginView.goIndex();
											loginView.request_success();
										} else if (result.equals("0")) {
											loginView.toastPerfection();

										}
									}

								}

								@Override
								public void MessageError(String error) {
									loginView.showErrorMsg(error);
								}

								@Override
								public void Invalid() {
									loginView.showErrorMsg("获取用户信息失败");
								}

								@Override
								public void Error() {
									loginView.showErrorMsg("获取用户信息失败");
								}
							});

				} else {
					// request_fail receives the raw completion code, not a message.
					loginView.request_fail(login_result.getComplete());

				}
			}
		}
	};

	/**
	 * send the wechat login auth request
	 * @param api
	 * @param state
	 */
	public void sendWxAuthReq(final IWXAPI api, final String state, Handler handler) {
		// The toast is posted to the caller's handler so that it shows on that handler's thread,
		// while the request itself is built and sent on the current thread.
		handler.post(new Runnable() {

			@Override
			public void run() {
				ToastUtils.show(activity, "开始微信授权", Toast.LENGTH_SHORT);
			}
		});
		SendAuth.Req req = new SendAuth.Req();
		// The state value is sent with the request so that the caller can match the auth response
		// to it.
		req.scope = "snsapi_userinfo";
		req.state = state;
		api.sendReq(req);
	}

	/**
	 * to account bind view
	 */
	public void gotoWritePhone() {
		loginView.gotoWritePhone();
	}

	public void getQQuserInfo(int requestCode, int resultCode, Intent data) {
		// Only the request/result code pair 10100/10101 is handed on; every other result is
		// ignored. Each call creates a fresh Tencent instance from ShareUtils.QQ_APPID, and
		// OtherLoginlistener receives the parsed login data.
		if (requestCode == 10100
				&& resultCode == 10101) {
			Tencent mTencent = Tencent.createInstance(ShareUtils.QQ_APPID,
					activity);
			OtherLoginlistener listener = new OtherLoginlistener(activity);
			mTencent.handleLoginData(data, listener);
		}

	}

	public void qqLogin() {
		OtherLoginPlug otherLoginPlug = new OtherLoginPlug();

	}

	public void weixinLogin() {
		OtherLoginPlug otherLoginPlug = new OtherLoginPlug();
	}

}
