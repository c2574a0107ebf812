/*
 * Checks the per-user daily read allowance kept by Tokentime. Each test launches the app and logs
 * a user in through IdeasTest.login. It then moves the counts with the sync and update calls and
 * reads back the local remaining count, the cached user's own count, and whether reading may go
 * on. Before any login, asking to read sends the user to the login screen.
 */
package com.mivovex.creativebutton.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mivovex.creativebutton.AppDriver;
import com.mivovex.creativebutton.model.bean.UserInfo;
import com.mivovex.creativebutton.util.SharedpreferencesUtils;
import com.mivovex.creativebutton.util.SysApplication;
import com.mivovex.creativebutton.util.Tokentime;
import com.mivovex.creativebutton.view.activity.BaseActivity;
import com.mivovex.creativebutton.view.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The daily read quota of util.Tokentime that the idea reader and the product list rest on. */
@RunWith(RobolectricTestRunner.class)
public class ReadQuotaTest {

    private BaseActivity activity;

    @Before
    public void startApp() {
        // The app-wide activity list outlives a single test, so it is emptied first and screens
        // left by an earlier test do not count here.
        SysApplication.getInstance().findActivityList().clear();
        activity = (BaseActivity) AppDriver.launch();
    }

    @Test
    public void withNoUserNothingIsReadAndLoginIsAsked() {
        // With nobody logged in the answer is false, and the same call starts LoginActivity, which
        // the next line picks up.
        assertFalse(Tokentime.canContinueRead(activity));
        assertTrue(AppDriver.next(activity) instanceof LoginActivity);
    }

    @Test
    public void theSmallerOfTheLocalAndTheServersRemainingCountsIsKept() {
        int id = IdeasTest.login(activity).getID();
        // A freshly logged-in user starts the day with 36 reads left locally.
        assertEquals(36, Tokentime.getTodayRemainCount(activity, id));

        Tokentime.syncRemainCount(activity, 20); // the server counts reads made elsewhere
        assertTrue(Tokentime.canContinueRead(activity));
        assertEquals(20, Tokentime.getTodayRemainCount(activity, id));

        Tokentime.syncRemainCount(activity, 30); // a server count above the local one is not taken
        assertTrue(Tokentime.canContinueRead(activity));
        assertEquals(20, Tokentime.getTodayRemainCount(activity, id));

        // One read takes the local count from 20 to 19. The cached user's own count reads 29, so
        // the two counts are stored apart.
        Tokentime.updateReadCountAndRemainCount(activity);
        assertEquals(19, Tokentime.getTodayRemainCount(activity, id));
        assertEquals(29, activity.getCurrentUser().getTodayRemainCount());
    }

    @Test
    public void aUsedUpQuotaLetsOnlyVipsReadOn() {
        UserInfo user = IdeasTest.login(activity);
        Tokentime.syncReadCount(activity, 40);
        Tokentime.syncRemainCount(activity, 0);
        assertEquals(0, Tokentime.getTodayRemainCount(activity, user.getID()));
        assertFalse(Tokentime.canContinueRead(activity));
        // Updating after the count reaches 0 leaves the user's count at 0 rather than below it.
        Tokentime.updateRemainCount(activity);
        assertEquals(0, activity.getCurrentUser().getTodayRemainCount());

        Tokentime.syncVipUserStatus(activity, true);
        assertTrue(Tokentime.canContinueRead(activity));
        Tokentime.syncVipUserStatus(activity, false);
        activity.getCurrentUser().setSingleVip(true);
        assertTrue(Tokentime.canContinueRead(activity));
        activity.getCurrentUser().setSingleVip(false);
        // With both VIP flags off, a remaining count of -1 still lets reading go on.
        Tokentime.syncRemainCount(activity, -1);
        assertTrue(Tokentime.canContinueRead(activity));
    }

    @Test
    public void readsOfAnEarlierDayDoNotCountToday() {
        int id = IdeasTest.login(activity).getID();
        // The stored value holds a day and a read count, joined by "|". A value from an earlier
        // day with 30 reads is ignored, so 36 remain, and one read today gives 35.
        SharedpreferencesUtils.depsit(activity, id + "TodayReadCount", "2000-01-01|30");
        assertEquals(36, Tokentime.getTodayRemainCount(activity, id));

        Tokentime.updateReadCountAndRemainCount(activity);
        assertEquals(35, Tokentime.getTodayRemainCount(activity, id));
    }
}
