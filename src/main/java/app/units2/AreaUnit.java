/*
 * Area units; AreaModel keys its name and symbol tables by their ordinals.
 */
package app.units2;

public enum AreaUnit {
	Milimetr2, Centymetr2, Decymetr2, Metr2, Kilometr2, Cal2, Stopa2, Jard2, Mila2, Ar, Hektar, AkrUK, AkrUS;
}
