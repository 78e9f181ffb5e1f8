/*
 * Builds a styled label from name pieces: the constructor joins them into spannable text once,
 * shrinking pieces between subscript markers, and the getters return the stored results.
 */
package text.format;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import i18n.Messages;

public class SubscriptLabel implements StyledLabel
{
	private String[] parts;

	private int style;

	private SpannableStringBuilder text;

	private String label;

	public SubscriptLabel(String[] variable_name, String full_label, int text_style)
	{
		parts = variable_name;
		label = full_label;
		style = text_style;		

		buildText();		
	}

	// Builds the display text; parts between "<sub>" and "<\sub>" markers are drawn smaller
	private void buildText()
	{
		text = new SpannableStringBuilder();

		// A null array leaves the text empty and the label unchanged.
		if(parts == null) return;
		if(parts.length == 1)
		{
			text.append(parts[0]);
            return;
		}

		// A leading "<sqrt>" marker shows only the second piece and replaces the label with a
		// localized message.
		if("<sqrt>".equals(parts[0]))
        {
			text.append(parts[1]);
            label = Messages.get("Wyr\u00f3\u017cnik");
            return;
        }        
        boolean s = false;
		text.append(parts[0]);
		// Starts at zero so markers at any index toggle s, while the i > 0 check keeps parts[0]
		// from being appended twice. Example: {"x","<sub>","1","<\sub>"} yields "x1" with "1" at
		// 60% size.
		for(int i = 0; i < parts.length; i++)
		{			
			if("<sub>".equals(parts[i]))
			{
				s = true; continue;
			}
			else
			if("<\\sub>".equals(parts[i]))
			{
				s = false; continue;
			}			
			int begin = text.length();
			int len = parts[i].length();
			if(i > 0) { text.append(parts[i]);
			if(s)
			text.setSpan( new RelativeSizeSpan(0.60f), begin, len+begin, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );			            }
		}
	}

	@Override
	public SpannableStringBuilder getText() { return text; }

	@Override
	public int getStyle() { return style; }

	@Override
	public String getLabel() { return label; }
}
