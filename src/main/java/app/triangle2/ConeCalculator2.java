/*
 * Solves a right circular cone from whatever set of known quantities is enough, and checks each
 * entered value against what the other known values allow. Entered values reach fields through
 * setters that report the change with updateValue. evaluateCell builds a Range of admissible
 * values and passes it to validateRange. recalculate sweeps every property in a fixed order and
 * lets canDerive choose the first formula whose inputs are known; each derivation records its
 * steps between beginCalculation and endCalculation. Base-circle quantities go to a CircleSolver,
 * and axial cross-section quantities go to an isosceles TriangleSolver2 whose base is the diameter
 * and whose legs are the lateral height.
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
import math.Fraction;
import math.FractionExpression;
import math.LineList;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.PiTerm;
import math.Range;

/**
 * Cells, inputIds, outputIds and calculation slots are all indexed by ConeProperty ordinals. The
 * total area and the base perimeter have no field of their own: they live in the inherited
 * outputValue and inputValue.
 */
public class ConeCalculator2 extends AbstractFormula
{
	/**
	 * Circle solver used for radius, diameter, base area and base perimeter conversions.
	 * ensureRadiusSolver builds it on first use, and each later use clears it before it is reused.
	 */
	private CircleSolver radiusSolver;
	/**
	 * Isosceles-triangle solver for the axial cross-section. ensureTriangleSolver builds it on
	 * first use and clears it before each later use.
	 */
	private TriangleSolver2 triangleSolver;

	// Values
	private MathNode radius;
	/**
	 * Base side of the cross-section triangle. solveTriangle reads this field whenever the radius
	 * is one of its known values, so the radius only feeds triangle solves once the diameter has
	 * been derived.
	 */
	private MathNode diameter;
	/**
	 * Cone height, which maps to the triangle height HeightA drawn onto the base.
	 */
	private MathNode height;
	/**
	 * Slant height, which is the length of both equal legs of the cross-section triangle.
	 */
	private MathNode lateralHeight;
	private MathNode volume;
	private MathNode areaLateral;
	private MathNode areaBase;
	/**
	 * Area of the cross-section triangle, equal to radius times height.
	 */
	private MathNode areaCrossSection;
	/**
	 * Base angle Beta of the cross-section triangle, between the diameter and a leg.
	 */
	private MathNode angleCrossSection;
	/**
	 * Apex angle Alpha of the cross-section triangle. With the cross-section angle it sums as apex
	 * + 2·base = 180°, so either angle gives the other.
	 */
	private MathNode angleApex;

	// Formulas
	private ConeFormulas settings;

	/**
	 * Uses the variable table and the labels supplied by ConeFormulas.
	 */
	public ConeCalculator2()
	{
		this(ConeFormulas.createVariables());
	}

	/**
	 * Pairs a caller-supplied table with the default quantity labels.
	 */
	public ConeCalculator2(ArgumentTable variables)
	{
		this(variables, ConeFormulas.quantityLabels());
	}

	/**
	 * The same table and names are handed to ConeFormulas, so formulas print with the symbols the
	 * cells use.
	 */
	public ConeCalculator2(ArgumentTable variables, LinkedHashMap names)
	{
		this.cellTable = variables;
		this.names = names;
		settings = new ConeFormulas(variables, names);

		// A single input can already yield results: a radius alone derives the diameter, the base
		// area and the perimeter in canDerive.
		allowSingleInput = true;
	}

	/**
	 * Copies the cone's radius, diameter, base-area and perimeter arguments into the circle table,
	 * so the circle's formulas and steps show the cone's own symbols.
	 */
	private void ensureRadiusSolver()
	{
		if (radiusSolver == null)
		{
			ArgumentTable table = CircleFormulas2.createFormulaTable();
			table.copyToIndex(CircleQuantity2.Radius.ordinal(), this.cellTable.getArgument(ConeProperty.Radius.ordinal()));
			table.copyToIndex(CircleQuantity2.Diameter.ordinal(), this.cellTable.getArgument(ConeProperty.Diameter.ordinal()));
			table.copyToIndex(CircleQuantity2.Area.ordinal(), this.cellTable.getArgument(ConeProperty.AreaBase.ordinal()));
			table.copyToIndex(CircleQuantity2.Perimeter.ordinal(), this.cellTable.getArgument(ConeProperty.PerimeterBase.ordinal()));
			radiusSolver = new CircleSolver(table);
		}
		else
		{
			// Drops results from the previous solve so that only the next evaluate call feeds the
			// circle solver.
			radiusSolver.clear();
		}
	}

	/**
	 * Maps the cone onto an isosceles triangle: the diameter as SideA, the lateral height as
	 * SideB, the height as HeightA, the cross-section area as Area, the apex angle as Alpha and
	 * the base angle as Beta.
	 */
	private void ensureTriangleSolver()
	{
		if (triangleSolver == null)
		{
			TriangleProperty firstVariable = TriangleProperty.Alpha;
			ArgumentTable table = TriangleProblem.buildSymbolTable(firstVariable, true);
			table.copyToIndex(TriangleProperty.SideA.ordinal(), this.cellTable.getArgument(ConeProperty.Diameter.ordinal()));
			table.copyToIndex(TriangleProperty.SideB.ordinal(), this.cellTable.getArgument(ConeProperty.LateralHeight.ordinal()));
			table.copyToIndex(TriangleProperty.HeightA.ordinal(), this.cellTable.getArgument(ConeProperty.Height.ordinal()));
			table.copyToIndex(TriangleProperty.Area.ordinal(), this.cellTable.getArgument(ConeProperty.AreaCrossSection.ordinal()));
			// Alpha was also passed to buildSymbolTable as the first variable, so the apex-angle
			// argument is copied into that same slot.
			table.copyToIndex(firstVariable.ordinal(), this.cellTable.getArgument(ConeProperty.AngleApex.ordinal()));
			table.copyToIndex(TriangleProperty.Beta.ordinal(), this.cellTable.getArgument(ConeProperty.AngleCrossSection.ordinal()));
			triangleSolver = new TriangleSolver2(ShapeType.IsoscelesTriangle, table);
			((TriangleProblem) triangleSolver.getSolver()).setSideLabels(this.cellTable.getTokens(ConeProperty.Radius.ordinal()));
			triangleSolver.setLinkage(ShapeType.Cone);
			triangleSolver.setConstruction(ProblemType.ConeByIsoscelesHalfTriangle);
		}
		else
		{
			triangleSolver.clear();
		}
	}

