/*
 * Solves a sphere together with its cap, segment and sector. From whichever quantities are known,
 * it derives the rest as symbolic MathNode expressions and records a calculation sheet of formula
 * lines for each derived quantity. Values arrive through evaluate, which checks a cell and stores
 * it through a setter that reports the change. recalculate then makes repeated passes over
 * canDerive, which picks a derive method from the ids already known and marks its quantity as an
 * output. Great-circle area, perimeter, and the radius obtained from them are handed to a lazily
 * built CircleSolver. evaluateCell rejects a value that breaks the bounds implied by the
 * quantities already held.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import i18n.Messages;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import math.CompositeExpression;
import math.CompositeExpression.Operator;
import math.Fraction;
import math.FractionExpression;
import math.LineList;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.PiTerm;
import math.Range;

/**
 * Cell indexes throughout are SphereQuantity ordinals. Every quantity except the sphere area has
 * its own field; the area is kept in the inherited outputValue.
 */
public class SphereCalculator extends AbstractFormula
{

    /**
     * Current value of each quantity, null until it is entered or derived. Derive methods read
     * these fields; setters, setCell, derive methods, resetSheets and clear write them.
     */
    private MathNode capArea;
    /**
     * Built on the first call to resetSolver and kept afterwards. Each delegated great-circle
     * calculation clears it before use, so no value carries over between calls.
     */
    private CircleSolver solver;
    /**
     * When non-null, evaluate skips link validation. recalculate also returns as soon as this
     * quantity has been derived, leaving the other quantities underived.
     */
    private SphereQuantity forcedTarget;
    private MathNode diameter;
    private MathNode radius;
    private MathNode areaGreatCircle;
    private MathNode perimeterGreatCircle;
    private MathNode sectorArea;
    private MathNode sectorVolume;
    private MathNode segmentArea;
    private MathNode segmentVolume;
    private MathNode segmentRadius;
    private MathNode segmentHeight;
    private MathNode volume;
    /**
     * Produces every formula line used here: generic forms, forms with current values substituted,
     * and the final line for a result. It is created once in the constructor and is used by every
     * derive method and by getFlaggedList.
     */
    private SphereFormulas steps;

    public SphereCalculator()
    {
        // Starts from a fresh variable table from SphereFormulas; the chained constructors add the
        // default labels and build steps.
        this(SphereFormulas.createVariables());
    }

    // The great circle values are delegated to a circle solver whose cells share this sphere's arguments.
    private void resetSolver()
    {
        CircleSolver current = solver;
        if (current == null)
        {
            // The new circle table's Radius, Area and Perimeter slots receive this sphere's
            // Radius, AreaGreatCircle and PerimeterGreatCircle arguments, so the circle solver's
            // cells are tied to the sphere's cells for those three quantities.
            ArgumentTable t = CircleFormulas2.createFormulaTable();
            t.copyToIndex(CircleQuantity2.Radius.ordinal(), cellTable.getArgument(SphereQuantity.Radius.ordinal()));
            t.copyToIndex(CircleQuantity2.Area.ordinal(), cellTable.getArgument(SphereQuantity.AreaGreatCircle.ordinal()));
            t.copyToIndex(CircleQuantity2.Perimeter.ordinal(), cellTable.getArgument(SphereQuantity.PerimeterGreatCircle.ordinal()));
            solver = new CircleSolver(t);
            // Strict mode is set only once, at creation. Every later call only clears the existing
            // solver, so the table copy above happens at most once per calculator.
            solver.setStrict(true);
        } else
            current.clear();
    }

    /**
     * Chooses how to obtain q from the ids in list and calls the matching derive method. It
     * returns false when q is already in list or no listed combination of inputs is present.
     * Otherwise it returns true as soon as a derive method has been called, even if that method
     * returned early because a field was null. Within each case the checks run top to bottom and
     * the first match wins. list holds boxed Integer ordinals, which is what contains compares
     * against.
     */
    private boolean canDerive(SphereQuantity q, ArrayList list)
    {
        SphereQuantity r;
        // A quantity already known is never derived again. This is what lets recalculate's passes
        // run out of work and stop.
        if (list.contains(q.ordinal()))
            return false;
        switch (q)
        {
        // Diameter, Area, Volume and both great-circle quantities are derived from Radius alone,
        // so each of these cases has a single check.
        case Diameter:
            if (list.contains(SphereQuantity.Radius.ordinal()))
            {
                deriveDiameter();
                return true;
            }
            break;

        case Radius:
            // The single-input routes come first, in the order diameter, area, volume,
            // great-circle area, great-circle perimeter. Each one is enough to give the radius, so
            // the pair-based routes below run only when none of them is known.
            if (list.contains(SphereQuantity.Diameter.ordinal()))
            {
                deriveRadiusFromDiameter();
                return true;
            }
            if (list.contains(SphereQuantity.Area.ordinal()))
            {
                deriveRadiusFromArea();
                return true;
            }
            if (list.contains(SphereQuantity.Volume.ordinal()))
            {
                deriveRadiusFromVolume();
                return true;
            }
            if (list.contains(SphereQuantity.AreaGreatCircle.ordinal()))
            {
                deriveRadiusFromAreaGreatCircle();
                return true;
            }
            if (list.contains(SphereQuantity.PerimeterGreatCircle.ordinal()))
            {
                deriveRadiusFromPerimeter();
                return true;
            }
            // Cap area with sector volume: from V = C·R/3, deriveSectorVolumeFromCap gives R =
            // 3V/C. For example, V = 100π/3 and C = 20π give R = 5.
            r = SphereQuantity.CapArea;
            if (list.contains(r.ordinal()) && list.contains(SphereQuantity.SectorVolume.ordinal()))
            {
                deriveSectorVolumeFromCap(q, r);
                return true;
            }
            r = SphereQuantity.SegmentHeight;
            // r now names SegmentHeight for the next four checks, each pairing it with a different
            // second quantity. With sector volume, R = √(3V/(2πh)); V = 100π/3 and h = 2 give √25
            // = 5.
            if (list.contains(r.ordinal()) && list.contains(SphereQuantity.SectorVolume.ordinal()))
            {
                deriveSectorVolumeFromCap(q, r);
                return true;
            }
            // Height with segment radius: R = (h² + a²)/(2h). For h = 2 and a = 4 this gives 20/4
            // = 5.
            if (list.contains(r.ordinal()) && list.contains(SphereQuantity.SegmentRadius.ordinal()))
            {
                deriveRadiusFromSegment();
                return true;
            }
            // Height with cap area: R = C/(2πh). For C = 20π and h = 2 this gives 5.
            if (list.contains(r.ordinal()) && list.contains(SphereQuantity.CapArea.ordinal()))
            {
                deriveCapFromRadius(q);
                return true;
            }
            // Height with segment volume: R = V/(πh²) + h/3. For V = 52π/3 and h = 2 this gives
            // 13/3 + 2/3 = 5.
            if (list.contains(r.ordinal()) && list.contains(SphereQuantity.SegmentVolume.ordinal()))
            {
                deriveRadiusFromSegmentVolume();
                return true;
            }
            break;

        case Area:
            if (list.contains(SphereQuantity.Radius.ordinal()))
            {
                deriveArea();
                return true;
            }
            break;

        case Volume:
            if (list.contains(SphereQuantity.Radius.ordinal()))
            {
                deriveVolume();
                return true;
            }
            break;

        case AreaGreatCircle:
            if (list.contains(SphereQuantity.Radius.ordinal()))
            {
                deriveAreaGreatCircle();
                return true;
            }
            break;

        case PerimeterGreatCircle:
            if (list.contains(SphereQuantity.Radius.ordinal()))
            {
                derivePerimeterGreatCircle();
                return true;
            }
            break;

        case SectorArea:
            // Sector area needs the radius, the height and the segment radius together; there is
            // no other route to it.
            if (list.contains(SphereQuantity.Radius.ordinal()) && list.contains(SphereQuantity.SegmentHeight.ordinal()) && list.contains(SphereQuantity.SegmentRadius.ordinal()))
            {
                deriveSectorArea();
                return true;
            }
            break;

        case SectorVolume:
            // Both routes need Radius. Height is tried before cap area, and deriveSectorVolume
            // uses q to pick which of the two formulas to build.
            r = SphereQuantity.Radius;
            if (list.contains(r.ordinal()) && list.contains(SphereQuantity.SegmentHeight.ordinal()))
            {
                deriveSectorVolume(SphereQuantity.SegmentHeight);
                return true;
            }
            if (list.contains(r.ordinal()) && list.contains(SphereQuantity.CapArea.ordinal()))
            {
                deriveSectorVolume(SphereQuantity.CapArea);
                return true;
            }
            break;

        case SegmentArea:
            // The full formula from R, h and a is preferred; when Radius is missing, cap area plus
            // segment radius gives the same surface.
            if (list.contains(SphereQuantity.Radius.ordinal()) && list.contains(SphereQuantity.SegmentHeight.ordinal()) && list.contains(SphereQuantity.SegmentRadius.ordinal()))
            {
                deriveSegmentAreaFull();
                return true;
            }
            if (list.contains(SphereQuantity.CapArea.ordinal()) && list.contains(SphereQuantity.SegmentRadius.ordinal()))
            {
                deriveSegmentArea();
                return true;
            }
            break;

        case SegmentVolume:
            r = SphereQuantity.Radius;
            if (list.contains(r.ordinal()) && list.contains(SphereQuantity.SegmentHeight.ordinal()))
            {
                deriveSegmentVolumeFromRadius(r);
                return true;
            }
            // The second route passes SegmentRadius as q, so the segment-radius formula is used
            // only when Radius with height is not available.
            r = SphereQuantity.SegmentRadius;
            if (list.contains(SphereQuantity.SegmentHeight.ordinal()) && list.contains(SphereQuantity.SegmentRadius.ordinal()))
            {
                deriveSegmentVolumeFromRadius(r);
                return true;
            }
            break;

        case SegmentRadius:
            // With Radius and height, a = √(h(2R − h)). The branch below that pairs height with
            // segment volume calls deriveSegmentVolumeFromHeight, which writes the SegmentRadius
            // cell.
            if (list.contains(SphereQuantity.Radius.ordinal()) && list.contains(SphereQuantity.SegmentHeight.ordinal()))
            {
                deriveSegmentRadius();
                return true;
            }
            r = SphereQuantity.SegmentHeight;
            if (list.contains(r.ordinal()) && list.contains(SphereQuantity.CapArea.ordinal()))
            {
                deriveCapFromSegment(q);
                return true;
            }
            if (list.contains(r.ordinal()) && list.contains(SphereQuantity.SegmentVolume.ordinal()))
            {
                deriveSegmentVolumeFromHeight();
                return true;
            }
            if (list.contains(SphereQuantity.SegmentArea.ordinal()) && list.contains(SphereQuantity.CapArea.ordinal()))
            {
                deriveSegmentRadiusFromArea();
                return true;
            }
            break;

        case SegmentHeight:
            // The sector-volume route (h = 3V/(2πR²)) is tried first, then segment radius, then
            // cap area. The last branch needs no Radius and uses C = π(a² + h²).
            r = SphereQuantity.Radius;
            if (list.contains(r.ordinal()) && list.contains(SphereQuantity.SectorVolume.ordinal()))
            {
                deriveSectorVolumeFromCap(q, r);
                return true;
            }
            if (list.contains(r.ordinal()) && list.contains(SphereQuantity.SegmentRadius.ordinal()))
            {
                deriveSegmentHeight();
                return true;
            }
            if (list.contains(r.ordinal()) && list.contains(SphereQuantity.CapArea.ordinal()))
            {
                deriveCapFromRadius(q);
                return true;
            }
            if (list.contains(SphereQuantity.SegmentRadius.ordinal()) && list.contains(SphereQuantity.CapArea.ordinal()))
            {
                deriveCapFromSegment(q);
                return true;
            }
            break;

        case CapArea:
            // With Radius, the sector-volume route (C = 3V/R) is preferred over C = 2πRh. Without
            // Radius, the segment radius is combined either with the height, giving π(h² + a²), or
            // with the segment area, giving S − πa².
            r = SphereQuantity.Radius;
            if (list.contains(r.ordinal()) && list.contains(SphereQuantity.SectorVolume.ordinal()))
            {
                deriveSectorVolumeFromCap(q, r);
                return true;
            }
            if (list.contains(r.ordinal()) && list.contains(SphereQuantity.SegmentHeight.ordinal()))
            {
                deriveCapFromRadiusHeight();
                return true;
            }
            r = SphereQuantity.SegmentRadius;
            if (list.contains(r.ordinal()) && list.contains(SphereQuantity.SegmentHeight.ordinal()))
            {
                deriveCapFromSegmentRadius();
                return true;
            }
            if (list.contains(r.ordinal()) && list.contains(SphereQuantity.SegmentArea.ordinal()))
            {
                deriveCapFromSegmentArea();
                return true;
            }
            break;

        default:
            break;
        }
        return false;
    }

