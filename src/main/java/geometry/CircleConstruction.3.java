package geometry;

import java.util.ArrayList;
import app.formula.CalcSheetBase;
import app.formula.Relation;
import app.math.units.HintSource;
import math.LineList;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.Symbol;
import math.TextFormatter;
import i18n.Messages;

/**
 * Solver for the circle constructions; constructionType selects which rules recalculate() tries on
 * top of the shared ones.
 */
public class CircleConstruction extends LineGeometrySolver
{
    /**
     * Each type carries a numeric value in steps of 1000; the values are distinct, so they can be
     * told apart independently of the declaration order.
     */
    public static enum ConstructionType {
        Standard(1000), General(2000), ThreePoints(3000), Tangent(4000), 
        TwoPoints(5000), 
        MiddlePointAndRadius(6000),
        RadiusAndTwoPoints(7000), 
        TranslationByVector(8000), 
        ReflectAboutLine(9000), 
        ReflectAboutPoint(10000),
        TwoCircles(11000), 
        CircleAndLine(12000), 
        CircleAndPoint(13000);
        
        private final int value;
        
        private ConstructionType(int i) {value = i;}
    }
    
    private final ConstructionType constructionType;

    private final CircleProblem formulaFactory;
    private final HintSource document;
    
    private MathNode pointA;
    private MathNode pointB;
    private MathNode vectorU;
    private MathNode radius;
    private MathNode diameter;
    private MathNode perimeter;
    private MathNode tangentLine;
    private MathNode area;
    private MathNode midpointX;
    private MathNode midpointY;
    private MathNode coefficientB;

    private TermTriple objects;

    private Equation circleEquation;
    private Equation constraintB;
    private Equation constraintC;
    private Equation constraintF;
    private Equation constraintG;
    
    /**
     * Fills the Diameter, Perimeter and Area steps from the radius. Each measure is produced only
     * when the document supplies its cell (origin, start or pivot); the others are left untouched.
     */
    public void computeCircleMeasures()
    {
        // Without a radius or a document there is nothing to derive from or write to, so nothing
        // is calculated.
        if(radius == null || document == null)
            return;

        int idx = GeometryProperty.Diameter.ordinal();

        // The document is reset and ends at the radius before any measure is built, so every block
        // below starts from the same state.
        document.clear();
        document.setEnd(radius);
        // diameter
        if (null != document.getOrigin())
        {
            beginCalculation(idx);

            ((CalcSheetBase) document).expandLists(document.getSize());

            this.appendPart(idx, ((CalcSheetBase) document).getFormulaSheet(document.getSize()));

            // Radius is recorded as the only input of the diameter step.
            calculateInputs(idx, new int[]{
                GeometryProperty.Radius.ordinal(),
            });

            setCell(idx, document.getOrigin());

            appendPart(idx, document.getStroke());

            endCalculation(idx);
        }

        if (null != document.getStart()) // perimeter
        {
            idx = GeometryProperty.Perimeter.ordinal();
            beginCalculation(idx);

            ((CalcSheetBase) document).expandLists(document.getLevel());
            appendPart(idx, ((CalcSheetBase) document).getFormulaSheet(document.getLevel()));

            calculateInputs(idx, new int[]{ GeometryProperty.Radius.ordinal(), });

            setCell(idx, document.getStart());

            appendPart(idx, document.getColor());
            endCalculation(idx);
        }

        if (null != document.getPivot()) // area
        {
            idx = GeometryProperty.Area.ordinal();
            beginCalculation(idx);

            ((CalcSheetBase) document).expandLists(document.getCount());
            appendPart(idx, ((CalcSheetBase) document).getFormulaSheet(document.getCount()));

            calculateInputs(idx, new int[]{ GeometryProperty.Radius.ordinal() });

            setCell(idx, document.getPivot());

            this.appendPart(idx, document.getFill());

            endCalculation(idx);
        }  
    }
    
    /**
     * Returns null until constraintC has both sides, so callers can tell a partial result from a
     * finished one.
     */
    public MathNode getResultIfReady() {
        return constraintC.hasBothSides() ? constraintC.getRhs() : null;
    }
    