	/**
	 * Tries to derive item from the properties whose ordinals are in inputs, calling the matching
	 * compute or solve method. Branches are tested top to bottom and the first match wins. It
	 * returns true as soon as a branch is taken, even if the called method finds a null value and
	 * returns early. It returns false when item is already known or no branch applies.
	 */
	private boolean canDerive(ConeProperty item, java.util.ArrayList<Integer> inputs)
	{
		// A property that is already known is never derived again; this is what lets recalculate
		// stop.
		if (inputs.contains(item.ordinal()))
		{
			return false;
		}

		switch (item)
		{
		case Radius:
		{
			// A radius from the diameter is added to inputs at once, so the properties after it in
			// the same pass can use it. Most other branches become visible only when recalculate
			// merges outputIds at the end of the pass.
			if (inputs.contains(ConeProperty.Diameter.ordinal()))
			{
				solveRadiusFrom(ConeProperty.Radius, ConeProperty.Diameter);
				inputs.add(ConeProperty.Radius.ordinal());
				return true;
			}
			else if (inputs.contains(ConeProperty.AreaBase.ordinal()))
			{
				solveRadiusFrom(ConeProperty.Radius, ConeProperty.AreaBase);
				return true;
			}
			else if (inputs.contains(ConeProperty.PerimeterBase.ordinal()))
			{
				solveRadiusFrom(ConeProperty.Radius, ConeProperty.PerimeterBase);
				return true;
			}
			else if (inputs.contains(ConeProperty.LateralHeight.ordinal()) &&
					inputs.contains(ConeProperty.AreaLateral.ordinal()))
			{
				computeLinearFromAreaLateral(ConeProperty.Radius);
				return true;
			}
			else if (inputs.contains(ConeProperty.Height.ordinal()) && inputs.contains(ConeProperty.AreaCrossSection.ordinal()))
			{
				solveTriangle(ConeProperty.Radius, ConeProperty.AreaCrossSection, ConeProperty.Height);
				return true;
			}
			else if (inputs.contains(ConeProperty.Height.ordinal()) && inputs.contains(ConeProperty.LateralHeight.ordinal()))
			{
				solveTriangle(ConeProperty.Radius, ConeProperty.LateralHeight, ConeProperty.Height);
				return true;
			}
			else if (inputs.contains(ConeProperty.Height.ordinal()) && inputs.contains(ConeProperty.AngleCrossSection.ordinal()))
			{
				solveTriangle(ConeProperty.Radius, ConeProperty.AngleCrossSection, ConeProperty.Height);
				return true;
			}
			else if (inputs.contains(ConeProperty.Height.ordinal()) && inputs.contains(ConeProperty.AngleApex.ordinal()))
			{
				solveTriangle(ConeProperty.Radius, ConeProperty.AngleApex, ConeProperty.Height);
				return true;
			}
			else if (inputs.contains(ConeProperty.LateralHeight.ordinal()) &&
					inputs.contains(ConeProperty.AngleCrossSection.ordinal()))
			{
				solveTriangle(ConeProperty.Radius, ConeProperty.AngleCrossSection, ConeProperty.LateralHeight);
				return true;
			}
			else if (inputs.contains(ConeProperty.LateralHeight.ordinal()) &&
					inputs.contains(ConeProperty.AngleApex.ordinal()))
			{
				solveTriangle(ConeProperty.Radius, ConeProperty.AngleApex, ConeProperty.LateralHeight);
				return true;
			}
			else if (inputs.contains(ConeProperty.Volume.ordinal()) && inputs.contains(ConeProperty.Height.ordinal()))
			{
				computeVolumeFrom(ConeProperty.Radius, ConeProperty.Height);
				return true;
			}
			else if (inputs.contains(ConeProperty.LateralHeight.ordinal()) &&
					inputs.contains(ConeProperty.AreaCrossSection.ordinal()))
			{
				solveTriangle(ConeProperty.Radius, ConeProperty.AreaCrossSection, ConeProperty.LateralHeight);
				return true;
			}
			else if (inputs.contains(ConeProperty.AngleApex.ordinal()) &&
					inputs.contains(ConeProperty.AreaCrossSection.ordinal()))
			{
				// item is Radius here, so this is the same call as the branches above.
				solveTriangle(item, ConeProperty.AreaCrossSection, ConeProperty.AngleApex);
				return true;
			}
			else if (inputs.contains(ConeProperty.AngleCrossSection.ordinal()) &&
					inputs.contains(ConeProperty.AreaCrossSection.ordinal()))
			{
				solveTriangle(item, ConeProperty.AreaCrossSection, ConeProperty.AngleCrossSection);
				return true;
			}
			break;
		}

		// The diameter only follows from the radius; every other route reaches the diameter
		// through the radius or the triangle. It is added to inputs at once, so triangle solves
		// later in this pass that need the diameter can run.
		case Diameter:
		{
			if (inputs.contains(ConeProperty.Radius.ordinal()))
			{
				solveRadiusFrom(ConeProperty.Diameter, ConeProperty.Radius);
				inputs.add(ConeProperty.Diameter.ordinal());
				return true;
			}
			break;
		}

		// Total area is either π·r·(r + l) or base plus lateral area.
		case Area:
		{
			if (inputs.contains(ConeProperty.Radius.ordinal()) && inputs.contains(ConeProperty.LateralHeight.ordinal()))
			{
				computeAreaFromRadiusAndLateral();
				return true;
			}
			if (inputs.contains(ConeProperty.AreaLateral.ordinal()) && inputs.contains(ConeProperty.AreaBase.ordinal()))
			{
				computeAreaFromBaseAndLateral();
				return true;
			}
			break;
		}

		// Lateral area is either π·r·l or total minus base area.
		case AreaLateral:
		{
			if (inputs.contains(ConeProperty.Radius.ordinal()) && inputs.contains(ConeProperty.LateralHeight.ordinal()))
			{
				computeAreaLateralFromRadiusAndLateral();
				return true;
			}
			if (inputs.contains(ConeProperty.Area.ordinal()) && inputs.contains(ConeProperty.AreaBase.ordinal()))
			{
				computeAreaLateralFromAreaAndBase();
				return true;
			}
			break;
		}

		// Base area comes from the radius through the circle solver, from B = 3V/h, or from total
		// minus lateral area.
		case AreaBase:
		{
			if (inputs.contains(ConeProperty.Radius.ordinal()))
			{
				solveRadiusFrom(ConeProperty.AreaBase, ConeProperty.Radius);
				return true;
			}
			else if (inputs.contains(ConeProperty.Volume.ordinal()) && inputs.contains(ConeProperty.Height.ordinal()))
			{
				computeVolumeFrom(ConeProperty.AreaBase, ConeProperty.Height);
				return true;
			}
			else if (inputs.contains(ConeProperty.Area.ordinal()) && inputs.contains(ConeProperty.AreaLateral.ordinal()))
			{
				computeAreaBase();
				return true;
			}
			break;
		}

		// The perimeter only comes from the radius, through the circle solver.
		case PerimeterBase:
		{
			if (inputs.contains(ConeProperty.Radius.ordinal()))
			{
				solveRadiusFrom(ConeProperty.PerimeterBase, ConeProperty.Radius);
				return true;
			}
			break;
		}

		// The cross-section area comes from any two of radius, height, lateral height and an
		// angle, solved on the triangle. solveTriangle substitutes the diameter for the radius.
		case AreaCrossSection:
		{
			if (inputs.contains(ConeProperty.Radius.ordinal()) && inputs.contains(ConeProperty.Height.ordinal()))
			{
				solveTriangle(ConeProperty.AreaCrossSection, ConeProperty.Height, ConeProperty.Radius);
				return true;
			}
			else if (inputs.contains(ConeProperty.Radius.ordinal()) && inputs.contains(ConeProperty.LateralHeight.ordinal()))
			{
				solveTriangle(ConeProperty.AreaCrossSection, ConeProperty.LateralHeight, ConeProperty.Radius);
				return true;
			}
			else if (inputs.contains(ConeProperty.Radius.ordinal()) && inputs.contains(ConeProperty.AngleCrossSection.ordinal()))
			{
				solveTriangle(ConeProperty.AreaCrossSection, ConeProperty.AngleCrossSection, ConeProperty.Radius);
				return true;
			}
			else if (inputs.contains(ConeProperty.Radius.ordinal()) && inputs.contains(ConeProperty.AngleApex.ordinal()))
			{
				solveTriangle(ConeProperty.AreaCrossSection, ConeProperty.AngleApex, ConeProperty.Radius);
				return true;
			}
			else if (inputs.contains(ConeProperty.Height.ordinal()) && inputs.contains(ConeProperty.LateralHeight.ordinal()))
			{
				solveTriangle(ConeProperty.AreaCrossSection, ConeProperty.LateralHeight, ConeProperty.Height);
				return true;
			}
			else if (inputs.contains(ConeProperty.Height.ordinal()) && inputs.contains(ConeProperty.AngleCrossSection.ordinal()))
			{
				solveTriangle(ConeProperty.AreaCrossSection, ConeProperty.AngleCrossSection, ConeProperty.Height);
				return true;
			}
			else if (inputs.contains(ConeProperty.Height.ordinal()) && inputs.contains(ConeProperty.AngleApex.ordinal()))
			{
				solveTriangle(ConeProperty.AreaCrossSection, ConeProperty.AngleApex, ConeProperty.Height);
				return true;
			}
			else if (inputs.contains(ConeProperty.LateralHeight.ordinal()) &&
					inputs.contains(ConeProperty.AngleCrossSection.ordinal()))
			{
				solveTriangle(ConeProperty.AreaCrossSection, ConeProperty.AngleCrossSection, ConeProperty.LateralHeight);
				return true;
			}
			else if (inputs.contains(ConeProperty.LateralHeight.ordinal()) &&
					inputs.contains(ConeProperty.AngleApex.ordinal()))
			{
				solveTriangle(ConeProperty.AreaCrossSection, ConeProperty.AngleApex, ConeProperty.LateralHeight);
				return true;
			}
			break;
		}

		case Height:
		{
			// h = 3V/(π·r²). For example, V = 12π and r = 3 give h = 4.
			if (inputs.contains(ConeProperty.Volume.ordinal()) && inputs.contains(ConeProperty.Radius.ordinal()))
			{
				computeVolumeFrom(ConeProperty.Height, ConeProperty.Radius);
				return true;
			}
			else if (inputs.contains(ConeProperty.Volume.ordinal()) && inputs.contains(ConeProperty.AreaBase.ordinal()))
			{
				computeVolumeFrom(ConeProperty.Height, ConeProperty.AreaBase);
				return true;
			}
			else if (inputs.contains(ConeProperty.Radius.ordinal()) && inputs.contains(ConeProperty.AreaCrossSection.ordinal()))
			{
				solveTriangle(ConeProperty.Height, ConeProperty.AreaCrossSection, ConeProperty.Radius);
				return true;
			}
			else if (inputs.contains(ConeProperty.Radius.ordinal()) && inputs.contains(ConeProperty.LateralHeight.ordinal()))
			{
				solveTriangle(ConeProperty.Height, ConeProperty.LateralHeight, ConeProperty.Radius);
				return true;
			}
			else if (inputs.contains(ConeProperty.Radius.ordinal()) && inputs.contains(ConeProperty.AngleCrossSection.ordinal()))
			{
				solveTriangle(ConeProperty.Height, ConeProperty.AngleCrossSection, ConeProperty.Radius);
				return true;
			}
			else if (inputs.contains(ConeProperty.Radius.ordinal()) && inputs.contains(ConeProperty.AngleApex.ordinal()))
			{
				solveTriangle(ConeProperty.Height, ConeProperty.AngleApex, ConeProperty.Radius);
				return true;
			}
			else if (inputs.contains(ConeProperty.LateralHeight.ordinal()) &&
					inputs.contains(ConeProperty.AngleCrossSection.ordinal()))
			{
				solveTriangle(ConeProperty.Height, ConeProperty.AngleCrossSection, ConeProperty.LateralHeight);
				return true;
			}
			else if (inputs.contains(ConeProperty.LateralHeight.ordinal()) &&
					inputs.contains(ConeProperty.AngleApex.ordinal()))
			{
				solveTriangle(ConeProperty.Height, ConeProperty.AngleApex, ConeProperty.LateralHeight);
				return true;
			}
			else if (inputs.contains(ConeProperty.LateralHeight.ordinal()) &&
					inputs.contains(ConeProperty.AreaCrossSection.ordinal()))
			{
				solveTriangle(ConeProperty.Height, ConeProperty.AreaCrossSection, ConeProperty.LateralHeight);
				return true;
			}
			break;
		}

		case LateralHeight:
		{
			// l = L/(π·r). This branch comes first, so a known lateral area wins over the triangle
			// routes.
			if (inputs.contains(ConeProperty.Radius.ordinal()) && inputs.contains(ConeProperty.AreaLateral.ordinal()))
			{
				computeLinearFromAreaLateral(item);
				return true;
			}
			else if (inputs.contains(ConeProperty.Radius.ordinal()) && inputs.contains(ConeProperty.Area.ordinal()))
			{
				computeLateralFromAreaAndRadius();
				return true;
			}
			else if (inputs.contains(ConeProperty.Radius.ordinal()) && inputs.contains(ConeProperty.Height.ordinal()))
			{
				solveTriangle(ConeProperty.LateralHeight, ConeProperty.Height, ConeProperty.Radius);
				return true;
			}
			else if (inputs.contains(ConeProperty.Radius.ordinal()) && inputs.contains(ConeProperty.AngleCrossSection.ordinal()))
			{
				solveTriangle(ConeProperty.LateralHeight, ConeProperty.AngleCrossSection, ConeProperty.Radius);
				return true;
			}
			else if (inputs.contains(ConeProperty.Radius.ordinal()) && inputs.contains(ConeProperty.AngleApex.ordinal()))
			{
				solveTriangle(ConeProperty.LateralHeight, ConeProperty.AngleApex, ConeProperty.Radius);
				return true;
			}
			else if (inputs.contains(ConeProperty.Height.ordinal()) && inputs.contains(ConeProperty.AngleCrossSection.ordinal()))
			{
				solveTriangle(ConeProperty.LateralHeight, ConeProperty.AngleCrossSection, ConeProperty.Height);
				return true;
			}
			else if (inputs.contains(ConeProperty.Height.ordinal()) && inputs.contains(ConeProperty.AngleApex.ordinal()))
			{
				solveTriangle(ConeProperty.LateralHeight, ConeProperty.AngleApex, ConeProperty.Height);
				return true;
			}
			else if (inputs.contains(ConeProperty.Radius.ordinal()) && inputs.contains(ConeProperty.AreaCrossSection.ordinal()))
			{
				solveTriangle(ConeProperty.LateralHeight, ConeProperty.AreaCrossSection, ConeProperty.Radius);
				return true;
			}
			else if (inputs.contains(ConeProperty.Height.ordinal()) && inputs.contains(ConeProperty.AreaCrossSection.ordinal()))
			{
				solveTriangle(ConeProperty.LateralHeight, ConeProperty.AreaCrossSection, ConeProperty.Height);
				return true;
			}
			else if (inputs.contains(ConeProperty.AngleApex.ordinal()) &&
					inputs.contains(ConeProperty.AreaCrossSection.ordinal()))
			{
				solveTriangle(item, ConeProperty.AreaCrossSection, ConeProperty.AngleApex);
				return true;
			}
			else if (inputs.contains(ConeProperty.AngleCrossSection.ordinal()) &&
					inputs.contains(ConeProperty.AreaCrossSection.ordinal()))
			{
				solveTriangle(item, ConeProperty.AreaCrossSection, ConeProperty.AngleCrossSection);
				return true;
			}
			break;
		}

		case Volume:
		{
			// V = B·h/3 is preferred when the base area is known. Otherwise V = π·r²·h/3 is used.
			if (inputs.contains(ConeProperty.AreaBase.ordinal()) && inputs.contains(ConeProperty.Height.ordinal()))
			{
				computeVolume(ConeProperty.AreaBase);
				return true;
			}
			else if (inputs.contains(ConeProperty.Radius.ordinal()) && inputs.contains(ConeProperty.Height.ordinal()))
			{
				computeVolume(ConeProperty.Radius);
				return true;
			}
			break;
		}

		case AngleApex:
		{
			// The other angle alone suffices, through the triangle solver.
			if (inputs.contains(ConeProperty.AngleCrossSection.ordinal()))
			{
				solveAngleFrom(ConeProperty.AngleApex, ConeProperty.AngleCrossSection);
				return true;
			}
			else if (inputs.contains(ConeProperty.Radius.ordinal()) && inputs.contains(ConeProperty.Height.ordinal()))
			{
				solveTriangle(ConeProperty.AngleApex, ConeProperty.Height, ConeProperty.Radius);
				return true;
			}
			else if (inputs.contains(ConeProperty.Radius.ordinal()) && inputs.contains(ConeProperty.LateralHeight.ordinal()))
			{
				solveTriangle(ConeProperty.AngleApex, ConeProperty.LateralHeight, ConeProperty.Radius);
				return true;
			}
			else if (inputs.contains(ConeProperty.Height.ordinal()) && inputs.contains(ConeProperty.LateralHeight.ordinal()))
			{
				solveTriangle(ConeProperty.AngleApex, ConeProperty.LateralHeight, ConeProperty.Height);
				return true;
			}
			break;
		}
		case AngleCrossSection:
		{
			// Mirror of the AngleApex case: the apex angle alone gives the base angle.
			if (inputs.contains(ConeProperty.AngleApex.ordinal()))
			{
				solveAngleFrom(ConeProperty.AngleCrossSection, ConeProperty.AngleApex);
				return true;
			}
			else if (inputs.contains(ConeProperty.Radius.ordinal()) && inputs.contains(ConeProperty.Height.ordinal()))
			{
				solveTriangle(ConeProperty.AngleCrossSection, ConeProperty.Height, ConeProperty.Radius);
				return true;
			}
			else if (inputs.contains(ConeProperty.Radius.ordinal()) && inputs.contains(ConeProperty.LateralHeight.ordinal()))
			{
				solveTriangle(ConeProperty.AngleCrossSection, ConeProperty.LateralHeight, ConeProperty.Radius);
				return true;
			}
			else if (inputs.contains(ConeProperty.Height.ordinal()) && inputs.contains(ConeProperty.LateralHeight.ordinal()))
			{
				solveTriangle(ConeProperty.AngleCrossSection, ConeProperty.LateralHeight, ConeProperty.Height);
				return true;
			}
			break;
		}
		}

		// Reached after a break when no branch of the case matched.
		return false;
	}

