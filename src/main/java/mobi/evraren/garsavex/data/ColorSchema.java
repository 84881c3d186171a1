package mobi.evraren.garsavex.data;

/**
 * Colours of the screens. No longer applied: Garsavex.Builder.setCustomColorSchema ignores it.
 */
@Deprecated
public class ColorSchema {
}
