/*
 * Layout box that pads the base LayoutElement measurements. It paints with the accent text paint
 * and adds 7 density units to the height and 22 to the width.
 */
package formula2;

import app.formula.ChartPaints;
import app.formula.FontStyle;
import formula.NodeType;

public class SqrtBox extends LayoutElement
{
	public SqrtBox(NodeType nodeType, LayoutElement parent, String value, FontStyle style,
		int spaceBefore)
	{
		super(nodeType, parent, value, false, style, spaceBefore);
		setPaint(ChartPaints.getAccentTextPaint(style));
	}

	@Override
	protected float computeHeight()
	{
		float height = super.computeHeight() + 7 * ChartPaints.density;
		// Ascent and descent each grow by 2 units only when ascent is nonzero after the base
		// computation.
		if (0 != ascent)
		{
			ascent += 2 * ChartPaints.density;
			descent += 2 * ChartPaints.density;
		}
		return height;
	}

	@Override
	protected float computeWidth()
	{
		return super.computeWidth() + 22 * ChartPaints.density;
	}
}
