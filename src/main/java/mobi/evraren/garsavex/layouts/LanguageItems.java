/*
 * Pairs the supported language codes and names by index, both read once from LanguageUtil when the
 * object is built, and returns null past the end of either array instead of throwing.
 */
package mobi.evraren.garsavex.layouts;

import mobi.evraren.garsavex.util.LanguageUtil;

public class LanguageItems {

    private String[] languageCodes = LanguageUtil.getSupportedLanguageCodes();

    private String[] languageNames = LanguageUtil.getSupportedLanguageNames();

    public int size() {
        return languageCodes.length;
    }

    public String getValueAt(int position) {
        if (position >= languageNames.length) return null;
        return languageNames[position];
    }

    public String getCodeAt(int position) {
        if (position >= languageCodes.length) return null;
        return languageCodes[position];
    }
}
