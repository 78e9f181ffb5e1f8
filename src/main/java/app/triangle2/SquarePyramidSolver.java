package app.triangle2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import app.formula.ArgumentTable;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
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
 * Solver for regular square pyramid objects.
 */
public class SquarePyramidSolver extends AbstractFormula {

    // Quantities
    /**
     * Side of base.
     * Valid range: (0..)
     */
    private MathNode sideLength;
    /**
     * Height of pyramid.
     * Valid range: (0..)
     */
    private MathNode height;

    /**
     * Volume of pyramid.
     * Valid range: (0..)
     */
    private MathNode volume;

    /**
     * Height of lateral face.
     * Valid range: (0..)
     */
    private MathNode lateralHeight;

    /**
     * Length of lateral edge.
     * Valid range: (0..)
     */
    private MathNode lateralEdge;

    /**
     * Area of lateral face.
     * Valid range: (0..)
     */
    private MathNode faceArea;

    /**
     * Base diagonal of pyramid.
     * Valid range: (0..)
     */
    private MathNode baseDiagonal;

    /**
     * Area of pyramid base.
     * Valid range: (0..)
     */
    private MathNode baseArea;

    /**
     * Area of cross-section through apex and lateral heights of opposite faces.
     */
    private MathNode areaCrossSection;
    /**
     * Area of cross-section by opposite lateral edges.
     */
    private MathNode areaCrossSectionByEdges;

    /**
     * Angle between opposite lateral edges.
     */
    private MathNode angleOppositeLateralEdges;
    /**
     * Angle between lateral edge and base.
     */
    private MathNode angleLateralEdgeAndBase;
    /**
     * Angle between lateral edges of one face.
     */
    private MathNode angleLateralEdges;
    /**
     * Angle between base side and lateral edge of one face.
     */
    private MathNode angleBaseAndLateralEdges;
    /**
     * Base angle of the cross-section through lateral heights of opposite faces.
     */
    private MathNode angleCrossSection;
    /**
     * Angle at apex between lateral heights of opposite faces.
     */
    private MathNode angleApex;

    /**
     * Isosceles triangle for the section through two opposite lateral edges: its base is the base
     * diagonal, its legs are lateral edges, and its height is the pyramid height, as
     * toTriangleKeyJ maps them. recalculate sets it to null at the start of every run, so the
     * first helper that needs it in a run builds it from the current table and later helpers in
     * the same run only clear it.
     */
    private TriangleSolver2 crossSectionByEdgesTriangle;
    /**
     * Isosceles triangle for the section through the apex and the lateral heights of two opposite
     * faces: its base equals the base side, its legs are lateral heights and its height is the
     * pyramid height, as mapped by toTriangleKeyI. It has the same null-at-start,
     * build-on-first-use lifecycle as the edge triangle.
     */
    private TriangleSolver2 crossSectionTriangle;
    /**
     * Isosceles triangle of one lateral face: its base is the base side, its legs are lateral
     * edges and its height is the lateral height, following toTriangleKeyH. Besides the derivation
     * helpers, getFlaggedList also builds or clears it to read the face area formula.
     */
    private TriangleSolver2 faceTriangle;

    /**
     * Square sub-solver covering SideLength, BaseDiagonal, BaseArea and BasePerimeter. Unlike the
     * three triangles, recalculate does not reset this field, so once built it lives across runs
     * and initBaseTable only clears it before each use.
     */
    private SquareFigure baseTable;
    /**
     * Formula source created over the same table and names as this solver; it supplies the plain
     * formula lines, the lines with values substituted and the result lines that the calculation
     * records and getFlaggedList show.
     */
    private QuadPyramidFormulas solver;

    /**
     * Uses the default quantity table from QuadPyramidFormulas.buildQuantities, then the default
     * labels through the one-argument constructor.
     */
    public SquarePyramidSolver() {
        this(QuadPyramidFormulas.buildQuantities());
    }

    /**
     * Stores the table and names in the inherited fields and builds the formula source over
     * exactly that pair, so the recorded formulas and the cells refer to the same entries. No
     * sub-solver is created here; each one is built lazily by its init method on first use.
     */
    public SquarePyramidSolver(ArgumentTable cellTable, LinkedHashMap names) {
        this.cellTable = cellTable;
        this.names = names;
        solver = new QuadPyramidFormulas(cellTable, names);
    }

    /**
     * Pairs a caller-supplied table with the default labels from QuadPyramidFormulas.buildLabels.
     */
    public SquarePyramidSolver(ArgumentTable table) {
        this(table, QuadPyramidFormulas.buildLabels());
    }

    /**
     * The title text comes from Messages using the key shown, so what is displayed depends on the
     * active message bundle; getTitle returns the same text.
     */
    public static String displayName() {
        return Messages.get("Ostros\u0142up prawid\u0142owy czworok\u0105tny");
    }

    @Override
    public String getTitle() {
        return displayName();
    }