    /**
     * Classifies a line against a circle by comparing the centre-to-line distance with the value
     * in funcProp2. It returns without any steps unless that value exists, funcProp1 has both
     * coordinates and the relation in funcProp3 is complete.
     */
    public void constructLineCircleRelation(GeometryProperty resultProp, GeometryProperty funcProp1, GeometryProperty funcProp2, GeometryProperty funcProp3) {
        MathNode line = getCellValue(funcProp2.ordinal());
        Equation relation = getCellDesc(funcProp3.ordinal());
        if(line == null
                || !hasBothValues(funcProp1.ordinal())
                || !ConstraintSolver.isComplete(relation))
            return;

        getFirstLineValue(funcProp1.ordinal());
        getSecondLineValue(funcProp1.ordinal());

        MathNode C = line;

        int idx = resultProp.ordinal();

        beginCalculation(idx);

        LineList list = getCalculations(idx);
        
        calculateInputs(idx, new int[]{
            funcProp1.ordinal(),
            funcProp2.ordinal(),
            funcProp3.ordinal(),
        });

        // compare the distance between the center and the line with the radius
        GeometryProperty theoremLeft = GeometryProperty.DistanceBetweenTwoCenters;
        addPointLineDistanceSteps(theoremLeft.ordinal(), funcProp1.ordinal(), funcProp3.ordinal());
        list.appendAllFrom(getCalculations(theoremLeft.ordinal()));
        MathNode gl = getCellValue(theoremLeft.ordinal());
        
        list.addItem(new MathLine(formulaFactory.formatValue(funcProp2.ordinal(), C)));
        Symbol R;
        // The checks run in a fixed order: strictly greater first, then nearly equal, and anything
        // left counts as less. A distance within tolerance of the compared value is therefore
        // reported as tangent, not as crossing.
        if(MathUtils.greater(gl.getValue(), C.getValue())) {
            list.addItem(new MathLine(formulaFactory.formatRelation(theoremLeft.ordinal(), funcProp2.ordinal(), Relation.GreaterThan)));
            R = new Symbol("sl", new String[]{Messages.translate("Prosta nie przecina się z okręgiem")});
        } else if(MathUtils.nearlyEquals(gl.getValue(), C.getValue())) {
            list.addItem(new MathLine(formulaFactory.formatRelation(theoremLeft.ordinal(), funcProp2.ordinal(), Relation.Equal)));
            R = new Symbol("sl", new String[]{Messages.translate("Prosta jest styczna do okręgu")});
        } else {
            list.addItem(new MathLine(formulaFactory.formatRelation(theoremLeft.ordinal(), funcProp2.ordinal(), Relation.LessThan)));
            R = new Symbol("sl", new String[]{Messages.translate("Prosta przecina okrąg w dwóch punktach")});
        }

        // The verdict is both stored as the cell value and shown as the last step.
        setCell(idx, R);
        list.addItem(new MathLine(R.toStrings()));

        endCalculation(idx);
    }
    
    public MathNode getAreaResult() {
        return area;
    }
    
    /**
     * Stores the new perimeter and passes the old and new value on.
     * @param p 
     */
    public void setPerimeter(MathNode p) {
        MathNode oldValue = perimeter;
        perimeter = p;
        updateValue(GeometryProperty.Perimeter.ordinal(), perimeter, oldValue);
    }
    
