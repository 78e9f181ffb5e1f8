/*
 * Solves a rectangular box from whatever set of its tracked quantities the user enters: edges,
 * face areas and diagonals, volume, surface area, space diagonal and the two space-diagonal
 * angles. Entered values pass through evaluate, which validates them in evaluateCell and stores
 * them through the public setters. recalculate then loops over tryDerive, which picks the first
 * formula whose inputs are known and runs a derive method. Each derive method either builds a
 * closed-form expression itself or hands two inputs to one of three rectangle solvers (base, face
 * A, face B) or to a right-triangle solver, then copies that solver's steps into this problem's
 * calculation list.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import app.math.units.Hint;
import app.math.units.HintFactory;
import app.math.units.TheoremKind;
import i18n.Messages;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import math.CompositeExpression;
import math.Fraction;
import math.FractionExpression;
import math.LineList;
import math.MathLine;
import math.MathNode;
import math.Range;

/**
 * Each quantity lives in its own field except the surface area, which is kept in the inherited
 * outputValue and reached through setCenter and getCenter. Any code that walks every quantity,
 * such as setCell, getCellValue or clear, therefore has to treat Area as a special case.
 */
public class CuboidProblem extends AbstractFormula {
    /**
     * These are the two angles of the space diagonal. toTriangleProperty maps them to Alpha and
     * Beta of the right-triangle solver, so deriving one angle from the other, or from sides,
     * always goes through triangleSystem.
     */
    private MathNode spaceDiagonalAndBaseAngle;
    private MathNode spaceDiagonalAndHeightAngle;
    /**
     * This is the sub-solver for the base rectangle with edges SideA and SideB. initBaseFaceSystem
     * creates it on first use and only clears it on later calls, so one instance is reused for
     * every base-face derivation.
     */
    private RectangleSolver baseFaceSystem;
    /**
     * Face A is the rectangle spanned by SideA and Height. In its solver SideA fills the
     * first-side slot and Height fills the second, as toFaceAProperty shows.
     */
    private RectangleSolver faceASystem;
    /**
     * Face B pairs SideB with Height in the same way. Height is therefore the second side in both
     * lateral-face solvers, while the first side differs.
     */
    private RectangleSolver faceBSystem;
    /**
     * This right triangle has Height and BaseDiagonal as sides A and B and SpaceDiagonal as side
     * C. It is shared by deriveAngle and deriveInTriangle, and both reset it through
     * initTriangleSystem before use.
     */
    private TriangleSolver2 triangleSystem;
    private MathNode sideA, sideB;
    private MathNode height;
    /**
     * deriveVolume writes this field directly. deriveFromVolume and deriveFromVolumeAndArea read
     * it as the dividend.
     */
    private MathNode volume;
    private MathNode spaceDiagonal;
    private MathNode faceADiagonal, faceAArea, faceBDiagonal, faceBArea;
    private MathNode baseDiagonal, baseArea;
    /**
     * This builds every formula line shown in the calculations and reference lists. The main
     * constructor creates it once from the same argument table and labels as this problem.
     */
    private TrapezoidPrism factory;

    /**
     * Starts from a fresh parameter table from TrapezoidPrism, then takes the labels through the
     * next constructor.
     */
    public CuboidProblem() {
        this(TrapezoidPrism.createParameters());
    }

    /**
     * Uses the caller's table with the default labels. The constructor at the end of the class
     * does the real setup.
     */
    public CuboidProblem(ArgumentTable cellTable) {
        this(cellTable, TrapezoidPrism.getLabels());
    }

    /**
     * Maps a cuboid quantity to its slot in the face A rectangle. Only SideA, Height,
     * FaceADiagonal and FaceAArea have a slot; anything else returns null. Every caller calls
     * ordinal() on the result, so it must pass one of those four.
     */
    private ParallelogramQuantity toFaceAProperty(CuboidProperty property) {
        switch (property) {
            case SideA:
                return ParallelogramQuantity.SideA;
            case Height:
                return ParallelogramQuantity.SideB;
            case FaceADiagonal:
                return ParallelogramQuantity.Diagonal;
            case FaceAArea:
                return ParallelogramQuantity.Area;
            default:
                return null;
        }
    }

    /**
     * The face B counterpart of the mapping above. SideB takes the first-side slot, and Height is
     * again the second side. Quantities outside face B map to null and must not be passed where
     * ordinal() follows.
     */
    private ParallelogramQuantity toFaceBProperty(CuboidProperty property) {
        switch (property) {
            case SideB:
                return ParallelogramQuantity.SideA;
            case Height:
                return ParallelogramQuantity.SideB;
            case FaceBDiagonal:
                return ParallelogramQuantity.Diagonal;
            case FaceBArea:
                return ParallelogramQuantity.Area;
            default:
                return null;
        }
    }

    /**
     * Maps quantities of the triangle formed by Height, BaseDiagonal and SpaceDiagonal to sides A,
     * B and C, and the two space-diagonal angles to Alpha and Beta. Edges and areas give null, so
     * only these five may be passed.
     */
    private TriangleProperty toTriangleProperty(CuboidProperty property) {
        switch (property) {
            case SpaceDiagonal:
                return TriangleProperty.SideC;
            case Height:
                return TriangleProperty.SideA;
            case BaseDiagonal:
                return TriangleProperty.SideB;
            case SpaceDiagonalAndBaseAngle:
                return TriangleProperty.Alpha;
            case SpaceDiagonalAndHeightAngle:
                return TriangleProperty.Beta;
            default:
                return null;
        }
    }

    /**
     * The title key goes through the translation table. getTitle returns the same text, so the
     * title does not depend on any entered value.
     */
    public static String defaultTitle() {
        return Messages.translate("Prostopadłościan");
    }

    /**
     * On first use this builds the base rectangle's table, copying this cuboid's arguments for
     * SideA, SideB, BaseArea and BaseDiagonal into the matching rectangle slots. On every later
     * call it only clears the existing solver. That drops values left by an earlier derivation
     * before new inputs are evaluated into it.
     */
    private void initBaseFaceSystem() {
        if (baseFaceSystem == null) {
            ArgumentTable state = RectangleTask.buildTable();
            state.copyToIndex(ParallelogramQuantity.SideA.ordinal(), this.cellTable.getArgument(CuboidProperty.SideA.ordinal()));
            state.copyToIndex(ParallelogramQuantity.SideB.ordinal(), this.cellTable.getArgument(CuboidProperty.SideB.ordinal()));
            state.copyToIndex(ParallelogramQuantity.Area.ordinal(), this.cellTable.getArgument(CuboidProperty.BaseArea.ordinal()));
            state.copyToIndex(ParallelogramQuantity.Diagonal.ordinal(), this.cellTable.getArgument(CuboidProperty.BaseDiagonal.ordinal()));
            baseFaceSystem = new RectangleSolver(state);
        } else
            baseFaceSystem.clear();
    }

    /**
     * Same pattern as the base face, but it fills the face A rectangle from SideA, Height,
     * FaceAArea and FaceADiagonal.
     */
    private void initFaceASystem() {
        if (faceASystem == null) {
            ArgumentTable state = RectangleTask.buildTable();
            state.copyToIndex(ParallelogramQuantity.SideA.ordinal(), this.cellTable.getArgument(CuboidProperty.SideA.ordinal()));
            // Height goes into the rectangle's second-side slot, matching toFaceAProperty. Without
            // that match, values evaluated later would land in a slot that does not line up with
            // these arguments.
            state.copyToIndex(ParallelogramQuantity.SideB.ordinal(), this.cellTable.getArgument(CuboidProperty.Height.ordinal()));
            state.copyToIndex(ParallelogramQuantity.Area.ordinal(), this.cellTable.getArgument(CuboidProperty.FaceAArea.ordinal()));
            state.copyToIndex(ParallelogramQuantity.Diagonal.ordinal(), this.cellTable.getArgument(CuboidProperty.FaceADiagonal.ordinal()));
            faceASystem = new RectangleSolver(state);
        } else
            faceASystem.clear();
    }

    /**
     * Builds or clears the face B solver. SideB takes the first side and Height the second,
     * mirroring initFaceASystem.
     */
    private void initFaceBSystem() {
        if (faceBSystem == null) {
            ArgumentTable state = RectangleTask.buildTable();
            state.copyToIndex(ParallelogramQuantity.SideA.ordinal(), this.cellTable.getArgument(CuboidProperty.SideB.ordinal()));
            state.copyToIndex(ParallelogramQuantity.SideB.ordinal(), this.cellTable.getArgument(CuboidProperty.Height.ordinal()));
            state.copyToIndex(ParallelogramQuantity.Area.ordinal(), this.cellTable.getArgument(CuboidProperty.FaceBArea.ordinal()));
            state.copyToIndex(ParallelogramQuantity.Diagonal.ordinal(), this.cellTable.getArgument(CuboidProperty.FaceBDiagonal.ordinal()));
            faceBSystem = new RectangleSolver(state);
        } else
            faceBSystem.clear();
    }

    /**
     * Builds the right-triangle solver on first use and clears it afterwards. The cuboid's Height,
     * BaseDiagonal, SpaceDiagonal and both angles fill the slots that toTriangleProperty names.
     */
    private void initTriangleSystem() {
        if (triangleSystem == null) {
            // The table is built with Gamma passed as the property, and Gamma receives no cuboid
            // argument below. Only sides A, B, C and angles Alpha and Beta are linked to this
            // problem.
            ArgumentTable state = TriangleFormulas2.buildDefinition(TriangleProperty.Gamma, true);
            state.copyToIndex(TriangleProperty.SideA.ordinal(), this.cellTable.getArgument(CuboidProperty.Height.ordinal()));
            state.copyToIndex(TriangleProperty.SideB.ordinal(), this.cellTable.getArgument(CuboidProperty.BaseDiagonal.ordinal()));
            state.copyToIndex(TriangleProperty.SideC.ordinal(), this.cellTable.getArgument(CuboidProperty.SpaceDiagonal.ordinal()));
            state.copyToIndex(TriangleProperty.Alpha.ordinal(), this.cellTable.getArgument(CuboidProperty.SpaceDiagonalAndBaseAngle.ordinal()));
            state.copyToIndex(TriangleProperty.Beta.ordinal(), this.cellTable.getArgument(CuboidProperty.SpaceDiagonalAndHeightAngle.ordinal()));

            // The shape linkage and construction type are set only when the solver is first
            // created. Later calls go to the else branch and only call clear() on the same object.
            triangleSystem = new TriangleSolver2(ShapeType.RightTriangle, state);
            triangleSystem.setLinkage(getShapeType());
            triangleSystem.setConstruction(ProblemType.CuboidRightTriangleDiagonalAndHeightAndBaseDiagonal);
        } else {
            triangleSystem.clear();
        }
    }

