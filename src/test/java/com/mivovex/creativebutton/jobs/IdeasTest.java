/*
 * Drives the app in Robolectric the way a new user would: launch, splash, first-run guide, then
 * the index screen with its product lists. From there the tests generate ideas, read through the
 * daily free quota, pay for a package, continue as a VIP, and favourite, hold or share an idea.
 * startApp(true) signs in a fresh random user and keeps that user's id in userId. Helpers tap
 * views and then call AppDriver.settle. Assertions compare what the screens show with what the
 * in-process BackendServer holds, and its collections are read while holding a lock on the server
 * object.
 */
package com.mivovex.creativebutton.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import com.google.gson.GsonBuilder;
import com.litesuits.orm.LiteOrm;
import com.mivovex.creativebutton.AppDriver;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.bean.IdeaInfo;
import com.mivovex.creativebutton.model.bean.UserInfo;
import com.mivovex.creativebutton.model.constant.URLName;
import com.mivovex.creativebutton.model.mactivity.LoginModel;
import com.mivovex.creativebutton.presenters.net.Client;
import com.mivovex.creativebutton.presenters.net.OKClient;
import com.mivovex.creativebutton.presenters.pactivity.LinkPagePresenters;
import com.mivovex.creativebutton.util.LiteOrmDBUtil;
import com.mivovex.creativebutton.util.SysApplication;
import com.mivovex.creativebutton.util.Tokentime;
import com.mivovex.creativebutton.view.activity.BaseActivity;
import com.mivovex.creativebutton.view.activity.IdeaContentActivity;
import com.mivovex.creativebutton.view.activity.IdeaCustomTypeActivity;
import com.mivovex.creativebutton.view.activity.IndexActivity;
import com.mivovex.creativebutton.view.activity.LoginActivity;
import com.mivovex.creativebutton.view.activity.VipIntroActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

import stubs.backend.BackendServer;

/** The idea jobs of the "click" tab, each from the launcher as a new user would do them. */
@RunWith(RobolectricTestRunner.class)
public class IdeasTest {

    /**
     * Product id of coffee. As a string it is the key of coffee's idea set on the backend, either
     * alone or with a custom type appended, as in "101|festival|<text>".
     */
    private static final int COFFEE = 101;
    /**
     * Set only by startApp(true) and otherwise left at 0. readToday, favourited and held filter
     * server records by it, so they are only meaningful after a logged-in start.
     */
    private int userId;

    @Before
    public void forgetEarlierScreens() {
        // Empties the activity list kept by the SysApplication instance, so screens left over from
        // an earlier test are not in it when this one starts.
        SysApplication.getInstance().findActivityList().clear();
    }

    @Test
    public void browsingProductsOfTheServerAsksForLoginToUseOne() {
        // Started without login: the server's products are still listed, but using one leads to
        // the login screen.
        IndexActivity index = startApp(false);

        assertEquals(Arrays.asList("最近", "食品饮料", "数码电子", "生活服务"), AppDriver.texts(index.findViewById(R.id.product_cate_list)));
        assertEquals(Arrays.asList("咖啡", "果汁", "巧克力"), AppDriver.texts(index.findViewById(R.id.product_item_list)));
        ((ViewGroup) index.findViewById(R.id.product_cate_list)).getChildAt(2).findViewById(R.id.ll_product_cate).performClick();
        AppDriver.settle();
        assertEquals(Arrays.asList("手机", "耳机", "智能手表"), AppDriver.texts(index.findViewById(R.id.product_item_list)));

        product(index, 0).performClick();
        AppDriver.settle();
        assertTrue(AppDriver.next(index) instanceof LoginActivity);
    }

    @Test
    public void productCategoriesAndRecentProductsSurviveARestartWithoutTheServer() throws Exception {
        IndexActivity index = startApp(true);
        // Opening this product and picking a mode makes it a recent product before the restart.
        product(index, 1).performClick(); // 果汁
        AppDriver.settle();
        choose(R.id.model_by_self);
        assertTrue(AppDriver.next(index) instanceof IdeaContentActivity);

        // Saved so the finally block can put it back for the tests that follow.
        String root = System.getProperty(URLName.ROOT_SETTING);
        restart();
        // With every request failing, anything the index shows after the restart must come from
        // what the app stored locally before it.
        System.setProperty(URLName.ROOT_SETTING, "http://127.0.0.1:9/"); // nothing answers there
        try {
            Activity splash = AppDriver.launch();
            // The same 2100 that startApp uses to get past the splash.
            AppDriver.run(2100);
            index = AppDriver.next(AppDriver.next(splash)); // the guide is not shown again
        } finally {
            System.setProperty(URLName.ROOT_SETTING, root);
        }
        assertEquals(Arrays.asList("最近", "食品饮料", "数码电子", "生活服务"), AppDriver.texts(index.findViewById(R.id.product_cate_list)));
        // The recent list holds exactly the one product opened before the restart.
        assertEquals(Arrays.asList("果汁"), AppDriver.texts(index.findViewById(R.id.product_item_list)));
    }

