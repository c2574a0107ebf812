/*
 * Base activity for the app's screens. onCreate registers each instance with SysApplication, and
 * onResume and onPause report to MobclickAgent. It also provides Intent launch helpers, a share
 * dialog whose views are exposed through public fields, and WebView loaders. The loaders attach a
 * bearer token and share-time header only when the target host matches the host of URL. The
 * progressShow and progressCancle pair runs a looping loading animation and shows or hides its
 * overlay.
 */
package com.mivovex.creativebutton;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivovex.creativebutton.net.Client;
import com.mivovex.creativebutton.net.URLName;
import com.mivovex.creativebutton.util.SharedpreferencesUtils;
import com.mivovex.creativebutton.util.SysApplication;
import com.mivovex.creativebutton.util.Tokentime;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.titlebarView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class BaseActivity extends FragmentActivity {

	
	public ImageView qqzone_IV,iv_Sina, wetchat_IV, friend_IV, zone_IV;
	public Dialog share_dialog;
    public LinearLayout main_share_LL;
	public LinearLayout report_LL;
	/**
	 * Each page address is URLName.url followed by a path; isAppHost compares hosts against URL
	 * below, so changing URL changes which loads receive auth headers.
	 */
	public static String SHARE_URL=URLName.url+"button4creative.com/my/pins.aspx";
	public static String HOLD_URL=URLName.url+"button4creative.com/my/locks.aspx";
	public static String FAVORITES_URL=URLName.url+"button4creative.com/my/favs.aspx";
	public static String PERMISSION_URL=URLName.url+"button4creative.com/agreement.html";
	public static String CLICK_URL=URLName.url+"button4creative.com/Generator/products.aspx";
	public static String READ_IDEA="Generator/creatives";
	public static String URL=URLName.url+"button4creative.com/";
	public static String IMAGELIST_UPDATE="image_update";
	
	
	/**
	 * access_token, share_time and header are overwritten on every getHeader call; the loaders
	 * read the header field right after calling it.
	 */
	public String access_token;
	public String share_time;
	
	public Map<String, String> header;

	
	/**
	 * 页面跳转
	 * @param activity
	 */
	 public  void startToAcitivity(Class<?> activity) {
		 Intent intent = new Intent(BaseActivity.this, activity);
			startActivity(intent);
		}
	 public void initTitlebar(int left,String title,int drawable,String right){
		 titlebarView.initTitlebar(left, title,drawable,right);
	 }
	 
	 
	 /**
	  * 传int类型参数进页面跳转
	  * @param activity
	  * @param key
	  * @param valuse
	  */
	   public  void startToAcitivity(Class<?> activity,String key,int valuse) {
			Intent intent = new Intent(BaseActivity.this, activity);
			intent.putExtra(key, valuse);
			startActivity(intent);
		}
     
	   public  void startToAcitivity(Class<?> activity,String key1,int valuse1,String key2,int valuse2) {
			Intent intent = new Intent(BaseActivity.this, activity);
			intent.putExtra(key1, valuse1);
			intent.putExtra(key2, valuse2);
			startActivity(intent);
		}

	   /**
	    * 传string类型参数进页面跳转
	    * @param activity
	    * @param key
	    * @param valuse
	    */
	 public  void startToAcitivity(Class<?> activity,String key,String valuse) {
			Intent intent = new Intent(BaseActivity.this, activity);
			intent.putExtra(key, valuse);
			startActivity(intent);
		}
	 
	 public  void startToAcitivity(Class<?> activity,String key1,String valuse1,String key2,int valuse2) {
			Intent intent = new Intent(BaseActivity.this, activity);
			intent.putExtra(key1, valuse1);
			intent.putExtra(key2, valuse2);
			startActivity(intent);
		}
	 
	 public  void startToAcitivity(Class<?> activity,String key1,String valuse1,String key2,String valuse2) {
			Intent intent = new Intent(BaseActivity.this, activity);
			intent.putExtra(key1, valuse1);
			intent.putExtra(key2, valuse2);
			startActivity(intent);
		}

	 /**
	  * Extras are put in the order key1, key3, key2, so if two keys are equal the later put
	  * replaces the earlier value.
	  */
	 public  void startToAcitivity(Class<?> activity,String key1,String valuse1,String key3,String valuse3,String key2,int valuse2) {
			Intent intent = new Intent(BaseActivity.this, activity);
			intent.putExtra(key1, valuse1);
			intent.putExtra(key3, valuse3);
			intent.putExtra(key2, valuse2);
			
			startActivity(intent);
		}
	 public  void startToAcitivity(Class<?> activity,String key1,ArrayList<String> valuse1,String key2,int valuse2) {
			Intent intent = new Intent(BaseActivity.this, activity);
			intent.putStringArrayListExtra(key1, valuse1);
			intent.putExtra(key2, valuse2);
			
			startActivity(intent);
		}
	 public  void startToAcitivity(Class<?> activity,String key1,String valuse1,String key2,int valuse2,String key3,int valuse3) {
			Intent intent = new Intent(BaseActivity.this, activity);
			intent.putExtra(key1, valuse1);
			intent.putExtra(key2, valuse2);
			intent.putExtra(key3, valuse3);
			startActivity(intent);
		}
	 
	 /**
	  * Call this before touching share_dialog or the share ImageViews, which stay null until then.
	  * The dialog width is 80% of the display width, for example 1080 px gives (int)(864.0) = 864.
	  */
	 public void shareDiaLogInit(){
		 share_dialog = new Dialog(this, R.style.camera);
	        share_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        share_dialog.setContentView(R.layout.layout_share);
	        Window dialogWindow = share_dialog.getWindow();
	        WindowManager m = getWindowManager();
	        Display d1 = m.getDefaultDisplay(); 
	         
	        WindowManager.LayoutParams p = dialogWindow.getAttributes(); 
	        p.width = (int) (d1.getWidth() * 0.8); 
	        dialogWindow.setAttributes(p);
	        share_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	         main_share_LL=(LinearLayout) share_dialog.findViewById(R.id.main_share);
	         zone_IV=(ImageView) main_share_LL.findViewById(R.id.button_zone);
	         friend_IV=(ImageView) main_share_LL.findViewById(R.id.friend);
	         wetchat_IV=(ImageView) main_share_LL.findViewById(R.id.wetchat);
	         iv_Sina=(ImageView) V.f(main_share_LL, R.id.sina);
	         report_LL=(LinearLayout) main_share_LL.findViewById(R.id.report_ll);	
	 }
	 /**
	  * Matching ignores case by lowering both strings, so contains("A&B", "&") is true; a null
	  * argument throws NullPointerException.
	  */
	 public boolean contains(String stringOrg,String str){  
	        return stringOrg.toLowerCase().contains(str.toLowerCase());//转成统一字段大小写  
	    }
	 public boolean equalsWith(String stringOrg,String str){
		 return stringOrg.toLowerCase().equals(str.toLowerCase());
	 }
	 public void goLogin(){
		 startToAcitivity(LoginActivity.class);
	 }
	 
	 
	 /**
	  * Reads the stored token and share time fresh on each call rather than caching them, so a
	  * login or share made since the last call is picked up.
	  */
	 public Map<String, String> getHeader(){
		access_token=SharedpreferencesUtils.get(this, "access_token");
		share_time=Tokentime.getShareTime(this);
		header = new HashMap<String, String>();
	    header.put("Authorization", "Bearer " + access_token);
	    header.put("X-Share-Time", share_time);
		return header;
		
	}
	 /**
	  * When offline this does nothing and leaves the current page, unlike loadUrl_noheadr and
	  * loadUrl_for_NogoBack, which show the bundled 404 page.
	  */
	 public void loadUrl(WebView webView,String URL){
		if(Client.isNetworkConnected(this)){
			if(isAppHost(URL)){
				getHeader();
				webView.loadUrl(URL, header);
			}else
				webView.loadUrl(URL);
		}
			
	}
	 /**
	  * Host equality ignores case. A relative URL or one without a host gives a null host and
	  * returns false, so no Authorization header is sent to it.
	  */
	 private boolean isAppHost(String url){
		 if(url==null)
			 return false;
		 String host=Uri.parse(url).getHost();
		 String appHost=Uri.parse(BaseActivity.URL).getHost();
		 return host!=null&&appHost!=null&&host.equalsIgnoreCase(appHost);
	 }
     public void loadUrl_noheadr(WebView webView, String url) {
		if(Client.isNetworkConnected(this))
			 webView.loadUrl(url);
		 else
			 webView.loadUrl("file:///android_asset/404.html");
	  }
     /**
      * Same header rule as loadUrl, but when offline it stops any load in progress and shows the
      * bundled 404 page instead.
      */
     public void loadUrl_for_NogoBack(WebView webView,String URL){
 		if(Client.isNetworkConnected(this)){
 			if(isAppHost(URL)){
 				getHeader();
 				webView.loadUrl(URL, header);
 			}else
 				webView.loadUrl(URL);
 		}else{
 			webView.stopLoading();
 			 webView.loadUrl("file:///android_asset/404.html");
 		}
 			
 	}
    /**
     * cancel stops future runs, and purge then removes the cancelled tasks from the timer's queue;
     * a null timer is ignored.
     */
    public void cancelTimer(Timer timer) {
 		if (timer != null) {
 			timer.cancel();
 			timer.purge();
 		}
 	}
    /**
     * Returns null if the package lookup throws NameNotFoundException.
     */
    public String getVersion() {  
    	String versionName = null;
        try {  
            PackageManager pm = this.getPackageManager();  
            PackageInfo pi =pm.getPackageInfo(this.getPackageName(), 0);  
            versionName =pi.versionName;  
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
        }  
		
        return versionName;
    }  
    /**
     * The ImageView background must be an AnimationDrawable or the cast throws ClassCastException.
     * The parent is made visible with a listener that consumes every touch, so taps do not reach
     * views beneath the overlay.
     */
    public void progressShow(ImageView iv){
		   AnimationDrawable loading_animation=(AnimationDrawable)iv.getBackground();
		   loading_animation.setOneShot(false);  
		   loading_animation.start();
		   // 加载期间拦截父布局上的触摸事件
		   ((View) iv.getParent()).setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		   ((View) iv.getParent()).setVisibility(View.VISIBLE);
	   }
	
	   /**
	    * The parent becomes INVISIBLE, keeping its layout space. The touch-consuming listener set
	    * by progressShow is not removed here.
	    */
	   public void progressCancle(ImageView iv){
		   AnimationDrawable loading_animation=(AnimationDrawable)iv.getBackground();
		   loading_animation.setOneShot(false);
		   ((View) iv.getParent()).setVisibility(View.INVISIBLE);
		   loading_animation.stop();
	   }
	   /**
	    * Returning true consumes the long click, so the WebView's default long-press handling does
	    * not run.
	    */
	   public void unLongPress(WebView webView){
		   webView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					
					return true;
				}
			});
	   }

/**
 * Subclasses that override onResume or onPause must call super, or the MobclickAgent session
 * events are lost.
 */
protected void onResume(){
	super.onResume();
	MobclickAgent.onResume(this);
}
protected void onPause(){
	super.onPause();
	MobclickAgent.onPause(this);
}

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	// Every subclass instance is handed to the SysApplication singleton as soon as it is created.
	SysApplication.getInstance().addActivity(this);  
   
}


		
	   
}
