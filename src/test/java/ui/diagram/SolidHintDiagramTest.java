/*
 * Renders several solid step-diagram views with Robolectric's native graphics and checks that each
 * one paints something. Each hint is built from a problem type's ordinal and the ordinals of the
 * quantities it shows. Every view is measured and laid out at 600 by 600 pixels, drawn onto a
 * white bitmap, and scored by counting non-white sample points.
 */
package ui.diagram;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.math.units.Hint;
import app.triangle2.CubeQuantity;
import app.triangle2.ProblemType;
import app.triangle2.TriangleProperty;

/**
 * The step diagrams of the solids (the views FormulaViewFactory names for a hint's problem type)
 * draw the solid with the hint's triangle.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SolidHintDiagramTest {

    private static int drawnPixels(View view) {
        // Exact specs force a fixed size whatever the view would ask for; without layout the view
        // would draw at zero size.
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 600);
        Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        // A white background makes any painted pixel count, since only pixels differing from white
        // are tallied.
        bitmap.eraseColor(Color.WHITE);
        view.draw(new Canvas(bitmap));
        int drawn = 0;
        // Samples every third pixel each way, 200 by 200 = 40,000 points. The tests require more
        // than 100 of them to be painted.
        for (int x = 0; x < 600; x += 3) {
            for (int y = 0; y < 600; y += 3) {
                if (bitmap.getPixel(x, y) != Color.WHITE) {
                    drawn++;
                }
            }
        }
        return drawn;
    }

    /**
     * Turns the shown quantity ordinals into the list Hint takes; the third list is passed empty.
     */
    private static Hint hint(ProblemType type, int... shown) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (int id : shown) {
            ids.add(id);
        }
        return new Hint(type.ordinal(), ids, new ArrayList<>());
    }

    @Test
    public void prismAndPyramidStepDiagramsAreDrawn() {
        Context context = RuntimeEnvironment.getApplication();
        // Ordinals of cube quantities shared by the three prism views below.
        int[] diagonal = {CubeQuantity.SpaceDiagonal.ordinal(), CubeQuantity.Height.ordinal(),
                CubeQuantity.BaseDiagonal.ordinal()};
        assertTrue(drawnPixels(new SolidDiagramView(context,
                hint(ProblemType.HexagonPrismRightTriangleDiagonalAndHeightAndBaseDiagonal, diagonal))) > 100);
        assertTrue(drawnPixels(new app.pyramid.PyramidView(context,
                hint(ProblemType.PentagonalPrismRightTriangleDiagonalAndHeightAndBaseDiagonal, diagonal))) > 100);
        assertTrue(drawnPixels(new app.pyramid2.PyramidView(context,
                hint(ProblemType.TriangularPrismRightTriangleDiagonalAndHeight, diagonal))) > 100);
        // Ordinals of triangle properties shared by the two pyramid views below.
        int[] halfFace = {TriangleProperty.SideA.ordinal(), TriangleProperty.HeightA.ordinal(),
                TriangleProperty.SideB.ordinal()};
        assertTrue(drawnPixels(new ui.pyramid.SquarePyramidView(context,
                hint(ProblemType.SquarePyramidCrossSectionIsoscelesHalfTriangle, halfFace))) > 100);
        assertTrue(drawnPixels(new pyramid.PyramidView(context,
                hint(ProblemType.TriangularPyramidFaceIsoscelesHalfTriangle, halfFace))) > 100);
    }
}
