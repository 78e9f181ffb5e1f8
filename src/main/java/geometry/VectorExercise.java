package geometry;

import app.formula.ArgumentTable;
import app.formula.CalcSheetBase;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import i18n.Messages;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import math.CompositeExpression;
import math.ExprTags;
import math.Fraction;
import math.FractionExpression;
import math.LineList;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.Range;
import math.Symbol;
import math.TrigFunction;

/**
 * Vector calculation sheets class.
 */
public class VectorExercise extends CalcSheetBase {
	
	// factory for creating formulas
	private VectorFormulaFactory solver;
			
	// vector exercise mode
	private VectorMode mode;
	
	// quantities marked as pending dependencies
	protected ArrayList pending = new ArrayList();
	
	// 2D or 3D (with z coordinate)
	private boolean threeD;

	// vector U
	private MathNode ux;
	private MathNode uy;
	private MathNode uz;
	private MathNode uLength;

	// vector V
	private MathNode vx;
	private MathNode vy;
	private MathNode vz;
	private MathNode vLength;

	// vectors U and V
	private MathNode angleUV;
	private MathNode dotProduct;
	private MathNode crossProduct;
	private MathNode sum;
	private MathNode difference;
	
	/**
	 * Vector mode enumerator.
	 *
	 */
	public enum VectorMode 
	{ 
		General(1000),
		Length(2000), 
		SumAndDifference(3000), 
		ScalarProduct(4000);

		private VectorMode(int code) {
			this.code = code; 
		}
		
		private int code;
	}
		
	/**
	 * Creates an instance of vector excercise class.
	 * @param mode calculation mode
	 * @param threeD optional z component support
	 */
	public VectorExercise(VectorMode mode, boolean threeD)
	{
		// Uses the default templates for this mode and dimension as the name table.
		this(mode, VectorFormulaFactory.createTemplates(mode, threeD), threeD);
	}
	
	/**
	 * Creates an instance of vector exercise class.
	 * @param mode calculation mode
	 * @param cellTable local name table
	 * @param threeD optional z component support
	 */
	public VectorExercise(VectorMode mode, ArgumentTable cellTable, boolean threeD)
	{
		// Uses the default component names for this dimension.
		this(mode, cellTable, VectorFormulaFactory.describeComponents(threeD), threeD);
	}
	
	/**
	 * Creates an instance of vector exercise class.
	 * @param mode calculation mode
	 * @param cellTable local name table
	 * @param names one letter names mapping
	 * @param threeD optional z component support
	 */
	public VectorExercise(VectorMode mode, ArgumentTable cellTable, LinkedHashMap names,
		boolean threeD)
	{
		super();
		
		this.mode = mode;
		this.cellTable = cellTable;
		this.names = names;
		this.threeD = threeD;
		
		// create factory
		this.solver = new VectorFormulaFactory(cellTable, names, threeD);
		
		// set always calculated fields
		setMarked(VectorQuantity.UVSum.ordinal(), true);
		setMarked(VectorQuantity.UVDifference.ordinal(), true);
		
		// set mode specific fields
		switch (mode)
		{
			// Length mode makes every v quantity and every combined quantity optional, and marks
			// only |u|.
			case Length:
 
				setCellOptional(VectorQuantity.VLength.ordinal(), true);				
				setCellOptional(VectorQuantity.VxCoordinate.ordinal(), true);
				setCellOptional(VectorQuantity.VyCoordinate.ordinal(), true);
				setCellOptional(VectorQuantity.VzCoordinate.ordinal(), true);

				setCellOptional(VectorQuantity.UVScalarProduct.ordinal(), true);
				setCellOptional(VectorQuantity.UVCrossProduct.ordinal(), true);
				setCellOptional(VectorQuantity.UVSum.ordinal(), true);				
				setCellOptional(VectorQuantity.UVDifference.ordinal(), true);
				setCellOptional(VectorQuantity.AngleBetweenUAndV.ordinal(), true);
				
				setMarked(VectorQuantity.ULength.ordinal(), true);		
				break;
				
			case SumAndDifference:
				
				setCellOptional(VectorQuantity.VLength.ordinal(), true);				
				setCellOptional(VectorQuantity.ULength.ordinal(), true);
				setCellOptional(VectorQuantity.UVScalarProduct.ordinal(), true);
				setCellOptional(VectorQuantity.UVCrossProduct.ordinal(), true);
				setCellOptional(VectorQuantity.AngleBetweenUAndV.ordinal(), true);

				break;
				
			case ScalarProduct:
				
				setCellOptional(VectorQuantity.UVCrossProduct.ordinal(), true);
				setCellOptional(VectorQuantity.UVSum.ordinal(), true);
				setCellOptional(VectorQuantity.UVDifference.ordinal(), true);
				break;

			default:
				break;
		}
		
		// reset dependency list
		pending = new ArrayList();
	}
	
	/**
	 * Gets the title representing the specified mode.
	 */
	public static String titleFor(VectorMode mode)
	{
		switch (mode)
		{
			case Length:
				return Messages.translate("D\u0142ugo\u015b\u0107 wektora");
			case SumAndDifference:
				return Messages.translate("Suma i r\u00f3\u017cnica");			
			case ScalarProduct:
				return Messages.translate("Iloczyn skalarny");			
			case General:	
			default:
				return Messages.translate("Wektory");					
		}
	}
	
	/**
	 * Marks known vector quantities.
	 */
	private void markDependencies() {
		
		// predict coordinates of u vector
		if(inputIds.contains(VectorQuantity.ULength.ordinal()) || 
			(outputIds.contains(VectorQuantity.ULength.ordinal()) && 
			!inputIds.contains(VectorQuantity.UxCoordinate.ordinal()))) {
			
			addPending(VectorQuantity.UxCoordinate.ordinal());
			addPending(VectorQuantity.UyCoordinate.ordinal());
			
			if(threeD) {
				addPending(VectorQuantity.UzCoordinate.ordinal());
			}
		}
			
		// predict coordinates of v vector
		if(inputIds.contains(VectorQuantity.VLength.ordinal()) || 
			(outputIds.contains(VectorQuantity.VLength.ordinal()) && 
			!inputIds.contains(VectorQuantity.VxCoordinate.ordinal()))) {
			
			addPending(VectorQuantity.VxCoordinate.ordinal());
			addPending(VectorQuantity.VyCoordinate.ordinal());

			if(threeD) {
				addPending(VectorQuantity.VzCoordinate.ordinal());
			}		
		}
		
		// predict length of u vector
		if(inputIds.contains(VectorQuantity.UxCoordinate.ordinal()) || 
				inputIds.contains(VectorQuantity.UyCoordinate.ordinal()) ||
				(threeD && inputIds.contains(VectorQuantity.UzCoordinate.ordinal()))) {
			
				addPending(VectorQuantity.ULength.ordinal());
		}
		
		// predict length of v vector
		if(inputIds.contains(VectorQuantity.VxCoordinate.ordinal()) || 
				inputIds.contains(VectorQuantity.VyCoordinate.ordinal()) ||
				(threeD && inputIds.contains(VectorQuantity.VzCoordinate.ordinal()))) {
			
				addPending(VectorQuantity.VLength.ordinal());
		}
		
		// mark pending vector lists
		for (Iterator i = pending.iterator(); i.hasNext(); ) {
			
			Integer item = (Integer) i.next();			
			setMarked(item.intValue(), true);
		}		
	}
		
	/**
	 * Adds a pending quantity without duplication.
	 * @param index quantity index
	 */		
	private void addPending(int index) {
		
		// Deduplicates the list, since several rules above can add the same id.
		if(!pending.contains(index)) {
			pending.add(Integer.valueOf(index));
		}		
	}
	
