/*
 * Models a spherical wedge with five linked cells: radius, angle α in degrees, total surface area,
 * volume and lune area. It fills in every cell it can derive from the ones entered. evaluate runs
 * processCell on a linked value and stores the value through a setter that reports old and new
 * nodes to updateValue. recalculate then calls isDerivable again and again; it picks a derive
 * method by which pair of cells is known. Each derive method logs its formula steps between
 * beginCalculation and endCalculation and builds a symbolic CompositeExpression. The total area
 * lives in the inherited outputValue, not in a field of its own.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import i18n.Messages;
import math.CompositeExpression;
import math.Fraction;
import math.FractionExpression;
import math.LineList;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.PiTerm;
import math.Range;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * The geometry used throughout, with α in degrees, is V = απR³/270, lune L = απR²/90 and total
 * area A = L + πR², where πR² covers the two flat half-disc faces. For R = 2 and α = 90 this gives
 * V = 8π/3 ≈ 8.378, L = 4π ≈ 12.566 and A = 8π ≈ 25.133. The examples below reuse these numbers.
 */
public class SphericalWedge extends AbstractFormula {

    /**
     * Cells are indexed by SphereLuneParameter ordinals. Null means not yet entered or derived,
     * and every derive method checks for null before using a value.
     */
    private MathNode radius;
    /**
     * Wedge angle in degrees; evaluateCell limits it to 360 and the formulas divide it by 90 or
     * 270.
     */
    private MathNode alpha;
    private MathNode volume;
    /**
     * Curved lune surface only; the total area including the flat faces is held in outputValue.
     */
    private MathNode areaOfLune;
    /**
     * Builds both the generic formula lines and the lines with values substituted; it is created
     * in the two-argument constructor from the same table and labels as the cells.
     */
    private SphereFormulas2 formulas;

    /**
     * Builds a default argument table from SphereFormulas2 and continues through the single-table
     * constructor, which adds localized labels.
     */
    public SphericalWedge() {
        this(SphereFormulas2.createVariables());
    }

    /**
     * Static, so the title can be had without an instance; getTitle delegates here.
     */
    public static String getTitle7() {
        return Messages.translate("Kulisty klin");
    }

    /**
     * Returns false at once when the parameter's ordinal is already in availableIds, so a known
     * value is never overwritten. Otherwise it tries the listed pairs of known cells in order,
     * runs the first matching derive method (which writes the field as a side effect) and reports
     * true. Earlier pairs win: with Radius, Area and Volume all known, Alpha comes from Area and
     * Radius, not from Volume.
     */
    private boolean isDerivable(SphereLuneParameter parameter, ArrayList availableIds) {
        if (availableIds.contains(parameter.ordinal())) {
            return false;
        }
        switch (parameter) {
            case Alpha:
                // Solves A = πR²(α+90)/90 for α.
                if (availableIds.contains(SphereLuneParameter.Radius.ordinal()) && availableIds.contains(SphereLuneParameter.Area.ordinal())) {
                    this.deriveAlphaFromAreaRadius();
                    return true;
                }
                if (availableIds.contains(SphereLuneParameter.Radius.ordinal()) && availableIds.contains(SphereLuneParameter.AreaOfLune.ordinal())) {
                    this.deriveAlphaFromAreaOfLuneRadius();
                    return true;
                }
                if (availableIds.contains(SphereLuneParameter.Radius.ordinal()) && availableIds.contains(SphereLuneParameter.Volume.ordinal())) {
                    this.deriveAlphaFromVolume();
                    return true;
                }
                break;
            case Radius:
                // Five routes lead to R; the first pair found decides which formula builds the
                // expression.
                if (availableIds.contains(SphereLuneParameter.Alpha.ordinal()) && availableIds.contains(SphereLuneParameter.Area.ordinal())) {
                    this.deriveRadiusFromAreaAlpha();
                    return true;
                }
                if (availableIds.contains(SphereLuneParameter.Area.ordinal()) && availableIds.contains(SphereLuneParameter.AreaOfLune.ordinal())) {
                    this.deriveRadiusFromAreaAreaOfLune();
                    return true;
                }
                if (availableIds.contains(SphereLuneParameter.Alpha.ordinal()) && availableIds.contains(SphereLuneParameter.AreaOfLune.ordinal())) {
                    this.deriveRadiusFromAreaOfLuneAlpha();
                    return true;
                }
                if (availableIds.contains(SphereLuneParameter.Alpha.ordinal()) && availableIds.contains(SphereLuneParameter.Volume.ordinal())) {
                    this.deriveRadiusFromVolumeAlpha();
                    return true;
                }
                if (availableIds.contains(SphereLuneParameter.AreaOfLune.ordinal()) && availableIds.contains(SphereLuneParameter.Volume.ordinal())) {
                    this.deriveRadiusFromVolumeAreaOfLune();
                    return true;
                }
                break;
            case Area:
                // Area and lune area differ only by πR², so each is first derived from the other.
                if (availableIds.contains(SphereLuneParameter.Radius.ordinal()) && availableIds.contains(SphereLuneParameter.AreaOfLune.ordinal())) {
                    this.deriveAreaFromRadiusAreaOfLune();
                    return true;
                }
                if (availableIds.contains(SphereLuneParameter.Radius.ordinal()) && availableIds.contains(SphereLuneParameter.Alpha.ordinal())) {
                    this.deriveAreaFromRadiusAlpha();
                    return true;
                }
                break;
            case Volume:
                if (availableIds.contains(SphereLuneParameter.Radius.ordinal()) && availableIds.contains(SphereLuneParameter.Alpha.ordinal())) {
                    this.deriveVolumeFromRadiusAlpha();
                    return true;
                }
                if (availableIds.contains(SphereLuneParameter.Radius.ordinal()) && availableIds.contains(SphereLuneParameter.AreaOfLune.ordinal())) {
                    this.deriveVolumeFromRadiusAreaOfLune();
                    return true;
                }
                break;
            case AreaOfLune:
                if (availableIds.contains(SphereLuneParameter.Radius.ordinal()) && availableIds.contains(SphereLuneParameter.Area.ordinal())) {
                    this.deriveAreaOfLuneFromRadiusArea();
                    return true;
                }
                if (availableIds.contains(SphereLuneParameter.Radius.ordinal()) && availableIds.contains(SphereLuneParameter.Alpha.ordinal())) {
                    this.deriveAreaOfLuneFromRadiusAlpha();
                    return true;
                }
                if (availableIds.contains(SphereLuneParameter.Radius.ordinal()) && availableIds.contains(SphereLuneParameter.Volume.ordinal())) {
                    this.deriveAreaOfLuneFromVolume();
                    return true;
                }
        }
        // Reached when no pair of known cells fits, or when the parameter has no case here.
        return false;
    }

