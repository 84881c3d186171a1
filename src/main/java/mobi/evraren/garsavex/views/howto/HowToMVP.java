/*
 * Pairs the how-to screen's view and presenter contracts. The view exposes the commands the
 * presenter issues, and the presenter exposes the events the view reports, including the outcomes
 * of the exit dialog and the language screen.
 */
package mobi.evraren.garsavex.views.howto;

import mobi.evraren.garsavex.mvp.MVPPresenter;
import mobi.evraren.garsavex.mvp.MVPView;

public class HowToMVP {

    public interface View extends MVPView<Presenter> {

        void createNewView();

        void populateView();

        void openCameraView();

        void openExitDialog();

        void openLanguageView();

        void closeGarsavex();

    }

    public interface Presenter extends MVPPresenter {

        void onViewCreated();

        void onButtonClicked();

        void onCloseButtonClicked();

        void onLanguageClicked();

        void onExitConfirmed();

        void onExitCancelled();

        void onLanguageChanged();
    }

}
