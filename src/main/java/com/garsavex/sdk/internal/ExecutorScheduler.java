/*
 * Adapts a ScheduledExecutorService to Scheduler, so runnables run on the executor's threads and
 * delays are given in milliseconds.
 */
package com.garsavex.sdk.internal;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ExecutorScheduler implements Scheduler {

    private final ScheduledExecutorService executor;

    public ExecutorScheduler(final ScheduledExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public void post(final Runnable runnable) {
        executor.execute(runnable);
    }

    @Override
    public void postDelayed(final Runnable runnable, long milliSeconds) {
        executor.schedule(runnable, milliSeconds, TimeUnit.MILLISECONDS);
    }

    /**
     * Previously submitted tasks still run; the executor accepts no new posts afterwards.
     */
    @Override
    public void shutdown() {
        executor.shutdown();
    }
}
