/*
 * Solves a straight line y = a·x + b given in one of four input forms: slope and intercept, the
 * general coefficients of A·x + B·y + C = 0, two points, or a typed expression in x. It then
 * builds the step-by-step result sections. evaluate checks each edited cell and stores it through
 * a setter. recalculate clears the derived fields, then keeps asking canDerive which quantities
 * follow from the known ones, and each compute method fills both the MathNode fields and its
 * calculation list. When the chosen form's own inputs are all present, buildResults assembles the
 * displayed sections from those shared fields.
 */
package geometry;

import app.formula.ArgumentTable;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import app.formula.FontStyle;
import app.formula.FormatState;
import app.formula.Relation;
import app.formula.TokenType;
import app.formula.ValueType;
import i18n.Messages;
import math.CompositeExpression;
import math.ExprTags;
import math.ExprUtils;
import math.Fraction;
import math.FractionExpression;
import math.Interval;
import math.LineList;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.Range;
import math.SolutionSet;
import math.Symbol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * Line equation solver for the slope-intercept, general, two-point and free forms,
 * with points, degenerate lines, value and root evaluation.
 */
public class LineEquation extends LineGeometrySolver {
   /**
    * Input form chosen at construction. Each constant carries a code. The slope-intercept code is
    * also the key under which computeFromFreeForm, computeGeneralForm and computeTwoPoints store
    * their solution steps, and buildResults reads them back with getCalculations. That list shares
    * the getCalculations key space with the cell ordinals used for the root and value lists.
    */
   public enum LineForm {
      SlopeIntercept(1000),
      General(2000),
      TwoPoints(3000),
      FreeForm(4000);

      /**
       * Set once by the enum constructor and only read through getCode.
       */
      private int code;

      private LineForm(int code) {
         this.code = code;
      }

      public int getCode() {
         return this.code;
      }
   }

   /**
    * Fixed at construction. It selects which cells are optional, which inputs isAutoCalc waits
    * for, which sections buildResults emits, and the answers of isReady, hasCalculations and
    * getConstantTypes.
    */
   private LineForm formType;
   /**
    * Formatter built on the same table and labels as this solver. Almost every text line in the
    * result sections is produced through it, so the two must share the same cell indices.
    */
   private LinearFunctionTask calculator;
   /**
    * Expression typed in free form. computeFromFreeForm reads a and b off it, and buildFormText
    * echoes it after the function signature.
    */
   private MathNode freeForm;
   /**
    * Slope a. It is typed, or set by computeFromFreeForm, computeGeneralForm or computeTwoPoints.
    * It stays null for a vertical line, and then buildResults skips the y-intercept, monotonicity
    * and inequality sections.
    */
   private MathNode coefficientA;
   /**
    * Intercept b. It is null in the same cases as coefficientA, because every path that sets one
    * sets the other.
    */
   private MathNode coefficientB;
   /**
    * Argument for the function-value section. computePointY needs it together with a and b.
    */
   private MathNode pointX;
   /**
    * Value a·x + b at pointX, written by computePointY. getCellValue also returns it for the
    * PointYValue row.
    */
   private MathNode pointY;
   /**
    * Coefficient A of A·x + B·y + C = 0. It is typed in general form and otherwise filled by
    * deriveGeneralForm or by the vertical case of computeTwoPoints.
    */
   private MathNode coefficientGeneralA;
   private MathNode coefficientGeneralB;
   private MathNode coefficientGeneralC;
   /**
    * Coordinates of point A. In two-point form it is one of the defining points. In the other
    * forms it is the external point for the perpendicular, parallel and distance sections.
    */
   private MathNode pointAX;
   private MathNode pointAY;
   /**
    * Coordinates of point B. They feed computeTwoPoints, the point-distance section and the
    * midpoint.
    */
   private MathNode pointBX;
   private MathNode pointBY;
   /**
    * Written by buildMidpoint as a side effect. buildResults reads the value right after, to build
    * the perpendicular bisector.
    */
   private MathNode midpointX;
   private MathNode midpointY;
   /**
    * Single zero of the line. computeRoots sets it only when exactly one root exists. buildResults
    * reads it as the shared endpoint of the inequality intervals.
    */
   private MathNode root0;

   /**
    * Uses the task's default formula table. The labels then come from
    * LinearFunctionTask.getLabels() through the next constructor.
    */
   public LineEquation(LineForm form) {
      this(form, LinearFunctionTask.buildFormulaTable());
   }

   /**
    * Creates a line equation solver with the given input form.
    */
   public LineEquation(LineForm form, ArgumentTable table) {
      this(form, table, LinearFunctionTask.getLabels());
   }

   /**
    * Creates a line equation solver with custom labels.
    */
   public LineEquation(LineForm form, ArgumentTable table, LinkedHashMap names) {
      this.formType = form;
      this.cellTable = table;
      // The given map is stored by reference and edited below (the PointA label in three forms),
      // so the caller's map sees those edits too.
      this.names = names;
      // The formatter gets the same table and label map, so any label changed below also shows in
      // its output.
      this.calculator = new LinearFunctionTask(table, names);
      // Points A, B and the midpoint are 2D point cells. Their separate x and y cells are marked
      // optional before the switch, for every form.
      this.setCellType(GeometryQuantity.PointA.ordinal(), ValueType.TwoDimensionalPoint);
      this.setCellType(GeometryQuantity.PointB.ordinal(), ValueType.TwoDimensionalPoint);
      this.setCellType(GeometryQuantity.Midpoint.ordinal(), ValueType.TwoDimensionalPoint);
      this.setCellOptional(GeometryQuantity.MidpointX.ordinal(), true);
      this.setCellOptional(GeometryQuantity.MidpointY.ordinal(), true);
      this.setCellOptional(GeometryQuantity.PointAX.ordinal(), true);
      this.setCellOptional(GeometryQuantity.PointAY.ordinal(), true);
      this.setCellOptional(GeometryQuantity.PointBX.ordinal(), true);
      this.setCellOptional(GeometryQuantity.PointBY.ordinal(), true);
      // Each form marks as optional the cells that are not among its own inputs. A cell not named
      // here keeps whatever flag the base class gave it.
      switch (form) {
         // Slope-intercept form leaves a, b, x and point A unmarked and marks the value row
         // instead of making it optional.
         case SlopeIntercept:
            this.setCellOptional(GeometryQuantity.Root0.ordinal(), true);
            this.setCellOptional(GeometryQuantity.PointY.ordinal(), true);
            this.setCellOptional(GeometryQuantity.CoefficientGeneralA.ordinal(), true);
            this.setCellOptional(GeometryQuantity.CoefficientGeneralB.ordinal(), true);
            this.setCellOptional(GeometryQuantity.CoefficientGeneralC.ordinal(), true);
            this.setCellOptional(GeometryQuantity.PointB.ordinal(), true);
            this.setCellOptional(GeometryQuantity.DistanceFromPointToLine.ordinal(), true);
            this.setCellOptional(GeometryQuantity.DistanceBetweenTwoPoints.ordinal(), true);
            this.setCellOptional(GeometryQuantity.Midpoint.ordinal(), true);
            this.setCellOptional(GeometryQuantity.FreeForm.ordinal(), true);
            this.setMarked(GeometryQuantity.PointYValue.ordinal(), true);
            names.put(
               GeometryQuantity.PointA.ordinal(),
               Messages.get("Punkt do wyznaczenia prostopadłej, równoległej i odległości od prostej")
            );
            break;
         // General form leaves A, B and C unmarked. It makes the slope cells and the value row
         // optional and restyles point A's labels.
         case General:
            this.setCellOptional(GeometryQuantity.Root0.ordinal(), true);
            this.setCellOptional(GeometryQuantity.PointX.ordinal(), true);
            this.setCellOptional(GeometryQuantity.PointY.ordinal(), true);
            this.setCellOptional(GeometryQuantity.CoefficientA.ordinal(), true);
            this.setCellOptional(GeometryQuantity.CoefficientB.ordinal(), true);
            this.setCellOptional(GeometryQuantity.PointB.ordinal(), true);
            this.setCellOptional(GeometryQuantity.DistanceFromPointToLine.ordinal(), true);
            this.setCellOptional(GeometryQuantity.DistanceBetweenTwoPoints.ordinal(), true);
            this.setCellOptional(GeometryQuantity.Midpoint.ordinal(), true);
            this.setCellOptional(GeometryQuantity.FreeForm.ordinal(), true);
            this.setCellOptional(GeometryQuantity.PointYValue.ordinal(), true);
            // Point A's x and y labels are replaced by the tokens x and y with a Z subscript. The
            // point cell itself is labelled Z, all highlighted in light green.
            this.cellTable.putTokensWithTransparency(
               GeometryQuantity.PointAX.ordinal(),
               new String[]{Messages.get("x"), ExprTags.subStart, "Z", ExprTags.subEnd},
               ColorPalette.getLightGreen()
            );
            this.cellTable.putTokensWithTransparency(
               GeometryQuantity.PointAY.ordinal(),
               new String[]{Messages.get("y"), ExprTags.subStart, "Z", ExprTags.subEnd},
               ColorPalette.getLightGreen()
            );
            this.cellTable
               .putTokensWithTransparency(GeometryQuantity.PointA.ordinal(), new String[]{Messages.get("Z")}, ColorPalette.getLightGreen());
            names.put(
               GeometryQuantity.PointA.ordinal(),
               Messages.get("Punkt do wyznaczenia prostopadłej, równoległej i odległości od prostej")
            );
            this.setCellOptional(GeometryQuantity.PointAX.ordinal(), true);
            this.setCellOptional(GeometryQuantity.PointAY.ordinal(), true);
            break;
         // Two-point form marks every coefficient, root, value and distance cell optional but
         // leaves PointB unmarked, unlike the three other forms.
         case TwoPoints:
            this.setCellOptional(GeometryQuantity.Root0.ordinal(), true);
            this.setCellOptional(GeometryQuantity.PointX.ordinal(), true);
            this.setCellOptional(GeometryQuantity.PointY.ordinal(), true);
            this.setCellOptional(GeometryQuantity.CoefficientA.ordinal(), true);
            this.setCellOptional(GeometryQuantity.CoefficientB.ordinal(), true);
            this.setCellOptional(GeometryQuantity.CoefficientGeneralA.ordinal(), true);
            this.setCellOptional(GeometryQuantity.CoefficientGeneralB.ordinal(), true);
            this.setCellOptional(GeometryQuantity.CoefficientGeneralC.ordinal(), true);
            this.setCellOptional(GeometryQuantity.DistanceFromPointToLine.ordinal(), true);
            this.setCellOptional(GeometryQuantity.DistanceBetweenTwoPoints.ordinal(), true);
            this.setCellOptional(GeometryQuantity.Midpoint.ordinal(), true);
            this.setCellOptional(GeometryQuantity.FreeForm.ordinal(), true);
            this.setCellOptional(GeometryQuantity.PointYValue.ordinal(), true);
            break;
         case FreeForm:
            // Only the free form shows its formula's row, where the whole expression is typed, as
            // the quadratic function's does. Every other form uses numeric cells.
            this.setCellFlag(GeometryQuantity.FreeForm.ordinal(), true);
            this.setCellOptional(GeometryQuantity.CoefficientA.ordinal(), true);
            this.setCellOptional(GeometryQuantity.CoefficientB.ordinal(), true);
            this.setCellOptional(GeometryQuantity.Root0.ordinal(), true);
            this.setCellOptional(GeometryQuantity.PointY.ordinal(), true);
            this.setCellOptional(GeometryQuantity.CoefficientGeneralA.ordinal(), true);
            this.setCellOptional(GeometryQuantity.CoefficientGeneralB.ordinal(), true);
            this.setCellOptional(GeometryQuantity.CoefficientGeneralC.ordinal(), true);
            this.setCellOptional(GeometryQuantity.PointB.ordinal(), true);
            this.setCellOptional(GeometryQuantity.DistanceFromPointToLine.ordinal(), true);
            this.setCellOptional(GeometryQuantity.DistanceBetweenTwoPoints.ordinal(), true);
            this.setCellOptional(GeometryQuantity.Midpoint.ordinal(), true);
            this.setMarked(GeometryQuantity.PointYValue.ordinal(), true);
            names.put(
               GeometryQuantity.PointA.ordinal(),
               Messages.get("Punkt do wyznaczenia prostopadłej, równoległej i odległości od prostej")
            );
            break;
         default:
            break;
      }
   }

