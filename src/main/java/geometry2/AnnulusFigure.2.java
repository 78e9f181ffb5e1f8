package geometry2;

import app.formula.ArgumentSlot;
import app.formula.Relation;
import app.formula.SolverSettings;
import app.math.units.TheoremKind;
import app.math.units.TheoremText;
import geometry.Equation;
import geometry.EquationSolver;
import geometry.LineGeometrySolver;
import geometry.TermTriple;
import i18n.Messages;
import math.CompositeExpression;
import math.ExprTags;
import math.ExprUtils;
import math.Fraction;
import math.FractionExpression;
import math.LineList;
import math.LineType;
import math.MathLine;
import math.MathNode;
import math.Symbol;
import math.TextFormatter;
import math.TextValue;
import solver.IntersectionSolver;

import java.util.ArrayList;

public class AnnulusFigure extends LineGeometrySolver {

	private MathNode cachedPointAY;

	private MathNode cachedPointBY;

	private MathNode angle;

	private MathNode distanceValue;

	private MathNode angleBetweenLines;

	private ElementType selectedElement;

	private MathNode lengthValue;

	private MathNode midpointValue;

	private MathNode vectorValue;

	private final ConstructionType mode;

	private final FormulaBuilder formulas;

	private Equation equationX;
	private Equation bisector;
	private Equation lineAC;

