/*
 * Lays out a matrix whose children are RowBox rows. Every row gets the height of the tallest row
 * plus padding. Every column but the last gets the largest row maximum width, and the last column
 * is sized by its own widest cell. getColumnWidth and getRowHeight return these values after
 * measuring.
 */
package formula2;

import java.util.Iterator;

import formula.NodeType;
import app.formula.ChartPaints;
import app.formula.FontStyle;

/**
 * Матрица
 */
public class MatrixBox extends LayoutElement {

    private float maxWidth;
    private float cellWidth;
    private float extraWidth;
    private AlignMode alignment;

    public MatrixBox(NodeType elementType, LayoutElement parent, String text, FontStyle tokenType, AlignMode alignment) {
        super(elementType, parent, text, false, tokenType, 0);
        this.alignment = alignment;
    }

    public float getColumnWidth() {
        return maxWidth;
    }

    public float getRowHeight() {
        return cellWidth;
    }

    @Override
    protected float computeHeight() {
        float rowHeight = 0.0F;

        for(Iterator iterator1 = children.iterator(); iterator1.hasNext();) {
            LayoutElement layoutElement = (LayoutElement)iterator1.next();
            rowHeight = Math.max(rowHeight, layoutElement.getHeight());
        }
        // Rows 20 and 24 high with scale(5)=5 each become 29 high, so the matrix is 58 high with
        // an ascent and descent of 29.
        rowHeight += ChartPaints.scale(5);
        //<высота ячейки> * <кол-во строк> = <высота матрицы>
        float row = rowHeight * children.size();
        ascent = row / 2;
        descent = ascent;
        cellWidth = rowHeight;
        return row;
    }

    @Override
    protected float computeWidth() {
        float totalWidth;
        float fMaxWidth = 0;

        for(Iterator iterator = children.iterator(); iterator.hasNext();) {
            LayoutElement element = (LayoutElement)iterator.next();
            fMaxWidth = Math.max(((RowBox)element).getMaxWidth(), fMaxWidth);
        }

        maxWidth = fMaxWidth;
        // A matrix with one row and one cell is exactly as wide as that cell.
        if (children.size() == 1 && ((LayoutElement) children.get(0)).getChildren().size() == 1) {
            totalWidth = maxWidth;
        } else {
            // The last column index comes from the first row, so each row needs at least that many
            // cells; extraWidth starts from its previous value.
            int size = ((LayoutElement) children.get(0)).getChildren().size() - 1;
            for(Iterator it = children.iterator(); it.hasNext();) {
                LayoutElement element = (LayoutElement)it.next();
                extraWidth = Math.max(extraWidth, ((LayoutElement) element.getChildren().get(size)).getWidth());
            }
            extraWidth += 2 * ChartPaints.density;
            // Example: with three columns, maxWidth 40, widest last cell 30 and density 1,
            // extraWidth is 32 and the total is 112, and the net padding of minus 3 makes it 109.
            totalWidth = maxWidth * (((LayoutElement) children.get(0)).getChildren().size() - 1) + extraWidth;
        }
        return totalWidth + 5 * ChartPaints.density - 8 * ChartPaints.density;
    }
}
