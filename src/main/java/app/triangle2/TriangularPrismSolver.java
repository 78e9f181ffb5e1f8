/*
 * Keeps the fourteen quantities of a regular triangular prism in one cell table and fills in every
 * cell that follows from the user's entries. A value entered through evaluate is checked by
 * evaluateCell and stored through a setter. recalculate then walks the targets in a fixed order
 * until a full pass derives nothing new. Each derive method either builds a closed-form expression
 * itself or resets a cached helper solver, feeds it the known values, and copies the helper's
 * result and worked steps into this solver's calculation list between beginCalculation and
 * endCalculation. evaluateCell narrows the admissible range with short-lived helper solvers built
 * from whatever values are already known.
 */
package app.triangle2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import app.formula.ArgumentTable;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import app.math.units.Hint;
import app.math.units.HintFactory;
import app.math.units.TheoremKind;
import math.CompositeExpression;
import math.Fraction;
import math.FractionExpression;
import math.LineList;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.Range;
import i18n.Messages;

/**
 * Solver for a right prism with an equilateral triangular base. Fourteen CuboidQuantity cells are
 * filled from whatever the user enters. Total surface area lives in the inherited outputValue and
 * base perimeter in inputValue; every other quantity has its own field below. Derivations go
 * through three helper solvers: the equilateral base triangle, one rectangular lateral face, and a
 * right triangle made of the height, the base height and the space diagonal.
 */
public class TriangularPrismSolver extends AbstractFormula {
    /**
     * Builds the formula lines for the worked steps. It is created in the table constructor from
     * the same table and names, so its labels match the cells.
     */
    private SolidFormulas2 formulas;
    /**
     * Each field holds the current value of one cell, or null while that cell is unknown. The
     * public setters report the change through updateValue; setCell assigns the field directly,
     * without that report.
     */
    private MathNode sideLength;
    private MathNode height;
    private MathNode volume;
    private MathNode spaceDiagonal;
    private MathNode faceDiagonal;
    private MathNode faceArea;
    private MathNode baseHeight;
    private MathNode baseArea;
    private MathNode spaceDiagonalAndBaseAngle;
    private MathNode spaceDiagonalAndHeightAngle;
    private MathNode faceDiagonalAndBaseAngle;
    private MathNode faceDiagonalAndHeightAngle;
    /**
     * Lateral-face helper, with SideA as the base edge and SideB as the prism height.
     * prepareLateralFaces creates it on first use and clears it on every later use.
     */
    private RectangleSolver lateralFaces;
    /**
     * Equilateral base-triangle helper for edge, base area, base height and perimeter.
     * prepareBaseTriangle creates it lazily and clears it on reuse.
     */
    private TriangleSolver2 baseTriangle;
    /**
     * Right-triangle helper whose legs are the prism height and the base height and whose
     * hypotenuse is the space diagonal. prepareRightTriangle creates it lazily and clears it on
     * reuse.
     */
    private TriangleSolver2 prismTriangle;

    /**
     * Builds the formulas and labels from SolidFormulas2 and hands them to the table constructor.
     * Every cell therefore starts empty.
     */
    public TriangularPrismSolver() {
        this(SolidFormulas2.createFormulas(), SolidFormulas2.createLabels());
    }

    /**
     * Maps a prism quantity to its cell in the rectangle helper. Quantities that are not part of a
     * lateral face return null, so callers may pass only the six mapped quantities before calling
     * ordinal().
     */
    private ParallelogramQuantity toFaceVariable(CuboidQuantity q) {
        switch (q) {
            case SideLength:
                return ParallelogramQuantity.SideA;
            case Height:
                return ParallelogramQuantity.SideB;
            case FaceDiagonal:
                return ParallelogramQuantity.Diagonal;
            case FaceArea:
                return ParallelogramQuantity.Area;
            case FaceDiagonalAndBaseAngle:
                return ParallelogramQuantity.Alpha;
            case FaceDiagonalAndHeightAngle:
                return ParallelogramQuantity.Beta;
        }
        return null;
    }

    /**
     * Maps a prism quantity to its cell in the right-triangle helper: height is SideA, base height
     * is SideB, space diagonal is SideC, and the two space-diagonal angles are Alpha and Beta. Any
     * other quantity gives null, and calling ordinal() on that would throw.
     */
    private TriangleProperty toTriangleVariable(CuboidQuantity q) {
        switch (q) {
            case SpaceDiagonal:
                return TriangleProperty.SideC;
            case Height:
                return TriangleProperty.SideA;
            case BaseHeight:
                return TriangleProperty.SideB;
            case SpaceDiagonalAndBaseAngle:
                return TriangleProperty.Alpha;
            case SpaceDiagonalAndHeightAngle:
                return TriangleProperty.Beta;
        }
        return null;
    }

    /**
     * Static, so the title can be read without an instance. getTitle returns a different message
     * key for an existing solver.
     */
    public static String getDefaultTitle() {
        return Messages.get("Gran. praw. tr\u00f3jk\u0105tny");
    }

    /**
     * Gives the lateral-face helper a known empty state before each use. Because the helper is
     * shared, one derivation never sees values left over from the previous one.
     */
    private void prepareLateralFaces() {
        if (lateralFaces == null) {
            // On first use, the entries of this solver's table are copied into the rectangle table
            // at the mapped indices. The helper's worked steps then use the prism's own cell
            // entries.
            ArgumentTable table = RectangleTask.buildTable();
            table.copyToIndex(ParallelogramQuantity.SideA.ordinal(), cellTable.getEntry(CuboidQuantity.SideLength.ordinal()));
            table.copyToIndex(ParallelogramQuantity.SideB.ordinal(), cellTable.getEntry(CuboidQuantity.Height.ordinal()));
            table.copyToIndex(ParallelogramQuantity.Area.ordinal(), cellTable.getEntry(CuboidQuantity.FaceArea.ordinal()));
            table.copyToIndex(ParallelogramQuantity.Diagonal.ordinal(), cellTable.getEntry(CuboidQuantity.FaceDiagonal.ordinal()));
            table.copyToIndex(ParallelogramQuantity.Alpha.ordinal(), cellTable.getEntry(CuboidQuantity.FaceDiagonalAndBaseAngle.ordinal()));
            table.copyToIndex(ParallelogramQuantity.Beta.ordinal(), cellTable.getEntry(CuboidQuantity.FaceDiagonalAndHeightAngle.ordinal()));
            lateralFaces = new RectangleSolver(table);
        } else {
            // Reusing the helper only clears it. The table entries copied on creation stay in
            // place.
            lateralFaces.clear();
        }
    }

    /**
     * Same lazy create-or-clear pattern as for the lateral faces, but for the right triangle made
     * of height, base height and space diagonal.
     */
    private void prepareRightTriangle() {
        if (prismTriangle == null) {
            ArgumentTable table = TriangleFormulas2.buildDefinition(TriangleProperty.Gamma, true);
            table.copyToIndex(TriangleProperty.SideA.ordinal(), cellTable.getEntry(CuboidQuantity.Height.ordinal()));
            table.copyToIndex(TriangleProperty.SideB.ordinal(), cellTable.getEntry(CuboidQuantity.BaseHeight.ordinal()));
            table.copyToIndex(TriangleProperty.SideC.ordinal(), cellTable.getEntry(CuboidQuantity.SpaceDiagonal.ordinal()));
            table.copyToIndex(TriangleProperty.Alpha.ordinal(), cellTable.getEntry(CuboidQuantity.SpaceDiagonalAndBaseAngle.ordinal()));
            table.copyToIndex(TriangleProperty.Beta.ordinal(), cellTable.getEntry(CuboidQuantity.SpaceDiagonalAndHeightAngle.ordinal()));
            prismTriangle = new TriangleSolver2(ShapeType.RightTriangle, table);
            // Linkage and construction are set only when the helper is created. The clear branch
            // does not set them again.
            prismTriangle.setLinkage(getShape());
            prismTriangle.setConstruction(ProblemType.TriangularPrismRightTriangleDiagonalAndHeight);
        } else {
            prismTriangle.clear();
        }
    }

    /**
     * Same create-or-clear pattern for the equilateral base triangle. Only edge, area, base height
     * and perimeter are copied in, since those are the only base quantities the prism has.
     */
    private void prepareBaseTriangle() {
        if (baseTriangle == null) {
            ArgumentTable table = TriangleFormulas.createBasicTable();
            table.copyToIndex(TriangleProperty.SideA.ordinal(), cellTable.getEntry(CuboidQuantity.SideLength.ordinal()));
            table.copyToIndex(TriangleProperty.Area.ordinal(), cellTable.getEntry(CuboidQuantity.BaseArea.ordinal()));
            table.copyToIndex(TriangleProperty.HeightA.ordinal(), cellTable.getEntry(CuboidQuantity.BaseHeight.ordinal()));
            table.copyToIndex(TriangleProperty.Perimeter.ordinal(), cellTable.getEntry(CuboidQuantity.BasePerimeter.ordinal()));
            baseTriangle = new TriangleSolver2(ShapeType.EquilateralTriangle, table);
        } else {
            baseTriangle.clear();
        }
    }