    public MathNode getAlpha() {
        return this.alpha;
    }

    public MathNode getAreaOfLune() {
        return this.areaOfLune;
    }

    @Override
    public Diagnostics evaluate(int n, MathNode mathNode) {
        // n must be a valid SphereLuneParameter ordinal, or values()[n] throws.
        SphereLuneParameter sphereLuneParameter = SphereLuneParameter.values()[n];
        // Only a linked value is refreshed and processed first; errors from processing stop the
        // update before anything is stored.
        if (this.isValidLink(mathNode)) {
            this.refreshCell(n);
            Diagnostics diagnostics = this.processCell(n, mathNode);
            if (diagnostics.hasErrors()) {
                return diagnostics;
            }
        }
        switch (sphereLuneParameter) {
            case Alpha:
                this.setAlpha(mathNode);
                break;
            case Radius:
                this.setRadius(mathNode);
                break;
            case Area:
                // Total area has no field here; setCenter stores it in outputValue and reports the
                // change.
                this.setCenter(mathNode);
                break;
            case Volume:
                this.setVolume(mathNode);
                break;
            case AreaOfLune:
                this.setAreaOfLune(mathNode);
                break;
        }
        // Null is returned after storing, so diagnostics without errors are not passed back.
        return null;
    }

    /**
     * Writes the field directly without calling updateValue, unlike the setters; resetSheets uses
     * this to null derived cells.
     */
    @Override
    public void setCell(int n, MathNode mathNode) {
        SphereLuneParameter sphereLuneParameter = SphereLuneParameter.values()[n];
        switch (sphereLuneParameter) {
            case Alpha:
                this.alpha = mathNode;
                break;
            case Radius:
                this.radius = mathNode;
                break;
            case Area:
                this.outputValue = mathNode;
                break;
            case Volume:
                this.volume = mathNode;
                break;
            case AreaOfLune:
                this.areaOfLune = mathNode;
                break;
        }
    }

    public MathNode getVolume() {
        return this.volume;
    }

    /**
     * Keeps the previous value so updateValue receives both the new and the old node for the Alpha
     * index; the other setters follow the same pattern.
     */
    public void setAlpha(MathNode mathNode) {
        MathNode mathNode2 = this.alpha;
        this.alpha = mathNode;
        this.updateValue(SphereLuneParameter.Alpha.ordinal(), this.alpha, mathNode2);
    }

    public void setAreaOfLune(MathNode mathNode) {
        MathNode mathNode2 = this.areaOfLune;
        this.areaOfLune = mathNode;
        this.updateValue(SphereLuneParameter.AreaOfLune.ordinal(), this.areaOfLune, mathNode2);
    }

    public void setVolume(MathNode mathNode) {
        MathNode mathNode2 = this.volume;
        this.volume = mathNode;
        this.updateValue(SphereLuneParameter.Volume.ordinal(), this.volume, mathNode2);
    }

