/*
 * Solves a single-angle trigonometry exercise over six linked cells: the angle in degrees, the
 * angle in radians, and its sine, cosine, tangent and cotangent, each addressed by its AngleMode
 * ordinal. Entered values pass through evaluate and evaluateCell into the value fields.
 * recalculate then fills unknown cells through the canDerive dispatcher, whose convert and solve
 * methods read inputs via getCellValue, store results with setCell and log their steps between
 * beginCalculation and endCalculation. When an equation has two roots, the second is kept in a
 * parallel alt field, exposed by getLinkedCell and reused by later derivations. The periodic flag
 * decides whether angles carry a k-term.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import app.formula.FontStyle;
import i18n.Messages;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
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
import math.Symbol;
import math.TrigFunction;

/**
 * Keeps one primary node and one optional second-solution node per cell; getCellValue reads the
 * primary fields and getLinkedCell reads the alt fields, so both switches must stay in step with
 * AngleMode.
 */
public class TrigonometryExercise extends AbstractFormula {
	/**
	 * Second solutions, filled by setAlternative when a derivation yields two roots; null means
	 * the cell has a single value, and clearAlternatives resets all six together.
	 */
	private MathNode altCotangent;
	/**
	 * Target cell for recalculate: as soon as it can be derived, the loop stops without filling
	 * other reachable cells. Null means every reachable cell is derived.
	 */
	private AngleMode selected;
	/**
	 * Primary cell values, written by the public setters, by the raw setCell, and directly by the
	 * two angle conversion methods.
	 */
	private MathNode radians;
	private MathNode degrees;
	private MathNode altRadians;
	private MathNode altDegrees;
	private MathNode sine;
	private MathNode cosine;
	private MathNode altSine;
	private MathNode altCosine;
	private MathNode tangent;
	private MathNode cotangent;
	private MathNode altTangent;
	/**
	 * When true, derived angles get a k-term (k·180, k·360, kπ or 2kπ) and the periodic flag is
	 * also passed to constrainedValueFormula for display.
	 */
	private boolean periodic = true;
	/**
	 * Builds every displayed formula line, both for the reference sheet and for the calculation
	 * steps; constructed from the same table and names as the exercise.
	 */
	private final TrigFormulas factory;
	
	/**
	 * Uses the default argument table from TrigFormulas and, through the next constructor, the
	 * default angle labels.
	 */
	public TrigonometryExercise() {
		this(TrigFormulas.createDefaultTable());
	}
	
	/**
	 * Static so the title can be shown without an instance; getTitle delegates here.
	 */
	public static String titleText() {
		return Messages.translate("Trygonometria");
	}
	
	/**
	 * Asks TrigFunction.trigOfConstant for a replacement node matching j's numeric value under the
	 * function kind of i. A non-null answer replaces j; otherwise j, including a null j, is
	 * returned unchanged. Used only for the four function cells, since toTrigKind gives null for
	 * the angle modes.
	 */
	private MathNode simplifyFor(AngleMode i, MathNode j) {
		if (j != null) {
			MathNode k = TrigFunction.trigOfConstant(toTrigKind(i), j.getValue());
			if (k != null) {
				return k;
			}
		}
		
		return j;
	}
	
	/**
	 * Tries to derive cell i from the ids in list, running the first matching solver and returning
	 * true; returns false when i is already in list or no source is available. The if-order inside
	 * each case sets the priority, e.g. degrees prefer a radians conversion over an inverse
	 * function.
	 */
	private boolean canDerive(AngleMode i, ArrayList list) {
		// Prevents recomputing a cell that is already an input or an earlier output, which also
		// guarantees that an entered value is never overwritten.
		if (list.contains(i.ordinal())) {
			return false;
		} else {
			switch (i) {
			// Degrees come from radians first, then from an inverse function in the order sine,
			// cosine, tangent, cotangent.
			case AngleInDegrees:
				if (list.contains(AngleMode.AngleInRadians.ordinal())) {
					convertRadiansToDegrees();
					return true;
				}
				if (list.contains(AngleMode.Sine.ordinal())) {
					solveDegreesFrom(AngleMode.Sine);
					return true;
				}
				if (list.contains(AngleMode.Cosine.ordinal())) {
					solveDegreesFrom(AngleMode.Cosine);
					return true;
				}
				if (list.contains(AngleMode.Tangent.ordinal())) {
					solveDegreesFrom(AngleMode.Tangent);
					return true;
				}
				if (list.contains(AngleMode.Cotangent.ordinal())) {
					solveDegreesFrom(AngleMode.Cotangent);
					return true;
				}
				break;
			// Mirrors the degrees case: a direct conversion from degrees wins over any inverse
			// function.
			case AngleInRadians:
				if (list.contains(AngleMode.AngleInDegrees.ordinal())) {
					convertDegreesToRadians();
					return true;
				}
				
				if (list.contains(AngleMode.Sine.ordinal())) {
					solveRadiansFrom(AngleMode.Sine);
					return true;
				}
				
				if (list.contains(AngleMode.Cosine.ordinal())) {
					solveRadiansFrom(AngleMode.Cosine);
					return true;
				}
				
				if (list.contains(AngleMode.Tangent.ordinal())) {
					solveRadiansFrom(AngleMode.Tangent);
					return true;
				}
				
				if (list.contains(AngleMode.Cotangent.ordinal())) {
					solveRadiansFrom(AngleMode.Cotangent);
					return true;
				}
				break;
			// Sine is evaluated from a known angle when possible; otherwise it uses cosine via the
			// Pythagorean identity, then tangent or cotangent, which also goes through that
			// identity.
			case Sine:
				if (list.contains(AngleMode.AngleInRadians.ordinal())) {
					solveInverse(i, AngleMode.AngleInRadians);
					return true;
				}
				
				if (list.contains(AngleMode.AngleInDegrees.ordinal())) {
					solveInverse(i, AngleMode.AngleInDegrees);
					return true;
				}
				
				if (list.contains(AngleMode.Cosine.ordinal())) {
					solveSineCosine(i);
					return true;
				}
				if (list.contains(AngleMode.Tangent.ordinal())) {
					solveTangentCotangent(i, AngleMode.Tangent);
					return true;
				}
				
				if (list.contains(AngleMode.Cotangent.ordinal())) {
					solveTangentCotangent(i, AngleMode.Cotangent);
					return true;
				}
				break;
			// Same priority as sine, with sine as the Pythagorean partner.
			case Cosine:
				if (list.contains(AngleMode.AngleInRadians.ordinal())) {
					solveInverse(i, AngleMode.AngleInRadians);
					return true;
				}
				
				if (list.contains(AngleMode.AngleInDegrees.ordinal())) {
					solveInverse(i, AngleMode.AngleInDegrees);
					return true;
				}
				
				if (list.contains(AngleMode.Sine.ordinal())) {
					solveSineCosine(i);
					return true;
				}
				
				if (list.contains(AngleMode.Tangent.ordinal())) {
					solveTangentCotangent(i, AngleMode.Tangent);
					return true;
				}
				
				if (list.contains(AngleMode.Cotangent.ordinal())) {
					solveTangentCotangent(i, AngleMode.Cotangent);
					return true;
				}
				break;
			// The quotient route needs both sine and cosine; with only one of them, tangent waits
			// for the angle to be derived in an earlier pass and then uses solveInverse.
			case Tangent:
				if (list.contains(AngleMode.Sine.ordinal()) && list.contains(AngleMode.Cosine.ordinal())) {
					solveTanCotFromSinCos(i);
					return true;
				}
				if (list.contains(AngleMode.Cotangent.ordinal())) {
					solveReciprocal(i);
					return true;
				}
				
				if (list.contains(AngleMode.AngleInRadians.ordinal())) {
					solveInverse(i, AngleMode.AngleInRadians);
					return true;
				}
				
				if (list.contains(AngleMode.AngleInDegrees.ordinal())) {
					solveInverse(i, AngleMode.AngleInDegrees);
					return true;
				}
				break;
			// Mirrors tangent, with tangent as the reciprocal source.
			case Cotangent:
				if (list.contains(AngleMode.Sine.ordinal()) && list.contains(AngleMode.Cosine.ordinal())) {
					solveTanCotFromSinCos(i);
					return true;
				}
				if (list.contains(AngleMode.Tangent.ordinal())) {
					solveReciprocal(i);
					return true;
				}
				
				if (list.contains(AngleMode.AngleInRadians.ordinal())) {
					solveInverse(i, AngleMode.AngleInRadians);
					return true;
				}
				
				if (list.contains(AngleMode.AngleInDegrees.ordinal())) {
					solveInverse(i, AngleMode.AngleInDegrees);
					return true;
				}
				break;
			}
			
			return false;
		}
	}
	