    /**
     * Classifies a point against a circle from the two coordinate pairs in funcProp1 and funcProp3
     * and the value in funcProp2. It needs both pairs complete and a non-null comparison value,
     * otherwise it does nothing.
     */
    public void constructPointCircleRelation(GeometryProperty resultProp, GeometryProperty funcProp1, GeometryProperty funcProp2, GeometryProperty funcProp3) {
        MathNode P = getCellValue(funcProp2.ordinal());
        
        if(P == null
                || !hasBothValues(funcProp1.ordinal())
                || !hasBothValues(funcProp3.ordinal()))
            return;
        
        MathNode a = getFirstLineValue(funcProp1.ordinal());
        MathNode b = getSecondLineValue(funcProp1.ordinal());
        
        MathNode m = getFirstLineValue(funcProp3.ordinal());
        MathNode n = getSecondLineValue(funcProp3.ordinal());
        
        int idx = resultProp.ordinal();
        
        beginCalculation(idx);
        
        LineList list = getCalculations(idx);
        
        this.calculateInputs(idx, new int[]{
            funcProp1.ordinal(),
            funcProp2.ordinal(),
            funcProp3.ordinal(),
        });
        
        Symbol R;
        // Coinciding coordinates are handled first. This gives the dedicated "centre" verdict
        // instead of a distance comparison that would report the point as inside.
        if(ConstraintSolver.samePoint(a.getValue(), b.getValue(), m.getValue(), n.getValue())) {
            // the point is the center of the circle
            this.addExplanation(idx, new TextFormatter().append(Messages.translate("Punkt ma takie same współrzędne jak środek okręgu")));

            list.addItem(new MathLine(formulaFactory.formatPoint(funcProp3.ordinal(), m, n)));
            list.addItem(new MathLine(formulaFactory.formatPoint(funcProp1.ordinal(), a, b)));
            
            R = new Symbol("sl", new String[]{Messages.translate("Punkt jest środkiem okręgu")});
        } else {
            // compare the distance to the center with the radius
            GeometryProperty left = GeometryProperty.DistanceBetweenTwoCenters;
            
            // The distance is computed into the DistanceBetweenTwoCenters cell. Its first copied
            // step is relabelled with that cell's name, which assumes the copied list is not
            // empty.
            this.addMidpointSteps(left.ordinal(), funcProp1.ordinal(), funcProp3.ordinal());
            list.appendAllFrom(getCalculations(left.ordinal()));
            list.getItem(0).setAltLabel((String) names.get(left.ordinal()));
            MathNode gp = getCellValue(left.ordinal());
            
            list.addItem(new MathLine(formulaFactory.formatValue(funcProp2.ordinal(), P)));
            // Same order as for the line: greater, then nearly equal, else inside.
            if(MathUtils.greater(gp.getValue(), P.getValue())) {
                list.addItem(new MathLine(formulaFactory.formatRelation(left.ordinal(), funcProp2.ordinal(), Relation.GreaterThan)));
                R = new Symbol("sl", new String[]{Messages.translate("Punkt leży poza okręgiem")});
            } else if(MathUtils.nearlyEquals(gp.getValue(), P.getValue())) {
                list.addItem(new MathLine(formulaFactory.formatRelation(left.ordinal(), funcProp2.ordinal(), Relation.Equal)));
                R = new Symbol("sl", new String[]{Messages.translate("Punkt leży na okręgu")});
            } else {
                list.addItem(new MathLine(formulaFactory.formatRelation(left.ordinal(), funcProp2.ordinal(), Relation.LessThan)));
                R = new Symbol("sl", new String[]{Messages.translate("Punkt leży wewnątrz okręgu")});
            }
        }

        setCell(idx, R);
        list.addItem(new MathLine(R.toStrings()));

        endCalculation(idx);
    }
    
    public MathNode getCenterResult() {
        return midpointX;
    }
    
    public MathNode getDiameterResult() {
        return diameter;
    }

    @Override
    protected void recalculate()
    {
        onInit();

        // The working set starts with clones of the inputs and outputs, so adding to it never
        // changes inputIds or outputIds.
        ArrayList<Integer> set = (ArrayList<Integer>) inputIds.clone();
        set.addAll((ArrayList<Integer>) outputIds.clone());

        boolean anyChanges = true;

        // apply the rules until none of them yields a new value
        while (anyChanges)
        {
            anyChanges = false;

            GeometryProperty idx = GeometryProperty.Root0;
            if (tryApplyRule(idx, set)) {
                markOutput(idx.ordinal());
                anyChanges = true;
            }

            idx = GeometryProperty.CoefficientGeneralA;
            if (tryApplyRule(idx, set)) {
                markOutput(idx.ordinal());
                anyChanges = true;
            }

            idx = GeometryProperty.CoefficientGeneralB;
            if (tryApplyRule(idx, set)) {
                markOutput(idx.ordinal());
                anyChanges = true;
            }

            idx = GeometryProperty.CoefficientGeneralC;
            if (tryApplyRule(idx, set)) {
                markOutput(idx.ordinal());
                anyChanges = true;
            }

            // A derived diameter also marks perimeter and area as outputs.
            idx = GeometryProperty.Diameter;
            if (tryApplyRule(idx, set)) {
                markOutput(idx.ordinal());
                markOutput(GeometryProperty.Perimeter.ordinal());
                markOutput(GeometryProperty.Area.ordinal());
                anyChanges = true;
            }

            // the radius is not derived for the transformation constructions
            if (constructionType != ConstructionType.ReflectAboutPoint
                    && constructionType != ConstructionType.ReflectAboutLine
                    && constructionType != ConstructionType.TranslationByVector) {

                idx = GeometryProperty.Radius;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());

                    // Measures the user entered stay inputs; only the ones not given are marked as
                    // derived from the radius.
                    if (!inputIds.contains(GeometryProperty.Diameter.ordinal())) {
                        markOutput(GeometryProperty.Diameter.ordinal());
                    }
                    if (!inputIds.contains(GeometryProperty.Perimeter.ordinal())) {
                        markOutput(GeometryProperty.Perimeter.ordinal());
                    }
                    if (!inputIds.contains(GeometryProperty.Area.ordinal())) {
                        markOutput(GeometryProperty.Area.ordinal());
                    }


                    anyChanges = true;
                }
            }

