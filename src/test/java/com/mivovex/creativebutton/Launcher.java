package com.mivovex.creativebutton;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app as Android would, under Robolectric: the manifest's launcher, then every screen
 * the app opens by itself (splash, guide on a first run, index). Prints each screen with its
 * texts and saves a PNG of the last one. Run: mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(Launcher.class, "launch"));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Robolectric leaves its main thread running: leave on purpose
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws IOException {
        System.out.println("backend replacement at " + AppDriver.backend().root());
        Activity screen = AppDriver.launch();
        Activity last = screen;
        while (screen != null) {
            show(screen);
            last = screen;
            AppDriver.run(3000);
            Activity next = AppDriver.next(screen);
            if (next == null && swipeToLastPageAndTap(screen.getWindow().getDecorView())) {
                next = AppDriver.next(screen);
            }
            screen = next;
        }
        if (System.getProperty("login") != null) {
            logIn(last, System.getProperty("login"));
        }
        String png = System.getProperty("screenshot", "target/screen.png");
        View root = last.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot of " + last.getClass().getSimpleName() + ": " + png);
    }

    /**
     * What a person does to log in from the index: the "me" tab's login card, then the WeChat tab
     * (-Dlogin=wechat) or the phone tab (-Dlogin=phone) with the code the backend printed
     * (-Dmobile=..., by default a known account). Shows each screen on the way and the index after.
     */
    private static void logIn(Activity index, String how) {
        index.findViewById(R.id.myself).performClick();
        AppDriver.settle();
        index.findViewById(R.id.ll_personal_go).performClick();
        AppDriver.settle();
        Activity login = AppDriver.next(index);
        show(login);
        ViewPager tabs = login.findViewById(R.id.vp_login_tab);
        if ("wechat".equals(how)) {
            tabs.setCurrentItem(0);
            AppDriver.settle();
            login.findViewById(R.id.tv_login_wechat_btn).performClick();
        } else {
            String mobile = System.getProperty("mobile", "13800000002");
            tabs.setCurrentItem(1);
            AppDriver.settle();
            ((TextView) login.findViewById(R.id.tv_login_mobile_txt)).setText(mobile);
            login.findViewById(R.id.login_mobile_code_btn).performClick();
            AppDriver.run(1000);
            ((TextView) login.findViewById(R.id.tv_login_mobile_code)).setText(AppDriver.backend().lastPasscode(mobile));
            login.findViewById(R.id.tv_login_mobile_btn).performClick();
        }
        AppDriver.run(2000);
        for (Activity next = AppDriver.next(login); next != null; next = AppDriver.next(next)) {
            show(next);
            AppDriver.run(2000);
        }
        System.out.println("logged in: " + login.isFinishing());
        show(index);
    }

    /** What a person does on the first-run guide: swipes to its last page and taps it. */
    private static boolean swipeToLastPageAndTap(View view) {
        if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
            ViewPager pager = (ViewPager) view;
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
            AppDriver.settle();
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).hasOnClickListeners()) {
                    pager.getChildAt(i).performClick();
                    AppDriver.settle();
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (swipeToLastPageAndTap(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void show(Activity screen) {
        System.out.println("screen: " + screen.getClass().getName());
        System.out.println("  texts: " + AppDriver.texts(screen.getWindow().getDecorView()));
    }
}
