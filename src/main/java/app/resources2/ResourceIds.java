/*
 * Holds two layout resource identifiers as compile-time integer constants.
 */
package app.resources2;

public abstract class ResourceIds {
    public static final int layoutDialog = 2131361843;
    public static final int layoutMain = 2131361794;
}