    /**
     * Derives the given quantity from the known keys if possible.
     * Returns true when a derivation was performed.
     */
    private boolean canDeriveArea(QuadPyramidQuantity vkey, ArrayList keys) {
        // A quantity already in keys, whether entered or derived in an earlier pass, is left
        // alone, so entered values are never overwritten by derived ones. Otherwise the case for
        // vkey tries its rules from top to bottom, and the first rule whose sources are all in
        // keys fires. true is returned as soon as a rule fires, even if the helper it calls ends
        // up storing no value because the sub-solver produced none.
        if(keys.contains(vkey.ordinal())) return false;
        switch(vkey) {
            // Rules from a single base quantity come first because they need only one known value.
            // After them come two-value rules solved in the face triangle, in the cross-section
            // triangle or by the volume relation. When several source pairs are known, the
            // earliest listed pair decides which calculation is recorded, even though a consistent
            // set of inputs gives the same side from any of them.
            case SideLength:
                // SideLength from BasePerimeter
                if(keys.contains(QuadPyramidQuantity.BasePerimeter.ordinal())) {
                    // toBaseQuantity maps both ends onto the square, Side and Perimeter here; for
                    // a square a perimeter of 24 means a side of 6.
                    deriveWithBaseTable(QuadPyramidQuantity.SideLength, QuadPyramidQuantity.BasePerimeter);
                    return true;
                }
                // SideLength from BaseDiagonal
                if(keys.contains(QuadPyramidQuantity.BaseDiagonal.ordinal())) {
                    // A square's diagonal is its side times √2, so a diagonal of 6√2 corresponds
                    // to a side of 6.
                    deriveWithBaseTable(QuadPyramidQuantity.SideLength, QuadPyramidQuantity.BaseDiagonal);
                    return true;
                }
                // SideLength from BaseArea
                if(keys.contains(QuadPyramidQuantity.BaseArea.ordinal())) {
                    // A base area of 36 corresponds to a side of 6; the square sub-solver produces
                    // the value together with its formula sheet.
                    deriveWithBaseTable(QuadPyramidQuantity.SideLength, QuadPyramidQuantity.BaseArea);
                    return true;
                }
                // SideLength from FaceArea, LateralHeight
                if(keys.contains(QuadPyramidQuantity.FaceArea.ordinal()) && keys.contains(QuadPyramidQuantity.LateralHeight.ordinal())) {
                    // In the face triangle the lateral height is HeightA and the face area is
                    // Area, so the base is 2·FaceArea/LateralHeight: 2·15/5 = 6.
                    deriveWithFaceTable(vkey, QuadPyramidQuantity.LateralHeight, QuadPyramidQuantity.FaceArea);
                    return true;
                }
                // SideLength from Height, AreaCrossSection
                if(keys.contains(QuadPyramidQuantity.Height.ordinal()) && keys.contains(QuadPyramidQuantity.AreaCrossSection.ordinal())) {
                    // The cross-section has area a·H/2, so an area of 12 with H = 4 gives a =
                    // 2·12/4 = 6.
                    deriveWithCrossTable(vkey, QuadPyramidQuantity.AreaCrossSection, QuadPyramidQuantity.Height);
                    return true;
                }
                // SideLength from LateralHeight, LateralEdge
                if(keys.contains(QuadPyramidQuantity.LateralEdge.ordinal()) && keys.contains(QuadPyramidQuantity.LateralHeight.ordinal())) {
                    // The face triangle has legs e and height h, so a = 2·√(e² − h²); with e² = 34
                    // and h = 5 that is 2·3 = 6.
                    deriveWithFaceTable(vkey, QuadPyramidQuantity.LateralHeight, QuadPyramidQuantity.LateralEdge);
                    return true;
                }
                // SideLength from Height, LateralHeight
                if(keys.contains(QuadPyramidQuantity.Height.ordinal()) && keys.contains(QuadPyramidQuantity.LateralHeight.ordinal())) {
                    // The cross-section triangle has legs h and height H, so a = 2·√(h² − H²) =
                    // 2·√(25 − 16) = 6.
                    deriveWithCrossTable(vkey, QuadPyramidQuantity.LateralHeight, QuadPyramidQuantity.Height);
                    return true;
                }
                // SideLength from LateralEdge, AngleBaseAndLateralEdges
                if(keys.contains(QuadPyramidQuantity.LateralEdge.ordinal()) && keys.contains(QuadPyramidQuantity.AngleBaseAndLateralEdges.ordinal())) {
                    // One face angle together with the leg fixes the whole isosceles face. The
                    // argument given as ref goes into the triangle first, with recalculation off,
                    // so the triangle solves only once the second value arrives.
                    deriveWithFaceTable(vkey, QuadPyramidQuantity.AngleBaseAndLateralEdges, QuadPyramidQuantity.LateralEdge);
                    return true;
                }
                // SideLength from LateralEdge, AngleLateralEdges
                if(keys.contains(QuadPyramidQuantity.LateralEdge.ordinal()) && keys.contains(QuadPyramidQuantity.AngleLateralEdges.ordinal())) {
                    deriveWithFaceTable(vkey, QuadPyramidQuantity.AngleLateralEdges, QuadPyramidQuantity.LateralEdge);
                    return true;
                }
                // SideLength from LateralHeight, AngleBaseAndLateralEdges
                if(keys.contains(QuadPyramidQuantity.LateralHeight.ordinal()) && keys.contains(QuadPyramidQuantity.AngleBaseAndLateralEdges.ordinal())) {
                    // With the lateral height in place of the edge, the face triangle is still
                    // fixed: the tangent of the base angle is h/(a/2). A base angle of about 59.04
                    // degrees with h = 5 gives a half-side of 3.
                    deriveWithFaceTable(vkey, QuadPyramidQuantity.AngleBaseAndLateralEdges, QuadPyramidQuantity.LateralHeight);
                    return true;
                }
                // SideLength from LateralHeight, AngleLateralEdges
                if(keys.contains(QuadPyramidQuantity.LateralHeight.ordinal()) && keys.contains(QuadPyramidQuantity.AngleLateralEdges.ordinal())) {
                    deriveWithFaceTable(vkey, QuadPyramidQuantity.AngleLateralEdges, QuadPyramidQuantity.LateralHeight);
                    return true;
                }
                // SideLength from Volume, Height
                if(keys.contains(QuadPyramidQuantity.Volume.ordinal()) && keys.contains(QuadPyramidQuantity.Height.ordinal())) {
                    // Volume pairs only with Height in this case; deriveVolume's SideLength branch
                    // reads the height field, which is the source in this call.
                    deriveVolume(vkey, QuadPyramidQuantity.Height);
                    return true;
                }
                // SideLength from LateralEdge, FaceArea
                if(keys.contains(QuadPyramidQuantity.LateralEdge.ordinal()) && keys.contains(QuadPyramidQuantity.FaceArea.ordinal())) {
                    deriveWithFaceTable(vkey, QuadPyramidQuantity.FaceArea, QuadPyramidQuantity.LateralEdge);
                    return true;
                }
                // SideLength from FaceArea, AngleBaseAndLateralEdges
                if(keys.contains(QuadPyramidQuantity.FaceArea.ordinal()) && keys.contains(QuadPyramidQuantity.AngleBaseAndLateralEdges.ordinal())) {
                    deriveWithFaceTable(vkey, QuadPyramidQuantity.AngleBaseAndLateralEdges, QuadPyramidQuantity.FaceArea);
                    return true;
                }
                // SideLength from FaceArea, AngleLateralEdges
                if(keys.contains(QuadPyramidQuantity.FaceArea.ordinal()) && keys.contains(QuadPyramidQuantity.AngleLateralEdges.ordinal())) {
                    deriveWithFaceTable(vkey, QuadPyramidQuantity.AngleLateralEdges, QuadPyramidQuantity.FaceArea);
                    return true;
                }
                // SideLength from Height, AngleCrossSection
                if(keys.contains(QuadPyramidQuantity.Height.ordinal()) && keys.contains(QuadPyramidQuantity.AngleCrossSection.ordinal())) {
                    // AngleCrossSection is the base angle of the cross-section, between the base
                    // and a lateral height. With H = 4 and a base angle of about 53.13 degrees,
                    // half the side is 4/tan(53.13°) = 3, so the side is 6.
                    deriveWithCrossTable(vkey, QuadPyramidQuantity.AngleCrossSection, QuadPyramidQuantity.Height);
                    return true;
                }
                // SideLength from Height, AngleApex
                if(keys.contains(QuadPyramidQuantity.Height.ordinal()) && keys.contains(QuadPyramidQuantity.AngleApex.ordinal())) {
                    // AngleApex is the angle at the top of the cross-section. Half of it, about
                    // 36.87 degrees, has tangent (a/2)/H, so H = 4 gives a half-side of 3.
                    deriveWithCrossTable(vkey, QuadPyramidQuantity.AngleApex, QuadPyramidQuantity.Height);
                    return true;
                }
                // SideLength from LateralHeight, AngleCrossSection
                if(keys.contains(QuadPyramidQuantity.LateralHeight.ordinal()) && keys.contains(QuadPyramidQuantity.AngleCrossSection.ordinal())) {
                    deriveWithCrossTable(vkey, QuadPyramidQuantity.AngleCrossSection, QuadPyramidQuantity.LateralHeight);
                    return true;
                }
                // SideLength from LateralHeight, AngleApex
                if(keys.contains(QuadPyramidQuantity.LateralHeight.ordinal()) && keys.contains(QuadPyramidQuantity.AngleApex.ordinal())) {
                    deriveWithCrossTable(vkey, QuadPyramidQuantity.AngleApex, QuadPyramidQuantity.LateralHeight);
                    return true;
                }
                // SideLength from LateralHeight, AreaCrossSection
                if(keys.contains(QuadPyramidQuantity.LateralHeight.ordinal()) && keys.contains(QuadPyramidQuantity.AreaCrossSection.ordinal())) {
                    deriveWithCrossTable(vkey, QuadPyramidQuantity.AreaCrossSection, QuadPyramidQuantity.LateralHeight);
                    return true;
                }
                // SideLength from AreaCrossSection, AngleApex
                if(keys.contains(QuadPyramidQuantity.AreaCrossSection.ordinal()) && keys.contains(QuadPyramidQuantity.AngleApex.ordinal())) {
                    // Here only an area and an angle are known; the cross-section triangle
                    // sub-solver decides the shape from those two values alone.
                    deriveWithCrossTable(vkey, QuadPyramidQuantity.AngleApex, QuadPyramidQuantity.AreaCrossSection);
                    return true;
                }
                // SideLength from AreaCrossSection, AngleCrossSection
                if(keys.contains(QuadPyramidQuantity.AreaCrossSection.ordinal()) && keys.contains(QuadPyramidQuantity.AngleCrossSection.ordinal())) {
                    // Unlike most calls, the area is passed as ref and the angle as src. The order
                    // only decides which of the two evaluate calls starts the triangle's
                    // recalculation.
                    deriveWithCrossTable(vkey, QuadPyramidQuantity.AreaCrossSection, QuadPyramidQuantity.AngleCrossSection);
                    return true;
                }
                // No rule matched. Control reaches the final return false, and a later pass may
                // succeed once more quantities have joined keys.
                break;
            // Volume rules are tried first. Then come pairs solved in the cross-section triangle,
            // with SideLength or LateralHeight, or in the edge triangle, with BaseDiagonal or
            // LateralEdge. Height is HeightA in both triangles, which is what lets a height found
            // through one triangle feed the other.
            case Height:
                // Height from Volume, SideLength
                if(keys.contains(QuadPyramidQuantity.Volume.ordinal()) && keys.contains(QuadPyramidQuantity.SideLength.ordinal())) {
                    // From V = a²·H/3: V = 48 with a = 6 gives H = 3·48/36 = 4.
                    deriveVolume(vkey, QuadPyramidQuantity.SideLength);
                    return true;
                }
                // Height from Volume, BaseArea
                if(keys.contains(QuadPyramidQuantity.Volume.ordinal()) && keys.contains(QuadPyramidQuantity.BaseArea.ordinal())) {
                    // 3V divided by the base area: 3·48/36 = 4.
                    deriveVolume(vkey, QuadPyramidQuantity.BaseArea);
                    return true;
                }
                // Height from SideLength, AreaCrossSection
                if(keys.contains(QuadPyramidQuantity.SideLength.ordinal()) && keys.contains(QuadPyramidQuantity.AreaCrossSection.ordinal())) {
                    // The cross-section's area is a·H/2, so an area of 12 with a side of 6 gives H
                    // = 4.
                    deriveWithCrossTable(vkey, QuadPyramidQuantity.AreaCrossSection, QuadPyramidQuantity.SideLength);
                    return true;
                }
                // Height from BaseDiagonal, AreaCrossSectionByEdges
                if(keys.contains(QuadPyramidQuantity.BaseDiagonal.ordinal()) && keys.contains(QuadPyramidQuantity.AreaCrossSectionByEdges.ordinal())) {
                    // The edge triangle's area is d·H/2, so an area of 12√2 with a diagonal of 6√2
                    // gives H = 4.
                    deriveWithEdgeTable(vkey, QuadPyramidQuantity.AreaCrossSectionByEdges, QuadPyramidQuantity.BaseDiagonal);
                    return true;
                }
                // Height from SideLength, LateralHeight
                if(keys.contains(QuadPyramidQuantity.SideLength.ordinal()) && keys.contains(QuadPyramidQuantity.LateralHeight.ordinal())) {
                    // H = √(h² − (a/2)²) = √(25 − 9) = 4.
                    deriveWithCrossTable(vkey, QuadPyramidQuantity.LateralHeight, QuadPyramidQuantity.SideLength);
                    return true;
                }
                // Height from BaseDiagonal, LateralEdge
                if(keys.contains(QuadPyramidQuantity.BaseDiagonal.ordinal()) && keys.contains(QuadPyramidQuantity.LateralEdge.ordinal())) {
                    // The lateral edge is the leg over half the diagonal: H = √(e² − (d/2)²) =
                    // √(34 − 18) = 4.
                    deriveWithEdgeTable(vkey, QuadPyramidQuantity.LateralEdge, QuadPyramidQuantity.BaseDiagonal);
                    return true;
                }
                // Height from SideLength, AngleCrossSection
                if(keys.contains(QuadPyramidQuantity.SideLength.ordinal()) && keys.contains(QuadPyramidQuantity.AngleCrossSection.ordinal())) {
                    deriveWithCrossTable(vkey, QuadPyramidQuantity.AngleCrossSection, QuadPyramidQuantity.SideLength);
                    return true;
                }
                // Height from SideLength, AngleApex
                if(keys.contains(QuadPyramidQuantity.SideLength.ordinal()) && keys.contains(QuadPyramidQuantity.AngleApex.ordinal())) {
                    deriveWithCrossTable(vkey, QuadPyramidQuantity.AngleApex, QuadPyramidQuantity.SideLength);
                    return true;
                }
                // Height from LateralHeight, AngleCrossSection
                if(keys.contains(QuadPyramidQuantity.LateralHeight.ordinal()) && keys.contains(QuadPyramidQuantity.AngleCrossSection.ordinal())) {
                    deriveWithCrossTable(vkey, QuadPyramidQuantity.AngleCrossSection, QuadPyramidQuantity.LateralHeight);
                    return true;
                }
                // Height from LateralHeight, AngleApex
                if(keys.contains(QuadPyramidQuantity.LateralHeight.ordinal()) && keys.contains(QuadPyramidQuantity.AngleApex.ordinal())) {
                    deriveWithCrossTable(vkey, QuadPyramidQuantity.AngleApex, QuadPyramidQuantity.LateralHeight);
                    return true;
                }
                // Height from BaseDiagonal, AngleLateralEdgeAndBase
                if(keys.contains(QuadPyramidQuantity.BaseDiagonal.ordinal()) && keys.contains(QuadPyramidQuantity.AngleLateralEdgeAndBase.ordinal())) {
                    // The edge-to-base angle satisfies tan β = H/(d/2), so H = (d/2)·tan β; a
                    // half-diagonal of 3√2 and about 43.31 degrees give 4.
                    deriveWithEdgeTable(vkey, QuadPyramidQuantity.AngleLateralEdgeAndBase, QuadPyramidQuantity.BaseDiagonal);
                    return true;
                }
                // Height from BaseDiagonal, AngleOppositeLateralEdges
                if(keys.contains(QuadPyramidQuantity.BaseDiagonal.ordinal()) && keys.contains(QuadPyramidQuantity.AngleOppositeLateralEdges.ordinal())) {
                    deriveWithEdgeTable(vkey, QuadPyramidQuantity.AngleOppositeLateralEdges, QuadPyramidQuantity.BaseDiagonal);
                    return true;
                }
                // Height from LateralEdge, AngleLateralEdgeAndBase
                if(keys.contains(QuadPyramidQuantity.LateralEdge.ordinal()) && keys.contains(QuadPyramidQuantity.AngleLateralEdgeAndBase.ordinal())) {
                    deriveWithEdgeTable(vkey, QuadPyramidQuantity.AngleLateralEdgeAndBase, QuadPyramidQuantity.LateralEdge);
                    return true;
                }
                // Height from LateralEdge, AngleOppositeLateralEdges
                if(keys.contains(QuadPyramidQuantity.LateralEdge.ordinal()) && keys.contains(QuadPyramidQuantity.AngleOppositeLateralEdges.ordinal())) {
                    deriveWithEdgeTable(vkey, QuadPyramidQuantity.AngleOppositeLateralEdges, QuadPyramidQuantity.LateralEdge);
                    return true;
                }
                // Height from LateralHeight, AreaCrossSection
                if(keys.contains(QuadPyramidQuantity.LateralHeight.ordinal()) && keys.contains(QuadPyramidQuantity.AreaCrossSection.ordinal())) {
                    deriveWithCrossTable(vkey, QuadPyramidQuantity.AreaCrossSection, QuadPyramidQuantity.LateralHeight);
                    return true;
                }
                // Height from LateralEdge, AreaCrossSectionByEdges
                if(keys.contains(QuadPyramidQuantity.LateralEdge.ordinal()) && keys.contains(QuadPyramidQuantity.AreaCrossSectionByEdges.ordinal())) {
                    deriveWithEdgeTable(vkey, QuadPyramidQuantity.AreaCrossSectionByEdges, QuadPyramidQuantity.LateralEdge);
                    return true;
                }
                break;
            // The total area has a single rule: base plus four congruent faces, computed directly
            // without a sub-solver.
            case Area:
                // Area from FaceArea, BaseArea
                if(keys.contains(QuadPyramidQuantity.FaceArea.ordinal()) && keys.contains(QuadPyramidQuantity.BaseArea.ordinal())) {
                    computeArea();
                    return true;
                }
                break;
            // Any one base quantity is enough through the square. Failing that, the case uses the
            // volume with the height, then the total area minus four faces. vkey equals
            // QuadPyramidQuantity.BaseArea inside this case, so the mixed spellings in the calls
            // do not change what is computed.
            case BaseArea:
                // BaseArea from SideLength
                if(keys.contains(QuadPyramidQuantity.SideLength.ordinal())) {
                    deriveWithBaseTable(QuadPyramidQuantity.BaseArea, QuadPyramidQuantity.SideLength);
                    return true;
                }
                // BaseArea from BaseDiagonal
                if(keys.contains(QuadPyramidQuantity.BaseDiagonal.ordinal())) {
                    deriveWithBaseTable(QuadPyramidQuantity.BaseArea, QuadPyramidQuantity.BaseDiagonal);
                    return true;
                }
                // BaseArea from BasePerimeter
                if(keys.contains(QuadPyramidQuantity.BasePerimeter.ordinal())) {
                    deriveWithBaseTable(vkey, QuadPyramidQuantity.BasePerimeter);
                    return true;
                }
                // BaseArea from Volume, Height
                if(keys.contains(QuadPyramidQuantity.Volume.ordinal()) && keys.contains(QuadPyramidQuantity.Height.ordinal())) {
                    // 3V over H: 3·48/4 = 36.
                    deriveVolume(QuadPyramidQuantity.BaseArea, QuadPyramidQuantity.Height);
                    return true;
                }
                // BaseArea from Area, FaceArea
                if(keys.contains(QuadPyramidQuantity.Area.ordinal()) && keys.contains(QuadPyramidQuantity.FaceArea.ordinal())) {
                    // Total area minus four faces: 96 − 4·15 = 36.
                    computeBaseArea();
                    return true;
                }
                break;
            // Base-square rules come first. The remaining rules use the edge triangle, whose base
            // (SideA) is the diagonal and whose other members are Height, LateralEdge,
            // AreaCrossSectionByEdges and the two edge angles.
            case BaseDiagonal:
                // BaseDiagonal from SideLength
                if(keys.contains(QuadPyramidQuantity.SideLength.ordinal()))  {
                    deriveWithBaseTable(QuadPyramidQuantity.BaseDiagonal, QuadPyramidQuantity.SideLength);
                    return true;
                }
                // BaseDiagonal from BaseArea
                if(keys.contains(QuadPyramidQuantity.BaseArea.ordinal())) {
                    deriveWithBaseTable(QuadPyramidQuantity.BaseDiagonal, QuadPyramidQuantity.BaseArea);
                    return true;
                }
                // BaseDiagonal from BasePerimeter
                if(keys.contains(QuadPyramidQuantity.BasePerimeter.ordinal())) {
                    deriveWithBaseTable(vkey, QuadPyramidQuantity.BasePerimeter);
                    return true;
                }
                // BaseDiagonal from Height, AreaCrossSectionByEdges
                if(keys.contains(QuadPyramidQuantity.AreaCrossSectionByEdges.ordinal()) && keys.contains(QuadPyramidQuantity.Height.ordinal())) {
                    // The edge triangle's area is d·H/2, so 12√2 with H = 4 gives d = 2·12√2/4 =
                    // 6√2.
                    deriveWithEdgeTable(vkey, QuadPyramidQuantity.Height, QuadPyramidQuantity.AreaCrossSectionByEdges);
                    return true;
                }
                // BaseDiagonal from Height, LateralEdge
                if(keys.contains(QuadPyramidQuantity.LateralEdge.ordinal()) && keys.contains(QuadPyramidQuantity.Height.ordinal())) {
                    // d = 2·√(e² − H²) = 2·√(34 − 16) = 2·√18 = 6√2, about 8.49.
                    deriveWithEdgeTable(vkey, QuadPyramidQuantity.Height, QuadPyramidQuantity.LateralEdge);
                    return true;
                }
                // BaseDiagonal from LateralEdge, AngleLateralEdgeAndBase
                if(keys.contains(QuadPyramidQuantity.LateralEdge.ordinal()) && keys.contains(QuadPyramidQuantity.AngleLateralEdgeAndBase.ordinal())) {
                    deriveWithEdgeTable(vkey, QuadPyramidQuantity.AngleLateralEdgeAndBase, QuadPyramidQuantity.LateralEdge);
                    return true;
                }
                // BaseDiagonal from LateralEdge, AngleOppositeLateralEdges
                if(keys.contains(QuadPyramidQuantity.LateralEdge.ordinal()) && keys.contains(QuadPyramidQuantity.AngleOppositeLateralEdges.ordinal())) {
                    deriveWithEdgeTable(vkey, QuadPyramidQuantity.AngleOppositeLateralEdges, QuadPyramidQuantity.LateralEdge);
                    return true;
                }
                // BaseDiagonal from Height, AngleLateralEdgeAndBase
                if(keys.contains(QuadPyramidQuantity.Height.ordinal()) && keys.contains(QuadPyramidQuantity.AngleLateralEdgeAndBase.ordinal())) {
                    deriveWithEdgeTable(vkey, QuadPyramidQuantity.AngleLateralEdgeAndBase, QuadPyramidQuantity.Height);
                    return true;
                }
                // BaseDiagonal from Height, AngleOppositeLateralEdges
                if(keys.contains(QuadPyramidQuantity.Height.ordinal()) && keys.contains(QuadPyramidQuantity.AngleOppositeLateralEdges.ordinal())) {
                    deriveWithEdgeTable(vkey, QuadPyramidQuantity.AngleOppositeLateralEdges, QuadPyramidQuantity.Height);
                    return true;
                }
                // BaseDiagonal from LateralEdge, AreaCrossSectionByEdges
                if(keys.contains(QuadPyramidQuantity.LateralEdge.ordinal()) && keys.contains(QuadPyramidQuantity.AreaCrossSectionByEdges.ordinal())) {
                    deriveWithEdgeTable(vkey, QuadPyramidQuantity.AreaCrossSectionByEdges, QuadPyramidQuantity.LateralEdge);
                    return true;
                }
                // BaseDiagonal from AreaCrossSectionByEdges, AngleLateralEdgeAndBase
                if(keys.contains(QuadPyramidQuantity.AreaCrossSectionByEdges.ordinal()) && keys.contains(QuadPyramidQuantity.AngleLateralEdgeAndBase.ordinal())) {
                    deriveWithEdgeTable(vkey, QuadPyramidQuantity.AngleLateralEdgeAndBase, QuadPyramidQuantity.AreaCrossSectionByEdges);
                    return true;
                }
                // BaseDiagonal from AreaCrossSectionByEdges, AngleOppositeLateralEdges
                if(keys.contains(QuadPyramidQuantity.AreaCrossSectionByEdges.ordinal()) && keys.contains(QuadPyramidQuantity.AngleOppositeLateralEdges.ordinal())) {
                    deriveWithEdgeTable(vkey, QuadPyramidQuantity.AngleOppositeLateralEdges, QuadPyramidQuantity.AreaCrossSectionByEdges);
                    return true;
                }
                break;
            // The perimeter is reachable only through the square, from any one of the other three
            // base quantities; a side of 6 gives 24.
            case BasePerimeter:
                // BasePerimeter from SideLength
                if(keys.contains(QuadPyramidQuantity.SideLength.ordinal())) {
                    deriveWithBaseTable(vkey, QuadPyramidQuantity.SideLength);
                    return true;
                }
                // BasePerimeter from BaseDiagonal
                if(keys.contains(QuadPyramidQuantity.BaseDiagonal.ordinal())) {
                    deriveWithBaseTable(vkey, QuadPyramidQuantity.BaseDiagonal);
                    return true;
                }
                // BasePerimeter from BaseArea
                if(keys.contains(QuadPyramidQuantity.BaseArea.ordinal())) {
                    deriveWithBaseTable(vkey, QuadPyramidQuantity.BaseArea);
                    return true;
                }
                break;
            // BaseArea with Height is tried before SideLength with Height. A consistent pair gives
            // the same volume either way, but the formula recorded differs.
            case Volume:
                // Volume from BaseArea, Height
                if(keys.contains(QuadPyramidQuantity.BaseArea.ordinal()) && keys.contains(QuadPyramidQuantity.Height.ordinal())) {
                    // 36·4/3 = 48.
                    computeVolume(QuadPyramidQuantity.BaseArea);
                    return true;
                }
                // Volume from SideLength, Height
                if(keys.contains(QuadPyramidQuantity.SideLength.ordinal()) && keys.contains(QuadPyramidQuantity.Height.ordinal())) {
                    // 6²·4/3 = 48, the same value as the base-area rule for consistent inputs.
                    computeVolume(QuadPyramidQuantity.SideLength);
                    return true;
                }
                break;
            // Total minus base is tried first. All other rules are solved in the face triangle,
            // where the face area is its Area.
            case FaceArea:
                // FaceArea from Area, BaseArea
                if(keys.contains(QuadPyramidQuantity.Area.ordinal()) && keys.contains(QuadPyramidQuantity.BaseArea.ordinal())) {
                    // (96 − 36)/4 = 15.
                    computeFaceArea();
                    return true;
                }
                // FaceArea from SideLength, LateralHeight
                if(keys.contains(QuadPyramidQuantity.SideLength.ordinal()) && keys.contains(QuadPyramidQuantity.LateralHeight.ordinal())) {
                    // a·h/2 = 6·5/2 = 15.
                    deriveWithFaceTable(vkey, QuadPyramidQuantity.SideLength, QuadPyramidQuantity.LateralHeight);
                    return true;
                }
                // FaceArea from SideLength, LateralEdge
                if(keys.contains(QuadPyramidQuantity.SideLength.ordinal()) && keys.contains(QuadPyramidQuantity.LateralEdge.ordinal())) {
                    // A side of 6 with an edge of √34 gives h = √(34 − 9) = 5, hence an area of
                    // 15.
                    deriveWithFaceTable(vkey, QuadPyramidQuantity.SideLength, QuadPyramidQuantity.LateralEdge);
                    return true;
                }
                // FaceArea from LateralHeight, LateralEdge
                if(keys.contains(QuadPyramidQuantity.LateralHeight.ordinal()) && keys.contains(QuadPyramidQuantity.LateralEdge.ordinal())) {
                    deriveWithFaceTable(vkey, QuadPyramidQuantity.LateralHeight, QuadPyramidQuantity.LateralEdge);
                    return true;
                }
                // FaceArea from SideLength, AngleLateralEdges
                if(keys.contains(QuadPyramidQuantity.SideLength.ordinal()) && keys.contains(QuadPyramidQuantity.AngleLateralEdges.ordinal())) {
                    deriveWithFaceTable(vkey, QuadPyramidQuantity.AngleLateralEdges, QuadPyramidQuantity.SideLength);
                    return true;
                }
                // FaceArea from SideLength, AngleBaseAndLateralEdges
                if(keys.contains(QuadPyramidQuantity.SideLength.ordinal()) && keys.contains(QuadPyramidQuantity.AngleBaseAndLateralEdges.ordinal())) {
                    deriveWithFaceTable(vkey, QuadPyramidQuantity.AngleBaseAndLateralEdges, QuadPyramidQuantity.SideLength);
                    return true;
                }
                // FaceArea from LateralHeight, AngleLateralEdges
                if(keys.contains(QuadPyramidQuantity.LateralHeight.ordinal()) && keys.contains(QuadPyramidQuantity.AngleLateralEdges.ordinal())) {
                    deriveWithFaceTable(vkey, QuadPyramidQuantity.AngleLateralEdges, QuadPyramidQuantity.LateralHeight);
                    return true;
                }
                // FaceArea from LateralHeight, AngleBaseAndLateralEdges
                if(keys.contains(QuadPyramidQuantity.LateralHeight.ordinal()) && keys.contains(QuadPyramidQuantity.AngleBaseAndLateralEdges.ordinal())) {
                    deriveWithFaceTable(vkey, QuadPyramidQuantity.AngleBaseAndLateralEdges, QuadPyramidQuantity.LateralHeight);
                    return true;
                }
                // FaceArea from LateralEdge, AngleLateralEdges
                if(keys.contains(QuadPyramidQuantity.LateralEdge.ordinal()) && keys.contains(QuadPyramidQuantity.AngleLateralEdges.ordinal())) {
                    deriveWithFaceTable(vkey, QuadPyramidQuantity.AngleLateralEdges, QuadPyramidQuantity.LateralEdge);
                    return true;
                }
                // FaceArea from LateralEdge, AngleBaseAndLateralEdges
                if(keys.contains(QuadPyramidQuantity.LateralEdge.ordinal()) && keys.contains(QuadPyramidQuantity.AngleBaseAndLateralEdges.ordinal())) {
                    deriveWithFaceTable(vkey, QuadPyramidQuantity.AngleBaseAndLateralEdges, QuadPyramidQuantity.LateralEdge);
                    return true;
                }
                break;
            // All rules here are solved in the cross-section triangle, whose Area this quantity
            // is; two of its other members, or one member with an angle, suffice.
            case AreaCrossSection:
                // AreaCrossSection from SideLength, Height
                if(keys.contains(QuadPyramidQuantity.SideLength.ordinal()) && keys.contains(QuadPyramidQuantity.Height.ordinal())) {
                    // a·H/2 = 6·4/2 = 12.
                    deriveWithCrossTable(vkey, QuadPyramidQuantity.Height, QuadPyramidQuantity.SideLength);
                    return true;
                }
                // AreaCrossSection from SideLength, LateralHeight
                if(keys.contains(QuadPyramidQuantity.SideLength.ordinal()) && keys.contains(QuadPyramidQuantity.LateralHeight.ordinal())) {
                    // h = 5 and a = 6 give H = √(25 − 9) = 4, so the area is 12.
                    deriveWithCrossTable(vkey, QuadPyramidQuantity.LateralHeight, QuadPyramidQuantity.SideLength);
                    return true;
                }
                // AreaCrossSection from SideLength, AngleCrossSection
                if(keys.contains(QuadPyramidQuantity.SideLength.ordinal()) && keys.contains(QuadPyramidQuantity.AngleCrossSection.ordinal())) {
                    deriveWithCrossTable(vkey, QuadPyramidQuantity.AngleCrossSection, QuadPyramidQuantity.SideLength);
                    return true;
                }
                // AreaCrossSection from SideLength, AngleApex
                if(keys.contains(QuadPyramidQuantity.SideLength.ordinal()) && keys.contains(QuadPyramidQuantity.AngleApex.ordinal())) {
                    deriveWithCrossTable(vkey, QuadPyramidQuantity.AngleApex, QuadPyramidQuantity.SideLength);
                    return true;
                }
                // AreaCrossSection from Height, LateralHeight
                if(keys.contains(QuadPyramidQuantity.Height.ordinal()) && keys.contains(QuadPyramidQuantity.LateralHeight.ordinal())) {
                    deriveWithCrossTable(vkey, QuadPyramidQuantity.LateralHeight, QuadPyramidQuantity.Height);
                    return true;
                }
                // AreaCrossSection from Height, AngleCrossSection
                if(keys.contains(QuadPyramidQuantity.Height.ordinal()) && keys.contains(QuadPyramidQuantity.AngleCrossSection.ordinal())) {
                    deriveWithCrossTable(vkey, QuadPyramidQuantity.AngleCrossSection, QuadPyramidQuantity.Height);
                    return true;
                }
                // AreaCrossSection from Height, AngleApex
                if(keys.contains(QuadPyramidQuantity.Height.ordinal()) && keys.contains(QuadPyramidQuantity.AngleApex.ordinal())) {
                    deriveWithCrossTable(vkey, QuadPyramidQuantity.AngleApex, QuadPyramidQuantity.Height);
                    return true;
                }
                // AreaCrossSection from LateralHeight, AngleCrossSection
                if(keys.contains(QuadPyramidQuantity.LateralHeight.ordinal()) && keys.contains(QuadPyramidQuantity.AngleCrossSection.ordinal())) {
                    deriveWithCrossTable(vkey, QuadPyramidQuantity.AngleCrossSection, QuadPyramidQuantity.LateralHeight);
                    return true;
                }
                // AreaCrossSection from LateralHeight, AngleApex
                if(keys.contains(QuadPyramidQuantity.LateralHeight.ordinal()) && keys.contains(QuadPyramidQuantity.AngleApex.ordinal())) {
                    deriveWithCrossTable(vkey, QuadPyramidQuantity.AngleApex, QuadPyramidQuantity.LateralHeight);
                    return true;
                }
                break;
            // The lateral height belongs to two triangles: it is the height of the face triangle
            // and a leg of the cross-section triangle. The rules switch between them depending on
            // which partner is known.
            case LateralHeight:
                // LateralHeight from SideLength, FaceArea
                if(keys.contains(QuadPyramidQuantity.SideLength.ordinal()) && keys.contains(QuadPyramidQuantity.FaceArea.ordinal())) {
                    // h = 2·FaceArea/a = 2·15/6 = 5.
                    deriveWithFaceTable(vkey, QuadPyramidQuantity.FaceArea, QuadPyramidQuantity.SideLength);
                    return true;
                }
                // LateralHeight from SideLength, LateralEdge
                if(keys.contains(QuadPyramidQuantity.SideLength.ordinal()) && keys.contains(QuadPyramidQuantity.LateralEdge.ordinal())) {
                    // h = √(e² − (a/2)²) = √(34 − 9) = 5.
                    deriveWithFaceTable(vkey, QuadPyramidQuantity.LateralEdge, QuadPyramidQuantity.SideLength);
                    return true;
                }
                // LateralHeight from SideLength, Height
                if(keys.contains(QuadPyramidQuantity.SideLength.ordinal()) && keys.contains(QuadPyramidQuantity.Height.ordinal())) {
                    // h = √(H² + (a/2)²) = √(16 + 9) = 5.
                    deriveWithCrossTable(vkey, QuadPyramidQuantity.Height, QuadPyramidQuantity.SideLength);
                    return true;
                }
                // LateralHeight from SideLength, AngleBaseAndLateralEdges
                if(keys.contains(QuadPyramidQuantity.SideLength.ordinal()) && keys.contains(QuadPyramidQuantity.AngleBaseAndLateralEdges.ordinal())) {
                    deriveWithFaceTable(vkey, QuadPyramidQuantity.AngleBaseAndLateralEdges, QuadPyramidQuantity.SideLength);
                    return true;
                }
                // LateralHeight from SideLength, AngleLateralEdges
                if(keys.contains(QuadPyramidQuantity.SideLength.ordinal()) && keys.contains(QuadPyramidQuantity.AngleLateralEdges.ordinal())) {
                    deriveWithFaceTable(vkey, QuadPyramidQuantity.AngleLateralEdges, QuadPyramidQuantity.SideLength);
                    return true;
                }
                // LateralHeight from LateralEdge, AngleBaseAndLateralEdges
                if(keys.contains(QuadPyramidQuantity.LateralEdge.ordinal()) && keys.contains(QuadPyramidQuantity.AngleBaseAndLateralEdges.ordinal())) {
                    deriveWithFaceTable(vkey, QuadPyramidQuantity.AngleBaseAndLateralEdges, QuadPyramidQuantity.LateralEdge);
                    return true;
                }
                // LateralHeight from LateralEdge, AngleLateralEdges
                if(keys.contains(QuadPyramidQuantity.LateralEdge.ordinal()) && keys.contains(QuadPyramidQuantity.AngleLateralEdges.ordinal())) {
                    deriveWithFaceTable(vkey, QuadPyramidQuantity.AngleLateralEdges, QuadPyramidQuantity.LateralEdge);
                    return true;
                }
                // LateralHeight from SideLength, AngleCrossSection
                if(keys.contains(QuadPyramidQuantity.SideLength.ordinal()) && keys.contains(QuadPyramidQuantity.AngleCrossSection.ordinal())) {
                    deriveWithCrossTable(vkey, QuadPyramidQuantity.AngleCrossSection, QuadPyramidQuantity.SideLength);
                    return true;
                }
                // LateralHeight from SideLength, AngleApex
                if(keys.contains(QuadPyramidQuantity.SideLength.ordinal()) && keys.contains(QuadPyramidQuantity.AngleApex.ordinal())) {
                    deriveWithCrossTable(vkey, QuadPyramidQuantity.AngleApex, QuadPyramidQuantity.SideLength);
                    return true;
                }
                // LateralHeight from Height, AngleCrossSection
                if(keys.contains(QuadPyramidQuantity.Height.ordinal()) && keys.contains(QuadPyramidQuantity.AngleCrossSection.ordinal())) {
                    deriveWithCrossTable(vkey, QuadPyramidQuantity.AngleCrossSection, QuadPyramidQuantity.Height);
                    return true;
                }
                // LateralHeight from Height, AngleApex
                if(keys.contains(QuadPyramidQuantity.Height.ordinal()) && keys.contains(QuadPyramidQuantity.AngleApex.ordinal())) {
                    deriveWithCrossTable(vkey, QuadPyramidQuantity.AngleApex, QuadPyramidQuantity.Height);
                    return true;
                }
                // LateralHeight from AreaCrossSection, AngleApex
                if(keys.contains(QuadPyramidQuantity.AreaCrossSection.ordinal()) && keys.contains(QuadPyramidQuantity.AngleApex.ordinal())) {
                    deriveWithCrossTable(vkey, QuadPyramidQuantity.AngleApex, QuadPyramidQuantity.AreaCrossSection);
                    return true;
                }
                // LateralHeight from AreaCrossSection, AngleCrossSection
                if(keys.contains(QuadPyramidQuantity.AreaCrossSection.ordinal()) && keys.contains(QuadPyramidQuantity.AngleCrossSection.ordinal())) {
                    deriveWithCrossTable(vkey, QuadPyramidQuantity.AreaCrossSection, QuadPyramidQuantity.AngleCrossSection);
                    return true;
                }
                // LateralHeight from LateralEdge, FaceArea
                if(keys.contains(QuadPyramidQuantity.LateralEdge.ordinal()) && keys.contains(QuadPyramidQuantity.FaceArea.ordinal())) {
                    deriveWithFaceTable(vkey, QuadPyramidQuantity.FaceArea, QuadPyramidQuantity.LateralEdge);
                    return true;
                }
                // LateralHeight from SideLength, AreaCrossSection
                if(keys.contains(QuadPyramidQuantity.SideLength.ordinal()) && keys.contains(QuadPyramidQuantity.AreaCrossSection.ordinal())) {
                    deriveWithCrossTable(vkey, QuadPyramidQuantity.AreaCrossSection, QuadPyramidQuantity.SideLength);
                    return true;
                }
                // LateralHeight from Height, AreaCrossSection
                if(keys.contains(QuadPyramidQuantity.Height.ordinal()) && keys.contains(QuadPyramidQuantity.AreaCrossSection.ordinal())) {
                    deriveWithCrossTable(vkey, QuadPyramidQuantity.AreaCrossSection, QuadPyramidQuantity.Height);
                    return true;
                }
                break;
            // The single-angle rule comes first. The cross-section triangle is isosceles, so its
            // apex angle plus twice its base angle is a straight angle, and one angle fixes the
            // other.
            case AngleApex:
                // AngleApex from AngleCrossSection
                if(keys.contains(QuadPyramidQuantity.AngleCrossSection.ordinal())) {
                    deriveAngleApex(vkey, QuadPyramidQuantity.AngleCrossSection);
                    return true;
                }
                // AngleApex from SideLength, Height
                if(keys.contains(QuadPyramidQuantity.SideLength.ordinal()) && keys.contains(QuadPyramidQuantity.Height.ordinal())) {
                    // With a = 6 and H = 4, the base angle is about 53.13 degrees and the apex
                    // angle about 73.74 degrees.
                    deriveWithCrossTable(vkey, QuadPyramidQuantity.Height, QuadPyramidQuantity.SideLength);
                    return true;
                }
                // AngleApex from SideLength, LateralHeight
                if(keys.contains(QuadPyramidQuantity.SideLength.ordinal()) && keys.contains(QuadPyramidQuantity.LateralHeight.ordinal())) {
                    deriveWithCrossTable(vkey, QuadPyramidQuantity.LateralHeight, QuadPyramidQuantity.SideLength);
                    return true;
                }
                // AngleApex from Height, LateralHeight
                if(keys.contains(QuadPyramidQuantity.Height.ordinal()) && keys.contains(QuadPyramidQuantity.LateralHeight.ordinal())) {
                    deriveWithCrossTable(vkey, QuadPyramidQuantity.LateralHeight, QuadPyramidQuantity.Height);
                    return true;
                }
                break;
            // Mirror of the AngleApex case: a base angle of about 53.13 degrees follows from an
            // apex angle of about 73.74 degrees, or from any of the listed pairs.
            case AngleCrossSection:
                // AngleCrossSection from AngleApex
                if(keys.contains(QuadPyramidQuantity.AngleApex.ordinal())) {
                    deriveAngleApex(vkey, QuadPyramidQuantity.AngleApex);
                    return true;
                }
                // AngleCrossSection from SideLength, Height
                if(keys.contains(QuadPyramidQuantity.SideLength.ordinal()) && keys.contains(QuadPyramidQuantity.Height.ordinal())) {
                    deriveWithCrossTable(vkey, QuadPyramidQuantity.Height, QuadPyramidQuantity.SideLength);
                    return true;
                }
                // AngleCrossSection from SideLength, LateralHeight
                if(keys.contains(QuadPyramidQuantity.SideLength.ordinal()) && keys.contains(QuadPyramidQuantity.LateralHeight.ordinal())) {
                    deriveWithCrossTable(vkey, QuadPyramidQuantity.LateralHeight, QuadPyramidQuantity.SideLength);
                    return true;
                }
                // AngleCrossSection from Height, LateralHeight
                if(keys.contains(QuadPyramidQuantity.Height.ordinal()) && keys.contains(QuadPyramidQuantity.LateralHeight.ordinal())) {
                    deriveWithCrossTable(vkey, QuadPyramidQuantity.LateralHeight, QuadPyramidQuantity.Height);
                    return true;
                }
                break;
            // The lateral edge is a leg of both the edge triangle and the face triangle, so the
            // rules draw on both figures. The rule from the diagonal with the height is listed
            // first, so it wins whenever the diagonal and the height are both known.
            case LateralEdge:
                // LateralEdge from BaseDiagonal, Height
                if(keys.contains(QuadPyramidQuantity.BaseDiagonal.ordinal()) && keys.contains(QuadPyramidQuantity.Height.ordinal())) {
                    // e = √((d/2)² + H²) = √(18 + 16) = √34, about 5.83.
                    deriveWithEdgeTable(vkey, QuadPyramidQuantity.Height, QuadPyramidQuantity.BaseDiagonal);
                    return true;
                }
                // LateralEdge from SideLength, LateralHeight
                if(keys.contains(QuadPyramidQuantity.SideLength.ordinal()) && keys.contains(QuadPyramidQuantity.LateralHeight.ordinal())) {
                    deriveWithFaceTable(vkey, QuadPyramidQuantity.LateralHeight, QuadPyramidQuantity.SideLength);
                    return true;
                }
                // LateralEdge from SideLength, AngleBaseAndLateralEdges
                if(keys.contains(QuadPyramidQuantity.SideLength.ordinal()) && keys.contains(QuadPyramidQuantity.AngleBaseAndLateralEdges.ordinal())) {
                    deriveWithFaceTable(vkey, QuadPyramidQuantity.AngleBaseAndLateralEdges, QuadPyramidQuantity.SideLength);
                    return true;
                }
                // LateralEdge from SideLength, AngleLateralEdges
                if(keys.contains(QuadPyramidQuantity.SideLength.ordinal()) && keys.contains(QuadPyramidQuantity.AngleLateralEdges.ordinal())) {
                    deriveWithFaceTable(vkey, QuadPyramidQuantity.AngleLateralEdges, QuadPyramidQuantity.SideLength);
                    return true;
                }
                // LateralEdge from LateralHeight, AngleBaseAndLateralEdges
                if(keys.contains(QuadPyramidQuantity.LateralHeight.ordinal()) && keys.contains(QuadPyramidQuantity.AngleBaseAndLateralEdges.ordinal())) {
                    deriveWithFaceTable(vkey, QuadPyramidQuantity.AngleBaseAndLateralEdges, QuadPyramidQuantity.LateralHeight);
                    return true;
                }
                // LateralEdge from LateralHeight, AngleLateralEdges
                if(keys.contains(QuadPyramidQuantity.LateralHeight.ordinal()) && keys.contains(QuadPyramidQuantity.AngleLateralEdges.ordinal())) {
                    deriveWithFaceTable(vkey, QuadPyramidQuantity.AngleLateralEdges, QuadPyramidQuantity.LateralHeight);
                    return true;
                }
                // LateralEdge from FaceArea, AngleBaseAndLateralEdges
                if(keys.contains(QuadPyramidQuantity.FaceArea.ordinal()) && keys.contains(QuadPyramidQuantity.AngleBaseAndLateralEdges.ordinal())) {
                    deriveWithFaceTable(vkey, QuadPyramidQuantity.AngleBaseAndLateralEdges, QuadPyramidQuantity.FaceArea);
                    return true;
                }
                // LateralEdge from FaceArea, AngleLateralEdges
                if(keys.contains(QuadPyramidQuantity.FaceArea.ordinal()) && keys.contains(QuadPyramidQuantity.AngleLateralEdges.ordinal())) {
                    deriveWithFaceTable(vkey, QuadPyramidQuantity.AngleLateralEdges, QuadPyramidQuantity.FaceArea);
                    return true;
                }
                // LateralEdge from BaseDiagonal, AngleLateralEdgeAndBase
                if(keys.contains(QuadPyramidQuantity.BaseDiagonal.ordinal()) && keys.contains(QuadPyramidQuantity.AngleLateralEdgeAndBase.ordinal())) {
                    deriveWithEdgeTable(vkey, QuadPyramidQuantity.AngleLateralEdgeAndBase, QuadPyramidQuantity.BaseDiagonal);
                    return true;
                }
                // LateralEdge from BaseDiagonal, AngleOppositeLateralEdges
                if(keys.contains(QuadPyramidQuantity.BaseDiagonal.ordinal()) && keys.contains(QuadPyramidQuantity.AngleOppositeLateralEdges.ordinal())) {
                    deriveWithEdgeTable(vkey, QuadPyramidQuantity.AngleOppositeLateralEdges, QuadPyramidQuantity.BaseDiagonal);
                    return true;
                }
                // LateralEdge from Height, AngleLateralEdgeAndBase
                if(keys.contains(QuadPyramidQuantity.Height.ordinal()) && keys.contains(QuadPyramidQuantity.AngleLateralEdgeAndBase.ordinal())) {
                    deriveWithEdgeTable(vkey, QuadPyramidQuantity.AngleLateralEdgeAndBase, QuadPyramidQuantity.Height);
                    return true;
                }
                // LateralEdge from Height, AngleOppositeLateralEdges
                if(keys.contains(QuadPyramidQuantity.Height.ordinal()) && keys.contains(QuadPyramidQuantity.AngleOppositeLateralEdges.ordinal())) {
                    deriveWithEdgeTable(vkey, QuadPyramidQuantity.AngleOppositeLateralEdges, QuadPyramidQuantity.Height);
                    return true;
                }
                // LateralEdge from AreaCrossSectionByEdges, AngleOppositeLateralEdges
                if(keys.contains(QuadPyramidQuantity.AreaCrossSectionByEdges.ordinal()) && keys.contains(QuadPyramidQuantity.AngleOppositeLateralEdges.ordinal())) {
                    deriveWithEdgeTable(vkey, QuadPyramidQuantity.AreaCrossSectionByEdges, QuadPyramidQuantity.AngleOppositeLateralEdges);
                    return true;
                }
                // LateralEdge from AreaCrossSectionByEdges, AngleLateralEdgeAndBase
                if(keys.contains(QuadPyramidQuantity.AreaCrossSectionByEdges.ordinal()) && keys.contains(QuadPyramidQuantity.AngleLateralEdgeAndBase.ordinal())) {
                    deriveWithEdgeTable(vkey, QuadPyramidQuantity.AngleLateralEdgeAndBase, QuadPyramidQuantity.AreaCrossSectionByEdges);
                    return true;
                }
                // LateralEdge from SideLength, FaceArea
                if(keys.contains(QuadPyramidQuantity.SideLength.ordinal()) && keys.contains(QuadPyramidQuantity.FaceArea.ordinal())) {
                    deriveWithFaceTable(vkey, QuadPyramidQuantity.FaceArea, QuadPyramidQuantity.SideLength);
                    return true;
                }
                // LateralEdge from LateralHeight, FaceArea
                if(keys.contains(QuadPyramidQuantity.LateralHeight.ordinal()) && keys.contains(QuadPyramidQuantity.FaceArea.ordinal())) {
                    deriveWithFaceTable(vkey, QuadPyramidQuantity.FaceArea, QuadPyramidQuantity.LateralHeight);
                    return true;
                }
                // LateralEdge from BaseDiagonal, AreaCrossSectionByEdges
                if(keys.contains(QuadPyramidQuantity.BaseDiagonal.ordinal()) && keys.contains(QuadPyramidQuantity.AreaCrossSectionByEdges.ordinal())) {
                    deriveWithEdgeTable(vkey, QuadPyramidQuantity.AreaCrossSectionByEdges, QuadPyramidQuantity.BaseDiagonal);
                    return true;
                }
                // LateralEdge from Height, AreaCrossSectionByEdges
                if(keys.contains(QuadPyramidQuantity.Height.ordinal()) && keys.contains(QuadPyramidQuantity.AreaCrossSectionByEdges.ordinal())) {
                    deriveWithEdgeTable(vkey, QuadPyramidQuantity.AreaCrossSectionByEdges, QuadPyramidQuantity.Height);
                    return true;
                }
                break;
            // The opposite-edge angle alone fixes this angle, since in the isosceles edge triangle
            // Alpha + 2·Beta is a straight angle.
            case AngleLateralEdgeAndBase:
                // AngleLateralEdgeAndBase from AngleOppositeLateralEdges
                if(keys.contains(QuadPyramidQuantity.AngleOppositeLateralEdges.ordinal())) {
                    // An apex angle of about 93.38 degrees gives a base angle of about 43.31
                    // degrees.
                    deriveAngleFromEdge(vkey, QuadPyramidQuantity.AngleOppositeLateralEdges);
                    return true;
                }
                // AngleLateralEdgeAndBase from BaseDiagonal, LateralEdge
                if(keys.contains(QuadPyramidQuantity.BaseDiagonal.ordinal()) && keys.contains(QuadPyramidQuantity.LateralEdge.ordinal())) {
                    // In the edge triangle, cos β = (d/2)/e = 3√2/√34; the two-value rules reach
                    // the same angle from any pair of lengths.
                    deriveWithEdgeTable(vkey, QuadPyramidQuantity.LateralEdge, QuadPyramidQuantity.BaseDiagonal);
                    return true;
                }
                // AngleLateralEdgeAndBase from BaseDiagonal, Height
                if(keys.contains(QuadPyramidQuantity.BaseDiagonal.ordinal()) && keys.contains(QuadPyramidQuantity.Height.ordinal())) {
                    deriveWithEdgeTable(vkey, QuadPyramidQuantity.Height, QuadPyramidQuantity.BaseDiagonal);
                    return true;
                }
                // AngleLateralEdgeAndBase from Height, LateralEdge
                if(keys.contains(QuadPyramidQuantity.Height.ordinal()) && keys.contains(QuadPyramidQuantity.LateralEdge.ordinal())) {
                    deriveWithEdgeTable(vkey, QuadPyramidQuantity.Height, QuadPyramidQuantity.LateralEdge);
                    return true;
                }
                break;
            // The face apex angle alone fixes this base angle, by the same isosceles relation.
            // Two-value rules then use the face triangle with SideLength, LateralEdge or
            // LateralHeight.
            case AngleBaseAndLateralEdges:
                // AngleBaseAndLateralEdges from AngleLateralEdges
                if(keys.contains(QuadPyramidQuantity.AngleLateralEdges.ordinal())) {
                    // A face apex angle of about 61.93 degrees gives a base angle of about 59.04
                    // degrees, from tan β = h/(a/2) = 5/3.
                    deriveAngleFromFace(vkey, QuadPyramidQuantity.AngleLateralEdges);
                    return true;
                }
                // AngleBaseAndLateralEdges from SideLength, LateralEdge
                if(keys.contains(QuadPyramidQuantity.SideLength.ordinal()) && keys.contains(QuadPyramidQuantity.LateralEdge.ordinal())) {
                    deriveWithFaceTable(vkey, QuadPyramidQuantity.LateralEdge, QuadPyramidQuantity.SideLength);
                    return true;
                }
                // AngleBaseAndLateralEdges from SideLength, LateralHeight
                if(keys.contains(QuadPyramidQuantity.SideLength.ordinal()) && keys.contains(QuadPyramidQuantity.LateralHeight.ordinal())) {
                    deriveWithFaceTable(vkey, QuadPyramidQuantity.LateralHeight, QuadPyramidQuantity.SideLength);
                    return true;
                }
                // AngleBaseAndLateralEdges from LateralEdge, LateralHeight
                if(keys.contains(QuadPyramidQuantity.LateralEdge.ordinal()) && keys.contains(QuadPyramidQuantity.LateralHeight.ordinal())) {
                    deriveWithFaceTable(vkey, QuadPyramidQuantity.LateralHeight, QuadPyramidQuantity.LateralEdge);
                    return true;
                }
                break;
            // Mirror of the previous case within the face triangle: a base angle of about 59.04
            // degrees gives an apex angle of about 61.93 degrees.
            case AngleLateralEdges:
                // AngleLateralEdges from AngleBaseAndLateralEdges
                if(keys.contains(QuadPyramidQuantity.AngleBaseAndLateralEdges.ordinal())) {
                    deriveAngleFromFace(vkey, QuadPyramidQuantity.AngleBaseAndLateralEdges);
                    return true;
                }
                // AngleLateralEdges from SideLength, LateralEdge
                if(keys.contains(QuadPyramidQuantity.SideLength.ordinal()) && keys.contains(QuadPyramidQuantity.LateralEdge.ordinal())) {
                    deriveWithFaceTable(vkey, QuadPyramidQuantity.LateralEdge, QuadPyramidQuantity.SideLength);
                    return true;
                }
                // AngleLateralEdges from SideLength, LateralHeight
                if(keys.contains(QuadPyramidQuantity.SideLength.ordinal()) && keys.contains(QuadPyramidQuantity.LateralHeight.ordinal())) {
                    deriveWithFaceTable(vkey, QuadPyramidQuantity.LateralHeight, QuadPyramidQuantity.SideLength);
                    return true;
                }
                // AngleLateralEdges from LateralEdge, LateralHeight
                if(keys.contains(QuadPyramidQuantity.LateralEdge.ordinal()) && keys.contains(QuadPyramidQuantity.LateralHeight.ordinal())) {
                    deriveWithFaceTable(vkey, QuadPyramidQuantity.LateralHeight, QuadPyramidQuantity.LateralEdge);
                    return true;
                }
                break;
            // Mirror of AngleLateralEdgeAndBase within the edge triangle: a base angle of about
            // 43.31 degrees gives an apex angle of about 93.38 degrees.
            case AngleOppositeLateralEdges:
                // AngleOppositeLateralEdges from AngleLateralEdgeAndBase
                if(keys.contains(QuadPyramidQuantity.AngleLateralEdgeAndBase.ordinal())) {
                    deriveAngleFromEdge(vkey, QuadPyramidQuantity.AngleLateralEdgeAndBase);
                    return true;
                }
                // AngleOppositeLateralEdges from BaseDiagonal, LateralEdge
                if(keys.contains(QuadPyramidQuantity.BaseDiagonal.ordinal()) && keys.contains(QuadPyramidQuantity.LateralEdge.ordinal())) {
                    deriveWithEdgeTable(vkey, QuadPyramidQuantity.LateralEdge, QuadPyramidQuantity.BaseDiagonal);
                    return true;
                }
                // AngleOppositeLateralEdges from BaseDiagonal, Height
                if(keys.contains(QuadPyramidQuantity.BaseDiagonal.ordinal()) && keys.contains(QuadPyramidQuantity.Height.ordinal())) {
                    deriveWithEdgeTable(vkey, QuadPyramidQuantity.Height, QuadPyramidQuantity.BaseDiagonal);
                    return true;
                }
                // AngleOppositeLateralEdges from Height, LateralEdge
                if(keys.contains(QuadPyramidQuantity.Height.ordinal()) && keys.contains(QuadPyramidQuantity.LateralEdge.ordinal())) {
                    deriveWithEdgeTable(vkey, QuadPyramidQuantity.Height, QuadPyramidQuantity.LateralEdge);
                    return true;
                }
                break;
            // All rules are solved in the edge triangle, whose Area this quantity is.
            case AreaCrossSectionByEdges:
                // AreaCrossSectionByEdges from BaseDiagonal, Height
                if(keys.contains(QuadPyramidQuantity.BaseDiagonal.ordinal()) && keys.contains(QuadPyramidQuantity.Height.ordinal())) {
                    // d·H/2 = 6√2·4/2 = 12√2, about 16.97.
                    deriveWithEdgeTable(vkey, QuadPyramidQuantity.Height, QuadPyramidQuantity.BaseDiagonal);
                    return true;
                }
                // AreaCrossSectionByEdges from BaseDiagonal, LateralEdge
                if(keys.contains(QuadPyramidQuantity.BaseDiagonal.ordinal()) && keys.contains(QuadPyramidQuantity.LateralEdge.ordinal())) {
                    deriveWithEdgeTable(vkey, QuadPyramidQuantity.LateralEdge, QuadPyramidQuantity.BaseDiagonal);
                    return true;
                }
                // AreaCrossSectionByEdges from BaseDiagonal, AngleOppositeLateralEdges
                if(keys.contains(QuadPyramidQuantity.BaseDiagonal.ordinal()) && keys.contains(QuadPyramidQuantity.AngleOppositeLateralEdges.ordinal())) {
                    deriveWithEdgeTable(vkey, QuadPyramidQuantity.AngleOppositeLateralEdges, QuadPyramidQuantity.BaseDiagonal);
                    return true;
                }
                // AreaCrossSectionByEdges from BaseDiagonal, AngleLateralEdgeAndBase
                if(keys.contains(QuadPyramidQuantity.BaseDiagonal.ordinal()) && keys.contains(QuadPyramidQuantity.AngleLateralEdgeAndBase.ordinal())) {
                    deriveWithEdgeTable(vkey, QuadPyramidQuantity.AngleLateralEdgeAndBase, QuadPyramidQuantity.BaseDiagonal);
                    return true;
                }
                // AreaCrossSectionByEdges from Height, AngleOppositeLateralEdges
                if(keys.contains(QuadPyramidQuantity.Height.ordinal()) && keys.contains(QuadPyramidQuantity.AngleOppositeLateralEdges.ordinal())) {
                    deriveWithEdgeTable(vkey, QuadPyramidQuantity.AngleOppositeLateralEdges, QuadPyramidQuantity.Height);
                    return true;
                }
                // AreaCrossSectionByEdges from Height, AngleLateralEdgeAndBase
                if(keys.contains(QuadPyramidQuantity.Height.ordinal()) && keys.contains(QuadPyramidQuantity.AngleLateralEdgeAndBase.ordinal())) {
                    deriveWithEdgeTable(vkey, QuadPyramidQuantity.AngleLateralEdgeAndBase, QuadPyramidQuantity.Height);
                    return true;
                }
                // AreaCrossSectionByEdges from LateralEdge, AngleOppositeLateralEdges
                if(keys.contains(QuadPyramidQuantity.LateralEdge.ordinal()) && keys.contains(QuadPyramidQuantity.AngleOppositeLateralEdges.ordinal())) {
                    deriveWithEdgeTable(vkey, QuadPyramidQuantity.AngleOppositeLateralEdges, QuadPyramidQuantity.LateralEdge);
                    return true;
                }
                // AreaCrossSectionByEdges from LateralEdge, AngleLateralEdgeAndBase
                if(keys.contains(QuadPyramidQuantity.LateralEdge.ordinal()) && keys.contains(QuadPyramidQuantity.AngleLateralEdgeAndBase.ordinal())) {
                    deriveWithEdgeTable(vkey, QuadPyramidQuantity.AngleLateralEdgeAndBase, QuadPyramidQuantity.LateralEdge);
                    return true;
                }
                // AreaCrossSectionByEdges from Height, LateralEdge
                if(keys.contains(QuadPyramidQuantity.Height.ordinal()) && keys.contains(QuadPyramidQuantity.LateralEdge.ordinal())) {
                    deriveWithEdgeTable(vkey, QuadPyramidQuantity.LateralEdge, QuadPyramidQuantity.Height);
                    return true;
                }
                break;
            default:
                break;
        }
        // Reached when vkey has no case or none of its rules found all its sources in keys.
        return false;
    }

