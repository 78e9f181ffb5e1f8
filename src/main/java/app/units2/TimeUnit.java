/*
 * Eleven time units in declared order; reordering them changes every ordinal.
 */
package app.units2;

public enum TimeUnit {
	Nanosekunda, Mikrosekunda, Milisekunda, Sekunda, Minuta, Kwadrans, Godzina, Dzien, Tydzien, Miesiac, Rok;
}
