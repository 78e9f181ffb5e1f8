/*
 * Runs NewMainActivity under Robolectric as a launcher, prints the visible texts and writes a PNG
 * screenshot. The layout and texts helpers are shared with NewMainActivityTest. Native graphics
 * mode makes drawing produce real pixels for the screenshot.
 */
package nan.mathstudio.step;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts NewMainActivity under Robolectric, prints the texts on
 * screen and saves a screenshot to target/screenshot.png. Run with
 * {@code mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws IOException {
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // Running posted tasks before layout lets the first screen's content be in place when it
        // is measured.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        layout(root);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("---- texts on screen ----");
        for (String text : texts(root)) {
            System.out.println(text);
        }
        // The relative path resolves against the working directory of the test run.
        File file = new File("target/screenshot.png");
        save(root, file);
        System.out.println("---- screenshot: " + file.getAbsolutePath());
    }

    /**
     * Measures with exact specs at the display's pixel size, then lays out at the origin. Under
     * StartApp's xhdpi qualifier, 360dp by 640dp is 720 by 1280 pixels.
     */
    static void layout(View root) {
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
    }

    /**
     * The texts of the visible text views, in screen order.
     */
    static List<String> texts(View view) {
        // Collection is depth first, so texts come in child order of the view tree.
        List<String> result = new ArrayList<String>();
        collect(view, result);
        return result;
    }

    private static void collect(View view, List<String> result) {
        // A view that is not VISIBLE cuts off its whole subtree, so texts inside hidden containers
        // are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank or whitespace-only texts are skipped, but kept texts are added untrimmed.
            if (text != null && text.toString().trim().length() > 0) {
                result.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), result);
            }
        }
    }

    static void save(View root, File file) throws IOException {
        // The bitmap takes the root's laid-out size, so layout must run first; a zero width or
        // height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the parent directory if it is missing; a failure to create it shows up when the
        // stream opens.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // Closing in finally releases the file even when compress throws.
            out.close();
        }
    }
}