    /**
     * Tries the rules for one target in a fixed order of preference and runs the first one whose
     * inputs are all in params. It returns true as soon as a rule's derive method has been called,
     * and false when no rule applies. Within each case the first match wins, so moving a branch
     * changes which formula, and which worked steps, the user sees.
     */
    private boolean isDerivable(CuboidQuantity target, ArrayList params) {
        // A target that is already given or derived is never derived again. This is what lets
        // recalculate stop: once every reachable target is in params, a pass finds nothing.
        if (params.contains(target.ordinal())) {
            return false;
        }
        switch (target) {
            // The edge is taken from single base quantities first (perimeter, then base height,
            // then base area). Only after those does it use two-value rules from volume or the
            // lateral face.
            case SideLength:
                if (params.contains(CuboidQuantity.BasePerimeter.ordinal())) {
                    deriveSideFromPerimeter();
                    return true;
                } else if (params.contains(CuboidQuantity.BaseHeight.ordinal())) {
                    deriveSideFromBaseHeight();
                    return true;
                } else if (params.contains(CuboidQuantity.BaseArea.ordinal())) {
                    deriveSideFromBaseArea();
                    return true;
                } else if (params.contains(CuboidQuantity.Volume.ordinal()) && params.contains(CuboidQuantity.Height.ordinal())) {
                    deriveSideFromVolumePair(CuboidQuantity.SideLength, CuboidQuantity.Height);
                    return true;
                } else if (params.contains(CuboidQuantity.Height.ordinal()) && params.contains(CuboidQuantity.FaceArea.ordinal())) {
                    deriveFaceFromThree(CuboidQuantity.SideLength, CuboidQuantity.Height, CuboidQuantity.FaceArea);
                    return true;
                } else if (params.contains(CuboidQuantity.Height.ordinal()) && params.contains(CuboidQuantity.FaceDiagonal.ordinal())) {
                    deriveFaceFromThree(CuboidQuantity.SideLength, CuboidQuantity.Height, CuboidQuantity.FaceDiagonal);
                    return true;
                } else if (params.contains(CuboidQuantity.FaceDiagonal.ordinal()) && params.contains(CuboidQuantity.FaceDiagonalAndBaseAngle.ordinal())) {
                    deriveFaceFromThree(CuboidQuantity.SideLength, CuboidQuantity.FaceDiagonal, CuboidQuantity.FaceDiagonalAndBaseAngle);
                    return true;
                } else if (params.contains(CuboidQuantity.FaceDiagonal.ordinal()) && params.contains(CuboidQuantity.FaceDiagonalAndHeightAngle.ordinal())) {
                    deriveFaceFromThree(CuboidQuantity.SideLength, CuboidQuantity.FaceDiagonal, CuboidQuantity.FaceDiagonalAndHeightAngle);
                    return true;
                } else if (params.contains(CuboidQuantity.Height.ordinal()) && params.contains(CuboidQuantity.FaceDiagonalAndBaseAngle.ordinal())) {
                    deriveFaceFromThree(CuboidQuantity.SideLength, CuboidQuantity.Height, CuboidQuantity.FaceDiagonalAndBaseAngle);
                    return true;
                } else if (params.contains(CuboidQuantity.Height.ordinal()) && params.contains(CuboidQuantity.FaceDiagonalAndHeightAngle.ordinal())) {
                    deriveFaceFromThree(CuboidQuantity.SideLength, CuboidQuantity.Height, CuboidQuantity.FaceDiagonalAndHeightAngle);
                    return true;
                }
                break;
            // Height has the most routes: volume rules, then lateral-face rules, then
            // right-triangle rules, then the lateral-face angle rules. The area-and-edge formula
            // is tried last.
            case Height:
                if (params.contains(CuboidQuantity.Volume.ordinal()) && params.contains(CuboidQuantity.BaseArea.ordinal())) {
                    deriveSideFromVolumePair(CuboidQuantity.Height, CuboidQuantity.BaseArea);
                    return true;
                } else if (params.contains(CuboidQuantity.Volume.ordinal()) && params.contains(CuboidQuantity.SideLength.ordinal())) {
                    deriveSideFromVolumePair(CuboidQuantity.Height, CuboidQuantity.SideLength);
                    return true;
                } else if (params.contains(CuboidQuantity.SideLength.ordinal()) && params.contains(CuboidQuantity.FaceArea.ordinal())) {
                    deriveFaceFromThree(CuboidQuantity.Height, CuboidQuantity.SideLength, CuboidQuantity.FaceArea);
                    return true;
                } else if (params.contains(CuboidQuantity.SideLength.ordinal()) && params.contains(CuboidQuantity.FaceDiagonal.ordinal())) {
                    deriveFaceFromThree(CuboidQuantity.Height, CuboidQuantity.SideLength, CuboidQuantity.FaceDiagonal);
                    return true;
                } else if (params.contains(CuboidQuantity.BaseHeight.ordinal()) && params.contains(CuboidQuantity.SpaceDiagonal.ordinal())) {
                    deriveTriangleFromThree(CuboidQuantity.Height, CuboidQuantity.SpaceDiagonal, CuboidQuantity.BaseHeight);
                    return true;
                } else if (params.contains(CuboidQuantity.SpaceDiagonal.ordinal()) && params.contains(CuboidQuantity.SpaceDiagonalAndBaseAngle.ordinal())) {
                    deriveTriangleFromThree(CuboidQuantity.Height, CuboidQuantity.SpaceDiagonalAndBaseAngle, CuboidQuantity.SpaceDiagonal);
                    return true;
                } else if (params.contains(CuboidQuantity.SpaceDiagonal.ordinal()) && params.contains(CuboidQuantity.SpaceDiagonalAndHeightAngle.ordinal())) {
                    deriveTriangleFromThree(CuboidQuantity.Height, CuboidQuantity.SpaceDiagonalAndHeightAngle, CuboidQuantity.SpaceDiagonal);
                    return true;
                } else if (params.contains(CuboidQuantity.BaseHeight.ordinal()) && params.contains(CuboidQuantity.SpaceDiagonalAndBaseAngle.ordinal())) {
                    deriveTriangleFromThree(CuboidQuantity.Height, CuboidQuantity.SpaceDiagonalAndBaseAngle, CuboidQuantity.BaseHeight);
                    return true;
                } else if (params.contains(CuboidQuantity.BaseHeight.ordinal()) && params.contains(CuboidQuantity.SpaceDiagonalAndHeightAngle.ordinal())) {
                    deriveTriangleFromThree(CuboidQuantity.Height, CuboidQuantity.SpaceDiagonalAndHeightAngle, CuboidQuantity.BaseHeight);
                    return true;
                } else if (params.contains(CuboidQuantity.FaceDiagonal.ordinal()) && params.contains(CuboidQuantity.FaceDiagonalAndBaseAngle.ordinal())) {
                    deriveFaceFromThree(CuboidQuantity.Height, CuboidQuantity.FaceDiagonal, CuboidQuantity.FaceDiagonalAndBaseAngle);
                    return true;
                } else if (params.contains(CuboidQuantity.FaceDiagonal.ordinal()) && params.contains(CuboidQuantity.FaceDiagonalAndHeightAngle.ordinal())) {
                    deriveFaceFromThree(CuboidQuantity.Height, CuboidQuantity.FaceDiagonal, CuboidQuantity.FaceDiagonalAndHeightAngle);
                    return true;
                } else if (params.contains(CuboidQuantity.SideLength.ordinal()) && params.contains(CuboidQuantity.FaceDiagonalAndBaseAngle.ordinal())) {
                    deriveFaceFromThree(CuboidQuantity.Height, CuboidQuantity.SideLength, CuboidQuantity.FaceDiagonalAndBaseAngle);
                    return true;
                } else if (params.contains(CuboidQuantity.SideLength.ordinal()) && params.contains(CuboidQuantity.FaceDiagonalAndHeightAngle.ordinal())) {
                    deriveFaceFromThree(CuboidQuantity.Height, CuboidQuantity.SideLength, CuboidQuantity.FaceDiagonalAndHeightAngle);
                    return true;
                } else if (params.contains(CuboidQuantity.SideLength.ordinal()) && params.contains(CuboidQuantity.Area.ordinal())) {
                    deriveHeightFromAreaAndSide();
                    return true;
                }
                break;
            // Total area comes either from edge and height, or from base and lateral face areas.
            case Area:
                if (params.contains(CuboidQuantity.SideLength.ordinal()) && params.contains(CuboidQuantity.Height.ordinal())) {
                    deriveAreaFromSideAndHeight();
                    return true;
                } else if (params.contains(CuboidQuantity.FaceArea.ordinal()) && params.contains(CuboidQuantity.BaseArea.ordinal())) {
                    deriveAreaFromBaseAndFace();
                    return true;
                }
                break;
            // Volume needs the height together with either the base area or the edge. The
            // base-area form comes first.
            case Volume:
                if (params.contains(CuboidQuantity.BaseArea.ordinal()) && params.contains(CuboidQuantity.Height.ordinal())) {
                    deriveVolume(CuboidQuantity.BaseArea);
                    return true;
                } else if (params.contains(CuboidQuantity.SideLength.ordinal()) && params.contains(CuboidQuantity.Height.ordinal())) {
                    deriveVolume(CuboidQuantity.SideLength);
                    return true;
                }
                break;
            // Any known edge gives the base height through the base triangle, before the
            // right-triangle routes are tried.
            case BaseHeight:
                if (params.contains(CuboidQuantity.SideLength.ordinal())) {
                    deriveBaseHeightFromSide();
                    return true;
                } else if (params.contains(CuboidQuantity.SpaceDiagonal.ordinal()) && params.contains(CuboidQuantity.Height.ordinal())) {
                    deriveTriangleFromThree(CuboidQuantity.BaseHeight, CuboidQuantity.SpaceDiagonal, CuboidQuantity.Height);
                    return true;
                } else if (params.contains(CuboidQuantity.Height.ordinal()) && params.contains(CuboidQuantity.SpaceDiagonalAndBaseAngle.ordinal())) {
                    deriveTriangleFromThree(CuboidQuantity.BaseHeight, CuboidQuantity.SpaceDiagonalAndBaseAngle, CuboidQuantity.Height);
                    return true;
                } else if (params.contains(CuboidQuantity.Height.ordinal()) && params.contains(CuboidQuantity.SpaceDiagonalAndHeightAngle.ordinal())) {
                    deriveTriangleFromThree(CuboidQuantity.BaseHeight, CuboidQuantity.SpaceDiagonalAndHeightAngle, CuboidQuantity.Height);
                    return true;
                } else if (params.contains(CuboidQuantity.SpaceDiagonal.ordinal()) && params.contains(CuboidQuantity.SpaceDiagonalAndBaseAngle.ordinal())) {
                    deriveTriangleFromThree(CuboidQuantity.BaseHeight, CuboidQuantity.SpaceDiagonalAndBaseAngle, CuboidQuantity.SpaceDiagonal);
                    return true;
                } else if (params.contains(CuboidQuantity.SpaceDiagonal.ordinal()) && params.contains(CuboidQuantity.SpaceDiagonalAndHeightAngle.ordinal())) {
                    deriveTriangleFromThree(CuboidQuantity.BaseHeight, CuboidQuantity.SpaceDiagonalAndHeightAngle, CuboidQuantity.SpaceDiagonal);
                    return true;
                }
                break;
            // Base area comes from the edge, then from volume and height, and finally from total
            // area minus three lateral faces.
            case BaseArea:
                if (params.contains(CuboidQuantity.SideLength.ordinal())) {
                    deriveBaseAreaFromSide();
                    return true;
                } else if (params.contains(CuboidQuantity.Volume.ordinal()) && params.contains(CuboidQuantity.Height.ordinal())) {
                    deriveSideFromVolumePair(CuboidQuantity.BaseArea, CuboidQuantity.Height);
                    return true;
                } else if (params.contains(CuboidQuantity.Area.ordinal()) && params.contains(CuboidQuantity.FaceArea.ordinal())) {
                    deriveBaseAreaFromAreas();
                    return true;
                }
                break;
            // Face area is edge times height through the rectangle helper, or the total area less
            // both bases, divided by three.
            case FaceArea:
                if (params.contains(CuboidQuantity.SideLength.ordinal()) && params.contains(CuboidQuantity.Height.ordinal())) {
                    deriveFaceFromThree(CuboidQuantity.FaceArea, CuboidQuantity.SideLength, CuboidQuantity.Height);
                    return true;
                } else if (params.contains(CuboidQuantity.Area.ordinal()) && params.contains(CuboidQuantity.BaseArea.ordinal())) {
                    deriveFaceAreaFromAreas();
                    return true;
                }
                break;
            // Face diagonal comes only from the lateral rectangle, from any two of edge, height,
            // face area and the face-diagonal angles.
            case FaceDiagonal:
                if (params.contains(CuboidQuantity.SideLength.ordinal()) && params.contains(CuboidQuantity.Height.ordinal())) {
                    deriveFaceFromThree(CuboidQuantity.FaceDiagonal, CuboidQuantity.SideLength, CuboidQuantity.Height);
                    return true;
                } else if (params.contains(CuboidQuantity.SideLength.ordinal()) && params.contains(CuboidQuantity.FaceArea.ordinal())) {
                    deriveFaceFromThree(CuboidQuantity.FaceDiagonal, CuboidQuantity.SideLength, CuboidQuantity.FaceArea);
                    return true;
                } else if (params.contains(CuboidQuantity.Height.ordinal()) && params.contains(CuboidQuantity.FaceArea.ordinal())) {
                    deriveFaceFromThree(CuboidQuantity.FaceDiagonal, CuboidQuantity.Height, CuboidQuantity.FaceArea);
                    return true;
                } else if (params.contains(CuboidQuantity.Height.ordinal()) && params.contains(CuboidQuantity.FaceDiagonalAndBaseAngle.ordinal())) {
                    deriveFaceFromThree(CuboidQuantity.FaceDiagonal, CuboidQuantity.Height, CuboidQuantity.FaceDiagonalAndBaseAngle);
                    return true;
                } else if (params.contains(CuboidQuantity.Height.ordinal()) && params.contains(CuboidQuantity.FaceDiagonalAndHeightAngle.ordinal())) {
                    deriveFaceFromThree(CuboidQuantity.FaceDiagonal, CuboidQuantity.Height, CuboidQuantity.FaceDiagonalAndHeightAngle);
                    return true;
                } else if (params.contains(CuboidQuantity.SideLength.ordinal()) && params.contains(CuboidQuantity.FaceDiagonalAndBaseAngle.ordinal())) {
                    deriveFaceFromThree(CuboidQuantity.FaceDiagonal, CuboidQuantity.SideLength, CuboidQuantity.FaceDiagonalAndBaseAngle);
                    return true;
                } else if (params.contains(CuboidQuantity.SideLength.ordinal()) && params.contains(CuboidQuantity.FaceDiagonalAndHeightAngle.ordinal())) {
                    deriveFaceFromThree(CuboidQuantity.FaceDiagonal, CuboidQuantity.SideLength, CuboidQuantity.FaceDiagonalAndHeightAngle);
                    return true;
                }
                break;
            // Perimeter is derived only from the edge; no other rule reaches it.
            case BasePerimeter:
                if (params.contains(CuboidQuantity.SideLength.ordinal())) {
                    deriveBasePerimeter();
                    return true;
                }
                break;
            // Space diagonal is the hypotenuse of the height/base-height triangle, found from the
            // two legs or from one leg and an angle.
            case SpaceDiagonal:
                if (params.contains(CuboidQuantity.BaseHeight.ordinal()) && params.contains(CuboidQuantity.Height.ordinal())) {
                    deriveTriangleFromThree(CuboidQuantity.SpaceDiagonal, CuboidQuantity.Height, CuboidQuantity.BaseHeight);
                    return true;
                } else if (params.contains(CuboidQuantity.Height.ordinal()) && params.contains(CuboidQuantity.SpaceDiagonalAndBaseAngle.ordinal())) {
                    deriveTriangleFromThree(CuboidQuantity.SpaceDiagonal, CuboidQuantity.SpaceDiagonalAndBaseAngle, CuboidQuantity.Height);
                    return true;
                } else if (params.contains(CuboidQuantity.Height.ordinal()) && params.contains(CuboidQuantity.SpaceDiagonalAndHeightAngle.ordinal())) {
                    deriveTriangleFromThree(CuboidQuantity.SpaceDiagonal, CuboidQuantity.SpaceDiagonalAndHeightAngle, CuboidQuantity.Height);
                    return true;
                } else if (params.contains(CuboidQuantity.BaseHeight.ordinal()) && params.contains(CuboidQuantity.SpaceDiagonalAndBaseAngle.ordinal())) {
                    deriveTriangleFromThree(CuboidQuantity.SpaceDiagonal, CuboidQuantity.SpaceDiagonalAndBaseAngle, CuboidQuantity.BaseHeight);
                    return true;
                } else if (params.contains(CuboidQuantity.BaseHeight.ordinal()) && params.contains(CuboidQuantity.SpaceDiagonalAndHeightAngle.ordinal())) {
                    deriveTriangleFromThree(CuboidQuantity.SpaceDiagonal, CuboidQuantity.SpaceDiagonalAndHeightAngle, CuboidQuantity.BaseHeight);
                    return true;
                }
                break;
            // Either space-diagonal angle follows from the other alone, which is tried before any
            // two-side rule.
            case SpaceDiagonalAndBaseAngle:
                if (params.contains(CuboidQuantity.SpaceDiagonalAndHeightAngle.ordinal())) {
                    deriveSpaceDiagonalAngle(CuboidQuantity.SpaceDiagonalAndBaseAngle, CuboidQuantity.SpaceDiagonalAndHeightAngle);
                    return true;
                } else if (params.contains(CuboidQuantity.Height.ordinal()) && params.contains(CuboidQuantity.SpaceDiagonal.ordinal())) {
                    deriveTriangleFromThree(CuboidQuantity.SpaceDiagonalAndBaseAngle, CuboidQuantity.SpaceDiagonal, CuboidQuantity.Height);
                    return true;
                } else if (params.contains(CuboidQuantity.BaseHeight.ordinal()) && params.contains(CuboidQuantity.Height.ordinal())) {
                    deriveTriangleFromThree(CuboidQuantity.SpaceDiagonalAndBaseAngle, CuboidQuantity.Height, CuboidQuantity.BaseHeight);
                    return true;
                } else if (params.contains(CuboidQuantity.BaseHeight.ordinal()) && params.contains(CuboidQuantity.SpaceDiagonal.ordinal())) {
                    deriveTriangleFromThree(CuboidQuantity.SpaceDiagonalAndBaseAngle, CuboidQuantity.SpaceDiagonal, CuboidQuantity.BaseHeight);
                    return true;
                }
                break;
            case SpaceDiagonalAndHeightAngle:
                if (params.contains(CuboidQuantity.SpaceDiagonalAndBaseAngle.ordinal())) {
                    deriveSpaceDiagonalAngle(CuboidQuantity.SpaceDiagonalAndHeightAngle, CuboidQuantity.SpaceDiagonalAndBaseAngle);
                    return true;
                } else if (params.contains(CuboidQuantity.Height.ordinal()) && params.contains(CuboidQuantity.SpaceDiagonal.ordinal())) {
                    deriveTriangleFromThree(CuboidQuantity.SpaceDiagonalAndHeightAngle, CuboidQuantity.SpaceDiagonal, CuboidQuantity.Height);
                    return true;
                } else if (params.contains(CuboidQuantity.BaseHeight.ordinal()) && params.contains(CuboidQuantity.Height.ordinal())) {
                    deriveTriangleFromThree(CuboidQuantity.SpaceDiagonalAndHeightAngle, CuboidQuantity.Height, CuboidQuantity.BaseHeight);
                    return true;
                } else if (params.contains(CuboidQuantity.BaseHeight.ordinal()) && params.contains(CuboidQuantity.SpaceDiagonal.ordinal())) {
                    deriveTriangleFromThree(CuboidQuantity.SpaceDiagonalAndHeightAngle, CuboidQuantity.SpaceDiagonal, CuboidQuantity.BaseHeight);
                    return true;
                }
                break;
            // Likewise, either face-diagonal angle follows from the other alone through the
            // rectangle helper.
            case FaceDiagonalAndBaseAngle:
                if (params.contains(CuboidQuantity.FaceDiagonalAndHeightAngle.ordinal())) {
                    deriveLateralFromAngle(CuboidQuantity.FaceDiagonalAndBaseAngle, CuboidQuantity.FaceDiagonalAndHeightAngle);
                    return true;
                } else if (params.contains(CuboidQuantity.Height.ordinal()) && params.contains(CuboidQuantity.FaceDiagonal.ordinal())) {
                    deriveFaceFromThree(CuboidQuantity.FaceDiagonalAndBaseAngle, CuboidQuantity.FaceDiagonal, CuboidQuantity.Height);
                    return true;
                } else if (params.contains(CuboidQuantity.SideLength.ordinal()) && params.contains(CuboidQuantity.Height.ordinal())) {
                    deriveFaceFromThree(CuboidQuantity.FaceDiagonalAndBaseAngle, CuboidQuantity.Height, CuboidQuantity.SideLength);
                    return true;
                } else if (params.contains(CuboidQuantity.SideLength.ordinal()) && params.contains(CuboidQuantity.FaceDiagonal.ordinal())) {
                    deriveFaceFromThree(CuboidQuantity.FaceDiagonalAndBaseAngle, CuboidQuantity.FaceDiagonal, CuboidQuantity.SideLength);
                    return true;
                }
                break;
            case FaceDiagonalAndHeightAngle:
                if (params.contains(CuboidQuantity.FaceDiagonalAndBaseAngle.ordinal())) {
                    deriveLateralFromAngle(CuboidQuantity.FaceDiagonalAndHeightAngle, CuboidQuantity.FaceDiagonalAndBaseAngle);
                    return true;
                } else if (params.contains(CuboidQuantity.Height.ordinal()) && params.contains(CuboidQuantity.FaceDiagonal.ordinal())) {
                    deriveFaceFromThree(CuboidQuantity.FaceDiagonalAndHeightAngle, CuboidQuantity.FaceDiagonal, CuboidQuantity.Height);
                    return true;
                } else if (params.contains(CuboidQuantity.SideLength.ordinal()) && params.contains(CuboidQuantity.Height.ordinal())) {
                    deriveFaceFromThree(CuboidQuantity.FaceDiagonalAndHeightAngle, CuboidQuantity.Height, CuboidQuantity.SideLength);
                    return true;
                } else if (params.contains(CuboidQuantity.SideLength.ordinal()) && params.contains(CuboidQuantity.FaceDiagonal.ordinal())) {
                    deriveFaceFromThree(CuboidQuantity.FaceDiagonalAndHeightAngle, CuboidQuantity.FaceDiagonal, CuboidQuantity.SideLength);
                    return true;
                }
                break;
        }
        // No rule in the target's case had all its inputs, or the target has no case.
        return false;
    }