	/**
	 * Returns a + b, dropping a when its value is about zero. Example: a = 30, b = 180·k gives 30
	 * + 180·k; a = 0 gives just 180·k.
	 */
	private MathNode addShift(MathNode a, MathNode b) {
		if (!MathUtils.nearlyEquals(a.getValue(), 0)) {
			CompositeExpression c = new CompositeExpression(a, CompositeExpression.Operator.Addition);
			c.addOperand(b);
			return c;
		} else {
			return b;
		}
	}
	
	/**
	 * Builds b·k·π (or k·π when b is null) and adds it to a unless a is about zero. Example: a =
	 * π/6, b = 2 gives π/6 + 2·k·π; a = 0, b = null gives k·π.
	 */
	private MathNode addPeriodic(MathNode a, MathNode b) {
		CompositeExpression c;
		if (b == null) {
			c = new CompositeExpression(new Symbol("k"), CompositeExpression.Operator.Multiplication);
		} else {
			c = new CompositeExpression(b, CompositeExpression.Operator.Multiplication);
			c.addOperand(new Symbol("k"));
		}
		
		c.addOperand(new PiTerm());
		if (!MathUtils.nearlyEquals(a.getValue(), 0)) {
			CompositeExpression d = new CompositeExpression(a, CompositeExpression.Operator.Addition);
			d.addOperand(c);
			return d;
		} else {
			return c;
		}
	}
	
	/**
	 * Called before a new pass of derivations and on clear, so stale second roots never leak into
	 * getLinkedCell or isConstantCell.
	 */
	private void clearAlternatives() {
		altRadians = altDegrees = altSine = altCosine =
		altTangent = altCotangent = null;
	}
	
	/**
	 * Maps the four function modes to TrigFunction kinds; both angle modes fall to the default and
	 * yield null.
	 */
	private TrigFunction.TrigKind toTrigKind(AngleMode i) {
		switch (i) {
		case Sine:
			return TrigFunction.TrigKind.Sin;
		case Cosine:
			return TrigFunction.TrigKind.Cos;
		case Tangent:
			return TrigFunction.TrigKind.Tg;
		case Cotangent:
			return TrigFunction.TrigKind.Ctg;
		default:
			return null;
		}
	}
	
	public MathNode getAltDegrees() {
		return this.altDegrees;
	}
	
	public MathNode getRadians() {
		return this.radians;
	}
	
	/**
	 * Validates a user entry for cell idx and, if there are no errors, stores it through the
	 * matching setter. The function cells are first passed through simplifyFor, so an entry with a
	 * known exact form is stored as that form.
	 */
	@Override
	public Diagnostics evaluate(int idx, MathNode term) {
	    AngleMode mode = AngleMode.values()[idx];
	    refreshCell(idx);
	    Diagnostics diag = processCell(idx, term);
	    // On an error the diagnostics go back to the caller and the stored value stays as it was.
	    if (diag.hasErrors()) {
	        return diag;
	    }
	    switch (mode) {
	        case AngleInDegrees:
	            setDegrees(term);
	            break;
	        case AngleInRadians:
	            setRadians(term);
	            break;
	        case Sine:
	            setSine(simplifyFor(mode, term));
	            break;
	        case Cosine:
	            setCosine(simplifyFor(mode, term));
	            break;
	        case Tangent:
	            setTangent(simplifyFor(mode, term));
	            break;
	        case Cotangent:
	            setCotangent(simplifyFor(mode, term));
	            break;
	        default:
	            break;
	    }
	    // Success is reported as null rather than as an empty Diagnostics, so callers must treat
	    // null as "accepted".
	    return null;
	}

	public MathNode getCosine() {
		return this.cosine;
	}
	
	@Override
	public void setCell(int idx, MathNode term) {
	    AngleMode mode = AngleMode.values()[idx];
	    switch (mode) {
	        case AngleInDegrees:
	            degrees = term;
	            break;
	        case AngleInRadians:
	            radians = term;
	            break;
	        case Sine:
	            sine = term;
	            break;
	        case Cosine:
	            cosine = term;
	            break;
	        case Tangent:
	            tangent = term;
	            break;
	        case Cotangent:
	            cotangent = term;
	            break;
	        default:
	            break;
	    }
	}
	
	public MathNode getCotangent() {
		return this.cotangent;
	}
	
	public MathNode getSine() {
		return this.sine;
	}
	
	@Override
	public boolean isConstantCell(int idx) {
		return getLinkedCell(idx) != null;
	}
	
	public MathNode getTangent() {
		return this.tangent;
	}
	
	/**
	 * Stores the second root for the cell with ordinal id; an id outside AngleMode throws from the
	 * values() lookup.
	 */
	public void setAlternative(int id, MathNode term) {
	    AngleMode mode = AngleMode.values()[id];
	    switch (mode) {
	        case AngleInDegrees:
	            altDegrees = term;
	            break;
	        case AngleInRadians:
	            altRadians = term;
	            break;
	        case Sine:
	            altSine = term;
	            break;
	        case Cosine:
	            altCosine = term;
	            break;
	        case Tangent:
	            altTangent = term;
	            break;
	        case Cotangent:
	            altCotangent = term;
	            break;
	        default:
	            break;
	    }
	}
	
