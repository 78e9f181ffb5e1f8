/*
 * Maps each construction of the coordinate-system tool to the Android drawable resource id of its
 * icon, taken from the generated R class. The class is abstract and holds nothing but static int
 * fields, so callers read the ids directly (Icons.segment) and never create it. Each field holds
 * an int resource id rather than an image, so the image itself is loaded wherever the id is used.
 */
package graphics;

import main.common.mathlab.R;

/**
 * Icons of the coordinate-system constructions that app.geometry.menu.ToolMenu lists
 * (placeholders in res/drawable/construction_*.png).
 */
public abstract class Icons {
    /**
     * Point and line constructions: distance from a point to a line, pairs of lines, segments, how
     * points and lines lie against each other, and reflections and translations of a point or a
     * line.
     */
    public static final int distanceFromPointToLine = R.drawable.construction_distance_from_point_to_line;
    public static final int twoLines = R.drawable.construction_two_lines;
    public static final int twoLinesDistance = R.drawable.construction_two_lines_distance;
    public static final int segment = R.drawable.construction_segment;
    public static final int twoPoints = R.drawable.construction_two_points;
    public static final int pointLineLocation = R.drawable.construction_point_line_location;
    public static final int lineLineLocation = R.drawable.construction_line_line_location;
    public static final int threePointsLocation = R.drawable.construction_three_points_location;
    public static final int reflectPointAboutLine = R.drawable.construction_reflect_point_about_line;
    public static final int reflectPointAboutPoint = R.drawable.construction_reflect_point_about_point;
    public static final int translatePointByVector = R.drawable.construction_translate_point_by_vector;
    public static final int reflectLineAboutLine = R.drawable.construction_reflect_line_about_line;
    public static final int reflectLineAboutPoint = R.drawable.construction_reflect_line_about_point;
    public static final int translateLineByVector = R.drawable.construction_translate_line_by_vector;
    /**
     * Circle constructions: a circle from a centre and a point, a centre and a radius, three
     * points, or a radius and two points; how a circle lies against another circle, a line or a
     * point; and reflections and translations of a circle.
     */
    public static final int circleByMiddlePointAndPoint = R.drawable.construction_circle_by_middle_point_and_point;
    public static final int circleByMiddlePointAndRadius = R.drawable.construction_circle_by_middle_point_and_radius;
    public static final int circleByThreePoints = R.drawable.construction_circle_by_three_points;
    public static final int circleByRadiusAndTwoPoints = R.drawable.construction_circle_by_radius_and_two_points;
    public static final int twoCirclesLocation = R.drawable.construction_two_circles_location;
    public static final int circleLineLocation = R.drawable.construction_circle_line_location;
    public static final int circlePointLocation = R.drawable.construction_circle_point_location;
    public static final int reflectCircleAboutLine = R.drawable.construction_reflect_circle_about_line;
    public static final int reflectCircleAboutPoint = R.drawable.construction_reflect_circle_about_point;
    public static final int translateCircleByVector = R.drawable.construction_translate_circle_by_vector;
    /**
     * Angle constructions: a bisector from points or from two lines, and the value of an angle.
     */
    public static final int angleBisector = R.drawable.construction_angle_bisector;
    public static final int angleBisectorOfTwoLines = R.drawable.construction_angle_bisector_of_two_lines;
    public static final int angleValue = R.drawable.construction_angle_value;
}
