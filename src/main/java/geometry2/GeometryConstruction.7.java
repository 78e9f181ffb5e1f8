package geometry2;

import app.formula.ArgumentSlot;
import app.formula.ArgumentTable;
import app.formula.FontStyle;
import app.formula.Relation;
import geometry.Equation;
import geometry.EquationSolver;
import geometry.GeneralLineForm;
import geometry.LineGeometrySolver;
import geometry.LinearForm;
import geometry.TermTriple;

import math.CompositeExpression;
import math.ExprTags;
import math.ExprUtils;
import math.Fraction;
import math.IntegerValue;
import math.LineList;
import math.LineType;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.Symbol;
import math.TextFormatter;
import math.TextValue;
import math.TrigFunction;

import solver.IntersectionSolver;
import i18n.Messages;

import java.util.ArrayList;

/**
 * Klasa opisująca konstrukcję geometryczną
 * 
 */
public class GeometryConstruction extends LineGeometrySolver {
	private MathNode pointZX;
	private MathNode pointZY;
	private MathNode lengthAB;
	private MathNode distanceFromPointZToLineAB;
	private MathNode distanceBetweenLines;
	private MathNode angleBetweenLines;
	private MathNode cachedPointCY;
	private MathNode cachedPointBY;
	private MathNode angle;
	private MathNode cachedMidpointY;
	private MathNode cachedLineValue;
	private ConstructionElement selectedElement;
	private MathNode pointAX;
	private MathNode pointAY;
	private MathNode pointBX;
	private MathNode pointBY;
	private MathNode pointCX;
	private MathNode pointCY;
	private MathNode midpointX;
	private MathNode midpointY;
	private final ConstructionType mode;
	private final GeometryFormulas figureFactory;
	private TermTriple figureFinder;
	private Equation lineAB;
	private Equation bisector;
	private Equation perpendicularLineAB;
	private Equation parallelLineAB;
	private Equation lineABReflected;
	private Equation lineAC;
	private Equation lineAngleBisector;

