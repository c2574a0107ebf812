/*
 * Callbacks for a download: start, progress, the finished file, or an error.
 */
package com.mivovex.creativebutton.browsepictures.imagecache;

import java.io.File;

/**
 * 网络下载监听
 *
 */
public interface OnDownloadListener {
	public void onStart();

	public void onProgress(int progress);

	public void onFinish(File file);

	public void onError();
}