    /**
     * Computes the sector surface πR(a + 2h); R = 5, h = 2, a = 4 give π·5·8 = 40π. Like the other
     * derive methods, it does nothing when an input is null. Otherwise it writes, in order: the
     * generic formula, the input ids, the formula with current values, and the final result line,
     * all between beginCalculation and endCalculation for the same id. The result is assigned
     * directly to the field, so updateValue is not called.
     */
    public void deriveSectorArea()
    {
        if (radius == null || segmentHeight == null || segmentRadius == null)
            return;
        int id = SphereQuantity.SectorArea.ordinal();
        beginCalculation(id);
        getCalculations(id).addItem(new MathLine(steps.sectorAreaFromRadiusHeight()));
        calculateInputs(id, new int[] {
            SphereQuantity.Radius.ordinal(), SphereQuantity.SegmentHeight.ordinal(), SphereQuantity.SegmentRadius.ordinal()
        });
        getCalculations(id).addItem(new MathLine(steps.sectorAreaFromRadiusHeight(radius, segmentHeight, segmentRadius)));
        sectorArea = CompositeExpression.multiply(CompositeExpression.multiply(radius, new PiTerm()), CompositeExpression.add(segmentRadius, CompositeExpression.multiply(new FractionExpression(2L), segmentHeight)));
        getCalculations(id).addItem(new MathLine(steps.formulaFor(id, sectorArea)));
        endCalculation(id);
    }

    /**
     * q picks the second input. SegmentHeight gives V = (2/3)πR²h; any other value reads capArea
     * and gives V = C·R/3. R = 5 with h = 2 gives 100π/3, and C = 20π gives the same 100π/3.
     */
    public void deriveSectorVolume(SphereQuantity q)
    {
        MathNode c = q != SphereQuantity.SegmentHeight ? capArea : segmentHeight;
        if (c == null || radius == null)
            return;
        int id = SphereQuantity.SectorVolume.ordinal();
        beginCalculation(id);
        if (q == SphereQuantity.SegmentHeight)
        {
            getCalculations(id).addItem(new MathLine(steps.sectorVolumeFromRadiusAndHeight()));
            calculateInputs(id, new int[] {
                SphereQuantity.Radius.ordinal(), q.ordinal()
            });
            getCalculations(id).addItem(new MathLine(steps.sectorVolumeFromRadiusAndHeight(radius, c)));
            sectorVolume = CompositeExpression.multiply(CompositeExpression.multiplyAll(CompositeExpression.power(radius, new Fraction(2L)), new PiTerm(), c), new FractionExpression(2L, 3L));
        } else
        {
            getCalculations(id).addItem(new MathLine(steps.sectorVolumeFromRadiusAndCap()));
            calculateInputs(id, new int[] {
                SphereQuantity.Radius.ordinal(), q.ordinal()
            });
            getCalculations(id).addItem(new MathLine(steps.sectorVolumeFromRadiusAndCap(radius, c)));
            sectorVolume = CompositeExpression.multiplyAll(c, radius, new FractionExpression(1L, 3L));
        }
        getCalculations(id).addItem(new MathLine(steps.formulaFor(id, sectorVolume)));
        endCalculation(id);
    }

    /**
     * Stores source as cell i. Without a forced target, and when isValidLink accepts source, the
     * cell is first refreshed and checked by processCell; any errors are returned at once and
     * nothing is stored. Otherwise the value goes through the matching setter, which reports the
     * change, and the method returns null rather than an empty Diagnostics. An index outside
     * SphereQuantity makes values()[i] throw ArrayIndexOutOfBoundsException.
     */
    @Override
    public Diagnostics evaluate(int i, MathNode source)
    {
        SphereQuantity q = SphereQuantity.values()[i];
        if (forcedTarget == null && isValidLink(source))
        {
            refreshCell(i);
            // Validation happens before the value is stored, so a rejected entry leaves the
            // previous field value and its sheet untouched.
            Diagnostics data = processCell(i, source);
            if (data.hasErrors())
                return data;
        }
        switch (q)
        {
        case Diameter:
            setDiameter(source);
            break;

        case Radius:
            setRadius(source);
            break;

        case Area:
            // The sphere area has no field of its own. It lives in the inherited outputValue
            // and goes through setCenter, which also reports the change.
            setCenter(source);
            break;

        case Volume:
            setVolume(source);
            break;

        case AreaGreatCircle:
            setAreaGreatCircle(source);
            break;

        case PerimeterGreatCircle:
            setPerimeterGreatCircle(source);
            break;

        case SectorArea:
            setSectorArea(source);
            break;

        case SectorVolume:
            setSectorVolume(source);
            break;

        case SegmentArea:
            setSegmentArea(source);
            break;

        case SegmentVolume:
            setSegmentVolume(source);
            break;

        case SegmentRadius:
            setSegmentRadius(source);
            break;

        case SegmentHeight:
            setSegmentHeight(source);
            break;

        case CapArea:
            setCapArea(source);
            break;

        default:
            break;
        }
        return null;
    }

    /**
     * Computes the segment surface as cap plus base disc, S = C + πa². For C = 20π and a = 4 this
     * gives 36π. The result goes through setCell, so no change is reported.
     */
    public void deriveSegmentArea()
    {
        if (capArea == null || segmentRadius == null)
            return;
        int id = SphereQuantity.SegmentArea.ordinal();
        beginCalculation(id);
        getCalculations(id).addItem(new MathLine(steps.segmentAreaFromCapArea()));
        calculateInputs(id, new int[] {
            SphereQuantity.CapArea.ordinal(), SphereQuantity.SegmentRadius.ordinal()
        });
        getCalculations(id).addItem(new MathLine(steps.segmentAreaFromCapArea(capArea, segmentRadius)));
        MathNode result = CompositeExpression.add(capArea, CompositeExpression.multiply(new PiTerm(), CompositeExpression.power(segmentRadius, new Fraction(2L))));
        setCell(id, result);
        getCalculations(id).addItem(new MathLine(steps.formulaFor(id, result)));
        endCalculation(id);
    }

    /**
     * Plain assignment with no updateValue call. Derive methods and resetSheets use it; evaluate
     * and the public setters are the paths that report changes.
     */
    @Override
    public void setCell(int i, MathNode source)
    {
        SphereQuantity q = SphereQuantity.values()[i];
        switch (q)
        {
        case Diameter:
            diameter = source;
            break;

        case Radius:
            radius = source;
            break;

        case Area:
            // Area is kept in the inherited outputValue; getCellValue reads it back through
            // getPivot.
            outputValue = source;
            break;

        case Volume:
            volume = source;
            break;

        case AreaGreatCircle:
            areaGreatCircle = source;
            break;

        case PerimeterGreatCircle:
            perimeterGreatCircle = source;
            break;

        case SectorArea:
            sectorArea = source;
            break;

        case SectorVolume:
            sectorVolume = source;
            break;

        case SegmentArea:
            segmentArea = source;
            break;

        case SegmentVolume:
            segmentVolume = source;
            break;

        case SegmentRadius:
            segmentRadius = source;
            break;

        case SegmentHeight:
            segmentHeight = source;
            break;

        case CapArea:
            capArea = source;
            break;

        default:
            break;
        }
    }

    /**
     * Computes the same segment surface without a known cap: S = 2πRh + πa². For R = 5, h = 2, a =
     * 4 this gives 20π + 16π = 36π, matching deriveSegmentArea for the same sphere.
     */
    public void deriveSegmentAreaFull()
    {
        if (radius == null || segmentHeight == null || segmentRadius == null)
            return;
        int id = SphereQuantity.SegmentArea.ordinal();
        beginCalculation(id);
        getCalculations(id).addItem(new MathLine(steps.segmentAreaFromRadiusHeight()));
        calculateInputs(id, new int[] {
            SphereQuantity.Radius.ordinal(), SphereQuantity.SegmentHeight.ordinal(), SphereQuantity.SegmentRadius.ordinal()
        });
        getCalculations(id).addItem(new MathLine(steps.segmentAreaFromRadiusHeight(radius, segmentHeight, segmentRadius)));
        MathNode result = CompositeExpression.add(CompositeExpression.multiply(new FractionExpression(2L), CompositeExpression.multiplyAll(new PiTerm(), radius, segmentHeight)), CompositeExpression.multiply(new PiTerm(), CompositeExpression.power(segmentRadius, new Fraction(2L))));
        setCell(id, result);
        getCalculations(id).addItem(new MathLine(steps.formulaFor(id, result)));
        endCalculation(id);
    }

