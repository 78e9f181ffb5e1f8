/*
 * Solves a regular twelve-sided polygon. From whichever of side, perimeter, area, longest
 * diagonal, span, inradius and circumradius are entered, it derives the others as exact symbolic
 * expressions and records each derivation as display steps. evaluate validates a cell and routes
 * it to a setter, which reports the old and new values through updateValue. recalculate then calls
 * canDerive repeatedly; canDerive both chooses a source property and runs the matching derive
 * method. Area and perimeter live in the inherited outputValue and inputValue fields, and the
 * other five values live in fields declared here.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import i18n.Messages;
import java.util.ArrayList;
import java.util.Iterator;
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

public class DodecagonFigure extends AbstractFormula {
	/**
	 * Side length a. It is set by setSide or by the deriveSideFrom methods, and it is the source
	 * for every derive method named ...FromSide.
	 */
	private MathNode side;
	private MathNode diagonal;
	/**
	 * Inradius ri, the distance from the centre to a side; ri is half the span (see
	 * deriveInradiusFromSpan).
	 */
	private MathNode inradius;
	/**
	 * Circumradius rc, the distance from the centre to a vertex; rc is half the diagonal (see
	 * deriveCircumradiusFromDiagonal).
	 */
	private MathNode circumradius;
	/**
	 * Span: twice the inradius, which equals a(2 + √3) for side a.
	 */
	private MathNode span;
	
	/**
	 * Builds the displayed formula lines. The ...Default methods give the generic formula, the
	 * value-taking methods substitute a node into it, and result formats the final line for a
	 * cell.
	 */
	private EquilateralTriangleFormulas builder;
	
	@Override
	public String getTitle()
	{
		return defaultTitle();
	}
	
	public static String defaultTitle()
	{
		// The Polish text is the translation key passed to Messages.translate.
		return Messages.translate("Dwunastokąt foremny");
	}

	public DodecagonFigure()
	{
		// Chains through the table constructor, which then adds the default labels.
		this(EquilateralTriangleFormulas.createDefinitions());		
	}

	public DodecagonFigure(ArgumentTable cellTable)
	{
		this(cellTable, EquilateralTriangleFormulas.createLabels());
	}
	
	public DodecagonFigure(ArgumentTable cellTable, LinkedHashMap names)
	{
		super();
		
		this.cellTable = cellTable;
		this.names = names;
		
		// Created after cellTable and names are assigned, so the builder receives the same table
		// and label map as this figure.
		builder = new EquilateralTriangleFormulas(cellTable, names);
	}		
		
	/**
	 * Performs at most one derivation and reports whether it ran one. It returns false at once
	 * when prop is already known. Otherwise it tests the sources in a fixed priority and calls the
	 * derive method for the first one found. For example, with inradius and area both known, Side
	 * comes from inradius because Inradius is tested before Area. Lookups use ordinals, so
	 * knownProperties holds boxed Integer ordinals.
	 */
	private boolean canDerive(FigureProperty prop, ArrayList knownProperties)
	{
		if (knownProperties.contains(prop.ordinal()))
			return false;

		switch (prop)
		{
			// Six possible sources are checked in this order, and only the first known one is
			// used.
			case Side:
				if (knownProperties.contains(FigureProperty.Perimeter.ordinal()))
				{
					deriveSideFromPerimeter();
					return true;
				}
				else
				if (knownProperties.contains(FigureProperty.Span.ordinal()))
				{
					deriveSideFromSpan();
					return true;
				}
				else
				if (knownProperties.contains(FigureProperty.Diagonal.ordinal()))
				{
					deriveSideFromDiagonal();
					return true;
				}
				else
				if (knownProperties.contains(FigureProperty.Inradius.ordinal()))
				{
					deriveSideFromInradius();
					return true;
				}
				else
				if (knownProperties.contains(FigureProperty.Circumradius.ordinal()))
				{
					deriveSideFromCircumradius();
					return true;
				}
				else
				if (knownProperties.contains(FigureProperty.Area.ordinal()))
				{
					deriveSideFromArea();
					return true;
				}
				// No known source was found for this property, so control falls through to return
				// false.
				break;

			// Perimeter has only one source, the side, so it waits until the side is known.
			case Perimeter:
				if (knownProperties.contains(FigureProperty.Side.ordinal()))
				{
					derivePerimeterFromSide();
					return true;
				}
				break;

			case Area:
				if (knownProperties.contains(FigureProperty.Inradius.ordinal()))
				{
					deriveAreaFromInradius();
					return true;
				}
				else
				if (knownProperties.contains(FigureProperty.Circumradius.ordinal()))
				{
					deriveAreaFromCircumradius();
					return true;
				}
				else
				if (knownProperties.contains(FigureProperty.Side.ordinal()))
				{
					deriveAreaFromSide();
					return true;
				}
				break;

			case Diagonal:
				if (knownProperties.contains(FigureProperty.Circumradius.ordinal()))
				{
					deriveDiagonalFromCircumradius();
					return true;
				}
				else
				if (knownProperties.contains(FigureProperty.Side.ordinal()))
				{
					deriveDiagonalFromSide();
					return true;
				}
				break;

			case Span:
				if (knownProperties.contains(FigureProperty.Inradius.ordinal()))
				{
					deriveSpanFromInradius();
					return true;
				}
				else
				if (knownProperties.contains(FigureProperty.Side.ordinal()))
				{
					deriveSpanFromSide();
					return true;
				}
				break;

			case Inradius:
				if (knownProperties.contains(FigureProperty.Span.ordinal()))
				{
					deriveInradiusFromSpan();
					return true;
				}
				else
				if (knownProperties.contains(FigureProperty.Side.ordinal()))
				{
					deriveInradiusFromSide();
					return true;
				}
				else
				if (knownProperties.contains(FigureProperty.Area.ordinal()))
				{
					deriveInradiusFromArea();
					return true;
				}
				break;

			case Circumradius:
				if (knownProperties.contains(FigureProperty.Diagonal.ordinal()))
				{
					deriveCircumradiusFromDiagonal();
					return true;
				}
				else
				if (knownProperties.contains(FigureProperty.Side.ordinal()))
				{
					deriveCircumradiusFromSide();
					return true;
				}
				else
				if (knownProperties.contains(FigureProperty.Area.ordinal()))
				{
					deriveCircumradiusFromArea();
					return true;
				}
				break;
		}

		return false;
	}

	@Override
	protected void recalculate()
	{
		onInit();

		// Chain calculations. Calculate for all known properties
		boolean changed;

		// The working set of known properties is the user inputs plus the outputs already marked.
		// Cloning keeps the additions made below out of inputIds and outputIds.
		ArrayList knownProperties = (ArrayList)this.inputIds.clone();
		knownProperties.addAll((ArrayList)this.outputIds.clone());

		// Fixed-point loop. Each pass tries all seven properties in the order below, and
		// knownProperties is refreshed only at the end of the pass. A value derived in one pass
		// can therefore serve as a source only in the next pass. Example with only the perimeter
		// given: pass one derives the side; pass two derives area, diagonal, span, inradius and
		// circumradius from the side. The loop ends after a pass in which canDerive returned false
		// for all seven properties.
		do
		{
			changed = false;

			FigureProperty prop = FigureProperty.Side;
			if (canDerive(prop, knownProperties))
			{
				markOutput(prop.ordinal());
				changed = true;
			}

			 prop = FigureProperty.Area;
			if (canDerive(prop, knownProperties))
			{
				markOutput(prop.ordinal());
				changed = true;
			}

			prop = FigureProperty.Perimeter;
			if (canDerive(prop, knownProperties))
			{
				markOutput(prop.ordinal());
				changed = true;
			}

			prop = FigureProperty.Diagonal;
			if (canDerive(prop, knownProperties))
			{
				markOutput(prop.ordinal());
				changed = true;
			}

			prop = FigureProperty.Span;
			if (canDerive(prop, knownProperties))
			{
				markOutput(prop.ordinal());
				changed = true;
			}

			prop = FigureProperty.Inradius;
			if (canDerive(prop, knownProperties))
			{
				markOutput(prop.ordinal());
				changed = true;
			}

			prop = FigureProperty.Circumradius;
			if (canDerive(prop, knownProperties))
			{
				markOutput(prop.ordinal());
				changed = true;
			}

			// Picks up the ids marked during this pass. Earlier ids may be appended again, but
			// this list is only queried with contains, so the duplicates do no harm.
			knownProperties.addAll((ArrayList)this.outputIds.clone());
		}
		while (changed);
	}

	@Override
	protected boolean isValidLink(MathNode node)
	{
		// Null is the only invalid link. evaluate therefore validates every non-null node and
		// passes null straight to the setter.
		return node != null;
	}

	@Override
	public Diagnostics evaluate(int cellId, MathNode node)
	{
		// cellId is treated as a FigureProperty ordinal. An id outside the range of values()
		// throws ArrayIndexOutOfBoundsException.
		FigureProperty prop = FigureProperty.values()[cellId];

		if (isValidLink(node))
		{
			refreshCell(cellId);
			
			// Validation runs before the value is stored. If there are errors, the stored value
			// stays unchanged and the diagnostics are returned. Otherwise the method returns null
			// after the setter runs.
			Diagnostics diagnostics = processCell(cellId, node);
			if (diagnostics.hasErrors())
				return diagnostics;
		}

		switch (prop)
		{
			case Side:
				setSide(node);
				return null;

			case Area:
				// Area is stored through the inherited setCenter override below, which keeps it in
				// outputValue.
				setCenter(node);
				return null;

			case Perimeter:
				// Perimeter is stored through the inherited setOrigin override below, which keeps
				// it in inputValue.
				setOrigin(node);
				return null;

			case Diagonal:
				setDiagonal(node);
				return null;

			case Span:
				setSpan(node);
				return null;

			case Inradius:
				setInradius(node);
				return null;

			case Circumradius:
				setCircumradius(node);
				return null;

			default:
				return null;
		}
	}

	@Override
	protected Diagnostics evaluateCell(int cellId, MathNode node)
	{
		Diagnostics diagnostics = new Diagnostics(cellId, cellTable.getTokens(cellId));

		Range range = new Range(node.getValue());

		// Symbolic expressions get only the positivity check; the overflow and range checks below
		// apply to plain values only.
		if (CompositeExpression.isExpression(node))
		{
			if (!ExprUtils.isPositive(node))
				diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawna wartość")));

			return diagnostics;
		}

		// Overflowed values are rejected before any range logic, with the same message used for a
		// non-positive expression.
		if (MathUtils.isOverflow(range.getValue()))
		{
			diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawna wartość")));
			return diagnostics;
		}

		// A value of zero or less gets a lower bound of 0, flagged as set, before the bounds are
		// passed to validateRange.
		if (range.getValue() <= 0)
		{
			range.setLowerBound(0);
			range.setLowerSet(true);
		}

		// validate ranges
		validateRange(
			diagnostics,
			range.getLowerBound(),
			range.isLowerSet(),
			range.getUpperBound(),
			range.isUpperSet());

		return diagnostics;
	}

	@Override
	public void setCell(int cellId, MathNode node)
	{
		// Assigns the field directly without calling updateValue, so no change is reported.
		// resetSheets relies on this to null out derived cells.
		FigureProperty prop = FigureProperty.values()[cellId];

		switch (prop)
		{
			case Side:
				side = node;
				break;

			case Area:
				// Area maps to the inherited outputValue and Perimeter to inputValue, matching
				// evaluate and the derive methods.
				outputValue = node;
				break;

			case Perimeter:
				inputValue = node;
				break;

			case Diagonal:
				diagonal = node;
				break;

			case Span:
				span = node;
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
	public MathNode getCellValue(int cellId)
	{
		FigureProperty prop = FigureProperty.values()[cellId];

		switch (prop)
		{
			case Side:
				return getSide();

			case Area:
				// Area and perimeter are read back through the inherited accessors getPivot and
				// getStart.
				return getPivot();

			case Perimeter:
				return getStart();

			case Diagonal:
				return getDiagonal();

			case Span:
				return getSpan();

			case Inradius:
				return getInradius();

			case Circumradius:
				return getCircumradius();

			default:
				return null;
		}
	}

	@Override
	public void clear()
	{
		// Only the five fields declared in this class are nulled here, before super.clear() runs.
		side = null;
		diagonal = null;
		span = null;
		inradius = null;
		circumradius = null;

		super.clear();
	}

	@Override
	public ArrayList getFlaggedList()
	{
		// Returns two titled LineList groups of generic formulas, independent of the current cell
		// values. The basic group gives every other property from the side. The supplementary
		// group gives area from the radii, the side from each other property, and the radii from
		// area, diagonal and span.
		ArrayList list = new ArrayList();

		LineList lines = new LineList();
		lines.setTitle(Messages.translate("Wzory podstawowe"));
		lines.append(new MathLine(builder.areaFromSideOuterDefault()));
		lines.append(new MathLine(builder.perimeterFromSideDefault()));
		lines.append(new MathLine(builder.inradiusFromSideDefault()));
		lines.append(new MathLine(builder.circumradiusFromSideDefault()));
		lines.append(new MathLine(builder.spanFromSideDefault()));
		lines.append(new MathLine(builder.diagonalFromSideDefault()));
		list.add(lines);

		LineList lines2 = new LineList();
		lines2.setTitle(Messages.translate("Wzory uzupełniające"));
		lines2.append(new MathLine(builder.areaFromCircumradiusDefault()));
		lines2.append(new MathLine(builder.areaFromInradiusDefault(), 1));
		lines2.append(new MathLine(builder.sideFromAreaDefault()));
		lines2.append(new MathLine(builder.sideFromPerimeterDefault()));
		lines2.append(new MathLine(builder.sideFromDiagonalDefault()));
		lines2.append(new MathLine(builder.sideFromInradiusDefault()));
		lines2.append(new MathLine(builder.sideFromCircumradiusDefault()));
		lines2.append(new MathLine(builder.sideFromSpanDefault(), 1));
		lines2.append(new MathLine(builder.circumradiusFromAreaDefault()));
		lines2.append(new MathLine(builder.circumradiusFromDiagonalDefault(), 1));
		lines2.append(new MathLine(builder.inradiusFromAreaDefault()));
		lines2.append(new MathLine(builder.inradiusFromSpanDefault()));		
		list.add(lines2);

		return list;
	}

	@Override
	public void resetSheets()
	{
		// Only cells listed in outputIds are nulled through setCell; user-entered input cells are
		// left as they are before the inherited reset.
		Iterator iterator = outputIds.iterator();
		while (iterator.hasNext())
		setCell(((Integer)iterator.next()).intValue(), null);

		super.resetSheets();
	}

	@Override
	public boolean allowsConstants()
	{
		return true;
	}

	public void setCircumradius(MathNode circumradius)
	{
		// The previous node is captured before the assignment, so updateValue receives both the
		// new and the old value for this cell. The other setters below follow the same pattern.
		MathNode old = this.circumradius;
		this.circumradius = circumradius;

		updateValue(FigureProperty.Circumradius.ordinal(), this.circumradius, old);
	}

	public void setDiagonal(MathNode diagonal)
	{
		MathNode old = this.diagonal;
		this.diagonal = diagonal;

		updateValue(FigureProperty.Diagonal.ordinal(), this.diagonal, old);
	}

	public void setInradius(MathNode inradius)
	{
		MathNode old = this.inradius;
		this.inradius = inradius;

		updateValue(FigureProperty.Inradius.ordinal(), this.inradius, old);
	}

	public void setSide(MathNode side)
	{
		MathNode old = this.side;
		this.side = side;

		updateValue(FigureProperty.Side.ordinal(), this.side, old);
	}
	
	public void setSpan(MathNode span)
	{
		MathNode old = this.span;
		this.span = span;

		updateValue(FigureProperty.Span.ordinal(), this.span, old);
	}

	@Override
	public void setOrigin(MathNode origin)
	{
		// inputValue is read before super.setOrigin runs, so updateValue gets the previous
		// perimeter, and the new one is whatever super.setOrigin left in inputValue.
		MathNode old = this.inputValue;
		super.setOrigin(origin);

		updateValue(FigureProperty.Perimeter.ordinal(), this.inputValue, old);
	}

	@Override
	public void setCenter(MathNode outputValue)
	{
		// Same pattern as setOrigin, but for area in outputValue.
		MathNode old = this.outputValue;
		super.setCenter(outputValue);

		updateValue(FigureProperty.Area.ordinal(), this.outputValue, old);
	}

	public MathNode getCircumradius()
	{
		return circumradius;
	}
	
	public MathNode getDiagonal()
	{
		return diagonal;
	}
	
	public MathNode getInradius()
	{
		return inradius;
	}

	public MathNode getSide()
	{
		return side;
	}

	public MathNode getSpan()
	{
		return span;
	}

	/**
	 * All derive methods follow this template. If the source is null, nothing happens. Otherwise
	 * the method opens a calculation for the target cell, logs the generic formula, and lets
	 * calculateInputs add steps for the source cells. It then logs the formula with the value
	 * substituted, computes the exact expression, logs the result and closes the calculation.
	 */
	public void derivePerimeterFromSide()
	{
		if (side != null)
		{
			// p = 12a
			int outputId = FigureProperty.Perimeter.ordinal();
			beginCalculation(outputId);

			getSteps(outputId).addItem(new MathLine(builder.perimeterFromSideDefault()));
			calculateInputs(outputId, new int[] { FigureProperty.Side.ordinal() });

			getSteps(outputId).addItem(new MathLine(builder.perimeterFromSide(side)));
			// Perimeter is written into inputValue, the field that setCell maps Perimeter to.
			// Example: a = 3 gives p = 36.
			inputValue = CompositeExpression.multiply(side, new FractionExpression(12L));
			getSteps(outputId).addItem(new MathLine(builder.result(outputId, inputValue)));

			endCalculation(outputId);
		}
	}
		
	public void deriveSideFromPerimeter()
	{
		if (inputValue != null)
		{
			// a = p / 12
			int outputId = FigureProperty.Side.ordinal();
			beginCalculation(outputId);

			getSteps(outputId).addItem(new MathLine(builder.sideFromPerimeterDefault()));
			calculateInputs(outputId, new int[] { FigureProperty.Perimeter.ordinal() });

			getSteps(outputId).addItem(new MathLine(builder.sideFromPerimeter(inputValue)));
			// Uses the exact fraction 1/12. Example: p = 36 gives a = 3.
			side = CompositeExpression.multiply(inputValue, new FractionExpression(1L, 12L));
			getSteps(outputId).addItem(new MathLine(builder.result(outputId, side)));

			endCalculation(outputId);
		}
	}
	
	public void deriveAreaFromSide()
	{
		if (side != null)
		{
			// s = 3 * a^2 * (2 + sqrt(3))
			int outputId = FigureProperty.Area.ordinal();
			beginCalculation(outputId);

			getSteps(outputId).addItem(new MathLine(builder.areaFromSideOuterDefault()));
			calculateInputs(outputId, new int[] { FigureProperty.Side.ordinal() });

			getSteps(outputId).addItem(new MathLine(builder.areaFromSideOuter(side)));
			MathNode s1 = CompositeExpression.power(side, new Fraction(2L));
			MathNode s2 = new FractionExpression(3L);
			MathNode s3 = CompositeExpression.add(new FractionExpression(2L), MathUtils.createSquareRoot(3L, 1L));
			// Example: a = 2 gives 4 · 3 · (2 + √3) = 12(2 + √3) ≈ 44.78.
			outputValue = CompositeExpression.product(s1, s2, s3);
			getSteps(outputId).addItem(new MathLine(builder.result(outputId, outputValue)));

			endCalculation(outputId);
		}
	}

	public void deriveAreaFromInradius()
	{
		if (inradius != null)
		{
			// s = 12 * ri^2 * (2 - sqrt(3))
			int outputId = FigureProperty.Area.ordinal();
			beginCalculation(outputId);

			getSteps(outputId).addItem(new MathLine(builder.areaFromInradiusDefault()));
			calculateInputs(outputId, new int[] { FigureProperty.Inradius.ordinal() });

			getSteps(outputId).addItem(new MathLine(builder.areaFromInradius(inradius)));
			MathNode s1 = CompositeExpression.power(inradius, new Fraction(2L));
			MathNode s2 = new FractionExpression(12L);
			MathNode s3 = CompositeExpression.add(new FractionExpression(2L), CompositeExpression.negate(MathUtils.createSquareRoot(3L, 1L)));
			// Example: ri = 1 gives 12(2 − √3) ≈ 3.215.
			outputValue = CompositeExpression.product(s1, s2, s3);
			getSteps(outputId).addItem(new MathLine(builder.result(outputId, outputValue)));

			endCalculation(outputId);
		}
	}

	public void deriveAreaFromCircumradius()
	{
		if (circumradius != null)
		{
			// s = 3 * rc^2
			int outputId = FigureProperty.Area.ordinal();
			beginCalculation(outputId);

			getSteps(outputId).addItem(new MathLine(builder.areaFromCircumradiusDefault()));
			calculateInputs(outputId, new int[] { FigureProperty.Circumradius.ordinal() });

			getSteps(outputId).addItem(new MathLine(builder.areaFromCircumradius(circumradius)));
			MathNode s1 = CompositeExpression.power(circumradius, new Fraction(2L));
			// Example: rc = 2 gives 3 · 4 = 12.
			MathNode s2 = CompositeExpression.multiply(s1, new FractionExpression(3L));
			outputValue = s2;
			getSteps(outputId).addItem(new MathLine(builder.result(outputId, outputValue)));

			endCalculation(outputId);
		}
	}

	public void deriveSideFromInradius()
	{
		if (inradius != null)
		{
			// a = ri * 2 * (2 - sqrt(3))
			int outputId = FigureProperty.Side.ordinal();
			beginCalculation(outputId);

			getSteps(outputId).addItem(new MathLine(builder.sideFromInradiusDefault()));
			calculateInputs(outputId, new int[] { FigureProperty.Inradius.ordinal() });

			getSteps(outputId).addItem(new MathLine(builder.sideFromInradius(inradius)));
			MathNode s1 = inradius;
			MathNode s2 = new FractionExpression(2L);
			MathNode s3 = CompositeExpression.add(
				new FractionExpression(2L),
				CompositeExpression.negate(MathUtils.createSquareRoot(3L, 1L)));

			// Computes a = 2·ri·tan 15°, with tan 15° = 2 − √3. Example: ri = 1 gives a ≈ 0.536.
			side = CompositeExpression.product(s1, s2, s3);
			getSteps(outputId).addItem(new MathLine(builder.result(outputId, side)));

			endCalculation(outputId);
		}
	}
	
	public void deriveSideFromSpan()
	{
		if (span != null)
		{
			// a = span * (2 - sqrt(3))
			int outputId = FigureProperty.Side.ordinal();
			beginCalculation(outputId);

			getSteps(outputId).addItem(new MathLine(builder.sideFromSpanDefault()));
			calculateInputs(outputId, new int[] { FigureProperty.Span.ordinal() });

			getSteps(outputId).addItem(new MathLine(builder.sideFromSpan(span)));
			MathNode s1 = span;
			MathNode s2 = CompositeExpression.add(
				new FractionExpression(2L),
				CompositeExpression.negate(MathUtils.createSquareRoot(3L, 1L)));
			// Because the span is twice the inradius, this matches deriveSideFromInradius with ri
			// = span/2. Example: span = 2 gives a ≈ 0.536.
			side = CompositeExpression.multiply(s1, s2);
			getSteps(outputId).addItem(new MathLine(builder.result(outputId, side)));

			endCalculation(outputId);
		}
	}
	
	public void deriveSideFromCircumradius()
	{
		if (circumradius != null)
		{
			// a = rc * (sqrt(6) - sqrt(2)) * 1/2
			int outputId = FigureProperty.Side.ordinal();
			beginCalculation(outputId);

			getSteps(outputId).addItem(new MathLine(builder.sideFromCircumradiusDefault()));
			calculateInputs(outputId, new int[] { FigureProperty.Circumradius.ordinal() });

			getSteps(outputId).addItem(new MathLine(builder.sideFromCircumradius(circumradius)));
			MathNode s1 = circumradius;
			MathNode s2 = CompositeExpression.add(MathUtils.createSquareRoot(6L, 1L), CompositeExpression.negate(MathUtils.createSquareRoot(2L, 1L)));
			MathNode s3 = new FractionExpression(1L, 2L);
			// Example: rc = 2 gives a = √6 − √2 ≈ 1.035.
			side = CompositeExpression.product(s1, s2, s3);
			getSteps(outputId).addItem(new MathLine(builder.result(outputId, side)));

			endCalculation(outputId);
		}
	}
	
	public void deriveSideFromArea()
	{
		if (outputValue != null)
		{
			// a = (s * (2 - sqrt(3)) / 3)^(1/2)
			int outputId = FigureProperty.Side.ordinal();
			beginCalculation(outputId);

			getSteps(outputId).addItem(new MathLine(builder.sideFromAreaDefault()));			
			calculateInputs(outputId, new int[] { FigureProperty.Area.ordinal() });

			getSteps(outputId).addItem(new MathLine(builder.sideFromArea(outputValue)));
			MathNode s3 = CompositeExpression.add(
				new FractionExpression(2L),
				CompositeExpression.negate(MathUtils.createSquareRoot(3L, 1L)));
			MathNode s2 = CompositeExpression.product(outputValue, s3, new FractionExpression(1L, 3L));
			// Takes the square root as the power 1/2. This inverts s = 3a²(2 + √3), using 1/(2 +
			// √3) = 2 − √3. Example: s = 12(2 + √3) gives √(12/3) = 2.
			side = CompositeExpression.power(s2, new Fraction(1L, 2L));
			getSteps(outputId).addItem(new MathLine(builder.result(outputId, side)));

			endCalculation(outputId);
		}
	}

	public void deriveSideFromDiagonal()
	{
		if (diagonal != null)
		{
			// a = d * (sqrt(6) - sqrt(2)) * 1/4
			int outputId = FigureProperty.Side.ordinal();
			beginCalculation(outputId);

			getSteps(outputId).addItem(new MathLine(builder.sideFromDiagonalDefault()));
			calculateInputs(outputId, new int[] { FigureProperty.Diagonal.ordinal() });

			getSteps(outputId).addItem(new MathLine(builder.sideFromDiagonal(diagonal)));
			// Example: d = 4 gives a = √6 − √2 ≈ 1.035, the same side as for rc = 2, since d =
			// 2rc.
			side = CompositeExpression.product(
				diagonal,
				CompositeExpression.add(MathUtils.createSquareRoot(6L, 1L), CompositeExpression.negate(MathUtils.createSquareRoot(2L, 1L))),
				new FractionExpression(1L, 4L));
			getSteps(outputId).addItem(new MathLine(builder.result(outputId, side)));

			endCalculation(outputId);
		}
	}

	public void deriveSpanFromInradius()
	{
		if (inradius != null)
		{
			// span = 2 * ri
			int outputId = FigureProperty.Span.ordinal();
			beginCalculation(outputId);

			getSteps(outputId).addItem(new MathLine(builder.spanFromInradiusDefault()));
			calculateInputs(outputId, new int[] { FigureProperty.Inradius.ordinal() });

			getSteps(outputId).addItem(new MathLine(builder.spanFromInradius(inradius)));
			// Example: ri = 1 gives span = 2.
			span = CompositeExpression.multiply(inradius, new FractionExpression(2L));
			getSteps(outputId).addItem(new MathLine(builder.result(outputId, span)));

			endCalculation(outputId);
		}
	}

	public void deriveSpanFromSide()
	{
		if (side != null)
		{
			// span = a * (sqrt(3) + 2)
			int outputId = FigureProperty.Span.ordinal();
			beginCalculation(outputId);

			getSteps(outputId).addItem(new MathLine(builder.spanFromSideDefault()));
			calculateInputs(outputId, new int[] { FigureProperty.Side.ordinal() });

			getSteps(outputId).addItem(new MathLine(builder.spanFromSide(side)));
			// Example: a = 1 gives span = 2 + √3 ≈ 3.732, the inverse of deriveSideFromSpan.
			span = CompositeExpression.multiply(
				side,
				CompositeExpression.add(MathUtils.createSquareRoot(3L, 1L), new FractionExpression(2L)));
			getSteps(outputId).addItem(new MathLine(builder.result(outputId, span)));

			endCalculation(outputId);
		}
	}

	public void deriveDiagonalFromCircumradius()
	{
		if (circumradius != null)
		{
			// d = rc * 2
			int outputId = FigureProperty.Diagonal.ordinal();
			beginCalculation(outputId);

			getSteps(outputId).addItem(new MathLine(builder.diagonalFromCircumradiusDefault()));
			calculateInputs(outputId, new int[] { FigureProperty.Circumradius.ordinal() });

			getSteps(outputId).addItem(new MathLine(builder.diagonalFromCircumradius(circumradius)));
			// Example: rc = 2 gives d = 4.
			diagonal = CompositeExpression.multiply(circumradius, new FractionExpression(2L));

			getSteps(outputId).addItem(new MathLine(builder.result(outputId, diagonal)));

			endCalculation(outputId);
		}
	}

	public void deriveDiagonalFromSide()
	{
		if (side != null)
		{
			// d = a * (sqrt(6)+sqrt(2))
			int outputId = FigureProperty.Diagonal.ordinal();
			beginCalculation(outputId);

			getSteps(outputId).addItem(new MathLine(builder.diagonalFromSideDefault()));
			calculateInputs(outputId, new int[] { FigureProperty.Side.ordinal() });

			getSteps(outputId).addItem(new MathLine(builder.diagonalFromSide(side)));
			// Example: a = 1 gives d = √6 + √2 ≈ 3.864, twice the circumradius that
			// deriveCircumradiusFromSide gives for the same side.
			diagonal = CompositeExpression.multiply(
				side,
				CompositeExpression.add(
					MathUtils.createSquareRoot(6L, 1L),
					MathUtils.createSquareRoot(2L, 1L)));

			getSteps(outputId).addItem(new MathLine(builder.result(outputId, diagonal)));

			endCalculation(outputId);
		}
	}
	
	public void deriveInradiusFromSpan()
	{
		if (span != null)
		{
			// ri = 0.5*span
			int outputId = FigureProperty.Inradius.ordinal();
			beginCalculation(outputId);

			getSteps(outputId).addItem(new MathLine(builder.inradiusFromSpanDefault()));
			calculateInputs(outputId, new int[] { FigureProperty.Span.ordinal() });

			getSteps(outputId).addItem(new MathLine(builder.inradiusFromSpan(span)));
			// Example: span = 2 gives ri = 1.
			inradius = CompositeExpression.multiply(span, new FractionExpression(1L, 2L));
			getSteps(outputId).addItem(new MathLine(builder.result(outputId, inradius)));

			endCalculation(outputId);
		}
	}

	public void deriveInradiusFromArea()
	{
		if (outputValue != null)
		{
			// ri = s^(1/2) * ((sqrt(3)+2) * 1/12)^(1/2)
			int outputId = FigureProperty.Inradius.ordinal();
			beginCalculation(outputId);

			getSteps(outputId).addItem(new MathLine(builder.inradiusFromAreaDefault()));
			calculateInputs(outputId, new int[] { FigureProperty.Area.ordinal() });

			getSteps(outputId).addItem(new MathLine(builder.inradiusFromArea(outputValue)));
			MathNode s4 = CompositeExpression.add(MathUtils.createSquareRoot(3L, 1L), new FractionExpression(2L));
			MathNode s3 = CompositeExpression.multiply(s4, new FractionExpression(1L, 12L));
			MathNode s2 = CompositeExpression.power(s3, new Fraction(1L, 2L));
			MathNode s1 = CompositeExpression.power(outputValue, new Fraction(1L, 2L));
			// Built as two separate square roots. Example: s = 12(2 − √3) gives √(12(2 − √3)(2 +
			// √3)/12) = 1, undoing deriveAreaFromInradius.
			inradius = CompositeExpression.multiply(s1, s2);
			getSteps(outputId).addItem(new MathLine(builder.result(outputId, inradius)));

			endCalculation(outputId);
		}
	}

	public void deriveInradiusFromSide()
	{
		if (side != null)
		{
			// r = 0.5*a(sqrt(3)+2)
			int outputId = FigureProperty.Inradius.ordinal();
			beginCalculation(outputId);

			getSteps(outputId).addItem(new MathLine(builder.inradiusFromSideDefault()));
			calculateInputs(outputId, new int[] { FigureProperty.Side.ordinal() });
			
			getSteps(outputId).addItem(new MathLine(builder.inradiusFromSide(side)));
			MathNode s3 = side;
			MathNode s2 = new FractionExpression(1L, 2L);
			MathNode s1 = CompositeExpression.add(
				MathUtils.createSquareRoot(3L, 1L),
				new FractionExpression(2L));

			// Example: a = 2 gives ri = 2 + √3 ≈ 3.732.
			inradius = CompositeExpression.product(s3, s2, s1);
			getSteps(outputId).addItem(new MathLine(builder.result(outputId, inradius)));

			endCalculation(outputId);
		}
	}

	public void deriveCircumradiusFromDiagonal()
	{
		if (diagonal != null)
		{
			// rc = d * 1/2
			int outputId = FigureProperty.Circumradius.ordinal();
			beginCalculation(outputId);

			getSteps(outputId).addItem(new MathLine(builder.circumradiusFromDiagonalDefault()));
			calculateInputs(outputId, new int[] { FigureProperty.Circumradius.ordinal() });

			getSteps(outputId).addItem(new MathLine(builder.circumradiusFromDiagonal(diagonal)));
			// Example: d = 4 gives rc = 2.
			circumradius = CompositeExpression.multiply(diagonal, new FractionExpression(1L, 2L));
			getSteps(outputId).addItem(new MathLine(builder.result(outputId, circumradius)));

			endCalculation(outputId);
		}
	}
	
	public void deriveCircumradiusFromSide()
	{
		if (side != null)
		{
			// rc = a * 1/2 * (sqrt(6)+sqrt(2))
			int outputId = FigureProperty.Circumradius.ordinal();
			beginCalculation(outputId);

			getSteps(outputId).addItem(new MathLine(builder.circumradiusFromSideDefault()));
			calculateInputs(outputId, new int[] { FigureProperty.Side.ordinal() });

			getSteps(outputId).addItem(new MathLine(builder.circumradiusFromSide(side)));
			// Example: a = √6 − √2 gives (6 − 2)/2 = 2, undoing deriveSideFromCircumradius.
			circumradius = CompositeExpression.product(
				side,
				new FractionExpression(1L, 2L),
				CompositeExpression.add(MathUtils.createSquareRoot(6L, 1L), MathUtils.createSquareRoot(2L, 1L)));

			getSteps(outputId).addItem(new MathLine(builder.result(outputId, circumradius)));

			endCalculation(outputId);
		}
	}

	public void deriveCircumradiusFromArea()
	{
		if (outputValue != null)
		{
			// rc = (s * 1/3)^(1/2), from s = 3 * rc^2
			int outputId = FigureProperty.Circumradius.ordinal();
			beginCalculation(outputId);

			getSteps(outputId).addItem(new MathLine(builder.circumradiusFromAreaDefault()));
			calculateInputs(outputId, new int[] { FigureProperty.Area.ordinal() });

			getSteps(outputId).addItem(new MathLine(builder.circumradiusFromArea(outputValue)));
			MathNode s3 = CompositeExpression.multiply(outputValue, new FractionExpression(1L, 3L));
			// Square root of s/3. Example: s = 12 gives rc = 2, undoing
			// deriveAreaFromCircumradius.
			circumradius = CompositeExpression.power(s3, new Fraction(1L, 2L));
			getSteps(outputId).addItem(new MathLine(builder.result(outputId, circumradius)));

			endCalculation(outputId);
		}
	}
}
