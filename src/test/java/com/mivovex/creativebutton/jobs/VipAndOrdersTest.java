/*
 * Runs the VIP purchase, the orders list and the notices through the app's screens while reading
 * the server side from BackendServer. Each test builds the home screen and logs a user in through
 * PersonCenterTest's helpers. It then clicks through the Me tab or starts an activity directly.
 * Finally it checks both the views and the server's orders or notices, which the helpers read
 * inside synchronized on the server because BackendServer handles each request under that lock.
 * Payment is followed in two steps: paymentAnswer takes the activity the pay request started and
 * runs it. For a paid order, payOnServer first marks the order paid, then paidAnswer starts
 * WXPayEntryActivity with a successful PayResp.
 */
package com.mivovex.creativebutton.jobs;

import static com.mivovex.creativebutton.jobs.PersonCenterTest.home;
import static com.mivovex.creativebutton.jobs.PersonCenterTest.login;
import static com.mivovex.creativebutton.jobs.PersonCenterTest.meTab;
import static com.mivovex.creativebutton.jobs.PersonCenterTest.text;
import static com.mivovex.creativebutton.jobs.PersonCenterTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mivovex.creativebutton.AppDriver;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.model.bean.IdeaInfo;
import com.mivovex.creativebutton.model.constant.URLName;
import com.mivovex.creativebutton.presenters.net.OKClient;
import com.mivovex.creativebutton.view.activity.IdeaContentActivity;
import com.mivovex.creativebutton.view.activity.IndexActivity;
import com.mivovex.creativebutton.view.activity.NoticeListActivity;
import com.mivovex.creativebutton.view.customview.Xlistview.XListView;
import com.mivovex.creativebutton.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.backend.BackendServer;

/**
 * What the user buys and is told: the VIP page and WeChat payment, the orders list and the
 * notices.
 */
@RunWith(RobolectricTestRunner.class)
public class VipAndOrdersTest {

    @Test
    public void upgradingToVipGoesThroughWeChatWhichDoesNotPaySoTheUserStaysNonVip() {
        IndexActivity home = home();
        BackendServer.User user = AppDriver.backend().userByMobile(login(home));
        meTab(home).findViewById(R.id.rl_personal_vip).performClick();
        Activity vip = AppDriver.next(home);
        until(() -> text(vip, R.id.tv_vip_price).length() > 0);
        assertEquals("98元/年", text(vip, R.id.tv_vip_price));

        vip.findViewById(R.id.tv_upgrade_to_vip).performClick();
        Activity result = paymentAnswer();

        assertEquals(result.getString(R.string.pay_failed), text(result, R.id.tv_pay_result));
        assertEquals(View.VISIBLE, result.findViewById(R.id.ll_pay_failed).getVisibility());
        assertTrue(result.findViewById(R.id.tv_repay).isShown());
        assertEquals(View.GONE, result.findViewById(R.id.tv_done).getVisibility());
        // BackendServer.newOrder records the order (type 2 single VIP, status 1 created) as soon
        // as the app asks for the pay request, and nothing here pays it, so vip() stays false and
        // the avatar badge stays hidden.
        List<BackendServer.Order> orders = orders(user);
        assertEquals(1, orders.size());
        assertEquals(2, orders.get(0).type);
        assertEquals(1, orders.get(0).status);
        assertFalse(user.isSingleVip || user.isVip);
        assertEquals(View.GONE, meTab(home).findViewById(R.id.iv_avatar_vip_icon).getVisibility());
    }

