/*
 * Image view for cropping a head photo: it draws the drawable's bitmap through an image matrix,
 * lets one finger drag it and two fingers pinch-zoom it, and can fit it to the view with center.
 * The touch listener keeps savedMatrix as the matrix at gesture start and rebuilds matrix from it
 * on every move, so offsets and scale are measured from the gesture's start rather than added up
 * per event. The fields mode, prev, mid and dist carry the gesture state between touch events.
 */
package com.mivovex.creativebutton.library.cuthead;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 头像剪裁的View
 *
 */
public class CutHeadImageView extends ImageView {
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    private Bitmap bitmap = null;
    // 拖拉照片模式
    static final int NONE = 0; //0手指离开屏幕，1手指按着屏幕，2手指按着屏幕且两个手指的距离不小于10px
    static final int DRAG = 1; //拖拉
    static final int ZOOM = 2; //缩放
    /**
     * mode picks how ACTION_MOVE is handled; after a second finger lifts it stays NONE until the
     * next ACTION_DOWN, so the remaining finger cannot drag.
     */
    int mode = NONE; //拖动模式

    PointF prev = new PointF(); //移动的位置
    PointF mid = new PointF(); //中心点
    float dist = 1f; //距离

    public CutHeadImageView(Context context) {
        super(context);
        setupView();
    }

    /**
     * 初始化时调用
     */
    public CutHeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    /**
     * 启动视图
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setupView() {
        //得到BitmapDrawable对象
        BitmapDrawable bd = (BitmapDrawable) this.getDrawable();
        //得到bitmap对象
        if (bd != null) {
            bitmap = bd.getBitmap();
        }

        //设置ImageView的剪切类型为Matrix
        setScaleType(ImageView.ScaleType.MATRIX);
        setImageBitmap(bitmap);
        if (bitmap != null) {
            // center reads the bitmap's width and height, so it is only called when a bitmap is
            // present.
            center(true, true);
        }
        setImageMatrix(matrix);

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN://单点触控时
                        savedMatrix.set(matrix);
                        prev.set(event.getX(), event.getY());
                        mode = DRAG;
                        break;
                    case MotionEvent.ACTION_POINTER_UP://多点触控
                        mode = NONE;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN://多点触控时
                        dist = spacing(event);
                        // A spacing of 10px or less is ignored, so two fingers almost on top of
                        // each other do not enter ZOOM.
                        if (spacing(event) > 10f) {
                            savedMatrix.set(matrix);
                            midPoint(mid, event);
                            mode = ZOOM;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mode == DRAG) {
                            matrix.set(savedMatrix);
                            // The offset is measured from prev, the ACTION_DOWN position, and
                            // applied to the snapshot, so the image follows the finger without
                            // drift.
                            matrix.postTranslate(event.getX() - prev.x, event.getY() - prev.y);
                        } else if (mode == ZOOM) {
                            float newDist = spacing(event);
                            if (newDist > 10f) {
                                matrix.set(savedMatrix);
                                // Example: fingers 100px apart at pointer-down and 150px apart now
                                // give tScale 1.5, applied around mid, the midpoint taken at
                                // pointer-down.
                                float tScale = newDist / dist;
                                matrix.postScale(tScale, tScale, mid.x, mid.y);
                            }
                        }
                        break;
                }
                setImageMatrix(matrix);
                invalidate();
                // Returning true consumes every event, which keeps the later MOVE and POINTER
                // events of the gesture coming to this listener.
                return true;
            }
        });
    }

    /**
     * 居中方法
     *
     * @param horizontal
     * @param vertical
     */
    protected void center(boolean horizontal, boolean vertical) {
        //获取View的高度
        int screenHeight = getHeight();
        //获取View的宽度
        int screenWidth = getWidth();

        //定义一个新的Matrix对象
        Matrix m = new Matrix();
        m.set(matrix);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        m.mapRect(rect);

        //得到矩形的高和宽
        float height = rect.height();
        float width = rect.width();

        float deltaX = 0, deltaY = 0;
        //如果垂直位移
        if (vertical) {
            // 图片小于屏幕大小，则居中显示。大于屏幕，上方留空则往上移，下方留空则往下移
            if (height < screenHeight) {
                // If the image is smaller than the view, the shift puts its top at half the spare
                // height. If it is larger, the shift is half the negative overflow and does not
                // subtract rect.top.
                deltaY = (screenHeight - height) / 2 - rect.top;
            } else {
                deltaY = (screenHeight - height) / 2;
            }
        }
        //水平居中
        if (horizontal) {
            if (width < screenWidth) {
                deltaX = (screenWidth - width) / 2 - rect.left;
            } else {
                deltaX = (screenWidth - width) / 2;
            }
        }
        // Translation is applied before the scaling below, and every scale is about the view
        // centre, taken as the integer half width and half height.
        matrix.postTranslate(deltaX, deltaY);

        // When widthScale equals heightScale, neither branch below runs and no scaling is done.
        float widthScale = width / screenWidth;
        float heightScale = height / screenHeight;

        if (widthScale > heightScale) {//宽度比，并把比例按超出部分缩放 让最宽的那边刚好铺满裁剪框。
            // screenWidth * 3 / 5 uses integer arithmetic and is the minimum size along the crop
            // box side. Example: view 1000x1600 and mapped image 2000x1000 give widthScale 2 >
            // heightScale 0.625. The width exceeds 1000, and height/widthScale is 500 < 600, so
            // the else branch scales by 3000/5000 = 0.6, making the height 600.
            if (width > screenWidth || width < screenWidth * 3 / 5) {//因为指定的裁剪框为横向显示所以以宽度为基准
                if (height / widthScale >= screenWidth * 3 / 5) {//按宽度缩放后高度不小于 3x/5，则让宽度铺满
                    matrix.postScale((float) 1 / widthScale, (float) 1 / widthScale, screenWidth / 2, screenHeight / 2);
                } else {//否则让高度等于 3x/5
                    matrix.postScale((float) 3 * screenWidth / (5 * height), (float) 3 * screenWidth / (5 * height), screenWidth / 2, screenHeight / 2);
                }
            } else if (height < screenWidth * 3 / 5) {
                matrix.postScale((float) 3 * screenWidth / (5 * height), (float) 3 * screenWidth / (5 * height), screenWidth / 2, screenHeight / 2);
            }
        } else if (heightScale > widthScale) {
            if (height > screenHeight || height < screenWidth * 3 / 5) {
                if (width / heightScale >= screenWidth * 3 / 5) {//同上
                    matrix.postScale(1 / heightScale, 1 / heightScale, screenWidth / 2, screenHeight / 2);
                } else {//同上
                    matrix.postScale((float) 3 / (5 * widthScale), (float) 3 / (5 * widthScale), screenWidth / 2, screenHeight / 2);
                }
            } else if (width < screenWidth * 3 / 5) {
                matrix.postScale((float) 3 * screenWidth / (5 * width), (float) 3 * screenWidth / (5 * width), screenWidth / 2, screenHeight / 2);
            }
        }
    }

    /**
     * 两点的距离
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        // Euclidean distance between pointers 0 and 1; the event must hold at least two pointers.
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * 两点的中点
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        // Midpoint of pointers 0 and 1, written into the given PointF instead of a new object.
        point.set(x / 2, y / 2);
    }
}
