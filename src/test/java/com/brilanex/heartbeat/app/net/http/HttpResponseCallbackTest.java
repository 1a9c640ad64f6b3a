package com.brilanex.heartbeat.app.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brilanex.heartbeat.app.net.NetErrorCode;
import com.brilanex.heartbeat.app.net.OfflineEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How a server reply reaches the screens: param on success, errorCode on failure, a timeout as OfflineEvent. */
@RunWith(RobolectricTestRunner.class)
public class HttpResponseCallbackTest {
    private String success;
    private String failure;
    private OfflineEvent offline;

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

    @Subscribe
    public void onOffline(OfflineEvent event) {
        offline = event;
    }

    @Test
    public void repliesGoToSuccessFailureOrOffline() throws Exception {
        callback.onSuccess(200, null, new JSONObject("{\"requestType\":\"Login\",\"result\":true,\"param\":{\"id\":7}}"));
        assertEquals("{\"id\":7}", success);

        callback.onSuccess(200, null, new JSONObject("{\"requestType\":\"Login\",\"result\":false,"
                + "\"errorCode\":\"PASSWORD_ERROR\",\"errorMsg\":\"wrong\"}"));
        assertEquals(NetErrorCode.LoginPasswordError + "/wrong", failure);

        callback.onSuccess(200, null, new JSONObject("{\"result\":true,\"param\":{}}"));
        assertEquals(NetErrorCode.JsonParesError, failure.split("/")[0]);

        EventBus.getDefault().register(this);
        try {
            failure = null;
            callback.onSuccess(200, null, new JSONObject("{\"requestType\":\"Login\",\"result\":false,"
                    + "\"errorCode\":\"LOGIN_OUT_OF_TIME\",\"errorMsg\":\"timeout\"}"));
            assertEquals(NetErrorCode.LoginTimeOut, offline.getInfo());
            assertNull(failure);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
