package app.triangle2;

import app.formula.ArgumentTable;
import java.util.LinkedHashMap;
import math.MathNode;
import i18n.Messages;

public class TrapezoidFigure extends AbstractFormula {

	private enum TriangleType {
		Right,
		Isosceles
	}

	private PartSolver firstPartSolver;
	private PartSolver secondPartSolver;
	private ShapeSolver firstShapeSolver;
	private ShapeSolver secondShapeSolver;
	private ShapeSolver thirdShapeSolver;
	private ShapeType trapezoidType;
	private ProblemType problemType;
	private LinkedHashMap valueMap;
	private TriangleType kind;
	private TriangleSolver2 alphaTriangle;
	private TriangleSolver2 betaTriangle;
	private TriangleSolver2 thirdTriangle;
	private TriangleSolver2 fourthTriangle;
	private TriangleSolver2 fifthTriangle;
	private TriangleSolver2 sixthTriangle;
	private TriangleSolver2 seventhTriangle;
	private TriangleSolver2 eighthTriangle;
	private QuadrilateralProperty currentSide;

	private MathNode segmentY;
	private MathNode segmentX;
	private MathNode height;
	private MathNode sideA;
	private MathNode sideB;
	private MathNode sideC;
	private MathNode sideD;
	private MathNode diagonal1;
	private MathNode diagonal2;
	private MathNode alpha;
	private MathNode beta;
	private ShapeType shapeType;

	public TrapezoidFigure() {
		this(ShapeType.Trapezoid);
	}

