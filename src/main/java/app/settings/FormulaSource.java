package app.settings;

/**
 * The source of formulas that AppSettings holds; AppInitializer hands in the app's own.
 */
public interface FormulaSource {
}
