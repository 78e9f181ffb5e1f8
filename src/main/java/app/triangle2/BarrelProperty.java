/*
 * Seven barrel quantities whose ordinals key the barrel formulas' labels and variables.
 */
package app.triangle2;

public enum BarrelProperty {
    RadiusSmall,
    RadiusLarge,
    DiameterSmall,
    DiameterLarge,
    Height,
    VolumeFromEllipse,
    VolumeFromParabola
}
