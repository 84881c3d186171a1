/*
 * Runs the language picker as the view side of LanguageMVP: it creates a LanguagePresenter at
 * start-up and forwards the LanguageView's selection and close events to it. When asked to change
 * language it logs an analytics event, stores the new code in the Singleton only if it differs
 * from the stored one, and tells the presenter which of the two cases happened. closeView ends the
 * activity with an OK or cancelled result.
 */
package mobi.evraren.garsavex.views.language;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import mobi.evraren.garsavex.analytics.Analytics;
import mobi.evraren.garsavex.analytics.EventFactory;
import mobi.evraren.garsavex.model.Singleton;
import mobi.evraren.garsavex.views.base.BaseActivity;
import mobi.evraren.garsavex.views.language.ui.LanguageView;

public class LanguageActivity extends BaseActivity implements LanguageMVP.View {

    private LanguageMVP.Presenter presenter;
    private LanguageView languageView;

    public static Intent getIntent(@NonNull Context context) {
        return new Intent(context, LanguageActivity.class);
    }

    @Override
    protected void validityCheck() {
        // The check hands the Singleton's session state to the base class together with a fixed
        // false flag.
        validityCheckResult(Singleton.getInstance(this).isSessionValid(), false);
    }

    @Override
    protected void onCreateLibraryActivity(@Nullable Bundle savedInstanceState) {
        presenter = new LanguagePresenter(this);
        presenter.start();
    }

    @Override
    public void createNewView() {
        languageView = new LanguageView(this, new LanguageView.Listener() {
            @Override
            public void onLanguageSelected(@NonNull final String languageCode, int position) {
                presenter.onLanguageSelected(languageCode, position);
            }

            @Override
            public void onCloseClicked() {
                presenter.onCloseClicked();
            }
        });

        setContentView(languageView);
    }

    @Override
    public void initView() {
        // languageView is assigned in createNewView, so that method must run before this one.
        languageView.initView();
    }

    @Override
    public void closeView(final boolean success) {
        setResult(success ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void setPresenter(LanguageMVP.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void changeLanguage(@NonNull final String languageCode) {
        // The event is logged for every selection, including picking the language that is already
        // set.
        Analytics.logEvent(EventFactory.languageSelected(languageCode));

        Singleton singleton = Singleton.getInstance(this);
        if (!singleton.getLanguage().equals(languageCode)) {
            singleton.setLanguage(languageCode);
            presenter.onLanguageChanged();
        } else {
            presenter.onLanguageNotChanged();
        }
    }

}