    @Test
    public void generatingIdeasForAProductShowsTheServersIdeas() {
        IndexActivity index = startApp(true);
        IdeaContentActivity content = generate(index);

        // The first BATCH ids of coffee's set in server order. ids() leaves out entries with
        // non-positive ids.
        assertEquals(ideaSet("" + COFFEE).subList(0, BackendServer.BATCH), ids(content));
        // The page shows the idea text wrapped in quotation marks.
        assertEquals("“" + content.ideaList.get(0).getContent() + "”",
                ((TextView) shown(content).findViewById(R.id.idea_content)).getText().toString());
    }

    @Test
    public void generatingIdeasWithACustomTypeSendsTheTypedText() {
        IndexActivity index = startApp(true);
        product(index, 0).performClick();
        AppDriver.settle();
        choose(R.id.model_by_user);
        IdeaCustomTypeActivity types = AppDriver.next(index);
        View grid = types.findViewById(R.id.idea_custon_gridview);
        assertEquals(Arrays.asList("节日", "人群", "关键词"), AppDriver.texts(grid));

        // findViewById returns the first matching cell, which is the first custom type.
        grid.findViewById(R.id.custem_item).performClick(); // 节日
        AppDriver.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText text = dialog.findViewById(R.id.idea_custom_edittext);
        assertEquals("例如：中秋节", text.getHint().toString());
        // Whitespace-only input is rejected: a toast appears, the dialog stays open and no new
        // screen is started.
        text.setText("  ");
        dialog.findViewById(R.id.idea_custom_affirm).performClick();
        AppDriver.settle();
        assertEquals("请输入自定义元素", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(AppDriver.next(types));

        text.setText("中秋节");
        dialog.findViewById(R.id.idea_custom_affirm).performClick();
        AppDriver.settle();
        IdeaContentActivity content = AppDriver.next(types);
        // The request key combines the product id, the type and the typed text.
        assertEquals(ideaSet(COFFEE + "|festival|中秋节").subList(0, BackendServer.BATCH), ids(content));
        assertTrue(content.ideaList.get(0).getContent().startsWith("借势中秋节："));
    }

    @Test
    public void freeReadsEndOnThePurchasePageAfterTheDaysQuota() {
        IndexActivity index = startApp(true);
        IdeaContentActivity content = generate(index);
        TextView remaining = content.findViewById(R.id.idea_today_left_count);
        // The counter and the server's set both reflect that page 0 has already been read.
        assertEquals("35", remaining.getText().toString()); // the first idea is read on opening
        assertEquals(1, readToday().size());

        ViewPager pager = content.findViewById(R.id.idea_content_viewpager);
        // Page 0 is already read, so visiting pages 1 through FREE_READS-1 brings the server's set
        // to exactly FREE_READS ids and the counter to zero.
        for (int i = 1; i < BackendServer.FREE_READS; i++) {
            pager.setCurrentItem(i, false);
            AppDriver.settle();
        }
        assertEquals("0", remaining.getText().toString());
        assertEquals(BackendServer.FREE_READS, readToday().size());

        // Page index FREE_READS lies past the quota and shows the end-of-quota page instead of an
        // idea.
        pager.setCurrentItem(BackendServer.FREE_READS, false);
        AppDriver.settle();
        assertEquals(Arrays.asList("今天的免费创意已经看完了", "购买加油包", "升级为会员"), AppDriver.texts(shown(content)));
        assertEquals(View.GONE, content.findViewById(R.id.rl_idea_today_left_count).getVisibility());

        product(index, 0).performClick(); // back on the product list: no more ideas today
        AppDriver.settle();
        content = AppDriver.next(index);
        assertEquals(1, content.ideaList.size());
        View over = shown(content);
        assertTrue(AppDriver.texts(over).contains("购买加油包"));
        over.findViewById(R.id.tv_upgrade_to_vip).performClick();
        assertTrue(AppDriver.next(content) instanceof VipIntroActivity);
        assertEquals(BackendServer.FREE_READS, readToday().size());
    }

    @Test
    public void aPaidIdeaPackageOpensIdeasAgainAfterTheDaysQuota() {
        IndexActivity index = startApp(true);
        // Same lock the helper methods take when they touch the server's collections.
        synchronized (AppDriver.backend()) { // today's free reads are used up, here and on the server
            // The key is userId|date, as readToday builds it. The first FREE_READS coffee ids are
            // marked as read today.
            AppDriver.backend().reads.put(userId + "|" + LocalDate.now(), new HashSet<Integer>(ideaSet("" + COFFEE).subList(0, BackendServer.FREE_READS)));
        }
        // Brings the app's own count in line with the server's seeded reads.
        Tokentime.syncReadCount(index, BackendServer.FREE_READS);
        product(index, 0).performClick();
        AppDriver.settle();
        IdeaContentActivity over = AppDriver.next(index);
        shown(over).findViewById(R.id.tv_buy_charge_bag).performClick();
        // The first payment answer reports failure, but the server still holds the order it
        // created.
        Activity unpaid = VipAndOrdersTest.paymentAnswer(); // WeChat's stand-in never pays
        assertEquals(unpaid.getString(R.string.pay_failed), ((TextView) unpaid.findViewById(R.id.tv_pay_result)).getText().toString());
        // The user's first order on the server, found through VipAndOrdersTest.orders.
        BackendServer.Order order = VipAndOrdersTest.orders(AppDriver.backend().users.get(userId)).get(0);
        assertEquals(1, order.type);

        // Marks the order paid on the server first, then delivers the paid answer to the app.
        VipAndOrdersTest.payOnServer(order);
        Activity result = VipAndOrdersTest.paidAnswer(index, order);
        // Polls until the current user's remaining count reads -1, the value this test waits for
        // after payment.
        FeedTest.until(() -> index.getCurrentUser().getTodayRemainCount() == -1);
        result.onBackPressed();
        IndexActivity back = AppDriver.next(result);

        IdeaContentActivity content = generate(back);
        // The coffee ids that were not seeded as read; after the purchase, generating returns
        // exactly these.
        List<Integer> unread = ideaSet("" + COFFEE).subList(BackendServer.FREE_READS, ideaSet("" + COFFEE).size());
        assertEquals(unread, ids(content));
    }

    @Test
    public void aVipReadsOnPastTheFreeQuotaThroughContinue() {
        IndexActivity index = startApp(true);
        // Made VIP on the server before generating, so the content screen hides the
        // remaining-count bar.
        VipAndOrdersTest.makeVipOnServer(userId);
        IdeaContentActivity content = generate(index);
        assertEquals(View.GONE, content.findViewById(R.id.rl_idea_today_left_count).getVisibility());

        ViewPager pager = content.findViewById(R.id.idea_content_viewpager);
        // Pages 0 to BATCH-1 hold ideas; index BATCH is the page after the last idea, where the
        // continue button is.
        for (int i = 1; i <= BackendServer.BATCH; i++) {
            pager.setCurrentItem(i, false);
            AppDriver.settle();
        }
        shown(content).findViewById(R.id.idea_read_continue).performClick();
        AppDriver.settle();

        IdeaContentActivity more = AppDriver.next(content);
        List<Integer> next = ideaSet("" + COFFEE).subList(BackendServer.BATCH, ideaSet("" + COFFEE).size());
        // The new screen's list starts with the previous BATCH ids, so only its tail is compared
        // with the next part of the set.
        assertEquals(next, ids(more).subList(BackendServer.BATCH, ids(more).size()));
        ((ViewPager) more.findViewById(R.id.idea_content_viewpager)).setCurrentItem(BackendServer.BATCH + 1, false);
        AppDriver.settle();
        assertEquals(BackendServer.FREE_READS + 2, readToday().size());
    }

    @Test
    public void favouritingAnIdeaAndUndoingIt() {
        IdeaContentActivity content = generate(startApp(true));
        int idea = content.ideaList.get(0).getId();
        TextView favourite = shown(content).findViewById(R.id.idea_favorate);

        favourite.performClick();
        AppDriver.settle();
        // The icon switches between the filled and line drawables on each click, and the server's
        // favourites follow.
        assertEquals(R.drawable.ic_detail_favorite_w, icon(favourite));
        assertEquals(content.getString(R.string.fav_result_message), ShadowToast.getTextOfLatestToast());
        assertTrue(favourited(idea));

        favourite.performClick();
        AppDriver.settle();
        assertEquals(R.drawable.ic_detail_favorite_w_line, icon(favourite));
        assertEquals(content.getString(R.string.fav_cancel), ShadowToast.getTextOfLatestToast());
        assertFalse(favourited(idea));
    }

    @Test
    public void holdingAnIdeaWithARemarkAndUndoingIt() {
        IdeaContentActivity content = generate(startApp(true));
        int idea = content.ideaList.get(0).getId();
        TextView hold = shown(content).findViewById(R.id.idea_item_award);

        // Opens the hold dialog, where a remark is typed before confirming.
        hold.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_idea_hold_talk)).setText("下周的活动就用它");
        dialog.findViewById(R.id.dialog_idea_hold_sure).performClick();
        AppDriver.settle();
        assertFalse(dialog.isShowing());
        assertEquals(R.drawable.ic_shaishai_activate, icon(hold));
        assertEquals(content.getString(R.string.lock_result_message), ShadowToast.getTextOfLatestToast());
        BackendServer.Post post = held(idea);
        assertEquals("下周的活动就用它", post.remark);
        // The idea keeps the server post's id as its hold id, which links it to the post for the
        // undo.
        assertEquals(post.id, content.ideaList.get(0).getHoldID());

