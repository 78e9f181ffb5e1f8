/*
 * Maps each image key of the keypad to its drawable resource id from the generated R class, read
 * through static fields of an abstract class that is never created.
 */
package images;

import main.common.mathlab.R;

/**
 * Drawables of the keypad's image keys (placeholders in res/drawable-xhdpi/key_*.png).
 */
public abstract class ImageIds {
    /**
     * Each field is an int resource id; the key's picture is loaded from it where the keypad draws
     * the key.
     */
    public static final int HIDE = R.drawable.key_hide;
    public static final int UP = R.drawable.key_up;
    public static final int DOWN = R.drawable.key_down;
    public static final int DELETE = R.drawable.key_delete;
    public static final int END = R.drawable.key_end;
    public static final int SQRT = R.drawable.key_sqrt;
    public static final int SQRT3 = R.drawable.key_sqrt3;
    public static final int POW2 = R.drawable.key_pow2;
    public static final int POW3 = R.drawable.key_pow3;
    public static final int RECIPROCAL = R.drawable.key_reciprocal;
    public static final int COUNTER = R.drawable.key_counter;
}
