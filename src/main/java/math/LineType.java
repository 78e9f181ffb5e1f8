/*
 * Kinds of line a MathLine carries; the default is Calculation, or Result for NormalBold style.
 */
package math;

public enum LineType
{
    Calculation, ImportantCalculation, Formula, Text, Result
}
