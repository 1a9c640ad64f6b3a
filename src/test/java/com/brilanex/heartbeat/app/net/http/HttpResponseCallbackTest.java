/*
 * Tests how HttpResponseCallback turns a raw JSON reply into exactly one outcome, and that
 * NetClient and HeartBeatService send requests and restart as expected. The callback records into
 * the fields success and failure. The field offline is filled by the EventBus subscriber only
 * while this instance is registered. The last test reads HeartBeatService's private gap by
 * reflection and counts live threads running the service's first anonymous class, so that repeated
 * starts can be shown not to add loops.
 */
package com.brilanex.heartbeat.app.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.net.AddrUtils;
import com.brilanex.heartbeat.app.net.HeartBeatService;
import com.brilanex.heartbeat.app.net.NetErrorCode;
import com.brilanex.heartbeat.app.net.OfflineEvent;
import com.brilanex.heartbeat.stub.BackendStub;
import com.loopj.android.http.RequestParams;
import java.lang.reflect.Field;
import java.util.Arrays;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * How a server reply reaches the screens: param on success, errorCode on failure, a timeout as OfflineEvent; and the
 * clients that send the requests (NetClient, HeartBeatService).
 */
@RunWith(RobolectricTestRunner.class)
public class HttpResponseCallbackTest {
    /**
     * The last onResponseSuccess payload as text; null means none has arrived since it was reset.
     */
    private String success;
    /**
     * The last failure, stored as "errorCode/info" so that asserts can split it on "/".
     */
    private String failure;
    private OfflineEvent offline;

    /**
     * A single instance shared by every reply in a test, so each assert reads whatever the latest
     * call wrote.
     */
    private final HttpResponseCallback callback = new HttpResponseCallback() {
        @Override
        public void onResponseSuccess(JSONObject data) {
            success = data.toString();
        }

        @Override
        public void onResponseFailure(String errorCode, String info) {
            failure = errorCode + "/" + info;
        }
    };

    /**
     * EventBus calls this only between register and unregister in
     * repliesGoToSuccessFailureOrOffline.
     */
    @Subscribe
    public void onOffline(OfflineEvent event) {
        offline = event;
    }

    @Test
    public void repliesGoToSuccessFailureOrOffline() throws Exception {
        // When result is true, only the param object is handed to onResponseSuccess.
        callback.onSuccess(200, null, new JSONObject("{\"requestType\":\"Login\",\"result\":true,\"param\":{\"id\":7}}"));
        assertEquals("{\"id\":7}", success);

        // When result is false, the server's errorCode PASSWORD_ERROR maps to
        // NetErrorCode.LoginPasswordError, and errorMsg arrives as info.
        callback.onSuccess(200, null, new JSONObject("{\"requestType\":\"Login\",\"result\":false,"
                + "\"errorCode\":\"PASSWORD_ERROR\",\"errorMsg\":\"wrong\"}"));
        assertEquals(NetErrorCode.LoginPasswordError + "/wrong", failure);

        // A reply without requestType fails as JsonParesError even though result is true.
        callback.onSuccess(200, null, new JSONObject("{\"result\":true,\"param\":{}}"));
        assertEquals(NetErrorCode.JsonParesError, failure.split("/")[0]);

        EventBus.getDefault().register(this);
        try {
            // Cleared so that the null check below proves the timeout did not also reach
            // onResponseFailure.
            failure = null;
            callback.onSuccess(200, null, new JSONObject("{\"requestType\":\"Login\",\"result\":false,"
                    + "\"errorCode\":\"LOGIN_OUT_OF_TIME\",\"errorMsg\":\"timeout\"}"));
            assertEquals(NetErrorCode.LoginTimeOut, offline.getInfo());
            assertNull(failure);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void aGetWithParamsFromTheMainThreadIsSentEachTime() {
        BackendStub.start();
        NetClient client = new NetClient(RuntimeEnvironment.getApplication());
        // Two identical GETs are sent, and the second must reach the callback too. success is
        // reset each round, so a stale value cannot pass the wait.
        for (int i = 0; i < 2; i++) {
            success = null;
            RequestParams params = new RequestParams();
            params.put("requestType", HttpAction.GetVersion.getType());
            client.get(AddrUtils.getRootURL_IP() + HttpAction.GetVersion.getUrl(), params, callback);
            assertTrue(AppRunner.waitFor(() -> success != null, 5000));
        }
    }

    @Test
    public void theHeartBeatKeepsItsGapAndOneLoop() throws Exception {
        ServiceController<HeartBeatService> service = Robolectric.buildService(HeartBeatService.class).create();
        // The null intent with startId 1 must be taken without failing.
        service.get().onStartCommand(null, 0, 1); // restarted by the system after its process was killed
        for (String token : new String[] {"t1", "t2"}) { // a start per login
            service.withIntent(new Intent().putExtra("tokenId", token).putExtra("loginName", "13800090001")
                    .putExtra("gap", 600000)).startCommand(0, 2);
        }
        // After both starts the gap from the intents, 600000, must be the one the service holds.
        Field gap = HeartBeatService.class.getDeclaredField("gap");
        gap.setAccessible(true);
        assertEquals(600000, gap.getInt(service.get()));
        // The name of HeartBeatService's first anonymous class, which this test treats as its
        // loop.
        String loop = HeartBeatService.class.getName() + "$1";
        // Counts threads that have a frame of that class anywhere on their stack, and waits up to
        // 2 s for exactly one.
        assertTrue(AppRunner.waitFor(() -> Thread.getAllStackTraces().values().stream()
                .filter(stack -> Arrays.stream(stack).anyMatch(e -> e.getClassName().equals(loop))).count() == 1, 2000));
        service.destroy();
    }
}
