/*
 * Maps string keys, such as image URLs, to file paths inside a fixed folder at the root of
 * external storage. A key becomes a file name by removing '*' characters and then URL-encoding it
 * as UTF-8. openCache creates the folder and returns an instance only if the folder is a writable
 * directory with more than 100 MB free. Otherwise it deletes the files in that folder and returns
 * null, so callers must handle null. Lookups only check whether a file exists; nothing here writes
 * files.
 */
package com.mivovex.creativebutton.browsepictures.imagecache;

import android.os.Environment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 功能：缓存图片
 */
public class DiskCache {
	// 缓存的文件夹
	public static final  String DISK_CACHE_DIR = "Button4creative_BitmapCache";
	/**
	 * 100 MB (104,857,600 bytes) is the free-space threshold openCache needs; it does not cap how
	 * much the cache holds.
	 */
	private static final int DISK_CACHE_SIZE = 1024 * 1024 * 100;
	private final File mCacheDir;
	// 构造器
	private DiskCache(File cacheDir) {
		mCacheDir = cacheDir;
	}

	public static DiskCache openCache() {
		File cacheDir = getDiskCacheDir(DISK_CACHE_DIR);
		// 如果没有缓存文件夹那么就创建他
		if (!cacheDir.exists()) {
			// mkdir creates only the last folder level, and its result is ignored; the checks that
			// follow decide what happens.
			cacheDir.mkdir();
		}

		if (cacheDir.isDirectory() && cacheDir.canWrite() && Utils.getUsableSpace(cacheDir) > DISK_CACHE_SIZE) {
				return new DiskCache(cacheDir);//返回DiskCache对象
	         } else {
			 clearCache(cacheDir);//清除存储器
	         }
		return null;
	}

	/**
	 * 根据唯一标识得到存储路径
	 * @param uniqueName
	 * @return 正确的存储路径
	 */
	public static File getDiskCacheDir(String uniqueName) {
		// The folder is placed under the shared external storage root, not in an app-private
		// directory.
		final String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath();  
         return new File(cachePath + File.separator + uniqueName);
	}

	/**
	 * 清除缓存的内容
	 * 
	 * @param cacheDir
	 */
	private static void clearCache(final File cacheDir) {
		final File[] files = cacheDir.listFiles();
		// 文件夹不存在或无法读取时没有可删除的内容
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {//删除下载过的文件
			// Deletes each entry listed directly in the folder; the results of delete are ignored.
			files[i].delete();
		}
	}

	/**
	 * 功能：转化路径,去掉URL里非法的字符 如果下载链接被保存到本地可能会因为名字不合经而出现错误
	 * 
	 * (比如说下载一张图片会产生很多的中间文件，有时候文件名就可能会包含非法字符)
	 * 
	 * @param url
	 *            图片的URL
	 * @return 转换后的URL
	 */
	public static String getFilePath(final String url) {
		String md5Url = null;
		try {
		     md5Url = URLEncoder.encode(url.replace("*",""), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return md5Url;
	}

	/**
	 * 功能：得到文件的在硬盘路径
	 * 
	 * @param cacheDir
	 *            当前磁盘缓存的路径
	 * @param key
	 *            查询的key
	 * @return 文件存储的路径
	 */
	public String createFilePath(final File cacheDir, final String key) {
		return cacheDir.getAbsolutePath() + File.separator + getFilePath(key);
	}
	public String createFilePath(final String key){
		return createFilePath(mCacheDir,key);
	}

	/**
	 * 功能：通过key得到缓存中的路径 1,得到缓存中的一个文件
	 */

	public String get(final String key) {
		// Returns the absolute path only if that file already exists, and null otherwise.
		String filePath = createFilePath(mCacheDir, key);
		File file = new File(filePath);
		if (!file.exists()) {
			filePath = null;
		}
		return filePath;
	}

	/**
	 * 判断磁盘缓存中是否有对应的图片
	 * 
	 * @param key
	 * @return
	 */
	public boolean containsKey(final String key) {
		final String filePath = createFilePath(mCacheDir, key);
		final File file = new File(filePath);
		if (file.exists()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 清楚当前缓存文件夹中的所有内容
	 */
	public void clearCache() {
		clearCache(mCacheDir);
	}

	/**
	 * 清楚所有的文件缓存
	 */
	public void clearCache(final String uniqueName) {
		// Clears a folder with the given name under the external storage root, which may differ
		// from this instance's folder.
		final File cacheDir = getDiskCacheDir(uniqueName);
		clearCache(cacheDir);
	}

}
