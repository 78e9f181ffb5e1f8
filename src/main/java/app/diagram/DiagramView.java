/*
 * Abstract base for diagram views that holds a Hint and a set of shared paints, and chooses its
 * background colour once, at construction. The constructor resolves a ProblemType from the hint's
 * id and keeps it.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import app.formula.ChartPaints;
import app.formula.DarkMode;
import app.math.units.Hint;
import app.triangle2.ProblemType;

public abstract class DiagramView extends BaseShapeView {

    protected Paint textPaint = ChartPaints.createThinKeyStrokePaint();
    protected Paint edgePaint = ChartPaints.createLargeAltTextPaint();
    protected Paint gridPaint = ChartPaints.createMediumStrokePaint();
    protected Paint fillPaint = ChartPaints.createThickStrokePaint();
    protected Paint outlinePaint = ChartPaints.createCenteredMarkerPaint();
    protected Paint accentPaint = ChartPaints.createAccentPaint();

    protected Paint shadowPaint = ChartPaints.createCenteredAltValuePaint();
    protected final Hint spec;
    protected Paint hintPaint = ChartPaints.createDashedTertiaryPaint();
    private final ProblemType theme;
    protected Paint markerPaint = ChartPaints.createThickDashedSeriesPaint();

    public DiagramView(Context context, Hint spec) {
        super(context);
        this.spec = spec;
        // The id is used as an ordinal into ProblemType.values(), so an id outside that range
        // throws; spec must not be null.
        this.theme = ProblemType.values()[spec.getId().intValue()];
        // The mode is read only here, so the background is set once per view.
        if (DarkMode.isEnabled()) {
            setBackgroundColor(Color.parseColor("#121212"));
        } else {
            setBackgroundColor(Color.WHITE);
        }
    }

}
