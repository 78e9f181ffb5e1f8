/*
 * Solves a circular ring. A typed value passes through evaluate, which checks it with evaluateCell
 * when isValidLink allows, stores it by quantity index and reports the change with updateValue.
 * Quantities are addressed by CircleQuantity ordinals, and setCell and getCellValue map each
 * ordinal onto a field, with area and perimeter reusing the inherited outputValue and inputValue.
 * recalculate repeatedly scans a fixed list of formulas: needs picks those whose target is missing
 * and whose inputs are present, and derive writes the solution lines and stores the symbolic
 * result built by the small expression helpers. resetSheets clears only the ids in outputIds,
 * while clear also drops the six ring fields.
 */
package app.triangle2;

import static app.triangle2.CircleQuantity.*;

import app.formula.ArgumentTable;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import app.formula.FormatState;
import i18n.Messages;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import math.CompositeExpression;
import math.Fraction;
import math.FractionExpression;
import math.LineList;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.PiTerm;
import math.Range;

/**
 * Solver for a ring between an outer radius R and an inner radius r (ShapeType.Annulus), with its
 * width w = R - r, area, perimeter and a segment cut off by the central angle α. Area is held in
 * the inherited outputValue and perimeter in the inherited inputValue. Each pass of recalculate
 * derives every quantity whose inputs are known, with the steps that CircleFormulas writes, until
 * a pass derives nothing new.
 */
public class AnnulusFigure extends AbstractFormula {
    /**
     * Null means unknown to needs, and for the radii also to evaluateCell, so any value stored
     * here counts as known.
     */
    private MathNode radiusLarge;
    private MathNode radiusSmall;
    private MathNode width;
    private MathNode segmentAlpha;
    private MathNode segmentArea;
    private MathNode segmentPerimeter;
    /**
     * Builds the formula lines for every derivation step and for the reference list, using the
     * cell table and names given to the constructor.
     */
    private CircleFormulas formulas;

    /**
     * Chains to the table constructor with a freshly built variable table, which in turn uses the
     * default descriptions.
     */
    public AnnulusFigure() {
        this(CircleFormulas.createVariables());
    }

    public AnnulusFigure(ArgumentTable cellTable) {
        this(cellTable, CircleFormulas.descriptions());
    }

    public AnnulusFigure(ArgumentTable cellTable, LinkedHashMap names) {
        this.cellTable = cellTable;
        this.names = names;
        this.formulas = new CircleFormulas(cellTable, names);
    }

    /**
     * Returns null once the value is stored, and returns the checks' Diagnostics only when they
     * hold an error; otherwise the value is stored even if messages were found. A value for which
     * isValidLink is false skips the checks altogether.
     */
    @Override
    public Diagnostics evaluate(int id, MathNode value) {
        if (isValidLink(value)) {
            refreshCell(id);
            Diagnostics diagnostics = processCell(id, value);
            if (diagnostics.hasErrors()) {
                return diagnostics;
            }
        }
        // Read before setCell, so updateValue receives both the old and the new value of the cell.
        MathNode previous = getCellValue(id);
        setCell(id, value);
        updateValue(id, value, previous);
        return null;
    }

    @Override
    public void setCell(int id, MathNode value) {
        // The id is a CircleQuantity ordinal, and an id outside the enum throws
        // ArrayIndexOutOfBoundsException. A constant without a case here is ignored.
        switch (CircleQuantity.values()[id]) {
            case RadiusLarge: radiusLarge = value; break;
            case RadiusSmall: radiusSmall = value; break;
            case Width: width = value; break;
            case Area: outputValue = value; break;
            case Perimeter: inputValue = value; break;
            case SegmentAlpha: segmentAlpha = value; break;
            case SegmentArea: segmentArea = value; break;
            case SegmentPerimeter: segmentPerimeter = value; break;
        }
    }

    @Override
    public MathNode getCellValue(int id) {
        // Mirrors setCell. A constant without a case reads as null, which needs treats as unknown.
        switch (CircleQuantity.values()[id]) {
            case RadiusLarge: return radiusLarge;
            case RadiusSmall: return radiusSmall;
            case Width: return width;
            case Area: return outputValue;
            case Perimeter: return inputValue;
            case SegmentAlpha: return segmentAlpha;
            case SegmentArea: return segmentArea;
            case SegmentPerimeter: return segmentPerimeter;
        }
        return null;
    }

