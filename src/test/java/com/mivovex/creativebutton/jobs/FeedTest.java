/*
 * Robolectric tests that run the app through AppDriver against its backend replacement. Each test
 * seeds the backend's collections directly while holding its monitor, taps the app's views and
 * then checks what the screens show and what the backend recorded. AppDriver starts that backend
 * once and reuses it, so data from earlier tests stays. For that reason tests make new users,
 * mobiles and words with Random and compare against the newest posts. The helpers at the bottom
 * are package-visible for other tests: index walks the splash and guide to the home screen, row
 * scrolls a list position into view, and login signs a fresh user in by SMS code.
 */
package com.mivovex.creativebutton.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivovex.creativebutton.AppDriver;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.library.browsepictures.ImageDetailActivity;
import com.mivovex.creativebutton.model.constant.URLName;
import com.mivovex.creativebutton.presenters.net.HttpEngine;
import com.mivovex.creativebutton.presenters.net.OKClient;
import com.mivovex.creativebutton.util.SysApplication;
import com.mivovex.creativebutton.view.activity.DetailsActivity;
import com.mivovex.creativebutton.view.activity.FindUserActivity;
import com.mivovex.creativebutton.view.activity.IndexActivity;
import com.mivovex.creativebutton.view.activity.LoginActivity;
import com.mivovex.creativebutton.view.activity.RedirectActivity;
import com.mivovex.creativebutton.view.activity.UserInfoActivity;
import com.mivovex.creativebutton.view.activity.UserProfileActivity;
import com.mivovex.creativebutton.view.customview.ScollingTricks.PagerSlidingTabStrip;
import com.mivovex.creativebutton.view.customview.ShareDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Request;
import okhttp3.Response;
import stubs.backend.BackendServer;

