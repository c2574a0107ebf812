/*
 * Crop screen: it loads the picture whose path arrives in the Intent into an ImageCut with
 * ImageLoader, keeps the view hidden until a decoded bitmap is present, then lets the user crop or
 * cancel. A background thread polls the view's drawable and posts visibleRun to the main-thread
 * handler once a bitmap appears; visibleRun sets the view up and shows it. On crop, the clipped
 * bitmap goes to the static head_bitmap and the activity finishes with HEAD_BITMAP_RESULT.
 */
package com.mivovex.creativebutton.library.cuthead;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.util.V;

public class CutPicActivity extends Activity implements View.OnClickListener {

    /** 头像的Bitmap */
    public static Bitmap head_bitmap;

    /** 剪裁完成的返回值 */
    public static final int HEAD_BITMAP_RESULT = 200;
    /** ImageLoader获得图片对象 */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /** 配置 */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .considerExifParams(true) // 该属性定义，当进行适当的缓存时，是否考虑jpeg图片分图像显示方向、方向标记
            .bitmapConfig(Bitmap.Config.ARGB_8888) // 设置图片的解码类型
            .imageScaleType(ImageScaleType.EXACTLY) // 设置图片的缩放方式
            .cacheInMemory(true) // 是否设置缓存在内存
            .build();
    /** 图像剪裁 */
    private ImageCut imageCut;
    /**
     * Polls imageCut's drawable off the main thread; it is stopped by interrupt in onDestroy and
     * in onClick.
     */
    private Thread thread;
    private Handler handler = new Handler();
    /**
     * Runs on the main thread through handler. setupView must run only after the drawable holds a
     * bitmap, and the polling loop waits for that before posting.
     */
    Runnable visibleRun = new Runnable() {
        @Override
        public void run() {
            imageCut.setupView();
            imageCut.setVisibility(View.VISIBLE);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_pic);

        ImageView iv_return = V.f(this, R.id.cut_pic_return);
        TextView tv_cut = V.f(this, R.id.cut_pic);
        iv_return.setOnClickListener(this);
        tv_cut.setOnClickListener(this);


        //ImageLoader初始化配置
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .denyCacheImageMultipleSizesInMemory()// 同一图片不缓存多种尺寸
                .threadPoolSize(3) // 指定线程数量 3个
                .memoryCache(new WeakMemoryCache()) // 缓存策略：弱引用缓存
                .memoryCacheSize(2 * 1024 * 1024) // 内存缓存的最大值 2M
                .writeDebugLogs() // 打印debug log
                .build();
        //初始化配置
        imageLoader.init(config);

        //显示的ImageCut
        imageCut = V.f(this, R.id.cut_pic_image);
        // 获取当前相册的路径
        String path = getIntent().getStringExtra(GetHeadAlbumDetailFragment.CURRENT_ALBUM);
        //显示图片
        imageLoader.displayImage(path, imageCut, options);

        //ImageCut先隐藏，在开启线程中，绘图完成之后再显示
        imageCut.setVisibility(View.INVISIBLE);
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                //循环，发现绘图完成，handler开启绘图完成的显示；线程被中断时停止
                while (bitmap == null && !Thread.currentThread().isInterrupted()) {
                    //得到BitmapDrawable对象
                    BitmapDrawable bd = (BitmapDrawable) imageCut.getDrawable();
                    //得到bitmap对象
                    if (bd != null) {
                        bitmap = bd.getBitmap();
                    }
                    if (bitmap != null) {
                        // Posting once is enough: bitmap is now non-null, so the loop ends.
                        handler.post(visibleRun);
                    }
                }
            }
        });
        thread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageLoader.clearMemoryCache();
        // The loop checks isInterrupted, so this ends polling even if no bitmap ever arrived.
        thread.interrupt();
        // Drops a visibleRun that is still queued, so it does not touch the view after destroy.
        handler.removeCallbacks(visibleRun);
    }

    /**
     * 按钮点击
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //取消剪裁
            case R.id.cut_pic_return:
                finish();
                break;
            //完成剪裁
            case R.id.cut_pic:
                //剪裁后的图片
                head_bitmap = imageCut.onClip();
                //结果返回给GetHeadAlbumDetailFragment
                setResult(HEAD_BITMAP_RESULT);
                // Only the result code goes back; the bitmap itself travels through the static
                // head_bitmap.
                finish();
                break;
        }
        //清理内存缓存和线程
        imageLoader.clearMemoryCache();
        // Reached after either button, and after any other id, so cleanup runs even though finish
        // was already called.
        thread.interrupt();
        handler.removeCallbacks(visibleRun);
    }
}