   /**
    * Formats point A and point B with their labels and joins the two line blocks with one spacer
    * line of four spaces. For example, two one-line blocks give a three-line result, with the
    * spacer in the middle.
    */
   private String[] buildPointsText(MathNode pointAX, MathNode pointAY, MathNode pointBX, MathNode pointBY) {
      String[] first = this.calculator.buildHalvedSquareEquationWithLabels(GeometryQuantity.PointA.ordinal(), pointAX, pointAY).getLines();
      String[] second = this.calculator.buildHalvedSquareEquationWithLabels(GeometryQuantity.PointB.ordinal(), pointBX, pointBY).getLines();
      ArrayList<String> list = new ArrayList<>(first.length + second.length + 1);
      Collections.addAll(list, first);
      list.add("    ");
      Collections.addAll(list, second);
      String[] lines = new String[list.size()];
      list.toArray(lines);
      return lines;
   }

   /**
    * Accepts values lying between −100000 and 100000 as judged by MathUtils.less and
    * MathUtils.greater. isSlopeValid applies it to both a and b.
    */
   private boolean isInRange(double value) {
      return MathUtils.less(value, 100000.0) && MathUtils.greater(value, -100000.0);
   }

   /**
    * Rebuilds blockedIds from scratch, in display order. The form-specific sections come first,
    * then function value, roots, y-intercept, monotonicity and inequalities, and last the point-A
    * sections. It only reads fields and calculation lists filled during the derivation loop, so
    * recalculate calls it after that loop.
    */
   private void buildResults() {
      this.blockedIds = new ArrayList<>();
      LineList formList = new LineList();
      // Slope-intercept and free form both show the slope form and then the general form from the
      // fields. If deriveGeneralForm left the general coefficients null, buildGeneralFormText
      // shows them as symbols A, B and C.
      if (this.formType == LineForm.SlopeIntercept || this.formType == LineForm.FreeForm) {
         formList.setTitle(Messages.get("Postać kierunkowa"));
         formList.append(new MathLine(this.buildFormText(LineForm.SlopeIntercept)));
         this.blockedIds.add(formList);
         LineList generalList = new LineList();
         generalList.setTitle(Messages.get("Postać ogólna"));
         generalList.append(new MathLine(this.buildFormText(LineForm.General)));
         this.blockedIds.add(generalList);
      } else if (this.formType == LineForm.General) {
         formList.setTitle(Messages.get("Postać ogólna"));
         formList.append(new MathLine(this.getHeaders()));
         this.blockedIds.add(formList);
         LineList slopeList = new LineList();
         slopeList.setTitle(Messages.get("Postać kierunkowa"));
         slopeList.setItemsFrom(this.getCalculations(LineForm.SlopeIntercept.getCode()));
         this.blockedIds.add(slopeList);
      } else if (this.formType == LineForm.TwoPoints) {
         formList.setTitle(Messages.get("Odległość między dwoma punktami"));
         formList.setItemsFrom(this.buildDistanceBetweenPoints());
         this.blockedIds.add(formList);
         LineList equationList = new LineList();
         equationList.setTitle(Messages.get("Równanie prostej przechodzącej przez 2 punkty"));
         equationList.setItemsFrom(this.getCalculations(LineForm.SlopeIntercept.getCode()));
         this.blockedIds.add(equationList);
         LineList generalList = new LineList();
         generalList.setTitle(Messages.get("Postać ogólna"));
         generalList.append(new MathLine(this.buildFormText(LineForm.General)));
         this.blockedIds.add(generalList);
         LineList midpointList = new LineList();
         midpointList.setTitle(Messages.get("Środek odcinka"));
         midpointList.setItemsFrom(this.buildMidpoint());
         this.blockedIds.add(midpointList);
         // The bisector comes from buildLineThroughPoint with slope −1/a through the midpoint. For
         // example, A(1,2) and B(3,6) give a = 2 and midpoint (2,4), so b₁ = 4 − (−1/2)·2 = 5 and
         // y = −x/2 + 5.
         LineList bisectorList = this.buildLineThroughPoint(GeometryQuantity.Midpoint.ordinal(), this.midpointX, this.midpointY);
         bisectorList.setTitle(Messages.get("Symetralna odcinka"));
         this.blockedIds.add(bisectorList);
      }

      // The value section needs x and y, and the PointY calculation list that computePointY
      // creates only when a, b and x are all set.
      if (this.pointX != null && this.pointY != null && this.getCalculations(GeometryQuantity.PointY.ordinal()) != null) {
         LineList valueList = new LineList();
         valueList.setTitle(Messages.get("Wartość funkcji w x"));
         valueList.insertList(this.getCalculations(GeometryQuantity.PointY.ordinal()), 0);
         this.blockedIds.add(valueList);
      }

      // The roots section is added in every form. It shows whatever computeRoots recorded,
      // including the text-only cases of infinitely many roots or none.
      LineList rootList = new LineList();
      rootList.setTitle(Messages.get("Pierwiastki"));
      rootList.insertList(this.getCalculations(GeometryQuantity.Root0.ordinal()), 0);
      this.blockedIds.add(rootList);
      // These sections need both a and b. A vertical line from two points leaves both null, so
      // they are skipped.
      if (this.coefficientA != null && this.coefficientB != null) {
         LineList sectionList = new LineList();
         sectionList.setTitle(Messages.get("Punkt przecięcia z OY"));
         // The generic y-intercept formula, then the point (0, b) for the current b.
         sectionList.append(new MathLine(this.calculator.getYInterceptPoint()));
         sectionList.append(new MathLine(this.calculator.buildYInterceptPoint(this.coefficientB)));
         this.blockedIds.add(sectionList);
         if (!MathUtils.isOverflow(this.coefficientA.getValue())) {
            LineList monotonicityList = new LineList();
            monotonicityList.setTitle(Messages.get("Monotoniczność"));
            // One unbounded interval stands for the whole real line, since a line is increasing,
            // decreasing or constant everywhere.
            Interval wholeLine = new Interval();
            SolutionSet wholeSet = new SolutionSet();
            wholeSet.getIntervals().add(wholeLine);
            boolean slopeSimple = this.coefficientA.isZero();
            boolean interceptSimple = this.coefficientB.isZero();
            boolean increasing = MathUtils.greater(this.coefficientA.getValue(), 0.0);
            // The branch where isZero() holds is shown as constant. Otherwise the sign of a
            // picks increasing or decreasing over the whole real line.
            if (slopeSimple) {
               monotonicityList.append(new MathLine(this.calculator.buildMonotonicityText(Monotonicity.Constant, wholeSet)));
            } else if (increasing) {
               monotonicityList.append(new MathLine(this.calculator.buildMonotonicityText(Monotonicity.Increasing, wholeSet)));
            } else {
               monotonicityList.append(new MathLine(this.calculator.buildMonotonicityText(Monotonicity.Decreasing, wholeSet)));
            }

            this.blockedIds.add(monotonicityList);
            sectionList = new LineList();
            sectionList.setTitle(Messages.get("Nierówności"));
            // When a has isZero(), y = b keeps one sign for every x. With b = 3, y > 0 and y ≥ 0
            // hold on all of ℝ and both '<' relations are empty. With b = −3 it is the reverse.
            // With b also zero, only the two non-strict relations hold everywhere.
            if (slopeSimple) {
               Interval allReals = new Interval();
               SolutionSet allSet = new SolutionSet();
               allSet.getIntervals().add(allReals);
               SolutionSet emptySet = new SolutionSet();
               if (interceptSimple) {
                  sectionList.append(new MathLine(this.calculator.buildSignText(Relation.GreaterThan, emptySet)));
                  sectionList.append(new MathLine(this.calculator.buildSignText(Relation.GreaterThanOrEqual, allSet)));
                  sectionList.append(new MathLine(this.calculator.buildSignText(Relation.LessThan, emptySet)));
                  sectionList.append(new MathLine(this.calculator.buildSignText(Relation.LessThanOrEqual, allSet)));
               } else if (MathUtils.greater(this.coefficientB.getValue(), 0.0)) {
                  sectionList.append(new MathLine(this.calculator.buildSignText(Relation.GreaterThan, allSet)));
                  sectionList.append(new MathLine(this.calculator.buildSignText(Relation.GreaterThanOrEqual, allSet)));
                  sectionList.append(new MathLine(this.calculator.buildSignText(Relation.LessThan, emptySet)));
                  sectionList.append(new MathLine(this.calculator.buildSignText(Relation.LessThanOrEqual, emptySet)));
               } else {
                  sectionList.append(new MathLine(this.calculator.buildSignText(Relation.GreaterThan, emptySet)));
                  sectionList.append(new MathLine(this.calculator.buildSignText(Relation.GreaterThanOrEqual, emptySet)));
                  sectionList.append(new MathLine(this.calculator.buildSignText(Relation.LessThan, allSet)));
                  sectionList.append(new MathLine(this.calculator.buildSignText(Relation.LessThanOrEqual, allSet)));
               }
            } else {
               // Otherwise four one-sided intervals all end at root0. Two of them include it and
               // two exclude it, and the sign of a picks which set goes with each relation. root0
               // must already be set by computeRoots in this recalculation for these bounds to
               // carry a value.
               Interval upToRootInterval = new Interval();
               upToRootInterval.setUpper(this.root0);
               SolutionSet upToRoot = new SolutionSet();
               upToRoot.getIntervals().add(upToRootInterval);
               Interval fromRootInterval = new Interval();
               fromRootInterval.setLower(this.root0);
               SolutionSet fromRoot = new SolutionSet();
               fromRoot.getIntervals().add(fromRootInterval);
               Interval belowRootInterval = new Interval();
               belowRootInterval.setUpper(this.root0);
               belowRootInterval.setUpperInclusive(false);
               SolutionSet belowRoot = new SolutionSet();
               belowRoot.getIntervals().add(belowRootInterval);
               Interval aboveRootInterval = new Interval();
               aboveRootInterval.setLower(this.root0);
               aboveRootInterval.setLowerInclusive(false);
               SolutionSet aboveRoot = new SolutionSet();
               aboveRoot.getIntervals().add(aboveRootInterval);
               if (increasing) {
                  sectionList.append(new MathLine(this.calculator.buildSignText(Relation.GreaterThan, fromRoot)));
                  sectionList.append(new MathLine(this.calculator.buildSignText(Relation.GreaterThanOrEqual, aboveRoot)));
                  sectionList.append(new MathLine(this.calculator.buildSignText(Relation.LessThan, upToRoot)));
                  sectionList.append(new MathLine(this.calculator.buildSignText(Relation.LessThanOrEqual, belowRoot)));
               } else {
                  sectionList.append(new MathLine(this.calculator.buildSignText(Relation.GreaterThan, upToRoot)));
                  sectionList.append(new MathLine(this.calculator.buildSignText(Relation.GreaterThanOrEqual, belowRoot)));
                  sectionList.append(new MathLine(this.calculator.buildSignText(Relation.LessThan, fromRoot)));
                  sectionList.append(new MathLine(this.calculator.buildSignText(Relation.LessThanOrEqual, aboveRoot)));
               }
            }
         }

         this.blockedIds.add(sectionList);
      }

      // Every form except two points gets the perpendicular line, the parallel line and the
      // point-to-line distance, all taken with respect to point A.
      if (this.formType == LineForm.SlopeIntercept
         || this.formType == LineForm.General
         || this.formType == LineForm.FreeForm) {
         LineList perpendicularList = this.buildLineThroughPoint(GeometryQuantity.PointA.ordinal(), this.pointAX, this.pointAY);
         perpendicularList.setTitle(Messages.get("Prosta prostopadła"));
         this.blockedIds.add(perpendicularList);
         LineList parallelList = this.buildPointAInfo();
         parallelList.setTitle(Messages.get("Prosta równoległa"));
         this.blockedIds.add(parallelList);
         // buildPointToLineDistance returns null when point A is incomplete, so that section is
         // left out rather than shown empty.
         LineList distanceList = this.buildPointToLineDistance();
         if (distanceList != null) {
            distanceList.setTitle(Messages.get("Odległość punktu od prostej"));
            this.blockedIds.add(distanceList);
         }
      }
   }

