package app.triangle2;

import app.formula.Diagnostics;
import geometry.EquationSolver;
import app.math.units.Hint;
import app.math.units.HintFactory;
import app.math.units.TheoremKind;
import java.util.ArrayList;
import java.util.Arrays;
import math.CompositeExpression;
import math.Fraction;
import math.FractionExpression;
import math.LineList;
import math.MathLine;
import math.MathNode;
import math.Range;

// Solves sides, segment x and diagonal angles of a trapezoid and records the
// calculation lines and formula sheet entries for each result.
public class TrapezoidSolver extends AbstractFormula {

    private enum TriangleKind {Right, Isosceles}

    private TrapezoidFormulas2 shape;
    private TrapezoidFormulas2 alternativeShape;
    private TriangleFormulas2 altCalculator2;
    private TriangleKind kind2;
    private TriangleSolver2 diagonalSolverAlpha;
    private TriangleSolver2 diagonalSolverBeta;
    private QuadrilateralProperty currentSide;
    private MathNode sideA;
    private MathNode sideB;
    private MathNode sideC;
    private MathNode sideD;
    private MathNode height;
    private MathNode segmentX;
    private ShapeType trapezoidType;


    /**
     * Derives segment x from all four sides by writing the height twice, once through triangle Q
     * at alpha and once through triangle R, and equating the two expressions. Does nothing unless
     * sideA, sideB, sideC and sideD are all set.
     */
    public void solveScalene() {

        if (this.sideA == null ||
                this.sideB == null || this.sideC == null ||
                this.sideD == null) {
            return;
        } else {

            int targetIndex = QuadrilateralProperty.SegmentX.ordinal();
            this.beginCalculation(targetIndex);

            // triangle Q lies at angle alpha
            TriangleFormulas2 shapeFormulasAlpha =
                    this.buildSolutionFor(QuadrilateralProperty.Alpha);

            // hint for triangle Q
            int hintKindQ = this.adjustResult(ProblemType.TrapezoidRightTriangleHeightAndSideC).ordinal();
            ArrayList<Integer> indicesQIncognita = new ArrayList<>(
                    Arrays.asList(
                            resolveIndex(QuadrilateralProperty.SegmentX.ordinal()),
                            resolveIndex(QuadrilateralProperty.SideC.ordinal())));
            ArrayList<Integer> indicesQSource = new ArrayList<>(
                    Arrays.asList(resolveIndex(QuadrilateralProperty.Height.ordinal())));
            Hint hintQ = HintFactory.createDefaultHint(
                    hintKindQ, indicesQIncognita, indicesQSource, TheoremKind.PythagoreanTheorem);
            // The hint for triangle Q goes in at position 0, so it heads the calculation list
            // ahead of the given sides listed next.
            this.getCalculations(targetIndex).insertItem(0, new MathLine(hintQ));

            // list the given sides
            int[] calculationOrder_shape = {
                    QuadrilateralProperty.SideA.ordinal(),
                    QuadrilateralProperty.SideB.ordinal(),
                    QuadrilateralProperty.SideC.ordinal(),
                    QuadrilateralProperty.SideD.ordinal()};
            this.calculateInputs(targetIndex, calculationOrder_shape);

            // height expressed through triangle Q
            MathLine oppositeLegPiQLine = new MathLine(
                     this.createFormatState(
                             shapeFormulasAlpha.legProjectionDefault(this.findSideIndex(
                                     QuadrilateralProperty.Alpha, QuadrilateralProperty.Height)),
                             shapeFormulasAlpha.getModel()));
            this.getCalculations(targetIndex).addItem(oppositeLegPiQLine);

            // The line just added is also copied into the formula sheet; this relies on addItem
            // appending at the end of the list.
            this.getFormulaSheet(targetIndex).addItem(
                    this.getCalculations(targetIndex).getItem(
                            this.getCalculations(targetIndex).size() -1));

            // hint for triangle R
            int hintKindR = this.adjustResult(ProblemType.TrapezoidRightTriangleHeightAndSideDAndSegmentX).ordinal();
            ArrayList<Integer> indicesRIncognita = new ArrayList<>(
                    Arrays.asList(
                            resolveIndex(QuadrilateralProperty.SegmentX.ordinal()),
                            resolveIndex(QuadrilateralProperty.SideA.ordinal()),
                            resolveIndex(QuadrilateralProperty.SideB.ordinal()),
                            resolveIndex(QuadrilateralProperty.SideD.ordinal())));
            ArrayList<Integer> indicesRSource = new ArrayList<>(
                    Arrays.asList(resolveIndex(QuadrilateralProperty.Height.ordinal())));
            Hint hintR = HintFactory.createDefaultHint(
                    hintKindR, indicesRIncognita, indicesRSource, TheoremKind.PythagoreanTheorem);
            // Inserting at size() appends the hint for triangle R after the height line for
            // triangle Q, keeping the two triangles in order.
            this.getCalculations(targetIndex).insertItem(this.getCalculations(targetIndex).size(),  new MathLine(hintR));

            TriangleFormulas2 shapeFormulasBeta = this.buildSideBSolution();

            // height expressed through triangle R
            MathLine oppositeLegPiRLine = new MathLine(
                    this.createFormatState(
                            shapeFormulasBeta.legProjectionDefault(this.findHeightIndex(QuadrilateralProperty.Height)),
                             shapeFormulasBeta.getModel()));
            this.getCalculations(targetIndex).addItem(oppositeLegPiRLine);

            this.getFormulaSheet(targetIndex).addItem(
                    this.getCalculations(targetIndex).getItem(
                            this.getCalculations(targetIndex).size() -1));

            // Both height expressions are negated and passed to the solver, and their initial
            // right sides are then equated in the next line.
            EquationSolver trigQ = EquationSolver.fromSystem(
                    shapeFormulasAlpha.legProjectionDefault(this.findSideIndex(
                            QuadrilateralProperty.Alpha, QuadrilateralProperty.Height)).negate(),
                    shapeFormulasAlpha);
            EquationSolver trigR = EquationSolver.fromSystem(
                    shapeFormulasBeta.legProjectionDefault(this.findHeightIndex(QuadrilateralProperty.Height)).negate(),
                    shapeFormulasBeta);

            // equate both height expressions
            this.getCalculations(targetIndex).addItem(
                    new MathLine(shape.appendValue(
                            trigQ.getInitialRight().toStrings(),
                            trigR.getInitialRight())));

            // general formula for segment x
            this.getCalculations(targetIndex).addItem(
                new MathLine(this.shape.segmentXDefaultSides()));

            this.getFormulaSheet(targetIndex).addItem(
                    this.getCalculations(targetIndex).getItem(
                            this.getCalculations(targetIndex).size() -1));


            // substitute values in formula
            this.getCalculations(targetIndex).addItem(
                    new MathLine(this.shape.segmentXFromSides(
                            this.sideA, this.sideB, this.sideC, this.sideD)));

            // x = ((a - b)^2 + c^2 - d^2) / (2 * (a - b))
            MathNode difference = CompositeExpression.sum(
                    this.sideA,
                    CompositeExpression.product(this.sideB, new FractionExpression(-1L)));
            // The exponent is a Fraction, not a FractionExpression like the factors.
            MathNode term1 = CompositeExpression.power(difference, new Fraction(2L));
            CompositeExpression ratio = new CompositeExpression(
                    term1, CompositeExpression.Operator.Addition);

            // Numerator becomes (a - b)^2 + c^2 - d^2; with a=10, b=4, c=5, d=5 it is 36 + 25 - 25
            // = 36.
            ratio.addTerm(
                    CompositeExpression.power(this.sideC, new Fraction(2L)));

            ratio.addTerm(
                    CompositeExpression.product(
                            CompositeExpression.power(this.sideD, new Fraction(2L)),
                            new FractionExpression(-1L)));
            ratio.reset();

            // Division node whose divisor is added next, so x = 36 / (2 * 6) = 3 for the example
            // values.
            CompositeExpression ratio2 = new CompositeExpression(
                    ratio, CompositeExpression.Operator.Division);
            // segmentX is assigned before the divisor is added; it refers to the same object, so
            // the later addTerm still lands in the stored value.
            this.segmentX = ratio2;

            ratio2.addTerm(
                    CompositeExpression.product(difference, new FractionExpression(2L)));

            // Reset runs only after the divisor is added so the full quotient is normalised, not
            // the numerator alone.
            this.segmentX.reset();

            this.getCalculations(targetIndex).addItem(
                    new MathLine(shape.formatTerm(targetIndex, this.segmentX)));

            this.endCalculation(targetIndex);
        }
    }

