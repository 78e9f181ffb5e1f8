/*
 * Label exposing spannable display text, a style code and plain label text.
 */
package text.format;

import android.text.SpannableStringBuilder;

public interface StyledLabel
{
	public SpannableStringBuilder getText();

	public int getStyle();

	public String getLabel();
}