   /**
    * Returns false at once for a quantity already known, which is what lets the loop in
    * recalculate stop. Otherwise, if the needed quantities are known, it runs the matching compute
    * method as a side effect and returns true. CoefficientB, the general B and C, and PointX have
    * no case here and always report false.
    */
   private boolean canDerive(GeometryQuantity quantity, ArrayList<Integer> knownNodes) {
      if (knownNodes.contains(quantity.ordinal())) {
         return false;
      } else {
         switch (quantity) {
            // Three routes lead to a, tried in order: general coefficients, then two points, then
            // the free expression. Only the first complete set is used.
            case CoefficientA:
               if (knownNodes.contains(GeometryQuantity.CoefficientGeneralA.ordinal())
                  && knownNodes.contains(GeometryQuantity.CoefficientGeneralB.ordinal())
                  && knownNodes.contains(GeometryQuantity.CoefficientGeneralC.ordinal())) {
                  this.computeGeneralForm();
                  return true;
               }

               if (knownNodes.contains(GeometryQuantity.PointAX.ordinal())
                  && knownNodes.contains(GeometryQuantity.PointAY.ordinal())
                  && knownNodes.contains(GeometryQuantity.PointBX.ordinal())
                  && knownNodes.contains(GeometryQuantity.PointBY.ordinal())) {
                  this.computeTwoPoints();
                  return true;
               }

               if (knownNodes.contains(GeometryQuantity.FreeForm.ordinal())) {
                  this.computeFromFreeForm();
                  return true;
               }
               break;
            // This checks the ids, not the fields. After a vertical line, a and b are known ids
            // but null fields, and computeRoots then uses its general-form branch.
            case Root0:
               if (knownNodes.contains(GeometryQuantity.CoefficientA.ordinal()) && knownNodes.contains(GeometryQuantity.CoefficientB.ordinal())) {
                  this.computeRoots();
                  return true;
               }
               break;
            case PointY:
               if (knownNodes.contains(GeometryQuantity.CoefficientA.ordinal())
                  && knownNodes.contains(GeometryQuantity.CoefficientB.ordinal())
                  && knownNodes.contains(GeometryQuantity.PointX.ordinal())) {
                  this.computePointY();
                  return true;
               }
               break;
            // In general form A is already an input, so the known check above returns false before
            // this case is reached.
            case CoefficientGeneralA:
               if (knownNodes.contains(GeometryQuantity.CoefficientA.ordinal()) && knownNodes.contains(GeometryQuantity.CoefficientB.ordinal())) {
                  this.deriveGeneralForm();
                  return true;
               }
               break;
            default:
               return false;
         }

         return false;
      }
   }

   /**
    * Maps each form to its localized title. getTitle uses it for the current form.
    */
   public static String formTitle(LineForm form) {
      switch (form) {
         case SlopeIntercept:
            return Messages.get("Postać kierunkowa");
         case General:
            return Messages.get("Postać ogólna");
         case TwoPoints:
            return Messages.get("Dwa punkty");
         case FreeForm:
            return Messages.get("Postać dowolna");
         default:
            return null;
      }
   }

   /**
    * Builds the function text for solving y from general form coefficients.
    */
   private String[] expressY(MathNode coefficientGeneralA, MathNode coefficientGeneralB, MathNode coefficientGeneralC) {
      MathNode termA = null;
      if (coefficientGeneralA == null) {
         Symbol symbolA = new Symbol("A");
         termA = symbolA;
         symbolA.setAliases(this.cellTable.getResolvedTokens(GeometryQuantity.CoefficientGeneralA.ordinal()));
      } else if (!MathUtils.nearlyEquals(coefficientGeneralA.getValue(), 0.0)) {
         termA = coefficientGeneralA.clone();
      }

      MathNode termB = null;
      if (coefficientGeneralB == null) {
         Symbol symbolB = new Symbol("B");
         termB = symbolB;
         symbolB.setAliases(this.cellTable.getResolvedTokens(GeometryQuantity.CoefficientGeneralB.ordinal()));
      } else if (!MathUtils.nearlyEquals(coefficientGeneralB.getValue(), 0.0)) {
         termB = coefficientGeneralB.clone();
      }

      MathNode negatedC;
      if (coefficientGeneralC == null) {
         Symbol symbolC = new Symbol("C");
         symbolC.setAliases(this.cellTable.getResolvedTokens(GeometryQuantity.CoefficientGeneralC.ordinal()));
         negatedC = CompositeExpression.negate(symbolC);
      } else {
         negatedC = CompositeExpression.negate(coefficientGeneralC);
      }

      // With both A and B dropped no variable is left. The 0 = −C text is built but not kept, and
      // null is returned, so callers of getYFormText must handle null.
      if (termA == null && termB == null) {
         FractionExpression zero = new FractionExpression(0L);
         this.calculator.equate(zero.toStrings(), negatedC.toStrings());
         return null;
      } else {
         // x uses the function's variable name and argument aliases. y uses the PointY cell's
         // tokens, so both match the labels shown elsewhere.
         Symbol xSymbol = new Symbol(this.calculator.getVariableName(), this.calculator.getFunctionArguments());
         Symbol ySymbol = new Symbol("y", this.cellTable.getResolvedTokens(GeometryQuantity.PointY.ordinal()));
         CompositeExpression.Operator multiplication;
         CompositeExpression yTerm;
         CompositeExpression xTerm;
         if (termA == null) {
            xTerm = CompositeExpression.quotient(negatedC, termB);
            xTerm.reset();
            return this.calculator.equate(ySymbol.toStrings(), xTerm.toStrings());
         } else if (termB == null) {
            xTerm = CompositeExpression.quotient(negatedC, termA);
            xTerm.reset();
            return this.calculator.equate(xSymbol.toStrings(), xTerm.toStrings());
         } else {
            multiplication = CompositeExpression.Operator.Multiplication;
            xTerm = new CompositeExpression(termA, multiplication);
            xTerm.addOperand(xSymbol.clone());
            xTerm.simplifyShallow();
            yTerm = new CompositeExpression(termB, multiplication);
            yTerm.addOperand(ySymbol.clone());
            yTerm.simplifyShallow();
            CompositeExpression leftSide = new CompositeExpression(xTerm, CompositeExpression.Operator.Addition);
            leftSide.addOperand(yTerm);
            leftSide.simplifyShallow();
            return this.calculator.equate(leftSide.toStrings(), negatedC.toStrings());
         }
      }
   }

   /**
    * Picks the text for a form from the current fields. Free form without an expression gives the
    * signature equated to an empty right side, and an unknown form gives null.
    */
   private String[] buildFormText(LineForm form) {
      if (form == LineForm.SlopeIntercept) {
         return this.buildSlopeText(this.coefficientA, this.coefficientB, true);
      } else if (form == LineForm.General) {
         return this.buildGeneralFormText(this.coefficientGeneralA, this.coefficientGeneralB, this.coefficientGeneralC);
      } else if (form == LineForm.TwoPoints) {
         return this.buildPointsText(this.pointAX, this.pointAY, this.pointBX, this.pointBY);
      } else {
         if (form == LineForm.FreeForm) {
            if (this.freeForm != null) {
               return this.calculator.appendValue(this.calculator.getSignature(), this.freeForm);
            }

            return this.calculator.equate(this.calculator.getSignature(), new String[0]);
         }

         return null;
      }
   }

   public MathNode getPointBY() {
      return this.pointBY;
   }

   public MathNode getPointX() {
      return this.pointX;
   }

   /**
    * checkCell runs only for non-null input, and its errors stop the value from being stored. A
    * null input is stored without checks, which clears the cell through its setter. The integer
    * cases are compared with quantity.ordinal(), so they must stay in step with the
    * GeometryQuantity order. Ordinals without a case are not stored. The method returns null after
    * storing.
    */
   @Override
   public Diagnostics evaluate(int cellIndex, MathNode rawInput) {
      GeometryQuantity quantity = GeometryQuantity.values()[cellIndex];
      if (this.isValidLink(rawInput)) {
         Diagnostics diagnostics = this.checkCell(cellIndex, rawInput);
         if (diagnostics.hasErrors()) {
            return diagnostics;
         }
      }

      switch (quantity.ordinal()) {
         case 0:
            this.setCoefficientA(rawInput);
            break;
         case 1:
            this.setCoefficientB(rawInput);
            break;
         case 2:
            this.setRoot0(rawInput);
            break;
         case 3:
            this.setPointX(rawInput);
            break;
         case 4:
            this.setPointY(rawInput);
            break;
         case 6:
            this.setPointAX(rawInput);
            break;
         case 7:
            this.setPointAY(rawInput);
            break;
         case 9:
            this.setPointBX(rawInput);
            break;
         case 10:
            this.setPointBY(rawInput);
            break;
         case 14:
            this.setCoefficientGeneralA(rawInput);
            break;
         case 15:
            this.setCoefficientGeneralB(rawInput);
            break;
         case 16:
            this.setCoefficientGeneralC(rawInput);
            break;
         case 20:
            this.setFreeForm(rawInput);
      }

      return null;
   }

