/*
 * Models a regular tetrahedron as a set of linked cells: side length, height, total area, volume,
 * face height, face area, base perimeter, inradius, circumradius and the two sphere volumes, each
 * indexed by its PyramidProperty2 ordinal. When a value is entered, recalculate makes repeated
 * passes in which canDerive picks one formula per missing cell and runs it, so a single input can
 * fill every other cell. Some cells are computed here directly as symbolic expressions. Face,
 * perimeter and sphere cells are handed to a lazily built equilateral-triangle solver or sphere
 * calculator, whose formula sheets and steps are copied back into this object's calculation
 * record.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import math.CompositeExpression;
import math.ExprUtils;
import math.Fraction;
import math.FractionExpression;
import math.LineList;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.Range;
import i18n.Messages;

/**
 * Area and BasePerimeter have no field of their own: they live in the inherited outputValue and
 * inputValue. setCell, getCellValue, evaluate, setCenter and setOrigin all rely on that same
 * mapping, so a change to one must be matched in all of them.
 */
public class RegularTetrahedron extends AbstractFormula {

    /**
     * Equilateral-triangle helper for one face, built on first use by initTriangle and cleared on
     * each later use.
     */
    private TriangleSolver2 triangle;
    /**
     * These nine fields hold the current values of the non-inherited cells. null means the cell is
     * empty, and every derive and compute method tests for that before it runs.
     */
    private MathNode sideLength;
    private MathNode volume;
    private MathNode height;
    private MathNode faceHeight;
    private MathNode faceArea;
    private MathNode inradius;
    private MathNode circumradius;
    private MathNode insphereVolume;
    private MathNode circumsphereVolume;

    /**
     * Built on first use by initInsphere and initCircumsphere; until then they are null and must
     * not be dereferenced directly.
     */
    private SphereCalculator inscribedSphere;
    private SphereCalculator circumscribedSphere;

    /**
     * Produces both the symbolic formula lines and the lines with values substituted in, used in
     * every calculation record.
     */
    private TetrahedronFormulas formulas;

    /**
     * Uses the default formula table and, through the one-argument constructor, the localized
     * labels.
     */
    public RegularTetrahedron() {
        this(TetrahedronFormulas.createFormulaTable());
    }

    public RegularTetrahedron(ArgumentTable cellTable) {
        this(cellTable, TetrahedronFormulas.localizedLabels());
    }

    /**
     * Stores the shared cell table and labels before building the formula helper, because
     * TetrahedronFormulas is created from those same two objects.
     */
    public RegularTetrahedron(ArgumentTable cellTable, LinkedHashMap names) {
        this.cellTable = cellTable;
        this.names = names;

        formulas = new TetrahedronFormulas(cellTable, names);

    }

    /**
     * Maps a circumsphere property to the sphere calculator's quantity. Any other property falls
     * out of the switch and yields null.
     */
    private SphereQuantity circumUnitOf(PyramidProperty2 prop) {
        switch (prop) {
            case Circumradius:
                return SphereQuantity.Radius;
            case CircumsphereVolume:
                return SphereQuantity.Volume;
        }
        return null;
    }

    /**
     * Insphere counterpart of circumUnitOf. Only Inradius and InsphereVolume map; anything else
     * yields null.
     */
    private SphereQuantity inUnitOf(PyramidProperty2 prop) {
        switch (prop) {
            case Inradius:
                return SphereQuantity.Radius;
            case InsphereVolume:
                return SphereQuantity.Volume;
        }
        return null;
    }

    /**
     * The first call builds a sphere table and seeds its Radius and Volume slots with this solid's
     * Circumradius and CircumsphereVolume entries. Later calls only clear the existing calculator,
     * so no value is carried over from a previous derivation.
     */
    private void initCircumsphere() {
        if (circumscribedSphere == null) {

            ArgumentTable cellTable = SquareFormulas.buildTable();

            // Copying the entries gives the helper's steps the tetrahedron's own cell definitions
            // for radius and volume instead of generic sphere ones.
            cellTable.copyToIndex(SphereQuantity.Radius.ordinal(),
                    this.cellTable.getEntry(PyramidProperty2.Circumradius.ordinal()));

            cellTable.copyToIndex(SphereQuantity.Volume.ordinal(),
                    this.cellTable.getEntry(PyramidProperty2.CircumsphereVolume.ordinal()));

            this.circumscribedSphere = new SphereCalculator(cellTable);

        } else {
            circumscribedSphere.clear();
        }
    }

    /**
     * Same lazy build-or-clear scheme as initCircumsphere, here seeded from the Inradius and
     * InsphereVolume entries.
     */
    private void initInsphere() {
        if (inscribedSphere == null) {

            ArgumentTable cellTable = SquareFormulas.buildTable();

            cellTable.copyToIndex(SphereQuantity.Radius.ordinal(),
                    this.cellTable.getEntry(PyramidProperty2.Inradius.ordinal()));

            cellTable.copyToIndex(SphereQuantity.Volume.ordinal(),
                    this.cellTable.getEntry(PyramidProperty2.InsphereVolume.ordinal()));

            this.inscribedSphere = new SphereCalculator(cellTable);

        } else {
            inscribedSphere.clear();
        }
    }

    /**
     * The first call creates a basic triangle table and links its SideA, Area, HeightA and
     * Perimeter slots to this solid's SideLength, FaceArea, FaceHeight and BasePerimeter entries.
     * It then builds an equilateral TriangleSolver2 over that table. Later calls clear the solver
     * so that each face derivation starts empty.
     */
    private void initTriangle() {
        if (triangle == null) {
            ArgumentTable cellTable = TriangleFormulas.createBasicTable();

            cellTable.copyToIndex(TriangleProperty.SideA.ordinal(),
                    this.cellTable.getEntry(PyramidProperty2.SideLength.ordinal()));

            cellTable.copyToIndex(TriangleProperty.Area.ordinal(),
                    this.cellTable.getEntry(PyramidProperty2.FaceArea.ordinal()));

            cellTable.copyToIndex(TriangleProperty.HeightA.ordinal(),
                    this.cellTable.getEntry(PyramidProperty2.FaceHeight.ordinal()));

            cellTable.copyToIndex(TriangleProperty.Perimeter.ordinal(),
                    this.cellTable.getEntry(PyramidProperty2.BasePerimeter.ordinal()));

            this.triangle = new TriangleSolver2(ShapeType.EquilateralTriangle, cellTable);
        } else {
            triangle.clear();
        }
    }

