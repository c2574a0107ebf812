package com.mivovex.creativebutton.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivovex.creativebutton.App;
import com.mivovex.creativebutton.CreativeContext;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.bean.NoticeState;
import com.mivovex.creativebutton.lisenter.OnDoubleClickListener;
import com.mivovex.creativebutton.model.constant.ActivityNotifyCode;
import com.mivovex.creativebutton.presenters.net.HttpEngine;
import com.mivovex.creativebutton.presenters.pactivity.IndexPresenters;
import com.mivovex.creativebutton.util.DialogUtils;
import com.mivovex.creativebutton.util.SharedpreferencesUtils;
import com.mivovex.creativebutton.util.SysApplication;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.UpdateManager;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.fragment.CircleFragment;
import com.mivovex.creativebutton.view.fragment.FindFragment;
import com.mivovex.creativebutton.view.fragment.IdeaFragment;
import com.mivovex.creativebutton.view.fragment.DynamicFragment;
import com.mivovex.creativebutton.view.fragment.PersonCenterFragment;
import com.mivovex.creativebutton.view.receiver.LoginReceiver;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Home screen with five bottom tabs; the view id of the tab shown is kept in fragmentflag, which
 * is 0 until the first tab is selected.
 */
public class IndexActivity extends BaseShareActivity implements View.OnClickListener, PersonCenterFragment.OutloginListener, IndexView {
    private Resources resources;
    private FragmentManager fragmentManager;
    private Drawable notice_press, myself_press, suggest_press, award_press;
    private Drawable notice_unpress, myself_unpress, suggest_unpress, award_unpress;
    private TextView suggest_TV, button_zoom_TV, myself_TV, notice_TV, main_title_TV;
    private ImageView iv_seach;
    private TextView notice_num_TV;
    private ImageView click_IV;
    private IdeaFragment ideaFragment;
    private FindFragment findFragment;
    private CircleFragment circleFragment;
    private PersonCenterFragment personCenter;
    private DynamicFragment noticeFragment;
    private int fragmentflag;
    private int whereGo;
    public static final int GOTOCLICK = 100;
    private IndexPresenters indexPresenters;
    private Dialog dialog;
    private TextView update_next_TV;
    private TextView update_now_TV;
    Timer mTimer;
    TimerTask mTimerTask;
    /**
     * Opens the home screen on a tab: 1 myself, 2 notice, 3 suggest, 4 button_zoom, anything else
     * the click tab. NEW_TASK lets a non-activity context start it.
     */
    public static void start(Context context, int indexTab) {
        Intent intent = new Intent(context, IndexActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("whereGo", indexTab);
        context.startActivity(intent);
    }

    private long time = 0;
    Handler handler = new Handler();
    public Map<String, String> header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_index);
        indexPresenters = new IndexPresenters(this, this);
        initData();
        initView();
        mTimer = new Timer();
        // TimerTask runs on a background thread, so the update is posted to the main-thread
        // handler before it touches views.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateNoticeStatus();
                    }
                });
            }
        };
        // First run after 1000 ms, then every 2000 ms until onDestroy cancels the timer.
        mTimer.schedule(mTimerTask, 1000, 2000);
        switch (whereGo) {
        case 1:
            setTabSelection(R.id.myself);
            break;
        case 2:
            setTabSelection(R.id.notice);
            break;
        case 3:
            setTabSelection(R.id.suggest);
            break;
        case 4:
            setTabSelection(R.id.button_zoom);
            break;
        default:
            setTabSelection(R.id.click);
            break;
        }

        // Asks the presenter whether an update exists; it answers through showEnquiryDialog or
        // showDownloadDialog.
        indexPresenters.queryCanUpload();
        IntentFilter filter = new IntentFilter();
        // A "reload" broadcast is handled by LoginReceiver; it is unregistered in onDestroy.
        filter.addAction("reload");
        loginReceiver = new LoginReceiver();
        registerReceiver(loginReceiver, filter);
    }

    /**
     * Reads whereGo from getIntent(), so callers must update the activity's intent first, as
     * onNewIntent does.
     */
    @SuppressWarnings("deprecation")
    private void initData() {
        PushAgent.getInstance(this).onAppStart(); // 统计应用启动数据
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable(); //注册设备获取友盟为该设备分配的设备唯一标示
        String device_token = UmengRegistrar.getRegistrationId(this);
        SharedpreferencesUtils.depsit(this, "Device_token", device_token);
        Intent intent = this.getIntent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A missing extra gives 0, which opens the default click tab.
        whereGo = intent.getIntExtra("whereGo", 0);
        resources = getResources();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Must come before initData, which reads getIntent(); otherwise the tab from the first
        // launch would be reused.
        setIntent(intent);
        initData();
        switch (whereGo) {
        case 1:
            setTabSelection(R.id.myself);
            break;
        case 2:
            setTabSelection(R.id.notice);
            break;
        case 3:
            setTabSelection(R.id.suggest);
            break;
        case 4:
            setTabSelection(R.id.button_zoom);
            break;
        default:
            setTabSelection(R.id.click);
            break;
        }
        // A login result reloads every tab that depends on the signed-in user.
        boolean islogin = intent.getBooleanExtra("islogin", false);
        if (islogin) {
            reload();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        HttpEngine.getInstance().getAccess_Token(this);
        App.loadNoticeStatus();
        updateNoticeStatus();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The header is rebuilt on each restart so it carries the token as it is at that moment.
        access_token = HttpEngine.getInstance().getAccess_Token(this);
        header = new HashMap<String, String>();
        header.put("Authorization", access_token);
        header.put("X-Share-Time", share_time);
    }

    private void initView() {
        notice_num_TV = (TextView) findViewById(R.id.notice_num);
        button_zoom_TV = (TextView) findViewById(R.id.button_zoom);
        fragmentManager = getSupportFragmentManager();
        suggest_TV = V.f(this, R.id.suggest);
        myself_TV = V.f(this, R.id.myself);
        notice_TV = V.f(this, R.id.notice);
        click_IV = V.f(this, R.id.click);
        main_title_TV = V.f(this, R.id.main_title);
        iv_seach = V.f(this, R.id.main_seach);
        // Drawables need bounds before initial tab selection, which calls setCompoundDrawables.
        initDrable();
        addListener();
        setDotWith();
    }

    private void addListener() {
        iv_seach.setOnClickListener(onDoubleClickListener);
        click_IV.setOnClickListener(this);
        button_zoom_TV.setOnClickListener(this);
        suggest_TV.setOnClickListener(this);
        notice_TV.setOnClickListener(this);
        myself_TV.setOnClickListener(this);
    }

    /**
     * Search opens only on a single tap; repeated quick taps are absorbed by
     * OnDoubleClickListener.
     */
    private OnDoubleClickListener onDoubleClickListener = new OnDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
            case R.id.main_seach:
                startToAcitivity(FindUserActivity.class);
                break;
            }
        }
    };

    /**
     * setCompoundDrawables draws each drawable at its own bounds, so every icon gets bounds from
     * its minimum size here; without them the icons have no size.
     */
    private void initDrable() {
        award_press = resources.getDrawable(R.drawable.toolsbar_award_hover);
        award_press.setBounds(0, 0, award_press.getMinimumWidth(), award_press.getMinimumHeight());
        award_unpress = resources.getDrawable(R.drawable.toolsbar_award);
        award_unpress.setBounds(0, 0, award_unpress.getMinimumWidth(), award_unpress.getMinimumHeight());
        suggest_press = resources.getDrawable(R.drawable.toolsbar_discover_hover);
        suggest_press.setBounds(0, 0, suggest_press.getMinimumWidth(), suggest_press.getMinimumHeight());
        suggest_unpress = resources.getDrawable(R.drawable.toolsbar_discover);
        suggest_unpress.setBounds(0, 0, suggest_unpress.getMinimumWidth(), suggest_unpress.getMinimumHeight());
        notice_press = resources.getDrawable(R.drawable.ic_toolsbar_msg_hover);
        notice_press.setBounds(0, 0, notice_press.getMinimumWidth(), notice_press.getMinimumHeight());
        notice_unpress = resources.getDrawable(R.drawable.ic_toolsbar_msg);
        notice_unpress.setBounds(0, 0, notice_unpress.getMinimumWidth(), notice_unpress.getMinimumHeight());
        myself_press = resources.getDrawable(R.drawable.ic_toolsbar_my_hover);
        myself_press.setBounds(0, 0, myself_press.getMinimumWidth(), myself_press.getMinimumHeight());
        myself_unpress = resources.getDrawable(R.drawable.ic_toolsbar_my);
        myself_unpress.setBounds(0, 0, myself_unpress.getMinimumWidth(), myself_unpress.getMinimumHeight());
    }

    /**
     * Hides every tab fragment created so far, so only the one chosen next is visible.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (circleFragment != null) {
            transaction.hide(circleFragment);
        }
        if (ideaFragment != null) {
            transaction.hide(ideaFragment);
        }
        if (personCenter != null) {
            transaction.hide(personCenter);
        }
        if (findFragment != null) {
            transaction.hide(findFragment);
        }
        if (noticeFragment != null) {
            transaction.hide(noticeFragment);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_zoom:
            // Each tab guard stops a tap on the current tab from running setTabSelection again,
            // which would rebuild notice or myself.
            if (fragmentflag != R.id.button_zoom) {
                setTabSelection(R.id.button_zoom);
            }
            break;
        case R.id.suggest:
            if (fragmentflag != R.id.suggest) {
                setTabSelection(R.id.suggest);
            }
            break;
        case R.id.click:
            if (fragmentflag != R.id.click) {
                setTabSelection(R.id.click);
            }
            break;
        case R.id.notice:
            if (fragmentflag != R.id.notice) {
                setTabSelection(R.id.notice);
            }
            break;
        case R.id.myself:
            if (fragmentflag != R.id.myself) {
                setTabSelection(R.id.myself);
            }
            break;
        // "Later" on the optional update dialog only closes it and refreshes the notice state.
        case R.id.versions_update_dialog_next:
            dialog.dismiss();
            App.loadNoticeStatus();
            break;
        case R.id.versions_update_dialog_now:
            dialog.dismiss();
            indexPresenters.upload();
            break;
        }
    }

    /**
     * Switches the visible tab. Idea, find and circle fragments are created once, then shown
     * again; find and circle also scroll back to the top. Notice and myself get a new fragment on
     * every selection, so their content always loads fresh.
     */
    private void setTabSelection(int index) {
        clearSelection();
        // One transaction hides the old tab and adds or shows the new one, so both change
        // together.
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
        case R.id.button_zoom:
            // The search icon is visible only on the button_zoom tab; clearSelection hides it for
            // the others.
            iv_seach.setVisibility(View.VISIBLE);
            button_zoom_TV.setCompoundDrawables(null, award_press, null, null);
            button_zoom_TV.setTextColor(getResources().getColor(R.color.qiut));
            button_zoom_TV.setBackgroundColor(resources.getColor(R.color.click_color));
            main_title_TV.setText(resources.getString(R.string.award));
            if (circleFragment == null) {
                circleFragment = new CircleFragment();
                transaction.add(R.id.content, circleFragment, "button_zoom");
                transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            } else {
                transaction.show(circleFragment);
                circleFragment.backToTop();
            }
            fragmentflag = R.id.button_zoom;
            break;
        case R.id.suggest:
            suggest_TV.setCompoundDrawables(null, suggest_press, null, null);
            suggest_TV.setTextColor(getResources().getColor(R.color.qiut));
            suggest_TV.setBackgroundColor(resources.getColor(R.color.click_color));
            main_title_TV.setText(resources.getString(R.string.cream));
            if (findFragment == null) {
                findFragment = new FindFragment();
                transaction.add(R.id.content, findFragment, "suggest");
                transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            } else {
                transaction.show(findFragment);
                findFragment.backToTop();
            }
            fragmentflag = R.id.suggest;
            break;
        case R.id.click:
            click_IV.setBackgroundColor(resources.getColor(R.color.click_color));
            if (ideaFragment == null) {
                ideaFragment = new IdeaFragment();
                transaction.add(R.id.content, ideaFragment, "click");
                transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            } else {
                transaction.show(ideaFragment);
            }
            main_title_TV.setText(resources.getString(R.string.product_list));
            fragmentflag = R.id.click;
            break;
        case R.id.notice:
            notice_TV.setCompoundDrawables(null, notice_press, null, null);
            notice_TV.setTextColor(getResources().getColor(R.color.qiut));
            notice_TV.setBackgroundColor(resources.getColor(R.color.click_color));
            main_title_TV.setText(resources.getString(R.string.notice));
            // The previous notice fragment, if any, is removed so only one stays in the manager
            // under the same tag.
            if (noticeFragment != null) {
                transaction.remove(noticeFragment);
            }
            noticeFragment = new DynamicFragment();
            transaction.add(R.id.content, noticeFragment, "notice");
            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            fragmentflag = R.id.notice;
            break;
        case R.id.myself:
            myself_TV.setCompoundDrawables(null, myself_press, null, null);
            myself_TV.setTextColor(getResources().getColor(R.color.qiut));
            myself_TV.setBackgroundColor(resources.getColor(R.color.click_color));
            main_title_TV.setText(resources.getString(R.string.myself));
            if (personCenter != null) {
                transaction.remove(personCenter);
            }
            personCenter = new PersonCenterFragment();
            transaction.add(R.id.content, personCenter, "myself");
            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            fragmentflag = R.id.myself;
            break;
        default:
            break;
        }
        // Allows the commit even after state is saved, for example when called from
        // onActivityResult or onNewIntent; the change may then not survive a restore.
        transaction.commitAllowingStateLoss();
        App.loadNoticeStatus();
    }

    /**
     * Puts all tabs back to the unselected look before one is highlighted again.
     */
    private void clearSelection() {
        button_zoom_TV.setCompoundDrawables(null, award_unpress, null, null);
        suggest_TV.setCompoundDrawables(null, suggest_unpress, null, null);
        notice_TV.setCompoundDrawables(null, notice_unpress, null, null);
        myself_TV.setCompoundDrawables(null, myself_unpress, null, null);
        button_zoom_TV.setBackgroundColor(getResources().getColor(R.color.black));
        suggest_TV.setBackgroundColor(resources.getColor(R.color.black));
        click_IV.setBackgroundColor(resources.getColor(R.color.black));
        notice_TV.setBackgroundColor(resources.getColor(R.color.black));
        myself_TV.setBackgroundColor(resources.getColor(R.color.black));
        button_zoom_TV.setTextColor(getResources().getColor(R.color.white));
        suggest_TV.setTextColor(getResources().getColor(R.color.white));
        notice_TV.setTextColor(getResources().getColor(R.color.white));
        myself_TV.setTextColor(getResources().getColor(R.color.white));
        iv_seach.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Fragments are looked up by the tag given when they were added, so a missing tab is
        // skipped.
        if (requestCode == PersonCenterFragment.GOUSERINFO && resultCode == 201) {
            PersonCenterFragment personCenter = (PersonCenterFragment) fragmentManager.findFragmentByTag("myself");
            if (personCenter != null) {
                personCenter.Load();
            }
        } else if ((requestCode == ActivityNotifyCode.GO_CUSTOM_REQUEST_CODE || requestCode == ActivityNotifyCode.GO_TO_PRODUCT_IDEA_REQUEST_CODE) && resultCode == ActivityNotifyCode.BACK_BUTTON_ZOOM) {
            setTabSelection(R.id.button_zoom);
        }
    }

    /**
     * Called by PersonCenterFragment after logout so the user-specific tabs reload and the badge
     * clears.
     */
    @Override
    public void outloginRefresh() {
        CircleFragment circle = (CircleFragment) fragmentManager.findFragmentByTag("button_zoom");
        PersonCenterFragment personCenter = (PersonCenterFragment) fragmentManager.findFragmentByTag("myself");
        if (circle != null) {
            circle.reload();
        }
        if (personCenter != null) {
            personCenter.Load();
        }
        clearNotice();
    }

    @SuppressWarnings("deprecation")
    private void setDotWith() {
        WindowManager windowManager = getWindowManager();
        int screenWith = windowManager.getDefaultDisplay().getWidth();
        notice_num_TV.setX(screenWith * 3 / 4 - screenWith / 4 / 10);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyDown = false;
        // A second back press within 3000 ms exits; otherwise the time is recorded and a hint is
        // shown.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (System.currentTimeMillis() - time < 3000) {
                SysApplication.getInstance().exit();
                clearShareID();
                unregisterReceiver(loginReceiver);
                loginReceiver = null;
                // Only the exiting press reaches the default back handling; the first press is
                // consumed.
                isKeyDown = super.onKeyDown(keyCode, event);
            } else {
                time = System.currentTimeMillis();
                ToastUtils.show(this, "再按一次退出创意按钮", Toast.LENGTH_SHORT);
            }
        }
        return isKeyDown;
    }

    private void clearShareID() {
        SharedPreferences preferences = getSharedPreferences("ShareID", MODE_PRIVATE);
        // commit writes synchronously, so the ShareID data is gone before exit continues.
        preferences.edit().clear().commit();
    }

    @Override
    protected void onDestroy() {
        clearShareID();
        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver);
        }
        // Stops the periodic notice update so nothing is posted to this activity after it is
        // destroyed.
        mTimerTask.cancel();
        mTimer.cancel();
        mTimerTask = null;
        mTimer = null;
        super.onDestroy();
    }

    @Override
    public void reload() {
        super.reload();
        CircleFragment circle = (CircleFragment) fragmentManager.findFragmentByTag("button_zoom");
        PersonCenterFragment personCenter = (PersonCenterFragment) fragmentManager.findFragmentByTag("myself");
        noticeFragment = (DynamicFragment) fragmentManager.findFragmentByTag("notice");
        if (circle != null) {
            circle.reload();
        }
        if (personCenter != null) {
            personCenter.Load();
        }
        if (noticeFragment != null && fragmentflag == R.id.notice) {
            noticeFragment.Load();
        }
        App.loadNoticeStatus();
    }

    @Override
    public void nologin(int frgament_id) {
        super.nologin(frgament_id);
        switch (frgament_id) {
        case R.id.button_zoom:
            setTabSelection(R.id.button_zoom);
            break;
        case R.id.suggest:
            setTabSelection(R.id.suggest);
            break;
        case R.id.click:
            setTabSelection(R.id.click);
            break;
        case R.id.notice:
            setTabSelection(R.id.button_zoom);
            break;
        case R.id.myself:
            setTabSelection(R.id.myself);
            break;
        }
    }

    @Override
    public void setNoticeCircle(final int notice_num) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (notice_num > 0) {
                    notice_num_TV.setVisibility(View.VISIBLE);
                    notice_num_TV.setText("" + notice_num);
                } else {
                    clearNotice();
                }
            }
        });
    }

    @Override
    public void showDownloadDialog(String DownloadUrl, boolean isMandatory) {
        UpdateManager manager = new UpdateManager(IndexActivity.this, DownloadUrl, Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getPackageName(), Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getPackageName() + "/" + "Button4Creative.apk");
        manager.showDownloadDialog(isMandatory);

    }

    @Override
    public void showEnquiryDialog(boolean isMandatory, String serverVersionName) {
        dialog = DialogUtils.getDialog(this, R.layout.layout_versions_update_dialog);
        update_next_TV = (TextView) dialog.findViewById(R.id.versions_update_dialog_next);
        update_now_TV = (TextView) dialog.findViewById(R.id.versions_update_dialog_now);
        TextView update_hint = (TextView) dialog.findViewById(R.id.versions_update_dialog_hint);
        TextView line = (TextView) dialog.findViewById(R.id.versions_update_dialog_line);

        if (isMandatory) {
            update_next_TV.setVisibility(View.GONE);
            dialog.setCancelable(false);
            line.setVisibility(View.GONE);
            update_hint.setText(getResources().getString(R.string.button_creative_update_to) + serverVersionName + getResources().getString(R.string.must_update));
        } else {
            update_hint.setText(getResources().getString(R.string.button_creative_update_to) + serverVersionName + getResources().getString(R.string.please_update));
        }
        dialog.show();
        update_next_TV.setOnClickListener(this);
        update_now_TV.setOnClickListener(this);
    }

    private void updateNoticeStatus() {
        NoticeState state = CreativeContext.getNoticeState();
        if (state.isUpdated()) {
            setNoticeCircle(state.getInternalUnreadCount() + state.getRongUnreadCount());
            CreativeContext.resetNoticeStatus();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the badge's layout space.
     */
    public void clearNotice() {
        notice_num_TV.setText("");
        notice_num_TV.setVisibility(View.INVISIBLE);
    }

}
