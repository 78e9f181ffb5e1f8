/*
 * Runs a calculation sheet for one equation or inequality in x: the left and right sides are
 * entered as cells, checked by evaluateCell, and stored in an EquationSolver that builds the
 * solution lines. Cell ids are EquationPart ordinals, so every EquationPart.values()[id] lookup
 * throws for an id outside 0 to 3. createLink clears the sheet, sets the relation and evaluates
 * the left side, then the right. Once both sides are inputs, recalculate asks canSolve for the
 * Solution cell, which fills it from model.buildSolution. The grade decides whether constants are
 * allowed and which relation signs are offered.
 */
package geometry;

import app.formula.CalcSheetBase;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import app.formula.Relation;
import app.formula.TokenType;
import java.util.ArrayList;
import i18n.Messages;
import math.CompositeExpression;
import math.ExprUtils;
import math.Fraction;
import math.LineList;
import math.MathNode;

public class EquationTask extends CalcSheetBase {

	/**
	 * Cell ids of the sheet; methods map an id back with values()[id], so declaration order is the
	 * id numbering.
	 */
	private enum EquationPart {
		Expression,
		LeftSide,
		RightSide,
		Solution
	}

	/**
	 * Decides allowsConstants and the relation signs in getConstantTypes.
	 */
	private EquationGrade grade;
	/**
	 * Holds the initial sides, relation, alternative and simplified result, and supplies the cell
	 * table and names.
	 */
	private EquationSolver model;

	public EquationTask( EquationGrade grade, Relation relation ) {
		this.grade = grade;
		model = new EquationSolver( relation );

		cellTable = model.getStepBuilder().getModel();
		names = model.getStepBuilder().getCellNames();

		// Only the Expression cell gets the cell and scalar flags; the other three parts are made
		// optional.
		setCellFlag( EquationPart.Expression.ordinal(), true );
		setScalarFlag( EquationPart.Expression.ordinal(), true );

		setCellOptional( EquationPart.LeftSide.ordinal(), true );
		setCellOptional( EquationPart.RightSide.ordinal(), true );
		setCellOptional( EquationPart.Solution.ordinal(), true );
	}

	/**
	 * Writes the first line list of the built solution into the Solution cell between
	 * beginCalculation and endCalculation. Returns early while either initial side is null.
	 */
	@SuppressWarnings( "unchecked" )
	private void fillSolution() {
		if ( model.getInitialLeft() == null || model.getInitialRight() == null ) return;

		int solution = EquationPart.Solution.ordinal();
		beginCalculation( solution );
		// lines.get(0) throws if buildSolution returns an empty list.
		ArrayList<LineList> lines = model.buildSolution();
		appendPart( solution, lines.get( 0 ) );
		endCalculation( solution );

		// The whole list is kept, not only the first entry appended above.
		blockedIds = lines;
	}

	/**
	 * Equal maps to the equation label, the four ordering relations to the inequality label, and
	 * anything else, null included, to the expression label.
	 */
	public static String relationName( Relation relation ) {
		if ( relation == Relation.Equal )
			return Messages.translate( "Równanie" );
		else if ( relation == Relation.GreaterThan || relation == Relation.GreaterThanOrEqual || relation == Relation.LessThan || relation == Relation.LessThanOrEqual )
			return Messages.translate( "Nierówność" );
		else
			return Messages.translate( "Wyrażenie" );
	}

	/**
	 * Only Solution can be derived, and only when both sides are known and Solution is not. A true
	 * result has already filled the cell, since fillSolution runs before returning.
	 */
	private boolean canSolve( EquationPart part, ArrayList<Integer> knownNodes ) {
		if ( knownNodes.contains( part.ordinal() ) ) return false;

		switch ( part ) {
			case Solution:
				if ( knownNodes.contains( EquationPart.LeftSide.ordinal() ) && knownNodes.contains( EquationPart.RightSide.ordinal() ) ) {
					fillSolution();
					return true;
				}
				else return false;
			default:
				return false;
		}
	}

