/*
 * Drives the language screen: start builds and fills the view, a pick is handed to the view to
 * store, and the view's answer decides how the screen closes. The close button and an unchanged
 * language both close with false, so only onLanguageChanged reports success.
 */
package mobi.evraren.garsavex.views.language;

import android.support.annotation.NonNull;

import mobi.evraren.garsavex.util.Log;

/**
 * Presenter of the language screen: a pick closes the screen, with RESULT_OK only when the
 * language changed.
 */
public class LanguagePresenter implements LanguageMVP.Presenter {

    private static final Log log = Log.getInstance(LanguagePresenter.class.getSimpleName());

    private LanguageMVP.View view;

    public LanguagePresenter(LanguageMVP.View view) {
        this.view = view;
    }

    @Override
    public void start() {
        log.d("start()");
        // initView fills the view just created, so these two calls keep this order.
        view.createNewView();
        view.initView();
    }

    @Override
    public void onLanguageSelected(@NonNull String languageCode, int position) {
        log.d("onLanguageSelected(" + languageCode + ", " + position + ")");
        view.changeLanguage(languageCode);
    }

    @Override
    public void onCloseClicked() {
        log.d("onCloseClicked()");
        view.closeView(false);
    }

    @Override
    public void onLanguageChanged() {
        log.d("onLanguageChanged()");
        view.closeView(true);
    }

    @Override
    public void onLanguageNotChanged() {
        log.d("onLanguageNotChanged()");
        view.closeView(false);
    }
}
