/*
 * Two-tab screen that holds a round-robin feed and a follow list in a ViewPager with a sliding tab
 * strip. Without a network connection it shows an error web page instead, and a touch on that page
 * asks the activity to recreate. Otherwise it builds the pager. reload and backToTop pass through
 * to both child fragments.
 */
package com.mivovex.creativebutton.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.presenters.net.Client;
import com.mivovex.creativebutton.presenters.pframent.CirclePresenters;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.activity.BaseActivity;
import com.mivovex.creativebutton.view.adapter.FragmentViewPagerAdapter;
import com.mivovex.creativebutton.view.customview.ScollingTricks.PagerSlidingTabStrip;

import java.util.ArrayList;

public class CircleFragment extends Fragment implements CircleView {
    private BaseActivity activity;
    private CirclePresenters circlePresenters;
    /**
     * Both child fragments are created once with this fragment and reused each time its view is
     * rebuilt.
     */
    private FollowFragment followFragment = new FollowFragment();
    private RoundRobinFragment roundRobinFragment = new RoundRobinFragment();
    private ArrayList<Fragment> list = new ArrayList<>();
    /**
     * Titles line up by index with list: 0 is the round-robin page and 1 is the follow page.
     */
    private final String[] TAB_TITLES = {"一起晒", "关注"};
    private FragmentViewPagerAdapter fragmentViewPagerAdapter;

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned view to the
        // container.
        LinearLayout v = (LinearLayout) inflater.inflate(R.layout.fragment_circle, null);

        activity = (BaseActivity) getActivity();
        circlePresenters = new CirclePresenters(this);


        tabStrip = V.f(v, R.id.tabs);
        viewPager = V.f(v, R.id.circle_viewpager);


        // The check runs only when the view is created, so a connection that returns later needs a
        // recreate before the tabs appear.
        if (!Client.isNetworkConnected(activity)) {
            final WebView connectErrorPage = V.f(v, R.id.connectErrorPage);
            connectErrorPage.loadUrl(getString(R.string.connect_error_page));
            connectErrorPage.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // The tabs and pager are hidden only once the error page has finished loading.
            connectErrorPage.setWebViewClient(new WebViewClient() {

                public void onPageFinished(WebView view, String url) {
                    tabStrip.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                    connectErrorPage.setVisibility(View.VISIBLE);
                }

            });
            connectErrorPage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets the WebView still process the touch after the recreate
                    // request.
                    activity.reCreate(4);
                    return false;
                }
            });
        } else {
            initView();
            Log.d("LifeCircle", "onCreateView: CircleFragment");
        }

        return v;
    }

    private void initView() {

        // list outlives the view, so without the contains checks each rebuild would append the
        // same fragments again and shift the index order.
        if(!list.contains(roundRobinFragment))
            list.add(roundRobinFragment); //0
        if(!list.contains(followFragment))
            list.add(followFragment); //1

        // The child fragment manager keeps the pages scoped to this fragment.
        fragmentViewPagerAdapter = new FragmentViewPagerAdapter(getChildFragmentManager(), TAB_TITLES, list);
        viewPager.setAdapter(fragmentViewPagerAdapter);
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public void reload() {
        roundRobinFragment.mPageIndex = 1;
        roundRobinFragment.loadIdeas(1);
        followFragment.reload();
    }

    public void backToTop(){
        roundRobinFragment.backToTop();
        followFragment.backToTop();
    }

}