    /**
     * Converts quantity to the corresponding property of the cross-section by edges triangle.
     */
    private TriangleProperty toTriangleKeyJ(QuadPyramidQuantity vkey) {
        // The section through opposite lateral edges cuts the base along a diagonal, which gives
        // this pairing. Any other quantity maps to null. deriveWithEdgeTable and
        // deriveAngleFromEdge call ordinal() on the result, and canDeriveArea passes them only the
        // six mapped quantities.
        switch(vkey) {
            case BaseDiagonal:
                return TriangleProperty.SideA;
            case LateralEdge:
                return TriangleProperty.SideB;
            case AreaCrossSectionByEdges:
                return TriangleProperty.Area;
            case Height:
                return TriangleProperty.HeightA;
            case AngleOppositeLateralEdges:
                return TriangleProperty.Alpha;
            case AngleLateralEdgeAndBase:
                return TriangleProperty.Beta;
        }
        return null;
    }

    /**
     * Converts quantity to the corresponding property of the cross-section triangle.
     */
    private TriangleProperty toTriangleKeyI(QuadPyramidQuantity vkey) {
        // The section through the apex and the lateral heights of opposite faces has the side
        // length as its base and lateral heights as legs. Unmapped quantities give null, and
        // deriveWithCrossTable and deriveAngleApex receive only mapped ones from canDeriveArea.
        switch(vkey) {
            case Height:
                return TriangleProperty.HeightA;
            case AreaCrossSection:
                return TriangleProperty.Area;
            case SideLength:
                return TriangleProperty.SideA;
            case LateralHeight:
                return TriangleProperty.SideB;
            case AngleApex:
                return TriangleProperty.Alpha;
            case AngleCrossSection:
                return TriangleProperty.Beta;
        }
        return null;
    }

