/*
 * Models one quadratic-function worksheet: the user fills some cells (coefficients a, b, c, vertex
 * p and q, roots, a free-form formula or a point x), and the class derives the rest and builds a
 * step-by-step explanation. Input arrives through evaluate, which checks a non-null value with
 * checkCell and stores it through setters that report each change to updateValue. recalculate then
 * clears earlier outputs with resetSheets and repeatedly asks canCompute which missing cells can
 * now be derived. Each compute method writes its field and records calculation lines between
 * beginCalculation and endCalculation. When the form's defining inputs are present, beginSteps
 * gathers those calculations into titled LineList sections in blockedIds, with all text produced
 * by the QuadraticSteps2 formatter.
 */
package geometry;

import app.formula.ArgumentSlot;
import app.formula.ArgumentTable;
import app.formula.ArithmeticFormatter;
import app.formula.CalcSheetBase;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import app.formula.FontStyle;
import app.formula.Relation;
import app.formula.TokenType;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import i18n.Messages;
import math.CompositeExpression;
import math.ExprUtils;
import math.Fraction;
import math.FractionExpression;
import math.Interval;
import math.LineList;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.Range;
import math.SolutionSet;
import math.Symbol;

/**
 * Every instance is bound to one FunctionForm for its lifetime: the constructor picks optional
 * cells from it, canCompute and computePointY choose derivations by it, and beginSteps picks its
 * section layout by it.
 */
public class QuadraticFunction extends CalcSheetBase {
	
	/**
	 * Selects the representation a sheet is built around; the rest of the class branches on it
	 * rather than on which cells happen to be filled.
	 */
	public enum FunctionForm {
		Standard,
		Vertex,
		Factored,
		VietasFormulas,
		FreeForm
	}
	
	/**
	 * Produces every piece of displayed text and supplies the variable name, its aliases, the
	 * label parts and the discriminant symbol; it is built from the same table and names passed to
	 * the constructor.
	 */
	private QuadraticSteps2 formatter;
	
	/**
	 * Accepts values strictly between -10000 and 10000 as judged by MathUtils.less and greater;
	 * hasAllCoefficients relies on it, so a = 9999 passes while a = 20000 makes the whole check
	 * false.
	 */
	private boolean isInRange(double value) {		
		if (MathUtils.less(value , 10000) && MathUtils.greater(value , -10000))
			return true;
		else
			return false;
	}
	
	/**
	 * Renders the header formula for the given form as string parts: formatter.getLabelParts()
	 * supplies the left-hand label and appendValue attaches the built expression. Known
	 * coefficients enter as clone() of the stored node. Unknown ones become a Symbol carrying that
	 * cell's resolved tokens as aliases, so a header can be shown before anything is entered. Each
	 * branch runs simplifyShallow on every sub-expression before nesting it in the next.
	 */
	public String[] buildExpression(FunctionForm form) {
		CompositeExpression result = null;
		Symbol x;
		MathNode coefficientA;
		
		// The free-form sheet shows the entered formula when there is one; otherwise the label
		// parts are passed to equate with an empty String array.
		if (form == FunctionForm.FreeForm) {
			if (freeForm != null)
				return formatter.appendValue(formatter.getLabelParts(), freeForm);
			else
				return formatter.equate(formatter.getLabelParts(), new String[0]);
		}

		// A Symbol named A with the CoefficientA cell's resolved tokens as aliases is used while
		// no a is known; b, c, p, q and the roots follow the same pattern below.
		if (this.coefficientA == null) {
			Symbol temp = new Symbol("A");
			temp.setAliases(cellTable.getResolvedTokens(EquationVariable.CoefficientA.ordinal()));
			coefficientA = temp;
		}
		else {
			coefficientA = this.coefficientA.clone();
		}			
		
		x = new Symbol(formatter.getVariableName());
		x.setAliases(formatter.getSymbolNames());
		
		// Standard and Vieta sheets share the a·x² + b·x + c header; x² is built with
		// CompositeExpression.power(x, 2), and b·x receives x.clone() rather than x itself, which
		// already sits inside x².
		if (form == FunctionForm.Standard || form == FunctionForm.VietasFormulas) {
			CompositeExpression ax2 = new CompositeExpression(coefficientA, CompositeExpression.Operator.Multiplication);
			ax2.addTerm(CompositeExpression.power(x, new Fraction(2)));
			ax2.simplifyShallow();
			
			MathNode coeffB;
			if (this.coefficientB == null) {
				Symbol temp = new Symbol("B");
				temp.setAliases(cellTable.getResolvedTokens(EquationVariable.CoefficientB.ordinal()));
				coeffB = temp;
			}
			else {
				coeffB = this.coefficientB.clone();
			}
			
			CompositeExpression bx = new CompositeExpression(coeffB, CompositeExpression.Operator.Multiplication);
			bx.addTerm(x.clone());
			bx.simplifyShallow();
			
			MathNode coefficientC;
			if (this.coefficientC == null) {
				Symbol temp = new Symbol("C");
				temp.setAliases(cellTable.getResolvedTokens(EquationVariable.CoefficientC.ordinal()));
				coefficientC = temp;
			}
			else {
				coefficientC = this.coefficientC.clone();
			}
			
			result = new CompositeExpression(ax2, CompositeExpression.Operator.Addition);
			result.addTerm(bx);
			result.addTerm(coefficientC);
			result.simplifyShallow();			
		}
		else if (form == FunctionForm.Vertex) {
			MathNode coefficientP;
			if (this.coefficientP == null) {
				Symbol temp = new Symbol("p");
				temp.setAliases(cellTable.getResolvedTokens(EquationVariable.CoefficientP.ordinal()));
				coefficientP = temp;
			}
			else {
				coefficientP = this.coefficientP.clone();
			}

			CompositeExpression expr1 = new CompositeExpression(coefficientA, CompositeExpression.Operator.Multiplication);
			MathNode x_p;
			
			// When p is zero the bracket x − p is not built; the Fraction(2) setting goes onto a
			// clone of x alone, so no addition with a zero term appears in a(x − p)² + q.
			if (coefficientP.isZero()) {
				x_p = x.clone();
				x_p.setRange(new Fraction(2));
			}
			else {
				x_p = new CompositeExpression(x, CompositeExpression.Operator.Addition);
				((CompositeExpression)x_p).addTerm(CompositeExpression.negatedOf(coefficientP));
				((CompositeExpression)x_p).simplifyShallow();
				x_p.setRange(new Fraction(2));
			}
			
			expr1.addTerm(x_p);
			expr1.simplifyShallow();
			
			MathNode coefficientQ;			
			if (this.coefficientQ == null) {
				Symbol temp = new Symbol("C");
				temp.setAliases(cellTable.getResolvedTokens(EquationVariable.CoefficientQ.ordinal()));
				coefficientQ = temp;
			}
			else {
				coefficientQ = this.coefficientQ.clone();
			}
			
			result = new CompositeExpression(expr1, CompositeExpression.Operator.Addition);
			result.addTerm(coefficientQ);
			result.simplifyShallow();	
		}
		else if (form == FunctionForm.Factored) {
			MathNode root1;
			if (this.root1 == null) {
				Symbol temp = new Symbol("x\u2081");
				temp.setAliases(cellTable.getResolvedTokens(EquationVariable.Root1.ordinal()));
				root1 = temp;
			}
			else {
				root1 = this.root1.clone();
			}
			
			// Factored header a(x − x₁)(x − x₂): each bracket is x plus negatedOf of a root, and
			// Symbols named x₁ and x₂ are used while the roots are null.
			CompositeExpression expr1 = new CompositeExpression(x, CompositeExpression.Operator.Addition);
			expr1.addTerm(CompositeExpression.negatedOf(root1));
			expr1.simplifyShallow();
			
			MathNode root2;
			if (this.root2 == null) {
				Symbol temp = new Symbol("x\u2082");
				temp.setAliases(cellTable.getResolvedTokens(EquationVariable.Root2.ordinal()));
				root2 = temp;
			}
			else {
				root2 = this.root2.clone();
			}
			
			CompositeExpression expr2 = new CompositeExpression(x, CompositeExpression.Operator.Addition);
			expr2.addTerm(CompositeExpression.negatedOf(root2));
			expr2.simplifyShallow();
			
			result = new CompositeExpression(coefficientA, CompositeExpression.Operator.Multiplication);
			result.addTerm(expr1);
			result.addTerm(expr2);
			result.simplifyShallow();
		}
		
		return formatter.appendValue(formatter.getLabelParts(), result);
	}

	public static String title()
	{
		return Messages.get("Funkcja kwadratowa");
	}
	
	/**
	 * Evaluates a·x² + b·x + c with plain doubles; for a = 1, b = -5, c = 6 and x = 4 it gives 16
	 * − 20 + 6 = 2.
	 */
	public static double valueAt(double a, double b, double c, double x) {
		return  a * MathUtils.pow(x, 2) + b * x + c;
	}
	
	/**
	 * Cell-backed values, each null until entered or derived; the setters, setCell, the compute
	 * methods and clear are what write them.
	 */
	private MathNode coefficientA;
	private MathNode coefficientB;
	private MathNode coefficientC;
	private MathNode coefficientP;
	private MathNode coefficientQ;
	/**
	 * discriminantSquareRoot is left null by computeDiscriminantSquareRoot when the discriminant
	 * is negative.
	 */
	private MathNode discriminant;
	private MathNode discriminantSquareRoot;
	/**
	 * root1 also receives the single root when the discriminant is zero, because setCell maps
	 * Root0 onto it; root2 is then not computed.
	 */
	private MathNode root1;
	private MathNode root2;
	private MathNode pointX;
	private MathNode pointY;
	/**
	 * These Vieta results are not cells: beginSteps fills each one through its compute method just
	 * before printing the section that shows it.
	 */
	private MathNode sumOfRoots;
	/**
	 * Cache for the standard-form expression, set by computeFromVertexPoint, computeFromRoots and
	 * computeFromFreeForm; getExpandedForm returns it first whenever it is non-null.
	 */
	private MathNode expandedForm;
	private MathNode sumOfReciprocals;
	private MathNode sumOfReciprocalSquares;
	private MathNode sumOfSquares;
	private MathNode squareOfSum;
	private MathNode squareOfDifference;
	private MathNode productOfRoots;
	private FunctionForm form;
	private MathNode freeForm;
	/**
	 * Optional domain restriction; computeRoot labels any root that falls outside it.
	 */
	private SolutionSet constraints;
	
	/**
	 * Uses the formatter's default hint table, then the default coefficient labels through the
	 * two-argument constructor.
	 */
	public QuadraticFunction(FunctionForm form) {
		this(form, QuadraticSteps2.createHintTable());
	}
	
	@Override
	public String[] getHeaders() {
		// The header parts depend only on the form chosen at construction and the values currently
		// stored.
		return buildExpression(form);
	}
	
	@Override
	public String getTitle() {
		// Localized title for the sheet's form; the default branch falls back to the general
		// function title.
		switch (form) {
		case Standard:
			return Messages.get("Posta\u0107 og\u00F3lna");
		case VietasFormulas:
			return Messages.get("Wzory Viete'a");
		case Vertex:
			return Messages.get("Posta\u0107 kanoniczna");
		case Factored:
			return Messages.get("Posta\u0107 iloczynowa");
		case FreeForm:
			return Messages.get("Posta\u0107 dowolna");
		default:
			return title();
		}
	}
	
	@Override
	public boolean isAutoCalc() {
		// Gate for building the explanation: true only once every cell that defines the form is an
		// input, a, b, c for Standard and Vieta, a, p, q for Vertex, a, x₁, x₂ for Factored, or
		// the formula for FreeForm. Derived cells in outputIds do not count here.
		if (((form == FunctionForm.Standard || form == FunctionForm.VietasFormulas)
			&& inputIds.contains(EquationVariable.CoefficientA.ordinal())
			&& inputIds.contains(EquationVariable.CoefficientB.ordinal())
			&& inputIds.contains(EquationVariable.CoefficientC.ordinal()))
			|| (form == FunctionForm.Vertex
			&& inputIds.contains(EquationVariable.CoefficientA.ordinal())
			&& inputIds.contains(EquationVariable.CoefficientP.ordinal())
			&& inputIds.contains(EquationVariable.CoefficientQ.ordinal()))
			|| (form == FunctionForm.Factored
			&& inputIds.contains(EquationVariable.CoefficientA.ordinal())
			&& inputIds.contains(EquationVariable.Root1.ordinal())
			&& inputIds.contains(EquationVariable.Root2.ordinal()))
			||  (form == FunctionForm.FreeForm 
			&& inputIds.contains(EquationVariable.FreeForm.ordinal())))
			return true;
		else
			return false;
	}
	