    /**
     * Starts from the union of inputIds and outputIds after onInit, then sweeps the five
     * parameters in a fixed order until a full pass derives nothing. The working list is refreshed
     * from outputIds only at the end of a pass, so a value marked in one pass counts as known only
     * in the next. Example with Radius and Volume entered: pass one derives Alpha and AreaOfLune,
     * both from Volume. Pass two derives Area from Radius and AreaOfLune. Pass three finds nothing
     * and the loop stops.
     */
    @Override
    protected void recalculate() {
        this.onInit();
        // The clones mean additions to the working list never change inputIds or outputIds
        // themselves.
        ArrayList arrayList = (ArrayList)this.inputIds.clone();
        arrayList.addAll((ArrayList)this.outputIds.clone());
        // Repeat until no further parameter can be derived from the known ones
        boolean bl = true;
        while (bl) {
            bl = false;
            SphereLuneParameter sphereLuneParameter = SphereLuneParameter.Radius;
            if (this.isDerivable(sphereLuneParameter, arrayList)) {
                this.markOutput(sphereLuneParameter.ordinal());
                bl = true;
            }
            if (this.isDerivable(sphereLuneParameter = SphereLuneParameter.Alpha, arrayList)) {
                this.markOutput(sphereLuneParameter.ordinal());
                bl = true;
            }
            if (this.isDerivable(sphereLuneParameter = SphereLuneParameter.Area, arrayList)) {
                this.markOutput(sphereLuneParameter.ordinal());
                bl = true;
            }
            if (this.isDerivable(sphereLuneParameter = SphereLuneParameter.Volume, arrayList)) {
                this.markOutput(sphereLuneParameter.ordinal());
                bl = true;
            }
            if (this.isDerivable(sphereLuneParameter = SphereLuneParameter.AreaOfLune, arrayList)) {
                this.markOutput(sphereLuneParameter.ordinal());
                bl = true;
            }
            // Re-adds every output id each pass, so duplicates build up; the contains checks in
            // isDerivable are unaffected by them.
            arrayList.addAll((ArrayList)this.outputIds.clone());
        }
    }

    /**
     * Nulls the four own fields; outputValue, which holds Area, is not touched here.
     */
    @Override
    public void clear() {
        this.radius = null;
        this.alpha = null;
        this.volume = null;
        this.areaOfLune = null;
        super.clear();
    }

    public void setRadius(MathNode mathNode) {
        MathNode mathNode2 = this.radius;
        this.radius = mathNode;
        this.updateValue(SphereLuneParameter.Radius.ordinal(), this.radius, mathNode2);
    }

    /**
     * Builds a Range around the entered value and records a bound only when the value lies beyond
     * it and the current bound is not already tighter. It then hands the bounds to validateRange.
     * The limits depend on which other cells are already set, so the result can change with the
     * order in which values are entered.
     */
    @Override
    protected Diagnostics evaluateCell(int n, MathNode mathNode) {
        SphereLuneParameter sphereLuneParameter = SphereLuneParameter.values()[n];
        // Diagnostics are tagged with the cell index and its label from cellTable.
        Diagnostics diagnostics = new Diagnostics(n, this.cellTable.getLabel(n));
        Range range = new Range(mathNode.getValue());
        // An overflowing value ends the check with a single error and no range work.
        if (MathUtils.isOverflow(range.getValue())) {
            diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawna warto\u015b\u0107")));
            return diagnostics;
        }
        // A value at or below zero gets lower bound 0 with the lower flag set; the
        // parameter-specific checks below still run.
        if (range.getValue() <= 0.0) {
            range.setLowerBound(0.0);
            range.setLowerSet(true);
        }
        switch (sphereLuneParameter) {
            case Alpha: {
                // Example: α = 400 sets upper bound 360 with the upper flag cleared, while α = 300
                // leaves the range untouched.
                if (!MathUtils.greater(range.getValue(), 360.0) || !MathUtils.greater(range.getUpperBound(), 360.0)) break;
                range.setUpperBound(360.0);
                range.setUpperSet(false);
                break;
            }
            // Each known cell limits R by comparing with a whole sphere, since α is at most 360.
            case Radius: {
                if (this.volume != null) {
                    // 12.566… is 4π, so d = ∛(3V/4π) is the radius of a whole sphere of volume V,
                    // and a wedge of that volume needs at least this radius. V = 8π/3 gives d = ∛2
                    // ≈ 1.26.
                    double d = MathUtils.pow(1.0 * this.volume.getValue() * 3.0 / 12.566370614359172, 0.3333333333333333);
                    if (MathUtils.less(range.getValue(), d) && MathUtils.less(range.getLowerBound(), d)) {
                        range.setLowerBound(d);
                        range.setLowerSet(false);
                    }
                }
                if (this.areaOfLune != null) {
                    // d = √(L/4π), because the lune cannot exceed the whole sphere surface; L = 4π
                    // gives d = 1.
                    double d = MathUtils.pow(1.0 * this.areaOfLune.getValue() / 12.566370614359172, 0.5);
                    if (MathUtils.less(range.getValue(), d) && MathUtils.less(range.getLowerBound(), d)) {
                        range.setLowerBound(d);
                        range.setLowerSet(false);
                    }
                }
                if (this.outputValue != null) {
                    // 15.707… is 5π, the area at α = 360 (πR²·450/90), so R ≥ √(A/5π); A = 8π
                    // gives d ≈ 1.265.
                    double d = MathUtils.pow(1.0 * this.outputValue.getValue() / 15.707963267948966, 0.5);
                    if (MathUtils.less(range.getValue(), d) && MathUtils.less(range.getLowerBound(), d)) {
                        range.setLowerBound(d);
                        range.setLowerSet(false);
                    }
                    // πR² is the area of the flat faces alone, so R must stay below √(A/π). A = 8π
                    // gives ≈ 2.83, and R = 3 records it as the upper bound.
                    d = MathUtils.pow(1.0 * this.outputValue.getValue() / 3.141592653589793, 0.5);
                    if (MathUtils.greaterOrEqual(range.getValue(), d) && MathUtils.greaterOrEqual(range.getUpperBound(), d)) {
                        range.setUpperBound(d);
                        range.setUpperSet(true);
                    }
                }
                break;
            }
            case Area: {
                if (this.radius != null) {
                    // With R = 2 the area must lie between πR² = 4π (flat faces only) and 5πR² =
                    // 20π (α = 360).
                    double d = MathUtils.pow(this.radius.getValue(), 2.0);
                    double d2 = 5.0 * d * 3.141592653589793;
                    if (MathUtils.greater(range.getValue(), d2) && MathUtils.greater(range.getUpperBound(), d2)) {
                        range.setUpperBound(d2);
                        range.setUpperSet(false);
                    }
                    // d2 is reassigned inside the condition to the lower limit πR²; a value equal
                    // to it also records the bound.
                    if (MathUtils.lessOrEqual(range.getValue(), d2 = MathUtils.pow(this.radius.getValue(), 2.0) * 3.141592653589793) && MathUtils.lessOrEqual(range.getLowerBound(), d2)) {
                        range.setLowerBound(d2);
                        range.setLowerSet(true);
                    }
                }
                break;
            }
            case Volume: {
                if (this.radius == null) break;
                // Whole-sphere volume 4πR³/3; R = 2 caps V at ≈ 33.51.
                double d = MathUtils.pow(this.radius.getValue(), 3.0) * 4.0 * 3.141592653589793 / 3.0;
                if (!MathUtils.greater(range.getValue(), d) || !MathUtils.greater(range.getUpperBound(), d)) break;
                range.setUpperBound(d);
                range.setUpperSet(false);
                break;
            }
            case AreaOfLune: {
                if (this.radius == null) break;
                // Whole-sphere surface 4πR²; R = 2 caps L at ≈ 50.27.
                double d = MathUtils.pow(this.radius.getValue(), 2.0) * 4.0 * 3.141592653589793;
                if (!MathUtils.greater(range.getValue(), d) || !MathUtils.greater(range.getUpperBound(), d)) break;
                range.setUpperBound(d);
                range.setUpperSet(false);
                break;
            }
        }
        this.validateRange(diagnostics, range.getLowerBound(), range.isLowerSet(), range.getUpperBound(), range.isUpperSet());
        return diagnostics;
    }

