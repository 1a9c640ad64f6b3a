// Stand-in written for this app: XG push settings.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    /** There is no push service here whose log could be switched on. */
    public static void enableDebug(Context context, boolean enable) {
    }
}
