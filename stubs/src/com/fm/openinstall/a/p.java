// Stand-in written for this app: runs an OpenInstall request task on the worker pool of o.
package com.fm.openinstall.a;

import com.fm.openinstall.c.b;

import java.util.concurrent.Callable;

class p implements Callable<b> {
    private final o task;

    p(o task) {
        this.task = task;
    }

    @Override
    public b call() {
        return task.a(task.timeout);
    }
}