    public void setSideA(MathNode sideA) {
        MathNode oldValue = this.sideA;
        this.sideA = sideA;
        this.updateValue(
                QuadrilateralProperty.SideA.ordinal(),
                this.sideA,
                oldValue);
    }

    /**
     * Computes base b of an isosceles trapezoid from perimeter, leg c and segment x. Returns
     * without output unless the kind is isosceles, the formulas object is a TrapezoidFormulas, and
     * perimeter, x and c are all set.
     */
    public void solveIsoscelesSideB() {
        if (this.kind2 != TriangleKind.Isosceles ||
                ((shape instanceof TrapezoidFormulas) == false)) {
            return;
        }
        TrapezoidFormulas shapeFormulas = (TrapezoidFormulas) this.shape;
        if (this.inputValue == null || this.segmentX == null ||
                this.sideC == null) {
            return;
        }

        int targetIndex = QuadrilateralProperty.SideB.ordinal();
        this.beginCalculation(targetIndex);

        // sideB = (perimeter - 2 * sideC - 2 * x) / 2
        this.getCalculations(targetIndex).addItem(
                new MathLine(shapeFormulas.sideBFormula()));

        // list the given values
        int[] calculationOrder_shapeBeta = {
                QuadrilateralProperty.SideC.ordinal(),
                QuadrilateralProperty.SegmentX.ordinal(),
                QuadrilateralProperty.Perimeter.ordinal()
        };
        this.calculateInputs(targetIndex, calculationOrder_shapeBeta);

        // append initial result formula
        this.getCalculations(targetIndex).addItem(
                new MathLine(shapeFormulas.sideBFormulaWith(this.inputValue, this.sideC, this.segmentX)));

        // The perimeter is cloned so the sum built here does not change the stored input node.
        CompositeExpression operation1 = new CompositeExpression(
                this.inputValue.clone(),
                CompositeExpression.Operator.Addition);
        operation1.addTerm(CompositeExpression.product(this.sideC, new FractionExpression(-2L)));
        operation1.addTerm(CompositeExpression.product(this.segmentX, new FractionExpression(-2L)));

        // halve the result
        MathNode ratio = CompositeExpression.product(
                operation1, new FractionExpression(1L, 2L));
        this.getCalculations(targetIndex).addItem(new MathLine(shape.formatTerm(targetIndex, ratio)));
        // Unlike the other solvers, this result is stored without a reset.
        this.setCell(targetIndex, ratio);


        this.endCalculation(targetIndex);
    }

