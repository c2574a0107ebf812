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
import com.mivovex.creativebutton.ImageDetailActivity;
import com.mivovex.creativebutton.LoginActivity;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.net.Client;
import com.mivovex.creativebutton.net.URLName;
import com.mivovex.creativebutton.util.JsUtil;
import com.mivovex.creativebutton.util.MyWebViewClient;
import com.mivovex.creativebutton.util.ShareUtils;
import com.mivovex.creativebutton.util.SpliteURL;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.Tokentime;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.util.WebViewManage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("JavascriptInterface")
public class Circle extends Fragment implements View.OnClickListener {

	private ImageView imageView;
	private BaseActivity activity;
	private List<Map<String, Object>> list;
	private String restartUrl;
	private static String URL = URLName.url + "button4creative.com/";
	/**
	 * share_id through share_str_content_timeline are set by getUrl from a b4c share link and read
	 * when a share icon is tapped. share_id and share_remark go to the button zone upload.
	 */
	private int share_id;
	private String share_remark;
	private String second_url;
	private String return_message;
	private ArrayList<String> ImageUrlList;
	private int current;
	private WebView web;
	private String share_str;
	private String share_title;
	private String share_url;
	private String share_str_content_weixin;
	private String share_str_content_weibo;
	private String share_str_content_timeline;
	/**
	 * Query parts of the last non-b4c link, used to pick the id and type passed to
	 * DetailsActivity.
	 */
	private List<Map<String, Object>> reply_list;
	private String reply_url;
	private String reply_username;
	private String on_key_down_URL;
	private String user_name;
	private String user_head;
	private String user_address;
	private String notice_num;
	private int lock_id;
	private int pin_id;
	private int reply_id;
	/**
	 * 2 shows the report row in the share dialog and 3 hides it. It is set only when a share link
	 * carries all three content values and no touser.
	 */
	private int share_type;
	private String reply_str;
	private int entityiD;
	private int entity_type;
	private ImageView IV_reply;
	/**
	 * Message 1 reloads the home page with the activity's headers, and only when a network is
	 * available.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (Client.isNetworkConnected(activity)) {
					web.loadUrl(URL, activity.getHeader());
				}
				break;
			}
		}
	};

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.fragment_web, null);
		activity = (BaseActivity) getActivity();
		web = (WebView) view.findViewById(R.id.web);
		activity.unLongPress(web);
		imageView = (ImageView) V.f(view, R.id.progress);
		activity.shareDiaLogInit();
		setwebLoad();
		new WebViewManage(activity, web).setWebView();
		// Page scripts reach a JsUtil bound to this fragment under the name demo.
		web.addJavascriptInterface(new JsUtil(this), "demo");
		activity.loadUrl_for_NogoBack(web, URL);
		// The share icons live on the host activity. This fragment becomes their listener, so taps
		// arrive in onClick.
		activity.friend_IV.setOnClickListener(this);
		activity.wetchat_IV.setOnClickListener(this);
		activity.iv_Sina.setOnClickListener(this);
		activity.zone_IV.setOnClickListener(this);
		return view;
	}

	/**
	 * Posts message 1 so the reload runs through the handler's looper.
	 */
	public void Load() {
		handler.sendEmptyMessage(1);
	}

	private void setwebLoad() {
		web.setWebViewClient(new MyWebViewClient(activity, imageView) {
			@Override
			public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(final WebView view, final String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
				// With no network every link is swallowed: the method falls through to return true
				// and nothing loads.
				if (Client.isNetworkConnected(activity)) {
					if (activity.contains(url, "b4c://")) {
						if (activity.contains(url, "login")) {
							web.stopLoading();
							// getUrl also stops the page load before login opens.
							getUrl(url, "login");
							goLogin();
							return true;
						}
						if (activity.contains(url, "share")) {
							// getUrl sets share_type and the share fields from this link, so the
							// report row and later share taps use its values. A link without them
							// keeps the earlier values.
							getUrl(url, "ref");
							Log.d("waixingren", share_type + "");
							if (share_type == 2) {
								activity.report_LL.setVisibility(View.VISIBLE);
							} else if (share_type == 3) {
								activity.report_LL.setVisibility(View.GONE);
							}
							activity.share_dialog.show();
							return true;
						}
						if (activity.contains(url, "showimg")) {
							getUrl(url, "ref");
							// Passes the image list and start index that getUrl just parsed from
							// imgs and current.
							activity.startToAcitivity(ImageDetailActivity.class, "ImageUrlList", ImageUrlList, "current", current);
							return true;
						}
						return false;
					} else {
						Intent intent = new Intent(activity, DetailsActivity.class);
						reply_list = SpliteURL.getReplyType(url);
						// Needs a second query part holding type: parts [{id=12},{type=3}] give
						// entityiD 12 and entity_type 3. Non-numeric values make parseInt throw,
						// and that is not caught here.
						if (reply_list.size() >= 2 && reply_list.get(1).get("type") != null) {
							entityiD = Integer.parseInt((String) reply_list.get(0).get("id"));
							entity_type = Integer.parseInt((String) reply_list.get(1).get("type"));
							reply_url = url;
						} else if (activity.contains(url, "Suggestion/detail.aspx")) {
							entity_type=4;
							entityiD = Integer.parseInt((String) reply_list.get(0).get("id"));
							reply_url = url;
						} else {
							entityiD = 0;
							entity_type = 0;
							reply_url = url;
						}
						intent.putExtra("url", reply_url);
						intent.putExtra("id", entityiD);
						intent.putExtra("type", entity_type);
						// Request code 100 is delivered to the host activity's onActivityResult,
						// because the activity starts it.
						activity.startActivityForResult(intent, 100);
					}
				}
				return true;
			}

		});
	}

