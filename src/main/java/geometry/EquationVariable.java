package geometry;

/**
 * Names the quantities that can be shown in an equation. The trailing comments give the symbol or
 * meaning of each.
 */
public enum EquationVariable {
	CoefficientA,       // a (leading coefficient)
	CoefficientB,       // b (linear coefficient)
	CoefficientC,       // c (constant term)
	Discriminant,       // Δ (discriminant)
	DiscriminantSquareRoot,       // √Δ (square root of discriminant)
	Root1,              // x₁ (first root)
	Root2,              // x₂ (second root)
	Root0,              // x₀
	CoefficientP,       // p
	CoefficientQ,       // q
	/**
	 * The last five comments are written in Lithuanian, as in the source.
	 */
	PointX,             // punktas x
	PointY,             // punktas y
	PointYValue,        // punkto y reikšmė
	VertexPoint,        // viršūnės taškas
	FreeForm            // laisva forma
}
