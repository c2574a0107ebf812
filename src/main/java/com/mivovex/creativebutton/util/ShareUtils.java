/*
 * Builds share text, title, link and image for three social targets and posts them through one
 * shared Umeng controller, and keeps a numbered list of shared ids in preferences. Callers pass
 * data with setShareInfo, which copies it into fields. shareInit fills empty text with per-target
 * fallbacks, and ideaShareInit writes text around the idea. Both end in share, which picks the
 * target by view id, configures the controller and calls shareSinaAndQzone to post. mController
 * and shareMedia are static, so every instance configures and reads the same controller and
 * target.
 */
package com.mivovex.creativebutton.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.bean.ShareInfo;
import com.mivovex.creativebutton.model.constant.URLName;
import com.mivovex.creativebutton.view.activity.BaseActivity;
import com.mivovex.creativebutton.view.activity.LoginActivity;
import com.mivovex.creativebutton.view.adapter.IdeaContentViewPagerAdapter;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareUtils {
	
    /** 分享注册的QQ平台 **/
    public static String 	QQ_APPID 				= "YOUR_QQ_APPID";
    public static String 	QQ_APPKEY 				= "YOUR_QQ_APPKEY";
    /** 分享注册的微信平台 **/
    public static String 	FRIEND_APPID 			= "YOUR_WEIXIN_APPID";
    public static String 	FRIEND_APPKEY 			= "YOUR_WEIXIN_APPSECRET";
    /** 三个平台分享网站地址**/
    public static String 	SHARE_URL 				= URLName.getShareUrl(0,0);
    /** 直接分享跳转按钮**/
    private int 			share_id;
    private String 			share_remark;
    private String 			share_str_content_weixin;
    private String 			share_str_content_weibo;
    private String 			share_str_content_timeline;
    private String 			share_title;
    private String 			share_url;
    private String 			share_str;
    private int 			share_type;
    /**
     * Message codes for handler: 1 and 3 show the success toast, 2 the failure toast, and 4 sends
     * the user to the login screen.
     */
    private final int 		web_share_to_button_isSuccess = 1;
    private final int 		local_share_to_button_isSuccess = 3;
    private final int 		share_to_button_isFaile = 2;
    /**
     * One controller for the whole process; the content, media and config set on it stay in place
     * between calls until the next share overwrites them.
     */
    public final static UMSocialService 	mController = UMServiceFactory
								.getUMSocialService("com.umeng.share",
										RequestType.SOCIAL);
    private final int 		invalid = 4;
    private BaseActivity activity;
    private ShareInfo shareInfo;
    /**
     * In the shown code only saveShareID writes this file, which is what lets its entry count
     * serve as the next free index.
     */
    SharedPreferences preferences;    //保存被分享的创意的id，用于判断该创意是否被直接分享跳转到该接口
    
    /**
     * Does not call setProperty, so the share fields stay empty until setShareInfo runs; shareInit
     * then uses its built-in text.
     */
    public ShareUtils(BaseActivity activity,ShareInfo shareInfo){
    	this.shareInfo = shareInfo;
    	this.activity = activity;
    	preferences = activity.getSharedPreferences("ShareID", Context.MODE_PRIVATE);
    	
    }
    public void setShareInfo(ShareInfo shareInfo){

    	this.shareInfo = shareInfo;
    	setProperty();
    }
    /** 
    * 赋值
    */
    private void setProperty(){
    	if(shareInfo!=null){
    		share_id = shareInfo.getShare_id();
        	share_str = shareInfo.getShare_str();
        	share_str_content_timeline = shareInfo.getShare_str_content_timeline();
        	share_str_content_weibo = shareInfo.getShare_str_content_weibo();
        	share_str_content_weixin = shareInfo.getShare_str_content_weixin();
        	share_title = shareInfo.getShare_title();
        	share_type = shareInfo.getShareType();
        	share_url = shareInfo.getShare_url();
        	share_remark = shareInfo.getShare_remark();
    	}
    	
    }
    /**
     * After any message, known code or not, the share fields below are cleared, so the next share
     * needs a fresh setShareInfo or falls back to default text; share_type and shareInfo are not
     * touched.
     */
    Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case web_share_to_button_isSuccess:
				//调用后台接口成功
				share_success_toast();
				break;
			case share_to_button_isFaile:
				//调用后台接口失败
				ToastUtils.show(activity, "分享失败", Toast.LENGTH_SHORT);
				break;
			case local_share_to_button_isSuccess:
				//从SharedPreferences判断成功
				share_success_toast();
				break;
			case invalid:
				ToastUtils.show(activity, "登录过期，请重新登陆", Toast.LENGTH_SHORT);
				activity.startToAcitivity(LoginActivity.class);
				break;
			}
			// 清除信息
			share_id = 0;
			share_remark = null;
			share_str_content_weixin = null;
			share_str_content_weibo = null;
			share_str_content_timeline = null;
			share_title = null;
			share_url = null;
			share_str = null;
		}
		private void share_success_toast(){
			ToastUtils.show(activity, "分享成功",
					Toast.LENGTH_SHORT);

		}
	};
	/**
	 * Set in share just before posting; the post listener reads this static field at callback time
	 * rather than a captured copy.
	 */
	static SHARE_MEDIA shareMedia;
	/**
	 * The base text and image are set first; the two WeChat cases then replace the media with a
	 * content object that carries title and link, while the SINA case posts only the base text and
	 * image. An id matching no case configures the controller but posts nothing.
	 */
	private void share(Context context, int drawablePath, int sharetype) {
		// API 使用
		// 设置分享内容
		mController.setShareContent(share_str);

		// 添加图片
		mController.setShareMedia(new UMImage(activity, drawablePath));

		switch (sharetype) {
		case R.id.sina:
		case R.id.ideaShare_sina:
			mController.getConfig().setSsoHandler(new SinaSsoHandler());
			mController.getConfig().setSinaCallbackUrl(
					"http://sns.whalecloud.com/sina2/callback");
			shareMedia = SHARE_MEDIA.SINA;
			shareSinaAndQzone(activity, context);
			break;
		case R.id.friend:
		case R.id.ideaShare_friend:
			UMWXHandler wxCircleHandler = new UMWXHandler(activity,
					FRIEND_APPID, FRIEND_APPKEY);
			CircleShareContent circleMedia = new CircleShareContent();
			circleMedia.setShareContent(share_str);
			circleMedia.setTitle(share_title);
			circleMedia.setShareImage(new UMImage(activity
					.getApplicationContext(), drawablePath));
			circleMedia.setTargetUrl(share_url);
			mController.setShareMedia(circleMedia);

			// Both WeChat handlers use the same id and secret; this flag is what sends the post to
			// the circle target instead of a chat.
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.addToSocialSDK();
			shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
			shareSinaAndQzone(activity, context);
			break;
		case R.id.wetchat:
		case R.id.ideaShare_wetchat:
			UMWXHandler wxHandler = new UMWXHandler(activity, FRIEND_APPID,
					FRIEND_APPKEY);
			wxHandler.addToSocialSDK();

			WeiXinShareContent weixinContent = new WeiXinShareContent();
			weixinContent.setShareContent(share_str);
			weixinContent.setTitle(share_title);
			weixinContent.setTargetUrl(share_url);
			weixinContent.setShareImage(new UMImage(activity
					.getApplicationContext(), drawablePath));
			mController.setShareMedia(weixinContent);
			shareMedia = SHARE_MEDIA.WEIXIN;
			shareSinaAndQzone(activity, context);
			break;
		}

	
	}
	/**
	 * onStart closes the SDK toast and, for SINA with the adapter flag set, records the share
	 * time. onComplete shows success only for code 200, then always resets the flag and clears the
	 * listeners, so each post registers a fresh one.
	 */
	private static void shareSinaAndQzone(final BaseActivity activity, final Context context) {
		mController.postShare(activity, shareMedia,
				new SocializeListeners.SnsPostListener() {

					@Override
					public void onStart() {
						mController.getConfig().closeToast();
						if (shareMedia == SHARE_MEDIA.SINA) {
							if (IdeaContentViewPagerAdapter.GET_MORE_IDEA_AUTHOR) {
							Tokentime.setShareTime(context);
							}
						}
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
						// 取消toast
						mController.getConfig().closeToast();
						if (eCode == 200) {
							ToastUtils.show(activity, "分享成功",
									Toast.LENGTH_SHORT);
							// 取消toast
							mController.getConfig().closeToast();

						}
						IdeaContentViewPagerAdapter.GET_MORE_IDEA_AUTHOR = false;
						// 清除监听器
						mController.getConfig().cleanListeners();
					}

					@Override
					protected Object clone()
							throws CloneNotSupportedException {
						// 取消toast
						mController.getConfig().closeToast();
						return super.clone();
					}

				});
	}

	/**
	 * 
	 * <p>
	 * Title:
	 * 抽象分享 
	 * </p>
	 * <p>
	 * Description:如果分享内容为空，则采用默认文本、默认地址和默认图片
	 * </p>
	 * 
	 * @param context
	 * @param shareTo
	 */
	public void shareInit(final Context context,final int shareTo) {
		// Starting logo: sinalog for sina, logo1 for wetchat or friend, and 0 for any other id;
		// the branches below run only when share_str is null or empty.
		int logo_image = shareTo == R.id.sina ? R.drawable.sinalog
				: (shareTo == R.id.wetchat || shareTo == R.id.friend ? R.drawable.logo1 : 0);
		// 当后台请求接口没得到或者得不到时，采用自有的作为应急
		if ((share_str == null||share_str.length()==0) && shareTo == R.id.sina) {
				if (share_str_content_weibo != null) {
					share_str = share_str_content_weibo;
					// The link is read from shareInfo itself, so it holds even after the handler
					// has cleared share_url.
					share_url = shareInfo.share_url;
				} else {
					share_str = "想要灵感？去按！ @创意按钮 #自动生成idea的APP# "+ SHARE_URL;
					share_title = "能自动生成idea的APP真tm有了";
					share_url = SHARE_URL;
				}
				logo_image = R.drawable.sinalog;
		}else if((share_str == null||share_str.length()==0) && shareTo == R.id.wetchat){
				if (share_str_content_weixin != null) {
					share_str = share_str_content_weixin;
					share_url = shareInfo.share_url;
				} else {
					share_str = "想要好idea？下它！想不出好idea？上它！";
					share_title = "想要灵感？去按！";
					share_url = SHARE_URL;
				}
				logo_image = R.drawable.logo1;
		}else if ((share_str == null||share_str.length()==0) && shareTo == R.id.friend) {
				logo_image = R.drawable.logo1;
				if (share_str_content_timeline != null) {
					share_str = share_str_content_timeline;
					share_url = shareInfo.share_url;
				} else {
					share_str = "想要好创意？下它！想不到好创意？上它！";
					share_title = "想要灵感？去按！";
					share_url = SHARE_URL;
				}
		}
		share(context, logo_image, shareTo);
	}
	/**
	 * 
	* <p>Title: ideaShareInit</p> 
	* <p>Description:idea List Share Function  </p> 
	* @param context
	* @param sharetype
	 */
	public void ideaShareInit(final Context context,final int sharetype){
		// Unlike shareInit, every matching branch overwrites share_str, builds it from shareInfo,
		// and so needs a non-null shareInfo; any other id keeps the current fields and passes logo
		// 0.
		int logo_image= 0;
		if(sharetype == R.id.ideaShare_sina){
			share_url = shareInfo.share_url;
			// The link goes inside the text because the SINA case in share sets no target url.
			share_str = "电脑自动生成idea，是这样的："+"“"+shareInfo.share_str + "” @创意按钮 #自动生成idea的APP# "+share_url;
			share_title = "能自动生成idea的APP真tm有了";
			logo_image = R.drawable.sinalog;
		}else if (sharetype == R.id.ideaShare_wetchat) { // 微信
			// 微信、微信朋友圈都有消息主体和标题之分
			share_str = "“"+shareInfo.share_str+"”";
			share_title = "电脑自动生成idea，是这样的：";
			share_url = shareInfo.share_url;
			logo_image = R.drawable.logo1;

		} else if (sharetype == R.id.ideaShare_friend) {
			share_str = "能自动生成idea的APP真tm有了！！";
			share_title = "电脑自动生成idea，是这样的：";
			share_url = shareInfo.share_url;
			logo_image = R.drawable.logo1;

		}
		share(context, logo_image, sharetype);
	}
    
	/**
	 * 保存已经被分享的创意的id
	* <p>Title: saveShareID</p> 
	* @param share_id
	 */
	public void saveShareID(int share_id){
		SharedPreferences.Editor edit = preferences.edit();
		// Key is the current entry count: with ShareID0 and ShareID1 stored, the next id goes
		// under ShareID2.
		edit.putInt("ShareID" +preferences.getAll().size(), share_id );
		edit.commit();
	}
	/**
	 	*判断该创意是否是被直接点击分享跳转后调用分享接口的
	* <p>Title: existShareID</p> 
	* @param share_id
	 * @return 
	 */
	public boolean existShareID(int share_id){
		int ShareID;
		boolean exist = false;
		//1、获取已经保存的ShareID个数
		int size = preferences.getAll().size();
		//2、遍历已保存ShareID
		for(int i=0;i<size;i++){
			// Missing keys read as -1; the loop stops at the first stored id equal to the
			// argument.
			ShareID = preferences.getInt("ShareID"+i, -1);
			if(ShareID == share_id){
				exist = true;
				break;
			}
		}
		return exist;
	}
}