	/**
	 * Wyznacza prostą przechodzącą przez punkt i nachyloną pod zadanym kątem
	 * do danej prostej. Dla kąta 90 stopni buduje prostą prostopadłą.
	 */
	public void solveLineAtAngle(ConstructionElement target, ConstructionElement angleElement,
			ConstructionElement lineElement, ConstructionElement pointElement) {
		Equation line = this.findFigureByIndex(lineElement.ordinal());
		MathNode angleNode = this.getCellValue(angleElement.ordinal());
		if (CollinearityChecker.isComplete(line) && angleNode != null && this.hasBothValues(pointElement.ordinal())) {
			double angleValue = angleNode.getValue();
			if (MathUtils.nearlyEquals(angleValue, 90.0)) {
				this.buildPerpendicularLine(target.ordinal(), lineElement.ordinal(), pointElement.ordinal());
			} else {
				MathNode pointX = this.getFirstLineValue(pointElement.ordinal());
				MathNode pointY = this.getSecondLineValue(pointElement.ordinal());
				int sheetIndex = target.ordinal();
				this.setCellFunction(sheetIndex);
				LineList steps = this.getFormulaSheet(sheetIndex);
				int givenSlopeIndex = this.figureFactory.slopeIndex(lineElement.ordinal());
				int slopeIndex = this.figureFactory.slopeIndex(sheetIndex);
				// The given line is copied, so solving it for a variable below leaves the stored
				// equation untouched.
				Equation lineCopy = new Equation(line.getLhs().clone(), line.getRhs().clone(), line.getRelation());
				MathNode difference = CompositeExpression.subtract(lineCopy.getLhs(), lineCopy.getRhs());
				// When the line has no y term, it is solved for x instead (the last argument is
				// !hasY). It is then treated as a vertical line in the branch below.
				boolean hasY = ExprUtils.containsVariable(difference, "y");
				// The result of this call is discarded, so it does not affect the flow.
				ExprUtils.containsVariable(difference, "x");
				EquationSolver lineSolver = EquationSolver.create(lineCopy.getLhs(), lineCopy.getRhs(), !hasY);
				ArrayList lineSteps = lineSolver.buildSolution();
				Relation relation = Relation.Equal;
				Equation solvedLine = new Equation(new Symbol(lineSolver.getVariable().getPrimaryName(),
						lineSolver.getVariable().getTokens()), lineSolver.getSimplified(), relation);
				// A zero angle means the sought line coincides with the given one. Its equation is
				// taken straight from the solved copy, with no tangent formula.
				if (MathUtils.nearlyEquals(angleValue, 0.0)) {
					this.addItem(sheetIndex,
							new TextFormatter()
							.format(Messages.translate("K\u0105t %s=0, wi\u0119c prosta %s ma takie samo r\u00f3wnanie jak %s"),
							this.labels.getLabel(angleElement.ordinal()), this.labels.getLabel(sheetIndex),
							this.labels.getLabel(lineElement.ordinal())));
					this.setCellValue(sheetIndex, new int[]{lineElement.ordinal(), pointElement.ordinal()});
					((LineList) lineSteps.get(1)).getItem(0).setLabel((String) this.variableNames.get(lineElement.ordinal()));
					steps.appendList((LineList) lineSteps.get(1));
					steps.addItem(new MathLine(this.figureFactory.equation(solvedLine.getLhs().toStrings(),
							solvedLine.getRhs().toStrings()), 0, 0, FontStyle.NormalBold, -1, null, null, false,
							LineType.Result));
					this.storeLine(sheetIndex, solvedLine.clone());
				} else {
					Symbol slopeSymbol = new Symbol(this.labels.getPrimaryName(slopeIndex), this.labels.getTokens(slopeIndex));
					String[] absoluteTokens;
					String[] plainTokens;
					MathNode tangent;
					MathNode numerator;
					CompositeExpression denominator;
					MathNode negatedTangent;
					LinearForm linearForm;
					if (hasY) {
						linearForm = new LinearForm(solvedLine.getRhs().clone(), new Symbol("x"));
						// A line of the form y = c has no x term, so its slope is set to 0. This
						// keeps the tangent formula below from working on a null slope.
						if (linearForm.getSlope() == null) {
							linearForm.setSlope(new IntegerValue(0L));
						}
						TextFormatter formatter = new TextFormatter();
						String formulaText = Messages.translate("Wz\u00f3r na tangens k\u0105ta ostrego %s, z kt\u00f3rego wyznaczymy wsp\u00f3\u0142czynnik kierunkowy %s szukanej prostej %s");
						String[][] formulaArgs = new String[3][];
						formulaArgs[0] = this.labels.getLabel(angleElement.ordinal());
						formulaArgs[1] = this.labels.getLabel(slopeIndex);
						formulaArgs[2] = this.labels.getLabel(sheetIndex);
						this.addItem(sheetIndex, formatter.format(formulaText, formulaArgs));
						steps.addItem(new MathLine(this.figureFactory.tangentFormula(angleElement.ordinal(), givenSlopeIndex, slopeIndex)));
						this.setCellValue(sheetIndex, new int[]{lineElement.ordinal(), pointElement.ordinal(), angleElement.ordinal()});
						((LineList) lineSteps.get(1)).getItem(0).setLabel((String) this.variableNames.get(lineElement.ordinal()));
						steps.appendList((LineList) lineSteps.get(1));
						String givenSlopeName = (String) this.variableNames.get(givenSlopeIndex);
						steps.addItem(new MathLine(this.figureFactory.assignment(givenSlopeIndex, linearForm.getSlope()), givenSlopeName));
						steps.addItem(new MathLine(this.figureFactory.tangentSubstitution(angleElement.ordinal(), givenSlopeIndex,
								slopeIndex, linearForm.getSlope(), null, angleNode)));
						// tg = |(a1 - a2) / (1 + a1 * a2)|
						numerator = CompositeExpression.add(linearForm.getSlope(), CompositeExpression.negate(slopeSymbol));
						denominator = new CompositeExpression(new IntegerValue(1L), CompositeExpression.Operator.Addition);
						denominator.addTerm(CompositeExpression.multiply(linearForm.getSlope(), slopeSymbol));
						denominator.simplify();
						absoluteTokens = ExprTags.absolute(ExprTags.fraction(numerator.toStrings(), denominator.toStrings()));
						MathNode quotient = CompositeExpression.divide(numerator, denominator);
						CompositeExpression angleArgument = TrigFunction.asArgument(angleNode.clone());
						angleArgument.setDegrees(true);
						TrigFunction tangentFunction = new TrigFunction(TrigFunction.Kind.Tg, angleArgument);
						tangent = tangentFunction;
						// An exact tangent value, when one exists for the angle, replaces the
						// symbolic tg(...) so later steps show a number. Otherwise the tg(...)
						// term is kept as is.
						MathNode exactTangent = tangentFunction.getExactValue();
						if (exactTangent != null) {
							tangent = exactTangent;
						}
						negatedTangent = CompositeExpression.negate(tangent);
						steps.addItem(new MathLine(this.figureFactory.equation(tangent.toStrings(), absoluteTokens)));
						// When the denominator evaluates to 1 (for example when a1 is 0), the
						// fraction is dropped and only |numerator| is shown and solved. The same
						// test later skips the multiply-both-sides step.
						if (MathUtils.nearlyEquals(denominator.getValue(), 1.0)) {
							absoluteTokens = ExprTags.absolute(numerator.toStrings());
							quotient = numerator;
						}
						plainTokens = quotient.toStrings();
					} else {
						// prosta pionowa - kąt liczymy jako dopełnienie do 90 stopni
						CompositeExpression.Operator addition;
						CompositeExpression complement = new CompositeExpression(new IntegerValue(90L),
								addition = CompositeExpression.Operator.Addition);
						complement.addTerm(CompositeExpression.negate(new Symbol("al", this.labels.getTokens(angleElement.ordinal()))));
						TrigFunction.Kind tangentKind;
						TrigFunction complementTangent = new TrigFunction(tangentKind = TrigFunction.Kind.Tg, complement);
						absoluteTokens = ExprTags.absolute(slopeSymbol.toStrings());
						Symbol coefficientB = new Symbol("b");
						coefficientB.setTokens(new String[]{"b"});
						Symbol coefficientA = new Symbol("a");
						coefficientA.setTokens(new String[]{"a"});
						Symbol variableX = new Symbol("x");
						variableX.setTokens(new String[]{"x"});
						Symbol variableY = new Symbol("y");
						variableY.setTokens(new String[]{"y"});
						// The a, b, x, y symbols appear only in the displayed formula for a line
						// in slope-intercept form. None of them enters a computation.
						String[] lineFormTokens = this.figureFactory.lineEquation(ConstructionElement.LineAB.ordinal(),
								ConstructionElement.PointZ.ordinal(), coefficientA, coefficientB, variableX, variableY).getTokens();
						TextValue formulaText = new TextFormatter()
								.format(Messages.translate("Wz\u00f3r na k\u0105t ostry mi\u0119dzy prost\u0105 %s i prost\u0105 w postaci %s"),
								lineFormTokens, new String[]{"x=c"});
						steps.addItem(new MathLine(this.figureFactory.equation(complementTangent.toStrings(), absoluteTokens), formulaText));
						CompositeExpression complementValue = new CompositeExpression(new IntegerValue(90L), addition);
						complementValue.addTerm(CompositeExpression.negate(angleNode));
						TrigFunction valueTangent = new TrigFunction(tangentKind, complementValue);
						steps.addItem(new MathLine(this.figureFactory.equation(valueTangent.toStrings(), absoluteTokens)));
						// The unsimplified 90 - angle line is added before simplify() runs. This
						// order lets the output show both the substituted form and the reduced
						// angle.
						complementValue.simplify();
						TrigFunction simplifiedTangent = new TrigFunction(tangentKind, complementValue);
						steps.addItem(new MathLine(this.figureFactory.equation(absoluteTokens, simplifiedTangent.toStrings())));
						CompositeExpression complementArgument = TrigFunction.asArgument(complementValue.clone());
						complementArgument.setDegrees(true);
						TrigFunction complementFunction = new TrigFunction(tangentKind, complementArgument);
						tangent = complementFunction;
						MathNode exactTangent = complementFunction.getExactValue();
						if (exactTangent != null) {
							tangent = exactTangent;
						}
						negatedTangent = CompositeExpression.negate(tangent);
						denominator = new CompositeExpression(new IntegerValue(1L), addition);
						plainTokens = slopeSymbol.toStrings();
						// A vertical given line has no slope, so the linear form starts empty. It
						// is filled only after a slope and intercept are found.
						linearForm = new LinearForm(null, new Symbol("x"));
						numerator = slopeSymbol;
					}
					// |expr| = tg is split into expr = tg and expr = -tg. Each is then solved
					// separately for the slope, giving up to two lines.
					steps.addItem(new MathLine(this.figureFactory.equationWithValue(absoluteTokens, tangent, null, false)));
					this.addFormulaSheet(sheetIndex,
							Messages.translate("Opuszczamy warto\u015b\u0107 bezwzgl\u0119dn\u0105 i otrzymujemy 2 r\u00f3wnania"));
					steps.addItem(new MathLine(this.figureFactory.equationWithValue(plainTokens, tangent, null, false)));
					steps.addItem(new MathLine(this.figureFactory.equationWithValue(plainTokens, negatedTangent, null, false)));
					steps.addItem(new MathLine(new String[0], Messages.translate("Pierwsze r\u00f3wnanie")));
					steps.incrementDepth();
					// The first equation clears the fraction as numerator = tg * denominator. This
					// keeps the unknown slope out of the denominator.
					EquationSolver firstSolver = new EquationSolver(numerator.clone(),
							CompositeExpression.multiply(tangent, denominator), relation);
					firstSolver.setVariables(this.labels.getArgument(slopeIndex));
					if (!MathUtils.nearlyEquals(denominator.getValue(), 1.0)) {
						steps.addItem(new MathLine(firstSolver.getFormatter().multiplyBothSides(numerator, tangent, relation,
								denominator, CompositeExpression.Operator.Multiplication)));
					}
					steps.appendList((LineList) firstSolver.buildSolution().get(1));
					Symbol interceptSymbol = new Symbol("b");
					interceptSymbol.setTokens(new String[]{"b"});
					Symbol xSymbol = new Symbol("x");
					xSymbol.setTokens(new String[]{"x"});
					Symbol ySymbol = new Symbol("y");
					ySymbol.setTokens(new String[]{"y"});
					// A solved slope leads to y = m x + b, with b found from the point's
					// coordinates. If no slope solves the equation, the result is the vertical
					// line x = pointX.
					if (firstSolver.hasSolution()) {
						MathNode slope = firstSolver.getSimplified();
						steps.addItem(new MathLine(this.figureFactory.assignment(slopeIndex, slope)));
						TextValue lineText = new TextFormatter()
								.format(Messages.translate("R\u00f3wnanie prostej %s z uwzgl\u0119dnieniem wyliczonego wsp\u00f3\u0142czynnika kierunkowego"),
								new String[][]{this.labels.getLabel(sheetIndex)});
						steps.addItem(new MathLine(this.figureFactory.lineEquation(sheetIndex, pointElement.ordinal(), slope,
								interceptSymbol, xSymbol, ySymbol), lineText));
						this.addSubstitutionNote(sheetIndex,
								new TextFormatter()
								.format(Messages.translate("Wstawiamy do r\u00f3wnania wsp\u00f3\u0142rz\u0119dne punktu %s i obliczamy %s"),
								this.labels.getLabel(pointElement.ordinal()), new String[]{interceptSymbol.getName()}));
						ArgumentTable argumentTable = new ArgumentTable();
						argumentTable.setTokens(0, interceptSymbol.toStrings());
						// b comes from pointY = slope * pointX + b. For a point (1, 3) and slope
						// 2, this gives b = 1.
						EquationSolver interceptSolver = new EquationSolver(pointY.clone(),
								CompositeExpression.add(CompositeExpression.multiply(slope, pointX), interceptSymbol), relation);
						interceptSolver.setVariables(argumentTable.getSlot(0));
						steps.appendList((LineList) interceptSolver.buildSolution().get(1));
						if (interceptSolver.hasSolution()) {
							linearForm.setSlope(slope);
							linearForm.setIntercept(interceptSolver.getSimplified());
							linearForm.rebuild();
							// A zero intercept or zero slope triggers removal of that term before
							// the result is built. The result is then stored as y = ....
							if (MathUtils.nearlyEquals(linearForm.getIntercept().getValue(), 0.0)
									|| MathUtils.nearlyEquals(linearForm.getSlope().getValue(), 0.0)) {
								linearForm.simplifyZeroTerms();
							}
							Equation result = new Equation(new Symbol("y"), linearForm.getExpression(), relation);
							// The first candidate goes through storeLine. The second candidate
							// below goes through clearDerivedLinesSteps instead. The two results
							// are recorded through different calls.
							this.storeLine(sheetIndex, result);
							steps.addItem(new MathLine(this.figureFactory.equation(result.getLhs().toStrings(),
									result.getRhs().toStrings()), LineType.Result));
						}
					} else {
						Equation result = new Equation(new Symbol("x"), pointX.clone(), relation);
						this.storeLine(sheetIndex, result);
						TextValue noSlopeText = new TextFormatter()
								.format(Messages.translate("Brak wsp\u00f3\u0142czynnika kierunkowego oznacza, \u017ce r\u00f3wnanie prostej wyznaczamy ze wzoru x=%s"),
								new String[][]{this.labels.getLabel(this.figureFactory.xCoordinateIndex(pointElement.ordinal()))});
						steps.addItem(new MathLine(this.figureFactory.equation(result.getLhs().toStrings(),
								result.getRhs().toStrings()), LineType.Result));
						this.addPointHeader(sheetIndex, noSlopeText);
					}
					steps.decrementDepth();
					steps.addItem(new MathLine(new String[0], Messages.translate("Drugie r\u00f3wnanie")));
					steps.incrementDepth();
					// The second equation reuses numerator without cloning it. The first solver
					// was given a clone, so it did not alter this node.
					EquationSolver secondSolver = new EquationSolver(numerator,
							CompositeExpression.multiply(negatedTangent, denominator), relation);
					secondSolver.setVariables(this.labels.getArgument(slopeIndex));
					if (!MathUtils.nearlyEquals(denominator.getValue(), 1.0)) {
						steps.addItem(new MathLine(secondSolver.getFormatter().multiplyBothSides(numerator, negatedTangent,
								relation, denominator, CompositeExpression.Operator.Multiplication)));
					}
					steps.appendList((LineList) secondSolver.buildSolution().get(1));
					if (secondSolver.hasSolution()) {
						MathNode slope = secondSolver.getSimplified();
						steps.addItem(new MathLine(this.figureFactory.assignment(slopeIndex, slope)));
						TextValue lineText = new TextFormatter()
								.format(Messages.translate("R\u00f3wnanie prostej %s z uwzgl\u0119dnieniem wyliczonego wsp\u00f3\u0142czynnika kierunkowego"),
								new String[][]{this.labels.getLabel(sheetIndex)});
						steps.addItem(new MathLine(this.figureFactory.lineEquation(sheetIndex, pointElement.ordinal(), slope,
								interceptSymbol, xSymbol, ySymbol), lineText));
						this.addSubstitutionNote(sheetIndex,
								new TextFormatter()
								.format(Messages.translate("Wstawiamy do r\u00f3wnania wsp\u00f3\u0142rz\u0119dne punktu %s i obliczamy %s"),
								this.labels.getLabel(pointElement.ordinal()), new String[]{interceptSymbol.getName()}));
						ArgumentTable argumentTable = new ArgumentTable();
						argumentTable.setTokens(0, interceptSymbol.toStrings());
						EquationSolver interceptSolver = new EquationSolver(pointY.clone(),
								CompositeExpression.add(CompositeExpression.multiply(slope, pointX), interceptSymbol), relation);
						interceptSolver.setVariables(argumentTable.getSlot(0));
						steps.appendList((LineList) interceptSolver.buildSolution().get(1));
						if (interceptSolver.hasSolution()) {
							linearForm.setSlope(slope);
							linearForm.setIntercept(interceptSolver.getSimplified());
							linearForm.rebuild();
							if (MathUtils.nearlyEquals(linearForm.getIntercept().getValue(), 0.0)
									|| MathUtils.nearlyEquals(linearForm.getSlope().getValue(), 0.0)) {
								linearForm.simplifyZeroTerms();
							}
							Equation result = new Equation(new Symbol("y"), linearForm.getExpression(), relation);
							this.clearDerivedLinesSteps(sheetIndex, result);
							steps.addItem(new MathLine(this.figureFactory.equation(result.getLhs().toStrings(),
									result.getRhs().toStrings()), LineType.Result));
						}
					} else {
						Equation result = new Equation(new Symbol("x"), pointX.clone(), relation);
						this.clearDerivedLinesSteps(sheetIndex, result);
						TextValue noSlopeText = new TextFormatter()
								.format(Messages.translate("Brak wsp\u00f3\u0142czynnika kierunkowego oznacza, \u017ce r\u00f3wnanie prostej wyznaczamy ze wzoru x=%s"),
								new String[][]{this.labels.getLabel(this.figureFactory.xCoordinateIndex(pointElement.ordinal()))});
						steps.addItem(new MathLine(this.figureFactory.equation(result.getLhs().toStrings(),
								result.getRhs().toStrings()), LineType.Result));
						this.addPointHeader(sheetIndex, noSlopeText);
					}
					steps.decrementDepth();
				}
				// Closes the depth opened by setCellFunction for this sheet, on every
				// non-perpendicular path.
				this.decrementDepthFor(sheetIndex);
			}
		}
	}