	public void solveShiftedLine(ElementType shiftedLine, ElementType shiftedLine1, ElementType vector) {
		TermTriple tri;
		Equation eq;
		tri=getConstraint(vector.ordinal());
		eq=findFigureByIndex(shiftedLine1.ordinal());
		if(eq==null||!eq.hasBothSides()||tri==null||!tri.isComplete(true))
			return;
		int idx=shiftedLine.ordinal();
		Relation rel;
		Symbol sy;
		beginCalculation(idx);
		LineList calc;
		calc=getCalculations(idx);
		Equation translated;
		translated=new Equation(eq.getLhs().clone(), eq.getRhs().clone(), eq.getOperator());
		MathNode difference=CompositeExpression.subtract(translated.getLhs(), translated.getRhs());
		// Checked on lhs - rhs so a variable counts wherever it appears. No y means a vertical
		// line x = c; the pair solver is then asked to solve for x instead of y.
		boolean hasY=ExprUtils.containsVariable(difference, "y");
		boolean hasX=ExprUtils.containsVariable(difference, "x");

		EquationSolver ex;
		// Solves the original line for its primary variable. The resulting steps in ar.get(1) are
		// shown before the translation.
		ex=EquationSolver.createPair(translated.getLhs(), translated.getRhs(), !hasY);
		ArrayList ar;
		ar=ex.buildSolution();

		Equation eq1;
		// Takes the relation from the original equation. Both single-variable branches reuse rel,
		// so they always store an equality.
		eq1=new Equation(new Symbol(ex.getVariables().getPrimaryName(), ex.getVariables().getTokens()), ex.getSimplified(), rel=Relation.Equal);

		if(hasY) {
			if(hasX) {
				calc.addItem(new MathLine(formulas.translationHeader(idx, vector.ordinal())));
				calculateInputs(idx, new int[] {shiftedLine1.ordinal(), vector.ordinal()});
				((LineList)ar.get(1)).getItem(0).setAltLabel((String)names.get(shiftedLine1.ordinal()));
				calc.appendList((LineList)ar.get(1));
				calc.addItem(new MathLine(formulas.equation(new String[] {"f(x)"}, eq1.getRhs().toStrings())));
				calc.addItem(new MathLine(formulas.translationFormula(idx, vector.ordinal(), tri.getFirst(), tri.getSecond())));
				MathNode main;
				// A zero horizontal shift (a simple first component) leaves f(x) unchanged;
				// otherwise x is replaced by x - p, so f(x) becomes f(x - p).
				if(tri.getFirst().isSimple())
					main=eq1.getRhs();
				else
					main=eq1.getRhs().substitute("x", CompositeExpression.subtract(new Symbol("x"), tri.getFirst()));
				// The vertical component is added only when it is not simple, which avoids showing
				// a "+ 0" step.
				if(!tri.getSecond().isSimple()) {
					CompositeExpression sum=new CompositeExpression(main.clone(), CompositeExpression.Operator.Addition);
					sum.addOperand(tri.getSecond().clone());
					calc.addItem(new MathLine(formulas.equationWith(new String[] {"g(x)"}, sum)));
					// reset is called after the "g(x) = f(x - p) + q" line is added, so the
					// unsimplified form is shown first.
					sum.reset();
					main=sum;
				}
				calc.addItem(new MathLine(formulas.equationWith(new String[] {"g(x)"}, main)));
				eq1.setRhs(main);
				storeLine(idx, eq1);
				calc.addItem(new MathLine(formulas.equation(eq1.getLhs().toStrings(), eq1.getRhs().toStrings()), LineType.Result));
			}
			else {
				sy=new Symbol("y");
				calculateInputs(idx, new int[] {shiftedLine1.ordinal(), vector.ordinal()});
				calc.appendList((LineList)ar.get(1));
				setDisplayType(idx, new TextFormatter().format(Messages.translate("R\u00f3wnanie obrazu prostej %s przy przesuni\u0119ciu o wektor %s"), new String[] {"y=b"}, cellTable.getLabel(vector.ordinal())));
				// For a horizontal line y = b, only the vertical component q moves the line. With
				// b = 2 and q = -5, the image is y = -3.
				MathNode main=CompositeExpression.add(new Symbol("b"), new Symbol("q", cellTable.getLabel(formulas.vectorYIndex(vector.ordinal()))));
				calc.addItem(new MathLine(formulas.equationWith(sy.toStrings(), main)));
				MathNode shifted=main.substitute("b", eq1.getRhs().clone()).substitute("q", tri.getSecond().clone());
				calc.addItem(new MathLine(formulas.equationWith(sy.toStrings(), shifted)));
				shifted.reset();
				Equation result=new Equation(sy, shifted, rel);
				storeLine(idx, result);
				calc.addItem(new MathLine(formulas.equation(result.getLhs().toStrings(), result.getRhs().toStrings()), LineType.Result));
			}
		}
		else {
			sy=new Symbol("x");
			calculateInputs(idx, new int[] {shiftedLine1.ordinal(), vector.ordinal()});
			calc.appendList((LineList)ar.get(1));
			setDisplayType(idx, new TextFormatter().format(Messages.translate("R\u00f3wnanie obrazu prostej %s przy przesuni\u0119ciu o wektor %s"), new String[] {"x=c"}, cellTable.getLabel(vector.ordinal())));
			// For a vertical line x = c, only the horizontal component p matters. With c = 1 and p
			// = 4, the image is x = 5.
			MathNode main=CompositeExpression.add(new Symbol("c"), new Symbol("p", cellTable.getLabel(formulas.vectorXIndex(vector.ordinal()))));
			calc.addItem(new MathLine(formulas.equationWith(sy.toStrings(), main)));
			MathNode shifted=main.substitute("c", eq1.getRhs().clone()).substitute("p", tri.getFirst().clone());
			calc.addItem(new MathLine(formulas.equationWith(sy.toStrings(), shifted)));
			shifted.reset();
			Equation result=new Equation(sy, shifted, rel);
			storeLine(idx, result);
			calc.addItem(new MathLine(formulas.equation(result.getLhs().toStrings(), result.getRhs().toStrings()), LineType.Result));
		}
		endCalculation(idx);
	}

	@Override
	public Equation getCellDesc(int index) {
		return findFigureByIndex(index);
	}

	public void solveMidpoint(ElementType midpoint) {

		// Midpoint x uses the endpoints' x cells, and every other midpoint kind uses their y
		// cells.
		ElementType coordA=midpoint==ElementType.MidpointX?ElementType.PointAX:ElementType.PointAY;
		ElementType coordB=midpoint==ElementType.MidpointX?ElementType.PointBX:ElementType.PointBY;

		MathNode a, b, midpointCoord;

		a=getCellValue(coordA.ordinal());
		b=getCellValue(coordB.ordinal());

		if(b==null||a==null)
			return;

		int idx;

		idx=formulas.pointIndex(midpoint.ordinal());
		beginCalculation(idx);
		LineList calc;
		calc=getCalculations(idx);

		calc.addItem(new MathLine(formulas.midpointFormula(midpoint.ordinal())));

		collectInputs(idx, new int[] {coordA.ordinal(), coordB.ordinal()}, true);

		calc.addItem(new MathLine(formulas.midpointSubstitution(midpoint.ordinal(), a, b)));

		// Midpoint coordinate is (a + b) * 1/2. With a = 2 and b = 6, this gives 4.
		midpointCoord=CompositeExpression.multiply(CompositeExpression.add(a, b), new FractionExpression(1L, 2L));
		setCell(midpoint.ordinal(), midpointCoord);

		calc.addItem(new MathLine(formulas
				.valueLine(midpoint.ordinal(), midpointCoord), LineType.Result));

		endCalculation(idx);
	}

