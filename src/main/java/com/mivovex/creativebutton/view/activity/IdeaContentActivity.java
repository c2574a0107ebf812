/*
 * Shows a list of ideas, passed in by intent, as pages in a ViewPager and records each idea the
 * user reads. initView calls initData first, which reads the intent and corrects the daily
 * remaining count, so the adapter is built with the list, the counts and this activity's handler.
 * When a page is selected, or comes to rest on the first page, registIdea counts a first local
 * read once per idea. It then updates stored counts on a thread pool, posts regist_read to refresh
 * the counter and reports the read to the server. The handler's message codes let the adapter and
 * other code change the screen, and the presenter gets this activity as its IdeaView.
 */
package com.mivovex.creativebutton.view.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.bean.IdeaInfo;
import com.mivovex.creativebutton.model.bean.ProductItemInfo;
import com.mivovex.creativebutton.model.bean.UserInfo;
import com.mivovex.creativebutton.model.constant.ActivityNotifyCode;
import com.mivovex.creativebutton.model.plug.HoldPlug;
import com.mivovex.creativebutton.presenters.net.Client;
import com.mivovex.creativebutton.presenters.net.OKClient;
import com.mivovex.creativebutton.presenters.pframent.IdeaPresenters;
import com.mivovex.creativebutton.util.SharedpreferencesUtils;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.Tokentime;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.adapter.IdeaContentViewPagerAdapter;
import com.mivovex.creativebutton.view.fragment.IdeaView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 文 件 名:  IdeaContentActivity.java
 * 功能描述:  用于显示阅读的Idea内容 (支持翻页展示并且记录用户行为)
 */
public class IdeaContentActivity extends BaseShareActivity implements IdeaView, View.OnClickListener, ViewPager.OnPageChangeListener {

    private static final String TAG = "IdeaContentActivity";

    private IdeaPresenters mIdeaPresenter;

    /**
     * Message codes handled by the handler below. RESET and CONTINUNE are static, so they can be
     * named without an instance.
     */
    private final int regist_read = 1;
    public final int go_favorite = 2;
    private final int stop_progress = 3;
    public final int no_message_error = 4;
    public final int invalid = 5;
    public final int message_error = 6;
    public final int hint_start = 7;
    public final int hint_end = 8;
    public final int go_back = 9;
    public final static int RESET = 14;
    public final int award_count_upper = 11;
    public final int idea_isAward = 12;
    public final int favorite_cancel = 13;
    /**
     * Taken from the intent and true when the extra is absent. It decides whether the timed
     * loading image runs.
     */
    private boolean showLoading = true;
    private String custom_type = null;
    private String element = null;

    private int mCurrentIndex = 0;
    private ViewPager viewPager;
    public IdeaContentViewPagerAdapter ideaContentViewPagerAdapter;
    /**
     * Loading
     */
    private ImageView iv_progress;
    public ArrayList<IdeaInfo> ideaList = new ArrayList<IdeaInfo>();
    /**
     * 用户引导提示层
     */
    public RelativeLayout rl_user_need_hint;

    /**
     * Passed to the adapter as read from the intent and not changed here.
     */
    private int todayReadCount;

    private TextView tvTodayRemainCount;
    // 若是"-1"则为VIP
    private int todayRemainCount;
    private boolean isVip = false;

    /**
     * Five threads run the Tokentime count updates off the UI thread. The pool is shut down in
     * onDestroy.
     */
    private ExecutorService service = Executors.newFixedThreadPool(5);
    private ProductItemInfo mSelectedProduct;

    /**
     * One less than the last selected page. stop_progress moves the pager back to it.
     */
    private int resume_index;

    public final static int CONTINUNE = 15;

