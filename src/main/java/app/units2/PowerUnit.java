package app.units2;

//Units of power.
//Jednostki mocy.
public enum PowerUnit {
	/**
	 * Ordinals are the cell keys in PowerMeasure and PowerUnits. Reordering or inserting constants
	 * changes every key and the values()[index] lookups.
	 */
	Wat, Kilowat, KonMechaniczny, KonParowy, BTUNaGodzine, Megawaty,
}