    /**
     * Divides the volume by the other known factor to get target. Edge and height also bring in
     * the equilateral base area √3/4·a², while base area and height divide plainly. It returns
     * without recording anything if the chosen argument or the volume is still null.
     */
    public void deriveSideFromVolumePair(CuboidQuantity target, CuboidQuantity quantity) {
        // Picks the known value for quantity: edge, height, or base area for any other quantity.
        MathNode arg = (quantity == CuboidQuantity.SideLength) ? sideLength : (quantity == CuboidQuantity.Height) ? height : baseArea;
        if (arg == null || volume == null) {
            return;
        }
        int cellId = target.ordinal();
        beginCalculation(cellId);
        MathNode node;
        // V = √3/4·a²·h gives a² = 4√3·V/(3h); the extra 1/2 passed with the quotient matches
        // taking the root. For example, a = 2 and h = 3 give V = 3√3; then 4·3√3·√3 = 36, 3h = 9,
        // 36/9 = 4, and the root is 2.
        if (target == CuboidQuantity.SideLength) {
            getCalculations(cellId).addItem(new MathLine(formulas.sideFromVolumeFormula()));
            calculateInputs(cellId, new int[]{quantity.ordinal(), CuboidQuantity.Volume.ordinal()});
            getCalculations(cellId).addItem(new MathLine(formulas.sideFromVolumeFormulaWith(volume, arg)));
            CompositeExpression c = new CompositeExpression(CompositeExpression.multiply(CompositeExpression.multiply(volume, new FractionExpression(4L)), MathUtils.createSquareRoot(3L, 1L)), CompositeExpression.Operator.Division,
                    new Fraction(1L, 2L));
            // The denominator reads the height field directly. This branch is reached only from
            // the edge rule, which passes Height as quantity, so this is the same value as arg.
            c.setRightOperand(CompositeExpression.multiply(height, new FractionExpression(3L)));
            c.reset();
            node = c;
        } else if (quantity == CuboidQuantity.SideLength && target == CuboidQuantity.Height) {
            getCalculations(cellId).addItem(new MathLine(formulas.heightFromVolumeFormula()));
            calculateInputs(cellId, new int[]{quantity.ordinal(), CuboidQuantity.Volume.ordinal()});
            getCalculations(cellId).addItem(new MathLine(formulas.heightFromVolumeFormulaWith(volume, arg)));
            CompositeExpression c = new CompositeExpression(CompositeExpression.multiply(CompositeExpression.multiply(volume, new FractionExpression(4L)), MathUtils.createSquareRoot(3L, 1L)), CompositeExpression.Operator.Division);
            c.setRightOperand(CompositeExpression.multiply(CompositeExpression.power(sideLength, new Fraction(2L)), new FractionExpression(3L)));
            c.reset();
            node = c;
        } else {
            getCalculations(cellId).addItem(new MathLine(formulas.formulaFor(cellId)));
            calculateInputs(cellId, new int[]{quantity.ordinal(), CuboidQuantity.Volume.ordinal()});
            getCalculations(cellId).addItem(new MathLine(formulas.formulaForWith(cellId, volume, arg)));
            // Clones go into the quotient, so this expression does not share nodes with the stored
            // volume and argument.
            CompositeExpression c = new CompositeExpression(volume.clone(), CompositeExpression.Operator.Division);
            c.setRightOperand(arg.clone());
            c.reset();
            node = c;
        }
        // The result is stored through setCell, without the updateValue report a user entry would
        // trigger, and then written as the final step line.
        setCell(cellId, node);
        getCalculations(cellId).addItem(new MathLine(formulas.formatTerm(cellId, node)));
        endCalculation(cellId);
    }

    /**
     * Builds the volume from height and either the edge or the base area. The step list holds the
     * formula, the input steps, the substituted formula and the result.
     */
    public void deriveVolume(CuboidQuantity quantity) {
        MathNode arg = (quantity == CuboidQuantity.SideLength) ? sideLength : baseArea;
        if (arg == null || height == null) {
            return;
        }
        int cellId = CuboidQuantity.Volume.ordinal();
        beginCalculation(cellId);
        if (quantity == CuboidQuantity.SideLength) {
            getCalculations(cellId).addItem(new MathLine(formulas.volumeFromSideFormula()));
            calculateInputs(cellId, new int[]{quantity.ordinal(), CuboidQuantity.Height.ordinal()});
            getCalculations(cellId).addItem(new MathLine(formulas.volumeFromSideFormulaWith(arg, height)));
            // Volume from the edge: V = a²·(1/4)·√3·h. For a = 2 and h = 3 this is 4·0.25·1.732·3
            // ≈ 5.196.
            volume = CompositeExpression.multiply(CompositeExpression.multiply(CompositeExpression.multiply(CompositeExpression.power(arg, new Fraction(2L)), new FractionExpression(1L, 4L)), MathUtils.createSquareRoot(3L, 1L)), height);
        } else {
            getCalculations(cellId).addItem(new MathLine(formulas.volumeFormula()));
            calculateInputs(cellId, new int[]{quantity.ordinal(), CuboidQuantity.Height.ordinal()});
            getCalculations(cellId).addItem(new MathLine(formulas.volumeFormulaWith(arg, height)));
            // With a known base area the volume is base area times height.
            volume = CompositeExpression.multiply(arg, height);
        }
        getCalculations(cellId).addItem(new MathLine(formulas.formatTerm(cellId, volume)));
        endCalculation(cellId);
    }

