/*
 * Holds the cells of a prism with a triangular base: three base sides, base heights, base angles,
 * base area, prism height, lateral area, total area and volume. It bounds candidate values against
 * the cells already known and derives missing cells from known ones. After values are entered,
 * recalculate repeatedly asks canCompute for a rule whose inputs are all available, and the calc
 * and solve methods write each result together with a step-by-step formula sheet. Relations inside
 * the base triangle go to a shared TriangleSolver2 set up by prepareSolver, while prism relations
 * are built directly as CompositeExpression trees with display formulas from PrismFormulas3. Total
 * area has no field of its own and lives in the inherited outputValue.
 */
package app.triangle2;

import app.formula.FormatState;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import app.formula.ArgumentTable;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import math.CompositeExpression;
import math.FractionExpression;
import math.LineList;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.Range;
import i18n.Messages;

/**
 * Each GeometryQuantity ordinal doubles as a cell index: getCellValue, setCell, evaluate and
 * evaluateCell all index GeometryQuantity.values() with it, so an index outside that enum throws
 * ArrayIndexOutOfBoundsException. Public setters pass the old and new value to updateValue, while
 * derived results are stored through setCell or by direct field assignment, which bypass
 * updateValue.
 */
public class TriangularPrism extends AbstractFormula
{
    private MathNode baseBeta;
    private MathNode baseGamma;
    /**
     * Shared base-triangle solver, created on first use by prepareSolver and only cleared on later
     * uses; evaluateCell declares local solvers of the same type and never touches this one.
     */
    private TriangleSolver2 solver;
    /**
     * Base-triangle cells stay null until entered or derived, and every rule below treats null as
     * unknown and non-null as known.
     */
    private MathNode sideA;
    private MathNode sideB;
    private MathNode sideC;
    private MathNode baseHeightA;
    private MathNode baseHeightB;
    private MathNode baseHeightC;
    /**
     * Prism height: volume is computed as base area times it and lateral area as the perimeter
     * times it.
     */
    private MathNode height;
    private MathNode volume;
    /**
     * Lateral area, which the code treats as (a + b + c) * height, the sum of the three side
     * faces.
     */
    private MathNode faceArea;
    /**
     * Area of one base; total area counts it twice.
     */
    private MathNode baseArea;
    private MathNode baseAlpha;
    /**
     * Source of the display formulas for prism relations; created by the two-argument constructor
     * from the same cell table and names.
     */
    private PrismFormulas3 formulas;

    /**
     * Uses the default cell table and labels from PrismFormulas3 through the two-argument
     * constructor.
     */
    public TriangularPrism()
    {
	this(PrismFormulas3.createInputs(), PrismFormulas3.createLabels());
    }

    /**
     * Static twin of getTitle, returning the same translated text without an instance.
     */
    public static String getTitle4() {
	return Messages
		.translate("Graniastosłup trójkątny");
    }

    /**
     * Largest base height that is set, or 0.0 when none is: baseHeightA, when present, replaces
     * the 0.0 start, and B and C join through Math.max. With A = 3, B unset and C = 5 the result
     * is 5. evaluateCell divides by this only after checking that at least one base height is
     * non-null.
     */
    private double maxBaseHeight()
    {
	double max = 0.0;

	if (baseHeightA != null) {
	    max = baseHeightA.getValue();
	}
	if (baseHeightB != null) {
	    max = Math.max(max, baseHeightB.getValue());
	}
	if (baseHeightC != null) {
	    max = Math.max(max, baseHeightC.getValue());
	}
	return max;
    }

    /**
     * Largest side length that is set, by the same scheme as maxBaseHeight; sides 3, 4, 5 give 5
     * and no sides give 0.0. evaluateCell uses it in bounds such as 2 * height * max and divides
     * by it only after checking that a side is set.
     */
    private double maxSideLength()
    {
	double max = 0.0;

	if (sideA != null) {
	    max = sideA.getValue();
	}
	if (sideB != null) {
	    max = Math.max(max, sideB.getValue());
	}
	if (sideC != null) {
	    max = Math.max(max, sideC.getValue());
	}
	return max;
    }

    /**
     * Readies the shared solver for a new problem. The first call builds a general-problem
     * ArgumentTable, copies this prism's cell-table entries for the ten base quantities into the
     * matching triangle slots, creates the solver and links it to getShapeType; later calls only
     * clear it. Every user of the solver calls this first, so values from an earlier derivation
     * are not carried into the next one.
     */
    private void prepareSolver()
    {
	if (solver == null) {
	    // Each triangle slot gets the prism's entry for the same base quantity, so formulas the
	    // solver produces carry the prism's entries for those cells.
	    ArgumentTable inputs = TriangleFormulas4.generalProblem(true);
	    inputs.copyToIndex(TriangleProperty.SideA.ordinal(), 
		    cellTable.getEntry(GeometryQuantity.SideLengthA.ordinal()));
	    inputs.copyToIndex(TriangleProperty.SideB.ordinal(), cellTable
		    .getEntry(GeometryQuantity.SideLengthB.ordinal()));
	    inputs.copyToIndex(TriangleProperty.SideC.ordinal(), cellTable
		    .getEntry(GeometryQuantity.SideLengthC.ordinal()));
	    inputs.copyToIndex(TriangleProperty.Area.ordinal(), cellTable
		    .getEntry(GeometryQuantity.BaseArea.ordinal()));
	    inputs.copyToIndex(TriangleProperty.HeightA.ordinal(), cellTable
		    .getEntry(GeometryQuantity.BaseHeightA.ordinal()));
	    inputs.copyToIndex(TriangleProperty.HeightB.ordinal(), cellTable
		    .getEntry(GeometryQuantity.BaseHeightB.ordinal()));
	    inputs.copyToIndex(TriangleProperty.HeightC.ordinal(), cellTable
		    .getEntry(GeometryQuantity.BaseHeightC.ordinal()));
	    inputs.copyToIndex(TriangleProperty.Alpha.ordinal(), cellTable
		    .getEntry(GeometryQuantity.BaseAlpha.ordinal()));
	    inputs.copyToIndex(TriangleProperty.Beta.ordinal(), cellTable
		    .getEntry(GeometryQuantity.BaseBeta.ordinal()));
	    inputs.copyToIndex(TriangleProperty.Gamma.ordinal(), cellTable
		    .getEntry(GeometryQuantity.BaseGamma.ordinal()));
	    // The solver is made for a plain Triangle and then linked to this prism's shape type.
	    solver = new TriangleSolver2(ShapeType.Triangle, inputs);
	    solver.setLinkage(getShapeType());
	}
	else {
	    // Reuse path: the table built on the first call stays and only stored values are cleared.
	    solver.clear();
	}
    }

