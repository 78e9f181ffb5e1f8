/*
 * Holds two fixed integer constants as public static final fields.
 */
package app.resources3;

public abstract class DimensionIds {
    public static final int primaryId = 2131165611;
    public static final int secondaryId = 2131165612;
}
