/*
 * Shows the user's own ideas on a single ViewPager page titled "管理idea", with the tab strip hidden
 * because there is only one page. onCreate calls goLogin when needLogin is true, and the rest of
 * the setup in this method still runs after that call. onDataLoad, from TabFragmentListener,
 * writes a count into a tab title on the UI thread.
 */
package com.mivovex.creativebutton.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.lisenter.TabFragmentListener;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.adapter.FragmentViewPagerAdapter;
import com.mivovex.creativebutton.view.customview.ScollingTricks.PagerSlidingTabStrip;
import com.mivovex.creativebutton.view.fragment.OwnIdeasFragment;

import java.util.ArrayList;

/**
 * @brief 收藏夹展示,目前只有一个收藏夹页面
 */
public class MyIdeasActivity extends BaseActivity implements TabFragmentListener {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ImageView ivPageBack;
    private TextView tvPageTitle;

    public static final int TAB_FAV = 0;

    public static final int TAB_LOCK = 1;

    /**
     * There is only one title, so any position used to index this array must be 0, or the lookup
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final String[] TAB_TITLES = new String[]{
            "私藏",
    };

    /**
     * 省去intent拼装的麻烦
     *
     * @param context
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MyIdeasActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (needLogin()) {
            goLogin();
        }
        setContentView(R.layout.activity_tabs);
        initView();
    }

    private void initView() {
        ivPageBack = V.f(this, R.id.iv_page_back);
        tvPageTitle = V.f(this, R.id.tv_page_title);
        tabStrip = V.f(this, R.id.tabs);
        // The strip is hidden and is never given the ViewPager, so no tabs are built from the
        // adapter here.
        tabStrip.setVisibility(View.GONE);
        viewPager = V.f(this, R.id.viewpager);
        tvPageTitle.setText("管理idea");
        // Creates the only page, passing TAB_FAV (0) and 3 to the fragment factory.
        fragments.add(OwnIdeasFragment.newInstance(TAB_FAV, 3));//是我的
        FragmentViewPagerAdapter viewPagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(),
                TAB_TITLES, fragments);
        viewPager.setAdapter(viewPagerAdapter);
        ivPageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the fragment list when the activity is destroyed.
        fragments.clear();
    }

    @Override
    public void onFragmentAttached(int index) {

    }

    @Override
    public void onFragmentViewCreated(int index) {

    }

    @Override
    public void onDataLoad(final int position, final int count) {
        // The update is posted to the UI thread, so the view is changed there whatever thread
        // delivers the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For example, position 0 with count 5 sets the text "私藏 5" on the strip, which
                // stays hidden.
                tabStrip.setTabText(position, TAB_TITLES[position] + " " + count);
            }
        });
    }


}