    public void setSideB(MathNode sideB) {
        MathNode oldValue = this.sideB;
        this.sideB = sideB;
        this.updateValue(
                QuadrilateralProperty.SideB.ordinal(),
                this.sideB,
                oldValue);
    }

    /**
     * Computes one side as perimeter minus the other three. Only SideA to SideD are meaningful;
     * any other kind leaves the three helper kinds null, and the ordinal() calls below then throw
     * a NullPointerException.
     */
    public void solveFromSide(QuadrilateralProperty sideKind) {

        QuadrilateralProperty sideKind1 = null;
        QuadrilateralProperty sideKind2 = null;
        QuadrilateralProperty sideKind3 = null;

        switch (sideKind) {
            default:
                break;

            case SideA:
                sideKind1 = QuadrilateralProperty.SideB;
                sideKind2 = QuadrilateralProperty.SideC;
                sideKind3 = QuadrilateralProperty.SideD;
                break;

            case SideB:
                sideKind1 = QuadrilateralProperty.SideA;
                sideKind2 = QuadrilateralProperty.SideC;
                sideKind3 = QuadrilateralProperty.SideD;
                break;

            case SideC:
                sideKind1 = QuadrilateralProperty.SideA;
                sideKind2 = QuadrilateralProperty.SideB;
                sideKind3 = QuadrilateralProperty.SideD;
                break;

            case SideD:
                sideKind1 = QuadrilateralProperty.SideA;
                sideKind2 = QuadrilateralProperty.SideB;
                sideKind3 = QuadrilateralProperty.SideC;
                break;
        }

        MathNode value1 = this.getCellValue(sideKind1.ordinal());
        MathNode value2 = this.getCellValue(sideKind2.ordinal());
        MathNode value3 = this.getCellValue(sideKind3.ordinal());

        // Returns without starting a calculation when the perimeter or any of the three other
        // sides is missing.
        if (this.inputValue == null || value1 == null ||
                value2 == null || value3 == null) {
            return;
        }

        int targetIndex = sideKind.ordinal();
        this.beginCalculation(targetIndex);

        // side = perimeter - the other three sides
        this.getCalculations(targetIndex).addItem(
                new MathLine(shape.sideFromSidesDefault(targetIndex)));

        // list the given values
        int[] calculationOrder_shapeBeta = {
                sideKind1.ordinal(),
                sideKind2.ordinal(),
                sideKind3.ordinal(),
                QuadrilateralProperty.Perimeter.ordinal()
        };
        this.calculateInputs(targetIndex, calculationOrder_shapeBeta);

        // append initial result formula
        this.getCalculations(targetIndex).addItem(
                new MathLine(shape.sideFromSides(
                targetIndex, this.inputValue, value1, value2, value3)));

        // Example: perimeter 30 with sides 10, 4, 5 gives 30 - 10 - 4 - 5 = 11.
        CompositeExpression result = new CompositeExpression(
                inputValue.clone(),
                CompositeExpression.Operator.Addition);

        result.addTerm(CompositeExpression.product(
                value1, new FractionExpression(-1L)));

        result.addTerm(CompositeExpression.product(
                value2, new FractionExpression(-1L)));

        result.addTerm(CompositeExpression.product(
                value3, new FractionExpression(-1L)));
        result.reset();

        this.getCalculations(targetIndex).addItem(
                new MathLine(this.shape.formatTerm(targetIndex, result)));

        this.setCell(targetIndex, result);
        this.endCalculation(targetIndex);
    }

