package com.mivovex.creativebutton;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivovex.creativebutton.model.constant.URLName;
import com.mivovex.creativebutton.util.SysApplication;
import com.mivovex.creativebutton.view.activity.IndexActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import stubs.backend.BackendServer;

/**
 * Runs the app as Android would under Robolectric: from the manifest's launcher, against the
 * backend replacement, following the screens the app starts itself.
 */
public final class AppDriver {

    private static BackendServer backend;
    private static Instrumentation currentTest;
    private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

    private AppDriver() {}

    /** The backend replacement, started once, with the app pointed at it. */
    public static synchronized BackendServer backend() {
        if (backend == null) {
            backend = BackendServer.start(0);
            System.setProperty(URLName.ROOT_SETTING, backend.root());
        }
        return backend;
    }

    /** Starts the activity that the launcher's icon starts. */
    public static Activity launch() {
        backend();
        Context context = RuntimeEnvironment.getApplication();
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Creates, starts and shows the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        backend();
        beginTest();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // what setup() does, with the answers to the calls of onCreate in before the first layout
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
            awaitBackgroundWork();
            controller.visible().topActivityResumed(true);
            started.add(controller);
            settle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Once a test: forgets the screens of the test before, as a new process has none, and copies
     * the extras of every intent started, as Android does (Robolectric hands on the same objects,
     * which the app may change after starting the activity).
     */
    private static void beginTest() {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        if (instrumentation == currentTest) {
            return;
        }
        for (ActivityController<?> controller : started) {
            // Robolectric destroys no screen: the index's notice timer would go on taking the unread count
            if (controller.get() instanceof IndexActivity) {
                try {
                    Field timer = IndexActivity.class.getDeclaredField("mTimer");
                    timer.setAccessible(true);
                    ((Timer) timer.get(controller.get())).cancel();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        started.clear();
        SysApplication.getInstance().findActivityList().clear();
        instrumentation.addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                if (intent.getExtras() != null) {
                    Parcel parcel = Parcel.obtain();
                    parcel.writeBundle(intent.getExtras());
                    parcel.setDataPosition(0);
                    intent.replaceExtras(parcel.readBundle(AppDriver.class.getClassLoader()));
                    parcel.recycle();
                }
                return null;
            }
        });
        currentTest = instrumentation;
    }

    /** Starts the next activity the given one asked for, or returns null when it asked for none. */
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : AppDriver.<T>start(intent);
    }

    /** Lets the given time pass on the app's clock, in small steps, and lets its network calls answer. */
    public static void run(long millis) {
        for (long passed = 0; passed < millis; passed += 100) {
            awaitBackgroundWork();
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        settle();
    }

    /**
     * Runs what the main thread has to do until the background work (network, threads) is quiet.
     * The main thread runs only while no background work does, as the app's callbacks change
     * list data on their own thread before they post the update to the main thread.
     */
    public static void settle() {
        for (int quiet = 0, round = 0; quiet < 4 && round < 200; round++) {
            sleep(25);
            awaitBackgroundWork();
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = idle ? quiet + 1 : 0;
        }
    }

    /** Waits, 5 s at the most, while background work runs. */
    private static void awaitBackgroundWork() {
        for (int waited = 0; waited < 5000 && backgroundWorkRunning(); waited += 10) {
            sleep(10);
        }
    }

    /** OkHttp names its thread after the call it runs; the app's own worker threads keep Java's default names. */
    private static boolean backgroundWorkRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            if (name.startsWith("OkHttp http") || name.startsWith("Thread-") && thread.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    /** The texts of the visible text views under the given view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
