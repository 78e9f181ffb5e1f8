/*
 * Layout box whose height is the tallest child's height plus half of that plus 5 density units,
 * with ascent and descent each set to half.
 */
package formula2;

import app.formula.ChartPaints;
import app.formula.FontStyle;
import formula.NodeType;

import java.util.List;

public class SubScriptBox extends LayoutElement
{
	public SubScriptBox(NodeType nodeType, LayoutElement parent, String value, FontStyle style,
		int spaceBefore)
	{
		super(nodeType, parent, value, false, style, spaceBefore);
	}

	@Override
	protected float computeHeight()
	{
		float maxHeight = 0;
		for (LayoutElement node : (List<LayoutElement>) children)
		{
			maxHeight = Math.max(maxHeight, node.getHeight());
		}
		// Children of heights 10 and 16 at density 2 give 16 + 8 + 10 = 34, so ascent and descent
		// are 17 each.
		float height = maxHeight + (maxHeight / 2 + 5 * ChartPaints.density);
		float heightHalf = height / 2;
		descent = ascent = heightHalf;
		return height;
	}
}
