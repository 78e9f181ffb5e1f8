package geometry;

import java.util.ArrayList;

public class CircleConstruction extends ConstructionBase {
    private math.MathNode linkedThird;
    private math.MathNode linkedFourth;
    private math.MathNode pointAX;
    private math.MathNode pointAY;
    private math.MathNode linkedFifth;
    private math.MathNode linkedSixth;
    private math.MathNode extraFirst;
    private math.MathNode extraSecond;
    private math.MathNode midpointX;
    private math.MathNode midpointY;
    private math.MathNode linkedSeventh;
    private math.MathNode linkedEighth;
    private math.MathNode coefficientGeneralA;
    private math.MathNode coefficientGeneralB;
    private math.MathNode coefficientGeneralC;
    private math.MathNode radius;
    private math.MathNode diameter;
    private math.MathNode area;
    private math.MathNode descriptiveCondition;
    private math.MathNode distanceBetweenTwoCenters;
    private LineConstruction firstTangent;
    private LineConstruction secondTangent;
    private math.MathNode coefficientA;
    private math.MathNode coefficientB;
    private math.MathNode linkedFirst;
    private math.MathNode linkedSecond;
    private math.MathNode extraThird;
    private math.MathNode extraFourth;
    private math.MathNode extraFifth;
    private final ConstructionType constructionType;
    private final CircleFormulas formulas;
    private Equation standardFormEquation;
    private Equation generalFormEquation;
    private Equation generalFormLine;
    private Equation reflectedStandardFormEquation;
    private Equation auxiliaryEquation;
    private Equation tangentLine;
    private Equation randomLine;
    private Equation bisectorLine;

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

        private final int code;