    @Override
    public boolean allowsConstants()
    {
        return false;
    }

    /**
     * Computes the cap's base-circle radius from a = √(h(2R − h)). R = 5 and h = 2 give √(2·8) =
     * 4. For a height above 2R the radicand is negative, but the expression is still built.
     */
    public void deriveSegmentRadius()
    {
        if (radius == null || segmentHeight == null)
            return;
        int id = SphereQuantity.SegmentRadius.ordinal();
        beginCalculation(id);
        getCalculations(id).addItem(new MathLine(steps.segmentRadiusFromRadiusHeight()));
        calculateInputs(id, new int[] {
            SphereQuantity.Radius.ordinal(), SphereQuantity.SegmentHeight.ordinal()
        });
        getCalculations(id).addItem(new MathLine(steps.segmentRadiusFromRadiusHeight(radius, segmentHeight)));
        segmentRadius = CompositeExpression.power(CompositeExpression.multiply(segmentHeight, CompositeExpression.add(CompositeExpression.multiply(new FractionExpression(2L), radius), CompositeExpression.negate(segmentHeight))), new Fraction(1L, 2L));
        getCalculations(id).addItem(new MathLine(steps.formulaFor(id, segmentRadius)));
        endCalculation(id);
    }

    /**
     * Since S = C + πa², a = √((S − C)/π). S = 36π and C = 20π give √16 = 4.
     */
    public void deriveSegmentRadiusFromArea()
    {
        if (segmentArea == null || capArea == null)
            return;
        int id = SphereQuantity.SegmentRadius.ordinal();
        beginCalculation(id);
        getCalculations(id).addItem(new MathLine(steps.segmentRadiusFromSegmentArea()));
        calculateInputs(id, new int[] {
            SphereQuantity.SegmentArea.ordinal(), SphereQuantity.CapArea.ordinal()
        });
        getCalculations(id).addItem(new MathLine(steps.segmentRadiusFromSegmentArea(segmentArea, capArea)));
        // The three-argument constructor carries the 1/2 that matches the square root, and π is
        // set as the divisor afterwards. Every division built in this class calls reset only after
        // setDivisor.
        CompositeExpression result = new CompositeExpression(CompositeExpression.add(segmentArea, CompositeExpression.negate(capArea)), Operator.Division, new Fraction(1L, 2L));
        result.setDivisor(new PiTerm());
        result.reset();
        setCell(id, result);
        getCalculations(id).addItem(new MathLine(steps.formulaFor(id, result)));
        endCalculation(id);
    }

    /**
     * Writes the SegmentRadius cell from segment volume and height by inverting V = πh(3a² + h²)/6
     * to a = √(2V/(πh) − h²/3). V = 52π/3 and h = 2 give √(52/3 − 4/3) = √16 = 4. Two generic
     * lines open the sheet: the volume formula and its rearranged form.
     */
    public void deriveSegmentVolumeFromHeight()
    {
        if (segmentHeight == null || segmentVolume == null)
            return;
        int id = SphereQuantity.SegmentRadius.ordinal();
        beginCalculation(id);
        getCalculations(id).addItem(new MathLine(steps.segmentVolumeFromSegmentRadius()));
        getCalculations(id).addItem(new MathLine(steps.segmentRadiusFromSegmentVolume()));
        calculateInputs(id, new int[] {
            SphereQuantity.SegmentHeight.ordinal(), SphereQuantity.SegmentVolume.ordinal()
        });
        getCalculations(id).addItem(new MathLine(steps.segmentRadiusFromSegmentVolume(segmentVolume, segmentHeight)));
        MathNode v = CompositeExpression.power(segmentHeight, new Fraction(2L));
        CompositeExpression result = new CompositeExpression(CompositeExpression.multiply(segmentVolume, new FractionExpression(2L)), Operator.Division);
        result.setDivisor(CompositeExpression.multiply(segmentHeight, new PiTerm()));
        result.reset();
        MathNode r = CompositeExpression.add(result, CompositeExpression.negate(CompositeExpression.multiply(v, new FractionExpression(1L, 3L))));
        r = CompositeExpression.power(r, new Fraction(1L, 2L));
        setCell(id, r);
        getCalculations(id).addItem(new MathLine(steps.formulaFor(id, r)));
        endCalculation(id);
    }

    /**
     * q selects the route. Radius gives V = πh²(3R − h)/3; any other q reads segmentRadius and
     * gives V = πh(3a² + h²)/6. R = 5, h = 2 give 4π·13/3 = 52π/3, and a = 4, h = 2 give 2π·52/6,
     * the same 52π/3. canDerive passes only Radius or SegmentRadius.
     */
    public void deriveSegmentVolumeFromRadius(SphereQuantity q)
    {
        MathNode cell = q != SphereQuantity.SegmentRadius ? radius : segmentRadius;
        if (cell == null || segmentHeight == null)
            return;
        int id = SphereQuantity.SegmentVolume.ordinal();
        beginCalculation(id);
        MathNode result;
        MathNode v;
        MathNode subResult;
        MathNode subResult2;
        if (q == SphereQuantity.Radius)
        {
            getCalculations(id).addItem(new MathLine(steps.segmentVolumeFromRadius()));
            calculateInputs(id, new int[] {
                SphereQuantity.SegmentHeight.ordinal(), q.ordinal()
            });
            getCalculations(id).addItem(new MathLine(steps.segmentVolumeFromRadius(cell, segmentHeight)));
            v = CompositeExpression.power(segmentHeight, new Fraction(2L));
            subResult = CompositeExpression.add(CompositeExpression.multiply(new FractionExpression(3L), cell), CompositeExpression.negate(segmentHeight));
            result = CompositeExpression.multiply(CompositeExpression.multiplyAll(v, new PiTerm(), subResult), new FractionExpression(1L, 3L));
        } else
        {
            getCalculations(id).addItem(new MathLine(steps.segmentVolumeFromSegmentRadius()));
            calculateInputs(id, new int[] {
                SphereQuantity.SegmentHeight.ordinal(), q.ordinal()
            });
            getCalculations(id).addItem(new MathLine(steps.segmentVolumeFromSegmentRadius(segmentHeight, cell)));
            v = CompositeExpression.power(segmentHeight, new Fraction(2L));
            subResult = CompositeExpression.power(cell, new Fraction(2L));
            subResult2 = CompositeExpression.add(CompositeExpression.multiply(new FractionExpression(3L), subResult), v);
            result = CompositeExpression.multiply(CompositeExpression.multiplyAll(segmentHeight, new PiTerm(), subResult2), new FractionExpression(1L, 6L));
        }
        setCell(id, result);
        getCalculations(id).addItem(new MathLine(steps.formulaFor(id, result)));
        endCalculation(id);
    }

    /**
     * Inverts C = π(a² + h²) for q. The other one of a and h is read through getCellValue: the
     * height when q is SegmentRadius, the segment radius otherwise. The result is √(C/π − known²);
     * C = 20π and h = 2 give a = √(20 − 4) = 4. The result is written to cell q, not to CapArea.
     */
    public void deriveCapFromSegment(SphereQuantity q)
    {
        SphereQuantity qd = q != SphereQuantity.SegmentRadius ? SphereQuantity.SegmentRadius : SphereQuantity.SegmentHeight;
        MathNode v = getCellValue(qd.ordinal());
        if (capArea == null || v == null)
            return;
        int id = q.ordinal();
        beginCalculation(id);
        getCalculations(id).addItem(new MathLine(steps.segmentVariableFormula(id)));
        calculateInputs(id, new int[] {
            SphereQuantity.CapArea.ordinal(), qd.ordinal()
        });
        getCalculations(id).addItem(new MathLine(steps.segmentVariableFormula(id, capArea, v)));
        MathNode v2 = CompositeExpression.power(v, new Fraction(2L));
        // capArea is cloned so the cap field is not made part of the result expression and stays
        // unchanged.
        CompositeExpression capOverPi = new CompositeExpression(capArea.clone(), Operator.Division);
        capOverPi.setDivisor(new PiTerm());
        capOverPi.reset();
        MathNode result = CompositeExpression.power(CompositeExpression.add(capOverPi, CompositeExpression.negate(v2)), new Fraction(1L, 2L));
        setCell(id, result);
        getCalculations(id).addItem(new MathLine(steps.formulaFor(id, result)));
        endCalculation(id);
    }

    /**
     * From C = 2πRh, solves for q. When q is Radius it divides by 2πh; for any other q it divides
     * by 2πR. canDerive passes only Radius or SegmentHeight. C = 20π with R = 5 gives h = 2.
     */
    public void deriveCapFromRadius(SphereQuantity q)
    {
        SphereQuantity r = q != SphereQuantity.Radius ? SphereQuantity.Radius : SphereQuantity.SegmentHeight;
        MathNode v = getCellValue(r.ordinal());
        if (capArea == null || v == null)
            return;
        int id = q.ordinal();
        beginCalculation(id);
        getCalculations(id).addItem(new MathLine(steps.capAreaVariableFormula(id)));
        calculateInputs(id, new int[] {
            SphereQuantity.CapArea.ordinal(), r.ordinal()
        });
        getCalculations(id).addItem(new MathLine(steps.capAreaVariableFormula(id, capArea, v)));
        CompositeExpression result = new CompositeExpression(capArea.clone(), Operator.Division);
        result.setDivisor(CompositeExpression.multiplyAll(new FractionExpression(2L), new PiTerm(), v));
        result.reset();
        setCell(id, result);
        getCalculations(id).addItem(new MathLine(steps.formulaFor(id, result)));
        endCalculation(id);
    }

