/*
 * Models a barrel through seven quantities: large and small radius, large and small diameter,
 * height, and two volumes, one from an elliptical arc and one from a parabolic arc. A value typed
 * into a cell goes through evaluate, which validates it and then stores it through the matching
 * setter and updateValue. recalculate then repeatedly derives the missing quantities. Radius and
 * diameter conversions go through two lazily built CircleSolver instances whose tables are filled
 * from this barrel's cell arguments. Volumes are assembled as symbolic CompositeExpression trees.
 * Each derivation is recorded as a calculation sheet bracketed by beginCalculation and
 * endCalculation.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import math.CompositeExpression;
import math.FractionExpression;
import math.Fraction;
import math.LineList;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.PiTerm;
import math.Range;
import i18n.Messages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Beczka
 */
public class BarrelProblem extends AbstractFormula {

    /**
     * Solver for the large circle, built on first use by prepareLargeSolver and cleared rather
     * than rebuilt on later uses; smallSolver below does the same for the small circle.
     */
    private CircleSolver largeSolver;
    private CircleSolver smallSolver;
    /**
     * Current value of each barrel cell, or null when the cell is empty; getCellValue and setCell
     * map property ordinals onto these fields.
     */
    private MathNode radiusLarge;
    private MathNode radiusSmall;
    private MathNode diameterLarge;
    private MathNode diameterSmall;
    private MathNode height;
    private MathNode volumeFromEllipse;
    private MathNode volumeFromParabola;
    private MathNode spareA;
    private MathNode spareB;
    private MathNode spareC;
    private MathNode spareD;

    /**
     * Produces the formula lines used both in calculation sheets and in getFlaggedList; created in
     * the two-argument constructor from the same table and labels.
     */
    private BarrelVolumeFormulas formulas;

    /**
     * Builds a fresh argument table from createVariables and then chains through the constructor
     * that adds the default labels.
     */
    public BarrelProblem() {
        this(BarrelVolumeFormulas.createVariables());
    }

    /**
     * On the first call, creates a circle formula table and fills its Radius and Diameter slots
     * from the barrel's large-radius and large-diameter arguments before wrapping it in a solver.
     * Later calls reuse that solver and only call clear on it, so the table is set up once per
     * instance.
     */
    private void prepareLargeSolver() {
        if (largeSolver == null) {
            ArgumentTable table = CircleFormulas2.createFormulaTable();
            table.copyToIndex(CircleQuantity2.Radius.ordinal(), cellTable.getArgument(BarrelProperty.RadiusLarge.ordinal()));
            table.copyToIndex(CircleQuantity2.Diameter.ordinal(), cellTable.getArgument(BarrelProperty.DiameterLarge.ordinal()));
            largeSolver = new CircleSolver(table);
        } else {
            largeSolver.clear();
        }
    }

    /**
     * Mirror of prepareLargeSolver that binds the circle Radius and Diameter slots to the
     * small-radius and small-diameter arguments instead.
     */
    private void prepareSmallSolver() {
        if (smallSolver == null) {
            ArgumentTable table = CircleFormulas2.createFormulaTable();
            table.copyToIndex(CircleQuantity2.Radius.ordinal(), cellTable.getArgument(BarrelProperty.RadiusSmall.ordinal()));
            table.copyToIndex(CircleQuantity2.Diameter.ordinal(), cellTable.getArgument(BarrelProperty.DiameterSmall.ordinal()));
            smallSolver = new CircleSolver(table);
        } else {
            smallSolver.clear();
        }
    }

