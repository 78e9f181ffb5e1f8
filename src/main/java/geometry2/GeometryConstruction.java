package geometry2;

import geometry.Equation;
import geometry.LineGeometrySolver;
import geometry.TermTriple;
import math.MathNode;
import i18n.Messages;

import java.util.ArrayList;

public class GeometryConstruction extends LineGeometrySolver
{

    private final BarrelFigure mode;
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

    public GeometryConstruction(BarrelFigure figure)
    {
        this(figure, GeometryFormulas.createDescriptors());
    }

    public static String describeProblemKind(BarrelFigure figure)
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
                return this.lineAngleBisector2;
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
                                &&CollinearityChecker.dependsOnX(findFigureByIndex(type.ordinal()))
                )
                {
                    solveLineThroughPoint(target,type);
                    return true;
                }
                if(
                        knowns.contains((type=ElementType.BisectorAB).ordinal())
                                &&knowns.contains(ElementType.MidpointY.ordinal())
                                &&CollinearityChecker.dependsOnX(findFigureByIndex(type.ordinal()))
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
                                &&CollinearityChecker.dependsOnY(findFigureByIndex(type.ordinal()))
                )
                {
                    solveLineThroughPoint(target,type);
                    return true;
                }
                if(
                        knowns.contains((type=ElementType.BisectorAB).ordinal())
                                &&knowns.contains(ElementType.MidpointX.ordinal())
                                &&CollinearityChecker.dependsOnY(findFigureByIndex(type.ordinal()))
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
                                &&CollinearityChecker.dependsOnX(findFigureByIndex(type.ordinal()))
                )
                {
                    solveLineThroughPoint(target,type);
                    return true;
                }
                if(
                        knowns.contains((type=ElementType.LineAC).ordinal())
                                &&knowns.contains(ElementType.PointAY.ordinal())
                                &&CollinearityChecker.dependsOnX(findFigureByIndex(type.ordinal()))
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
                                &&CollinearityChecker.dependsOnY(findFigureByIndex(type.ordinal()))
                )
                {
                    solveLineThroughPoint(target,type);
                    return true;
                }
                if(
                        knowns.contains((type=ElementType.LineAC).ordinal())
                                &&knowns.contains(ElementType.PointAX.ordinal())
                                &&CollinearityChecker.dependsOnX(findFigureByIndex(type.ordinal()))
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
                                &&CollinearityChecker.dependsOnX(findFigureByIndex(type.ordinal()))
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
                                &&CollinearityChecker.dependsOnY(findFigureByIndex(type.ordinal()))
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
                                &&CollinearityChecker.dependsOnX(findFigureByIndex(type.ordinal()))
                )
                {
                    solveLineThroughPoint(target,type);
                    return true;
                }
                if(
                        knowns.contains((type=ElementType.PerpendicularLineAB).ordinal())
                                &&knowns.contains(ElementType.PointZY.ordinal())
                                &&CollinearityChecker.dependsOnX(findFigureByIndex(type.ordinal()))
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
                                &&CollinearityChecker.dependsOnY(findFigureByIndex(type.ordinal()))
                )
                {
                    solveLineThroughPoint(target,type);
                    return true;
                }
                if(
                        knowns.contains((type=ElementType.PerpendicularLineAB).ordinal())
                                &&knowns.contains(ElementType.PointZX.ordinal())
                                &&CollinearityChecker.dependsOnY(findFigureByIndex(type.ordinal()))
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
                    checkLinesRelation(target,type,ElementType.LineAC);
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
                    solveAngleBetweenLines(target,ElementType.AngleBetweenLines,type,ElementType.PointA);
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
                    solveAngleBetweenLines(target,ElementType.AngleBetweenLines,type,ElementType.PointA);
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
                    solveAngleBisectorOfLines(target,type,ElementType.LineAC);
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
                    && CollinearityChecker.acceptsPoint(bisector,pointBX,pointBY)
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
                    && CollinearityChecker.acceptsPoint(bisector,pointAX,pointAY)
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

    }