    /**
     * Inverts the sector volume for q, with d naming the known partner; v reads radius,
     * segmentHeight, or capArea for any other d. For radius from height, R = √(3V/(2πh)). For
     * height from radius, h = 3V/(2πR²). Every other pairing uses V = C·R/3 and returns 3V/v,
     * which covers both Radius from CapArea and CapArea from Radius. With V = 100π/3: h = 2 gives
     * R = 5, R = 5 gives h = 2, and R = 5 gives C = 20π.
     */
    public void deriveSectorVolumeFromCap(SphereQuantity q, SphereQuantity d)
    {
        MathNode v = d != SphereQuantity.Radius ? d != SphereQuantity.SegmentHeight ? capArea : segmentHeight : radius;
        if (v == null || sectorVolume == null)
            return;
        int id = q.ordinal();
        beginCalculation(id);
        CompositeExpression result;
        if (q == SphereQuantity.Radius && d == SphereQuantity.SegmentHeight)
        {
            getCalculations(id).addItem(new MathLine(steps.sectorVolumeFromRadiusAndHeight()));
            getCalculations(id).addItem(new MathLine(steps.radiusFromSectorVolume()));
            calculateInputs(id, new int[] {
                SphereQuantity.SectorVolume.ordinal(), d.ordinal()
            });
            getCalculations(id).addItem(new MathLine(steps.radiusFromSectorVolume(sectorVolume, v)));
            result = new CompositeExpression(CompositeExpression.multiply(sectorVolume, new FractionExpression(3L)), Operator.Division, new Fraction(1L, 2L));
            result.setDivisor(CompositeExpression.multiplyAll(v, new PiTerm(), new FractionExpression(2L)));
            result.reset();
        } else
        if (q == SphereQuantity.SegmentHeight && d == SphereQuantity.Radius)
        {
            getCalculations(id).addItem(new MathLine(steps.sectorVolumeFromRadiusAndHeight()));
            getCalculations(id).addItem(new MathLine(steps.segmentHeightFromVolume()));
            calculateInputs(id, new int[] {
                SphereQuantity.SectorVolume.ordinal(), d.ordinal()
            });
            getCalculations(id).addItem(new MathLine(steps.segmentHeightFromVolume(v, sectorVolume)));
            result = new CompositeExpression(CompositeExpression.multiply(sectorVolume, new FractionExpression(3L)), Operator.Division);
            // In this branch d is Radius, so the radius field read here is the same node as v.
            result.setDivisor(CompositeExpression.multiplyAll(CompositeExpression.power(radius, new Fraction(2L)), new PiTerm(), new FractionExpression(2L)));
            result.reset();
        } else
        {
            getCalculations(id).addItem(new MathLine(steps.sectorVolumeFromRadiusAndCap()));
            getCalculations(id).addItem(new MathLine(steps.sectorVolumeVariableFormula(id)));
            calculateInputs(id, new int[] {
                SphereQuantity.SectorVolume.ordinal(), d.ordinal()
            });
            getCalculations(id).addItem(new MathLine(steps.sectorVolumeVariableFormula(id, sectorVolume, v)));
            result = new CompositeExpression(CompositeExpression.multiply(sectorVolume, new FractionExpression(3L)), Operator.Division);
            // v is cloned before it becomes the divisor, so the partner field's node is not
            // embedded in the result expression.
            result.setDivisor(v.clone());
            result.reset();
        }
        setCell(id, result);
        getCalculations(id).addItem(new MathLine(steps.formulaFor(id, result)));
        endCalculation(id);
    }

    /**
     * Computes V = (4/3)πR³; R = 5 gives 500π/3. The result is written straight to the field, with
     * no change event.
     */
    public void deriveVolume()
    {
        if (radius == null)
            return;
        int id = SphereQuantity.Volume.ordinal();
        beginCalculation(id);
        getCalculations(id).addItem(new MathLine(steps.sphereVolumeFromRadius()));
        calculateInputs(id, new int[] {
            SphereQuantity.Radius.ordinal()
        });
        getCalculations(id).addItem(new MathLine(steps.sphereVolumeFromRadius(radius)));
        volume = CompositeExpression.multiply(CompositeExpression.multiply(CompositeExpression.power(radius, new Fraction(3L)), new FractionExpression(4L, 3L)), new PiTerm());
        getCalculations(id).addItem(new MathLine(steps.formulaFor(id, volume)));
        endCalculation(id);
    }

    public MathNode getAreaGreatCircle()
    {
        return areaGreatCircle;
    }

    public MathNode getCapArea()
    {
        return capArea;
    }

    public SphereFormulas getSteps()
    {
        return steps;
    }

    public MathNode getPerimeterGreatCircle()
    {
        return perimeterGreatCircle;
    }

    public MathNode getSectorArea()
    {
        return sectorArea;
    }

    public MathNode getSectorVolume()
    {
        return sectorVolume;
    }

    public MathNode getSegmentArea()
    {
        return segmentArea;
    }

    public MathNode getSegmentHeight()
    {
        return segmentHeight;
    }

    public MathNode getSegmentRadius()
    {
        return segmentRadius;
    }

    public MathNode getSegmentVolume()
    {
        return segmentVolume;
    }

    public MathNode getVolume()
    {
        return volume;
    }

    /**
     * Each public setter keeps the previous value and passes both the old and new values to
     * updateValue for its cell; evaluate routes entered values through these setters.
     */
    public void setAreaGreatCircle(MathNode cell)
    {
        MathNode old = areaGreatCircle;
        areaGreatCircle = cell;
        updateValue(SphereQuantity.AreaGreatCircle.ordinal(), areaGreatCircle, old);
    }

    public void setCapArea(MathNode cell)
    {
        MathNode old = capArea;
        capArea = cell;
        updateValue(SphereQuantity.CapArea.ordinal(), capArea, old);
    }

    public void setPerimeterGreatCircle(MathNode cell)
    {
        MathNode old = perimeterGreatCircle;
        perimeterGreatCircle = cell;
        updateValue(SphereQuantity.PerimeterGreatCircle.ordinal(), perimeterGreatCircle, old);
    }

    public MathNode getDiameter()
    {
        return diameter;
    }

    // Keeps deriving quantities until a full pass adds nothing new.
    @Override
    protected void recalculate()
    {
        onInit();
        // list is a copy, so the contains checks and the later addAll calls never alter inputIds
        // or outputIds themselves.
        ArrayList list = (ArrayList) inputIds.clone();
        // A forced target reachable from the entered inputs alone is derived from them and ends
        // the run before earlier outputs are even consulted.
        if (forcedTarget != null && canDerive(forcedTarget, list))
        {
            markOutput(forcedTarget.ordinal());
            return;
        }
        // From here on, outputs already marked count as known ids.
        list.addAll((ArrayList) outputIds.clone());
        boolean success;
        do
        {
            success = false;
            // Radius is tried first in each pass because many other routes need it. A radius found
            // here stays invisible to the later checks of the same pass, because list is refreshed
            // only at the end of the pass.
            if (canDerive(SphereQuantity.Radius, list))
            {
                markOutput(SphereQuantity.Radius.ordinal());
                success = true;
            }
            // The forced target is checked right after Radius and ends the run at once, so a
            // radius just derived can feed it only from the next pass.
            if (forcedTarget != null && canDerive(forcedTarget, list))
            {
                markOutput(forcedTarget.ordinal());
                return;
            }
            if (canDerive(SphereQuantity.Diameter, list))
            {
                markOutput(SphereQuantity.Diameter.ordinal());
                success = true;
            }
            if (canDerive(SphereQuantity.Area, list))
            {
                markOutput(SphereQuantity.Area.ordinal());
                success = true;
            }
            if (canDerive(SphereQuantity.Volume, list))
            {
                markOutput(SphereQuantity.Volume.ordinal());
                success = true;
            }
            if (canDerive(SphereQuantity.AreaGreatCircle, list))
            {
                markOutput(SphereQuantity.AreaGreatCircle.ordinal());
                success = true;
            }
            if (canDerive(SphereQuantity.PerimeterGreatCircle, list))
            {
                markOutput(SphereQuantity.PerimeterGreatCircle.ordinal());
                success = true;
            }
            if (canDerive(SphereQuantity.SectorArea, list))
            {
                markOutput(SphereQuantity.SectorArea.ordinal());
                success = true;
            }
            if (canDerive(SphereQuantity.SectorVolume, list))
            {
                markOutput(SphereQuantity.SectorVolume.ordinal());
                success = true;
            }
            if (canDerive(SphereQuantity.SegmentRadius, list))
            {
                markOutput(SphereQuantity.SegmentRadius.ordinal());
                success = true;
            }
            if (canDerive(SphereQuantity.SegmentHeight, list))
            {
                markOutput(SphereQuantity.SegmentHeight.ordinal());
                success = true;
            }
            if (canDerive(SphereQuantity.SegmentArea, list))
            {
                markOutput(SphereQuantity.SegmentArea.ordinal());
                success = true;
            }
            if (canDerive(SphereQuantity.SegmentVolume, list))
            {
                markOutput(SphereQuantity.SegmentVolume.ordinal());
                success = true;
            }
            if (canDerive(SphereQuantity.CapArea, list))
            {
                markOutput(SphereQuantity.CapArea.ordinal());
                success = true;
            }
            // Ids marked during this pass become known for the next one. The loop stops after a
            // pass in which no canDerive call returned true, and progress depends on marked ids
            // showing up in outputIds.
            list.addAll((ArrayList) outputIds.clone());
        } while (success);
    }

    public void setSectorArea(MathNode cell)
    {
        MathNode old = sectorArea;
        sectorArea = cell;
        updateValue(SphereQuantity.SectorArea.ordinal(), sectorArea, old);
    }

    public void setSectorVolume(MathNode cell)
    {
        MathNode old = sectorVolume;
        sectorVolume = cell;
        updateValue(SphereQuantity.SectorVolume.ordinal(), sectorVolume, old);
    }

    /**
     * Sets every quantity field back to unknown and drops the forced target before the base clear
     * runs. outputValue, which holds the sphere area, is not touched here, and the circle solver
     * is kept for reuse.
     */
    @Override
    public void clear()
    {
        radius = null;
        diameter = null;
        volume = null;
        areaGreatCircle = null;
        perimeterGreatCircle = null;
        sectorVolume = null;
        sectorArea = null;
        segmentVolume = null;
        segmentArea = null;
        segmentRadius = null;
        segmentHeight = null;
        capArea = null;
        forcedTarget = null;
        super.clear();
    }

    public void setSegmentArea(MathNode cell)
    {
        MathNode old = segmentArea;
        segmentArea = cell;
        updateValue(SphereQuantity.SegmentArea.ordinal(), segmentArea, old);
    }

    public void setSegmentHeight(MathNode cell)
    {
        MathNode old = segmentHeight;
        segmentHeight = cell;
        updateValue(SphereQuantity.SegmentHeight.ordinal(), segmentHeight, old);
    }

    public void setRadius(MathNode cell)
    {
        MathNode old = radius;
        radius = cell;
        updateValue(SphereQuantity.Radius.ordinal(), radius, old);
    }

    public void setSegmentRadius(MathNode cell)
    {
        MathNode old = segmentRadius;
        segmentRadius = cell;
        updateValue(SphereQuantity.SegmentRadius.ordinal(), segmentRadius, old);
    }

    public void setSegmentVolume(MathNode cell)
    {
        MathNode old = segmentVolume;
        segmentVolume = cell;
        updateValue(SphereQuantity.SegmentVolume.ordinal(), segmentVolume, old);
    }

    /**
     * Read by the next evaluate and recalculate calls; clear sets it back to null.
     */
    public void setForcedTarget(SphereQuantity forcedTarget)
    {
        this.forcedTarget = forcedTarget;
    }