    /**
     * Tries to derive inputQuantity from the ordinals in inputIds. An already listed quantity
     * returns false at once, so nothing known is recomputed; otherwise the first rule whose input
     * ordinals are all listed runs its calc or solve method and true is returned. True only means
     * a rule's inputs were listed: the called method re-reads the values and leaves the cell alone
     * when one is null or the solver gives no result. Within each case the first matching rule
     * wins, which decides the formula sheet shown.
     */
    private boolean canCompute(GeometryQuantity inputQuantity, ArrayList inputIds)
    {
	if (inputIds.contains(inputQuantity.ordinal())) {
	    return false;
	}

	// The three sides give a base angle by the law of cosines; a side with a height gives only
	// the acute angle of its sine.
	if ((inputQuantity == GeometryQuantity.BaseAlpha || inputQuantity == GeometryQuantity.BaseBeta
		|| inputQuantity == GeometryQuantity.BaseGamma)
		&& inputIds.contains(GeometryQuantity.SideLengthA.ordinal())
		&& inputIds.contains(GeometryQuantity.SideLengthB.ordinal())
		&& inputIds.contains(GeometryQuantity.SideLengthC.ordinal())) {
	    // This runs before the switch, so for any of the three angles it takes precedence over the
	    // angle rules listed in the cases below.
	    solveWithFourSides(inputQuantity, GeometryQuantity.SideLengthA,
		    GeometryQuantity.SideLengthB, GeometryQuantity.SideLengthC);
	    return true;
	}

	switch (inputQuantity) {
	    // Side a is tried from its own base height with base area, then base area with b and c,
	    // then lateral area with b, c and height, then alpha with b and c, then height B with
	    // gamma, then height C with beta.
	    case SideLengthA:
		if (inputIds.contains(GeometryQuantity.BaseHeightA.ordinal())
			&& inputIds.contains(GeometryQuantity.BaseArea.ordinal())) {
		    solveWithThreeSides(inputQuantity,
			    GeometryQuantity.BaseArea, GeometryQuantity.BaseHeightA);
		    return true;
		}
		else if (inputIds.contains(GeometryQuantity.BaseArea.ordinal())
			&& inputIds.contains(GeometryQuantity.SideLengthB.ordinal())
			&& inputIds.contains(GeometryQuantity.SideLengthC.ordinal())) {
		    solveWithFourSides(inputQuantity, GeometryQuantity.BaseArea,
			    GeometryQuantity.SideLengthB,
			    GeometryQuantity.SideLengthC);
		    return true;
		}
		else if (inputIds.contains(GeometryQuantity.FaceArea.ordinal())
			&& inputIds.contains(GeometryQuantity.SideLengthB.ordinal())
			&& inputIds.contains(GeometryQuantity.SideLengthC.ordinal())
			&& inputIds.contains(GeometryQuantity.Height.ordinal())) {
		    // Lateral area gives a = (F - b h - c h) / h; F = 24, h = 2, b = 4, c = 5 give (24 - 8
		    // - 10) / 2 = 3.
		    calcSideFromFaceArea(inputQuantity);
		    return true;
		}
		else if (inputIds.contains(GeometryQuantity.BaseAlpha.ordinal())
			&& inputIds.contains(GeometryQuantity.SideLengthB.ordinal())
			&& inputIds.contains(GeometryQuantity.SideLengthC.ordinal())) {
		    solveWithFourSides(inputQuantity, GeometryQuantity.BaseAlpha,
			    GeometryQuantity.SideLengthB,
			    GeometryQuantity.SideLengthC);
		    return true;
		}
		else if (inputIds.contains(GeometryQuantity.BaseHeightB.ordinal())
			&& inputIds.contains(GeometryQuantity.BaseGamma.ordinal())) {
		    solveWithThreeSides(inputQuantity,
			    GeometryQuantity.BaseHeightB, GeometryQuantity.BaseGamma);
		    return true;
		}
		else if (inputIds.contains(GeometryQuantity.BaseHeightC.ordinal())
			&& inputIds.contains(GeometryQuantity.BaseBeta.ordinal())) {
		    solveWithThreeSides(inputQuantity,
			    GeometryQuantity.BaseHeightC, GeometryQuantity.BaseBeta);
		    return true;
		}
		break;
	    // Side b uses the same rules as side a with the letters rotated: its own height B, then
	    // the sides a and c, beta as the angle with them, and heights A or C paired with gamma or
	    // alpha.
	    case SideLengthB:
		if (inputIds.contains(GeometryQuantity.BaseHeightB.ordinal())
			&& inputIds.contains(GeometryQuantity.BaseArea.ordinal())) {
		    solveWithThreeSides(inputQuantity, GeometryQuantity.BaseArea,
			    GeometryQuantity.BaseHeightB);
		    return true;
		}
		else if (inputIds.contains(GeometryQuantity.BaseArea.ordinal())
			&& inputIds.contains(GeometryQuantity.SideLengthA.ordinal())
			&& inputIds.contains(GeometryQuantity.SideLengthC.ordinal())) {
		    solveWithFourSides(inputQuantity, GeometryQuantity.BaseArea,
			    GeometryQuantity.SideLengthA,
			    GeometryQuantity.SideLengthC);
		    return true;
		}
		else if (inputIds.contains(GeometryQuantity.FaceArea.ordinal())
			&& inputIds.contains(GeometryQuantity.SideLengthA.ordinal())
			&& inputIds.contains(GeometryQuantity.SideLengthC.ordinal())
			&& inputIds.contains(GeometryQuantity.Height.ordinal())) {
		    calcSideFromFaceArea(inputQuantity);
		    return true;
		}
		else if (inputIds.contains(GeometryQuantity.BaseBeta.ordinal())
			&& inputIds.contains(GeometryQuantity.SideLengthA.ordinal())
			&& inputIds.contains(GeometryQuantity.SideLengthC.ordinal())) {
		    solveWithFourSides(inputQuantity, GeometryQuantity.BaseBeta,
			    GeometryQuantity.SideLengthA,
			    GeometryQuantity.SideLengthC);
		    return true;
		}
		else if (inputIds.contains(GeometryQuantity.BaseHeightA.ordinal())
			&& inputIds.contains(GeometryQuantity.BaseGamma.ordinal())) {
		    solveWithThreeSides(inputQuantity,
			    GeometryQuantity.BaseHeightA, GeometryQuantity.BaseGamma);
		    return true;
		}
		else if (inputIds.contains(GeometryQuantity.BaseHeightC.ordinal())
			&& inputIds.contains(GeometryQuantity.BaseAlpha.ordinal())) {
		    solveWithThreeSides(inputQuantity,
			    GeometryQuantity.BaseHeightC, GeometryQuantity.BaseAlpha);
		    return true;
		}
		break;
	    // Side c follows the same pattern; the knowns are passed to the solver in the order a then
	    // b.
	    case SideLengthC:
		if (inputIds.contains(GeometryQuantity.BaseHeightC.ordinal())
			&& inputIds.contains(GeometryQuantity.BaseArea.ordinal())) {
		    solveWithThreeSides(inputQuantity, GeometryQuantity.BaseArea,
			    GeometryQuantity.BaseHeightC);
		    return true;
		}
		else if (inputIds.contains(GeometryQuantity.BaseArea.ordinal())
			&& inputIds.contains(GeometryQuantity.SideLengthB.ordinal())
			&& inputIds.contains(GeometryQuantity.SideLengthA.ordinal())) {
		    solveWithFourSides(inputQuantity, GeometryQuantity.BaseArea,
			    GeometryQuantity.SideLengthA,
			    GeometryQuantity.SideLengthB);
		    return true;
		}
		else if (inputIds.contains(GeometryQuantity.FaceArea.ordinal())
			&& inputIds.contains(GeometryQuantity.SideLengthB.ordinal())
			&& inputIds.contains(GeometryQuantity.SideLengthA.ordinal())
			&& inputIds.contains(GeometryQuantity.Height.ordinal())) {
		    calcSideFromFaceArea(inputQuantity);
		    return true;
		}
		else if (inputIds.contains(GeometryQuantity.BaseGamma.ordinal())
			&& inputIds.contains(GeometryQuantity.SideLengthA.ordinal())
			&& inputIds.contains(GeometryQuantity.SideLengthB.ordinal())) {
		    solveWithFourSides(inputQuantity, GeometryQuantity.BaseGamma,
			    GeometryQuantity.SideLengthA,
			    GeometryQuantity.SideLengthB);
		    return true;
		}
		else if (inputIds.contains(GeometryQuantity.BaseHeightA.ordinal())
			&& inputIds.contains(GeometryQuantity.BaseBeta.ordinal())) {
		    solveWithThreeSides(inputQuantity,
			    GeometryQuantity.BaseHeightA, GeometryQuantity.BaseBeta);
		    return true;
		}
		else if (inputIds.contains(GeometryQuantity.BaseHeightB.ordinal())
			&& inputIds.contains(GeometryQuantity.BaseAlpha.ordinal())) {
		    solveWithThreeSides(inputQuantity,
			    GeometryQuantity.BaseHeightB, GeometryQuantity.BaseAlpha);
		    return true;
		}
		break;
	    // Height comes from volume over base area first, then lateral area over perimeter, then
	    // total area with base area and all sides; the Area id stands for the value kept in
	    // outputValue.
	    case Height:
		if (inputIds.contains(GeometryQuantity.Volume.ordinal())
			&& inputIds.contains(GeometryQuantity.BaseArea.ordinal())) {
		    // calcFromVolume serves both Height and BaseArea and divides by whichever of the two
		    // is not the target.
		    calcFromVolume(inputQuantity);
		    return true;
		}
		else if (inputIds.contains(GeometryQuantity.FaceArea.ordinal())
			&& inputIds.contains(GeometryQuantity.SideLengthA.ordinal())
			&& inputIds.contains(GeometryQuantity.SideLengthB.ordinal())
			&& inputIds.contains(GeometryQuantity.SideLengthC.ordinal())) {
		    calcHeightFromFaceArea();
		    return true;
		}
		else if (inputIds.contains(GeometryQuantity.Area.ordinal())
			&& inputIds.contains(GeometryQuantity.BaseArea.ordinal())
			&& inputIds.contains(GeometryQuantity.SideLengthA.ordinal())
			&& inputIds.contains(GeometryQuantity.SideLengthB.ordinal())
			&& inputIds.contains(GeometryQuantity.SideLengthC.ordinal())) {
		    calcHeightFromArea();
		    return true;
		}
		break;
	    // Total area prefers 2S + (a + b + c) h and falls back to 2S + F once lateral area is
	    // known.
	    case Area:
		if (inputIds.contains(GeometryQuantity.Height.ordinal())
			&& inputIds.contains(GeometryQuantity.BaseArea.ordinal())
			&& inputIds.contains(GeometryQuantity.SideLengthA.ordinal())
			&& inputIds.contains(GeometryQuantity.SideLengthB.ordinal())
			&& inputIds.contains(GeometryQuantity.SideLengthC.ordinal())) {
		    calcAreaFromSides();
		    return true;
		}
		else if (inputIds.contains(GeometryQuantity.FaceArea.ordinal())
			&& inputIds.contains(GeometryQuantity.BaseArea.ordinal())) {
		    calcAreaFromBaseAndFace();
		    return true;
		}
		break;
	    case Volume:
		if (inputIds.contains(GeometryQuantity.BaseArea.ordinal())
			&& inputIds.contains(GeometryQuantity.Height.ordinal())) {
		    calcVolume();
		    return true;
		}
		break;
	    // Lateral area comes from the three sides with height, or from total area minus twice the
	    // base area.
	    case FaceArea:
		if (inputIds.contains(GeometryQuantity.SideLengthA.ordinal())
			&& inputIds.contains(GeometryQuantity.SideLengthB.ordinal())
			&& inputIds.contains(GeometryQuantity.SideLengthC.ordinal())
			&& inputIds.contains(GeometryQuantity.Height.ordinal())) {
		    calcFaceAreaFromSides();
		    return true;
		}
		else if (inputIds.contains(GeometryQuantity.Area.ordinal())
			&& inputIds.contains(GeometryQuantity.BaseArea.ordinal())) {
		    calcFaceAreaFromArea();
		    return true;
		}
		break;
	    // Base height A comes from base area with side a, or from side b with gamma, or from side
	    // c with beta, each computed by the triangle solver.
	    case BaseHeightA:
		if (inputIds.contains(GeometryQuantity.SideLengthA.ordinal())
			&& inputIds.contains(GeometryQuantity.BaseArea.ordinal())) {
		    solveWithThreeSides(inputQuantity, GeometryQuantity.SideLengthA,
			    GeometryQuantity.BaseArea);
		    return true;
		}
		else if (inputIds.contains(GeometryQuantity.SideLengthB.ordinal())
			&& inputIds.contains(GeometryQuantity.BaseGamma.ordinal())) {
		    solveWithThreeSides(inputQuantity,
			    GeometryQuantity.SideLengthB, GeometryQuantity.BaseGamma);
		    return true;
		}
		else if (inputIds.contains(GeometryQuantity.SideLengthC.ordinal())
			&& inputIds.contains(GeometryQuantity.BaseBeta.ordinal())) {
		    solveWithThreeSides(inputQuantity,
			    GeometryQuantity.SideLengthC, GeometryQuantity.BaseBeta);
		    return true;
		}
		break;
	    // Base height B mirrors A: side b with base area, side a with gamma, or side c with alpha.
	    case BaseHeightB:
		if (inputIds.contains(GeometryQuantity.SideLengthB.ordinal())
			&& inputIds.contains(GeometryQuantity.BaseArea.ordinal())) {
		    solveWithThreeSides(inputQuantity,
			    GeometryQuantity.SideLengthB, GeometryQuantity.BaseArea);
		    return true;
		}
		else if (inputIds.contains(GeometryQuantity.SideLengthA.ordinal())
			&& inputIds.contains(GeometryQuantity.BaseGamma.ordinal())) {
		    solveWithThreeSides(inputQuantity,
			    GeometryQuantity.SideLengthA, GeometryQuantity.BaseGamma);
		    return true;
		}
		else if (inputIds.contains(GeometryQuantity.SideLengthC.ordinal())
			&& inputIds.contains(GeometryQuantity.BaseAlpha.ordinal())) {
		    solveWithThreeSides(inputQuantity,
			    GeometryQuantity.SideLengthC, GeometryQuantity.BaseAlpha);
		    return true;
		}
		break;
	    // Base height C: side c with base area, side b with alpha, or side a with beta.
	    case BaseHeightC:
		if (inputIds.contains(GeometryQuantity.SideLengthC.ordinal())
			&& inputIds.contains(GeometryQuantity.BaseArea.ordinal())) {
		    solveWithThreeSides(inputQuantity,
			    GeometryQuantity.SideLengthC, GeometryQuantity.BaseArea);
		    return true;
		}
		else if (inputIds.contains(GeometryQuantity.SideLengthB.ordinal())
			&& inputIds.contains(GeometryQuantity.BaseAlpha.ordinal())) {
		    solveWithThreeSides(inputQuantity,
			    GeometryQuantity.SideLengthB, GeometryQuantity.BaseAlpha);
		    return true;
		}
		else if (inputIds.contains(GeometryQuantity.SideLengthA.ordinal())
			&& inputIds.contains(GeometryQuantity.BaseBeta.ordinal())) {
		    solveWithThreeSides(inputQuantity,
			    GeometryQuantity.SideLengthA, GeometryQuantity.BaseBeta);
		    return true;
		}
		break;
	    // Base area has the longest list: a side with its own base height, then volume over
	    // height, then half of total minus lateral area, then three sides, then two sides with the
	    // angle the code pairs with them.
	    case BaseArea:
		if (inputIds.contains(GeometryQuantity.SideLengthA.ordinal())
			&& inputIds.contains(GeometryQuantity.BaseHeightA.ordinal())) {
		    solveWithThreeSides(inputQuantity, GeometryQuantity.SideLengthA,
			    GeometryQuantity.BaseHeightA);
		    return true;
		}
		else if (inputIds.contains(GeometryQuantity.SideLengthB.ordinal())
			&& inputIds.contains(GeometryQuantity.BaseHeightB.ordinal())) {
		    solveWithThreeSides(inputQuantity, GeometryQuantity.SideLengthB,
			    GeometryQuantity.BaseHeightB);
		    return true;
		}
		else if (inputIds.contains(GeometryQuantity.SideLengthC.ordinal())
			&& inputIds.contains(GeometryQuantity.BaseHeightC.ordinal())) {
		    solveWithThreeSides(inputQuantity, GeometryQuantity.SideLengthC,
			    GeometryQuantity.BaseHeightC);
		    return true;
		}
		else if (inputIds.contains(GeometryQuantity.Volume.ordinal())
			&& inputIds.contains(GeometryQuantity.Height.ordinal())) {
		    // Checked after the three side-and-height rules, so S = V / h is used only when none
		    // of those applies.
		    calcFromVolume(inputQuantity);
		    return true;
		}
		else if (inputIds.contains(GeometryQuantity.Area.ordinal())
			&& inputIds.contains(GeometryQuantity.FaceArea.ordinal())) {
		    // Uses S = (P - F) / 2 with P read from outputValue.
		    calcBaseAreaFromAreaAndFace();
		    return true;
		}
		else if (inputIds.contains(GeometryQuantity.SideLengthA.ordinal())
			&& inputIds.contains(GeometryQuantity.SideLengthB.ordinal())
			&& inputIds.contains(GeometryQuantity.SideLengthC.ordinal())) {
		    solveWithFourSides(inputQuantity,
			    GeometryQuantity.SideLengthA, GeometryQuantity.SideLengthB,
			    GeometryQuantity.SideLengthC);
		    return true;
		}
		else if (inputIds.contains(GeometryQuantity.SideLengthA.ordinal())
			&& inputIds.contains(GeometryQuantity.SideLengthB.ordinal())
			&& inputIds.contains(GeometryQuantity.BaseGamma.ordinal())) {
		    solveWithFourSides(inputQuantity,
			    GeometryQuantity.SideLengthA, GeometryQuantity.SideLengthB,
			    GeometryQuantity.BaseGamma);
		    return true;
		}
		else if (inputIds.contains(GeometryQuantity.SideLengthA.ordinal())
			&& inputIds.contains(GeometryQuantity.SideLengthC.ordinal())
			&& inputIds.contains(GeometryQuantity.BaseBeta.ordinal())) {
		    solveWithFourSides(inputQuantity,
			    GeometryQuantity.SideLengthA, GeometryQuantity.SideLengthC,
			    GeometryQuantity.BaseBeta);
		    return true;
		}
		else if (inputIds.contains(GeometryQuantity.SideLengthC.ordinal())
			&& inputIds.contains(GeometryQuantity.SideLengthB.ordinal())
			&& inputIds.contains(GeometryQuantity.BaseAlpha.ordinal())) {
		    solveWithFourSides(inputQuantity,
			    GeometryQuantity.SideLengthC, GeometryQuantity.SideLengthB,
			    GeometryQuantity.BaseAlpha);
		    return true;
		}
		break;
	    // An angle comes from the other two angles or from a side and a base height as paired
	    // here; the three-sides case was already handled before the switch.
	    case BaseAlpha:
		if (inputIds.contains(GeometryQuantity.BaseBeta.ordinal())
			&& inputIds.contains(GeometryQuantity.BaseGamma.ordinal())) {
		    solveWithThreeSides(inputQuantity, GeometryQuantity.BaseBeta,
			    GeometryQuantity.BaseGamma);
		    return true;
		}
		else if (inputIds.contains(GeometryQuantity.SideLengthB.ordinal())
			&& inputIds.contains(GeometryQuantity.BaseHeightC.ordinal())) {
		    solveWithThreeSides(inputQuantity,
			    GeometryQuantity.SideLengthB, GeometryQuantity.BaseHeightC);
		    return true;
		}
		else if (inputIds.contains(GeometryQuantity.SideLengthC.ordinal())
			&& inputIds.contains(GeometryQuantity.BaseHeightB.ordinal())) {
		    solveWithThreeSides(inputQuantity,
			    GeometryQuantity.SideLengthC, GeometryQuantity.BaseHeightB);
		    return true;
		}
		break;
	    case BaseBeta:
		if (inputIds.contains(GeometryQuantity.BaseAlpha.ordinal())
			&& inputIds.contains(GeometryQuantity.BaseGamma.ordinal())) {
		    solveWithThreeSides(inputQuantity, GeometryQuantity.BaseAlpha,
			    GeometryQuantity.BaseGamma);
		    return true;
		}
		else if (inputIds.contains(GeometryQuantity.SideLengthA.ordinal())
			&& inputIds.contains(GeometryQuantity.BaseHeightC.ordinal())) {
		    solveWithThreeSides(inputQuantity,
			    GeometryQuantity.SideLengthA, GeometryQuantity.BaseHeightC);
		    return true;
		}
		else if (inputIds.contains(GeometryQuantity.SideLengthC.ordinal())
			&& inputIds.contains(GeometryQuantity.BaseHeightA.ordinal())) {
		    solveWithThreeSides(inputQuantity,
			    GeometryQuantity.SideLengthC, GeometryQuantity.BaseHeightA);
		    return true;
		}
		break;
	    case BaseGamma:
		if (inputIds.contains(GeometryQuantity.BaseBeta.ordinal())
			&& inputIds.contains(GeometryQuantity.BaseAlpha.ordinal())) {
		    // The two known angles are passed in the order alpha then beta, whatever order the
		    // condition lists them in.
		    solveWithThreeSides(inputQuantity, GeometryQuantity.BaseAlpha,
			    GeometryQuantity.BaseBeta);
		    return true;
		}
		else if (inputIds.contains(GeometryQuantity.SideLengthA.ordinal())
			&& inputIds.contains(GeometryQuantity.BaseHeightB.ordinal())) {
		    solveWithThreeSides(inputQuantity,
			    GeometryQuantity.SideLengthA, GeometryQuantity.BaseHeightB);
		    return true;
		}
		else if (inputIds.contains(GeometryQuantity.SideLengthB.ordinal())
			&& inputIds.contains(GeometryQuantity.BaseHeightA.ordinal())) {
		    solveWithThreeSides(inputQuantity,
			    GeometryQuantity.SideLengthB, GeometryQuantity.BaseHeightA);
		    return true;
		}
		break;
	}
	// No rule matched in this pass; the quantity can still match in a later pass once more ids are
	// available.
	return false;
    }

