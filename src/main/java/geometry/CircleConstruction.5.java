package geometry;

import app.formula.CalcSheetBase;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import app.formula.FontStyle;
import app.keypad.ratioAlt;
import app.math.units.HintSource;
import i18n.Messages;
import math.CompositeExpression;
import math.ExprUtils;
import math.Fraction;
import math.FractionExpression;
import math.LineList;
import math.LineType;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.Range;
import math.Symbol;
import math.TextFormatter;
import math.TextValue;

public class CircleConstruction extends LineGeometrySolver {
    private MathNode cachedTerm;
    private MathNode firstPointX;
    private MathNode firstPointY;
    private MathNode secondPointX;
    private MathNode secondPointY;
    private MathNode thirdPointX;
    private MathNode thirdPointY;
    private MathNode otherPointX;
    private MathNode otherPointY;
    private MathNode coefficientA;
    private MathNode coefficientB;
    private MathNode coefficientC;
    private MathNode radius;
    private MathNode pendingTerm;
    private MathNode workingTerm;
    private MathNode resultValue;
    private MathNode midpointX;
    private MathNode midpointY;
    private MathNode extraTerm;
    private MathNode shiftX;
    private MathNode shiftY;
    private final ConstructionType constructionType;
    private final CircleProblem formulaFactory;
    private final HintSource document;
    private TermTriple objects;
    private Equation constraintY;
    private Equation constraintZ;
    private Equation constraintA;
    private Equation constraintC;
    private Equation constraintB;
    private Equation constraintF;
    private Equation constraintG;
    private Equation bisectorLineConstraint;

    public enum ConstructionType {
        Standard(1000),
        General(2000),
        ThreePoints(3000),
        Tangent(4000),
        TwoPoints(5000),
        MiddlePointAndRadius(6000),
        RadiusAndTwoPoints(7000),
        TranslationByVector(8000),
        ReflectAboutLine(9000),
        ReflectAboutPoint(10000),
        TwoCircles(11000),
        CircleAndLine(12000),
        CircleAndPoint(13000);

        private final int value;

        private ConstructionType(int value) {
            this.value = value;
        }
    }