    /**
     * Returns false right away for a cell that is already known. Otherwise it runs the first
     * formula in its list whose source is known and returns true. The return value reports only
     * that a branch was chosen; it does not check that the chosen method stored a value.
     */
    private boolean canDerive(PyramidProperty2 prop, ArrayList inputs) {

        // Without this guard a cell entered by the user, or derived earlier, would be overwritten
        // on every pass, and the loop in recalculate would never end.
        if (inputs.contains(prop.ordinal())) {
            return false;
        }

        switch (prop) {

            // The side length is the hub of the solid, so it has the longest source list. Sources
            // are tried in the order written, and only the first one found is used. For example,
            // if both Volume and Inradius are known, the side comes from the volume.
            case SideLength:
                if (inputs.contains(PyramidProperty2.BasePerimeter.ordinal())) {
                    deriveSideFromBasePerimeter();
                    return true;
                } else if (inputs.contains(PyramidProperty2.Height.ordinal())) {
                    deriveSideFromHeight();
                    return true;
                } else if (inputs.contains(PyramidProperty2.Area.ordinal())) {
                    deriveSideFromArea();
                    return true;
                } else if (inputs.contains(PyramidProperty2.Volume.ordinal())) {
                    deriveSideFromVolume();
                    return true;
                } else if (inputs.contains(PyramidProperty2.FaceHeight.ordinal())) {
                    deriveSideFromFaceHeight();
                    return true;
                } else if (inputs.contains(PyramidProperty2.FaceArea.ordinal())) {
                    deriveSideFromFaceArea();
                    return true;
                } else if (inputs.contains(PyramidProperty2.Inradius.ordinal())) {
                    deriveSideFromInradius();
                    return true;
                } else if (inputs.contains(PyramidProperty2.Circumradius.ordinal())) {
                    deriveSideFromCircumradius();
                    return true;
                }
                break;

            // Height, Area, Volume, FaceHeight, FaceArea and BasePerimeter are derived only from
            // the side length. Other inputs reach them through a later pass, once SideLength has
            // been filled.
            case Height:
                if (inputs.contains(PyramidProperty2.SideLength.ordinal())) {
                    computeHeight();
                    return true;
                }
                break;

            case Area:
                if (inputs.contains(PyramidProperty2.SideLength.ordinal())) {
                    computeArea();
                    return true;
                }
                break;

            case Volume:
                if (inputs.contains(PyramidProperty2.SideLength.ordinal())) {
                    computeVolume();
                    return true;
                }
                break;

            case FaceHeight:
                if (inputs.contains(PyramidProperty2.SideLength.ordinal())) {
                    computeFaceHeight();
                    return true;
                }
                break;

            case FaceArea:
                if (inputs.contains(PyramidProperty2.SideLength.ordinal())) {
                    computeFaceArea();
                    return true;
                }
                break;

            case BasePerimeter:
                if (inputs.contains(PyramidProperty2.SideLength.ordinal())) {
                    computeBasePerimeter();
                    return true;
                }
                break;

            // The inradius prefers the circumradius, then the side, then the insphere volume. The
            // circumradius branch below mirrors this order.
            case Inradius:
                if (inputs.contains(PyramidProperty2.Circumradius.ordinal())) {
                    deriveInradiusFromCircumradius();
                    return true;
                }

                if (inputs.contains(PyramidProperty2.SideLength.ordinal())) {
                    computeRadiusFromSide(PyramidProperty2.Inradius);
                    return true;
                }

                if (inputs.contains(PyramidProperty2.InsphereVolume.ordinal())) {
                    deriveViaInsphere(PyramidProperty2.Inradius, PyramidProperty2.InsphereVolume);
                    return true;
                }

                break;

            case Circumradius:
                if (inputs.contains(PyramidProperty2.Inradius.ordinal())) {
                    deriveCircumradiusFromInradius();
                    return true;
                }

                if (inputs.contains(PyramidProperty2.SideLength.ordinal())) {
                    computeRadiusFromSide(PyramidProperty2.Circumradius);
                    return true;
                }

                if (inputs.contains(PyramidProperty2.CircumsphereVolume.ordinal())) {
                    deriveViaCircumsphere(PyramidProperty2.Circumradius, PyramidProperty2.CircumsphereVolume);
                    return true;
                }

                break;

            // The sphere volumes are never derived from the side directly. They need the other
            // sphere volume or their own radius, so with only a side known they are filled one
            // pass after the radii.
            case InsphereVolume:
                if (inputs.contains(PyramidProperty2.CircumsphereVolume.ordinal())) {
                    deriveInsphereFromCircumsphere();
                    return true;
                }

                if (inputs.contains(PyramidProperty2.Inradius.ordinal())) {
                    deriveViaInsphere(PyramidProperty2.InsphereVolume, PyramidProperty2.Inradius);
                    return true;
                }

                break;

            case CircumsphereVolume:
                if (inputs.contains(PyramidProperty2.InsphereVolume.ordinal())) {
                    deriveCircumsphereFromInsphere();
                    return true;
                }

                if (inputs.contains(PyramidProperty2.Circumradius.ordinal())) {
                    deriveViaCircumsphere(PyramidProperty2.CircumsphereVolume, PyramidProperty2.Circumradius);
                    return true;
                }

                break;

            default:
                break;
        }

        return false;
    }

    /**
     * Total surface area of four equilateral faces, A = a²·√3. For example, a = 2 gives 4·√3. The
     * method writes the formula line, the input record, the line with the value substituted, and
     * then the result line.
     */
    public void computeArea() {

        if (sideLength == null) {
            return;
        }

        int outIndex = PyramidProperty2.Area.ordinal();
        beginCalculation(outIndex);

        {
            getCalculations(outIndex).addItem(new MathLine(formulas.areaFormula()));

            calculateInputs(outIndex, new int[]{PyramidProperty2.SideLength.ordinal()});

            getCalculations(outIndex).addItem(new MathLine(formulas.areaFormula(sideLength)));

            // The result goes into the inherited outputValue, which is the Area cell, without
            // change notification.
            MathNode int0 = CompositeExpression.power(sideLength, new Fraction(2L));
            outputValue = CompositeExpression.multiply(int0, MathUtils.createSquareRoot(3L, 1L));

            MathNode result = outputValue;
            getCalculations(outIndex).addItem(new MathLine(formulas.formatTerm(outIndex, result)));
        }
        endCalculation(outIndex);
    }

