/*
 * Enumerates seven text style choices by size and by weight.
 */
package app.formula;

public enum FontStyle
{
    Normal,
    Small,
    Smallest,
    NormalItalic,
    NormalBold,
    NormalBoldItalic,
    Big,


}
