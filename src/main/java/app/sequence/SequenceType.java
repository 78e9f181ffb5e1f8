/*
 * Constant order matters because SequenceCategory uses these ordinals as item ids, so reordering
 * them changes the ids.
 */
package app.sequence;

public enum SequenceType
{
    ArithmeticProgression,
    GeometricProgression,
    GeometricSeries,
    ArithmeticProgressionTwoNumbers   
}