	@Override
	public ArrayList getFlaggedList() {
		ArrayList array;
		LineList lList;

		array=new ArrayList<>();

		lList=new LineList();

		Symbol b=new Symbol("b");
		// This b carries subscript 1 for the perpendicular and parallel forms, while bPlain is
		// used in the slope-intercept form.
		b.setAliases(new String[] {"b", ExprTags.subStart, "1", ExprTags.subEnd});
		Symbol bPlain=new Symbol("b");
		bPlain.setAliases(new String[] {"b"});
		Symbol x=new Symbol("x");
		x.setAliases(new String[] {"x"});
		Symbol y=new Symbol("y");
		y.setAliases(new String[] {"y"});

		lList.setTitle(Messages.translate("Prosta"));
		lList
				.append(new MathLine(formulas.slopeInterceptForm(ElementType.LineAB.ordinal(), ElementType.PointZ.ordinal(), null, bPlain, x, y), Messages.translate("Posta\u0107 kierunkowa")));
		lList
				.append(new MathLine(formulas.perpendicularLine(ElementType.LineAB.ordinal(), ElementType.PointZ.ordinal(), null, b, x, y), Messages.translate("Prosta prostopad\u0142a")));
		lList
				.append(new MathLine(formulas.parallelLine(ElementType.LineAB.ordinal(), ElementType.PointZ.ordinal(), null, b, x, y), Messages.translate("Prosta r\u00f3wnoleg\u0142a")));
		array.add(lList);

		lList=new LineList();
		lList.setTitle(Messages.translate("Odleg\u0142o\u015b\u0107 punktu od prostej"));
		lList
				.append(new MathLine(formulas
						.distancePointToLine(
								ElementType.DistanceFromPointZToLineAB.ordinal(),
								ElementType.LineAB.ordinal(),
								ElementType.PointZ.ordinal())));

		array.add(lList);

		lList=new LineList();
		lList.setTitle(Messages.translate("Odleg\u0142o\u015b\u0107 mi\u0119dzy dwoma punktami"));
		lList
				.append(new MathLine(formulas.distanceBetweenPoints(ElementType.PointA
						.ordinal(), ElementType.PointB.ordinal())));

		array.add(lList);

		lList=new LineList();
		lList.setTitle(Messages.translate("R\u00f3wnanie prostej przechodz\u0105cej przez 2 punkty"));
		lList
				.append(new MathLine(formulas.lineThroughPoints(ElementType.PointA.ordinal(), ElementType.PointB.ordinal())));

		array.add(lList);

		// The angle-between-lines formula is left out in AngleValue mode.
		if (mode!=ConstructionType.AngleValue) {
			lList=new LineList();
			lList.setTitle(Messages.translate("K\u0105t mi\u0119dzy prostymi"));
			lList
					.append(new MathLine(formulas
							.angleBetweenLinesFormula(
									ElementType.AngleBetweenLines
											.ordinal(), ElementType.LineABCoefficientA
											.ordinal(), ElementType.LineACCoefficientA
											.ordinal())));
			array.add(lList);
		}

		lList=new LineList();
		lList.setTitle(Messages.translate("\u015arodek odcinka"));
		lList
				.append(new MathLine(formulas
						.midpointOfSegment(ElementType.Midpoint.ordinal(), ElementType.PointA
								.ordinal(), ElementType.PointB.ordinal()), 1));
		lList
				.append(new MathLine(formulas.endpointFromMidpoint(ElementType.PointA.ordinal(), ElementType.Midpoint.ordinal(),
						ElementType.PointB.ordinal())));
		lList
				.append(new MathLine(formulas.endpointFromMidpoint(ElementType.PointB.ordinal(), ElementType.Midpoint.ordinal(),
						ElementType.PointA.ordinal())));

		array.add(lList);

		lList=new LineList();
		lList.setTitle(Messages.translate("Przesuni\u0119cie o wektor"));
		lList
				.append(new MathLine(formulas.translationHeader(
						ElementType.LineAB.ordinal(), ElementType.VectorU
								.ordinal())));
		lList
				.append(new MathLine(formulas
						.vectorFromPoints(
								ElementType.VectorU.ordinal(),
								ElementType.PointA.ordinal(),
								ElementType.PointB.ordinal())));

		array.add(lList);

		return array;
	}

