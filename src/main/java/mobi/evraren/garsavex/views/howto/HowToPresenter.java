/*
 * Turns each how-to screen event into at most one view command and logs every call. start asks the
 * view to build itself, and the view's onViewCreated report leads to populateView, so the view is
 * built first and then filled.
 */
package mobi.evraren.garsavex.views.howto;

import mobi.evraren.garsavex.util.Log;

/**
 * Presenter implementation for the how-to screen of the library.
 */

public class HowToPresenter implements HowToMVP.Presenter {

    private HowToMVP.View view;
    private static final Log logger = Log.getInstance(HowToPresenter.class.getSimpleName());

    public HowToPresenter(HowToMVP.View view) {
        this.view = view;
    }

    @Override
    public void start() {
        logger.d("start()");
        view.createNewView();
    }

    @Override
    public void onViewCreated() {
        logger.d("onViewCreated()");
        view.populateView();
    }

    @Override
    public void onButtonClicked() {
        logger.d("onButtonClicked()");
        view.openCameraView();
    }

    @Override
    public void onCloseButtonClicked() {
        logger.d("onCloseButtonClicked()");
        view.openExitDialog();
    }

    @Override
    public void onLanguageClicked() {
        logger.d("onLanguageClicked()");
        view.openLanguageView();
    }

    @Override
    public void onExitConfirmed() {
        logger.d("onExitConfirmed()");
        view.closeGarsavex();
    }

    @Override
    public void onExitCancelled() {
        // Only logs, so dismissing the exit dialog leaves the screen as it was.
        logger.d("onExitCancelled()");
    }

    @Override
    public void onLanguageChanged() {
        logger.d("onLanguageChanged()");
        // Rebuilds rather than repopulates, so the new view picks up the new language; the rebuild
        // reports onViewCreated again, which in turn triggers populateView.
        view.createNewView();
    }

}
