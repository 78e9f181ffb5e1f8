package geometry;

import app.formula.ArgumentTable;
import app.formula.ArithmeticFormatter;
import app.formula.FormatState;
import app.formula.Relation;
import app.math.units.HintSource;
import i18n.Messages;
import java.util.ArrayList;
import math.CompositeExpression;
import math.ExprTags;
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
import solver.IntersectionSolver;

/**
 * Computes properties of a circle.
 */
public class CircleConstruction extends LineGeometrySolver
{

    private MathNode coefficientA;
    private MathNode dependentCoefficientB;
    private MathNode pointAY;
    private MathNode pointCY;
    private MathNode coefficientG;
    private MathNode coefficientH;
    private MathNode coefficientI;
    private MathNode coefficientJ;
    private MathNode midpointX;
    private MathNode coefficientGeneralB;
    private MathNode coefficientGeneralC;
    private MathNode coefficientR;
    private MathNode coefficientS;
    private MathNode area;
    private MathNode descriptiveCondition;
    private MathNode distanceBetweenTwoCenters;
    private MathNode coefficientA2;
    private MathNode coefficientB;
    private MathNode centre;
    private MathNode circle;
    private MathNode coefficientZ;

    private final CircleProblem formulaFactory;
    private final HintSource document;

    private Equation firstEquation;
    private Equation secondEquation;
    private Equation thirdEquation;

    public enum ConstructionType
    {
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

        ConstructionType(int value)
        {
            this.value = value;
        }
    }


