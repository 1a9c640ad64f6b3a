// Stand-in written for this app: an OpenInstall request; its answer is delivered to a(b) on the main thread.
package com.fm.openinstall.a;

import com.fm.openinstall.c.b;
import com.fm.openinstall.c.c;

public abstract class m {
    static final long TIMEOUT = 10000;

    public abstract void a(b result);

    /** Sends the request from a worker thread; the service is unreachable, so it fails at once. */
    public void a() {
        new Thread(new o(this, TIMEOUT) {
            @Override
            public b a(long timeout) {
                b res = new b(c.ERROR, -1);
                res.b("openinstall service unreachable");
                return res;
            }
        }).start();
    }
}