    /**
     * Returns false at once if current is already known. Otherwise it tests, in the order written,
     * sets of known quantities that determine current, calls the derive method for the first set
     * that matches, and returns true. That order decides which formula is shown when several would
     * work. A true result means a rule matched; the derive method itself may still return without
     * storing a value if a value it reads is null or a sub-solver yields nothing.
     */
    private boolean tryDerive(CuboidProperty current, ArrayList filled) {
        // filled holds boxed ordinals. The int from ordinal() is autoboxed, and contains()
        // compares by equals, so the check works even though filled may hold duplicates.
        if (filled.contains(current.ordinal()))
            return false;

        switch (current) {
            // The product of three edges is tried first, then each face area times the edge
            // perpendicular to it. For a=4, b=3, h=2 the first branch gives 24, and BaseArea 12 ×
            // Height 2 would give the same result.
            case Volume:
                // из 3 сторон
                if (filled.contains(CuboidProperty.SideA.ordinal()) && filled.contains(CuboidProperty.SideB.ordinal()) && filled.contains(CuboidProperty.Height.ordinal())) {
                    deriveVolume(CuboidProperty.SideA);
                    return true;
                }
                // из грани
                if (filled.contains(CuboidProperty.BaseArea.ordinal()) && filled.contains(CuboidProperty.Height.ordinal())) {
                    deriveVolume(CuboidProperty.BaseArea);
                    return true;
                }

                // Face A contains SideA and Height, so SideB is its missing edge: with FaceAArea 8
                // and SideB 3, the volume is 24.
                if (filled.contains(CuboidProperty.FaceAArea.ordinal()) && filled.contains(CuboidProperty.SideB.ordinal())) {
                    deriveVolume(CuboidProperty.FaceAArea);
                    return true;
                }

                // Face B lacks SideA, so FaceBArea 6 × SideA 4 gives 24.
                if (filled.contains(CuboidProperty.FaceBArea.ordinal()) && filled.contains(CuboidProperty.SideA.ordinal())) {
                    deriveVolume(CuboidProperty.FaceBArea);
                    return true;
                }
                break;
            // Any two of SideA, SideB and BaseArea fix the base rectangle and are tried first.
            // After that, BaseDiagonal is solved as a leg of the diagonal triangle from Height or
            // SpaceDiagonal plus one more side or angle.
            case BaseDiagonal:
                if (filled.contains(CuboidProperty.SideB.ordinal()) && filled.contains(CuboidProperty.SideA.ordinal())) {
                    deriveInBaseFace(CuboidProperty.BaseDiagonal, CuboidProperty.SideB, CuboidProperty.SideA);
                    return true;
                }
                if (filled.contains(CuboidProperty.SideB.ordinal()) && filled.contains(CuboidProperty.BaseArea.ordinal())) {
                    deriveInBaseFace(CuboidProperty.BaseDiagonal, CuboidProperty.SideB, CuboidProperty.BaseArea);
                    return true;
                }
                if (filled.contains(CuboidProperty.BaseArea.ordinal()) && filled.contains(CuboidProperty.SideA.ordinal())) {
                    deriveInBaseFace(CuboidProperty.BaseDiagonal, CuboidProperty.BaseArea, CuboidProperty.SideA);
                    return true;
                }

                // Here BaseDiagonal is the leg opposite the hypotenuse SpaceDiagonal. With Height
                // 2 and SpaceDiagonal √29 the triangle gives √(29−4) = 5.
                if (filled.contains(CuboidProperty.Height.ordinal()) && filled.contains(CuboidProperty.SpaceDiagonal.ordinal())) {
                    deriveInTriangle(CuboidProperty.BaseDiagonal, CuboidProperty.SpaceDiagonal, CuboidProperty.Height);
                    return true;
                }

                // A known angle plus one side is enough for a right triangle, so each angle is
                // tried with Height and then with SpaceDiagonal.
                if (filled.contains(CuboidProperty.Height.ordinal()) && filled.contains(CuboidProperty.SpaceDiagonalAndBaseAngle.ordinal())) {
                    deriveInTriangle(CuboidProperty.BaseDiagonal, CuboidProperty.SpaceDiagonalAndBaseAngle, CuboidProperty.Height);
                    return true;
                }

                if (filled.contains(CuboidProperty.Height.ordinal()) && filled.contains(CuboidProperty.SpaceDiagonalAndHeightAngle.ordinal())) {
                    deriveInTriangle(CuboidProperty.BaseDiagonal, CuboidProperty.SpaceDiagonalAndHeightAngle, CuboidProperty.Height);
                    return true;
                }

                if (filled.contains(CuboidProperty.SpaceDiagonal.ordinal()) && filled.contains(CuboidProperty.SpaceDiagonalAndBaseAngle.ordinal())) {
                    deriveInTriangle(CuboidProperty.BaseDiagonal, CuboidProperty.SpaceDiagonalAndBaseAngle, CuboidProperty.SpaceDiagonal);
                    return true;
                }

                if (filled.contains(CuboidProperty.SpaceDiagonal.ordinal()) && filled.contains(CuboidProperty.SpaceDiagonalAndHeightAngle.ordinal())) {
                    deriveInTriangle(CuboidProperty.BaseDiagonal, CuboidProperty.SpaceDiagonalAndHeightAngle, CuboidProperty.SpaceDiagonal);
                    return true;
                }
                break;
            // Volume ÷ Height is preferred. The base rectangle comes next, and subtracting the
            // lateral faces from the surface area comes last.
            case BaseArea:
                // deriveFromVolumeAndArea pairs BaseArea with Height: 24 ÷ 2 = 12.
                if (filled.contains(CuboidProperty.Volume.ordinal()) && filled.contains(CuboidProperty.Height.ordinal())) {
                    deriveFromVolumeAndArea(CuboidProperty.BaseArea);
                    return true;
                }

                if (filled.contains(CuboidProperty.SideB.ordinal()) && filled.contains(CuboidProperty.SideA.ordinal())) {
                    deriveInBaseFace(CuboidProperty.BaseArea, CuboidProperty.SideB, CuboidProperty.SideA);
                    return true;
                }
                if (filled.contains(CuboidProperty.SideB.ordinal()) && filled.contains(CuboidProperty.BaseDiagonal.ordinal())) {
                    deriveInBaseFace(CuboidProperty.BaseArea, CuboidProperty.SideB, CuboidProperty.BaseDiagonal);
                    return true;
                }
                if (filled.contains(CuboidProperty.BaseDiagonal.ordinal()) && filled.contains(CuboidProperty.SideA.ordinal())) {
                    deriveInBaseFace(CuboidProperty.BaseArea, CuboidProperty.BaseDiagonal, CuboidProperty.SideA);
                    return true;
                }

                // All three of Area, FaceAArea and FaceBArea are needed: (52 − 2·8 − 2·6) ÷ 2 = 12
                // through deriveBaseArea.
                if (filled.contains(CuboidProperty.Area.ordinal()) && filled.contains(CuboidProperty.FaceAArea.ordinal()) && filled.contains(CuboidProperty.FaceBArea.ordinal())) {
                    deriveBaseArea(CuboidProperty.BaseArea);
                    return true;
                }
                break;
            // With all three edges known, the space diagonal comes from √(a² + b² + h²), for
            // example √(16 + 9 + 4) = √29. Otherwise it is the hypotenuse of the diagonal
            // triangle.
            case SpaceDiagonal:
                if (filled.contains(CuboidProperty.SideA.ordinal()) && filled.contains(CuboidProperty.SideB.ordinal()) && filled.contains(CuboidProperty.Height.ordinal())) {
                    deriveSpaceDiagonal();
                    return true;
                }
                if (filled.contains(CuboidProperty.BaseDiagonal.ordinal()) && filled.contains(CuboidProperty.Height.ordinal())) {
                    deriveInTriangle(CuboidProperty.SpaceDiagonal, CuboidProperty.Height, CuboidProperty.BaseDiagonal);
                    return true;
                }
                if (filled.contains(CuboidProperty.Height.ordinal()) && filled.contains(CuboidProperty.SpaceDiagonalAndBaseAngle.ordinal())) {
                    deriveInTriangle(CuboidProperty.SpaceDiagonal, CuboidProperty.SpaceDiagonalAndBaseAngle, CuboidProperty.Height);
                    return true;
                }
                if (filled.contains(CuboidProperty.Height.ordinal()) && filled.contains(CuboidProperty.SpaceDiagonalAndHeightAngle.ordinal())) {
                    deriveInTriangle(CuboidProperty.SpaceDiagonal, CuboidProperty.SpaceDiagonalAndHeightAngle, CuboidProperty.Height);
                    return true;
                }
                if (filled.contains(CuboidProperty.BaseDiagonal.ordinal()) && filled.contains(CuboidProperty.SpaceDiagonalAndBaseAngle.ordinal())) {
                    deriveInTriangle(CuboidProperty.SpaceDiagonal, CuboidProperty.SpaceDiagonalAndBaseAngle, CuboidProperty.BaseDiagonal);
                    return true;
                }
                if (filled.contains(CuboidProperty.BaseDiagonal.ordinal()) && filled.contains(CuboidProperty.SpaceDiagonalAndHeightAngle.ordinal())) {
                    deriveInTriangle(CuboidProperty.SpaceDiagonal, CuboidProperty.SpaceDiagonalAndHeightAngle, CuboidProperty.BaseDiagonal);
                    return true;
                }
                break;
            // Height lies on both lateral faces, so both face rectangles are tried first. Then
            // come the volume and surface-area formulas with both base edges, the space diagonal
            // with both base edges, and finally the triangle rules.
            case Height:
                if (filled.contains(CuboidProperty.SideA.ordinal()) && filled.contains(CuboidProperty.FaceAArea.ordinal())) {
                    deriveInFaceA(CuboidProperty.Height, CuboidProperty.SideA, CuboidProperty.FaceAArea);
                    return true;
                }
                if (filled.contains(CuboidProperty.SideA.ordinal()) && filled.contains(CuboidProperty.FaceADiagonal.ordinal())) {
                    deriveInFaceA(CuboidProperty.Height, CuboidProperty.SideA, CuboidProperty.FaceADiagonal);
                    return true;
                }
                if (filled.contains(CuboidProperty.SideB.ordinal()) && filled.contains(CuboidProperty.FaceBArea.ordinal())) {
                    deriveInFaceB(CuboidProperty.Height, CuboidProperty.SideB, CuboidProperty.FaceBArea);
                    return true;
                }
                if (filled.contains(CuboidProperty.SideB.ordinal()) && filled.contains(CuboidProperty.FaceBDiagonal.ordinal())) {
                    deriveInFaceB(CuboidProperty.Height, CuboidProperty.SideB, CuboidProperty.FaceBDiagonal);
                    return true;
                }

                // With both base edges known: 24 ÷ (4·3) = 2.
                if (filled.contains(CuboidProperty.Volume.ordinal()) && filled.contains(CuboidProperty.SideA.ordinal()) && filled.contains(CuboidProperty.SideB.ordinal())) {
                    deriveFromVolume(CuboidProperty.Height);
                    return true;
                }
                if (filled.contains(CuboidProperty.Volume.ordinal()) && filled.contains(CuboidProperty.BaseArea.ordinal())) {
                    deriveFromVolumeAndArea(CuboidProperty.Height);
                    return true;
                }
                // Solving the surface-area formula for the missing edge: (52 − 2·4·3) ÷ (2·(4 +
                // 3)) = 28 ÷ 14 = 2.
                if (filled.contains(CuboidProperty.Area.ordinal()) && filled.contains(CuboidProperty.SideA.ordinal()) && filled.contains(CuboidProperty.SideB.ordinal())) {
                    deriveSideFromArea(CuboidProperty.Height);
                    return true;
                }
                // Needs the other two edges and the space diagonal: √(29 − 16 − 9) = 2.
                if (filled.contains(CuboidProperty.SideA.ordinal()) && filled.contains(CuboidProperty.SpaceDiagonal.ordinal()) && filled.contains(CuboidProperty.SideB.ordinal())) {
                    deriveFromSpaceDiagonal(CuboidProperty.Height);
                    return true;
                }

                // Within the triangle, Height is the other leg: √(29 − 25) = 2 when BaseDiagonal
                // is 5.
                if (filled.contains(CuboidProperty.BaseDiagonal.ordinal()) && filled.contains(CuboidProperty.SpaceDiagonal.ordinal())) {
                    deriveInTriangle(CuboidProperty.Height, CuboidProperty.SpaceDiagonal, CuboidProperty.BaseDiagonal);
                    return true;
                }
                if (filled.contains(CuboidProperty.SpaceDiagonal.ordinal()) && filled.contains(CuboidProperty.SpaceDiagonalAndBaseAngle.ordinal())) {
                    deriveInTriangle(CuboidProperty.Height, CuboidProperty.SpaceDiagonalAndBaseAngle, CuboidProperty.SpaceDiagonal);
                    return true;
                }
                if (filled.contains(CuboidProperty.SpaceDiagonal.ordinal()) && filled.contains(CuboidProperty.SpaceDiagonalAndHeightAngle.ordinal())) {
                    deriveInTriangle(CuboidProperty.Height, CuboidProperty.SpaceDiagonalAndHeightAngle, CuboidProperty.SpaceDiagonal);
                    return true;
                }
                if (filled.contains(CuboidProperty.BaseDiagonal.ordinal()) && filled.contains(CuboidProperty.SpaceDiagonalAndBaseAngle.ordinal())) {
                    deriveInTriangle(CuboidProperty.Height, CuboidProperty.SpaceDiagonalAndBaseAngle, CuboidProperty.BaseDiagonal);
                    return true;
                }
                if (filled.contains(CuboidProperty.BaseDiagonal.ordinal()) && filled.contains(CuboidProperty.SpaceDiagonalAndHeightAngle.ordinal())) {
                    deriveInTriangle(CuboidProperty.Height, CuboidProperty.SpaceDiagonalAndHeightAngle, CuboidProperty.BaseDiagonal);
                    return true;
                }
                break;
            // SideA appears on face A and on the base, so those rectangles are tried before the
            // volume, surface-area and space-diagonal formulas.
            case SideA:
                if (filled.contains(CuboidProperty.Height.ordinal()) && filled.contains(CuboidProperty.FaceAArea.ordinal())) {
                    deriveInFaceA(CuboidProperty.SideA, CuboidProperty.Height, CuboidProperty.FaceAArea);
                    return true;
                }

                if (filled.contains(CuboidProperty.Height.ordinal()) && filled.contains(CuboidProperty.FaceADiagonal.ordinal())) {
                    deriveInFaceA(CuboidProperty.SideA, CuboidProperty.Height, CuboidProperty.FaceADiagonal);
                    return true;
                }

                if (filled.contains(CuboidProperty.SideB.ordinal()) && filled.contains(CuboidProperty.BaseArea.ordinal())) {
                    deriveInBaseFace(CuboidProperty.SideA, CuboidProperty.SideB, CuboidProperty.BaseArea);
                    return true;
                }

                if (filled.contains(CuboidProperty.SideB.ordinal()) && filled.contains(CuboidProperty.BaseDiagonal.ordinal())) {
                    deriveInBaseFace(CuboidProperty.SideA, CuboidProperty.SideB, CuboidProperty.BaseDiagonal);
                    return true;
                }

                if (filled.contains(CuboidProperty.Volume.ordinal()) && filled.contains(CuboidProperty.SideB.ordinal()) && filled.contains(CuboidProperty.Height.ordinal())) {
                    deriveFromVolume(CuboidProperty.SideA);
                    return true;
                }
                // Volume is paired with FaceBArea because face B is the one face without SideA: 24
                // ÷ 6 = 4.
                if (filled.contains(CuboidProperty.Volume.ordinal()) && filled.contains(CuboidProperty.FaceBArea.ordinal())) {
                    deriveFromVolumeAndArea(CuboidProperty.SideA);
                    return true;
                }
                if (filled.contains(CuboidProperty.Area.ordinal()) && filled.contains(CuboidProperty.SideB.ordinal()) && filled.contains(CuboidProperty.Height.ordinal())) {
                    deriveSideFromArea(CuboidProperty.SideA);
                    return true;
                }
                if (filled.contains(CuboidProperty.SideB.ordinal()) && filled.contains(CuboidProperty.SpaceDiagonal.ordinal()) && filled.contains(CuboidProperty.Height.ordinal())) {
                    deriveFromSpaceDiagonal(CuboidProperty.SideA);
                    return true;
                }
                break;
            // Mirrors SideA, using face B instead of face A for the rectangle rules.
            case SideB:
                if (filled.contains(CuboidProperty.Height.ordinal()) && filled.contains(CuboidProperty.FaceBArea.ordinal())) {
                    deriveInFaceB(CuboidProperty.SideB, CuboidProperty.Height, CuboidProperty.FaceBArea);
                    return true;
                }

                if (filled.contains(CuboidProperty.Height.ordinal()) && filled.contains(CuboidProperty.FaceBDiagonal.ordinal())) {
                    deriveInFaceB(CuboidProperty.SideB, CuboidProperty.Height, CuboidProperty.FaceBDiagonal);
                    return true;
                }

                if (filled.contains(CuboidProperty.SideA.ordinal()) && filled.contains(CuboidProperty.BaseArea.ordinal())) {
                    deriveInBaseFace(CuboidProperty.SideB, CuboidProperty.SideA, CuboidProperty.BaseArea);
                    return true;
                }

                if (filled.contains(CuboidProperty.SideA.ordinal()) && filled.contains(CuboidProperty.BaseDiagonal.ordinal())) {
                    deriveInBaseFace(CuboidProperty.SideB, CuboidProperty.SideA, CuboidProperty.BaseDiagonal);
                    return true;
                }

                if (filled.contains(CuboidProperty.Volume.ordinal()) && filled.contains(CuboidProperty.SideA.ordinal()) && filled.contains(CuboidProperty.Height.ordinal())) {
                    deriveFromVolume(CuboidProperty.SideB);
                    return true;
                }
                // FaceAArea is the face without SideB: 24 ÷ 8 = 3.
                if (filled.contains(CuboidProperty.Volume.ordinal()) && filled.contains(CuboidProperty.FaceAArea.ordinal())) {
                    deriveFromVolumeAndArea(CuboidProperty.SideB);
                    return true;
                }
                if (filled.contains(CuboidProperty.Area.ordinal()) && filled.contains(CuboidProperty.SideA.ordinal()) && filled.contains(CuboidProperty.Height.ordinal())) {
                    deriveSideFromArea(CuboidProperty.SideB);
                    return true;
                }
                if (filled.contains(CuboidProperty.SideA.ordinal()) && filled.contains(CuboidProperty.SpaceDiagonal.ordinal()) && filled.contains(CuboidProperty.Height.ordinal())) {
                    deriveFromSpaceDiagonal(CuboidProperty.SideB);
                    return true;
                }
                break;
            // Both routes give 52 for a=4, b=3, h=2: 2·12 + 2·6 + 2·8 from the edges, and 2·(12 +
            // 8 + 6) from the faces.
            case Area:
                if (filled.contains(CuboidProperty.SideA.ordinal()) && filled.contains(CuboidProperty.SideB.ordinal()) && filled.contains(CuboidProperty.Height.ordinal())) {
                    deriveAreaFromSides();
                    return true;
                }
                if (filled.contains(CuboidProperty.FaceAArea.ordinal()) && filled.contains(CuboidProperty.BaseArea.ordinal()) && filled.contains(CuboidProperty.FaceBArea.ordinal())) {
                    deriveAreaFromFaces();
                    return true;
                }
                break;
            // Only face A pairs apply, since no other rule here involves this diagonal. For
            // example, with a=4 and h=2 the face A rectangle solver receives 4 and 2 and returns
            // √(16 + 4) = √20.
            case FaceADiagonal:
                if (filled.contains(CuboidProperty.SideA.ordinal()) && filled.contains(CuboidProperty.Height.ordinal())) {
                    deriveInFaceA(CuboidProperty.FaceADiagonal, CuboidProperty.SideA, CuboidProperty.Height);
                    return true;
                }

                if (filled.contains(CuboidProperty.SideA.ordinal()) && filled.contains(CuboidProperty.FaceAArea.ordinal())) {
                    deriveInFaceA(CuboidProperty.FaceADiagonal, CuboidProperty.SideA, CuboidProperty.FaceAArea);
                    return true;
                }

                if (filled.contains(CuboidProperty.FaceAArea.ordinal()) && filled.contains(CuboidProperty.Height.ordinal())) {
                    deriveInFaceA(CuboidProperty.FaceADiagonal, CuboidProperty.FaceAArea, CuboidProperty.Height);
                    return true;
                }
                break;
            // Volume ÷ SideB is tried first (24 ÷ 3 = 8), then the face A rectangle, then
            // subtraction from the surface area.
            case FaceAArea:
                if (filled.contains(CuboidProperty.Volume.ordinal()) && filled.contains(CuboidProperty.SideB.ordinal())) {
                    deriveFromVolumeAndArea(CuboidProperty.FaceAArea);
                    return true;
                }
                if (filled.contains(CuboidProperty.SideA.ordinal()) && filled.contains(CuboidProperty.Height.ordinal())) {
                    deriveInFaceA(CuboidProperty.FaceAArea, CuboidProperty.SideA, CuboidProperty.Height);
                    return true;
                }

                if (filled.contains(CuboidProperty.SideA.ordinal()) && filled.contains(CuboidProperty.FaceADiagonal.ordinal())) {
                    deriveInFaceA(CuboidProperty.FaceAArea, CuboidProperty.SideA, CuboidProperty.FaceADiagonal);
                    return true;
                }

                if (filled.contains(CuboidProperty.FaceADiagonal.ordinal()) && filled.contains(CuboidProperty.Height.ordinal())) {
                    deriveInFaceA(CuboidProperty.FaceAArea, CuboidProperty.FaceADiagonal, CuboidProperty.Height);
                    return true;
                }
                // Passes FaceAArea as the output. deriveBaseArea then subtracts BaseArea and
                // FaceBArea.
                if (filled.contains(CuboidProperty.Area.ordinal()) && filled.contains(CuboidProperty.BaseArea.ordinal()) && filled.contains(CuboidProperty.FaceBArea.ordinal())) {
                    deriveBaseArea(CuboidProperty.FaceAArea);
                    return true;
                }
                break;
            // Only face B pairs apply. For example, b=3 and h=2 give √(9 + 4) = √13.
            case FaceBDiagonal:
                if (filled.contains(CuboidProperty.SideB.ordinal()) && filled.contains(CuboidProperty.Height.ordinal())) {
                    deriveInFaceB(CuboidProperty.FaceBDiagonal, CuboidProperty.SideB, CuboidProperty.Height);
                    return true;
                }

                if (filled.contains(CuboidProperty.SideB.ordinal()) && filled.contains(CuboidProperty.FaceBArea.ordinal())) {
                    deriveInFaceB(CuboidProperty.FaceBDiagonal, CuboidProperty.SideB, CuboidProperty.FaceBArea);
                    return true;
                }

                if (filled.contains(CuboidProperty.FaceBArea.ordinal()) && filled.contains(CuboidProperty.Height.ordinal())) {
                    deriveInFaceB(CuboidProperty.FaceBDiagonal, CuboidProperty.FaceBArea, CuboidProperty.Height);
                    return true;
                }
                break;
            // FaceBArea = Volume ÷ SideA: 24 ÷ 4 = 6. After that the face B rectangle and the
            // surface-area subtraction are tried.
            case FaceBArea:
                if (filled.contains(CuboidProperty.Volume.ordinal()) && filled.contains(CuboidProperty.SideA.ordinal())) {
                    deriveFromVolumeAndArea(CuboidProperty.FaceBArea);
                    return true;
                }
                if (filled.contains(CuboidProperty.SideB.ordinal()) && filled.contains(CuboidProperty.Height.ordinal())) {
                    deriveInFaceB(CuboidProperty.FaceBArea, CuboidProperty.SideB, CuboidProperty.Height);
                    return true;
                }

                if (filled.contains(CuboidProperty.SideB.ordinal()) && filled.contains(CuboidProperty.FaceBDiagonal.ordinal())) {
                    deriveInFaceB(CuboidProperty.FaceBArea, CuboidProperty.SideB, CuboidProperty.FaceBDiagonal);
                    return true;
                }

                if (filled.contains(CuboidProperty.FaceBDiagonal.ordinal()) && filled.contains(CuboidProperty.Height.ordinal())) {
                    deriveInFaceB(CuboidProperty.FaceBArea, CuboidProperty.FaceBDiagonal, CuboidProperty.Height);
                    return true;
                }
                if (filled.contains(CuboidProperty.Area.ordinal()) && filled.contains(CuboidProperty.FaceAArea.ordinal()) && filled.contains(CuboidProperty.BaseArea.ordinal())) {
                    deriveBaseArea(CuboidProperty.FaceBArea);
                    return true;
                }
                break;
            // The other angle alone is enough: deriveAngle hands just that one value to the
            // triangle solver. Otherwise any two of Height, BaseDiagonal and SpaceDiagonal fix the
            // triangle.
            case SpaceDiagonalAndBaseAngle:
                if (filled.contains(CuboidProperty.SpaceDiagonalAndHeightAngle.ordinal())) {
                    deriveAngle(CuboidProperty.SpaceDiagonalAndBaseAngle, CuboidProperty.SpaceDiagonalAndHeightAngle);
                    return true;
                }
                if (filled.contains(CuboidProperty.Height.ordinal()) && filled.contains(CuboidProperty.SpaceDiagonal.ordinal())) {
                    deriveInTriangle(CuboidProperty.SpaceDiagonalAndBaseAngle, CuboidProperty.SpaceDiagonal, CuboidProperty.Height);
                    return true;
                }
                if (filled.contains(CuboidProperty.BaseDiagonal.ordinal()) && filled.contains(CuboidProperty.Height.ordinal())) {
                    deriveInTriangle(CuboidProperty.SpaceDiagonalAndBaseAngle, CuboidProperty.Height, CuboidProperty.BaseDiagonal);
                    return true;
                }
                if (filled.contains(CuboidProperty.BaseDiagonal.ordinal()) && filled.contains(CuboidProperty.SpaceDiagonal.ordinal())) {
                    deriveInTriangle(CuboidProperty.SpaceDiagonalAndBaseAngle, CuboidProperty.SpaceDiagonal, CuboidProperty.BaseDiagonal);
                    return true;
                }
                break;
            case SpaceDiagonalAndHeightAngle:
                if (filled.contains(CuboidProperty.SpaceDiagonalAndBaseAngle.ordinal())) {
                    deriveAngle(CuboidProperty.SpaceDiagonalAndHeightAngle, CuboidProperty.SpaceDiagonalAndBaseAngle);
                    return true;
                }
                if (filled.contains(CuboidProperty.Height.ordinal()) && filled.contains(CuboidProperty.SpaceDiagonal.ordinal())) {
                    deriveInTriangle(CuboidProperty.SpaceDiagonalAndHeightAngle, CuboidProperty.SpaceDiagonal, CuboidProperty.Height);
                    return true;
                }
                if (filled.contains(CuboidProperty.BaseDiagonal.ordinal()) && filled.contains(CuboidProperty.Height.ordinal())) {
                    deriveInTriangle(CuboidProperty.SpaceDiagonalAndHeightAngle, CuboidProperty.Height, CuboidProperty.BaseDiagonal);
                    return true;
                }
                if (filled.contains(CuboidProperty.BaseDiagonal.ordinal()) && filled.contains(CuboidProperty.SpaceDiagonal.ordinal())) {
                    deriveInTriangle(CuboidProperty.SpaceDiagonalAndHeightAngle, CuboidProperty.SpaceDiagonal, CuboidProperty.BaseDiagonal);
                    return true;
                }
                break;

        }

        // Reached when no listed set of inputs is complete, or when current has no case here.
        return false;
    }

