/*
 * Holds integer identifiers for four theme attributes: start, top, end and bottom.
 */
package app.resources2;

public abstract class ThemeAttrs {
    public static final int attrBottom = 2130772000;
    public static final int attrEnd = 2130771998;
    public static final int attrStart = 2130771997;
    public static final int attrTop = 2130771999;
}
