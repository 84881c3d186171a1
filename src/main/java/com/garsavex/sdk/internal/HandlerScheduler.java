/*
 * Adapts an Android Handler to Scheduler, so every runnable runs on that handler's looper thread.
 */
package com.garsavex.sdk.internal;

import android.os.Handler;

public class HandlerScheduler implements Scheduler {

    private final Handler handler;

    public HandlerScheduler(final Handler handler) {
        this.handler = handler;
    }

    @Override
    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    public void postDelayed(Runnable runnable, long milliSeconds) {
        handler.postDelayed(runnable, milliSeconds);
    }

    /**
     * quitSafely delivers messages already due, drops delayed ones and ends the looper, so later
     * posts are not run.
     */
    @Override
    public void shutdown() {
        handler.getLooper().quitSafely();
    }
}