	/**
	 * Unlike the other setters, this marks the new degrees node editable before storing it.
	 */
	public void setDegrees(MathNode term) {
	    MathNode old = degrees;
	    degrees = term;
	    if (term != null) {
	        term.setEditable(true);
	    }
	    // Passes the previous node too, so updateValue receives both the old and the new value;
	    // every setter follows this order: keep old, assign, then notify.
	    updateValue(AngleMode.AngleInDegrees.ordinal(), degrees, old);
	}
	
	public void setRadians(MathNode term) {
	    MathNode old = radians;
	    radians = term;
	    updateValue(AngleMode.AngleInRadians.ordinal(), radians, old);
	}
	
	public void setCosine(MathNode term) {
	    MathNode old = cosine;
	    cosine = term;
	    updateValue(AngleMode.Cosine.ordinal(), cosine, old);
	}
	
	public void setCotangent(MathNode term) {
	    MathNode old = cotangent;
	    cotangent = term;
	    updateValue(AngleMode.Cotangent.ordinal(), cotangent, old);
	}
	
	public void setSine(MathNode term) {
	    MathNode old = sine;
	    sine = term;
	    updateValue(AngleMode.Sine.ordinal(), sine, old);
	}
	
	public void setTangent(MathNode term) {
	    MathNode old = tangent;
	    tangent = term;
	    updateValue(AngleMode.Tangent.ordinal(), tangent, old);
	}
	
	/**
	 * Takes effect on the next derivation only; values already derived keep their form.
	 */
	public void setPeriodic(boolean flag) {
		this.periodic = flag;
	}
	
	/**
	 * Chooses the single cell that recalculate should reach before stopping.
	 */
	public void setSelected(AngleMode i) {
		this.selected = i;
	}
	
	@Override
	protected void recalculate() {
		this.onInit();
		
		// Clones are copied in so that later changes to inputIds or outputIds during this loop do
		// not alias the working list.
		ArrayList known = (ArrayList) this.inputIds.clone();
		known.addAll((ArrayList) this.outputIds.clone());
		boolean selectedDone = false;
		boolean foundNew = false;
		
		// Repeats while a pass derives something new; deriving the selected value ends the loop
		do {
			// The selected cell is tried first in every pass; once it succeeds, foundNew is forced
			// false and the loop exits, leaving other derivable cells empty.
			if (selected != null && canDerive(selected, known)) {
				markOutput(selected.ordinal());
				selectedDone = true;
				foundNew = false;
			}
			// Each of the six cells is tried in a fixed order. Because known is extended only
			// after all six attempts, a value derived in this pass can feed other cells only in
			// the next pass.
			if (!selectedDone) {
				boolean derived = false;
				if (canDerive(AngleMode.AngleInRadians, known)) {
					markOutput(AngleMode.AngleInRadians.ordinal());
					derived = true;
				}
				if (canDerive(AngleMode.AngleInDegrees, known)) {
					markOutput(AngleMode.AngleInDegrees.ordinal());
					derived = true;
				}
				if (canDerive(AngleMode.Sine, known)) {
					markOutput(AngleMode.Sine.ordinal());
					derived = true;
				}
				if (canDerive(AngleMode.Cosine, known)) {
					markOutput(AngleMode.Cosine.ordinal());
					derived = true;
				}
				if (canDerive(AngleMode.Tangent, known)) {
					markOutput(AngleMode.Tangent.ordinal());
					derived = true;
				}
				if (canDerive(AngleMode.Cotangent, known)) {
					markOutput(AngleMode.Cotangent.ordinal());
					derived = true;
				}
				// Outputs marked during the pass become known here; duplicates are harmless
				// because known is only queried with contains.
				known.addAll((ArrayList) this.outputIds.clone());
				// A pass that derives nothing ends the loop; a pass that derives something runs
				// again, since new knowns may unlock further cells.
				foundNew = derived;
			}
		} while (foundNew);
	}
	
	@Override
	public void clear() {
		this.radians = null;
		this.degrees = null;
		this.sine = null;
		this.cosine = null;
		this.tangent = null;
		this.cotangent = null;
		clearAlternatives();
		this.selected = null;
		super.clear();
	}
	
	@Override
	protected Diagnostics evaluateCell(int idx, MathNode term) {
	    AngleMode mode = AngleMode.values()[idx];
	    Diagnostics diag = new Diagnostics(idx, cellTable.getTokens(idx));
	    if (term != null) {
	        Range range = new Range(term.getValue());
	        // Returns at once, so an overflowing value is never range-checked.
	        if (MathUtils.isOverflow(range.getValue())) {
	            diag.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawna wartość")));
	            return diag;
	        }
	        switch (mode) {
	            case Sine:
	            case Cosine:
	                // The bound is replaced only when both the value and the range minimum are
	                // below -1. Example: sine -1.5 gets min -1 exclusive, so validateRange
	                // receives a lower bound above the value.
	                if (range.getValue() < -1.0 && range.getMin() < -1.0) {
	                    range.setMin(-1.0);
	                    range.setMinInclusive(false);
	                }
	                // Same for the upper side: cosine 1.5 gets max 1 exclusive.
	                if (range.getValue() > 1.0 && range.getMax() > 1.0) {
	                    range.setMax(1.0);
	                    range.setMaxInclusive(false);
	                }
	                break;
	            default:
	                break;
	        }
	        // Tangent, cotangent and both angle cells reach this call with their ranges unchanged.
	        validateRange(diag, range.getMin(), range.isMinInclusive(), range.getMax(), range.isMaxInclusive());
	    }
	    return diag;
	}
	
