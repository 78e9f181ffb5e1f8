/*
 * Solves a truncated cone from whatever quantities the user enters, and checks each entered value
 * against the quantities already known. Each quantity is addressed by its ConeFrustumQuantity
 * ordinal and stored in its own field. The exceptions are the total area and the large base
 * perimeter, which sit in the inherited outputValue and inputValue. recalculate repeatedly asks
 * canSolve whether an unknown quantity can be derived. canSolve then dispatches to a circle solver
 * for one base, to the trapezoid solver for the axial cross-section, or to a direct formula
 * method; each records its working and stores the result through setCell or a field. evaluateCell
 * works separately: it turns an entered value into a Range, tightens its bounds from the known
 * quantities, and hands them to validateRange.
 */
package app.triangle2;

import static app.triangle2.ConeFrustumQuantity.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.formula.ArgumentSlot;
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

// Truncated cone calculator. The axial cross-section is solved as an isosceles
// trapezoid, each base as a circle.
public class ConeCalculator extends AbstractFormula {

    /**
     * Area of the axial cross-section; it is passed to the trapezoid as its Area property.
     */
    private MathNode areaCrossSection;
    /**
     * Base angle of the cross-section trapezoid; it is passed to the trapezoid as Alpha.
     */
    private MathNode angleCrossSection;

    /**
     * Circle solver for the large base. initLargeBaseCache creates it on first use and calls clear
     * on it before every later use; its slots carry the labels of the large-base cells of this
     * calculator's table.
     */
    private CircleSolver largeBaseCache;
    /**
     * Circle solver for the small base, created and cleared by initSmallBaseCache in the same way,
     * over the small-base cells.
     */
    private CircleSolver smallBaseCache;
    /**
     * Trapezoid solver used only by solveTrapezoid. initTrapezoidSolver builds it once and calls
     * clear on it before each later derivation.
     */
    private TrapezoidSolver trapezoidSolver;

    /**
     * Each quantity field holds a MathNode, or null while the quantity is neither given nor
     * derived. evaluateCell reads these nulls to choose which bounds apply, and the compute
     * methods test them before doing any work.
     */
    private MathNode radiusLarge;
    private MathNode radiusSmall;
    private MathNode diameterLarge;
    private MathNode diameterSmall;
    private MathNode height;
    private MathNode lateralHeight;
    private MathNode volume;

    /**
     * The lateral area and the two base areas; together with the total area in outputValue they
     * make up the sum used by computeAreaFromBases and deriveBaseArea.
     */
    private MathNode areaLateral;
    private MathNode areaBaseLarge;
    private MathNode areaBaseSmall;
    /**
     * Only the small base perimeter has a field of its own; the large base perimeter is kept in
     * the inherited inputValue.
     */
    private MathNode perimeterBaseSmall;

    /**
     * Builds the formula lines written into the working sheets, over the same cell table and
     * labels as this calculator.
     */
    private TruncatedConeFormulas helper;

    /**
     * Builds a fresh variable table and default labels through TruncatedConeFormulas.
     */
    public ConeCalculator() {
        this(TruncatedConeFormulas.createVariables());
    }

    public ConeCalculator(ArgumentTable cellTable) {
        this(cellTable, TruncatedConeFormulas.createLabels());
    }

    /**
     * The table and labels are stored before the helper is built, so the helper renders formulas
     * with the same cells. allowSingleInput is set to true; with one radius alone, recalculate can
     * already reach that base's diameter, perimeter and area.
     */
    public ConeCalculator(ArgumentTable cellTable, LinkedHashMap names) {
        this.cellTable = cellTable;
        this.names = names;
        helper = new TruncatedConeFormulas(cellTable, names);
        allowSingleInput = true;
    }

    /**
     * Looked up through Messages so the title follows the active language; getTitle returns the
     * same text.
     */
    public static String getTitle2() {
        return Messages.get("Sto\u017cek \u015bci\u0119ty");
    }

    /**
     * The getters return the stored node, or null when the quantity is unknown.
     */
    public MathNode getAngleCrossSection() {
        return angleCrossSection;
    }

    public MathNode getAreaBaseLarge() {
        return areaBaseLarge;
    }

    public MathNode getAreaBaseSmall() {
        return areaBaseSmall;
    }

    public MathNode getAreaCrossSection() {
        return areaCrossSection;
    }

    public MathNode getAreaLateral()  {
        return areaLateral;
    }

    public MathNode getDiameterLarge() {
        return diameterLarge;
    }

    public MathNode getDiameterSmall() {
        return diameterSmall;
    }

    public MathNode getHeight() {
        return height;
    }

    public MathNode getLateralHeight() {
        return lateralHeight;
    }

    public MathNode getPerimeterBaseSmall() {
        return perimeterBaseSmall;
    }

    public MathNode getRadiusLarge() {
        return radiusLarge;
    }

    public MathNode getRadiusSmall() {
        return radiusSmall;
    }

    public MathNode getVolume() {
        return volume;
    }

    /**
     * Each setter keeps the previous node so that updateValue receives both the new and the old
     * value under the quantity's ordinal. The field is assigned first, so updateValue already sees
     * the new state.
     */
    public void setAngleCrossSection(MathNode angleCrossSection) {
        MathNode old = this.angleCrossSection;
        this.angleCrossSection = angleCrossSection;
        if (angleCrossSection != null) {
            // The cross-section angle is marked editable whenever a non-null node is set; clearing
            // to null skips this step.
            angleCrossSection.setEditable(true);
        }
        updateValue(ConeFrustumQuantity.AngleCrossSection.ordinal(), this.angleCrossSection, old);
    }

    public void setAreaBaseLarge(MathNode areaBaseLarge) {
        MathNode old = this.areaBaseLarge;
        this.areaBaseLarge = areaBaseLarge;
        updateValue(ConeFrustumQuantity.AreaBaseLarge.ordinal(), this.areaBaseLarge, old);
    }

    public void setAreaBaseSmall(MathNode areaBaseSmall) {
        MathNode old = this.areaBaseSmall;
        this.areaBaseSmall = areaBaseSmall;
        updateValue(ConeFrustumQuantity.AreaBaseSmall.ordinal(), this.areaBaseSmall, old);
    }

    public void setAreaCrossSection(MathNode areaCrossSection) {
        MathNode old = this.areaCrossSection;
        this.areaCrossSection = areaCrossSection;
        updateValue(ConeFrustumQuantity.AreaCrossSection.ordinal(), this.areaCrossSection, old);
    }

    public void setAreaLateral(MathNode areaLateral) {
        MathNode old = this.areaLateral;
        this.areaLateral = areaLateral;
        updateValue(ConeFrustumQuantity.AreaLateral.ordinal(), this.areaLateral, old);
    }

    public void setDiameterLarge(MathNode diameterLarge) {
        MathNode old = this.diameterLarge;
        this.diameterLarge = diameterLarge;
        updateValue(ConeFrustumQuantity.DiameterLarge.ordinal(), this.diameterLarge, old);
    }

    public void setDiameterSmall(MathNode diameterSmall) {
        MathNode old = this.diameterSmall;
        this.diameterSmall = diameterSmall;
        updateValue(ConeFrustumQuantity.DiameterSmall.ordinal(), this.diameterSmall, old);
    }

    public void setHeight(MathNode height) {
        MathNode old = this.height;
        this.height = height;
        updateValue(ConeFrustumQuantity.Height.ordinal(), this.height, old);
    }

    public void setLateralHeight(MathNode lateralHeight) {
        MathNode old = this.lateralHeight;
        this.lateralHeight = lateralHeight;
        updateValue(ConeFrustumQuantity.LateralHeight.ordinal(), this.lateralHeight, old);
    }

    @Override
    public void setOrigin(MathNode origin) {
        // The old large-perimeter value has to be read before super.setOrigin replaces inputValue,
        // or updateValue would get the new node twice.
        MathNode old = this.inputValue;
        super.setOrigin(origin);
        // PerimeterBaseLarge has no field of its own, so the inherited slot is reported under its
        // ordinal.
        updateValue(ConeFrustumQuantity.PerimeterBaseLarge.ordinal(), this.inputValue, old);
    }

    public void setPerimeterBaseSmall(MathNode perimeterBaseSmall) {
        MathNode old = this.perimeterBaseSmall;
        this.perimeterBaseSmall = perimeterBaseSmall;
        if (perimeterBaseSmall != null) {
            // As with the angle, a non-null small base perimeter is marked editable before
            // updateValue is told of the change.
            perimeterBaseSmall.setEditable(true);
        }
        updateValue(ConeFrustumQuantity.PerimeterBaseSmall.ordinal(), this.perimeterBaseSmall, old);
    }

    public void setRadiusLarge(MathNode radiusLarge) {
        MathNode old = this.radiusLarge;
        this.radiusLarge = radiusLarge;
        updateValue(ConeFrustumQuantity.RadiusLarge.ordinal(), this.radiusLarge, old);
    }

    public void setRadiusSmall(MathNode radiusSmall) {
        MathNode old = this.radiusSmall;
        this.radiusSmall = radiusSmall;
        updateValue(ConeFrustumQuantity.RadiusSmall.ordinal(), this.radiusSmall, old);
    }

    public void setVolume(MathNode volume) {
        MathNode old = this.volume;
        this.volume = volume;
        updateValue(ConeFrustumQuantity.Volume.ordinal(), this.volume, old);
    }

    @Override
    protected void recalculate() {
        // onInit runs before anything else. known starts as a copy of inputIds plus outputIds, so
        // the known.add calls inside canSolve grow only this local list and never the inherited id
        // lists.
        onInit();
        ArrayList<Integer> known = (ArrayList<Integer>) inputIds.clone();
        known.addAll((ArrayList<Integer>) outputIds.clone());
        // iterate the closure until no more outputs are reachable
        boolean flagged;
        // Worked trace for given RadiusLarge, RadiusSmall and Height, with each marked id counting
        // as known from the next pass on. Pass one derives both diameters, then LateralHeight,
        // Volume, both base areas, both perimeters, AreaCrossSection and AngleCrossSection through
        // the trapezoid. Pass two has LateralHeight known, so it adds Area and AreaLateral. Pass
        // three finds nothing new, and the loop stops.
        do {
            flagged = false;
            // given radii pull in their diameters first
            if (inputIds.contains(RadiusLarge.ordinal())) {
                if (canSolve(DiameterLarge, known)) {
                    markOutput(DiameterLarge.ordinal());
                    flagged = true;
                }
            }
            // Same early step for the small base; DiameterSmall is added to known by canSolve so
            // later checks skip it.
            if (inputIds.contains(RadiusSmall.ordinal())) {
                if (canSolve(DiameterSmall, known)) {
                    markOutput(DiameterSmall.ordinal());
                    flagged = true;
                }
            }
            // The remaining checks run in a fixed order. A result from this pass is visible to
            // later checks only when canSolve added it to known itself, as the radius–diameter
            // branches do; every other result waits until known is refreshed at the end of the
            // pass.
            if (canSolve(RadiusLarge, known)) {
                markOutput(RadiusLarge.ordinal());
                flagged = true;
            }
            if (canSolve(RadiusSmall, known)) {
                markOutput(RadiusSmall.ordinal());
                flagged = true;
            }
            if (canSolve(DiameterLarge, known)) {
                markOutput(DiameterLarge.ordinal());
                flagged = true;
            }
            if (canSolve(DiameterSmall, known)) {
                markOutput(DiameterSmall.ordinal());
                flagged = true;
            }
            if (canSolve(LateralHeight, known)) {
                markOutput(LateralHeight.ordinal());
                flagged = true;
            }
            if (canSolve(Height, known)) {
                markOutput(Height.ordinal());
                flagged = true;
            }
            // The total area is handled through the Area ordinal even though its value lives in
            // outputValue.
            if (canSolve(Area, known)) {
                markOutput(Area.ordinal());
                flagged = true;
            }
            if (canSolve(Volume, known)) {
                markOutput(Volume.ordinal());
                flagged = true;
            }
            if (canSolve(AreaLateral, known)) {
                markOutput(AreaLateral.ordinal());
                flagged = true;
            }
            if (canSolve(AreaBaseLarge, known)) {
                markOutput(AreaBaseLarge.ordinal());
                flagged = true;
            }
            if (canSolve(AreaBaseSmall, known)) {
                markOutput(AreaBaseSmall.ordinal());
                flagged = true;
            }
            if (canSolve(PerimeterBaseLarge, known)) {
                markOutput(PerimeterBaseLarge.ordinal());
                flagged = true;
            }
            if (canSolve(PerimeterBaseSmall, known)) {
                markOutput(PerimeterBaseSmall.ordinal());
                flagged = true;
            }
            if (canSolve(AreaCrossSection, known)) {
                markOutput(AreaCrossSection.ordinal());
                flagged = true;
            }
            if (canSolve(AngleCrossSection, known)) {
                markOutput(AngleCrossSection.ordinal());
                flagged = true;
            }
            // Appending outputIds on every pass can put the same id into known more than once.
            // That does no harm, because known is only ever queried with contains.
            known.addAll((ArrayList<Integer>) outputIds.clone());
        } while (flagged);
    }

