/*
 * Drives the home screen under Robolectric against the stub backend. Each test either logs in or
 * builds the backend through FeedTest's helpers, then opens the index screen and switches tabs
 * with tab(). It then reads the shown views and compares them with what the backend holds. The
 * first test walks all five tabs; the second follows taps from feed rows into the detail and
 * profile screens and also starts the publish screen directly; the third checks the double back
 * press.
 */
package com.mivovex.creativebutton.jobs;

import static com.mivovex.creativebutton.jobs.FeedTest.backend;
import static com.mivovex.creativebutton.jobs.FeedTest.index;
import static com.mivovex.creativebutton.jobs.FeedTest.login;
import static com.mivovex.creativebutton.jobs.FeedTest.post;
import static com.mivovex.creativebutton.jobs.FeedTest.remarks;
import static com.mivovex.creativebutton.jobs.FeedTest.row;
import static com.mivovex.creativebutton.jobs.FeedTest.tab;
import static com.mivovex.creativebutton.jobs.FeedTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivovex.creativebutton.AppDriver;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.presenters.net.HttpEngine;
import com.mivovex.creativebutton.presenters.net.OKClient;
import com.mivovex.creativebutton.util.SysApplication;
import com.mivovex.creativebutton.view.activity.DetailsActivity;
import com.mivovex.creativebutton.view.activity.IndexActivity;
import com.mivovex.creativebutton.view.activity.PublishWorkActivity;
import com.mivovex.creativebutton.view.activity.UserProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;
import stubs.backend.BackendServer;

/** The home screen's five tabs and the screens opened from them. */
@RunWith(RobolectricTestRunner.class)
public class IndexTabsTest {

    @Before
    public void clearScreens() {
        // The activity list belongs to the application singleton, which outlives a single test in
        // this JVM, so it is emptied before each test.
        SysApplication.getInstance().findActivityList().clear();
    }

    @Test
    public void everyTabOpensFromTheStartAndShowsTheBackendsContent() throws Exception {
        String mobile = login();
        BackendServer.Post post = post(3, "tabs " + mobile);
        IndexActivity index = index();

        List<String> products = AppDriver.texts(index.findViewById(R.id.content));
        // These product categories must be on the first screen, which shows before any tab is
        // tapped; putting the list in the message shows what was found when one is missing.
        assertTrue(products.toString(), products.containsAll(List.of("食品饮料", "数码电子", "生活服务", "咖啡")));

        tab(index, R.id.button_zoom);
        // The post just created must be the first row of the feed, compared by its remark.
        assertEquals(post.remark, remarks(index.findViewById(R.id.listview)).get(0));

        tab(index, R.id.suggest);
        assertEquals("新手指南：第一次生成点子", titles(index.findViewById(R.id.strategy_listview)).get(0));

        tab(index, R.id.notice);
        // The notice tab shows a WebView inside the fragment tagged notice; its shadow records the
        // URL and the extra headers of the last load.
        WebView web = index.getSupportFragmentManager().findFragmentByTag("notice").getView().findViewById(R.id.web);
        String url = shadowOf(web).getLastLoadedUrl();
        String auth = shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization");
        assertEquals(backend().root() + "my/notices.aspx", url);
        // The header must carry the same access token that the app's HTTP engine holds for this
        // screen.
        assertEquals(HttpEngine.getInstance().getAccess_Token(index), auth);
        // Fetching the same URL with the same header through the app's shared OkHttp client checks
        // that the backend serves the notice page to this token; try-with-resources closes the
        // response.
        try (Response r = OKClient.okHttpClient.newCall(new Request.Builder().url(url).header("Authorization", auth).build()).execute()) {
            assertTrue(r.body().string().contains("欢迎来到创意按钮，开始你的第一个点子吧。"));
        }

        tab(index, R.id.myself);
        // The profile name is 用户 followed by the phone number from index 7 on; for an 11-digit
        // number such as 13900000042 that is 0042.
        assertEquals("用户" + mobile.substring(7), ((TextView) index.findViewById(R.id.personal_center_name)).getText().toString());
    }

    @Test
    public void screensOpenedFromTheTabsStart() {
        login();
        BackendServer.Post post = post(2, "screens", "img/work1.png");
        // tab() hands back the index it was given, so the feed tab is open on the screen used
        // below.
        IndexActivity index = tab(index(), R.id.button_zoom);
        ListView feed = index.findViewById(R.id.listview);

        // Tapping a row's text opens the detail screen, whose whole window must contain the post's
        // remark.
        row(feed, 2).findViewById(R.id.breif_idea_content).performClick();
        DetailsActivity details = AppDriver.next(index);
        assertTrue(AppDriver.texts(details.getWindow().getDecorView()).contains(post.remark));

        // Tapping the same row's avatar opens a profile screen, whose header must show the fixed
        // name checked below.
        row(feed, 2).findViewById(R.id.iv_user_avatar).performClick();
        UserProfileActivity profile = AppDriver.next(index);
        assertEquals("设计师小王", ((TextView) profile.findViewById(R.id.ll_profile_header).findViewById(R.id.tv_user_name)).getText().toString());

        PublishWorkActivity publish = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), PublishWorkActivity.class)
                .putExtra("type", post.type).putExtra("entityId", post.id));
        AppDriver.settle();
        String idea;
        // The idea is read while holding the backend's monitor, as other reads of its shared maps
        // in these tests are.
        synchronized (backend()) {
            idea = backend().ideas.get(post.ideaId).content;
        }
        // The publish text box starts filled with the content of the idea the post refers to.
        assertEquals(idea, ((EditText) publish.findViewById(R.id.et_publish_content)).getText().toString());
    }

    @Test
    public void backTwiceClosesTheAppAndTheIndexThenEndsWithoutAnError() {
        // backend() is called before the screen is built; its return value is not needed.
        backend();
        // The index is built straight through Robolectric rather than from the launcher; setup()
        // takes it through create, start and resume.
        ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
        AppDriver.settle();
        IndexActivity index = controller.get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        index.dispatchKeyEvent(back);
        assertEquals("再按一次退出创意按钮", ShadowToast.getTextOfLatestToast());
        // The first back press only shows the exit hint and the screen stays open.
        assertFalse(index.isFinishing());
        index.dispatchKeyEvent(back);
        assertTrue(index.isFinishing());
        // Running the rest of the lifecycle after finishing is what the test's name checks:
        // destroy must end without throwing.
        controller.pause().stop().destroy();
    }
}