    /**
     * Maps the ten base-triangle quantities to the TriangleProperty slot of the same meaning.
     * Height, Area, Volume and FaceArea have no counterpart and give null, and solveWithFourSides
     * and evaluateCell call ordinal() on the result directly, so only base quantities may be
     * passed.
     */
    private TriangleProperty toVariable(GeometryQuantity whichQuantity)
    {
	switch (whichQuantity) {
	    case SideLengthA:
		return TriangleProperty.SideA;
	    case SideLengthB:
		return TriangleProperty.SideB;
	    case SideLengthC:
		return TriangleProperty.SideC;
	    case BaseHeightA:
		return TriangleProperty.HeightA;
	    case BaseHeightB:
		return TriangleProperty.HeightB;
	    case BaseHeightC:
		return TriangleProperty.HeightC;
	    case BaseAlpha:
		return TriangleProperty.Alpha;
	    case BaseBeta:
		return TriangleProperty.Beta;
	    case BaseGamma:
		return TriangleProperty.Gamma;
	    case BaseArea:
		return TriangleProperty.Area;
	}
	return null;
    }

    public MathNode getBaseBeta()
    {
	return baseBeta;
    }

    public MathNode getBaseGamma()
    {
	return baseGamma;
    }

    /**
     * Stores one entered value for the cell at variableIndex. The cell is refreshed, then
     * processCell checks the value; if it reports errors they are returned and no field changes.
     * Otherwise the matching setter stores the value through updateValue and the method returns
     * null, so callers read null as success.
     */
    @Override
    public Diagnostics evaluate(int variableIndex, MathNode inputValue)
    {
	GeometryQuantity q = GeometryQuantity.values()[variableIndex];
	refreshCell(variableIndex);

	Diagnostics errors = processCell(variableIndex, inputValue);
	if (errors.hasErrors()) {
	    return errors;
	}

	// Every branch, default included, sets errors to null, so a value that passed processCell
	// never returns its Diagnostics.
	switch (q) {
	    case SideLengthA:
		setSideA(inputValue);
		errors = null;
		break;
	    case SideLengthB:
		setSideB(inputValue);
		errors = null;
		break;
	    case SideLengthC:
		setSideC(inputValue);
		errors = null;
		break;
	    case Height:
		setHeight(inputValue);
		errors = null;
		break;
	    case Area:
		// The Area cell is stored in the inherited outputValue through setCenter, not in a
		// field of its own. getCellValue reads it back through getPivot.
		setCenter(inputValue);
		errors = null;
		break;
	    case Volume:
		setVolume(inputValue);
		errors = null;
		break;
	    case FaceArea:
		setFaceArea(inputValue);
		errors = null;
		break;
	    case BaseHeightA:
		setBaseHeightA(inputValue);
		errors = null;
		break;
	    case BaseHeightB:
		setBaseHeightB(inputValue);
		errors = null;
		break;
	    case BaseHeightC:
		setBaseHeightC(inputValue);
		errors = null;
		break;
	    case BaseArea:
		setBaseArea(inputValue);
		errors = null;
		break;
	    case BaseAlpha:
		setBaseAlpha(inputValue);
		errors = null;
		break;
	    case BaseBeta:
		setBaseBeta(inputValue);
		errors = null;
		break;
	    case BaseGamma:
		setBaseGamma(inputValue);
		errors = null;
		break;
	    default:
		errors = null;
	}
	return errors;
    }

