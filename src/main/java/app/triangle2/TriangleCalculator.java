/*
 * Solves for the unknown measures of a figure whose formulas match a regular octagon (perimeter is
 * eight sides, area is 2(√2+1)·side²), starting from whichever cells the user fills in, and
 * records each step as formula lines. evaluate checks a cell and stores it through a setter that
 * reports the old and new value. recalculate then repeatedly asks canDerive for each quantity;
 * canDerive picks the first known source and calls a derive method. Side, diagonal, inradius,
 * circumradius and span are held in fields here, while area and perimeter are held in the
 * inherited outputValue and inputValue.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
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
import i18n.Messages;

/**
 * Each quantity is addressed by its TriangleQuantity ordinal, which also serves as the cell index
 * passed to getCellValue, setCell and evaluate.
 */
public class TriangleCalculator extends AbstractFormula
{
	/**
	 * Side length, null while unknown or cleared; most derive methods either read it or write it,
	 * so it links most of the other measures.
	 */
	private MathNode side;
	
	/**
	 * Diagonal; deriveDiagonalFromCircumradius keeps it at twice the circumradius. Null when
	 * unknown.
	 */
	private MathNode diagonal;
	
	/**
	 * Inradius; span is derived as twice this value and side as 2r(√2−1).
	 */
	private MathNode inradius;
	
	/**
	 * Circumradius, null when unknown; side and diagonal can each be derived from it.
	 */
	private MathNode circumradius;
	
	/**
	 * Span, set to 2·inradius by deriveSpanFromInradius or to side·(√2+1) by deriveSpanFromSide,
	 * which agree for the same figure.
	 */
	private MathNode span;
	/**
	 * Supplies every formula line shown, both the general form and the form with a value
	 * substituted; it is built from the same table and labels as the calculator.
	 */
	private TriangleFormulas3 formulas;
	/**
	 * Returns the translated display title; getTitle delegates here.
	 */
	public static String getName()
	{
		return Messages.translate("Ośmiokąt foremny");
	}
	/**  Initializes a new instance of the <see cref="TriangleCalculator"/> class.
	 * 
	 */
	public TriangleCalculator()
	{
		// Chains to the table constructor with a fresh quantity set; that constructor then adds
		// the default labels.
		this(TriangleFormulas3.createQuantitySet());
	}
	
	/** Initializes a new instance of the <see cref="TriangleCalculator"/> class.
	 * 
	 * @param cels Data table.
	 */
	public TriangleCalculator(ArgumentTable cels)
	{
		// Pairs the given table with the default label for each quantity.
		this(cels,TriangleFormulas3.labelsByQuantity());
	}
	
	/** Initializes a new instance of the <see cref="TriangleCalculator"/> class.
	 * 
	 * @param cels Data table.
	 * @param names Formula names.
	 */
	public TriangleCalculator(ArgumentTable cels,LinkedHashMap names)
	{
		// cellTable and names are inherited state and are set before formulas is built; the same
		// table and labels go to it so that formula labels match the cells.
		cellTable = cels;
		this.names = names;
		formulas = new TriangleFormulas3(cels,names);
	}
	
	/**
	 * Builds the constant factor that turns a circumradius into a side, an expression over 2 and
	 * −√2 with the fraction 1/2. deriveSideFromCircumradius multiplies R by it and
	 * deriveSideFromDiagonal multiplies d/2 by it, so both give the same side when d = 2R.
	 */
	private MathNode buildCircumradiusTerm()
	{
		CompositeExpression ce2 = new CompositeExpression(new FractionExpression(2),CompositeExpression.Operator.Addition,new Fraction(1,2));
		ce2.addTerm(CompositeExpression.negate(MathUtils.createSquareRoot(2,1)));
		return ce2;
	}
	
	/**
	 * Builds the constant factor that turns a side into a circumradius, from 2+√2, a division by
	 * the fraction 1/2 and a further term 2. deriveCircumradiusFromSide uses side·term and
	 * deriveDiagonalFromSide uses side·2·term, which keeps diagonal equal to twice the
	 * circumradius.
	 */
	private MathNode buildDiagonalTerm()
	{
		CompositeExpression ce;
		CompositeExpression ce2 = new CompositeExpression(new FractionExpression(2),CompositeExpression.Operator.Addition);
		ce2.addTerm(MathUtils.createSquareRoot(2,1));
		ce = new CompositeExpression(ce2,CompositeExpression.Operator.Division,new Fraction(1,2));
		ce.addTerm(new FractionExpression(2));
		return ce;
	}
	
