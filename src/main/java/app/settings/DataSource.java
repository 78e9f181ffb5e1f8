package app.settings;

/**
 * The source of data that AppSettings holds; AppInitializer hands in the app's own.
 */
public interface DataSource {
}