        // A second click cancels the hold without opening a dialog, and the server post is
        // removed.
        hold.performClick();
        AppDriver.settle();
        assertEquals(R.drawable.ic_shaishai, icon(hold));
        assertEquals(content.getString(R.string.lock_cancel), ShadowToast.getTextOfLatestToast());
        assertNull(held(idea));
    }

    @Test
    public void sharingAnIdeaSharesItsContent() {
        IdeaContentActivity content = generate(startApp(true));
        IdeaInfo idea = content.ideaList.get(0);

        shown(content).findViewById(R.id.idea_item_share).performClick();
        // UMSocialService's lastPlatform and lastShareMedia record the most recent share, and the
        // assertions read them.
        ShadowDialog.getLatestDialog().findViewById(R.id.ideaShare_wetchat).performClick();
        AppDriver.settle();
        assertEquals(SHARE_MEDIA.WEIXIN, UMSocialService.lastPlatform);
        WeiXinShareContent shared = (WeiXinShareContent) UMSocialService.lastShareMedia;
        assertEquals("“" + idea.getContent() + "”", shared.getShareContent());
        assertEquals(URLName.getShareUrl(idea.getId(), 3), shared.getTargetUrl());
    }

    // ---- what a person does ----

    /** Starts the app from its launcher through the splash and the first-run guide to the index. */
    private IndexActivity startApp(boolean loggedIn) {
        // Login runs on the splash before time advances, with the splash serving as the
        // BaseActivity.
        Activity splash = AppDriver.launch();
        if (loggedIn) {
            userId = login((BaseActivity) splash).getID();
        }
        AppDriver.run(2100);
        Activity guide = AppDriver.next(splash);
        ViewPager pages = guide.findViewById(R.id.viewpage);
        // Jumps straight to the last guide page. Clicking the page shown there opens the index.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        AppDriver.settle();
        shown(guide).performClick();
        return AppDriver.next(guide);
    }

    /** Taps coffee, the first product, and has its ideas generated automatically. */
    private static IdeaContentActivity generate(IndexActivity index) {
        product(index, 0).performClick();
        AppDriver.settle();
        choose(R.id.model_by_self);
        return AppDriver.next(index);
    }

    private static View product(IndexActivity index, int position) {
        // Each row's inner product_item view is the one that takes the click.
        return ((ViewGroup) index.findViewById(R.id.product_item_list)).getChildAt(position).findViewById(R.id.product_item);
    }

    private static void choose(int mode) {
        // The mode dialog is the latest dialog once a product has been tapped, and mode is the id
        // of the option to press.
        ShadowDialog.getLatestDialog().findViewById(mode).performClick();
        AppDriver.settle();
    }

    /** The page of the activity's pager that is on screen. */
    private static View shown(Activity activity) {
        // Takes the first ViewPager found depth-first. A page is on screen when its left edge
        // minus the padding equals scrollX. For example, with 480-pixel pages and no padding,
        // after setCurrentItem(2) the page at left 960 matches scrollX 960.
        ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() - pager.getPaddingLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        // Reached when no child lines up with the scroll position.
        throw new AssertionError("no page on screen");
    }

    /**
     * Pre-order depth-first search: the view itself first, then each child subtree in order.
     * Returns the first instance of the type, or null.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof test in the condition ends the loop at once for leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int icon(TextView view) {
        // Compound drawables come in left, top, right, bottom order, so index 1 is the top icon.
        // The Robolectric shadow reports the resource id it was created from.
        return shadowOf(view.getCompoundDrawables()[1]).getCreatedFromResId();
    }

    /** What ends with the app's process: its screens, the open databases and the static flags. */
    @SuppressWarnings("unchecked")
    private static void restart() throws Exception {
        // Iterates over a copy, so changes to the list while activities finish do not disturb the
        // loop.
        for (Activity activity : new ArrayList<Activity>(SysApplication.getInstance().findActivityList())) {
            activity.finish();
        }
        SysApplication.getInstance().findActivityList().clear();
        // Clears LiteOrmDBUtil's private static map of open databases, so the next launch opens
        // them again as a new process would. get(null) works because the field is static.
        Field databases = LiteOrmDBUtil.class.getDeclaredField("databases");
        databases.setAccessible(true);
        ((Map<String, LiteOrm>) databases.get(null)).clear();
        // Reset so the next launch runs its link page again.
        LinkPagePresenters.linkPageIsRun = false;
    }

    /** A new user, signed in with phone and SMS code through the app's own client calls. */
    static UserInfo login(BaseActivity activity) {
        // 100000000 plus a value from 0 to 899999998 is always nine digits, so the number has
        // eleven digits. For example, 0 gives 15100000000.
        String mobile = "15" + (100000000 + new Random().nextInt(899999999));
        new Client().getPasscode(activity, mobile, 5);
        AppDriver.settle();
        // The code the server issued for this number, read back from the backend.
        String code = AppDriver.backend().lastPasscode(mobile);
        // Signs in with the password grant, using the SMS code as the password.
        new LoginModel(activity).login("grant_type=password&username=" + mobile + "&password=" + code);
        // One-element array so the anonymous callback can hand the user back.
        final UserInfo[] user = new UserInfo[1];
        OKClient.getInstance().getMyInfo(activity, new OKClient.RequestCallback() {
            public void Success(String json) {
                // The date format matches how the user's JSON carries dates.
                user[0] = new GsonBuilder().setDateFormat("yyyy-MM-dd").create().fromJson(json, UserInfo.class);
            }
            public void Error() { }
            public void Invalid() { }
            public void MessageError(String message) { }
        });
        AppDriver.settle();
        // Stores the user on the activity so the screens that follow see a signed-in user. It
        // stays null if Success was never called.
        activity.setCurrentUser(user[0]);
        return user[0];
    }

    // ---- what the server holds ----

    private static List<Integer> ideaSet(String key) {
        BackendServer backend = AppDriver.backend();
        synchronized (backend) {
            // Returns a copy made under the lock, so the caller can use it without holding the
            // lock.
            return new ArrayList<Integer>(backend.ideaSets.get(key));
        }
    }

    private static List<Integer> ids(IdeaContentActivity content) {
        List<Integer> ids = new ArrayList<Integer>();
        for (IdeaInfo idea : content.ideaList) {
            // Entries with non-positive ids are left out, so only real ideas are compared.
            if (idea.getId() > 0) {
                ids.add(idea.getId());
            }
        }
        return ids;
    }

    private List<Integer> readToday() {
        BackendServer backend = AppDriver.backend();
        synchronized (backend) {
            // Today's read ids for this user, under the same user|date key the seeding test
            // writes.
            return new ArrayList<Integer>(backend.reads.get(userId + "|" + LocalDate.now()));
        }
    }

    private boolean favourited(int idea) {
        BackendServer backend = AppDriver.backend();
        synchronized (backend) {
            for (BackendServer.Mark fav : backend.favs) {
                // Only favourites of this user for this idea with entity type 3, the same number
                // passed to getShareUrl.
                if (fav.userId == userId && fav.entityType == 3 && fav.entityId == idea) {
                    return true;
                }
            }
            return false;
        }
    }

    private BackendServer.Post held(int idea) {
        BackendServer backend = AppDriver.backend();
        synchronized (backend) {
            for (BackendServer.Post post : backend.posts.values()) {
                // Only type 2 posts by this user for this idea. Null means there is no hold, and
                // the undo check relies on that.
                if (post.type == 2 && post.userId == userId && post.ideaId == idea) {
                    return post;
                }
            }
            return null;
        }
    }
}
