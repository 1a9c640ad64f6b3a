package com.brilanex.heartbeat.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

    /** The next activity of the app that it asked to start, started; null when it asked for none. */
    public static Activity next() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent == null ? null : start(intent);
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

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