	/**
	 * Calculates angle between vectors using components.
	 */
	private void solveAngleFromComponents() {
		
		// The angle needs all components of both vectors; if any are missing the method returns
		// before a calculation is opened.
		if(ux == null || uy == null || vx == null || vy == null) return;
		if(threeD && (uz == null || vz == null)) return;
		
		int qid = VectorQuantity.AngleBetweenUAndV.ordinal();	
		beginCalculation(qid);

		// add formula expression
		getCalculations(qid).addItem(new MathLine(
		
				solver.angleFormula()));
		
		MathNode scalarProduct = null;
		boolean invalid = false;
		
		if(threeD) {
			
			// add data expression
			calculateInputs(qid, new int[] {
									 VectorQuantity.UxCoordinate.ordinal(),
									 VectorQuantity.UyCoordinate.ordinal(),
									 VectorQuantity.UzCoordinate.ordinal(),		
									 VectorQuantity.VxCoordinate.ordinal(),
									 VectorQuantity.VyCoordinate.ordinal(),
									 VectorQuantity.VzCoordinate.ordinal()
							});
			
			// check for invalid
			invalid = ux.isZero() && uy.isZero() && uz.isZero() ||
					  vx.isZero() && vy.isZero() && vz.isZero();			
			
			if(!invalid) {
			
				getCalculations(qid).addItem(new MathLine(
					
					solver.angleFormula(ux, uy, uz, vx, vy, vz)));						
				
				// ux*vx+uy*vy+uz*vz
				scalarProduct = CompositeExpression.sumOfThree(
						
						CompositeExpression.productOf(ux, vx), 
						CompositeExpression.productOf(uy, vy), 
						CompositeExpression.productOf(uz, vz));			
			}
		}
		else {
			
			// add data expression
			calculateInputs(qid, new int[] {
									 VectorQuantity.UxCoordinate.ordinal(),
									 VectorQuantity.UyCoordinate.ordinal(),
									 VectorQuantity.VxCoordinate.ordinal(),
									 VectorQuantity.VyCoordinate.ordinal()
							});
			
			// check for invalid
			invalid = ux.isZero() && uy.isZero() || 
					  vx.isZero() && vy.isZero();			

			if(!invalid) {
			
				getCalculations(qid).addItem(new MathLine(
					
					solver.angleFormula(ux, uy, vx, vy)));	
				
				// ux*vx+uy*vy
				scalarProduct = CompositeExpression.sumOfTwo(
						
						CompositeExpression.productOf(ux, vx), 
						CompositeExpression.productOf(uy, vy));			
			}
		}
		
		MathNode radians = null;
		// An invalid angle is stored as the symbol NaN, not as a number, so no acos is evaluated.
		if(invalid) {
			
			radians = new Symbol("NaN");
		}
		else {
			
			// ux^2+uy^2 || ux^2+uy^2+uz^2
			CompositeExpression uDot = new CompositeExpression(
					CompositeExpression.powerOf(ux, new Fraction(2L)), CompositeExpression.Operator.Addition);
			
			uDot.addTerm(CompositeExpression.powerOf(uy, new Fraction(2L)));
			
			if(threeD) {			
				uDot.addTerm(CompositeExpression.powerOf(uz, new Fraction(2L)));
			}
			
			uDot.reset();
			
			// (1/2)*uSum
			uDot.multiply(new Fraction(1L, 2L)); 
			
			// vx^2+vy^2 || vx^2+vy^2+vz^2
			CompositeExpression vDot = new CompositeExpression(
					CompositeExpression.powerOf(vx, new Fraction(2L)), CompositeExpression.Operator.Addition);
			
			vDot.addTerm(CompositeExpression.powerOf(vy, new Fraction(2L)));
			
			if(threeD) {
				vDot.addTerm(CompositeExpression.powerOf(vz, new Fraction(2L)));
			}
			
			vDot.reset();
			
			// (1/2)*vSum
			vDot.multiply(new Fraction(1L, 2L)); 
			
			// create division
			// scalarProduct/(uDot*vDot)
			CompositeExpression expr = new CompositeExpression(
					
					scalarProduct, CompositeExpression.Operator.Division);
			expr.addTerm(CompositeExpression.productOf(uDot, vDot));
			expr.reset();
			
			// add result expression
			getCalculations(qid).addItem(new MathLine(
				
					solver.formatTermLabeled(qid, expr, ExprTags.cosName)));
			
			// calculuate angle in degrees
			radians = FractionExpression.fromDouble(MathUtils.radiansToDegrees(
					Math.acos(expr.getValue())));	
			// The computed angle is marked editable, as in setAngle.
			radians.setEditable(true);
		}
		
		// update cell
		setCell(qid, radians);
					
		// add result expression
		getCalculations(qid).addItem(new MathLine(
			
				solver.formatTerm(qid, radians)));
		
		endCalculation(qid);
	}
	
	/**
	 * Calculates angle between input vectors using cross product and vector u length.
	 */
	private void solveAngleFromCross() {
		
		// Both lengths must be present and not zero, because they form the divisor of |u x
		// v|/(|u|*|v|).
		if(uLength == null || uLength.isZero()) return;
		if(vLength == null || vLength.isZero()) return;
		if(crossProduct == null) return;
		
		int qid = VectorQuantity.AngleBetweenUAndV.ordinal();	
		beginCalculation(qid);

		// add formula expression
		getCalculations(qid).addItem(new MathLine(
		
				solver.crossProductMagnitude()));
		
		// add data expression
		calculateInputs(qid, new int[] {
								 VectorQuantity.ULength.ordinal(),
								 VectorQuantity.VLength.ordinal(),
								 VectorQuantity.UVCrossProduct.ordinal()
						});
		
		// add result expression
		getCalculations(qid).addItem(new MathLine(
			
				solver.crossProductMagnitude(crossProduct, uLength, vLength)));
		
		// |u x v|/(|u|*|v|)
		CompositeExpression expr = new CompositeExpression(
				
				crossProduct.clone(), CompositeExpression.Operator.Division);
		
		expr.addTerm(CompositeExpression.productOf(uLength, vLength));
		expr.reset();
		
		// add result expression
		getCalculations(qid).addItem(new MathLine(
			
				solver.formatTermLabeled(qid, expr, ExprTags.sinName)));
		
		// calculuate angle in degrees
		MathNode angle = FractionExpression.fromDouble(
				MathUtils.radiansToDegrees(Math.asin(expr.getValue())));
		angle.setEditable(true);

		// update cell
		setCell(qid, angle);
					
		// add result expression
		getCalculations(qid).addItem(new MathLine(
			
				solver.formatTerm(qid, angle)));
		
		endCalculation(qid);
	}
	
	/**
	 * Calculates angle between input vectors using dot product and vector u length.
	 */
	private void solveAngleFromDot() {
		
		// Both lengths must be present and not zero, because they form the divisor of
		// u*v/(|u|*|v|).
		if(uLength == null || uLength.isZero()) return;
		if(vLength == null || vLength.isZero()) return;
		if(dotProduct == null) return;
		
		int qid = VectorQuantity.AngleBetweenUAndV.ordinal();	
		beginCalculation(qid);

		// add formula expression
		getCalculations(qid).addItem(new MathLine(
		
				solver.scalarProductMagnitude()));
		
		// add data expression
		calculateInputs(qid, new int[] {
								 VectorQuantity.ULength.ordinal(),
								 VectorQuantity.VLength.ordinal(),
								 VectorQuantity.UVScalarProduct.ordinal()
						});
		
		// add result expression
		getCalculations(qid).addItem(new MathLine(
			
				solver.scalarProductMagnitude(dotProduct, uLength, vLength)));
		
		// u*v/(|u|*|v|)
		CompositeExpression expr = new CompositeExpression(
				
				dotProduct.clone(), CompositeExpression.Operator.Division);
		
		expr.addTerm(CompositeExpression.productOf(uLength, vLength));
		expr.reset();
		
		// add result expression
		getCalculations(qid).addItem(new MathLine(
			
				solver.formatTermLabeled(qid, expr, ExprTags.cosName)));
		
		// calculuate angle in degrees
		MathNode angle = FractionExpression.fromDouble(
				MathUtils.radiansToDegrees(Math.acos(expr.getValue())));
		angle.setEditable(true);

		// update cell
		setCell(qid, angle);
					
		// add result expression
		getCalculations(qid).addItem(new MathLine(
			
				solver.formatTerm(qid, angle)));
		
		endCalculation(qid);
	}
	
	/**
	 * Calculates cross product magnitude.
	 */
	private void solveCrossProduct() {
		
		if(uLength == null || vLength == null || angleUV == null) return;
				
		int qid = VectorQuantity.UVCrossProduct.ordinal();	
		beginCalculation(qid);

		// add formula expression
		getCalculations(qid).addItem(new MathLine(
		
				solver.crossProductWithAngle()));
		
		// add data expression
		calculateInputs(qid, new int[] {
								 VectorQuantity.ULength.ordinal(),
								 VectorQuantity.VLength.ordinal(),
								 VectorQuantity.AngleBetweenUAndV.ordinal()
						});

		// add symbolic result expression
		getCalculations(qid).addItem(new MathLine(
				
			solver.crossProductWithAngle(uLength, vLength, angleUV, false)));
		
		// add data result expression
		getCalculations(qid).addItem(new MathLine(
				
				solver.crossProductWithAngle(uLength, vLength, angleUV, true)));
		
		// sin(angleUV)
		CompositeExpression rad = TrigFunction.degreesToRadians(angleUV);
		TrigFunction sinUV = new TrigFunction(TrigFunction.TrigKind.Sin, rad);
		
		// |u|*|v|*sin(angleUV)
		MathNode vp = CompositeExpression.productOfThree(
				
				uLength, vLength, sinUV);
		
		// update cell
		setCell(qid, vp);
		
		// add result expression
		getCalculations(qid).addItem(new MathLine(
			
				solver.formatTerm(qid, vp)));
		
		endCalculation(qid);
	}
	
