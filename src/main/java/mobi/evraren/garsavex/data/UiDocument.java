/*
 * Pairs a document type key with the string and drawable resources that show it in a selection
 * list. The constructor resolves the three resource IDs from the key once, and the getters return
 * those stored values. The class has no setters, so the fields do not change after construction.
 * Two instances are equal when the key and all three resource IDs match.
 */
package mobi.evraren.garsavex.data;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import java.util.Locale;

import mobi.evraren.garsavex.R;

import static mobi.evraren.garsavex.data.GarsavexConstants.DRIVERS_LICENSE;
import static mobi.evraren.garsavex.data.GarsavexConstants.ID_CARD;
import static mobi.evraren.garsavex.data.GarsavexConstants.PASSPORT;
import static mobi.evraren.garsavex.data.GarsavexConstants.RESIDENCE_PERMIT_CARD;

public class UiDocument {

    private String key;
    private @StringRes
    int nameRes;
    private @DrawableRes
    int iconRes;
    private @StringRes
    int preselectRes;


    public UiDocument(String key) {
        this.key = key;
        this.nameRes = getDocumentTitle(key);
        this.iconRes = getDocumentIconResourceId(key);
        this.preselectRes = getDocumentPreselectId(key);
    }

    public String getKey() {
        return key;
    }

    public @StringRes
    int getNameRes() {
        return nameRes;
    }

    public @DrawableRes
    int getIconRes() {
        return iconRes;
    }

    public @StringRes
    int getPreselectRes() {
        return preselectRes;
    }

    /**
     * Upper-cases the key with the default locale, so "passport" matches PASSPORT. Any key other
     * than the three listed gets the permit icon.
     */
    @DrawableRes
    private int getDocumentIconResourceId(String key) {
        if (key.toUpperCase().equals(ID_CARD))
            return R.drawable.vrff_ic_id_id;
        else if (key.toUpperCase().equals(PASSPORT))
            return R.drawable.vrff_ic_id_passport;
        else if (key.toUpperCase().equals(DRIVERS_LICENSE))
            return R.drawable.vrff_ic_id_licence;
        else
            return R.drawable.vrff_ic_id_permit;
    }

    /**
     * Compares the key exactly, without upper-casing. A key matching none of the four strings
     * yields 0 instead of a resource ID.
     */
    @StringRes
    private int getDocumentTitle(String key) {
        if (key.equals(ID_CARD)) return R.string.vrff_ID_CARD;
        else if (key.equals(PASSPORT)) return R.string.vrff_PASSPORT;
        else if (key.equals(DRIVERS_LICENSE)) return R.string.vrff_DRIVERS_LICENSE;
        else if (key.equals("RESIDENCE_PERMIT")) return R.string.vrff_RESIDENCE_PERMIT;
        else
            return 0;

    }


    /**
     * Upper-cases with Locale.US so the match does not depend on the device locale. The default
     * label shares the residence-permit case, so an unknown key such as "VISA" gets the
     * residence-permit preselect text.
     */
    @StringRes
    private int getDocumentPreselectId(String key) {
        switch (key.toUpperCase(Locale.US)) {
            case ID_CARD:
                return R.string.vrff_preselect_ID_CARD;
            case PASSPORT:
                return R.string.vrff_preselect_PASSPORT;
            case DRIVERS_LICENSE:
                return R.string.vrff_preselect_DRIVERS_LICENSE;
            default:
            case RESIDENCE_PERMIT_CARD:
                return R.string.vrff_preselect_RESIDENCE_PERMIT;
        }
    }
    /**
     * Compares the key and each of the three resource IDs derived from it.
     */
    @Override
    public boolean equals(Object obj) {
        UiDocument otherDoc = (UiDocument)obj;
        return key.equals(otherDoc.getKey()) && nameRes == otherDoc.getNameRes() && iconRes == otherDoc.getIconRes() && preselectRes == otherDoc.getPreselectRes();
    }
}
