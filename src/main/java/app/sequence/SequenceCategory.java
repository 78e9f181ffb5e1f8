/*
 * Adds the sequence calculators to the search as a group identified by Category.Sequences, shown
 * only when the settings category filter accepts that category. init appends three Items whose ids
 * are SequenceType ordinals, each given the shared category name and SequenceCategoryBase as its
 * screen class.
 */
package app.sequence;

import android.graphics.Color;

import app.settings.AppSettings;
import app.settings.Category;
import app.settings.CategoryNames;

import search.BaseGroup;
import search.Item;

import i18n.Messages;

public class SequenceCategory extends BaseGroup
{
	@Override
	public int getId()
	{
		return Category.Sequences.ordinal();
	}

	@Override
	public boolean isSelectable()
	{
		// The filter is fetched from AppSettings on every call, so a changed filter shows up the
		// next time this is asked.
		return AppSettings.getCategoryFilter().accepts(Category.Sequences);
	}

	@Override
	protected void init()
	{
		String category = CategoryNames.nameOf(Category.Sequences);
		// Ids follow SequenceType declaration order: 0 here, then 1 and 2 for the next two items.
		// The last string is the untranslated key that is also passed to Messages.get for the
		// title.
		Item item = new Item(SequenceType.ArithmeticProgression.ordinal(),
				Messages.get("Ciąg arytmetyczny"),
				Messages.get("Suma n początkowych wyrazów") + ", " + Messages.get("Wzór ogólny") + ", " + Messages.get("Różnica między kolejnymi wyrazami"),
				SequenceCategoryBase.class, -1, Color.rgb(137, 42, 129),
				Category.Sequences.ordinal(), false,
				"Ciąg arytmetyczny");
		item.setName(category);
		items.add(item);
		item = new Item(SequenceType.GeometricProgression.ordinal(),
				Messages.get("Ciąg geometryczny"),
				Messages.get("Suma n początkowych wyrazów") + ", " + Messages.get("Wzór ogólny") + ", " + Messages.get("Iloraz kolejnych wyrazów"),
				SequenceCategoryBase.class, -1, Color.rgb(0, 160, 219),
				Category.Sequences.ordinal(), false,
				"Ciąg geometryczny");
		item.setName(category);
		items.add(item);
		item = new Item(SequenceType.GeometricSeries.ordinal(),
				Messages.get("Szereg geometryczny"),
				Messages.get("Pierwszy wyraz") + ", " + Messages.get("Iloraz") + ", " + Messages.get("Suma"),
				SequenceCategoryBase.class, -1, Color.rgb(49, 39, 131),
				Category.Sequences.ordinal(), false,
				"Szereg geometryczny");
		item.setName(category);
		items.add(item);
	}
}