	/**
	 * Calculates cross product magnitude as zero.
	 */
	private void solveCrossProductZero() {
				
		// The method returns unless at least one of these holds: uLength is zero, vLength is
		// zero, the angle is zero, or the angle is nearly 180 degrees. It mirrors the zero
		// branch in canSolve.
		if((uLength == null || !uLength.isZero()) && 
		   (vLength == null || !vLength.isZero()) &&
		   (angleUV == null || !angleUV.isZero() && 
		   !MathUtils.nearlyEquals(angleUV.getValue(), 180))) return;				
		
		int qid = VectorQuantity.UVCrossProduct.ordinal();	
		beginCalculation(qid);

		// add formula expression
		getCalculations(qid).addItem(new MathLine(
		
				solver.crossProductWithAngle()));
		
		// add data expression
		calculateInputs(qid, new int[] {
								 VectorQuantity.ULength.ordinal(),
								 VectorQuantity.VLength.ordinal(),
								 VectorQuantity.AngleBetweenUAndV.ordinal()
						});

		// set zero cross product
		FractionExpression vp = new FractionExpression(0L);
		
		// update cell
		setCell(qid, vp);
		
		// add result expression
		getCalculations(qid).addItem(new MathLine(
			
				solver.formatTerm(qid, vp)));
		
		endCalculation(qid);
	}
	
	/**
	 * Calculates vector difference.
	 */
	private void solveDifference() {
				
		// The difference needs every component; in 3D the z components must also be present.
		if(ux == null || uy == null || vx == null || vy == null ||
		  (threeD && (uz == null || vz == null))) return;
			
		// represents the result vector expression
		Symbol udiff = null;
		
		int qid = VectorQuantity.UVDifference.ordinal();	
		beginCalculation(qid);

		// add formula expression
		getCalculations(qid).addItem(new MathLine(solver.differenceFormula()));
		
		// add expression (ux-vx)
		MathNode rx = CompositeExpression.sumOfTwo(
				
				ux, CompositeExpression.negated(vx));
		
		// add expression (uy-vy)
		MathNode ry = CompositeExpression.sumOfTwo(
				
				uy, CompositeExpression.negated(vy));

		if(threeD) {
			
			// add data expression
			calculateInputs(qid, new int[] {
									 VectorQuantity.UxCoordinate.ordinal(),
									 VectorQuantity.UyCoordinate.ordinal(),
									 VectorQuantity.UzCoordinate.ordinal(),		
									 VectorQuantity.VxCoordinate.ordinal(),
									 VectorQuantity.VyCoordinate.ordinal(),
									 VectorQuantity.VzCoordinate.ordinal()
							});
			
			// add result expression
			getCalculations(qid).addItem(new MathLine(
				
					solver.differenceFormula(ux, uy, uz, vx, vy, vz)));						
					
			// add expression (uz-vz)
			MathNode rz = CompositeExpression.sumOfTwo(
						
					uz, CompositeExpression.negated(vz));
				
			// create symbol and composite expression for the vector
			udiff = new Symbol("u+v");
			udiff.setAliases(
				solver.componentFormula(qid, rx, ry, rz).getLines());
		}
		else {
			
			// add data expression
			calculateInputs(qid, new int[] {
									 VectorQuantity.UxCoordinate.ordinal(),
									 VectorQuantity.UyCoordinate.ordinal(),
									 VectorQuantity.VxCoordinate.ordinal(),
									 VectorQuantity.VyCoordinate.ordinal()
							});
			
			// add result expression
			getCalculations(qid).addItem(new MathLine(
				
					solver.differenceFormula(ux, uy, vx, vy)));						
						
			// create symbol and composite expression for the vector
			udiff = new Symbol("u+v");
			udiff.setAliases(
				solver.componentFormula(qid, rx, ry, null).getLines());
		}
		
		// update cell
		setCell(qid, udiff);
		
		// add result expression
		getCalculations(qid).addItem(new MathLine(solver.formatTerm(qid, udiff)));
		
		endCalculation(qid);
	}
	
	/**
	 * Calculates vector length from components.
	 * @param quantity length quantity
	 */	
	private void solveSumFromComponents(VectorQuantity quantity) {
				
		// One method serves both lengths: ULength selects the u coordinate ids, and any other
		// quantity selects the v coordinate ids.
		int xid = quantity == VectorQuantity.ULength ? 
			VectorQuantity.UxCoordinate.ordinal() : VectorQuantity.VxCoordinate.ordinal();
		
		int yid = quantity == VectorQuantity.ULength ? 
			VectorQuantity.UyCoordinate.ordinal() : VectorQuantity.VyCoordinate.ordinal();
		
		int zid = quantity == VectorQuantity.ULength ? 
			VectorQuantity.UzCoordinate.ordinal() : VectorQuantity.VzCoordinate.ordinal();
		
		MathNode xc = getCellValue(xid);
		MathNode yc = getCellValue(yid);
		MathNode zc = getCellValue(zid);
		
		// In 2D the z cell may be null; in 3D all three coordinates are required.
		if(xc == null || yc == null || (threeD && zc == null)) return;
			
		int qid = quantity.ordinal();	
		beginCalculation(qid);

		// add formula expression
		getCalculations(qid).addItem(new MathLine(solver.lengthFormula(qid)));
			
		if(threeD) {
			
			// add data expression
			calculateInputs(qid, new int[] { xid, yid, zid });
			
			// add result expression with values
			getCalculations(qid).addItem(new MathLine(
				
					solver.lengthFormula(qid, xc, yc, zc)));
		}
		else {
			
			// add data expression
			calculateInputs(qid, new int[] { xid, yid });
			
			// add result expression with values
			getCalculations(qid).addItem(new MathLine(
				
					solver.lengthFormula(qid, xc, yc)));
		}

		// x^2+y^2+z^2
		CompositeExpression lSum = new CompositeExpression(
			CompositeExpression.powerOf(xc, new Fraction(2L)), CompositeExpression.Operator.Addition);
		
		lSum.addTerm(CompositeExpression.powerOf(yc, new Fraction(2L)));
		
		if(threeD) {
			lSum.addTerm(CompositeExpression.powerOf(zc, new Fraction(2L)));
		}
		
		lSum.reset();
		lSum.multiply(new Fraction(1L, 2L));
		
		// create composite expression for the vector length
		CompositeExpression vl = lSum;
		

		// update vector length cell
		setCell(qid, vl);
		
		// add result expression
		getCalculations(qid).addItem(new MathLine(
			
				solver.formatTerm(qid, vl)));
		
		endCalculation(qid);
	}
	
	/**
	 * Calculates vector length from the cross product magnitude.
	 * @param quantity vector quantity
	 */	
	private void solveCrossMagnitude(VectorQuantity quantity) {
		
		// lid refers to the other vector's length: solving |u| needs |v|, and solving |v| needs
		// |u|.
		int lid = quantity == VectorQuantity.ULength ? VectorQuantity.VLength.ordinal() :
			 VectorQuantity.ULength.ordinal();
		
		MathNode l = getCellValue(lid);
		// The other length must be present and not zero, because it is part of the divisor.
		if(l == null || l.isZero() || crossProduct == null) return;
		
		// An angle that is zero or nearly 180 degrees makes sin(angle) part of the divisor
		// degenerate, so the method returns.
		if(angleUV == null || angleUV.isZero() ||
		   MathUtils.nearlyEquals(angleUV.getValue(), 180)) return;

		int qid = quantity.ordinal();	
		beginCalculation(qid);

		// add formula expression
		getCalculations(qid).addItem(new MathLine(solver.crossProductFormula(qid)));
					
		// add data expression
		calculateInputs(qid, new int[] { lid, VectorQuantity.UVCrossProduct.ordinal(), VectorQuantity.AngleBetweenUAndV.ordinal() });			
		
		// add symbolic result expression
		getCalculations(qid).addItem(new MathLine(
			
				solver.crossProductFormula(qid, crossProduct, l, angleUV, false)));	
		
		// add data result expression
		getCalculations(qid).addItem(new MathLine(
				
				solver.crossProductFormula(qid, crossProduct, l, angleUV, true)));				
	
		// sin(angleUV)
		CompositeExpression rad = TrigFunction.degreesToRadians(angleUV);
		TrigFunction sinUV = new TrigFunction(TrigFunction.TrigKind.Sin, rad);
			
		// |u x v|/(|v|*sin(alphaUV))
		CompositeExpression expr = new CompositeExpression(
					
				crossProduct.clone(), CompositeExpression.Operator.Division);
		
		expr.addTerm(CompositeExpression.productOf(l, sinUV));
		expr.reset();
		
		// update vector length cell
		setCell(qid, expr);
		
		// add result expression
		getCalculations(qid).addItem(new MathLine(
			
				solver.formatTerm(qid, expr)));
		
		endCalculation(qid);
	}
	