    private void initData() {
        mIdeaPresenter = new IdeaPresenters(this, this);
        showLoading = getIntent().getBooleanExtra("show_loading", true);
        // The custom type and value are read only in manual mode. In auto mode they stay null,
        // which matches what Continue passes.
        if (!isAuto()) {
            custom_type = getIntent().getStringExtra("custom_type");
            element = getIntent().getStringExtra("custom_value");
        }

        mCurrentIndex = getIntent().getIntExtra("current_index", 0);
        // Replaces the empty list from the field initialiser with the one the starter put in the
        // intent.
        ideaList = (ArrayList<IdeaInfo>) getIntent().getSerializableExtra("idea_list");
        todayReadCount = getIntent().getIntExtra("today_read_count", 0);
        todayRemainCount = getIntent().getIntExtra("today_remain_count", 0);

        // 此处可信赖为上次的产品、不可为选择的产品
        mSelectedProduct = (ProductItemInfo) getIntent().getSerializableExtra("selected_product");
        mIdeaPresenter.SelectedProduct = mSelectedProduct;
        // The presenter gets the product and saves it as recent before any page is shown.
        mIdeaPresenter.saveRecentProduct(mSelectedProduct);

        // 矫正剩余阅读次数
        UserInfo currentUser = getCurrentUser();
        // The intent's count is lowered to the stored one when that is smaller. If the intent says
        // 10 and the store says 7, then 7 is used.
        if (currentUser != null) {
            int remainCount = Tokentime.getTodayRemainCount(this, currentUser.getID());
            if (todayRemainCount > remainCount) {
                todayRemainCount = remainCount;
            }
        }
        // A count of -1, after that correction, marks a VIP user.
        isVip = todayRemainCount == -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idea_content);
        initView(null);
    }

    @Override
    public void initView(ViewGroup view) {
        // Must run first, because the adapter built below needs ideaList and both counts.
        initData();
        iv_progress = V.f(this, R.id.idea_content_progress);
        ImageView iv_return = V.f(this, R.id.idea_content_return);
        viewPager = V.f(this, R.id.idea_content_viewpager);
        rl_user_need_hint = V.f(this, R.id.idea_content_need_hint_rl);
        tvTodayRemainCount = V.f(this, R.id.idea_today_left_count);
        // The counter shows only for a positive count and a non-VIP user. Zero hides it as well.
        if (todayRemainCount > 0 && !isVip) {
            tvTodayRemainCount.setText(String.valueOf(todayRemainCount));
        } else {
            V.f(this, R.id.rl_idea_today_left_count).setVisibility(View.GONE);
        }
        iv_return.setOnClickListener(this);
        HoldPlug holdPlug = new HoldPlug(this);
        // The adapter gets the handler so its pages can post the message codes below.
        ideaContentViewPagerAdapter = new IdeaContentViewPagerAdapter(this, ideaList, handler, holdPlug, todayReadCount, todayRemainCount);
        viewPager.setAdapter(ideaContentViewPagerAdapter);
        // Keeps up to three pages on each side of the current one alive, with a 60-pixel gap
        // between pages.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageMargin(60);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(mCurrentIndex);
        ideaContentViewPagerAdapter.notifyDataSetChanged();

        if (showLoading) {
            // A 2.4-second countdown with a 1.8-second interval shows the loading image on its
            // tick and hides it when it finishes.
            CountDownTimer countDownTimer = new CountDownTimer(2400, 1800) {
                @Override
                public void onTick(long millisUntilFinished) {
                    progressShow(iv_progress);
                }

                @Override
                public void onFinish() {
                    progressCancle(iv_progress);
                }
            };

            countDownTimer.start();
        }
    }

    @Override
    public void showProgress() {
        if (iv_progress != null) {
            progressShow(iv_progress);
        }
    }

    @Override
    public void cancelProgress() {
        if (iv_progress != null) {
            progressCancle(iv_progress);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.idea_content_return:
                onBackPressed();
                break;
        }
    }

    // 停在第一页时也记录该Idea的阅读
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Fires only while resting on page 0 with no offset. It can fire repeatedly, so registIdea
        // relies on isRead and isReadLocal to avoid counting twice.
        if (position == 0 && positionOffsetPixels == 0) {
            Log.d(TAG, "onPageScrolled: " + position + " - positionOffsetPixels: " + positionOffsetPixels);
            registIdea(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        /* 需要读取该Idea的内容 */
        Log.d(TAG, "onPageSelected: " + position);
        // Selecting page 5 stores 4.
        resume_index = position - 1;
        registIdea(position);
    }

    private void registIdea(int position) {

        Log.d(TAG, "registIdea: " + position);
        // position must lie within ideaList.
        IdeaInfo ideaInfo = ideaList.get(position);

        if (ideaInfo != null) {
            if (!ideaInfo.isRead()) {
                RelativeLayout rlCount = V.f(this, R.id.rl_idea_today_left_count);
                int _id = ideaInfo.getId();
                // An id of -2 hides the counter. Any other id shows it for non-VIP users, but only
                // ids of 0 or more are counted and reported.
                if (_id == -2) {
                    rlCount.setVisibility(View.GONE);
                } else if (!isVip) {
                    rlCount.setVisibility(View.VISIBLE);
                }

                if (_id >= 0) {  // ID不为-1 则表示非新大陆页面


                    /*未被阅读,将本地的阅读次数减一*/
                    if (!ideaInfo.isReadLocal()) {
                        // Counted once per idea, because setReadLocal(true) follows. A count of 5
                        // becomes 4, and regist_read shows the new value.
                        todayRemainCount--;
                        service.submit(new Runnable() {
                            @Override
                            public void run() {
                                Tokentime.updateReadCountAndRemainCount(IdeaContentActivity.this);
                            }
                        });
                        Message msg = Message.obtain();
                        msg.what = regist_read;
                        msg.arg1 = position;
                        handler.sendMessage(msg);
                        ideaInfo.setReadLocal(true);
                    }

                    // The request body is {"ID": id}.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("ID", _id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String requestBody = jsonObject.toString();

                    /*通知服务器该Idea已读*/
                    OKClient.getInstance().readIdeas(this, requestBody, new OKClient.RequestCallback() {
                        @Override
                        public void Success(String respomse) {
                            try {
                                JSONObject jsonObject1 = new JSONObject(respomse);
                                // Success is compared as a string, ignoring case. Once the idea is
                                // marked read, registIdea skips it entirely.
                                if (jsonObject1.getString("Success").equalsIgnoreCase("true")) {
                                    IdeaInfo oldIdeaInfo = ideaList.get(position);
                                    oldIdeaInfo.setRead(true);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void MessageError(String message) {

                        }

                        @Override
                        public void Invalid() {
                            handler.sendEmptyMessage(invalid);
                        }

                        @Override
                        public void Error() {

                        }
                    });
                }
            }
        }
    }

    /**
     * Bound to the thread that builds the activity, so each case can change views directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case go_favorite:
                    /**
                     * 被锁产品 跳转收藏
                     */
                    startToAcitivity(AgreementActivity.class, "url", BaseActivity.FAVORITES_URL);
                    break;
                case regist_read:
                    tvTodayRemainCount.setText(String.valueOf(todayRemainCount));
                    break;
                case stop_progress:
                    ideaContentViewPagerAdapter.notifyDataSetChanged();
                    // The pager is moved back to resume_index, one page before the last selected
                    // page, after the data refresh.
                    viewPager.setCurrentItem(resume_index);
                    progressCancle(iv_progress);
                    break;
                case no_message_error:
                    progressCancle(iv_progress);
                    ToastUtils.show(IdeaContentActivity.this, server_error, Toast.LENGTH_SHORT);
                    break;
                case invalid:
                    progressCancle(iv_progress);
                    ToastUtils.show(IdeaContentActivity.this, "登录过期，请重新登录", Toast.LENGTH_SHORT);
                    startToAcitivity(LoginActivity.class);
                    break;
                case message_error:
                    /*错误消息的提示*/
                    String message_error = (String) msg.obj;
                    progressCancle(iv_progress);
                    ToastUtils.show(IdeaContentActivity.this, message_error, Toast.LENGTH_SHORT);
                    break;
                case hint_start:
                    // A listener that consumes every touch stops swiping while the hint overlay
                    // shows. hint_end installs one that returns false, which gives touches back to
                    // the pager.
                    viewPager.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent motionEvent) {
                            return true;
                        }
                    });
                    rl_user_need_hint.setVisibility(View.VISIBLE);
                    break;
                case hint_end:
                    rl_user_need_hint.setVisibility(View.GONE);
                    viewPager.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent motionEvent) {
                            return false;
                        }
                    });
                    ideaContentViewPagerAdapter.notifyDataSetChanged();
                    break;
                case go_back:
                    // Hands BACK_BUTTON_ZOOM to the activity that started this one.
                    setResult(ActivityNotifyCode.BACK_BUTTON_ZOOM);
                    finish();
                    break;
                case award_count_upper:
                    // The value 3 fills the placeholder in the lock_over_max text.
                    ToastUtils.show(IdeaContentActivity.this, getString(R.string.lock_over_max, 3), Toast.LENGTH_SHORT);

                    break;
                case favorite_cancel:
                    ToastUtils.show(IdeaContentActivity.this, getString(R.string.fav_cancel), Toast.LENGTH_SHORT);
                    break;
                case RESET:
                    startToAcitivity(IndexActivity.class);
                    break;
                case CONTINUNE:
                    // arg1 carries the page index the presenter continues from.
                    Continue(msg.arg1);
                    break;
            }
        }

    };

    private void Continue(int currentIndex) {
        // Nothing is generated while offline.
        if (Client.isNetworkConnected(this)) {
            if (isAuto()) {
                mIdeaPresenter.generateIdea(null, null, false, currentIndex);
            } else {
                mIdeaPresenter.generateIdea(custom_type, element, false, currentIndex);
            }
        }
    }

    private boolean isAuto() {
        String isAuto = SharedpreferencesUtils.get(this, "Idea_Model");
        /**
         * 判定自动生成\手动生成录入条件
         */
        if (isAuto == null || isAuto.length() == 0 || isAuto.equalsIgnoreCase("produc_idea_byself")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        // shutdown lets queued count updates finish but accepts no new ones.
        service.shutdown();
        super.onDestroy();
    }

    //重载返回键
    @Override
    public void onBackPressed() {
        // Back always leads to IndexActivity: after super handles the press, IndexActivity is
        // started and this activity is finished.
        super.onBackPressed();
        startToAcitivity(IndexActivity.class);
        finish();
    }
}
