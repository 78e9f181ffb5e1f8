/*
 * Hands out Paint objects for the diagrams and cached text paints for formulas, all sized from the
 * static density at the moment they are made. Diagram paints are new on every call. Those whose
 * colour matches the current theme's column in THEMED are remembered weakly, so followTheme can
 * later move them to the other theme's colour. Formula paints are cached per FontStyle and dropped
 * when density, dark mode or the typeface changes, so they are rebuilt rather than recoloured.
 */
package app.formula;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import java.util.EnumMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Screen density, the formula typeface and the paints that the diagrams and the formula layout
 * draw with. Sizes are given in dp (or sp for text) and scaled by density; the colours follow
 * DarkMode when a paint is made, and followTheme gives the paints made before a theme change the
 * new theme's.
 */
public abstract class ChartPaints {
    /**
     * Pixels per dp; AppInitializer sets it from the display, DisplayScaler raises it on large
     * screens.
     */
    public static float density = Resources.getSystem().getDisplayMetrics().density;
    /**
     * 1.5 on screens of 7 inches and more, else 1 (set by DisplayScaler).
     */
    public static float zoomScale = 1.0f;
    /**
     * How many formula paints were copied to take another colour (LayoutElement.setColor).
     */
    public static int coloredPaintCount;

    /**
     * PRIMARY, ACCENT and SERIES each have a _LIGHT partner, and the pairs are listed in THEMED;
     * SECONDARY, TERTIARY, GRID, AXIS and HIGHLIGHT have no partner, so they look the same in both
     * themes.
     */
    private static final int PRIMARY = Color.parseColor("#2196f3");
    private static final int PRIMARY_LIGHT = Color.parseColor("#90caf9");
    private static final int ACCENT = Color.parseColor("#FFAB40");
    private static final int ACCENT_LIGHT = Color.parseColor("#ffcc80");
    private static final int SERIES = Color.parseColor("#43A047");
    private static final int SERIES_LIGHT = Color.parseColor("#81C784");
    private static final int SECONDARY = Color.parseColor("#0069c0");
    private static final int TERTIARY = Color.parseColor("#8E24AA");
    private static final int GRID = Color.parseColor("#9E9E9E");
    private static final int AXIS = Color.parseColor("#616161");
    private static final int HIGHLIGHT = Color.parseColor("#E53935");

    /**
     * It stays null until setTypeface is called; Typeface.create with a null family falls back to
     * the default family.
     */
    private static Typeface typeface;

    // Formula text paints, one per font style and role, shared by every formula element.
    private static final EnumMap<FontStyle, Paint> widePaints = new EnumMap<>(FontStyle.class);
    private static final EnumMap<FontStyle, Paint> accentPaints = new EnumMap<>(FontStyle.class);
    private static final EnumMap<FontStyle, Paint> styledPaints = new EnumMap<>(FontStyle.class);
    private static final EnumMap<FontStyle, Paint> primaryPaints = new EnumMap<>(FontStyle.class);
    private static final EnumMap<FontStyle, Paint> defaultPaints = new EnumMap<>(FontStyle.class);
    private static final EnumMap<FontStyle, Paint> secondaryPaints = new EnumMap<>(FontStyle.class);
    /**
     * These hold the state the cached formula paints were built in; cachedDensity starts at 0, so
     * the first request clears the still-empty maps and records the current values.
     */
    private static float cachedDensity;
    private static boolean cachedDark;

    // The colours that differ between the themes, light and dark, and the paints made in one.
    private static final int[][] THEMED = {{Color.BLACK, Color.WHITE}, {PRIMARY, PRIMARY_LIGHT},
            {ACCENT, ACCENT_LIGHT}, {SERIES, SERIES_LIGHT}};
    /**
     * Each value is the light/dark pair the paint matched. Weak keys let an entry vanish once
     * nothing else references its paint, so discarded figures are not kept alive.
     */
    private static final Map<Paint, int[]> themedPaints = new WeakHashMap<>();

    public static void setTypeface(Typeface face) {
        typeface = face;
        // Only the caches are dropped: the next request builds with the new face, while paints
        // already handed out keep the old one.
        clearFormulaPaints();
    }

    /**
     * This truncates: 8 dp at density 2.625 gives 21.0, so 21; 3 dp gives 7.875, so 7.
     */
    public static int scale(float dp) {
        return (int) (dp * density);
    }

