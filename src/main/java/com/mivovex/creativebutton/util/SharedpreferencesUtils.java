package com.mivovex.creativebutton.util;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedpreferencesUtils {
	private static final String TAG = "SharedpreferencesUtils";
    /**
     *@param context 上下文
     *@param key     sharedPrefernces存储目录
     *@param values  存储值
     */
	public static void depsit(Context context,String key,String values){
		// key serves as both the prefs file name and the entry name, so every key gets its own
		// file.
		SharedPreferences sp=context.getSharedPreferences(key, 0);
		SharedPreferences.Editor e=sp.edit();
		e.putString(key,values);
		e.commit();
	}
	   /**
	 *@param context 上下文
     *@param key     sharedPrefernces存储目录
	 *@return 返回存储的值value(success) or empty(null|"")
	 */
	   public static String get(Context context,String key){
		   // A null context gives "", but a missing value gives null. Callers must handle both.
		   if(context==null)return "";
		   SharedPreferences sp=context.getSharedPreferences(key, 0);
		   return sp.getString(key,null);
	   }
	 /**
     *@param context 上下文
     *@param key     sharedPrefernces存储目录
	 */
	   public static void delete(Context context,String key){
		   SharedPreferences sp=context.getSharedPreferences(key, 0);
		   SharedPreferences.Editor e=sp.edit();
		   // Clears the whole file named key.
		   e.clear();
		   e.commit();
	   }
	   
	   /**
	 	* 复制文本到剪贴板
	 	* 
	 	* @param content
	 	*            文本
	 	*/

	   public static void copy(String content,Context context) {

	     // 得到剪贴板管理器
	     ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	     // content must be non-null. The text is trimmed before copying.
	     cmb.setText(content.trim());

	}
}