    /**
     * Returns four titled groups of generic formula lines built fresh on each call: volume, total
     * area, lune area, then a group for radius and α. Line order within each group is the display
     * order.
     */
    @Override
    public ArrayList getFlaggedList() {
        ArrayList<LineList> arrayList = new ArrayList<LineList>();
        LineList lineList = new LineList();
        lineList.setTitle(Messages.translate("Obj\u0119to\u015b\u0107"));
        lineList.append(new MathLine(this.formulas.volumeFromAlphaFormula()));
        lineList.append(new MathLine(this.formulas.volumeFromLuneFormula()));
        arrayList.add(lineList);
        lineList = new LineList();
        lineList.setTitle(Messages.translate("Pole powierzchni"));
        lineList.append(new MathLine(this.formulas.areaFromAlphaFormula()));
        lineList.append(new MathLine(this.formulas.areaFromLuneFormula()));
        arrayList.add(lineList);
        lineList = new LineList();
        lineList.setTitle(Messages.translate("Pole cz\u0119\u015bci sfery"));
        lineList.append(new MathLine(this.formulas.luneFromAlphaFormula()));
        lineList.append(new MathLine(this.formulas.luneFromAreaFormula()));
        lineList.append(new MathLine(this.formulas.luneFromVolumeFormula()));
        arrayList.add(lineList);
        lineList = new LineList();
        lineList.setTitle(Messages.translate("Wzory uzupe\u0142niaj\u0105ce"));
        lineList.append(new MathLine(this.formulas.radiusFromVolumeAlphaFormula()));
        lineList.append(new MathLine(this.formulas.radiusFromAreaFormula()));
        lineList.append(new MathLine(this.formulas.radiusFromLuneFormula()));
        lineList.append(new MathLine(this.formulas.radiusFromAreaAndLuneFormula()));
        lineList.append(new MathLine(this.formulas.radiusFromVolumeLuneFormula(), 1));
        lineList.append(new MathLine(this.formulas.alphaFromVolumeFormula()));
        lineList.append(new MathLine(this.formulas.alphaFromLuneFormula()));
        lineList.append(new MathLine(this.formulas.alphaFormula()));
        arrayList.add(lineList);
        return arrayList;
    }