    @Test
    public void anOrderPaidOnTheServerShowsTheSuccessPageAndMakesTheUserVip() {
        IndexActivity home = home();
        BackendServer.User user = AppDriver.backend().userByMobile(login(home));
        meTab(home).findViewById(R.id.rl_personal_vip).performClick();
        AppDriver.<Activity>next(home).findViewById(R.id.tv_upgrade_to_vip).performClick();
        paymentAnswer();
        BackendServer.Order order = orders(user).get(0);

        // The order must be paid on the server before the answer arrives, since paidAnswer waits
        // until the result screen reads success.
        payOnServer(order);
        Activity result = paidAnswer(home, order);

        assertEquals(result.getString(R.string.pay_success_desc_single), text(result, R.id.tv_pay_result_desc));
        assertEquals(View.VISIBLE, result.findViewById(R.id.tv_done).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.ll_pay_failed).getVisibility());
        assertTrue(user.isSingleVip);
        until(() -> home.getCurrentUser().isSingleVip()); // the page refreshes the user after showing the success
        assertTrue(home.getCurrentUser().isSingleVip());
    }

    @Test
    public void theIdeaPackageButtonOfTheReadingQuotaPageOrdersAPackageThatStaysUnpaid() {
        IndexActivity home = home();
        BackendServer.User user = AppDriver.backend().userByMobile(login(home));
        // the reading page as the idea tab opens it once today's quota is used up
        Activity reading = AppDriver.start(new Intent(home, IdeaContentActivity.class)
                .putExtra("idea_list", new ArrayList<IdeaInfo>()).putExtra("today_read_count", 36)
                .putExtra("today_remain_count", 0).putExtra("show_loading", false));
        // The extras describe a spent day: 36 read, equal to BackendServer.FREE_READS, and none
        // remaining; the click leads to the same WeChat pay request as the VIP upgrade.
        reading.findViewById(R.id.tv_buy_charge_bag).performClick();
        Activity result = paymentAnswer();

        assertEquals(result.getString(R.string.pay_failed), text(result, R.id.tv_pay_result));
        List<BackendServer.Order> orders = orders(user);
        assertEquals(1, orders.size());
        // Type 1 is an idea package; left at status 1, it is not counted by packages(), so the
        // reading quota does not grow.
        assertEquals(1, orders.get(0).type);
        assertEquals(1, orders.get(0).status);
    }

    @Test
    public void theUsersOrdersAreListedPageByPage() {
        IndexActivity home = home();
        BackendServer.User user = AppDriver.backend().userByMobile(login(home));
        for (int i = 0; i < 12; i++) {
            // 1 + i % 2 alternates the type as 1, 2, 1, 2 …, six of each; the answers are ignored
            // and the next line waits until all twelve exist on the server.
            OKClient.getInstance().postRequest(URLName.getAddOrderApiUrl(1 + i % 2), "", home, PersonCenterTest.IGNORE);
        }
        until(() -> orders(user).size() == 12);

        meTab(home).findViewById(R.id.rl_personal_charge_bag).performClick();
        Activity list = AppDriver.next(home);
        ListView orders = list.findViewById(R.id.lv_order_list);
        // The list receives pages of 10, so 10 of the 12 orders come first, 2 on the second page
        // and none on a third.
        until(() -> rows(orders) == 10);
        View first = ((HeaderViewListAdapter) orders.getAdapter()).getWrappedAdapter().getView(0, null, orders);
        // Orders come newest first (created, then id, descending), but the twelve requests may
        // reach the server in any order, so the first row can be either type: 点子套餐 is type 1 and
        // 个人会员 is type 2, as newOrder names them.
        assertTrue(text(first, R.id.tv_order_name).equals("点子套餐") || text(first, R.id.tv_order_name).equals("个人会员"));

        loadMore(orders);
        until(() -> rows(orders) == 12);
        loadMore(orders);
        // Page 3 skips 20 of 12 orders and gets an empty DataList, which the list answers with
        // this toast instead of new rows.
        until(() -> "已经到最后了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, rows(orders));
    }

    @Test
    public void withoutOrdersTheListShowsTheEmptyHint() {
        IndexActivity home = home();
        login(home);
        meTab(home).findViewById(R.id.rl_personal_charge_bag).performClick();
        Activity list = AppDriver.next(home);
        ListView orders = list.findViewById(R.id.lv_order_list);
        // A new user has no orders, so the single row is the adapter's empty-hint item.
        until(() -> rows(orders) == 1);

        View only = ((HeaderViewListAdapter) orders.getAdapter()).getWrappedAdapter().getView(0, null, orders);
        assertEquals(list.getString(R.string.package_empty_hint), text(only, R.id.tv_data_empty_desc));
    }

    @Test
    public void theNoticeTabShowsTheUnreadBadgeAndTheNoticesPageFromTheServer() throws Exception {
        IndexActivity home = home();
        login(home); // a new user is welcomed with a notice
        // choosing a tab asks for the unread count, which the home screen's timer shows
        until(() -> {
            // Selecting the tab again on every poll repeats the unread-count request until the
            // badge shows.
            meTab(home);
            return home.findViewById(R.id.notice_num).isShown();
        });
        // The only unread notice is the welcome one that newUser adds with type 1, which
        // noticeCounts reports as Count 1.
        assertEquals("1", text(home, R.id.notice_num));

        home.findViewById(R.id.notice).performClick();
        AppDriver.settle();
        WebView page = home.getSupportFragmentManager().findFragmentByTag("notice").getView().findViewById(R.id.web);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(AppDriver.backend().root() + "my/notices.aspx", url);
        // Replays the page request with the extra headers the WebView was given.
        // BackendServer.myPage answers a 请先登录 page when no valid bearer token comes with the
        // request, so finding the welcome text proves the headers carry the user's session.
        URLConnection served = new URL(url).openConnection();
        for (Map.Entry<String, String> header : shadowOf(page).getLastAdditionalHttpHeaders().entrySet()) {
            if (header.getValue() != null) {
                served.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        try (InputStream in = served.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("欢迎来到创意按钮"));
        }
    }

    @Test
    public void theNoticeListOfOneTypeShowsTheNoticesAndMarksThemReadOnTheServer() {
        IndexActivity home = home();
        BackendServer.User user = AppDriver.backend().userByMobile(login(home));
        Activity list = AppDriver.start(new Intent(home, NoticeListActivity.class).putExtra("noticeType", 1));
        ListView notices = list.findViewById(R.id.listview);
        // The list reports what it shows through api/Notices/MarkRead, so unread reaching 0 means
        // the list has loaded and answered back.
        until(() -> unread(user) == 0);

        // For a new user, type 1 holds only the welcome notice.
        assertEquals(1, rows(notices));
        View row = ((HeaderViewListAdapter) notices.getAdapter()).getWrappedAdapter().getView(0, null, notices);
        assertEquals("欢迎来到创意按钮，开始你的第一个点子吧。", text(row, R.id.tv_content));
        assertEquals("通知", text(list, R.id.tv_page_title));
    }

    @Test
    public void aNoticeListFirstEmptyShowsTheNoticeThatArrivesAfterAPull() {
        IndexActivity home = home();
        BackendServer.User user = AppDriver.backend().userByMobile(login(home));
        // Type 3 is replies; a new user has none, so the list first shows its empty hint.
        Activity list = AppDriver.start(new Intent(home, NoticeListActivity.class).putExtra("noticeType", 3));
        ListView notices = list.findViewById(R.id.listview);
        until(() -> rows(notices) == 1);
        View hint = ((HeaderViewListAdapter) notices.getAdapter()).getWrappedAdapter().getView(0, null, notices);
        assertNotNull(hint.findViewById(R.id.tv_data_empty_desc)); // the empty hint is shown

        BackendServer.Notice reply = new BackendServer.Notice();
        // Added straight to the server's list under its lock, without going through comment(), so
        // no post or suggestion has to exist.
        synchronized (AppDriver.backend()) {
            // The id is derived from the user's id, so each test user gets its own.
            reply.id = 900000 + user.id;
            reply.userId = user.id;
            reply.type = 3;
            reply.fromUserId = 2;
            reply.content = "设计师小王 回复了你：好主意";
            reply.time = System.currentTimeMillis();
            AppDriver.backend().notices.add(reply);
        }
        ((XListView.IXListViewListener) list).onRefresh(); // what pulling the list down does
        // read turns true once the refreshed list has loaded this notice and marked it read.
        until(() -> reply.read);
        AppDriver.run(500);

        assertEquals("设计师小王 回复了你：好主意", text(list, R.id.tv_content));
    }

    // ---- helpers ----

    /** Makes the user a VIP for a year on the server (TodayRemainCount -1), as only a test may. */
    static void makeVipOnServer(int userId) {
        synchronized (AppDriver.backend()) {
            BackendServer.User user = AppDriver.backend().users.get(userId);
            // isVip alone makes vip() true, so left() returns -1; the dates only fill VipStart and
            // VipEnd in the top-level user JSON.
            user.isVip = true;
            user.vipStart = LocalDate.now().toString();
            user.vipEnd = LocalDate.now().plusYears(1).toString();
        }
    }

    /** Pays the order on the server, as only a test may: a single-VIP order makes its user a single VIP for a year. */
    static void payOnServer(BackendServer.Order order) {
        synchronized (AppDriver.backend()) {
            // Status 2 is what packages() and orderJson treat as paid; paidAt starts the
            // PackageIdeaHours window of a type 1 package.
            order.status = 2;
            order.paidAt = order.updated = System.currentTimeMillis();
            // Only a single-VIP order changes the user: vip() needs singleVipEnd not before today,
            // and a year ahead keeps it true.
            if (order.type == 2) {
                BackendServer.User user = AppDriver.backend().users.get(order.userId);
                user.isSingleVip = true;
                user.singleVipStart = LocalDate.now().toString();
                user.singleVipEnd = LocalDate.now().plusYears(1).toString();
            }
        }
    }

    /** WeChat's answer for an order the test paid on the server: shows the pay-result screen once it says success. */
    static Activity paidAnswer(Activity from, BackendServer.Order order) {
        PayResp paid = new PayResp();
        // errCode 0 is the WeChat SDK's success code; extData carries the order type, e.g. "2" for
        // single VIP, and prepayId ties the answer to the order.
        paid.errCode = 0;
        paid.prepayId = order.prepayId;
        paid.extData = String.valueOf(order.type);
        Bundle answer = new Bundle();
        // toBundle writes the response fields into the extras, the form in which the SDK passes
        // responses inside an Intent.
        paid.toBundle(answer);
        Activity result = AppDriver.start(new Intent(from, WXPayEntryActivity.class).putExtras(answer));
        until(() -> text(result, R.id.tv_pay_result).equals(result.getString(R.string.pay_succeed)));
        return result;
    }

    static int unread(BackendServer.User user) {
        synchronized (AppDriver.backend()) {
            int n = 0;
            for (BackendServer.Notice notice : AppDriver.backend().notices) {
                // Counts this user's notices still unread on the server, read under the same lock
                // the requests use.
                n += notice.userId == user.id && !notice.read ? 1 : 0;
            }
            return n;
        }
    }

    /** The rows the list's own adapter holds (without the pull header and the "more" footer). */
    static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Taps the list's "more" footer. */
    static void loadMore(ListView list) {
        // The full adapter ends with the footer, so its last position is the "more" view; with 10
        // rows plus header and footer, that is position 11.
        ListAdapter all = list.getAdapter();
        ((ViewGroup) all.getView(all.getCount() - 1, null, list)).getChildAt(0).performClick();
        AppDriver.settle();
    }

    /** Waits for WeChat (the stand-in) to answer the pay request and shows the screen it opens. */
    static Activity paymentAnswer() {
        // peek leaves the Intent queued; getNextStartedActivity then takes it, so a later call
        // does not see the same Intent again.
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(answer);
        Activity result = AppDriver.start(answer);
        // Waits until the result text is filled and no longer reads 支付结果, so the page has settled
        // on an outcome.
        until(() -> text(result, R.id.tv_pay_result).length() > 0
                && !text(result, R.id.tv_pay_result).equals("支付结果"));
        return result;
    }

    static List<BackendServer.Order> orders(BackendServer.User user) {
        synchronized (AppDriver.backend()) {
            // A fresh list of the user's orders in server order; the Order objects themselves stay
            // shared with the server.
            List<BackendServer.Order> mine = new ArrayList<BackendServer.Order>();
            for (BackendServer.Order o : AppDriver.backend().orders) {
                if (o.userId == user.id) {
                    mine.add(o);
                }
            }
            return mine;
        }
    }
}
