/*
 * Builds a fixed lookup from StyleKey to an Android Paint. createPalette is the only way to get an
 * instance, and it fills the map with one paint per key from ChartPaints factory methods before
 * returning it. Callers then fetch paints with getPaint; every StyleKey constant is put in the
 * map, so a lookup returns null only for a key never added, such as null.
 */
package geometry3;

import android.graphics.Paint;

import app.formula.ChartPaints;

import java.util.HashMap;

public class PaintPalette {

    /**
     * Raw map holding StyleKey keys and Paint values; getPaint casts on the way out.
     */
    private HashMap paints;
    /**
     * Field initializers run before the constructor body, so baseWidth already holds
     * ChartPaints.density when thickWidth is derived from it.
     */
    private final float baseWidth = ChartPaints.density;
    private float thickWidth;

    private PaintPalette(){
        // Thick strokes are three times the base width; a density of 2 gives 6.
        this.thickWidth = this.baseWidth * 3f;
    }

    public static PaintPalette createPalette(){
        PaintPalette palette = new PaintPalette();
        // The map is created here rather than in the constructor, so an instance is only usable
        // once createPalette has filled it.
        palette.paints = new HashMap();

        // Each put would replace an earlier paint for the same key; every key appears once here.
        palette.paints.put(StyleKey.AngleText, ChartPaints.createCenteredAltValuePaint());
        palette.paints.put(StyleKey.AngleTextSolution, ChartPaints.createCenteredLargeValuePaint());

        palette.paints.put(StyleKey.Exterior, ChartPaints.createThinPrimaryStrokePaint());

        palette.paints.put(StyleKey.Interior, ChartPaints.createLargePrimaryTextPaint());
        palette.paints.put(StyleKey.InteriorPath, ChartPaints.createMediumStrokePaint());
        palette.paints.put(StyleKey.SelectedInternal, ChartPaints.createThickStrokePaint());
        palette.paints.put(StyleKey.Text, ChartPaints.createCenteredHeadingPaint());

        palette.paints.put(StyleKey.LineText, ChartPaints.createLabelTextPaint());
        palette.paints.put(StyleKey.SubLineText, ChartPaints.createSmallLabelPaint());

        palette.paints.put(StyleKey.VectorText, ChartPaints.createCenteredLabelPaint());
        palette.paints.put(StyleKey.SubVectorText, ChartPaints.createCenteredSmallLabelPaint());

        palette.paints.put(StyleKey.Vector, ChartPaints.createFillStrokeGridPaint());

        palette.paints.put(StyleKey.SelectedVector, ChartPaints.createOutlinedSeriesPaint());

        palette.paints.put(StyleKey.Pointer, ChartPaints.createDashedGridPaint());

        palette.paints.put(StyleKey.SelectedPointer, ChartPaints.createDashedSeriesThinPaint());

        palette.paints.put(StyleKey.SelectedInterior, ChartPaints.createSelectedInteriorPaint());

        palette.paints.put(StyleKey.DashedSecond, ChartPaints.createDashedSecondaryPaint());
        palette.paints.put(StyleKey.DashedThird, ChartPaints.createDashedDefaultPaint());

        palette.paints.put(StyleKey.Dashed, ChartPaints.createDashedPrimaryPaint());

        palette.paints.put(StyleKey.SelectedDashed, ChartPaints.createThickDashedSeriesPaint());

        palette.paints.put(StyleKey.LinearSecond, ChartPaints.createSecondaryFillStrokePaint());
        palette.paints.put(StyleKey.LinearThird, ChartPaints.createTertiaryFillStrokePaint());

        palette.paints.put(StyleKey.Linear, ChartPaints.createPrimaryFillStrokePaint());

        palette.paints.put(StyleKey.SelectedLinear, ChartPaints.createFillStrokeSeriesPaint());

        // Segment and Point, and likewise SelectedSegment and SelectedPoint, take paints from the
        // same factory methods.
        palette.paints.put(StyleKey.Segment, ChartPaints.createHighlightFillStrokePaint());

        palette.paints.put(StyleKey.SelectedSegment, ChartPaints.createOutlinedFillPaint());

        palette.paints.put(StyleKey.Point, ChartPaints.createHighlightFillStrokePaint());

        palette.paints.put(StyleKey.SelectedPoint, ChartPaints.createOutlinedFillPaint());

        palette.paints.put(StyleKey.AlternativePoint, ChartPaints.createFillStrokeHighlightPaint());

        palette.paints.put(StyleKey.Alternative2Point, ChartPaints.createFillStrokeAxisPaint());

        palette.paints.put(StyleKey.Arc, ChartPaints.createDashedAxisPaint());

        palette.paints.put(StyleKey.ArcSelected, ChartPaints.createDashedSeriesPaint());

        palette.paints.put(StyleKey.ArcText, ChartPaints.createCenteredValuePaint());

        palette.paints.put(StyleKey.Circle, ChartPaints.createAccentStrokePaint());

        palette.paints.put(StyleKey.CircleSelected, ChartPaints.createStrokeSeriesPaint());

        palette.paints.put(StyleKey.CircleInnerSelected, ChartPaints.createLargeLabelPaint());

        return palette;
    }

    /**
     * Returns the stored Paint for the key, or null when the key has no entry.
     */
    public Paint getPaint(StyleKey key){
        if (this.paints.containsKey(key)) {
            return (Paint) this.paints.get(key);
        }

        return null;
    }
}
