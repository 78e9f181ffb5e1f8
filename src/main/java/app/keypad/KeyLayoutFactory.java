/*
 * Builds a keypad layout from the solution flag, offered tokens and mode.
 */
package app.keypad;

import java.util.ArrayList;

import app.formula.TokenType;

public interface KeyLayoutFactory {
	public KeyLayout createLayout(boolean showSolution, ArrayList<TokenType> availableTokens, boolean practiceMode);
}
