/*
 * Screen that presents membership information as tabbed pages inside a ViewPager. The titles in
 * TAB_TITLES set the page count and tab labels, and each page comes from the fragments list at the
 * same index. The two lists must therefore stay the same length and in the same order. The back
 * icon forwards to onBackPressed, and the action text is hidden.
 */
package com.mivovex.creativebutton.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.customview.ScollingTricks.PagerSlidingTabStrip;
import com.mivovex.creativebutton.view.fragment.VipIntroFragment;

import java.util.ArrayList;

public class VipIntroActivity extends BaseActivity {

    public static final int TAB_SINGLE = 0;
    public static final int TAB_ENT = 1;
    private TextView tvPageTitle;
    private TextView tvPageAction;
    private ImageView ivPageBack;
    private ViewPager viewPager;
    private PagerSlidingTabStrip pagerSlidingTabStrip;
    private PagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Built when the activity is constructed and added to the pager list in initView.
     */
    private Fragment singleFragment = VipIntroFragment.newInstance(TAB_SINGLE);
    /**
     * Its length is what getCount returns, so there is exactly one tab today; a title added here
     * needs a matching fragment in fragments, or getItem will throw IndexOutOfBoundsException.
     */
    private String[] TAB_TITLES = new String[]{"个人会员"};

    /**
     * Convenience launcher; callers pass any Context that can start an activity.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, VipIntroActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_intro);
        initView();
    }

    private void initView() {
        tvPageTitle = V.f(this, R.id.tv_page_title);
        tvPageAction = V.f(this, R.id.tv_page_action);
        ivPageBack = V.f(this, R.id.iv_page_back);
        pagerSlidingTabStrip = V.f(this, R.id.tabs);
        viewPager = V.f(this, R.id.viewpager);

        tvPageTitle.setText("会员服务");
        tvPageAction.setVisibility(View.GONE);

        // The fragment has to be in the list before the adapter is attached, because the pager
        // asks getItem for page 0 as soon as it has an adapter.
        fragments.add(singleFragment);
        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(2);
        // Bound after setAdapter so the strip can build its tabs from the adapter's titles and
        // count.
        pagerSlidingTabStrip.setViewPager(viewPager);

        ivPageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Maps pager positions straight onto TAB_TITLES and fragments, using the same index for both.
     */
    public class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TAB_TITLES[position];
        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

    }

}
