package i18n;

/**
 * The same lookup as Messages, under the name that some files call.
 */
public abstract class Localizer {

    /**
     * Only forwards. Any change to the lookup belongs in Messages.translate.
     */
    public static String translate(String text) {
        return Messages.translate(text);
    }
}
