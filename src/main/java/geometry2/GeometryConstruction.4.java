package geometry2;

import app.formula.FontStyle;
import app.formula.Relation;
import geometry.Equation;
import geometry.EquationSolver;
import geometry.LineGeometrySolver;
import geometry.LinearForm;

import math.CompositeExpression;
import math.ExprTags;
import math.ExprUtils;
import math.FractionExpression;
import math.LineList;
import math.LineType;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.SolutionSet;
import math.Symbol;
import math.TextFormatter;
import math.TextValue;
import math.TrigFunction;

import i18n.Messages;

import java.util.ArrayList;

public class GeometryConstruction extends LineGeometrySolver {
    private ElementType selectedElement;
    private Equation lineAC;
    private MathNode pointAX;
    private MathNode pointAY;
    private MathNode midpointX;
    private MathNode midpointY;
    private MathNode pointCX;
    private MathNode pointCY;
    private final GeometryFormulas figureFactory;

    /**
     * Writes the solution for the acute angle between two lines and stores the
     * angle (or "no solution" for distinct parallel lines) at the target cell.
     */
    public void writeAngleBetweenLines(ElementType cell, ElementType aIndex, ElementType bIndex) {
        Equation aFig = findFigureByIndex(aIndex.ordinal());
        Equation bFig = findFigureByIndex(bIndex.ordinal());
        // If either line is missing or not valid, nothing is written and no calculation is
        // started.
        if (!CollinearityChecker.isValid(aFig) || !CollinearityChecker.isValid(bFig)) {
            return;
        }
        int index = cell.ordinal();
        beginCalculation(index);
        LineList Lout = this.getLines(index);
        int complementIndex = figureFactory.getComplement(aIndex.ordinal());
        int bComplementIndex = figureFactory.getComplement(bIndex.ordinal());

        // Analyze first equation
        Equation aCopy = new Equation(aFig.getLhs().clone(), aFig.getRhs().clone(),
                aFig.getOperator());
        MathNode aExpr = CompositeExpression.difference(aCopy.getLhs(), aCopy.getRhs());
        boolean aHasY = ExprUtils.containsVariable(aExpr, "y");
        boolean aHasX = ExprUtils.containsVariable(aExpr, "x");
        // The flag picks the variable to solve for: x when the line has no y, and y otherwise. The
        // solved form is then y = ax + b or x = c.
        EquationSolver aSolver = EquationSolver.createPair(aCopy.getLhs(), aCopy.getRhs(),
                !aHasY);
        ArrayList<LineList> aOut1 = aSolver.buildSolution();
        Equation aSolved = new Equation(
                new Symbol(aSolver.getVariables().getChildren(),
                aSolver.getVariables().isHidden()),
                aSolver.getSimplified(), Relation.Equal);

        // Analyze second equation
        Equation bCopy = new Equation(bFig.getLhs().clone(), bFig.getRhs().clone(),
                bFig.getOperator());
        MathNode bExpr = CompositeExpression.difference(bCopy.getLhs(), bCopy.getRhs());
        boolean bHasY = ExprUtils.containsVariable(bExpr, "y");
        boolean bHasX = ExprUtils.containsVariable(bExpr, "x");
        EquationSolver bSolver = EquationSolver.createPair(bCopy.getLhs(), bCopy.getRhs(),
                !bHasY);
        ArrayList<LineList> bOut1 = bSolver.buildSolution();
        Equation bSolved = new Equation(
                new Symbol(bSolver.getVariables().getChildren(),
                bSolver.getVariables().isHidden()),
                bSolver.getSimplified(), Relation.Equal);

        LinearForm aInfo = null;
        // A line without y has no slope form, so aInfo stays null. Later code reads it only on
        // branches where aHasY holds.
        if (aHasY) {
            aInfo = new LinearForm(aSolved.getRhs().clone(), new Symbol("x"));
            // A missing x coefficient means the solved form is y = const, so the slope is set to 0
            // explicitly. This lets the comparisons and the formulas that follow always see a
            // number.
            if (aInfo.getCoefficient() == null) {
                aInfo.setCoefficient(new FractionExpression(0L));
            }
        }

        LinearForm bInfo = null;
        if (bHasY) {
            bInfo = new LinearForm(bSolved.getRhs().clone(), new Symbol("x"));
            if (bInfo.getCoefficient() == null) {
                bInfo.setCoefficient(new FractionExpression(0L));
            }
        }

        boolean isSameDirection = true;
        boolean isPerpendicular = false;
        // Direction classification. A line without y is vertical (x = c) and one without x is
        // horizontal (y = c). If no line has y, or no line has x, both lines share a direction and
        // isSameDirection stays true.
        if ((aHasY || bHasY) && (aHasX || bHasX)) {
            isSameDirection = false;
            // This condition fails only when one line is vertical and the other horizontal (for
            // example a has x only and b has y only), which is the right-angle case handled by the
            // else.
            if ((aHasY || bHasX) && (aHasX || bHasY)) {
                // Slopes are compared only when both lines have both variables. If they are
                // parallel, the slopes are equal; if they are perpendicular, the product of the
                // slopes is -1. A mix of one vertical line with one sloped line falls through as
                // neither.
                if (aHasX && aHasY && bHasX && bHasY) {
                    if (aInfo.getCoefficient() != null && bInfo.getCoefficient() != null) {
                        if (MathUtils.nearlyEquals(aInfo.getCoefficient().getValue(),
                                bInfo.getCoefficient().getValue())) {
                            isSameDirection = true;
                        } else if (MathUtils.nearlyEquals(aInfo.getCoefficient().getValue()
                                * bInfo.getCoefficient().getValue(), -1.0)) {
                            isPerpendicular = true;
                        }
                    }
                }
            } else {
                isPerpendicular = true;
            }
        }

        // Parallel, coincident and perpendicular cases end here with an early return. Only
        // crossing lines at other angles reach the tangent formulas.
        if (isSameDirection || isPerpendicular) {
            calculateInputs(index, new int[]{aIndex.ordinal(), bIndex.ordinal()});
            // The first item of each solution is relabelled with the line's name, and its last
            // item is fixed, before it is appended to the output.
            aOut1.get(1).getItem(0).setAltLabel(names.get(aIndex.ordinal()));
            aOut1.get(1).peekLast().setFixed(true);
            Lout.appendList(aOut1.get(1));
            bOut1.get(1).getItem(0).setAltLabel(names.get(bIndex.ordinal()));
            bOut1.get(1).peekLast().setFixed(true);
            Lout.appendList(bOut1.get(1));
            if (isSameDirection) {
                FractionExpression angleVal;
                TextValue info;
                // Both lines have slopes: compare their free terms
                if ((aHasY || bHasY) && (aHasX || bHasX)) {
                    MathNode aConst = aInfo.getConstantTerm() != null
                            ? aInfo.getConstantTerm().clone() : new FractionExpression(0L);
                    MathNode bConst = bInfo.getConstantTerm() != null
                            ? bInfo.getConstantTerm().clone() : new FractionExpression(0L);
                    if (!MathUtils.nearlyEquals(aConst.getValue(), bConst.getValue())) {
                        String name = names.get(complementIndex);
                        Lout.addItem(new MathLine(figureFactory.buildValue(complementIndex,
                                aInfo.getCoefficient()), name));
                        String name2 = names.get(bComplementIndex);
                        Lout.addItem(new MathLine(figureFactory.buildValue(bComplementIndex,
                                bInfo.getCoefficient()), name2));
                        TextValue reason = new TextFormatter().format(Messages.get("Proste %s i %s są "
                                + "równoległe, ponieważ ich współczynniki kierunkowe spełniają zależność"),
                                this.labels.getName(aIndex.ordinal()),
                                this.labels.getName(bIndex.ordinal()));
                        Lout.addItem(new MathLine(figureFactory.buildParallelCondition(complementIndex,
                                bComplementIndex), reason));
                        info = new TextFormatter().format(Messages.get("Proste %s i %s są równoległe, więc się nie przecinają"),
                                this.labels.getName(aIndex.ordinal()),
                                this.labels.getName(bIndex.ordinal()));
                        angleVal = null;
                    } else {
                        info = new TextFormatter().format(Messages.get("Proste %s i %s sie pokrywają, więc kąt między nimi wynosi 0"),
                                this.labels.getName(aIndex.ordinal()), this.labels.getName(bIndex.ordinal()));
                        angleVal = new FractionExpression(0L);
                        angleVal.setEditable(true);
                    }
                } else {
                    // Both lines are vertical or both are horizontal: compare their constants
                    if (!MathUtils.nearlyEquals(aSolved.getRhs().getValue(), bSolved.getRhs().getValue())) {
                        info = new TextFormatter().format(Messages.get("Proste %s i %s są równoległe, więc się nie przecinają"),
                                this.labels.getName(aIndex.ordinal()),
                                this.labels.getName(bIndex.ordinal()));
                        angleVal = null;
                    } else {
                        info = new TextFormatter().format(Messages.get("Proste %s i %s sie pokrywają, więc kąt między nimi wynosi 0"),
                                this.labels.getName(aIndex.ordinal()), this.labels.getName(bIndex.ordinal()));
                        angleVal = new FractionExpression(0L);
                        angleVal.setEditable(true);
                    }
                }
                if (angleVal != null) {
                    Lout.addItem(new MathLine(figureFactory.buildValue(index,
                            angleVal), 0, 0, FontStyle.NormalBold, -1, info, null, true,
                            LineType.Result));
                    setCell(index, angleVal);
                } else {
                    // With distinct parallel lines, no angle exists. The cell gets a no-solution
                    // symbol and is marked as such instead of holding a number.
                    setCell(index, new Symbol("0s", new String[]{Messages.get("Brak rozwiązań")}));
                    markNoSolution(index);
                    SolutionSet solutionSet = SolutionSet.getInstance();
                    Lout.addItem(new MathLine(solutionSet.emptySet(this.labels.getValue(index)),
                            0, 0, FontStyle.NormalBold, -1, info, null, true,
                            LineType.Result));
                }
            } else if (isPerpendicular) {
                TextValue info;
                // The slope relation is shown only when both lines have slopes. For the
                // vertical–horizontal pair, only the conclusion is written.
                if ((aHasY || bHasX) && (aHasX || bHasY)) {
                    String name = names.get(complementIndex);
                    Lout.addItem(new MathLine(figureFactory.buildValue(complementIndex,
                            aInfo.getCoefficient()), name));
                    String name2 = names.get(bComplementIndex);
                    Lout.addItem(new MathLine(figureFactory.buildValue(bComplementIndex,
                            bInfo.getCoefficient()), name2));
                    Symbol a = new Symbol("a", this.labels.getValue(complementIndex));
                    Symbol b = new Symbol("b", this.labels.getValue(bComplementIndex));
                    TextValue reason = new TextFormatter().format(Messages.get("Proste %s i %s są prostopadłe, ponieważ ich współczynniki kierunkowe spełniają zależność"),
                            this.labels.getName(aIndex.ordinal()), this.labels.getName(bIndex.ordinal()));
                    // Displays the perpendicularity condition a·b = -1 using the labels of the
                    // slope cells.
                    MathNode product = CompositeExpression.product(a, b);
                    Lout.addItem(new MathLine(figureFactory.buildScaled(product.toStrings(),
                            new FractionExpression(-1L)), reason));
                    info = new TextFormatter().format(Messages.get("Proste %s i %s są prostopadłe, więc przecinają się pod kątem prostym"),
                            this.labels.getName(aIndex.ordinal()), this.labels.getName(bIndex.ordinal()));
                } else {
                    info = new TextFormatter().format(Messages.get("Proste %s i %s są prostopadłe, więc przecinają się pod kątem prostym"),
                            this.labels.getName(aIndex.ordinal()), this.labels.getName(bIndex.ordinal()));
                }
                FractionExpression angleVal = new FractionExpression(90L);
                angleVal.setEditable(true);
                Lout.addItem(new MathLine(figureFactory.buildValue(index,
                        angleVal), 0, 0, FontStyle.NormalBold, -1, info, null, true,
                        LineType.Result));
                setCell(index, angleVal);
            }
            endCalculation(index);
            return;
        }

        // Lines are neither parallel nor perpendicular
        if (aHasY && bHasY) {
            Symbol b1 = new Symbol("b");
            b1.setAliases(new String[]{"b", ExprTags.subStart, "1", ExprTags.subEnd});
            Symbol a1 = new Symbol("a");
            a1.setAliases(new String[]{"a", ExprTags.subStart, "1", ExprTags.subEnd});
            Symbol b2 = new Symbol("b");
            b2.setAliases(new String[]{"b", ExprTags.subStart, "2", ExprTags.subEnd});
            Symbol a2 = new Symbol("a");
            a2.setAliases(new String[]{"a", ExprTags.subStart, "2", ExprTags.subEnd});
            Symbol xs = new Symbol("x");
            xs.setAliases(new String[]{"x"});
            Symbol ys = new Symbol("y");
            ys.setAliases(new String[]{"y"});
            String[] str1 = figureFactory.buildLinearCombinationWithSubstitution(
                    aIndex.ordinal(), ElementType.PointZ.ordinal(),
                    a1, b1, xs, ys).toStrings();
            String[] str2 = figureFactory.buildLinearCombinationWithSubstitution(
                    bIndex.ordinal(), ElementType.PointZ.ordinal(),
                    a2, b2, xs, ys).toStrings();
            TextValue info = new TextFormatter().format(Messages.get("Jeżeli proste %s i %s nie"
                    + " są prostopadłe, to tangens kąta ostrego %s między prostymi wyznaczamy"
                    + " ze wzoru"), str1, str2, labels.getName(index));
            setExplanation(index, info);
            Lout.addItem(new MathLine(figureFactory.buildFormula(index, complementIndex,
                    bComplementIndex)));
            calculateInputs(index, new int[]{aIndex.ordinal(), bIndex.ordinal()});
            aOut1.get(1).getItem(0).setAltLabel(names.get(aIndex.ordinal()));
            aOut1.get(1).peekLast().setFixed(true);
            Lout.appendList(aOut1.get(1));
            String name = names.get(complementIndex);
            Lout.addItem(new MathLine(figureFactory.buildValue(complementIndex,
                    aInfo.getCoefficient()), name));
            bOut1.get(1).getItem(0).setAltLabel(names.get(bIndex.ordinal()));
            bOut1.get(1).peekLast().setFixed(true);
            Lout.appendList(bOut1.get(1));
            String name2 = names.get(bComplementIndex);
            Lout.addItem(new MathLine(figureFactory.buildValue(bComplementIndex,
                    bInfo.getCoefficient()), name2));
            Lout.addItem(new MathLine(figureFactory.buildFormulaWithCoefficients(index,
                    complementIndex, bComplementIndex,
                    aInfo.getCoefficient(), bInfo.getCoefficient())));

            // Builds (a1 - a2) / (1 + a1·a2). The 1 + a1·a2 term is never 0 here, because that
            // case was classified as perpendicular above.
            MathNode tg = new CompositeExpression(
                    CompositeExpression.difference(aInfo.getCoefficient(),
                            bInfo.getCoefficient()),
                    CompositeExpression.Operator.Division);
            ((CompositeExpression) tg).setDenominator(CompositeExpression.sum(
                    new FractionExpression(1L),
                    CompositeExpression.product(aInfo.getCoefficient(), bInfo.getCoefficient())));
            TrigFunction trigFunction1 = new TrigFunction(TrigFunction.TrigKind.Tg,
                    new Symbol("a", this.labels.getValue(index)));
            Lout.addItem(new MathLine(figureFactory.buildEquality(
                    trigFunction1.toStrings(), ExprTags.wrapAbsolute(tg.toStrings()))));
            // The first line shows the formula with the slopes substituted. After reset, the
            // evaluated value is shown.
            tg.reset();
            Lout.addItem(new MathLine(figureFactory.buildEquality(
                    trigFunction1.toStrings(), ExprTags.wrapAbsolute(tg.toStrings()))));
            // tan of an angle between two crossing lines is never negative, so a negative value is
            // replaced by its reciprocal. The angle reported is then atan of the result, in
            // degrees.
            if (MathUtils.less(tg.getValue(), 0.)) {
                tg = CompositeExpression.reciprocal(tg);
            }
            Lout.addItem(new MathLine(figureFactory.buildEquality(trigFunction1.toStrings(),
                    tg.toStrings())));
            MathNode angleVal = FractionExpression.fromDouble(MathUtils.radiansToDegrees(Math.atan(tg.getValue())));
            angleVal.setEditable(true);
            Lout.addItem(new MathLine(figureFactory.buildValue(index,
                    angleVal), 0, 0, FontStyle.NormalBold, -1, null, null, true, LineType.Result));
            setCell(index, angleVal);
        } else {
            // One of the lines has the form x = c
            CompositeExpression expr = new CompositeExpression(new FractionExpression(90L),
                    CompositeExpression.Operator.Addition);
            expr.setDenominator(CompositeExpression.reciprocal(
                    new Symbol("a", this.labels.getValue(index))));
            TrigFunction tg = new TrigFunction(TrigFunction.TrigKind.Tg, expr);
            TrigFunction ctg = new TrigFunction(TrigFunction.TrigKind.Ctg,
                    new Symbol("a", this.labels.getValue(index)));
            // Picks the slope cell of the line that contains y, because the other line is of the
            // form x = c and has no slope.
            int target = aHasY ? complementIndex : bComplementIndex;
            calculateInputs(index, new int[]{aIndex.ordinal(), bIndex.ordinal()});
            aOut1.get(1).getItem(0).setAltLabel(names.get(aIndex.ordinal()));
            aOut1.get(1).peekLast().setFixed(true);
            Lout.appendList(aOut1.get(1));
            // coeff is overwritten when the second line has y, so it always ends up holding the
            // slope of the only line with y. This branch runs only when exactly one line lacks y.
            MathNode coeff;
            if (aHasY) {
                coeff = aInfo.getCoefficient();
                String name = names.get(complementIndex);
                Lout.addItem(new MathLine(figureFactory.buildValue(complementIndex,
                        coeff), name));
            } else {
                coeff = null;
            }
            bOut1.get(1).getItem(0).setAltLabel(names.get(bIndex.ordinal()));
            bOut1.get(1).peekLast().setFixed(true);
            Lout.appendList(bOut1.get(1));
            if (bHasY) {
                coeff = bInfo.getCoefficient();
                String name = names.get(bComplementIndex);
                Lout.addItem(new MathLine(figureFactory.buildValue(bComplementIndex,
                        coeff), name));
            }

            String indexStr = aHasY ? "1" : "2";
            Symbol b1 = new Symbol("b");
            b1.setAliases(new String[]{"b", ExprTags.subStart, indexStr, ExprTags.subEnd});
            Symbol a1 = new Symbol("a");
            a1.setAliases(new String[]{"a", ExprTags.subStart, indexStr, ExprTags.subEnd});
            Symbol xs2 = new Symbol("x");
            xs2.setAliases(new String[]{"x"});
            Symbol ys2 = new Symbol("y");
            ys2.setAliases(new String[]{"y"});
            String[] str1 = figureFactory.buildLinearCombinationWithSubstitution(
                    ElementType.LineAB.ordinal(), ElementType.PointZ.ordinal(),
                    a1, b1, xs2, ys2).toStrings();
            String[] str2 = new String[]{"x=c"};
            TextValue info = new TextFormatter().format(Messages.get("Kąt ostry między prostą"
                    + " %s i prostą w postaci %s możemy wyznaczyć ze wzoru"), str1, str2);
            Lout.addItem(new MathLine(figureFactory.buildEquality(tg.toStrings(),
                    ExprTags.wrapAbsolute(labels.getValue(target))), info));
            Lout.addItem(new MathLine(figureFactory.buildEquality(tg.toStrings(), ExprTags.wrapAbsolute(coeff.toStrings()))));
            // Same sign handling as for two sloped lines: a negative slope is replaced by its
            // reciprocal before the angle is taken from 1/coeff.
            if (MathUtils.less(coeff.getValue(), 0.)) {
                coeff = CompositeExpression.reciprocal(coeff);
            }
            Lout.addItem(new MathLine(figureFactory.buildValueLabeled(tg.toStrings(), coeff, null, false)));
            info = new TextFormatter().format(Messages.get("Z własności funkcji trygonometrycznych wynika, że"));
            Lout.addItem(new MathLine(figureFactory.buildValueLabeled(tg.toStrings(), ctg, null, false), info));
            Lout.addItem(new MathLine(figureFactory.buildValueLabeled(ctg.toStrings(), coeff, null, false)));
            // The angle to a vertical line is the complement of the sloped line's own angle, hence
            // atan(1/a). Example: a = 1 gives atan(1) = 45 degrees; a = 0 divides to infinity and
            // gives 90. Only the x = c branch reaches here, so coeff comes from whichever line
            // contains y.
            MathNode angleVal = FractionExpression.fromDouble(MathUtils.radiansToDegrees(Math.atan(1.0 / coeff.getValue())));
            angleVal.setEditable(true);
            Lout.addItem(new MathLine(figureFactory.buildValue(index,
                    angleVal), 0, 0, FontStyle.NormalBold, -1, null, null, true, LineType.Result));
            setCell(index, angleVal);
        }
        endCalculation(index);
    }