	/**
	 * Tries to derive tq from the quantities whose ordinals are in varList, testing the possible
	 * sources in a fixed priority order and calling the derive method for the first one present.
	 * It returns false at once when tq is already listed, and that is what lets the loop in
	 * recalculate end.
	 */
	private boolean canDerive(TriangleQuantity tq,ArrayList varList)
	{
		boolean b = false;
		if (!varList.contains(tq.ordinal()))
			switch(tq)
			{
				// Diagonal is tried before side and area, so when both diagonal and side are known
				// the circumradius comes from d/2.
				case Circumradius:
					if (varList.contains(TriangleQuantity.Diagonal.ordinal()))
					{
						deriveCircumradiusFromDiagonal();
						b = true;
					}
					else if (varList.contains(TriangleQuantity.Side.ordinal()))
					{
						deriveCircumradiusFromSide();
						b = true;
					}	
					else if (varList.contains(TriangleQuantity.Area.ordinal()))
					{
						deriveCircumradiusFromArea();
						b = true;
					}
					break;
					
				// Inradius is tried first, then circumradius, then side; area is never derived
				// from diagonal, span or perimeter directly.
				case Area:
					if (varList.contains(TriangleQuantity.Inradius.ordinal()))
					{
						deriveAreaFromInradius();
						b = true;
					}
					else if (varList.contains(TriangleQuantity.Circumradius.ordinal()))
					{
						deriveAreaFromCircumradius();
						b = true;
					}	
					else if (varList.contains(TriangleQuantity.Side.ordinal()))
					{
						deriveAreaFromSide();
						b = true;
					}
					break;
				// Every other measure can produce the side; sources are checked in the order
				// perimeter, span, diagonal, inradius, circumradius, area.
				case Side:
					if (varList.contains(TriangleQuantity.Perimeter.ordinal()))
					{
						deriveSideFromPerimeter();
						b = true;
					}
					else if (varList.contains(TriangleQuantity.Span.ordinal()))
					{
						deriveSideFromSpan();
						b = true;
					}	
					else if (varList.contains(TriangleQuantity.Diagonal.ordinal()))
					{
						deriveSideFromDiagonal();
						b = true;
					}	
					else if (varList.contains(TriangleQuantity.Inradius.ordinal()))
					{
						deriveSideFromInradius();
						b = true;
					}	
					else if (varList.contains(TriangleQuantity.Circumradius.ordinal()))
					{
						deriveSideFromCircumradius();
						b = true;
					}	
					else if (varList.contains(TriangleQuantity.Area.ordinal()))
					{
						deriveSideFromArea();
						b = true;
					}	
					break;
				// The perimeter has a single source, the side.
				case Perimeter:
					if (varList.contains(TriangleQuantity.Side.ordinal()))
					{
						derivePerimeterFromSide();
						b = true;
					}
					break;
				case Span:
					if (varList.contains(TriangleQuantity.Inradius.ordinal()))
					{
						deriveSpanFromInradius();
						b = true;
					}
					else if (varList.contains(TriangleQuantity.Side.ordinal()))
					{
						deriveSpanFromSide();
						b = true;
					}	
					break;
				case Diagonal:
					if (varList.contains(TriangleQuantity.Circumradius.ordinal()))
					{
						deriveDiagonalFromCircumradius();
						b = true;
					}
					else if (varList.contains(TriangleQuantity.Side.ordinal()))
					{
						deriveDiagonalFromSide();
						b = true;
					}	
					break;
				// Last case of the switch, so the missing break has no effect.
				case Inradius:
					if (varList.contains(TriangleQuantity.Span.ordinal()))
					{
						deriveInradiusFromSpan();
						b = true;
					}
					else if (varList.contains(TriangleQuantity.Side.ordinal()))
					{
						deriveInradiusFromSide();
						b = true;
					}	
					else if (varList.contains(TriangleQuantity.Area.ordinal()))
					{
						deriveInradiusFromArea();
						b = true;
					}	
				}
		return b;
	}
	
	/**
	 * Computes area = 2√2·R²; R = 1 gives 2√2 ≈ 2.83. Like every derive method, it records a
	 * general formula line, lists its input cells, records the line with the value substituted,
	 * stores the result and then records the result line. With circumradius null, nothing is
	 * recorded.
	 */
	public void deriveAreaFromCircumradius()
	{
		if (circumradius != null)
		{
			int tqOutut = TriangleQuantity.Area.ordinal();
			beginCalculation(tqOutut);
			getCalculations(tqOutut).addItem(new MathLine(formulas.circumradiusFromArea()));
			// cal holds the ordinals of the cells this step depends on; calculateInputs records
			// them before the substituted line is added.
			int[] cal = {TriangleQuantity.Circumradius.ordinal()};
			calculateInputs(tqOutut,cal);
			getCalculations(tqOutut).addItem(new MathLine(formulas.circumradiusFromAreaWith(circumradius)));
			outputValue = CompositeExpression.multiply(CompositeExpression.power(circumradius,new Fraction(2)),new FractionExpression(2),MathUtils.createSquareRoot(2,1));
			getCalculations(tqOutut).addItem(new MathLine(formulas.formulaFor(tqOutut,outputValue)));
			endCalculation(tqOutut);
		}
	}
	