    /**
     * Checks a proposed value for cell i against the other known quantities and returns
     * diagnostics named after the cell. The value is wrapped in a Range, and each rule changes a
     * bound only when the value breaks it and the new bound is tighter than the current one. The
     * range therefore ends with the strongest violated lower and upper bounds. AreaGreatCircle has
     * no case, so it gets only the overflow and non-positive checks.
     */
    @Override
    protected Diagnostics evaluateCell(int i, MathNode cell)
    {
        SphereQuantity q = SphereQuantity.values()[i];
        Diagnostics data = new Diagnostics(i, cellTable.getName(i));
        Range range = new Range(cell.getValue());
        // An overflowing value is rejected at once with a single error, and no bounds are
        // computed.
        if (MathUtils.isOverflow(range.getValue()))
        {
            data.add(new Diagnostic(app.formula.Diagnostic.Severity.Error, Messages.get("Niepoprawna warto\u015b\u0107")));
            return data;
        }
        // A value at or below zero gets a lower bound of zero with the flag true. Across this
        // method the flag is true exactly where the trigger also fires on equality (≤ or ≥
        // comparisons), so equality with such a bound is itself a violation.
        if (range.getValue() <= 0.0D)
        {
            range.setLowerBound(0.0D);
            range.setLowerSet(true);
        }
        double v;
        switch (q)
        {
        case Diameter:
            // Diameter bounds are the radius bounds doubled: at least 2a, 2h, 2√(C/(2π)), and
            // 2√(x/(3π)) for the segment area and for the sector area.
            if (segmentRadius != null)
            {
                v = segmentRadius.getValue() * 2D;
                if (MathUtils.less(range.getValue(), v) && MathUtils.less(range.getLowerBound(), v))
                {
                    range.setLowerBound(v);
                    range.setLowerSet(false);
                }
            }
            if (segmentHeight != null)
            {
                v = segmentHeight.getValue() * 2D;
                if (MathUtils.less(range.getValue(), v) && MathUtils.less(range.getLowerBound(), v))
                {
                    range.setLowerBound(v);
                    range.setLowerSet(false);
                }
            }
            if (capArea != null)
            {
                v = MathUtils.pow(capArea.getValue() / 6.283185307179586, 0.5D) * 2D;
                if (MathUtils.less(range.getValue(), v) && MathUtils.less(range.getLowerBound(), v))
                {
                    range.setLowerBound(v);
                    range.setLowerSet(false);
                }
            }
            if (segmentArea != null)
            {
                v = MathUtils.pow(segmentArea.getValue() / 9.42477796076938, 0.5D) * 2D;
                if (MathUtils.less(range.getValue(), v) && MathUtils.less(range.getLowerBound(), v))
                {
                    range.setLowerBound(v);
                    range.setLowerSet(false);
                }
            }
            if (sectorArea != null)
            {
                v = MathUtils.pow(sectorArea.getValue() / 9.42477796076938, 0.5D) * 2D;
                if (MathUtils.less(range.getValue(), v) && MathUtils.less(range.getLowerBound(), v))
                {
                    range.setLowerBound(v);
                    range.setLowerSet(false);
                }
            }
            break;

        case Radius:
            // R must be at least a, at least h, and at least √(C/(2π)), since C = 2πRh with h ≤ R
            // stays within 2πR². It must also be at least √(x/(3π)) for the segment and sector
            // areas. C = 20π requires R ≥ √10 ≈ 3.16, so R = 5 passes.
            if (segmentRadius != null)
            {
                v = segmentRadius.getValue();
                if (MathUtils.less(range.getValue(), v) && MathUtils.less(range.getLowerBound(), v))
                {
                    range.setLowerBound(v);
                    range.setLowerSet(false);
                }
            }
            if (segmentHeight != null)
            {
                v = segmentHeight.getValue();
                if (MathUtils.less(range.getValue(), v) && MathUtils.less(range.getLowerBound(), v))
                {
                    range.setLowerBound(v);
                    range.setLowerSet(false);
                }
            }
            if (capArea != null)
            {
                v = MathUtils.pow(capArea.getValue() / 6.283185307179586, 0.5D);
                if (MathUtils.less(range.getValue(), v) && MathUtils.less(range.getLowerBound(), v))
                {
                    range.setLowerBound(v);
                    range.setLowerSet(false);
                }
            }
            if (segmentArea != null)
            {
                v = MathUtils.pow(segmentArea.getValue() / 9.42477796076938, 0.5D);
                if (MathUtils.less(range.getValue(), v) && MathUtils.less(range.getLowerBound(), v))
                {
                    range.setLowerBound(v);
                    range.setLowerSet(false);
                }
            }
            if (sectorArea != null)
            {
                v = MathUtils.pow(sectorArea.getValue() / 9.42477796076938, 0.5D);
                if (MathUtils.less(range.getValue(), v) && MathUtils.less(range.getLowerBound(), v))
                {
                    range.setLowerBound(v);
                    range.setLowerSet(false);
                }
            }
            break;

        case Area:
            // The sphere area must be at least 4πa², at least 4πh², twice the cap area, and 4/3 of
            // the segment or sector area. With a = 4 the minimum is 64π, below the 100π of R = 5.
            if (segmentRadius != null)
            {
                v = MathUtils.pow(segmentRadius.getValue(), 2D) * 3.141592653589793 * 4D;
                if (MathUtils.less(range.getValue(), v) && MathUtils.less(range.getLowerBound(), v))
                {
                    range.setLowerBound(v);
                    range.setLowerSet(false);
                }
            }
            if (segmentHeight != null)
            {
                v = MathUtils.pow(segmentHeight.getValue(), 2D) * 3.141592653589793 * 4D;
                if (MathUtils.less(range.getValue(), v) && MathUtils.less(range.getLowerBound(), v))
                {
                    range.setLowerBound(v);
                    range.setLowerSet(false);
                }
            }
            if (capArea != null)
            {
                v = capArea.getValue() * 2D;
                if (MathUtils.less(range.getValue(), v) && MathUtils.less(range.getLowerBound(), v))
                {
                    range.setLowerBound(v);
                    range.setLowerSet(false);
                }
            }
            if (segmentArea != null)
            {
                v = segmentArea.getValue() * 4D / 3D;
                if (MathUtils.less(range.getValue(), v) && MathUtils.less(range.getLowerBound(), v))
                {
                    range.setLowerBound(v);
                    range.setLowerSet(false);
                }
            }
            if (sectorArea != null)
            {
                v = sectorArea.getValue() * 4D / 3D;
                if (MathUtils.less(range.getValue(), v) && MathUtils.less(range.getLowerBound(), v))
                {
                    range.setLowerBound(v);
                    range.setLowerSet(false);
                }
            }
            break;

        case Volume:
            // Applies (4/3)π·x³ to each radius-like lower bound: a, h, √(C/(2π)) and √(x/(3π)).
            // The volume must also be at least twice the segment volume and twice the sector
            // volume; 2·100π/3 is below 500π/3.
            if (segmentRadius != null)
            {
                v = MathUtils.pow(segmentRadius.getValue(), 3D) * 3.141592653589793 * 4D / 3D;
                if (MathUtils.less(range.getValue(), v) && MathUtils.less(range.getLowerBound(), v))
                {
                    range.setLowerBound(v);
                    range.setLowerSet(false);
                }
            }
            if (segmentHeight != null)
            {
                v = MathUtils.pow(segmentHeight.getValue(), 3D) * 3.141592653589793 * 4D / 3D;
                if (MathUtils.less(range.getValue(), v) && MathUtils.less(range.getLowerBound(), v))
                {
                    range.setLowerBound(v);
                    range.setLowerSet(false);
                }
            }
            if (capArea != null)
            {
                v = MathUtils.pow(MathUtils.pow(capArea.getValue() / 6.283185307179586, 0.5D), 3D) * 3.141592653589793 * 4D / 3D;
                if (MathUtils.less(range.getValue(), v) && MathUtils.less(range.getLowerBound(), v))
                {
                    range.setLowerBound(v);
                    range.setLowerSet(false);
                }
            }
            if (segmentArea != null)
            {
                v = MathUtils.pow(MathUtils.pow(segmentArea.getValue() / 9.42477796076938, 0.5D), 3D) * 3.141592653589793 * 4D / 3D;
                if (MathUtils.less(range.getValue(), v) && MathUtils.less(range.getLowerBound(), v))
                {
                    range.setLowerBound(v);
                    range.setLowerSet(false);
                }
            }
            if (sectorArea != null)
            {
                v = MathUtils.pow(MathUtils.pow(sectorArea.getValue() / 9.42477796076938, 0.5D), 3D) * 3.141592653589793 * 4D / 3D;
                if (MathUtils.less(range.getValue(), v) && MathUtils.less(range.getLowerBound(), v))
                {
                    range.setLowerBound(v);
                    range.setLowerSet(false);
                }
            }
            if (segmentVolume != null)
            {
                v = segmentVolume.getValue() * 2D;
                if (MathUtils.less(range.getValue(), v) && MathUtils.less(range.getLowerBound(), v))
                {
                    range.setLowerBound(v);
                    range.setLowerSet(false);
                }
            }
            if (sectorVolume != null)
            {
                v = sectorVolume.getValue() * 2D;
                if (MathUtils.less(range.getValue(), v) && MathUtils.less(range.getLowerBound(), v))
                {
                    range.setLowerBound(v);
                    range.setLowerSet(false);
                }
            }
            break;

        case PerimeterGreatCircle:
            // Each perimeter bound is 2π times the matching radius lower bound; a = 4 requires at
            // least 8π.
            if (segmentRadius != null)
            {
                v = segmentRadius.getValue() * 2D * 3.141592653589793;
                if (MathUtils.less(range.getValue(), v) && MathUtils.less(range.getLowerBound(), v))
                {
                    range.setLowerBound(v);
                    range.setLowerSet(false);
                }
            }
            if (segmentHeight != null)
            {
                v = segmentHeight.getValue() * 2D * 3.141592653589793;
                if (MathUtils.less(range.getValue(), v) && MathUtils.less(range.getLowerBound(), v))
                {
                    range.setLowerBound(v);
                    range.setLowerSet(false);
                }
            }
            if (capArea != null)
            {
                v = MathUtils.pow(capArea.getValue() / 6.283185307179586, 0.5D) * 2D * 3.141592653589793;
                if (MathUtils.less(range.getValue(), v) && MathUtils.less(range.getLowerBound(), v))
                {
                    range.setLowerBound(v);
                    range.setLowerSet(false);
                }
            }
            if (segmentArea != null)
            {
                v = MathUtils.pow(segmentArea.getValue() / 9.42477796076938, 0.5D) * 2D * 3.141592653589793;
                if (MathUtils.less(range.getValue(), v) && MathUtils.less(range.getLowerBound(), v))
                {
                    range.setLowerBound(v);
                    range.setLowerSet(false);
                }
            }
            if (sectorArea != null)
            {
                v = MathUtils.pow(sectorArea.getValue() / 9.42477796076938, 0.5D) * 2D * 3.141592653589793;
                if (MathUtils.less(range.getValue(), v) && MathUtils.less(range.getLowerBound(), v))
                {
                    range.setLowerBound(v);
                    range.setLowerSet(false);
                }
            }
            break;

        case SectorArea:
            // The sector area must be at least 1.5 times the cap area and at least the segment
            // area. With C = 20π and S = 36π, the lower bound is 36π, and 40π passes.
            if (capArea != null)
            {
                v = capArea.getValue() * 1.5D;
                if (MathUtils.less(range.getValue(), v) && MathUtils.less(range.getLowerBound(), v))
                {
                    range.setLowerBound(v);
                    range.setLowerSet(false);
                }
            }
            // outputValue is the sphere area. Here it puts an upper bound on the sector area
            // of 0.75 of it.
            if (outputValue != null)
            {
                v = outputValue.getValue() * 0.75D;
                if (MathUtils.greater(range.getValue(), v) && MathUtils.greater(range.getUpperBound(), v))
                {
                    range.setUpperBound(v);
                    range.setUpperSet(false);
                }
            }
            if (segmentArea != null)
            {
                v = segmentArea.getValue();
                if (MathUtils.less(range.getValue(), v) && MathUtils.less(range.getLowerBound(), v))
                {
                    range.setLowerBound(v);
                    range.setLowerSet(false);
                }
            }
            break;

        case SectorVolume:
            if (volume != null)
            {
                v = volume.getValue() / 2D;
                if (MathUtils.greater(range.getValue(), v) && MathUtils.greater(range.getUpperBound(), v))
                {
                    range.setUpperBound(v);
                    range.setUpperSet(false);
                }
            }
            if (segmentVolume != null)
            {
                v = segmentVolume.getValue();
                if (MathUtils.less(range.getValue(), v) && MathUtils.less(range.getLowerBound(), v))
                {
                    range.setLowerBound(v);
                    range.setLowerSet(false);
                }
            }
            break;

        case SegmentArea:
            // Relative to the cap area, the segment area must stay below 2C, with equality also
            // rejected, and at least 1.5C. It is further capped by 0.75 of the sphere area and by
            // the sector area. C = 20π gives a window from 30π to 40π, and 36π fits.
            if (capArea != null)
            {
                v = capArea.getValue() * 2D;
                if (MathUtils.greaterOrEqual(range.getValue(), v) && MathUtils.greaterOrEqual(range.getUpperBound(), v))
                {
                    range.setUpperBound(v);
                    range.setUpperSet(true);
                }
                v = capArea.getValue() * 1.5D;
                if (MathUtils.less(range.getValue(), v) && MathUtils.less(range.getLowerBound(), v))
                {
                    range.setLowerBound(v);
                    range.setLowerSet(false);
                }
            }
            if (outputValue != null)
            {
                v = outputValue.getValue() * 0.75D;
                if (MathUtils.greater(range.getValue(), v) && MathUtils.greater(range.getUpperBound(), v))
                {
                    range.setUpperBound(v);
                    range.setUpperSet(false);
                }
            }
            if (sectorArea != null)
            {
                v = sectorArea.getValue();
                if (MathUtils.greater(range.getValue(), v) && MathUtils.greater(range.getUpperBound(), v))
                {
                    range.setUpperBound(v);
                    range.setUpperSet(false);
                }
            }
            break;

        case SegmentVolume:
            // Upper bounds only: at most half the sphere volume and at most the sector volume.
            // 52π/3 is below both 100π/3 and 250π/3.
            if (volume != null)
            {
                v = volume.getValue() / 2D;
                if (MathUtils.greater(range.getValue(), v) && MathUtils.greater(range.getUpperBound(), v))
                {
                    range.setUpperBound(v);
                    range.setUpperSet(false);
                }
            }
            if (sectorVolume != null)
            {
                v = sectorVolume.getValue();
                if (MathUtils.greater(range.getValue(), v) && MathUtils.greater(range.getUpperBound(), v))
                {
                    range.setUpperBound(v);
                    range.setUpperSet(false);
                }
            }
            break;

        case SegmentRadius:
            // a must not exceed R, must be at least h, must stay below √(C/π) with equality
            // rejected, and must be at least √(C/(2π)). C = 20π gives roughly 3.16 ≤ a < 4.47, and
            // a = 4 fits.
            if (radius != null)
            {
                v = radius.getValue();
                if (MathUtils.greater(range.getValue(), v) && MathUtils.greater(range.getUpperBound(), v))
                {
                    range.setUpperBound(v);
                    range.setUpperSet(false);
                }
            }
            if (segmentHeight != null)
            {
                v = segmentHeight.getValue();
                if (MathUtils.less(range.getValue(), v) && MathUtils.less(range.getLowerBound(), v))
                {
                    range.setLowerBound(v);
                    range.setLowerSet(false);
                }
            }
            if (capArea != null)
            {
                v = MathUtils.pow(capArea.getValue() / 3.141592653589793, 0.5D);
                if (MathUtils.greaterOrEqual(range.getValue(), v) && MathUtils.greaterOrEqual(range.getUpperBound(), v))
                {
                    range.setUpperBound(v);
                    range.setUpperSet(true);
                }
                v = MathUtils.pow(capArea.getValue() / 6.283185307179586, 0.5D);
                if (MathUtils.less(range.getValue(), v) && MathUtils.less(range.getLowerBound(), v))
                {
                    range.setLowerBound(v);
                    range.setLowerSet(false);
                }
            }
            break;

        case SegmentHeight:
            // Upper bounds only: h ≤ R, h ≤ a and h ≤ √(C/(2π)). With C = 20π, the height 2 is
            // under √10.
            if (radius != null)
            {
                v = radius.getValue();
                if (MathUtils.greater(range.getValue(), v) && MathUtils.greater(range.getUpperBound(), v))
                {
                    range.setUpperBound(v);
                    range.setUpperSet(false);
                }
            }
            if (segmentRadius != null)
            {
                v = segmentRadius.getValue();
                if (MathUtils.greater(range.getValue(), v) && MathUtils.greater(range.getUpperBound(), v))
                {
                    range.setUpperBound(v);
                    range.setUpperSet(false);
                }
            }
            if (capArea != null)
            {
                v = MathUtils.pow(capArea.getValue() / 6.283185307179586, 0.5D);
                if (MathUtils.greater(range.getValue(), v) && MathUtils.greater(range.getUpperBound(), v))
                {
                    range.setUpperBound(v);
                    range.setUpperSet(false);
                }
            }
            break;

        case CapArea:
            // Lower bounds are πa² (equality rejected), πh², and half the segment area (equality
            // rejected). Upper bounds are 2πa², 2πR², 2/3 of the segment area, and half the sphere
            // area. With a = 4, h = 2, R = 5, S = 36π and A = 100π, the window is above 18π up to
            // 24π, and 20π fits.
            if (segmentRadius != null)
            {
                v = MathUtils.pow(segmentRadius.getValue(), 2D) * 3.141592653589793;
                if (MathUtils.lessOrEqual(range.getValue(), v) && MathUtils.lessOrEqual(range.getLowerBound(), v))
                {
                    range.setLowerBound(v);
                    range.setLowerSet(true);
                }
                v = MathUtils.pow(segmentRadius.getValue(), 2D) * 3.141592653589793 * 2D;
                if (MathUtils.greater(range.getValue(), v) && MathUtils.greater(range.getUpperBound(), v))
                {
                    range.setUpperBound(v);
                    range.setUpperSet(false);
                }
            }
            if (segmentHeight != null)
            {
                v = MathUtils.pow(segmentHeight.getValue(), 2D) * 3.141592653589793;
                if (MathUtils.less(range.getValue(), v) && MathUtils.less(range.getLowerBound(), v))
                {
                    range.setLowerBound(v);
                    range.setLowerSet(false);
                }
            }
            if (radius != null)
            {
                v = MathUtils.pow(radius.getValue(), 2D) * 3.141592653589793 * 2D;
                if (MathUtils.greater(range.getValue(), v) && MathUtils.greater(range.getUpperBound(), v))
                {
                    range.setUpperBound(v);
                    range.setUpperSet(false);
                }
            }
            if (segmentArea != null)
            {
                v = segmentArea.getValue() / 2D;
                if (MathUtils.lessOrEqual(range.getValue(), v) && MathUtils.lessOrEqual(range.getLowerBound(), v))
                {
                    range.setLowerBound(v);
                    range.setLowerSet(true);
                }
                v = segmentArea.getValue() * 2D / 3D;
                if (MathUtils.greater(range.getValue(), v) && MathUtils.greater(range.getUpperBound(), v))
                {
                    range.setUpperBound(v);
                    range.setUpperSet(false);
                }
            }
            if (outputValue != null)
            {
                v = outputValue.getValue() / 2D;
                if (MathUtils.greater(range.getValue(), v) && MathUtils.greater(range.getUpperBound(), v))
                {
                    range.setUpperBound(v);
                    range.setUpperSet(false);
                }
            }
            break;

        default:
            break;
        }
        // The final bounds and their flags go to validateRange together with data, which is then
        // returned.
        validateRange(data, range.getLowerBound(), range.isLowerSet(), range.getUpperBound(), range.isUpperSet());
        return data;
    }