            idx = GeometryProperty.PointX;
            if (tryApplyRule(idx, set)) {
                markOutput(idx.ordinal());
                anyChanges = true;
            }

            idx = GeometryProperty.PointY;
            if (tryApplyRule(idx, set)) {
                markOutput(idx.ordinal());
                anyChanges = true;
            }

            idx = GeometryProperty.GeneralFormEquation;
            if (tryApplyRule(idx, set)) {
                markOutput(idx.ordinal());
                 // Only the Standard type exposes the general-form coefficients as outputs when
                 // the general equation is derived.
                 if(constructionType == ConstructionType.Standard) {
                    markOutput(GeometryProperty.CoefficientGeneralA.ordinal());
                    markOutput(GeometryProperty.CoefficientGeneralB.ordinal());
                    markOutput(GeometryProperty.CoefficientGeneralC.ordinal());
                }
                
                anyChanges = true;
            }

            idx = GeometryProperty.StandardFormEquation;
            if (tryApplyRule(idx, set)) {
                markOutput(idx.ordinal());

                // What else a derived standard equation yields depends on the type. General also
                // yields centre and radius. RadiusAndTwoPoints yields the centre and its
                // coefficients but not the radius, since that was given. ThreePoints yields radius
                // and centre. Any other type marks nothing extra.
                if (null != constructionType) {
                    switch (constructionType) {
                        case Standard:
                            break;
                        case General:
                            markOutput(GeometryProperty.Midpoint.ordinal());
                            markOutput(GeometryProperty.MidpointX.ordinal());
                            markOutput(GeometryProperty.MidpointY.ordinal());
                            markOutput(GeometryProperty.CoefficientA.ordinal());
                            markOutput(GeometryProperty.CoefficientB.ordinal());
                            markOutput(GeometryProperty.Radius.ordinal());
                            break;
                        case RadiusAndTwoPoints:
                            markOutput(GeometryProperty.Midpoint.ordinal());
                            markOutput(GeometryProperty.MidpointX.ordinal());
                            markOutput(GeometryProperty.MidpointY.ordinal());
                            markOutput(GeometryProperty.CoefficientA.ordinal());
                            markOutput(GeometryProperty.CoefficientB.ordinal());
                            break;
                        case ThreePoints:
                            markOutput(GeometryProperty.Radius.ordinal());
                            markOutput(GeometryProperty.Midpoint.ordinal());
                            markOutput(GeometryProperty.MidpointX.ordinal());
                            markOutput(GeometryProperty.MidpointY.ordinal());
                    }
                }

                anyChanges = true;
            }

