package com.mivovex.creativebutton;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivovex.creativebutton.net.Client;
import com.mivovex.creativebutton.net.URLName;
import com.mivovex.creativebutton.util.JsUtil;
import com.mivovex.creativebutton.util.ShareUtils;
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

public class ClickActivity extends BaseActivity implements View.OnClickListener {

	private ImageView IV_return;
	private TextView TV_title;
	private WebView web,error_webView;
	private LinearLayout gone_view;
	private AnimationDrawable loading_animation;
	private ImageView imageView;
	private RelativeLayout progress_layout;
	
	private String return_message,refresh;
	private int share_id, share_type;
	private String second_url,share_url, share_str, share_title, share_str_content_weixin, share_str_content_timeline, share_str_content_weibo, share_remark;
	
	private static String PRODUCT_URL=URLName.url+"button4creative.com/Generator/creatives.aspx?pid=";
	
	/**
	 * isShare caches whether a share time was stored, so onResume can detect one recorded since
	 * the last check. isreload tells onPageFinished to hide the error views after a retry. isFresh
	 * is set from a refresh=true link parameter.
	 */
	private boolean isShare = false,isreload=false,isFresh=false;
	private List<Map<String, Object>> list;
	
	/**
	 * failingurl is the page retried by handler message 1. It starts as CLICK_URL and is replaced
	 * by the URL reported in onReceivedError.
	 */
	private String failingurl=CLICK_URL;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.activity_click);
		
		 IV_return=(ImageView) V.f(this, R.id.click_return);
		 TV_title=(TextView) V.f(this, R.id.click_title);
		 error_webView=(WebView) V.f(this, R.id.error_webView);
		 web=(WebView) V.f(this, R.id.click_webView);
		 gone_view=(LinearLayout) V.f(this, R.id.gone_view);
		 progress_layout=(RelativeLayout) V.f(this, R.id.progress_clike_layout);
		 imageView=(ImageView) V.f(this, R.id.progress_clike);
		 
		 unLongPress(error_webView);
		 unLongPress(web);
		 // This same AnimationDrawable is started in onPageStarted and stopped in onPageFinished.
		 loading_animation=(AnimationDrawable) imageView.getBackground();
		 loading_animation.setOneShot(false);
		 
		 // Must run before the listener calls below, because friend_IV, wetchat_IV, iv_Sina and
		 // zone_IV are assigned inside it.
		 shareDiaLogInit();
		 setwebView();
		 seterrorwebView();
		 error_webView.addJavascriptInterface(new JsUtil(ClickActivity.this), "demo");
		 isShare=isShare();
		 IV_return.setOnClickListener(this);
		 friend_IV.setOnClickListener(this);
		 wetchat_IV.setOnClickListener(this);
		 iv_Sina.setOnClickListener(this);
		 zone_IV.setOnClickListener(this);
		 // Consuming every touch on the progress overlay blocks taps on the page while it loads.
		 progress_layout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return true;
			}
		});
		
	}
/**
 * Message 1 retries only when online: the page is hidden (4 is View.INVISIBLE), and isreload makes
 * onPageFinished restore it and hide the error views. Message 1 while offline matches neither
 * branch and does nothing. Message 2 shows the 404 page.
 */
