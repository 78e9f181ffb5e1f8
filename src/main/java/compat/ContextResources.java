/*
 * Static helpers that resolve a resource id against a Context, returning a color state list
 * through ContextCompat or a drawable through AppCompat's drawable manager.
 */
package compat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.core.content.ContextCompat;

/**
 * Resolves color state lists and drawables by resource id.
 */
public abstract class ContextResources
{
	public static ColorStateList getColor(Context context, int ic_keyboard_arrow_left_24dp)
	{
		return ContextCompat.getColorStateList(context, ic_keyboard_arrow_left_24dp);
	}

	/**
	 * Loads through the shared AppCompatDrawableManager instance rather than ContextCompat.
	 */
	public static Drawable getDrawable(Context context, int ic_keyboard_arrow_left_24dp)
	{
		return AppCompatDrawableManager.get().getDrawable(context, ic_keyboard_arrow_left_24dp);
	}
}
