/*
 * Shows the page named by the "url" extra in a WebView, with the page title in a custom title bar.
 * Link loads intercepted by MyWebViewClient reach doOthers, which opens a details screen or
 * another RedirectActivity. reload and Load re-post the original URL through the main-thread
 * handler. A pre-draw listener adjusts the title layout once its line count is known, and the
 * WebView is destroyed when the window detaches.
 */
package com.mivovex.creativebutton.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.util.JsUtil;
import com.mivovex.creativebutton.util.MyWebViewClient;
import com.mivovex.creativebutton.util.SpliteURL;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.util.WebViewManage;

import java.util.List;
import java.util.Map;

public class RedirectActivity extends BaseActivity implements View.OnClickListener, MyWebViewClient.ShouldOverrideUrlCallback {
    private WebView webView;
    private String url;
    private TextView tv_title;
    private LinearLayout web_parent_group;
    /**
     * Created while the activity is constructed on the main thread, so the posted page loads run
     * on the UI thread where the WebView must be used.
     */
    private Handler handler = new Handler();
    private ViewTreeObserver vto;
    /**
     * -1 means the title has not been measured yet.
     */
    private int lineCount = -1;
    private ImageView iv_hint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redirect);
        url = getIntent().getStringExtra("url");
        webView = V.f(this, R.id.redirect_webview);
        web_parent_group = V.f(this, R.id.redirect_web_ll);
        tv_title = V.f(this, R.id.redirect_title);
        ImageView iv_return = V.f(this, R.id.redirect_return);
        ImageView iv_progress = V.f(this, R.id.redirect_progress);
        iv_hint = V.f(this, R.id.redirect_hint);
        iv_return.setOnClickListener(this);
        MyWebViewClient webViewClient = new MyWebViewClient(this, iv_progress);
        webViewClient.setShouldOverrideUrlCallback(this);
        webView.setWebViewClient(webViewClient);
        WebViewManage webViewManage = new WebViewManage(this, webView);
        webViewManage.setWebView();
        // Exposes a JsUtil instance to page scripts under the name "demo".
        webView.addJavascriptInterface(new JsUtil(this), "demo");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                tv_title.setText(title);
                // The pre-draw listener is attached for each new title until it removes itself and
                // nulls the field, after which later titles no longer re-attach it.
                vto = tv_title.getViewTreeObserver();
                if (onPreDrawListener != null) {
                    vto.addOnPreDrawListener(onPreDrawListener);
                }
                super.onReceivedTitle(view, title);
            }
        });
        unLongPress(webView);
        loadUrl(webView, url);

    }

    private ViewTreeObserver.OnPreDrawListener onPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {

        @Override
        public boolean onPreDraw() {
            lineCount = tv_title.getLineCount();
            if (lineCount > -1 && lineCount < 2) {
                tv_title.setGravity(Gravity.CENTER);
            } else {
                tv_title.setEllipsize(TextUtils.TruncateAt.END);
                iv_hint.setVisibility(View.GONE);
                tv_title.setSingleLine(true);
            }
            // The listener stays attached while the text still equals "创意按钮", so the layout is
            // re-checked when the real page title arrives, and it detaches after the first
            // measured title of any other text.
            if (lineCount != -1 && !tv_title.getText().toString().equalsIgnoreCase("创意按钮")) {
                if (vto != null && onPreDrawListener != null) {
                    vto.removeOnPreDrawListener(onPreDrawListener);
                    vto = null;
                    onPreDrawListener = null;
                }
            }
            return true;
        }
    };

    @Override
    public void onClick(View v) {
        finish();
    }

    /**
     * Links whose parsed second entry has a "type" open DetailsActivity with the id and type
     * parsed from the list. Links containing "Suggestion/detail.aspx" use type 4. All others open
     * in a new RedirectActivity. Integer.parseInt throws NumberFormatException on non-numeric
     * values.
     */
    @Override
    public void doOthers(String url) {
        List<Map<String, Object>> reply_list = SpliteURL.getReplyType(url);
        if (reply_list.size() >= 2 && reply_list.get(1).get("type") != null) {
            startToAcitivity(DetailsActivity.class, "url", url, "id",
                    Integer.parseInt((String) reply_list.get(0).get("id")), "type",
                    Integer.parseInt((String) reply_list.get(1).get("type")));
        } else {
            if (contains(url, "Suggestion/detail.aspx")) {
                startToAcitivity(DetailsActivity.class, "url", url, "id",
                        Integer.parseInt((String) reply_list.get(0).get("id")), "type",
                        4);
            } else
                startToAcitivity(RedirectActivity.class, "url", url);
        }
    }

    @Override
    protected void onPause() {
        // Pauses and resumes the WebView along with the activity lifecycle.
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        webView.onResume();
        super.onResume();
    }

    /**
     * Re-loads the URL this activity was started with, not the page currently shown, posting it to
     * the handler.
     */
    @Override
    public void reload() {
        handler.post(getPageRun);
    }

    Runnable getPageRun = new Runnable() {
        @Override
        public void run() {
            loadUrl(webView, url);
        }
    };

    /**
     * Public entry doing the same posted reload as reload().
     */
    public void Load() {
        handler.post(getPageRun);
    }

    @Override
    public void onDetachedFromWindow() {
        // The WebView is detached from its parent before destroy() so no layout still references
        // it.
        if (webView != null) {
            web_parent_group.removeView(webView);
            web_parent_group.removeAllViews();
            webView.destroy();
        }
        super.onDetachedFromWindow();
    }

}
