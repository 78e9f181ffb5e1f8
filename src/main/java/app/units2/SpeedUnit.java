/*
 * Eight speed units whose ordinals serve as cell ids and map keys.
 */
package app.units2;

public enum SpeedUnit {

	KilometrNaGodzine, 
	MilaNaGodzine, 
	KilometrNaSekunde,
	MilaNaSekunde,
	MetrNaSekunde, 
	StopaNaSekunde, 
	Wezel, 
	Mach;

}