            if (constructionType == ConstructionType.Tangent) {
                idx = GeometryProperty.TangentLine;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());
                    anyChanges = true;
                }
            }

            // The three transformation types share the PointB, Midpoint and resulting-equation
            // rules. Each adds its own: PointA for both reflections, the bisector and random line
            // for the line reflection, and VectorU for the translation.
            if (constructionType == ConstructionType.ReflectAboutPoint) {
                idx = GeometryProperty.PointB;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());
                    markOutput(GeometryProperty.PointBX.ordinal());
                    markOutput(GeometryProperty.PointBY.ordinal());
                    anyChanges = true;
                }

                idx = GeometryProperty.Midpoint;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());
                    markOutput(GeometryProperty.MidpointX.ordinal());
                    markOutput(GeometryProperty.MidpointY.ordinal());
                    anyChanges = true;
                }

                idx = GeometryProperty.PointA;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());
                    markOutput(GeometryProperty.PointAX.ordinal());
                    markOutput(GeometryProperty.PointAY.ordinal());
                    anyChanges = true;
                }

                idx = GeometryProperty.ReflectedStandardFormEquation;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());
                    anyChanges = true;
                }
            }


            if (constructionType == ConstructionType.ReflectAboutLine) {
                idx = GeometryProperty.PointB;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());
                    markOutput(GeometryProperty.PointBX.ordinal());
                    markOutput(GeometryProperty.PointBY.ordinal());
                    anyChanges = true;
                }

                idx = GeometryProperty.Midpoint;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());
                    markOutput(GeometryProperty.MidpointX.ordinal());
                    markOutput(GeometryProperty.MidpointY.ordinal());
                    anyChanges = true;
                }

                idx = GeometryProperty.PointA;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());
                    markOutput(GeometryProperty.PointAX.ordinal());
                    markOutput(GeometryProperty.PointAY.ordinal());
                    anyChanges = true;
                }

                idx = GeometryProperty.BisectorLine;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());
                    anyChanges = true;
                }

                idx = GeometryProperty.RandomLine;
                if (tryApplyRule(idx, set)){
                    markOutput(idx.ordinal());
                    anyChanges = true;
                }

                idx = GeometryProperty.ReflectedStandardFormEquation;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());
                    anyChanges = true;
                }
            }

            if (constructionType == ConstructionType.TranslationByVector) {
                idx = GeometryProperty.PointB;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());
                    markOutput(GeometryProperty.PointBX.ordinal());
                    markOutput(GeometryProperty.PointBY.ordinal());
                    anyChanges = true;
                }

                idx = GeometryProperty.Midpoint;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());
                    markOutput(GeometryProperty.MidpointX.ordinal());
                    markOutput(GeometryProperty.MidpointY.ordinal());
                    anyChanges = true;
                }

                idx = GeometryProperty.VectorU;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());
                    markOutput(GeometryProperty.VectorUX.ordinal());
                    markOutput(GeometryProperty.VectorUY.ordinal());
                    anyChanges = true;
                }

                idx = GeometryProperty.ReflectedStandardFormEquation;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());
                    anyChanges = true;
                }
            }

            // For TwoCircles the standard-equation rule is tried a second time within the pass,
            // after PointA, so a PointA found just before can be used at once.
            if (constructionType == ConstructionType.TwoCircles) {
                idx = GeometryProperty.PointA;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());
                    markOutput(GeometryProperty.PointAX.ordinal());
                    markOutput(GeometryProperty.PointAY.ordinal());
                    anyChanges = true;
                }

                idx = GeometryProperty.StandardFormEquation;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());
                    anyChanges = true;
                }

                idx = GeometryProperty.ReflectedStandardFormEquation;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());
                    anyChanges = true;
                }

                idx = GeometryProperty.DescriptiveCondition;
                if (tryApplyRule(idx, set)){
                    markOutput(idx.ordinal());
                    anyChanges = true;
                }

            }

            if (constructionType == ConstructionType.CircleAndLine) {
                idx = GeometryProperty.PointA;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());
                    markOutput(GeometryProperty.PointAX.ordinal());
                    markOutput(GeometryProperty.PointAY.ordinal());
                    anyChanges = true;
                }

                idx = GeometryProperty.StandardFormEquation;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());
                    anyChanges = true;
                }

                idx = GeometryProperty.DescriptiveCondition;
                if (tryApplyRule(idx, set)){
                    markOutput(idx.ordinal());
                    anyChanges = true;
                }

            }

            if (constructionType == ConstructionType.CircleAndPoint) {
                idx = GeometryProperty.StandardFormEquation;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());
                    anyChanges = true;
                }

                idx = GeometryProperty.DescriptiveCondition;
                if (tryApplyRule(idx, set)){
                    markOutput(idx.ordinal());
                    anyChanges = true;
                }
            }

            // Outputs found in this pass join the working set, so the next pass treats them as
            // known values.
            set.addAll((ArrayList<Integer>) outputIds.clone());
        }
    }
}
