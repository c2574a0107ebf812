/*
 * Reads the images in external media storage through a ContentResolver and groups them by folder
 * into ImageBucket objects. Each ImageItem gets its path, thumbnail path and orientation. One
 * shared instance is used, and init must run with a Context before the first getImagesBucketList,
 * because both queries go through the resolver it stores. The built list is kept and returned
 * again until a caller asks for a refresh.
 */
package com.mivovex.creativebutton.library.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 读取手机里的图片，按所在文件夹分组
 */
public class AlbumHelper {

    private static AlbumHelper instance;
    /**
     * Set only by init and null until then.
     */
    private ContentResolver cr;
    /** 上次读取的结果，refresh 为 false 时直接返回 */
    private ArrayList<ImageBucket> bucketList;

    private AlbumHelper() {
    }

    public static AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        cr = context.getContentResolver();
    }

    /**
     * 图片文件夹列表，按各自最早的图片排在前面；每个文件夹内的图片从旧到新
     */
    public ArrayList<ImageBucket> getImagesBucketList(boolean refresh) {
        // The first call builds even when refresh is false, because nothing has been read yet.
        if (refresh || bucketList == null) {
            buildImagesBucketList();
        }
        return bucketList;
    }

    private void buildImagesBucketList() {
        // Thumbnails are read first, so each image can be given its thumbnail path in the same
        // pass.
        HashMap<String, String> thumbnails = getThumbnails();
        // Insertion order is kept, so folders come out in the order their first row appears in the
        // date-sorted cursor.
        LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.ORIENTATION};
        // The column indexes 0 to 4 used below follow the order of this projection array; any
        // change to columns must be mirrored in the getString and getInt calls.
        Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_ADDED);
        // 没有媒体库时 query 返回 null
        if (cur != null) {
            while (cur.moveToNext()) {
                String bucketId = cur.getString(2);
                ImageBucket bucket = buckets.get(bucketId);
                // The first image of a folder creates its bucket and supplies the folder name.
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.bucketName = cur.getString(3);
                    bucket.imageList = new ArrayList<ImageItem>();
                    buckets.put(bucketId, bucket);
                }
                ImageItem item = new ImageItem();
                item.imageId = cur.getString(0);
                item.imagePath = cur.getString(1);
                // This is null when the media store has no thumbnail row for this id.
                item.thumbnailPath = thumbnails.get(item.imageId);
                item.orientation = cur.getInt(4);
                bucket.imageList.add(item);
                bucket.count++;
            }
            cur.close();
        }
        // Replaces the kept list with a new one; lists handed out earlier are left as they were.
        bucketList = new ArrayList<ImageBucket>(buckets.values());
    }

    /**
     * 图片id 到缩略图路径
     */
    private HashMap<String, String> getThumbnails() {
        HashMap<String, String> thumbnails = new HashMap<String, String>();
        String[] columns = {MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
        Cursor cur = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, columns, null, null, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                // A later row for the same image id overwrites an earlier one, so one path per
                // image is kept.
                thumbnails.put(cur.getString(0), cur.getString(1));
            }
            cur.close();
        }
        return thumbnails;
    }
}