    public void setSideC(MathNode sideC) {
        MathNode oldValue = this.sideC;
        this.sideC = sideC;
        this.updateValue(
                QuadrilateralProperty.SideC.ordinal(),
                this.sideC,
                oldValue);
    }

    /**
     * Computes one side of an isosceles trapezoid from the perimeter and two other sides; for a
     * base the second value is a leg counted twice, for a leg the two values are the bases. As in
     * solveFromSide, a kind outside SideA to SideD leads to a NullPointerException.
     */
    public void solveIsoscelesSide(QuadrilateralProperty sideKind) {
        if (this.kind2 != TriangleKind.Isosceles ||
                ((shape instanceof TrapezoidFormulas) == false)) {
            return;
        }
        TrapezoidFormulas shapeFormulas = (TrapezoidFormulas) this.shape;

        QuadrilateralProperty sideKind1 = null;
        QuadrilateralProperty sideKind2 = null;

        switch (sideKind) {
            default:
                break;

            case SideA:
                sideKind1 = QuadrilateralProperty.SideB;
                sideKind2 = QuadrilateralProperty.SideC;
                break;

            case SideB:
                sideKind1 = QuadrilateralProperty.SideA;
                sideKind2 = QuadrilateralProperty.SideC;
                break;

            case SideC:
                sideKind1 = QuadrilateralProperty.SideA;
                sideKind2 = QuadrilateralProperty.SideB;
                break;

            case SideD:
                sideKind1 = QuadrilateralProperty.SideA;
                sideKind2 = QuadrilateralProperty.SideB;
                break;
        }

        MathNode value1 = this.getCellValue(sideKind1.ordinal());
        MathNode value2 = this.getCellValue(sideKind2.ordinal());

        if (this.inputValue == null || value1 == null ||
                value2 == null) {
            return;
        }

        int targetIndex = sideKind.ordinal();
        this.beginCalculation(targetIndex);

        // append solution formula
        this.getCalculations(targetIndex).addItem(
                new MathLine(shapeFormulas.sideFromSidesDefault(targetIndex)));

        // list the given values
        int[] calculationOrder_shapeBeta = {
                sideKind1.ordinal(),
                sideKind2.ordinal(),
                QuadrilateralProperty.Perimeter.ordinal()
        };
        this.calculateInputs(targetIndex, calculationOrder_shapeBeta);

        // append initial result formula
        this.getCalculations(targetIndex).addItem(
                new MathLine(shapeFormulas.otherSideFormulaWith(targetIndex, this.inputValue, value1, value2)));

        CompositeExpression result = new CompositeExpression(
                inputValue.clone(),
                CompositeExpression.Operator.Addition);
        result.addTerm(CompositeExpression.product(
                value1, new FractionExpression(-1L)));

        MathNode sumSides;
        // Legs c and d are equal, so either one is half of what the bases leave; perimeter 30 with
        // bases 10 and 4 gives (30 - 10 - 4) / 2 = 8.
        if (sideKind == QuadrilateralProperty.SideC ||
                sideKind == QuadrilateralProperty.SideD) {
            // leg = (perimeter - sideA - sideB) / 2
            result.addTerm(CompositeExpression.product(
                    value2, new FractionExpression(-1L)));

            sumSides = CompositeExpression.product(
                    result, new FractionExpression(1L, 2L));
        } else {
            // base = perimeter - other base - 2 * leg
            result.addTerm(CompositeExpression.product(
                    value2, new FractionExpression(-2L)));

            sumSides = result;
            // Only the base branch resets the sum; the leg branch wraps it in a product without
            // one.
            result.reset();
        }

        this.getCalculations(targetIndex).addItem(
                new MathLine(this.shape.formatTerm(targetIndex, sumSides)));

        this.setCell(targetIndex, sumSides);
        this.endCalculation(targetIndex);
    }

