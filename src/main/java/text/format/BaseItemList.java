/*
 * Base for item lists that keep a sheet config and an item list, which each subclass fills in
 * initItems during construction; lists are interactive by default.
 */
package text.format;

import app.formula.CalcSheetBase;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseItemList implements ItemSource
{
	protected CalcSheetBase config;

	protected List items;

	public BaseItemList(CalcSheetBase cfg)
	{
		config = cfg;
		items = new ArrayList();

		// Runs inside the constructor, so subclass fields are not yet initialized here; only
		// config and items are ready.
		initItems();
	}

	protected abstract void initItems();

	public boolean isInteractive()
	{
		return true;
	}

	@Override
	public List getItems()
	{
		return items;
	}

}