	/**
	 * Splits the link into query maps. Part 0 holds the value under regex, which is stored in
	 * second_url. Part 1 decides which fields to fill, and an imgs link also needs a part 2
	 * holding current. The decoded form is only logged; parsing uses the raw url.
	 */
	private void getUrl(final String url, final String regex) {
		try {
			String strconstring = URLDecoder.decode(url, "UTF-8");
			Log.d("waixingren", strconstring);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		list = new ArrayList<Map<String, Object>>();
		list = SpliteURL.URLRequest(url);
		second_url = (String) list.get(0).get(regex);
		if (list.size() > 1) {
			// The checks run in order: lockid, then pinid, then a full set of three share texts,
			// then imgs. Only the first match is applied.
			if (list.get(1).get("lockid") != null) {
				lock_id = Integer.parseInt((String) list.get(1).get("lockid"));
			} else if (list.get(1).get("pinid") != null) {

				pin_id = Integer.parseInt((String) list.get(1).get("pinid"));
			} else {
				if (list.get(1).get("content_weixin") != null && list.get(1).get("content_timeline") != null && list.get(1).get("content_weibo") != null) {
					// touser marks a reply target rather than a share, so the content value
					// becomes the reply user name.
					if (list.get(1).get("touser") != null) {
						reply_username = "";
						reply_id = 0;
						reply_username = (String) list.get(1).get("content");
						reply_id = Integer.parseInt((String) list.get(1).get("touser"));
					} else {
						share_str_content_weixin = (String) list.get(1).get("content_weixin");
						share_str_content_timeline = (String) list.get(1).get("content_timeline");
						share_str_content_weibo = (String) list.get(1).get("content_weibo");
						share_title = (String) list.get(1).get("title");
						share_url = (String) list.get(1).get("linkurl");
						// share_id and share_remark change only when ideaid is present; otherwise
						// the earlier values stay.
						if (list.get(1).get("ideaid") != null) {
							share_id = Integer.parseInt((String) list.get(1).get("ideaid"));
							share_remark = (String) list.get(1).get("remark");
						}
						share_type = Integer.parseInt((String) list.get(1).get("type"));
						Log.d("waixingren", share_type + "");
					}
				} else {
					if (list.get(1).get("imgs") != null) {
						ImageUrlList = null;
						ImageUrlList = new ArrayList<String>();
						ImageUrlList = SpliteURL.getArrayImageUrl(list.get(1).get("imgs").toString());
						// current is the index of the image to show first, read from the third
						// query part.
						current = Integer.parseInt((String) list.get(2).get("current"));
					}
				}
			}
		}
		web.stopLoading();
	}

	/**
	 * Picks the channel's text and falls back to a fixed text and title when none was parsed, then
	 * shares through ShareUtils. Afterwards it clears the text, title and link so the next share
	 * starts fresh; the per-channel content fields are kept.
	 */
	private void shareInit(int id) {
		int logo_image = R.drawable.logo1;

		switch (id) {
		case R.id.wetchat:
			share_str = share_str_content_weixin;
			break;
		case R.id.friend:
			share_str = share_str_content_timeline;
			// Timeline shares always use this fixed title, ignoring any parsed title.
			share_title = "能自动生成idea的APP真tm有了!";
			break;
		case R.id.sina:
			share_str = share_str_content_weibo;
			logo_image = R.drawable.sinalog;
			break;
		}
		if (share_str == null) {
			share_str = "想要好创意？下它！想不出好创意？上它！";
			share_title = "能自动生成idea的APP真tm有了!";
		}
		ShareUtils.shareInit(activity, activity, share_title, share_str, share_url, logo_image, id);
		share_str = null;
		share_title = null;
		share_url = null;
		activity.share_dialog.cancel();
	}

	/**
	 * Passes fragment 0 and request code 100; Dynamic passes 2 for the same extra.
	 */
	public void goLogin() {
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("fragment", 0);
		activity.startActivityForResult(intent, 100);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.wetchat:

			shareInit(R.id.wetchat);
			break;
		case R.id.friend:

			shareInit(R.id.friend);
			break;
		case R.id.sina:
			shareInit(R.id.sina);
			break;
		case R.id.button_zone:
			activity.progressShow(imageView);
			// The upload runs off the UI thread; the result and every view change go back through
			// runOnUiThread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					return_message = Client.shareToButton(activity, share_id, share_str, share_remark);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activity.progressCancle(imageView);
							// A reply of "200" counts as success, and any other text is shown as
							// the message. On success the home page reloads unless the WebView is
							// already on a READ_IDEA page.
							if (return_message.equals("200")) {
								if (!activity.contains(web.getUrl(), BaseActivity.READ_IDEA)) {
									web.loadUrl(URL, activity.getHeader());
								}
								ToastUtils.show(activity, "分享成功", 0);
								Tokentime.setShareTime(activity);
							} else {
								ToastUtils.show(activity, return_message, 0);
							}
							activity.share_dialog.cancel();
							// Reset after every attempt so a later upload does not reuse this
							// idea.
							share_id = 0;
							share_remark = null;
						}
					});
				}
			}).start();
			break;
		}
	}
}
