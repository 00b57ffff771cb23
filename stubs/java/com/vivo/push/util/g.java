// Stand-in for the vivo push SDK (not on Maven Central): its internal thread pool (g, minified);
// a() gives the executor the SDK runs its background work on.
package com.vivo.push.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class g {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "vivo-push");
        thread.setDaemon(true);
        return thread;
    });

    private g() {
    }

    public static Executor a() {
        return EXECUTOR;
    }
}