    /**
     * Maps base-face quantities to rectangle slots: SideA and SideB as the sides, BaseDiagonal and
     * BaseArea as diagonal and area. Height, volume and the lateral quantities give null.
     */
    private ParallelogramQuantity toBaseProperty(CuboidProperty property) {
        switch (property) {
            case SideA:
                return ParallelogramQuantity.SideA;
            case SideB:
                return ParallelogramQuantity.SideB;
            case BaseDiagonal:
                return ParallelogramQuantity.Diagonal;
            case BaseArea:
                return ParallelogramQuantity.Area;
            default:
                return null;
        }
    }

    /**
     * Entry point for a user value.
     */
    @Override
    public Diagnostics evaluate(int index, MathNode value) {
        // index must be a valid CuboidProperty ordinal, or values()[index] throws. Everything
        // below relies on that mapping.
        CuboidProperty property = CuboidProperty.values()[index];
        refreshCell(index);
        // processCell runs the validation. If it reports errors the method returns them at once,
        // and the value is never stored.
        Diagnostics diagnostics = processCell(index, value);
        if (diagnostics.hasErrors())
            return diagnostics;

        // Each case calls the public setter, which hands old and new values to updateValue. That
        // is the difference from setCell, which stores silently.
        switch (property) {
            case BaseArea:
                setBaseArea(value);
                break;
            case SpaceDiagonalAndBaseAngle:
                setSpaceDiagonalAndBaseAngle(value);
                break;
            case SpaceDiagonalAndHeightAngle:
                setSpaceDiagonalAndHeightAngle(value);
                break;
            case BaseDiagonal:
                setBaseDiagonal(value);
                break;
            case FaceADiagonal:
                setFaceADiagonal(value);
                break;
            case FaceAArea:
                setFaceAArea(value);
                break;
            case FaceBArea:
                setFaceBArea(value);
                break;
            case FaceBDiagonal:
                setFaceBDiagonal(value);
                break;
            case Height:
                setHeight(value);
                break;
            // The surface area goes to the inherited setCenter, since it has no dedicated field
            // here.
            case Area:
                setCenter(value);
                break;
            case SideA:
                setSideA(value);
                break;
            case SideB:
                setSideB(value);
                break;
            case SpaceDiagonal:
                setSpaceDiagonal(value);
                break;
            case Volume:
                setVolume(value);
                break;
            default:
                break;
        }

        // After a value is stored, the result is null, not the diagnostics object. A caller
        // therefore sees either an errors-bearing result or null.
        return null;
    }

