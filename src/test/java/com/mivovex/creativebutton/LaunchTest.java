/*
 * Checks the app's start: the launcher opens the splash screen, which starts nothing at first.
 * After 2.1 s on the app's clock, the splash has started the guide and is finishing.
 */
package com.mivovex.creativebutton;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mivovex.creativebutton.view.activity.LinkPageActivity;
import com.mivovex.creativebutton.view.activity.OpenAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsTheSplashThenHandsOnToTheGuide() {
        Activity splash = AppDriver.launch();
        assertTrue(splash instanceof OpenAppActivity);
        // Null here means that the splash does not hand on at once.
        assertNull(AppDriver.next(splash));

        AppDriver.run(2100);

        assertTrue(AppDriver.next(splash) instanceof LinkPageActivity);
        assertTrue(splash.isFinishing());
    }
}
