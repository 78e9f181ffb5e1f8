package base;

import android.app.Application;

/**
 * Base of the app's Application classes.
 */
public abstract class AppBase extends Application {
}
