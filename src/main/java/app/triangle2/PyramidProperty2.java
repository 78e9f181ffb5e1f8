/*
 * Lists the measurable properties of a pyramid as enum constants.
 */
package app.triangle2;

public enum PyramidProperty2 {
    SideLength, Area, Volume, Height,
    FaceHeight, FaceArea, BasePerimeter, Inradius, Circumradius,
    InsphereVolume, CircumsphereVolume
}
