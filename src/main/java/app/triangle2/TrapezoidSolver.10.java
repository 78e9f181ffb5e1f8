package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.FontStyle;
import geometry.EquationVariable;
import geometry.QuadraticFunction;
import i18n.Messages;
import math.CompositeExpression;
import math.FractionExpression;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.Symbol;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class TrapezoidSolver extends TriangleBase {
    private MathNode sideA;
    private MathNode sideB;
    private MathNode sideC;
    private MathNode sideD;
    private MathNode diagonal1;
    private MathNode diagonal2;
    private MathNode alpha;
    private MathNode beta;
    private MathNode height;
    private MathNode segmentX;
    private MathNode segmentY;
    private TrapezoidFormulas2 shape;
    private TriangleKind kind2;
    private TriangleFormulas2 altCalculator2;
    private TrapezoidFormulas2 altCalculator;
    private FigureType trapezoidType;

    public MathNode getSideC() {
        return this.sideC;
    }

    public MathNode getSideD() {
        return this.sideD;
    }

    @Override
    public MathNode getCellValue(int index) {
        // The index is an ordinal of QuadrilateralProperty. A value outside that range throws an
        // ArrayIndexOutOfBoundsException instead of reaching the default branch.
        switch (QuadrilateralProperty.values()[index]) {
            case SideA:
                return getSideA();
            case SideB:
                return getSideB();
            case SideC:
                return getSideC();
            case SideD:
                return getSideD();
            case Diagonal1:
                return getDiagonal1();
            case Diagonal2:
                return getDiagonal2();
            case Area:
                return getPivot();
            case Perimeter:
                return getStart();
            case Alpha:
                return getBaseA();
            case Beta:
                return getBaseB();
            case Height:
                return getHeight();
            case SegmentX:
                return getSegmentX();
            case SegmentY:
                return getSegmentY();
            default:
                return null;
        }
    }

    /**
     * inputValue holds the Perimeter column, as the inputs listed below show. Nothing is done
     * unless the perimeter, height, SideC and SideD are all present.
     */
    public void calculateAreaFromFourSides() {
        if (this.inputValue == null || this.height == null || this.sideC == null || this.sideD == null) {
            return;
        }
        int column = QuadrilateralProperty.Area.ordinal();
        beginCalculation(column);
        getCalculation(column).add(new MathLine(this.shape.areaFromHeightAndSidesDefault()));
        calculateInputs(column, new int[]{QuadrilateralProperty.Perimeter.ordinal(), QuadrilateralProperty.Height.ordinal(), QuadrilateralProperty.SideC.ordinal(), QuadrilateralProperty.SideD.ordinal()});
        getCalculation(column).add(new MathLine(this.shape.areaFromHeightAndSides(this.inputValue, this.height, this.sideC, this.sideD)));
        // Built from the perimeter and the squares of both slanted sides, then combined with half
        // the height.
        MathNode arg = CompositeExpression.combine(this.inputValue, CompositeExpression.square(this.sideC), CompositeExpression.square(this.sideD));
        MathNode result = CompositeExpression.rootOf(this.height, arg, new FractionExpression(1L, 2L));
        getCalculation(column).add(new MathLine(this.shape.formatTerm(column, result)));
        setCell(column, result);
        endCalculation(column);
    }

    /**
     * Area = (a + b)·h/2. For example, a = 6, b = 4, h = 3 gives 10·1.5 = 15. The value goes into
     * initialValueAlt, the field behind the Area column, without a setCell call.
     */
    public void calculateAreaFromSidesAndHeight() {
        if (this.sideA == null || this.sideB == null || this.height == null) {
            return;
        }
        int column = QuadrilateralProperty.Area.ordinal();
        beginCalculation(column);
        getCalculation(column).add(new MathLine(this.shape.areaFromBasesDefault()));
        calculateInputs(column, new int[]{QuadrilateralProperty.SideA.ordinal(), QuadrilateralProperty.SideB.ordinal(), QuadrilateralProperty.Height.ordinal()});
        getCalculation(column).add(new MathLine(this.shape.areaFromBases(this.sideA, this.sideB, this.height)));
        MathNode sum = CompositeExpression.sum(this.sideA, this.sideB);
        this.initialValueAlt = CompositeExpression.multiply(sum, CompositeExpression.multiply(this.height, new FractionExpression(1L, 2L)));
        getCalculation(column).add(new MathLine(this.shape.formatTerm(column, this.initialValueAlt)));
        endCalculation(column);
    }

    /**
     * Isosceles only: both legs equal c, so the two bases together are P − 2c.
     */
    public void calculateIsoscelesArea() {
        if (this.kind2 != TriangleKind.Isosceles || !(this.shape instanceof TrapezoidFormulas) || this.inputValue == null || this.height == null || this.sideC == null) {
            return;
        }
        TrapezoidFormulas shape3 = (TrapezoidFormulas) this.shape;
        int column = QuadrilateralProperty.Area.ordinal();
        beginCalculation(column);
        getCalculation(column).add(new MathLine(shape3.areaFormula()));
        calculateInputs(column, new int[]{QuadrilateralProperty.Perimeter.ordinal(), QuadrilateralProperty.Height.ordinal(), QuadrilateralProperty.SideC.ordinal()});
        getCalculation(column).add(new MathLine(shape3.areaFormulaWith(this.inputValue, this.height, this.sideC)));
        // −2c is added to the perimeter to give the sum of the bases. For example, P = 20 and c =
        // 5 give 10, and with h = 4 the area is 20.
        MathNode sum = CompositeExpression.multiply(new FractionExpression(-2L), this.sideC);
        MathNode arg = CompositeExpression.sum(this.inputValue, sum);
        MathNode result = CompositeExpression.rootOf(this.height, arg, new FractionExpression(1L, 2L));
        getCalculation(column).add(new MathLine(this.shape.formatTerm(column, result)));
        setCell(column, result);
        endCalculation(column);
    }

    /**
     * initialValueAlt is the area. The height is 2A divided by the expression built from P, c² and
     * d².
     */
    public void calculateHeightFromFourSides() {
        if (this.inputValue == null || this.initialValueAlt == null || this.sideC == null || this.sideD == null) {
            return;
        }
        int column = QuadrilateralProperty.Height.ordinal();
        beginCalculation(column);
        getCalculation(column).add(new MathLine(this.shape.heightFromAreaPerimeterSidesDefault()));
        calculateInputs(column, new int[]{QuadrilateralProperty.Perimeter.ordinal(), QuadrilateralProperty.Area.ordinal(), QuadrilateralProperty.SideC.ordinal(), QuadrilateralProperty.SideD.ordinal()});
        getCalculation(column).add(new MathLine(this.shape.heightFromAreaPerimeterSides(this.inputValue, this.initialValueAlt, this.sideC, this.sideD)));
        MathNode arg = CompositeExpression.combine(this.inputValue, CompositeExpression.square(this.sideC), CompositeExpression.square(this.sideD));
        // Building the node with the Division operator and then adding the divisor yields
        // numerator/divisor. reset is called once the operands are in place.
        CompositeExpression result = new CompositeExpression(CompositeExpression.multiply(this.initialValueAlt, new FractionExpression(2L)), CompositeExpression.Operator.Division);
        result.add(arg);
        result.reset();
        getCalculation(column).add(new MathLine(this.shape.formatTerm(column, result)));
        setCell(column, result);
        endCalculation(column);
    }

    /**
     * Isosceles height h = 2A/(P − 2c). For example, A = 20, P = 20, c = 5 gives 40/10 = 4.
     */
    public void calculateIsoscelesHeight() {
        if (this.kind2 != TriangleKind.Isosceles || !(this.shape instanceof TrapezoidFormulas) || this.inputValue == null || this.initialValueAlt == null || this.sideC == null) {
            return;
        }
        TrapezoidFormulas shape3 = (TrapezoidFormulas) this.shape;
        int column = QuadrilateralProperty.Height.ordinal();
        beginCalculation(column);
        getCalculation(column).add(new MathLine(shape3.heightFormula()));
        calculateInputs(column, new int[]{QuadrilateralProperty.Perimeter.ordinal(), QuadrilateralProperty.Area.ordinal(), QuadrilateralProperty.SideC.ordinal()});
        getCalculation(column).add(new MathLine(shape3.heightFormulaWith(this.inputValue, this.initialValueAlt, this.sideC)));
        MathNode sum = CompositeExpression.multiply(new FractionExpression(-2L), this.sideC);
        MathNode arg = CompositeExpression.sum(this.inputValue, sum);
        CompositeExpression result = new CompositeExpression(CompositeExpression.multiply(this.initialValueAlt, new FractionExpression(2L)), CompositeExpression.Operator.Division);
        result.add(arg);
        result.reset();
        getCalculation(column).add(new MathLine(this.shape.formatTerm(column, result)));
        setCell(column, result);
        endCalculation(column);
    }

    /**
     * Solves SideC or SideD from the area, height, perimeter and the other slanted side. Any
     * argument other than SideC is treated as SideD's partner being SideC.
     */
    public void solveSideCD(QuadrilateralProperty property) {
        // the other slanted side
        QuadrilateralProperty property2this = property == QuadrilateralProperty.SideC ? QuadrilateralProperty.SideD : QuadrilateralProperty.SideC;
        MathNode sideOther = getCellValue(property2this.ordinal());
        if (this.initialValueAlt == null || this.height == null || this.inputValue == null || sideOther == null) {
            return;
        }
        int column = property.ordinal();
        beginCalculation(column);
        getCalculation(column).add(new MathLine(this.shape.sideFromAreaFormula(column)));
        calculateInputs(column, new int[]{QuadrilateralProperty.Area.ordinal(), QuadrilateralProperty.Height.ordinal(), QuadrilateralProperty.Perimeter.ordinal(), property2this.ordinal()});
        getCalculation(column).add(new MathLine(this.shape.sideFromAreaFormulaWith(column, this.inputValue, this.initialValueAlt, this.height, sideOther)));
        // 2A/h is the sum of the two bases. For example, A = 20, h = 4 gives 10. It is squared
        // below together with the other side.
        CompositeExpression result = new CompositeExpression(CompositeExpression.multiply(this.initialValueAlt, new FractionExpression(2L)), CompositeExpression.Operator.Division);
        result.add(this.height.clone());
        result.reset();
        MathNode f4 = CompositeExpression.combine(this.inputValue, CompositeExpression.square(result), CompositeExpression.square(sideOther));
        getCalculation(column).add(new MathLine(this.shape.formatTerm(column, f4)));
        setCell(column, f4);
        endCalculation(column);
    }

    /**
     * Solves one of SideA, SideB, SegmentX or SegmentY from the other three. Any other property
     * leaves property2 null, so the ordinal calls below throw a NullPointerException.
     */
    public void solveLinearSide(QuadrilateralProperty property) {
        QuadrilateralProperty property2;
        QuadrilateralProperty property3;
        QuadrilateralProperty property4;
        switch (property) {
            case SideA:
                property2 = QuadrilateralProperty.SideB;
                property3 = QuadrilateralProperty.SegmentX;
                property4 = QuadrilateralProperty.SegmentY;
                break;
            case SideB:
                property2 = QuadrilateralProperty.SideA;
                property3 = QuadrilateralProperty.SegmentX;
                property4 = QuadrilateralProperty.SegmentY;
                break;
            case SegmentX:
                property2 = QuadrilateralProperty.SideA;
                property3 = QuadrilateralProperty.SideB;
                property4 = QuadrilateralProperty.SegmentY;
                break;
            case SegmentY:
                property2 = QuadrilateralProperty.SideA;
                property3 = QuadrilateralProperty.SideB;
                property4 = QuadrilateralProperty.SegmentX;
                break;
            default:
                property2 = null;
                property3 = null;
                property4 = null;
                break;
        }
        MathNode valueA = getCellValue(property2.ordinal());
        MathNode valueB = getCellValue(property3.ordinal());
        MathNode valueC = getCellValue(property4.ordinal());
        if (valueA == null || valueB == null || valueC == null) {
            return;
        }
        int column = property.ordinal();
        beginCalculation(column);
        getCalculation(column).add(new MathLine(this.shape.angleFromSidesDefaultAlt(column)));
        calculateInputs(column, new int[]{property2.ordinal(), property3.ordinal(), property4.ordinal()});
        getCalculation(column).add(new MathLine(this.shape.sideFromSidesAlt(column, valueA, valueB, valueC)));
        // SideA is the sum of the other three; every other target is the first value minus the
        // other two. For example, a = 10, b = 4, x = 2 gives y = 10 − 4 − 2 = 4, and a = b + x + y
        // = 4 + 2 + 4 = 10.
        CompositeExpression f = new CompositeExpression(valueA.clone(), CompositeExpression.Operator.Addition);
        if (property == QuadrilateralProperty.SideA) {
            f.add(valueB.clone());
            f.add(valueC.clone());
        } else {
            MathNode y2 = CompositeExpression.multiply(valueB, new FractionExpression(-1L));
            f.add(y2);
            MathNode z2 = CompositeExpression.multiply(valueC, new FractionExpression(-1L));
            f.add(z2);
        }
        f.reset();
        getCalculation(column).add(new MathLine(this.shape.formatTerm(column, f)));
        setCell(column, f);
        endCalculation(column);
    }

    /**
     * Solves one of SideA, SideB or SegmentX for the isosceles case from the other two. Any other
     * property throws a NullPointerException at the ordinal calls below.
     */
    public void solveIsoscelesSide1(QuadrilateralProperty property) {
        QuadrilateralProperty property3;
        QuadrilateralProperty property4;
        if (this.kind2 != TriangleKind.Isosceles || !(this.shape instanceof TrapezoidFormulas)) {
            return;
        }
        TrapezoidFormulas shape3 = (TrapezoidFormulas) this.shape;
        switch (property) {
            case SideA:
                property3 = QuadrilateralProperty.SideB;
                property4 = QuadrilateralProperty.SegmentX;
                break;
            case SideB:
                property3 = QuadrilateralProperty.SideA;
                property4 = QuadrilateralProperty.SegmentX;
                break;
            case SegmentX:
                property3 = QuadrilateralProperty.SideA;
                property4 = QuadrilateralProperty.SideB;
                break;
            default:
                property3 = null;
                property4 = null;
                break;
        }
        MathNode sideX = getCellValue(property3.ordinal());
        MathNode valueY = getCellValue(property4.ordinal());
        if (sideX == null || valueY == null) {
            return;
        }
        int column = property.ordinal();
        beginCalculation(column);
        getCalculation(column).add(new MathLine(shape3.sideFormulaFor(column)));
        calculateInputs(column, new int[]{property3.ordinal(), property4.ordinal()});
        getCalculation(column).add(new MathLine(shape3.sideFormulaWith(column, sideX, valueY)));
        // result starts as the same object as f, so the terms added to f below also land in
        // result. Only the SegmentX branch wraps it in a new product.
        CompositeExpression f = new CompositeExpression(sideX.clone(), CompositeExpression.Operator.Addition);
        MathNode result = f;
        // SideA = b + 2x, SideB = a − 2x, SegmentX = (a − b)/2. For example, a = 10, b = 4 gives x
        // = 3, and back again 4 + 2·3 = 10.
        if (property == QuadrilateralProperty.SideA) {
            MathNode y2 = CompositeExpression.multiply(valueY, new FractionExpression(2L));
            f.add(y2);
        } else if (property == QuadrilateralProperty.SideB) {
            MathNode y3 = CompositeExpression.multiply(valueY, new FractionExpression(-2L));
            f.add(y3);
        } else {
            MathNode z2 = CompositeExpression.multiply(valueY, new FractionExpression(-1L));
            f.add(z2);
            result = CompositeExpression.multiply(result, new FractionExpression(1L, 2L));
        }
        result.reset();
        getCalculation(column).add(new MathLine(this.shape.formatTerm(column, result)));
        setCell(column, result);
        endCalculation(column);
    }

    /**
     * Solves the side given by getSideOne() from the perimeter, the area and one known side by
     * building a quadratic. It only runs for the right kind with a Trapezoid shape.
     */
    public void solveRightTrapezoid() {
        if (this.kind2 != TriangleKind.Right || !(this.shape instanceof Trapezoid)) {
            return;
        }
        Trapezoid shape3 = (Trapezoid) this.shape;
        QuadrilateralProperty modeProperty = shape3.getKnownSide();
        MathNode valueSide3 = getCellValue(modeProperty.ordinal());
        if (this.inputValue == null || this.initialValueAlt == null || valueSide3 == null) {
            return;
        }
        int column = getSideOne().ordinal();
        beginCalculation(column);
        getCalculation(column).add(new MathLine(shape3.perimeterFormula()));
        calculateInputs(column, new int[]{QuadrilateralProperty.Perimeter.ordinal(), QuadrilateralProperty.Area.ordinal(), modeProperty.ordinal()});
        // A symbolic h, aliased to the height column of the argument table, is used so the
        // displayed line reads P = 2A/h + h + known side before any number is substituted.
        Symbol sy = new Symbol("h");
        sy.setAliases(this.argumentTable.indexOf(shape3.getHeightSide().ordinal()));
        CompositeExpression product = new CompositeExpression(CompositeExpression.multiply(this.initialValueAlt, new FractionExpression(2L)), CompositeExpression.Operator.Division);
        product.add(sy.clone());
        CompositeExpression sum = new CompositeExpression(product, CompositeExpression.Operator.Addition);
        sum.add(sy.clone());
        sum.add(valueSide3.clone());
        sum.simplifyShallow();
        getCalculation(column).add(new MathLine(this.shape.nthValue(this.inputValue.toStrings(), sum)));
        QuadraticFunction result = createSegmentResult(column, this.inputValue, this.initialValueAlt, valueSide3);
        getCalculation(column).add(result.buildZeroEquation());
        appendList(column, result.getPart(EquationVariable.Discriminant.ordinal(), true), 0);
        appendList(column, result.getPart(EquationVariable.DiscriminantSquareRoot.ordinal(), true), 0);
        // keep a positive root that is shorter than the known side
        MathNode valid = null;
        // Each discriminant case prints different parts of the quadratic. Only the last branch
        // checks a root against the known side; the positive-discriminant branch keeps root 1
        // whenever it is above zero.
        if (result.isDiscriminantNegative()) {
            appendList(column, result.getPart(EquationVariable.Root1.ordinal(), true), 0);
        } else if (result.isDiscriminantPositive()) {
            appendList(column, result.getPart(EquationVariable.Root0.ordinal(), true), 0);
            if (result.getRoot1().getValue() > 0.0d) {
                valid = result.getRoot1();
            }
        } else {
            appendList(column, result.getPart(EquationVariable.Root1.ordinal(), true), 0);
            appendList(column, result.getPart(EquationVariable.Root2.ordinal(), true), 0);
            double r1 = result.getRoot1().getValue();
            if (r1 > 0.0d && MathUtils.less(r1, valueSide3.getValue())) {
                valid = result.getRoot1();
            } else {
                double r2 = result.getRoot2().getValue();
                if (r2 > 0.0d && MathUtils.less(r2, valueSide3.getValue())) {
                    valid = result.getRoot2();
                }
            }
        }
        // If no root qualifies, the cell is left unset and the calculation is closed with only the
        // intermediate steps shown.
        if (valid != null) {
            setCell(column, valid);
            getCalculation(column).add(new MathLine(this.shape.formatTerm(column, valid), 0, 0, FontStyle.NormalBold));
        }
        endCalculation(column);
    }

    /**
     * Isosceles leg from the area, height and perimeter: the fraction 2A/h is squared, added to P,
     * and the sum is halved.
     */
    public void solveIsoscelesSideC() {
        if (this.kind2 != TriangleKind.Isosceles || !(this.shape instanceof TrapezoidFormulas)) {
            return;
        }
        TrapezoidFormulas shape3 = (TrapezoidFormulas) this.shape;
        if (this.initialValueAlt == null || this.height == null || this.inputValue == null) {
            return;
        }
        int column = QuadrilateralProperty.SideC.ordinal();
        beginCalculation(column);
        getCalculation(column).add(new MathLine(shape3.sideCFormula(column)));
        calculateInputs(column, new int[]{QuadrilateralProperty.Area.ordinal(), QuadrilateralProperty.Height.ordinal(), QuadrilateralProperty.Perimeter.ordinal()});
        getCalculation(column).add(new MathLine(shape3.sideCFormulaWith(this.inputValue, this.initialValueAlt, this.height)));
        // For example, A = 20, h = 4 gives 2A/h = 10, which is squared to 100 before being added
        // to the perimeter.
        CompositeExpression fraction = new CompositeExpression(CompositeExpression.multiply(this.initialValueAlt, new FractionExpression(2L)), CompositeExpression.Operator.Division);
        fraction.add(this.height.clone());
        fraction.reset();
        MathNode product = CompositeExpression.square(fraction);
        MathNode sum = CompositeExpression.sum(this.inputValue, product);
        MathNode f4 = CompositeExpression.multiply(sum, new FractionExpression(1L, 2L));
        getCalculation(column).add(new MathLine(this.shape.formatTerm(column, f4)));
        setCell(column, f4);
        endCalculation(column);
    }

    /**
     * Solves SideA, SideB, SegmentX or SegmentY of a right trapezoid from two values. For SideA
     * and SideB, the Alpha variant of the shape picks SegmentY and any other variant picks
     * SegmentX. Other properties throw a NullPointerException at the ordinal calls below.
     */
    public void solveRightSide(QuadrilateralProperty property) {
        QuadrilateralProperty property2;
        QuadrilateralProperty property3;
        if (this.kind2 != TriangleKind.Right || !(this.shape instanceof Trapezoid)) {
            return;
        }
        Trapezoid shape3 = (Trapezoid) this.shape;
        switch (property) {
            case SideA:
                property2 = QuadrilateralProperty.SideB;
                if (shape3.getVariant() == QuadrilateralProperty.Alpha) {
                    property3 = QuadrilateralProperty.SegmentY;
                } else {
                    property3 = QuadrilateralProperty.SegmentX;
                }
                break;
            case SideB:
                property2 = QuadrilateralProperty.SideA;
                if (shape3.getVariant() == QuadrilateralProperty.Alpha) {
                    property3 = QuadrilateralProperty.SegmentY;
                } else {
                    property3 = QuadrilateralProperty.SegmentX;
                }
                break;
            case SegmentX:
                property2 = QuadrilateralProperty.SideA;
                property3 = QuadrilateralProperty.SideB;
                break;
            case SegmentY:
                property2 = QuadrilateralProperty.SideA;
                property3 = QuadrilateralProperty.SideB;
                break;
            default:
                property2 = null;
                property3 = null;
                break;
        }
        MathNode valueA = getCellValue(property2.ordinal());
        MathNode valueB = getCellValue(property3.ordinal());
        if (valueA == null || valueB == null) {
            return;
        }
        int column = property.ordinal();
        beginCalculation(column);
        getCalculation(column).add(new MathLine(shape3.relationFor(column)));
        calculateInputs(column, new int[]{property2.ordinal(), property3.ordinal()});
        getCalculation(column).add(new MathLine(shape3.buildRelation(column, valueA, valueB)));
        // SideA = other base + segment; every other target is the first value minus the second.
        // For example, b = 4 and a segment of 3 give a = 7.
        CompositeExpression f = new CompositeExpression(valueA.clone(), CompositeExpression.Operator.Addition);
        if (property == QuadrilateralProperty.SideA) {
            f.add(valueB.clone());
        } else {
            MathNode y2 = CompositeExpression.multiply(valueB, new FractionExpression(-1L));
            f.add(y2);
        }
        f.reset();
        getCalculation(column).add(new MathLine(this.shape.formatTerm(column, f)));
        setCell(column, f);
        endCalculation(column);
    }

    /**
     * Clears the field behind every column listed as an output before the base reset, so a
     * previously derived value is not taken as an input on the next solve. outputIds must be an
     * ArrayList, or the cast throws.
     */
    @Override
    public void resetSheets() {
        Iterator<Integer> it = ((ArrayList<Integer>) this.outputIds).iterator();
        while (it.hasNext()) {
            int id = it.next().intValue();
            QuadrilateralProperty p = QuadrilateralProperty.values()[id];
            switch (p) {
                case SideA:
                    this.sideA = null;
                    break;
                case SideB:
                    this.sideB = null;
                    break;
                case SideC:
                    this.sideC = null;
                    break;
                case SideD:
                    this.sideD = null;
                    break;
                case Diagonal1:
                    this.diagonal1 = null;
                    break;
                case Diagonal2:
                    this.diagonal2 = null;
                    break;
                case Area:
                    this.initialValueAlt = null;
                    break;
                case Perimeter:
                    this.inputValue = null;
                    break;
                case Alpha:
                    this.alpha = null;
                    break;
                case Beta:
                    this.beta = null;
                    break;
                case Height:
                    this.height = null;
                    break;
                case SegmentX:
                    this.segmentX = null;
                    break;
                case SegmentY:
                    this.segmentY = null;
                    break;
                default:
                    break;
            }
        }
        super.resetSheets();
    }

    public TrapezoidSolver(FigureType trapezoidType) {
        this.trapezoidType = trapezoidType;
        ArgumentTable table = null;
        switch (trapezoidType) {
            case Trapezoid:
                table = TrapezoidFormulas2.createVariables();
                break;
            case RightTrapezoid:
                table = Trapezoid.buildTable(QuadrilateralProperty.Alpha, true);
                break;
            case IsoscelesTrapezoid:
                table = TrapezoidFormulas.buildTable(true);
                break;
            default:
                table = null;
                break;
        }
        setShape(table);
        this.names = createMap(trapezoidType);
    }

    public TrapezoidSolver(FigureType trapezoidType, ArgumentTable table) {
        this(trapezoidType, table, createMap(trapezoidType));
    }

    /**
     * The names map is taken as given; the two-argument constructor builds it from the figure
     * type.
     */
    public TrapezoidSolver(FigureType trapezoidType, ArgumentTable table, LinkedHashMap names) {
        this.trapezoidType = trapezoidType;
        setShape(table);
        this.names = names;
    }

    @Override
    public String getTitle() {
        // The strings are message keys passed to Messages.translate. Any type other than the right
        // and isosceles ones falls back to the plain trapezoid title.
        if (this.trapezoidType == FigureType.RightTrapezoid) {
            return Messages.translate("Trapez prostok\u0105tny");
        }
        if (this.trapezoidType == FigureType.IsoscelesTrapezoid) {
            return Messages.translate("Trapez r\u00f3wnoramienny");
        }
        return Messages.translate("Trapez");
    }

    /**
     * Selects the right-angled or isosceles solving paths; methods for one kind return at once for
     * the other.
     */
    private enum TriangleKind {
        Right,
        Isosceles
    }
}