    /**
     * Stores a value by index without calling updateValue. Derive methods and resetSheets use it
     * to write results without the notification that the public setters make.
     */
    @Override
    public void setCell(int index, MathNode value) {
        CuboidProperty property = CuboidProperty.values()[index];
        switch (property) {
            case BaseArea:
                this.baseArea = value;
                break;
            case BaseDiagonal:
                this.baseDiagonal = value;
                break;
            case FaceADiagonal:
                this.faceADiagonal = value;
                break;
            case FaceAArea:
                this.faceAArea = value;
                break;
            case FaceBArea:
                this.faceBArea = value;
                break;
            case FaceBDiagonal:
                this.faceBDiagonal = value;
                break;
            case Height:
                this.height = value;
                break;
            // Area writes outputValue directly, bypassing setCenter and the base-class handling it
            // does.
            case Area:
                this.outputValue = value;
                break;
            case SideA:
                this.sideA = value;
                break;
            case SideB:
                this.sideB = value;
                break;
            case SpaceDiagonal:
                this.spaceDiagonal = value;
                break;
            case SpaceDiagonalAndBaseAngle:
                this.spaceDiagonalAndBaseAngle = value;
                break;
            case SpaceDiagonalAndHeightAngle:
                this.spaceDiagonalAndHeightAngle = value;
                break;
            case Volume:
                this.volume = value;
                break;
            default:
                break;
        }
    }

    public MathNode getBaseArea() {
        return this.baseArea;
    }

    public MathNode getBaseDiagonal() {
        return this.baseDiagonal;
    }

    public MathNode getFaceAArea() {
        return this.faceAArea;
    }

    public MathNode getFaceADiagonal() {
        return this.faceADiagonal;
    }

    public MathNode getFaceBArea() {
        return this.faceBArea;
    }

    public MathNode getFaceBDiagonal() {
        return this.faceBDiagonal;
    }

    public MathNode getHeight() {
        return this.height;
    }

    /**
     * Also passed by initTriangleSystem as the triangle solver's linkage.
     */
    public ShapeType getShapeType() {
        return ShapeType.Cuboid;
    }

    public MathNode getSideA() {
        return this.sideA;
    }

    public MathNode getSideB() {
        return this.sideB;
    }

    public MathNode getSpaceDiagonal() {
        return this.spaceDiagonal;
    }

    public MathNode getSpaceDiagonalAndBaseAngle() {
        return this.spaceDiagonalAndBaseAngle;
    }

    public MathNode getSpaceDiagonalAndHeightAngle() {
        return this.spaceDiagonalAndHeightAngle;
    }

    public MathNode getVolume() {
        return this.volume;
    }

    /**
     * Each public setter keeps the old value before overwriting it, so updateValue receives both
     * the new and the previous value for that ordinal.
     */
    public void setBaseArea(MathNode baseArea) {
        MathNode old = this.baseArea;

        this.baseArea = baseArea;

        // The ordinal tells updateValue which cell changed. It has to match the field just
        // written, or the wrong cell would be reported.
        updateValue(CuboidProperty.BaseArea.ordinal(), this.baseArea, old);
    }

    public void setBaseDiagonal(MathNode baseDiagonal) {
        MathNode old = this.baseDiagonal;

        this.baseDiagonal = baseDiagonal;

        updateValue(CuboidProperty.BaseDiagonal.ordinal(), this.baseDiagonal, old);
    }

    public void setFaceAArea(MathNode faceAArea) {
        MathNode old = this.faceAArea;

        this.faceAArea = faceAArea;

        updateValue(CuboidProperty.FaceAArea.ordinal(), this.faceAArea, old);
    }

    public void setFaceADiagonal(MathNode faceADiagonal) {
        MathNode old = this.faceADiagonal;

        this.faceADiagonal = faceADiagonal;

        updateValue(CuboidProperty.FaceADiagonal.ordinal(), this.faceADiagonal, old);
    }

    public void setFaceBArea(MathNode faceBArea) {
        MathNode old = this.faceBArea;

        this.faceBArea = faceBArea;

        updateValue(CuboidProperty.FaceBArea.ordinal(), this.faceBArea, old);
    }

    /**
     * Derives every quantity it can from the current inputs, in repeated passes.
     */
    @Override
    protected void recalculate() {
        // onInit runs first, before filled is read from inputIds and outputIds.
        onInit();

        int index;
        boolean hasChanged;
        // clone gives a shallow copy. Adding to filled therefore leaves the inherited inputIds and
        // outputIds lists unchanged.
        ArrayList filled = (ArrayList) this.inputIds.clone();
        filled.addAll((ArrayList) this.outputIds.clone());

        // Each pass tries every quantity once, in a fixed order. filled is only extended at the
        // end of a pass, so a value derived early in a pass counts as known for other rules only
        // in the next pass. For example, SideA found in pass one can feed Volume only in pass two.
        do {
            hasChanged = false;
            // index is kept separately so markOutput gets the same ordinal that tryDerive was
            // asked about.
            index = CuboidProperty.SideA.ordinal();
            if (tryDerive(CuboidProperty.SideA, filled)) {
                markOutput(index);
                hasChanged = true;
            }

            index = CuboidProperty.SideB.ordinal();
            if (tryDerive(CuboidProperty.SideB, filled)) {
                markOutput(index);
                hasChanged = true;
            }

            index = CuboidProperty.BaseDiagonal.ordinal();
            if (tryDerive(CuboidProperty.BaseDiagonal, filled)) {
                markOutput(index);
                hasChanged = true;
            }

            index = CuboidProperty.BaseArea.ordinal();
            if (tryDerive(CuboidProperty.BaseArea, filled)) {
                markOutput(index);
                hasChanged = true;
            }

            index = CuboidProperty.Height.ordinal();
            if (tryDerive(CuboidProperty.Height, filled)) {
                markOutput(index);
                hasChanged = true;
            }

            index = CuboidProperty.SpaceDiagonal.ordinal();
            if (tryDerive(CuboidProperty.SpaceDiagonal, filled)) {
                markOutput(index);
                hasChanged = true;
            }

            index = CuboidProperty.SpaceDiagonalAndBaseAngle.ordinal();
            if (tryDerive(CuboidProperty.SpaceDiagonalAndBaseAngle, filled)) {
                markOutput(index);
                hasChanged = true;
            }

            index = CuboidProperty.SpaceDiagonalAndHeightAngle.ordinal();
            if (tryDerive(CuboidProperty.SpaceDiagonalAndHeightAngle, filled)) {
                markOutput(index);
                hasChanged = true;
            }

            index = CuboidProperty.Area.ordinal();
            if (tryDerive(CuboidProperty.Area, filled)) {
                markOutput(index);
                hasChanged = true;
            }
            index = CuboidProperty.Volume.ordinal();
            if (tryDerive(CuboidProperty.Volume, filled)) {
                markOutput(index);
                hasChanged = true;
            }
            index = CuboidProperty.FaceADiagonal.ordinal();
            if (tryDerive(CuboidProperty.FaceADiagonal, filled)) {
                markOutput(index);
                hasChanged = true;
            }
            index = CuboidProperty.FaceBDiagonal.ordinal();
            if (tryDerive(CuboidProperty.FaceBDiagonal, filled)) {
                markOutput(index);
                hasChanged = true;
            }
            index = CuboidProperty.FaceAArea.ordinal();
            if (tryDerive(CuboidProperty.FaceAArea, filled)) {
                markOutput(index);
                hasChanged = true;
            }
            index = CuboidProperty.FaceBArea.ordinal();
            if (tryDerive(CuboidProperty.FaceBArea, filled)) {
                markOutput(index);
                hasChanged = true;
            }

            // Anything now in outputIds joins filled, possibly as duplicates, which contains()
            // ignores. The loop repeats while some tryDerive returned true in this pass and stops
            // after the first pass where none did.
            filled.addAll((ArrayList) this.outputIds.clone());
        } while (hasChanged);
    }

    public void setFaceBDiagonal(MathNode faceBDiagonal) {
        MathNode old = this.faceBDiagonal;

        this.faceBDiagonal = faceBDiagonal;

        updateValue(CuboidProperty.FaceBDiagonal.ordinal(), this.faceBDiagonal, old);
    }

    public void setHeight(MathNode height) {
        MathNode old = this.height;

        this.height = height;

        updateValue(CuboidProperty.Height.ordinal(), this.height, old);
    }

    /**
     * Nulls every quantity field before the base class clears its own state. The surface area is
     * held in outputValue and is not reset in this method.
     */
    @Override
    public void clear() {
        sideA = null;
        sideB = null;
        height = null;
        spaceDiagonal = null;
        volume = null;
        faceADiagonal = null;
        faceAArea = null;
        faceBDiagonal = null;
        faceBArea = null;
        baseDiagonal = null;
        baseArea = null;
        spaceDiagonalAndBaseAngle = null;
        spaceDiagonalAndHeightAngle = null;

        // Called last, so the fields above are already null when the base class runs.
        super.clear();
    }

    public void setSideA(MathNode sideA) {
        MathNode old = this.sideA;

        this.sideA = sideA;

        updateValue(CuboidProperty.SideA.ordinal(), this.sideA, old);
    }

    public void setSideB(MathNode sideB) {
        MathNode old = this.sideB;

        this.sideB = sideB;

        updateValue(CuboidProperty.SideB.ordinal(), this.sideB, old);
    }

    public void setSpaceDiagonal(MathNode spaceDiagonal) {
        MathNode old = this.spaceDiagonal;

        this.spaceDiagonal = spaceDiagonal;

        updateValue(CuboidProperty.SpaceDiagonal.ordinal(), this.spaceDiagonal, old);
    }

    /**
     * A non-null angle node is marked editable before updateValue sees it. A null angle is stored
     * without that call.
     */
    public void setSpaceDiagonalAndBaseAngle(MathNode spaceDiagonalAndBaseAngle) {
        MathNode old = this.spaceDiagonalAndBaseAngle;

        this.spaceDiagonalAndBaseAngle = spaceDiagonalAndBaseAngle;
        // The null check is needed because clearing an angle passes null here.
        if (this.spaceDiagonalAndBaseAngle != null)
            this.spaceDiagonalAndBaseAngle.setEditable(true);

        updateValue(CuboidProperty.SpaceDiagonalAndBaseAngle.ordinal(), this.spaceDiagonalAndBaseAngle, old);
    }

    public void setSpaceDiagonalAndHeightAngle(MathNode spaceDiagonalAndHeightAngle) {
        MathNode old = this.spaceDiagonalAndHeightAngle;

        this.spaceDiagonalAndHeightAngle = spaceDiagonalAndHeightAngle;
        if (this.spaceDiagonalAndHeightAngle != null)
            this.spaceDiagonalAndHeightAngle.setEditable(true);

        updateValue(CuboidProperty.SpaceDiagonalAndHeightAngle.ordinal(), this.spaceDiagonalAndHeightAngle, old);
    }

