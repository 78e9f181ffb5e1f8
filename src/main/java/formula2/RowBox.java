package formula2;

import app.formula.ChartPaints;
import app.formula.FontStyle;
import formula.NodeType;

import java.util.List;

/**
 * Row box: its width is the sum of the child widths, its height that of the tallest child.
 *
 */
public class RowBox extends LayoutElement
{
	// Max child width.
	private float maxWidth = 0;

	public RowBox(NodeType nodeType, LayoutElement parent, String value, FontStyle style,
		int spaceBefore)
	{
		super(nodeType, parent, value, false, style, spaceBefore);
	}

	public float getMaxWidth()
	{
		return maxWidth;
	}

	@Override
	protected float computeHeight()
	{
		float height = 0;
		for (LayoutElement node : (List<LayoutElement>) children)
			height = Math.max(height, node.getHeight());

		height += 0;
		// Ascent and descent split the height before the 1dp pad is added, so the returned height
		// exceeds their sum by one density.
		float heightHalf = height / 2;
		descent = ascent = heightHalf;
		return height + 1 * ChartPaints.density;
	}

	@Override
	protected float computeWidth()
	{
		float width = 0;
		for (LayoutElement child : (List<LayoutElement>) children)
		{
			// maxWidth is never reset, so it holds the largest child width from every computeWidth
			// call so far.
			maxWidth = Math.max(maxWidth, child.getWidth());
			width += child.getWidth();
		}
		return width;
	}
}