    /**
     * Converts quantity to the corresponding property of the lateral face triangle.
     */
    private TriangleProperty toTriangleKeyH(QuadPyramidQuantity vkey) {
        // In a lateral face the base is a base side, the legs are lateral edges and the height
        // from the apex is the lateral height. Quantities outside the face give null, and the face
        // helpers receive only mapped ones.
        switch(vkey) {
            case LateralHeight:
                return TriangleProperty.HeightA;
            case SideLength:
                return TriangleProperty.SideA;
            case FaceArea:
                return TriangleProperty.Area;
            case AngleLateralEdges:
                return TriangleProperty.Alpha;
            case LateralEdge:
                return TriangleProperty.SideB;
            case AngleBaseAndLateralEdges:
                return TriangleProperty.Beta;
        }
        return null;
    }

    /**
     * Converts quantity to the corresponding base square quantity.
     */
    private SquareQuantity toBaseQuantity(QuadPyramidQuantity vkey) {
        // Only the four base quantities map onto the square; anything else returns null.
        // deriveWithBaseTable calls ordinal() on both ends, and canDeriveArea pairs base
        // quantities only there.
        SquareQuantity type = null;
        switch(vkey) {
            case SideLength:
                type = SquareQuantity.Side;
                break;
            case BaseArea:
                type = SquareQuantity.Area;
                break;
            case BasePerimeter:
                type = SquareQuantity.Perimeter;
                break;
            case BaseDiagonal:
                type = SquareQuantity.Diagonal;
                break;
        }
        return type;
    }

    public MathNode getAngleApex() {
        return angleApex;
    }

    public MathNode getAngleBaseAndLateralEdges() {
        return angleBaseAndLateralEdges;
    }

    public MathNode getAngleCrossSection() {
        return angleCrossSection;
    }

    public MathNode getAngleLateralEdgeAndBase() {
        return angleLateralEdgeAndBase;
    }

    public MathNode getAngleLateralEdges() {
        return angleLateralEdges;
    }

    public MathNode getAngleOppositeLateralEdges() {
        return angleOppositeLateralEdges;
    }

    public MathNode getAreaCrossSection() {
        return areaCrossSection;
    }

    public MathNode getAreaCrossSectionByEdges() {
        return areaCrossSectionByEdges;
    }

    public MathNode getBaseArea() {
        return baseArea;
    }

    public MathNode getBaseDiagonal() {
        return baseDiagonal;
    }

    public MathNode getFaceArea() {
        return faceArea;
    }

    public MathNode getHeight() {
        return height;
    }

    public MathNode getLateralEdge() {
        return lateralEdge;
    }

    public MathNode getLateralHeight() {
        return lateralHeight;
    }

    /**
     * Returns current cell value.
     */
    @Override
    public MathNode getCellValue(int index) {
        // Maps a table index to the value behind it. BasePerimeter and the total Area are held in
        // the inherited inputValue and outputValue. index must be a valid QuadPyramidQuantity
        // ordinal, or values()[index] throws ArrayIndexOutOfBoundsException; a quantity without a
        // case yields null. The derive helpers read their source values through this method.
        QuadPyramidQuantity vkey = QuadPyramidQuantity.values()[index];
        switch(vkey) {
            case BaseArea: return getBaseArea();
            case BaseDiagonal: return getBaseDiagonal();
            case AreaCrossSection: return getAreaCrossSection();
            case AreaCrossSectionByEdges: return getAreaCrossSectionByEdges();
            case Height: return getHeight();
            case SideLength: return getSideLength();
            case LateralHeight: return getLateralHeight();
            case AngleCrossSection: return getAngleCrossSection();
            case AngleApex: return getAngleApex();
            case BasePerimeter: return getInputValue();
            case Area: return getOutputValue();
            case Volume: return getVolume();
            case FaceArea: return getFaceArea();
            case LateralEdge: return getLateralEdge();
            case AngleLateralEdgeAndBase: return getAngleLateralEdgeAndBase();
            case AngleBaseAndLateralEdges: return getAngleBaseAndLateralEdges();
            case AngleLateralEdges: return getAngleLateralEdges();
            case AngleOppositeLateralEdges: return getAngleOppositeLateralEdges();

        }
        return null;
    }

    public MathNode getSideLength() {
        return sideLength;
    }

    public MathNode getVolume() {
        return volume;
    }

    /**
     * Entry point for an edit. refreshCell and processCell run first, and if processCell reports
     * errors the diagnostics are returned with the stored value untouched. An accepted value is
     * stored through the matching setter and the method returns null, not the diagnostics object,
     * so callers see null for every accepted value and for an unknown quantity.
     */
    @Override
    public Diagnostics evaluate(int index, MathNode value) {
        QuadPyramidQuantity vkey = QuadPyramidQuantity.values()[index];
        refreshCell(index);
        Diagnostics diagnostics = processCell(index, value);
        if(diagnostics.hasErrors()) {
            return diagnostics;
        }
        // Area and BasePerimeter go through setCenter and setOrigin, the overrides below that
        // report under those indices. Each other listed quantity uses its own setter.
        switch(vkey) {
            case SideLength:
                setSideLength(value);
                return null;
            case Height:
                setHeight(value);
                return null;
            case Area:
                setCenter(value);
                return null;
            case Volume:
                setVolume(value);
                return null;
            case FaceArea:
                setFaceArea(value);
                return null;
            case BaseArea:
                setBaseArea(value);
                return null;
            case BaseDiagonal:
                setBaseDiagonal(value);
                return null;
            case BasePerimeter:
                setOrigin(value);
                return null;
            case AreaCrossSection:
                setAreaCrossSection(value);
                return null;
            case LateralHeight:
                setLateralHeight(value);
                return null;
            case AngleApex:
                setAngleApex(value);
                return null;
            case AngleCrossSection:
                setAngleCrossSection(value);
                return null;
            case LateralEdge:
                setLateralEdge(value);
                return null;
            case AngleLateralEdgeAndBase:
                setAngleLateralEdgeAndBase(value);
                return null;
            case AngleBaseAndLateralEdges:
                setAngleBaseAndLateralEdges(value);
                return null;
            case AngleLateralEdges:
                setAngleLateralEdges(value);
                return null;
            case AngleOppositeLateralEdges:
                setAngleOppositeLateralEdges(value);
                return null;
            case AreaCrossSectionByEdges:
                setAreaCrossSectionByEdges(value);
                return null;
            default:
                return null;
        }
    }

    /**
     * Plain assignment: no updateValue call and no editable flag. The derive helpers, deriveVolume
     * and resetSheets use it to store or drop results, while the public setters report changes.
     * Area and BasePerimeter are written straight into outputValue and inputValue.
     */
    @Override
    public void setCell(int index, MathNode value) {
        QuadPyramidQuantity vkey = QuadPyramidQuantity.values()[index];
        switch(vkey) {
            case SideLength:
                sideLength = value;
                return;
            case Height:
                height = value;
                return;
            case Area:
                outputValue = value;
                return;
            case Volume:
                volume = value;
                return;
            case FaceArea:
                faceArea = value;
                return;
            case BaseArea:
                baseArea = value;
                return;
            case BaseDiagonal:
                baseDiagonal = value;
                return;
            case BasePerimeter:
                inputValue = value;
                return;
            case AreaCrossSection:
                areaCrossSection = value;
                return;
            case LateralHeight:
                lateralHeight = value;
                return;
            case AngleApex:
                angleApex = value;
                return;
            case AngleCrossSection:
                angleCrossSection = value;
                return;
            case LateralEdge:
                lateralEdge = value;
                return;
            case AngleLateralEdgeAndBase:
                angleLateralEdgeAndBase = value;
                return;
            case AngleBaseAndLateralEdges:
                angleBaseAndLateralEdges = value;
                return;
            case AngleLateralEdges:
                angleLateralEdges = value;
                return;
            case AngleOppositeLateralEdges:
                angleOppositeLateralEdges = value;
                return;
            case AreaCrossSectionByEdges:
                areaCrossSectionByEdges = value;
                return;
            default:
                return;
        }
    }

    /**
     * Sets angle at apex of the cross-section.
     */
    public void setAngleApex(MathNode value) {
        // The old value is kept so that updateValue receives both old and new. The angle setters
        // also mark a non-null node editable, which the length and area setters do not.
        MathNode initial = angleApex;
        angleApex = value;
        if(value != null) {
            value.setEditable(true);
        }
        updateValue(QuadPyramidQuantity.AngleApex.ordinal(), angleApex, initial);
    }

    /**
     * Sets angle between base side and a lateral edge.
     */
    public void setAngleBaseAndLateralEdges(MathNode value) {
        MathNode initial = angleBaseAndLateralEdges;
        angleBaseAndLateralEdges = value;
        if(value != null) {
            value.setEditable(true);
        }
        updateValue(QuadPyramidQuantity.AngleBaseAndLateralEdges.ordinal(), angleBaseAndLateralEdges, initial);
    }

    /**
     * Sets base angle of the cross-section.
     */
    public void setAngleCrossSection(MathNode value) {
        MathNode initial = angleCrossSection;
        angleCrossSection = value;
        if(value != null) {
            value.setEditable(true);
        }
        updateValue(QuadPyramidQuantity.AngleCrossSection.ordinal(), angleCrossSection, initial);
    }

    /**
     * Sets angle between a lateral edge and base.
     */
    public void setAngleLateralEdgeAndBase(MathNode value) {
        MathNode initial = angleLateralEdgeAndBase;
        angleLateralEdgeAndBase = value;
        if(value != null) {
            value.setEditable(true);
        }
        updateValue(QuadPyramidQuantity.AngleLateralEdgeAndBase.ordinal(), angleLateralEdgeAndBase, initial);
    }

