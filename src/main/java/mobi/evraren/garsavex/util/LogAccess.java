package mobi.evraren.garsavex.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Implemented by the host to receive every log line of the library, see
 * Garsavex.setLoggingImplementation. The tag is the logging class's simple name or the tag given
 * to Log.getInstance.
 */
public interface LogAccess {

    void d(@NonNull String tag, String message, @Nullable Throwable throwable);

    void i(@NonNull String tag, String message);

    void w(@NonNull String tag, String message);

    void e(@NonNull String tag, String message, @Nullable Throwable throwable);
}