	public void solveAbsoluteValueDistance(ElementType pointAX, ElementType lineAB) {

		Equation lineEq;
		MathNode other, distance;

		lineEq=findFigureByIndex(lineAB.ordinal());
		ElementType distanceElement=ElementType.DistanceFromPointZToLineAB;
		distance=getCellValue(distanceElement.ordinal());
		int otherIdx=formulas.otherCoordinateIndex(pointAX.ordinal());
		int pointIdx=formulas.pointIndex(pointAX.ordinal());
		other=getCellValue(otherIdx);

		// Needs a defined line, the point's other coordinate and the given distance; otherwise
		// nothing is calculated.
		if (!lineChecker.isDefined(lineEq)||other==null||distance==null)
			return;

		int idx;

		idx=formulas.pointIndex(pointAX.ordinal());
		beginCalculation(idx);

		LineList calc;
		calc=getCalculations(idx);

		calculateInputs(idx, new int[] {lineAB.ordinal(), otherIdx, distanceElement.ordinal()});

		boolean swpD;
		swpD=isPointXCoordinate(pointAX.ordinal());

		ArgumentSlot ar;
		ar=new ArgumentSlot();
		// Only the unknown coordinate is a variable: x when the target is an x coordinate, y
		// otherwise. The other coordinate enters as its known value.
		ar.setTokens(new String[] {swpD?"x":"y"});
		Symbol variable=new Symbol(ar.getPrimaryName(), ar.getTokens());
		MathNode xValue=swpD?variable:other;
		MathNode yValue=swpD?other:variable;

		IntersectionSolver solver;
		solver=new IntersectionSolver(lineEq, calc, formulas);
		solver.solve();
		if(solver.isSolved()) {
			// |A*x + B*y + C| / sqrt(A^2 + B^2) = d
			MathNode numerator=CompositeExpression.sumOf(CompositeExpression.multiply(solver.getCoefficientA(), xValue), CompositeExpression.multiply(solver.getCoefficientB(), yValue), solver.getCoefficientC());
			CompositeExpression denominator=new CompositeExpression(CompositeExpression.power(solver.getCoefficientA(), new Fraction(2L)), CompositeExpression.Operator.Addition);
			denominator.addOperand(CompositeExpression.power(solver.getCoefficientB(), new Fraction(2L)));
			denominator.reset();
			denominator.setExponent(new Fraction(1L, 2L));
			String[] distanceFormula=ExprTags.fraction(ExprTags.absolute(numerator.toStrings()), denominator.toStrings());
			CompositeExpression quotient=CompositeExpression.divide(numerator, denominator);
			String[] quotientStrings=quotient.toStrings();
			// Negated distance for the second branch. With d = 3, the two equations are N/D = 3
			// and N/D = -3.
			MathNode negated=CompositeExpression.negate(distance);
			// The line shown first is the symbolic distance formula; the substituted version with
			// the known coordinate and the line's coefficients follows.
			calc.addItem(new MathLine(formulas.distancePointToLine(distanceElement.ordinal(), lineAB.ordinal(), pointIdx)));
			calc.addItem(new MathLine(formulas.distancePointToLineWith(distanceElement.ordinal(), lineAB.ordinal(), pointIdx, xValue, yValue, solver.getCoefficientA(), solver.getCoefficientB(), solver.getCoefficientC(), null)));
			calc.addItem(new MathLine(formulas.namedValue(distanceElement.ordinal(), distanceFormula)));
			calc.addItem(new MathLine(formulas.equationWithValue(distanceFormula, distance, null, false)));
			setText(idx, Messages.translate("Opuszczamy warto\u015b\u0107 bezwzgl\u0119dn\u0105 i otrzymujemy 2 r\u00f3wnania"));
			calc.addItem(new MathLine(formulas.equationWithValue(quotientStrings, distance, null, false)));
			calc.addItem(new MathLine(formulas.equationWithValue(quotientStrings, negated, null, false)));
			calc.addItem(new MathLine(new String[0], Messages.translate("Pierwsze r\u00f3wnanie")));
			calc.beginSection();
			Relation rel;
			// The first branch gets clones because quotient and distance are reused by the second
			// branch below.
			EquationSolver solver1=new EquationSolver(quotient.clone(), distance.clone(), rel=Relation.Equal);
			solver1.setVariables(ar);
			calc.appendList((LineList)solver1.buildSolution().get(1));
			if(solver1.hasSolution()) {
				MathNode result=solver1.getSimplified();
				calc.addItem(new MathLine(formulas.valueLine(pointAX.ordinal(), result)));
				calc.addItem(new MathLine(formulas.pointLine(idx, swpD?result:other, swpD?other:result), LineType.Result));
				// The first root goes through setCell; the second root is added with setValue, and
				// the other coordinate is stored again alongside it, so both candidate points
				// carry a full coordinate pair.
				setCell(pointAX.ordinal(), result);
			}
			calc.endSection();
			calc.addItem(new MathLine(new String[0], Messages.translate("Drugie r\u00f3wnanie")));
			calc.beginSection();
			EquationSolver solver2=new EquationSolver(quotient, negated, rel);
			solver2.setVariables(ar);
			calc.appendList((LineList)solver2.buildSolution().get(1));
			if(solver2.hasSolution()) {
				MathNode result=solver2.getSimplified();
				calc.addItem(new MathLine(formulas.valueLine(pointAX.ordinal(), result)));
				calc.addItem(new MathLine(formulas.pointLine(idx, swpD?result:other, swpD?other:result), LineType.Result));
				setValue(pointAX.ordinal(), result);
				// Cloned so the second candidate point does not share the node already stored for
				// the first.
				setValue(otherIdx, other.clone());
			}
			calc.endSection();
		}

		endCalculation(idx);
	}

