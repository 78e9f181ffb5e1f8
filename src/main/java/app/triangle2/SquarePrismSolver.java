/*
 * Solves a right prism with a square base: each quantity (base edge, height, diagonals, areas,
 * base perimeter, volume, total area and four diagonal angles) is held in a field or an inherited
 * slot, and recalculate keeps asking isSolvable which rule can derive a missing quantity from the
 * known ones. Base quantities are handed to a square solver, lateral-face quantities to a
 * rectangle solver whose sides are the base edge and the height, and space-diagonal quantities to
 * a right-triangle solver whose legs are the height and the base diagonal. The results and steps
 * of those solvers are copied back into the prism's calculation lists. Volume and total-area
 * formulas are built directly, and evaluateCell narrows the allowed range of an entered value from
 * the values already present.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import app.math.units.Hint;
import app.math.units.HintFactory;
import app.math.units.TheoremKind;
import i18n.Messages;
import math.CompositeExpression;
import math.Fraction;
import math.FractionExpression;
import math.LineList;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.Range;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * Extends AbstractFormula and reuses its inherited state: cellTable and names hold the cell table
 * and labels, inputValue holds the base perimeter, outputValue holds the total surface area, and
 * inputIds and outputIds list the indices of entered and derived cells. Every cell index used here
 * is a PolyhedronProperty ordinal, read back through PolyhedronProperty.values()[index], so the
 * enum order and the table order must agree.
 */
public class SquarePrismSolver extends AbstractFormula {

    /**
     * Cached prism values; null means unknown. The public setters store a value and report it
     * through updateValue, while setCell stores silently, which is how solver results are written
     * back and how resetSheets clears them.
     */
    private MathNode spaceDiagonal;
    private MathNode sideLength;
    private MathNode height;
    private MathNode volume;
    private MathNode faceDiagonal;
    private MathNode faceArea;
    private MathNode baseDiagonal;
    private MathNode baseArea;
    /**
     * Angles the space diagonal makes with the base and with the height; toTriangleProperty maps
     * them to the triangle's Alpha and Beta.
     */
    private MathNode spaceDiagonalAndBaseAngle;
    private MathNode spaceDiagonalAndHeightAngle;
    /**
     * Angles a lateral face diagonal makes with the base edge and with the height;
     * toLateralProperty maps them to the rectangle's Alpha and Beta.
     */
    private MathNode faceDiagonalAndBaseAngle;
    private MathNode faceDiagonalAndHeightAngle;
    /**
     * Helper solvers are created on first use by the reset methods and afterwards only cleared,
     * never rebuilt, so each delegated derivation starts from empty solver values.
     */
    private RectangleSolver lateralSolver;
    private TriangleSolver2 triangleSolver;
    private SquareFigure baseSolver;
    /**
     * Equation builders for the volume and surface-area rules, built on the same cell table and
     * labels as the prism so the printed symbols match the prism's cells.
     */
    private FormulaSet formulas;

    /**
     * The table and labels are stored before the FormulaSet is built on them, so both describe the
     * same cells. allowSingleInput is switched on; with only the base edge known, isSolvable can
     * already derive the base diagonal, base area and base perimeter.
     */
    public SquarePrismSolver(ArgumentTable symbols, LinkedHashMap labels) {
        super();
        cellTable = symbols;
        names = labels;
        formulas = new FormulaSet(symbols, labels);
        allowSingleInput = true;
    }
    public SquarePrismSolver() {
        // Builds a prism on a fresh default table and label map from FormulaSet.
        this(FormulaSet.createArgumentTable(), FormulaSet.createLabels());
    }

    /**
     * Maps a prism quantity to its role on a lateral face, a rectangle whose side A runs along the
     * base edge and whose side B runs along the height. Quantities not on that face give null, and
     * every caller calls ordinal() on the result, so only face quantities may be passed.
     */
    private app.triangle2.ParallelogramQuantity toLateralProperty(PolyhedronProperty property) {
        switch (property) {
            case SideLength:
                return app.triangle2.ParallelogramQuantity.SideA;
            case Height:
                return app.triangle2.ParallelogramQuantity.SideB;
            case FaceDiagonal:
                return app.triangle2.ParallelogramQuantity.Diagonal;
            case FaceArea:
                return app.triangle2.ParallelogramQuantity.Area;
            case FaceDiagonalAndBaseAngle:
                return app.triangle2.ParallelogramQuantity.Alpha;
            case FaceDiagonalAndHeightAngle:
                return app.triangle2.ParallelogramQuantity.Beta;
            // None of these lie on a lateral face, so they fall through to the null return below.
            case SpaceDiagonal:
            case Volume:
            case Area:
            case BaseArea:
            case BaseDiagonal:
            case BasePerimeter:
            case SpaceDiagonalAndBaseAngle:
            case SpaceDiagonalAndHeightAngle:
                break;
        }
        return null;
    }

    /**
     * Maps a prism quantity to its role in the right triangle formed by the height (side A), the
     * base diagonal (side B) and the space diagonal (hypotenuse, side C), with the two
     * space-diagonal angles as Alpha and Beta. Other quantities give null, and callers call
     * ordinal() on the result, so only these five may be passed.
     */
    private app.triangle2.TriangleProperty toTriangleProperty(PolyhedronProperty property) {
        switch (property) {
            case SpaceDiagonal:
                return app.triangle2.TriangleProperty.SideC;
            case Height:
                return app.triangle2.TriangleProperty.SideA;
            case BaseDiagonal:
                return app.triangle2.TriangleProperty.SideB;
            case SpaceDiagonalAndBaseAngle:
                return app.triangle2.TriangleProperty.Alpha;
            case SpaceDiagonalAndHeightAngle:
                return app.triangle2.TriangleProperty.Beta;
            // These are not sides or angles of the triangle; evaluateCell turns the base edge,
            // base area and base perimeter into a base diagonal before asking the triangle about
            // them.
            case SideLength:
            case Volume:
            case Area:
            case FaceDiagonal:
            case FaceArea:
            case BaseArea:
            case BasePerimeter:
            case FaceDiagonalAndBaseAngle:
            case FaceDiagonalAndHeightAngle:
                break;
        }
        return null;
    }

    /**
     * Short localized name of the solid; getTitle returns the longer one.
     */
    public static String shortTitle() {
        return Messages.localize("Gran. praw. czworokątny");
    }

    /**
     * Creates the rectangle solver on the first call, copying the prism's entries for base edge,
     * height, face area, face diagonal and the two face angles into the matching rectangle slots
     * so its steps use the prism's names; later calls only clear its values.
     */
    private void resetLateralSolver() {
        if (lateralSolver == null) {
            ArgumentTable table = app.triangle2.RectangleTask.buildTable();
            // Each copy pairs a rectangle index with the prism slot of the same quantity, the same
            // pairing toLateralProperty uses; if one mapping changes, the other must change with
            // it.
            table.copyToIndex(app.triangle2.ParallelogramQuantity.SideA.ordinal(), cellTable.toSlot(PolyhedronProperty.SideLength.ordinal()));
            table.copyToIndex(app.triangle2.ParallelogramQuantity.SideB.ordinal(), cellTable.toSlot(PolyhedronProperty.Height.ordinal()));
            table.copyToIndex(app.triangle2.ParallelogramQuantity.Area.ordinal(), cellTable.toSlot(PolyhedronProperty.FaceArea.ordinal()));
            table.copyToIndex(app.triangle2.ParallelogramQuantity.Diagonal.ordinal(), cellTable.toSlot(PolyhedronProperty.FaceDiagonal.ordinal()));
            table.copyToIndex(app.triangle2.ParallelogramQuantity.Alpha.ordinal(), cellTable.toSlot(PolyhedronProperty.FaceDiagonalAndBaseAngle.ordinal()));
            table.copyToIndex(app.triangle2.ParallelogramQuantity.Beta.ordinal(), cellTable.toSlot(PolyhedronProperty.FaceDiagonalAndHeightAngle.ordinal()));
            lateralSolver = new RectangleSolver(table);
            return;
        }
        lateralSolver.clear();
    }

    /**
     * Creates the right-triangle solver on the first call from a definition keyed on Gamma, and
     * copies the prism's entries for height, base diagonal, space diagonal and the two
     * space-diagonal angles into the triangle's slots, in the same pairing as toTriangleProperty.
     * Later calls only clear it.
     */
    private void resetTriangleSolver() {
        if (triangleSolver == null) {
            ArgumentTable map = TriangleFormulas2.buildDefinition(app.triangle2.TriangleProperty.Gamma, true);
            map.copyToIndex(app.triangle2.TriangleProperty.SideA.ordinal(), cellTable.toSlot(PolyhedronProperty.Height.ordinal()));
            map.copyToIndex(app.triangle2.TriangleProperty.SideB.ordinal(), cellTable.toSlot(PolyhedronProperty.BaseDiagonal.ordinal()));
            map.copyToIndex(app.triangle2.TriangleProperty.SideC.ordinal(), cellTable.toSlot(PolyhedronProperty.SpaceDiagonal.ordinal()));
            map.copyToIndex(app.triangle2.TriangleProperty.Alpha.ordinal(), cellTable.toSlot(PolyhedronProperty.SpaceDiagonalAndBaseAngle.ordinal()));
            map.copyToIndex(app.triangle2.TriangleProperty.Beta.ordinal(), cellTable.toSlot(PolyhedronProperty.SpaceDiagonalAndHeightAngle.ordinal()));
            triangleSolver = new TriangleSolver2(ShapeType.RightTriangle, map);
            // Links the triangle to this prism type and to the same construction id that
            // solveTriangleRelation passes to HintFactory.
            triangleSolver.setLinkage(getType());
            triangleSolver.setConstruction(ProblemType.SquarePrismRightTriangleDiagonalAndHeightAndBaseDiagonal);
            return;
        }
        triangleSolver.clear();
    }

    /**
     * Built lazily with the side, area, diagonal and perimeter cells renamed to the prism's base quantities;
     * later calls only clear it.
     */
    private void resetBaseSolver() {
        if (baseSolver == null) {
            ArgumentTable map = SquareFormulas.buildTable();
            map.copyToIndex(SquareQuantity.Side.ordinal(), cellTable.toSlot(PolyhedronProperty.SideLength.ordinal()));
            map.copyToIndex(SquareQuantity.Area.ordinal(), cellTable.toSlot(PolyhedronProperty.BaseArea.ordinal()));
            map.copyToIndex(SquareQuantity.Diagonal.ordinal(), cellTable.toSlot(PolyhedronProperty.BaseDiagonal.ordinal()));
            map.copyToIndex(SquareQuantity.Perimeter.ordinal(), cellTable.toSlot(PolyhedronProperty.BasePerimeter.ordinal()));
            baseSolver = new SquareFigure(map);
            return;
        }
        baseSolver.clear();
    }