	/**
	 * Solves key1 through the triangle cut off by the diagonal key2 and copies the result into this figure.
	 */
	private void fillTriangle(QuadrilateralProperty key1, QuadrilateralProperty key2) {
		int keyIndex = key1.ordinal();
		QuadrilateralProperty trapezProp1;
		QuadrilateralProperty trapezProp2;
		QuadrilateralProperty trapezProp3;
		ProblemType construction = null;
		ProblemType type = null;

		TriangleProperty prop1;
		TriangleProperty prop2;
		TriangleProperty prop3;
		MathNode value1;
		MathNode value2;
		MathNode value3;

		TriangleSolver2 solver = null;
		TriangleProperty p = null;

		if (key2 == QuadrilateralProperty.Diagonal1) {
			if (key1 == QuadrilateralProperty.Diagonal1) {
				trapezProp1 = QuadrilateralProperty.Height;
				trapezProp2 = QuadrilateralProperty.SideA;
				// In the isosceles case side c takes the place of side d as the third side of this
				// triangle; the same swap is made in buildFirstTriangle.
				if (kind != TriangleType.Isosceles) {
					trapezProp3 = QuadrilateralProperty.SideD;
				} else {
					trapezProp3 = QuadrilateralProperty.SideC;
				}

				if (shapeType == ShapeType.Trapezoid) {
					construction = ProblemType.TrapezoidRightTriangleHeightAndSideD;
					type = ProblemType.TrapezoidRightTriangleDiagonal1AndHeightAndSideA;
				} else if (shapeType == ShapeType.RightTrapezoid) {
					construction = ProblemType.RightTrapezoidRightTriangleHeightAndSideD;
					type = ProblemType.RightTrapezoidRightTriangleDiagonal1AndHeightAndSideA;
				} else if (shapeType == ShapeType.IsoscelesTrapezoid) {
					construction = ProblemType.IsoscelesTrapezoidRightTriangleHeightAndSideC;
					type = ProblemType.IsoscelesTrapezoidRightTriangleDiagonal1AndHeightAndSideA;
				}

			} else if (key1 == QuadrilateralProperty.Height) {
				trapezProp1 = QuadrilateralProperty.Diagonal1;
				trapezProp2 = QuadrilateralProperty.SideA;
				if (kind != TriangleType.Isosceles) {
					trapezProp3 = QuadrilateralProperty.SideD;
				} else {
					trapezProp3 = QuadrilateralProperty.SideC;
				}
				// Height only sets a construction; type stays null, unlike the other keys, which
				// set both.
				if (shapeType == ShapeType.Trapezoid) {
					construction = ProblemType.TrapezoidTriangleDiagonal1AndSides;
				} else if (shapeType == ShapeType.RightTrapezoid) {
					construction = ProblemType.RightTrapezoidTriangleDiagonal1AndSides;
				} else if (shapeType == ShapeType.IsoscelesTrapezoid) {
					construction = ProblemType.IsoscelesTrapezoidTriangleDiagonal1AndSides;
				}
			} else if (key1 == QuadrilateralProperty.SideA) {
				trapezProp1 = QuadrilateralProperty.Diagonal1;
				trapezProp2 = QuadrilateralProperty.Height;
				if (kind != TriangleType.Isosceles) {
					trapezProp3 = QuadrilateralProperty.SideD;
				} else {
					trapezProp3 = QuadrilateralProperty.SideC;
				}

				if (shapeType == ShapeType.Trapezoid) {
					construction = ProblemType.TrapezoidRightTriangleHeightAndSideD;
					type = ProblemType.TrapezoidRightTriangleDiagonal1AndHeightAndSideA;
				} else if (shapeType == ShapeType.RightTrapezoid) {
					construction = ProblemType.RightTrapezoidRightTriangleHeightAndSideD;
					type = ProblemType.RightTrapezoidRightTriangleDiagonal1AndHeightAndSideA;
				} else if (shapeType == ShapeType.IsoscelesTrapezoid) {
					construction = ProblemType.IsoscelesTrapezoidRightTriangleHeightAndSideC;
					type = ProblemType.IsoscelesTrapezoidRightTriangleDiagonal1AndHeightAndSideA;
				}

			} else if (key1 == QuadrilateralProperty.SideD
					|| (kind == TriangleType.Isosceles && key1 == QuadrilateralProperty.SideC)) {
				trapezProp1 = QuadrilateralProperty.Diagonal1;
				trapezProp2 = QuadrilateralProperty.SideA;
				trapezProp3 = QuadrilateralProperty.Height;
				// These defaults are overwritten by every shapeType branch below and stay only
				// when shapeType is none of the three trapezoid types.
				construction = ProblemType.TrapezoidRightTriangleDiagonal1AndHeightAndSideA;
				type = ProblemType.TrapezoidRightTriangleHeightAndSideD;
				if (shapeType == ShapeType.Trapezoid) {
					construction = ProblemType.TrapezoidRightTriangleDiagonal1AndHeightAndSideA;
					type = ProblemType.TrapezoidRightTriangleHeightAndSideD;
				} else if (shapeType == ShapeType.RightTrapezoid) {
					construction = ProblemType.RightTrapezoidRightTriangleDiagonal1AndHeightAndSideA;
					type = ProblemType.RightTrapezoidRightTriangleHeightAndSideD;
				} else if (shapeType == ShapeType.IsoscelesTrapezoid) {
					construction = ProblemType.IsoscelesTrapezoidRightTriangleDiagonal1AndHeightAndSideA;
					type = ProblemType.IsoscelesTrapezoidRightTriangleHeightAndSideC;
				}

			} else {
				trapezProp1 = null;
				trapezProp2 = null;
				trapezProp3 = null;
			}

			// Each trapezoid property is converted to the matching property of the alphaTriangle
			// before it is used to index that solver.
			prop1 = mapIsoscelesSide(trapezProp1);
			prop2 = mapIsoscelesSide(trapezProp2);
			prop3 = mapIsoscelesSide(trapezProp3);
			p = mapIsoscelesSide(key1);

			// If key1 matched no branch above, the trapezProp fields are null and this dereference
			// throws, so callers must pass only the keys listed for Diagonal1.
			value1 = getCellValue(trapezProp1.ordinal());
			value2 = getCellValue(trapezProp2.ordinal());
			value3 = getCellValue(trapezProp3.ordinal());
			if (value1 != null && value2 != null && value3 != null) {
				// The triangle is built or cleared only once all three inputs are known, so old
				// values never mix with the new ones.
				buildFirstTriangle();
				{
					solver = alphaTriangle;
				}
			} else {
				return;
			}
		} else if (key2 == QuadrilateralProperty.Diagonal2) {
			if (key1 == QuadrilateralProperty.Diagonal2) {
				trapezProp1 = QuadrilateralProperty.Height;
				trapezProp2 = QuadrilateralProperty.SideA;
				trapezProp3 = QuadrilateralProperty.SideC;
				construction = ProblemType.TrapezoidRightTriangleHeightAndSideC;
				type = ProblemType.TrapezoidRightTriangleDiagonal2AndHeightAndSideA;
			} else if (key1 == QuadrilateralProperty.Height) {
				trapezProp1 = QuadrilateralProperty.Diagonal2;
				trapezProp2 = QuadrilateralProperty.SideA;
				trapezProp3 = QuadrilateralProperty.SideC;
				construction = ProblemType.TrapezoidTriangleDiagonal2AndSides;
			} else if (key1 == QuadrilateralProperty.SideA) {
				trapezProp1 = QuadrilateralProperty.Diagonal2;
				trapezProp2 = QuadrilateralProperty.Height;
				trapezProp3 = QuadrilateralProperty.SideC;
				construction = ProblemType.TrapezoidRightTriangleHeightAndSideC;
				type = ProblemType.TrapezoidRightTriangleDiagonal2AndHeightAndSideA;
			} else if (key1 == QuadrilateralProperty.SideC) {
				trapezProp1 = QuadrilateralProperty.Diagonal2;
				trapezProp2 = QuadrilateralProperty.SideA;
				trapezProp3 = QuadrilateralProperty.Height;
				construction = ProblemType.TrapezoidRightTriangleDiagonal2AndHeightAndSideA;
				type = ProblemType.TrapezoidRightTriangleHeightAndSideC;
			} else {
				trapezProp1 = null;
				trapezProp2 = null;
				trapezProp3 = null;
			}

			// The Diagonal2 triangle uses a different property mapping from the Diagonal1
			// triangle.
			prop1 = mapAltSide(trapezProp1);
			prop2 = mapAltSide(trapezProp2);
			prop3 = mapAltSide(trapezProp3);
			p = mapAltSide(key1);
			// Same rule as the Diagonal1 path: key1 must be Diagonal2, Height, SideA or SideC, or
			// trapezProp1 is null here.
			value1 = getCellValue(trapezProp1.ordinal());
			value2 = getCellValue(trapezProp2.ordinal());
			value3 = getCellValue(trapezProp3.ordinal());

			if (value1 != null && value2 != null && value3 != null) {
				buildSecondTriangle();
				{
					solver = betaTriangle;
				}
			} else {
				return;
			}

		} else {
			// Only the two diagonals can serve as key2; any other value leaves the figure
			// untouched.
			return;
		}

		if (solver != null) {
			solver.setConstruction(construction);
			solver.setType(type);
			solver.setCurrentProperty(p);
			// Auto-recalculation stays off while the first two inputs go in, so the solver runs
			// once, after the third value, with all three known.
			solver.setAutoRecalc(false);
			solver.evaluate(prop1.ordinal(), value1);
			solver.evaluate(prop2.ordinal(), value2);
			solver.setAutoRecalc(true);
			solver.evaluate(prop3.ordinal(), value3);
			// The figure cell is written only when the triangle produced a value for p; otherwise
			// this figure is left unchanged and no calculation is opened.
			if (solver.getCellValue(p.ordinal()) != null) {
				beginCalculation(keyIndex);
				// A single calculation step is copied by value only; the solver's steps and
				// formula sheet are merged into this figure's record only when there is more than
				// one.
				if (solver.getCalculations(p.ordinal()).size() > 1) {
					solver.expandLists(p.ordinal());
					// For Height the solver's formula sheet goes before the input calculations;
					// for every other key the inputs come first and the sheet is added after them.
					if (key1 == QuadrilateralProperty.Height) {
						appendPart(keyIndex, solver.getFormulaSheet(p.ordinal()));
						calculateInputs(keyIndex, new int[] { trapezProp1.ordinal(), trapezProp2.ordinal(), trapezProp3.ordinal() });
					} else {
						calculateInputs(keyIndex, new int[] { trapezProp1.ordinal(), trapezProp2.ordinal(), trapezProp3.ordinal() });
						addFormulaSheet(keyIndex, solver.getFormulaSheet(p.ordinal()));
					}
					appendList(keyIndex, solver.getCalculations(p.ordinal()), 0);
				}
				setCell(keyIndex, solver.getCellValue(p.ordinal()));
				endCalculation(keyIndex);
			}
		}
	}

