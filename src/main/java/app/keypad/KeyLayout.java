/*
 * Gives access to an ordered list of keys per row number.
 */
package app.keypad;

import java.util.List;

public interface KeyLayout {
	public List getRow(Integer row);
}