	@Override
	public ArrayList getFlaggedList() {
        ArrayList list = new ArrayList();
        LineList group = new LineList();

        // Section: Basic Conversions
        group.setTitle(Messages.translate("Wzory podstawowe"));
        group.append(new MathLine(factory.toRadiansFormula()));
        group.append(new MathLine(factory.toDegreesFormula()));
        list.add(group);

        // Section: Trigonometric Identities
        group = new LineList();
        group.setTitle(Messages.translate("Tożsamości trygonometryczne"));
        group.append(new MathLine(factory.pythagoreanSumFormula(), 1));
        
        // The factory methods take the cell ordinal to choose which function each formula is
        // written for.
        int sin = AngleMode.Sine.ordinal();
        int cos = AngleMode.Cosine.ordinal();
        int tan = AngleMode.Tangent.ordinal();
        int cot = AngleMode.Cotangent.ordinal();

        group.append(new MathLine(factory.tangentIdentity(tan)));
        group.append(new MathLine(factory.tangentIdentity(cot), 1));
        group.append(new MathLine(factory.tangentCotangentProduct()));
        group.append(new MathLine(factory.reciprocalTangentFormula(tan)));
        group.append(new MathLine(factory.reciprocalTangentFormula(cot), 1));
        list.add(group);

        // Section: Sum and Difference of Angles
        group = new LineList();
        group.setTitle(Messages.translate("Funkcje sumy i różnicy kątów"));

        group.append(new MathLine(factory.sumDifferenceFormula(sin, true)));
        group.append(new MathLine(factory.sumDifferenceFormula(sin, false), 1));

        group.append(new MathLine(factory.sumDifferenceFormula(cos, true)));
        group.append(new MathLine(factory.sumDifferenceFormula(cos, false), 1));

        group.append(new MathLine(factory.sumDifferenceFormula(tan, true)));
        group.append(new MathLine(factory.sumDifferenceFormula(tan, false), 1));

        group.append(new MathLine(factory.sumDifferenceFormula(cot, true)));
        group.append(new MathLine(factory.sumDifferenceFormula(cot, false), 1));
        list.add(group);

        // Section: Sum and Difference of Functions
        group = new LineList();
        group.setTitle(Messages.translate("Suma i różnica funkcji"));

        group.append(new MathLine(factory.productSumFormula(sin, true)));
        group.append(new MathLine(factory.productSumFormula(sin, false), 1));

        group.append(new MathLine(factory.productSumFormula(cos, true)));
        group.append(new MathLine(factory.productSumFormula(cos, false), 1));

        group.append(new MathLine(factory.productSumFormula(tan, true)));
        group.append(new MathLine(factory.productSumFormula(tan, false), 1));

        group.append(new MathLine(factory.productSumFormula(cot, true)));
        group.append(new MathLine(factory.productSumFormula(cot, false), 1));
        list.add(group);

        // Section: Products as Sums
        group = new LineList();
        group.setTitle(Messages.translate("Iloczyn w postaci sumy"));

        group.append(new MathLine(factory.differenceProductFormula(sin)));
        group.append(new MathLine(factory.differenceProductFormula(cos)));
        group.append(new MathLine(factory.sineProductFormula()));
        group.append(new MathLine(factory.differenceProductFormula(tan)));
        list.add(group);

        // Section: Parity of Functions
        group = new LineList();
        group.setTitle(Messages.translate("Parzystość i nieparzystość funkcji"));

        group.append(new MathLine(factory.negativeAngleFormula(sin)));
        group.append(new MathLine(factory.negativeAngleFormula(cos)));
        group.append(new MathLine(factory.negativeAngleFormula(tan)));
        group.append(new MathLine(factory.negativeAngleFormula(cot)));
        list.add(group);

        // Section: Cofunction Identities
        group = new LineList();
        group.setTitle(Messages.translate("Zależności pomiędzy funkcjami a kofunkcjami"));

        group.append(new MathLine(factory.cofunctionIdentity(sin)));
        group.append(new MathLine(factory.cofunctionIdentity(cos)));
        group.append(new MathLine(factory.cofunctionIdentity(tan)));
        group.append(new MathLine(factory.cofunctionIdentity(cot)));
        list.add(group);

        // Section: Double Angle Formulas
        group = new LineList();
        group.setTitle(Messages.translate("Wzory na kąt podwojony"));

        group.append(new MathLine(factory.doubleAngleFormula(sin)));
        group.append(new MathLine(factory.tangentDoubleAngleFormula(sin), 1));

        group.append(new MathLine(factory.doubleAngleFormula(cos)));
        group.append(new MathLine(factory.doubleAngleVariant(cos, true)));
        group.append(new MathLine(factory.cosDoubleAngleViaSine()));
        group.append(new MathLine(factory.tangentDoubleAngleFormula(cos), 1));

        group.append(new MathLine(factory.doubleAngleFormula(tan)));
        group.append(new MathLine(factory.doubleAngleFormula(cot)));
        list.add(group);

        // Section: Triple Angle Formulas
        group = new LineList();
        group.setTitle(Messages.translate("Wzory na kąt potrojony"));

        group.append(new MathLine(factory.tripleAngleFormula(sin)));
        group.append(new MathLine(factory.tripleAngleFormula(cos)));
        group.append(new MathLine(factory.tripleAngleFormula(tan)));
        group.append(new MathLine(factory.tripleAngleFormula(cot)));
        list.add(group);

        // Section: Half Angle Formulas
        group = new LineList();
        group.setTitle(Messages.translate("Wzory na kąt połówkowy"));

        group.append(new MathLine(factory.halfAngleFormula(sin)));
        group.append(new MathLine(factory.halfAngleFormula(cos)));
        group.append(new MathLine(factory.halfAngleFormula(tan)));
        group.append(new MathLine(factory.tangentSumFormula(tan, false)));
        group.append(new MathLine(factory.tangentSumFormula(tan, true)));
        group.append(new MathLine(factory.halfAngleFormula(cot)));
        group.append(new MathLine(factory.tangentSumFormula(cot, false)));
        group.append(new MathLine(factory.tangentSumFormula(cot, true)));
        list.add(group);

        return list;
    }
	
	@Override
	public String getTitle() {
		return titleText();
	}

	/**
	 * Derives degrees as radians·180/π and logs the formula, the input lines, the substituted
	 * formula and the result. Does nothing when radians is null. Example: radians π/3 gives
	 * π/3·180/π, about 60.
	 */
	public void convertRadiansToDegrees() {
		if (this.radians != null) {
		    int index = AngleMode.AngleInDegrees.ordinal();
		    beginCalculation(index);
		    LineList calcList = getCalculations(index);
		    MathLine item = new MathLine(factory.toRadiansFormula());
		    calcList.addItem(item);
		    int[] deps = {AngleMode.AngleInRadians.ordinal()};
		    calculateInputs(index, deps);
		    item = new MathLine(factory.buildToRadiansFormula(radians));
		    calcList.addItem(item);

		    // Multiplying first and dividing by π second keeps π as a symbolic factor, so a
		    // radians value containing π can cancel it.
		    MathNode sub = CompositeExpression.multiply(radians, new FractionExpression(180L));
		    MathNode result = CompositeExpression.divide(sub, new PiTerm());
		    result.reset();
		    // Assigned directly rather than through setDegrees, so updateValue is not called, but
		    // the editable flag is set here to match setDegrees.
		    this.degrees = result;
		    this.degrees.setEditable(true);

		    item = new MathLine(factory.formatTerm(index, this.degrees));
		    calcList.addItem(item);
		    endCalculation(index);
		}
	}
	