    /**
     * This rounds instead, so 3 dp at density 2.625 gives 8, one more than scale.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * density);
    }

    public static int getSmallSpacing() {
        return scale(8);
    }

    public static DisplayMetrics getDisplayMetrics() {
        // These are the system metrics, so a density raised by DisplayScaler is not reflected
        // here.
        return Resources.getSystem().getDisplayMetrics();
    }

    // ---- formula text ----

    /** Numbers and names, upright. */
    public static Paint getWideTextPaint(FontStyle style) {
        // Every caller gets the same Paint instance for a style until the caches are cleared, so
        // changing it changes every element that draws with it.
        return formulaPaint(widePaints, style, false);
    }

    /** Numbers and names, slanted (variables). */
    public static Paint getAccentTextPaint(FontStyle style) {
        return formulaPaint(accentPaints, style, true);
    }

    /** Operator signs, upright. */
    public static Paint getStyledTextPaint(FontStyle style) {
        return formulaPaint(styledPaints, style, false);
    }

    /** Operator signs in a slanted element. */
    public static Paint getPrimaryTextPaint(FontStyle style) {
        return formulaPaint(primaryPaints, style, true);
    }

    /** Brackets, upright. */
    public static Paint getDefaultTextPaint(FontStyle style) {
        return formulaPaint(defaultPaints, style, false);
    }

    /** Brackets in a slanted element. */
    public static Paint getSecondaryTextPaint(FontStyle style) {
        return formulaPaint(secondaryPaints, style, true);
    }

    private static void clearFormulaPaints() {
        widePaints.clear();
        accentPaints.clear();
        styledPaints.clear();
        primaryPaints.clear();
        defaultPaints.clear();
        secondaryPaints.clear();
    }