    /**
     * Accepts a user value for one cell. After refreshCell and processCell, any error diagnostics
     * are returned as they are and nothing is stored. A cellId outside the quantity list throws
     * ArrayIndexOutOfBoundsException from values().
     */
    @Override
    public Diagnostics evaluate(int cellId, MathNode varValue) {
        CuboidQuantity category = CuboidQuantity.values()[cellId];
        refreshCell(cellId);
        Diagnostics out = processCell(cellId, varValue);
        // Stopping here leaves the cell's previous value unchanged when the new one failed
        // validation.
        if (out.hasErrors()) {
            return out;
        }
        // Each case goes through the matching setter, so the change is reported with its old
        // value. Area and perimeter go through setCenter and setOrigin, because they live in the
        // inherited fields.
        switch (category) {
            case SpaceDiagonal:
                setSpaceDiagonal(varValue);
                break;
            case SideLength:
                setSideLength(varValue);
                break;
            case Height:
                setHeight(varValue);
                break;
            case Area:
                setCenter(varValue);
                break;
            case Volume:
                setVolume(varValue);
                break;
            case BasePerimeter:
                setOrigin(varValue);
                break;
            case BaseHeight:
                setBaseHeight(varValue);
                break;
            case BaseArea:
                setBaseArea(varValue);
                break;
            case FaceArea:
                setFaceArea(varValue);
                break;
            case FaceDiagonal:
                setFaceDiagonal(varValue);
                break;
            case SpaceDiagonalAndBaseAngle:
                setSpaceDiagonalAndBaseAngle(varValue);
                break;
            case SpaceDiagonalAndHeightAngle:
                setSpaceDiagonalAndHeightAngle(varValue);
                break;
            case FaceDiagonalAndBaseAngle:
                setFaceDiagonalAndBaseAngle(varValue);
                break;
            case FaceDiagonalAndHeightAngle:
                setFaceDiagonalAndHeightAngle(varValue);
                break;
        }
        // A successful store returns null, not the diagnostics object, so callers must treat null
        // as success.
        return null;
    }

    /**
     * Assigns a cell's field with no updateValue call. Derivations use it to store results, and
     * resetSheets uses it to blank outputs.
     */
    @Override
    public void setCell(int cellId, MathNode varValue) {
        CuboidQuantity category = CuboidQuantity.values()[cellId];
        switch (category) {
            case SpaceDiagonal:
                spaceDiagonal = varValue;
                break;
            case SideLength:
                sideLength = varValue;
                break;
            case Height:
                height = varValue;
                break;
            // Total area is kept in outputValue and the perimeter in inputValue, matching
            // getCellValue's mapping.
            case Area:
                outputValue = varValue;
                break;
            case Volume:
                volume = varValue;
                break;
            case BasePerimeter:
                inputValue = varValue;
                break;
            case BaseHeight:
                baseHeight = varValue;
                break;
            case BaseArea:
                baseArea = varValue;
                break;
            case FaceArea:
                faceArea = varValue;
                break;
            case FaceDiagonal:
                faceDiagonal = varValue;
                break;
            case SpaceDiagonalAndBaseAngle:
                spaceDiagonalAndBaseAngle = varValue;
                break;
            case SpaceDiagonalAndHeightAngle:
                spaceDiagonalAndHeightAngle = varValue;
                break;
            case FaceDiagonalAndBaseAngle:
                faceDiagonalAndBaseAngle = varValue;
                break;
            case FaceDiagonalAndHeightAngle:
                faceDiagonalAndHeightAngle = varValue;
                break;
        }
    }

    /**
     * The getters return the stored node itself, or null while the cell is unknown. getCellValue
     * dispatches to them by cell index.
     */
    public MathNode getBaseArea() {
        return baseArea;
    }

    public MathNode getBaseHeight() {
        return baseHeight;
    }

    public MathNode getFaceArea() {
        return faceArea;
    }

    public MathNode getFaceDiagonal() {
        return faceDiagonal;
    }

    public MathNode getFaceDiagonalAndBaseAngle() {
        return faceDiagonalAndBaseAngle;
    }

    public MathNode getFaceDiagonalAndHeightAngle() {
        return faceDiagonalAndHeightAngle;
    }

    public MathNode getHeight() {
        return height;
    }

    /**
     * Fixed shape type, also passed to the right-triangle helper as its linkage.
     */
    public ShapeType getShape() {
        return ShapeType.TriangularPrism;
    }

    public MathNode getSideLength() {
        return sideLength;
    }

    public MathNode getSpaceDiagonal() {
        return spaceDiagonal;
    }

    public MathNode getSpaceDiagonalAndBaseAngle() {
        return spaceDiagonalAndBaseAngle;
    }

    public MathNode getSpaceDiagonalAndHeightAngle() {
        return spaceDiagonalAndHeightAngle;
    }

    public MathNode getVolume() {
        return volume;
    }

    /**
     * Every setter follows one pattern: keep the old node, assign the new one, then hand both to
     * updateValue so the base class sees the change.
     */
    public void setBaseArea(MathNode varValue) {
        MathNode save = baseArea;
        baseArea = varValue;
        updateValue(CuboidQuantity.BaseArea.ordinal(), baseArea, save);
    }

    public void setBaseHeight(MathNode varValue) {
        MathNode save = baseHeight;
        baseHeight = varValue;
        updateValue(CuboidQuantity.BaseHeight.ordinal(), baseHeight, save);
    }

    public void setFaceArea(MathNode varValue) {
        MathNode save = faceArea;
        faceArea = varValue;
        updateValue(CuboidQuantity.FaceArea.ordinal(), faceArea, save);
    }

    public void setFaceDiagonal(MathNode varValue) {
        MathNode save = faceDiagonal;
        faceDiagonal = varValue;
        updateValue(CuboidQuantity.FaceDiagonal.ordinal(), faceDiagonal, save);
    }

    /**
     * Angle setters also mark a non-null value as editable before reporting it. A null clears the
     * cell without touching any node.
     */
    public void setFaceDiagonalAndBaseAngle(MathNode varValue) {
        MathNode save = faceDiagonalAndBaseAngle;
        faceDiagonalAndBaseAngle = varValue;
        if (varValue != null) {
            faceDiagonalAndBaseAngle.setEditable(true);
        }
        updateValue(CuboidQuantity.FaceDiagonalAndBaseAngle.ordinal(), faceDiagonalAndBaseAngle, save);
    }

    /**
     * The perimeter is stored by the base class in inputValue (setOrigin); the old value is captured before
     * that call overwrites it.
     */
    @Override
    public void setOrigin(MathNode varValue) {
        MathNode save = inputValue;
        super.setOrigin(varValue);
        updateValue(CuboidQuantity.BasePerimeter.ordinal(), inputValue, save);
    }

    public void setFaceDiagonalAndHeightAngle(MathNode varValue) {
        MathNode save = faceDiagonalAndHeightAngle;
        faceDiagonalAndHeightAngle = varValue;
        if (varValue != null) {
            faceDiagonalAndHeightAngle.setEditable(true);
        }
        updateValue(CuboidQuantity.FaceDiagonalAndHeightAngle.ordinal(), faceDiagonalAndHeightAngle, save);
    }

    /**
     * Re-derives every reachable cell from the current inputs. onInit runs first, then derivation
     * passes repeat until a pass derives nothing new.
     */
    @Override
    protected void recalculate() {
        onInit();
        boolean step;
        // A working copy is made so that adding outputs to ids never changes inputIds or outputIds
        // themselves.
        ArrayList ids = (ArrayList) inputIds.clone();
        ids.addAll((ArrayList) outputIds.clone());
        do {
            // repeat until all derivable quantities are established
            step = false;
            // The fixed order matters. The edge and the base quantities come first so that later
            // targets in the same pass can read their new field values, even though ids lists them
            // only from the next pass.
            if (isDerivable(CuboidQuantity.SideLength, ids)) {
                markOutput(CuboidQuantity.SideLength.ordinal());
                step = true;
            }
            if (isDerivable(CuboidQuantity.BaseHeight, ids)) {
                markOutput(CuboidQuantity.BaseHeight.ordinal());
                step = true;
            }
            if (isDerivable(CuboidQuantity.BaseArea, ids)) {
                markOutput(CuboidQuantity.BaseArea.ordinal());
                step = true;
            }
            if (isDerivable(CuboidQuantity.BasePerimeter, ids)) {
                markOutput(CuboidQuantity.BasePerimeter.ordinal());
                step = true;
            }
            if (isDerivable(CuboidQuantity.Height, ids)) {
                markOutput(CuboidQuantity.Height.ordinal());
                step = true;
            }
            if (isDerivable(CuboidQuantity.SpaceDiagonal, ids)) {
                markOutput(CuboidQuantity.SpaceDiagonal.ordinal());
                step = true;
            }
            if (isDerivable(CuboidQuantity.SpaceDiagonalAndBaseAngle, ids)) {
                markOutput(CuboidQuantity.SpaceDiagonalAndBaseAngle.ordinal());
                step = true;
            }
            if (isDerivable(CuboidQuantity.SpaceDiagonalAndHeightAngle, ids)) {
                markOutput(CuboidQuantity.SpaceDiagonalAndHeightAngle.ordinal());
                step = true;
            }
            if (isDerivable(CuboidQuantity.Area, ids)) {
                markOutput(CuboidQuantity.Area.ordinal());
                step = true;
            }
            if (isDerivable(CuboidQuantity.Volume, ids)) {
                markOutput(CuboidQuantity.Volume.ordinal());
                step = true;
            }
            if (isDerivable(CuboidQuantity.FaceDiagonal, ids)) {
                markOutput(CuboidQuantity.FaceDiagonal.ordinal());
                step = true;
            }
            if (isDerivable(CuboidQuantity.FaceDiagonalAndBaseAngle, ids)) {
                markOutput(CuboidQuantity.FaceDiagonalAndBaseAngle.ordinal());
                step = true;
            }
            if (isDerivable(CuboidQuantity.FaceDiagonalAndHeightAngle, ids)) {
                markOutput(CuboidQuantity.FaceDiagonalAndHeightAngle.ordinal());
                step = true;
            }
            if (isDerivable(CuboidQuantity.FaceArea, ids)) {
                markOutput(CuboidQuantity.FaceArea.ordinal());
                step = true;
            }
            // Newly marked outputs join ids only here, at the end of a pass. Duplicates can build
            // up, but contains() is unaffected.
            ids.addAll((ArrayList) outputIds.clone());
        } while (step);
    }

    public void setHeight(MathNode varValue) {
        MathNode save = height;
        height = varValue;
        updateValue(CuboidQuantity.Height.ordinal(), height, save);
    }

    public void setSideLength(MathNode varValue) {
        MathNode save = sideLength;
        sideLength = varValue;
        updateValue(CuboidQuantity.SideLength.ordinal(), sideLength, save);
    }

    /**
     * Nulls the twelve dedicated fields and then defers to super.clear. The inherited fields
     * holding total area and perimeter are not touched here, and the cached helper solvers are
     * kept.
     */
    @Override
    public void clear() {
        sideLength = null;
        height = null;
        spaceDiagonal = null;
        volume = null;
        faceDiagonal = null;
        faceArea = null;
        baseHeight = null;
        baseArea = null;
        spaceDiagonalAndBaseAngle = null;
        spaceDiagonalAndHeightAngle = null;
        faceDiagonalAndBaseAngle = null;
        faceDiagonalAndHeightAngle = null;
        super.clear();
    }

    public void setSpaceDiagonal(MathNode varValue) {
        MathNode save = spaceDiagonal;
        spaceDiagonal = varValue;
        updateValue(CuboidQuantity.SpaceDiagonal.ordinal(), spaceDiagonal, save);
    }

    public void setSpaceDiagonalAndBaseAngle(MathNode varValue) {
        MathNode save = spaceDiagonalAndBaseAngle;
        spaceDiagonalAndBaseAngle = varValue;
        if (varValue != null) {
            spaceDiagonalAndBaseAngle.setEditable(true);
        }
        updateValue(CuboidQuantity.SpaceDiagonalAndBaseAngle.ordinal(), spaceDiagonalAndBaseAngle, save);
    }

