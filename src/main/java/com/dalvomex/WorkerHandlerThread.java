/*
 * HandlerThread that keeps a handler on the main looper and, once started, one on its own looper.
 * Work can then be posted to the background thread and results to the main thread.
 */
package com.dalvomex;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

class WorkerHandlerThread extends HandlerThread {

    private Handler mainHandler;
    private Handler workerHandler;

    public WorkerHandlerThread(String name) {
        super(name);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Call after start(), because getLooper returns null for a thread that is not alive. Each call
     * replaces the stored worker handler.
     */
    public Handler createWorkerHandler() {
        workerHandler = new Handler(this.getLooper());
        return workerHandler;
    }

    /**
     * 在主线程执行任务
     */
    public void postToMain(Runnable r) {
        if (mainHandler != null) {
            mainHandler.post(r);
        } else {
            // The fallback runs r directly on the calling thread.
            r.run();
        }
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * The handler results are delivered on: the main thread's.
     */
    public Handler getHandler() {
        return mainHandler;
    }

    public Handler getWorkerHandler() {
        // Null until createWorkerHandler has run.
        return workerHandler;
    }
}