    /**
     * Works out the range an entered value must fall in, from the quantities already known. It
     * then lets validateRange report a violation. A null value yields the empty diagnostics
     * object.
     */
    @Override
    protected Diagnostics evaluateCell(int index, MathNode value) {

        CuboidProperty property = CuboidProperty.values()[index];
        // The diagnostics object carries the cell's index and label, so any message it holds is
        // tied to that cell.
        Diagnostics diagnostics = new Diagnostics(index, this.cellTable.getLabel(index));
        Range constraint;
        RectangleSolver rect;
        TriangleSolver2 tri;

        // A null value skips every check and returns diagnostics with nothing added.
        if (value != null) {
            constraint = new Range(value.getValue());

            // NaN or infinite values skip all range work and get a single error in the else
            // branch.
            if (!Double.isNaN(constraint.getValue()) && !Double.isInfinite(constraint.getValue())) {
                // Bounds are recorded only when the value already lies on the wrong side of them.
                // A positive value never gets a lower bound here, while −3 gets lower bound 0. The
                // checks further down follow the same pattern.
                if (constraint.getValue() <= 0) {
                    constraint.setLowerBound(0);
                    constraint.setLowerSet(true);
                }

                // Each case builds throwaway solvers from neighbouring known quantities. The
                // shared sub-solvers used for derivations are not touched.
                switch (property) {
                    case SideA:
                        // The face A check runs only if at least one neighbour on face A is known.
                        // Unknown neighbours are passed to the new solver as null.
                        if (this.height != null || this.faceADiagonal != null || this.faceAArea != null) {
                            rect = new RectangleSolver();
                            rect.setCell(toFaceAProperty(CuboidProperty.Height).ordinal(), this.height);
                            rect.setCell(toFaceAProperty(CuboidProperty.FaceADiagonal).ordinal(), this.faceADiagonal);
                            rect.setCell(toFaceAProperty(CuboidProperty.FaceAArea).ordinal(), this.faceAArea);

                            rect.applyConstraints(toFaceAProperty(property).ordinal(), value, constraint);
                        }

                        // The base face gives a second, independent bound for SideA.
                        if (this.sideB != null || this.baseDiagonal != null || this.baseArea != null) {
                            rect = new RectangleSolver();
                            rect.setCell(toBaseProperty(CuboidProperty.SideB).ordinal(), this.sideB);
                            rect.setCell(toBaseProperty(CuboidProperty.BaseDiagonal).ordinal(), this.baseDiagonal);
                            rect.setCell(toBaseProperty(CuboidProperty.BaseArea).ordinal(), this.baseArea);

                            rect.applyConstraints(toBaseProperty(property).ordinal(), value, constraint);
                        }

                        // P = 2ab + 2ah + 2bh is at least 2·a·other for positive edges, so a ≤ P ÷
                        // (2·other). SideB is used if known, otherwise Height. With P=52 and b=3
                        // the limit is 52 ÷ 6 ≈ 8.67, so entering a=10 sets upper bound 8.67.
                        if (this.outputValue != null && (this.sideB != null || this.height != null)) {
                            MathNode temp = this.sideB;
                            temp = (temp != null) ? temp : this.height;
                            double area = this.outputValue.getValue();
                            double other = temp.getValue();
                            area = area / (other * 2);
                            // The bound is written only when the value reaches it and no tighter
                            // upper bound is already in place.
                            if (constraint.getValue() >= area && constraint.getUpperBound() >= area) {
                                constraint.setUpperBound(area);
                                constraint.setUpperSet(true);

                            }
                        }
                        break;
                    // Mirrors SideA, using face B and the base rectangle.
                    case SideB:
                        if (this.height != null || this.faceBDiagonal != null || this.faceBArea != null) {
                            rect = new RectangleSolver();
                            rect.setCell(toFaceBProperty(CuboidProperty.Height).ordinal(), this.height);
                            rect.setCell(toFaceBProperty(CuboidProperty.FaceBDiagonal).ordinal(), this.faceBDiagonal);
                            rect.setCell(toFaceBProperty(CuboidProperty.FaceBArea).ordinal(), this.faceBArea);

                            rect.applyConstraints(toFaceBProperty(property).ordinal(), value, constraint);
                        }

                        if (this.sideA != null || this.baseDiagonal != null || this.baseArea != null) {
                            rect = new RectangleSolver();
                            rect.setCell(toBaseProperty(CuboidProperty.SideA).ordinal(), this.sideA);
                            rect.setCell(toBaseProperty(CuboidProperty.BaseDiagonal).ordinal(), this.baseDiagonal);
                            rect.setCell(toBaseProperty(CuboidProperty.BaseArea).ordinal(), this.baseArea);

                            rect.applyConstraints(toBaseProperty(property).ordinal(), value, constraint);
                        }

                        // The same surface-area limit, preferring SideA and falling back to
                        // Height.
                        if (this.outputValue != null && (this.sideA != null || this.height != null)) {
                            MathNode temp = this.sideA;
                            temp = (temp != null) ? temp : this.height;
                            double area = this.outputValue.getValue();
                            double other = temp.getValue();
                            area = area / (other * 2);
                            if (constraint.getValue() >= area && constraint.getUpperBound() >= area) {
                                constraint.setUpperBound(area);
                                constraint.setUpperSet(true);

                            }
                        }
                        break;
                    // Height is checked against both lateral faces and the diagonal triangle.
                    case Height:

                        if (this.sideA != null || this.faceADiagonal != null || this.faceAArea != null) {
                            rect = new RectangleSolver();
                            rect.setCell(toFaceAProperty(CuboidProperty.SideA).ordinal(), this.sideA);
                            rect.setCell(toFaceAProperty(CuboidProperty.FaceADiagonal).ordinal(), this.faceADiagonal);
                            rect.setCell(toFaceAProperty(CuboidProperty.FaceAArea).ordinal(), this.faceAArea);

                            rect.applyConstraints(toFaceAProperty(property).ordinal(), value, constraint);
                        }

                        if (this.sideB != null || this.faceBDiagonal != null || this.faceBArea != null) {
                            rect = new RectangleSolver();
                            rect.setCell(toFaceBProperty(CuboidProperty.SideB).ordinal(), this.sideB);
                            rect.setCell(toFaceBProperty(CuboidProperty.FaceBDiagonal).ordinal(), this.faceBDiagonal);
                            rect.setCell(toFaceBProperty(CuboidProperty.FaceBArea).ordinal(), this.faceBArea);

                            rect.applyConstraints(toFaceBProperty(property).ordinal(), value, constraint);
                        }

                        // The triangle solver is used because Height is a leg of the diagonal
                        // triangle with BaseDiagonal and SpaceDiagonal.
                        if (this.baseDiagonal != null || this.spaceDiagonal != null || this.spaceDiagonalAndBaseAngle != null || this.spaceDiagonalAndHeightAngle != null) {
                            tri = new TriangleSolver2(ShapeType.RightTriangle);
                            tri.setCell(toTriangleProperty(CuboidProperty.BaseDiagonal).ordinal(), this.baseDiagonal);
                            tri.setCell(toTriangleProperty(CuboidProperty.SpaceDiagonal).ordinal(), this.spaceDiagonal);
                            tri.setCell(toTriangleProperty(CuboidProperty.SpaceDiagonalAndBaseAngle).ordinal(), this.spaceDiagonalAndBaseAngle);
                            tri.setCell(toTriangleProperty(CuboidProperty.SpaceDiagonalAndHeightAngle).ordinal(), this.spaceDiagonalAndHeightAngle);

                            tri.buildConstraint(toTriangleProperty(property).ordinal(), value, constraint);
                        }

                        // The same P ÷ (2·other) limit, taken from SideA if known, otherwise
                        // SideB.
                        if (this.outputValue != null && (this.sideA != null || this.sideB != null)) {
                            MathNode temp = this.sideA;
                            temp = (temp != null) ? temp : this.sideB;
                            double area = this.outputValue.getValue();
                            double other = temp.getValue();
                            area = area / (other * 2);
                            if (constraint.getValue() >= area && constraint.getUpperBound() >= area) {
                                constraint.setUpperBound(area);
                                constraint.setUpperSet(true);

                            }
                        }
                        break;
                    // The space diagonal is checked only through the triangle. The edges do not
                    // enter this bound.
                    case SpaceDiagonal:

                        if (this.baseDiagonal != null || this.height != null || this.spaceDiagonalAndBaseAngle != null || this.spaceDiagonalAndHeightAngle != null) {
                            tri = new TriangleSolver2(ShapeType.RightTriangle);
                            tri.setCell(toTriangleProperty(CuboidProperty.BaseDiagonal).ordinal(), this.baseDiagonal);
                            tri.setCell(toTriangleProperty(CuboidProperty.Height).ordinal(), this.height);
                            tri.setCell(toTriangleProperty(CuboidProperty.SpaceDiagonalAndBaseAngle).ordinal(), this.spaceDiagonalAndBaseAngle);
                            tri.setCell(toTriangleProperty(CuboidProperty.SpaceDiagonalAndHeightAngle).ordinal(), this.spaceDiagonalAndHeightAngle);

                            tri.buildConstraint(toTriangleProperty(property).ordinal(), value, constraint);
                        }

                        break;
                    // Only known face areas are added, so the lower bound grows as more faces are
                    // entered.
                    case Area:

                        // Не меньше удвоенной суммы известных граней

                        double minSum = 0;

                        if (this.baseArea != null || this.faceAArea != null || this.faceBArea != null) {
                            if (this.baseArea != null)
                                minSum += 2 * this.baseArea.getValue();
                            if (this.faceAArea != null)
                                minSum += 2 * this.faceAArea.getValue();
                            if (this.faceBArea != null)
                                minSum += 2 * this.faceBArea.getValue();

                            // With BaseArea 12 and FaceAArea 8, minSum is 40. Entering 30 then
                            // sets lower bound 40.
                            if (constraint.getValue() <= minSum && constraint.getLowerBound() <= minSum) {
                                constraint.setLowerBound(minSum);
                                constraint.setLowerSet(true);
                            }
                        }

                        break;
                    case FaceADiagonal:
                        if (this.sideA != null || this.height != null || this.faceAArea != null) {
                            rect = new RectangleSolver();
                            rect.setCell(toFaceAProperty(CuboidProperty.SideA).ordinal(), this.sideA);
                            rect.setCell(toFaceAProperty(CuboidProperty.Height).ordinal(), this.height);
                            rect.setCell(toFaceAProperty(CuboidProperty.FaceAArea).ordinal(), this.faceAArea);

                            rect.applyConstraints(toFaceAProperty(property).ordinal(), value, constraint);
                        }
                        break;
                    // Besides the face A rectangle, a single face is bounded by the total surface
                    // area.
                    case FaceAArea:
                        if (this.sideA != null || this.faceADiagonal != null || this.height != null) {
                            rect = new RectangleSolver();
                            rect.setCell(toFaceAProperty(CuboidProperty.SideA).ordinal(), this.sideA);
                            rect.setCell(toFaceAProperty(CuboidProperty.Height).ordinal(), this.height);
                            rect.setCell(toFaceAProperty(CuboidProperty.FaceADiagonal).ordinal(), this.faceADiagonal);

                            rect.applyConstraints(toFaceAProperty(property).ordinal(), value, constraint);
                        }

                        // Each face occurs twice in P, so one face is at most P ÷ 2: 26 when P is
                        // 52.
                        if (this.outputValue != null) {
                            double area = this.outputValue.getValue() / 2;
                            if (constraint.getValue() >= area && constraint.getUpperBound() >= area) {
                                constraint.setUpperBound(area);
                                constraint.setUpperSet(true);
                            }
                        }
                        break;
                    case FaceBDiagonal:
                        if (this.sideB != null || this.height != null || this.faceBArea != null) {
                            rect = new RectangleSolver();
                            rect.setCell(toFaceBProperty(CuboidProperty.SideB).ordinal(), this.sideB);
                            rect.setCell(toFaceBProperty(CuboidProperty.Height).ordinal(), this.height);
                            rect.setCell(toFaceBProperty(CuboidProperty.FaceBArea).ordinal(), this.faceBArea);

                            rect.applyConstraints(toFaceBProperty(property).ordinal(), value, constraint);
                        }
                        break;
                    case FaceBArea:
                        if (this.sideB != null || this.faceBDiagonal != null || this.height != null) {
                            rect = new RectangleSolver();
                            rect.setCell(toFaceBProperty(CuboidProperty.SideB).ordinal(), this.sideB);
                            rect.setCell(toFaceBProperty(CuboidProperty.Height).ordinal(), this.height);
                            rect.setCell(toFaceBProperty(CuboidProperty.FaceBDiagonal).ordinal(), this.faceBDiagonal);

                            rect.applyConstraints(toFaceBProperty(property).ordinal(), value, constraint);
                        }

                        if (this.outputValue != null) {
                            double area = this.outputValue.getValue() / 2;
                            if (constraint.getValue() >= area && constraint.getUpperBound() >= area) {
                                constraint.setUpperBound(area);
                                constraint.setUpperSet(true);
                            }
                        }
                        break;
                    // BaseDiagonal belongs to both the base rectangle and the diagonal triangle,
                    // so both are checked.
                    case BaseDiagonal:
                        if (this.sideB != null || this.sideA != null || this.baseArea != null) {
                            rect = new RectangleSolver();
                            rect.setCell(toBaseProperty(CuboidProperty.SideA).ordinal(), this.sideA);
                            rect.setCell(toBaseProperty(CuboidProperty.SideB).ordinal(), this.sideB);
                            rect.setCell(toBaseProperty(CuboidProperty.BaseArea).ordinal(), this.baseArea);

                            rect.applyConstraints(toBaseProperty(property).ordinal(), value, constraint);
                        }

                        // Height, SpaceDiagonal or either angle is enough to build a triangle
                        // bound.
                        if (this.height != null || this.spaceDiagonal != null || this.spaceDiagonalAndBaseAngle != null || this.spaceDiagonalAndHeightAngle != null) {
                            tri = new TriangleSolver2(ShapeType.RightTriangle);
                            tri.setCell(toTriangleProperty(CuboidProperty.Height).ordinal(), this.height);
                            tri.setCell(toTriangleProperty(CuboidProperty.SpaceDiagonal).ordinal(), this.spaceDiagonal);
                            tri.setCell(toTriangleProperty(CuboidProperty.SpaceDiagonalAndBaseAngle).ordinal(), this.spaceDiagonalAndBaseAngle);
                            tri.setCell(toTriangleProperty(CuboidProperty.SpaceDiagonalAndHeightAngle).ordinal(), this.spaceDiagonalAndHeightAngle);

                            tri.buildConstraint(toTriangleProperty(property).ordinal(), value, constraint);
                        }
                        break;
                    // Checked against the base rectangle and against half of the surface area.
                    case BaseArea:
                        if (this.sideB != null || this.baseDiagonal != null || this.sideA != null) {
                            rect = new RectangleSolver();
                            rect.setCell(toBaseProperty(CuboidProperty.SideA).ordinal(), this.sideA);
                            rect.setCell(toBaseProperty(CuboidProperty.SideB).ordinal(), this.sideB);
                            rect.setCell(toBaseProperty(CuboidProperty.BaseDiagonal).ordinal(), this.baseDiagonal);

                            rect.applyConstraints(toBaseProperty(property).ordinal(), value, constraint);
                        }

                        if (this.outputValue != null) {
                            double area = this.outputValue.getValue() / 2;
                            if (constraint.getValue() >= area && constraint.getUpperBound() >= area) {
                                constraint.setUpperBound(area);
                                constraint.setUpperSet(true);
                            }
                        }
                        break;
                    // An angle is first capped at 90, and then the triangle bound is checked.
                    case SpaceDiagonalAndBaseAngle:

                        // Верхняя граница 90°

                        if (constraint.getValue() >= 90 && constraint.getUpperBound() >= 90) {
                            constraint.setUpperBound(90);
                            constraint.setUpperSet(true);
                        }

                        if (this.baseDiagonal != null || this.spaceDiagonal != null || this.height != null || this.spaceDiagonalAndHeightAngle != null) {
                            tri = new TriangleSolver2(ShapeType.RightTriangle);
                            tri.setCell(toTriangleProperty(CuboidProperty.BaseDiagonal).ordinal(), this.baseDiagonal);
                            tri.setCell(toTriangleProperty(CuboidProperty.Height).ordinal(), this.height);
                            tri.setCell(toTriangleProperty(CuboidProperty.SpaceDiagonal).ordinal(), this.spaceDiagonal);
                            tri.setCell(toTriangleProperty(CuboidProperty.SpaceDiagonalAndHeightAngle).ordinal(), this.spaceDiagonalAndHeightAngle);

                            tri.buildConstraint(toTriangleProperty(property).ordinal(), value, constraint);
                        }

                        break;
                    // Same 90 cap and triangle check as the base angle, with the roles of the two
                    // angles swapped.
                    case SpaceDiagonalAndHeightAngle:

                        // Верхняя граница 90°

                        if (constraint.getValue() >= 90 && constraint.getUpperBound() >= 90) {
                            constraint.setUpperBound(90);
                            constraint.setUpperSet(true);
                        }

                        if (this.baseDiagonal != null || this.spaceDiagonal != null || this.spaceDiagonalAndBaseAngle != null || this.height != null) {
                            tri = new TriangleSolver2(ShapeType.RightTriangle);
                            tri.setCell(toTriangleProperty(CuboidProperty.BaseDiagonal).ordinal(), this.baseDiagonal);
                            tri.setCell(toTriangleProperty(CuboidProperty.Height).ordinal(), this.height);
                            tri.setCell(toTriangleProperty(CuboidProperty.SpaceDiagonal).ordinal(), this.spaceDiagonal);
                            tri.setCell(toTriangleProperty(CuboidProperty.SpaceDiagonalAndBaseAngle).ordinal(), this.spaceDiagonalAndBaseAngle);

                            tri.buildConstraint(toTriangleProperty(property).ordinal(), value, constraint);
                        }


                        break;
                    default:
                        break;
                }

                // validateRange receives the final bounds along with whether each was set. An
                // unset bound is passed along with a false flag.
                validateRange(diagnostics, constraint.getLowerBound(), constraint.isLowerSet(), constraint.getUpperBound(), constraint.isUpperSet());
            } else {
                // The message is also passed through the translation table.
                diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawna wartość")));
            }
        }

        return diagnostics;
    }

