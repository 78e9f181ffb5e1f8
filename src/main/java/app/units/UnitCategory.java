/*
 * Publishes the unit-conversion entries to the search. getId ties the group to Category.Unit,
 * isSelectable returns true unconditionally, and init appends eleven Items to the inherited items
 * list, from Length to Pressure. Every entry is built the same way: construct the Item with a
 * translated title, a subtitle made by joining translated unit names with ", ", a color and the
 * untranslated title key; add translated keywords; set the shared category name; then append it.
 * Several keyword lists reach beyond their subtitle, so a search for a unit that is not shown,
 * such as Kilopaskal, can still reach the right entry.
 */
package app.units;

import android.graphics.Color;

import app.base.BaseScreen;

import app.settings.Category;
import app.settings.CategoryNames;

import search.BaseGroup;
import search.Item;

import i18n.Messages;

/**
 * Search group for unit conversions; each item id is an app.units2.UnitCategory ordinal and every item opens
 * BaseScreen.
 */
public class UnitCategory extends BaseGroup
{
	@Override
	public int getId()
	{
		// Each Item built in init also receives Category.Unit.ordinal() as its seventh constructor
		// argument, the same value returned here.
		return Category.Unit.ordinal();
	}

	@Override
	public boolean isSelectable()
	{
		// Unlike SequenceCategory, this consults no AppSettings category filter, so the group
		// never reports itself unselectable.
		return true;
	}