    @Override
    public void clear() {
        // Only this class's own fields are nulled here; the total area and the large perimeter are
        // in inherited slots that are left to super.clear.
        radiusLarge = null;
        radiusSmall = null;
        diameterLarge = null;
        diameterSmall = null;
        height = null;
        volume = null;
        areaLateral = null;
        areaBaseLarge = null;
        areaBaseSmall = null;
        areaCrossSection = null;
        lateralHeight = null;
        perimeterBaseSmall = null;
        angleCrossSection = null;
        super.clear();
    }

    @Override
    public MathNode getCellValue(int cellId) {
        // values()[cellId] throws ArrayIndexOutOfBoundsException for an id outside the enum, so
        // every cellId must be a ConeFrustumQuantity ordinal.
        ConeFrustumQuantity param = ConeFrustumQuantity.values()[cellId];
        switch (param) {
            case RadiusLarge:
                return getRadiusLarge();
            case RadiusSmall:
                return getRadiusSmall();
            case DiameterLarge:
                return getDiameterLarge();
            case DiameterSmall:
                return getDiameterSmall();
            case Height:
                return getHeight();
            case Area:
                // The total area and the large base perimeter are read through inherited
                // accessors, since neither has a field here.
                return getPivot();
            case Volume:
                return getVolume();
            case AreaLateral:
                return getAreaLateral();
            case AreaBaseLarge:
                return getAreaBaseLarge();
            case AreaBaseSmall:
                return getAreaBaseSmall();
            case PerimeterBaseLarge:
                return getStart();
            case AreaCrossSection:
                return getAreaCrossSection();
            case AngleCrossSection:
                return getAngleCrossSection();
            case LateralHeight:
                return getLateralHeight();
            case PerimeterBaseSmall:
                return getPerimeterBaseSmall();
            default:
                return null;
        }
    }

    @Override
    public Diagnostics evaluate(int cellId, MathNode value) {
        ConeFrustumQuantity param = ConeFrustumQuantity.values()[cellId];
        // The cell is refreshed and checked before anything is stored. If processCell reports
        // errors, the quantity keeps its previous value.
        refreshCell(cellId);
        Diagnostics diagnostics = processCell(cellId, value);
        if (diagnostics.hasErrors()) {
            return diagnostics;
        }
        // Only a value that passed the checks reaches a setter, and the setter then reports the
        // change through updateValue.
        switch (param) {
            case RadiusLarge:
                setRadiusLarge(value);
                break;
            case RadiusSmall:
                setRadiusSmall(value);
                break;
            case DiameterLarge:
                setDiameterLarge(value);
                break;
            case DiameterSmall:
                setDiameterSmall(value);
                break;
            case Height:
                setHeight(value);
                break;
            case Area:
                // The total area goes through setCenter and the large perimeter through setOrigin;
                // both are overridden below to report the right ordinal.
                setCenter(value);
                break;
            case Volume:
                setVolume(value);
                break;
            case AreaLateral:
                setAreaLateral(value);
                break;
            case AreaBaseLarge:
                setAreaBaseLarge(value);
                break;
            case AreaBaseSmall:
                setAreaBaseSmall(value);
                break;
            case PerimeterBaseLarge:
                setOrigin(value);
                break;
            case AreaCrossSection:
                setAreaCrossSection(value);
                break;
            case AngleCrossSection:
                setAngleCrossSection(value);
                break;
            case LateralHeight:
                setLateralHeight(value);
                break;
            case PerimeterBaseSmall:
                setPerimeterBaseSmall(value);
                break;
            default:
                break;
        }
        // Success returns null rather than an empty Diagnostics, so callers must test for null
        // before reading any result.
        return null;
    }

    @Override
    public void setCell(int id, MathNode value) {
        // Unlike the setters, setCell assigns the field directly. It does not call updateValue or
        // mark the node editable; the solver methods use it to store derived values.
        ConeFrustumQuantity param = ConeFrustumQuantity.values()[id];
        switch (param) {
            case RadiusLarge:
                radiusLarge = value;
                break;
            case RadiusSmall:
                radiusSmall = value;
                break;
            case DiameterLarge:
                diameterLarge = value;
                break;
            case DiameterSmall:
                diameterSmall = value;
                break;
            case Height:
                height = value;
                break;
            case Area:
                outputValue = value;
                break;
            case Volume:
                volume = value;
                break;
            case AreaLateral:
                areaLateral = value;
                break;
            case AreaBaseLarge:
                areaBaseLarge = value;
                break;
            case AreaBaseSmall:
                areaBaseSmall = value;
                break;
            case PerimeterBaseLarge:
                inputValue = value;
                break;
            case AreaCrossSection:
                areaCrossSection = value;
                break;
            case AngleCrossSection:
                angleCrossSection = value;
                break;
            case LateralHeight:
                lateralHeight = value;
                break;
            case PerimeterBaseSmall:
                perimeterBaseSmall = value;
                break;
            default:
                break;
        }
    }