	/**
	 * Calculates vector length from the dot product.
	 * @param quantity vector quantity
	 */	
	private void solveDotMagnitude(VectorQuantity quantity) {
		
		int lid = quantity == VectorQuantity.ULength ? VectorQuantity.VLength.ordinal() :
			 VectorQuantity.ULength.ordinal();
		
		MathNode l = getCellValue(lid);
		if(l == null || l.isZero() || dotProduct == null) return;
		
		// Near 90 degrees cos(angle) is about 0 and would make the divisor vanish.
		if(angleUV == null || MathUtils.nearlyEquals(angleUV.getValue(), 90)) return;

		int qid = quantity.ordinal();	
		beginCalculation(qid);

		// add formula expression
		getCalculations(qid).addItem(new MathLine(solver.scalarProductFormula(qid)));
					
		// add data expression
		calculateInputs(qid, new int[] { lid, VectorQuantity.UVScalarProduct.ordinal(), VectorQuantity.AngleBetweenUAndV.ordinal() });			
		
		// add symbolic result expression
		getCalculations(qid).addItem(new MathLine(
			
				solver.scalarProductFormula(qid, dotProduct, l, angleUV, false)));	
		
		// add data result expression
		getCalculations(qid).addItem(new MathLine(
				
				solver.scalarProductFormula(qid, dotProduct, l, angleUV, true)));				
	
		// cos(angleUV)
		CompositeExpression rad = TrigFunction.degreesToRadians(angleUV);
		TrigFunction cosUV = new TrigFunction(TrigFunction.TrigKind.Cos, rad);
			
		// u*v/(|v|*cos(alphaUV))
		CompositeExpression expr = new CompositeExpression(
					
				dotProduct.clone(), CompositeExpression.Operator.Division);
		
		expr.addTerm(CompositeExpression.productOf(l, cosUV));
		expr.reset();
		
		// update vector length cell
		setCell(qid, expr);
		
		// add result expression
		getCalculations(qid).addItem(new MathLine(
			
				solver.formatTerm(qid, expr)));
		
		endCalculation(qid);
	}
	
	/**
	 * Calculates dot product of vectors u and v.
	 */
	private void solveDotProduct() {
		
		// Returns early unless the x and y components of both vectors are present; in 3D vz is
		// also checked.
		if(ux == null || uy == null || vx == null || vy == null) return;
		if(threeD && vz == null) return;
		
		int qid = VectorQuantity.UVScalarProduct.ordinal();	
		beginCalculation(qid);

		// add formula expression
		getCalculations(qid).addItem(new MathLine(
		
				solver.dotProductFormula()));
		
		MathNode dp = null;
		
		if(threeD) {
			
			// add data expression
			calculateInputs(qid, new int[] {
									 VectorQuantity.UxCoordinate.ordinal(),
									 VectorQuantity.UyCoordinate.ordinal(),
									 VectorQuantity.UzCoordinate.ordinal(),		
									 VectorQuantity.VxCoordinate.ordinal(),
									 VectorQuantity.VyCoordinate.ordinal(),
									 VectorQuantity.VzCoordinate.ordinal()
							});
			
			// add result expression
			getCalculations(qid).addItem(new MathLine(
				
					solver.dotProductFormula(ux, uy, uz, vx, vy, vz)));						
					
			// ux*vx+uy*vy+uz*vz
			dp = CompositeExpression.sumOfThree(
					
					CompositeExpression.productOf(ux, vx), 
					CompositeExpression.productOf(uy, vy), 
					CompositeExpression.productOf(uz, vz));
		}
		else {
			
			// add data expression
			calculateInputs(qid, new int[] {
									 VectorQuantity.UxCoordinate.ordinal(),
									 VectorQuantity.UyCoordinate.ordinal(),
									 VectorQuantity.VxCoordinate.ordinal(),
									 VectorQuantity.VyCoordinate.ordinal()
							});
			
			// add result expression
			getCalculations(qid).addItem(new MathLine(
				
					solver.dotProductFormula(ux, uy, vx, vy)));						

			// ux*vx+uy*vy
			dp = CompositeExpression.sumOfTwo(
					
					CompositeExpression.productOf(ux, vx), 
					CompositeExpression.productOf(uy, vy));
		}

		// update cell
		setCell(qid, dp);
		
		// add result expression
		getCalculations(qid).addItem(new MathLine(solver.formatTerm(qid, dp)));
		
		endCalculation(qid);
	}
	
	/**
	 * Calculates dot product of vectors u and v from magnitudes |u|, |v| and angle.
	 */
	private void solveDotProductFromMagnitudes() {
		
		// Example: |u|=2, |v|=3 and an angle of 60 degrees give 2*3*cos(60)=3.
		if(uLength == null || vLength == null || angleUV == null) return;
		
		int qid = VectorQuantity.UVScalarProduct.ordinal();	
		beginCalculation(qid);

		// add formula expression
		getCalculations(qid).addItem(new MathLine(
		
				solver.dotProductWithAngle()));
		
		// add data expression
		calculateInputs(qid, new int[] {
								 VectorQuantity.ULength.ordinal(),
								 VectorQuantity.VLength.ordinal(),
								 VectorQuantity.AngleBetweenUAndV.ordinal()
						});

		// add symbolic result expression
		getCalculations(qid).addItem(new MathLine(
				
			solver.dotProductWithAngle(uLength, vLength, angleUV, false)));
		
		// add data result expression
		getCalculations(qid).addItem(new MathLine(
				
				solver.dotProductWithAngle(uLength, vLength, angleUV, true)));
		
		// cos(angleUV)
		CompositeExpression rad = TrigFunction.degreesToRadians(angleUV);
		TrigFunction cosUV = new TrigFunction(TrigFunction.TrigKind.Cos, rad);
		
		// |u|*|v|*cos(alphaUV)
		MathNode dp = CompositeExpression.productOfThree(
				
				uLength, vLength, cosUV);
		
		// update cell
		setCell(qid, dp);
		
		// add result expression
		getCalculations(qid).addItem(new MathLine(
			
				solver.formatTerm(qid, dp)));
		
		endCalculation(qid);
	}
	
	/**
	 * Calculates dot product as zero.
	 */
	private void solveDotProductZero() {
				
		// The method returns unless at least one of these holds: uLength is zero, vLength is
		// zero, or the angle is nearly 90 degrees.
		if((uLength == null || !uLength.isZero()) && 
		   (vLength == null || !vLength.isZero()) &&
		   (angleUV == null || !MathUtils.nearlyEquals(angleUV.getValue(), 90))) return;
			
		int qid = VectorQuantity.UVScalarProduct.ordinal();	
		beginCalculation(qid);

		// add formula expression
		getCalculations(qid).addItem(new MathLine(
		
				solver.dotProductWithAngle()));
		
		// add data expression
		calculateInputs(qid, new int[] {
								 VectorQuantity.ULength.ordinal(),
								 VectorQuantity.VLength.ordinal(),
								 VectorQuantity.AngleBetweenUAndV.ordinal()
						});

		// set zero dot product
		FractionExpression dp = new FractionExpression(0L);
		
		// update cell
		setCell(qid, dp);
		
		// add result expression
		getCalculations(qid).addItem(new MathLine(
			
				solver.formatTerm(qid, dp)));
		
		endCalculation(qid);
	}
	
	/**
	 * Calculates vector sum of u and v vectors.
	 */
	private void solveSum()
	{	
		if(ux == null || uy == null || vx == null || vy == null ||
		  (threeD && (uz == null || vz == null))) return;
			
		// represents u+v expression
		Symbol usum = null;
		
		int qid = VectorQuantity.UVSum.ordinal();	
		beginCalculation(qid);

		// add formula expression
		getCalculations(qid).addItem(new MathLine(solver.sumFormula()));
		
		// add expression (ux+vx)
		MathNode rx = CompositeExpression.sumOfTwo(
				
				ux, vx);
		
		// add expression (uy+vy)
		MathNode ry = CompositeExpression.sumOfTwo(
				
				uy, vy);

		if(threeD) {
			
			// add data expression
			calculateInputs(qid, new int[] {
									 VectorQuantity.UxCoordinate.ordinal(),
									 VectorQuantity.UyCoordinate.ordinal(),
									 VectorQuantity.UzCoordinate.ordinal(),		
									 VectorQuantity.VxCoordinate.ordinal(),
									 VectorQuantity.VyCoordinate.ordinal(),
									 VectorQuantity.VzCoordinate.ordinal()
							});
			
			// add result expression
			getCalculations(qid).addItem(new MathLine(
				
					solver.sumFormula(ux, uy, uz, vx, vy, vz)));						
					
			// add expression (uz+vz)
			MathNode rz = CompositeExpression.sumOfTwo(
						
					uz, vz);
				
			// create symbol and composite expression for the vector
			usum = new Symbol("u+v");
			usum.setAliases(
				solver.componentFormula(qid, rx, ry, rz).getLines());
		}
		else {
			
			// add data expression
			calculateInputs(qid, new int[] {
									 VectorQuantity.UxCoordinate.ordinal(),
									 VectorQuantity.UyCoordinate.ordinal(),
									 VectorQuantity.VxCoordinate.ordinal(),
									 VectorQuantity.VyCoordinate.ordinal()
							});
			
			// add result expression
			getCalculations(qid).addItem(new MathLine(
				
					solver.sumFormula(ux, uy, vx, vy)));						
						
			// create symbol and composite expression for the vector
			usum = new Symbol("u+v");
			usum.setAliases(
				solver.componentFormula(qid, rx, ry, null).getLines());
		}
		
		// update cell
		setCell(qid, usum);
		
		// add result expression
		getCalculations(qid).addItem(new MathLine(solver.formatTerm(qid, usum)));
		
		endCalculation(qid);
	}
		