	public QuadraticFunction(FunctionForm form, ArgumentTable table) {
		this(form, table, QuadraticSteps2.coefficientLabels());
	}
	
	/**
	 * Form, table and names are stored before the formatter is created, because it is built from
	 * cellTable and names.
	 */
	public QuadraticFunction(FunctionForm form, ArgumentTable table, LinkedHashMap names) {
		this.form = form;
		this.cellTable = table;
		this.names = names;
		this.formatter = new QuadraticSteps2(cellTable, names);
		
		// Each case lists the cells the sheet does not require; PointX appears only in the Vieta
		// list, and PointYValue is given setMarked in every case except Vieta, where it is made
		// optional instead.
		switch (this.form) {
		case Standard:
			setCellOptional(EquationVariable.CoefficientP.ordinal(), true);
			setCellOptional(EquationVariable.CoefficientQ.ordinal(), true);
			setCellOptional(EquationVariable.Discriminant.ordinal(), true);			
			setCellOptional(EquationVariable.DiscriminantSquareRoot.ordinal(), true);
			setCellOptional(EquationVariable.Root1.ordinal(), true);
			setCellOptional(EquationVariable.Root2.ordinal(), true);
			setCellOptional(EquationVariable.Root0.ordinal(), true);
			setCellOptional(EquationVariable.PointY.ordinal(), true);
			setCellOptional(EquationVariable.VertexPoint.ordinal(), true);
			setCellOptional(EquationVariable.FreeForm.ordinal(), true);
			setMarked(EquationVariable.PointYValue.ordinal(), true);
			break;
		case Vertex:
			setCellOptional(EquationVariable.CoefficientB.ordinal(), true);
			setCellOptional(EquationVariable.CoefficientC.ordinal(), true);
			setCellOptional(EquationVariable.Discriminant.ordinal(), true);			
			setCellOptional(EquationVariable.DiscriminantSquareRoot.ordinal(), true);
			setCellOptional(EquationVariable.Root1.ordinal(), true);
			setCellOptional(EquationVariable.Root2.ordinal(), true);
			setCellOptional(EquationVariable.Root0.ordinal(), true);
			setCellOptional(EquationVariable.PointY.ordinal(), true);
			setCellOptional(EquationVariable.VertexPoint.ordinal(), true);
			setCellOptional(EquationVariable.FreeForm.ordinal(), true);
			setMarked(EquationVariable.PointYValue.ordinal(), true);
			break;
		case VietasFormulas:
			setCellOptional(EquationVariable.CoefficientP.ordinal(), true);
			setCellOptional(EquationVariable.CoefficientQ.ordinal(), true);
			setCellOptional(EquationVariable.Discriminant.ordinal(), true);			
			setCellOptional(EquationVariable.DiscriminantSquareRoot.ordinal(), true);
			setCellOptional(EquationVariable.Root1.ordinal(), true);
			setCellOptional(EquationVariable.Root2.ordinal(), true);
			setCellOptional(EquationVariable.Root0.ordinal(), true);
			setCellOptional(EquationVariable.PointX.ordinal(), true);
			setCellOptional(EquationVariable.PointY.ordinal(), true);
			setCellOptional(EquationVariable.PointYValue.ordinal(), true);
			setCellOptional(EquationVariable.VertexPoint.ordinal(), true);
			setCellOptional(EquationVariable.FreeForm.ordinal(), true);
			break;
		case Factored:
			setCellOptional(EquationVariable.CoefficientP.ordinal(), true);
			setCellOptional(EquationVariable.CoefficientQ.ordinal(), true);
			setCellOptional(EquationVariable.Discriminant.ordinal(), true);			
			setCellOptional(EquationVariable.DiscriminantSquareRoot.ordinal(), true);
			setCellOptional(EquationVariable.CoefficientB.ordinal(), true);
			setCellOptional(EquationVariable.CoefficientC.ordinal(), true);
			setCellOptional(EquationVariable.Root0.ordinal(), true);
			setCellOptional(EquationVariable.PointY.ordinal(), true);
			setCellOptional(EquationVariable.VertexPoint.ordinal(), true);
			setCellOptional(EquationVariable.FreeForm.ordinal(), true);
			setMarked(EquationVariable.PointYValue.ordinal(), true);
			break;
		case FreeForm:
			// The formula cell gets setCellFlag, and every coefficient, root and vertex cell
			// becomes optional because computeFromFreeForm derives a, b and c from the formula.
			setCellFlag(EquationVariable.FreeForm.ordinal(), true);
			setCellOptional(EquationVariable.CoefficientA.ordinal(), true);
			setCellOptional(EquationVariable.CoefficientB.ordinal(), true);
			setCellOptional(EquationVariable.CoefficientC.ordinal(), true);
			setCellOptional(EquationVariable.CoefficientP.ordinal(), true);
			setCellOptional(EquationVariable.CoefficientQ.ordinal(), true);
			setCellOptional(EquationVariable.Discriminant.ordinal(), true);			
			setCellOptional(EquationVariable.DiscriminantSquareRoot.ordinal(), true);
			setCellOptional(EquationVariable.Root1.ordinal(), true);
			setCellOptional(EquationVariable.Root2.ordinal(), true);
			setCellOptional(EquationVariable.Root0.ordinal(), true);
			setCellOptional(EquationVariable.PointY.ordinal(), true);
			setCellOptional(EquationVariable.VertexPoint.ordinal(), true);
			setMarked(EquationVariable.PointYValue.ordinal(), true);
			break;
		}
	}
	
	@Override
	public ArrayList getConstantTypes() {
		// Only the free-form sheet returns a list of token types, constants and the x variable;
		// the other forms return null.
		if (form == FunctionForm.FreeForm) {
			ArrayList expected = new ArrayList();
			expected.add(TokenType.Constant);
			expected.add(TokenType.VariableX);
			return expected;
		}
		else
			return null;
	}
	
	@Override
	protected Diagnostics evaluateCell(int id, MathNode cellValue) {
		// Validates one entered cell and returns its Diagnostics, with no entries when nothing is
		// wrong. id must be a valid EquationVariable ordinal, since values()[id] throws otherwise.
		EquationVariable parameter = EquationVariable.values()[id];
		Diagnostics expected = new Diagnostics(id, cellTable.getTokens(id));		
		// The numeric value is read once up front and reused by the overflow check and the a ≠ 0
		// check below.
		Range range = new Range(cellValue.getValue());		
		
		if (parameter != EquationVariable.FreeForm) {
			// For non-formula cells, a value that CompositeExpression flags as unsupported ends
			// the check here: an error is added only if ExprUtils.isPositive fails, and either way
			// the overflow and per-cell rules are skipped.
			if (CompositeExpression.isUnsupported(cellValue)) {
				if (!ExprUtils.isPositive(cellValue)) {
					expected.add(new Diagnostic(Diagnostic.Severity.Error,
							Messages.get("Niepoprawna warto\u015B\u0107")));
				}
				return expected;
			}
			
			else if (MathUtils.isOverflow(range.getValue())) {
				// A value MathUtils treats as overflow is rejected before any per-parameter rule
				// runs.
				expected.add(new Diagnostic(Diagnostic.Severity.Error,
						Messages.get("Niepoprawna warto\u015B\u0107")));
				return expected;
			}
		}
		
		switch (parameter) {
		case FreeForm:
				// The formula must pass isSquareOf against x² on a clone that has had reset()
				// applied; reset is applied to the clone, not to cellValue.
				Symbol x2 = new Symbol("x", new Fraction(2));
				MathNode expr = cellValue.clone();
				expr.reset();
				
				if (!CompositeExpression.isSquareOf(expr, x2)) {
					expected.add(new Diagnostic(Diagnostic.Severity.Error, Messages.get("Niepoprawny wz\u00F3r funkcji kwadratowej")));
					break;
				}
				
				// matchesVariable is called on the value as entered with the Fractions 2, 1 and 3
				// to 12, then on the reset clone with 2 and 1 only; a false from either adds the
				// same formula error and breaks out.
				if (ExprUtils.matchesVariable(cellValue, "x", new Fraction(2),
						new Fraction(1), new Fraction(3), new Fraction(4), new Fraction(5), 
						new Fraction(6), new Fraction(7), new Fraction(8), new Fraction(9),
						new Fraction(10), new Fraction(11), new Fraction(12)) == false) {
					expected.add(new Diagnostic(Diagnostic.Severity.Error, Messages.get("Niepoprawny wz\u00F3r funkcji kwadratowej")));
					break;
				}
				else if (ExprUtils.matchesVariable(expr, "x", new Fraction(2),
						new Fraction(1)) == false) {
					expected.add(new Diagnostic(Diagnostic.Severity.Error, Messages.get("Niepoprawny wz\u00F3r funkcji kwadratowej")));
					break;
				}
				
				// The positivity test runs only after both formula checks pass, and it reports the
				// generic invalid-value message.
				if (!ExprUtils.isPositive(cellValue)) {
					expected.add(new Diagnostic(Diagnostic.Severity.Error,
							Messages.get("Niepoprawna warto\u015B\u0107")));
				}
			break;
		case CoefficientA:
			// a = 0 would leave a linear function, so a value nearly equal to 0 is rejected; the
			// message formats 0 into its %s.
			if (MathUtils.nearlyEquals(range.getValue(), 0)) {
				expected.add(new Diagnostic(Diagnostic.Severity.Error, String.format
						(Messages.get("Warto\u015B\u0107 musi by\u0107 r\u00F3\u017Cna od %s"), 0)));
			}
		break;
		default:
			break;
		}
		
		return expected;
	}
	