    /**
     * Every derive method keeps the same order: open the calculation for the target index, log the
     * generic formula, log the inputs through calculateInputs, log the formula with values
     * substituted, build the result, log it through formulaFor and close. Here α = 90A/(πR²) − 90,
     * so A = 8π and R = 2 give 180 − 90 = 90. Nothing happens when either input is null.
     */
    public void deriveAlphaFromAreaRadius() {
        if (this.outputValue != null && this.radius != null) {
            int n = SphereLuneParameter.Alpha.ordinal();
            this.beginCalculation(n);
            this.getCalculations(n).addItem(new MathLine(this.formulas.alphaFormula()));
            this.calculateInputs(n, new int[]{SphereLuneParameter.Area.ordinal(), SphereLuneParameter.Radius.ordinal()});
            this.getCalculations(n).addItem(new MathLine(this.formulas.alphaFormula(this.outputValue, this.radius)));
            MathNode mathNode = CompositeExpression.multiplyOf(this.outputValue, new FractionExpression(90L));
            CompositeExpression compositeExpression = new CompositeExpression(mathNode, CompositeExpression.Operator.Division);
            // The divisor πR² is added as the second term of the division.
            compositeExpression.addTerm(CompositeExpression.multiplyOf(CompositeExpression.powerOf(this.radius, new Fraction(2L)), new PiTerm()));
            // Reset is called on the quotient before -90 is added to it.
            compositeExpression.reset();
            this.alpha = CompositeExpression.sumOf(compositeExpression, new FractionExpression(-90L));
            // The derived α is left editable, as in the other α derivations.
            this.alpha.setEditable(true);
            this.getCalculations(n).addItem(new MathLine(this.formulas.formulaFor(n, this.alpha)));
            this.endCalculation(n);
        }
    }

    public MathNode getRadius() {
        return this.radius;
    }

    /**
     * α = 90L/(πR²); L = 4π and R = 2 give 90.
     */
    public void deriveAlphaFromAreaOfLuneRadius() {
        if (this.areaOfLune != null && this.radius != null) {
            int n = SphereLuneParameter.Alpha.ordinal();
            this.beginCalculation(n);
            this.getCalculations(n).addItem(new MathLine(this.formulas.alphaFromLuneFormula()));
            this.calculateInputs(n, new int[]{SphereLuneParameter.AreaOfLune.ordinal(), SphereLuneParameter.Radius.ordinal()});
            this.getCalculations(n).addItem(new MathLine(this.formulas.alphaFromLuneFormula(this.areaOfLune, this.radius)));
            MathNode mathNode = CompositeExpression.multiplyOf(this.areaOfLune, new FractionExpression(90L));
            CompositeExpression compositeExpression = new CompositeExpression(mathNode, CompositeExpression.Operator.Division);
            // alpha is the same object as the quotient, so it already includes the divisor once
            // addTerm returns.
            this.alpha = compositeExpression;
            compositeExpression.addTerm(CompositeExpression.multiplyOf(CompositeExpression.powerOf(this.radius, new Fraction(2L)), new PiTerm()));
            this.alpha.reset();
            this.alpha.setEditable(true);
            this.getCalculations(n).addItem(new MathLine(this.formulas.formulaFor(n, this.alpha)));
            this.endCalculation(n);
        }
    }

    /**
     * Area is stored in outputValue by the superclass setter; the old value is captured first so
     * that updateValue sees both.
     */
    @Override
    public void setCenter(MathNode mathNode) {
        MathNode mathNode2 = this.outputValue;
        super.setCenter(mathNode);
        this.updateValue(SphereLuneParameter.Area.ordinal(), this.outputValue, mathNode2);
    }

    /**
     * α = 270V/(πR³); V = 8π/3 and R = 2 give 720π/8π = 90.
     */
    public void deriveAlphaFromVolume() {
        if (this.volume != null && this.radius != null) {
            int n = SphereLuneParameter.Alpha.ordinal();
            this.beginCalculation(n);
            this.getCalculations(n).addItem(new MathLine(this.formulas.alphaFromVolumeFormula()));
            this.calculateInputs(n, new int[]{SphereLuneParameter.Volume.ordinal(), SphereLuneParameter.Radius.ordinal()});
            this.getCalculations(n).addItem(new MathLine(this.formulas.alphaFromVolumeFormula(this.volume, this.radius)));
            MathNode mathNode = CompositeExpression.multiplyOf(this.volume, new FractionExpression(270L));
            CompositeExpression compositeExpression = new CompositeExpression(mathNode, CompositeExpression.Operator.Division);
            this.alpha = compositeExpression;
            compositeExpression.addTerm(CompositeExpression.multiplyOf(CompositeExpression.powerOf(this.radius, new Fraction(3L)), new PiTerm()));
            this.alpha.reset();
            this.alpha.setEditable(true);
            this.getCalculations(n).addItem(new MathLine(this.formulas.formulaFor(n, this.alpha)));
            this.endCalculation(n);
        }
    }

    /**
     * A = L + πR²; L = 4π and R = 2 give 8π.
     */
    public void deriveAreaFromRadiusAreaOfLune() {
        if (this.radius != null && this.areaOfLune != null) {
            int n = SphereLuneParameter.Area.ordinal();
            this.beginCalculation(n);
            this.getCalculations(n).addItem(new MathLine(this.formulas.areaFromLuneFormula()));
            this.calculateInputs(n, new int[]{SphereLuneParameter.Radius.ordinal(), SphereLuneParameter.AreaOfLune.ordinal()});
            this.getCalculations(n).addItem(new MathLine(this.formulas.areaFromLuneFormula(this.radius, this.areaOfLune)));
            MathNode mathNode = CompositeExpression.powerOf(this.radius, new Fraction(2L));
            this.outputValue = CompositeExpression.sumOf(this.areaOfLune, CompositeExpression.multiplyOf(mathNode, new PiTerm()));
            this.getCalculations(n).addItem(new MathLine(this.formulas.formulaFor(n, this.outputValue)));
            this.endCalculation(n);
        }
    }

