package geometry;

import app.formula.ArgumentSlot;
import app.formula.Relation;
import app.math.units.HintSource;
import i18n.Messages;
import java.util.ArrayList;
import math.CompositeExpression;
import math.ExprTags;
import math.ExprUtils;
import math.Fraction;
import math.FractionExpression;
import math.LineList;
import math.LineType;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.Symbol;
import math.TextFormatter;
import math.TextValue;

public class CircleConstruction extends LineGeometrySolver
{
    private MathNode A;
    private MathNode C;
    private MathNode D;
    private MathNode G;
    private MathNode H;
    private MathNode I;
    private MathNode J;
    private MathNode K;
    private MathNode L;
    private MathNode O;
    private MathNode P;
    private MathNode Q;
    private MathNode R;
    private MathNode S;
    private MathNode T;
    private MathNode U;
    private MathNode V;
    private MathNode W;
    private MathNode X;
    private CircleModel model;
    private MathNode s;
    private MathNode t;
    private MathNode w;
    private MathNode x;
    private MathNode y;
    private MathNode z;
    private final ConstructionType constructionType;
    private final CircleProblem problem;
    private final HintSource hintSource;
    private TermTriple terms;
    private Equation Y;
    private Equation Z;
    private Equation baseEquation;
    private Equation auxiliaryEquation;
    private Equation intermediateEquation;
    private Equation sourceEquation;
    private Equation targetEquation;
    private Equation resultEquation;

    public enum ConstructionType
    {
        /**
         * Codes step by 1000, one per construction type.
         */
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

        private final int code;

        ConstructionType(int code)
        {
            this.code = code;
        }
    }