    /**
     * Hands the side to the triangle helper, reads back its perimeter, and copies the helper's
     * formula sheet, value and steps into the BasePerimeter record. If the helper yields no
     * perimeter, nothing is recorded.
     */
    public void computeBasePerimeter() {

        if (sideLength != null) {
            initTriangle();

            if (triangle != null) {
                int out = PyramidProperty2.BasePerimeter.ordinal();
                triangle.setCell(TriangleProperty.SideA.ordinal(), sideLength);
                triangle.addEquilateralPerimeter();

                MathNode u = triangle.getCellValue(TriangleProperty.Perimeter.ordinal());
                int col = TriangleProperty.Perimeter.ordinal();

                // beginCalculation must come before expandLists, appendPart and appendList so that
                // the copied parts land in this cell's fresh record. endCalculation closes that
                // record.
                if (u != null) {
                    beginCalculation(out);
                    triangle.expandLists(col);
                    appendPart(out, triangle.getFormulaSheet(col));
                    calculateInputs(out, new int[]{PyramidProperty2.SideLength.ordinal()});
                    setCell(out, triangle.getCellValue(col));
                    appendList(out, triangle.getCalculations(col), 0);
                    endCalculation(out);
                }

            }
        }
    }

    /**
     * Same delegation pattern as computeBasePerimeter, but reads the helper's Area slot into
     * FaceArea.
     */
    public void computeFaceArea() {

        if (sideLength != null) {
            initTriangle();

            if (triangle != null) {
                int prop = PyramidProperty2.FaceArea.ordinal();
                triangle.setCell(TriangleProperty.SideA.ordinal(), sideLength);
                triangle.computeEquilateralFaceArea();

                MathNode t = triangle.getCellValue(TriangleProperty.Area.ordinal());
                int col = TriangleProperty.Area.ordinal();

                if (t != null) {
                    beginCalculation(prop);
                    triangle.expandLists(col);
                    appendPart(prop, triangle.getFormulaSheet(col));
                    calculateInputs(prop, new int[]{PyramidProperty2.SideLength.ordinal()});
                    setCell(prop, triangle.getCellValue(col));
                    appendList(prop, triangle.getCalculations(col), 0);
                    endCalculation(prop);
                }
            }
        }
    }

    /**
     * Same delegation pattern, reading the helper's HeightA slot into FaceHeight.
     */
    public void computeFaceHeight() {

        if (sideLength != null) {
            initTriangle();

            if (triangle != null) {
                int prop = PyramidProperty2.FaceHeight.ordinal();
                triangle.setCell(TriangleProperty.SideA.ordinal(), sideLength);
                triangle.computeEquilateralHeight();

                MathNode t = triangle.getCellValue(TriangleProperty.HeightA.ordinal());
                int col = TriangleProperty.HeightA.ordinal();

                if (t != null) {
                    beginCalculation(prop);
                    triangle.expandLists(col);
                    appendPart(prop, triangle.getFormulaSheet(col));
                    calculateInputs(prop, new int[]{PyramidProperty2.SideLength.ordinal()});
                    setCell(prop, triangle.getCellValue(col));
                    appendList(prop, triangle.getCalculations(col), 0);
                    endCalculation(prop);
                }
            }
        }
    }

    /**
     * Height of the solid, h = a·(1/3)·√6. For example, a = 3 gives √6.
     */
    public void computeHeight() {

        if (sideLength == null) {
            return;
        }

        int outIndex = PyramidProperty2.Height.ordinal();
        beginCalculation(outIndex);
        {
            getCalculations(outIndex).addItem(new MathLine(formulas.heightFormula()));

            calculateInputs(outIndex, new int[]{PyramidProperty2.SideLength.ordinal()});

            getCalculations(outIndex).addItem(new MathLine(formulas.heightFormula(sideLength)));

            MathNode int0 = CompositeExpression.multiply(sideLength, new FractionExpression(1L, 3L));
            // The height field is assigned directly, so no change notification fires for this
            // derived cell.
            height = CompositeExpression.multiply(int0, MathUtils.createSquareRoot(6L, 1L));

            MathNode result = height;
            getCalculations(outIndex).addItem(new MathLine(formulas.formatTerm(outIndex, result)));

        }
        endCalculation(outIndex);
    }

    /**
     * Computes either radius from the side. Only Inradius selects the 1/12 factor; any other
     * property passed in gets the circumradius factor 1/4.
     */
    public void computeRadiusFromSide(PyramidProperty2 outProp) {

        PyramidProperty2 side = PyramidProperty2.SideLength;
        // In spite of its name, radius holds the side-length cell here. That value is both the
        // substituted input and the first factor of the product.
        MathNode radius = getCellValue(side.ordinal());

        if (radius != null) {
            int outIndex = outProp.ordinal();
            beginCalculation(outIndex);
            {
                getCalculations(outIndex).addItem(new MathLine(formulas.formulaFor(outIndex)));
                calculateInputs(outIndex, new int[]{side.ordinal()});
                getCalculations(outIndex).addItem(new MathLine(formulas.formulaFor(outIndex, radius)));

                // r = a·√6/12 and R = a·√6/4, so R = 3r. For example, a = 12 gives r = √6, and a =
                // 4 gives R = √6.
                FractionExpression coeff;

                if (outProp == PyramidProperty2.Inradius) {
                    coeff = new FractionExpression(1L, 12L);
                } else {
                    coeff = new FractionExpression(1L, 4L);
                }

                MathNode int0 = CompositeExpression.multiplyAll(radius, coeff, MathUtils.createSquareRoot(6L, 1L));

                MathLine line = new MathLine(formulas.formatTerm(outIndex, int0));
                MathNode result = int0;
                getCalculations(outIndex).addItem(line);

                setCell(outIndex, result);
            }
            endCalculation(outIndex);
        }
    }

    /**
     * Volume V = a³·(1/12)·√2. For example, a = 6 gives 216/12 = 18, so V = 18·√2.
     */
    public void computeVolume() {

        if (sideLength == null) {
            return;
        }

        int outIndex = PyramidProperty2.Volume.ordinal();
        beginCalculation(outIndex);
        {
            getCalculations(outIndex).addItem(new MathLine(formulas.volumeFormula()));

            calculateInputs(outIndex, new int[]{PyramidProperty2.SideLength.ordinal()});

            getCalculations(outIndex).addItem(new MathLine(formulas.volumeFormula(sideLength)));

            MathNode int0 = CompositeExpression.power(sideLength, new Fraction(3L));
            MathNode int1 = CompositeExpression.multiply(int0, new FractionExpression(1L, 12L));
            volume = CompositeExpression.multiply(int1, MathUtils.createSquareRoot(2L, 1L));

            getCalculations(outIndex).addItem(new MathLine(formulas.formatTerm(outIndex, volume)));

        }
        endCalculation(outIndex);
    }

