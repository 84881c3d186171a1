package mobi.evraren.garsavex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import mobi.evraren.garsavex.data.CachedSessions;

/**
 * Keeps the cached sessions as Gson JSON in the library's shared preferences.
 */
public class SharedPrefUtil {

    private static final String PREFERENCES_NAME = "mobi.evraren.garsavex.preferences";
    private static final String KEY_CACHED_SESSIONS = "cached_sessions";

    private static final Gson gson = new Gson();

    /**
     * @return the stored sessions, or empty sessions when none were stored
     */
    public static CachedSessions getCachedSessions(Context context) {
        String json = getPreferences(context).getString(KEY_CACHED_SESSIONS, null);
        if (json == null) {
            return new CachedSessions();
        }
        return gson.fromJson(json, CachedSessions.class);
    }

    public static void setCachedSessions(Context context, CachedSessions cachedSessions) {
        getPreferences(context).edit()
                .putString(KEY_CACHED_SESSIONS, gson.toJson(cachedSessions))
                .apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