   public MathNode getPointY() {
      return this.pointY;
   }

   /**
    * Assigns the field directly, without updateValue, unlike the public setters. computeRoots and
    * resetSheets rely on this. Quantities without a field here, such as PointYValue, are ignored.
    */
   @Override
   public void setCell(int row, MathNode expression) {
      GeometryQuantity quantity = GeometryQuantity.values()[row];
      switch (quantity) {
         case CoefficientA:
            this.coefficientA = expression;
            break;
         case CoefficientB:
            this.coefficientB = expression;
            break;
         case PointX:
            this.pointX = expression;
            break;
         case PointY:
            this.pointY = expression;
            break;
         case Root0:
            this.root0 = expression;
            break;
         case CoefficientGeneralA:
            this.coefficientGeneralA = expression;
            break;
         case CoefficientGeneralB:
            this.coefficientGeneralB = expression;
            break;
         case CoefficientGeneralC:
            this.coefficientGeneralC = expression;
            break;
         case PointAX:
            this.pointAX = expression;
            break;
         case PointAY:
            this.pointAY = expression;
            break;
         case PointBX:
            this.pointBX = expression;
            break;
         case PointBY:
            this.pointBY = expression;
            break;
         case MidpointX:
            this.midpointX = expression;
            break;
         case MidpointY:
            this.midpointY = expression;
            break;
         case FreeForm:
            this.freeForm = expression;
            break;
         default:
            break;
      }
   }

   public MathNode getRoot0() {
      return this.root0;
   }

   @Override
   public boolean allowsConstants() {
      return true;
   }

   /**
    * The bare a·x + b expression, without the signature in front. Null coefficients appear as
    * symbols.
    */
   public String[] buildSlopeInterceptText() {
      return this.buildSlopeFormula(this.coefficientA, this.coefficientB, false, null);
   }

   public String[] buildSlopeText(MathNode coefficientA, MathNode coefficientB, boolean includeHeader) {
      return this.buildSlopeFormula(coefficientA, coefficientB, includeHeader, null);
   }

   /**
    * A null a or b becomes the symbol A or B, aliased to that cell's tokens, so the form can be
    * shown before values exist. A non-null xTerm replaces the variable, which lets a caller
    * substitute a value for x. Each product and the sum go through simplifyShallow. includeHeader
    * puts the function signature in front.
    */
   public String[] buildSlopeFormula(MathNode coefficientA, MathNode coefficientB, boolean includeHeader, MathNode xTerm) {
      MathNode slope = null;
      if (coefficientA == null) {
         Symbol symbolA = new Symbol("A");
         slope = symbolA;
         symbolA.setAliases(this.cellTable.getResolvedTokens(GeometryQuantity.CoefficientA.ordinal()));
      } else {
         slope = coefficientA.clone();
      }

      MathNode variable = xTerm == null ? new Symbol(this.calculator.getVariableName(), this.calculator.getFunctionArguments()) : xTerm.clone();
      CompositeExpression slopeTerm = new CompositeExpression(slope, CompositeExpression.Operator.Multiplication);
      slopeTerm.addOperand(variable);
      slopeTerm.simplifyShallow();
      MathNode intercept = null;
      if (coefficientB == null) {
         Symbol symbolB = new Symbol("B");
         intercept = symbolB;
         symbolB.setAliases(this.cellTable.getResolvedTokens(GeometryQuantity.CoefficientB.ordinal()));
      } else {
         intercept = coefficientB.clone();
      }

      CompositeExpression sum = new CompositeExpression(slopeTerm, CompositeExpression.Operator.Addition);
      sum.addOperand(intercept);
      sum.simplifyShallow();
      return includeHeader ? this.calculator.appendValue(this.calculator.getSignature(), sum) : sum.toStrings();
   }

   /**
    * Builds a new expression tree a·x + b around clones of a and b, with the variable aliased to
    * the function arguments. It returns null unless both are set. computePointY substitutes x into
    * it.
    */
   public MathNode slopeInterceptExpression() {
      if (this.coefficientA != null && this.coefficientB != null) {
         Symbol variable = new Symbol(this.calculator.getVariableName());
         variable.setAliases(this.calculator.getFunctionArguments());
         CompositeExpression slopeTerm = new CompositeExpression(this.coefficientA.clone(), CompositeExpression.Operator.Multiplication);
         slopeTerm.addOperand(variable);
         slopeTerm.simplifyShallow();
         CompositeExpression sum = new CompositeExpression(slopeTerm, CompositeExpression.Operator.Addition);
         sum.addOperand(this.coefficientB.clone());
         sum.simplifyShallow();
         return sum;
      } else {
         return null;
      }
   }

   public LineForm getType() {
      return this.formType;
   }

   /**
    * This solver keeps no second line and no constraint, so both lookups return null.
    */
   @Override
   protected Equation getSecondLine(int index) {
      return null;
   }

   @Override
   protected TermTriple getConstraint(int index) {
      return null;
   }

   /**
    * Like every public setter here, it keeps the previous value and passes both old and new to
    * updateValue, which the setCell path does not do.
    */
   public void setCoefficientA(MathNode coefficientA) {
      MathNode previous = this.coefficientA;
      this.coefficientA = coefficientA;
      this.updateValue(GeometryQuantity.CoefficientA.ordinal(), this.coefficientA, previous);
   }

   public void setCoefficientB(MathNode coefficientB) {
      MathNode previous = this.coefficientB;
      this.coefficientB = coefficientB;
      this.updateValue(GeometryQuantity.CoefficientB.ordinal(), this.coefficientB, previous);
   }

   public void setCoefficientGeneralA(MathNode value) {
      MathNode previous = this.coefficientGeneralA;
      this.coefficientGeneralA = value;
      this.updateValue(GeometryQuantity.CoefficientGeneralA.ordinal(), this.coefficientGeneralA, previous);
   }

   public void setCoefficientGeneralB(MathNode value) {
      MathNode previous = this.coefficientGeneralB;
      this.coefficientGeneralB = value;
      this.updateValue(GeometryQuantity.CoefficientGeneralB.ordinal(), this.coefficientGeneralB, previous);
   }

   public void setCoefficientGeneralC(MathNode value) {
      MathNode previous = this.coefficientGeneralC;
      this.coefficientGeneralC = value;
      this.updateValue(GeometryQuantity.CoefficientGeneralC.ordinal(), this.coefficientGeneralC, previous);
   }

   /**
    * Any non-null input counts as a link, so evaluate validates every non-null value before
    * storing it.
    */
   @Override
   protected boolean isValidLink(MathNode value) {
      return value != null;
   }

   public void setFreeForm(MathNode value) {
      MathNode previous = this.freeForm;
      this.freeForm = value;
      this.updateValue(GeometryQuantity.FreeForm.ordinal(), this.freeForm, previous);
   }

   /**
    * Both are empty, because every value lives in the named fields instead.
    */
   @Override
   protected void setLine(int index, Equation equation) {
   }

   @Override
   public void setValue(int index, MathNode value) {
   }

   public void setPointAX(MathNode pointAX) {
      MathNode previous = this.pointAX;
      this.pointAX = pointAX;
      this.updateValue(GeometryQuantity.PointAX.ordinal(), this.pointAX, previous);
   }

   public void setPointAY(MathNode value) {
      MathNode previous = this.pointAY;
      this.pointAY = value;
      this.updateValue(GeometryQuantity.PointAY.ordinal(), this.pointAY, previous);
   }

   public void setPointBX(MathNode value) {
      MathNode previous = this.pointBX;
      this.pointBX = value;
      this.updateValue(GeometryQuantity.PointBX.ordinal(), this.pointBX, previous);
   }

   public void setPointBY(MathNode value) {
      MathNode previous = this.pointBY;
      this.pointBY = value;
      this.updateValue(GeometryQuantity.PointBY.ordinal(), this.pointBY, previous);
   }

   /**
    * Builds the distance-between-two-points section.
    */
   public LineList buildDistanceBetweenPoints() {
      LineList list = new LineList();
      if (this.isAutoCalc()) {
         list.addItem(new MathLine(this.calculator.getDistanceFormula()));
         list.addItem(new MathLine(this.calculator.buildDistanceFormula(this.pointAX, this.pointAY, this.pointBX, this.pointBY)));
         MathNode deltaX = CompositeExpression.sum(this.pointBX, CompositeExpression.negate(this.pointAX));
         MathNode deltaY = CompositeExpression.sum(this.pointBY, CompositeExpression.negate(this.pointAY));
         CompositeExpression squares = new CompositeExpression(
            CompositeExpression.power(deltaX, new Fraction(2L)), CompositeExpression.Operator.Addition
         );
         squares.addOperand(CompositeExpression.power(deltaY, new Fraction(2L)));
         squares.reset();
         squares.multiply(new Fraction(1L, 2L));
         list.addItem(
            new MathLine(
               this.calculator.formatTermLines(GeometryQuantity.DistanceBetweenTwoPoints.ordinal(), squares.toStrings()), 0, 0, FontStyle.NormalBold
            )
         );
      }

      return list;
   }

   public void setPointX(MathNode value) {
      MathNode previous = this.pointX;
      this.pointX = value;
      this.updateValue(GeometryQuantity.PointX.ordinal(), this.pointX, previous);
   }

   /**
    * The numerator is A·x_A + B·y_A + C, negated when its value is below zero, so it is never
    * negative. The denominator is built from A² + B², reset, then multiplied by one half. For A =
    * 3, B = 4, C = −5 and point (3,4), the numerator is 9 + 16 − 5 = 20 over a root of 25, giving
    * 4. It expects all general coefficients and point A to be set.
    */
   public MathNode distanceToLineFormula() {
      MathNode numerator = CompositeExpression.sumAll(
         CompositeExpression.product(this.coefficientGeneralA, this.pointAX),
         CompositeExpression.product(this.coefficientGeneralB, this.pointAY),
         this.coefficientGeneralC
      );
      if (MathUtils.less(numerator.getValue(), 0.0)) {
         numerator = CompositeExpression.negate(numerator);
      }

      CompositeExpression denominator = new CompositeExpression(
         CompositeExpression.power(this.coefficientGeneralA, new Fraction(2L)), CompositeExpression.Operator.Addition
      );
      denominator.addOperand(CompositeExpression.power(this.coefficientGeneralB, new Fraction(2L)));
      denominator.reset();
      denominator.multiply(new Fraction(1L, 2L));
      numerator = CompositeExpression.quotient(numerator, denominator);
      return numerator;
   }

   public void setPointY(MathNode value) {
      MathNode previous = this.pointY;
      this.pointY = value;
      this.updateValue(GeometryQuantity.PointY.ordinal(), this.pointY, previous);
   }