    /**
     * Circumradius from inradius, R = 3r, which holds for any regular tetrahedron. For example, r
     * = 2 gives R = 6.
     */
    public void deriveCircumradiusFromInradius() {

        PyramidProperty2 out = PyramidProperty2.Circumradius;
        PyramidProperty2 in = PyramidProperty2.Inradius;
        MathNode inRadius = getCellValue(in.ordinal());

        if (inRadius != null) {
            int outIndex = out.ordinal();
            beginCalculation(outIndex);

            {
                getCalculations(outIndex).addItem(new MathLine(formulas.circumradiusFormula()));

                calculateInputs(outIndex, new int[]{in.ordinal()});

                getCalculations(outIndex).addItem(new MathLine(formulas.circumradiusFormula(inRadius)));

                MathNode int0 = CompositeExpression.multiply(inRadius, new FractionExpression(3L));

                MathLine line = new MathLine(formulas.formatTerm(outIndex, int0));
                getCalculations(outIndex).addItem(line);

                MathNode result = int0;
                setCell(outIndex, result);
            }
            endCalculation(outIndex);
        }
    }

    /**
     * The radii are in ratio 3:1, so the sphere volumes are in ratio 3³ = 27. For example, an
     * insphere volume of 2 gives a circumsphere volume of 54.
     */
    public void deriveCircumsphereFromInsphere() {
        PyramidProperty2 out = PyramidProperty2.CircumsphereVolume;
        PyramidProperty2 in = PyramidProperty2.InsphereVolume;
        MathNode inVolume = getCellValue(in.ordinal());

        if (inVolume != null) {
            int outIndex = out.ordinal();
            beginCalculation(outIndex);
            {
                getCalculations(outIndex).addItem(new MathLine(formulas.circumsphereVolumeFormula()));

                calculateInputs(outIndex, new int[]{in.ordinal()});

                getCalculations(outIndex).addItem(new MathLine(formulas.circumsphereVolumeFormula(inVolume)));

                MathNode int0 = CompositeExpression.multiply(inVolume, new FractionExpression(27L));

                MathLine line = new MathLine(formulas.formatTerm(outIndex, int0));
                getCalculations(outIndex).addItem(line);

                MathNode result = int0;
                setCell(outIndex, result);

            }
            endCalculation(outIndex);
        }

    }

    /**
     * Inverse of deriveCircumradiusFromInradius, r = R/3, written as a product with 1/3.
     */
    public void deriveInradiusFromCircumradius() {
        PyramidProperty2 out = PyramidProperty2.Inradius;
        PyramidProperty2 in = PyramidProperty2.Circumradius;
        MathNode cr = getCellValue(in.ordinal());

        if (cr != null) {
            int outIndex = out.ordinal();
            beginCalculation(outIndex);

            {
                getCalculations(outIndex).addItem(new MathLine(formulas.inradiusFormula()));

                calculateInputs(outIndex, new int[]{in.ordinal()});

                getCalculations(outIndex).addItem(new MathLine(formulas.inradiusFormula(cr)));

                MathNode int0 = CompositeExpression.multiply(cr, new FractionExpression(1L, 3L));

                MathLine line = new MathLine(formulas.formatTerm(outIndex, int0));
                getCalculations(outIndex).addItem(line);

                MathNode result = int0;
                setCell(outIndex, result);
            }
            endCalculation(outIndex);
        }
    }

    /**
     * Inverse of deriveCircumsphereFromInsphere: the insphere volume is the circumsphere volume
     * times 1/27.
     */
    public void deriveInsphereFromCircumsphere() {
        PyramidProperty2 out = PyramidProperty2.InsphereVolume;
        PyramidProperty2 in = PyramidProperty2.CircumsphereVolume;
        MathNode cv = getCellValue(in.ordinal());

        if (cv != null) {
            int outIndex = out.ordinal();
            beginCalculation(outIndex);

            {
                getCalculations(outIndex).addItem(new MathLine(formulas.insphereVolumeFormula()));

                calculateInputs(outIndex, new int[]{in.ordinal()});

                getCalculations(outIndex).addItem(new MathLine(formulas.insphereVolumeFormula(cv)));

                MathNode int0 = CompositeExpression.multiply(cv, new FractionExpression(1L, 27L));

                MathLine line = new MathLine(formulas.formatTerm(outIndex, int0));
                getCalculations(outIndex).addItem(line);

                MathNode result = int0;
                setCell(outIndex, result);
            }
            endCalculation(outIndex);
        }
    }

    // Solves one circumsphere quantity from the other through the sphere calculator.
    public void deriveViaCircumsphere(PyramidProperty2 outProp, PyramidProperty2 inProp) {
        // outProp and inProp must be Circumradius and CircumsphereVolume in either order. Any
        // other property maps to a null quantity, and inQuantity.ordinal() would then throw a
        // NullPointerException.
        MathNode value = getCellValue(inProp.ordinal());

        if (value != null) {
            initCircumsphere();

            if (circumscribedSphere != null) {
                int outIndex = outProp.ordinal();
                SphereQuantity outQuantity = circumUnitOf(outProp);
                SphereQuantity inQuantity = circumUnitOf(inProp);
                // The target is forced before evaluate so the calculator solves for the wanted
                // quantity. The result is copied back only if the calculator actually produced a
                // value in that slot.
                circumscribedSphere.setForcedTarget(outQuantity);
                circumscribedSphere.evaluate(inQuantity.ordinal(), value);

                if (circumscribedSphere.getCellValue(outQuantity.ordinal()) != null) {
                    beginCalculation(outIndex);
                    circumscribedSphere.expandLists(outQuantity.ordinal());
                    appendPart(outIndex, circumscribedSphere.getFormulaSheet(outQuantity.ordinal()));
                    calculateInputs(outIndex, new int[]{inProp.ordinal()});
                    setCell(outIndex, circumscribedSphere.getCellValue(outQuantity.ordinal()));
                    appendList(outIndex, circumscribedSphere.getCalculations(outQuantity.ordinal()), 0);
                    endCalculation(outIndex);
                }
            }
        }
    }

    // Solves one insphere quantity from the other through the sphere calculator.
    public void deriveViaInsphere(PyramidProperty2 outProp, PyramidProperty2 inProp) {
        // Mirrors deriveViaCircumsphere on the insphere calculator. The two properties must be
        // Inradius and InsphereVolume.
        MathNode value = getCellValue(inProp.ordinal());

        if (value != null) {
            initInsphere();

            if (inscribedSphere != null) {
                int outIndex = outProp.ordinal();
                SphereQuantity outQuantity = inUnitOf(outProp);
                SphereQuantity inQuantity = inUnitOf(inProp);
                inscribedSphere.setForcedTarget(outQuantity);
                inscribedSphere.evaluate(inQuantity.ordinal(), value);

                if (inscribedSphere.getCellValue(outQuantity.ordinal()) != null) {
                    beginCalculation(outIndex);
                    inscribedSphere.expandLists(outQuantity.ordinal());
                    appendPart(outIndex, inscribedSphere.getFormulaSheet(outQuantity.ordinal()));
                    calculateInputs(outIndex, new int[]{inProp.ordinal()});
                    setCell(outIndex, inscribedSphere.getCellValue(outQuantity.ordinal()));
                    appendList(outIndex, inscribedSphere.getCalculations(outQuantity.ordinal()), 0);
                    endCalculation(outIndex);
                }
            }
        }
    }