	/**
	 * Derives degrees from the function cell i with an inverse function. Tangent and cotangent
	 * give one family (period 180). Sine and cosine at 0 give one family (period 180), at ±1 a
	 * single root (period 360), otherwise two roots (period 360) stored as primary and
	 * alternative.
	 */
	public void solveDegreesFrom(AngleMode i) {
	    MathNode node = getCellValue(i.ordinal());
	    if (node != null) {
	        int index = AngleMode.AngleInDegrees.ordinal();
	        beginCalculation(index);
	        LineList calcList = getCalculations(index);
	        int[] deps = {i.ordinal()};
	        calculateInputs(index, deps);
	        MathNode arcNode = TrigFunction.arcInDegrees(toTrigKind(i), node.getValue());
	        MathNode altArc = null;
	        // An input with no inverse value (e.g. outside the domain) is shown as the NaN symbol
	        // with no k-term and no second root.
	        if (arcNode == null) {
	            arcNode = new Symbol("NaN");
	        } else if (i != AngleMode.Sine && i != AngleMode.Cosine) {
	            if (periodic) {
	                MathNode shift = CompositeExpression.multiply(new FractionExpression(180L), new Symbol("k"));
	                arcNode = addShift(arcNode, shift);
	            }
	        } else {
	            double nodeValue = node.getValue();
	            // At 0 the two roots differ by exactly 180 degrees, so they merge into one family
	            // with step 180 in the else branch below.
	            if (!MathUtils.nearlyEquals(nodeValue, 0)) {
	                // At ±1 the two roots coincide, so no second root is built and only the
	                // 360-degree period is added further down.
	                if (MathUtils.nearlyEquals(nodeValue, 1) || MathUtils.nearlyEquals(nodeValue, -1)) {
	                } else {
	                    // Cosine is symmetric about 0 degrees, so the mirror root is 360 − arc.
	                    // Example: if arcInDegrees gives 60 for 0.5, the second root is 300.
	                    if (i == AngleMode.Cosine) {
	                        // For cosine, second solution = 360 - arc(x)
	                        altArc = CompositeExpression.sum(new FractionExpression(360L), CompositeExpression.negative(arcNode));
	                    } else {
	                        // For sine the mirror root is 180 − arc for positive values and 540 −
	                        // arc for negative ones, which keeps that root positive.
	                        if (nodeValue < 0) {
	                            altArc = CompositeExpression.sum(new FractionExpression(540L), CompositeExpression.negative(arcNode));
	                        } else {
	                            altArc = CompositeExpression.sum(new FractionExpression(180L), CompositeExpression.negative(arcNode));
	                        }
	                    }
	                }
	                if (altArc != null) {
	                    altArc.setEditable(true);
	                    // The two swaps have one effect: arcNode ends as the smaller root and
	                    // altArc as the larger. With periodic, the larger root gets its +360k here
	                    // and the smaller one gets it just below. Example: sine 0.5 with arc 30
	                    // and mirror 150 gives primary 30 + 360k and second 150 + 360k.
	                    if (MathUtils.lessOrEqual(arcNode.getValue(), altArc.getValue())) {
	                        MathNode temp = altArc;
	                        altArc = arcNode;
	                        arcNode = temp;
	                    }
	                    if (periodic) {
	                        MathNode shiftItem = CompositeExpression.multiply(new FractionExpression(360L), new Symbol("k"));
	                        MathNode newArc1 = addShift(arcNode, shiftItem);
	                        MathNode tempArc = altArc;
	                        altArc = newArc1;
	                        arcNode = tempArc;
	                    } else {
	                        MathNode temp = altArc;
	                        altArc = arcNode;
	                        arcNode = temp;
	                    }
	                }
	                // Also reached for ±1, so a single root still gets its 360-degree period.
	                if (periodic) {
	                    MathNode shiftItem = CompositeExpression.multiply(new FractionExpression(360L), new Symbol("k"));
	                    arcNode = addShift(arcNode, shiftItem);
	                }
	            } else {
	                // Value 0: sine gives 180k (addShift drops a zero arc) and cosine gives the
	                // arc plus 180k.
	                if (periodic) {
	                    MathNode shiftItem = CompositeExpression.multiply(new FractionExpression(180L), new Symbol("k"));
	                    arcNode = addShift(arcNode, shiftItem);
	                }
	            }
	        }
	        // Written through setCell, not setDegrees, so updateValue is not called for derived
	        // values.
	        setCell(index, arcNode);
	        MathLine formulaFormat;
	        // The log shows either both roots under a two-solutions heading, or the single value.
	        if (altArc != null) {
	            setAlternative(index, altArc);
	            String[] heading = {Messages.translate("Dwa rozwiązania:")};
	            formulaFormat = new MathLine(heading, 0, 1);
	            calcList.addItem(formulaFormat);
	            formulaFormat = new MathLine(factory.constrainedValueFormula(index, arcNode, periodic));
	            calcList.addItem(formulaFormat);
	            formulaFormat = new MathLine(factory.constrainedValueFormula(index, altArc, periodic));
	            calcList.addItem(formulaFormat);
	        } else {
	            formulaFormat = new MathLine(factory.constrainedValueFormula(index, arcNode, periodic));
	            calcList.addItem(formulaFormat);
	        }
	        endCalculation(index);
	    }
	}
	
	/**
	 * Derives radians as degrees·π/180 and logs the formula, inputs, substituted formula and
	 * result. Does nothing when degrees is null. Example: 90 gives 90·π/180, about 1.5708.
	 */
	public void convertDegreesToRadians() {
	    if (this.degrees != null) {
	        int index = AngleMode.AngleInRadians.ordinal();
	        beginCalculation(index);
	        LineList calcList = getCalculations(index);
	        MathLine formulaFormat = new MathLine(factory.toDegreesFormula());
	        calcList.addItem(formulaFormat);

	        int[] deps = {AngleMode.AngleInDegrees.ordinal()};
	        calculateInputs(index, deps);
	        formulaFormat = new MathLine(factory.buildToDegreesFormula(this.degrees));
	        calcList.addItem(formulaFormat);

	        // A clone is marked non-editable so that the stored degrees node keeps its own
	        // editable flag.
	        MathNode degValue = this.degrees.clone();
	        degValue.setEditable(false);
	        MathNode radExpr = CompositeExpression.multiply(degValue, new PiTerm());
	        // Assigned directly rather than through setRadians, so updateValue is not called.
	        this.radians = CompositeExpression.divide(radExpr, new FractionExpression(180L));
	        this.radians.reset();

	        formulaFormat = new MathLine(factory.formatTerm(index, this.radians));
	        calcList.addItem(formulaFormat);
	        endCalculation(index);
	    }
	}
	
