package com.brilanex.heartbeat.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import com.brilanex.heartbeat.app.view.activity.WelcomeActivity;
import com.brilanex.heartbeat.app.ws.WSHelper;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app under Robolectric as Android would: the main looper's clock moves with real time while the
 * app's network threads (HTTP client, WebSocket) work, and the activities the app starts are started.
 */
public final class AppRunner {
    private AppRunner() {
    }

    /** Lets ms of app time pass, running the main looper all along. */
    public static void idle(long ms) {
        waitFor(() -> false, ms);
    }

    /** Runs the main looper until cond holds or timeoutMs pass; returns cond. */
    public static boolean waitFor(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /**
     * The activities the app asked to start since the last call, started in the order asked (the shadow hands out
     * the latest first); returns the last, the one on top; null when it asked for none.
     */
    public static Activity next() {
        List<Intent> asked = new ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) {
                asked.add(0, i);
            }
        }
        Activity top = null;
        for (Intent i : asked) {
            top = start(i);
        }
        return top;
    }

    /** Waits up to timeoutMs for the app to start an activity of the given class, and starts it. */
    public static <T extends Activity> T waitForActivity(Class<T> type, long timeoutMs) {
        Activity[] found = new Activity[1];
        waitFor(() -> {
            for (Activity a = next(); a != null; a = next()) {
                found[0] = a;
            }
            return type.isInstance(found[0]);
        }, timeoutMs);
        if (!type.isInstance(found[0])) {
            throw new AssertionError("the app did not open " + type.getSimpleName() + "; last: " + found[0]);
        }
        return type.cast(found[0]);
    }

    private static final Map<Class<?>, ActivityController<? extends Activity>> singleTasks = new HashMap<>();
    private static Application app;
    /** The activities started in this test. */
    private static final List<ActivityController<? extends Activity>> running = new ArrayList<>();

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            boolean newTest = app != RuntimeEnvironment.getApplication(); // an earlier test's screens are gone
            for (ActivityController<? extends Activity> c : running) {
                if (!newTest && c.get().isFinishing() && !c.get().isDestroyed()) {
                    c.pause().stop().destroy(); // Android destroys a finished activity and removes its window
                }
                if ((newTest || c.get().isDestroyed()) && c.get().getWindow().getDecorView().isAttachedToWindow()) {
                    try {
                        c.get().getWindowManager().removeViewImmediate(c.get().getWindow().getDecorView());
                    } catch (IllegalStateException e) {
                        // a traversal the earlier test left pending: its sync barrier went with that test's looper
                    }
                }
            }
            if (type == WelcomeActivity.class) {
                newProcess();
            }
            if (app != RuntimeEnvironment.getApplication()) { // a new test: a new process
                app = RuntimeEnvironment.getApplication();
                singleTasks.clear();
                running.clear();
            }
            ActivityController<? extends Activity> live = singleTasks.get(type);
            if (live != null && !live.get().isFinishing() && !live.get().isDestroyed()) {
                live.newIntent(intent); // launchMode singleTask: the running one gets the intent, as Android does
            } else {
                live = Robolectric.buildActivity(type, intent).setup();
                running.add(live);
                ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
                if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                    singleTasks.put(type, live);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            return live.get();
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A start of the app is a new process, which has no socket, no EventBus subscribers and no loaded config; but
     * WSHelper, EventBus and DataConfig are JVM-wide singletons, so an earlier test's socket (another user's), its
     * never-destroyed activities and its config are still there: they are dropped here, the socket closed and kept
     * closed (no reconnect to it), and the config loads again (its stored copy was wiped with the preferences).
     */
    private static void newProcess() {
        try {
            Field config = DataConfig.class.getDeclaredField("sInstance");
            config.setAccessible(true);
            config.set(null, null);
            Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
            subscribers.setAccessible(true);
            for (Object old : new ArrayList<>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
                EventBus.getDefault().unregister(old);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        WSHelper ws = WSHelper.getInstance();
        try {
            Field open = WSHelper.class.getDeclaredField("mWs");
            open.setAccessible(true);
            Field status = WSHelper.class.getDeclaredField("mStatus");
            status.setAccessible(true);
            Field pages = WSHelper.class.getDeclaredField("callbacks"); // and no pages listening to it (first: the
            pages.setAccessible(true);                                     // old socket's last messages are not theirs)
            ((List<?>) pages.get(ws)).clear();
            // a connect still under way ends first; then the socket is closed and the status kept CLOSED, which
            // makes the reconnect its close schedules a no-op; checked again once that close has come through
            for (int check = 0; check < 2; check++) {
                waitFor(() -> {
                    try {
                        int state = status.getInt(ws);
                        if (state == WSHelper.STATUS_CONNECTING) {
                            return false;
                        }
                        if (state != WSHelper.STATUS_CLOSED) {
                            ws.disconnect();
                            return false;
                        }
                        return open.get(ws) == null;
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }, 5000);
                idle(300);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