	/**
	 * Computes area = 8(√2−1)·r²; r = 1 gives 8√2 − 8 ≈ 3.31.
	 */
	public void deriveAreaFromInradius()
	{
		if (inradius != null)
		{
			int tqOutput = TriangleQuantity.Area.ordinal();
			beginCalculation(tqOutput);
			getCalculations(tqOutput).addItem(new MathLine(formulas.inradiusFromArea()));
			int[] cal = {TriangleQuantity.Inradius.ordinal()};
			calculateInputs(tqOutput,cal);
			getCalculations(tqOutput).addItem(new MathLine(formulas.inradiusFromAreaWith(inradius)));
			MathNode e4 = CompositeExpression.add(MathUtils.createSquareRoot(2,1),new FractionExpression(-1));
			outputValue = CompositeExpression.multiply(CompositeExpression.power(inradius,new Fraction(2)),new FractionExpression(8),e4);
			getCalculations(tqOutput).addItem(new MathLine(formulas.formulaFor(tqOutput,outputValue)));
			endCalculation(tqOutput);
		}
	}
	
	/**
	 * Computes area = 2(√2+1)·side²; side = 1 gives 2+2√2 ≈ 4.83.
	 */
	public void deriveAreaFromSide()
	{
		if (side != null)
		{
			int tqOutput = TriangleQuantity.Area.ordinal();
			beginCalculation(tqOutput);
			getCalculations(tqOutput).addItem(new MathLine(formulas.areaFromSide()));
			int[] cal = {TriangleQuantity.Side.ordinal()};
			calculateInputs(tqOutput,cal);
			getCalculations(tqOutput).addItem(new MathLine(formulas.areaFromSideWith(side)));
			MathNode ce5 = CompositeExpression.add(MathUtils.createSquareRoot(2,1),new FractionExpression(1));
			outputValue = CompositeExpression.multiply(CompositeExpression.power(side,new Fraction(2)),new FractionExpression(2),ce5);
			getCalculations(tqOutput).addItem(new MathLine(formulas.formulaFor(tqOutput,outputValue)));
			endCalculation(tqOutput);
		}
	}
	
	/**
	 * Reads the area from the inherited outputValue and writes circumradius = √(A·√2)/2, the
	 * inverse of deriveAreaFromCircumradius: A = 2√2 gives √4/2 = 1.
	 */
	public void deriveCircumradiusFromArea()
	{
		if (outputValue != null)
		{
			int tqOutput = TriangleQuantity.Circumradius.ordinal();
			beginCalculation(tqOutput);
			getCalculations(tqOutput).addItem(new MathLine(formulas.circumradiusFromSide()));
			int[] cal = {TriangleQuantity.Area.ordinal()};
			calculateInputs(tqOutput,cal);
			getCalculations(tqOutput).addItem(new MathLine(formulas.circumradiusFromSideWith(outputValue)));
			MathNode e2 = CompositeExpression.multiply(outputValue,MathUtils.createSquareRoot(2,1));
			// Raising to the power 1/2 takes the square root of A·√2.
			circumradius = CompositeExpression.multiply(CompositeExpression.power(e2,new Fraction(1,2)), new FractionExpression(1,2));
			getCalculations(tqOutput).addItem(new MathLine(formulas.formulaFor(tqOutput,circumradius)));
			endCalculation(tqOutput);
		}
	}
	
	/**
	 * Computes circumradius = d/2; d = 6 gives 3.
	 */
	public void deriveCircumradiusFromDiagonal()
	{
		if (diagonal != null)
		{
			int tqOutput = TriangleQuantity.Circumradius.ordinal();
			beginCalculation(tqOutput);
			getCalculations(tqOutput).addItem(new MathLine(formulas.diagonalFromCircumradius()));
			int[] cal = {TriangleQuantity.Circumradius.ordinal()};
			calculateInputs(tqOutput,cal);
			getCalculations(tqOutput).addItem(new MathLine(formulas.diagonalFromCircumradiusWith(diagonal)));
			circumradius = CompositeExpression.multiply(diagonal, new FractionExpression(1,2));
			getCalculations(tqOutput).addItem(new MathLine(formulas.formulaFor(tqOutput,circumradius)));
			endCalculation(tqOutput);
		}
	}
	
	/**
	 * Computes circumradius = side·buildDiagonalTerm().
	 */
	public void deriveCircumradiusFromSide()
	{
		if (side != null)
		{
			int tqOutput = TriangleQuantity.Circumradius.ordinal();
			beginCalculation(tqOutput);
			getCalculations(tqOutput).addItem(new MathLine(formulas.sideFromCircumradius()));
			int[] cal = {TriangleQuantity.Side.ordinal()};
			calculateInputs(tqOutput,cal);
			getCalculations(tqOutput).addItem(new MathLine(formulas.sideFromCircumradiusWith(side)));
			circumradius = CompositeExpression.multiply(side, buildDiagonalTerm());
			getCalculations(tqOutput).addItem(new MathLine(formulas.formulaFor(tqOutput,circumradius)));
			endCalculation(tqOutput);
		}
	}
	