    /**
     * A = R²·(α+90)/90·π; R = 2 and α = 90 give 4·2·π = 8π.
     */
    public void deriveAreaFromRadiusAlpha() {
        if (this.radius != null && this.alpha != null) {
            int n = SphereLuneParameter.Area.ordinal();
            this.beginCalculation(n);
            this.getCalculations(n).addItem(new MathLine(this.formulas.areaFromAlphaFormula()));
            this.calculateInputs(n, new int[]{SphereLuneParameter.Radius.ordinal(), SphereLuneParameter.Alpha.ordinal()});
            this.getCalculations(n).addItem(new MathLine(this.formulas.areaFromAlphaFormula(this.radius, this.alpha)));
            this.outputValue = CompositeExpression.multiplyAll(CompositeExpression.powerOf(this.radius, new Fraction(2L)), CompositeExpression.multiplyOf(CompositeExpression.sumOf(this.alpha, new FractionExpression(90L)), new FractionExpression(1L, 90L)), new PiTerm());
            this.getCalculations(n).addItem(new MathLine(this.formulas.formulaFor(n, this.outputValue)));
            this.endCalculation(n);
        }
    }

    /**
     * L = A − πR², built as a sum with a negated copy; A = 8π and R = 2 give 4π.
     */
    public void deriveAreaOfLuneFromRadiusArea() {
        if (this.radius != null && this.outputValue != null) {
            int n = SphereLuneParameter.AreaOfLune.ordinal();
            this.beginCalculation(n);
            this.getCalculations(n).addItem(new MathLine(this.formulas.luneFromAreaFormula()));
            this.calculateInputs(n, new int[]{SphereLuneParameter.Radius.ordinal(), SphereLuneParameter.Area.ordinal()});
            this.getCalculations(n).addItem(new MathLine(this.formulas.luneFromAreaFormula(this.outputValue, this.radius)));
            MathNode mathNode = CompositeExpression.powerOf(this.radius, new Fraction(2L));
            this.areaOfLune = CompositeExpression.sumOf(this.outputValue, CompositeExpression.negatedCopy(CompositeExpression.multiplyOf(mathNode, new PiTerm())));
            this.getCalculations(n).addItem(new MathLine(this.formulas.formulaFor(n, this.areaOfLune)));
            this.endCalculation(n);
        }
    }

    /**
     * L = R²·α/90·π; R = 2 and α = 90 give 4π.
     */
    public void deriveAreaOfLuneFromRadiusAlpha() {
        if (this.radius != null && this.alpha != null) {
            int n = SphereLuneParameter.AreaOfLune.ordinal();
            this.beginCalculation(n);
            this.getCalculations(n).addItem(new MathLine(this.formulas.luneFromAlphaFormula()));
            this.calculateInputs(n, new int[]{SphereLuneParameter.Radius.ordinal(), SphereLuneParameter.Alpha.ordinal()});
            this.getCalculations(n).addItem(new MathLine(this.formulas.luneFromAlphaFormula(this.radius, this.alpha)));
            this.areaOfLune = CompositeExpression.multiplyAll(CompositeExpression.powerOf(this.radius, new Fraction(2L)), CompositeExpression.multiplyOf(this.alpha, new FractionExpression(1L, 90L)), new PiTerm());
            this.getCalculations(n).addItem(new MathLine(this.formulas.formulaFor(n, this.areaOfLune)));
            this.endCalculation(n);
        }
    }

    /**
     * L = 3V/R, since V = L·R/3; V = 8π/3 and R = 2 give 4π.
     */
    public void deriveAreaOfLuneFromVolume() {
        if (this.volume != null && this.radius != null) {
            int n = SphereLuneParameter.AreaOfLune.ordinal();
            this.beginCalculation(n);
            this.getCalculations(n).addItem(new MathLine(this.formulas.luneFromVolumeFormula()));
            this.calculateInputs(n, new int[]{SphereLuneParameter.Volume.ordinal(), SphereLuneParameter.Radius.ordinal()});
            this.getCalculations(n).addItem(new MathLine(this.formulas.luneFromVolumeFormula(this.volume, this.radius)));
            this.areaOfLune = CompositeExpression.divideOf(CompositeExpression.multiplyOf(this.volume, new FractionExpression(3L)), this.radius.clone());
            this.areaOfLune.reset();
            this.getCalculations(n).addItem(new MathLine(this.formulas.formulaFor(n, this.areaOfLune)));
            this.endCalculation(n);
        }
    }