    /**
     * Returning true lets symbolic constants be used as inputs; evaluateCell then checks their
     * sign symbolically.
     */
    @Override
    public boolean allowsConstants() {
        return true;
    }

    public MathNode getCircumradius() {
        return circumradius;
    }

    public MathNode getCircumsphereVolume() {
        return circumsphereVolume;
    }

    public MathNode getFaceArea() {
        return faceArea;
    }

    public MathNode getFaceHeight() {
        return faceHeight;
    }

    public MathNode getHeight() {
        return height;
    }

    public MathNode getInradius() {
        return inradius;
    }

    public MathNode getInsphereVolume() {
        return insphereVolume;
    }

    public MathNode getSideLength() {
        return sideLength;
    }

    /**
     * Any non-null node counts as a link, so evaluate validates every non-null input and skips
     * validation only for null.
     */
    @Override
    protected boolean isValidLink(MathNode node) {
        return node != null;
    }

    public MathNode getVolume() {
        return volume;
    }

    /**
     * Each public setter saves the old value, stores the new one, then calls updateValue with
     * both. Unlike setCell, this path notifies listeners of the change.
     */
    public void setCircumradius(MathNode value) {
        MathNode old = this.circumradius;

        this.circumradius = value;

        updateValue(PyramidProperty2.Circumradius.ordinal(), this.circumradius, old);
    }

    public void setCircumsphereVolume(MathNode value) {
        MathNode old = this.circumsphereVolume;

        this.circumsphereVolume = value;

        updateValue(PyramidProperty2.CircumsphereVolume.ordinal(), this.circumsphereVolume, old);
    }

    public void setFaceArea(MathNode value) {
        MathNode old = this.faceArea;

        this.faceArea = value;

        updateValue(PyramidProperty2.FaceArea.ordinal(), this.faceArea, old);
    }

    public void setFaceHeight(MathNode value) {
        MathNode old = this.faceHeight;

        this.faceHeight = value;

        updateValue(PyramidProperty2.FaceHeight.ordinal(), this.faceHeight, old);
    }

    public void setHeight(MathNode value) {
        MathNode old = this.height;

        this.height = value;

        updateValue(PyramidProperty2.Height.ordinal(), this.height, old);
    }

    public void setInradius(MathNode value) {
        MathNode old = this.inradius;

        this.inradius = value;

        updateValue(PyramidProperty2.Inradius.ordinal(), this.inradius, old);
    }

    /**
     * BasePerimeter is kept in the inherited inputValue. The old value must be read before
     * super.setOrigin replaces it, so that updateValue gets both values.
     */
    @Override
    public void setOrigin(MathNode value) {
        MathNode old = this.inputValue;

        super.setOrigin(value);

        updateValue(PyramidProperty2.BasePerimeter.ordinal(), this.inputValue, old);
    }

    /**
     * Area is kept in the inherited outputValue, and the old value is read before super.setCenter
     * runs.
     */
    @Override
    public void setCenter(MathNode value) {
        MathNode old = this.outputValue;

        super.setCenter(value);

        updateValue(PyramidProperty2.Area.ordinal(), this.outputValue, old);
    }

    public void setInsphereVolume(MathNode value) {
        MathNode old = this.insphereVolume;

        this.insphereVolume = value;

        updateValue(PyramidProperty2.InsphereVolume.ordinal(), this.insphereVolume, old);
    }

    // Repeats the derivation passes until no further property can be computed.
    @Override
    protected void recalculate() {
        // onInit runs first, before the list of known cells is built.
        onInit();

        // The lists are cloned so that adding to the working list never changes inputIds or
        // outputIds themselves. Every id already entered or derived counts as known for canDerive.
        ArrayList inputs = (ArrayList) this.inputIds.clone();
        inputs.addAll((ArrayList) this.outputIds.clone());

        boolean useUpdate;

        // Each pass tries all eleven cells in a fixed order. A cell filled early in a pass cannot
        // feed a later cell until its id reaches the list at the end of the pass. For example,
        // from a volume alone, pass one fills SideLength, pass two fills Height, Area, radii and
        // face cells, and pass three fills the two sphere volumes.
        do {
            useUpdate = false;

            // When a derivation branch ran, markOutput records the cell as derived and the pass is
            // flagged so that the loop runs again.
            if (canDerive(PyramidProperty2.SideLength, inputs)) {
                markOutput(PyramidProperty2.SideLength.ordinal());
                useUpdate = true;
            }
            if (canDerive(PyramidProperty2.Height, inputs)) {
                markOutput(PyramidProperty2.Height.ordinal());
                useUpdate = true;
            }

            if (canDerive(PyramidProperty2.Area, inputs)) {
                markOutput(PyramidProperty2.Area.ordinal());
                useUpdate = true;
            }

            if (canDerive(PyramidProperty2.Volume, inputs)) {
                markOutput(PyramidProperty2.Volume.ordinal());
                useUpdate = true;
            }

            if (canDerive(PyramidProperty2.FaceHeight, inputs)) {
                markOutput(PyramidProperty2.FaceHeight.ordinal());
                useUpdate = true;
            }

            if (canDerive(PyramidProperty2.FaceArea, inputs)) {
                markOutput(PyramidProperty2.FaceArea.ordinal());
                useUpdate = true;
            }

            if (canDerive(PyramidProperty2.BasePerimeter, inputs)) {
                markOutput(PyramidProperty2.BasePerimeter.ordinal());
                useUpdate = true;
            }

            if (canDerive(PyramidProperty2.Inradius, inputs)) {
                markOutput(PyramidProperty2.Inradius.ordinal());
                useUpdate = true;

            }

            if (canDerive(PyramidProperty2.Circumradius, inputs)) {
                markOutput(PyramidProperty2.Circumradius.ordinal());
                useUpdate = true;
            }
            if (canDerive(PyramidProperty2.InsphereVolume, inputs)) {
                markOutput(PyramidProperty2.InsphereVolume.ordinal());
                useUpdate = true;
            }
            if (canDerive(PyramidProperty2.CircumsphereVolume, inputs)) {
                markOutput(PyramidProperty2.CircumsphereVolume.ordinal());
                useUpdate = true;
            }

            // Re-reading outputIds makes any ids added to it during this pass visible to the next
            // pass's contains checks. The list may hold duplicates, which contains ignores. The
            // loop stops after the first pass in which canDerive chose nothing.
            inputs.addAll((ArrayList) this.outputIds.clone());
        } while (useUpdate);

    }

