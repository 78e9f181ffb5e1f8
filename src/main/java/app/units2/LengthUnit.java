package app.units2;

/**
 * Available units of length.
 * Dostępne jednostki długości.
 *
 */
public enum LengthUnit {
		//Metric
		//Metryczne
		Milimetr, Centymetr, Decymetr, Metr, Kilometr,
		//English
		//Angielskie
		Cal, Stopa, Jard, Mila, Liga,
		//Nautical
		//Morskie
		Kabel, MilaMorska, LigaMorska,
}