    public void setVolume(MathNode cell)
    {
        MathNode old = volume;
        volume = cell;
        updateValue(SphereQuantity.Volume.ordinal(), volume, old);
    }

    /**
     * Builds the reference list of formulas as six titled LineList groups: basic sphere formulas,
     * great-circle formulas from the circle solver, then sector, cap, segment and supplementary
     * formulas. Titles are looked up through Messages. Only the generic overloads of steps are
     * used, so no current values appear.
     */
    @Override
    public ArrayList getFlaggedList()
    {
        ArrayList list = new ArrayList();
        LineList p = new LineList();
        p.setTitle(Messages.get("Wzory podstawowe"));
        p.append(new MathLine(steps.sphereVolumeFromRadius()));
        p.append(new MathLine(steps.sphereAreaFromRadius()));
        p.append(new MathLine(steps.diameterFromRadius()));
        list.add(p);
        // resetSolver must run first, so that solver exists before its styles and cell table are
        // read for the great-circle group.
        resetSolver();
        LineList p2 = new LineList();
        p2.setTitle(Messages.get("Ko\u0142o wielkie"));
        p2.append(new MathLine(resolveDependencies(solver.getStyles().getThird(), solver.getCellTable())));
        p2.append(new MathLine(resolveDependencies(solver.getStyles().getFourth(), solver.getCellTable())));
        list.add(p2);
        LineList p3 = new LineList();
        p3.setTitle(Messages.get("Wycinek kuli"));
        p3.append(new MathLine(steps.sectorVolumeFromRadiusAndHeight()));
        p3.append(new MathLine(steps.sectorVolumeFromRadiusAndCap()));
        p3.append(new MathLine(steps.sectorAreaFromRadiusHeight()));
        list.add(p3);
        LineList p4 = new LineList();
        p4.setTitle(Messages.get("Czasza kuli"));
        p4.append(new MathLine(steps.capAreaFromRadiusHeight()));
        p4.append(new MathLine(steps.capAreaFromSegment()));
        p4.append(new MathLine(steps.sectorVolumeVariableFormula(SphereQuantity.CapArea.ordinal())));
        list.add(p4);
        LineList p5 = new LineList();
        p5.setTitle(Messages.get("Odcinek kuli"));
        p5.append(new MathLine(steps.segmentVolumeFromRadius()));
        p5.append(new MathLine(steps.segmentVolumeFromSegmentRadius(), 1));
        p5.append(new MathLine(steps.segmentAreaFromRadiusHeight()));
        p5.append(new MathLine(steps.segmentAreaFromCapArea()));
        list.add(p5);
        LineList p6 = new LineList();
        p6.setTitle(Messages.get("Wzory uzupe\u0142niaj\u0105ce"));
        p6.append(new MathLine(steps.radiusFromVolume()));
        p6.append(new MathLine(steps.radiusFromArea()));
        p6.append(new MathLine(steps.radiusFromDiameter(), 1));
        p6.append(new MathLine(steps.radiusFromSegment()));
        p6.append(new MathLine(steps.segmentHeightFromRadius()));
        p6.append(new MathLine(steps.segmentRadiusFromRadiusHeight(), 1));
        p6.append(new MathLine(steps.radiusFromSectorVolume()));
        p6.append(new MathLine(steps.segmentHeightFromVolume(), 1));
        p6.append(new MathLine(steps.capAreaVariableFormula(SphereQuantity.Radius.ordinal())));
        p6.append(new MathLine(steps.capAreaVariableFormula(SphereQuantity.SegmentHeight.ordinal()), 1));
        p6.append(new MathLine(steps.segmentVariableFormula(SphereQuantity.SegmentRadius.ordinal())));
        p6.append(new MathLine(steps.segmentVariableFormula(SphereQuantity.SegmentHeight.ordinal()), 1));
        p6.append(new MathLine(steps.sectorVolumeVariableFormula(SphereQuantity.Radius.ordinal())));
        list.add(p6);
        return list;
    }

