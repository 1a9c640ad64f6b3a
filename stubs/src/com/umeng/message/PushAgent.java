// Stand-in written for this app: Umeng push, answering as a push service that cannot be reached.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** One agent per process; registration fails through the callback and no device token is issued. */
public class PushAgent {
    private static PushAgent instance;
    /** Umeng's common SDK (UMConfigure) looks this field up to tell a push SDK it works with from an older one. */
    private static boolean isZyb;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void register(final IUmengRegisterCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure("-1", "push service unreachable");
            }
        });
    }

    /** App-start statistics go to the push service, which is absent. */
    public void onAppStart() {
    }
}
