package i18n;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's texts are written in Polish. Every text shown goes through one of these members,
 * which gives it back in the chosen language: the text that ChoiceLists loaded for it, or the
 * Polish text itself when the language is Polish or holds no text for it.
 */
public abstract class Messages {

    // Polish text -> text in the chosen language; empty while Polish is chosen.
    private static volatile Map<String, String> texts = Collections.emptyMap();

    /**
     * Replaces the loaded texts; an empty map brings back the Polish texts.
     */
    public static void setTexts(Map<String, String> loaded) {
        // The map is copied and wrapped, so a caller that changes its map later cannot alter the
        // texts. The volatile write lets other threads see the whole new map at once.
        texts = Collections.unmodifiableMap(new HashMap<>(loaded));
    }

    public static String translate(String text) {
        // Lookup is by the exact Polish text. A text with different spacing or punctuation finds
        // no match and stays Polish.
        String translated = texts.get(text);
        return translated != null ? translated : text;
    }

    public static String get(String text) {
        return translate(text);
    }

    public static String getString(String text) {
        return translate(text);
    }

    public static String localize(String text) {
        return translate(text);
    }

    public static String text(String text) {
        return translate(text);
    }

    public static String format(String text) {
        return translate(text);
    }

    public static String getMessage(String text) {
        return translate(text);
    }

    public static String message(String text) {
        return translate(text);
    }

    public static String returnString(String text) {
        return translate(text);
    }
}
