/*
 * Fifteen cone frustum quantities, from both radii to the cross-section angle; ordinals follow
 * declaration order.
 */
package app.triangle2;

public enum ConeFrustumQuantity {
  RadiusLarge,
  DiameterLarge,
  RadiusSmall,
  DiameterSmall,
  Height,
  LateralHeight,
  Area,
  AreaLateral,
  AreaBaseLarge,
  AreaBaseSmall,
  Volume,
  PerimeterBaseLarge,
  PerimeterBaseSmall,
  AreaCrossSection,
  AngleCrossSection,
}
