/*
 * Creates a fresh ImageView for a slide each time the pager asks for its page, and loads the image
 * into it. The view itself is returned as the page key, and destroyItem removes that same view
 * from the container. The page count is the size of the list passed in, which the adapter holds by
 * reference rather than copying.
 */
package com.mivovex.creativebutton.view.adapter;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mivovex.creativebutton.lisenter.OnDoubleClickListener;
import com.mivovex.creativebutton.model.bean.SilidInfo;
import com.mivovex.creativebutton.view.activity.BaseActivity;
import com.mivovex.creativebutton.view.activity.RedirectActivity;

import java.util.ArrayList;

/**
 * 广告图adapter：每张广告图一页，页码即slideList的下标
 */
public class RoundRobinSlidePagerAdapter extends PagerAdapter {

    private BaseActivity activity;
    private ArrayList<SilidInfo> slideList;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * EXACTLY decodes each image scaled down to the view's size, and RGB_565 halves the bytes per
     * pixel. Together they keep the cached banner bitmaps small.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.EXACTLY)
            .cacheInMemory(true)
            .build();

    public RoundRobinSlidePagerAdapter(BaseActivity activity, ArrayList<SilidInfo> slideList) {
        this.activity = activity;
        this.slideList = slideList;
    }

    @Override
    public int getCount() {
        return slideList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key is the ImageView returned by instantiateItem, so a page matches its object only
        // when they are the same instance.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // This is final so the click listener below can read the slide's link URL.
        final SilidInfo silidInfo = slideList.get(position);
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageLoader.displayImage(silidInfo.getImgUrl(), imageView, options);
        // SlideViewPager takes the touches itself and reports taps through its
        // OnSingleTouchListener; this covers a pager that lets the page see the click.
        imageView.setOnClickListener(new OnDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                activity.startToAcitivity(RedirectActivity.class, "url", silidInfo.getLinkUrl());
            }
        });
        // The page fills the container before CENTER_CROP crops the image to that size.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView from instantiateItem. Removing it lets that page's view be
        // collected.
        container.removeView((View) object);
    }
}
