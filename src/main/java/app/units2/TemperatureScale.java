package app.units2;

/**
 * Eight scales; their ordinals serve as cell indices throughout.
 */
public enum TemperatureScale {
    Celsjusz,
    Fahrenheit,
    Kelvin,
    Rankine,
    Reaumur,
    Romer,
    Delisle,
    Newton;
           
}