        ConstructionType(int code) {
            this.code = code;
        }
    }

    // Steps for the tangent lines to the circle that pass through point A
    public math.LineList solveSteps() {
        math.LineList lines = new math.LineList();
        if (isAutoCalc()) {
            CircleProperty pointProperty = CircleProperty.PointA;
            int pointOrdinal = pointProperty.ordinal();
            // Squared distance from point A to the centre (coefficientA, coefficientB). Comparing
            // it with the squared radius picks one of three cases: on the circle, inside, or
            // outside. For centre (0,0), r = 5 and A = (3,4): 9 + 16 = 25 = r², so A lies on the
            // circle. Squares avoid a square root in the comparison.
            math.MathNode distanceSquared = math.CompositeExpression.add(
                    math.CompositeExpression.power(math.CompositeExpression.add(pointAX, math.CompositeExpression.negate(this.coefficientA)), new math.Fraction(2L)),
                    math.CompositeExpression.power(math.CompositeExpression.add(pointAY, math.CompositeExpression.negate(coefficientB)), new math.Fraction(2L)));
            math.MathNode radiusSquared = math.CompositeExpression.power(radius, new math.Fraction(2L));
            // Tolerant comparison, so rounding in getValue() does not push a point that lies on
            // the circle into the inside or outside case. The same test is repeated below and must
            // stay identical to this one.
            if (math.MathUtils.nearlyEquals(distanceSquared.getValue(), radiusSquared.getValue())) {
                // A point on the circle gives exactly one tangent, and it may be vertical, so the
                // line is kept in general form A·x + B·y + C = 0.
                setTangentLineType(LineConstruction.ConstructionType.General);
            } else {
                resetTangentLineType();
            }
            // The step list always opens with the labels of the standard form, whatever
            // construction type this circle has.
            lines.append(new math.MathLine(getLabels(ConstructionType.Standard)));
            lines.append(new math.MathLine(this.firstTangent.getFormulas().pointLine(LineProperty.PointA.ordinal(), pointAX, pointAY)));
            math.FormattedText substituteComment = new math.TextFormatter()
                    .format(i18n.Translator.translate("Wstawiamy do r\u00f3wnania wsp\u00f3\u0142rz\u0119dne punktu %s"),
                    new String[][]{this.cellTable.getTokens(pointProperty.ordinal())});
            lines.append(new math.MathLine(substitutedEquation(this.coefficientA, coefficientB, radius, pointAX, pointAY, false, false), substituteComment));
            lines.append(new math.MathLine(substitutedEquation(this.coefficientA, coefficientB, radius, pointAX, pointAY, true, false)));
            // Case 1, the point is on the circle: (x0−a)(x−a) + (y0−b)(y−b) = r², with A = (x0,
            // y0).
            if (math.MathUtils.nearlyEquals(distanceSquared.getValue(), radiusSquared.getValue())) {
                lines.append(new math.MathLine(formulas.equation(distanceSquared.toTokens(), radiusSquared)));
                String[] onCircle = {i18n.Translator.translate("Punkt le\u017cy na okr\u0119gu")};
                lines.append(new math.MathLine(onCircle, 0, 0));
                math.FormattedText tangentComment = new math.TextFormatter().format(i18n.Translator.translate("R\u00f3wnanie stycznej przechodz\u0105cej przez punkt"));
                lines.append(new math.MathLine(formulas.tangentFormula(pointOrdinal), tangentComment));
                math.MathNode substituted = substitutePoint(this.coefficientA, coefficientB, pointAX, pointAY, false);
                lines.append(new math.MathLine(formulas.equation(substituted.toTokens(), radiusSquared)));
                math.MathNode expanded = substitutePoint(this.coefficientA, coefficientB, pointAX, pointAY, true);
                lines.append(new math.MathLine(formulas.equation(expanded.toTokens(), radiusSquared)));
                math.Symbol x = new math.Symbol(formulas.getXSymbolName(), formulas.getXSymbolTokens());
                math.Symbol y = new math.Symbol(formulas.getYSymbolName(), formulas.getYSymbolTokens());
                // Simplify only after the unsimplified form has been printed. Doing it earlier
                // would drop the intermediate step from the output.
                expanded.simplify();
                math.MathNode difference = math.CompositeExpression.add(expanded, math.CompositeExpression.negate(radiusSquared));
                lines.append(new math.MathLine(formulas.equation(difference.toTokens(), new math.WholeNumber(0L))));
                // A null coefficient means no term with x (or y) is left after simplifying. That
                // is read as 0 below and never passed on as null.
                math.MathNode xCoefficient = math.CompositeExpression.coefficientOf(difference, x);
                math.MathNode yCoefficient = math.CompositeExpression.coefficientOf(difference, y);
                // The constant C is what remains once every term holding x or y is removed.
                math.MathNode constant = math.CompositeExpression.removeTermsWith(math.CompositeExpression.removeTermsWith(difference, x.getName()), y.getName());
                this.firstTangent.setGeneralA(xCoefficient == null ? new math.WholeNumber(0L) : xCoefficient);
                this.firstTangent.setGeneralB(yCoefficient == null ? new math.WholeNumber(0L) : yCoefficient);
                this.firstTangent.setGeneralC(constant == null ? new math.WholeNumber(0L) : constant);
                // When B is about zero the tangent is vertical and has no slope-intercept form, so
                // it is printed as x = const. For centre (0,0), r = 5 and A = (5,0) the result is
                // 5x − 25 = 0.
                if (math.MathUtils.nearlyEquals(this.firstTangent.getGeneralB().getValue(), 0.0)) {
                    lines.append(new math.MathLine(this.firstTangent.getVerticalEquation(), 0, 0, ui.TextStyle.NormalBold));
                } else {
                    lines.append(new math.MathLine(this.firstTangent.getFormulas().equationLine(LineProperty.PointY.ordinal(), this.firstTangent.getSlopeInterceptForm()), 0, 0, ui.TextStyle.NormalBold));
                }
                // Only one tangent exists here, so any earlier second tangent is discarded.
                secondTangent.clear();
            } else if (math.MathUtils.isLess(distanceSquared.getValue(), radiusSquared.getValue())) {
                lines.append(new math.MathLine(formulas.inequality(distanceSquared.toTokens(), radiusSquared.toTokens(), app.formula.Relation.LessThan)));
                String[] noSolutions = {i18n.Translator.translate("Brak rozwi\u0105za\u0144"), " - ",
                        i18n.Translator.translate("punkt le\u017cy wewn\u0105trz okr\u0119gu")};
                lines.append(new math.MathLine(noSolutions, 0, 0));
            } else {
                lines.append(new math.MathLine(formulas.inequality(distanceSquared.toTokens(), radiusSquared.toTokens(), app.formula.Relation.GreaterThan)));
                String[] outside = {i18n.Translator.translate("Punkt le\u017cy poza okr\u0119giem")};
                lines.append(new math.MathLine(outside, 0, 0));
                String[] twoSolutions = {i18n.Translator.translate("Dwa rozwi\u0105zania")};
                lines.append(new math.MathLine(twoSolutions, 0, 0));
                math.FormattedText lineComment = new math.TextFormatter().format(i18n.Translator.translate("R\u00f3wnanie prostej"));
                LineProperty pointY = LineProperty.PointY;
                // Start from y = a·x + b, with both the slope and the intercept still unknown.
                lines.append(new math.MathLine(this.firstTangent.getFormulas().equationLine(pointY.ordinal(), this.firstTangent.slopeInterceptForm(null, null, false)), lineComment));
                this.firstTangent.setPointX(pointAX);
                this.firstTangent.setPointY(pointAY);
                math.TextFormatter formatter = new math.TextFormatter();
                String template = i18n.Translator.translate("Wstawiamy do r\u00f3wnania wsp\u00f3\u0142rz\u0119dne punktu %s i obliczamy %s");
                String[][] templateArgs = new String[2][];
                templateArgs[0] = this.cellTable.getTokens(pointProperty.ordinal());
                app.formula.ArgumentTable lineTable = this.firstTangent.getArgumentTable();
                LineProperty coefficientBProperty = LineProperty.CoefficientB;
                templateArgs[1] = lineTable.getTokens(coefficientBProperty.ordinal());
                math.FormattedText interceptComment = formatter.format(template, templateArgs);
                lines.append(new math.MathLine(formulas.tokenEquation(pointAY.toTokens(), this.firstTangent.interceptFormula(null, null, false, pointAX)), interceptComment));
                LineProperty coefficientAProperty = LineProperty.CoefficientA;
                math.Symbol slope = new math.Symbol("a", this.firstTangent.getArgumentTable().getLabel(coefficientAProperty.ordinal()));
                math.Symbol slopeSquared = new math.Symbol("a", this.firstTangent.getArgumentTable().getLabel(coefficientAProperty.ordinal()), new math.Fraction(2L));
                math.CompositeExpression.Operator addition = math.CompositeExpression.Operator.Addition;
                // From y0 = a·x0 + b: b = −x0·a + y0. For A = (5,7) this gives b = −5a + 7. The
                // slope a stays a symbol until the quadratic below is solved.
                math.CompositeExpression intercept = new math.CompositeExpression(math.CompositeExpression.multiply(math.CompositeExpression.negate(pointAX), slope), addition);
                intercept.addOperand(pointAY.clone());
                intercept.arrange();
                lines.append(new math.MathLine(this.firstTangent.getFormulas().valueLine(coefficientBProperty.ordinal(), intercept)));
                // Simplified after the unsimplified intercept has been printed. The symbolic
                // intercept is kept as the template for substituting slope values later.
                intercept.simplify();
                this.firstTangent.setCoefficientB(intercept);
                lines.append(new math.MathLine(this.firstTangent.getFormulas().equationLine(pointY.ordinal(), this.firstTangent.slopeInterceptForm(null, intercept, false))));
                // The general form of y = a·x + b is a·x − y + b = 0, so A = a, B = −1, C = b. The
                // distance formula below works from these three cells.
                this.firstTangent.setCell(LineProperty.CoefficientGeneralA.ordinal(), slope.clone());
                this.firstTangent.setCell(LineProperty.CoefficientGeneralB.ordinal(), new math.WholeNumber(-1L));
                this.firstTangent.setCell(LineProperty.CoefficientGeneralC.ordinal(), intercept.clone());
                lines.append(new math.MathLine(this.firstTangent.generalEquation(this.firstTangent.getGeneralA(), this.firstTangent.getGeneralB(), this.firstTangent.getGeneralC())));
                lines.append(new math.MathLine(formulas.distanceEquation(this.firstTangent.getFormulas().generalForm(true).toPlainTokens(), radius, null, false)));
                lines.append(new math.MathLine(this.firstTangent.getFormulas().pointLine(LineProperty.Midpoint.ordinal(), this.coefficientA, coefficientB)));
                lines.append(new math.MathLine(formulas.distanceEquation(this.firstTangent.getFormulas().distanceExpression(null, null, this.firstTangent.getGeneralA(), this.firstTangent.getGeneralB(), this.firstTangent.getGeneralC(), true).toPlainTokens(), radius,
                        null, false)));
                lines.append(new math.MathLine(formulas.distanceEquation(this.firstTangent.getFormulas().distanceExpression(this.coefficientA, coefficientB, this.firstTangent.getGeneralA(), this.firstTangent.getGeneralB(), this.firstTangent.getGeneralC(), true).toPlainTokens(), radius,
                        null, false)));
                // Numerator of the point-to-line distance: A·a_c + B·b_c + C, evaluated at the
                // centre (a_c, b_c). The tangency condition is |numerator| / sqrt(A² + B²) = r.
                math.MathNode numerator = math.CompositeExpression.sum(math.CompositeExpression.multiply(this.firstTangent.getGeneralA(), this.coefficientA), math.CompositeExpression.multiply(this.firstTangent.getGeneralB(), coefficientB), this.firstTangent.getGeneralC());
                // Power 1/2 makes this sqrt(a² + B²), the denominator of the distance formula.
                // With B = −1 this is sqrt(a² + 1).
                math.CompositeExpression root = new math.CompositeExpression(math.CompositeExpression.power(slope, new math.Fraction(2L)), addition, new math.Fraction(1L, 2L));
                root.addOperand(math.CompositeExpression.power(this.firstTangent.getGeneralB(), new math.Fraction(2L)));
                lines.append(new math.MathLine(formulas.composedEquation(math.ExprTags.fraction(math.ExprTags.absolute(numerator.toTokens()), root.toTokens()), radius.toTokens(), root.toTokens(), new String[]{"*"})));
                // Multiplies both sides by the root: |numerator| = r·sqrt(a² + 1).
                math.CompositeExpression product = new math.CompositeExpression(radius.clone(), math.CompositeExpression.Operator.Multiplication);
                product.addOperand(root);
                lines.append(new math.MathLine(formulas.composedEquation(math.ExprTags.absolute(numerator.toTokens()), product.toTokens(), new String[0], new String[]{math.ExprTags.POWER_START, "2", math.ExprTags.POWER_END})));
                math.MathNode numeratorSquared = math.CompositeExpression.power(numerator, new math.Fraction(2L));
                // Squaring both sides removes the root and the absolute value. The order matters:
                // root and product are changed in place only after their unsquared forms have been
                // printed. Changing them sooner would alter the lines already printed.
                root.setPower(new math.Fraction(1L));
                // Operand 0 of product is the radius placed there above. It becomes r², so product
                // is r²·(a² + 1).
                product.getOperands().set(0, math.CompositeExpression.power(radius, new math.Fraction(2L)));
                lines.append(new math.MathLine(formulas.tokenEquation(numeratorSquared.toTokens(), product.toTokens())));
                product.simplify();
                // r²(a² + 1) − numerator² = 0 is a polynomial in the slope a.
                math.MathNode quadratic = math.CompositeExpression.add(product, math.CompositeExpression.negate(numeratorSquared));
                lines.append(new math.MathLine(formulas.equation(quadratic.toTokens(), new math.WholeNumber(0L))));
                // Pulls the coefficients of a² and a and the constant term out of the expanded
                // polynomial. A null result means that power is absent.
                math.MathNode squareCoefficient = math.CompositeExpression.coefficientOf(quadratic, slopeSquared);
                math.MathNode linearCoefficient = math.CompositeExpression.coefficientOf(quadratic, slope);
                math.MathNode constantTerm = math.CompositeExpression.removeTermsWith(quadratic, slope.getName());
                // When the a² terms cancel, the equation is only linear in a. That happens when
                // one tangent is vertical and so has no slope. The else branch covers it.
                if (squareCoefficient != null) {
                    QuadraticEquation equation = new QuadraticEquation(QuadraticEquation.ConstructionType.Standard);
                    // The quadratic's steps name the variable with the slope symbol of the tangent
                    // line, not x.
                    equation.getPrinter().setVariableName(this.firstTangent.getArgumentTable().getEntry(coefficientAProperty.ordinal()));
                    equation.setA(squareCoefficient);
                    equation.setB(linearCoefficient == null ? new math.WholeNumber(0L) : linearCoefficient);
                    equation.setC(constantTerm == null ? new math.WholeNumber(0L) : constantTerm);
                    lines.append(new math.MathLine(formulas.equation(quadratic.toTokens(), new math.WholeNumber(0L))));
                    lines.append(equation.getEquationLine());
                    // The discriminant and its root are always shown. The root steps that follow
                    // depend on whether there are zero, one or two real roots.
                    lines.insertList(equation.getStepsForField(Parameter.Discriminant.ordinal(), true), 0);
                    lines.insertList(equation.getStepsForField(Parameter.DiscriminantSquareRoot.ordinal(), true), 0);
                    if (!equation.hasNoRealRoots()) {
                        // A double root gives only one tangent, with slope x1.
                        if (equation.hasDoubleRoot()) {
                            lines.insertList(equation.getStepsForField(Parameter.Root0.ordinal(), true), 0);
                            math.MathNode slopeValue = equation.getX1();
                            math.MathNode interceptValue = intercept.substitute(slope.getName(), slopeValue);
                            lines.append(new math.MathLine(this.firstTangent.getFormulas().valueLine(coefficientBProperty.ordinal(), interceptValue)));
                            interceptValue.simplify();
                            lines.append(new math.MathLine(this.firstTangent.getFormulas().valueLine(coefficientBProperty.ordinal(), interceptValue)));
                            // Cleared before the numeric slope and intercept are set, so no values
                            // from the symbolic step stay on the line.
                            this.firstTangent.clear();
                            this.firstTangent.setCoefficientA(slopeValue);
                            this.firstTangent.setCoefficientB(interceptValue);
                            lines.append(new math.MathLine(this.firstTangent.getFormulas().equationLine(pointY.ordinal(), this.firstTangent.getSlopeInterceptForm()), 0, 0, ui.TextStyle.NormalBold));
                            secondTangent.clear();
                        } else {
                            // Two real roots: each slope gives its own tangent. The first goes to
                            // firstTangent and the second to secondTangent.
                            lines.insertList(equation.getStepsForField(Parameter.Root1.ordinal(), true), 0);
                            lines.insertList(equation.getStepsForField(Parameter.Root2.ordinal(), true), 0);
                            String[] twoSolutionsHeader = {i18n.Translator.translate("Dwa rozwi\u0105zania:")};
                            lines.append(new math.MathLine(twoSolutionsHeader, 0, 0));
                            lines.append(new math.MathLine(new String[0], i18n.Translator.translate("Pierwsze r\u00f3wnanie")));
                            lines.indent();
                            // The first substitution works on a copy, so the symbolic intercept
                            // stays available for the second root.
                            math.MathNode firstIntercept = intercept.clone().substitute(slope.getName(), equation.getX1());
                            lines.append(new math.MathLine(this.firstTangent.getFormulas().computationLine(coefficientBProperty.ordinal(), firstIntercept, null, false)));
                            firstIntercept.simplify();
                            lines.append(new math.MathLine(this.firstTangent.getFormulas().valueLine(coefficientBProperty.ordinal(), firstIntercept)));
                            this.firstTangent.clear();
                            this.firstTangent.setCoefficientA(equation.getX1());
                            this.firstTangent.setCoefficientB(firstIntercept);
                            ui.TextStyle bold = ui.TextStyle.NormalBold;
                            lines.append(new math.MathLine(this.firstTangent.getFormulas().equationLine(pointY.ordinal(), this.firstTangent.getSlopeInterceptForm()), 0, 0, bold));
                            lines.unindent();
                            lines.append(new math.MathLine(new String[0], i18n.Translator.translate("Drugie r\u00f3wnanie")));
                            lines.indent();
                            // Last use of the symbolic intercept, so it is substituted directly.
                            math.MathNode secondIntercept = intercept.substitute(slope.getName(), equation.getX2());
                            lines.append(new math.MathLine(this.firstTangent.getFormulas().computationLine(coefficientBProperty.ordinal(), secondIntercept, null, false)));
                            secondIntercept.simplify();
                            lines.append(new math.MathLine(this.firstTangent.getFormulas().valueLine(coefficientBProperty.ordinal(), secondIntercept)));
                            secondTangent.clear();
                            secondTangent.setCoefficientA(equation.getX2());
                            secondTangent.setCoefficientB(secondIntercept);
                            lines.append(new math.MathLine(secondTangent.getFormulas().equationLine(pointY.ordinal(), secondTangent.getSlopeInterceptForm()), 0, 0, bold));
                            lines.unindent();
                        }
                    } else {
                        // No real slope solves the quadratic, so both tangent lines are cleared.
                        lines.insertList(equation.getStepsForField(Parameter.Root1.ordinal(), true), 0);
                        this.firstTangent.clear();
                        secondTangent.clear();
                    }
                } else {
                    // Linear case: linearCoefficient·a + constant = 0 gives a = −constant /
                    // linearCoefficient. A missing constant is read as 0.
                    math.MathNode slopeValue = math.CompositeExpression.divide(math.CompositeExpression.negate(constantTerm == null ? new math.WholeNumber(0L) : constantTerm), linearCoefficient);
                    slopeValue.simplify();
                    lines.append(new math.MathLine(formulas.tokenEquation(slope.toTokens(), slopeValue.toTokens())));
                    math.MathNode interceptValue = intercept.substitute(slope.getName(), slopeValue);
                    lines.append(new math.MathLine(this.firstTangent.getFormulas().valueLine(coefficientBProperty.ordinal(), interceptValue)));
                    interceptValue.simplify();
                    lines.append(new math.MathLine(this.firstTangent.getFormulas().valueLine(coefficientBProperty.ordinal(), interceptValue)));
                    this.firstTangent.clear();
                    this.firstTangent.setCoefficientA(slopeValue);
                    this.firstTangent.setCoefficientB(interceptValue);
                    ui.TextStyle bold = ui.TextStyle.NormalBold;
                    lines.append(new math.MathLine(this.firstTangent.getFormulas().equationLine(pointY.ordinal(), this.firstTangent.getSlopeInterceptForm()), 0, 0, bold));
                    // The second tangent is vertical when the point lies level with the leftmost or rightmost point of the circle
                    if (math.MathUtils.nearlyEquals(this.coefficientA.getValue() + radius.getValue(), pointAX.getValue())
                            || math.MathUtils.nearlyEquals(this.coefficientA.getValue() - radius.getValue(), pointAX.getValue())) {
                        secondTangent.clear();
                        // Vertical tangent x = x0, written as 1·x + 0·y − x0 = 0. For centre
                        // (0,0), r = 5 and A = (5,7) this is x = 5, and the other tangent comes
                        // from the linear equation above.
                        secondTangent.setGeneralA(new math.WholeNumber(1L));
                        secondTangent.setGeneralB(new math.WholeNumber(0L));
                        secondTangent.setGeneralC(math.CompositeExpression.negate(pointAX));
                        lines.append(new math.MathLine(formulas.valueLine(CircleProperty.PointX.ordinal(), pointAX), 0, 0, bold));
                    }
                }
            }
        }
        // Stays empty when isAutoCalc() is false.
        return lines;
    }

    /**
     * Every setter passes the old value to updateValue, which can then react to the change between
     * the old and the new value.
     */
    public void setBisectorLine(math.MathNode expression) {
        math.MathNode previous = this.bisectorLine.getRhs();
        this.bisectorLine.setRhs(expression);
        updateValue(CircleProperty.BisectorLine.ordinal(), this.bisectorLine.getRhs(), previous);
    }

    /**
     * The tangent construction needs point A as well as the centre and radius. Every value must be
     * non-null and pass isValidValue.
     */
    public boolean hasAllInputs() {
        if (this.constructionType == ConstructionType.Tangent) {
            return coefficientA != null && coefficientB != null && radius != null && pointAX != null && pointAY != null
                    && isValidValue(coefficientA.getValue()) && isValidValue(coefficientB.getValue())
                    && isValidValue(radius.getValue()) && isValidValue(pointAX.getValue()) && isValidValue(pointAY.getValue());
        }
        return coefficientA != null && coefficientB != null && radius != null && isValidValue(coefficientA.getValue())
                && isValidValue(coefficientB.getValue()) && isValidValue(radius.getValue());
    }

    public void setCoefficientA(math.MathNode expression) {
        math.MathNode previous = this.coefficientA;
        this.coefficientA = expression;
        updateValue(CircleProperty.CoefficientA.ordinal(), this.coefficientA, previous);
    }

    public void setDiameter(math.MathNode expression) {
        math.MathNode previous = this.diameter;
        this.diameter = expression;
        updateValue(CircleProperty.Diameter.ordinal(), this.diameter, previous);
    }

    @Override
    public String[] getHeaders() {
        return getLabels(this.constructionType);
    }

    public void setCoefficientB(math.MathNode expression) {
        math.MathNode previous = this.coefficientB;
        this.coefficientB = expression;
        updateValue(CircleProperty.CoefficientB.ordinal(), this.coefficientB, previous);
    }

    /**
     * Returns null until the area has been set or computed.
     */
    public math.MathNode getArea() {
        return this.area;
    }

    @Override
    public ArrayList getConstantTypes() {
        ArrayList arrayList = new ArrayList<>();
        arrayList.add(app.formula.TokenType.VariableX);
        arrayList.add(app.formula.TokenType.VariableY);
        arrayList.add(app.formula.TokenType.SignEqual);
        return arrayList;
    }

    /**
     * Returns null unless the bisector equation has both sides filled in.
     */
    public math.MathNode getBisectorLine() {
        return this.bisectorLine.hasBothSides() ? this.bisectorLine.getRhs() : null;
    }

    public void setCoefficientGeneralA(math.MathNode expression) {
        math.MathNode previous = this.coefficientGeneralA;
        this.coefficientGeneralA = expression;
        updateValue(CircleProperty.CoefficientGeneralA.ordinal(), this.coefficientGeneralA, previous);
    }

    @Override
    public ArrayList getBlockedIds() {
        if (this.constructionType == ConstructionType.Tangent) {
            ArrayList arrayList = new ArrayList<>();
            arrayList.add(getFieldId(CircleProperty.TangentLine.ordinal()));
            return arrayList;
        } else if (this.constructionType == ConstructionType.General) {
            ArrayList arrayList = new ArrayList<>();
            arrayList.add(getFieldId(CircleProperty.StandardFormEquation.ordinal()));
            return arrayList;
        } else if (this.constructionType == ConstructionType.Standard) {
            ArrayList arrayList = new ArrayList<>();
            arrayList.add(getFieldId(CircleProperty.GeneralFormEquation.ordinal()));
            return arrayList;
        } else {
            return super.getBlockedIds();
        }
    }

    public math.MathNode getCoefficientA() {
        return this.coefficientA;
    }

    public void setCoefficientGeneralB(math.MathNode expression) {
        math.MathNode previous = this.coefficientGeneralB;
        this.coefficientGeneralB = expression;
        updateValue(CircleProperty.CoefficientGeneralB.ordinal(), this.coefficientGeneralB, previous);
    }

    /**
     * NaN stands for "not set". Callers must test it with Double.isNaN, because NaN is never equal
     * to anything.
     */
    public double getCoefficientAValue() {
        return this.coefficientA != null ? this.coefficientA.getValue() : Double.NaN;
    }

    public void setCoefficientGeneralC(math.MathNode expression) {
        math.MathNode previous = this.coefficientGeneralC;
        this.coefficientGeneralC = expression;
        updateValue(CircleProperty.CoefficientGeneralC.ordinal(), this.coefficientGeneralC, previous);
    }

    public math.MathNode getCoefficientB() {
        return this.coefficientB;
    }

    public void setDescriptiveCondition(math.MathNode expression) {
        math.MathNode previous = this.descriptiveCondition;
        this.descriptiveCondition = expression;
        updateValue(CircleProperty.DescriptiveCondition.ordinal(), this.descriptiveCondition, previous);
    }

    public double getCoefficientBValue() {
        return this.coefficientB != null ? this.coefficientB.getValue() : Double.NaN;
    }

    public void setDistanceBetweenTwoCenters(math.MathNode expression) {
        math.MathNode previous = this.distanceBetweenTwoCenters;
        this.distanceBetweenTwoCenters = expression;
        updateValue(CircleProperty.DistanceBetweenTwoCenters.ordinal(), this.distanceBetweenTwoCenters, previous);
    }

    @Override
    public void resetSheets() {
        for (Integer intValue : (ArrayList<Integer>) this.outputIds) {
            int i = intValue;
            setCell(i, null);
            if (getCellArgs(i) != null) {
                setCellNames(i, null);
            }
        }
        clearCaches();
        super.resetSheets();
    }

    @Override
    public math.MathNode getLinkedCell(int order) {
        switch (CircleProperty.values()[order].ordinal()) {
            case 19:
                return this.linkedSeventh;
            case 20:
                return this.linkedEighth;
            case 0:
                return this.linkedFirst;
            case 1:
                return this.linkedSecond;
            case 12:
                return this.linkedFifth;
            case 13:
                return this.linkedSixth;
            case 9:
                return this.linkedThird;
            case 10:
                return this.linkedFourth;
            default:
                return null;
        }
    }

    public math.MathNode getCoefficientGeneralA() {
        return this.coefficientGeneralA;
    }

    public void setGeneralFormEquation(math.MathNode expression) {
        math.MathNode previous = this.generalFormEquation.getRhs();
        this.generalFormEquation.setRhs(expression);
        updateValue(CircleProperty.GeneralFormEquation.ordinal(), this.generalFormEquation.getRhs(), previous);
    }

    @Override
    public String getTitle() {
        return typeName(this.constructionType);
    }

    public math.MathNode getCoefficientGeneralB() {
        return this.coefficientGeneralB;
    }

    public void setMidpointX(math.MathNode expression) {
        math.MathNode previous = this.midpointX;
        this.midpointX = expression;
        updateValue(CircleProperty.MidpointX.ordinal(), this.midpointX, previous);
    }

    @Override
    protected void updateLineDependency(int order) {
        switch (CircleProperty.values()[order]) {
            case GeneralFormEquation:
                this.generalFormLine.clearSides();
                break;
            case StandardFormEquation:
                this.standardFormEquation.clearSides();
                break;
            case ReflectedStandardFormEquation:
                this.reflectedStandardFormEquation.clearSides();
                break;
            case TangentLine:
                this.tangentLine.clearSides();
                break;
            case RandomLine:
                this.randomLine.clearSides();
                break;
            default:
                break;
        }
    }

    public math.MathNode getCoefficientGeneralC() {
        return this.coefficientGeneralC;
    }

    public void setMidpointY(math.MathNode expression) {
        math.MathNode previous = this.midpointY;
        this.midpointY = expression;
        updateValue(CircleProperty.MidpointY.ordinal(), this.midpointY, previous);
    }

    @Override
    public math.MathNode getCellValue(int order) {
        CircleProperty property = CircleProperty.values()[order];
        switch (property) {
            case CoefficientA:
                return getCoefficientA();
            case CoefficientB:
                return getCoefficientB();
            case PointAX:
                return getPointAX();
            case PointAY:
                return getPointAY();
            case PointX:
                return getPointX();
            case PointY:
                return getPointY();
            case Root1:
                return getRoot1();
            case Root2:
                return getRoot2();
            case CoefficientGeneralA:
                return getCoefficientGeneralA();
            case CoefficientGeneralB:
                return getCoefficientGeneralB();
            case CoefficientGeneralC:
                return getCoefficientGeneralC();
            case PointBX:
                return getPointBX();
            case PointBY:
                return getPointBY();
            case PointCX:
                return getPointCX();
            case PointCY:
                return getPointCY();
            case MidpointX:
                return getMidpointX();
            case MidpointY:
                return getMidpointY();
            case Diameter:
                return getDiameter();
            case Radius:
                return getRadius();
            case RadiusOfSecondCircle:
                return getRadiusOfSecondCircle();
            case Area:
                return getArea();
            case Perimeter:
                return getPerimeter();
            case GeneralFormEquation:
                return getGeneralFormEquation();
            case StandardFormEquation:
                return getStandardFormEquation();
            case ReflectedStandardFormEquation:
                return getReflectedStandardFormEquation();
            case TangentLine:
                return getTangentLine();
            case RandomLine:
                return getRandomLine();
            case BisectorLine:
                return getBisectorLine();
            case VectorUX:
                return getVectorUX();
            case VectorUY:
                return getVectorUY();
            case DescriptiveCondition:
                return getDescriptiveCondition();
            case DistanceBetweenTwoCenters:
                return getDistanceBetweenTwoCenters();
            default:
                return null;
        }
    }

    public math.MathNode getDescriptiveCondition() {
        return this.descriptiveCondition;
    }

    public void setPointAX(math.MathNode expression) {
        math.MathNode previous = this.pointAX;
        this.pointAX = expression;
        updateValue(CircleProperty.PointAX.ordinal(), this.pointAX, previous);
    }

    public void setPointAY(math.MathNode expression) {
        math.MathNode previous = this.pointAY;
        this.pointAY = expression;
        updateValue(CircleProperty.PointAY.ordinal(), this.pointAY, previous);
    }

    /**
     * Delegates to the full constructor with the defaults from
     * CircleFormulas.createDefaultValues().
     */
    public CircleConstruction(ConstructionType constructionType, app.SolverContext context, app.formula.ArgumentTable cellTable) {
        this(constructionType, context, cellTable, CircleFormulas.createDefaultValues());
    }
}