	// Builds the step-by-step explanation sections for the current form.
	private void beginSteps()
	{
		// Rebuilds the explanation sections from scratch on every call. The three flags are
		// evaluated in a chain, so at most one of overflow or zero can be true, and negative is
		// only asked when zero is false.
		this.blockedIds = new ArrayList();		
		boolean isDiscriminantOverflow = isDiscriminantOverflow();
		boolean isDiscriminantZero = !isDiscriminantOverflow ? isDiscriminantZero() : false;
		boolean isDiscriminantNegative = !isDiscriminantZero ? isDiscriminantNegative() : false;
		// isAPositive decides the orientation of the monotonicity and inequality sections;
		// coefficientA must be non-null here because getValue is called on it unconditionally.
		boolean isAPositive = MathUtils.greater(coefficientA.getValue(), 0);
		
		LineList general = new LineList();
		
		// Standard, Vieta and FreeForm sheets open with the expanded a·x² + b·x + c line from
		// getExpandedForm.
		if (form == FunctionForm.Standard ||
					form == FunctionForm.VietasFormulas || form == FunctionForm.FreeForm) {		
			general.setTitle(Messages.get("Posta\u0107 og\u00F3lna"));
			general.append(new MathLine(formatter.appendValue(formatter.getLabelParts(),
					getExpandedForm())));
			blockedIds.add(general);
			
			// A point-value section is added only when both x and f(x) exist and computePointY has
			// recorded calculation lines for PointY.
			if (pointX != null && pointY != null && getCalculations(EquationVariable.PointY.ordinal()) != null) {
				LineList line = new LineList();
				line.setTitle(Messages.get("Warto\u015B\u0107 funkcji w x"));
				line.insertList(getCalculations(EquationVariable.PointY.ordinal()), 0);
				this.blockedIds.add(line);
			}			
		}
		
		// Up to the matching else this handles every non-Vieta form: form-specific opening
		// sections, then the shared discriminant, roots, factored form, vertex, vertex form,
		// y-intercept, monotonicity and inequality sections.
		if (form != FunctionForm.VietasFormulas) {
			// Vertex sheets open with their own header, then the point value, then the general
			// form with the a, b and c that computeFromVertexPoint derived.
			if (form == FunctionForm.Vertex) {
				general = new LineList();
				general.setTitle(Messages.get("Posta\u0107 kanoniczna"));
				general.append(new MathLine(buildExpression(form)));
				blockedIds.add(general);
			
				if (pointX != null && pointY != null 
					&& getCalculations(EquationVariable.PointY.ordinal()) != null) {
					LineList line = new LineList();
					line.setTitle(Messages.get("Warto\u015B\u0107 funkcji w x"));
					line.insertList(getCalculations(EquationVariable.PointY.ordinal()), 0);
					this.blockedIds.add(line);
				}
			
				LineList line = new LineList();
				line.setTitle(Messages.get("Posta\u0107 og\u00F3lna"));
				line.append(new MathLine(buildExpression(FunctionForm.Standard), 1));		
				line.append(new MathLine(formatter.formatTerm(EquationVariable.CoefficientA.ordinal(), coefficientA)));
				line.append(new MathLine(formatter.formatTerm(EquationVariable.CoefficientB.ordinal(), coefficientB)));
				line.append(new MathLine(formatter.formatTerm(EquationVariable.CoefficientC.ordinal(), coefficientC)));
				blockedIds.add(line);
			}
			else if (form == FunctionForm.Factored) {
				// Factored sheets restate the product using the stored roots: one squared bracket
				// for a zero discriminant, two brackets unless the discriminant is negative, and
				// in that case the section holds only its title.
				LineList line = new LineList();
				line.setTitle(Messages.get("Posta\u0107 iloczynowa"));
				
				// With a zero discriminant root1 holds the double root, so for a = 2 and x₁ = 3
				// this builds a times (x − 3) with the Fraction(2) setting on the bracket.
				if (isDiscriminantZero) {					
					CompositeExpression expr1 = new CompositeExpression
							(new Symbol(formatter.getVariableName(), formatter.getSymbolNames()), CompositeExpression.Operator.Addition);
					
					expr1.addTerm(CompositeExpression.product(root1, new FractionExpression(-1)));
					expr1.reset();
					expr1.setRange(new Fraction(2));
				
					CompositeExpression squareFormula = new CompositeExpression(coefficientA.clone(), CompositeExpression.Operator.Multiplication);
					squareFormula.addTerm(expr1);
					squareFormula.simplifyShallow();					
					line.append(new MathLine(formatter.appendValue(formatter.getLabelParts(), squareFormula)));					
				}
				else if (!isDiscriminantNegative) {
					CompositeExpression expr1 = new CompositeExpression
							(new Symbol(formatter.getVariableName(), formatter.getSymbolNames()), CompositeExpression.Operator.Addition);
					expr1.addTerm(CompositeExpression.product(root1, new FractionExpression(-1)));
					expr1.reset();
				
					CompositeExpression expr2 = new CompositeExpression
							(new Symbol(formatter.getVariableName(), formatter.getSymbolNames()), CompositeExpression.Operator.Addition);
					expr2.addTerm(CompositeExpression.product(root2, new FractionExpression(-1)));
					expr2.reset();
				
					CompositeExpression product = new CompositeExpression(coefficientA.clone(), CompositeExpression.Operator.Multiplication);
					product.addTerm(expr1);
					product.addTerm(expr2);
					product.simplifyShallow();
					line.append(new MathLine(formatter.appendValue(formatter.getLabelParts(), product)));					
				}
				
				blockedIds.add(line);
				
				if (pointX != null && pointY != null 
					&& getCalculations(EquationVariable.PointY.ordinal()) != null) {
					LineList line2 = new LineList();
					line2.setTitle(Messages.get("Warto\u015B\u0107 funkcji w x"));
					line2.insertList(getCalculations(EquationVariable.PointY.ordinal()), 0);
					this.blockedIds.add(line2);
				}
				
				// The general form follows, with a, b and c as computeFromRoots derived them.
				line = new LineList();
				line.setTitle(Messages.get("Posta\u0107 og\u00F3lna"));
				line.append(new MathLine(buildExpression(FunctionForm.Standard), 1));
				
				line.append(new MathLine(formatter.formatTerm(EquationVariable.CoefficientA.ordinal(), coefficientA)));
				line.append(new MathLine(formatter.formatTerm(EquationVariable.CoefficientB.ordinal(), coefficientB)));
				line.append(new MathLine(formatter.formatTerm(EquationVariable.CoefficientC.ordinal(), coefficientC)));
				blockedIds.add(line);
			}
			
			// For every non-Vieta form the discriminant calculation is listed; the square-root
			// calculation follows after a spacer line only when the discriminant did not overflow.
			LineList line = new LineList();
			line.setTitle(Messages.get("Wyr\u00F3\u017Cnik tr\u00F3jmianu kwadratowego"));
			line.insertList(getCalculations(EquationVariable.Discriminant.ordinal()), 0);
			
			if (!isDiscriminantOverflow) {
				line.append(new MathLine(new String[0], 1));
				line.insertList(getCalculations(EquationVariable.DiscriminantSquareRoot.ordinal()), 0);
			}
			
			blockedIds.add(line);
			
			// Roots and the factored-form derivation are skipped for Factored sheets, whose roots
			// are inputs, and when the discriminant overflowed.
			if (form != QuadraticFunction.FunctionForm.Factored && !isDiscriminantOverflow) {
				line = new LineList();
				line.setTitle(Messages.get("Pierwiastki"));
			
				// A zero discriminant shows the single Root0 calculation; otherwise Root1 and,
				// when root2 exists, Root2 after a spacer. For a negative discriminant those
				// calculations hold the no-real-roots message written by computeRoot.
				if (isDiscriminantZero) {
					line.insertList(getCalculations(EquationVariable.Root0.ordinal()), 0);
				}
				else {
					line.insertList(getCalculations(EquationVariable.Root1.ordinal()), 0);
				
					if (root2 != null) {
						line.append(new MathLine(new String[0], 1));
						line.insertList(getCalculations(EquationVariable.Root2.ordinal()), 0);
					}
				}
			
				blockedIds.add(line);
			
				// The factored-form section follows the roots: template, substituted text and the
				// built expression for a(x − x₀)² or a(x − x₁)(x − x₂), or a single Brak line when
				// the discriminant is negative.
				line = new LineList();
				line.setTitle(Messages.get("Posta\u0107 iloczynowa"));
			
				if (isDiscriminantZero) {
					line.append(new MathLine(formatter.vertexFactoredFormDefault()));
					line.append(new MathLine(formatter.vertexFactoredFormText
						(coefficientA, root1, null)));
				
					CompositeExpression expr1 = new CompositeExpression
							(new Symbol(formatter.getVariableName(), formatter.getSymbolNames()), CompositeExpression.Operator.Addition);
					
					expr1.addTerm(CompositeExpression.product(root1, new FractionExpression(-1)));
					expr1.reset();
					expr1.setRange(new Fraction(2));
				
					CompositeExpression squareFormula = new CompositeExpression(coefficientA.clone(), CompositeExpression.Operator.Multiplication);
					squareFormula.addTerm(expr1);
					squareFormula.simplifyShallow();						
					line.append(new MathLine(formatter.appendValue(formatter.getLabelParts(), squareFormula)));					
				}
				else if (!isDiscriminantNegative) {
					line.append(new MathLine(formatter.factoredFormDefault()));
					line.append(new MathLine(formatter.factoredFormText
						(coefficientA, root1, root2, null)));
				
					CompositeExpression expr1 = new CompositeExpression
							(new Symbol(formatter.getVariableName(), formatter.getSymbolNames()), CompositeExpression.Operator.Addition);
					expr1.addTerm(CompositeExpression.product(root1, new FractionExpression(-1)));
					expr1.reset();
				
					CompositeExpression expr2 = new CompositeExpression
							(new Symbol(formatter.getVariableName(), formatter.getSymbolNames()), CompositeExpression.Operator.Addition);
					expr2.addTerm(CompositeExpression.product(root2, new FractionExpression(-1)));
					expr2.reset();
				
					CompositeExpression product = new CompositeExpression(coefficientA.clone(), CompositeExpression.Operator.Multiplication);
					product.addTerm(expr1);
					product.addTerm(expr2);
					product.simplifyShallow();					
					line.append(new MathLine(formatter.appendValue(formatter.getLabelParts(), product)));					
				}
				else {
					String[] hint = new String[1];
					hint[0] = Messages.get("Brak");
					line.append(new MathLine(hint));
				}
								
				blockedIds.add(line);
			}
			
			// Vertex section: the p = −b/(2a) and q = −Δ/(4a) calculations separated by spacers,
			// then the point (p, q) in bold.
			line = new LineList();
			line.setTitle(Messages.get("Wierzcho\u0142ek"));
			line.append(new MathLine(formatter.vertexPointDefault()));
			line.append(new MathLine(new String[0], 1));
			line.insertList(getCalculations(EquationVariable.CoefficientP.ordinal()), 0);
			line.append(new MathLine(new String[0], 1));
			line.insertList(getCalculations(EquationVariable.CoefficientQ.ordinal()), 0);
			line.append(new MathLine(new String[0], 1));
			line.append(new MathLine(formatter.vertexPointText(coefficientP, coefficientQ), 0, 0, FontStyle.NormalBold));
			blockedIds.add(line);
			
			// Vertex sheets skip this section because their opening header already is the vertex
			// form.
			if (form != QuadraticFunction.FunctionForm.Vertex) {
				line = new LineList();
				line.setTitle(Messages.get("Posta\u0107 kanoniczna"));
				line.append(new MathLine(formatter.vertexFormDefault()));
				line.append(new MathLine(formatter.vertexFormText(coefficientA,
					coefficientP, coefficientQ, null)));
				line.append(new MathLine(buildExpression(FunctionForm.Vertex)));
				blockedIds.add(line);
			}
			
			// The y-intercept comes straight from c, since f(0) = c.
			line = new LineList();
			line.setTitle(Messages.get("Punkt przeci\u0119cia z OY"));
			line.append(new MathLine(formatter.yInterceptDefault()));
			line.append(new MathLine(formatter.yInterceptPointText(coefficientC)));
			blockedIds.add(line);
			
			// Monotonicity needs a finite a; the two intervals meet at p, the first bounded above
			// by p and the second bounded below by it.
			if (!MathUtils.isOverflow(coefficientA.getValue())) {
				line = new LineList();
				line.setTitle(Messages.get("Monotoniczno\u015B\u0107"));
			
				Interval interval1 = new Interval();
				interval1.setUpper(coefficientP);			
			
				Interval interval2 = new Interval();
				interval2.setLower(coefficientP);			
			
				SolutionSet solution1 = null;
				SolutionSet solution2 = null;
			
				// For a > 0 the interval ending at p goes to the first note and the one starting
				// at p to the second; otherwise the pair swaps, so a = −1 with p = 2 puts the
				// interval from 2 upward into the first note.
				if (isAPositive) {
					solution1 = new SolutionSet();
					solution1.getIntervals().add(interval1);
					solution2 = new SolutionSet();
					solution2.getIntervals().add(interval2);
				}
				else {
					solution1 = new SolutionSet();
					solution1.getIntervals().add(interval2);
					solution2 = new SolutionSet();
					solution2.getIntervals().add(interval1);
				}
			
				line.append(new MathLine(formatter.monotonicNote(false, solution1)));
				line.append(new MathLine(formatter.monotonicNote(true, solution2)));
			
				blockedIds.add(line);
			
				// Inequality section, shown only for a finite discriminant: one SolutionSet is
				// passed to argumentRangeNote for each of the four Relation values.
				if (!isDiscriminantOverflow) {
					line = new LineList();
					line.setTitle(Messages.get("Nier\u00F3wno\u015Bci"));
				
					// With a discriminant of zero or below, solution3 holds one Interval with no
					// bounds set and solution4 is a SolutionSet with no intervals.
					if (isDiscriminantNegative || isDiscriminantZero) {
						Interval interval3 = new Interval();
						SolutionSet solution3 = new SolutionSet();
						solution3.getIntervals().add(interval3);
					
						SolutionSet solution4 = new SolutionSet();
					
						SolutionSet solution5 = new SolutionSet();
					
						// A zero discriminant splits solution5 into two intervals meeting at the
						// double root; a negative one reuses solution3 instead.
						if (isDiscriminantZero) {
							Interval interval4 = new Interval();
							interval4.setUpper(root1);
						
							Interval interval5 = new Interval();
							interval5.setLower(root1);
						
							solution5 = new SolutionSet();
							solution5.getIntervals().add(interval4);
							solution5.getIntervals().add(interval5);
						}
						else {
							solution5 = solution3;
						}
					
						SolutionSet solution6 = new SolutionSet();
					
						SolutionSet solution7 = new SolutionSet();
					
						// With a zero discriminant solution7 is one interval from root1 to root1
						// with both inclusive flags cleared; otherwise it reuses solution4.
						if (isDiscriminantZero) {
							Interval interval6 = new Interval();
							interval6.setLower(root1);
							interval6.setLowerInclusive(false);
							interval6.setUpper(root1);
							interval6.setUpperInclusive(false);
						
							solution7 = new SolutionSet();
							solution7.getIntervals().add(interval6);
						}
						else {
							solution7 = solution4;
						}
					
						// For a > 0 the sets go to >, ≥, <, ≤ as solution5, solution3, solution4,
						// solution7; otherwise the same relations get solution4, solution7,
						// solution5, solution3.
						if (isAPositive) {
							line.append(new MathLine(formatter.argumentRangeNote
								(Relation.GreaterThan, solution5)));
							line.append(new MathLine(formatter.argumentRangeNote
								(Relation.GreaterThanOrEqual, solution3)));
							line.append(new MathLine(formatter.argumentRangeNote
								(Relation.LessThan, solution4)));
							line.append(new MathLine(formatter.argumentRangeNote
								(Relation.LessThanOrEqual, solution7)));
						}
						else {
							line.append(new MathLine(formatter.argumentRangeNote
								(Relation.GreaterThan, solution4)));
							line.append(new MathLine(formatter.argumentRangeNote
								(Relation.GreaterThanOrEqual, solution7)));
							line.append(new MathLine(formatter.argumentRangeNote
								(Relation.LessThan, solution5)));
							line.append(new MathLine(formatter.argumentRangeNote
								(Relation.LessThanOrEqual, solution3)));
						}
					}
					else {
						MathNode minRoot;
						MathNode maxRoot;
					
						// Roots are ordered by value because root1 is not always the larger one:
						// with a = −1, b = 5 and √Δ = 1, computeRoot gives root1 = 2 and root2 =
						// 3, and Factored roots are entered freely.
						if (MathUtils.greaterOrEqual(root1.getValue(), root2.getValue())) {
							minRoot = root2;
							maxRoot = root1;
						}
						else {
							minRoot = root1;
							maxRoot = root2;
						}
					
						// solution9 covers x outside the roots with inclusive flags as
						// constructed, solution10 the same with both root endpoints exclusive,
						// solution8 the span between the roots with flags as constructed, and
						// solution11 that span with both endpoints exclusive.
						Interval interval7 = new Interval();
						interval7.setUpper(minRoot);
						Interval interval8 = new Interval();
						interval8.setLower(maxRoot);
					
						SolutionSet solution9 = new SolutionSet();
						solution9.getIntervals().add(interval7);
						solution9.getIntervals().add(interval8);
					
						Interval interval9 = new Interval();
						interval9.setUpper(minRoot);
						interval9.setUpperInclusive(false);
					
						Interval interval10 = new Interval();
						interval10.setLower(maxRoot);
						interval10.setLowerInclusive(false);
					
						SolutionSet solution10 = new SolutionSet();
						solution10.getIntervals().add(interval9);
						solution10.getIntervals().add(interval10);
					
						Interval interval11 = new Interval();
						interval11.setLower(minRoot);
						interval11.setUpper(maxRoot);
					
						SolutionSet solution8 = new SolutionSet();
						solution8.getIntervals().add(interval11);
					
						Interval interval12 = new Interval();
						interval12.setLower(minRoot);
						interval12.setLowerInclusive(false);
						interval12.setUpper(maxRoot);
						interval12.setUpperInclusive(false);
					
						SolutionSet solution11 = new SolutionSet();
						solution11.getIntervals().add(interval12);
					
						// For a > 0 the outside sets go to > and ≥ and the inside sets to < and ≤;
						// otherwise inside and outside exchange roles.
						if (isAPositive) {
							line.append(new MathLine(formatter.argumentRangeNote
								(Relation.GreaterThan, solution9)));
							line.append(new MathLine(formatter.argumentRangeNote
								(Relation.GreaterThanOrEqual, solution10)));
							line.append(new MathLine(formatter.argumentRangeNote
								(Relation.LessThan, solution8)));
							line.append(new MathLine(formatter.argumentRangeNote
								(Relation.LessThanOrEqual, solution11)));
						}
						else {
							line.append(new MathLine(formatter.argumentRangeNote
								(Relation.GreaterThan, solution8)));
							line.append(new MathLine(formatter.argumentRangeNote
								(Relation.GreaterThanOrEqual, solution11)));
							line.append(new MathLine(formatter.argumentRangeNote
								(Relation.LessThan, solution9)));
							line.append(new MathLine(formatter.argumentRangeNote
								(Relation.LessThanOrEqual, solution10)));
						}
					}
				
					blockedIds.add(line);
				}	
			}
		}
		else {
			// Vieta path: nothing is shown when the discriminant overflowed, and a negative
			// discriminant shows only the Root1 calculation, which holds the no-real-roots
			// message.
			if (!isDiscriminantOverflow) {
				if (isDiscriminantNegative) {
					LineList line = new LineList();
					line.setTitle(Messages.get("Rozwi\u0105zanie"));
					line.insertList(getCalculations(EquationVariable.Root1.ordinal()), 0);
					blockedIds.add(line);
				}
				else {
					// Each Vieta section prints the formula, the substituted coefficients, then
					// the value computed just before it in bold; with a = 1, b = −5, c = 6 the sum
					// is 5 and the product 6.
					LineList line = new LineList();
					line.setTitle(Messages.get("Suma pierwiastk\u00F3w"));
					line.append(new MathLine(formatter.sumOfRootsDefault()));
					line.append(new MathLine(formatter.sumOfRootsText
						(coefficientA, coefficientB)));
					// computeSumOfRoots and computeProductOfRoots must run before the later
					// sections, whose compute methods read sumOfRoots and productOfRoots and do
					// nothing while those are null.
					computeSumOfRoots();
					line.append(new MathLine(formatter.appendValue(formatter.rootSumParts(), sumOfRoots), 0, 0, FontStyle.NormalBold));
					blockedIds.add(line);
				
					line = new LineList();
					line.setTitle(Messages.get("Iloczyn pierwiastk\u00F3w"));
					line.append(new MathLine(formatter.productOfRootsCoefficientDefault()));
					line.append(new MathLine(formatter.productOfRootsCoefficientText
						(coefficientA, coefficientC)));
					computeProductOfRoots();
					line.append(new MathLine(formatter.appendValue(formatter.rootProductParts(), productOfRoots), 0, 0, FontStyle.NormalBold));
					blockedIds.add(line);
				
					line = new LineList();
					line.setTitle(Messages.get("Suma odwrotno\u015Bci"));
				
					// 1/x₁ + 1/x₂ needs non-zero roots, so a root nearly equal to 0 gives a Brak
					// line instead; root2 may be null after a zero discriminant, hence its null
					// test.
					if (!MathUtils.nearlyEquals(root1.getValue(), 0) && !(root2 != null && MathUtils.nearlyEquals(root2.getValue(), 0))) {
						line.append(new MathLine(formatter.rootsProductExpansion()));
						line.append(new MathLine(formatter.fractionFormDefault(true)));
					
						// c = 0 makes the product of roots zero and −b/c undefined, so this also
						// gives Brak; otherwise −b/c is shown, 5/6 for the example above.
						if (MathUtils.nearlyEquals(coefficientC.getValue(), 0)) {
							String[] hint = new String[1];
							hint[0] = Messages.get("Brak");				
							line.append(new MathLine(hint));
						}
						else {
							line.append(new MathLine(formatter.fractionForm
								(false, coefficientA, coefficientB, coefficientC)));
							computeSumReciprocal();
							line.append(new MathLine(formatter.appendValue(formatter.rootPairText().getLines(), sumOfReciprocals),
								0, 0, FontStyle.NormalBold));	
						}
					}
					else {
						String[] hint = new String[1];
						hint[0] = Messages.get("Brak");				
						line.append(new MathLine(hint));
					}
				
					blockedIds.add(line);
				
					line = new LineList();
					line.setTitle(Messages.get("Suma kwadrat\u00F3w"));
					line.append(new MathLine(formatter.rootSquaresSumText()));
					line.append(new MathLine(formatter.sumOfSquaresOfRoots()));
					line.append(new MathLine(formatter.productOfRootsDefault()));
					line.append(new MathLine(formatter.productOfRootsText
						(coefficientA, coefficientB, coefficientC)));
					// The sum of squares is S² − 2P, here 25 − 12 = 13.
					computeSumOfSquares();
					line.append(new MathLine(formatter.appendValue(formatter.rootSquaresText().getLines(), sumOfSquares), 0, 0, FontStyle.NormalBold));
					blockedIds.add(line);
				
					line = new LineList();
					line.setTitle(Messages.get("Suma odwrotno\u015Bci kwadrat\u00F3w"));
				
					// Same zero-root and zero-c guards as the reciprocal sum, since this result
					// divides by P².
					if (!MathUtils.nearlyEquals(root1.getValue(), 0) && !(root2 != null && MathUtils.nearlyEquals(root2.getValue(), 0))) {
						line.append(new MathLine(formatter.rootsFormulaPart()));
						line.append(new MathLine(formatter.rootsExpansionText()));
						line.append(new MathLine(formatter.expandedFormulaDefault()));
					
						if (MathUtils.nearlyEquals(coefficientC.getValue(), 0)) {
							String[] hint = new String[1];
							hint[0] = Messages.get("Brak");
							line.append(new MathLine(hint));
						}
						else {
							line.append(new MathLine(formatter.expandedFormulaText
								(coefficientA, coefficientB, coefficientC)));
							// (S² − 2P)/P² gives 13/36 for the example.
							computeReciprocalSquares();
							line.append(new MathLine(formatter.appendValue(formatter.rootPairSum().getLines(), sumOfReciprocalSquares),
								0, 0, FontStyle.NormalBold));	
						}
					}
					else {
						String[] hint = new String[1];
						hint[0] = Messages.get("Brak");
						line.append(new MathLine(hint));
					}
				
					blockedIds.add(line);
				
					line = new LineList();
					line.setTitle(Messages.get("Kwadrat sumy"));
					line.append(new MathLine(formatter.quadraticFormulaDefault()));
					line.append(new MathLine(formatter.quadraticFormula(coefficientA, coefficientB)));
					// The square of the sum is S², 25 for the example.
					computeSquareOfSum();
					line.append(new MathLine(formatter.appendValue(formatter.rootsSquaredText().getLines(), squareOfSum), 0, 0, FontStyle.NormalBold));
					blockedIds.add(line);
				
					line = new LineList();
					line.setTitle(Messages.get("Kwadrat r\u00F3\u017Cnicy"));
					line.append(new MathLine(formatter.rootsSquaredExpansion()));
					line.append(new MathLine(formatter.rootsSquaredMinusProduct()));
					line.append(new MathLine(formatter.squaredRootsMinusFourProduct()));
					line.append(new MathLine(formatter.completingSquareDefault()));
					line.append(new MathLine(formatter.completingSquareText
						(coefficientA, coefficientB, coefficientC)));
					// The square of the difference is S² − 4P, 25 − 24 = 1 for the example, which
					// equals (3 − 2)².
					computeSquareDifference();
					line.append(new MathLine(formatter.appendValue(formatter.rootDifferenceSquaredText().getLines(), squareOfDifference), 0, 0, FontStyle.NormalBold));
					blockedIds.add(line);
				}
			}
		}
	}
	