	public MathNode getPointZY() {
		return this.pointZY;
	}

	@Override
	public void clear() {
		this.pointAX = null;
		this.pointAY = null;
		this.pointBX = null;
		this.pointBY = null;
		this.pointCX = null;
		this.pointCY = null;
		this.midpointX = null;
		this.midpointY = null;
		this.pointZX = null;
		this.pointZY = null;
		this.cachedPointBY = null;
		this.cachedPointCY = null;
		this.cachedMidpointY = null;
		this.cachedLineValue = null;
		this.bisector.clear();
		this.parallelLineAB.clear();
		this.perpendicularLineAB.clear();
		this.lineAB.clear();
		this.lineABReflected.clear();
		this.lineAC.clear();
		this.lineAngleBisector.clear();
		this.figureFinder.reset();
		this.angle = null;
		this.selectedElement = null;
		this.clearDerivedLines();
		super.clear();
	}

	/**
	 * Wyznacza prostą równoległą do danej prostej w zadanej odległości; dla
	 * odległości 0 proste się pokrywają
	 */
	public void solveParallelOrCoincident(ConstructionElement target, ConstructionElement lineElement,
			ConstructionElement distanceElement) {
		Equation line = this.findFigureByIndex(lineElement.ordinal());
		MathNode distance = this.getCellValue(distanceElement.ordinal());
		if (CollinearityChecker.isComplete(line) && distance != null) {
			int sheetIndex = target.ordinal();
			this.setCellFunction(sheetIndex);
			LineList steps = this.getFormulaSheet(sheetIndex);
			this.setCellValue(sheetIndex, new int[]{lineElement.ordinal(), distanceElement.ordinal()});
			// Cells are linked to their inputs before the zero test, so both outcomes record the
			// same dependencies.
			if (MathUtils.nearlyEquals(distance.getValue(), 0.0)) {
				this.addItem(sheetIndex,
						new TextFormatter()
						.format(Messages.translate("Proste %s i %s si\u0119 pokrywaj\u0105"), this.labels.getLabel(sheetIndex),
						this.labels.getLabel(lineElement.ordinal())));
				Equation result = new Equation(line.getLhs().clone(), line.getRhs().clone(), Relation.Equal);
				this.storeLine(sheetIndex, result);
				steps.addItem(new MathLine(this.figureFactory.equation(result.getLhs().toStrings(),
						result.getRhs().toStrings()), LineType.Result));
			} else {
				this.addItem(sheetIndex,
						new TextFormatter()
						.format(Messages.translate("Proste %s i %s s\u0105 r\u00f3wnoleg\u0142e, wi\u0119c przyjmujemy, \u017ce w postaci og\u00f3lnej ich wsp\u00f3\u0142czynniki A i B s\u0105 r\u00f3wne, a wsp\u00f3\u0142czynnik C szukanej prostej wyznaczymy ze wzoru"),
						this.labels.getLabel(sheetIndex), this.labels.getLabel(lineElement.ordinal())));
				steps.addItem(new MathLine(this.figureFactory.parallelDistanceFormula(distanceElement.ordinal(), sheetIndex,
						lineElement.ordinal())));
				IntersectionSolver coefficients = new IntersectionSolver(line, steps, this.figureFactory, lineElement.ordinal());
				// If the coefficients of the given line cannot be extracted, nothing past the
				// explanatory formula is added. The depth is still closed at the end.
				coefficients.solve();
				if (coefficients.isSolved()) {
					ArgumentSlot constantSlot = new ArgumentSlot();
					constantSlot.setTokens(this.labels.getTokens(this.figureFactory.constantIndex(sheetIndex)));
					Symbol constant = new Symbol(constantSlot.getPrimaryName(), constantSlot.getTokens());
					Symbol x = new Symbol("x");
					Symbol y = new Symbol("y");
					// d = |C1 - C2| / sqrt(A^2 + B^2)
					MathNode numerator = CompositeExpression.subtract(constant, coefficients.getCoefficientC());
					CompositeExpression norm = new CompositeExpression(
							CompositeExpression.power(coefficients.getCoefficientA(), new Fraction(2L)),
							CompositeExpression.Operator.Addition);
					norm.addTerm(CompositeExpression.power(coefficients.getCoefficientB(), new Fraction(2L)));
					norm.simplify();
					// The summed squares are raised to 1/2, so norm holds sqrt(A^2 + B^2) as one
					// expression. For 3x + 4y + C1 = 0 the norm is 5.
					norm.setExponent(new Fraction(1L, 2L));
					// The displayed tokens wrap only the numerator in the absolute value. The
					// quotient used for solving has no absolute value, because each sign case is
					// solved on its own.
					String[] absoluteTokens = ExprTags.fraction(ExprTags.absolute(numerator.toStrings()), norm.toStrings());
					CompositeExpression quotient = CompositeExpression.divide(numerator, norm);
					String[] plainTokens = quotient.toStrings();
					MathNode negatedDistance = CompositeExpression.negate(distance);
					TextValue substitutionText = new TextFormatter().format(Messages.translate("Podstawiamy do wzoru"));
					MathLine substitutionLine;
					substitutionLine = new MathLine(this.figureFactory.parallelDistanceSubstitution(distanceElement.ordinal(),
							sheetIndex, lineElement.ordinal(), coefficients.getCoefficientA(), coefficients.getCoefficientB(),
							null, coefficients.getCoefficientC()), substitutionText);
					steps.addItem(substitutionLine);
					steps.addItem(new MathLine(this.figureFactory.labelEquals(distanceElement.ordinal(), absoluteTokens)));
					steps.addItem(new MathLine(this.figureFactory.equationWithValue(absoluteTokens, distance, null, false)));
					this.addFormulaSheet(sheetIndex,
							Messages.translate("Opuszczamy warto\u015b\u0107 bezwzgl\u0119dn\u0105 i otrzymujemy 2 r\u00f3wnania"));
					steps.addItem(new MathLine(this.figureFactory.equationWithValue(plainTokens, distance, null, false)));
					steps.addItem(new MathLine(this.figureFactory.equationWithValue(plainTokens, negatedDistance, null, false)));
					steps.addItem(new MathLine(new String[0], Messages.translate("Pierwsze r\u00f3wnanie")));
					steps.incrementDepth();
					Relation relation;
					// The first case solves (C - C1)/norm = d. With the norm 5, C1 = 2 and d = 1,
					// this gives C = 7.
					EquationSolver firstSolver = new EquationSolver(quotient.clone(), distance.clone(),
							relation = Relation.Equal);
					firstSolver.setVariables(constantSlot);
					steps.appendList((LineList) firstSolver.buildSolution().get(1));
					if (firstSolver.hasSolution()) {
						MathNode constantValue = firstSolver.getSimplified();
						// The first result clones A, B and the symbols. The second result below
						// reuses the originals, since nothing after it needs them.
						GeneralLineForm generalForm = new GeneralLineForm(coefficients.getCoefficientA().clone(),
								coefficients.getCoefficientB().clone(), constantValue, (Symbol) x.clone(), (Symbol) y.clone());
						Equation result = new Equation(generalForm.getExpression(), new IntegerValue(0L), relation);
						this.storeLine(sheetIndex, result);
						TextValue resultText = new TextFormatter().format(Messages.translate("R\u00f3wnanie prostej w postaci og\u00f3lnej"));
						steps.addItem(new MathLine(this.figureFactory.equation(result.getLhs().toStrings(),
								result.getRhs().toStrings()), LineType.Result));
						this.addPointHeader(sheetIndex, resultText);
					}
					steps.decrementDepth();
					steps.addItem(new MathLine(new String[0], Messages.translate("Drugie r\u00f3wnanie")));
					steps.incrementDepth();
					// The second case solves (C - C1)/norm = -d. With the same numbers, this gives
					// C = -3.
					EquationSolver secondSolver = new EquationSolver(quotient, negatedDistance, relation);
					secondSolver.setVariables(constantSlot);
					steps.appendList((LineList) secondSolver.buildSolution().get(1));
					if (secondSolver.hasSolution()) {
						MathNode constantValue = secondSolver.getSimplified();
						GeneralLineForm generalForm = new GeneralLineForm(coefficients.getCoefficientA(),
								coefficients.getCoefficientB(), constantValue, x, y);
						Equation result = new Equation(generalForm.getExpression(), new IntegerValue(0L), relation);
						this.clearDerivedLinesSteps(sheetIndex, result);
						TextValue resultText = new TextFormatter().format(Messages.translate("R\u00f3wnanie prostej w postaci og\u00f3lnej"));
						steps.addItem(new MathLine(this.figureFactory.equation(result.getLhs().toStrings(),
								result.getRhs().toStrings()), LineType.Result));
						this.addPointHeader(sheetIndex, resultText);
					}
					steps.decrementDepth();
				}
			}
			this.decrementDepthFor(sheetIndex);
		}
	}