Handler handler=new Handler(){
	public void handleMessage(Message msg) { 
		if(msg.what == 1&&Client.isNetworkConnected(ClickActivity.this)){
			isreload=true;
			web.setVisibility(4);
			loadUrl(web,failingurl);}
		else if(msg.what == 2){
			web.stopLoading();
			gone_view.setVisibility(View.VISIBLE);
			error_webView.setVisibility(View.VISIBLE);
			error_webView.loadUrl("file:///android_asset/404.html");}
	}
	
	
	
};
	
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.click_return:
			// When the page has no history, the button closes the activity; otherwise, if the
			// current URL lacks "&", the title is reset to the category-list text.
			if(web.canGoBack()){
				web.goBack();
				if(!contains(web.getUrl(), "&"))
					TV_title.setText("选择产品类别");
				
				}
			else
				finish();
			break;
		case R.id.wetchat:
			shareInit(R.id.wetchat);  //传入微信点击事件ID
			break;
		case R.id.friend:
			shareInit(R.id.friend);
			break;
		case R.id.sina:
			shareInit(R.id.sina);
			break;
		// Shares to the in-app feed through Client.shareToButton. The first and last characters of
		// content_weixin are stripped, so "'abc'" becomes "abc"; the fixed default text is used
		// when no content was parsed.
		case R.id.button_zone:
			share_dialog.cancel();
			if(share_str_content_weixin==null)
				share_str="想要好创意？下它！想不出好创意？上它！";
			else{
			Log.d("waixingren", share_str_content_weixin);
	        StringBuilder share_sb=new StringBuilder(share_str_content_weixin);
	        share_sb.replace(0, 1, "");
	        share_sb.replace(share_sb.length()-1, share_sb.length(), "");
	        share_str=share_sb.toString();
			}
	        
			// The network call runs off the UI thread and its result is handled back on it. "200"
			// counts as success: the page is reloaded unless it is a READ_IDEA page, and the share
			// time is stored for isShare. Any other reply is shown as a toast. share_id and
			// share_remark are cleared either way, so a later share does not reuse them.
			new Thread(new Runnable() {
				
				public void run() {
					return_message=Client.shareToButton(ClickActivity.this, share_id, share_str,share_remark);
					
					runOnUiThread(new Runnable() {
						
						public void run() {
							if(return_message.equals("200")){
								if(!contains(web.getUrl(), READ_IDEA))
									loadUrl(web,web.getUrl());
								ToastUtils.show(ClickActivity.this, "分享成功", 0);
								Tokentime.setShareTime(ClickActivity.this);
							}else
								ToastUtils.show(ClickActivity.this, return_message, 0);
							
							share_id=0;
							share_remark=null;
							
						
						}
						});
	
					}
				
			}).start();
			
			break;
		}
		
	}
	/**
	 * Offline at start, this shows the 404 page directly and records CLICK_URL for the retry.
	 */
	public void setwebView(){
		new WebViewManage(this, web).setWebView();
		if(Client.isNetworkConnected(this))
		loadUrl(web, CLICK_URL);
		else{
			failingurl=CLICK_URL;
			 web.stopLoading();
			 gone_view.setVisibility(View.VISIBLE);
			 error_webView.setVisibility(View.VISIBLE);
			 progress_layout.setVisibility(View.INVISIBLE);
			 error_webView.loadUrl("file:///android_asset/404.html");}
		web.setWebViewClient(new WebViewClient(){
			
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				loading_animation.start();
				progress_layout.setVisibility(View.VISIBLE);
			}
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(isreload){
					gone_view.setVisibility(View.GONE);
					error_webView.setVisibility(View.GONE);
					web.setVisibility(View.VISIBLE);
					isreload=false;
					
				}
				
				loading_animation.stop();
				progress_layout.setVisibility(View.INVISIBLE);
			}
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(Client.isNetworkConnected(ClickActivity.this)){
					if(contains(url, "b4c://")){
						if(contains(url, "login")){
							getUrl(url,"login");
							gotoLogin();
							return true;
							}
						else if(contains(url, "share")){
							getUrl(url,"ref");
							// A type of 2 shows the report row in the dialog, 3 hides it, and any
							// other value leaves its visibility unchanged.
							if(share_type==2)
								report_LL.setVisibility(View.VISIBLE);
							else if(share_type==3)
								report_LL.setVisibility(View.GONE);
							share_dialog.show();
							return true;
							}
					}
					else{
						if(!equalsWith(url, URL)){
							loadUrl(web, url);
							return true;
						}
						else{
							setResult(400);
							finish();
						}
					}
					
				}
				return false;
			}
			// The failing URL is remembered so a later retry reloads the page that broke, not
			// necessarily CLICK_URL.
			public void onReceivedError(WebView view, int errorCode, String description,String failingUrl) {
				 failingurl=failingUrl;
				 web.stopLoading();
				 progress_layout.setVisibility(View.INVISIBLE);
				 web.setVisibility(View.INVISIBLE);
				 gone_view.setVisibility(View.VISIBLE);
				 error_webView.setVisibility(View.VISIBLE);
				 error_webView.loadUrl("file:///android_asset/404.html");
			}
			
		});
		web.setWebChromeClient(new WebChromeClient(){
			
			public void onReceivedTitle(WebView view, String title) {
				TV_title.setText(title);
				super.onReceivedTitle(view, title);
			}
		});
	}
	private void seterrorwebView(){
		new WebViewManage(this, error_webView).setWebView();
	}
	/**
	 * Picks the text for the tapped channel; only Weibo changes the icon, and only the timeline
	 * channel sets a fixed title. If the chosen text is null, the default text and title are used.
	 * share_str and share_title are cleared afterwards, so a title parsed from a link is used for
	 * one share only.
	 */
	private void shareInit(int button_id){
			int icon_id=R.drawable.logo1;
        	switch(button_id){
        	case R.id.wetchat:
        		share_str=share_str_content_weixin;
        		break;
        	case R.id.friend:
        		share_str=share_str_content_timeline;
        		share_title="能自动生成idea的APP真tm有了!";
        		break;
        	case R.id.sina:
        		share_str=share_str_content_weibo;
        		icon_id=R.drawable.sinalog;
        	}
		if(share_str==null){
			share_str="想要好创意？下它！想不出好创意？上它！";
			share_title="能自动生成idea的APP真tm有了!";}
	    ShareUtils.shareInit(ClickActivity.this, ClickActivity.this, share_title, share_str, share_url,icon_id,button_id);
        share_str=null;
        share_title=null;
        share_dialog.cancel();
	}
	/**
	 * The decoded URL is only logged; parsing uses the raw url. List entry 0 supplies second_url
	 * under the given key. Share fields change only when all three content keys are present in
	 * entry 1; share_id and share_remark change only when ideaid exists. type and ideaid go
	 * through Integer.parseInt, so "2" gives 2. The final stopLoading halts the navigation that
	 * was intercepted.
	 */
	private void getUrl(String url,String onject){
		try {
			String URL=URLDecoder.decode(url, "UTF-8");
			Log.d("waixingren", URL);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		list=new ArrayList<Map<String,Object>>();
		list=SpliteURL.URLRequest(url);
		second_url=(String) list.get(0).get(onject);
		
		if(list.size()>1){
			if(list.get(1).get("content_weixin")!=null&&list.get(1).get("content_timeline")!=null&&list.get(1).get("content_weibo")!=null){
				share_str_content_weixin=(String) list.get(1).get("content_weixin");
				share_str_content_timeline=(String) list.get(1).get("content_timeline");
				share_str_content_weibo=(String) list.get(1).get("content_weibo");
				share_title=(String) list.get(1).get("title");
				share_url=(String) list.get(1).get("linkurl");
				if(list.get(1).get("ideaid")!=null){
					share_id=Integer.parseInt((String) list.get(1).get("ideaid"));
					share_remark=(String) list.get(1).get("remark");
				}
				share_type=Integer.parseInt((String) list.get(1).get("type"));
			}
			if(list.get(1).get("refresh")!=null){
				isFresh=equalsWith((String) list.get(1).get("refresh"), "true");
			}
		}
		web.stopLoading();
	}
	/**
	 * Request code 200 is matched in onActivityResult; the incoming "click" extra is forwarded
	 * unchanged, defaulting to false.
	 */
	public void gotoLogin(){
		Intent intent=new Intent(this,LoginActivity.class);
		intent.putExtra("click", getIntent().getBooleanExtra("click", false));
		startActivityForResult(intent, 200);
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Login result 400 is passed on and closes this screen; 500 reloads CLICK_URL and reports
		// 700 to the caller without finishing.
		if(requestCode==200&&resultCode==400){
			setResult(400);
			finish();
		}
		else if(requestCode==200&&resultCode==500){
			loadUrl(web, CLICK_URL);
			setResult(700);
		}
	}
	
	/**
	 * While the WebView has history, every key, not only back, steps back and is consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(web.canGoBack()){
			web.goBack();
			if(!contains(web.getUrl(), "&"))
				TV_title.setText("选择产品类别");
			return true;
			}else
		return super.onKeyDown(keyCode, event);
	}
	private boolean isShare(){
		return (Tokentime.getShareTime(this)!=null);
	}
	
	/**
	 * CLICK_URL is reloaded only when a share time appeared since the last check and that page is
	 * showing. With isFresh set, "1" is appended to second_url, for example "...?p=" becomes
	 * "...?p=1". The cached isShare is then updated and isFresh cleared, so each refresh happens
	 * once.
	 */
	protected void onResume(){
		super.onResume();	
		if(!isShare&&isShare()&&equalsWith(web.getUrl(), CLICK_URL)){
			loadUrl(web, CLICK_URL);

		}

		if(isFresh)
			loadUrl(web, second_url+1);
			
		isShare=isShare();
		isFresh=false;
		
	}
	
	/**
	 * The handler was created on the UI thread during field initialisation, so calling this from
	 * another thread still runs the retry on the UI thread.
	 */
	public void Load(){
		handler.sendEmptyMessage(1);
	}
}