	/**
	 * Computes diagonal = 2R; R = 3 gives 6.
	 */
	public void deriveDiagonalFromCircumradius()
	{
		if (circumradius != null)
		{
			int tqOutput = TriangleQuantity.Diagonal.ordinal();
			beginCalculation(tqOutput);
			getCalculations(tqOutput).addItem(new MathLine(formulas.circumradiusFromDiagonal()));
			int[] cal = {TriangleQuantity.Circumradius.ordinal()};
			calculateInputs(tqOutput,cal);
			getCalculations(tqOutput).addItem(new MathLine(formulas.circumradiusFromDiagonalWith(circumradius)));
			diagonal = CompositeExpression.multiply(circumradius,new FractionExpression(2));
			getCalculations(tqOutput).addItem(new MathLine(formulas.formulaFor(tqOutput,diagonal)));
			endCalculation(tqOutput);
		}
	}
	
	/**
	 * Computes diagonal = 2·side·buildDiagonalTerm(), which is twice what
	 * deriveCircumradiusFromSide gives for the same side.
	 */
	public void deriveDiagonalFromSide()
	{
		if (side != null)
		{
			int tqOutput = TriangleQuantity.Diagonal.ordinal();
			beginCalculation(tqOutput);
			getCalculations(tqOutput).addItem(new MathLine(formulas.sideFromDiagonal()));
			int[] cal = {TriangleQuantity.Side.ordinal()};
			calculateInputs(tqOutput,cal);
			getCalculations(tqOutput).addItem(new MathLine(formulas.sideFromDiagonalWith(side)));
			diagonal = CompositeExpression.multiply(side, new FractionExpression(2),buildDiagonalTerm());
			getCalculations(tqOutput).addItem(new MathLine(formulas.formulaFor(tqOutput,diagonal)));
			endCalculation(tqOutput);
		}
	}
	
	/**
	 * Computes inradius = √A·√((√2+1)/8), the inverse of deriveAreaFromInradius: A = 8(√2−1) gives
	 * √((√2−1)(√2+1)) = 1.
	 */
	public void deriveInradiusFromArea()
	{
		if (outputValue != null)
		{
			int tqOutput =  TriangleQuantity.Inradius.ordinal();
			beginCalculation(tqOutput);
			getCalculations(tqOutput).addItem(new MathLine(formulas.inradiusFromSideArea()));
			int[] cal = {TriangleQuantity.Area.ordinal()};
			calculateInputs(tqOutput,cal);
			getCalculations(tqOutput).addItem(new MathLine(formulas.inradiusFromSideAreaWith(outputValue)));
			MathNode ce5 = CompositeExpression.add(MathUtils.createSquareRoot(2,1),new FractionExpression(1));
			inradius = CompositeExpression.multiply(CompositeExpression.power(outputValue,new Fraction(1,2)),CompositeExpression.power(CompositeExpression.multiply(ce5,new FractionExpression(1,8)),new Fraction(1,2)));
			getCalculations(tqOutput).addItem(new MathLine(formulas.formulaFor(tqOutput,inradius)));
			endCalculation(tqOutput);
		}
	}
	
	/**
	 * Computes inradius = side·(√2+1)/2; side = 2 gives √2+1 ≈ 2.41.
	 */
	public void deriveInradiusFromSide()
	{
		if (side != null)
		{
			int tqOutput = TriangleQuantity.Inradius.ordinal();
			beginCalculation(tqOutput);
			getCalculations(tqOutput).addItem(new MathLine(formulas.sideFromInradius()));
			int[] cal = {TriangleQuantity.Side.ordinal()};
			calculateInputs(tqOutput,cal);
			getCalculations(tqOutput).addItem(new MathLine(formulas.sideFromInradiusWith(side)));
			MathNode ce3 = CompositeExpression.add(MathUtils.createSquareRoot(2,1),new FractionExpression(1));
			inradius = CompositeExpression.multiply(side, new FractionExpression(1,2), ce3);
			getCalculations(tqOutput).addItem(new MathLine(formulas.formulaFor(tqOutput,inradius)));
			endCalculation(tqOutput);
		}
	}
	
	/**
	 * Computes inradius = span/2.
	 */
	public void deriveInradiusFromSpan()
	{
		if (span != null)
		{
			int tqOutput = TriangleQuantity.Inradius.ordinal();
			beginCalculation(tqOutput);
			getCalculations(tqOutput).addItem(new MathLine(formulas.spanFromInradiusDiagonal()));
			int[] cal = {TriangleQuantity.Span.ordinal()};
			calculateInputs(tqOutput,cal);
			getCalculations(tqOutput).addItem(new MathLine(formulas.spanFromInradiusDiagonalWith(span)));
			inradius = CompositeExpression.multiply(span,new FractionExpression(1,2));
			getCalculations(tqOutput).addItem(new MathLine(formulas.formulaFor(tqOutput,inradius)));
			endCalculation(tqOutput);
		}
	}
	