    /**
     * Returns false at once when output is already in possible, so a value that is known or
     * already derived is never computed again; this is what lets the loop in recalculate stop.
     * Otherwise, each radius or diameter needs its partner from the same circle, and each volume
     * needs a full radius set or a full diameter set plus the height. For example, possible =
     * {DiameterLarge, Height} with output RadiusLarge calls solveLarge(RadiusLarge, DiameterLarge)
     * and returns true.
     */
    private boolean canDerive(BarrelProperty output, ArrayList possible) {
        boolean canDerive = false;
        if (possible.contains(output.ordinal())) {
            return false;
        }
        BarrelProperty iref;
        switch (output) {
            case RadiusLarge:
                iref = BarrelProperty.DiameterLarge;
                if (possible.contains(iref.ordinal())) {
                    solveLarge(output, iref);
                    canDerive = true;
                }
                break;
            case RadiusSmall:
                iref = BarrelProperty.DiameterSmall;
                if (possible.contains(iref.ordinal())) {
                    solveSmall(output, iref);
                    canDerive = true;
                }
                break;
            case DiameterLarge:
                iref = BarrelProperty.RadiusLarge;
                if (possible.contains(iref.ordinal())) {
                    solveLarge(output, iref);
                    canDerive = true;
                }
                break;
            case DiameterSmall:
                iref = BarrelProperty.RadiusSmall;
                if (possible.contains(iref.ordinal())) {
                    solveSmall(output, iref);
                    canDerive = true;
                }
                break;
            case VolumeFromEllipse:
                // The radius formula is tried first, so when both radii and both diameters are
                // known the volume is computed from the radii.
                if ((possible.contains(BarrelProperty.RadiusLarge.ordinal()))
                        && (possible.contains(BarrelProperty.RadiusSmall.ordinal()))
                        && (possible.contains(BarrelProperty.Height.ordinal()))) {
                    computeEllipseVolumeRadii();
                    canDerive = true;
                } else if ((possible.contains(BarrelProperty.DiameterLarge.ordinal()))
                        && (possible.contains(BarrelProperty.DiameterSmall.ordinal()))
                        && (possible.contains(BarrelProperty.Height.ordinal()))) {
                    computeEllipseVolumeDiameters();
                    canDerive = true;
                }
                break;
            case VolumeFromParabola:
                if ((possible.contains(BarrelProperty.RadiusLarge.ordinal()))
                        && (possible.contains(BarrelProperty.RadiusSmall.ordinal()))
                        && (possible.contains(BarrelProperty.Height.ordinal()))) {
                    computeParabolaVolumeRadii();
                    canDerive = true;
                } else if ((possible.contains(BarrelProperty.DiameterLarge.ordinal()))
                        && (possible.contains(BarrelProperty.DiameterSmall.ordinal()))
                        && (possible.contains(BarrelProperty.Height.ordinal()))) {
                    computeParabolaVolumeDiameters();
                    canDerive = true;
                }
                break;
            default:
                break;
        }
        return canDerive;
    }

    /**
     * Translates a large-circle barrel property into the slot the large solver uses: RadiusLarge
     * maps to Radius and DiameterLarge maps to Diameter. Every other property maps to null, so
     * callers must pass only those two.
     */
    private CircleQuantity2 mapLargeKind(BarrelProperty type) {
        CircleQuantity2 mapped;
        switch (type) {
            case RadiusLarge:
                mapped = CircleQuantity2.Radius;
                break;
            case DiameterLarge:
                mapped = CircleQuantity2.Diameter;
                break;
            default:
                mapped = null;
                break;
        }
        return mapped;
    }

    /**
     * Same translation for the small circle: RadiusSmall maps to Radius, DiameterSmall maps to
     * Diameter, and anything else maps to null.
     */
    private CircleQuantity2 mapSmallKind(BarrelProperty type) {
        CircleQuantity2 mapped;
        switch (type) {
            case RadiusSmall:
                mapped = CircleQuantity2.Radius;
                break;
            case DiameterSmall:
                mapped = CircleQuantity2.Diameter;
                break;
            default:
                mapped = null;
                break;
        }
        return mapped;
    }

    /**
     * Static, so the translated title is available without an instance; getTitle delegates here.
     */
    static public String barrelTitle() {
        return Messages.translate("Beczka");
    }

    public MathNode getVolumeFromParabola() {
        return volumeFromParabola;
    }