    /**
     * Computes A = 4πR² and stores it in outputValue, where the area lives; R = 5 gives 100π.
     */
    public void deriveArea()
    {
        if (radius == null)
            return;
        int id = SphereQuantity.Area.ordinal();
        beginCalculation(id);
        getCalculations(id).addItem(new MathLine(steps.sphereAreaFromRadius()));
        calculateInputs(id, new int[] {
            SphereQuantity.Radius.ordinal()
        });
        getCalculations(id).addItem(new MathLine(steps.sphereAreaFromRadius(radius)));
        outputValue = CompositeExpression.multiply(CompositeExpression.multiply(CompositeExpression.power(radius, new Fraction(2L)), new FractionExpression(4L)), new PiTerm());
        getCalculations(id).addItem(new MathLine(steps.formulaFor(id, outputValue)));
        endCalculation(id);
    }

    public MathNode getRadius()
    {
        return radius;
    }

    /**
     * Hands the radius to the circle solver with Area as target, then copies the solver's formula
     * sheet and calculation lines into this sphere's AreaGreatCircle sheet. If the solver yields
     * no area, the method returns before beginCalculation, so no sheet is opened and the cell
     * stays null.
     */
    public void deriveAreaGreatCircle()
    {
        if (radius == null)
            return;
        resetSolver();
        if (solver == null)
            return;
        int id = SphereQuantity.AreaGreatCircle.ordinal();
        solver.setTarget(CircleQuantity2.Area);
        solver.evaluate(CircleQuantity2.Radius.ordinal(), radius);
        if (solver.getCellValue(CircleQuantity2.Area.ordinal()) == null)
        {
            return;
        } else
        {
            beginCalculation(id);
            solver.expandLists(CircleQuantity2.Area.ordinal());
            // The solver's sheet is appended before calculateInputs, so the circle formula heads
            // this sheet and the solver's calculation lines come last.
            appendPart(id, solver.getFormulaSheet(CircleQuantity2.Area.ordinal()));
            calculateInputs(id, new int[] {
                SphereQuantity.Radius.ordinal()
            });
            setCell(id, solver.getCellValue(CircleQuantity2.Area.ordinal()));
            appendList(id, solver.getCalculations(CircleQuantity2.Area.ordinal()), 0);
            endCalculation(id);
            return;
        }
    }

    /**
     * Captures outputValue before the base setter replaces it, so updateValue can report the Area
     * cell together with its previous value.
     */
    @Override
    public void setCenter(MathNode cell)
    {
        MathNode old = outputValue;
        super.setCenter(cell);
        updateValue(SphereQuantity.Area.ordinal(), outputValue, old);
    }

    /**
     * Computes C = 2πRh; R = 5 and h = 2 give 20π.
     */
    public void deriveCapFromRadiusHeight()
    {
        if (radius == null || segmentHeight == null)
            return;
        int id = SphereQuantity.CapArea.ordinal();
        beginCalculation(id);
        getCalculations(id).addItem(new MathLine(steps.capAreaFromRadiusHeight()));
        calculateInputs(id, new int[] {
            SphereQuantity.Radius.ordinal(), SphereQuantity.SegmentHeight.ordinal()
        });
        getCalculations(id).addItem(new MathLine(steps.capAreaFromRadiusHeight(radius, segmentHeight)));
        capArea = CompositeExpression.multiply(new FractionExpression(2L), CompositeExpression.multiplyAll(new PiTerm(), radius, segmentHeight));
        getCalculations(id).addItem(new MathLine(steps.formulaFor(id, capArea)));
        endCalculation(id);
    }

    /**
     * Computes C = S − πa², the segment surface minus its base disc; S = 36π and a = 4 give 20π.
     */
    public void deriveCapFromSegmentArea()
    {
        if (segmentArea == null || segmentRadius == null)
            return;
        int id = SphereQuantity.CapArea.ordinal();
        beginCalculation(id);
        getCalculations(id).addItem(new MathLine(steps.capAreaFromSegmentArea()));
        calculateInputs(id, new int[] {
            SphereQuantity.SegmentArea.ordinal(), SphereQuantity.SegmentRadius.ordinal()
        });
        getCalculations(id).addItem(new MathLine(steps.capAreaFromSegmentArea(segmentArea, segmentRadius)));
        MathNode result = CompositeExpression.add(segmentArea, CompositeExpression.negate(CompositeExpression.multiply(new PiTerm(), CompositeExpression.power(segmentRadius, new Fraction(2L)))));
        setCell(id, result);
        getCalculations(id).addItem(new MathLine(steps.formulaFor(id, result)));
        endCalculation(id);
    }

    public void setDiameter(MathNode cell)
    {
        MathNode old = diameter;
        diameter = cell;
        updateValue(SphereQuantity.Diameter.ordinal(), diameter, old);
    }

    /**
     * Computes C = π(h² + a²); h = 2 and a = 4 give 20π, the same value as 2πRh for R = 5.
     */
    public void deriveCapFromSegmentRadius()
    {
        if (segmentRadius == null || segmentHeight == null)
            return;
        int id = SphereQuantity.CapArea.ordinal();
        beginCalculation(id);
        getCalculations(id).addItem(new MathLine(steps.capAreaFromSegment()));
        calculateInputs(id, new int[] {
            SphereQuantity.SegmentRadius.ordinal(), SphereQuantity.SegmentHeight.ordinal()
        });
        getCalculations(id).addItem(new MathLine(steps.capAreaFromSegment(segmentHeight, segmentRadius)));
        MathNode a = CompositeExpression.power(segmentHeight, new Fraction(2L));
        MathNode b = CompositeExpression.power(segmentRadius, new Fraction(2L));
        capArea = CompositeExpression.multiply(new PiTerm(), CompositeExpression.add(a, b));
        getCalculations(id).addItem(new MathLine(steps.formulaFor(id, capArea)));
        endCalculation(id);
    }

    /**
     * Computes d = 2R, written straight to the field.
     */
    public void deriveDiameter()
    {
        if (radius == null)
            return;
        int id = SphereQuantity.Diameter.ordinal();
        beginCalculation(id);
        getCalculations(id).addItem(new MathLine(steps.diameterFromRadius()));
        calculateInputs(id, new int[] {
            SphereQuantity.Radius.ordinal()
        });
        getCalculations(id).addItem(new MathLine(steps.diameterFromRadius(radius)));
        diameter = CompositeExpression.multiply(radius, new FractionExpression(2L));
        getCalculations(id).addItem(new MathLine(steps.formulaFor(id, diameter)));
        endCalculation(id);
    }

    /**
     * Computes h = R − √(R² − a²), the smaller of the two heights that fit R and a. R = 5 and a =
     * 4 give 5 − 3 = 2.
     */
    public void deriveSegmentHeight()
    {
        if (radius == null || segmentRadius == null)
            return;
        int id = SphereQuantity.SegmentHeight.ordinal();
        beginCalculation(id);
        getCalculations(id).addItem(new MathLine(steps.segmentHeightFromRadius()));
        calculateInputs(id, new int[] {
            SphereQuantity.Radius.ordinal(), SphereQuantity.SegmentRadius.ordinal()
        });
        getCalculations(id).addItem(new MathLine(steps.segmentHeightFromRadius(radius, segmentRadius)));
        MathNode a = CompositeExpression.power(radius, new Fraction(2L));
        MathNode b = CompositeExpression.power(segmentRadius, new Fraction(2L));
        segmentHeight = CompositeExpression.add(radius, CompositeExpression.negate(CompositeExpression.power(CompositeExpression.add(a, CompositeExpression.negate(b)), new Fraction(1L, 2L))));
        getCalculations(id).addItem(new MathLine(steps.formulaFor(id, segmentHeight)));
        endCalculation(id);
    }

