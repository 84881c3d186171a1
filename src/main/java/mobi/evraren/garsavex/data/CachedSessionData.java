/*
 * Wraps the launch arguments of one session so Gson stores them under "library_arguments";
 * CachedSessions finds a session by the token inside them.
 */
package mobi.evraren.garsavex.data;

import com.google.gson.annotations.SerializedName;

/**
 * One session kept in the cached sessions.
 */
public class CachedSessionData {

    @SerializedName("library_arguments")
    private LibraryArguments libraryArguments;

    public CachedSessionData(LibraryArguments libraryArguments) {
        this.libraryArguments = libraryArguments;
    }

    public LibraryArguments getLibraryArguments() {
        return libraryArguments;
    }
}