	/**
	 * Computes side = √(A·(√2−1)/2); A = 2+2√2 gives √((2+2√2)(√2−1)/2) = √1 = 1.
	 */
	public void deriveSideFromArea()
	{
		if (outputValue != null)
		{
			int tqOutput =  TriangleQuantity.Side.ordinal();
			beginCalculation(tqOutput);
			getCalculations(tqOutput).addItem(new MathLine(formulas.inradiusFromSideAreaAlt()));
			int[] cal = {TriangleQuantity.Area.ordinal()};
			calculateInputs(tqOutput,cal);
			getCalculations(tqOutput).addItem(new MathLine(formulas.inradiusFromSideAreaAltWith(outputValue)));
			MathNode ce5 = CompositeExpression.add(MathUtils.createSquareRoot(2,1),new FractionExpression(-1));
			MathNode e = CompositeExpression.multiply(outputValue,ce5,new FractionExpression(1,2));
			side = CompositeExpression.power(e, new Fraction(1,2));
			getCalculations(tqOutput).addItem(new MathLine(formulas.formulaFor(tqOutput,side)));
			endCalculation(tqOutput);
		}
	}
	
	/**
	 * Computes side = R·buildCircumradiusTerm().
	 */
	public void deriveSideFromCircumradius()
	{
		if (circumradius != null)
		{
			int tqOutput = TriangleQuantity.Side.ordinal();
			beginCalculation(tqOutput);
			getCalculations(tqOutput).addItem(new MathLine(formulas.sideFromCircumradiusAlt()));
			int[] cal = {TriangleQuantity.Circumradius.ordinal()};
			calculateInputs(tqOutput,cal);
			getCalculations(tqOutput).addItem(new MathLine(formulas.sideFromCircumradiusAltWith(circumradius)));
			side = CompositeExpression.multiply(circumradius,buildCircumradiusTerm());
			getCalculations(tqOutput).addItem(new MathLine(formulas.formulaFor(tqOutput,side)));
			endCalculation(tqOutput);
		}
	}
	
	/**
	 * Computes side = 2r(√2−1); r = (√2+1)/2 gives (√2+1)(√2−1) = 1.
	 */
	public void deriveSideFromInradius()
	{
		if (inradius != null)
		{
			int tqOutput = TriangleQuantity.Side.ordinal();
			beginCalculation(tqOutput);
			getCalculations(tqOutput).addItem(new MathLine(formulas.sideFromInradiusAlt()));
			int[] cal = {TriangleQuantity.Inradius.ordinal()};
			calculateInputs(tqOutput,cal);
			getCalculations(tqOutput).addItem(new MathLine(formulas.sideFromInradiusAltWith(inradius)));
			MathNode ce3 = CompositeExpression.add(MathUtils.createSquareRoot(2,1), new FractionExpression(-1));
			side = CompositeExpression.multiply(inradius, new FractionExpression(2), ce3);
			getCalculations(tqOutput).addItem(new MathLine(formulas.formulaFor(tqOutput,side)));
			endCalculation(tqOutput);
		}
	}
	
	/**
	 * Computes side = (d/2)·buildCircumradiusTerm(), the same as deriveSideFromCircumradius
	 * applied to d/2.
	 */
	public void deriveSideFromDiagonal()
	{
		if (diagonal != null)
		{
			int tqOutput = TriangleQuantity.Side.ordinal();
			beginCalculation(tqOutput);
			getCalculations(tqOutput).addItem(new MathLine(formulas.sideFromDiagonalAlt()));
			int[] cal = {TriangleQuantity.Diagonal.ordinal()};
			calculateInputs(tqOutput,cal);
			getCalculations(tqOutput).addItem(new MathLine(formulas.sideFromDiagonalAltWith(diagonal)));
			side = CompositeExpression.multiply(new FractionExpression(1,2),diagonal,buildCircumradiusTerm());
			getCalculations(tqOutput).addItem(new MathLine(formulas.formulaFor(tqOutput,side)));
			endCalculation(tqOutput);
		}
	}
	
	/**
	 * Reads the perimeter from the inherited inputValue and computes side = P/8, so P = 16 gives
	 * 2.
	 */
	public void deriveSideFromPerimeter()
	{
		if (inputValue != null)
		{
			int tqOutput = TriangleQuantity.Side.ordinal();
			beginCalculation(tqOutput);
			getCalculations(tqOutput).addItem(new MathLine(formulas.sideFromPerimeter()));
			int[] cal = { TriangleQuantity.Perimeter.ordinal()};
			calculateInputs(tqOutput,cal);
			getCalculations(tqOutput).addItem(new MathLine(formulas.sideFromPerimeterWith(inputValue)));
			side = CompositeExpression.multiply(inputValue, new FractionExpression(1,8));
			getCalculations(tqOutput).addItem(new MathLine(formulas.formulaFor(tqOutput,side)));
			endCalculation(tqOutput);
		}
	}
	