	/**
	 * Creates or resets the triangle on side a and the first diagonal.
	 */
	private void buildFirstTriangle() {
		// The solver is created on first use and later only cleared, so its table, linkage and
		// label are set up only once.
		if (alphaTriangle == null) {
			ArgumentTable table = TriangleFormulas4.generalProblem(true);
			table.addInput(TriangleProperty.SideA.ordinal(), argumentTable.getInput(QuadrilateralProperty.SideA.ordinal()));
			table.addInput(TriangleProperty.SideB.ordinal(), argumentTable.getInput(QuadrilateralProperty.Diagonal1.ordinal()));
			// Side c of the triangle is the trapezoid's side d, or side c in the isosceles case,
			// matching the choice made in fillTriangle.
			if (kind != TriangleType.Isosceles) {
				table.addInput(TriangleProperty.SideC.ordinal(), argumentTable.getInput(QuadrilateralProperty.SideD.ordinal()));
			} else {
				table.addInput(TriangleProperty.SideC.ordinal(), argumentTable.getInput(QuadrilateralProperty.SideC.ordinal()));
			}
			// The triangle's angle beta is tied to the trapezoid's beta here, while
			// buildSecondTriangle ties it to alpha.
			table.addInput(TriangleProperty.Beta.ordinal(), argumentTable.getInput(QuadrilateralProperty.Beta.ordinal()));
			// In a right trapezoid side c is taken as the triangle's height on side a instead of
			// the Height property.
			if (shapeType == ShapeType.RightTrapezoid) {
				table.addInput(TriangleProperty.HeightA.ordinal(), argumentTable.getInput(QuadrilateralProperty.SideC.ordinal()));
			} else {
				table.addInput(TriangleProperty.HeightA.ordinal(), argumentTable.getInput(QuadrilateralProperty.Height.ordinal()));
			}
			// The triangle's area is labelled P₁; buildSecondTriangle uses the same label.
			table.putTokens(TriangleProperty.Area.ordinal(), new String[] { Messages.format("P₁") });

			alphaTriangle = new TriangleSolver2(ShapeType.Triangle, table);
			alphaTriangle.setLinkage(getShape());
			alphaTriangle.setConstruction(ProblemType.TrapezoidTriangleDiagonal1AndSides);
			alphaTriangle.setLabel(argumentTable.getLabel(QuadrilateralProperty.SegmentY.ordinal()));
		} else {
			alphaTriangle.clear();
		}
	}