    public MathNode getBaseHeightA()
    {
	return baseHeightA;
    }

    /**
     * Writes a field with no side effects: unlike the setters it neither calls updateValue nor
     * marks angles editable. The derivation methods and resetSheets store their results through
     * it.
     */
    @Override
    public void setCell(int cellIndex, MathNode newValue)
    {
	GeometryQuantity q = GeometryQuantity.values()[cellIndex];
	switch (q) {
	    case SideLengthA:
		sideA = newValue;
		break;
	    case SideLengthB:
		sideB = newValue;
		break;
	    case SideLengthC:
		sideC = newValue;
		break;
	    case Height:
		height = newValue;
		break;
	    case Area:
		// The Area cell maps to outputValue. Every other quantity has its own field.
		outputValue = newValue;
		break;
	    case Volume:
		volume = newValue;
		break;
	    case FaceArea:
		faceArea = newValue;
		break;
	    case BaseHeightA:
		baseHeightA = newValue;
		break;
	    case BaseHeightB:
		baseHeightB = newValue;
		break;
	    case BaseHeightC:
		baseHeightC = newValue;
		break;
	    case BaseArea:
		baseArea = newValue;
		break;
	    case BaseAlpha:
		baseAlpha = newValue;
		break;
	    case BaseBeta:
		baseBeta = newValue;
		break;
	    case BaseGamma:
		baseGamma = newValue;
		break;
	}
    }

    public MathNode getBaseHeightB()
    {
	return baseHeightB;
    }

    public MathNode getBaseHeightC()
    {
	return baseHeightC;
    }

    public MathNode getFaceArea()
    {
	return faceArea;
    }

    public MathNode getHeight()
    {
	return height;
    }

    /**
     * Shape tag passed to the shared triangle solver through setLinkage in prepareSolver.
     */
    public ShapeType getShapeType()
    {
	return ShapeType.UnregularTriangularPrism;
    }

    public MathNode getSideA()
    {
	return sideA;
    }

    public MathNode getSideB()
    {
	return sideB;
    }

    public MathNode getSideC()
    {
	return sideC;
    }

    public MathNode getVolume()
    {
	return volume;
    }

    /**
     * Each setter keeps the previous value because updateValue receives both new and old. Only the
     * three angle setters also mark a non-null node editable; a null value still reaches
     * updateValue.
     */
    public void setBaseAlpha(MathNode newValue)
    {
	MathNode oldValue = baseAlpha;
	baseAlpha = newValue;

	if (baseAlpha != null) {
	    baseAlpha.setEditable(true);
	}

	updateValue(GeometryQuantity.BaseAlpha.ordinal(), baseAlpha, oldValue);
    }

    /**
     * Base area gets no editable flag, unlike the angles.
     */
    public void setBaseArea(MathNode newValue)
    {
	MathNode oldValue = baseArea;
	baseArea = newValue;
	updateValue(GeometryQuantity.BaseArea.ordinal(), baseArea, oldValue);
    }

    public void setBaseBeta(MathNode newValue)
    {
	MathNode oldValue = baseBeta;
	baseBeta = newValue;

	if (baseBeta != null) {
	    baseBeta.setEditable(true);
	}

	updateValue(GeometryQuantity.BaseBeta.ordinal(), baseBeta, oldValue);
    }

    public void setBaseGamma(MathNode newValue)
    {
	MathNode oldValue = baseGamma;
	baseGamma = newValue;

	if (baseGamma != null) {
	    baseGamma.setEditable(true);
	}

	updateValue(GeometryQuantity.BaseGamma.ordinal(), baseGamma, oldValue);
    }

    public void setBaseHeightA(MathNode value)
    {
	MathNode oldValue = baseHeightA;
	baseHeightA = value;
	updateValue(GeometryQuantity.BaseHeightA.ordinal(), baseHeightA,
		oldValue);
    }

    public void setBaseHeightB(MathNode newValue)
    {
	MathNode oldValue = baseHeightB;
	baseHeightB = newValue;
	updateValue(GeometryQuantity.BaseHeightB.ordinal(), baseHeightB,
		oldValue);
    }

    public void setBaseHeightC(MathNode newValue)
    {
	MathNode oldValue = baseHeightC;
	baseHeightC = newValue;
	updateValue(GeometryQuantity.BaseHeightC.ordinal(), baseHeightC,
		oldValue);
    }

    public void setFaceArea(MathNode newValue)
    {
	MathNode oldValue = faceArea;
	faceArea = newValue;
	updateValue(GeometryQuantity.FaceArea.ordinal(), faceArea, oldValue);
    }

    public void setHeight(MathNode newValue)
    {
	MathNode oldValue = height;
	height = newValue;
	updateValue(GeometryQuantity.Height.ordinal(), height, oldValue);
    }

    public void setSideA(MathNode newValue)
    {
	MathNode oldValue = sideA;
	sideA = newValue;
	updateValue(GeometryQuantity.SideLengthA.ordinal(), sideA, oldValue);
    }

    public void setSideB(MathNode newValue)
    {
	MathNode oldValue = sideB;
	sideB = newValue;
	updateValue(GeometryQuantity.SideLengthB.ordinal(), sideB, oldValue);
    }

    /**
     * Derives every reachable cell by repeating passes until nothing new appears. availableIds
     * starts as the entered plus already derived ordinals; each pass offers every quantity, in the
     * order below, to canCompute and marks each success as an output. A pass that matches nothing
     * ends the loop, and a quantity stops matching once its ordinal is in availableIds.
     */
    @Override
    protected void recalculate()
    {
	// onInit runs before the id lists are copied, so the passes start from whatever state it
	// leaves.
	onInit();
	boolean canHaveMore = true;
	// The lists are cloned so adding ids here leaves inputIds and outputIds themselves unchanged.
	ArrayList availableIds = (ArrayList) inputIds.clone();
	availableIds.addAll((ArrayList) outputIds.clone());

	// repeat until a full pass derives nothing new
	while (canHaveMore) {
	    canHaveMore = false;
	    GeometryQuantity q = GeometryQuantity.SideLengthA;
	    if (canCompute(q, availableIds)) {
		markOutput(q.ordinal());
		canHaveMore = true;
	    }
	    q = GeometryQuantity.SideLengthB;
	    if (canCompute(q, availableIds)) {
		markOutput(q.ordinal());
		canHaveMore = true;
	    }
	    q = GeometryQuantity.SideLengthC;
	    if (canCompute(q, availableIds)) {
		markOutput(q.ordinal());
		canHaveMore = true;
	    }
	    q = GeometryQuantity.BaseHeightA;
	    if (canCompute(q, availableIds)) {
		markOutput(q.ordinal());
		canHaveMore = true;
	    }
	    q = GeometryQuantity.BaseHeightB;
	    if (canCompute(q, availableIds)) {
		markOutput(q.ordinal());
		canHaveMore = true;
	    }
	    q = GeometryQuantity.BaseHeightC;
	    if (canCompute(q, availableIds)) {
		markOutput(q.ordinal());
		canHaveMore = true;
	    }
	    // Base area is tried before Height, Area and Volume so that, in the same pass, only ids
	    // available when the pass began are used; anything it yields reaches those rules in the
	    // next pass.
	    q = GeometryQuantity.BaseArea;
	    if (canCompute(q, availableIds)) {
		markOutput(q.ordinal());
		canHaveMore = true;
	    }
	    q = GeometryQuantity.Height;
	    if (canCompute(q, availableIds)) {
		markOutput(q.ordinal());
		canHaveMore = true;
	    }
	    q = GeometryQuantity.BaseAlpha;
	    if (canCompute(q, availableIds)) {
		markOutput(q.ordinal());
		canHaveMore = true;
	    }
	    q = GeometryQuantity.BaseBeta;
	    if (canCompute(q, availableIds)) {
		markOutput(q.ordinal());
		canHaveMore = true;
	    }
	    q = GeometryQuantity.BaseGamma;
	    if (canCompute(q, availableIds)) {
		markOutput(q.ordinal());
		canHaveMore = true;
	    }
	    q = GeometryQuantity.Area;
	    if (canCompute(q, availableIds)) {
		markOutput(q.ordinal());
		canHaveMore = true;
	    }
	    q = GeometryQuantity.Volume;
	    if (canCompute(q, availableIds)) {
		markOutput(q.ordinal());
		canHaveMore = true;
	    }
	    q = GeometryQuantity.FaceArea;
	    if (canCompute(q, availableIds)) {
		markOutput(q.ordinal());
		canHaveMore = true;
	    }
	    // availableIds is refreshed only here, after a full pass, and all output ids are appended
	    // again each time, so duplicates build up; contains is unaffected by them.
	    availableIds.addAll((ArrayList) outputIds.clone());
	}
    }

    public void setSideC(MathNode newValue)
    {
	MathNode oldValue = sideC;
	sideC = newValue;
	updateValue(GeometryQuantity.SideLengthC.ordinal(), sideC, oldValue);
    }

    public void setVolume(MathNode newValue)
    {
	MathNode oldValue = volume;
	volume = newValue;
	updateValue(GeometryQuantity.Volume.ordinal(), volume, oldValue);
    }

    /**
     * Drops every value held in a field of this class before the base reset; outputValue and the
     * shared solver are not reset here.
     */
    @Override
    public void clear()
    {
	sideA = null;
	sideB = null;
	sideC = null;
	height = null;
	volume = null;
	faceArea = null;
	baseHeightA = null;
	baseHeightB = null;
	baseHeightC = null;
	baseArea = null;
	baseAlpha = null;
	baseBeta = null;
	baseGamma = null;
	super.clear();
    }

