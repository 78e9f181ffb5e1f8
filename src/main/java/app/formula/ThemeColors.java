/*
 * Beyond the colors and sizes, this class also holds the operator and bracket character sets as
 * plain strings. Several private colors share one hex value under different names, so the getters
 * differ mainly in which pair they choose. The density-based sizes and the fixed text sizes are
 * public mutable statics.
 */
package app.formula;

import android.graphics.Color;

import math.ExprTags;

/**
 * Static color and size values. Most getters switch on DarkMode.isEnabled on every call.
 */
public abstract class ThemeColors {
    private static final int primaryDark = Color.parseColor("#2196f3");
    private static final int primaryLight = Color.parseColor("#90caf9");
    private static final int accentBlue = Color.parseColor("#2196f3");
    private static final int accentLightBlue = Color.parseColor("#90caf9");
    private static final int cyanTint = Color.parseColor("#c3fdff");
    private static final int amberAccent = Color.parseColor("#FFAB40");
    private static final int amberLight = Color.parseColor("#ffcc80");
    private static final int creamTint = Color.parseColor("#FFF4C6");
    private static final int darkGray = Color.parseColor("#272727");
    private static final int blueAccent = Color.parseColor("#2196f3");
    private static final int darkGrayText = Color.parseColor("#272727");
    /**
     * These are public and not final, so any code can reassign them for all callers.
     */
    public static int whiteColor = -1;
    public static int redColor = -65536;
    public static int yellowColor = -256;
    public static int greenColor = -16711936;
    public static int whiteTone = Color.parseColor("#FFFFFF");
    public static int greenTone = Color.parseColor("#81C784");
    public static int greenMuted = Color.parseColor("#81C784");
    public static int greenSoft = Color.parseColor("#81C784");
    public static int whiteBackground = -1;
    private static final int lightBlueLabel = Color.parseColor("#90caf9");
    private static final int blueLabel = Color.parseColor("#2196f3");
    private static final int whiteLabel = Color.parseColor("#FFFFFF");
    private static final int lightBlueHint = Color.parseColor("#90caf9");
    private static final int blueHint = Color.parseColor("#2196f3");
    private static final int darkTextHint = Color.parseColor("#272727");
    private static final int amberText = Color.parseColor("#FFAB40");
    private static final int amberLightText = Color.parseColor("#ffcc80");
    private static final int deepBlue = Color.parseColor("#0069c0");
    private static final int darkGrayDeep = Color.parseColor("#424242");
    /**
     * These sizes are read from ChartPaints.density once, when the class initializes. If the density
     * changes later they are not updated.
     */
    public static float baseSize = ChartPaints.density;
    public static float smallSize = 0.2f * ChartPaints.density;
    public static float largeSize = 2.0f * ChartPaints.density;
    public static float tripleSize = 3.0f * ChartPaints.density;
    /**
     * Unlike the four density-based sizes above, these are fixed numbers that are not scaled by
     * density.
     */
    public static float titleSize = 15f;
    public static float captionSize = 12.0f;
    /**
     * Holds the operator characters: the ASCII operators plus the times symbol and the Unicode
     * minus sign.
     */
    public static String symbolChars = "+-/*=;|" + ExprTags.timesSymbol + "\u2212";
    /**
     * Holds all four kinds of bracket as a single lookup string.
     */
    public static String bracketChars = "(){}[]<>";
    public static float mediumSize = 12.0f;
    public static float textSize = 14.0f;
    public static float labelSize = 16.0f;
    public static float headingSize = 26.0f;
    public static float subheadingSize = 18.0f;
    public static float extraLargeSize = 20.0f;
    public static float hintSize=10.0f;
    public static float footnoteSize = 11.0f;

    public static int getAmberColor() {
        return DarkMode.isEnabled() ? amberLight : amberAccent;
    }

    public static int getGreenColor() {
        // Both branches return greenMuted, so the result does not depend on dark mode.
        return DarkMode.isEnabled() ? greenMuted : greenMuted;
    }

    public static int getContrastColor() {
        return DarkMode.isEnabled() ? -1 : -16777216;
    }

    /**
     * Both branches return the same value, as they also do in getBrightGreen and getBrightCyan.
     */
    public static int getWhiteColor() {
        return DarkMode.isEnabled() ? -1 : -1;
    }

    public static int getBrightGreen() {
        return DarkMode.isEnabled() ? -16711936 : -16711936;
    }

    public static int getBrightCyan() {
        return DarkMode.isEnabled() ? -16711681 : -16711681;
    }

    /**
     * The only color getter that does not check dark mode.
     */
    public static int getGrayColor() {
        return -7829368;
    }

    /**
     * Returns the same values as getContrastColor and getContrastBackground.
     */
    public static int getContrastText() {
        return DarkMode.isEnabled() ? -1 : -16777216;
    }





    public static int getLightBlueLabel() {
        return DarkMode.isEnabled() ? lightBlueLabel : blueLabel;
    }

    /**
     * Light mode returns whiteLabel here, not the blue used by getLightBlueLabel.
     */
    public static int getHintColor() {
        return DarkMode.isEnabled() ? lightBlueHint : whiteLabel;
    }

    public static int getBlueHighlight() {
        return DarkMode.isEnabled() ? primaryLight : primaryDark;
    }

    /**
     * Dark mode returns the dark gray text color, and light mode the blue accent.
     */
    public static int getBlueAccent() {
        return DarkMode.isEnabled() ? darkGrayText : blueAccent;
    }

    public static int getContrastBackground() {
        return DarkMode.isEnabled() ? -1 : -16777216;
    }

    public static int getBlueHint() {
        return DarkMode.isEnabled() ? darkTextHint : blueHint;
    }

    /**
     * Delegates, so it always matches getCreamBackground.
     */
    public static int getAccentColor() {
        return getCreamBackground();
    }

    public static int getCreamBackground() {
        return DarkMode.isEnabled() ? darkGray : creamTint;
    }

    /**
     * In dark mode it returns the same value as getWhiteColor.
     */
    public static int getMutedGray() {
        return DarkMode.isEnabled() ? -1 : -7829368;
    }

    public static int getBlueLine() {
        return DarkMode.isEnabled() ? accentLightBlue : accentBlue;
    }

    /**
     * Dark mode yields darkGrayDeep, and light mode deepBlue.
     */
    public static int getDeepBlueOrGray() {
        return DarkMode.isEnabled() ? darkGrayDeep : deepBlue;
    }

    public static int getAmberLight() {
        return DarkMode.isEnabled() ? amberLightText : amberText;
    }




    public static boolean useDarkTheme=false;

}