    // Solves for the requested coordinate using the general-form coefficients and the other coordinate.
    public void solveQuadraticForPoint(GeometryProperty requested) {
        GeometryProperty given = requested == GeometryProperty.PointX ? GeometryProperty.PointY : GeometryProperty.PointX;
        MathNode givenValue = getCellValue(given.ordinal());
        // All four values feed the quadratic, so the method returns without opening a calculation
        // if any of them is missing.
        if (givenValue == null || this.coefficientA == null || this.coefficientB == null || this.coefficientC == null) return;
        int requestedOrd = requested.ordinal();
        beginCalculation(requestedOrd);
        LineList steps = getCalculations(requestedOrd);
        // The coefficient paired with the requested axis becomes the linear term of the quadratic.
        // The other coefficient multiplies the known coordinate and ends up in the constant term.
        MathNode squaredCoef = requested == GeometryProperty.PointX ? this.coefficientA : this.coefficientB;
        MathNode linearCoef = requested == GeometryProperty.PointX ? this.coefficientB : this.coefficientA;
        steps.addItem(new MathLine(this.buildLabels3(this.coefficientA, this.coefficientB, this.coefficientC)));
        steps.addItem(new MathLine(this.formulaFactory.formatValue(given.ordinal(), givenValue)));
        steps.addItem(new MathLine(this.buildLabels5(this.coefficientA, this.coefficientB, this.coefficientC, this.shiftX, this.shiftY)));
        QuadraticFunction quadratic = new QuadraticFunction(QuadraticFunction.FunctionForm.Standard);
        quadratic.getFormatter().setVariable(this.cellTable.getSlot(requestedOrd));
        // The squared terms of the circle have coefficient 1, so the leading coefficient is fixed
        // at 1 and no division is needed.
        quadratic.setCoefficientA(new FractionExpression(1L));
        quadratic.setCoefficientB(CompositeExpression.negate(squaredCoef));
        // The constant term is given² − linear·given + C. The y² of the circle becomes a number
        // here because the given coordinate is already known.
        quadratic.setCoefficientC(CompositeExpression.sum(CompositeExpression.power(givenValue, new Fraction(2L)), CompositeExpression.multiply(CompositeExpression.negate(linearCoef), givenValue), this.coefficientC));
        steps.addItem(quadratic.buildZeroEquation());
        this.appendList(requestedOrd, quadratic.getStepLines(EquationVariable.Discriminant.ordinal(), true), 0);
        this.appendList(requestedOrd, quadratic.getStepLines(EquationVariable.DiscriminantSquareRoot.ordinal(), true), 0);
        // The three branches follow the sign of the discriminant. A negative one stores a "no
        // solutions" symbol instead of a number, a zero one stores the single root, and a positive
        // one stores both roots.
        if (quadratic.isDiscriminantNegative()) {
            this.appendList(requestedOrd, quadratic.getStepLines(EquationVariable.Root1.ordinal(), true), 0);
            this.setCell(requestedOrd, new Symbol("0s", new String[]{Messages.translate("Brak rozwiązań")}));
        } else if (quadratic.isDiscriminantZero()) {
            MathNode onlyRoot = quadratic.getRoot1();
            this.appendList(requestedOrd, quadratic.getStepLines(EquationVariable.Root0.ordinal(), true), 0);
            steps.addItem(new MathLine(this.formulaFactory.formatValue(requestedOrd, onlyRoot), 0, 0, FontStyle.NormalBold));
            this.setCell(requestedOrd, onlyRoot);
        } else {
            this.appendList(requestedOrd, quadratic.getStepLines(EquationVariable.Root1.ordinal(), true), 0);
            this.appendList(requestedOrd, quadratic.getStepLines(EquationVariable.Root2.ordinal(), true), 0);
            String[] ins = new String[]{Messages.translate("Dwa rozwiązania:")};
            steps.addItem(new MathLine(ins, 0, 0));
            steps.addItem(new MathLine(this.formulaFactory.formatValue(requestedOrd, quadratic.getRoot1()), 0, 0, FontStyle.NormalBold));
            steps.addItem(new MathLine(this.formulaFactory.formatValue(requestedOrd, quadratic.getRoot2()), 0, 0, FontStyle.NormalBold));
            // With two roots, the first goes into the cell and the second is stored as the
            // alternate value. Both must be kept so that either intersection point stays
            // available.
            this.setCell(requestedOrd, quadratic.getRoot1());
            this.setValue(requestedOrd, quadratic.getRoot2());
        }
        this.endCalculation(requestedOrd);
    }