    /**
     * Checks a candidate value for one cell against bounds implied by the other known cells and
     * leaves the verdict to validateRange. A NaN or infinite value gets a single error and returns
     * at once. A value at or below zero gets a lower bound of 0. Base-triangle cells are then
     * bounded by a local TriangleSolver2 filled with the other known base values, and prism cells
     * by the closed formulas in each case.
     */
    @Override
    protected Diagnostics evaluateCell(int cellIndex, MathNode cellValue)
    {
	GeometryQuantity which = GeometryQuantity.values()[cellIndex];
	Diagnostics errors = new Diagnostics(cellIndex,
		cellTable.getLabel(cellIndex));

	if (cellValue != null) {
	    Range r = new Range(cellValue.getValue());

	    if (!Double.isNaN(r.getValue())
		    && !Double.isInfinite(r.getValue())) {
		if (r.getValue() <= 0) {
		    r.setLowerBound(0);
		    r.setLowerSet(true);
		}
	    }
	    else {
		errors.add(new Diagnostic(Diagnostic.Severity.Error,
			Messages.translate("Niepoprawna wartość")));
		return errors;
	    }

	    // This local solver hides the field, so checking a value never disturbs the shared solver
	    // used for derivations.
	    TriangleSolver2 solver;

	    switch (which) {
		case SideLengthA:
		    // A solver is built only when some other base value is known; with none, side a is
		    // bounded only by zero and by the lateral-area rule below.
		    if (baseArea != null || sideB != null || sideC != null
			    || baseHeightA != null
			    || baseHeightB != null
			    || baseHeightC != null
			    || baseAlpha != null
			    || baseBeta != null
			    || baseGamma != null) {
			solver = new TriangleSolver2(ShapeType.Triangle);
			solver.setCell(toVariable(GeometryQuantity.SideLengthB)
				.ordinal(), sideB);
			solver.setCell(toVariable(GeometryQuantity.SideLengthC)
				.ordinal(), sideC);
			solver.setCell(
				toVariable(GeometryQuantity.BaseHeightA)
				.ordinal(),
				baseHeightA);
			solver.setCell(
				toVariable(GeometryQuantity.BaseHeightB)
				.ordinal(),
				baseHeightB);
			solver.setCell(
				toVariable(GeometryQuantity.BaseHeightC)
				.ordinal(),
				baseHeightC);
			solver.setCell(toVariable(GeometryQuantity.BaseArea)
				.ordinal(), baseArea);
			solver.setCell(toVariable(GeometryQuantity.BaseAlpha)
				.ordinal(), baseAlpha);
			solver.setCell(toVariable(GeometryQuantity.BaseBeta)
				.ordinal(), baseBeta);
			solver.setCell(toVariable(GeometryQuantity.BaseGamma)
				.ordinal(), baseGamma);
			// The candidate and the Range r go to buildConstraint, and any bounds it places on r
			// are checked by validateRange at the end.
			solver.buildConstraint(toVariable(which).ordinal(),
				cellValue, r);
		    }

		    // Since a < b + c, the perimeter F / h exceeds 2a, so a stays below F / (2h); with F =
		    // 24 and h = 2 the cap is 6. It is set only when the candidate is at least 6 and r's
		    // current upper bound is also at least 6.
		    if (faceArea != null && height != null) {
			double C = faceArea.getValue() / (2.0 * height.getValue());
			if (MathUtils.greaterOrEqual(r.getValue(), C)
				&& MathUtils.greaterOrEqual(r.getUpperBound(), C)) {
			    r.setUpperBound(C);
			    r.setUpperSet(true);
			}
		    }
		    break;
		case SideLengthB:
		    if (baseArea != null || sideA != null || sideC != null
			    || baseHeightA != null
			    || baseHeightB != null
			    || baseHeightC != null
			    || baseAlpha != null
			    || baseBeta != null || baseGamma != null) {
			solver = new TriangleSolver2(ShapeType.Triangle);
			solver.setCell(toVariable(GeometryQuantity.SideLengthA)
				.ordinal(), sideA);
			solver.setCell(toVariable(GeometryQuantity.SideLengthC)
				.ordinal(), sideC);
			solver.setCell(
				toVariable(GeometryQuantity.BaseHeightA)
				.ordinal(),
				baseHeightA);
			solver.setCell(
				toVariable(GeometryQuantity.BaseHeightB)
				.ordinal(),
				baseHeightB);
			solver.setCell(
				toVariable(GeometryQuantity.BaseHeightC)
				.ordinal(),
				baseHeightC);
			solver.setCell(toVariable(GeometryQuantity.BaseArea)
				.ordinal(), baseArea);
			solver.setCell(toVariable(GeometryQuantity.BaseAlpha)
				.ordinal(), baseAlpha);
			solver.setCell(toVariable(GeometryQuantity.BaseBeta)
				.ordinal(), baseBeta);
			solver.setCell(toVariable(GeometryQuantity.BaseGamma)
				.ordinal(), baseGamma);
			solver.buildConstraint(toVariable(which).ordinal(),
				cellValue, r);
		    }
		    // Same F / (2h) cap as for side a.
		    if (faceArea != null && height != null) {
			double C = faceArea.getValue() / (2.0 * height.getValue());
			if (MathUtils.greaterOrEqual(r.getValue(), C)
				&& MathUtils.greaterOrEqual(r.getUpperBound(), C)) {
			    r.setUpperBound(C);
			    r.setUpperSet(true);
			}
		    }
		    break;
		case SideLengthC:
		    if (baseArea != null || sideA != null || sideB != null
			    || baseHeightA != null
			    || baseHeightB != null
			    || baseHeightC != null
			    || baseAlpha != null
			    || baseBeta != null || baseGamma != null) {
			solver = new TriangleSolver2(ShapeType.Triangle);
			solver.setCell(toVariable(GeometryQuantity.SideLengthA)
				.ordinal(), sideA);
			solver.setCell(toVariable(GeometryQuantity.SideLengthB)
				.ordinal(), sideB);
			solver.setCell(
				toVariable(GeometryQuantity.BaseHeightA)
				.ordinal(),
				baseHeightA);
			solver.setCell(
				toVariable(GeometryQuantity.BaseHeightB)
				.ordinal(),
				baseHeightB);
			solver.setCell(
				toVariable(GeometryQuantity.BaseHeightC)
				.ordinal(),
				baseHeightC);
			solver.setCell(toVariable(GeometryQuantity.BaseArea)
				.ordinal(), baseArea);
			solver.setCell(toVariable(GeometryQuantity.BaseAlpha)
				.ordinal(), baseAlpha);
			solver.setCell(toVariable(GeometryQuantity.BaseBeta)
				.ordinal(), baseBeta);
			solver.setCell(toVariable(GeometryQuantity.BaseGamma)
				.ordinal(), baseGamma);
			solver.buildConstraint(toVariable(which).ordinal(),
				cellValue, r);
		    }
		    // Same F / (2h) cap as for side a.
		    if (faceArea != null && height != null) {
			double C = faceArea.getValue() / (2.0 * height.getValue());
			if (MathUtils.greaterOrEqual(r.getValue(), C)
				&& MathUtils.greaterOrEqual(r.getUpperBound(), C)) {
			    r.setUpperBound(C);
			    r.setUpperSet(true);
			}
		    }
		    break;
		// F = h (a + b + c) exceeds 2h times the longest side, so height is capped by F / (2 *
		// longest known side); F = 24 with longest side 5 gives 2.4.
		case Height:
		    if (faceArea != null
			    && (sideA != null || sideB != null || sideC != null)) {
			double h = faceArea.getValue() / (2.0 * maxSideLength());
			if (MathUtils.greaterOrEqual(r.getValue(), h)
				&& MathUtils.greaterOrEqual(r.getUpperBound(), h)) {
			    r.setUpperBound(h);
			    r.setUpperSet(true);
			}
		    }
		    else if (faceArea != null && (baseHeightA != null
			    || baseHeightB != null || baseHeightC != null)) {
			double h = faceArea.getValue() / (2.0 * maxBaseHeight());
			if (MathUtils.greaterOrEqual(r.getValue(), h)
				&& MathUtils.greaterOrEqual(r.getUpperBound(), h)) {
			    r.setUpperBound(h);
			    r.setUpperSet(true);
			}
		    }
		    break;
		// Total area is at least twice the base area; with S = 6 the lower bound is 12, set when
		// the candidate and the current lower bound are both at most 12.
		case Area:
		    if (baseArea != null) {
			double p = baseArea.getValue() * 2.0;
			if (MathUtils.lessOrEqual(r.getValue(), p)
				&& MathUtils.lessOrEqual(r.getLowerBound(), p)) {
			    r.setLowerBound(p);
			    r.setLowerSet(true);
			}
		    }
		    // Total area is also at least the lateral area.
		    if (faceArea != null) {
			double p = faceArea.getValue();
			if (MathUtils.lessOrEqual(r.getValue(), p)
				&& MathUtils.lessOrEqual(r.getLowerBound(), p)) {
			    r.setLowerBound(p);
			    r.setLowerSet(true);
			}
		    }
		    else if (height != null && (sideA != null || sideB != null
			    || sideC != null)) {
			double p = 2.0 * height.getValue() * maxSideLength();
			if (MathUtils.lessOrEqual(r.getValue(), p)
				&& MathUtils.lessOrEqual(r.getLowerBound(), p)) {
			    r.setLowerBound(p);
			    r.setLowerSet(true);
			}
		    }
		    else if (height != null && (baseHeightA != null
			    || baseHeightB != null || baseHeightC != null)) {
			double p = 2.0 * height.getValue() * maxBaseHeight();
			if (MathUtils.lessOrEqual(r.getValue(), p)
				&& MathUtils.lessOrEqual(r.getLowerBound(), p)) {
			    r.setLowerBound(p);
			    r.setLowerSet(true);
			}
		    }
		    break;
		case FaceArea:
		    // Lateral area cannot exceed total area, which is read from outputValue.
		    if (outputValue != null) {
			double p = outputValue.getValue();
			if (MathUtils.greaterOrEqual(r.getValue(), p)
				&& MathUtils.greaterOrEqual(r.getUpperBound(), p)) {
			    r.setUpperBound(p);
			    r.setUpperSet(true);
			}
		    }
		    // The perimeter exceeds twice the longest side, so lateral area exceeds 2 * h *
		    // longest side; h = 2 with sides 3, 4, 5 gives a bound of 20 against an actual 24.
		    if (height != null && (sideA != null || sideB != null
			    || sideC != null)) {
			double p = 2.0 * height.getValue() * maxSideLength();
			if (MathUtils.lessOrEqual(r.getValue(), p)
				&& MathUtils.lessOrEqual(r.getLowerBound(), p)) {
			    r.setLowerBound(p);
			    r.setLowerSet(true);
			}
		    }
		    else if (height != null && (baseHeightA != null
			    || baseHeightB != null || baseHeightC != null)) {
			double p = 2.0 * height.getValue() * maxBaseHeight();
			if (MathUtils.lessOrEqual(r.getValue(), p)
				&& MathUtils.lessOrEqual(r.getLowerBound(), p)) {
			    r.setLowerBound(p);
			    r.setLowerSet(true);
			}
		    }
		    break;
		case BaseHeightA:
		    if (baseArea != null || sideA != null || sideB != null
			    || sideC != null
			    || baseHeightB != null
			    || baseHeightC != null
			    || baseAlpha != null
			    || baseBeta != null
			    || baseGamma != null) {
			solver = new TriangleSolver2(ShapeType.Triangle);
			solver.setCell(toVariable(GeometryQuantity.SideLengthA)
				.ordinal(), sideA);
			solver.setCell(toVariable(GeometryQuantity.SideLengthB)
				.ordinal(), sideB);
			solver.setCell(toVariable(GeometryQuantity.SideLengthC)
				.ordinal(), sideC);
			solver.setCell(
				toVariable(GeometryQuantity.BaseHeightB)
				.ordinal(),
				baseHeightB);
			solver.setCell(
				toVariable(GeometryQuantity.BaseHeightC)
				.ordinal(),
				baseHeightC);
			solver.setCell(toVariable(GeometryQuantity.BaseArea)
				.ordinal(), baseArea);
			solver.setCell(toVariable(GeometryQuantity.BaseAlpha)
				.ordinal(), baseAlpha);
			solver.setCell(toVariable(GeometryQuantity.BaseBeta)
				.ordinal(), baseBeta);
			solver.setCell(toVariable(GeometryQuantity.BaseGamma)
				.ordinal(), baseGamma);
			solver.buildConstraint(toVariable(which).ordinal(),
				cellValue, r);
		    }

		    // Base heights get the same F / (2h) cap as the sides.
		    if (faceArea != null && height != null) {
			double C = faceArea.getValue() / (2.0 * height.getValue());
			if (MathUtils.greaterOrEqual(r.getValue(), C)
				&& MathUtils.greaterOrEqual(r.getUpperBound(), C)) {
			    r.setUpperBound(C);
			    r.setUpperSet(true);
			}
		    }
		    break;
		case BaseHeightB:
		    if (baseArea != null || sideA != null || sideB != null
			    || sideC != null
			    || baseHeightA != null
			    || baseHeightC != null
			    || baseAlpha != null
			    || baseBeta != null
			    || baseGamma != null) {
			solver = new TriangleSolver2(ShapeType.Triangle);
			solver.setCell(toVariable(GeometryQuantity.SideLengthA)
				.ordinal(), sideA);
			solver.setCell(toVariable(GeometryQuantity.SideLengthB)
				.ordinal(), sideB);
			solver.setCell(toVariable(GeometryQuantity.SideLengthC)
				.ordinal(), sideC);
			solver.setCell(
				toVariable(GeometryQuantity.BaseHeightA)
				.ordinal(),
				baseHeightA);
			solver.setCell(
				toVariable(GeometryQuantity.BaseHeightC)
				.ordinal(),
				baseHeightC);
			solver.setCell(toVariable(GeometryQuantity.BaseArea)
				.ordinal(), baseArea);
			solver.setCell(toVariable(GeometryQuantity.BaseAlpha)
				.ordinal(), baseAlpha);
			solver.setCell(toVariable(GeometryQuantity.BaseBeta)
				.ordinal(), baseBeta);
			solver.setCell(toVariable(GeometryQuantity.BaseGamma)
				.ordinal(), baseGamma);
			solver.buildConstraint(toVariable(which).ordinal(),
				cellValue, r);
		    }
		    if (faceArea != null && height != null) {
			double C = faceArea.getValue() / (2.0 * height.getValue());
			if (MathUtils.greaterOrEqual(r.getValue(), C)
				&& MathUtils.greaterOrEqual(r.getUpperBound(), C)) {
			    r.setUpperBound(C);
			    r.setUpperSet(true);
			}
		    }
		    break;
		case BaseHeightC:
		    if (baseArea != null || sideA != null || sideB != null
			    || sideC != null
			    || baseHeightA != null
			    || baseHeightB != null
			    || baseAlpha != null
			    || baseBeta != null
			    || baseGamma != null) {
			solver = new TriangleSolver2(ShapeType.Triangle);
			solver.setCell(toVariable(GeometryQuantity.SideLengthA)
				.ordinal(), sideA);
			solver.setCell(toVariable(GeometryQuantity.SideLengthB)
				.ordinal(), sideB);
			solver.setCell(toVariable(GeometryQuantity.SideLengthC)
				.ordinal(), sideC);
			solver.setCell(
				toVariable(GeometryQuantity.BaseHeightA)
				.ordinal(),
				baseHeightA);
			solver.setCell(
				toVariable(GeometryQuantity.BaseHeightB)
				.ordinal(),
				baseHeightB);
			solver.setCell(toVariable(GeometryQuantity.BaseArea)
				.ordinal(), baseArea);
			solver.setCell(toVariable(GeometryQuantity.BaseAlpha)
				.ordinal(), baseAlpha);
			solver.setCell(toVariable(GeometryQuantity.BaseBeta)
				.ordinal(), baseBeta);
			solver.setCell(toVariable(GeometryQuantity.BaseGamma)
				.ordinal(), baseGamma);
			solver.buildConstraint(toVariable(which).ordinal(),
				cellValue, r);
		    }
		    if (faceArea != null && height != null) {
			double C = faceArea.getValue() / (2.0 * height.getValue());
			if (MathUtils.greaterOrEqual(r.getValue(), C)
				&& MathUtils.greaterOrEqual(r.getUpperBound(), C)) {
			    r.setUpperBound(C);
			    r.setUpperSet(true);
			}
		    }
		    break;
		// Base area is bounded by the other base values through the solver and, when total area is
		// known, by half of it.
		case BaseArea:
		    if (sideA != null || sideB != null || sideC != null
			    || baseHeightA != null
			    || baseHeightB != null
			    || baseHeightC != null
			    || baseAlpha != null
			    || baseBeta != null || baseGamma != null) {
			solver = new TriangleSolver2(ShapeType.Triangle);
			solver.setCell(toVariable(GeometryQuantity.SideLengthA)
				.ordinal(), sideA);
			solver.setCell(toVariable(GeometryQuantity.SideLengthB)
				.ordinal(), sideB);
			solver.setCell(toVariable(GeometryQuantity.SideLengthC)
				.ordinal(), sideC);
			solver.setCell(
				toVariable(GeometryQuantity.BaseHeightA)
				.ordinal(),
				baseHeightA);
			solver.setCell(
				toVariable(GeometryQuantity.BaseHeightB)
				.ordinal(),
				baseHeightB);
			solver.setCell(
				toVariable(GeometryQuantity.BaseHeightC)
				.ordinal(),
				baseHeightC);
			solver.setCell(toVariable(GeometryQuantity.BaseAlpha)
				.ordinal(), baseAlpha);
			solver.setCell(toVariable(GeometryQuantity.BaseBeta)
				.ordinal(), baseBeta);
			solver.setCell(toVariable(GeometryQuantity.BaseGamma)
				.ordinal(), baseGamma);
			solver.buildConstraint(toVariable(which).ordinal(),
				cellValue, r);
		    }
		    if (outputValue != null) {
			// Two bases fit inside the total area, so total 48 caps the base area at 24.
			double C = outputValue.getValue() / 2.0;
			if (MathUtils.greaterOrEqual(r.getValue(), C)
				&& MathUtils.greaterOrEqual(r.getUpperBound(), C)) {
			    r.setUpperBound(C);
			    r.setUpperSet(true);
			}
		    }
		    break;
		case BaseAlpha:
		    // Angle cells always build a solver, even with no other base value known, unlike the
		    // side, height and area cases.
		    solver = new TriangleSolver2(ShapeType.Triangle);
		    solver.setCell(toVariable(GeometryQuantity.SideLengthA).ordinal(),
			    sideA);
		    solver.setCell(toVariable(GeometryQuantity.SideLengthB).ordinal(),
			    sideB);
		    solver.setCell(toVariable(GeometryQuantity.SideLengthC).ordinal(),
			    sideC);
		    solver.setCell(
			    toVariable(GeometryQuantity.BaseHeightA).ordinal(),
			    baseHeightA);
		    solver.setCell(
			    toVariable(GeometryQuantity.BaseHeightB).ordinal(),
			    baseHeightB);
		    solver.setCell(
			    toVariable(GeometryQuantity.BaseHeightC).ordinal(),
			    baseHeightC);
		    solver.setCell(toVariable(GeometryQuantity.BaseArea).ordinal(),
			    baseArea);
		    solver.setCell(toVariable(GeometryQuantity.BaseBeta).ordinal(),
			    baseBeta);
		    solver.setCell(toVariable(GeometryQuantity.BaseGamma).ordinal(),
			    baseGamma);
		    solver.buildConstraint(toVariable(which).ordinal(), cellValue,
			    r);
		    break;
		case BaseBeta:
		    solver = new TriangleSolver2(ShapeType.Triangle);
		    solver.setCell(toVariable(GeometryQuantity.SideLengthA).ordinal(),
			    sideA);
		    solver.setCell(toVariable(GeometryQuantity.SideLengthB).ordinal(),
			    sideB);
		    solver.setCell(toVariable(GeometryQuantity.SideLengthC).ordinal(),
			    sideC);
		    solver.setCell(
			    toVariable(GeometryQuantity.BaseHeightA).ordinal(),
			    baseHeightA);
		    solver.setCell(
			    toVariable(GeometryQuantity.BaseHeightB).ordinal(),
			    baseHeightB);
		    solver.setCell(
			    toVariable(GeometryQuantity.BaseHeightC).ordinal(),
			    baseHeightC);
		    solver.setCell(toVariable(GeometryQuantity.BaseArea).ordinal(),
			    baseArea);
		    solver.setCell(toVariable(GeometryQuantity.BaseAlpha).ordinal(),
			    baseAlpha);
		    solver.setCell(toVariable(GeometryQuantity.BaseGamma).ordinal(),
			    baseGamma);
		    solver.buildConstraint(toVariable(which).ordinal(), cellValue,
			    r);
		    break;
		case BaseGamma:
		    solver = new TriangleSolver2(ShapeType.Triangle);
		    solver.setCell(toVariable(GeometryQuantity.SideLengthA).ordinal(),
			    sideA);
		    solver.setCell(toVariable(GeometryQuantity.SideLengthB).ordinal(),
			    sideB);
		    solver.setCell(toVariable(GeometryQuantity.SideLengthC).ordinal(),
			    sideC);
		    solver.setCell(
			    toVariable(GeometryQuantity.BaseHeightA).ordinal(),
			    baseHeightA);
		    solver.setCell(
			    toVariable(GeometryQuantity.BaseHeightB).ordinal(),
			    baseHeightB);
		    solver.setCell(
			    toVariable(GeometryQuantity.BaseHeightC).ordinal(),
			    baseHeightC);
		    solver.setCell(toVariable(GeometryQuantity.BaseArea).ordinal(),
			    baseArea);
		    solver.setCell(toVariable(GeometryQuantity.BaseAlpha).ordinal(),
			    baseAlpha);
		    solver.setCell(toVariable(GeometryQuantity.BaseBeta).ordinal(),
			    baseBeta);
		    solver.buildConstraint(toVariable(which).ordinal(), cellValue,
			    r);
		    break;
		default:
		    break;
	    }

	    validateRange(errors, r.getLowerBound(), r.isLowerSet(),
		    r.getUpperBound(), r.isUpperSet());
	}
	// A null cellValue skips every check and returns the Diagnostics with nothing added.
	return errors;
    }

