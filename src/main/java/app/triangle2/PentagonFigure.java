/*
 * Solves a regular pentagon from whichever of six measures the user enters: area, side, perimeter,
 * diagonal, inradius and circumradius. evaluate validates an entry and stores it through a setter
 * that passes the new and old node to updateValue. recalculate then asks canDerive, pass after
 * pass, which unknown cells can be computed from known ones. Each compute method logs the general
 * formula, the substituted formula and the result, using the PentagonFormulas object. Side,
 * diagonal and both radii live in this class's fields, while area and perimeter reuse the
 * inherited outputValue and inputValue. Every switch on Measure must keep that mapping.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import i18n.Localizer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import math.CompositeExpression;
import math.ExprUtils;
import math.Fraction;
import math.FractionExpression;
import math.LineList;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.Range;

public class PentagonFigure extends AbstractFormula
{
	/**
	 * Current values of the four measures held here; null means unknown. Area and perimeter are
	 * not fields of this class but the inherited outputValue and inputValue.
	 */
	private MathNode side;
	private MathNode diagonal;
	private MathNode inradius;
	private MathNode circumradius;
	/**
	 * Builds every line shown in calculation logs and in getFlaggedList. It is assigned only in
	 * the two-argument constructor, which every other constructor reaches.
	 */
	private PentagonFormulas formulas;
	
	/**
	 * Passes the table from PentagonFormulas.createFormulas() to the one-argument constructor,
	 * which adds the default localized labels.
	 */
	public PentagonFigure()
	{
		this(PentagonFormulas.createFormulas());
	}
	
	/**
	 * Shared by computeArea, computeSide and computeInradiusFromSide, so changing it changes all
	 * three results. It adds 25 to 10 times FractionExpression(5, 1/2). The constructor takes the
	 * left operand, operator and Fraction(1, 2), and the right operand is attached afterwards.
	 */
	public static MathNode areaTerm()
	{
		CompositeExpression expr = new CompositeExpression(new FractionExpression(25), CompositeExpression.Operator.Addition, new Fraction(1, 2));
		expr.setRightOperand(CompositeExpression.multiply(new FractionExpression(10),
			new FractionExpression(new Fraction(5, 1), new Fraction(1, 2))));
		return expr;
	}
	
	/**
	 * Same shape as areaTerm with 50 in place of 25; used only by computeCircumradiusFromSide.
	 */
	private MathNode circumTerm()
	{
		CompositeExpression expr = new CompositeExpression(new FractionExpression(50), CompositeExpression.Operator.Addition, new Fraction(1, 2));
		expr.setRightOperand(CompositeExpression.multiply(new FractionExpression(10),
			new FractionExpression(new Fraction(5, 1), new Fraction(1, 2))));
		return expr;
	}
	
	/**
	 * Combines 2 by multiplication with 5 + (−1)·FractionExpression(5, 1/2), that is 5 minus that
	 * node; used only by computeSideFromCircumradius.
	 */
	private MathNode sideTerm()
	{
		CompositeExpression expr = new CompositeExpression(new FractionExpression(2), CompositeExpression.Operator.Multiplication, new Fraction(1, 2));
		expr.setRightOperand(CompositeExpression.add(new FractionExpression(5),
			CompositeExpression.multiply(new FractionExpression(-1),
				new FractionExpression(new Fraction(5, 1), new Fraction(1, 2)))));
		return expr;
	}
	
	/**
	 * The inner sum is 5 + (−2)·FractionExpression(5, 1/2). Unlike the other terms, the whole
	 * composite is multiplied by a further 2 outside it. Used only by computeSideFromInradius.
	 */
	private MathNode inradiusTerm()
	{
		CompositeExpression expr = new CompositeExpression(new FractionExpression(5), CompositeExpression.Operator.Addition, new Fraction(1, 2));
		expr.setRightOperand(CompositeExpression.multiply(new FractionExpression(-2),
			new FractionExpression(new Fraction(5, 1), new Fraction(1, 2))));
		return CompositeExpression.multiply(new FractionExpression(2), expr);
	}
	
	/**
	 * Wyznacza wielkość, jeśli nie jest jeszcze znana, a da się ją obliczyć z dostępnych komórek
	 */
	private boolean canDerive(Measure cell, ArrayList list)
	{
		// A cell already among the known ids is never derived again, which is what lets
		// recalculate's loop stop. list holds Integer ordinals, so contains(cell.ordinal())
		// autoboxes and compares by equals.
		if(list.contains(cell.ordinal())) return false;
		
		switch(cell)
		{
		case Area:
			if(list.contains(Measure.Side.ordinal()))
			{
				computeArea();
				return true;
			}
			break;
		// Side sources are tried in a fixed priority: perimeter, diagonal, inradius, circumradius,
		// area. For example, with both perimeter and area known, side comes from perimeter as
		// perimeter/5 and area is not used.
		case Side:
			if(list.contains(Measure.Perimeter.ordinal()))
			{
				computeSideFromPerimeter();
				return true;
			}
			else if(list.contains(Measure.Diagonal.ordinal()))
			{
				computeSideFromDiagonal();
				return true;
			}
			else if(list.contains(Measure.Inradius.ordinal()))
			{
				computeSideFromInradius();
				return true;
			}
			else if(list.contains(Measure.Circumradius.ordinal()))
			{
				computeSideFromCircumradius();
				return true;
			}
			else if(list.contains(Measure.Area.ordinal()))
			{
				computeSide();
				return true;
			}
			break;
		// The radii can come from each other, so a known inradius alone yields circumradius in the
		// same pass that side is derived from it.
		case Circumradius:
			if(list.contains(Measure.Side.ordinal()))
			{
				computeCircumradiusFromSide();
				return true;
			}
			else if(list.contains(Measure.Inradius.ordinal()))
			{
				computeCircumradiusFromInradius();
				return true;
			}
			break;
		case Perimeter:
			if(list.contains(Measure.Side.ordinal()))
			{
				computePerimeter();
				return true;
			}
			break;
		case Inradius:
			if(list.contains(Measure.Side.ordinal()))
			{
				computeInradiusFromSide();
				return true;
			}
			else if(list.contains(Measure.Circumradius.ordinal()))
			{
				computeInradiusFromCircumradius();
				return true;
			}
			break;
		case Diagonal:
			if(list.contains(Measure.Side.ordinal()))
			{
				computeDiagonal();
				return true;
			}
			break;
		}
		// No source is known yet, so the cell is left for a later pass.
		return false;
	}
	
	public static String localizedTitle()
	{
		return Localizer.translate("Pięciokąt foremny");
	}
	
	public PentagonFormulas getFormulas()
	{
		return formulas;
	}

	public MathNode getInradius()
	{
		return inradius;
	}

	@Override
	public Diagnostics evaluate(int cell, MathNode input)
	{
		// Measure.values()[cell] throws ArrayIndexOutOfBoundsException for an index outside the
		// enum, before any validation.
		Measure sheet = Measure.values()[cell];
		// A null input skips refreshCell and validation but still reaches the setter below, so
		// evaluate(cell, null) blanks the cell and reports that through updateValue. On errors the
		// diagnostics are returned and nothing is stored; otherwise null is returned after
		// storing.
		if(isValidLink(input))
		{
			refreshCell(cell);
			Diagnostics diagnostics = processCell(cell, input);
			if(diagnostics.hasErrors())
				return diagnostics;
		}
		
		switch(sheet)
		{
		// Area and perimeter go through setCenter and setOrigin because they are kept in the
		// inherited outputValue and inputValue.
		case Area:
			setCenter(input);
			break;
		case Side:
			setSide(input);
			break;
		case Perimeter:
			setOrigin(input);
			break;
		case Diagonal:
			setDiagonal(input);
			break;
		case Inradius:
			setInradius(input);
			break;
		case Circumradius:
			setCircumradius(input);
			break;
		}
		return null;
	}

	@Override
	public void setCell(int cell, MathNode node)
	{
		// Writes the field directly without updateValue, unlike the public setters. resetSheets
		// relies on this to blank derived cells quietly.
		Measure sheet = Measure.values()[cell];
		switch(sheet)
		{
		case Area:
			outputValue = node;
			break;
		case Side:
			side = node;
			break;
		case Perimeter:
			inputValue = node;
			break;
		case Diagonal:
			diagonal = node;
			break;
		case Inradius:
			inradius = node;
			break;
		case Circumradius:
			circumradius = node;
			break;
		}
	}

	@Override
	public boolean allowsConstants()
	{
		return true;
	}

	public MathNode getSide()
	{
		return side;
	}
	
	public void setCircumradius(MathNode node)
	{
		// Each setter captures the previous node first, because updateValue receives both the new
		// and the old value.
		MathNode old = circumradius;
		circumradius = node;
		updateValue(Measure.Circumradius.ordinal(), circumradius, old);
	}

	public void setDiagonal(MathNode node)
	{
		MathNode old = diagonal;
		diagonal = node;
		updateValue(Measure.Diagonal.ordinal(), diagonal, old);
	}

	public void setInradius(MathNode node)
	{
		MathNode old = inradius;
		inradius = node;
		updateValue(Measure.Inradius.ordinal(), inradius, old);
	}

	public void setSide(MathNode node)
	{
		MathNode old = side;
		side = node;
		updateValue(Measure.Side.ordinal(), side, old);
	}
	
	/**
	 * Sprawdza, czy podano wartość
	 */
	@Override
	protected boolean isValidLink(MathNode link)
	{
		return link != null;
	}
	
	@Override
	public void setOrigin(MathNode node)
	{
		// inputValue is read after super.setOrigin, so updateValue gets whatever the superclass
		// stored as the new perimeter.
		MathNode old = inputValue;
		super.setOrigin(node);
		updateValue(Measure.Perimeter.ordinal(), inputValue, old);
	}
	
	@Override
	protected void recalculate()
	{
		// The known set is a shallow copy of inputIds plus outputIds, so appending to it below
		// never alters inputIds.
		onInit();
		// Kopia identyfikatorów komórek wejściowych i wyjściowych
		ArrayList list = (ArrayList) inputIds.clone();
		list.addAll((ArrayList) outputIds.clone());

		// Each pass tries all six cells, but list is refreshed only at the end of a pass, so a
		// value derived in one pass becomes a source only in the next. Trace with only perimeter
		// entered: pass 1 derives side. Pass 2, once side is recorded in outputIds, derives area,
		// diagonal, inradius and circumradius. Pass 3 finds every cell known, derives nothing and
		// ends the loop.
		boolean done;
		do
		{
			done = false;
			if(canDerive(Measure.Side, list))
			{
				markOutput(Measure.Side.ordinal());
				done = true;
			}
			if(canDerive(Measure.Area, list))
			{
				markOutput(Measure.Area.ordinal());
				done = true;
			}
			if(canDerive(Measure.Perimeter, list))
			{
				markOutput(Measure.Perimeter.ordinal());
				done = true;
			}
			if(canDerive(Measure.Diagonal, list))
			{
				markOutput(Measure.Diagonal.ordinal());
				done = true;
			}
			if(canDerive(Measure.Inradius, list))
			{
				markOutput(Measure.Inradius.ordinal());
				done = true;
			}
			if(canDerive(Measure.Circumradius, list))
			{
				markOutput(Measure.Circumradius.ordinal());
				done = true;
			}
			
			// Re-adding all of outputIds each pass leaves duplicates in list, which contains does
			// not mind.
			list.addAll((ArrayList) outputIds.clone());
		}
		while(done);
	}
	
	@Override
	public void clear()
	{
		// The four own fields are nulled directly, without updateValue, before the superclass
		// clears its state.
		side = null;
		diagonal = null;
		inradius = null;
		circumradius = null;
		super.clear();
	}

	@Override
	protected Diagnostics evaluateCell(int cell, MathNode node)
	{
		// Diagnostics are tied to the cell and its tokens from the argument table.
		Diagnostics diag = new Diagnostics(cell, cellTable.getTokens(cell));
		Range range = new Range(node.getValue());
		
		// Composite nodes such as roots are only checked for positivity and skip the numeric range
		// checks below.
		if(CompositeExpression.isComposite(node))
		{
			if(!ExprUtils.isPositive(node))
				diag.add(new Diagnostic(Diagnostic.Severity.Error, Localizer.translate("Niepoprawna wartość")));
			return diag;
		}
		
		// A value that overflows is rejected before any bound is applied.
		if(MathUtils.isOverflow(range.getValue()))
		{
			diag.add(new Diagnostic(Diagnostic.Severity.Error, Localizer.translate("Niepoprawna wartość")));
			return diag;
		}
		
		// For a zero or negative value, an explicit lower bound of 0 is set, so validateRange
		// receives that bound. Positive values keep whatever bounds Range built from the value.
		if(range.getValue() <= 0)
		{
			range.setLowerBound(0);
			range.setLowerSet(true);
		}
		validateRange(diag, range.getLowerBound(), range.isLowerSet(), range.getUpperBound(), range.isUpperSet());
		return diag;
	}

	@Override
	public ArrayList getFlaggedList()
	{
		// Two titled groups of six lines each, in display order. The first gives each measure from
		// side plus circumradius from inradius. The second gives side from each other measure plus
		// inradius from circumradius.
		ArrayList list = new ArrayList();
		LineList items = new LineList();
		items.setTitle(Localizer.translate("Wzory podstawowe"));
		items.append(new MathLine(formulas.areaFromSide()));
		items.append(new MathLine(formulas.perimeterFromSide()));
		items.append(new MathLine(formulas.diagonalFromSide()));
		items.append(new MathLine(formulas.inradiusFromSide()));
		items.append(new MathLine(formulas.circumradiusFromSide()));
		items.append(new MathLine(formulas.circumradiusFromInradius()));
		list.add(items);

		items = new LineList();
		items.setTitle(Localizer.translate("Wzory uzupełniające"));
		items.append(new MathLine(formulas.sideFromArea()));
		items.append(new MathLine(formulas.sideFromPerimeter()));
		items.append(new MathLine(formulas.sideFromDiagonal()));
		items.append(new MathLine(formulas.sideFromInradius()));
		items.append(new MathLine(formulas.sideFromCircumradius()));
		items.append(new MathLine(formulas.inradiusFromCircumradius()));
		list.add(items);
		return list;
	}

	/**
	 * Every compute method follows this pattern. It returns silently when its source is null;
	 * otherwise it opens the log for the target cell, logs the general formula and runs
	 * calculateInputs for the source cell. It then logs the substituted formula, builds the
	 * result, logs it and closes the log. Here area = side² · 1/4 · areaTerm(); side 2 gives 4·1/4
	 * = 1 times areaTerm.
	 */
	public void computeArea()
	{
		if(side == null) return;
		
		int cell = Measure.Area.ordinal();
		beginCalculation(cell);
		getCalculations(cell).addItem(new MathLine(formulas.areaFromSide()));
		calculateInputs(cell, new int[] {Measure.Side.ordinal()});
		getCalculations(cell).addItem(new MathLine(formulas.areaFromSide(side)));
		
		outputValue = CompositeExpression.multiply(CompositeExpression.multiply(CompositeExpression.power(side, new Fraction(2)), new FractionExpression(1, 4)), 
			areaTerm());
		
		getCalculations(cell).addItem(new MathLine(formulas.formulaFor(cell, outputValue)));
		endCalculation(cell);
	}

	public void computeCircumradiusFromInradius()
	{
		if(inradius == null) return;
		
		int cell = Measure.Circumradius.ordinal();
		beginCalculation(cell);
		getCalculations(cell).addItem(new MathLine(formulas.circumradiusFromInradius()));
		calculateInputs(cell, new int[] {Measure.Inradius.ordinal()});
		getCalculations(cell).addItem(new MathLine(formulas.circumradiusFromInradius(inradius)));
		
		// circumradius = inradius · (node − 1), with the node from MathUtils.createSquareRoot(5,
		// 1). computeInradiusFromCircumradius uses the same node with +1 and a factor 1/4.
		circumradius = CompositeExpression.multiply(inradius, CompositeExpression.add(MathUtils.createSquareRoot(5, 1), new FractionExpression(-1)));
		
		getCalculations(cell).addItem(new MathLine(formulas.formulaFor(cell, circumradius)));
		endCalculation(cell);
	}

	@Override
	public void setCenter(MathNode node)
	{
		// Area is stored by the superclass in outputValue, which is read back here for
		// updateValue.
		MathNode old = outputValue;
		super.setCenter(node);
		updateValue(Measure.Area.ordinal(), outputValue, old);
	}

	public void computeCircumradiusFromSide()
	{
		if(side == null) return;
		
		int cell = Measure.Circumradius.ordinal();
		beginCalculation(cell);
		getCalculations(cell).addItem(new MathLine(formulas.circumradiusFromSide()));
		calculateInputs(cell, new int[] {Measure.Side.ordinal()});
		getCalculations(cell).addItem(new MathLine(formulas.circumradiusFromSide(side)));
		
		// circumradius = side · 1/10 · circumTerm().
		circumradius = CompositeExpression.multiply(CompositeExpression.multiply(side, new FractionExpression(1, 10)), circumTerm());
		
		getCalculations(cell).addItem(new MathLine(formulas.formulaFor(cell, circumradius)));
		endCalculation(cell);
	}

	public void computeDiagonal()
	{
		if(side == null) return;
		
		int cell = Measure.Diagonal.ordinal();
		beginCalculation(cell);
		getCalculations(cell).addItem(new MathLine(formulas.diagonalFromSide()));
		calculateInputs(cell, new int[] {Measure.Side.ordinal()});
		getCalculations(cell).addItem(new MathLine(formulas.diagonalFromSide(side)));
		
		// diagonal = side · 1/2 · (node + 1). computeSideFromDiagonal applies the same 1/2 with
		// (node − 1) to go back.
		diagonal = CompositeExpression.multiply(CompositeExpression.multiply(side, new FractionExpression(1, 2)), 
			CompositeExpression.add(MathUtils.createSquareRoot(5, 1), new FractionExpression(1)));
		
		getCalculations(cell).addItem(new MathLine(formulas.formulaFor(cell, diagonal)));
		endCalculation(cell);
	}

	public void computeInradiusFromCircumradius()
	{
		if(circumradius == null) return;
		
		int cell = Measure.Inradius.ordinal();
		beginCalculation(cell);
		getCalculations(cell).addItem(new MathLine(formulas.inradiusFromCircumradius()));
		calculateInputs(cell, new int[] {Measure.Circumradius.ordinal()});
		getCalculations(cell).addItem(new MathLine(formulas.inradiusFromCircumradius(circumradius)));
		
		// inradius = circumradius · 1/4 · (node + 1), the reverse direction of
		// computeCircumradiusFromInradius.
		inradius = CompositeExpression.multiply(CompositeExpression.multiply(circumradius, new FractionExpression(1, 4)), 
			CompositeExpression.add(MathUtils.createSquareRoot(5, 1), new FractionExpression(1)));
		
		getCalculations(cell).addItem(new MathLine(formulas.formulaFor(cell, inradius)));
		endCalculation(cell);
	}

	public void computeInradiusFromSide()
	{
		if(side == null) return;
		
		int cell = Measure.Inradius.ordinal();
		beginCalculation(cell);
		getCalculations(cell).addItem(new MathLine(formulas.inradiusFromSide()));
		calculateInputs(cell, new int[] {Measure.Side.ordinal()});
		getCalculations(cell).addItem(new MathLine(formulas.inradiusFromSide(side)));
		
		// Uses the same areaTerm as computeArea, so area = (5/2) · side · inradius. For example,
		// side 2 gives area = areaTerm and inradius = areaTerm/5.
		inradius = CompositeExpression.multiply(CompositeExpression.multiply(side, new FractionExpression(1, 10)), areaTerm());
		
		getCalculations(cell).addItem(new MathLine(formulas.formulaFor(cell, inradius)));
		endCalculation(cell);
	}

	public void computePerimeter()
	{
		if(side == null) return;
		
		int cell = Measure.Perimeter.ordinal();
		beginCalculation(cell);
		getCalculations(cell).addItem(new MathLine(formulas.perimeterFromSide()));
		calculateInputs(cell, new int[] {Measure.Side.ordinal()});
		getCalculations(cell).addItem(new MathLine(formulas.perimeterFromSide(side)));
		
		// perimeter = side · 5; side 3 gives 15.
		inputValue = CompositeExpression.multiply(side, new FractionExpression(5));
		
		getCalculations(cell).addItem(new MathLine(formulas.formulaFor(cell, inputValue)));
		endCalculation(cell);
	}

	public void computeSide()
	{
		if(outputValue == null) return;
		
		int cell = Measure.Side.ordinal();
		beginCalculation(cell);
		getCalculations(cell).addItem(new MathLine(formulas.sideFromArea()));
		calculateInputs(cell, new int[] {Measure.Area.ordinal()});
		getCalculations(cell).addItem(new MathLine(formulas.sideFromArea(outputValue)));
		
		// side = (4 · area / areaTerm())^(1/2), the inverse of computeArea; an area equal to
		// areaTerm gives 4^(1/2) = 2. The division is built from its left operand and operator,
		// then the right operand is attached and reset() is called before the power is taken.
		CompositeExpression expr = new CompositeExpression(CompositeExpression.multiply(outputValue, new FractionExpression(4)), CompositeExpression.Operator.Division);
		expr.setRightOperand(areaTerm());
		expr.reset();
		side = CompositeExpression.power(expr, new Fraction(1, 2));
		
		getCalculations(cell).addItem(new MathLine(formulas.formulaFor(cell, side)));
		endCalculation(cell);
	}

	public void computeSideFromCircumradius()
	{
		if(circumradius == null) return;
		
		int cell = Measure.Side.ordinal();
		beginCalculation(cell);
		getCalculations(cell).addItem(new MathLine(formulas.sideFromCircumradius()));
		calculateInputs(cell, new int[] {Measure.Circumradius.ordinal()});
		getCalculations(cell).addItem(new MathLine(formulas.sideFromCircumradius(circumradius)));
		
		// side = circumradius · 1/2 · sideTerm().
		side = CompositeExpression.multiply(CompositeExpression.multiply(circumradius, new FractionExpression(1, 2)), sideTerm());
		
		getCalculations(cell).addItem(new MathLine(formulas.formulaFor(cell, side)));
		endCalculation(cell);
	}

	public void computeSideFromDiagonal()
	{
		if(diagonal == null) return;
		
		int cell = Measure.Side.ordinal();
		beginCalculation(cell);
		getCalculations(cell).addItem(new MathLine(formulas.sideFromDiagonal()));
		calculateInputs(cell, new int[] {Measure.Diagonal.ordinal()});
		getCalculations(cell).addItem(new MathLine(formulas.sideFromDiagonal(diagonal)));
		
		// side = diagonal · 1/2 · (node − 1).
		side = CompositeExpression.multiply(CompositeExpression.multiply(diagonal, new FractionExpression(1, 2)), 
			CompositeExpression.add(MathUtils.createSquareRoot(5, 1), new FractionExpression(-1)));
		
		getCalculations(cell).addItem(new MathLine(formulas.formulaFor(cell, side)));
		endCalculation(cell);
	}

	@Override
	public void resetSheets()
	{
		// Only derived cells listed in outputIds are blanked, through setCell so no updateValue
		// runs, and entered inputs keep their values.
		for(Object object : outputIds)
			setCell((Integer) object, null);
		super.resetSheets();
	}
	
	public void computeSideFromInradius()
	{
		if(inradius == null) return;
		
		int cell = Measure.Side.ordinal();
		beginCalculation(cell);
		getCalculations(cell).addItem(new MathLine(formulas.sideFromInradius()));
		calculateInputs(cell, new int[] {Measure.Inradius.ordinal()});
		getCalculations(cell).addItem(new MathLine(formulas.sideFromInradius(inradius)));
		
		// inradiusTerm already carries the outer factor 2, so no extra scalar is applied here.
		side = CompositeExpression.multiply(inradius, inradiusTerm());
		
		getCalculations(cell).addItem(new MathLine(formulas.formulaFor(cell, side)));
		endCalculation(cell);
	}

	@Override
	public String getTitle()
	{
		return localizedTitle();
	}

	public void computeSideFromPerimeter()
	{
		if(inputValue == null) return;
		
		int cell = Measure.Side.ordinal();
		beginCalculation(cell);
		getCalculations(cell).addItem(new MathLine(formulas.sideFromPerimeter()));
		calculateInputs(cell, new int[] {Measure.Perimeter.ordinal()});
		getCalculations(cell).addItem(new MathLine(formulas.sideFromPerimeter(inputValue)));
		
		// side = perimeter · 1/5, the inverse of computePerimeter; perimeter 10 gives side 2.
		side = CompositeExpression.multiply(inputValue, new FractionExpression(1, 5));
		
		getCalculations(cell).addItem(new MathLine(formulas.formulaFor(cell, side)));
		endCalculation(cell);
	}
	
	public MathNode getCircumradius()
	{
		return circumradius;
	}

	@Override
	public MathNode getCellValue(int cell)
	{
		// Mirrors the mapping in setCell, reading area and perimeter through the inherited
		// getters.
		Measure sheet = Measure.values()[cell];
		switch(sheet)
		{
		case Area:
			return getOutputValue();
		case Side:
			return getSide();
		case Circumradius:
			return getCircumradius();
		case Perimeter:
			return getInputValue();
		case Diagonal:
			return getDiagonal();
		case Inradius:
			return getInradius();
		}
		return null;
	}

	public MathNode getDiagonal()
	{
		return diagonal;
	}
	
	/**
	 * Uses the default localized labels from PentagonFormulas for the cell names.
	 */
	public PentagonFigure(ArgumentTable cellTable)
	{
		this(cellTable, PentagonFormulas.localizedLabels());
	}
	
	/**
	 * The table and label map are stored on the inherited fields, and formulas is built from the
	 * same pair, so the formula lines use the same labels as the cells.
	 */
	public PentagonFigure(ArgumentTable cellTable, LinkedHashMap names)
	{
		this.cellTable = cellTable;
		this.names = names;
		formulas = new PentagonFormulas(cellTable, names);
	}
}
