/*
 * Solves a regular hexagonal pyramid from whatever subset of its measures is known, and records a
 * derivation for each value it finds. evaluate stores an entered value through a setter once
 * processCell reports no errors. evaluateCell narrows a value's allowed range using limits implied
 * by the other known fields. recalculate loops over the quantities and asks canDerive about each
 * one; canDerive picks the first rule whose inputs are known and calls a derive helper. Helpers
 * apply closed formulas for volume and total area, or feed known values to a hexagon solver or one
 * of three isosceles-triangle solvers, then copy the result back.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import math.CompositeExpression;
import math.Fraction;
import math.FractionExpression;
import math.LineList;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.Range;
import i18n.Messages;

// Model for regular hexagonal pyramids.
public class HexagonalPyramidSolver extends AbstractFormula
{
    /**
     * Each node holds the entered or derived value of one quantity, or null while that quantity is
     * unknown. Total surface area is not among them; it lives in the inherited outputValue.
     * canDerive decides from a list of known ordinals, but evaluateCell, the closed-form helpers
     * and getCellValue read these fields directly. setCell writes them without the editable flag
     * and the updateValue call that the public setters add.
     */
    private MathNode sideLength;
    private MathNode height;
    private MathNode volume;
    private MathNode faceArea;
    private MathNode baseArea;
    private MathNode baseDiagonal;
    private MathNode baseSpan;
    private MathNode lateralHeight;
    private MathNode lateralEdge;
    private MathNode angleLateralEdgeAndBase;
    private MathNode angleBaseAndLateralEdges;
    private MathNode angleApex;
    private MathNode angleCrossSection;
    private MathNode angleLateralEdges;
    private MathNode angleOppositeLateralEdges;
    private MathNode areaCrossSectionByEdges;
    private MathNode areaCrossSection;
    /**
     * Regular-hexagon solver whose side, long-diagonal, short-diagonal and area cells carry this
     * sheet's symbols for SideLength, BaseDiagonal, BaseSpan and BaseArea. deriveFromBaseMeasure
     * and getFlaggedList use it. resetBaseTable builds it on first use and clears it on later
     * calls, and recalculate keeps it, unlike the three triangle tables.
     */
    private RegularHexagon baseTable;
    /**
     * Isosceles triangle of one lateral face, wired by resetFaceTable. SideLength is its base
     * SideA, LateralEdge its equal side SideB, LateralHeight its height HeightA and FaceArea its
     * area. AngleLateralEdges is the apex angle Alpha and AngleBaseAndLateralEdges the base angle
     * Beta. faceToTriangleVariable must stay in step with this wiring.
     */
    private TriangleSolver2 faceTable;
    /**
     * Isosceles triangle wired by resetCrossSectionTable. BaseSpan is its base, LateralHeight its
     * equal sides, Height its height and AreaCrossSection its area; AngleApex and
     * AngleCrossSection fill Alpha and Beta. recalculate sets it to null at the start of each run,
     * so the next reset rebuilds it from cellTable's symbols.
     */
    private TriangleSolver2 crossSectionTable;
    /**
     * Isosceles triangle wired by resetCrossSectionByEdgesTable. BaseDiagonal is its base,
     * LateralEdge its equal sides, Height its height and AreaCrossSectionByEdges its area;
     * AngleOppositeLateralEdges and AngleLateralEdgeAndBase fill Alpha and Beta.
     * pyramidToTriangleVariable mirrors this mapping, and recalculate drops the instance at the
     * start of each run.
     */
    private TriangleSolver2 crossSectionByEdgesTable;
    /**
     * Source of the displayed equations (volume, surface area, base area, face area, side and
     * height forms) that the closed-form helpers and getFlaggedList wrap in MathLine entries. It
     * is built from the same symbol table and label map this sheet keeps.
     */
    private PyramidFormulas model;
    
    /**
     * Takes its symbol table from PyramidFormulas.buildSymbols, then gets the default labels
     * through the one-argument constructor.
     */
    public HexagonalPyramidSolver()
    {
        this(PyramidFormulas.buildSymbols());
    }

    /**
     * Pairs the given symbol table with the default label map from PyramidFormulas.buildLabels.
     */
    public HexagonalPyramidSolver(ArgumentTable a)
    {
        this(a, PyramidFormulas.buildLabels());
    }
    
    /**
     * Stores the symbol table and label map in the inherited cellTable and names, and builds the
     * formula model from the same pair. The sub-solvers are created later by copying symbols out
     * of cellTable, so cellTable must hold this table before any derive helper or getFlaggedList
     * runs. The map is raw, so no key or value type is enforced.
     */
    public HexagonalPyramidSolver(ArgumentTable a, LinkedHashMap m)
    {
        cellTable = a;
        names = m;
        model = new PyramidFormulas(a, m);
    }
    
    /**
     * Tries to compute dest from the quantities whose ordinals are in src, testing rules in a
     * fixed order and running the first rule whose inputs are all listed. It returns true once a
     * rule matches, and false when dest is already listed or no rule fits. Order matters: an
     * earlier rule wins even when a later one also applies, and the winner decides which solver
     * and which worked steps appear. The helper it calls rechecks the field values and stores
     * nothing if one of them is null.
     */
    private boolean canDerive(PyramidQuantity dest, ArrayList src)
    {
        PyramidQuantity v1, v2;
        
        // A listed quantity is never recomputed here; recalculate's loop relies on this to stop
        // offering the same quantity again. src holds boxed Integers, and the int argument is
        // autoboxed, so contains compares by value.
        if(src.contains(dest.ordinal()))
        {
            return false;
        }
        
        switch(dest)
        {
            // Side length is tried first from a single base measure through the hexagon solver, in
            // the order diagonal, area, span. The face-triangle pairs come next, then volume with
            // height. For example, with BaseArea and LateralEdge both known, the base-area rule
            // fires and the lateral edge plays no part in this result.
            case SideLength:
                v1 = PyramidQuantity.BaseDiagonal;
                
                if(src.contains(v1.ordinal()))
                {
                    deriveFromBaseMeasure(dest, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.BaseArea;
                
                if(src.contains(v1.ordinal()))
                {
                    deriveFromBaseMeasure(dest, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.BaseSpan;
                
                if(src.contains(v1.ordinal()))
                {
                    deriveFromBaseMeasure(dest, v1);
                    return true;
                }
                
                // In the face-triangle rules, the second quantity named is passed as src1.
                // deriveFaceTriangle therefore enters it with automatic recalculation off, and the
                // first-named quantity, entered second, triggers the solve.
                v1 = PyramidQuantity.FaceArea;
                v2 = PyramidQuantity.LateralHeight;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFaceTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.LateralEdge;
                v2 = PyramidQuantity.LateralHeight;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFaceTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.LateralEdge;
                v2 = PyramidQuantity.AngleBaseAndLateralEdges;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFaceTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.LateralEdge;
                v2 = PyramidQuantity.AngleLateralEdges;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFaceTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.LateralHeight;
                v2 = PyramidQuantity.AngleBaseAndLateralEdges;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFaceTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.LateralHeight;
                v2 = PyramidQuantity.AngleLateralEdges;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFaceTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.FaceArea;
                v2 = PyramidQuantity.AngleBaseAndLateralEdges;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFaceTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.FaceArea;
                v2 = PyramidQuantity.AngleLateralEdges;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFaceTriangle(dest, v2, v1);
                    return true;
                }
                
                // Volume with height reaches deriveFromVolume's side branch. This rule only
                // matters when no base measure is known, because a known base area would already
                // have matched above.
                v1 = PyramidQuantity.Volume;
                v2 = PyramidQuantity.Height;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFromVolume(dest, v2);
                    return true;
                }
                
                // Lateral edge with face area is tried last, so a known angle paired with either
                // of them takes precedence.
                v1 = PyramidQuantity.LateralEdge;
                v2 = PyramidQuantity.FaceArea;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFaceTriangle(dest, v2, v1);
                    return true;
                }
                
                break;
                
            // Height is tried from volume first, with side length before base area. After that it
            // comes from the apex cross-section (BaseSpan, LateralHeight, AreaCrossSection and its
            // two angles) or from the lateral-edge cross-section (BaseDiagonal, LateralEdge,
            // AreaCrossSectionByEdges and its two angles). In both triangles the pyramid height
            // fills HeightA.
            case Height:
                v1 = PyramidQuantity.Volume;
                v2 = PyramidQuantity.SideLength;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFromVolume(dest, v2);
                    return true;
                }
                
                v1 = PyramidQuantity.Volume;
                v2 = PyramidQuantity.BaseArea;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFromVolume(dest, v2);
                    return true;
                }
                
                // Each pair lies wholly inside one triangle, and that decides the helper. Span,
                // lateral height, apex-section area and apex-section angles go to
                // deriveByCrossSectionTriangle. Diagonal, lateral edge, edge-section area and edge
                // angles go to deriveByEdgesTriangle. A quantity that the chosen helper's mapping
                // method does not handle maps to null there.
                v1 = PyramidQuantity.BaseSpan;
                v2 = PyramidQuantity.AreaCrossSection;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByCrossSectionTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.BaseDiagonal;
                v2 = PyramidQuantity.AreaCrossSectionByEdges;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByEdgesTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.BaseSpan;
                v2 = PyramidQuantity.LateralHeight;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByCrossSectionTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.BaseDiagonal;
                v2 = PyramidQuantity.LateralEdge;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByEdgesTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.BaseSpan;
                v2 = PyramidQuantity.AngleCrossSection;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByCrossSectionTriangle(dest, v2, v1);
                    return true;
                }

                v1 = PyramidQuantity.BaseSpan;
                v2 = PyramidQuantity.AngleApex;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByCrossSectionTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.LateralHeight;
                v2 = PyramidQuantity.AngleCrossSection;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByCrossSectionTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.LateralHeight;
                v2 = PyramidQuantity.AngleApex;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByCrossSectionTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.BaseDiagonal;
                v2 = PyramidQuantity.AngleLateralEdgeAndBase;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByEdgesTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.BaseDiagonal;
                v2 = PyramidQuantity.AngleOppositeLateralEdges;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByEdgesTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.LateralEdge;
                v2 = PyramidQuantity.AngleLateralEdgeAndBase;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByEdgesTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.LateralEdge;
                v2 = PyramidQuantity.AngleOppositeLateralEdges;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByEdgesTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.LateralHeight;
                v2 = PyramidQuantity.AreaCrossSection;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByCrossSectionTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.LateralEdge;
                v2 = PyramidQuantity.AreaCrossSectionByEdges;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByEdgesTriangle(dest, v2, v1);
                    return true;
                }
                
                break;
                
            // Total surface area has one rule, base area plus six face areas, computed by
            // deriveArea from the fields.
            case Area:
                v1 = PyramidQuantity.FaceArea;
                v2 = PyramidQuantity.BaseArea;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveArea();
                    return true;
                }
                
                break;
                
            // Base area with height is preferred over side length with height. The quantity passed
            // to deriveVolume selects its formula.
            case Volume:
                v1 = PyramidQuantity.BaseArea;
                v2 = PyramidQuantity.Height;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveVolume(v1);
                    return true;
                }
                
                v1 = PyramidQuantity.SideLength;
                v2 = PyramidQuantity.Height;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveVolume(v1);
                    return true;
                }
                
                break;
                
            // Face area comes from total and base area first, then from the face triangle. The
            // three length pairs keep their listed order as src1 and src2, while the angle pairs
            // put the angle first.
            case FaceArea:
                v1 = PyramidQuantity.Area;
                v2 = PyramidQuantity.BaseArea;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFaceArea();
                    return true;
                }
                
                v1 = PyramidQuantity.SideLength;
                v2 = PyramidQuantity.LateralHeight;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFaceTriangle(dest, v1, v2);
                    return true;
                }
                
                v1 = PyramidQuantity.SideLength;
                v2 = PyramidQuantity.LateralEdge;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFaceTriangle(dest, v1, v2);
                    return true;
                }
                
                v1 = PyramidQuantity.LateralHeight;
                v2 = PyramidQuantity.LateralEdge;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFaceTriangle(dest, v1, v2);
                    return true;
                }
                
                v1 = PyramidQuantity.SideLength;
                v2 = PyramidQuantity.AngleLateralEdges;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFaceTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.SideLength;
                v2 = PyramidQuantity.AngleBaseAndLateralEdges;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFaceTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.LateralHeight;
                v2 = PyramidQuantity.AngleLateralEdges;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFaceTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.LateralHeight;
                v2 = PyramidQuantity.AngleBaseAndLateralEdges;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFaceTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.LateralEdge;
                v2 = PyramidQuantity.AngleLateralEdges;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFaceTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.LateralEdge;
                v2 = PyramidQuantity.AngleBaseAndLateralEdges;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFaceTriangle(dest, v2, v1);
                    return true;
                }
                
                break;
                
            // Base area tries side, diagonal and span one at a time through the hexagon solver,
            // then volume with height, then total area minus six faces. With Volume 12 and Height
            // 4 known but no base measure, the volume rule gives 3·12/4 = 9.
            case BaseArea:
                v1 = PyramidQuantity.SideLength;
                
                if(src.contains(v1.ordinal()))
                {
                    deriveFromBaseMeasure(dest, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.BaseDiagonal;
                
                if(src.contains(v1.ordinal()))
                {
                    deriveFromBaseMeasure(dest, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.BaseSpan;
                
                if(src.contains(v1.ordinal()))
                {
                    deriveFromBaseMeasure(dest, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.Volume;
                v2 = PyramidQuantity.Height;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFromVolume(dest, v2);
                    return true;
                }
                
                // deriveBaseArea reads outputValue for the total, because Area has no field of its
                // own here.
                v1 = PyramidQuantity.Area;
                v2 = PyramidQuantity.FaceArea;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveBaseArea();
                    return true;
                }
                
                break;
                
            // The long diagonal comes from a base measure first. Otherwise it comes from the
            // lateral-edge cross-section, where it is the base SideA.
            case BaseDiagonal:
                v1 = PyramidQuantity.SideLength;
                
                if(src.contains(v1.ordinal()))
                {
                    deriveFromBaseMeasure(dest, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.BaseArea;
                
                if(src.contains(v1.ordinal()))
                {
                    deriveFromBaseMeasure(dest, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.BaseSpan;
                
                if(src.contains(v1.ordinal()))
                {
                    deriveFromBaseMeasure(dest, v1);
                    return true;
                }
                
                // v2 is passed as src1 here, so Height is entered into the edge table before the
                // cross-section area.
                v1 = PyramidQuantity.AreaCrossSectionByEdges;
                v2 = PyramidQuantity.Height;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByEdgesTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.LateralEdge;
                v2 = PyramidQuantity.Height;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByEdgesTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.LateralEdge;
                v2 = PyramidQuantity.AngleLateralEdgeAndBase;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByEdgesTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.LateralEdge;
                v2 = PyramidQuantity.AngleOppositeLateralEdges;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByEdgesTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.Height;
                v2 = PyramidQuantity.AngleLateralEdgeAndBase;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByEdgesTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.Height;
                v2 = PyramidQuantity.AngleOppositeLateralEdges;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByEdgesTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.AreaCrossSectionByEdges;
                v2 = PyramidQuantity.AngleLateralEdgeAndBase;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByEdgesTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.AreaCrossSectionByEdges;
                v2 = PyramidQuantity.AngleOppositeLateralEdges;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByEdgesTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.LateralEdge;
                v2 = PyramidQuantity.AreaCrossSectionByEdges;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByEdgesTriangle(dest, v2, v1);
                    return true;
                }
                
                break;
                
            // Base span follows the diagonal's pattern: base measures first, then the apex
            // cross-section, where the span is the base.
            case BaseSpan:
                v1 = PyramidQuantity.SideLength;
                
                if(src.contains(v1.ordinal()))
                {
                    deriveFromBaseMeasure(dest, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.BaseArea;
                
                if(src.contains(v1.ordinal()))
                {
                    deriveFromBaseMeasure(dest, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.BaseDiagonal;
                
                if(src.contains(v1.ordinal()))
                {
                    deriveFromBaseMeasure(dest, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.Height;
                v2 = PyramidQuantity.AreaCrossSection;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByCrossSectionTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.Height;
                v2 = PyramidQuantity.LateralHeight;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByCrossSectionTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.Height;
                v2 = PyramidQuantity.AngleCrossSection;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByCrossSectionTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.Height;
                v2 = PyramidQuantity.AngleApex;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByCrossSectionTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.LateralHeight;
                v2 = PyramidQuantity.AngleCrossSection;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByCrossSectionTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.LateralHeight;
                v2 = PyramidQuantity.AngleApex;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByCrossSectionTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.AreaCrossSection;
                v2 = PyramidQuantity.AngleCrossSection;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByCrossSectionTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.AreaCrossSection;
                v2 = PyramidQuantity.AngleApex;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByCrossSectionTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.LateralHeight;
                v2 = PyramidQuantity.AreaCrossSection;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByCrossSectionTriangle(dest, v2, v1);
                    return true;
                }
                
                break;
                
            // The apex cross-section area comes only from that triangle. Every rule pairs two of
            // its other members, with the second-named member entered first.
            case AreaCrossSection:
                v1 = PyramidQuantity.BaseSpan;
                v2 = PyramidQuantity.Height;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByCrossSectionTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.BaseSpan;
                v2 = PyramidQuantity.LateralHeight;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByCrossSectionTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.BaseSpan;
                v2 = PyramidQuantity.AngleCrossSection;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByCrossSectionTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.BaseSpan;
                v2 = PyramidQuantity.AngleApex;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByCrossSectionTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.Height;
                v2 = PyramidQuantity.LateralHeight;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByCrossSectionTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.Height;
                v2 = PyramidQuantity.AngleCrossSection;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByCrossSectionTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.Height;
                v2 = PyramidQuantity.AngleApex;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByCrossSectionTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.LateralHeight;
                v2 = PyramidQuantity.AngleCrossSection;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByCrossSectionTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.LateralHeight;
                v2 = PyramidQuantity.AngleApex;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByCrossSectionTriangle(dest, v2, v1);
                    return true;
                }
                
                break;
                
            // Lateral height belongs to two triangles: it is the height HeightA of a face and the
            // equal side of the apex cross-section. The rules therefore alternate between
            // deriveFaceTriangle and deriveByCrossSectionTriangle. SideLength with FaceArea is
            // tried before BaseSpan with Height.
            case LateralHeight:
                v1 = PyramidQuantity.SideLength;
                v2 = PyramidQuantity.FaceArea;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFaceTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.SideLength;
                v2 = PyramidQuantity.LateralEdge;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFaceTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.BaseSpan;
                v2 = PyramidQuantity.Height;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByCrossSectionTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.SideLength;
                v2 = PyramidQuantity.AngleBaseAndLateralEdges;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFaceTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.SideLength;
                v2 = PyramidQuantity.AngleLateralEdges;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFaceTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.LateralEdge;
                v2 = PyramidQuantity.AngleBaseAndLateralEdges;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFaceTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.LateralEdge;
                v2 = PyramidQuantity.AngleLateralEdges;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFaceTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.BaseSpan;
                v2 = PyramidQuantity.AngleCrossSection;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByCrossSectionTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.BaseSpan;
                v2 = PyramidQuantity.AngleApex;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByCrossSectionTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.Height;
                v2 = PyramidQuantity.AngleCrossSection;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByCrossSectionTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.Height;
                v2 = PyramidQuantity.AngleApex;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByCrossSectionTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.AreaCrossSection;
                v2 = PyramidQuantity.AngleCrossSection;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByCrossSectionTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.AreaCrossSection;
                v2 = PyramidQuantity.AngleApex;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByCrossSectionTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.LateralEdge;
                v2 = PyramidQuantity.FaceArea;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFaceTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.BaseSpan;
                v2 = PyramidQuantity.AreaCrossSection;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByCrossSectionTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.Height;
                v2 = PyramidQuantity.AreaCrossSection;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByCrossSectionTriangle(dest, v2, v1);
                    return true;
                }
                
                break;
                
            // A known cross-section angle is enough on its own, because an isosceles triangle's
            // apex angle is 180 degrees minus twice a base angle. A base angle of 70 gives an apex
            // of 40. Without that angle, two other members of the triangle are needed.
            case AngleApex:
                v1 = PyramidQuantity.AngleCrossSection;
                
                if(src.contains(v1.ordinal()))
                {
                    deriveAngleApexFromCrossSection(dest, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.BaseSpan;
                v2 = PyramidQuantity.Height;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByCrossSectionTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.BaseSpan;
                v2 = PyramidQuantity.LateralHeight;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByCrossSectionTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.Height;
                v2 = PyramidQuantity.LateralHeight;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByCrossSectionTriangle(dest, v2, v1);
                    return true;
                }
                
                break;
                
            // The reverse of the apex rule: an apex of 40 degrees gives a base angle of (180 − 40)
            // / 2 = 70.
            case AngleCrossSection:
                v1 = PyramidQuantity.AngleApex;
                
                if(src.contains(v1.ordinal()))
                {
                    deriveAngleApexFromCrossSection(dest, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.BaseSpan;
                v2 = PyramidQuantity.Height;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByCrossSectionTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.BaseSpan;
                v2 = PyramidQuantity.LateralHeight;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByCrossSectionTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.Height;
                v2 = PyramidQuantity.LateralHeight;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByCrossSectionTriangle(dest, v2, v1);
                    return true;
                }
                
                break;
                
            // The lateral edge is an equal side of both the face and the lateral-edge
            // cross-section, so rules from both are tried, with face pairs first. With SideLength
            // and LateralHeight known, the first rule fires even when BaseDiagonal and Height are
            // known as well.
            case LateralEdge:
                v1 = PyramidQuantity.SideLength;
                v2 = PyramidQuantity.LateralHeight;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFaceTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.BaseDiagonal;
                v2 = PyramidQuantity.Height;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByEdgesTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.SideLength;
                v2 = PyramidQuantity.AngleBaseAndLateralEdges;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFaceTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.SideLength;
                v2 = PyramidQuantity.AngleLateralEdges;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFaceTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.LateralHeight;
                v2 = PyramidQuantity.AngleBaseAndLateralEdges;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFaceTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.LateralHeight;
                v2 = PyramidQuantity.AngleLateralEdges;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFaceTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.FaceArea;
                v2 = PyramidQuantity.AngleBaseAndLateralEdges;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFaceTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.FaceArea;
                v2 = PyramidQuantity.AngleLateralEdges;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFaceTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.BaseDiagonal;
                v2 = PyramidQuantity.AngleLateralEdgeAndBase;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByEdgesTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.BaseDiagonal;
                v2 = PyramidQuantity.AngleOppositeLateralEdges;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByEdgesTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.Height;
                v2 = PyramidQuantity.AngleLateralEdgeAndBase;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByEdgesTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.Height;
                v2 = PyramidQuantity.AngleOppositeLateralEdges;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByEdgesTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.AreaCrossSectionByEdges;
                v2 = PyramidQuantity.AngleLateralEdgeAndBase;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByEdgesTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.AreaCrossSectionByEdges;
                v2 = PyramidQuantity.AngleOppositeLateralEdges;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByEdgesTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.SideLength;
                v2 = PyramidQuantity.FaceArea;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFaceTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.LateralHeight;
                v2 = PyramidQuantity.FaceArea;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFaceTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.BaseDiagonal;
                v2 = PyramidQuantity.AreaCrossSectionByEdges;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByEdgesTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.Height;
                v2 = PyramidQuantity.AreaCrossSectionByEdges;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByEdgesTriangle(dest, v2, v1);
                    return true;
                }
                
                break;
                
            // The two angles of the lateral-edge cross-section fix each other, so one of them is
            // enough. Otherwise two of the triangle's lengths are used.
            case AngleLateralEdgeAndBase:
                v1 = PyramidQuantity.AngleOppositeLateralEdges;
                
                if(src.contains(v1.ordinal()))
                {
                    deriveFromOppositeAngle(dest, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.BaseDiagonal;
                v2 = PyramidQuantity.LateralEdge;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByEdgesTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.BaseDiagonal;
                v2 = PyramidQuantity.Height;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByEdgesTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.LateralEdge;
                v2 = PyramidQuantity.Height;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByEdgesTriangle(dest, v2, v1);
                    return true;
                }
                
                break;
                
            // The face's base angle and apex angle fix each other, so a known apex angle alone
            // yields the base angle.
            case AngleBaseAndLateralEdges:
                v1 = PyramidQuantity.AngleLateralEdges;
                
                if(src.contains(v1.ordinal()))
                {
                    deriveAngleFromLateralEdges(dest, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.SideLength;
                v2 = PyramidQuantity.LateralEdge;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFaceTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.SideLength;
                v2 = PyramidQuantity.LateralHeight;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFaceTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.LateralEdge;
                v2 = PyramidQuantity.LateralHeight;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFaceTriangle(dest, v2, v1);
                    return true;
                }
                
                break;
                
            // Mirror of the previous case: a known face base angle alone yields the apex angle.
            case AngleLateralEdges:
                v1 = PyramidQuantity.AngleBaseAndLateralEdges;
                
                if(src.contains(v1.ordinal()))
                {
                    deriveAngleFromLateralEdges(dest, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.SideLength;
                v2 = PyramidQuantity.LateralEdge;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFaceTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.SideLength;
                v2 = PyramidQuantity.LateralHeight;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFaceTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.LateralEdge;
                v2 = PyramidQuantity.LateralHeight;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveFaceTriangle(dest, v2, v1);
                    return true;
                }
                
                break;
                
            // Mirror of the AngleLateralEdgeAndBase case: its own angle is enough, otherwise two
            // lengths of the edge triangle.
            case AngleOppositeLateralEdges:
                v1 = PyramidQuantity.AngleLateralEdgeAndBase;
                
                if(src.contains(v1.ordinal()))
                {
                    deriveFromOppositeAngle(dest, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.BaseDiagonal;
                v2 = PyramidQuantity.LateralEdge;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByEdgesTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.BaseDiagonal;
                v2 = PyramidQuantity.Height;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByEdgesTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.LateralEdge;
                v2 = PyramidQuantity.Height;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByEdgesTriangle(dest, v2, v1);
                    return true;
                }
                
                break;
                
            // Area of the lateral-edge cross-section. All nine of its rules pass two other members
            // of that triangle to deriveByEdgesTriangle.
            case AreaCrossSectionByEdges:
                v1 = PyramidQuantity.BaseDiagonal;
                v2 = PyramidQuantity.Height;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByEdgesTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.BaseDiagonal;
                v2 = PyramidQuantity.LateralEdge;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByEdgesTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.BaseDiagonal;
                v2 = PyramidQuantity.AngleOppositeLateralEdges;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByEdgesTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.BaseDiagonal;
                v2 = PyramidQuantity.AngleLateralEdgeAndBase;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByEdgesTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.Height;
                v2 = PyramidQuantity.AngleOppositeLateralEdges;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByEdgesTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.Height;
                v2 = PyramidQuantity.AngleLateralEdgeAndBase;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByEdgesTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.LateralEdge;
                v2 = PyramidQuantity.AngleOppositeLateralEdges;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByEdgesTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.LateralEdge;
                v2 = PyramidQuantity.AngleLateralEdgeAndBase;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByEdgesTriangle(dest, v2, v1);
                    return true;
                }
                
                v1 = PyramidQuantity.Height;
                v2 = PyramidQuantity.LateralEdge;
                
                if(src.contains(v1.ordinal()) && src.contains(v2.ordinal()))
                {
                    deriveByEdgesTriangle(dest, v2, v1);
                    return true;
                }
                
                break;
                
            default:
                break;
        }
        
        // Reached when dest has no case or none of its rules found both inputs listed.
        return false;
    }
    
    /**
     * Translates a quantity of the lateral-edge cross-section into its property in
     * crossSectionByEdgesTable, matching the indices resetCrossSectionByEdgesTable fills. Any
     * other quantity yields null. deriveByEdgesTriangle and deriveFromOppositeAngle call ordinal()
     * on the result, so such a quantity would throw there. The calls made from canDerive stay
     * within these six.
     */
    private TriangleProperty pyramidToTriangleVariable(PyramidQuantity sym)
    {
        switch(sym)
        {
            case Height:
                return TriangleProperty.HeightA;
            case BaseDiagonal:
                return TriangleProperty.SideA;
            case LateralEdge:
                return TriangleProperty.SideB;
            case AngleLateralEdgeAndBase:
                return TriangleProperty.Beta;
            case AngleOppositeLateralEdges:
                return TriangleProperty.Alpha;
            case AreaCrossSectionByEdges:
                return TriangleProperty.Area;
            default:
                return null;
        }
    }
    
    /**
     * Maps a cross-section quantity to its triangle property by comparing ordinals, so the result
     * must agree with the indices resetCrossSectionTable fills. Reordering the PyramidQuantity
     * constants changes which quantity each case matches. Any other ordinal yields null, and
     * deriveByCrossSectionTriangle and deriveAngleApexFromCrossSection call ordinal() on the
     * result.
     */
    private TriangleProperty crossSectionToTriangleVariable(PyramidQuantity sym)
    {
        // Cases are PyramidQuantity ordinals.
        switch(sym.ordinal())
        {
            case 1:
                return TriangleProperty.HeightA;
            case 9:
                return TriangleProperty.SideA;
            case 10:
                return TriangleProperty.Area;
            case 3:
                return TriangleProperty.SideB;
            case 12:
                return TriangleProperty.Alpha;
            case 11:
                return TriangleProperty.Beta;
            default:
                return null;
        }
    }
    
    /**
     * Mirrors resetFaceTable's wiring of face quantities to triangle properties.
     * deriveFaceTriangle and deriveAngleFromLateralEdges call ordinal() on the result, so a
     * quantity mapped to null here must not reach them.
     */
    private TriangleProperty faceToTriangleVariable(PyramidQuantity sym)
    {
        switch(sym)
        {
            case SideLength:
                return TriangleProperty.SideA;
            case FaceArea:
                return TriangleProperty.Area;
            case LateralHeight:
                return TriangleProperty.HeightA;
            case LateralEdge:
                return TriangleProperty.SideB;
            case AngleBaseAndLateralEdges:
                return TriangleProperty.Beta;
            case AngleLateralEdges:
                return TriangleProperty.Alpha;
            default:
                return null;
        }
    }
    
    /**
     * The getters return the stored node itself, so callers share it with this sheet. null means
     * unknown. getCellValue dispatches to them by ordinal.
     */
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

    public MathNode getBaseSpan() {
        return baseSpan;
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

    public MathNode getSideLength() {
        return sideLength;
    }

    public MathNode getVolume() {
        return volume;
    }
    
    /**
     * Angle setters mark a non-null node editable before reporting the change; the length, area
     * and volume setters below leave that flag alone. updateValue then receives the quantity's
     * ordinal together with the new node and the previous one.
     */
    public void setAngleApex(MathNode val)
    {
        // The old node is read before the field is overwritten, because updateValue needs both
        // nodes.
        MathNode old = angleApex;
        angleApex = val;
        
        if(val != null)
        {
            val.setEditable(true);
        }
        
        updateValue(PyramidQuantity.AngleApex.ordinal(), angleApex, old);
    }
    
    public void setAngleBaseAndLateralEdges(MathNode val)
    {
        MathNode old = angleBaseAndLateralEdges;
        angleBaseAndLateralEdges = val;
        
        if(val != null)
        {
            val.setEditable(true);
        }
        
        updateValue(PyramidQuantity.AngleBaseAndLateralEdges.ordinal(), 
                    angleBaseAndLateralEdges, old);
    }

    public void setAngleCrossSection(MathNode val)
    {
        MathNode old = angleCrossSection;
        angleCrossSection = val;
        
        if(val != null)
        {
            val.setEditable(true);
        }
        
        updateValue(PyramidQuantity.AngleCrossSection.ordinal(), 
                    angleCrossSection, old);
    }

    public void setAngleLateralEdgeAndBase(MathNode val)
    {
        MathNode old = angleLateralEdgeAndBase;
        angleLateralEdgeAndBase = val;
        
        if(val != null)
        {
            val.setEditable(true);
        }
        
        updateValue(PyramidQuantity.AngleLateralEdgeAndBase.ordinal(), 
                    angleLateralEdgeAndBase, old);
    }
    
    public void setAngleLateralEdges(MathNode val)
    {
        MathNode old = angleLateralEdges;
        angleLateralEdges = val;
        
        if(val != null)
        {
            val.setEditable(true);
        }
        
        updateValue(PyramidQuantity.AngleLateralEdges.ordinal(), 
                    angleLateralEdges, old);
    }
    
    public void setAngleOppositeLateralEdges(MathNode val)
    {
        MathNode old = angleOppositeLateralEdges;
        angleOppositeLateralEdges = val;
        
        if(val != null)
        {
            val.setEditable(true);
        }
        
        updateValue(PyramidQuantity.AngleOppositeLateralEdges.ordinal(), 
                    angleOppositeLateralEdges, old);
    }
    
    /**
     * Length, area and volume setters store the node and pass it to updateValue with the previous
     * node, without changing its editable flag.
     */
    public void setAreaCrossSection(MathNode val)
    {
        MathNode old = areaCrossSection;
        areaCrossSection = val;
        updateValue(PyramidQuantity.AreaCrossSection.ordinal(), 
                    areaCrossSection, old);
    }

    public void setAreaCrossSectionByEdges(MathNode val)
    {
        MathNode old = areaCrossSectionByEdges;
        areaCrossSectionByEdges = val;
        updateValue(PyramidQuantity.AreaCrossSectionByEdges.ordinal(), 
                    areaCrossSectionByEdges, old);
    }

    public void setBaseArea(MathNode val)
    {
        MathNode old = baseArea;
        baseArea = val;
        updateValue(PyramidQuantity.BaseArea.ordinal(), baseArea, old);
    }

    public void setBaseDiagonal(MathNode val)
    {
        MathNode old = baseDiagonal;
        baseDiagonal = val;
        updateValue(PyramidQuantity.BaseDiagonal.ordinal(), baseDiagonal, old);
    }

    public void setBaseSpan(MathNode val)
    {
        MathNode old = baseSpan;
        baseSpan = val;
        updateValue(PyramidQuantity.BaseSpan.ordinal(), baseSpan, old);
    }

    public void setFaceArea(MathNode val)
    {
        MathNode old = faceArea;
        faceArea = val;
        updateValue(PyramidQuantity.FaceArea.ordinal(), faceArea, old);
    }

    public void setHeight(MathNode val)
    {
        MathNode old = height;
        height = val;
        updateValue(PyramidQuantity.Height.ordinal(), height, old);
    }

    public void setLateralEdge(MathNode val)
    {
        MathNode old = lateralEdge;
        lateralEdge = val;
        updateValue(PyramidQuantity.LateralEdge.ordinal(), lateralEdge, old);
    }
    
    public void setLateralHeight(MathNode val)
    {
        MathNode old = lateralHeight;
        lateralHeight = val;
        updateValue(PyramidQuantity.LateralHeight.ordinal(), lateralHeight, old);
    }
    
    public void setSideLength(MathNode val)
    {
        MathNode old = sideLength;
        sideLength = val;
        updateValue(PyramidQuantity.SideLength.ordinal(), sideLength, old);
    }
    
    public void setVolume(MathNode val)
    {
        MathNode old = volume;
        volume = val;
        updateValue(PyramidQuantity.Volume.ordinal(), volume, old);
    }
    
    /**
     * Checks a value entered for a cell against what the other known quantities allow, and returns
     * findings tagged with the cell's label. An empty value gives an empty result, and a NaN or
     * infinite value gives one error. Otherwise a Range built from the value receives lower and
     * upper bounds when the value crosses a limit. Limits come from closed formulas on other
     * fields, or from a scratch isosceles triangle filled with the known members of the same
     * figure. validateRange then turns the final bounds into diagnostics.
     */
    @Override
    protected Diagnostics evaluateCell(int cell, MathNode v)
    {
        // The cell index is an ordinal, so an index outside PyramidQuantity.values() throws
        // ArrayIndexOutOfBoundsException here.
        PyramidQuantity sym = PyramidQuantity.values()[cell];
        Diagnostics result = new Diagnostics(cell, cellTable.getLabel(cell));
        
        // A cleared cell has nothing to check, so the result goes back with no entries.
        if(v == null)
        {
            return result;
        }
        
        Range r;
        TriangleSolver2 t;
        
        r = new Range(v.getValue());
        
        // A non-finite value stops here with a single error, so none of the bound formulas run on
        // it.
        if(Double.isNaN(r.getValue()) || Double.isInfinite(r.getValue()))
        {
            result.add(new Diagnostic(Diagnostic.Severity.Error, 
                                      Messages.translate("Niepoprawna warto\u015b\u0107")));
            return result;
        }
        
        // Every quantity here is a length, area, volume or angle, so a value of zero or below
        // receives 0 as a set lower bound. The lower-bound checks further down can still raise
        // that floor if the value is also below their limit.
        if(r.getValue() <= 0)
        {
            r.setLowerBound(0);
            r.setLowerSet(true);
        }
        
        switch(sym)
        {
            // A scratch face triangle receives every known face member, with the lateral edge in
            // both equal sides, and is asked to constrain SideA, the face base, for v. It is a
            // fresh TriangleSolver2 rather than faceTable, so validation leaves the derivation
            // tables as they are.
            case SideLength:
                if(lateralEdge != null || faceArea != null || 
                   angleBaseAndLateralEdges != null || angleLateralEdges != null || 
                   lateralHeight != null)
                {
                    t = new TriangleSolver2(ShapeType.IsoscelesTriangle);
                    t.setCell(TriangleProperty.SideB.ordinal(), lateralEdge);
                    t.setCell(TriangleProperty.SideC.ordinal(), lateralEdge);
                    t.setCell(TriangleProperty.HeightA.ordinal(), lateralHeight);
                    t.setCell(TriangleProperty.Area.ordinal(), faceArea);
                    t.setCell(TriangleProperty.Alpha.ordinal(), angleLateralEdges);
                    t.setCell(TriangleProperty.Beta.ordinal(), angleBaseAndLateralEdges);
                    t.constrainSide(TriangleProperty.SideA, v, r);
                }
                
                // upper bounds from the other known quantities
                if(lateralEdge != null)
                {
                    // Upper-bound pattern used throughout: cv becomes the upper bound only when
                    // the value is at or above cv and the current upper bound is not already
                    // lower. Among several crossed limits, the smallest therefore wins. A side of
                    // 5 against a lateral edge of 4 caps the range at 4, and a later limit of 3
                    // would lower it to 3.
                    double cv = lateralEdge.getValue();

                    if(MathUtils.greaterOrEqual(r.getValue(), cv) && 
                       MathUtils.greaterOrEqual(r.getUpperBound(), cv))
                    {
                        r.setUpperBound(cv);
                        r.setUpperSet(true);
                    }   
                }
                
                if(lateralHeight != null)
                {
                    // Limit from lateral height h: the side must stay below 2h/√3, written as
                    // h·2·√3/3. With h = 3 the limit is about 3.464, so an entered side of 4 gets
                    // that ceiling.
                    double cv = lateralHeight.getValue() * 2.0 * MathUtils.pow(3.0, 0.5) / 3.0;

                    if(MathUtils.greaterOrEqual(r.getValue(), cv) && 
                       MathUtils.greaterOrEqual(r.getUpperBound(), cv))
                    {
                        r.setUpperBound(cv);
                        r.setUpperSet(true);
                    }   
                }
                
                if(faceArea != null)
                {
                    // Limit from face area F: sqrt(4·√3·F/3). F = 6 gives sqrt(13.856), about
                    // 3.722.
                    double cv = MathUtils.pow(faceArea.getValue() * 4.0 * MathUtils.pow(3.0, 0.5) / 3.0, 0.5);

                    if(MathUtils.greaterOrEqual(r.getValue(), cv) && 
                       MathUtils.greaterOrEqual(r.getUpperBound(), cv))
                    {
                        r.setUpperBound(cv);
                        r.setUpperSet(true);
                    }   
                }
                
                if(outputValue != null)
                {
                    // Limit from the total area P held in outputValue: sqrt(√3·P/9). P = 54 gives
                    // sqrt(10.392), about 3.224.
                    double cv = MathUtils.pow(outputValue.getValue() * MathUtils.pow(3.0, 0.5) / 9.0, 0.5);

                    if(MathUtils.greaterOrEqual(r.getValue(), cv) && 
                       MathUtils.greaterOrEqual(r.getUpperBound(), cv))
                    {
                        r.setUpperBound(cv);
                        r.setUpperSet(true);
                    }   
                }
                
                break;
                
            // Height is the altitude of two triangles, so it is checked against the apex
            // cross-section and against the lateral-edge cross-section. Each scratch triangle is
            // built only when at least one of its members is known, and each constrainHeightRange
            // call may tighten r further.
            case Height:
                if(baseSpan != null || areaCrossSection != null || 
                   angleApex != null || angleCrossSection != null || 
                   lateralHeight != null)
                {
                    t = new TriangleSolver2(ShapeType.IsoscelesTriangle);
                    t.setCell(TriangleProperty.SideB.ordinal(), lateralHeight);
                    t.setCell(TriangleProperty.SideC.ordinal(), lateralHeight);
                    t.setCell(TriangleProperty.SideA.ordinal(), baseSpan);
                    t.setCell(TriangleProperty.Area.ordinal(), areaCrossSection);
                    t.setCell(TriangleProperty.Alpha.ordinal(), angleApex);
                    t.setCell(TriangleProperty.Beta.ordinal(), angleCrossSection);
                    t.constrainHeightRange(TriangleProperty.HeightA, v, r);
                }
                
                // The lateral-edge cross-section uses the same layout, with the long diagonal as
                // base and the lateral edge in both equal sides.
                if(baseDiagonal != null || areaCrossSectionByEdges != null || 
                   angleOppositeLateralEdges != null || 
                   angleLateralEdgeAndBase != null || lateralEdge != null)
                {
                    t = new TriangleSolver2(ShapeType.IsoscelesTriangle);
                    t.setCell(TriangleProperty.SideB.ordinal(), lateralEdge);
                    t.setCell(TriangleProperty.SideC.ordinal(), lateralEdge);
                    t.setCell(TriangleProperty.SideA.ordinal(), baseDiagonal);
                    t.setCell(TriangleProperty.Area.ordinal(), areaCrossSectionByEdges);
                    t.setCell(TriangleProperty.Alpha.ordinal(), angleOppositeLateralEdges);
                    t.setCell(TriangleProperty.Beta.ordinal(), angleLateralEdgeAndBase);
                    t.constrainHeightRange(TriangleProperty.HeightA, v, r);
                }
                
                break;
                
            // Total area floors: twice the base area, six face areas, three apex cross-sections
            // and two edge cross-sections. Lower-bound pattern: cv replaces the floor only when
            // the value is at or below cv and the current floor is not higher, so the largest
            // crossed limit wins. A base of 10 gives a floor of 20 to an entered total of 18.
            case Area:
                // lower bounds from the partial areas
                if(baseArea != null)
                {
                    double cv = baseArea.getValue() * 2.0;

                    if(MathUtils.lessOrEqual(r.getValue(), cv) && 
                       MathUtils.lessOrEqual(r.getLowerBound(), cv))
                    {
                        r.setLowerBound(cv);
                        r.setLowerSet(true);
                    }   
                }
                
                if(faceArea != null)
                {
                    double cv = faceArea.getValue() * 6.0;

                    if(MathUtils.lessOrEqual(r.getValue(), cv) && 
                       MathUtils.lessOrEqual(r.getLowerBound(), cv))
                    {
                        r.setLowerBound(cv);
                        r.setLowerSet(true);
                    }   
                    
                    // Ceiling from the face: twelve face areas. With a face area of 4, the total
                    // must lie between 24 and 48.
                    cv = faceArea.getValue() * 12.0;

                    if(MathUtils.greaterOrEqual(r.getValue(), cv) && 
                       MathUtils.greaterOrEqual(r.getUpperBound(), cv))
                    {
                        r.setUpperBound(cv);
                        r.setUpperSet(true);
                    }   
                }
                
                if(areaCrossSection != null)
                {
                    // An apex cross-section area of 5 gives a floor of 15.
                    double cv = areaCrossSection.getValue() * 3.0;

                    if(MathUtils.lessOrEqual(r.getValue(), cv) && 
                       MathUtils.lessOrEqual(r.getLowerBound(), cv))
                    {
                        r.setLowerBound(cv);
                        r.setLowerSet(true);
                    }   
                }
                
                if(areaCrossSectionByEdges != null)
                {
                    // An edge cross-section area of 7 gives a floor of 14.
                    double cv = areaCrossSectionByEdges.getValue() * 2.0;

                    if(MathUtils.lessOrEqual(r.getValue(), cv) && 
                       MathUtils.lessOrEqual(r.getLowerBound(), cv))
                    {
                        r.setLowerBound(cv);
                        r.setLowerSet(true);
                    }   
                }
                
                break;
                
            // Face area lies between P/12 and P/6 of the total, so P = 48 allows 4 to 8.
            case FaceArea:
                if(outputValue != null)
                {
                    double cv = outputValue.getValue() / 12.0;

                    if(MathUtils.lessOrEqual(r.getValue(), cv) && 
                       MathUtils.lessOrEqual(r.getLowerBound(), cv))
                    {
                        r.setLowerBound(cv);
                        r.setLowerSet(true);
                    }   
                    
                    cv = outputValue.getValue() / 6.0;

                    if(MathUtils.greaterOrEqual(r.getValue(), cv) && 
                       MathUtils.greaterOrEqual(r.getUpperBound(), cv))
                    {
                        r.setUpperBound(cv);
                        r.setUpperSet(true);
                    }   
                } 
                
                if(areaCrossSection != null)
                {
                    // Further floors: half the apex cross-section, a third of the edge
                    // cross-section and a sixth of the base. Values 6, 9 and 12 give floors of 3,
                    // 3 and 2, and the largest crossed floor is kept.
                    double cv = areaCrossSection.getValue() * 0.5;

                    if(MathUtils.lessOrEqual(r.getValue(), cv) && 
                       MathUtils.lessOrEqual(r.getLowerBound(), cv))
                    {
                        r.setLowerBound(cv);
                        r.setLowerSet(true);
                    }   
                }
                
                if(areaCrossSectionByEdges != null)
                {
                    double cv = areaCrossSectionByEdges.getValue() / 3.0;

                    if(MathUtils.lessOrEqual(r.getValue(), cv) && 
                       MathUtils.lessOrEqual(r.getLowerBound(), cv))
                    {
                        r.setLowerBound(cv);
                        r.setLowerSet(true);
                    }   
                }

                if(baseArea != null)
                {
                    double cv = baseArea.getValue() / 6.0;

                    if(MathUtils.lessOrEqual(r.getValue(), cv) && 
                       MathUtils.lessOrEqual(r.getLowerBound(), cv))
                    {
                        r.setLowerBound(cv);
                        r.setLowerSet(true);
                    }   
                }
                
                // Scratch face triangle with the area as target. SideA is the side length and
                // HeightA the lateral height, matching faceTable's layout.
                if(lateralEdge != null || sideLength != null || 
                   angleBaseAndLateralEdges != null || angleLateralEdges != null || 
                   lateralHeight != null)
                {
                    t = new TriangleSolver2(ShapeType.IsoscelesTriangle);

                    t.setCell(TriangleProperty.SideA.ordinal(), sideLength);
                    t.setCell(TriangleProperty.SideB.ordinal(), lateralEdge);
                    t.setCell(TriangleProperty.SideC.ordinal(), lateralEdge);
                    t.setCell(TriangleProperty.HeightA.ordinal(), lateralHeight);
                    t.setCell(TriangleProperty.Alpha.ordinal(), angleLateralEdges);
                    t.setCell(TriangleProperty.Beta.ordinal(), angleBaseAndLateralEdges);

                    t.constrainCell(TriangleProperty.Area.ordinal(), v, r);
                }
                
                break;
                
            // Base area ceilings: six face areas, half the total, 3√3/2·e² for the lateral edge e,
            // and 2√3·h² for the lateral height h. A face area of 4 gives 24 and a total of 40
            // gives 20.
            case BaseArea:
                if(faceArea != null)
                {
                    double cv = faceArea.getValue() * 6.0;

                    if(MathUtils.greaterOrEqual(r.getValue(), cv) && 
                       MathUtils.greaterOrEqual(r.getUpperBound(), cv))
                    {
                        r.setUpperBound(cv);
                        r.setUpperSet(true);
                    }   
                }
                
                if(outputValue != null)
                {
                    double cv = outputValue.getValue() / 2.0;

                    if(MathUtils.greaterOrEqual(r.getValue(), cv) && 
                       MathUtils.greaterOrEqual(r.getUpperBound(), cv))
                    {
                        r.setUpperBound(cv);
                        r.setUpperSet(true);
                    }   
                }
                
                if(lateralEdge != null)
                {
                    // A lateral edge of 2 gives 4·3·1.732/2, about 10.392.
                    double cv = MathUtils.pow(lateralEdge.getValue(), 2.0) * 3.0 * MathUtils.pow(3.0, 0.5) / 2.0;
                    
                    if(MathUtils.greaterOrEqual(r.getValue(), cv) && 
                       MathUtils.greaterOrEqual(r.getUpperBound(), cv))
                    {
                        r.setUpperBound(cv);
                        r.setUpperSet(true);
                    }   
                }
                
                if(lateralHeight != null)
                {
                    // A lateral height of 2 gives 4·2·1.732, about 13.856.
                    double cv = MathUtils.pow(lateralHeight.getValue(), 2.0) * 2.0 * MathUtils.pow(3.0, 0.5);
                    
                    if(MathUtils.greaterOrEqual(r.getValue(), cv) && 
                       MathUtils.greaterOrEqual(r.getUpperBound(), cv))
                    {
                        r.setUpperBound(cv);
                        r.setUpperSet(true);
                    }   
                }
                
                break;
                
            // The long diagonal is the base of the lateral-edge cross-section, so the scratch
            // triangle constrains SideA with the edge in both equal sides. Its closed ceilings
            // below are each twice the matching side-length limit: a lateral height of 3 gives
            // 6.928, twice the 3.464 of the side check.
            case BaseDiagonal:
                if(height != null || areaCrossSectionByEdges != null || 
                   angleLateralEdgeAndBase != null || angleOppositeLateralEdges != null || 
                   lateralEdge != null)
                {
                    t = new TriangleSolver2(ShapeType.IsoscelesTriangle);

                    t.setCell(TriangleProperty.SideB.ordinal(), lateralEdge);
                    t.setCell(TriangleProperty.SideC.ordinal(), lateralEdge);
                    t.setCell(TriangleProperty.HeightA.ordinal(), height);

                    t.setCell(TriangleProperty.Area.ordinal(), areaCrossSectionByEdges);
                    t.setCell(TriangleProperty.Alpha.ordinal(), angleOppositeLateralEdges);
                    t.setCell(TriangleProperty.Beta.ordinal(), angleLateralEdgeAndBase);

                    t.constrainSide(TriangleProperty.SideA, v, r);
                }
                
                if(lateralEdge != null)
                {
                    // Ceiling of twice the lateral edge: an edge of 3 caps the diagonal at 6.
                    double cv = lateralEdge.getValue() * 2.0;

                    if(MathUtils.greaterOrEqual(r.getValue(), cv) && 
                       MathUtils.greaterOrEqual(r.getUpperBound(), cv))
                    {
                        r.setUpperBound(cv);
                        r.setUpperSet(true);
                    }   
                }
                
                if(lateralHeight != null)
                {
                    double cv = lateralHeight.getValue() * 4.0 * MathUtils.pow(3.0, 0.5) / 3.0;

                    if(MathUtils.greaterOrEqual(r.getValue(), cv) && 
                       MathUtils.greaterOrEqual(r.getUpperBound(), cv))
                    {
                        r.setUpperBound(cv);
                        r.setUpperSet(true);
                    }   
                }
                
                if(faceArea != null)
                {
                    // Face area 6 gives sqrt(6·16·1.732/3) = sqrt(55.43), about 7.445, which is
                    // twice the side limit of 3.722.
                    double cv = MathUtils.pow(faceArea.getValue() * 16.0 * MathUtils.pow(3.0, 0.5) / 3.0, 0.5);

                    if(MathUtils.greaterOrEqual(r.getValue(), cv) && 
                       MathUtils.greaterOrEqual(r.getUpperBound(), cv))
                    {
                        r.setUpperBound(cv);
                        r.setUpperSet(true);
                    }   
                }
                
                if(outputValue != null)
                {
                    // A total of 54 gives sqrt(54·4·1.732/9) = sqrt(41.57), about 6.448, twice the
                    // side limit of 3.224.
                    double cv = MathUtils.pow(outputValue.getValue() * 4.0 * MathUtils.pow(3.0, 0.5) / 9.0, 0.5);

                    if(MathUtils.greaterOrEqual(r.getValue(), cv) && 
                       MathUtils.greaterOrEqual(r.getUpperBound(), cv))
                    {
                        r.setUpperBound(cv);
                        r.setUpperSet(true);
                    }   
                }
                
                break;
                
            // The span is the base of the apex cross-section, whose equal sides are the lateral
            // heights. Each closed ceiling below is √3 times the matching side-length limit: a
            // lateral edge of 2 gives 3.464, and a lateral height of 2 gives 4.
            case BaseSpan:
                if(height != null || areaCrossSection != null || 
                   angleApex != null || angleCrossSection != null || 
                   lateralHeight != null)
                {
                    t = new TriangleSolver2(ShapeType.IsoscelesTriangle);
                    t.setCell(TriangleProperty.SideB.ordinal(), lateralHeight);
                    t.setCell(TriangleProperty.SideC.ordinal(), lateralHeight);
                    t.setCell(TriangleProperty.HeightA.ordinal(), height);
                    t.setCell(TriangleProperty.Area.ordinal(), areaCrossSection);
                    t.setCell(TriangleProperty.Alpha.ordinal(), angleApex);
                    t.setCell(TriangleProperty.Beta.ordinal(), angleCrossSection);
                    t.constrainSide(TriangleProperty.SideA, v, r);
                }
                
                if(lateralEdge != null)
                {
                    double cv = lateralEdge.getValue() * MathUtils.pow(3.0, 0.5);
                    
                    if(MathUtils.greaterOrEqual(r.getValue(), cv) && 
                       MathUtils.greaterOrEqual(r.getUpperBound(), cv))
                    {
                        r.setUpperBound(cv);
                        r.setUpperSet(true);
                    }   
                }
                
                if(lateralHeight != null)
                {
                    double cv = lateralHeight.getValue() * 2.0;
                    
                    if(MathUtils.greaterOrEqual(r.getValue(), cv) && 
                       MathUtils.greaterOrEqual(r.getUpperBound(), cv))
                    {
                        r.setUpperBound(cv);
                        r.setUpperSet(true);
                    }   
                }
                
                if(faceArea != null)
                {
                    // Face area 6 gives sqrt(6·4·1.732) = sqrt(41.57), about 6.448, which is √3
                    // times the side limit of 3.722.
                    double cv = MathUtils.pow(faceArea.getValue() * 4.0 * MathUtils.pow(3.0, 0.5), 0.5);
                    
                    if(MathUtils.greaterOrEqual(r.getValue(), cv) && 
                       MathUtils.greaterOrEqual(r.getUpperBound(), cv))
                    {
                        r.setUpperBound(cv);
                        r.setUpperSet(true);
                    }   
                }
                
                if(outputValue != null)
                {
                    double cv = MathUtils.pow(outputValue.getValue() * MathUtils.pow(3.0, 0.5) / 3.0, 0.5);
                    
                    if(MathUtils.greaterOrEqual(r.getValue(), cv) && 
                       MathUtils.greaterOrEqual(r.getUpperBound(), cv))
                    {
                        r.setUpperBound(cv);
                        r.setUpperSet(true);
                    }   
                }
                
                break;
                
            // Apex cross-section area ceilings: a third of the total, twice the face area, and the
            // edge cross-section area itself. A total of 30 gives 10 and a face area of 4 gives 8.
            case AreaCrossSection:
                if(outputValue != null)
                {
                    double cv = outputValue.getValue() / 3.0;

                    if(MathUtils.greaterOrEqual(r.getValue(), cv) && 
                       MathUtils.greaterOrEqual(r.getUpperBound(), cv))
                    {
                        r.setUpperBound(cv);
                        r.setUpperSet(true);
                    }   
                }
                
                if(faceArea != null)
                {
                    double cv = faceArea.getValue() * 2.0;

                    if(MathUtils.greaterOrEqual(r.getValue(), cv) && 
                       MathUtils.greaterOrEqual(r.getUpperBound(), cv))
                    {
                        r.setUpperBound(cv);
                        r.setUpperSet(true);
                    }   
                }
                
                if(areaCrossSectionByEdges != null)
                {
                    double cv = areaCrossSectionByEdges.getValue();

                    if(MathUtils.greaterOrEqual(r.getValue(), cv) && 
                       MathUtils.greaterOrEqual(r.getUpperBound(), cv))
                    {
                        r.setUpperBound(cv);
                        r.setUpperSet(true);
                    }   
                }
                
                // Scratch apex cross-section with the area as target, built when any other member
                // of that triangle is known.
                if(height != null || baseSpan != null || 
                   angleApex != null || angleCrossSection != null || 
                   lateralHeight != null)
                {
                    t = new TriangleSolver2(ShapeType.IsoscelesTriangle);
                    t.setCell(TriangleProperty.SideB.ordinal(), lateralHeight);
                    t.setCell(TriangleProperty.SideC.ordinal(), lateralHeight);
                    t.setCell(TriangleProperty.HeightA.ordinal(), height);
                    t.setCell(TriangleProperty.SideA.ordinal(), baseSpan);
                    t.setCell(TriangleProperty.Alpha.ordinal(), angleApex);
                    t.setCell(TriangleProperty.Beta.ordinal(), angleCrossSection);
                    t.constrainCell(TriangleProperty.Area.ordinal(), v, r);
                }
                
                break;
                
            // Lateral height is a leg of the apex cross-section, so the first scratch triangle
            // constrains SideB and leaves the legs empty. The second triangle is a face whose
            // altitude is the lateral height, so constrainHeightRange works on HeightA.
            case LateralHeight:
                if(height != null || areaCrossSection != null || 
                   angleApex != null || angleCrossSection != null || 
                   baseSpan != null)
                {
                    t = new TriangleSolver2(ShapeType.IsoscelesTriangle);

                    t.setCell(TriangleProperty.SideA.ordinal(), baseSpan);
                    t.setCell(TriangleProperty.HeightA.ordinal(), height);
                    t.setCell(TriangleProperty.Area.ordinal(), areaCrossSection);
                    t.setCell(TriangleProperty.Alpha.ordinal(), angleApex);
                    t.setCell(TriangleProperty.Beta.ordinal(), angleCrossSection);

                    t.constrainSide(TriangleProperty.SideB, v, r);
                }
                
                if(sideLength != null || faceArea != null || 
                   angleBaseAndLateralEdges != null || 
                   angleLateralEdges != null || lateralEdge != null)
                {
                    t = new TriangleSolver2(ShapeType.IsoscelesTriangle);

                    t.setCell(TriangleProperty.SideA.ordinal(), sideLength);
                    t.setCell(TriangleProperty.SideB.ordinal(), lateralEdge);
                    t.setCell(TriangleProperty.SideC.ordinal(), lateralEdge);
                    t.setCell(TriangleProperty.Area.ordinal(), faceArea);
                    t.setCell(TriangleProperty.Alpha.ordinal(), angleLateralEdges);
                    t.setCell(TriangleProperty.Beta.ordinal(), angleBaseAndLateralEdges);

                    t.constrainHeightRange(TriangleProperty.HeightA, v, r);
                }
                
                // lower bounds from the base measures
                if(sideLength != null)
                {
                    // All four floors are expressions for the base apothem: side·√3/2,
                    // diagonal·√3/4, span/2 and sqrt(√3·B/6). Side 2, diagonal 4, span 3.464 and
                    // base 10.392 each give about 1.732, so consistent inputs produce one and the
                    // same floor.
                    double cv = sideLength.getValue() * 0.5 * MathUtils.pow(3.0, 0.5);

                    if(MathUtils.lessOrEqual(r.getValue(), cv) && 
                       MathUtils.lessOrEqual(r.getLowerBound(), cv))
                    {
                        r.setLowerBound(cv);
                        r.setLowerSet(true);
                    }   
                }

                if(baseDiagonal != null)
                {
                    double cv = baseDiagonal.getValue() * 0.25 * MathUtils.pow(3.0, 0.5);

                    if(MathUtils.lessOrEqual(r.getValue(), cv) && 
                       MathUtils.lessOrEqual(r.getLowerBound(), cv))
                    {
                        r.setLowerBound(cv);
                        r.setLowerSet(true);
                    }  
                }
                
                if(baseSpan != null)
                {
                    double cv = baseSpan.getValue() * 0.5;

                    if(MathUtils.lessOrEqual(r.getValue(), cv) && 
                       MathUtils.lessOrEqual(r.getLowerBound(), cv))
                    {
                        r.setLowerBound(cv);
                        r.setLowerSet(true);
                    }   
                }

                if(baseArea != null)
                {
                    double cv = MathUtils.pow(baseArea.getValue() * MathUtils.pow(3.0, 0.5) / 6.0, 0.5);

                    if(MathUtils.lessOrEqual(r.getValue(), cv) && 
                       MathUtils.lessOrEqual(r.getLowerBound(), cv))
                    {
                        r.setLowerBound(cv);
                        r.setLowerSet(true);
                    }   
                }
                
                break;
                
            // Built whether or not anything is known; unknown members are passed as null nodes,
            // and constrainCell checks the apex angle Alpha against whatever remains.
            case AngleApex:
                t = new TriangleSolver2(ShapeType.IsoscelesTriangle);
                t.setCell(TriangleProperty.SideB.ordinal(), lateralHeight);
                t.setCell(TriangleProperty.SideC.ordinal(), lateralHeight);
                t.setCell(TriangleProperty.HeightA.ordinal(), height);
                t.setCell(TriangleProperty.Area.ordinal(), areaCrossSection);
                t.setCell(TriangleProperty.SideA.ordinal(), baseSpan);
                t.setCell(TriangleProperty.Beta.ordinal(), angleCrossSection);
                t.constrainCell(TriangleProperty.Alpha.ordinal(), v, r);
                break;
                
            // Same scratch triangle, with the base angle Beta as the checked cell and the apex
            // angle supplied if known.
            case AngleCrossSection:
                t = new TriangleSolver2(ShapeType.IsoscelesTriangle);
                t.setCell(TriangleProperty.SideB.ordinal(), lateralHeight);
                t.setCell(TriangleProperty.SideC.ordinal(), lateralHeight);
                t.setCell(TriangleProperty.HeightA.ordinal(), height);
                t.setCell(TriangleProperty.Area.ordinal(), areaCrossSection);
                t.setCell(TriangleProperty.Alpha.ordinal(), angleApex);
                t.setCell(TriangleProperty.SideA.ordinal(), baseSpan);
                t.constrainCell(TriangleProperty.Beta.ordinal(), v, r);
                break;
                
            // The lateral edge is SideB of both the face and the edge cross-section, so each
            // triangle constrains it separately when one of its other members is known.
            case LateralEdge:
                if(sideLength != null || faceArea != null || 
                   angleBaseAndLateralEdges != null || 
                   angleLateralEdges != null || lateralHeight != null)
                {
                    t = new TriangleSolver2(ShapeType.IsoscelesTriangle);

                    t.setCell(TriangleProperty.SideA.ordinal(), sideLength);
                    t.setCell(TriangleProperty.HeightA.ordinal(), lateralHeight);
                    t.setCell(TriangleProperty.Area.ordinal(), faceArea);
                    t.setCell(TriangleProperty.Alpha.ordinal(), angleLateralEdges);
                    t.setCell(TriangleProperty.Beta.ordinal(), angleBaseAndLateralEdges);

                    t.constrainSide(TriangleProperty.SideB, v, r);
                }
                
                if(baseDiagonal != null || areaCrossSectionByEdges != null || 
                   angleOppositeLateralEdges != null || 
                   angleLateralEdgeAndBase != null || height != null)
                {
                    t = new TriangleSolver2(ShapeType.IsoscelesTriangle);

                    t.setCell(TriangleProperty.SideA.ordinal(), baseDiagonal);
                    t.setCell(TriangleProperty.HeightA.ordinal(), height);
                    t.setCell(TriangleProperty.Area.ordinal(), areaCrossSectionByEdges);
                    t.setCell(TriangleProperty.Alpha.ordinal(), angleOppositeLateralEdges);
                    t.setCell(TriangleProperty.Beta.ordinal(), angleLateralEdgeAndBase);

                    t.constrainSide(TriangleProperty.SideB, v, r);
                }
                
                // lower bounds from the base measures
                if(sideLength != null)
                {
                    // Floors: the side, half the diagonal, span/√3 and sqrt(√3·B/9). Side 2,
                    // diagonal 4 and span 3.464 each give 2, while a base of 10.392 gives
                    // sqrt(2.0), about 1.414.
                    double cv = sideLength.getValue();

                    if(MathUtils.lessOrEqual(r.getValue(), cv) && 
                       MathUtils.lessOrEqual(r.getLowerBound(), cv))
                    {
                        r.setLowerBound(cv);
                        r.setLowerSet(true);
                    }   
                }
                
                if(baseDiagonal != null)
                {
                    double cv = baseDiagonal.getValue() * 0.5;

                    if(MathUtils.lessOrEqual(r.getValue(), cv) && 
                       MathUtils.lessOrEqual(r.getLowerBound(), cv))
                    {
                        r.setLowerBound(cv);
                        r.setLowerSet(true);
                    }   
                }

                if(baseSpan != null)
                {
                    double cv = baseSpan.getValue() * MathUtils.pow(3.0, 0.5) / 3.0;

                    if(MathUtils.lessOrEqual(r.getValue(), cv) && 
                       MathUtils.lessOrEqual(r.getLowerBound(), cv))
                    {
                        r.setLowerBound(cv);
                        r.setLowerSet(true);
                    }   
                }
                
                if(baseArea != null)
                {
                    double cv = MathUtils.pow(baseArea.getValue() * MathUtils.pow(3.0, 0.5) / 9.0, 0.5);

                    if(MathUtils.lessOrEqual(r.getValue(), cv) && 
                       MathUtils.lessOrEqual(r.getLowerBound(), cv))
                    {
                        r.setLowerBound(cv);
                        r.setLowerSet(true);
                    }   
                }
                
                break;
                
            // Base angle Beta of the lateral-edge cross-section, checked in a scratch triangle
            // built whatever is known.
            case AngleLateralEdgeAndBase:
                t = new TriangleSolver2(ShapeType.IsoscelesTriangle);

                t.setCell(TriangleProperty.SideA.ordinal(), baseDiagonal);
                t.setCell(TriangleProperty.SideB.ordinal(), lateralEdge);
                t.setCell(TriangleProperty.SideC.ordinal(), lateralEdge);
                t.setCell(TriangleProperty.HeightA.ordinal(), height);

                t.setCell(TriangleProperty.Area.ordinal(), areaCrossSectionByEdges);
                t.setCell(TriangleProperty.Alpha.ordinal(), angleOppositeLateralEdges);
                t.constrainCell(TriangleProperty.Beta.ordinal(), v, r);
                break;
                
            case AngleBaseAndLateralEdges:
                // the base angle of a face is at least 60 degrees
                if(r.getValue() <= 60.0 && r.getLowerBound() <= 60.0)
                {
                    // The floor rises to 60 only when the value is at or below 60 and no higher
                    // floor is set, so an entry of 55 is flagged.
                    r.setLowerBound(60.0);
                    r.setLowerSet(true);
                }
                
                // The scratch face triangle then checks Beta against the known face members.
                t = new TriangleSolver2(ShapeType.IsoscelesTriangle);

                t.setCell(TriangleProperty.SideA.ordinal(), sideLength);
                t.setCell(TriangleProperty.SideB.ordinal(), lateralEdge);
                t.setCell(TriangleProperty.SideC.ordinal(), lateralEdge);
                t.setCell(TriangleProperty.HeightA.ordinal(), lateralHeight);
                t.setCell(TriangleProperty.Area.ordinal(), faceArea);

                t.setCell(TriangleProperty.Alpha.ordinal(), angleLateralEdges);
                t.constrainCell(TriangleProperty.Beta.ordinal(), v, r);
                break;
                
            case AngleLateralEdges:
                // the apex angle of a face is at most 60 degrees
                if(r.getValue() >= 60.0 && r.getUpperBound() >= 60.0)
                {
                    // The ceiling drops to 60 only when the value is at or above 60 and no lower
                    // ceiling is set, so an entry of 65 is flagged.
                    r.setUpperBound(60.0);
                    r.setUpperSet(true);
                }
                
                // The scratch face triangle checks Alpha, with the face base angle supplied in
                // Beta when known.
                if(lateralEdge != null || sideLength != null || 
                   faceArea != null || angleLateralEdges != null || 
                   lateralHeight != null)
                {
                    t = new TriangleSolver2(ShapeType.IsoscelesTriangle);

                    t.setCell(TriangleProperty.SideA.ordinal(), sideLength);
                    t.setCell(TriangleProperty.SideB.ordinal(), lateralEdge);
                    t.setCell(TriangleProperty.SideC.ordinal(), lateralEdge);
                    t.setCell(TriangleProperty.HeightA.ordinal(), lateralHeight);
                    t.setCell(TriangleProperty.Area.ordinal(), faceArea);

                    t.setCell(TriangleProperty.Beta.ordinal(), angleBaseAndLateralEdges);
                    t.constrainCell(TriangleProperty.Alpha.ordinal(), v, r);
                }
                
                break;
                
            // Apex angle Alpha of the lateral-edge cross-section, checked in a scratch triangle
            // built whatever is known.
            case AngleOppositeLateralEdges:
                t = new TriangleSolver2(ShapeType.IsoscelesTriangle);

                t.setCell(TriangleProperty.SideA.ordinal(), baseDiagonal);
                t.setCell(TriangleProperty.SideB.ordinal(), lateralEdge);
                t.setCell(TriangleProperty.SideC.ordinal(), lateralEdge);
                t.setCell(TriangleProperty.HeightA.ordinal(), height);

                t.setCell(TriangleProperty.Area.ordinal(), areaCrossSectionByEdges);
                t.setCell(TriangleProperty.Beta.ordinal(), angleLateralEdgeAndBase);
                t.constrainCell(TriangleProperty.Alpha.ordinal(), v, r);
                break;
                
            // Edge cross-section area: its floor is the apex cross-section area, and its ceilings
            // are three face areas and half the total. A face area of 4 gives 12 and a total of 30
            // gives 15.
            case AreaCrossSectionByEdges:
                if(areaCrossSection != null)
                {
                    double cv = areaCrossSection.getValue();

                    if(MathUtils.lessOrEqual(r.getValue(), cv) && 
                       MathUtils.lessOrEqual(r.getLowerBound(), cv))
                    {
                        r.setLowerBound(cv);
                        r.setLowerSet(true);
                    }   
                }
                
                if(faceArea != null)
                {
                    double cv = faceArea.getValue() * 3.0;

                    if(MathUtils.greaterOrEqual(r.getValue(), cv) && 
                       MathUtils.greaterOrEqual(r.getUpperBound(), cv))
                    {
                        r.setUpperBound(cv);
                        r.setUpperSet(true);
                    }   
                }
                
                if(outputValue != null)
                {
                    double cv = outputValue.getValue() / 2.0;

                    if(MathUtils.greaterOrEqual(r.getValue(), cv) && 
                       MathUtils.greaterOrEqual(r.getUpperBound(), cv))
                    {
                        r.setUpperBound(cv);
                        r.setUpperSet(true);
                    }   
                }
                
                // Scratch lateral-edge cross-section with the area as target, built when any other
                // member of that triangle is known.
                if(baseDiagonal != null || lateralEdge != null || 
                   angleOppositeLateralEdges != null || 
                   angleLateralEdgeAndBase != null || height != null)
                {
                    t = new TriangleSolver2(ShapeType.IsoscelesTriangle);

                    t.setCell(TriangleProperty.SideA.ordinal(), baseDiagonal);
                    t.setCell(TriangleProperty.SideB.ordinal(), lateralEdge);
                    t.setCell(TriangleProperty.SideC.ordinal(), lateralEdge);
                    t.setCell(TriangleProperty.HeightA.ordinal(), height);
                    t.setCell(TriangleProperty.Alpha.ordinal(), angleOppositeLateralEdges);
                    t.setCell(TriangleProperty.Beta.ordinal(), angleLateralEdgeAndBase);

                    t.constrainCell(TriangleProperty.Area.ordinal(), v, r);
                }
                
                break;
                
            default:
                break;
        }
        
        // Each bound goes to validateRange with its set flag, so a bound that was never set
        // reaches it marked unset. Findings are added to result.
        validateRange(result, r.getLowerBound(), r.isLowerSet(), 
                      r.getUpperBound(), r.isUpperSet());
        
        return result;
    }
    
    /**
     * Clears every derived cell through setCell, which skips updateValue, and leaves entered cells
     * alone before the inherited reset runs. outputIds is read as Integers, so any other element
     * type throws ClassCastException.
     */
    @Override
    public void resetSheets()
    {
        Integer i;
        ArrayList l;
        l = outputIds;
        
        for(int j = 0; j < l.size(); j++)
        {
            i = (Integer)l.get(j);
            setCell(i, null);
        }
        
        super.resetSheets();
    }
    
    /**
     * The first call builds the hexagon table and copies the four base symbols into it; later
     * calls clear its values but keep the table and its symbols.
     */
    private void resetBaseTable()
    {
        ArgumentTable a;
        
        if(baseTable == null)
        {
            a = RegularHexagonFormulas.createVariables();
            a.copyToIndex(PolygonProperty.Side.ordinal(), 
                          cellTable.getSymbol(PyramidQuantity.SideLength.ordinal()));
            a.copyToIndex(PolygonProperty.DiagonalLong.ordinal(), 
                          cellTable.getSymbol(PyramidQuantity.BaseDiagonal.ordinal()));
            a.copyToIndex(PolygonProperty.DiagonalShort.ordinal(), 
                          cellTable.getSymbol(PyramidQuantity.BaseSpan.ordinal()));
            a.copyToIndex(PolygonProperty.Area.ordinal(), 
                          cellTable.getSymbol(PyramidQuantity.BaseArea.ordinal()));
            baseTable = new RegularHexagon(a);
        }
        else
        {
            baseTable.clear();
        }
    }
    
    /**
     * The first call builds the face table from a symbol table keyed on Alpha and copies the six
     * face symbols into it; later calls only clear it.
     */
    private void resetFaceTable()
    {
        TriangleProperty v1;
        ArgumentTable a;
        
        if(faceTable == null)
        {
            v1 = TriangleProperty.Alpha;
            a = TriangleProblem.buildSymbolTable(v1, true);
            
            a.copyToIndex(TriangleProperty.SideA.ordinal(), 
                          cellTable.getSymbol(PyramidQuantity.SideLength.ordinal()));
            a.copyToIndex(TriangleProperty.SideB.ordinal(), 
                          cellTable.getSymbol(PyramidQuantity.LateralEdge.ordinal()));
            a.copyToIndex(TriangleProperty.HeightA.ordinal(), 
                          cellTable.getSymbol(PyramidQuantity.LateralHeight.ordinal()));
            a.copyToIndex(TriangleProperty.Area.ordinal(), 
                          cellTable.getSymbol(PyramidQuantity.FaceArea.ordinal()));
            a.copyToIndex(v1.ordinal(), 
                          cellTable.getSymbol(PyramidQuantity.AngleLateralEdges.ordinal()));
            a.copyToIndex(TriangleProperty.Beta.ordinal(), 
                          cellTable.getSymbol(PyramidQuantity.AngleBaseAndLateralEdges.ordinal()));
            
            // The linkage and construction tags are set once, at creation; clearing the table
            // later does not repeat them.
            faceTable = new TriangleSolver2(ShapeType.IsoscelesTriangle, a);
            faceTable.setLinkage(ShapeType.HexagonPyramid);
            faceTable.setConstruction(ProblemType.HexagonPyramidFaceIsoscelesHalfTriangle);
        }
        else
        {
            faceTable.clear();
        }
    }
    
    /**
     * Same lifecycle as resetFaceTable, for the apex cross-section with its six symbols.
     */
    private void resetCrossSectionTable()
    {
        TriangleProperty v1;
        ArgumentTable a;
        
        if(crossSectionTable == null)
        {
            v1 = TriangleProperty.Alpha;
            a = TriangleProblem.buildSymbolTable(v1, true);
            
            a.copyToIndex(TriangleProperty.SideA.ordinal(), 
                          cellTable.getSymbol(PyramidQuantity.BaseSpan.ordinal()));
            a.copyToIndex(TriangleProperty.SideB.ordinal(), 
                          cellTable.getSymbol(PyramidQuantity.LateralHeight.ordinal()));
            a.copyToIndex(TriangleProperty.HeightA.ordinal(), 
                          cellTable.getSymbol(PyramidQuantity.Height.ordinal()));
            a.copyToIndex(TriangleProperty.Area.ordinal(), 
                          cellTable.getSymbol(PyramidQuantity.AreaCrossSection.ordinal()));
            a.copyToIndex(v1.ordinal(), 
                          cellTable.getSymbol(PyramidQuantity.AngleApex.ordinal()));
            a.copyToIndex(TriangleProperty.Beta.ordinal(), 
                          cellTable.getSymbol(PyramidQuantity.AngleCrossSection.ordinal()));
            
            crossSectionTable = new TriangleSolver2(ShapeType.IsoscelesTriangle, a);
            crossSectionTable.setLinkage(ShapeType.HexagonPyramid);
            crossSectionTable.setConstruction(ProblemType.HexagonPyramidCrossSectionIsoscelesHalfTriangle);
        }
        else
        {
            crossSectionTable.clear();
        }
    }
    
    /**
     * Same lifecycle, for the lateral-edge cross-section with its six symbols.
     */
    private void resetCrossSectionByEdgesTable()
    {
        TriangleProperty v1;
        ArgumentTable a;
        
        if(crossSectionByEdgesTable == null)
        {
            v1 = TriangleProperty.Alpha;
            a = TriangleProblem.buildSymbolTable(v1, true);
            
            a.copyToIndex(TriangleProperty.SideA.ordinal(), 
                          cellTable.getSymbol(PyramidQuantity.BaseDiagonal.ordinal()));
            a.copyToIndex(TriangleProperty.SideB.ordinal(), 
                          cellTable.getSymbol(PyramidQuantity.LateralEdge.ordinal()));
            a.copyToIndex(TriangleProperty.HeightA.ordinal(), 
                          cellTable.getSymbol(PyramidQuantity.Height.ordinal()));
            a.copyToIndex(TriangleProperty.Area.ordinal(), 
                          cellTable.getSymbol(PyramidQuantity.AreaCrossSectionByEdges.ordinal()));
            a.copyToIndex(v1.ordinal(), 
                          cellTable.getSymbol(PyramidQuantity.AngleOppositeLateralEdges.ordinal()));
            a.copyToIndex(TriangleProperty.Beta.ordinal(), 
                          cellTable.getSymbol(PyramidQuantity.AngleLateralEdgeAndBase.ordinal()));
            
            crossSectionByEdgesTable = new TriangleSolver2(ShapeType.IsoscelesTriangle, a);
            crossSectionByEdgesTable.setLinkage(ShapeType.HexagonPyramid);
            crossSectionByEdgesTable.setConstruction(ProblemType.HexagonPyramidCrossSectionByEdgesIsoscelesHalfTriangle);
        }
        else
        {
            crossSectionByEdgesTable.clear();
        }
    }
    
    /**
     * Solves a lateral face from two known members and records the third. Both source values are
     * read through getCellValue, translated to face properties, and entered into a freshly cleared
     * faceTable with dest as the current property. If the table yields a value, it is stored in
     * dest's cell together with the table's formula sheet, input lines and calculation list.
     */
    public void deriveFaceTriangle(PyramidQuantity dest, PyramidQuantity src1, PyramidQuantity src2)
    {
        int i;
        MathNode m1;
        MathNode m2; 
        TriangleProperty v1;
        TriangleProperty v2;
        TriangleProperty v3;
        
        i = dest.ordinal();
        m1 = getCellValue(src1.ordinal());
        m2 = getCellValue(src2.ordinal());
        
        // With either source unknown nothing is recorded, although canDerive still reports that
        // the rule matched.
        if(m1 == null || m2 == null)
        {
            return;
        }
        
        v1 = faceToTriangleVariable(src1);
        v2 = faceToTriangleVariable(src2);
        v3 = faceToTriangleVariable(dest);
        
        // Reset before every use, so values left from an earlier derivation cannot take part in
        // this solve.
        resetFaceTable();
        
        if(faceTable == null)
        {
            return;
        }
        
        // The target is chosen first. The first source goes in with automatic recalculation off
        // and the second with it on, so the table solves once both inputs are present.
        faceTable.setCurrentProperty(v3);
        faceTable.setAutoRecalc(false);
        faceTable.evaluate(v1.ordinal(), m1);
        faceTable.setAutoRecalc(true);
        faceTable.evaluate(v2.ordinal(), m2);
        
        // An impossible or underdetermined pair leaves the target empty, and then nothing is
        // recorded for dest.
        if(faceTable.getCellValue(v3.ordinal()) != null)
        {
            // Record order: open dest's calculation, add the formula sheet, add lines for both
            // inputs, insert the table's first part, store the value, append the table's steps at
            // position 0, and close.
            beginCalculation(i);
            faceTable.expandLists(v3.ordinal());
            appendPart(i, faceTable.getFormulaSheet(v3.ordinal()));
            calculateInputs(i, new int[]{src1.ordinal(), src2.ordinal()});
            insertPart(i, faceTable.getFirstPart(v3.ordinal()));
            setCell(i, faceTable.getCellValue(v3.ordinal()));
            appendList(i, faceTable.getCalculations(v3.ordinal()), 0);
            endCalculation(i);
        }
    }
    
    /**
     * Same pattern as deriveFaceTriangle, on the apex cross-section table. The
     * quantity-to-property mapping goes through crossSectionToTriangleVariable, which compares
     * ordinals.
     */
    public void deriveByCrossSectionTriangle(PyramidQuantity dest, PyramidQuantity src1, PyramidQuantity src2)
    {
        int i;
        MathNode m1;
        MathNode m2; 
        TriangleProperty v1;
        TriangleProperty v2;
        TriangleProperty v3;
        
        i = dest.ordinal();
        m1 = getCellValue(src1.ordinal());
        m2 = getCellValue(src2.ordinal());
        
        if(m1 == null || m2 == null)
        {
            return;
        }
        
        v1 = crossSectionToTriangleVariable(src1);
        v2 = crossSectionToTriangleVariable(src2);
        v3 = crossSectionToTriangleVariable(dest);
        
        resetCrossSectionTable();
        
        if(crossSectionTable == null)
        {
            return;
        }
        
        crossSectionTable.setCurrentProperty(v3);
        crossSectionTable.setAutoRecalc(false);
        crossSectionTable.evaluate(v1.ordinal(), m1);
        crossSectionTable.setAutoRecalc(true);
        crossSectionTable.evaluate(v2.ordinal(), m2);
        
        if(crossSectionTable.getCellValue(v3.ordinal()) != null)
        {
            beginCalculation(i);
            crossSectionTable.expandLists(v3.ordinal());
            appendPart(i, crossSectionTable.getFormulaSheet(v3.ordinal()));
            calculateInputs(i, new int[]{src1.ordinal(), src2.ordinal()});
            insertPart(i, crossSectionTable.getFirstPart(v3.ordinal()));
            setCell(i, crossSectionTable.getCellValue(v3.ordinal()));
            appendList(i, crossSectionTable.getCalculations(v3.ordinal()), 0);
            endCalculation(i);
        }
    }
    
    /**
     * Derives one angle of the apex cross-section from the other. It serves both directions; which
     * one depends on dest and src. Only a single value is entered, so automatic recalculation is
     * not toggled here.
     */
    public void deriveAngleApexFromCrossSection(PyramidQuantity dest, PyramidQuantity src)
    {
        int i;
        MathNode m; 
        TriangleProperty v1;
        TriangleProperty v2;
        
        i = dest.ordinal();
        m = getCellValue(src.ordinal());
        
        if(m == null)
        {
            return;
        }
        
        v1 = crossSectionToTriangleVariable(src);
        v2 = crossSectionToTriangleVariable(dest);
        
        resetCrossSectionTable();
        
        if(crossSectionTable == null)
        {
            return;
        }
        
        crossSectionTable.setCurrentProperty(v2);
        crossSectionTable.evaluate(v1.ordinal(), m);
        
        if(crossSectionTable.getCellValue(v2.ordinal()) != null)
        {
            beginCalculation(i);
            crossSectionTable.expandLists(v2.ordinal());
            appendPart(i, crossSectionTable.getFormulaSheet(v2.ordinal()));
            calculateInputs(i, new int[]{src.ordinal()});
            insertPart(i, crossSectionTable.getFirstPart(v2.ordinal()));
            setCell(i, crossSectionTable.getCellValue(v2.ordinal()));
            appendList(i, crossSectionTable.getCalculations(v2.ordinal()), 0);
            endCalculation(i);
        }
    }
    
    /**
     * Same pattern as deriveFaceTriangle, on the lateral-edge cross-section table, with quantities
     * mapped by pyramidToTriangleVariable.
     */
    public void deriveByEdgesTriangle(PyramidQuantity dest, PyramidQuantity src1, PyramidQuantity src2)
    {
        int i;
        MathNode m1;
        MathNode m2; 
        TriangleProperty v1;
        TriangleProperty v2;
        TriangleProperty v3;
        
        i = dest.ordinal();
        m1 = getCellValue(src1.ordinal());
        m2 = getCellValue(src2.ordinal());
        
        if(m1 == null || m2 == null)
        {
            return;
        }
        
        v1 = pyramidToTriangleVariable(src1);
        v2 = pyramidToTriangleVariable(src2);
        v3 = pyramidToTriangleVariable(dest);
        
        resetCrossSectionByEdgesTable();
        
        if(crossSectionByEdgesTable == null)
        {
            return;
        }
        
        crossSectionByEdgesTable.setCurrentProperty(v3);
        crossSectionByEdgesTable.setAutoRecalc(false);
        crossSectionByEdgesTable.evaluate(v1.ordinal(), m1);
        crossSectionByEdgesTable.setAutoRecalc(true);
        crossSectionByEdgesTable.evaluate(v2.ordinal(), m2);
        
        if(crossSectionByEdgesTable.getCellValue(v3.ordinal()) != null)
        {
            beginCalculation(i);
            crossSectionByEdgesTable.expandLists(v3.ordinal());
            appendPart(i, crossSectionByEdgesTable.getFormulaSheet(v3.ordinal()));
            calculateInputs(i, new int[]{src1.ordinal(), src2.ordinal()});
            insertPart(i, crossSectionByEdgesTable.getFirstPart(v3.ordinal()));
            setCell(i, crossSectionByEdgesTable.getCellValue(v3.ordinal()));
            appendList(i, crossSectionByEdgesTable.getCalculations(v3.ordinal()), 0);
            endCalculation(i);
        }
    }
    
    /**
     * Derives one angle of the lateral-edge cross-section from the other, in either direction,
     * with a single evaluate on the freshly cleared table.
     */
    public void deriveFromOppositeAngle(PyramidQuantity dest, PyramidQuantity src)
    {
        int i;
        MathNode m; 
        TriangleProperty v1;
        TriangleProperty v2;
        
        i = dest.ordinal();
        m = getCellValue(src.ordinal());
        
        if(m == null)
        {
            return;
        }
        
        v1 = pyramidToTriangleVariable(src);
        v2 = pyramidToTriangleVariable(dest);
        
        resetCrossSectionByEdgesTable();
        
        if(crossSectionByEdgesTable == null)
        {
            return;
        }
        
        crossSectionByEdgesTable.setCurrentProperty(v2);
        crossSectionByEdgesTable.evaluate(v1.ordinal(), m);
        
        if(crossSectionByEdgesTable.getCellValue(v2.ordinal()) != null)
        {
            beginCalculation(i);
            crossSectionByEdgesTable.expandLists(v2.ordinal());
            appendPart(i, crossSectionByEdgesTable.getFormulaSheet(v2.ordinal()));
            calculateInputs(i, new int[]{src.ordinal()});
            insertPart(i, crossSectionByEdgesTable.getFirstPart(v2.ordinal()));
            setCell(i, crossSectionByEdgesTable.getCellValue(v2.ordinal()));
            appendList(i, crossSectionByEdgesTable.getCalculations(v2.ordinal()), 0);
            endCalculation(i);
        }
    }
    
    /**
     * Derives the face base angle from the face apex angle or the reverse, using the face table
     * with one input.
     */
    public void deriveAngleFromLateralEdges(PyramidQuantity dest, PyramidQuantity src)
    {
        int i;
        MathNode m; 
        TriangleProperty v1;
        TriangleProperty v2;
        
        i = dest.ordinal();
        m = getCellValue(src.ordinal());
        
        if(m == null)
        {
            return;
        }
        
        v1 = faceToTriangleVariable(src);
        v2 = faceToTriangleVariable(dest);
        
        resetFaceTable();
        
        if(faceTable == null)
        {
            return;
        }
        
        faceTable.setCurrentProperty(v2);
        faceTable.evaluate(v1.ordinal(), m);
        
        if(faceTable.getCellValue(v2.ordinal()) != null)
        {
            beginCalculation(i);
            faceTable.expandLists(v2.ordinal());
            appendPart(i, faceTable.getFormulaSheet(v2.ordinal()));
            calculateInputs(i, new int[]{src.ordinal()});
            insertPart(i, faceTable.getFirstPart(v2.ordinal()));
            setCell(i, faceTable.getCellValue(v2.ordinal()));
            appendList(i, faceTable.getCalculations(v2.ordinal()), 0);
            endCalculation(i);
        }
    }
    
    /**
     * Total surface area is base area plus six face areas: base 10 and face 4 give 34. The general
     * equation, the input lines, the substituted equation and the result are recorded in that
     * order. The sum is assigned to outputValue directly, and nothing is recorded if either field
     * is null.
     */
    public void deriveArea()
    {
        PyramidQuantity dest;
        PyramidQuantity v1;
        PyramidQuantity v2;
        int i;

        dest = PyramidQuantity.Area;
        v1 = PyramidQuantity.BaseArea;
        v2 = PyramidQuantity.FaceArea;
        i = dest.ordinal();
        
        if(baseArea == null || faceArea == null)
        {
            return;
        }
        
        beginCalculation(i);
        getCalculations(i).addItem(new MathLine(model.areaEquation()));
        calculateInputs(i, new int[]{v1.ordinal(), v2.ordinal()});
        getCalculations(i).addItem(new MathLine(model.areaEquationWith(baseArea, faceArea)));
        
        outputValue = CompositeExpression.sum(baseArea, 
                                              CompositeExpression.multiply(faceArea, 
                                                                           new FractionExpression(6L)));
        
        getCalculations(i).addItem(new MathLine(model.formatTerm(i, outputValue)));
        endCalculation(i);
    }
    
    /**
     * Base area is total minus six face areas: total 34 and face 4 give 10. The area equation is
     * shown first, then its base-area form. The result is assigned to the baseArea field directly.
     */
    public void deriveBaseArea()
    {
        PyramidQuantity dest;
        PyramidQuantity v1;
        PyramidQuantity v2;
        int i;

        dest = PyramidQuantity.BaseArea;
        v1 = PyramidQuantity.Area;
        v2 = PyramidQuantity.FaceArea;
        i = dest.ordinal();
        
        if(outputValue == null || faceArea == null)
        {
            return;
        }
        
        beginCalculation(i);
        getCalculations(i).addItem(new MathLine(model.areaEquation()));
        getCalculations(i).addItem(new MathLine(model.baseAreaEquation()));
        calculateInputs(i, new int[]{v1.ordinal(), v2.ordinal()});
        getCalculations(i).addItem(new MathLine(model.baseAreaEquationWith(outputValue, faceArea)));
        
        baseArea = CompositeExpression.sum(outputValue, 
                                           CompositeExpression.multiply(faceArea, 
                                                                        new FractionExpression(-6L)));
        
        getCalculations(i).addItem(new MathLine(model.formatTerm(i, baseArea)));
        endCalculation(i);
    }
    
    /**
     * Face area is (total − base)/6, built as total plus (−1)·base, times 1/6. Total 34 and base
     * 10 give 4.
     */
    public void deriveFaceArea()
    {
        PyramidQuantity dest;
        PyramidQuantity v1;
        PyramidQuantity v2;
        int i;

        dest = PyramidQuantity.FaceArea;
        v1 = PyramidQuantity.Area;
        v2 = PyramidQuantity.BaseArea;
        i = dest.ordinal();
        
        if(outputValue == null || baseArea == null)
        {
            return;
        }
        
        beginCalculation(i);
        getCalculations(i).addItem(new MathLine(model.areaEquation()));
        getCalculations(i).addItem(new MathLine(model.faceAreaEquation()));
        calculateInputs(i, new int[]{v1.ordinal(), v2.ordinal()});
        getCalculations(i).addItem(new MathLine(model.faceAreaEquationWith(outputValue, baseArea)));
        
        MathNode root;
        root = CompositeExpression.multiply(baseArea, new FractionExpression(-1L));
        
        faceArea = CompositeExpression.multiply(CompositeExpression.sum(outputValue, root), 
                                                new FractionExpression(1L, 6L));
        getCalculations(i).addItem(new MathLine(model.formatTerm(i, faceArea)));
        endCalculation(i);
    }
    
    /**
     * Converts one base measure into another through the hexagon solver: source and target are
     * mapped to polygon properties, the target is focused, and the source is entered. A result is
     * recorded with the table's formula sheet, input line and calculation list; unlike the
     * triangle helpers, no first part is inserted.
     */
    public void deriveFromBaseMeasure(PyramidQuantity dest, PyramidQuantity src)
    {
        int i;
        MathNode m; 
        PolygonProperty v1;
        PolygonProperty v2;
        
        i = dest.ordinal();
        m = getCellValue(src.ordinal());
        
        if(m == null)
        {
            return;
        }
        
        resetBaseTable();
        
        if(baseTable == null)
        {
            return;
        }
        
        // Any src other than base area, diagonal or span maps to Side; canDerive passes SideLength
        // there.
        if(src == PyramidQuantity.BaseArea)
        {
            v1 = PolygonProperty.Area;
        }
        else if(src == PyramidQuantity.BaseDiagonal)
        {
            v1 = PolygonProperty.DiagonalLong;
        }
        else if(src == PyramidQuantity.BaseSpan)
        {
            v1 = PolygonProperty.DiagonalShort;
        }
        else
        {
            v1 = PolygonProperty.Side;
        }
        
        // The same fallback applies to dest, so dest SideLength focuses Side.
        if(dest == PyramidQuantity.BaseArea)
        {
            v2 = PolygonProperty.Area;
        }
        else if(dest == PyramidQuantity.BaseDiagonal)
        {
            v2 = PolygonProperty.DiagonalLong;
        }
        else if(dest == PyramidQuantity.BaseSpan)
        {
            v2 = PolygonProperty.DiagonalShort;
        }
        else
        {
            v2 = PolygonProperty.Side;
        }
        
        baseTable.setFocus(v2);
        baseTable.evaluate(v1.ordinal(), m);
        
        if(baseTable.getCellValue(v2.ordinal()) != null)
        {
            beginCalculation(i);
            baseTable.expandLists(v2.ordinal());
            appendPart(i, baseTable.getFormulaSheet(v2.ordinal()));
            calculateInputs(i, new int[]{src.ordinal()});
            setCell(i, baseTable.getCellValue(v2.ordinal()));
            appendList(i, baseTable.getCalculations(v2.ordinal()), 0);
            endCalculation(i);
        }
    }
    
    /**
     * Derives side length, height or base area from the volume and one companion quantity, records
     * the displayed equations, and stores the result through setCell. Nothing is recorded if the
     * companion or the volume is null.
     */
    public void deriveFromVolume(PyramidQuantity dest, PyramidQuantity src)
    {
        int i;
        CompositeExpression e;
        MathNode m;
        
        // A src other than SideLength or Height is taken as the base area, which is the only other
        // companion canDerive passes.
        if(src == PyramidQuantity.SideLength)
        {
            m = sideLength;
        }
        else if(src == PyramidQuantity.Height)
        {
            m = height;
        }
        else
        {
            m = baseArea;
        }
        
        if(m == null || volume == null)
        {
            return;
        }
        
        i = dest.ordinal();
        beginCalculation(i);
        
        // canDerive reaches this branch only with src Height, so m is the height here. The
        // quotient 2√3·V/(3h) equals a² when V = √3/2·a²·h; V = 10.392 and h = 3 give 4, matching
        // a side of 2.
        if(dest == PyramidQuantity.SideLength)
        {
            getCalculations(i).addItem(new MathLine(model.sideVolumeEquation()));
            getCalculations(i).addItem(new MathLine(model.sideLengthEquation()));
            calculateInputs(i, new int[]{PyramidQuantity.Volume.ordinal(), src.ordinal()});
            getCalculations(i).addItem(new MathLine(model.sideLengthEquationWith(volume, m)));

            e = new CompositeExpression(CompositeExpression.product(volume, new FractionExpression(2L), 
                                                                    MathUtils.createSquareRoot(3L, 1L)), 
                                        CompositeExpression.Operator.Division, 
                                        new Fraction(1L, 2L));
            e.addOperand(CompositeExpression.multiply(height, new FractionExpression(3L)));
            e.normalize();
        }
        else if(src == PyramidQuantity.SideLength && dest == PyramidQuantity.Height)
        {
            // Height from side length is 2√3·V/(3a²); a side of 2 with volume 10.392 gives 3.
            getCalculations(i).addItem(new MathLine(model.sideVolumeEquation()));
            getCalculations(i).addItem(new MathLine(model.heightEquation()));
            calculateInputs(i, new int[]{PyramidQuantity.Volume.ordinal(), src.ordinal()});
            getCalculations(i).addItem(new MathLine(model.heightEquationWith(volume, m)));

            e = new CompositeExpression(CompositeExpression.product(volume, new FractionExpression(2L), 
                                                                    MathUtils.createSquareRoot(3L, 1L)), 
                                        CompositeExpression.Operator.Division);
            e.addOperand(CompositeExpression.multiply(CompositeExpression.power(sideLength, new Fraction(2L)), 
                                                      new FractionExpression(3L)));
            e.normalize();
        }
        else
        {
            // The remaining calls are height from base area and base area from height, both 3V
            // divided by the other. A volume of 12 with base 9 gives height 4, and with height 4
            // gives base 9. The displayed equation form is chosen from i.
            getCalculations(i).addItem(new MathLine(model.baseVolumeEquation()));
            getCalculations(i).addItem(new MathLine(model.baseOrHeightEquation(i)));
            calculateInputs(i, new int[]{PyramidQuantity.Volume.ordinal(), src.ordinal()});
            getCalculations(i).addItem(new MathLine(model.baseOrHeightEquationWith(i, volume, m)));
            e = new CompositeExpression(CompositeExpression.multiply(volume, new FractionExpression(3L)), 
                                        CompositeExpression.Operator.Division);
            e.addOperand(m.clone());
            e.normalize();
        }
        
        setCell(i, e);
        getCalculations(i).addItem(new MathLine(model.formatTerm(i, e)));
        endCalculation(i);
    }
    
    /**
     * Volume is a²·√3·h/2 from side and height, or B·h/3 from base area and height. Side 2 with
     * height 3 gives about 10.392, and base 9 with height 4 gives 12. Any src other than
     * SideLength is taken as base area, and the result is assigned to the volume field directly.
     */
    public void deriveVolume(PyramidQuantity src)
    {
        PyramidQuantity dest;
        int i;

        dest = PyramidQuantity.Volume;
        i = dest.ordinal();
        
        MathNode m;
        
        if(src == PyramidQuantity.SideLength)
        {
            m = sideLength;
        }
        else
        {
            m = baseArea;
        }
        
        if(m == null || height == null)
        {
            return;
        }
        
        beginCalculation(i);
        
        if(src == PyramidQuantity.SideLength)
        {
            getCalculations(i).addItem(new MathLine(model.sideVolumeEquation()));
            calculateInputs(i, new int[]{PyramidQuantity.Height.ordinal(), src.ordinal()});
            getCalculations(i).addItem(new MathLine(model.sideVolumeEquationWith(m, height)));

            volume = CompositeExpression.product(CompositeExpression.power(m, new Fraction(2L)), 
                                                 MathUtils.createSquareRoot(3L, 1L), 
                                                 CompositeExpression.multiply(height, 
                                                                              new FractionExpression(1L, 2L)));
        }
        else
        {
            getCalculations(i).addItem(new MathLine(model.baseVolumeEquation()));
            calculateInputs(i, new int[]{PyramidQuantity.Height.ordinal(), src.ordinal()});
            getCalculations(i).addItem(new MathLine(model.baseVolumeEquationWith(m, height)));

            volume = CompositeExpression.product(m, height, new FractionExpression(1L, 3L));
        }
        
        getCalculations(i).addItem(new MathLine(model.formatTerm(i, volume)));
        endCalculation(i);
    }
    
    /**
     * Reads a cell by ordinal through its getter; total area has no field of its own here and is
     * read through getPivot. Quantities without a case return null.
     */
    @Override
    public MathNode getCellValue(int cell)
    {
        PyramidQuantity sym = PyramidQuantity.values()[cell];
        
        switch(sym)
        {
            case SideLength:
                return getSideLength();
            case Height:
                return getHeight();
            case Area:
                return getPivot();
            case Volume:
                return getVolume();
            case FaceArea:
                return getFaceArea();
            case BaseArea:
                return getBaseArea();
            case BaseDiagonal:
                return getBaseDiagonal();
            case BaseSpan:
                return getBaseSpan();
            case AreaCrossSection:
                return getAreaCrossSection();
            case LateralHeight:
                return getLateralHeight();
            case AngleApex:
                return getAngleApex();
            case AngleCrossSection:
                return getAngleCrossSection();
            case LateralEdge:
                return getLateralEdge();
            case AngleLateralEdgeAndBase:
                return getAngleLateralEdgeAndBase();
            case AngleBaseAndLateralEdges:
                return getAngleBaseAndLateralEdges();
            case AngleLateralEdges:
                return getAngleLateralEdges();
            case AngleOppositeLateralEdges:
                return getAngleOppositeLateralEdges();
            case AreaCrossSectionByEdges:
                return getAreaCrossSectionByEdges();
            default:
                return null;
        }
    }
    
    /**
     * Writes a cell by ordinal without updateValue or the editable flag. Derive helpers and
     * resetSheets use it to store or clear values.
     */
    @Override
    public void setCell(int cell, MathNode v)
    {
        PyramidQuantity sym = PyramidQuantity.values()[cell];
        
        switch(sym)
        {
            case SideLength:
                sideLength = v;
                break;
            case Height:
                height = v;
                break;
            // Total area is written to the inherited outputValue rather than a field of this
            // class.
            case Area:
                outputValue = v;
                break;
            case Volume:
                volume = v;
                break;
            case FaceArea:
                faceArea = v;
                break;
            case BaseArea:
                baseArea = v;
                break;
            case BaseDiagonal:
                baseDiagonal = v;
                break;
            case BaseSpan:
                baseSpan = v;
                break;
            case AreaCrossSection:
                areaCrossSection = v;
                break;
            case LateralHeight:
                lateralHeight = v;
                break;
            case AngleApex:
                angleApex = v;
                break;
            case AngleCrossSection:
                angleCrossSection = v;
                break;
            case LateralEdge:
                lateralEdge = v;
                break;
            case AngleLateralEdgeAndBase:
                angleLateralEdgeAndBase = v;
                break;
            case AngleBaseAndLateralEdges:
                angleBaseAndLateralEdges = v;
                break;
            case AngleLateralEdges:
                angleLateralEdges = v;
                break;
            case AngleOppositeLateralEdges:
                angleOppositeLateralEdges = v;
                break;
            case AreaCrossSectionByEdges:
                areaCrossSectionByEdges = v;
                break;
            default:
                break;
        }
    }
    
    /**
     * Derives everything reachable from the known quantities, repeating passes until one derives
     * nothing. Each pass offers every quantity to canDerive in a fixed order and marks the ones it
     * derives as outputs. A quantity derived mid-pass becomes usable only in the next pass. With
     * BaseArea and Volume entered, pass one gives SideLength, Height (from Volume and BaseArea,
     * since SideLength is not yet listed), BaseDiagonal and BaseSpan. Pass two gets LateralEdge
     * from BaseDiagonal and Height, and LateralHeight from BaseSpan and Height.
     */
    @Override
    protected void recalculate()
    {
        PyramidQuantity a1;
        boolean update;
        ArrayList l;
        
        onInit();
        
        // Works on copies, so the growing list of known ordinals never changes inputIds or
        // outputIds themselves.
        l = (ArrayList)inputIds.clone();
        l.addAll((ArrayList)outputIds.clone());
        
        // Dropping the triangle tables makes the next reset rebuild them from cellTable; baseTable
        // is kept and only cleared on its next use.
        crossSectionByEdgesTable = null;
        crossSectionTable = null;
        faceTable = null;
        
        do
        {
            update = false;
            
            a1 = PyramidQuantity.SideLength;
            
            if(canDerive(a1, l))
            {
                markOutput(a1.ordinal());
                update = true;
            }
            
            a1 = PyramidQuantity.LateralEdge;
            
            if(canDerive(a1, l))
            {
                markOutput(a1.ordinal());
                update = true;
            }
            
            a1 = PyramidQuantity.LateralHeight;
            
            if(canDerive(a1, l))
            {
                markOutput(a1.ordinal());
                update = true;
            }
            
            a1 = PyramidQuantity.Height;
            
            if(canDerive(a1, l))
            {
                markOutput(a1.ordinal());
                update = true;
            }
            
            a1 = PyramidQuantity.Area;
            
            if(canDerive(a1, l))
            {
                markOutput(a1.ordinal());
                update = true;
            }
            
            a1 = PyramidQuantity.Volume;
            
            if(canDerive(a1, l))
            {
                markOutput(a1.ordinal());
                update = true;
            }
            
            a1 = PyramidQuantity.FaceArea;
            
            if(canDerive(a1, l))
            {
                markOutput(a1.ordinal());
                update = true;
            }
            
            a1 = PyramidQuantity.BaseArea;
            
            if(canDerive(a1, l))
            {
                markOutput(a1.ordinal());
                update = true;
            }
            
            a1 = PyramidQuantity.BaseDiagonal;
            
            if(canDerive(a1, l))
            {
                markOutput(a1.ordinal());
                update = true;
            }
            
            a1 = PyramidQuantity.BaseSpan;
            
            if(canDerive(a1, l))
            {
                markOutput(a1.ordinal());
                update = true;
            }
            
            a1 = PyramidQuantity.AreaCrossSection;
            
            if(canDerive(a1, l))
            {
                markOutput(a1.ordinal());
                update = true;
            }
            
            a1 = PyramidQuantity.AngleApex;
            
            if(canDerive(a1, l))
            {
                markOutput(a1.ordinal());
                update = true;
            }
            
            a1 = PyramidQuantity.AngleCrossSection;
            
            if(canDerive(a1, l))
            {
                markOutput(a1.ordinal());
                update = true;
            }
            
            a1 = PyramidQuantity.AngleLateralEdgeAndBase;
            
            if(canDerive(a1, l))
            {
                markOutput(a1.ordinal());
                update = true;
            }
            
            a1 = PyramidQuantity.AreaCrossSectionByEdges;
            
            if(canDerive(a1, l))
            {
                markOutput(a1.ordinal());
                update = true;
            }
            
            a1 = PyramidQuantity.AngleBaseAndLateralEdges;
            
            if(canDerive(a1, l))
            {
                markOutput(a1.ordinal());
                update = true;
            }
            
            a1 = PyramidQuantity.AngleLateralEdges;
            
            if(canDerive(a1, l))
            {
                markOutput(a1.ordinal());
                update = true;
            }
            
            a1 = PyramidQuantity.AngleOppositeLateralEdges;
            
            if(canDerive(a1, l))
            {
                markOutput(a1.ordinal());
                update = true;
            }
            
            // Adds this pass's outputs so the next pass treats them as known. Repeats from earlier
            // passes are harmless for contains. The loop ends once markOutput has listed every
            // derivable quantity and a pass finds nothing new.
            l.addAll((ArrayList)outputIds.clone());
        }
        while(update);
    }
    
    /**
     * Empties all seventeen quantity fields here, then lets the inherited clear run; the solver
     * tables are left as they are.
     */
    @Override
    public void clear()
    {
        sideLength = null;
        height = null;
        volume = null;
        faceArea = null;
        baseArea = null;
        baseDiagonal = null;
        baseSpan = null;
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
     * Captures outputValue before the inherited setCenter runs, then passes it with outputValue as
     * it stands afterwards to updateValue under the Area ordinal. evaluate routes total-area
     * entries here rather than to a setter.
     */
    @Override
    public void setCenter(MathNode v)
    {
        MathNode m = outputValue;
        super.setCenter(v);
        updateValue(PyramidQuantity.Area.ordinal(), outputValue, m);
    }
    
    /**
     * Refreshes the cell, runs processCell on the value, and stores the value through the
     * quantity's setter only when there are no errors. It returns the diagnostics only when they
     * contain errors; an accepted value returns null.
     */
    @Override
    public Diagnostics evaluate(int cell, MathNode v)
    {
        Diagnostics d;
        PyramidQuantity sym = PyramidQuantity.values()[cell];
        refreshCell(cell);
        d = processCell(cell, v);
        
        // On error the field keeps its previous node and no setter or updateValue call happens.
        if(d.hasErrors())
        {
            return d;
        }
        
        switch(sym)
        {
            case SideLength:
                setSideLength(v);
                break;
            case Height:
                setHeight(v);
                break;
            case Area:
                setCenter(v);
                break;
            case Volume:
                setVolume(v);
                break;
            case FaceArea:
                setFaceArea(v);
                break;
            case BaseArea:
                setBaseArea(v);
                break;
            case BaseDiagonal:
                setBaseDiagonal(v);
                break;
            case BaseSpan:
                setBaseSpan(v);
                break;
            case AreaCrossSection:
                setAreaCrossSection(v);
                break;
            case LateralHeight:
                setLateralHeight(v);
                break;
            case AngleApex:
                setAngleApex(v);
                break;
            case AngleCrossSection:
                setAngleCrossSection(v);
                break;
            case LateralEdge:
                setLateralEdge(v);
                break;
            case AngleLateralEdgeAndBase:
                setAngleLateralEdgeAndBase(v);
                break;
            case AngleBaseAndLateralEdges:
                setAngleBaseAndLateralEdges(v);
                break;
            case AngleLateralEdges:
                setAngleLateralEdges(v);
                break;
            case AngleOppositeLateralEdges:
                setAngleOppositeLateralEdges(v);
                break;
            case AreaCrossSectionByEdges:
                setAreaCrossSectionByEdges(v);
                break;
            default:
                break;
        }
        
        return null;
    }
    
    /**
     * Builds five titled groups of reference formulas: volume in base-area and side forms, total
     * area, base area, face area, and the side and height forms. Each title passes through
     * Messages.translate. The base-area and face-area groups also resolve a formula from the
     * hexagon or face table against that table's cell symbols.
     */
    @Override
    public ArrayList getFlaggedList()
    {
        LineList lineSheet;
        ArrayList l;
        
        l = new ArrayList<>();
        
        // Volume
        lineSheet = new LineList();
        lineSheet.setTitle(Messages.translate("Obj\u0119to\u015b\u0107"));
        lineSheet.append(new MathLine(model.baseVolumeEquation()));
        lineSheet.append(new MathLine(model.sideVolumeEquation()));
        l.add(lineSheet);
        
        // Area
        lineSheet = new LineList();
        lineSheet.setTitle(Messages.translate("Pole powierzchni"));
        lineSheet.append(new MathLine(model.areaEquation()));
        l.add(lineSheet);
        
        // Base area
        lineSheet = new LineList();
        lineSheet.setTitle(Messages.translate("Pole podstawy"));
        // resetBaseTable guarantees the table exists before getFormulas is called. It also clears
        // values from earlier runs, which the derive helpers clear again before each use.
        resetBaseTable();
        lineSheet.append(new MathLine(resolveDependencies(baseTable.getFormulas().areaFormula(), 
                                                          baseTable.getCellTable())));
        lineSheet.append(new MathLine(model.baseAreaEquation()));
        l.add(lineSheet);
        
        // Side area
        lineSheet = new LineList();
        lineSheet.setTitle(Messages.translate("Pole \u015bciany bocznej"));
        // The face solver is cast to TriangleProblem, so another solver type would throw
        // ClassCastException. The area formula is written in terms of the face base SideA.
        resetFaceTable();
        lineSheet.append(new MathLine(resolveDependencies(((TriangleProblem) faceTable.getSolver()).areaFromSide(TriangleProperty.SideA.ordinal()), 
                                                          faceTable.getCellTable())));
        lineSheet.append(new MathLine(model.faceAreaEquation()));
        l.add(lineSheet);
        
        // Related
        lineSheet = new LineList();
        lineSheet.setTitle(Messages.translate("Wzory uzupe\u0142niaj\u0105ce"));
        lineSheet.append(new MathLine(model.sideLengthEquation()));
        lineSheet.append(new MathLine(model.heightEquation()));
        l.add(lineSheet);
        
        return l;
    }
    
    /**
     * Static, so the translated title is available without an instance; getTitle returns the same
     * text.
     */
    public static String hexagonalPyramidTitle()
    {
        return Messages.translate("Ostros\u0142up prawid\u0142owy sze\u015bciok\u0105tny");
    }
    
    @Override
    public String getTitle()
    {
        return hexagonalPyramidTitle();
    }
}