	/**
	 * Radian counterpart of solveDegreesFrom: tangent and cotangent get kπ, sine and cosine at 0
	 * get kπ, at ±1 a single root with 2kπ, otherwise two roots with 2kπ, the smaller one stored
	 * as primary.
	 */
	public void solveRadiansFrom(AngleMode i) {
	    MathNode node = getCellValue(i.ordinal());
	    if (node != null) {
	        int index = AngleMode.AngleInRadians.ordinal();
	        beginCalculation(index);
	        LineList calcList = getCalculations(index);
	        int[] deps = {i.ordinal()};
	        calculateInputs(index, deps);
	        MathNode arcNode = TrigFunction.arcInRadians(toTrigKind(i), node.getValue());
	        MathNode altArc = null;
	        if (arcNode == null) {
	            arcNode = new Symbol("NaN");
	        } else if (i != AngleMode.Sine && i != AngleMode.Cosine) {
	            if (periodic) {
	                arcNode = addPeriodic(arcNode, null);
	            }
	        } else {
	            double nodeValue = node.getValue();
	            if (MathUtils.nearlyEquals(nodeValue, 0)) {
	                if (periodic) {
	                    arcNode = addPeriodic(arcNode, null);
	                }
	            } else {
	                if (MathUtils.nearlyEquals(nodeValue, 1) || MathUtils.nearlyEquals(nodeValue, -1)) {
	                } else if (i == AngleMode.Cosine) {
	                    // Cosine mirror root is 2π − arc; for sine it is 3π − arc when the value
	                    // is negative, else π − arc. Example: sine 0.5 with arc π/6 gives 5π/6.
	                    altArc = CompositeExpression.sum(CompositeExpression.multiply(new FractionExpression(2L), new PiTerm()), CompositeExpression.negative(arcNode));
	                } else if (nodeValue < 0) {
	                    altArc = CompositeExpression.sum(CompositeExpression.multiply(new FractionExpression(3L), new PiTerm()), CompositeExpression.negative(arcNode));
	                } else {
	                    altArc = CompositeExpression.sum(new PiTerm(), CompositeExpression.negative(arcNode));
	                }
	                if (altArc != null) {
	                    // Unlike the degrees version, the second root is not marked editable here.
	                    // The swaps leave the smaller root in arcNode and the larger in altArc,
	                    // both with 2kπ when periodic.
	                    if (MathUtils.lessOrEqual(arcNode.getValue(), altArc.getValue())) {
	                        MathNode temp = altArc;
	                        altArc = arcNode;
	                        arcNode = temp;
	                    }
	                    if (periodic) {
	                        MathNode newArc1 = addPeriodic(arcNode, new FractionExpression(2L));
	                        MathNode tempArc = altArc;
	                        altArc = newArc1;
	                        arcNode = tempArc;
	                    } else {
	                        MathNode temp = altArc;
	                        altArc = arcNode;
	                        arcNode = temp;
	                    }
	                }
	                // Also reached for ±1, so a single root still gets 2kπ.
	                if (periodic) {
	                    arcNode = addPeriodic(arcNode, new FractionExpression(2L));
	                }
	            }
	        }
	        setCell(index, arcNode);
	        MathLine formulaFormat;
	        if (altArc != null) {
	            setAlternative(index, altArc);
	            String[] heading = {Messages.translate("Dwa rozwiązania:")};
	            formulaFormat = new MathLine(heading, 0, 1);
	            calcList.addItem(formulaFormat);
	            formulaFormat = new MathLine(factory.constrainedValueFormula(index, arcNode, periodic));
	            calcList.addItem(formulaFormat);
	            formulaFormat = new MathLine(factory.constrainedValueFormula(index, altArc, periodic));
	            calcList.addItem(formulaFormat);
	        } else {
	            formulaFormat = new MathLine(factory.constrainedValueFormula(index, arcNode, periodic));
	            calcList.addItem(formulaFormat);
	        }
	        endCalculation(index);
	    }
	}
	
	/**
	 * Finds sine from cosine, or cosine from sine, as √(1 − other²), with the negated value as a
	 * second root unless the result is about zero. Example: cosine 0.6 gives 1 − 0.36 = 0.64, so
	 * sine 0.8 and alternative −0.8.
	 */
	public void solveSineCosine(AngleMode i) {
	    AngleMode complement = (i == AngleMode.Sine) ? AngleMode.Cosine : AngleMode.Sine;
	    MathNode node = getCellValue(complement.ordinal());
	    if (node != null) {
	        int idx = i.ordinal();
	        beginCalculation(idx);
	        LineList lines = getCalculations(idx);
	        lines.addItem(new MathLine(factory.pythagoreanSumFormula()));
	        lines.addItem(new MathLine(factory.pythagoreanIdentity(idx)));
	        int[] deps = {complement.ordinal()};
	        calculateInputs(idx, deps);
	        lines.addItem(new MathLine(factory.pythagoreanIdentityWithSubstitution(idx, node)));
	        // The expression is kept symbolic so the log can show the rearranged identity before
	        // the square root is taken.
	        MathNode flipped = CompositeExpression.sum(new FractionExpression(1L),
	                CompositeExpression.negative(CompositeExpression.power(node, new Fraction(2L))));
	        lines.addItem(new MathLine(factory.pythagoreanRearranged(idx, flipped)));
	        MathNode sqrt = CompositeExpression.power(flipped, new Fraction(1L, 2L));
	        MathNode principal = simplifyFor(i, sqrt);
	        setCell(idx, principal);
	        // A zero root has no distinct negative, so only one line is logged and no alternative
	        // is stored.
	        if (!MathUtils.nearlyEquals(principal.getValue(), 0)) {
	            MathNode alternative = simplifyFor(i, CompositeExpression.negative(principal));
	            setAlternative(idx, alternative);
	            String[] heading = {Messages.translate("Dwa rozwiązania:")};
	            lines.addItem(new MathLine(heading, 0, 1));
	            lines.addItem(new MathLine(factory.formatTerm(idx, principal)));
	            lines.addItem(new MathLine(factory.formatTerm(idx, alternative)));
	        } else {
	            lines.addItem(new MathLine(factory.formatTerm(idx, principal)));
	        }
	        endCalculation(idx);
	    }
	}
	