    /**
     * Treats i as a BarrelProperty ordinal, so an index outside the enum throws from values()[i].
     * The cell is refreshed and checked by processCell first. Only when no errors are reported is
     * the node stored through the matching setter; success is signalled by returning null. When
     * there are errors, the diagnostics are returned and the field is left unchanged.
     */
    @Override
    public Diagnostics evaluate(int i, MathNode aMathNode) {
        BarrelProperty input = BarrelProperty.values()[i];
        refreshCell(i);
        Diagnostics ds = processCell(i, aMathNode);
        if (!(ds.hasErrors())) {
            switch (input) {
                case RadiusLarge:
                    setRadiusLarge(aMathNode);
                    break;
                case RadiusSmall:
                    setRadiusSmall(aMathNode);
                    break;
                case DiameterLarge:
                    setDiameterLarge(aMathNode);
                    break;
                case DiameterSmall:
                    setDiameterSmall(aMathNode);
                    break;
                case Height:
                    setHeight(aMathNode);
                    break;
                case VolumeFromEllipse:
                    setVolumeFromEllipse(aMathNode);
                    break;
                case VolumeFromParabola:
                    setVolumeFromParabola(aMathNode);
                    break;
            }
            return null;
        } else {
            return ds;
        }
    }

    /**
     * Plain field store with no updateValue call, unlike the public setters. The derivations and
     * resetSheets use it to write computed results or nulls directly.
     */
    @Override
    public void setCell(int i, MathNode n) {
        BarrelProperty id = BarrelProperty.values()[i];
        switch (id) {
            case RadiusLarge:
                radiusLarge = n;
                break;
            case RadiusSmall:
                radiusSmall = n;
                break;
            case DiameterLarge:
                diameterLarge = n;
                break;
            case DiameterSmall:
                diameterSmall = n;
                break;
            case Height:
                height = n;
                break;
            case VolumeFromEllipse:
                volumeFromEllipse = n;
                break;
            case VolumeFromParabola:
                volumeFromParabola = n;
                break;
        }
    }

    /**
     * Keeps the previous node so that updateValue receives both the new and the old value for this
     * property's ordinal; the other six setters follow the same pattern.
     */
    public void setDiameterLarge(MathNode aMathNode) {
        MathNode tmp = diameterLarge;
        diameterLarge = aMathNode;
        updateValue(BarrelProperty.DiameterLarge.ordinal(), diameterLarge, tmp);
    }

    public void setDiameterSmall(MathNode aMathNode) {
        MathNode tmp = diameterSmall;
        diameterSmall = aMathNode;
        updateValue(BarrelProperty.DiameterSmall.ordinal(), diameterSmall, tmp);
    }

    public void setHeight(MathNode aMathNode) {
        MathNode tmp = height;
        height = aMathNode;
        updateValue(BarrelProperty.Height.ordinal(), height, tmp);
    }

    public void setRadiusLarge(MathNode aMathNode) {
        MathNode tmp = radiusLarge;
        radiusLarge = aMathNode;
        updateValue(BarrelProperty.RadiusLarge.ordinal(), radiusLarge, tmp);
    }

    public void setRadiusSmall(MathNode aMathNode) {
        MathNode tmp = radiusSmall;
        radiusSmall = aMathNode;
        updateValue(BarrelProperty.RadiusSmall.ordinal(), radiusSmall, tmp);
    }

    public void setVolumeFromEllipse(MathNode aMathNode) {
        MathNode tmp = volumeFromEllipse;
        volumeFromEllipse = aMathNode;
        updateValue(BarrelProperty.VolumeFromEllipse.ordinal(), volumeFromEllipse, tmp);
    }

    public void setVolumeFromParabola(MathNode aMathNode) {
        MathNode tmp = volumeFromParabola;
        volumeFromParabola = aMathNode;
        updateValue(BarrelProperty.VolumeFromParabola.ordinal(), volumeFromParabola, tmp);
    }