    /**
     * Every ring measure is positive, the angle is at most 360, the inner radius and the width stay
     * below the outer radius, and so the area below the outer circle's and the perimeter between
     * the outer circle's and twice it.
     */
    @Override
    protected Diagnostics evaluateCell(int id, MathNode value) {
        Diagnostics diagnostics = new Diagnostics(id, cellTable.getTokens(id));
        // Range starts from the typed number. Each rule below moves a bound only when the value
        // breaks it, and the bounds and their flags then go to validateRange.
        Range range = new Range(value.getValue());
        // An overflowing value stops here with a single error, before any bound is computed.
        if (MathUtils.isOverflow(range.getValue())) {
            diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.get("Niepoprawna wartość")));
            return diagnostics;
        }
        // Zero or a negative value gets the lower bound 0 with its flag set, whatever the
        // quantity.
        if (range.getValue() <= 0d) {
            range.setLowerBound(0d);
            range.setLowerSet(true);
        }
        // Without a known outer radius, Double.MAX_VALUE means the inner radius and width checks
        // never fire. For the area, π·MAX_VALUE² overflows to infinity, so no finite area is
        // bounded either.
        double outer = radiusLarge != null ? radiusLarge.getValue() : Double.MAX_VALUE;
        switch (CircleQuantity.values()[id]) {
            case SegmentAlpha:
                // Only the bound is set here, without the flag that the other cases set as well.
                if (range.getValue() > 360d) {
                    range.setUpperBound(360d);
                }
                break;
            case RadiusSmall:
            case Width:
                // Example: with R = 5, a typed width of 6 gives the upper bound 5, while a width
                // of 4 sets nothing.
                if (range.getValue() >= outer) {
                    range.setUpperBound(outer);
                    range.setUpperSet(true);
                }
                break;
            case RadiusLarge:
                // Example: with r = 3, a typed R of 2 gives the lower bound 3; without a known
                // inner radius this check is skipped.
                if (radiusSmall != null && range.getValue() <= radiusSmall.getValue()) {
                    range.setLowerBound(radiusSmall.getValue());
                    range.setLowerSet(true);
                }
                break;
            case Area:
                // the ring lies inside the outer circle
                if (range.getValue() >= Math.PI * outer * outer) {
                    // Example: with R = 5 the limit is 25π ≈ 78.54.
                    range.setUpperBound(Math.PI * outer * outer);
                    range.setUpperSet(true);
                }
                break;
            case Perimeter:
                // 2π(R + r) with 0 < r < R
                if (radiusLarge != null && (range.getValue() <= 2 * Math.PI * outer || range.getValue() >= 4 * Math.PI * outer)) {
                    // Example: R = 5 gives the range 10π ≈ 31.42 to 20π ≈ 62.83, and both bounds
                    // with their flags are set whenever the value lies outside it on either side.
                    range.setLowerBound(2 * Math.PI * outer);
                    range.setLowerSet(true);
                    range.setUpperBound(4 * Math.PI * outer);
                    range.setUpperSet(true);
                }
                break;
        }
        validateRange(diagnostics, range.getLowerBound(), range.isLowerSet(), range.getUpperBound(), range.isUpperSet());
        return diagnostics;
    }

    @Override
    protected void recalculate() {
        onInit();
        // Each pass runs the steps in the order written, so a value derived early in a pass
        // already feeds the later steps of the same pass.
        boolean derived = true;
        // Each step fills a cell that was null and nothing is emptied inside the loop, so the
        // passes end once no step finds a missing target with known inputs.
        while (derived) {
            // derive always returns true, so this flag only records whether any step of the pass
            // ran.
            derived = false;
            // Example: typed R = 5 and r = 3 give w = 2 here, then later in the same pass area
            // π(25 - 9) = 16π and perimeter 2π·8 = 16π; the next pass finds nothing to do and the
            // loop ends.
            if (needs(Width, RadiusLarge, RadiusSmall)) {
                derived = derive(Width, formulas.differenceFromRadiusLarge(Width.ordinal()),
                        formulas.differenceFromRadiusLarge(Width.ordinal(), radiusLarge, radiusSmall),
                        sub(radiusLarge, radiusSmall), RadiusLarge, RadiusSmall);
            }
            // The three radius and width steps cover each pair of R, r and w, since w = R - r ties
            // all three together.
            if (needs(RadiusLarge, Width, RadiusSmall)) {
                derived = derive(RadiusLarge, formulas.radiusLargeFromWidth(), formulas.radiusLargeFromWidth(width, radiusSmall),
                        add(width, radiusSmall), Width, RadiusSmall);
            }
            if (needs(RadiusSmall, RadiusLarge, Width)) {
                derived = derive(RadiusSmall, formulas.differenceFromRadiusLarge(RadiusSmall.ordinal()),
                        formulas.differenceFromRadiusLarge(RadiusSmall.ordinal(), radiusLarge, width),
                        sub(radiusLarge, width), RadiusLarge, Width);
            }
            if (needs(RadiusLarge, Area, RadiusSmall)) {
                // R = √(P/π + r²)
                derived = derive(RadiusLarge, formulas.radiusLargeFromArea(), formulas.radiusLargeFromArea(outputValue, radiusSmall),
                        sqrt(add(div(outputValue, pi()), square(radiusSmall))), Area, RadiusSmall);
            }
            if (needs(RadiusSmall, Area, RadiusLarge)) {
                // r = √(R² - P/π)
                derived = derive(RadiusSmall, formulas.radiusSmallFromArea(), formulas.radiusSmallFromArea(outputValue, radiusLarge),
                        sqrt(sub(square(radiusLarge), div(outputValue, pi()))), Area, RadiusLarge);
            }
            if (needs(RadiusLarge, Perimeter, RadiusSmall)) {
                // R = Obw/(2π) - r
                derived = derive(RadiusLarge, formulas.radiusLargeFromPerimeter(), formulas.radiusLargeFromPerimeter(inputValue, radiusSmall),
                        sub(div(inputValue, mul(number(2), pi())), radiusSmall), Perimeter, RadiusSmall);
            }
            if (needs(RadiusSmall, Perimeter, RadiusLarge)) {
                derived = derive(RadiusSmall, formulas.radiusSmallFromPerimeter(), formulas.radiusSmallFromPerimeter(inputValue, radiusLarge),
                        sub(div(inputValue, mul(number(2), pi())), radiusLarge), Perimeter, RadiusLarge);
            }
            // Uses P = π(R - r)(R + r) = πw(2R - w), solved for R.
            if (needs(RadiusLarge, Area, Width)) {
                // R = P/(2πw) + w/2
                derived = derive(RadiusLarge, formulas.radiusLargeFromAreaAndWidth(), formulas.radiusLargeFromAreaAndWidth(outputValue, width),
                        add(div(outputValue, mul(mul(number(2), pi()), width)), half(width)), Area, Width);
            }
            // Uses Obw = 2π(2R - w), solved for R.
            if (needs(RadiusLarge, Perimeter, Width)) {
                // R = Obw/(4π) + w/2
                derived = derive(RadiusLarge, formulas.radiusLargeFromPerimeterAndWidth(), formulas.radiusLargeFromPerimeterAndWidth(inputValue, width),
                        add(div(inputValue, mul(number(4), pi())), half(width)), Perimeter, Width);
            }
            // Obw/(4π) is (R + r)/2 and P/Obw is (R - r)/2, so their sum is R; example: P = Obw =
            // 16π gives 4 + 1 = 5.
            if (needs(RadiusLarge, Area, Perimeter)) {
                // R = Obw/(4π) + P/Obw
                derived = derive(RadiusLarge, formulas.radiusLargeFromAreaAndPerimeter(), formulas.radiusLargeFromAreaAndPerimeter(outputValue, inputValue),
                        add(div(inputValue, mul(number(4), pi())), div(outputValue, inputValue)), Area, Perimeter);
            }
            // Example: P₁ = 4π, α = 90 and r = 3 give sectorShare 1440π/(90π) = 16, so R = √(16 +
            // 9) = 5.
            if (needs(RadiusLarge, RadiusSmall, SegmentArea, SegmentAlpha)) {
                // R = √(360·P₁/(π·α) + r²)
                derived = derive(RadiusLarge, formulas.radiusLargeFromSegmentArea(),
                        formulas.radiusLargeFromSegmentArea(radiusSmall, segmentArea, segmentAlpha),
                        sqrt(add(sectorShare(segmentArea), square(radiusSmall))), RadiusSmall, SegmentArea, SegmentAlpha);
            }
            if (needs(RadiusSmall, RadiusLarge, SegmentArea, SegmentAlpha)) {
                // r = √(R² - 360·P₁/(π·α))
                derived = derive(RadiusSmall, formulas.radiusSmallFromSegmentArea(),
                        formulas.radiusSmallFromSegmentArea(radiusLarge, segmentArea, segmentAlpha),
                        sqrt(sub(square(radiusLarge), sectorShare(segmentArea))), RadiusLarge, SegmentArea, SegmentAlpha);
            }
            // Dividing sectorShare(P₁) by 2w follows from R² - r² = w(2R - w).
            if (needs(RadiusLarge, Width, SegmentArea, SegmentAlpha)) {
                // R = 360·P₁/(2π·α·w) + w/2
                derived = derive(RadiusLarge, formulas.radiusLargeFromSegmentAreaAndWidth(),
                        formulas.radiusLargeFromSegmentAreaAndWidth(segmentArea, width, segmentAlpha),
                        add(div(sectorShare(segmentArea), mul(number(2), width)), half(width)), SegmentArea, Width, SegmentAlpha);
            }
            // Both segment-perimeter steps solve 180·O₁ = πα(R + r) + 360(R - r) for the missing
            // radius, and each step builds its own piAlpha.
            if (needs(RadiusLarge, RadiusSmall, SegmentPerimeter, SegmentAlpha)) {
                // R = (180·O₁ + (360 - πα)·r)/(360 + πα)
                MathNode piAlpha = mul(pi(), segmentAlpha);
                derived = derive(RadiusLarge, formulas.radiusLargeFromSegmentPerimeter(),
                        formulas.radiusLargeFromSegmentPerimeter(radiusSmall, segmentPerimeter, segmentAlpha),
                        div(add(mul(number(180), segmentPerimeter), mul(sub(number(360), piAlpha), radiusSmall)), add(number(360), piAlpha)),
                        RadiusSmall, SegmentPerimeter, SegmentAlpha);
            }
            if (needs(RadiusSmall, RadiusLarge, SegmentPerimeter, SegmentAlpha)) {
                // r = (180·O₁ - (360 + πα)·R)/(πα - 360)
                MathNode piAlpha = mul(pi(), segmentAlpha);
                derived = derive(RadiusSmall, formulas.radiusSmallFromSegmentPerimeter(),
                        formulas.radiusSmallFromSegmentPerimeter(radiusLarge, segmentPerimeter, segmentAlpha),
                        div(sub(mul(number(180), segmentPerimeter), mul(add(number(360), piAlpha), radiusLarge)), sub(piAlpha, number(360))),
                        RadiusLarge, SegmentPerimeter, SegmentAlpha);
            }
            // The same relation with r = R - w, that is 180·O₁ = πα(2R - w) + 360w, solved for R.
            if (needs(RadiusLarge, Width, SegmentPerimeter, SegmentAlpha)) {
                // R = (180·O₁ - 360·w)/(2π·α) + w/2
                derived = derive(RadiusLarge, formulas.radiusLargeFromSegmentPerimeterAndWidth(),
                        formulas.radiusLargeFromSegmentPerimeterAndWidth(segmentPerimeter, width, segmentAlpha),
                        add(div(sub(mul(number(180), segmentPerimeter), mul(number(360), width)), mul(mul(number(2), pi()), segmentAlpha)), half(width)),
                        SegmentPerimeter, Width, SegmentAlpha);
            }
            // The area and perimeter steps come after the radius steps, so radii found earlier in
            // this pass already serve them.
            if (needs(Area, RadiusLarge, RadiusSmall)) {
                // P = π(R² - r²)
                derived = derive(Area, formulas.area(), formulas.area(radiusLarge, radiusSmall),
                        mul(pi(), sub(square(radiusLarge), square(radiusSmall))), RadiusLarge, RadiusSmall);
            }
            if (needs(Perimeter, RadiusLarge, RadiusSmall)) {
                // Obw = 2π(R + r)
                derived = derive(Perimeter, formulas.perimeter(), formulas.perimeter(radiusLarge, radiusSmall),
                        mul(mul(number(2), pi()), add(radiusLarge, radiusSmall)), RadiusLarge, RadiusSmall);
            }
            // Example: P₁ = 4π at α = 90 gives P = 1440π/90 = 16π.
            if (needs(Area, SegmentArea, SegmentAlpha)) {
                // P = 360·P₁/α
                derived = derive(Area, formulas.areaFromSegmentArea(), formulas.areaFromSegmentArea(segmentArea, segmentAlpha),
                        div(mul(number(360), segmentArea), segmentAlpha), SegmentArea, SegmentAlpha);
            }
            if (needs(SegmentAlpha, Area, SegmentArea)) {
                // α = 360·P₁/P
                derived = derive(SegmentAlpha, formulas.segmentAlphaFromArea(), formulas.segmentAlphaFromArea(outputValue, segmentArea),
                        div(mul(number(360), segmentArea), outputValue), Area, SegmentArea);
            }
            // Inverts the segment-perimeter formula below; example: R = 5, r = 3 and O₁ = 4π + 4
            // give 180·4π/(8π) = 90.
            if (needs(SegmentAlpha, RadiusLarge, RadiusSmall, SegmentPerimeter)) {
                // α = 180·(O₁ - 2(R - r))/(π(R + r))
                derived = derive(SegmentAlpha, formulas.segmentAlphaFromSegmentPerimeter(),
                        formulas.segmentAlphaFromSegmentPerimeter(radiusLarge, radiusSmall, segmentPerimeter),
                        div(mul(number(180), sub(segmentPerimeter, mul(number(2), sub(radiusLarge, radiusSmall)))), mul(pi(), add(radiusLarge, radiusSmall))),
                        RadiusLarge, RadiusSmall, SegmentPerimeter);
            }
            if (needs(SegmentArea, RadiusLarge, RadiusSmall, SegmentAlpha)) {
                // P₁ = α/360 · π(R² - r²)
                derived = derive(SegmentArea, formulas.segmentArea(), formulas.segmentArea(radiusLarge, radiusSmall, segmentAlpha),
                        mul(div(segmentAlpha, number(360)), mul(pi(), sub(square(radiusLarge), square(radiusSmall)))),
                        RadiusLarge, RadiusSmall, SegmentAlpha);
            }
            if (needs(SegmentArea, Area, SegmentAlpha)) {
                // P₁ = α/360 · P
                derived = derive(SegmentArea, formulas.segmentAreaFromArea(), formulas.segmentAreaFromArea(outputValue, segmentAlpha),
                        mul(div(segmentAlpha, number(360)), outputValue), Area, SegmentAlpha);
            }
            // Example: R = 5, r = 3 and α = 90 give 0.5·8π + 4 = 4π + 4 ≈ 16.57.
            if (needs(SegmentPerimeter, RadiusLarge, RadiusSmall, SegmentAlpha)) {
                // O₁ = α/180 · π(R + r) + 2(R - r)
                derived = derive(SegmentPerimeter, formulas.segmentPerimeter(), formulas.segmentPerimeter(radiusLarge, radiusSmall, segmentAlpha),
                        add(mul(div(segmentAlpha, number(180)), mul(pi(), add(radiusLarge, radiusSmall))), mul(number(2), sub(radiusLarge, radiusSmall))),
                        RadiusLarge, RadiusSmall, SegmentAlpha);
            }
        }
    }

    /**
     * True when the target is still unknown and every quantity it is derived from is known.
     */
    private boolean needs(CircleQuantity target, CircleQuantity... from) {
        // A target that is already known, whether typed or derived, is never overwritten by a
        // formula.
        if (getCellValue(target.ordinal()) != null) {
            return false;
        }
        for (CircleQuantity quantity : from) {
            if (getCellValue(quantity.ordinal()) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the formula, the data, the formula with the values put in and the result, and stores
     * the result.
     */
    private boolean derive(CircleQuantity target, FormatState formula, FormatState substituted, MathNode value,
                           CircleQuantity... from) {
        // The ordinals in from are the data whose lines calculateInputs writes between the formula
        // line and the substituted line.
        int id = target.ordinal();
        int[] inputs = new int[from.length];
        for (int i = 0; i < from.length; i++) {
            inputs[i] = from[i].ordinal();
        }
        markOutput(id);
        beginCalculation(id);
        getCalculations(id).addItem(new MathLine(formula));
        calculateInputs(id, inputs);
        getCalculations(id).addItem(new MathLine(substituted));
        // Stored before the result line is written, and from here on needs treats this target as
        // known for every later step.
        setCell(id, value);
        getCalculations(id).addItem(new MathLine(formulas.formatTerm(id, value)));
        endCalculation(id);
        // Always true; recalculate stops because needs rejects filled targets, not because of this
        // value.
        return true;
    }

    /**
     * 360·P₁/(π·α): the part of R² - r² that a segment of area P₁ and angle α stands for.
     */
    private MathNode sectorShare(MathNode area) {
        // Reads the current segmentAlpha field, so it is only called from steps where needs has
        // already confirmed that the angle is known.
        return div(mul(number(360), area), mul(pi(), segmentAlpha));
    }

    private static MathNode pi() {
        return new PiTerm();
    }

    private static MathNode number(long value) {
        return new FractionExpression(value);
    }

    private static MathNode add(MathNode a, MathNode b) {
        return CompositeExpression.sumOf(a, b);
    }

    private static MathNode sub(MathNode a, MathNode b) {
        return CompositeExpression.subtract(a, b);
    }

    private static MathNode mul(MathNode a, MathNode b) {
        return CompositeExpression.productOf(a, b);
    }

    private static MathNode div(MathNode a, MathNode b) {
        // Works on clones of both operands, whereas the other helpers hand theirs to
        // CompositeExpression directly.
        CompositeExpression quotient = new CompositeExpression(a.clone(), CompositeExpression.Operator.Division);
        quotient.addTerm(b.clone());
        quotient.reset();
        return quotient;
    }

    private static MathNode half(MathNode a) {
        // Halving is done as multiplication by the fraction 1/2, keeping the term exact.
        return mul(a, new FractionExpression(1L, 2L));
    }

    private static MathNode square(MathNode a) {
        return CompositeExpression.powerNodes(a, new Fraction(2L));
    }

    private static MathNode sqrt(MathNode a) {
        // The root is the power 1/2, the same call that square makes with the exponent 2.
        return CompositeExpression.powerNodes(a, new Fraction(1L, 2L));
    }

    /**
     * Only the derived quantities are dropped, so typed values survive a recalculation.
     */
    @Override
    public void resetSheets() {
        // outputIds is a raw list read as Integer ids; each one is nulled through setCell before
        // super.resetSheets runs.
        for (int id : (ArrayList<Integer>) outputIds) {
            setCell(id, null);
        }
        super.resetSheets();
    }

    @Override
    public void clear() {
        // Area and perimeter live in the inherited outputValue and inputValue, so only these six
        // fields are nulled here.
        radiusLarge = null;
        radiusSmall = null;
        width = null;
        segmentAlpha = null;
        segmentArea = null;
        segmentPerimeter = null;
        super.clear();
    }

    @Override
    public ArrayList getFlaggedList() {
        // Two titled groups for the reference list: the ring's area, perimeter and width formulas,
        // then the three ring-segment formulas.
        ArrayList<LineList> lists = new ArrayList<>();
        LineList basic = new LineList();
        basic.setTitle(Messages.get("Wzory podstawowe"));
        basic.append(new MathLine(formulas.area()));
        basic.append(new MathLine(formulas.perimeter()));
        basic.append(new MathLine(formulas.differenceFromRadiusLarge(Width.ordinal())));
        lists.add(basic);
        LineList segment = new LineList();
        segment.setTitle(Messages.get("Wycinek pierścienia"));
        segment.append(new MathLine(formulas.segmentArea()));
        segment.append(new MathLine(formulas.segmentPerimeter()));
        segment.append(new MathLine(formulas.segmentPerimeterForTwoRadians()));
        lists.add(segment);
        return lists;
    }

    @Override
    public String getTitle() {
        return Messages.get("Pierścień kołowy");
    }
}
