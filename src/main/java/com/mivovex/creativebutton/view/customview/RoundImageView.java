/*
 * An ImageView that cuts selected corners into quarter-circle curves. Each draw renders the normal
 * image into an offscreen bitmap, erases the area outside each enabled corner's arc with a DST_OUT
 * paint, then copies the result to the real canvas. The radius and the four corner flags come from
 * XML attributes. Without attributes the radius is 6dp and no corner is rounded.
 */
package com.mivovex.creativebutton.view.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mivovex.creativebutton.R;

public class RoundImageView extends ImageView {

    /**
     * Holds pixels once the constructor has run; this 6 is in dp and is used only when no
     * attributes are given.
     */
    protected float mRadius = 6.f; // 圆角半径，默认为6dp
    protected boolean mRoundLeftTop = false;
    protected boolean mRoundLeftBottom = false;
    protected boolean mRoundRightTop = false;
    protected boolean mRoundRightBottom = false;

    private Paint paint;
    private Paint paint2;

    private static final int POSITION_LEFT_TOP = 1;
    private static final int POSITION_LEFT_BOTTOM = 2;
    private static final int POSITION_RIGHT_TOP = 3;
    private static final int POSITION_RIGHT_BOTTOM = 4;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            // Values are read by raw index, so the styleable order must be radius, left-top,
            // left-bottom, right-top, right-bottom.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView,
                    defStyle, 0);

            // With attributes present, a missing radius becomes 0, not the 6dp default.
            mRadius = ta.getDimension(0, 0);

            mRoundLeftTop = ta.getBoolean(1, false);
            mRoundLeftBottom = ta.getBoolean(2, false);
            mRoundRightTop = ta.getBoolean(3, false);
            mRoundRightBottom = ta.getBoolean(4, false);
            ta.recycle();

        } else {
            // dp 转换为像素
            final float scale = context.getResources().getDisplayMetrics().density;
            // Truncates to whole pixels, e.g. density 2.75 gives 6*2.75=16.5, stored as 16.
            mRadius = (int) (mRadius * scale);
        }

        //使用该XferMode的画笔绘制外部图像（外部图像非内部、外部交叉部分），然后绘制这些图像
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xff424242);
        // With an opaque source, DST_OUT clears the destination pixels under the drawn path,
        // leaving them transparent; the colour itself never shows.
        paint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.DST_OUT));
        //Draw使用的普通画笔
        paint2 = new Paint();
        paint2.setXfermode(null);

    }

    @Override
    public void draw(Canvas canvas) {
        // 分配一个额外的开屏缓冲区
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(bitmap);
        super.draw(canvas2);// 先让ImageView画它该画的
        if (mRoundLeftBottom) {
            drawRound(canvas2, POSITION_LEFT_BOTTOM);
        }
        if (mRoundLeftTop) {
            drawRound(canvas2, POSITION_LEFT_TOP);
        }

        if (mRoundRightBottom) {
            drawRound(canvas2, POSITION_RIGHT_BOTTOM);
        }
        if (mRoundRightTop) {
            drawRound(canvas2, POSITION_RIGHT_TOP);
        }
        // 最后将这张画好的图绘制到View上
        canvas.drawBitmap(bitmap, 0, 0, paint2);
        bitmap.recycle();
    }

    /**
     * Builds a closed wedge bounded by the two edges meeting at the corner and the quarter arc
     * inside a 2r square, then erases it. For the left-top corner with r=10: start (0,10), line to
     * the corner (0,0), line to (10,0), then arc in the rect (0,0)-(20,20) from -90° sweeping -90°
     * round to (0,10).
     */
    private void drawRound(Canvas canvas, int position) {
        Path p = new Path();
        float startX = 0;
        float startY = 0;
        float x1 = 0;
        float y1 = 0;
        float x2 = 0;
        float y2 = 0;
        float rectX1 = 0;
        float rectY1 = 0;
        float rectX2 = 0;
        float rectY2 = 0;
        float startAngle = 0;
        float sweepAngle = 0;
        switch (position) {
            case POSITION_LEFT_TOP:
                startX = 0;
                startY = mRadius;
                x1 = 0;
                y1 = 0;
                x2 = mRadius;
                y2 = 0;
                rectX1 = 0;
                rectY1 = 0;
                rectX2 = mRadius * 2;
                rectY2 = mRadius * 2;
                startAngle = -90;
                sweepAngle = -90;
                break;
            case POSITION_LEFT_BOTTOM:
                startX = 0;
                startY = getHeight() - mRadius;
                x1 = 0;
                y1 = getHeight();
                x2 = mRadius;
                y2 = getHeight();
                rectX1 = 0;
                rectY1 = getHeight() - 2 * mRadius;
                rectX2 = 0 + 2 * mRadius;
                rectY2 = getHeight();
                startAngle = 90;
                sweepAngle = 90;
                break;
            case POSITION_RIGHT_TOP:
                startX = getWidth();
                startY = mRadius;
                x1 = getWidth();
                y1 = 0;
                x2 = getWidth() - mRadius;
                y2 = 0;
                rectX1 = getWidth() - 2 * mRadius;
                rectY1 = 0;
                rectX2 = getWidth();
                rectY2 = 2 * mRadius;
                startAngle = -90;
                sweepAngle = 90;
                break;
            case POSITION_RIGHT_BOTTOM:
                startX = getWidth() - mRadius;
                startY = getHeight();
                x1 = getWidth();
                y1 = getHeight();
                x2 = getWidth();
                y2 = getHeight() - mRadius;
                rectX1 = getWidth() - mRadius * 2;
                rectY1 = getHeight() - mRadius * 2;
                rectX2 = getWidth();
                rectY2 = getHeight();
                startAngle = 0;
                sweepAngle = 90;
                break;
            default:
                // Only the four POSITION constants are valid here.
                throw new IllegalArgumentException("参数position的值不在指定范围内");
        }

        // In every case the arc's start point equals (x2, y2) and its end equals (startX, startY),
        // so the wedge has no stray segments.
        p.moveTo(startX, startY);
        // 到角的起点
        p.lineTo(x1, y1);
        // 到另一个起点
        p.lineTo(x2, y2);
        // 角内的一个切圆弧。
        p.arcTo(new RectF(rectX1, rectY1, rectX2, rectY2), startAngle,
                sweepAngle);
        p.close();
        canvas.drawPath(p, paint);
    }

}