   /**
    * Builds the distance section from the point A to the line.
    */
   public LineList buildPointToLineDistance() {
      LineList list = null;
      if (this.pointAX != null && this.pointAY != null) {
         list = new LineList();
         list.append(new MathLine(this.calculator.getDistanceToLineFormula()));
         list.append(new MathLine(this.calculator.buildHalvedSquareEquationWithLabels(GeometryQuantity.PointA.ordinal(), this.pointAX, this.pointAY)));
         list.append(
            new MathLine(
               this.calculator.buildDistanceToLineFormula(this.pointAX, this.pointAY, this.coefficientGeneralA, this.coefficientGeneralB, this.coefficientGeneralC)
            )
         );
         MathNode distance = this.distanceToLineFormula();
         int distanceIndex = GeometryQuantity.DistanceFromPointToLine.ordinal();
         list.append(new MathLine(this.calculator.formatTermLines(distanceIndex, distance.toStrings())));
         distance.reset();
         list.append(new MathLine(this.calculator.formatTermLines(distanceIndex, distance.toStrings()), 0, 0, FontStyle.NormalBold));
      }

      return list;
   }

   public void setRoot0(MathNode value) {
      MathNode previous = this.root0;
      this.root0 = value;
      this.updateValue(GeometryQuantity.Root0.ordinal(), this.root0, previous);
   }

   /**
    * Does nothing unless both a and b are set. The sign is chosen so that A never comes out
    * negative. For a = 2 and b = 3 the result is 2x − y + 3 = 0. For a = −2 and b = 3 the result
    * is 2x + y − 3 = 0. The branch taken when a.isZero() holds gives 0·x + 1·y − b = 0.
    */
   public void deriveGeneralForm() {
      if (this.coefficientA != null && this.coefficientB != null) {
         if (this.coefficientA.isZero()) {
            this.coefficientGeneralA = new FractionExpression(0L);
            this.coefficientGeneralB = new FractionExpression(1L);
            this.coefficientGeneralC = CompositeExpression.negate(this.coefficientB);
         } else if (MathUtils.less(this.coefficientA.getValue(), 0.0)) {
            this.coefficientGeneralA = CompositeExpression.negate(this.coefficientA);
            this.coefficientGeneralB = new FractionExpression(1L);
            this.coefficientGeneralC = CompositeExpression.negate(this.coefficientB);
         } else {
            this.coefficientGeneralA = this.coefficientA.clone();
            this.coefficientGeneralB = new FractionExpression(-1L);
            this.coefficientGeneralC = this.coefficientB.clone();
         }
      }
   }

   /**
    * Besides the text, it writes midpointX = (x_A + x_B)·1/2 and midpointY = (y_A + y_B)·1/2. For
    * example, A(1,2) and B(3,6) give (2,4). When isAutoCalc does not hold, the two fields are left
    * unchanged.
    */
   public LineList buildMidpoint() {
      LineList list = new LineList();
      if (this.isAutoCalc()) {
         list.addItem(new MathLine(this.calculator.getMidpointFormula()));
         list.addItem(new MathLine(this.calculator.buildMidpointFormula(this.pointAX, this.pointAY, this.pointBX, this.pointBY)));
         this.midpointX = CompositeExpression.sum(this.pointAX, this.pointBX);
         this.midpointX = CompositeExpression.product(this.midpointX, new FractionExpression(1L, 2L));
         this.midpointY = CompositeExpression.sum(this.pointAY, this.pointBY);
         this.midpointY = CompositeExpression.product(this.midpointY, new FractionExpression(1L, 2L));
         int midpointIndex = GeometryQuantity.Midpoint.ordinal();
         list.addItem(new MathLine(this.calculator.buildHalvedSquareEquationWithLabels(midpointIndex, this.midpointX, this.midpointY), 0, 0, FontStyle.NormalBold));
      }

      return list;
   }

   /**
    * resetSheets runs first, so derived fields from the previous run are nulled before anything is
    * derived again. Typed inputs keep their values.
    */
   @Override
   protected void recalculate() {
      this.resetSheets();
      ArrayList<Integer> knownIds = (ArrayList<Integer>) this.inputIds.clone();
      knownIds.addAll((ArrayList<Integer>) this.outputIds.clone());
      boolean changed;
      // Repeat until no further quantity can be derived from the known ones.
      do {
         changed = false;
         // knownIds only grows at the end of each pass, so a quantity derived in this pass is seen
         // by the others in the next one. With a and b typed, pass one derives the root, the
         // general coefficients and, if x is typed, the value, and pass two finds nothing and
         // ends. In free form, pass one yields a and b and pass two the rest.
         if (this.canDerive(GeometryQuantity.CoefficientA, knownIds)) {
            this.outputIds.add(GeometryQuantity.CoefficientA.ordinal());
            this.outputIds.add(GeometryQuantity.CoefficientB.ordinal());
            // Two-point form also records the general coefficients, because computeTwoPoints fills
            // them through deriveGeneralForm or through its vertical case.
            if (this.formType == LineForm.TwoPoints) {
               this.outputIds.add(GeometryQuantity.CoefficientGeneralA.ordinal());
               this.outputIds.add(GeometryQuantity.CoefficientGeneralB.ordinal());
               this.outputIds.add(GeometryQuantity.CoefficientGeneralC.ordinal());
            }
            changed = true;
         }

         if (this.canDerive(GeometryQuantity.CoefficientB, knownIds)) {
            this.outputIds.add(GeometryQuantity.CoefficientB.ordinal());
            changed = true;
         }

         if (this.canDerive(GeometryQuantity.Root0, knownIds)) {
            this.outputIds.add(GeometryQuantity.Root0.ordinal());
            changed = true;
         }

         if (this.canDerive(GeometryQuantity.CoefficientGeneralA, knownIds)) {
            this.outputIds.add(GeometryQuantity.CoefficientGeneralA.ordinal());
            changed = true;
         }

         if (this.canDerive(GeometryQuantity.CoefficientGeneralB, knownIds)) {
            this.outputIds.add(GeometryQuantity.CoefficientGeneralB.ordinal());
            changed = true;
         }

         if (this.canDerive(GeometryQuantity.CoefficientGeneralC, knownIds)) {
            this.outputIds.add(GeometryQuantity.CoefficientGeneralC.ordinal());
            changed = true;
         }

         if (this.canDerive(GeometryQuantity.PointX, knownIds)) {
            this.outputIds.add(GeometryQuantity.PointX.ordinal());
            changed = true;
         }

         // The value row is recorded too, because computePointY copies its result into the
         // PointYValue calculation.
         if (this.canDerive(GeometryQuantity.PointY, knownIds)) {
            this.outputIds.add(GeometryQuantity.PointY.ordinal());
            this.outputIds.add(GeometryQuantity.PointYValue.ordinal());
            changed = true;
         }

         knownIds.addAll((ArrayList<Integer>) this.outputIds.clone());
      } while (changed);

      // Sections are built only once every input of the current form has been entered.
      if (this.isAutoCalc()) {
         this.buildResults();
      }
   }

   /**
    * Builds the section for the parallel line through point A.
    */
   public LineList buildPointAInfo() {
      LineList list = new LineList();
      if (this.isAutoCalc()) {
         Symbol interceptSymbol = new Symbol("b");
         interceptSymbol.setAliases(new String[]{Messages.get("b"), ExprTags.subStart, "1", ExprTags.subEnd});
         list.append(new MathLine(this.calculator.buildLinearYFormulaText(null, interceptSymbol)));
         if (this.pointAX != null && this.pointAY != null) {
            list.append(new MathLine(this.calculator.buildHalvedSquareEquationWithLabels(GeometryQuantity.PointA.ordinal(), this.pointAX, this.pointAY)));
            if (this.coefficientA != null) {
               CompositeExpression slopeTerm = new CompositeExpression(this.coefficientA.clone(), CompositeExpression.Operator.Multiplication);
               slopeTerm.addOperand(this.pointAX.clone());
               CompositeExpression.Operator addition = CompositeExpression.Operator.Addition;
               CompositeExpression substituted = new CompositeExpression(slopeTerm, addition);
               substituted.addOperand(interceptSymbol.clone());
               // The first line shows a·x_A + b₁ unsimplified. The next two show the simplified
               // sum and b₁ solved from it.
               list.append(new MathLine(this.calculator.appendValue(this.pointAY.toStrings(), substituted)));
               MathNode slopeProduct = CompositeExpression.product(this.coefficientA, this.pointAX);
               CompositeExpression simplified = new CompositeExpression(slopeProduct, addition);
               simplified.addOperand(interceptSymbol.clone());
               simplified.simplifyShallow();
               list.append(new MathLine(this.calculator.equate(this.pointAY.toStrings(), simplified.toStrings())));
               MathNode intercept = CompositeExpression.sum(
                  this.pointAY, CompositeExpression.negate(CompositeExpression.product(this.coefficientA, this.pointAX))
               );
               list.append(new MathLine(this.calculator.equate(interceptSymbol.toStrings(), intercept.toStrings())));
               String[] lineText = this.buildSlopeText(this.coefficientA, intercept, false);
               list.append(
                  new MathLine(this.calculator.formatTermLines(GeometryQuantity.PointY.ordinal(), lineText), 0, 0, FontStyle.NormalBold)
               );
            } else {
               list.append(
                  new MathLine(
                     this.calculator.formatTermLines(GeometryQuantity.PointX.ordinal(), this.pointAX.toStrings()),
                     0,
                     0,
                     FontStyle.NormalBold
                  )
               );
            }
         } else {
            if (this.coefficientA != null) {
               list.append(
                  new MathLine(this.calculator.formatTermLines(GeometryQuantity.PointY.ordinal(), this.buildSlopeText(this.coefficientA, interceptSymbol, false)))
               );
            }

            list.append(new MathLine(new String[]{Messages.get("Podaj współrzędne punktu") + " " + this.cellTable.getTokens(GeometryQuantity.PointA.ordinal())[0]}));
         }
      }

      return list;
   }