	/**
	 * Computes side = span·(√2−1); span = √2+1 gives 1.
	 */
	public void deriveSideFromSpan()
	{
		if (span != null)
		{
			int tqOutput = TriangleQuantity.Side.ordinal();
			beginCalculation(tqOutput);
			getCalculations(tqOutput).addItem(new MathLine(formulas.sideFromSpan()));
			int[] cal = {TriangleQuantity.Span.ordinal()};
			calculateInputs(tqOutput,cal);
			getCalculations(tqOutput).addItem(new MathLine(formulas.sideFromSpanWith(span)));
			MathNode ce5 = CompositeExpression.add(MathUtils.createSquareRoot(2,1), new FractionExpression(-1));
			side = CompositeExpression.multiply(span,ce5);
			getCalculations(tqOutput).addItem(new MathLine(formulas.formulaFor(tqOutput,side)));
			endCalculation(tqOutput);
		}
	}
	
	/**
	 * Writes the perimeter into the inherited inputValue as P = 8·side.
	 */
	public void derivePerimeterFromSide()
	{
		if (side != null)
		{
			int tqOutput = TriangleQuantity.Perimeter.ordinal();
			beginCalculation(tqOutput);
			getCalculations(tqOutput).addItem(new MathLine(formulas.perimeterFromSide()));
			int[] cal = {TriangleQuantity.Side.ordinal()};
			calculateInputs(tqOutput,cal);
			getCalculations(tqOutput).addItem(new MathLine(formulas.perimeterFromSideWith(side)));
			inputValue = CompositeExpression.multiply(side,new FractionExpression(8));
			getCalculations(tqOutput).addItem(new MathLine(formulas.formulaFor(tqOutput,inputValue)));
			endCalculation(tqOutput);
		}
	}
	
	/**
	 * Computes span = 2r.
	 */
	public void deriveSpanFromInradius()
	{
		if (inradius != null)
		{
			int tqOutput =  TriangleQuantity.Span.ordinal();
			beginCalculation(tqOutput);
			getCalculations(tqOutput).addItem(new MathLine(formulas.inradiusFromSpan()));
			int[] cal = {TriangleQuantity.Inradius.ordinal()};
			calculateInputs(tqOutput,cal);
			getCalculations(tqOutput).addItem(new MathLine(formulas.inradiusFromSpanWith(inradius)));
			span = CompositeExpression.multiply(inradius, new FractionExpression(2));
			getCalculations(tqOutput).addItem(new MathLine(formulas.formulaFor(tqOutput,span)));
			endCalculation(tqOutput);
		}
	}
	
	/**
	 * Computes span = side·(√2+1), which equals twice the inradius from deriveInradiusFromSide.
	 */
	public void deriveSpanFromSide()
	{
		if (side != null)
		{
			int tqOutput = TriangleQuantity.Span.ordinal();
			beginCalculation(tqOutput);
			getCalculations(tqOutput).addItem(new MathLine(formulas.spanFromInradius()));
			int[] cal = {TriangleQuantity.Side.ordinal()};
			calculateInputs(tqOutput,cal);
			getCalculations(tqOutput).addItem(new MathLine(formulas.spanFromInradiusWith(side)));
			MathNode ce7 = CompositeExpression.add(MathUtils.createSquareRoot(2,1),new FractionExpression(1));
			span = CompositeExpression.multiply(side,ce7);
			getCalculations(tqOutput).addItem(new MathLine(formulas.formulaFor(tqOutput,span)));
			endCalculation(tqOutput);
		}
	}
	
	/**
	 * Checks one entered value and returns that cell's diagnostics, never null. A symbolic value
	 * is only tested for positivity and returns straight away, skipping the range check. A numeric
	 * value that overflows gets an error and returns. Otherwise, a zero or negative value gives
	 * the range a lower bound of 0 marked as set; for example, −3 reaches validateRange with lower
	 * bound 0 and the set flag true, and the range check decides the result.
	 */
	@Override
	protected Diagnostics evaluateCell(int cell, MathNode value)
	{
		Diagnostics errors = new Diagnostics(cell,cellTable.getCell(cell));
		// The Range is built before the symbolic test, so getValue is called even for symbolic
		// input.
		Range x = new Range(value.getValue());
		if (CompositeExpression.isSymbolic(value))
		{
			if (ExprUtils.isPositive(value) == false)
			{
				Diagnostic err = new Diagnostic(Diagnostic.Severity.Error,Messages.translate("Niepoprawna wartość"));
				errors.add(err);
			}
			return errors;
		}
		
		if (MathUtils.isOverflow(x.getValue()))
		{
			Diagnostic err = new Diagnostic(Diagnostic.Severity.Error,Messages.translate("Niepoprawna wartość"));
			errors.add(err);
			return errors;
		}
		
		if (x.getValue() <= 0)
		{
			x.setLowerBound(0);
			x.setLowerSet(true);
		}
		validateRange(errors,x.getLowerBound(),x.isLowerSet(),x.getUpperBound(),x.isUpperSet());
		return errors;
	}
	
