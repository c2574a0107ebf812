package com.mivovex.creativebutton.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.lisenter.TabFragmentListener;
import com.mivovex.creativebutton.model.bean.UserInfo;
import com.mivovex.creativebutton.model.constant.URLName;
import com.mivovex.creativebutton.presenters.net.OKClient;
import com.mivovex.creativebutton.util.SpliteURL;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.adapter.FragmentViewPagerAdapter;
import com.mivovex.creativebutton.view.customview.ScollingTricks.PagerSlidingTabStrip;
import com.mivovex.creativebutton.view.customview.ScollingTricks.ScrollTabHolder;
import com.mivovex.creativebutton.view.fragment.FollowUsersFragment;

import java.util.ArrayList;

/**
 * A user's profile: avatar, name and signature in a header above two tabs, tab 1 the users this
 * user follows and tab 2 the followers. The header lies over the lists and slides up with the
 * list being scrolled until only the tabs are left.
 */
public class UserProfileActivity extends BaseActivity implements TabFragmentListener, ScrollTabHolder {

    /**
     * Without view translation (before API 11) the lists report their scroll on every touch.
     */
    public static final boolean NEEDS_PROXY = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;

    private static final String[] TAB_TITLES = new String[]{"关注", "粉丝"};

    private int mUserId;
    private UserInfo mUser;
    private View header;
    private ImageView ivAvatar;
    private ImageView ivAvatarVipIcon;
    private TextView tvName;
    private TextView tvSignature;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private FollowUsersFragment followedFragment = FollowUsersFragment.newInstance(1);
    private FollowUsersFragment followerFragment = FollowUsersFragment.newInstance(2);
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
            .showImageOnFail(R.drawable.head)
            .displayer(new RoundedBitmapDisplayer(90)).build();

    public static void start(Context context, int userId) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        mUserId = getIntent().getIntExtra("userId", 0);
        // Started with the profile page's URL (home/profile.aspx?id=N) instead of an id.
        String url = getIntent().getStringExtra("url");
        if (mUserId == 0 && url != null) {
            mUserId = Integer.parseInt(SpliteURL.getQueryString(url, "id"));
        }
        initView();
        loadUser();
    }

    private void initView() {
        ImageView ivPageBack = V.f(this, R.id.iv_page_back);
        TextView tvPageTitle = V.f(this, R.id.tv_page_title);
        header = V.f(this, R.id.ll_profile_header);
        ivAvatar = V.f(this, R.id.iv_user_avatar);
        ivAvatarVipIcon = V.f(this, R.id.iv_avatar_vip_icon);
        tvName = V.f(this, R.id.tv_user_name);
        tvSignature = V.f(this, R.id.tv_user_signature);
        tabStrip = V.f(this, R.id.tabs);
        viewPager = V.f(this, R.id.viewpager);
        tvPageTitle.setText("个人主页");

        followedFragment.setScrollTabHolder(this);
        followerFragment.setScrollTabHolder(this);
        fragments.add(followedFragment);
        fragments.add(followerFragment);
        viewPager.setAdapter(new FragmentViewPagerAdapter(getSupportFragmentManager(), TAB_TITLES, fragments));
        tabStrip.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The new page's list is placed to match where the header is now.
                getTabFragment(position + 1).adjustScroll((int) (header.getHeight() + header.getTranslationY()));
            }
        });

        ivPageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Another user's name opens the mark-name editor; the user's own profile has none.
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUser != null && !isSelf()) {
                    String markName = mUser.getMarkName();
                    UserInfoActivity.startForMarkName(UserProfileActivity.this, mUserId,
                            markName == null ? "" : markName, mUser.getAvatar());
                }
            }
        });
    }

    /**
     * The mark-name editor reloads every open screen after a save, so the new name shows here.
     */
    @Override
    public void reload() {
        loadUser();
    }

    private void loadUser() {
        OKClient.getInstance().getRequest(URLName.getUserInfoApiUrl(mUserId), this, new OKClient.RequestCallback() {
            @Override
            public void Success(String result) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                final UserInfo user = gson.fromJson(result, UserInfo.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showUser(user);
                    }
                });
            }

            @Override
            public void MessageError(String err) {
                showToast(err);
            }

            @Override
            public void Error() {
                showToast(getString(R.string.common_unkown_error));
            }

            @Override
            public void Invalid() {
                goLogin();
            }
        });
    }

    private void showUser(UserInfo user) {
        mUser = user;
        ImageLoader.getInstance().displayImage(user.getAvatar(), ivAvatar, options);
        ivAvatarVipIcon.setVisibility(user.isShowVipIcon() ? View.VISIBLE : View.GONE);
        tvName.setText(user.getDisplayName());
        String sign = user.getSignature();
        tvSignature.setText(sign == null ? "" : sign.trim());
        updateTabText(1, user.getFollowedCount());
        updateTabText(2, user.getFollowerCount());
    }

    private void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(UserProfileActivity.this, msg, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * tab 1 = followed users (page 0), tab 2 = followers (page 1).
     */
    private FollowUsersFragment getTabFragment(int tab) {
        return tab == 1 ? followedFragment : followerFragment;
    }

    /**
     * Flips the follow state of userId in the list of the given tab.
     */
    public void updateUserFollowStatus(int tab, int userId) {
        getTabFragment(tab).updateFollowState(userId);
    }

    public boolean isSelf() {
        UserInfo currentUser = getCurrentUser();
        return currentUser != null && currentUser.getID() == mUserId;
    }

    /**
     * Shows count after the tab's title, e.g. "关注 5". Call on the main thread.
     */
    public void updateTabText(int tab, int count) {
        tabStrip.setTabText(tab - 1, TAB_TITLES[tab - 1] + " " + count);
    }

    public void loadFollowedUsers() {
        followedFragment.loadUsers(mUserId);
    }

    @Override
    public void onFragmentAttached(int tabIndex) {
    }

    @Override
    public void onFragmentViewCreated(int tabIndex) {
        FollowUsersFragment fragment = getTabFragment(tabIndex);
        // The list's placeholder row covers the title bar's height plus the header.
        fragment.adjustHeaderViewHeight(getResources().getDimensionPixelSize(R.dimen.content_margin_top)
                + header.getLayoutParams().height);
        fragment.loadUsers(mUserId);
    }

    @Override
    public void onDataLoad(final int tabIndex, final int count) {
        // Reported from the network thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateTabText(tabIndex, count);
            }
        });
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        // Only the tab fragments place their lists; the header follows them in onScroll.
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
        // Only the list on screen moves the header. The counts are not used, as the proxy mode
        // reports zeros.
        if (viewPager.getCurrentItem() + 1 != pagePosition) {
            return;
        }
        View first = view.getChildAt(0);
        if (first == null) {
            return;
        }
        int headerHeight = header.getHeight();
        // While the placeholder row is visible the list has scrolled by its hidden part;
        // afterwards by at least the whole header.
        int scrollY = view.getFirstVisiblePosition() == 0 ? -first.getTop() : headerHeight;
        int minTranslation = tabStrip.getHeight() - headerHeight;
        header.setTranslationY(Math.max(-scrollY, minTranslation));
    }
}