    @Override
    protected Diagnostics evaluateCell(int cellId, MathNode value) {
        ConeFrustumQuantity param = ConeFrustumQuantity.values()[cellId];
        // The Diagnostics is tied to the cell and its tokens. A null value returns it with nothing
        // added, so an empty cell is never range-checked.
        Diagnostics diagnostics = new Diagnostics(cellId, cellTable.getTokens(cellId));
        Range range;
        if (value != null) {
            // The Range starts at the entered value. For a finite value at or below zero, the
            // lower bound is set to 0 and flagged, so validateRange can report it; for example, -2
            // gets the lower bound 0.
            range = new Range(value.getValue());
            if (!Double.isNaN(range.getValue()) && !Double.isInfinite(range.getValue())) {
                if (range.getValue() <= 0.0) {
                    range.setLowerBound(0.0);
                    range.setLowerSet(true);
                }
            } else {
                // A NaN or infinite value is rejected here with an error, and no quantity-specific
                // bound is computed for it.
                diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.get("Niepoprawna warto\u015b\u0107")));
                return diagnostics;
            }
        } else {
            return diagnostics;
        }
        // Every bound below follows one pattern. It is applied only when the value lies at or
        // beyond it and the current bound is not already tighter. A bound therefore gets set only
        // when the value breaks it, and validateRange at the end turns the flagged bounds into
        // diagnostics.
        switch (param) {
            case RadiusLarge: {
                // bounds for the large diameter from the cross-section trapezoid, halved
                if (height != null || areaCrossSection != null || diameterSmall != null ||
                        radiusSmall != null || angleCrossSection != null || lateralHeight != null) {
                    TrapezoidSolver trapezoid = new TrapezoidSolver(ShapeType.IsoscelesTrapezoid);
                    trapezoid.setGiven(QuadrilateralProperty.SideB.ordinal(), (radiusSmall != null)
                            ? CompositeExpression.multiply(radiusSmall, new FractionExpression(2))
                            : diameterSmall);
                    trapezoid.setGiven(QuadrilateralProperty.SideC.ordinal(), lateralHeight);
                    trapezoid.setGiven(QuadrilateralProperty.Height.ordinal(), height);
                    trapezoid.setGiven(QuadrilateralProperty.Area.ordinal(), areaCrossSection);
                    trapezoid.setGiven(QuadrilateralProperty.Alpha.ordinal(), angleCrossSection);
                    // The trapezoid works in diameters. The value is doubled and the range moved
                    // to that diameter, the SideA constraint is applied, and then the range value
                    // is restored and the bounds halved. Example: radius 3 is checked as diameter
                    // 6, and an upper bound of 10 from the trapezoid becomes 5.
                    MathNode newResult = CompositeExpression.multiply(value, new FractionExpression(2));
                    range.setValue(newResult.getValue());
                    trapezoid.applyDefaultConstraint(QuadrilateralProperty.SideA.ordinal(), newResult, range);
                    range.setValue(value.getValue());
                    // Double.MAX_VALUE stands for no upper bound and 0 for no lower bound. Both
                    // are left unscaled, so halving never turns them into real limits.
                    if (range.getUpperBound() < Double.MAX_VALUE) {
                        range.setUpperBound(range.getUpperBound() / 2.0);
                    }
                    if (range.getLowerBound() > 0.0) {
                        range.setLowerBound(range.getLowerBound() / 2.0);
                    }
                }
                if (areaLateral != null && lateralHeight != null) {
                    // lateral area ≤ 2·π·R·l
                    double lo = areaLateral.getValue() / (lateralHeight.getValue() * 2.0 * Math.PI);
                    if (range.getValue() <= lo && range.getLowerBound() <= lo) {
                        range.setLowerBound(lo);
                        range.setLowerSet(true);
                    }
                }
                if (outputValue != null) {
                    // total area ≥ 2·π·R² ⇒ R ≤ √(S/(2π))
                    double hi = MathUtils.pow(outputValue.getValue() / (2 * Math.PI), 0.5);
                    if (range.getValue() >= hi && range.getUpperBound() >= hi) {
                        range.setUpperBound(hi);
                        range.setUpperSet(true);
                    }
                }
                break;
            }
            case RadiusSmall: {
                // Mirror of the large-radius check. The known large base, doubled if given as a
                // radius, is SideA, and the entered small radius is checked as SideB after
                // doubling.
                if (height != null || areaCrossSection != null || diameterLarge != null ||
                        radiusLarge != null || angleCrossSection != null || lateralHeight != null) {
                    TrapezoidSolver trapezoid = new TrapezoidSolver(ShapeType.IsoscelesTrapezoid);
                    trapezoid.setGiven(QuadrilateralProperty.SideA.ordinal(), (radiusLarge != null)
                            ? CompositeExpression.multiply(radiusLarge, new FractionExpression(2))
                            : diameterLarge);
                    trapezoid.setGiven(QuadrilateralProperty.SideC.ordinal(), lateralHeight);
                    trapezoid.setGiven(QuadrilateralProperty.Height.ordinal(), height);
                    trapezoid.setGiven(QuadrilateralProperty.Area.ordinal(), areaCrossSection);
                    trapezoid.setGiven(QuadrilateralProperty.Alpha.ordinal(), angleCrossSection);
                    MathNode newResult = CompositeExpression.multiply(value, new FractionExpression(2));
                    range.setValue(newResult.getValue());
                    trapezoid.applyDefaultConstraint(QuadrilateralProperty.SideB.ordinal(), newResult, range);
                    range.setValue(value.getValue());
                    if (range.getUpperBound() < Double.MAX_VALUE) {
                        range.setUpperBound(range.getUpperBound() / 2.0);
                    }
                    if (range.getLowerBound() > 0.0) {
                        range.setLowerBound(range.getLowerBound() / 2.0);
                    }
                }
                if (lateralHeight != null && areaLateral != null) {
                    // Here the same quotient is an upper bound. Example: lateral area 20π and
                    // lateral height 2 cap the small radius at 5, so a value of 6 gets the upper
                    // bound 5.
                    double hi = areaLateral.getValue() / (lateralHeight.getValue() * 2.0 * Math.PI);
                    if (range.getValue() >= hi && range.getUpperBound() >= hi) {
                        range.setUpperBound(hi);
                        range.setUpperSet(true);
                    }
                }
                if (lateralHeight != null && outputValue != null) {
                    // With both the total area and the lateral height known, the lower bound is
                    // √(S/(2π)) − l. Example: S = 50π and l = 2 give 5 − 2 = 3. With only the
                    // total area known, √(S/(2π)) is used as an upper bound instead.
                    double lo = MathUtils.pow(outputValue.getValue() / (2 * Math.PI), 0.5)
                            - lateralHeight.getValue();
                    if (range.getValue() <= lo && range.getLowerBound() <= lo) {
                        range.setLowerBound(lo);
                        range.setLowerSet(true);
                    }
                } else if (outputValue != null) {
                    double hi = MathUtils.pow(outputValue.getValue() / (2 * Math.PI), 0.5);
                    if (range.getValue() >= hi && range.getUpperBound() >= hi) {
                        range.setUpperBound(hi);
                        range.setUpperSet(true);
                    }
                }
                break;
            }
            case DiameterLarge: {
                // Same trapezoid setup as for the large radius, but the value is already a
                // diameter, so no scaling is needed around the SideA constraint.
                if (height != null || areaCrossSection != null || diameterSmall != null ||
                        radiusSmall != null || angleCrossSection != null || lateralHeight != null) {
                    TrapezoidSolver trapezoid = new TrapezoidSolver(ShapeType.IsoscelesTrapezoid);
                    trapezoid.setGiven(QuadrilateralProperty.SideB.ordinal(), (radiusSmall != null)
                            ? CompositeExpression.multiply(radiusSmall, new FractionExpression(2))
                            : diameterSmall);
                    trapezoid.setGiven(QuadrilateralProperty.SideC.ordinal(), lateralHeight);
                    trapezoid.setGiven(QuadrilateralProperty.Height.ordinal(), height);
                    trapezoid.setGiven(QuadrilateralProperty.Area.ordinal(), areaCrossSection);
                    trapezoid.setGiven(QuadrilateralProperty.Alpha.ordinal(), angleCrossSection);
                    trapezoid.applyDefaultConstraint(QuadrilateralProperty.SideA.ordinal(), value, range);
                }
                break;
            }
            case DiameterSmall: {
                // The small diameter is checked directly as SideB, with the large base doubled if
                // it was given as a radius.
                if (height != null || areaCrossSection != null || diameterLarge != null ||
                        radiusLarge != null || angleCrossSection != null || lateralHeight != null) {
                    TrapezoidSolver trapezoid = new TrapezoidSolver(ShapeType.IsoscelesTrapezoid);
                    trapezoid.setGiven(QuadrilateralProperty.SideA.ordinal(), (radiusLarge != null)
                            ? CompositeExpression.multiply(radiusLarge, new FractionExpression(2))
                            : diameterLarge);
                    trapezoid.setGiven(QuadrilateralProperty.SideC.ordinal(), lateralHeight);
                    trapezoid.setGiven(QuadrilateralProperty.Height.ordinal(), height);
                    trapezoid.setGiven(QuadrilateralProperty.Area.ordinal(), areaCrossSection);
                    trapezoid.setGiven(QuadrilateralProperty.Alpha.ordinal(), angleCrossSection);
                    trapezoid.applyDefaultConstraint(QuadrilateralProperty.SideB.ordinal(), value, range);
                }
                break;
            }
            case Height: {
                // Height needs any one other cross-section quantity. Both bases are passed as
                // diameters, and the value is checked against the trapezoid's Height property.
                if (diameterLarge != null || radiusLarge != null || areaCrossSection != null ||
                        diameterSmall != null || radiusSmall != null || angleCrossSection != null ||
                        lateralHeight != null) {
                    TrapezoidSolver trapezoid = new TrapezoidSolver(ShapeType.IsoscelesTrapezoid);
                    trapezoid.setGiven(QuadrilateralProperty.SideC.ordinal(), lateralHeight);
                    trapezoid.setGiven(QuadrilateralProperty.SideB.ordinal(), (radiusSmall != null)
                            ? CompositeExpression.multiply(radiusSmall, new FractionExpression(2))
                            : diameterSmall);
                    trapezoid.setGiven(QuadrilateralProperty.SideA.ordinal(), (radiusLarge != null)
                            ? CompositeExpression.multiply(radiusLarge, new FractionExpression(2))
                            : diameterLarge);
                    trapezoid.setGiven(QuadrilateralProperty.Area.ordinal(), areaCrossSection);
                    trapezoid.setGiven(QuadrilateralProperty.Alpha.ordinal(), angleCrossSection);
                    trapezoid.applyDefaultConstraint(QuadrilateralProperty.Height.ordinal(), value, range);
                }
                break;
            }
            case Area: {
                // hi stays at Double.MAX_VALUE unless a lateral-area branch sets it, so in most
                // cases only a lower bound can apply. The four sources form an else-if chain, so
                // only the first known one counts: large base, small base, lateral area,
                // cross-section.
                double hi = Double.MAX_VALUE;
                if (areaBaseLarge != null) {
                    double lo = areaBaseLarge.getValue() * 2.0;
                    if (areaLateral != null && areaLateral.getValue() > areaBaseLarge.getValue()) {
                        // Example: large base area 9π and lateral area 15π give lo = 24π and hi =
                        // 18π + 15π = 33π. A total area of 20π then gets the lower bound 24π.
                        lo = areaBaseLarge.getValue() + areaLateral.getValue();
                        hi = areaBaseLarge.getValue() * 2.0 + areaLateral.getValue();
                    } else if (areaCrossSection != null &&
                            areaCrossSection.getValue() * Math.PI > areaBaseLarge.getValue()) {
                        // π times the cross-section area stands in for the lateral area when that
                        // product exceeds the base area. Example: base 9 and cross-section 4 give
                        // 4π ≈ 12.57 > 9, so lo = 9 + 4π.
                        lo = areaBaseLarge.getValue() + areaCrossSection.getValue() * Math.PI;
                    }
                    if (range.getValue() <= lo && range.getLowerBound() <= lo) {
                        range.setLowerBound(lo);
                        range.setLowerSet(true);
                    }
                    if (range.getValue() >= hi && range.getUpperBound() >= hi) {
                        range.setUpperBound(hi);
                        range.setUpperSet(true);
                    }
                } else if (areaBaseSmall != null) {
                    double lo = areaBaseSmall.getValue() * 2.0;
                    if (areaLateral != null && areaLateral.getValue() > areaBaseSmall.getValue()) {
                        lo = areaBaseSmall.getValue() + areaLateral.getValue();
                        // Here the upper bound is twice the lower one. Example: small base area 4
                        // and lateral area 10 give lo = 14 and hi = 28.
                        hi = lo * 2.0;
                    } else if (areaCrossSection != null &&
                            areaCrossSection.getValue() * Math.PI > areaBaseSmall.getValue()) {
                        lo = areaBaseSmall.getValue() + areaCrossSection.getValue() * Math.PI;
                    }
                    if (range.getValue() <= lo && range.getLowerBound() <= lo) {
                        range.setLowerBound(lo);
                        range.setLowerSet(true);
                    }
                    if (range.getValue() >= hi && range.getUpperBound() >= hi) {
                        range.setUpperBound(hi);
                        range.setUpperSet(true);
                    }
                } else if (areaLateral != null) {
                    double lo = areaLateral.getValue();
                    if (range.getValue() <= lo && range.getLowerBound() <= lo) {
                        range.setLowerBound(lo);
                        range.setLowerSet(true);
                    }
                } else if (areaCrossSection != null) {
                    double lo = areaCrossSection.getValue() * Math.PI;
                    if (range.getValue() <= lo && range.getLowerBound() <= lo) {
                        range.setLowerBound(lo);
                        range.setLowerSet(true);
                    }
                }
                // largest total area for the given small radius and lateral height
                if (radiusSmall != null && lateralHeight != null) {
                    // Example: small radius 1 and lateral height 2 give 2π·(2 + 2) + π·3² + π·1² =
                    // 8π + 9π + π = 18π. A larger total area then gets the upper bound 18π.
                    double lateral = lateralHeight.getValue();
                    double small = radiusSmall.getValue();
                    double max = lateral * Math.PI * (small * 2.0 + lateral)
                            + MathUtils.pow(lateral + small, 2.0) * Math.PI
                            + MathUtils.pow(small, 2.0) * Math.PI;
                    if (range.getValue() >= max && range.getUpperBound() >= max) {
                        range.setUpperBound(max);
                        range.setUpperSet(true);
                    }
                }
                break;
            }
            case AreaLateral: {
                // With the total area known, the upper bound is S minus the large base area, or S
                // minus twice the small base area. Example: S = 40 with large base area 9 caps the
                // lateral area at 31. Without S but with both bases known, the large minus the
                // small base area is a lower bound.
                double lo = 0.0;
                if (outputValue != null) {
                    if (areaBaseLarge != null) {
                        lo = areaBaseLarge.getValue();
                    } else if (areaBaseSmall != null) {
                        lo = areaBaseSmall.getValue() * 2.0;
                    }
                    lo = outputValue.getValue() - lo;
                    if (range.getValue() >= lo && range.getUpperBound() >= lo) {
                        range.setUpperBound(lo);
                        range.setUpperSet(true);
                    }
                } else if (areaBaseLarge != null && areaBaseSmall != null) {
                    lo = areaBaseLarge.getValue() - areaBaseSmall.getValue();
                    if (range.getValue() <= lo && range.getLowerBound() <= lo) {
                        range.setLowerBound(lo);
                        range.setLowerSet(true);
                    }
                }
                if (areaCrossSection != null) {
                    // π times the cross-section area is a lower bound for the lateral area. This
                    // check runs whatever happened in the branches above.
                    lo = areaCrossSection.getValue() * Math.PI;
                    if (range.getValue() <= lo && range.getLowerBound() <= lo) {
                        range.setLowerBound(lo);
                        range.setLowerSet(true);
                    }
                }
                if (lateralHeight != null) {
                    // With the lateral height known, 2π·l·R caps the lateral area and 2π·l·r
                    // bounds it from below. Example: l = 2, R = 3 and r = 1 keep the value between
                    // 4π and 12π.
                    if (radiusLarge != null) {
                        lo = lateralHeight.getValue() * radiusLarge.getValue() * 2.0 * Math.PI;
                        if (range.getValue() >= lo && range.getUpperBound() >= lo) {
                            range.setUpperBound(lo);
                            range.setUpperSet(true);
                        }
                    }
                    if (radiusSmall != null) {
                        lo = lateralHeight.getValue() * radiusSmall.getValue() * 2.0 * Math.PI;
                        if (range.getValue() <= lo && range.getLowerBound() <= lo) {
                            range.setLowerBound(lo);
                            range.setLowerSet(true);
                        }
                    }
                }
                break;
            }
            case AreaBaseLarge: {
                if (outputValue != null) {
                    // With the total area and the lateral area known, S − S_l is the upper bound
                    // and (S − S_l)/2 the lower bound. Example: S = 40 and S_l = 20 allow 10 to
                    // 20. If only the small base is known instead, S minus it caps the value and
                    // the small base area bounds it from below.
                    if (areaLateral != null || areaBaseSmall != null) {
                        double sub = (areaLateral != null) ? areaLateral.getValue() : areaBaseSmall.getValue();
                        sub = outputValue.getValue() - sub;
                        if (range.getValue() >= sub && range.getUpperBound() >= sub) {
                            range.setUpperBound(sub);
                            range.setUpperSet(true);
                        }
                        if (areaLateral != null) {
                            sub = (outputValue.getValue() - areaLateral.getValue()) / 2.0;
                            if (range.getValue() <= sub && range.getLowerBound() <= sub) {
                                range.setLowerBound(sub);
                                range.setLowerSet(true);
                            }
                        } else {
                            if (range.getValue() <= areaBaseSmall.getValue() && range.getLowerBound() <= areaBaseSmall.getValue()) {
                                range.setLowerBound(areaBaseSmall.getValue());
                                range.setLowerSet(true);
                            }
                        }
                    } else {
                        // With only the total area known, half of it is the upper bound.
                        double half = outputValue.getValue() / 2.0;
                        if (range.getValue() >= half && range.getUpperBound() >= half) {
                            range.setUpperBound(half);
                            range.setUpperSet(true);
                        }
                    }
                } else if (areaBaseSmall != null) {
                    // Without a total area, the small base area is a lower bound. Adding the
                    // lateral area to it gives an upper bound when that is known.
                    if (range.getValue() <= areaBaseSmall.getValue() && range.getLowerBound() <= areaBaseSmall.getValue()) {
                        range.setLowerBound(areaBaseSmall.getValue());
                        range.setLowerSet(true);
                    }
                    if (areaLateral != null) {
                        double sub = areaBaseSmall.getValue() + areaLateral.getValue();
                        if (range.getValue() >= sub && range.getUpperBound() >= sub) {
                            range.setUpperBound(sub);
                            range.setUpperSet(true);
                        }
                    }
                }
                break;
            }
            case AreaBaseSmall: {
                if (areaBaseLarge != null) {
                    // The large base area caps the small one. The large base minus the lateral
                    // area is a lower bound. Without the large base, the total area gives an upper
                    // bound of (S − S_l)/2, or S/2 when the lateral area is unknown; for example,
                    // S = 40 and S_l = 20 cap it at 10.
                    if (range.getValue() >= areaBaseLarge.getValue() && range.getUpperBound() >= areaBaseLarge.getValue()) {
                        range.setUpperBound(areaBaseLarge.getValue());
                        range.setUpperSet(true);
                    }
                    if (areaLateral != null) {
                        double sub = areaBaseLarge.getValue() - areaLateral.getValue();
                        if (range.getValue() <= sub && range.getLowerBound() <= sub) {
                            range.setLowerBound(sub);
                            range.setLowerSet(true);
                        }
                    }
                } else if (outputValue != null) {
                    if (areaLateral != null) {
                        double sub = (outputValue.getValue() - areaLateral.getValue()) / 2.0;
                        if (range.getValue() >= sub && range.getUpperBound() >= sub) {
                            range.setUpperBound(sub);
                            range.setUpperSet(true);
                        }
                    } else {
                        double sub = outputValue.getValue() / 2.0;
                        if (range.getValue() >= sub && range.getUpperBound() >= sub) {
                            range.setUpperBound(sub);
                            range.setUpperSet(true);
                        }
                    }
                }
                break;
            }
            case PerimeterBaseLarge: {
                if (height != null || areaCrossSection != null || diameterSmall != null ||
                        radiusSmall != null || angleCrossSection != null || lateralHeight != null) {
                    TrapezoidSolver trapezoid = new TrapezoidSolver(ShapeType.IsoscelesTrapezoid);
                    trapezoid.setGiven(QuadrilateralProperty.SideB.ordinal(), (radiusSmall != null)
                            ? CompositeExpression.multiply(radiusSmall, new FractionExpression(2))
                            : diameterSmall);
                    trapezoid.setGiven(QuadrilateralProperty.SideC.ordinal(), lateralHeight);
                    trapezoid.setGiven(QuadrilateralProperty.Height.ordinal(), height);
                    trapezoid.setGiven(QuadrilateralProperty.Area.ordinal(), areaCrossSection);
                    trapezoid.setGiven(QuadrilateralProperty.Alpha.ordinal(), angleCrossSection);
                    // The perimeter is divided by π to get the diameter that the trapezoid checks
                    // as SideA. Example: 6π becomes 6; an upper bound of 10 comes back as 10π once
                    // the bounds are multiplied by π below.
                    CompositeExpression newResult = new CompositeExpression(value.clone(), CompositeExpression.Operator.Division);
                    newResult.addTerm(new PiTerm());
                    newResult.reset();
                    range.setValue(newResult.getValue());
                    trapezoid.applyDefaultConstraint(QuadrilateralProperty.SideA.ordinal(), newResult, range);
                    range.setValue(value.getValue());
                    // The bounds are scaled back to perimeter units, while the no-bound values
                    // Double.MAX_VALUE and 0 are left untouched.
                    if (range.getUpperBound() < Double.MAX_VALUE) {
                        range.setUpperBound(range.getUpperBound() * Math.PI);
                    }
                    if (range.getLowerBound() > 0.0) {
                        range.setLowerBound(range.getLowerBound() * Math.PI);
                    }
                }
                // The large base perimeter must not fall below the small one, so a value at or
                // under it gets the small perimeter as its lower bound.
                if (perimeterBaseSmall != null) {
                    if (range.getValue() <= perimeterBaseSmall.getValue() && range.getLowerBound() <= perimeterBaseSmall.getValue()) {
                        range.setLowerBound(perimeterBaseSmall.getValue());
                        range.setLowerSet(true);
                    }
                }
                break;
            }
            case AreaCrossSection: {
                // The lateral area divided by π caps the cross-section area; when it is unknown,
                // the total area divided by π is used. Example: a lateral area of 12π caps it at
                // 12.
                if (areaLateral != null) {
                    double sub = areaLateral.getValue() / Math.PI;
                    if (range.getValue() >= sub && range.getUpperBound() >= sub) {
                        range.setUpperBound(sub);
                        range.setUpperSet(true);
                    }
                } else if (outputValue != null) {
                    double sub = outputValue.getValue() / Math.PI;
                    if (range.getValue() >= sub && range.getUpperBound() >= sub) {
                        range.setUpperBound(sub);
                        range.setUpperSet(true);
                    }
                }
                // Every other known cross-section quantity goes into the trapezoid, with radii
                // doubled, and the value is checked as its Area.
                if (height != null || diameterLarge != null || radiusSmall != null ||
                        diameterSmall != null || radiusLarge != null || angleCrossSection != null || lateralHeight != null) {
                    TrapezoidSolver trapezoid = new TrapezoidSolver(ShapeType.IsoscelesTrapezoid);
                    trapezoid.setGiven(QuadrilateralProperty.SideB.ordinal(), (radiusSmall != null)
                            ? CompositeExpression.multiply(radiusSmall, new FractionExpression(2))
                            : diameterSmall);
                    trapezoid.setGiven(QuadrilateralProperty.SideC.ordinal(), lateralHeight);
                    trapezoid.setGiven(QuadrilateralProperty.Height.ordinal(), height);
                    trapezoid.setGiven(QuadrilateralProperty.SideA.ordinal(), (radiusLarge != null)
                            ? CompositeExpression.multiply(radiusLarge, new FractionExpression(2))
                            : diameterLarge);
                    trapezoid.setGiven(QuadrilateralProperty.Alpha.ordinal(), angleCrossSection);
                    trapezoid.applyDefaultConstraint(QuadrilateralProperty.Area.ordinal(), value, range);
                }
                break;
            }
            case LateralHeight: {
                // The value is checked as the trapezoid's leg SideC, against whichever bases,
                // height, area and angle are known.
                if (height != null || areaCrossSection != null || diameterSmall != null || radiusSmall != null ||
                        angleCrossSection != null || diameterLarge != null || radiusLarge != null) {
                    TrapezoidSolver trapezoid = new TrapezoidSolver(ShapeType.IsoscelesTrapezoid);
                    trapezoid.setGiven(QuadrilateralProperty.SideA.ordinal(), (radiusLarge != null)
                            ? CompositeExpression.multiply(radiusLarge, new FractionExpression(2))
                            : diameterLarge);
                    trapezoid.setGiven(QuadrilateralProperty.SideB.ordinal(), (radiusSmall != null)
                            ? CompositeExpression.multiply(radiusSmall, new FractionExpression(2))
                            : diameterSmall);
                    trapezoid.setGiven(QuadrilateralProperty.Height.ordinal(), height);
                    trapezoid.setGiven(QuadrilateralProperty.Area.ordinal(), areaCrossSection);
                    trapezoid.setGiven(QuadrilateralProperty.Alpha.ordinal(), angleCrossSection);
                    trapezoid.applyDefaultConstraint(QuadrilateralProperty.SideC.ordinal(), value, range);
                }
                // Example: lateral area 20π and large radius 5 give 20π / (10π) = 2 as a lower
                // bound for the lateral height.
                if (areaLateral != null && radiusLarge != null) {
                    double sub = areaLateral.getValue() / (radiusLarge.getValue() * 2.0 * Math.PI);
                    if (range.getValue() <= sub && range.getLowerBound() <= sub) {
                        range.setLowerBound(sub);
                        range.setLowerSet(true);
                    }
                }
                // With the small radius known, the lateral area gives an upper bound S_l / (2π·r).
                // Without the lateral area, √(S/(2π)) − r from the total area serves as a lower
                // bound.
                if (radiusSmall != null) {
                    if (areaLateral != null) {
                        double sub = areaLateral.getValue() / (radiusSmall.getValue() * 2.0 * Math.PI);
                        if (range.getValue() >= sub && range.getUpperBound() >= sub) {
                            range.setUpperBound(sub);
                            range.setUpperSet(true);
                        }
                    } else if (outputValue != null) {
                        double sub = MathUtils.pow(outputValue.getValue() / (2 * Math.PI), 0.5) - radiusSmall.getValue();
                        if (range.getValue() <= sub && range.getLowerBound() <= sub) {
                            range.setLowerBound(sub);
                            range.setLowerSet(true);
                        }
                    }
                }
                break;
            }
            case PerimeterBaseSmall: {
                if (height != null || areaCrossSection != null || diameterLarge != null ||
                        radiusLarge != null || angleCrossSection != null || lateralHeight != null) {
                    TrapezoidSolver trapezoid = new TrapezoidSolver(ShapeType.IsoscelesTrapezoid);
                    trapezoid.setGiven(QuadrilateralProperty.SideA.ordinal(), (radiusLarge != null)
                            ? CompositeExpression.multiply(radiusLarge, new FractionExpression(2))
                            : diameterLarge);
                    trapezoid.setGiven(QuadrilateralProperty.SideC.ordinal(), lateralHeight);
                    trapezoid.setGiven(QuadrilateralProperty.Height.ordinal(), height);
                    trapezoid.setGiven(QuadrilateralProperty.Area.ordinal(), areaCrossSection);
                    trapezoid.setGiven(QuadrilateralProperty.Alpha.ordinal(), angleCrossSection);
                    // As for the large perimeter, the value is divided by π, checked as the
                    // diameter SideB, and the bounds are scaled back by π afterwards.
                    CompositeExpression newResult = new CompositeExpression(value.clone(), CompositeExpression.Operator.Division);
                    newResult.addTerm(new PiTerm());
                    newResult.reset();
                    range.setValue(newResult.getValue());
                    trapezoid.applyDefaultConstraint(QuadrilateralProperty.SideB.ordinal(), newResult, range);
                    range.setValue(value.getValue());
                    if (range.getUpperBound() < Double.MAX_VALUE) {
                        range.setUpperBound(range.getUpperBound() * Math.PI);
                    }
                    if (range.getLowerBound() > 0.0) {
                        range.setLowerBound(range.getLowerBound() * Math.PI);
                    }
                }
                // The large base perimeter held in inputValue caps the small one.
                if (inputValue != null) {
                    if (range.getValue() >= inputValue.getValue() && range.getUpperBound() >= inputValue.getValue()) {
                        range.setUpperBound(inputValue.getValue());
                        range.setUpperSet(true);
                    }
                }
                break;
            }
            case AngleCrossSection: {
                // Unlike the other cases, the angle check builds the trapezoid whatever is known;
                // givens that are null are passed to setGiven as they are.
                TrapezoidSolver trapezoid = new TrapezoidSolver(ShapeType.IsoscelesTrapezoid);
                trapezoid.setGiven(QuadrilateralProperty.SideB.ordinal(), (radiusSmall != null)
                        ? CompositeExpression.multiply(radiusSmall, new FractionExpression(2))
                        : diameterSmall);
                trapezoid.setGiven(QuadrilateralProperty.SideC.ordinal(), lateralHeight);
                trapezoid.setGiven(QuadrilateralProperty.Height.ordinal(), height);
                trapezoid.setGiven(QuadrilateralProperty.Area.ordinal(), areaCrossSection);
                trapezoid.setGiven(QuadrilateralProperty.SideA.ordinal(), (radiusLarge != null)
                        ? CompositeExpression.multiply(radiusLarge, new FractionExpression(2))
                        : diameterLarge);
                trapezoid.applyDefaultConstraint(QuadrilateralProperty.Alpha.ordinal(), value, range);
                break;
            }
            default:
                break;
        }
        // validateRange gets the final bounds and their flags; it is called for every non-null,
        // finite value.
        validateRange(diagnostics, range.getLowerBound(), range.isLowerSet(),
                range.getUpperBound(), range.isUpperSet());
        return diagnostics;
    }

    @Override
    public ArrayList getFlaggedList() {
        // Six sheets are returned in a fixed order: volume, total area, large base, small base,
        // lateral area and supplementary formulas. Each title is localised through Messages.
        ArrayList list = new ArrayList();
        LineList sheet;
        // volume
        sheet = new LineList();
        sheet.setTitle(Messages.get("Obj\u0119to\u015b\u0107"));
        sheet.append(new MathLine(helper.buildVolumeFormula()));
        list.add(sheet);
        // total surface area
        sheet = new LineList();
        sheet.setTitle(Messages.get("Pole powierzchni"));
        sheet.append(new MathLine(helper.buildAreaFormula()));
        sheet.append(new MathLine(helper.buildAreaFromRadiiFormula()));
        list.add(sheet);
        // large base area
        sheet = new LineList();
        sheet.setTitle(Messages.get("Pole dolnej podstawy"));
        // The cache is created or cleared before its styles are read. Its third style line is
        // resolved against the cache's own table, which carries the large-base labels.
        initLargeBaseCache();
        sheet.append(new MathLine(resolveDependencies(largeBaseCache.getStyles().getThird(),
                largeBaseCache.getCellTable())));
        list.add(sheet);
        // small base area
        sheet = new LineList();
        sheet.setTitle(Messages.get("Pole g\u00f3rnej podstawy"));
        initSmallBaseCache();
        sheet.append(new MathLine(resolveDependencies(smallBaseCache.getStyles().getThird(),
                smallBaseCache.getCellTable())));
        list.add(sheet);
        // lateral area
        sheet = new LineList();
        sheet.setTitle(Messages.get("Pole powierzchni bocznej"));
        // The lateral area formula comes first, followed by the formulas that rearrange it for
        // each radius and for the lateral height.
        sheet.append(new MathLine(helper.buildLateralAreaFormula(), 1));
        sheet.append(new MathLine(helper.buildRadiusFormula(RadiusLarge.ordinal())));
        sheet.append(new MathLine(helper.buildRadiusFormula(RadiusSmall.ordinal())));
        sheet.append(new MathLine(helper.buildLateralHeightFormula()));
        list.add(sheet);
        // supplementary formulas
        sheet = new LineList();
        sheet.setTitle(Messages.get("Wzory uzupe\u0142niaj\u0105ce"));
        sheet.append(new MathLine(helper.buildHeightFormula()));
        list.add(sheet);
        return list;
    }

    // One of the area parts from the total area and the two other parts.
    public void deriveBaseArea(ConeFrustumQuantity answerId) {
        // Picks the two other parts. For AreaBaseLarge they are the small base and the lateral
        // area; for AreaBaseSmall, the large base and the lateral area; for AreaLateral, both base
        // areas.
        int firstId;
        if (answerId.ordinal() == AreaBaseLarge.ordinal()) {
            firstId = AreaBaseSmall.ordinal();
        } else {
            firstId = AreaBaseLarge.ordinal();
        }
        int secondId;
        if (answerId.ordinal() == AreaLateral.ordinal()) {
            secondId = AreaBaseSmall.ordinal();
        } else {
            secondId = AreaLateral.ordinal();
        }
        MathNode first = getCellValue(firstId);
        MathNode second = getCellValue(secondId);
        // The total area and both other parts must be known; otherwise nothing is recorded.
        // Example: total 40, first part 9 and second part 16 give 40 − 9 − 16 = 15.
        if (outputValue != null && first != null && second != null) {
            int id = answerId.ordinal();
            beginCalculation(id);
            getCalculations(id).addItem(new MathLine(helper.buildAreaFormula()));
            getCalculations(id).addItem(new MathLine(helper.buildFormula(id)));
            // The working lists the total area and the two parts as its inputs, in that order.
            calculateInputs(id, new int[]{Area.ordinal(), firstId, secondId});
            getCalculations(id).addItem(new MathLine(helper.buildFormulaWith(id, outputValue, first, second)));
            MathNode newResult = CompositeExpression.sum(outputValue, CompositeExpression.negate(first),
                    CompositeExpression.negate(second));
            getCalculations(id).addItem(new MathLine(helper.formatTerm(id, newResult)));
            // The result is stored through setCell, so no updateValue notification is sent for it.
            setCell(id, newResult);
            endCalculation(id);
        }
    }

    public void solveLargeBase(ConeFrustumQuantity answerId, ConeFrustumQuantity sourceId) {
        // largeBaseParam maps only RadiusLarge, DiameterLarge, AreaBaseLarge and
        // PerimeterBaseLarge, so both ids must be large-base quantities. The source value must be
        // present, or nothing happens.
        MathNode valueFragment = getCellValue(sourceId.ordinal());
        if (valueFragment != null) {
            initLargeBaseCache();
            if (largeBaseCache != null) {
                int id = answerId.ordinal();
                CircleQuantity2 sourceKey = largeBaseParam(sourceId);
                CircleQuantity2 targetKey = largeBaseParam(answerId);
                // The circle solver is given its target before the source value is evaluated. The
                // result is then read back under the same circle ordinal.
                largeBaseCache.setTarget(targetKey);
                largeBaseCache.evaluate(sourceKey.ordinal(), valueFragment);
                // Working is recorded only when the circle solver produced the target. Otherwise
                // nothing is stored, although canSolve still returns true for the call.
                if (largeBaseCache.getCellValue(targetKey.ordinal()) != null) {
                    beginCalculation(id);
                    // The working is assembled as the circle's formula sheet first, then the input
                    // list, then the stored result, and last the circle solver's own calculation
                    // steps.
                    largeBaseCache.expandLists(targetKey.ordinal());
                    appendPart(id, largeBaseCache.getFormulaSheet(targetKey.ordinal()));
                    calculateInputs(id, new int[]{sourceId.ordinal()});
                    setCell(id, largeBaseCache.getCellValue(targetKey.ordinal()));
                    appendList(id, largeBaseCache.getCalculations(targetKey.ordinal()), 0);
                    endCalculation(id);
                }
            }
        }
    }

    public void solveSmallBase(ConeFrustumQuantity answerId, ConeFrustumQuantity sourceId) {
        // Same flow as solveLargeBase, on the small-base circle solver; both ids must be
        // small-base quantities for smallBaseParam to map them.
        MathNode valueFragment = getCellValue(sourceId.ordinal());
        if (valueFragment != null) {
            initSmallBaseCache();
            if (smallBaseCache != null) {
                int id = answerId.ordinal();
                CircleQuantity2 sourceKey = smallBaseParam(sourceId);
                CircleQuantity2 targetKey = smallBaseParam(answerId);
                smallBaseCache.setTarget(targetKey);
                smallBaseCache.evaluate(sourceKey.ordinal(), valueFragment);
                if (smallBaseCache.getCellValue(targetKey.ordinal()) != null) {
                    beginCalculation(id);
                    smallBaseCache.expandLists(targetKey.ordinal());
                    appendPart(id, smallBaseCache.getFormulaSheet(targetKey.ordinal()));
                    calculateInputs(id, new int[]{sourceId.ordinal()});
                    setCell(id, smallBaseCache.getCellValue(targetKey.ordinal()));
                    appendList(id, smallBaseCache.getCalculations(targetKey.ordinal()), 0);
                    endCalculation(id);
                }
            }
        }
    }

    public void solveWithThreeInputs(ConeFrustumQuantity answerId, ConeFrustumQuantity sourceId1,
                                     ConeFrustumQuantity sourceId2) {
        // Passes no third source, so solveTrapezoid feeds the trapezoid only the two given values.
        solveTrapezoid(answerId, sourceId1, sourceId2, null);
    }

    public void solveTrapezoid(ConeFrustumQuantity answerId, ConeFrustumQuantity sourceId1,
                               ConeFrustumQuantity sourceId2, ConeFrustumQuantity sourceId3) {
        // radii are mapped to diameters, the cross-section trapezoid works on diameters
        if (sourceId1 == RadiusLarge) {
            sourceId1 = DiameterLarge;
        } else if (sourceId1 == RadiusSmall) {
            sourceId1 = DiameterSmall;
        }
        if (sourceId2 == RadiusLarge) {
            sourceId2 = DiameterLarge;
        } else if (sourceId2 == RadiusSmall) {
            sourceId2 = DiameterSmall;
        }
        if (sourceId3 != null) {
            if (sourceId3 == RadiusLarge) {
                sourceId3 = DiameterLarge;
            } else if (sourceId3 == RadiusSmall) {
                sourceId3 = DiameterSmall;
            }
        }
        // Values are read after the radius-to-diameter mapping, so a given radius is fed to the
        // trapezoid through its diameter cell.
        MathNode valueFragment1 = getCellValue(sourceId1.ordinal());
        MathNode valueFragment2 = getCellValue(sourceId2.ordinal());
        MathNode valueFragment3 = null;
        if (sourceId3 != null) {
            valueFragment3 = getCellValue(sourceId3.ordinal());
        }
        // Every source named must have a value; if any is missing, nothing is recorded.
        if (valueFragment1 != null && valueFragment2 != null && (sourceId3 == null || valueFragment3 != null)) {
            initTrapezoidSolver();
            if (trapezoidSolver != null) {
                int id = answerId.ordinal();
                // A radius answer is solved as its diameter, because sideParam has no radius
                // entry, and is halved at the end.
                ConeFrustumQuantity fixedId = (answerId == RadiusLarge) ? DiameterLarge
                        : (answerId == RadiusSmall) ? DiameterSmall : answerId;
                QuadrilateralProperty src1 = sideParam(sourceId1);
                QuadrilateralProperty src2 = sideParam(sourceId2);
                QuadrilateralProperty fixedKey = sideParam(fixedId);
                trapezoidSolver.setCurrentSide(fixedKey);
                // Automatic recalculation is switched off for the earlier inputs and switched back
                // on just before the last one is evaluated, so only the final evaluate runs with
                // it enabled.
                trapezoidSolver.setAutoRecalc(false);
                trapezoidSolver.evaluate(src1.ordinal(), valueFragment1);
                if (sourceId3 != null) {
                    trapezoidSolver.evaluate(src2.ordinal(), valueFragment2);
                    trapezoidSolver.setAutoRecalc(true);
                    QuadrilateralProperty src3 = sideParam(sourceId3);
                    trapezoidSolver.evaluate(src3.ordinal(), valueFragment3);
                } else {
                    trapezoidSolver.setAutoRecalc(true);
                    trapezoidSolver.evaluate(src2.ordinal(), valueFragment2);
                }
                if (trapezoidSolver.getCellValue(fixedKey.ordinal()) != null) {
                    beginCalculation(id);
                    // For a radius answer, the first style line of the matching base circle solver
                    // is written before the trapezoid working.
                    if (answerId == RadiusLarge) {
                        initLargeBaseCache();
                        if (largeBaseCache != null) {
                            getCalculations(id).addItem(new MathLine(largeBaseCache.getStyles().getFirst()));
                        }
                    } else if (answerId == RadiusSmall) {
                        initSmallBaseCache();
                        if (smallBaseCache != null) {
                            getCalculations(id).addItem(new MathLine(smallBaseCache.getStyles().getFirst()));
                        }
                    }
                    trapezoidSolver.expandLists(fixedKey.ordinal());
                    appendPart(id, trapezoidSolver.getFormulaSheet(fixedKey.ordinal()));
                    if (sourceId3 == null) {
                        calculateInputs(id, new int[]{sourceId1.ordinal(), sourceId2.ordinal()});
                    } else {
                        calculateInputs(id, new int[]{sourceId1.ordinal(), sourceId2.ordinal(), sourceId3.ordinal()});
                    }
                    // Non-radius answers take the trapezoid's value unchanged.
                    if (answerId != RadiusLarge && answerId != RadiusSmall) {
                        setCell(id, trapezoidSolver.getCellValue(fixedKey.ordinal()));
                        appendList(id, trapezoidSolver.getCalculations(fixedKey.ordinal()), 0);
                    } else {
                        // Example: a diameter of 8 gives a radius of 4. An extra result line is
                        // added because the trapezoid working ends at the diameter.
                        setCell(id, CompositeExpression.multiply(trapezoidSolver.getCellValue(fixedKey.ordinal()),
                                new FractionExpression(1, 2)));
                        appendList(id, trapezoidSolver.getCalculations(fixedKey.ordinal()), 0);
                        // Show the result line for the radius, too.
                        getCalculations(id).addItem(new MathLine(
                                helper.formatTerm(id, getCellValue(id))));
                    }
                    endCalculation(id);
                }
            }
        }
    }

    @Override
    public void resetSheets() {
        // Only quantities listed in outputIds are nulled, so the values the user entered survive
        // and can be solved again; super.resetSheets runs afterwards.
        for (Integer id : (ArrayList<Integer>) outputIds) {
            ConeFrustumQuantity param = ConeFrustumQuantity.values()[id];
            switch (param) {
                case RadiusLarge:
                    radiusLarge = null;
                    break;
                case RadiusSmall:
                    radiusSmall = null;
                    break;
                case DiameterLarge:
                    diameterLarge = null;
                    break;
                case DiameterSmall:
                    diameterSmall = null;
                    break;
                case Height:
                    height = null;
                    break;
                case Area:
                    outputValue = null;
                    break;
                case Volume:
                    volume = null;
                    break;
                case AreaLateral:
                    areaLateral = null;
                    break;
                case AreaBaseLarge:
                    areaBaseLarge = null;
                    break;
                case AreaBaseSmall:
                    areaBaseSmall = null;
                    break;
                case PerimeterBaseLarge:
                    inputValue = null;
                    break;
                case AreaCrossSection:
                    areaCrossSection = null;
                    break;
                case LateralHeight:
                    lateralHeight = null;
                    break;
                case PerimeterBaseSmall:
                    perimeterBaseSmall = null;
                    break;
                case AngleCrossSection:
                    angleCrossSection = null;
                    break;
                default:
                    break;
            }
        }
        super.resetSheets();
    }

    @Override
    public String getTitle() {
        return getTitle2();
    }

    public void computeVolume() {
        // Example: R = 3, r = 1 and h = 3 give π·(9 + 1 + 3)·3/3 = 13π. The result is assigned to
        // the field directly, without setCell or updateValue.
        if (radiusLarge != null && radiusSmall != null && height != null) {
            int id = Volume.ordinal();
            beginCalculation(id);
            getCalculations(id).addItem(new MathLine(helper.buildVolumeFormula()));
            calculateInputs(id, new int[]{RadiusLarge.ordinal(), RadiusSmall.ordinal(), Height.ordinal()});
            getCalculations(id).addItem(new MathLine(helper.buildVolumeFormulaWith(radiusLarge, radiusSmall, height)));
            // V = π·h·(r₁² + r₂² + r₁·r₂) / 3
            MathNode large = CompositeExpression.power(radiusLarge, new Fraction(2));
            MathNode small = CompositeExpression.power(radiusSmall, new Fraction(2));
            MathNode newResult = CompositeExpression.product(new PiTerm(),
                    CompositeExpression.sum(large, small, CompositeExpression.multiply(radiusLarge, radiusSmall)),
                    CompositeExpression.multiply(height, new FractionExpression(1, 3)));
            volume = newResult;
            getCalculations(id).addItem(new MathLine(helper.formatTerm(id, newResult)));
            endCalculation(id);
        }
    }

    public void computeAreaFromBases() {
        // All three parts must be known; the total is their plain sum. Example: 9π + π + 8π = 18π,
        // which is stored in outputValue.
        if (areaBaseLarge != null && areaBaseSmall != null && areaLateral != null) {
            int id = Area.ordinal();
            beginCalculation(id);
            getCalculations(id).addItem(new MathLine(helper.buildAreaFormula()));
            calculateInputs(id, new int[]{AreaBaseLarge.ordinal(), AreaBaseSmall.ordinal(), AreaLateral.ordinal()});
            getCalculations(id).addItem(new MathLine(helper.buildAreaFormulaWith(areaBaseLarge, areaBaseSmall, areaLateral)));
            MathNode newResult = CompositeExpression.sum(areaBaseLarge, areaBaseSmall, areaLateral);
            outputValue = newResult;
            getCalculations(id).addItem(new MathLine(helper.formatTerm(id, newResult)));
            endCalculation(id);
        }
    }

    @Override
    public void setCenter(MathNode val) {
        MathNode old = this.outputValue;
        super.setCenter(val);
        updateValue(ConeFrustumQuantity.Area.ordinal(), this.outputValue, old);
    }

    // Area = π·(r₁² + r₂²) + π·H_l·(r₁ + r₂)
    public void computeAreaFromRadii() {
        // Example: R = 3, r = 1 and lateral height 2 give π·(9 + 1) + π·2·4 = 18π, which is stored
        // in outputValue.
        if (radiusLarge != null && radiusSmall != null && lateralHeight != null) {
            int id = Area.ordinal();
            beginCalculation(id);
            getCalculations(id).addItem(new MathLine(helper.buildAreaFromRadiiFormula()));
            calculateInputs(id, new int[]{RadiusLarge.ordinal(), RadiusSmall.ordinal(), LateralHeight.ordinal()});
            getCalculations(id).addItem(new MathLine(helper.buildAreaFromRadiiFormulaWith(radiusLarge,
                    radiusSmall, lateralHeight)));
            MathNode a = CompositeExpression.multiply(CompositeExpression.power(radiusLarge,
                    new Fraction(2)), new PiTerm());
            MathNode b = CompositeExpression.multiply(CompositeExpression.power(radiusSmall,
                    new Fraction(2)), new PiTerm());
            MathNode sum = CompositeExpression.add(radiusLarge, radiusSmall);
            MathNode newResult = CompositeExpression.sum(a, b,
                    CompositeExpression.product(new PiTerm(), lateralHeight, sum));
            outputValue = newResult;
            getCalculations(id).addItem(new MathLine(helper.formatTerm(id, newResult)));
            endCalculation(id);
        }
    }

    public void computeAreaLateralFromRadii() {
        // Lateral area = (R + r)·π·l. Example: R = 3, r = 1 and l = 2 give 8π, which is stored
        // directly in the field.
        if (radiusLarge != null && radiusSmall != null && lateralHeight != null) {
            int id = AreaLateral.ordinal();
            beginCalculation(id);
            getCalculations(id).addItem(new MathLine(helper.buildLateralAreaFormula()));
            calculateInputs(id, new int[]{RadiusLarge.ordinal(), RadiusSmall.ordinal(), LateralHeight.ordinal()});
            getCalculations(id).addItem(new MathLine(helper.buildLateralAreaFormulaWith(radiusLarge,
                    radiusSmall, lateralHeight)));
            MathNode sum = CompositeExpression.add(radiusLarge, radiusSmall);
            MathNode newResult = CompositeExpression.product(sum, new PiTerm(), lateralHeight);
            areaLateral = newResult;
            getCalculations(id).addItem(new MathLine(helper.formatTerm(id, newResult)));
            endCalculation(id);
        }
    }

    public void computeVolumeFromRadii() {
        // Derives the height, not the volume. Example: V = 13π, R = 3 and r = 1 give 39π / (π·13)
        // = 3, which is stored through setCell under the Height ordinal.
        if (radiusLarge != null && radiusSmall != null && volume != null) {
            int id = Height.ordinal();
            beginCalculation(id);
            getCalculations(id).addItem(new MathLine(helper.buildVolumeFormula()));
            getCalculations(id).addItem(new MathLine(helper.buildHeightFormula()));
            calculateInputs(id, new int[]{Volume.ordinal(), RadiusLarge.ordinal(), RadiusSmall.ordinal()});
            getCalculations(id).addItem(new MathLine(helper.buildHeightFormulaWith(volume, radiusLarge, radiusSmall)));
            // H = 3V / (π(r₁² + r₂² + r₁r₂))
            CompositeExpression newResult = new CompositeExpression(
                    CompositeExpression.multiply(volume, new FractionExpression(3)),
                    CompositeExpression.Operator.Division);
            MathNode a = CompositeExpression.power(radiusLarge, new Fraction(2));
            MathNode b = CompositeExpression.power(radiusSmall, new Fraction(2));
            newResult.addTerm(CompositeExpression.multiply(new PiTerm(),
                    CompositeExpression.sum(a, b, CompositeExpression.multiply(radiusLarge, radiusSmall))));
            newResult.reset();
            setCell(id, newResult);
            getCalculations(id).addItem(new MathLine(helper.formatTerm(id, newResult)));
            endCalculation(id);
        }
    }

    // H_l = S_l / (π·(r₁+r₂))
    public void computeLateralHeight() {
        // Example: lateral area 8π, R = 3 and r = 1 give 8π / (4π) = 2 for the lateral height.
        if (radiusLarge != null && radiusSmall != null && areaLateral != null) {
            int id = LateralHeight.ordinal();
            beginCalculation(id);
            getCalculations(id).addItem(new MathLine(helper.buildLateralAreaFormula()));
            getCalculations(id).addItem(new MathLine(helper.buildLateralHeightFormula()));
            calculateInputs(id, new int[]{AreaLateral.ordinal(), RadiusLarge.ordinal(), RadiusSmall.ordinal()});
            getCalculations(id).addItem(new MathLine(helper.buildLateralHeightFormulaWith(areaLateral,
                    radiusLarge, radiusSmall)));
            CompositeExpression newResult = new CompositeExpression(areaLateral.clone(), CompositeExpression.Operator.Division);
            newResult.addTerm(CompositeExpression.multiply(CompositeExpression.add(radiusLarge, radiusSmall),
                    new PiTerm()));
            newResult.reset();
            setCell(id, newResult);
            getCalculations(id).addItem(new MathLine(helper.formatTerm(id, newResult)));
            endCalculation(id);
        }
    }

    // One radius from the lateral area, the lateral height and the other radius:
    // r = S_l / (π·H_l) − r_other
    public void computeFromLateralArea(ConeFrustumQuantity answerId) {
        // The other radius is the sibling. RadiusLarge is the default and is swapped for
        // RadiusSmall only when the large radius is the answer.
        ConeFrustumQuantity siblingId = RadiusLarge;
        if (answerId == RadiusLarge) {
            siblingId = RadiusSmall;
        }
        MathNode resultFragment = getCellValue(siblingId.ordinal());
        if (resultFragment != null && areaLateral != null && lateralHeight != null) {
            int id = answerId.ordinal();
            beginCalculation(id);
            getCalculations(id).addItem(new MathLine(helper.buildLateralAreaFormula()));
            getCalculations(id).addItem(new MathLine(helper.buildRadiusFormula(id)));
            calculateInputs(id,
                    new int[]{AreaLateral.ordinal(), siblingId.ordinal(), LateralHeight.ordinal()});
            getCalculations(id).addItem(new MathLine(helper.buildRadiusFormulaWith(
                    id, areaLateral, lateralHeight, resultFragment)));
            CompositeExpression newResult = new CompositeExpression(areaLateral.clone(), CompositeExpression.Operator.Division);
            newResult.addTerm(CompositeExpression.multiply(lateralHeight, new PiTerm()));
            newResult.reset();
            // Example: lateral area 8π, lateral height 2 and large radius 3 give 8π / (2π) − 3 = 1
            // for the small radius.
            MathNode radius = CompositeExpression.add(newResult,
                    CompositeExpression.negate(resultFragment));
            setCell(id, radius);
            getCalculations(id).addItem(new MathLine(helper.formatTerm(id, radius)));
            endCalculation(id);
        }
    }

    /**
     * Only the four large-base quantities have a circle counterpart; every other id maps to null.
     */
    private CircleQuantity2 largeBaseParam(ConeFrustumQuantity old) {
        switch (old) {
            case RadiusLarge:
                return CircleQuantity2.Radius;
            case DiameterLarge:
                return CircleQuantity2.Diameter;
            case AreaBaseLarge:
                return CircleQuantity2.Area;
            case PerimeterBaseLarge:
                return CircleQuantity2.Perimeter;
            default:
                return null;
        }
    }

    private CircleQuantity2 smallBaseParam(ConeFrustumQuantity old) {
        switch (old) {
            case RadiusSmall:
                return CircleQuantity2.Radius;
            case DiameterSmall:
                return CircleQuantity2.Diameter;
            case AreaBaseSmall:
                return CircleQuantity2.Area;
            case PerimeterBaseSmall:
                return CircleQuantity2.Perimeter;
            default:
                return null;
        }
    }

    /**
     * Radii have no trapezoid property, which is why solveTrapezoid converts them to diameters
     * first. Ids outside the cross-section map to null.
     */
    private QuadrilateralProperty sideParam(ConeFrustumQuantity old) {
        switch (old) {
            case DiameterLarge:
                return QuadrilateralProperty.SideA;
            case DiameterSmall:
                return QuadrilateralProperty.SideB;
            case Height:
                return QuadrilateralProperty.Height;
            case AreaCrossSection:
                return QuadrilateralProperty.Area;
            case LateralHeight:
                return QuadrilateralProperty.SideC;
            case AngleCrossSection:
                return QuadrilateralProperty.Alpha;
            default:
                return null;
        }
    }

    private boolean canSolve(ConeFrustumQuantity param, ArrayList known) {
        // A quantity already in known is never solved again. This is what lets recalculate stop
        // once a pass finds nothing new.
        if (known.contains(param.ordinal())) {
            return false;
        }
        switch (param) {
            // The first branch that matches is used, and true means only that a solver method was
            // called. Only the diameter branch adds the radius to known immediately.
            case RadiusLarge: {
                if (known.contains(DiameterLarge.ordinal())) {
                    solveLargeBase(RadiusLarge, DiameterLarge);
                    known.add(RadiusLarge.ordinal());
                } else if (known.contains(AreaBaseLarge.ordinal())) {
                    // These branches leave known unchanged, so a radius found from an area or a
                    // perimeter counts as known only from the next pass.
                    solveLargeBase(RadiusLarge, AreaBaseLarge);
                } else if (known.contains(PerimeterBaseLarge.ordinal())) {
                    solveLargeBase(RadiusLarge, PerimeterBaseLarge);
                } else if (known.contains(LateralHeight.ordinal()) &&
                        known.contains(AreaLateral.ordinal()) &&
                        known.contains(RadiusSmall.ordinal())) {
                    computeFromLateralArea(RadiusLarge);
                } else if (known.contains(Height.ordinal()) &&
                        known.contains(AreaCrossSection.ordinal()) &&
                        known.contains(RadiusSmall.ordinal())) {
                    // A radius can come from the cross-section when the other radius and the
                    // height are known, together with either the cross-section area or the lateral
                    // height.
                    solveTrapezoid(RadiusLarge, AreaCrossSection,
                            RadiusSmall, Height);
                } else if (known.contains(Height.ordinal()) &&
                        known.contains(LateralHeight.ordinal()) &&
                        known.contains(RadiusSmall.ordinal())) {
                    solveTrapezoid(RadiusLarge, LateralHeight,
                            RadiusSmall, Height);
                } else {
                    return false;
                }
                return true;
            }
            case RadiusSmall: {
                if (known.contains(DiameterSmall.ordinal())) {
                    solveSmallBase(RadiusSmall, DiameterSmall);
                    known.add(RadiusSmall.ordinal());
                } else if (known.contains(AreaBaseSmall.ordinal())) {
                    solveSmallBase(RadiusSmall, AreaBaseSmall);
                } else if (known.contains(PerimeterBaseSmall.ordinal())) {
                    solveSmallBase(RadiusSmall, PerimeterBaseSmall);
                } else if (known.contains(LateralHeight.ordinal()) &&
                        known.contains(AreaLateral.ordinal()) &&
                        known.contains(RadiusLarge.ordinal())) {
                    computeFromLateralArea(RadiusSmall);
                } else if (known.contains(Height.ordinal()) &&
                        known.contains(AreaCrossSection.ordinal()) &&
                        known.contains(RadiusLarge.ordinal())) {
                    solveTrapezoid(RadiusSmall, AreaCrossSection,
                            RadiusLarge, Height);
                } else if (known.contains(Height.ordinal()) && known.contains(LateralHeight.ordinal()) &&
                        known.contains(RadiusLarge.ordinal())) {
                    solveTrapezoid(RadiusSmall, LateralHeight,
                            RadiusLarge, Height);
                } else {
                    return false;
                }
                return true;
            }
            case DiameterLarge:
                // A diameter comes only from its own radius or from the cross-section. Area and
                // perimeter reach it through the radius in a later pass.
                if (known.contains(RadiusLarge.ordinal())) {
                    solveLargeBase(DiameterLarge, RadiusLarge);
                    known.add(DiameterLarge.ordinal());
                } else if (known.contains(Height.ordinal()) && known.contains(AreaCrossSection.ordinal()) &&
                        known.contains(RadiusSmall.ordinal())) {
                    solveTrapezoid(DiameterLarge, AreaCrossSection,
                            RadiusSmall, Height);
                } else if (known.contains(Height.ordinal()) && known.contains(LateralHeight.ordinal()) &&
                        known.contains(RadiusSmall.ordinal())) {
                    solveTrapezoid(DiameterLarge, LateralHeight,
                            RadiusSmall, Height);
                } else {
                    return false;
                }
                return true;
            case DiameterSmall:
                if (known.contains(RadiusSmall.ordinal())) {
                    solveSmallBase(DiameterSmall, RadiusSmall);
                    known.add(DiameterSmall.ordinal());
                } else if (known.contains(Height.ordinal()) && known.contains(AreaCrossSection.ordinal()) &&
                        known.contains(RadiusLarge.ordinal())) {
                    solveTrapezoid(DiameterSmall, AreaCrossSection,
                            RadiusLarge, Height);
                } else if (known.contains(Height.ordinal()) && known.contains(LateralHeight.ordinal()) &&
                        known.contains(RadiusLarge.ordinal())) {
                    solveTrapezoid(DiameterSmall, LateralHeight,
                            RadiusLarge, Height);
                } else {
                    return false;
                }
                return true;
            case LateralHeight: {
                // The lateral height prefers the lateral-area formula, then the trapezoid; the
                // height-plus-angle pair needs no radius at all.
                if (known.contains(RadiusLarge.ordinal()) &&
                        known.contains(RadiusSmall.ordinal()) &&
                        known.contains(AreaLateral.ordinal())) {
                    computeLateralHeight();
                } else if (known.contains(RadiusLarge.ordinal()) && known.contains(Height.ordinal()) &&
                        known.contains(RadiusSmall.ordinal())) {
                    solveTrapezoid(LateralHeight, RadiusSmall,
                            RadiusLarge, Height);
                } else if (known.contains(Height.ordinal()) && known.contains(AngleCrossSection.ordinal())) {
                    solveWithThreeInputs(LateralHeight, Height, AngleCrossSection);
                } else if (known.contains(RadiusLarge.ordinal()) && known.contains(AngleCrossSection.ordinal()) &&
                        known.contains(RadiusSmall.ordinal())) {
                    solveTrapezoid(LateralHeight, RadiusSmall, RadiusLarge, AngleCrossSection);
                } else if (known.contains(RadiusLarge.ordinal()) && known.contains(AreaCrossSection.ordinal()) &&
                        known.contains(RadiusSmall.ordinal())) {
                    solveTrapezoid(LateralHeight, RadiusSmall, RadiusLarge, AreaCrossSection);
                } else {
                    return false;
                }
                return true;
            }
            case Height: {
                // The height comes from the volume formula when both radii and the volume are
                // known; otherwise it comes from a trapezoid combination.
                if (known.contains(Volume.ordinal()) && known.contains(RadiusLarge.ordinal()) &&
                        known.contains(RadiusSmall.ordinal())) {
                    computeVolumeFromRadii();
                } else if (known.contains(RadiusLarge.ordinal()) && known.contains(AreaCrossSection.ordinal()) &&
                        known.contains(RadiusSmall.ordinal())) {
                    solveTrapezoid(Height, AreaCrossSection, RadiusSmall, RadiusLarge);
                } else if (known.contains(LateralHeight.ordinal()) && known.contains(AngleCrossSection.ordinal())) {
                    solveWithThreeInputs(Height, LateralHeight, AngleCrossSection);
                } else if (known.contains(RadiusLarge.ordinal()) && known.contains(LateralHeight.ordinal()) &&
                        known.contains(RadiusSmall.ordinal())) {
                    solveTrapezoid(Height, LateralHeight, RadiusSmall, RadiusLarge);
                } else if (known.contains(RadiusLarge.ordinal()) && known.contains(AngleCrossSection.ordinal()) &&
                        known.contains(RadiusSmall.ordinal())) {
                    solveTrapezoid(Height, RadiusSmall, RadiusLarge, AngleCrossSection);
                } else {
                    return false;
                }
                return true;
            }
            case Volume: {
                // The volume has a single route, needing both radii and the height.
                if (known.contains(RadiusLarge.ordinal()) && known.contains(RadiusSmall.ordinal()) &&
                        known.contains(Height.ordinal())) {
                    computeVolume();
                    return true;
                }
                return false;
            }
            case Area: {
                // The total area comes from both radii plus the lateral height, or from the three
                // area parts.
                if (known.contains(RadiusLarge.ordinal()) && known.contains(RadiusSmall.ordinal()) &&
                        known.contains(LateralHeight.ordinal())) {
                    computeAreaFromRadii();
                    return true;
                } else if (known.contains(AreaLateral.ordinal()) && known.contains(AreaBaseSmall.ordinal()) &&
                        known.contains(AreaBaseLarge.ordinal())) {
                    computeAreaFromBases();
                    return true;
                }
                return false;
            }
            case AreaLateral: {
                // The lateral area comes from both radii plus the lateral height, or as the
                // remainder of the total area after both bases.
                if (known.contains(RadiusLarge.ordinal()) && known.contains(RadiusSmall.ordinal()) &&
                        known.contains(LateralHeight.ordinal())) {
                    computeAreaLateralFromRadii();
                    return true;
                } else if (known.contains(Area.ordinal()) && known.contains(AreaBaseLarge.ordinal())
                        && known.contains(AreaBaseSmall.ordinal())) {
                    deriveBaseArea(AreaLateral);
                    return true;
                }
                return false;
            }
            case AreaBaseLarge:
                // A base area comes from its radius, or as the remainder of the total area after
                // the other two parts.
                if (known.contains(RadiusLarge.ordinal())) {
                    solveLargeBase(AreaBaseLarge, RadiusLarge);
                    return true;
                } else if (known.contains(Area.ordinal()) && known.contains(AreaLateral.ordinal()) && known.contains(AreaBaseSmall.ordinal())) {
                    deriveBaseArea(AreaBaseLarge);
                    return true;
                }
                return false;
            case AreaBaseSmall:
                if (known.contains(RadiusSmall.ordinal())) {
                    solveSmallBase(AreaBaseSmall, RadiusSmall);
                    return true;
                } else if (known.contains(Area.ordinal()) && known.contains(AreaBaseLarge.ordinal()) && known.contains(AreaLateral.ordinal())) {
                    deriveBaseArea(AreaBaseSmall);
                    return true;
                }
                return false;
            case PerimeterBaseLarge:
                // A perimeter is derived only from its radius.
                if (known.contains(RadiusLarge.ordinal())) {
                    solveLargeBase(PerimeterBaseLarge, RadiusLarge);
                } else {
                    return false;
                }
                return true;
            case PerimeterBaseSmall:
                if (known.contains(RadiusSmall.ordinal())) {
                    solveSmallBase(PerimeterBaseSmall, RadiusSmall);
                } else {
                    return false;
                }
                return true;
            case AreaCrossSection:
                // The cross-section area tries seven three-quantity combinations in order, and the
                // first fully known one is used.
                if (known.contains(RadiusLarge.ordinal()) && known.contains(Height.ordinal()) &&
                        known.contains(RadiusSmall.ordinal())) {
                    solveTrapezoid(AreaCrossSection, RadiusSmall, RadiusLarge, Height);
                } else if (known.contains(RadiusLarge.ordinal()) && known.contains(LateralHeight.ordinal()) &&
                        known.contains(RadiusSmall.ordinal())) {
                    solveTrapezoid(AreaCrossSection, RadiusSmall, RadiusLarge, LateralHeight);
                } else if (known.contains(RadiusLarge.ordinal()) && known.contains(AngleCrossSection.ordinal()) &&
                        known.contains(RadiusSmall.ordinal())) {
                    solveTrapezoid(AreaCrossSection, RadiusSmall, RadiusLarge, AngleCrossSection);
                } else if (known.contains(RadiusLarge.ordinal()) && known.contains(AngleCrossSection.ordinal()) &&
                        known.contains(Height.ordinal())) {
                    solveTrapezoid(AreaCrossSection, Height, RadiusLarge, AngleCrossSection);
                } else if (known.contains(RadiusSmall.ordinal()) && known.contains(AngleCrossSection.ordinal()) &&
                        known.contains(Height.ordinal())) {
                    solveTrapezoid(AreaCrossSection, Height, RadiusSmall, AngleCrossSection);
                } else if (known.contains(RadiusLarge.ordinal()) && known.contains(AngleCrossSection.ordinal()) &&
                        known.contains(LateralHeight.ordinal())) {
                    solveTrapezoid(AreaCrossSection, LateralHeight, RadiusLarge, AngleCrossSection);
                } else if (known.contains(RadiusSmall.ordinal()) && known.contains(AngleCrossSection.ordinal()) &&
                        known.contains(LateralHeight.ordinal())) {
                    solveTrapezoid(AreaCrossSection, LateralHeight, RadiusSmall, AngleCrossSection);
                } else {
                    return false;
                }
                return true;
            case AngleCrossSection:
                // The angle needs just the lateral height and the height; otherwise it tries five
                // other three-quantity combinations in order.
                if (known.contains(LateralHeight.ordinal()) && known.contains(Height.ordinal())) {
                    solveWithThreeInputs(AngleCrossSection, LateralHeight, Height);
                } else if (known.contains(RadiusLarge.ordinal()) && known.contains(Height.ordinal()) &&
                        known.contains(RadiusSmall.ordinal())) {
                    solveTrapezoid(AngleCrossSection, RadiusSmall, RadiusLarge, Height);
                } else if (known.contains(RadiusLarge.ordinal()) && known.contains(LateralHeight.ordinal()) &&
                        known.contains(RadiusSmall.ordinal())) {
                    solveTrapezoid(AngleCrossSection, RadiusSmall, RadiusLarge, LateralHeight);
                } else if (known.contains(RadiusLarge.ordinal()) && known.contains(AreaCrossSection.ordinal()) &&
                        known.contains(RadiusSmall.ordinal())) {
                    solveTrapezoid(AngleCrossSection, RadiusSmall, RadiusLarge, AreaCrossSection);
                } else if (known.contains(RadiusLarge.ordinal()) && known.contains(AreaCrossSection.ordinal()) &&
                        known.contains(Height.ordinal())) {
                    solveTrapezoid(AngleCrossSection, Height, RadiusLarge, AreaCrossSection);
                } else if (known.contains(RadiusSmall.ordinal()) && known.contains(AreaCrossSection.ordinal()) &&
                        known.contains(Height.ordinal())) {
                    solveTrapezoid(AngleCrossSection, Height, RadiusSmall, AreaCrossSection);
                } else {
                    return false;
                }
                return true;
            default:
                break;
        }
        // Ids without a rule, such as any value not listed above, fall through to false.
        return false;
    }

    private void initLargeBaseCache() {
        // The cone's own slots are copied into the circle table at the circle's indices, so the
        // circle working shows the cone's large-base labels instead of generic circle names.
        if (largeBaseCache == null) {
            ArgumentTable formulaTable = CircleFormulas2.createFormulaTable();
            formulaTable.copyToIndex(CircleQuantity2.Radius.ordinal(),
                    cellTable.getSlot(RadiusLarge.ordinal()));
            formulaTable.copyToIndex(CircleQuantity2.Diameter.ordinal(),
                    cellTable.getSlot(DiameterLarge.ordinal()));
            formulaTable.copyToIndex(CircleQuantity2.Area.ordinal(),
                    cellTable.getSlot(AreaBaseLarge.ordinal()));
            formulaTable.copyToIndex(CircleQuantity2.Perimeter.ordinal(),
                    cellTable.getSlot(PerimeterBaseLarge.ordinal()));
            largeBaseCache = new CircleSolver(formulaTable);
        } else {
            largeBaseCache.clear();
        }
    }

    private void initSmallBaseCache() {
        if (smallBaseCache == null) {
            // Same as the large-base setup, copying the small-base slots.
            ArgumentTable formulaTable = CircleFormulas2.createFormulaTable();
            formulaTable.copyToIndex(CircleQuantity2.Radius.ordinal(),
                    cellTable.getSlot(RadiusSmall.ordinal()));
            formulaTable.copyToIndex(CircleQuantity2.Diameter.ordinal(),
                    cellTable.getSlot(DiameterSmall.ordinal()));
            formulaTable.copyToIndex(CircleQuantity2.Area.ordinal(),
                    cellTable.getSlot(AreaBaseSmall.ordinal()));
            formulaTable.copyToIndex(CircleQuantity2.Perimeter.ordinal(),
                    cellTable.getSlot(PerimeterBaseSmall.ordinal()));
            smallBaseCache = new CircleSolver(formulaTable);
        } else {
            smallBaseCache.clear();
        }
    }

    private void initTrapezoidSolver() {
        if (trapezoidSolver == null) {
            // The cone's diameter, lateral height, height, cross-section area and angle slots are
            // copied onto the matching trapezoid properties, so the trapezoid working uses the
            // cone's labels.
            ArgumentTable formulaTable = TrapezoidFormulas.buildTable(true);
            formulaTable.copyToIndex(QuadrilateralProperty.SideA.ordinal(), cellTable.getSlot(DiameterLarge.ordinal()));
            formulaTable.copyToIndex(QuadrilateralProperty.SideB.ordinal(), cellTable.getSlot(DiameterSmall.ordinal()));
            formulaTable.copyToIndex(QuadrilateralProperty.SideC.ordinal(), cellTable.getSlot(LateralHeight.ordinal()));
            formulaTable.copyToIndex(QuadrilateralProperty.Height.ordinal(), cellTable.getSlot(ConeFrustumQuantity.Height.ordinal()));
            formulaTable.copyToIndex(QuadrilateralProperty.Area.ordinal(), cellTable.getSlot(AreaCrossSection.ordinal()));
            formulaTable.copyToIndex(QuadrilateralProperty.Alpha.ordinal(), cellTable.getSlot(AngleCrossSection.ordinal()));
            ArgumentSlot affectedVariable = formulaTable.getSlot(QuadrilateralProperty.SegmentX.ordinal());
            // The SegmentX slot is given DiameterLarge's ordinal as its indices.
            affectedVariable.setIndices(new int[]{DiameterLarge.ordinal()});
            trapezoidSolver = new TrapezoidSolver(ShapeType.IsoscelesTrapezoid, formulaTable);
            LinkedHashMap<Integer, Integer> mappings = new LinkedHashMap<Integer, Integer>();
            // The generic height-and-leg problem type of the isosceles trapezoid is mapped onto
            // its truncated-cone variant before the mapping is handed to setResults.
            mappings.put(ProblemType.IsoscelesTrapezoidRightTriangleHeightAndSideC.ordinal(),
                    ProblemType.TruncatedConeIsoscelesTrapezoidRightTriangleHeightAndLateralHeight.ordinal());
            trapezoidSolver.setResults(mappings);
        } else {
            trapezoidSolver.clear();
        }
    }
}