	/**
	 * Maps a cone property to its cross-section triangle cell.
	 */
	private TriangleProperty toTriangleVariable(ConeProperty property)
	{
		switch (property)
		{
		case AreaCrossSection:
			return TriangleProperty.Area;
		case AngleCrossSection:
			return TriangleProperty.Beta;
		case AngleApex:
			return TriangleProperty.Alpha;
		case Height:
			return TriangleProperty.HeightA;
		case Diameter:
			return TriangleProperty.SideA;
		case LateralHeight:
			return TriangleProperty.SideB;
		}
		// Radius, volume and the area properties other than the cross-section return null;
		// solveTriangle swaps the radius for the diameter before calling this.
		return null;
	}

	public MathNode getAreaBase()
	{
		return areaBase;
	}

	public MathNode getAreaCrossSection()
	{
		return areaCrossSection;
	}

	/**
	 * Validates input for cell and, when there are no errors, stores it through the matching
	 * setter, which reports the change with updateValue.
	 */
	@Override
	public Diagnostics evaluate(int cell, MathNode input)
	{
		ConeProperty item = ConeProperty.values()[cell];
		// Cell state is refreshed before processCell, so the check sees the current values.
		refreshCell(cell);
		Diagnostics diagnostics = processCell(cell, input);

		if (diagnostics.hasErrors())
		{
			// On errors the value is not stored and the diagnostics are returned to the caller.
			return diagnostics;
		}

		switch (item)
		{
		case Radius:
			setRadius(input);
			break;
		case Diameter:
			setDiameter(input);
			break;
		case Height:
			setHeight(input);
			break;
		case Area:
			// The total area is stored through the inherited setCenter, which this class overrides
			// to report the change.
			setCenter(input);
			break;
		case Volume:
			setVolume(input);
			break;
		case AreaLateral:
			setAreaLateral(input);
			break;
		case AreaBase:
			setAreaBase(input);
			break;
		case PerimeterBase:
			// The base perimeter goes through the overridden setOrigin.
			setOrigin(input);
			break;
		case AreaCrossSection:
			setAreaCrossSection(input);
			break;
		case LateralHeight:
			setLateralHeight(input);
			break;
		case AngleApex:
			setAngleApex(input);
			break;
		case AngleCrossSection:
			setAngleCrossSection(input);
			break;
		}

		// Callers receive null when the value was accepted.
		return null;
	}

	public MathNode getAreaLateral()
	{
		return areaLateral;
	}

	/**
	 * Assigns the field for a cell directly, without updateValue. The derivation methods use it to
	 * store results.
	 */
	@Override
	public void setCell(int cell, MathNode value)
	{
		ConeProperty variable = ConeProperty.values()[cell];
		switch (variable)
		{
		case AngleApex:
			angleApex = value;
			break;
		case AngleCrossSection:
			angleCrossSection = value;
			break;
		case AreaBase:
			areaBase = value;
			break;
		case AreaCrossSection:
			areaCrossSection = value;
			break;
		case AreaLateral:
			areaLateral = value;
			break;
		case Height:
			height = value;
			break;
		case LateralHeight:
			lateralHeight = value;
			break;
		case Volume:
			volume = value;
			break;
		// The perimeter is kept in the inherited inputValue and the total area in outputValue,
		// matching getCellValue and resetSheets.
		case PerimeterBase:
			inputValue = value;
			break;
		case Area:
			outputValue = value;
			break;
		case Diameter:
			diameter = value;
			break;
		case Radius:
			radius = value;
			break;
		}
	}