    /**
     * Builds the reference formula groups for volume, total area, base area and lateral area, each
     * a titled LineList. The base-area lines come from the shared triangle solver and are resolved
     * against its cell table, so prepareSolver runs first to create it or, if it exists, clear it.
     */
    @Override
    public ArrayList getFlaggedList()
    {
	ArrayList result = new ArrayList();
	LineList calc = new LineList();
	calc.setTitle(Messages.translate("Objętość"));
	FormatState formula = formulas.volumeFormula();
	calc.append(new MathLine(formula));
	result.add(calc);

	calc = new LineList();
	calc.setTitle(Messages.translate("Pole powierzchni"));
	formula = formulas.areaFormula();
	calc.append(new MathLine(formula));
	result.add(calc);

	calc = new LineList();
	calc.setTitle(Messages.translate("Pole podstawy"));
	// solver stays null until prepareSolver has run once, so this call must come before getSolver.
	prepareSolver();
	formula = ((TriangleFormulas4) solver.getSolver()).areaFromSide(TriangleProperty.SideA.ordinal());
	formula = resolveDependencies(formula, solver.getCellTable());
	calc.append(new MathLine(formula));
	formula = ((TriangleFormulas4) solver.getSolver()).heronAreaDefault();
	formula = resolveDependencies(formula, solver.getCellTable());
	calc.append(new MathLine(formula));
	formula = ((TriangleFormulas4) solver.getSolver()).areaFromAngles(TriangleProperty.Alpha.ordinal());
	formula = resolveDependencies(formula, solver.getCellTable());
	calc.append(new MathLine(formula));
	result.add(calc);

	calc = new LineList();
	calc.setTitle(Messages.translate("Pole powierzchni bocznej"));
	formula = formulas.lateralAreaFormula();
	calc.append(new MathLine(formula));
	formula = formulas.faceAreaFormula();
	calc.append(new MathLine(formula));
	result.add(calc);
	return result;
    }

