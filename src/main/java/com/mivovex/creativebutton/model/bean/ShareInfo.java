/*
 * Builds share texts and a share link either for a specific idea or, when none is given, for the
 * app in general. The constructors chain into the two-argument one, which fills the title, URL and
 * platform texts and copies the title into the timeline text. share_id, share_str and share_remark
 * are never set here, so they stay 0 or null unless assigned directly.
 */
package com.mivovex.creativebutton.model.bean;

import com.mivovex.creativebutton.model.constant.URLName;

/**
 * 分享信息
 */
public class ShareInfo {
	
	public int share_id;
	public String share_str;
	public String share_url;
	public String share_title;
	public String share_str_content_weixin;
	public String share_str_content_weibo;
	public String share_str_content_timeline;
	public String share_remark;

	private int mShareType;
	
	/**
	 * Chains to the null-idea branch with the default share type 3.
	 */
	public ShareInfo() {
		this(null);
	}
	
	/**
	 * Shares the given idea, or the generic texts when ideaInfo is null, again with share type 3.
	 */
	public ShareInfo(ShareIdeaInfo ideaInfo) {
		this(ideaInfo, 3);
	}

	public ShareInfo(ShareIdeaInfo ideaInfo, int shareType) {
		// With no idea the link is built from id 0 and type 0, and all texts are fixed strings.
		// The weibo text appends that link.
		if (ideaInfo == null) {
			share_url = URLName.getShareUrl(0, 0);
			share_title = "想要灵感？去按！";
			share_str_content_weixin = "想要好idea？下它！想不出好idea？上它！";
			share_str_content_weibo = "能自动生成idea的APP真tm有了！ @灵感示例 #自动生成idea的APP# " + share_url;
		} else {
			// For an idea with content "abc", the weixin text becomes "“ abc ”". The weibo text
			// embeds that quoted text followed by the idea's link.
			share_url = URLName.getShareUrl(ideaInfo.getId(), ideaInfo.getType());
			share_title = "电脑自动生成idea，是这样的：";
			share_str_content_weixin = String.format("“ %s ”", ideaInfo.getContent());
			share_str_content_weibo = String.format("电脑自动生成idea，是这样的：%s @灵感示例 #自动生成idea的APP# %s", share_str_content_weixin, share_url);
		}
		
		// Both branches set share_title, so the timeline text is never null after construction.
		share_str_content_timeline = share_title;
		mShareType = shareType;
	}
	
	public void setShareType(int shareType) {
		mShareType = shareType;
	}

	public int getShare_id() {
		return share_id;
	}

	public String getShare_str() {
		return share_str;
	}
	
	public String getShare_title() {
		return share_title;
	}

	public String getShare_url() {
		return share_url;
	}

	public String getShare_str_content_weixin() {
		return share_str_content_weixin;
	}

	public String getShare_str_content_weibo() {
		return share_str_content_weibo;
	}

	public String getShare_str_content_timeline() {
		return share_str_content_timeline;
	}

	public String getShare_remark() {
		return share_remark;
	}
	
	public int getShareType() {
		return mShareType;
	}

	@Override
	public String toString() {
		return "ShareInfo [share_id=" + share_id + ", share_str=" + share_str
				+ ", share_title=" + share_title + ", share_url=" + share_url
				+ ", share_str_content_weixin=" + share_str_content_weixin
				+ ", share_str_content_weibo=" + share_str_content_weibo
				+ ", share_str_content_timeline=" + share_str_content_timeline
				+ ", share_remark=" + share_remark + ", share_type="
				+ mShareType + "]";
	}

}