	////////////////////////////////////////////////////////////
	// Calculation methods
	////////////////////////////////////////////////////////////	
	
	/**
	 * Removes dependent options so they are not included in calculations.
	 */
	private void clearDependents() {

		// Unmarks every pending quantity and then empties the list, so the next markDependencies
		// call starts from nothing.
		for (Iterator i = pending.iterator(); i.hasNext(); ) {
			
			// cast to integer index
			Integer item = (Integer) i.next();			

			// reset marked
			setMarked(item.intValue(), false);
		}
		
		pending.clear();
		
	}
	
	/**
	 * Determines if possible to solve this vector quantity and solves it.
	 * @param quantity vector quantity to verify
	 * @param source list of known indexes
	 * @return true if quantity was solved, false otherwise
	 */
	private boolean canSolve(VectorQuantity quantity, ArrayList source)
	{
		// do not solve known items
		if(source.contains(quantity.ordinal())) {
			// A quantity that is already known (typed in or solved earlier) is never solved again.
			// Without this check the repeat loop in recalculate would never end.
			return false;
		}
		
		switch(quantity)
		{
			case ULength:
				// |u| from coordinates
				if(source.contains(VectorQuantity.UxCoordinate.ordinal()) &&
				   source.contains(VectorQuantity.UyCoordinate.ordinal()) &&
				   (!threeD || source.contains(VectorQuantity.UzCoordinate.ordinal()))) {
					// In 3D all three coordinates are required; in 2D the z id is ignored.
					solveSumFromComponents(quantity);
					return true;
				}
				// |u| = u*v/(|v|*cos(alpha))
				if(source.contains(VectorQuantity.AngleBetweenUAndV.ordinal()) &&
				   !MathUtils.nearlyEquals(angleUV.getValue(), 90) &&
				   source.contains(VectorQuantity.VLength.ordinal()) &&
				   !vLength.isZero() &&
				   source.contains(VectorQuantity.UVScalarProduct.ordinal())) {
					solveDotMagnitude(quantity);
					return true;
				}
				// |u| = |u x v|/(|v|*sin(alpha))
				if(source.contains(VectorQuantity.AngleBetweenUAndV.ordinal()) &&
				   !angleUV.isZero() &&
				   !MathUtils.nearlyEquals(angleUV.getValue(), 180) &&
				   source.contains(VectorQuantity.VLength.ordinal()) &&
				   !vLength.isZero() &&
				   source.contains(VectorQuantity.UVCrossProduct.ordinal())) {
					solveCrossMagnitude(quantity);
					return true;
				}
				break;
				
			case VLength:
				// |v| from coordinates
				if(source.contains(VectorQuantity.VxCoordinate.ordinal()) &&
				   source.contains(VectorQuantity.VyCoordinate.ordinal()) &&
				   (!threeD || source.contains(VectorQuantity.VzCoordinate.ordinal()))) {
					solveSumFromComponents(quantity);
					return true;
				}
				// |v| = u*v/(|u|*cos(alpha))
				if(source.contains(VectorQuantity.AngleBetweenUAndV.ordinal()) &&
				   !MathUtils.nearlyEquals(angleUV.getValue(), 90) &&
				   source.contains(VectorQuantity.ULength.ordinal()) &&
				   !uLength.isZero() &&
				   source.contains(VectorQuantity.UVScalarProduct.ordinal())) {
					solveDotMagnitude(quantity);
					return true;
				}
				// |v| = |u x v|/(|u|*sin(alpha))
				if(source.contains(VectorQuantity.AngleBetweenUAndV.ordinal()) &&
				   !angleUV.isZero() &&
				   !MathUtils.nearlyEquals(angleUV.getValue(), 180) &&
				   source.contains(VectorQuantity.ULength.ordinal()) &&
				   !uLength.isZero() &&
				   source.contains(VectorQuantity.UVCrossProduct.ordinal())) {
					solveCrossMagnitude(quantity);
					return true;
				}
				break;
				
			case AngleBetweenUAndV:
				// alpha = arccos(u*v/(|u|*|v|))
				if(source.contains(VectorQuantity.ULength.ordinal()) &&
				   !uLength.isZero() &&
				   source.contains(VectorQuantity.VLength.ordinal()) &&
				   !vLength.isZero() &&
				   source.contains(VectorQuantity.UVScalarProduct.ordinal())) {
					
					solveAngleFromDot();
					return true;
				}
				// alpha = arccos((ux*vx+uy*vy)/(|u|*|v|)) || alpha = arccos((ux*vx+uy*vy+uz*vz)/(|u|*|v|))
				if(source.contains(VectorQuantity.UxCoordinate.ordinal()) &&
				   source.contains(VectorQuantity.UyCoordinate.ordinal()) &&
				   source.contains(VectorQuantity.VxCoordinate.ordinal()) &&
				   source.contains(VectorQuantity.VyCoordinate.ordinal()) &&
				   (!threeD || source.contains(VectorQuantity.UzCoordinate.ordinal()) && 
						 source.contains(VectorQuantity.VzCoordinate.ordinal()))) {
					
					solveAngleFromComponents();
					return true;
				}
				// alpha = arcsin(|u x v|/(|u|*|v|))
				if(source.contains(VectorQuantity.ULength.ordinal()) &&
				   !uLength.isZero() &&
				   source.contains(VectorQuantity.VLength.ordinal()) &&
				   !vLength.isZero() &&
				   source.contains(VectorQuantity.UVCrossProduct.ordinal())) {
					
					solveAngleFromCross();
					return true;
				}
				break;
				
			case UVScalarProduct:
				// Magnitudes together with the angle take priority over the zero shortcut and over
				// the coordinates.
				if(source.contains(VectorQuantity.ULength.ordinal()) &&
				   source.contains(VectorQuantity.VLength.ordinal()) &&
				   source.contains(VectorQuantity.AngleBetweenUAndV.ordinal()))
				{	
					solveDotProductFromMagnitudes();
					return true;
				}				
				// Shortcut to a zero dot product when one length is zero or the angle is nearly
				// 90 degrees. It needs only one of the three quantities.
				if((source.contains(VectorQuantity.ULength.ordinal()) &&
					uLength.isZero()) || 
					(source.contains(VectorQuantity.VLength.ordinal()) &&
					vLength.isZero()) ||
				    (source.contains(VectorQuantity.AngleBetweenUAndV.ordinal()) &&
				    MathUtils.nearlyEquals(angleUV.getValue(), 90))) {					
			
						solveDotProductZero();	
						return true;
				}				
				if(source.contains(VectorQuantity.UxCoordinate.ordinal()) &&
				   source.contains(VectorQuantity.UyCoordinate.ordinal()) &&
				   source.contains(VectorQuantity.VxCoordinate.ordinal()) &&
				   source.contains(VectorQuantity.VyCoordinate.ordinal()) &&
				   (!threeD || source.contains(VectorQuantity.UzCoordinate.ordinal()) && 
						 source.contains(VectorQuantity.VzCoordinate.ordinal()))) {
					
						solveDotProduct();
						return true;
				}
				break;
				
			case UVCrossProduct:
				if(source.contains(VectorQuantity.ULength.ordinal()) &&
				   source.contains(VectorQuantity.VLength.ordinal()) &&
				   source.contains(VectorQuantity.AngleBetweenUAndV.ordinal()))
				{	
					solveCrossProduct();
					return true;
				}						
				// Shortcut to a zero cross product when one length is zero, or the angle is
				// zero or nearly 180 degrees.
				if((source.contains(VectorQuantity.ULength.ordinal()) &&
					uLength.isZero()) || 
					(source.contains(VectorQuantity.VLength.ordinal()) &&
					vLength.isZero()) ||
				    (source.contains(VectorQuantity.AngleBetweenUAndV.ordinal()) &&
				    (angleUV.isZero() || MathUtils.nearlyEquals(angleUV.getValue(), 180)))) {					
			
					solveCrossProductZero();
					return true;
				}								
				break;
				
			// The sum and difference need every coordinate, and in 3D also both z coordinates.
			case UVSum:
				if(source.contains(VectorQuantity.UxCoordinate.ordinal()) &&
				   source.contains(VectorQuantity.UyCoordinate.ordinal()) &&
				   source.contains(VectorQuantity.VxCoordinate.ordinal()) &&
				   source.contains(VectorQuantity.VyCoordinate.ordinal()) &&
				   (!threeD || source.contains(VectorQuantity.UzCoordinate.ordinal()) && 
						 source.contains(VectorQuantity.VzCoordinate.ordinal()))) {
					
					solveSum();
					return true;
				}
				break;
				
			case UVDifference:
				if(source.contains(VectorQuantity.UxCoordinate.ordinal()) &&
				   source.contains(VectorQuantity.UyCoordinate.ordinal()) &&
				   source.contains(VectorQuantity.VxCoordinate.ordinal()) &&
				   source.contains(VectorQuantity.VyCoordinate.ordinal()) &&
				   (!threeD || source.contains(VectorQuantity.UzCoordinate.ordinal()) && 
						 source.contains(VectorQuantity.VzCoordinate.ordinal()))) {
					
					solveDifference();
					return true;
				}
				break;
									
			default:
				return false;
		}
		
		return false;
	}
	