    /**
     * Total area P = 2S + F; base 6 and lateral 36 give 48. The result goes straight into
     * outputValue, skipping setCenter and updateValue. Every calc method follows the same order:
     * begin, general formula, calculateInputs with the source ids, substituted formula, result
     * line, end.
     */
    public void calcAreaFromBaseAndFace()
    {
	FormatState formula;

	if (baseArea != null && faceArea != null) {
	    int index = GeometryQuantity.Area.ordinal();
	    beginCalculation(index);

	    formula = formulas.areaFormula();
	    getCalculations(index).addItem(new MathLine(formula));
	    calculateInputs(index, new int[]{GeometryQuantity.BaseArea.ordinal(), GeometryQuantity.FaceArea.ordinal()});
	    formula = formulas.areaFormulaWith(baseArea, faceArea);
	    getCalculations(index).addItem(new MathLine(formula));

	    outputValue = CompositeExpression.add(CompositeExpression.multiply(
		    baseArea, new FractionExpression(2)), faceArea);
	    getCalculations(index).addItem(new MathLine(formulas.formulaFor(index,
		    outputValue)));
	    endCalculation(index);
	}
    }

    /**
     * P = 2S + a h + b h + c h; a 3-4-5 base with S = 6 and h = 2 gives 12 + 6 + 8 + 10 = 36. It
     * gives the same number as 2S + F but lets canCompute find total area before lateral area is
     * known.
     */
    public void calcAreaFromSides()
    {
	FormatState formula;

	if (baseArea != null && sideA != null && sideB != null
		&& sideC != null && height != null) {
	    int index = GeometryQuantity.Area.ordinal();
	    beginCalculation(index);

	    formula = formulas.areaFormulaFromSides();
	    getCalculations(index).addItem(new MathLine(formula));
	    calculateInputs(index,
		    new int[]{GeometryQuantity.BaseArea.ordinal(), GeometryQuantity.SideLengthA.ordinal(), GeometryQuantity.SideLengthB.ordinal(),
			GeometryQuantity.SideLengthC.ordinal(), GeometryQuantity.Height.ordinal()});

	    formula = formulas.areaFormulaFromSidesWith(this.baseArea,
		    sideA, sideB, sideC, height);
	    getCalculations(index).addItem(new MathLine(formula));

	    outputValue = CompositeExpression.add(CompositeExpression
		    .multiply(baseArea, new FractionExpression(2)),
		    CompositeExpression.sumOf(CompositeExpression.multiply(
			    sideA, height), CompositeExpression.multiply(
				    sideB, height), CompositeExpression.multiply(sideC,
				    height)));
	    getCalculations(index).addItem(new MathLine(formulas.formulaFor(index,
		    outputValue)));
	    endCalculation(index);
	}
    }

    @Override
    public void setCenter(MathNode newValue)
    {
	// The old Area value is captured before super.setCenter replaces outputValue, so
	// updateValue gets the real previous value.
	MathNode oldValue = outputValue;
	super.setCenter(newValue);
	updateValue(GeometryQuantity.Area.ordinal(), outputValue, oldValue);
    }

    /**
     * S = (P - F) / 2; total 48 and lateral 36 give 6. baseArea first holds the difference and is
     * then replaced by the halved expression before the result line is added.
     */
    public void calcBaseAreaFromAreaAndFace()
    {
	FormatState formula;

	if (outputValue != null && faceArea != null) {
	    int index = GeometryQuantity.BaseArea.ordinal();
	    beginCalculation(index);

	    formula = formulas.baseAreaFormula();
	    getCalculations(index).addItem(new MathLine(formula));
	    calculateInputs(index, new int[]{GeometryQuantity.Area.ordinal(), GeometryQuantity.FaceArea.ordinal()});
	    formula = formulas.baseAreaFormulaWith(this.outputValue, faceArea);
	    getCalculations(index).addItem(new MathLine(formula));

	    baseArea = CompositeExpression.add(outputValue,
		    CompositeExpression.negated(faceArea));
	    MathNode expr = CompositeExpression.multiply(baseArea,
		    new FractionExpression(1, 2));
	    baseArea = expr;
	    getCalculations(index).addItem(new MathLine(formulas.formulaFor(index, baseArea)));
	    endCalculation(index);
	}
    }

    /**
     * Solves F = (a + b + c) h for the side named by inputQuantity, taking the other two sides
     * through getCellValue. F = 24, h = 2 and known sides 4 and 5 give (24 - 8 - 10) / 2 = 3. Any
     * quantity other than SideLengthA or SideLengthB is treated as side c.
     */
    public void calcSideFromFaceArea(GeometryQuantity inputQuantity)
    {
	GeometryQuantity h1;
	GeometryQuantity h2;
	if (inputQuantity == GeometryQuantity.SideLengthA) {
	    h1 = GeometryQuantity.SideLengthB;
	    h2 = GeometryQuantity.SideLengthC;
	}
	else if (inputQuantity == GeometryQuantity.SideLengthB) {
	    h1 = GeometryQuantity.SideLengthA;
	    h2 = GeometryQuantity.SideLengthC;
	}
	else {
	    h1 = GeometryQuantity.SideLengthA;
	    h2 = GeometryQuantity.SideLengthB;
	}

	MathNode hc1 = getCellValue(h1.ordinal());
	MathNode hc2 = getCellValue(h2.ordinal());

	if (hc1 != null && hc2 != null && height != null && faceArea != null) {
	    int index = inputQuantity.ordinal();
	    beginCalculation(index);
	    FormatState formula = formulas.sideLengthFormula(index);
	    getCalculations(index).addItem(new MathLine(formula));
	    calculateInputs(index,
		    new int[]{h1.ordinal(), h2.ordinal(), GeometryQuantity.Height.ordinal(), GeometryQuantity.FaceArea.ordinal()});
	    formula = formulas.sideLengthFormulaWith(index, faceArea, hc1, hc2,
		    height);
	    getCalculations(index).addItem(new MathLine(formula));

	    // The Division expression starts with the numerator; the denominator is appended
	    // afterwards through addTerm.
	    CompositeExpression expr = new CompositeExpression(
		    CompositeExpression.sumOf(faceArea, CompositeExpression
			    .negated(CompositeExpression.multiply(hc1, height)),
			    CompositeExpression.negated(CompositeExpression.multiply(hc2, height))),
			    CompositeExpression.Operator.Division);
	    MathNode denominator = height.clone();
	    expr.addTerm(denominator);
	    expr.reset();
	    setCell(index, expr);
	    getCalculations(index).addItem(new MathLine(formulas.formulaFor(index, expr)));
	    endCalculation(index);
	}
    }

    /**
     * F = a h + b h + c h; sides 3, 4, 5 with h = 2 give 6 + 8 + 10 = 24. The result goes straight
     * into faceArea.
     */
    public void calcFaceAreaFromSides()
    {
	FormatState formula;

	if (sideA != null && sideB != null && sideC != null && height != null) {
	    int index = GeometryQuantity.FaceArea.ordinal();
	    beginCalculation(index);
	    formula = formulas.lateralAreaFormula();
	    getCalculations(index).addItem(new MathLine(formula));
	    calculateInputs(index,
		    new int[]{
			GeometryQuantity.SideLengthA.ordinal(),
			GeometryQuantity.SideLengthB.ordinal(),
			GeometryQuantity.SideLengthC.ordinal(),
			GeometryQuantity.Height.ordinal()
		    });

	    formula = formulas.lateralAreaFormulaWith(sideA, sideB,
		    sideC, height);
	    getCalculations(index).addItem(new MathLine(formula));
	    faceArea = CompositeExpression.sumOf(CompositeExpression.multiply(
		    sideA, height), CompositeExpression.multiply(sideB,
			    height), CompositeExpression.multiply(sideC, height));
	    getCalculations(index).addItem(
		    new MathLine(formulas.formulaFor(index, faceArea)));
	    endCalculation(index);
	}
    }

