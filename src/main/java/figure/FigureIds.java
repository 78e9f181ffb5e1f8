package figure;

import main.common.mathlab.R;

/**
 * Icons of the groups of a figure's values (angles, areas, sides, all) that the solver screen
 * shows above its rows (placeholders in res/drawable/figure_*.png).
 */
public abstract class FigureIds {
    public static final int angle = R.drawable.figure_angle;
    public static final int area = R.drawable.figure_area;
    public static final int side = R.drawable.figure_side;
    public static final int general = R.drawable.figure_general;
}
