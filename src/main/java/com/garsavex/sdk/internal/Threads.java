package com.garsavex.sdk.internal;

import android.os.Looper;

/**
 * Thread checks for methods that may only run on a given thread.
 */
public final class Threads {

    private Threads() {
    }

    /**
     * @throws IllegalStateException when the calling thread is not the main looper's thread
     */
    public static void requireMain() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called on the main thread, was called on " + Thread.currentThread().getName());
        }
    }
}