    /**
     * The perimeter is held in the inherited inputValue; it is read before super.setOrigin
     * replaces it so that updateValue can compare old and new.
     */
    @Override
    public void setOrigin(MathNode value) {
        MathNode initial = inputValue;
        super.setOrigin(value);
        updateValue(QuadPyramidQuantity.BasePerimeter.ordinal(), inputValue, initial);
    }

    /**
     * The total area is held in the inherited outputValue and is captured before super.setCenter
     * so the change is reported under Area.
     */
    @Override
    public void setCenter(MathNode value) {
        MathNode initial = outputValue;
        super.setCenter(value);
        updateValue(QuadPyramidQuantity.Area.ordinal(), outputValue, initial);
    }

    /**
     * Sets angle between two lateral edges of one face.
     */
    public void setAngleLateralEdges(MathNode value) {
        MathNode initial = angleLateralEdges;
        angleLateralEdges = value;
        if(value != null) {
            value.setEditable(true);
        }
        updateValue(QuadPyramidQuantity.AngleLateralEdges.ordinal(), angleLateralEdges, initial);
    }

    /**
     * Fills in every quantity reachable from the entered ones by repeating passes over all
     * quantities until a full pass fires no rule. Entering a side of 6 and a height of 4 gives, in
     * pass one, lateral height 5, volume 48, base area 36, diagonal 6√2, perimeter 24,
     * cross-section area 12 and both cross-section angles. Pass two adds lateral edge √34, face
     * area 15 and the edge quantities. Pass three adds total area 96.
     */
    @Override
    protected void recalculate() {
        onInit();
        // keys starts as the entered indices plus any outputs already marked. Cloning keeps the
        // loop's additions out of inputIds and outputIds themselves.
        ArrayList keys =(ArrayList)inputIds.clone();
        keys.addAll((ArrayList)outputIds.clone());
        boolean forward = true;
        // The triangle sub-solvers are dropped so that the first helper needing one in this run
        // builds it anew; baseTable is kept and only cleared by initBaseTable.
        crossSectionByEdgesTriangle = null;
        crossSectionTriangle = null;
        faceTriangle = null;
        QuadPyramidQuantity vkey;
        // Each pass makes at most one derivation per quantity, and a quantity already in keys
        // never fires again. The loop therefore stops once the pass that follows the last new
        // derivation finds nothing.
        while(forward) {
            forward = false;
            // Order within a pass decides only what can fire in the same pass. A value derived
            // here becomes usable as a source only after keys is refreshed at the end of the pass,
            // even though its field is already set.
            vkey = QuadPyramidQuantity.SideLength;
            if(canDeriveArea(vkey, keys)) {
                forward = true;
                markOutput(vkey.ordinal());
            }
            vkey = QuadPyramidQuantity.LateralEdge;
            if(canDeriveArea(vkey, keys)) {
                forward = true;
                markOutput(vkey.ordinal());
            }
            vkey = QuadPyramidQuantity.LateralHeight;
            if(canDeriveArea(vkey, keys)) {
                forward = true;
                markOutput(vkey.ordinal());
            }
            vkey = QuadPyramidQuantity.Height;
            if(canDeriveArea(vkey, keys)) {
                forward = true;
                markOutput(vkey.ordinal());
            }
            vkey = QuadPyramidQuantity.Area;
            if(canDeriveArea(vkey, keys)) {
                forward = true;
                markOutput(vkey.ordinal());
            }
            vkey = QuadPyramidQuantity.Volume;
            if(canDeriveArea(vkey, keys)) {
                forward = true;
                markOutput(vkey.ordinal());
            }
            vkey = QuadPyramidQuantity.FaceArea;
            if(canDeriveArea(vkey, keys)) {
                forward = true;
                markOutput(vkey.ordinal());
            }
            vkey = QuadPyramidQuantity.BaseArea;
            if(canDeriveArea(vkey, keys)) {
                forward = true;
                markOutput(vkey.ordinal());
            }
            vkey = QuadPyramidQuantity.BaseDiagonal;
            if(canDeriveArea(vkey, keys)) {
                forward = true;
                markOutput(vkey.ordinal());
            }
            vkey = QuadPyramidQuantity.BasePerimeter;
            if(canDeriveArea(vkey, keys)) {
                forward = true;
                markOutput(vkey.ordinal());
            }
            vkey = QuadPyramidQuantity.AreaCrossSection;
            if(canDeriveArea(vkey, keys)) {
                forward = true;
                markOutput(vkey.ordinal());
            }
            vkey = QuadPyramidQuantity.AngleApex;
            if(canDeriveArea(vkey, keys)) {
                forward = true;
                markOutput(vkey.ordinal());
            }
            vkey = QuadPyramidQuantity.AngleCrossSection;
            if(canDeriveArea(vkey, keys)) {
                forward = true;
                markOutput(vkey.ordinal());
            }
            vkey = QuadPyramidQuantity.AngleLateralEdgeAndBase;
            if(canDeriveArea(vkey, keys)) {
                forward = true;
                markOutput(vkey.ordinal());
            }
            vkey = QuadPyramidQuantity.AreaCrossSectionByEdges;
            if(canDeriveArea(vkey, keys)) {
                forward = true;
                markOutput(vkey.ordinal());
            }
            vkey = QuadPyramidQuantity.AngleBaseAndLateralEdges;
            if(canDeriveArea(vkey, keys)) {
                forward = true;
                markOutput(vkey.ordinal());
            }
            vkey = QuadPyramidQuantity.AngleLateralEdges;
            if(canDeriveArea(vkey, keys)) {
                forward = true;
                markOutput(vkey.ordinal());
            }
            vkey = QuadPyramidQuantity.AngleOppositeLateralEdges;
            if(canDeriveArea(vkey, keys)) {
                forward = true;
                markOutput(vkey.ordinal());
            }
            // Copies outputIds into keys again, so that quantities marked by markOutput during
            // this pass count as known in the next one. The repeated addAll adds duplicates, which
            // contains ignores.
            keys.addAll((ArrayList)outputIds.clone());
        }
    }

    /**
     * Sets angle between opposite lateral edges.
     */
    public void setAngleOppositeLateralEdges(MathNode value) {
        MathNode initial = angleOppositeLateralEdges;
        angleOppositeLateralEdges = value;
        if(value != null) {
            value.setEditable(true);
        }
        updateValue(QuadPyramidQuantity.AngleOppositeLateralEdges.ordinal(), angleOppositeLateralEdges, initial);
    }

    /**
     * Sets area of cross-section.
     */
    public void setAreaCrossSection(MathNode value) {
        MathNode initial = areaCrossSection;
        areaCrossSection = value;
        updateValue(QuadPyramidQuantity.AreaCrossSection.ordinal(), areaCrossSection, initial);
    }

    /**
     * Nulls every pyramid field held in this class before super.clear(). The perimeter and total
     * area live in inherited fields and are not touched here.
     */
    @Override
    public void clear() {
        sideLength = null;
        height = null;
        volume = null;
        faceArea = null;
        baseArea = null;
        baseDiagonal = null;
        areaCrossSection = null;
        lateralHeight = null;
        lateralEdge = null;
        angleApex = null;
        angleCrossSection = null;
        angleLateralEdgeAndBase = null;
        angleBaseAndLateralEdges = null;
        angleLateralEdges = null;
        angleOppositeLateralEdges = null;
        areaCrossSectionByEdges = null;
        super.clear();
    }

    /**
     * Sets area of cross-section through opposite lateral edges.
     */
    public void setAreaCrossSectionByEdges(MathNode value) {
        MathNode initial = areaCrossSectionByEdges;
        areaCrossSectionByEdges = value;
        updateValue(QuadPyramidQuantity.AreaCrossSectionByEdges.ordinal(), areaCrossSectionByEdges, initial);
    }

    /**
     * Sets base area.
     */
    public void setBaseArea(MathNode value) {
        MathNode initial = baseArea;
        baseArea = value;
        updateValue(QuadPyramidQuantity.BaseArea.ordinal(), baseArea, initial);
    }

    /**
     * Sets base diagonal.
     */
    public void setBaseDiagonal(MathNode value) {
        MathNode initial = baseDiagonal;
        baseDiagonal = value;
        updateValue(QuadPyramidQuantity.BaseDiagonal.ordinal(), baseDiagonal, initial);
    }

    /**
     * Sets face area.
     */
    public void setFaceArea(MathNode value) {
        MathNode initial = faceArea;
        faceArea = value;
        updateValue(QuadPyramidQuantity.FaceArea.ordinal(), faceArea, initial);
    }

    /**
     * Sets height of pyramid.
     */
    public void setHeight(MathNode value) {
        MathNode initial = height;
        height = value;
        updateValue(QuadPyramidQuantity.Height.ordinal(), height, initial);
    }

