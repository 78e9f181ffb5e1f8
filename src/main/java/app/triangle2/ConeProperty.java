/*
 * Enumerates the cone quantities, from radius and height through areas, volume and angles.
 */
package app.triangle2;

public enum ConeProperty
{
    Radius,
    Height,
    Diameter,
    LateralHeight,
    Area,
    AreaLateral,
    AreaBase,
    Volume,
    PerimeterBase,
    AreaCrossSection,
    AngleCrossSection,
    AngleApex;
}