	@Override
	protected void recalculate() {
		// Outputs of the previous run are cleared first; the working list cellIds starts as the
		// inputs plus the current outputIds.
		resetSheets();
		ArrayList cellIds = (ArrayList)inputIds.clone();
		cellIds.addAll((ArrayList)outputIds.clone());
		
		boolean newTokens = false;
		
		// Fixed-point loop: each pass tries every derivable cell in this order, and canCompute
		// refuses ids already in cellIds, so each cell succeeds at most once and the loop ends
		// after the first pass that derives nothing. cellIds is extended only at the end of a
		// pass, so a value found in one pass feeds others in the next. A Standard sheet with a, b,
		// c gets Δ and p in pass 1, √Δ and q in pass 2, the roots in pass 3 and nothing in pass 4.
		do {
			newTokens = false;
			
			if (canCompute(EquationVariable.CoefficientA, cellIds)) {
				outputIds.add(EquationVariable.CoefficientA.ordinal());
				newTokens = true;
			}
			
			if (canCompute(EquationVariable.CoefficientB, cellIds)) {
				outputIds.add(EquationVariable.CoefficientB.ordinal());
				newTokens = true;
			}
			
			if (canCompute(EquationVariable.CoefficientC, cellIds)) {
				outputIds.add(EquationVariable.CoefficientC.ordinal());
				newTokens = true;
			}
			
			if (canCompute(EquationVariable.Discriminant, cellIds)) {
				outputIds.add(EquationVariable.Discriminant.ordinal());
				newTokens = true;
			}
			
			if (canCompute(EquationVariable.DiscriminantSquareRoot, cellIds)) {
				outputIds.add(EquationVariable.DiscriminantSquareRoot.ordinal());
				newTokens = true;
			}			
			
			if (canCompute(EquationVariable.Root1, cellIds)) {
				outputIds.add(EquationVariable.Root1.ordinal());
				newTokens = true;
			}
			
			if (canCompute(EquationVariable.Root2, cellIds)) {
				outputIds.add(EquationVariable.Root2.ordinal());
				newTokens = true;
			}
			
			if (canCompute(EquationVariable.Root0, cellIds)) {
				outputIds.add(EquationVariable.Root0.ordinal());
				newTokens = true;
			}
			
			if (canCompute(EquationVariable.CoefficientP, cellIds)) {
				outputIds.add(EquationVariable.CoefficientP.ordinal());
				newTokens = true;
			}
			
			if (canCompute(EquationVariable.CoefficientQ, cellIds)) {
				outputIds.add(EquationVariable.CoefficientQ.ordinal());
				newTokens = true;
			}
			
			if (canCompute(EquationVariable.PointX, cellIds)) {
				outputIds.add(EquationVariable.PointX.ordinal());
				newTokens = true;
			}			
			
			if (canCompute(EquationVariable.PointY, cellIds)) {
				outputIds.add(EquationVariable.PointY.ordinal());
				// PointYValue is listed together with PointY because computePointY fills both
				// calculation blocks.
				outputIds.add(EquationVariable.PointYValue.ordinal());
				newTokens = true;				
			}
			
			// All outputs are appended again each pass, so cellIds may hold duplicates; it is only
			// queried with contains().
			cellIds.addAll((ArrayList)outputIds.clone());
		}
		while (newTokens != false);
		
		// Explanation sections are built only once the form's defining inputs are present.
		if (isAutoCalc()) {
			beginSteps();
		}
	}
	
