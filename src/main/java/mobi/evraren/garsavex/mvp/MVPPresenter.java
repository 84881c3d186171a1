package mobi.evraren.garsavex.mvp;

/**
 * Presenter side of a screen's contract.
 */
public interface MVPPresenter {

    /**
     * Called by the screen once the presenter is set and configured.
     */
    void start();
}