    public void solveTwoCircles(GeometryProperty result, GeometryProperty m, GeometryProperty x, GeometryProperty r, GeometryProperty s)
    {
        MathNode fa = getCellValue(x.ordinal());
        MathNode pr = getCellValue(s.ordinal());
        if(fa != null && pr != null)
        {
            boolean naM = hasBothValues(m.ordinal());
            boolean naR = hasBothValues(r.ordinal());
            if(naM && naR)
            {
                MathNode xM = getFirstLineValue(m.ordinal());
                MathNode yM = getSecondLineValue(m.ordinal());
                MathNode xR = getFirstLineValue(r.ordinal());
                MathNode yR = getSecondLineValue(r.ordinal());
                int res = result.ordinal();
                beginCalculation(res);
                LineList v = getCalculations(res);
                problem.getFirstComponent(res);
                problem.getSecondComponent(res);
                calculateInputs(res, new int[] {m.ordinal(), x.ordinal(), r.ordinal(), s.ordinal()});
                Symbol eq;
                // Equal centres are settled here, before any distance step. A zero distance would
                // otherwise fall into the internal-tangency or internal-disjoint branches.
                if(ConstraintSolver.centersEqual(xM.getValue(), yM.getValue(), xR.getValue(), yR.getValue()))
                {
                    // With equal centres, equal radii mean the same circle. Only then is the
                    // standard-form equation printed, and only if both of its sides are set.
                    if(MathUtils.nearlyEquals(fa.getValue(), pr.getValue()))
                    {
                        addExplanation(res, new TextFormatter().format(Messages.translate("Okr\u0119gi maj\u0105 takie same r\u00f3wnania, wi\u0119c si\u0119 pokrywaj\u0105")));
                        GeometryProperty k = GeometryProperty.StandardFormEquation;
                        if(getEquation(k.ordinal()).hasBothSides())
                        {
                            v.addItem(new MathLine(problem.appendValueLabeled(getEquation(k.ordinal()).getLhs().toStrings(), getEquation(k.ordinal()).getRhs(), null, false)));
                        }

                        eq = new Symbol("sl", new String[] {Messages.translate("Okr\u0119gi si\u0119 pokrywaj\u0105")});
                    }
                    else
                    {
                        addExplanation(res, new TextFormatter().format(Messages.translate("Okr\u0119gi maj\u0105 ten sam \u015brodek i r\u00f3\u017cne promienie, wi\u0119c s\u0105 wsp\u00f3\u0142\u015brodkowe")));
                        v.addItem(new MathLine(problem.formatTermAt(m.ordinal(), r.ordinal())));
                        v.addItem(new MathLine(problem.compareNumberWith(x.ordinal(), s.ordinal(), Relation.NotEqual)));
                        eq = new Symbol("sl", new String[] {Messages.translate("Okr\u0119gi s\u0105 wsp\u00f3\u0142\u015brodkowe")});
                    }
                }
                else
                {
                    GeometryProperty i = GeometryProperty.DistanceBetweenTwoCenters;
                    // The distance between the centres is computed into its own cell. Its steps
                    // are copied into this calculation so they show in the explanation.
                    addMidpointSteps(i.ordinal(), m.ordinal(), r.ordinal());
                    v.appendAllFrom(getCalculations(i.ordinal()));
                    MathNode num = getCellValue(i.ordinal());
                    Symbol a1 = new Symbol("r", cellTable.getNames(x.ordinal()));
                    Symbol b1 = new Symbol("p", cellTable.getNames(s.ordinal()));
                    // sum holds |r1 − r2| and dif holds r1 + r2, despite the names. For r1 = 5 and
                    // r2 = 3, sum = 2 and dif = 8.
                    MathNode sum = CompositeExpression.subtract(fa, pr);
                    if(MathUtils.less(sum.getValue(), 0.0))
                        sum = CompositeExpression.negate(sum);
                    MathNode dif = CompositeExpression.add(fa, pr);
                    String[] sumF = ExprTags.absoluteValue(CompositeExpression.subtract(a1, b1).toStrings());
                    String[] difF = CompositeExpression.add(a1, b1).toStrings();
                    // The branches go from the largest centre distance to the smallest. With r1 =
                    // 5 and r2 = 3: d = 10 is external and disjoint, d = 8 is external tangency, d
                    // = 2 is internal tangency, d = 1 is internal and disjoint. Any d strictly
                    // between 2 and 8, such as 5, falls through to two common points.
                    if(MathUtils.greater(num.getValue(), dif.getValue()))
                    {
                        v.addItem(new MathLine(problem.appendValue(difF, dif)));
                        v.addItem(new MathLine(problem.compareWithLines(i.ordinal(), difF, Relation.GreaterThan)));
                        eq = new Symbol("sl", new String[] {Messages.translate("Okr\u0119gi s\u0105 roz\u0142\u0105czne zewn\u0119trznie")});
                    }
                    else
                    if(MathUtils.nearlyEquals(num.getValue(), dif.getValue()))
                    {
                        v.addItem(new MathLine(problem.appendValue(difF, dif)));
                        v.addItem(new MathLine(problem.compareWithLines(i.ordinal(), difF, Relation.Equal)));
                        eq = new Symbol("sl", new String[] {Messages.translate("Okr\u0119gi s\u0105 styczne zewn\u0119trznie")});
                    }
                    else
                    if(MathUtils.nearlyEquals(num.getValue(), sum.getValue()))
                    {
                        v.addItem(new MathLine(problem.appendValue(sumF, sum)));
                        v.addItem(new MathLine(problem.compareWithLines(i.ordinal(), sumF, Relation.Equal)));
                        eq = new Symbol("sl", new String[] {Messages.translate("Okr\u0119gi s\u0105 styczne wewn\u0119trznie")});
                    }
                    else
                    if(MathUtils.less(num.getValue(), sum.getValue()))
                    {
                        v.addItem(new MathLine(problem.appendValue(sumF, sum)));
                        v.addItem(new MathLine(problem.compareWithLines(i.ordinal(), sumF, Relation.LessThan)));
                        eq = new Symbol("sl", new String[] {Messages.translate("Okr\u0119gi s\u0105 roz\u0142\u0105czne wewn\u0119trznie")});
                    }
                    else
                    {
                        v.addItem(new MathLine(problem.appendValue(sumF, sum)));
                        v.addItem(new MathLine(problem.appendValue(difF, dif)));
                        Relation lessThan = Relation.LessThan;
                        v.addItem(new MathLine(problem.relate(sumF, problem.compareWithLines(i.ordinal(), difF, lessThan), lessThan)));
                        eq = new Symbol("sl", new String[] {Messages.translate("Okr\u0119gi maj\u0105 dwa punkty wsp\u00f3lne")});
                    }
                }
                setValue(res, eq);
                v.addItem(new MathLine(eq.toStrings()));
                endCalculation(res);
            }
        }
    }