	/**
	 * Builds the reference list shown to the user: one titled group of basic formulas and one of
	 * supplementary formulas, each a LineList of MathLine entries, rebuilt fresh on every call.
	 */
	@Override
	public ArrayList getFlaggedList()
	{
		ArrayList list = new ArrayList();
		
		LineList ll1 = new LineList();
		ll1.setTitle(Messages.translate("Wzory podstawowe"));
		ll1.append(new MathLine(formulas.areaFromSide()));
		ll1.append(new MathLine(formulas.perimeterFromSide()));
		ll1.append(new MathLine(formulas.sideFromInradius()));
		ll1.append(new MathLine(formulas.sideFromCircumradius()));
		ll1.append(new MathLine(formulas.spanFromInradius()));
		ll1.append(new MathLine(formulas.sideFromDiagonal()));
		list.add(ll1);
		
		LineList lines = new LineList();
		lines.setTitle(Messages.translate("Wzory uzupełniające"));
		lines.append(new MathLine(formulas.circumradiusFromArea()));
		lines.append(new MathLine(formulas.inradiusFromArea(),1));
		lines.append(new MathLine(formulas.inradiusFromSideAreaAlt()));
		lines.append(new MathLine(formulas.sideFromPerimeter()));
		lines.append(new MathLine(formulas.sideFromDiagonalAlt()));
		lines.append(new MathLine(formulas.sideFromInradiusAlt()));
		lines.append(new MathLine(formulas.sideFromCircumradiusAlt()));
		lines.append(new MathLine(formulas.sideFromSpan(),1));
		lines.append(new MathLine(formulas.circumradiusFromSide()));
		lines.append(new MathLine(formulas.diagonalFromCircumradius(),1));
		lines.append(new MathLine(formulas.inradiusFromSideArea()));
		lines.append(new MathLine(formulas.spanFromInradiusDiagonal()));
		list.add(lines);
		
		return list;
	}
	