   /**
    * Builds the perpendicular through the given point, with slope −1/a. For example, a = 2 and
    * point (4,1) give b₁ = 1 − (−1/2)·4 = 3, so y = −x/2 + 3. When a has isZero() the result is x
    * = the point's x. When a is null it is y = the point's y. Without the point it shows the
    * generic steps, and the prompt appears only for PointA.
    */
   public LineList buildLineThroughPoint(int pointIndex, MathNode pointBX, MathNode pointBY) {
      LineList list = new LineList();
      if (this.isAutoCalc()) {
         Symbol interceptSymbol = new Symbol("b");
         interceptSymbol.setAliases(new String[]{Messages.get("b"), ExprTags.subStart, "1", ExprTags.subEnd});
         list.append(new MathLine(this.calculator.buildCoordinateFormula(pointIndex, null, interceptSymbol)));
         if (pointBX != null && pointBY != null) {
            list.append(new MathLine(this.calculator.buildHalvedSquareEquationWithLabels(pointIndex, pointBX, pointBY)));
            if (this.coefficientA == null) {
               list.append(
                  new MathLine(
                     this.calculator.formatTermLines(GeometryQuantity.PointY.ordinal(), pointBY.toStrings()), 0, 0, FontStyle.NormalBold
                  )
               );
            } else if (!this.coefficientA.isZero()) {
               CompositeExpression perpendicularSlope = CompositeExpression.quotient(new FractionExpression(-1L), this.coefficientA.clone());
               CompositeExpression slopeTerm = new CompositeExpression(perpendicularSlope, CompositeExpression.Operator.Multiplication);
               slopeTerm.addOperand(pointBX.clone());
               CompositeExpression.Operator addition = CompositeExpression.Operator.Addition;
               CompositeExpression substituted = new CompositeExpression(slopeTerm, addition);
               substituted.addOperand(interceptSymbol.clone());
               list.append(new MathLine(this.calculator.appendValue(pointBY.toStrings(), substituted)));
               // reset() is called only after the substitution line has been rendered. The
               // product, b₁ and the final line are built from the slope after that call.
               perpendicularSlope.reset();
               MathNode slopeProduct = CompositeExpression.product(perpendicularSlope, pointBX);
               CompositeExpression simplified = new CompositeExpression(slopeProduct, addition);
               simplified.addOperand(interceptSymbol.clone());
               simplified.simplifyShallow();
               list.append(new MathLine(this.calculator.equate(pointBY.toStrings(), simplified.toStrings())));
               MathNode intercept = CompositeExpression.sum(pointBY, CompositeExpression.negate(slopeProduct));
               list.append(new MathLine(this.calculator.equate(interceptSymbol.toStrings(), intercept.toStrings())));
               String[] lineText = this.buildSlopeText(perpendicularSlope, intercept, false);
               list.append(
                  new MathLine(this.calculator.formatTermLines(GeometryQuantity.PointY.ordinal(), lineText), 0, 0, FontStyle.NormalBold)
               );
            } else {
               list.append(
                  new MathLine(
                     this.calculator.formatTermLines(GeometryQuantity.PointX.ordinal(), pointBX.toStrings()),
                     0,
                     0,
                     FontStyle.NormalBold
                  )
               );
            }
         } else {
            // With a known but the point missing, the answer is still given in terms of b₁. A zero
            // slope instead shows the x-coordinate line for the point's index.
            if (this.coefficientA != null) {
               if (this.coefficientA.isZero()) {
                  list.append(new MathLine(this.calculator.formatTermAt(GeometryQuantity.PointX.ordinal(), this.calculator.getFirstComponent(pointIndex))));
               } else {
                  CompositeExpression perpendicularSlope = CompositeExpression.quotient(new FractionExpression(-1L), this.coefficientA.clone());
                  perpendicularSlope.reset();
                  String[] lineText = this.buildSlopeText(perpendicularSlope, interceptSymbol, false);
                  list.append(new MathLine(this.calculator.formatTermLines(GeometryQuantity.PointY.ordinal(), lineText)));
               }
            }

            if (pointIndex == GeometryQuantity.PointA.ordinal()) {
               list.append(new MathLine(new String[]{Messages.get("Podaj współrzędne punktu") + " " + this.cellTable.getTokens(pointIndex)[0]}));
            }
         }
      }

      return list;
   }

   /**
    * Nulls every field, including the midpoint that resetSheets does not touch, before the base
    * class clears its own state.
    */
   @Override
   public void clear() {
      this.pointX = null;
      this.pointY = null;
      this.pointAX = null;
      this.pointAY = null;
      this.pointBX = null;
      this.pointBY = null;
      this.coefficientA = null;
      this.coefficientB = null;
      this.coefficientGeneralA = null;
      this.coefficientGeneralB = null;
      this.coefficientGeneralC = null;
      this.root0 = null;
      this.midpointX = null;
      this.midpointY = null;
      this.freeForm = null;
      super.clear();
   }

   /**
    * Computes y = a·x + b; for example, a = 2, b = 3 and x = 4 give 11. The four lines are the
    * formula, the x value, the substituted expression and the result. copyCells then gives the
    * PointYValue row the same calculation. It does nothing unless x, a and b are all set.
    */
   public void computePointY() {
      if (this.pointX != null && this.coefficientA != null && this.coefficientB != null) {
         int pointYIndex = GeometryQuantity.PointY.ordinal();
         this.beginCalculation(pointYIndex);
         this.pointY = CompositeExpression.sum(CompositeExpression.product(this.coefficientA, this.pointX), this.coefficientB);
         MathNode expression = this.slopeInterceptExpression();
         this.getCalculations(pointYIndex).addItem(new MathLine(this.calculator.appendValue(this.calculator.getSignature(), expression), 0, 1));
         this.getCalculations(pointYIndex).addItem(new MathLine(this.calculator.appendValue(this.cellTable.getTokens(GeometryQuantity.PointX.ordinal()), this.pointX), 0, 1));
         MathNode substituted = expression.substitute(this.calculator.getVariableName(), this.pointX);
         this.getCalculations(pointYIndex)
            .addItem(new MathLine(this.calculator.appendValue(this.calculator.buildFunctionCallText(this.pointX).getLines(), substituted), 0, 1));
         this.getCalculations(pointYIndex).addItem(new MathLine(this.calculator.appendValue(this.calculator.buildFunctionCallText(this.pointX).getLines(), this.pointY)));
         this.endCalculation(pointYIndex);
         int valueIndex = GeometryQuantity.PointYValue.ordinal();
         this.beginCalculation(valueIndex);
         this.copyCells(valueIndex, pointYIndex);
         this.endCalculation(valueIndex);
      }
   }

   /**
    * True only when every input of the current form is among inputIds, that is, entered rather
    * than derived. In general form a missing C blocks every section, even if a and b could be
    * shown.
    */
   @Override
   public boolean isAutoCalc() {
      if (this.formType == LineForm.SlopeIntercept) {
         return this.inputIds.contains(GeometryQuantity.CoefficientA.ordinal()) && this.inputIds.contains(GeometryQuantity.CoefficientB.ordinal());
      } else if (this.formType == LineForm.General) {
         return this.inputIds.contains(GeometryQuantity.CoefficientGeneralA.ordinal())
            && this.inputIds.contains(GeometryQuantity.CoefficientGeneralB.ordinal())
            && this.inputIds.contains(GeometryQuantity.CoefficientGeneralC.ordinal());
      } else if (this.formType == LineForm.TwoPoints) {
         return this.inputIds.contains(GeometryQuantity.PointAX.ordinal())
            && this.inputIds.contains(GeometryQuantity.PointAY.ordinal())
            && this.inputIds.contains(GeometryQuantity.PointBX.ordinal())
            && this.inputIds.contains(GeometryQuantity.PointBY.ordinal());
      } else {
         return this.inputIds.contains(GeometryQuantity.FreeForm.ordinal());
      }
   }

   /**
    * The first branch needs both a and b. The fallback needs the general coefficients and runs
    * only in the branch where B.isZero() holds, giving x = −C/A. If neither branch applies, no
    * solution is started for the root.
    */
   public void computeRoots() {
      int rootIndex = GeometryQuantity.Root0.ordinal();
      if (this.coefficientA != null && this.coefficientB != null) {
         this.beginCalculation(rootIndex);
         // In the branch where a.isZero() holds, y = b has either every x as a root (b also
         // simple) or none. In that case only a text result is stored and root0 is not set.
         if (this.coefficientA.isZero()) {
            if (this.coefficientB.isZero()) {
               String[] infiniteRoots = new String[]{Messages.get("Nieskończenie wiele pierwiastków rzeczywistych")};
               this.getCalculations(rootIndex).addItem(new MathLine(infiniteRoots));
               this.putTextIfAbsent(rootIndex, infiniteRoots[0]);
            } else {
               String[] noRoots = new String[]{Messages.get("Brak pierwiastków rzeczywistych")};
               this.getCalculations(rootIndex).addItem(new MathLine(noRoots));
               this.putTextIfAbsent(rootIndex, noRoots[0]);
            }
         } else {
            this.getCalculations(rootIndex).addItem(new MathLine(this.calculator.getRootFormula()));
            this.getCalculations(rootIndex).addItem(new MathLine(this.calculator.buildRootFormula(this.coefficientA, this.coefficientB)));
            // The root is −b/a; for example, a = 2 and b = −6 give 3. setCell stores it without
            // updateValue, and buildResults later uses it as the inequality boundary.
            CompositeExpression root = new CompositeExpression(CompositeExpression.negate(this.coefficientB), CompositeExpression.Operator.Division);
            root.addOperand(this.coefficientA.clone());
            root.reset();
            this.setCell(rootIndex, root);
            this.getCalculations(rootIndex).addItem(new MathLine(this.calculator.formatTerm(rootIndex, root), 0, 0, FontStyle.NormalBold));
         }

         this.endCalculation(rootIndex);
      } else if (this.coefficientGeneralA != null) {
         if (this.coefficientGeneralB != null && this.coefficientGeneralC != null && this.coefficientGeneralB.isZero()) {
            this.beginCalculation(rootIndex);
            MathNode root = CompositeExpression.quotient(CompositeExpression.negate(this.coefficientGeneralC), this.coefficientGeneralA.clone());
            root.reset();
            this.setCell(rootIndex, root);
            this.getCalculations(rootIndex).addItem(new MathLine(this.calculator.formatTerm(rootIndex, root), 0, 0, FontStyle.NormalBold));
            this.endCalculation(rootIndex);
         }
      }
   }

   /**
    * The typed x is replaced by the function's variable symbol, then the coefficient and the
    * constant term are read off. A missing part becomes 0: '5' gives a = 0, b = 5, and '3x − 2'
    * gives a = 3, b = −2. Numeric parts go through reset(). The bold slope form is stored under
    * the slope-intercept code.
    */
   public void computeFromFreeForm() {
      if (this.freeForm != null) {
         LineForm slopeForm = LineForm.SlopeIntercept;
         int solutionIndex = slopeForm.getCode();
         this.beginCalculation(solutionIndex);
         LineList solution = this.getCalculations(solutionIndex);
         Symbol variable = new Symbol(this.calculator.getVariableName(), this.calculator.getFunctionArguments());
         MathNode expression = this.freeForm.clone();
         expression = expression.substitute("x", variable);
         if (expression.isNumber()) {
            expression.reset();
         }

         MathNode slope = CompositeExpression.coefficientOf(expression, variable, false);
         MathNode intercept = CompositeExpression.constantTermOf(expression, variable.getName(), false);
         boolean slopeIsNumber = slope != null && slope.isNumber();
         boolean interceptIsNumber = intercept != null && intercept.isNumber();
         if (slopeIsNumber || interceptIsNumber) {
            if (slopeIsNumber) {
               slope.reset();
            }

            if (interceptIsNumber) {
               intercept.reset();
            }
         }

         this.coefficientA = slope == null ? new FractionExpression(0L) : slope;
         this.coefficientB = intercept == null ? new FractionExpression(0L) : intercept;
         solution.addItem(new MathLine(this.buildFormText(slopeForm), 0, 0, FontStyle.NormalBold));
         this.endCalculation(solutionIndex);
      }
   }

   /**
    * Only free form reports ready. The other forms answer from the base class's other checks.
    */
   @Override
   public boolean isReady() {
      return this.formType == LineForm.FreeForm;
   }