    // Solves for the requested coordinate using the midpoint, the radius and the other coordinate.
    public void solveLinearForPoint(GeometryProperty requested) {
        GeometryProperty requestedEnum = requested;
        GeometryProperty given = requested == GeometryProperty.PointX ? GeometryProperty.PointY : GeometryProperty.PointX;
        MathNode givenValue = this.getCellValue(given.ordinal());
        if (givenValue == null || this.midpointX == null || this.midpointY == null || this.radius == null) return;
        int requestedOrd = requested.ordinal();
        beginCalculation(requestedOrd);
        LineList steps = getCalculations(requestedOrd);
        MathNode squaredCoef = requestedEnum == GeometryProperty.PointX ? this.midpointX : this.midpointY;
        MathNode linearCoef = requestedEnum == GeometryProperty.PointX ? this.midpointY : this.midpointX;
        steps.addItem(new MathLine(this.formatPointConstraint(this.midpointX, this.midpointY, this.radius)));
        steps.addItem(new MathLine(this.formulaFactory.formatValue(given.ordinal(), givenValue)));
        steps.addItem(new MathLine(this.formatEquation(this.midpointX, this.midpointY, this.radius, this.shiftX, this.shiftY, false, true)));
        CompositeExpression.Operator operator = CompositeExpression.Operator.Addition;
        CompositeExpression kwad;
        // The displayed equation keeps the x term first whichever coordinate is given, so the two
        // branches only reorder the same terms. The numeric solving below does not depend on this
        // order.
        if (given == GeometryProperty.PointX) {
            kwad = new CompositeExpression(new CompositeExpression(CompositeExpression.add(givenValue, CompositeExpression.negate(linearCoef)), new Fraction(2L)), operator);
            CompositeExpression expres1 = new CompositeExpression(new Symbol(this.formulaFactory.getYLabel(), this.formulaFactory.getYNames()), operator, new Fraction(2L));
            expres1.addOperand(CompositeExpression.negate(squaredCoef));
            expres1.normalize();
            kwad.addOperand(expres1);
        } else {
            CompositeExpression expres2 = new CompositeExpression(new Symbol(this.formulaFactory.getXLabel(), this.formulaFactory.getXNames()), operator, new Fraction(2L));
            expres2.addOperand(CompositeExpression.negate(squaredCoef));
            expres2.normalize();
            kwad = new CompositeExpression(expres2, operator);
            kwad.addOperand(new CompositeExpression(CompositeExpression.add(givenValue, CompositeExpression.negate(linearCoef)), new Fraction(2L)));
        }
        kwad.addOperand(CompositeExpression.negate(CompositeExpression.power(this.radius, new Fraction(2L))));
        steps.addItem(new MathLine(this.formulaFactory.formatEquality(kwad.toStrings(), new FractionExpression(0L).toStrings())));
        QuadraticFunction quadratic = new QuadraticFunction(QuadraticFunction.FunctionForm.Standard);
        quadratic.getFormatter().setVariable(this.cellTable.getSlot(requestedOrd));
        quadratic.setCoefficientA(new FractionExpression(1L));
        // This is the expansion of (u − a)²: the linear coefficient is −2a and a² goes into the
        // constant term together with (g − b)² − r².
        quadratic.setCoefficientB(CompositeExpression.multiply(squaredCoef, new FractionExpression(-2L)));
        quadratic.setCoefficientC(CompositeExpression.sum(CompositeExpression.power(squaredCoef, new Fraction(2L)), CompositeExpression.power(CompositeExpression.add(givenValue, CompositeExpression.negate(linearCoef)), new Fraction(2L)), CompositeExpression.negate(CompositeExpression.power(this.radius, new Fraction(2L)))));
        steps.addItem(quadratic.buildZeroEquation());
        this.appendList(requestedOrd, quadratic.getStepLines(EquationVariable.Discriminant.ordinal(), true), 0);
        this.appendList(requestedOrd, quadratic.getStepLines(EquationVariable.DiscriminantSquareRoot.ordinal(), true), 0);
        if (quadratic.isDiscriminantNegative()) {
            this.appendList(requestedOrd, quadratic.getStepLines(EquationVariable.Root1.ordinal(), true), 0);
            this.setCell(requestedOrd, new Symbol("0s", new String[]{Messages.translate("Brak rozwiązań")}));
        } else if (quadratic.isDiscriminantZero()) {
            this.appendList(requestedOrd, quadratic.getStepLines(EquationVariable.Root0.ordinal(), true), 0);
            MathNode onlyRoot = quadratic.getRoot1();
            steps.addItem(new MathLine(this.formulaFactory.formatValue(requestedOrd, onlyRoot), 0, 0, FontStyle.NormalBold));
            this.setCell(requestedOrd, onlyRoot);
        } else {
            this.appendList(requestedOrd, quadratic.getStepLines(EquationVariable.Root1.ordinal(), true), 0);
            this.appendList(requestedOrd, quadratic.getStepLines(EquationVariable.Root2.ordinal(), true), 0);
            String[] ins = new String[]{Messages.translate("Dwa rozwiązania:")};
            steps.addItem(new MathLine(ins, 0, 0));
            steps.addItem(new MathLine(this.formulaFactory.formatValue(requestedOrd, quadratic.getRoot1()), 0, 0, FontStyle.NormalBold));
            steps.addItem(new MathLine(this.formulaFactory.formatValue(requestedOrd, quadratic.getRoot2()), 0, 0, FontStyle.NormalBold));
            this.setCell(requestedOrd, quadratic.getRoot1());
            this.setValue(requestedOrd, quadratic.getRoot2());
        }
        this.endCalculation(requestedOrd);
    }

