package app.diagram;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.triangle2.ShapeType;
import app.triangle2.SquareFigure;
import app.triangle2.TriangleSolver2;

/** The figures' diagrams (the views ShapeViewFactory names for them) draw the figure. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FigureDiagramTest {

    private static int drawnPixels(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 600);
        Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        view.draw(new Canvas(bitmap));
        int drawn = 0;
        for (int x = 0; x < 600; x += 3) {
            for (int y = 0; y < 600; y += 3) {
                if (bitmap.getPixel(x, y) != Color.WHITE) {
                    drawn++;
                }
            }
        }
        return drawn;
    }

    @Test
    public void planeFigureDiagramsAreDrawn() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        assertTrue(drawnPixels(new TriangleView5(context, new TriangleSolver2(ShapeType.Triangle))) > 100);
        assertTrue(drawnPixels(new TriangleRadiiView(context, new SquareFigure())) > 100);
        assertTrue(drawnPixels(new CircleView(context, null)) > 100);
        // The rectangle's and the trapezoid's diagrams, as ShapeViewFactory names them.
        assertTrue(drawnPixels(new CircleView2(context, null)) > 100);
        assertTrue(drawnPixels(new TrigTriangleView(context, null)) > 100);
    }
}