	@Override
	protected void init()
	{
		// Looked up once and handed to setName on every item below, so all eleven entries carry
		// the same category name.
		String category = CategoryNames.nameOf(Category.Unit);
		// The fully qualified name is required because, inside this class, the simple name
		// UnitCategory means the class itself, not the app.units2 enum whose ordinal becomes the
		// item id. No app.units2 constant is used twice here, so the ids within this group stay
		// distinct.
		Item item = new Item(app.units2.UnitCategory.Length.ordinal(),
							Messages.get("Długość, odległość"),
							Messages.get("Kilometr") + ", " + Messages.get("Mila") + ", " + Messages.get("Metr") + ", " + Messages.get("Centymetr") + ", " + Messages.get("Cal") + ", " + Messages.get("Jard") + ", " + Messages.get("Kabel") + ", " + Messages.get("Mila morska") + ", " + Messages.get("Stopa"),
							BaseScreen.class, -1,
							Color.rgb(0, 160, 219),
							Category.Unit.ordinal(), false, "Długość, odległość");
		item.setName(category);
		// Each keyword is translated on its own. Besides the nine units shown in the subtitle,
		// this list adds Milimetr, Decymetr, Liga and Liga morska as extra match terms for this
		// entry.
		item.addKeyword(Messages.get("Milimetr"));
		item.addKeyword(Messages.get("Centymetr"));
		item.addKeyword(Messages.get("Decymetr"));
		item.addKeyword(Messages.get("Metr"));
		item.addKeyword(Messages.get("Kilometr"));
		item.addKeyword(Messages.get("Cal"));
		item.addKeyword(Messages.get("Stopa"));
		item.addKeyword(Messages.get("Jard"));
		item.addKeyword(Messages.get("Mila"));
		item.addKeyword(Messages.get("Liga"));
		item.addKeyword(Messages.get("Kabel"));
		item.addKeyword(Messages.get("Mila morska"));
		item.addKeyword(Messages.get("Liga morska"));
		items.add(item);
				
		// The Area color rgb(0, 111, 87) is reused by the Power entry. The subtitle shows six
		// units, while the keywords below cover twelve.
		item = new Item(app.units2.UnitCategory.Area.ordinal(),
						Messages.get("Pole powierzchni"),
						Messages.get("Akr") + ", " + Messages.get("Ar") + ", " + Messages.get("Hektar") + ", " + Messages.get("Centymetr kwadratowy") + ", " + Messages.get("Cal kwadratowy") + ", " + Messages.get("Stopa kwadratowa"),
						BaseScreen.class, -1,
				Color.rgb(0, 111, 87),
						Category.Unit.ordinal(), false,
					"Pole powierzchni");
		// The six keywords not in the subtitle are Milimetr kwadratowy, Decymetr kwadratowy, Metr
		// kwadratowy, Kilometr kwadratowy, Jard kwadratowy and Mila kwadratowa.
		item.addKeyword(Messages.get("Akr"));
		item.addKeyword(Messages.get("Ar"));
		item.addKeyword(Messages.get("Hektar"));
		item.addKeyword(Messages.get("Centymetr kwadratowy"));
		item.addKeyword(Messages.get("Milimetr kwadratowy"));
		item.addKeyword(Messages.get("Decymetr kwadratowy"));
		item.addKeyword(Messages.get("Metr kwadratowy"));
		item.addKeyword(Messages.get("Kilometr kwadratowy"));
		item.addKeyword(Messages.get("Cal kwadratowy"));
		item.addKeyword(Messages.get("Stopa kwadratowa"));
		item.addKeyword(Messages.get("Jard kwadratowy"));
		item.addKeyword(Messages.get("Mila kwadratowa"));
		item.setName(category);
		items.add(item);
				
		item = new Item(app.units2.UnitCategory.Temperature.ordinal(),
						Messages.get("Temperatura"),
						Messages.get("Skala Celsjusza") + ", " + Messages.get("Skala Fahrenheita") + ", " + Messages.get("Skala Kelwina") + ", " + Messages.get("Skala Rankine'a") + ", " + Messages.get("Skala Réaumur'a") + ", " + Messages.get("Skala Rømer'a") + ", " + Messages.get("Skala Delisle") + ", " + Messages.get("Skala Newton'a"),
						BaseScreen.class, -1,
				Color.rgb(255, 105, 109),
						Category.Unit.ordinal(), false,
					"Temperatura");
		// These eight keywords are the same keys as the eight scales in the subtitle, in the same
		// order, so this entry gains no extra match terms.
		item.addKeyword(Messages.get("Skala Celsjusza"));
		item.addKeyword(Messages.get("Skala Fahrenheita"));
		item.addKeyword(Messages.get("Skala Kelwina"));
		item.addKeyword(Messages.get("Skala Rankine'a"));
		item.addKeyword(Messages.get("Skala Réaumur'a"));
		item.addKeyword(Messages.get("Skala Rømer'a"));
		item.addKeyword(Messages.get("Skala Delisle"));
		item.addKeyword(Messages.get("Skala Newton'a"));
		item.setName(category);
		items.add(item);
				
		item = new Item(app.units2.UnitCategory.Volume.ordinal(),
						Messages.get("Objętość"),
						Messages.get("Centymetr sześcienny") + ", " + Messages.get("Metr sześcienny") + ", " + Messages.get("Litr") + ", " + Messages.get("Mililitr") + ", " + Messages.get("Galon") + ", " + Messages.get("Uncja objętości") + ", " + Messages.get("Kwarta") + ", " + Messages.get("Pinta") + ", " + Messages.get("Baryłka ropy") + ", " + Messages.get("Stopa sześcienna"),
						BaseScreen.class, -1,
				Color.rgb(239, 181, 22),
						Category.Unit.ordinal(), false,
					"Objętość");
		// The subtitle names ten units. The seventeen keywords include all ten and add Centylitr,
		// Decylitr, Milimetr sześcienny, Decymetr sześcienny, Cal sześcienny, Jard sześcienny and
		// Buszel.
		item.addKeyword(Messages.get("Mililitr"));
		item.addKeyword(Messages.get("Centylitr"));
		item.addKeyword(Messages.get("Decylitr"));
		item.addKeyword(Messages.get("Litr"));
		item.addKeyword(Messages.get("Milimetr sześcienny"));
		item.addKeyword(Messages.get("Decymetr sześcienny"));
		item.addKeyword(Messages.get("Centymetr sześcienny"));
		item.addKeyword(Messages.get("Metr sześcienny"));
		item.addKeyword(Messages.get("Cal sześcienny"));
		item.addKeyword(Messages.get("Stopa sześcienna"));
		item.addKeyword(Messages.get("Jard sześcienny"));
		item.addKeyword(Messages.get("Galon"));
		item.addKeyword(Messages.get("Uncja objętości"));
		item.addKeyword(Messages.get("Pinta"));
		item.addKeyword(Messages.get("Kwarta"));
		item.addKeyword(Messages.get("Buszel"));
		item.addKeyword(Messages.get("Baryłka ropy"));
		item.setName(category);
		items.add(item);
				
		item = new Item(app.units2.UnitCategory.Mass.ordinal(),
						Messages.get("Masa"),
						Messages.get("Kilogram") + ", " + Messages.get("Gram") + ", " + Messages.get("Tona") + ", " + Messages.get("Funt") + ", " + Messages.get("Uncja") + ", " + Messages.get("Miligram") + ", " + Messages.get("Kamień") + ", " + Messages.get("Gran") + ", " + Messages.get("Karat") + ", " + Messages.get("Dekagram"),
						BaseScreen.class, -1,
				Color.rgb(181, 30, 30),
						Category.Unit.ordinal(), false,
					"Masa");
		// Thirteen keywords: the ten subtitle units plus Tona krótka, Tona długa and Kwintal,
		// listed roughly from smallest to largest rather than in subtitle order.
		item.addKeyword(Messages.get("Miligram"));
		item.addKeyword(Messages.get("Gram"));
		item.addKeyword(Messages.get("Dekagram"));
		item.addKeyword(Messages.get("Kilogram"));
		item.addKeyword(Messages.get("Tona"));
		item.addKeyword(Messages.get("Uncja"));
		item.addKeyword(Messages.get("Funt"));
		item.addKeyword(Messages.get("Kamień"));
		item.addKeyword(Messages.get("Tona krótka"));
		item.addKeyword(Messages.get("Tona długa"));
		item.addKeyword(Messages.get("Gran"));
		item.addKeyword(Messages.get("Karat"));
		item.addKeyword(Messages.get("Kwintal"));
		item.setName(category);
		items.add(item);
				
		// the translation key carries a " I" suffix that is stripped from the title
		item = new Item(app.units2.UnitCategory.Data.ordinal(),
						Messages.get("Dane I").replace(" I", ""),
						Messages.get("Bit") + ", " + Messages.get("Bajt") + ", " + Messages.get("Kilobajt") + ", " + Messages.get("Megabajt") + ", " + Messages.get("Gigabajt") + ", " + Messages.get("Terabajt"),
						BaseScreen.class, -1,
				Color.rgb(232, 78, 15),
						Category.Unit.ordinal(), false,
					"Dane");
		// For the title, "Dane I".replace(" I", "") yields "Dane" when the translation keeps the
		// key's suffix. This is the only entry whose final constructor argument differs from its
		// title key. The keywords add Petabajt to the six subtitle units.
		item.addKeyword(Messages.get("Bit"));
		item.addKeyword(Messages.get("Bajt"));
		item.addKeyword(Messages.get("Kilobajt"));
		item.addKeyword(Messages.get("Megabajt"));
		item.addKeyword(Messages.get("Gigabajt"));
		item.addKeyword(Messages.get("Terabajt"));
		item.addKeyword(Messages.get("Petabajt"));
		item.setName(category);
		items.add(item);
				
		// Speed shares rgb(137, 42, 129) with the arithmetic-progression item in SequenceCategory,
		// so the color alone does not identify a group.
		item = new Item(app.units2.UnitCategory.Speed.ordinal(),
						Messages.get("Prędkość"),
						Messages.get("Kilometr na godzinę") + ", " + Messages.get("Metr na sekundę") + ", " + Messages.get("Mila na godzinę") + ", " + Messages.get("Stopa na sekundę") + ", " + Messages.get("Węzeł") + ", " + Messages.get("Mach"),
						BaseScreen.class, -1,
						Color.rgb(137, 42, 129),
						Category.Unit.ordinal(), false,
						"Prędkość");
		// Kilometr na sekundę and Mila na sekundę are keywords only; the other six match the
		// subtitle units.
		item.addKeyword(Messages.get("Kilometr na godzinę"));
		item.addKeyword(Messages.get("Kilometr na sekundę"));
		item.addKeyword(Messages.get("Metr na sekundę"));
		item.addKeyword(Messages.get("Mila na godzinę"));
		item.addKeyword(Messages.get("Mila na sekundę"));
		item.addKeyword(Messages.get("Stopa na sekundę"));
		item.addKeyword(Messages.get("Węzeł"));
		item.addKeyword(Messages.get("Mach"));
		item.setName(category);
		items.add(item);
		
		item = new Item(app.units2.UnitCategory.Time.ordinal(),
						Messages.get("Czas"),
						Messages.get("Sekunda")+", "+Messages.get("Minuta")+", "+Messages.get("Godzina")+", "+Messages.get("Kwadrans")+", "+Messages.get("Nanosekunda")+", "+Messages.get("Milisekunda"),
						BaseScreen.class, -1,
					Color.rgb(55, 214, 179),
					Category.Unit.ordinal(), false,
				"Czas");
		// The keywords run from Nanosekunda up to Rok. Mikrosekunda, Dzień, Tydzień, Miesiąc and
		// Rok appear here but not in the subtitle.
		item.addKeyword(Messages.get("Nanosekunda"));
		item.addKeyword(Messages.get("Mikrosekunda"));
		item.addKeyword(Messages.get("Milisekunda"));
		item.addKeyword(Messages.get("Sekunda"));
		item.addKeyword(Messages.get("Minuta"));
		item.addKeyword(Messages.get("Godzina"));
		item.addKeyword(Messages.get("Dzień"));
		item.addKeyword(Messages.get("Tydzień"));
		item.addKeyword(Messages.get("Miesiąc"));
		item.addKeyword(Messages.get("Rok"));
		item.setName(category);
		items.add(item);
		 
		// Energy reuses the rgb(0, 160, 219) color also given to the Length and Pressure entries.
		item = new Item(app.units2.UnitCategory.Energy.ordinal(),
						Messages.get("Energia"),
						Messages.get("Dżul")+", "+Messages.get("Watogodzina")+", "+Messages.get("Kilodżul")+", "+Messages.get("Kilogramometr")+", "+Messages.get("Kalorie")+", "+Messages.get("Kilokalorie")+", "+Messages.get("BTU")+", "+Messages.get("Kilowatogodzina"),
						BaseScreen.class, -1,
					Color.rgb(0, 160, 219),
					Category.Unit.ordinal(), false,
				"Energia");
		// The eight keywords are the same set as the eight subtitle units, only reordered, so they
		// add no extra match terms.
		item.addKeyword(Messages.get("Dżul"));
		item.addKeyword(Messages.get("Kilodżul"));
		item.addKeyword(Messages.get("Kilogramometr"));
		item.addKeyword(Messages.get("Watogodzina"));
		item.addKeyword(Messages.get("Kilowatogodzina"));
		item.addKeyword(Messages.get("Kalorie"));
		item.addKeyword(Messages.get("Kilokalorie"));
		item.addKeyword(Messages.get("BTU"));
		item.setName(category);
		items.add(item);
		 
		item = new Item(app.units2.UnitCategory.Power.ordinal(),
						Messages.get("Moc"),
						Messages.get("Wat")+", "+Messages.get("Kilowat")+", "+Messages.get("Megawat")+", "+Messages.get("Koń mechaniczny")+", "+Messages.get("BTU na godzinę")+", "+Messages.get("Koń parowy"),
						BaseScreen.class, -1,
					Color.rgb(0, 111, 87),
					Category.Unit.ordinal(), false,
				"Moc");
		// As with Energy, the six keywords are exactly the six subtitle units in a different
		// order.
		item.addKeyword(Messages.get("Wat"));
		item.addKeyword(Messages.get("Kilowat"));
		item.addKeyword(Messages.get("Megawat"));
		item.addKeyword(Messages.get("Koń mechaniczny"));
		item.addKeyword(Messages.get("Koń parowy"));
		item.addKeyword(Messages.get("BTU na godzinę"));
		item.setName(category);
		items.add(item);
		 
		item = new Item(app.units2.UnitCategory.Pressure.ordinal(),
						Messages.get("Ciśnienie"),
						Messages.get("Paskal") + ", " + Messages.get("Bar") + ", " + Messages.get("Tor") + ", " + Messages.get("Milimetr słupa rtęci") + ", " + Messages.get("Hektopaskal") + ", " + Messages.get("Atmosfera fizyczna") + ", " + Messages.get("Psi"),
						BaseScreen.class, -1,
					Color.rgb(0, 160, 219),
					Category.Unit.ordinal(), false,
				"Ciśnienie");
		// Kilopaskal, Megapaskal and Atmosfera techniczna are added as keywords beyond the units
		// the subtitle names.
		item.addKeyword(Messages.get("Paskal"));
		item.addKeyword(Messages.get("Hektopaskal"));
		item.addKeyword(Messages.get("Kilopaskal"));
		item.addKeyword(Messages.get("Megapaskal"));
		item.addKeyword(Messages.get("Atmosfera fizyczna"));
		item.addKeyword(Messages.get("Atmosfera techniczna"));
		item.addKeyword(Messages.get("Bar"));
		item.addKeyword(Messages.get("Tor"));
		item.addKeyword(Messages.get("Milimetr słupa rtęci"));
		item.addKeyword(Messages.get("PSI"));
		item.setName(category);
		// Pressure is the last entry, so it ends up after the other ten entries appended by this
		// call.
		items.add(item);
	}
}
