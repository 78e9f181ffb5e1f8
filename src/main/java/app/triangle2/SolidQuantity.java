/*
 * Lists quantity names for a solid, including areas, volume and cross-section measures.
 */
package app.triangle2;

public enum SolidQuantity {

	Radius, 
	Height,
	Diameter, 
	
	Area,
	AreaLateral, 
	AreaBase, 

	Volume, 

	PerimeterBase, 
	AreaCrossSection, 
	DiagonalCrossSection, 
	AngleCrossSection
}
