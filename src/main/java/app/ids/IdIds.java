/*
 * Exposes three integer id constants, assigned once during class static initialization.
 */
package app.ids;

/**
 * Holds ids of views.
 */
public abstract class IdIds {
	public static final int idFirst;
	public static final int idSecond;
	public static final int idThird;

	static {
		idFirst = 2131296489;
		idSecond = 2131296726;
		idThird = 2131296878;
	}
}
