/*
 * Runs a submitted task on a private thread pool, waits up to timeout milliseconds for it, and
 * posts the outcome to the main thread. A timeout yields an error result with code -4, and an
 * interruption or a failed task yields one with code -2. Because run shuts the pool down, each
 * instance serves a single run.
 */
package com.fm.openinstall.a;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class o implements Runnable {
    m request;
    long timeout;
    private Handler handler;
    private ExecutorService executor;
    private com.fm.openinstall.f.c logger = com.fm.openinstall.f.c.a(o.class);
    private String tag = "OpenInstallRunnable";

    /**
     * The handler is bound to the main looper whatever thread constructs the object, so results
     * always reach the main thread.
     */
    o(m request, long timeout) {
        this.handler = new Handler(Looper.getMainLooper());
        this.executor = Executors.newScheduledThreadPool(3);
        this.request = request;
        this.timeout = timeout;
    }

    public abstract com.fm.openinstall.c.b a(long timeout);

    public void a(String tag) {
        this.tag = tag;
    }

    @Override
    public void run() {
        p task = new p(this);
        Future<com.fm.openinstall.c.b> f = this.executor.submit(task);

        com.fm.openinstall.c.b res;
        try {
            res = f.get(this.timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            res = null;
        } catch (ExecutionException e) {
            res = null;
        } catch (TimeoutException e) {
            // Interrupts the running task; with timeout 3000 the message reads "request timeout :
            // 3000ms".
            f.cancel(true);
            res = new com.fm.openinstall.c.b(com.fm.openinstall.c.c.ERROR, -4);
            res.b("request timeout : " + this.timeout + "ms");
        }

        // The pool serves this one request; its thread ends once the task does.
        this.executor.shutdown();

        // Reached after an InterruptedException or ExecutionException, since both leave res null.
        if (res == null) {
            res = new com.fm.openinstall.c.b(com.fm.openinstall.c.c.ERROR, -2);
            res.b("unknow error");
        }

        // deliver the result on the main thread
        this.handler.post(new q(this, res));
    }
}