    public void solveGeneralForm()
    {
        // Nothing is written unless s, t and R are all set. The general-form cell then stays
        // uncalculated.
        if(s != null && t != null && R != null)
        {
            int i = GeometryProperty.GeneralFormEquation.ordinal();
            beginCalculation(i);
            LineList v = getCalculations(i);
            v.addItem(new MathLine(problem.buildDefaultGeneralFormula()));
            if(s.isSimple())
                O = new FractionExpression(0L);
            else
                O = CompositeExpression.negatedProduct(s, new FractionExpression(2L));
            if(t.isSimple())
                P = new FractionExpression(0L);
            else
                P = CompositeExpression.negatedProduct(t, new FractionExpression(2L));
            Q = CompositeExpression.sum(CompositeExpression.power(s, new Fraction(2L)), CompositeExpression.power(t, new Fraction(2L)), CompositeExpression.negate(CompositeExpression.power(R, new Fraction(2L))));
            Equation equation = buildGeneralConstraint(O, P, Q, null, null);
            setEquation(i, equation);
            v.addItem(new MathLine(problem.appendValueLabeled(equation.getLhs().toStrings(), equation.getRhs(), null, false), LineType.Result));
            endCalculation(i);
        }
    }

    @Override
    public void clear()
    {
        s = null;
        t = null;
        C = null;
        D = null;
        w = null;
        x = null;
        y = null;
        z = null;
        O = null;
        P = null;
        Q = null;
        G = null;
        H = null;
        I = null;
        J = null;
        K = null;
        L = null;
        U = null;
        R = null;
        S = null;
        T = null;
        V = null;

        // These equations are emptied with clearSides rather than set to null. getCenter and the
        // solvers call methods on them directly.
        baseEquation.clearSides();
        Y.clearSides();
        auxiliaryEquation.clearSides();
        intermediateEquation.clearSides();
        targetEquation.clearSides();
        resultEquation.clearSides();
        terms.reset();

        W = null;
        X = null;
        resetState();
        super.clear();
    }