	/**
	 * Non-expositional calls defer to getValueList. For expositional ones, a non-null, non-empty
	 * alternative replaces the Solution values with its one expression; unlike getValueList, an
	 * empty alternative falls back to the base values.
	 */
	@Override
	public ArrayList valuesOf( int nodeId, boolean expositional ) {
		if ( !expositional ) return getValueList( nodeId );

		EquationPart part = EquationPart.values()[nodeId];
		ArrayList list = null;

		switch ( part ) {
			case Solution:
				if ( model.getAlternative() == null || model.getAlternative().isEmpty() ) {
					list = super.valuesOf( nodeId, expositional );
				} else {
					list = new ArrayList<MathNode>();
					list.add( model.getAlternative().getExpression() );
				}
				break;
			default:
				list = super.valuesOf( nodeId, expositional );
				break;
		}

		return list;
	}

	/**
	 * Refreshes and checks the cell. On errors the diagnostics are returned and nothing is stored;
	 * otherwise a side is stored through setLeftSide or setRightSide, and null signals success,
	 * which createLink relies on.
	 */
	@Override
	public Diagnostics evaluate( int cellId, MathNode root ) {
		EquationPart part = EquationPart.values()[cellId];
		refreshCell( cellId );
		Diagnostics diag = checkCell( cellId, root );

		if ( diag.hasErrors() ) return diag;
		switch ( part ) {
			case LeftSide:
				setLeftSide( root );
				return null;
			case RightSide:
				setRightSide( root );
				return null;
			default:
				return null;
		}
	}

	/**
	 * Writes straight into the solver without updateValue. Expression and Solution writes are
	 * ignored, so resetSheets clearing outputs with null has no effect on them here.
	 */
	@Override
	public void setCell( int cellId, MathNode root ) {
		EquationPart part = EquationPart.values()[cellId];
		switch ( part ) {
			case LeftSide:
				model.setInitialLeft( root );
				break;
			case RightSide:
				model.setInitialRight( root );
				break;
			default:
				break;
		}
	}

	/**
	 * Only the WithParameter grade allows constants.
	 */
	@Override
	public boolean allowsConstants() {
		return grade == EquationGrade.FirstAndSecondGradeWithParameter;
	}
	
	/**
	 * The right side is evaluated only if the left passed. A failing result is moved to the
	 * Expression cell, so an error from either side is shown on the whole relation.
	 */
	@Override
	public Diagnostics createLink( MathNode leftSide, MathNode rightSide, Relation relation ) {
		this.setRelation( relation );

		clear();
		Diagnostics d = evaluate( EquationPart.LeftSide.ordinal(), leftSide );
		if ( d == null )
			d = evaluate( EquationPart.RightSide.ordinal(), rightSide );

		if ( d != null ) d.setPosition( EquationPart.Expression.ordinal() );
		return d;
	}

	@Override
	protected void recalculate() {
		resetSheets();
		// The known-cell list starts as a copy of inputIds.
		ArrayList<Integer> knownNodes = (ArrayList)inputIds.clone();
		EquationPart target = EquationPart.Solution;
		// Solution is the only target and is marked as output only when canSolve filled it.
		if ( canSolve( target, knownNodes ) )
			markOutput( target.ordinal() );
	}

	/**
	 * Sides are nulled in the solver before model.reset and the base clear, so fillSolution
	 * returns early until both are entered again.
	 */
	@Override
	public void clear() {
		model.setInitialLeft( null );
		model.setInitialRight( null );
		model.reset();
		super.clear();
	}