	public MathNode getCoefficientA() {
		return this.coefficientA;
	}
	
	public MathNode getCoefficientB() {
		return this.coefficientB;
	}
	
	public MathNode getCoefficientC() {
		return this.coefficientC;
	}
	
	public MathNode getCoefficientP() {
		return this.coefficientP;
	}
	
	public MathNode getCoefficientQ() {
		return this.coefficientQ;
	}
	
	public MathNode getDiscriminant() {
		return this.discriminant;
	}
	
	public MathNode getDiscriminantSquareRoot() {
		return this.discriminantSquareRoot;
	}
	
	public MathNode getRoot1() {
		return this.root1;
	}
	
	public MathNode getRoot2() {
		return this.root2;
	}
	
	public MathNode getPointX() {
		return this.pointX;
	}
	
	public MathNode getPointY() {
		return this.pointY;
	}
	
	public MathNode getExpandedForm() {
		// A cache set by a compute method wins; otherwise a·x² + b·x + c is rebuilt on each call
		// without being stored, and null comes back while any coefficient is missing.
		if (this.expandedForm != null)
			return this.expandedForm;
		
		if (coefficientA != null && coefficientB != null && coefficientC != null) {
			Symbol x = new Symbol(formatter.getVariableName());
			x.setAliases(formatter.getSymbolNames());
			Symbol x2 = new Symbol(formatter.getVariableName(), new Fraction(2));
			x2.setAliases(formatter.getSymbolNames());
			CompositeExpression result = new CompositeExpression(CompositeExpression.product(this.coefficientA, x2),
				CompositeExpression.Operator.Addition);
			result.addTerm(CompositeExpression.product(this.coefficientB, x));
			result.addTerm(coefficientC.clone());
			result.simplifyShallow();
			return result;
		}
		else
			return null;
	}
	
	/**
	 * Builds a(x − x₁)(x − x₂) from the stored roots for the factored PointY calculation; null if
	 * a or either root is missing.
	 */
	public MathNode expandFactored() { 
		if (coefficientA != null && root1 != null && root2 != null) {
			Symbol x = new Symbol(formatter.getVariableName());
			x.setAliases(formatter.getSymbolNames());
			CompositeExpression expr1 = new CompositeExpression(x, CompositeExpression.Operator.Addition);
			expr1.addTerm(CompositeExpression.negatedOf(root1));
			expr1.simplifyShallow();
			CompositeExpression expr2 = new CompositeExpression(x.clone(), CompositeExpression.Operator.Addition);
			expr2.addTerm(CompositeExpression.negatedOf(root2));
			expr2.simplifyShallow();				
			CompositeExpression result = new CompositeExpression
					(this.coefficientA.clone(), CompositeExpression.Operator.Multiplication);
			result.addTerm(expr1);
			result.addTerm(expr2);
			result.simplifyShallow();
			return result;
		}
		else
			return null;
	}
	
	/**
	 * Each discriminant test returns false while the discriminant is null, so beginSteps then
	 * takes its positive-discriminant branches.
	 */
	public boolean isDiscriminantZero() {
		if (this.discriminant != null)
			return this.discriminant.isZero();
		else
			return false;
	}
	
	public boolean isDiscriminantNegative() {
		if (this.discriminant != null)
			return MathUtils.less(this.discriminant.getValue(), 0);
		else
			return false;
	}
	
	public boolean isDiscriminantOverflow()	{
		if (this.discriminant != null)
			return MathUtils.isOverflow(this.discriminant.getValue());
		else
			return false;
	}
	
	@Override
	public void clear() {
		// Nulls every cell-backed field and the expanded-form cache before the base class clears
		// its own state.
		coefficientA = null;
		coefficientB = null;
		coefficientC = null;
		coefficientP = null;
		coefficientQ = null;
		discriminant = null;
		discriminantSquareRoot = null;
		root1 = null;
		root2 = null;
		pointX = null;
		pointY = null;
		freeForm = null;
		expandedForm = null;
		super.clear();
	}
	
	/**
	 * A line reading 0 = a·x² + b·x + c, built from getExpandedForm.
	 */
	public MathLine buildZeroEquation() {
		return new MathLine(formatter.appendRelationFull(new String[]{ "0" },
			getExpandedForm(), null, false, Relation.Equal, true));	
	}
	
	/**
	 * Builds a(x − p)² + q for the vertex PointY calculation, passing Fraction(2) to the bracket's
	 * constructor; null unless a, p and q are all set.
	 */
	public MathNode buildVertexR() {
		if (coefficientA != null && coefficientP != null && coefficientQ != null) {
			Symbol x = new Symbol(formatter.getVariableName());
			x.setAliases(formatter.getSymbolNames());
			CompositeExpression expr1 = new CompositeExpression(x, CompositeExpression.Operator.Addition,
				new Fraction(2));
			expr1.addTerm(CompositeExpression.negatedOf(coefficientP));
			expr1.simplifyShallow();
			CompositeExpression expr2 = new CompositeExpression(this.coefficientA.clone(),
				CompositeExpression.Operator.Multiplication);
			expr2.addTerm(expr1);
			expr2.simplifyShallow();
			CompositeExpression result = new CompositeExpression(expr2, CompositeExpression.Operator.Addition);
			result.addTerm(this.coefficientQ.clone());
			result.simplifyShallow();
			return result;
		}
		else
			return null;
	}
	
	/**
	 * False for Vieta sheets or while a, b or c is missing; otherwise true only if all three lie
	 * inside the ±10000 band of isInRange.
	 */
	public boolean hasAllCoefficients()	{
		if (form != FunctionForm.VietasFormulas && coefficientA != null && coefficientB != null && coefficientC != null) {
		return (isInRange(this.coefficientA.getValue()) && isInRange(coefficientB.getValue())
			&& isInRange(coefficientC.getValue()));
		}	
		else {
			return false;
		}
	}
	
	/**
	 * Switches the discriminant symbol in the formatter, then copies the new Δ and √Δ terms into
	 * the cell table so its slots match the formatter.
	 */
	public void updateFormatting(ArgumentSlot slot) {
		formatter.setDiscriminantSymbol(slot);
		cellTable.putCopy(EquationVariable.Discriminant.ordinal(), 
			formatter.termAt(EquationVariable.Discriminant.ordinal()));
		cellTable.putCopy(EquationVariable.DiscriminantSquareRoot.ordinal(),
			formatter.termAt(EquationVariable.DiscriminantSquareRoot.ordinal()));
	}
	
	@Override
	public MathNode getCellValue(int id) {
		EquationVariable parameter = EquationVariable.values()[id];
	
		// PointY and PointYValue both read pointY; Root0 falls to the default and yields null even
		// though setCell stores it into root1.
		switch (parameter) {
	case CoefficientA:
		return getCoefficientA();
	case CoefficientB:
		return getCoefficientB();
	case CoefficientC:
		return getCoefficientC();
	case CoefficientP:
		return getCoefficientP();
	case CoefficientQ:
		return getCoefficientQ();
	case Discriminant:
		return getDiscriminant();
	case DiscriminantSquareRoot:
		return getDiscriminantSquareRoot();
	case Root1:
		return getRoot1();
	case Root2:
		return getRoot2();
	case PointX:
		return getPointX();
	case PointY:
	case PointYValue:
		return getPointY();
	case FreeForm:
		return getFreeForm();
	default:
		return null;
		}
	}
	
	/**
	 * Reference list of formulas that uses no entered values: general, vertex and factored forms,
	 * Δ, the three root cases by sign of Δ, the vertex and the Vieta sum and product.
	 */
	@Override
	public ArrayList getFlaggedList() {
		ArrayList list = new ArrayList();
		LineList line = new LineList();
		line.setTitle(Messages.get("Posta\u0107 og\u00F3lna"));
		line.append(new MathLine(formatter.standardFormExpansionDefault()));
		list.add(line);
	
		line = new LineList();
		line.setTitle(Messages.get("Posta\u0107 kanoniczna"));
		line.append(new MathLine(formatter.vertexFormDefault()));
		list.add(line);
	
		line = new LineList();
		line.setTitle(Messages.get("Posta\u0107 iloczynowa"));
		line.append(new MathLine(formatter.factoredFormDefault()));
		list.add(line);
		
		line = new LineList();
		line.setTitle(Messages.get("Wyr\u00F3\u017Cnik tr\u00F3jmianu kwadratowego"));
		line.append(new MathLine(formatter.discriminantDefault()));
		list.add(line);
	
		line = new LineList();
		line.setTitle(Messages.get("Pierwiastki"));
		line.append(new MathLine(formatter.compareWithText(EquationVariable.Discriminant.ordinal(), "0", Relation.GreaterThan)));
		line.append(new MathLine(formatter.rootFormulaDefault(EquationVariable.Root1.ordinal())));
		line.append(new MathLine(formatter.rootFormulaDefault(EquationVariable.Root2.ordinal()), 1));
		line.append(new MathLine(formatter.formatTermLines(EquationVariable.Discriminant.ordinal(), new String[]{ "0" })));
		line.append(new MathLine(formatter.rootFractionDefault(EquationVariable.Root0.ordinal()), 1));
		line.append(new MathLine(formatter.compareWithText(EquationVariable.Discriminant.ordinal(), "0", Relation.LessThan)));
		String[] message = new String[1];
		message[0] = Messages.get("Brak pierwiastk\u00F3w rzeczywistych");		
		line.append(new MathLine(message));
		list.add(line);
		
		line = new LineList();
		line.setTitle(Messages.get("Wierzcho\u0142ek"));
		line.append(new MathLine(formatter.vertexPointDefault(), 1));
		line.append(new MathLine(formatter.rootFractionDefault(EquationVariable.CoefficientP.ordinal())));
		line.append(new MathLine(formatter.vertexYDefault()));
		list.add(line);
	
		line = new LineList();
		line.setTitle(Messages.get("Wzory Viete'a"));
		line.append(new MathLine(formatter.sumOfRootsDefault()));
		line.append(new MathLine(formatter.productOfRootsDefault()));
		list.add(line);
		
		return list;
	}
	
