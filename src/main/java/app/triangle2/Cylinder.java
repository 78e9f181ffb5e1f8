/*
 * Solves a right circular cylinder: from whichever quantities are entered it derives the others
 * and records formula steps for each result. Each quantity lives in its own field, except total
 * area and base perimeter, which use the inherited outputValue and inputValue; getCellValue and
 * setCell translate SolidQuantity ordinals to those fields. recalculate calls canDerive for every
 * quantity, pass after pass, until a pass derives nothing. Each derive method either builds a
 * CompositeExpression directly or hands the work to a circle solver for the base, a rectangle
 * solver for the axial cross-section (diameter by height), or a rectangle solver for the unrolled
 * side (base perimeter by height). evaluateCell checks a proposed value against bounds implied by
 * the values already known.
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

public class Cylinder extends AbstractFormula
{
	/**
	 * Current value of each quantity; null means not known yet. canDerive only looks at index
	 * lists, but the derive methods and evaluateCell test these fields for null before using them.
	 */
	private MathNode radius;
	private MathNode diameter;
	private MathNode height;
	private MathNode volume;
	private MathNode areaLateral;
	private MathNode areaBase;
	private MathNode areaCrossSection;
	private MathNode diagonalCrossSection;
	private MathNode angleCrossSection;

	public MathNode getAngleCrossSection()
	{
		return angleCrossSection;
	}
	
	public MathNode getAreaBase()
	{
		return areaBase;
	}

	public MathNode getAreaCrossSection()
	{
		return areaCrossSection;
	}

	public MathNode getAreaLateral()
	{
		return areaLateral;
	}

	public MathNode getDiagonalCrossSection()
	{
		return diagonalCrossSection;
	}

	public MathNode getDiameter()
	{
		return diameter;
	}

	public MathNode getHeight()
	{
		return height;
	}

	public MathNode getRadius()
	{
		return radius;
	}

	public MathNode getVolume()
	{
		return volume;
	}

	/**
	 * Helper solvers are built lazily by the reset methods on first use and only cleared after
	 * that, so one instance of each is reused for every derivation of this cylinder.
	 */
	private CircleSolver baseSolver;
	private RectangleSolver crossSectionSolver;
	private RectangleSolver lateralSolver;
	
	/**
	 * Supplies the formula lines, both general and with values substituted, that the derive
	 * methods and getFlaggedList add to the step lists.
	 */
	private CylinderFormulas model;
	
	/**
	 * Starts with a fresh argument table from CylinderFormulas and, through the one-argument
	 * constructor, its default labels.
	 */
	public Cylinder()
	{
		this(CylinderFormulas.createVariables());
	}

	/**
	 * Uses the caller's table with the default CylinderFormulas labels.
	 */
	public Cylinder(ArgumentTable argumentTable)
	{
		this(argumentTable, CylinderFormulas.variableLabels());
	}

	/**
	 * The same table and labels go to both this solver and its CylinderFormulas model, so the
	 * displayed formulas name cells consistently with the cell table.
	 */
	public Cylinder(ArgumentTable argumentTable, LinkedHashMap<Integer, String> labelTable)
	{
		this.cellTable = argumentTable;
		this.names = labelTable;
		this.model = new CylinderFormulas(argumentTable, labelTable);
		// Lets a single entered value start derivations; one radius, for instance, already gives
		// diameter, base area and base perimeter through canDerive.
		this.allowSingleInput = true;
	}

	/**
	 * Maps the base circle's radius, diameter, area and perimeter onto this cylinder's Radius,
	 * Diameter, AreaBase and PerimeterBase arguments, so steps produced by the circle solver use
	 * the cylinder's names.
	 */
	private void resetBaseSolver()
	{
		if (baseSolver == null)
		{
			ArgumentTable argumentTable = CircleFormulas2.createFormulaTable();
			argumentTable.copyToIndex(CircleQuantity2.Radius.ordinal(), cellTable.getArgument(SolidQuantity.Radius.ordinal()));
			argumentTable.copyToIndex(CircleQuantity2.Diameter.ordinal(), cellTable.getArgument(SolidQuantity.Diameter.ordinal()));
			argumentTable.copyToIndex(CircleQuantity2.Area.ordinal(), cellTable.getArgument(SolidQuantity.AreaBase.ordinal()));
			argumentTable.copyToIndex(CircleQuantity2.Perimeter.ordinal(), cellTable.getArgument(SolidQuantity.PerimeterBase.ordinal()));
			baseSolver = new CircleSolver(argumentTable);
		}
		else
		{
			// A solver that already exists only has its cells cleared, so values left over from an
			// earlier derivation cannot leak into the next one.
			baseSolver.clear();
		}
	}
	
	/**
	 * Treats the axial cross-section as a rectangle: side A is the diameter, side B the height,
	 * plus its diagonal, area and angle.
	 */
	private void resetCrossSectionSolver()
	{
		if (crossSectionSolver == null)
		{
			ArgumentTable argumentTable = RectangleTask.buildTable();
			argumentTable.copyToIndex(ParallelogramQuantity.SideA.ordinal(), cellTable.getArgument(SolidQuantity.Diameter.ordinal()));
			argumentTable.copyToIndex(ParallelogramQuantity.SideB.ordinal(), cellTable.getArgument(SolidQuantity.Height.ordinal()));
			argumentTable.copyToIndex(ParallelogramQuantity.Diagonal.ordinal(), cellTable.getArgument(SolidQuantity.DiagonalCrossSection.ordinal()));
			argumentTable.copyToIndex(ParallelogramQuantity.Area.ordinal(), cellTable.getArgument(SolidQuantity.AreaCrossSection.ordinal()));
			argumentTable.copyToIndex(ParallelogramQuantity.Alpha.ordinal(), cellTable.getArgument(SolidQuantity.AngleCrossSection.ordinal()));
			crossSectionSolver = new RectangleSolver(argumentTable);
		}
		else
		{
			// Same reuse rule as the base solver: build once, clear on each later call.
			crossSectionSolver.clear();
		}
	}
	
	/**
	 * Treats the unrolled lateral surface as a rectangle whose side A is the base perimeter, side
	 * B the height, and area the lateral area. It has no diagonal or angle cells.
	 */
	private void resetLateralSolver()
	{
		if (lateralSolver == null)
		{
			ArgumentTable argumentTable = RectangleTask.buildTable();
			argumentTable.copyToIndex(ParallelogramQuantity.SideA.ordinal(), cellTable.getArgument(SolidQuantity.PerimeterBase.ordinal()));
			argumentTable.copyToIndex(ParallelogramQuantity.SideB.ordinal(), cellTable.getArgument(SolidQuantity.Height.ordinal()));
			argumentTable.copyToIndex(ParallelogramQuantity.Area.ordinal(), cellTable.getArgument(SolidQuantity.AreaLateral.ordinal()));
			lateralSolver = new RectangleSolver(argumentTable);
		}
		else
		{
			lateralSolver.clear();
		}
	}

	// Computes the given quantity if the already known ones allow it
	private boolean canDerive(SolidQuantity var, ArrayList list)
	{
		// A quantity already in the list counts as known and is never derived again, so entered
		// values are never overwritten.
		if (list.contains(var.ordinal()))
		{
			return false;
		}

		// Within each case the first rule whose inputs are all in the list wins. The order
		// therefore decides which formula appears in the steps when several routes are possible.
		switch (var)
		{
		// Single base measures are tried first, through the circle solver. After them come r =
		// L/(2πh) from lateral area and height, and then the volume route.
		case Radius:
			if (list.contains(SolidQuantity.Diameter.ordinal()))
			{
				deriveBaseValue(SolidQuantity.Radius, SolidQuantity.Diameter);
				return true;
			}
			if (list.contains(SolidQuantity.AreaBase.ordinal()))
			{
				deriveBaseValue(SolidQuantity.Radius, SolidQuantity.AreaBase);
				return true;
			}

			if (list.contains(SolidQuantity.PerimeterBase.ordinal()))
			{
				deriveBaseValue(SolidQuantity.Radius, SolidQuantity.PerimeterBase);
				return true;
			}

			if (list.contains(SolidQuantity.Height.ordinal())
					&& list.contains(SolidQuantity.AreaLateral.ordinal()))
			{
				deriveFromLateral(SolidQuantity.Radius);
				return true;
			}

			if (list.contains(SolidQuantity.Volume.ordinal()) && list.contains(SolidQuantity.Height.ordinal()))
			{
				deriveFromVolume(SolidQuantity.Radius, SolidQuantity.Height);
				return true;
			}

			break;

		// Apart from doubling the radius, every route to the diameter goes through the
		// cross-section rectangle as side A.
		case Diameter:
			if (list.contains(SolidQuantity.Radius.ordinal()))
			{
				deriveBaseValue(SolidQuantity.Diameter, SolidQuantity.Radius);
				return true;
			}

			if (list.contains(SolidQuantity.Height.ordinal())
					&& list.contains(SolidQuantity.AngleCrossSection.ordinal()))
			{
				deriveCrossSection(SolidQuantity.Diameter, SolidQuantity.Height,
						SolidQuantity.AngleCrossSection);
				return true;
			}

			if (list.contains(SolidQuantity.Height.ordinal())
					&& list.contains(SolidQuantity.DiagonalCrossSection.ordinal()))
			{
				deriveCrossSection(SolidQuantity.Diameter, SolidQuantity.Height,
						SolidQuantity.DiagonalCrossSection);
				return true;
			}

			if (list.contains(SolidQuantity.Height.ordinal())
					&& list.contains(SolidQuantity.AreaCrossSection.ordinal()))
			{
				deriveCrossSection(SolidQuantity.Diameter, SolidQuantity.Height,
						SolidQuantity.AreaCrossSection);
				return true;
			}

			if (list.contains(SolidQuantity.DiagonalCrossSection.ordinal())
					&& list.contains(SolidQuantity.AngleCrossSection.ordinal()))
			{
				deriveCrossSection(SolidQuantity.Diameter, SolidQuantity.DiagonalCrossSection,
						SolidQuantity.AngleCrossSection);
				return true;
			}
			break;

		// Height is tried as the cross-section's side B first, then from lateral area, then from
		// volume, and finally from total area and radius.
		case Height:
			if (list.contains(SolidQuantity.Diameter.ordinal())
					&& list.contains(SolidQuantity.AngleCrossSection.ordinal()))
			{
				deriveCrossSection(SolidQuantity.Height, SolidQuantity.Diameter,
						SolidQuantity.AngleCrossSection);
				return true;
			}

			if (list.contains(SolidQuantity.Diameter.ordinal())
					&& list.contains(SolidQuantity.DiagonalCrossSection.ordinal()))
			{
				deriveCrossSection(SolidQuantity.Height, SolidQuantity.Diameter,
						SolidQuantity.DiagonalCrossSection);
				return true;
			}

			if (list.contains(SolidQuantity.Diameter.ordinal())
					&& list.contains(SolidQuantity.AreaCrossSection.ordinal()))
			{
				deriveCrossSection(SolidQuantity.Height, SolidQuantity.Diameter,
						SolidQuantity.AreaCrossSection);
				return true;
			}

			if (list.contains(SolidQuantity.DiagonalCrossSection.ordinal())
					&& list.contains(SolidQuantity.AngleCrossSection.ordinal()))
			{
				deriveCrossSection(SolidQuantity.Height, SolidQuantity.DiagonalCrossSection,
						SolidQuantity.AngleCrossSection);
				return true;
			}

			if (list.contains(SolidQuantity.Radius.ordinal())
					&& list.contains(SolidQuantity.AreaLateral.ordinal()))
			{
				deriveFromLateral(SolidQuantity.Height);
				return true;
			}

			// Height from base perimeter and lateral area uses the unrolled rectangle: h = L / P.
			if (list.contains(SolidQuantity.PerimeterBase.ordinal())
					&& list.contains(SolidQuantity.AreaLateral.ordinal()))
			{
				deriveLateralValue(SolidQuantity.Height, SolidQuantity.PerimeterBase,
						SolidQuantity.AreaLateral);
				return true;
			}

			if (list.contains(SolidQuantity.Volume.ordinal())
					&& list.contains(SolidQuantity.Radius.ordinal()))
			{
				deriveFromVolume(SolidQuantity.Height, SolidQuantity.Radius);
				return true;
			}

			if (list.contains(SolidQuantity.Volume.ordinal())
					&& list.contains(SolidQuantity.AreaBase.ordinal()))
			{
				deriveFromVolume(SolidQuantity.Height, SolidQuantity.AreaBase);
				return true;
			}

			if (list.contains(SolidQuantity.Radius.ordinal())
					&& list.contains(SolidQuantity.Area.ordinal()))
			{
				deriveHeightFromAreaRadius();
				return true;
			}

			break;

		// Total area comes either from A = 2πr(r + h) or from A = 2B + L.
		case Area:
			if (list.contains(SolidQuantity.Radius.ordinal()) && list.contains(SolidQuantity.Height.ordinal()))
			{
				deriveAreaFromRadiusHeight();
				return true;
			}

			if (list.contains(SolidQuantity.AreaLateral.ordinal())
					&& list.contains(SolidQuantity.AreaBase.ordinal()))
			{
				deriveAreaFromBaseAndLateral();
				return true;
			}
			
			break;

		// The base-area route V = B·h is tried before V = πr²h.
		case Volume:
			if (list.contains(SolidQuantity.AreaBase.ordinal()) && list.contains(SolidQuantity.Height.ordinal()))
			{
				deriveVolume(SolidQuantity.AreaBase);
				return true;
			}

			if (list.contains(SolidQuantity.Radius.ordinal()) && list.contains(SolidQuantity.Height.ordinal()))
			{
				deriveVolume(SolidQuantity.Radius);
				return true;
			}
			break;

		// Lateral area comes from 2πrh, from the unrolled rectangle P·h, or from A − 2B.
		case AreaLateral:
			if (list.contains(SolidQuantity.Radius.ordinal()) && list.contains(SolidQuantity.Height.ordinal()))
			{
				deriveLateralFromRadiusHeight();
				return true;
			}

			if (list.contains(SolidQuantity.PerimeterBase.ordinal())
					&& list.contains(SolidQuantity.Height.ordinal()))
			{
				deriveLateralValue(SolidQuantity.AreaLateral, SolidQuantity.PerimeterBase,
						SolidQuantity.Height);
				return true;
			}

			if (list.contains(SolidQuantity.Area.ordinal())
					&& list.contains(SolidQuantity.AreaBase.ordinal()))
			{
				deriveLateralFromAreaBase();
				return true;
			}

			break;

		// Base area comes from the radius through the circle solver, from V/h, or from (A − L)/2.
		case AreaBase:
			if (list.contains(SolidQuantity.Radius.ordinal()))
			{
				deriveBaseValue(SolidQuantity.AreaBase, SolidQuantity.Radius);
				return true;
			}

			if (list.contains(SolidQuantity.Volume.ordinal()) && list.contains(SolidQuantity.Height.ordinal()))
			{
				deriveFromVolume(SolidQuantity.AreaBase, SolidQuantity.Height);
				return true;
			}

			if (list.contains(SolidQuantity.Area.ordinal())
					&& list.contains(SolidQuantity.AreaLateral.ordinal()))
			{
				deriveAreaBase();
				return true;
			}
			break;

		// The base perimeter can also be read off the unrolled side as L / h.
		case PerimeterBase:
			if (list.contains(SolidQuantity.Radius.ordinal()))
			{
				deriveBaseValue(SolidQuantity.PerimeterBase, SolidQuantity.Radius);
				return true;
			}

			if (list.contains(SolidQuantity.Height.ordinal())
					&& list.contains(SolidQuantity.AreaLateral.ordinal()))
			{
				deriveLateralValue(SolidQuantity.PerimeterBase, SolidQuantity.Height,
						SolidQuantity.AreaLateral);
				return true;
			}

			break;

		// Only diameter and height give the cross-section area, because canDerive has no rule from
		// the diagonal or the angle here.
		case AreaCrossSection:
			if (list.contains(SolidQuantity.Diameter.ordinal()) && list.contains(SolidQuantity.Height.ordinal()))
			{
				deriveCrossSection(SolidQuantity.AreaCrossSection, SolidQuantity.Diameter,
						SolidQuantity.Height);
				return true;
			}
			break;

		// Every rule pair names two of the rectangle's five quantities, and deriveCrossSection
		// lets the rectangle solver find the third.
		case DiagonalCrossSection:
			if (list.contains(SolidQuantity.Diameter.ordinal()) && list.contains(SolidQuantity.Height.ordinal()))
			{
				deriveCrossSection(SolidQuantity.DiagonalCrossSection, SolidQuantity.Diameter,
						SolidQuantity.Height);
				return true;
			}
			
			if (list.contains(SolidQuantity.Diameter.ordinal())
					&& list.contains(SolidQuantity.AngleCrossSection.ordinal()))
			{
				deriveCrossSection(SolidQuantity.DiagonalCrossSection, SolidQuantity.Diameter,
						SolidQuantity.AngleCrossSection);
				return true;
			}

			if (list.contains(SolidQuantity.Height.ordinal())
					&& list.contains(SolidQuantity.AngleCrossSection.ordinal()))
			{
				deriveCrossSection(SolidQuantity.DiagonalCrossSection, SolidQuantity.Height,
						SolidQuantity.AngleCrossSection);
				return true;
			}
			
			if (list.contains(SolidQuantity.Height.ordinal())
					&& list.contains(SolidQuantity.AreaCrossSection.ordinal()))
			{
				deriveCrossSection(SolidQuantity.DiagonalCrossSection, SolidQuantity.Height,
						SolidQuantity.AreaCrossSection);
				return true;
			}

			if (list.contains(SolidQuantity.Diameter.ordinal())
					&& list.contains(SolidQuantity.AreaCrossSection.ordinal()))
			{
				deriveCrossSection(SolidQuantity.DiagonalCrossSection, SolidQuantity.Diameter,
						SolidQuantity.AreaCrossSection);
				return true;
			}

			break;

		// The angle is derived the same way as the diagonal, from any of the listed pairs of
		// cross-section quantities.
		case AngleCrossSection:
			if (list.contains(SolidQuantity.Diameter.ordinal()) && list.contains(SolidQuantity.Height.ordinal()))
			{
				deriveCrossSection(SolidQuantity.AngleCrossSection, SolidQuantity.Diameter,
						SolidQuantity.Height);
				return true;
			}

			if (list.contains(SolidQuantity.Diameter.ordinal())
					&& list.contains(SolidQuantity.DiagonalCrossSection.ordinal()))
			{
				deriveCrossSection(SolidQuantity.AngleCrossSection, SolidQuantity.Diameter,
						SolidQuantity.DiagonalCrossSection);
				return true;
			}
			
			if (list.contains(SolidQuantity.Height.ordinal())
					&& list.contains(SolidQuantity.DiagonalCrossSection.ordinal()))
			{
				deriveCrossSection(SolidQuantity.AngleCrossSection, SolidQuantity.Height,
						SolidQuantity.DiagonalCrossSection);
				return true;
			}
			
			if (list.contains(SolidQuantity.Height.ordinal())
					&& list.contains(SolidQuantity.AreaCrossSection.ordinal()))
			{
				deriveCrossSection(SolidQuantity.AngleCrossSection, SolidQuantity.Height,
						SolidQuantity.AreaCrossSection);
				return true;
			}

			if (list.contains(SolidQuantity.Diameter.ordinal())
					&& list.contains(SolidQuantity.AreaCrossSection.ordinal()))
			{
				deriveCrossSection(SolidQuantity.AngleCrossSection, SolidQuantity.Diameter,
						SolidQuantity.AreaCrossSection);
				return true;
			}

			break;
		}

		// Reached when no rule's inputs are all known; recalculate treats this as nothing derived
		// for this quantity in the current pass.
		return false;
	}

	// Maps a cylinder quantity by its raw ordinal to the matching axial cross-section quantity
	private ParallelogramQuantity toCrossSectionVar(SolidQuantity quantity)
	{
		// The case labels are raw SolidQuantity ordinals, so they must stay in step with that
		// enum's declaration order. Any ordinal not listed maps to null.
		switch (quantity.ordinal())
		{
		case 2:
			return ParallelogramQuantity.SideA;
		case 1:
			return ParallelogramQuantity.SideB;
		default:
			switch (quantity.ordinal())
			{
				case 8:
					return ParallelogramQuantity.Area;
				case 9:
					return ParallelogramQuantity.Diagonal;
				case 10:
					return ParallelogramQuantity.Alpha;
				default:
					return null;
			}
		}
	}

	/**
	 * Only height, lateral area and base perimeter have a place on the unrolled rectangle; every
	 * other quantity maps to null.
	 */
	private ParallelogramQuantity toLateralVar(SolidQuantity quantity)
	{
		switch (quantity)
		{
			case Height:
				return ParallelogramQuantity.SideB;
			case AreaLateral:
				return ParallelogramQuantity.Area;
			case PerimeterBase:
				return ParallelogramQuantity.SideA;
			default:
				return null;
		}
	}

	/**
	 * Entry point for a value typed into a cell. If validation reports errors, those diagnostics
	 * are returned and nothing is stored. Otherwise the value goes through the matching setter and
	 * the method returns null.
	 */
	@Override
	public Diagnostics evaluate(int variable, MathNode number)
	{
		// An index outside the enum's range throws ArrayIndexOutOfBoundsException here, before
		// anything is changed.
		SolidQuantity quantity = SolidQuantity.values()[variable];
		refreshCell(variable);
		Diagnostics diagnostics = processCell(variable, number);
		if (diagnostics.hasErrors())
		{
			return diagnostics;
		}

		switch (quantity)
		{
		case Radius:
			setRadius(number);
			break;
		case Diameter:
			setDiameter(number);
			break;
		case Height:
			setHeight(number);
			break;
		// Total area and base perimeter go through the inherited setCenter and setOrigin
		// overrides, because they are stored in outputValue and inputValue.
		case Area:
			setCenter(number);
			break;
		case Volume:
			setVolume(number);
			break;
		case AreaLateral:
			setAreaLateral(number);
			break;
		case AreaBase:
			setAreaBase(number);
			break;
		case PerimeterBase:
			setOrigin(number);
			break;
		case AreaCrossSection:
			setAreaCrossSection(number);
			break;
		case DiagonalCrossSection:
			setDiagonalCrossSection(number);
			break;
		case AngleCrossSection:
			setAngleCrossSection(number);
			break;
		}

		return null;
	}

	/**
	 * Reads the field for an ordinal. The derive methods use it to fetch known values generically
	 * by SolidQuantity.
	 */
	@Override
	public MathNode getCellValue(int index)
	{
		SolidQuantity quantity = SolidQuantity.values()[index];
		switch (quantity)
		{
		case Radius:
			return getRadius();
		case Diameter:
			return getDiameter();
		case Height:
			return getHeight();
		case Area:
			return getCenter();
		case Volume:
			return getVolume();
		case AreaLateral:
			return getAreaLateral();
		case AreaBase:
			return getAreaBase();
		case PerimeterBase:
			return getOrigin();
		case AreaCrossSection:
			return getAreaCrossSection();
		case DiagonalCrossSection:
			return getDiagonalCrossSection();
		case AngleCrossSection:
			return getAngleCrossSection();
		}
		return null;
	}

	/**
	 * Writes a field directly, without updateValue or an editable flag. The derive methods use it
	 * for results computed by the helper solvers.
	 */
	@Override
	public void setCell(int variable, MathNode number)
	{
		SolidQuantity quantity = SolidQuantity.values()[variable];
		switch (quantity)
		{
		case Radius:
			radius = number;
			break;
		case Diameter:
			diameter = number;
			break;
		case Height:
			height = number;
			break;
		case Area:
			outputValue = number;
			break;
		case Volume:
			volume = number;
			break;
		case AreaLateral:
			areaLateral = number;
			break;
		case AreaBase:
			areaBase = number;
			break;
		case PerimeterBase:
			inputValue = number;
			break;
		case AreaCrossSection:
			areaCrossSection = number;
			break;
		case DiagonalCrossSection:
			diagonalCrossSection = number;
			break;
		case AngleCrossSection:
			angleCrossSection = number;
			break;
		}
	}

	/**
	 * Every setter keeps the previous node and passes both old and new to updateValue, which
	 * receives the change together with its index.
	 */
	public void setAngleCrossSection(MathNode number)
	{
		MathNode mathNode = angleCrossSection;
		angleCrossSection = number;
		if (angleCrossSection != null)
		{
			// This is the only setter that marks its new node editable; a null argument simply
			// clears the angle.
			angleCrossSection.setEditable(true);
		}
		updateValue(SolidQuantity.AngleCrossSection.ordinal(), angleCrossSection, mathNode);
	}

	public void setAreaBase(MathNode number)
	{
		MathNode mathNode = areaBase;
		areaBase = number;
		updateValue(SolidQuantity.AreaBase.ordinal(), areaBase, mathNode);
	}

	public void setAreaCrossSection(MathNode number)
	{
		MathNode mathNode = areaCrossSection;
		areaCrossSection = number;
		updateValue(SolidQuantity.AreaCrossSection.ordinal(), areaCrossSection, mathNode);
	}

	public void setAreaLateral(MathNode number)
	{
		MathNode mathNode = areaLateral;
		areaLateral = number;
		updateValue(SolidQuantity.AreaLateral.ordinal(), areaLateral, mathNode);
	}

	public void setDiagonalCrossSection(MathNode number)
	{
		MathNode mathNode = diagonalCrossSection;
		diagonalCrossSection = number;
		updateValue(SolidQuantity.DiagonalCrossSection.ordinal(), diagonalCrossSection, mathNode);
	}

	public void setDiameter(MathNode number)
	{
		MathNode mathNode = diameter;
		diameter = number;
		updateValue(SolidQuantity.Diameter.ordinal(), diameter, mathNode);
	}

	public void setHeight(MathNode number)
	{
		MathNode mathNode = height;
		height = number;
		updateValue(SolidQuantity.Height.ordinal(), height, mathNode);
	}

	/**
	 * The base perimeter is held in the inherited inputValue, so the old node is taken from there
	 * before the super call replaces it.
	 */
	@Override
	public void setOrigin(MathNode number)
	{
		MathNode mathNode = inputValue;
		super.setOrigin(number);
		updateValue(SolidQuantity.PerimeterBase.ordinal(), inputValue, mathNode);
	}
	
	/**
	 * Total area is held in the inherited outputValue; the same old-and-new pattern applies.
	 */
	@Override
	public void setCenter(MathNode number)
	{
		MathNode mathNode = outputValue;
		super.setCenter(number);
		updateValue(SolidQuantity.Area.ordinal(), outputValue, mathNode);
	}
	
	public void setRadius(MathNode number)
	{
		MathNode mathNode = radius;
		radius = number;
		updateValue(SolidQuantity.Radius.ordinal(), radius, mathNode);
	}

	public void setVolume(MathNode number)
	{
		MathNode mathNode = volume;
		volume = number;
		updateValue(SolidQuantity.Volume.ordinal(), volume, mathNode);
	}

	/**
	 * Fixed-point loop. Example with r = 3 and h = 5 entered: pass one gives diameter 6, area
	 * 2π·3·8 = 48π, volume π·9·5 = 45π, lateral area 30π, and base area and perimeter from the
	 * circle solver. The cross-section quantities wait because the diameter reaches the list only
	 * at the end of the pass. Pass two gives the cross-section area, diagonal and angle. Pass
	 * three derives nothing and stops.
	 */
	@Override
	protected void recalculate()
	{
		onInit();
		// Works on clones, so growing the local list never changes inputIds or outputIds.
		ArrayList list = (ArrayList)inputIds.clone();
		list.addAll((ArrayList)outputIds.clone());

		do {
			boolean isEvaluated = false;

			// Quantities are tried in a fixed order each pass. A value derived earlier in a pass
			// is usable by later rules only from the next pass, because the list is refreshed once
			// per pass.
			if (this.canDerive(SolidQuantity.Radius, list))
			{
				isEvaluated = true;
				markOutput(SolidQuantity.Radius.ordinal());
			}

			if (this.canDerive(SolidQuantity.Diameter, list))
			{
				isEvaluated = true;
				markOutput(SolidQuantity.Diameter.ordinal());
			}

			if (this.canDerive(SolidQuantity.Height, list))
			{
				isEvaluated = true;
				markOutput(SolidQuantity.Height.ordinal());
			}
			
			if (this.canDerive(SolidQuantity.Area, list))
			{
				isEvaluated = true;
				markOutput(SolidQuantity.Area.ordinal());
			}

			if (this.canDerive(SolidQuantity.Volume, list))
			{
				isEvaluated = true;
				markOutput(SolidQuantity.Volume.ordinal());
			}

			if (this.canDerive(SolidQuantity.AreaLateral, list))
			{
				isEvaluated = true;
				markOutput(SolidQuantity.AreaLateral.ordinal());
			}

			if (this.canDerive(SolidQuantity.AreaBase, list))
			{
				isEvaluated = true;
				markOutput(SolidQuantity.AreaBase.ordinal());
			}

			if (this.canDerive(SolidQuantity.PerimeterBase, list))
			{
				isEvaluated = true;
				markOutput(SolidQuantity.PerimeterBase.ordinal());
			}

			if (this.canDerive(SolidQuantity.AreaCrossSection, list))
			{
				isEvaluated = true;
				markOutput(SolidQuantity.AreaCrossSection.ordinal());
			}

			if (this.canDerive(SolidQuantity.DiagonalCrossSection, list))
			{
				isEvaluated = true;
				markOutput(SolidQuantity.DiagonalCrossSection.ordinal());
			}

			if (this.canDerive(SolidQuantity.AngleCrossSection, list))
			{
				isEvaluated = true;
				markOutput(SolidQuantity.AngleCrossSection.ordinal());
			}
			
			// The list picks up what this pass marked through outputIds. Duplicates are harmless
			// because the list is only queried with contains.
			list.addAll((ArrayList)outputIds.clone());
			// Stops as soon as a whole pass derives nothing, so each further pass needs at least
			// one new quantity.
			if (!isEvaluated)
			{
				break;
			}
		}
		while (true);
		
	}
	
	/**
	 * Builds a Range around the proposed value and narrows its bounds from the other known values,
	 * then lets validateRange turn the bounds into diagnostics. A null node gives empty
	 * diagnostics.
	 */
	@Override
	protected Diagnostics evaluateCell(int k, MathNode mathNode)
    {
		SolidQuantity var = SolidQuantity.values()[k];
        Diagnostics diagnostics = new Diagnostics(k, cellTable.getName(k));
        if (mathNode != null)
        {
            Range range = new Range(mathNode.getValue());
            // NaN and infinite values skip all bound checks and get a single error.
            if (!Double.isNaN(range.getValue()) && !Double.isInfinite(range.getValue()))
            {
            	// Zero or negative values get a lower bound of 0 with the lower flag set, which
            	// validateRange then receives.
            	if (range.getValue() <= 0.0D)
                {
                	range.setLowerBound(0.0D);
                	range.setLowerSet(true);
                }
           	
			switch (var)
			{
			case Radius:
					// If any cross-section value is known, the radius is checked as half of the
					// rectangle's side A using a temporary solver. That solver holds only the
					// known cells, so it leaves the reused crossSectionSolver untouched.
					if (height != null || areaCrossSection != null || diagonalCrossSection != null || angleCrossSection != null)
				{
						RectangleSolver solver = new RectangleSolver();
						solver.setCell(ParallelogramQuantity.SideB.ordinal(), height);
						solver.setCell(ParallelogramQuantity.Diagonal.ordinal(), diagonalCrossSection);
						solver.setCell(ParallelogramQuantity.Area.ordinal(), areaCrossSection);
						solver.setCell(ParallelogramQuantity.Alpha.ordinal(), angleCrossSection);
						
						// The range's value is set to 2r only while applyConstraints runs and is
						// then restored, so the rectangle checks a diameter and the range keeps
						// describing the radius.
						MathNode mathNode2 = CompositeExpression.multiply(mathNode, new FractionExpression(2L));
					range.setValue(mathNode2.getValue());
						solver.applyConstraints(ParallelogramQuantity.SideA.ordinal(), mathNode2, range);
					range.setValue(mathNode.getValue());

					// Diameter bounds are halved back to radius bounds. The upper bound is halved
					// only when finite and the lower bound only when positive, so an unlimited or
					// zero bound stays as it is. Example: diameter at most 10 gives radius at most
					// 5.
					if (range.getUpperBound()<Double.MAX_VALUE)
					{
							range.setUpperBound(range.getUpperBound() / 2.0D);
					}
					
					if (range.getLowerBound()>0)
					{
							range.setLowerBound(range.getLowerBound()/2.0D);
					}
				}

					if (outputValue != null)
					{
					// Since A = 2πr(r + h) ≥ 2πr², r cannot exceed √(A/(2π)). Example: A = 50π
					// gives a bound of 5. The bound is set only when the value reaches it and no
					// tighter upper bound is already in place.
					double maxRadius = MathUtils.pow(outputValue.getValue() / (2.0D * Math.PI), 0.5D);
					if (range.getValue()>=maxRadius && range.getUpperBound()>=maxRadius)
					{
						range.setUpperBound(maxRadius);
						range.setUpperSet(true);
					}
				}
				break;

			case Diameter:
					// The diameter is side A of the cross-section rectangle directly, so its
					// bounds need no conversion.
					if (height != null || areaCrossSection != null || diagonalCrossSection != null || angleCrossSection != null)
				{
					RectangleSolver solver = new RectangleSolver();
						solver.setCell(ParallelogramQuantity.SideB.ordinal(), height);
						solver.setCell(ParallelogramQuantity.Diagonal.ordinal(), diagonalCrossSection);
						solver.setCell(ParallelogramQuantity.Area.ordinal(), areaCrossSection);
						solver.setCell(ParallelogramQuantity.Alpha.ordinal(), angleCrossSection);
						solver.applyConstraints(ParallelogramQuantity.SideA.ordinal(), mathNode, range);
				}
				break;
				
			case Height:
					if (diameter != null || areaCrossSection != null || diagonalCrossSection != null || angleCrossSection != null)
				{
						RectangleSolver solver = new RectangleSolver();
						solver.setCell(ParallelogramQuantity.SideA.ordinal(), diameter);
						solver.setCell(ParallelogramQuantity.Diagonal.ordinal(), diagonalCrossSection);
						solver.setCell(ParallelogramQuantity.Area.ordinal(), areaCrossSection);
						solver.setCell(ParallelogramQuantity.Alpha.ordinal(), angleCrossSection);
						solver.applyConstraints(ParallelogramQuantity.SideB.ordinal(), mathNode, range);
				}
				break;

			// Since A = 2B + L, the total area is at least twice the base area, at least the
			// lateral area, and at least π times the cross-section area, because π·2rh equals the
			// lateral area. Example: cross-section area 10 gives a total of at least 10π.
			case Area:
					if (areaBase != null)
				{
						// Each lower bound is applied only when the value is at or below it and no
						// higher lower bound is already set.
						double minArea = areaBase.getValue()*2;
						if (range.getValue()<=minArea && range.getLowerBound()<=minArea)
					{
							range.setLowerBound(minArea);
						range.setLowerSet(true);
					}
				}

					if (areaLateral != null)
				{
						double minArea = areaLateral.getValue();
						if (range.getValue()<=minArea && range.getLowerBound()<=minArea)
					{
							range.setLowerBound(minArea);
						range.setLowerSet(true);
					}
				}
	
					if (areaCrossSection != null)
				{
						double minArea = areaCrossSection.getValue()*Math.PI;
						if (range.getValue()<=minArea && range.getLowerBound()<=minArea)
					{
							range.setLowerBound(minArea);
						range.setLowerSet(true);
					}
				}
				break;

			case Volume:
				break;

			// The lateral area is part of the total area, so the total caps it.
			case AreaLateral:
					if (outputValue != null)
				{
						double maxAreaLateral = outputValue.getValue();
						if (range.getValue()>=maxAreaLateral && range.getUpperBound()>=maxAreaLateral)
					{
							range.setUpperBound(maxAreaLateral);
						range.setUpperSet(true);
					}
				}

				break;

			// Base area is checked through the diameter: a temporary circle solver turns the area
			// into a radius and then a diameter, which the cross-section rectangle constrains.
			case AreaBase:
					if (height != null || areaCrossSection != null || diagonalCrossSection != null || angleCrossSection != null)
				{
					RectangleSolver solver1 = new RectangleSolver();
						solver1.setCell(ParallelogramQuantity.SideB.ordinal(), height);
						solver1.setCell(ParallelogramQuantity.Diagonal.ordinal(), diagonalCrossSection);
						solver1.setCell(ParallelogramQuantity.Area.ordinal(), areaCrossSection);
						solver1.setCell(ParallelogramQuantity.Alpha.ordinal(), angleCrossSection);
					CircleSolver solver2 = new CircleSolver();
						solver2.setCell(CircleQuantity2.Area.ordinal(), mathNode);
					solver2.radiusFromArea();
					solver2.diameterFromRadius();
					MathNode mathNode2 = solver2.getCellValue(CircleQuantity2.Diameter.ordinal());
					range.setValue(mathNode2.getValue());
					solver1.applyConstraints(ParallelogramQuantity.SideA.ordinal(), mathNode2, range);
					range.setValue(mathNode.getValue());

					// Diameter bounds d become area bounds π(d/2)². Example: diameter at most 4
					// gives base area at most 4π.
					if (range.getUpperBound()<Double.MAX_VALUE)
					{
						double a2 = range.getUpperBound()/2.0D;
						range.setUpperBound(MathUtils.pow(a2, 2.0D) * Math.PI);
					}
					
					if (range.getLowerBound()>0)
					{
						double a2 = range.getLowerBound() / 2.0D;
						range.setLowerBound(MathUtils.pow(a2, 2.0D) * Math.PI);
					}
				}

					if (outputValue != null)
					{
					// Two bases fit inside the total area, so B ≤ A/2.
					double maxAreaBase = outputValue.getValue() / 2.0D;
					if (range.getValue()>=maxAreaBase && range.getUpperBound()>=maxAreaBase)
					{
						range.setUpperBound(maxAreaBase);
						range.setUpperSet(true);
					}
				}
				
				break;

			// Works like base area, but converts through the perimeter, and the diameter bounds
			// map back by multiplying by π.
			case PerimeterBase:
					if (height != null || areaCrossSection != null || diagonalCrossSection != null || angleCrossSection != null)
				{
					RectangleSolver solver1 = new RectangleSolver();
						solver1.setCell(ParallelogramQuantity.SideB.ordinal(), height);
						solver1.setCell(ParallelogramQuantity.Diagonal.ordinal(), diagonalCrossSection);
						solver1.setCell(ParallelogramQuantity.Area.ordinal(), areaCrossSection);
						solver1.setCell(ParallelogramQuantity.Alpha.ordinal(), angleCrossSection);
					CircleSolver solver2 = new CircleSolver();
						solver2.setCell(CircleQuantity2.Perimeter.ordinal(), mathNode);
					solver2.radiusFromPerimeter();
					solver2.diameterFromRadius();
					MathNode mathNode2 = solver2.getCellValue(CircleQuantity2.Diameter.ordinal());
					range.setValue(mathNode2.getValue());
					solver1.applyConstraints(ParallelogramQuantity.SideA.ordinal(), mathNode2, range);
					range.setValue(mathNode.getValue());

					if (range.getUpperBound()<Double.MAX_VALUE)
					{
						range.setUpperBound(range.getUpperBound()*Math.PI);
					}
					
					if (range.getLowerBound()>0)
					{
						range.setLowerBound(range.getLowerBound()*Math.PI);
					}
				}
				
				break;

			case AreaCrossSection:
					if (outputValue != null)
					{
					// Since π times the cross-section area equals the lateral area, which is at
					// most A, the cross-section area is at most A/π.
					double maxAreaCrossSection = outputValue.getValue() / Math.PI;
					if (range.getValue()>=maxAreaCrossSection && range.getUpperBound()>=maxAreaCrossSection)
					{
						range.setUpperBound(maxAreaCrossSection);
						range.setUpperSet(true);
					}
				}
				
					// Unlike the radius checks, the cross-section area is constrained as the
					// rectangle's own Area cell, so no conversion of bounds is needed.
					if (height != null || diameter != null || diagonalCrossSection != null || angleCrossSection != null)
				{
						RectangleSolver solver = new RectangleSolver();
						solver.setCell(ParallelogramQuantity.SideA.ordinal(), diameter);
						solver.setCell(ParallelogramQuantity.SideB.ordinal(), height);
						solver.setCell(ParallelogramQuantity.Diagonal.ordinal(), diagonalCrossSection);
						solver.setCell(ParallelogramQuantity.Alpha.ordinal(), angleCrossSection);
						solver.applyConstraints(ParallelogramQuantity.Area.ordinal(), mathNode, range);
				}
				break;

			case DiagonalCrossSection:
					if (height != null || areaCrossSection != null || diameter != null || angleCrossSection != null)
				{
						RectangleSolver solver = new RectangleSolver();
						solver.setCell(ParallelogramQuantity.SideA.ordinal(), diameter);
						solver.setCell(ParallelogramQuantity.SideB.ordinal(), height);
						solver.setCell(ParallelogramQuantity.Area.ordinal(), areaCrossSection);
						solver.setCell(ParallelogramQuantity.Alpha.ordinal(), angleCrossSection);
						solver.applyConstraints(ParallelogramQuantity.Diagonal.ordinal(), mathNode, range);
				}
				break;

			case AngleCrossSection:
					// The rectangle's angle is capped at 90 whatever else is known; the other
					// cross-section values can narrow it further.
					if (range.getValue()>=90D && range.getUpperBound()>=90D)
					{
						range.setUpperBound(90D);
						range.setUpperSet(true);
					}
					
					if (height != null || areaCrossSection != null || diagonalCrossSection != null || diameter != null)
				{
						RectangleSolver solver = new RectangleSolver();
						solver.setCell(ParallelogramQuantity.SideA.ordinal(), diameter);
						solver.setCell(ParallelogramQuantity.SideB.ordinal(), height);
						solver.setCell(ParallelogramQuantity.Diagonal.ordinal(), diagonalCrossSection);
						solver.setCell(ParallelogramQuantity.Area.ordinal(), areaCrossSection);
						solver.applyConstraints(ParallelogramQuantity.Alpha.ordinal(), mathNode, range);
				}
				break;
			}
					
				// All cases meet here, so the non-negativity bound and any narrowed bounds are
				// checked together.
				validateRange(diagnostics, range.getLowerBound(), range.isLowerSet(), range.getUpperBound(),
						range.isUpperSet());
            }
            else
            {
            	diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawna wartość")));
            }
        }
        
        return diagnostics;
    }

	/**
	 * Clears only the fields this class declares before delegating; the inherited total-area and
	 * perimeter fields are left to the superclass.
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
		diagonalCrossSection = null;
		angleCrossSection = null;
		super.clear();
	}

	/**
	 * Builds the formula reference: five titled groups covering volume, total area, base area,
	 * lateral area and supplementary formulas.
	 */
	@Override
	public ArrayList getFlaggedList()
	{
		ArrayList arrayList = new ArrayList();

		LineList lineList = new LineList();
		lineList.setTitle(Messages.translate("Objętość"));
		lineList.append(new MathLine(model.volumeFromBaseHeight()));
		lineList.append(new MathLine(model.cylinderVolumeFormula()));
		arrayList.add(lineList);

		LineList lineList2 = new LineList();
		lineList2.setTitle(Messages.translate("Pole powierzchni"));
		lineList2.append(new MathLine(model.totalAreaFormula()));
		lineList2.append(new MathLine(model.areaFromRadiusHeight()));
		arrayList.add(lineList2);

		LineList lineList3 = new LineList();
		lineList3.setTitle(Messages.translate("Pole podstawy"));
		// resetBaseSolver also clears an existing base solver as a side effect, so calling this
		// wipes any values the solver held.
		resetBaseSolver();
		lineList3.append(new MathLine(resolveDependencies(baseSolver.getStyles().getThird(), baseSolver.getCellTable())));
		arrayList.add(lineList3);

		LineList lineList4 = new LineList();
		lineList4.setTitle(Messages.translate("Pole powierzchni bocznej"));
		lineList4.append(new MathLine(model.lateralAreaFromRadiusHeight(),1));
		lineList4.append(new MathLine(model.solveFor(SolidQuantity.Radius.ordinal())));
		lineList4.append(new MathLine(model.solveFor(SolidQuantity.Height.ordinal())));
		arrayList.add(lineList4);

		LineList lineList5 = new LineList();
		lineList5.setTitle(Messages.translate("Wzory uzupełniające"));
		lineList5.append(new MathLine(model.radiusFromVolume()));
		lineList5.append(new MathLine(model.heightFromVolume()));
		lineList5.append(new MathLine(model.heightFromArea()));
		arrayList.add(lineList5);
		
		return arrayList;
	}

	/**
	 * Nulls only quantities listed in outputIds, so computed values are dropped and entered values
	 * kept; recalculate can then derive them again.
	 */
	@Override
	public void resetSheets()
	{
		Iterator iterator = outputIds.iterator();
		while (iterator.hasNext())
		{
			int k = (Integer)iterator.next();
			SolidQuantity var = SolidQuantity.values()[k];
			switch (var)
			{
			
			case Radius:
				radius = null;
				break;

			case Diameter:
				diameter = null;
				break;

			case Height:
				height = null;
				break;

			case Area:
				outputValue = null;
				break;

			case Volume:
				volume = null;
				break;

			case AreaLateral:
				areaLateral = null;
				break;

			case AreaBase:
				areaBase = null;
				break;

			case PerimeterBase:
				inputValue = null;
				break;

			case AreaCrossSection:
				areaCrossSection = null;
				break;

			case DiagonalCrossSection:
				diagonalCrossSection = null;
				break;

			case AngleCrossSection:
				angleCrossSection = null;
				break;
			}
		}
		super.resetSheets();
	}

	@Override
	public String getTitle()
	{
		return Messages.translate("Walec");
	}

	/**
	 * B = (A − L)/2. Example: A = 48π and L = 30π give B = 9π. Like the other derive methods, it
	 * adds the general formula, the inputs, the substituted formula and the result, in that order,
	 * between beginCalculation and endCalculation.
	 */
	public void deriveAreaBase()
	{
		if (this.outputValue != null && areaLateral != null)
		{
			int index = SolidQuantity.AreaBase.ordinal();
			beginCalculation(index);
			getCalculations(index).addItem(new MathLine(model.baseAreaFormula()));
			calculateInputs(index,
					new int[]
					{SolidQuantity.Area.ordinal(),SolidQuantity.AreaLateral.ordinal()});

			getCalculations(index).addItem(new MathLine(model.baseAreaFormula(outputValue, areaLateral)));

			// The subtraction is written as adding L times −1 and the halving as multiplying by
			// 1/2, so the result stays a symbolic expression rather than a double.
			MathNode baseArea = CompositeExpression.add(outputValue,
					CompositeExpression.multiply(areaLateral, new FractionExpression(-1L)));
			areaBase = CompositeExpression.multiply(baseArea, new FractionExpression(1L, 2L));
			getCalculations(index).addItem(new MathLine(model.formatTerm(index, areaBase)));
			endCalculation(index);
		}

	}

	/**
	 * A = 2B + L. Example: B = 9π and L = 30π give 48π.
	 */
	public void deriveAreaFromBaseAndLateral()
	{
		if (areaBase != null && areaLateral != null)
		{
			int index = SolidQuantity.Area.ordinal();
			beginCalculation(index);
			getCalculations(index).addItem(new MathLine(model.totalAreaFormula()));
			calculateInputs(index,
					new int[]
					{SolidQuantity.AreaBase.ordinal(), SolidQuantity.AreaLateral.ordinal()});

			getCalculations(index).addItem(new MathLine(model.totalAreaFormula(areaBase, areaLateral)));

			MathNode expression = CompositeExpression.add(
					CompositeExpression.multiply(areaBase, new FractionExpression(2L)), areaLateral);

			outputValue = expression;
			getCalculations(index).addItem(new MathLine(model.formatTerm(index, outputValue)));
			endCalculation(index);
		}

	}

	/**
	 * A = 2πr(r + h). Example: r = 3 and h = 5 give 2π·3·8 = 48π.
	 */
	public void deriveAreaFromRadiusHeight()
	{
		if (radius != null && height != null)
		{
			int index = SolidQuantity.Area.ordinal();
			beginCalculation(index);
			getCalculations(index).addItem(new MathLine(model.areaFromRadiusHeight()));
			calculateInputs(index,
					new int[]
					{SolidQuantity.Radius.ordinal(), SolidQuantity.Height.ordinal()});

			getCalculations(index).addItem(new MathLine(model.areaFromRadiusHeight(radius, height)));

			MathNode expression = CompositeExpression.multiply(
					CompositeExpression.multiply(CompositeExpression.multiply(radius, new FractionExpression(2L)), new PiTerm()),
					CompositeExpression.add(radius, height));

			outputValue = expression;
			getCalculations(index).addItem(new MathLine(model.formatTerm(index, outputValue)));
			endCalculation(index);
		}

	}

	/**
	 * Solves L = 2πrh for whichever of radius or height is the target, with the other one as the
	 * known value.
	 */
	public void deriveFromLateral(SolidQuantity target)
	{
		// Any target other than Radius is treated as Height, so the known value is the radius.
		// Example: L = 30π and h = 5 give r = 30π/(10π) = 3.
		SolidQuantity known = target == SolidQuantity.Radius ? SolidQuantity.Height : SolidQuantity.Radius;
		MathNode mathNode = getCellValue(known.ordinal());
		if (mathNode != null && areaLateral != null)
		{
			int index = target.ordinal();
			beginCalculation(index);
			getCalculations(index).addItem(new MathLine(model.solveFor(index)));
			calculateInputs(index,
					new int[]
					{SolidQuantity.AreaLateral.ordinal(), known.ordinal()});

			getCalculations(index).addItem(
					new MathLine(model.solveFor(index, areaLateral, mathNode)));

			// The lateral area is cloned before it becomes the dividend, so the stored
			// lateral-area node is not tied into the new expression.
			CompositeExpression mathExpression = new CompositeExpression(areaLateral.clone(),
					CompositeExpression.Operator.Division);

			MathNode expression = CompositeExpression.multiply(
					CompositeExpression.multiply(mathNode, new PiTerm()), new FractionExpression(2L));

			mathExpression.addOperand(expression);
			mathExpression.reset();
			// Stored through setCell, so the result lands in the field that matches the target's
			// ordinal.
			setCell(index, mathExpression);
			getCalculations(index).addItem(new MathLine(model.formatTerm(index, mathExpression)));
			endCalculation(index);
		}

	}

	/**
	 * Here base is the quantity being computed and derived the known one. Both are mapped onto the
	 * base circle, the circle solver is evaluated, and its formula sheet, calculation list and
	 * value are copied into this cylinder's record.
	 */
	public void deriveBaseValue(SolidQuantity base, SolidQuantity derived)
	{
		MathNode mathNode = getCellValue(derived.ordinal());
		if (mathNode != null)
		{
			resetBaseSolver();
			if (baseSolver != null)
			{
				int index = base.ordinal();
				// The fallback for both mappings is Radius, so any quantity other than base area,
				// perimeter or diameter is treated as the radius.
				CircleQuantity2 circleVar2 = null;
				if (derived == SolidQuantity.AreaBase)
				{
					circleVar2 = CircleQuantity2.Area;
				}
				else
					if (derived == SolidQuantity.PerimeterBase)
				{
					circleVar2 = CircleQuantity2.Perimeter;
				}
				else
						if (derived == SolidQuantity.Diameter)
				{
					circleVar2 = CircleQuantity2.Diameter;
				}
				else
							circleVar2 = CircleQuantity2.Radius;

				CircleQuantity2 circleVar22 = null;
				if (base == SolidQuantity.AreaBase)
				{
					circleVar22 = CircleQuantity2.Area;
				}
				else
					if (base == SolidQuantity.PerimeterBase)
				{
					circleVar22 = CircleQuantity2.Perimeter;
				}
				else
						if (base == SolidQuantity.Diameter)
				{
					circleVar22 = CircleQuantity2.Diameter;
				}
				else
							circleVar22 = CircleQuantity2.Radius;
							
				// The target is set before evaluate so the circle solver works toward the wanted
				// quantity.
				baseSolver.setTarget(circleVar22);
				baseSolver.evaluate(circleVar2.ordinal(), mathNode);
				MathNode mathNode2 = baseSolver.getCellValue(circleVar22.ordinal());
				// If the circle solver produced nothing, no calculation is begun and the field
				// stays null.
				if (mathNode2 != null)
				{
					beginCalculation(index);
					// The lists are expanded before the formula sheet and calculations are copied,
					// so the circle solver's steps are complete when appended.
					baseSolver.expandLists(circleVar22.ordinal());
					appendPart(index, baseSolver.getFormulaSheet(circleVar22.ordinal()));
					calculateInputs(index, new int[]
					{derived.ordinal()});
					setCell(index, baseSolver.getCellValue(circleVar22.ordinal()));
					appendList(index, baseSolver.getCalculations(circleVar22.ordinal()), 0);
					endCalculation(index);
				}
			}
		}

	}

	/**
	 * Both known values are mapped onto the cross-section rectangle and entered into
	 * crossSectionSolver. The target is then read back together with the solver's steps.
	 */
	public void deriveCrossSection(SolidQuantity target, SolidQuantity firstKnown, SolidQuantity secondKnown)
	{
		MathNode mathNode = getCellValue(firstKnown.ordinal());
		MathNode mathNode2 = getCellValue(secondKnown.ordinal());
		if (mathNode != null && mathNode2 != null)
		{
			resetCrossSectionSolver();
			if (crossSectionSolver != null)
			{
				int index = target.ordinal();
				// All three mappings have to produce a rectangle quantity, because the ordinal of
				// each is used right away.
				ParallelogramQuantity rectVar1 = toCrossSectionVar(firstKnown);
				ParallelogramQuantity rectVar2 = toCrossSectionVar(secondKnown);
				ParallelogramQuantity rectVar3 = toCrossSectionVar(target);
				// The first known value is entered with automatic recalculation off and the second
				// with it on. The target is read only after both are in place.
				crossSectionSolver.setAutoRecalc(false);
				crossSectionSolver.evaluate(rectVar1.ordinal(), mathNode);
				crossSectionSolver.setAutoRecalc(true);
				crossSectionSolver.evaluate(rectVar2.ordinal(), mathNode2);
				MathNode mathNode3 = crossSectionSolver.getCellValue(rectVar3.ordinal());
				if (mathNode3 != null)
				{
					beginCalculation(index);
					crossSectionSolver.expandLists(rectVar3.ordinal());
					appendPart(index, crossSectionSolver.getFormulaSheet(rectVar3.ordinal()));
					calculateInputs(index, new int[]
					{firstKnown.ordinal(), secondKnown.ordinal()});
					setCell(index, crossSectionSolver.getCellValue(rectVar3.ordinal()));
					appendList(index, crossSectionSolver.getCalculations(rectVar3.ordinal()), 0);
					endCalculation(index);
				}
			}
		}

	}

	/**
	 * Covers r from V and h, h from V and r, and the plain quotients V/h for base area and V/B for
	 * height.
	 */
	public void deriveFromVolume(SolidQuantity target, SolidQuantity dependent)
	{
		// Any dependent other than Radius or Height is taken to be the base area.
		MathNode mathNode = dependent == SolidQuantity.Radius ? radius
				: dependent == SolidQuantity.Height ? height : areaBase;

		if (mathNode != null && volume != null)
		{
			int index = target.ordinal();
			beginCalculation(index);

			CompositeExpression expression;

			// canDerive reaches this branch only with Height as the dependent, which is why the
			// denominator is built from the height field. The quotient is created with a one-half
			// Fraction argument alongside the division.
			if (target == SolidQuantity.Radius)
			{
				getCalculations(index).addItem(new MathLine(model.radiusFromVolume()));
				calculateInputs(index,
						new int[]
						{dependent.ordinal(), SolidQuantity.Volume.ordinal()});

				getCalculations(index).addItem(new MathLine(model.radiusFromVolume(volume, mathNode)));

				MathNode denominator = CompositeExpression.multiply(height, new PiTerm());
				expression = new CompositeExpression(volume.clone(),
						CompositeExpression.Operator.Division, new Fraction(1L, 2L));

				expression.addOperand(denominator);
				expression.reset();
			}
			else
				if (dependent == SolidQuantity.Radius && target == SolidQuantity.Height)
			{
				// h = V/(πr²). Example: V = 45π and r = 3 give 45π/(9π) = 5.
				getCalculations(index).addItem(new MathLine(model.heightFromVolume()));
				calculateInputs(index,
						new int[]
						{dependent.ordinal(), SolidQuantity.Volume.ordinal()});

				getCalculations(index).addItem(new MathLine(model.heightFromVolume(volume, mathNode)));

				MathNode denominator = CompositeExpression.multiply(
						CompositeExpression.power(radius, new Fraction(2L)), new PiTerm());

				expression = new CompositeExpression(volume.clone(),
						CompositeExpression.Operator.Division);

				expression.addOperand(denominator);
				expression.reset();
			}
			else
					{
				// Covers base area from volume and height, and height from volume and base area,
				// as volume divided by the known value. The known value is cloned so the stored
				// node is not reused in the result.
				getCalculations(index).addItem(new MathLine(model.solveForVolumeTerm(index)));
				calculateInputs(index,
						new int[]
						{dependent.ordinal(), SolidQuantity.Volume.ordinal()});

				getCalculations(index).addItem(
						new MathLine(model.solveForVolumeTerm(index, volume, mathNode)));

				expression = new CompositeExpression(volume.clone(),
						CompositeExpression.Operator.Division);

				expression.addOperand(mathNode.clone());
				expression.reset();
			}

			setCell(index, expression);
			getCalculations(index).addItem(new MathLine(model.formatTerm(index, expression)));
			endCalculation(index);
		}

	}

	/**
	 * h = A/(2πr) − r, the total-area formula solved for height. Example: A = 48π and r = 3 give
	 * 48π/(6π) − 3 = 5.
	 */
	public void deriveHeightFromAreaRadius()
	{
		if (radius != null && outputValue != null)
		{
			int index = SolidQuantity.Height.ordinal();
			beginCalculation(index);
			getCalculations(index).addItem(new MathLine(model.heightFromArea()));
			calculateInputs(index,
					new int[]
					{SolidQuantity.Area.ordinal(), SolidQuantity.Radius.ordinal()});

			getCalculations(index).addItem(new MathLine(model.heightFromArea(outputValue, radius)));

			// Total area and radius are cloned into the quotient so the stored nodes stay separate
			// from the new expression.
			CompositeExpression part2 = new CompositeExpression(outputValue.clone(),
					CompositeExpression.Operator.Division);

			CompositeExpression part3 = new CompositeExpression(radius.clone(),
					CompositeExpression.Operator.Multiplication);

			part3.addOperand(new FractionExpression(2L));
			part3.addOperand(new PiTerm());

			part2.addOperand(part3);
			part2.reset();

			// The radius is subtracted by adding r times −1, the same symbolic pattern the other
			// derive methods use.
			MathNode a = CompositeExpression.add(part2, CompositeExpression.multiply(radius, new FractionExpression(-1L)));
			height = a;

			getCalculations(index).addItem(new MathLine(model.formatTerm(index, height)));
			endCalculation(index);
		}

	}

	/**
	 * L = A − 2B. Example: A = 48π and B = 9π give 30π.
	 */
	public void deriveLateralFromAreaBase()
	{
		if (this.outputValue != null && areaBase != null)
		{
			int index = SolidQuantity.AreaLateral.ordinal();
			beginCalculation(index);
			getCalculations(index).addItem(new MathLine(model.lateralAreaFormula()));
			calculateInputs(index,
					new int[]
					{SolidQuantity.Area.ordinal(), SolidQuantity.AreaBase.ordinal()});

			getCalculations(index).addItem(new MathLine(model.lateralAreaFormula(outputValue, areaBase)));

			MathNode reduction = CompositeExpression.multiply(areaBase, new FractionExpression(-2L));
			MathNode area = CompositeExpression.add(outputValue, reduction);
			areaLateral = area;

			getCalculations(index).addItem(new MathLine(model.formatTerm(index, areaLateral)));
			endCalculation(index);
		}

	}

	/**
	 * L = 2πrh. Example: r = 3 and h = 5 give 30π.
	 */
	public void deriveLateralFromRadiusHeight()
	{
		if (radius != null && height != null)
		{
			int index = SolidQuantity.AreaLateral.ordinal();
			beginCalculation(index);
			getCalculations(index).addItem(new MathLine(model.lateralAreaFromRadiusHeight()));
			calculateInputs(index,
					new int[]
					{SolidQuantity.Radius.ordinal(), SolidQuantity.Height.ordinal()});

			getCalculations(index).addItem(new MathLine(model.lateralAreaFromRadiusHeight(radius, height)));

			MathNode expression = CompositeExpression.multiply(
					CompositeExpression.multiply(CompositeExpression.multiply(radius, new FractionExpression(2L)), new PiTerm()), height);

			areaLateral = expression;
			getCalculations(index).addItem(new MathLine(model.formatTerm(index, areaLateral)));
			endCalculation(index);
		}

	}

	/**
	 * Here base is the target and a and b are the known values. All three are placed on the
	 * unrolled lateral rectangle, so h = L/P, P = L/h and L = P·h come from the rectangle solver.
	 */
	public void deriveLateralValue(SolidQuantity base, SolidQuantity a, SolidQuantity b)
	{
		MathNode mathNode = getCellValue(a.ordinal());
		MathNode mathNode2 = getCellValue(b.ordinal());
		if (mathNode != null && mathNode2 != null)
		{
			resetLateralSolver();
			if (lateralSolver != null)
			{
				int index = base.ordinal();
				// Each argument has to be height, lateral area or base perimeter; toLateralVar
				// returns null for anything else.
				ParallelogramQuantity rectVar1 = toLateralVar(a);
				ParallelogramQuantity rectVar2 = toLateralVar(b);
				ParallelogramQuantity rectVar3 = toLateralVar(base);
				// Same order as the cross-section case: the first value is entered without
				// automatic recalculation and the second with it, then the target is read.
				lateralSolver.setAutoRecalc(false);
				lateralSolver.evaluate(rectVar1.ordinal(), mathNode);
				lateralSolver.setAutoRecalc(true);
				lateralSolver.evaluate(rectVar2.ordinal(), mathNode2);
				MathNode mathNode3 = lateralSolver.getCellValue(rectVar3.ordinal());
				if (mathNode3 != null)
				{
					beginCalculation(index);
					lateralSolver.expandLists(rectVar3.ordinal());
					appendPart(index, lateralSolver.getFormulaSheet(rectVar3.ordinal()));
					calculateInputs(index, new int[]
					{a.ordinal(), b.ordinal()});
					setCell(index, lateralSolver.getCellValue(rectVar3.ordinal()));
					appendList(index, lateralSolver.getCalculations(rectVar3.ordinal()), 0);
					endCalculation(index);
				}
			}
		}

	}

	/**
	 * Computes the volume from the radius as πr²h, or from any other base argument as B·h. Both
	 * need the height.
	 */
	public void deriveVolume(SolidQuantity base)
	{
		MathNode mathNode = base == SolidQuantity.Radius ? radius : areaBase;
		if (mathNode != null && height != null)
		{
			int index = SolidQuantity.Volume.ordinal();
			beginCalculation(index);
			MathNode expression;
			if (base == SolidQuantity.Radius)
			{
				getCalculations(index).addItem(new MathLine(model.cylinderVolumeFormula()));
				calculateInputs(index,
						new int[]
						{base.ordinal(), SolidQuantity.Height.ordinal()});

				getCalculations(index).addItem(new MathLine(model.cylinderVolumeFormula(mathNode, height)));
				// Example: r = 3 and h = 5 give π·9·5 = 45π.
				expression = CompositeExpression.multiply(
						CompositeExpression.multiply(
								CompositeExpression.power(mathNode, new Fraction(2L)), new PiTerm()), height);
			}
			else
					{
				getCalculations(index).addItem(new MathLine(model.volumeFromBaseHeight()));
				calculateInputs(index,
						new int[]
						{base.ordinal(), SolidQuantity.Height.ordinal()});

				getCalculations(index).addItem(new MathLine(model.volumeFromBaseHeight(mathNode, height)));
				// Example: B = 9π and h = 5 give 45π, matching the radius route for the same
				// cylinder.
				expression = CompositeExpression.multiply(mathNode, height);
			}

			volume = expression;
			getCalculations(index).addItem(new MathLine(model.formatTerm(index, volume)));
			endCalculation(index);
		}

	}

}
