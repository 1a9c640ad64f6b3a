/*
 * Thin wrapper that schedules a runnable for the view's next animation frame.
 */
package com.brilanex.heartbeat.app.widght.photoview;

import android.view.View;

public class SDK16 {
    public static void postOnAnimation(View view, Runnable r) {
        view.postOnAnimation(r);
    }
}