	public QuadraticSteps2 getFormatter() { return formatter; }
	
	/**
	 * Free-form sheets report ready and are the only ones without calculations; the two flags are
	 * exact inverses.
	 */
	@Override
	public boolean isReady() { return form == FunctionForm.FreeForm; }
	
	@Override
	public boolean hasCalculations() { return !(form == FunctionForm.FreeForm); }
	
	public void setFreeForm(MathNode value) {
		MathNode oldValue = this.freeForm;
		freeForm = value;
		// Each setter keeps the old value and hands both values to updateValue under the cell's
		// id, so the base class sees the change.
		updateValue(EquationVariable.FreeForm.ordinal(), this.freeForm, oldValue);
	}
	
	public MathNode getFreeForm() { return freeForm; }
	
	public void setCoefficientA(MathNode value) {
		MathNode oldValue = this.coefficientA;
		coefficientA = value;
		updateValue(EquationVariable.CoefficientA.ordinal(), this.coefficientA, oldValue);
	}
	
	public void setCoefficientB(MathNode value) {
		MathNode oldValue = this.coefficientB;
		coefficientB = value;
		updateValue(EquationVariable.CoefficientB.ordinal(), this.coefficientB, oldValue);
	}
	
	public void setCoefficientC(MathNode value) {
		MathNode oldValue = this.coefficientC;
		coefficientC = value;
		updateValue(EquationVariable.CoefficientC.ordinal(), this.coefficientC, oldValue);
	}
	
	public void setRoot1(MathNode value) {
		MathNode oldValue = this.root1;
		root1 = value;
		updateValue(EquationVariable.Root1.ordinal(), this.root1, oldValue);
	}
	
	public void setRoot2(MathNode value) {
		MathNode oldValue = this.root2;
		root2 = value;
		updateValue(EquationVariable.Root2.ordinal(), this.root2, oldValue);
	}
	
	public void setPointX(MathNode value) {
		MathNode oldValue = this.pointX;
		pointX = value;
		updateValue(EquationVariable.PointX.ordinal(), this.pointX, oldValue);
	}
	
	public void setPointY(MathNode value) {
		MathNode oldValue = this.pointY;
		pointY = value;
		updateValue(EquationVariable.PointY.ordinal(), this.pointY, oldValue);
	}

	@Override
	public void resetSheets()
	{
		// Every output cell's field is nulled through setCell, and its names are cleared when it
		// has args, before the base reset runs.
		for (Integer key:(ArrayList<Integer>)outputIds)
		{
			int id = (int)key;			
			setCell(id, null);
			
			if (getCellArgs(id) != null)
			{				
				setCellNames(id, null);
			}
		}
		
		super.resetSheets();
	}
	
	@Override
	public void setCell(int id, MathNode value) {	
		EquationVariable parameter = EquationVariable.values()[id];
		
		switch (parameter) {
		case CoefficientA:
			coefficientA = value;
			break;
		case CoefficientB:
			coefficientB = value;
			break;
		case CoefficientC:
			coefficientC = value;
			break;
		case CoefficientP:
			coefficientP = value;
			break;
		case CoefficientQ:
			coefficientQ = value;
			break;
		case Discriminant:
			discriminant = value;
			break;
		case DiscriminantSquareRoot:
			discriminantSquareRoot = value;
			break;
		case Root1:
			root1 = value;
			break;
		case Root2:
			root2 = value;
			break;
		case Root0:
			// Root0 shares root1; a null reset leaves root1 alone when Root1 is an input, so
			// clearing outputs keeps a user-entered root.
			if (value != null || !inputIds.contains(EquationVariable.Root1.ordinal()))
				root1 = value;
			break;
		case PointX:
			pointX = value;
			break;
		case PointY:
			pointY = value;
			break;
		case FreeForm:
			freeForm = value;
		}
	}
	
	@Override
	public Diagnostics evaluate(int id, MathNode cellValue) {
		EquationVariable parameter = EquationVariable.values()[id];
		
		// Non-null values are refreshed and checked first; on errors the value is not stored and
		// the diagnostics are returned. A null value skips the check and is stored as null.
		if (isValidLink(cellValue)) {
			refreshCell(id);
			Diagnostics result = checkCell(id, cellValue);
			
			if (result.hasErrors()) {				
				return result;
			}
		}
		
		// Storing goes through the setters so updateValue fires; ids without a case, such as Root0
		// and PointYValue, are not stored. A stored value returns null rather than an empty
		// Diagnostics.
		switch (parameter) {
		case CoefficientA:
			setCoefficientA(cellValue);
			break;
		case CoefficientB:
			setCoefficientB(cellValue);
			break;
		case CoefficientC:
			setCoefficientC(cellValue);
			break;
		case CoefficientP:
			setCoefficientP(cellValue);
			break;
		case CoefficientQ:
			setCoefficientQ(cellValue);
			break;
		case Discriminant:
			setDiscriminant(cellValue);
			break;
		case DiscriminantSquareRoot:
			setDiscriminantSquareRoot(cellValue);
			break;
		case Root1:
			setRoot1(cellValue);
			break;
		case Root2:
			setRoot2(cellValue);
			break;
		case PointX:
			setPointX(cellValue);
			break;
		case PointY:
			setPointY(cellValue);
			break;
		case FreeForm:
			setFreeForm(cellValue);
		}
		
		return null;
	}
	
	@Override
	protected boolean isValidLink(MathNode link)
	{
		return link != null;
	}
	
	public void setCoefficientP(MathNode value) {
		MathNode oldValue = this.coefficientP;
		this.coefficientP = value;
		updateValue(EquationVariable.CoefficientP.ordinal(), this.coefficientP, oldValue);
	}
	
	public void setCoefficientQ(MathNode value) {
		MathNode oldValue = this.coefficientQ;
		coefficientQ = value;
		updateValue(EquationVariable.CoefficientQ.ordinal(), this.coefficientQ, oldValue);
	}
	
	public void setDiscriminant(MathNode value) {
		MathNode oldValue = this.discriminant;
		discriminant = value;
		updateValue(EquationVariable.Discriminant.ordinal(), this.discriminant, oldValue);
	}
	
	public void setDiscriminantSquareRoot(MathNode squareRoot) {
		MathNode oldValue = this.discriminantSquareRoot;
		this.discriminantSquareRoot = squareRoot;
		updateValue(EquationVariable.DiscriminantSquareRoot.ordinal(),
			this.discriminantSquareRoot, oldValue);
	}
	
	/**
	 * Read only by computeRoot, which tests each root it computes against these constraints.
	 */
	public void setConstraints(SolutionSet constraints)	{
		this.constraints = constraints;
	}
	
	// Returns true when the parameter can be derived from the already known cells.
	private boolean canCompute(EquationVariable parameter, ArrayList cellIds) {
		
		// Known cells are never recomputed, which is also what lets the loop in recalculate
		// terminate.
		if (cellIds.contains(parameter.ordinal()))
			return false;
		
		switch (parameter) {
		case CoefficientA:
			// Computing a from the formula also fills b, c and the expanded form, so the B and C
			// cases only report success for a formula without calling anything.
			if (cellIds.contains(EquationVariable.FreeForm.ordinal())) {
				computeFromFreeForm();
				return true;				
			}
			break;	
		case CoefficientB:
			// B and C come from one compute call: vertex inputs (a, p, q) or factored inputs (a,
			// x₁, x₂) run it here, and the C case then only returns true, reading the coefficientC
			// that the same call already set.
			if (cellIds.contains(EquationVariable.CoefficientA.ordinal()) &&
					cellIds.contains(EquationVariable.CoefficientP.ordinal()) &&
					cellIds.contains(EquationVariable.CoefficientQ.ordinal())) {
				computeFromVertexPoint();
				return true;
			}
			else if (cellIds.contains(EquationVariable.CoefficientA.ordinal()) &&
					cellIds.contains(EquationVariable.Root1.ordinal()) && 
					cellIds.contains(EquationVariable.Root2.ordinal())) {
				computeFromRoots();
				return true;
			}
			else if (cellIds.contains(EquationVariable.FreeForm.ordinal())) {
				return true;
			}
			break;
		case CoefficientC:
			if (cellIds.contains(EquationVariable.CoefficientA.ordinal()) &&
					cellIds.contains(EquationVariable.CoefficientP.ordinal()) &&
					cellIds.contains(EquationVariable.CoefficientQ.ordinal())) {
				return true;
			}
			else if (cellIds.contains(EquationVariable.CoefficientA.ordinal()) &&
					cellIds.contains(EquationVariable.Root1.ordinal()) && 
					cellIds.contains(EquationVariable.Root2.ordinal())) {
				return true;
			}
			else if (cellIds.contains(EquationVariable.FreeForm.ordinal())) {
				return true;
			}
			break;
		case Root1:
		case Root2:
		case Root0:
			// All three root ids need a, b and √Δ; computeRoot decides from the discriminant
			// whether Root0 or Root1 and Root2 actually get a value, while true is returned either
			// way.
			if (cellIds.contains(EquationVariable.CoefficientA.ordinal()) &&
					cellIds.contains(EquationVariable.CoefficientB.ordinal()) &&
					cellIds.contains(EquationVariable.DiscriminantSquareRoot.ordinal())) {
				computeRoot(parameter);
				return true;
			}
			break;	
		case Discriminant:
			if (cellIds.contains(EquationVariable.CoefficientA.ordinal()) &&
				cellIds.contains(EquationVariable.CoefficientB.ordinal()) &&
				cellIds.contains(EquationVariable.CoefficientC.ordinal())) {
				computeDiscriminant();
				return true;
			}
			break;
		case DiscriminantSquareRoot:
			// √Δ is attempted for a negative discriminant too; computeDiscriminantSquareRoot then
			// records a message instead of a value.
			if (cellIds.contains(EquationVariable.Discriminant.ordinal())) {
				computeDiscriminantSquareRoot();
				return true;
			}
			break;
		case CoefficientP:
			if (cellIds.contains(EquationVariable.CoefficientA.ordinal()) &&
				cellIds.contains(EquationVariable.CoefficientB.ordinal())) {
				computeP();
				return true;
			}
			break;
		case CoefficientQ:
			if (cellIds.contains(EquationVariable.CoefficientA.ordinal()) &&
				cellIds.contains(EquationVariable.Discriminant.ordinal())) {
				computeQ();
				return true;
			}
			break;
		case PointY:
			// The point value uses the form's own inputs together with PointX: vertex data, roots,
			// or coefficients for Standard and FreeForm. Vieta sheets have no branch, so their
			// PointY is not derived.
			if (form == FunctionForm.Vertex &&
				cellIds.contains(EquationVariable.CoefficientA.ordinal()) &&
				cellIds.contains(EquationVariable.CoefficientP.ordinal()) &&
				cellIds.contains(EquationVariable.CoefficientQ.ordinal()) &&
				cellIds.contains(EquationVariable.PointX.ordinal())) {
				computePointY();
				return true;
			}
			else if (form == FunctionForm.Factored &&
				cellIds.contains(EquationVariable.CoefficientA.ordinal()) &&
				cellIds.contains(EquationVariable.Root1.ordinal()) &&
				cellIds.contains(EquationVariable.Root2.ordinal()) &&
				cellIds.contains(EquationVariable.PointX.ordinal())) {
				computePointY();
				return true;
			}
			else if ((form == FunctionForm.Standard || form == FunctionForm.FreeForm) &&
				cellIds.contains(EquationVariable.CoefficientA.ordinal()) &&
				cellIds.contains(EquationVariable.CoefficientB.ordinal()) &&
				cellIds.contains(EquationVariable.CoefficientC.ordinal()) &&
				cellIds.contains(EquationVariable.PointX.ordinal())) {
				computePointY();
				return true;
			}			
			break;	
		// PointX and the other remaining ids are not derived here, only entered.
		default:
			return false;
		}
		
		return false;
	}
	
