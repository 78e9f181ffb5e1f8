package app.units2;

/**
 * Units of energy.
 * Jednostki energii.
 *
 */
public enum EnergyUnit {
	// Metric
	// Metryczne
	Joul, Kilojoul,
	// Technical
	// Techniczne
	Kilogramometr,
	// Electric
	// Elektryczne
	Watogodzina, Kilowatogodzina,
	// Heat
	// Ciepła
	Kalorie, KiloKalorie, BTU,

}
