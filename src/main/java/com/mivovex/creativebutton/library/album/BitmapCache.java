/*
 * Loads small, upright bitmaps for image cells without blocking the UI. displayBmp first looks in
 * a soft-reference cache keyed by the path it will read. On a miss it clears the view and decodes
 * on a new thread. The decode samples the file down by powers of two and rotates it by the angle
 * from the source image's EXIF tag. The result is then cached and handed to the callback through a
 * main-looper Handler.
 */
package com.mivovex.creativebutton.library.album;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 在后台线程读取缩略图，按拍摄方向转正后缓存
 */
public class BitmapCache {

    /** 缩略图最长边 */
    private static final int MAX_SIZE = 256;
    /**
     * Bound to the main looper, so results posted from worker threads reach the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Soft references let the system reclaim bitmaps under memory pressure; a cleared entry reads
     * as a miss.
     */
    private final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

    /**
     * 有缩略图时读缩略图，否则把原图缩小读取。回调在主线程，params[0] 为 sourcePath
     */
    public void displayBmp(final ImageView iv, final String thumbPath, final String sourcePath,
                           final ImageCallback callback) {
        // The key is the path actually read, so thumbnail and source entries never mix.
        final String path = TextUtils.isEmpty(thumbPath) ? sourcePath : thumbPath;
        SoftReference<Bitmap> reference = imageCache.get(path);
        final Bitmap cached = reference == null ? null : reference.get();
        if (cached != null) {
            callback.imageLoad(iv, cached, sourcePath);
            return;
        }
        // Blanks the view so a recycled cell does not show its old picture while loading.
        iv.setImageBitmap(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The orientation is read from the source file even when the thumbnail is the one
                // decoded.
                final Bitmap bitmap = rotate(decode(path), getExifOrientation(sourcePath));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed decode is not cached, so the next call retries; the callback
                        // still receives null.
                        if (bitmap != null) {
                            imageCache.put(path, new SoftReference<Bitmap>(bitmap));
                        }
                        callback.imageLoad(iv, bitmap, sourcePath);
                    }
                });
            }
        }).start();
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Halves until one more halving would drop the longer side under 256. For 3000 px: /2 is
        // 1500, /4 is 750, /8 is 375, and /16 is 187, which stops it, so sample is 8 and the
        // decode is about 375 px. An unreadable file leaves sample at 1.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private static Bitmap rotate(Bitmap bitmap, int degree) {
        // No copy is made for a null bitmap or a zero angle; the input comes back as is.
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 图片的 EXIF 方向，换算成需要顺时针旋转的角度；读不到时为 0
     */
    public static int getExifOrientation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // Only the three pure rotations map to an angle; flipped or transposed tags and a
            // missing tag all fall through to 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            // An unreadable file is logged and treated as not rotated.
            e.printStackTrace();
        }
        return 0;
    }

    public interface ImageCallback {
        void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
    }
}