	//////////////////////////////////////
	// CalcSheetBase Methods
	//////////////////////////////////////
	
	/**
	 * Verifies value for the specified cell.
	 * @param cellId cell id
	 * @param value value to check
	 * @return error messages or null
	 */
	@Override
	public Diagnostics evaluate(int cellId, MathNode value)
	{
		// cellId must be a valid VectorQuantity ordinal, or the array index throws.
		VectorQuantity id = VectorQuantity.values()[cellId];
		refreshCell(cellId);
		
		Diagnostics messages = checkCell(cellId, value);
		// When processCell reports errors, the value is not stored in any field.
		if(messages.hasErrors()) return messages;
				
		switch(id)
		{
			case UxCoordinate:
				setUx(value);
				break;
			case UyCoordinate:
				setUy(value);
				break;

			case UzCoordinate:
				setUz(value);
				break;

			case VxCoordinate:
				setVx(value);
				break;
			case VyCoordinate:
				setVy(value);
				break;

			case VzCoordinate:
				setVz(value);
				break;

			case ULength:
				setULength(value);
				break;

			case VLength:
				setVLength(value);
				break;

			case AngleBetweenUAndV:
				setAngle(value);
				break;

			case UVCrossProduct:
				setCrossProduct(value);
				break;

			case UVDifference:
				setDifference(value);
				break;

			case UVScalarProduct:
				setDotProduct(value);
				break;

			case UVSum:
				setSum(value);
				break;				
		}
		
		// A successful evaluation returns null, not an empty Diagnostics.
		return null;
	}
	
	/**
	 * Gets formula list.
	 */
	@Override
	public ArrayList getFlaggedList()
	{
		ArrayList result = new ArrayList();
		
		LineList lengths = new LineList();		
		lengths.setTitle(Messages.translate("D\u0142ugo\u015b\u0107 wektora"));
		
		lengths.append(new MathLine(solver.lengthFormula(VectorQuantity.ULength.ordinal())));		
		lengths.append(new MathLine(solver.lengthFormula(VectorQuantity.VLength.ordinal())));		
		result.add(lengths);
		
		
		LineList dot = new LineList();		
		dot.setTitle(Messages.translate("Iloczyn skalarny"));

		dot.append(new MathLine(solver.dotProductWithAngle(), 1));
		dot.append(new MathLine(solver.dotProductFormula(), 1));
		dot.append(new MathLine(solver.scalarProductMagnitude()));
		dot.append(new MathLine(solver.angleFormula()));
		dot.append(new MathLine(solver.scalarProductFormula(VectorQuantity.ULength.ordinal())));		
		result.add(dot);
		
		LineList cross = new LineList();
		cross.setTitle(Messages.translate("Iloczyn wektorowy"));

		cross.append(new MathLine(solver.crossProductWithAngle(), 1));
		cross.append(new MathLine(solver.crossProductMagnitude()));
		cross.append(new MathLine(solver.crossProductFormula(VectorQuantity.ULength.ordinal())));		
		result.add(cross);
		
		LineList sum = new LineList();		
		sum.setTitle(Messages.translate("Suma i r\u00f3\u017cnica"));
		
		sum.append(new MathLine(solver.sumFormula()));		
		sum.append(new MathLine(solver.differenceFormula()));		
		result.add(sum);
		
		return result;
	}
		
	/**
	 * Gets the title of this exercise.
	 */
	@Override
	public String getTitle() {
		return titleFor(mode);
	}
	
	/** 
	 * Gets expression for cell with the specified index.
	 */
	@Override
	public MathNode getCellValue(int cellId)
	{
		VectorQuantity id = VectorQuantity.values()[cellId];
		
		switch(id)
		{
			case UxCoordinate:
				return getUx();
				
			case UyCoordinate:
				return getUy();

			case UzCoordinate:
				return getUz();
				
			case ULength:
				return getULength();

			case VxCoordinate:
				return getVx();
				
			case VyCoordinate:
				return getVy();

			case VzCoordinate:
				return getVz();
				
			case VLength:
				return getVLength();

			case AngleBetweenUAndV:
				return getAngle();

			case UVScalarProduct:
				return getDotProduct();

			case UVCrossProduct:
				return getCrossProduct();

			case UVSum:
				return getSum();

			case UVDifference:
				return getDifference();

			default:
				break;
		}
		
		return null;
	}
	
	////////////////////////////////////////////////////////////
	// Standard get and set methods
	////////////////////////////////////////////////////////////

	/**
	 * Gets the angle between u and v vectors.
	 * @return the angle expression or null
	 */
	public MathNode getAngle() {
		return angleUV;
	}

	/**
	 * Gets vector u length
	 * @return the vector length or null
	 */
	public MathNode getULength() {
		return uLength;
	}	
	
	/**
	 * Sets the value for the specified cell.
	 * @param cellId the cell id
	 * @param value new value
	 */
	@Override
	public void setCell(int cellId, MathNode value) {
		
		// Stores the value directly, without calling updateValue. Solvers use this for computed
		// results; the public setters do notify.
		VectorQuantity id = VectorQuantity.values()[cellId];
		
		switch(id)
		{
			case UxCoordinate:
				ux = value;
				break;
			case UyCoordinate:
				uy = value;
				break;
			case UzCoordinate:
				uz = value;
				break;
			case ULength:
				uLength = value;
				break;
			case VxCoordinate:
				vx = value;
				break;
			case VyCoordinate:
				vy = value;
				break;
			case VzCoordinate:
				vz = value;
				break;
			case VLength:
				vLength = value;
				break;
			case AngleBetweenUAndV:
				angleUV = value;
				break;
			case UVScalarProduct:
				dotProduct = value;
				break;
			case UVCrossProduct:
				crossProduct = value;
				break;
			case UVSum:
				sum = value;
				break;
			case UVDifference:
				difference = value;
				break;
			default:
				break;			
		}
	}

	/**
	 * Gets the u vector cross product with v vector.
	 * @return the cross product expression or null
	 */	
	public MathNode getCrossProduct() {
		return crossProduct;
	}

	/**
	 * Gets the difference u-v vector.
	 * @return the difference expression or null
	 */	
	public MathNode getDifference() {
		return difference;
	}


	/**
	 * Gets the inner scalar product of u and v vectors.
	 * @return the dot product expression or null
	 */	
	public MathNode getDotProduct() {
		return dotProduct;
	}

	/**
	 * Gets the sum vector u+v.
	 * @return the sum expression or null
	 */
	public MathNode getSum() {
		return sum;
	}

	/**
	 * Gets the vector u x component.
	 * @return the ux value or null
	 */
	public MathNode getUx() {
		return ux;
	}

	/**
	 * Gets the vector u y component.
	 * @return the uy value or null
	 */
	public MathNode getUy() {
		return uy;
	}

	/**
	 * Gets the vector u z component.
	 * @return the uz value or null
	 */
	public MathNode getUz() {
		return uz;
	}

	/**
	 * Gets vector v length.
	 * @return the vector length or null
	 */	
	public MathNode getVLength() {
		return vLength;
	}


	/**
	 * Gets the vector v x component.
	 * @return the vx value or null
	 */
	public MathNode getVx() {
		return vx;
	}

	/**
	 * Gets the vector v y component.
	 * @return the vy value or null
	 */
	public MathNode getVy() {
		return vy;
	}

	/**
	 * Gets the vector v z component.
	 * @return the vz value or null
	 */
	public MathNode getVz() {
		return vz;
	}
	
	/**
	 * Sets the angle between vectors u and v
	 */
	public void setAngle(MathNode uvAngle) {
		
		// The previous value is kept so updateValue can compare the old and new values.
		MathNode old = angleUV;
		angleUV = uvAngle;
		
		// A null angle is allowed and clears the cell.
		if(uvAngle != null) {
			uvAngle.setEditable(true);
		}
		
		updateValue(VectorQuantity.AngleBetweenUAndV.ordinal(), angleUV, old);
	}
	
	/**
	 * Sets the length of u vector.
	 * @param length the length of u vector
	 */
	public void setULength(MathNode length) {
		
		MathNode old = uLength;
		uLength = length;
		
		updateValue(VectorQuantity.ULength.ordinal(), uLength, old);
	}
	
	/**
	 * Sets the cross product of u vector with v expressed as |u x v|.
	 * @param vp new product value
	 */
	public void setCrossProduct(MathNode vp)
	{
		MathNode old = crossProduct;
		crossProduct = vp;
		
		updateValue(VectorQuantity.UVCrossProduct.ordinal(), crossProduct, old);
	}
	
