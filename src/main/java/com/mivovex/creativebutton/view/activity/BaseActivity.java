/*
 * Base activity extended by the app's activities, gathering shared helpers: intent launchers that
 * add one to three extras, WebView loading with an auth header or a local error page when offline,
 * a loading overlay, the share dialog, and login checks built on HttpEngine tokens. The signed-in
 * user is held in a static field shared by every instance, saved to a file, and handed to RongIM
 * for chat once set. onCreate registers the activity with SysApplication and onDestroy removes it,
 * while onResume and onPause report to the analytics agent.
 */
package com.mivovex.creativebutton.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.bean.UserInfo;
import com.mivovex.creativebutton.model.bean.WXAuthorInfo;
import com.mivovex.creativebutton.model.constant.URLName;
import com.mivovex.creativebutton.presenters.net.Client;
import com.mivovex.creativebutton.presenters.net.HttpEngine;
import com.mivovex.creativebutton.util.SysApplication;
import com.mivovex.creativebutton.util.Tokentime;
import com.mivovex.creativebutton.util.UrlAnalysisUtil;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.customview.titlebarView;
import com.mivovex.creativebutton.view.receiver.LoginReceiver;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * 项目名称:CreativeButton
 * 类描述:Activity 的基类
 */

public class BaseActivity extends FragmentActivity{
	/**
	 * Static, so one cached user is shared by all activities; getCurrentUser fills it lazily from
	 * the file and deleteCurrentUser resets it.
	 */
	private static UserInfo mCurrentUser;

	public static final int RELOAD = 401;

	//create dialog
	public Dialog share_dialog 			= null;

	//server error message
	public static String server_error;

	/**
	 * Computed once when the class loads; these three URLs then stay fixed unless reassigned.
	 */
	public static String SHARE_URL 			 	= URLName.getMyIdeaPinsUrl();
	public static String HOLD_URL 				= URLName.getMyIdeasLocksUrl();
	public static String FAVORITES_URL 			= URLName.getMyIdeaFavsUrl();
	protected LoginReceiver loginReceiver;

	public LinearLayout main_share_LL 		= null;
	public ImageView friend_IV 				= null;
	public ImageView wetchat_IV 			= null;
	public ImageView iv_Sina 				= null;
	public ImageView  qqzone_IV 			= null;