    /**
     * Tries to derive one missing quantity. If the property is not yet known, the first rule whose
     * inputs all appear in knownQuantities runs its solver and true is returned. Rules inside each
     * case are ordered by preference, so moving one changes which formula and steps are shown when
     * several could apply. True means a solver was called, which recalculate treats as the
     * property being computed.
     */
    private boolean isSolvable(PolyhedronProperty property, ArrayList<Integer> knownQuantities) {
        // A quantity already entered or derived is never recomputed; this is also what lets
        // recalculate's loop end.
        if (knownQuantities.contains(property.ordinal())) {
            return false;
        }
        switch (property) {
            // Space diagonal is the hypotenuse: Pythagoras on the two legs comes first, then one
            // leg paired with either space-diagonal angle.
            case SpaceDiagonal:
                if (knownQuantities.contains(PolyhedronProperty.BaseDiagonal.ordinal()) && knownQuantities.contains(PolyhedronProperty.Height.ordinal())) {
                    solveTriangleRelation(PolyhedronProperty.SpaceDiagonal, PolyhedronProperty.Height, PolyhedronProperty.BaseDiagonal);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.Height.ordinal()) && knownQuantities.contains(PolyhedronProperty.SpaceDiagonalAndBaseAngle.ordinal())) {
                    solveTriangleRelation(PolyhedronProperty.SpaceDiagonal, PolyhedronProperty.SpaceDiagonalAndBaseAngle, PolyhedronProperty.Height);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.Height.ordinal()) && knownQuantities.contains(PolyhedronProperty.SpaceDiagonalAndHeightAngle.ordinal())) {
                    solveTriangleRelation(PolyhedronProperty.SpaceDiagonal, PolyhedronProperty.SpaceDiagonalAndHeightAngle, PolyhedronProperty.Height);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.BaseDiagonal.ordinal()) && knownQuantities.contains(PolyhedronProperty.SpaceDiagonalAndBaseAngle.ordinal())) {
                    solveTriangleRelation(PolyhedronProperty.SpaceDiagonal, PolyhedronProperty.SpaceDiagonalAndBaseAngle, PolyhedronProperty.BaseDiagonal);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.BaseDiagonal.ordinal()) && knownQuantities.contains(PolyhedronProperty.SpaceDiagonalAndHeightAngle.ordinal())) {
                    solveTriangleRelation(PolyhedronProperty.SpaceDiagonal, PolyhedronProperty.SpaceDiagonalAndHeightAngle, PolyhedronProperty.BaseDiagonal);
                    return true;
                }
                break;
            // Single base quantities come first because the square solver needs only one value;
            // then volume with height, and last the lateral-face rectangle rules.
            case SideLength:
                if (knownQuantities.contains(PolyhedronProperty.BasePerimeter.ordinal())) {
                    computeSideFromBasePerimeter();
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.BaseDiagonal.ordinal())) {
                    computeSideFromBaseDiagonal();
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.BaseArea.ordinal())) {
                    computeSideFromBaseArea();
                    return true;
                }
                // V = a²·h, so the volume alone is not enough; the height must also be known.
                if (knownQuantities.contains(PolyhedronProperty.Volume.ordinal()) && knownQuantities.contains(PolyhedronProperty.Height.ordinal())) {
                    solveFromVolume(PolyhedronProperty.SideLength, PolyhedronProperty.Height);
                    return true;
                }
                // Face rectangle rules: side A (base edge) from side B (height) with the face area
                // or face diagonal, or from the face diagonal or height together with one face
                // angle.
                if (knownQuantities.contains(PolyhedronProperty.Height.ordinal()) && knownQuantities.contains(PolyhedronProperty.FaceArea.ordinal())) {
                    solveLateralRelation(PolyhedronProperty.SideLength, PolyhedronProperty.Height, PolyhedronProperty.FaceArea);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.Height.ordinal()) && knownQuantities.contains(PolyhedronProperty.FaceDiagonal.ordinal())) {
                    solveLateralRelation(PolyhedronProperty.SideLength, PolyhedronProperty.Height, PolyhedronProperty.FaceDiagonal);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.FaceDiagonal.ordinal()) && knownQuantities.contains(PolyhedronProperty.FaceDiagonalAndBaseAngle.ordinal())) {
                    solveLateralRelation(PolyhedronProperty.SideLength, PolyhedronProperty.FaceDiagonal, PolyhedronProperty.FaceDiagonalAndBaseAngle);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.FaceDiagonal.ordinal()) && knownQuantities.contains(PolyhedronProperty.FaceDiagonalAndHeightAngle.ordinal())) {
                    solveLateralRelation(PolyhedronProperty.SideLength, PolyhedronProperty.FaceDiagonal, PolyhedronProperty.FaceDiagonalAndHeightAngle);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.Height.ordinal()) && knownQuantities.contains(PolyhedronProperty.FaceDiagonalAndBaseAngle.ordinal())) {
                    solveLateralRelation(PolyhedronProperty.SideLength, PolyhedronProperty.Height, PolyhedronProperty.FaceDiagonalAndBaseAngle);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.Height.ordinal()) && knownQuantities.contains(PolyhedronProperty.FaceDiagonalAndHeightAngle.ordinal())) {
                    solveLateralRelation(PolyhedronProperty.SideLength, PolyhedronProperty.Height, PolyhedronProperty.FaceDiagonalAndHeightAngle);
                    return true;
                }
                break;
            // Height tries volume with base area or base edge first, then the face rectangle with
            // the base edge, then the triangle, then the face diagonal and angle rules, and the
            // total-area formula last.
            case Height:
                if (knownQuantities.contains(PolyhedronProperty.Volume.ordinal()) && knownQuantities.contains(PolyhedronProperty.BaseArea.ordinal())) {
                    solveFromVolume(PolyhedronProperty.Height, PolyhedronProperty.BaseArea);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.Volume.ordinal()) && knownQuantities.contains(PolyhedronProperty.SideLength.ordinal())) {
                    solveFromVolume(PolyhedronProperty.Height, PolyhedronProperty.SideLength);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.SideLength.ordinal()) && knownQuantities.contains(PolyhedronProperty.FaceArea.ordinal())) {
                    solveLateralRelation(PolyhedronProperty.Height, PolyhedronProperty.SideLength, PolyhedronProperty.FaceArea);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.SideLength.ordinal()) && knownQuantities.contains(PolyhedronProperty.FaceDiagonal.ordinal())) {
                    solveLateralRelation(PolyhedronProperty.Height, PolyhedronProperty.SideLength, PolyhedronProperty.FaceDiagonal);
                    return true;
                }
                // Height is a leg of the triangle; with the other leg and the hypotenuse known,
                // Pythagoras gives it.
                if (knownQuantities.contains(PolyhedronProperty.BaseDiagonal.ordinal()) && knownQuantities.contains(PolyhedronProperty.SpaceDiagonal.ordinal())) {
                    solveTriangleRelation(PolyhedronProperty.Height, PolyhedronProperty.SpaceDiagonal, PolyhedronProperty.BaseDiagonal);
                    return true;
                }

                if (knownQuantities.contains(PolyhedronProperty.SpaceDiagonal.ordinal()) && knownQuantities.contains(PolyhedronProperty.SpaceDiagonalAndBaseAngle.ordinal())) {
                    solveTriangleRelation(PolyhedronProperty.Height, PolyhedronProperty.SpaceDiagonalAndBaseAngle, PolyhedronProperty.SpaceDiagonal);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.SpaceDiagonal.ordinal()) && knownQuantities.contains(PolyhedronProperty.SpaceDiagonalAndHeightAngle.ordinal())) {
                    solveTriangleRelation(PolyhedronProperty.Height, PolyhedronProperty.SpaceDiagonalAndHeightAngle, PolyhedronProperty.SpaceDiagonal);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.BaseDiagonal.ordinal()) && knownQuantities.contains(PolyhedronProperty.SpaceDiagonalAndBaseAngle.ordinal())) {
                    solveTriangleRelation(PolyhedronProperty.Height, PolyhedronProperty.SpaceDiagonalAndBaseAngle, PolyhedronProperty.BaseDiagonal);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.BaseDiagonal.ordinal()) && knownQuantities.contains(PolyhedronProperty.SpaceDiagonalAndHeightAngle.ordinal())) {
                    solveTriangleRelation(PolyhedronProperty.Height, PolyhedronProperty.SpaceDiagonalAndHeightAngle, PolyhedronProperty.BaseDiagonal);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.FaceDiagonal.ordinal()) && knownQuantities.contains(PolyhedronProperty.FaceDiagonalAndBaseAngle.ordinal())) {
                    solveLateralRelation(PolyhedronProperty.Height, PolyhedronProperty.FaceDiagonal, PolyhedronProperty.FaceDiagonalAndBaseAngle);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.FaceDiagonal.ordinal()) && knownQuantities.contains(PolyhedronProperty.FaceDiagonalAndHeightAngle.ordinal())) {
                    solveLateralRelation(PolyhedronProperty.Height, PolyhedronProperty.FaceDiagonal, PolyhedronProperty.FaceDiagonalAndHeightAngle);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.SideLength.ordinal()) && knownQuantities.contains(PolyhedronProperty.FaceDiagonalAndBaseAngle.ordinal())) {
                    solveLateralRelation(PolyhedronProperty.Height, PolyhedronProperty.SideLength, PolyhedronProperty.FaceDiagonalAndBaseAngle);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.SideLength.ordinal()) && knownQuantities.contains(PolyhedronProperty.FaceDiagonalAndHeightAngle.ordinal())) {
                    solveLateralRelation(PolyhedronProperty.Height, PolyhedronProperty.SideLength, PolyhedronProperty.FaceDiagonalAndHeightAngle);
                    return true;
                }
                // Total area with the base edge is tried last; computeHeightFromAreaAndSide solves
                // S = 2a² + 4ah for h.
                if (knownQuantities.contains(PolyhedronProperty.SideLength.ordinal()) && knownQuantities.contains(PolyhedronProperty.Area.ordinal())) {
                    computeHeightFromAreaAndSide();
                    return true;
                }
                break;
            // Total area comes from base edge and height, or else from base area and face area.
            case Area:
                if (knownQuantities.contains(PolyhedronProperty.SideLength.ordinal()) && knownQuantities.contains(PolyhedronProperty.Height.ordinal())) {
                    computeAreaFromSideAndHeight();
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.FaceArea.ordinal()) && knownQuantities.contains(PolyhedronProperty.BaseArea.ordinal())) {
                    computeAreaFromBaseAndFaceArea();
                    return true;
                }
                break;
            // Volume from base area and height first, otherwise from base edge and height.
            case Volume:
                if (knownQuantities.contains(PolyhedronProperty.BaseArea.ordinal()) && knownQuantities.contains(PolyhedronProperty.Height.ordinal())) {
                    solveVolume(PolyhedronProperty.BaseArea);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.SideLength.ordinal()) && knownQuantities.contains(PolyhedronProperty.Height.ordinal())) {
                    solveVolume(PolyhedronProperty.SideLength);
                    return true;
                }
                break;
            // Face diagonal goes to the rectangle solver from any two of base edge, height and
            // face area, or from one rectangle side with a face angle.
            case FaceDiagonal:
                if (knownQuantities.contains(PolyhedronProperty.SideLength.ordinal()) && knownQuantities.contains(PolyhedronProperty.Height.ordinal())) {
                    solveLateralRelation(PolyhedronProperty.FaceDiagonal, PolyhedronProperty.SideLength, PolyhedronProperty.Height);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.SideLength.ordinal()) && knownQuantities.contains(PolyhedronProperty.FaceArea.ordinal())) {
                    solveLateralRelation(PolyhedronProperty.FaceDiagonal, PolyhedronProperty.SideLength, PolyhedronProperty.FaceArea);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.Height.ordinal()) && knownQuantities.contains(PolyhedronProperty.FaceArea.ordinal())) {
                    solveLateralRelation(PolyhedronProperty.FaceDiagonal, PolyhedronProperty.Height, PolyhedronProperty.FaceArea);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.Height.ordinal()) && knownQuantities.contains(PolyhedronProperty.FaceDiagonalAndBaseAngle.ordinal())) {
                    solveLateralRelation(PolyhedronProperty.FaceDiagonal, PolyhedronProperty.Height, PolyhedronProperty.FaceDiagonalAndBaseAngle);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.Height.ordinal()) && knownQuantities.contains(PolyhedronProperty.FaceDiagonalAndHeightAngle.ordinal())) {
                    solveLateralRelation(PolyhedronProperty.FaceDiagonal, PolyhedronProperty.Height, PolyhedronProperty.FaceDiagonalAndHeightAngle);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.SideLength.ordinal()) && knownQuantities.contains(PolyhedronProperty.FaceDiagonalAndBaseAngle.ordinal())) {
                    solveLateralRelation(PolyhedronProperty.FaceDiagonal, PolyhedronProperty.SideLength, PolyhedronProperty.FaceDiagonalAndBaseAngle);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.SideLength.ordinal()) && knownQuantities.contains(PolyhedronProperty.FaceDiagonalAndHeightAngle.ordinal())) {
                    solveLateralRelation(PolyhedronProperty.FaceDiagonal, PolyhedronProperty.SideLength, PolyhedronProperty.FaceDiagonalAndHeightAngle);
                    return true;
                }
                break;
            // Face area from both rectangle sides, or from total and base area as (S − 2B) / 4.
            case FaceArea:
                if (knownQuantities.contains(PolyhedronProperty.SideLength.ordinal()) && knownQuantities.contains(PolyhedronProperty.Height.ordinal())) {
                    solveLateralRelation(PolyhedronProperty.FaceArea, PolyhedronProperty.SideLength, PolyhedronProperty.Height);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.Area.ordinal()) && knownQuantities.contains(PolyhedronProperty.BaseArea.ordinal())) {
                    computeFaceAreaFromAreaAndBaseArea();
                    return true;
                }
                break;
            // The base edge alone gives the base diagonal through the square solver and is
            // preferred over the triangle rules, which need two values.
            case BaseDiagonal:
                if (knownQuantities.contains(PolyhedronProperty.SideLength.ordinal())) {
                    computeBaseDiagonalFromSide();
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.Height.ordinal()) && knownQuantities.contains(PolyhedronProperty.SpaceDiagonal.ordinal())) {
                    solveTriangleRelation(PolyhedronProperty.BaseDiagonal, PolyhedronProperty.SpaceDiagonal, PolyhedronProperty.Height);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.Height.ordinal()) && knownQuantities.contains(PolyhedronProperty.SpaceDiagonalAndBaseAngle.ordinal())) {
                    solveTriangleRelation(PolyhedronProperty.BaseDiagonal, PolyhedronProperty.SpaceDiagonalAndBaseAngle, PolyhedronProperty.Height);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.Height.ordinal()) && knownQuantities.contains(PolyhedronProperty.SpaceDiagonalAndHeightAngle.ordinal())) {
                    solveTriangleRelation(PolyhedronProperty.BaseDiagonal, PolyhedronProperty.SpaceDiagonalAndHeightAngle, PolyhedronProperty.Height);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.SpaceDiagonal.ordinal()) && knownQuantities.contains(PolyhedronProperty.SpaceDiagonalAndBaseAngle.ordinal())) {
                    solveTriangleRelation(PolyhedronProperty.BaseDiagonal, PolyhedronProperty.SpaceDiagonalAndBaseAngle, PolyhedronProperty.SpaceDiagonal);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.SpaceDiagonal.ordinal()) && knownQuantities.contains(PolyhedronProperty.SpaceDiagonalAndHeightAngle.ordinal())) {
                    solveTriangleRelation(PolyhedronProperty.BaseDiagonal, PolyhedronProperty.SpaceDiagonalAndHeightAngle, PolyhedronProperty.SpaceDiagonal);
                    return true;
                }
                break;
            // Base area from the base edge, from volume and height, or from total and face area as
            // (S − 4F) / 2.
            case BaseArea:
                if (knownQuantities.contains(PolyhedronProperty.SideLength.ordinal())) {
                    computeBaseAreaFromSide();
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.Volume.ordinal()) && knownQuantities.contains(PolyhedronProperty.Height.ordinal())) {
                    solveFromVolume(PolyhedronProperty.BaseArea, PolyhedronProperty.Height);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.Area.ordinal()) && knownQuantities.contains(PolyhedronProperty.FaceArea.ordinal())) {
                    computeBaseAreaFromAreaAndFaceArea();
                    return true;
                }
                break;
            // Base perimeter has a single rule, from the base edge; the reverse direction is
            // listed under SideLength.
            case BasePerimeter:
                if (knownQuantities.contains(PolyhedronProperty.SideLength.ordinal())) {
                    computeBasePerimeterFromSide();
                    return true;
                }
                break;
            // The other acute angle of the right triangle is tried first, since the triangle
            // solver then needs only one input.
            case SpaceDiagonalAndBaseAngle:
                if (knownQuantities.contains(PolyhedronProperty.SpaceDiagonalAndHeightAngle.ordinal())) {
                    solveTriangleAngle(PolyhedronProperty.SpaceDiagonalAndBaseAngle, PolyhedronProperty.SpaceDiagonalAndHeightAngle);
                    return true;
                }
                // Otherwise two sides of the triangle fix the angle; in solveTriangleRelation the
                // first input is evaluated with recalculation off and the second with it on.
                if (knownQuantities.contains(PolyhedronProperty.Height.ordinal()) && knownQuantities.contains(PolyhedronProperty.SpaceDiagonal.ordinal())) {
                    solveTriangleRelation(PolyhedronProperty.SpaceDiagonalAndBaseAngle, PolyhedronProperty.SpaceDiagonal, PolyhedronProperty.Height);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.BaseDiagonal.ordinal()) && knownQuantities.contains(PolyhedronProperty.Height.ordinal())) {
                    solveTriangleRelation(PolyhedronProperty.SpaceDiagonalAndBaseAngle, PolyhedronProperty.Height, PolyhedronProperty.BaseDiagonal);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.BaseDiagonal.ordinal()) && knownQuantities.contains(PolyhedronProperty.SpaceDiagonal.ordinal())) {
                    solveTriangleRelation(PolyhedronProperty.SpaceDiagonalAndBaseAngle, PolyhedronProperty.SpaceDiagonal, PolyhedronProperty.BaseDiagonal);
                    return true;
                }
                break;
            case SpaceDiagonalAndHeightAngle:
                if (knownQuantities.contains(PolyhedronProperty.SpaceDiagonalAndBaseAngle.ordinal())) {
                    solveTriangleAngle(PolyhedronProperty.SpaceDiagonalAndHeightAngle, PolyhedronProperty.SpaceDiagonalAndBaseAngle);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.Height.ordinal()) && knownQuantities.contains(PolyhedronProperty.SpaceDiagonal.ordinal())) {
                    solveTriangleRelation(PolyhedronProperty.SpaceDiagonalAndHeightAngle, PolyhedronProperty.SpaceDiagonal, PolyhedronProperty.Height);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.BaseDiagonal.ordinal()) && knownQuantities.contains(PolyhedronProperty.Height.ordinal())) {
                    solveTriangleRelation(PolyhedronProperty.SpaceDiagonalAndHeightAngle, PolyhedronProperty.Height, PolyhedronProperty.BaseDiagonal);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.BaseDiagonal.ordinal()) && knownQuantities.contains(PolyhedronProperty.SpaceDiagonal.ordinal())) {
                    solveTriangleRelation(PolyhedronProperty.SpaceDiagonalAndHeightAngle, PolyhedronProperty.SpaceDiagonal, PolyhedronProperty.BaseDiagonal);
                    return true;
                }
                break;
            // Face angles: the other face angle first, then two rectangle quantities.
            case FaceDiagonalAndBaseAngle:
                if (knownQuantities.contains(PolyhedronProperty.FaceDiagonalAndHeightAngle.ordinal())) {
                    solveFromFaceDiagonalAngle(PolyhedronProperty.FaceDiagonalAndBaseAngle, PolyhedronProperty.FaceDiagonalAndHeightAngle);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.Height.ordinal()) && knownQuantities.contains(PolyhedronProperty.FaceDiagonal.ordinal())) {
                    solveLateralRelation(PolyhedronProperty.FaceDiagonalAndBaseAngle, PolyhedronProperty.FaceDiagonal, PolyhedronProperty.Height);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.SideLength.ordinal()) && knownQuantities.contains(PolyhedronProperty.Height.ordinal())) {
                    solveLateralRelation(PolyhedronProperty.FaceDiagonalAndBaseAngle, PolyhedronProperty.Height, PolyhedronProperty.SideLength);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.SideLength.ordinal()) && knownQuantities.contains(PolyhedronProperty.FaceDiagonal.ordinal())) {
                    solveLateralRelation(PolyhedronProperty.FaceDiagonalAndBaseAngle, PolyhedronProperty.FaceDiagonal, PolyhedronProperty.SideLength);
                    return true;
                }
                break;
            case FaceDiagonalAndHeightAngle:
                if (knownQuantities.contains(PolyhedronProperty.FaceDiagonalAndBaseAngle.ordinal())) {
                    solveFromFaceDiagonalAngle(PolyhedronProperty.FaceDiagonalAndHeightAngle, PolyhedronProperty.FaceDiagonalAndBaseAngle);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.Height.ordinal()) && knownQuantities.contains(PolyhedronProperty.FaceDiagonal.ordinal())) {
                    solveLateralRelation(PolyhedronProperty.FaceDiagonalAndHeightAngle, PolyhedronProperty.FaceDiagonal, PolyhedronProperty.Height);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.SideLength.ordinal()) && knownQuantities.contains(PolyhedronProperty.Height.ordinal())) {
                    solveLateralRelation(PolyhedronProperty.FaceDiagonalAndHeightAngle, PolyhedronProperty.Height, PolyhedronProperty.SideLength);
                    return true;
                }
                if (knownQuantities.contains(PolyhedronProperty.SideLength.ordinal()) && knownQuantities.contains(PolyhedronProperty.FaceDiagonal.ordinal())) {
                    solveLateralRelation(PolyhedronProperty.FaceDiagonalAndHeightAngle, PolyhedronProperty.FaceDiagonal, PolyhedronProperty.SideLength);
                    return true;
                }
                break;
        }
        // Reached when no rule's inputs are all known, or when the property has no rules.
        return false;
    }

    /**
     * Derives result from the volume and one other term (base edge, height or base area) and
     * writes the equation, its substituted form and the final term to the result's calculation
     * list. Nothing happens unless both the chosen term and the volume are known. The quotient
     * node is built on a clone of the volume with a Division operator, and reset() is called after
     * its terms are added.
     */
    public void solveFromVolume(PolyhedronProperty result, PolyhedronProperty term) {
        // term selects the source: SideLength gives the base edge, Height gives the height,
        // anything else gives the base area.
        MathNode source = term == PolyhedronProperty.SideLength ? sideLength : term == PolyhedronProperty.Height ? height : baseArea;
        if (source != null && volume != null) {
            int info = result.ordinal();
            // Each derivation is bracketed by beginCalculation and endCalculation on the result's
            // index, with its steps added in between.
            beginCalculation(info);
            CompositeExpression product;
            // For the base-edge result the equation lines come from the side-from-volume formulas.
            if (result == PolyhedronProperty.SideLength) {
                getCalculations(info).addItem(new MathLine(formulas.sideFromVolumeEquation()));
                // calculateInputs records the two source indices for this result before the
                // substituted equation is added.
                calculateInputs(info, new int[]{term.ordinal(), PolyhedronProperty.Volume.ordinal()});
                getCalculations(info).addItem(new MathLine(formulas.sideFromVolumeEquation(volume, source)));
                product = new CompositeExpression(volume.clone(), CompositeExpression.Operator.Division, new Fraction(1, 2));
                product.addTerm(height.clone());
                product.reset();
            } else if (term == PolyhedronProperty.SideLength && result == PolyhedronProperty.Height) {
                getCalculations(info).addItem(new MathLine(formulas.heightFromVolumeEquation()));
                calculateInputs(info, new int[]{term.ordinal(), PolyhedronProperty.Volume.ordinal()});
                getCalculations(info).addItem(new MathLine(formulas.heightFromVolumeEquation(volume, source)));
                product = new CompositeExpression(volume.clone(), CompositeExpression.Operator.Division);
                product.addTerm(CompositeExpression.power(sideLength, new Fraction(2)));
                product.reset();
            } else {
                getCalculations(info).addItem(new MathLine(formulas.equationFor(info)));
                calculateInputs(info, new int[]{term.ordinal(), PolyhedronProperty.Volume.ordinal()});
                getCalculations(info).addItem(new MathLine(formulas.equationFor(info, volume, source)));
                product = new CompositeExpression(volume.clone(), CompositeExpression.Operator.Division);
                product.addTerm(source.clone());
                product.reset();
            }
            // setCell stores the node without updateValue; formatTerm then prints it as the last
            // step.
            setCell(info, product);
            getCalculations(info).addItem(new MathLine(formulas.formatTerm(info, product)));
            endCalculation(info);
        }
    }

    /**
     * Computes the volume as a²·h from the base edge or as B·h from the base area, e.g. a = 3 and
     * h = 5 give 45. Nothing is done until both the chosen source and the height are known, and
     * the result is written straight to the volume field.
     */
    public void solveVolume(PolyhedronProperty dimension) {
        MathNode source = dimension == PolyhedronProperty.SideLength ? sideLength : baseArea;
        if (source != null && height != null) {
            int info = PolyhedronProperty.Volume.ordinal();
            beginCalculation(info);
            if (dimension == PolyhedronProperty.SideLength) {
                getCalculations(info).addItem(new MathLine(formulas.volumeFromSideEquation()));
                calculateInputs(info, new int[]{dimension.ordinal(), PolyhedronProperty.Height.ordinal()});
                getCalculations(info).addItem(new MathLine(formulas.volumeFromSideEquation(source, height)));
                volume = CompositeExpression.product(CompositeExpression.power(source, new Fraction(2)), height);
            } else {
                getCalculations(info).addItem(new MathLine(formulas.volumeEquation()));
                calculateInputs(info, new int[]{dimension.ordinal(), PolyhedronProperty.Height.ordinal()});
                getCalculations(info).addItem(new MathLine(formulas.volumeEquation(source, height)));
                volume = CompositeExpression.product(source, height);
            }
            getCalculations(info).addItem(new MathLine(formulas.formatTerm(info, volume)));
            endCalculation(info);
        }
    }

    /**
     * Entry point for a value entered in one cell. refreshCell runs first, then processCell checks
     * the value; if it reports errors, those diagnostics are returned and nothing is stored. An
     * accepted value goes to the property's setter, which reports the change through updateValue,
     * and null is returned rather than the diagnostics object.
     */
    @Override
    public Diagnostics evaluate(int current, MathNode valueNode) {
        PolyhedronProperty property = PolyhedronProperty.values()[current];
        refreshCell(current);
        Diagnostics diagnostics = processCell(current, valueNode);
        if (diagnostics.hasErrors()) {
            return diagnostics;
        }
        switch (property) {
            case SpaceDiagonal:
                setSpaceDiagonal(valueNode);
                return null;
            case SideLength:
                setSideLength(valueNode);
                return null;
            case Height:
                setHeight(valueNode);
                return null;
            case Volume:
                setVolume(valueNode);
                return null;
            case FaceDiagonal:
                setFaceDiagonal(valueNode);
                return null;
            case FaceArea:
                setFaceArea(valueNode);
                return null;
            case BaseDiagonal:
                setBaseDiagonal(valueNode);
                return null;
            case BaseArea:
                setBaseArea(valueNode);
                return null;
            // Base perimeter and total area live in inherited slots, so they go through setOrigin
            // and setCenter.
            case BasePerimeter:
                setOrigin(valueNode);
                return null;
            case SpaceDiagonalAndBaseAngle:
                setSpaceDiagonalAndBaseAngle(valueNode);
                return null;
            case SpaceDiagonalAndHeightAngle:
                setSpaceDiagonalAndHeightAngle(valueNode);
                return null;
            case FaceDiagonalAndBaseAngle:
                setFaceDiagonalAndBaseAngle(valueNode);
                return null;
            case FaceDiagonalAndHeightAngle:
                setFaceDiagonalAndHeightAngle(valueNode);
                return null;
            case Area:
                setCenter(valueNode);
                return null;
            default:
                return null;
        }
    }

    /**
     * Writes a value into the field for the given index without calling updateValue; the
     * delegating solver methods and resetSheets use it to store or clear derived values. Base
     * perimeter goes into inputValue and total area into outputValue, the inherited slots the
     * overridden setOrigin and setCenter report on.
     */
    @Override
    public void setCell(int current, MathNode valueNode) {
        PolyhedronProperty property = PolyhedronProperty.values()[current];
        switch (property) {
            case SpaceDiagonal:
                spaceDiagonal = valueNode;
                return;
            case SideLength:
                sideLength = valueNode;
                return;
            case Height:
                height = valueNode;
                return;
            case Volume:
                volume = valueNode;
                return;
            case FaceDiagonal:
                faceDiagonal = valueNode;
                return;
            case FaceArea:
                faceArea = valueNode;
                return;
            case BaseDiagonal:
                baseDiagonal = valueNode;
                return;
            case BaseArea:
                baseArea = valueNode;
                return;
            case BasePerimeter:
                inputValue = valueNode;
                return;
            case SpaceDiagonalAndBaseAngle:
                spaceDiagonalAndBaseAngle = valueNode;
                return;
            case SpaceDiagonalAndHeightAngle:
                spaceDiagonalAndHeightAngle = valueNode;
                return;
            case FaceDiagonalAndBaseAngle:
                faceDiagonalAndBaseAngle = valueNode;
                return;
            case FaceDiagonalAndHeightAngle:
                faceDiagonalAndHeightAngle = valueNode;
                return;
            case Area:
                outputValue = valueNode;
                return;
            default:
        }
    }

    /**
     * Plain accessors for the cached values; null means the quantity is unknown.
     */
    public MathNode getBaseArea() {
        return baseArea;
    }

    public MathNode getBaseDiagonal() {
        return baseDiagonal;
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
     * Prism type passed to the triangle solver's linkage in resetTriangleSolver.
     */
    public ShapeType getType() {
        return ShapeType.SquarePrism;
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
     * Like every setter here, keeps the previous value so updateValue receives both the new and
     * the old node for this index.
     */
    public void setBaseArea(MathNode baseArea) {
        MathNode old = this.baseArea;
        this.baseArea = baseArea;
        updateValue(PolyhedronProperty.BaseArea.ordinal(), this.baseArea, old);
    }

    public void setBaseDiagonal(MathNode baseDiagonal) {
        MathNode old = this.baseDiagonal;
        this.baseDiagonal = baseDiagonal;
        updateValue(PolyhedronProperty.BaseDiagonal.ordinal(), this.baseDiagonal, old);
    }

    public void setFaceArea(MathNode faceArea) {
        MathNode old = this.faceArea;
        this.faceArea = faceArea;
        updateValue(PolyhedronProperty.FaceArea.ordinal(), this.faceArea, old);
    }

    public void setFaceDiagonal(MathNode faceDiagonal) {
        MathNode old = this.faceDiagonal;
        this.faceDiagonal = faceDiagonal;
        updateValue(PolyhedronProperty.FaceDiagonal.ordinal(), this.faceDiagonal, old);
    }

    /**
     * Angle setters also mark a non-null node as editable before reporting it; the length and area
     * setters do not.
     */
    public void setFaceDiagonalAndBaseAngle(MathNode faceDiagonalAndBaseAngle) {
        MathNode old = this.faceDiagonalAndBaseAngle;
        this.faceDiagonalAndBaseAngle = faceDiagonalAndBaseAngle;
        if (faceDiagonalAndBaseAngle != null) {
            faceDiagonalAndBaseAngle.setEditable(true);
        }
        updateValue(PolyhedronProperty.FaceDiagonalAndBaseAngle.ordinal(), this.faceDiagonalAndBaseAngle, old);
    }

    /**
     * Base perimeter is kept in the inherited inputValue; the old value is read before
     * super.setOrigin runs, then the change is reported under the BasePerimeter index.
     */
    @Override
    public void setOrigin(MathNode perimeter) {
        MathNode old = inputValue;
        super.setOrigin(perimeter);
        updateValue(PolyhedronProperty.BasePerimeter.ordinal(), inputValue, old);
    }

    public void setFaceDiagonalAndHeightAngle(MathNode faceDiagonalAndHeightAngle) {
        MathNode old = this.faceDiagonalAndHeightAngle;
        this.faceDiagonalAndHeightAngle = faceDiagonalAndHeightAngle;
        if (faceDiagonalAndHeightAngle != null) {
            faceDiagonalAndHeightAngle.setEditable(true);
        }
        updateValue(PolyhedronProperty.FaceDiagonalAndHeightAngle.ordinal(), this.faceDiagonalAndHeightAngle, old);
    }

    /**
     * Re-derives every missing quantity from entered and already derived ones. onInit runs first,
     * knownQuantities is seeded with copies of inputIds and outputIds so those lists are not grown
     * here, and the order array is walked in passes, calling markComputed for each property
     * isSolvable handles. With base edge and height entered, pass one yields the base, face, area
     * and volume values, pass two the space diagonal and both its angles from base diagonal and
     * height, and pass three finds nothing and ends the loop.
     */
    @Override
    protected void recalculate() {
        onInit();
        ArrayList<Integer> knownQuantities = (ArrayList<Integer>) inputIds.clone();
        knownQuantities.addAll((ArrayList<Integer>) outputIds.clone());
        // Base quantities first, then height and the triangle, then area and volume, then the
        // face; this order decides which property is tried first within a pass.
        PolyhedronProperty[] order = {
                PolyhedronProperty.SideLength,
                PolyhedronProperty.BaseDiagonal,
                PolyhedronProperty.BaseArea,
                PolyhedronProperty.BasePerimeter,
                PolyhedronProperty.Height,
                PolyhedronProperty.SpaceDiagonal,
                PolyhedronProperty.SpaceDiagonalAndBaseAngle,
                PolyhedronProperty.SpaceDiagonalAndHeightAngle,
                PolyhedronProperty.Area,
                PolyhedronProperty.Volume,
                PolyhedronProperty.FaceDiagonal,
                PolyhedronProperty.FaceDiagonalAndBaseAngle,
                PolyhedronProperty.FaceDiagonalAndHeightAngle,
                PolyhedronProperty.FaceArea
        };
        // Known indices grow only after a whole pass, so a value derived during a pass becomes
        // usable to other rules in the next pass.
        boolean changed;
        // Repeat passes until a whole pass derives no new quantity
        do {
            changed = false;
            for (PolyhedronProperty property : order) {
                if (isSolvable(property, knownQuantities)) {
                    // Every property whose rule ran is marked, and changed requests another pass.
                    markComputed(property.ordinal());
                    changed = true;
                }
            }
            // outputIds is read again so properties marked during this pass join knownQuantities;
            // repeated indices do no harm because only contains is asked of the list.
            knownQuantities.addAll((ArrayList<Integer>) outputIds.clone());
        } while (changed);
    }

    public void setHeight(MathNode height) {
        MathNode old = this.height;
        this.height = height;
        updateValue(PolyhedronProperty.Height.ordinal(), this.height, old);
    }

    public void setSideLength(MathNode sideLength) {
        MathNode old = this.sideLength;
        this.sideLength = sideLength;
        updateValue(PolyhedronProperty.SideLength.ordinal(), this.sideLength, old);
    }

    /**
     * Drops all twelve cached fields before super.clear(); the helper solvers are left alone
     * because each use clears them first.
     */
    @Override
    public void clear() {
        sideLength = null;
        height = null;
        spaceDiagonal = null;
        volume = null;
        faceDiagonal = null;
        faceArea = null;
        baseDiagonal = null;
        baseArea = null;
        spaceDiagonalAndBaseAngle = null;
        spaceDiagonalAndHeightAngle = null;
        faceDiagonalAndBaseAngle = null;
        faceDiagonalAndHeightAngle = null;
        super.clear();
    }

    public void setSpaceDiagonal(MathNode spaceDiagonal) {
        MathNode old = this.spaceDiagonal;
        this.spaceDiagonal = spaceDiagonal;
        updateValue(PolyhedronProperty.SpaceDiagonal.ordinal(), this.spaceDiagonal, old);
    }

    public void setSpaceDiagonalAndBaseAngle(MathNode spaceDiagonalAndBaseAngle) {
        MathNode old = this.spaceDiagonalAndBaseAngle;
        this.spaceDiagonalAndBaseAngle = spaceDiagonalAndBaseAngle;
        if (spaceDiagonalAndBaseAngle != null) {
            spaceDiagonalAndBaseAngle.setEditable(true);
        }
        updateValue(PolyhedronProperty.SpaceDiagonalAndBaseAngle.ordinal(), this.spaceDiagonalAndBaseAngle, old);
    }

    public void setSpaceDiagonalAndHeightAngle(MathNode spaceDiagonalAndHeightAngle) {
        MathNode old = this.spaceDiagonalAndHeightAngle;
        this.spaceDiagonalAndHeightAngle = spaceDiagonalAndHeightAngle;
        if (spaceDiagonalAndHeightAngle != null) {
            spaceDiagonalAndHeightAngle.setEditable(true);
        }
        updateValue(PolyhedronProperty.SpaceDiagonalAndHeightAngle.ordinal(), this.spaceDiagonalAndHeightAngle, old);
    }

    public void setVolume(MathNode volume) {
        MathNode old = this.volume;
        this.volume = volume;
        updateValue(PolyhedronProperty.Volume.ordinal(), this.volume, old);
    }

    /**
     * Checks a candidate value for one cell against the values already present and returns
     * diagnostics. A null value returns the diagnostics with nothing added. Otherwise a Range
     * seeded with the value is narrowed by the case for this property and handed to validateRange.
     * Limits from neighbouring cells are worked out by scratch solvers created here, so the shared
     * helper solvers keep their state.
     */
    @Override
    protected Diagnostics evaluateCell(int current, MathNode valueNode) {
        PolyhedronProperty property = PolyhedronProperty.values()[current];
        Diagnostics diagnostics = new Diagnostics(current, cellTable.getLabel(current));
        if (valueNode != null) {
            Range constraint = new Range(valueNode.getValue());
            // NaN or infinite values skip all range work and get an error diagnostic.
            if (!Double.isNaN(constraint.getValue()) && !Double.isInfinite(constraint.getValue())) {
                // A zero or negative value gets a lower bound of 0 marked as set, so validateRange
                // has a bound to test it against.
                if (constraint.getValue() <= 0.0d) {
                    constraint.setLowerBound(0.0d);
                    constraint.setLowerSet(true);
                }
                switch (property) {
                    // Space diagonal: a scratch right triangle receives the known legs and angles,
                    // nulls allowed, and buildConstraint narrows the range for the hypotenuse.
                    case SpaceDiagonal:
                        if (baseDiagonal != null || height != null || spaceDiagonalAndBaseAngle != null || spaceDiagonalAndHeightAngle != null) {
                            TriangleSolver2 solver = new TriangleSolver2(ShapeType.RightTriangle);
                            solver.setCell(toTriangleProperty(PolyhedronProperty.BaseDiagonal).ordinal(), baseDiagonal);
                            solver.setCell(toTriangleProperty(PolyhedronProperty.Height).ordinal(), height);
                            solver.setCell(toTriangleProperty(PolyhedronProperty.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
                            solver.setCell(toTriangleProperty(PolyhedronProperty.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
                            solver.buildConstraint(toTriangleProperty(property).ordinal(), valueNode, constraint);
                            break;
                        }
                        break;
                    case SideLength:
                        // The base edge is not part of the triangle, so it is checked as the
                        // matching base diagonal: that value is swapped into the range, the
                        // triangle narrows it, and the original value is put back.
                        if (height != null || spaceDiagonal != null || spaceDiagonalAndBaseAngle != null || spaceDiagonalAndHeightAngle != null) {
                            TriangleSolver2 solver2 = new TriangleSolver2(ShapeType.RightTriangle);
                            solver2.setCell(toTriangleProperty(PolyhedronProperty.Height).ordinal(), height);
                            solver2.setCell(toTriangleProperty(PolyhedronProperty.SpaceDiagonal).ordinal(), spaceDiagonal);
                            solver2.setCell(toTriangleProperty(PolyhedronProperty.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
                            solver2.setCell(toTriangleProperty(PolyhedronProperty.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
                            MathNode possibleSide = CompositeExpression.product(valueNode, MathUtils.createSquareRoot(2, 1));
                            constraint.setValue(possibleSide.getValue());
                            solver2.buildConstraint(toTriangleProperty(PolyhedronProperty.BaseDiagonal).ordinal(), possibleSide, constraint);
                            constraint.setValue(valueNode.getValue());
                            // Diagonal bounds are turned back into base-edge bounds by multiplying
                            // by √2/2, e.g. a diagonal limit of 10 becomes about 7.07. An upper
                            // bound at Double.MAX_VALUE or a lower bound of 0 is treated as unset
                            // and not scaled.
                            if (constraint.getUpperBound() < Double.MAX_VALUE) {
                                constraint.setUpperBound((MathUtils.pow(2.0d, 0.5d) * constraint.getUpperBound()) / 2.0d);
                            }
                            if (constraint.getLowerBound() > 0.0d) {
                                constraint.setLowerBound((MathUtils.pow(2.0d, 0.5d) * constraint.getLowerBound()) / 2.0d);
                            }
                        }
                        // The face rectangle then narrows the same range through applyConstraints,
                        // with the base edge as side A.
                        if (height != null || faceDiagonal != null || faceArea != null || faceDiagonalAndBaseAngle != null || faceDiagonalAndHeightAngle != null) {
                            RectangleSolver solver3 = new RectangleSolver();
                            solver3.setCell(toLateralProperty(PolyhedronProperty.Height).ordinal(), height);
                            solver3.setCell(toLateralProperty(PolyhedronProperty.FaceDiagonal).ordinal(), faceDiagonal);
                            solver3.setCell(toLateralProperty(PolyhedronProperty.FaceArea).ordinal(), faceArea);
                            solver3.setCell(toLateralProperty(PolyhedronProperty.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
                            solver3.setCell(toLateralProperty(PolyhedronProperty.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
                            solver3.applyConstraints(toLateralProperty(property).ordinal(), valueNode, constraint);
                        }
                        // Total area S = 2a² + 4ah exceeds 2a², so a stays below √(S/2); e.g. S =
                        // 50 gives an upper bound of 5. A value below that limit, or an upper
                        // bound already tighter, is left as it is.
                        if (outputValue != null) {
                            double sizeLimit = MathUtils.pow(outputValue.getValue() / 2.0d, 0.5d);
                            if (constraint.getValue() >= sizeLimit && constraint.getUpperBound() >= sizeLimit) {
                                constraint.setUpperBound(sizeLimit);
                                constraint.setUpperSet(true);
                                break;
                            }
                        }
                        break;
                    // Height is side B of the face rectangle and also a leg of the triangle, so
                    // both scratch solvers may narrow its range in turn.
                    case Height:
                        if (sideLength != null || faceDiagonal != null || faceArea != null || faceDiagonalAndBaseAngle != null || faceDiagonalAndHeightAngle != null) {
                            RectangleSolver solver4 = new RectangleSolver();
                            solver4.setCell(toLateralProperty(PolyhedronProperty.SideLength).ordinal(), sideLength);
                            solver4.setCell(toLateralProperty(PolyhedronProperty.FaceDiagonal).ordinal(), faceDiagonal);
                            solver4.setCell(toLateralProperty(PolyhedronProperty.FaceArea).ordinal(), faceArea);
                            solver4.setCell(toLateralProperty(PolyhedronProperty.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
                            solver4.setCell(toLateralProperty(PolyhedronProperty.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
                            solver4.applyConstraints(toLateralProperty(property).ordinal(), valueNode, constraint);
                        }
                        if (spaceDiagonal != null || baseDiagonal != null || spaceDiagonalAndBaseAngle != null || spaceDiagonalAndHeightAngle != null) {
                            TriangleSolver2 solver5 = new TriangleSolver2(ShapeType.RightTriangle);
                            solver5.setCell(toTriangleProperty(PolyhedronProperty.BaseDiagonal).ordinal(), baseDiagonal);
                            solver5.setCell(toTriangleProperty(PolyhedronProperty.SpaceDiagonal).ordinal(), spaceDiagonal);
                            solver5.setCell(toTriangleProperty(PolyhedronProperty.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
                            solver5.setCell(toTriangleProperty(PolyhedronProperty.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
                            solver5.buildConstraint(toTriangleProperty(property).ordinal(), valueNode, constraint);
                            break;
                        }
                        break;
                    // Total area is bounded below by each known part: 2B, 4F and 2a². A bound is
                    // raised only when the value is at or below it and no higher lower bound
                    // already exists; e.g. B = 9 gives a lower bound of 18, which an entered 15 is
                    // then checked against.
                    case Area:
                        if (baseArea != null) {
                            double limit = baseArea.getValue() * 2.0d;
                            if (constraint.getValue() <= limit && constraint.getLowerBound() <= limit) {
                                constraint.setLowerBound(limit);
                                constraint.setLowerSet(true);
                            }
                        }
                        if (faceArea != null) {
                            double limit2 = faceArea.getValue() * 4.0d;
                            if (constraint.getValue() <= limit2 && constraint.getLowerBound() <= limit2) {
                                constraint.setLowerBound(limit2);
                                constraint.setLowerSet(true);
                            }
                        }
                        if (sideLength != null) {
                            double limit3 = MathUtils.pow(sideLength.getValue(), 2.0d) * 2.0d;
                            if (constraint.getValue() <= limit3 && constraint.getLowerBound() <= limit3) {
                                constraint.setLowerBound(limit3);
                                constraint.setLowerSet(true);
                                break;
                            }
                        }
                        break;
                    // Face diagonal is checked only against the face rectangle.
                    case FaceDiagonal:
                        if (height != null || sideLength != null || faceArea != null || faceDiagonalAndBaseAngle != null || faceDiagonalAndHeightAngle != null) {
                            RectangleSolver solver6 = new RectangleSolver();
                            solver6.setCell(toLateralProperty(PolyhedronProperty.SideLength).ordinal(), sideLength);
                            solver6.setCell(toLateralProperty(PolyhedronProperty.Height).ordinal(), height);
                            solver6.setCell(toLateralProperty(PolyhedronProperty.FaceArea).ordinal(), faceArea);
                            solver6.setCell(toLateralProperty(PolyhedronProperty.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
                            solver6.setCell(toLateralProperty(PolyhedronProperty.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
                            solver6.applyConstraints(toLateralProperty(property).ordinal(), valueNode, constraint);
                            break;
                        }
                        break;
                    // Face area goes through the rectangle, then is kept below S/4 because S = 2B
                    // + 4F; e.g. S = 78 allows at most 19.5.
                    case FaceArea:
                        if (height != null || faceDiagonal != null || sideLength != null || faceDiagonalAndBaseAngle != null || faceDiagonalAndHeightAngle != null) {
                            RectangleSolver solver7 = new RectangleSolver();
                            solver7.setCell(toLateralProperty(PolyhedronProperty.SideLength).ordinal(), sideLength);
                            solver7.setCell(toLateralProperty(PolyhedronProperty.Height).ordinal(), height);
                            solver7.setCell(toLateralProperty(PolyhedronProperty.FaceDiagonal).ordinal(), faceDiagonal);
                            solver7.setCell(toLateralProperty(PolyhedronProperty.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
                            solver7.setCell(toLateralProperty(PolyhedronProperty.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
                            solver7.applyConstraints(toLateralProperty(property).ordinal(), valueNode, constraint);
                        }
                        if (outputValue != null) {
                            double sizeLimit2 = outputValue.getValue() / 4.0d;
                            if (constraint.getValue() >= sizeLimit2 && constraint.getUpperBound() >= sizeLimit2) {
                                constraint.setUpperBound(sizeLimit2);
                                constraint.setUpperSet(true);
                                break;
                            }
                        }
                        break;
                    // Base diagonal is side B of the triangle and is checked directly.
                    case BaseDiagonal:
                        if (height != null || spaceDiagonal != null || spaceDiagonalAndBaseAngle != null || spaceDiagonalAndHeightAngle != null) {
                            TriangleSolver2 solver8 = new TriangleSolver2(ShapeType.RightTriangle);
                            solver8.setCell(toTriangleProperty(PolyhedronProperty.Height).ordinal(), height);
                            solver8.setCell(toTriangleProperty(PolyhedronProperty.SpaceDiagonal).ordinal(), spaceDiagonal);
                            solver8.setCell(toTriangleProperty(PolyhedronProperty.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
                            solver8.setCell(toTriangleProperty(PolyhedronProperty.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
                            solver8.buildConstraint(toTriangleProperty(property).ordinal(), valueNode, constraint);
                            break;
                        }
                        break;
                    // Base area is checked through the triangle as a base diagonal, then the
                    // resulting bounds are mapped back by d²/2, e.g. a diagonal limit of 6 becomes
                    // an area limit of 18. Afterwards S/2 caps it, since S exceeds 2B.
                    case BaseArea:
                        if (height != null || spaceDiagonal != null || spaceDiagonalAndBaseAngle != null || spaceDiagonalAndHeightAngle != null) {
                            TriangleSolver2 solver9 = new TriangleSolver2(ShapeType.RightTriangle);
                            solver9.setCell(toTriangleProperty(PolyhedronProperty.Height).ordinal(), height);
                            solver9.setCell(toTriangleProperty(PolyhedronProperty.SpaceDiagonal).ordinal(), spaceDiagonal);
                            solver9.setCell(toTriangleProperty(PolyhedronProperty.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
                            solver9.setCell(toTriangleProperty(PolyhedronProperty.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
                            // possibleD1 is (2B)^(1/2), the diagonal of a square of area B; e.g. B
                            // = 18 gives 6.
                            MathNode possibleD1 = CompositeExpression.power(CompositeExpression.product(valueNode, new FractionExpression(2)), new Fraction(1, 2));
                            constraint.setValue(possibleD1.getValue());
                            solver9.buildConstraint(toTriangleProperty(PolyhedronProperty.BaseDiagonal).ordinal(), possibleD1, constraint);
                            constraint.setValue(valueNode.getValue());
                            if (constraint.getUpperBound() < Double.MAX_VALUE) {
                                constraint.setUpperBound(MathUtils.pow(constraint.getUpperBound(), 2.0d) / 2.0d);
                            }
                            if (constraint.getLowerBound() > 0.0d) {
                                constraint.setLowerBound(MathUtils.pow(constraint.getLowerBound(), 2.0d) / 2.0d);
                            }
                        }
                        if (outputValue != null) {
                            double sizeLimit3 = outputValue.getValue() / 2.0d;
                            if (constraint.getValue() >= sizeLimit3 && constraint.getUpperBound() >= sizeLimit3) {
                                constraint.setUpperBound(sizeLimit3);
                                constraint.setUpperSet(true);
                                break;
                            }
                        }
                        break;
                    // Base perimeter p = 4a: the rectangle narrows its side A range after the
                    // value is replaced by p/4, and those bounds are multiplied by 4. The triangle
                    // then checks it as a base diagonal, and diagonal bounds are mapped back by
                    // d·√2·2, e.g. a diagonal limit of about 7.07 gives 20.
                    case BasePerimeter:
                        if (height != null || faceDiagonal != null || faceArea != null || faceDiagonalAndBaseAngle != null || faceDiagonalAndHeightAngle != null) {
                            RectangleSolver solver10 = new RectangleSolver();
                            solver10.setCell(toLateralProperty(PolyhedronProperty.Height).ordinal(), height);
                            solver10.setCell(toLateralProperty(PolyhedronProperty.FaceDiagonal).ordinal(), faceDiagonal);
                            solver10.setCell(toLateralProperty(PolyhedronProperty.FaceArea).ordinal(), faceArea);
                            solver10.setCell(toLateralProperty(PolyhedronProperty.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
                            solver10.setCell(toLateralProperty(PolyhedronProperty.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
                            // possibleSide2 is p/4, the base edge, which becomes the range value
                            // for the side A check.
                            MathNode possibleSide2 = CompositeExpression.product(valueNode, new FractionExpression(1, 4));
                            constraint.setValue(possibleSide2.getValue());
                            solver10.applyConstraints(toLateralProperty(PolyhedronProperty.SideLength).ordinal(), valueNode, constraint);
                            constraint.setValue(valueNode.getValue());
                            if (constraint.getUpperBound() < Double.MAX_VALUE) {
                                constraint.setUpperBound(constraint.getUpperBound() * 4.0d);
                            }
                            if (constraint.getLowerBound() > 0.0d) {
                                constraint.setLowerBound(constraint.getLowerBound() * 4.0d);
                            }
                        }
                        if (height != null || spaceDiagonal != null || spaceDiagonalAndBaseAngle != null || spaceDiagonalAndHeightAngle != null) {
                            TriangleSolver2 solver11 = new TriangleSolver2(ShapeType.RightTriangle);
                            solver11.setCell(toTriangleProperty(PolyhedronProperty.Height).ordinal(), height);
                            solver11.setCell(toTriangleProperty(PolyhedronProperty.SpaceDiagonal).ordinal(), spaceDiagonal);
                            solver11.setCell(toTriangleProperty(PolyhedronProperty.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
                            solver11.setCell(toTriangleProperty(PolyhedronProperty.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
                            // possibleD2 is built from p and one quarter so that it equals the
                            // base diagonal of a square with this perimeter, the quantity the
                            // triangle can judge.
                            MathNode possibleD2 = CompositeExpression.product(valueNode, MathUtils.createSquareRoot(2, 1), new FractionExpression(1, 4));
                            constraint.setValue(possibleD2.getValue());
                            solver11.buildConstraint(toTriangleProperty(PolyhedronProperty.BaseDiagonal).ordinal(), possibleD2, constraint);
                            constraint.setValue(valueNode.getValue());
                            if (constraint.getUpperBound() < Double.MAX_VALUE) {
                                constraint.setUpperBound((constraint.getUpperBound() * MathUtils.pow(2.0d, 0.5d)) * 2.0d);
                            }
                            if (constraint.getLowerBound() > 0.0d) {
                                constraint.setLowerBound((constraint.getLowerBound() * MathUtils.pow(2.0d, 0.5d)) * 2.0d);
                            }
                        }
                        // The area cap for the base edge, √(S/2), becomes 4·√(S/2) for the
                        // perimeter; S = 50 gives 20.
                        if (outputValue != null) {
                            double sizeLimit4 = MathUtils.pow(outputValue.getValue() / 2.0d, 0.5d) * 4.0d;
                            if (constraint.getValue() >= sizeLimit4 && constraint.getUpperBound() >= sizeLimit4) {
                                constraint.setUpperBound(sizeLimit4);
                                constraint.setUpperSet(true);
                                break;
                            }
                        }
                        break;
                    // Both acute angles of a right triangle lie below 90, so values of 90 or more
                    // get an upper bound of 90 before the triangle narrows further using the other
                    // angle and the sides.
                    case SpaceDiagonalAndBaseAngle:
                        if (constraint.getValue() >= 90.0d && constraint.getUpperBound() >= 90.0d) {
                            constraint.setUpperBound(90.0d);
                            constraint.setUpperSet(true);
                        }
                        if (baseDiagonal != null || spaceDiagonal != null || height != null || spaceDiagonalAndHeightAngle != null) {
                            TriangleSolver2 solver12 = new TriangleSolver2(ShapeType.RightTriangle);
                            solver12.setCell(toTriangleProperty(PolyhedronProperty.BaseDiagonal).ordinal(), baseDiagonal);
                            solver12.setCell(toTriangleProperty(PolyhedronProperty.Height).ordinal(), height);
                            solver12.setCell(toTriangleProperty(PolyhedronProperty.SpaceDiagonal).ordinal(), spaceDiagonal);
                            solver12.setCell(toTriangleProperty(PolyhedronProperty.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
                            solver12.buildConstraint(toTriangleProperty(property).ordinal(), valueNode, constraint);
                            break;
                        }
                        break;
                    case SpaceDiagonalAndHeightAngle:
                        if (constraint.getValue() >= 90.0d && constraint.getUpperBound() >= 90.0d) {
                            constraint.setUpperBound(90.0d);
                            constraint.setUpperSet(true);
                        }
                        if (baseDiagonal != null || spaceDiagonal != null || spaceDiagonalAndBaseAngle != null || height != null) {
                            TriangleSolver2 solver13 = new TriangleSolver2(ShapeType.RightTriangle);
                            solver13.setCell(toTriangleProperty(PolyhedronProperty.BaseDiagonal).ordinal(), baseDiagonal);
                            solver13.setCell(toTriangleProperty(PolyhedronProperty.Height).ordinal(), height);
                            solver13.setCell(toTriangleProperty(PolyhedronProperty.SpaceDiagonal).ordinal(), spaceDiagonal);
                            solver13.setCell(toTriangleProperty(PolyhedronProperty.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
                            solver13.buildConstraint(toTriangleProperty(property).ordinal(), valueNode, constraint);
                            break;
                        }
                        break;
                    // Face angles are likewise capped at 90, then narrowed by the rectangle with
                    // the other face angle among its inputs.
                    case FaceDiagonalAndBaseAngle:
                        if (constraint.getValue() >= 90.0d && constraint.getUpperBound() >= 90.0d) {
                            constraint.setUpperBound(90.0d);
                            constraint.setUpperSet(true);
                        }
                        if (height != null || faceDiagonal != null || faceArea != null || sideLength != null || faceDiagonalAndHeightAngle != null) {
                            RectangleSolver solver14 = new RectangleSolver();
                            solver14.setCell(toLateralProperty(PolyhedronProperty.SideLength).ordinal(), sideLength);
                            solver14.setCell(toLateralProperty(PolyhedronProperty.Height).ordinal(), height);
                            solver14.setCell(toLateralProperty(PolyhedronProperty.FaceDiagonal).ordinal(), faceDiagonal);
                            solver14.setCell(toLateralProperty(PolyhedronProperty.FaceArea).ordinal(), faceArea);
                            solver14.setCell(toLateralProperty(PolyhedronProperty.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
                            solver14.applyConstraints(toLateralProperty(property).ordinal(), valueNode, constraint);
                            break;
                        }
                        break;
                    case FaceDiagonalAndHeightAngle:
                        if (constraint.getValue() >= 90.0d && constraint.getUpperBound() >= 90.0d) {
                            constraint.setUpperBound(90.0d);
                            constraint.setUpperSet(true);
                        }
                        if (height != null || faceDiagonal != null || faceArea != null || faceDiagonalAndBaseAngle != null || sideLength != null) {
                            RectangleSolver solver15 = new RectangleSolver();
                            solver15.setCell(toLateralProperty(PolyhedronProperty.SideLength).ordinal(), sideLength);
                            solver15.setCell(toLateralProperty(PolyhedronProperty.Height).ordinal(), height);
                            solver15.setCell(toLateralProperty(PolyhedronProperty.FaceDiagonal).ordinal(), faceDiagonal);
                            solver15.setCell(toLateralProperty(PolyhedronProperty.FaceArea).ordinal(), faceArea);
                            solver15.setCell(toLateralProperty(PolyhedronProperty.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
                            solver15.applyConstraints(toLateralProperty(property).ordinal(), valueNode, constraint);
                            break;
                        }
                        break;
                    default:
                        break;
                }
                // Every finite value ends here; validateRange receives the accumulated bounds with
                // their set flags and records its outcome in diagnostics.
                validateRange(diagnostics, constraint.getLowerBound(), constraint.isLowerSet(), constraint.getUpperBound(), constraint.isUpperSet());
                return diagnostics;
            } else {
                diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.localize("Niepoprawna wartość")));
                return diagnostics;
            }
        } else {
            return diagnostics;
        }
    }

    /**
     * Builds the reference sheet of formulas, one titled LineList per group: volume, total area,
     * base area from the square solver, lateral face from the rectangle solver, and rearranged
     * supplementary formulas. The reset calls create the helper solvers if needed so their
     * formulas and cell tables can be read; they also clear whatever values those solvers held.
     */
    @Override
    public ArrayList getFlaggedList() {
        ArrayList list = new ArrayList();
        LineList ll = new LineList();
        ll.setTitle(Messages.localize("Objętość"));
        ll.append(new MathLine(formulas.volumeEquation()));
        ll.append(new MathLine(formulas.volumeFromSideEquation()));
        list.add(ll);
        ll = new LineList();
        ll.setTitle(Messages.localize("Pole powierzchni"));
        ll.append(new MathLine(formulas.areaEquation()));
        ll.append(new MathLine(formulas.areaFromSideEquation()));
        list.add(ll);
        ll = new LineList();
        ll.setTitle(Messages.localize("Pole podstawy"));
        resetBaseSolver();
        // resolveDependencies expands the square's area formula against the square's own table,
        // whose slots carry the prism's names.
        ll.append(new MathLine(resolveDependencies(baseSolver.getFormulas().areaBySideFormula(), baseSolver.getCellTable())));
        list.add(ll);
        ll = new LineList();
        ll.setTitle(Messages.localize("Pole powierzchni bocznej"));
        resetLateralSolver();
        ll.append(new MathLine(resolveDependencies(lateralSolver.getSteps().sideAProduct(), lateralSolver.getCellTable()), 1));
        ll.append(new MathLine(resolveDependencies(lateralSolver.getSteps().side(app.triangle2.ParallelogramQuantity.SideA.ordinal()), lateralSolver.getCellTable())));
        ll.append(new MathLine(resolveDependencies(lateralSolver.getSteps().side(app.triangle2.ParallelogramQuantity.SideB.ordinal()), lateralSolver.getCellTable())));
        list.add(ll);
        ll = new LineList();
        ll.setTitle(Messages.localize("Wzory uzupełniające"));
        ll.append(new MathLine(formulas.sideFromVolumeEquation()));
        ll.append(new MathLine(formulas.heightFromVolumeEquation()));
        ll.append(new MathLine(formulas.heightFromAreaEquation()));
        list.add(ll);
        return list;
    }

    /**
     * Total area S = 2B + 4F from base area and face area, e.g. 2·9 + 4·15 = 78; the result goes
     * into the inherited outputValue. Skipped unless both inputs are known.
     */
    public void computeAreaFromBaseAndFaceArea() {
        if (baseArea != null && faceArea != null) {
            int info = PolyhedronProperty.Area.ordinal();
            beginCalculation(info);
            getCalculations(info).addItem(new MathLine(formulas.areaEquation()));
            calculateInputs(info, new int[]{PolyhedronProperty.BaseArea.ordinal(), PolyhedronProperty.FaceArea.ordinal()});
            getCalculations(info).addItem(new MathLine(formulas.areaEquation(baseArea, faceArea)));
            // The stored node is the symbolic sum, which formatTerm then prints as the final step.
            outputValue = CompositeExpression.sum(CompositeExpression.product(baseArea, new FractionExpression(2)), CompositeExpression.product(faceArea, new FractionExpression(4)));
            getCalculations(info).addItem(new MathLine(formulas.formatTerm(info, outputValue)));
            endCalculation(info);
        }
    }

    /**
     * The same total area from base edge and height, 2a² + 4ah; e.g. a = 3 and h = 5 give 18 + 60
     * = 78.
     */
    public void computeAreaFromSideAndHeight() {
        if (sideLength != null && height != null) {
            int info = PolyhedronProperty.Area.ordinal();
            beginCalculation(info);
            getCalculations(info).addItem(new MathLine(formulas.areaFromSideEquation()));
            calculateInputs(info, new int[]{PolyhedronProperty.SideLength.ordinal(), PolyhedronProperty.Height.ordinal()});
            getCalculations(info).addItem(new MathLine(formulas.areaFromSideEquation(sideLength, height)));
            outputValue = CompositeExpression.sum(CompositeExpression.product(CompositeExpression.power(sideLength, new Fraction(2)), new FractionExpression(2)), CompositeExpression.product(CompositeExpression.product(sideLength, height), new FractionExpression(4)));
            getCalculations(info).addItem(new MathLine(formulas.formatTerm(info, outputValue)));
            endCalculation(info);
        }
    }

    /**
     * Total area lives in the inherited outputValue; the old value is read before super.setCenter
     * runs so updateValue can report the change under the Area index.
     */
    @Override
    public void setCenter(MathNode area) {
        MathNode old = outputValue;
        super.setCenter(area);
        updateValue(PolyhedronProperty.Area.ordinal(), outputValue, old);
    }

    /**
     * Base area B = (S − 4F) / 2, built as a sum with −4·F and then halved; e.g. S = 78 and F = 15
     * give (78 − 60) / 2 = 9.
     */
    public void computeBaseAreaFromAreaAndFaceArea() {
        if (outputValue != null && faceArea != null) {
            int info = PolyhedronProperty.BaseArea.ordinal();
            beginCalculation(info);
            getCalculations(info).addItem(new MathLine(formulas.baseAreaEquation()));
            calculateInputs(info, new int[]{PolyhedronProperty.Area.ordinal(), PolyhedronProperty.FaceArea.ordinal()});
            getCalculations(info).addItem(new MathLine(formulas.baseAreaEquation(outputValue, faceArea)));
            baseArea = CompositeExpression.sum(outputValue, CompositeExpression.product(faceArea, new FractionExpression(-4)));
            baseArea = CompositeExpression.product(baseArea, new FractionExpression(1, 2));
            getCalculations(info).addItem(new MathLine(formulas.formatTerm(info, baseArea)));
            endCalculation(info);
        }
    }

    /**
     * Delegates to the square solver: after clearing it, the base edge is evaluated as the
     * square's side, and if an area results, its formula sheet, the recorded input, the value and
     * the square's steps are copied into the prism's BaseArea list. If the square yields no area,
     * no calculation is opened.
     */
    public void computeBaseAreaFromSide() {
        if (sideLength != null) {
            resetBaseSolver();
            if (baseSolver != null) {
                int resultListId = PolyhedronProperty.BaseArea.ordinal();
                baseSolver.evaluate(SquareQuantity.Side.ordinal(), sideLength);
                if (baseSolver.getCellValue(SquareQuantity.Area.ordinal()) != null) {
                    beginCalculation(resultListId);
                    // expandLists is called on the square's Area list before its formula sheet and
                    // steps are read.
                    baseSolver.expandLists(SquareQuantity.Area.ordinal());
                    appendPart(resultListId, baseSolver.getFormulaSheet(SquareQuantity.Area.ordinal()));
                    calculateInputs(resultListId, new int[]{PolyhedronProperty.SideLength.ordinal()});
                    setCell(resultListId, baseSolver.getCellValue(SquareQuantity.Area.ordinal()));
                    // The square's steps are appended after the input record and the stored value,
                    // at position 0 of the square's list.
                    appendList(resultListId, baseSolver.getCalculations(SquareQuantity.Area.ordinal()), 0);
                    endCalculation(resultListId);
                }
            }
        }
    }

    /**
     * Same pattern as computeBaseAreaFromSide, reading the square's diagonal; e.g. a = 3 gives
     * 3√2.
     */
    public void computeBaseDiagonalFromSide() {
        if (sideLength != null) {
            resetBaseSolver();
            if (baseSolver != null) {
                int resultListId = PolyhedronProperty.BaseDiagonal.ordinal();
                baseSolver.evaluate(SquareQuantity.Side.ordinal(), sideLength);
                if (baseSolver.getCellValue(SquareQuantity.Diagonal.ordinal()) != null) {
                    beginCalculation(resultListId);
                    baseSolver.expandLists(SquareQuantity.Diagonal.ordinal());
                    appendPart(resultListId, baseSolver.getFormulaSheet(SquareQuantity.Diagonal.ordinal()));
                    calculateInputs(resultListId, new int[]{PolyhedronProperty.SideLength.ordinal()});
                    setCell(resultListId, baseSolver.getCellValue(SquareQuantity.Diagonal.ordinal()));
                    appendList(resultListId, baseSolver.getCalculations(SquareQuantity.Diagonal.ordinal()), 0);
                    endCalculation(resultListId);
                }
            }
        }
    }

    /**
     * Same pattern again for the perimeter, which the square derives from its side; e.g. a = 3
     * gives 12, stored in inputValue through setCell.
     */
    public void computeBasePerimeterFromSide() {
        if (sideLength != null) {
            resetBaseSolver();
            if (baseSolver != null) {
                int resultListId = PolyhedronProperty.BasePerimeter.ordinal();
                baseSolver.evaluate(SquareQuantity.Side.ordinal(), sideLength);
                if (baseSolver.getCellValue(SquareQuantity.Perimeter.ordinal()) != null) {
                    beginCalculation(resultListId);
                    baseSolver.expandLists(SquareQuantity.Perimeter.ordinal());
                    appendPart(resultListId, baseSolver.getFormulaSheet(SquareQuantity.Perimeter.ordinal()));
                    calculateInputs(resultListId, new int[]{PolyhedronProperty.SideLength.ordinal()});
                    setCell(resultListId, baseSolver.getCellValue(SquareQuantity.Perimeter.ordinal()));
                    appendList(resultListId, baseSolver.getCalculations(SquareQuantity.Perimeter.ordinal()), 0);
                    endCalculation(resultListId);
                }
            }
        }
    }

    /**
     * Face area F = (S − 2B) / 4; e.g. S = 78 and B = 9 give 60 / 4 = 15.
     */
    public void computeFaceAreaFromAreaAndBaseArea() {
        if (outputValue != null && baseArea != null) {
            int info = PolyhedronProperty.FaceArea.ordinal();
            beginCalculation(info);
            getCalculations(info).addItem(new MathLine(formulas.faceAreaEquation()));
            calculateInputs(info, new int[]{PolyhedronProperty.Area.ordinal(), PolyhedronProperty.BaseArea.ordinal()});
            getCalculations(info).addItem(new MathLine(formulas.faceAreaEquation(outputValue, baseArea)));
            faceArea = CompositeExpression.sum(outputValue, CompositeExpression.product(baseArea, new FractionExpression(-2)));
            faceArea = CompositeExpression.product(faceArea, new FractionExpression(1, 4));
            getCalculations(info).addItem(new MathLine(formulas.formatTerm(info, faceArea)));
            endCalculation(info);
        }
    }

    /**
     * Solves S = 2a² + 4ah for h = S/(4a) − a/2; e.g. S = 78 and a = 3 give 6.5 − 1.5 = 5. Nothing
     * is done unless both the base edge and the total area are known.
     */
    public void computeHeightFromAreaAndSide() {
        if (sideLength != null && outputValue != null) {
            int info = PolyhedronProperty.Height.ordinal();
            beginCalculation(info);
            getCalculations(info).addItem(new MathLine(formulas.heightFromAreaEquation()));
            calculateInputs(info, new int[]{PolyhedronProperty.Area.ordinal(), PolyhedronProperty.SideLength.ordinal()});
            getCalculations(info).addItem(new MathLine(formulas.heightFromAreaEquation(outputValue, sideLength)));
            // The quotient is built on a clone of outputValue with a Division operator, and
            // reset() runs after its divisor term is added.
            CompositeExpression arg1 = new CompositeExpression(outputValue.clone(), CompositeExpression.Operator.Division);
            arg1.addTerm(CompositeExpression.product(sideLength, new FractionExpression(4)));
            arg1.reset();
            // The a/2 part enters as a product with −1/2, so the height is stored as a sum node.
            height = CompositeExpression.sum(arg1, CompositeExpression.product(sideLength, new FractionExpression(-1, 2)));
            getCalculations(info).addItem(new MathLine(formulas.formatTerm(info, height)));
            endCalculation(info);
        }
    }

    /**
     * Base edge from base area through the square solver; the area goes into the square's Area
     * slot and its Side is read back, e.g. B = 9 gives 3.
     */
    public void computeSideFromBaseArea() {
        if (baseArea != null) {
            resetBaseSolver();
            if (baseSolver != null) {
                int resultListId = PolyhedronProperty.SideLength.ordinal();
                baseSolver.evaluate(SquareQuantity.Area.ordinal(), baseArea);
                if (baseSolver.getCellValue(SquareQuantity.Side.ordinal()) != null) {
                    beginCalculation(resultListId);
                    baseSolver.expandLists(SquareQuantity.Side.ordinal());
                    appendPart(resultListId, baseSolver.getFormulaSheet(SquareQuantity.Side.ordinal()));
                    calculateInputs(resultListId, new int[]{PolyhedronProperty.BaseArea.ordinal()});
                    setCell(resultListId, baseSolver.getCellValue(SquareQuantity.Side.ordinal()));
                    appendList(resultListId, baseSolver.getCalculations(SquareQuantity.Side.ordinal()), 0);
                    endCalculation(resultListId);
                }
            }
        }
    }

    /**
     * Base edge from base diagonal through the square; e.g. d = 3√2 gives 3.
     */
    public void computeSideFromBaseDiagonal() {
        if (baseDiagonal != null) {
            resetBaseSolver();
            if (baseSolver != null) {
                int resultListId = PolyhedronProperty.SideLength.ordinal();
                baseSolver.evaluate(SquareQuantity.Diagonal.ordinal(), baseDiagonal);
                if (baseSolver.getCellValue(SquareQuantity.Side.ordinal()) != null) {
                    beginCalculation(resultListId);
                    baseSolver.expandLists(SquareQuantity.Side.ordinal());
                    appendPart(resultListId, baseSolver.getFormulaSheet(SquareQuantity.Side.ordinal()));
                    calculateInputs(resultListId, new int[]{PolyhedronProperty.BaseDiagonal.ordinal()});
                    setCell(resultListId, baseSolver.getCellValue(SquareQuantity.Side.ordinal()));
                    appendList(resultListId, baseSolver.getCalculations(SquareQuantity.Side.ordinal()), 0);
                    endCalculation(resultListId);
                }
            }
        }
    }

    /**
     * Empties every derived cell through setCell before the inherited reset, so only entered
     * values stay in the fields; setCell is used, so updateValue is not called for them.
     */
    @Override
    public void resetSheets() {
        for (Integer output : (ArrayList<Integer>) outputIds) {
            setCell(output, null);
        }
        super.resetSheets();
    }

    /**
     * Base edge from the base perimeter, which is held in inputValue; e.g. p = 12 gives 3.
     */
    public void computeSideFromBasePerimeter() {
        if (inputValue != null) {
            resetBaseSolver();
            if (baseSolver != null) {
                int resultListId = PolyhedronProperty.SideLength.ordinal();
                baseSolver.evaluate(SquareQuantity.Perimeter.ordinal(), inputValue);
                if (baseSolver.getCellValue(SquareQuantity.Side.ordinal()) != null) {
                    beginCalculation(resultListId);
                    baseSolver.expandLists(SquareQuantity.Side.ordinal());
                    appendPart(resultListId, baseSolver.getFormulaSheet(SquareQuantity.Side.ordinal()));
                    calculateInputs(resultListId, new int[]{PolyhedronProperty.BasePerimeter.ordinal()});
                    setCell(resultListId, baseSolver.getCellValue(SquareQuantity.Side.ordinal()));
                    appendList(resultListId, baseSolver.getCalculations(SquareQuantity.Side.ordinal()), 0);
                    endCalculation(resultListId);
                }
            }
        }
    }

    /**
     * Full localized title of the solid.
     */
    @Override
    public String getTitle() {
        return Messages.localize("Graniastosłup prawidłowy czworokątny");
    }

    /**
     * Derives one face angle from the other through the rectangle solver. When the known angle was
     * derived rather than entered, its calculation steps are first appended to the rectangle's
     * list for that angle. The rectangle's result, formula sheet and steps are then copied to the
     * prism in the same way as in the other delegating methods, and nothing is recorded if the
     * rectangle yields no value.
     */
    public void solveFromFaceDiagonalAngle(PolyhedronProperty result, PolyhedronProperty input) {
        MathNode source = getCellValue(input.ordinal());
        if (source != null) {
            resetLateralSolver();
            if (lateralSolver != null) {
                int info = result.ordinal();
                app.triangle2.ParallelogramQuantity relation = toLateralProperty(input);
                app.triangle2.ParallelogramQuantity main = toLateralProperty(result);
                // inputIds holds entered cells only, so a derived angle is not found there.
                if (!inputIds.contains(input.ordinal())) {
                    lateralSolver.beginCalculation(relation.ordinal());
                    lateralSolver.appendList(relation.ordinal(), getCalculations(input.ordinal()), 0);
                    lateralSolver.endCalculation(relation.ordinal());
                }
                lateralSolver.evaluate(relation.ordinal(), source);
                if (lateralSolver.getCellValue(main.ordinal()) != null) {
                    beginCalculation(info);
                    lateralSolver.expandLists(main.ordinal());
                    appendPart(info, lateralSolver.getFormulaSheet(main.ordinal()));
                    calculateInputs(info, new int[]{input.ordinal()});
                    setCell(info, lateralSolver.getCellValue(main.ordinal()));
                    appendList(info, lateralSolver.getCalculations(main.ordinal()), 0);
                    endCalculation(info);
                }
            }
        }
    }

    /**
     * Derives result from two face quantities through the rectangle solver. The first input is
     * evaluated with automatic recalculation off and the second with it on, so the rectangle
     * solves once both values are in. If it produced the mapped result, its sheet, both inputs,
     * the value and its steps are copied into the prism's list for result; otherwise nothing is
     * recorded.
     */
    public void solveLateralRelation(PolyhedronProperty result, PolyhedronProperty term1, PolyhedronProperty term2) {
        MathNode source1 = getCellValue(term1.ordinal());
        MathNode source2 = getCellValue(term2.ordinal());
        if (source1 != null && source2 != null) {
            resetLateralSolver();
            if (lateralSolver != null) {
                int info = result.ordinal();
                app.triangle2.ParallelogramQuantity relation1 = toLateralProperty(term1);
                app.triangle2.ParallelogramQuantity relation2 = toLateralProperty(term2);
                app.triangle2.ParallelogramQuantity main = toLateralProperty(result);
                lateralSolver.setAutoRecalc(false);
                lateralSolver.evaluate(relation1.ordinal(), source1);
                lateralSolver.setAutoRecalc(true);
                lateralSolver.evaluate(relation2.ordinal(), source2);
                if (lateralSolver.getCellValue(main.ordinal()) != null) {
                    beginCalculation(info);
                    lateralSolver.expandLists(main.ordinal());
                    appendPart(info, lateralSolver.getFormulaSheet(main.ordinal()));
                    calculateInputs(info, new int[]{term1.ordinal(), term2.ordinal()});
                    setCell(info, lateralSolver.getCellValue(main.ordinal()));
                    appendList(info, lateralSolver.getCalculations(main.ordinal()), 0);
                    endCalculation(info);
                }
            }
        }
    }

    /**
     * Reads any cell by index through its getter; base perimeter and total area come from the
     * inherited getStart and getPivot. Indices outside the handled properties give null.
     */
    @Override
    public MathNode getCellValue(int current) {
        PolyhedronProperty property = PolyhedronProperty.values()[current];
        switch (property) {
            case SpaceDiagonal:
                return getSpaceDiagonal();
            case SideLength:
                return getSideLength();
            case Height:
                return getHeight();
            case Volume:
                return getVolume();
            case FaceDiagonal:
                return getFaceDiagonal();
            case FaceArea:
                return getFaceArea();
            case BaseDiagonal:
                return getBaseDiagonal();
            case BaseArea:
                return getBaseArea();
            case BasePerimeter:
                return getStart();
            case SpaceDiagonalAndBaseAngle:
                return getSpaceDiagonalAndBaseAngle();
            case SpaceDiagonalAndHeightAngle:
                return getSpaceDiagonalAndHeightAngle();
            case FaceDiagonalAndBaseAngle:
                return getFaceDiagonalAndBaseAngle();
            case FaceDiagonalAndHeightAngle:
                return getFaceDiagonalAndHeightAngle();
            case Area:
                return getPivot();
            default:
                return null;
        }
    }

    /**
     * Gets one space-diagonal angle from the other through the triangle solver; setCurrentProperty
     * names the wanted triangle property before the single input is evaluated.
     */
    public void solveTriangleAngle(PolyhedronProperty result, PolyhedronProperty input) {
        MathNode source = getCellValue(input.ordinal());
        if (source != null) {
            resetTriangleSolver();
            if (triangleSolver != null) {
                int info = result.ordinal();
                app.triangle2.TriangleProperty relation = toTriangleProperty(input);
                app.triangle2.TriangleProperty main = toTriangleProperty(result);
                triangleSolver.setCurrentProperty(main);
                triangleSolver.evaluate(relation.ordinal(), source);
                if (triangleSolver.getCellValue(main.ordinal()) != null) {
                    beginCalculation(info);
                    triangleSolver.expandLists(main.ordinal());
                    appendPart(info, triangleSolver.getFormulaSheet(main.ordinal()));
                    calculateInputs(info, new int[]{input.ordinal()});
                    setCell(info, triangleSolver.getCellValue(main.ordinal()));
                    appendList(info, triangleSolver.getCalculations(main.ordinal()), 0);
                    endCalculation(info);
                }
            }
        }
    }

    /**
     * Derives result from two triangle quantities. The hint's theorem kind stays Pythagorean
     * unless either space-diagonal angle is the result or an input, in which case it becomes a
     * trigonometric function. Inputs are evaluated as in solveLateralRelation, recalculation off
     * and then on, and if the triangle produces no value the method returns before opening a
     * calculation.
     */
    public void solveTriangleRelation(PolyhedronProperty result, PolyhedronProperty term1, PolyhedronProperty term2) {
        MathNode source1 = getCellValue(term1.ordinal());
        MathNode source2 = getCellValue(term2.ordinal());
        if (source1 != null && source2 != null) {
            resetTriangleSolver();
            if (triangleSolver != null) {
                int info = result.ordinal();
                app.triangle2.TriangleProperty relation1 = toTriangleProperty(term1);
                app.triangle2.TriangleProperty relation2 = toTriangleProperty(term2);
                app.triangle2.TriangleProperty main = toTriangleProperty(result);
                TheoremKind kind = TheoremKind.PythagoreanTheorem;
                // An angle anywhere among result and inputs selects the trigonometric hint; both
                // angle checks set the same kind.
                if (result == PolyhedronProperty.SpaceDiagonalAndHeightAngle || term1 == PolyhedronProperty.SpaceDiagonalAndHeightAngle || term2 == PolyhedronProperty.SpaceDiagonalAndHeightAngle) {
                    kind = TheoremKind.TrigonometricFunction;
                } else if (result == PolyhedronProperty.SpaceDiagonalAndBaseAngle || term1 == PolyhedronProperty.SpaceDiagonalAndBaseAngle || term2 == PolyhedronProperty.SpaceDiagonalAndBaseAngle) {
                    kind = TheoremKind.TrigonometricFunction;
                }
                triangleSolver.setCurrentProperty(main);
                triangleSolver.setAutoRecalc(false);
                triangleSolver.evaluate(relation1.ordinal(), source1);
                triangleSolver.setAutoRecalc(true);
                triangleSolver.evaluate(relation2.ordinal(), source2);
                if (triangleSolver.getCellValue(main.ordinal()) == null) {
                    return;
                }
                beginCalculation(info);
                triangleSolver.expandLists(main.ordinal());
                appendPart(info, triangleSolver.getFormulaSheet(main.ordinal()));
                calculateInputs(info, new int[]{term1.ordinal(), term2.ordinal()});
                // The hint carries the two input indices and the result index, and is inserted as
                // the first item of the result's calculation list.
                Hint h = HintFactory.createDefaultHint(app.triangle2.ProblemType.SquarePrismRightTriangleDiagonalAndHeightAndBaseDiagonal.ordinal(), new ArrayList<>(Arrays.asList(term1.ordinal(), term2.ordinal())), new ArrayList<>(Arrays.asList(info)), kind);
                getCalculations(info).insertItem(0, new MathLine(h));
                setCell(info, triangleSolver.getCellValue(main.ordinal()));
                appendList(info, triangleSolver.getCalculations(main.ordinal()), 0);
                endCalculation(info);
            }
        }
    }
}
