package geometry2;

import geometry.Equation;
import geometry.LineGeometrySolver;
import geometry.TermTriple;
import math.MathNode;
import i18n.Messages;

import java.util.ArrayList;
import solver.IntersectionSolver;
import android.util.Pair;
import app.formula.ArgumentSlot;
import app.formula.ArgumentTable;
import app.formula.ArithmeticFormatter;
import app.formula.Diagnostic;
import app.formula.FormatState;
import app.formula.Diagnostics;
import math.Range;
import app.formula.FontStyle;
import app.formula.PropertyFlag;
import app.formula.Relation;
import app.formula.TokenType;
import app.formula.ValueType;
import app.math.units.TheoremKind;
import app.math.units.TheoremText;
import geometry.ColorPalette;
import geometry.EquationSolver3;
import geometry.EquationSolver;
import geometry.GeneralLineForm;
import geometry.LinearForm;
import geometry.TermType;
import geometry.VectorExercise;
import geometry.VectorFormulaFactory;
import geometry.VectorQuantity;
import java.util.LinkedHashMap;
import math.CompositeExpression;
import math.ExprTags;
import math.ExprUtils;
import math.Fraction;
import math.FractionExpression;
import math.IntegerValue;
import math.LineList;
import math.LineType;
import math.MathLine;
import math.MathUtils;
import math.SolutionSet;
import math.Symbol;
import math.TextFormatter;
import math.TextValue;
import math.TrigFunction;
import static geometry2.ElementType.*;
import static math.ExprTags.subEnd;
import static math.ExprTags.subStart;

public class GeometryConstruction extends LineGeometrySolver
{

    private final ConstructionType mode;
    private final GeometryFormulas figureFactory;
    private TermTriple figureFinder;

    private Equation lineAB;
    private Equation lineAB2;
    private Equation bisector;
    private Equation equationX;
    private Equation perpendicularLineAB;
    private Equation parallelLineAB;
    private Equation lineABReflected;
    private Equation lineAC;
    private Equation angleLineA;
    private Equation lineAngleBisector2;
    private Equation lineAngleBisector;

    private MathNode pointCX;
    private MathNode pointCY;
    private MathNode vectorUX;
    private MathNode vectorUY;
    private MathNode lengthAB;
    private MathNode distanceFromPointZToLineAB;
    private MathNode distanceBetweenLines;
    private MathNode angleBetweenLines;
    private MathNode cachedPointAX;
    private MathNode cachedPointAY;
    private MathNode angle;
    private MathNode bisectorTerm;
    private MathNode perpendicularTerm;
    private MathNode parallelTerm;
    private MathNode reflectedTerm;
    private MathNode lineACTerm;
    private MathNode angleBisectorTerm;
    private MathNode pointAX;
    private MathNode pointAY;
    private MathNode pointBX;
    private MathNode pointBY;
    private MathNode midpointX;
    private MathNode midpointY;
    private MathNode pointZX;
    private MathNode pointZY;

    private ElementType selectedElement;

    public GeometryConstruction(ConstructionType figure)
    {
        this(figure, GeometryFormulas.createDescriptors());
    }

    public static String describeProblemKind(ConstructionType figure)
    {
        switch(figure)
        {
            case Segment:
                return Messages.translate("Odcinek");
            case TwoPoints:
                return Messages.translate("Dwa punkty");
            case DistanceFromPointToLine:
                return Messages.translate("Odległość punktu od prostej");
            case TwoLines:
                return Messages.translate("Dwie proste");
            default:
                return null;
        }
    }

    // Returns the line equation stored for the element with the given ordinal, or null.
    private Equation findFigureByIndex(int index)
    {
        // The index is an ElementType ordinal, so it must lie within 0 and values().length-1; a
        // larger value throws ArrayIndexOutOfBoundsException instead of returning null.
        ElementType type=ElementType.values()[index];
        switch(type)
        {
            case BisectorAB:
                return this.bisector;
            case PerpendicularLineAB:
                return this.perpendicularLineAB;
            case ParallelLineAB:
                return this.parallelLineAB;
            case LineAB:
                return this.lineAB;
            case LineABReflected:
                return this.lineABReflected;
            case LineAC:
                return this.lineAC;
            case LineAngleBisector:
                return this.lineAngleBisector;
        }
        // Elements that are not lines (points, coordinates, lengths, angles) fall through to here
        // and give null.
        return null;
    }

    // Adds the steps deducing target from the known elements (given by ordinal); true if a rule applied.
    private boolean tryDeduceFact(ElementType target,ArrayList knowns)
    { ElementType type;
        // A target that is already known, or that isMovablePoint accepts, is never deduced again;
        // returning false here keeps the caller from adding a second derivation for it.
        if(
                knowns.contains(target.ordinal())
                ||isMovablePoint(target)
        )
            return false;
        switch(target)
        {
            case MidpointX:
                if(
                        knowns.contains((type=ElementType.LineAB).ordinal())
                                &&knowns.contains(ElementType.MidpointY.ordinal())
                                &&lineRelations.isXCoordinateValid(findFigureByIndex(type.ordinal()))
                )
                {
                    solveLineThroughPoint(target,type);
                    return true;
                }
                if(
                        knowns.contains((type=ElementType.BisectorAB).ordinal())
                                &&knowns.contains(ElementType.MidpointY.ordinal())
                                &&lineRelations.isXCoordinateValid(findFigureByIndex(type.ordinal()))
                )
                {
                    solveLineThroughPoint(target,type);
                    return true;
                }
                // The coordinate rule applies only while at least one of the two y coordinates is
                // unknown. When both points are fully known, a rule for the whole Midpoint element
                // handles it, so one midpoint is never derived twice.
                if(
                        knowns.contains(ElementType.PointBX.ordinal())
                                &&knowns.contains(ElementType.PointAX.ordinal())
                                &&(
                                !knowns.contains(ElementType.PointBY.ordinal())
                                        ||!knowns.contains(ElementType.PointAY.ordinal())
                        )
                )
                {
                    solveMidpoint(target);
                    return true;
                }
                break;
            case MidpointY:
                if(
                        knowns.contains((type=ElementType.LineAB).ordinal())
                                &&knowns.contains(ElementType.MidpointX.ordinal())
                                &&lineRelations.isYCoordinateValid(findFigureByIndex(type.ordinal()))
                )
                {
                    solveLineThroughPoint(target,type);
                    return true;
                }
                if(
                        knowns.contains((type=ElementType.BisectorAB).ordinal())
                                &&knowns.contains(ElementType.MidpointX.ordinal())
                                &&lineRelations.isYCoordinateValid(findFigureByIndex(type.ordinal()))
                )
                {
                    solveLineThroughPoint(target,type);
                    return true;
                }
                // This mirrors the MidpointX case with the axes swapped. It fires only while at
                // least one x coordinate of A or B is unknown.
                if(
                        knowns.contains(ElementType.PointBY.ordinal())
                                &&knowns.contains(ElementType.PointAY.ordinal())
                                &&(
                                !knowns.contains(ElementType.PointBX.ordinal())
                                        ||!knowns.contains(ElementType.PointAX.ordinal())
                        )
                )
                {
                    solveMidpoint(target);
                    return true;
                }
                break;
            case PointAX:
                if(
                        knowns.contains((type=ElementType.LineAB).ordinal())
                                &&knowns.contains(ElementType.PointAY.ordinal())
                                &&lineRelations.isXCoordinateValid(findFigureByIndex(type.ordinal()))
                )
                {
                    solveLineThroughPoint(target,type);
                    return true;
                }
                if(
                        knowns.contains((type=ElementType.LineAC).ordinal())
                                &&knowns.contains(ElementType.PointAY.ordinal())
                                &&lineRelations.isXCoordinateValid(findFigureByIndex(type.ordinal()))
                )
                {
                    solveLineThroughPoint(target,type);
                    return true;
                }
                // All three other coordinates and the length must be known, because the distance
                // formula fixes PointAX only after the other three are in place. For example, with
                // |AB| = 5, A.y = 0 and B = (3, 4), the result is (x - 3)^2 + 16 = 25, so x = 0 or
                // x = 6.
                if(
                        knowns.contains(ElementType.LengthAB.ordinal())
                                &&knowns.contains(ElementType.PointAY.ordinal())
                                &&knowns.contains(ElementType.PointBX.ordinal())
                                &&knowns.contains(ElementType.PointBY.ordinal())
                )
                {
                    solveLengthDistance(target);
                    return true;
                }
                // This solves the midpoint formula for one endpoint. For example, M.x = 2 and B.x
                // = 5 give A.x = 2*2 - 5 = -1. It is skipped once both y coordinates are also
                // known, because the whole-point rules cover that case.
                if(
                        knowns.contains(ElementType.MidpointX.ordinal())
                                &&knowns.contains(ElementType.PointBX.ordinal())
                                &&(
                                !knowns.contains(ElementType.MidpointY.ordinal())
                                        ||!knowns.contains(ElementType.PointBY.ordinal())
                        )
                )
                {
                    solveMidpointCoordinate(target);
                    return true;
                }
                // The vector component is the difference of the two x coordinates. For example,
                // u.x = 3 and B.x = 5 give A.x = 2. The last argument pair sets the order of
                // subtraction, start point A and end point B.
                if(
                        knowns.contains((type=ElementType.VectorUX).ordinal())
                                &&knowns.contains(ElementType.PointBX.ordinal())
                                &&(
                                !knowns.contains(ElementType.VectorUY.ordinal())
                                        ||!knowns.contains(ElementType.PointBY.ordinal())
                        )
                )
                {
                    // The same argument order (PointAX, then PointBX) is used when solving for A
                    // or for B, so the sign of the vector stays consistent.
                    addOrderedSegmentCondition(target,type,ElementType.PointAX,ElementType.PointBX);
                    return true;
                }
                break;
            case PointAY:
                if(
                        knowns.contains((type=ElementType.LineAB).ordinal())
                                &&knowns.contains(ElementType.PointAX.ordinal())
                                &&lineRelations.isYCoordinateValid(findFigureByIndex(type.ordinal()))
                )
                {
                    solveLineThroughPoint(target,type);
                    return true;
                }
                if(
                        knowns.contains((type=ElementType.LineAC).ordinal())
                                &&knowns.contains(ElementType.PointAX.ordinal())
                                &&lineRelations.isXCoordinateValid(findFigureByIndex(type.ordinal()))
                )
                {
                    solveLineThroughPoint(target,type);
                    return true;
                }
                if(
                        knowns.contains(ElementType.LengthAB.ordinal())
                                &&knowns.contains(ElementType.PointAX.ordinal())
                                &&knowns.contains(ElementType.PointBX.ordinal())
                                &&knowns.contains(ElementType.PointBY.ordinal())
                )
                {
                    solveLengthDistance(target);
                    return true;
                }
                if(
                        knowns.contains(ElementType.MidpointY.ordinal())
                                &&knowns.contains(ElementType.PointBY.ordinal())
                                &&(
                                !knowns.contains(ElementType.MidpointX.ordinal())
                                        ||!knowns.contains(ElementType.PointBX.ordinal())
                        )
                )
                {
                    solveMidpointCoordinate(target);
                    return true;
                }
                if(
                        knowns.contains((type=ElementType.VectorUY).ordinal())
                                &&knowns.contains(ElementType.PointBY.ordinal())
                                &&(
                                !knowns.contains(ElementType.VectorUX.ordinal())
                                        ||!knowns.contains(ElementType.PointBX.ordinal())
                        )
                )
                {
                    addOrderedSegmentCondition(target,type,ElementType.PointAY,ElementType.PointBY);
                    return true;
                }
                break;
            case PointBX:
                if(
                        knowns.contains((type=ElementType.LineAB).ordinal())
                                &&knowns.contains(ElementType.PointBY.ordinal())
                                &&lineRelations.isXCoordinateValid(findFigureByIndex(type.ordinal()))
                )
                {
                    solveLineThroughPoint(target,type);
                    return true;
                }
                if(
                        knowns.contains(ElementType.LengthAB.ordinal())
                                &&knowns.contains(ElementType.PointBY.ordinal())
                                &&knowns.contains(ElementType.PointAX.ordinal())
                                &&knowns.contains(ElementType.PointAY.ordinal())
                )
                {
                    solveLengthDistance(target);
                    return true;
                }
                if(
                        knowns.contains(ElementType.MidpointX.ordinal())
                                &&knowns.contains(ElementType.PointAX.ordinal())
                                &&(
                                !knowns.contains(ElementType.MidpointY.ordinal())
                                        ||!knowns.contains(ElementType.PointAY.ordinal())
                        )
                )
                {
                    solveMidpointCoordinate(target);
                    return true;
                }
                if(
                        knowns.contains((type=ElementType.VectorUX).ordinal())
                                &&knowns.contains(ElementType.PointAX.ordinal())
                                &&(
                                !knowns.contains(ElementType.VectorUY.ordinal())
                                        ||!knowns.contains(ElementType.PointAY.ordinal())
                        )
                )
                {
                    addOrderedSegmentCondition(target,type,ElementType.PointAX,ElementType.PointBX);
                    return true;
                }
                break;
            case PointBY:
                if(
                        knowns.contains((type=ElementType.LineAB).ordinal())
                                &&knowns.contains(ElementType.PointBX.ordinal())
                                &&lineRelations.isYCoordinateValid(findFigureByIndex(type.ordinal()))
                )
                {
                    solveLineThroughPoint(target,type);
                    return true;
                }
                if(
                        knowns.contains(ElementType.LengthAB.ordinal())
                                &&knowns.contains(ElementType.PointBX.ordinal())
                                &&knowns.contains(ElementType.PointAX.ordinal())
                                &&knowns.contains(ElementType.PointAY.ordinal())
                )
                {
                    solveLengthDistance(target);
                    return true;
                }
                if(
                        knowns.contains(ElementType.MidpointY.ordinal())
                                &&knowns.contains(ElementType.PointAY.ordinal())
                                &&(
                                !knowns.contains(ElementType.MidpointX.ordinal())
                                        ||!knowns.contains(ElementType.PointAX.ordinal())
                        )
                )
                {
                    solveMidpointCoordinate(target);
                    return true;
                }
                if(
                        knowns.contains((type=ElementType.VectorUY).ordinal())
                                &&knowns.contains(ElementType.PointAY.ordinal())
                                &&(
                                !knowns.contains(ElementType.VectorUX.ordinal())
                                        ||!knowns.contains(ElementType.PointAX.ordinal())
                        )
                )
                {
                    addOrderedSegmentCondition(target,type,ElementType.PointAY,ElementType.PointBY);
                    return true;
                }
                break;
            case PointZX:
                if(
                        knowns.contains((type=ElementType.ParallelLineAB).ordinal())
                                &&knowns.contains(ElementType.PointZY.ordinal())
                                &&lineRelations.isXCoordinateValid(findFigureByIndex(type.ordinal()))
                )
                {
                    solveLineThroughPoint(target,type);
                    return true;
                }
                if(
                        knowns.contains((type=ElementType.PerpendicularLineAB).ordinal())
                                &&knowns.contains(ElementType.PointZY.ordinal())
                                &&lineRelations.isXCoordinateValid(findFigureByIndex(type.ordinal()))
                )
                {
                    solveLineThroughPoint(target,type);
                    return true;
                }
                // The unknown coordinate of Z is found from |ax + by + c| / sqrt(a^2 + b^2) = d.
                // Because of the absolute value there can be two solutions.
                if(
                        knowns.contains(ElementType.DistanceFromPointZToLineAB.ordinal())
                                &&knowns.contains((type=ElementType.LineAB).ordinal())
                                &&knowns.contains(ElementType.PointZY.ordinal())
                )
                {
                    solveAbsoluteValueDistance(target,type);
                    return true;
                }
                break;
            case PointZY:
                if(
                        knowns.contains((type=ElementType.ParallelLineAB).ordinal())
                                &&knowns.contains(ElementType.PointZX.ordinal())
                                &&lineRelations.isYCoordinateValid(findFigureByIndex(type.ordinal()))
                )
                {
                    solveLineThroughPoint(target,type);
                    return true;
                }
                if(
                        knowns.contains((type=ElementType.PerpendicularLineAB).ordinal())
                                &&knowns.contains(ElementType.PointZX.ordinal())
                                &&lineRelations.isYCoordinateValid(findFigureByIndex(type.ordinal()))
                )
                {
                    solveLineThroughPoint(target,type);
                    return true;
                }
                if(
                        knowns.contains(ElementType.DistanceFromPointZToLineAB.ordinal())
                                &&knowns.contains((type=ElementType.LineAB).ordinal())
                                &&knowns.contains(ElementType.PointZX.ordinal())
                )
                {
                    solveAbsoluteValueDistance(target,type);
                    return true;
                }
                break;
            case LengthAB:
                if(
                        knowns.contains(ElementType.PointAX.ordinal())
                                &&knowns.contains(ElementType.PointAY.ordinal())
                                &&knowns.contains(ElementType.PointBX.ordinal())
                                &&knowns.contains(ElementType.PointBY.ordinal())
                )
                {
                    // The element ordinals passed here are PointA and PointB as whole points. The
                    // four coordinate checks above stand in for knowing both points.
                    addMidpointSteps(target.ordinal(),ElementType.PointA.ordinal(),ElementType.PointB.ordinal());
                    return true;
                }
                break;
            case DistanceFromPointZToLineAB:
                if(
                        knowns.contains(ElementType.PointZX.ordinal())
                                &&knowns.contains(ElementType.PointZY.ordinal())
                )
                {
                    // Without LineAB the distance cannot be formed, so the case ends even though Z
                    // is fully known.
                    if(knowns.contains((type=ElementType.LineAB).ordinal()))
                    {
                        addPointLineDistanceSteps(target.ordinal(),ElementType.PointZ.ordinal(),type.ordinal());
                        return true;
                    }
                    break;
                }
                break;
            // This rule needs two known lines, LineAB and LineAC; the called method works out
            // their distance.
            case DistanceBetweenLines:
            {
                if(
                        knowns.contains((type=ElementType.LineAC).ordinal())
                                &&knowns.contains(ElementType.LineAB.ordinal())
                )
                {
                    solveLinesDistance(target,ElementType.LineAB,type);
                    return true;
                }
                break;
            }
            case DescriptiveCondition:
            {
                if(
                        knowns.contains((type=ElementType.LineAB).ordinal())
                                &&knowns.contains(ElementType.LineAC.ordinal())
                )
                {
                    // LineAB and LineAC are checked against each other first. The collinearity
                    // rule and the point-on-line rule are tried only when the two lines are not
                    // both known.
                    validateLines(target,type,ElementType.LineAC);
                    return true;
                }
                if(
                        knowns.contains(ElementType.PointAX.ordinal())
                                &&knowns.contains(ElementType.PointAY.ordinal())
                                &&knowns.contains(ElementType.PointBX.ordinal())
                                &&knowns.contains(ElementType.PointBY.ordinal())
                                &&knowns.contains(ElementType.PointCX.ordinal())
                                &&knowns.contains(ElementType.PointCY.ordinal())
                )
                {
                    // This needs all six coordinates of A, B and C.
                    addCollinearityCheck(target,ElementType.PointA,ElementType.PointB,ElementType.PointC);
                    return true;
                }
                if(
                        knowns.contains(ElementType.PointZX.ordinal())
                                &&knowns.contains(ElementType.PointZY.ordinal())
                                &&knowns.contains((type=ElementType.LineAB).ordinal())
                )
                {
                    // Z must be fully known, coordinate by coordinate, for this check.
                    addPointOnLineCheck(target,ElementType.PointZ,type);
                    return true;
                }
                break;
            }
            case AngleBetweenLines:
                if(
                        knowns.contains((type=ElementType.LineAB).ordinal())
                                &&knowns.contains(ElementType.LineAC.ordinal())
                )
                {
                    // If both lines are known, the angle comes from the lines. Only otherwise is
                    // it built from the three points through the cosine.
                    writeAngleBetweenLines(target,type,ElementType.LineAC);
                    return true;
                }
                if(
                        knowns.contains(ElementType.PointAX.ordinal())
                                &&knowns.contains(ElementType.PointAY.ordinal())
                                &&knowns.contains(ElementType.PointBX.ordinal())
                                &&knowns.contains(ElementType.PointBY.ordinal())
                                &&knowns.contains(ElementType.PointCX.ordinal())
                                &&knowns.contains(ElementType.PointCY.ordinal())
                )
                {
                    buildCosineAngle(target,ElementType.PointA,ElementType.PointB,ElementType.PointC);
                    return true;
                }
                break;
            case BisectorAB:
                if(
                        knowns.contains((type=ElementType.LineAB).ordinal())
                                &&(
                                knowns.contains(ElementType.Midpoint.ordinal())
                                      ||knowns.contains(ElementType.MidpointX.ordinal())
                                      &&knowns.contains(ElementType.MidpointY.ordinal())
                        )
                )
                {
                    // The bisector is the line perpendicular to AB through the midpoint, so the
                    // midpoint is passed even when only its coordinates are known.
                    addPerpendicularLineSteps(target.ordinal(),type.ordinal(),ElementType.Midpoint.ordinal());
                    return true;
                }
                if(
                        knowns.contains((type=ElementType.LineAB).ordinal())
                                &&(
                                knowns.contains(ElementType.Midpoint.ordinal())
                                        ||knowns.contains(ElementType.MidpointX.ordinal())
                                        &&knowns.contains(ElementType.MidpointY.ordinal())
                        )
                )
                {
                    addPerpendicularLineSteps(target.ordinal(),type.ordinal(),ElementType.Midpoint.ordinal());
                    return true;
                }
                if(
                        knowns.contains(ElementType.PointAX.ordinal())
                                &&knowns.contains(ElementType.PointAY.ordinal())
                                &&knowns.contains(ElementType.PointBX.ordinal())
                                &&knowns.contains(ElementType.PointBY.ordinal())
                )
                {
                    // With only the two endpoints known, the midpoint ordinal is passed as well,
                    // so the called method can place the bisector through it.
                    addPerpendicularBisectorSteps(target.ordinal(),ElementType.PointA.ordinal(),ElementType.PointB.ordinal(),ElementType.Midpoint.ordinal());
                    return true;
                }
                break;
            case PerpendicularLineAB:
                if(
                        knowns.contains((type=ElementType.LineAB).ordinal())
                                &&(
                                knowns.contains(ElementType.PointZ.ordinal())
                                        ||knowns.contains(ElementType.PointZX.ordinal())
                                        &&knowns.contains(ElementType.PointZY.ordinal())
                        ))
                {
                    addPerpendicularLineSteps(target.ordinal(),type.ordinal(),ElementType.PointZ.ordinal());
                    return true;
                }
                if(
                        knowns.contains((type=ElementType.ParallelLineAB).ordinal())
                                &&(
                                knowns.contains(ElementType.PointZ.ordinal())
                                        ||knowns.contains(ElementType.PointZX.ordinal())
                                        &&knowns.contains(ElementType.PointZY.ordinal())
                        )
                )
                {
                    addPerpendicularLineSteps(target.ordinal(),type.ordinal(),ElementType.PointZ.ordinal());
                    return true;
                }
                if(
                        knowns.contains((type=ElementType.BisectorAB).ordinal())
                                &&(
                                knowns.contains(ElementType.PointZ.ordinal())
                                        ||knowns.contains(ElementType.PointZX.ordinal())
                                        &&knowns.contains(ElementType.PointZY.ordinal())
                        )
                )
                {
                    // The perpendicular to AB through Z is parallel to the bisector of AB, because
                    // both are perpendicular to AB.
                    constructParallelLine(target,type,ElementType.PointZ);
                    return true;
                }
                break;
            case ParallelLineAB:
                if(
                        knowns.contains((type=ElementType.LineAB).ordinal())
                                &&(
                                knowns.contains(ElementType.PointZ.ordinal())
                                        ||knowns.contains(ElementType.PointZX.ordinal())
                                        &&knowns.contains(ElementType.PointZY.ordinal())
                        )
                )
                {
                    constructParallelLine(target,type,ElementType.PointZ);
                    return true;
                }
                if(
                        knowns.contains((type=ElementType.PerpendicularLineAB).ordinal())
                                &&(
                                knowns.contains(ElementType.PointZ.ordinal())
                                        ||knowns.contains(ElementType.PointZX.ordinal())
                                        &&knowns.contains(ElementType.PointZY.ordinal())
                        )
                )
                {
                    // A line perpendicular to a perpendicular of AB is parallel to AB, so this
                    // perpendicular construction yields the parallel line.
                    addPerpendicularLineSteps(target.ordinal(),type.ordinal(),ElementType.PointZ.ordinal());
                    return true;
                }
                if(
                        knowns.contains((type=ElementType.BisectorAB).ordinal())
                                &&(
                                knowns.contains(ElementType.PointZ.ordinal())
                                        ||knowns.contains(ElementType.PointZX.ordinal())
                                        &&knowns.contains(ElementType.PointZY.ordinal())
                        )
                )
                {
                    addPerpendicularLineSteps(target.ordinal(),type.ordinal(),ElementType.PointZ.ordinal());
                    return true;
                }
                break;
            case LineAB:
                // Rules are tried in this order: two known points first, then a point and a
                // perpendicular or parallel line, then the axis-parallel cases, and last the rules
                // that use an angle or a distance.
                if(
                        knowns.contains(ElementType.PointAX.ordinal())
                                &&knowns.contains(ElementType.PointAY.ordinal())
                                &&knowns.contains(ElementType.PointBX.ordinal())
                                &&knowns.contains(ElementType.PointBY.ordinal())
                )
                {
                    solveIntersectionPoint(target,ElementType.PointA,ElementType.PointB);
                    return true;
                }
                if(
                        knowns.contains(ElementType.PointAX.ordinal())
                                &&knowns.contains(ElementType.PointAY.ordinal())
                                &&knowns.contains(ElementType.MidpointX.ordinal())
                                &&knowns.contains(ElementType.MidpointY.ordinal())
                )
                {
                    solveIntersectionPoint(target,ElementType.PointA,ElementType.Midpoint);
                    return true;
                }
                if(
                        knowns.contains(ElementType.PointBX.ordinal())
                                &&knowns.contains(ElementType.PointBY.ordinal())
                                &&knowns.contains(ElementType.MidpointX.ordinal())
                                &&knowns.contains(ElementType.MidpointY.ordinal())
                )
                {
                    solveIntersectionPoint(target,ElementType.Midpoint,ElementType.PointB);
                    return true;
                }
                if(
                        knowns.contains(ElementType.PointAX.ordinal())
                                &&knowns.contains(ElementType.PointAY.ordinal())
                                &&knowns.contains((type=ElementType.BisectorAB).ordinal())
                )
                {
                    // LineAB is perpendicular to its own bisector, so a known endpoint is enough
                    // to place it.
                    addPerpendicularLineSteps(target.ordinal(),type.ordinal(),ElementType.PointA.ordinal());
                    return true;
                }
                if(
                        knowns.contains(ElementType.PointBX.ordinal())
                                &&knowns.contains(ElementType.PointBY.ordinal())
                                &&knowns.contains((type=ElementType.BisectorAB).ordinal())
                )
                {
                    addPerpendicularLineSteps(target.ordinal(),type.ordinal(),ElementType.PointB.ordinal());
                    return true;
                }
                if(
                        knowns.contains(ElementType.MidpointX.ordinal())
                                &&knowns.contains(ElementType.MidpointY.ordinal())
                                &&knowns.contains((type=ElementType.BisectorAB).ordinal())
                )
                {
                    addPerpendicularLineSteps(target.ordinal(),type.ordinal(),ElementType.Midpoint.ordinal());
                    return true;
                }
                if(
                        knowns.contains(ElementType.PointAX.ordinal())
                                &&knowns.contains(ElementType.PointAY.ordinal())
                                &&knowns.contains((type=ElementType.PerpendicularLineAB).ordinal())
                )
                {
                    addPerpendicularLineSteps(target.ordinal(),type.ordinal(),ElementType.PointA.ordinal());
                    return true;
                }
                if(
                        knowns.contains(ElementType.PointBX.ordinal())
                                &&knowns.contains(ElementType.PointBY.ordinal())
                                &&knowns.contains((type=ElementType.PerpendicularLineAB).ordinal())
                )
                {
                    addPerpendicularLineSteps(target.ordinal(),type.ordinal(),ElementType.PointB.ordinal());
                    return true;
                }
                // The conditional assignment inside the condition sets type to PointA only when
                // PointA itself is checked. The branch passes type, so it still uses PointA when
                // only its coordinates are known.
                if(
                        knowns.contains(ElementType.ParallelLineAB.ordinal())
                                &&(
                                knowns.contains((type=ElementType.PointA).ordinal())
                                        ||knowns.contains(ElementType.PointAX.ordinal())
                                        &&knowns.contains(ElementType.PointAY.ordinal())
                        )
                )
                {
                    constructParallelLine(target,ElementType.ParallelLineAB,type);
                    return true;
                }
                if(
                        knowns.contains(ElementType.ParallelLineAB.ordinal())
                                &&(
                                knowns.contains((type=ElementType.PointB).ordinal())
                                        ||knowns.contains(ElementType.PointBX.ordinal())
                                        &&knowns.contains(ElementType.PointBY.ordinal())
                        )
                )
                {
                    constructParallelLine(target,ElementType.ParallelLineAB,type);
                    return true;
                }
                // When A and B share an x coordinate, LineAB is the vertical line x = const, which
                // the general two-point rule above would also describe. Here it is written
                // directly.
                if(
                        knowns.contains(ElementType.PointAX.ordinal())
                                &&knowns.contains(ElementType.PointBX.ordinal())
                                &&arePointsEqual(ElementType.PointAX,ElementType.PointBX)
                )
                {
                    writeSameCoordinateLine(target,ElementType.PointAX,ElementType.PointBX);
                    return true;
                }
                if(
                        knowns.contains(ElementType.PointAY.ordinal())
                                &&knowns.contains(ElementType.PointBY.ordinal())
                                &&arePointsEqual(ElementType.PointAY,ElementType.PointBY)
                )
                {
                    writeSameCoordinateLine(target,ElementType.PointAY,ElementType.PointBY);
                    return true;
                }
                // A sharing a coordinate with the midpoint implies B shares it too, so the line is
                // parallel to that axis.
                if(
                        knowns.contains(ElementType.PointAX.ordinal())
                                &&knowns.contains(ElementType.MidpointX.ordinal())
                                &&arePointsEqual(ElementType.PointAX,ElementType.MidpointX)
                )
                {
                    writeSameCoordinateLine(target,ElementType.PointAX,ElementType.MidpointX);
                    return true;
                }
                if(
                        knowns.contains(ElementType.PointAY.ordinal())
                                &&knowns.contains(ElementType.MidpointY.ordinal())
                                &&arePointsEqual(ElementType.PointAY,ElementType.MidpointY)
                )
                {
                    writeSameCoordinateLine(target,ElementType.PointAY,ElementType.MidpointY);
                    return true;
                }
                if(
                        knowns.contains(ElementType.PointBX.ordinal())
                                &&knowns.contains(ElementType.MidpointX.ordinal())
                                &&arePointsEqual(ElementType.PointBX,ElementType.MidpointX)
                )
                {
                    writeSameCoordinateLine(target,ElementType.PointBX,ElementType.MidpointX);
                    return true;
                }
                if(
                        knowns.contains(ElementType.PointBY.ordinal())
                                &&knowns.contains(ElementType.MidpointY.ordinal())
                                &&arePointsEqual(ElementType.PointBY,ElementType.MidpointY)
                )
                {
                    writeSameCoordinateLine(target,ElementType.PointBY,ElementType.MidpointY);
                    return true;
                }
                if(
                        knowns.contains((type=ElementType.LineAC).ordinal())
                                &&(
                                knowns.contains(ElementType.PointA.ordinal())
                                     || knowns.contains(ElementType.PointAX.ordinal())
                                &&knowns.contains(ElementType.PointAY.ordinal())
                        )
                                &&knowns.contains(ElementType.AngleBetweenLines.ordinal())
                )
                {
                    // The angle together with a point on LineAB leaves the line fixed only up to
                    // the rotation direction, which the called method has to handle.
                    solveLineAtAngle(target,ElementType.AngleBetweenLines,type,ElementType.PointA);
                    return true;
                }
                if(
                        knowns.contains((type=ElementType.LineAC).ordinal())
                                &&knowns.contains(ElementType.DistanceBetweenLines.ordinal())

                )
                {
                    // A known distance between the lines ties LineAB to LineAC; the called method
                    // works out whether they are parallel or coincident.
                    solveParallelOrCoincident(target,type,ElementType.DistanceBetweenLines);
                    return true;
                }
                break;
            case LineABReflected:
                if(
                        knowns.contains(ElementType.VectorUX.ordinal())
                                &&knowns.contains(ElementType.VectorUY.ordinal())
                                &&knowns.contains((type=ElementType.LineAB).ordinal())
                )
                {
                    // Each branch uses a different transform: a shift by vector u, a point
                    // reflection in the midpoint, or a reflection across the bisector.
                    solveShiftedLine(target,type,ElementType.VectorU);
                    return true;
                }
                if(
                        knowns.contains(ElementType.MidpointX.ordinal())
                                &&knowns.contains(ElementType.MidpointY.ordinal())
                                &&knowns.contains((type=ElementType.LineAB).ordinal())
                )
                {
                    reflectInPoint(target,type,ElementType.Midpoint);
                    return true;
                }
                if(
                        knowns.contains((type=ElementType.BisectorAB).ordinal())
                                &&knowns.contains(ElementType.LineAB.ordinal())
                )
                {
                    reflectInLine(target,ElementType.LineAB,type);
                    return true;
                }
                break;
            case LineAC:
                if(
                        knowns.contains((type=ElementType.LineAB).ordinal())
                                &&(
                                knowns.contains(ElementType.PointA.ordinal())
                                        ||knowns.contains(ElementType.PointAX.ordinal())
                                        &&knowns.contains(ElementType.PointAY.ordinal())
                        )
                                &&knowns.contains(ElementType.AngleBetweenLines.ordinal())
                )
                {
                    solveLineAtAngle(target,ElementType.AngleBetweenLines,type,ElementType.PointA);
                    return true;
                }
                if(
                        knowns.contains((type=ElementType.LineAB).ordinal())
                                &&knowns.contains(ElementType.DistanceBetweenLines.ordinal())
                )
                {
                    solveParallelOrCoincident(target,type,ElementType.DistanceBetweenLines);
                    return true;
                }
                break;
            case LineAngleBisector:
                if(
                        knowns.contains((type=ElementType.LineAB).ordinal())
                                &&knowns.contains(ElementType.LineAC.ordinal())
                )
                {
                    // Two known lines give the bisector of their angle. Otherwise it is built from
                    // the three points, with the angle vertex taken from the argument order A, B,
                    // C.
                    addAngleBisector(target,type,ElementType.LineAC);
                    return true;
                }
                if(
                        knowns.contains(ElementType.PointAX.ordinal())
                                &&knowns.contains(ElementType.PointAY.ordinal())
                                &&knowns.contains(ElementType.PointBX.ordinal())
                                &&knowns.contains(ElementType.PointBY.ordinal())
                                &&knowns.contains(ElementType.PointCX.ordinal())
                                &&knowns.contains(ElementType.PointCY.ordinal())
                )
                {
                    solveAngleBisector(target,ElementType.PointA,ElementType.PointB,ElementType.PointC);
                    return true;
                }
                break;
            case VectorUX:
                // This fires only while one of the y coordinates is still unknown. With both
                // points known, the VectorU rule derives the whole vector instead.
                if(
                        knowns.contains(ElementType.PointBX.ordinal())
                                &&knowns.contains((type=ElementType.PointAX).ordinal())
                                &&(
                                !knowns.contains(ElementType.PointBY.ordinal())
                                        ||!knowns.contains(ElementType.PointAY.ordinal())
                        )
                )
                {
                    // The vector is taken as end minus start, here PointBX minus PointAX. For
                    // example, A.x = 1 and B.x = 4 give u.x = 3.
                    addVectorDifference(target,type,ElementType.PointBX);
                    return true;
                }
                break;
            case VectorUY:
                if(
                        knowns.contains(ElementType.PointBY.ordinal())
                                &&knowns.contains((type=ElementType.PointAY).ordinal())
                                &&(
                                !knowns.contains(ElementType.PointBX.ordinal())
                                        ||!knowns.contains(ElementType.PointAX.ordinal())
                        )
                )
                {
                    addVectorDifference(target,type,ElementType.PointBY);
                    return true;
                }
                break;
            case PointA:
                if(
                    knowns.contains(ElementType.MidpointX.ordinal())
                        &&knowns.contains(ElementType.MidpointY.ordinal())
                        &&knowns.contains(ElementType.PointBX.ordinal())
                        &&knowns.contains(ElementType.PointBY.ordinal())
                )
                {
                    // A = 2M - B. For example, M = (1, 1) and B = (3, 0) give A = (-1, 2).
                    addWeightedSumSteps(target.ordinal(),ElementType.Midpoint.ordinal(),ElementType.PointB.ordinal());
                    return true;
                }
                if(
                    knowns.contains(ElementType.BisectorAB.ordinal())
                    && knowns.contains(ElementType.PointBX.ordinal())
                    && knowns.contains(ElementType.PointBY.ordinal())
                    && bisector.hasBothSides()
                    && lineRelations.isPointOnLine(bisector,pointBX,pointBY)
                )
                {
                    addReflectionSteps(target.ordinal(),ElementType.BisectorAB.ordinal(),ElementType.PointB.ordinal());
                    return true;
                }
                if(
                        knowns.contains(ElementType.LengthAB.ordinal())
                        && knowns.contains(ElementType.LineAB.ordinal())
                                &&knowns.contains(ElementType.PointBX.ordinal())
                        &&knowns.contains(ElementType.PointBY.ordinal())
                )
                {
                    // A lies on LineAB at the known distance from B. This gives up to two
                    // candidate points.
                    addPointOnLineWithLength(target,ElementType.LineAB,ElementType.PointB);
                    return true;
                }
                if(
                        knowns.contains(ElementType.VectorUX.ordinal())
                                &&knowns.contains(ElementType.VectorUY.ordinal())
                                &&knowns.contains(ElementType.PointBX.ordinal())
                                &&knowns.contains(ElementType.PointBY.ordinal())
                )
                {
                    addLineShiftSteps(target.ordinal(),ElementType.PointA.ordinal(),ElementType.PointB.ordinal(),ElementType.VectorU.ordinal());
                    return true;
                }
                if(
                        knowns.contains(ElementType.LengthAB.ordinal())
                                &&knowns.contains(ElementType.LineAB.ordinal())
                                &&knowns.contains(ElementType.MidpointX.ordinal())
                                &&knowns.contains(ElementType.MidpointY.ordinal())
                )
                {
                    // A is built from the midpoint, the line and the half length. It uses PointB
                    // only as the other end of the segment.
                    addMidpointConstruction(target,ElementType.PointB,ElementType.LineAB);
                    return true;
                }
                if(
                        knowns.contains((type=ElementType.LineAB).ordinal())
                                &&knowns.contains(ElementType.LineAC.ordinal())
                )
                {
                    // This is the last PointA rule. Used when A is taken as the intersection point
                    // of LineAB and LineAC.
                    solveLineIntersection(target.ordinal(),type.ordinal(),ElementType.LineAC.ordinal());
                    return true;
                }
                break;
            case PointB:
                // Counted as deducible without adding any step.
                if(
                    knowns.contains(ElementType.LengthAB.ordinal())
                    && knowns.contains(ElementType.LineAB.ordinal())
                        &&knowns.contains(ElementType.MidpointX.ordinal())
                        && knowns.contains(ElementType.MidpointY.ordinal())
                )
                {
                    // Once this rule matches, PointB counts as deducible with no step of its own.
                    return true;
                }
                if(
                    knowns.contains(ElementType.MidpointX.ordinal())
                        &&knowns.contains(ElementType.MidpointY.ordinal())
                        &&knowns.contains(ElementType.PointAX.ordinal())
                        &&knowns.contains(ElementType.PointAY.ordinal())
                )
                {
                    addWeightedSumSteps(target.ordinal(),ElementType.Midpoint.ordinal(),ElementType.PointA.ordinal());
                    return true;
                }
                if(
                    knowns.contains(ElementType.BisectorAB.ordinal())
                    && knowns.contains(ElementType.PointAX.ordinal())
                    && knowns.contains(ElementType.PointAY.ordinal())
                    && bisector.hasBothSides()
                    && lineRelations.isPointOnLine(bisector,pointAX,pointAY)
                )
                {
                    addReflectionSteps(target.ordinal(),ElementType.BisectorAB.ordinal(),ElementType.PointA.ordinal());
                    return true;
                }
                if(
                        knowns.contains(ElementType.LengthAB.ordinal())
                        && knowns.contains(ElementType.LineAB.ordinal())
                                &&knowns.contains(ElementType.PointAX.ordinal())
                                &&knowns.contains(ElementType.PointAY.ordinal())
                )
                {
                    addPointOnLineWithLength(target,ElementType.LineAB,ElementType.PointA);
                    return true;
                }
                if(
                        knowns.contains(ElementType.VectorUX.ordinal())
                                &&knowns.contains(ElementType.VectorUY.ordinal())
                                &&knowns.contains(ElementType.PointAX.ordinal())
                                &&knowns.contains(ElementType.PointAY.ordinal())
                )
                {
                    addLineShiftSteps(target.ordinal(),ElementType.PointA.ordinal(),ElementType.PointB.ordinal(),ElementType.VectorU.ordinal());
                    return true;
                }
                break;
            case PointZ:
                if(
                    knowns.contains((type=ElementType.ParallelLineAB).ordinal())
                        &&knowns.contains(ElementType.PerpendicularLineAB.ordinal())
                )
                {
                    // Z is found as the meeting point of the two lines through it, the parallel
                    // and the perpendicular to AB.
                    solveLineIntersection(target.ordinal(),type.ordinal(),ElementType.PerpendicularLineAB.ordinal());
                    return true;
                }
                break;
            case Midpoint:
                if(
                    knowns.contains(ElementType.PointAX.ordinal())
                        &&knowns.contains(ElementType.PointAY.ordinal())
                        &&knowns.contains(ElementType.PointBX.ordinal())
                        &&knowns.contains(ElementType.PointBY.ordinal())
                )
                {
                    addSegmentMidpointSteps(target.ordinal(),ElementType.PointA.ordinal(),ElementType.PointB.ordinal());
                    return true;
                }
                if(
                        knowns.contains((type=ElementType.LineAB).ordinal())
                                &&knowns.contains(ElementType.BisectorAB.ordinal())
                )
                {
                    // Without both endpoints, the midpoint is taken where the bisector crosses
                    // LineAB.
                    solveLineIntersection(target.ordinal(),type.ordinal(),ElementType.BisectorAB.ordinal());
                    return true;
                }
                break;
            case VectorU:
                if(
                        knowns.contains(ElementType.PointAX.ordinal())
                                &&knowns.contains(ElementType.PointAY.ordinal())
                                &&knowns.contains(ElementType.PointBX.ordinal())
                                &&knowns.contains(ElementType.PointBY.ordinal())
                )
                {
                    // The whole vector is derived only when all four coordinates are known. This
                    // complements the per-component rules, which require a coordinate to be
                    // missing.
                    addVectorDifferenceSteps(target.ordinal(),ElementType.PointA.ordinal(),ElementType.PointB.ordinal());
                    return true;
                }
                break;
            default:
                // An element with no deduction rule here can never be derived by this method.
                return false;
        }
        // A case with rules where no condition matched ends here, leaving the caller's state
        // unchanged.
        return false;
    }
    private MathNode cachedPointBX;
    private MathNode cachedPointBY;
    private MathNode cachedPointCX;
    private MathNode cachedPointCY;
    private MathNode cachedMidpointX;
    private MathNode cachedMidpointY;
    private MathNode cachedPointZX;
    private MathNode cachedPointZY;
    private MathNode descriptiveCondition;
    private Equation auxiliaryLine;
    private Equation bisectorAB2;

    /**
     * Finds the intercept b of a line with a known slope through point (x, y) and stores y =
     * slope*x + b under target. The solver's steps are always shown, but the form and the stored
     * line change only when a solution exists.
     */
    private void addLineWithSlopeSolution(int i, LinearForm form, MathNode x, MathNode y,
                                          ElementType target, ElementType baseLine, ElementType pointSource) {
        TextFormatter tf = new TextFormatter();
        Symbol slopeParam = new Symbol("b", new String[]{"b"});
        TextValue text = tf.format(Messages.get("Wstawiamy do równania współrzędne punktu %s oraz współczynnik kierunkowy i obliczamy %s"),
                cellTable.getTokens(pointSource.ordinal()), new String[]{slopeParam.getName()});
        addExplanation(i, text);
        ArgumentTable slots = new ArgumentTable();
        slots.putTokens(0, slopeParam.toStrings());
        ArithmeticFormatter formatter = new ArithmeticFormatter(slots);
        String[] secondEq = figureFactory.buildPointRelationWithCoefficients(target.ordinal(), baseLine.ordinal(), form.getCoefficient(),
                slopeParam, x, y).getLines();
        EquationSolver engine = EquationSolver.fromSystem(secondEq, formatter);
        engine.setVariables(slots.getSlot(0));
        ArrayList res = engine.buildSolution();
        // Index 1 of the solver's result holds the step list that is shown to the user.
        LineList linesPoint = (LineList) res.get(1);
        getCalculations(i).appendList(linesPoint);
        if (engine.hasSolution()) {
            form.setConstant(engine.getSimplified());
            form.combine();
            form.simplify();
            Equation ky = new Equation(new Symbol("y"), form.getBase(), Relation.Equal);
            storeLine(i, ky);
            getCalculations(i).addItem(new MathLine(figureFactory.equate(ky.getLhs().toStrings(), ky.getRhs().toStrings()), LineType.Result));
        }
    }

    /**
     * Reflects the point through a separate construction of type ReflectPointAboutLine and returns
     * its B coordinates, or null when that construction cannot determine both coordinates of B.
     */
    private Pair reflectPointAcrossLine(int i, Equation line, MathNode origX, MathNode origY,
                                        ElementType line0, ElementType pointSource) {
        GeometryConstruction s2 = createReflectionConstruction();
        ElementType setFocus = ElementType.PointB;
        s2.setFocusElement(setFocus);
        // Recalculation is off while point A is entered so both coordinates are in place before
        // anything is derived from them; it is turned back on before the mirror line is set, so
        // that setting the line triggers solving.
        s2.setAutoRecalc(false);
        s2.computeFunction(ElementType.PointA.ordinal(), origX, origY);
        s2.setAutoRecalc(true);
        // The line's sides are cloned so solving inside the helper construction cannot alter this
        // construction's equation.
        s2.computeComparison(ElementType.BisectorAB.ordinal(), line.getLhs().clone(), line.getRhs().clone(), Relation.Equal);

        if (!s2.hasBothValues(setFocus.ordinal())) {
            return null;
        } else {
            s2.resolvePartDependencies(setFocus.ordinal());
            Pair newPoint = new Pair(s2.getPointBX(), s2.getPointBY());
            TextFormatter tf = new TextFormatter();
            TextValue text = tf.format(Messages.get("Przekształcamy punkt %s względem prostej %s"),
                    cellTable.getTokens(pointSource.ordinal()), cellTable.getTokens(line0.ordinal()));

            // The reflected point's steps are copied in and the first copied line gets the explanation
            LineList linesTarget = getCalculations(i);
            // The size is taken before appending, so index points at the first copied line; this
            // relies on the helper producing at least one line for B.
            int index = linesTarget.size();
            appendListFiltered(i, s2.getCalculations(setFocus.ordinal()), 0, true);
            linesTarget.getItem(index).setSecondValue(text);
            return newPoint;
        }
    }

    /**
     * Builds the displayed steps for a reflection through a center and returns the new coordinates
     * as a pair of expressions.
     */
    private Pair reflectPointAcrossCenter(int target, MathNode cx, MathNode cy, MathNode px, MathNode py,
                                          ElementType center, ElementType pointSource, ElementType focus) {
        LineList existing = getCalculations(target);
        TextFormatter tf = new TextFormatter();
        TextValue coreText = tf.format(Messages.get("Przekształcamy punkt %s względem środka symetrii %s"),
                cellTable.getTokens(pointSource.ordinal()), cellTable.getTokens(center.ordinal()));
        existing.addItem(new MathLine(figureFactory.buildScaledDifferenceEquation(focus.ordinal(), center.ordinal(), pointSource.ordinal()), coreText));

        existing.addItem(new MathLine(figureFactory.buildScaledDifferenceWithLabels(focus.ordinal(), center.ordinal(), pointSource.ordinal(),
                px, py, cx, cy)));

        // Each coordinate is built as 2·p - c, as the formula above shows (2·centre - point), e.g.
        // px = 1 and cx = 0 give 2·1 - 0 = 2.
        Pair bud = new Pair<>(CompositeExpression.subtract(CompositeExpression.product(px, new FractionExpression(2L)), cx),
                CompositeExpression.subtract(CompositeExpression.product(py, new FractionExpression(2L)), cy));

        existing.addItem(new MathLine(figureFactory.buildHalvedSquareEquationWithLabels(focus.ordinal(), (MathNode) bud.first, (MathNode) bud.second)));

        return bud;
    }

    /**
     * Builds a reflection construction that reuses this construction's display tokens for the
     * lines and points it shares, so its steps read with the same names.
     */
    private GeometryConstruction createReflectionConstruction() {
        ArgumentTable slots = GeometryFormulas.createDescriptors();
        slots.putIndexed(ElementType.LineAB.ordinal(), cellTable.getTokens(ElementType.LineAB.ordinal()));
        slots.putIndexed(ElementType.BisectorAB.ordinal(), cellTable.getTokens(ElementType.BisectorAB.ordinal()));

        slots.putIndexed(ElementType.PointA.ordinal(), cellTable.getTokens(ElementType.PointA.ordinal()));
        slots.putIndexed(ElementType.PointAX.ordinal(), cellTable.getTokens(ElementType.PointAX.ordinal()));
        slots.putIndexed(ElementType.PointAY.ordinal(), cellTable.getTokens(ElementType.PointAY.ordinal()));

        slots.putIndexed(ElementType.PointB.ordinal(), cellTable.getTokens(ElementType.PointB.ordinal()));
        slots.putIndexed(ElementType.PointBX.ordinal(), cellTable.getTokens(ElementType.PointBX.ordinal()));
        slots.putIndexed(ElementType.PointBY.ordinal(), cellTable.getTokens(ElementType.PointBY.ordinal()));

        slots.putIndexed(ElementType.Midpoint.ordinal(), cellTable.getTokens(ElementType.Midpoint.ordinal()));
        slots.putIndexed(ElementType.MidpointX.ordinal(), cellTable.getTokens(ElementType.MidpointX.ordinal()));
        slots.putIndexed(ElementType.MidpointY.ordinal(), cellTable.getTokens(ElementType.MidpointY.ordinal()));

        return new GeometryConstruction(ConstructionType.ReflectPointAboutLine, slots);
    }

    /**
     * Builds a vector exercise for the angle between lines, mapping the U and V coordinate slots
     * and the angle slot onto the vector quantities.
     */
    private VectorExercise createAngleTemplate() {
        VectorExercise.VectorMode ctx = VectorExercise.VectorMode.General;
        ArgumentTable slots = VectorFormulaFactory.createTemplates(ctx, false);

        slots.copyToIndex(VectorQuantity.AngleBetweenUAndV.ordinal(), cellTable.getSlot(ElementType.AngleBetweenLines.ordinal()));

        slots.copyToIndex(VectorQuantity.UxCoordinate.ordinal(), cellTable.getSlot(ElementType.VectorUX.ordinal()));
        slots.copyToIndex(VectorQuantity.UyCoordinate.ordinal(), cellTable.getSlot(ElementType.VectorUY.ordinal()));
        slots.copyToIndex(VectorQuantity.VxCoordinate.ordinal(), cellTable.getSlot(ElementType.VectorVX.ordinal()));
        slots.copyToIndex(VectorQuantity.VyCoordinate.ordinal(), cellTable.getSlot(ElementType.VectorVY.ordinal()));

        return new VectorExercise(ctx, slots, false);
    }

    private boolean isLineOrMidpoint(ElementType element) {
        return element == ElementType.Midpoint || element == ElementType.LineAB;
    }

    /**
     * ElementType.values()[index] throws for an index outside the enum, as do the other
     * index-based checks.
     */
    private boolean isVectorXCoordinate(int index) {
        ElementType element = ElementType.values()[index];
        switch (element) {
            case VectorUX:
            case VectorVX:
                return true;
            default:
                return false;
        }
    }

    private boolean isVectorYCoordinate(int index) {
        ElementType element = ElementType.values()[index];
        switch (element) {
            case VectorUY:
            case VectorVY:
                return true;
            default:
                return false;
        }
    }

    /**
     * Builds the line through point parallel to baseLine. Nothing is done unless both point
     * coordinates are known and the base equation has both sides.
     */
    private void constructParallelLine(ElementType parallelLine, ElementType baseLine, ElementType point) {
        Equation baseEq = findFigureByIndex(baseLine.ordinal());
        if (!hasBothValues(point.ordinal()) || baseEq == null || baseEq.getLhs() == null || baseEq.getRhs() == null) {
            return;
        }
        MathNode X = getFirstLineValue(point.ordinal());
        MathNode Y = getSecondLineValue(point.ordinal());
        int el = parallelLine.ordinal();
        beginCalculation(el);
        LineList list = getCalculations(el);
        // The base equation is copied so that rearranging it below leaves the stored base line
        // unchanged.
        Equation sourceLine = new Equation(baseEq.getLhs().clone(), baseEq.getRhs().clone(), baseEq.getOperator());

        // Both sides are joined only to test which variables occur anywhere in the equation.
        MathNode lineEquationMixed = CompositeExpression.addTo(sourceLine.getLhs(), sourceLine.getRhs());
        boolean hasY = ExprUtils.containsVariable(lineEquationMixed, "y");
        boolean hasX = ExprUtils.containsVariable(lineEquationMixed, "x");

        // When y is absent the flag makes the solver isolate the other variable, giving the
        // vertical form x = c.
        EquationSolver Extract = EquationSolver.createPair(sourceLine.getLhs(), sourceLine.getRhs(), !hasY);
        ArrayList res0 = Extract.buildSolution();

        Equation lineEquation = new Equation(new Symbol(Extract.getVariables().getPrimaryName(), Extract.getVariables().getAliases()),
                Extract.getSimplified(), Relation.Equal);

        // If the point already lies on the base line, the parallel line is the base line itself
        // and its equation is stored as a copy.
        if (lineRelations.isPointOnLine(lineEquation, X, Y)) {
            int[] iArray = {baseLine.ordinal(), point.ordinal()};
            calculateInputs(el, iArray);
            LineList minimalSolution = (LineList) res0.get(1);
            minimalSolution.getItem(0).setAltLabel((String) names.get(baseLine.ordinal()));
            list.appendList(minimalSolution);
            addPointOnLineCheck(el, baseLine.ordinal(), point.ordinal(), lineEquation, X, Y);
            TextFormatter tf2 = new TextFormatter();
            TextValue text = tf2.format(Messages.get("Punkt %s należy do prostej %s, więc proste się pokrywają"),
                    cellTable.getTokens(point.ordinal()), cellTable.getTokens(baseLine.ordinal()));
            list.addItem(new MathLine(figureFactory.equate(lineEquation.getLhs().toStrings(), lineEquation.getRhs().toStrings()),
                    0, 0, FontStyle.NormalBold, -1, text, null, false, LineType.Result));
            storeLine(el, lineEquation.clone());
        } else if (hasY) {
            // Line with both x and y: keep the slope, then solve for the intercept b using the
            // point.
            if (hasX) {
                Symbol param = new Symbol("b");
                param.setAliases(new String[] {"b"});
                TextFormatter tf2 = new TextFormatter();
                TextValue text = tf2.format(Messages.get("Prosta %s równoległa do prostej %s i przechodząca przez punkt %s jest wyrażona wzorem"),
                        cellTable.getTokens(el), cellTable.getTokens(baseLine.ordinal()), cellTable.getTokens(point.ordinal()));
                list.addItem(new MathLine(figureFactory.buildPointRelation(baseLine.ordinal(), point.ordinal(), null, param), text));

                int[] iArray = {point.ordinal(), baseLine.ordinal()};
                calculateInputs(el, iArray);
                LineList minimalSolution = (LineList) res0.get(1);
                minimalSolution.peekLast().setAltLabel((String) names.get(baseLine.ordinal()));
                list.appendList(minimalSolution);
                // The slope is read from the rearranged right side y = slope*x + intercept.
                LinearForm form = new LinearForm(lineEquation.getRhs().clone(), new Symbol("x"));
                String preserveName = (String) names.get(figureFactory.getComplement(baseLine.ordinal()));
                list.addItem(new MathLine(figureFactory.formatTerm(figureFactory.getComplement(baseLine.ordinal()), form.getCoefficient()),
                        preserveName));

                // A point with a second pair of values yields a second parallel line, shown under
                // its own "For" heading at a deeper indent.
                boolean hasSecond = hasBothAltValues(point.ordinal());

                if (hasSecond) {
                    list.addItem(new MathLine(resultLabel.toStrings(), LineType.Text));
                    String[] next = figureFactory.prependLabel(Messages.get("Dla "),
                            figureFactory.buildHalvedSquareEquationWithLabels(point.ordinal(), X, Y).getLines());
                    list.addItem(new MathLine(next, LineType.Text));
                    list.incrementDepth();
                }

                TextValue text3 = tf2.format(Messages.get("Wstawiamy do równania współrzędne punktu %s oraz współczynnik kierunkowy i obliczamy %s"),
                        cellTable.getTokens(point.ordinal()), new String[]{param.getName()});
                addExplanation(el, text3);
                ArgumentTable slots = new ArgumentTable();
                slots.putTokens(0, param.toStrings());
                ArithmeticFormatter nn = new ArithmeticFormatter(slots);

                String[] firstEq = figureFactory.buildPointRelationWithCoefficients(baseLine.ordinal(), point.ordinal(),
                        form.getCoefficient(), param, X, Y).getLines();
                EquationSolver Solver2 = EquationSolver.fromSystem(firstEq, nn);
                Solver2.setVariables(slots.getSlot(0));
                ArrayList sln = Solver2.buildSolution();
                LineList solution2 = (LineList) sln.get(1);
                list.appendList(solution2);
                // The form is updated only when b is found; otherwise no line is stored for this
                // branch.
                if (Solver2.hasSolution()) {
                    form.setConstant(Solver2.getSimplified());
                    form.combine();
                    form.simplify();
                    Equation ky = new Equation(new Symbol("y"), form.getBase(), Relation.Equal);
                    storeLine(el, ky);
                    list.addItem(new MathLine(figureFactory.equate(ky.getLhs().toStrings(), ky.getRhs().toStrings()),
                            LineType.Result));
                }

                if (hasSecond) {
                    MathNode X2 = getFirstAltValue(point.ordinal());
                    MathNode Y2 = getSecondAltValue(point.ordinal());
                    // The form is rebuilt from the base line because the first pass has already
                    // set its constant.
                    form = new LinearForm(lineEquation.getRhs().clone(), new Symbol("x"));

                    list.decrementDepth();
                    String[] next = figureFactory.prependLabel(Messages.get("Dla "),
                            figureFactory.buildHalvedSquareEquationWithLabels(point.ordinal(), X2, Y2).getLines());
                    list.addItem(new MathLine(next, LineType.Text));
                    list.incrementDepth();

                    TextFormatter tf = new TextFormatter();
                    TextValue text4 = tf.format(Messages.get("Wstawiamy do równania współrzędne punktu %s"),
                            cellTable.getTokens(point.ordinal()));
                    addExplanation(el, text4);

                    String[] secondEq = figureFactory.buildPointRelationWithCoefficients(baseLine.ordinal(), point.ordinal(),
                            form.getCoefficient(), param, X2, Y2).getLines();
                    EquationSolver Solver2b = EquationSolver.fromSystem(secondEq, nn);
                    Solver2b.setVariables(slots.getSlot(0));
                    ArrayList sln2 = Solver2b.buildSolution();
                    LineList solution2b = (LineList) sln2.get(1);
                    list.appendList(solution2b);
                    if (Solver2b.hasSolution()) {
                        form.setConstant(Solver2b.getSimplified());
                        form.combine();
                        form.simplify();
                        Equation ky2 = new Equation(new Symbol("y"), form.getBase(), Relation.Equal);
                        // The second line goes through setLine rather than storeLine, unlike the
                        // first result.
                        setLine(el, ky2);
                        list.addItem(new MathLine(figureFactory.equate(ky2.getLhs().toStrings(), ky2.getRhs().toStrings()),
                                LineType.Result));
                    }
                    // Every incrementDepth in this method is paired with a decrementDepth so the
                    // indentation returns to its starting level.
                    list.decrementDepth();
                }
            } else {
                // Only y occurs, so the base line is horizontal and the parallel line is y equal
                // to the point's y coordinate.
                Symbol lhs = new Symbol("y");
                int[] iArray = {point.ordinal(), baseLine.ordinal()};
                calculateInputs(el, iArray);
                LineList solution = (LineList) res0.get(1);
                list.appendList(solution);
                TextFormatter tf2 = new TextFormatter();
                TextValue text = tf2.format(Messages.get("Równanie prostej przechodzącej przez punkt %s i równoległej do prostej %s"),
                        cellTable.getTokens(point.ordinal()), new String[]{"y=b"});
                addExplanation(el, text);
                String[] array1 = figureFactory.appendTermAt(lhs.toStrings(), figureFactory.getSecondComponent(point.ordinal()));
                list.addItem(new MathLine(array1));
                Equation ky = new Equation(lhs, Y, Relation.Equal);
                storeLine(el, ky);
                String[] array2 = figureFactory.equate(ky.getLhs().toStrings(), ky.getRhs().toStrings());
                list.addItem(new MathLine(array2, LineType.Result));
            }
        } else {
            // No y occurs, so the base line is vertical and the parallel line is x equal to the
            // point's x coordinate.
            Symbol lhs = new Symbol("x");
            int[] iArray = {point.ordinal(), baseLine.ordinal()};
            calculateInputs(el, iArray);
            LineList solution = (LineList) res0.get(1);
            list.appendList(solution);
            TextFormatter tf2 = new TextFormatter();
            TextValue text = tf2.format(Messages.get("Równanie prostej przechodzącej przez punkt %s i równoległej do prostej %s"),
                    cellTable.getTokens(point.ordinal()), new String[]{"x=c"});
            addExplanation(el, text);
            String[] array1 = figureFactory.appendTermAt(lhs.toStrings(), figureFactory.getFirstComponent(point.ordinal()));
            list.addItem(new MathLine(array1));
            Equation ky = new Equation(lhs, X, Relation.Equal);
            storeLine(el, ky);
            String[] array2 = figureFactory.equate(ky.getLhs().toStrings(), ky.getRhs().toStrings());
            list.addItem(new MathLine(array2, LineType.Result));
        }

        endCalculation(el);
    }

    private boolean isPointXCoordinate(int index) {
        ElementType element = ElementType.values()[index];
        switch (element) {
            case PointAX:
            case PointBX:
            case PointCX:
            case MidpointX:
            case PointZX:
                return true;
            default:
                return false;
        }
    }

    private boolean isPointYCoordinate(int index) {
        ElementType element = ElementType.values()[index];
        switch (element) {
            case PointAY:
            case PointBY:
            case PointCY:
            case MidpointY:
            case PointZY:
                return true;
            default:
                return false;
        }
    }

    /**
     * Drops cached coordinates and empties the helper equations; the equation objects stay in
     * place so later calls can still use them.
     */
    private void clearDerivedLines() {
        cachedPointAX = null;
        cachedPointAY = null;
        cachedPointBX = null;
        cachedPointBY = null;
        cachedPointCX = null;
        cachedPointCY = null;
        cachedMidpointX = null;
        cachedMidpointY = null;
        cachedPointZX = null;
        cachedPointZY = null;
        equationX.clearSides();
        bisectorAB.clearSides();
        angleLineA.clearSides();
        lineAngleBisector2.clearSides();
    }

    // A point becomes dependent once one of its coordinates is dependent.
    private void registerDependentPoint(int index) {
        // A point is added at most once, and only when one of its coordinate cells is already
        // dependent.
        if (!outputIds.contains(index)) {
            if (outputIds.contains(figureFactory.getFirstComponent(index)) || outputIds.contains(figureFactory.getSecondComponent(index))) {
                outputIds.add(index);
            }
        }
    }

    /**
     * Assigns the equation to the field for the given line element; any other index is ignored.
     */
    private void storeLine(int index, Equation line) {
        ElementType element = ElementType.values()[index];
        switch (element) {
            case BisectorAB:
                bisector = line;
                return;
            case PerpendicularLineAB:
                perpendicularLineAB = line;
                return;
            case ParallelLineAB:
                parallelLineAB = line;
                return;
            case LineAB:
                lineAB = line;
                return;
            case LineABReflected:
                lineABReflected = line;
                return;
            case LineAC:
                lineAC = line;
                return;
            case LineAngleBisector:
                lineAngleBisector = line;
                return;
            default:
                return;
        }
    }

    /**
     * Points are registered one by one, so each point is checked only against its own coordinates.
     */
    private void registerBasePoints() {
        registerDependentPoint(ElementType.PointA.ordinal());
        registerDependentPoint(ElementType.PointB.ordinal());
        registerDependentPoint(ElementType.PointC.ordinal());
        registerDependentPoint(ElementType.Midpoint.ordinal());
        registerDependentPoint(ElementType.PointZ.ordinal());
    }

    /**
     * Missing values count as not equal; present values are compared within a tolerance, not
     * exactly.
     */
    private boolean arePointsEqual(ElementType index1, ElementType index2) {
        MathNode value1 = getCellValue(index1.ordinal());
        MathNode value2 = getCellValue(index2.ordinal());
        return value1 != null && value2 != null && MathUtils.nearlyEquals(value1.getValue(), value2.getValue());
    }

    // Coordinate cells count when their point or vector is among the input ids.
    private boolean isMovablePoint(ElementType element) {
        // An optional cell that is not a coordinate counts unless it is the selected element or it
        // is the midpoint or line AB.
        if (isOptional(element.ordinal()) && !isPointXCoordinate(element.ordinal()) && !isPointYCoordinate(element.ordinal())
                && !isVectorXCoordinate(element.ordinal()) && !isVectorYCoordinate(element.ordinal())) {
            ElementType focus = selectedElement;
            if ((focus == null || element != focus) && !isLineOrMidpoint(element)) {
                return true;
            }
        }
        // A coordinate counts only when its owning point or vector is itself an input.
        return (isPointXCoordinate(element.ordinal()) || isPointYCoordinate(element.ordinal()))
                && inputIds.contains(figureFactory.getPointBaseIndex(element.ordinal()))
                || (isVectorXCoordinate(element.ordinal()) || isVectorYCoordinate(element.ordinal()))
                && inputIds.contains(figureFactory.getVectorBaseIndex(element.ordinal()));
    }

    public MathNode getAngleBetweenLines() {
        return angleBetweenLines;
    }

    /**
     * The previous right side is passed along so updateValue can compare old and new values.
     */
    public void setPerpendicularLine(MathNode value) {
        MathNode currentValue = perpendicularLineAB.getRhs();
        perpendicularLineAB.setRhs(value);
        updateValue(ElementType.PerpendicularLineAB.ordinal(), perpendicularLineAB.getRhs(), currentValue);
    }

    /**
     * Returns null unless the bisector has both sides.
     */
    public MathNode getBisector() {
        MathNode result = null;
        if (bisector.hasBothSides())
            result = bisector.getRhs();
        return result;
    }

    public void setPointAX(MathNode value) {
        MathNode currentValue = pointAX;
        pointAX = value;
        updateValue(ElementType.PointAX.ordinal(), pointAX, currentValue);
    }

    /**
     * The cell is checked only when no element is selected and the value passes isValidLink;
     * errors are returned only from that check, otherwise the method returns null.
     */
    @Override
    public Diagnostics evaluate(int index, MathNode value) {
        ElementType element = ElementType.values()[index];
        if (this.selectedElement == null && isValidLink(value)) {
            refreshCell(index);
            Diagnostics res = checkCell(index, value);

            if (res.hasErrors())
                return res;
        }
        switch (element) {
            case PointAX:
                setPointAX(value);
                break;
            case PointAY:
                setPointAY(value);
                break;
            case PointBX:
                setPointBX(value);
                break;
            case PointBY:
                setPointBY(value);
                break;
            case PointCX:
                setPointCX(value);
                break;
            case PointCY:
                setPointCY(value);
                break;
            case MidpointX:
                setMidpointX(value);
                break;
            case MidpointY:
                setMidpointY(value);
                break;
            case PointZX:
                setPointZX(value);
                break;
            case PointZY:
                setPointZY(value);
                break;
            case DistanceFromPointZToLineAB:
                setDistanceFromPointZToLineAB(value);
                // This distance value is also written as the distance between the lines.
                setDistanceBetweenLines(value);
                break;
            case DistanceBetweenLines:
                setDistanceBetweenLines(value);
                break;
            case AngleBetweenLines:
                setAngleLine(value);
                break;
            case BisectorAB:
                setBisector(value);
                break;
            case PerpendicularLineAB:
                setPerpendicularLine(value);
                break;
            case ParallelLineAB:
                setParallelLineAB(value);
                break;
            case LineAB:
                setLineAB(value);
                break;
            case LineABReflected:
                setLineABReflected(value);
                break;
            case LineAC:
                setLineAC(value);
                break;
            case LineAngleBisector:
                setLineAngleBisector(value);
                break;
            case DescriptiveCondition:
                setDescriptiveCondition(value);
                break;
            case LengthAB:
                setLengthAB(value);
                break;
            case VectorUX:
                setVectorUX(value);
                break;
            case VectorUY:
                setVectorUY(value);
                break;
            // Elements not listed, such as the V vector coordinates, are ignored here.
            default:
                break;
        }
        return null;
    }

    public MathNode getDescriptiveCondition() {
        return descriptiveCondition;
    }

    public void setPointAY(MathNode value) {
        MathNode currentValue = pointAY;
        pointAY = value;
        updateValue(ElementType.PointAY.ordinal(), pointAY, currentValue);
    }

    @Override
    public void setCell(int index, MathNode value) {
        ElementType element = ElementType.values()[index];
        switch (element) {
            case PointAX:
                this.pointAX = value;
                break;
            case PointAY:
                this.pointAY = value;
                break;
            case PointBX:
                this.pointBX = value;
                break;
            case PointBY:
                this.pointBY = value;
                break;
            case PointCX:
                this.pointCX = value;
                break;
            case PointCY:
                this.pointCY = value;
                break;
            case MidpointX:
                this.midpointX = value;
                break;
            case MidpointY:
                this.midpointY = value;
                break;
            case PointZX:
                this.pointZX = value;
                break;
            case PointZY:
                this.pointZY = value;
                break;
            case DistanceFromPointZToLineAB:
                this.distanceFromPointZToLineAB = value;
                break;
            case DistanceBetweenLines:
                this.distanceBetweenLines = value;
                break;
            case AngleBetweenLines:
                this.angleBetweenLines = value;
                break;
            case BisectorAB:
                // For line elements, null empties the equation and a value replaces only its right
                // side, leaving the left side as it was.
                if (value == null)
                    this.bisector.clearSides();
                else
                    this.bisector.setRhs(value);
                break;
            case PerpendicularLineAB:
                if (value == null)
                    this.perpendicularLineAB.clearSides();
                else
                    this.perpendicularLineAB.setRhs(value);
                break;
            case ParallelLineAB:
                if (value == null)
                    this.parallelLineAB.clearSides();
                else
                    this.parallelLineAB.setRhs(value);
                break;
            case LineAB:
                if (value == null)
                    this.lineAB.clearSides();
                else
                    this.lineAB.setRhs(value);
                break;
            case LineABReflected:
                if (value == null)
                    this.lineABReflected.clearSides();
                else
                    this.lineABReflected.setRhs(value);
                break;
            case LineAC:
                if (value == null)
                    this.lineAC.clearSides();
                else
                    this.lineAC.setRhs(value);
                break;
            case LineAngleBisector:
                if (value == null)
                    this.lineAngleBisector.clearSides();
                else
                    this.lineAngleBisector.setRhs(value);
                break;
            case DescriptiveCondition:
                this.descriptiveCondition = value;
                break;
            case LengthAB:
                this.lengthAB = value;
                break;
            // Vector coordinates are kept in the dependency map rather than in fields.
            case VectorUX:
                this.figureFinder.setFirst(value);
                break;
            case VectorUY:
                this.figureFinder.setSecond(value);
                break;
            default:
                break;
        }
    }

    public void setPointBX(MathNode value) {
        MathNode currentValue = pointBX;
        pointBX = value;
        updateValue(ElementType.PointBX.ordinal(), pointBX, currentValue);
    }

	@Override
	public boolean allowsConstants() {
		return false;
	}

	/**
	 * Sets the X coordinate of point Z and passes the previous value to updateValue, so that
	 * listeners can compare the old value with the new one.
	 */
	public void setPointZX(final MathNode b) {
		MathNode old = pointZX;
		pointZX = b;
		updateValue(ElementType.PointZX.ordinal(), pointZX, old);
	}

	public MathNode getPointZConstruction() {
		return equationX.hasBothSides() ? equationX.getRhs() : null;
	}

	public void setPointZY(final MathNode b) {
		MathNode old = pointZY;
		pointZY = b;
		updateValue(ElementType.PointZY.ordinal(), pointZY, old);
	}

	public void setVectorUX(final MathNode b) {
		// The X component of vector U is stored as the first term of figureFinder, not in a field
		// of its own. getConstraint returns this same triple for the VectorU row.
		MathNode old = figureFinder.getFirst();
		figureFinder.setFirst(b);
		updateValue(ElementType.VectorUX.ordinal(), figureFinder.getFirst(), old);
	}

	public void setVectorUY(final MathNode b) {
		MathNode old = figureFinder.getSecond();
		figureFinder.setSecond(b);
		updateValue(ElementType.VectorUY.ordinal(), figureFinder.getSecond(), old);
	}

	@Override
	public boolean hasValue(final int row) {
		ElementType cell = ElementType.values()[row];

		switch (cell) {
		case PointA:
			return getPointAX() != null || getPointAY() != null;
		case PointB:
			return getPointBX() != null || getPointBY() != null;
		case PointC:
			return getPointCX() != null || getPointCY() != null;
		case Midpoint:
			return getMidpointX() != null || getMidpointY() != null;
		case PointZ:
			return getPointZX() != null || getPointZY() != null;
		case VectorU:
			return getVectorUX() != null || getVectorUY() != null;
		default:
			return super.hasValue(row);
		}
	}

	public void setPointBY(final MathNode b) {
		MathNode old = pointBY;
		pointBY = b;
		updateValue(ElementType.PointBY.ordinal(), pointBY, old);
	}

	public void setPointCX(final MathNode b) {
		MathNode old = pointCX;
		pointCX = b;
		updateValue(ElementType.PointCX.ordinal(), pointCX, old);
	}

	public void setPointCY(final MathNode b) {
		MathNode old = pointCY;
		pointCY = b;
		updateValue(ElementType.PointCY.ordinal(), pointCY, old);
	}

	public MathNode getLineConstruction() {
		return constructionLine.hasBothSides() ? constructionLine.getRhs() : null;
	}

	public MathNode getAngleLineA() {
		return angleLineA.hasBothSides() ? angleLineA.getRhs() : null;
	}

	public MathNode getLineABReflected() {
		return lineABReflected.hasBothSides() ? lineABReflected.getRhs() : null;
	}

	public void setFocusElement(ElementType cell) {
		this.selectedElement = cell;
	}
	/**
	 * Adds the two-point line equation to the step list of the given row, then solves for an
	 * explicit line equation. It returns null, leaving only the intermediate steps, when the
	 * solver finds no solution.
	 */
	public Equation addLineThroughPoints(int row, int x1, int y1, final MathNode urd1, final MathNode urd2, final MathNode urd3, final MathNode urd4) {
		LineList listRow = getCalculations(row);
		listRow.addItem(new MathLine(figureFactory.buildLinearDifference(x1, y1), Messages.translate("Równanie prostej przechodzącej przez 2 punkty")));
		EquationSolver przerobEq = EquationSolver.fromSystem(figureFactory.buildLinearDifferenceWithCoefficients(x1, y1, urd1, urd2, urd3, urd4).getLines(), new ArithmeticFormatter());
		// When urd1 and urd3 are nearly equal, the two points share an x value. The line is then
		// vertical, so the solver is told to change the variable order instead of dividing by a
		// zero difference.
		przerobEq.setVariableOrder(MathUtils.nearlyEquals(urd1.getValue(), urd3.getValue()));
		// Only the second solution list, index 1, is appended to the steps. The buildSolution
		// result must therefore hold at least two entries.
		listRow.appendList((LineList) przerobEq.buildSolution().get(1));

		if (przerobEq.hasSolution()) {
			Equation newEq = buildEquationLine(przerobEq.getSimplified(), new Symbol(przerobEq.getVariables().getPrimaryName(), przerobEq.getVariables().getTokens()), new Symbol(przerobEq.getXVariable().getPrimaryName(), przerobEq.getXVariable().getTokens()));
			listRow.addItem(new MathLine(figureFactory.equate(newEq.getLhs().toStrings(), newEq.getRhs().toStrings()), LineType.Result));
			return newEq;
		}
		return null;
	}

	@Override
	public boolean isConstantCell(int i) {
		ElementType cell = ElementType.values()[i];

		switch (cell.ordinal()) {
		case 22:
		case 9:
		case 30:
		case 35:
			// getSecondLine returns null for any row other than the four line cells. This case
			// only works while these ordinals map to LineAB, LineAC, LineAngleBisector or
			// BisectorAB.
			return getSecondLine(i).hasBothSides();
		case 0:
		case 3:
		case 40:
		case 6:
		case 37:
			return hasBothAltValues(i);
		default:
			return false;
		}
	}

	@Override
	protected boolean isValidLink(MathNode mathNode) {
		return mathNode != null;
	}

	@Override
	protected TermTriple getConstraint(final int row) {
		switch (ElementType.values()[row]) {
		case VectorU:
			return figureFinder;
		default:
			return null;
		}
	}

	@Override
	public void setValue(int row, MathNode value) {
		ElementType cell = ElementType.values()[row];

		switch (cell) {
		case PointAX:
			cachedPointAX = value;
			break;
		case PointAY:
			cachedPointAY = value;
			break;
		case PointBX:
			cachedPointBX = value;
			break;
		case PointBY:
			cachedPointBY = value;
			break;
		case PointCX:
			cachedPointCX = value;
			break;
		case PointCY:
			cachedPointCY = value;
			break;
		case MidpointX:
			cachedMidpointX = value;
			break;
		case MidpointY:
			cachedMidpointY = value;
			break;
		case PointZX:
			cachedPointZX = value;
			break;
		case PointZY:
			cachedPointZY = value;
			break;
		default:
			break;
		}
	}

	@Override
	protected void setLine(int row, Equation newLine) {
		ElementType cell = ElementType.values()[row];

		switch (cell) {
		case LineAB:
			equationX = newLine;
			break;
		case LineAC:
			angleLineA = newLine;
			break;
		case LineAngleBisector:
			lineAngleBisector2 = newLine;
			break;
		case BisectorAB:
			bisectorAB = newLine;
			break;
		default:
			break;
		}
	}

	@Override
	protected Equation getSecondLine(int row) {
		ElementType cell = ElementType.values()[row];

		switch (cell) {
		case LineAB:
			return equationX;
		case LineAC:
			return angleLineA;
		case LineAngleBisector:
			return lineAngleBisector2;
		case BisectorAB:
			return bisectorAB;
		default:
			return null;
		}
	}

	public MathNode getPointAX() {
		return pointAX;
	}

	public MathNode getPointU() {
		return perpendicularLineAB.hasBothSides() ? perpendicularLineAB.getRhs() : null;
	}

	public MathNode getPointAY() {
		return pointAY;
	}

	public MathNode getPointBX() {
		return pointBX;
	}

	public MathNode getPointBY() {
		return pointBY;
	}

	public MathNode getBisectorPoint() {
		return parallelLineAB.hasBothSides() ? parallelLineAB.getRhs() : null;
	}

	@Override
	public void setCellFunction(int row, Equation value) {
		storeLine(row, value);
	}

	public MathNode getPointO() {
		// This returns the stored length of AB, not a point coordinate.
		return lengthAB;
	}

	public MathNode getPointQ() {
		return distanceBetweenLines;
	}

	public MathNode getPointN() {
		return distanceFromPointZToLineAB;
	}

	public MathNode getMidpointX() {
		return midpointX;
	}

	public MathNode getMidpointY() {
		return midpointY;
	}

	@Override
	public GeometryFormulas getCalculator() {
		return figureFactory;
	}

	// Builds the vectors from the vertex to both points and solves the angle between them via the cosine formula.
	public void buildCosineAngle(ElementType angleCell, ElementType vertexCell, ElementType firstPointCell, ElementType secondPointCell) {
		// Nothing is recorded unless the vertex and both points have both coordinates.
		if (hasBothValues(vertexCell.ordinal()) && hasBothValues(firstPointCell.ordinal()) && hasBothValues(secondPointCell.ordinal())) {
			MathNode Ux = getFirstLineValue(firstPointCell.ordinal());
			MathNode Uy = getSecondLineValue(firstPointCell.ordinal());
			MathNode Vx = getFirstLineValue(secondPointCell.ordinal());
			MathNode Vy = getSecondLineValue(secondPointCell.ordinal());
			MathNode Gx = getFirstLineValue(vertexCell.ordinal());
			MathNode Gy = getSecondLineValue(vertexCell.ordinal());

			int r = angleCell.ordinal();
			// Clearing the angle row first keeps steps from an earlier run from mixing with the
			// new ones.
			beginCalculation(r);
			LineList list = getCalculations(r);
			addExplanation(r, new TextFormatter().format(Messages.translate("Wykorzystamy wzór na cosinus kąta między wektorami. W tym celu wyznaczamy wektory z punktu %s do punktu %s oraz z punktu %s do %s"), cellTable.getTokens(vertexCell.ordinal()),
				cellTable.getTokens(firstPointCell.ordinal()), cellTable.getTokens(vertexCell.ordinal()), cellTable.getTokens(secondPointCell.ordinal())));
			calculateInputs(r, new int[] { vertexCell.ordinal(), firstPointCell.ordinal(), secondPointCell.ordinal() });

			list.addItem(new MathLine(figureFactory.buildRangeEquation(ElementType.VectorU.ordinal(), vertexCell.ordinal(), firstPointCell.ordinal()), new TextFormatter().format(
				Messages.translate("Wyznaczamy wektor z punktu %s do punktu %s. Oznaczmy go jako %s"), cellTable.getTokens(vertexCell.ordinal()), cellTable.getTokens(firstPointCell.ordinal()), cellTable.getTokens(ElementType.VectorU.ordinal()))));
			list.addItem(new MathLine(figureFactory.buildRangeEquationWithLabels(ElementType.VectorU.ordinal(), vertexCell.ordinal(), firstPointCell.ordinal(), Gx, Gy, Ux, Uy)));
			// Vector U is the first point minus the vertex. The raw coordinates must be read
			// before this overwrites Ux and Uy. For example, vertex (1,2) and point (4,6) give U =
			// (3,4).
			Ux = CompositeExpression.difference(Ux, Gx);
			Uy = CompositeExpression.difference(Uy, Gy);
			list.addItem(new MathLine(figureFactory.buildBracketEquation(ElementType.VectorU.ordinal(), Ux, Uy)));
			list.addItem(new MathLine(figureFactory.buildRangeEquation(ElementType.VectorV.ordinal(), vertexCell.ordinal(), secondPointCell.ordinal()), new TextFormatter().format(
				Messages.translate("Wyznaczamy wektor z punktu %s do punktu %s. Oznaczmy go jako %s"), cellTable.getTokens(vertexCell.ordinal()), cellTable.getTokens(secondPointCell.ordinal()), cellTable.getTokens(ElementType.VectorV.ordinal()))));
			list.addItem(new MathLine(figureFactory.buildRangeEquationWithLabels(ElementType.VectorV.ordinal(), vertexCell.ordinal(), secondPointCell.ordinal(), Gx, Gy, Vx, Vy)));
			Vx = CompositeExpression.difference(Vx, Gx);
			Vy = CompositeExpression.difference(Vy, Gy);
			list.addItem(new MathLine(figureFactory.buildBracketEquation(ElementType.VectorV.ordinal(), Vx, Vy)));

			VectorExercise tmp = createAngleTemplate();
			// Automatic recalculation stays off while the first three components are entered, so
			// the angle is computed only once, when the fourth component Vy arrives with
			// recalculation turned back on.
			tmp.setAutoRecalc(false);
			tmp.evaluate(VectorQuantity.UxCoordinate.ordinal(), Ux);
			tmp.evaluate(VectorQuantity.UyCoordinate.ordinal(), Uy);
			tmp.evaluate(VectorQuantity.VxCoordinate.ordinal(), Vx);
			tmp.setAutoRecalc(true);
			tmp.evaluate(VectorQuantity.VyCoordinate.ordinal(), Vy);

			// A null angle means the template could not compute it, for example when a vector has
			// zero length. In that case the angle cell gets no value, but endCalculation still
			// runs.
			if (tmp.getCellValue(VectorQuantity.AngleBetweenUAndV.ordinal()) != null) {
				// resetValue is called on the template angle before it is read back and stored in
				// the angle row.
				tmp.getCellValue(VectorQuantity.AngleBetweenUAndV.ordinal()).reset();
				setCell(r, tmp.getCellValue(VectorQuantity.AngleBetweenUAndV.ordinal()));
				TextValue formula = new TextFormatter().format(Messages.translate("Wzór na cosinus kąta między wektorami"));
				// This records the list size before the template steps are appended. The first
				// appended step can then be labelled with the formula caption, so the template
				// must contribute at least one step.
				int rlistSize = list.size();
				appendListFiltered(r, tmp.getCalculations(VectorQuantity.AngleBetweenUAndV.ordinal()), 0, true);
				list.getItem(rlistSize).setSecondValue(formula);
			}
			endCalculation(r);
		}
	}
	private Equation bisectorAB;
	private Equation constructionLine;

    /**
     * Writes the solution for the acute angle between two lines and stores the
     * angle (or "no solution" for distinct parallel lines) at the target cell.
     */
    public void writeAngleBetweenLines(ElementType cell, ElementType aIndex, ElementType bIndex) {
        Equation aFig = findFigureByIndex(aIndex.ordinal());
        Equation bFig = findFigureByIndex(bIndex.ordinal());
        // If either line is missing or not valid, nothing is written and no calculation is
        // started.
        if (!lineRelations.isDefined(aFig) || !lineRelations.isDefined(bFig)) {
            return;
        }
        int index = cell.ordinal();
        beginCalculation(index);
        LineList Lout = this.getCalculations(index);
        int complementIndex = figureFactory.getComplement(aIndex.ordinal());
        int bComplementIndex = figureFactory.getComplement(bIndex.ordinal());

        // Analyze first equation
        Equation aCopy = new Equation(aFig.getLhs().clone(), aFig.getRhs().clone(),
                aFig.getOperator());
        MathNode aExpr = CompositeExpression.difference(aCopy.getLhs(), aCopy.getRhs());
        boolean aHasY = ExprUtils.containsVariable(aExpr, "y");
        boolean aHasX = ExprUtils.containsVariable(aExpr, "x");
        // The flag picks the variable to solve for: x when the line has no y, and y otherwise. The
        // solved form is then y = ax + b or x = c.
        EquationSolver aSolver = EquationSolver.createPair(aCopy.getLhs(), aCopy.getRhs(),
                !aHasY);
        ArrayList<LineList> aOut1 = aSolver.buildSolution();
        Equation aSolved = new Equation(
                new Symbol(aSolver.getVariables().getPrimaryName(),
                aSolver.getVariables().getTokens()),
                aSolver.getSimplified(), Relation.Equal);

        // Analyze second equation
        Equation bCopy = new Equation(bFig.getLhs().clone(), bFig.getRhs().clone(),
                bFig.getOperator());
        MathNode bExpr = CompositeExpression.difference(bCopy.getLhs(), bCopy.getRhs());
        boolean bHasY = ExprUtils.containsVariable(bExpr, "y");
        boolean bHasX = ExprUtils.containsVariable(bExpr, "x");
        EquationSolver bSolver = EquationSolver.createPair(bCopy.getLhs(), bCopy.getRhs(),
                !bHasY);
        ArrayList<LineList> bOut1 = bSolver.buildSolution();
        Equation bSolved = new Equation(
                new Symbol(bSolver.getVariables().getPrimaryName(),
                bSolver.getVariables().getTokens()),
                bSolver.getSimplified(), Relation.Equal);

        LinearForm aInfo = null;
        // A line without y has no slope form, so aInfo stays null. Later code reads it only on
        // branches where aHasY holds.
        if (aHasY) {
            aInfo = new LinearForm(aSolved.getRhs().clone(), new Symbol("x"));
            // A missing x coefficient means the solved form is y = const, so the slope is set to 0
            // explicitly. This lets the comparisons and the formulas that follow always see a
            // number.
            if (aInfo.getCoefficient() == null) {
                aInfo.setCoefficient(new FractionExpression(0L));
            }
        }

        LinearForm bInfo = null;
        if (bHasY) {
            bInfo = new LinearForm(bSolved.getRhs().clone(), new Symbol("x"));
            if (bInfo.getCoefficient() == null) {
                bInfo.setCoefficient(new FractionExpression(0L));
            }
        }

        boolean isSameDirection = true;
        boolean isPerpendicular = false;
        // Direction classification. A line without y is vertical (x = c) and one without x is
        // horizontal (y = c). If no line has y, or no line has x, both lines share a direction and
        // isSameDirection stays true.
        if ((aHasY || bHasY) && (aHasX || bHasX)) {
            isSameDirection = false;
            // This condition fails only when one line is vertical and the other horizontal (for
            // example a has x only and b has y only), which is the right-angle case handled by the
            // else.
            if ((aHasY || bHasX) && (aHasX || bHasY)) {
                // Slopes are compared only when both lines have both variables. If they are
                // parallel, the slopes are equal; if they are perpendicular, the product of the
                // slopes is -1. A mix of one vertical line with one sloped line falls through as
                // neither.
                if (aHasX && aHasY && bHasX && bHasY) {
                    if (aInfo.getCoefficient() != null && bInfo.getCoefficient() != null) {
                        if (MathUtils.nearlyEquals(aInfo.getCoefficient().getValue(),
                                bInfo.getCoefficient().getValue())) {
                            isSameDirection = true;
                        } else if (MathUtils.nearlyEquals(aInfo.getCoefficient().getValue()
                                * bInfo.getCoefficient().getValue(), -1.0)) {
                            isPerpendicular = true;
                        }
                    }
                }
            } else {
                isPerpendicular = true;
            }
        }

        // Parallel, coincident and perpendicular cases end here with an early return. Only
        // crossing lines at other angles reach the tangent formulas.
        if (isSameDirection || isPerpendicular) {
            calculateInputs(index, new int[]{aIndex.ordinal(), bIndex.ordinal()});
            // The first item of each solution is relabelled with the line's name, and its last
            // item is fixed, before it is appended to the output.
            aOut1.get(1).getItem(0).setAltLabel((String) names.get(aIndex.ordinal()));
            aOut1.get(1).peekLast().setFixed(true);
            Lout.appendList(aOut1.get(1));
            bOut1.get(1).getItem(0).setAltLabel((String) names.get(bIndex.ordinal()));
            bOut1.get(1).peekLast().setFixed(true);
            Lout.appendList(bOut1.get(1));
            if (isSameDirection) {
                FractionExpression angleVal;
                TextValue info;
                // Both lines have slopes: compare their free terms
                if ((aHasY || bHasY) && (aHasX || bHasX)) {
                    MathNode aConst = aInfo.getConstantTerm() != null
                            ? aInfo.getConstantTerm().clone() : new FractionExpression(0L);
                    MathNode bConst = bInfo.getConstantTerm() != null
                            ? bInfo.getConstantTerm().clone() : new FractionExpression(0L);
                    if (!MathUtils.nearlyEquals(aConst.getValue(), bConst.getValue())) {
                        String name = (String) names.get(complementIndex);
                        Lout.addItem(new MathLine(figureFactory.formatTerm(complementIndex,
                                aInfo.getCoefficient()), name));
                        String name2 = (String) names.get(bComplementIndex);
                        Lout.addItem(new MathLine(figureFactory.formatTerm(bComplementIndex,
                                bInfo.getCoefficient()), name2));
                        TextValue reason = new TextFormatter().format(Messages.get("Proste %s i %s są "
                                + "równoległe, ponieważ ich współczynniki kierunkowe spełniają zależność"),
                                this.cellTable.getTokens(aIndex.ordinal()),
                                this.cellTable.getTokens(bIndex.ordinal()));
                        Lout.addItem(new MathLine(figureFactory.assignmentOf(complementIndex,
                                bComplementIndex), reason));
                        info = new TextFormatter().format(Messages.get("Proste %s i %s są równoległe, więc się nie przecinają"),
                                this.cellTable.getTokens(aIndex.ordinal()),
                                this.cellTable.getTokens(bIndex.ordinal()));
                        angleVal = null;
                    } else {
                        info = new TextFormatter().format(Messages.get("Proste %s i %s sie pokrywają, więc kąt między nimi wynosi 0"),
                                this.cellTable.getTokens(aIndex.ordinal()), this.cellTable.getTokens(bIndex.ordinal()));
                        angleVal = new FractionExpression(0L);
                        angleVal.setEditable(true);
                    }
                } else {
                    // Both lines are vertical or both are horizontal: compare their constants
                    if (!MathUtils.nearlyEquals(aSolved.getRhs().getValue(), bSolved.getRhs().getValue())) {
                        info = new TextFormatter().format(Messages.get("Proste %s i %s są równoległe, więc się nie przecinają"),
                                this.cellTable.getTokens(aIndex.ordinal()),
                                this.cellTable.getTokens(bIndex.ordinal()));
                        angleVal = null;
                    } else {
                        info = new TextFormatter().format(Messages.get("Proste %s i %s sie pokrywają, więc kąt między nimi wynosi 0"),
                                this.cellTable.getTokens(aIndex.ordinal()), this.cellTable.getTokens(bIndex.ordinal()));
                        angleVal = new FractionExpression(0L);
                        angleVal.setEditable(true);
                    }
                }
                if (angleVal != null) {
                    Lout.addItem(new MathLine(figureFactory.formatTerm(index,
                            angleVal), 0, 0, FontStyle.NormalBold, -1, info, null, true,
                            LineType.Result));
                    setCell(index, angleVal);
                } else {
                    // With distinct parallel lines, no angle exists. The cell gets a no-solution
                    // symbol and is marked as such instead of holding a number.
                    setCell(index, new Symbol("0s", new String[]{Messages.get("Brak rozwiązań")}));
                    markNoSolution(index);
                    SolutionSet solutionSet = SolutionSet.emptySet();
                    Lout.addItem(new MathLine(solutionSet.toTokensWith(this.cellTable.getTokens(index)),
                            0, 0, FontStyle.NormalBold, -1, info, null, true,
                            LineType.Result));
                }
            } else if (isPerpendicular) {
                TextValue info;
                // The slope relation is shown only when both lines have slopes. For the
                // vertical–horizontal pair, only the conclusion is written.
                if ((aHasY || bHasX) && (aHasX || bHasY)) {
                    String name = (String) names.get(complementIndex);
                    Lout.addItem(new MathLine(figureFactory.formatTerm(complementIndex,
                            aInfo.getCoefficient()), name));
                    String name2 = (String) names.get(bComplementIndex);
                    Lout.addItem(new MathLine(figureFactory.formatTerm(bComplementIndex,
                            bInfo.getCoefficient()), name2));
                    Symbol a = new Symbol("a", this.cellTable.getTokens(complementIndex));
                    Symbol b = new Symbol("b", this.cellTable.getTokens(bComplementIndex));
                    TextValue reason = new TextFormatter().format(Messages.get("Proste %s i %s są prostopadłe, ponieważ ich współczynniki kierunkowe spełniają zależność"),
                            this.cellTable.getTokens(aIndex.ordinal()), this.cellTable.getTokens(bIndex.ordinal()));
                    // Displays the perpendicularity condition a·b = -1 using the labels of the
                    // slope cells.
                    MathNode product = CompositeExpression.product(a, b);
                    Lout.addItem(new MathLine(figureFactory.appendValue(product.toStrings(),
                            new FractionExpression(-1L)), reason));
                    info = new TextFormatter().format(Messages.get("Proste %s i %s są prostopadłe, więc przecinają się pod kątem prostym"),
                            this.cellTable.getTokens(aIndex.ordinal()), this.cellTable.getTokens(bIndex.ordinal()));
                } else {
                    info = new TextFormatter().format(Messages.get("Proste %s i %s są prostopadłe, więc przecinają się pod kątem prostym"),
                            this.cellTable.getTokens(aIndex.ordinal()), this.cellTable.getTokens(bIndex.ordinal()));
                }
                FractionExpression angleVal = new FractionExpression(90L);
                angleVal.setEditable(true);
                Lout.addItem(new MathLine(figureFactory.formatTerm(index,
                        angleVal), 0, 0, FontStyle.NormalBold, -1, info, null, true,
                        LineType.Result));
                setCell(index, angleVal);
            }
            endCalculation(index);
            return;
        }

        // Lines are neither parallel nor perpendicular
        if (aHasY && bHasY) {
            Symbol b1 = new Symbol("b");
            b1.setAliases(new String[]{"b", ExprTags.subStart, "1", ExprTags.subEnd});
            Symbol a1 = new Symbol("a");
            a1.setAliases(new String[]{"a", ExprTags.subStart, "1", ExprTags.subEnd});
            Symbol b2 = new Symbol("b");
            b2.setAliases(new String[]{"b", ExprTags.subStart, "2", ExprTags.subEnd});
            Symbol a2 = new Symbol("a");
            a2.setAliases(new String[]{"a", ExprTags.subStart, "2", ExprTags.subEnd});
            Symbol xs = new Symbol("x");
            xs.setAliases(new String[]{"x"});
            Symbol ys = new Symbol("y");
            ys.setAliases(new String[]{"y"});
            String[] str1 = figureFactory.buildLinearCombinationWithSubstitution(
                    aIndex.ordinal(), ElementType.PointZ.ordinal(),
                    a1, b1, xs, ys).getLines();
            String[] str2 = figureFactory.buildLinearCombinationWithSubstitution(
                    bIndex.ordinal(), ElementType.PointZ.ordinal(),
                    a2, b2, xs, ys).getLines();
            TextValue info = new TextFormatter().format(Messages.get("Jeżeli proste %s i %s nie"
                    + " są prostopadłe, to tangens kąta ostrego %s między prostymi wyznaczamy"
                    + " ze wzoru"), str1, str2, cellTable.getTokens(index));
            addExplanation(index, info);
            Lout.addItem(new MathLine(figureFactory.buildFormula(index, complementIndex,
                    bComplementIndex)));
            calculateInputs(index, new int[]{aIndex.ordinal(), bIndex.ordinal()});
            aOut1.get(1).getItem(0).setAltLabel((String) names.get(aIndex.ordinal()));
            aOut1.get(1).peekLast().setFixed(true);
            Lout.appendList(aOut1.get(1));
            String name = (String) names.get(complementIndex);
            Lout.addItem(new MathLine(figureFactory.formatTerm(complementIndex,
                    aInfo.getCoefficient()), name));
            bOut1.get(1).getItem(0).setAltLabel((String) names.get(bIndex.ordinal()));
            bOut1.get(1).peekLast().setFixed(true);
            Lout.appendList(bOut1.get(1));
            String name2 = (String) names.get(bComplementIndex);
            Lout.addItem(new MathLine(figureFactory.formatTerm(bComplementIndex,
                    bInfo.getCoefficient()), name2));
            Lout.addItem(new MathLine(figureFactory.buildFormulaWithCoefficients(index,
                    complementIndex, bComplementIndex,
                    aInfo.getCoefficient(), bInfo.getCoefficient())));

            // Builds (a1 - a2) / (1 + a1·a2). The 1 + a1·a2 term is never 0 here, because that
            // case was classified as perpendicular above.
            MathNode tg = new CompositeExpression(
                    CompositeExpression.difference(aInfo.getCoefficient(),
                            bInfo.getCoefficient()),
                    CompositeExpression.Operator.Division);
            ((CompositeExpression) tg).setDivisor(CompositeExpression.sum(
                    new FractionExpression(1L),
                    CompositeExpression.product(aInfo.getCoefficient(), bInfo.getCoefficient())));
            TrigFunction trigFunction1 = new TrigFunction(TrigFunction.TrigKind.Tg,
                    new Symbol("a", this.cellTable.getTokens(index)));
            Lout.addItem(new MathLine(figureFactory.equate(
                    trigFunction1.toStrings(), ExprTags.wrapAbsolute(tg.toStrings()))));
            // The first line shows the formula with the slopes substituted. After reset, the
            // evaluated value is shown.
            tg.reset();
            Lout.addItem(new MathLine(figureFactory.equate(
                    trigFunction1.toStrings(), ExprTags.wrapAbsolute(tg.toStrings()))));
            // The tangent of the acute angle is the absolute value shown above, so a negative value
            // is replaced by its opposite. The angle reported is then atan of the result, in
            // degrees.
            if (MathUtils.less(tg.getValue(), 0.)) {
                tg = CompositeExpression.negate(tg);
            }
            Lout.addItem(new MathLine(figureFactory.equate(trigFunction1.toStrings(),
                    tg.toStrings())));
            MathNode angleVal = FractionExpression.fromDouble(MathUtils.radiansToDegrees(Math.atan(tg.getValue())));
            angleVal.setEditable(true);
            Lout.addItem(new MathLine(figureFactory.formatTerm(index,
                    angleVal), 0, 0, FontStyle.NormalBold, -1, null, null, true, LineType.Result));
            setCell(index, angleVal);
        } else {
            // One of the lines has the form x = c
            CompositeExpression expr = new CompositeExpression(new FractionExpression(90L),
                    CompositeExpression.Operator.Addition);
            expr.setDivisor(CompositeExpression.reciprocal(
                    new Symbol("a", this.cellTable.getTokens(index))));
            TrigFunction tg = new TrigFunction(TrigFunction.TrigKind.Tg, expr);
            TrigFunction ctg = new TrigFunction(TrigFunction.TrigKind.Ctg,
                    new Symbol("a", this.cellTable.getTokens(index)));
            // Picks the slope cell of the line that contains y, because the other line is of the
            // form x = c and has no slope.
            int target = aHasY ? complementIndex : bComplementIndex;
            calculateInputs(index, new int[]{aIndex.ordinal(), bIndex.ordinal()});
            aOut1.get(1).getItem(0).setAltLabel((String) names.get(aIndex.ordinal()));
            aOut1.get(1).peekLast().setFixed(true);
            Lout.appendList(aOut1.get(1));
            // coeff is overwritten when the second line has y, so it always ends up holding the
            // slope of the only line with y. This branch runs only when exactly one line lacks y.
            MathNode coeff;
            if (aHasY) {
                coeff = aInfo.getCoefficient();
                String name = (String) names.get(complementIndex);
                Lout.addItem(new MathLine(figureFactory.formatTerm(complementIndex,
                        coeff), name));
            } else {
                coeff = null;
            }
            bOut1.get(1).getItem(0).setAltLabel((String) names.get(bIndex.ordinal()));
            bOut1.get(1).peekLast().setFixed(true);
            Lout.appendList(bOut1.get(1));
            if (bHasY) {
                coeff = bInfo.getCoefficient();
                String name = (String) names.get(bComplementIndex);
                Lout.addItem(new MathLine(figureFactory.formatTerm(bComplementIndex,
                        coeff), name));
            }

            String indexStr = aHasY ? "1" : "2";
            Symbol b1 = new Symbol("b");
            b1.setAliases(new String[]{"b", ExprTags.subStart, indexStr, ExprTags.subEnd});
            Symbol a1 = new Symbol("a");
            a1.setAliases(new String[]{"a", ExprTags.subStart, indexStr, ExprTags.subEnd});
            Symbol xs2 = new Symbol("x");
            xs2.setAliases(new String[]{"x"});
            Symbol ys2 = new Symbol("y");
            ys2.setAliases(new String[]{"y"});
            String[] str1 = figureFactory.buildLinearCombinationWithSubstitution(
                    ElementType.LineAB.ordinal(), ElementType.PointZ.ordinal(),
                    a1, b1, xs2, ys2).getLines();
            String[] str2 = new String[]{"x=c"};
            TextValue info = new TextFormatter().format(Messages.get("Kąt ostry między prostą"
                    + " %s i prostą w postaci %s możemy wyznaczyć ze wzoru"), str1, str2);
            Lout.addItem(new MathLine(figureFactory.equate(tg.toStrings(),
                    ExprTags.wrapAbsolute(cellTable.getTokens(target))), info));
            Lout.addItem(new MathLine(figureFactory.equate(tg.toStrings(), ExprTags.wrapAbsolute(coeff.toStrings()))));
            // Same sign handling as for two sloped lines: a negative slope is replaced by its
            // reciprocal before the angle is taken from 1/coeff.
            if (MathUtils.less(coeff.getValue(), 0.)) {
                coeff = CompositeExpression.reciprocal(coeff);
            }
            Lout.addItem(new MathLine(figureFactory.appendValueLabeled(tg.toStrings(), coeff, null, false)));
            info = new TextFormatter().format(Messages.get("Z własności funkcji trygonometrycznych wynika, że"));
            Lout.addItem(new MathLine(figureFactory.appendValueLabeled(tg.toStrings(), ctg, null, false), info));
            Lout.addItem(new MathLine(figureFactory.appendValueLabeled(ctg.toStrings(), coeff, null, false)));
            // The angle to a vertical line is the complement of the sloped line's own angle, hence
            // atan(1/a). Example: a = 1 gives atan(1) = 45 degrees; a = 0 divides to infinity and
            // gives 90. Only the x = c branch reaches here, so coeff comes from whichever line
            // contains y.
            MathNode angleVal = FractionExpression.fromDouble(MathUtils.radiansToDegrees(Math.atan(1.0 / coeff.getValue())));
            angleVal.setEditable(true);
            Lout.addItem(new MathLine(figureFactory.formatTerm(index,
                    angleVal), 0, 0, FontStyle.NormalBold, -1, null, null, true, LineType.Result));
            setCell(index, angleVal);
        }
        endCalculation(index);
    }

    public MathNode getTangent() {
        return this.pointCX;
    }

    /**
     * Writes the equation of a line passing through two points that share the
     * same coordinate (either same x or same y). The result is stored at the
     * target cell.
     *
     * @param cell target cell index for the resulting equation
     * @param aIndex index of the first coordinate cell
     * @param bIndex index of the second coordinate cell
     */
    public void writeSameCoordinateLine(ElementType cell, ElementType aIndex, ElementType bIndex) {
        MathNode aVal = getCellValue(aIndex.ordinal());
        MathNode bVal = getCellValue(bIndex.ordinal());

        if (aVal == null || bVal == null) {
            return;
        }

        // Check if points have the same coordinate
        if (!MathUtils.nearlyEquals(aVal.getValue(), bVal.getValue())) {
            return;
        }

        int index = cell.ordinal();
        beginCalculation(index);

        LineList output = this.getCalculations(index);
        // The variable follows the kind of coordinate cell: an x coordinate gives x = value, and
        // anything else gives y = value.
        String variableName = isPointXCoordinate(aIndex.ordinal()) ? "x" : "y";
        Symbol resultVariable = new Symbol(variableName);

        calculateInputs(index, new int[]{aIndex.ordinal(), bIndex.ordinal()});
        TextValue info = new TextFormatter().format(
                Messages.get("Równanie prostej przechodzącej przez punkty o tej samej współrzędnej %s "),
                new String[][]{resultVariable.toStrings()});

        output.addItem(new MathLine(
                figureFactory.appendTermAt(resultVariable.toStrings(), aIndex.ordinal()), info));

        // Store result as equation: x = value or y = value
        Equation result = new Equation(resultVariable, aVal.clone(), Relation.Equal);
        this.storeLine(index, result);
        output.addItem(new MathLine(
                figureFactory.equate(result.getLhs().toStrings(), result.getRhs().toStrings()),
                null, true, LineType.Result));

        endCalculation(index);
    }

    public MathNode getNormal() {
        return this.pointCY;
    }
	/**
	 * Distance between two lines. Returns without output unless both figures are valid lines.
	 * Parallel lines with matching or opposite coefficients use the general-form formula. Any
	 * other pair uses a point on one line and its distance to the other line.
	 */
	public void solveLinesDistance(final ElementType solveFor, final ElementType element1, final ElementType element2) {
		Equation line1 = findFigureByIndex(element1.ordinal());
		Equation line2 = findFigureByIndex(element2.ordinal());

		if (!lineRelations.isDefined(line1) || !lineRelations.isDefined(line2)) {
			return;
		}

		final int targetSlot = solveFor.ordinal();
		beginCalculation(targetSlot);

		LineList calc = getCalculations(targetSlot);
		// Lines reported here as coinciding get a distance of zero and end at once. No coefficient
		// formula is shown for them.
		if (lineRelations.areIntersecting(line1, line2)) {
			addExplanation(targetSlot,
					new TextFormatter().format(Messages.translate("Proste %s i %s się pokrywają"),
							cellTable.getTokens(element1.ordinal()), cellTable.getTokens(element2.ordinal())));
			MathNode zero = new FractionExpression(0L);
			setCell(targetSlot, zero);
			calc.addItem(new MathLine(figureFactory.formatTerm(targetSlot, zero), LineType.Result));
			endCalculation(targetSlot);
			return;
		}

		IntersectionSolver solver1 = new IntersectionSolver(line1, null, null);
		solver1.prepare(false, false);
		IntersectionSolver solver2 = new IntersectionSolver(line2, null, null);
		solver2.prepare(false, false);
		if (!solver1.isValid() || !solver2.isValid()) {
			endCalculation(targetSlot);
			return;
		}

		// The first pair of coefficient sets comes from prepare(false, ...). When A and B match,
		// or are exactly negated, the lines can use the |C1 - C2| formula directly.
		boolean isSameValues = MathUtils.nearlyEquals(solver1.getA().getValue(), solver2.getA().getValue())
				&& MathUtils.nearlyEquals(solver1.getB().getValue(), solver2.getB().getValue());
		boolean isOppositeValues = false;
		boolean useNormalizedEquationFor1 = false;
		if (!isSameValues) {
			isOppositeValues = MathUtils.nearlyEquals(solver1.getA().getValue(), -solver2.getA().getValue())
					&& MathUtils.nearlyEquals(solver1.getB().getValue(), -solver2.getB().getValue());
			if (!isOppositeValues) {
				// The first comparison failed, so both lines are compared again after
				// prepare(true, ...). The flag is set even if this second comparison also fails.
				// It only matters inside the parallel branch below.
				IntersectionSolver solver3 = new IntersectionSolver(line1, null, null);
				solver3.prepare(true, false);
				IntersectionSolver solver4 = new IntersectionSolver(line2, null, null);
				solver4.prepare(true, false);
				isSameValues = MathUtils.nearlyEquals(solver3.getA().getValue(), solver4.getA().getValue())
						&& MathUtils.nearlyEquals(solver3.getB().getValue(), solver4.getB().getValue());
				if (!isSameValues) {
					isOppositeValues = MathUtils.nearlyEquals(solver3.getA().getValue(), -solver4.getA().getValue())
							&& MathUtils.nearlyEquals(solver3.getB().getValue(), -solver4.getB().getValue());
				}
				useNormalizedEquationFor1 = true;
			}
		}
		if (isSameValues || isOppositeValues) {
			addExplanation(targetSlot, new TextFormatter()
					.format(Messages.translate("Wzór na odległość między prostymi równoległymi podanymi w postaci ogólnej")));
			calc.addItem(new MathLine(figureFactory.buildAbsDifference(targetSlot, element1.ordinal(), element2.ordinal())));
			calculateInputs(targetSlot, new int[]{element1.ordinal(), element2.ordinal()});
			addExplanation(targetSlot, new TextFormatter().format((String) names.get(element1.ordinal())));
			// These solvers rebuild the coefficients and write their steps into calc, so they
			// appear in the explanation. They use the same prepare mode that made the comparison
			// succeed.
			IntersectionSolver solver3 = new IntersectionSolver(line1, calc, figureFactory, element1.ordinal());
			solver3.prepare(useNormalizedEquationFor1, false);
			addExplanation(targetSlot, new TextFormatter().format((String) names.get(element2.ordinal())));
			IntersectionSolver solver4 = new IntersectionSolver(line2, calc, figureFactory, element2.ordinal());
			// The second flag is true only when the coefficients were found to be opposite. Its
			// value depends on the comparison above.
			solver4.prepare(useNormalizedEquationFor1, isOppositeValues);

			TextValue description = new TextFormatter().format(Messages.translate("Podstawiamy do wzoru"));
			calc.addItem(new MathLine(figureFactory.buildAbsDifferenceWithCoefficients(targetSlot, element1.ordinal(),
					element2.ordinal(), solver3.getA(), solver3.getB(), solver3.getC(), solver4.getC()), description));
			// The value is shown once as computed. It is then reset and stored, and shown again as
			// the final result line.
			MathNode result = lineRelations.computeSumPoint(solver3.getA(), solver3.getB(), solver3.getC(), solver4.getC());
			calc.addItem(new MathLine(figureFactory.formatTerm(targetSlot, result)));
			result.reset();
			setCell(targetSlot, result);
			calc.addItem(new MathLine(figureFactory.formatTerm(targetSlot, result), LineType.Result));

			endCalculation(targetSlot);
			return;
		}

		Equation displayLine;
		// By default the point is found on element1 and measured against element2. The block below
		// can swap both the equations and the labels.
		ElementType movingPointSource = element1; //  Punkt obliczany najpierw na tej prostej
		ElementType targetLine = element2;
		// When line2 has neither side near zero, the roles are swapped. The point is then taken on
		// line2 and measured to line1. The labels are swapped with the equations so the text stays
		// consistent.
		if (!MathUtils.nearlyEquals(line2.getRhs().getValue(), 0) && !MathUtils.nearlyEquals(line2.getLhs().getValue(), 0)) {
			Equation temporary = line1;
			line1 = line2;
			line2 = temporary;
			ElementType temporaryLine = movingPointSource;
			movingPointSource = targetLine;
			targetLine = temporaryLine;
		}

		Equation equation1_general = new Equation(line1.getLhs().clone(), line1.getRhs().clone(), line1.getOperator());
		MathNode equation1_diff = CompositeExpression.subtract(equation1_general.getLhs(), equation1_general.getRhs());
		// The equation is solved for y when it contains y, otherwise for x. The other variable is
		// then set to 0 to get one point. For example, 2x + y - 4 = 0 gives y = -2x + 4, then x =
		// 0 gives the point (0, 4).
		boolean isByY = ExprUtils.containsVariable(equation1_diff, "y");
		ExprUtils.containsVariable(equation1_diff, "x");
		EquationSolver eSolver = EquationSolver.createPair(equation1_general.getLhs(), equation1_general.getRhs(), !isByY);
		ArrayList<LineList> solveList = eSolver.buildSolution();
		displayLine = new Equation(new Symbol(eSolver.getVariables().getPrimaryName(), eSolver.getVariables().getTokens()),
				eSolver.getSimplified(), Relation.Equal);

		addExplanation(targetSlot, new TextFormatter()
				.format(Messages.translate("Wyznaczymy dowolny punkt na prostej %s i obliczymy odległość tego punktu od prostej %s"),
						cellTable.getTokens(movingPointSource.ordinal()), cellTable.getTokens(targetLine.ordinal())));
		calculateInputs(targetSlot, new int[]{element1.ordinal(), element2.ordinal()});
		// Index 1 of the solution lists holds the steps that are appended to the calculation. Both
		// solvers must return at least two lists.
		solveList.get(1).getItem(0).setAltLabel((String) names.get(movingPointSource.ordinal()));
		solveList.get(1).peekLast().setFixed(true);
		calc.appendList(solveList.get(1));

		ElementType targetPoint1 = ElementType.PointA;
		TextValue description1 = new TextFormatter().format(Messages.translate("Wyznaczamy współrzędne dowolnego punktu %s na prostej %s np. gdy %s=%s"),
				cellTable.getTokens(targetPoint1.ordinal()), cellTable.getTokens(movingPointSource.ordinal()),
				new String[]{isByY ? "x" : "y"}, new String[]{Integer.toString(0)});
		EquationSolver eSolver2 = EquationSolver.createPair(displayLine.getLhs().clone().substitute(isByY ? "x" : "y", new FractionExpression(0L)),
				displayLine.getRhs().clone().substitute(isByY ? "x" : "y", new FractionExpression(0L)), !isByY);
		solveList = eSolver2.buildSolution();
		solveList.get(1).getItem(0).setSecondValue(description1);
		calc.appendList(solveList.get(1));
		// This returns when no value exists for the chosen coordinate.
		if (!eSolver2.hasSolution()) {
			return;
		}

		MathNode value1 = isByY ? new FractionExpression(0L) : eSolver2.getSimplified();
		MathNode value2 = isByY ? eSolver2.getSimplified() : new FractionExpression(0L);
		calc.addItem(new MathLine(figureFactory.buildHalvedSquareEquationWithLabels(targetPoint1.ordinal(), value1, value2)));
		// PointA is stored only for the duration of the point-to-line steps. It is cleared right
		// afterwards so the temporary point is not left in the cells.
		setCell(figureFactory.getFirstComponent(targetPoint1.ordinal()), value1);
		setCell(figureFactory.getSecondComponent(targetPoint1.ordinal()), value2);

		addPointLineDistanceSteps(targetSlot, targetPoint1.ordinal(), targetLine.ordinal());

		setCell(figureFactory.getFirstComponent(targetPoint1.ordinal()), null);
		setCell(figureFactory.getSecondComponent(targetPoint1.ordinal()), null);
		endCalculation(targetSlot);
	}
	private ElementType currentElement;

	/**
	 * Angle bisector through the vertex. A point Z is built on the side2 arm at the same distance
	 * from the vertex as side1. This makes the triangle side1-vertex-Z isosceles, and the bisector
	 * is the perpendicular bisector of side1-Z. For example, with A(0,0), B(3,0) and C(0,4): |AB|
	 * = 3, |AC| = 4, u = (0,4), v = (3/4)u = (0,3), and Z = (0,3).
	 */
	public void solveAngleBisector(final ElementType solveFor, final ElementType vertex, final ElementType side1, final ElementType side2) {
		// All three points need both coordinates. Otherwise nothing is computed and no calculation
		// is started.
		if (!hasBothValues(vertex.ordinal()) || !hasBothValues(side1.ordinal()) || !hasBothValues(side2.ordinal())) {
			return;
		}
		MathNode pointB_x = getFirstLineValue(side1.ordinal());
		MathNode pointB_y = getSecondLineValue(side1.ordinal());
		MathNode pointC_x = getFirstLineValue(side2.ordinal());
		MathNode pointC_y = getSecondLineValue(side2.ordinal());
		MathNode pointA_x = getFirstLineValue(vertex.ordinal());
		MathNode pointA_y = getSecondLineValue(vertex.ordinal());
		int hypothesisPointZ = ElementType.PointZ.ordinal();
		final int targetSlot = solveFor.ordinal();
		beginCalculation(targetSlot);

		LineList calc = getCalculations(targetSlot);
		addExplanation(targetSlot, new TextFormatter().format(Messages.translate("Na ramionach kąta budujemy trójkąt równoramienny. "
						+ "Szukana dwusieczna jest symetralną odcinka będącego podstawą tego trójkąta. Przyjmijmy, że odcinek "
						+ "%s%s jest jednym z ramion trójkąta, a drugi zostanie obliczony"),
					cellTable.getTokens(vertex.ordinal()), cellTable.getTokens(side1.ordinal())));
		calculateInputs(targetSlot, new int[]{vertex.ordinal(), side1.ordinal(), side2.ordinal()});
		TextValue description;
		description = new TextFormatter().format(Messages.translate("Wyznaczamy długość odcinka |%s%s|"),
				cellTable.getTokens(vertex.ordinal()), cellTable.getTokens(side1.ordinal()));
		calc.addItem(new MathLine(figureFactory.buildSquaredSumEquationFull(vertex.ordinal(), side1.ordinal(), null, null, null, null, null, true), description));
		MathLine line = new MathLine(figureFactory.buildSquaredSumEquationFull(vertex.ordinal(), side1.ordinal(), pointA_x, pointA_y, pointB_x, pointB_y, null, true));
		calc.addItem(line);
		MathNode distanceAB = computeDistance(pointA_x, pointA_y, pointB_x, pointB_y);
		calc.addItem(new MathLine(figureFactory.appendValue(cellTable.getResolvedTokens(figureFactory.getCrossTerm(vertex.ordinal(),
				side1.ordinal())), distanceAB)));

		description = new TextFormatter().format(Messages.translate("Wyznaczamy długość odcinka |%s%s|"),
				cellTable.getTokens(vertex.ordinal()), cellTable.getTokens(side2.ordinal()));
		calc.addItem(new MathLine(figureFactory.buildSquaredSumEquationFull(vertex.ordinal(), side2.ordinal(), null, null, null, null, null, true), description));
		calc.addItem(new MathLine(figureFactory.buildSquaredSumEquationFull(vertex.ordinal(), side2.ordinal(), pointA_x, pointA_y, pointC_x, pointC_y, null, true)));
		MathNode distanceAC = computeDistance(pointA_x, pointA_y, pointC_x, pointC_y);
		calc.addItem(new MathLine(figureFactory.appendValue(cellTable.getResolvedTokens(figureFactory.getCrossTerm(vertex.ordinal(),
				side2.ordinal())), distanceAC)));

		// When the arms are already equally long, the triangle is already isosceles. The
		// perpendicular bisector of side1-side2 is used directly, and no Z is built.
		if (MathUtils.nearlyEquals(distanceAB.getValue(), distanceAC.getValue())) {
			addExplanation(targetSlot, new TextFormatter().format(Messages.translate("Odcinki są takiej samej długości, więc trójkąt "
							+ "%s%s%s jest już równoramienny. Symetralna odcinka %s%s będzie szukaną dwusieczną kąta"),
					cellTable.getTokens(side1.ordinal()), cellTable.getTokens(vertex.ordinal()),
					cellTable.getTokens(side2.ordinal()), cellTable.getTokens(side1.ordinal()),
					cellTable.getTokens(side2.ordinal())));
			addPerpendicularBisectorSteps(targetSlot, side1.ordinal(), side2.ordinal(), ElementType.Midpoint.ordinal());
			endCalculation(targetSlot);
			return;
		}

		description = new TextFormatter().format(Messages.translate("Wyznaczamy stosunek długości odcinka |%s%s| do |%s%s|"),
				cellTable.getTokens(vertex.ordinal()), cellTable.getTokens(side1.ordinal()),
				cellTable.getTokens(vertex.ordinal()), cellTable.getTokens(side2.ordinal()));
		CompositeExpression list = CompositeExpression.divide(new Symbol("x",
					cellTable.getResolvedTokens(figureFactory.getCrossTerm(vertex.ordinal(),
					side1.ordinal()))), new Symbol("y", cellTable.getResolvedTokens(figureFactory.getCrossTerm(vertex.ordinal(), side2.ordinal()))));
		// This is the ratio |vertex-side1| / |vertex-side2|. Scaling u by it gives a vector along
		// the side2 arm whose length equals |vertex-side1|. The distances are nearly equal only in
		// the branch above, so the two lengths differ here.
		CompositeExpression quotientExpression = CompositeExpression.divide(distanceAB, distanceAC);
		line = new MathLine(figureFactory.appendValueLabeled(list.toStrings(), quotientExpression, null, false), description);
		calc.addItem(line);
		// The ratio is shown before and after reset. The same expression object is later used to
		// scale u.
		quotientExpression.reset();
		line = new MathLine(figureFactory.appendValueLabeled(list.toStrings(), quotientExpression, null, false));
		calc.addItem(line);

		description = new TextFormatter().format(Messages.translate("Wyznaczamy wektor z punktu %s do punktu %s. Oznaczmy go jako %s"),
				cellTable.getTokens(vertex.ordinal()), cellTable.getTokens(side2.ordinal()), cellTable.getTokens(ElementType.VectorU.ordinal()));
		line = new MathLine(figureFactory.buildRangeEquation(ElementType.VectorU.ordinal(), vertex.ordinal(), side2.ordinal()), description);
		calc.addItem(line);
		line = new MathLine(figureFactory.buildRangeEquationWithLabels(ElementType.VectorU.ordinal(), vertex.ordinal(), side2.ordinal(), pointA_x, pointA_y, pointC_x, pointC_y));
		calc.addItem(line);
		MathNode vectorU_x = CompositeExpression.subtract(pointC_x, pointA_x);
		MathNode vectorU_y = CompositeExpression.subtract(pointC_y, pointA_y);
		line = new MathLine(figureFactory.buildHalvedSquareEquationWithLabels(ElementType.VectorU.ordinal(), vectorU_x, vectorU_y));
		calc.addItem(line);

		description = new TextFormatter().format(Messages.translate("Wyznaczamy wektor o długości odcinka |%s%s| na drugim ramieniu kąta"),
				cellTable.getTokens(vertex.ordinal()), cellTable.getTokens(side1.ordinal()));
		CompositeExpression quotient2 = new CompositeExpression(quotientExpression, CompositeExpression.Operator.Multiplication);
		quotient2.appendSymbol(new Symbol("u", cellTable.getResolvedTokens(ElementType.VectorU.ordinal())));
		line = new MathLine(figureFactory.formatTerm(ElementType.VectorV.ordinal(), quotient2), description);
		calc.addItem(line);
		// v = ratio * u, taken componentwise.
		MathNode vectorV_x = CompositeExpression.scale(quotientExpression, vectorU_x);
		MathNode vectorV_y = CompositeExpression.scale(quotientExpression, vectorU_y);
		line = new MathLine(figureFactory.buildHalvedSquareEquationWithLabels(ElementType.VectorV.ordinal(), vectorV_x, vectorV_y));
		calc.addItem(line);

		description = new TextFormatter().format(Messages.translate("Wyznaczamy na drugim ramieniu kąta punkt %s, równooddalony od wierzchołka "
						+ "%s jak punkt %s i otrzymujemy trójkąt równoramienny %s%s%s"),
				cellTable.getTokens(hypothesisPointZ), cellTable.getTokens(vertex.ordinal()),
				cellTable.getTokens(side1.ordinal()), cellTable.getTokens(side1.ordinal()),
				cellTable.getTokens(vertex.ordinal()), cellTable.getTokens(hypothesisPointZ));
		line = new MathLine(figureFactory.buildSwitchedEquation(hypothesisPointZ,
				ElementType.VectorV.ordinal(), vertex.ordinal(), hypothesisPointZ), description);
		calc.addItem(line);
		line = new MathLine(figureFactory.buildSwitchedEquationWithLabels(hypothesisPointZ,
				ElementType.VectorV.ordinal(), vertex.ordinal(), hypothesisPointZ, vectorV_x, vectorV_y, pointA_x, pointA_y));
		calc.addItem(line);

		// Z = vertex + v, which puts Z on the side2 arm at the side1 distance from the vertex.
		MathNode pointZ_x = CompositeExpression.add(pointA_x, vectorV_x);
		MathNode pointZ_y = CompositeExpression.add(pointA_y, vectorV_y);
		line = new MathLine(figureFactory.buildHalvedSquareEquationWithLabels(hypothesisPointZ, pointZ_x, pointZ_y));
		calc.addItem(line);

		addExplanation(targetSlot, new TextFormatter().format(Messages.translate("Wyznaczamy symetralną odcinka %s%s będącego podstawą trójkąta "
						+ "równoramiennego %s%s%s. Symetralna będzie szukaną dwusieczną kąta"),
				cellTable.getTokens(side1.ordinal()), cellTable.getTokens(hypothesisPointZ),
				cellTable.getTokens(side1.ordinal()), cellTable.getTokens(vertex.ordinal()),
				cellTable.getTokens(hypothesisPointZ)));

		// Z's coordinates are placed in the cells only while the bisector steps read them. They
		// are cleared straight afterwards.
		setCell(figureFactory.getFirstComponent(hypothesisPointZ), pointZ_x);
		setCell(figureFactory.getSecondComponent(hypothesisPointZ), pointZ_y);
		addPerpendicularBisectorSteps(targetSlot, side1.ordinal(), hypothesisPointZ, ElementType.Midpoint.ordinal());
		setCell(figureFactory.getFirstComponent(hypothesisPointZ), null);
		setCell(figureFactory.getSecondComponent(hypothesisPointZ), null);
		endCalculation(targetSlot);
	}


	@Override
	protected void recalculate() {
		// onInit runs first so each pass starts from state rebuilt from the current inputs.
		resetSheets();
		boolean loop = true;
		// The working set is a clone of inputIds plus outputIds; adding to it later never changes
		// inputIds or outputIds themselves.
		ArrayList availableSymbols = (ArrayList) inputIds.clone();
		availableSymbols.addAll((ArrayList) outputIds.clone());
		// Repeats whole passes while any deduction in the previous pass succeeded, so a fact found
		// late in one pass can feed an earlier check in the next. The loop ends after a pass with
		// no success, or as soon as the selected element is deduced.
		while (loop) {
			loop = false;
			// once the selected element itself is deduced, stop searching
			if (selectedElement != null && tryDeduceFact(selectedElement, availableSymbols)) {
				markOutput(selectedElement.ordinal());
				break;
			}
			// A whole point brings both its coordinates with it, so each coordinate is added to
			// outputIds too.
			if (tryDeduceFact(ElementType.PointA, availableSymbols)) {
				loop = true;
				int eid = ElementType.PointA.ordinal();
				outputIds.add(eid);
				outputIds.add(ElementType.PointAX.ordinal());
				outputIds.add(ElementType.PointAY.ordinal());
			}
			// A single coordinate counts the whole point as known only when the other coordinate
			// is among the inputs. A coordinate that is merely deduced does not complete the point
			// here.
			if (tryDeduceFact(ElementType.PointAX, availableSymbols)) {
				loop = true;
				int eid = ElementType.PointAX.ordinal();
				if (inputIds.contains(ElementType.PointAY.ordinal())) { // if all coordinates -> add Symbol
					outputIds.add(ElementType.PointA.ordinal());
				}
				outputIds.add(eid);
			}
			if (tryDeduceFact(ElementType.PointAY, availableSymbols)) {
				loop = true;
				int eid = ElementType.PointAY.ordinal();
				if (inputIds.contains(ElementType.PointAX.ordinal())) // if all coordinates -> add Symbol
				{
					outputIds.add(ElementType.PointA.ordinal());
				}
				outputIds.add(eid);
			}
			if (tryDeduceFact(ElementType.PointB, availableSymbols)) {
				loop = true;
				int eid = ElementType.PointB.ordinal();
				outputIds.add(eid);
				outputIds.add(ElementType.PointBX.ordinal());
				outputIds.add(ElementType.PointBY.ordinal());
			}
			if (tryDeduceFact(ElementType.PointBX, availableSymbols)) {
				loop = true;
				int eid = ElementType.PointBX.ordinal();
				if (inputIds.contains(ElementType.PointBY.ordinal())) // if all coordinates -> add Symbol
				{
					outputIds.add(ElementType.PointB.ordinal());
				}
				outputIds.add(eid);
			}
			if (tryDeduceFact(ElementType.PointBY, availableSymbols)) {
				loop = true;
				int eid = ElementType.PointBY.ordinal();
				if (inputIds.contains(ElementType.PointBX.ordinal())) // if all coordinates -> add Symbol
				{
					outputIds.add(ElementType.PointB.ordinal());
				}
				outputIds.add(eid);
			}
			// Midpoint, MidpointX and MidpointY are never deduced in ReflectLineAboutPoint mode.
			if (mode != ConstructionType.ReflectLineAboutPoint) {
				if (tryDeduceFact(ElementType.Midpoint, availableSymbols)) {
					loop = true;
					int eid = ElementType.Midpoint.ordinal();
					outputIds.add(eid);
					outputIds.add(ElementType.MidpointX.ordinal());
					outputIds.add(ElementType.MidpointY.ordinal());
				}
				if (tryDeduceFact(ElementType.MidpointX, availableSymbols)) {
					loop = true;
					int eid = ElementType.MidpointX.ordinal();
					if (inputIds.contains(ElementType.MidpointY.ordinal())) { // if all coordinates -> add Symbol
						outputIds.add(ElementType.Midpoint.ordinal());
					}
					outputIds.add(eid);
				}
				if (tryDeduceFact(ElementType.MidpointY, availableSymbols)) {
					loop = true;
					int eid = ElementType.MidpointY.ordinal();
					if (inputIds.contains(ElementType.MidpointX.ordinal())) // if all coordinates -> add Symbol
					{
						outputIds.add(ElementType.Midpoint.ordinal());
					}
					outputIds.add(eid);
				}
			}

			if (tryDeduceFact(ElementType.PointZ, availableSymbols)) {
				loop = true;
				int eid = ElementType.PointZ.ordinal();
				outputIds.add(eid);
				outputIds.add(ElementType.PointZX.ordinal());
				outputIds.add(ElementType.PointZY.ordinal());
			}
			if (tryDeduceFact(ElementType.PointZX, availableSymbols)) {
				loop = true;
				int eid = ElementType.PointZX.ordinal();
				if (inputIds.contains(ElementType.PointZY.ordinal())) // if all coordinates -> add Symbol
				{
					outputIds.add(ElementType.PointZ.ordinal());
				}
				outputIds.add(eid);
			}
			if (tryDeduceFact(ElementType.PointZY, availableSymbols)) {
				loop = true;
				int eid = ElementType.PointZY.ordinal();
				if (inputIds.contains(ElementType.PointZX.ordinal())) // if all coordinates -> add Symbol
				{
					outputIds.add(ElementType.PointZ.ordinal());
				}
				outputIds.add(eid);
			}
			// LengthAB is deduced only in Segment mode.
			if (mode == ConstructionType.Segment && tryDeduceFact(ElementType.LengthAB, availableSymbols)) {
				loop = true;
				int eid = ElementType.LengthAB.ordinal();
				outputIds.add(eid);
			}
			if (tryDeduceFact(ElementType.LineAB, availableSymbols)) {
				loop = true;
				int eid = ElementType.LineAB.ordinal();
				outputIds.add(eid);
			}
			if (tryDeduceFact(ElementType.BisectorAB, availableSymbols)) {
				loop = true;
				int eid = ElementType.BisectorAB.ordinal();
				outputIds.add(eid);
			}
			// Elements marked optional are not deduced in this loop. The same guard appears on the
			// distances, the descriptive condition and the vector.
			if (!isOptional(ElementType.PerpendicularLineAB.ordinal())
					&& tryDeduceFact(ElementType.PerpendicularLineAB, availableSymbols)) {
				loop = true;
				int eid = ElementType.PerpendicularLineAB.ordinal();
				outputIds.add(eid);
			}
			if (!isOptional(ElementType.ParallelLineAB.ordinal())
					&& tryDeduceFact(ElementType.ParallelLineAB, availableSymbols)) {
				loop = true;
				int eid = ElementType.ParallelLineAB.ordinal();
				outputIds.add(eid);
			}
			// The reflected or translated line exists only in the three transform modes.
			if (mode == ConstructionType.ReflectLineAboutPoint || mode == ConstructionType.ReflectLineAboutLine
					|| mode == ConstructionType.TranslateLineByVector) {
				if (tryDeduceFact(ElementType.LineABReflected, availableSymbols)) {
					loop = true;
					int eid = ElementType.LineABReflected.ordinal();
					outputIds.add(eid);
				}
			}
			if (tryDeduceFact(ElementType.LineAC, availableSymbols)) {
				loop = true;
				int eid = ElementType.LineAC.ordinal();
				outputIds.add(eid);
			}
			if (mode == ConstructionType.TwoLines || mode == ConstructionType.AngleValue) {
				if (tryDeduceFact(ElementType.AngleBetweenLines, availableSymbols)) {
					loop = true;
					int eid = ElementType.AngleBetweenLines.ordinal();
					outputIds.add(eid);
				}
			}
			if (mode == ConstructionType.AngleBisectorOfTwoLines || mode == ConstructionType.AngleBisector) {
				if (tryDeduceFact(ElementType.LineAngleBisector, availableSymbols)) {
					loop = true;
					int eid = ElementType.LineAngleBisector.ordinal();
					outputIds.add(eid);
				}
			}
			if (!isOptional(ElementType.DistanceFromPointZToLineAB.ordinal())
					&& tryDeduceFact(ElementType.DistanceFromPointZToLineAB, availableSymbols)) {
				loop = true;
				int eid = ElementType.DistanceFromPointZToLineAB.ordinal();
				outputIds.add(eid);
			}
			if (mode == ConstructionType.TwoLinesDistance && !isOptional(ElementType.DistanceBetweenLines.ordinal())
					&& tryDeduceFact(ElementType.DistanceBetweenLines, availableSymbols)) {
				loop = true;
				int eid = ElementType.DistanceBetweenLines.ordinal();
				outputIds.add(eid);
			}
			if (mode == ConstructionType.LineLineLocation || mode == ConstructionType.PointLineLocation
					|| mode == ConstructionType.ThreePointsLocation) {
				if (!isOptional(ElementType.DescriptiveCondition.ordinal())
						&& tryDeduceFact(ElementType.DescriptiveCondition, availableSymbols)) {
					loop = true;
					int eid = ElementType.DescriptiveCondition.ordinal();
					outputIds.add(eid);
				}
			}

			if (!isOptional(ElementType.VectorU.ordinal()) && tryDeduceFact(ElementType.VectorU, availableSymbols)) {
				loop = true;
				int eid = ElementType.VectorU.ordinal();
				outputIds.add(eid);
				outputIds.add(ElementType.VectorUX.ordinal());
				outputIds.add(ElementType.VectorUY.ordinal());
			}
			// The optional check for VectorUX and VectorUY tests VectorU, so all three parts are
			// skipped together.
			if (!isOptional(ElementType.VectorU.ordinal()) && tryDeduceFact(ElementType.VectorUX, availableSymbols)) {
				loop = true;
				int eid = ElementType.VectorUX.ordinal();
				if (inputIds.contains(ElementType.VectorUY.ordinal())) // if all coordinates -> add Symbol
				{
					outputIds.add(ElementType.VectorU.ordinal());
				}
				outputIds.add(eid);
			}
			if (!isOptional(ElementType.VectorU.ordinal()) && tryDeduceFact(ElementType.VectorUY, availableSymbols)) {
				loop = true;
				int eid = ElementType.VectorUY.ordinal();
				if (inputIds.contains(ElementType.VectorUX.ordinal())) // if all coordinates -> add Symbol
				{
					outputIds.add(ElementType.VectorU.ordinal());
				}
				outputIds.add(eid);
			}
			// outputIds may hold the same id many times over passes, and the working set grows
			// with every pass; membership checks are unaffected by the repeats.
			availableSymbols.addAll((ArrayList) outputIds.clone());
		}

		// Runs once after the loop, with the full set of deduced outputs.
		registerBasePoints();
	}

	/**
	 * Builds the bisectors of the angle between two lines. Every point (x, y) on a bisector is
	 * equally far from both lines, so |A1x+B1y+C1|/sqrt(A1²+B1²) = |A2x+B2y+C2|/sqrt(A2²+B2²).
	 * Dropping the absolute values gives two equations, one per bisector.
	 */
	public void addAngleBisector(ElementType id, ElementType baseFigureA, ElementType baseFigureB) {
		Equation eqA = findFigureByIndex(baseFigureA.ordinal());
		Equation eqB = findFigureByIndex(baseFigureB.ordinal());
		// Returns quietly with no calculation started if either base line is missing or lacks one
		// side of its equation.
		if (eqA == null || !eqA.hasBothSides())
			return;
		if (eqB == null || !eqB.hasBothSides())
			return;

		int eid = id.ordinal();
		beginCalculation(eid);
		LineList list = getCalculations(eid);
		Symbol varX = new Symbol("x");
		Symbol varY = new Symbol("y");
		String protoLine = Messages
				.getMessage("Wszystkie punkty dwusiecznej kąta mają taką samą odległość od prostych %s i %s. "
						+ "W związku z tym stosujemy wzór na odległość punktu od prostej i tworzymy równanie");
		TextValue comment = new TextFormatter().format(protoLine,
				cellTable.getTokens(baseFigureA.ordinal()), cellTable.getTokens(baseFigureB.ordinal()));
		addExplanation(eid, comment);

		// First shows the distance formula in symbolic form; the null coefficients leave A, B and
		// C unsubstituted.
		ArrayList distFromA = figureFactory.rightSide(figureFactory.buildProductSumEquationWithLabels(
				ElementType.DistanceFromPointZToLineAB.ordinal(), baseFigureA.ordinal(),
				ElementType.PointZ.ordinal(), varX, varY, null, null, null, null).getLines());
		ArrayList distFromB = figureFactory.rightSide(figureFactory.buildProductSumEquationWithLabels(
				ElementType.DistanceFromPointZToLineAB.ordinal(), baseFigureB.ordinal(),
				ElementType.PointZ.ordinal(), varX, varY, null, null, null, null).getLines());
		addPart(eid, new MathLine(figureFactory.joinLists(distFromA, distFromB)));
		calculateInputs(eid, new int[] { baseFigureA.ordinal(), baseFigureB.ordinal() });

		comment = new TextFormatter().format((String) names.get(baseFigureA.ordinal()));
		addExplanation(eid, comment);
		// Each IntersectionSolver pulls A, B and C out of its line's equation and writes its steps
		// into the same list.
		IntersectionSolver solverA = new IntersectionSolver(eqA, list, figureFactory, baseFigureA.ordinal());
		solverA.solve();

		comment = new TextFormatter().format((String) names.get(baseFigureB.ordinal()));
		addExplanation(eid, comment);
		IntersectionSolver solverB = new IntersectionSolver(eqB, list, figureFactory, baseFigureB.ordinal());
		solverB.solve();
		// Without coefficients for both lines, nothing past the explanation is produced and the
		// calculation is just closed.
		if (solverA.isSolvable() && solverB.isSolvable()) {
			MathNode functionA = CompositeExpression.sumOf(
					CompositeExpression.multiply(solverA.getA(), varX),
					CompositeExpression.multiply(solverA.getB(), varY),
					solverA.getC());
			// Denominator is (A² + B²)^(1/2). For example, A=3 and B=4 give 25^(1/2) = 5.
			CompositeExpression denomA = new CompositeExpression(
					CompositeExpression.power(solverA.getA(), new Fraction(2)),
					CompositeExpression.Operator.Addition);
			denomA.addTerm(CompositeExpression.power(solverA.getB(), new Fraction(2)));
			denomA.reset();
			denomA.multiply(new Fraction(1, 2));
			String[] stringsA = ExprTags.wrapFraction(
					ExprTags.wrapAbsolute(functionA.toStrings()), denomA.toStrings());
			CompositeExpression resultA = CompositeExpression.divide(functionA, denomA);
			// A denominator of 1, for example A=1 and B=0, is reset so the side is not shown
			// divided by 1.
			if (MathUtils.nearlyEquals(denomA.getValue(), 1.0))
				resultA.reset();

			MathNode functionB = CompositeExpression.sumOf(
					CompositeExpression.multiply(solverB.getA(), varX),
					CompositeExpression.multiply(solverB.getB(), varY),
					solverB.getC());
			CompositeExpression denomB = new CompositeExpression(
					CompositeExpression.power(solverB.getA(), new Fraction(2)),
					CompositeExpression.Operator.Addition);
			denomB.addTerm(CompositeExpression.power(solverB.getB(), new Fraction(2)));
			denomB.reset();
			denomB.multiply(new Fraction(1, 2));
			String[] stringsB = ExprTags.wrapFraction(
					ExprTags.wrapAbsolute(functionB.toStrings()), denomB.toStrings());
			CompositeExpression resultB = CompositeExpression.divide(functionB, denomB);
			if (MathUtils.nearlyEquals(denomB.getValue(), 1.0))
				resultB.reset();

			// second side with its first term negated (the other sign of the absolute value)
			CompositeExpression resultB2 = (CompositeExpression) resultB.clone();
			CompositeExpression minusOne = new CompositeExpression(new FractionExpression(-1),
					CompositeExpression.Operator.Multiplication);
			// Only term 0 is negated. This equals negating the whole right side only if resultB is
			// a single term at the top level.
			minusOne.addTerm(resultB2.getTerm(0));
			resultB2.getTerms().set(0, minusOne);

			protoLine = Messages.getMessage("Wstawiamy do równania wyznaczone współczynniki prostych %s i %s");
			TextFormatter formatter = new TextFormatter();
			comment = formatter.format(protoLine, cellTable.getTokens(baseFigureA.ordinal()),
					cellTable.getTokens(baseFigureB.ordinal()));

			ArrayList equationA = figureFactory.rightSide(figureFactory.buildProductSumEquationWithLabels(
				ElementType.DistanceFromPointZToLineAB.ordinal(), baseFigureA.ordinal(),
				ElementType.PointZ.ordinal(), varX, varY, solverA.getA(), solverA.getB(), solverA.getC(),
					null).getLines());
			ArrayList equationB = figureFactory.rightSide(figureFactory.buildProductSumEquationWithLabels(
				ElementType.DistanceFromPointZToLineAB.ordinal(), baseFigureB.ordinal(),
				ElementType.PointZ.ordinal(), varX, varY, solverB.getA(), solverB.getB(), solverB.getC(),
					null).getLines());
			addPart(eid, new MathLine(figureFactory.joinLists(equationA, equationB), comment));

			comment = new TextFormatter().format(Messages.getMessage("Wykonanie działań"));
			list.addItem(new MathLine(figureFactory.equate(stringsA, stringsB), comment));

			setText(eid, Messages.getMessage("Opuszczamy wartość bezwzględną i otrzymujemy 2 równania"));
			String[] lhsTokens = resultA.toStrings();
			String[] equalityView = figureFactory.appendValueLabeled(lhsTokens, resultB, null, false);
			list.addItem(new MathLine(equalityView));
			equalityView = figureFactory.appendValueLabeled(lhsTokens, resultB2, null, false);
			list.addItem(new MathLine(equalityView));
			list.addItem(new MathLine(new String[] {}, Messages.getMessage("Pierwsze równanie")));
			list.incrementDepth();

			ArgumentSlot slotA = new ArgumentSlot();
			ArgumentSlot slotB = new ArgumentSlot();
			MathNode diff = CompositeExpression.difference(resultA, resultB);
			String solveVar;
			// The solver picks the variable to isolate: x when the difference has no y, which is
			// the case for a vertical bisector, and y otherwise.
			if (!CompositeExpression.containsSymbol(diff, varY)) {
				solveVar = "x";
				slotA.setTokens(new String[] { "x" });
				slotB.setTokens(new String[] { "y" });
			} else {
				solveVar = "y";
				slotA.setTokens(new String[] { "y" });
				slotB.setTokens(new String[] { "x" });
			}
			// Clones are passed because resultA is used again for the second equation. The second
			// solver takes the originals, since nothing uses them afterwards.
			EquationSolver solver = new EquationSolver(resultA.clone(), resultB.clone(), Relation.Equal);
			solver.setVariables(slotA);
			solver.setXVariable(slotB);
			// Index 1 of buildSolution holds the step list; that is what the cast relies on.
			LineList subList = (LineList) solver.buildSolution().get(1);
			list.appendList(subList);
			if (solver.hasSolution()) {
				MathNode simplified = solver.getSimplified();
				Equation resolved = buildEquationLine(simplified, new Symbol(solveVar), varX);
				// The first bisector is saved with storeLine and the second with setLine, so the
				// two solutions land in different places.
				storeLine(eid, resolved);
				String[] resT = resolved.getLhs().getTokens();
				equalityView = figureFactory.equate(resT, resolved.getRhs().getTokens());
				list.addItem(new MathLine(equalityView, LineType.Result));
			}
			list.decrementDepth();
			list.addItem(new MathLine(new String[] {}, Messages.getMessage("Drugie równanie")));
			list.incrementDepth();

			diff = CompositeExpression.difference(resultA, resultB2);
			if (!CompositeExpression.containsSymbol(diff, varY)) {
				solveVar = "x";
				slotA.setTokens(new String[] { "x" });
				slotB.setTokens(new String[] { "y" });
			} else {
				solveVar = "y";
				slotA.setTokens(new String[] { "y" });
				slotB.setTokens(new String[] { "x" });
			}
			solver = new EquationSolver(resultA, resultB2, Relation.Equal);
			solver.setVariables(slotA);
			solver.setXVariable(slotB);
			subList = (LineList) solver.buildSolution().get(1);
			list.appendList(subList);
			if (solver.hasSolution()) {
				MathNode simplified = solver.getSimplified();
				Equation resolved = buildEquationLine(simplified, new Symbol(solveVar), varX);
				setLine(eid, resolved);
				String[] resT = resolved.getLhs().getTokens();
				equalityView = figureFactory.equate(resT, resolved.getRhs().getTokens());
				list.addItem(new MathLine(equalityView, LineType.Result));
			}
			list.decrementDepth();
		}
		// Closes the calculation on every path after the early returns, including when the
		// coefficients could not be found.
		endCalculation(eid);
	}

	/**
	 * Returns the pointZX field.
	 */
	public MathNode getEquation() {
		return pointZX;
	}
	private MathNode cachedLineValue;

	/**
	 * Wyznacza prostą przechodzącą przez punkt i nachyloną pod zadanym kątem
	 * do danej prostej. Dla kąta 90 stopni buduje prostą prostopadłą.
	 */
	public void solveLineAtAngle(ElementType target, ElementType angleElement,
			ElementType lineElement, ElementType pointElement) {
		Equation line = this.findFigureByIndex(lineElement.ordinal());
		MathNode angleNode = this.getCellValue(angleElement.ordinal());
		if (lineRelations.isDefined(line) && angleNode != null && this.hasBothValues(pointElement.ordinal())) {
			double angleValue = angleNode.getValue();
			if (MathUtils.nearlyEquals(angleValue, 90.0)) {
				this.addPerpendicularLineSteps(target.ordinal(), lineElement.ordinal(), pointElement.ordinal());
			} else {
				MathNode pointX = this.getFirstLineValue(pointElement.ordinal());
				MathNode pointY = this.getSecondLineValue(pointElement.ordinal());
				int sheetIndex = target.ordinal();
				this.beginCalculation(sheetIndex);
				LineList steps = this.getCalculations(sheetIndex);
				int givenSlopeIndex = this.figureFactory.getComplement(lineElement.ordinal());
				int slopeIndex = this.figureFactory.getComplement(sheetIndex);
				// The given line is copied, so solving it for a variable below leaves the stored
				// equation untouched.
				Equation lineCopy = new Equation(line.getLhs().clone(), line.getRhs().clone(), line.getOperator());
				MathNode difference = CompositeExpression.subtract(lineCopy.getLhs(), lineCopy.getRhs());
				// When the line has no y term, it is solved for x instead (the last argument is
				// !hasY). It is then treated as a vertical line in the branch below.
				boolean hasY = ExprUtils.containsVariable(difference, "y");
				// The result of this call is discarded, so it does not affect the flow.
				ExprUtils.containsVariable(difference, "x");
				EquationSolver lineSolver = EquationSolver.createPair(lineCopy.getLhs(), lineCopy.getRhs(), !hasY);
				ArrayList lineSteps = lineSolver.buildSolution();
				Relation relation = Relation.Equal;
				Equation solvedLine = new Equation(new Symbol(lineSolver.getVariables().getPrimaryName(),
						lineSolver.getVariables().getTokens()), lineSolver.getSimplified(), relation);
				// A zero angle means the sought line coincides with the given one. Its equation is
				// taken straight from the solved copy, with no tangent formula.
				if (MathUtils.nearlyEquals(angleValue, 0.0)) {
					this.addExplanation(sheetIndex,
							new TextFormatter()
							.format(Messages.translate("K\u0105t %s=0, wi\u0119c prosta %s ma takie samo r\u00f3wnanie jak %s"),
							this.cellTable.getTokens(angleElement.ordinal()), this.cellTable.getTokens(sheetIndex),
							this.cellTable.getTokens(lineElement.ordinal())));
					this.calculateInputs(sheetIndex, new int[]{lineElement.ordinal(), pointElement.ordinal()});
					((LineList) lineSteps.get(1)).getItem(0).setLabel((String) this.names.get(lineElement.ordinal()));
					steps.appendList((LineList) lineSteps.get(1));
					steps.addItem(new MathLine(this.figureFactory.equate(solvedLine.getLhs().toStrings(),
							solvedLine.getRhs().toStrings()), 0, 0, FontStyle.NormalBold, -1, null, null, false,
							LineType.Result));
					this.storeLine(sheetIndex, solvedLine.clone());
				} else {
					Symbol slopeSymbol = new Symbol(this.cellTable.getPrimaryName(slopeIndex), this.cellTable.getTokens(slopeIndex));
					String[] absoluteTokens;
					String[] plainTokens;
					MathNode tangent;
					MathNode numerator;
					CompositeExpression denominator;
					MathNode negatedTangent;
					LinearForm linearForm;
					if (hasY) {
						linearForm = new LinearForm(solvedLine.getRhs().clone(), new Symbol("x"));
						// A line of the form y = c has no x term, so its slope is set to 0. This
						// keeps the tangent formula below from working on a null slope.
						if (linearForm.getCoefficient() == null) {
							linearForm.setCoefficient(new IntegerValue(0L));
						}
						TextFormatter formatter = new TextFormatter();
						String formulaText = Messages.translate("Wz\u00f3r na tangens k\u0105ta ostrego %s, z kt\u00f3rego wyznaczymy wsp\u00f3\u0142czynnik kierunkowy %s szukanej prostej %s");
						String[][] formulaArgs = new String[3][];
						formulaArgs[0] = this.cellTable.getTokens(angleElement.ordinal());
						formulaArgs[1] = this.cellTable.getTokens(slopeIndex);
						formulaArgs[2] = this.cellTable.getTokens(sheetIndex);
						this.addExplanation(sheetIndex, formatter.format(formulaText, formulaArgs));
						steps.addItem(new MathLine(this.figureFactory.buildFormula(angleElement.ordinal(), givenSlopeIndex, slopeIndex)));
						this.calculateInputs(sheetIndex, new int[]{lineElement.ordinal(), pointElement.ordinal(), angleElement.ordinal()});
						((LineList) lineSteps.get(1)).getItem(0).setLabel((String) this.names.get(lineElement.ordinal()));
						steps.appendList((LineList) lineSteps.get(1));
						String givenSlopeName = (String) this.names.get(givenSlopeIndex);
						steps.addItem(new MathLine(this.figureFactory.formatTerm(givenSlopeIndex, linearForm.getCoefficient()), givenSlopeName));
						steps.addItem(new MathLine(this.figureFactory.buildAbsoluteValueFormula(angleElement.ordinal(), givenSlopeIndex,
								slopeIndex, linearForm.getCoefficient(), null, angleNode)));
						// tg = |(a1 - a2) / (1 + a1 * a2)|
						numerator = CompositeExpression.add(linearForm.getCoefficient(), CompositeExpression.negate(slopeSymbol));
						denominator = new CompositeExpression(new IntegerValue(1L), CompositeExpression.Operator.Addition);
						denominator.addTerm(CompositeExpression.multiply(linearForm.getCoefficient(), slopeSymbol));
						denominator.simplify();
						absoluteTokens = ExprTags.absolute(ExprTags.fraction(numerator.toStrings(), denominator.toStrings()));
						MathNode quotient = CompositeExpression.divide(numerator, denominator);
						CompositeExpression angleArgument = TrigFunction.degreesToRadians(angleNode.clone());
						angleArgument.setEditable(true);
						TrigFunction tangentFunction = new TrigFunction(TrigFunction.TrigKind.Tg, angleArgument);
						tangent = tangentFunction;
						// An exact tangent value, when one exists for the angle, replaces the
						// symbolic tg(...) so later steps show a number. Otherwise the tg(...)
						// term is kept as is.
						MathNode exactTangent = tangentFunction.negate();
						if (exactTangent != null) {
							tangent = exactTangent;
						}
						negatedTangent = CompositeExpression.negate(tangent);
						steps.addItem(new MathLine(this.figureFactory.equate(tangent.toStrings(), absoluteTokens)));
						// When the denominator evaluates to 1 (for example when a1 is 0), the
						// fraction is dropped and only |numerator| is shown and solved. The same
						// test later skips the multiply-both-sides step.
						if (MathUtils.nearlyEquals(denominator.getValue(), 1.0)) {
							absoluteTokens = ExprTags.absolute(numerator.toStrings());
							quotient = numerator;
						}
						plainTokens = quotient.toStrings();
					} else {
						// prosta pionowa - kąt liczymy jako dopełnienie do 90 stopni
						CompositeExpression.Operator addition;
						CompositeExpression complement = new CompositeExpression(new IntegerValue(90L),
								addition = CompositeExpression.Operator.Addition);
						complement.addTerm(CompositeExpression.negate(new Symbol("al", this.cellTable.getTokens(angleElement.ordinal()))));
						TrigFunction.TrigKind tangentKind;
						TrigFunction complementTangent = new TrigFunction(tangentKind = TrigFunction.TrigKind.Tg, complement);
						absoluteTokens = ExprTags.absolute(slopeSymbol.toStrings());
						Symbol coefficientB = new Symbol("b");
						coefficientB.setAliases(new String[]{"b"});
						Symbol coefficientA = new Symbol("a");
						coefficientA.setAliases(new String[]{"a"});
						Symbol variableX = new Symbol("x");
						variableX.setAliases(new String[]{"x"});
						Symbol variableY = new Symbol("y");
						variableY.setAliases(new String[]{"y"});
						// The a, b, x, y symbols appear only in the displayed formula for a line
						// in slope-intercept form. None of them enters a computation.
						String[] lineFormTokens = this.figureFactory.buildPointRelationWithCoefficients(ElementType.LineAB.ordinal(),
								ElementType.PointZ.ordinal(), coefficientA, coefficientB, variableX, variableY).getLines();
						TextValue formulaText = new TextFormatter()
								.format(Messages.translate("Wz\u00f3r na k\u0105t ostry mi\u0119dzy prost\u0105 %s i prost\u0105 w postaci %s"),
								lineFormTokens, new String[]{"x=c"});
						steps.addItem(new MathLine(this.figureFactory.equate(complementTangent.toStrings(), absoluteTokens), formulaText));
						CompositeExpression complementValue = new CompositeExpression(new IntegerValue(90L), addition);
						complementValue.addTerm(CompositeExpression.negate(angleNode));
						TrigFunction valueTangent = new TrigFunction(tangentKind, complementValue);
						steps.addItem(new MathLine(this.figureFactory.equate(valueTangent.toStrings(), absoluteTokens)));
						// The unsimplified 90 - angle line is added before simplify() runs. This
						// order lets the output show both the substituted form and the reduced
						// angle.
						complementValue.simplify();
						TrigFunction simplifiedTangent = new TrigFunction(tangentKind, complementValue);
						steps.addItem(new MathLine(this.figureFactory.equate(absoluteTokens, simplifiedTangent.toStrings())));
						CompositeExpression complementArgument = TrigFunction.degreesToRadians(complementValue.clone());
						complementArgument.setEditable(true);
						TrigFunction complementFunction = new TrigFunction(tangentKind, complementArgument);
						tangent = complementFunction;
						MathNode exactTangent = complementFunction.negate();
						if (exactTangent != null) {
							tangent = exactTangent;
						}
						negatedTangent = CompositeExpression.negate(tangent);
						denominator = new CompositeExpression(new IntegerValue(1L), addition);
						plainTokens = slopeSymbol.toStrings();
						// A vertical given line has no slope, so the linear form starts empty. It
						// is filled only after a slope and intercept are found.
						linearForm = new LinearForm(null, new Symbol("x"));
						numerator = slopeSymbol;
					}
					// |expr| = tg is split into expr = tg and expr = -tg. Each is then solved
					// separately for the slope, giving up to two lines.
					steps.addItem(new MathLine(this.figureFactory.appendValueLabeled(absoluteTokens, tangent, null, false)));
					this.setText(sheetIndex,
							Messages.translate("Opuszczamy warto\u015b\u0107 bezwzgl\u0119dn\u0105 i otrzymujemy 2 r\u00f3wnania"));
					steps.addItem(new MathLine(this.figureFactory.appendValueLabeled(plainTokens, tangent, null, false)));
					steps.addItem(new MathLine(this.figureFactory.appendValueLabeled(plainTokens, negatedTangent, null, false)));
					steps.addItem(new MathLine(new String[0], Messages.translate("Pierwsze r\u00f3wnanie")));
					steps.incrementDepth();
					// The first equation clears the fraction as numerator = tg * denominator. This
					// keeps the unknown slope out of the denominator.
					EquationSolver firstSolver = new EquationSolver(numerator.clone(),
							CompositeExpression.multiply(tangent, denominator), relation);
					firstSolver.setVariables(this.cellTable.getSlot(slopeIndex));
					if (!MathUtils.nearlyEquals(denominator.getValue(), 1.0)) {
						steps.addItem(new MathLine(firstSolver.getStepBuilder().buildStep(numerator, tangent, relation,
								denominator, CompositeExpression.Operator.Multiplication)));
					}
					steps.appendList((LineList) firstSolver.buildSolution().get(1));
					Symbol interceptSymbol = new Symbol("b");
					interceptSymbol.setAliases(new String[]{"b"});
					Symbol xSymbol = new Symbol("x");
					xSymbol.setAliases(new String[]{"x"});
					Symbol ySymbol = new Symbol("y");
					ySymbol.setAliases(new String[]{"y"});
					// A solved slope leads to y = m x + b, with b found from the point's
					// coordinates. If no slope solves the equation, the result is the vertical
					// line x = pointX.
					if (firstSolver.hasSolution()) {
						MathNode slope = firstSolver.getSimplified();
						steps.addItem(new MathLine(this.figureFactory.formatTerm(slopeIndex, slope)));
						TextValue lineText = new TextFormatter()
								.format(Messages.translate("R\u00f3wnanie prostej %s z uwzgl\u0119dnieniem wyliczonego wsp\u00f3\u0142czynnika kierunkowego"),
								new String[][]{this.cellTable.getTokens(sheetIndex)});
						steps.addItem(new MathLine(this.figureFactory.buildPointRelationWithCoefficients(sheetIndex, pointElement.ordinal(), slope,
								interceptSymbol, xSymbol, ySymbol), lineText));
						this.addExplanation(sheetIndex,
								new TextFormatter()
								.format(Messages.translate("Wstawiamy do r\u00f3wnania wsp\u00f3\u0142rz\u0119dne punktu %s i obliczamy %s"),
								this.cellTable.getTokens(pointElement.ordinal()), new String[]{interceptSymbol.getName()}));
						ArgumentTable argumentTable = new ArgumentTable();
						argumentTable.putTokens(0, interceptSymbol.toStrings());
						// b comes from pointY = slope * pointX + b. For a point (1, 3) and slope
						// 2, this gives b = 1.
						EquationSolver interceptSolver = new EquationSolver(pointY.clone(),
								CompositeExpression.add(CompositeExpression.multiply(slope, pointX), interceptSymbol), relation);
						interceptSolver.setVariables(argumentTable.getSlot(0));
						steps.appendList((LineList) interceptSolver.buildSolution().get(1));
						if (interceptSolver.hasSolution()) {
							linearForm.setCoefficient(slope);
							linearForm.setConstant(interceptSolver.getSimplified());
							linearForm.combine();
							// A zero intercept or zero slope triggers removal of that term before
							// the result is built. The result is then stored as y = ....
							if (MathUtils.nearlyEquals(linearForm.getConstantTerm().getValue(), 0.0)
									|| MathUtils.nearlyEquals(linearForm.getCoefficient().getValue(), 0.0)) {
								linearForm.simplify();
							}
							Equation result = new Equation(new Symbol("y"), linearForm.getBase(), relation);
							// The first candidate goes through storeLine. The second candidate
							// below goes through setLine instead. The two results
							// are recorded through different calls.
							this.storeLine(sheetIndex, result);
							steps.addItem(new MathLine(this.figureFactory.equate(result.getLhs().toStrings(),
									result.getRhs().toStrings()), LineType.Result));
						}
					} else {
						Equation result = new Equation(new Symbol("x"), pointX.clone(), relation);
						this.storeLine(sheetIndex, result);
						TextValue noSlopeText = new TextFormatter()
								.format(Messages.translate("Brak wsp\u00f3\u0142czynnika kierunkowego oznacza, \u017ce r\u00f3wnanie prostej wyznaczamy ze wzoru x=%s"),
								new String[][]{this.cellTable.getTokens(this.figureFactory.getFirstComponent(pointElement.ordinal()))});
						steps.addItem(new MathLine(this.figureFactory.equate(result.getLhs().toStrings(),
								result.getRhs().toStrings()), LineType.Result));
						this.addExplanation(sheetIndex, noSlopeText);
					}
					steps.decrementDepth();
					steps.addItem(new MathLine(new String[0], Messages.translate("Drugie r\u00f3wnanie")));
					steps.incrementDepth();
					// The second equation reuses numerator without cloning it. The first solver
					// was given a clone, so it did not alter this node.
					EquationSolver secondSolver = new EquationSolver(numerator,
							CompositeExpression.multiply(negatedTangent, denominator), relation);
					secondSolver.setVariables(this.cellTable.getSlot(slopeIndex));
					if (!MathUtils.nearlyEquals(denominator.getValue(), 1.0)) {
						steps.addItem(new MathLine(secondSolver.getStepBuilder().buildStep(numerator, negatedTangent,
								relation, denominator, CompositeExpression.Operator.Multiplication)));
					}
					steps.appendList((LineList) secondSolver.buildSolution().get(1));
					if (secondSolver.hasSolution()) {
						MathNode slope = secondSolver.getSimplified();
						steps.addItem(new MathLine(this.figureFactory.formatTerm(slopeIndex, slope)));
						TextValue lineText = new TextFormatter()
								.format(Messages.translate("R\u00f3wnanie prostej %s z uwzgl\u0119dnieniem wyliczonego wsp\u00f3\u0142czynnika kierunkowego"),
								new String[][]{this.cellTable.getTokens(sheetIndex)});
						steps.addItem(new MathLine(this.figureFactory.buildPointRelationWithCoefficients(sheetIndex, pointElement.ordinal(), slope,
								interceptSymbol, xSymbol, ySymbol), lineText));
						this.addExplanation(sheetIndex,
								new TextFormatter()
								.format(Messages.translate("Wstawiamy do r\u00f3wnania wsp\u00f3\u0142rz\u0119dne punktu %s i obliczamy %s"),
								this.cellTable.getTokens(pointElement.ordinal()), new String[]{interceptSymbol.getName()}));
						ArgumentTable argumentTable = new ArgumentTable();
						argumentTable.putTokens(0, interceptSymbol.toStrings());
						EquationSolver interceptSolver = new EquationSolver(pointY.clone(),
								CompositeExpression.add(CompositeExpression.multiply(slope, pointX), interceptSymbol), relation);
						interceptSolver.setVariables(argumentTable.getSlot(0));
						steps.appendList((LineList) interceptSolver.buildSolution().get(1));
						if (interceptSolver.hasSolution()) {
							linearForm.setCoefficient(slope);
							linearForm.setConstant(interceptSolver.getSimplified());
							linearForm.combine();
							if (MathUtils.nearlyEquals(linearForm.getConstantTerm().getValue(), 0.0)
									|| MathUtils.nearlyEquals(linearForm.getCoefficient().getValue(), 0.0)) {
								linearForm.simplify();
							}
							Equation result = new Equation(new Symbol("y"), linearForm.getBase(), relation);
							this.setLine(sheetIndex, result);
							steps.addItem(new MathLine(this.figureFactory.equate(result.getLhs().toStrings(),
									result.getRhs().toStrings()), LineType.Result));
						}
					} else {
						Equation result = new Equation(new Symbol("x"), pointX.clone(), relation);
						this.setLine(sheetIndex, result);
						TextValue noSlopeText = new TextFormatter()
								.format(Messages.translate("Brak wsp\u00f3\u0142czynnika kierunkowego oznacza, \u017ce r\u00f3wnanie prostej wyznaczamy ze wzoru x=%s"),
								new String[][]{this.cellTable.getTokens(this.figureFactory.getFirstComponent(pointElement.ordinal()))});
						steps.addItem(new MathLine(this.figureFactory.equate(result.getLhs().toStrings(),
								result.getRhs().toStrings()), LineType.Result));
						this.addExplanation(sheetIndex, noSlopeText);
					}
					steps.decrementDepth();
				}
				// Closes the calculation opened by beginCalculation for this sheet, on every
				// non-perpendicular path.
				this.endCalculation(sheetIndex);
			}
		}
	}

	public MathNode getPointZY() {
		return this.pointZY;
	}

	public MathNode getPointZX() {
		return this.pointZX;
	}

	public MathNode getPointCX() {
		return this.pointCX;
	}

	public MathNode getPointCY() {
		return this.pointCY;
	}

	// Vector U's components are kept in figureFinder, where setVectorUX and setVectorUY store them.
	public MathNode getVectorUX() {
		return this.figureFinder.getFirst();
	}

	public MathNode getVectorUY() {
		return this.figureFinder.getSecond();
	}

	public MathNode getLengthAB() {
		return this.lengthAB;
	}

	public MathNode getDistanceFromPointZToLineAB() {
		return this.distanceFromPointZToLineAB;
	}

	public MathNode getDistanceBetweenLines() {
		return this.distanceBetweenLines;
	}

	// The line getters give the right side once the line has both sides, as getLineABReflected does.
	public MathNode getLineAB() {
		return lineAB.hasBothSides() ? lineAB.getRhs() : null;
	}

	public MathNode getLineAC() {
		return lineAC.hasBothSides() ? lineAC.getRhs() : null;
	}

	public MathNode getPerpendicularLineAB() {
		return perpendicularLineAB.hasBothSides() ? perpendicularLineAB.getRhs() : null;
	}

	public MathNode getParallelLineAB() {
		return parallelLineAB.hasBothSides() ? parallelLineAB.getRhs() : null;
	}

	public MathNode getLineAngleBisector() {
		return lineAngleBisector.hasBothSides() ? lineAngleBisector.getRhs() : null;
	}

	@Override
	public void clear() {
		this.pointAX = null;
		this.pointAY = null;
		this.pointBX = null;
		this.pointBY = null;
		this.pointCX = null;
		this.pointCY = null;
		this.midpointX = null;
		this.midpointY = null;
		this.pointZX = null;
		this.pointZY = null;
		this.cachedPointBY = null;
		this.cachedPointCY = null;
		this.cachedMidpointY = null;
		this.cachedLineValue = null;
		this.bisector.clearSides();
		this.parallelLineAB.clearSides();
		this.perpendicularLineAB.clearSides();
		this.lineAB.clearSides();
		this.lineABReflected.clearSides();
		this.lineAC.clearSides();
		this.lineAngleBisector.clearSides();
		this.figureFinder.reset();
		this.angle = null;
		this.selectedElement = null;
		this.clearDerivedLines();
		super.clear();
	}

	/**
	 * Wyznacza prostą równoległą do danej prostej w zadanej odległości; dla
	 * odległości 0 proste się pokrywają
	 */
	public void solveParallelOrCoincident(ElementType target, ElementType lineElement,
			ElementType distanceElement) {
		Equation line = this.findFigureByIndex(lineElement.ordinal());
		MathNode distance = this.getCellValue(distanceElement.ordinal());
		if (lineRelations.isDefined(line) && distance != null) {
			int sheetIndex = target.ordinal();
			this.beginCalculation(sheetIndex);
			LineList steps = this.getCalculations(sheetIndex);
			this.calculateInputs(sheetIndex, new int[]{lineElement.ordinal(), distanceElement.ordinal()});
			// Cells are linked to their inputs before the zero test, so both outcomes record the
			// same dependencies.
			if (MathUtils.nearlyEquals(distance.getValue(), 0.0)) {
				this.addExplanation(sheetIndex,
						new TextFormatter()
						.format(Messages.translate("Proste %s i %s si\u0119 pokrywaj\u0105"), this.cellTable.getTokens(sheetIndex),
						this.cellTable.getTokens(lineElement.ordinal())));
				Equation result = new Equation(line.getLhs().clone(), line.getRhs().clone(), Relation.Equal);
				this.storeLine(sheetIndex, result);
				steps.addItem(new MathLine(this.figureFactory.equate(result.getLhs().toStrings(),
						result.getRhs().toStrings()), LineType.Result));
			} else {
				this.addExplanation(sheetIndex,
						new TextFormatter()
						.format(Messages.translate("Proste %s i %s s\u0105 r\u00f3wnoleg\u0142e, wi\u0119c przyjmujemy, \u017ce w postaci og\u00f3lnej ich wsp\u00f3\u0142czynniki A i B s\u0105 r\u00f3wne, a wsp\u00f3\u0142czynnik C szukanej prostej wyznaczymy ze wzoru"),
						this.cellTable.getTokens(sheetIndex), this.cellTable.getTokens(lineElement.ordinal())));
				steps.addItem(new MathLine(this.figureFactory.buildAbsDifference(distanceElement.ordinal(), sheetIndex,
						lineElement.ordinal())));
				IntersectionSolver coefficients = new IntersectionSolver(line, steps, this.figureFactory, lineElement.ordinal());
				// If the coefficients of the given line cannot be extracted, nothing past the
				// explanatory formula is added. The depth is still closed at the end.
				coefficients.solve();
				if (coefficients.isSolved()) {
					ArgumentSlot constantSlot = new ArgumentSlot();
					constantSlot.setTokens(this.cellTable.getTokens(this.figureFactory.getSecondTerm(sheetIndex)));
					Symbol constant = new Symbol(constantSlot.getPrimaryName(), constantSlot.getTokens());
					Symbol x = new Symbol("x");
					Symbol y = new Symbol("y");
					// d = |C1 - C2| / sqrt(A^2 + B^2)
					MathNode numerator = CompositeExpression.subtract(constant, coefficients.getCoefficientC());
					CompositeExpression norm = new CompositeExpression(
							CompositeExpression.power(coefficients.getCoefficientA(), new Fraction(2L)),
							CompositeExpression.Operator.Addition);
					norm.addTerm(CompositeExpression.power(coefficients.getCoefficientB(), new Fraction(2L)));
					norm.simplify();
					// The summed squares are raised to 1/2, so norm holds sqrt(A^2 + B^2) as one
					// expression. For 3x + 4y + C1 = 0 the norm is 5.
					norm.setExponent(new Fraction(1L, 2L));
					// The displayed tokens wrap only the numerator in the absolute value. The
					// quotient used for solving has no absolute value, because each sign case is
					// solved on its own.
					String[] absoluteTokens = ExprTags.fraction(ExprTags.absolute(numerator.toStrings()), norm.toStrings());
					CompositeExpression quotient = CompositeExpression.divide(numerator, norm);
					String[] plainTokens = quotient.toStrings();
					MathNode negatedDistance = CompositeExpression.negate(distance);
					TextValue substitutionText = new TextFormatter().format(Messages.translate("Podstawiamy do wzoru"));
					MathLine substitutionLine;
					substitutionLine = new MathLine(this.figureFactory.buildAbsDifferenceWithCoefficients(distanceElement.ordinal(),
							sheetIndex, lineElement.ordinal(), coefficients.getCoefficientA(), coefficients.getCoefficientB(),
							null, coefficients.getCoefficientC()), substitutionText);
					steps.addItem(substitutionLine);
					steps.addItem(new MathLine(this.figureFactory.formatTermLines(distanceElement.ordinal(), absoluteTokens)));
					steps.addItem(new MathLine(this.figureFactory.appendValueLabeled(absoluteTokens, distance, null, false)));
					this.setText(sheetIndex,
							Messages.translate("Opuszczamy warto\u015b\u0107 bezwzgl\u0119dn\u0105 i otrzymujemy 2 r\u00f3wnania"));
					steps.addItem(new MathLine(this.figureFactory.appendValueLabeled(plainTokens, distance, null, false)));
					steps.addItem(new MathLine(this.figureFactory.appendValueLabeled(plainTokens, negatedDistance, null, false)));
					steps.addItem(new MathLine(new String[0], Messages.translate("Pierwsze r\u00f3wnanie")));
					steps.incrementDepth();
					Relation relation;
					// The first case solves (C - C1)/norm = d. With the norm 5, C1 = 2 and d = 1,
					// this gives C = 7.
					EquationSolver firstSolver = new EquationSolver(quotient.clone(), distance.clone(),
							relation = Relation.Equal);
					firstSolver.setVariables(constantSlot);
					steps.appendList((LineList) firstSolver.buildSolution().get(1));
					if (firstSolver.hasSolution()) {
						MathNode constantValue = firstSolver.getSimplified();
						// The first result clones A, B and the symbols. The second result below
						// reuses the originals, since nothing after it needs them.
						GeneralLineForm generalForm = new GeneralLineForm(coefficients.getCoefficientA().clone(),
								coefficients.getCoefficientB().clone(), constantValue, (Symbol) x.clone(), (Symbol) y.clone());
						Equation result = new Equation(generalForm.getExpression(), new IntegerValue(0L), relation);
						this.storeLine(sheetIndex, result);
						TextValue resultText = new TextFormatter().format(Messages.translate("R\u00f3wnanie prostej w postaci og\u00f3lnej"));
						steps.addItem(new MathLine(this.figureFactory.equate(result.getLhs().toStrings(),
								result.getRhs().toStrings()), LineType.Result));
						this.addExplanation(sheetIndex, resultText);
					}
					steps.decrementDepth();
					steps.addItem(new MathLine(new String[0], Messages.translate("Drugie r\u00f3wnanie")));
					steps.incrementDepth();
					// The second case solves (C - C1)/norm = -d. With the same numbers, this gives
					// C = -3.
					EquationSolver secondSolver = new EquationSolver(quotient, negatedDistance, relation);
					secondSolver.setVariables(constantSlot);
					steps.appendList((LineList) secondSolver.buildSolution().get(1));
					if (secondSolver.hasSolution()) {
						MathNode constantValue = secondSolver.getSimplified();
						GeneralLineForm generalForm = new GeneralLineForm(coefficients.getCoefficientA(),
								coefficients.getCoefficientB(), constantValue, x, y);
						Equation result = new Equation(generalForm.getExpression(), new IntegerValue(0L), relation);
						this.setLine(sheetIndex, result);
						TextValue resultText = new TextFormatter().format(Messages.translate("R\u00f3wnanie prostej w postaci og\u00f3lnej"));
						steps.addItem(new MathLine(this.figureFactory.equate(result.getLhs().toStrings(),
								result.getRhs().toStrings()), LineType.Result));
						this.addExplanation(sheetIndex, resultText);
					}
					steps.decrementDepth();
				}
			}
			this.endCalculation(sheetIndex);
		}
	}

	public MathNode getFigurePointSet() {
		return this.figureFinder.getFirst();
	}

	@Override
	public boolean isAutoCalc() {
		return true;
	}

	/**
	 * Builds the line through two points. It acts only when both points have both coordinates;
	 * otherwise nothing is written. No check is made here for the two points being the same.
	 */
	public void solveIntersectionPoint(ElementType target, ElementType first,
			ElementType second) {
		if (this.hasBothValues(first.ordinal()) && this.hasBothValues(second.ordinal())) {
			MathNode firstX = this.getFirstLineValue(first.ordinal());
			MathNode firstY = this.getSecondLineValue(first.ordinal());
			MathNode secondX = this.getFirstLineValue(second.ordinal());
			MathNode secondY = this.getSecondLineValue(second.ordinal());
			int sheetIndex = target.ordinal();
			this.beginCalculation(sheetIndex);
			this.calculateInputs(sheetIndex, new int[]{first.ordinal(), second.ordinal()});
			this.storeLine(sheetIndex, this.addLineThroughPoints(sheetIndex, first.ordinal(), second.ordinal(),
					firstX, firstY, secondX, secondY));
			this.endCalculation(sheetIndex);
		}
	}

	public MathNode getFigurePointSetFirst() {
		return this.figureFinder.getSecond();
	}

    private MathNode storedValue;
    private ElementType storedElement;
    private MathNode storedFirstValue;
    private MathNode storedSecondValue;
    private Equation storedLine;

    /**
     * Reflects the line firstLineElement in the line secondLineElement and stores the image under
     * fixedElement, appending the worked steps to its calculation list. Nothing is recorded when
     * either line is missing or lacks one side of its equation.
     */
    public void reflectInLine(ElementType fixedElement, ElementType firstLineElement, ElementType secondLineElement) {
        Equation firstLine = findFigureByIndex(firstLineElement.ordinal());
        Equation secondLine = findFigureByIndex(secondLineElement.ordinal());
        if (firstLine == null || !firstLine.hasBothSides() || secondLine == null || !secondLine.hasBothSides()) {
            return;
        }
        int fixedIndex = fixedElement.ordinal();
        beginCalculation(fixedIndex);
        LineList calculations = getCalculations(fixedIndex);
        // Both sides are cloned so that solving and rearranging never change the stored source
        // line.
        MathNode firstCopyLhs = firstLine.getLhs().clone();
        MathNode firstCopyRhs = firstLine.getRhs().clone();
        Equation firstLineCopy = new Equation(firstCopyLhs, firstCopyRhs, firstLine.getOperator());
        MathNode firstLineEq = CompositeExpression.difference(firstLineCopy.getLhs(), firstLineCopy.getRhs());
        // The name means only that the line contains y. A line with no y is vertical (x = c); a
        // line with no x is horizontal (y = b).
        boolean isLinear = ExprUtils.containsVariable(firstLineEq, "y");
        boolean containsX = ExprUtils.containsVariable(firstLineEq, "x");
        // When the line has no y, the solver is asked to isolate x instead of y, so firstEquation
        // is either y = f(x) or x = c.
        EquationSolver firstSolver = EquationSolver.createPair(firstLineCopy.getLhs(), firstLineCopy.getRhs(), !isLinear);
        ArrayList<LineList> firstSolution = firstSolver.buildSolution();
        // Rebuild the line in explicit form, variable = simplified expression. All later slope and
        // constant checks read its right side.
        Equation firstEquation = new Equation(new Symbol(firstSolver.getVariables().getPrimaryName(), firstSolver.getVariables().getTokens()), firstSolver.getSimplified(), Relation.Equal);
        // przekształcanie drugiej prostej
        MathNode secondCopyLhs = secondLine.getLhs().clone();
        // The second line, the mirror, is prepared the same way and with the same reason for
        // cloning.
        MathNode secondCopyRhs = secondLine.getRhs().clone();
        Equation secondLineCopy = new Equation(secondCopyLhs, secondCopyRhs, secondLine.getOperator());
        MathNode secondLineEq = CompositeExpression.difference(secondLineCopy.getLhs(), secondLineCopy.getRhs());
        boolean secondIsLinear = ExprUtils.containsVariable(secondLineEq, "y");
        boolean secondContainsX = ExprUtils.containsVariable(secondLineEq, "x");
        EquationSolver secondSolver = EquationSolver.createPair(secondLineCopy.getLhs(), secondLineCopy.getRhs(), !secondIsLinear);
        ArrayList<LineList> secondSolution = secondSolver.buildSolution();
        Equation secondEquation = new Equation(new Symbol(secondSolver.getVariables().getPrimaryName(), secondSolver.getVariables().getTokens()), secondSolver.getSimplified(), Relation.Equal);
        calculateInputs(fixedIndex, new int[]{firstLineElement.ordinal(), secondLineElement.ordinal()});
        // Index 1 of the solution holds the steps that are shown. The first step is relabelled
        // with the line's name, and the last step is marked fixed.
        firstSolution.get(1).getItem(0).setAltLabel((String) names.get(firstLineElement.ordinal()));
        firstSolution.get(1).peekLast().setFixed(true);
        calculations.appendList(firstSolution.get(1));
        secondSolution.get(1).getItem(0).setAltLabel((String) names.get(secondLineElement.ordinal()));
        secondSolution.get(1).peekLast().setFixed(true);
        calculations.appendList(secondSolution.get(1));
        // ustalamy, czy proste są równoległe, prostopadłe, czy się przecinają
        final boolean parallel;
        final boolean perp;
        // Outer test: if neither line has y, or neither has x, both lines are vertical or both are
        // horizontal, so they are parallel.
        if ((isLinear || secondIsLinear) && (containsX || secondContainsX)) {
            // If this fails, one line is vertical and the other horizontal, so they are
            // perpendicular.
            if ((isLinear || secondContainsX) && (containsX || secondIsLinear)) {
                // Only when both lines are oblique are their slopes compared. A mixed case, one
                // oblique and one axis-parallel, counts as neither parallel nor perpendicular.
                if (containsX && isLinear && secondContainsX && secondIsLinear) {
                    LinearForm firstLinear = new LinearForm(firstEquation.getRhs(), new Symbol("x"));
                    LinearForm secondLinear = new LinearForm(secondEquation.getRhs(), new Symbol("x"));
                    if (firstLinear.getCoefficient() != null && secondLinear.getCoefficient() != null) {
                        // Despite the names, b1 and b2 hold the slopes, the x coefficients. The
                        // constant terms are read later.
                        double b1 = firstLinear.getCoefficient().getValue();
                        double b2 = secondLinear.getCoefficient().getValue();
                        if (MathUtils.nearlyEquals(b1, b2)) {
                            parallel = true;
                            perp = false;
                        } else if (MathUtils.nearlyEquals(b1 * b2, -1.0)) {
                            parallel = false;
                            perp = true;
                        } else {
                            parallel = false;
                            perp = false;
                        }
                    } else {
                        parallel = false;
                        perp = false;
                    }
                } else {
                    parallel = false;
                    perp = false;
                }
            } else {
                parallel = false;
                perp = true;
            }
        } else {
            parallel = true;
            perp = false;
        }
        if (parallel || perp) {
            if (parallel) {
                // Both lines are horizontal (y = const). Equal constants mean the lines coincide,
                // so the image is the first line unchanged.
                if (isLinear && secondIsLinear && !containsX && !secondContainsX) {
                    if (MathUtils.nearlyEquals(firstEquation.getRhs().getValue(), secondEquation.getRhs().getValue())) {
                        TextValue description = new TextFormatter().format(Messages.text("Proste %s i %s sie pokrywają, więc prosta przekształcona również ma ten sam wzór"), cellTable.getTokens(firstLineElement.ordinal()), cellTable.getTokens(secondLineElement.ordinal()));
                        storeLine(fixedIndex, firstEquation);
                        calculations.addItem(new MathLine(figureFactory.equate(firstEquation.getLhs().toStrings(), firstEquation.getRhs().toStrings()), 0, 0, FontStyle.NormalBold, -1, description, null, true, LineType.Result));
                    } else {
                        // y = b
                        Symbol lhs = new Symbol("y");
                        Symbol rhs = new Symbol("b", new String[]{"b"});
                        addExplanation(fixedIndex, new TextFormatter().format(Messages.text("Prosta %s po przekształceniu w symetrii względem prostej %s ma równanie"), new String[]{"y=b"}, cellTable.getTokens(secondLineElement.ordinal())));
                        // The display form is 2·s - b. The symbol s shows as y with subscript k',
                        // and b is the first line's constant. The expression is shown once with
                        // symbols, once after substitution, and once evaluated by reset().
                        CompositeExpression rhsExpr = new CompositeExpression(CompositeExpression.product(new FractionExpression(2L), new Symbol("s", new String[]{"y", ExprTags.subStart, "k'", ExprTags.subEnd})), CompositeExpression.Operator.Addition);
                        rhsExpr.addTerm(CompositeExpression.negate(rhs));
                        calculations.addItem(new MathLine(figureFactory.appendValue(lhs.toStrings(), rhsExpr)));
                        // s must be substituted before b, because both placeholders live in the
                        // same expression tree that is edited in place.
                        rhsExpr.substitute("s", secondEquation.getRhs().clone());
                        rhsExpr.substitute("b", firstEquation.getRhs().clone());
                        calculations.addItem(new MathLine(figureFactory.appendValue(lhs.toStrings(), rhsExpr)));
                        rhsExpr.reset();
                        calculations.addItem(new MathLine(figureFactory.appendValue(lhs.toStrings(), rhsExpr), LineType.Result));
                        storeLine(fixedIndex, new Equation(lhs, rhsExpr, Relation.Equal));
                    }
                } else if (!isLinear && !secondIsLinear && containsX && secondContainsX) {
                    if (MathUtils.nearlyEquals(firstEquation.getRhs().getValue(), secondEquation.getRhs().getValue())) {
                        TextValue description = new TextFormatter().format(Messages.text("Proste %s i %s sie pokrywają, więc prosta przekształcona również ma ten sam wzór"), cellTable.getTokens(firstLineElement.ordinal()), cellTable.getTokens(secondLineElement.ordinal()));
                        storeLine(fixedIndex, firstEquation);
                        calculations.addItem(new MathLine(figureFactory.equate(firstEquation.getLhs().toStrings(), firstEquation.getRhs().toStrings()), 0, 0, FontStyle.NormalBold, -1, description, null, true, LineType.Result));
                    } else {
                        // x = c
                        Symbol lhs = new Symbol("x");
                        // The symbol is named "b" so that the shared substitute("b", ...) call
                        // below fills it, but it is displayed as c.
                        Symbol rhs = new Symbol("b", new String[]{"c"});
                        addExplanation(fixedIndex, new TextFormatter().format(Messages.text("Prosta %s po przekształceniu w symetrii względem prostej %s ma równanie"), new String[]{"x=c"}, cellTable.getTokens(secondLineElement.ordinal())));
                        CompositeExpression rhsExpr = new CompositeExpression(CompositeExpression.product(new FractionExpression(2L), new Symbol("s", new String[]{"x", ExprTags.subStart, "k'", ExprTags.subEnd})), CompositeExpression.Operator.Addition);
                        rhsExpr.addTerm(CompositeExpression.negate(rhs));
                        calculations.addItem(new MathLine(figureFactory.appendValue(lhs.toStrings(), rhsExpr)));
                        rhsExpr.substitute("s", secondEquation.getRhs().clone());
                        rhsExpr.substitute("b", firstEquation.getRhs().clone());
                        calculations.addItem(new MathLine(figureFactory.appendValue(lhs.toStrings(), rhsExpr)));
                        rhsExpr.reset();
                        calculations.addItem(new MathLine(figureFactory.appendValue(lhs.toStrings(), rhsExpr), LineType.Result));
                        storeLine(fixedIndex, new Equation(lhs, rhsExpr, Relation.Equal));
                    }
                } else {
                    // Both lines are oblique with equal slopes, so only their constant terms
                    // matter. A missing constant term is read as 0.
                    LinearForm firstLinear = new LinearForm(firstEquation.getRhs(), new Symbol("x"));
                    LinearForm secondLinear = new LinearForm(secondEquation.getRhs(), new Symbol("x"));
                    MathNode b1 = firstLinear.getConstantTerm() != null ? firstLinear.getConstantTerm().clone() : new FractionExpression(0L);
                    MathNode b2 = secondLinear.getConstantTerm() != null ? secondLinear.getConstantTerm().clone() : new FractionExpression(0L);
                    if (MathUtils.nearlyEquals(b1.getValue(), b2.getValue())) {
                        // proste nakládajá się
                        TextValue description = new TextFormatter().format(Messages.text("Proste %s i %s sie pokrywają, więc prosta przekształcona również ma ten sam wzór"), cellTable.getTokens(firstLineElement.ordinal()), cellTable.getTokens(secondLineElement.ordinal()));
                        storeLine(fixedIndex, firstEquation);
                        calculations.addItem(new MathLine(figureFactory.equate(firstEquation.getLhs().toStrings(), firstEquation.getRhs().toStrings()), 0, 0, FontStyle.NormalBold, -1, description, null, true, LineType.Result));
                    } else {
                        // b = 2c - d
                        Symbol r = new Symbol("b", new String[]{"b"});
                        Symbol c = new Symbol("c", new String[]{"b", ExprTags.subStart, "k'", ExprTags.subEnd});
                        Symbol d = new Symbol("d", new String[]{"b", ExprTags.subStart, "k", ExprTags.subEnd});
                        TextValue desc = new TextFormatter().format(Messages.text("Proste %s i %s są równoległe, więc prosta przekształcona ma ten sam współczynnik kierunkowy, a wyraz wolny b obliczamy ze wzoru"), cellTable.getTokens(firstLineElement.ordinal()), cellTable.getTokens(secondLineElement.ordinal()));
                        MathNode first = CompositeExpression.product(new FractionExpression(2L), c);
                        MathNode second = CompositeExpression.difference(first, d);
                        calculations.addItem(new MathLine(figureFactory.appendValue(r.toStrings(), second), desc));
                        // substitute returns the rewritten node, so the result is carried forward
                        // in first, and second keeps the symbolic formula already shown.
                        first = second.substitute(c.getName(), b2);
                        first = first.substitute(d.getName(), b1);
                        calculations.addItem(new MathLine(figureFactory.appendValue(r.toStrings(), first)));
                        first.reset();
                        calculations.addItem(new MathLine(figureFactory.appendValue(r.toStrings(), first)));
                        // Put the new intercept into the first line's linear form, keeping its
                        // slope, and rebuild y = ax + b.
                        firstLinear.setConstant(first);
                        firstLinear.combine();
                        firstLinear.simplify();
                        Equation eq = new Equation(new Symbol("y"), firstLinear.getBase(), Relation.Equal);
                        storeLine(fixedIndex, eq);
                        calculations.addItem(new MathLine(figureFactory.equate(eq.getLhs().toStrings(), eq.getRhs().toStrings()), LineType.Result));
                    }
                }
            } else if (!isLinear && !secondContainsX || !containsX && !secondIsLinear) {
                TextValue description = new TextFormatter().format(Messages.text("Proste %s i %s są prostopadłe, więc prosta przekształcona ma ten sam wzór co %s"), cellTable.getTokens(firstLineElement.ordinal()), cellTable.getTokens(secondLineElement.ordinal()), cellTable.getTokens(firstLineElement.ordinal()));
                storeLine(fixedIndex, firstEquation);
                calculations.addItem(new MathLine(figureFactory.equate(firstEquation.getLhs().toStrings(), firstEquation.getRhs().toStrings()), 0, 0, FontStyle.NormalBold, -1, description, null, true, LineType.Result));
            } else {
                // Both lines are oblique and perpendicular. The slopes are shown, and then their
                // product is shown to equal -1, before the first line is returned unchanged.
                LinearForm firstLinear = new LinearForm(firstEquation.getRhs(), new Symbol("x"));
                LinearForm secondLinear = new LinearForm(secondEquation.getRhs(), new Symbol("x"));
                String firstLabel = (String) names.get(figureFactory.getComplement(firstLineElement.ordinal()));
                calculations.addItem(new MathLine(figureFactory.formatTerm(figureFactory.getComplement(firstLineElement.ordinal()), firstLinear.getCoefficient()), firstLabel));
                String secondLabel = (String) names.get(figureFactory.getComplement(secondLineElement.ordinal()));
                calculations.addItem(new MathLine(figureFactory.formatTerm(figureFactory.getComplement(secondLineElement.ordinal()), secondLinear.getCoefficient()), secondLabel));
                MathNode a = new Symbol("a", cellTable.getResolvedTokens(figureFactory.getComplement(firstLineElement.ordinal())));
                Symbol b = new Symbol("b", cellTable.getResolvedTokens(figureFactory.getComplement(secondLineElement.ordinal())));
                TextValue description = new TextFormatter().format(Messages.text("Proste %s i %s są prostopadłe, ponieważ ich współczynniki kierunkowe spełniają zależność"), cellTable.getTokens(firstLineElement.ordinal()), cellTable.getTokens(secondLineElement.ordinal()));
                a = CompositeExpression.product(a, b);
                calculations.addItem(new MathLine(figureFactory.appendValue(a.toStrings(), new FractionExpression(-1L)), description));
                // This text has one placeholder but receives three token arrays. Only the first
                // argument fills the placeholder.
                TextValue conclusion = new TextFormatter().format(Messages.text("W związku z tym prosta przekształcona ma ten sam wzór co %s"), cellTable.getTokens(firstLineElement.ordinal()), cellTable.getTokens(secondLineElement.ordinal()), cellTable.getTokens(firstLineElement.ordinal()));
                storeLine(fixedIndex, firstEquation);
                calculations.addItem(new MathLine(figureFactory.equate(firstEquation.getLhs().toStrings(), firstEquation.getRhs().toStrings()), 0, 0, FontStyle.NormalBold, -1, conclusion, null, true, LineType.Result));
            }
            endCalculation(fixedIndex);
            return;
        }
        // This is the general case, where the lines intersect but are neither parallel nor
        // perpendicular. The intersection Z is fixed by the reflection. A second point A is
        // reflected, and the image is the line through Z and the reflected point.
        EquationSolver3 solver = solveSystemSteps(fixedIndex, firstEquation, secondEquation, false);
        int index = calculations.size();
        calculations.appendAllFrom(solver.getCalculations(EquationSolver3.SolveMethod.BySubstitution.getCode()));
        String descr = Messages.text("Wyznaczamy punkt przecięcia prostych. W tym celu rozwiązujemy układ równań");
        // The first step produced by the system solver gets the explanatory label. index is its
        // position, taken before the steps are appended.
        calculations.getItem(index).setAltLabel(descr);
        // If the system has no solution, the calculation stays open and nothing is stored.
        if (!solver.hasResult()) {
            return;
        }
        MathNode x = solver.getResultX();
        MathNode y = solver.getResultY();
        String point = Messages.text("Punkt przecięcia prostych ma współrzędne");
        final ElementType pointZ = ElementType.PointZ;
        MathLine pointDesc = new MathLine(figureFactory.buildHalvedSquareEquationWithLabels(pointZ.ordinal(), solver.getResultX(), solver.getResultY()), point);
        calculations.addItem(pointDesc);
        ElementType pointA = ElementType.PointA;
        // Pick the free coordinate of A: x for a line that contains y, otherwise y. Its value is 1
        // when Z's matching coordinate is simple, and 0 otherwise.
        boolean singleX = isLinear ? x.isZero() : y.isZero();
        String varName = isLinear ? "x" : "y";

        // ustalamy punkt A na pierwszej prostej
        TextValue selectPoint = new TextFormatter().format(Messages.text("Wyznaczamy współrzędne dowolnego punktu %s na prostej %s np. gdy %s=%s"), cellTable.getTokens(pointA.ordinal()), cellTable.getTokens(firstLineElement.ordinal()), new String[]{varName}, new String[]{Integer.toString(singleX ? 1 : 0)});
        // Substitute the chosen value into both sides of the first line, and solve for the
        // remaining coordinate of A.
        MathNode firstVariant = firstEquation.getLhs().clone().substitute(varName, new FractionExpression(singleX ? 1L : 0L));
        MathNode secondVariant = firstEquation.getRhs().clone().substitute(varName, new FractionExpression(singleX ? 1L : 0L));
        EquationSolver solverA = EquationSolver.createPair(firstVariant, secondVariant, !isLinear);
        ArrayList<LineList> solutionA = solverA.buildSolution();
        solutionA.get(1).getItem(0).setSecondValue(selectPoint);
        calculations.appendList(solutionA.get(1));
        if (!solverA.hasSolution()) {
            return;
        }
        MathNode pX = isLinear ? new FractionExpression(singleX ? 1L : 0L) : solverA.getSimplified();
        MathNode pY = isLinear ? solverA.getSimplified() : new FractionExpression(singleX ? 1L : 0L);
        MathLine pointA1 = new MathLine(figureFactory.buildHalvedSquareEquationWithLabels(pointA.ordinal(), pX, pY));
        calculations.addItem(pointA1);
        // Reflect A across the mirror line. A null result means the reflection could not be
        // completed, and the calculation stops with nothing stored.
        Pair<MathNode, MathNode> A1 = reflectPointAcrossLine(fixedIndex, secondEquation, pX, pY, secondLineElement, pointA);
        if (A1 == null) {
            return;
        }

        // ustalamy równanie prostej przechodzącej przez A1 AZ
        TextValue text = new TextFormatter().format(Messages.text("Wyznaczamy równanie prostej %s na podstawie punktów %s i %s"), cellTable.getTokens(fixedIndex), cellTable.getTokens(pointZ.ordinal()), cellTable.getTokens(ElementType.PointB.ordinal()));
        // The image line is built from Z and the reflected point, which is labelled PointB in the
        // output.
        final MathLine equation = new MathLine(figureFactory.buildLinearDifference(pointZ.ordinal(), ElementType.PointB.ordinal()), text);
        calculations.addItem(equation);

        FormatState abLine = figureFactory.buildLinearDifferenceWithCoefficients(pointZ.ordinal(), ElementType.PointB.ordinal(), x, y, A1.first, A1.second);
        EquationSolver solverFab = EquationSolver.fromSystem(abLine.getLines(), new ArithmeticFormatter());
        // If Z and the reflected point share an x value, the line through them is vertical, so the
        // solver is told to isolate x rather than y.
        solverFab.setVariableOrder(MathUtils.nearlyEquals(x.getValue(), A1.first.getValue()));
        ArrayList<LineList> solutionFab = solverFab.buildSolution();
        calculations.appendList(solutionFab.get(1));
        if (!solverFab.hasSolution()) {
            return;
        }
        // The result is kept in lineABReflected, not passed to storeLine as in the other branches.
        lineABReflected = new Equation(new Symbol(solverFab.getVariables().getPrimaryName(), solverFab.getVariables().getTokens()), solverFab.getSimplified(), Relation.Equal);
        calculations.peekLast().setLineType(LineType.Result);
        endCalculation(fixedIndex);
    }

    /**
     * Reflects a line through a point (central symmetry) and stores the image under fixedElement.
     * The point needs both coordinates, and the line needs both sides.
     */
    public void reflectInPoint(ElementType fixedElement, ElementType lineElement, ElementType pointElement) {
        Equation line = findFigureByIndex(lineElement.ordinal());
        if (line == null || !line.hasBothSides() || !hasBothValues(pointElement.ordinal())) {
            return;
        }
        MathNode firstValue = getFirstLineValue(pointElement.ordinal());
        MathNode secondValue = getSecondLineValue(pointElement.ordinal());
        int fixedIndex = fixedElement.ordinal();
        beginCalculation(fixedIndex);
        LineList calculations = getCalculations(fixedIndex);
        MathNode lhsCopy = line.getLhs().clone();
        MathNode rhsCopy = line.getRhs().clone();
        Equation lineCopy = new Equation(lhsCopy, rhsCopy, line.getOperator());
        MathNode lineEq = CompositeExpression.difference(lineCopy.getLhs(), lineCopy.getRhs());
        boolean isLinear = ExprUtils.containsVariable(lineEq, "y");
        boolean containsX = ExprUtils.containsVariable(lineEq, "x");
        EquationSolver solver = EquationSolver.createPair(lineCopy.getLhs(), lineCopy.getRhs(), !isLinear);
        ArrayList<LineList> solution = solver.buildSolution();
        Equation equation = new Equation(new Symbol(solver.getVariables().getPrimaryName(), solver.getVariables().getTokens()), solver.getSimplified(), Relation.Equal);
        // A line through the centre of symmetry maps onto itself, so its equation is copied to the
        // result.
        if (lineRelations.isPointOnLine(equation, firstValue, secondValue)) {
            // punkt symetrii należy do prostej
            calculateInputs(fixedIndex, new int[]{lineElement.ordinal(), pointElement.ordinal()});
            solution.get(1).getItem(0).setAltLabel((String) names.get(lineElement.ordinal()));
            calculations.appendList(solution.get(1));
            addPointOnLineCheck(fixedIndex, lineElement.ordinal(), pointElement.ordinal(), equation, firstValue, secondValue);
            // taka sama postać jak prosta
            TextValue desc = new TextFormatter().format(Messages.text("Punkt symetrii należy do prostej, więc prosta przekształcona ma takie samo równanie jak %s"), cellTable.getTokens(lineElement.ordinal()));
            MathLine eqDesc = new MathLine(figureFactory.equate(equation.getLhs().toStrings(), equation.getRhs().toStrings()), 0, 0, FontStyle.NormalBold, -1, desc, null, false, LineType.Result);
            calculations.addItem(eqDesc);
            storeLine(fixedIndex, equation.clone());
        } else if (isLinear) {
            // Oblique line: the image keeps the slope. A point on the line at x=0 is reflected
            // through the centre, and the parallel line is drawn through its image.
            if (containsX) {
                // y = ax + b
                calculateInputs(fixedIndex, new int[]{lineElement.ordinal(), pointElement.ordinal()});
                solution.get(1).getItem(0).setAltLabel((String) names.get(lineElement.ordinal()));
                calculations.appendList(solution.get(1));
                Symbol rhs = new Symbol("b", new String[]{"b"});
                String desc1 = (String) names.get(fixedIndex);
                calculations.addItem(new MathLine(figureFactory.buildPointRelation(fixedIndex, pointElement.ordinal(), null, rhs), desc1));
                LinearForm linear = new LinearForm(equation.getRhs().clone(), new Symbol("x"));
                // prosta przekształcona ma taki sam współcz. kierunkowy co prosta przed przekształceniem
                TextValue desc = new TextFormatter().format(Messages.text("Prosta przekształcona w symetrii względem punktu ma ten sam współczynnik kierunkowy co prosta %s"), cellTable.getTokens(lineElement.ordinal()));
                calculations.addItem(new MathLine(figureFactory.formatTerm(figureFactory.getComplement(fixedIndex), linear.getCoefficient()), desc));
                ElementType pointA = ElementType.PointA;
                TextValue point = new TextFormatter().format(Messages.text("Wyznaczamy współrzędne dowolnego punktu na prostej %s np. gdy x=%s"), cellTable.getTokens(lineElement.ordinal()), new String[]{"0"});
                MathNode px = new FractionExpression(0L);
                // At x=0 the y-coordinate of A is the constant term, or 0 when there is none.
                MathNode py = linear.getConstantTerm() != null ? linear.getConstantTerm().clone() : new FractionExpression(0L);
                // The linear form's expression is replaced by its value at x=0, only to show the
                // substitution step. The slope passed on below is taken from this same object.
                linear.setExpression(linear.getBase().substitute("x", new FractionExpression(0L)));
                EquationSolver solver1 = EquationSolver.createPair(equation.getLhs(), linear.getBase().clone(), false);
                ArrayList<LineList> solution1 = solver1.buildSolution();
                solution1.get(1).getItem(0).setSecondValue(point);
                calculations.appendList(solution1.get(1));
                MathLine pointALine = new MathLine(figureFactory.buildHalvedSquareEquationWithLabels(pointA.ordinal(), px, py));
                calculations.addItem(pointALine);
                ElementType pointB = ElementType.PointB;
                // The result is used without a null check, unlike reflectPointAcrossLine in
                // reflectInLine.
                Pair<MathNode, MathNode> b = reflectPointAcrossCenter(fixedIndex, px, py, firstValue, secondValue, pointElement, pointA, pointB);
                addLineWithSlopeSolution(fixedIndex, linear, b.first, b.second, lineElement, pointElement, pointB);
            } else {
                // y = b
                Symbol lhs = new Symbol("y");
                Symbol rhs = new Symbol("b", new String[]{"b"});
                calculateInputs(fixedIndex, new int[]{lineElement.ordinal(), pointElement.ordinal()});
                calculations.appendList(solution.get(1));
                addExplanation(fixedIndex, new TextFormatter().format(Messages.text("Prosta %s po przekształceniu w symetrii względem punktu %s ma równanie"), new String[]{"y=b"}, cellTable.getTokens(pointElement.ordinal())));
                // Horizontal line y = b. The centre's y-coordinate fills s, and the image constant
                // follows from the 2·s - b template shown.
                CompositeExpression rhsExpr = new CompositeExpression(CompositeExpression.product(new FractionExpression(2L), new Symbol("s", cellTable.getTokens(figureFactory.getSecondComponent(pointElement.ordinal())))), CompositeExpression.Operator.Addition);
                rhsExpr.addTerm(CompositeExpression.negate(rhs));
                calculations.addItem(new MathLine(figureFactory.appendValue(lhs.toStrings(), rhsExpr)));
                rhsExpr.substitute("s", secondValue.clone());
                rhsExpr.substitute("b", equation.getRhs().clone());
                calculations.addItem(new MathLine(figureFactory.appendValue(lhs.toStrings(), rhsExpr)));
                rhsExpr.reset();
                calculations.addItem(new MathLine(figureFactory.appendValue(lhs.toStrings(), rhsExpr), LineType.Result));
                storeLine(fixedIndex, new Equation(lhs, rhsExpr, Relation.Equal));
            }
        } else {
            // x = c
            Symbol lhs = new Symbol("x");
            Symbol rhs = new Symbol("b", new String[]{"c"});
            calculateInputs(fixedIndex, new int[]{lineElement.ordinal(), pointElement.ordinal()});
            calculations.appendList(solution.get(1));
            addExplanation(fixedIndex, new TextFormatter().format(Messages.text("Prosta %s po przekształceniu w symetrii względem punktu %s ma równanie"), new String[]{"x=c"}, cellTable.getTokens(pointElement.ordinal())));
            // Vertical line x = c. This is the same template, with the centre's x-coordinate as s.
            CompositeExpression rhsExpr = new CompositeExpression(CompositeExpression.product(new FractionExpression(2L), new Symbol("s", cellTable.getTokens(figureFactory.getFirstComponent(pointElement.ordinal())))), CompositeExpression.Operator.Addition);
            rhsExpr.addTerm(CompositeExpression.negate(rhs));
            calculations.addItem(new MathLine(figureFactory.appendValue(lhs.toStrings(), rhsExpr)));
            rhsExpr.substitute("s", firstValue.clone());
            rhsExpr.substitute("b", equation.getRhs().clone());
            calculations.addItem(new MathLine(figureFactory.appendValue(lhs.toStrings(), rhsExpr)));
            rhsExpr.reset();
            calculations.addItem(new MathLine(figureFactory.appendValue(lhs.toStrings(), rhsExpr), LineType.Result));
            storeLine(fixedIndex, new Equation(lhs, rhsExpr, Relation.Equal));
        }
        endCalculation(fixedIndex);
    }

    /**
     * This class always reports that it has calculations, whether or not a construction has run.
     */
    @Override
    public boolean hasCalculations() {
        return true;
    }

    private MathNode firstExtraNode;
    private MathNode secondExtraNode;

    public GeometryConstruction(ConstructionType taskType, ArgumentTable table) {
        this(taskType, table, GeometryFormulas.createPointLabels());
    }

    /**
     * Token types accepted as constants in input: x, y, the equals sign and the question mark.
     */
    @Override
    public ArrayList getConstantTypes() {
        ArrayList types = new ArrayList();

        types.add(TokenType.VariableX);
        types.add(TokenType.VariableY);
        types.add(TokenType.SignEqual);
        types.add(TokenType.QuestionMark);

        return types;
    }

    /**
     * Output cells are cleared first, with names removed only where arguments exist, and then the
     * derived lines. super.resetSheets runs last, after this subclass state is cleared.
     */
    @Override
    public void resetSheets() {
        for (int outputId : (ArrayList<Integer>) outputIds) {
            setCell(outputId, null);

            if (getCellArgs(outputId) != null) {
                setCellNames(outputId, null);
            }
        }

        clearDerivedLines();

        super.resetSheets();
    }

    @Override
    public String getTitle() {
        return describeProblemKind(mode);
    }

    /**
     * The cell id is read as an ElementType ordinal, so the ids must follow the enum order. Only
     * point coordinate cells have cached nodes, and every other type returns null.
     */
    @Override
    public MathNode getLinkedCell(int cellId) {
        ElementType elementType = ElementType.values()[cellId];

        switch (elementType) {
            case PointAX:
                return cachedPointAX;
            case PointAY:
                return cachedPointAY;
            case PointBX:
                return cachedPointBX;
            case PointBY:
                return cachedPointBY;
            case PointCX:
                return cachedPointCX;
            case PointCY:
                return cachedPointCY;
            case PointZX:
                return cachedPointZX;
            case PointZY:
                return cachedPointZY;
            case MidpointX:
                return cachedMidpointX;
            case MidpointY:
                return cachedMidpointY;
            default:
                return null;
        }
    }

    /**
     * Each setter stores the new node and passes the previous one to updateValue under its
     * ElementType ordinal, so dependants can compare old and new values.
     */
    public void setDescriptiveCondition(MathNode descriptiveCondition) {
        MathNode previous = this.descriptiveCondition;
        this.descriptiveCondition = descriptiveCondition;
        updateValue(ElementType.DescriptiveCondition.ordinal(), this.descriptiveCondition, previous);
    }

    /**
     * The line setters replace only the right side of an existing Equation, so lineAB and the
     * other line fields must already be created before these are called.
     */
    public void setLineAB(MathNode rhs) {
        MathNode previous = lineAB.getRhs();
        lineAB.setRhs(rhs);
        updateValue(ElementType.LineAB.ordinal(), lineAB.getRhs(), previous);
    }

    public void setLineAC(MathNode rhs) {
        MathNode previous = lineAC.getRhs();
        lineAC.setRhs(rhs);
        updateValue(ElementType.LineAC.ordinal(), lineAC.getRhs(), previous);
    }

    public void setLineABReflected(MathNode rhs) {
        MathNode previous = lineABReflected.getRhs();
        lineABReflected.setRhs(rhs);
        updateValue(ElementType.LineABReflected.ordinal(), lineABReflected.getRhs(), previous);
    }

    public void setParallelLineAB(MathNode rhs) {
        MathNode previous = parallelLineAB.getRhs();
        parallelLineAB.setRhs(rhs);
        updateValue(ElementType.ParallelLineAB.ordinal(), parallelLineAB.getRhs(), previous);
    }

    public void setLineAngleBisector(MathNode rhs) {
        MathNode previous = lineAngleBisector.getRhs();
        lineAngleBisector.setRhs(rhs);
        updateValue(ElementType.LineAngleBisector.ordinal(), lineAngleBisector.getRhs(), previous);
    }

    public void setMidpointX(MathNode midpointX) {
        MathNode previous = this.midpointX;
        this.midpointX = midpointX;
        updateValue(ElementType.MidpointX.ordinal(), this.midpointX, previous);
    }

    public void setMidpointY(MathNode midpointY) {
        MathNode previous = this.midpointY;
        this.midpointY = midpointY;
        updateValue(ElementType.MidpointY.ordinal(), this.midpointY, previous);
    }

    public void setLengthAB(MathNode lengthAB) {
        MathNode previous = this.lengthAB;
        this.lengthAB = lengthAB;
        updateValue(ElementType.LengthAB.ordinal(), this.lengthAB, previous);
    }

    public void setDistanceFromPointZToLineAB(MathNode distanceFromPointZToLineAB) {
        MathNode previous = this.distanceFromPointZToLineAB;
        this.distanceFromPointZToLineAB = distanceFromPointZToLineAB;
        updateValue(ElementType.DistanceFromPointZToLineAB.ordinal(), this.distanceFromPointZToLineAB, previous);
    }

    public void setDistanceBetweenLines(MathNode distanceBetweenLines) {
        MathNode previous = this.distanceBetweenLines;
        this.distanceBetweenLines = distanceBetweenLines;
        updateValue(ElementType.DistanceBetweenLines.ordinal(), this.distanceBetweenLines, previous);
    }

    /**
     * Fills one coordinate of a point on a segment from two others, where middleType is the
     * midpoint of start and end. The output cell receives end - start when middleType is sought,
     * and end + start otherwise. The caller must pass single coordinate cells, not whole points,
     * because getCellValue returns null for point cells. If either input is missing, nothing is
     * computed and no calculation is opened.
     */
    public void addOrderedSegmentCondition(ElementType outputType, ElementType startType, ElementType middleType, ElementType endType) {
        ElementType secondType = middleType;
        boolean outputIsMiddle = outputType == middleType;
        // when the middle point is the one sought, the end point is the second known point
        if (outputIsMiddle) {
            secondType = endType;
        }

        MathNode start = getCellValue(startType.ordinal());
        MathNode end = getCellValue(secondType.ordinal());
        if (end != null && start != null) {
            // Calculation steps are stored under the point's base index, so both coordinate cells
            // of the point share one explanation. The result itself goes into the single
            // coordinate cell outputType.
            int baseOutputId = figureFactory.getPointBaseIndex(outputType.ordinal());
            this.beginCalculation(baseOutputId);

            LineList calculations = this.getCalculations(baseOutputId);
            calculations.addItem(new MathLine(figureFactory.buildSymmetricFormula(outputType.ordinal(),
                    startType.ordinal(), middleType.ordinal(), endType.ordinal())));
            // Inputs are start and secondType, so the listed inputs match the two values actually
            // read, not middleType when it is the output.
            this.calculateInputs(baseOutputId, new int[]{startType.ordinal(), secondType.ordinal()});
            calculations.addItem(new MathLine(figureFactory.buildSymmetricFormulaWithCoefficients(outputType.ordinal(),
                    startType.ordinal(), middleType.ordinal(), endType.ordinal(), start, end)));

            // The shown arithmetic does not halve or double. For end = 7 and start = 3, a sought
            // middle gets 4 and a sought end point gets 10. Any scaling must already be carried by
            // the inputs or the formula lines.
            MathNode node;
            if (outputIsMiddle) {
                node = CompositeExpression.subtractTerms(end, start);
            } else {
                node = CompositeExpression.sumOf(end, start);
            }
            this.setCell(outputType.ordinal(), node);
            calculations.addItem(new MathLine(figureFactory.formatTerm(outputType.ordinal(), node), LineType.Result));
            this.endCalculation(baseOutputId);
        }
    }

    /**
     * Tests whether a known point satisfies a line equation and writes a text verdict Symbol into
     * the target cell. It does nothing unless the line cell holds a line and both coordinates of
     * the point are set.
     */
    public void addPointOnLineCheck(ElementType targetType, ElementType pointType, ElementType lineType) {
        Equation equation = this.findFigureByIndex(lineType.ordinal());
        if (lineRelations.isDefined(equation)) {
            if (hasBothValues(pointType.ordinal())) {
                MathNode x = this.getFirstLineValue(pointType.ordinal());
                MathNode y = this.getSecondLineValue(pointType.ordinal());
                int targetIndex = targetType.ordinal();
                this.beginCalculation(targetIndex);

                LineList calculations = this.getCalculations(targetIndex);
                this.calculateInputs(targetIndex, new int[]{lineType.ordinal(), pointType.ordinal()});

                // Both sides are cloned so the substitution below does not change the stored line
                // equation.
                MathNode left = equation.getLhs().clone();
                MathNode right = equation.getRhs().clone();

                calculations.addItem(new MathLine(figureFactory.equate(left.toStrings(), right.toStrings()), (String) names.get(lineType.ordinal())));
                TextFormatter tf = new TextFormatter();
                TextValue s = tf.format(Messages.getMessage("Wstawiamy do równania współrzędne punktu %s"),
                            new String[][]{cellTable.getTokens(pointType.ordinal())});

                left = left.substitute("x", x.clone()).substitute("y", y.clone());
                right = right.substitute("x", x.clone()).substitute("y", y.clone());

                calculations.addItem(new MathLine(figureFactory.equate(left.toStrings(), right.toStrings()), s));

                // reset is called before getValue, and the shown code always calls it before
                // reading a value after substitution. The comparison uses nearlyEquals rather than
                // exact equality, so rounding in fractional coordinates does not turn a point on
                // the line into one off it.
                left.reset();
                right.reset();
                Symbol comment;
                if ( MathUtils.nearlyEquals(left.getValue(), right.getValue())) {
                    calculations.addItem(new MathLine(figureFactory.equate(left.toStrings(), right.toStrings())));
                    comment = new Symbol("sl", new String[]{Messages.getMessage("Punkt leży na prostej")});
                } else {
                    // Only the left side is passed as strings. The right side is passed as the
                    // node itself, as buildRelation expects here.
                    calculations.addItem(new MathLine(figureFactory.appendRelation(left.toStrings(), right, null, false, Relation.NotEqual)));
                    comment = new Symbol("sl", new String[]{Messages.getMessage("Punkt leży poza prostą")});
                }

                this.setCell(targetIndex, comment);
                calculations.addItem(new MathLine(comment.toStrings()));
                this.endCalculation(targetIndex);
            }
        }
    }

    /**
     * Finds a point on the given line whose distance from the known midpoint is half of |AB|. It
     * solves the line equation together with the distance equation by substitution. This needs a
     * line, both midpoint coordinates and LengthAB. The pointType parameter names the second
     * solution, which is written as that point.
     */
    public void addMidpointConstruction(ElementType targetType, ElementType pointType, ElementType lineType) {
        Equation equation = this.findFigureByIndex(lineType.ordinal());
        MathNode lengthAB = this.getCellValue(ElementType.LengthAB.ordinal());
        if (lineRelations.isDefined(equation)) {
            if (hasBothValues(ElementType.Midpoint.ordinal()) && lengthAB != null) {
                MathNode ax;
                MathNode ay;
                MathNode bx;
                MathNode by;
                int id1;
                int id2;
                // For PointA the unknown (x, y) is the first point of the distance formula.
                // Otherwise it is the second, so the displayed formula keeps the order of the
                // labels.
                if (targetType == ElementType.PointA) {
                    ax = new Symbol("x");
                    ay = new Symbol("y");
                    bx = this.getFirstLineValue(ElementType.Midpoint.ordinal());
                    by = this.getSecondLineValue(ElementType.Midpoint.ordinal());
                    id1 = targetType.ordinal();
                    id2 = ElementType.Midpoint.ordinal();
                } else {
                    ax = this.getFirstLineValue(ElementType.Midpoint.ordinal());
                    ay = this.getSecondLineValue(ElementType.Midpoint.ordinal());
                    bx = new Symbol("x");
                    by = new Symbol("y");
                    id1 = ElementType.Midpoint.ordinal();
                    id2 = targetType.ordinal();
                }

                int targetIndex = targetType.ordinal();
                this.beginCalculation(targetIndex);

                LineList calculations = this.getCalculations(targetIndex);
                this.calculateInputs(targetIndex, new int[]{lineType.ordinal(), ElementType.Midpoint.ordinal(), ElementType.LengthAB.ordinal()});

                // haveY is computed on lhs - rhs, so a y that appears on both sides and cancels
                // does not count. When no y remains, createPair solves the line for x instead of
                // y.
                boolean haveY = ExprUtils.containsVariable(CompositeExpression.subtractTerms(equation.getLhs(), equation.getRhs()), "y");
                boolean needSubstitution = equation.checkVariables("x", "y");
                // When the line uses both variables, it is first rewritten in solved form, and
                // that solved equation is the one passed to the system solver. results.get(1)
                // holds the displayed solving steps, and its first line gets the line's name as a
                // label.
                if (needSubstitution) {
                    EquationSolver solver = EquationSolver.createPair(equation.getLhs(), equation.getRhs(), !haveY);

                    ArrayList results = solver.buildSolution();
                    ((LineList) results.get(1)).getItem(0).setAltLabel((String) names.get(lineType.ordinal()));

                    equation = new Equation(new Symbol(solver.getVariables().getPrimaryName(), solver.getVariables().getTokens()),
                            solver.getSimplified(), Relation.Equal);

                    calculations.appendList((LineList) results.get(1));
                } else {
                    calculations.append(new MathLine(figureFactory.equate(equation.getLhs().toStrings(),
                            equation.getRhs().toStrings())));
                    this.setSuffix(targetIndex, (String) names.get(lineType.ordinal()));
                }

                calculations.append(new MathLine(figureFactory.buildLengthAS()));
                calculations.append(new MathLine(figureFactory.buildLengthASWithCoefficient(lengthAB)));

                // The midpoint splits AB, so the distance to each end is |AB|/2. For example, |AB|
                // = 10 gives a distance of 5 from the midpoint.
                MathNode node = CompositeExpression.scaleBy(lengthAB, new FractionExpression(1L, 2L));
                calculations.append(new MathLine(figureFactory.formatTerm(ElementType.LengthAS.ordinal(), node)));
                calculations.append(new MathLine(figureFactory.buildSquaredSumEquationFull(id1, id2, null, null, null, null, null, false)));
                calculations.getItem(calculations.size() - 1).setAltLabel(TheoremText.describeTheorem(TheoremKind.DistanceBeetweenTwoPoints));
                MathLine question = new MathLine(figureFactory.buildSquaredSumEquationFull(id1, id2, ax, ay, bx, by, node, false));
                calculations.append(question);

                TextFormatter formatter = new TextFormatter();
                TextValue textValue = formatter.format(Messages.getMessage("Wstawiamy do równania współrzędne punktu %s i długość odcinka"),
                        new String[][]{cellTable.getTokens(ElementType.Midpoint.ordinal())});
                calculations.getItem(calculations.size() - 1).setSecondValue(textValue);
                calculations.getItem(calculations.size() - 1).setLabel(Messages.getMessage("Rozwiązujemy układ równań"));

                // Only the right side of the built distance equation is used, read as a system, to
                // supply the second equation for solver2. Automatic recalculation is switched off
                // so that solveGeneral runs once with all four sides set.
                EquationSolver solver1 = EquationSolver.fromSystem(figureFactory.buildSquaredSumEquationFull(id1, id2, ax, ay, bx, by, node, false).getLines(), new ArithmeticFormatter());
                EquationSolver3 solver2 = new EquationSolver3(false);
                solver2.setAutoRecalc(false);
                solver2.setLeftSide1(equation.getLhs());
                solver2.setRightSide1(equation.getRhs());
                solver2.setLeftSide2(solver1.getInitialLeft());
                solver2.setRightSide2(solver1.getInitialRight());
                solver2.solveGeneral();
                calculations.appendAllFrom(solver2.getCalculations(EquationSolver3.SolveMethod.BySubstitution.getCode()));

                MathNode resultX = null;
                MathNode resultY = null;
                MathNode x2 = null;
                MathNode y2 = null;

                // Either result may stay null when there is no solution. The result line is still
                // added with null coordinates.
                if (solver2.hasResult()) {
                    resultX = solver2.getResultX();
                    resultY = solver2.getResultY();

                    this.setCell(figureFactory.getFirstComponent(targetIndex), resultX);
                    this.setCell(figureFactory.getSecondComponent(targetIndex), resultY);

                    // The second solution is stored only when the solver holds all of its
                    // temporary values. It is written into pointType's coordinates, not the
                    // target's.
                    if (solver2.hasAllTemps()) {
                        x2 = solver2.getLinkedCell(TermType.ResultX.ordinal());
                        y2 = solver2.getLinkedCell(TermType.ResultY.ordinal());
                        this.setCell(figureFactory.getFirstComponent(pointType.ordinal()), x2);
                        this.setCell(figureFactory.getSecondComponent(pointType.ordinal()), y2);
                    }
                }

                calculations.addItem(new MathLine(figureFactory.buildHalvedSquareEquationWithLabels(targetIndex, resultX, resultY), LineType.Result));
                if (x2 != null) {
                    calculations.addItem(new MathLine(figureFactory.buildHalvedSquareEquationWithLabels(pointType.ordinal(), x2, y2), LineType.Result));
                }

                this.endCalculation(targetIndex);
                // The steps are copied to pointType's calculation as well, so the second point
                // shows the same derivation. This runs after endCalculation of the target so that
                // its list is complete.
                int targetIndex2 = pointType.ordinal();
                this.beginCalculation(targetIndex2);
                this.getCalculations(targetIndex2).appendAllFrom(this.getCalculations(targetIndex));
                this.endCalculation(targetIndex2);
            }
        }
    }

    /**
     * Same system as addMidpointConstruction, but with the full length AB measured from a known
     * point. It needs a line, both coordinates of the point and LengthAB.
     */
    public void addPointOnLineWithLength(ElementType targetType, ElementType lineType, ElementType pointType) {
        Equation equation = this.findFigureByIndex(lineType.ordinal());
        MathNode lengthAB = this.getCellValue(ElementType.LengthAB.ordinal());

        if (lineRelations.isDefined(equation)) {
            if (hasBothValues(pointType.ordinal()) && lengthAB != null) {
                MathNode ax;
                MathNode ay;
                MathNode bx;
                MathNode by;
                int id1;
                int id2;
                if (targetType == ElementType.PointA) {
                    ax = new Symbol("x");
                    ay = new Symbol("y");
                    bx = this.getFirstLineValue(pointType.ordinal());
                    by = this.getSecondLineValue(pointType.ordinal());
                    id1 = targetType.ordinal();
                    id2 = pointType.ordinal();
                } else {
                    ax = this.getFirstLineValue(pointType.ordinal());
                    ay = this.getSecondLineValue(pointType.ordinal());
                    bx = new Symbol("x");
                    by = new Symbol("y");
                    id1 = pointType.ordinal();
                    id2 = targetType.ordinal();
                }

                int targetIndex = targetType.ordinal();
                this.beginCalculation(targetIndex);

                LineList calculations = this.getCalculations(targetIndex);
                this.calculateInputs(targetIndex, new int[]{lineType.ordinal(), pointType.ordinal(), ElementType.LengthAB.ordinal()});

                boolean haveY = ExprUtils.containsVariable(CompositeExpression.subtractTerms(equation.getLhs(), equation.getRhs()), "y");
                boolean needSubstitution = equation.checkVariables("x", "y");
                if (needSubstitution) {
                    EquationSolver solver = EquationSolver.createPair(equation.getLhs(), equation.getRhs(), !haveY);

                    ArrayList results = solver.buildSolution();
                    ((LineList) results.get(1)).getItem(0).setAltLabel((String) names.get(lineType.ordinal()));

                    equation = new Equation(new Symbol(solver.getVariables().getPrimaryName(), solver.getVariables().getTokens()),
                            solver.getSimplified(), Relation.Equal);

                    calculations.appendList((LineList) results.get(1));
                } else {
                    calculations.append(new MathLine(figureFactory.equate(equation.getLhs().toStrings(),
                            equation.getRhs().toStrings())));
                    this.setSuffix(targetIndex, (String) names.get(lineType.ordinal()));
                }

                calculations.append(new MathLine(figureFactory.buildSquaredSumEquationFull(id1, id2, null, null, null, null, null, false)));
                calculations.getItem(calculations.size() - 1).setAltLabel(TheoremText.describeTheorem(TheoremKind.DistanceBeetweenTwoPoints));
                MathLine question = new MathLine(figureFactory.buildSquaredSumEquationFull(id1, id2, ax, ay, bx, by, lengthAB, false));
                calculations.append(question);

                TextFormatter formatter = new TextFormatter();
                TextValue textValue = formatter.format(Messages.getMessage("Wstawiamy do równania współrzędne punktu %s i długość odcinka"),
                        new String[][]{cellTable.getTokens(pointType.ordinal())});
                calculations.getItem(calculations.size() - 1).setSecondValue(textValue);
                calculations.getItem(calculations.size() - 1).setLabel(Messages.getMessage("Rozwiązujemy układ równań"));

                EquationSolver solveSystem = EquationSolver.fromSystem(figureFactory.buildSquaredSumEquationFull(id1, id2, ax, ay, bx, by, lengthAB, false).getLines(), new ArithmeticFormatter());
                EquationSolver3 solver2 = new EquationSolver3(false);
                solver2.setAutoRecalc(false);
                solver2.setLeftSide1(equation.getLhs());
                solver2.setRightSide1(equation.getRhs());
                solver2.setLeftSide2(solveSystem.getInitialLeft());
                solver2.setRightSide2(solveSystem.getInitialRight());
                solver2.solveGeneral();
                calculations.appendAllFrom(solver2.getCalculations(EquationSolver3.SolveMethod.BySubstitution.getCode()));

                MathNode resultX = null;
                MathNode resultY = null;
                MathNode x2 = null;
                MathNode y2 = null;

                if (solver2.hasResult()) {
                    resultX = solver2.getResultX();
                    resultY = solver2.getResultY();

                    this.setCell(figureFactory.getFirstComponent(targetIndex), resultX);
                    this.setCell(figureFactory.getSecondComponent(targetIndex), resultY);

                    // Here the second solution goes through setValue on the target's own
                    // coordinates rather than setCell. Its result line is also labelled with the
                    // target index.
                    if (solver2.hasAllTemps()) {
                        x2 = solver2.getLinkedCell(TermType.ResultX.ordinal());
                        y2 = solver2.getLinkedCell(TermType.ResultY.ordinal());
                        this.setValue(figureFactory.getFirstComponent(targetIndex), x2);
                        this.setValue(figureFactory.getSecondComponent(targetIndex), y2);
                    }
                }

                calculations.addItem(new MathLine(figureFactory.buildHalvedSquareEquationWithLabels(targetIndex, resultX, resultY), LineType.Result));
                if (x2 != null) {
                    calculations.addItem(new MathLine(figureFactory.buildHalvedSquareEquationWithLabels(targetIndex, x2, y2), LineType.Result));
                }

                this.endCalculation(targetIndex);
            }
        }
    }

    /**
     * Builds the line through start and end, then substitutes the third point into it. It runs
     * only when all three points have both coordinates.
     */
    public void addCollinearityCheck(ElementType targetType, ElementType startPointType, ElementType endPointType, ElementType pointType) {
        if (hasBothValues(pointType.ordinal()) && hasBothValues(startPointType.ordinal()) && hasBothValues(endPointType.ordinal())) {
            MathNode px = this.getFirstLineValue(startPointType.ordinal());
            MathNode py = this.getSecondLineValue(startPointType.ordinal());
            MathNode qx = this.getFirstLineValue(endPointType.ordinal());
            MathNode qy = this.getSecondLineValue(endPointType.ordinal());
            MathNode xValue = this.getFirstLineValue(pointType.ordinal());
            MathNode yValue = this.getSecondLineValue(pointType.ordinal());

            int targetIndex = targetType.ordinal();
            this.beginCalculation(targetIndex);

            LineList calculations = this.getCalculations(targetIndex);
            this.calculateInputs(targetIndex, new int[]{startPointType.ordinal(), endPointType.ordinal(), pointType.ordinal()});
            TextValue s = new TextFormatter().format(Messages.getMessage("Wyznaczamy równanie prostej przechodzącej przez punkty %s i %s, " +
                    "a następnie wstawiamy do równania współrzędne punktu %s"), cellTable.getTokens(startPointType.ordinal()),
                    cellTable.getTokens(endPointType.ordinal()),
                    cellTable.getTokens(pointType.ordinal()));

            addExplanation(targetIndex, s);

            Equation line = this.addLineThroughPoints(targetIndex, startPointType.ordinal(), endPointType.ordinal(), px, py, qx, qy);

            s = new TextFormatter().format(Messages.getMessage("Wstawiamy do równania współrzędne punktu %s"),
                            new String[][]{cellTable.getTokens(pointType.ordinal())});

            // The computed line is cloned so that substitution leaves it unchanged. The result is
            // compared with nearlyEquals after reset, as in addPointOnLineCheck.
            MathNode left = line.getLhs().clone();
            MathNode right = line.getRhs().clone();

            left = left.substitute("x", xValue.clone()).substitute("y", yValue.clone());
            right = right.substitute("x", xValue.clone()).substitute("y", yValue.clone());

            calculations.addItem(new MathLine(figureFactory.equate(left.toStrings(), right.toStrings()), s));

            left.reset();
            right.reset();
            Symbol comment;
            if (MathUtils.nearlyEquals(left.getValue(), right.getValue())) {
                calculations.addItem(new MathLine(figureFactory.equate(left.toStrings(), right.toStrings())));
                comment = new Symbol("sl", new String[]{Messages.getMessage("Punkty są współliniowe")});
            } else {
                calculations.addItem(new MathLine(figureFactory.appendRelation(left.toStrings(), right, null, false, Relation.NotEqual)));
                comment = new Symbol("sl", new String[]{Messages.getMessage("Punkty nie są współliniowe")});
            }

            this.setCell(targetIndex, comment);
            calculations.addItem(new MathLine(comment.toStrings()));
            this.endCalculation(targetIndex);
        }
    }

    /**
     * Vector component = b - a, that is, the end coordinate minus the start. For x1 = 2 and x2 = 5
     * the component is 3. It is skipped if either coordinate is missing. Steps are stored under
     * the vector's base index.
     */
    public void addVectorDifference(ElementType targetType, ElementType x1Type, ElementType x2Type) {
        MathNode a = this.getCellValue(x1Type.ordinal());
        MathNode b = this.getCellValue(x2Type.ordinal());
        if (a != null && b != null) {
            int baseOutputId = figureFactory.getVectorBaseIndex(targetType.ordinal());
            this.beginCalculation(baseOutputId);

            LineList calculations = this.getCalculations(baseOutputId);
            calculations.addItem(new MathLine(figureFactory.buildDifferenceFormula(targetType.ordinal(), x1Type.ordinal(), x2Type.ordinal())));
            // The true flag is passed through to collectInputs, which differs here from
            // calculateInputs used elsewhere.
            this.collectInputs(baseOutputId, new int[]{x1Type.ordinal(), x2Type.ordinal()}, true);
            calculations.addItem(new MathLine(figureFactory.buildDifferenceFormulaWithCoefficients(targetType.ordinal(), x1Type.ordinal(), x2Type.ordinal(), a, b)));

            MathNode node = CompositeExpression.subtractTerms(b, a);
            this.setCell(targetType.ordinal(), node);
            calculations.addItem(new MathLine(figureFactory.formatTerm(targetType.ordinal(), node), LineType.Result));
            this.endCalculation(baseOutputId);
        }
    }

    /**
     * When a source line changes, the equation derived from it is cleared so that no stale
     * dependent figure remains. Line indices that are not listed have no dependents here.
     */
    @Override
    protected void updateLineDependency(int lineIndex) {
        ElementType elementType = ElementType.values()[lineIndex];
        switch (elementType) {
            case LineAB: {
                this.equationX.clearSides();
                break;
            }
            case BisectorAB: {
                this.bisectorAB.clearSides();
                break;
            }
            case LineAC: {
                this.angleLineA.clearSides();
                break;
            }
            case LineAngleBisector: {
                this.lineAngleBisector2.clearSides();
                break;
            }
        }
    }

    /**
     * Maps a cell index to its getter by ElementType ordinal. Types not listed, such as whole
     * points, return null. Callers that need whole points use hasBothValues and the line-value
     * getters.
     */
    @Override
    public MathNode getCellValue(int cellIndex) {
        ElementType elementType = ElementType.values()[cellIndex];
        switch (elementType) {
            case PointAX:
                return getPointAX();
            case PointAY:
                return getPointAY();
            case PointBX:
                return getPointBX();
            case PointBY:
                return getPointBY();
            case PointCX:
                return getPointCX();
            case PointCY:
                return getPointCY();
            case MidpointX:
                return getMidpointX();
            case MidpointY:
                return getMidpointY();
            case PointZX:
                return getPointZX();
            case PointZY:
                return getPointZY();
            case LengthAB:
                return getLengthAB();
            case DistanceFromPointZToLineAB:
                return getDistanceFromPointZToLineAB();
            case DistanceBetweenLines:
                return getDistanceBetweenLines();
            case DescriptiveCondition:
                return getDescriptiveCondition();
            case AngleBetweenLines:
                return getAngleBetweenLines();
            case BisectorAB:
                return getBisector();
            case PerpendicularLineAB:
                return getPerpendicularLineAB();
            case ParallelLineAB:
                return getParallelLineAB();
            case LineAB:
                return getLineAB();
            case LineABReflected:
                return getLineABReflected();
            case LineAC:
                return getLineAC();
            case LineAngleBisector:
                return getLineAngleBisector();
            case VectorUX:
                return getVectorUX();
            case VectorUY:
                return getVectorUY();
            default:
                return null;
        }
    }
	private final GeometryFormulas formulas;
	
	/**
	 * The labels in names and cellTable are keyed by GeometryElement ordinals. Reordering or
	 * inserting enum constants moves every label to a different element.
	 */
	public GeometryConstruction(ConstructionType mode, ArgumentTable cellTable, LinkedHashMap names) {

		this.mode = mode;
		this.cellTable = cellTable;
		this.names = names;
		// names is passed here and then written to in the switch below. A label written there goes
		// into the same map object that was handed to GeometryFormulas.
		formulas = figureFactory = new GeometryFormulas(cellTable, names);
		figureFinder = new TermTriple();
		lineAB = new Equation();
		equationX = new Equation();
		bisector = new Equation();
		bisectorAB = new Equation();
		perpendicularLineAB = new Equation();
		parallelLineAB = new Equation();
		lineABReflected = new Equation();
		lineAC = new Equation();
		angleLineA = new Equation();
		lineAngleBisector = new Equation();
		lineAngleBisector2 = new Equation();
		
		// Only the composite elements get a value type; their x/y and coefficient parts keep the
		// default.
		setCellType(PointA.ordinal(), ValueType.TwoDimensionalPoint);
		setCellType(PointB.ordinal(), ValueType.TwoDimensionalPoint);
		setCellType(PointC.ordinal(), ValueType.TwoDimensionalPoint);
		setCellType(PointZ.ordinal(), ValueType.TwoDimensionalPoint);
		setCellType(Midpoint.ordinal(), ValueType.TwoDimensionalPoint);
		
		setCellType(VectorU.ordinal(), ValueType.Vector);
		
		setCellType(LineAB.ordinal(), ValueType.Function);
		setCellType(PerpendicularLineAB.ordinal(), ValueType.Function);
		setCellType(ParallelLineAB.ordinal(), ValueType.Function);
		setCellType(BisectorAB.ordinal(), ValueType.Function);
		setCellType(LineABReflected.ordinal(), ValueType.Function);
		setCellType(LineAC.ordinal(), ValueType.Function);
		setCellType(LineAngleBisector.ordinal(), ValueType.Function);
		
		setCellType(DescriptiveCondition.ordinal(), ValueType.Text);
		
		// Points may hold an undefined value, for example an image point that cannot be computed.
		setCellFormat(PointA.ordinal(), PropertyFlag.AllowsUndefinedValue);
		setCellFormat(PointB.ordinal(), PropertyFlag.AllowsUndefinedValue);
		setCellFormat(PointC.ordinal(), PropertyFlag.AllowsUndefinedValue);
		setCellFormat(PointZ.ordinal(), PropertyFlag.AllowsUndefinedValue);
		setCellFormat(Midpoint.ordinal(), PropertyFlag.AllowsUndefinedValue);
		
		// These elements are optional in every mode; a case below may make one required again by
		// passing false.
		setCellOptional(PointAX.ordinal(), true);
		setCellOptional(PointAY.ordinal(), true);
		setCellOptional(PointBX.ordinal(), true);
		setCellOptional(PointBY.ordinal(), true);
		setCellOptional(PointC.ordinal(), true);
		setCellOptional(PointCX.ordinal(), true);
		setCellOptional(PointCY.ordinal(), true);
		setCellOptional(MidpointX.ordinal(), true);
		setCellOptional(MidpointY.ordinal(), true);
		setCellOptional(PointAXReflected.ordinal(), true);
		setCellOptional(PointAYReflected.ordinal(), true);
		setCellOptional(PointZX.ordinal(), true);
		setCellOptional(PointZY.ordinal(), true);
		setCellOptional(VectorUX.ordinal(), true);
		setCellOptional(VectorUY.ordinal(), true);
		setCellOptional(VectorV.ordinal(), true);
		setCellOptional(VectorVX.ordinal(), true);
		setCellOptional(VectorVY.ordinal(), true);
		setCellOptional(LineABCoefficientA.ordinal(), true);
		setCellOptional(LineABGeneralCoefficientA.ordinal(), true);
		setCellOptional(LineABGeneralCoefficientB.ordinal(), true);
		setCellOptional(LineABGeneralCoefficientC.ordinal(), true);
		setCellOptional(BisectorABCoefficientA.ordinal(), true);
		setCellOptional(ParallelLLineABCoefficientA.ordinal(), true);
		setCellOptional(PerpendicularLineABCoefficientA.ordinal(), true);
		setCellOptional(SegmentAB.ordinal(), true);
		setCellOptional(LengthAS.ordinal(), true);
		setCellOptional(SegmentAS.ordinal(), true);
		setCellOptional(LengthBS.ordinal(), true);
		setCellOptional(SegmentBS.ordinal(), true);
		setCellOptional(LengthAC.ordinal(), true);
		setCellOptional(SegmentAC.ordinal(), true);
		setCellOptional(LineABReflectedCoefficientA.ordinal(), true);
		// LineAC is optional by default. It is required only in the two-line modes (TwoLines,
		// AngleBisectorOfTwoLines, TwoLinesDistance, LineLineLocation), which reset it to false.
		setCellOptional(LineAC.ordinal(), true);
		setCellOptional(LineACCoefficientA.ordinal(), true);
		setCellOptional(LineACGeneralCoefficientA.ordinal(), true);
		setCellOptional(LineACGeneralCoefficientB.ordinal(), true);
		setCellOptional(LineACGeneralCoefficientC.ordinal(), true);
		// AngleBetweenLines, LineAngleBisector, DistanceBetweenLines and DescriptiveCondition
		// start optional. Each one is made required only in the mode whose result it is.
		setCellOptional(AngleBetweenLines.ordinal(), true);
		setCellOptional(LineAngleBisector.ordinal(), true);
		setCellOptional(LineAngleBisectorCoefficientA.ordinal(), true);
		setCellOptional(DistanceBetweenLines.ordinal(), true);
		setCellOptional(DescriptiveCondition.ordinal(), true);
		
		// The mode-specific settings must run after the common flags above. A case that calls
		// setCellOptional(..., false) is overriding the common true, so that element becomes
		// required in that mode only. Modes with no case keep just the common setup.
		switch(mode) {
			case ReflectPointAboutPoint: {
				
				setCellOptional(LengthAB.ordinal(), true);
				setCellOptional(PointZ.ordinal(), true);
				setCellOptional(DistanceFromPointZToLineAB.ordinal(), true);
				setCellOptional(ParallelLineAB.ordinal(), true);
				setCellOptional(LineAB.ordinal(), true);
				setCellOptional(PerpendicularLineAB.ordinal(), true);
				setCellOptional(BisectorAB.ordinal(), true);
				// In point reflection, Midpoint is the centre of symmetry rather than the middle
				// of AB, so it is renamed instead of hidden.
				names.put(Midpoint.ordinal(), Messages.translate("Punkt środkowy do symetrii"));
				names.put(MidpointX.ordinal(), Messages.translate("Współrzędna x środka symetrii"));
				names.put(MidpointY.ordinal(), Messages.translate("Współrzędna y środka symetrii"));
				setCellOptional(VectorU.ordinal(), true);
				setCellOptional(LineABReflected.ordinal(), true);
				// In the reflection and translation modes, point B holds the image of A, so its
				// labels and tokens are rewritten as A'.
				names.put(PointB.ordinal(), Messages.translate("Punkt") + " A'");
				names.put(PointBX.ordinal(), Messages.translate("Współrzędna x punktu") + " A'");
				names.put(PointBY.ordinal(), Messages.translate("Współrzędna y punktu") + " A'");
				cellTable.putTokensWithTransparency(PointBX.ordinal(), new String[]{Messages.translate("x"), subStart, "A'", subEnd}, ColorPalette.getLightGreen());
				cellTable.putTokensWithTransparency(PointBY.ordinal(), new String[]{Messages.translate("y"), subStart, "A'", subEnd}, ColorPalette.getLightGreen());
				cellTable.putTokensWithTransparency(PointB.ordinal(), new String[]{Messages.translate("A'")}, ColorPalette.getLightGreen());
				setCellOptional(PointAReflected.ordinal(), true);
				setCellOptional(PointBX.ordinal(), true);
				setCellOptional(PointBY.ordinal(), true);
				
				break; }
				
			case ReflectPointAboutLine: {
				
				setCellOptional(LengthAB.ordinal(), true);
				setCellOptional(Midpoint.ordinal(), true);
				setCellOptional(PointZ.ordinal(), true);
				setCellOptional(DistanceFromPointZToLineAB.ordinal(), true);
				setCellOptional(PointB.ordinal(), true);
				setCellOptional(ParallelLineAB.ordinal(), true);
				setCellOptional(LineAB.ordinal(), true);
				setCellOptional(PerpendicularLineAB.ordinal(), true);
				setCellOptional(VectorU.ordinal(), true);
				setCellOptional(LineABReflected.ordinal(), true);
				// In line reflection, the BisectorAB slot holds the mirror line k'. The AB line
				// becomes AA' through the point and its image.
				names.put(BisectorAB.ordinal(), Messages.translate("Równanie prostej do symetrii") + " (k')");
				cellTable.putTokensWithTransparency(BisectorAB.ordinal(), new String[]{Messages.translate("k'")}, ColorPalette.getLightGreen());
				names.put(BisectorABCoefficientA.ordinal(), Messages.translate("Współczynnik kierunkowy prostej do symetrii"));
				cellTable.putTokensWithTransparency(LineAB.ordinal(), new String[]{Messages.translate("k"), subStart, "AA'", subEnd}, ColorPalette.getLightGreen());
				names.put(LineAB.ordinal(), Messages.translate("Równanie prostej") + " AA'");
				names.put(LineABCoefficientA.ordinal(), Messages.translate("Współczynnik kierunkowy prostej") + " AA'");
				names.put(PointB.ordinal(), Messages.translate("Punkt") + " A'");
				names.put(PointBX.ordinal(), Messages.translate("Współrzędna x punktu") + " A'");
				names.put(PointBY.ordinal(), Messages.translate("Współrzędna y punktu") + " A'");
				cellTable.putTokensWithTransparency(PointBX.ordinal(), new String[]{Messages.translate("x"), subStart, "A'", subEnd}, ColorPalette.getLightGreen());
				cellTable.putTokensWithTransparency(PointBY.ordinal(), new String[]{Messages.translate("y"), subStart, "A'", subEnd}, ColorPalette.getLightGreen());
				cellTable.putTokensWithTransparency(PointB.ordinal(), new String[]{Messages.translate("A'")}, ColorPalette.getLightGreen());
				cellTable.putTokensWithTransparency(SegmentAB.ordinal(), new String[]{Messages.translate("AA'")}, ColorPalette.getLightGreen());
				setCellOptional(PointAReflected.ordinal(), true);
				setCellOptional(PointBX.ordinal(), true);
				setCellOptional(PointBY.ordinal(), true);
				setCellOptional(SegmentAB.ordinal(), true);
				setCellOptional(LineAB.ordinal(), true);
				
				break; }
				
			case TranslatePointByVector: {
				
				setCellOptional(LengthAB.ordinal(), true);
				setCellOptional(PointZ.ordinal(), true);
				setCellOptional(DistanceFromPointZToLineAB.ordinal(), true);
				setCellOptional(ParallelLineAB.ordinal(), true);
				setCellOptional(LineAB.ordinal(), true);
				setCellOptional(PerpendicularLineAB.ordinal(), true);
				setCellOptional(BisectorAB.ordinal(), true);
				setCellOptional(Midpoint.ordinal(), true);
				setCellOptional(PointAReflected.ordinal(), true);
				setCellOptional(LineABReflected.ordinal(), true);
				
				names.put(PointB.ordinal(), Messages.translate("Punkt") + " A'");
				names.put(PointBX.ordinal(), Messages.translate("Współrzędna x punktu") + " A'");
				names.put(PointBY.ordinal(), Messages.translate("Współrzędna y punktu") + " A'");
				cellTable.putTokensWithTransparency(PointBX.ordinal(), new String[]{Messages.translate("x"), subStart, "A'", subEnd}, ColorPalette.getLightGreen());
				cellTable.putTokensWithTransparency(PointBY.ordinal(), new String[]{Messages.translate("y"), subStart, "A'", subEnd}, ColorPalette.getLightGreen());
				cellTable.putTokensWithTransparency(PointB.ordinal(), new String[]{Messages.translate("A'")}, ColorPalette.getLightGreen());
				setCellOptional(PointBX.ordinal(), true);
				setCellOptional(PointBY.ordinal(), true);
				
				break; }
				
			case TranslateLineByVector: {
				
				setCellOptional(LengthAB.ordinal(), true);
				setCellOptional(PointZ.ordinal(), true);
				setCellOptional(DistanceFromPointZToLineAB.ordinal(), true);
				setCellOptional(ParallelLineAB.ordinal(), true);
				setCellOptional(PerpendicularLineAB.ordinal(), true);
				setCellOptional(BisectorAB.ordinal(), true);
				setCellOptional(Midpoint.ordinal(), true);
				setCellOptional(PointAReflected.ordinal(), true);
				setCellOptional(PointA.ordinal(), true);
				setCellOptional(PointB.ordinal(), true);
				// When a line is translated, reflected about a line or reflected about a point,
				// the reflected line is the result of the mode and gets marked. Points A and B are
				// only optional there, because the input is the line k.
				setMarked(LineABReflected.ordinal(), true);
				cellTable.putTokensWithTransparency(LineAB.ordinal(), new String[]{Messages.translate("k")}, ColorPalette.getLightGreen());
				names.put(LineAB.ordinal(), Messages.translate("Równanie prostej") + " k");
				names.put(LineABCoefficientA.ordinal(), Messages.translate("Współczynnik kierunkowy prostej") + " k");
				
				break; }
				
			case ReflectLineAboutLine: {

				setCellOptional(LengthAB.ordinal(), true);
				setCellOptional(PointZ.ordinal(), true);
				setCellOptional(DistanceFromPointZToLineAB.ordinal(), true);
				setCellOptional(ParallelLineAB.ordinal(), true);
				setCellOptional(PerpendicularLineAB.ordinal(), true);
				setCellOptional(Midpoint.ordinal(), true);
				setCellOptional(PointAReflected.ordinal(), true);
				setCellOptional(PointA.ordinal(), true);
				setCellOptional(PointB.ordinal(), true);
				setCellOptional(VectorU.ordinal(), true);
				setMarked(LineABReflected.ordinal(), true);
				names.put(BisectorAB.ordinal(), Messages.translate("Równanie prostej do symetrii") + " (k')");
				cellTable.putTokensWithTransparency(BisectorAB.ordinal(), new String[]{Messages.translate("k'")}, ColorPalette.getLightGreen());
				names.put(BisectorABCoefficientA.ordinal(), Messages.translate("Współczynnik kierunkowy prostej do symetrii"));
				cellTable.putTokensWithTransparency(LineAB.ordinal(), new String[]{Messages.translate("k")}, ColorPalette.getLightGreen());
				names.put(LineAB.ordinal(), Messages.translate("Równanie prostej") + " k");
				names.put(LineABCoefficientA.ordinal(), Messages.translate("Współczynnik kierunkowy prostej") + " k");
				names.put(PointB.ordinal(), Messages.translate("Punkt") + " A'");
				names.put(PointBX.ordinal(), Messages.translate("Współrzędna x punktu") + " A'");
				names.put(PointBY.ordinal(), Messages.translate("Współrzędna y punktu") + " A'");
				cellTable.putTokensWithTransparency(PointBX.ordinal(), new String[]{Messages.translate("x"), subStart, "A'", subEnd}, ColorPalette.getLightGreen());
				cellTable.putTokensWithTransparency(PointBY.ordinal(), new String[]{Messages.translate("y"), subStart, "A'", subEnd}, ColorPalette.getLightGreen());
				cellTable.putTokensWithTransparency(PointB.ordinal(), new String[]{Messages.translate("A'")}, ColorPalette.getLightGreen());
				setCellOptional(PointB.ordinal(), true);
				setCellOptional(PointBX.ordinal(), true);
				setCellOptional(PointBY.ordinal(), true);
				
				break; }
				
			case ReflectLineAboutPoint: {

				setCellOptional(LengthAB.ordinal(), true);
				setCellOptional(PointZ.ordinal(), true);
				setCellOptional(DistanceFromPointZToLineAB.ordinal(), true);
				setCellOptional(ParallelLineAB.ordinal(), true);
				setCellOptional(PerpendicularLineAB.ordinal(), true);
				setCellOptional(BisectorAB.ordinal(), true);
				names.put(Midpoint.ordinal(), Messages.translate("Punkt środkowy do symetrii"));
				names.put(MidpointX.ordinal(), Messages.translate("Współrzędna x środka symetrii"));
				names.put(MidpointY.ordinal(), Messages.translate("Współrzędna y środka symetrii"));
				setCellOptional(PointAReflected.ordinal(), true);
				setCellOptional(PointA.ordinal(), true);
				cellTable.putTokensWithTransparency(LineAB.ordinal(), new String[]{Messages.translate("k")}, ColorPalette.getLightGreen());
				names.put(LineAB.ordinal(), Messages.translate("Równanie prostej") + " k");
				names.put(LineABCoefficientA.ordinal(), Messages.translate("Współczynnik kierunkowy prostej") + " k");
				names.put(PointB.ordinal(), Messages.translate("Punkt") + " A'");
				names.put(PointBX.ordinal(), Messages.translate("Współrzędna x punktu") + " A'");
				names.put(PointBY.ordinal(), Messages.translate("Współrzędna y punktu") + " A'");
				cellTable.putTokensWithTransparency(PointBX.ordinal(), new String[]{Messages.translate("x"), subStart, "A'", subEnd}, ColorPalette.getLightGreen());
				cellTable.putTokensWithTransparency(PointBY.ordinal(), new String[]{Messages.translate("y"), subStart, "A'", subEnd}, ColorPalette.getLightGreen());
				cellTable.putTokensWithTransparency(PointB.ordinal(), new String[]{Messages.translate("A'")}, ColorPalette.getLightGreen());
				setCellOptional(PointB.ordinal(), true);
				setCellOptional(PointBX.ordinal(), true);
				setCellOptional(PointBY.ordinal(), true);
				setCellOptional(VectorU.ordinal(), true);
				setMarked(LineABReflected.ordinal(), true);
				
				break; }
				
			case TwoPoints: {
				
				setCellOptional(LengthAB.ordinal(), true);
				setCellOptional(Midpoint.ordinal(), true);
				setCellOptional(PointAReflected.ordinal(), true);
				setCellOptional(VectorU.ordinal(), true);
				// In TwoPoints the distance element is marked rather than made optional, even
				// though PointZ keeps its common setting here.
				setMarked(DistanceFromPointZToLineAB.ordinal(), true);
				setCellOptional(LineABReflected.ordinal(), true);
				
				break; }
				
			case Segment: {
				
				setCellOptional(PointZ.ordinal(), true);
				setCellOptional(DistanceFromPointZToLineAB.ordinal(), true);
				setCellOptional(ParallelLineAB.ordinal(), true);
				setCellOptional(PerpendicularLineAB.ordinal(), true);
				setCellOptional(PointAReflected.ordinal(), true);
				setCellOptional(VectorU.ordinal(), true);
				setCellOptional(LineABReflected.ordinal(), true);
				
				break; }
				
			case DistanceFromPointToLine: {
				
				setCellOptional(PointA.ordinal(), true);
				setCellOptional(PointB.ordinal(), true);
				setCellOptional(BisectorAB.ordinal(), true);
				setCellOptional(LengthAB.ordinal(), true);
				setCellOptional(Midpoint.ordinal(), true);
				setCellOptional(ParallelLineAB.ordinal(), true);
				setCellOptional(PerpendicularLineAB.ordinal(), true);
				setCellOptional(PointAReflected.ordinal(), true);
				setCellOptional(VectorU.ordinal(), true);
				setCellOptional(LineABReflected.ordinal(), true);
				
				break; }
				
			case TwoLines: {
				
				setCellOptional(PointZ.ordinal(), true); 
				setCellOptional(PointB.ordinal(), true);
				setCellOptional(BisectorAB.ordinal(), true);
				setCellOptional(LengthAB.ordinal(), true);
				setCellOptional(Midpoint.ordinal(), true);
				setCellOptional(ParallelLineAB.ordinal(), true);
				setCellOptional(PerpendicularLineAB.ordinal(), true);
				setCellOptional(PointAReflected.ordinal(), true);
				setCellOptional(VectorU.ordinal(), true);
				setCellOptional(LineABReflected.ordinal(), true);
				setCellOptional(DistanceFromPointZToLineAB.ordinal(), true);
				// TwoLines needs the second line AC and the angle between the lines as required
				// elements. Line AB is relabeled k and its slope a with subscript 1 to tell the
				// slopes apart.
				setCellOptional(LineAC.ordinal(), false);
				setCellOptional(AngleBetweenLines.ordinal(), false);
				cellTable.putTokensWithTransparency(LineAB.ordinal(), new String[]{Messages.translate("k")}, ColorPalette.getLightGreen());
				names.put(LineAB.ordinal(), Messages.translate("Równanie prostej") + " k");
				cellTable.putTokensWithTransparency(LineABCoefficientA.ordinal(), new String[]{Messages.translate("a"), subStart, "1", subEnd}, ColorPalette.getOrange());
				names.put(LineABCoefficientA.ordinal(), Messages.translate("Współczynnik kierunkowy prostej") + " k");
				setCellOptional(LineABCoefficientA.ordinal(), true);
				// Touches point A and the angle cell after their flags and tokens have been set.
				cellTable.touch(PointA.ordinal());
				cellTable.touch(AngleBetweenLines.ordinal());
				
				break; 
			}
				
			case AngleBisectorOfTwoLines: {
				
				setCellOptional(PointZ.ordinal(), true);
				setCellOptional(PointA.ordinal(), true);
				setCellOptional(PointB.ordinal(), true);
				setCellOptional(BisectorAB.ordinal(), true);
				setCellOptional(LengthAB.ordinal(), true);
				setCellOptional(Midpoint.ordinal(), true);
				setCellOptional(ParallelLineAB.ordinal(), true);
				setCellOptional(PerpendicularLineAB.ordinal(), true);
				setCellOptional(PointAReflected.ordinal(), true);
				setCellOptional(VectorU.ordinal(), true);
				setCellOptional(LineABReflected.ordinal(), true);
				setCellOptional(DistanceFromPointZToLineAB.ordinal(), true);
				// AngleBisectorOfTwoLines reuses the two-line labels. Its result is
				// LineAngleBisector, which is both required and marked.
				setCellOptional(LineAC.ordinal(), false);
				setCellOptional(LineAngleBisector.ordinal(), false);
				cellTable.putTokensWithTransparency(LineAB.ordinal(), new String[]{Messages.translate("k")}, ColorPalette.getLightGreen());
				names.put(LineAB.ordinal(), Messages.translate("Równanie prostej") + " k");
				cellTable.putTokensWithTransparency(LineABCoefficientA.ordinal(), new String[]{Messages.translate("a"), subStart, "1", subEnd}, ColorPalette.getOrange());
				names.put(LineABCoefficientA.ordinal(), Messages.translate("Współczynnik kierunkowy prostej") + " k");
				setCellOptional(LineABCoefficientA.ordinal(), true);
				setMarked(LineAngleBisector.ordinal(), true);
				
				break; 
			}
				
			case AngleBisector: {
				
				setCellOptional(PointZ.ordinal(), true);
				setCellOptional(LineAB.ordinal(), true);
				setCellOptional(BisectorAB.ordinal(), true);
				setCellOptional(LengthAB.ordinal(), true);
				setCellOptional(Midpoint.ordinal(), true);
				setCellOptional(ParallelLineAB.ordinal(), true);
				setCellOptional(PerpendicularLineAB.ordinal(), true);
				setCellOptional(PointAReflected.ordinal(), true);
				setCellOptional(VectorU.ordinal(), true);
				setCellOptional(LineABReflected.ordinal(), true);
				setCellOptional(DistanceFromPointZToLineAB.ordinal(), true);
				// AngleBisector works from three points with A as the vertex, so PointC becomes
				// required. PointZ is relabeled D, including its coordinates and its distance to
				// AB.
				setCellOptional(PointC.ordinal(), false);
				setCellOptional(LineAngleBisector.ordinal(), false);
				setMarked(LineAngleBisector.ordinal(), true);
				cellTable.putTokensWithTransparency(PointZ.ordinal(), new String[]{Messages.translate("D")}, ColorPalette.getLightGreen());
				cellTable.putTokensWithTransparency(PointZX.ordinal(), new String[]{Messages.translate("x"), subStart, "D", subEnd}, ColorPalette.getLightGreen());
				cellTable.putTokensWithTransparency(PointZY.ordinal(), new String[]{Messages.translate("y"), subStart, "D", subEnd}, ColorPalette.getLightGreen());
				names.put(PointZ.ordinal(), Messages.translate("Punkt") + " D");
				names.put(PointZX.ordinal(), Messages.translate("Współrzędna x punktu") + " D");
				names.put(PointZY.ordinal(), Messages.translate("Współrzędna y punktu") + " D");
				cellTable.putTokensWithTransparency(DistanceFromPointZToLineAB.ordinal(), new String[]{Messages.translate("d"), subStart, "D,AB", subEnd}, ColorPalette.getLightGreen());
				names.put(DistanceFromPointZToLineAB.ordinal(), String.format(Messages.translate("Odległość punktu %s od prostej %s"), "D", "AB"));				
				names.put(PointA.ordinal(), Messages.translate("Punkt") + " A - " + Messages.translate("wierzchołek kąta"));
				setCellOptional(PointZ.ordinal(), true);
				setCellOptional(PointZX.ordinal(), true);
				setCellOptional(PointZY.ordinal(), true);
				setCellOptional(DistanceFromPointZToLineAB.ordinal(), true);
				
				break; 
			}
				
			case AngleValue: {
				
				setCellOptional(PointZ.ordinal(), true);
				setCellOptional(LineAB.ordinal(), true);
				setCellOptional(BisectorAB.ordinal(), true);
				setCellOptional(LengthAB.ordinal(), true);
				setCellOptional(Midpoint.ordinal(), true);
				setCellOptional(ParallelLineAB.ordinal(), true);
				setCellOptional(PerpendicularLineAB.ordinal(), true);
				setCellOptional(PointAReflected.ordinal(), true);
				setCellOptional(VectorU.ordinal(), true);
				setCellOptional(LineABReflected.ordinal(), true);
				setCellOptional(DistanceFromPointZToLineAB.ordinal(), true);
				// AngleValue requires C and marks AngleBetweenLines. Its name says the angle is
				// measured between three points, with A as the vertex.
				setCellOptional(PointC.ordinal(), false);
				setCellOptional(AngleBetweenLines.ordinal(), false);
				setMarked(AngleBetweenLines.ordinal(), true);
				names.put(PointA.ordinal(), Messages.translate("Punkt") + " A - " + Messages.translate("wierzchołek kąta"));
				names.put(AngleBetweenLines.ordinal(), Messages.translate("Kąt między trzema punktami"));
				names.put(VectorU.ordinal(), Messages.translate("Wektor") + " u");

				break; }
				
			case TwoLinesDistance: {
			
				setCellOptional(PointZ.ordinal(), true); 
				setCellOptional(PointA.ordinal(), true);
				setCellOptional(PointB.ordinal(), true);
				setCellOptional(BisectorAB.ordinal(), true);
				setCellOptional(LengthAB.ordinal(), true);
				setCellOptional(Midpoint.ordinal(), true);
				setCellOptional(ParallelLineAB.ordinal(), true);
				setCellOptional(PerpendicularLineAB.ordinal(), true);
				setCellOptional(PointAReflected.ordinal(), true);
				setCellOptional(VectorU.ordinal(), true);
				setCellOptional(LineABReflected.ordinal(), true);
				setCellOptional(DistanceFromPointZToLineAB.ordinal(), true);
				// For the distance between lines, both lines are written in general form. A and B
				// share one label, and the constant terms are told apart as C with subscript 1 and
				// 2, named "C I" and "C II".
				setCellOptional(LineAC.ordinal(), false);
				setCellOptional(DistanceBetweenLines.ordinal(), false);
				cellTable.putTokensWithTransparency(LineAB.ordinal(), new String[]{Messages.translate("k")}, ColorPalette.getLightGreen());
				names.put(LineAB.ordinal(), Messages.translate("Równanie prostej") + " k");
				cellTable.putTokensWithTransparency(LineABCoefficientA.ordinal(), new String[]{Messages.translate("a"), subStart, "1", subEnd}, ColorPalette.getOrange());
				names.put(LineABCoefficientA.ordinal(), Messages.translate("Współczynnik kierunkowy prostej") + " k");
				cellTable.putTokensWithTransparency(LineACGeneralCoefficientA.ordinal(), new String[]{Messages.translate("A")}, ColorPalette.getOrange());
				cellTable.putTokensWithTransparency(LineACGeneralCoefficientB.ordinal(), new String[]{Messages.translate("B")}, ColorPalette.getOrange());
				cellTable.putTokensWithTransparency(LineACGeneralCoefficientC.ordinal(), new String[]{Messages.translate("C"), subStart, "2", subEnd}, ColorPalette.getOrange());
				cellTable.putTokensWithTransparency(LineABGeneralCoefficientC.ordinal(), new String[]{Messages.translate("C"), subStart, "1", subEnd}, ColorPalette.getOrange());
				names.put(LineABGeneralCoefficientA.ordinal(), Messages.translate("Współczynnik") + " A");
				names.put(LineABGeneralCoefficientB.ordinal(), Messages.translate("Współczynnik") + " B");
				names.put(LineABGeneralCoefficientC.ordinal(), Messages.translate("Współczynnik") + " C I");
				names.put(LineACGeneralCoefficientC.ordinal(), Messages.translate("Współczynnik") + " C II");
				setCellOptional(LineABCoefficientA.ordinal(), true);
				setCellOptional(LineACGeneralCoefficientA.ordinal(), true);
				setCellOptional(LineACGeneralCoefficientB.ordinal(), true);
				setCellOptional(LineACGeneralCoefficientC.ordinal(), true);
				setCellOptional(LineABGeneralCoefficientC.ordinal(), true);
				
				break; }
				
			case LineLineLocation: {
				
				setCellOptional(PointZ.ordinal(), true); 
				setCellOptional(PointA.ordinal(), true);
				setCellOptional(PointB.ordinal(), true);
				setCellOptional(BisectorAB.ordinal(), true);
				setCellOptional(LengthAB.ordinal(), true);
				setCellOptional(Midpoint.ordinal(), true);
				setCellOptional(ParallelLineAB.ordinal(), true);
				setCellOptional(PerpendicularLineAB.ordinal(), true);
				setCellOptional(PointAReflected.ordinal(), true);
				setCellOptional(VectorU.ordinal(), true);
				setCellOptional(LineABReflected.ordinal(), true);
				setCellOptional(DistanceFromPointZToLineAB.ordinal(), true);
				setCellOptional(LineAC.ordinal(), false);
				// In the location modes the answer is a text element. DescriptiveCondition is made
				// required and marked, and its name carries the question asked.
				setCellOptional(DescriptiveCondition.ordinal(), false);
				setMarked(DescriptiveCondition.ordinal(), true);
				cellTable.putTokensWithTransparency(LineAB.ordinal(), new String[]{Messages.translate("k")}, ColorPalette.getLightGreen());
				names.put(LineAB.ordinal(), Messages.translate("Równanie prostej") + " k");
				cellTable.putTokensWithTransparency(LineABCoefficientA.ordinal(), new String[]{Messages.translate("a"), subStart, "1", subEnd}, ColorPalette.getOrange());
				setCellOptional(LineABCoefficientA.ordinal(), true);
				names.put(DescriptiveCondition.ordinal(), Messages.translate("Wzajemne położenie prostych względem siebie"));

				break; }
				
			case PointLineLocation: {
				
				// PointLineLocation keeps PointZ at its common setting while A and B are optional.
				// The point being tested is Z and the line is k.
				setCellOptional(PointA.ordinal(), true);
				setCellOptional(PointB.ordinal(), true);
				setCellOptional(BisectorAB.ordinal(), true);
				setCellOptional(LengthAB.ordinal(), true);
				setCellOptional(Midpoint.ordinal(), true);
				setCellOptional(ParallelLineAB.ordinal(), true);
				setCellOptional(PerpendicularLineAB.ordinal(), true);
				setCellOptional(PointAReflected.ordinal(), true);
				setCellOptional(VectorU.ordinal(), true);
				setCellOptional(LineABReflected.ordinal(), true);
				setCellOptional(DistanceFromPointZToLineAB.ordinal(), true);
				setCellOptional(DescriptiveCondition.ordinal(), false);
				setMarked(DescriptiveCondition.ordinal(), true);
				cellTable.putTokensWithTransparency(LineAB.ordinal(), new String[]{Messages.translate("k")}, ColorPalette.getLightGreen());
				names.put(LineAB.ordinal(), Messages.translate("Równanie prostej") + " k");
				names.put(DescriptiveCondition.ordinal(), Messages.translate("Czy punkt leży na prostej?"));

				break; }
				
			case ThreePointsLocation: {
				
				setCellOptional(PointZ.ordinal(), true);
				setCellOptional(LineAB.ordinal(), true);
				setCellOptional(BisectorAB.ordinal(), true);
				setCellOptional(LengthAB.ordinal(), true);
				setCellOptional(Midpoint.ordinal(), true);
				setCellOptional(ParallelLineAB.ordinal(), true);
				setCellOptional(PerpendicularLineAB.ordinal(), true);
				setCellOptional(PointAReflected.ordinal(), true);
				setCellOptional(VectorU.ordinal(), true);
				setCellOptional(LineABReflected.ordinal(), true);
				setCellOptional(DistanceFromPointZToLineAB.ordinal(), true);
				// ThreePointsLocation needs all of A, B and C to decide whether the points are
				// collinear.
				setCellOptional(PointC.ordinal(), false);
				setCellOptional(DescriptiveCondition.ordinal(), false);
				setMarked(DescriptiveCondition.ordinal(), true);
				names.put(DescriptiveCondition.ordinal(), Messages.translate("Czy punkty są współliniowe?"));
				
				break; }
				
		}
		
	}


  /**
   * Compares two line equations and prepares the calculations describing
   * their mutual position.
   *
   * @param result element receiving the result
   * @param first first element to compare
   * @param second second element to compare
   */
  public void validateLines(ElementType result,
          ElementType first, ElementType second) {
    // Both elements are looked up by ordinal, so the ordinal of each ElementType must
    // match its figure index.
    Equation firstEquation = findFigureByIndex(first.ordinal());
    Equation secondEquation = findFigureByIndex(second.ordinal());

    boolean firstLine = lineRelations.isDefined(firstEquation);
    boolean secondLine = lineRelations.isDefined(secondEquation);
    // If either figure is not a line, the method returns before beginCalculation, so no
    // calculation block is opened for the result.
    if (!firstLine || !secondLine) {
      return;
    }
    int targetIndex = result.ordinal();
    beginCalculation(targetIndex);
    LineList calculations = getCalculations(targetIndex);
    // These complement slots supply the labels for the slope symbols a and b used in the parallel
    // and perpendicular formulas below.
    int axSlot = figureFactory.getComplement(first.ordinal());
    int bySlot = figureFactory.getComplement(second.ordinal());

    calculateInputs(targetIndex, new int[]{first.ordinal(), second.ordinal()});
    // The solver works on cloned sides, so solving cannot alter the stored figure equation.
    Equation firstCopy = new Equation(
            firstEquation.getLhs().clone(),
            firstEquation.getRhs().clone(),
            firstEquation.getOperator()
    );
    MathNode firstCombined = CompositeExpression.combineSides(firstCopy.getLhs(), firstCopy.getRhs());
    boolean hasY1 = ExprUtils.containsVariable(firstCombined, "y");
    boolean hasX1 = ExprUtils.containsVariable(firstCombined, "x");

    // The flag is true when the line has no y. Such a line, for example x = 4, is solved for x
    // instead of y.
    EquationSolver firstSolver = EquationSolver.createPair(
            firstCopy.getLhs(),
            firstCopy.getRhs(),
            !hasY1
    );
    // Only the list at index 1 is used later. It is expected to hold the final solved form of the
    // equation.
    ArrayList<LineList> firstSteps = firstSolver.buildSolution();
    Equation firstSolved = new Equation(
            new Symbol(firstSolver.getVariables().getPrimaryName(), firstSolver.getVariables().getTokens()),
            firstSolver.getSimplified(),
            Relation.Equal
    );
    Equation secondCopy = new Equation(
            secondEquation.getLhs().clone(),
            secondEquation.getRhs().clone(),
            secondEquation.getOperator()
    );
    MathNode secondCombined = CompositeExpression.combineSides(secondCopy.getLhs(), secondCopy.getRhs());
    boolean hasY2 = ExprUtils.containsVariable(secondCombined, "y");
    boolean hasX2 = ExprUtils.containsVariable(secondCombined, "x");

    EquationSolver secondSolver = EquationSolver.createPair(
            secondCopy.getLhs(),
            secondCopy.getRhs(),
            !hasY2
    );
    ArrayList<LineList> secondSteps = secondSolver.buildSolution();
    Equation secondSolved = new Equation(
            new Symbol(secondSolver.getVariables().getPrimaryName(), secondSolver.getVariables().getTokens()),
            secondSolver.getSimplified(),
            Relation.Equal
    );
    // A slope exists only for equations solved for y. For an x = c line it stays null.
    LinearForm firstSlope = null;
    if (hasY1) {
      firstSlope = new LinearForm(
              firstSolved.getRhs().clone(),
              new Symbol("x")
      );
      // If there is no x term, the slope is zero. For example, y = 3 gives coefficient 0.
      if (firstSlope.getCoefficient() == null) {
        firstSlope.setCoefficient(new FractionExpression(0L));
      }
    }
    LinearForm secondSlope = null;
    if (hasY2) {
      secondSlope = new LinearForm(
              secondSolved.getRhs().clone(),
              new Symbol("x")
      );
      if (secondSlope.getCoefficient() == null) {
        secondSlope.setCoefficient(new FractionExpression(0L));
      }
    }
    boolean sameLine = false;
    boolean parallelLines = false;
    boolean perpendicularLines = false;
    // This branch is taken when some x and some y appear across the two lines. Otherwise both
    // lines are of the form x = c, or both are y = b, and only their constants are compared.
    if ((hasY1 || hasY2) && (hasX1 || hasX2)) {
      // This is false only when one line has just x and the other has just y, for example x = 2
      // and y = 5. Those lines are always perpendicular.
      if ((hasY1 || hasX2) && (hasX1 || hasY2)) {
        // Slopes are compared only when both lines have both variables. Any other mix leaves all
        // three flags false, and the lines are reported as intersecting.
        if (hasX1 && hasY1 && hasX2 && hasY2) {
          if (firstSlope.getCoefficient() != null && secondSlope.getCoefficient() != null) {
            // The comparison uses nearlyEquals, so slopes that differ only by floating-point error
            // count as equal.
            if (MathUtils.nearlyEquals(
                    firstSlope.getCoefficient().getValue(),
                    secondSlope.getCoefficient().getValue())) {
              // Equal slopes mean the same line when both constants are missing or both are nearly
              // equal. For example, y = 2x + 1 and y = 2x + 1 are the same line, while y = 2x + 1
              // and y = 2x + 3 are parallel.
              if ((firstSlope.getConstantTerm() == null && secondSlope.getConstantTerm() == null)
                  || (firstSlope.getConstantTerm() != null && secondSlope.getConstantTerm() != null
                  && MathUtils.nearlyEquals(
                          firstSlope.getConstantTerm().getValue(),
                          secondSlope.getConstantTerm().getValue()))) {
                sameLine = true;
              } else {
                parallelLines = true;
              }
            } else if (MathUtils.nearlyEquals(
                    firstSlope.getCoefficient().getValue() * secondSlope.getCoefficient().getValue(),
                    -1.0)) {
              perpendicularLines = true;
            }
          }
        }
      } else {
        perpendicularLines = true;
      }
    } else {
      // Both lines here are x = c, or both are y = b. Equal constants mean the same line. For
      // example, x = 2 and x = 5 are parallel.
      if (!MathUtils.nearlyEquals(firstSolved.getRhs().getValue(), secondSolved.getRhs().getValue())) {
        parallelLines = true;
      } else {
        sameLine = true;
      }
    }
    calculateInputs(targetIndex, new int[]{first.ordinal(), second.ordinal()});
    // The solved forms of both inputs are shown first, labelled with their alternative names. The
    // last line of each is fixed.
    firstSteps.get(1).getItem(0).setAltLabel((String) names.get(first.ordinal()));
    firstSteps.get(1).peekLast().setFixed(true);
    calculations.appendList(firstSteps.get(1));
    secondSteps.get(1).getItem(0).setAltLabel((String) names.get(second.ordinal()));
    secondSteps.get(1).peekLast().setFixed(true);
    calculations.appendList(secondSteps.get(1));

    // Every branch below stores its relation symbol in the result cell and also appends it as the
    // final calculation line.
    if (sameLine) {
      addExplanation(targetIndex, new TextFormatter().format(
        Messages.text("Proste %s i %s mają takie same równania, więc się pokrywają"),
        cellTable.getTokens(first.ordinal()),
        cellTable.getTokens(second.ordinal())
        ));
      Symbol relationSymbol = new Symbol(
        "sl",
        new String[]{Messages.text("Proste się pokrywają")}
      );
      setCell(targetIndex, relationSymbol);
      calculations.addItem(new MathLine(relationSymbol.toStrings()));
    } else {
      if (parallelLines) {
        // This is the axis-aligned case, reached only from the constants comparison above. Here no
        // slope formula is shown. The form is taken from the first line because both lines share
        // it.
        if ((!hasY1 && !hasY2) || (!hasX1 && !hasX2)) {
          String direction = "x=c";
          if (hasY1) {
            direction = "y=b";
          }
          addExplanation(targetIndex, new TextFormatter().format(
            Messages.text("Proste %s i %s są w postaci %s, więc są równoległe, ale się nie pokrywają"),
            cellTable.getTokens(first.ordinal()),
            cellTable.getTokens(second.ordinal()),
            new String[]{direction}
            ));
        } else {
          addExplanation(targetIndex, new TextFormatter().format(
            Messages.text("Proste %s i %s są równoległe, ponieważ ich współczynniki kierunkowe spełniają zależność"),
            cellTable.getTokens(first.ordinal()),
            cellTable.getTokens(second.ordinal())
            ));
          calculations.addItem(
            new MathLine(figureFactory.assignmentOf(axSlot, bySlot)));
          calculations.addItem(
            new MathLine(figureFactory.appendValue(firstSlope.getCoefficient().toStrings(), secondSlope.getCoefficient())));
        }

        Symbol relationSymbol = new Symbol(
          "sl",
          new String[]{Messages.text("Proste są równoległe")}
        );
        setCell(targetIndex, relationSymbol);
        calculations.addItem(new MathLine(relationSymbol.toStrings()));
      } else if (perpendicularLines) {
        // One line is x = c and the other is y = b. No slopes exist, so perpendicularity is stated
        // from the forms alone.
        if ((!hasY1 && !hasX2) || (!hasX1 && !hasY2)) {
          // The form label for each line follows from whether that line has a y.
          String direction1 = "x=c";
          if (hasY1) {
            direction1 = "y=b";
          }
          String direction2 = "x=c";
          if (hasY2) {
            direction2 = "y=b";
          }
          addExplanation(targetIndex, new TextFormatter().format(
            Messages.text("Proste %s i %s są w postaci %s oraz %s, więc są do siebie prostopadłe"),
            cellTable.getTokens(first.ordinal()),
            cellTable.getTokens(second.ordinal()),
            new String[]{direction1},
            new String[]{direction2}
            ));
        } else {
          // Both lines are oblique here. The condition a·b = -1 is shown, first with symbols and
          // then with the actual slope values.
          addExplanation(targetIndex, new TextFormatter().format(
            Messages.text("Proste %s i %s mają różne współczynniki kierunkowe, więc nie są równoległe i przecinają się w jedynm punkcie. Sprawdzamy czy spełniony jest warunek prostopadłości prostych"),
            cellTable.getTokens(first.ordinal()),
            cellTable.getTokens(second.ordinal())
            ));
          MathNode product = CompositeExpression.productOf(
              new Symbol("a", cellTable.getTokens(axSlot)),
              new Symbol("b", cellTable.getTokens(bySlot)));
          calculations.addItem(
            new MathLine(figureFactory.appendValue(product.toStrings(), new FractionExpression(-1L))));

          CompositeExpression productTerm = new CompositeExpression(
            firstSlope.getCoefficient(), CompositeExpression.Operator.Multiplication);
          productTerm.addTerm(secondSlope.getCoefficient());
          calculations.addItem(
            new MathLine(figureFactory.appendValue(productTerm.toStrings(), new FractionExpression(-1L))));
          addExplanation(targetIndex,
            new TextFormatter().format(
              Messages.text("Warunek prostopadłości prostych jest spełniony")
              ));
        }

        Symbol relationSymbol = new Symbol(
          "sl",
          new String[]{Messages.text("Proste są prostopadłe")}
        );
        setCell(targetIndex, relationSymbol);
        calculations.addItem(new MathLine(relationSymbol.toStrings()));
      } else {
        addExplanation(targetIndex, new TextFormatter().format(
          Messages.text("Proste %s i %s mają różne współczynniki kierunkowe, więc nie są równoległe i przecinają się w jedynm punkcie. Sprawdzamy czy spełniony jest warunek prostopadłości prostych"),
          cellTable.getTokens(first.ordinal()),
          cellTable.getTokens(second.ordinal())
          ));
        MathNode product = CompositeExpression.productOf(
            new Symbol("a", cellTable.getTokens(axSlot)),
            new Symbol("b", cellTable.getTokens(bySlot)));
        calculations.addItem(
          new MathLine(figureFactory.appendValue(product.toStrings(), new FractionExpression(-1L))));

        CompositeExpression productTerm = new CompositeExpression(
          firstSlope.getCoefficient(), CompositeExpression.Operator.Multiplication);
        productTerm.addTerm(secondSlope.getCoefficient());
        // Same display as the perpendicular case, but the slope product is compared to -1 with
        // NotEqual.
        calculations.addItem(
          new MathLine(figureFactory.appendRelation(productTerm.toStrings(), new FractionExpression(-1L), null, false, Relation.NotEqual)));
        addExplanation(targetIndex,
          new TextFormatter().format(
            Messages.text("Warunek prostopadłości prostych nie jest spełniony, więc proste przecinają się pod kątem innym niż 90 stopni")
            ));
        Symbol relationSymbol = new Symbol(
          "sl",
          new String[]{Messages.text("Proste się przecinają")}
        );
        setCell(targetIndex, relationSymbol);
        calculations.addItem(new MathLine(relationSymbol.toStrings()));
      }
    }
    // This closes the block opened by beginCalculation. It is reached on every path after the
    // early return.
    endCalculation(targetIndex);
  }

  /**
   * Checks one entered value against the other known values for the current mode. Diagnostics are
   * collected in result instead of being thrown. Most cases return directly, and only cases that
   * break reach the range check at the end.
   */
  @Override
  protected Diagnostics evaluateCell(int index, MathNode value) {
    ElementType item = ElementType.values()[index];
    Diagnostics result = new Diagnostics(index, cellTable.getTokens(index));
    Range range = new Range(value.getValue());
    // The empty-composite and overflow checks apply only to non-function elements.
    if (!isFunction(index)) {
      // An empty composite skips the overflow check and the switch. It is rejected only when it is
      // not positive.
      if (CompositeExpression.isEmptyComposite(value)) {
        if (!ExprUtils.isPositive(value)) {
          result.add(new Diagnostic(Diagnostic.Severity.Error, Messages.text(
              "Niepoprawna wartość")));
        }
        return result;
      }
      // An overflowing numeric value is rejected before any consistency checks are run.
      if (MathUtils.isOverflow(range.getValue())) {
        result.add(new Diagnostic(Diagnostic.Severity.Error,
            Messages.text("Niepoprawna wartość")));
        return result;
      }
    }
    switch (item) {
      // For a coordinate, the partner coordinate is taken from the stored fields and the new value
      // replaces its own field. tryPair checks against a second point, and the fallback pair is
      // tried only when the first pair returns false.
      case MidpointX:
        if (mode == ConstructionType.TwoPoints
            || mode == ConstructionType.Segment) {
          if (!solverHelper.validateDistinctPoint(result, value, midpointY, pointAX, pointAY)) {
            solverHelper.validateDistinctPoint(result, value, midpointY, pointBX, pointBY);
          }
        }
        // When reflecting a line about a point, the midpoint is not tied to line AB, the bisector
        // or the parallel line.
        if (mode != ConstructionType.ReflectLineAboutPoint) {
          solverHelper.validatePointOnLine(result, value, midpointY, lineAB, bisector);
          solverHelper.validatePointNotOnLine(result, value, midpointY, parallelLineAB);
        }
        return result;

      case MidpointY:
        if (mode == ConstructionType.TwoPoints
            || mode == ConstructionType.Segment) {
          if (!solverHelper.validateDistinctPoint(result, midpointX, value, pointAX, pointAY)) {
            solverHelper.validateDistinctPoint(result, midpointX, value, pointBX, pointBY);
          }
        }
        if (mode != ConstructionType.ReflectLineAboutPoint) {
          solverHelper.validatePointOnLine(result, midpointX, value, lineAB, bisector);
          solverHelper.validatePointNotOnLine(result, midpointX, value, parallelLineAB);
        }
        return result;

      case PointAX:
        if (mode == ConstructionType.TwoPoints
            || mode == ConstructionType.Segment) {
          if (!solverHelper.validateDistinctPoint(result, value, pointAY, pointBX, pointBY)) {
            solverHelper.validateDistinctPoint(result, value, pointAY, midpointX, midpointY);
          }
        } else if (mode == ConstructionType.AngleValue
            || mode == ConstructionType.AngleBisector) {
          if (!solverHelper.validateDistinctPoint(result, value, pointAY, pointBX, pointBY)) {
            solverHelper.validateDistinctPoint(result, value, pointAY, pointCX, pointCY);
          }
          solverHelper.validateCollinearPoints(result, value, pointAY, pointBX, pointBY, pointCX, pointCY);
        }
        solverHelper.validatePointOnLine(result, value, pointAY, lineAB);
        // When reflecting a point about a line, the reflection check against the parallel line and
        // bisector is skipped for A and B.
        if (mode != ConstructionType.ReflectPointAboutLine) {
          solverHelper.validatePointNotOnLine(result, value, pointAY, parallelLineAB, bisector);
        }
        return result;

      case PointAY:
        if (mode == ConstructionType.TwoPoints
            || mode == ConstructionType.Segment) {
          if (!solverHelper.validateDistinctPoint(result, pointAX, value, pointBX, pointBY)) {
            solverHelper.validateDistinctPoint(result, pointAX, value, midpointX, midpointY);
          }
        } else if (mode == ConstructionType.AngleValue
            || mode == ConstructionType.AngleBisector) {
          if (!solverHelper.validateDistinctPoint(result, pointAX, value, pointBX, pointBY)) {
            solverHelper.validateDistinctPoint(result, pointAX, value, pointCX, pointCY);
          }
          solverHelper.validateCollinearPoints(result, pointAX, value, pointBX, pointBY, pointCX, pointCY);
        }
        solverHelper.validatePointOnLine(result, pointAX, value, lineAB);
        if (mode != ConstructionType.ReflectPointAboutLine) {
          solverHelper.validatePointNotOnLine(result, pointAX, value, parallelLineAB, bisector);
        }
        return result;

      case PointBX:
        if (mode == ConstructionType.TwoPoints
            || mode == ConstructionType.Segment) {
          if (!solverHelper.validateDistinctPoint(result, value, pointBY, pointAX, pointAY)) {
            solverHelper.validateDistinctPoint(result, value, pointBY, midpointX, midpointY);
          }
        } else if (mode == ConstructionType.AngleBisector
            || mode == ConstructionType.AngleValue) {
          if (!solverHelper.validateDistinctPoint(result, value, pointBY, pointAX, pointAY)) {
            solverHelper.validateDistinctPoint(result, value, pointBY, pointCX, pointCY);
          }
          solverHelper.validateCollinearPoints(result, pointAX, pointAY, value, pointBY, pointCX, pointCY);
        }
        solverHelper.validatePointOnLine(result, value, pointBY, lineAB);
        if (mode != ConstructionType.ReflectPointAboutLine) {
          solverHelper.validatePointNotOnLine(result, value, pointBY, parallelLineAB, bisector);
        }
        return result;

      case PointBY:
        if (mode == ConstructionType.TwoPoints
            || mode == ConstructionType.Segment) {
          if (!solverHelper.validateDistinctPoint(result, pointBX, value, pointAX, pointAY)) {
            solverHelper.validateDistinctPoint(result, pointBX, value, midpointX, midpointY);
          }
        } else if (mode == ConstructionType.AngleBisector
            || mode == ConstructionType.AngleValue) {
          if (!solverHelper.validateDistinctPoint(result, pointBX, value, pointAX, pointAY)) {
            solverHelper.validateDistinctPoint(result, pointBX, value, pointCX, pointCY);
          }
          solverHelper.validateCollinearPoints(result, pointAX, pointAY, pointBX, value, pointCX, pointCY);
        }
        solverHelper.validatePointOnLine(result, pointBX, value, lineAB);
        if (mode != ConstructionType.ReflectPointAboutLine) {
          solverHelper.validatePointNotOnLine(result, pointBX, value, parallelLineAB, bisector);
        }
        return result;

      case PointCX:
        if (mode == ConstructionType.AngleBisector
            || mode == ConstructionType.AngleValue) {
          if (!solverHelper.validateDistinctPoint(result, value, pointCY, pointAX, pointAY)) {
            solverHelper.validateDistinctPoint(result, value, pointCY, pointBX, pointBY);
          }
          solverHelper.validateCollinearPoints(result, pointAX, pointAY, pointBX, pointBY, value, pointCY);
        }
        return result;

      case PointCY:
        if (mode == ConstructionType.AngleBisector
            || mode == ConstructionType.AngleValue) {
          if (!solverHelper.validateDistinctPoint(result, pointCX, value, pointAX, pointAY)) {
            solverHelper.validateDistinctPoint(result, pointCX, value, pointBX, pointBY);
          }
          solverHelper.validateCollinearPoints(result, pointAX, pointAY, pointBX, pointBY, pointCX, value);
        }
        return result;

      case AngleBetweenLines:
        // The angle between lines must lie in [0, 90]. For example, 120 sets the upper bound to 90
        // with upperSet false, and then breaks to validateRange. In-range values return without a
        // range check.
        if (MathUtils.less(range.getValue(), 0.0)) {
          range.setLowerBound(0.0);
          range.setLowerSet(false);
        } else if (MathUtils.greater(range.getValue(), 90.0)) {
          range.setUpperBound(90.0);
          range.setUpperSet(false);
        } else {
          return result;
        }
        break;

      case DistanceBetweenLines:
        // A distance below zero gets lower bound 0 before the range check. Any other value returns
        // unchecked.
        if (MathUtils.less(range.getValue(), 0.0)) {
          range.setLowerBound(0.0);
          range.setLowerSet(false);
        } else {
          return result;
        }
        break;

      case DistanceFromPointZToLineAB:
        solverHelper.validateDistanceFromLine(result, value, pointZX, pointZY, lineAB);
        return result;

      case PointZX:
        // Point Z is checked against the parallel and perpendicular lines, and against its stored
        // distance to AB.
        solverHelper.validatePointOnLine(result, value, pointZY, parallelLineAB, perpendicularLineAB);
        solverHelper.validateDistanceFromLine(result, distanceFromPointZToLineAB, value, pointZY, lineAB);
        return result;

      case PointZY:
        solverHelper.validatePointOnLine(result, pointZX, value, parallelLineAB, perpendicularLineAB);
        solverHelper.validateDistanceFromLine(result, distanceFromPointZToLineAB, pointZX, value, lineAB);
        return result;

      case LengthAB:
        // If tryLength can verify the length from the points or the midpoint, the method returns.
        // Otherwise it falls through to validateRange with whatever bounds tryLength set on range.
        if (solverHelper.adjustSegmentLengths(range,
            pointAX,
            pointAY,
            pointBX,
            pointBY,
            midpointX,
            midpointY)) {
          return result;
        }
        break;

      case LineAB:
        // If the line itself fails checkFigure, the relation checks are skipped.
        if (!solverHelper.validateLinearFunction(result, lineAB)) {
          return result;
        }
        if (mode != ConstructionType.ReflectLineAboutPoint) {
          solverHelper.validateLineContainsPoint(result,
            lineAB,
            ElementType.PointA.ordinal(),
            ElementType.PointB.ordinal(),
            ElementType.Midpoint.ordinal()
          );
        }
        if (mode != ConstructionType.ReflectLineAboutLine) {
          solverHelper.validateLinePerpendicular(result, lineAB, bisector, perpendicularLineAB);
        }
        // The parallel line and the point Z distance are checked in every mode. The LineAC
        // relation depends on the mode.
        solverHelper.validateLineParallel(result, lineAB, parallelLineAB);
        solverHelper.validateDistanceFromLine(result, distanceFromPointZToLineAB,
          pointZX, pointZY, lineAB);
        if (mode == ConstructionType.AngleBisectorOfTwoLines) {
          solverHelper.validateLineNotParallel(result, lineAB, lineAC);
        } else if (mode == ConstructionType.TwoLinesDistance) {
          solverHelper.validateLineParallel(result, lineAB, lineAC);
        }
        return result;

      case BisectorAB:
        // The bisector is related to points A and B as a pair, since it passes through neither of
        // them.
        if (solverHelper.validateLinearFunction(result, bisector)) {
          if (mode != ConstructionType.ReflectPointAboutLine) {
            solverHelper.validateLineContainsPoint(result,
              bisector,
              ElementType.Midpoint.ordinal()
            );
            solverHelper.validateLineHasNoInvalidPoint(result, bisector,
              ElementType.PointA.ordinal(),
              ElementType.PointB.ordinal()
            );
          }
          if (mode != ConstructionType.ReflectLineAboutLine) {
            solverHelper.validateLinePerpendicular(result, bisector, lineAB, parallelLineAB);
          }
          solverHelper.validateLineParallel(result, bisector, perpendicularLineAB);
        }
        return result;

      case PerpendicularLineAB:
        if (solverHelper.validateLinearFunction(result, perpendicularLineAB)) {
          solverHelper.validateLineContainsPoint(result,
            perpendicularLineAB,
            ElementType.PointZ.ordinal()
          );
          solverHelper.validateLinePerpendicular(result, perpendicularLineAB, lineAB, parallelLineAB);
          solverHelper.validateLineParallel(result, perpendicularLineAB, bisector);
        }
        return result;

      case ParallelLineAB:
        if (solverHelper.validateLinearFunction(result, parallelLineAB)) {
          solverHelper.validateLineContainsPoint(result,
            parallelLineAB,
            ElementType.PointZ.ordinal()
          );
          solverHelper.validateLinePerpendicular(result,
            parallelLineAB, bisector, perpendicularLineAB);
          solverHelper.validateLineParallel(result, parallelLineAB, lineAB);
        }
        return result;

      case LineABReflected:
        // The reflected line and the angle bisector line only get a figure check, with no
        // cross-checks.
        solverHelper.validateLinearFunction(result, lineABReflected);
        return result;

      case LineAC:
        solverHelper.validateLinearFunction(result, lineAC);
        // Unlike LineAB, the relation checks here still run even when checkFigure fails.
        if (mode == ConstructionType.AngleBisectorOfTwoLines) {
          solverHelper.validateLineNotParallel(result, lineAC, lineAB);
        } else if (mode == ConstructionType.TwoLinesDistance) {
          solverHelper.validateLineParallel(result, lineAC, lineAB);
        }
        return result;

      case LineAngleBisector:
        solverHelper.validateLinearFunction(result, lineAngleBisector);
        return result;

      default:
        return result;
    }
    // This is reached only through the break statements of AngleBetweenLines, DistanceBetweenLines
    // and LengthAB.
    validateRange(result,
      range.getLowerBound(), range.getLowerSet(),
      range.getUpperBound(), range.getUpperSet());
    return result;
  }



	private MathNode distanceValue;


	private MathNode lengthValue;

	private MathNode midpointValue;

	private MathNode vectorValue;



	public void solveShiftedLine(ElementType shiftedLine, ElementType shiftedLine1, ElementType vector) {
		TermTriple tri;
		Equation eq;
		tri=getConstraint(vector.ordinal());
		eq=findFigureByIndex(shiftedLine1.ordinal());
		if(eq==null||!eq.hasBothSides()||tri==null||!tri.isComplete(true))
			return;
		int idx=shiftedLine.ordinal();
		Relation rel;
		Symbol sy;
		beginCalculation(idx);
		LineList calc;
		calc=getCalculations(idx);
		Equation translated;
		translated=new Equation(eq.getLhs().clone(), eq.getRhs().clone(), eq.getOperator());
		MathNode difference=CompositeExpression.subtract(translated.getLhs(), translated.getRhs());
		// Checked on lhs - rhs so a variable counts wherever it appears. No y means a vertical
		// line x = c; the pair solver is then asked to solve for x instead of y.
		boolean hasY=ExprUtils.containsVariable(difference, "y");
		boolean hasX=ExprUtils.containsVariable(difference, "x");

		EquationSolver ex;
		// Solves the original line for its primary variable. The resulting steps in ar.get(1) are
		// shown before the translation.
		ex=EquationSolver.createPair(translated.getLhs(), translated.getRhs(), !hasY);
		ArrayList ar;
		ar=ex.buildSolution();

		Equation eq1;
		// Takes the relation from the original equation. Both single-variable branches reuse rel,
		// so they always store an equality.
		eq1=new Equation(new Symbol(ex.getVariables().getPrimaryName(), ex.getVariables().getTokens()), ex.getSimplified(), rel=Relation.Equal);

		if(hasY) {
			if(hasX) {
				calc.addItem(new MathLine(formulas.buildLinearTransformation(idx, vector.ordinal())));
				calculateInputs(idx, new int[] {shiftedLine1.ordinal(), vector.ordinal()});
				((LineList)ar.get(1)).getItem(0).setAltLabel((String)names.get(shiftedLine1.ordinal()));
				calc.appendList((LineList)ar.get(1));
				calc.addItem(new MathLine(formulas.equate(new String[] {"f(x)"}, eq1.getRhs().toStrings())));
				calc.addItem(new MathLine(formulas.buildLinearTransformationWithCoefficients(idx, vector.ordinal(), tri.getFirst(), tri.getSecond())));
				MathNode main;
				// A zero horizontal shift (a simple first component) leaves f(x) unchanged;
				// otherwise x is replaced by x - p, so f(x) becomes f(x - p).
				if(tri.getFirst().isZero())
					main=eq1.getRhs();
				else
					main=eq1.getRhs().substitute("x", CompositeExpression.subtract(new Symbol("x"), tri.getFirst()));
				// The vertical component is added only when it is not simple, which avoids showing
				// a "+ 0" step.
				if(!tri.getSecond().isZero()) {
					CompositeExpression sum=new CompositeExpression(main.clone(), CompositeExpression.Operator.Addition);
					sum.addOperand(tri.getSecond().clone());
					calc.addItem(new MathLine(formulas.appendValue(new String[] {"g(x)"}, sum)));
					// reset is called after the "g(x) = f(x - p) + q" line is added, so the
					// unsimplified form is shown first.
					sum.reset();
					main=sum;
				}
				calc.addItem(new MathLine(formulas.appendValue(new String[] {"g(x)"}, main)));
				eq1.setRhs(main);
				storeLine(idx, eq1);
				calc.addItem(new MathLine(formulas.equate(eq1.getLhs().toStrings(), eq1.getRhs().toStrings()), LineType.Result));
			}
			else {
				sy=new Symbol("y");
				calculateInputs(idx, new int[] {shiftedLine1.ordinal(), vector.ordinal()});
				calc.appendList((LineList)ar.get(1));
				addExplanation(idx, new TextFormatter().format(Messages.translate("R\u00f3wnanie obrazu prostej %s przy przesuni\u0119ciu o wektor %s"), new String[] {"y=b"}, cellTable.getLabel(vector.ordinal())));
				// For a horizontal line y = b, only the vertical component q moves the line. With
				// b = 2 and q = -5, the image is y = -3.
				MathNode main=CompositeExpression.add(new Symbol("b"), new Symbol("q", cellTable.getLabel(formulas.getRightComponent(vector.ordinal()))));
				calc.addItem(new MathLine(formulas.appendValue(sy.toStrings(), main)));
				MathNode shifted=main.substitute("b", eq1.getRhs().clone()).substitute("q", tri.getSecond().clone());
				calc.addItem(new MathLine(formulas.appendValue(sy.toStrings(), shifted)));
				shifted.reset();
				Equation result=new Equation(sy, shifted, rel);
				storeLine(idx, result);
				calc.addItem(new MathLine(formulas.equate(result.getLhs().toStrings(), result.getRhs().toStrings()), LineType.Result));
			}
		}
		else {
			sy=new Symbol("x");
			calculateInputs(idx, new int[] {shiftedLine1.ordinal(), vector.ordinal()});
			calc.appendList((LineList)ar.get(1));
			addExplanation(idx, new TextFormatter().format(Messages.translate("R\u00f3wnanie obrazu prostej %s przy przesuni\u0119ciu o wektor %s"), new String[] {"x=c"}, cellTable.getLabel(vector.ordinal())));
			// For a vertical line x = c, only the horizontal component p matters. With c = 1 and p
			// = 4, the image is x = 5.
			MathNode main=CompositeExpression.add(new Symbol("c"), new Symbol("p", cellTable.getLabel(formulas.getLeftComponent(vector.ordinal()))));
			calc.addItem(new MathLine(formulas.appendValue(sy.toStrings(), main)));
			MathNode shifted=main.substitute("c", eq1.getRhs().clone()).substitute("p", tri.getFirst().clone());
			calc.addItem(new MathLine(formulas.appendValue(sy.toStrings(), shifted)));
			shifted.reset();
			Equation result=new Equation(sy, shifted, rel);
			storeLine(idx, result);
			calc.addItem(new MathLine(formulas.equate(result.getLhs().toStrings(), result.getRhs().toStrings()), LineType.Result));
		}
		endCalculation(idx);
	}

	@Override
	public Equation getCellDesc(int index) {
		return findFigureByIndex(index);
	}

	public void solveMidpoint(ElementType midpoint) {

		// Midpoint x uses the endpoints' x cells, and every other midpoint kind uses their y
		// cells.
		ElementType coordA=midpoint==ElementType.MidpointX?ElementType.PointAX:ElementType.PointAY;
		ElementType coordB=midpoint==ElementType.MidpointX?ElementType.PointBX:ElementType.PointBY;

		MathNode a, b, midpointCoord;

		a=getCellValue(coordA.ordinal());
		b=getCellValue(coordB.ordinal());

		if(b==null||a==null)
			return;

		int idx;

		idx=formulas.getPointBaseIndex(midpoint.ordinal());
		beginCalculation(idx);
		LineList calc;
		calc=getCalculations(idx);

		calc.addItem(new MathLine(formulas.buildMidpointCoordinate(midpoint.ordinal())));

		collectInputs(idx, new int[] {coordA.ordinal(), coordB.ordinal()}, true);

		calc.addItem(new MathLine(formulas.buildMidpointCoordinateWithCoefficients(midpoint.ordinal(), a, b)));

		// Midpoint coordinate is (a + b) * 1/2. With a = 2 and b = 6, this gives 4.
		midpointCoord=CompositeExpression.multiply(CompositeExpression.add(a, b), new FractionExpression(1L, 2L));
		setCell(midpoint.ordinal(), midpointCoord);

		calc.addItem(new MathLine(formulas
				.formatTerm(midpoint.ordinal(), midpointCoord), LineType.Result));

		endCalculation(idx);
	}

	@Override
	public ArrayList getFlaggedList() {
		ArrayList array;
		LineList lList;

		array=new ArrayList<>();

		lList=new LineList();

		Symbol b=new Symbol("b");
		// This b carries subscript 1 for the perpendicular and parallel forms, while bPlain is
		// used in the slope-intercept form.
		b.setAliases(new String[] {"b", ExprTags.subStart, "1", ExprTags.subEnd});
		Symbol bPlain=new Symbol("b");
		bPlain.setAliases(new String[] {"b"});
		Symbol x=new Symbol("x");
		x.setAliases(new String[] {"x"});
		Symbol y=new Symbol("y");
		y.setAliases(new String[] {"y"});

		lList.setTitle(Messages.translate("Prosta"));
		lList
				.append(new MathLine(formulas.buildPointRelationWithCoefficients(ElementType.LineAB.ordinal(), ElementType.PointZ.ordinal(), null, bPlain, x, y), Messages.translate("Posta\u0107 kierunkowa")));
		lList
				.append(new MathLine(formulas.buildDifferenceEquationFull(ElementType.LineAB.ordinal(), ElementType.PointZ.ordinal(), null, b, x, y), Messages.translate("Prosta prostopad\u0142a")));
		lList
				.append(new MathLine(formulas.buildPointRelationWithCoefficients(ElementType.LineAB.ordinal(), ElementType.PointZ.ordinal(), null, b, x, y), Messages.translate("Prosta r\u00f3wnoleg\u0142a")));
		array.add(lList);

		lList=new LineList();
		lList.setTitle(Messages.translate("Odleg\u0142o\u015b\u0107 punktu od prostej"));
		lList
				.append(new MathLine(formulas
						.buildProductSumEquation(
								ElementType.PointZ.ordinal(),
								ElementType.LineAB.ordinal(),
								ElementType.DistanceFromPointZToLineAB.ordinal())));

		array.add(lList);

		lList=new LineList();
		lList.setTitle(Messages.translate("Odleg\u0142o\u015b\u0107 mi\u0119dzy dwoma punktami"));
		lList
				.append(new MathLine(formulas.buildSquaredSumEquation(ElementType.PointA
						.ordinal(), ElementType.PointB.ordinal())));

		array.add(lList);

		lList=new LineList();
		lList.setTitle(Messages.translate("R\u00f3wnanie prostej przechodz\u0105cej przez 2 punkty"));
		lList
				.append(new MathLine(formulas.buildLinearDifference(ElementType.PointA.ordinal(), ElementType.PointB.ordinal())));

		array.add(lList);

		// The angle-between-lines formula is left out in AngleValue mode.
		if (mode!=ConstructionType.AngleValue) {
			lList=new LineList();
			lList.setTitle(Messages.translate("K\u0105t mi\u0119dzy prostymi"));
			lList
					.append(new MathLine(formulas
							.buildFormula(
									ElementType.AngleBetweenLines
											.ordinal(), ElementType.LineABCoefficientA
											.ordinal(), ElementType.LineACCoefficientA
											.ordinal())));
			array.add(lList);
		}

		lList=new LineList();
		lList.setTitle(Messages.translate("\u015arodek odcinka"));
		lList
				.append(new MathLine(formulas
						.buildSumOfProductsEquation(ElementType.Midpoint.ordinal(), ElementType.PointA
								.ordinal(), ElementType.PointB.ordinal()), 1));
		lList
				.append(new MathLine(formulas.buildScaledDifferenceEquation(ElementType.PointA.ordinal(), ElementType.Midpoint.ordinal(),
						ElementType.PointB.ordinal())));
		lList
				.append(new MathLine(formulas.buildScaledDifferenceEquation(ElementType.PointB.ordinal(), ElementType.Midpoint.ordinal(),
						ElementType.PointA.ordinal())));

		array.add(lList);

		lList=new LineList();
		lList.setTitle(Messages.translate("Przesuni\u0119cie o wektor"));
		lList
				.append(new MathLine(formulas.buildLinearTransformation(
						ElementType.LineAB.ordinal(), ElementType.VectorU
								.ordinal())));
		lList
				.append(new MathLine(formulas
						.buildRangeEquation(
								ElementType.VectorU.ordinal(),
								ElementType.PointA.ordinal(),
								ElementType.PointB.ordinal())));

		array.add(lList);

		return array;
	}

	public void solveAbsoluteValueDistance(ElementType pointAX, ElementType lineAB) {

		Equation lineEq;
		MathNode other, distance;

		lineEq=findFigureByIndex(lineAB.ordinal());
		ElementType distanceElement=ElementType.DistanceFromPointZToLineAB;
		distance=getCellValue(distanceElement.ordinal());
		int otherIdx=formulas.getOppositeCoordinateIndex(pointAX.ordinal());
		int pointIdx=formulas.getPointBaseIndex(pointAX.ordinal());
		other=getCellValue(otherIdx);

		// Needs a defined line, the point's other coordinate and the given distance; otherwise
		// nothing is calculated.
		if (!lineRelations.isDefined(lineEq)||other==null||distance==null)
			return;

		int idx;

		idx=formulas.getPointBaseIndex(pointAX.ordinal());
		beginCalculation(idx);

		LineList calc;
		calc=getCalculations(idx);

		calculateInputs(idx, new int[] {lineAB.ordinal(), otherIdx, distanceElement.ordinal()});

		boolean swpD;
		swpD=isPointXCoordinate(pointAX.ordinal());

		ArgumentSlot ar;
		ar=new ArgumentSlot();
		// Only the unknown coordinate is a variable: x when the target is an x coordinate, y
		// otherwise. The other coordinate enters as its known value.
		ar.setTokens(new String[] {swpD?"x":"y"});
		Symbol variable=new Symbol(ar.getPrimaryName(), ar.getTokens());
		MathNode xValue=swpD?variable:other;
		MathNode yValue=swpD?other:variable;

		IntersectionSolver solver;
		solver=new IntersectionSolver(lineEq, calc, formulas);
		solver.solve();
		if(solver.isSolved()) {
			// |A*x + B*y + C| / sqrt(A^2 + B^2) = d
			MathNode numerator=CompositeExpression.sumOf(CompositeExpression.multiply(solver.getCoefficientA(), xValue), CompositeExpression.multiply(solver.getCoefficientB(), yValue), solver.getCoefficientC());
			CompositeExpression denominator=new CompositeExpression(CompositeExpression.power(solver.getCoefficientA(), new Fraction(2L)), CompositeExpression.Operator.Addition);
			denominator.addOperand(CompositeExpression.power(solver.getCoefficientB(), new Fraction(2L)));
			denominator.reset();
			denominator.setExponent(new Fraction(1L, 2L));
			String[] distanceFormula=ExprTags.fraction(ExprTags.absolute(numerator.toStrings()), denominator.toStrings());
			CompositeExpression quotient=CompositeExpression.divide(numerator, denominator);
			String[] quotientStrings=quotient.toStrings();
			// Negated distance for the second branch. With d = 3, the two equations are N/D = 3
			// and N/D = -3.
			MathNode negated=CompositeExpression.negate(distance);
			// The line shown first is the symbolic distance formula; the substituted version with
			// the known coordinate and the line's coefficients follows.
			calc.addItem(new MathLine(formulas.buildProductSumEquation(pointIdx, lineAB.ordinal(), distanceElement.ordinal())));
			calc.addItem(new MathLine(formulas.buildProductSumEquationWithLabels(pointIdx, lineAB.ordinal(), distanceElement.ordinal(), xValue, yValue, solver.getCoefficientA(), solver.getCoefficientB(), solver.getCoefficientC(), null)));
			calc.addItem(new MathLine(formulas.formatTermLines(distanceElement.ordinal(), distanceFormula)));
			calc.addItem(new MathLine(formulas.appendValueLabeled(distanceFormula, distance, null, false)));
			setText(idx, Messages.translate("Opuszczamy warto\u015b\u0107 bezwzgl\u0119dn\u0105 i otrzymujemy 2 r\u00f3wnania"));
			calc.addItem(new MathLine(formulas.appendValueLabeled(quotientStrings, distance, null, false)));
			calc.addItem(new MathLine(formulas.appendValueLabeled(quotientStrings, negated, null, false)));
			calc.addItem(new MathLine(new String[0], Messages.translate("Pierwsze r\u00f3wnanie")));
			calc.beginSection();
			Relation rel;
			// The first branch gets clones because quotient and distance are reused by the second
			// branch below.
			EquationSolver solver1=new EquationSolver(quotient.clone(), distance.clone(), rel=Relation.Equal);
			solver1.setVariables(ar);
			calc.appendList((LineList)solver1.buildSolution().get(1));
			if(solver1.hasSolution()) {
				MathNode result=solver1.getSimplified();
				calc.addItem(new MathLine(formulas.formatTerm(pointAX.ordinal(), result)));
				calc.addItem(new MathLine(formulas.buildHalvedSquareEquationWithLabels(idx, swpD?result:other, swpD?other:result), LineType.Result));
				// The first root goes through setCell; the second root is added with setValue, and
				// the other coordinate is stored again alongside it, so both candidate points
				// carry a full coordinate pair.
				setCell(pointAX.ordinal(), result);
			}
			calc.endSection();
			calc.addItem(new MathLine(new String[0], Messages.translate("Drugie r\u00f3wnanie")));
			calc.beginSection();
			EquationSolver solver2=new EquationSolver(quotient, negated, rel);
			solver2.setVariables(ar);
			calc.appendList((LineList)solver2.buildSolution().get(1));
			if(solver2.hasSolution()) {
				MathNode result=solver2.getSimplified();
				calc.addItem(new MathLine(formulas.formatTerm(pointAX.ordinal(), result)));
				calc.addItem(new MathLine(formulas.buildHalvedSquareEquationWithLabels(idx, swpD?result:other, swpD?other:result), LineType.Result));
				setValue(pointAX.ordinal(), result);
				// Cloned so the second candidate point does not share the node already stored for
				// the first.
				setValue(otherIdx, other.clone());
			}
			calc.endSection();
		}

		endCalculation(idx);
	}

	public void solveLineThroughPoint(ElementType pointAX,
			ElementType lineAB) {
		Equation lineEq;
		MathNode y, x, lhs, rhs;
		String s;

		lineEq=findFigureByIndex(lineAB.ordinal());
		int otherIdx=formulas.getOppositeCoordinateIndex(pointAX.ordinal());
		y=getCellValue(otherIdx);
		boolean sp;
		sp=isPointXCoordinate(pointAX.ordinal());

		// The line must both be defined and allow the requested coordinate to be found before any
		// calculation starts.
		if (!(sp?lineRelations.isXCoordinateValid(lineEq):lineRelations.isYCoordinateValid(lineEq))||!lineRelations.isDefined(lineEq))
			return;

		if(y==null)
			return;

		int idx;

		idx=formulas.getPointBaseIndex(pointAX.ordinal());
		beginCalculation(idx);
		LineList calc;
		calc=getCalculations(idx);

		calculateInputs(idx, new int[] {lineAB.ordinal(), otherIdx});

		s=sp?"y":"x";
		// The known coordinate is substituted on both sides of clones, so the stored line equation
		// stays unchanged.
		lhs=lineEq.getLhs().clone().substitute(s, y);
		rhs=lineEq.getRhs().clone().substitute(s, y);
		calc.addItem(new MathLine(formulas.equate(lineEq.getLhs().toStrings(), lineEq.getRhs().toStrings())));

		EquationSolver ex;
		ex=EquationSolver.createPair(lhs, rhs, sp);
		ArrayList ar;
		ar=ex.buildSolution();
		TextValue txt=new TextFormatter().format(Messages.translate("Wstawiamy do r\u00f3wnania podan\u0105 wsp\u00f3\u0142rz\u0119dn\u0105 punktu %s"), new String[][] {cellTable.getLabel(idx)});

		((MathLine)((LineList)ar.get(1)).getItems().get(0)).setSecondValue(txt);
		calc.appendList((LineList)ar.get(1));
		if(ex.hasSolution()) {
			x=ex.getSimplified();
			calc.addItem(new MathLine(formulas.formatTerm(pointAX.ordinal(), x)));
			// The point line gets the solved value on its own axis and the known value on the
			// other.
			calc.addItem(new MathLine(formulas.buildHalvedSquareEquationWithLabels(idx, sp?x:y, !sp?x:y), LineType.Result));
		}else if(ex.isUnsolvable()){
			x=new Symbol("NaN", new String[] {Messages.translate("Niesko\u0144czenie wiele rozwi\u0105za\u0144")});
		}else{
			x=new Symbol("0s", new String[] {Messages.translate("Brak rozwi\u0105za\u0144")});
			markNoSolution(idx);
		}

		setCell(pointAX.ordinal(), x);
		endCalculation(idx);
	}

	public void setAngleLine(MathNode valueRhs) {
		MathNode swp;

		swp=angleBetweenLines;
		angleBetweenLines=valueRhs;
		// The new angle value is marked editable before updateValue receives it together with the
		// old value.
		if(valueRhs!=null)
			valueRhs.setEditable(true);
		updateValue(ElementType.AngleBetweenLines.ordinal(), angleBetweenLines, swp);
	}

	public void solveMidpointCoordinate(ElementType pointAX) {

		ElementType b=ElementType.PointAX;
		ElementType x;
		MathNode valB, valA, eval;

		// Maps the unknown endpoint coordinate to the opposite endpoint's coordinate on the same
		// axis and to the matching midpoint coordinate.
		if(pointAX==ElementType.PointAX) {
			b=ElementType.PointBX;
			x=ElementType.MidpointX;
		}
		else if(pointAX==ElementType.PointAY) {
			b=ElementType.PointBY;
			x=ElementType.MidpointY;
		}
		else if(pointAX==ElementType.PointBX) {
			x=ElementType.MidpointX;
		}
		else {
			x=ElementType.MidpointY;
			b=ElementType.PointAY;
		}
		valA=getCellValue(b.ordinal());
		valB=getCellValue(x.ordinal());

		if(valA==null||valB==null)
			return;

		int idx;

		idx=formulas.getPointBaseIndex(pointAX.ordinal());
		beginCalculation(idx);
		LineList calc;
		calc=getCalculations(idx);

		calc.addItem(new MathLine(formulas.buildDoubledSegment(pointAX.ordinal())));
		collectInputs(idx, new int[] {x.ordinal(), b.ordinal()}, true);

		calc.addItem(new MathLine(formulas.buildDoubledSegmentWithCoefficients(pointAX.ordinal(), valB, valA)));

		// Endpoint from midpoint: 2m - other. With m = 4 and other = 6, this gives 2.
		eval=CompositeExpression.subtract(CompositeExpression
						.multiply(valB, new FractionExpression(2L)), valA);

		setCell(pointAX.ordinal(), eval);

		calc.addItem(new MathLine(formulas.formatTerm(pointAX.ordinal(), eval), LineType.Result));
		endCalculation(idx);
	}

	public void setBisector(MathNode rhs) {
		MathNode itmpRhs;

		itmpRhs=bisector.getRhs();
		bisector.setRhs(rhs);
		updateValue(ElementType.BisectorAB.ordinal(), bisector.getRhs(), itmpRhs);
	}

	public void solveLengthDistance(ElementType pointAX) {

		ElementType lineAB;
		int idx;
		MathNode val, dis;
		// The known endpoint is the opposite point: A coordinates use point B, and B coordinates
		// use point A.
		lineAB=(pointAX!=ElementType.PointAX&&pointAX!=ElementType.PointAY)?ElementType.PointA:ElementType.PointB;

		int otherIdx=formulas.getOppositeCoordinateIndex(pointAX.ordinal());
		dis=getCellValue(otherIdx);
		ElementType length=ElementType.LengthAB;
		val=getCellValue(length.ordinal());

		// Requires both coordinates of the known point, the unknown point's other coordinate and
		// the segment length.
		if(!hasBothValues(lineAB.ordinal())||dis==null||
				val==null)
			return;

		idx=formulas.getPointBaseIndex(pointAX.ordinal());
		ArgumentSlot ar=new ArgumentSlot();
		int firstPoint, secondPoint;
		MathNode firstX, firstY, secondX, secondY;

		// the unknown coordinate enters the distance formula as a variable
		if(pointAX==ElementType.PointAX) {
			ar.setTokens(new String[] {"x"});
			firstX=new Symbol("x");
			secondX=getFirstLineValue(lineAB.ordinal());
			secondY=getSecondLineValue(lineAB.ordinal());
			secondPoint=lineAB.ordinal();
			firstY=dis;
			firstPoint=idx;
		}
		else if(pointAX!=ElementType.PointAY) {
			if(pointAX==ElementType.PointBX) {
				ar.setTokens(new String[] {"x"});
				firstX=getFirstLineValue(lineAB.ordinal());
				firstY=getSecondLineValue(lineAB.ordinal());
				firstPoint=lineAB.ordinal();
				secondY=dis;
				secondX=new Symbol("x");
				secondPoint=idx;
			}
			else {
				ar.setTokens(new String[] {"y"});
				firstX=getFirstLineValue(lineAB.ordinal());
				firstY=getSecondLineValue(lineAB.ordinal());
				firstPoint=lineAB.ordinal();
				secondX=dis;
				secondY=new Symbol("y");
				secondPoint=idx;
			}
		}
		else {
			ar.setTokens(new String[] {"y"});
			firstY=new Symbol("y");
			secondX=getFirstLineValue(lineAB.ordinal());
			secondY=getSecondLineValue(lineAB.ordinal());
			secondPoint=lineAB.ordinal();
			firstX=dis;
			firstPoint=idx;
		}

		beginCalculation(idx);
		LineList calc;
		calc=getCalculations(idx);

		calculateInputs(idx, new int[] { lineAB.ordinal(), otherIdx, length.ordinal() });

		boolean sp;
		sp=isPointXCoordinate(pointAX.ordinal());

		addPart(idx, new MathLine(formulas.buildSquaredSumEquationFull(firstPoint, secondPoint, null, null, null,
			null, null, false)));
		setSuffix(idx, TheoremText.describeTheorem(TheoremKind.DistanceBeetweenTwoPoints));
		setText(idx, Messages.translate("Wstawiamy do r\u00f3wnania wsp\u00f3\u0142rz\u0119dne punkt\u00f3w i d\u0142ugo\u015b\u0107 odcinka"));

		EquationSolver ex;
		ex=EquationSolver.fromSystem(formulas.buildSquaredSumEquationFull(firstPoint, secondPoint, firstX, firstY, secondX, secondY, val, false).getLines(), new ArithmeticFormatter());
		ex.setVariables(ar);
		calc.appendList((LineList)ex.buildSolution().get(1));
		boolean solved=ex.hasSolution();
		MathNode second=null;
		MathNode first;
		if(solved) {
			first=ex.getSimplified();
			calc.addItem(new MathLine(formulas.formatTerm(pointAX.ordinal(), first)));
			calc.addItem(new MathLine(formulas.buildHalvedSquareEquationWithLabels(idx, sp?first:dis, sp?dis:first), LineType.Result));
		}
		else if(ex.isUnsolvable()&&ex.hasAlternative()&&ex.getAlternative().isList()&&ex.getAlternative().getItems().size()==2) {
			calc.addItem(new MathLine(resultLabel.toStrings(), LineType.Text));
			first=(MathNode)ex.getAlternative().getItems().get(0);
			calc.addItem(new MathLine(formulas.formatTerm(pointAX.ordinal(), first)));
			LineType type;
			calc.addItem(new MathLine(formulas.buildHalvedSquareEquationWithLabels(idx, sp?first:dis, sp?dis:first), type=LineType.Result));
			second=(MathNode)ex.getAlternative().getItems().get(1);
			calc.addItem(new MathLine(formulas.formatTerm(pointAX.ordinal(), second)));
			calc.addItem(new MathLine(formulas.buildHalvedSquareEquationWithLabels(idx, sp?second:dis, sp?dis:second), type));
		}
		else if(ex.isUnsolvable()) {
			// "NaN" and "0s" are marker symbols for infinitely many solutions and no solution;
			// each is labelled with a translated text.
			first=new Symbol("NaN", new String[] {Messages.translate("Niesko\u0144czenie wiele rozwi\u0105za\u0144")});
			markDegenerate(idx);
		}
		else {
			first=new Symbol("0s", new String[] {Messages.translate("Brak rozwi\u0105za\u0144")});
			markNoSolution(idx);
		}
		// The first root goes through setCell. A second root is added with setValue, and the other
		// coordinate is stored again alongside it, so that candidate point also has a full pair.
		setCell(pointAX.ordinal(), first);
		if(second!=null) {
			setValue(pointAX.ordinal(), second);
			setValue(formulas.getOppositeCoordinateIndex(pointAX.ordinal()), dis.clone());
		}
		endCalculation(idx);
	}
    }
