// Stand-in written for this app: hands an OpenInstall result to its request on the main thread.
package com.fm.openinstall.a;

import com.fm.openinstall.c.b;

class q implements Runnable {
    private final o task;
    private final b result;

    q(o task, b result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        task.request.a(result);
    }
}