    public void setSideD(MathNode sideD) {
        MathNode oldValue = this.sideD;
        this.sideD = sideD;
        this.updateValue(
                QuadrilateralProperty.SideD.ordinal(),
                this.sideD,
                oldValue);
    }

    /**
     * Computes one base from area, height and the other base. Any kind other than SideA uses SideA
     * as the other base.
     */
    public void solveHeight(QuadrilateralProperty sideKind) {

        // the other base
        QuadrilateralProperty sideKind1 = QuadrilateralProperty.SideA;
        if (sideKind == QuadrilateralProperty.SideA) {
            sideKind1 = QuadrilateralProperty.SideB;
        }
        MathNode value1 = this.getCellValue(sideKind1.ordinal());

        // Here outputValue holds the area; nothing is written unless area, the other base and the
        // height are set.
        if (this.outputValue == null || value1 == null ||
                this.height == null) {
            return;
        }

        int targetIndex = sideKind.ordinal();
        this.beginCalculation(targetIndex);

        // base = 2 * area / height - other base
        this.getCalculations(targetIndex).addItem(
                new MathLine(shape.oppositeSideFormulaDefault(targetIndex)));

        // list the given values
        int[] calculationOrder_shapeBeta = {
                sideKind1.ordinal(),
                QuadrilateralProperty.Height.ordinal(),
                QuadrilateralProperty.Area.ordinal()
        };
        this.calculateInputs(targetIndex, calculationOrder_shapeBeta);

        // append initial result formula
        this.getCalculations(targetIndex).addItem(
                new MathLine(shape.oppositeSideFormula(
                targetIndex, this.outputValue, this.height, value1)));

        // Example: area 42, height 6, other base 10 gives 2 * 42 / 6 - 10 = 4.
        CompositeExpression oppositeSideNumerator = new CompositeExpression(
               CompositeExpression.product(
                outputValue, new FractionExpression(2L)),
               CompositeExpression.Operator.Division);

        // The height is cloned before it becomes the divisor so the stored height node is not
        // taken into this expression.
        MathNode heightClone = this.height.clone();
        oppositeSideNumerator.addTerm(heightClone);
        oppositeSideNumerator.reset();

        MathNode oppositeSide = CompositeExpression.sum(
                oppositeSideNumerator,
                CompositeExpression.product(
                        value1, new FractionExpression(-1L)));

        this.getCalculations(targetIndex).addItem(
                new MathLine(shape.formatTerm(targetIndex, oppositeSide)));

        this.setCell(targetIndex, oppositeSide);
        this.endCalculation(targetIndex);
    }

