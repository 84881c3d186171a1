/*
 * Collects the library's shared constants: document type keys, the broadcast action and permission
 * name for status updates, intent extra keys, result status codes and error type codes. Four
 * source-retained annotations group these values so lint can check that an int or String argument
 * comes from the matching set. As interface fields, all of them are implicitly public, static and
 * final.
 */
package mobi.evraren.garsavex.data;

import android.support.annotation.IntDef;
import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface GarsavexConstants {

    String ID_CARD = "ID_CARD";
    String DRIVERS_LICENSE = "DRIVERS_LICENSE";
    String PASSPORT = "PASSPORT";
    String RESIDENCE_PERMIT_CARD = "RESIDENCE_PERMIT_CARD";

    String INTENT_ACTION_STATUS_UPDATE = "me.garsavex.STATUS_UPDATE";
    String RECEIVER_PERMISSION = ".GARSAVEX_STATUS_BROADCAST_PERMISSION";
    /**
     * The key is prefixed with the simple name of the interface, giving
     * "GarsavexConstants.INTENT_EXTRA_STATUS".
     */
    String INTENT_EXTRA_STATUS = GarsavexConstants.class.getSimpleName() + ".INTENT_EXTRA_STATUS";
    /**
     * Built the same way as INTENT_EXTRA_STATUS, giving
     * "GarsavexConstants.INTENT_EXTRA_SESSION_URL", so renaming the interface changes both keys.
     */
    String INTENT_EXTRA_SESSION_URL = GarsavexConstants.class.getSimpleName() + ".INTENT_EXTRA_SESSION_URL";
    String NOTIFICATION_HANDLED = "notification_handled";
    String NOTIFICATION_NOT_HANDLED = "notification_not_handled";


    /**
     * Status codes run from 100 to 107, plus 199. The camera-access code 50 and DEFAULT_VALUE 6
     * fall outside that range but still belong to StatusCode.
     */
    int STATUS_USER_FINISHED = 100;
    int STATUS_USER_CANCELED = 101;
    int STATUS_SUBMITTED = 102;
    int STATUS_ERROR_SESSION = 103;
    int STATUS_ERROR_NETWORK = 104;
    int STATUS_ERROR_SETUP = 105;
    int STATUS_ERROR_NO_IDENTIFICATION_METHODS_AVAILABLE = 106;
    int STATUS_DONE = 107;
    int STATUS_ERROR_UNKNOWN = 199;
    int STATUS_UNABLE_TO_ACCESS_CAMERA = 50;

    int PERMISSION_RECORDING_CODE = 243;


    /**
     * Error types 20 to 26 overlap no status code, and ErrorType is checked as a separate set.
     */
    int ERROR_SESSION = 20;
    int ERROR_SESSION_FINAL = 21;
    int ERROR_SYSTEM = 22;
    int ERROR_UPLOADING = 23;
    int ERROR_NETWORK = 24;
    int ERROR_TIMEOUT = 25;
    int ERROR_CAMERA = 26;

    int DEFAULT_VALUE = 6;

    /**
     * With source retention it is checked only by lint, never at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({DEFAULT_VALUE,
            STATUS_USER_FINISHED,
            STATUS_USER_CANCELED,
            STATUS_SUBMITTED,
            STATUS_ERROR_SESSION,
            STATUS_ERROR_NETWORK,
            STATUS_ERROR_SETUP,
            STATUS_ERROR_NO_IDENTIFICATION_METHODS_AVAILABLE,
            STATUS_DONE,
            STATUS_ERROR_UNKNOWN,
            STATUS_UNABLE_TO_ACCESS_CAMERA})
    @interface StatusCode{}

    /**
     * As with StatusCode, only lint checks membership, and any int still compiles.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ERROR_SESSION,ERROR_SESSION_FINAL,ERROR_SYSTEM,ERROR_UPLOADING,ERROR_NETWORK,ERROR_TIMEOUT,ERROR_CAMERA})
    @interface ErrorType {}

    /**
     * Document keys are plain Strings, so this annotation lets lint flag a literal outside the
     * four keys.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({ID_CARD, DRIVERS_LICENSE, PASSPORT, RESIDENCE_PERMIT_CARD})
    @interface DocumentType {}

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({NOTIFICATION_HANDLED, NOTIFICATION_NOT_HANDLED})
    @interface NotificationStatus {}
}
