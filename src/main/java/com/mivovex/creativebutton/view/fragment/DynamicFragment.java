/*
 * Notice screen built on a WebView. When the view is created it configures the web client, the
 * JavaScript bridge and the WebView settings. Load then shows either a login prompt or the web
 * view, depending on login state, and when online asks the activity to load the notices URL. Links
 * the web client passes back open in AgreementActivity, and reload simply reruns Load.
 */
package com.mivovex.creativebutton.view.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.lisenter.OnDoubleClickListener;
import com.mivovex.creativebutton.model.constant.URLName;
import com.mivovex.creativebutton.presenters.net.Client;
import com.mivovex.creativebutton.presenters.pframent.DynamicPresenters;
import com.mivovex.creativebutton.util.JsUtil;
import com.mivovex.creativebutton.util.MyWebViewClient;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.util.WebViewManage;
import com.mivovex.creativebutton.view.activity.AgreementActivity;
import com.mivovex.creativebutton.view.activity.BaseActivity;

public class DynamicFragment extends BaseFragment implements MyWebViewClient.ShouldOverrideUrlCallback, DynamicView {

    private BaseActivity activity;
    /**
     * Resolved once when the class loads and shared by every instance.
     */
    private static String NOTICE_URL = URLName.getMyNoticesUrl();
    private WebView web;
    private ImageView imageView;
    private String reLoadUrl = NOTICE_URL;
    LinearLayout layoutLogin;
    private DynamicPresenters dynamicPresenters;

    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.fragment_web, null);

        activity = (BaseActivity) getActivity();
        dynamicPresenters = new DynamicPresenters(this);
        initView(v);

        return v;
    }

    private void initView(RelativeLayout v) {
        web = V.f(v, R.id.web);
        imageView = V.f(v, R.id.progress);
        layoutLogin = V.f(v, R.id.notice_login);
        // setWebLoad runs before Load, so the client and settings are in place before any URL is
        // requested.
        setWebLoad();
        Load();
    }

    public void nologin() {
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 401 is only the message code that Load sends; other codes are ignored.
            if (msg.what == 401) {
                activity.loadUrl_for_NogoBack(web, NOTICE_URL);
            }
        }
    };

    public void Load() {
        // Posting queues the visibility change on the same handler as the load message sent below,
        // so it runs first.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (activity.needLogin()) {
                    web.setVisibility(View.GONE);
                    layoutLogin.setVisibility(View.VISIBLE);
                    // A fresh listener is set on each Load, and tapping the prompt starts login
                    // through the activity.
                    layoutLogin.setOnClickListener(new OnDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            activity.goLogin();
                        }
                    });
                } else {
                    web.setVisibility(View.VISIBLE);
                    layoutLogin.setVisibility(View.GONE);
                }
            }
        });

        // When offline, only the visibility update happens and no URL is loaded.
        if (Client.isNetworkConnected(activity)) {
            handler.sendEmptyMessage(401);
        }
    }

    private void setWebLoad() {
        // The progress ImageView is handed to the client together with R.id.notice.
        MyWebViewClient web_view_client = new MyWebViewClient(
                activity, R.id.notice, imageView
        );

        // Registers this fragment to receive doOthers calls from the client.
        web_view_client.setShouldOverrideUrlCallback(DynamicFragment.this);

        web.setWebViewClient(web_view_client);
        // Page JavaScript reaches the JsUtil bridge under the name demo.
        web.addJavascriptInterface(new JsUtil(this), "demo");

        WebViewManage webViewManage = new WebViewManage(activity, web);
        webViewManage.setWebView();
    }

    @Override
    public void doOthers(String url) {
        // The URL is passed to AgreementActivity under the extra key "url".
        startToAcitivity(AgreementActivity.class, "url", url);
    }

    @Override
    public void reload() {
        Load();
    }
}