    private static Paint formulaPaint(EnumMap<FontStyle, Paint> cache, FontStyle style, boolean slanted) {
        boolean dark = DarkMode.isEnabled();
        // Invalidation runs before the lookup, so a paint built for another density or theme is
        // never returned.
        if (cachedDensity != density || cachedDark != dark) {
            clearFormulaPaints();
            cachedDensity = density;
            cachedDark = dark;
        }
        if (style == null) {
            // A null style and Normal share one cache entry.
            style = FontStyle.Normal;
        }
        Paint paint = cache.get(style);
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(textColor());
            // For example, Big at density 2 gives a text size of 52 px.
            paint.setTextSize(formulaTextSize(style) * density);
            // Only the three bold and italic styles pick a face style; the other styles are drawn
            // with a regular face.
            int faceStyle = Typeface.NORMAL;
            if (style == FontStyle.NormalBold) {
                faceStyle = Typeface.BOLD;
            } else if (style == FontStyle.NormalItalic) {
                faceStyle = Typeface.ITALIC;
            } else if (style == FontStyle.NormalBoldItalic) {
                faceStyle = Typeface.BOLD_ITALIC;
            }
            paint.setTypeface(Typeface.create(typeface, faceStyle));
            if (slanted) {
                // A negative skew leans the glyphs right, like italic, and it is applied on top of
                // any face style.
                paint.setTextSkewX(-0.25f);
            }
            cache.put(style, paint);
        }
        return paint;
    }

    private static float formulaTextSize(FontStyle style) {
        switch (style) {
            case Big:
                return 26;
            case Small:
                return 15;
            case Smallest:
                return 12;
            default:
                // Normal and the bold and italic styles all fall here, at 20 before density
                // scaling.
                return 20;
        }
    }

    // ---- building blocks ----

    private static int textColor() {
        // The theme is read at each call, so a paint keeps the colour of the theme it was made in.
        return DarkMode.isEnabled() ? Color.WHITE : Color.BLACK;
    }

    private static int primary() {
        return DarkMode.isEnabled() ? PRIMARY_LIGHT : PRIMARY;
    }

    private static int accent() {
        return DarkMode.isEnabled() ? ACCENT_LIGHT : ACCENT;
    }

    private static int series() {
        return DarkMode.isEnabled() ? SERIES_LIGHT : SERIES;
    }

    private static Paint themed(Paint paint) {
        int side = DarkMode.isEnabled() ? 1 : 0;
        for (int[] colors : THEMED) {
            // Alpha is masked off, so a translucent fill still matches its opaque pair colour. For
            // example, createFillPaint in the light theme has PRIMARY's RGB at alpha 60, so it is
            // registered with the PRIMARY pair. HIGHLIGHT, GRID and the other unpaired colours
            // never match and are never registered.
            if ((paint.getColor() & 0xFFFFFF) == (colors[side] & 0xFFFFFF)) {
                themedPaints.put(paint, colors);
            }
        }
        return paint;
    }

    /**
     * Gives the paints still in the other theme's colour the shown theme's, with their alpha: a
     * screen kept by a recreated activity draws its figure in the new theme.
     */
    public static void followTheme() {
        // Only paints whose RGB equals the other theme's colour are switched, so a paint a caller
        // has recoloured is left alone, and a second call changes nothing. Formula paints are not
        // in this map; they follow the theme through the cache check in formulaPaint.
        int side = DarkMode.isEnabled() ? 1 : 0;
        for (Map.Entry<Paint, int[]> entry : themedPaints.entrySet()) {
            Paint paint = entry.getKey();
            if ((paint.getColor() & 0xFFFFFF) == (entry.getValue()[1 - side] & 0xFFFFFF)) {
                // For example, after a switch to dark, a fill at PRIMARY with alpha 60 becomes
                // PRIMARY_LIGHT with alpha 60.
                paint.setColor(withAlpha(entry.getValue()[side], paint.getAlpha()));
            }
        }
    }

    private static int withAlpha(int color, int alpha) {
        // This replaces the alpha and keeps the RGB: withAlpha(PRIMARY, 40) is PRIMARY at 40/255,
        // about 16% opacity.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    private static Paint stroke(int color, float widthDp) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(color);
        // The width is scaled once, at creation, so a later density change does not resize this
        // paint.
        paint.setStrokeWidth(widthDp * density);
        // A text size is set as well, so a stroke paint can also label what it draws.
        paint.setTextSize(14 * density);
        return themed(paint);
    }

    private static Paint dashed(int color, float widthDp) {
        Paint paint = stroke(color, widthDp);
        // The dashes are 8 dp on and 6 dp off, starting at phase 0; at density 2 that is 16 px
        // dashes and 12 px gaps.
        paint.setPathEffect(new DashPathEffect(new float[]{8 * density, 6 * density}, 0));
        return paint;
    }

    /**
     * A fill keeps the default stroke width and text size, since it only covers areas.
     */
    private static Paint fill(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        return themed(paint);
    }

    private static Paint fillStroke(int color, float widthDp) {
        Paint paint = stroke(color, widthDp);
        // The outline is drawn centred on the edge, so a shape drawn with a 2 dp width grows by 1
        // dp on each side.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        return paint;
    }

    private static Paint text(int color, float sizeSp, boolean centered) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // The size is multiplied by density, just as the stroke widths and dashes are.
        paint.setTextSize(sizeSp * density);
        if (centered) {
            // Centre alignment makes the x passed to drawText the middle of the text, not its
            // start.
            paint.setTextAlign(Paint.Align.CENTER);
        }
        return themed(paint);
    }

    // ---- lines ----

    public static Paint createThinPrimaryStrokePaint() {
        // Each line method builds a new Paint, so callers may change it without affecting others;
        // a 1 dp line at density 3 is 3 px wide.
        return stroke(primary(), 1);
    }

    public static Paint createThinStrokePaint() {
        return stroke(textColor(), 1);
    }

    public static Paint createThinKeyStrokePaint() {
        return stroke(accent(), 1);
    }

    public static Paint createMediumStrokePaint() {
        return stroke(primary(), 2);
    }

    public static Paint createThickStrokePaint() {
        return stroke(accent(), 3);
    }

    public static Paint createAccentPaint() {
        return stroke(accent(), 2);
    }

    public static Paint createAccentStrokePaint() {
        return stroke(accent(), 2);
    }

    public static Paint createHighlightPaint() {
        // HIGHLIGHT is unpaired, so highlight lines keep the same red in both themes and
        // followTheme never touches them.
        return stroke(HIGHLIGHT, 3);
    }

    public static Paint createHighlightEdgePaint() {
        return stroke(HIGHLIGHT, 3);
    }

    public static Paint createOutlinedHighlightPaint() {
        return stroke(HIGHLIGHT, 2);
    }

    public static Paint createSelectedPaint() {
        return stroke(HIGHLIGHT, 3);
    }

    public static Paint createSelectionPaint() {
        return stroke(HIGHLIGHT, 2);
    }

    public static Paint createEdgePaint() {
        return stroke(primary(), 2);
    }

    public static Paint createAuxiliaryPaint() {
        return stroke(GRID, 1);
    }

    public static Paint createGuideLinePaint() {
        return stroke(GRID, 1);
    }

    public static Paint createStrokeSeriesPaint() {
        return stroke(series(), 3);
    }

    public static Paint createOutlinedSeriesPaint() {
        return stroke(series(), 3);
    }

    public static Paint createLargeLabelPaint() {
        return stroke(series(), 2);
    }

    public static Paint createLargeAltTextPaint() {
        return stroke(primary(), 2);
    }

    public static Paint createCenteredMarkerPaint() {
        return stroke(accent(), 2);
    }

    public static Paint primaryStroke() {
        return stroke(primary(), 2);
    }

    public static Paint primaryMediumStroke() {
        return stroke(primary(), 1.5f);
    }

    public static Paint primaryStrokeLight() {
        // In the dark theme PRIMARY_LIGHT is the dark side of the PRIMARY pair, so themed
        // registers it; removing it stops followTheme from turning it into PRIMARY after a switch
        // to light. In the light theme nothing was registered.
        Paint paint = stroke(PRIMARY_LIGHT, 1);
        // The same in both themes, though the dark theme's primary.
        themedPaints.remove(paint);
        return paint;
    }

    public static Paint tick() {
        return stroke(textColor(), 1);
    }

    public static Paint edgePaint() {
        return stroke(primary(), 2);
    }

    public static Paint linePaint() {
        return stroke(primary(), 2);
    }

    public static Paint accentPaint() {
        return stroke(accent(), 3);
    }

    public static Paint auxPaint() {
        return stroke(GRID, 1);
    }

    public static Paint highlightPaint() {
        return stroke(HIGHLIGHT, 3);
    }

    public static Paint markerPaint() {
        return stroke(accent(), 2);
    }

    public static Paint anglePaint() {
        return stroke(accent(), 2);
    }

    public static Paint arcPaint() {
        return stroke(accent(), 1.5f);
    }

    public static Paint smallText() {
        // This is a 3 dp accent stroke whose text size is the shared 14 dp from stroke.
        return stroke(accent(), 3);
    }

    public static Paint defaultTinyText() {
        return stroke(primary(), 1);
    }

    // ---- dashed lines ----

    public static Paint createDashedPrimaryPaint() {
        // Dashed paints follow the same theme rule: primary, accent, series and text colour are
        // registered, while SECONDARY, TERTIARY, GRID and AXIS stay fixed.
        return dashed(primary(), 1);
    }

    public static Paint createThickDashedSeriesPaint() {
        return dashed(accent(), 3);
    }

    public static Paint createDashedSeriesPaint() {
        return dashed(series(), 3);
    }

    public static Paint createDashedSeriesThinPaint() {
        return dashed(series(), 1);
    }

    public static Paint createDashedSecondaryPaint() {
        return dashed(SECONDARY, 1);
    }

    public static Paint createDashedTertiaryPaint() {
        return dashed(TERTIARY, 1);
    }

    public static Paint createDashedDefaultPaint() {
        return dashed(textColor(), 1);
    }

    public static Paint createDashedGridPaint() {
        return dashed(GRID, 1);
    }

    public static Paint createDashedGrayPaint() {
        return dashed(GRID, 1);
    }

    public static Paint createDashedAxisPaint() {
        // AXIS is unpaired, so axis dashes look the same in both themes.
        return dashed(AXIS, 1);
    }

    public static Paint createLargeOutlinedTextPaint() {
        return dashed(primary(), 2);
    }

    public static Paint createLargeOutlinedAccentPaint() {
        return dashed(accent(), 3);
    }

    public static Paint createHiddenEdgePaint() {
        return dashed(GRID, 1);
    }

    public static Paint hiddenEdgePaint() {
        return dashed(GRID, 1);
    }

    public static Paint dashPaint() {
        return dashed(primary(), 1);
    }

    public static Paint dashedPaint() {
        return dashed(primary(), 1);
    }

    public static Paint secondaryTinyText() {
        return dashed(GRID, 1);
    }

    // ---- areas ----

    public static Paint createLargePrimaryTextPaint() {
        // Area fills are translucent (40 to 80 out of 255), so the lines and grid beneath them
        // stay visible.
        return fill(withAlpha(primary(), 40));
    }

    public static Paint createFillPaint() {
        return fill(withAlpha(primary(), 60));
    }

    public static Paint createThinFillPaint() {
        // This fill is fully opaque, unlike the other primary fills.
        return fill(primary());
    }

    public static Paint createAreaPaint() {
        return fill(withAlpha(series(), 60));
    }

    public static Paint createAreaFillPaint() {
        return fill(withAlpha(accent(), 60));
    }

    public static Paint createAccentFillPaint() {
        return fill(withAlpha(accent(), 80));
    }

    public static Paint createFillAccentPaint() {
        return fill(withAlpha(accent(), 80));
    }

    public static Paint createHighlightFillPaint() {
        // The highlight fills use alpha 50 and the selection fill uses 70, so a selected area
        // shows stronger than a highlighted one.
        return fill(withAlpha(HIGHLIGHT, 50));
    }

    public static Paint createFillHighlightPaint() {
        return fill(withAlpha(HIGHLIGHT, 50));
    }

    public static Paint createSelectedFillPaint() {
        return fill(withAlpha(HIGHLIGHT, 70));
    }

    public static Paint createSelectedInteriorPaint() {
        return fill(withAlpha(accent(), 70));
    }

    public static Paint createFillSeriesPaint() {
        return fill(series());
    }

    public static Paint createFacePaint() {
        return fill(withAlpha(primary(), 40));
    }

    public static Paint fillPaint() {
        return fill(withAlpha(primary(), 40));
    }

    public static Paint primaryText() {
        return fill(withAlpha(primary(), 40));
    }

    // ---- filled and outlined points and segments ----

    public static Paint createPrimaryFillStrokePaint() {
        // These paints fill a point or segment and outline it in one draw call; only the primary,
        // series and text colours among them follow the theme.
        return fillStroke(primary(), 2);
    }

    public static Paint createSecondaryFillStrokePaint() {
        return fillStroke(SECONDARY, 2);
    }

    public static Paint createTertiaryFillStrokePaint() {
        return fillStroke(TERTIARY, 2);
    }

    public static Paint createFillStrokeSeriesPaint() {
        return fillStroke(series(), 3);
    }

    public static Paint createFillStrokeGridPaint() {
        return fillStroke(GRID, 2);
    }

    public static Paint createFillStrokeAxisPaint() {
        return fillStroke(AXIS, 2);
    }

    public static Paint createFillStrokeHighlightPaint() {
        return fillStroke(HIGHLIGHT, 2);
    }

    public static Paint createHighlightFillStrokePaint() {
        // This uses the primary colour, so unlike createFillStrokeHighlightPaint it is registered
        // and follows the theme.
        return fillStroke(primary(), 2);
    }

    public static Paint createOutlinedFillPaint() {
        return fillStroke(series(), 3);
    }

    // ---- text ----

    public static Paint createCenteredTextPaint() {
        // Text paints are filled and centred by default; 16 at density 3 gives 48 px.
        return text(textColor(), 16, true);
    }

    public static Paint createCenteredHeadingPaint() {
        return text(textColor(), 18, true);
    }

    public static Paint createCenteredLabelPaint() {
        return text(textColor(), 16, true);
    }

    public static Paint createCenteredSmallLabelPaint() {
        return text(textColor(), 12, true);
    }

    public static Paint createCenteredValuePaint() {
        return text(textColor(), 14, true);
    }

    public static Paint createCenteredAltValuePaint() {
        return text(accent(), 14, true);
    }

    public static Paint createCenteredLargeValuePaint() {
        // HIGHLIGHT is unpaired, so this value text stays red in both themes.
        return text(HIGHLIGHT, 16, true);
    }

    public static Paint createLabelPaint() {
        return text(textColor(), 16, true);
    }

    public static Paint createLabelTextPaint() {
        // This is the left-aligned variant, where the x passed to drawText marks the start of the
        // text.
        return text(textColor(), 16, false);
    }

    public static Paint createSmallLabelPaint() {
        // This is a 12-size left-aligned label; its centred counterpart is
        // createCenteredSmallLabelPaint.
        return text(textColor(), 12, false);
    }

    public static Paint label() {
        return text(textColor(), 16, true);
    }

    public static Paint labelPaint() {
        return text(textColor(), 16, true);
    }

    public static Paint normalText() {
        return text(textColor(), 16, true);
    }

    public static Paint textPaint() {
        // Like the other text methods, this returns a new paint, so several centred 16-size paints
        // can be changed independently.
        return text(textColor(), 16, true);
    }
}
