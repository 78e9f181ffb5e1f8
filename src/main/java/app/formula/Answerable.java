package app.formula;

/**
 * The object that a displayed line refers to (a hint or a found answer). Its text is read as
 * getText, getDescription or getPattern; an implementation writes one of them and the others
 * return it.
 */
public interface Answerable {

    default String getText() {
        return getDescription();
    }

    default String getDescription() {
        return getPattern();
    }

    default String getPattern() {
        return getText();
    }
}