    public void setCurrentSide(QuadrilateralProperty side) {
        this.currentSide = side;
    }

    /**
     * Solves a diagonal quantity through the triangle bounded by that diagonal: incognita1 Alpha
     * uses triangle Q, Beta uses triangle R, and any other value does nothing. Trapezoid angles
     * alpha and beta enter the triangle as 180 minus the angle.
     */
    public void solveDiagonal(QuadrilateralProperty tiPart,
                              QuadrilateralProperty incognita1,
                              QuadrilateralProperty sideFront,
                              QuadrilateralProperty sidePivot1,
                              QuadrilateralProperty sidePivot2) {

        int targetIndex = tiPart.ordinal();
        MathNode segmentX = this.getCellValue(sideFront.ordinal());

        // The supplement is built before the null check below, so a missing angle becomes 180 plus
        // the negation of null inside the sum rather than null.
        if (sideFront == QuadrilateralProperty.Alpha ||
                sideFront == QuadrilateralProperty.Beta) {
            // the triangle uses the supplement of the trapezoid angle
            segmentX = CompositeExpression.sum(new FractionExpression(180L),
                    CompositeExpression.negative(segmentX));
            segmentX.setEditable(true);
        }

        MathNode parameter1 = this.getCellValue(sidePivot1.ordinal());

        if (sidePivot1 == QuadrilateralProperty.Alpha ||
                sidePivot1 == QuadrilateralProperty.Beta) {
            // the triangle uses the supplement of the trapezoid angle
            parameter1 = CompositeExpression.sum(new FractionExpression(180L),
                    CompositeExpression.negative(parameter1));
            parameter1.setEditable(true);
        }

        MathNode parameter3 = this.getCellValue(sidePivot2.ordinal());

        if (sidePivot2 == QuadrilateralProperty.Alpha ||
                sidePivot2 == QuadrilateralProperty.Beta) {
            // the triangle uses the supplement of the trapezoid angle
            parameter3 = CompositeExpression.sum(new FractionExpression(180L),
                    CompositeExpression.negative(parameter3));
            parameter3.setEditable(true);
        }

        ProblemType problemType_trigonometry = null;

        // Returns before building the triangle if any of the three given values is missing.
        if (incognita1 == QuadrilateralProperty.Alpha) {
            if (segmentX == null || parameter1 == null ||
                    parameter3 == null) {
                return;
            }

            // Only the plain and isosceles types get a hint here; other types leave the problem
            // type null and no hint is inserted.
            if (this.trapezoidType == ShapeType.Trapezoid) {
                problemType_trigonometry = ProblemType.TrapezoidTriangleDiagonal1AndSidesBAndC;
            } else if (this.trapezoidType == ShapeType.IsoscelesTrapezoid) {
                problemType_trigonometry = ProblemType.IsoscelesTrapezoidTriangleDiagonal1AndSidesBAndC;
            }

            // solve the triangle formed by the first diagonal
            this.buildTriangleQ();
            TriangleProperty triangleTarget = this.mapRightSide(tiPart);
            this.diagonalSolverAlpha.setCurrentProperty(triangleTarget);

            // recalculate only once all parameters are set
            this.diagonalSolverAlpha.setAutoRecalc(false);
            this.diagonalSolverAlpha.evaluate(
                    this.mapRightSide(sideFront).ordinal(), segmentX);
            this.diagonalSolverAlpha.evaluate(
                    this.mapRightSide(sidePivot1).ordinal(), parameter1);
            this.diagonalSolverAlpha.setAutoRecalc(true);
            this.diagonalSolverAlpha.evaluate(
                    this.mapRightSide(sidePivot2).ordinal(), parameter3);

            // Stops without beginning a calculation when the triangle cannot deliver the target
            // value.
            if (this.diagonalSolverAlpha.getCellValue(triangleTarget.ordinal()) ==
                    null) {
                return;
            }

            this.beginCalculation(targetIndex);

            // take over the triangle's formula sheet and calculations
            this.diagonalSolverAlpha.expandLists(triangleTarget.ordinal());
            this.appendPart(targetIndex,
                    this.diagonalSolverAlpha.getFormulaSheet(
                            triangleTarget.ordinal()));

            // Given values and the hint are added only when the triangle produced more than one
            // calculation line.
            if (this.diagonalSolverAlpha.getCalculations(
                    triangleTarget.ordinal()).size() > 1) {
                int[] calculationOrder_left = {
                        sideFront.ordinal(),
                        sidePivot1.ordinal(),
                        sidePivot2.ordinal()};
                this.calculateInputs(targetIndex, calculationOrder_left);

                if (problemType_trigonometry != null) {
                    problemType_trigonometry = this.adjustResult(problemType_trigonometry);

                    ArrayList<Integer> trapezoidTrigIncognitaIndices = new ArrayList<>(
                            Arrays.asList(
                                    resolveIndex(sideFront.ordinal()),
                                    resolveIndex(sidePivot1.ordinal()),
                                    resolveIndex(sidePivot2.ordinal())));
                    int k = problemType_trigonometry.ordinal();

                    ArrayList<Integer> trapezoidTrigSourceIndices = new ArrayList<>(
                            Arrays.asList(
                                    resolveIndex(targetIndex)));
                    Hint trapezoidHintTD = HintFactory.createDefaultHint(
                            k, trapezoidTrigIncognitaIndices, trapezoidTrigSourceIndices, TheoremKind.CosineTheorem);
                    // The hint is inserted at position 0, so it comes before the given values just
                    // listed.
                    this.getCalculations(targetIndex).insertItem(0, new MathLine(trapezoidHintTD));
                }

                LineList oldList = this.diagonalSolverAlpha.getCalculations(
                        triangleTarget.ordinal());
                // The triangle's calculation lines follow the given values and the hint.
                this.appendList(targetIndex, oldList, 0);
            }

            MathNode result = this.diagonalSolverAlpha.getCellValue(triangleTarget.ordinal());
            // The target index is compared against a TriangleProperty ordinal, not a
            // QuadrilateralProperty one; only then is the result turned back into a trapezoid
            // angle as 180 minus it, e.g. 180 - 110 = 70.
            if (targetIndex == TriangleProperty.Alpha.ordinal()) {
                // 180 - triangle angle
                result = CompositeExpression.sum(new FractionExpression(180L),
                        CompositeExpression.negative(result));
                result.setEditable(true);
            }
            this.setCell(targetIndex, result);

            this.getCalculations(targetIndex).addItem(
                    new MathLine(this.shape.formatTerm(targetIndex, result)));

            this.endCalculation(targetIndex);
        } else if (incognita1 == QuadrilateralProperty.Beta) {
            if (segmentX == null || parameter1 == null ||
                    parameter3 == null) {
                return;
            }

            // Only the plain and right trapezoid types get a hint here; the isosceles type has
            // none in this branch.
            if (this.trapezoidType == ShapeType.Trapezoid) {
                problemType_trigonometry = ProblemType.TrapezoidTriangleDiagonal2AndSidesBAndD;
            } else if (this.trapezoidType == ShapeType.RightTrapezoid) {
                problemType_trigonometry = ProblemType.RightTrapezoidTriangleDiagonal2AndSidesBAndC;
            }

            // solve the triangle formed by the second diagonal
            this.buildTriangleR();
            TriangleProperty triangleTarget = this.mapDiagonalSide(tiPart);
            this.diagonalSolverBeta.setCurrentProperty(triangleTarget);

            // recalculate only once all parameters are set
            this.diagonalSolverBeta.setAutoRecalc(false);
            this.diagonalSolverBeta.evaluate(
                    this.mapDiagonalSide(sideFront).ordinal(), segmentX);
            this.diagonalSolverBeta.evaluate(
                    this.mapDiagonalSide(sidePivot1).ordinal(), parameter1);
            this.diagonalSolverBeta.setAutoRecalc(true);
            this.diagonalSolverBeta.evaluate(
                    this.mapDiagonalSide(sidePivot2).ordinal(), parameter3);

            if (this.diagonalSolverBeta.getCellValue(triangleTarget.ordinal()) ==
                    null) {
                return;
            }

            this.beginCalculation(targetIndex);

            // take over the triangle's formula sheet and calculations
            this.diagonalSolverBeta.expandLists(triangleTarget.ordinal());
            this.appendPart(targetIndex,
                    this.diagonalSolverBeta.getFormulaSheet(
                            triangleTarget.ordinal()));

            if (this.diagonalSolverBeta.getCalculations(
                    triangleTarget.ordinal()).size() > 1) {
                int[] calculationOrder_left = {
                        sideFront.ordinal(),
                        sidePivot1.ordinal(),
                        sidePivot2.ordinal()};
                this.calculateInputs(targetIndex, calculationOrder_left);

                if (problemType_trigonometry != null) {
                    problemType_trigonometry = this.adjustResult(problemType_trigonometry);

                    ArrayList<Integer> trapezoidTrigIncognitaIndices = new ArrayList<>(
                            Arrays.asList(
                                    resolveIndex(sideFront.ordinal()),
                                    resolveIndex(sidePivot1.ordinal()),
                                    resolveIndex(sidePivot2.ordinal())));
                    int k = problemType_trigonometry.ordinal();

                    ArrayList<Integer> trapezoidTrigSourceIndices = new ArrayList<>(
                            Arrays.asList(
                                    resolveIndex(targetIndex)));
                    Hint trapezoidHintTB = HintFactory.createDefaultHint(
                            k, trapezoidTrigIncognitaIndices, trapezoidTrigSourceIndices, TheoremKind.CosineTheorem);
                    this.getCalculations(targetIndex).insertItem(0, new MathLine(trapezoidHintTB));
                }

                LineList oldList = this.diagonalSolverBeta.getCalculations(
                        triangleTarget.ordinal());
                this.appendList(targetIndex, oldList, 0);
            }

            MathNode result = this.diagonalSolverBeta.getCellValue(triangleTarget.ordinal());
            // As in the alpha branch, the comparison uses a TriangleProperty ordinal before taking
            // 180 minus the triangle angle.
            if (targetIndex == TriangleProperty.Beta.ordinal()) {
                // 180 - triangle angle
                result = CompositeExpression.sum(new FractionExpression(180L),
                        CompositeExpression.negative(result));
                result.setEditable(true);
            }
            this.setCell(targetIndex, result);

            this.getCalculations(targetIndex).addItem(
                    new MathLine(this.shape.formatTerm(targetIndex, result)));

            this.endCalculation(targetIndex);
        }
    }

    /**
     * Delegates to applyConstraint with the flag set to true.
     */
    protected Diagnostics applyDefaultConstraint(int index, MathNode node, Range range) {
        return this.applyConstraint(index, node, range, true);
    }

}
