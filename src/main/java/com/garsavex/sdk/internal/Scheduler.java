package com.garsavex.sdk.internal;

/**
 * Runs work on a thread or looper that the implementation chooses.
 */
public interface Scheduler {

    void post(Runnable runnable);

    void postDelayed(Runnable runnable, long milliSeconds);

    /**
     * Stops the underlying thread or looper; work posted afterwards does not run.
     */
    void shutdown();
}
