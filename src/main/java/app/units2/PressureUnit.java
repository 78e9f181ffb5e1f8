package app.units2;

/**
 * Enumerates supported units in Pressure area
 */
public enum PressureUnit {
	
	/**
	  Pascal/Newton per meter^2
	 */
	Pascal(), 
	/**
	 * Ordinals are used as cell ids and map keys across the model, so reordering or inserting
	 * constants changes every stored id.
	 */
	Hektopascal(),
	Kilopascal(),
	Megapascal(),
	Bar(),
	Tor(),
	AtmosferaTechniczna(),
	AtmosferaFizyczna(),
	PSI;
	
}
