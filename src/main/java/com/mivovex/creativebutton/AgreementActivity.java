package com.mivovex.creativebutton;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivovex.creativebutton.net.Client;
import com.mivovex.creativebutton.util.JsUtil;
import com.mivovex.creativebutton.util.MyWebViewClient;
import com.mivovex.creativebutton.util.ShareUtils;
import com.mivovex.creativebutton.util.SharedpreferencesUtils;
import com.mivovex.creativebutton.util.SpliteURL;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.Tokentime;
import com.mivovex.creativebutton.util.WebViewManage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AgreementActivity extends BaseActivity implements View.OnClickListener {
	private WebView agreement_WV;
	private String url;
	private String second_url;
	/**
	 * Maps parsed by SpliteURL from a detail link; index 0 carries "id" and index 1 may carry
	 * "type".
	 */
	private List<Map<String, Object>> reply_list;
	private int entityiD;
	private int entity_type;
	/**
	 * Query maps from the last intercepted b4c link; index 0 holds "ref" and index 1 holds the
	 * action-specific keys.
	 */
	private List<Map<String, Object>> list;
	private String share_str;
	private String share_remark = null;
	private String share_title;
	private String share_url;
	private int share_id;
	private int share_type;
	private int pin_id;
	private int lock_id;
	/**
	 * Guards against opening more than one DetailsActivity per visit; onRestart sets it back to
	 * true.
	 */
	private boolean flag = true;
	private String return_message;
	private String share_str_content_weixin;
	private String share_str_content_timeline;
	private String share_str_content_weibo;
	/**
	 * Last URL intercepted while online, reloaded by message 1.
	 */
	private String reLoadUrl;
	private TextView title_TV;
	private ImageView imageView;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message 1 reloads reLoadUrl only when a network is connected. Message 2 swaps the
			// page for the bundled 404 asset.
			if (msg.what == 1) {
				if (Client.isNetworkConnected(AgreementActivity.this)) {
					loadUrl(agreement_WV, reLoadUrl);
				}
			} else if (msg.what == 2) {
				agreement_WV.stopLoading();
				agreement_WV.loadUrl("file:///android_asset/404.html");
			}
		}

	};
	/**
	 * Both are read in onRestart: goback marks a trip to details, and goLogin turns false only
	 * while a login started from the page is pending.
	 */
	private boolean goback = false;
	private boolean goLogin = true;
	private ImageView go_back_IV;

	@SuppressLint({ "ResourceAsColor", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		shareDiaLogInit();
		url = getIntent().getStringExtra("url");
		reLoadUrl = url;
		go_back_IV = (ImageView) findViewById(R.id.agreement_return);
		agreement_WV = (WebView) findViewById(R.id.agreement_webView);
		title_TV = (TextView) findViewById(R.id.agree_title);
		imageView = (ImageView) findViewById(R.id.progress_agreement);
		zone_IV.setOnClickListener(this);
		friend_IV.setOnClickListener(this);
		wetchat_IV.setOnClickListener(this);
		iv_Sina.setOnClickListener(this);
		go_back_IV.setOnClickListener(this);
		unLongPress(agreement_WV);
		// Exposes JsUtil to page scripts under the name "demo".
		agreement_WV.addJavascriptInterface(new JsUtil(this), "demo");
		new WebViewManage(this, agreement_WV).setWebView();
		agreement_WV.setWebChromeClient(new WebChromeClient() {
			public void onReceivedTitle(WebView view, String paramString) {
				title_TV.setText(paramString);
				super.onReceivedTitle(view, paramString);
			}
		});

		// An exact match on the agreement URL uses loadUrl_noheadr; every other URL uses
		// loadUrl_for_NogoBack.
		if (equalsWith(url, PERMISSION_URL)) {
			loadUrl_noheadr(agreement_WV, url);
		} else {
			loadUrl_for_NogoBack(agreement_WV, url);
		}
		agreement_WV.setWebViewClient(new MyWebViewClient(this, imageView) {

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("waixingren", "加载B" + url);
				if (Client.isNetworkConnected(  AgreementActivity.this)) {
					reLoadUrl = url;
					if (contains(url, "b4c://")) {
						if (contains(url, "login")) {
							// Stores the "ref" target in second_url so onRestart can load it once
							// an access token exists. Request code 200 is matched in
							// onActivityResult.
							getUrl(url, "ref");
							startActivityForResult(new Intent(
									AgreementActivity.this, LoginActivity.class)
									.putExtra("agreemrnt", true), 200);
							goLogin = false;
							return true;

						} else if (contains(url, "upload")) {
							getUrl(url, "ref");
							// A "lockid" in the second map opens publishing as type 2 with
							// lock_id; otherwise it opens as type 1 with the last parsed pin_id.
							if (list.size() > 1 && list.get(1).get("lockid") != null) {
								startToAcitivity(
										PublishWorkActivity.class,
										"type",
										2,
										"lockid",
										lock_id);
								
							} else {
								startToAcitivity(PublishWorkActivity.class,
										"type",
										1,
										"pinid", pin_id);
								
							}
							return true;
						}else if (contains(url, "share")) {
							getUrl(url, "ref");
							// Type 2 shows the report row and type 3 hides it; any other type
							// leaves the row as it was.
							if (share_type== 2) {
								report_LL.setVisibility(View.VISIBLE);
							}else if(share_type==3){
								report_LL.setVisibility(View.GONE);
							}
							share_dialog.show();
							return true;
						} 
					} else {
						if (equalsWith(url, SHARE_URL)
								|| equalsWith(url, HOLD_URL)
								|| equalsWith(url,FAVORITES_URL) ) {

							loadUrl(agreement_WV, url);

						} else {
							// For example, maps {id=12} and {type=3} give entityiD 12 and
							// entity_type 3. A Suggestion/detail.aspx link without a type gets
							// type 4. Anything else gets 0 and 0.
							reply_list = SpliteURL.getReplyType(url);
							if (reply_list.size() >= 2&& reply_list.get(1).get("type") != null) {
								entityiD = Integer.parseInt((String) reply_list.get(0).get("id"));
								entity_type = Integer.parseInt((String) reply_list.get(1).get("type"));
							}else if(contains(url,"Suggestion/detail.aspx")){
								entity_type =4;
								entityiD = Integer.parseInt((String) reply_list.get(0).get("id"));
							} else {
								entityiD = 0;
								entity_type = 0;
							}
							if (flag) {
								startToAcitivity(
										DetailsActivity.class,
										"url",
										url,
										"id",
										entityiD,
										"type",
										entity_type);
								goback = true;
								flag = false;
							}
							return true;
						}
					}
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.agreement_return:
			finish();
			break;
		case R.id.wetchat:
			shareInit(R.id.wetchat);
			break;
		case R.id.friend:
			shareInit(R.id.friend);
			break;
		case R.id.sina:
			shareInit(R.id.sina);
			break;
		case R.id.button_zone:
			// Posts the share on a worker thread and handles the reply on the UI thread. "200"
			// means success: the page reloads unless it is a READ_IDEA page, and the share time is
			// recorded. Other replies are shown as text. The dialog is closed and share_id and
			// share_remark are reset either way.
			new Thread(new Runnable() {

				@Override
				public void run() {
					return_message = Client.shareToButton(AgreementActivity.this, share_id, share_str, share_remark);
					runOnUiThread(new Runnable() {
						

						@Override
						public void run() {
							if (return_message.equals("200")) {
								if(!contains(agreement_WV.getUrl(), READ_IDEA)){
									loadUrl(agreement_WV, agreement_WV.getUrl());
								}
								ToastUtils.show(
										AgreementActivity.this,
										"分享成功", Toast.LENGTH_SHORT);
								Tokentime.setShareTime(AgreementActivity.this);
							} else {
								ToastUtils.show(
										AgreementActivity.this,
										return_message, Toast.LENGTH_SHORT);
							}
							share_dialog.cancel();
							share_id = 0;
							share_remark = null;
						}
					});

				}
			}).start();
			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Decodes only for the log; parsing uses the raw URL. Keys in the second map are checked in
	 * order lockid, pinid, then all three content keys together, and only the first matching group
	 * is stored. Fields of the other groups keep earlier values. Loading stops only when a second
	 * map exists.
	 */
	private void getUrl(String url, String key){
		try {
			Log.d("waixingren", URLDecoder.decode(url, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		list = new ArrayList<Map<String, Object>>();
		list = SpliteURL.URLRequest(url);
		second_url = (String) list.get(0).get(key);
		Log.d("waixingren", list.get(0)+"list第一组");
		Log.d("waixingren", second_url+"second_url");
		if (list.size() > 1) {
			if (list.get(1).get("lockid") != null) {
				lock_id = Integer.parseInt((String) list.get(1).get("lockid"));
			} else if (list.get(1).get("pinid") != null) {
				pin_id = Integer.parseInt((String) list.get(1).get("pinid"));
			} else if (list.get(1).get("content_weixin") != null
					&& list.get(1).get("content_timeline") != null
					&& list.get(1).get("content_weibo") != null) {

				share_str_content_weixin = (String) list.get(1).get("content_weixin");
				share_str_content_timeline = (String) list.get(1)
						.get("content_timeline");
				share_str_content_weibo = (String) list.get(1).get("content_weibo");

				share_title = (String) list.get(1).get("title");
				share_url = (String) list.get(1).get("linkurl");
				// share_id and share_remark are set only when the link carries "ideaid"; otherwise
				// they keep the values left by the last share.
				if (list.get(1).get("ideaid") != null) {
					share_id = Integer.parseInt((String) list.get(1).get("ideaid"));
					share_remark = (String) list.get(1).get("remark");
				}
				share_type = Integer.parseInt((String) list.get(1).get("type"));
				Log.d("waixingren", share_type+"");
			}
			agreement_WV.stopLoading(); // 截获了链接，则终止加载
		}
	}

	/**
	 * Picks the text for the tapped button. friend also fixes the title and sina swaps the logo. A
	 * null text falls back to default text and title. share_str and share_title are then cleared;
	 * the per-button content fields stay, so a later share keeps its text but has no title unless
	 * a new link is parsed or the defaults apply.
	 */
	private void shareInit(int id) {
		int logo_image = R.drawable.logo1;
		switch (id) {
		case R.id.wetchat:
			share_str = share_str_content_weixin;
			break;
		case R.id.friend:
			share_str = share_str_content_timeline;
			share_title = "能自动生成idea的APP真tm有了!";
			break;
		case R.id.sina:
			share_str = share_str_content_weibo;
			logo_image = R.drawable.sinalog;
			break;
		}
		if (share_str == null) {
			share_str = "想要好创意？下它！想不出好创意？上它！";
			share_title = "能自动生成idea的APP真tm有了!";
		}
		ShareUtils.shareInit(this, this, share_title, share_str, share_url,
				logo_image, id);
		share_str = null;
		share_title = null;
		share_dialog.cancel();
	}

	/**
	 * With a token and a pending "ref" target, it loads that target once. After a details trip or
	 * with no login pending, it stays. Otherwise, which means back from login without a token, it
	 * finishes.
	 */
	@Override
	protected void onRestart() {
		if (SharedpreferencesUtils.get(this, "access_token") != null
				&& second_url != null) {
			Log.d("waixingren", second_url+"A");
			loadUrl(agreement_WV, second_url);
			second_url = null;
			
		} else if (goback || goLogin) {
			Log.d("waixingren", second_url+"c");
		}  else {
			
			Log.d("waixingren", second_url+"d");
			finish();
			
				
		}
		// Reset on every restart so the next details link and the next login are handled again.
		flag = true;
		goLogin = true;
		super.onRestart();
	}

	/**
	 * Only posts message 1, so the reload runs on the main thread whichever thread calls it.
	 */
	public void Load() {
		handler.sendEmptyMessage(1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A login result of 500 is passed on to this activity's caller as result 800.
		if (requestCode == 200 && resultCode == 500) {
			setResult(800);
		}
	}

}
