/*
 * Holds one fixed integer constant as a public static final field.
 */
package app.resources3;

public abstract class LayoutIds {
    public static final int mainLayoutId = 2131493052;
}