    public void setVolume(MathNode volume) {
        MathNode old = this.volume;

        this.volume = volume;

        updateValue(CuboidProperty.Volume.ordinal(), this.volume, old);
    }

    /**
     * Builds four reference lists: volume formulas, surface-area formulas, space-diagonal
     * formulas, and the forms solved for each edge.
     */
    @Override
    public ArrayList getFlaggedList() {
        ArrayList result = new ArrayList();
        app.formula.FormatState lists;

        LineList list = new LineList();
        list.setTitle(Messages.translate("Objętość"));
        // Lists the volume first from three edges, then from each face area with its perpendicular
        // edge, matching the branches of deriveVolume.
        list.append(new MathLine(this.factory.getVolumeFormulaAlt(), 1));
        list.append(new MathLine(this.factory.solveVolumeFromBase(CuboidProperty.BaseArea.ordinal())));
        list.append(new MathLine(this.factory.solveVolumeFromBase(CuboidProperty.FaceAArea.ordinal())));
        list.append(new MathLine(this.factory.solveVolumeFromBase(CuboidProperty.FaceBArea.ordinal())));
        result.add(list);

        list = new LineList();
        list.setTitle(Messages.translate("Pole powierzchni"));
        list.append(new MathLine(this.factory.getSurfaceArea()));
        list.append(new MathLine(this.factory.getSurfaceAreaAlt(), 1));

        // Calling init here clears any existing face solver, so state left by the last derivation
        // is dropped. The product comes from the solver's table, whose slots initBaseFaceSystem
        // filled from this cuboid's arguments.
        initBaseFaceSystem();
        lists = this.baseFaceSystem.getSteps().sideAProduct();
        list.append(new MathLine(resolveDependencies(lists, this.baseFaceSystem.getCellTable())));
        initFaceASystem();
        lists = this.faceASystem.getSteps().sideAProduct();
        list.append(new MathLine(resolveDependencies(lists, this.faceASystem.getCellTable())));
        initFaceBSystem();
        lists = this.faceBSystem.getSteps().sideAProduct();
        list.append(new MathLine(resolveDependencies(lists, this.faceBSystem.getCellTable())));
        result.add(list);

        // Lists the space-diagonal formula, followed by the form solved for each of the three
        // edges.
        list = new LineList();
        list.setTitle(Messages.translate("Przekątna bryły"));
        list.append(new MathLine(this.factory.getSpaceDiagonalFormula(), 1));
        list.append(new MathLine(this.factory.solveDiagonal(CuboidProperty.SideA.ordinal())));
        list.append(new MathLine(this.factory.solveDiagonal(CuboidProperty.SideB.ordinal())));
        list.append(new MathLine(this.factory.solveDiagonal(CuboidProperty.Height.ordinal())));
        result.add(list);

        // Lists the surface-area, space-diagonal and volume formulas solved for each edge in turn.
        list = new LineList();
        list.setTitle(Messages.translate("Wzory uzupełniające"));
        list.append(new MathLine(this.factory.solveSideFormula(CuboidProperty.SideA.ordinal())));
        list.append(new MathLine(this.factory.solveSideFormula(CuboidProperty.SideB.ordinal())));
        list.append(new MathLine(this.factory.solveSideFormula(CuboidProperty.Height.ordinal()), 1));
        list.append(new MathLine(this.factory.solveHeight(CuboidProperty.SideA.ordinal())));
        list.append(new MathLine(this.factory.solveHeight(CuboidProperty.SideB.ordinal())));
        list.append(new MathLine(this.factory.solveHeight(CuboidProperty.Height.ordinal()), 1));
        list.append(new MathLine(this.factory.solveVolume(CuboidProperty.SideA.ordinal())));
        list.append(new MathLine(this.factory.solveVolume(CuboidProperty.SideB.ordinal())));
        list.append(new MathLine(this.factory.solveVolume(CuboidProperty.Height.ordinal())));
        result.add(list);

        return result;
    }

    /**
     * Returns before beginCalculation if any face area is missing, so no calculation entry is
     * opened.
     */
    public void deriveAreaFromFaces() {
        if (this.baseArea == null || this.faceAArea == null || this.faceBArea == null)
            return;

        int output = CuboidProperty.Area.ordinal();
        beginCalculation(output);

        getCalculations(output).addItem(new MathLine(this.factory.getSurfaceArea()));
        calculateInputs(output, new int[]{CuboidProperty.BaseArea.ordinal(), CuboidProperty.FaceAArea.ordinal(), CuboidProperty.FaceBArea.ordinal()});
        getCalculations(output).addItem(new MathLine(this.factory.buildSurfaceArea(this.baseArea, this.faceAArea, this.faceBArea)));

        // For faces 12, 8 and 6 this builds 2·(12 + 8 + 6) = 52 as an expression tree, not a plain
        // number.
        this.outputValue = CompositeExpression.add(this.baseArea, this.faceAArea);
        this.outputValue = CompositeExpression.add(this.outputValue, this.faceBArea);
        this.outputValue = CompositeExpression.multiply(this.outputValue, new FractionExpression(2L));

        getCalculations(output).addItem(new MathLine(this.factory.formatTerm(output, this.outputValue)));

        endCalculation(output);
    }

    /**
     * Needs all three edges. With 4, 3 and 2 it gives 24 + (12 + 16) = 52.
     */
    public void deriveAreaFromSides() {
        if (this.sideA == null || this.sideB == null || this.height == null)
            return;

        int output = CuboidProperty.Area.ordinal();
        beginCalculation(output);

        getCalculations(output).addItem(new MathLine(this.factory.getSurfaceAreaAlt()));
        calculateInputs(output, new int[]{CuboidProperty.SideA.ordinal(), CuboidProperty.SideB.ordinal(), CuboidProperty.Height.ordinal()});
        getCalculations(output).addItem(new MathLine(this.factory.buildSurfaceAreaAlt(this.sideA, this.sideB, this.height)));

        // 2ab + (2bh + 2ah)
        this.outputValue = CompositeExpression.add(
                CompositeExpression.multiply(CompositeExpression.multiply(this.sideA, this.sideB), new FractionExpression(2L)),
                CompositeExpression.add(
                        CompositeExpression.multiply(CompositeExpression.multiply(this.sideB, this.height), new FractionExpression(2L)),
                        CompositeExpression.multiply(CompositeExpression.multiply(this.sideA, this.height), new FractionExpression(2L))));

        getCalculations(output).addItem(new MathLine(this.factory.formatTerm(output, this.outputValue)));

        endCalculation(output);
    }

    /**
     * Stores the surface area through the base class.
     */
    @Override
    public void setCenter(MathNode area) {
        MathNode old = this.outputValue;

        super.setCenter(area);

        // outputValue is read after super.setCenter, so updateValue reports whatever the base
        // class stored there.
        updateValue(CuboidProperty.Area.ordinal(), this.outputValue, old);
    }