    /**
     * Setter for the side, the source of most derivations. Like the other setters it notifies
     * listeners through updateValue.
     */
    public void setSideLength(MathNode value) {
        MathNode old = this.sideLength;

        this.sideLength = value;

        updateValue(PyramidProperty2.SideLength.ordinal(), this.sideLength, old);

    }

    public void setVolume(MathNode value) {
        MathNode old = this.volume;

        this.volume = value;

        updateValue(PyramidProperty2.Volume.ordinal(), this.volume, old);

    }

    /**
     * Empties the nine cells stored in this class. Area and BasePerimeter live in inherited fields
     * and are left to super.clear.
     */
    @Override
    public void clear() {

        this.sideLength = null;
        this.height = null;
        this.volume = null;
        this.faceHeight = null;
        this.faceArea = null;
        this.inradius = null;
        this.circumradius = null;
        this.insphereVolume = null;
        this.circumsphereVolume = null;

        super.clear();
    }

    /**
     * Validates one entered value and returns a diagnostics object labelled with that cell's name.
     */
    @Override
    protected Diagnostics evaluateCell(int index, MathNode expr) {
        Diagnostics d = new Diagnostics(index, this.cellTable.getLabel(index));
        // The range is built from the numeric value before the symbolic check, so expr must not be
        // null. evaluate calls this path only for non-null links.
        Range r = new Range(expr.getValue());

        // A symbolic input is never range-checked. It gets an error only when it cannot be shown
        // to be positive, and otherwise passes.
        if (CompositeExpression.isSymbolic(expr)) {
            if (!ExprUtils.isPositive(expr)) {
                d.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawna wartość")));
            }
            return d;
        } else if (MathUtils.isOverflow(r.getValue())) {
            d.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawna wartość")));
            return d;
        }

        // For a value of zero or below, a lower bound of 0 is set on the range before
        // validateRange checks it. Positive values keep whatever bounds the Range constructor
        // gave.
        if (r.getValue() <= 0) {
            r.setLowerBound(0d);
            r.setLowerSet(true);
        }

        validateRange(d, r.getLowerBound(), r.isLowerSet(), r.getUpperBound(), r.isUpperSet());
        return d;
    }

    /**
     * Builds five titled formula sheets for reference: basic formulas, face, inscribed sphere,
     * circumscribed sphere, and supplementary side formulas.
     */
    @Override
    public ArrayList getFlaggedList() {
        ArrayList theList = new ArrayList();

        LineList vSheet = new LineList();
        vSheet.setTitle(Messages.translate("Wzory podstawowe"));
        vSheet.append(new MathLine(formulas.volumeFormula()));
        vSheet.append(new MathLine(formulas.areaFormula()));
        vSheet.append(new MathLine(formulas.heightFormula()));
        theList.add(vSheet);

        // initTriangle is needed before this.triangle is dereferenced below. As a side effect it
        // clears a helper that already exists.
        initTriangle();

        LineList bSheet = new LineList();
        bSheet.setTitle(Messages.translate("Ściana"));
        // The cast assumes the equilateral solver's getSolver returns a TriangleFormulas instance.
        // If it does not, a ClassCastException is thrown.
        TriangleFormulas triangleSolver = (TriangleFormulas) this.triangle.getSolver();
        // resolveDependencies is given the helper's own table, so the face formulas are rendered
        // with the linked tetrahedron labels copied in by initTriangle.
        bSheet.append(new MathLine(resolveDependencies(triangleSolver.areaFromSideFormula(), this.triangle.getCellTable())));

        bSheet.append(new MathLine(resolveDependencies(triangleSolver.heightFromSideFormula(), this.triangle.getCellTable())));

        bSheet.append(new MathLine(resolveDependencies(triangleSolver.perimeterFormula2(),
                this.triangle.getCellTable()), 1));

        bSheet.append(new MathLine(resolveDependencies(triangleSolver.sideFromAreaFormula(), this.triangle.getCellTable())));
        bSheet.append(new MathLine(resolveDependencies(triangleSolver.altitudeFromAreaFormula(), this.triangle.getCellTable())));

        bSheet.append(new MathLine(resolveDependencies(triangleSolver.sideAFormula(), this.triangle.getCellTable())));

        theList.add(bSheet);

        LineList iSheet = new LineList();
        // initInsphere must run before inscribedSphere.getSteps() is called, because on the very
        // first call the field is still null.
        initInsphere();
        iSheet.setTitle(Messages.translate("Kula wpisana"));
        iSheet.append(new MathLine(formulas.formulaFor(PyramidProperty2.Inradius.ordinal())));

        iSheet.append(new MathLine(formulas.inradiusFormula()));

        iSheet.append(new MathLine(resolveDependencies(this.inscribedSphere.getSteps().sphereVolumeFromRadius(), this.inscribedSphere.getCellTable()),
                1));

        iSheet.append(new MathLine(resolveDependencies(this.inscribedSphere.getSteps().sphereAreaFromRadius(), this.inscribedSphere.getCellTable())));

        iSheet.append(new MathLine(formulas.insphereVolumeFormula(), 1));

        iSheet.append(new MathLine(formulas.sideLengthFromInradius()));

        theList.add(iSheet);

        LineList cSheet = new LineList();
        // initCircumsphere plays the same role for circumscribedSphere.
        initCircumsphere();

        cSheet.setTitle(Messages.translate("Kula opisana"));
        cSheet.append(new MathLine(formulas.formulaFor(PyramidProperty2.Circumradius.ordinal())));

        cSheet.append(new MathLine(formulas.circumradiusFormula()));

        cSheet.append(new MathLine(resolveDependencies(this.circumscribedSphere.getSteps().sphereVolumeFromRadius(), this.circumscribedSphere.getCellTable()), 1));

        cSheet.append(new MathLine(resolveDependencies(this.circumscribedSphere.getSteps().sphereAreaFromRadius(), this.circumscribedSphere.getCellTable())));

        cSheet.append(new MathLine(formulas.circumsphereVolumeFormula(), 1));

        cSheet.append(new MathLine(formulas.sideLengthFromCircumradius()));
        theList.add(cSheet);

        // These are the inverse formulas for side length that canDerive computes directly, without
        // a helper.
        LineList oSheet = new LineList();
        oSheet.setTitle(Messages.translate("Wzory uzupełniające"));

        oSheet.append(new MathLine(formulas.sideLengthFromVolume()));
        oSheet.append(new MathLine(formulas.sideLengthFromArea()));
        oSheet.append(new MathLine(formulas.sideLengthFromHeight()));

        theList.add(oSheet);

        return theList;
    }

    /**
     * The title is passed through the localized message lookup.
     */
    @Override
    public String getTitle() {
        return Messages.translate("Czworościan foremny");
    }