   /**
    * Runs only when A, B and C are all inputs, and stores its steps under the slope-intercept code
    * for buildResults.
    */
   public void computeGeneralForm() {
      if (this.isAutoCalc()) {
         LineForm slopeForm = LineForm.SlopeIntercept;
         int solutionIndex = slopeForm.getCode();
         this.beginCalculation(solutionIndex);
         LineList solution = this.getCalculations(solutionIndex);
         // B with isZero() is a vertical line, x = −C/A; for example, 2x + 0·y − 6 = 0 gives x =
         // 3. a and b are not assigned here, so the slope-based sections are skipped and
         // computeRoots takes its general branch.
         if (this.coefficientGeneralB.isZero()) {
            MathNode generalA = this.coefficientGeneralA;
            MathNode scaledX = CompositeExpression.product(generalA, new Symbol(this.calculator.getVariableName()));
            MathNode negatedC = CompositeExpression.negate(this.coefficientGeneralC);
            // The division step is shown only when A is not nearly 1, because dividing by 1 would
            // add an empty step.
            if (!MathUtils.nearlyEquals(this.coefficientGeneralA.getValue(), 1.0)) {
               String[] divisionLines = this.calculator
                  .equateWithNotes(
                     scaledX.toStrings(), negatedC.toStrings(), this.coefficientGeneralA.toStrings()
                  );
               solution.addItem(new MathLine(divisionLines));
            }

            MathNode xValue = CompositeExpression.quotient(negatedC, this.coefficientGeneralA.clone());
            xValue.reset();
            String[] variableName = new String[]{this.calculator.getVariableName()};
            String[] resultLines = this.calculator.equate(variableName, xValue.toStrings());
            solution.addItem(new MathLine(resultLines, 0, 0, FontStyle.NormalBold));
         } else {
            // a = −A/B and b = −C/B. For example, 2x + 4y − 8 = 0 gives a = −2/4 = −1/2 and b =
            // 8/4 = 2.
            this.coefficientA = CompositeExpression.quotient(CompositeExpression.negate(this.coefficientGeneralA), this.coefficientGeneralB.clone());
            this.coefficientA.reset();
            this.coefficientB = CompositeExpression.quotient(CompositeExpression.negate(this.coefficientGeneralC), this.coefficientGeneralB.clone());
            this.coefficientB.reset();
            // The step B·y = −A·x − C, with the division by B noted, is shown only when B is not
            // nearly 1.
            if (!MathUtils.nearlyEquals(this.coefficientGeneralB.getValue(), 1.0)) {
               MathNode scaledY = CompositeExpression.product(this.coefficientGeneralB, new Symbol("y"));
               MathNode generalA = this.coefficientGeneralA;
               MathNode negatedX = CompositeExpression.negate(
                  CompositeExpression.product(generalA, new Symbol(this.calculator.getVariableName()))
               );
               CompositeExpression.Operator addition = CompositeExpression.Operator.Addition;
               CompositeExpression rightSide = new CompositeExpression(negatedX, addition);
               rightSide.addOperand(CompositeExpression.negate(this.coefficientGeneralC));
               rightSide.simplifyShallow();
               String[] divisionLines = this.calculator
                  .equateWithNotes(
                     scaledY.toStrings(), rightSide.toStrings(), this.coefficientGeneralB.toStrings()
                  );
               solution.addItem(new MathLine(divisionLines));
            }

            String[] formText = this.buildFormText(slopeForm);
            solution.addItem(new MathLine(formText, 0, 0, FontStyle.NormalBold));
         }

         this.endCalculation(solutionIndex);
      }
   }

   /**
    * Free form records no step-by-step calculations; every other form does.
    */
   @Override
   public boolean hasCalculations() {
      return this.formType != LineForm.FreeForm;
   }

   /**
    * Writes (x_B − x_A)(y − y_A) = (y_B − y_A)(x − x_A), then splits on whether x_A and x_B are
    * nearly equal. It runs only when all four coordinates are inputs, and stores its steps under
    * the slope-intercept code.
    */
   public void computeTwoPoints() {
      if (this.isAutoCalc()) {
         LineForm slopeForm = LineForm.SlopeIntercept;
         int solutionIndex = slopeForm.getCode();
         this.beginCalculation(solutionIndex);
         LineList solution = this.getCalculations(solutionIndex);
         FormatState formula = this.calculator.getPointSlopeFormula();
         solution.addItem(new MathLine(formula));
         FormatState substitutedFormula = this.calculator.buildPointSlopeFormula(this.pointAX, this.pointAY, this.pointBX, this.pointBY);
         solution.addItem(new MathLine(substitutedFormula));
         Symbol ySymbol = new Symbol("y");
         MathNode deltaX = CompositeExpression.sum(this.pointBX, CompositeExpression.negate(this.pointAX));
         MathNode leftSide = CompositeExpression.product(deltaX, CompositeExpression.sum(ySymbol, CompositeExpression.negate(this.pointAY)));
         MathNode deltaY = CompositeExpression.sum(this.pointBY, CompositeExpression.negate(this.pointAY));
         MathNode rightSide = CompositeExpression.product(
            deltaY, CompositeExpression.sum(new Symbol(this.calculator.getVariableName()), CompositeExpression.negate(this.pointAX))
         );
         String[] equationLines = this.calculator.equate(leftSide.toStrings(), rightSide.toStrings());
         solution.addItem(new MathLine(equationLines));
         // A vertical line gets general coefficients 1, 0 and −x_A. a and b are set to null, so
         // buildResults skips the slope-based sections and computeRoots returns x_A.
         if (MathUtils.nearlyEquals(this.pointAX.getValue(), this.pointBX.getValue())) {
            this.coefficientGeneralA = new FractionExpression(1L);
            this.coefficientGeneralB = new FractionExpression(0L);
            this.coefficientGeneralC = CompositeExpression.negate(this.pointAX);
            this.coefficientA = null;
            this.coefficientB = null;
            String[] variableName = new String[]{this.calculator.getVariableName()};
            String[] verticalLines = this.calculator.equate(variableName, this.pointAX.toStrings());
            solution.addItem(new MathLine(verticalLines));
         } else {
            // a = Δy/Δx and b = Δy·(−x_A)/Δx + y_A. For example, A(1,2) and B(3,6) give Δx = 2, Δy
            // = 4, a = 2 and b = −2 + 2 = 0. deriveGeneralForm then gives 2x − y + 0 = 0.
            this.coefficientA = CompositeExpression.quotient(deltaY.clone(), deltaX.clone());
            this.coefficientA.reset();
            this.coefficientB = CompositeExpression.quotient(CompositeExpression.product(deltaY, CompositeExpression.negate(this.pointAX)), deltaX.clone());
            this.coefficientB.reset();
            this.coefficientB = CompositeExpression.sum(this.coefficientB, this.pointAY);
            this.deriveGeneralForm();
            // The division by Δx is shown only when Δx is not nearly 1.
            if (!MathUtils.nearlyEquals(deltaX.getValue(), 1.0)) {
               MathNode shiftedRight = CompositeExpression.sum(rightSide, CompositeExpression.product(deltaX, this.pointAY));
               MathNode scaledY = CompositeExpression.product(deltaX, ySymbol);
               String[] divisionLines = this.calculator.equateWithNotes(scaledY.toStrings(), shiftedRight.toStrings(), deltaX.toStrings());
               solution.addItem(new MathLine(divisionLines));
               String[] slopeLines = this.calculator.equate(ySymbol.toStrings(), this.buildSlopeText(this.coefficientA, this.coefficientB, false));
               solution.addItem(new MathLine(slopeLines));
            }

            String[] formText = this.buildFormText(slopeForm);
            solution.addItem(new MathLine(formText, 0, 0, FontStyle.NormalBold));
         }

         this.endCalculation(solutionIndex);
      }
   }

   /**
    * For every cell except the free form, a symbolic input must pass ExprUtils.isPositive and then
    * returns at once, which skips the per-cell checks below. A numeric value that overflows is
    * rejected. The returned Diagnostics stays empty when nothing is found.
    */
   @Override
   protected Diagnostics evaluateCell(int cellIndex, MathNode input) {
      GeometryQuantity quantity = GeometryQuantity.values()[cellIndex];
      Diagnostics diagnostics = new Diagnostics(cellIndex, this.cellTable.getTokens(cellIndex));
      Range range = new Range(input.getValue());
      if (quantity != GeometryQuantity.FreeForm) {
         if (CompositeExpression.isSymbolic(input)) {
            if (!ExprUtils.isPositive(input)) {
               diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.get("Niepoprawna wartość")));
            }

            return diagnostics;
         }

