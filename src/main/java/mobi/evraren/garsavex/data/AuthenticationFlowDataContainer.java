package mobi.evraren.garsavex.data;

import java.util.List;

/**
 * The session arguments together with the steps of the flow that runs under them.
 */
public class AuthenticationFlowDataContainer {

    private LibraryArguments libraryArguments;
    private List<AuthenticationFlowStep> steps;

    public AuthenticationFlowDataContainer(LibraryArguments libraryArguments, List<AuthenticationFlowStep> steps) {
        this.libraryArguments = libraryArguments;
        this.steps = steps;
    }

    public LibraryArguments getLibraryArguments() {
        return libraryArguments;
    }
}