    /**
     * Writes a step-by-step derivation of the tangent line(s) from the point gpp to the circle
     * into the result for gpout. The circle's centre and radius are read from the CoefficientA,
     * CoefficientB and Radius cells.
     */
    public void constructCircleAndPoint(GeometryProperty gpout, GeometryProperty gpc, GeometryProperty gpp)
    {
        ArgumentTable t = arguments;
        MathNode c1 = getCellValue(GeometryProperty.CoefficientA.ordinal());
        MathNode c2 = getCellValue(GeometryProperty.CoefficientB.ordinal());
        MathNode c3 = getCellValue(GeometryProperty.Radius.ordinal());

        // The method returns before clearResult, so when an input is missing the previous result
        // for gpout stays untouched.
        if (c1 == null || c2 == null || c3 == null || !hasBothValues(gpp.ordinal()))
            return;

        MathNode d = getFirstLineValue(gpp.ordinal());
        MathNode e = getSecondLineValue(gpp.ordinal());

        int index = gpout.ordinal();
        clearResult(index);
        LineList result = getLines(index);
        // squared distance of the point from the centre and the squared radius
        MathNode f = CompositeExpression.add(
                CompositeExpression.power(CompositeExpression.add(d, CompositeExpression.negate(c1)), new Fraction(2L)),
                CompositeExpression.power(CompositeExpression.add(e, CompositeExpression.negate(c2)), new Fraction(2L)));
        MathNode u = CompositeExpression.power(c3, new Fraction(2L));

        String[] t1 = getLabels(ConstructionType.Standard);
        result.append(new MathLine(t1));

        FormatState format = formulaFactory.formatPoint(gpp.ordinal(), d, e);
        result.append(new MathLine(format));

        TextFormatter f1 = new TextFormatter();
        String txt = Messages.translate("Wstawiamy do równania współrzędne punktu %s");
        TextValue tx = f1.format(txt, t.getTokens(gpp.ordinal()));
        String[] t2 = formatEquation(c1, c2, c3, d, e, false, false);
        result.append(new MathLine(t2, tx));
        String[] es = formatEquation(c1, c2, c3, d, e, true, false);
        result.append(new MathLine(es));

        // three cases for the position of the point:
        if (MathUtils.nearlyEquals(f.getValue(), u.getValue()))
        {
            // tangent line
            String[] t3 = formulaFactory.formatEquals(f.toStrings(), u);
            result.append(new MathLine(t3));
            String[] t5 = new String[]{Messages.translate("Punkt leży na okręgu")};
            result.append(new MathLine(t5, 0, 0));

            f1 = new TextFormatter();
            txt = Messages.translate("Równanie stycznej przechodzącej przez punkt");
            tx = f1.format(txt);
            FormatState fs = formulaFactory.formatTangentFormula(gpp.ordinal());
            result.append(new MathLine(fs, tx));

            // When the point's y equals the centre's y, the point sits level with the centre and
            // the tangent there is vertical. The solver then orders the variables so that it
            // solves for x instead of y.
            boolean swap = MathUtils.nearlyEquals(c2.getValue(), e.getValue());
            String v = "x", vv;
            EquationSolver sl = EquationSolver.fromSystem(formulaFactory.buildTangentSystem(gpp.ordinal(), c1, c2, c3, null, null, d, e).getItems(),
                    new ArithmeticFormatter());
            sl.setVariableOrder(swap);
            ArrayList ls = sl.buildSolution();
            result.appendList((LineList) ls.get(1));
            // The result line and the cell function are only set when the tangent system is
            // solvable. Otherwise only the solver's steps are shown.
            if (sl.hasSolution())
            {
                MathNode n = sl.getSimplified();
                v = swap ? "x" : "y";
                Symbol s1 = new Symbol(v);
                vv = swap ? "y" : "x";
                Symbol s2 = new Symbol(vv);
                Equation eq = buildEquationLine(n, s1, s2);
                setCellFunction(index, eq);

                String[] xx1 = formulaFactory.formatEqualsStrings(eq.getLhs().toStrings(), eq.getRhs().toStrings());
                result.addItem(new MathLine(xx1, LineType.Result));
            }
        }
        else if (MathUtils.less(f.getValue(), u.getValue()))
        {
            // point lies inside the circle
            String[] g1 = formulaFactory.formatRelation(f.toStrings(), u.toStrings(), Relation.LessThan);
            result.append(new MathLine(g1));

            // The same text that is shown as a line is also stored as the cell text, but only if
            // no text is present yet.
            String err = Messages.translate("Brak rozwiązań") + " - " + Messages.translate("punkt leży wewnątrz okręgu");
            String[] wrong = new String[]{err};
            result.append(new MathLine(wrong, 0, 0));
            putTextIfAbsent(index, err);
        }
        else
        {
            // there should be two solutions !
            String[] g1 = formulaFactory.formatRelation(f.toStrings(), u.toStrings(), Relation.GreaterThan);
            result.append(new MathLine(g1));

            String[] wrong = new String[]{Messages.translate("Punkt leży poza okręgiem")};
            result.append(new MathLine(wrong, 0, 0));

            f1 = new TextFormatter();
            txt = Messages.translate("Wyznaczamy równania prostych przechodzących przez punkt %s"
                    + " i stycznych do okręgu (dwa rozwiązania)");
            tx = f1.format(txt, t.getTokens(gpp.ordinal()));
            setDescription(index, tx);

            // Slot 0 holds the intercept c and slot 1 holds the slope m. The later solvers depend
            // on this slot order.
            ArgumentTable at = new ArgumentTable();
            at.putTokens(0, new String[]{Messages.translate("c")}, ColorPalette.getOrange());
            at.putTokens(1, new String[]{Messages.translate("m")}, ColorPalette.getOrange());
            Symbol c = new Symbol("c");
            c.setAliases(at.getResolvedTokens(0));
            Symbol m = new Symbol("m");
            m.setAliases(at.getResolvedTokens(1));
            Symbol vx = new Symbol("x");
            vx.setAliases(new String[]{"x"});
            Symbol vy = new Symbol("y");
            vy.setAliases(new String[]{"y"});

            f1 = new TextFormatter();
            txt = Messages.translate("Równanie prostej w postaci kierunkowej");
            tx = f1.format(txt);
            FormatState fs = formulaFactory.formatSlopeInterceptForm(index, gpp.ordinal(), m, c, vx, vy);
            result.append(new MathLine(fs, tx));

            f1 = new TextFormatter();
            txt = Messages.translate("Wstawiamy do równania współrzędne punktu %s i obliczamy %s");
            tx = f1.format(txt, t.getTokens(gpp.ordinal()), new String[]{c.getName()});
            addDescription(index, tx);

            // Substituting the point into y = m·x + c gives e = m·d + c. This equation is solved
            // for c, with m kept symbolic as the x variable.
            MathNode lf = e.clone();
            MathNode rf = CompositeExpression.add(CompositeExpression.multiply(d, m), c);
            EquationSolver elq = new EquationSolver(lf, rf, Relation.Equal);
            elq.setVariables(at.getSlot(0));
            elq.setXVariable(at.getSlot(1));
            ArrayList ls = elq.buildSolution();
            result.appendList((LineList) ls.get(1));
            // With no c, the method returns before finishResult, leaving the partially written
            // result.
            if (!elq.hasSolution())
            {
                return;
            }

            MathNode slx = elq.getSimplified();
            Symbol yy = new Symbol("x");
            // This builds m·x + c with c expressed through m. It is later reused for the first
            // tangent after m is known.
            LinearForm lf1 = new LinearForm(null, yy);
            lf1.setCoefficient(m.clone());
            lf1.setConstant(slx.clone());
            lf1.combine();
            // The form is simplified only when the constant or the slope is numerically zero, so
            // that a zero term is dropped from the displayed equation.
            if (MathUtils.nearlyEquals(lf1.getConstantTerm().getValue(), 0.0) ||
                    MathUtils.nearlyEquals(lf1.getCoefficient().getValue(), 0.0))
                lf1.simplify();
            Symbol rs = new Symbol("y");
            MathNode mx = lf1.getBase();
            Equation eq = new Equation(rs, mx, Relation.Equal);

            f1 = new TextFormatter();
            txt = Messages.translate("Wstawiamy do równania prostej współczynnik %s");
            tx = f1.format(txt, new String[]{c.getName()});
            String[] xx1 = formulaFactory.formatEquals(eq.getLhs().toStrings(), eq.getRhs());
            result.addItem(new MathLine(xx1, tx));

            f1 = new TextFormatter();
            txt = Messages.translate("Odległość środka okręgu od stycznej jest równa długości promienia " +
                    "okręgu. Wykorzystamy wzór na odległość punktu od prostej");
            addDescription(index, f1.format(txt));

            // This first distance formula is printed symbolically, with no coefficients filled in.
            // The second call below fills in the centre and the line coefficients.
            ArrayList us = formulaFactory.buildDistanceFormula(GeometryProperty.Radius.ordinal(), index, GeometryProperty.Midpoint.ordinal(),
                    null, null, null, null, null, null).getItems();
            ArrayList vs = formulaFactory.convertTokens(us);
            String[] r1 = formulaFactory.formatDistance(vs, c3.getChildren());
            result.addItem(new MathLine(r1));

            // we have a line equation:
            IntersectionSolver suo = new IntersectionSolver(eq, result, formulaFactory, index);
            suo.solve();
            // If the line cannot be brought to the general form A, B, C, the method returns
            // without calling finishResult.
            if (!suo.isSolved())
            {
                return;
            }

            FormatState pfs = formulaFactory.formatPoint(GeometryProperty.Midpoint.ordinal(), c1, c2);
            result.addItem(new MathLine(pfs));

            f1 = new TextFormatter();
            txt = Messages.translate("Wstawiamy do równania współrzędne punktu %s oraz wyznaczone" +
                    " współczynniki A, B i C");
            tx = f1.format(txt, new String[][]{t.getTokens(GeometryProperty.Midpoint.ordinal())});

            us = formulaFactory.buildDistanceFormula(GeometryProperty.Radius.ordinal(), index, GeometryProperty.Midpoint.ordinal(),
                    c1, c2, suo.getA(), suo.getB(), suo.getC(), null).getItems();
            vs = formulaFactory.convertTokens(us);

            String[] r2 = formulaFactory.formatDistance(vs, c3.getChildren());
            result.addItem(new MathLine(r2, tx));

            // distance of the centre from the line equals the radius
            MathNode porb = CompositeExpression.sum(
                    CompositeExpression.multiply(suo.getA(), c1),
                    CompositeExpression.multiply(suo.getB(), c2),
                    suo.getC());
            MathNode pp5 = CompositeExpression.power(m, new Fraction(2L));
            // bs is the denominator (m² + B²)^(1/2). It is built with exponent 1/2 so that it
            // prints as a root in the ratio lines.
            CompositeExpression bs = new CompositeExpression(pp5, CompositeExpression.Operator.Addition,
                    new Fraction(1L, 2L));
            bs.addOperand(CompositeExpression.power(suo.getB(), new Fraction(2L)));

            String[] rt2 = formulaFactory.formatRatioEquation(ExprTags.fraction(ExprTags.absolute(porb.toStrings()), bs.toStrings()),
                    c3.toStrings(), bs.toStrings(), new String[]{"*"});
            result.addItem(new MathLine(rt2));

            // wz wraps the same bs instance, not a copy. So the exponent change below also changes
            // wz.
            CompositeExpression wz = new CompositeExpression(c3.clone(), CompositeExpression.Operator.Multiplication);
            wz.addOperand(bs);
            rt2 = formulaFactory.formatRatioEquation(ExprTags.absolute(porb.toStrings()), wz.toStrings(), new String[0],
                    new String[]{ExprTags.POWER_START, "2", ExprTags.POWER_END});
            result.addItem(new MathLine(rt2));

            MathNode squared = CompositeExpression.power(porb, new Fraction(2L));
            // After both sides are squared, the root is dropped by setting the exponent to 1. This
            // must come after the lines above have been formatted, because they print bs with its
            // root.
            bs.setExponent(new Fraction(1L));
            wz.getOperands().set(0, CompositeExpression.power(coefficientR, new Fraction(2L)));
            rt2 = formulaFactory.formatEqualsStrings(squared.toStrings(), wz.toStrings());
            result.addItem(new MathLine(rt2));
            wz.simplify();
            // The squared equation is moved to the form wz − porb² = 0 and solved for the slope m
            // in slot 1.
            MathNode lhs = CompositeExpression.add(wz, CompositeExpression.negate(squared));
            FractionExpression zz = new FractionExpression(0L);

            rt2 = formulaFactory.formatEquals(lhs.toStrings(), zz);
            result.addItem(new MathLine(rt2));

            elq = new EquationSolver(lhs, zz, Relation.Equal);
            elq.setVariables(at.getSlot(1));
            ls = elq.buildSolution();
            result.appendList((LineList) ls.get(1));
            // A single slope means the other tangent has no slope. This happens when the point's x
            // differs from the centre's x by exactly the radius. For example, with centre (0, 0),
            // radius 1 and point (1, 2), the tangents are one sloped line and x = 1.
            if (elq.hasSolution())
            {
                MathNode alpha = elq.getSimplified();
                String[] r5 = new String[]{Messages.translate("Dwa rozwiązania:")};
                result.addItem(new MathLine(r5, 0, 0));
                r5 = new String[0];
                String r6 = Messages.translate("Pierwsze równanie");
                result.addItem(new MathLine(r5, r6));

                result.incrementDepth();
                rt2 = formulaFactory.formatEquals(c.toStrings(), slx);
                result.addItem(new MathLine(rt2));

                MathNode xx3 = slx.clone();
                // The found slope is substituted into c = e − m·d to get the numeric intercept of
                // the first tangent.
                xx3 = xx3.substitute(m.getName(), alpha.clone());
                rt2 = formulaFactory.formatSubstitution(c.toStrings(), xx3, null, false);
                result.addItem(new MathLine(rt2));
                xx3.simplify();
                rt2 = formulaFactory.formatEquals(c.toStrings(), xx3);
                result.addItem(new MathLine(rt2));

                lf1.setCoefficient(alpha);
                lf1.setConstant(xx3);
                lf1.combine();
                rs = new Symbol("y");
                mx = lf1.getBase();
                eq = new Equation(rs, mx, Relation.Equal);
                // The sloped tangent is stored as the cell function, and the vertical one is
                // stored separately through setLine.
                setCellFunction(index, eq);
                String[] xf = formulaFactory.formatEqualsStrings(eq.getLhs().toStrings(), eq.getRhs().toStrings());
                result.addItem(new MathLine(xf, LineType.Result));
                result.decrementDepth();

                // second equation
                r5 = new String[0];
                r6 = Messages.translate("Drugie równanie");
                result.append(new MathLine(r5, r6));

                result.incrementDepth();
                f1 = new TextFormatter();
                txt = Messages.translate("Różnica współrzędnych x środka okręgu i punktu %s jest równa" +
                        " długości promienia okręgu. Stąd wynika, że druga styczna jest linią pionową" +
                        " o równaniu x=%s");
                TextValue red = f1.format(txt, t.getTokens(gpp.ordinal()),
                        t.getTokens(formulaFactory.getCoordinateIndex(gpp.ordinal())));

                rs = new Symbol("x");
                mx = d.clone();
                eq = new Equation(rs, mx, Relation.Equal);
                // The vertical tangent is x = d. It passes through the point, so it needs no slope
                // or intercept.
                setLine(index, eq);

                xf = formulaFactory.formatEqualsStrings(eq.getLhs().toStrings(), eq.getRhs().toStrings());
                result.addItem(new MathLine(xf, LineType.Result));

                addSecondaryDescription(index, red);
                result.decrementDepth();
            }
            else if (elq.hasSolutionSet() && elq.getSolutionSet().isFinite())
            {
                // two solutions:
                ArrayList uf = elq.getSolutionSet().getElements();

                String[] r5 = new String[]{Messages.translate("Dwa rozwiązania:")};
                result.addItem(new MathLine(r5, 0, 0));
                r5 = new String[0];
                String r6 = Messages.translate("Pierwsze równanie");
                result.addItem(new MathLine(r5, r6));

                result.incrementDepth();
                rt2 = formulaFactory.formatEquals(m.toStrings(), (MathNode) uf.get(0));
                result.addItem(new MathLine(rt2));
                rt2 = formulaFactory.formatEquals(c.toStrings(), slx);
                result.addItem(new MathLine(rt2));

                MathNode xx3 = slx.clone();
                xx3 = xx3.substitute(m.getName(), ((MathNode) uf.get(0)).clone());
                rt2 = formulaFactory.formatSubstitution(c.toStrings(), xx3, null, false);
                result.addItem(new MathLine(rt2));
                xx3.simplify();
                rt2 = formulaFactory.formatEquals(c.toStrings(), xx3);
                result.addItem(new MathLine(rt2));

                // The LinearForm built before the distance step is reused for the first tangent.
                // Its earlier coefficient and constant are replaced.
                lf1.setCoefficient((MathNode) uf.get(0));
                lf1.setConstant(xx3);
                lf1.combine();
                rs = new Symbol("y");
                mx = lf1.getBase();
                eq = new Equation(rs, mx, Relation.Equal);
                // The first tangent goes to the cell function, and the second is stored through
                // setLine, matching the single-slope branch.
                setCellFunction(index, eq);
                String[] xf = formulaFactory.formatEqualsStrings(eq.getLhs().toStrings(), eq.getRhs().toStrings());
                result.addItem(new MathLine(xf, LineType.Result));
                result.decrementDepth();

                // second equation
                r5 = new String[0];
                r6 = Messages.translate("Drugie równanie");
                result.append(new MathLine(r5, r6));

                result.incrementDepth();
                rt2 = formulaFactory.formatEquals(m.toStrings(), (MathNode) uf.get(1));
                result.addItem(new MathLine(rt2));
                rt2 = formulaFactory.formatEquals(c.toStrings(), slx);
                result.addItem(new MathLine(rt2));

                xx3 = slx.substitute(m.getName(), ((MathNode) uf.get(1)).clone());
                rt2 = formulaFactory.formatSubstitution(c.toStrings(), xx3, null, false);
                result.addItem(new MathLine(rt2));
                xx3.simplify();
                rt2 = formulaFactory.formatEquals(c.toStrings(), xx3);
                result.addItem(new MathLine(rt2));

                // A new LinearForm is created so that the second tangent does not share its base
                // with the first equation, which is already stored.
                yy = new Symbol("x");
                lf1 = new LinearForm(null, yy);
                lf1.setCoefficient((MathNode) uf.get(1));
                lf1.setConstant(xx3);
                lf1.combine();
                if (MathUtils.nearlyEquals(lf1.getConstantTerm().getValue(), 0.0) ||
                        MathUtils.nearlyEquals(lf1.getCoefficient().getValue(), 0.0))
                    lf1.simplify();
                rs = new Symbol("y");
                mx = lf1.getBase();
                eq = new Equation(rs, mx, Relation.Equal);
                setLine(index, eq);

                xf = formulaFactory.formatEqualsStrings(eq.getLhs().toStrings(), eq.getRhs().toStrings());
                result.addItem(new MathLine(xf, LineType.Result));
                result.decrementDepth();
            }
            else
            {
                // there is no solution
                wrong = new String[]{Messages.translate("Brak rozwiązań")};
                result.append(new MathLine(wrong, 0, 0));
                // The cell is marked as having no solution here. The inside-circle case stores a
                // text instead.
                markNoSolution(index);
            }
        }

        // This is reached for all three point positions, but not after the early returns in the
        // outside-the-circle case.
        finishResult(index);
    }

    /**
     * Stores the new area and then notifies listeners with both the new and the previous value.
     * The field is assigned before notifying, so listeners that read it see the new area.
     */
    public void setArea(MathNode area)
    {
        MathNode old = this.area;
        this.area = area;
        notifyValueChanged(GeometryProperty.Area.ordinal(), this.area, old);
    }

}