	public MathNode getHeight()
	{
		return height;
	}

	public MathNode getLateralHeight()
	{
		return lateralHeight;
	}

	public MathNode getVolume()
	{
		return volume;
	}

	/**
	 * Stores the apex angle, marks a non-null node editable, and reports old and new values
	 * through updateValue.
	 */
	public void setAngleApex(MathNode angleApex)
	{
		MathNode previous = this.angleApex;
		this.angleApex = angleApex;

		if (angleApex != null)
		{
			angleApex.setEditable(true);
		}

		updateValue(ConeProperty.AngleApex.ordinal(), this.angleApex, previous);
	}

	/**
	 * Same pattern as setAngleApex, for the base angle.
	 */
	public void setAngleCrossSection(MathNode angleCrossSection)
	{
		MathNode previous = this.angleCrossSection;
		this.angleCrossSection = angleCrossSection;

		if (angleCrossSection != null)
		{
			angleCrossSection.setEditable(true);
		}

		updateValue(ConeProperty.AngleCrossSection.ordinal(), this.angleCrossSection, previous);
	}

	/**
	 * Each plain setter keeps the previous node so that updateValue can compare the old value with
	 * the new one.
	 */
	public void setAreaBase(MathNode areaBase)
	{
		MathNode previous = this.areaBase;
		this.areaBase = areaBase;

		updateValue(ConeProperty.AreaBase.ordinal(), this.areaBase, previous);
	}

	public void setAreaCrossSection(MathNode areaCrossSection)
	{
		MathNode previous = this.areaCrossSection;
		this.areaCrossSection = areaCrossSection;

		updateValue(ConeProperty.AreaCrossSection.ordinal(), this.areaCrossSection, previous);
	}

	public void setAreaLateral(MathNode areaLateral)
	{
		MathNode previous = this.areaLateral;
		this.areaLateral = areaLateral;

		updateValue(ConeProperty.AreaLateral.ordinal(), this.areaLateral, previous);
	}

	public void setHeight(MathNode height)
	{
		MathNode previous = this.height;
		this.height = height;

		updateValue(ConeProperty.Height.ordinal(), this.height, previous);
	}

	public void setLateralHeight(MathNode lateralHeight)
	{
		MathNode previous = this.lateralHeight;
		this.lateralHeight = lateralHeight;

		updateValue(ConeProperty.LateralHeight.ordinal(), this.lateralHeight, previous);
	}

	public void setVolume(MathNode volume)
	{
		MathNode previous = this.volume;
		this.volume = volume;

		updateValue(ConeProperty.Volume.ordinal(), this.volume, previous);
	}

	/**
	 * Lets the inherited setter store the perimeter in inputValue, then reports the change under
	 * the PerimeterBase cell.
	 */
	@Override
	public void setOrigin(MathNode point)
	{
		MathNode previous = inputValue;
		super.setOrigin(point);
		updateValue(ConeProperty.PerimeterBase.ordinal(), inputValue, previous);
	}

	public MathNode getDiameter()
	{
		return diameter;
	}

	/**
	 * Fixed-point derivation: each pass offers every property to canDerive, and the loop ends
	 * after a pass that derives nothing. For example, with radius 3 and height 4 as inputs, the
	 * first pass derives the diameter (6), then the lateral height (5) through the triangle, and
	 * the later properties follow.
	 */
	@Override
	protected void recalculate()
	{
		// onInit runs before the known-id list is built.
		onInit();

		boolean canContinue = true;
		// half is a private list of known ids, so canDerive can add to it without changing
		// inputIds or outputIds. Duplicates are harmless because it is only queried with contains.
		java.util.ArrayList<Integer> half = (java.util.ArrayList<Integer>) inputIds.clone();
		half.addAll((java.util.ArrayList<Integer>) outputIds.clone());

		while (canContinue)
		{
			canContinue = false;
			// The order matters: Radius and Diameter come first so that triangle solves later in
			// the same pass find the diameter.
			ConeProperty item = ConeProperty.Radius;

			if (canDerive(item, half))
			{
				// markOutput records the derived property as an output.
				markOutput(item.ordinal());
				canContinue = true;
			}

			item = ConeProperty.Diameter;
			if (canDerive(item, half))
			{
				markOutput(item.ordinal());
				canContinue = true;
			}

			item = ConeProperty.LateralHeight;
			if (canDerive(item, half))
			{
				markOutput(item.ordinal());
				canContinue = true;
			}

			item = ConeProperty.Height;
			if (canDerive(item, half))
			{
				markOutput(item.ordinal());
				canContinue = true;
			}

			item = ConeProperty.Area;
			if (canDerive(item, half))
			{
				markOutput(item.ordinal());
				canContinue = true;
			}

			item = ConeProperty.Volume;
			if (canDerive(item, half))
			{
				markOutput(item.ordinal());
				canContinue = true;
			}

			item = ConeProperty.AreaLateral;
			if (canDerive(item, half))
			{
				markOutput(item.ordinal());
				canContinue = true;
			}

			item = ConeProperty.AreaBase;
			if (canDerive(item, half))
			{
				markOutput(item.ordinal());
				canContinue = true;
			}

			item = ConeProperty.PerimeterBase;
			if (canDerive(item, half))
			{
				markOutput(item.ordinal());
				canContinue = true;
			}

			item = ConeProperty.AreaCrossSection;
			if (canDerive(item, half))
			{
				markOutput(item.ordinal());
				canContinue = true;
			}

			item = ConeProperty.AngleApex;
			if (canDerive(item, half))
			{
				markOutput(item.ordinal());
				canContinue = true;
			}

			item = ConeProperty.AngleCrossSection;
			if (canDerive(item, half))
			{
				markOutput(item.ordinal());
				canContinue = true;
			}

			// Outputs recorded in this pass become known for the next pass, so they are neither
			// derived again nor missed by dependants.
			half.addAll((java.util.ArrayList<Integer>) outputIds.clone());
		}
	}

	/**
	 * Nulls every value field this class declares. inputValue and outputValue are not reset here;
	 * that is left to super.clear.
	 */
	@Override
	public void clear()
	{
		radius = null;
		diameter = null;
		height = null;
		volume = null;
		areaLateral = null;
		areaBase = null;
		areaCrossSection = null;
		lateralHeight = null;
		angleApex = null;
		angleCrossSection = null;

		super.clear();
	}

	public void setRadius(MathNode radius)
	{
		MathNode previous = this.radius;
		this.radius = radius;

		updateValue(ConeProperty.Radius.ordinal(), this.radius, previous);
	}

	/**
	 * Builds the admissible range for input in cell from the other known values, then lets
	 * validateRange report on it. A null input yields diagnostics with no checks run.
	 */
	@Override
	protected Diagnostics evaluateCell(int cell, MathNode input)
	{
		ConeProperty item = ConeProperty.values()[cell];
		Diagnostics diagnostics = new Diagnostics(cell, this.cellTable.getLabel(cell));

		if (input != null)
		{
			// The range starts at the entered value. Each case below only tightens a bound when
			// the value reaches it and the current bound is not already tighter.
			Range limits = new Range(input.getValue());

			// NaN or infinity is rejected with an invalid-value error before any bound is
			// computed.
			if (Double.isNaN(limits.getValue()) || Double.isInfinite(limits.getValue()))
			{
				diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.text("Niepoprawna wartość")));
				return diagnostics;
			}

			// For a non-positive value, a lower bound of 0 is set so that validateRange checks the
			// value against it.
			if (limits.getValue() <= 0)
			{
				limits.setLowerBound(0);
				limits.setLowerSet(true);
			}