	public void solveLineThroughPoint(ElementType pointAX,
			ElementType lineAB) {
		Equation lineEq;
		MathNode y, x, lhs, rhs;
		String s;

		lineEq=findFigureByIndex(lineAB.ordinal());
		int otherIdx=formulas.otherCoordinateIndex(pointAX.ordinal());
		y=getCellValue(otherIdx);
		boolean sp;
		sp=isPointXCoordinate(pointAX.ordinal());

		// The line must both be defined and allow the requested coordinate to be found before any
		// calculation starts.
		if (!(sp?lineChecker.isXCoordinateValid(lineEq):lineChecker.isYCoordinateValid(lineEq))||!lineChecker.isDefined(lineEq))
			return;

		if(y==null)
			return;

		int idx;

		idx=formulas.pointIndex(pointAX.ordinal());
		beginCalculation(idx);
		LineList calc;
		calc=getCalculations(idx);

		calculateInputs(idx, new int[] {lineAB.ordinal(), otherIdx});

		s=sp?"y":"x";
		// The known coordinate is substituted on both sides of clones, so the stored line equation
		// stays unchanged.
		lhs=lineEq.getLhs().clone().substitute(s, y);
		rhs=lineEq.getRhs().clone().substitute(s, y);
		calc.addItem(new MathLine(formulas.equation(lineEq.getLhs().toStrings(), lineEq.getRhs().toStrings())));

		EquationSolver ex;
		ex=EquationSolver.createPair(lhs, rhs, sp);
		ArrayList ar;
		ar=ex.buildSolution();
		TextValue txt=new TextFormatter().format(Messages.translate("Wstawiamy do r\u00f3wnania podan\u0105 wsp\u00f3\u0142rz\u0119dn\u0105 punktu %s"), new String[][] {cellTable.getLabel(idx)});

		((MathLine)((LineList)ar.get(1)).getItems().get(0)).setSecondValue(txt);
		calc.appendList((LineList)ar.get(1));
		if(ex.hasSolution()) {
			x=ex.getSimplified();
			calc.addItem(new MathLine(formulas.valueLine(pointAX.ordinal(), x)));
			// The point line gets the solved value on its own axis and the known value on the
			// other.
			calc.addItem(new MathLine(formulas.pointLine(idx, sp?x:y, !sp?x:y), LineType.Result));
		}else if(ex.isUnsolvable()){
			x=new Symbol("NaN", new String[] {Messages.translate("Niesko\u0144czenie wiele rozwi\u0105za\u0144")});
		}else{
			x=new Symbol("0s", new String[] {Messages.translate("Brak rozwi\u0105za\u0144")});
			markNoSolution(idx);
		}

		setCell(pointAX.ordinal(), x);
		endCalculation(idx);
	}