    /**
     * F = P - 2S, built as P + (-2) S; total 48 and base 6 give 36.
     */
    public void calcFaceAreaFromArea()
    {
	FormatState formula;

	if (outputValue != null && baseArea != null) {
	    int index = GeometryQuantity.FaceArea.ordinal();
	    beginCalculation(index);
	    formula = formulas.faceAreaFormula();
	    getCalculations(index).addItem(new MathLine(formula));
	    calculateInputs(index, new int[]{GeometryQuantity.Area.ordinal(), GeometryQuantity.BaseArea.ordinal()});
	    formula = formulas.faceAreaFormulaWith(outputValue, baseArea);
	    getCalculations(index).addItem(new MathLine(formula));
	    faceArea = CompositeExpression.add(outputValue,
		    CompositeExpression.multiply(baseArea, new FractionExpression(-2)));
	    getCalculations(index).addItem(new MathLine(formulas.formulaFor(index, faceArea)));
	    endCalculation(index);
	}
    }

    /**
     * h = (P - 2S) / (a + b + c) with P read from outputValue; total 36, base 6 and sides 3, 4, 5
     * give 24 / 12 = 2.
     */
    public void calcHeightFromArea()
    {
	FormatState formula;

	if (baseArea != null && sideA != null && sideB != null
		&& sideC != null && outputValue != null) {
	    int index = GeometryQuantity.Height.ordinal();
	    beginCalculation(index);
	    formula = formulas.heightFormulaFromArea();
	    getCalculations(index).addItem(new MathLine(formula));
	    calculateInputs(index,
		    new int[]{GeometryQuantity.Area.ordinal(), GeometryQuantity.BaseArea.ordinal(), GeometryQuantity.SideLengthA.ordinal(),
			GeometryQuantity.SideLengthB.ordinal(), GeometryQuantity.SideLengthC.ordinal()});

	    formula = formulas.heightFormulaFromAreaWith(outputValue,
		    baseArea, sideA, sideB, sideC);
	    getCalculations(index).addItem(new MathLine(formula));
	    CompositeExpression expr = new CompositeExpression(
		    CompositeExpression.add(outputValue, CompositeExpression.multiply(
			    baseArea, new FractionExpression(-2))),
			    CompositeExpression.Operator.Division);
	    MathNode denominator = CompositeExpression.sumOf(sideA, sideB, sideC);
	    expr.addTerm(denominator);
	    expr.reset();
	    setCell(index, expr);
	    getCalculations(index).addItem(new MathLine(formulas.formulaFor(index, expr)));
	    endCalculation(index);
	}
    }

    /**
     * h = F / (a + b + c); lateral 24 over perimeter 12 gives 2.
     */
    public void calcHeightFromFaceArea()
    {
	FormatState formula;

	if (sideA != null && sideB != null && sideC != null && faceArea != null) {
	    int index = GeometryQuantity.Height.ordinal();
	    beginCalculation(index);
	    formula = formulas.heightFormulaFromFaceArea();
	    getCalculations(index).addItem(new MathLine(formula));
	    calculateInputs(index,
		    new int[]{GeometryQuantity.SideLengthA.ordinal(), GeometryQuantity.SideLengthB.ordinal(), GeometryQuantity.SideLengthC.ordinal(), GeometryQuantity.FaceArea.ordinal()});
	    formula = formulas.heightFormulaFromFaceAreaWith(this.faceArea,
		    sideA, sideB, sideC);
	    getCalculations(index).addItem(new MathLine(formula));
	    CompositeExpression expr = new CompositeExpression(faceArea.clone(),
		    CompositeExpression.Operator.Division);
	    MathNode denominator = CompositeExpression.sumOf(sideA, sideB, sideC);
	    expr.addTerm(denominator);
	    expr.reset();
	    setCell(index, expr);
	    getCalculations(index).addItem(new MathLine(formulas.formulaFor(index, expr)));
	    endCalculation(index);
	}
    }

    /**
     * Two-known form of solveWithFourSides: side1 is the target and side2, side3 are the knowns.
     */
    public void solveWithThreeSides(GeometryQuantity side1,
	    GeometryQuantity side2, GeometryQuantity side3)
    {
	solveWithFourSides(side1, side2, side3, null);
    }

    /**
     * Computes side1 with the shared triangle solver from the values of side2, side3 and, when not
     * null, side4; any base-triangle quantity may take these roles. Every argument must be a base
     * quantity because toVariable gives null for the rest. Nothing is written when a needed value
     * is missing or the solver yields no value for the target.
     */
    public void solveWithFourSides(GeometryQuantity side1,
	    GeometryQuantity side2, GeometryQuantity side3,
	    GeometryQuantity side4)
    {
	MathNode val1 = getCellValue(side2.ordinal());
	MathNode val2 = getCellValue(side3.ordinal());
	MathNode val3 = side4 == null ? null : getCellValue(side4.ordinal());

	if (val1 != null && val2 != null
		&& (side4 == null || val3 != null)) {
	    prepareSolver();
	    if (solver != null) {
		int index = side1.ordinal();
		TriangleProperty p1 = toVariable(side2);
		TriangleProperty p2 = toVariable(side3);
		TriangleProperty p3 = null;

		if (side4 != null) {
		    p3 = toVariable(side4);
		}

		TriangleProperty p4 = toVariable(side1);
		solver.setCurrentProperty(p4);
		// Auto-recalculation is off while the first knowns go in and is switched back on just
		// before the last one, so the solver only works out the target once every known is in
		// place.
		solver.setAutoRecalc(false);
		solver.evaluate(p1.ordinal(), val1);

		if (p3 != null) {
		    solver.evaluate(p2.ordinal(), val2);
		    solver.setAutoRecalc(true);
		    solver.evaluate(p3.ordinal(), val3);
		}
		else {
		    solver.setAutoRecalc(true);
		    solver.evaluate(p2.ordinal(), val2);
		}

		// On success the solver's formula sheet and calculation lines are copied under this
		// prism's index for the target, and calculateInputs records which knowns were used.
		if (solver.getCellValue(p4.ordinal()) != null) {
		    beginCalculation(index);
		    solver.expandLists(p4.ordinal());
		    appendPart(index,
			    solver.getFormulaSheet(p4.ordinal()));
		    if (p3 != null) {
			calculateInputs(index,
				new int[]{side2.ordinal(), side3.ordinal(), side4.ordinal()});
		    }
		    else {
			calculateInputs(index,
				new int[]{side2.ordinal(), side3.ordinal()});
		    }

		    setCell(index, solver.getCellValue(p4.ordinal()));
		    appendList(index,
			    solver.getCalculations(p4.ordinal()), 0);
		    endCalculation(index);
		}
	    }
	}
    }

    /**
     * Empties every derived cell through setCell before the base reset, so only entered values
     * remain; this clearing does not go through updateValue.
     */
    @Override
    public void resetSheets() {
	for (Integer i : (ArrayList<Integer>) outputIds) {
	    setCell(i.intValue(), null);
	}
	super.resetSheets();
    }

    /**
     * Divides volume by the other factor of V = S h: for a BaseArea target it divides by Height,
     * otherwise by BaseArea. Volume 12 with base 6 gives height 2. canCompute passes only Height
     * or BaseArea.
     */
    public void calcFromVolume(GeometryQuantity inputQuantity)
    {
	FormatState formula;
	MathNode value;

	GeometryQuantity h = GeometryQuantity.BaseArea;
	if (inputQuantity == h) {
	    h = GeometryQuantity.Height;
	}

	value = getCellValue(h.ordinal());

	if (value != null && volume != null) {
	    int index = inputQuantity.ordinal();
	    beginCalculation(index);

	    formula = formulas.formulaFromVolume(index);
	    getCalculations(index).addItem(new MathLine(formula));
	    calculateInputs(index, new int[]{h.ordinal(), GeometryQuantity.Volume.ordinal()});
	    formula = formulas.formulaFromVolumeWith(index, volume, value);
	    getCalculations(index).addItem(new MathLine(formula));
	    CompositeExpression expr = new CompositeExpression(volume.clone(),
		    CompositeExpression.Operator.Division);
	    MathNode denominator = value.clone();
	    expr.addTerm(denominator);
	    expr.reset();
	    setCell(index, expr);
	    getCalculations(index).addItem(new MathLine(formulas.formulaFor(index, expr)));
	    endCalculation(index);
	}
    }

    @Override
    public String getTitle()
    {
	return Messages.translate("Graniastosłup trójkątny");
    }

    /**
     * V = S h; base 6 and height 2 give 12, stored straight into volume.
     */
    public void calcVolume()
    {
	if (baseArea != null && height != null) {
	    int index = GeometryQuantity.Volume.ordinal();
	    beginCalculation(index);
	    FormatState formula = formulas.volumeFormula();
	    getCalculations(index).addItem(new MathLine(formula));
	    calculateInputs(index, new int[]{GeometryQuantity.BaseArea.ordinal(), GeometryQuantity.Height.ordinal()});
	    formula = formulas.volumeFormulaWith(baseArea, height);
	    getCalculations(index).addItem(new MathLine(formula));
	    volume = CompositeExpression.multiply(baseArea, height);
	    getCalculations(index).addItem(
		    new MathLine(formulas.formulaFor(index, volume)));
	    endCalculation(index);
	}
    }

    @Override
    public MathNode getCellValue(int i)
    {
	// Area is read through getPivot, which goes with the outputValue field written by setCell
	// and setCenter.
	GeometryQuantity q = GeometryQuantity.values()[i];
	switch (q) {
	    case SideLengthA:
		return getSideA();
	    case SideLengthB:
		return getSideB();
	    case SideLengthC:
		return getSideC();
	    case Height:
		return getHeight();
	    case Area:
		return getPivot();
	    case Volume:
		return getVolume();
	    case FaceArea:
		return getFaceArea();
	    case BaseHeightA:
		return getBaseHeightA();
	    case BaseHeightB:
		return getBaseHeightB();
	    case BaseHeightC:
		return getBaseHeightC();
	    case BaseArea:
		return getBaseArea();
	    case BaseAlpha:
		return getBaseAlpha();
	    case BaseBeta:
		return getBaseBeta();
	    case BaseGamma:
		return getBaseGamma();
	    // Reached only by an enum value that has no case above.
	    default:
		return null;
	}
    }

    public MathNode getBaseAlpha()
    {
	return baseAlpha;
    }

    public MathNode getBaseArea()
    {
	return baseArea;
    }

    /**
     * cellTable and names must be set before PrismFormulas3 is created, because it is built from
     * them.
     */
    public TriangularPrism(ArgumentTable inputTable,
	    LinkedHashMap cellNames)
    {
	cellTable = inputTable;
	names = cellNames;
	formulas = new PrismFormulas3(cellTable, names);
    }
}