    public void solveCircleAndLine(GeometryProperty result, GeometryProperty m, GeometryProperty r2, GeometryProperty g)
    {
        MathNode fa = getCellValue(r2.ordinal());
        Equation eq = getEquation(g.ordinal());
        if(fa != null && hasBothValues(m.ordinal()) && ConstraintSolver.isDefined(eq))
        {
            MathNode a1 = getFirstLineValue(m.ordinal());
            MathNode a2 = getSecondLineValue(m.ordinal());
            int ordinal = result.ordinal();
            beginCalculation(ordinal);
            LineList v = getCalculations(ordinal);
            // Both sides are cloned so the solver can rewrite them without changing the stored
            // line equation.
            Equation res = new Equation(eq.getLhs().clone(), eq.getRhs().clone(), eq.getOperator());
            // The pair solver's flag depends on whether y appears in lhs − rhs of the line
            // equation.
            boolean xToY = ExprUtils.containsVariable(CompositeExpression.subtract(res.getLhs(), res.getRhs()), "y");
            EquationSolver solver = EquationSolver.createPair(res.getLhs(), res.getRhs(), !xToY);
            ArrayList steps = solver.getSteps();
            Equation d = new Equation(new Symbol(solver.getVariable().getPrimaryName(), solver.getVariable().getTokens()), solver.getSimplified(), Relation.Equal);
            calculateInputs(ordinal, new int[] {m.ordinal(), r2.ordinal(), g.ordinal()});
            ((LineList)steps.get(1)).getLine(0).setAltLabel((String)names.get(g.ordinal()));
            ((LineList)steps.get(1)).peekLast().setFixed(true);
            v.appendList((LineList)steps.get(1));
            Equation lResult = buildConstraint(a1, a2, fa, null, null, false, true);
            // Each axis label is replaced by a Symbol that carries the same label as its token.
            // This lets the system solver treat x and y as variables in the circle equation.
            lResult.setLhs(lResult.getLhs().substitute(problem.getXLabel(), new Symbol(problem.getXLabel(), new String[] {
                problem.getXLabel()
            })));
            lResult.setLhs(lResult.getLhs().substitute(problem.getYLabel(), new Symbol(problem.getYLabel(), new String[] {
                problem.getYLabel()
            })));
            v.addItem(new MathLine(problem.appendValue(lResult.getLhs().toStrings(), lResult.getRhs()), (String)names.get(Integer.valueOf(GeometryProperty.StandardFormEquation.ordinal()))));
            v.peekLast().setLabel(Messages.translate("Rozwi\u0105zujemy uk\u0142ad r\u00f3wna\u0144"));
            EquationSolver3 solver3 = new EquationSolver3(false);
            solver3.setUpdatesEnabled(false);
            solver3.setLeftSide1(d.getLhs());
            solver3.setRightSide1(d.getRhs());
            solver3.setLeftSide2(lResult.getLhs());
            solver3.setRightSide2(lResult.getRhs());
            solver3.solveGeneral();
            v.appendAllFrom(solver3.getCalculations(EquationSolver3.SolveMethod.BySubstitution.getCode()));
            // An empty system leaves the result cell cleared with the no-solution text instead of
            // a point.
            if(!solver3.hasResult())
            {
                String as[] = new String[1];
                String s = as[0] = Messages.translate("Brak rozwi\u0105za\u0144");
                v.append(new MathLine(as, 0, 0));
                clearValues(ordinal, s);
            } else
            {
                MathNode val = solver3.getResultX();
                MathNode valY = solver3.getResultY();
                setValue(problem.getFirstComponent(ordinal), val);
                setValue(problem.getSecondComponent(ordinal), valY);
                MathNode altX;
                MathNode altY;
                // A second intersection point is stored and printed only when the solver has all
                // its temporary results. Otherwise altX and altY stay null, and a single point is
                // shown.
                if(solver3.hasAllTemps())
                {
                    altX = solver3.getLinkedCell(TermType.ResultX.ordinal());
                    altY = solver3.getLinkedCell(TermType.ResultY.ordinal());
                    setAlternativeValue(problem.getFirstComponent(ordinal), altX);
                    setAlternativeValue(problem.getSecondComponent(ordinal), altY);
                } else
                {
                    altX = null;
                    altY = null;
                }
                v.addItem(new MathLine(problem.formatPoint(ordinal, val, valY), LineType.Result));
                if(altX != null)
                {
                    v.addItem(new MathLine(problem.formatPoint(ordinal, altX, altY), LineType.Result));
                }
            }
            endCalculation(ordinal);
        }
    }

    public MathNode getCenter()
    {
        // Returns null until Y has both sides.
        return Y.hasBothSides() ? Y.getRhs() : null;
    }

    @Override
    public boolean isAutoCalc()
    {
        // Standard form needs both coefficients plus at least one of radius, diameter, perimeter
        // or area. General form needs all three coefficients, and Tangent needs the coefficients,
        // the radius and point A. Every other type returns false.
        if(constructionType == ConstructionType.Standard)
        {
            if(!cellsToCalculate.contains(Integer.valueOf(GeometryProperty.CoefficientA.ordinal())) || !cellsToCalculate.contains(Integer.valueOf(GeometryProperty.CoefficientB.ordinal())))
                return false;
            return cellsToCalculate.contains(Integer.valueOf(GeometryProperty.Radius.ordinal())) || cellsToCalculate.contains(Integer.valueOf(GeometryProperty.Diameter.ordinal())) || cellsToCalculate.contains(Integer.valueOf(GeometryProperty.Perimeter.ordinal())) || cellsToCalculate.contains(Integer.valueOf(GeometryProperty.Area.ordinal()));
        }
        if(constructionType == ConstructionType.General)
            return cellsToCalculate.contains(Integer.valueOf(GeometryProperty.CoefficientGeneralA.ordinal())) && cellsToCalculate.contains(Integer.valueOf(GeometryProperty.CoefficientGeneralB.ordinal())) && cellsToCalculate.contains(Integer.valueOf(GeometryProperty.CoefficientGeneralC.ordinal()));
        if(constructionType == ConstructionType.Tangent)
            return cellsToCalculate.contains(Integer.valueOf(GeometryProperty.CoefficientA.ordinal())) && cellsToCalculate.contains(Integer.valueOf(GeometryProperty.CoefficientB.ordinal())) && cellsToCalculate.contains(Integer.valueOf(GeometryProperty.Radius.ordinal())) && cellsToCalculate.contains(Integer.valueOf(GeometryProperty.PointAX.ordinal())) && cellsToCalculate.contains(Integer.valueOf(GeometryProperty.PointAY.ordinal()));
        else
            return false;
    }