	// request header values: token and share time
	public String access_token 				= null;
	/**
	 * Rebuilt by each getHeader call; loadUrl and loadUrl_for_NogoBack read this field right after
	 * calling it.
	 */
	public Map<String, String> header;
	/**
	 * Sent as X-Share-Time; it stays null unless set elsewhere, and a null is put into the header
	 * as is.
	 */
	public String share_time 				= null;
	public UrlAnalysisUtil analysisUtil = null;

	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //register this activity
        SysApplication.getInstance().addActivity(this);
        analysisUtil 				= new UrlAnalysisUtil();
    	//server
    	server_error 				= getString(R.string.common_unkown_error);
    }
    /**
     * jump to Details
     * @param id
     * @param color
     */
    public void startDetailsActivity(int id,int type_id,String color,boolean focusToComment){
    	Log.d("Request",id+"-"+type_id);
    	// The color and focusToComment values travel with the ids so DetailsActivity can read them
    	// under these keys.
    	Intent intent = new Intent(this,DetailsActivity.class);
    	intent.putExtra("id", id);
    	intent.putExtra("type", type_id);
    	intent.putExtra("color", color);
    	intent.putExtra("focusToComment", focusToComment);
    	startActivity(intent);
    }
    /**
     * without extras
     */
    public void startToAcitivity(Class<? > clazz){
		Intent intent=new Intent(BaseActivity.this,clazz);
		startActivity(intent);
	}
    /**
     * init the title bar
     */
    public void initTitlebar(int raw,String li,int ra,String rt){
    	titlebarView.initTitlebar(raw, li, ra, rt);
    }
    /**
     * with one int
     */
    public void startToAcitivity(Class<? > clazz,String intent,int whereTabToGo){
    	Intent i=new Intent(BaseActivity.this,clazz);
    	i.putExtra(intent, whereTabToGo);
		startActivity(i);
    }
    /**
     * with two int
     * @param clazz
     * @param intent1,intent2
     * @param int content1,content2
     */
    public void startToAcitivity(Class<? > clazz,String intent1,int content1,String intent2,int content2){
		Intent intent=new Intent(BaseActivity.this,clazz);
		intent.putExtra(intent1, content1);
		intent.putExtra(intent2, content2);
		startActivity(intent);
	}
    /**
     * with one string
     * @param clazz
     * @param intent
     * @param String content
     */
    public void startToAcitivity(Class<? > clazz,String intent,String content){
		Intent intent_String=new Intent(BaseActivity.this,clazz);
		intent_String.putExtra(intent, content);
		startActivity(intent_String);
	}
    /**
     * with one string and one int
     * @param clazz
     * @param intent
     * @param String content
     */
    public void startToAcitivity(Class<? > clazz,String intent1,String content1,String intent2,int content2){
		Intent intent_String=new Intent(BaseActivity.this,clazz);
		intent_String.putExtra(intent1, content1);
		intent_String.putExtra(intent2, content2);
		startActivity(intent_String);
	}
    /**
     * with two string
     * @param clazz
     * @param intent1,intent2
     * @param String content1,content2
     */
    public void startToAcitivity(Class<? > clazz,String intent1,String content1,String intent2,String content2){
		Intent intent_str=new Intent(BaseActivity.this,clazz);
		intent_str.putExtra(intent1, content1);
		intent_str.putExtra(intent2, content2);
		startActivity(intent_str);
	}
    /**
     * with two string and one int
     * @param clazz
     * @param intent1,intent2,intent3
     * @param content1,content2,content3
     */
    public void startToAcitivity(Class<? > clazz,String intent1,String content1,String intent2,String content2,String intent3,int content3){
		Intent intent=new Intent(BaseActivity.this,clazz);
		intent.putExtra(intent1, content1);
		intent.putExtra(intent2, content2);
		intent.putExtra(intent3, content3);
		startActivity(intent);
	}
    /**
     * with a string list and one int
     * @param clazz
     * @param intent
     * @param content
     */
    public void startToAcitivity(Class<? > clazz,String intent,ArrayList<String> content,String i,int j){
		Intent intent2=new Intent(BaseActivity.this,clazz);
		intent2.putStringArrayListExtra(intent, content);
		intent2.putExtra(i, j);
		startActivity(intent2);
	}
    /**
     * with one string and two int
     * @param clazz
     * @param intent1,intent2,intent3
     * @param content1,content2,content3
     */
    public void startToAcitivity(Class<? > clazz,String intent1,String content1,String intent2,int content2,String intent3,int content3){
		Intent intent=new Intent(BaseActivity.this,clazz);
		intent.putExtra(intent1, content1);
		intent.putExtra(intent2, content2);
		intent.putExtra(intent3, content3);
		startActivity(intent);
	}
    public void reCreate(int whereGo){
		// Reuses the current intent, so all its extras carry over and whereGo is added or replaced
		// before the restart.
		Intent intent = getIntent();   
		// Zero animation resources on both sides of finish suppress the exit and enter
		// transitions, so the restart looks in place.
		overridePendingTransition(0, 0);   
		finish();   
		overridePendingTransition(0, 0);
		intent.putExtra("whereGo", whereGo);
		startActivity(intent);
	}

    /**
   	 * 分享对话框（share dialog)
   	 */
   	public void shareDiaLogInit(){
   		// share_dialog is cancelled by BaseShareActivity.shareInit, so this must run before any
   		// share.
   		share_dialog = new Dialog(BaseActivity.this, R.style.camera);
   		share_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
   		share_dialog.setContentView(R.layout.layout_share);
   		
   		Window dialogWindow = share_dialog.getWindow();
   		WindowManager m = getWindowManager();
   		Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
   		WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
   		// For example, a display 1080 pixels wide gives a dialog 864 pixels wide; the height keeps
   		// the dialog's own value.
   		p.width = (int) (d.getWidth() * 0.8);    //宽度设置为屏幕的0.8
   		dialogWindow.setAttributes(p);

   		// A transparent window background lets only the layout's own shape show.
   		share_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
   		
   		main_share_LL = (LinearLayout) share_dialog.findViewById(R.id.main_share);
   	    friend_IV = (ImageView) main_share_LL.findViewById(R.id.friend);
   	    wetchat_IV = (ImageView) main_share_LL.findViewById(R.id.wetchat);
   	    iv_Sina = V.f(main_share_LL, R.id.sina);
   	}


   	/**
   	 * case-insensitive contains
   	 */
   	public boolean contains(String str1, String str2) {
		// Both strings are lowered with the default locale; a null for either argument throws
		// NullPointerException.
		return str1.toLowerCase().contains(str2.toLowerCase());
	}
    /**
   	 * case-insensitive equals
   	 */
   	public boolean equalsWith(String str1, String str2) {
		return str1.toLowerCase().equals(str2.toLowerCase());
	}
   	/**
   	 * to the Login page
   	 */
   	public void goLogin(){
   		startToAcitivity(LoginActivity.class);
   	}
	   public void nologin(){}
	   public void reload(){}
	   public void nologin(int position){}
	   /**
	    * return login status
	    * @return
	    */
	   public boolean isLogin(){
		   boolean isLogin = false;
		   HttpEngine he = HttpEngine.getInstance();

		   String access_token = he.getAccess_Token(this);
		   // Logged in only when the access token has not expired and is longer than 11
		   // characters, so a null, empty or short token counts as logged out.
		   isLogin = !he.accessTokenExpired(this);
		   isLogin = isLogin && (access_token != null && access_token.length() > 11);
		   return isLogin;
	   }
	   
	   public boolean needLogin(){
		    boolean needLogin = false;
		    HttpEngine he = HttpEngine.getInstance();
			 // True only when every fallback is gone: the app refresh token has expired and is
			 // null or empty, and the WeChat refresh token has expired and is null or empty too;
			 // an expired app refresh token that is still present gives false.
			 if(he.refreshTokenExpired(this)){
				 if(he.getRefresh_Token(this) == null || he.getRefresh_Token(this).length() <= 0){
					 WXAuthorInfo wxToken = Tokentime.getWxToken(this);
					 if(wxToken.refreshTokenExpired() && (wxToken.getRefreshToken() == null || wxToken.getRefreshToken().length() <= 0))
						 needLogin = true;
				 }
			 }
			 return needLogin;
	    }
	   /**
	    * 
	    * @return herder contains(access_token and share_time)
	    */
	   public Map<String, String> getHeader(){
		   // A fresh map on each call picks up the latest stored access token.
		   header = new HashMap<String, String>();
		   access_token = HttpEngine.getInstance().getAccess_Token(this);
		   header.put("Authorization", access_token);
		   header.put("X-Share-Time", share_time);
		   return header;
	   }
	   public void loadUrl(WebView webView,String url){
		   // When offline, the WebView shows the error page named by the string resource instead
		   // of trying the request.
		   if(Client.isNetworkConnected(this)){
			   getHeader();
			   webView.loadUrl(url,header);
		   }
		    else{
		   	//load error
		   	webView.loadUrl(getString(R.string.connect_error_page_for_web));
			}
	   	}
	   /**
	    * Same offline fallback as loadUrl, but the request carries no Authorization or
	    * X-Share-Time header.
	    */
	   public void loadUrl_noheadr(WebView webView,String url){
		   if(Client.isNetworkConnected(this)){
			   webView.loadUrl(url);
		   }
		    else{
		   	//load error
		   	webView.loadUrl(getString(R.string.connect_error_page_for_web));
			}
	   	}
	   public void loadUrl_for_NogoBack(WebView webView,String url){
		   if(Client.isNetworkConnected(this)){
			   getHeader();
			   webView.loadUrl(url,header);
		   }
		    else{
		   	//load error
			  webView.stopLoading();
		   	  webView.loadUrl(getString(R.string.connect_error_page_for_web));
			}
	   	}
	   /**
	    * when error cancel timer
	    * @param time
	    */
	   public void cancelTimer(Timer time){
		   if(time!=null){
				// cancel stops future runs and purge then drops the cancelled tasks from the
				// queue; a null timer is ignored.
				time.cancel();
				time.purge();
		   }
	   }
	
	/**
	  * get app version name
	  * @return
	  */
	  public String getVersion(){ 
		  // Stays null when the package lookup throws NameNotFoundException.
		  String versionName = null;
		 try{
	         PackageManager packageManager = this.getPackageManager();
	         PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
	         versionName = packInfo.versionName;
	      	}
	      	catch (PackageManager.NameNotFoundException e){
	      		e.printStackTrace();
	      	}
	  	 return versionName;
	 }
	
	/**
	 * 启动动画
	 *  
	 */
	public void progressShow(ImageView iv_loading){
		// The ImageView background must be an AnimationDrawable, or the cast throws
		// ClassCastException.
		final AnimationDrawable loading_animation = (AnimationDrawable) iv_loading.getBackground();  
		loading_animation.setOneShot(false);//循环播放
		loading_animation.start();
		((View) iv_loading.getParent()).setOnTouchListener( new View.OnTouchListener() {
             public boolean onTouch(View v, MotionEvent event) {
                     // Consuming every touch on the parent keeps taps from reaching the views
                     // beneath the overlay while it shows.
                     return true;//拦截所有触摸事件
             }
   	    });
		((View) iv_loading.getParent()).setVisibility(View.VISIBLE);
	}
	
	/**
	 * 关闭loading
	 *  
	 */
	public void progressCancle(ImageView type_loading){
		final AnimationDrawable loading_animation = (AnimationDrawable) type_loading.getBackground();  
		loading_animation.setOneShot(false);//循环播放
		((View) type_loading.getParent()).setVisibility(View.INVISIBLE);
		// Hides the parent container, then stops the frames.
		loading_animation.stop();
	}
	
	  
	  /**
	    * 禁用长按事件
	    * @webview
	*/
	public void unLongPress(WebView wv){
		wv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the WebView's default long-press
				// handling, such as text selection, does not start.
				return true;
			}
		});
	}

	public void setCurrentUser(UserInfo currentUser) {
		// A null user clears the cached profile in memory and on file; RongIM is not touched.
		if (currentUser == null) {
			deleteCurrentUser();
			return;
		}
		mCurrentUser = currentUser;
		// Persisted so getCurrentUser can reload the user once the static field is empty, for
		// example in a new process.
		V.saveToFile(this, getString(R.string.current_user_storage_name), mCurrentUser);

		if (mCurrentUser != null)
			connectRongIM(mCurrentUser.getRongCloudToken());
	}

	private void connectRongIM(String rongCloudToken) {
		Client rongClient = new Client();
		rongClient.connectRongIM(this, rongCloudToken, new Client.RongIMConnectCallback() {

			@Override
			public void onTokenRefreshed(String newToken) {
				// The refreshed token is stored on the user and saved, then the connect is tried
				// again with it.
				mCurrentUser.setRongCloudToken(newToken);
				V.saveToFile(BaseActivity.this, getString(R.string.current_user_storage_name), mCurrentUser);
				connectRongIM(newToken);
			}

			@Override
			public void onSuccess(String userId) {
				// Pushes the display name and avatar to RongIM so its chat views show the current
				// user.
				if (RongIM.getInstance() != null) {
					// update current user detail in RongIM
					io.rong.imlib.model.UserInfo userInfo = new io.rong.imlib.model.UserInfo(userId, mCurrentUser.getDisplayName(), Uri.parse(mCurrentUser.getAvatar()));
					RongIM.getInstance().setCurrentUserInfo(userInfo);
					RongIM.getInstance().refreshUserInfoCache(userInfo);
				}
			}
		});
	}

	public UserInfo getCurrentUser() {
		// Login status is checked first, so a cached or saved user is hidden once the token is
		// gone or expired.
		if (!isLogin())
			return null;
		if (mCurrentUser != null)
			return mCurrentUser;

		// Only reached when the static cache is empty; the result is kept for later calls.
		mCurrentUser = (UserInfo) V.readFromFile(this, getString(R.string.current_user_storage_name));
		return mCurrentUser;
	}

	public void deleteCurrentUser() {
		mCurrentUser = null;
		V.deleteFile(this, getString(R.string.current_user_storage_name));
	}

	/**
	 * Full sign-out: the cached user, the app tokens and the WeChat token are removed, then the
	 * RongIM connection is closed if an instance exists.
	 */
	public void clearLoginedStatus() {
		deleteCurrentUser();
		HttpEngine.getInstance().deleteAll_token(this);
		Tokentime.deleteWxToken(this);

		if (RongIM.getInstance() != null)
			RongIM.getInstance().disconnect();
	}

	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics agent can track the session.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the addActivity in onCreate so the app-wide list drops this activity.
		List<Activity> activitys = SysApplication.getInstance().findActivityList();
		if(activitys.contains(this)){
			activitys.remove(this);
		}
	}
}
