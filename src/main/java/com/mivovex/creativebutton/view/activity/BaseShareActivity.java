/*
 * Extends BaseActivity with sharing: shareInit fills a ShareInfo with per-platform text, title and
 * link, hands it to ShareUtils, then clears it and closes the share dialog, so shareDiaLogInit
 * must have run first. Shared ids are appended to a private preferences file opened in onCreate,
 * which has to run before saveShareID or existShareID. onActivityResult forwards single-sign-on
 * results to the handler registered for the request code.
 */
package com.mivovex.creativebutton.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.bean.ShareInfo;
import com.mivovex.creativebutton.util.ShareUtils;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * 项目名称: Creative Button
 * 类描述:分享的基类
 */

public class BaseShareActivity extends BaseActivity{
	public ShareInfo shareInfo;
	SharedPreferences preferences;

	public void shareInit(int id){
		if(shareInfo == null)
			shareInfo = new ShareInfo();
		// Defaults apply only when no share text is set; a platform-specific text wins over the
		// built-in one, and other button ids leave shareInfo as given.
		if(( (shareInfo.share_str == null) || (shareInfo.share_str.length() == 0)) && (id==R.id.sina) ){
			if(shareInfo.share_str_content_weibo == null){
				// default weibo share content
				shareInfo.share_str = "能自动生成idea的APP真tm有了！ @创意按钮 #自动生成idea的APP# "+ShareUtils.SHARE_URL;
				shareInfo.share_title = "能自动生成idea的APP真tm有了";
				shareInfo.share_url = ShareUtils.SHARE_URL;
			}
			else{
				shareInfo.share_str = shareInfo.share_str_content_weibo;
			}
		}
		else if(( (shareInfo.share_str == null) || (shareInfo.share_str.length() == 0)) && (id==R.id.wetchat)){
			if(shareInfo.share_str_content_weixin == null){
				// default wechat share content
				shareInfo.share_str = "想要好创意?下它!想不到好创意?上它!";
				shareInfo.share_title = "能自动生成idea的APP真tm有了";
				shareInfo.share_url = ShareUtils.SHARE_URL;
			}
			else{
				shareInfo.share_str = shareInfo.share_str_content_weixin;
			}
		}
		else if(( (shareInfo.share_str == null) || (shareInfo.share_str.length() == 0)) && (id==R.id.friend)){
			if(shareInfo.share_str_content_timeline == null){
				// default timeline share content
				shareInfo.share_str = "想要好创意?下它!想不到好创意?上它!";
				shareInfo.share_title = "能自动生成idea的APP真tm有了!";
				shareInfo.share_url = ShareUtils.SHARE_URL;
			}
			else{
				shareInfo.share_str = shareInfo.share_str_content_timeline;
				shareInfo.share_title = "能自动生成idea的APP真tm有了!";
			}
		}
		new ShareUtils(this,shareInfo).shareInit(this,id);
		// Reset so the next share starts from defaults unless a new ShareInfo is set.
		shareInfo = null;
		share_dialog.cancel();
	}
	public void saveShareID(int shareid){
		android.content.SharedPreferences.Editor editor = preferences.edit(); 
		Log.d("devlog", ""+preferences.getAll().size());
		
		// Keys are numbered by the entry count: with ShareID0 and ShareID1 saved, the next id goes
		// to ShareID2, and a repeated id is stored again.
		editor.putInt("ShareID"+preferences.getAll().size(), shareid); 
		editor.commit();
	}
	public boolean existShareID(int shareid){
		boolean result = false;
		int sonNum = preferences.getAll().size();
		// Scans ShareID0 up to the current count; a missing key reads as -1.
		for (int a = 0; a < sonNum; a++) {
			int sonId = preferences.getInt("ShareID"+a, -1); 
			
			if(sonId == shareid){
				result = true;
				break;
			}
		}
		return result;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("ShareID", MODE_PRIVATE);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMSsoHandler ssoHandler = ShareUtils.mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
