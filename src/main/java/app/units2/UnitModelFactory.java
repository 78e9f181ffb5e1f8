/*
 * Builds a new sheet model for a unit category on every call, choosing the class by a switch on
 * the category.
 */
package app.units2;

import app.formula.CalcSheetBase;

public abstract class UnitModelFactory {
	
	public static CalcSheetBase create(UnitCategory category) {
		
		switch(category) {
		case Area: return new AreaQuantity();
		case Data: return new DataModel();
		case Energy: return new EnergyUnits();
		case Length: return new LengthConverter();
		case Mass: return new WeightConverter();
		case Power: return new PowerMeasure();
		case Pressure: return new PressureModel();
		case Speed: return new SpeedConverter();
		case Temperature: return new TemperatureConverter();
		case Time: return new TimeQuantity();
		case Volume: return new VolumeConverter();
		}
		
		// Reached only for a category with no case, which among the declared categories is Angle,
		// so callers receive null.
		return null;
	}
}