    /**
     * Side from face height through the triangle helper. It returns early if FaceHeight is empty,
     * and records nothing if the helper yields no side.
     */
    public void deriveSideFromFaceHeight() {

        if (faceHeight == null) {
            return;
        }

        initTriangle();

        if (triangle == null) {
            return;
        }

        int outIndex = PyramidProperty2.SideLength.ordinal();
        // The helper is cleared by initTriangle, so only HeightA is set before the equilateral
        // side is solved.
        triangle.setCell(TriangleProperty.HeightA.ordinal(), this.faceHeight);
        triangle.computeEquilateralSide();

        MathNode t = triangle.getCellValue(TriangleProperty.SideA.ordinal());
        int col = TriangleProperty.SideA.ordinal();

        if (t != null) {
            beginCalculation(outIndex);
            triangle.expandLists(col);
            appendPart(outIndex, triangle.getFormulaSheet(col));
            calculateInputs(outIndex, new int[]{PyramidProperty2.FaceHeight.ordinal()});
            setCell(outIndex, triangle.getCellValue(col));
            appendList(outIndex, triangle.getCalculations(col), 0);
            endCalculation(outIndex);
        }
    }

    /**
     * Inverse of computeHeight, a = h·√6·(1/2). For example, h = √6 gives 6/2 = 3, the same side
     * as in the computeHeight example.
     */
    public void deriveSideFromHeight() {

        if (height == null) {
            return;
        }

        int outIndex = PyramidProperty2.SideLength.ordinal();

        beginCalculation(outIndex);
        {
            getCalculations(outIndex).addItem(new MathLine(formulas.sideLengthFromHeight()));
            calculateInputs(outIndex, new int[]{PyramidProperty2.Height.ordinal()});

            getCalculations(outIndex).addItem(new MathLine(formulas.sideLengthFromHeight(this.height)));

            MathNode int0 = CompositeExpression.multiply(height, MathUtils.createSquareRoot(6L, 1L));
            // The side field is assigned directly, so no change notification fires for this
            // derived value.
            sideLength = CompositeExpression.multiply(int0, new FractionExpression(1L, 2L));

            MathNode result = sideLength;
            getCalculations(outIndex).addItem(new MathLine(formulas.formatTerm(outIndex, result)));
        }
        endCalculation(outIndex);
    }

    /**
     * Entry point for a value entered into cell index. Valid non-null input is checked and then
     * stored through the notifying setter for that property. A null expr skips validation and
     * simply empties the cell.
     */
    @Override
    public Diagnostics evaluate(int index, MathNode expr) {
        Diagnostics def;

        // index must be a valid PyramidProperty2 ordinal; an index outside that range throws
        // ArrayIndexOutOfBoundsException.
        PyramidProperty2 property = PyramidProperty2.values()[index];

        // The cell is refreshed before processCell runs. If processCell reports errors, the method
        // returns before any setter, so a rejected value is never stored.
        if (isValidLink(expr)) {
            refreshCell(index);

            def = processCell(index, expr);
            if (def.hasErrors()) {
                return def;
            }
        }
        // Area and BasePerimeter go through setCenter and setOrigin because their values live in
        // the inherited fields.
        switch (property) {
            case Height:
                setHeight(expr);
                break;
            case SideLength:
                setSideLength(expr);
                break;
            case Area:
                setCenter(expr);
                break;
            case Volume:
                setVolume(expr);
                break;
            case FaceHeight:
                setFaceHeight(expr);
                break;
            case FaceArea:
                setFaceArea(expr);
                break;
            case BasePerimeter:
                setOrigin(expr);
                break;

            case Circumradius:
                setCircumradius(expr);
                break;
            case Inradius:
                setInradius(expr);
                break;
            case CircumsphereVolume:
                setCircumsphereVolume(expr);
                break;
            case InsphereVolume:
                setInsphereVolume(expr);
                break;
        }

        // Once a value is stored, the result is null rather than the diagnostics object.
        return null;
    }

    // Stores a value directly, without change notification.
    @Override
    public void setCell(int index, MathNode value) {
        // Used by the derivation methods to store results without change notification. The
        // property must match the mapping in getCellValue, or a derived value would be written to
        // one slot and read from another.
        PyramidProperty2 property = PyramidProperty2.values()[index];
        switch (property) {
            case Height:
                this.height = value;
                return;
            case SideLength:
                sideLength = value;
                return;
            // Area and BasePerimeter map to the inherited outputValue and inputValue, as in
            // getCellValue.
            case Area:
                outputValue = value;
                return;
            case Volume:
                volume = value;
                return;
            case FaceHeight:
                faceHeight = value;
                return;
            case FaceArea:
                faceArea = value;
                return;
            case BasePerimeter:
                inputValue = value;
                return;
            case Circumradius:
                circumradius = value;
                return;
            case Inradius:
                inradius = value;
                return;
            case CircumsphereVolume:
                circumsphereVolume = value;
                return;
            case InsphereVolume:
                insphereVolume = value;
                return;
            default:
                return;
        }
    }

    /**
     * Empties every derived cell without notification before the base class resets its sheets, so
     * only the values the user entered remain.
     */
    @Override
    public void resetSheets() {
        // The cast assumes that outputIds holds only Integer ids.
        for (Integer id : (ArrayList<Integer>) outputIds) {
            setCell(id, null);
        }
        super.resetSheets();
    }

    /**
     * Inverse of computeVolume, a = (6·V·√2)^(1/3). For example, V = 18·√2 gives 6·18·2 = 216, and
     * its cube root is 6.
     */
    public void deriveSideFromVolume() {

        if (this.volume == null) {
            return;
        }

        int outIndex = PyramidProperty2.SideLength.ordinal();
        beginCalculation(outIndex);

        {
            getCalculations(outIndex).addItem(new MathLine(formulas.sideLengthFromVolume()));

            calculateInputs(outIndex, new int[]{PyramidProperty2.Volume.ordinal()});

            getCalculations(outIndex).addItem(new MathLine(formulas.sideLengthFromVolume(this.volume)));

            // 6·√2 is 12/√2, so multiplying by it undoes the (1/12)·√2 factor in the volume
            // formula.
            MathNode int0 = CompositeExpression.multiply(volume, new FractionExpression(6L));

            MathNode int1 = CompositeExpression.multiply(int0, MathUtils.createSquareRoot(2L, 1L));
            sideLength = CompositeExpression.power(int1, new Fraction(1L, 3L));

            MathNode result = sideLength;
            getCalculations(outIndex).addItem(new MathLine(formulas.formatTerm(outIndex, result)));
        }
        endCalculation(outIndex);
    }