    /**
     * onInit runs before anything else. possible starts as copies of the input and output ids, so
     * adding to it never touches inputIds. Within a pass the volumes are tried before the
     * conversions, and possible is refreshed only at the end of the pass. For example, with inputs
     * RadiusLarge, DiameterSmall and Height, pass one fails both volumes because the set is mixed,
     * then derives RadiusSmall and DiameterLarge. Pass two computes both volumes from the radii.
     * Pass three derives nothing, so the loop ends.
     */
    @Override
    protected void recalculate() {
        onInit();
        boolean modified;
        ArrayList possible = (ArrayList) inputIds.clone();
        possible.addAll((ArrayList) outputIds.clone());
        do {
            BarrelProperty output;
            modified = false;

            output = BarrelProperty.VolumeFromEllipse;
            if (canDerive(output, possible)) {
                markOutput(output.ordinal());
                modified = true;
            }
            output = BarrelProperty.VolumeFromParabola;
            if (canDerive(output, possible)) {
                markOutput(output.ordinal());
                modified = true;
            }
            output = BarrelProperty.RadiusLarge;
            if (canDerive(output, possible)) {
                markOutput(output.ordinal());
                modified = true;
            }
            output = BarrelProperty.RadiusSmall;
            if (canDerive(output, possible)) {
                markOutput(output.ordinal());
                modified = true;
            }
            output = BarrelProperty.DiameterLarge;
            if (canDerive(output, possible)) {
                markOutput(output.ordinal());
                modified = true;
            }
            output = BarrelProperty.DiameterSmall;
            if (canDerive(output, possible)) {
                markOutput(output.ordinal());
                modified = true;
            }
            // Re-adds outputIds so that outputs recorded during this pass count as known in the
            // next one. Duplicates in the list are harmless because possible is only queried with
            // contains.
            possible.addAll((ArrayList) outputIds.clone());
        } while (modified);
    }

    /**
     * Empties every field before super.clear runs; the two circle solvers are kept and are cleared
     * the next time they are prepared.
     */
    @Override
    public void clear() {
        radiusLarge = null;
        radiusSmall = null;
        diameterLarge = null;
        diameterSmall = null;
        height = null;
        volumeFromEllipse = null;
        volumeFromParabola = null;
        spareA = null;
        spareB = null;
        spareC = null;
        spareD = null;
        super.clear();
    }

    /**
     * A null node produces empty diagnostics. A value that MathUtils reports as overflowing yields
     * a single error and stops there. A value at or below zero gets a lower bound of 0 for
     * validateRange to check. Height and the volumes receive only these checks.
     */
    @Override
    protected Diagnostics evaluateCell(int i, MathNode aMathNode) {
        BarrelProperty input = BarrelProperty.values()[i];
        Diagnostics ds = new Diagnostics(i, cellTable.getLabel(i));
        if (aMathNode != null) {
            MathNode pred;
            Range range = new Range(aMathNode.getValue());
            if (MathUtils.isOverflow(range.getValue())) {
                ds.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawna wartość")));
                return ds;
            }
            if (range.getValue() <= 0) {
                range.setLowerBound(0);
                range.setLowerSet(true);
            }
            // Keeps the large circle at least as big as the small one. Entering RadiusLarge = 3
            // while radiusSmall is 5 raises the lower bound to 5, because 3 <= 5. The
            // getLowerBound() <= bound test means a bound is only ever raised, never lowered. The
            // small cases cap the upper bound at the large value in the same way.
            switch (input) {
                case RadiusLarge:
                    pred = radiusSmall;
                    if (pred != null) {
                        double bound = pred.getValue();
                        if ((range.getValue() <= bound) && (range.getLowerBound() <= bound)) {
                            range.setLowerBound(bound);
                            range.setLowerSet(true);
                        }
                    }
                    break;
                case RadiusSmall:
                    pred = radiusLarge;
                    if (pred != null) {
                        double bound = pred.getValue();
                        if ((range.getValue() >= bound) && (range.getUpperBound() >= bound)) {
                            range.setUpperBound(bound);
                            range.setUpperSet(true);
                        }
                    }
                    break;
                case DiameterLarge:
                    pred = diameterSmall;
                    if (pred != null) {
                        double bound = pred.getValue();
                        if ((range.getValue() <= bound) && (range.getLowerBound() <= bound)) {
                            range.setLowerBound(bound);
                            range.setLowerSet(true);
                        }
                    }
                    break;
                case DiameterSmall:
                    pred = diameterLarge;
                    if (pred != null) {
                        double bound = pred.getValue();
                        if ((range.getValue() >= bound) && (range.getUpperBound() >= bound)) {
                            range.setUpperBound(bound);
                            range.setUpperSet(true);
                        }
                    }
                    break;
            }
            // Passes the bounds and their set flags, as adjusted above, to validateRange, which
            // adds its findings to ds.
            validateRange(ds, range.getLowerBound(), range.isLowerSet(), range.getUpperBound(), range.isUpperSet());
        }
        return ds;
    }