	/**
	 * Auto calculation turns on once both side cells are inputs.
	 */
	@Override
	public boolean isAutoCalc() {
		return inputIds.contains( EquationPart.LeftSide.ordinal() ) && inputIds.contains( EquationPart.RightSide.ordinal() );
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public boolean hasCalculations() {
		return false;
	}

	/**
	 * Only the two sides are checked, and only when root is not null. Checks stop at the first
	 * error: the power of x in the simplified clone, then the power of x in root itself, then
	 * isPositive.
	 */
	@Override
	protected Diagnostics evaluateCell( int cellId, MathNode root ) {
		EquationPart part = EquationPart.values()[cellId];
		Diagnostics diag = new Diagnostics( cellId, cellTable.getTokens( cellId ) );

		switch ( part ) {
			case LeftSide:
			case RightSide:
				if ( root != null ) {
					// After simplifying, x may only appear in the first or second power
					MathNode c = root.clone();
					if ( c instanceof CompositeExpression )
						( (CompositeExpression)c ).simplifyAround( "x" );
					else
						c.reset();
					if ( !ExprUtils.matchesVariable( c, "x", new Fraction( 1 ), new Fraction( 2 ) ) ) {
						diag.add( new Diagnostic( Diagnostic.Severity.Error, Messages.translate( "Nieobsługiwana potęga przy niewiadomej" ) ) );
						break;
					}
					
					// Rejects x raised to 1/2 or 1/3 and any other unmatched power
					if ( ExprUtils.containsVariable( root, "x" ) && ( ExprUtils.matchesVariable( root, "x", new Fraction( 1, 2 ), new Fraction( 1, 3 ) ) || !ExprUtils.matchesVariable( root, "x" ) ) ) {
						diag.add( new Diagnostic( Diagnostic.Severity.Error, Messages.translate( "Nieobsługiwana potęga przy niewiadomej" ) ) );
						break;
					}
					
					if ( !ExprUtils.isPositive( root ) )
						diag.add( new Diagnostic( Diagnostic.Severity.Error, Messages.translate( "Niepoprawna wartość" ) ) );
					// This break ends the case; default is reached by fall-through only when root
					// is null, leaving diag empty.
					break;
				}
			default:
		}
		return diag;
	}

	/**
	 * Callers receive null, not an empty list.
	 */
	@Override
	public ArrayList getFlaggedList( ) {
		return null;
	}

	public MathNode getLeftSide( ) {
		return model.getInitialLeft();
	}

	public MathNode getRightSide( ) {
		return model.getInitialRight();
	}

	/**
	 * Returns the solver's simplified result, not the Solution cell's lines.
	 */
	public MathNode getSolution( ) {
		return model.getSimplified();
	}

	/**
	 * Constant, x and the equals sign are always offered; the four inequality signs only for
	 * FirstAndSecondGrade, so WithParameter offers only equality.
	 */
	@Override
	public ArrayList getConstantTypes() {
		ArrayList signs = new ArrayList();
		signs.add( TokenType.Constant );
		signs.add( TokenType.VariableX );
		signs.add( TokenType.SignEqual );
		if (grade == EquationGrade.FirstAndSecondGrade) {
			signs.add( TokenType.SignEqualOrGreater );
			signs.add( TokenType.SignGreater );
			signs.add( TokenType.SignEqualOrLess );
			signs.add( TokenType.SignLess );			
		}
		return signs;
	}

	/**
	 * The old value is read before the solver is overwritten, and the new one is read back from
	 * the solver, for updateValue.
	 */
	public void setLeftSide( MathNode node ) {
		MathNode oldValue = model.getInitialLeft();
		model.setInitialLeft( node );
		updateValue( EquationPart.LeftSide.ordinal(), model.getInitialLeft(), oldValue );
	}

	public void setRightSide( MathNode node ) {
		MathNode oldValue = model.getInitialRight();
		model.setInitialRight( node );
		updateValue( EquationPart.RightSide.ordinal(), model.getInitialRight(), oldValue );
	}

	public void setRelation( Relation relation ) {
		model.setRelation( relation );
	}

	/**
	 * Each output cell is cleared through setCell before the base reset, and Solution is marked
	 * again after it.
	 */
	@Override
	public void resetSheets() {
		for ( Integer nodeId : (ArrayList<Integer>)outputIds ) setCell( nodeId, null );
		super.resetSheets();
		setMarked( EquationPart.Solution.ordinal(), true );
	}

	@Override
	public String getTitle() {
		return EquationTask.relationName( model.getRelation() );
	}

	/**
	 * Expression has no single value and yields null.
	 */
	@Override
	public MathNode getCellValue( int cellId ) {
		EquationPart part = EquationPart.values()[cellId];
		switch ( part ) {
			case LeftSide:
				return getLeftSide();
			case RightSide:
				return getRightSide();
			case Solution:
				return getSolution();
		}

		return null;
	}

	/**
	 * A non-null alternative replaces the Solution values even when empty, its expression being
	 * the only entry.
	 */
	@Override
	public ArrayList getValueList( int nodeId ) {
		EquationPart part = EquationPart.values()[nodeId];
		ArrayList list = null;
		switch ( part ) {
			case Solution:
				if ( model.getAlternative() == null ) {
					list = super.getValueList( nodeId );
				} else {
					list = new ArrayList<MathNode>();
					list.add( model.getAlternative().getExpression() );
				}
				break;
			default:
				list = super.getValueList( nodeId );
				break;
		}

		return list;
	}

}