    /**
     * R = √(90A/(π(α+90))), with Fraction 1/2 passed alongside the division; A = 8π and α = 90
     * give √(720π/180π) = 2.
     */
    public void deriveRadiusFromAreaAlpha() {
        if (this.outputValue != null && this.alpha != null) {
            int n = SphereLuneParameter.Radius.ordinal();
            this.beginCalculation(n);
            this.getCalculations(n).addItem(new MathLine(this.formulas.radiusFromAreaFormula()));
            this.calculateInputs(n, new int[]{SphereLuneParameter.Area.ordinal(), SphereLuneParameter.Alpha.ordinal()});
            this.getCalculations(n).addItem(new MathLine(this.formulas.radiusFromAreaFormula(this.outputValue, this.alpha)));
            MathNode mathNode = CompositeExpression.multiplyOf(this.outputValue, new FractionExpression(90L));
            this.radius = new CompositeExpression(mathNode, CompositeExpression.Operator.Division, new Fraction(1L, 2L));
            this.alpha.setEditable(false);
            ((CompositeExpression)this.radius).addTerm(CompositeExpression.multiplyOf(CompositeExpression.sumOf(this.alpha, new FractionExpression(90L)), new PiTerm()));
            this.alpha.setEditable(true);
            this.radius.reset();
            this.getCalculations(n).addItem(new MathLine(this.formulas.formulaFor(n, this.radius)));
            this.endCalculation(n);
        }
    }

    /**
     * R = √((A − L)/π); only the difference A − L feeds the result, so A = 8π and L = 4π give √4 =
     * 2.
     */
    public void deriveRadiusFromAreaAreaOfLune() {
        if (this.areaOfLune != null && this.outputValue != null) {
            int n = SphereLuneParameter.Radius.ordinal();
            this.beginCalculation(n);
            this.getCalculations(n).addItem(new MathLine(this.formulas.radiusFromAreaAndLuneFormula()));
            this.calculateInputs(n, new int[]{SphereLuneParameter.Area.ordinal(), SphereLuneParameter.AreaOfLune.ordinal()});
            this.getCalculations(n).addItem(new MathLine(this.formulas.radiusFromAreaAndLuneFormula(this.outputValue, this.areaOfLune)));
            CompositeExpression.multiplyOf(this.outputValue, new FractionExpression(90L));
            MathNode mathNode = CompositeExpression.sumOf(this.outputValue, CompositeExpression.negatedCopy(this.areaOfLune));
            CompositeExpression compositeExpression = new CompositeExpression(mathNode, CompositeExpression.Operator.Division, new Fraction(1L, 2L));
            this.radius = compositeExpression;
            compositeExpression.addTerm(new PiTerm());
            this.radius.reset();
            this.getCalculations(n).addItem(new MathLine(this.formulas.formulaFor(n, this.radius)));
            this.endCalculation(n);
        }
    }

    /**
     * Nulls every derived cell through setCell, which skips updateValue, before the superclass
     * reset runs; cells that are not in outputIds are not nulled here.
     */
    @Override
    public void resetSheets() {
        Iterator iterator = this.outputIds.iterator();
        while (iterator.hasNext()) {
            Integer n = (Integer)iterator.next();
            this.setCell(n, null);
        }
        super.resetSheets();
    }

    /**
     * R = √(90L/(πα)); L = 4π and α = 90 give √4 = 2.
     */
    public void deriveRadiusFromAreaOfLuneAlpha() {
        if (this.areaOfLune != null && this.alpha != null) {
            int n = SphereLuneParameter.Radius.ordinal();
            this.beginCalculation(n);
            this.getCalculations(n).addItem(new MathLine(this.formulas.radiusFromLuneFormula()));
            this.calculateInputs(n, new int[]{SphereLuneParameter.AreaOfLune.ordinal(), SphereLuneParameter.Alpha.ordinal()});
            this.getCalculations(n).addItem(new MathLine(this.formulas.radiusFromLuneFormula(this.areaOfLune, this.alpha)));
            MathNode mathNode = CompositeExpression.multiplyOf(this.areaOfLune, new FractionExpression(90L));
            this.radius = new CompositeExpression(mathNode, CompositeExpression.Operator.Division, new Fraction(1L, 2L));
            this.alpha.setEditable(false);
            ((CompositeExpression)this.radius).addTerm(CompositeExpression.multiplyOf(this.alpha, new PiTerm()));
            this.alpha.setEditable(true);
            this.radius.reset();
            this.getCalculations(n).addItem(new MathLine(this.formulas.formulaFor(n, this.radius)));
            this.endCalculation(n);
        }
    }

    @Override
    public String getTitle() {
        return getTitle7();
    }

