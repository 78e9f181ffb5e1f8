/*
 * Holds three fixed integer constants as public static final fields.
 */
package app.resources3;

public abstract class IdentifierIds {

    public static final int firstId = 2131296489;

    public static final int secondId = 2131296726;

    public static final int thirdId = 2131296878;
}
