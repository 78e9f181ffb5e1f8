/*
 * An accessor contract over MathNode points, LineList collections, an ArgumentTable, a HintSet of
 * styles and integer counters, plus setters for origin, end, center and pivot.
 */
package app.math.units;

import app.formula.ArgumentTable;
import math.LineList;
import math.MathNode;

public interface HintSource {

	void setOrigin(MathNode getCurve);

	MathNode getOrigin();

	HintSet getStyles();

	void clear();

	LineList getPaint();

	int getCount();

	void setEnd(MathNode getEnd);

	LineList getFill();

	ArgumentTable getCellTable();

	MathNode getStart();

	int getLevel();

	LineList getStroke();

	int getSize();

	MathNode getEnd();

	void setCenter(MathNode node);

	LineList getColor();

	void setPivot(MathNode node);

	MathNode getPivot();

	int getIndex();

}