	/**
	 * Maps a cell index to its stored value through the enum ordinal. Area and perimeter come from
	 * inherited accessors rather than fields here. An index outside the enum throws
	 * ArrayIndexOutOfBoundsException, and any constant not handled returns null.
	 */
	@Override
	public MathNode getCellValue(int cell)
	{
		TriangleQuantity tq = TriangleQuantity.values()[cell];
		switch(tq)
		{
			case Circumradius:
				return getCircumradius();
			case Area:
				return super.getPivot();
			case Side:
				return getSide();
			case Inradius:
				return getInradius();
			case Diagonal:
				return getDiagonal();
			case Perimeter:
				return super.getStart();
			case Span:
				return getSpan();
		}
		return null;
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
	 * Any non-null value counts as linkable; evaluate uses this to skip validation when a cell is
	 * being emptied.
	 */
	@Override
	protected boolean isValidLink(MathNode value)
	{
		return value != null;
	}
	
	/** Clears all stored quantities.
	 */
	@Override
	public void clear()
	{
		// Only the five fields held here are nulled; area and perimeter are held in inherited
		// fields and are not touched here.
		side = null;
		diagonal = null;
		
		span = null;
		inradius = null;
		circumradius = null;
		super.clear();
	}
	
	/**
	 * Returns true, so constant expressions are accepted as cell values.
	 */
	@Override
	public boolean allowsConstants()
	{
		return true;
	}
	
	/** Derives missing quantities from the known ones until nothing more can be derived.
	 * 
	 */
	@Override
	protected void recalculate()
	{
		onInit();
		// part is a working copy of every known id, both given and derived; cloning keeps the
		// later addAll calls from growing inputIds or outputIds themselves.
		ArrayList part = (ArrayList)inputIds.clone();
		part.addAll((ArrayList)outputIds.clone());
		
		boolean grew;
		// Repeats until a pass derives nothing. Each pass tries side, area, perimeter, diagonal,
		// span, inradius and circumradius in that order. A quantity derived during a pass is not
		// visible to later quantities in the same pass; it becomes a source only when part is
		// refreshed at the end. With only the perimeter given as 16, pass one yields side 2; pass
		// two yields area 8+8√2, diagonal, span, inradius and circumradius, all from the side.
		do
		{
			grew = false;
			TriangleQuantity tq = TriangleQuantity.Side;
			
			if (canDerive(tq,part))
			{
				grew = true;
				markOutput(tq.ordinal());
			}
			
			tq = TriangleQuantity.Area;
			if (canDerive(tq,part))
			{
				grew = true;
				markOutput(tq.ordinal());
			}
			
			tq = TriangleQuantity.Perimeter;
			if (canDerive(tq,part))
			{
				grew = true;
				markOutput(tq.ordinal());
			}
			
			tq = TriangleQuantity.Diagonal;
			if (canDerive(tq,part))
			{
				grew = true;
				markOutput(tq.ordinal());
			}
			
			tq = TriangleQuantity.Span;
			if (canDerive(tq,part))
			{
				grew = true;
				markOutput(tq.ordinal());
			}
			
			tq = TriangleQuantity.Inradius;
			if (canDerive(tq,part))
			{
				grew = true;
				markOutput(tq.ordinal());
			}
						
			tq = TriangleQuantity.Circumradius;
			if (canDerive(tq,part))
			{
				grew = true;
				markOutput(tq.ordinal());
			}
			
			// outputIds is appended in full on every pass, so part collects duplicates; contains
			// is unaffected by them.
			part.addAll((ArrayList)outputIds.clone());
		}
		while (grew);
	}
	
	/** Clears the values of all output cells, then resets the sheets.
	 * 
	 */
	@Override
	public void resetSheets()
	{
		// Output cells are emptied through setCell, which writes the fields directly without
		// calling updateValue, before the inherited reset runs.
		for (Integer i : (ArrayList<Integer>)outputIds)
			setCell(i,null);
		super.resetSheets();
	}
	
	/**
	 * Stores a value without validation or notification. Area maps to the inherited outputValue
	 * and Perimeter to inputValue, the same fields the derive methods read and write.
	 */
	@Override
	public void setCell(int cell,MathNode value)
	{
		TriangleQuantity tq1 = TriangleQuantity.values()[cell];
		switch (tq1)
		{
			case Side:
				side = value;
				break;
			case Area:
				outputValue = value;
				break;
			case Inradius:
				inradius = value;
				break;
			case Perimeter:
				inputValue = value;
				break;
			case Span:
				span = value;
				break;
			case Diagonal:
				diagonal = value;
				break;
			case Circumradius:
				circumradius = value;
				break;
		}
	}
	
	/**
	 * Each public setter keeps the previous value so that updateValue receives both the new and
	 * the old value for the cell.
	 */
	public void setCircumradius(MathNode value)
	{
		MathNode old = circumradius;
		circumradius = value;
		updateValue(TriangleQuantity.Circumradius.ordinal(),circumradius,old);
	}
	
	@Override
	public void setCenter(MathNode value)
	{
		// Area is stored through the inherited setCenter; outputValue is read after that call, so
		// updateValue receives what was actually stored.
		MathNode old = outputValue;
		super.setCenter(value);
		updateValue(TriangleQuantity.Area.ordinal(),outputValue,old);
	}
	
	public void setDiagonal(MathNode value)
	{
		MathNode old = diagonal;
		diagonal = value;
		updateValue(TriangleQuantity.Diagonal.ordinal(),diagonal,old);
	}
	
	public void setInradius(MathNode value)
	{
		MathNode old = inradius;
		inradius = value;
		updateValue(TriangleQuantity.Inradius.ordinal(),inradius,old);
	}
	
	public void setSide(MathNode value)
	{
		MathNode old = side;
		side = value;
		updateValue(TriangleQuantity.Side.ordinal(),side,old);
	}
	
	@Override
	public void setOrigin(MathNode value)
	{
		// Perimeter counterpart of setCenter: stores through the inherited setOrigin, then reads
		// inputValue for updateValue.
		MathNode old = inputValue;
		super.setOrigin(value);
		updateValue(TriangleQuantity.Perimeter.ordinal(),inputValue,old);
	}
	
	public void setSpan(MathNode value)
	{
		MathNode old = span;
		span = value;
		updateValue(TriangleQuantity.Span.ordinal(),span,old);
	}
	
	@Override
	public String getTitle()
	{
		return getName();
	}

	/**
	 * Checks and stores one cell. A non-null value is refreshed and checked by processCell, and if
	 * it has errors they are returned and the value is not stored. A null value skips the checks
	 * and clears the cell through the same setter. On success the method returns null, not an
	 * empty Diagnostics, so callers must treat null as no errors.
	 */
	@Override
	public Diagnostics evaluate(int cell, MathNode value) {
		TriangleQuantity tq2 = TriangleQuantity.values()[cell];
		
		if (isValidLink(value))
		{
			refreshCell(cell);
			Diagnostics errors = processCell(cell,value);
			if (errors.hasErrors())
				return errors;
		}
		
		switch(tq2)
		{
		case Side:
			setSide(value);
			break;
		case Area:
			setCenter(value);
			break;
		case Inradius:
			setInradius(value);
			break;
		case Perimeter:
			setOrigin(value);
			break;
		case Span:
			setSpan(value);
			break;
		case Diagonal:
			setDiagonal(value);
			break;
		case Circumradius:
			setCircumradius(value);
			break;
		}
		return null;
	}
}
