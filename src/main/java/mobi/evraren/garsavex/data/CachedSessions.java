package mobi.evraren.garsavex.data;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The sessions that the host launched, one per session token. SharedPrefUtil keeps them in the
 * shared preferences.
 */
public class CachedSessions {

    @SerializedName("sessions")
    private List<CachedSessionData> sessions = new ArrayList<>();

    /**
     * @return the session launched with the token, or null when no session has it
     */
    @Nullable
    public CachedSessionData getSessionByToken(String sessionToken) {
        int index = indexOf(sessionToken);
        return index == -1 ? null : sessions.get(index);
    }

    /**
     * A session with the same token is replaced in place; otherwise the session is appended.
     */
    public void addOrUpdateSession(LibraryArguments libraryArguments) {
        CachedSessionData newSession = new CachedSessionData(libraryArguments);
        int index = indexOf(libraryArguments.getSessionToken());
        if (index == -1) {
            sessions.add(newSession);
        } else {
            sessions.set(index, newSession);
        }
    }

    private int indexOf(String sessionToken) {
        for (int i = 0; i < sessions.size(); i++) {
            LibraryArguments arguments = sessions.get(i).getLibraryArguments();
            if (arguments != null && arguments.getSessionToken() != null
                    && arguments.getSessionToken().equals(sessionToken)) {
                return i;
            }
        }
        return -1;
    }
}