	/**
	 * Finds sine or cosine (tc) from tangent or cotangent (tt) by substituting tt's quotient form
	 * into the Pythagorean identity. The target squared becomes 1/(1 + c²), where c is the ratio
	 * of the other function to the target. Example: tangent 2 gives cosine √(1/5) ≈ 0.447, or sine
	 * √(1/1.25) ≈ 0.894.
	 */
	public void solveTangentCotangent(AngleMode tc, AngleMode tt) {
	    MathNode tNode = getCellValue(tt.ordinal());
	    if (tNode != null) {
	        int idx = tc.ordinal();
	        beginCalculation(idx);
	        LineList lines = getCalculations(idx);
	        int[] deps = {tt.ordinal()};
	        calculateInputs(idx, deps);
	        lines.addItem(new MathLine(factory.tangentIdentityVariant(tt.ordinal(), true)));
	        lines.addItem(new MathLine(
	            factory.tangentIdentityGeneral(tt.ordinal(), true, null, null, tNode)));
	        // For tangent the numerator function is sine and the denominator cosine; for cotangent
	        // they are cosine and sine.
	        AngleMode resultMode = (tt == AngleMode.Tangent) ? AngleMode.Sine : AngleMode.Cosine;
	        AngleMode oppositeMode = (tt == AngleMode.Tangent) ? AngleMode.Cosine : AngleMode.Sine;
	        MathNode result;
	        // With a zero ratio the numerator function must be 0; that shortcut avoids the 1/t
	        // division below. The denominator target still goes the general way and yields 1,
	        // since c = 0.
	        if (MathUtils.nearlyEquals(tNode.getValue(), 0) && tc != oppositeMode) {
	            result = new FractionExpression(0L);
	        } else {
	            Symbol y = new Symbol("x");
	            y.setAliases(cellTable.getResolvedTokens(oppositeMode.ordinal()));
	            MathNode expr = CompositeExpression.multiply(tNode, y);
	            lines.addItem(new MathLine(factory.formatPartWithValue(cellTable.getSlot(resultMode.ordinal()), expr)));
	            MathNode c1Clone = tNode.clone();
	            // When the target is the numerator function, the ratio is inverted to 1/t, so the
	            // identity is solved for the target. Example: tangent 2 and target sine give c =
	            // 0.5.
	            if (tc == resultMode) {
	                Symbol sym = new Symbol("x");
	                sym.setAliases(cellTable.getResolvedTokens(resultMode.ordinal()));
	                c1Clone = CompositeExpression.divide(new FractionExpression(1L), c1Clone);
	                c1Clone.reset();
	                expr = CompositeExpression.multiply(sym, c1Clone);
	                expr.reset();
	                lines.addItem(new MathLine(factory.formatPartWithValue(cellTable.getSlot(oppositeMode.ordinal()), expr)));
	            }
	            lines.addItem(new MathLine(factory.pythagoreanSumFormula()));
	            Symbol xSym = new Symbol("x");
	            xSym.setAliases(cellTable.getResolvedTokens(idx));
	            Symbol sSym = new Symbol("x");
	            sSym.setAliases(factory.getDoubleAngleNames(idx));
	            expr.setRange(new Fraction(2L));
	            CompositeExpression pyth = (tc == AngleMode.Sine) 
	                ? new CompositeExpression(sSym, CompositeExpression.Operator.Addition)
	                : new CompositeExpression(expr, CompositeExpression.Operator.Addition);
	            pyth.addOperand((tc == AngleMode.Sine) ? expr : sSym);
	            lines.addItem(new MathLine(factory.equate(pyth.render(), new FractionExpression(1L).render())));
	            // Builds 1 + c², the coefficient of the target squared after substitution.
	            MathNode h0c1 = CompositeExpression.sum(new FractionExpression(1L),
	                    CompositeExpression.power(c1Clone, new Fraction(2L)));
	            MathNode simplified = CompositeExpression.multiply(h0c1, sSym);
	            // A coefficient of 1 (c = 0) needs no division step; otherwise the logged equation
	            // is divided through and the coefficient inverted.
	            if (!MathUtils.nearlyEquals(h0c1.getValue(), 1)) {
	                lines.addItem(new MathLine(factory.equateWithNotes(simplified.render(),
	                        new FractionExpression(1L).render(), h0c1.render())));
	                h0c1 = CompositeExpression.divide(new FractionExpression(1L), h0c1);
	                h0c1.reset();
	            }
	            lines.addItem(new MathLine(factory.pythagoreanRearranged(idx, h0c1)));
	            // Taking the square root of 1/(1 + c²) gives the positive root; the negative one
	            // is added below.
	            result = simplifyFor(tc, CompositeExpression.power(h0c1, new Fraction(1L, 2L)));
	        }
	        setCell(idx, result);
	        // As in solveSineCosine, a nonzero result also gets its negation as a second root.
	        if (!MathUtils.nearlyEquals(result.getValue(), 0)) {
	            MathNode alt = simplifyFor(tc, CompositeExpression.negative(result));
	            setAlternative(idx, alt);
	            String[] heading = {Messages.translate("Dwa rozwiązania:")};
	            lines.addItem(new MathLine(heading, 0, 1));
	            lines.addItem(new MathLine(factory.formatTerm(idx, result)));
	            lines.addItem(new MathLine(factory.formatTerm(idx, alt)));
	        } else {
	            lines.addItem(new MathLine(factory.formatTerm(idx, result)));
	        }
	        endCalculation(idx);
	    }
	}
	
	/**
	 * Evaluates function i at the known angle j. A degrees angle is first wrapped by
	 * TrigFunction.degreesToRadians, so the function always receives radians. Does nothing when
	 * the angle cell is empty.
	 */
	public void solveInverse(AngleMode i, AngleMode j) {
	    MathNode term = getCellValue(j.ordinal());
	    TrigFunction.TrigKind kind = toTrigKind(i);
	    if (term != null) {
	        int idx = i.ordinal();
	        beginCalculation(idx);
	        LineList lines = getCalculations(idx);
	        int[] deps = {j.ordinal()};
	        calculateInputs(idx, deps);
	        TrigFunction function = null;
	        MathNode result = null;
	        if (j == AngleMode.AngleInRadians) {
	            function = new TrigFunction(kind, term.clone());
	            result = function;
	        } else {
	            CompositeExpression converted = TrigFunction.degreesToRadians(term.clone());
	            converted.setEditable(true);
	            function = new TrigFunction(kind, converted);
	            result = function;
	        }
	        // A NaN value (e.g. tangent where it is undefined) is stored as the NaN symbol instead
	        // of the function node.
	        if (Double.isNaN(function.getValue())) {
	            result = new Symbol("NaN");
	        } else {
	            // When negate() returns a node, that node becomes the result; otherwise the
	            // function itself is kept and marked editable.
	            MathNode negated = function.negate();
	            if (negated == null) {
	                result.setEditable(true);
	            } else {
	                result = negated;
	            }
	        }
	        setCell(idx, result);
	        lines.addItem(new MathLine(factory.formatTerm(idx, result)));
	        endCalculation(idx);
	    }
	}
	
	@Override
	public void resetSheets() {
		Iterator iterator = outputIds.iterator();

		while (iterator.hasNext()) {
			int i = ((Integer) iterator.next()).intValue();
			setCell(i, null);
		}
	    clearAlternatives();
		super.resetSheets();
	}

	@Override
	public MathNode getLinkedCell(int idx) {
	    AngleMode mode = AngleMode.values()[idx];
	    switch (mode) {
	        case AngleInDegrees:
	            return altDegrees;
	        case AngleInRadians:
	            return altRadians;
	        case Sine:
	            return altSine;
	        case Cosine:
	            return altCosine;
	        case Tangent:
	            return altTangent;
	        case Cotangent:
	            return altCotangent;
	        default:
	            return null;
	    }
	}
	
	/**
	 * Finds tangent as 1/cotangent or cotangent as 1/tangent, logging the formula, the input and
	 * the substitution. Example: tangent 0.5 gives cotangent 2.
	 */
	public void solveReciprocal(AngleMode id1) {
	    AngleMode id2 = (id1 == AngleMode.Tangent) ? AngleMode.Cotangent : AngleMode.Tangent;
	    MathNode term = getCellValue(id2.ordinal());
	    if (term != null) {
	        int idx = id1.ordinal();
	        beginCalculation(idx);
	        LineList list = getCalculations(idx);
	        list.addItem(new MathLine(factory.reciprocalTangentFormula(idx)));
	        int[] res = {id2.ordinal()};
	        calculateInputs(idx, res);
	        list.addItem(new MathLine(factory.reciprocalTangentWithSubstitution(idx, term)));
	        MathNode result;
	        // The reciprocal of zero is undefined, so the NaN symbol is stored and no
	        // simplification is tried.
	        if (MathUtils.nearlyEquals(term.getValue(), 0)) {
	            result = new Symbol("NaN");
	        } else {
	            result = CompositeExpression.divide(new FractionExpression(1L), term.clone());
	            result.reset();
	            result = simplifyFor(id1, result);
	        }
	        setCell(idx, result);
	        list.addItem(new MathLine(factory.formatTerm(idx, result)));
	        endCalculation(idx);
	    }
	}
	
