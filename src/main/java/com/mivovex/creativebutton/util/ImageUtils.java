package com.mivovex.creativebutton.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.DisplayMetrics;

/**
 * 图片处理：圆形头像、按尺寸缩小解码
 */
public class ImageUtils {

    /**
     * The largest side getimage(String) decodes to, for a picture shown full screen.
     */
    private static final int FULL_IMAGE_SIZE = 1280;

    /**
     * 把图片裁成椭圆（正方形的头像即为圆形），椭圆外透明
     */
    public static Bitmap toOvalBiemap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawOval(new RectF(0, 0, width, height), paint);
        // Only the pixels inside the oval drawn above keep the picture.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    /**
     * 按屏幕大小缩小解码，文件不存在或无法解码时返回null
     */
    public static Bitmap getimage(String srcPath, Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return decode(srcPath, dm.widthPixels, dm.heightPixels);
    }

    /**
     * 解码大图（最长边不超过1280），文件不存在或无法解码时返回null
     */
    public static Bitmap getimage(String srcPath) {
        return decode(srcPath, FULL_IMAGE_SIZE, FULL_IMAGE_SIZE);
    }

    /**
     * Decodes with the smallest power-of-two sample size that fits the picture in the box, e.g.
     * 4000x3000 into 1280x1280 is sampled by 4 to 1000x750.
     */
    private static Bitmap decode(String srcPath, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int sampleSize = 1;
        while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(srcPath, options);
    }
}