	/**
	 * Sets the difference vector u-v.
	 * @param diff the difference vector object
	 */
	public void setDifference(MathNode diff)
	{
		MathNode old = difference;
		difference = diff;
		
		updateValue(VectorQuantity.UVDifference.ordinal(), difference, old);
	}

	/**
	 * Sets the dot product u*v.
	 * @param dp new dot product
	 */
	public void setDotProduct(MathNode dp)
	{
		MathNode old = dotProduct;
		dotProduct = dp;
		
		updateValue(VectorQuantity.UVScalarProduct.ordinal(), dotProduct, old);
	}
	
	/**
	 * Sets the vectors sum u+v.
	 * @param sum the sum vector object
	 */
	public void setSum(MathNode sum)
	{
		MathNode old = this.sum;
		this.sum = sum;
		
		updateValue(VectorQuantity.UVSum.ordinal(), this.sum, old);
	}
	
	/**
	 * Sets the ux component of u vector.
	 * @param x the x component value
	 */
	public void setUx(MathNode x)
	{		
		MathNode old = ux;
		ux = x;
		
		updateValue(VectorQuantity.UxCoordinate.ordinal(), ux, old);
	}
	
	/**
	 * Sets the uy component of u vector.
	 * @param y the y component value
	 */
	public void setUy(MathNode y)
	{
		MathNode old = uy;
		uy = y;
		
		updateValue(VectorQuantity.UyCoordinate.ordinal(), uy, old);
	}
	
	/**
	 * Sets the uz component of u vector.
	 * @param z the z component value
	 */
	public void setUz(MathNode z) {		
		
		MathNode old = uz;
		uz = z;
		
		updateValue(VectorQuantity.UzCoordinate.ordinal(), uz, old);
	}

	/**
	 * Sets the length of v vector.
	 * @param length the length of v vector
	 */
	public void setVLength(MathNode length) {
		
		MathNode old = vLength;
		vLength = length;
			
		updateValue(VectorQuantity.VLength.ordinal(), vLength, old);
	}

	/**
	 * Sets the vx component of v vector.
	 * @param x component value
	 */
	public void setVx(MathNode x) {
		
		MathNode old = vx;
		vx = x;
		
		updateValue(VectorQuantity.VxCoordinate.ordinal(), vx, old);
	}

	/**
	 * Sets the vy component of v vector.
	 * @param y component value
	 */
	public void setVy(MathNode y) {
		
		MathNode old = vy;
		vy = y;
		
		updateValue(VectorQuantity.VyCoordinate.ordinal(), vy, old);
	}

	/**
	 * Sets the vz component of v vector.
	 * @param z component value
	 */
	public void setVz(MathNode z) {
		
		MathNode old = vz;
		vz = z;
		
		updateValue(VectorQuantity.VzCoordinate.ordinal(), vz, old);
	}
	
	/**
	 * Clears all calculation values.
	 */
	@Override
	public void clear() {
		
		ux = null;
		uy = null;
		uz = null;
		
		uLength = null;
				
		vx = null;
		vy = null;
		vz = null;
		
		vLength = null;
		
		angleUV = null;
		
		dotProduct = null;
		crossProduct = null;
		
		sum = null;
		difference = null;
		
		super.clear();
	}
	
	/**
	 * Resets sheets and calculations. 
	 */
	@Override
	public void resetSheets() {
		
		// clear solution lines and dependents
		clearDependents();
		
		// remove results
		for (Iterator i = outputIds.iterator(); i.hasNext(); ) {
			
			// cast to integer index
			Integer item = (Integer) i.next();			

			// remove value
			setCell(item.intValue(), null);
		}
		
		// reset calc sheet
		super.resetSheets();
		
		// always calculated
		setMarked(VectorQuantity.UVSum.ordinal(), true);
		setMarked(VectorQuantity.UVDifference.ordinal(), true);
		
		// Length mode marks |u| again, matching the constructor, because the base reset clears the
		// marks.
		if(mode == VectorMode.Length) {
			setMarked(VectorQuantity.ULength.ordinal(), true);
		}
		
		// Dependencies are rebuilt after the marks have been restored.
		markDependencies();
		
	}
	