    /**
     * Builds the admissible range for a candidate value of one quantity from the values currently
     * stored, then hands its bounds to validateRange to fill the diagnostics. Each case narrows
     * the range with fixed inequalities of a regular square pyramid and, where related values
     * exist, with a local TriangleSolver2 loaded with the other members of the relevant triangle.
     * A null value returns diagnostics with nothing added.
     */
    @Override
    protected Diagnostics evaluateCell(int index, MathNode val) {
        QuadPyramidQuantity vkey = QuadPyramidQuantity.values()[index];
        Diagnostics diagnostics = new Diagnostics(index, cellTable.getName(index));
        if(val != null) {
            Range range = new Range(val.getValue());
            // NaN or an infinite value skips all range work and gets the invalid-value error
            // instead.
            if(!Double.isNaN(range.getValue()) && !Double.isInfinite(range.getValue())) {
                // For a value of 0 or below, the lower bound is pinned at 0 and marked set, so
                // validateRange always receives a set lower bound at or above such a value.
                if(range.getValue() <= 0.0) {
                    range.setLowerBound(0.0);
                    range.setLowerSet(true);
                }
                switch(vkey) {
                    case SideLength: {
                        // If any member of the cross-section triangle is known, a local isosceles
                        // triangle is loaded with legs equal to the lateral height, and
                        // constrainSide narrows the range for its base using val. Members still
                        // null are loaded as null.
                        if(height != null || areaCrossSection != null || angleApex != null || angleCrossSection != null || lateralHeight != null) {
                            TriangleSolver2 solver = new TriangleSolver2(ShapeType.IsoscelesTriangle);
                            solver.setCell(TriangleProperty.SideB.ordinal(), lateralHeight);
                            solver.setCell(TriangleProperty.SideC.ordinal(), lateralHeight);
                            solver.setCell(TriangleProperty.HeightA.ordinal(), height);
                            solver.setCell(TriangleProperty.Area.ordinal(), areaCrossSection);
                            solver.setCell(TriangleProperty.Alpha.ordinal(), angleApex);
                            solver.setCell(TriangleProperty.Beta.ordinal(), angleCrossSection);
                            solver.constrainSide(TriangleProperty.SideA, val, range);
                        }
                        // The same check against the face triangle, whose legs are the lateral
                        // edge and whose height is the lateral height.
                        if(lateralEdge != null || faceArea != null || angleBaseAndLateralEdges != null || angleLateralEdges != null || lateralHeight != null) {
                            TriangleSolver2 solver = new TriangleSolver2(ShapeType.IsoscelesTriangle);
                            solver.setCell(TriangleProperty.SideB.ordinal(), lateralEdge);
                            solver.setCell(TriangleProperty.SideC.ordinal(), lateralEdge);
                            solver.setCell(TriangleProperty.HeightA.ordinal(), lateralHeight);
                            solver.setCell(TriangleProperty.Area.ordinal(), faceArea);
                            solver.setCell(TriangleProperty.Alpha.ordinal(), angleLateralEdges);
                            solver.setCell(TriangleProperty.Beta.ordinal(), angleBaseAndLateralEdges);
                            solver.constrainSide(TriangleProperty.SideA, val, range);
                        }
                        // Every fixed bound below follows one pattern: the limit is applied only
                        // when both the value and the current bound are at or past it, so a value
                        // inside the limit leaves the range unchanged. Half the base diagonal is
                        // shorter than the lateral edge, so a < e·√2; with e = √34 that is about
                        // 8.25, and a = 6 passes.
                        if(lateralEdge != null) {
                            // SideLength < LateralEdge * sqrt(2)
                            double min = lateralEdge.getValue() * MathUtils.pow(2.0, 0.5);
                            if(MathUtils.greaterOrEqual(range.getValue(), min) && MathUtils.greaterOrEqual(range.getUpperBound(), min)) {
                                range.setUpperBound(min);
                                range.setUpperSet(true);
                            }
                        }
                        // The lateral height is the hypotenuse over half a side, so a < 2h; h = 5
                        // gives a < 10.
                        if(lateralHeight != null) {
                            // SideLength < lateralHeight * 2
                            double min = lateralHeight.getValue() * 2.0;
                            if(MathUtils.greaterOrEqual(range.getValue(), min) && MathUtils.greaterOrEqual(range.getUpperBound(), min)) {
                                range.setUpperBound(min);
                                range.setUpperSet(true);
                            }
                        }
                        // The face area a·h/2 exceeds a²/4 because h > a/2, so a < √(4·S); a face
                        // area of 15 gives a < √60, about 7.75.
                        if(faceArea != null) {
                            // SideLength < (4*S2)^0.5
                            double min = MathUtils.pow(faceArea.getValue() * 4.0, 0.5);
                            if(MathUtils.greaterOrEqual(range.getValue(), min) && MathUtils.greaterOrEqual(range.getUpperBound(), min)) {
                                range.setUpperBound(min);
                                range.setUpperSet(true);
                            }
                        }
                        // The total a² + 2ah exceeds 2a², so a < √(S/2); a total of 96 gives a <
                        // √48, about 6.93.
                        if(outputValue != null) {
                            // SideLength < (S1/2)^0.5
                            double min = MathUtils.pow(outputValue.getValue() / 2.0, 0.5);
                            if(MathUtils.greaterOrEqual(range.getValue(), min) && MathUtils.greaterOrEqual(range.getUpperBound(), min)) {
                                range.setUpperBound(min);
                                range.setUpperSet(true);
                            }
                        }
                    } break;
                    // Height is HeightA of both the cross-section and the edge triangle, so each
                    // triangle with a known member bounds it through constrainHeightRange; no
                    // fixed inequality is added.
                    case Height: {
                        if(sideLength != null || areaCrossSection != null || angleApex != null || angleCrossSection != null || lateralHeight != null) {
                            TriangleSolver2 solver = new TriangleSolver2(ShapeType.IsoscelesTriangle);
                            solver.setCell(TriangleProperty.SideB.ordinal(), lateralHeight);
                            solver.setCell(TriangleProperty.SideC.ordinal(), lateralHeight);
                            solver.setCell(TriangleProperty.SideA.ordinal(), sideLength);
                            solver.setCell(TriangleProperty.Area.ordinal(), areaCrossSection);
                            solver.setCell(TriangleProperty.Alpha.ordinal(), angleApex);
                            solver.setCell(TriangleProperty.Beta.ordinal(), angleCrossSection);
                            solver.constrainHeightRange(TriangleProperty.HeightA, val, range);
                        }
                        if(baseDiagonal != null || areaCrossSectionByEdges != null || angleOppositeLateralEdges != null || angleLateralEdgeAndBase != null || lateralEdge != null) {
                            TriangleSolver2 solver = new TriangleSolver2(ShapeType.IsoscelesTriangle);
                            solver.setCell(TriangleProperty.SideB.ordinal(), lateralEdge);
                            solver.setCell(TriangleProperty.SideC.ordinal(), lateralEdge);
                            solver.setCell(TriangleProperty.SideA.ordinal(), baseDiagonal);
                            solver.setCell(TriangleProperty.Area.ordinal(), areaCrossSectionByEdges);
                            solver.setCell(TriangleProperty.Alpha.ordinal(), angleOppositeLateralEdges);
                            solver.setCell(TriangleProperty.Beta.ordinal(), angleLateralEdgeAndBase);
                            solver.constrainHeightRange(TriangleProperty.HeightA, val, range);
                        }
                    } break;
                    case Area: {
                        // Lower bounds mirror the upper-bound pattern: applied only when the value
                        // and the current lower bound are at or below the limit. Four faces exceed
                        // the base, so the total exceeds twice the base: a base of 36 needs more
                        // than 72, and 96 passes.
                        if(baseArea != null) {
                            double min = baseArea.getValue() * 2.0;
                            // Area > 2SBase
                            if(MathUtils.lessOrEqual(range.getValue(), min) && MathUtils.lessOrEqual(range.getLowerBound(), min)) {
                                range.setLowerBound(min);
                                range.setLowerSet(true);
                            }
                        }
                        // The base lies between 0 and four faces, so with a face area of 15 the
                        // total lies between 60 and 120.
                        if(faceArea != null) {
                            double min = faceArea.getValue() * 4.0;
                            // Area > 4SFace
                            if(MathUtils.lessOrEqual(range.getValue(), min) && MathUtils.lessOrEqual(range.getLowerBound(), min)) {
                                range.setLowerBound(min);
                                range.setLowerSet(true);
                            }
                            // Area < 8SFace
                            min = faceArea.getValue() * 8.0;
                            if(MathUtils.greaterOrEqual(range.getValue(), min) && MathUtils.greaterOrEqual(range.getUpperBound(), min)) {
                                range.setUpperBound(min);
                                range.setUpperSet(true);
                            }
                        }
                        // The cross-section area a·H/2 is below the face area a·h/2 because H < h,
                        // so the total exceeds four cross-sections: 4·12 = 48.
                        if(areaCrossSection != null) {
                            double min = areaCrossSection.getValue() * 4.0;
                            // Area > 4SCross
                            if(MathUtils.lessOrEqual(range.getValue(), min) && MathUtils.lessOrEqual(range.getLowerBound(), min)) {
                                range.setLowerBound(min);
                                range.setLowerSet(true);
                            }
                        }

                        // Twice the edge-section area is √2·a·H, which is below 2·a·h, so the
                        // total exceeds it: 2·16.97 is about 33.9.
                        if(areaCrossSectionByEdges != null) {
                            double min = areaCrossSectionByEdges.getValue() * 2.0;
                            // Area > 2SDiag
                            if(MathUtils.lessOrEqual(range.getValue(), min) && MathUtils.lessOrEqual(range.getLowerBound(), min)) {
                                range.setLowerBound(min);
                                range.setLowerSet(true);
                            }
                        }
                    } break;
                    case FaceArea: {
                        // From the total between 4 and 8 faces, a total of 96 puts the face area
                        // between 12 and 24; 15 passes.
                        if(outputValue != null) {
                            // FaceArea > Area / 8
                            double min = outputValue.getValue() / 8.0;
                            if(MathUtils.lessOrEqual(range.getValue(), min) && MathUtils.lessOrEqual(range.getLowerBound(), min)) {
                                range.setLowerBound(min);
                                range.setLowerSet(true);
                            }
                            // FaceArea < Area / 4
                            double max = outputValue.getValue() / 4.0;
                            if(MathUtils.greaterOrEqual(range.getValue(), max) && MathUtils.greaterOrEqual(range.getUpperBound(), max)) {
                                range.setUpperBound(max);
                                range.setUpperSet(true);
                            }
                        }
                        // The face and the cross-section share the base a, and h > H, so the face
                        // area is at least the cross-section area, 12.
                        if(areaCrossSection != null) {
                            double min = areaCrossSection.getValue();
                            if(MathUtils.lessOrEqual(range.getValue(), min) && MathUtils.lessOrEqual(range.getLowerBound(), min)) {
                                range.setLowerBound(min);
                                range.setLowerSet(true);
                            }
                        }
                        // The face area a·h/2 exceeds half the edge-section area, a·H/(2√2); with
                        // 16.97 that half is about 8.49.
                        if(areaCrossSectionByEdges != null) {
                            double min = areaCrossSectionByEdges.getValue() / 2.0;
                            if(MathUtils.lessOrEqual(range.getValue(), min) && MathUtils.lessOrEqual(range.getLowerBound(), min)) {
                                range.setLowerBound(min);
                                range.setLowerSet(true);
                            }
                        }
                        // The face area exceeds a quarter of the base because h > a/2: 36/4 = 9.
                        if(baseArea != null) {
                            double min = baseArea.getValue() / 4.0;
                            if(MathUtils.lessOrEqual(range.getValue(), min) && MathUtils.lessOrEqual(range.getLowerBound(), min)) {
                                range.setLowerBound(min);
                                range.setLowerSet(true);
                            }
                        }
                        // If any other face member is known, the face triangle bounds the value as
                        // its Area through constrainProperty.
                        if(lateralEdge != null || sideLength != null || angleBaseAndLateralEdges != null || angleLateralEdges != null || lateralHeight != null) {
                            TriangleSolver2 solver = new TriangleSolver2(ShapeType.IsoscelesTriangle);
                            solver.setCell(TriangleProperty.SideA.ordinal(), sideLength);
                            solver.setCell(TriangleProperty.SideB.ordinal(), lateralEdge);
                            solver.setCell(TriangleProperty.SideC.ordinal(), lateralEdge);
                            solver.setCell(TriangleProperty.HeightA.ordinal(), lateralHeight);
                            solver.setCell(TriangleProperty.Alpha.ordinal(), angleLateralEdges);
                            solver.setCell(TriangleProperty.Beta.ordinal(), angleBaseAndLateralEdges);
                            solver.constrainProperty(TriangleProperty.Area.ordinal(), val, range);
                        }
                    } break;
                    case BaseArea: {
                        // The base is below four faces: 4·15 = 60.
                        if(faceArea != null) {
                            // BaseArea < 4SFace
                            double max = faceArea.getValue() * 4.0;
                            if(MathUtils.greaterOrEqual(range.getValue(), max) && MathUtils.greaterOrEqual(range.getUpperBound(), max)) {
                                range.setUpperBound(max);
                                range.setUpperSet(true);
                            }
                        }
                        // The base is below half the total: 96/2 = 48.
                        if(outputValue != null) {
                            // BaseArea < Area / 2
                            double max = outputValue.getValue() / 2.0;
                            if(MathUtils.greaterOrEqual(range.getValue(), max) && MathUtils.greaterOrEqual(range.getUpperBound(), max)) {
                                range.setUpperBound(max);
                                range.setUpperSet(true);
                            }
                        }
                        // From a < e·√2, the base is below 2e²: 2·34 = 68.
                        if(lateralEdge != null) {
                            // BaseArea < 2 * LateralEdge^2
                            double max = MathUtils.pow(lateralEdge.getValue(), 2.0) * 2.0;
                            if(MathUtils.greaterOrEqual(range.getValue(), max) && MathUtils.greaterOrEqual(range.getUpperBound(), max)) {
                                range.setUpperBound(max);
                                range.setUpperSet(true);
                            }
                        }
                        // From a < 2h, the base is below 4h²: 4·25 = 100.
                        if(lateralHeight != null) {
                            // BaseArea < 4 * LateralHeight^2
                            double max = MathUtils.pow(lateralHeight.getValue(), 2.0) * 4.0;
                            if(MathUtils.greaterOrEqual(range.getValue(), max) && MathUtils.greaterOrEqual(range.getUpperBound(), max)) {
                                range.setUpperBound(max);
                                range.setUpperSet(true);
                            }
                        }
                    } break;
                    case BaseDiagonal: {
                        // The diagonal is the base of the edge triangle, so a known edge-triangle
                        // member bounds it through constrainSide.
                        if(height != null || areaCrossSectionByEdges != null || angleLateralEdgeAndBase != null || angleOppositeLateralEdges != null || lateralEdge != null) {
                            TriangleSolver2 solver = new TriangleSolver2(ShapeType.IsoscelesTriangle);
                            solver.setCell(TriangleProperty.SideB.ordinal(), lateralEdge);
                            solver.setCell(TriangleProperty.SideC.ordinal(), lateralEdge);
                            solver.setCell(TriangleProperty.HeightA.ordinal(), height);
                            solver.setCell(TriangleProperty.Area.ordinal(), areaCrossSectionByEdges);
                            solver.setCell(TriangleProperty.Alpha.ordinal(), angleOppositeLateralEdges);
                            solver.setCell(TriangleProperty.Beta.ordinal(), angleLateralEdgeAndBase);
                            solver.constrainSide(TriangleProperty.SideA, val, range);
                        }
                        // Half the diagonal is shorter than the edge: 2·√34 is about 11.66.
                        if(lateralEdge != null) {
                            // Diagonal < LateralEdge * 2
                            double max = lateralEdge.getValue() * 2.0;
                            if(MathUtils.greaterOrEqual(range.getValue(), max) && MathUtils.greaterOrEqual(range.getUpperBound(), max)) {
                                range.setUpperBound(max);
                                range.setUpperSet(true);
                            }
                        }
                        // From a < 2h and d = a√2: 2√2·5 is about 14.14.
                        if(lateralHeight != null) {
                            // Diagonal < LateralHeight * 2 * sqrt(2)
                            double max = lateralHeight.getValue() * 2.0 * MathUtils.pow(2.0, 0.5);
                            if(MathUtils.greaterOrEqual(range.getValue(), max) && MathUtils.greaterOrEqual(range.getUpperBound(), max)) {
                                range.setUpperBound(max);
                                range.setUpperSet(true);
                            }
                        }
                        // From a² < 4·S and d² = 2a²: √(8·15) is about 10.95.
                        if(faceArea != null) {
                            // Diagonal < sqrt(8 * FaceArea)
                            double max = MathUtils.pow(faceArea.getValue() * 8.0, 0.5);
                            if(MathUtils.greaterOrEqual(range.getValue(), max) && MathUtils.greaterOrEqual(range.getUpperBound(), max)) {
                                range.setUpperBound(max);
                                range.setUpperSet(true);
                            }
                        }
                        // d² = 2a² is below the total a² + 2ah, so d < √96, about 9.80.
                        if(outputValue != null) {
                            // Diagonal < sqrt(Area)
                            double max = MathUtils.pow(outputValue.getValue(), 0.5);
                            if(MathUtils.greaterOrEqual(range.getValue(), max) && MathUtils.greaterOrEqual(range.getUpperBound(), max)) {
                                range.setUpperBound(max);
                                range.setUpperSet(true);
                            }
                        }
                    } break;
                    case BasePerimeter: {
                        // Side constraints are applied to a quarter of the perimeter and scaled back
                        if(height != null || areaCrossSection != null || angleApex != null || angleCrossSection != null || lateralHeight != null) {
                            TriangleSolver2 solver = new TriangleSolver2(ShapeType.IsoscelesTriangle);
                            solver.setCell(TriangleProperty.SideB.ordinal(), lateralHeight);
                            solver.setCell(TriangleProperty.SideC.ordinal(), lateralHeight);
                            solver.setCell(TriangleProperty.HeightA.ordinal(), height);
                            solver.setCell(TriangleProperty.Area.ordinal(), areaCrossSection);
                            solver.setCell(TriangleProperty.Alpha.ordinal(), angleApex);
                            solver.setCell(TriangleProperty.Beta.ordinal(), angleCrossSection);
                            // The quarter is built as an expression so the triangle check sees a
                            // side. The range value is switched to that side for constrainSide and
                            // back to the perimeter afterwards, then any finite upper bound and
                            // positive lower bound held by the range are multiplied by 4. A
                            // perimeter of 24 is checked as a side of 6.
                            MathNode side = CompositeExpression.multiply(val, new FractionExpression(1L, 4L));
                            range.setValue(side.getValue());
                            solver.constrainSide(TriangleProperty.SideA, side, range);
                            range.setValue(val.getValue());
                            if(range.getUpperBound() < Double.MAX_VALUE) {
                                range.setUpperBound(range.getUpperBound() * 4.0);
                            }
                            if(range.getLowerBound() > 0.0) {
                                range.setLowerBound(range.getLowerBound() * 4.0);
                            }
                        }
                        // The same quarter-side check against the face triangle. It scales
                        // whatever bounds the range holds at that point, including any left by the
                        // previous block.
                        if(lateralEdge != null || faceArea != null || angleBaseAndLateralEdges != null || angleLateralEdges != null || lateralHeight != null) {
                            TriangleSolver2 solver = new TriangleSolver2(ShapeType.IsoscelesTriangle);
                            solver.setCell(TriangleProperty.SideB.ordinal(), lateralEdge);
                            solver.setCell(TriangleProperty.SideC.ordinal(), lateralEdge);
                            solver.setCell(TriangleProperty.HeightA.ordinal(), lateralHeight);
                            solver.setCell(TriangleProperty.Area.ordinal(), faceArea);
                            solver.setCell(TriangleProperty.Alpha.ordinal(), angleLateralEdges);
                            solver.setCell(TriangleProperty.Beta.ordinal(), angleBaseAndLateralEdges);
                            MathNode side = CompositeExpression.multiply(val, new FractionExpression(1L, 4L));
                            range.setValue(side.getValue());
                            solver.constrainSide(TriangleProperty.SideA, side, range);
                            range.setValue(val.getValue());
                            if(range.getUpperBound() < Double.MAX_VALUE) {
                                range.setUpperBound(range.getUpperBound() * 4.0);
                            }
                            if(range.getLowerBound() > 0.0) {
                                range.setLowerBound(range.getLowerBound() * 4.0);
                            }
                        }
                        // The fixed perimeter limits are the SideLength limits times 4: 4·e·√2 ≈
                        // 32.98, 8h = 40, 4·√(4·15) ≈ 30.98 and 4·√(96/2) ≈ 27.71, all above 24.
                        if(lateralEdge != null) {
                            double max = lateralEdge.getValue() * MathUtils.pow(2.0, 0.5) * 4.0;
                            if(MathUtils.greaterOrEqual(range.getValue(), max) && MathUtils.greaterOrEqual(range.getUpperBound(), max)) {
                                range.setUpperBound(max);
                                range.setUpperSet(true);
                            }
                        }
                        if(lateralHeight != null) {
                            double max = lateralHeight.getValue() * 2.0 * 4.0;
                            if(MathUtils.greaterOrEqual(range.getValue(), max) && MathUtils.greaterOrEqual(range.getUpperBound(), max)) {
                                range.setUpperBound(max);
                                range.setUpperSet(true);
                            }
                        }
                        if(faceArea != null) {
                            double max = MathUtils.pow(faceArea.getValue() * 4.0, 0.5) * 4.0;
                            if(MathUtils.greaterOrEqual(range.getValue(), max) && MathUtils.greaterOrEqual(range.getUpperBound(), max)) {
                                range.setUpperBound(max);
                                range.setUpperSet(true);
                            }
                        }
                        if(outputValue != null) {
                            double max = MathUtils.pow(outputValue.getValue() / 2.0, 0.5) * 4.0;
                            if(MathUtils.greaterOrEqual(range.getValue(), max) && MathUtils.greaterOrEqual(range.getUpperBound(), max)) {
                                range.setUpperBound(max);
                                range.setUpperSet(true);
                            }
                        }
                    } break;
                    case AreaCrossSection: {
                        // Three upper bounds apply. The cross-section is below a quarter of the
                        // total (96/4 = 24), below the face area (15) and below the edge-section
                        // area (16.97), because the edge section has the wider base d over the
                        // same height.
                        if(outputValue != null) {
                            double min = outputValue.getValue() / 4.0;
                            if(MathUtils.greaterOrEqual(range.getValue(), min) && MathUtils.greaterOrEqual(range.getUpperBound(), min)) {
                                range.setUpperBound(min);
                                range.setUpperSet(true);
                            }
                        }
                        if(faceArea != null) {
                            double min = faceArea.getValue();
                            if(MathUtils.greaterOrEqual(range.getValue(), min) && MathUtils.greaterOrEqual(range.getUpperBound(), min)) {
                                range.setUpperBound(min);
                                range.setUpperSet(true);
                            }
                        }
                        if(areaCrossSectionByEdges != null) {
                            double min = areaCrossSectionByEdges.getValue();
                            if(MathUtils.greaterOrEqual(range.getValue(), min) && MathUtils.greaterOrEqual(range.getUpperBound(), min)) {
                                range.setUpperBound(min);
                                range.setUpperSet(true);
                            }
                        }
                        // Then the cross-section triangle bounds the value as its Area from
                        // whatever members are known.
                        if(height != null || sideLength != null || angleApex != null || angleCrossSection != null || lateralHeight != null) {
                            TriangleSolver2 solver = new TriangleSolver2(ShapeType.IsoscelesTriangle);
                            solver.setCell(TriangleProperty.SideB.ordinal(), lateralHeight);
                            solver.setCell(TriangleProperty.SideC.ordinal(), lateralHeight);
                            solver.setCell(TriangleProperty.HeightA.ordinal(), height);
                            solver.setCell(TriangleProperty.SideA.ordinal(), sideLength);
                            solver.setCell(TriangleProperty.Alpha.ordinal(), angleApex);
                            solver.setCell(TriangleProperty.Beta.ordinal(), angleCrossSection);
                            solver.constrainProperty(TriangleProperty.Area.ordinal(), val, range);
                        }
                    } break;
                    case LateralHeight: {
                        // The cross-section triangle bounds the lateral height as its leg SideB,
                        // and the face triangle bounds it as its height HeightA.
                        if(height != null || areaCrossSection != null || angleApex != null || angleCrossSection != null || sideLength != null) {
                            TriangleSolver2 solver = new TriangleSolver2(ShapeType.IsoscelesTriangle);
                            solver.setCell(TriangleProperty.SideA.ordinal(), sideLength);
                            solver.setCell(TriangleProperty.HeightA.ordinal(), height);
                            solver.setCell(TriangleProperty.Area.ordinal(), areaCrossSection);
                            solver.setCell(TriangleProperty.Alpha.ordinal(), angleApex);
                            solver.setCell(TriangleProperty.Beta.ordinal(), angleCrossSection);
                            solver.constrainSide(TriangleProperty.SideB, val, range);
                        }
                        if(sideLength != null || faceArea != null || angleBaseAndLateralEdges != null || angleLateralEdges != null || lateralEdge != null) {
                            TriangleSolver2 solver = new TriangleSolver2(ShapeType.IsoscelesTriangle);
                            solver.setCell(TriangleProperty.SideA.ordinal(), sideLength);
                            solver.setCell(TriangleProperty.SideB.ordinal(), lateralEdge);
                            solver.setCell(TriangleProperty.SideC.ordinal(), lateralEdge);
                            solver.setCell(TriangleProperty.Area.ordinal(), faceArea);
                            solver.setCell(TriangleProperty.Alpha.ordinal(), angleLateralEdges);
                            solver.setCell(TriangleProperty.Beta.ordinal(), angleBaseAndLateralEdges);
                            solver.constrainHeightRange(TriangleProperty.HeightA, val, range);
                        }
                        // All three fixed lower bounds express h > a/2. With a side of 6, a
                        // diagonal of 6√2 or a base area of 36, each gives 3.
                        if(sideLength != null) {
                            // LateralHeight > SideLength / 2
                            double min = sideLength.getValue() * 0.5;
                            if(MathUtils.lessOrEqual(range.getValue(), min) && MathUtils.lessOrEqual(range.getLowerBound(), min)) {
                                range.setLowerBound(min);
                                range.setLowerSet(true);
                            }
                        }
                        if(baseDiagonal != null) {
                            // LateralHeight > (BaseDiagonal/4)*Sqrt(2)
                            double min = baseDiagonal.getValue() * 0.25 * MathUtils.pow(2.0, 0.5);
                            if(MathUtils.lessOrEqual(range.getValue(), min) && MathUtils.lessOrEqual(range.getLowerBound(), min)) {
                                range.setLowerBound(min);
                                range.setLowerSet(true);
                            }
                        }
                        if(baseArea != null) {
                            // LateralHeight > Sqrt(BaseArea) / 2
                            double min = MathUtils.pow(baseArea.getValue(), 0.5) * 0.5;
                            if(MathUtils.lessOrEqual(range.getValue(), min) && MathUtils.lessOrEqual(range.getLowerBound(), min)) {
                                range.setLowerBound(min);
                                range.setLowerSet(true);
                            }
                        }
                    } break;
                    case AngleApex: {
                        // The triangle is loaded even when none of its members are known;
                        // constrainProperty then bounds the apex angle from whatever is set.
                        TriangleSolver2 solver = new TriangleSolver2(ShapeType.IsoscelesTriangle);
                        solver.setCell(TriangleProperty.SideB.ordinal(), lateralHeight);
                        solver.setCell(TriangleProperty.SideC.ordinal(), lateralHeight);
                        solver.setCell(TriangleProperty.HeightA.ordinal(), height);
                        solver.setCell(TriangleProperty.Area.ordinal(), areaCrossSection);
                        solver.setCell(TriangleProperty.SideA.ordinal(), sideLength);
                        solver.setCell(TriangleProperty.Beta.ordinal(), angleCrossSection);
                        solver.constrainProperty(TriangleProperty.Alpha.ordinal(), val, range);
                    } break;
                    // The same for the cross-section base angle, bounded as Beta.
                    case AngleCrossSection: {
                        TriangleSolver2 solver = new TriangleSolver2(ShapeType.IsoscelesTriangle);
                        solver.setCell(TriangleProperty.SideB.ordinal(), lateralHeight);
                        solver.setCell(TriangleProperty.SideC.ordinal(), lateralHeight);
                        solver.setCell(TriangleProperty.HeightA.ordinal(), height);
                        solver.setCell(TriangleProperty.Area.ordinal(), areaCrossSection);
                        solver.setCell(TriangleProperty.Alpha.ordinal(), angleApex);
                        solver.setCell(TriangleProperty.SideA.ordinal(), sideLength);
                        solver.constrainProperty(TriangleProperty.Beta.ordinal(), val, range);
                    } break;
                    case LateralEdge: {
                        // The lateral edge is a leg of both the face triangle and the edge
                        // triangle, so each bounds it through constrainSide as SideB.
                        if(sideLength != null || faceArea != null || angleBaseAndLateralEdges != null || angleLateralEdges != null || lateralHeight != null) {
                            TriangleSolver2 solver = new TriangleSolver2(ShapeType.IsoscelesTriangle);
                            solver.setCell(TriangleProperty.SideA.ordinal(), sideLength);
                            solver.setCell(TriangleProperty.HeightA.ordinal(), lateralHeight);
                            solver.setCell(TriangleProperty.Area.ordinal(), faceArea);
                            solver.setCell(TriangleProperty.Alpha.ordinal(), angleLateralEdges);
                            solver.setCell(TriangleProperty.Beta.ordinal(), angleBaseAndLateralEdges);
                            solver.constrainSide(TriangleProperty.SideB, val, range);
                        }
                        if(baseDiagonal != null || areaCrossSectionByEdges != null || angleOppositeLateralEdges != null || angleLateralEdgeAndBase != null || height != null) {
                            TriangleSolver2 solver = new TriangleSolver2(ShapeType.IsoscelesTriangle);
                            solver.setCell(TriangleProperty.SideA.ordinal(), baseDiagonal);
                            solver.setCell(TriangleProperty.HeightA.ordinal(), height);
                            solver.setCell(TriangleProperty.Area.ordinal(), areaCrossSectionByEdges);
                            solver.setCell(TriangleProperty.Alpha.ordinal(), angleOppositeLateralEdges);
                            solver.setCell(TriangleProperty.Beta.ordinal(), angleLateralEdgeAndBase);
                            solver.constrainSide(TriangleProperty.SideB, val, range);
                        }
                        // All three fixed lower bounds express e > d/2. With a side of 6, a
                        // diagonal of 6√2 or a base area of 36, each gives about 4.24.
                        if(sideLength != null) {
                            // LateralEdge > SideLength/2*Sqrt(2)
                            double min = sideLength.getValue() * 0.5 * MathUtils.pow(2.0, 0.5);
                            if(MathUtils.lessOrEqual(range.getValue(), min) && MathUtils.lessOrEqual(range.getLowerBound(), min)) {
                                range.setLowerBound(min);
                                range.setLowerSet(true);
                            }
                        }
                        if(baseDiagonal != null) {
                            // LateralEdge > BaseDiagonal/2
                            double min = baseDiagonal.getValue() * 0.5;
                            if(MathUtils.lessOrEqual(range.getValue(), min) && MathUtils.lessOrEqual(range.getLowerBound(), min)) {
                                range.setLowerBound(min);
                                range.setLowerSet(true);
                            }
                        }
                        if(baseArea != null) {
                            // LateralEdge > Sqrt(BaseArea / 2)
                            double min = MathUtils.pow(baseArea.getValue() * 0.5, 0.5);
                            if(MathUtils.lessOrEqual(range.getValue(), min) && MathUtils.lessOrEqual(range.getLowerBound(), min)) {
                                range.setLowerBound(min);
                                range.setLowerSet(true);
                            }
                        }
                    } break;
                    // The edge triangle bounds the edge-to-base angle as its Beta from whatever
                    // members are set.
                    case AngleLateralEdgeAndBase: {
                        TriangleSolver2 solver = new TriangleSolver2(ShapeType.IsoscelesTriangle);
                        solver.setCell(TriangleProperty.SideA.ordinal(), baseDiagonal);
                        solver.setCell(TriangleProperty.SideB.ordinal(), lateralEdge);
                        solver.setCell(TriangleProperty.SideC.ordinal(), lateralEdge);
                        solver.setCell(TriangleProperty.HeightA.ordinal(), height);
                        solver.setCell(TriangleProperty.Area.ordinal(), areaCrossSectionByEdges);
                        solver.setCell(TriangleProperty.Alpha.ordinal(), angleOppositeLateralEdges);
                        solver.constrainProperty(TriangleProperty.Beta.ordinal(), val, range);
                    } break;
                    case AngleBaseAndLateralEdges: {
                        // A face's base angle exceeds 45 degrees because h > a/2 makes its tangent
                        // greater than 1; with h = 5 and a = 6 it is about 59.04. This check uses
                        // plain comparisons, not the MathUtils ones.
                        if(range.getValue() <= 45.0 && range.getLowerBound() <= 45.0) {
                            range.setLowerBound(45.0);
                            range.setLowerSet(true);
                        }
                        TriangleSolver2 solver = new TriangleSolver2(ShapeType.IsoscelesTriangle);
                        solver.setCell(TriangleProperty.SideA.ordinal(), sideLength);
                        solver.setCell(TriangleProperty.SideB.ordinal(), lateralEdge);
                        solver.setCell(TriangleProperty.SideC.ordinal(), lateralEdge);
                        solver.setCell(TriangleProperty.HeightA.ordinal(), lateralHeight);
                        solver.setCell(TriangleProperty.Area.ordinal(), faceArea);
                        solver.setCell(TriangleProperty.Alpha.ordinal(), angleLateralEdges);
                        solver.constrainProperty(TriangleProperty.Beta.ordinal(), val, range);
                    } break;
                    case AngleLateralEdges: {
                        // The face apex angle equals a straight angle minus twice the base angle,
                        // and the base angle exceeds 45 degrees, so the apex angle stays below 90;
                        // about 61.93 in the example.
                        if(range.getValue() >= 90.0 && range.getUpperBound() >= 90.0) {
                            range.setUpperBound(90.0);
                            range.setUpperSet(true);
                        }
                        if(lateralEdge != null || sideLength != null || faceArea != null || angleBaseAndLateralEdges != null || lateralHeight != null) {
                            TriangleSolver2 solver = new TriangleSolver2(ShapeType.IsoscelesTriangle);
                            solver.setCell(TriangleProperty.SideA.ordinal(), sideLength);
                            solver.setCell(TriangleProperty.SideB.ordinal(), lateralEdge);
                            solver.setCell(TriangleProperty.SideC.ordinal(), lateralEdge);
                            solver.setCell(TriangleProperty.HeightA.ordinal(), lateralHeight);
                            solver.setCell(TriangleProperty.Area.ordinal(), faceArea);
                            solver.setCell(TriangleProperty.Beta.ordinal(), angleBaseAndLateralEdges);
                            solver.constrainProperty(TriangleProperty.Alpha.ordinal(), val, range);
                        }
                    } break;
                    // Only the edge triangle bounds the angle between opposite edges; no fixed
                    // limit is added.
                    case AngleOppositeLateralEdges: {
                        TriangleSolver2 solver = new TriangleSolver2(ShapeType.IsoscelesTriangle);
                        solver.setCell(TriangleProperty.SideA.ordinal(), baseDiagonal);
                        solver.setCell(TriangleProperty.SideB.ordinal(), lateralEdge);
                        solver.setCell(TriangleProperty.SideC.ordinal(), lateralEdge);
                        solver.setCell(TriangleProperty.HeightA.ordinal(), height);
                        solver.setCell(TriangleProperty.Area.ordinal(), areaCrossSectionByEdges);
                        solver.setCell(TriangleProperty.Beta.ordinal(), angleLateralEdgeAndBase);
                        solver.constrainProperty(TriangleProperty.Alpha.ordinal(), val, range);
                    } break;
                    case AreaCrossSectionByEdges: {
                        // The edge section is at least the cross-section (12), below two faces
                        // (a·H/√2 < a·h, here 30), and below half the total (48); 16.97 passes all
                        // three.
                        if(areaCrossSection != null) {
                            double min = areaCrossSection.getValue();
                            if(MathUtils.lessOrEqual(range.getValue(), min) && MathUtils.lessOrEqual(range.getLowerBound(), min)) {
                                range.setLowerBound(min);
                                range.setLowerSet(true);
                            }
                        }
                        if(faceArea != null) {
                            double max = faceArea.getValue() * 2.0;
                            if(MathUtils.greaterOrEqual(range.getValue(), max) && MathUtils.greaterOrEqual(range.getUpperBound(), max)) {
                                range.setUpperBound(max);
                                range.setUpperSet(true);
                            }
                        }
                        if(outputValue != null) {
                            double max = outputValue.getValue() / 2.0;
                            if(MathUtils.greaterOrEqual(range.getValue(), max) && MathUtils.greaterOrEqual(range.getUpperBound(), max)) {
                                range.setUpperBound(max);
                                range.setUpperSet(true);
                            }
                        }
                        if(baseDiagonal != null || lateralEdge != null || angleOppositeLateralEdges != null || angleLateralEdgeAndBase != null || height != null) {
                            TriangleSolver2 solver = new TriangleSolver2(ShapeType.IsoscelesTriangle);
                            solver.setCell(TriangleProperty.SideA.ordinal(), baseDiagonal);
                            solver.setCell(TriangleProperty.SideB.ordinal(), lateralEdge);
                            solver.setCell(TriangleProperty.SideC.ordinal(), lateralEdge);
                            solver.setCell(TriangleProperty.HeightA.ordinal(), height);
                            solver.setCell(TriangleProperty.Alpha.ordinal(), angleOppositeLateralEdges);
                            solver.setCell(TriangleProperty.Beta.ordinal(), angleLateralEdgeAndBase);
                            solver.constrainProperty(TriangleProperty.Area.ordinal(), val, range);
                        }
                    } break;
                    default:
                        break;
                }
                // A case with no matching member leaves the starting range, so only the
                // non-positive check can have set a bound.
                validateRange(diagnostics,
                    range.getLowerBound(), range.isLowerSet(),
                    range.getUpperBound(), range.isUpperSet());
            } else {
            	// Error: Invalid value
                diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.get("Niepoprawna warto\u015b\u0107")));
            }
        }
        // For a null value this holds only the index and name set at construction.
        return diagnostics;
    }

    /**
     * Sets lateral edge.
     */
    public void setLateralEdge(MathNode value) {
        MathNode initial = lateralEdge;
        lateralEdge = value;
        updateValue(QuadPyramidQuantity.LateralEdge.ordinal(), lateralEdge, initial);
    }

    /**
     * Sets height of lateral face.
     */
    public void setLateralHeight(MathNode value) {
        MathNode initial = lateralHeight;
        lateralHeight = value;
        updateValue(QuadPyramidQuantity.LateralHeight.ordinal(), lateralHeight, initial);
    }

    /**
     * Sets side of base.
     */
    public void setSideLength(MathNode value) {
        MathNode initial = sideLength;
        sideLength = value;
        updateValue(QuadPyramidQuantity.SideLength.ordinal(), sideLength, initial);
    }

    /**
     * Sets volume of pyramid.
     */
    public void setVolume(MathNode value) {
        MathNode initial = volume;
        volume = value;
        updateValue(QuadPyramidQuantity.Volume.ordinal(), volume, initial);
    }

    /**
     * Builds the formula reference: five titled LineLists in a fixed order, namely volume, total
     * area, base area, face area and supplementary formulas. The base and face sections take their
     * first line from the sub-solvers, so this calls initBaseTable and initFaceTriangle, which
     * build them when missing and otherwise call clear on them.
     */
    @Override
    public ArrayList getFlaggedList() {
        ArrayList list = new ArrayList();
        LineList formulaTable;
        // Volume
        formulaTable = new LineList();
        formulaTable.setTitle(Messages.get("Obj\u0119to\u015b\u0107"));
        formulaTable.append(new MathLine(solver.baseAreaVolumeFormula()));
        formulaTable.append(new MathLine(solver.sideVolumeFormula()));
        list.add(formulaTable);

        // Area
        formulaTable = new LineList();
        formulaTable.setTitle(Messages.get("Pole powierzchni"));
        formulaTable.append(new MathLine(solver.areaFormula()));
        list.add(formulaTable);

        // Base
        formulaTable = new LineList();
        formulaTable.setTitle(Messages.get("Pole podstawy"));
        initBaseTable();
        // initBaseTable fills the square's table from this pyramid's entries, so resolving against
        // the square's table writes the side formula in the pyramid's own symbols.
        formulaTable.append(new MathLine(resolveDependencies(baseTable.getFormulas().areaBySideFormula(), baseTable.getCellTable())));
        formulaTable.append(new MathLine(solver.baseAreaFormula()));
        list.add(formulaTable);

        // Face
        formulaTable = new LineList();
        formulaTable.setTitle(Messages.get("Pole \u015bciany bocznej"));
        initFaceTriangle();
        // The face triangle's solver is cast to TriangleProblem to obtain its area-from-base
        // formula, resolved against the face triangle's table.
        formulaTable.append(new MathLine(resolveDependencies(((TriangleProblem) faceTriangle.getSolver()).areaFromSide(TriangleProperty.SideA.ordinal()), faceTriangle.getCellTable())));
        formulaTable.append(new MathLine(solver.faceAreaFormula()));
        list.add(formulaTable);

        // Helping formulas
        formulaTable = new LineList();
        formulaTable.setTitle(Messages.get("Wzory uzupe\u0142niaj\u0105ce"));
        formulaTable.append(new MathLine(solver.sideLengthFormula()));
        formulaTable.append(new MathLine(solver.heightFormula()));
        list.add(formulaTable);
        return list;
    }

    /**
     * Each index listed in outputIds is set to null through setCell, which skips updateValue,
     * before the inherited reset runs; cells not in outputIds are not touched here.
     */
    @Override
    public void resetSheets() {
        // Output keys
        for(Integer ikey : (ArrayList<Integer>) outputIds) {
            setCell(ikey, null);
        }
        super.resetSheets();
    }

    /**
     * Derives side length, height or base area from the volume and one other quantity.
     */
    public void deriveVolume(QuadPyramidQuantity dest, QuadPyramidQuantity src) {
        // src picks the paired field: sideLength for SideLength, height for Height, baseArea for
        // anything else. Nothing is recorded when that field or the volume is null. canDeriveArea
        // reaches the first branch with src Height, the second with src SideLength, and the last
        // for Height from BaseArea and BaseArea from Height.
        MathNode value = (src == QuadPyramidQuantity.SideLength)? sideLength : ((src == QuadPyramidQuantity.Height)? height : baseArea);
        if(value != null && volume != null) {
            int index = dest.ordinal();
            beginCalculation(index);

            CompositeExpression result;
            if(dest == QuadPyramidQuantity.SideLength) {
                // Add first two formulas
                getCalculations(index).addItem(new MathLine(solver.sideVolumeFormula()));
                getCalculations(index).addItem(new MathLine(solver.sideLengthFormula()));

                // Calculate inputs
                calculateInputs(index, new int[] {
                    QuadPyramidQuantity.Volume.ordinal(), src.ordinal()
                });

                // Substitute values
                getCalculations(index).addItem(new MathLine(solver.sideLengthFormulaWith(volume, value)));

                // The side result is built from 3·V and the height field, following V = a²·H/3; V
                // = 48 with H = 4 corresponds to a = 6.
                result = new CompositeExpression(CompositeExpression.multiply(volume, new FractionExpression(3L)), CompositeExpression.Operator.Division, new Fraction(1L, 2L));
                result.setOperand(height.clone());
                result.reset();

            }
            else if(src == QuadPyramidQuantity.SideLength && dest == QuadPyramidQuantity.Height) {
                // Add first two formulas
                getCalculations(index).addItem(new MathLine(solver.sideVolumeFormula()));
                getCalculations(index).addItem(new MathLine(solver.heightFormula()));

                // Calculate inputs
                calculateInputs(index, new int[] {
                    QuadPyramidQuantity.Volume.ordinal(), src.ordinal()
                });

                // Substitute values
                getCalculations(index).addItem(new MathLine(solver.heightFormulaWith(volume, value)));

                // 3V/a%^2
                result = new CompositeExpression(CompositeExpression.multiply(volume, new FractionExpression(3L)), CompositeExpression.Operator.Division);
                // 3·V over a²: 3·48/36 = 4.
                result.setOperand(CompositeExpression.power(sideLength, new Fraction(2L)));
                result.reset();

            }
            else {
                // Add first two formulas
                getCalculations(index).addItem(new MathLine(solver.baseAreaVolumeFormula()));
                getCalculations(index).addItem(new MathLine(solver.inverseVolumeFormula(index)));

                // Calculate inputs
                calculateInputs(index, new int[] {
                    QuadPyramidQuantity.Volume.ordinal(), src.ordinal()
                });

                //  Substitute values
                getCalculations(index).addItem(new MathLine(solver.inverseVolumeFormulaWith(index, volume, value)));

                // 3V / value
                result = new CompositeExpression(CompositeExpression.multiply(volume, new FractionExpression(3L)), CompositeExpression.Operator.Division);
                // 3·V over the source: Height from a base area of 36 gives 144/36 = 4, and
                // BaseArea from a height of 4 gives 144/4 = 36.
                result.setOperand(value.clone());
                result.reset();

            }
            // The result goes in through setCell, so no updateValue runs. The last line shows the
            // formula with the result, and endCalculation closes what beginCalculation opened for
            // the same index.
            setCell(index, result);
            getCalculations(index).addItem(new MathLine(solver.formulaFor(index, result)));
            endCalculation(index);
        }
    }

    /**
     * Base plus four faces: 36 + 4·15 = 96. It runs only when both parts are set, and writes the
     * result straight into outputValue, which getCellValue returns for Area, without updateValue.
     */
    public void computeArea() {
        if(baseArea != null && faceArea != null) {
            int index = QuadPyramidQuantity.Area.ordinal();
            beginCalculation(index);

            // Add formulas
            getCalculations(index).addItem(new MathLine(solver.areaFormula()));

            // Calculate inputs
            calculateInputs(index, new int[] {
                QuadPyramidQuantity.BaseArea.ordinal(), QuadPyramidQuantity.FaceArea.ordinal()
            });

            // Substitute values
            getCalculations(index).addItem(new MathLine(solver.areaFormulaWith(baseArea, faceArea)));

            // Base+4*SFace
            outputValue = CompositeExpression.add(baseArea, CompositeExpression.multiply(faceArea, new FractionExpression(4L)));
            // Add result
            getCalculations(index).addItem(new MathLine(solver.formulaFor(index, outputValue)));
            endCalculation(index);
        }
    }

    /**
     * Computes volume using the given source object property.
     */
    public void computeVolume(QuadPyramidQuantity src) {
        // src SideLength uses a²·H/3, and any other src treats the field as the base area and uses
        // base·H/3; a side of 6 or a base of 36 with H = 4 both give 48. The volume field is
        // assigned directly.
        MathNode value = (src == QuadPyramidQuantity.SideLength)? sideLength : baseArea;
        if(value != null && height != null) {
            int index = QuadPyramidQuantity.Volume.ordinal();
            beginCalculation(index);

            if(src == QuadPyramidQuantity.SideLength) {
                // Add formula
                getCalculations(index).addItem(new MathLine(solver.sideVolumeFormula()));

                // Calculate inputs
                calculateInputs(index, new int[] {
                    QuadPyramidQuantity.Height.ordinal(), src.ordinal()
                });

                // Substitute values
                getCalculations(index).addItem(new MathLine(solver.sideVolumeFormulaWith(value, height)));

                // (a%^2*H) / 3
                volume = CompositeExpression.multiply(CompositeExpression.power(value, new Fraction(2L)), CompositeExpression.multiply(height, new FractionExpression(1L, 3L)));
            }
            else {
                // Add formula
                getCalculations(index).addItem(new MathLine(solver.baseAreaVolumeFormula()));

                // Calculate inputs
                calculateInputs(index, new int[] {
                    QuadPyramidQuantity.Height.ordinal(), src.ordinal()
                });

                // Substitute values
                getCalculations(index).addItem(new MathLine(solver.baseAreaVolumeFormulaWith(value, height)));

                // H * S1 / 3
                volume = CompositeExpression.multiply(value, CompositeExpression.multiply(height, new FractionExpression(1L, 3L)));
            }
            // Add result
            getCalculations(index).addItem(new MathLine(solver.formulaFor(index, volume)));
            endCalculation(index);
        }
    }

    /**
     * Computes base area from total area and face area.
     */
    public void computeBaseArea() {
        // Total plus −4 times the face: 96 − 60 = 36. It runs only when both inputs are set, and
        // writes baseArea directly.
        if(outputValue != null && faceArea != null) {
            int index = QuadPyramidQuantity.BaseArea.ordinal();
            beginCalculation(index);

            // Add formulas
            getCalculations(index).addItem(new MathLine(solver.areaFormula()));
            getCalculations(index).addItem(new MathLine(solver.baseAreaFormula()));

            // Calculate inputs
            calculateInputs(index, new int[] {
                QuadPyramidQuantity.Area.ordinal(), QuadPyramidQuantity.FaceArea.ordinal()
            });

            // Substitute values
            getCalculations(index).addItem(new MathLine(solver.baseAreaFormulaWith(outputValue, faceArea)));

            // Area - 4*SFace
            baseArea = CompositeExpression.add(outputValue, CompositeExpression.multiply(faceArea, new FractionExpression(-4L)));
            // Add result
            getCalculations(index).addItem(new MathLine(solver.formulaFor(index, baseArea)));
            endCalculation(index);
        }
    }

    /**
     * Computes lateral face area from total area and base area.
     */
    public void computeFaceArea() {
        // The base is negated, added to the total and the sum quartered: (96 − 36)/4 = 15.
        if(outputValue != null && baseArea != null) {
            int index = QuadPyramidQuantity.FaceArea.ordinal();
            beginCalculation(index);

            // Add formulas
            getCalculations(index).addItem(new MathLine(solver.areaFormula()));
            getCalculations(index).addItem(new MathLine(solver.faceAreaFormula()));

            // Calculate inputs
            calculateInputs(index, new int[] {
                QuadPyramidQuantity.Area.ordinal(), QuadPyramidQuantity.BaseArea.ordinal()
            });

            // Substitute values
            getCalculations(index).addItem(new MathLine(solver.faceAreaFormulaWith(outputValue, baseArea)));

            // (Area - SBase) / 4
            MathNode base = CompositeExpression.multiply(baseArea, new FractionExpression(-1L));
            faceArea = CompositeExpression.multiply(CompositeExpression.add(outputValue, base), new FractionExpression(1L, 4L));
            // Add result
            getCalculations(index).addItem(new MathLine(solver.formulaFor(index, faceArea)));
            endCalculation(index);
        }
    }

    /**
     * Derives one angle of the cross-section triangle from the other.
     */
    public void deriveAngleApex(QuadPyramidQuantity dest, QuadPyramidQuantity src) {
        // Serves both directions inside the cross-section triangle, Alpha to Beta or Beta to
        // Alpha. Only one value is evaluated, since one angle fixes the other. If the triangle
        // yields no value for dest, nothing is recorded and the cell keeps its value.
        MathNode value = getCellValue(src.ordinal());
        if(value != null) {
            int index = dest.ordinal();
            TriangleProperty jKeySrc = toTriangleKeyI(src);
            TriangleProperty jKeyDest = toTriangleKeyI(dest);
            initCrossSectionTriangle();
            if(crossSectionTriangle != null) {
                crossSectionTriangle.setCurrentProperty(jKeyDest);
                crossSectionTriangle.evaluate(jKeySrc.ordinal(), value);

                if(crossSectionTriangle.getCellValue(jKeyDest.ordinal()) != null) {
                    // The record is built in a fixed sequence: expand the sub-solver's lists,
                    // append its formula sheet, calculate inputs, insert the substituted first
                    // part, store the value, append the sub-solver's steps, then close with
                    // endCalculation. The other triangle helpers repeat this sequence.
                    beginCalculation(index);

                    // Expand formula lists
                    crossSectionTriangle.expandLists(jKeyDest.ordinal());

                    // Add formula sheet
                    appendPart(index, crossSectionTriangle.getFormulaSheet(jKeyDest.ordinal()));

                    // Calculate inputs
                    calculateInputs(index, new int[] {
                        src.ordinal()
                    });

                    // Substitute values
                    insertPart(index, crossSectionTriangle.getFirstPart(jKeyDest.ordinal()));

                    // Set result
                    setCell(index, crossSectionTriangle.getCellValue(jKeyDest.ordinal()));

                    // Update calculations
                    appendList(index, crossSectionTriangle.getCalculations(jKeyDest.ordinal()), 0);
                    endCalculation(index);
                }
            }
        }
    }

    /**
     * Derives one angle of the cross-section by edges triangle from the other.
     */
    public void deriveAngleFromEdge(QuadPyramidQuantity dest, QuadPyramidQuantity src) {
        // Same single-angle flow in the edge triangle, between the angle of opposite edges (Alpha)
        // and the edge-to-base angle (Beta).
        MathNode value = getCellValue(src.ordinal());
        if(value != null) {
            int index = dest.ordinal();
            TriangleProperty jKeySrc = toTriangleKeyJ(src);
            TriangleProperty jKeyDest = toTriangleKeyJ(dest);
            initCrossSectionByEdgesTriangle();
            if(crossSectionByEdgesTriangle != null) {
                crossSectionByEdgesTriangle.setCurrentProperty(jKeyDest);
                crossSectionByEdgesTriangle.evaluate(jKeySrc.ordinal(), value);

                if(crossSectionByEdgesTriangle.getCellValue(jKeyDest.ordinal()) != null) {
                    beginCalculation(index);

                    // Expand formula lists
                    crossSectionByEdgesTriangle.expandLists(jKeyDest.ordinal());

                    // Add formula sheet
                    appendPart(index, crossSectionByEdgesTriangle.getFormulaSheet(jKeyDest.ordinal()));

                    // Calculate inputs
                    calculateInputs(index, new int[] {
                        src.ordinal()
                    });

                    // Substitute values
                    insertPart(index, crossSectionByEdgesTriangle.getFirstPart(jKeyDest.ordinal()));

                    // Set result
                    setCell(index, crossSectionByEdgesTriangle.getCellValue(jKeyDest.ordinal()));

                    // Update calculations
                    appendList(index, crossSectionByEdgesTriangle.getCalculations(jKeyDest.ordinal()), 0);
                    endCalculation(index);
                }
            }
        }
    }

    /**
     * Derives one angle of the lateral face triangle from the other.
     */
    public void deriveAngleFromFace(QuadPyramidQuantity dest, QuadPyramidQuantity src) {
        // Same single-angle flow in the face triangle, between the face apex angle (Alpha) and the
        // face base angle (Beta).
        MathNode value = getCellValue(src.ordinal());
        if(value != null) {
            int index = dest.ordinal();
            TriangleProperty jKeySrc = toTriangleKeyH(src);
            TriangleProperty jKeyDest = toTriangleKeyH(dest);
            initFaceTriangle();
            if(faceTriangle != null) {
                faceTriangle.setCurrentProperty(jKeyDest);
                faceTriangle.evaluate(jKeySrc.ordinal(), value);

                if(faceTriangle.getCellValue(jKeyDest.ordinal()) != null) {
                    beginCalculation(index);

                    // Expand formula lists
                    faceTriangle.expandLists(jKeyDest.ordinal());

                    // Add formula sheet
                    appendPart(index, faceTriangle.getFormulaSheet(jKeyDest.ordinal()));

                    // Calculate inputs
                    calculateInputs(index, new int[] {
                        src.ordinal()
                    });

                    // Substitute values
                    insertPart(index, faceTriangle.getFirstPart(jKeyDest.ordinal()));

                    // Set result
                    setCell(index, faceTriangle.getCellValue(jKeyDest.ordinal()));

                    // Update calculations
                    appendList(index, faceTriangle.getCalculations(jKeyDest.ordinal()), 0);
                    endCalculation(index);
                }
            }
        }
    }

    /**
     * Derives a base quantity from another one using the base square.
     */
    public void deriveWithBaseTable(QuadPyramidQuantity dest, QuadPyramidQuantity src) {
        // One known base quantity fixes the square, so a single evaluate suffices. Unlike the
        // triangle helpers, this record has no substituted first part; the square's own
        // calculation steps follow the formula sheet.
        MathNode value = getCellValue(src.ordinal());
        if(value != null) {
            initBaseTable();
            if(baseTable != null) {
                int index = dest.ordinal();
                SquareQuantity tableSrc = toBaseQuantity(src);
                SquareQuantity tableDest = toBaseQuantity(dest);
                baseTable.evaluate(tableSrc.ordinal(), value);
                // If the square yields no value for the destination, no calculation is opened,
                // even though canDeriveArea has already reported success.
                if(baseTable.getCellValue(tableDest.ordinal()) != null) {
                    beginCalculation(index);

                    // Expand lists
                    baseTable.expandLists(tableDest.ordinal());

                    // Add formula sheet and calculate inputs
                    appendPart(index, baseTable.getFormulaSheet(tableDest.ordinal()));
                    calculateInputs(index, new int[] {
                        src.ordinal()
                    });

                    // Set result
                    setCell(index, baseTable.getCellValue(tableDest.ordinal()));

                    // Update calculations
                    appendList(index, baseTable.getCalculations(tableDest.ordinal()), 0);
                    endCalculation(index);
                }
            }
        }
    }

    /**
     * Derives a quantity from two others using the cross-section triangle.
     */
    public void deriveWithCrossTable(QuadPyramidQuantity dest, QuadPyramidQuantity ref, QuadPyramidQuantity src) {
        // Both source values are read through getCellValue and must be non-null. ref is evaluated
        // first and src second, and the two are listed to calculateInputs in that order.
        MathNode refValue = getCellValue(ref.ordinal());
        MathNode value = getCellValue(src.ordinal());
        if(refValue != null && value != null) {
            int index = dest.ordinal();
            TriangleProperty jKeyRef = toTriangleKeyI(ref);
            TriangleProperty jKeySrc = toTriangleKeyI(src);
            TriangleProperty jKeyDest = toTriangleKeyI(dest);
            initCrossSectionTriangle();
            if(crossSectionTriangle != null) {
                // The destination property is set as current before either value goes in.
                crossSectionTriangle.setCurrentProperty(jKeyDest);

                // First value without recalculation
                crossSectionTriangle.setAutoRecalc(false);
                crossSectionTriangle.evaluate(jKeyRef.ordinal(), refValue);

                // Second value triggers recalculation
                crossSectionTriangle.setAutoRecalc(true);
                crossSectionTriangle.evaluate(jKeySrc.ordinal(), value);

                // A missing result leaves the cell unchanged and opens no calculation.
                if(crossSectionTriangle.getCellValue(jKeyDest.ordinal()) != null) {
                    beginCalculation(index);

                    // Expand formula lists
                    crossSectionTriangle.expandLists(jKeyDest.ordinal());

                    // Add formula sheet
                    appendPart(index, crossSectionTriangle.getFormulaSheet(jKeyDest.ordinal()));

                    // Calculate inputs
                    calculateInputs(index, new int[] {
                        ref.ordinal(), src.ordinal()
                    });

                    // Substitute values
                    insertPart(index, crossSectionTriangle.getFirstPart(jKeyDest.ordinal()));

                    // Set result
                    setCell(index, crossSectionTriangle.getCellValue(jKeyDest.ordinal()));

                    // Update calculations
                    appendList(index, crossSectionTriangle.getCalculations(jKeyDest.ordinal()), 0);
                    endCalculation(index);
                }
            }
        }
    }

    /**
     * Derives a quantity from two others using the cross-section by edges triangle.
     */
    public void deriveWithEdgeTable(QuadPyramidQuantity dest, QuadPyramidQuantity ref, QuadPyramidQuantity src) {
        // Two-value derivation in the edge triangle, in the same order as deriveWithCrossTable:
        // the ref value goes in without recalculation, then the src value triggers it.
        MathNode refValue = getCellValue(ref.ordinal());
        MathNode value = getCellValue(src.ordinal());
        if(refValue != null && value != null) {
            int index = dest.ordinal();
            TriangleProperty jKeyRef = toTriangleKeyJ(ref);
            TriangleProperty jKeySrc = toTriangleKeyJ(src);
            TriangleProperty jKeyDest = toTriangleKeyJ(dest);
            initCrossSectionByEdgesTriangle();
            if(crossSectionByEdgesTriangle != null) {
                crossSectionByEdgesTriangle.setCurrentProperty(jKeyDest);

                // First value without recalculation
                crossSectionByEdgesTriangle.setAutoRecalc(false);
                crossSectionByEdgesTriangle.evaluate(jKeyRef.ordinal(), refValue);

                // Second value triggers recalculation
                crossSectionByEdgesTriangle.setAutoRecalc(true);
                crossSectionByEdgesTriangle.evaluate(jKeySrc.ordinal(), value);

                if(crossSectionByEdgesTriangle.getCellValue(jKeyDest.ordinal()) != null) {
                    beginCalculation(index);

                    // Expand formula lists
                    crossSectionByEdgesTriangle.expandLists(jKeyDest.ordinal());

                    // Add formula sheet
                    appendPart(index, crossSectionByEdgesTriangle.getFormulaSheet(jKeyDest.ordinal()));

                    // Calculate inputs
                    calculateInputs(index, new int[] {
                        ref.ordinal(), src.ordinal()
                    });

                    // Substitute values
                    insertPart(index, crossSectionByEdgesTriangle.getFirstPart(jKeyDest.ordinal()));

                    // Set result
                    setCell(index, crossSectionByEdgesTriangle.getCellValue(jKeyDest.ordinal()));

                    // Update calculations
                    appendList(index, crossSectionByEdgesTriangle.getCalculations(jKeyDest.ordinal()), 0);
                    endCalculation(index);
                }
            }
        }
    }

    /**
     * Derives a quantity from two others using the lateral face triangle.
     */
    public void deriveWithFaceTable(QuadPyramidQuantity dest, QuadPyramidQuantity ref, QuadPyramidQuantity src) {
        // Two-value derivation in the face triangle, with the same ordering and the same null
        // checks as the cross-section helper.
        MathNode refValue = getCellValue(ref.ordinal());
        MathNode value = getCellValue(src.ordinal());
        if(refValue != null && value != null) {
            int index = dest.ordinal();
            TriangleProperty jKeyRef = toTriangleKeyH(ref);
            TriangleProperty jKeySrc = toTriangleKeyH(src);
            TriangleProperty jKeyDest = toTriangleKeyH(dest);
            initFaceTriangle();
            if(faceTriangle != null) {
                faceTriangle.setCurrentProperty(jKeyDest);

                // First value without recalculation
                faceTriangle.setAutoRecalc(false);
                faceTriangle.evaluate(jKeyRef.ordinal(), refValue);

                // Second value triggers recalculation
                faceTriangle.setAutoRecalc(true);
                faceTriangle.evaluate(jKeySrc.ordinal(), value);

                if(faceTriangle.getCellValue(jKeyDest.ordinal()) != null) {
                    beginCalculation(index);

                    // Expand formula lists
                    faceTriangle.expandLists(jKeyDest.ordinal());

                    // Add formula sheet
                    appendPart(index, faceTriangle.getFormulaSheet(jKeyDest.ordinal()));

                    // Calculate inputs
                    calculateInputs(index, new int[] {
                        ref.ordinal(), src.ordinal()
                    });

                    // Substitute values
                    insertPart(index, faceTriangle.getFirstPart(jKeyDest.ordinal()));

                    // Set result
                    setCell(index, faceTriangle.getCellValue(jKeyDest.ordinal()));

                    // Update calculations
                    appendList(index, faceTriangle.getCalculations(jKeyDest.ordinal()), 0);
                    endCalculation(index);
                }
            }
        }
    }

    /**
     * Initiate internal cross-section triangle.
     */
    private void initCrossSectionTriangle() {
        // Builds the triangle on first use in a run. Its symbol table from
        // TriangleProblem.buildSymbolTable gets, for each property, the pyramid's entry for the
        // matching quantity (the pairing of toTriangleKeyI), so recorded formulas use the
        // pyramid's symbols. setLinkage and setConstruction tag it with the square pyramid and its
        // cross-section construction. Later calls in the same run clear it instead.
        if(crossSectionTriangle == null) {
            ArgumentTable table = TriangleProblem.buildSymbolTable(TriangleProperty.Alpha, true);
            table.copyToIndex(TriangleProperty.SideA.ordinal(), cellTable.getEntry(QuadPyramidQuantity.SideLength.ordinal()));
            table.copyToIndex(TriangleProperty.SideB.ordinal(), cellTable.getEntry(QuadPyramidQuantity.LateralHeight.ordinal()));
            table.copyToIndex(TriangleProperty.HeightA.ordinal(), cellTable.getEntry(QuadPyramidQuantity.Height.ordinal()));
            table.copyToIndex(TriangleProperty.Area.ordinal(), cellTable.getEntry(QuadPyramidQuantity.AreaCrossSection.ordinal()));
            table.copyToIndex(TriangleProperty.Alpha.ordinal(), cellTable.getEntry(QuadPyramidQuantity.AngleApex.ordinal()));
            table.copyToIndex(TriangleProperty.Beta.ordinal(), cellTable.getEntry(QuadPyramidQuantity.AngleCrossSection.ordinal()));
            crossSectionTriangle = new TriangleSolver2(ShapeType.IsoscelesTriangle, table);
            crossSectionTriangle.setLinkage(ShapeType.SquarePyramid);
            crossSectionTriangle.setConstruction(ProblemType.SquarePyramidCrossSectionIsoscelesHalfTriangle);
        }
        else {
            crossSectionTriangle.clear();
        }
    }

    /**
     * Initiate internal cross-section by opposite edges triangle.
     */
    private void initCrossSectionByEdgesTriangle() {
        // Same lazy build for the edge triangle, filled with the pairing of toTriangleKeyJ and
        // tagged with the construction through opposite edges; a later call clears it.
        if(crossSectionByEdgesTriangle == null) {
            ArgumentTable table = TriangleProblem.buildSymbolTable(TriangleProperty.Alpha, true);
            table.copyToIndex(TriangleProperty.SideA.ordinal(), cellTable.getEntry(QuadPyramidQuantity.BaseDiagonal.ordinal()));
            table.copyToIndex(TriangleProperty.SideB.ordinal(), cellTable.getEntry(QuadPyramidQuantity.LateralEdge.ordinal()));
            table.copyToIndex(TriangleProperty.HeightA.ordinal(), cellTable.getEntry(QuadPyramidQuantity.Height.ordinal()));
            table.copyToIndex(TriangleProperty.Area.ordinal(), cellTable.getEntry(QuadPyramidQuantity.AreaCrossSectionByEdges.ordinal()));
            table.copyToIndex(TriangleProperty.Alpha.ordinal(), cellTable.getEntry(QuadPyramidQuantity.AngleOppositeLateralEdges.ordinal()));
            table.copyToIndex(TriangleProperty.Beta.ordinal(), cellTable.getEntry(QuadPyramidQuantity.AngleLateralEdgeAndBase.ordinal()));
            crossSectionByEdgesTriangle = new TriangleSolver2(ShapeType.IsoscelesTriangle, table);
            crossSectionByEdgesTriangle.setLinkage(ShapeType.SquarePyramid);
            crossSectionByEdgesTriangle.setConstruction(ProblemType.SquarePyramidCrossSectionByEdgesIsoscelesHalfTriangle);
        }
        else {
            crossSectionByEdgesTriangle.clear();
        }
    }

    /**
     * Initiate base square solver.
     */
    private void initBaseTable() {
        // Builds the square from SquareFormulas.buildTable with the pyramid's base entries. Since
        // recalculate never nulls this field, this build happens once per solver instance and
        // later calls clear it.
        if(baseTable == null) {
            ArgumentTable table = SquareFormulas.buildTable();
            table.copyToIndex(SquareQuantity.Side.ordinal(), cellTable.getEntry(QuadPyramidQuantity.SideLength.ordinal()));
            table.copyToIndex(SquareQuantity.Diagonal.ordinal(), cellTable.getEntry(QuadPyramidQuantity.BaseDiagonal.ordinal()));
            table.copyToIndex(SquareQuantity.Area.ordinal(), cellTable.getEntry(QuadPyramidQuantity.BaseArea.ordinal()));
            table.copyToIndex(SquareQuantity.Perimeter.ordinal(), cellTable.getEntry(QuadPyramidQuantity.BasePerimeter.ordinal()));
            baseTable = new SquareFigure(table);
        }
        else {
            baseTable.clear();
        }
    }

    /**
     * Initiate internal lateral face triangle.
     */
    private void initFaceTriangle() {
        // Same lazy build for the face triangle, using the pairing of toTriangleKeyH and the face
        // construction tag; a later call clears it.
        if(faceTriangle == null) {
            ArgumentTable table = TriangleProblem.buildSymbolTable(TriangleProperty.Alpha, true);
            table.copyToIndex(TriangleProperty.SideA.ordinal(), cellTable.getEntry(QuadPyramidQuantity.SideLength.ordinal()));
            table.copyToIndex(TriangleProperty.SideB.ordinal(), cellTable.getEntry(QuadPyramidQuantity.LateralEdge.ordinal()));
            table.copyToIndex(TriangleProperty.HeightA.ordinal(), cellTable.getEntry(QuadPyramidQuantity.LateralHeight.ordinal()));
            table.copyToIndex(TriangleProperty.Area.ordinal(), cellTable.getEntry(QuadPyramidQuantity.FaceArea.ordinal()));
            table.copyToIndex(TriangleProperty.Alpha.ordinal(), cellTable.getEntry(QuadPyramidQuantity.AngleLateralEdges.ordinal()));
            table.copyToIndex(TriangleProperty.Beta.ordinal(), cellTable.getEntry(QuadPyramidQuantity.AngleBaseAndLateralEdges.ordinal()));
            faceTriangle = new TriangleSolver2(ShapeType.IsoscelesTriangle, table);
            faceTriangle.setLinkage(ShapeType.SquarePyramid);
            faceTriangle.setConstruction(ProblemType.SquarePyramidFaceIsoscelesHalfTriangle);
        }
        else {
            faceTriangle.clear();
        }
    }

}
