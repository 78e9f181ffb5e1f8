/*
 * Layout box whose height is the tallest child's height plus half of that plus 8 density-scaled
 * units, split evenly between ascent and descent.
 */
package formula2;

import app.formula.ChartPaints;
import app.formula.FontStyle;
import formula.NodeType;

import java.util.List;

public class PowBox extends LayoutElement
{
	public PowBox(NodeType nodeType, LayoutElement parent, String value, FontStyle style,
		int spaceBefore)
	{
		super(nodeType, parent, value, false, style, spaceBefore);
	}

	@Override
	protected float computeHeight()
	{
		float maxHeight = 0;
		for (LayoutElement node : (List<LayoutElement>) children)
			maxHeight = Math.max(maxHeight, node.getHeight());
		// A 20-unit child at density 1 gives 20 + 10 + 8 = 38, so ascent and descent are 19 each.
		float height = maxHeight + (maxHeight / 2 + 8 * ChartPaints.density);
		float heightHalf = height / 2;
		descent = ascent = heightHalf;
		return height;
	}
}