    public MathNode getTangentLine() {
        MathNode tangentLine = null;
        // Returns null until the tangent constraint has both sides built.
        if (this.constraintB.hasBothSides()) {
            tangentLine = this.constraintB.getRhs();
        }
        return tangentLine;
    }

    /**
     * Recomputes the measures that depend on the one the user just entered (diameter, area or
     * perimeter). The helper is cleared first so that values from an earlier input do not mix with
     * the new one.
     */
    public void updateMeasures(GeometryProperty geomType) {
        MathNode value = getCellValue(geomType.ordinal());
        if (value == null || this.document == null) return;
        int radiusOrd = GeometryProperty.Radius.ordinal();
        this.document.clear();
        switch (geomType) {
            case Diameter: {
                this.document.setDiameter(value);
                break;
            }
            case Area: {
                this.document.setArea(value);
                break;
            }
            case Perimeter: {
                this.document.setPerimeter(value);
            }
        }
        // Radius is always derived when the helper produced it. Every other measure is skipped
        // when it is the input itself, so the entered value is not overwritten by its own
        // recomputation.
        if (this.document.getRadius() != null) {
            beginCalculation(radiusOrd);
            HintSource hintSource = this.document;
            ((CalcSheetBase) hintSource).expandLists(hintSource.getRadiusSheet());
            HintSource hintSource2 = this.document;
            this.appendPart(radiusOrd, ((CalcSheetBase) hintSource2).getFormulaSheet(hintSource2.getRadiusSheet()));
            // The entered measure is recorded as the input of each derived calculation.
            this.calculateInputs(radiusOrd, new int[]{geomType.ordinal()});
            this.setCell(radiusOrd, this.document.getRadius());
            this.appendPart(radiusOrd, this.document.getRadiusSteps());
            this.endCalculation(radiusOrd);
        }
        if (geomType != GeometryProperty.Diameter && this.document.getDiameter() != null) {
            int diameterOrd = GeometryProperty.Diameter.ordinal();
            this.beginCalculation(diameterOrd);
            HintSource hintSource = this.document;
            ((CalcSheetBase) hintSource).expandLists(hintSource.getDiameterSheet());
            HintSource hintSource2 = this.document;
            this.appendPart(diameterOrd, ((CalcSheetBase) hintSource2).getFormulaSheet(hintSource2.getDiameterSheet()));
            this.calculateInputs(diameterOrd, new int[]{geomType.ordinal()});
            this.setCell(diameterOrd, this.document.getDiameter());
            this.appendPart(diameterOrd, this.document.getDiameterSteps());
            this.endCalculation(diameterOrd);
        }
        if (geomType != GeometryProperty.Area && this.document.getArea() != null) {
            int areaOrd = GeometryProperty.Area.ordinal();
            this.beginCalculation(areaOrd);
            HintSource hintSource = this.document;
            ((CalcSheetBase) hintSource).expandLists(hintSource.getAreaSheet());
            HintSource hintSource2 = this.document;
            this.appendPart(areaOrd, ((CalcSheetBase) hintSource2).getFormulaSheet(hintSource2.getAreaSheet()));
            this.calculateInputs(areaOrd, new int[]{geomType.ordinal()});
            this.setCell(areaOrd, this.document.getArea());
            this.appendPart(areaOrd, this.document.getAreaSteps());
            this.endCalculation(areaOrd);
        }
        if (geomType != GeometryProperty.Perimeter && this.document.getPerimeter() != null) {
            int perimeterOrd = GeometryProperty.Perimeter.ordinal();
            this.beginCalculation(perimeterOrd);
            HintSource hintSource = this.document;
            ((CalcSheetBase) hintSource).expandLists(hintSource.getPerimeterSheet());
            HintSource hintSource2 = this.document;
            this.appendPart(perimeterOrd, ((CalcSheetBase) hintSource2).getFormulaSheet(hintSource2.getPerimeterSheet()));
            this.calculateInputs(perimeterOrd, new int[]{geomType.ordinal()});
            this.setCell(perimeterOrd, this.document.getPerimeter());
            this.appendPart(perimeterOrd, this.document.getPerimeterSteps());
            this.endCalculation(perimeterOrd);
        }
    }

