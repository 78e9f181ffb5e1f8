/*
 * Lists the kinds of comparison between two sides; relationSymbol gives each one its display
 * symbol.
 */
package app.formula;

public enum Relation
{
    Equal,
    LessThan,
    LessThanOrEqual,
    GreaterThan,
    GreaterThanOrEqual,
    NotEqual,
    ApproximatelyEqual,
    PlusMinus,

}
