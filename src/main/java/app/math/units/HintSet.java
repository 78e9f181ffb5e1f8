/*
 * Five FormatState accessors, named by position from first to fifth.
 */
package app.math.units;

import app.formula.FormatState;

public interface HintSet {

	FormatState getFirst();

	FormatState getSecond();

	FormatState getThird();

	FormatState getFourth();

	FormatState getFifth();

}
