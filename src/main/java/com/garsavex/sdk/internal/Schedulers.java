/*
 * Holds five process-wide schedulers, built once when the class loads and handed out by static
 * accessors, so every caller of the same accessor shares one instance. The main one posts to a
 * Handler on the main looper. Disk I/O and camera each run on a single thread, so their tasks
 * never overlap. Network and computation each share a pool of three threads.
 */
package com.garsavex.sdk.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;

public class Schedulers {

    private static final Scheduler mainScheduler = new HandlerScheduler(new Handler(Looper.getMainLooper()));
    private static final Scheduler diskIOScheduler = new ExecutorScheduler(Executors.newSingleThreadScheduledExecutor());
    private static final Scheduler networkScheduler = new ExecutorScheduler(Executors.newScheduledThreadPool(3));
    private static final Scheduler computationScheduler = new ExecutorScheduler(Executors.newScheduledThreadPool(3));
    private static final Scheduler cameraScheduler = new ExecutorScheduler(Executors.newSingleThreadScheduledExecutor());

    public static Scheduler diskIO() {
        return diskIOScheduler;
    }

    public static Scheduler networkIO() {
        return networkScheduler;
    }

    public static Scheduler main() {
        return mainScheduler;
    }

    public static Scheduler computation() {
        return computationScheduler;
    }

    public static Scheduler camera() {
        return cameraScheduler;
    }
}
