package com.mivovex.creativebutton.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mivovex.creativebutton.AgreementActivity;
import com.mivovex.creativebutton.BaseActivity;
import com.mivovex.creativebutton.LoginActivity;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.net.Client;
import com.mivovex.creativebutton.net.URLName;
import com.mivovex.creativebutton.util.JsUtil;
import com.mivovex.creativebutton.util.MyWebViewClient;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.util.WebViewManage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class Dynamic extends BaseFragment {
	private WebView web;
	private BaseActivity activity;
	/**
	 * NOTICE_URL is static, so it is already set when this instance field is initialised, even
	 * though it is declared below.
	 */
	private String reLoadUrl = NOTICE_URL;
	private ImageView imageView;
	private static String NOTICE_URL = URLName.url + "button4creative.com/my/notices.aspx";
	/**
	 * Message 1 reloads reLoadUrl with the activity's headers, and only when a network is
	 * available.
	 */
	Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1:
				if (Client.isNetworkConnected(activity)) {
					web.loadUrl(reLoadUrl, activity.getHeader());
				}
				break;
			}
		}
	};

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.fragment_web, null);
		web = (WebView) V.f(view, R.id.web);
		imageView = (ImageView) V.f(view, R.id.progress);
		activity = (BaseActivity) getActivity();
		activity.unLongPress(web);
		setwebLoad();
		// Page scripts reach a JsUtil bound to this fragment under the name demo.
		web.addJavascriptInterface(new JsUtil(this), "demo");
		new WebViewManage(activity, web).setWebView();
		activity.loadUrl_for_NogoBack(web, NOTICE_URL);
		return view;
	}

	public void Load() {
		handler.sendEmptyMessage(1);
	}

	private void setwebLoad() {
		web.setWebViewClient(new MyWebViewClient(activity, imageView) {

			@Override
			public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(final WebView view, final String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
				boolean b = false;
				// Reset on every link so that Load() always returns to the notices page.
				reLoadUrl = NOTICE_URL;
				if (activity.contains(url, "b4c://")) {
					if (activity.contains(url, "login")) {
						getUrl(url, "login");
						goLogin();
						b = true;
					} else {
						// Stops the current load, then returns false so the WebView handles the
						// link itself.
						web.stopLoading();
						b = false;
					}
				} else {
					// Outside links open through the BaseFragment helper instead of in this
					// WebView.
					startToAcitivity(AgreementActivity.class, "url", url);
					b = true;
				}
				return b;
			}

		});
	}

	/**
	 * Only decodes and logs the URL; it sets no fields.
	 */
	private void getUrl(final String url, final String regex) {
		try {
			String strconstring = URLDecoder.decode(url, "UTF-8");
			Log.d("waixingren", strconstring);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void goLogin() {
		Intent intent = new Intent(activity, LoginActivity.class);
		// Passes fragment 2 where Circle passes 0; request code 100 goes to the host activity.
		intent.putExtra("fragment", 2);
		activity.startActivityForResult(intent, 100);
	}

}