	public void setAngleLine(MathNode valueRhs) {
		MathNode swp;

		swp=angleBetweenLines;
		angleBetweenLines=valueRhs;
		// The new angle value is marked editable before updateValue receives it together with the
		// old value.
		if(valueRhs!=null)
			valueRhs.setEditable(true);
		updateValue(ElementType.AngleBetweenLines.ordinal(), angleBetweenLines, swp);
	}

	public void solveMidpointCoordinate(ElementType pointAX) {

		ElementType b=ElementType.PointAX;
		ElementType x;
		MathNode valB, valA, eval;

		// Maps the unknown endpoint coordinate to the opposite endpoint's coordinate on the same
		// axis and to the matching midpoint coordinate.
		if(pointAX==ElementType.PointAX) {
			b=ElementType.PointBX;
			x=ElementType.MidpointX;
		}
		else if(pointAX==ElementType.PointAY) {
			b=ElementType.PointBY;
			x=ElementType.MidpointY;
		}
		else if(pointAX==ElementType.PointBX) {
			x=ElementType.MidpointX;
		}
		else {
			x=ElementType.MidpointY;
			b=ElementType.PointAY;
		}
		valA=getCellValue(b.ordinal());
		valB=getCellValue(x.ordinal());

		if(valA==null||valB==null)
			return;

		int idx;

		idx=formulas.pointIndex(pointAX.ordinal());
		beginCalculation(idx);
		LineList calc;
		calc=getCalculations(idx);

		calc.addItem(new MathLine(formulas.endpointFormula(pointAX.ordinal())));
		collectInputs(idx, new int[] {x.ordinal(), b.ordinal()}, true);

		calc.addItem(new MathLine(formulas.endpointSubstitution(pointAX.ordinal(), valB, valA)));

		// Endpoint from midpoint: 2m - other. With m = 4 and other = 6, this gives 2.
		eval=CompositeExpression.subtract(CompositeExpression
						.multiply(valB, new FractionExpression(2L)), valA);

		setCell(pointAX.ordinal(), eval);

		calc.addItem(new MathLine(formulas.valueLine(pointAX.ordinal(), eval), LineType.Result));
		endCalculation(idx);
	}

	public void setBisector(MathNode rhs) {
		MathNode itmpRhs;

		itmpRhs=bisector.getRhs();
		bisector.setRhs(rhs);
		updateValue(ElementType.BisectorAB.ordinal(), bisector.getRhs(), itmpRhs);
	}

