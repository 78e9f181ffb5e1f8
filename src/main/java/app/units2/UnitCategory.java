/*
 * Unit categories; UnitModelFactory.create maps each one to a model except Angle.
 */
package app.units2;

public enum UnitCategory {
	Length, Area, Volume, Mass, Speed, Data, Temperature, Pressure, Time, Power, Angle, Energy;
}
