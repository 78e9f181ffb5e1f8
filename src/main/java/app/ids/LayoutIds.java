package app.ids;

/**
 * Holds layout ids.
 */
public abstract class LayoutIds {
	/**
	 * Fixed layout id value; it must match the generated resource it refers to.
	 */
	public static final int layoutFirst;

	static {
		layoutFirst = 2131492952;
	}
}
