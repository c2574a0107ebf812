/*
 * A full-screen pager of pictures whose URL list comes from the launching Intent. Each page is a
 * PhotoView that the shared ImageLoader fills, with a fail image and with RGB_565 decoding, which
 * uses two bytes per pixel. Images are cached both in memory and on disk. The pager creates and
 * removes pages as the user swipes, so only the pages it keeps alive hold views. HackyViewPager
 * keeps multi-touch errors in the pager from crashing the activity.
 */
package com.mivovex.creativebutton.library.browsepictures;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.library.browsepictures.photoview.PhotoView;
import com.mivovex.creativebutton.library.browsepictures.viewpage.HackyViewPager;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.activity.BaseActivity;

import java.util.ArrayList;

/**
 * 全屏浏览大图：图片地址在 "ImageUrlList"，从第 "current" 张开始
 */
public class ImageDetailActivity extends BaseActivity {

    private ArrayList<String> urls;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnFail(R.drawable.ic_pic_fail)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_detail);

        // Callers must put ImageUrlList in the Intent, because getCount reads its size without a
        // null check.
        urls = getIntent().getStringArrayListExtra("ImageUrlList");
        HackyViewPager viewPager = V.f(this, R.id.viewpager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its own view, as returned by instantiateItem.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A new PhotoView is made for each page and destroyItem removes it, so page views
                // are not reused.
                PhotoView photoView = new PhotoView(container.getContext());
                imageLoader.displayImage(urls.get(position), photoView, options);
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Without a "current" extra the pager starts at page 0.
        viewPager.setCurrentItem(getIntent().getIntExtra("current", 0));
    }
}
