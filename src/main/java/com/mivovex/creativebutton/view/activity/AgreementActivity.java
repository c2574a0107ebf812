/*
 * Displays the page from the "url" extra in a WebView, with the page title mirrored into the
 * header. JsUtil is exposed to scripts as "demo". MyWebViewClient passes URLs it intercepts to
 * doOthers. Known list pages load in place, and reply-style URLs are split into an id and type and
 * opened in DetailsActivity. The static flag allows one such launch at a time. It is set again on
 * restart, on reload, and when PublishWorkActivity returns success for request UPLOAD, which also
 * refreshes the current page.
 */
package com.mivovex.creativebutton.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.constant.URLName;
import com.mivovex.creativebutton.util.JsUtil;
import com.mivovex.creativebutton.util.MyWebViewClient;
import com.mivovex.creativebutton.util.SpliteURL;
import com.mivovex.creativebutton.util.WebViewManage;

import java.util.List;
import java.util.Map;

public class AgreementActivity extends BaseShareActivity implements View.OnClickListener, MyWebViewClient.ShouldOverrideUrlCallback {
    /**
     * Static, so one gate is shared by every instance. It is false after a DetailsActivity launch,
     * which stops repeated launches until reset.
     */
    public static boolean flag = true;
    /**
     * Request code checked in onActivityResult.
     */
    public static int UPLOAD = 300;
    private ImageView go_back_IV;
    private WebView agreement_WV;
    private String url;
    private ImageView imageView;
    private Handler handler = new Handler();
    private String reLoadUrl;
    private List<Map<String, Object>> reply_list;
    private int entity_type;
    private int entityiD;
    private TextView title_TV;

    @SuppressLint({"SetJavaScriptEnabled", "ResourceAsColor"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        initData();
        initView();
    }


    private void initData() {
        url = getIntent().getStringExtra("url");
        // Kept separately so Load() can reopen the starting page after the WebView has navigated
        // away.
        reLoadUrl = url;
    }

    private void initView() {
        go_back_IV = (ImageView) findViewById(R.id.agreement_return);
        agreement_WV = (WebView) findViewById(R.id.agreement_webView);
        title_TV = (TextView) findViewById(R.id.agree_title);
        imageView = (ImageView) findViewById(R.id.progress_agreement);
        setListener();
        setWebLoad();
    }

    private void setListener() {
        go_back_IV.setOnClickListener(this);
    }

    private void setWebLoad() {
        unLongPress(agreement_WV);
        // Scripts in the page can reach JsUtil through the "demo" name.
        agreement_WV.addJavascriptInterface(new JsUtil(this), "demo");
        new WebViewManage(AgreementActivity.this, agreement_WV).setWebView();
        MyWebViewClient webViewClient = new MyWebViewClient(AgreementActivity.this, imageView);
        webViewClient.setShouldOverrideUrlCallback(this);
        agreement_WV.setWebViewClient(webViewClient);
        agreement_WV.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                title_TV.setText(title);
                super.onReceivedTitle(view, title);
            }

        });
        // The agreement page loads through the no-header helper; any other URL uses the no-go-back
        // loader.
        if (equalsWith(url, URLName.getAgreementUrl())) {
            loadUrl_noheadr(agreement_WV, url);
        } else {
            loadUrl_for_NogoBack(agreement_WV, url);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agreement_return:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posting to the Handler made with the activity runs loadUrl on the main thread, where WebView
     * must be used.
     */
    public void Load() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                loadUrl(agreement_WV, reLoadUrl);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful publish refreshes the current page and reopens the detail gate.
        if (requestCode == UPLOAD) {
            if (resultCode == PublishWorkActivity.UPLOAD_SUCCESS) {
                loadUrl(agreement_WV, agreement_WV.getUrl());
                flag = true;
            }
        }
    }

    @Override
    protected void onRestart() {
        // Coming back to this screen allows a DetailsActivity launch again.
        flag = true;
        super.onRestart();
    }

    @Override
    public void doOthers(String url) {
        // Share, hold, favorites, followers and attention pages stay inside this WebView.
        if (equalsWith(url, SHARE_URL) || equalsWith(url, HOLD_URL)
                || equalsWith(url, FAVORITES_URL) || equalsWith(url, URLName.getMyFollowersUrl())
                ||equalsWith(url, URLName.getMyAttentionUrl()) ) {
            loadUrl(agreement_WV, url);
        } else {
            reply_list = SpliteURL.getReplyType(url);
            // For example, if getReplyType returns an id entry of "12" and then a type entry of
            // "3", entityiD becomes 12 and entity_type 3.
            if (reply_list.size() >= 2 && reply_list.get(1).get("type") != null) {
                entityiD = Integer.parseInt((String) reply_list.get(0).get("id"));
                entity_type = Integer.parseInt((String) reply_list.get(1).get("type"));
            } else if (contains(url, "Suggestion/detail.aspx")) {
                entity_type = 4;
                entityiD = Integer.parseInt((String) reply_list.get(0).get("id"));
            } else {
                // URLs that match none of these patterns are loaded in this WebView instead of
                // opening details.
                loadUrl(agreement_WV, url);
                return;
            }
            // Only the first matching click opens details; later ones are ignored until flag is
            // reset.
            if (flag) {
                startToAcitivity(DetailsActivity.class, "url", url, "id", entityiD, "type", entity_type);
                flag = false;
            }
        }
    }

    @Override
    public void reload() {
        super.reload();
        handler.sendEmptyMessage(401);
        // Reopens the detail gate after the base class reload.
        flag = true;
    }

    @Override
    public void nologin() {
        super.nologin();
        this.finish();
    }

}