    public MathNode getTangent() {
        return this.pointCX;
    }

    /**
     * Writes the equation of a line passing through two points that share the
     * same coordinate (either same x or same y). The result is stored at the
     * target cell.
     *
     * @param cell target cell index for the resulting equation
     * @param aIndex index of the first coordinate cell
     * @param bIndex index of the second coordinate cell
     */
    public void writeSameCoordinateLine(ElementType cell, ElementType aIndex, ElementType bIndex) {
        MathNode aVal = getCellValue(aIndex.ordinal());
        MathNode bVal = getCellValue(bIndex.ordinal());

        if (aVal == null || bVal == null) {
            return;
        }

        // Check if points have the same coordinate
        if (!MathUtils.nearlyEquals(aVal.getValue(), bVal.getValue())) {
            return;
        }

        int index = cell.ordinal();
        beginCalculation(index);

        LineList output = this.getLines(index);
        // The variable follows the kind of coordinate cell: an x coordinate gives x = value, and
        // anything else gives y = value.
        String variableName = isPointXCoordinate(aIndex.ordinal()) ? "x" : "y";
        Symbol resultVariable = new Symbol(variableName);

        calculateInputs(index, new int[]{aIndex.ordinal(), bIndex.ordinal()});
        TextValue info = new TextFormatter().format(
                Messages.get("Równanie prostej przechodzącej przez punkty o tej samej współrzędnej %s "),
                new String[][]{resultVariable.toStrings()});

        output.addItem(new MathLine(
                figureFactory.buildEqualityToCell(resultVariable.toStrings(), aIndex.ordinal()), info));

        // Store result as equation: x = value or y = value
        Equation result = new Equation(resultVariable, aVal.clone(), Relation.Equal);
        this.storeLine(index, result);
        output.addItem(new MathLine(
                figureFactory.buildEquality(result.getLhs().toStrings(), result.getRhs().toStrings()),
                null, true, LineType.Result));

        endCalculation(index);
    }

    public MathNode getNormal() {
        return this.pointCY;
    }
}
