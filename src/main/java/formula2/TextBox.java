/*
 * Leaf text box that picks its paint from the kind of text (operator symbol, bracket,
 * trigonometric name or other) and takes its size from the measured text. The base constructor is
 * told not to scale the font, so the scaling is applied here to the chosen paint.
 */
package formula2;

import android.content.Context;
import android.graphics.Paint;

import formula.NodeType;
import formula.TokenKind;
import math.ExprTags;
import app.formula.ChartPaints;
import app.formula.FontStyle;
import app.formula.ThemeColors;

/**
 * Текстовый элемент
 */
public class TextBox extends LayoutElement {
    private Paint textPaint;

    public TextBox(NodeType elementType, LayoutElement parent, String content, boolean italic, FontStyle tokenType, int position,  Context context) {
        super(elementType, parent, content, italic, tokenType, position, false);

        // Operator symbols are matched on trimmed text and brackets on untrimmed text; only these
        // two branches set the token kind.
        if (ThemeColors.symbolChars.contains(this.content.trim())) {
            if (italic)
                textPaint = ChartPaints.getPrimaryTextPaint(this.tokenType);
            else
                textPaint = ChartPaints.getStyledTextPaint(this.tokenType);
            type = TokenKind.Operator;
        } else if (ThemeColors.bracketChars.contains(this.content)) {
            if (italic)
                textPaint = ChartPaints.getSecondaryTextPaint(this.tokenType);
            else
                textPaint = ChartPaints.getDefaultTextPaint(this.tokenType);
            type = TokenKind.Bracket;
        } else if(ExprTags.sinName.equals(this.content) || ExprTags.cosName.equals(this.content)
            || ExprTags.tgName.equals(this.content) || ExprTags.ctgName.equals(this.content)) {
            if (this.tokenType == FontStyle.NormalBold)
                textPaint = ChartPaints.getWideTextPaint(FontStyle.NormalBoldItalic);
            else
                textPaint = ChartPaints.getWideTextPaint(FontStyle.NormalItalic);
        } else {
            if (italic)
                textPaint = ChartPaints.getAccentTextPaint(this.tokenType);
            else
                textPaint = ChartPaints.getWideTextPaint(this.tokenType);
        }

        // Must come before scaleFont, which copies and shrinks whatever paint is current.
        setPaint(textPaint);
        scaleFont();
        float skewX;
        // A negative skew slants the text, and scale(4) of extra width is added for it.
        if (textPaint.getTextSkewX() < 0)
            skewX = ChartPaints.scale(4);
        else
            skewX = 0;

        float measureText = getPaint().measureText(this.content);

        //курсор
        if (elementType == NodeType.CurrentPos) {
            measureText += ChartPaints.scale(12);
        }

        // Height is the paint's text size. A CurrentPos box is also scale(12) wider.
        setSize(measureText + skewX + 0,  getPaint().getTextSize());
    }
}