	/**
	 * Evaluates cell with index and attached value.
	 */
	@Override
	protected Diagnostics evaluateCell(int index, MathNode value)
	{
		VectorQuantity id = VectorQuantity.values()[index];
		String[] names = cellTable.getTokens(index);
		Diagnostics msgs = new Diagnostics(index, names);
				
		// A null value produces no diagnostics and skips all range checks.
		if(value == null) return msgs;
		
		double dvalue = value.getValue();
		Range conditions = new Range(dvalue);
		
		// check for overflow
		if(MathUtils.isOverflow(conditions.getValue())) {
			
			msgs.add(new Diagnostic(Diagnostic.Severity.Error, 
					Messages.translate("Niepoprawna warto\u015b\u0107")));	
			
			return msgs;
		}
		
		switch(id)
		{
			case AngleBetweenUAndV:
			
				// deny negative angle
				if(MathUtils.less(conditions.getValue(), 0)) {
					
					conditions.setLowerBound(0);
						
					// disable lower bound 
					conditions.setLowerSet(false);
				}
				
				if(MathUtils.greater(conditions.getValue(), 180)) {
					
					conditions.setUpperBound(180);
						
					// disable upper bound 
					conditions.setUpperSet(false);
				}
				
				// With a dot product that is not zero, an angle of 90 degrees is rejected,
				// because the lengths are then solved by dividing by cos(angle).
				if(dotProduct != null && !dotProduct.isZero() && 
				   MathUtils.nearlyEquals(conditions.getValue(), 90))
				{								
					msgs.add(new Diagnostic(Diagnostic.Severity.Error, 
						String.format(Messages.translate(
							"Warto\u015b\u0107 musi by\u0107 r\u00f3\u017cna od %s"), 
									Double.valueOf(conditions.getValue()))));	
				}
				
				// With a cross product that is not zero, an angle of 0 or 180 degrees is
				// rejected, because the lengths are then solved by dividing by sin(angle).
				if(crossProduct != null && !crossProduct.isZero() && 
				  (MathUtils.nearlyEquals(conditions.getValue(), 0) ||
				   MathUtils.nearlyEquals(conditions.getValue(), 180)))
				{								
					msgs.add(new Diagnostic(Diagnostic.Severity.Error, 
						String.format(Messages.translate(
							"Warto\u015b\u0107 musi by\u0107 r\u00f3\u017cna od %s"), 
									Double.valueOf(conditions.getValue()))));	
				}
				
				break;
				
			case UxCoordinate:
				
				// A zero ux is rejected when the other u components are already zero and the dot
				// or cross product is not simple. Only one message is added even if both products
				// match.
				if(dotProduct != null && !dotProduct.isZero() && 
				   MathUtils.nearlyEquals(conditions.getValue(), 0) && 
				   (uy != null && uy.isZero()) && (!threeD || uz != null && uz.isZero()))
				{									
					msgs.add(new Diagnostic(Diagnostic.Severity.Error, 
						String.format(Messages.translate(
							"Warto\u015b\u0107 musi by\u0107 r\u00f3\u017cna od %s"), 
									Double.valueOf(conditions.getValue()))));	
					             
				}
				else  if(crossProduct != null && !crossProduct.isZero() && 
				         MathUtils.nearlyEquals(conditions.getValue(), 0) && 
				         (uy != null && uy.isZero()) && (!threeD || uz != null && uz.isZero()))			
				{									
					msgs.add(new Diagnostic(Diagnostic.Severity.Error, 
						String.format(Messages.translate(
							"Warto\u015b\u0107 musi by\u0107 r\u00f3\u017cna od %s"), 
									Double.valueOf(conditions.getValue()))));	
					
				}				
		
				break;
				
			case UyCoordinate:
				
				if(dotProduct != null && !dotProduct.isZero() && 
				   MathUtils.nearlyEquals(conditions.getValue(), 0) && 
				   (ux != null && ux.isZero()) && (!threeD || uz != null && uz.isZero()))
				{									
					msgs.add(new Diagnostic(Diagnostic.Severity.Error, 
						String.format(Messages.translate(
							"Warto\u015b\u0107 musi by\u0107 r\u00f3\u017cna od %s"), 
									Double.valueOf(conditions.getValue()))));	
					             
				}
				else  if(crossProduct != null && !crossProduct.isZero() && 
				         MathUtils.nearlyEquals(conditions.getValue(), 0) && 
				         (ux != null && ux.isZero()) && (!threeD || uz != null && uz.isZero()))			
				{									
					msgs.add(new Diagnostic(Diagnostic.Severity.Error, 
						String.format(Messages.translate(
							"Warto\u015b\u0107 musi by\u0107 r\u00f3\u017cna od %s"), 
									Double.valueOf(conditions.getValue()))));	
					
				}
				
				break;

			case UzCoordinate:				
				// Outside 3D the z coordinate gets no product checks.
				if(threeD) {					
					if(dotProduct != null && !dotProduct.isZero() && 
					   MathUtils.nearlyEquals(conditions.getValue(), 0) && 
					   (ux != null && ux.isZero()) && ((uy != null) && uy.isZero()))
					{									
						msgs.add(new Diagnostic(Diagnostic.Severity.Error, 
								String.format(Messages.translate(
									"Warto\u015b\u0107 musi by\u0107 r\u00f3\u017cna od %s"), 
											Double.valueOf(conditions.getValue()))));	
					}
					else  if(crossProduct != null && !crossProduct.isZero() && 
								MathUtils.nearlyEquals(conditions.getValue(), 0) && 
								(ux != null && ux.isZero()) && (uy != null && uy.isZero()))			
					{									
						msgs.add(new Diagnostic(Diagnostic.Severity.Error, 
								String.format(Messages.translate(
									"Warto\u015b\u0107 musi by\u0107 r\u00f3\u017cna od %s"), 
											Double.valueOf(conditions.getValue()))));	
							
					}
				}
					
				break;	
				
			case ULength:

				// deny negative length
				if(MathUtils.less(conditions.getValue(), 0)) {
					
					conditions.setLowerBound(0);
						
					// disable lower bound 
					conditions.setLowerSet(false);
				}
				
				// A zero length alongside a product that is not simple sets an inclusive lower
				// bound at 0.
				if(dotProduct != null && !dotProduct.isZero() && 
				   MathUtils.nearlyEquals(conditions.getValue(), 0))
				{								
					conditions.setLowerBound(0);					
					conditions.setLowerSet(true);
				}
				else if(crossProduct != null && !crossProduct.isZero() && 
				   MathUtils.nearlyEquals(conditions.getValue(), 0))
				{								
					conditions.setLowerBound(0);
					conditions.setLowerSet(true);
				}
				
				break;
					
			case VxCoordinate:
				
				if(dotProduct != null && !dotProduct.isZero() && 
				   MathUtils.nearlyEquals(conditions.getValue(), 0) && 
				   (vy != null && vy.isZero()) && (!threeD || vz != null && vz.isZero()))
				{									
					msgs.add(new Diagnostic(Diagnostic.Severity.Error, 
						String.format(Messages.translate(
							"Warto\u015b\u0107 musi by\u0107 r\u00f3\u017cna od %s"), 
									Double.valueOf(conditions.getValue()))));	
					
				}	
				else if(crossProduct != null && !crossProduct.isZero() && 
					    MathUtils.nearlyEquals(conditions.getValue(), 0) &&
					    (vy != null && vy.isZero()) && (!threeD || vz != null && vz.isZero()))			
					{									
					msgs.add(new Diagnostic(Diagnostic.Severity.Error, 
						String.format(Messages.translate(
							"Warto\u015b\u0107 musi by\u0107 r\u00f3\u017cna od %s"), 
									Double.valueOf(conditions.getValue()))));	
							
					}
				
				break;
					
			case VyCoordinate:
				if(dotProduct != null && !dotProduct.isZero() && 
				   MathUtils.nearlyEquals(conditions.getValue(), 0) && 
				   (vx != null && vx.isZero()) && (!threeD || vz != null && vz.isZero()))
				{									
					msgs.add(new Diagnostic(Diagnostic.Severity.Error, 
						String.format(Messages.translate(
							"Warto\u015b\u0107 musi by\u0107 r\u00f3\u017cna od %s"), 
								Double.valueOf(conditions.getValue()))));	
					
				}		
				else  if(crossProduct != null && !crossProduct.isZero() && 
					     MathUtils.nearlyEquals(conditions.getValue(), 0) && 
						 (vx != null && vx.isZero()) && (!threeD || vz != null && vz.isZero()))			
				{									
					msgs.add(new Diagnostic(Diagnostic.Severity.Error, 
						String.format(Messages.translate(
							"Warto\u015b\u0107 musi by\u0107 r\u00f3\u017cna od %s"), 
								Double.valueOf(conditions.getValue()))));	
						
				}
			
				break;

			case VzCoordinate:				
				if(threeD) {
					
					if(dotProduct != null && !dotProduct.isZero() && 
					   MathUtils.nearlyEquals(conditions.getValue(), 0) && 
					   (vx != null && vx.isZero()) && ((vy != null) && vy.isZero()))
					{									
						msgs.add(new Diagnostic(Diagnostic.Severity.Error, 
								String.format(Messages.translate(
								"Warto\u015b\u0107 musi by\u0107 r\u00f3\u017cna od %s"), 
									Double.valueOf(conditions.getValue()))));	
						
					}	
					else if(crossProduct != null && !crossProduct.isZero() && 
						    MathUtils.nearlyEquals(conditions.getValue(), 0) && 
							(vx != null && vx.isZero()) && (vy != null && vy.isZero()))			
						{									
							msgs.add(new Diagnostic(Diagnostic.Severity.Error, 
									String.format(Messages.translate(
									"Warto\u015b\u0107 musi by\u0107 r\u00f3\u017cna od %s"), 
										Double.valueOf(conditions.getValue()))));	
								
						}
				}
			
				break;

			case VLength:
				
				// deny negative length
				if(MathUtils.less(conditions.getValue(), 0)) {
					
					conditions.setLowerBound(0);
						
					// disable lower bound 
					conditions.setLowerSet(false);
				}
				
				if(dotProduct != null && !dotProduct.isZero() && 
				   MathUtils.nearlyEquals(conditions.getValue(), 0))
				{								
					conditions.setLowerBound(0);					
					conditions.setLowerSet(true);
				}		
				else if(crossProduct != null && !crossProduct.isZero() && 
						MathUtils.nearlyEquals(conditions.getValue(), 0))				 
				{								
					conditions.setLowerBound(0);					
					conditions.setLowerSet(true);
				}
				
				break;

			default:
				break;
		}
					
		// validate bounds
		validateRange(msgs, conditions.getLowerBound(), conditions.isLowerSet(),
				conditions.getUpperBound(), conditions.isUpperSet());
	
		return msgs;
	}
	
	/**
	 * Recalculates vector exercise.
	 */
	@Override
	protected void recalculate()
	{	
		// initialize flags
		resetSheets();
		
		// create list of input ids
		ArrayList knownIds = (ArrayList) inputIds.clone();		
		
		// delete dependent options
		clearDependents();
		
		// Set to true whenever a pass solves at least one quantity, which forces another pass.
		boolean repeat = false;
		
		// add output ids if they are user defined
		knownIds.addAll((ArrayList) outputIds.clone());
		
		// Fixed-point loop: each pass tries every quantity once, and any result solved in a pass
		// is added to the known ids, so later passes can build on it. The loop stops after a pass
		// that solves nothing. It always ends, because canSolve refuses ids that are already known
		// and there are only a finite number of quantities.
		do
		{			
			// reset repeat until no changes are possible
			repeat = false;
			
			///////////////////////////////////////////////////////////
			// Length quantities 
			///////////////////////////////////////////////////////////	
			
			if(canSolve(VectorQuantity.ULength, knownIds))
			{
				markOutput(VectorQuantity.ULength.ordinal());
				repeat = true;
			}

			if(canSolve(VectorQuantity.VLength, knownIds))
			{
				markOutput(VectorQuantity.VLength.ordinal());
				repeat = true;
			}

			///////////////////////////////////////////////////////////
			// Angle quantities 
			///////////////////////////////////////////////////////////				
			if(canSolve(VectorQuantity.AngleBetweenUAndV, knownIds))
			{
				markOutput(VectorQuantity.AngleBetweenUAndV.ordinal());
				repeat = true;
			}
			

			///////////////////////////////////////////////////////////
			// Scalar product 
			///////////////////////////////////////////////////////////				
			if(canSolve(VectorQuantity.UVScalarProduct, knownIds))
			{
				markOutput(VectorQuantity.UVScalarProduct.ordinal());
				repeat = true;
			}
			
			///////////////////////////////////////////////////////////
			// Cross product 
			///////////////////////////////////////////////////////////				
			if(canSolve(VectorQuantity.UVCrossProduct, knownIds))
			{
				markOutput(VectorQuantity.UVCrossProduct.ordinal());
				repeat = true;
			}

			///////////////////////////////////////////////////////////
			// Vector sum 
			///////////////////////////////////////////////////////////				
			if(canSolve(VectorQuantity.UVSum, knownIds))
			{
				markOutput(VectorQuantity.UVSum.ordinal());
				repeat = true;
			}			
			

			///////////////////////////////////////////////////////////
			// Vector difference 
			///////////////////////////////////////////////////////////				
			if(canSolve(VectorQuantity.UVDifference, knownIds))
			{
				markOutput(VectorQuantity.UVDifference.ordinal());
				repeat = true;
			}				
		
			// add results in the loop so they can be used again
			knownIds.addAll((ArrayList) outputIds.clone());
					
		}
		while(repeat);	
		
		// mark pending dependencies
		markDependencies();
	}
}
