/*
 * Read-only view of a keypad key used by layouts.
 */
package app.keypad;

import app.formula.TokenType;

public interface Key {
	public KeyKind getKind();

	public KeyCategory getCategory();

	public boolean isRepeatable();

	public String getLabel();

	public TokenType getSymbol();
}
