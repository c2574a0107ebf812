package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

/**
 * Stand-in for Umeng social's UMSocialService: postShare always succeeds at once (onStart, then
 * onComplete with status 200 and a null entity) and keeps what was shared in the static last* fields.
 */
public class UMSocialService {

    /** What the last postShare shared, for tests */
    public static volatile SHARE_MEDIA lastPlatform;
    public static volatile String lastShareContent;
    public static volatile UMediaObject lastShareMedia;

    private final SocializeConfig config = new SocializeConfig();
    private String shareContent;
    private UMediaObject shareMedia;

    public void setShareContent(String content) {
        shareContent = content;
    }

    public void setShareMedia(UMediaObject media) {
        shareMedia = media;
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        lastPlatform = platform;
        lastShareContent = shareContent;
        lastShareMedia = shareMedia;
        listener.onStart();
        listener.onComplete(platform, 200, null);
    }
}
