/*
 * Exposes two integer constants, each assigned once in a static initializer.
 */
package app.ids;

/**
 * Holds resource ids.
 */
public abstract class DimenIds {
	public static final int dimenFirst;
	public static final int dimenSecond;

	static {
		dimenFirst = 2131165611;
		dimenSecond = 2131165612;
	}
}