	/**
	 * Creates or resets the triangle on side a and the second diagonal.
	 */
	private void buildSecondTriangle() {
		// Created on first use and only cleared afterwards; unlike alphaTriangle this solver gets
		// no label.
		if (betaTriangle == null) {
			ArgumentTable table = TriangleFormulas4.generalProblem(true);
			table.addInput(TriangleProperty.SideA.ordinal(), argumentTable.getInput(QuadrilateralProperty.SideA.ordinal()));
			table.addInput(TriangleProperty.SideB.ordinal(), argumentTable.getInput(QuadrilateralProperty.Diagonal2.ordinal()));
			table.addInput(TriangleProperty.SideC.ordinal(), argumentTable.getInput(QuadrilateralProperty.SideC.ordinal()));
			table.addInput(TriangleProperty.Beta.ordinal(), argumentTable.getInput(QuadrilateralProperty.Alpha.ordinal()));
			// As in buildFirstTriangle, a right trapezoid uses side c as the height on side a.
			if (shapeType == ShapeType.RightTrapezoid) {
				table.addInput(TriangleProperty.HeightA.ordinal(), argumentTable.getInput(QuadrilateralProperty.SideC.ordinal()));
			} else {
				table.addInput(TriangleProperty.HeightA.ordinal(), argumentTable.getInput(QuadrilateralProperty.Height.ordinal()));
			}
			table.putTokens(TriangleProperty.Area.ordinal(), new String[] { Messages.format("P₁") });

			betaTriangle = new TriangleSolver2(ShapeType.Triangle, table);
			betaTriangle.setLinkage(getShape());
			betaTriangle.setConstruction(ProblemType.TrapezoidTriangleDiagonal2AndSides);
		} else {
			betaTriangle.clear();
		}
	}

}
