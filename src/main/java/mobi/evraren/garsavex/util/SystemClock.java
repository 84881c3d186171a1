package mobi.evraren.garsavex.util;

/**
 * Clock backed by the system wall clock.
 */
public class SystemClock implements Clock {

    @Override
    public long currentMillis() {
        return System.currentTimeMillis();
    }
}
