/*
 * Declares seven quantity constants whose ordinals follow their declared order.
 */
package app.triangle2;

public enum GeometryQuantity2 {
    Radius, RadiusLarge, RadiusSmall, Height, Area, AreaOfZone, Volume, 
  }