         if (MathUtils.isOverflow(range.getValue())) {
            diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.get("Niepoprawna wartość")));
            return diagnostics;
         }
      }

      switch (quantity) {
         // In two-point form, a value is rejected when it would make A coincide with B. For
         // example, with B = (3,5) and y_A = 5, typing x_A = 3 gives an error naming 3.
         case PointAX:
            if (this.formType == LineForm.TwoPoints && this.pointBX != null) {
               if (this.pointAY != null
                  && this.pointBY != null
                  && MathUtils.nearlyEquals(this.pointAY.getValue(), this.pointBY.getValue())
                  && MathUtils.nearlyEquals(this.pointBX.getValue(), range.getValue())) {
                  diagnostics.add(
                     new Diagnostic(Diagnostic.Severity.Error, String.format(Messages.get("Wartość musi być różna od %s"), range.getValue()))
                  );
               }
            }
            break;
         case PointAY:
            if (this.formType == LineForm.TwoPoints && this.pointBX != null) {
               if (this.pointAX != null
                  && this.pointBY != null
                  && MathUtils.nearlyEquals(this.pointAX.getValue(), this.pointBX.getValue())
                  && MathUtils.nearlyEquals(this.pointBY.getValue(), range.getValue())) {
                  diagnostics.add(
                     new Diagnostic(Diagnostic.Severity.Error, String.format(Messages.get("Wartość musi być różna od %s"), range.getValue()))
                  );
               }
            }
            break;
         // A and B cannot both be zero, because the equation would then have no variable. Typing 0
         // for A while B has isZero() is an error, and the next case applies the same rule to B.
         case CoefficientGeneralA:
            if (this.coefficientGeneralB != null && this.coefficientGeneralB.isZero() && MathUtils.nearlyEquals(range.getValue(), 0.0)) {
               diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, String.format(Messages.get("Wartość musi być różna od %s"), 0)));
            }
            break;
         case CoefficientGeneralB:
            if (this.coefficientGeneralA != null && this.coefficientGeneralA.isZero() && MathUtils.nearlyEquals(range.getValue(), 0.0)) {
               diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, String.format(Messages.get("Wartość musi być różna od %s"), 0)));
            }
            break;
         case PointBX:
            if (this.formType == LineForm.TwoPoints && this.pointAX != null) {
               if (this.pointAY != null
                  && this.pointBY != null
                  && MathUtils.nearlyEquals(this.pointAY.getValue(), this.pointBY.getValue())
                  && MathUtils.nearlyEquals(this.pointAX.getValue(), range.getValue())) {
                  diagnostics.add(
                     new Diagnostic(Diagnostic.Severity.Error, String.format(Messages.get("Wartość musi być różna od %s"), range.getValue()))
                  );
               }
            }
            break;
         case PointBY:
            if (this.formType == LineForm.TwoPoints && this.pointBX != null) {
               if (this.pointAX != null
                  && this.pointAY != null
                  && MathUtils.nearlyEquals(this.pointAX.getValue(), this.pointBX.getValue())
                  && MathUtils.nearlyEquals(this.pointAY.getValue(), range.getValue())) {
                  diagnostics.add(
                     new Diagnostic(Diagnostic.Severity.Error, String.format(Messages.get("Wartość musi być różna od %s"), range.getValue()))
                  );
               }
            }
            break;
         // The expression goes through three checks. ExprUtils.matchesVariable tests it as typed
         // against the listed fractions, then again after reset() against 1 only. The last check
         // is isPositive. Only the first failing check adds an error.
         case FreeForm:
            MathNode simplifiedInput = input.clone();
            simplifiedInput.reset();
            if (!ExprUtils.matchesVariable(input, "x", new Fraction(1L), new Fraction(2L), new Fraction(3L), new Fraction(4L), new Fraction(5L), new Fraction(6L), new Fraction(7L), new Fraction(8L), new Fraction(9L), new Fraction(10L), new Fraction(11L), new Fraction(12L))) {
               diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.get("Niepoprawny wzór funkcji liniowej")));
            } else if (!ExprUtils.matchesVariable(simplifiedInput, "x", new Fraction(1L))) {
               diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.get("Niepoprawny wzór funkcji liniowej")));
            } else if (!ExprUtils.isPositive(input)) {
               diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.get("Niepoprawna wartość")));
            }
            break;
         default:
            break;
      }

      return diagnostics;
   }

   /**
    * True only when a and b are both set and both pass isInRange.
    */
   public boolean isSlopeValid() {
      return this.coefficientA != null
         && this.coefficientB != null
         && this.isInRange(this.coefficientA.getValue())
         && this.isInRange(this.coefficientB.getValue());
   }

   public MathNode getCoefficientA() {
      return this.coefficientA;
   }

   /**
    * NaN when a is null, as for a vertical line, so callers must test for it.
    */
   public double getSlopeValue() {
      if (this.coefficientA != null) {
         return this.coefficientA.getValue();
      } else {
         return Double.NaN;
      }
   }

   /**
    * Reference sections holding only the general formulas, with no current values. The lists are
    * built fresh on each call.
    */
   @Override
   public ArrayList getFlaggedList() {
      ArrayList<LineList> lists = new ArrayList<>();
      LineList list = new LineList();
      list.setTitle(Messages.get("Postać kierunkowa"));
      list.append(new MathLine(this.calculator.getLinearFormula()));
      lists.add(list);
      list = new LineList();
      list.setTitle(Messages.get("Postać ogólna"));
      list.append(new MathLine(this.calculator.getLineEquation()));
      lists.add(list);
      list = new LineList();
      list.setTitle(Messages.get("Pierwiastki"));
      list.append(
         new MathLine(
            this.calculator.compareWithText(GeometryQuantity.CoefficientA.ordinal(), "0", Relation.NotEqual)
         )
      );
      list.append(new MathLine(this.calculator.getRootFormula(), 1));
      list.append(new MathLine(this.calculator.buildDegenerateEqualText()));
      String[] rootText = new String[]{Messages.get("Nieskończenie wiele pierwiastków rzeczywistych")};
      list.append(new MathLine(rootText, 1));
      list.append(new MathLine(this.calculator.buildDegenerateNotEqualText()));
      rootText = new String[]{Messages.get("Brak pierwiastków rzeczywistych")};
      list.append(new MathLine(rootText));
      lists.add(list);
      Symbol interceptSymbol = new Symbol("b");
      interceptSymbol.setAliases(new String[]{Messages.get("b"), ExprTags.subStart, "1", ExprTags.subEnd});
      list = new LineList();
      list.setTitle(Messages.get("Prosta prostopadła"));
      list.append(new MathLine(this.calculator.buildRootFormulaText(null, interceptSymbol)));
      lists.add(list);
      list = new LineList();
      list.setTitle(Messages.get("Prosta równoległa"));
      list.append(new MathLine(this.calculator.buildLinearFormulaText(null, interceptSymbol)));
      lists.add(list);
      list = new LineList();
      list.setTitle(Messages.get("Odległość punktu od prostej"));
      list.append(new MathLine(this.calculator.getDistanceToLineFormula()));
      lists.add(list);
      list = new LineList();
      list.setTitle(Messages.get("Odległość między dwoma punktami"));
      list.append(new MathLine(this.calculator.getDistanceFormula()));
      lists.add(list);
      list = new LineList();
      list.setTitle(Messages.get("Równanie prostej przechodzącej przez 2 punkty"));
      list.append(new MathLine(this.calculator.getPointSlopeFormula()));
      lists.add(list);
      list = new LineList();
      list.setTitle(Messages.get("Środek odcinka"));
      list.append(new MathLine(this.calculator.getMidpointFormula()));
      lists.add(list);
      return lists;
   }

   public MathNode getCoefficientB() {
      return this.coefficientB;
   }

   /**
    * Falls back to −C/A when b is null and all three general coefficients exist; for example, A =
    * 1 and C = −2 give 2. Otherwise it returns NaN.
    */
   public double getInterceptValue() {
      if (this.coefficientB != null) {
         return this.coefficientB.getValue();
      } else {
         return this.coefficientGeneralA != null && this.coefficientGeneralB != null && this.coefficientGeneralC != null
            ? -this.coefficientGeneralC.getValue() / this.coefficientGeneralA.getValue()
            : Double.NaN;
      }
   }

   public MathNode getCoefficientGeneralA() {
      return this.coefficientGeneralA;
   }

   public MathNode getCoefficientGeneralB() {
      return this.coefficientGeneralB;
   }

   /**
    * The current form's own text, which buildResults also shows at the top of the general-form
    * output.
    */
   @Override
   public String[] getHeaders() {
      return this.buildFormText(this.formType);
   }

   public MathNode getCoefficientGeneralC() {
      return this.coefficientGeneralC;
   }

   /**
    * Only free form accepts tokens, limited to constants and the x variable. The other forms
    * return null.
    */
   @Override
   public ArrayList getConstantTypes() {
      if (this.formType == LineForm.FreeForm) {
         ArrayList<TokenType> types = new ArrayList<>();
         types.add(TokenType.Constant);
         types.add(TokenType.VariableX);
         return types;
      } else {
         return null;
      }
   }

   @Override
   public LinearFunctionTask getCalculator() {
      return this.calculator;
   }

   public MathNode getFreeForm() {
      return this.freeForm;
   }

   /**
    * Null coefficients become symbols A, B and C aliased to their cells' tokens. It builds A·x +
    * B·y + C and equates it to 0, passing each product and the sum through simplifyShallow.
    */
   public String[] buildGeneralFormText(MathNode coefficientA, MathNode coefficientB, MathNode coefficientC) {
      MathNode termA = null;
      if (coefficientA == null) {
         Symbol symbolA = new Symbol("A");
         termA = symbolA;
         symbolA.setAliases(this.cellTable.getResolvedTokens(GeometryQuantity.CoefficientGeneralA.ordinal()));
      } else {
         termA = coefficientA.clone();
      }

      Symbol xSymbol = new Symbol(this.calculator.getVariableName(), this.calculator.getFunctionArguments());
      CompositeExpression.Operator multiplication = CompositeExpression.Operator.Multiplication;
      CompositeExpression xTerm = new CompositeExpression(termA, multiplication);
      xTerm.addOperand(xSymbol.clone());
      xTerm.simplifyShallow();
      MathNode termB = null;
      if (coefficientB == null) {
         Symbol symbolB = new Symbol("B");
         termB = symbolB;
         symbolB.setAliases(this.cellTable.getResolvedTokens(GeometryQuantity.CoefficientGeneralB.ordinal()));
      } else {
         termB = coefficientB.clone();
      }

      Symbol ySymbol = new Symbol("y", this.cellTable.getResolvedTokens(GeometryQuantity.PointY.ordinal()));
      CompositeExpression yTerm = new CompositeExpression(termB, multiplication);
      yTerm.addOperand(ySymbol.clone());
      yTerm.simplifyShallow();
      MathNode termC = null;
      if (coefficientC == null) {
         Symbol symbolC = new Symbol("C");
         termC = symbolC;
         symbolC.setAliases(this.cellTable.getResolvedTokens(GeometryQuantity.CoefficientGeneralC.ordinal()));
      } else {
         termC = coefficientC.clone();
      }

      CompositeExpression leftSide = new CompositeExpression(xTerm, CompositeExpression.Operator.Addition);
      leftSide.addOperand(yTerm);
      leftSide.addOperand(termC);
      leftSide.simplifyShallow();
      FractionExpression zero = new FractionExpression(0L);
      return this.calculator.equate(leftSide.toStrings(), zero.toStrings());
   }

   /**
    * Can return null when A and B are both nearly zero; see expressY.
    */
   public String[] getYFormText() {
      return this.expressY(this.coefficientGeneralA, this.coefficientGeneralB, this.coefficientGeneralC);
   }

   /**
    * For each output id, it nulls the field through setCell and drops any stored text before the
    * base reset. Inputs are left as they are, which is why recalculate can derive again from them.
    */
   @Override
   public void resetSheets() {
      for (Integer id : (ArrayList<Integer>) this.outputIds) {
         int index = id;
         this.setCell(index, null);
         if (this.getText(index) != null) {
            this.texts.remove(index);
         }
      }

      super.resetSheets();
   }

   @Override
   public String getTitle() {
      return formTitle(this.formType);
   }

   @Override
   protected void updateLineDependency(int index) {
   }

   public MathNode getPointAX() {
      return this.pointAX;
   }

   /**
    * PointY and PointYValue both return pointY. Cells without a field, such as the midpoint
    * coordinates, return null.
    */
   @Override
   public MathNode getCellValue(int index) {
      GeometryQuantity quantity = GeometryQuantity.values()[index];
      switch (quantity) {
         case CoefficientA:
            return this.getCoefficientA();
         case CoefficientB:
            return this.getCoefficientB();
         case PointX:
            return this.getPointX();
         case PointY:
         case PointYValue:
            return this.getPointY();
         case Root0:
            return this.getRoot0();
         case CoefficientGeneralA:
            return this.getCoefficientGeneralA();
         case CoefficientGeneralB:
            return this.getCoefficientGeneralB();
         case CoefficientGeneralC:
            return this.getCoefficientGeneralC();
         case PointAX:
            return this.getPointAX();
         case PointAY:
            return this.getPointAY();
         case PointBX:
            return this.getPointBX();
         case PointBY:
            return this.getPointBY();
         case FreeForm:
            return this.getFreeForm();
         default:
            return null;
      }
   }

   public MathNode getPointAY() {
      return this.pointAY;
   }

   public MathNode getPointBX() {
      return this.pointBX;
   }
}
