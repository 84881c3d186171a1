package mobi.evraren.garsavex.util;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.ContextThemeWrapper;

import java.util.Locale;

import mobi.evraren.garsavex.model.Singleton;

/**
 * The languages the library ships strings for, and contexts that show the selected one.
 */
public class LanguageUtil {

    /**
     * Codes and names share their positions; the language screen lists them in this order.
     */
    public static String[] getSupportedLanguageCodes() {
        return new String[]{"en", "de"};
    }

    public static String[] getSupportedLanguageNames() {
        return new String[]{"English", "Deutsch"};
    }

    /**
     * A context with the given theme whose resources use the language selected in Singleton. With
     * no language selected the context's own locale stays.
     */
    @NonNull
    public static Context createLanguageContext(@NonNull Context context, @StyleRes int theme) {
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, theme);
        Locale locale = getSelectedLocale(context);
        if (locale != null) {
            themeWrapper.applyOverrideConfiguration(createConfiguration(locale));
        }
        return themeWrapper;
    }

    /**
     * As createLanguageContext(Context, int) but keeps the context's theme; suits attachBaseContext.
     */
    @NonNull
    public static Context createLanguageContext(@NonNull Context context) {
        Locale locale = getSelectedLocale(context);
        if (locale == null) {
            return context;
        }
        return context.createConfigurationContext(createConfiguration(locale));
    }

    /**
     * @return the locale that a context from createLanguageContext shows: the language selected in
     * Singleton, or the context's own locale when none is selected
     */
    @NonNull
    public static Locale getCurrentLanguage(@NonNull Context context) {
        Locale locale = getSelectedLocale(context);
        if (locale == null) {
            return context.getResources().getConfiguration().locale;
        }
        return locale;
    }

    @Nullable
    private static Locale getSelectedLocale(Context context) {
        String language = Singleton.getInstance(context).getLanguage();
        if (LangUtils.isStringEmpty(language)) {
            return null;
        }
        return new Locale(language);
    }

    /**
     * Only the locale is set, so the configuration overrides nothing else.
     */
    private static Configuration createConfiguration(Locale locale) {
        Configuration configuration = new Configuration();
        configuration.setLocale(locale);
        return configuration;
    }
}
