/*
 * Shows two child fragments as tabbed pages in a ViewPager driven by a PagerSlidingTabStrip, or an
 * error web page when there is no network connection. The connectivity check runs each time the
 * view is created, and the pager is built only when that check passes. backToTop is passed on to
 * both child pages.
 */
package com.mivovex.creativebutton.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.presenters.net.Client;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.activity.BaseActivity;
import com.mivovex.creativebutton.view.adapter.FragmentViewPagerAdapter;
import com.mivovex.creativebutton.view.customview.ScollingTricks.PagerSlidingTabStrip;

import java.util.ArrayList;

public class FindFragment extends Fragment {

    private BaseActivity activity;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;

    /**
     * Kept as a field so it outlives the view. Its order pairs index by index with TAB_TITLES:
     * strategyFragment first, higherFragment second.
     */
    private ArrayList<Fragment> list = new ArrayList<>();
    private HigherFragment higherFragment = new HigherFragment();
    private StrategyFragment strategyFragment = new StrategyFragment();
    private final String[] TAB_TITLES={"攻略","大咖说"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_find, null);
        activity = (BaseActivity) getActivity();
        tabStrip = V.f(view, R.id.tabs);
        viewPager = V.f(view, R.id.find_viewpager);
        if (!Client.isNetworkConnected(activity)) {
            final WebView connectErrorPage= V.f(view,R.id.connectErrorPage);
            connectErrorPage.loadUrl(getString(R.string.connect_error_page));
            connectErrorPage.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
            // The tab strip and pager are hidden only after the error page has finished loading,
            // so until then the normal layout stays as inflated.
            connectErrorPage.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    tabStrip.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                    connectErrorPage.setVisibility(View.VISIBLE);
                }
            });
            connectErrorPage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch on the error page asks the activity to rebuild with argument 3.
                    // Returning false still lets the WebView handle the event.
                    activity.reCreate(3);
                    return false;
                }
            });
        }else{
            initView();
        }
        return view;
    }

    private void initView(){
        DisplayMetrics dm=new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The contains checks keep the list at two entries when the view is recreated and initView
        // runs again with the same fragment instances.
        if (!list.contains(strategyFragment))list.add(strategyFragment);
        if (!list.contains(higherFragment))list.add(higherFragment);
        // getChildFragmentManager is used because the pages are nested inside this fragment.
        FragmentViewPagerAdapter findViewPagerAdapter = new FragmentViewPagerAdapter(getChildFragmentManager(), TAB_TITLES, list);
        viewPager.setAdapter(findViewPagerAdapter);
        tabStrip.setViewPager(viewPager);
    }

    /**
     * Forwards to both pages, whichever tab is selected.
     */
    public void backToTop(){
        higherFragment.backToTop();
        strategyFragment.backToTop();
    }
}