    public ConstructionType getMode() {
        return this.constructionType;
    }

    public MathNode getResult() {
        return this.resultValue;
    }

    @Override
    protected Diagnostics evaluateCell(int ordinal, MathNode node) {
        GeometryProperty property = GeometryProperty.values()[ordinal];
        Diagnostics diagnostics = new Diagnostics(ordinal, this.cellTable.getTokens(ordinal));
        // The range starts from the value as entered. The cases below narrow its bounds, and
        // validateRange then reports a value that falls outside them.
        Range range = new Range(node.getValue());
        if (this.isFunction(ordinal)) return diagnostics;
        // Symbolic input cannot be checked numerically, so it is accepted only when it can be
        // shown to be positive.
        if (CompositeExpression.isSymbolic(node)) {
            if (ExprUtils.isPositive(node)) return diagnostics;
            diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawna wartość")));
            return diagnostics;
        }
        if (MathUtils.isOverflow(range.getValue())) {
            diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawna wartość")));
            return diagnostics;
        }
        switch (property.ordinal()) {
            case 15: {
                // For point coordinates, the checks pass the new value together with the other
                // stored coordinates. This lets the point-configuration check see the full set,
                // with the candidate in the slot being edited.
                if (this.constructionType != ConstructionType.ThreePoints) break;
                ratioAlt.validateThreePoints(diagnostics, this.firstPointX, this.firstPointY, node, this.secondPointY, this.thirdPointX, this.thirdPointY);
                break;
            }
            case 2: 
            case 3: 
            case 4: 
            case 5: 
            case 40: {
                // A value that is zero or negative gets a lower bound of 0, so validateRange
                // reports it.
                if (!MathUtils.lessOrEqual(range.getValue(), 0.0)) break;
                range.setLowerBound(0.0);
                range.setLowerSet(true);
                break;
            }
            case 13: {
                if (this.constructionType == ConstructionType.TwoPoints) {
                    ratioAlt.validateTwoPoints(diagnostics, this.firstPointX, node, this.otherPointX, this.otherPointY);
                    break;
                }
                if (this.constructionType != ConstructionType.ThreePoints) break;
                ratioAlt.validateThreePoints(diagnostics, this.firstPointX, node, this.secondPointX, this.secondPointY, this.thirdPointX, this.thirdPointY);
                break;
            }
            case 12: {
                if (this.constructionType == ConstructionType.TwoPoints) {
                    ratioAlt.validateTwoPoints(diagnostics, node, this.firstPointY, this.otherPointX, this.otherPointY);
                    break;
                }
                if (this.constructionType != ConstructionType.ThreePoints) break;
                ratioAlt.validateThreePoints(diagnostics, node, this.firstPointY, this.secondPointX, this.secondPointY, this.thirdPointX, this.thirdPointY);
                break;
            }
            case 16: {
                if (this.constructionType != ConstructionType.ThreePoints) break;
                ratioAlt.validateThreePoints(diagnostics, this.firstPointX, this.firstPointY, this.secondPointX, node, this.thirdPointX, this.thirdPointY);
                break;
            }
            case 19: {
                if (this.constructionType != ConstructionType.TwoPoints) break;
                ratioAlt.validateTwoPoints(diagnostics, node, this.otherPointY, this.firstPointX, this.firstPointY);
                break;
            }
            case 20: {
                if (this.constructionType != ConstructionType.TwoPoints) break;
                ratioAlt.validateTwoPoints(diagnostics, this.otherPointX, node, this.firstPointX, this.firstPointY);
                break;
            }
            case 22: {
                if (this.constructionType != ConstructionType.ThreePoints) break;
                ratioAlt.validateThreePoints(diagnostics, this.firstPointX, this.firstPointY, this.secondPointX, this.secondPointY, node, this.thirdPointY);
                break;
            }
            case 23: {
                if (this.constructionType != ConstructionType.ThreePoints) break;
                ratioAlt.validateThreePoints(diagnostics, this.firstPointX, this.firstPointY, this.secondPointX, this.secondPointY, this.thirdPointX, node);
                break;
            }
            case 24: {
                if (this.coefficientB == null || this.coefficientC == null) break;
                // Keeps the radius real: (A/2)² + (B/2)² − C ≥ 0 means A² ≥ 4C − B². So when the
                // entered value and the current lower bound are both at or below sqrt(4C − B²),
                // the lower bound is raised to that root. Example: B=2, C=2 give a bound of sqrt(8
                // − 4) = 2.
                double bound = MathUtils.pow(this.coefficientC.getValue() * 4.0 - MathUtils.pow(this.coefficientB.getValue(), 2.0), 0.5);
                if (!MathUtils.lessOrEqual(range.getValue(), bound) || !MathUtils.lessOrEqual(range.getLowerBound(), bound)) break;
                range.setLowerBound(bound);
                range.setLowerSet(true);
                break;
            }
            case 25: {
                if (this.coefficientA == null || this.coefficientC == null) break;
                double bound = MathUtils.pow(this.coefficientC.getValue() * 4.0 - MathUtils.pow(this.coefficientA.getValue(), 2.0), 0.5);
                if (!MathUtils.lessOrEqual(range.getValue(), bound) || !MathUtils.lessOrEqual(range.getLowerBound(), bound)) break;
                range.setLowerBound(bound);
                range.setLowerSet(true);
                break;
            }
            case 26: {
                if (this.coefficientB == null || this.coefficientA == null) break;
                // This is the same radius condition, solved for C: C may not exceed (A² + B²)/4.
                // Example: A=4, B=2 give an upper bound of 5.
                double bound = (MathUtils.pow(this.coefficientA.getValue(), 2.0) + MathUtils.pow(this.coefficientB.getValue(), 2.0)) / 4.0;
                if (!MathUtils.greaterOrEqual(range.getValue(), bound) || !MathUtils.greaterOrEqual(range.getUpperBound(), bound)) break;
                range.setUpperBound(bound);
                range.setUpperSet(true);
            }
        }
        this.validateRange(diagnostics, range.getLowerBound(), range.isLowerSet(), range.getUpperBound(), range.isUpperSet());
        return diagnostics;
    }

