package app.units2;

/**
 * Units of weight.
 * Jednostki wagi.
 *
 */
public enum WeightUnit {
		//Metric
		//Metryczne
		Miligram, Gram, Dekagram, Kilogram, Tona,
		//Imperial
		//Imperialne
		Uncja, Funt, Kamien, TonaKrotka, TonaDluga,
		/**
		 * The ordinal positions of these constants are map keys in WeightUnits.
		 */
		Grain, Karat, Kwintal,
}
