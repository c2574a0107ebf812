/*
 * Applies one fixed configuration to a WebView given with its Context: transparent background,
 * JavaScript on, wide viewport with overview mode, and database and application caches in one
 * folder.
 */
package com.mivovex.creativebutton.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewManage {

	private WebView web;
	private Context context;
	private static String APP_CACAHE_DIRNAME = "Button_Creative_Cache";

	public WebViewManage(Context Context, WebView webview) {
		this.web = webview;
		this.context = Context;
	}

	/**
	 * 设置webview
	 */
	@SuppressLint("ResourceAsColor")
	public void setWebView() {
		WebSettings settings = web.getSettings();
		// webview透明
		web.setBackgroundColor(0);

		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// Resolves to the app's files directory plus /Button_Creative_Cache, which both cache path
		// settings below share.
		String cacheDirPath = context.getFilesDir().getAbsolutePath()
				+ "/" + APP_CACAHE_DIRNAME;
		// 设置数据库缓存路径
		settings.setDatabasePath(cacheDirPath);
		// 设置 Application Caches 缓存目录
		settings.setAppCachePath(cacheDirPath);

		settings.setBlockNetworkImage(false);
		settings.setJavaScriptEnabled(true);//这打开js 的调用
		// 内置缩放控件
		settings.setBuiltInZoomControls(true);
		// Zoom support is switched off after the built-in zoom controls are enabled.
		settings.setSupportZoom(false);//取消缩放

		// 支持viewport，适应手机屏幕
		settings.setUseWideViewPort(true);    //自适应

		// 缩小内容以适应屏幕宽度
		settings.setLoadWithOverviewMode(true);
	}
}