    public void setSpaceDiagonalAndHeightAngle(MathNode varValue) {
        MathNode save = spaceDiagonalAndHeightAngle;
        spaceDiagonalAndHeightAngle = varValue;
        if (varValue != null) {
            spaceDiagonalAndHeightAngle.setEditable(true);
        }
        updateValue(CuboidQuantity.SpaceDiagonalAndHeightAngle.ordinal(), spaceDiagonalAndHeightAngle, save);
    }

    public void setVolume(MathNode varValue) {
        MathNode save = volume;
        volume = varValue;
        updateValue(CuboidQuantity.Volume.ordinal(), volume, save);
    }

    /**
     * Checks one proposed value and returns its diagnostics. The value must be finite and
     * positive, and it must fit within the range the other known quantities allow. A null value
     * returns an empty diagnostics object with no checks.
     */
    @Override
    protected Diagnostics evaluateCell(int cellId, MathNode varValue) {
        CuboidQuantity category = CuboidQuantity.values()[cellId];
        Diagnostics results = new Diagnostics(cellId, cellTable.getName(cellId));
        if (varValue != null) {
            Range areaLimit = new Range(varValue.getValue());
            // NaN or infinity gets an error at once, without building the range any further.
            if (Double.isNaN(areaLimit.getValue()) || Double.isInfinite(areaLimit.getValue())) {
                results.add(new Diagnostic(Diagnostic.Severity.Error, Messages.get("Niepoprawna warto\u015b\u0107")));
                return results;
            }
            // Zero or a negative value sets a lower bound of 0, so validateRange can report it.
            // The category checks below still run.
            if (areaLimit.getValue() <= 0.0) {
                areaLimit.setLowerBound(0.0);
                areaLimit.setLowerSet(true);
            }
            // narrow the admissible range using the quantities already known
            switch (category) {
                // The space diagonal is checked as the hypotenuse of a throwaway right triangle
                // holding whichever legs and angles are known. The cached prismTriangle is left
                // alone.
                case SpaceDiagonal:
                    if (baseHeight != null || height != null || spaceDiagonalAndBaseAngle != null || spaceDiagonalAndHeightAngle != null) {
                        TriangleSolver2 prismTriangleSolver = new TriangleSolver2(ShapeType.RightTriangle);
                        prismTriangleSolver.setCell(toTriangleVariable(CuboidQuantity.BaseHeight).ordinal(), baseHeight);
                        prismTriangleSolver.setCell(toTriangleVariable(CuboidQuantity.Height).ordinal(), height);
                        prismTriangleSolver.setCell(toTriangleVariable(CuboidQuantity.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
                        prismTriangleSolver.setCell(toTriangleVariable(CuboidQuantity.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
                        prismTriangleSolver.buildConstraint(toTriangleVariable(category).ordinal(), varValue, areaLimit);
                    }
                    break;
                // The edge has no cell in the right triangle. It is checked through the base
                // height, which equals a·√3/2 in an equilateral base.
                case SideLength:
                    if (height != null || spaceDiagonal != null || spaceDiagonalAndBaseAngle != null || spaceDiagonalAndHeightAngle != null) {
                        TriangleSolver2 prismTriangleSolver = new TriangleSolver2(ShapeType.RightTriangle);
                        prismTriangleSolver.setCell(toTriangleVariable(CuboidQuantity.Height).ordinal(), height);
                        prismTriangleSolver.setCell(toTriangleVariable(CuboidQuantity.SpaceDiagonal).ordinal(), spaceDiagonal);
                        prismTriangleSolver.setCell(toTriangleVariable(CuboidQuantity.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
                        prismTriangleSolver.setCell(toTriangleVariable(CuboidQuantity.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
                        // The value is temporarily replaced by the base height it implies (edge 4
                        // gives about 3.464), so the triangle constrains it as its SideB.
                        MathNode map = CompositeExpression.product(varValue, MathUtils.createSquareRoot(3L, 1L), new FractionExpression(1L, 2L));
                        areaLimit.setValue(map.getValue());
                        prismTriangleSolver.buildConstraint(toTriangleVariable(CuboidQuantity.BaseHeight).ordinal(), map, areaLimit);
                        areaLimit.setValue(varValue.getValue());
                        // After the value is restored, finite bounds are scaled back from base
                        // height to edge by 2/√3 = √3·2/3. A base-height cap of 3 becomes an edge
                        // cap of about 3.46. Unbounded limits (MAX_VALUE, or a lower bound of 0)
                        // are left as they are.
                        if (areaLimit.getUpperBound() < Double.MAX_VALUE) {
                            areaLimit.setUpperBound(areaLimit.getUpperBound() * MathUtils.pow(3.0, 0.5) * 2.0 / 3.0);
                        }
                        if (areaLimit.getLowerBound() > 0.0) {
                            areaLimit.setLowerBound(areaLimit.getLowerBound() * MathUtils.pow(3.0, 0.5) * 2.0 / 3.0);
                        }
                    }
                    // The edge is SideA of the lateral rectangle, so the known height, diagonal,
                    // area or angles bound it directly.
                    if (height != null || faceDiagonal != null || faceArea != null || faceDiagonalAndBaseAngle != null || faceDiagonalAndHeightAngle != null) {
                        RectangleSolver prismLateralSolver = new RectangleSolver();
                        prismLateralSolver.setCell(toFaceVariable(CuboidQuantity.Height).ordinal(), height);
                        prismLateralSolver.setCell(toFaceVariable(CuboidQuantity.FaceDiagonal).ordinal(), faceDiagonal);
                        prismLateralSolver.setCell(toFaceVariable(CuboidQuantity.FaceArea).ordinal(), faceArea);
                        prismLateralSolver.setCell(toFaceVariable(CuboidQuantity.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
                        prismLateralSolver.setCell(toFaceVariable(CuboidQuantity.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
                        prismLateralSolver.applyConstraints(toFaceVariable(category).ordinal(), varValue, areaLimit);
                    }
                    // An existing total surface area caps the edge at √(2·area/√3); for example
                    // area 50 allows at most about 7.6. Like the other caps, it is applied only when the value
                    // already reaches it and the current upper bound is at least as high, so a
                    // tighter earlier bound is kept.
                    if (outputValue != null) {
                        double map = MathUtils.pow(2.0 * outputValue.getValue() / MathUtils.pow(3.0, 0.5), 0.5);
                        if (areaLimit.getValue() >= map && areaLimit.getUpperBound() >= map) {
                            areaLimit.setUpperBound(map);
                            areaLimit.setUpperSet(true);
                        }
                    }
                    break;
                // Height is a side of the lateral rectangle and also a leg of the right triangle,
                // so both helpers may narrow it one after the other.
                case Height:
                    if (sideLength != null || faceDiagonal != null || faceArea != null || faceDiagonalAndBaseAngle != null || faceDiagonalAndHeightAngle != null) {
                        RectangleSolver prismLateralSolver = new RectangleSolver();
                        prismLateralSolver.setCell(toFaceVariable(CuboidQuantity.SideLength).ordinal(), sideLength);
                        prismLateralSolver.setCell(toFaceVariable(CuboidQuantity.FaceDiagonal).ordinal(), faceDiagonal);
                        prismLateralSolver.setCell(toFaceVariable(CuboidQuantity.FaceArea).ordinal(), faceArea);
                        prismLateralSolver.setCell(toFaceVariable(CuboidQuantity.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
                        prismLateralSolver.setCell(toFaceVariable(CuboidQuantity.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
                        prismLateralSolver.applyConstraints(toFaceVariable(category).ordinal(), varValue, areaLimit);
                    }
                    if (baseHeight != null || spaceDiagonal != null || spaceDiagonalAndBaseAngle != null || spaceDiagonalAndHeightAngle != null) {
                        TriangleSolver2 prismTriangleSolver = new TriangleSolver2(ShapeType.RightTriangle);
                        prismTriangleSolver.setCell(toTriangleVariable(CuboidQuantity.BaseHeight).ordinal(), baseHeight);
                        prismTriangleSolver.setCell(toTriangleVariable(CuboidQuantity.SpaceDiagonal).ordinal(), spaceDiagonal);
                        prismTriangleSolver.setCell(toTriangleVariable(CuboidQuantity.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
                        prismTriangleSolver.setCell(toTriangleVariable(CuboidQuantity.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
                        prismTriangleSolver.buildConstraint(toTriangleVariable(category).ordinal(), varValue, areaLimit);
                    }
                    break;
                // Total area cannot be smaller than both bases or than three faces. With base area
                // 10 the minimum is 20. The bound is recorded only when the value is not above it
                // and no higher lower bound is already set.
                case Area:
                    if (baseArea != null) {
                        double map = baseArea.getValue() * 2.0;
                        if (areaLimit.getValue() <= map && areaLimit.getLowerBound() <= map) {
                            areaLimit.setLowerBound(map);
                            areaLimit.setLowerSet(true);
                        }
                    }
                    if (faceArea != null) {
                        double map = faceArea.getValue() * 3.0;
                        if (areaLimit.getValue() <= map && areaLimit.getLowerBound() <= map) {
                            areaLimit.setLowerBound(map);
                            areaLimit.setLowerSet(true);
                        }
                    }
                    break;
                // Volume has no link to the other cells here beyond positivity.
                case Volume:
                    break;
                // The perimeter is checked as an edge of P/3 against the lateral rectangle, and
                // the bounds are then multiplied by 3. A perimeter of 12 is checked as edge 4.
                case BasePerimeter:
                    if (height != null || faceDiagonal != null || faceArea != null || faceDiagonalAndBaseAngle != null || faceDiagonalAndHeightAngle != null) {
                        RectangleSolver prismLateralSolver = new RectangleSolver();
                        prismLateralSolver.setCell(toFaceVariable(CuboidQuantity.Height).ordinal(), height);
                        prismLateralSolver.setCell(toFaceVariable(CuboidQuantity.FaceDiagonal).ordinal(), faceDiagonal);
                        prismLateralSolver.setCell(toFaceVariable(CuboidQuantity.FaceArea).ordinal(), faceArea);
                        prismLateralSolver.setCell(toFaceVariable(CuboidQuantity.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
                        prismLateralSolver.setCell(toFaceVariable(CuboidQuantity.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
                        MathNode map = CompositeExpression.multiply(varValue, new FractionExpression(1L, 3L));
                        areaLimit.setValue(map.getValue());
                        prismLateralSolver.applyConstraints(toFaceVariable(CuboidQuantity.SideLength).ordinal(), map, areaLimit);
                        areaLimit.setValue(varValue.getValue());
                        if (areaLimit.getUpperBound() < Double.MAX_VALUE) {
                            areaLimit.setUpperBound(areaLimit.getUpperBound() * 3.0);
                        }
                        if (areaLimit.getLowerBound() > 0.0) {
                            areaLimit.setLowerBound(areaLimit.getLowerBound() * 3.0);
                        }
                    }
                    // For the triangle, the perimeter maps to a base height of P·√3/6. A perimeter
                    // of 12 gives about 3.464, and the bounds come back through P = 2√3·hb.
                    if (height != null || spaceDiagonal != null || spaceDiagonalAndBaseAngle != null || spaceDiagonalAndHeightAngle != null) {
                        TriangleSolver2 prismTriangleSolver = new TriangleSolver2(ShapeType.RightTriangle);
                        prismTriangleSolver.setCell(toTriangleVariable(CuboidQuantity.Height).ordinal(), height);
                        prismTriangleSolver.setCell(toTriangleVariable(CuboidQuantity.SpaceDiagonal).ordinal(), spaceDiagonal);
                        prismTriangleSolver.setCell(toTriangleVariable(CuboidQuantity.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
                        prismTriangleSolver.setCell(toTriangleVariable(CuboidQuantity.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
                        MathNode map = CompositeExpression.product(varValue, MathUtils.createSquareRoot(3L, 1L), new FractionExpression(1L, 6L));
                        areaLimit.setValue(map.getValue());
                        prismTriangleSolver.buildConstraint(toTriangleVariable(CuboidQuantity.BaseHeight).ordinal(), map, areaLimit);
                        areaLimit.setValue(varValue.getValue());
                        if (areaLimit.getUpperBound() < Double.MAX_VALUE) {
                            areaLimit.setUpperBound(areaLimit.getUpperBound() * MathUtils.pow(3.0, 0.5) * 2.0);
                        }
                        if (areaLimit.getLowerBound() > 0.0) {
                            areaLimit.setLowerBound(areaLimit.getLowerBound() * MathUtils.pow(3.0, 0.5) * 2.0);
                        }
                    }
                    if (outputValue != null) {
                        // An existing total surface area caps the perimeter at 3·√(2·area/√3), which
                        // is three times the cap used for the edge.
                        double map = MathUtils.pow(2.0 * outputValue.getValue() / MathUtils.pow(3.0, 0.5), 0.5) * 3.0;
                        if (areaLimit.getValue() >= map && areaLimit.getUpperBound() >= map) {
                            areaLimit.setUpperBound(map);
                            areaLimit.setUpperSet(true);
                        }
                    }
                    break;
                case BaseHeight:
                    if (height != null || spaceDiagonal != null || spaceDiagonalAndBaseAngle != null || spaceDiagonalAndHeightAngle != null) {
                        TriangleSolver2 prismTriangleSolver = new TriangleSolver2(ShapeType.RightTriangle);
                        prismTriangleSolver.setCell(toTriangleVariable(CuboidQuantity.Height).ordinal(), height);
                        prismTriangleSolver.setCell(toTriangleVariable(CuboidQuantity.SpaceDiagonal).ordinal(), spaceDiagonal);
                        prismTriangleSolver.setCell(toTriangleVariable(CuboidQuantity.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
                        prismTriangleSolver.setCell(toTriangleVariable(CuboidQuantity.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
                        prismTriangleSolver.buildConstraint(toTriangleVariable(category).ordinal(), varValue, areaLimit);
                    }
                    break;
                // The base area maps to a base height of √(B·√3), since B = hb²/√3. Base height 3
                // corresponds to B ≈ 5.196, and the bounds return through B = hb²·√3/3.
                case BaseArea:
                    if (height != null || spaceDiagonal != null || spaceDiagonalAndBaseAngle != null || spaceDiagonalAndHeightAngle != null) {
                        TriangleSolver2 prismTriangleSolver = new TriangleSolver2(ShapeType.RightTriangle);
                        prismTriangleSolver.setCell(toTriangleVariable(CuboidQuantity.Height).ordinal(), height);
                        prismTriangleSolver.setCell(toTriangleVariable(CuboidQuantity.SpaceDiagonal).ordinal(), spaceDiagonal);
                        prismTriangleSolver.setCell(toTriangleVariable(CuboidQuantity.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
                        prismTriangleSolver.setCell(toTriangleVariable(CuboidQuantity.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
                        MathNode map = CompositeExpression.power(CompositeExpression.multiply(varValue, MathUtils.createSquareRoot(3L, 1L)), new Fraction(1L, 2L));
                        areaLimit.setValue(map.getValue());
                        prismTriangleSolver.buildConstraint(toTriangleVariable(CuboidQuantity.BaseHeight).ordinal(), map, areaLimit);
                        areaLimit.setValue(varValue.getValue());
                        if (areaLimit.getUpperBound() < Double.MAX_VALUE) {
                            areaLimit.setUpperBound(MathUtils.pow(areaLimit.getUpperBound(), 2.0) * MathUtils.pow(3.0, 0.5) / 3.0);
                        }
                        if (areaLimit.getLowerBound() > 0.0) {
                            areaLimit.setLowerBound(MathUtils.pow(areaLimit.getLowerBound(), 2.0) * MathUtils.pow(3.0, 0.5) / 3.0);
                        }
                    }
                    // Two bases cannot exceed the total area, so a known total caps the base area
                    // at half of it.
                    if (outputValue != null) {
                        double map = outputValue.getValue() / 2.0;
                        if (areaLimit.getValue() >= map && areaLimit.getUpperBound() >= map) {
                            areaLimit.setUpperBound(map);
                            areaLimit.setUpperSet(true);
                        }
                    }
                    break;
                // A lateral face is checked against the rectangle built from edge, height,
                // diagonal and face-diagonal angles.
                case FaceArea:
                    if (height != null || faceDiagonal != null || sideLength != null || faceDiagonalAndBaseAngle != null || faceDiagonalAndHeightAngle != null) {
                        RectangleSolver prismLateralSolver = new RectangleSolver();
                        prismLateralSolver.setCell(toFaceVariable(CuboidQuantity.SideLength).ordinal(), sideLength);
                        prismLateralSolver.setCell(toFaceVariable(CuboidQuantity.Height).ordinal(), height);
                        prismLateralSolver.setCell(toFaceVariable(CuboidQuantity.FaceDiagonal).ordinal(), faceDiagonal);
                        prismLateralSolver.setCell(toFaceVariable(CuboidQuantity.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
                        prismLateralSolver.setCell(toFaceVariable(CuboidQuantity.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
                        prismLateralSolver.applyConstraints(toFaceVariable(category).ordinal(), varValue, areaLimit);
                    }
                    // Three faces cannot exceed the total, so the face area is capped at a third
                    // of it. A total of 30 allows at most 10.
                    if (outputValue != null) {
                        double map = outputValue.getValue() / 3.0;
                        if (areaLimit.getValue() >= map && areaLimit.getUpperBound() >= map) {
                            areaLimit.setUpperBound(map);
                            areaLimit.setUpperSet(true);
                        }
                    }
                    break;
                // The face diagonal is checked only against the lateral rectangle.
                case FaceDiagonal:
                    if (height != null || sideLength != null || faceArea != null || faceDiagonalAndBaseAngle != null || faceDiagonalAndHeightAngle != null) {
                        RectangleSolver prismLateralSolver = new RectangleSolver();
                        prismLateralSolver.setCell(toFaceVariable(CuboidQuantity.SideLength).ordinal(), sideLength);
                        prismLateralSolver.setCell(toFaceVariable(CuboidQuantity.Height).ordinal(), height);
                        prismLateralSolver.setCell(toFaceVariable(CuboidQuantity.FaceArea).ordinal(), faceArea);
                        prismLateralSolver.setCell(toFaceVariable(CuboidQuantity.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
                        prismLateralSolver.setCell(toFaceVariable(CuboidQuantity.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
                        prismLateralSolver.applyConstraints(toFaceVariable(category).ordinal(), varValue, areaLimit);
                    }
                    break;
                // An angle is capped at 90 before the triangle check, once the entered value
                // reaches that cap.
                case SpaceDiagonalAndBaseAngle:
                    if (areaLimit.getValue() >= 90.0 && areaLimit.getUpperBound() >= 90.0) {
                        areaLimit.setUpperBound(90.0);
                        areaLimit.setUpperSet(true);
                    }
                    if (baseHeight != null || spaceDiagonal != null || height != null || spaceDiagonalAndHeightAngle != null) {
                        TriangleSolver2 prismTriangleSolver = new TriangleSolver2(ShapeType.RightTriangle);
                        prismTriangleSolver.setCell(toTriangleVariable(CuboidQuantity.BaseHeight).ordinal(), baseHeight);
                        prismTriangleSolver.setCell(toTriangleVariable(CuboidQuantity.Height).ordinal(), height);
                        prismTriangleSolver.setCell(toTriangleVariable(CuboidQuantity.SpaceDiagonal).ordinal(), spaceDiagonal);
                        prismTriangleSolver.setCell(toTriangleVariable(CuboidQuantity.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
                        prismTriangleSolver.buildConstraint(toTriangleVariable(category).ordinal(), varValue, areaLimit);
                    }
                    break;
                case SpaceDiagonalAndHeightAngle:
                    if (areaLimit.getValue() >= 90.0 && areaLimit.getUpperBound() >= 90.0) {
                        areaLimit.setUpperBound(90.0);
                        areaLimit.setUpperSet(true);
                    }
                    if (baseHeight != null || spaceDiagonal != null || spaceDiagonalAndBaseAngle != null || height != null) {
                        TriangleSolver2 prismTriangleSolver = new TriangleSolver2(ShapeType.RightTriangle);
                        prismTriangleSolver.setCell(toTriangleVariable(CuboidQuantity.BaseHeight).ordinal(), baseHeight);
                        prismTriangleSolver.setCell(toTriangleVariable(CuboidQuantity.Height).ordinal(), height);
                        prismTriangleSolver.setCell(toTriangleVariable(CuboidQuantity.SpaceDiagonal).ordinal(), spaceDiagonal);
                        prismTriangleSolver.setCell(toTriangleVariable(CuboidQuantity.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
                        prismTriangleSolver.buildConstraint(toTriangleVariable(category).ordinal(), varValue, areaLimit);
                    }
                    break;
                // Face-diagonal angles get the same 90 cap and are then checked against the
                // lateral rectangle.
                case FaceDiagonalAndBaseAngle:
                    if (areaLimit.getValue() >= 90.0 && areaLimit.getUpperBound() >= 90.0) {
                        areaLimit.setUpperBound(90.0);
                        areaLimit.setUpperSet(true);
                    }
                    if (height != null || faceDiagonal != null || faceArea != null || sideLength != null || faceDiagonalAndHeightAngle != null) {
                        RectangleSolver prismLateralSolver = new RectangleSolver();
                        prismLateralSolver.setCell(toFaceVariable(CuboidQuantity.SideLength).ordinal(), sideLength);
                        prismLateralSolver.setCell(toFaceVariable(CuboidQuantity.Height).ordinal(), height);
                        prismLateralSolver.setCell(toFaceVariable(CuboidQuantity.FaceDiagonal).ordinal(), faceDiagonal);
                        prismLateralSolver.setCell(toFaceVariable(CuboidQuantity.FaceArea).ordinal(), faceArea);
                        prismLateralSolver.setCell(toFaceVariable(CuboidQuantity.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
                        prismLateralSolver.applyConstraints(toFaceVariable(category).ordinal(), varValue, areaLimit);
                    }
                    break;
                case FaceDiagonalAndHeightAngle:
                    if (areaLimit.getValue() >= 90.0 && areaLimit.getUpperBound() >= 90.0) {
                        areaLimit.setUpperBound(90.0);
                        areaLimit.setUpperSet(true);
                    }
                    if (height != null || faceDiagonal != null || faceArea != null || faceDiagonalAndBaseAngle != null || sideLength != null) {
                        RectangleSolver prismLateralSolver = new RectangleSolver();
                        prismLateralSolver.setCell(toFaceVariable(CuboidQuantity.SideLength).ordinal(), sideLength);
                        prismLateralSolver.setCell(toFaceVariable(CuboidQuantity.Height).ordinal(), height);
                        prismLateralSolver.setCell(toFaceVariable(CuboidQuantity.FaceDiagonal).ordinal(), faceDiagonal);
                        prismLateralSolver.setCell(toFaceVariable(CuboidQuantity.FaceArea).ordinal(), faceArea);
                        prismLateralSolver.setCell(toFaceVariable(CuboidQuantity.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
                        prismLateralSolver.applyConstraints(toFaceVariable(category).ordinal(), varValue, areaLimit);
                    }
                    break;
            }
            // Runs for every non-null finite value, turning whatever bounds were set above into
            // diagnostics.
            validateRange(results, areaLimit.getLowerBound(), areaLimit.isLowerSet(), areaLimit.getUpperBound(), areaLimit.isUpperSet());
        }
        return results;
    }

    /**
     * Builds the reference formula list in five titled sections: volume, total area, base area,
     * lateral area and supplementary formulas. Base and lateral lines come from the helper solvers
     * with dependencies resolved against the helpers' tables.
     */
    @Override
    public ArrayList getFlaggedList() {
        ArrayList result = new ArrayList();
        LineList sectionVolume = new LineList();
        sectionVolume.setTitle(Messages.get("Obj\u0119to\u015b\u0107"));
        sectionVolume.append(new MathLine(formulas.volumeFormula()));
        sectionVolume.append(new MathLine(formulas.volumeFromSideFormula()));
        result.add(sectionVolume);
        LineList sectionArea = new LineList();
        sectionArea.setTitle(Messages.get("Pole powierzchni"));
        sectionArea.append(new MathLine(formulas.areaFormula()));
        sectionArea.append(new MathLine(formulas.areaFromSideFormula()));
        result.add(sectionArea);
        LineList sectionBase = new LineList();
        sectionBase.setTitle(Messages.get("Pole podstawy"));
        // preparing the base triangle clears the cached helper as a side effect. Calling this in
        // the middle of a derivation would lose the helper's state.
        prepareBaseTriangle();
        sectionBase.append(new MathLine(resolveDependencies(((TriangleFormulas) baseTriangle.getSolver()).areaFromSideFormula(), baseTriangle.getCellTable())));
        sectionBase.append(new MathLine(resolveDependencies(((TriangleFormulas) baseTriangle.getSolver()).areaFromHeightFormula(), baseTriangle.getCellTable())));
        result.add(sectionBase);
        LineList sectionLateral = new LineList();
        sectionLateral.setTitle(Messages.get("Pole powierzchni bocznej"));
        // The lateral helper is cleared the same way before its product and side formulas are
        // read.
        prepareLateralFaces();
        sectionLateral.append(new MathLine(resolveDependencies(lateralFaces.getSteps().sideAProduct(), lateralFaces.getCellTable()), 1));
        sectionLateral.append(new MathLine(resolveDependencies(lateralFaces.getSteps().side(ParallelogramQuantity.SideA.ordinal()), lateralFaces.getCellTable())));
        sectionLateral.append(new MathLine(resolveDependencies(lateralFaces.getSteps().side(ParallelogramQuantity.SideB.ordinal()), lateralFaces.getCellTable())));
        result.add(sectionLateral);
        LineList sectionExtra = new LineList();
        sectionExtra.setTitle(Messages.get("Wzory uzupe\u0142niaj\u0105ce"));
        sectionExtra.append(new MathLine(formulas.sideFromVolumeFormula()));
        sectionExtra.append(new MathLine(formulas.heightFromVolumeFormula()));
        sectionExtra.append(new MathLine(formulas.heightFormula()));
        result.add(sectionExtra);
        return result;
    }

    /**
     * Total area from its parts: A = 2·base area + 3·face area. Base √3 and face 6 give about
     * 21.46.
     */
    public void deriveAreaFromBaseAndFace() {
        if (baseArea == null || faceArea == null) {
            return;
        }
        int cellId = CuboidQuantity.Area.ordinal();
        beginCalculation(cellId);
        getCalculations(cellId).addItem(new MathLine(formulas.areaFormula()));
        calculateInputs(cellId, new int[]{CuboidQuantity.BaseArea.ordinal(), CuboidQuantity.FaceArea.ordinal()});
        getCalculations(cellId).addItem(new MathLine(formulas.areaFormulaWith(baseArea, faceArea)));
        outputValue = CompositeExpression.add(CompositeExpression.multiply(baseArea, new FractionExpression(2L)), CompositeExpression.multiply(faceArea, new FractionExpression(3L)));
        getCalculations(cellId).addItem(new MathLine(formulas.formatTerm(cellId, outputValue)));
        endCalculation(cellId);
    }

    /**
     * Total area from edge and height: A = a²·(1/2)·√3 + 3·a·h. For a = 2 and h = 3 this is 3.464
     * + 18 ≈ 21.46, the same as the parts form.
     */
    public void deriveAreaFromSideAndHeight() {
        if (sideLength == null || height == null) {
            return;
        }
        int cellId = CuboidQuantity.Area.ordinal();
        beginCalculation(cellId);
        getCalculations(cellId).addItem(new MathLine(formulas.areaFromSideFormula()));
        calculateInputs(cellId, new int[]{CuboidQuantity.SideLength.ordinal(), CuboidQuantity.Height.ordinal()});
        getCalculations(cellId).addItem(new MathLine(formulas.areaFromSideFormulaWith(sideLength, height)));
        outputValue = CompositeExpression.add(CompositeExpression.multiply(CompositeExpression.multiply(CompositeExpression.power(sideLength, new Fraction(2L)), new FractionExpression(1L, 2L)), MathUtils.createSquareRoot(3L, 1L)),
                CompositeExpression.multiply(CompositeExpression.multiply(sideLength, height), new FractionExpression(3L)));
        getCalculations(cellId).addItem(new MathLine(formulas.formatTerm(cellId, outputValue)));
        endCalculation(cellId);
    }

    /**
     * Total area is stored by the base class in outputValue. The old value is read first so
     * updateValue gets both.
     */
    @Override
    public void setCenter(MathNode varValue) {
        MathNode save = outputValue;
        super.setCenter(varValue);
        updateValue(CuboidQuantity.Area.ordinal(), outputValue, save);
    }

    /**
     * Base area from total and face area: B = (A − 3F)/2. With A ≈ 21.46 and F = 6 this gives
     * about 1.732. Nothing is recorded until both inputs are known.
     */
    public void deriveBaseAreaFromAreas() {
        if (outputValue == null || faceArea == null) {
            return;
        }
        int cellId = CuboidQuantity.BaseArea.ordinal();
        beginCalculation(cellId);
        getCalculations(cellId).addItem(new MathLine(formulas.baseAreaFormula()));
        calculateInputs(cellId, new int[]{CuboidQuantity.Area.ordinal(), CuboidQuantity.FaceArea.ordinal()});
        getCalculations(cellId).addItem(new MathLine(formulas.baseAreaFormulaWith(outputValue, faceArea)));
        baseArea = CompositeExpression.add(outputValue, CompositeExpression.multiply(faceArea, new FractionExpression(-3L)));
        baseArea = CompositeExpression.multiply(baseArea, new FractionExpression(1L, 2L));
        getCalculations(cellId).addItem(new MathLine(formulas.formatTerm(cellId, baseArea)));
        endCalculation(cellId);
    }

    /**
     * Computes the base area by giving the edge to the base-triangle helper and copying its result
     * and steps. The helper's output is checked before beginCalculation, so a failed solve leaves
     * no half-recorded calculation.
     */
    public void deriveBaseAreaFromSide() {
        if (sideLength == null) {
            return;
        }
        prepareBaseTriangle();
        if (baseTriangle == null) {
            return;
        }
        int cellId = CuboidQuantity.BaseArea.ordinal();
        // The current property tells the helper which cell's worked steps to prepare.
        baseTriangle.setCurrentProperty(TriangleProperty.Area);
        baseTriangle.evaluate(TriangleProperty.SideA.ordinal(), sideLength);
        if (baseTriangle.getCellValue(TriangleProperty.Area.ordinal()) == null) {
            return;
        }
        // Recording order: the helper's formula sheet, then this cell's inputs, then the value,
        // then the helper's calculation lines.
        beginCalculation(cellId);
        baseTriangle.expandLists(TriangleProperty.Area.ordinal());
        appendPart(cellId, baseTriangle.getFormulaSheet(TriangleProperty.Area.ordinal()));
        calculateInputs(cellId, new int[]{CuboidQuantity.SideLength.ordinal()});
        setCell(cellId, baseTriangle.getCellValue(TriangleProperty.Area.ordinal()));
        appendList(cellId, baseTriangle.getCalculations(TriangleProperty.Area.ordinal()), 0);
        endCalculation(cellId);
    }

    /**
     * Same helper pattern, producing the base height (HeightA) from the edge.
     */
    public void deriveBaseHeightFromSide() {
        if (sideLength == null) {
            return;
        }
        prepareBaseTriangle();
        if (baseTriangle == null) {
            return;
        }
        int cellId = CuboidQuantity.BaseHeight.ordinal();
        baseTriangle.setCurrentProperty(TriangleProperty.HeightA);
        baseTriangle.evaluate(TriangleProperty.SideA.ordinal(), sideLength);
        if (baseTriangle.getCellValue(TriangleProperty.HeightA.ordinal()) == null) {
            return;
        }
        beginCalculation(cellId);
        baseTriangle.expandLists(TriangleProperty.HeightA.ordinal());
        appendPart(cellId, baseTriangle.getFormulaSheet(TriangleProperty.HeightA.ordinal()));
        calculateInputs(cellId, new int[]{CuboidQuantity.SideLength.ordinal()});
        setCell(cellId, baseTriangle.getCellValue(TriangleProperty.HeightA.ordinal()));
        appendList(cellId, baseTriangle.getCalculations(TriangleProperty.HeightA.ordinal()), 0);
        endCalculation(cellId);
    }

    /**
     * Same helper pattern for the perimeter. The result lands in inputValue through setCell.
     */
    public void deriveBasePerimeter() {
        if (sideLength == null) {
            return;
        }
        prepareBaseTriangle();
        if (baseTriangle == null) {
            return;
        }
        int cellId = CuboidQuantity.BasePerimeter.ordinal();
        baseTriangle.setCurrentProperty(TriangleProperty.Perimeter);
        baseTriangle.evaluate(TriangleProperty.SideA.ordinal(), sideLength);
        if (baseTriangle.getCellValue(TriangleProperty.Perimeter.ordinal()) == null) {
            return;
        }
        beginCalculation(cellId);
        baseTriangle.expandLists(TriangleProperty.Perimeter.ordinal());
        appendPart(cellId, baseTriangle.getFormulaSheet(TriangleProperty.Perimeter.ordinal()));
        calculateInputs(cellId, new int[]{CuboidQuantity.SideLength.ordinal()});
        setCell(cellId, baseTriangle.getCellValue(TriangleProperty.Perimeter.ordinal()));
        appendList(cellId, baseTriangle.getCalculations(TriangleProperty.Perimeter.ordinal()), 0);
        endCalculation(cellId);
    }

    /**
     * Face area from the total and the base area: F = (A − 2B)/3. With A ≈ 21.46 and B ≈ 1.732
     * this gives 6.
     */
    public void deriveFaceAreaFromAreas() {
        if (outputValue == null || baseArea == null) {
            return;
        }
        int cellId = CuboidQuantity.FaceArea.ordinal();
        beginCalculation(cellId);
        getCalculations(cellId).addItem(new MathLine(formulas.faceAreaFormula()));
        calculateInputs(cellId, new int[]{CuboidQuantity.Area.ordinal(), CuboidQuantity.BaseArea.ordinal()});
        getCalculations(cellId).addItem(new MathLine(formulas.faceAreaFormulaWith(outputValue, baseArea)));
        faceArea = CompositeExpression.add(outputValue, CompositeExpression.multiply(baseArea, new FractionExpression(-2L)));
        faceArea = CompositeExpression.multiply(faceArea, new FractionExpression(1L, 3L));
        getCalculations(cellId).addItem(new MathLine(formulas.formatTerm(cellId, faceArea)));
        endCalculation(cellId);
    }

    /**
     * Solves A = (√3/2)·a² + 3ah for the height: h = A/(3a) − a·√3/6. For A ≈ 21.46 and a = 2 this
     * is 3.577 − 0.577 = 3.
     */
    public void deriveHeightFromAreaAndSide() {
        if (sideLength == null || outputValue == null) {
            return;
        }
        int cellId = CuboidQuantity.Height.ordinal();
        beginCalculation(cellId);
        getCalculations(cellId).addItem(new MathLine(formulas.heightFormula()));
        calculateInputs(cellId, new int[]{CuboidQuantity.Area.ordinal(), CuboidQuantity.SideLength.ordinal()});
        getCalculations(cellId).addItem(new MathLine(formulas.heightFormulaWith(outputValue, sideLength)));
        CompositeExpression e = new CompositeExpression(outputValue.clone(), CompositeExpression.Operator.Division);
        e.setRightOperand(CompositeExpression.multiply(sideLength, new FractionExpression(3L)));
        e.reset();
        height = CompositeExpression.add(e, CompositeExpression.multiply(CompositeExpression.multiply(sideLength, new FractionExpression(-1L, 6L)), MathUtils.createSquareRoot(3L, 1L)));
        getCalculations(cellId).addItem(new MathLine(formulas.formatTerm(cellId, height)));
        endCalculation(cellId);
    }

    /**
     * Reverses the base-area relation through the helper, giving the edge from a known base area.
     */
    public void deriveSideFromBaseArea() {
        if (baseArea == null) {
            return;
        }
        prepareBaseTriangle();
        if (baseTriangle == null) {
            return;
        }
        int cellId = CuboidQuantity.SideLength.ordinal();
        baseTriangle.setCurrentProperty(TriangleProperty.SideA);
        baseTriangle.evaluate(TriangleProperty.Area.ordinal(), baseArea);
        if (baseTriangle.getCellValue(TriangleProperty.SideA.ordinal()) == null) {
            return;
        }
        beginCalculation(cellId);
        baseTriangle.expandLists(TriangleProperty.SideA.ordinal());
        appendPart(cellId, baseTriangle.getFormulaSheet(TriangleProperty.SideA.ordinal()));
        calculateInputs(cellId, new int[]{CuboidQuantity.BaseArea.ordinal()});
        setCell(cellId, baseTriangle.getCellValue(TriangleProperty.SideA.ordinal()));
        appendList(cellId, baseTriangle.getCalculations(TriangleProperty.SideA.ordinal()), 0);
        endCalculation(cellId);
    }

    /**
     * Gives the edge from the base height through the base-triangle helper.
     */
    public void deriveSideFromBaseHeight() {
        if (baseHeight == null) {
            return;
        }
        prepareBaseTriangle();
        if (baseTriangle == null) {
            return;
        }
        int cellId = CuboidQuantity.SideLength.ordinal();
        baseTriangle.setCurrentProperty(TriangleProperty.SideA);
        baseTriangle.evaluate(TriangleProperty.HeightA.ordinal(), baseHeight);
        if (baseTriangle.getCellValue(TriangleProperty.SideA.ordinal()) == null) {
            return;
        }
        beginCalculation(cellId);
        baseTriangle.expandLists(TriangleProperty.SideA.ordinal());
        appendPart(cellId, baseTriangle.getFormulaSheet(TriangleProperty.SideA.ordinal()));
        calculateInputs(cellId, new int[]{CuboidQuantity.BaseHeight.ordinal()});
        setCell(cellId, baseTriangle.getCellValue(TriangleProperty.SideA.ordinal()));
        appendList(cellId, baseTriangle.getCalculations(TriangleProperty.SideA.ordinal()), 0);
        endCalculation(cellId);
    }

    /**
     * Blanks every derived cell through setCell before the base class resets the sheets, so no
     * value from the previous run survives into the next derivation.
     */
    @Override
    public void resetSheets() {
        for (Integer i : (ArrayList<Integer>) outputIds) {
            setCell(i, null);
        }
        super.resetSheets();
    }

    /**
     * Gives the edge from the perimeter, which is read from inputValue. For an equilateral base
     * the expected edge is P/3, so a perimeter of 12 gives 4.
     */
    public void deriveSideFromPerimeter() {
        if (inputValue == null) {
            return;
        }
        prepareBaseTriangle();
        if (baseTriangle == null) {
            return;
        }
        int cellId = CuboidQuantity.SideLength.ordinal();
        baseTriangle.setCurrentProperty(TriangleProperty.SideA);
        baseTriangle.evaluate(TriangleProperty.Perimeter.ordinal(), inputValue);
        if (baseTriangle.getCellValue(TriangleProperty.SideA.ordinal()) == null) {
            return;
        }
        beginCalculation(cellId);
        baseTriangle.expandLists(TriangleProperty.SideA.ordinal());
        appendPart(cellId, baseTriangle.getFormulaSheet(TriangleProperty.SideA.ordinal()));
        calculateInputs(cellId, new int[]{CuboidQuantity.BasePerimeter.ordinal()});
        setCell(cellId, baseTriangle.getCellValue(TriangleProperty.SideA.ordinal()));
        appendList(cellId, baseTriangle.getCalculations(TriangleProperty.SideA.ordinal()), 0);
        endCalculation(cellId);
    }

    /**
     * Instance title. It uses a different message key from getDefaultTitle.
     */
    @Override
    public String getTitle() {
        return Messages.get("Graniastos\u0142up prawid\u0142owy tr\u00f3jk\u0105tny");
    }

    /**
     * Derives one face-diagonal angle from the other through the lateral rectangle. Only the known
     * angle is passed in, so the helper relates the two angles alone.
     */
    public void deriveLateralFromAngle(CuboidQuantity target, CuboidQuantity quantity) {
        MathNode view = getCellValue(quantity.ordinal());
        if (view == null) {
            return;
        }
        prepareLateralFaces();
        if (lateralFaces == null) {
            return;
        }
        int cellId = target.ordinal();
        ParallelogramQuantity sVar = toFaceVariable(quantity);
        ParallelogramQuantity tVar = toFaceVariable(target);
        // When the known angle was itself derived, its recorded steps are copied into the helper
        // cell first, so the helper's worked steps start from how that angle was obtained.
        if (!inputIds.contains(quantity.ordinal())) {
            lateralFaces.beginCalculation(sVar.ordinal());
            lateralFaces.appendList(sVar.ordinal(), getCalculations(quantity.ordinal()), 0);
            lateralFaces.endCalculation(sVar.ordinal());
        }
        lateralFaces.evaluate(sVar.ordinal(), view);
        if (lateralFaces.getCellValue(tVar.ordinal()) == null) {
            return;
        }
        beginCalculation(cellId);
        lateralFaces.expandLists(tVar.ordinal());
        appendPart(cellId, lateralFaces.getFormulaSheet(tVar.ordinal()));
        calculateInputs(cellId, new int[]{quantity.ordinal()});
        setCell(cellId, lateralFaces.getCellValue(tVar.ordinal()));
        appendList(cellId, lateralFaces.getCalculations(tVar.ordinal()), 0);
        endCalculation(cellId);
    }

    /**
     * Derives quantity1 from the two known lateral-face quantities quantity2 and quantity3 through
     * the rectangle helper. Edge 2 and height 3, for instance, lead to a face diagonal of √13.
     * Both inputs must be known, and no rectangle-side quantity may be passed that toFaceVariable
     * maps to null.
     */
    public void deriveFaceFromThree(CuboidQuantity quantity1, CuboidQuantity quantity2, CuboidQuantity quantity3) {
        MathNode first = getCellValue(quantity2.ordinal());
        MathNode second = getCellValue(quantity3.ordinal());
        if (first == null || second == null) {
            return;
        }
        prepareLateralFaces();
        if (lateralFaces == null) {
            return;
        }
        int cellId = quantity1.ordinal();
        ParallelogramQuantity q1Var = toFaceVariable(quantity2);
        ParallelogramQuantity q2Var = toFaceVariable(quantity3);
        ParallelogramQuantity tVar = toFaceVariable(quantity1);
        // Auto recalculation is off while the first known goes in and back on for the second, so
        // the helper solves only once both values are present.
        lateralFaces.setAutoRecalc(false);
        lateralFaces.evaluate(q1Var.ordinal(), first);
        lateralFaces.setAutoRecalc(true);
        lateralFaces.evaluate(q2Var.ordinal(), second);
        if (lateralFaces.getCellValue(tVar.ordinal()) == null) {
            return;
        }
        beginCalculation(cellId);
        lateralFaces.expandLists(tVar.ordinal());
        appendPart(cellId, lateralFaces.getFormulaSheet(tVar.ordinal()));
        calculateInputs(cellId, new int[]{quantity2.ordinal(), quantity3.ordinal()});
        setCell(cellId, lateralFaces.getCellValue(tVar.ordinal()));
        appendList(cellId, lateralFaces.getCalculations(tVar.ordinal()), 0);
        endCalculation(cellId);
    }

    /**
     * Reads any cell by index. Total area and perimeter come from the inherited output and input
     * values. An index past the quantity list throws from values().
     */
    @Override
    public MathNode getCellValue(int cellId) {
        CuboidQuantity q = CuboidQuantity.values()[cellId];
        switch (q) {
            case SpaceDiagonal:
                return getSpaceDiagonal();
            case SideLength:
                return getSideLength();
            case Height:
                return getHeight();
            case Area:
                return getOutputValue();
            case Volume:
                return getVolume();
            case BasePerimeter:
                return getInputValue();
            case BaseHeight:
                return getBaseHeight();
            case BaseArea:
                return getBaseArea();
            case FaceArea:
                return getFaceArea();
            case FaceDiagonal:
                return getFaceDiagonal();
            case SpaceDiagonalAndBaseAngle:
                return getSpaceDiagonalAndBaseAngle();
            case SpaceDiagonalAndHeightAngle:
                return getSpaceDiagonalAndHeightAngle();
            case FaceDiagonalAndBaseAngle:
                return getFaceDiagonalAndBaseAngle();
            case FaceDiagonalAndHeightAngle:
                return getFaceDiagonalAndHeightAngle();
        }
        return null;
    }

    /**
     * Derives one space-diagonal angle from the other through the right-triangle helper, from that
     * single input.
     */
    public void deriveSpaceDiagonalAngle(CuboidQuantity quantity1, CuboidQuantity quantity2) {
        MathNode view = getCellValue(quantity2.ordinal());
        if (view == null) {
            return;
        }
        prepareRightTriangle();
        if (prismTriangle == null) {
            return;
        }
        int cellId = quantity1.ordinal();
        TriangleProperty sVar = toTriangleVariable(quantity2);
        TriangleProperty tVar = toTriangleVariable(quantity1);
        prismTriangle.setCurrentProperty(tVar);
        prismTriangle.evaluate(sVar.ordinal(), view);
        if (prismTriangle.getCellValue(tVar.ordinal()) == null) {
            return;
        }
        beginCalculation(cellId);
        prismTriangle.expandLists(tVar.ordinal());
        appendPart(cellId, prismTriangle.getFormulaSheet(tVar.ordinal()));
        calculateInputs(cellId, new int[]{quantity2.ordinal()});
        setCell(cellId, prismTriangle.getCellValue(tVar.ordinal()));
        appendList(cellId, prismTriangle.getCalculations(tVar.ordinal()), 0);
        endCalculation(cellId);
    }

    /**
     * Derives quantity1 in the height/base-height/space-diagonal right triangle from quantity2 and
     * quantity3. A worked-step hint is placed at the top. Height 3 and base height 4, for example,
     * give a space diagonal of 5.
     */
    public void deriveTriangleFromThree(CuboidQuantity quantity1, CuboidQuantity quantity2, CuboidQuantity quantity3) {
        MathNode first = getCellValue(quantity2.ordinal());
        MathNode second = getCellValue(quantity3.ordinal());
        if (first == null || second == null) {
            return;
        }
        prepareRightTriangle();
        if (prismTriangle == null) {
            return;
        }
        int cellId = quantity1.ordinal();
        TriangleProperty q1Var = toTriangleVariable(quantity2);
        TriangleProperty q2Var = toTriangleVariable(quantity3);
        TriangleProperty tVar = toTriangleVariable(quantity1);
        // The hint names the Pythagorean theorem when only sides are involved. Either
        // space-diagonal angle anywhere among the three switches it to a trigonometric function;
        // both angle branches choose the same kind.
        TheoremKind theorem = TheoremKind.PythagoreanTheorem;
        if (quantity1 == CuboidQuantity.SpaceDiagonalAndHeightAngle || quantity2 == CuboidQuantity.SpaceDiagonalAndHeightAngle || quantity3 == CuboidQuantity.SpaceDiagonalAndHeightAngle) {
            theorem = TheoremKind.TrigonometricFunction;
        } else if (quantity1 == CuboidQuantity.SpaceDiagonalAndBaseAngle || quantity2 == CuboidQuantity.SpaceDiagonalAndBaseAngle || quantity3 == CuboidQuantity.SpaceDiagonalAndBaseAngle) {
            theorem = TheoremKind.TrigonometricFunction;
        }
        prismTriangle.setCurrentProperty(tVar);
        prismTriangle.setAutoRecalc(false);
        prismTriangle.evaluate(q1Var.ordinal(), first);
        prismTriangle.setAutoRecalc(true);
        prismTriangle.evaluate(q2Var.ordinal(), second);
        if (prismTriangle.getCellValue(tVar.ordinal()) == null) {
            return;
        }
        beginCalculation(cellId);
        prismTriangle.expandLists(tVar.ordinal());
        appendPart(cellId, prismTriangle.getFormulaSheet(tVar.ordinal()));
        calculateInputs(cellId, new int[]{quantity2.ordinal(), quantity3.ordinal()});
        // The hint's inputs are the two known cells and its output is the target cell, under the
        // prism's right-triangle construction type.
        Hint hint = HintFactory.createDefaultHint(ProblemType.TriangularPrismRightTriangleDiagonalAndHeight.ordinal(),
                new ArrayList(Arrays.asList(quantity2.ordinal(), quantity3.ordinal())),
                new ArrayList(Arrays.asList(cellId)),
                theorem);
        // Inserted at position 0, so the hint comes before the helper's formula sheet and the
        // input steps recorded just above.
        getCalculations(cellId).insertItem(0, new MathLine(hint));
        setCell(cellId, prismTriangle.getCellValue(tVar.ordinal()));
        appendList(cellId, prismTriangle.getCalculations(tVar.ordinal()), 0);
        endCalculation(cellId);
    }

    /**
     * Binds the solver to an existing cell table and label map and builds the matching formulas.
     * Helper solvers are not created here.
     */
    public TriangularPrismSolver(ArgumentTable table, LinkedHashMap regionNames) {
        cellTable = table;
        names = regionNames;
        formulas = new SolidFormulas2(table, regionNames);
        // Lets a derivation start from a single entered value, which the one-input rules such as
        // edge from perimeter need.
        allowSingleInput = true;
    }
}
