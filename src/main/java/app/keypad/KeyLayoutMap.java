/*
 * Keypad layout stored as a map from row number to an ordered key list. Lists are created on the
 * first addKey for a row.
 */
package app.keypad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyLayoutMap implements KeyLayout {
	Map keysByRow = new HashMap<Integer, List<Key>>();

	@Override
	public List getRow(Integer row) {
		// A row that never got a key returns null, not an empty list.
		if (keysByRow.containsKey(row)) {
			return (List)keysByRow.get(row);
		}
		return null;
	}

	public void addKey(Integer row, Key key) {
		// Creates the row list on first use, and later keys append in call order.
		if (keysByRow.get(row) == null)
			keysByRow.put(row, new ArrayList());
		((List)keysByRow.get(row)).add(key);
	}
}