			switch (item)
			{
			case Radius:
			{
				// Any known cross-section value constrains the radius through the triangle. The
				// solver is a fresh instance, so the shared triangleSolver state is not disturbed.
				if (height != null || areaCrossSection != null || angleApex != null ||
						angleCrossSection != null || lateralHeight != null)
				{
					TriangleSolver2 solver = new TriangleSolver2(ShapeType.IsoscelesTriangle);
					solver.setCell(TriangleProperty.SideB.ordinal(), lateralHeight);
					solver.setCell(TriangleProperty.SideC.ordinal(), lateralHeight);
					solver.setCell(TriangleProperty.HeightA.ordinal(), height);
					solver.setCell(TriangleProperty.Area.ordinal(), areaCrossSection);
					solver.setCell(TriangleProperty.Alpha.ordinal(), angleApex);
					solver.setCell(TriangleProperty.Beta.ordinal(), angleCrossSection);
					// The triangle constrains SideA, the diameter, so the check runs on 2·r and
					// the bounds are converted back afterwards.
					MathNode base = CompositeExpression.multiply(input, new FractionExpression(2));
					limits.setValue(base.getValue());
					solver.constrainSide(TriangleProperty.SideA, base, limits);
					limits.setValue(input.getValue());

					// The bounds are halved back to radius units; an upper bound of
					// Double.MAX_VALUE and a lower bound of 0 are left as they are. For example, a
					// diameter upper bound of 10 becomes 5.
					if (limits.getUpperBound() < Double.MAX_VALUE)
					{
						limits.setUpperBound(limits.getUpperBound() / 2.0);
					}

					if (limits.getLowerBound() > 0)
					{
						limits.setLowerBound(limits.getLowerBound() / 2.0);
					}
				}

				if (areaLateral != null)
				{
					// Since l > r, L = π·r·l > π·r², so r < √(L/π). For example, L = 4π gives
					// bound 2; a radius of 3 sets upper bound 2, and a radius of 1 leaves the
					// limits untouched.
					double value = MathUtils.pow(areaLateral.getValue() / Math.PI, 1 / 2.0);

					if (limits.getValue() >= value && limits.getUpperBound() >= value)
					{
						limits.setUpperBound(value);
						limits.setUpperSet(true);
					}
				}

				if (outputValue != null)
				{
					// Total area π·r² + π·r·l exceeds 2π·r², so r < √(A/(2π)).
					double value = MathUtils.pow(outputValue.getValue() / (2 * Math.PI), 1 / 2.0);

					if (limits.getValue() >= value && limits.getUpperBound() >= value)
					{
						limits.setUpperBound(value);
						limits.setUpperSet(true);
					}
				}
				break;
			}

			case Diameter:
			{
				if (height != null || areaCrossSection != null || angleApex != null ||
						angleCrossSection != null || lateralHeight != null)
				{
					TriangleSolver2 solver = new TriangleSolver2(ShapeType.IsoscelesTriangle);
					solver.setCell(TriangleProperty.SideB.ordinal(), lateralHeight);
					solver.setCell(TriangleProperty.SideC.ordinal(), lateralHeight);
					solver.setCell(TriangleProperty.HeightA.ordinal(), height);
					solver.setCell(TriangleProperty.Area.ordinal(), areaCrossSection);
					solver.setCell(TriangleProperty.Alpha.ordinal(), angleApex);
					solver.setCell(TriangleProperty.Beta.ordinal(), angleCrossSection);
					// The diameter is SideA itself, so no unit conversion is needed.
					solver.constrainSide(TriangleProperty.SideA, input, limits);
				}
				break;
			}

			case AreaBase:
			{
				if (outputValue != null)
				{
					// A = B + L with L > B, so B < A/2.
					double value = outputValue.getValue() / 2.0;
					if (limits.getValue() >= value && (limits.getUpperBound() >= value))
					{
						limits.setUpperBound(value);
						limits.setUpperSet(true);
					}
				}
				if (areaLateral != null)
				{
					// The lateral area always exceeds the base area, since l > r.
					double value = areaLateral.getValue();
					if (limits.getValue() >= value && limits.getUpperBound() >= value)
					{
						limits.setUpperBound(value);
						limits.setUpperSet(true);
					}
				}
				break;
			}

			case PerimeterBase:
			{
				if (height != null || areaCrossSection != null || angleApex != null ||
						angleCrossSection != null || lateralHeight != null)
				{
					TriangleSolver2 solver = new TriangleSolver2(ShapeType.IsoscelesTriangle);
					solver.setCell(TriangleProperty.SideB.ordinal(), lateralHeight);
					solver.setCell(TriangleProperty.SideC.ordinal(), lateralHeight);
					solver.setCell(TriangleProperty.HeightA.ordinal(), height);
					solver.setCell(TriangleProperty.Area.ordinal(), areaCrossSection);
					solver.setCell(TriangleProperty.Alpha.ordinal(), angleApex);
					solver.setCell(TriangleProperty.Beta.ordinal(), angleCrossSection);
					// The diameter is the perimeter divided by pi
					CompositeExpression base = new CompositeExpression(input.clone(), CompositeExpression.Operator.Division);
					base.addTerm(new PiTerm());
					base.reset();
					limits.setValue(base.getValue());
					solver.constrainSide(TriangleProperty.SideA, base, limits);
					// The check ran on the diameter. The value is restored and the bounds are
					// multiplied by π: a diameter upper bound of 10 becomes about 31.42.
					limits.setValue(input.getValue());

					if (limits.getUpperBound() < Double.MAX_VALUE)
					{
						limits.setUpperBound(limits.getUpperBound() * Math.PI);
					}

					if (limits.getLowerBound() > 0)
					{
						limits.setLowerBound(limits.getLowerBound() * Math.PI);
					}
				}
				break;
			}

			case AreaCrossSection:
			{
				if (outputValue != null)
				{
					// The cross-section area is r·h, and L = π·r·l > π·r·h, so the cross-section
					// is below L/π. The total area exceeds L, so it is also below A/π.
					double value = outputValue.getValue() / Math.PI;
					if (limits.getValue() >= value && (limits.getUpperBound() >= value))
					{
						limits.setUpperBound(value);
						limits.setUpperSet(true);
					}
				}

				if (areaLateral != null)
				{
					double value = areaLateral.getValue() / Math.PI;
					if (limits.getValue() >= value && (limits.getUpperBound() >= value))
					{
						limits.setUpperBound(value);
						limits.setUpperSet(true);
					}
				}

				// The triangle receives the diameter directly here, since the cross-section area
				// is the unknown.
				if (height != null || diameter != null || angleApex != null ||
						angleCrossSection != null || lateralHeight != null)
				{
					TriangleSolver2 solver = new TriangleSolver2(ShapeType.IsoscelesTriangle);
					solver.setCell(TriangleProperty.SideB.ordinal(), lateralHeight);
					solver.setCell(TriangleProperty.SideC.ordinal(), lateralHeight);
					solver.setCell(TriangleProperty.HeightA.ordinal(), height);
					solver.setCell(TriangleProperty.SideA.ordinal(), diameter);
					solver.setCell(TriangleProperty.Alpha.ordinal(), angleApex);
					solver.setCell(TriangleProperty.Beta.ordinal(), angleCrossSection);
					solver.buildConstraint(TriangleProperty.Area.ordinal(), input, limits);
				}
				break;
			}

			case Height:
			{
				if (diameter != null || areaCrossSection != null || angleApex != null ||
						angleCrossSection != null || lateralHeight != null)
				{
					TriangleSolver2 solver = new TriangleSolver2(ShapeType.IsoscelesTriangle);
					solver.setCell(TriangleProperty.SideC.ordinal(), lateralHeight);
					solver.setCell(TriangleProperty.SideA.ordinal(), diameter);
					solver.setCell(TriangleProperty.Area.ordinal(), areaCrossSection);
					solver.setCell(TriangleProperty.Alpha.ordinal(), angleApex);
					solver.setCell(TriangleProperty.Beta.ordinal(), angleCrossSection);
					// Height uses the height-specific constraint on HeightA; only SideC carries
					// the lateral height here.
					solver.constrainHeightRange(TriangleProperty.HeightA, input, limits);
				}
				break;
			}

			case Area:
			{
				if (areaBase != null)
				{
					// A = B + L and L > B, so A > 2B.
					double value = areaBase.getValue() * 2;
					if (limits.getValue() <= value && (limits.getLowerBound() <= value))
					{
						limits.setLowerBound(value);
						limits.setLowerSet(true);
					}
				}
				if (areaLateral != null)
				{
					// A exceeds L by the base area, so A > L is a lower bound.
					double base = areaLateral.getValue();
					if (limits.getValue() <= base && (limits.getLowerBound() <= base))
					{
						limits.setLowerBound(base);
						limits.setLowerSet(true);
					}

					// B < L, so A < 2L.
					double value = 2 * areaLateral.getValue();
					if (limits.getValue() >= value && (limits.getUpperBound() >= value))
					{
						limits.setUpperBound(value);
						limits.setUpperSet(true);
					}
				}

				if (areaCrossSection != null)
				{
					// L > π·(cross-section area), and A > L, so A > π·r·h.
					double value = areaCrossSection.getValue() * Math.PI;
					if (limits.getValue() <= value && limits.getLowerBound() <= value)
					{
						limits.setLowerBound(value);
						limits.setLowerSet(true);
					}
				}
				if (lateralHeight != null)
				{
					// r < l gives A = π·r·(r + l) < 2π·l². For example, l = 1 caps A at about
					// 6.28.
					double crossSection = 2 * MathUtils.pow(lateralHeight.getValue(), 2) * Math.PI;
					if (limits.getValue() >= crossSection && limits.getUpperBound() >= crossSection)
					{
						limits.setUpperBound(crossSection);
						limits.setUpperSet(true);
					}
				}

				if (radius != null)
				{
					// l > r gives A > 2π·r².
					double cross = 2 * MathUtils.pow(radius.getValue(), 2) * Math.PI;
					if (limits.getValue() <= cross && limits.getLowerBound() <= cross)
					{
						limits.setLowerBound(cross);
						limits.setLowerSet(true);
					}
				}
				break;
			}

			case AreaLateral:
			{
				if (outputValue != null)
				{
					// The lateral area is below the total area and, since it exceeds the base
					// area, above half of it.
					double value = outputValue.getValue();
					if (limits.getValue() >= value && (limits.getUpperBound() >= value))
					{
						limits.setUpperBound(value);
						limits.setUpperSet(true);
					}

					value = outputValue.getValue() / 2.0;
					if (limits.getValue() <= value && limits.getLowerBound() <= value)
					{
						limits.setLowerBound(value);
						limits.setLowerSet(true);
					}
				}

				if (areaCrossSection != null)
				{
					// π·r·l > π·r·h because l > h.
					double value = areaCrossSection.getValue() * Math.PI;
					if (limits.getValue() <= value && limits.getLowerBound() <= value)
					{
						limits.setLowerBound(value);
						limits.setLowerSet(true);
					}
				}

				if (areaBase != null)
				{
					double value = areaBase.getValue();
					if (limits.getValue() <= value && limits.getLowerBound() <= value)
					{
						limits.setLowerBound(value);
						limits.setLowerSet(true);
					}
				}

				if (lateralHeight != null)
				{
					// L = π·r·l < π·l² because r < l.
					double crossSection = MathUtils.pow(lateralHeight.getValue(), 2) * Math.PI;
					if (limits.getValue() >= crossSection && limits.getUpperBound() >= crossSection)
					{
						limits.setUpperBound(crossSection);
						limits.setUpperSet(true);
					}
				}

				if (radius != null)
				{
					// L = π·r·l > π·r² because l > r.
					double cross = MathUtils.pow(radius.getValue(), 2) * Math.PI;
					if (limits.getValue() <= cross && limits.getLowerBound() <= cross)
					{
						limits.setLowerBound(cross);
						limits.setLowerSet(true);
					}
				}
				break;
			}

			case AngleApex:
			{
				// Angles are always checked against the triangle, even when no other value is
				// known; null cells are passed as they are.
				TriangleSolver2 solver = new TriangleSolver2(ShapeType.IsoscelesTriangle);
				solver.setCell(TriangleProperty.SideB.ordinal(), lateralHeight);
				solver.setCell(TriangleProperty.SideC.ordinal(), lateralHeight);
				solver.setCell(TriangleProperty.HeightA.ordinal(), height);
				solver.setCell(TriangleProperty.Area.ordinal(), areaCrossSection);
				solver.setCell(TriangleProperty.SideA.ordinal(), diameter);
				solver.setCell(TriangleProperty.Beta.ordinal(), angleCrossSection);
				solver.buildConstraint(TriangleProperty.Alpha.ordinal(), input, limits);
				break;
			}

			case AngleCrossSection:
			{
				TriangleSolver2 solver = new TriangleSolver2(ShapeType.IsoscelesTriangle);
				solver.setCell(TriangleProperty.SideB.ordinal(), lateralHeight);
				solver.setCell(TriangleProperty.SideC.ordinal(), lateralHeight);
				solver.setCell(TriangleProperty.HeightA.ordinal(), height);
				solver.setCell(TriangleProperty.Area.ordinal(), areaCrossSection);
				solver.setCell(TriangleProperty.Alpha.ordinal(), angleApex);
				solver.setCell(TriangleProperty.SideA.ordinal(), diameter);
				solver.buildConstraint(TriangleProperty.Beta.ordinal(), input, limits);
				break;
			}

			case LateralHeight:
			{
				if (height != null || areaCrossSection != null || angleApex != null ||
						angleCrossSection != null || diameter != null || radius != null)
				{
					TriangleSolver2 solver = new TriangleSolver2(ShapeType.IsoscelesTriangle);
					// SideA takes the diameter, or twice the radius when only the radius is known.
					if (diameter != null)
					{
						solver.setCell(TriangleProperty.SideA.ordinal(), diameter);
					}
					else if (radius != null)
					{
						MathNode sideA = CompositeExpression.multiply(radius, new FractionExpression(2));
						solver.setCell(TriangleProperty.SideA.ordinal(), sideA);
					}
					solver.setCell(TriangleProperty.HeightA.ordinal(), height);
					solver.setCell(TriangleProperty.Area.ordinal(), areaCrossSection);
					solver.setCell(TriangleProperty.Alpha.ordinal(), angleApex);
					solver.setCell(TriangleProperty.Beta.ordinal(), angleCrossSection);
					solver.constrainSide(TriangleProperty.SideB, input, limits);
				}

				if (areaLateral != null)
				{
					// l > r gives L = π·r·l < π·l², so l > √(L/π). For example, L = 4π requires l
					// > 2.
					double trapezoid = MathUtils.pow(areaLateral.getValue() / Math.PI, 1 / 2.0);
					if (limits.getValue() <= trapezoid && limits.getLowerBound() <= trapezoid)
					{
						limits.setLowerBound(trapezoid);
						limits.setLowerSet(true);
					}
				}

				if (outputValue != null)
				{
					// A < 2π·l², so l > √(A/(2π)).
					double trapezoid = MathUtils.pow(outputValue.getValue() / (2 * Math.PI), 1 / 2.0);
					if (limits.getValue() <= trapezoid && limits.getLowerBound() <= trapezoid)
					{
						limits.setLowerBound(trapezoid);
						limits.setLowerSet(true);
					}
				}
				break;
			}

			}

