package com.umeng.socialize.media;

/**
 * Stand-in for Umeng social's UMediaObject: anything UMSocialService.setShareMedia takes.
 */
public interface UMediaObject {
}
