package mobi.evraren.garsavex.mvp;

/**
 * View side of a screen's contract.
 *
 * @param <P> the presenter that drives this view
 */
public interface MVPView<P> {

    void setPresenter(P presenter);
}
