/*
 * Models an ellipse as four linked cells, the two semi-axes, the area and the perimeter, indexed
 * by EllipseParameter ordinals. User input enters through evaluate, which checks it in
 * evaluateCell against the other known cells and then stores it through a setter that calls
 * updateValue. recalculate then keeps deriving any unknown cell whose two prerequisites are known,
 * and each compute method records a formula, a substitution and a result in that cell's
 * calculation sheet. The area is held in outputValue and the perimeter in inputValue, so user
 * input for them goes through the inherited setCenter and setOrigin.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import app.formula.Relation;
import i18n.Messages;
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

public class EllipseFigure extends AbstractFormula {

	/**
	 * Builds the formula, substitution and result expressions shown in the calculation sheets;
	 * created once in the constructor from the same table and names.
	 */
	private FormulaFactory factory;

	/**
	 * Raw axis values; null means the axis is not known yet, which the compute methods and the
	 * range checks treat as missing.
	 */
	MathNode semiMinorAxis;
	MathNode semiMajorAxis;

	public EllipseFigure() {
		this(FormulaFactory.defaultTable());
	}
	
	public EllipseFigure(ArgumentTable table) {
		this(table, FormulaFactory.defaultNames());
	}

	public EllipseFigure(ArgumentTable table, LinkedHashMap names) {
		cellTable = table;
		this.names = names;
		factory = new FormulaFactory(table, names);
		
		setMarked(EllipseParameter.Perimeter.ordinal(), true);
		        
	}
	/**
	 * @return the ellipse title.
	 */
	public static String ellipseTitle() {
		
		return Messages.translate("Elipsa");
	}
	
	/**
	 * Returns false when param is already among the known ids, or when either of the two cells it
	 * depends on is missing; otherwise it runs the matching computation as a side effect and
	 * returns true. Each semi-axis needs the other semi-axis and the area, while area and
	 * perimeter both need the two semi-axes.
	 */
	private boolean canCompute(EllipseParameter param, ArrayList ids) {
		
		if (ids.contains(param.ordinal())) {
			return false;
		}
		
		switch (param) {
		case SemiMajorAxis: {
			if (!ids.contains(EllipseParameter.SemiMinorAxis.ordinal())) return false;
			if (!ids.contains(EllipseParameter.Area.ordinal())) return false;
			
			computeSemiAxis(param);
			return true;
		}
		case SemiMinorAxis: {
			if (!ids.contains(EllipseParameter.SemiMajorAxis.ordinal())) return false;
			if (!ids.contains(EllipseParameter.Area.ordinal())) return false;
			
			computeSemiAxis(param);
			return true;
		}
		case Area: {
			if (!ids.contains(EllipseParameter.SemiMinorAxis.ordinal())) return false;
			if (!ids.contains(EllipseParameter.SemiMajorAxis.ordinal())) return false;
			
			computeArea();
			return true;
		}
		case Perimeter: {
			if (!ids.contains(EllipseParameter.SemiMinorAxis.ordinal())) return false;
			if (!ids.contains(EllipseParameter.SemiMajorAxis.ordinal())) return false;
			
			computePerimeter();
			return true;
		}
		}
		
		return false;
		
	}

	@Override
	public Diagnostics evaluate(int cellId, MathNode node) {
		

		// cellId must be a valid EllipseParameter ordinal, otherwise values()[cellId] throws
		// ArrayIndexOutOfBoundsException.
		EllipseParameter param = EllipseParameter.values()[cellId];
				
		refreshCell(cellId);
		// Only diagnostics with errors are returned; on success the node is stored through the
		// matching setter and null is returned, so a null result means the input was accepted.
		Diagnostics diag = processCell(cellId, node);
		if (diag.hasErrors()) {
			return diag;
		}
		
		switch (param) {
			case SemiMajorAxis:
				setSemiMajorAxis(node);
				break;
			case SemiMinorAxis: 
				setSemiMinorAxis(node);
				break;
			case Area:
				setCenter(node);
				break;
			case Perimeter:
				setOrigin(node);
				break;
		}
		
		return null;
	
	}
	
	/**
	 * Assigns the backing field directly without calling updateValue, unlike the public setters;
	 * computeSemiAxis and resetSheets write through here.
	 */
	@Override
	public void setCell(int cellId, MathNode node) {
		
		EllipseParameter param = EllipseParameter.values()[cellId];
		
		switch (param) {
			case SemiMajorAxis:
				semiMajorAxis = node;
				break;
			case SemiMinorAxis: 
				semiMinorAxis = node;
				break;
			case Area:
				outputValue = node;
				break;
			case Perimeter:
				inputValue = node;
				break;
		}
	}
	
	@Override
	public void setOrigin(MathNode node) {
		// Keeps the old perimeter so updateValue can compare it with the value that
		// super.setOrigin has just placed in inputValue.
		MathNode currentValue = inputValue;
		super.setOrigin(node);
		updateValue(EllipseParameter.Perimeter.ordinal(), inputValue, currentValue);
	}
	
	
	@Override
	protected void recalculate() {
	
		onInit();

		// Known ids are the union of inputs and current outputs; duplicates added by the repeated
		// addAll do no harm because ids is only queried with contains.
		ArrayList ids = (ArrayList) inputIds.clone();
		ids.addAll((ArrayList) outputIds.clone());
		
		boolean markFlag;

		// Repeats until a pass derives nothing. Example with major axis and area known: pass one
		// derives the minor axis, pass two the perimeter, and pass three finds nothing new.
		do {

			markFlag = false;

			if (canCompute(EllipseParameter.SemiMinorAxis, ids)) {
				markOutput(EllipseParameter.SemiMinorAxis.ordinal());
				markFlag = true;
			}
			
			if (canCompute(EllipseParameter.SemiMajorAxis, ids)) {
				markOutput(EllipseParameter.SemiMajorAxis.ordinal());
				markFlag = true;
			}

			if (canCompute(EllipseParameter.Area, ids)) {
				markOutput(EllipseParameter.Area.ordinal());
				markFlag = true;
			}

			if (canCompute(EllipseParameter.Perimeter, ids)) {
				markOutput(EllipseParameter.Perimeter.ordinal());
				markFlag = true;
			}

			// Outputs marked during a pass join ids only here, so a value derived in one pass can
			// feed other cells only in the next pass.
			ids.addAll((ArrayList) outputIds.clone());

		} while (markFlag);

	}
	
	/**
	 * Clears both semi-axes and the inherited values.
	 * 
	 */
	@Override
	public void clear() {

		// Both axes are nulled before super.clear resets the inherited values.
		semiMinorAxis = null;
		semiMajorAxis = null;
		
		super.clear();
	
	}

	@Override
	protected Diagnostics evaluateCell(int cellId,MathNode node) {
		
		EllipseParameter param = EllipseParameter.values()[cellId];
		Diagnostics result = new Diagnostics(cellId, cellTable.getTokens(cellId));
		// A null node yields an empty Diagnostics, meaning nothing to report.
		if (node == null) 
			return result;

		Range range = new Range(node.getValue());
		
		if (Double.isNaN(range.getValue()) || Double.isInfinite(range.getValue())) {
			result.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawna warto\u015b\u0107")));
			return result;
		}
		
		// A non-positive value gets a lower bound of 0, so validateRange checks it against that
		// bound.
		if (range.getValue() <= 0.0) {
			range.setLowerBound(0.0);
			range.setLowerSet(true);	
		}
		

		
		// Each extra bound below is applied only when the entered value lies on the wrong side of
		// it and the bound is tighter than the one already set.
		switch (param) {
			case Area: {
			
				if (semiMajorAxis != null) {
					
					double param1 = semiMajorAxis.getValue();
					
					// With b ≤ a, the area πab lies between πb² and πa²; for a = 3 the area may be
					// at most 9π ≈ 28.27.
					double rangeValue = (3.141592653589793 * MathUtils.pow(param1, 2) );
					
					if (MathUtils.greaterOrEqual(range.getValue(), rangeValue)
							&& MathUtils.greaterOrEqual(range.getUpperBound(), rangeValue)) {
							
						
						
							range.setUpperBound(rangeValue);
							range.setUpperSet(true);
					}

				}
				
				if (semiMinorAxis != null) {
					
					double param1 = semiMinorAxis.getValue();
					
					double rangeValue = (3.141592653589793 * MathUtils.pow(param1, 2) );
					
					if (MathUtils.lessOrEqual(range.getValue(), rangeValue)
							&& MathUtils.lessOrEqual(range.getLowerBound(), rangeValue)) {
							
							range.setLowerBound(rangeValue);
							range.setLowerSet(true);
					}

				}				
				
				break;
			}

			case SemiMajorAxis: {
			
				if (semiMinorAxis != null) {
					
					double param1 = semiMinorAxis.getValue();
					
					// The major semi-axis may not be shorter than the minor one.
					double rangeValue = param1;
					
					if (MathUtils.lessOrEqual(range.getValue(), rangeValue)
							&& MathUtils.lessOrEqual(range.getLowerBound(), rangeValue)) {
							
						
						
							range.setLowerBound(rangeValue);
							range.setLowerSet(true);
					}

				}
				
				if (outputValue != null) {
					
					double param1 = outputValue.getValue();
					
					// Because a² ≥ ab = A/π, the major axis is at least sqrt(A/π); for A = 4π it
					// must be at least 2.
					double rangeValue = MathUtils.pow((param1 / 3.141592653589793), 0.5);
					
					if (MathUtils.lessOrEqual(range.getValue(), rangeValue)
							&& MathUtils.lessOrEqual(range.getLowerBound(), rangeValue)) {
							
							range.setLowerBound(rangeValue);
							range.setLowerSet(true);
					}

				}				
				
				break;
			}
			
			case SemiMinorAxis: {
			
				if (semiMajorAxis != null) {
					
					double param1 = semiMajorAxis.getValue();
					
					// The minor semi-axis may not exceed the major one.
					double rangeValue = param1;
					
					if (MathUtils.greaterOrEqual(range.getValue(), rangeValue)
							&& MathUtils.greaterOrEqual(range.getUpperBound(), rangeValue)) {
							
						
						
							range.setUpperBound(rangeValue);
							range.setUpperSet(true);
					}

				}
				
				if (outputValue != null) {
					
					double param1 = outputValue.getValue();
					
					// Because b² ≤ ab = A/π, the minor axis is at most sqrt(A/π); for A = 4π it is
					// at most 2.
					double rangeValue = MathUtils.pow((param1 / 3.141592653589793), 0.5);
					
					if (MathUtils.greaterOrEqual(range.getValue(), rangeValue)
							&& MathUtils.greaterOrEqual(range.getUpperBound(), rangeValue)) {
							
							range.setUpperBound(rangeValue);
							range.setUpperSet(true);
					}

				}				
				
				break;
			}
				
		}
			

		// Perimeter has no case above, so it is checked only against the positivity bound.
		validateRange(result, range.getLowerBound(), range.isLowerSet(),
				range.getUpperBound(), range.isUpperSet());

		return result;
	}
	
	@Override
	public ArrayList getFlaggedList() {
		
		// Returns two titled groups of lines: the area and perimeter formulas first, then the
		// formula for each semi-axis.
		ArrayList result = new ArrayList();

		LineList list = new LineList();
		list.setTitle(Messages.translate("Wzory podstawowe"));
		
		list.append(new MathLine(factory.areaFormula()));
		list.append(new MathLine(factory.perimeterFormula()));
		
		result.add(list);
		
		list = new LineList();
		list.setTitle(Messages.translate("Wzory uzupe\u0142niaj\u0105ce"));
		
		list.append(new MathLine(factory.semiAxisFormula(EllipseParameter.SemiMajorAxis.ordinal())));
		list.append(new MathLine(factory.semiAxisFormula(EllipseParameter.SemiMinorAxis.ordinal())));
		
		result.add(list);
		
		return result;

	}
	
	/**
	 *  Calculate area using a,b.
	 */
	public void computeArea() {
		
		// Returns without recording anything if either axis is unknown.
		if (semiMinorAxis == null || semiMajorAxis == null)
			return;

		int id = EllipseParameter.Area.ordinal();
		beginCalculation(id);
		

		this.getCalculations(id).addItem(new MathLine(factory.areaFormula()));	
		
		calculateInputs(id, new int[] { EllipseParameter.SemiMajorAxis.ordinal(),
				EllipseParameter.SemiMinorAxis.ordinal() });

		this.getCalculations(id).addItem(new MathLine(factory.areaSubstitution(
				semiMajorAxis, semiMinorAxis)));

		MathNode param1 = semiMajorAxis;
		MathNode param2 = semiMinorAxis;

		CompositeExpression result = null;

		// Builds a·b·π as an expression tree rather than a double; a = 3 and b = 2 give 6π.
		CompositeExpression e = CompositeExpression.multiply(param1, param2);
		
		result = CompositeExpression.multiply(e, new PiTerm());
		
		
		// Assigned directly, not through setCenter, so no updateValue call happens for a derived
		// area.
		outputValue = result;

		this.getCalculations(id).addItem(new MathLine(factory.resultEquation(id, result)));

		endCalculation(id);
	}

	public void computeSemiAxis(EllipseParameter param) {
		// The other semi-axis is the second operand: for the major axis it is the minor one and
		// vice versa.
		EllipseParameter param2 = EllipseParameter.SemiMajorAxis == param ? 
				EllipseParameter.SemiMinorAxis : EllipseParameter.SemiMajorAxis;
		
		MathNode node2 = getCellValue(param2.ordinal()); 
				
		// Needs both the area and the other axis; otherwise nothing is recorded.
		if (outputValue == null || node2 == null) return;
		
		int id = param.ordinal();

		beginCalculation(id);

		this.getCalculations(id).addItem(new MathLine(factory.semiAxisFormula(id)));

		calculateInputs(id, new int[] { EllipseParameter.Area.ordinal(),
				param2.ordinal() });

		this.getCalculations(id).addItem(new MathLine(factory.semiAxisSubstitution(id, outputValue, node2)));

		// Forms A / (other · π); for A = 6π and other axis 2 the result is 3. The area node is
		// cloned before it becomes the left operand.
		CompositeExpression result = new CompositeExpression(outputValue.clone(), CompositeExpression.Operator.Division);
		result.setRightOperand(CompositeExpression.multiply(node2, new PiTerm()));
		result.reset();
		
		setCell(id, result);

		this.getCalculations(id).addItem(new MathLine(factory.resultEquation(id, result)));

		endCalculation(id);
		
	}
	
	@Override
	public void setCenter(MathNode node) {
		MathNode currentValue = outputValue;
		super.setCenter(node);
		updateValue(EllipseParameter.Area.ordinal(), outputValue, currentValue);		
	}
	
	public void computePerimeter() {
		// Same guard as computeArea: both axes must be known.
		if (semiMinorAxis == null || semiMajorAxis == null)
			return;

		int id = EllipseParameter.Perimeter.ordinal();
		beginCalculation(id);

		this.getCalculations(id).addItem(new MathLine(factory.perimeterFormula()));
		
		calculateInputs(id, new int[] { EllipseParameter.SemiMajorAxis.ordinal(),
				EllipseParameter.SemiMinorAxis.ordinal() });
		
		this.getCalculations(id).addItem(new MathLine(factory.perimeterSubstitution(
				semiMajorAxis, semiMinorAxis)));

		MathNode major = semiMajorAxis;
		MathNode minor = semiMinorAxis;

		CompositeExpression result = null;

		// approximation: pi * (3/2 * (a + b) - sqrt(a * b))
		CompositeExpression e1 = CompositeExpression.multiply(CompositeExpression
				.add(major, minor), new FractionExpression(3L, 2L));
		
		CompositeExpression expr = CompositeExpression.multiply(major, minor);
		
		// sqrt(ab) is built as (ab)^(1/2) times −1 so that it can be added to the first term.
		CompositeExpression e2 = CompositeExpression.multiply(CompositeExpression.power(expr, new Fraction(1L, 2L)), new FractionExpression(-1L));   

		
		// Check: a = b = 1 gives π(3 − 1) = 2π, the circumference of a unit circle.
		result = CompositeExpression.multiply(CompositeExpression.add(e1,e2), new PiTerm());
		
		// Assigned directly, not through setOrigin, so no updateValue call happens for a derived
		// perimeter.
		inputValue = result;
		
		
		// Shown with an approximately-equal relation because the formula approximates the
		// perimeter.
		this.getCalculations(id).addItem(
				new MathLine(factory.resultRelation(id, result, null,
						Relation.ApproximatelyEqual)));

		endCalculation(id);
	}

	/**
	 * 
	 * @return the length of the longer (major) semiaxis. 
	 */
	public MathNode getSemiMajorAxis() {
		return semiMajorAxis;
	}

	/**
	 * 
	 * @return the length of the shorter (minor) semiaxis  
	 */
	public MathNode getSemiMinorAxis() {
		return semiMinorAxis;
	}
	

	/**
	 * Set the length of major semiaxis to node value.
	 *  
	 * @param node
	 */
	public void setSemiMajorAxis(MathNode node) {

		// Keeps the previous value so updateValue receives both the new and the old node.
		MathNode prevValue = this.semiMajorAxis;
		
		semiMajorAxis = node;
			
		updateValue(EllipseParameter.SemiMajorAxis.ordinal(),
				semiMajorAxis, prevValue);
	}

	/**
	 * Set the length of the minor semiaxis to node value.
	 * 
	 * @param node
	 */
	public void setSemiMinorAxis(MathNode node) {

		MathNode prevValue = this.semiMinorAxis;
		
		semiMinorAxis = node;
		
		updateValue(EllipseParameter.SemiMinorAxis.ordinal(),
					semiMinorAxis, prevValue);
	}
	
	@Override
	public void resetSheets() {
		
		
		// Every output cell is nulled through setCell, with no updateValue call, before
		// super.resetSheets runs.
		for (Integer id : (ArrayList<Integer>) outputIds) {
			setCell(id, null);
		}
		super.resetSheets();
	}	
	
	@Override
	public String getTitle() {
		return EllipseFigure.ellipseTitle();
	}
	
	
	@Override
	public MathNode getCellValue(int cellId) {
		
		// Area and perimeter are read through the inherited getPivot and getStart rather than the
		// fields used in setCell.
		EllipseParameter param = EllipseParameter.values()[cellId];
		
		switch(param) {
		case SemiMajorAxis:
			return getSemiMajorAxis();
		case SemiMinorAxis:
			return getSemiMinorAxis();
		case Area:
			return getPivot();
		case Perimeter:
			return getStart();
		}
		
		return null;
		
	}
}