    /**
     * Uses the same delegation as deriveAreaGreatCircle, with Perimeter as the solver's target and
     * sheet source.
     */
    public void derivePerimeterGreatCircle()
    {
        if (radius == null)
            return;
        resetSolver();
        if (solver == null)
            return;
        int id = SphereQuantity.PerimeterGreatCircle.ordinal();
        solver.setTarget(CircleQuantity2.Perimeter);
        solver.evaluate(CircleQuantity2.Radius.ordinal(), radius);
        if (solver.getCellValue(CircleQuantity2.Perimeter.ordinal()) == null)
        {
            return;
        } else
        {
            beginCalculation(id);
            solver.expandLists(CircleQuantity2.Perimeter.ordinal());
            appendPart(id, solver.getFormulaSheet(CircleQuantity2.Perimeter.ordinal()));
            calculateInputs(id, new int[] {
                SphereQuantity.Radius.ordinal()
            });
            setCell(id, solver.getCellValue(CircleQuantity2.Perimeter.ordinal()));
            appendList(id, solver.getCalculations(CircleQuantity2.Perimeter.ordinal()), 0);
            endCalculation(id);
            return;
        }
    }

    /**
     * Computes R = √(A/(4π)): the quotient of A/4 over π carries the 1/2 fraction, and A = 100π
     * gives √25 = 5. outputValue is cloned so the area node is not placed inside the radius
     * expression.
     */
    public void deriveRadiusFromArea()
    {
        if (outputValue == null)
        {
            return;
        } else
        {
            int id = SphereQuantity.Radius.ordinal();
            beginCalculation(id);
            getCalculations(id).addItem(new MathLine(steps.radiusFromArea()));
            calculateInputs(id, new int[] {
                SphereQuantity.Area.ordinal()
            });
            getCalculations(id).addItem(new MathLine(steps.radiusFromArea(outputValue)));
            CompositeExpression result = new CompositeExpression(CompositeExpression.multiply(new FractionExpression(1L, 4L), outputValue.clone()), Operator.Division, new Fraction(1L, 2L));
            // radius and result are the same object, so setting the divisor on result and
            // resetting radius complete one expression.
            radius = result;
            result.setDivisor(new PiTerm());
            radius.reset();
            getCalculations(id).addItem(new MathLine(steps.formulaFor(id, radius)));
            endCalculation(id);
            return;
        }
    }

    /**
     * Runs the circle solver the other way round: the great-circle area goes in and Radius is the
     * target. With no result, no sheet is opened.
     */
    public void deriveRadiusFromAreaGreatCircle()
    {
        if (areaGreatCircle == null)
            return;
        resetSolver();
        if (solver == null)
            return;
        int id = SphereQuantity.Radius.ordinal();
        solver.setTarget(CircleQuantity2.Radius);
        solver.evaluate(CircleQuantity2.Area.ordinal(), areaGreatCircle);
        if (solver.getCellValue(CircleQuantity2.Radius.ordinal()) == null)
        {
            return;
        } else
        {
            beginCalculation(id);
            solver.expandLists(CircleQuantity2.Radius.ordinal());
            appendPart(id, solver.getFormulaSheet(CircleQuantity2.Radius.ordinal()));
            calculateInputs(id, new int[] {
                SphereQuantity.AreaGreatCircle.ordinal()
            });
            setCell(id, solver.getCellValue(CircleQuantity2.Radius.ordinal()));
            appendList(id, solver.getCalculations(CircleQuantity2.Radius.ordinal()), 0);
            endCalculation(id);
            return;
        }
    }

    /**
     * Computes R = d/2, written straight to the field.
     */
    public void deriveRadiusFromDiameter()
    {
        if (diameter == null)
        {
            return;
        } else
        {
            int id = SphereQuantity.Radius.ordinal();
            beginCalculation(id);
            getCalculations(id).addItem(new MathLine(steps.radiusFromDiameter()));
            calculateInputs(id, new int[] {
                SphereQuantity.Diameter.ordinal()
            });
            getCalculations(id).addItem(new MathLine(steps.radiusFromDiameter(diameter)));
            radius = CompositeExpression.multiply(diameter, new FractionExpression(1L, 2L));
            getCalculations(id).addItem(new MathLine(steps.formulaFor(id, radius)));
            endCalculation(id);
            return;
        }
    }

    /**
     * Like deriveRadiusFromAreaGreatCircle, but feeds the great-circle perimeter into the solver's
     * Perimeter cell.
     */
    public void deriveRadiusFromPerimeter()
    {
        if (perimeterGreatCircle == null)
            return;
        resetSolver();
        if (solver == null)
            return;
        int id = SphereQuantity.Radius.ordinal();
        solver.setTarget(CircleQuantity2.Radius);
        solver.evaluate(CircleQuantity2.Perimeter.ordinal(), perimeterGreatCircle);
        if (solver.getCellValue(CircleQuantity2.Radius.ordinal()) == null)
        {
            return;
        } else
        {
            beginCalculation(id);
            solver.expandLists(CircleQuantity2.Radius.ordinal());
            appendPart(id, solver.getFormulaSheet(CircleQuantity2.Radius.ordinal()));
            calculateInputs(id, new int[] {
                SphereQuantity.PerimeterGreatCircle.ordinal()
            });
            setCell(id, solver.getCellValue(CircleQuantity2.Radius.ordinal()));
            appendList(id, solver.getCalculations(CircleQuantity2.Radius.ordinal()), 0);
            endCalculation(id);
            return;
        }
    }

    /**
     * Computes R = (h² + a²)/(2h), the circle through the cap rim and top. h = 2 and a = 4 give
     * 20/4 = 5.
     */
    public void deriveRadiusFromSegment()
    {
        if (segmentHeight == null || segmentRadius == null)
        {
            return;
        } else
        {
            int id = SphereQuantity.Radius.ordinal();
            beginCalculation(id);
            getCalculations(id).addItem(new MathLine(steps.radiusFromSegment()));
            calculateInputs(id, new int[] {
                SphereQuantity.SegmentHeight.ordinal(), SphereQuantity.SegmentRadius.ordinal()
            });
            getCalculations(id).addItem(new MathLine(steps.radiusFromSegment(segmentHeight, segmentRadius)));
            CompositeExpression result = new CompositeExpression(CompositeExpression.add(CompositeExpression.power(segmentHeight, new Fraction(2L)), CompositeExpression.power(segmentRadius, new Fraction(2L))), Operator.Division);
            result.setDivisor(CompositeExpression.multiply(segmentHeight, new FractionExpression(2L)));
            result.reset();
            radius = result;
            getCalculations(id).addItem(new MathLine(steps.formulaFor(id, radius)));
            endCalculation(id);
            return;
        }
    }

    /**
     * Inverts V = πh²(3R − h)/3 to R = V/(πh²) + h/3. V = 52π/3 and h = 2 give 13/3 + 2/3 = 5.
     * segmentVolume is cloned before becoming the dividend.
     */
    public void deriveRadiusFromSegmentVolume()
    {
        if (segmentHeight == null || segmentVolume == null)
        {
            return;
        } else
        {
            int id = SphereQuantity.Radius.ordinal();
            beginCalculation(id);
            getCalculations(id).addItem(new MathLine(steps.segmentVolumeFromRadius()));
            getCalculations(id).addItem(new MathLine(steps.radiusFromSegmentVolume()));
            calculateInputs(id, new int[] {
                SphereQuantity.SegmentHeight.ordinal(), SphereQuantity.SegmentVolume.ordinal()
            });
            getCalculations(id).addItem(new MathLine(steps.radiusFromSegmentVolume(segmentVolume, segmentHeight)));
            MathNode v = CompositeExpression.power(segmentHeight, new Fraction(2L));
            CompositeExpression rd = new CompositeExpression(segmentVolume.clone(), Operator.Division);
            rd.setDivisor(CompositeExpression.multiply(v, new PiTerm()));
            rd.reset();
            radius = CompositeExpression.add(rd, CompositeExpression.multiply(segmentHeight, new FractionExpression(1L, 3L)));
            getCalculations(id).addItem(new MathLine(steps.formulaFor(id, radius)));
            endCalculation(id);
            return;
        }
    }

    /**
     * Computes R = ∛(3V/(4π)): the quotient of 3V/4 over π carries the 1/3 fraction, and V =
     * 500π/3 gives ∛125 = 5.
     */
    public void deriveRadiusFromVolume()
    {
        if (volume == null)
        {
            return;
        } else
        {
            int id = SphereQuantity.Radius.ordinal();
            beginCalculation(id);
            getCalculations(id).addItem(new MathLine(steps.radiusFromVolume()));
            calculateInputs(id, new int[] {
                SphereQuantity.Volume.ordinal()
            });
            getCalculations(id).addItem(new MathLine(steps.radiusFromVolume(volume)));
            CompositeExpression result = new CompositeExpression(CompositeExpression.multiply(volume, new FractionExpression(3L, 4L)), Operator.Division, new Fraction(1L, 3L));
            radius = result;
            result.setDivisor(new PiTerm());
            radius.reset();
            getCalculations(id).addItem(new MathLine(steps.formulaFor(id, radius)));
            endCalculation(id);
            return;
        }
    }

    /**
     * Nulls each current output cell through setCell, without change events, before the base
     * resets its sheets. Input cells keep their values.
     */
    @Override
    public void resetSheets()
    {
        for (Integer id : (ArrayList<Integer>) outputIds)
        {
            setCell(id, null);
        }

        super.resetSheets();
    }

    @Override
    public String getTitle()
    {
        return Messages.get("Kula");
    }

    /**
     * Reads cell i through the matching getter. Derive methods such as deriveCapFromSegment use it
     * to fetch a quantity that is chosen at run time.
     */
    @Override
    public MathNode getCellValue(int i)
    {
        SphereQuantity q = SphereQuantity.values()[i];
        switch (q)
        {
        case Diameter:
            return getDiameter();

        case Radius:
            return getRadius();

        case Area:
            return getPivot();

        case Volume:
            return getVolume();

        case AreaGreatCircle:
            return getAreaGreatCircle();

        case PerimeterGreatCircle:
            return getPerimeterGreatCircle();

        case SectorArea:
            return getSectorArea();

        case SectorVolume:
            return getSectorVolume();

        case SegmentArea:
            return getSegmentArea();

        case SegmentVolume:
            return getSegmentVolume();

        case SegmentRadius:
            return getSegmentRadius();

        case SegmentHeight:
            return getSegmentHeight();

        case CapArea:
            return getCapArea();

        default:
            return null;
        }
    }

    /**
     * Supplies the default labels from SphereFormulas as names.
     */
    public SphereCalculator(ArgumentTable cellTable)
    {
        this(cellTable, SphereFormulas.getLabels());
    }

    /**
     * cellTable and names are stored in the inherited fields, and steps is built from the same
     * pair, so sheet lines use this table's arguments and labels.
     */
    public SphereCalculator(ArgumentTable cellTable, LinkedHashMap names)
    {
        this.cellTable = cellTable;
        this.names = names;
        steps = new SphereFormulas(cellTable, names);
    }
}