    /**
     * Solves one face area from the surface area and the other two faces. output must be BaseArea,
     * FaceAArea or FaceBArea; any other value leaves property1 null before ordinal() is called.
     */
    public void deriveBaseArea(CuboidProperty output) {
        CuboidProperty property1 = null;
        CuboidProperty property2 = null;
        if (output == CuboidProperty.BaseArea) {
            property1 = CuboidProperty.FaceAArea;
            property2 = CuboidProperty.FaceBArea;
        } else if (output == CuboidProperty.FaceAArea) {
            property1 = CuboidProperty.BaseArea;
            property2 = CuboidProperty.FaceBArea;
        } else if (output == CuboidProperty.FaceBArea) {
            property1 = CuboidProperty.BaseArea;
            property2 = CuboidProperty.FaceAArea;
        }

        MathNode p1Value = getCellValue(property1.ordinal());
        MathNode p2Value = getCellValue(property2.ordinal());

        // this.outputValue is the surface area here. The method returns without output if it or
        // either face is missing.
        if (this.outputValue == null || p1Value == null || p2Value == null)
            return;


        int outputIndex = output.ordinal();

        beginCalculation(outputIndex);

        getCalculations(outputIndex).addItem(new MathLine(this.factory.solveArea(outputIndex)));
        calculateInputs(outputIndex, new int[]{CuboidProperty.Area.ordinal(), property1.ordinal(), property2.ordinal()});
        getCalculations(outputIndex).addItem(new MathLine(this.factory.buildSolveArea(outputIndex, this.outputValue, p1Value, p2Value)));

        // (P - 2·p1 - 2·p2) / 2
        MathNode result = CompositeExpression.add(this.outputValue, CompositeExpression.multiply(p1Value, new FractionExpression(-2L)));
        result = CompositeExpression.add(result, CompositeExpression.multiply(p2Value, new FractionExpression(-2L)));
        // With P=52, FaceAArea 8 and FaceBArea 6: (52 − 16 − 12) × ½ = 12.
        result = CompositeExpression.multiply(result, new FractionExpression(1L, 2L));

        setCell(outputIndex, result);

        getCalculations(outputIndex).addItem(new MathLine(this.factory.formatTerm(outputIndex, result)));

        endCalculation(outputIndex);
    }

    /**
     * Solves one edge from the surface area and the other two edges, using P = 2·p1·p2 + 2·x·(p1 +
     * p2). output must be one of the three edges, or property1 stays null.
     */
    public void deriveSideFromArea(CuboidProperty output) {
        CuboidProperty property1 = null;
        CuboidProperty property2 = null;
        if (output == CuboidProperty.SideA) {
            property1 = CuboidProperty.SideB;
            property2 = CuboidProperty.Height;
        } else if (output == CuboidProperty.SideB) {
            property1 = CuboidProperty.SideA;
            property2 = CuboidProperty.Height;
        } else if (output == CuboidProperty.Height) {
            property1 = CuboidProperty.SideA;
            property2 = CuboidProperty.SideB;
        }

        MathNode p1Value = getCellValue(property1.ordinal());
        MathNode p2Value = getCellValue(property2.ordinal());

        // All three inputs are read before beginCalculation, so a missing one leaves no partial
        // entry.
        if (this.outputValue == null || p1Value == null || p2Value == null)
            return;


        int outputIndex = output.ordinal();

        beginCalculation(outputIndex);

        getCalculations(outputIndex).addItem(new MathLine(this.factory.solveSideFormula(outputIndex)));
        calculateInputs(outputIndex, new int[]{CuboidProperty.Area.ordinal(), property1.ordinal(), property2.ordinal()});
        getCalculations(outputIndex).addItem(new MathLine(this.factory.buildSolveSideFormula(outputIndex, this.outputValue, p1Value, p2Value)));

        // (P - 2·p1·p2) / (2·(p1 + p2))
        CompositeExpression result = new CompositeExpression(CompositeExpression.add(this.outputValue, CompositeExpression.multiply(CompositeExpression.multiply(p1Value, p2Value), new FractionExpression(-2L))), CompositeExpression.Operator.Division);
        // The divisor is 2·(p1 + p2). For P=52 and edges 4 and 3 this gives 28 ÷ 14 = 2.
        result.addOperand(CompositeExpression.multiply(CompositeExpression.add(p1Value, p2Value), new FractionExpression(2L)));
        result.reset();

        setCell(outputIndex, result);

        getCalculations(outputIndex).addItem(new MathLine(this.factory.formatTerm(outputIndex, result)));

        endCalculation(outputIndex);
    }

    /**
     * Solves one edge from the space diagonal and the other two edges. output must be one of the
     * three edges.
     */
    public void deriveFromSpaceDiagonal(CuboidProperty output) {
        CuboidProperty property1 = null;
        CuboidProperty property2 = null;
        if (output == CuboidProperty.SideA) {
            property1 = CuboidProperty.SideB;
            property2 = CuboidProperty.Height;
        } else if (output == CuboidProperty.SideB) {
            property1 = CuboidProperty.SideA;
            property2 = CuboidProperty.Height;
        } else if (output == CuboidProperty.Height) {
            property1 = CuboidProperty.SideA;
            property2 = CuboidProperty.SideB;
        }

        MathNode p1Value = getCellValue(property1.ordinal());
        MathNode p2Value = getCellValue(property2.ordinal());

        if (this.spaceDiagonal == null || p1Value == null || p2Value == null)
            return;


        int outputIndex = output.ordinal();

        beginCalculation(outputIndex);

        getCalculations(outputIndex).addItem(new MathLine(this.factory.solveDiagonal(outputIndex)));
        calculateInputs(outputIndex, new int[]{CuboidProperty.SpaceDiagonal.ordinal(), property1.ordinal(), property2.ordinal()});
        getCalculations(outputIndex).addItem(new MathLine(this.factory.buildDiagonalFormula(outputIndex, this.spaceDiagonal, p1Value, p2Value)));

        // Subtraction is written as adding the term times −1, and the square root as power ½.
        MathNode result = CompositeExpression.power(this.spaceDiagonal, new Fraction(2L));
        MathNode temp = CompositeExpression.power(p1Value, new Fraction(2L));
        temp = CompositeExpression.multiply(temp, new FractionExpression(-1L));
        MathNode temp2 = CompositeExpression.power(p2Value, new Fraction(2L));
        temp2 = CompositeExpression.multiply(temp2, new FractionExpression(-1L));
        result = CompositeExpression.add(result, CompositeExpression.add(temp, temp2));
        // With d = √29 and edges 4 and 3: √(29 − 16 − 9) = 2.
        result = CompositeExpression.power(result, new Fraction(1L, 2L));

        setCell(outputIndex, result);

        getCalculations(outputIndex).addItem(new MathLine(this.factory.formatTerm(outputIndex, result)));

        endCalculation(outputIndex);
    }

    /**
     * Edge = volume ÷ (product of the other two edges): 24 ÷ (4·3) = 2. The display uses the
     * solveHeight formulas for all three edges.
     */
    public void deriveFromVolume(CuboidProperty output) {
        CuboidProperty property1 = null;
        CuboidProperty property2 = null;
        if (output == CuboidProperty.SideA) {
            property1 = CuboidProperty.SideB;
            property2 = CuboidProperty.Height;
        } else if (output == CuboidProperty.SideB) {
            property1 = CuboidProperty.SideA;
            property2 = CuboidProperty.Height;
        } else if (output == CuboidProperty.Height) {
            property1 = CuboidProperty.SideA;
            property2 = CuboidProperty.SideB;
        }

        MathNode p1Value = getCellValue(property1.ordinal());
        MathNode p2Value = getCellValue(property2.ordinal());

        if (p1Value == null || p2Value == null || this.volume == null)
            return;

        int outputIndex = output.ordinal();

        beginCalculation(outputIndex);

        getCalculations(outputIndex).addItem(new MathLine(this.factory.solveHeight(outputIndex)));
        calculateInputs(outputIndex, new int[]{CuboidProperty.Volume.ordinal(), property1.ordinal(), property2.ordinal()});
        getCalculations(outputIndex).addItem(new MathLine(this.factory.buildSolveHeight(outputIndex, this.volume, p1Value, p2Value)));

        // The dividend is a clone of the volume, while the divisor is built from the two edge
        // nodes.
        CompositeExpression result = new CompositeExpression(this.volume.clone(), CompositeExpression.Operator.Division);
        result.addOperand(CompositeExpression.multiply(p1Value, p2Value));
        result.reset();

        setCell(outputIndex, result);

        getCalculations(outputIndex).addItem(new MathLine(this.factory.formatTerm(outputIndex, result)));

        endCalculation(outputIndex);
    }

    /**
     * Writes the space-diagonal field directly rather than through setCell. The effect is the same
     * silent store.
     */
    public void deriveSpaceDiagonal() {
        if (this.sideA == null || this.sideB == null || this.height == null)
            return;

        int output = CuboidProperty.SpaceDiagonal.ordinal();
        beginCalculation(output);

        getCalculations(output).addItem(new MathLine(this.factory.getSpaceDiagonalFormula()));
        calculateInputs(output, new int[]{CuboidProperty.SideA.ordinal(), CuboidProperty.SideB.ordinal(), CuboidProperty.Height.ordinal()});
        getCalculations(output).addItem(new MathLine(this.factory.buildSpaceDiagonalFormula(this.sideA, this.sideB, this.height)));

        // a² + (b² + h²), then the square root below: √(16 + 9 + 4) = √29.
        this.spaceDiagonal = CompositeExpression.add(CompositeExpression.power(this.sideA, new Fraction(2L)),
                CompositeExpression.add(CompositeExpression.power(this.sideB, new Fraction(2L)), CompositeExpression.power(this.height, new Fraction(2L))));
        this.spaceDiagonal = CompositeExpression.power(this.spaceDiagonal, new Fraction(1L, 2L));

        getCalculations(output).addItem(new MathLine(this.factory.formatTerm(output, this.spaceDiagonal)));

        endCalculation(output);
    }

    /**
     * Solves a base-face quantity from two others through the base rectangle solver. All three
     * arguments must be base quantities, since toBaseProperty returns null for the rest.
     */
    public void deriveInBaseFace(CuboidProperty output, CuboidProperty input1, CuboidProperty input2) {
        MathNode p1Value = getCellValue(input1.ordinal());
        MathNode p2Value = getCellValue(input2.ordinal());

        if (p1Value == null || p2Value == null)
            return;

        // The solver is created or cleared before use, so inputs from an earlier call do not mix
        // with these.
        initBaseFaceSystem();

        if (this.baseFaceSystem == null)
            return;

        int outputIndex = output.ordinal();
        ParallelogramQuantity localInput1 = toBaseProperty(input1);
        ParallelogramQuantity localInput2 = toBaseProperty(input2);
        ParallelogramQuantity localOutput = toBaseProperty(output);

        // Auto recalculation is off for the first input and back on for the second, so
        // recalculation is tied to the evaluate call that supplies the second input.
        this.baseFaceSystem.setAutoRecalc(false);
        this.baseFaceSystem.evaluate(localInput1.ordinal(), p1Value);
        this.baseFaceSystem.setAutoRecalc(true);
        this.baseFaceSystem.evaluate(localInput2.ordinal(), p2Value);

        // If the solver found no value, this returns before beginCalculation, leaving no
        // calculation for this output.
        if (this.baseFaceSystem.getCellValue(localOutput.ordinal()) == null)
            return;

        beginCalculation(outputIndex);

        // The lists are expanded before the formula sheet and calculations are copied, so the
        // copied steps are the expanded ones.
        this.baseFaceSystem.expandLists(localOutput.ordinal());

        appendPart(outputIndex, this.baseFaceSystem.getFormulaSheet(localOutput.ordinal()));
        calculateInputs(outputIndex, new int[]{input1.ordinal(), input2.ordinal()});

        MathNode result = this.baseFaceSystem.getCellValue(localOutput.ordinal());
        // The result is stored with setCell, so it is not reported through updateValue.
        setCell(outputIndex, result);

        appendList(outputIndex, this.baseFaceSystem.getCalculations(localOutput.ordinal()), 0);

        endCalculation(outputIndex);
    }

    /**
     * Same flow as deriveInBaseFace through the face A solver. For example, SideA 4 and FaceAArea
     * 8 give Height 2.
     */
    public void deriveInFaceA(CuboidProperty output, CuboidProperty input1, CuboidProperty input2) {
        MathNode p1Value = getCellValue(input1.ordinal());
        MathNode p2Value = getCellValue(input2.ordinal());

        if (p1Value == null || p2Value == null)
            return;

        initFaceASystem();

        if (this.faceASystem == null)
            return;

        int outputIndex = output.ordinal();
        // All three arguments must lie on face A, or the mapping yields null and ordinal() fails.
        ParallelogramQuantity localInput1 = toFaceAProperty(input1);
        ParallelogramQuantity localInput2 = toFaceAProperty(input2);
        ParallelogramQuantity localOutput = toFaceAProperty(output);

        this.faceASystem.setAutoRecalc(false);
        this.faceASystem.evaluate(localInput1.ordinal(), p1Value);
        this.faceASystem.setAutoRecalc(true);
        this.faceASystem.evaluate(localInput2.ordinal(), p2Value);

        if (this.faceASystem.getCellValue(localOutput.ordinal()) == null)
            return;

        beginCalculation(outputIndex);

        this.faceASystem.expandLists(localOutput.ordinal());

        appendPart(outputIndex, this.faceASystem.getFormulaSheet(localOutput.ordinal()));
        calculateInputs(outputIndex, new int[]{input1.ordinal(), input2.ordinal()});

        MathNode result = this.faceASystem.getCellValue(localOutput.ordinal());
        setCell(outputIndex, result);

        appendList(outputIndex, this.faceASystem.getCalculations(localOutput.ordinal()), 0);

        endCalculation(outputIndex);
    }

