/*
 * Text view that applies a line height taken from styles while the lineHeightEnabled theme flag is
 * on, read through ThemeUtils.resolveBoolean with true as the default. At construction the context
 * passes through ThemeOverlayWrapper.wrap. If neither the view's attributes nor its default style
 * give a line height, the line height of its textAppearance resource is used instead.
 * setTextAppearance applies the new appearance's line height after the superclass call. Each
 * TypedArray is recycled right after it is read.
 */
package app.widget.text;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.d0_2;

import resources.AttrIds;
import app.resources2.StyleableIds;

import theme.ThemeOverlayWrapper;

import util.ThemeUtils;
import util.TypedArrayUtils;

public class LineHeightTextView extends d0_2 {
    public LineHeightTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, android.R.attr.textViewStyle);
    }

    private void applyLineHeight(Resources.Theme theme, int resId) {
        TypedArray obtainStyledAttributes = theme.obtainStyledAttributes(resId, StyleableIds.textAppearance);
        int findFirstDimension = findFirstDimension(getContext(), obtainStyledAttributes, StyleableIds.textAppearanceLineHeight, StyleableIds.textAppearanceLineHeightFallback);
        obtainStyledAttributes.recycle();
        // A negative result means neither the primary nor the fallback line-height attribute was
        // set, so the current line height stays.
        if (findFirstDimension >= 0) {
            setLineHeight(findFirstDimension);
        }
    }

    private static boolean isThemeEnabled(Context context) {
        return ThemeUtils.resolveBoolean(context, AttrIds.lineHeightEnabled, true);
    }

    private static int readResourceId(Resources.Theme theme, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        TypedArray obtainStyledAttributes = theme.obtainStyledAttributes(attributeSet, StyleableIds.textView, defStyleAttr, defStyleRes);
        int resourceId = obtainStyledAttributes.getResourceId(StyleableIds.textViewTextAppearance, -1);
        obtainStyledAttributes.recycle();
        return resourceId;
    }

    private void applyStyleAttributes(AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        Context context = getContext();
        if (isThemeEnabled(context)) {
            Resources.Theme theme = context.getTheme();
            // A line height set on the view or its style wins, so the text appearance is consulted
            // only when none is found there.
            if (!hasLineHeightAttribute(context, theme, attributeSet, defStyleAttr, defStyleRes)) {
                int textAppearanceId = readResourceId(theme, attributeSet, defStyleAttr, defStyleRes);
                if (textAppearanceId != -1) {
                    applyLineHeight(theme, textAppearanceId);
                }
            }
        }
    }

    // Returns the first non-negative dimension among the given attribute indices, or -1.
    private static int findFirstDimension(Context context, TypedArray typedArray, int... attributeIndices) {
        int dimension = -1;
        // Stops at the first index whose value is non-negative; -1 is the default passed for unset
        // attributes, and with no indices -1 is returned.
        for (int index = 0; index < attributeIndices.length && dimension < 0; index++) {
            dimension = TypedArrayUtils.getDimensionPixelSize(context, typedArray, attributeIndices[index], -1);
        }
        return dimension;
    }

    private static boolean hasLineHeightAttribute(Context context, Resources.Theme theme, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        TypedArray obtainStyledAttributes = theme.obtainStyledAttributes(attributeSet, StyleableIds.textView, defStyleAttr, defStyleRes);
        int findFirstDimension = findFirstDimension(context, obtainStyledAttributes, StyleableIds.textViewLineHeight, StyleableIds.textViewLineHeightFallback);
        obtainStyledAttributes.recycle();
        return findFirstDimension != -1;
    }

    @Override
    public void setTextAppearance(Context context, int appearanceResId) {
        // The superclass applies the appearance first, so its line height is applied on top of it.
        super.setTextAppearance(context, appearanceResId);
        if (isThemeEnabled(context)) {
            applyLineHeight(context.getTheme(), appearanceResId);
        }
    }

    public LineHeightTextView(Context context, AttributeSet attributeSet, int defStyle) {
        // defStyleRes is always 0 here, so style defaults come only from the default style
        // attribute.
        super(ThemeOverlayWrapper.wrap(context, attributeSet, defStyle, 0), attributeSet, defStyle);
        applyStyleAttributes(attributeSet, defStyle, 0);
    }
}