			// The validated range holds only the bounds gathered above, with their set flags.
			validateRange(diagnostics, limits.getLowerBound(), limits.isLowerSet(),
					limits.getUpperBound(), limits.isUpperSet());
		}

		return diagnostics;
	}

	/**
	 * Builds the formula reference as five titled groups of formula lines: volume, total area,
	 * base area, lateral area and supplementary formulas.
	 */
	@Override
	public ArrayList getFlaggedList()
	{
		ArrayList flagged = new ArrayList();
		LineList group = new LineList();
		group.setTitle(Messages.text("Objętość"));
		group.append(new MathLine(settings.volumeFromBaseFormula()));
		group.append(new MathLine(settings.coneVolumeFormula()));
		flagged.add(group);

		group = new LineList();
		group.setTitle(Messages.text("Pole powierzchni"));
		group.append(new MathLine(settings.totalAreaFormula()));
		group.append(new MathLine(settings.coneAreaFormula()));
		flagged.add(group);

		group = new LineList();
		group.setTitle(Messages.text("Pole podstawy"));
		// The base-area formula comes from the circle solver, with dependencies resolved against
		// its cone-labelled table. ensureRadiusSolver clears that solver if it already exists.
		ensureRadiusSolver();
		group.append(new MathLine(resolveDependencies(radiusSolver.getStyles().getThird(), radiusSolver.getCellTable())));
		flagged.add(group);

		group = new LineList();
		group.setTitle(Messages.text("Pole powierzchni bocznej"));
		group.append(new MathLine(settings.lateralAreaFromRadius(), 1));
		// The lateral-area formula is shown solved for the radius and for the lateral height,
		// matching computeLinearFromAreaLateral.
		group.append(new MathLine(settings.solvedFormulaForLateralArea(ConeProperty.Radius.ordinal())));
		group.append(new MathLine(settings.solvedFormulaForLateralArea(ConeProperty.LateralHeight.ordinal())));
		flagged.add(group);

		group = new LineList();
		group.setTitle(Messages.text("Wzory uzupełniające"));
		group.append(new MathLine(settings.radiusFormula()));
		group.append(new MathLine(settings.heightFormula()));
		group.append(new MathLine(settings.lateralHeightFormula()));
		flagged.add(group);
		return flagged;
	}

	/**
	 * B = A − L. Each compute method follows the same order: general formula, input steps from
	 * calculateInputs, substituted formula, result, then endCalculation. Results are written to
	 * fields directly, without updateValue.
	 */
	public void computeAreaBase()
	{
		if (outputValue == null || areaLateral == null)
		{
			return;
		}

		int item = ConeProperty.AreaBase.ordinal();
		beginCalculation(item);
		getCalculations(item).addItem(new MathLine(settings.totalAreaFormula()));
		getCalculations(item).addItem(new MathLine(settings.baseAreaFormula()));
		calculateInputs(item, new int[]{ConeProperty.Area.ordinal(), ConeProperty.AreaLateral.ordinal()});
		getCalculations(item).addItem(new MathLine(settings.baseAreaFormulaWith(outputValue, areaLateral)));
		// Subtraction is built as adding −1·L. For example, A = 10 and L = 6 give B = 4.
		areaBase = CompositeExpression.add(outputValue,
				CompositeExpression.multiply(areaLateral, new FractionExpression(-1)));
		getCalculations(item).addItem(new MathLine(settings.formatTerm(item, areaBase)));
		endCalculation(item);
	}

	public MathNode getRadius()
	{
		return radius;
	}

	/**
	 * A = B + L.
	 */
	public void computeAreaFromBaseAndLateral()
	{
		if (areaBase == null || areaLateral == null)
		{
			return;
		}

		int item = ConeProperty.Area.ordinal();
		beginCalculation(item);
		getCalculations(item).addItem(new MathLine(settings.totalAreaFormula()));
		calculateInputs(item, new int[]{ConeProperty.AreaBase.ordinal(), ConeProperty.AreaLateral.ordinal()});
		getCalculations(item).addItem(new MathLine(settings.totalAreaFormulaWith(areaBase, areaLateral)));
		outputValue = CompositeExpression.add(areaBase, areaLateral);
		getCalculations(item).addItem(new MathLine(settings.formatTerm(item, outputValue)));
		endCalculation(item);
	}

	@Override
	public void setCenter(MathNode area)
	{
		MathNode previous = outputValue;
		super.setCenter(area);

		updateValue(ConeProperty.Area.ordinal(), outputValue, previous);
	}

	/**
	 * A = π·r·(r + l). For example, r = 3 and l = 5 give 24π.
	 */
	public void computeAreaFromRadiusAndLateral()
	{
		if (radius == null || lateralHeight == null)
		{
			return;
		}

		int item = ConeProperty.Area.ordinal();
		beginCalculation(item);
		getCalculations(item).addItem(new MathLine(settings.coneAreaFormula()));
		calculateInputs(item, new int[]{ConeProperty.Radius.ordinal(), ConeProperty.LateralHeight.ordinal()});
		getCalculations(item).addItem(new MathLine(settings.coneAreaFormulaWith(radius, lateralHeight)));
		outputValue = CompositeExpression.multiply(CompositeExpression.multiply(radius, new PiTerm()), CompositeExpression.add(radius, lateralHeight));
		getCalculations(item).addItem(new MathLine(settings.formatTerm(item, outputValue)));
		endCalculation(item);
	}

	/**
	 * L = A − B, built as A plus −1·B.
	 */
	public void computeAreaLateralFromAreaAndBase()
	{
		if (outputValue == null || areaBase == null)
		{
			return;
		}

		int item = ConeProperty.AreaLateral.ordinal();
		beginCalculation(item);
		getCalculations(item).addItem(new MathLine(settings.totalAreaFormula()));
		getCalculations(item).addItem(new MathLine(settings.lateralAreaFormula()));
		calculateInputs(item, new int[]{ConeProperty.Area.ordinal(), ConeProperty.AreaBase.ordinal()});
		getCalculations(item).addItem(new MathLine(settings.lateralAreaFormulaWith(outputValue, areaBase)));
		MathNode base = CompositeExpression.multiply(areaBase, new FractionExpression(-1));
		areaLateral = CompositeExpression.add(outputValue, base);
		getCalculations(item).addItem(new MathLine(settings.formatTerm(item, areaLateral)));
		endCalculation(item);
	}

	public void setDiameter(MathNode diameter)
	{
		MathNode previous = this.diameter;
		this.diameter = diameter;

		updateValue(ConeProperty.Diameter.ordinal(), this.diameter, previous);
	}

	/**
	 * L = π·r·l. For example, r = 3 and l = 5 give 15π.
	 */
	public void computeAreaLateralFromRadiusAndLateral()
	{
		if (radius == null || lateralHeight == null)
		{
			return;
		}

		int item = ConeProperty.AreaLateral.ordinal();
		beginCalculation(item);
		getCalculations(item).addItem(new MathLine(settings.lateralAreaFromRadius()));
		calculateInputs(item, new int[]{ConeProperty.Radius.ordinal(), ConeProperty.LateralHeight.ordinal()});
		getCalculations(item).addItem(new MathLine(settings.lateralAreaFromRadiusWith(radius, lateralHeight)));
		areaLateral = CompositeExpression.multiply(CompositeExpression.multiply(radius, new PiTerm()), lateralHeight);
		getCalculations(item).addItem(new MathLine(settings.formatTerm(item, areaLateral)));
		endCalculation(item);
	}

	/**
	 * Solves A = π·r·(r + l) for l: l = A/(π·r) − r. For example, A = 24π and r = 3 give 8 − 3 =
	 * 5.
	 */
	public void computeLateralFromAreaAndRadius()
	{
		if (radius == null || outputValue == null)
		{
			return;
		}

		int item = ConeProperty.LateralHeight.ordinal();
		beginCalculation(item);
		getCalculations(item).addItem(new MathLine(settings.coneAreaFormula()));
		getCalculations(item).addItem(new MathLine(settings.lateralHeightFormula()));
		calculateInputs(item, new int[]{ConeProperty.Area.ordinal(), ConeProperty.Radius.ordinal()});
		getCalculations(item).addItem(new MathLine(settings.lateralHeightFormulaWith(outputValue, radius)));
		// The total-area node is cloned before becoming the dividend of the new expression.
		CompositeExpression base = new CompositeExpression(outputValue.clone(), CompositeExpression.Operator.Division);
		base.addTerm(CompositeExpression.multiply(radius, new PiTerm()));
		base.reset();
		lateralHeight = CompositeExpression.add(base, CompositeExpression.multiply(radius, new FractionExpression(-1)));
		getCalculations(item).addItem(new MathLine(settings.formatTerm(item, lateralHeight)));
		endCalculation(item);
	}

	/**
	 * Solves L = π·r·l for target, dividing by π times the other of the radius and lateral height.
	 * Any target other than Radius uses the radius as the divisor.
	 */
	public void computeLinearFromAreaLateral(ConeProperty target)
	{
		ConeProperty source = ConeProperty.Radius;
		if (target == source)
		{
			source = ConeProperty.LateralHeight;
		}

		MathNode reference = this.getCellValue(source.ordinal());
		if (reference == null || areaLateral == null)
		{
			return;
		}

		int item = target.ordinal();
		beginCalculation(item);
		getCalculations(item).addItem(new MathLine(settings.lateralAreaFromRadius()));
		getCalculations(item).addItem(new MathLine(settings.solvedFormulaForLateralArea(item)));
		calculateInputs(item, new int[]{ConeProperty.AreaLateral.ordinal(), source.ordinal()});
		getCalculations(item).addItem(new MathLine(settings.solvedFormulaForLateralAreaWith(item, areaLateral, reference)));
		CompositeExpression base = new CompositeExpression(areaLateral.clone(), CompositeExpression.Operator.Division);
		base.addTerm(CompositeExpression.multiply(reference, new PiTerm()));
		base.reset();
		// setCell stores the result in the target's field without updateValue.
		setCell(item, base);
		getCalculations(item).addItem(new MathLine(settings.formatTerm(item, base)));
		endCalculation(item);
	}

	/**
	 * Converts one base-circle quantity into another through radiusSolver. Cone properties outside
	 * the circle's four quantities map to its radius. If the solver yields no value, nothing is
	 * recorded or stored.
	 */
	public void solveRadiusFrom(ConeProperty target, ConeProperty source)
	{
		MathNode reference = getCellValue(source.ordinal());
		if (reference == null)
		{
			return;
		}

		ensureRadiusSolver();
		if (radiusSolver == null)
		{
			return;
		}

		int item = target.ordinal();
		CircleQuantity2 from = CircleQuantity2.Radius;
		if (source == ConeProperty.AreaBase)
		{
			from = CircleQuantity2.Area;
		}
		else if (source == ConeProperty.PerimeterBase)
		{
			from = CircleQuantity2.Perimeter;
		}
		else if (source == ConeProperty.Diameter)
		{
			from = CircleQuantity2.Diameter;
		}

		CircleQuantity2 to = CircleQuantity2.Radius;
		if (target == ConeProperty.AreaBase)
		{
			to = CircleQuantity2.Area;
		}
		else if (target == ConeProperty.PerimeterBase)
		{
			to = CircleQuantity2.Perimeter;
		}
		else if (target == ConeProperty.Diameter)
		{
			to = CircleQuantity2.Diameter;
		}

		// The target is set before evaluate, so the solver knows which quantity to produce.
		radiusSolver.setTarget(to);
		radiusSolver.evaluate(from.ordinal(), reference);
		if (radiusSolver.getCellValue(to.ordinal()) != null)
		{
			beginCalculation(item);
			radiusSolver.expandLists(to.ordinal());
			// The solver's formula sheet comes first, then the cone's input steps, then the
			// solver's calculation lines appended at position 0.
			appendPart(item, radiusSolver.getFormulaSheet(to.ordinal()));
			calculateInputs(item, new int[]{source.ordinal()});
			setCell(item, radiusSolver.getCellValue(to.ordinal()));
			appendList(item, radiusSolver.getCalculations(to.ordinal()), 0);
			endCalculation(item);
		}
	}

	/**
	 * Converts one cross-section angle into the other through triangleSolver, using apex + 2·base
	 * = 180°.
	 */
	public void solveAngleFrom(ConeProperty target, ConeProperty source)
	{
		MathNode reference = getCellValue(source.ordinal());
		if (reference == null)
		{
			return;
		}

		ensureTriangleSolver();
		if (triangleSolver == null)
		{
			return;
		}

		int index = target.ordinal();
		TriangleProperty from = toTriangleVariable(source);
		TriangleProperty to = toTriangleVariable(target);
		triangleSolver.setCurrentProperty(to);
		triangleSolver.evaluate(from.ordinal(), reference);
		if (triangleSolver.getCellValue(to.ordinal()) != null)
		{
			beginCalculation(index);
			triangleSolver.expandLists(to.ordinal());
			appendPart(index, triangleSolver.getFormulaSheet(to.ordinal()));
			calculateInputs(index, new int[]{source.ordinal()});
			// The solver's first part is inserted after the input steps and before the stored
			// result.
			insertPart(index, triangleSolver.getFirstPart(to.ordinal()));
			setCell(index, triangleSolver.getCellValue(to.ordinal()));
			appendList(index, triangleSolver.getCalculations(to.ordinal()), 0);
			endCalculation(index);
		}
	}


	/**
	 * Finds target from two known cross-section values, alpha and beta, which need not be angles.
	 * The radius is swapped for the diameter both when it is one of the two known values and when
	 * it is the target.
	 */
	public void solveTriangle(ConeProperty target, ConeProperty alpha, ConeProperty beta)
	{
		// The cross-section triangle works with the diameter; the radius is half of it
		ConeProperty first = alpha;
		if (alpha == ConeProperty.Radius)
		{
			first = ConeProperty.Diameter;
		}

		ConeProperty second = beta;
		if (beta == ConeProperty.Radius)
		{
			second = ConeProperty.Diameter;
		}

		MathNode firstReference = getCellValue(first.ordinal());
		MathNode secondReference = getCellValue(second.ordinal());
		if (firstReference == null || secondReference == null)
		{
			return;
		}

		ensureTriangleSolver();
		if (triangleSolver == null)
		{
			return;
		}

		// index keeps the cone's own target slot; only the triangle lookup uses the diameter.
		int index = target.ordinal();
		ConeProperty actual = target;
		if (target == ConeProperty.Radius)
		{
			actual = ConeProperty.Diameter;
		}

		TriangleProperty from = toTriangleVariable(first);
		TriangleProperty angle = toTriangleVariable(second);
		TriangleProperty to = toTriangleVariable(actual);
		triangleSolver.setCurrentProperty(to);
		// The first value is fed with auto-recalculation off, so the solver does not try to solve
		// on one value. Turning it on before the second value makes that evaluate do the solve.
		triangleSolver.setAutoRecalc(false);
		triangleSolver.evaluate(from.ordinal(), firstReference);
		triangleSolver.setAutoRecalc(true);
		triangleSolver.evaluate(angle.ordinal(), secondReference);
		if (triangleSolver.getCellValue(to.ordinal()) != null)
		{
			beginCalculation(index);
			triangleSolver.expandLists(to.ordinal());
			appendPart(index, triangleSolver.getFormulaSheet(to.ordinal()));
			// The input steps name the cone's own properties, so a radius input is listed as the
			// radius even though the diameter was fed.
			calculateInputs(index, new int[]{alpha.ordinal(), beta.ordinal()});
			insertPart(index, triangleSolver.getFirstPart(to.ordinal()));
			if (target == ConeProperty.Radius)
			{
				// The triangle result is a diameter and is halved into a radius. For example, a
				// diameter of 6 stores 3.
				setCell(index, CompositeExpression.multiply(triangleSolver.getCellValue(to.ordinal()),
						new FractionExpression(1, 2)));
				appendList(index, triangleSolver.getCalculations(to.ordinal()), 0);
				// The solver's last line shows the diameter, so it is replaced with a line showing
				// the halved radius.
				getCalculations(index).removeAt(getCalculations(index).size() - 1);
				getCalculations(index).addItem(new MathLine(settings.formatTerm(index, getCellValue(index))));
			}
			else
			{
				setCell(index, triangleSolver.getCellValue(to.ordinal()));
				appendList(index, triangleSolver.getCalculations(to.ordinal()), 0);
			}
			endCalculation(index);
		}
	}

	/**
	 * Nulls every value that was derived, as listed in outputIds, so that entered inputs survive
	 * while results can be rebuilt.
	 */
	@Override
	public void resetSheets()
	{
		Iterator iterator = outputIds.iterator();

		while (iterator.hasNext())
		{
			int item = (Integer) iterator.next();

			switch (ConeProperty.values()[item])
			{
			case Area:
				outputValue = null;
				break;

			case AreaBase:
				areaBase = null;
				break;

			case AreaLateral:
				areaLateral = null;
				break;

			case Volume:
				volume = null;
				break;

			case Radius:
				radius = null;
				break;

			case Height:
				height = null;
				break;

			case Diameter:
				diameter = null;
				break;

			case LateralHeight:
				lateralHeight = null;
				break;

			case PerimeterBase:
				inputValue = null;
				break;

			case AngleApex:
				angleApex = null;
				break;

			case AngleCrossSection:
				angleCrossSection = null;
				break;

			case AreaCrossSection:
				areaCrossSection = null;
				break;
			}
		}

		// The inherited reset runs after the fields are cleared.
		super.resetSheets();
	}

	/**
	 * Inverts the volume formulas for target, with source the other known factor. Sources other
	 * than Radius and Height read the base area. Nothing is recorded when the volume or that
	 * factor is null.
	 */
	public void computeVolumeFrom(ConeProperty target, ConeProperty source)
	{
		MathNode reference;
		if (source == ConeProperty.Radius)
		{
			reference = radius;
		}
		else if (source == ConeProperty.Height)
		{
			reference = height;
		}
		else
		{
			reference = areaBase;
		}

		if (reference == null || volume == null)
		{
			return;
		}

		int item = target.ordinal();
		beginCalculation(item);

		CompositeExpression equation;
		if (target == ConeProperty.Radius)
		{
			getCalculations(item).addItem(new MathLine(settings.coneVolumeFormula()));
			getCalculations(item).addItem(new MathLine(settings.radiusFormula()));
			calculateInputs(item, new int[]{ConeProperty.Volume.ordinal(), source.ordinal()});
			getCalculations(item).addItem(new MathLine(settings.radiusFormulaWith(volume, reference)));
			MathNode base = CompositeExpression.multiply(volume, new FractionExpression(3));
			// r from V = π·r²·h/3: 3V is divided by π·h, the constructor also taking Fraction(1,
			// 2). This branch reads the height field directly; canDerive only reaches it with
			// Height as the source.
			equation = new CompositeExpression(base, CompositeExpression.Operator.Division, new Fraction(1, 2));
			equation.addTerm(CompositeExpression.multiply(height, new PiTerm()));
			equation.reset();
		}
		else if (source == ConeProperty.Radius && target == ConeProperty.Height)
		{
			getCalculations(item).addItem(new MathLine(settings.coneVolumeFormula()));
			getCalculations(item).addItem(new MathLine(settings.heightFormula()));
			calculateInputs(item, new int[]{ConeProperty.Volume.ordinal(), source.ordinal()});
			getCalculations(item).addItem(new MathLine(settings.heightFormulaWith(volume, reference)));
			// h = 3V/(π·r²). For example, V = 12π and r = 3 give 4.
			MathNode base = CompositeExpression.multiply(volume, new FractionExpression(3));
			equation = new CompositeExpression(base, CompositeExpression.Operator.Division);
			equation.addTerm(CompositeExpression.multiply(CompositeExpression.power(radius, new Fraction(2)), new PiTerm()));
			equation.reset();
		}
		else
		{
			// Shared by B = 3V/h and h = 3V/B. For example, V = 20 with h = 5 gives B = 12.
			getCalculations(item).addItem(new MathLine(settings.volumeFromBaseFormula()));
			getCalculations(item).addItem(new MathLine(settings.solvedFormulaForBaseArea(item)));
			calculateInputs(item, new int[]{ConeProperty.Volume.ordinal(), source.ordinal()});
			getCalculations(item).addItem(new MathLine(settings.solvedFormulaForBaseAreaWith(item, volume, reference)));
			MathNode base = CompositeExpression.multiply(volume, new FractionExpression(3));
			equation = new CompositeExpression(base, CompositeExpression.Operator.Division);
			equation.addTerm(reference.clone());
			equation.reset();
		}

		// The result goes through setCell, so the target's own field holds it.
		setCell(item, equation);
		getCalculations(item).addItem(new MathLine(settings.formatTerm(item, equation)));
		endCalculation(item);
	}

	@Override
	public String getTitle()
	{
		return Messages.text("Stożek");
	}

	/**
	 * Computes V from the height and the base quantity named by target: π·r²·h/3 for Radius,
	 * otherwise B·h/3.
	 */
	public void computeVolume(ConeProperty target)
	{
		MathNode reference;
		if (target == ConeProperty.Radius)
		{
			reference = radius;
		}
		else
		{
			reference = areaBase;
		}

		if (reference == null || height == null)
		{
			return;
		}

		int item = ConeProperty.Volume.ordinal();
		beginCalculation(item);

		if (target == ConeProperty.Radius)
		{
			getCalculations(item).addItem(new MathLine(settings.coneVolumeFormula()));
			calculateInputs(item, new int[]{ConeProperty.Height.ordinal(), target.ordinal()});
			getCalculations(item).addItem(new MathLine(settings.coneVolumeFormulaWith(reference, height)));
			// The local volume shadows the field inside this branch, so the result is assigned
			// through this.volume. For example, r = 3 and h = 4 give 12π.
			MathNode volume = CompositeExpression.multiply(CompositeExpression.power(reference, new Fraction(2)), new PiTerm());
			volume = CompositeExpression.multiply(volume, CompositeExpression.multiply(height, new FractionExpression(1, 3)));
			this.volume = volume;
		}
		else
		{
			getCalculations(item).addItem(new MathLine(settings.volumeFromBaseFormula()));
			calculateInputs(item, new int[]{ConeProperty.Height.ordinal(), target.ordinal()});
			getCalculations(item).addItem(new MathLine(settings.volumeFromBaseFormulaWith(reference, height)));
			MathNode compositeExpression = CompositeExpression.multiply(height, new FractionExpression(1, 3));
			// No local variable is in scope here, so this assigns the field.
			volume = CompositeExpression.multiply(reference, compositeExpression);
		}

		// Reads the field, which both branches have set.
		getCalculations(item).addItem(new MathLine(settings.formatTerm(item, volume)));
		endCalculation(item);
	}

	/**
	 * Reads a cell through its getter. The total area and the perimeter come from the inherited
	 * getPivot and getStart.
	 */
	@Override
	public MathNode getCellValue(int cell)
	{
		ConeProperty item = ConeProperty.values()[cell];
		switch (item)
		{
		case Radius:
			return getRadius();
		case Diameter:
			return getDiameter();
		case Height:
			return getHeight();
		case Volume:
			return getVolume();
		case Area:
			return getPivot();
		case AreaBase:
			return getAreaBase();
		case AreaLateral:
			return getAreaLateral();
		case PerimeterBase:
			return getStart();
		case AreaCrossSection:
			return getAreaCrossSection();
		case AngleApex:
			return getAngleApex();
		case AngleCrossSection:
			return getAngleCrossSection();
		case LateralHeight:
			return getLateralHeight();
		}
		return null;
	}

	public MathNode getAngleApex()
	{
		return angleApex;
	}

	public MathNode getAngleCrossSection()
	{
		return angleCrossSection;
	}
}