	/**
	 * Converts vertex data to coefficients: b = −2ap and c = ap² + q, so a = 1, p = 2, q = −1
	 * gives b = −4 and c = 3. The cached expanded form keeps the a(x − p)² + q structure. Fields
	 * are assigned directly, so no updateValue notification fires.
	 */
	public void computeFromVertexPoint() {
		if (coefficientA != null && coefficientP != null
				&& coefficientQ != null) {
			Symbol x = new Symbol(formatter.getVariableName(), formatter.getSymbolNames());
			CompositeExpression expr1 = new CompositeExpression(x, CompositeExpression.Operator.Addition);			
			expr1.addTerm(CompositeExpression.product(coefficientP, new FractionExpression(-1)));
			expr1.reset();			
		
			CompositeExpression expr2 = new CompositeExpression(coefficientA.clone(), CompositeExpression.Operator.Multiplication);
			expr2.addTerm(CompositeExpression.power(expr1, new Fraction(2)));
			expr2.reset();
		
			CompositeExpression result = new CompositeExpression(expr2, CompositeExpression.Operator.Addition);		
			result.addTerm(coefficientQ.clone());
			result.reset();
		
			expandedForm = result;
			coefficientB = CompositeExpression.product(CompositeExpression.product(coefficientP, coefficientA),
				new FractionExpression(-2));
			coefficientC = CompositeExpression.sum(CompositeExpression.product(
				CompositeExpression.power(coefficientP, new Fraction(2)), coefficientA), coefficientQ);
		}
	}
	
	/**
	 * S² equals (x₁ + x₂)²; nothing changes while sumOfRoots is null.
	 */
	public void computeSquareOfSum() {
		if (sumOfRoots != null) {			
			squareOfSum = CompositeExpression.power(sumOfRoots, new Fraction(2));
		}
	}
	
	/**
	 * S² − 4P equals (x₁ − x₂)²; like the other Vieta helpers it leaves the previous value while
	 * an input is null.
	 */
	public void computeSquareDifference() {
		if (sumOfRoots != null && productOfRoots != null) {			
			MathNode sumSquared = CompositeExpression.power(sumOfRoots, new Fraction(2));
			MathNode fourProduct = CompositeExpression.product(productOfRoots, new FractionExpression(-4));
			squareOfDifference = CompositeExpression.sum(sumSquared, fourProduct);
		}
	}
	
	/**
	 * (S² − 2P)/P² equals 1/x₁² + 1/x₂²; beginSteps calls it only after checking that neither root
	 * nor c is zero.
	 */
	public void computeReciprocalSquares() {
		if (sumOfRoots != null && productOfRoots != null) {			
			MathNode sumSquared = CompositeExpression.power(sumOfRoots, new Fraction(2));				
			MathNode productSquared = CompositeExpression.power(productOfRoots, new Fraction(2));
			MathNode twoProduct = CompositeExpression.product(productOfRoots, new FractionExpression(-2));
			MathNode result = CompositeExpression.sum(sumSquared, twoProduct);
			CompositeExpression division = new CompositeExpression(result, CompositeExpression.Operator.Division);
			division.addTerm(productSquared);
			division.reset();
			sumOfReciprocalSquares = division;
		}
	}
	
	/**
	 * S² − 2P equals x₁² + x₂², since (x₁ + x₂)² = x₁² + 2x₁x₂ + x₂².
	 */
	public void computeSumOfSquares() {
		if (sumOfRoots != null && productOfRoots != null) {			
			MathNode mult = CompositeExpression.product(productOfRoots, new FractionExpression(-2));
			MathNode power = CompositeExpression.power(sumOfRoots, new Fraction(2));
			sumOfSquares = CompositeExpression.sum(power, mult);
		}
	}
	
	/**
	 * −b/c equals 1/x₁ + 1/x₂, because S/P = (−b/a)/(c/a).
	 */
	public void computeSumReciprocal()	{
		if (coefficientB != null && coefficientC != null) {			
			CompositeExpression division = new CompositeExpression
				(CompositeExpression.product(coefficientB, new FractionExpression(-1)), CompositeExpression.Operator.Division);
			division.addTerm(coefficientC.clone());
			division.reset();
			sumOfReciprocals = division;
		}
	}
	
	/**
	 * S = −b/a, so b = −5 with a = 1 gives 5.
	 */
	public void computeSumOfRoots() {
		if (coefficientA != null && coefficientB != null) {			
			CompositeExpression division = new CompositeExpression
					(CompositeExpression.product(coefficientB, new FractionExpression(-1)), 
							CompositeExpression.Operator.Division);
			division.addTerm(this.coefficientA.clone());
			division.reset();
			sumOfRoots = division;
		}
	}
	
	/**
	 * P = c/a, so c = 6 with a = 1 gives 6.
	 */
	public void computeProductOfRoots() {
		if (coefficientA != null && coefficientC != null) {			
			CompositeExpression division = new CompositeExpression(coefficientC.clone(),
					CompositeExpression.Operator.Division);
			division.addTerm(coefficientA.clone());
			division.reset();
			productOfRoots = division;
		}
	}
	
	/**
	 * Only the branch matching the form runs, and nothing happens while x or a is null. Each
	 * branch stores pointY, records four lines under PointY (formula, given x, formula with x
	 * substituted, result), then copyCells duplicates that block into PointYValue.
	 */
	public void computePointY() {
		if (pointX != null && coefficientA != null)	{
			if (form == FunctionForm.Vertex && coefficientP != null
					&& coefficientQ != null) {
				int id = EquationVariable.PointY.ordinal();
				beginCalculation(id);		
				// Vertex form: a(x − p)² + q, so a = 1, p = 2, q = −1 and x = 4 give 4 − 1 = 3.
				MathNode base = CompositeExpression.sum(pointX,
					CompositeExpression.product(coefficientP, new FractionExpression(-1)));								
				CompositeExpression mult2 = new CompositeExpression
					(coefficientA.clone(), CompositeExpression.Operator.Multiplication);
				mult2.addTerm(CompositeExpression.power(base,
					new Fraction(2)));
				mult2.reset();			
				pointY = CompositeExpression.sum(mult2, coefficientQ);
				MathNode operation = buildVertexR();
				getCalculations(id).addLine(new MathLine(formatter.appendValue
					(formatter.getLabelParts(), operation), 0, 1));			
				getCalculations(id).addLine(new MathLine
					(formatter.appendValue(cellTable.getTokens(EquationVariable.PointX.ordinal()), pointX), 0, 1));	
				MathNode newOperation = operation.substitute(formatter.getVariableName(),
					pointX);
				getCalculations(id).addLine(new MathLine
					(formatter.appendValue(formatter.pointXLabel(pointX).getLines(), newOperation), 0, 1));				
				getCalculations(id).addLine(new MathLine(formatter.appendValue
					(formatter.pointXLabel(pointX).getLines(), pointY)));		
				endCalculation(id);
				int valueId = EquationVariable.PointYValue.ordinal();
				beginCalculation(valueId);	
				copyCells(valueId, id);
				endCalculation(valueId);
			}
			else if ((form == FunctionForm.Standard || form == FunctionForm.FreeForm)
					&& coefficientB != null
					&& coefficientC != null) {
				int id = EquationVariable.PointY.ordinal();
				beginCalculation(id);
				// Standard and free form: a·x² + b·x + c, so x = 4 with a = 1, b = −5, c = 6 gives
				// 16 − 20 + 6 = 2.
				pointY = CompositeExpression.sum(CompositeExpression.sum(
					CompositeExpression.product(coefficientA, CompositeExpression.power(pointX, new Fraction(2))),
					CompositeExpression.product(coefficientB, pointX)), coefficientC);			
				// The expanded form is cloned so that substitute works on the clone rather than on
				// the cached node.
				MathNode operation = getExpandedForm().clone();
				getCalculations(id).addLine(new MathLine(formatter.appendValue
					(formatter.getLabelParts(), operation), 0, 1));
				getCalculations(id).addLine(new MathLine
					(formatter.appendValue(cellTable.getTokens(EquationVariable.PointX.ordinal()), pointX), 0, 1));
				MathNode newOperation = operation.substitute(formatter.getVariableName(),
					pointX);
				getCalculations(id).addLine(new MathLine
					(formatter.appendValue(formatter.pointXLabel(pointX).getLines(), newOperation), 0, 1));
				getCalculations(id).addLine(new MathLine(formatter.appendValue
					(formatter.pointXLabel(pointX).getLines(), pointY)));
				endCalculation(id);
				int valueId = EquationVariable.PointYValue.ordinal();
				beginCalculation(valueId);
				copyCells(valueId, id);
				endCalculation(valueId);
			}
			else if (form == FunctionForm.Factored
					&& root1 != null
					&& root2 != null) {
				int id = EquationVariable.PointY.ordinal();
				beginCalculation(id);
				// Factored form: a(x − x₁)(x − x₂), so a = 1, roots 2 and 3 and x = 4 give 1·2·1 =
				// 2.
				MathNode expr1 = CompositeExpression.sum(pointX, CompositeExpression.product(root1, new FractionExpression(-1)));
				MathNode expr2 = CompositeExpression.sum(pointX, CompositeExpression.product(root2, new FractionExpression(-1)));
				pointY = CompositeExpression.product(coefficientA,
					CompositeExpression.product(expr1, expr2));
				MathNode operation = expandFactored();
				getCalculations(id).addLine(new MathLine(formatter.appendValue
					(formatter.getLabelParts(), operation), 0, 1));
				getCalculations(id).addLine(new MathLine(formatter.appendValue(cellTable.getTokens(EquationVariable.PointX.ordinal()), pointX), 0, 1));
				MathNode newOperation = operation.substitute(formatter.getVariableName(),
					pointX);
				getCalculations(id).addLine(new MathLine
					(formatter.appendValue(formatter.pointXLabel(pointX).getLines(), newOperation), 0, 1));				
				getCalculations(id).addLine(new MathLine(formatter.appendValue
					(formatter.pointXLabel(pointX).getLines(), pointY)));
				endCalculation(id);
				int valueId = EquationVariable.PointYValue.ordinal();
				beginCalculation(valueId);
				copyCells(valueId, id);
				endCalculation(valueId);
			}
		}
	}
	
	/**
	 * Converts roots to coefficients: b = −a(x₁ + x₂) and c = a·x₁·x₂, so a = 2 with roots 1 and 3
	 * gives b = −8 and c = 6; the cached expanded form is the product a(x − x₁)(x − x₂).
	 */
	public void computeFromRoots() {
		if (coefficientA != null && root1 != null && root2 != null) {
			CompositeExpression expr1 = new CompositeExpression(new Symbol(formatter.getVariableName(),
					formatter.getSymbolNames()),
					CompositeExpression.Operator.Addition);
			expr1.addTerm(CompositeExpression.product(root1, new FractionExpression(-1)));
			expr1.reset();			
			CompositeExpression expr2 = new CompositeExpression(new Symbol(formatter.getVariableName(),
					formatter.getSymbolNames()),
				CompositeExpression.Operator.Addition);
			expr2.addTerm(CompositeExpression.product(root2, new FractionExpression(-1)));
			expr2.reset();
			expandedForm = CompositeExpression.product(coefficientA, 
				CompositeExpression.product(expr1, expr2));				
			MathNode mult = CompositeExpression.product(new FractionExpression(-1),
				coefficientA);
			MathNode sum = CompositeExpression.sum(root1, root2);
			coefficientB = CompositeExpression.product(mult, sum);
			coefficientC = CompositeExpression.product(coefficientA, CompositeExpression.product(root1, root2));
		}
	}
	
	/**
	 * Extracts a, b and c from the entered formula after replacing x with the formatter's variable
	 * Symbol.
	 */
	public void computeFromFreeForm() {
		if (freeForm != null) {
			Symbol x = new Symbol(formatter.getVariableName(), formatter.getSymbolNames());
			Symbol x2 = new Symbol(formatter.getVariableName(), formatter.getSymbolNames(), new Fraction(2));
			MathNode expr1 = freeForm.clone().substitute("x", x);
			
			// The expression gets reset() only when isNormalized rejects it, before the
			// coefficients are read.
			if (CompositeExpression.isNormalized(expr1, x) == false)
				expr1.reset();
			
			MathNode coeffA = CompositeExpression.coefficientOf(expr1, x2, false);
			MathNode coeffB = CompositeExpression.coefficientOf(expr1, x, false);
			MathNode coeffC = CompositeExpression.constantOf(expr1, x.getName(), false);
			boolean hasCoeffA = coeffA != null && coeffA.isNumber();
			boolean hasCoeffB = coeffB != null && coeffB.isNumber();
			boolean hasCoeffC = coeffC != null && coeffC.isNumber();
			
			// Each numeric coefficient found gets reset(); non-numeric ones are kept as returned.
			if (hasCoeffA || hasCoeffB || hasCoeffC) {
				if (hasCoeffA)
					coeffA.reset();
				
				if (hasCoeffB)
					coeffB.reset();
				
				if (hasCoeffC)
					coeffC.reset();
			}
			
			// A coefficient that coefficientOf or constantOf returns as null becomes 0, so a
			// formula with no x term yields b = 0.
			coefficientA = coeffA != null ? coeffA : new FractionExpression(0);
			coefficientB = coeffB != null ? coeffB : new FractionExpression(0);
			coefficientC = coeffC != null ? coeffC : new FractionExpression(0);
			// The cache is cleared first because getExpandedForm returns any cached value; the
			// freshly built a·x² + b·x + c then becomes the new cache.
			expandedForm = null;
			expandedForm = getExpandedForm();
		}
	}
	