    /**
     * Same flow through the face B solver. For example, SideB 3 and FaceBArea 6 give Height 2.
     */
    public void deriveInFaceB(CuboidProperty output, CuboidProperty input1, CuboidProperty input2) {
        MathNode p1Value = getCellValue(input1.ordinal());
        MathNode p2Value = getCellValue(input2.ordinal());

        if (p1Value == null || p2Value == null)
            return;

        initFaceBSystem();

        if (this.faceBSystem == null)
            return;

        int outputIndex = output.ordinal();
        // All three arguments must lie on face B.
        ParallelogramQuantity localInput1 = toFaceBProperty(input1);
        ParallelogramQuantity localInput2 = toFaceBProperty(input2);
        ParallelogramQuantity localOutput = toFaceBProperty(output);

        this.faceBSystem.setAutoRecalc(false);
        this.faceBSystem.evaluate(localInput1.ordinal(), p1Value);
        this.faceBSystem.setAutoRecalc(true);
        this.faceBSystem.evaluate(localInput2.ordinal(), p2Value);

        if (this.faceBSystem.getCellValue(localOutput.ordinal()) == null)
            return;

        beginCalculation(outputIndex);

        this.faceBSystem.expandLists(localOutput.ordinal());

        appendPart(outputIndex, this.faceBSystem.getFormulaSheet(localOutput.ordinal()));
        calculateInputs(outputIndex, new int[]{input1.ordinal(), input2.ordinal()});

        MathNode result = this.faceBSystem.getCellValue(localOutput.ordinal());
        setCell(outputIndex, result);

        appendList(outputIndex, this.faceBSystem.getCalculations(localOutput.ordinal()), 0);

        endCalculation(outputIndex);
    }

    /**
     * Derived values are cleared with setCell before the base class resets its sheets. Entered
     * values are not touched, since only indices in outputIds are visited.
     */
    @Override
    public void resetSheets() {
        // Сброс данных, полученных по входу
        for (Integer index : (ArrayList<Integer>) outputIds)
            setCell(index, null);

        super.resetSheets();
    }

    /**
     * Derives one angle from the other through the triangle solver. Since only one value is
     * supplied, there is no auto-recalculation toggle.
     */
    public void deriveAngle(CuboidProperty output, CuboidProperty input) {
        MathNode value = getCellValue(input.ordinal());

        if (value == null)
            return;

        initTriangleSystem();

        if (this.triangleSystem == null)
            return;

        int outputIndex = output.ordinal();
        TriangleProperty localInput = toTriangleProperty(input);
        TriangleProperty localOutput = toTriangleProperty(output);

        // The output is named before evaluate, so the solver knows which cell to compute.
        this.triangleSystem.setCurrentProperty(localOutput);
        this.triangleSystem.evaluate(localInput.ordinal(), value);

        if (this.triangleSystem.getCellValue(localOutput.ordinal()) == null)
            return;

        beginCalculation(outputIndex);

        this.triangleSystem.expandLists(localOutput.ordinal());

        appendPart(outputIndex, this.triangleSystem.getFormulaSheet(localOutput.ordinal()));
        calculateInputs(outputIndex, new int[]{input.ordinal()});

        MathNode result = this.triangleSystem.getCellValue(localOutput.ordinal());
        setCell(outputIndex, result);

        appendList(outputIndex, this.triangleSystem.getCalculations(localOutput.ordinal()), 0);

        endCalculation(outputIndex);
    }

    @Override
    public String getTitle() {
        return CuboidProblem.defaultTitle();
    }

    /**
     * Solves one triangle quantity from two others. All three arguments must be among Height,
     * BaseDiagonal, SpaceDiagonal and the two angles.
     */
    public void deriveInTriangle(CuboidProperty output, CuboidProperty input1, CuboidProperty input2) {
        MathNode p1Value = getCellValue(input1.ordinal());
        MathNode p2Value = getCellValue(input2.ordinal());

        if (p1Value == null || p2Value == null)
            return;

        initTriangleSystem();

        if (this.triangleSystem == null)
            return;

        int outputIndex = output.ordinal();
        TriangleProperty localInput1 = toTriangleProperty(input1);
        TriangleProperty localInput2 = toTriangleProperty(input2);
        TriangleProperty localOutput = toTriangleProperty(output);

        // Pythagorean is kept only when all three quantities are sides.
        TheoremKind hintType = TheoremKind.PythagoreanTheorem;

        // Both angle branches choose the same kind. The split only reflects which angle is
        // involved.
        if (output == CuboidProperty.SpaceDiagonalAndHeightAngle ||
                input1 == CuboidProperty.SpaceDiagonalAndHeightAngle ||
                input2 == CuboidProperty.SpaceDiagonalAndHeightAngle) {
            hintType = TheoremKind.TrigonometricFunction;
        } else if (output == CuboidProperty.SpaceDiagonalAndBaseAngle ||
                input1 == CuboidProperty.SpaceDiagonalAndBaseAngle ||
                input2 == CuboidProperty.SpaceDiagonalAndBaseAngle) {
            hintType = TheoremKind.TrigonometricFunction;
        }

        // Set before either evaluate, as in deriveAngle.
        this.triangleSystem.setCurrentProperty(localOutput);

        this.triangleSystem.setAutoRecalc(false);
        this.triangleSystem.evaluate(localInput1.ordinal(), p1Value);
        this.triangleSystem.setAutoRecalc(true);
        this.triangleSystem.evaluate(localInput2.ordinal(), p2Value);

        if (this.triangleSystem.getCellValue(localOutput.ordinal()) == null)
            return;

        beginCalculation(outputIndex);

        this.triangleSystem.expandLists(localOutput.ordinal());

        appendPart(outputIndex, this.triangleSystem.getFormulaSheet(localOutput.ordinal()));
        calculateInputs(outputIndex, new int[]{input1.ordinal(), input2.ordinal()});

        // The hint is keyed by the construction type and by this cuboid's ordinals, not the
        // triangle solver's.
        Hint hint = HintFactory.createDefaultHint(ProblemType.CuboidRightTriangleDiagonalAndHeightAndBaseDiagonal.ordinal(),
                new ArrayList<>(Arrays.asList(input1.ordinal(), input2.ordinal())),
                new ArrayList<>(Arrays.asList(outputIndex)),
                hintType);

        // Inserting at index 0 puts the hint ahead of the lines already added for this output.
        getCalculations(outputIndex).insertItem(0, new MathLine(hint));

        MathNode result = this.triangleSystem.getCellValue(localOutput.ordinal());
        setCell(outputIndex, result);

        appendList(outputIndex, this.triangleSystem.getCalculations(localOutput.ordinal()), 0);

        endCalculation(outputIndex);
    }

    /**
     * Volume ÷ one known quantity. Each edge is paired with the face area that does not contain
     * it, and each face area with its perpendicular edge.
     */
    public void deriveFromVolumeAndArea(CuboidProperty output) {
        CuboidProperty property;
        // The final else covers FaceBArea and any other output, pairing it with SideA.
        if (output == CuboidProperty.Height)
            property = CuboidProperty.BaseArea;
        else if (output == CuboidProperty.SideA)
            property = CuboidProperty.FaceBArea;
        else if (output == CuboidProperty.SideB)
            property = CuboidProperty.FaceAArea;
        else if (output == CuboidProperty.BaseArea)
            property = CuboidProperty.Height;
        else if (output == CuboidProperty.FaceAArea)
            property = CuboidProperty.SideB;
        else
            property = CuboidProperty.SideA;

        MathNode p1Value = getCellValue(property.ordinal());

        if (p1Value == null || this.volume == null)
            return;

        int outputIndex = output.ordinal();
        beginCalculation(outputIndex);

        // Edges use the solveVolume display lines, and face areas use the volume formula lines.
        if (output == CuboidProperty.Height || output == CuboidProperty.SideA || output == CuboidProperty.SideB) {
            getCalculations(outputIndex).addItem(new MathLine(this.factory.solveVolume(outputIndex)));
            calculateInputs(outputIndex, new int[]{CuboidProperty.Volume.ordinal(), property.ordinal()});
            getCalculations(outputIndex).addItem(new MathLine(this.factory.buildSolveVolume(outputIndex, this.volume, p1Value)));
        } else {
            getCalculations(outputIndex).addItem(new MathLine(this.factory.getVolumeFormula(outputIndex)));
            calculateInputs(outputIndex, new int[]{CuboidProperty.Volume.ordinal(), property.ordinal()});
            getCalculations(outputIndex).addItem(new MathLine(this.factory.buildVolumeFormula(outputIndex, this.volume, p1Value)));
        }

        // With V=24 and FaceBArea 6: SideA = 24 ÷ 6 = 4. Both operands are clones.
        CompositeExpression result = new CompositeExpression(this.volume.clone(), CompositeExpression.Operator.Division);
        result.addOperand(p1Value.clone());
        result.reset();

        setCell(outputIndex, result);

        getCalculations(outputIndex).addItem(new MathLine(this.factory.formatTerm(outputIndex, result)));

        endCalculation(outputIndex);
    }

    /**
     * Every index not listed gives null. An index outside the enum throws before the switch is
     * reached.
     */
    @Override
    public MathNode getCellValue(int index) {
        CuboidProperty property = CuboidProperty.values()[index];
        switch (property) {
            case SpaceDiagonal:
                return getSpaceDiagonal();
            case SideA:
                return getSideA();
            case SideB:
                return getSideB();
            case Height:
                return getHeight();
            case Area:
                return getCenter();
            case Volume:
                return getVolume();
            case FaceADiagonal:
                return getFaceADiagonal();
            case FaceAArea:
                return getFaceAArea();
            case FaceBDiagonal:
                return getFaceBDiagonal();
            case FaceBArea:
                return getFaceBArea();
            case BaseDiagonal:
                return getBaseDiagonal();
            case BaseArea:
                return getBaseArea();
            case SpaceDiagonalAndBaseAngle:
                return getSpaceDiagonalAndBaseAngle();
            case SpaceDiagonalAndHeightAngle:
                return getSpaceDiagonalAndHeightAngle();
            default:
                return null;
        }
    }

    /**
     * property picks the formula. SideA means a·b·h, and a face area means that area times its
     * perpendicular edge. Any other property leaves property1 null and fails below.
     */
    public void deriveVolume(CuboidProperty property) {
        CuboidProperty property1 = null;
        CuboidProperty property2 = null;
        if (property == CuboidProperty.SideA) {
            property1 = CuboidProperty.SideB;
            property2 = CuboidProperty.Height;
        } else if (property == CuboidProperty.BaseArea) {
            property1 = property;
            property2 = CuboidProperty.Height;
        } else if (property == CuboidProperty.FaceAArea) {
            property1 = property;
            property2 = CuboidProperty.SideB;
        } else if (property == CuboidProperty.FaceBArea) {
            property1 = property;
            property2 = CuboidProperty.SideA;
        }

        // For the area cases property1 equals property, so p1 and p2 are the same value and only
        // p1·p3 is used.
        MathNode p1Value = getCellValue(property.ordinal());
        MathNode p2Value = getCellValue(property1.ordinal());
        MathNode p3Value = getCellValue(property2.ordinal());

        if (p1Value == null || p2Value == null || p3Value == null)
            return;

        int output = CuboidProperty.Volume.ordinal();
        beginCalculation(output);

        // For edges: 4·3·2 = 24. For an area, for example FaceBArea 6 × SideA 4 = 24.
        if (property == CuboidProperty.SideA) {
            getCalculations(output).addItem(new MathLine(this.factory.getVolumeFormulaAlt()));
            calculateInputs(output, new int[]{property.ordinal(), property1.ordinal(), property2.ordinal()});
            getCalculations(output).addItem(new MathLine(this.factory.buildVolumeFromSides(p1Value, p2Value, p3Value)));

            this.volume = CompositeExpression.multiply(p1Value, p2Value);
            this.volume = CompositeExpression.multiply(this.volume, p3Value);
        } else {
            getCalculations(output).addItem(new MathLine(this.factory.solveVolumeFromBase(property.ordinal())));
            calculateInputs(output, new int[]{property.ordinal(), property2.ordinal()});
            getCalculations(output).addItem(new MathLine(this.factory.buildVolumeFromBase(property.ordinal(), p1Value, p3Value)));

            this.volume = CompositeExpression.multiply(p1Value, p3Value);
        }

        getCalculations(output).addItem(new MathLine(this.factory.formatTerm(output, this.volume)));

        endCalculation(output);
    }

    /**
     * Stores the table and labels. The sub-solvers stay null until an init method first needs
     * them.
     */
    public CuboidProblem(ArgumentTable cellTable, LinkedHashMap labels) {
        this.cellTable = cellTable;
        this.names = labels;

        // The factory is built after the table and labels are stored, from the same arguments.
        this.factory = new TrapezoidPrism(cellTable, labels);
    }
}
