/*
 * Turns a button link into a UrlInfo by splitting it with SpliteURL.URLRequest and reading the
 * resulting list of maps. The first map supplies the secondary address under the caller's key. The
 * second map holds the parameters, which select one action in the priority order lockid, pinid,
 * content, imgs. The refresh flag is read separately from that choice.
 */
package com.mivovex.creativebutton.util;

import com.mivovex.creativebutton.model.bean.ShareInfo;
import com.mivovex.creativebutton.model.bean.UrlInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UrlAnalysisUtil {

	/**
	 * 解析按钮链接，取出二级地址和各项参数
	 */
	public UrlInfo analysisUrl(final String url, final String regexSecondUrl) {
		UrlInfo urlInfo = new UrlInfo();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		list = SpliteURL.URLRequest(url);

		// The secondary address is whatever the first map holds under the caller-supplied key, and
		// it is null when that key is absent.
		urlInfo.second_url = (String) list.get(0).get(regexSecondUrl);

		if (list.size() > 1) {
			
			if (list.get(1).get("lockid") != null) {// 领取
				urlInfo.lock_id = Integer.parseInt((String) list.get(1).get(
						"lockid"));
			} else if (list.get(1).get("pinid") != null) {// 评论
				urlInfo.pin_id = Integer.parseInt((String) list.get(1).get(
						"pinid"));
			} else if (list.get(1).get("content") != null) {// 分享
				// When touser is present, the content value is used as the reply user name and
				// touser as the reply id, not as share text.
				if (list.get(1).get("touser") != null) {// comment & reply
					urlInfo.reply_username = "";
					urlInfo.reply_id = 0;
					urlInfo.reply_username = (String) list.get(1).get(
							"content");
					urlInfo.reply_id = Integer.parseInt((String) list.get(1)
							.get("touser"));
				} else {
					urlInfo.shareinfo = new ShareInfo();
					urlInfo.shareinfo.share_url = (String) list.get(1).get(
							"linkurl");

					// 定制内容
					urlInfo.shareinfo.share_str_content_weixin = (String) list
							.get(1).get(
									"content_weixin");
					
					urlInfo.shareinfo.share_str_content_timeline = (String) list
							.get(1).get(
									"content_timeline");// 分享朋友圈
					
					urlInfo.shareinfo.share_str_content_weibo  = (String) list
							.get(1).get(
									"content_weibo");// 微博
					
					urlInfo.shareinfo.share_title = (String) list
							.get(1).get(
									"title");

					if (list.get(1).get("ideaid") != null) {
						urlInfo.shareinfo.share_id = Integer.parseInt((String) list.get(1).get(
								"ideaid"));
						
						urlInfo.shareinfo.share_remark = (String) list
								.get(1).get(
										"remark");
					}
					// The type parameter is parsed for every share link, while share_id and
					// share_remark are filled only when ideaid is present.
					urlInfo.shareinfo
							.setShareType(Integer.parseInt((String) list.get(1)
									.get("type")));
				}
			} else if (list.get(1).get("imgs") != null) {// 查看图片

				urlInfo.ImageUrlList = null;
				urlInfo.ImageUrlList = new ArrayList<String>();
				urlInfo.ImageUrlList = SpliteURL.getArrayImageUrl(list.get(1)
						.get("imgs").toString());
				// For image viewing, the selected index comes from a third map in the list, under
				// the key current.
				urlInfo.current = Integer.parseInt((String) list.get(2).get(
						"current"));
			}
			if (list.get(1).get("refresh") != null) {
				// equalsWith lowercases both sides, so "TRUE" and "true" both set isFresh. It is
				// called only after the value is checked to be non-null.
				urlInfo.isFresh = equalsWith(
						(String) list.get(1).get("refresh"),
						"true");
			}
		}

		return urlInfo;

	}

	/**
	 * 字符串比较相等（忽略大小写）
	 * 
	 * @return true : 相等 false: 不等
	 */
	public boolean equalsWith(String str1, String str2) {
		return str1.toLowerCase().equals(str2.toLowerCase());
	}
}
