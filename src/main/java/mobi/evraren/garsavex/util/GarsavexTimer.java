package mobi.evraren.garsavex.util;

import android.os.Handler;
import android.os.Looper;

/**
 * One-shot timer: onDone runs once on the main thread, millis after start, unless cancel comes
 * first.
 */
public abstract class GarsavexTimer {

    private final long millis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable done = new Runnable() {
        @Override
        public void run() {
            onDone();
        }
    };

    public GarsavexTimer(long millis) {
        this.millis = millis;
    }

    /**
     * Starting again while the timer runs restarts the countdown, so onDone still runs once.
     */
    public void start() {
        handler.removeCallbacks(done);
        handler.postDelayed(done, millis);
    }

    /**
     * Does nothing when the timer is not running.
     */
    public void cancel() {
        handler.removeCallbacks(done);
    }

    /**
     * Called on the main thread when the time is up.
     */
    public abstract void onDone();
}
