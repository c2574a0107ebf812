/*
 * Starts a WeChat login from a single button. A registered IWXAPI is obtained each time the view
 * is created. A tap first checks whether WeChat is usable through that API and, if not, shows a
 * toast and stops. Otherwise it hands the API, the request tag "wechat_auth_for_login" and this
 * fragment's Handler to LoginPresenters.sendWxAuthReq.
 */
package com.mivovex.creativebutton.view.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.presenters.pactivity.LoginPresenters;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.wxapi.WxAPiUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;

public class LoginWechatFragment extends BaseFragment {

	TextView btnLoginWechat;
	LoginPresenters mLoginPresenters;
	private IWXAPI mWxApi;
	Handler handler = new Handler();

	@SuppressLint("ValidFragment")
	public LoginWechatFragment(LoginPresenters model) {
		// The presenter comes only from this constructor and handles the auth request.
		mLoginPresenters = model;
	}

	public LoginWechatFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Fetched anew on every view creation and used for both the availability check and the
		// auth request.
		mWxApi = WxAPiUtil.getRegedWxApi(activity);
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_login_wechat, null);
		btnLoginWechat = V.f(view, R.id.tv_login_wechat_btn);
		btnLoginWechat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!WxAPiUtil.isWxAvilible(mWxApi)) {
					// The toast is posted through handler rather than shown directly inside the
					// click.
					handler.post(new Runnable() {
						@Override
						public void run() {
							ToastUtils.show(activity, activity.getString(R.string.weixin_not_avalible), Toast.LENGTH_SHORT);
						}
					});
					return;
				}

				// The handler is passed along so the presenter can post work back through it.
				mLoginPresenters.sendWxAuthReq(mWxApi, "wechat_auth_for_login", handler);

			}
		});
		return view;

	}

}
