/*
 * Handles the WeChat authorization result. On worker threads it exchanges the returned code for an
 * access token, or refreshes an existing token, and passes the result to handler. For a new token,
 * the handler stores it through Tokentime and then, on another worker, chooses login or account
 * binding from the state string carried with the token. The same handler is given to those Client
 * calls, but its switch acts only on AuthorSuccess and RefreshSuccess; every other what value is
 * ignored, including the failure and pay codes.
 */
package com.mivovex.creativebutton.presenters.pactivity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mivovex.creativebutton.model.bean.WXAuthorInfo;
import com.mivovex.creativebutton.model.mactivity.WXEntryModel;
import com.mivovex.creativebutton.presenters.net.Client;
import com.mivovex.creativebutton.util.Tokentime;
import com.mivovex.creativebutton.wxapi.WXEntryView;

public class WXEntryPresenters {
	private WXEntryView wxEntryView;

	private WXEntryModel wxEntryModel;

	private Client client;

	private Context mContext;

	private final int AuthorSuccess = 1;
	private final int AuthorFail = 2;
	private final int RefreshSuccess = 3;
	private final int RefreshFail = 4;
	
	private final int PaySucceed = 5;
	private final int PayFailed = 6;
	
	
	public WXEntryPresenters(Context context, WXEntryView wxEntryView) {
		mContext = context;
		this.wxEntryView = wxEntryView;
		wxEntryModel = new WXEntryModel(mContext);
		client = new Client();
	}

	/**
	 * 获取wx的access_token
	 * 
	 * @param code
	 * @param state
	 */
	public void getAccessToken(final String code, final String state) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final WXAuthorInfo wxAuthorInfo = client.getWXAccessToken(wxEntryModel.urlForGetWXAccessTokenWith(code));
				Message msg = Message.obtain();
				if (wxAuthorInfo != null) {
					// The state from the auth callback is attached so that the handler can later
					// choose login or binding from it.
					wxAuthorInfo.setState(state);
					msg.what = AuthorSuccess;
					msg.obj = wxAuthorInfo;
					
					handler.sendMessage(msg);
				}else {
					msg.what = AuthorFail;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	
	/**
	 * 刷新AccessToken
	 **/
	public void refreshAccessToken(final String refreshToken){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				WXAuthorInfo authInfo = client.refreshWXAccessToken(wxEntryModel.urlForRefreshAccessToken(refreshToken));
				
				
				Message msg = Message.obtain();
				if (authInfo!=null) {
					msg.what = RefreshSuccess;
					msg.obj = authInfo;
					handler.sendMessage(msg);
				}else{
					msg.what = RefreshFail;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * No Looper is passed, so the handler binds to the Looper of the thread that builds the
	 * presenter.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AuthorSuccess:
				final WXAuthorInfo wxAuthorInfo = (WXAuthorInfo)msg.obj;
				//更新本地的前台token
				Tokentime.updateWxToken(mContext, wxAuthorInfo);
				
				// The token is stored first on the handler's thread; the Client calls then run on
				// a new thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						String accessToken = wxAuthorInfo.getAccessToken();
						final String openid = wxAuthorInfo.getOpenid();
						final String unionid = wxAuthorInfo.getUnionid();
						Log.d("zxz", "run: "+wxAuthorInfo.getState());
						//切换不同界面
						if (wxAuthorInfo.getState().equalsIgnoreCase("wechat_auth_for_login")) {//wechat的登录
							client.externalLogin(mContext, 2, accessToken, openid, unionid, handler);
						}else if (wxAuthorInfo.getState().equalsIgnoreCase("wechat_auth_for_bind")) {//wechat绑定
							client.bindExternalAccount(mContext, 2, accessToken, openid, unionid, false, handler);
						}else {//wechat用于用户登录后拿到用户信息
							client.bindExternalAccount(mContext, 2, accessToken, openid, unionid, true, handler);
						}
					}
				}).start();
				break;
				
			case RefreshSuccess:
				WXAuthorInfo authInfo = (WXAuthorInfo)msg.obj;
				//做token替换
				Tokentime.updateWxToken(mContext, authInfo);
				break;
				
			default:
				break;
			}
		};
	};

	
}
