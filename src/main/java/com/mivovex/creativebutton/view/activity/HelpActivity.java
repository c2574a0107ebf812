/*
 * Shows help and feedback as two swipeable tabs. A ViewPager gets a FragmentViewPagerAdapter over
 * the two fragments with their titles, a PagerSlidingTabStrip is bound to that pager, and the back
 * icon finishes the activity.
 */
package com.mivovex.creativebutton.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.lisenter.OnDoubleClickListener;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.adapter.FragmentViewPagerAdapter;
import com.mivovex.creativebutton.view.customview.ScollingTricks.PagerSlidingTabStrip;
import com.mivovex.creativebutton.view.fragment.FeedbackFragment;
import com.mivovex.creativebutton.view.fragment.HelpFragment;

import java.util.ArrayList;

/***
 * 帮助与反馈
 *
 */
public class HelpActivity extends BaseActivity {
    Context mContext;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private ImageView ivGoBack;
    /**
     * Order matters: index 0 is the help fragment and index 1 the feedback fragment, matching
     * TAB_TITLES position by position.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private HelpFragment mHelpFragment = new HelpFragment();
    private FeedbackFragment mFeedbackFragment = new FeedbackFragment();
    private final String[] TAB_TITLES = new String[]{"帮助", "反馈"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        mContext = this;
        initView();
    }

    private void initView() {
        tabStrip = V.f(this, R.id.tabs);
        viewPager = V.f(this, R.id.vp_help);
        ivGoBack = V.f(this, R.id.iv_help_back);
        // The contains checks keep each fragment in the list only once if initView runs again on
        // the same instance.
        if (!fragments.contains(mHelpFragment)) {
            fragments.add(mHelpFragment);
        }
        if (!fragments.contains(mFeedbackFragment)) {
            fragments.add(mFeedbackFragment);
        }

        FragmentViewPagerAdapter findViewPagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), TAB_TITLES, fragments);
        viewPager.setAdapter(findViewPagerAdapter);
        // The tab strip reads its pages from the pager's adapter, so the adapter is set first.
        tabStrip.setViewPager(viewPager);
        ivGoBack.setOnClickListener(onDoubleClickListener);
    }

    private OnDoubleClickListener onDoubleClickListener = new OnDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            // Only the back icon is handled. Finishing returns to the previous screen.
            switch (v.getId()) {
                case R.id.iv_help_back:
                    finish();
                    break;
            }
        }
    };
}
