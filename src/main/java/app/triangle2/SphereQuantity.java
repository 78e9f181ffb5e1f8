/*
 * Lists quantity names for a sphere and its great circle, sectors, caps and segments.
 */
package app.triangle2;

public enum SphereQuantity {

	Radius, 
	Diameter,  
	
	Area, 
	Volume,

	AreaGreatCircle, 
	PerimeterGreatCircle, 
 
	SectorArea, 
	SectorVolume,
	
	CapArea, 
	SegmentRadius,
	SegmentHeight, 
	SegmentArea, 
	SegmentVolume;
	
}
