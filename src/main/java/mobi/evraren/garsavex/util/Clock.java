package mobi.evraren.garsavex.util;

/**
 * Source of the current time, replaceable in tests.
 */
public interface Clock {

    /**
     * @return milliseconds since the epoch
     */
    long currentMillis();
}