	/**
	 * Computes tangent as sine/cosine, or cotangent as cosine/sine, once both cells are known. If
	 * one operand has a second root, a second quotient is built and both cases are logged under
	 * their own "Dla" headings; the numerator's second root takes precedence over the
	 * denominator's.
	 */
	public void solveTanCotFromSinCos(AngleMode i) {
	    AngleMode resultMode = (i == AngleMode.Tangent) ? AngleMode.Sine : AngleMode.Cosine;
	    AngleMode comparisonMode = (i == AngleMode.Tangent) ? AngleMode.Cosine : AngleMode.Sine;
	    MathNode term1 = getCellValue(resultMode.ordinal());
	    MathNode term2 = getCellValue(comparisonMode.ordinal());
	    if (term1 != null && term2 != null) {
	        int idx = i.ordinal();
	        beginCalculation(idx);
	        LineList list = getCalculations(idx);
	        list.addItem(new MathLine(factory.tangentIdentity(idx)));
	        int[] res = {resultMode.ordinal(), comparisonMode.ordinal()};
	        calculateInputs(idx, res);
	        MathNode result;
	        MathNode altResult = null;
	        // A zero denominator gives the NaN symbol, and altResult stays null, so no second root
	        // is stored.
	        if (MathUtils.nearlyEquals(term2.getValue(), 0)) {
	            result = new Symbol("NaN");
	        } else {
	            result = CompositeExpression.divide(term1.clone(), term2.clone());
	            result.reset();
	            result = simplifyFor(i, result);
	            // Example: sine 0.6 with second root −0.6 and cosine 0.8 give tangent 0.75 and
	            // alternative −0.75.
	            if (getLinkedCell(resultMode.ordinal()) != null) {
	                MathNode alt = CompositeExpression.divide(getLinkedCell(resultMode.ordinal()).clone(), term2.clone());
	                alt.reset();
	                MathNode result2 = simplifyFor(i, alt);
	                ArrayList parts = new ArrayList();
	                parts.add(Messages.translate("Dla "));
	                int slot = resultMode.ordinal();
	                MathNode param = term1;
	                String[] formatted = factory.formatTermWith(slot, param, null, false);
	                Collections.addAll(parts, formatted);
	                String[] title = new String[parts.size()];
	                parts.toArray(title);
	                list.addItem(new MathLine(title));
	                list.incrementDepth();
	                list.addItem(new MathLine(
	                    factory.tangentIdentityWithSubstitutions(idx, term1, term2)));
	                list.addItem(new MathLine(factory.formatTerm(idx, result), 0, 0, FontStyle.NormalBold));
	                list.decrementDepth();
	                ArrayList parts2 = new ArrayList();
	                parts2.add(Messages.translate("Dla "));
	                MathNode param2 = getLinkedCell(resultMode.ordinal());
	                String[] formatted2 = factory.formatTermWith(resultMode.ordinal(), param2, null, false);
	                Collections.addAll(parts2, formatted2);
	                String[] title2 = new String[parts2.size()];
	                parts2.toArray(title2);
	                list.addItem(new MathLine(title2));
	                list.incrementDepth();
	                list.addItem(new MathLine(factory.tangentIdentityWithSubstitutions(idx,
	                    getLinkedCell(resultMode.ordinal()), term2)));
	                list.addItem(new MathLine(factory.formatTerm(idx, result2), 0, 0, FontStyle.NormalBold));
	                list.decrementDepth();
	                altResult = result2;
	            } else if (getLinkedCell(comparisonMode.ordinal()) != null) {
	                MathNode alt2 = CompositeExpression.divide(term1.clone(), getLinkedCell(comparisonMode.ordinal()).clone());
	                alt2.reset();
	                MathNode result2 = alt2;
	                ArrayList parts = new ArrayList();
	                parts.add(Messages.translate("Dla "));
	                MathNode param = term2;
	                String[] formatted = factory.formatTermWith(comparisonMode.ordinal(), param, null, false);
	                Collections.addAll(parts, formatted);
	                String[] title = new String[parts.size()];
	                parts.toArray(title);
	                list.addItem(new MathLine(title));
	                list.incrementDepth();
	                list.addItem(new MathLine(factory.tangentIdentityWithSubstitutions(idx,
	                    term1, term2)));
	                list.addItem(new MathLine(factory.formatTerm(idx, result), 0, 0, FontStyle.NormalBold));
	                list.decrementDepth();
	                ArrayList parts2 = new ArrayList();
	                parts2.add(Messages.translate("Dla "));
	                MathNode param2 = getLinkedCell(comparisonMode.ordinal());
	                String[] formatted2 = factory.formatTermWith(comparisonMode.ordinal(), param2, null, false);
	                Collections.addAll(parts2, formatted2);
	                String[] title2 = new String[parts2.size()];
	                parts2.toArray(title2);
	                list.addItem(new MathLine(title2));
	                list.incrementDepth();
	                list.addItem(new MathLine(factory.tangentIdentityWithSubstitutions(idx,
	                    term1, getLinkedCell(comparisonMode.ordinal()))));
	                list.addItem(new MathLine(factory.formatTerm(idx, result2), 0, 0, FontStyle.NormalBold));
	                list.decrementDepth();
	                altResult = result2;
	            } else {
	                list.addItem(new MathLine(factory.tangentIdentityWithSubstitutions(idx, term1, term2)));
	                list.addItem(new MathLine(factory.formatTerm(idx, result), 0, 0, FontStyle.NormalBold));
	            }
	        }
	        setCell(idx, result);
	        // The alternative is stored only when it differs numerically from the primary result,
	        // so equal quotients do not turn the cell into a two-solution cell.
	        if (altResult != null && !MathUtils.nearlyEquals(result.getValue(), altResult.getValue())) {
	            setAlternative(idx, altResult);
	        }
	        endCalculation(idx);
	    }
	}
	
	@Override
	public MathNode getCellValue(int id) {
	    AngleMode mode = AngleMode.values()[id];
	    switch (mode) {
	        case AngleInDegrees:
	            return getDegrees();
	        case AngleInRadians:
	            return getRadians();
	        case Sine:
	            return getSine();
	        case Cosine:
	            return getCosine();
	        case Tangent:
	            return getTangent();
	        case Cotangent:
	            return getCotangent();
	        default:
	            return null;
	    }
	}
	
	public MathNode getDegrees() {
		return this.degrees;
	}
	
	/**
	 * Uses the default angle labels from TrigFormulas for the given table.
	 */
	public TrigonometryExercise(ArgumentTable table) {
		this(table, TrigFormulas.createAngleLabels());
	}
	
	/**
	 * cellTable and names must be set before the factory is built, since the factory is
	 * constructed from both.
	 */
	public TrigonometryExercise(ArgumentTable table, LinkedHashMap names) {
		this.cellTable = table;
		this.names = names;
		this.factory = new TrigFormulas(table, names);
	}
}
