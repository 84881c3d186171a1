package mobi.evraren.garsavex.util;

/**
 * Logger of the library. Lines go to android.util.Log under the logger's tag, or, once the host
 * has set a LogAccess, to that implementation instead.
 */
public class Log {

    /**
     * Read on every line, so an implementation set later also receives the lines of loggers
     * created before it.
     */
    private static volatile LogAccess implementation;

    private final String tag;

    private Log(String tag) {
        this.tag = tag;
    }

    /**
     * @return a logger tagged with the class's simple name
     */
    public static Log getInstance(Class<?> clazz) {
        return new Log(clazz.getSimpleName());
    }

    public static Log getInstance(String tag) {
        return new Log(tag);
    }

    /**
     * @return a logger tagged with the simple name of the object's class
     */
    public static Log getInstance(Object object) {
        return getInstance(object.getClass());
    }

    /**
     * Routes every line of the library to the given implementation; null goes back to
     * android.util.Log.
     */
    public static void setImplementation(LogAccess logAccess) {
        implementation = logAccess;
    }

    public void d(String message) {
        d(message, null);
    }

    public void d(String message, Throwable throwable) {
        LogAccess access = implementation;
        if (access != null) {
            access.d(tag, message, throwable);
        } else if (throwable == null) {
            android.util.Log.d(tag, message);
        } else {
            android.util.Log.d(tag, message, throwable);
        }
    }

    public void i(String message) {
        LogAccess access = implementation;
        if (access != null) {
            access.i(tag, message);
        } else {
            android.util.Log.i(tag, message);
        }
    }

    public void w(String message) {
        LogAccess access = implementation;
        if (access != null) {
            access.w(tag, message);
        } else {
            android.util.Log.w(tag, message);
        }
    }

    public void e(String message) {
        e(message, null);
    }

    public void e(String message, Throwable throwable) {
        LogAccess access = implementation;
        if (access != null) {
            access.e(tag, message, throwable);
        } else if (throwable == null) {
            android.util.Log.e(tag, message);
        } else {
            android.util.Log.e(tag, message, throwable);
        }
    }
}
