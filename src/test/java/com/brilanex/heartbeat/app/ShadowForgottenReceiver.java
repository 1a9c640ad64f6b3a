package com.brilanex.heartbeat.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import java.util.concurrent.atomic.AtomicBoolean;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;

/**
 * Android drops a broadcast that reaches a receiver after it was unregistered (its dispatcher is forgotten); Robolectric
 * picks the receivers when the broadcast is sent and delivers to them later on the main looper, unregistered or not.
 * This keeps Android's rule (robolectric.properties): the socket-state broadcast sent from the socket thread just
 * before LoginActivity unregisters its receiver no longer reaches it.
 */
@Implements(BroadcastReceiver.class)
public class ShadowForgottenReceiver extends ShadowBroadcastReceiver {
    @RealObject
    private BroadcastReceiver real;

    @Override
    public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.broadcastReceiver == real) {
                super.onReceive(context, intent, abort);
                return;
            }
        }
    }
}
