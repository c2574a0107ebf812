/*
 * Shows the help page in a WebView and gives the client the image view with id progress.
 * MyWebViewClient gets this fragment as its ShouldOverrideUrlCallback, and links it passes to
 * doOthers open in RedirectActivity. A JsUtil bound to this fragment is exposed to page scripts
 * under the name "demo".
 */
package com.mivovex.creativebutton.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.constant.URLName;
import com.mivovex.creativebutton.util.JsUtil;
import com.mivovex.creativebutton.util.MyWebViewClient;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.util.WebViewManage;
import com.mivovex.creativebutton.view.activity.RedirectActivity;

public class HelpFragment extends BaseFragment implements MyWebViewClient.ShouldOverrideUrlCallback {

    private WebView webView;
    private ImageView imageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.fragment_web, container, false);
        webView = V.f(view, R.id.web);
        imageView = V.f(view, R.id.progress);
        initWebView();
        return view;
    }

    private void initWebView(){
        MyWebViewClient myWebViewClient = new MyWebViewClient(activity, R.id.myself, imageView);
        myWebViewClient.setShouldOverrideUrlCallback(this);
        webView.setWebViewClient(myWebViewClient);
        // The client and the script bridge are installed before loadUrl so they apply from the
        // first page.
        webView.addJavascriptInterface(new JsUtil(this), "demo");
        new WebViewManage(activity,webView).setWebView();
        webView.loadUrl(URLName.getHelpUrl());
    }

    @Override
    public void doOthers(String url) {
        // The URL is passed to RedirectActivity under the extra key "url".
        startToAcitivity(RedirectActivity.class,"url",url);
    }
}
