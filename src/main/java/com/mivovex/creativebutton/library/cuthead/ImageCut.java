/*
 * Draws a dimmed mask and a white-outlined square over the image that CutHeadImageView lets the
 * user move and scale, and cuts out exactly that square. The frame is recomputed from the view
 * size on every draw and every clip, so onClip must run after layout, when the width and height
 * are known.
 */
package com.mivovex.creativebutton.library.cuthead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

/**
 * 带剪裁框的头像剪裁View：拖动、缩放沿用 CutHeadImageView，
 * 剪裁框是居中的正方形，边长为 View 宽度的 3/5（与 center() 的缩放基准一致）
 */
public class ImageCut extends CutHeadImageView {

    private Paint paint = new Paint();

    public ImageCut(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 剪裁框的位置
     */
    private Rect getFrame() {
        // Example: a 1080 x 1920 view gives side 648, left 216 and top 636, so the frame spans 216
        // to 864 across and 636 to 1284 down.
        int side = getWidth() * 3 / 5;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect frame = getFrame();
        // 框外变暗
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        // Four bands cover everything outside the frame without overlap: top and bottom at full
        // width, left and right only between frame.top and frame.bottom.
        canvas.drawRect(0, 0, getWidth(), frame.top, paint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, paint);
        // 框线
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.WHITE);
        canvas.drawRect(frame, paint);
    }

    /**
     * 剪裁：按当前的拖动、缩放，取出剪裁框里的部分
     */
    public Bitmap onClip() {
        Rect frame = getFrame();
        Bitmap clip = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(clip);
        // Shifting by the frame's corner puts the frame at the bitmap's origin; the image matrix
        // then draws the picture as it appears on screen, so only what lies inside the frame lands
        // in the clip.
        canvas.translate(-frame.left, -frame.top);
        canvas.concat(getImageMatrix());
        getDrawable().draw(canvas);
        return clip;
    }
}
