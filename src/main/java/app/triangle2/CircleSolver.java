/*
 * Solves circle problems. From whichever circle quantities are entered (radius, diameter, area,
 * perimeter, central angle alpha in degrees, arc, sector, segment, chord, apothem), it derives the
 * rest and records a worked calculation for each one: the general formula, the substituted inputs
 * and the result. Entered values pass through evaluate, which checks them via processCell and
 * stores them through per-quantity setters. recalculate then calls canDerive repeatedly, and
 * canDerive picks a formula method according to which quantity ids are already known. Most
 * formulas are built here as symbolic CompositeExpression trees with pi kept as a PiTerm, while
 * relations among radius, chord, apothem and alpha go through deriveFrom to a lazily built
 * isosceles TriangleSolver2 whose table is filled from this solver's slots.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import app.formula.FormatState;
import app.math.units.HintSet;
import app.math.units.HintSource;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import math.CompositeExpression;
import math.Fraction;
import math.FractionExpression;
import math.LineList;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.PiTerm;
import math.Range;
import math.TrigFunction;
import i18n.Messages;

public class CircleSolver extends AbstractFormula implements HintSource {

	/**
	 * Current value of each quantity, entered or derived; null means unknown. Area and Perimeter
	 * have no field of their own and live in the inherited outputValue and inputValue.
	 */
	MathNode radius;
	MathNode diameter;
	/**
	 * Central angle in degrees: the formulas divide it by 180 or 360, and the segment formula
	 * converts it to radians before taking the sine.
	 */
	private MathNode alpha;
	MathNode arc;
	MathNode sector;
	MathNode segment;
	MathNode chord;
	MathNode apothem;
	/**
	 * When set, recalculate tries to derive this quantity first and stops as soon as that
	 * succeeds, and evaluate skips its validation step.
	 */
	private CircleQuantity2 target;
	/**
	 * In strict mode isValidLink defers to the inherited check; otherwise any non-null node counts
	 * as valid.
	 */
	boolean strict = false;
	/**
	 * Supplies the displayed formula lines for every derivation and is also the HintSet returned
	 * by getStyles.
	 */
	private CircleFormulas2 formulas;
	/**
	 * Built on first use by resetFigure and reused afterwards; deriveFrom and getFlaggedList both
	 * read from it.
	 */
	private TriangleSolver2 figure;

	/**
	 * Builds its own formula table from CircleFormulas2.
	 */
	public CircleSolver() {
		this(CircleFormulas2.createFormulaTable());
	}

	public CircleSolver(ArgumentTable table) {
		this(table, CircleFormulas2.getLabels());
	}

	/**
	 * The table and settings become the inherited cellTable and names, and the same pair
	 * configures formulas, so both describe the same slots.
	 */
	public CircleSolver(ArgumentTable table, LinkedHashMap settings) {
		this.cellTable = table;
		this.names = settings;
		formulas = new CircleFormulas2(table, settings);
	}

	// the isosceles triangle formed by two radii and the chord
	private void resetFigure() {

		// The first call builds the triangle; each later call only clears it, so values fed in by
		// an earlier deriveFrom are dropped before the next use.
		if (figure == null) {

			TriangleProperty alpha = TriangleProperty.Alpha;
			ArgumentTable table = TriangleProblem.buildSymbolTable(alpha, true);

			// Copies this solver's Chord, Radius, Apothem and Alpha slots into base a, leg b, the
			// height onto a and the apex angle, which puts the apex at the circle's centre with
			// alpha as its angle.
			table.copyToIndex(TriangleProperty.SideA.ordinal(), //
					cellTable.getSlot(CircleQuantity2.Chord.ordinal()));
			table.copyToIndex(TriangleProperty.SideB.ordinal(), //
					cellTable.getSlot(CircleQuantity2.Radius.ordinal()));
			table.copyToIndex(TriangleProperty.HeightA.ordinal(), //
					cellTable.getSlot(CircleQuantity2.Apothem.ordinal()));
			table.copyToIndex(alpha.ordinal(), //
					cellTable.getSlot(CircleQuantity2.Alpha.ordinal()));

			figure = new TriangleSolver2(ShapeType.IsoscelesTriangle, table);

			// Linkage and construction tie the triangle to the circle-sector case; Beta and Gamma,
			// the angles at the chord's ends, are passed to addFlagged.
			figure.setLinkage(ShapeType.Circle);
			figure.setConstruction(ProblemType.CircleSectorIsoscelesHalfTriangle);
			figure.addFlagged(TriangleProperty.Beta.ordinal());
			figure.addFlagged(TriangleProperty.Gamma.ordinal());

		} else {
			figure.clear();
		}

	}

	/**
	 * Maps the four quantities that also exist in the isosceles triangle: radius is leg b, chord
	 * is base a, apothem is the height onto a. Every other quantity yields null, so callers may
	 * pass only these four.
	 */
	private TriangleProperty toElement(CircleQuantity2 quantity) {

		switch (quantity) {

		case Radius:
			return TriangleProperty.SideB;

		case Alpha:
			return TriangleProperty.Alpha;

		case Chord:
			return TriangleProperty.SideA;

		case Apothem:
			return TriangleProperty.HeightA;

		default:
		}

		return null;

	}

	/**
	 * Returns false at once if target is already in source, so a known value is never derived
	 * again and recalculate's loop can end. Otherwise it checks the source pairs in a fixed order,
	 * calls the first matching method and returns true. True is returned whether or not that
	 * method's own null checks let it produce a value. Source holds quantity ordinals, which
	 * contains compares as boxed Integers.
	 */
	private boolean canDerive(CircleQuantity2 target, ArrayList source) {

		if (source.contains(target.ordinal())) {
			return false;
		}

		switch (target) {

		// Single-quantity sources are preferred over pairs, and the two triangle routes come last;
		// with Diameter, Arc and Alpha all known, for example, the radius comes from the diameter.
		case Radius:

			if (source.contains(CircleQuantity2.Diameter.ordinal())) {
				radiusFromDiameter();
				return true;
			} else if (source.contains(CircleQuantity2.Perimeter.ordinal())) {
				radiusFromPerimeter();
				return true;
			} else if (source.contains(CircleQuantity2.Area.ordinal())) {
				radiusFromArea();
				return true;
			} else if (source.contains(CircleQuantity2.Arc.ordinal())
					&& source.contains(CircleQuantity2.Alpha.ordinal())) {
				radiusFromArcAlpha();
				return true;
			} else if (source.contains(CircleQuantity2.Sector.ordinal())
					&& source.contains(CircleQuantity2.Alpha.ordinal())) {
				radiusFromSectorAlpha();
				return true;
			} else if (source.contains(CircleQuantity2.Sector.ordinal())
					&& source.contains(CircleQuantity2.Arc.ordinal())) {
				radiusFromArcSector();
				return true;
			} else if (source.contains(CircleQuantity2.Apothem.ordinal())
					&& source.contains(CircleQuantity2.Chord.ordinal())) {
				radiusFromChordApothem();
				return true;
			} else if (source.contains(CircleQuantity2.Chord.ordinal())
					&& source.contains(CircleQuantity2.Alpha.ordinal())) {

				// Chord with alpha and apothem with alpha need trigonometry, so the isosceles
				// triangle solves them.
				deriveFrom(CircleQuantity2.Radius, //
						CircleQuantity2.Chord, CircleQuantity2.Alpha);

				return true;

			} else if (source.contains(CircleQuantity2.Apothem.ordinal())
					&& source.contains(CircleQuantity2.Alpha.ordinal())) {

				deriveFrom(CircleQuantity2.Radius, //
						CircleQuantity2.Apothem, CircleQuantity2.Alpha);

				return true;
			}

			break;

		case Diameter:

			if (source.contains(CircleQuantity2.Radius.ordinal())) {
				diameterFromRadius();
				return true;
			}

			break;

		case Perimeter:

			if (source.contains(CircleQuantity2.Radius.ordinal())) {
				perimeterFromRadius();
				return true;
			}
			break;

		case Area:

			if (source.contains(CircleQuantity2.Radius.ordinal())) {
				areaFromRadius();
				return true;
			}
			break;

		case Arc:

			if (source.contains(CircleQuantity2.Radius.ordinal())
					&& source.contains(CircleQuantity2.Alpha.ordinal())) {
				arcFromRadiusAlpha();
				return true;
			} else if (source.contains(CircleQuantity2.Radius.ordinal())
					&& source.contains(CircleQuantity2.Sector.ordinal())) {
				arcFromRadiusSector();
				return true;
			}
			break;

		// Alpha from radius plus arc or sector is computed directly; every pair involving chord or
		// apothem goes through the triangle.
		case Alpha:

			if (source.contains(CircleQuantity2.Radius.ordinal())
					&& source.contains(CircleQuantity2.Arc.ordinal())) {
				alphaFromArcRadius();
				return true;
			} else if (source.contains(CircleQuantity2.Radius.ordinal())
					&& source.contains(CircleQuantity2.Sector.ordinal())) {
				alphaFromSectorRadius();
				return true;
			} else if (source.contains(CircleQuantity2.Radius.ordinal())
					&& source.contains(CircleQuantity2.Chord.ordinal())) {

				deriveFrom(CircleQuantity2.Alpha, //
						CircleQuantity2.Radius, CircleQuantity2.Chord);
				return true;

			} else if (source.contains(CircleQuantity2.Apothem.ordinal())
					&& source.contains(CircleQuantity2.Chord.ordinal())) {

				deriveFrom(CircleQuantity2.Alpha, //
						CircleQuantity2.Apothem, CircleQuantity2.Chord);
				return true;

			} else if (source.contains(CircleQuantity2.Radius.ordinal())
					&& source.contains(CircleQuantity2.Apothem.ordinal())) {

				deriveFrom(CircleQuantity2.Alpha, //
						CircleQuantity2.Radius, CircleQuantity2.Apothem);

				return true;
			}

			break;

		case Sector:

			if (source.contains(CircleQuantity2.Radius.ordinal())
					&& source.contains(CircleQuantity2.Alpha.ordinal())) {
				sectorFromRadiusAlpha();
				return true;
			} else if (source.contains(CircleQuantity2.Radius.ordinal())
					&& source.contains(CircleQuantity2.Arc.ordinal())) {
				sectorFromRadiusArc();
				return true;
			}

			break;

		// Segment has only one route, so it waits until radius and alpha are both known, possibly
		// after earlier passes have derived them.
		case Segment:

			if (source.contains(CircleQuantity2.Radius.ordinal())
					&& source.contains(CircleQuantity2.Alpha.ordinal())) {
				segmentFromRadiusAlpha();
				return true;
			}

			break;

		case Chord:

			if (source.contains(CircleQuantity2.Radius.ordinal())
					&& source.contains(CircleQuantity2.Apothem.ordinal())) {
				chordFromRadiusApothem();
				return true;
			} else if (source.contains(CircleQuantity2.Radius.ordinal())
					&& source.contains(CircleQuantity2.Alpha.ordinal())) {

				deriveFrom(CircleQuantity2.Chord, //
						CircleQuantity2.Radius, CircleQuantity2.Alpha);
				return true;

			} else if (source.contains(CircleQuantity2.Apothem.ordinal())
					&& source.contains(CircleQuantity2.Alpha.ordinal())) {

				deriveFrom(CircleQuantity2.Chord, //
						CircleQuantity2.Apothem, CircleQuantity2.Alpha);

				return true;
			}

			break;

		case Apothem:

			if (source.contains(CircleQuantity2.Radius.ordinal())
					&& source.contains(CircleQuantity2.Chord.ordinal())) {
				apothemFromRadiusChord();
				return true;
			} else if (source.contains(CircleQuantity2.Radius.ordinal())
					&& source.contains(CircleQuantity2.Alpha.ordinal())) {

				deriveFrom(CircleQuantity2.Apothem, //
						CircleQuantity2.Radius, CircleQuantity2.Alpha);
				return true;

			} else if (source.contains(CircleQuantity2.Chord.ordinal())
					&& source.contains(CircleQuantity2.Alpha.ordinal())) {

				deriveFrom(CircleQuantity2.Apothem, //
						CircleQuantity2.Chord, CircleQuantity2.Alpha);

				return true;
			}

			break;

		default:

		}

		return false;
	}

	/**
	 * Derives r = √(360·S / (α·π)). Like every derivation here, it opens a calculation for the
	 * target slot and adds the general formula, the input steps via calculateInputs, the
	 * substituted formula and finally the result before closing it. The null guard makes it do
	 * nothing when an input is unknown. Example: S = π and α = 90 give √(360π / 90π) = √4 = 2.
	 */
	public void radiusFromSectorAlpha() {

		if (this.sector != null && this.alpha != null) {

			int index = CircleQuantity2.Radius.ordinal();

			beginCalculation(index);

			getCalculations(index).addItem(new MathLine(formulas.radiusFromSectorAlphaFormula()));

			calculateInputs(index, new int[] { CircleQuantity2.Sector.ordinal(),
					CircleQuantity2.Alpha.ordinal() });

			getCalculations(index).addItem(new MathLine( //
					formulas.radiusFromSectorAlphaSubstituted(this.sector, this.alpha)));

			// sector · 360 forms the numerator.
			this.radius = CompositeExpression.combine( //
					this.sector, new FractionExpression(360));

			// The Fraction(1, 2) on this division node takes the square root of the quotient, the
			// same exponent the square(…, 1/2) calls use elsewhere.
			this.radius = new CompositeExpression( //
					this.radius, CompositeExpression.Operator.Division, new Fraction(1,
							2));

			// Alpha is non-editable only while it is combined into the divisor and is made
			// editable again right after.
			this.alpha.setEditable(false);

			((CompositeExpression) this.radius).addTerm( //
					CompositeExpression.combine(this.alpha, new PiTerm()));

			this.alpha.setEditable(true);

			// reset runs after the last term is added, so it sees the complete expression.
			this.radius.reset();

			getCalculations(index).addItem(new MathLine( //
					formulas.formulaFor(index, this.radius)));

			endCalculation(index);

		}

	}

	/**
	 * Derives S = r² · α/360 · π. Example: r = 2 and α = 90 give 4 · 1/4 · π = π.
	 */
	public void sectorFromRadiusAlpha() {

		if (this.radius != null && this.alpha != null) {

			int index = CircleQuantity2.Sector.ordinal();

			beginCalculation(index);

			getCalculations(index).addItem(new MathLine(formulas.sectorFromRadiusAlphaFormula()));

			calculateInputs(index, new int[] { CircleQuantity2.Radius.ordinal(),
					CircleQuantity2.Alpha.ordinal() });

			getCalculations(index).addItem(new MathLine(formulas.sectorFromRadiusAlphaSubstituted(this.radius,
					this.alpha)));

			MathNode temp = CompositeExpression.square( //
					this.radius, new Fraction(2));

			this.alpha.setEditable(false);

			temp = CompositeExpression.combine(temp, CompositeExpression.combine(
					this.alpha, new FractionExpression(1, 360)));

			this.alpha.setEditable(true);

			this.sector = CompositeExpression.combine(temp, new PiTerm());

			getCalculations(index).addItem(new MathLine( //
					formulas.formulaFor(index, this.sector)));

			endCalculation(index);
		}

	}

	/**
	 * Stores a value entered for slot index. With no target and a node that isValidLink accepts,
	 * the cell is refreshed and checked by processCell first, and any error is returned before
	 * anything is stored. With a target set, the value is stored unchecked. Returns null once the
	 * value is stored.
	 */
	@Override
	public Diagnostics evaluate(int index, MathNode node) {

		CircleQuantity2 element = CircleQuantity2.values()[index];

		if (target == null && isValidLink(node)) {

			refreshCell(index);

			Diagnostics diagnostics = processCell(index, node);

			if (diagnostics.hasErrors()) {
				return diagnostics;
			}
		}

		// Routes through the setters so updateValue sees both the old and the new value; Diameter,
		// Radius, Area and Perimeter use the overridden setPivot, setEnd, setCenter and setOrigin.
		switch (element) {

		case Diameter:

			setPivot(node);

			break;

		case Radius:

			setEnd(node);

			break;

		case Area:

			setCenter(node);

			break;

		case Perimeter:

			setOrigin(node);

			break;

		case Alpha:

			setAlpha(node);

			break;

		case Arc:

			setArc(node);

			break;

		case Sector:

			setSector(node);

			break;

		case Segment:

			setSegment(node);

			break;

		case Chord:

			setChord(node);

			break;

		case Apothem:

			setApothem(node);

			break;

		default:

		}

		return null;

	}

	/**
	 * Derives S = r · l/2. Example: r = 2 and l = π give π.
	 */
	public void sectorFromRadiusArc() {

		if (this.radius != null && this.arc != null) {

			int index = CircleQuantity2.Sector.ordinal();

			beginCalculation(index);

			getCalculations(index).addItem(new MathLine(formulas.sectorFromRadiusArcFormula()));

			calculateInputs(index, new int[] { CircleQuantity2.Radius.ordinal(),
					CircleQuantity2.Arc.ordinal() });

			getCalculations(index).addItem(new MathLine(formulas.sectorFromRadiusArcSubstituted(this.radius,
					this.arc)));

			this.sector = CompositeExpression
					.combine(this.radius, //
							CompositeExpression.combine(this.arc, //
									new FractionExpression(1, 2)));

			getCalculations(index).addItem(new MathLine( //
					formulas.formulaFor(index, this.sector)));

			endCalculation(index);
		}

	}

	/**
	 * Assigns a slot's field directly, without updateValue; deriveFrom and the chord and apothem
	 * derivations store their results this way. Area and Perimeter go to outputValue and
	 * inputValue.
	 */
	@Override
	public void setCell(int index, MathNode node) {

		CircleQuantity2 element = CircleQuantity2.values()[index];

		switch (element) {

		case Diameter:

			this.diameter = node;

			break;

		case Radius:

			this.radius = node;

			break;

		case Area:

			this.outputValue = node;
			break;

		case Perimeter:

			this.inputValue = node;
			break;

		case Alpha:

			this.alpha = node;
			break;

		case Arc:

			this.arc = node;

			break;

		case Sector:

			this.sector = node;

			break;

		case Segment:

			this.segment = node;
			break;

		case Chord:

			this.chord = node;
			break;

		case Apothem:

			this.apothem = node;
			break;

		default:

		}

	}

	/**
	 * Derives the segment as sector minus triangle: r²·α/360·π − ½·r²·sin(α in radians). Example:
	 * r = 2 and α = 90 give π − ½·4·1 = π − 2 ≈ 1.14.
	 */
	public void segmentFromRadiusAlpha() {

		if (this.radius != null && this.alpha != null) {

			int index = CircleQuantity2.Segment.ordinal();

			beginCalculation(index);

			getCalculations(index).addItem(new MathLine(formulas.segmentFormula()));

			calculateInputs(index, new int[] { CircleQuantity2.Radius.ordinal(),
					CircleQuantity2.Alpha.ordinal() });

			getCalculations(index).addItem(new MathLine(formulas.segmentSubstituted(this.radius,
					this.alpha)));

			// r² is used as a factor in both the sector part and the triangle part.
			MathNode temp = CompositeExpression.square( //
					this.radius, new Fraction(2));

			this.alpha.setEditable(false);

			MathNode temp1 = CompositeExpression.combine( //
					temp, CompositeExpression.combine(this.alpha, //
							new FractionExpression(1, 360)));

			this.alpha.setEditable(true);

			temp1 = CompositeExpression.combine(temp1, new PiTerm());

			// Sine needs radians, while alpha is stored in degrees.
			CompositeExpression temp2 = TrigFunction.degreesToRadians( //
					this.alpha);

			TrigFunction sine = new TrigFunction(TrigFunction.TrigKind.Sin, temp2);

			// triangle part: -1/2 * r^2 * sin(alpha)
			CompositeExpression temp3 = //
			new CompositeExpression(temp, CompositeExpression.Operator.Multiplication);

			temp3.addTerm(new FractionExpression(-1));

			temp3.addTerm(sine);

			temp3.addTerm( //
					new FractionExpression(1, 2));

			temp3.reset();

			// The −1 factor in the triangle term turns this sum into a difference.
			this.segment = CompositeExpression.sum(temp1, temp3);

			getCalculations(index).addItem(new MathLine( //
					formulas.formulaFor(index, this.segment)));

			endCalculation(index);

		}

	}

	/**
	 * Solves target from two other quantities through the isosceles triangle. Inputs come from
	 * getCellValue, so an unknown input ends the method silently, and all three quantities must be
	 * ones that toElement maps. The first input is fed with auto-recalculation off and the second
	 * with it on, so the triangle solves once, with both values present. A calculation is recorded
	 * only if the triangle produced the target: its formula sheet, this solver's input steps, its
	 * first part and its calculation lines, with the value stored through setCell.
	 */
	public void deriveFrom(CircleQuantity2 target, CircleQuantity2 first, CircleQuantity2 second) {

		int index = target.ordinal();
		MathNode input1 = getCellValue(first.ordinal());
		MathNode input2 = getCellValue(second.ordinal());

		if (input1 == null || input2 == null) {
			return;
		}

		resetFigure();

		if (figure == null) {
			return;
		}

		TriangleProperty sourceProperty1 = toElement(first);
		TriangleProperty sourceProperty2 = toElement(second);
		TriangleProperty targetProperty = toElement(target);

		// Tells the triangle which property is wanted before it receives any inputs.
		figure.setCurrentProperty(targetProperty);
		figure.setAutoRecalc(false);

		figure.evaluate(sourceProperty1.ordinal(), input1);
		figure.setAutoRecalc(true);
		figure.evaluate(sourceProperty2.ordinal(), input2);

		// If the triangle could not solve for the target, nothing is recorded for the target slot.
		if (figure.getCellValue(targetProperty.ordinal()) != null) {

			beginCalculation(index);
			figure.expandLists(targetProperty.ordinal());

			appendPart(index, //
					figure.getFormulaSheet(targetProperty.ordinal()));

			calculateInputs( //
					index, new int[] { first.ordinal(), second.ordinal() });

			insertPart(index, //
					figure.getFirstPart(targetProperty.ordinal()));

			setCell(index, figure.getCellValue(targetProperty.ordinal()));

			appendList(index, figure.getCalculations(targetProperty.ordinal()), 0);

			endCalculation(index);

		}

	}

	public void setStrict(boolean strict) {
		this.strict = strict;
	}

	public MathNode getAlpha() {
		return this.alpha;
	}

	public MathNode getApothem() {
		return this.apothem;
	}

	public MathNode getArc() {
		return this.arc;
	}

	public MathNode getChord() {
		return this.chord;
	}

	public MathNode getSector() {
		return this.sector;
	}

	public MathNode getSegment() {
		return this.segment;
	}

	/**
	 * Reads the old alpha before replacing it so updateValue gets both values; a non-null new
	 * alpha is marked editable. The other setters below follow the same old-then-new pattern.
	 */
	public void setAlpha(MathNode alpha) {

		MathNode temp = this.alpha;

		this.alpha = alpha;

		if (this.alpha != null) {
			this.alpha.setEditable(true);
		}

		updateValue( //
				CircleQuantity2.Alpha.ordinal(), this.alpha, temp);

	}

	public void setApothem(MathNode apothem) {

		MathNode temp = this.apothem;

		this.apothem = apothem;

		updateValue( //
				CircleQuantity2.Apothem.ordinal(), this.apothem, temp);

	}

	/**
	 * Non-strict mode accepts any non-null node and bypasses the inherited check.
	 */
	@Override
	protected boolean isValidLink(MathNode node) {

		if (strict) {
			return super.isValidLink(node);
		} else {
			return (node != null);
		}

	}

	public void setArc(MathNode arc) {

		MathNode temp = this.arc;

		this.arc = arc;

		updateValue(CircleQuantity2.Arc.ordinal(), this.arc, temp);

	}

	public void setChord(MathNode chord) {

		MathNode temp = this.chord;

		this.chord = chord;

		updateValue( //
				CircleQuantity2.Chord.ordinal(), this.chord, temp);

	}

	public void setSector(MathNode sector) {

		MathNode temp = this.sector;

		this.sector = sector;

		updateValue( //
				CircleQuantity2.Sector.ordinal(), this.sector, temp);

	}

	public void setSegment(MathNode segment) {

		MathNode temp = this.segment;

		this.segment = segment;

		updateValue( //
				CircleQuantity2.Segment.ordinal(), this.segment, temp);

	}

	/**
	 * Takes effect on the next recalculate; clear resets it to null.
	 */
	public void setTarget(CircleQuantity2 target) {

		this.target = target;

	}

	/**
	 * Perimeter setter. The old inputValue is read before super.setOrigin runs, so updateValue
	 * receives the previous value and whatever the inherited setter leaves in inputValue.
	 */
	@Override
	public void setOrigin(MathNode input) {

		MathNode temp = this.inputValue;

		super.setOrigin(input);

		updateValue( //
				CircleQuantity2.Perimeter.ordinal(), this.inputValue, temp);

	}

	/**
	 * Overridden to return the diameter field, which getCellValue reads for the Diameter slot.
	 */
	@Override
	public MathNode getOrigin() {
		return diameter;
	}

	/**
	 * Derives every reachable quantity in passes. Each pass tries the target first, if one is set,
	 * then all ten quantities in a fixed order. Output ids are added to source only after a pass,
	 * so a value derived in one pass feeds others only in the next. Example with only Perimeter
	 * entered: pass 1 derives Radius; pass 2, with Radius now among the outputs, derives Diameter
	 * and Area; pass 3 finds nothing new and stops.
	 */
	@Override
	protected void recalculate() {

		onInit();

		// Cloned so that growing source leaves inputIds and outputIds themselves unchanged.
		ArrayList source = (ArrayList) inputIds.clone();

		source.addAll((ArrayList) outputIds.clone());

		boolean targeted = false;

		do {

			// A reachable target ends the loop at once, so beyond the target only what earlier
			// passes produced is derived.
			if (target != null) {

				if (canDerive(target, source)) {
					markOutput(target.ordinal());
					targeted = true;
				}

			}

			if (targeted) {
				break;
			}

			boolean changed = false;

			if (canDerive(CircleQuantity2.Radius, source)) {
				markOutput(CircleQuantity2.Radius.ordinal());
				changed = true;
			}

			if (canDerive(CircleQuantity2.Diameter, source)) {
				markOutput(CircleQuantity2.Diameter.ordinal());
				changed = true;
			}

			if (canDerive(CircleQuantity2.Area, source)) {
				markOutput(CircleQuantity2.Area.ordinal());
				changed = true;
			}

			if (canDerive(CircleQuantity2.Perimeter, source)) {
				markOutput(CircleQuantity2.Perimeter.ordinal());
				changed = true;
			}

			if (canDerive(CircleQuantity2.Alpha, source)) {
				markOutput(CircleQuantity2.Alpha.ordinal());
				changed = true;
			}

			if (canDerive(CircleQuantity2.Arc, source)) {
				markOutput(CircleQuantity2.Arc.ordinal());
				changed = true;
			}

			if (canDerive(CircleQuantity2.Sector, source)) {
				markOutput(CircleQuantity2.Sector.ordinal());
				changed = true;
			}

			if (canDerive(CircleQuantity2.Segment, source)) {
				markOutput(CircleQuantity2.Segment.ordinal());
				changed = true;
			}

			if (canDerive(CircleQuantity2.Chord, source)) {
				markOutput(CircleQuantity2.Chord.ordinal());
				changed = true;
			}

			if (canDerive(CircleQuantity2.Apothem, source)) {
				markOutput(CircleQuantity2.Apothem.ordinal());
				changed = true;
			}

			// A pass that derives nothing ends the loop; because canDerive refuses ids already in
			// source, each further pass needs some quantity not yet known.
			if (!changed) {
				break;
			}

			// Re-adding all outputIds can duplicate ids, but source is only queried with contains,
			// so duplicates change nothing.
			source.addAll((ArrayList) outputIds.clone());

		} while (true);

	}

	@Override
	public HintSet getStyles() {
		return formulas;
	}

	/**
	 * Nulls the fields this class declares and the target, then defers to super.clear.
	 */
	@Override
	public void clear() {

		this.radius = null;
		this.diameter = null;
		this.alpha = null;
		this.arc = null;
		this.sector = null;
		this.segment = null;
		this.apothem = null;
		this.chord = null;

		this.target = null;

		super.clear();

	}

	/**
	 * getPaint, getFill, getStroke and getColor return the calculation lists of Radius, Area,
	 * Diameter and Perimeter respectively.
	 */
	@Override
	public LineList getPaint() {
		return getCalculations(CircleQuantity2.Radius.ordinal());
	}

	/**
	 * getCount, getLevel, getSize and getIndex likewise return the ordinals of Area, Perimeter,
	 * Diameter and Radius.
	 */
	@Override
	public int getCount() {
		return CircleQuantity2.Area.ordinal();
	}

	/**
	 * Radius setter, reached from evaluate for the Radius slot.
	 */
	@Override
	public void setEnd(MathNode radius) {

		MathNode temp = this.radius;

		this.radius = radius;

		updateValue( //
				CircleQuantity2.Radius.ordinal(), this.radius, temp);

	}

	@Override
	public LineList getFill() {
		return getCalculations(CircleQuantity2.Area.ordinal());
	}

	/**
	 * Checks an entered value against the limits the circle's other known values allow and reports
	 * the result through validateRange. A bound is set only when the value reaches or passes it,
	 * so a value inside the limits leaves the range open. The half-circle limits follow from alpha
	 * being capped at 180 degrees: a sector, segment or arc is then at most half the circle's area
	 * or perimeter.
	 */
	@Override
	protected Diagnostics evaluateCell(int index, MathNode node) {

		CircleQuantity2 element = CircleQuantity2.values()[index];

		Diagnostics diagnostics = new Diagnostics(index, //
				cellTable.getTokens(index));

		Range interval = new Range(node.getValue());

		// An overflowing value is rejected outright, before any bounds are checked; the message
		// text is a key passed to Messages.get.
		if (MathUtils.isOverflow(interval.getValue())) {

			diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, //
					Messages.get("Niepoprawna wartość")));

			return diagnostics;

		}

		// Zero or negative values get a lower bound of 0.
		if (interval.getValue() <= 0d) {

			interval.setLowerBound(0d);
			interval.setLowerSet(true);
		}

		switch (element) {

		case Perimeter:

			// Perimeter must be at least twice a known arc: arc 3 with perimeter 5 gives 5 ≤ 6, so
			// the lower bound becomes 6. The second test in each check keeps the larger lower
			// bound when several checks apply.
			if (this.arc != null) {

				double value = this.arc.getValue() * 2d;

				if (interval.getValue() <= value && interval.getLowerBound() <= value) {

					interval.setLowerBound(value);
					interval.setLowerSet(true);

				}

			}

			break;

		case Area:

			if (this.sector != null) {

				double value = this.sector.getValue() * 2d;

				if (interval.getValue() <= value && interval.getLowerBound() <= value) {

					interval.setLowerBound(value);
					interval.setLowerSet(true);

				}

			}

			if (this.segment != null) {

				double value = this.segment.getValue() * 2d;

				if (interval.getValue() <= value && interval.getLowerBound() <= value) {

					interval.setLowerBound(value);
					interval.setLowerSet(true);

				}

			}

			break;

		case Radius:

			// Radius must be at least half a known chord and at least a known apothem. Example:
			// radius 4 with chord 10 sets a lower bound of 5; a known apothem of 6 then passes 4 ≤
			// 6 and 5 ≤ 6 and raises the bound to 6.
			if (this.chord != null) {

				double value = this.chord.getValue() / 2d;

				if (interval.getValue() <= value && interval.getLowerBound() <= value) {

					interval.setLowerBound(value);
					interval.setLowerSet(true);

				}

			}

			if (this.apothem != null) {

				double value = this.apothem.getValue();

				if (interval.getValue() <= value && interval.getLowerBound() <= value) {

					interval.setLowerBound(value);
					interval.setLowerSet(true);

				}

			}

			break;

		case Alpha:

			// value is declared in this case but stays in scope for the cases below, because the
			// switch body is one block; each later case assigns it before reading it.
			double value = 180d;

			// Alpha at or above 180 gets an upper bound of 180.
			if (interval.getValue() >= value) {

				if (interval.getUpperBound() >= value) {
					interval.setUpperBound(value);
					interval.setUpperSet(true);
				}

			}

			break;

		case Chord:

			// A chord is at most the diameter 2r; the Apothem case below likewise caps the apothem
			// at r.
			if (this.radius != null) {

				value = this.radius.getValue() * 2d;

				if (interval.getValue() >= value && interval.getUpperBound() >= value) {

					interval.setUpperBound(value);
					interval.setUpperSet(true);

				}

			}

			break;

		case Apothem:

			if (this.radius != null) {

				value = this.radius.getValue();

				if (interval.getValue() >= value && interval.getUpperBound() >= value) {

					interval.setUpperBound(value);
					interval.setUpperSet(true);

				}

			}

			break;

		case Segment:

			// A segment is at most half the area and at most a known sector.
			if (this.outputValue != null) {

				value = this.outputValue.getValue() / 2d;

				if (interval.getValue() >= value && interval.getUpperBound() >= value) {

					interval.setUpperBound(value);
					interval.setUpperSet(true);

				}

			}

			if (this.sector != null) {

				value = this.sector.getValue();

				if (interval.getValue() >= value && interval.getUpperBound() >= value) {

					interval.setUpperBound(value);
					interval.setUpperSet(true);

				}

			}

			break;

		case Sector:

			// A sector is at most half the area and at least a known segment.
			if (this.outputValue != null) {

				value = this.outputValue.getValue() / 2d;

				if (interval.getValue() >= value && interval.getUpperBound() >= value) {

					interval.setUpperBound(value);
					interval.setUpperSet(true);

				}

			}

			if (this.segment != null) {

				value = this.segment.getValue();

				if (interval.getValue() <= value && interval.getLowerBound() <= value) {

					interval.setLowerBound(value);
					interval.setLowerSet(true);

				}

			}

			break;

		case Arc:

			// An arc is at most half the perimeter held in inputValue.
			if (this.inputValue != null) {

				value = this.inputValue.getValue() / 2d;

				if (interval.getValue() >= value && interval.getUpperBound() >= value) {

					interval.setUpperBound(value);
					interval.setUpperSet(true);

				}

			}

			break;

		default:

		}

		// All four bounds and their set flags go to validateRange together with diagnostics.
		validateRange(diagnostics, interval.getLowerBound(), interval.isLowerSet(),
				interval.getUpperBound(), interval.isUpperSet());

		return diagnostics;

	}

	@Override
	public int getLevel() {
		return CircleQuantity2.Perimeter.ordinal();
	}

	@Override
	public LineList getStroke() {
		return getCalculations(CircleQuantity2.Diameter.ordinal());
	}

	@Override
	public int getSize() {
		return CircleQuantity2.Diameter.ordinal();
	}

	/**
	 * Builds the reference list of formula groups shown to the user, each a titled LineList;
	 * titles are message keys passed through Messages.get. The chord group adds two trigonometric
	 * lines from the isosceles triangle's formulas. Each is rewritten through resolveDependencies,
	 * first against the triangle formula model and then against the figure's cell table.
	 */
	@Override
	public ArrayList getFlaggedList() {

		ArrayList list = new ArrayList();

		LineList lines = new LineList();

		lines.setTitle(Messages.get("Wzory podstawowe"));

		lines.append(new MathLine(formulas.areaFormula()));
		lines.append(new MathLine(formulas.perimeterFormula()));
		lines.append(new MathLine(formulas.diameterFormula()));

		list.add(lines);

		// ------------

		lines = new LineList();

		lines.setTitle(Messages.get("Wycinek koła"));

		lines.append(new MathLine(formulas.sectorFromRadiusAlphaFormula()));
		lines.append(new MathLine(formulas.alphaFromSectorRadiusFormula()));

		lines.append(new MathLine(formulas.radiusFromSectorAlphaFormula(), 1));

		lines.append(new MathLine(formulas.sectorFromRadiusArcFormula()));

		list.add(lines);

		// ------------

		lines = new LineList();

		lines.setTitle(Messages.get("Odcinek koła"));

		lines.append(new MathLine(formulas.segmentFormula()));

		list.add(lines);

		// -----------

		lines = new LineList();

		lines.setTitle(Messages.get("Długość łuku"));

		lines.append(new MathLine(formulas.arcFromRadiusAlphaFormula()));
		lines.append(new MathLine(formulas.alphaFromArcRadiusFormula()));

		lines.append(new MathLine(formulas.radiusFromArcAlphaFormula(), 1));

		lines.append(new MathLine(formulas.arcFromRadiusSectorFormula()));

		list.add(lines);

		// -----------

		lines = new LineList();

		lines.setTitle(Messages.get("Cięciwa"));

		lines.append(new MathLine(formulas.chordFormula()));
		lines.append(new MathLine(formulas.radiusFromChordApothemFormula()));

		lines.append(new MathLine(formulas.apothemFormula(), 1));

		// Makes sure figure exists; if it already did, resetFigure clears it and discards any
		// state a previous deriveFrom left there.
		resetFigure();

		TriangleFormulas2 triangleFormulas = figure.getParentRight();

		// Without triangle formulas, the chord group keeps only its three circle formulas.
		if (triangleFormulas != null) {

			CircleQuantity2 circle = CircleQuantity2.Chord;
			TriangleProperty triangle = toElement(circle);
			FormatState result;

			// The sine relation for side a, the chord, in the triangle's symbols.
			result = triangleFormulas.trigRelationDefault( //
					triangle.ordinal(), TrigFunction.TrigKind.Sin);

			result = resolveDependencies(result, triangleFormulas.getModel());
			result = resolveDependencies(result, figure.getCellTable());

			lines.append(new MathLine(result));

			circle = CircleQuantity2.Chord;
			triangle = toElement(circle);

			circle = CircleQuantity2.Alpha;
			int index = toElement(circle).ordinal();

			// Side a expressed through the triangle's trig relation at alpha's index.
			result = triangleFormulas.sideByTrigRelationAt( //
					triangle.ordinal(), index);

			result = resolveDependencies(result, triangleFormulas.getModel());
			result = resolveDependencies(result, figure.getCellTable());

			lines.append(new MathLine(result));

		}

		list.add(lines);

		// -----------

		lines = new LineList();

		lines.setTitle(Messages.get("Wzory uzupełniające"));

		lines.append(new MathLine(formulas.radiusFromAreaFormula()));
		lines.append(new MathLine(formulas.radiusFromPerimeterFormula()));

		lines.append(new MathLine(formulas.radiusFromDiameterFormula()));
		lines.append(new MathLine(formulas.radiusFromArcSectorFormula()));

		list.add(lines);

		return list;

	}

	/**
	 * Derives α = 180·l / (r·π). Example: r = 2 and l = π give 180π / 2π = 90. The result is
	 * marked editable, as setAlpha does.
	 */
	public void alphaFromArcRadius() {

		if (this.arc != null && this.radius != null) {

			int index = CircleQuantity2.Alpha.ordinal();

			beginCalculation(index);

			getCalculations(index).addItem(new MathLine(formulas.alphaFromArcRadiusFormula()));

			calculateInputs(index, new int[] { CircleQuantity2.Arc.ordinal(),
					CircleQuantity2.Radius.ordinal() });

			getCalculations(index).addItem(new MathLine(formulas.alphaFromArcRadiusSubstituted(this.arc,
					this.radius)));

			this.alpha = CompositeExpression.combine( //
					this.arc, new FractionExpression(180));

			this.alpha = new CompositeExpression( //
					this.alpha, CompositeExpression.Operator.Division);

			((CompositeExpression) this.alpha).addTerm( //
					CompositeExpression.combine(this.radius, new PiTerm()));

			this.alpha.reset();

			this.alpha.setEditable(true);

			getCalculations(index).addItem(new MathLine( //
					formulas.formulaFor(index, this.alpha)));

			endCalculation(index);

		}

	}

	@Override
	public MathNode getEnd() {
		return radius;
	}

	/**
	 * Derives α = 360·S / (r²·π). Example: r = 2 and S = π give 360π / 4π = 90.
	 */
	public void alphaFromSectorRadius() {

		if (this.sector != null && this.radius != null) {

			int index = CircleQuantity2.Alpha.ordinal();

			beginCalculation(index);

			getCalculations(index).addItem(new MathLine(formulas.alphaFromSectorRadiusFormula()));

			calculateInputs(index, new int[] { CircleQuantity2.Sector.ordinal(),
					CircleQuantity2.Radius.ordinal() });

			getCalculations(index).addItem(new MathLine(formulas.alphaFromSectorRadiusSubstituted(this.sector,
					this.radius)));

			this.alpha = CompositeExpression.combine( //
					this.sector, new FractionExpression(360));

			this.alpha = new CompositeExpression( //
					this.alpha, CompositeExpression.Operator.Division);

			MathNode temp = CompositeExpression.square( //
					this.radius, new Fraction(2));

			((CompositeExpression) this.alpha).addTerm( //
					CompositeExpression.combine(temp, new PiTerm()));

			this.alpha.reset();

			this.alpha.setEditable(true);

			getCalculations(index).addItem(new MathLine( //
					formulas.formulaFor(index, this.alpha)));

			endCalculation(index);

		}

	}

	/**
	 * Area setter; like setOrigin, it reads the old outputValue before the inherited setter runs.
	 */
	@Override
	public void setCenter(MathNode area) {

		MathNode temp = this.outputValue;

		super.setCenter(area);

		updateValue( //
				CircleQuantity2.Area.ordinal(), this.outputValue, temp);

	}

	/**
	 * Derives h = ½·√(4r² − c²) from the right triangle of radius, half-chord and apothem.
	 * Example: r = 5 and c = 8 give ½·√(100 − 64) = 3. When the radius is known, evaluateCell
	 * bounds the chord by 2r.
	 */
	public void apothemFromRadiusChord() {

		if (this.radius != null && this.chord != null) {

			int index = CircleQuantity2.Apothem.ordinal();

			beginCalculation(index);

			getCalculations(index).addItem(new MathLine(formulas.apothemFormula()));

			calculateInputs(index, new int[] { CircleQuantity2.Radius.ordinal(),
					CircleQuantity2.Chord.ordinal() });

			getCalculations(index).addItem(new MathLine(formulas.apothemSubstituted(this.radius,
					this.chord)));

			MathNode temp1 = CompositeExpression.combine( //
					new FractionExpression(4), CompositeExpression.square( //
							this.radius, new Fraction(2)));

			MathNode temp2 = CompositeExpression.negate( //
					CompositeExpression.square( //
							this.chord, new Fraction(2)));

			temp1 = CompositeExpression.sum(temp1, temp2);

			temp1 = CompositeExpression.square( //
					temp1, new Fraction(1, 2));

			MathNode apothem = CompositeExpression.combine( //
					new FractionExpression(1, 2), temp1);

			// Stored via setCell rather than setApothem, so updateValue is not called.
			setCell(index, apothem);

			getCalculations(index).addItem(new MathLine( //
					formulas.formulaFor(index, apothem)));

			endCalculation(index);
		}

	}

	@Override
	public LineList getColor() {
		return getCalculations(CircleQuantity2.Perimeter.ordinal());
	}

	/**
	 * Derives l = r · α/180 · π. Example: r = 2 and α = 90 give π.
	 */
	public void arcFromRadiusAlpha() {

		if (this.radius != null && this.alpha != null) {

			int index = CircleQuantity2.Arc.ordinal();

			beginCalculation(index);

			getCalculations(index).addItem(new MathLine(formulas.arcFromRadiusAlphaFormula()));

			calculateInputs(index, new int[] { CircleQuantity2.Radius.ordinal(),
					CircleQuantity2.Alpha.ordinal() });

			getCalculations(index).addItem(new MathLine(formulas.arcFromRadiusAlphaSubstituted(this.radius,
					this.alpha)));

			this.alpha.setEditable(false);

			MathNode temp = CompositeExpression.combine( //
					this.radius, CompositeExpression.combine(this.alpha, //
							new FractionExpression(1, 180)));

			this.alpha.setEditable(true);

			this.arc = CompositeExpression.combine(temp, new PiTerm());

			getCalculations(index).addItem(new MathLine( //
					formulas.formulaFor(index, this.arc)));

			endCalculation(index);

		}

	}

	/**
	 * Diameter setter.
	 */
	@Override
	public void setPivot(MathNode diameter) {

		MathNode temp = this.diameter;

		this.diameter = diameter;

		updateValue( //
				CircleQuantity2.Diameter.ordinal(), this.diameter, temp);

	}

	/**
	 * Derives l = 2S / r, the inverse of sectorFromRadiusArc. Example: r = 2 and S = π give π. The
	 * divisor is a clone of the radius node.
	 */
	public void arcFromRadiusSector() {

		if (this.radius != null && this.sector != null) {

			int index = CircleQuantity2.Arc.ordinal();

			beginCalculation(index);

			getCalculations(index).addItem(new MathLine(formulas.arcFromRadiusSectorFormula()));

			calculateInputs(index, new int[] { CircleQuantity2.Radius.ordinal(),
					CircleQuantity2.Sector.ordinal() });

			getCalculations(index).addItem(new MathLine(formulas.arcFromRadiusSectorSubstituted(this.radius,
					this.sector)));

			this.arc = new CompositeExpression( //
					CompositeExpression.combine(this.sector, new FractionExpression(2)),
					CompositeExpression.Operator.Division);

			((CompositeExpression) this.arc).addTerm( //
					this.radius.clone());

			this.arc.reset();

			getCalculations(index).addItem(new MathLine( //
					formulas.formulaFor(index, this.arc)));

			endCalculation(index);

		}

	}

	/**
	 * Derives A = r²·π and stores it in outputValue. Example: r = 2 gives 4π.
	 */
	public void areaFromRadius() {

		if (this.radius != null) {

			int index = CircleQuantity2.Area.ordinal();

			beginCalculation(index);

			getCalculations(index).addItem(new MathLine(formulas.areaFormula()));

			calculateInputs(index, new int[] { CircleQuantity2.Radius.ordinal() });

			getCalculations(index).addItem(new MathLine(formulas.areaSubstituted(this.radius)));

			this.outputValue = CompositeExpression.square( //
					this.radius, new Fraction(2));

			this.outputValue = CompositeExpression.combine( //
					this.outputValue, new PiTerm());

			getCalculations(index).addItem(new MathLine( //
					formulas.formulaFor(index, this.outputValue)));

			endCalculation(index);

		}

	}

	@Override
	public int getIndex() {
		return CircleQuantity2.Radius.ordinal();
	}

	/**
	 * Derives c = 2·√(r² − h²). Example: r = 5 and h = 3 give 2·4 = 8.
	 */
	public void chordFromRadiusApothem() {

		if (this.radius != null && this.apothem != null) {

			int index = CircleQuantity2.Chord.ordinal();

			beginCalculation(index);

			getCalculations(index).addItem(new MathLine(formulas.chordFormula()));

			calculateInputs(index, new int[] { CircleQuantity2.Radius.ordinal(),
					CircleQuantity2.Apothem.ordinal() });

			getCalculations(index).addItem(new MathLine( //
					formulas.chordSubstituted(this.radius, this.apothem)));

			MathNode temp = CompositeExpression.square( //
					this.radius, new Fraction(2));

			MathNode temp1 = CompositeExpression.negate( //
					CompositeExpression.square( //
							this.apothem, new Fraction(2)));

			temp = CompositeExpression.sum(temp, temp1);

			temp = CompositeExpression.square( //
					temp, new Fraction(1, 2));

			this.chord = CompositeExpression.combine( //
					new FractionExpression(2), temp);

			setCell(index, this.chord);

			getCalculations(index).addItem(new MathLine( //
					formulas.formulaFor(index, this.chord)));

			endCalculation(index);

		}

	}

	/**
	 * Derives d = 2r.
	 */
	public void diameterFromRadius() {

		if (this.radius != null) {

			int index = CircleQuantity2.Diameter.ordinal();

			beginCalculation(index);

			getCalculations(index).addItem(new MathLine(formulas.diameterFormula()));

			calculateInputs(index, new int[] { CircleQuantity2.Radius.ordinal() });

			getCalculations(index).addItem(new MathLine(formulas.diameterSubstituted(this.radius)));

			this.diameter = CompositeExpression.combine( //
					this.radius, new FractionExpression(2));

			getCalculations(index).addItem(new MathLine( //
					formulas.formulaFor(index, this.diameter)));

			endCalculation(index);
		}

	}

	/**
	 * Derives P = 2r·π and stores it in inputValue. Example: r = 2 gives 4π.
	 */
	public void perimeterFromRadius() {

		if (this.radius != null) {

			int index = CircleQuantity2.Perimeter.ordinal();

			beginCalculation(index);

			this.getCalculations(index).addItem(new MathLine(formulas.perimeterFormula()));

			this.calculateInputs(index, new int[] { CircleQuantity2.Radius.ordinal() });

			this.getCalculations(index).addItem(new MathLine(formulas.perimeterSubstituted(this.radius)));

			this.inputValue = CompositeExpression.combine( //
					this.radius, new FractionExpression(2));

			this.inputValue = CompositeExpression.combine( //
					this.inputValue, new PiTerm());

			this.getCalculations(index).addItem(new MathLine( //
					formulas.formulaFor(index, this.inputValue)));

			this.endCalculation(index);

		}

	}

	/**
	 * Derives r = 180·l / (α·π). Example: l = π and α = 90 give 180π / 90π = 2.
	 */
	public void radiusFromArcAlpha() {

		if (this.arc != null && this.alpha != null) {

			int index = CircleQuantity2.Radius.ordinal();

			beginCalculation(index);

			getCalculations(index).addItem(new MathLine(formulas.radiusFromArcAlphaFormula()));

			calculateInputs(index, new int[] { CircleQuantity2.Arc.ordinal(),
					CircleQuantity2.Alpha.ordinal() });

			getCalculations(index).addItem(new MathLine(formulas.radiusFromArcAlphaSubstituted(this.arc,
					this.alpha)));

			this.radius = CompositeExpression.combine( //
					this.arc, new FractionExpression(180));

			this.radius = new CompositeExpression( //
					this.radius, CompositeExpression.Operator.Division);

			this.alpha.setEditable(false);

			((CompositeExpression) this.radius).addTerm( //
					CompositeExpression.combine(this.alpha, new PiTerm()));

			this.alpha.setEditable(true);

			this.radius.reset();

			getCalculations(index).addItem(new MathLine( //
					formulas.formulaFor(index, this.radius)));

			endCalculation(index);

		}

	}

	/**
	 * Derives r = 2S / l. Example: S = π and l = π give 2. The arc divisor is cloned.
	 */
	public void radiusFromArcSector() {

		if (this.arc != null && this.sector != null) {

			int index = CircleQuantity2.Radius.ordinal();

			beginCalculation(index);

			getCalculations(index).addItem(new MathLine(formulas.radiusFromArcSectorFormula()));

			calculateInputs(index, new int[] { CircleQuantity2.Arc.ordinal(),
					CircleQuantity2.Sector.ordinal() });

			getCalculations(index).addItem(new MathLine(formulas.radiusFromArcSectorSubstituted(this.arc,
					this.sector)));

			this.radius = CompositeExpression.combine( //
					this.sector, new FractionExpression(2));

			this.radius = new CompositeExpression( //
					this.radius, CompositeExpression.Operator.Division);

			((CompositeExpression) this.radius).addTerm( //
					this.arc.clone());

			this.radius.reset();

			getCalculations(index).addItem(new MathLine( //
					formulas.formulaFor(index, this.radius)));

			endCalculation(index);

		}

	}

	/**
	 * Derives r = √(A/π) from a clone of the area, with the Fraction(1, 2) on the division node
	 * taking the square root. Example: A = 4π gives √4 = 2.
	 */
	public void radiusFromArea() {

		if (this.outputValue != null) {

			int index = CircleQuantity2.Radius.ordinal();

			beginCalculation(index);

			getCalculations(index).addItem(new MathLine(formulas.radiusFromAreaFormula()));

			calculateInputs(index, new int[] { CircleQuantity2.Area.ordinal() });

			getCalculations(index).addItem(new MathLine(formulas.radiusFromAreaSubstituted(this.outputValue)));

			MathNode node = this.outputValue.clone();

			this.radius = new CompositeExpression( //
					node, CompositeExpression.Operator.Division, new Fraction(1, 2));

			((CompositeExpression) this.radius).addTerm( //
					new PiTerm());

			this.radius.reset();

			getCalculations(index).addItem(new MathLine( //
					formulas.formulaFor(index, this.radius)));

			endCalculation(index);

		}

	}

	/**
	 * Derives r = ½·√(c² + 4h²). Example: c = 8 and h = 3 give ½·√(64 + 36) = 5.
	 */
	public void radiusFromChordApothem() {

		if (this.chord != null && this.apothem != null) {

			int index = CircleQuantity2.Radius.ordinal();

			beginCalculation(index);

			getCalculations(index).addItem(new MathLine(formulas.radiusFromChordApothemFormula()));

			calculateInputs(index, new int[] { CircleQuantity2.Chord.ordinal(),
					CircleQuantity2.Apothem.ordinal() });

			getCalculations(index).addItem(new MathLine( //
					formulas.radiusFromChordApothemSubstituted(this.chord, this.apothem)));

			MathNode temp = CompositeExpression.square( //
					this.chord, new Fraction(2));

			MathNode temp1 = CompositeExpression.square( //
					this.apothem, new Fraction(2));

			temp1 = CompositeExpression.combine( //
					new FractionExpression(4), temp1);

			temp = CompositeExpression.sum(temp, temp1);

			temp = CompositeExpression.square( //
					temp, new Fraction(1, 2));

			MathNode radius = CompositeExpression.combine( //
					new FractionExpression(1, 2), temp);

			setCell(index, radius);

			getCalculations(index).addItem(new MathLine( //
					formulas.formulaFor(index, radius)));

			endCalculation(index);

		}

	}

	/**
	 * Derives r = d·½.
	 */
	public void radiusFromDiameter() {

		if (this.diameter != null) {

			int index = CircleQuantity2.Radius.ordinal();

			beginCalculation(index);

			getCalculations(index).addItem(new MathLine(formulas.radiusFromDiameterFormula()));

			calculateInputs(index, new int[] { CircleQuantity2.Diameter.ordinal() });

			getCalculations(index).addItem(new MathLine(formulas.radiusFromDiameterSubstituted(this.diameter)));

			this.radius = CompositeExpression.combine( //
					this.diameter, new FractionExpression(1, 2));

			getCalculations(index).addItem(new MathLine( //
					formulas.formulaFor(index, this.radius)));

			endCalculation(index);

		}

	}

	/**
	 * Derives r = (P·½) / π. Example: P = 4π gives 2.
	 */
	public void radiusFromPerimeter() {

		if (this.inputValue != null) {

			int index = CircleQuantity2.Radius.ordinal();

			beginCalculation(index);

			getCalculations(index).addItem(new MathLine(formulas.radiusFromPerimeterFormula()));

			calculateInputs(index, new int[] { CircleQuantity2.Perimeter.ordinal() });

			getCalculations(index).addItem(new MathLine(formulas.radiusFromPerimeterSubstituted(this.inputValue)));

			this.radius = CompositeExpression.combine( //
					this.inputValue, new FractionExpression(1, 2));

			this.radius = new CompositeExpression( //
					this.radius, CompositeExpression.Operator.Division);

			((CompositeExpression) this.radius).addTerm( //
					new PiTerm());

			this.radius.reset();

			getCalculations(index).addItem(new MathLine( //
					formulas.formulaFor(index, this.radius)));

			endCalculation(index);

		}

	}

	/**
	 * Forgets only derived values: the field of each id in outputIds is nulled, entered values are
	 * kept, and super.resetSheets runs afterwards.
	 */
	@Override
	public void resetSheets() {

		for (Integer value : (ArrayList<Integer>) outputIds) {

			int index = value.intValue();

			CircleQuantity2 element = CircleQuantity2.values()[index];

			switch (element) {

			case Diameter:

				this.diameter = null;
				break;

			case Radius:

				this.radius = null;
				break;

			case Area:

				this.outputValue = null;
				break;

			case Perimeter:

				this.inputValue = null;
				break;

			case Alpha:

				this.alpha = null;
				break;

			case Arc:

				this.arc = null;
				break;

			case Sector:

				this.sector = null;
				break;

			case Segment:

				this.segment = null;
				break;

			case Chord:

				this.chord = null;
				break;

			case Apothem:

				this.apothem = null;
				break;

			default:

			}

		}

		super.resetSheets();

	}

	/**
	 * The title is a message key passed to Messages.get.
	 */
	@Override
	public String getTitle() {
		return Messages.get("Okrąg");
	}

	/**
	 * Maps a slot ordinal to its current value, with Diameter and Radius going through the
	 * overridden getOrigin and getEnd; deriveFrom reads its inputs here. An index outside the
	 * enum's range throws ArrayIndexOutOfBoundsException.
	 */
	@Override
	public MathNode getCellValue(int index) {

		CircleQuantity2 element = CircleQuantity2.values()[index];

		switch (element) {

		case Diameter:
			return this.getOrigin();

		case Radius:
			return this.getEnd();

		case Area:
			return this.getPivot();

		case Perimeter:
			return this.getStart();

		case Alpha:
			return this.getAlpha();

		case Arc:
			return this.getArc();

		case Sector:
			return this.getSector();

		case Segment:
			return this.getSegment();

		case Chord:
			return this.getChord();

		case Apothem:
			return this.getApothem();

		default:

		}

		return null;

	}

}
