package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for Umeng social's UMImage: a shared image given by drawable id (0 for none).
 */
public class UMImage implements UMediaObject {
    public final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
