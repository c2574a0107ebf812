/*
 * Callbacks for loading from a cache: deliver a bitmap for an ImageView, or report an error for
 * it.
 */
package com.mivovex.creativebutton.browsepictures.imagecache;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 缓存加载监听
 *
 */
public interface OnHandleCacheListener {
	public void onSetImage(ImageView imageView, Bitmap bitmap);
	public void onError(ImageView imageView);
	
}
