/*
 * Gathers drawable resource ids as int constants, so screens can name an icon by its value group
 * or figure instead of by the resource. The class is abstract and holds only these static fields.
 */
package figure;

import main.common.mathlab.R;

/**
 * Icons of the groups of a figure's values (angles, areas, sides, all) that the solver screen
 * shows above its rows (placeholders in res/drawable/figure_*.png), and of each figure in the
 * catalogue's geometry list.
 */
public abstract class FigureIds {
    /**
     * These are the four group icons; general is the one for the group holding all of a figure's
     * values.
     */
    public static final int angle = R.drawable.figure_angle;
    public static final int area = R.drawable.figure_area;
    public static final int side = R.drawable.figure_side;
    public static final int general = R.drawable.figure_general;

    // The figures of the catalogue's geometry list (placeholders in res/drawable/shape_*.png).
    public static final int triangle = R.drawable.shape_triangle;
    /**
     * Each figure field points to the shape_ drawable of the matching name. Adding a figure needs
     * both the image and a field here.
     */
    public static final int equilateralTriangle = R.drawable.shape_equilateral_triangle;
    public static final int isoscelesTriangle = R.drawable.shape_isosceles_triangle;
    public static final int rightTriangle = R.drawable.shape_right_triangle;
    public static final int halfEquilateralTriangle = R.drawable.shape_half_equilateral_triangle;
    /**
     * The quadrilaterals start here.
     */
    public static final int square = R.drawable.shape_square;
    public static final int rectangle = R.drawable.shape_rectangle;
    public static final int rhombus = R.drawable.shape_rhombus;
    public static final int parallelogram = R.drawable.shape_parallelogram;
    public static final int trapezoid = R.drawable.shape_trapezoid;
    public static final int rightTrapezoid = R.drawable.shape_right_trapezoid;
    public static final int isoscelesTrapezoid = R.drawable.shape_isosceles_trapezoid;
    public static final int kite = R.drawable.shape_kite;
    /**
     * These are the round plane figures, followed by the regular polygons.
     */
    public static final int circle = R.drawable.shape_circle;
    public static final int annulus = R.drawable.shape_annulus;
    public static final int ellipse = R.drawable.shape_ellipse;
    public static final int pentagon = R.drawable.shape_pentagon;
    public static final int hexagon = R.drawable.shape_hexagon;
    public static final int octagon = R.drawable.shape_octagon;
    public static final int dodecagon = R.drawable.shape_dodecagon;
    /**
     * The solids begin here: the round ones first, then the prisms, and then the pyramids.
     */
    public static final int sphere = R.drawable.shape_sphere;
    public static final int sphericalWedge = R.drawable.shape_spherical_wedge;
    public static final int sphericalSegment = R.drawable.shape_spherical_segment;
    public static final int cylinder = R.drawable.shape_cylinder;
    public static final int barrel = R.drawable.shape_barrel;
    public static final int cone = R.drawable.shape_cone;
    public static final int truncatedCone = R.drawable.shape_truncated_cone;
    public static final int cube = R.drawable.shape_cube;
    public static final int squarePrism = R.drawable.shape_square_prism;
    public static final int cuboid = R.drawable.shape_cuboid;
    public static final int triangularPrism = R.drawable.shape_triangular_prism;
    public static final int irregularTriangularPrism = R.drawable.shape_irregular_triangular_prism;
    public static final int pentagonalPrism = R.drawable.shape_pentagonal_prism;
    public static final int hexagonPrism = R.drawable.shape_hexagon_prism;
    public static final int tetrahedron = R.drawable.shape_tetrahedron;
    public static final int squarePyramid = R.drawable.shape_square_pyramid;
    public static final int hexagonPyramid = R.drawable.shape_hexagon_pyramid;
    /**
     * The last two are theorems rather than figures, but they take their icons the same way.
     */
    public static final int pythagoreanTheorem = R.drawable.shape_pythagorean_theorem;
    public static final int thalesTheorem = R.drawable.shape_thales_theorem;
}