    /**
     * Returns two titled line lists, one per arc shape. Each list holds the radius form of the
     * volume formula and then the diameter form.
     */
    @Override
    public ArrayList getFlaggedList() {
        ArrayList al = new ArrayList();
        LineList ll = new LineList();
        ll.setTitle(Messages.translate("Objętość, gdy łuk jest fragmentem elipsy"));
        ll.append(new MathLine(formulas.ellipseVolumeRadius()));
        ll.append(new MathLine(formulas.ellipseVolumeDiameter()));
        al.add(ll);
        ll = new LineList();
        ll.setTitle(Messages.translate("Objętość, gdy łuk jest fragmentem paraboli"));
        ll.append(new MathLine(formulas.parabolaVolumeRadius()));
        ll.append(new MathLine(formulas.parabolaVolumeDiameter()));
        al.add(ll);
        return al;
    }

    /**
     * Converts between large radius and large diameter by running the large solver from the
     * input's slot toward the output's slot. For example, output RadiusLarge with input
     * DiameterLarge means from = Diameter and to = Radius. Nothing is recorded when the input cell
     * is empty or the solver leaves the target empty. Otherwise the sheet is built in this order:
     * solver formula, input values, stored result, solver calculation lines, closed by
     * endCalculation.
     */
    public void solveLarge(BarrelProperty output, BarrelProperty input) {
        MathNode source = getCellValue(input.ordinal());
        if (source != null) {
            prepareLargeSolver();
            if (largeSolver != null) {
                int index = output.ordinal();
                CircleQuantity2 from, to;
                from = mapLargeKind(input);
                to = mapLargeKind(output);
                largeSolver.setTarget(to);
                largeSolver.evaluate(from.ordinal(), source);
                if (largeSolver.getCellValue(to.ordinal()) != null) {
                    beginCalculation(index);
                    largeSolver.expandLists(to.ordinal());
                    appendPart(index, largeSolver.getFormulaSheet(to.ordinal()));
                    calculateInputs(index, new int[]{input.ordinal()});
                    setCell(index, largeSolver.getCellValue(to.ordinal()));
                    appendList(index, largeSolver.getCalculations(to.ordinal()), 0);
                    endCalculation(index);
                }
            }
        }
    }

    /**
     * Same procedure as solveLarge, using the small solver and mapSmallKind on the small radius
     * and diameter.
     */
    public void solveSmall(BarrelProperty output, BarrelProperty input) {
        MathNode source = getCellValue(input.ordinal());
        if (source != null) {
            prepareSmallSolver();
            if (smallSolver != null) {
                int index = output.ordinal();
                CircleQuantity2 from, to;
                from = mapSmallKind(input);
                to = mapSmallKind(output);
                smallSolver.setTarget(to);
                smallSolver.evaluate(from.ordinal(), source);
                if (smallSolver.getCellValue(to.ordinal()) != null) {
                    beginCalculation(index);
                    smallSolver.expandLists(to.ordinal());
                    appendPart(index, smallSolver.getFormulaSheet(to.ordinal()));
                    calculateInputs(index, new int[]{input.ordinal()});
                    setCell(index, smallSolver.getCellValue(to.ordinal()));
                    appendList(index, smallSolver.getCalculations(to.ordinal()), 0);
                    endCalculation(index);
                }
            }
        }
    }