	public void solveLengthDistance(ElementType pointAX) {

		ElementType lineAB;
		int idx;
		MathNode val, dis;
		// The known endpoint is the opposite point: A coordinates use point B, and B coordinates
		// use point A.
		lineAB=(pointAX!=ElementType.PointAX&&pointAX!=ElementType.PointAY)?ElementType.PointA:ElementType.PointB;

		int otherIdx=formulas.otherCoordinateIndex(pointAX.ordinal());
		dis=getCellValue(otherIdx);
		ElementType length=ElementType.LengthAB;
		val=getCellValue(length.ordinal());

		// Requires both coordinates of the known point, the unknown point's other coordinate and
		// the segment length.
		if(!hasBothValues(lineAB.ordinal())||dis==null||
				val==null)
			return;

		idx=formulas.pointIndex(pointAX.ordinal());
		ArgumentSlot ar=new ArgumentSlot();
		int firstPoint, secondPoint;
		MathNode firstX, firstY, secondX, secondY;

		// the unknown coordinate enters the distance formula as a variable
		if(pointAX==ElementType.PointAX) {
			ar.setTokens(new String[] {"x"});
			firstX=new Symbol("x");
			secondX=getFirstLineValue(lineAB.ordinal());
			secondY=getSecondLineValue(lineAB.ordinal());
			secondPoint=lineAB.ordinal();
			firstY=dis;
			firstPoint=idx;
		}
		else if(pointAX!=ElementType.PointAY) {
			if(pointAX==ElementType.PointBX) {
				ar.setTokens(new String[] {"x"});
				firstX=getFirstLineValue(lineAB.ordinal());
				firstY=getSecondLineValue(lineAB.ordinal());
				firstPoint=lineAB.ordinal();
				secondY=dis;
				secondX=new Symbol("x");
				secondPoint=idx;
			}
			else {
				ar.setTokens(new String[] {"y"});
				firstX=getFirstLineValue(lineAB.ordinal());
				firstY=getSecondLineValue(lineAB.ordinal());
				firstPoint=lineAB.ordinal();
				secondX=dis;
				secondY=new Symbol("y");
				secondPoint=idx;
			}
		}
		else {
			ar.setTokens(new String[] {"y"});
			firstY=new Symbol("y");
			secondX=getFirstLineValue(lineAB.ordinal());
			secondY=getSecondLineValue(lineAB.ordinal());
			secondPoint=lineAB.ordinal();
			firstX=dis;
			firstPoint=idx;
		}

		beginCalculation(idx);
		LineList calc;
		calc=getCalculations(idx);

		calculateInputs(idx, new int[] { lineAB.ordinal(), otherIdx, length.ordinal() });

		boolean sp;
		sp=isPointXCoordinate(pointAX.ordinal());

		addPart(idx, new MathLine(formulas.distanceFormula(firstPoint, secondPoint, null, null, null,
			null, null, false)));
		setSuffix(idx, TheoremText.describeTheorem(TheoremKind.DistanceBeetweenTwoPoints));
		setText(idx, Messages.translate("Wstawiamy do r\u00f3wnania wsp\u00f3\u0142rz\u0119dne punkt\u00f3w i d\u0142ugo\u015b\u0107 odcinka"));

		EquationSolver ex;
		ex=EquationSolver.fromExpression(formulas.distanceFormula(firstPoint, secondPoint, firstX, firstY, secondX, secondY, val, false).getExpression(), new SolverSettings());
		ex.setVariables(ar);
		calc.appendList((LineList)ex.buildSolution().get(1));
		boolean solved=ex.hasSolution();
		MathNode second=null;
		MathNode first;
		if(solved) {
			first=ex.getSimplified();
			calc.addItem(new MathLine(formulas.valueLine(pointAX.ordinal(), first)));
			calc.addItem(new MathLine(formulas.pointLine(idx, sp?first:dis, sp?dis:first), LineType.Result));
		}
		else if(ex.isUnsolvable()&&ex.isAlternativeEmpty()&&ex.getAlternative().isList()&&ex.getAlternative().getItems().size()==2) {
			calc.addItem(new MathLine(sums.twoSolutionsHeader(), LineType.Text));
			first=(MathNode)ex.getAlternative().getItems().get(0);
			calc.addItem(new MathLine(formulas.valueLine(pointAX.ordinal(), first)));
			LineType type;
			calc.addItem(new MathLine(formulas.pointLine(idx, sp?first:dis, sp?dis:first), type=LineType.Result));
			second=(MathNode)ex.getAlternative().getItems().get(1);
			calc.addItem(new MathLine(formulas.valueLine(pointAX.ordinal(), second)));
			calc.addItem(new MathLine(formulas.pointLine(idx, sp?second:dis, sp?dis:second), type));
		}
		else if(ex.isUnsolvable()) {
			// "NaN" and "0s" are marker symbols for infinitely many solutions and no solution;
			// each is labelled with a translated text.
			first=new Symbol("NaN", new String[] {Messages.translate("Niesko\u0144czenie wiele rozwi\u0105za\u0144")});
			markInfiniteSolutions(idx);
		}
		else {
			first=new Symbol("0s", new String[] {Messages.translate("Brak rozwi\u0105za\u0144")});
			markNoSolution(idx);
		}
		// The first root goes through setCell. A second root is added with setValue, and the other
		// coordinate is stored again alongside it, so that candidate point also has a full pair.
		setCell(pointAX.ordinal(), first);
		if(second!=null) {
			setValue(pointAX.ordinal(), second);
			setValue(formulas.otherCoordinateIndex(pointAX.ordinal()), dis.clone());
		}
		endCalculation(idx);
	}
}