    public void buildStandardFormStep() {
        // Runs only when automatic calculation is on, since it writes the midpoint, radius and
        // standard-form cells as a side effect.
        if (!this.isAutoCalc()) return;
        int ordinal = GeometryProperty.StandardFormEquation.ordinal();
        this.beginCalculation(ordinal);
        LineList steps = this.getCalculations(ordinal);
        steps.addItem(new MathLine(this.formulaFactory.generalFormFormula()));
        steps.addItem(new MathLine(this.formulaFactory.coefficientFormula(GeometryProperty.CoefficientA.ordinal())));
        steps.addItem(new MathLine(this.formulaFactory.coefficientSubstitution(GeometryProperty.CoefficientA.ordinal(), this.coefficientA)));
        // The center is (A/2, B/2), which matches the sign convention used in
        // solveQuadraticForPoint. It is stored in the fields so the later radius step and the
        // coordinate solvers can reuse it.
        this.midpointX = CompositeExpression.multiply(this.coefficientA, new FractionExpression(1L, 2L));
        steps.addItem(new MathLine(this.formulaFactory.formatValue(GeometryProperty.CoefficientA.ordinal(), this.midpointX)));
        steps.addItem(new MathLine(this.formulaFactory.coefficientFormula(GeometryProperty.CoefficientB.ordinal())));
        steps.addItem(new MathLine(this.formulaFactory.coefficientSubstitution(GeometryProperty.CoefficientB.ordinal(), this.coefficientB)));
        this.midpointY = CompositeExpression.multiply(this.coefficientB, new FractionExpression(1L, 2L));
        steps.addItem(new MathLine(this.formulaFactory.formatValue(GeometryProperty.CoefficientB.ordinal(), this.midpointY)));
        TextFormatter f2 = new TextFormatter();
        TextValue txt = f2.format(Messages.translate("Środek okręgu"));
        steps.addItem(new MathLine(new String[0], txt));
        steps.append(new MathLine(this.formulaFactory.midpointFormula(GeometryProperty.MidpointFromCoefficients.ordinal())));
        steps.append(new MathLine(this.formulaFactory.midpointValue(GeometryProperty.Midpoint.ordinal(), this.midpointX, this.midpointY)));
        this.setCell(GeometryProperty.MidpointX.ordinal(), this.midpointX);
        this.setCell(GeometryProperty.MidpointY.ordinal(), this.midpointY);
        this.beginCalculation(GeometryProperty.Midpoint.ordinal());
        // The midpoint cell reuses the steps built so far. The first line (the general-form
        // formula) is removed because it belongs to the equation, not to the center.
        this.getCalculations(GeometryProperty.Midpoint.ordinal()).appendAllFrom(steps);
        this.getCalculations(GeometryProperty.Midpoint.ordinal()).removeAt(0);
        this.endCalculation(GeometryProperty.Midpoint.ordinal());
        TextFormatter radiusFormatter = new TextFormatter();
        txt = radiusFormatter.format(Messages.translate("Obliczamy %s"), this.cellTable.getTokens(GeometryProperty.Radius.ordinal()));
        steps.addItem(new MathLine(new String[0], txt));
        steps.addItem(new MathLine(this.formulaFactory.radiusFormula()));
        steps.addItem(new MathLine(this.formulaFactory.radiusSubstitution(this.coefficientA, this.coefficientB, this.coefficientC)));
        // r = sqrt((A/2)² + (B/2)² − C). Example: A=4, B=2, C=1 give r = sqrt(4 + 1 − 1) = 2.
        this.radius = CompositeExpression.power(CompositeExpression.sum(CompositeExpression.power(this.midpointX, new Fraction(2L)), CompositeExpression.power(this.midpointY, new Fraction(2L)), CompositeExpression.negate(this.coefficientC)), new Fraction(1L, 2L));
        steps.addItem(new MathLine(this.formulaFactory.formatValue(GeometryProperty.Radius.ordinal(), this.radius)));
        TextFormatter metaFormatter = new TextFormatter();
        txt = metaFormatter.format(Messages.translate("Wstawiamy do równania współrzędne środka okręgu %s oraz promień %s"), this.cellTable.getTokens(GeometryProperty.Midpoint.ordinal()), this.cellTable.getTokens(GeometryProperty.Radius.ordinal()));
        steps.addItem(new MathLine(this.formatEquation(this.midpointX, this.midpointY, this.radius, null, null, false, false), txt));
        Equation equation = this.buildConstraint(this.midpointX, this.midpointY, this.radius, null, null, false, true);
        this.setCellFunction(ordinal, equation);
        steps.addItem(new MathLine(this.formulaFactory.equationResult(equation.getLhs().toStrings(), equation.getRhs(), null, false), LineType.Result));
        this.endCalculation(ordinal);
        // The radius cell gets its own short step list, repeating only the radius formula, its
        // substitution and the result.
        this.beginCalculation(GeometryProperty.Radius.ordinal());
        LineList steps2 = this.getCalculations(GeometryProperty.Radius.ordinal());
        steps2.addItem(new MathLine(this.formulaFactory.radiusFormula()));
        steps2.addItem(new MathLine(this.formulaFactory.radiusSubstitution(this.coefficientA, this.coefficientB, this.coefficientC)));
        steps2.addItem(new MathLine(this.formulaFactory.formatValue(GeometryProperty.Radius.ordinal(), this.radius)));
        this.endCalculation(GeometryProperty.Radius.ordinal());
    }