    /**
     * Computes V = (1/3)·π·h·(2R² + r²) with R the large radius and r the small one. The sheet
     * records the general formula, the input values, the substituted formula and then the result.
     * With R = 2, r = 1, h = 3 this gives (1/3)·π·3·(8 + 1) = 9π. The result stays a symbolic
     * expression built with CompositeExpression.
     */
    public void computeEllipseVolumeRadii() {
        int index;

        if (radiusLarge != null && radiusSmall != null && height != null) {

            index = BarrelProperty.VolumeFromEllipse.ordinal();
            beginCalculation(index);
            getCalculations(index).addItem(new MathLine(formulas.ellipseVolumeRadius()));
            calculateInputs(index,
                    new int[]{BarrelProperty.RadiusSmall.ordinal(), BarrelProperty.RadiusLarge.ordinal(), BarrelProperty.Height.ordinal()});

            getCalculations(index).addItem(new MathLine(formulas.ellipseVolumeRadiusWith(radiusSmall, radiusLarge, height)));
            MathNode result = CompositeExpression.multiply(
                    CompositeExpression.multiply(
                            new FractionExpression(1, 3),
                            new PiTerm(),
                            height),
                    CompositeExpression.add(
                            CompositeExpression.multiply(
                                    new FractionExpression(2),
                                    CompositeExpression.power(radiusLarge, new Fraction(2))
                            ),
                            CompositeExpression.power(radiusSmall, new Fraction(2))
                    )
            );
            setCell(index, result);
            getCalculations(index).addItem(new MathLine(formulas.formulaText(index, result)));
            endCalculation(index);
        }
    }

    /**
     * Computes V = (1/12)·π·h·(2D² + d²), which is the radius formula after substituting D = 2R
     * and d = 2r. With D = 4, d = 2, h = 3 this gives (1/12)·π·3·(32 + 4) = 9π, the same value as
     * the radius example.
     */
    public void computeEllipseVolumeDiameters() {
        int index;

        if (diameterLarge != null && diameterSmall != null && height != null) {

            index = BarrelProperty.VolumeFromEllipse.ordinal();
            beginCalculation(index);
            getCalculations(index).addItem(new MathLine(formulas.ellipseVolumeDiameter()));
            calculateInputs(index, new int[]{
                        BarrelProperty.DiameterSmall.ordinal(),
                        BarrelProperty.DiameterLarge.ordinal(), BarrelProperty.Height.ordinal()});

            getCalculations(index).addItem(new MathLine(formulas.ellipseVolumeDiameterWith(diameterSmall, diameterLarge, height)));
            MathNode result = CompositeExpression.multiply(
                    CompositeExpression.multiply(
                            new FractionExpression(1, 12),
                            new PiTerm(),
                            height),
                    CompositeExpression.add(
                            CompositeExpression.multiply(
                                    new FractionExpression(2),
                                    CompositeExpression.power(diameterLarge, new Fraction(2))
                            ),
                            CompositeExpression.power(diameterSmall, new Fraction(2))
                    )
            );
            setCell(index, result);
            getCalculations(index).addItem(new MathLine(formulas.formulaText(index, result)));
            endCalculation(index);
        }
    }

    /**
     * Computes V = (1/15)·π·h·(8R² + 3r² + 4rR) for the parabolic arc. With R = 2, r = 1, h = 3
     * this gives (1/15)·π·3·(32 + 3 + 8) = 43π/5. The sheet steps follow the same order as the
     * ellipse methods.
     */
    public void computeParabolaVolumeRadii() {
        int index;

        if (radiusLarge != null && radiusSmall != null && height != null) {

            index = BarrelProperty.VolumeFromParabola.ordinal();
            beginCalculation(index);
            getCalculations(index).addItem(new MathLine(formulas.parabolaVolumeRadius()));
            calculateInputs(index,
                    new int[]{BarrelProperty.RadiusSmall.ordinal(), BarrelProperty.RadiusLarge.ordinal(), BarrelProperty.Height.ordinal()});

            getCalculations(index).addItem(new MathLine(formulas.parabolaVolumeRadiusWith(radiusSmall, radiusLarge, height)));
            MathNode result = CompositeExpression.multiply(
                    CompositeExpression.multiply(
                            new FractionExpression(1, 15),
                            new PiTerm(),
                            height),
                    CompositeExpression.add(
                            CompositeExpression.multiply(
                                    new FractionExpression(8),
                                    CompositeExpression.power(radiusLarge, new Fraction(2))
                            ),
                            CompositeExpression.multiply(
                                    new FractionExpression(3),
                                    CompositeExpression.power(radiusSmall, new Fraction(2))
                            ),
                            CompositeExpression.multiply(
                                    new FractionExpression(4),
                                    radiusSmall,
                                    radiusLarge
                            )
                    )
            );
            setCell(index, result);
            getCalculations(index).addItem(new MathLine(formulas.formulaText(index, result)));
            endCalculation(index);
        }
    }