    /**
     * R = ∛(270V/(πα)), with Fraction 1/3 passed alongside; V = 8π/3 and α = 90 give ∛(720π/90π) =
     * ∛8 = 2.
     */
    public void deriveRadiusFromVolumeAlpha() {
        if (this.volume != null && this.alpha != null) {
            int n = SphereLuneParameter.Radius.ordinal();
            this.beginCalculation(n);
            this.getCalculations(n).addItem(new MathLine(this.formulas.radiusFromVolumeAlphaFormula()));
            this.calculateInputs(n, new int[]{SphereLuneParameter.Volume.ordinal(), SphereLuneParameter.Alpha.ordinal()});
            this.getCalculations(n).addItem(new MathLine(this.formulas.radiusFromVolumeAlphaFormula(this.volume, this.alpha)));
            MathNode mathNode = CompositeExpression.multiplyOf(this.volume, new FractionExpression(270L));
            this.radius = new CompositeExpression(mathNode, CompositeExpression.Operator.Division, new Fraction(1L, 3L));
            this.alpha.setEditable(false);
            ((CompositeExpression)this.radius).addTerm(CompositeExpression.multiplyOf(this.alpha, new PiTerm()));
            this.alpha.setEditable(true);
            this.radius.reset();
            this.getCalculations(n).addItem(new MathLine(this.formulas.formulaFor(n, this.radius)));
            this.endCalculation(n);
        }
    }

    /**
     * R = 3V/L; V = 8π/3 and L = 4π give 8π/4π = 2.
     */
    public void deriveRadiusFromVolumeAreaOfLune() {
        if (this.volume != null && this.areaOfLune != null) {
            int n = SphereLuneParameter.Radius.ordinal();
            this.beginCalculation(n);
            this.getCalculations(n).addItem(new MathLine(this.formulas.radiusFromVolumeLuneFormula()));
            this.calculateInputs(n, new int[]{SphereLuneParameter.Volume.ordinal(), SphereLuneParameter.AreaOfLune.ordinal()});
            this.getCalculations(n).addItem(new MathLine(this.formulas.radiusFromVolumeLuneFormula(this.volume, this.areaOfLune)));
            this.radius = CompositeExpression.divideOf(CompositeExpression.multiplyOf(this.volume, new FractionExpression(3L)), this.areaOfLune.clone());
            this.radius.reset();
            this.getCalculations(n).addItem(new MathLine(this.formulas.formulaFor(n, this.radius)));
            this.endCalculation(n);
        }
    }

    /**
     * Maps an index to its cell. Area is read through getPivot, not a field of this class, and any
     * other constant yields null.
     */
    @Override
    public MathNode getCellValue(int n) {
        SphereLuneParameter sphereLuneParameter = SphereLuneParameter.values()[n];
        switch (sphereLuneParameter) {
            case Alpha: {
                return this.getAlpha();
            }
            case Radius: {
                return this.getRadius();
            }
            case Area: {
                return this.getPivot();
            }
            case Volume: {
                return this.getVolume();
            }
            case AreaOfLune: {
                return this.getAreaOfLune();
            }
        }
        return null;
    }

    /**
     * V = R³·α/270·π; R = 2 and α = 90 give 8π/3.
     */
    public void deriveVolumeFromRadiusAlpha() {
        if (this.radius != null && this.alpha != null) {
            int n = SphereLuneParameter.Volume.ordinal();
            this.beginCalculation(n);
            this.getCalculations(n).addItem(new MathLine(this.formulas.volumeFromAlphaFormula()));
            this.calculateInputs(n, new int[]{SphereLuneParameter.Radius.ordinal(), SphereLuneParameter.Alpha.ordinal()});
            this.getCalculations(n).addItem(new MathLine(this.formulas.volumeFromAlphaFormula(this.radius, this.alpha)));
            this.volume = CompositeExpression.multiplyAll(CompositeExpression.powerOf(this.radius, new Fraction(3L)), CompositeExpression.multiplyOf(this.alpha, new FractionExpression(1L, 270L)), new PiTerm());
            this.getCalculations(n).addItem(new MathLine(this.formulas.formulaFor(n, this.volume)));
            this.endCalculation(n);
        }
    }

    /**
     * V = L·R/3; L = 4π and R = 2 give 8π/3.
     */
    public void deriveVolumeFromRadiusAreaOfLune() {
        if (this.radius != null && this.areaOfLune != null) {
            int n = SphereLuneParameter.Volume.ordinal();
            this.beginCalculation(n);
            this.getCalculations(n).addItem(new MathLine(this.formulas.volumeFromLuneFormula()));
            this.calculateInputs(n, new int[]{SphereLuneParameter.Radius.ordinal(), SphereLuneParameter.AreaOfLune.ordinal()});
            this.getCalculations(n).addItem(new MathLine(this.formulas.volumeFromLuneFormula(this.radius, this.areaOfLune)));
            CompositeExpression.powerOf(this.radius, new Fraction(3L));
            this.volume = CompositeExpression.multiplyAll(this.areaOfLune, this.radius, new FractionExpression(1L, 3L));
            this.getCalculations(n).addItem(new MathLine(this.formulas.formulaFor(n, this.volume)));
            this.endCalculation(n);
        }
    }

    /**
     * Uses the localized labels from SphereFormulas2 as the cell names.
     */
    public SphericalWedge(ArgumentTable argumentTable) {
        this(argumentTable, SphereFormulas2.localizedLabels());
    }

    /**
     * The table and label map go both to this formula and to its SphereFormulas2, so cells and
     * formula text refer to the same table and labels.
     */
    public SphericalWedge(ArgumentTable argumentTable, LinkedHashMap linkedHashMap) {
        this.cellTable = argumentTable;
        this.names = linkedHashMap;
        this.formulas = new SphereFormulas2(argumentTable, linkedHashMap);
    }
}
