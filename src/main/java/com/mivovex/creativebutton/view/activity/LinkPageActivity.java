package com.mivovex.creativebutton.view.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.presenters.pactivity.LinkPagePresenters;
import com.mivovex.creativebutton.view.adapter.ViewPagerAdapter;

import java.util.ArrayList;

/**
 * First-run guide pages. The presenter drives this screen through the LinkPageView callbacks,
 * starting from runIsFirst.
 */
public class LinkPageActivity extends BaseActivity implements LinkPageView, View.OnClickListener {
    private LinkPagePresenters linkPagePresenters;
    private ViewPager viewPager;
    private ViewPagerAdapter vpa;
    private ArrayList<View> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_page);
        linkPagePresenters = new LinkPagePresenters(this, this);
        linkPagePresenters.runIsFirst();
    }


    @Override
    public void skip() {
        // finish keeps the back key from returning to the guide after the home screen opens.
        startToAcitivity(IndexActivity.class);
        finish();
        System.gc();
    }

    @Override
    public void setResourseAndChange() {
        viewPager = (ViewPager) findViewById(R.id.viewpage);
        list = linkPagePresenters.getViewPagerList();
        final ImageView[] dot = linkPagePresenters.getDotArray();
        vpa = new ViewPagerAdapter(this, list);
        viewPager.setAdapter(vpa);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // The dot for the selected page is updated on every page change.
                linkPagePresenters.setDotColor(dot, arg0);
                // the last page leaves the guide when tapped
                if (arg0 == list.size() - 1) {
                    list.get(arg0).setOnClickListener(LinkPageActivity.this);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }

    @Override
    public void whiteDot(ImageView dot) {
        dot.setImageResource(R.drawable.whitedot);

    }

    @Override
    public void grayDot(ImageView dot) {
        dot.setImageResource(R.drawable.dot);

    }
    /**
     * Only the last page's view gets this listener, so a tap there leaves the guide.
     */
    @Override
    public void onClick(View v) {
        skip();

    }
}
