package com.mivovex.creativebutton.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mivovex.creativebutton.BaseActivity;
import com.mivovex.creativebutton.DetailsActivity;
import com.mivovex.creativebutton.IndexActivity;
import com.mivovex.creativebutton.LoginActivity;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.net.Client;
import com.mivovex.creativebutton.net.URLName;
import com.mivovex.creativebutton.util.JsUtil;
import com.mivovex.creativebutton.util.MyWebViewClient;
import com.mivovex.creativebutton.util.SharedpreferencesUtils;
import com.mivovex.creativebutton.util.SpliteURL;
import com.mivovex.creativebutton.util.Tokentime;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.util.WebViewManage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Suggest extends Fragment {

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the fragment; Load can post to it, and the reload runs there.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (Client.isNetworkConnected(activity))
                    loadUrl(web, SUGGEST_URL);
            }

        }
    };
    private BaseActivity activity;
    private IndexActivity index;
    private WebView web;
    private ImageView imageView;
    private int current;
    private String restartUrl;
    /**
     * Address of the list page, formed by appending the path to the prefix held in URLName.url.
     */
    private static String SUGGEST_URL = URLName.url + "button4creative.com/suggestion/list.aspx";
    private ArrayList<String> ImageUrlList;

    private int reply_id;
    private String share_str, share_title, share_remark, share_time,
            access_token, reply_username, user_name, user_head, user_address,
            return_message, reply_str, notice_num, reply_url;
    private List<Map<String, Object>> list, reply_list;
    private String second_url;

    private int lock_id, pin_id, share_id;

    private int share_type, entityiD, entity_type;

    public Map<String, String> header;
    private String on_key_down_URL;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.fragment_web, null);
        web = V.f(view, R.id.web);
        imageView = V.f(view, R.id.progress);
        activity = (BaseActivity) getActivity();
        activity.unLongPress(web);
        index = (IndexActivity) getActivity();
        setwebLoad();
        // Exposes a JsUtil wrapping this fragment to page scripts under the name "demo".
        web.addJavascriptInterface(new JsUtil(this), "demo");
        new WebViewManage(getActivity(), web).setWebView();
        activity.loadUrl_for_NogoBack(web, SUGGEST_URL);
        return view;
    }

    private void setwebLoad() {
        web.setWebViewClient(new MyWebViewClient(activity, imageView) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon); // onPageStarted就是当客户端开始请求url时要做的工作，网页开始加载
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);// onPageFinished当网页加载结束的时候执行
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // When offline every link returns false, so the WebView handles the link itself.
                if (Client.isNetworkConnected(activity)) {
                    if (activity.contains(url, "b4c://")) {
                        // A login link stops the current load, records its parameters, and opens
                        // LoginActivity tagged with fragment 1.
                        if (activity.contains(url, "login")) {
                            web.stopLoading();
                            getUrl(url, "login");
                            goLogin();
                            return true;
                        } else if (activity.contains(url, "share")) {
                            // Share parameters are read under the "ref" key; for share_type 2 the
                            // report row is shown, for 3 it is hidden, and any other value leaves
                            // it as it was.
                            getUrl(url, "ref");
                            if (share_type == 2)
                                activity.report_LL.setVisibility(View.VISIBLE);
                            else if (share_type == 3)
                                activity.report_LL.setVisibility(View.GONE);
                            activity.share_dialog.show();
                            return true;
                        }

                    } else {
                    	Intent intent = new Intent(activity, DetailsActivity.class);
                        // The first entry of the parsed list supplies the id, and the second
                        // entry, if present, supplies the type.
                        reply_list = SpliteURL.getReplyType(url);
                        if (reply_list.size() >= 2 && reply_list.get(1).get("type") != null) {
                            entityiD = Integer.parseInt((String) reply_list.get(0).get("id"));
                            entity_type = Integer.parseInt((String) reply_list.get(1).get("type"));
                            reply_url = url;
                        } else if (activity.contains(url, "Suggestion/detail.aspx")) {
                            entity_type = 4;
                            entityiD = Integer.parseInt((String) reply_list.get(0).get("id"));
                            reply_url = url;
                        } else {
                            // Returning false lets the WebView load any other link in place.
                            return false;
                        }
                        intent.putExtra("url", reply_url);
                        intent.putExtra("id", entityiD);
                        intent.putExtra("type", entity_type);
                        activity.startActivityForResult(intent, 100);
                        return true;
                    }
                }

                return false;

            }

        });
    }

    /**
     * Splits the link into a list of maps: the first map holds the value under the key fomart, and
     * the second map's keys decide which fields get set. Those keys are lock id, pin id, reply
     * target, share data, or an image list whose position comes from a third map.
     */
    private void getUrl(String url, String fomart) {
        try {
            Log.d("waixingren", URLDecoder.decode(url, "UTF-8"));
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        list = new ArrayList<Map<String, Object>>();
        list = SpliteURL.URLRequest(url);
        // Stored under the caller's key, so a login link reads "login" and a share link reads
        // "ref".
        second_url = (String) list.get(0).get(fomart);
        if (list.size() > 1) {
            if (list.get(1).get("lockid") != null) {//   添加、锁定按钮
                lock_id = Integer.parseInt((String) list.get(1).get("lockid"));
            } else if (list.get(1).get("pinid") != null) {
                pin_id = Integer.parseInt((String) list.get(1).get("pinid"));
            } else if (list.get(1).get("content") != null) {// 回复评论
                // A content value together with touser marks a reply to a user; content without
                // touser is treated as share data.
                if (list.get(1).get("touser") != null) {
                    reply_username = "";
                    reply_id = 0;
                    reply_username = (String) list.get(1).get("content");
                    reply_id = Integer.parseInt((String) list.get(1).get("touser"));
                } else {// 分享
                    share_str = (String) list.get(1).get("content");
                    share_title = (String) list.get(1).get("title");
                    if (list.get(1).get("ideaid") != null) {
                        // The idea id and remark are set only when ideaid is present, so otherwise
                        // they keep values from an earlier link.
                        share_id = Integer.parseInt((String) list.get(1).get("ideaid"));
                        share_remark = (String) list.get(1).get("remark");
                    }
                    share_type = Integer
                            .parseInt((String) list.get(1).get("type"));
                    Log.d("waixingren", share_type + "");
                }
            } else if (list.get(1).get("imgs") != null) {
                ImageUrlList = null;
                ImageUrlList = new ArrayList<String>();
                ImageUrlList = SpliteURL
                        .getArrayImageUrl(list.get(1).get("imgs").toString());
                // The current image position is read from the third entry of the list.
                current = Integer
                        .parseInt((String) list.get(2).get("current"));

            }
        }
        // Stops the WebView from going on to load the custom-scheme link.
        web.stopLoading();
    }

    // 跳转到登陆
    public void goLogin() {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("fragment", 1);
        activity.startActivityForResult(intent, 100);
    }

    /**
     * Builds a fresh map from the stored token and share time and stores it in header, so the
     * field always reflects the latest sign-in.
     */
    private Map<String, String> getHeader() {
        access_token = SharedpreferencesUtils.get(activity, "access_token");
        share_time = Tokentime.getShareTime(activity);
        header = new HashMap<String, String>();
        header.put("Authorization", "Bearer " + access_token);
        header.put("X-Share-Time", share_time);
        header.put("device", "1");
        return header;
    }

    /**
     * Loads into the web field with the headers from getHeader.
     */
    private void loadUrl(WebView webView, String URL) {
        getHeader();
        web.loadUrl(URL, header);
    }

    /**
     * Posts message 1 instead of loading directly, so the reload happens on the handler's thread.
     */
    public void Load() {
        handler.sendEmptyMessage(1);
    }

}
