/*
 * Runs submitted Runnables one at a time, in submission order, on a single worker thread from
 * Executors.newSingleThreadExecutor.
 */
package com.dalvomex;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("all")
class SerialExecutor {

    private ExecutorService executor;

    public SerialExecutor() {
        this.executor = Executors.newSingleThreadExecutor();
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
