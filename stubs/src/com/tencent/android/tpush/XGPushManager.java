// Stand-in written for this app: XG push registration, answering as a push service that cannot be reached.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Registration and unregistration fail through the callback; no device token is ever issued, so
 * there is nothing to bind an account to.
 */
public class XGPushManager {

    public static void registerPush(Context context, XGIOperateCallback callback) {
        fail(callback, "register");
    }

    public static void unregisterPush(Context context, XGIOperateCallback callback) {
        fail(callback, "unregister");
    }

    public static void bindAccount(Context context, String account) {
    }

    public static void delAccount(Context context, String account) {
    }

    private static void fail(final XGIOperateCallback callback, final String operation) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(null, -1, operation + " failed: push service unreachable");
            }
        });
    }
}
