/*
 * Runs the app's start path against the backend stub. This covers a start from the welcome screen
 * that ends on login, a config load that fails and then succeeds on retry after the stored
 * DataConfig singleton is cleared, and the thread cost of install queries. The stub's config map
 * is altered only inside the test that needs it, and a finally block restores it.
 */
package com.brilanex.heartbeat.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.DataConfig;
import com.brilanex.heartbeat.stub.BackendStub;
import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.model.AppData;
import java.lang.reflect.Field;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: version check and config load against the backend, then the login screen (the stored login: WelcomeActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void withoutStoredLoginTheStartEndsOnLogin() {
        BackendStub.start();
        AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
        // Allows up to 15 seconds, because version check and config load run before the login
        // screen opens.
        AppRunner.waitForActivity(LoginActivity.class, 15000);
        assertNotNull(DataConfig.getInstance().getGiftInfoList());
    }

    @Test
    public void aConfigLoadThatFailedLoadsAgainWhenRetried() throws Exception {
        BackendStub stub = BackendStub.start();
        // Clears DataConfig's singleton by reflection, so the next getInstance() starts with no
        // loaded state.
        Field config = DataConfig.class.getDeclaredField("sInstance");
        config.setAccessible(true);
        config.set(null, null); // a new process
        String[] outcome = new String[1];
        DataConfig.DataLoadCallback callback = new DataConfig.DataLoadCallback() {
            @Override
            public void onDone() {
                outcome[0] = "done";
            }

            @Override
            public void onError(String info) {
                outcome[0] = "error";
            }
        };
        // Keeps the original presents value so that the finally block can put it back, even if the
        // assertions fail.
        Object presents = stub.cfg.put("presents", "none"); // a gift list the app cannot read
        try {
            DataConfig.getInstance().LoadAll(RuntimeEnvironment.getApplication(), callback);
            assertTrue(AppRunner.waitFor(() -> outcome[0] != null, 5000));
            assertEquals("error", outcome[0]);
        } finally {
            stub.cfg.put("presents", presents);
        }
        outcome[0] = null;
        DataConfig.getInstance().LoadAll(RuntimeEnvironment.getApplication(), callback); // the retry the error asks for
        // The retry must succeed once the stub's data is readable again, which shows that the
        // failed load left no state that blocks it.
        assertTrue(AppRunner.waitFor(() -> outcome[0] != null, 10000));
        assertEquals("done", outcome[0]);
        assertNotNull(DataConfig.getInstance().getChatTagList());
    }

    @Test
    public void installQueriesLeaveNoPoolThreadsBehind() {
        long before = poolThreads();
        int[] answered = {0};
        // Three queries are made in a row; after they are answered, the count of idle pool threads
        // must drop back to where it started.
        for (int i = 0; i < 3; i++) {
            OpenInstall.getInstall(new AppInstallAdapter() {
                @Override
                public void onInstall(AppData appData) {
                    answered[0]++;
                }
            });
        }
        assertTrue(AppRunner.waitFor(() -> answered[0] == 3, 5000));
        assertTrue(AppRunner.waitFor(() -> poolThreads() <= before, 2000));
    }

    /** Threads idle in a scheduled pool, as the install query's pool leaves its own. */
    private static long poolThreads() {
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(e -> e.getClassName().endsWith("ScheduledThreadPoolExecutor$DelayedWorkQueue"))).count();
    }
}
