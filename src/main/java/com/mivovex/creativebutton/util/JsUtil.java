/*
 * Serves as a WebView JavaScript bridge so page script can ask its host screen to reload. The
 * constructor chooses the host: an activity, a fragment, or neither. load checks the activity
 * first and otherwise the fragment, calling the reload method of whichever known screen type
 * matches.
 */
package com.mivovex.creativebutton.util;

import android.support.v4.app.Fragment;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.mivovex.creativebutton.view.activity.AgreementActivity;
import com.mivovex.creativebutton.view.activity.BaseActivity;
import com.mivovex.creativebutton.view.activity.DetailsActivity;
import com.mivovex.creativebutton.view.activity.RedirectActivity;
import com.mivovex.creativebutton.view.fragment.CircleFragment;
import com.mivovex.creativebutton.view.fragment.DynamicFragment;
import com.mivovex.creativebutton.view.fragment.IdeaFragment;

import java.util.Map;

/**
 * 供网页调用的JS接口，通知所在页面重新加载
 */

public class JsUtil {
    private BaseActivity activity;
    private WebView web;
    private Map<String, String> header;
    private Fragment fragment;
    /**
     * This form sets neither activity nor fragment, so load does nothing for an instance built
     * with it; the no-argument form behaves the same way.
     */
    public JsUtil(WebView web, Map<String, String> header) {
        this.web = web;
        this.header = header;
    }

    public JsUtil(Fragment fragment) {
        this.fragment = fragment;
    }

    public JsUtil(BaseActivity activity) {
        this.activity = activity;
    }
    public JsUtil(){

    }
    /**
     * The annotation is what exposes this method to page script; such calls arrive on the
     * WebView's own background thread, not the UI thread.
     */
    @JavascriptInterface
    public void load() {
        // When an activity is set, the fragment is never checked; a host of any type not listed
        // here is silently ignored.
        if (activity!=null) {
            if (activity instanceof DetailsActivity) {
                ((DetailsActivity) activity).Load();
            }else if (activity instanceof AgreementActivity) {
                ((AgreementActivity) activity).Load();
            }else if (activity instanceof RedirectActivity) {
                ((RedirectActivity) activity).Load();
            }
        }else if (fragment instanceof CircleFragment){
            ((CircleFragment) fragment).reload();
        }else if (fragment instanceof DynamicFragment){
            ((DynamicFragment) fragment).Load();
        }else if (fragment instanceof IdeaFragment){
            ((IdeaFragment) fragment).Load();
        }
    }
}