	public MathNode getFigurePointSet() {
		return this.figureFinder.getFirst();
	}

	@Override
	public boolean isAutoCalc() {
		return true;
	}

	/**
	 * Builds the line through two points. It acts only when both points have both coordinates;
	 * otherwise nothing is written. No check is made here for the two points being the same.
	 */
	public void solveIntersectionPoint(ConstructionElement target, ConstructionElement first,
			ConstructionElement second) {
		if (this.hasBothValues(first.ordinal()) && this.hasBothValues(second.ordinal())) {
			MathNode firstX = this.getFirstLineValue(first.ordinal());
			MathNode firstY = this.getSecondLineValue(first.ordinal());
			MathNode secondX = this.getFirstLineValue(second.ordinal());
			MathNode secondY = this.getSecondLineValue(second.ordinal());
			int sheetIndex = target.ordinal();
			this.setCellFunction(sheetIndex);
			this.setCellValue(sheetIndex, new int[]{first.ordinal(), second.ordinal()});
			this.storeLine(sheetIndex, this.addLineThroughPoints(sheetIndex, first.ordinal(), second.ordinal(),
					firstX, firstY, secondX, secondY));
			this.decrementDepthFor(sheetIndex);
		}
	}

	public MathNode getFigurePointSetFirst() {
		return this.figureFinder.getSecond();
	}
}
