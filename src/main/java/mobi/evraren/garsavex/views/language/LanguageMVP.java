package mobi.evraren.garsavex.views.language;

import android.support.annotation.NonNull;

import mobi.evraren.garsavex.mvp.MVPPresenter;
import mobi.evraren.garsavex.mvp.MVPView;

/**
 * Contract between the language screen and its presenter.
 */
public class LanguageMVP {

    public interface View extends MVPView<Presenter> {

        void createNewView();

        void initView();

        /**
         * Stores the language when it differs from the current one; the answer comes back through
         * Presenter.onLanguageChanged or Presenter.onLanguageNotChanged.
         */
        void changeLanguage(@NonNull String languageCode);

        /**
         * @param success whether the language changed
         */
        void closeView(boolean success);
    }

    public interface Presenter extends MVPPresenter {

        void onLanguageSelected(@NonNull String languageCode, int position);

        void onCloseClicked();

        void onLanguageChanged();

        void onLanguageNotChanged();
    }
}
