package app.triangle2;

import geometry.EquationSolver;
import app.math.units.Hint;
import app.math.units.HintFactory;
import app.math.units.TheoremKind;
import math.CompositeExpression;
import math.Fraction;
import math.FractionExpression;
import math.MathLine;
import math.MathNode;
import math.TrigFunction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class TrapezoidSolver extends AbstractFormula {
    private TriangleKind kind2;
    private MathNode sideA;
    private MathNode sideB;
    private MathNode sideC;
    private MathNode sideD;
    private MathNode segmentX;
    private MathNode segmentY;
    private MathNode diagonal1;
    private MathNode diagonal2;
    private MathNode alpha;
    private MathNode beta;
    private MathNode height;
    private TrapezoidFormulas shape;
    private TriangleSolver2 diag2SideBTriangle;
    private TriangleSolver2 diag1SideBTriangle;
    private TriangleSolver2 diag2SideATriangle;
    private TrapezoidFormulas altCalculator;
    private LinkedHashMap cache;

    private enum TriangleKind {
        Right,
        Isosceles
    }

    /**
     * The map is stored by reference, not copied.
     */
    public void setResults(LinkedHashMap map) {
        this.cache = map;
    }

    /**
     * Runs only for an isosceles shape once area, height and leg c are known. Otherwise nothing is
     * recorded.
     */
    public void solveIsoscelesHeight() {
        if (kind2 == TriangleKind.Isosceles && shape instanceof IsoscelesTrapezoidFormulas && outputValue != null && height != null && sideC != null) {
            IsoscelesTrapezoidFormulas calc = (IsoscelesTrapezoidFormulas) shape;
            QuadrilateralProperty output = QuadrilateralProperty.Perimeter;
            int idx = output.ordinal();
            beginCalculation(idx);

            getCalculations(idx).addItem(new MathLine(calc.perimeterFormula()));
            calculateInputs(idx, new int[]{QuadrilateralProperty.Area.ordinal(), QuadrilateralProperty.Height.ordinal(), QuadrilateralProperty.SideC.ordinal(), QuadrilateralProperty.SideD.ordinal()});
            getCalculations(idx).addItem(new MathLine(calc.perimeterFormulaWith(outputValue, height, sideC)));

            // P = 2S / h + 2c
            CompositeExpression expr = new CompositeExpression(CompositeExpression.multiply(outputValue, new FractionExpression(2L)), CompositeExpression.Operator.Division);
            // A clone of height goes into the expression, so the stored height node itself is not
            // placed in the tree.
            expr.addTerm(height.clone());
            expr.reset();
            inputValue = CompositeExpression.sum(expr, CompositeExpression.multiply(new FractionExpression(2L), sideC));
            getCalculations(idx).addItem(new MathLine(shape.formulaLines(idx, inputValue)));

            endCalculation(idx);
        }
    }

    /**
     * The previous value is passed along so updateValue can compare the old and new diagonal.
     */
    public void setDiagonal1(MathNode d1) {
        MathNode before = diagonal1;
        diagonal1 = d1;
        updateValue(QuadrilateralProperty.Diagonal1.ordinal(), diagonal1, before);
    }

    /**
     * Runs only when area, height and both legs are present. It uses the general trapezoid
     * formulas.
     */
    public void solveHeightFromSides() {
        if (outputValue != null && height != null && sideC != null && sideD != null) {
            QuadrilateralProperty output = QuadrilateralProperty.Perimeter;
            int idx = output.ordinal();
            beginCalculation(idx);

            getCalculations(idx).addItem(new MathLine(shape.perimeterFromAreaHeightDefault()));
            calculateInputs(idx, new int[]{QuadrilateralProperty.Area.ordinal(), QuadrilateralProperty.Height.ordinal(), QuadrilateralProperty.SideC.ordinal(), QuadrilateralProperty.SideD.ordinal()});
            getCalculations(idx).addItem(new MathLine(shape.perimeterFromAreaHeightAndSides(outputValue, height, sideC, sideD)));

            // P = 2S / h + c + d
            CompositeExpression expr = new CompositeExpression(CompositeExpression.multiply(outputValue, new FractionExpression(2L)), CompositeExpression.Operator.Division);
            expr.addTerm(height.clone());
            expr.reset();
            inputValue = CompositeExpression.addTerms(expr, sideC, sideD);
            getCalculations(idx).addItem(new MathLine(shape.formulaLines(idx, inputValue)));

            endCalculation(idx);
        }
    }

    public void setDiagonal2(MathNode d2) {
        MathNode before = diagonal2;
        diagonal2 = d2;
        updateValue(QuadrilateralProperty.Diagonal2.ordinal(), diagonal2, before);
    }

    /**
     * Perimeter is the plain sum of the four sides. For example, 10 + 4 + 5 + 5 = 24.
     */
    public void solveQuadrilateral() {
        if (sideA != null && sideB != null && sideC != null && sideD != null) {
            QuadrilateralProperty output = QuadrilateralProperty.Perimeter;
            int idx = output.ordinal();
            beginCalculation(idx);

            getCalculations(idx).addItem(new MathLine(shape.perimeterFromSidesDefault()));
            calculateInputs(idx, new int[]{QuadrilateralProperty.SideA.ordinal(), QuadrilateralProperty.SideB.ordinal(), QuadrilateralProperty.SideC.ordinal(), QuadrilateralProperty.SideD.ordinal()});
            getCalculations(idx).addItem(new MathLine(shape.perimeterFromSides(sideA, sideB, sideC, sideD)));

            inputValue = CompositeExpression.sum(CompositeExpression.sum(sideA, sideB), CompositeExpression.sum(sideC, sideD));
            getCalculations(idx).addItem(new MathLine(shape.formulaLines(idx, inputValue)));

            endCalculation(idx);
        }
    }

    /**
     * The isosceles perimeter is a + b + 2c, since both legs equal c. For example, 10 + 4 + 2·5 =
     * 24.
     */
    public void solveIsoscelesTriangle() {
        if (kind2 == TriangleKind.Isosceles && shape instanceof IsoscelesTrapezoidFormulas && sideA != null && sideB != null && sideC != null) {
            IsoscelesTrapezoidFormulas calc = (IsoscelesTrapezoidFormulas) shape;
            QuadrilateralProperty output = QuadrilateralProperty.Perimeter;
            int idx = output.ordinal();
            beginCalculation(idx);

            getCalculations(idx).addItem(new MathLine(calc.perimeterFromSidesFormula()));
            calculateInputs(idx, new int[]{QuadrilateralProperty.SideA.ordinal(), QuadrilateralProperty.SideB.ordinal(), QuadrilateralProperty.SideC.ordinal()});
            getCalculations(idx).addItem(new MathLine(calc.sideAFormulaWith(sideA, sideB, sideC)));

            inputValue = CompositeExpression.sum(CompositeExpression.sum(sideA, sideB), CompositeExpression.multiply(sideC, new FractionExpression(2L)));
            getCalculations(idx).addItem(new MathLine(shape.formulaLines(idx, inputValue)));

            endCalculation(idx);
        }
    }

    /**
     * The previous height is passed to updateValue together with the new one.
     */
    public void setHeight(MathNode h) {
        MathNode before = height;
        height = h;
        updateValue(QuadrilateralProperty.Height.ordinal(), height, before);
    }

    /**
     * Needs both bases and both base angles. Otherwise no SegmentX step is opened.
     */
    public void solveSegmentX() {
        if (sideA != null && sideB != null && alpha != null && beta != null) {
            QuadrilateralProperty output = QuadrilateralProperty.SegmentX;
            int idx = output.ordinal();
            beginCalculation(idx);
            TriangleFormulas2 aEngine = buildSolutionFor(QuadrilateralProperty.Alpha);
            ProblemType hintProblem = adjustResult(ProblemType.TrapezoidRightTriangleHeightAndSideC);
            Hint hint = HintFactory.createDefaultHint(hintProblem.ordinal(),
                    new ArrayList(Arrays.asList(resolveIndex(QuadrilateralProperty.SegmentX.ordinal()), resolveIndex(QuadrilateralProperty.Alpha.ordinal()))),
                    new ArrayList(Arrays.asList(resolveIndex(QuadrilateralProperty.Height.ordinal()))),
                    TheoremKind.TrigonometricFunction);
            // The first hint goes to the top of the step list, ahead of the input lines.
            getCalculations(idx).insertItem(0, new MathLine(hint));

            calculateInputs(idx, new int[]{QuadrilateralProperty.SideA.ordinal(), QuadrilateralProperty.SideB.ordinal(), QuadrilateralProperty.Alpha.ordinal(), QuadrilateralProperty.Beta.ordinal()});

            getCalculations(idx).addItem(new MathLine(resolveDependencies(aEngine.legProjection(findSideIndex(QuadrilateralProperty.Alpha, QuadrilateralProperty.Height), TrigFunction.TrigKind.Tg), aEngine.getModel())));

            // The step just added is also copied to the formula sheet, taken as the last item of
            // the calculation list.
            getFormulaSheet(idx).addItem(getCalculations(idx).getItem(getCalculations(idx).size() - 1));


            ProblemType hintProblem1 = adjustResult(ProblemType.TrapezoidRightTriangleHeightAndSideDAndSegmentX);
            Hint hint1 = HintFactory.createDefaultHint(hintProblem1.ordinal(),
                    new ArrayList(Arrays.asList(resolveIndex(QuadrilateralProperty.SegmentX.ordinal()), resolveIndex(QuadrilateralProperty.SideA.ordinal()), resolveIndex(QuadrilateralProperty.SideB.ordinal()), resolveIndex(QuadrilateralProperty.Beta.ordinal()))),
                    new ArrayList(Arrays.asList(resolveIndex(QuadrilateralProperty.Height.ordinal()))),
                    TheoremKind.TrigonometricFunction);
            // Appended after the alpha-triangle line so the beta-triangle hint introduces its own
            // relation.
            getCalculations(idx).insertItem(getCalculations(idx).size(), new MathLine(hint1));

            TriangleFormulas2 bEngine = buildSideBSolution();
            getCalculations(idx).addItem(new MathLine(resolveDependencies(bEngine.legProjection(findHeightIndex(QuadrilateralProperty.Height), TrigFunction.TrigKind.Tg), bEngine.getModel())));

            getFormulaSheet(idx).addItem(getCalculations(idx).getItem(getCalculations(idx).size() - 1));

            // The two leg projections are rebuilt here as equation systems. Their right-hand sides
            // are shown side by side to justify equating the two heights.
            EquationSolver solverA = EquationSolver.fromSystem(aEngine.legProjection(findSideIndex(QuadrilateralProperty.Alpha, QuadrilateralProperty.Height), TrigFunction.TrigKind.Tg).getLines(), aEngine);
            EquationSolver solverB = EquationSolver.fromSystem(bEngine.legProjection(findHeightIndex(QuadrilateralProperty.Height), TrigFunction.TrigKind.Tg).getLines(), bEngine);
            getCalculations(idx).addItem(new MathLine(shape.equationLines(solverA.getInitialRight().toStrings(), solverB.getInitialRight())));


            getCalculations(idx).addItem(new MathLine(shape.getDefaultHint()));

            getFormulaSheet(idx).addItem(getCalculations(idx).getItem(getCalculations(idx).size() - 1));

            getCalculations(idx).addItem(new MathLine(shape.segmentXFromAngles(sideA, sideB, alpha, beta)));

            // x = (a - b) * tg(beta) / (tg(alpha) + tg(beta))
            MathNode differenceAB = CompositeExpression.sum(sideA, CompositeExpression.multiply(sideB, new FractionExpression(-1L)));
            // Alpha and beta are held in degrees, so both pass through degreesToRadians before the
            // tangent is built.
            CompositeExpression alphaRad = TrigFunction.degreesToRadians(alpha);
            TrigFunction cotgA = new TrigFunction(TrigFunction.TrigKind.Tg, alphaRad);
            CompositeExpression betaRad = TrigFunction.degreesToRadians(beta);
            TrigFunction cotgB = new TrigFunction(TrigFunction.TrigKind.Tg, betaRad);
            MathNode numerator1 = CompositeExpression.multiply(differenceAB, cotgB);

            segmentX = new CompositeExpression(numerator1, CompositeExpression.Operator.Division);
            ((CompositeExpression) segmentX).addTerm(CompositeExpression.sum(cotgA, cotgB));
            ((CompositeExpression) segmentX).reset();

            getCalculations(idx).addItem(new MathLine(shape.formulaLines(idx, segmentX)));

            endCalculation(idx);
        }
    }

    /**
     * Setting segmentX here records the change through updateValue. The solve methods assign the
     * field directly.
     */
    public void setSegmentX(MathNode x) {
        MathNode before = segmentX;
        segmentX = x;
        updateValue(QuadrilateralProperty.SegmentX.ordinal(), segmentX, before);
    }

    public void solveSegmentFromSide(QuadrilateralProperty segment) {
        if (kind2 == TriangleKind.Isosceles && shape instanceof IsoscelesTrapezoidFormulas) {
            IsoscelesTrapezoidFormulas helper = (IsoscelesTrapezoidFormulas) shape;
            boolean hasInputs = false;
            MathNode reference;
            // Any segment other than SideA is taken as side B for the reference base.
            if (segment == QuadrilateralProperty.SideA) {
                reference = sideA;
            } else {
                reference = sideB;
            }

            if (reference != null && sideC != null && diagonal1 != null) {
                hasInputs = true;
            }

            // Without the chosen base, sideC and diagonal1, the method returns before
            // beginCalculation, so no step is opened for SegmentX.
            if (!hasInputs) {
                return;
            }
            QuadrilateralProperty output = QuadrilateralProperty.SegmentX;
            int idx = output.ordinal();
            beginCalculation(idx);
            TriangleFormulas2 diag2Engine = buildSolutionFor(QuadrilateralProperty.Beta);
            TriangleFormulas2 heightEngine = null;
            ProblemType formulaSelection = null;
            ProblemType hintId = null;
            // Only SideA and SideB select a height triangle and hint ids. The height steps below
            // depend on heightEngine being set here.
            if (segment == QuadrilateralProperty.SideA) {
                buildSideATriangle();
                heightEngine = (TriangleFormulas2) diag2SideATriangle.getSolver();
                formulaSelection = ProblemType.IsoscelesTrapezoidRightTriangleHeightAndSideC;
                hintId = ProblemType.IsoscelesTrapezoidRightTriangleDiagonal1AndHeightAndSideA;
            } else if (segment == QuadrilateralProperty.SideB) {
                buildSideBTriangle();
                heightEngine = (TriangleFormulas2) diag1SideBTriangle.getSolver();
                formulaSelection = ProblemType.IsoscelesTrapezoidRightTriangleHeightAndSideC;
                hintId = ProblemType.IsoscelesTrapezoidRightTriangleDiagonal1AndHeightAndSideB;
            }

            if (formulaSelection != null) {
                Hint hint = HintFactory.createDefaultHint(adjustResult(formulaSelection).ordinal(),
                        new ArrayList(Arrays.asList(resolveIndex(QuadrilateralProperty.SegmentX.ordinal()), resolveIndex(QuadrilateralProperty.SideC.ordinal()))),
                        new ArrayList(Arrays.asList(resolveIndex(QuadrilateralProperty.Height.ordinal()))),
                        TheoremKind.PythagoreanTheorem);
                // The hint is inserted at index 0 so it heads the step list, before the input
                // lines that calculateInputs adds next.
                getCalculations(idx).insertItem(0, new MathLine(hint));
            }

            calculateInputs(idx, new int[]{segment.ordinal(), QuadrilateralProperty.SideC.ordinal(), QuadrilateralProperty.Diagonal1.ordinal()});

            getCalculations(idx).addItem(new MathLine(resolveDependencies(diag2Engine.legProjectionDefault(findSideIndex(QuadrilateralProperty.Beta, QuadrilateralProperty.Height)), diag2Engine.getModel())));
            // The formula sheet reuses the last calculation line, so it must be read right after
            // that line is added.
            getFormulaSheet(idx).addItem(getCalculations(idx).getItem(getCalculations(idx).size() - 1));

            if (hintId != null) {
                Hint hint = HintFactory.createDefaultHint(adjustResult(hintId).ordinal(),
                        new ArrayList(Arrays.asList(resolveIndex(QuadrilateralProperty.SegmentX.ordinal()), resolveIndex(QuadrilateralProperty.Diagonal1.ordinal()), resolveIndex(segment.ordinal()))),
                        new ArrayList(Arrays.asList(resolveIndex(QuadrilateralProperty.Height.ordinal()))),
                        TheoremKind.PythagoreanTheorem);
                // Inserting at size() appends, so this second hint follows the first triangle's
                // lines.
                getCalculations(idx).insertItem(getCalculations(idx).size(), new MathLine(hint));
            }

            getCalculations(idx).addItem(new MathLine(resolveDependencies(heightEngine.legProjectionDefault(TriangleProperty.SideA.ordinal()), heightEngine.getModel())));
            getFormulaSheet(idx).addItem(getCalculations(idx).getItem(getCalculations(idx).size() - 1));

            EquationSolver solverDiag2 = EquationSolver.fromSystem(diag2Engine.legProjectionDefault(findSideIndex(QuadrilateralProperty.Beta, QuadrilateralProperty.Height)).getLines(), diag2Engine);
            EquationSolver solverDiag1 = EquationSolver.fromSystem(heightEngine.legProjectionDefault(TriangleProperty.SideA.ordinal()).getLines(), heightEngine);
            getCalculations(idx).addItem(new MathLine(shape.equationLines(solverDiag2.getInitialRight().toStrings(), solverDiag1.getInitialRight())));

            getCalculations(idx).addItem(new MathLine(helper.segmentXFormula(segment.ordinal())));
            getFormulaSheet(idx).addItem(getCalculations(idx).getItem(getCalculations(idx).size() - 1));

            getCalculations(idx).addItem(new MathLine(helper.segmentXFormulaWith(segment.ordinal(), reference, sideC, diagonal1)));

            // side A: x = (a² + c² - d1²) / (2a); side B: x = (d1² - c² - b²) / (2b)
            MathNode sideNode;
            if (segment == QuadrilateralProperty.SideA) {
                sideNode = new CompositeExpression(CompositeExpression.square(sideA, new Fraction(2L)), CompositeExpression.Operator.Addition);
                ((CompositeExpression) sideNode).addTerm(CompositeExpression.square(sideC, new Fraction(2L)));
                ((CompositeExpression) sideNode).addTerm(CompositeExpression.multiply(CompositeExpression.square(diagonal1, new Fraction(2L)), new FractionExpression(-1L)));
                ((CompositeExpression) sideNode).reset();
            } else {
                sideNode = new CompositeExpression(CompositeExpression.square(diagonal1, new Fraction(2L)), CompositeExpression.Operator.Addition);
                ((CompositeExpression) sideNode).addTerm(CompositeExpression.multiply(CompositeExpression.square(sideC, new Fraction(2L)), new FractionExpression(-1L)));
                ((CompositeExpression) sideNode).addTerm(CompositeExpression.multiply(CompositeExpression.square(sideB, new Fraction(2L)), new FractionExpression(-1L)));
                ((CompositeExpression) sideNode).reset();
            }

            // The divisor is 2 times the base chosen by segment, so this base must be nonzero.
            segmentX = new CompositeExpression(sideNode, CompositeExpression.Operator.Division);
            ((CompositeExpression) segmentX).addTerm(CompositeExpression.multiply(reference, new FractionExpression(2L)));
            ((CompositeExpression) segmentX).reset();
            getCalculations(idx).addItem(new MathLine(shape.formulaLines(idx, segmentX)));

            endCalculation(idx);
        }
    }

    public void setSegmentY(MathNode y) {
        MathNode before = segmentY;
        segmentY = y;
        updateValue(QuadrilateralProperty.SegmentY.ordinal(), segmentY, before);
    }

}