	/**
	 * Builds a root from a, b and the discriminant: Root0 as −b/(2a), Root1 and Root2 as (−b ±
	 * √Δ)/(2a), using Δ^(1/2) when √Δ was not computed. Unlike computeRoot it makes no decision
	 * from the sign of the discriminant, so the caller picks the id.
	 */
	public void computeRootsFromCoefficients(EquationVariable root) {
		if (coefficientA != null && coefficientB != null && discriminant != null) {
			int id = root.ordinal();
			beginCalculation(id);
		
			if (root == EquationVariable.Root0) {
				getCalculations(id).addLine(new MathLine(formatter.rootFractionDefault(id)));
				MathNode subResult1 = CompositeExpression.product(coefficientB, new FractionExpression(-1));						
				getCalculations(id).addLine(new MathLine(formatter.rootFractionText
					(id, coefficientA, coefficientB)));
				CompositeExpression result = new CompositeExpression
					(subResult1, CompositeExpression.Operator.Division);
				result.addTerm(CompositeExpression.product(coefficientA, new FractionExpression(2)));
				result.reset();
				setCell(id, result);
				getCalculations(id).addLine(new MathLine(formatter.formatTerm
					(id, result), 0, 0, FontStyle.NormalBold));
			}
			else {
				getCalculations(id).addLine(new MathLine
					(formatter.rootFormulaDefault(id)));
				MathNode subResult1 = CompositeExpression.product(coefficientB, new FractionExpression(-1));			
				MathNode expr = discriminantSquareRoot;
				
				if (expr == null) {
					expr = CompositeExpression.power(discriminant, new Fraction(1, 2));
				}
				
				getCalculations(id).addLine(new MathLine
						(formatter.rootFormulaText(id, coefficientA, coefficientB, expr)));
				
				// Root2 negates the root term so it takes the minus sign of the ± formula.
				if (root == EquationVariable.Root2) {
					expr = CompositeExpression.product(expr, new FractionExpression(-1));
				}
				
				CompositeExpression result = new CompositeExpression
						(CompositeExpression.sum(subResult1,
					expr), CompositeExpression.Operator.Division);
				result.addTerm(CompositeExpression.product(coefficientA, new FractionExpression(2)));		
				getCalculations(id).addLine(new MathLine(formatter.formatTermWith
					(id, result, null, false)));				
				result.reset();
				setCell(id, result);
				getCalculations(id).addLine(new MathLine(formatter.formatTerm
					(id, result), 0, 0, FontStyle.NormalBold));
			}
		
			endCalculation(id);
		}
	}
	
	/**
	 * p = −b/(2a), so b = −4 with a = 1 gives 2; the value is stored through setCell.
	 */
	public void computeP() {
		if (coefficientA != null && coefficientB != null) {
			int id = EquationVariable.CoefficientP.ordinal();
			beginCalculation(id);		
			getCalculations(id).addLine(new MathLine(formatter.rootFractionDefault(id)));
			MathNode subResult1 = CompositeExpression.product(coefficientB, new FractionExpression(-1));						
			getCalculations(id).addLine(new MathLine(formatter.rootFractionText
				(id, coefficientA, coefficientB)));
			CompositeExpression result = new CompositeExpression
				(subResult1, CompositeExpression.Operator.Division);
			result.addTerm(CompositeExpression.product
				(coefficientA, new FractionExpression(2)));
			result.reset();
			setCell(id, result);
			getCalculations(id).addLine(new MathLine(formatter.formatTerm
				(id, result)));
			endCalculation(id);
		}
	}
	
	/**
	 * q = −Δ/(4a), so Δ = 4 with a = 1 gives −1, the vertex height of x² − 4x + 3.
	 */
	public void computeQ()	{
		if (coefficientA != null && discriminant != null) {
			int id = EquationVariable.CoefficientQ.ordinal();
			beginCalculation(id);
			getCalculations(id).addLine(new MathLine(formatter.vertexYDefault()));				
			MathNode subResult1 = CompositeExpression.product(discriminant, new FractionExpression(-1));						
			getCalculations(id).addLine(new MathLine(formatter.vertexYText
				(coefficientA, discriminant)));
			CompositeExpression result = new CompositeExpression
				(subResult1, CompositeExpression.Operator.Division);
			result.addTerm(CompositeExpression.product
				(coefficientA, new FractionExpression(4)));
			result.reset();
			setCell(id, result);
			getCalculations(id).addLine(new MathLine(formatter.formatTerm
				(id, result)));			
			endCalculation(id);
		}
	}
	
	/**
	 * Δ = b² − 4ac, recorded as template, substituted coefficients, subtraction and bold result; a
	 * = 1, b = −5, c = 6 gives 25 − 24 = 1. calculateInputs receives the ids of a, b and c first.
	 */
	public void computeDiscriminant() {
		if (coefficientA != null && coefficientB != null
				&& coefficientC != null) {
			int id = EquationVariable.Discriminant.ordinal();
			beginCalculation(id);
			getCalculations(id).addLine(new MathLine(formatter.discriminantDefault()));
			int[] cells = new int[3];
			cells[0] = EquationVariable.CoefficientA.ordinal();
			cells[1] = EquationVariable.CoefficientB.ordinal();
			cells[2] = EquationVariable.CoefficientC.ordinal();
			calculateInputs(id, cells);
			getCalculations(id).addLine(new MathLine(formatter.discriminantText(coefficientA,
				coefficientB, coefficientC)));			
			MathNode subResult1 = CompositeExpression.power(coefficientB, new Fraction(2));
			MathNode subResult2 = CompositeExpression.product(coefficientA, coefficientC);
			subResult2 = CompositeExpression.product(subResult2, new FractionExpression(4));
			
			// The discriminant is written to the field directly rather than through
			// setDiscriminant, so updateValue is not called.
			discriminant = CompositeExpression.sum(subResult1, 
						CompositeExpression.product(subResult2, new FractionExpression(-1)));
			getCalculations(id).addLine(new MathLine(formatter.subtraction
				(id, 1, subResult1, 2, subResult2)));
			getCalculations(id).addLine(new MathLine(formatter.formatTerm
				(id, discriminant), 0, 0, FontStyle.NormalBold));
			endCalculation(id);
		}
	}
	
	/**
	 * For a negative discriminant the root is left null, and the Δ < 0 comparison becomes both the
	 * calculation line and the cell's names. Otherwise √Δ = Δ^(1/2), with an ArithmeticFormatter
	 * built on a copy of this cell's slot producing the square line.
	 */
	public void computeDiscriminantSquareRoot() {
		if (discriminant != null) {
			int id = EquationVariable.DiscriminantSquareRoot.ordinal();
			beginCalculation(id);
			int[] cells = new int[1];
			cells[0] = EquationVariable.Discriminant.ordinal();
			calculateInputs(id, cells);
			ArgumentTable args = new ArgumentTable();
			args.putCopy(0, cellTable.getSlot(id));
			ArithmeticFormatter calculator = new ArithmeticFormatter(args);
			
			if (MathUtils.less(discriminant.getValue(), 0)) {
				discriminantSquareRoot = null;
				String[] message = formatter.compareWithText
					(EquationVariable.Discriminant.ordinal(), "0", Relation.LessThan);
				getCalculations(id).addLine(new MathLine(message));
				setCellNames(id, message);
			}
			else {
				getCalculations(id).addLine(new MathLine(formatter.formatTermLines
					(id, calculator.buildSquare(discriminant))));
				discriminantSquareRoot = CompositeExpression.power(discriminant, new Fraction(1, 2));
				getCalculations(id).addLine(new MathLine(formatter.formatTerm
						(id, discriminantSquareRoot)));
			}
			
			endCalculation(id);
		}
	}
	
	public void computeRoot(EquationVariable root) {
		if (coefficientA != null && coefficientB != null
				&& discriminant != null) {
			double discriminantValue = discriminant.getValue();
			boolean isPositive = discriminant.isZero();
			
			// This condition is true exactly when the single-root flag matches the requested id.
			// Root0 is computed only when isZero holds; Root1 and Root2 only when it does not.
			if ((!isPositive || root == EquationVariable.Root0) 
			    && (isPositive || root != EquationVariable.Root0)) {
				int id = root.ordinal();
				beginCalculation(id);
				
				// A negative discriminant (reached only by Root1 and Root2) stores no value: the
				// no-real-roots text goes into the calculation and the cell names, so the null √Δ
				// is not used.
				if (MathUtils.less(discriminantValue, 0)) {
					String[] message = new String[1];
					message[0] = Messages.get("Brak pierwiastk\u00F3w rzeczywistych");
					getCalculations(id).addLine(new MathLine(message));
					setCellNames(id, message);					
				}
				else if (isPositive) {
					// Zero discriminant: the single root −b/(2a), so a = 1 and b = −4 give 2.
					getCalculations(id).addLine(new MathLine(formatter.rootFractionDefault(id)));
					MathNode subResult1 = CompositeExpression.product(coefficientB, new FractionExpression(-1));						
					getCalculations(id).addLine(new MathLine(formatter.rootFractionText
						(id, coefficientA, coefficientB)));
					CompositeExpression result = new CompositeExpression
						(subResult1, CompositeExpression.Operator.Division);
					result.addTerm(CompositeExpression.product
						(coefficientA, new FractionExpression(2)));
					result.reset();
					setCell(id, result);
					getCalculations(id).addLine(new MathLine(formatter.formatTerm
						(id, result), 0, 0, FontStyle.NormalBold));					
					
					// With constraints set and not all reals, a root outside them gets an
					// explanatory label on its last line; the root is still stored.
					if (constraints != null && !constraints.isAllReals() && !constraints.contains(result)) {
						getCalculations(id).getItem(getCalculations(id).size() - 1)
							.setLabel(Messages.get("Rozwi\u0105zanie nie spe\u0142nia przyj\u0119tych za\u0142o\u017ce\u0144"));
					}
				}
				else {
					getCalculations(id).addLine(new MathLine(formatter.rootFormulaDefault(id)));
					MathNode subResult1 = CompositeExpression.product(coefficientB, new FractionExpression(-1));			
					// Root1 adds √Δ and Root2 subtracts it, so a = 1, b = −5, √Δ = 1 give (5 +
					// 1)/2 = 3 and (5 − 1)/2 = 2. The quotient is shown once before reset() is
					// applied, and setCell then stores it.
					MathNode expr = root == EquationVariable.Root1 ? discriminantSquareRoot
						: CompositeExpression.product(discriminantSquareRoot, new FractionExpression(-1));
					getCalculations(id).addLine(new MathLine
							(formatter.rootFormulaText(id, coefficientA, coefficientB, discriminantSquareRoot)));
					CompositeExpression result = new CompositeExpression
						(CompositeExpression.sum(subResult1,
							expr), CompositeExpression.Operator.Division);
					result.addTerm(CompositeExpression.product(coefficientA, new FractionExpression(2)));		
					getCalculations(id).addLine(new MathLine(formatter.formatTermWith
						(id, result, null, false)));
				
					result.reset();
					setCell(id, result);
					getCalculations(id).addLine(new MathLine(formatter.formatTerm
						(id, result), 0, 0, FontStyle.NormalBold));
					
					if (constraints != null && !constraints.isAllReals() && !constraints.contains(result)) {
						getCalculations(id).getItem(getCalculations(id).size() - 1)
							.setLabel(Messages.get("Rozwi\u0105zanie nie spe\u0142nia przyj\u0119tych za\u0142o\u017ce\u0144"));
					}
				}
				
				endCalculation(id);
			}		
		}
	}
	
	/**
	 * Returns true for every form.
	 */
	public boolean acceptsUndefined() { return true; }
}