    public MathNode getSolutionX() {
        return this.objects.getFirst();
    }

    @Override
    public Equation getCellDesc(int ordinal) {
        // Only equation-type cells have a descriptor. Every other property returns null.
        Equation eq;
        GeometryProperty[] cells = GeometryProperty.values();
        GeometryProperty variable = cells[ordinal];
        switch (variable) {
            case GeneralFormEquation: {
                eq = this.constraintA;
                break;
            }
            case StandardFormEquation: {
                eq = this.constraintY;
                break;
            }
            case ReflectedStandardFormEquation: {
                eq = this.constraintC;
                break;
            }
            case TangentLine: {
                eq = this.constraintB;
                break;
            }
            case RandomLine: {
                eq = this.constraintG;
                break;
            }
            case BisectorLine: {
                eq = this.bisectorLineConstraint;
                break;
            }
            default: {
                return null;
            }
        }
        return eq;
    }

    /**
     * Builds the standard-form equation (x − a)² + (y − b)² = r² in the target cell from a center
     * cell and a radius cell. It does nothing unless the radius and both center coordinates are
     * present.
     */
    public void buildCircleStep(GeometryProperty ordinalTarget, GeometryProperty ordinalCenter, GeometryProperty ordinalRadius) {
        MathNode radius = this.getCellValue(ordinalRadius.ordinal());
        if (radius == null) return;
        if (!this.hasBothValues(ordinalCenter.ordinal())) return;

        MathNode centerX = this.getFirstLineValue(ordinalCenter.ordinal());
        MathNode centerY = this.getSecondLineValue(ordinalCenter.ordinal());
        int targetOrd = ordinalTarget.ordinal();

        this.beginCalculation(targetOrd);
        LineList steps = this.getCalculations(targetOrd);
        steps.addItem(new MathLine(this.formulaFactory.standardFormFormula(ordinalCenter, ordinalRadius)));

        // The center and radius are registered as the inputs before the substituted equation is
        // added, so they are listed first in the steps.
        this.calculateInputs(targetOrd, new int[]{ordinalCenter.ordinal(), ordinalRadius.ordinal()});

        TextFormatter metaFormatter = new TextFormatter();
        TextValue txt = metaFormatter.format(Messages.translate("Wstawiamy do równania współrzędne środka okręgu %s oraz promień %s"), this.cellTable.getTokens(ordinalCenter.ordinal()), this.cellTable.getTokens(ordinalRadius.ordinal()));
        MathLine line = new MathLine(this.formatEquation(centerX, centerY, radius, null, null, false, false), txt);
        steps.addItem(line);
        Equation equation = this.buildConstraint(centerX, centerY, radius, null, null, false, true);
        this.setCellFunction(targetOrd, equation);
        steps.addItem(new MathLine(this.formulaFactory.equationResult(equation.getLhs().toStrings(), equation.getRhs(), null, false), LineType.Result));
        this.endCalculation(targetOrd);
    }

    public MathNode getSolutionY() {
        return this.objects.getSecond();
    }
}
