/*
 * Source of a raw item list; BaseItemList implements it.
 */
package text.format;

import java.util.List;

public interface ItemSource
{
	public List getItems();	
}
