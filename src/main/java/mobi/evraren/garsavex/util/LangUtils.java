package mobi.evraren.garsavex.util;

public class LangUtils {

    /**
     * @return true for null or "", a blank string counts as not empty
     */
    public static boolean isStringEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
