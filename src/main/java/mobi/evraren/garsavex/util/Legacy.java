package mobi.evraren.garsavex.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a serialized field that is kept in the wire format for older readers although its value
 * now also travels elsewhere (the SDK version in an event's additional data, which DeviceInfo
 * carries too). The field is still serialized; nothing reads this annotation.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Legacy {
}