    public void solveCircleSystem(GeometryProperty result, GeometryProperty centre1,
            GeometryProperty radius1, GeometryProperty centre2, GeometryProperty radius2)
    {
        MathNode fa = getCellValue(radius1.ordinal());
        MathNode pr = getCellValue(radius2.ordinal());
        if(fa != null && pr != null)
        {
            boolean naM = hasBothValues(centre1.ordinal());
            boolean naR = hasBothValues(centre2.ordinal());
            if(naM && naR)
            {
                MathNode xM = getFirstLineValue(centre1.ordinal());
                MathNode yM = getSecondLineValue(centre1.ordinal());
                MathNode xR = getFirstLineValue(centre2.ordinal());
                MathNode yR = getSecondLineValue(centre2.ordinal());
                int res = result.ordinal();
                beginCalculation(res);
                LineList v = getCalculations(res);
                int x = problem.getFirstComponent(res);
                int y = problem.getSecondComponent(res);
                calculateInputs(res, new int[] {centre1.ordinal(), radius1.ordinal(), centre2.ordinal(), radius2.ordinal()});

                EquationSolver3 solver = new EquationSolver3(false);

                MathLine h = new MathLine(solver.getFormatter().formatSystem(formatConstraint(xM, yM, fa, null, null, false, false), formatConstraint(xR, yR, pr, null, null, false, false)));
                h.setAltLabel(Messages.translate("Rozwi\u0105zujemy uk\u0142ad r\u00f3wna\u0144"));
                v.addItem(h);

                // The displayed form at 369 and these equations are built separately. The final
                // flag differs, so only these are used in the algebra.
                Equation circ1 = buildConstraint(xM, yM, fa, null, null, false, true);
                Equation circ2 = buildConstraint(xR, yR, pr, null, null, false, true);
                v.addItem(new MathLine(solver.getFormatter().formatSystem(problem.equate(circ1.getLhs().toStrings(), circ1.getRhs().toStrings()), problem.equate(circ2.getLhs().toStrings(), circ2.getRhs().toStrings()))));

                String eqStr = "Wykonanie dzia\u0142a\u0144";
                TextValue actions = new TextFormatter().format(Messages.translate(eqStr));

                // reset simplifies the expanded left sides in place, and the simplified system is
                // printed next.
                circ1.getLhs().reset();
                circ2.getLhs().reset();

                v.addItem(new MathLine(solver.getFormatter().formatSystemSteps(problem.equate(circ1.getLhs().toStrings(), circ1.getRhs().toStrings()),
                        problem.equate(circ2.getLhs().toStrings(), circ2.getRhs().toStrings()), null, true, true), actions));

                Symbol symbol1 = new Symbol(problem.getXLabel(), problem.getXNames());
                Symbol symbol2 = new Symbol(problem.getYLabel(), problem.getYNames());
                eqStr = "Odj\u0119cie r\u00f3wna\u0144 stronami";
                TextValue differenceTitle = new TextFormatter().format(Messages.translate(eqStr));

                // subtract the second equation from the first, side by side
                CompositeExpression expr = new CompositeExpression(circ1.getLhs().clone(), CompositeExpression.Operator.Addition);
                expr.append(CompositeExpression.negate(circ2.getLhs()));

                // circ2 is overwritten with the difference. From here on it is the linear
                // equation, not the second circle.
                circ2.setLhs(expr);

                expr = new CompositeExpression(circ1.getRhs().clone(), CompositeExpression.Operator.Addition);
                expr.append(CompositeExpression.negate(circ2.getRhs()));

                circ2.setRhs(expr);

                v.addItem(new MathLine(problem.equate(circ2.getLhs().toStrings(), circ2.getRhs().toStrings()), differenceTitle));

                circ2.getLhs().reset();
                circ2.getRhs().reset();

                eqStr = "Redukcja wyraz\u00f3w podobnych";
                TextValue reductionTitle = new TextFormatter().format(Messages.translate(eqStr));

                v.addItem(new MathLine(problem.equate(circ2.getLhs().toStrings(), circ2.getRhs().toStrings()), reductionTitle));

                // the variable to solve for, and the one left over
                int solvedIndex;
                // Solve the linear equation for x if x survived the subtraction, otherwise for y.
                if(CompositeExpression.containsSymbol(circ2.getLhs(), symbol1))
                    solvedIndex = x;
                else
                    solvedIndex = y;
                // After this, y always holds the index of the variable not being solved for. Later
                // code relies on that, and never on the original y component.
                if(solvedIndex != x)
                    y = x;
                Symbol solvedSymbol;
                if(solvedIndex == x)
                    solvedSymbol = symbol1;
                else
                    solvedSymbol = symbol2;
                Symbol otherSymbol;
                if(y == x)
                    otherSymbol = symbol1;
                else
                    otherSymbol = symbol2;

                setDisplayType(res, new TextFormatter().format(Messages.translate("Obliczamy %s"), new String[][] {
                    {
                        solvedSymbol.getName()
                    }}));

                EquationSolver solver2_1 = new EquationSolver(circ2.getLhs(), circ2.getRhs(), Relation.Equal);

                ArgumentSlot fromSlo = new ArgumentSlot();
                fromSlo.setTokens(new String[] { solvedSymbol.getName()});
                fromSlo.setTransparency(solvedIndex == x ? problem.getXTransparency() : problem.getYTransparency());

                ArgumentSlot toSlot = new ArgumentSlot();
                toSlot.setTokens(new String[] { otherSymbol.getName()});
                toSlot.setTransparency(y == x ? problem.getXTransparency() : problem.getYTransparency());

                solver2_1.setXVariable(toSlot);
                solver2_1.setVariables(fromSlo);

                v.appendList((LineList)solver2_1.getSteps().get(1));

                if(!solver2_1.hasSolution())
                {
                    String as[] = new String[1];
                    String s = as[0] = Messages.translate("Brak rozwi\u0105za\u0144");
                    v.append(new MathLine(as, 0, 0));
                    clearValues(res, s);
                } else
                if(!solver2_1.hasTwoRoots() || !solver2_1.getResult().isInfinite())
                {
                    MathNode expressed = solver2_1.getSimplified();
                    // Checks whether the solved expression still contains the other variable. If
                    // not, it is already a number and needs no back-substitution.
                    boolean dependsOnOther = CompositeExpression.containsSymbol(expressed, solvedIndex != x ? symbol1 : symbol2);
                    eqStr = "Wracamy do pierwszego r\u00f3wnania w uk\u0142adzie r\u00f3wna\u0144";
                    TextValue equationTitle = new TextFormatter().format(Messages.translate(eqStr));

                    v.addItem(new MathLine(problem.equate(circ1.getLhs().toStrings(), circ1.getRhs().toStrings()), equationTitle));

                    // Substituting into the first circle gives an equation in the other variable
                    // alone, with up to two roots.
                    circ1.setLhs(circ1.getLhs().substitute(fromSlo.getPrimaryName(), expressed.clone()));

                    setDisplayType(res, new TextFormatter().format(Messages.translate("Wstawiamy %s do r\u00f3wnania"), new String[][] {
                        {
                            solvedSymbol.getName()
                        }}));

                    EquationSolver secondSolver = new EquationSolver(circ1.getLhs(), circ1.getRhs(), Relation.Equal);

                    secondSolver.setVariables(toSlot);

                    v.appendList((LineList)secondSolver.getSteps().get(1));

                    if(!secondSolver.hasSolution())
                    {
                        String al[] = new String[1];
                        String s = al[0] = Messages.translate("Brak rozwi\u0105za\u0144");
                        v.append(new MathLine(al, 0, 0));
                        clearValues(res, s);
                    } else
                    {
                        MathNode part1;
                        MathNode part2;
                        if(secondSolver.hasTwoRoots())
                        {
                            part1 = (MathNode)secondSolver.getResult().getRoots().get(0);
                            part2 = (MathNode)secondSolver.getResult().getRoots().get(1);
                        } else
                        {
                            part1 = secondSolver.getSimplified();
                            part2 = null;
                        }

                        // With two roots, each point is printed in its own indented block, opened
                        // here and closed at 527.
                        if(part2 != null)
                        {
                            String[] strs = getAlternative().prependText(Messages.translate("Dla "), problem.appendValueLabeled(otherSymbol.toStrings(), part1, null, false));
                            v.addItem(new MathLine(strs, LineType.Text));
                            v.incrementDepth();
                        }

                        MathNode var25;
                        if(dependsOnOther)
                        {
                            v.addItem(new MathLine(problem.appendValue(solvedSymbol.toStrings(), expressed)));
                            // The substitution is done on a clone, so expressed stays symbolic for
                            // the second root below.
                            var25 = expressed.clone().substitute(toSlot.getPrimaryName(), part1.clone());
                            v.addItem(new MathLine(problem.appendValueLabeled(solvedSymbol.toStrings(), var25, null, false)));
                            var25.reset();
                            v.addItem(new MathLine(problem.appendValue(solvedSymbol.toStrings(), var25)));
                        } else
                        {
                            var25 = expressed;
                        }

                        // part1 goes to the remaining variable's index and the back-substituted
                        // value to the solved index. The point is then read from the cell's two
                        // components.
                        setValue(y, part1);
                        setValue(solvedIndex, var25);

                        v.addItem(new MathLine(problem.formatPoint(res, getFirstLineValue(res), getSecondLineValue(res)), LineType.Result));

                        if(part2 != null)
                        {
                            v.decrementDepth();
                        }

                        if(part2 != null)
                        {
                            String[] strs = getAlternative().prependText(Messages.translate("Dla "), problem.appendValueLabeled(otherSymbol.toStrings(), part2, null, false));
                            v.addItem(new MathLine(strs, LineType.Text));
                            v.incrementDepth();
                            if(dependsOnOther)
                            {
                                v.addItem(new MathLine(problem.appendValue(solvedSymbol.toStrings(), expressed), null, true));
                                // Here expressed is changed in place, since it is not needed after
                                // the second root.
                                expressed = expressed.substitute(toSlot.getPrimaryName(), part2.clone());
                                v.addItem(new MathLine(problem.appendValueLabeled(solvedSymbol.toStrings(), expressed, null, false)));
                                expressed.reset();
                                v.addItem(new MathLine(problem.appendValue(solvedSymbol.toStrings(), expressed)));
                            }

                            setAlternativeValue(y, part2);
                            setAlternativeValue(solvedIndex, expressed);

                            v.addItem(new MathLine(problem.formatPoint(res, getFirstAlternativeLineValue(res), getSecondAlternativeLineValue(res)), LineType.Result));

                            v.decrementDepth();
                        }
                    }
                } else
                {
                    // Infinitely many common points. The result is marked degenerate rather than
                    // given a value.
                    String as[] = {Messages.translate("Niesko\u0144czenie wiele rozwi\u0105za\u0144")};
                    v.append(new MathLine(as, 0, 0));
                    markDegenerate(res);
                }
                endCalculation(res);
            }
        }
    }

    public void setRadius(MathNode radius)
    {
        MathNode previousRadius = R;
        R = radius;
        // The previous radius is passed along so updateValue can compare it with the new one.
        updateValue(GeometryProperty.Radius.ordinal(), R, previousRadius);
    }
}