    /**
     * Side from face area through the triangle helper's general equilateral solve. It records
     * nothing if the helper gives no side.
     */
    public void deriveSideFromFaceArea() {

        if (this.faceArea == null) {
            return;
        }

        initTriangle();

        if (triangle == null) {
            return;
        }

        int col = TriangleProperty.SideA.ordinal();
        int out = PyramidProperty2.SideLength.ordinal();

        // Only the Area slot is filled before computeEquilateral runs, so SideA, the slot read
        // back, is derived from that area alone.
        triangle.setCell(TriangleProperty.Area.ordinal(), this.faceArea);
        triangle.computeEquilateral();

        MathNode x = triangle.getCellValue(col);

        if (x != null) {
            beginCalculation(out);
            triangle.expandLists(col);
            appendPart(out, triangle.getFormulaSheet(col));
            calculateInputs(out, new int[]{PyramidProperty2.FaceArea.ordinal()});
            setCell(out, triangle.getCellValue(col));
            appendList(out, triangle.getCalculations(col), 0);
            endCalculation(out);
        }
    }

    /**
     * Side from total area, a = √(A·√3/3), the inverse of A = a²·√3.
     */
    public void deriveSideFromArea() {

        if (this.outputValue == null) {
            return;
        }

        int outIndex = PyramidProperty2.SideLength.ordinal();
        beginCalculation(outIndex);

        {
            getCalculations(outIndex).addItem(new MathLine(formulas.sideLengthFromArea()));

            calculateInputs(outIndex, new int[]{PyramidProperty2.Area.ordinal()});

            getCalculations(outIndex).addItem(new MathLine(formulas.sideLengthFromArea(this.outputValue)));

            // The area is multiplied by √3 and by 1/3, and the square root is taken. For example,
            // A = 4·√3 gives 4·3/3 = 4, and its square root is 2.
            this.sideLength = CompositeExpression.powerNodes(CompositeExpression.multiply(CompositeExpression.multiply(this.outputValue,
                    MathUtils.createSquareRoot(3L, 1L)), new FractionExpression(new Fraction(1L, 3L))), new Fraction(1L, 2L));

            MathNode result = sideLength;
            getCalculations(outIndex).addItem(new MathLine(formulas.formatTerm(outIndex, result)));
        }
        endCalculation(outIndex);
    }

    /**
     * Inverse of the inradius formula, a = 2·√6·r. For example, r = √6 gives 2·6 = 12, the side
     * used in the computeRadiusFromSide example.
     */
    public void deriveSideFromInradius() {

        PyramidProperty2 side = PyramidProperty2.SideLength;
        PyramidProperty2 in = PyramidProperty2.Inradius;
        MathNode inRadius = getCellValue(in.ordinal());

        if (inRadius == null) {
            return;
        }

        int outIndex = side.ordinal();
        beginCalculation(outIndex);

        {
            getCalculations(outIndex).addItem(new MathLine(formulas.sideLengthFromInradius()));

            calculateInputs(outIndex, new int[]{in.ordinal()});

            getCalculations(outIndex).addItem(new MathLine(formulas.sideLengthFromInradius(inRadius)));

            // The three factors are combined in one product, and the result is stored through
            // setCell without notification.
            MathNode int1 = CompositeExpression.multiplyAll(inRadius, new FractionExpression(2L),
                    MathUtils.createSquareRoot(6L, 1L));

            MathLine line = new MathLine(formulas.formatTerm(outIndex, int1));
            getCalculations(outIndex).addItem(line);

            MathNode result = int1;
            setCell(outIndex, result);

        }
        endCalculation(outIndex);
    }

    /**
     * Inverse of the circumradius formula, a = (2/3)·√6·R. For example, R = √6 gives (2/3)·6 = 4.
     */
    public void deriveSideFromCircumradius() {
        PyramidProperty2 side = PyramidProperty2.SideLength;
        PyramidProperty2 in = PyramidProperty2.Circumradius;
        MathNode r = getCellValue(in.ordinal());

        if (r == null) {
            return;
        }

        int outIndex = side.ordinal();
        beginCalculation(outIndex);

        {
            getCalculations(outIndex).addItem(new MathLine(formulas.sideLengthFromCircumradius()));

            calculateInputs(outIndex, new int[]{in.ordinal()});

            getCalculations(outIndex).addItem(new MathLine(formulas.sideLengthFromCircumradius(r)));

            // (2/3)·√6 is 4/√6, the reciprocal of the factor √6/4 in R = a·√6/4.
            MathNode int1 = CompositeExpression.multiplyAll(r, new FractionExpression(2L, 3L),
                    MathUtils.createSquareRoot(6L, 1L));

            MathLine line = new MathLine(formulas.formatTerm(outIndex, int1));
            getCalculations(outIndex).addItem(line);

            MathNode result = int1;
            setCell(outIndex, result);
        }
        endCalculation(outIndex);
    }

    /**
     * Reads a cell through the same property mapping as setCell. Area and BasePerimeter come from
     * the inherited getters.
     */
    @Override
    public MathNode getCellValue(int index) {

        PyramidProperty2 property = PyramidProperty2.values()[index];
        switch (property) {
            case Height:
                return getHeight();
            case SideLength:
                return getSideLength();
            case Area:
                return getOutputValue();
            case Volume:
                return getVolume();
            case FaceHeight:
                return getFaceHeight();
            case FaceArea:
                return getFaceArea();
            case BasePerimeter:
                return getInputValue();
            case Circumradius:
                return getCircumradius();
            case Inradius:
                return getInradius();
            case CircumsphereVolume:
                return getCircumsphereVolume();
            case InsphereVolume:
                return getInsphereVolume();
        }
        // Reached only for a PyramidProperty2 value not handled above; such a cell always reads as
        // empty.
        return null;
    }

    /**
     * Side from the base perimeter through the triangle helper. The perimeter is stored in the
     * inherited inputValue.
     */
    public void deriveSideFromBasePerimeter() {
        if (this.inputValue == null) {
            return;
        }

        initTriangle();

        if (triangle == null) {
            return;
        }

        int out = PyramidProperty2.SideLength.ordinal();
        // Only Perimeter is set on the cleared helper before its equilateral side-from-perimeter
        // step runs. SideA is then read back as the result.
        triangle.setCell(TriangleProperty.Perimeter.ordinal(), this.inputValue);
        triangle.computeEquilateralSideFromPerimeter();

        int col = TriangleProperty.SideA.ordinal();
        MathNode t = triangle.getCellValue(col);

        if (t != null) {
            beginCalculation(out);
            triangle.expandLists(col);
            appendPart(out, triangle.getFormulaSheet(col));
            calculateInputs(out, new int[]{PyramidProperty2.BasePerimeter.ordinal()});
            setCell(out, triangle.getCellValue(col));
            appendList(out, triangle.getCalculations(col), 0);
            endCalculation(out);
        }
    }

}
