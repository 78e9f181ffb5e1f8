/*
 * Turns a SequenceType into a newly built calculation sheet, with one fresh instance per call.
 */
package app.sequence;

import app.formula.CalcSheetBase;

import app.geometric.ArithmeticSequence;
import app.geometric.GeometricSeries;
import app.geometric.GeometricSeriesSolver;

public abstract class SequenceFactory
{
    /**
     * Both arithmetic constants build ArithmeticSequence and differ only in InputMode. A null
     * argument throws NullPointerException at the switch. The trailing return null satisfies the
     * compiler, because an enum switch without a default is not treated as exhaustive.
     */
    public static CalcSheetBase create(SequenceType sequenceType)
    {
        switch (sequenceType) {
            case ArithmeticProgression: return new ArithmeticSequence(ArithmeticSequence.InputMode.Standard);
            case ArithmeticProgressionTwoNumbers: return new ArithmeticSequence(ArithmeticSequence.InputMode.TwoNumbers);
            case GeometricProgression: return new GeometricSeriesSolver();
            case GeometricSeries: return new GeometricSeries();
        }
        return null;
    }
}
