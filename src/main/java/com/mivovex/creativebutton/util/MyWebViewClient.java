package com.mivovex.creativebutton.util;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.mivovex.creativebutton.view.activity.BaseActivity;

/**
 * WebViewClient of the app's web pages: shows the progress image while a page loads, handles the
 * app's own "b4c://" links (b4c://login: the page needs a logged-in user) and passes every other
 * web link the user opens to the ShouldOverrideUrlCallback, which decides where it opens.
 */
public class MyWebViewClient extends WebViewClient {

    public interface ShouldOverrideUrlCallback {
        void doOthers(String url);
    }

    private static final String APP_SCHEME = "b4c://";

    private BaseActivity activity;
    /**
     * The IndexActivity tab that holds the page, or 0 for a page on a screen of its own.
     */
    private int tabId;
    private ImageView progress;
    private ShouldOverrideUrlCallback shouldOverrideUrlCallback;

    public MyWebViewClient(BaseActivity activity, ImageView progress) {
        this(activity, 0, progress);
    }

    public MyWebViewClient(BaseActivity activity, int tabId, ImageView progress) {
        this.activity = activity;
        this.tabId = tabId;
        this.progress = progress;
    }

    public void setShouldOverrideUrlCallback(ShouldOverrideUrlCallback shouldOverrideUrlCallback) {
        this.shouldOverrideUrlCallback = shouldOverrideUrlCallback;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        progress.setVisibility(View.GONE);
    }

    /**
     * Returning false lets the WebView load the link itself: any link that is neither an app
     * link nor a web link, or every link when no callback is set.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.toLowerCase().startsWith(APP_SCHEME)) {
            if (activity.contains(url, "login")) {
                if (tabId != 0) {
                    activity.nologin(tabId);
                } else {
                    activity.nologin();
                }
                activity.goLogin();
            }
            return true;
        }
        if (shouldOverrideUrlCallback != null && url.toLowerCase().startsWith("http")) {
            shouldOverrideUrlCallback.doOthers(url);
            return true;
        }
        return false;
    }
}
