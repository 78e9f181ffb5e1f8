/*
 * Keeps one shared x/y offset in static fields, replaced by set.
 */
package app.geom;

public abstract class ScreenOffset {
    static int offsetX;
    static int offsetY;

    public static void set(int x, int y) {
        offsetX = x;
        offsetY = y;

    }
}
