package com.mivovex.creativebutton;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivovex.creativebutton.net.Client;
import com.mivovex.creativebutton.util.JsUtil;
import com.mivovex.creativebutton.util.MyWebViewClient;
import com.mivovex.creativebutton.util.ShareUtils;
import com.mivovex.creativebutton.util.SharedpreferencesUtils;
import com.mivovex.creativebutton.util.SoftKeyboardUtils;
import com.mivovex.creativebutton.util.SpliteURL;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.Tokentime;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.util.WebViewManage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//主要用来显示Idea和PPT的详细内容
public class DetailsActivity extends BaseActivity implements View.OnClickListener{
	private WebView web;
	private ImageView IV_reply;
	private EditText ET_reply;
	private String url;
	private String reply_str;
	private int reply_id;
	private String return_message;
	private String reLoadUrl;
	private int entity_type;//实体类型，用于评论
	private int entityiD;
	private String hint;
	private boolean isfresh = false;
	private ImageView imageView;
	private TextView details_title;
	private List<Map<String, Object>> list;
	private String second_url;
	private ArrayList<String> ImageUrlList;
	private int current;
	/**
	 * Message 1 reloads the last URL seen by shouldOverrideUrlLoading, but only while the network
	 * is up. Message 2 stops loading and shows the bundled 404 page instead.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			if (msg.what == 1) {
				if (Client.isNetworkConnected(DetailsActivity.this)) {
					loadUrl(web, reLoadUrl);
				}
			}
			else if (msg.what == 2) {
				web.stopLoading();
				web.loadUrl("file:///android_asset/404.html");
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);
		initData();
		shareDiaLogInit();
		initView();
		web.addJavascriptInterface(new JsUtil(this), "demo");
		setwebView();
		IV_reply.setOnClickListener(this);
		friend_IV.setOnClickListener(this);
		wetchat_IV.setOnClickListener(this);
		iv_Sina.setOnClickListener(this);
		zone_IV.setOnClickListener(this);
	}
		public void  back(View v){
			finish();
		}
		private int share_type;//分享的内容类型
		/**
		 * entity_type 4 gets one hint and every other value, including the default 0, gets the
		 * other. The hint is kept in a field so it can be restored after a reply or a focus link.
		 */
		private void initView(){
			details_title = (TextView) V.f(this, R.id.details_title);
			web = (WebView) V.f(this, R.id.web);
			unLongPress(web);
			imageView = (ImageView) V.f(this, R.id.progress_detail);
			ET_reply = (EditText) V.f(this, R.id.detail_reply_et);
			IV_reply = (ImageView) V.f(this, R.id.detail_reply_iamge);
			if (entity_type == 4) {
				hint = "这条建议，我有话说...";
			}
			else {
				hint = "好不好，说说看...";
			}
			ET_reply.setHint(hint);
		}
	public void setwebView(){
		WebViewManage manage = new WebViewManage(this, web);
		manage.setWebView();
		//网页加载，并实现不支持返回
		loadUrl_for_NogoBack(web, url);
		web.setWebViewClient(new MyWebViewClient(this, imageView) {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (Client.isNetworkConnected(DetailsActivity.this)) {
					reLoadUrl = url;
					// The keywords are plain substring tests checked in this order, so a link
					// containing both "login" and "share" is handled as login.
					if (contains(url, "b4c://")) {
						if (contains(url, "login")) {
							getUrl(url, "login");
							// Request code 200 is the one checked in onActivityResult. isfresh
							// makes onRestart reload the page once login returns.
							startActivityForResult(new Intent(DetailsActivity.this,LoginActivity.class).putExtra("details", true), 200);
							isfresh = true;
							return true;
						}
						else if (contains(url, "share")) {
							getUrl(url, "ref");
							// share_type has just been set by getUrl. 2 shows the report row, 3
							// hides it, and any other value leaves the row as it was.
							if (share_type == 2) {
								report_LL.setVisibility(View.VISIBLE);
							}
							else if (share_type == 3) {
								report_LL.setVisibility(View.GONE);
							}
							share_dialog.show();
							return true;
						}
						else if (contains(url, "showimg")) {
							getUrl(url, "ref");
							// ImageUrlList and current come from the "imgs" branch of getUrl.
							startToAcitivity(ImageDetailActivity.class, "ImageUrlList", ImageUrlList, "current", current);
							return true;
						}
						else if (contains(url, "placeholder")) {
							getUrl(url, "ref");
							SoftKeyboardUtils.openInPut(DetailsActivity.this, Context.INPUT_METHOD_SERVICE);
							ET_reply.setFocusable(true);
							ET_reply.requestFocus();
							// getUrl fills reply_username only for links carrying "touser". A
							// non-empty name means a reply to that user, so the box shows the name
							// and the reply icon. Otherwise it is a plain comment with the default
							// hint.
							if (reply_username != null && !reply_username.equals("")) {
								ET_reply.setHint(DetailsActivity.this.reply_username);
								IV_reply.setImageResource(R.drawable.ic_reply);
								return true;
							}
							else {
								ET_reply.setHint(hint);
								IV_reply.setImageResource(R.drawable.ic_discuss);
								return true;
							}

						}
					}
				}
				return false;
			}


		});
		web.setWebChromeClient(new WebChromeClient() {
			//获取网页标题并设置
			@Override
			public void onReceivedTitle(WebView view, String title) {
				details_title.setText(title);
				super.onReceivedTitle(view, title);
			}
		});
	}
	private int share_id;
	private String share_title;
	private String share_url;
	private String share_remark;
	/**
	 * SpliteURL.URLRequest yields a list of maps. The first map's value under regex goes to
	 * second_url. If the second map has all three content_ keys, "touser" decides between reply
	 * target and share data. Otherwise "imgs" fills the image list, and the third map gives the
	 * index to open. The load is stopped at the end because the link is handled natively.
	 */
	private void getUrl(String url,String regex){
		try {
			Log.d("waixingren", URLDecoder.decode(url, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		list = new ArrayList<Map<String,Object>>();
		list = SpliteURL.URLRequest(url);

		second_url = (String) list.get(0).get(regex);
		if (list.size() > 1) {
			if (list.get(1).get("content_weixin") != null && list.get(1).get("content_timeline") != null && list.get(1).get("content_weibo") != null) {
				if (list.get(1).get("touser") != null) {
					reply_username = "";
					reply_id = 0;
					reply_username = (String) list.get(1).get("content");
					// touser must be a decimal integer string for parseInt. A nonzero reply_id is
					// what onClick treats as a reply.
					reply_id = Integer.parseInt((String) list.get(1).get("touser"));
				}
				else {
					share_str_content_weixin = (String) list.get(1).get("content_weixin");
					share_str_content_timeline = (String) list.get(1).get("content_timeline");
					share_str_content_weibo = (String) list.get(1).get("content_weibo");
					share_title = (String) list.get(1).get("title");
					share_url = (String) list.get(1).get("linkurl");
					// share_id and share_remark change only when "ideaid" is present. Otherwise
					// they keep their previous values, which are 0 and null after a completed
					// button_zone share.
					if (list.get(1).get("ideaid") != null) {
						share_id = Integer.parseInt((String) list.get(1).get("ideaid"));
						share_remark = (String) list.get(1).get("remark");
					}
					share_type = Integer.parseInt((String) list.get(1).get("type"));
					Log.d("waixingren",String.valueOf(share_type));
				}
			}
			else if (list.get(1).get("imgs")!=null) {
				ImageUrlList = null;
				ImageUrlList = new ArrayList<String>();
				ImageUrlList = SpliteURL.getArrayImageUrl((String) list.get(1).get("imgs").toString());
				// This branch expects at least three maps, with "current" in the third one.
				current = Integer.parseInt((String) list.get(2).get("current"));
			}
		}
		web.stopLoading();
	}
	private String share_str_content_weixin;//分享内容
	private String share_str_content_timeline;//分享内容
	private String share_str_content_weibo;//分享内容
	//数据初始化，获取跳转过来的url
	private void initData(){
		Intent intent = getIntent();
		url	= intent.getStringExtra("url");
		reLoadUrl = url;
		entityiD  = intent.getIntExtra("id", 0);
		entity_type = intent.getIntExtra("type", 0);
		Log.d("waixingren", url+":"+entity_type+":"+entityiD);
	}

	private String reply_username;//回复的用户
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.agreement_return:
			finish();
			break;
		//实现评论和回复的功能
		case R.id.detail_reply_iamge:
			SoftKeyboardUtils.closeInPut(this, Context.INPUT_METHOD_SERVICE);
			reply_str = ET_reply.getText().toString().trim();
			if (Client.isNetworkConnected(this)) {
				// The three cases: empty text with no reply target shows one toast; empty text
				// with a reply target shows another; any non-empty text is submitted.
				if (reply_str.length() == 0 && reply_id == 0) {
					ToastUtils.show(this, "先说点什么", Toast.LENGTH_SHORT);
				}
				else {
					if (reply_str.length() == 0 && reply_id != 0) {
						ToastUtils.show(this, "回复内容为空无法提交", Toast.LENGTH_SHORT);
					}
					else {
						new Thread(new Runnable() {
							@Override
							public void run() {
								final String reply_result = Client.replyMessage(DetailsActivity.this, entity_type, entityiD, reply_id, reply_str);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// On "200" the box, hint and icon are reset, the original
										// url is reloaded, and reply_id returns to 0, so the next
										// post is a plain comment. On "401" login opens with
										// request code 200. On any other result the text is
										// cleared but reply_id is kept.
										if (equalsWith(reply_result, "200")) {
											ET_reply.setText("");
											ET_reply.setHint(hint);
											IV_reply.setImageResource(R.drawable.ic_discuss);
											loadUrl(web, url);
											reply_id = 0;
										}
										else if (equalsWith(reply_result, "401")) {
											startActivityForResult(new Intent(DetailsActivity.this,LoginActivity.class).putExtra("details", true), 200);
											isfresh = true;
										}
										else {
											ET_reply.setText("");
											ET_reply.setHint(hint);
											Log.d("waixingren", reply_result);
											ToastUtils.show(DetailsActivity.this, "回复失败!", Toast.LENGTH_SHORT);
										}
									}
								});
							}
						}).start();
					}
				}
			}
			break;
			
			//	分享界面的按钮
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
			progressShow(imageView);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs off the UI thread with the current share_id, share_str and
					// share_remark.
					final String share_result = Client.shareToButton(DetailsActivity.this, share_id, share_str, share_remark);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressCancle(imageView);
							// On success the current page is reloaded unless its URL contains
							// READ_IDEA, and the share time is recorded. On failure the returned
							// string itself is shown. The dialog closes and share_id and
							// share_remark are cleared in both cases.
							if (share_result.equals("200")) {
								if (!contains(web.getUrl(), READ_IDEA)) {
									loadUrl(web, web.getUrl());
								}
								ToastUtils.show(DetailsActivity.this, "分享成功", Toast.LENGTH_SHORT);
								Tokentime.setShareTime(DetailsActivity.this);
							}
							else {
								ToastUtils.show(DetailsActivity.this, share_result, Toast.LENGTH_SHORT);
							}
							share_dialog.cancel();
							share_id = 0;
							share_remark = null;
						}
					});
				}
			}).start();
		default:
			break;
		}
	}
	private String share_str;//记录要分享的内容
	/**
	 * Picks the channel's text from the values getUrl stored. friend also overrides the title, and
	 * sina swaps the logo. With no text, a default text and title are used. share_str and
	 * share_title are cleared afterwards so the next share starts empty, while share_url is kept.
	 */
	private void shareInit(int which){
		int logo_image = R.drawable.logo1;
		switch (which) {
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
		default:
			break;
		}
		if (share_str == null) {
			share_str = "想要好创意？下它！想不出好创意？上它！";
			share_title = "能自动生成idea的APP真tm有了!";
		}
		ShareUtils.shareInit(this, this, share_title, share_str, share_url, logo_image, which);
		share_str = null;
		share_title = null;
		share_dialog.cancel();
	}
	@Override
	protected void onRestart() {
		// Reloads only when a login was started from this screen and an access_token is now
		// stored. The flag is reset either way.
		if (isfresh&&SharedpreferencesUtils.get(DetailsActivity.this, "access_token")!=null) {
			loadUrl(web, web.getUrl());
		}
		isfresh = false;
		super.onRestart();
	}
	public void Load(){
		// The reload runs later in handleMessage, not on the caller's stack.
		handler.sendEmptyMessage(1);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A login result of 500 is passed on to this activity's caller as 700. Other request or
		// result codes are ignored.
		if (requestCode == 200) {
			if (resultCode == 500) {
				setResult(700);
			}
		}
	}
}