/** The feeds, posts, comments, web pages, articles, user search, profiles and mark names. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * Empties the app's list of open screens before each test, so screens from the test before are
     * not counted before AppDriver starts the first activity.
     */
    @Before
    public void clearScreens() {
        SysApplication.getInstance().findActivityList().clear();
    }

    @Test
    public void feedShowsSlidesAndNewestPostsAndPagesThroughThem() {
        RuntimeEnvironment.setQualifiers("h800dp"); // a phone tall enough to pull below the slides
        List<String> mine = new ArrayList<>();
        // Inserting at index 0 keeps mine newest first, the feed's order, because each later post
        // gets a larger id and time. Eleven posts are one more than the ten rows the first page
        // shows.
        for (int i = 0; i < 11; i++) mine.add(0, post(4, "page post " + i).remark);
        IndexActivity index = tab(index(), R.id.button_zoom);
        ListView list = index.findViewById(R.id.listview);

        // Position 0 is the pull-to-refresh header, so the slide row is at 1 and the first post at
        // 2.
        ViewPager slides = row(list, 1).findViewById(R.id.item_breif_silid_viewpager);
        assertEquals(3, slides.getAdapter().getCount());
        assertEquals(mine.subList(0, 10), remarks(list));

        // The footer tap loads the next page, whose first row is the eleventh post; older backend
        // posts follow it, hence the subList.
        footer(list).performClick();
        AppDriver.settle();
        assertEquals(mine, remarks(list).subList(0, 11));

        String newest = post(4, "after refresh").remark;
        // The refresh replaces the loaded pages with page one: the new post, then the first nine
        // of mine, ten rows in all.
        pull(list);
        List<String> page1 = remarks(list);
        assertEquals(10, page1.size());
        assertEquals(newest, page1.get(0));
        assertEquals(mine.subList(0, 9), page1.subList(1, 10));
    }

    @Test
    public void loadingPastTheLastPageSaysSoAndKeepsTheRows() {
        IndexActivity index = tab(index(), R.id.button_zoom);
        ListView list = index.findViewById(R.id.listview);
        String toast = null;
        // At most 30 footer taps, 600 ms of app time apart, until a toast appears; each tap loads
        // one more page.
        for (int i = 0; i < 30 && toast == null; i++) {
            AppDriver.run(600);
            footer(list).performClick();
            AppDriver.settle();
            toast = ShadowToast.getTextOfLatestToast();
        }
        assertEquals("已经到最后了", toast);
        List<String> all = remarks(list);
        // Every post the backend holds is on screen once, with none lost or doubled across pages.
        synchronized (backend()) {
            assertEquals(backend().posts.size(), all.size());
        }
        // A post these tests never create, so the list reached the backend's own data.
        assertTrue(all.contains("清晨咖啡海报，一张图一句话。"));
    }

    @Test
    public void followedFeedShowsOnlyFollowedUsersPosts() {
        String mobile = login();
        BackendServer.Post theirs = post(3, "followed " + mobile);
        post(4, "not followed " + mobile);
        // Follows user 3 as the logged-in user through the app's own client; user 4 stays
        // unfollowed.
        post(URLName.getFollowApiUrl(3), "");

        IndexActivity index = tab(index(), R.id.button_zoom);
        // Tab 1 of the feed's strip is the followed feed, with its own list and login prompt.
        clickTab(index.findViewById(R.id.tabs), 1);
        ListView list = index.findViewById(R.id.follow_listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, index.findViewById(R.id.follow_login).getVisibility());
        List<String> remarks = remarks(list);
        assertEquals(theirs.remark, remarks.get(0));
        // Positions 1 to count - 2 skip the header and the footer; each post here must be by user
        // 3, whose name is 文案阿May.
        for (int p = 1; p < list.getCount() - 1; p++) {
            assertEquals("文案阿May", ((TextView) row(list, p).findViewById(R.id.breif_idea_name)).getText().toString());
        }
    }

    @Test
    public void followedFeedLoggedOutShowsTheLoginPrompt() {
        IndexActivity index = tab(index(), R.id.button_zoom);
        // No login in this test, so the followed tab hides its list and shows the prompt instead.
        clickTab(index.findViewById(R.id.tabs), 1);
        assertEquals(View.GONE, index.findViewById(R.id.follow_listview).getVisibility());
        View prompt = index.findViewById(R.id.follow_login);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        prompt.performClick();
        assertTrue(AppDriver.next(index) instanceof LoginActivity);
    }

    @Test
    public void likeInTheFeedAndUnlikeInDetails() {
        String mobile = login();
        int uid = backend().userByMobile(mobile).id;
        BackendServer.Post post = post(2, "like me " + mobile);
        IndexActivity index = tab(index(), R.id.button_zoom);
        ListView list = index.findViewById(R.id.listview);

        // Row 2 is this test's post, the newest one, because post gives it the largest time.
        TextView like = row(list, 2).findViewById(R.id.breif_idea_like);
        assertEquals("0", like.getText().toString());
        like.performClick();
        AppDriver.settle();
        assertEquals("1", like.getText().toString());
        assertEquals(R.drawable.ic_home_like_active, icon(like));
        // One like by this user, and no other like on the post at all (uid -1 counts every user).
        assertEquals(1, likes(post, uid));
        assertEquals(1, likes(post, -1));

        // Tapping the content opens the details, which must show the like made in the feed.
        row(list, 2).findViewById(R.id.breif_idea_content).performClick();
        DetailsActivity details = AppDriver.next(index);
        TextView detailLike = details.findViewById(R.id.detail_idea_like);
        assertEquals("1", detailLike.getText().toString());
        assertEquals(R.drawable.ic_home_like_active, icon(detailLike));
        detailLike.performClick();
        AppDriver.settle();
        assertEquals("0", detailLike.getText().toString());
        assertEquals(R.drawable.ic_home_like, icon(detailLike));
        // Unliking on the details screen removes the backend's only like on the post.
        assertEquals(0, likes(post, -1));
    }

    @Test
    public void likeWhileLoggedOutAsksForLoginAndChangesNothing() {
        BackendServer.Post post = post(2, "no like");
        IndexActivity index = tab(index(), R.id.button_zoom);
        TextView like = row(index.findViewById(R.id.listview), 2).findViewById(R.id.breif_idea_like);
        like.performClick();
        AppDriver.settle();
        // The tap opens the login screen and leaves both the shown count and the backend
        // untouched.
        assertTrue(AppDriver.next(index) instanceof LoginActivity);
        assertEquals("0", like.getText().toString());
        assertEquals(0, likes(post, -1));
    }

    @Test
    public void shareOpensTheDialogAndCountsOnTheServer() {
        login();
        BackendServer.Post post = post(3, "share me");
        IndexActivity index = tab(index(), R.id.button_zoom);
        TextView share = row(index.findViewById(R.id.listview), 2).findViewById(R.id.breif_idea_share);
        assertEquals("0", share.getText().toString());
        share.performClick();
        AppDriver.settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Opening the dialog already counts the share, both on the row and as one backend record
        // for this post.
        assertEquals("1", share.getText().toString());
        synchronized (backend()) {
            assertEquals(1, backend().shares.stream().filter(s -> s.entityId == post.id && s.entityType == post.type).count());
        }
    }

    @Test
    public void detailsShowTheWholePostAndAPictureOpensAtThatPicture() {
        // The random number makes the remark unique across runs of the shared backend; two images
        // make a grid of two.
        BackendServer.Post post = post(2, "details " + new Random().nextInt(), "img/work1.png", "img/work2.png");
        comment(1, post, "好看的作品");
        IndexActivity index = tab(index(), R.id.button_zoom);
        row(index.findViewById(R.id.listview), 2).findViewById(R.id.breif_idea_content).performClick();
        DetailsActivity details = AppDriver.next(index);

        List<String> texts = AppDriver.texts(details.getWindow().getDecorView());
        // The whole text list goes in the message, so a failure shows what the screen held.
        assertTrue(texts.toString(), texts.contains("设计师小王"));
        assertTrue(texts.contains("用画面讲故事"));
        assertTrue(texts.contains(post.remark));
        assertTrue(texts.contains("咖啡"));
        assertTrue(texts.contains("好看的作品"));
        assertTrue(texts.contains("创意达人"));
        synchronized (backend()) {
            // The idea text appears between the quote marks and spaces shown here.
            assertTrue(texts.contains("“ " + backend().ideas.get(post.ideaId).content + " ”"));
        }

        ViewGroup grid = details.findViewById(R.id.detail_idea_images);
        assertEquals(2, grid.getChildCount());
        // Taps the second picture, index 1, of the two.
        grid.getChildAt(1).findViewById(R.id.item_idea_product_images_iv).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The intent was already taken with getNextStartedActivity, so AppDriver.next would find
        // nothing; it is started directly.
        ImageDetailActivity pictures = AppDriver.start(intent);
        ViewPager pager = pictures.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The screen receives absolute URLs: the backend's root plus the post's relative image
        // path.
        assertEquals(backend().root() + "img/work2.png", intent.getStringArrayListExtra("ImageUrlList").get(1));
    }

    @Test
    public void commentAndReplyAppearAfterTheReload() {
        String mobile = login();
        int uid = backend().userByMobile(mobile).id;
        BackendServer.Post post = post(2, "comment " + mobile);
        // A comment by user 3 exists before the screen opens, so the new one comes second.
        comment(3, post, "先来一条");
        IndexActivity index = tab(index(), R.id.button_zoom);
        row(index.findViewById(R.id.listview), 2).findViewById(R.id.breif_idea_comment).performClick();
        DetailsActivity details = AppDriver.next(index);

        send(details, "第一条评论");
        // substring(7) keeps the last four digits of the eleven-digit mobile; 13712345678 gives
        // 用户5678.
        assertEquals(List.of("文案阿May", "先来一条", "用户" + mobile.substring(7), "第一条评论"), comments(details));
        assertEquals("2", ((TextView) details.findViewById(R.id.detail_idea_comment)).getText().toString());

        // Tapping a comment's text makes the next send a reply to that comment's author.
        row(details.findViewById(R.id.detail_comment_list), 0).findViewById(R.id.detail_comment_content).performClick();
        assertEquals("回复文案阿May：", ((EditText) details.findViewById(R.id.detail_reply_et)).getHint().toString());
        // Without this pause the second send tap would fall within 500 ms of the first and be
        // ignored.
        pause();
        send(details, "谢谢");
        // Two comments make four entries, so the reply's name and text are entries 4 and 5, and
        // the name reads "<replier> 回复 <author>".
        assertEquals(List.of("用户" + mobile.substring(7) + " 回复 文案阿May", "谢谢"), comments(details).subList(4, 6));
        synchronized (backend()) {
            BackendServer.Mark reply = backend().comments.get(backend().comments.size() - 1);
            // The reply is the backend's last comment: from this user, to user 3, on this post,
            // with the typed text.
            assertEquals(List.of(uid, 3, post.id, "谢谢"), List.of(reply.userId, reply.toUserId, reply.entityId, reply.content));
        }
    }

    @Test
    public void anEmptyCommentIsRefusedByTheScreen() {
        login();
        BackendServer.Post post = post(2, "empty comment");
        DetailsActivity details = details(post);
        // Spaces only count as empty: a toast, and nothing is stored for the post.
        send(details, "   ");
        assertEquals(details.getString(R.string.reply_require_content), ShadowToast.getTextOfLatestToast());
        synchronized (backend()) {
            assertFalse(backend().comments.stream().anyMatch(c -> c.entityId == post.id && c.entityType == post.type));
        }
    }

    @Test
    public void productTagAndSlideOpenServedPagesWithTheAuthorization() throws Exception {
        login();
        post(3, "web pages");
        IndexActivity index = tab(index(), R.id.button_zoom);
        ListView list = index.findViewById(R.id.listview);

        // The product tag of the newest post opens a page in the app's web screen; served checks
        // its header and fetches it.
        row(list, 2).findViewById(R.id.breif_idea_product).performClick();
        RedirectActivity product = AppDriver.next(index);
        String page = served(product);
        assertTrue(page, page.contains("<title>咖啡的点子</title>"));

        View slides = row(list, 1).findViewById(R.id.item_breif_silid_viewpager);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart is a tap, not a swipe, so the slide opens
        // its own page.
        slides.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        slides.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        RedirectActivity slide = AppDriver.next(index);
        assertTrue(served(slide).contains("<title>每天36个免费点子</title>"));
    }

    @Test
    public void theProductTagsPageShowsNoGeneratedIdeaOnceTheDaysQuotaIsUsedUp() throws Exception {
        int uid = backend().userByMobile(login()).id;
        post(3, "at quota");
        synchronized (backend()) {
            // Marks the first FREE_READS ideas of set 101 as read today; the key is the user id, a
            // bar and today's date.
            backend().reads.put(uid + "|" + LocalDate.now(), new HashSet<>(backend().ideaSets.get("101").subList(0, BackendServer.FREE_READS)));
        }
        IndexActivity index = tab(index(), R.id.button_zoom);
        row(index.findViewById(R.id.listview), 2).findViewById(R.id.breif_idea_product).performClick();
        String page = served(AppDriver.next(index));
        synchronized (backend()) {
            // An idea used by some post may appear on the page through that post; any other idea
            // of the set must be absent.
            for (int id : backend().ideaSets.get("101")) {
                boolean posted = backend().posts.values().stream().anyMatch(p -> p.ideaId == id);
                assertTrue(posted || !page.contains(backend().ideas.get(id).content));
            }
        }
    }

    @Test
    public void articleTabsListByTypeAndAnArticleOpensItsPage() throws Exception {
        IndexActivity index = tab(index(), R.id.suggest);
        ListView guides = index.findViewById(R.id.strategy_listview);
        // The guide tab is the one shown first on the suggest screen.
        assertEquals(List.of("新手指南：第一次生成点子", "新手指南：自定义生成", "新手指南：收藏与晒作品"), titles(guides));
        clickTab(index.findViewById(R.id.tabs), 1);
        ListView famous = index.findViewById(R.id.higher_listview);
        assertEquals(List.of("广告大师的十条建议", "一句文案卖出一万杯咖啡", "从生活里找灵感"), titles(famous));

        // All three articles fit on one page, so loading more shows the end toast and adds
        // nothing.
        footer(famous).performClick();
        AppDriver.settle();
        assertEquals("已经到最后了", ShadowToast.getTextOfLatestToast());
        assertEquals(3, titles(famous).size());

        // Position 2 is the second article, because position 0 is the header; titles reads from
        // position 1.
        famous.performItemClick(row(famous, 2), 2, 0);
        RedirectActivity article = AppDriver.next(index);
        assertTrue(served(article).contains("<title>一句文案卖出一万杯咖啡</title>"));
    }

    @Test
    public void searchFindsUsersPageByPageAndOpensAProfile() {
        // A random word keeps these users apart from the users earlier tests added.
        String word = "搜" + new Random().nextInt(100000);
        users(word, 16);
        IndexActivity index = tab(index(), R.id.button_zoom);
        index.findViewById(R.id.main_seach).performClick();
        FindUserActivity find = AppDriver.next(index);
        ListView list = find.findViewById(R.id.find_user_list);

        ((EditText) find.findViewById(R.id.find_user_et)).setText(word);
        find.findViewById(R.id.find_user_image).performClick();
        AppDriver.settle();
        // Search lists start at position 0, with no header, so row 15 below is the sixteenth user,
        // 号15.
        assertEquals(16, list.getCount()); // 15 and the footer
        footer(list).performClick();
        AppDriver.settle();
        assertEquals(17, list.getCount());
        assertEquals(word + "号15", ((TextView) row(list, 15).findViewById(R.id.find_user_name)).getText().toString());

        list.performItemClick(row(list, 3), 3, 0);
        UserProfileActivity profile = AppDriver.next(find);
        assertEquals(word + "号3", ((TextView) profile.findViewById(R.id.ll_profile_header).findViewById(R.id.tv_user_name)).getText().toString());
    }

    @Test
    public void aSearchMadeWhileAPageLoadsShowsTheNewKeywordsUsersAlone() {
        String word = "搜" + new Random().nextInt(100000), other = "寻" + new Random().nextInt(100000);
        // 16 users with the first word make two pages; the other word matches one user.
        users(word, 16); // two pages
        users(other, 1);
        FindUserActivity find = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), FindUserActivity.class));
        ListView list = find.findViewById(R.id.find_user_list);
        EditText keyword = find.findViewById(R.id.find_user_et);
        keyword.setText(word);
        find.findViewById(R.id.find_user_image).performClick();
        AppDriver.settle();
        assertEquals(16, list.getCount()); // 15 and the footer
        View shownRow = row(list, 2);
        // Keeps the footer tap below from falling within 500 ms of the search tap.
        pause();

        synchronized (backend()) { // the server answers the load-more only after the new search
            footer(list).performClick();
            keyword.setText(other);
            find.findViewById(R.id.find_user_image).performClick();
            long now = SystemClock.uptimeMillis(); // a finger on the emptied list, on a row shown before
            // The touch goes to where a row was shown before the new search emptied the list.
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, shownRow.getTop() + 10, 0));
        }
        AppDriver.settle();
        // Nothing from the first word's second page may be mixed in once both answers arrive.
        assertEquals(2, list.getCount()); // the other word's one user and the footer
        assertEquals(other + "号0", ((TextView) row(list, 0).findViewById(R.id.find_user_name)).getText().toString());
    }

    @Test
    public void searchRefusesAnEmptyKeywordAndSaysWhenNobodyMatches() {
        FindUserActivity find = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), FindUserActivity.class));
        // No keyword typed, so the screen refuses with a toast before any request.
        find.findViewById(R.id.find_user_image).performClick();
        AppDriver.settle();
        assertEquals(find.getString(R.string.find_user_require), ShadowToast.getTextOfLatestToast());

        // A fresh screen, so the first attempt's state does not carry over.
        find = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), FindUserActivity.class));
        ((EditText) find.findViewById(R.id.find_user_et)).setText("无此人zz");
        find.findViewById(R.id.find_user_image).performClick();
        AppDriver.settle();
        TextView hint = find.findViewById(R.id.find_no_user_hint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(find.getString(R.string.find_no_user_hint, "无此人zz"), hint.getText().toString());
        assertEquals(View.GONE, find.findViewById(R.id.find_user_list).getVisibility());
    }

    @Test
    public void followAndUnfollowChangeListsAndCountsOnBothSides() {
        String mobile = login();
        String me = "用户" + mobile.substring(7);
        IndexActivity index = tab(index(), R.id.button_zoom);
        UserProfileActivity creator = profile(index, "创意达人");
        // lists gives the followed list first and the follower list second; the counts on the tabs
        // are kept to check they stay.
        ListView followed = lists(creator).get(0), followers = lists(creator).get(1);
        String creatorCounts = tabTexts(creator).toString();

        View wang = userRow(followed, "设计师小王");
        // User 2, 设计师小王, is in the creator's followed list, and this new user does not follow him
        // yet.
        assertEquals(R.drawable.ic_follow, followIcon(wang));
        int wangFollowers;
        synchronized (backend()) {
            wangFollowers = (int) backend().follows.stream().filter(f -> f.entityId == 2).count();
        }
        wang.findViewById(R.id.btn_follow).performClick();
        AppDriver.settle();
        assertEquals(R.drawable.ic_followed, followIcon(userRow(followed, "设计师小王")));
        // He is in both of the creator's lists, and both rows show the new state.
        assertEquals(R.drawable.ic_followed, followIcon(userRow(followers, "设计师小王")));
        // This user following someone else leaves the creator's own counts as they were.
        assertEquals(creatorCounts, tabTexts(creator).toString());

        userRow(followed, "设计师小王").findViewById(R.id.iv_user_avatar).performClick();
        UserProfileActivity wangProfile = AppDriver.next(creator);
        // The count taken before the follow, plus this user.
        assertEquals("粉丝 " + (wangFollowers + 1), tabTexts(wangProfile).get(1));
        assertTrue(users(lists(wangProfile).get(1)).contains(me));

        UserProfileActivity mine = profile(index, me);
        // The new user follows one and has no followers.
        assertEquals(List.of("关注 1", "粉丝 0"), tabTexts(mine));
        ListView myFollowed = lists(mine).get(0);
        userRow(myFollowed, "设计师小王").findViewById(R.id.btn_follow).performClick();
        AppDriver.settle();
        // Unfollowing from one's own list turns the button to ic_refollow, drops the count to 0
        // and restores the backend's follower count.
        assertEquals(R.drawable.ic_refollow, followIcon(userRow(myFollowed, "设计师小王")));
        assertEquals("关注 0", tabTexts(mine).get(0));
        synchronized (backend()) {
            assertEquals(wangFollowers, backend().follows.stream().filter(f -> f.entityId == 2).count());
        }
    }

    @Test
    public void markNameIsSetFromTheAuthorsProfileAndShownThereAndInTheLists() {
        String mobile = login();
        int uid = backend().userByMobile(mobile).id;
        // Follows user 2 first, so that he also appears in this user's followed list later.
        post(URLName.getFollowApiUrl(2), "");
        BackendServer.Post post = post(2, "mark name " + mobile);
        IndexActivity index = tab(index(), R.id.button_zoom);
        ListView feed = index.findViewById(R.id.listview);
        assertEquals("设计师小王", ((TextView) row(feed, 2).findViewById(R.id.breif_idea_name)).getText().toString());

        row(feed, 2).findViewById(R.id.iv_user_avatar).performClick();
        UserProfileActivity wang = AppDriver.next(index);
        TextView name = wang.findViewById(R.id.ll_profile_header).findViewById(R.id.tv_user_name);
        // The profile fills its name from the network, so the test waits for it.
        until(() -> name.getText().toString().equals("设计师小王"));
        name.performClick();
        UserInfoActivity mark = AppDriver.next(wang);
        assertEquals("备注信息", ((TextView) mark.findViewById(R.id.tv_page_title)).getText().toString());
        EditText markName = mark.findViewById(R.id.et_mark_name);
        assertEquals("", markName.getText().toString());
        // Saving with an empty mark name shows the hint and keeps the screen open.
        mark.findViewById(R.id.tv_page_action).performClick();
        assertEquals(mark.getString(R.string.markname_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(mark.isFinishing());

        markName.setText("小王同学");
        mark.findViewById(R.id.tv_page_action).performClick();
        AppDriver.run(300);
        assertTrue(mark.isFinishing());
        synchronized (backend()) {
            // The backend keys mark names as viewer id, colon, target id.
            assertEquals("小王同学", backend().markNames.get(uid + ":2"));
        }
        until(() -> name.getText().toString().equals("小王同学"));
        // The feed shows the mark name on the newest post, without a reload here.
        assertEquals(post.remark, remarks(feed).get(0));
        assertEquals("小王同学", ((TextView) row(feed, 2).findViewById(R.id.breif_idea_name)).getText().toString());

        UserProfileActivity mine = profile(index, "用户" + mobile.substring(7));
        // The followed list of one's own profile shows the mark name too.
        assertEquals(List.of("小王同学"), users(lists(mine).get(0)));
        TextView myName = mine.findViewById(R.id.ll_profile_header).findViewById(R.id.tv_user_name);
        until(() -> myName.getText().length() > 0);
        while (shadowOf(mine).getNextStartedActivity() != null) ; // the login's binding offer is not taken
        myName.performClick(); // one's own profile has no mark name
        assertNull(AppDriver.next(mine));
    }

    @Test
    public void markNameShowsTheServersRefusal() {
        login();
        // User 99999 is taken as absent from the backend, so the server refuses the save.
        UserInfoActivity mark = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)
                .putExtra("userId", 99999).putExtra("markName", "").putExtra("avatar", ""));
        ((EditText) mark.findViewById(R.id.et_mark_name)).setText("没有这个人");
        mark.findViewById(R.id.tv_page_action).performClick();
        AppDriver.run(300);
        // The server's message is shown as it is, and the screen stays open for another try.
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(mark.isFinishing());
    }

    // ---- helpers, also used by IndexTabsTest ----

    static BackendServer backend() {
        return AppDriver.backend();
    }

    /** From the launcher through the splash and the guide to the home screen. */
    static IndexActivity index() {
        // 2100 ms on the app's clock is enough for the splash to hand on, as LaunchTest checks.
        Activity splash = AppDriver.launch();
        AppDriver.run(2100);
        Activity guide = AppDriver.next(splash);
        ViewPager pager = guide.findViewById(R.id.viewpage);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The guide's last page has a clickable child, and clicking it starts the home screen.
            if (pager.getChildAt(i).hasOnClickListeners()) pager.getChildAt(i).performClick();
        }
        return AppDriver.next(guide);
    }

    static IndexActivity tab(IndexActivity index, int id) {
        // A tap on a bottom tab, then 300 ms for its content to load.
        index.findViewById(id).performClick();
        AppDriver.run(300);
        return index;
    }

    static void clickTab(PagerSlidingTabStrip strip, int position) {
        ((ViewGroup) strip.getChildAt(0)).getChildAt(position).performClick();
        AppDriver.run(300);
    }

    static DetailsActivity details(BackendServer.Post post) {
        // Opens the details screen directly by the post's id and type, without going through the
        // feed.
        return AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
                .putExtra("id", post.id).putExtra("type", post.type));
    }

    /** Name and text of every comment shown on the details screen. */
    static List<String> comments(DetailsActivity details) {
        ListView list = details.findViewById(R.id.detail_comment_list);
        List<String> texts = new ArrayList<>();
        // Each row adds two entries, the name and then the text, so row n's are at 2n and 2n + 1.
        for (int p = 0; p < list.getCount(); p++) {
            View row = row(list, p);
            texts.add(((TextView) row.findViewById(R.id.detail_comment_username)).getText().toString());
            texts.add(((TextView) row.findViewById(R.id.detail_comment_content)).getText().toString());
        }
        return texts;
    }

    /** Searches the user by name from the feed's search icon and opens the profile. */
    static UserProfileActivity profile(IndexActivity index, String name) {
        index.findViewById(R.id.main_seach).performClick();
        FindUserActivity find = AppDriver.next(index);
        ((EditText) find.findViewById(R.id.find_user_et)).setText(name);
        find.findViewById(R.id.find_user_image).performClick();
        AppDriver.settle();
        ListView list = find.findViewById(R.id.find_user_list);
        // Takes the first match, so the name should be unique in the shared backend.
        list.performItemClick(row(list, 0), 0, 0);
        return AppDriver.next(find);
    }

    /** The followed and the follower list of a profile. */
    static List<ListView> lists(UserProfileActivity profile) {
        List<ListView> lists = new ArrayList<>();
        // One list per fragment, in the order the fragment manager keeps them.
        for (android.support.v4.app.Fragment f : profile.getSupportFragmentManager().getFragments()) {
            lists.add((ListView) f.getView().findViewById(R.id.lv_follow_users));
        }
        return lists;
    }

    static List<String> tabTexts(UserProfileActivity profile) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) profile.findViewById(R.id.tabs)).getChildAt(0);
        // The first two tab titles, such as "关注 1" and "粉丝 0".
        return List.of(((TextView) tabs.getChildAt(0)).getText().toString(), ((TextView) tabs.getChildAt(1)).getText().toString());
    }

    static List<String> users(ListView list) {
        List<String> names = new ArrayList<>();
        // Starts at 1, skipping position 0, and skips rows with no name view.
        for (int p = 1; p < list.getCount(); p++) {
            TextView name = row(list, p).findViewById(R.id.tv_user_name);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    static View userRow(ListView list, String name) {
        for (int p = 1; p < list.getCount(); p++) {
            View row = row(list, p);
            TextView tv = row.findViewById(R.id.tv_user_name);
            if (tv != null && tv.getText().toString().equals(name)) return row;
        }
        // The message lists the names that were found.
        throw new AssertionError(name + " not in " + users(list));
    }

    static int followIcon(View row) {
        // Which drawable resource the follow button shows, one of ic_follow, ic_followed or
        // ic_refollow.
        return shadowOf(((ImageView) row.findViewById(R.id.btn_follow)).getDrawable()).getCreatedFromResId();
    }

    /** Logs a new user in through the login screen with a new mobile number and its SMS code. */
    static String login() {
        // "137" and eight zero-padded digits make eleven digits: nextInt 42 gives 13700000042.
        String mobile = String.format("137%08d", new Random().nextInt(100000000));
        LoginActivity login = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((TextView) login.findViewById(R.id.tv_login_mobile_txt)).setText(mobile);
        login.findViewById(R.id.login_mobile_code_btn).performClick();
        // The code is read from the backend, which stores it once the app's request for it
        // arrives.
        until(() -> backend().lastPasscode(mobile) != null);
        ((TextView) login.findViewById(R.id.tv_login_mobile_code)).setText(backend().lastPasscode(mobile));
        login.findViewById(R.id.tv_login_mobile_btn).performClick();
        // Done once the screen's current user is the backend's user for this mobile.
        until(() -> login.getCurrentUser() != null && login.getCurrentUser().getID() == backend().userByMobile(mobile).id);
        return mobile;
    }

    /** Lets the app work until the condition holds (first calls in a JVM can be slow). */
    static void until(java.util.function.BooleanSupplier condition) {
        // Up to 40 settles; the final assertion fails the test if the condition never held.
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) AppDriver.settle();
        assertTrue(condition.getAsBoolean());
    }

    /** New users named word + "号" + 0 .. count - 1. */
    static void users(String word, int count) {
        synchronized (backend()) {
            for (int i = 0; i < count; i++) {
                BackendServer.User u = new BackendServer.User();
                // Each new id is the largest existing one plus 1, so the map must not be empty.
                u.id = backend().users.keySet().stream().mapToInt(Integer::intValue).max().getAsInt() + 1;
                u.userName = word + "号" + i;
                backend().users.put(u.id, u);
            }
        }
    }

    /** A new post by the user, the newest in the feed. */
    static BackendServer.Post post(int userId, String remark, String... images) {
        synchronized (backend()) {
            BackendServer.Post p = new BackendServer.Post();
            // The new id is the largest post id plus 1.
            p.id = backend().posts.keySet().stream().mapToInt(Integer::intValue).max().getAsInt() + 1;
            p.type = 1;
            p.userId = userId;
            p.productId = 101;
            // Set 101 at id % 10: id 57 takes the idea at index 7.
            p.ideaId = backend().ideaSets.get("101").get(p.id % 10);
            p.remark = remark;
            p.images.addAll(List.of(images));
            // Adding the id keeps a later post newer even within the same millisecond.
            p.created = p.time = System.currentTimeMillis() + p.id;
            backend().posts.put(p.id, p);
            return p;
        }
    }

    static void comment(int userId, BackendServer.Post post, String content) {
        synchronized (backend()) {
            BackendServer.Mark c = new BackendServer.Mark();
            c.userId = userId;
            c.entityType = post.type;
            c.entityId = post.id;
            c.content = content;
            c.time = System.currentTimeMillis();
            backend().comments.add(c);
        }
    }

    static int likes(BackendServer.Post post, int uid) {
        synchronized (backend()) {
            // A negative uid counts likes by every user on the post.
            return (int) backend().likes.stream().filter(l -> l.entityId == post.id && l.entityType == post.type
                    && (uid < 0 || l.userId == uid)).count();
        }
    }

    /** The list row at the adapter position (header rows included), scrolled into view. */
    static View row(ListView list, int position) {
        // The selected position becomes the first one shown, and 100 ms lets the list lay it out;
        // the child index is then position minus the first visible one.
        list.setSelection(position);
        AppDriver.run(100);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static View footer(ListView list) {
        // The last adapter position is the footer; its first child is the view that takes the tap.
        ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list);
        return footer.getChildAt(0);
    }

    static List<String> remarks(ListView list) {
        List<String> remarks = new ArrayList<>();
        // Positions 1 to count - 2 skip the header and the footer; rows without a remark, such as
        // the slides, are skipped.
        for (int p = 1; p < list.getCount() - 1; p++) {
            TextView remark = row(list, p).findViewById(R.id.breif_idea_remark);
            if (remark != null) remarks.add(remark.getText().toString());
        }
        return remarks;
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // The first visible text of each row is its title.
        for (int p = 1; p < list.getCount() - 1; p++) titles.add(AppDriver.texts(row(list, p)).get(0));
        return titles;
    }

    /** Back to the top as a finger would, then a slow pull down on the first post (below the slides) and release. */
    static void pull(ListView list) {
        // Up to 50 half-height scrolls upward, until position 0 is the first one shown.
        for (int i = 0; i < 50 && list.getFirstVisiblePosition() > 0; i++) {
            list.scrollListBy(-list.getHeight() / 2);
            AppDriver.run(100);
        }
        // 20 px below the bottom of child 1, the slide row, so the slides do not take the drag.
        int y = list.getChildAt(1).getBottom() + 20;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        // Thirty moves of 10 px, 300 px in all, slow enough to be added up step by step.
        for (int d = 10; d <= 300; d += 10) list.dispatchTouchEvent(MotionEvent.obtain(t, t + d, MotionEvent.ACTION_MOVE, 100, y + d, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, y + 300, 0));
        AppDriver.run(300);
    }

    static int icon(TextView view) {
        // Index 0 of the compound drawables is the left one, the icon shown beside the count.
        return shadowOf(view.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    /** A person's pause between two taps: the app ignores a second tap on a control within 500 ms (of real time). */
    static void pause() {
        // 600 ms of real time is more than the 500 ms limit, with the app kept running meanwhile.
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < 600) AppDriver.settle();
    }

    /** Types into the reply field and sends it. */
    static void send(DetailsActivity details, String text) {
        AppDriver.run(600);
        ((EditText) details.findViewById(R.id.detail_reply_et)).setText(text);
        // 300 ms after the tap lets the comment be posted and the list reload.
        details.findViewById(R.id.detail_reply_image).performClick();
        AppDriver.run(300);
    }

    /** Checks the WebView was handed the page with the app's Authorization and returns the page the backend serves there. */
    static String served(Activity screen) throws Exception {
        WebView web = screen.findViewById(R.id.redirect_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        // The page must come from the backend, with the same Authorization the app's engine holds.
        assertTrue(url, url.startsWith(backend().root()));
        String auth = headers.get("Authorization");
        assertEquals(HttpEngine.getInstance().getAccess_Token(screen), auth);
        OKClient.getInstance();
        // Fetches the page again with that header, so the check covers what the backend really
        // serves.
        try (Response r = OKClient.okHttpClient.newCall(new Request.Builder().url(url).header("Authorization", auth).build()).execute()) {
            assertEquals(200, r.code());
            return r.body().string();
        }
    }

    /** Posts through the app's own client as the logged-in user and waits for the answer. */
    static void post(String url, String json) {
        // The callbacks cannot assign a local variable, so they write into this one-element array;
        // "ok" is the only value that passes.
        final String[] result = {null};
        OKClient.getInstance().postRequest(url, json, RuntimeEnvironment.getApplication(), new OKClient.RequestCallback() {
            public void Success(String r) { result[0] = "ok"; }
            public void MessageError(String err) { result[0] = err; }
            public void Error() { result[0] = "error"; }
            public void Invalid() { result[0] = "invalid"; }
        });
        AppDriver.settle();
        assertEquals("ok", result[0]);
    }
}