    /**
     * Diameter form of the parabola volume, V = (1/60)·π·h·(8D² + 3d² + 4dD), obtained from the
     * radius form with D = 2R. With D = 4, d = 2, h = 3 this gives (1/60)·π·3·(128 + 12 + 32) =
     * 43π/5, matching the radius example.
     */
    public void computeParabolaVolumeDiameters() {
        int index;

        if (diameterLarge != null && diameterSmall != null && height != null) {

            index = BarrelProperty.VolumeFromParabola.ordinal();
            beginCalculation(index);
            getCalculations(index).addItem(new MathLine(formulas.parabolaVolumeDiameter()));
            calculateInputs(index,
                    new int[]{
                        BarrelProperty.DiameterSmall.ordinal(), BarrelProperty.DiameterLarge.ordinal(),
                        BarrelProperty.Height.ordinal()});

            getCalculations(index).addItem(new MathLine(formulas.parabolaVolumeDiameterWith(diameterSmall, diameterLarge, height)));
            MathNode result = CompositeExpression.multiply(
                    CompositeExpression.multiply(
                            new FractionExpression(1, 60),
                            new PiTerm(),
                            height),
                    CompositeExpression.add(
                            CompositeExpression.multiply(
                                    new FractionExpression(8),
                                    CompositeExpression.power(diameterLarge, new Fraction(2))
                            ),
                            CompositeExpression.multiply(
                                    new FractionExpression(3),
                                    CompositeExpression.power(diameterSmall, new Fraction(2))
                            ),
                            CompositeExpression.multiply(
                                    new FractionExpression(4),
                                    diameterSmall,
                                    diameterLarge
                            )
                    )
            );
            setCell(index, result);
            getCalculations(index).addItem(new MathLine(formulas.formulaText(index, result)));
            endCalculation(index);
        }
    }

    public MathNode getDiameterLarge() {
        return diameterLarge;
    }

    public MathNode getDiameterSmall() {
        return diameterSmall;
    }

    /**
     * Nulls every derived cell through setCell, so no updateValue runs. It then lets the
     * superclass reset, and afterwards marks both volume cells again, the same two that the
     * constructor marks.
     */
    @Override
    public void resetSheets() {
        for (Iterator it = outputIds.iterator(); it.hasNext();) {
            Integer value = (Integer) it.next();
            setCell(value, null);
        }
        super.resetSheets();
        setMarked(BarrelProperty.VolumeFromEllipse.ordinal(), true);
        setMarked(BarrelProperty.VolumeFromParabola.ordinal(), true);
    }

    @Override
    public String getTitle() {
        return barrelTitle();
    }

    public MathNode getHeight() {
        return height;
    }

    public MathNode getRadiusLarge() {
        return radiusLarge;
    }

    /**
     * Dispatches a property ordinal to the matching getter and returns null for a cell that has no
     * value. Like evaluate, it throws on an index outside the enum.
     */
    @Override
    public MathNode getCellValue(int i) {
        BarrelProperty id = BarrelProperty.values()[i];
        switch (id) {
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
            case VolumeFromEllipse:
                return getVolumeFromEllipse();
            case VolumeFromParabola:
                return getVolumeFromParabola();
        }
        return null;
    }

    public MathNode getRadiusSmall() {
        return radiusSmall;
    }

    public MathNode getVolumeFromEllipse() {
        return volumeFromEllipse;
    }

    /**
     * Uses the default labels from createLabels for a caller-supplied table.
     */
    public BarrelProblem(ArgumentTable cellTable) {
        this(cellTable, BarrelVolumeFormulas.createLabels());
    }

    /**
     * cellTable and names are assigned before formulas is built because the formula builder takes
     * both. Both volume cells are then marked, as resetSheets does again later.
     */
    public BarrelProblem(ArgumentTable cellTable, LinkedHashMap names) {
        this.cellTable = cellTable;
        this.names = names;
        formulas = new BarrelVolumeFormulas(cellTable, names);
        setMarked(BarrelProperty.VolumeFromEllipse.ordinal(), true);
        setMarked(BarrelProperty.VolumeFromParabola.ordinal(), true);
    }

}
